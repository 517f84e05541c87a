package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.tr2019.TaxReturnDDCTNS0001VBox;
import au.com.zalrotro.tr2019.TaxReturnRPTTAXPOS0001VBox;
import au.com.zalrotro.tr2020.TaxReturnINCDTLS0001VBox;
import au.com.zalrotro.tr2021.TaxReturnDDCTNS0001_2021VBox;
import au.com.zalrotro.tr2021.TaxReturnINCDTLS0002VBox;
import au.com.zalrotro.tr2022.TaxReturnINCDTLS0003VBox;
import au.com.zalrotro.tr2023.TaxReturnDDCTNS0001_2023VBox;
import au.com.zalrotro.tr2023.TaxReturnINCDTLS0004VBox;
import au.com.zalrotro.tr2023.TaxReturnRDTIS0006VBox;
import au.com.zalrotro.tr2024.TaxReturnDDCTNS0001_2024VBox;
import au.com.zalrotro.tr2024.TaxReturnINCDTLS0005VBox;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.DDCTNS0001;
import au.com.zalrotro.trn.EventItems;
import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.INCDTLS0001;
import au.com.zalrotro.trn.INCDTLS0002;
import au.com.zalrotro.trn.INCDTLS0003;
import au.com.zalrotro.trn.INCDTLS0004;
import au.com.zalrotro.trn.INCDTLS0005;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.trn.RDTIS0006;
import au.com.zalrotro.trn.RPTTAXPOS0001;
import au.com.zalrotro.trn.TaxReturn;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroVBox;
import java.util.List;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.layout.VBox;

/**
 * Form controller for one tax return. It shows either the main return or one of its schedules in
 * schedulePlaceholder, and switches which save area is visible to match.
 */
public class TaxReturnTaxReturnController extends ZalrotroFormController implements ErrorDisplay, SearchListener {

    protected Business business;
    protected Profile profileXBRL;
    
    /**
     * Type code for the loaded return. It picks which schedule element and which box class are
     * shown, so it must be set before any display method runs.
     */
    protected String taxReturnType;
    protected ZalrotroTrnXBRL taxReturnXBRL;
    protected TaxReturn taxReturn;
    
    /**
     * Set to the schedule being shown before its box is built, so it is already current when
     * setUpLinks and updateSchedule run.
     */
    protected ZalrotroElement scheduleElement;
    @FXML protected ZalrotroVBox schedulePlaceholder;
    @FXML protected EventItemsVBox overalleventitemsvbox;
    @FXML protected EventItemsVBox businesseventitemsvbox;
    
    @FXML protected ZalrotroLabelAUSKeyCombo ausKeyCombo;
    
    @FXML protected VBox mainformsavevbox;
    @FXML protected VBox schedulesavevbox;

