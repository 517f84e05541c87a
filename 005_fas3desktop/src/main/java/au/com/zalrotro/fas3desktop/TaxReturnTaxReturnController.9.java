package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.tr2019.TaxReturnRPTTAXPOS0001VBox;
import au.com.zalrotro.tr2020.TaxReturnINCDTLS0001VBox;
import au.com.zalrotro.tr2021.TaxReturnINCDTLS0002VBox;
import au.com.zalrotro.tr2022.TaxReturnINCDTLS0003VBox;
import au.com.zalrotro.tr2023.TaxReturnINCDTLS0004VBox;
import au.com.zalrotro.tr2024.TaxReturnINCDTLS0005VBox;
import au.com.zalrotro.tr2025.TaxReturnINCDTLS0006VBox;
import au.com.zalrotro.tr2026.TaxReturnINCDTLS0007VBox;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.CTR0009;
import au.com.zalrotro.trn.EventItems;
import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.IITR0009;
import au.com.zalrotro.trn.INCDTLS0001;
import au.com.zalrotro.trn.INCDTLS0002;
import au.com.zalrotro.trn.INCDTLS0003;
import au.com.zalrotro.trn.INCDTLS0004;
import au.com.zalrotro.trn.INCDTLS0005;
import au.com.zalrotro.trn.INCDTLS0006;
import au.com.zalrotro.trn.INCDTLS0007;
import au.com.zalrotro.trn.PTR0007;
import au.com.zalrotro.trn.PTR0013;
import au.com.zalrotro.trn.PTR0013RP;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.trn.RPTTAXPOS0001;
import au.com.zalrotro.trn.SMSF0008;
import au.com.zalrotro.trn.TRT0009;
import au.com.zalrotro.trn.TRT0012;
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
 * Controller for a single tax return screen. It shows either the main return form or one schedule
 * form in schedulePlaceholder, and switches between the main save box and the schedule save box to
 * match. When a loaded return is in a validation or lodgement in-progress state, it reloads the
 * return every 20 seconds until that state ends.
 */
public class TaxReturnTaxReturnController extends ZalrotroFormController implements ErrorDisplay, SearchListener {

    protected Business business;

    protected Profile profileXBRL;

    protected String taxReturnType;

    protected ZalrotroTrnXBRL taxReturnXBRL;

    protected TaxReturn taxReturn;

    protected ZalrotroElement scheduleElement;

    @FXML
    protected ZalrotroVBox schedulePlaceholder;

    @FXML
    protected EventItemsVBox overalleventitemsvbox;

    @FXML
    protected EventItemsVBox businesseventitemsvbox;

    @FXML
    protected ZalrotroLabelAUSKeyCombo ausKeyCombo;

    @FXML
    protected VBox mainformsavevbox;

    @FXML
    protected VBox schedulesavevbox;

