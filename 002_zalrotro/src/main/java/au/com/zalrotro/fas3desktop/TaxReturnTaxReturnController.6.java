package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.tr2018.ZalrotroSchedule;
import au.com.zalrotro.tr2018.TaxReturnCGNFT0002VBox;
import au.com.zalrotro.tr2018.TaxReturnCGTS0006VBox;
import au.com.zalrotro.tr2018.TaxReturnDIDS0002VBox;
import au.com.zalrotro.tr2018.TaxReturnDIS0003VBox;
import au.com.zalrotro.tr2018.TaxReturnFTER0002VBox;
import au.com.zalrotro.tr2018.TaxReturnIEE0003VBox;
import au.com.zalrotro.tr2018.TaxReturnNRFI0002VBox;
import au.com.zalrotro.tr2018.TaxReturnRS0002VBox;
import au.com.zalrotro.tr2020.TaxReturnRNTLPRPTY0001VBox;
import au.com.zalrotro.tr2021.TaxReturnFTER0003VBox;
import au.com.zalrotro.tr2021.TaxReturnIEE0004VBox;
import au.com.zalrotro.tr2024.TaxReturnDISTBENTRT0001VBox;
import au.com.zalrotro.tr2024.TaxReturnSMSF0013VBox;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.CGNFT0002;
import au.com.zalrotro.trn.CGTS0006;
import au.com.zalrotro.trn.DIDS0002;
import au.com.zalrotro.trn.DIS0003;
import au.com.zalrotro.trn.DISTBENTRT0001;
import au.com.zalrotro.trn.EventItems;
import au.com.zalrotro.trn.FTER0002;
import au.com.zalrotro.trn.FTER0003;
import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.trn.IEE0003;
import au.com.zalrotro.trn.IEE0004;
import au.com.zalrotro.trn.NRFI0002;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.trn.RNTLPRPTY0001;
import au.com.zalrotro.trn.RS0002;
import au.com.zalrotro.trn.SMSF0013;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroVBox;
import javafx.fxml.FXML;
import javafx.scene.layout.VBox;

/**
 * Controller that shows one tax return schedule at a time inside schedulePlaceholder. It also
 * fills the business and overall event item panels from that schedule and shows exactly one of the
 * two save boxes.
 */
public class TaxReturnTaxReturnController extends ZalrotroFormController implements ErrorDisplay, SearchListener  {
    
    /**
     * Must be non-null before any displayScheduleE call, because every overload reads its master
     * file even when the schedule passed in is null.
     */
    protected Business business;
    protected Profile profileXBRL;
    /**
     * Only the SMSF0013, DIS0003, CGNFT0002, IEE0003, IEE0004, FTER0002 and FTER0003 overloads
     * assign this. The remaining overloads leave whatever value it already held.
     */
    protected ZalrotroSchedule zalrotroSchedule;
    /**
     * Model of the schedule currently displayed. Every overload replaces it first, and it becomes
     * null when a null schedule is passed.
     */
    protected ZalrotroElement scheduleElement;

    @FXML
    protected ZalrotroVBox schedulePlaceholder;
    @FXML
    protected EventItemsVBox overalleventitemsvbox;
    @FXML
    protected EventItemsVBox businesseventitemsvbox;
    @FXML
    protected VBox mainformsavevbox;
    @FXML
    protected VBox schedulesavevbox;