    /**
     * Every schedule overload follows this order: record the element, reset links, replace the
     * placeholder content, refresh, wire event items, then show the schedule save area in place of
     * the main one.
     */
    protected void displayScheduleE(RDTIS0006 schedule) throws Exception {
        scheduleElement = schedule;
        
        setUpLinks();
        
        // Only one schedule box is kept in the placeholder at a time; the old one is removed
        // before the new one is added.
        schedulePlaceholder.getChildren().clear();
        
        TaxReturnRDTIS0006VBox vbox = new TaxReturnRDTIS0006VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(business.getBusinessMasterFile());
        vbox.setProfileDetails(profileXBRL);
        schedulePlaceholder.getChildren().add(vbox);
        
        // Runs after the new box is in the placeholder, so it sees the schedule just added.
        updateSchedule();
        
        // Both event item panes are emptied first, and only the business pane is filled again. The
        // overall pane always stays empty while a schedule is shown.
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }
        }
        
        // setManaged(false) also drops the box from layout, so the hidden save area takes no
        // space.
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
    }
    
    /**
     * The deductions box class depends on the return type code. Each branch covers one or two
     * codes.
     */
    protected void displayScheduleE(DDCTNS0001 schedule) throws Exception {
        scheduleElement = schedule;
        
        setUpLinks();
        
        schedulePlaceholder.getChildren().clear();
        
        TaxReturnDDCTNS0001VBox vbox;
        
        // A null or unknown type throws here. By then scheduleElement has already been set and the
        // placeholder cleared, so the schedule area is left empty.
        if (taxReturnType != null && taxReturnType.equals("iitr0011")) {
            vbox = new TaxReturnDDCTNS0001_2024VBox(this);
        }
        else if (taxReturnType != null && taxReturnType.equals("iitr0010")) {
            vbox = new TaxReturnDDCTNS0001_2023VBox(this);
        }
        else if (taxReturnType != null && (taxReturnType.equals("iitr0008") || taxReturnType.equals("iitr0009"))) {
            vbox = new TaxReturnDDCTNS0001_2021VBox(this);
        } 
        else if (taxReturnType != null && (taxReturnType.equals("iitr0006") || taxReturnType.equals("iitr0007"))) {
            vbox = new TaxReturnDDCTNS0001VBox(this);
        }
        else {
            throw new Exception("Unknown tax return type cannot add deductions schedule");
        }
        
        vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(business.getBusinessMasterFile());
        vbox.setProfileDetails(profileXBRL);
        schedulePlaceholder.getChildren().add(vbox);
        
        updateSchedule();
        
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }
        }
        
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
    }
    
    protected void displayScheduleE(INCDTLS0001 schedule) throws Exception {
        scheduleElement = schedule;
        
        setUpLinks();
        
        schedulePlaceholder.getChildren().clear();
        
        TaxReturnINCDTLS0001VBox vbox = new TaxReturnINCDTLS0001VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(business.getBusinessMasterFile());
        vbox.setProfileDetails(profileXBRL);
        schedulePlaceholder.getChildren().add(vbox);
        
        updateSchedule();
        
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }
        }
        
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
    }
    
    protected void displayScheduleE(INCDTLS0002 schedule) throws Exception {
        scheduleElement = schedule;
        
        setUpLinks();
        
        schedulePlaceholder.getChildren().clear();
        
        TaxReturnINCDTLS0002VBox vbox = new TaxReturnINCDTLS0002VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(business.getBusinessMasterFile());
        vbox.setProfileDetails(profileXBRL);
        schedulePlaceholder.getChildren().add(vbox);
        
        updateSchedule();
        
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }
        }
        
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
    }
    
    protected void displayScheduleE(INCDTLS0003 schedule) throws Exception {
        scheduleElement = schedule;
        
        setUpLinks();
        
        schedulePlaceholder.getChildren().clear();
        
        TaxReturnINCDTLS0003VBox vbox = new TaxReturnINCDTLS0003VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(business.getBusinessMasterFile());
        vbox.setProfileDetails(profileXBRL);
        schedulePlaceholder.getChildren().add(vbox);
        
        updateSchedule();
     
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }
        }
        
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
    }
    
    protected void displayScheduleE(INCDTLS0004 schedule) throws Exception {
        scheduleElement = schedule;
        
        setUpLinks();
        
        schedulePlaceholder.getChildren().clear();
        
        TaxReturnINCDTLS0004VBox vbox = new TaxReturnINCDTLS0004VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(business.getBusinessMasterFile());
        vbox.setProfileDetails(profileXBRL);
        schedulePlaceholder.getChildren().add(vbox);
        
        updateSchedule();
     
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }
        }
        
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
    }
    
    protected void displayScheduleE(INCDTLS0005 schedule) throws Exception {
        scheduleElement = schedule;
        
        setUpLinks();
        
        schedulePlaceholder.getChildren().clear();
        
        TaxReturnINCDTLS0005VBox vbox = new TaxReturnINCDTLS0005VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(business.getBusinessMasterFile());
        vbox.setProfileDetails(profileXBRL);
        schedulePlaceholder.getChildren().add(vbox);
        
        updateSchedule();

        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }
        }
        
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
    }
    
        protected void displayScheduleE(RPTTAXPOS0001 schedule) throws Exception {
        scheduleElement = schedule;
        
        setUpLinks();
        
        schedulePlaceholder.getChildren().clear();
        
        TaxReturnRPTTAXPOS0001VBox vbox = new TaxReturnRPTTAXPOS0001VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(business.getBusinessMasterFile());
        vbox.setProfileDetails(profileXBRL);
        schedulePlaceholder.getChildren().add(vbox);
        
        updateSchedule();
        
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }
        }
        
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
    }
    
    /**
     * Shows the main return for taxReturnType, loads the credential list, and starts a delayed
     * reload while validation or lodgement is in progress.
     */
    protected void displayTaxReturnE() throws Exception{
        
        handleUpdate((String)(null));
        
        displayTaxReturnHeader();
        
        // taxReturnType must not be null here, because equals on null throws NullPointerException.
        // A code matching no branch shows no schedule, but the rest of the method still runs.
        if (taxReturnType.equals("ctr0009")) {
            displayScheduleE(taxReturn.getOrAddCTR0009());
        } else if (taxReturnType.equals("ctr0010")) {
            displayScheduleE(taxReturn.getOrAddCTR0010());
        } else if (taxReturnType.equals("ctr0011")) {
            displayScheduleE(taxReturn.getOrAddCTR0011());
        } else if (taxReturnType.equals("ctr0012")) {
            displayScheduleE(taxReturn.getOrAddCTR0012());
        } else if (taxReturnType.equals("ctr0013")) {
            displayScheduleE(taxReturn.getOrAddCTR0013());
        } else if (taxReturnType.equals("ctr0014")) {
            displayScheduleE(taxReturn.getOrAddCTR0014());
        } else if (taxReturnType.equals("ctr0015")) {
            displayScheduleE(taxReturn.getOrAddCTR0015());    
        }  else if (taxReturnType.equals("iitr0005")) {
            displayScheduleE(taxReturn.getOrAddIITR0005());   
        }  else if (taxReturnType.equals("iitr0006")) {
            displayScheduleE(taxReturn.getOrAddIITR0006());     
        }  else if (taxReturnType.equals("iitr0007")) {
            displayScheduleE(taxReturn.getOrAddIITR0007());     
        }  else if (taxReturnType.equals("iitr0008")) {
            displayScheduleE(taxReturn.getOrAddIITR0008());    
        }  else if (taxReturnType.equals("iitr0009")) {
            displayScheduleE(taxReturn.getOrAddIITR0009());    
        }  else if (taxReturnType.equals("iitr0010")) {
            displayScheduleE(taxReturn.getOrAddIITR0010());                
        }  else if (taxReturnType.equals("iitr0011")) {
            displayScheduleE(taxReturn.getOrAddIITR0011());                
        }  else if (taxReturnType.equals("ptr0007")) {
            displayScheduleE(taxReturn.getOrAddPTR0007());    
        }  else if (taxReturnType.equals("ptr0007_2019")) {
            displayScheduleE(taxReturn.getOrAddPTR0007());    
        }  else if (taxReturnType.equals("ptr0008")) {
            displayScheduleE(taxReturn.getOrAddPTR0008());
        }  else if (taxReturnType.equals("ptr0009")) {
            displayScheduleE(taxReturn.getOrAddPTR0009());
        }  else if (taxReturnType.equals("ptr0010")) {
            displayScheduleE(taxReturn.getOrAddPTR0010());        
        }  else if (taxReturnType.equals("ptr0011")) {
            displayScheduleE(taxReturn.getOrAddPTR0011());  
        }  else if (taxReturnType.equals("ptr0012")) {
            displayScheduleE(taxReturn.getOrAddPTR0012());  
        }  else if (taxReturnType.equals("trt0007")) {
            displayScheduleE(taxReturn.getOrAddTRT0007());    
        }  else if (taxReturnType.equals("trt0007_2019")) {
            displayScheduleE(taxReturn.getOrAddTRT0007());    
        }  else if (taxReturnType.equals("trt0008")) {
            displayScheduleE(taxReturn.getOrAddTRT0008());
        }  else if (taxReturnType.equals("trt0009")) {
            displayScheduleE(taxReturn.getOrAddTRT0009());
        }  else if (taxReturnType.equals("trt0010")) {
            displayScheduleE(taxReturn.getOrAddTRT0010());        
        }  else if (taxReturnType.equals("trt0011")) {
            displayScheduleE(taxReturn.getOrAddTRT0011());            
        }  else if (taxReturnType.equals("trt0012")) {
            displayScheduleE(taxReturn.getOrAddTRT0012());             
        }  else if (taxReturnType.equals("smsf0008")) {
            displayScheduleE(taxReturn.getOrAddSMSF0008());        
        }  else if (taxReturnType.equals("smsf0009")) {
            displayScheduleE(taxReturn.getOrAddSMSF0009());
        }  else if (taxReturnType.equals("smsf0010")) {
            displayScheduleE(taxReturn.getOrAddSMSF0010());
        }  else if (taxReturnType.equals("smsf0011")) {
            displayScheduleE(taxReturn.getOrAddSMSF0011());
        }  else if (taxReturnType.equals("smsf0011_2022")) {
            displayScheduleE(taxReturn.getOrAddSMSF0011());            
        }  else if (taxReturnType.equals("smsf0012")) {
            displayScheduleE(taxReturn.getOrAddSMSF0012());     
        }  else if (taxReturnType.equals("smsf0013")) {
            displayScheduleE(taxReturn.getOrAddSMSF0013());   
        }  else if (taxReturnType.equals("dis0003")) {
            displayScheduleE(taxReturn.getOrAddDIS0003(), true);
        }  else if (taxReturnType.equals("cgnft0002")) {
            displayScheduleE(taxReturn.getOrAddCGNFT0002(), true);
        }  else if (taxReturnType.equals("iee0003")) {
            displayScheduleE(taxReturn.getOrAddIEE0003(), true);
        }  else if (taxReturnType.equals("iee0004")) {
            displayScheduleE(taxReturn.getOrAddIEE0004(), true);
        }  else if (taxReturnType.equals("fter0002")) {
            displayScheduleE(taxReturn.getOrAddFTER0002(), true);
        }  else if (taxReturnType.equals("fter0003")) {
            displayScheduleE(taxReturn.getOrAddFTER0003(), true);
        }
        
        // The combo gets a fresh observable list built from the current credentials on every
        // display.
        List<ZalrotroElement> credentials = sceneController.getAUSKeyCredentialList();
        ObservableList credentialItems = FXCollections.observableArrayList(credentials);
        ausKeyCombo.setItems(credentialItems);
        
        if (taxReturnXBRL != null) {
            // This local hides the business field, and the field is not updated here. Only the
            // first tax return of the business is checked.
            Business business = taxReturnXBRL.getBusiness();
            if (business != null) {
                TaxReturn currentTaxReturn = business.getTaxReturn(0);
                if (currentTaxReturn != null) {
                    String status = currentTaxReturn.getTaxReturnStatus();
                    // Only these two status values start the delayed reload. Any other status, or
                    // null, shows the form once with no polling.
                    if (status != null && (status.equals("prelodge_in_progress") || status.equals("lodge_in_progress"))) {
                        
                        // send message to the screen to warn that the tax return is in progress and will reload
                        if (status.equals("prelodge_in_progress")) {
                            handleUpdate("Validation in progress this page will reload in 20 seconds");
                        }
                        else {
                            handleUpdate("Lodge in progress this page will reload in 20 seconds");
                        }
                        
                        // start a new thread sleep for 20 seconds then on the main thread poll for a 
                        // tax return status
                        new Thread(() -> {
                            try {
                                // 20 * 1000 = 20000 ms. This matches the "20 seconds" in both
                                // messages above, so change them together.
                                Thread.sleep(20 * 1000);
                                // All model and UI work after the wait is posted back to the
                                // JavaFX application thread, because scene graph nodes must only
                                // be changed there.
                                Platform.runLater(() -> {
                                    try {
                                        if (taxReturnXBRL != null) {
                                            Business recheckb = taxReturnXBRL.getBusiness();
                                            if (recheckb != null) {
                                                TaxReturn recheckt = recheckb.getTaxReturn(0);
                                                if (recheckt != null) {
                                                    String recheckstatus = recheckt.getTaxReturnStatus();
                                                    // The status is checked again on the copy held in
                                                    // memory. If it is no longer in progress, no request
                                                    // is made.
                                                    if (recheckstatus != null && (recheckstatus.equals("prelodge_in_progress") || recheckstatus.equals("lodge_in_progress"))) {
                                                        String taxReturnNumber = recheckt.getTaxReturnNumber();
                                                        String recheckType = recheckt.getTaxReturnType();
                                                        // Both the number and the type must be non-empty
                                                        // before the return is fetched again. Otherwise
                                                        // polling stops here without any message.
                                                        if (taxReturnNumber != null && !taxReturnNumber.isEmpty() && recheckType != null && !recheckType.isEmpty()) {
                                                            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
                                                            loadTaxReturn(zalrotroAPI.getTaxReturn(taxReturnNumber), recheckType, 0);

                                                            // Redisplaying runs the in-progress check again. If
                                                            // the reloaded status is still in progress, another
                                                            // 20 second wait starts, so polling repeats until
                                                            // the status changes.
                                                            displayTaxReturnE();

                                                            // did it complete if so display notification
                                                            if (taxReturnXBRL != null) {
                                                                Business recheckb2 = taxReturnXBRL.getBusiness();
                                                                if (recheckb2 != null) {
                                                                    TaxReturn recheckt2 = recheckb2.getTaxReturn(0);
                                                                    if (recheckt2 != null) {
                                                                        String recheckstatus2 = recheckt2.getTaxReturnStatus();
                                                                        if (recheckstatus2 != null && recheckstatus2.equals("prelodge_complete")) {
                                                                            handleSuccess("Validation successful, review warning messages (if any)");
                                                                        }
                                                                        else if (recheckstatus2 != null && recheckstatus2.equals("lodge_complete")) {
                                                                            handleSuccess("Lodge successful, review warning messages (if any)");
                                                                        }
                                                                    }
                                                                }
                                                            }                            
                                                        }
                                                    }                          
                                                }
                                            }
                                        }
                                    }
                                    catch (Exception e1) {
                                        // Failures during reload or redisplay are reported on the
                                        // application thread.
                                        handleError(e1);
                                    }
                                });
                            }
                            catch (Exception e) {
                                // An interrupted sleep ends up here. It is reported on the
                                // application thread, and no reload happens.
                                Platform.runLater(() -> {
                                    handleError(e);
                                });
                            }
                        }).start();                         
                        
                        
                    }
                }
            }
        }
        
        // The schedule overloads hide the main save area, so it is restored here after the
        // schedule has been displayed.
        mainformsavevbox.setManaged(true);
        mainformsavevbox.setVisible(true);
        schedulesavevbox.setManaged(false);
        schedulesavevbox.setVisible(false);
        
        businesseventitemsvbox.show_detail_no_focus();
   }
}