    /**
     * Shows an INCDTLS0001 schedule in place of whatever schedule form is showing. The overloads
     * below follow the same steps for their own schedule class.
     */
    protected void displayScheduleE(INCDTLS0001 schedule) throws Exception {
        // Assigned before setUpLinks, so anything that reads scheduleElement from then on sees the
        // schedule being displayed.
        scheduleElement = schedule;
        
        setUpLinks();

        // The placeholder is emptied first so it holds only the new form. Without this, forms from
        // earlier schedules would stack up.
        schedulePlaceholder.getChildren().clear();
        TaxReturnINCDTLS0001VBox vbox = new TaxReturnINCDTLS0001VBox(this);
        // The form is initialized before its model is set, so the model is applied to controls
        // that already exist.
        vbox.initialize();
        vbox.setModel(schedule);
        String status = taxReturn.getTaxReturnStatus();
        // Business master file and profile details are pushed into the form only while the return
        // is not lodged, so a null status counts as not lodged. A lodged return shows only what is
        // stored in the schedule.
        if (status == null ||
            !status.equals("lodge_complete")) {
            vbox.setBusinessDetails(business.getBusinessMasterFile());
            vbox.setProfileDetails(profileXBRL);
        }
        
         schedulePlaceholder.getChildren().add(vbox);
         
         // Runs only after the new form is in the placeholder.
         updateSchedule();
         
         // Both event panels are reset first, so a schedule with no business event items does not
         // leave the previous schedule's items on screen.
         businesseventitemsvbox.setEventItemsModel(null);
         overalleventitemsvbox.setEventItemsModel(null);
         // A null schedule leaves the business event panel empty. The overall panel is never
         // filled from a schedule.
         if (schedule != null) {
             EventItems eventItems = schedule.getBusinessEventItems();
             if (eventItems != null) {
                 businesseventitemsvbox.setEventItemsModel(eventItems);
             }
         }
         // Setting managed to false as well as invisible stops the hidden save box from taking
         // layout space. Only the schedule save box is left active while a schedule is displayed.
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
        String status = taxReturn.getTaxReturnStatus();
        if (status == null ||
            !status.equals("lodge_complete")) {
            vbox.setBusinessDetails(business.getBusinessMasterFile());
            vbox.setProfileDetails(profileXBRL);
        }
        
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
        String status = taxReturn.getTaxReturnStatus();
        if (status == null ||
            !status.equals("lodge_complete")) {
            vbox.setBusinessDetails(business.getBusinessMasterFile());
            vbox.setProfileDetails(profileXBRL);
        }
        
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
        String status = taxReturn.getTaxReturnStatus();
        if (status == null ||
            !status.equals("lodge_complete")) {
            vbox.setBusinessDetails(business.getBusinessMasterFile());
            vbox.setProfileDetails(profileXBRL);
        }
        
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
        String status = taxReturn.getTaxReturnStatus();
        if (status == null ||
            !status.equals("lodge_complete")) {
            vbox.setBusinessDetails(business.getBusinessMasterFile());
            vbox.setProfileDetails(profileXBRL);
        }
        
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
    
    protected void displayScheduleE(INCDTLS0006 schedule) throws Exception {
        scheduleElement = schedule;
        
        setUpLinks();

        schedulePlaceholder.getChildren().clear();
        TaxReturnINCDTLS0006VBox vbox = new TaxReturnINCDTLS0006VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        String status = taxReturn.getTaxReturnStatus();
        if (status == null ||
            !status.equals("lodge_complete")) {
            vbox.setBusinessDetails(business.getBusinessMasterFile());
            vbox.setProfileDetails(profileXBRL);
        }
        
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
    
    protected void displayScheduleE(INCDTLS0007 schedule) throws Exception {
        scheduleElement = schedule;
        
        setUpLinks();

        schedulePlaceholder.getChildren().clear();
        TaxReturnINCDTLS0007VBox vbox = new TaxReturnINCDTLS0007VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        String status = taxReturn.getTaxReturnStatus();
        if (status == null ||
            !status.equals("lodge_complete")) {
            vbox.setBusinessDetails(business.getBusinessMasterFile());
            vbox.setProfileDetails(profileXBRL);
        }
        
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
    
    // ================================================
    // Display methods for Tax Return
    // ================================================
    
    
    protected void displayScheduleE(RPTTAXPOS0001 schedule) throws Exception {
        scheduleElement = schedule;
        
        setUpLinks();

        schedulePlaceholder.getChildren().clear();
        TaxReturnRPTTAXPOS0001VBox vbox = new TaxReturnRPTTAXPOS0001VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        String status = taxReturn.getTaxReturnStatus();
        if (status == null ||
            !status.equals("lodge_complete")) {
            vbox.setBusinessDetails(business.getBusinessMasterFile());
            vbox.setProfileDetails(profileXBRL);
        }
        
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
     * Shows the tax return whose element is chosen by taxReturnType. The element is created if it
     * is missing. A reload is scheduled while the return is still being validated or lodged.
     */
    protected void displayTaxReturnE() throws Exception {
        // A null message is passed before anything is shown. Any in-progress message set further
        // down comes after it, so that later message is the one left showing.
        handleUpdate((String)null);
        
        displayTaxReturnHeader();
        
        // A type that matches no branch leaves the schedule area and event panels as they were,
        // and the rest of the method still runs.
        if (taxReturnType.equals("ctr0009")) {
            // The cast makes the call resolve to the displayScheduleE overload for this class,
            // because Java picks the overload from the static type at compile time. The casts on
            // the PTR0007, IITR0009, TRT0009, TRT0012 and SMSF0008 branches do the same.
            displayScheduleE((CTR0009)taxReturn.getOrAddCTR0009());
        } else if (taxReturnType.equals("ctr0010")) {
            displayScheduleE(taxReturn.getOrAddCTR0010());
        } else if (taxReturnType.equals("ctr0011")) {
            displayScheduleE(taxReturn.getOrAddCTR0011());
        } else if (taxReturnType.equals("ctr0012")) {
            // For these types getOrAdd is called only to make sure the element exists. The display
            // method is given the whole tax return.
            taxReturn.getOrAddCTR0012();
            displayCTR0012(taxReturn);
        } else if (taxReturnType.equals("ctr0013")) {
            taxReturn.getOrAddCTR0013();
            displayCTR0013(taxReturn);
        } else if (taxReturnType.equals("ctr0014")) {
            taxReturn.getOrAddCTR0014();
            displayCTR0014(taxReturn);
        } else if (taxReturnType.equals("ctr0015")) {
            taxReturn.getOrAddCTR0015();
            displayCTR0015(taxReturn);
        } else if (taxReturnType.equals("ctr0016")) {
            taxReturn.getOrAddCTR0016();
            displayCTR0016(taxReturn);
        } else if (taxReturnType.equals("ctr0017")) {
            taxReturn.getOrAddCTR0017();
            displayCTR0017(taxReturn);
        } else if (taxReturnType.equals("iitr0005")) {
            displayScheduleE(taxReturn.getOrAddIITR0005());
        } else if (taxReturnType.equals("iitr0006")) {
            displayScheduleE(taxReturn.getOrAddIITR0006());
        } else if (taxReturnType.equals("iitr0007")) {
            displayScheduleE(taxReturn.getOrAddIITR0007());
        } else if (taxReturnType.equals("iitr0008")) {
            displayScheduleE(taxReturn.getOrAddIITR0008());
        } else if (taxReturnType.equals("iitr0009")) {
            displayScheduleE((IITR0009)taxReturn.getOrAddIITR0009());
        } else if (taxReturnType.equals("iitr0010")) {
            displayScheduleE(taxReturn.getOrAddIITR0010());
        } else if (taxReturnType.equals("iitr0011")) {
            displayScheduleE(taxReturn.getOrAddIITR0011());
        } else if (taxReturnType.equals("iitr0012")) {
            displayScheduleE(taxReturn.getOrAddIITR0012());
        } else if (taxReturnType.equals("iitr0013")) {
            displayScheduleE(taxReturn.getOrAddIITR0013());
        } else if (taxReturnType.equals("ptr0007")) {
            displayScheduleE((PTR0007)taxReturn.getOrAddPTR0007());
        } else if (taxReturnType.equals("ptr0007_2019")) {
            displayScheduleE((PTR0007)taxReturn.getOrAddPTR0007());
        } else if (taxReturnType.equals("ptr0008")) {
            displayScheduleE(taxReturn.getOrAddPTR0008());
        } else if (taxReturnType.equals("ptr0009")) {
            displayScheduleE(taxReturn.getOrAddPTR0009());
        } else if (taxReturnType.equals("ptr0010")) {
            displayScheduleE(taxReturn.getOrAddPTR0010());
        } else if (taxReturnType.equals("ptr0011")) {
            displayScheduleE(taxReturn.getOrAddPTR0011());
        } else if (taxReturnType.equals("ptr0012")) {
            displayScheduleE(taxReturn.getOrAddPTR0012());
        } else if (taxReturnType.equals("ptr0013")) {
            displayScheduleE(taxReturn.getOrAddPTR0013());
        } else if (taxReturnType.equals("ptr0013_2026")) {
            // For this type only, an existing PTR0013 is displayed as it is. The reporting period
            // and target financial year are written only onto a newly created element, so dates
            // already saved on the return are never overwritten.
            PTR0013 ptr0013 = taxReturn.getPTR0013();
            if (ptr0013 == null) {
                ptr0013 = taxReturn.getOrAddPTR0013();
                if (ptr0013 != null) {
                    PTR0013RP rp = ptr0013.getPTR0013RP();
                    if (rp != null) {
                        rp.setStartAndEndDate("2025-07-01", "2026-06-30");
                        rp.setChildValue("TargetFinancialY", "2026");
                    }
                }
            }
            // If getOrAddPTR0013 returns null, null is passed on to the PTR0013 overload.
            displayScheduleE(ptr0013);
        } else if (taxReturnType.equals("trt0007")) {
            displayScheduleE(taxReturn.getOrAddTRT0007());
        } else if (taxReturnType.equals("trt0007_2019")) {
            displayScheduleE(taxReturn.getOrAddTRT0007());
        } else if (taxReturnType.equals("trt0008")) {
            displayScheduleE(taxReturn.getOrAddTRT0008());
        } else if (taxReturnType.equals("trt0009")) {
            displayScheduleE((TRT0009)taxReturn.getOrAddTRT0009());
        } else if (taxReturnType.equals("trt0010")) {
            displayScheduleE(taxReturn.getOrAddTRT0010());
        } else if (taxReturnType.equals("trt0011")) {
            displayScheduleE(taxReturn.getOrAddTRT0011());
        } else if (taxReturnType.equals("trt0012")) {
            displayScheduleE((TRT0012)taxReturn.getOrAddTRT0012());
        } else if (taxReturnType.equals("trt0013")) {
            displayScheduleE(taxReturn.getOrAddTRT0013());
        } else if (taxReturnType.equals("trt0014")) {
            displayScheduleE(taxReturn.getOrAddTRT0014());
        } else if (taxReturnType.equals("smsf0008")) {
            displayScheduleE((SMSF0008)taxReturn.getOrAddSMSF0008());
        } else if (taxReturnType.equals("smsf0009")) {
            displayScheduleE(taxReturn.getOrAddSMSF0009());
        } else if (taxReturnType.equals("smsf0010")) {
            displayScheduleE(taxReturn.getOrAddSMSF0010());
        } else if (taxReturnType.equals("smsf0011")) {
            displayScheduleE(taxReturn.getOrAddSMSF0011());
        } else if (taxReturnType.equals("smsf0011_2022")) {
            displayScheduleE(taxReturn.getOrAddSMSF0011());
        } else if (taxReturnType.equals("smsf0012")) {
            displayScheduleE(taxReturn.getOrAddSMSF0012());
        } else if (taxReturnType.equals("smsf0013")) {
            displayScheduleE(taxReturn.getOrAddSMSF0013());
        } else if (taxReturnType.equals("smsf0014")) {
            displayScheduleE(taxReturn.getOrAddSMSF0014());
        } else if (taxReturnType.equals("smsf0015")) {
            displayScheduleE(taxReturn.getOrAddSMSF0015());
        } else if (taxReturnType.equals("dis0003")) {
            displayScheduleE(taxReturn.getOrAddDIS0003(),true);
        } else if (taxReturnType.equals("cgnft0002")) {
            displayScheduleE(taxReturn.getOrAddCGNFT0002(),true);
        } else if (taxReturnType.equals("iee0003")) {
            displayScheduleE(taxReturn.getOrAddIEE0003(),true);
        } else if (taxReturnType.equals("iee0004")) {
            displayScheduleE(taxReturn.getOrAddIEE0004(),true);
        } else if (taxReturnType.equals("fter0002")) {
            displayScheduleE(taxReturn.getOrAddFTER0002(),true);
        } else if (taxReturnType.equals("fter0003")) {
            displayScheduleE(taxReturn.getOrAddFTER0003(),true);
        }
        
        // The credential combo is filled again from the scene controller's current list each time
        // the return is displayed.
        List<ZalrotroElement> al = sceneController.getAUSKeyCredentialList();
        ObservableList ol = FXCollections.observableArrayList(al);
        ausKeyCombo.setItems(ol);
        
        if (taxReturnXBRL != null) {
            Business b = taxReturnXBRL.getBusiness();
            if (b != null) {
                // Only the first tax return of the business decides whether a reload is scheduled.
                TaxReturn t = b.getTaxReturn(0);
                if (t != null) {
                    String status = t.getTaxReturnStatus();
                    if (status != null &&
                        (status.equals("prelodge_in_progress") ||
                         status.equals("lodge_in_progress"))) {
                        if (status.equals("prelodge_in_progress")) {
                            handleUpdate("Validation in progress this page will reload in 20 seconds");
                        } else { // lodge_in_progress
                            handleUpdate("Lodge in progress this page will reload in 20 seconds");
                        }
                        // kick off a thread and sleep 20 seconds and reload page
                        new Thread (() -> {
                            try {
                                Thread.sleep(20000);
                                // Scene and model work must happen on the JavaFX Application
                                // Thread, so everything after the sleep is posted back with
                                // runLater.
                                Platform.runLater(() -> { // this will run when we are back in the JavaFX Application Thread
                                    try {
                                        // The status is read again here rather than reused,
                                        // because taxReturnXBRL may have been replaced during the
                                        // wait. A return that has left both in-progress states is
                                        // not reloaded.
                                        if (taxReturnXBRL != null) {
                                            Business recheckb = taxReturnXBRL.getBusiness();
                                            if (recheckb != null) {
                                                TaxReturn recheckt = recheckb.getTaxReturn(0);
                                                if (recheckt != null) {
                                                    String recheckstatus = recheckt.getTaxReturnStatus();
                                                    if (recheckstatus != null &&
                                                        (recheckstatus.equals("prelodge_in_progress") ||
                                                         recheckstatus.equals("lodge_in_progress"))) { // still in progress
                                                        String taxReturnNumber = recheckt.getTaxReturnNumber();
                                                        // This local shadows the taxReturnType field and
                                                        // holds the type stored on the return itself.
                                                        String taxReturnType = recheckt.getTaxReturnType();
                                                        if (taxReturnNumber != null && !taxReturnNumber.isEmpty() &&
                                                            taxReturnType != null && !taxReturnType.isEmpty()) {
                                                            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
                                                            // Only index 0 is reloaded. displayTaxReturnE then
                                                            // rereads the status, and if the return is still in
                                                            // progress it starts another 20-second thread, so
                                                            // polling repeats until the status changes or a load
                                                            // fails.
                                                            loadTaxReturn(zalrotroAPI.getTaxReturn(taxReturnNumber), taxReturnType, 0);
                                                            displayTaxReturnE();
                                                            if (taxReturnXBRL != null) {
                                                                Business recheckb2 = taxReturnXBRL.getBusiness();
                                                                if (recheckb2 != null) {
                                                                    TaxReturn recheckt2 = recheckb2.getTaxReturn(0);
                                                                    if (recheckt2 != null) {
                                                                        String recheckstatus2 = recheckt2.getTaxReturnStatus();
                                                                        // The success message is set after
                                                                        // displayTaxReturnE, whose first step passes null to
                                                                        // handleUpdate, so it stays visible. A status that
                                                                        // is still in progress matches neither branch and
                                                                        // leaves the nested call's in-progress message
                                                                        // showing.
                                                                        if (recheckstatus2 != null &&
                                                                            recheckstatus2.equals("prelodge_complete")) {
                                                                            handleSuccess("Validation successful, review warning messages (if any)");
                                                                        } else if (recheckstatus2 != null &&
                                                                                   recheckstatus2.equals("lodge_complete")) {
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
                                    } catch (Exception e1) {
                                        handleError(e1);
                                    }
                                });
                            } catch (Exception e) {
                                Platform.runLater(() -> { // this will run when we are back in the JavaFX Application Thread
                                    handleError(e);
                                });
                            }
                        }).start();
                    }
                }
            }
        }
        // This must come after the dispatch above. Every displayScheduleE shown in this class ends
        // by showing the schedule save box and hiding the main form one, and this reverses that
        // for the tax return view.
        mainformsavevbox.setManaged(true);
        mainformsavevbox.setVisible(true);
        schedulesavevbox.setManaged(false);
        schedulesavevbox.setVisible(false);
        businesseventitemsvbox.show_detail_no_focus();
    }
    
}