    /**
     * Displays an SMSF0013 schedule. Unlike the other overloads without a flag, this one always
     * shows the main form save box, and it loads both business and overall event items.
     */
    protected void displayScheduleE(SMSF0013 schedule) throws Exception {
        // Assigned before setUpLinks() runs. Keep this order if either step is moved.
        scheduleElement = schedule;
        setUpLinks();      
        // Clearing first keeps exactly one schedule box in the placeholder. Without it, each call
        // would stack another box under the previous one.
        schedulePlaceholder.getChildren().clear();
        TaxReturnSMSF0013VBox taxReturnSMSF0013VBox = new TaxReturnSMSF0013VBox(this);
        taxReturnSMSF0013VBox.initialize();
        // The model is passed even when schedule is null. The null check further down guards only
        // the event item lookups.
        taxReturnSMSF0013VBox.setModel(schedule);
        // business is dereferenced here whether or not schedule is null.
        taxReturnSMSF0013VBox.setBusinessDetails(business.getBusinessMasterFile());
        taxReturnSMSF0013VBox.setProfileDetails(profileXBRL);
        schedulePlaceholder.getChildren().add(taxReturnSMSF0013VBox);
        // Stored before updateSchedule() is called, so the field already refers to the new box at
        // that point.
        zalrotroSchedule = taxReturnSMSF0013VBox;
        updateSchedule();
        
        // Both panels are reset before loading. A schedule with no event items, or a null
        // schedule, then shows empty panels instead of the previous schedule's items.
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if(schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if(eventItems != null) businesseventitemsvbox.setEventItemsModel(eventItems);
            eventItems = schedule.getOverallEventItems();
            if(eventItems != null) overalleventitemsvbox.setEventItemsModel(eventItems);
        }
        // Managed and visible are set together because a JavaFX node that is hidden but still
        // managed keeps its layout space. Exactly one of the two save boxes ends up shown.
        mainformsavevbox.setManaged(true);
        mainformsavevbox.setVisible(true);
        schedulesavevbox.setManaged(false);
        schedulesavevbox.setVisible(false);
        
    }
    /**
     * Displays a DIS0003 schedule. The mainform flag picks the save box: true shows the main form
     * save box, false shows the schedule save box. All other steps match the SMSF0013 overload.
     */
    protected void displayScheduleE(DIS0003 schedule, boolean mainform) throws Exception {
        scheduleElement = schedule;
        setUpLinks();      
        schedulePlaceholder.getChildren().clear();
        TaxReturnDIS0003VBox taxReturnDIS0003VBox = new TaxReturnDIS0003VBox(this);
        taxReturnDIS0003VBox.initialize();
        taxReturnDIS0003VBox.setModel(schedule);
        taxReturnDIS0003VBox.setBusinessDetails(business.getBusinessMasterFile());
        taxReturnDIS0003VBox.setProfileDetails(profileXBRL);
        schedulePlaceholder.getChildren().add(taxReturnDIS0003VBox);
        zalrotroSchedule = taxReturnDIS0003VBox;
        updateSchedule();

        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if(schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if(eventItems != null) businesseventitemsvbox.setEventItemsModel(eventItems);
            eventItems = schedule.getOverallEventItems();
            if(eventItems != null) overalleventitemsvbox.setEventItemsModel(eventItems);
        }
        // The two branches are mirror images, so the same call always leaves one box managed and
        // visible and the other unmanaged and hidden.
        if(mainform) {
            mainformsavevbox.setManaged(true);
            mainformsavevbox.setVisible(true);
            schedulesavevbox.setManaged(false);
            schedulesavevbox.setVisible(false);
        } else {
            mainformsavevbox.setManaged(false);
            mainformsavevbox.setVisible(false);
            schedulesavevbox.setManaged(true);
            schedulesavevbox.setVisible(true);
        }       
    }
    /**
     * Displays a CGNFT0002 schedule. The steps and the mainform rule are the same as in the
     * DIS0003 overload.
     */
    protected void displayScheduleE(CGNFT0002 schedule, boolean mainform) throws Exception {
        scheduleElement = schedule;
        setUpLinks();      
        schedulePlaceholder.getChildren().clear();
        TaxReturnCGNFT0002VBox taxReturnCGNFT0002VBox = new TaxReturnCGNFT0002VBox(this);
        taxReturnCGNFT0002VBox.initialize();
        taxReturnCGNFT0002VBox.setModel(schedule);
        taxReturnCGNFT0002VBox.setBusinessDetails(business.getBusinessMasterFile());
        taxReturnCGNFT0002VBox.setProfileDetails(profileXBRL);
        schedulePlaceholder.getChildren().add(taxReturnCGNFT0002VBox);
        zalrotroSchedule = taxReturnCGNFT0002VBox;
        updateSchedule();

        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if(schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if(eventItems != null) businesseventitemsvbox.setEventItemsModel(eventItems);
            eventItems = schedule.getOverallEventItems();
            if(eventItems != null) overalleventitemsvbox.setEventItemsModel(eventItems);
        }
        if(mainform) {
            mainformsavevbox.setManaged(true);
            mainformsavevbox.setVisible(true);
            schedulesavevbox.setManaged(false);
            schedulesavevbox.setVisible(false);
        } else {
            mainformsavevbox.setManaged(false);
            mainformsavevbox.setVisible(false);
            schedulesavevbox.setManaged(true);
            schedulesavevbox.setVisible(true);
        }       
    }
    /**
     * Displays an IEE0003 schedule. The steps and the mainform rule are the same as in the DIS0003
     * overload.
     */
    protected void displayScheduleE(IEE0003 schedule, boolean mainform) throws Exception {
        scheduleElement = schedule;
        setUpLinks();      
        schedulePlaceholder.getChildren().clear();
        TaxReturnIEE0003VBox taxReturnIEE0003VBox = new TaxReturnIEE0003VBox(this);
        taxReturnIEE0003VBox.initialize();
        taxReturnIEE0003VBox.setModel(schedule);
        taxReturnIEE0003VBox.setBusinessDetails(business.getBusinessMasterFile());
        taxReturnIEE0003VBox.setProfileDetails(profileXBRL);
        schedulePlaceholder.getChildren().add(taxReturnIEE0003VBox);
        zalrotroSchedule = taxReturnIEE0003VBox;
        updateSchedule();

        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if(schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if(eventItems != null) businesseventitemsvbox.setEventItemsModel(eventItems);
            eventItems = schedule.getOverallEventItems();
            if(eventItems != null) overalleventitemsvbox.setEventItemsModel(eventItems);
        }
        if(mainform) {
            mainformsavevbox.setManaged(true);
            mainformsavevbox.setVisible(true);
            schedulesavevbox.setManaged(false);
            schedulesavevbox.setVisible(false);
        } else {
            mainformsavevbox.setManaged(false);
            mainformsavevbox.setVisible(false);
            schedulesavevbox.setManaged(true);
            schedulesavevbox.setVisible(true);
        }       
    }
     /**
      * Displays an IEE0004 schedule. The steps and the mainform rule are the same as in the
      * DIS0003 overload.
      */
     protected void displayScheduleE(IEE0004 schedule, boolean mainform) throws Exception {
        scheduleElement = schedule;
        setUpLinks();      
        schedulePlaceholder.getChildren().clear();
        TaxReturnIEE0004VBox taxReturnIEE0004VBox = new TaxReturnIEE0004VBox(this);
        taxReturnIEE0004VBox.initialize();
        taxReturnIEE0004VBox.setModel(schedule);
        taxReturnIEE0004VBox.setBusinessDetails(business.getBusinessMasterFile());
        taxReturnIEE0004VBox.setProfileDetails(profileXBRL);
        schedulePlaceholder.getChildren().add(taxReturnIEE0004VBox);
        zalrotroSchedule = taxReturnIEE0004VBox;
        updateSchedule();

        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if(schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if(eventItems != null) businesseventitemsvbox.setEventItemsModel(eventItems);
            eventItems = schedule.getOverallEventItems();
            if(eventItems != null) overalleventitemsvbox.setEventItemsModel(eventItems);
        }
        if(mainform) {
            mainformsavevbox.setManaged(true);
            mainformsavevbox.setVisible(true);
            schedulesavevbox.setManaged(false);
            schedulesavevbox.setVisible(false);
        } else {
            mainformsavevbox.setManaged(false);
            mainformsavevbox.setVisible(false);
            schedulesavevbox.setManaged(true);
            schedulesavevbox.setVisible(true);
        }       
    }
    /**
     * Displays an FTER0002 schedule. The steps and the mainform rule are the same as in the
     * DIS0003 overload.
     */
    protected void displayScheduleE(FTER0002 schedule, boolean mainform) throws Exception {
        scheduleElement = schedule;
        setUpLinks();      
        schedulePlaceholder.getChildren().clear();
        TaxReturnFTER0002VBox taxReturnFTER0002VBox = new TaxReturnFTER0002VBox(this);
        taxReturnFTER0002VBox.initialize();
        taxReturnFTER0002VBox.setModel(schedule);
        taxReturnFTER0002VBox.setBusinessDetails(business.getBusinessMasterFile());
        taxReturnFTER0002VBox.setProfileDetails(profileXBRL);
        schedulePlaceholder.getChildren().add(taxReturnFTER0002VBox);
        zalrotroSchedule = taxReturnFTER0002VBox;
        updateSchedule();

        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if(schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if(eventItems != null) businesseventitemsvbox.setEventItemsModel(eventItems);
            eventItems = schedule.getOverallEventItems();
            if(eventItems != null) overalleventitemsvbox.setEventItemsModel(eventItems);
        }
        if(mainform) {
            mainformsavevbox.setManaged(true);
            mainformsavevbox.setVisible(true);
            schedulesavevbox.setManaged(false);
            schedulesavevbox.setVisible(false);
        } else {
            mainformsavevbox.setManaged(false);
            mainformsavevbox.setVisible(false);
            schedulesavevbox.setManaged(true);
            schedulesavevbox.setVisible(true);
        }       
    }
    /**
     * Displays an FTER0003 schedule. The steps and the mainform rule are the same as in the
     * DIS0003 overload.
     */
    protected void displayScheduleE(FTER0003 schedule, boolean mainform) throws Exception {
        scheduleElement = schedule;
        setUpLinks();      
        schedulePlaceholder.getChildren().clear();
        TaxReturnFTER0003VBox taxReturnFTER0003VBox = new TaxReturnFTER0003VBox(this);
        taxReturnFTER0003VBox.initialize();
        taxReturnFTER0003VBox.setModel(schedule);
        taxReturnFTER0003VBox.setBusinessDetails(business.getBusinessMasterFile());
        taxReturnFTER0003VBox.setProfileDetails(profileXBRL);
        schedulePlaceholder.getChildren().add(taxReturnFTER0003VBox);
        zalrotroSchedule = taxReturnFTER0003VBox;
        updateSchedule();

        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if(schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if(eventItems != null) businesseventitemsvbox.setEventItemsModel(eventItems);
            eventItems = schedule.getOverallEventItems();
            if(eventItems != null) overalleventitemsvbox.setEventItemsModel(eventItems);
        }
        if(mainform) {
            mainformsavevbox.setManaged(true);
            mainformsavevbox.setVisible(true);
            schedulesavevbox.setManaged(false);
            schedulesavevbox.setVisible(false);
        } else {
            mainformsavevbox.setManaged(false);
            mainformsavevbox.setVisible(false);
            schedulesavevbox.setManaged(true);
            schedulesavevbox.setVisible(true);
        }       
    }
    /**
     * Displays a CGTS0006 schedule. There is no mainform flag: the schedule save box is always
     * shown. Only business event items are loaded, and zalrotroSchedule is not assigned here.
     */
    protected void displayScheduleE(CGTS0006 schedule) throws Exception {
        scheduleElement = schedule;
        setUpLinks();      
        schedulePlaceholder.getChildren().clear();
        TaxReturnCGTS0006VBox taxReturnCGTS0006VBox = new TaxReturnCGTS0006VBox(this);
        taxReturnCGTS0006VBox.initialize();
        taxReturnCGTS0006VBox.setModel(schedule);
        taxReturnCGTS0006VBox.setBusinessDetails(business.getBusinessMasterFile());
        taxReturnCGTS0006VBox.setProfileDetails(profileXBRL);
        schedulePlaceholder.getChildren().add(taxReturnCGTS0006VBox);
        updateSchedule();

        businesseventitemsvbox.setEventItemsModel(null);
        // The overall panel is reset but never refilled in this overload, so it stays empty
        // whatever the schedule holds.
        overalleventitemsvbox.setEventItemsModel(null);
        if(schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if(eventItems != null) businesseventitemsvbox.setEventItemsModel(eventItems);
        }
        // The schedule save box is fixed here, unlike the flag-driven overloads.
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);      
    }    
    /**
     * Displays a DISTBENTRT0001 schedule. It follows the CGTS0006 overload: schedule save box
     * only, business event items only, and the overall panel left empty.
     */
    protected void displayScheduleE(DISTBENTRT0001 schedule) throws Exception {
        scheduleElement = schedule;
        setUpLinks();      
        schedulePlaceholder.getChildren().clear();
        TaxReturnDISTBENTRT0001VBox taxReturnDISTBENTRT0001VBox = new TaxReturnDISTBENTRT0001VBox(this);
        taxReturnDISTBENTRT0001VBox.initialize();
        taxReturnDISTBENTRT0001VBox.setModel(schedule);
        taxReturnDISTBENTRT0001VBox.setBusinessDetails(business.getBusinessMasterFile());
        taxReturnDISTBENTRT0001VBox.setProfileDetails(profileXBRL);
        schedulePlaceholder.getChildren().add(taxReturnDISTBENTRT0001VBox);
        updateSchedule();

        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if(schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if(eventItems != null) businesseventitemsvbox.setEventItemsModel(eventItems);
        }
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
    }     
    /**
     * Displays an RNTLPRPTY0001 schedule. It follows the CGTS0006 overload: schedule save box
     * only, business event items only, and the overall panel left empty.
     */
    protected void displayScheduleE(RNTLPRPTY0001 schedule) throws Exception {
        scheduleElement = schedule;
        setUpLinks();
        schedulePlaceholder.getChildren().clear();
        TaxReturnRNTLPRPTY0001VBox vbox = new TaxReturnRNTLPRPTY0001VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(business.getBusinessMasterFile());
        vbox.setProfileDetails(profileXBRL);
        schedulePlaceholder.getChildren().add(vbox);
        updateSchedule();

        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if(schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if(eventItems != null) businesseventitemsvbox.setEventItemsModel(eventItems);
        }
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
    }      
    /**
     * Displays an RS0002 schedule. It follows the CGTS0006 overload: schedule save box only,
     * business event items only, and the overall panel left empty.
     */
    protected void displayScheduleE(RS0002 schedule) throws Exception {
        scheduleElement = schedule;
        setUpLinks();
        schedulePlaceholder.getChildren().clear();
        TaxReturnRS0002VBox vbox = new TaxReturnRS0002VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(business.getBusinessMasterFile());
        vbox.setProfileDetails(profileXBRL);
        schedulePlaceholder.getChildren().add(vbox);
        updateSchedule();

        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if(schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if(eventItems != null) businesseventitemsvbox.setEventItemsModel(eventItems);
        }
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
    }  
    /**
     * Displays a DIDS0002 schedule. It follows the CGTS0006 overload: schedule save box only,
     * business event items only, and the overall panel left empty.
     */
    protected void displayScheduleE(DIDS0002 schedule) throws Exception {
        scheduleElement = schedule;
        setUpLinks();
        schedulePlaceholder.getChildren().clear();
        TaxReturnDIDS0002VBox vbox = new TaxReturnDIDS0002VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(business.getBusinessMasterFile());
        vbox.setProfileDetails(profileXBRL);
        schedulePlaceholder.getChildren().add(vbox);
        updateSchedule();

        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if(schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if(eventItems != null) businesseventitemsvbox.setEventItemsModel(eventItems);
        }
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
    } 
    /**
     * Displays an NRFI0002 schedule. It follows the CGTS0006 overload: schedule save box only,
     * business event items only, and the overall panel left empty.
     */
    protected void displayScheduleE(NRFI0002 schedule) throws Exception {
        scheduleElement = schedule;
        setUpLinks();
        schedulePlaceholder.getChildren().clear();
        TaxReturnNRFI0002VBox vbox = new TaxReturnNRFI0002VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(business.getBusinessMasterFile());
        vbox.setProfileDetails(profileXBRL);
        schedulePlaceholder.getChildren().add(vbox);
        updateSchedule();

        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if(schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if(eventItems != null) businesseventitemsvbox.setEventItemsModel(eventItems);
        }
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
    } 
}
