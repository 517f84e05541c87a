package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.tr2018.ZalrotroSchedule;
import au.com.zalrotro.tr2018.TaxReturnCGTS0006VBox;
import au.com.zalrotro.tr2018.TaxReturnDIDS0002VBox;
import au.com.zalrotro.tr2018.TaxReturnFTER0002VBox;
import au.com.zalrotro.tr2018.TaxReturnIDS0006VBox;
import au.com.zalrotro.tr2018.TaxReturnIEE0003VBox;
import au.com.zalrotro.tr2018.TaxReturnNRFI0002VBox;
import au.com.zalrotro.tr2018.TaxReturnPSS0002VBox;
import au.com.zalrotro.tr2018.TaxReturnRS0002VBox;
import au.com.zalrotro.tr2018.TaxReturnWRE0003VBox;
import au.com.zalrotro.tr2020.TaxReturnRNTLPRPTY0001VBox;
import au.com.zalrotro.tr2021.TaxReturnFTER0003VBox;
import au.com.zalrotro.tr2021.TaxReturnIEE0004VBox;
import au.com.zalrotro.tr2023.TaxReturnNRFI00022023VBox;
import au.com.zalrotro.tr2024.TaxReturnDISTBENTRT0001VBox;
import au.com.zalrotro.tr2024.TaxReturnNRFI0004VBox;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.CGTS0006;
import au.com.zalrotro.trn.DIDS0002;
import au.com.zalrotro.trn.DISTBENTRT0001;
import au.com.zalrotro.trn.EventItems;
import au.com.zalrotro.trn.FTER0002;
import au.com.zalrotro.trn.FTER0003;
import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.trn.IDS0006;
import au.com.zalrotro.trn.IEE0003;
import au.com.zalrotro.trn.IEE0004;
import au.com.zalrotro.trn.NRFI0002;
import au.com.zalrotro.trn.NRFI0002_2023;
import au.com.zalrotro.trn.NRFI0004;
import au.com.zalrotro.trn.PSS0002;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.trn.RNTLPRPTY0001;
import au.com.zalrotro.trn.RS0002;
import au.com.zalrotro.trn.TaxReturn;
import au.com.zalrotro.trn.WRE0003;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroVBox;
import javafx.fxml.FXML;
import javafx.scene.layout.VBox;

/**
 * Controller that shows one tax-return schedule at a time in schedulePlaceholder and links the
 * event-item and save boxes to it. Each displayScheduleE overload is chosen at compile time by the
 * declared type of its argument, so a caller holding only a ZalrotroElement must cast first.
 */
public class TaxReturnTaxReturnController extends ZalrotroFormController implements ErrorDisplay, SearchListener {

    // Linked objects
    protected Business business;
    /**
     * Read only when the return is not marked lodge_complete. For a lodged return it is never
     * touched by the display methods.
     */
    protected Profile profileXBRL;
    /**
     * Must be non-null whenever a schedule is displayed, because every overload reads its status
     * unconditionally.
     */
    protected TaxReturn taxReturn;

    /**
     * Only the overloads that take a mainform flag assign this. The others leave it holding the
     * box from the last display that did.
     */
    protected ZalrotroSchedule zalrotroSchedule;

    /**
     * The schedule being displayed, replaced first by every overload, including with null.
     */
    protected ZalrotroElement scheduleElement;

    /**
     * Injected by FXMLLoader from fx:id values that must match these field names. These fields
     * stay null until the FXML is loaded, so no display method may run before then.
     */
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
     * Shows an IEE0003 schedule with its editor box. When mainform is true the main-form save box
     * is shown; otherwise the schedule save box is.
     */
    protected void displayScheduleE(IEE0003 schedule, boolean mainform) throws Exception {
        // Set before setUpLinks() so that anything that method reads from scheduleElement refers
        // to the schedule now being shown. It is set even when schedule is null.
        scheduleElement = schedule;
        setUpLinks();
        // The placeholder holds one schedule box at a time. Clearing before the add keeps the old
        // box from staying beside the new one.
        schedulePlaceholder.getChildren().clear();
        TaxReturnIEE0003VBox taxReturnIEE0003VBox = new TaxReturnIEE0003VBox(this);
        taxReturnIEE0003VBox.initialize();
        taxReturnIEE0003VBox.setModel(schedule);
        String status = taxReturn.getTaxReturnStatus();
        // A null status counts as not lodged, and the null test must stay first because equals is
        // called on status. Only a return not marked lodge_complete gets current business master
        // file and profile details. A lodged return shows the schedule model alone. business is
        // dereferenced only on this path, while taxReturn is dereferenced on every call.
        if ((status == null) || !status.equals("lodge_complete")) {
            taxReturnIEE0003VBox.setBusinessDetails(business.getBusinessMasterFile());
            taxReturnIEE0003VBox.setProfileDetails(profileXBRL);
        }
        schedulePlaceholder.getChildren().add(taxReturnIEE0003VBox);
        // Assigned before updateSchedule() so that anything reading zalrotroSchedule during that
        // call finds this box rather than the one shown before.
        zalrotroSchedule = taxReturnIEE0003VBox;
        updateSchedule();
        // Update the event items links
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        // This null check guards only the event-item step. setModel has already been given the
        // same value, and the status lookup has already run.
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }
            eventItems = schedule.getOverallEventItems();
            if (eventItems != null) {
                overalleventitemsvbox.setEventItemsModel(eventItems);
            }
        }
        // Update the save links
        if (mainform) {
            // setManaged(false) as well as setVisible(false) takes the hidden box out of layout,
            // so it leaves no blank gap. Exactly one of the two save boxes is shown after every
            // call.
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
     * Same steps and rules as the IEE0003 overload, using the IEE0004 box; also sets
     * zalrotroSchedule and both event-item boxes.
     */
    protected void displayScheduleE(IEE0004 schedule, boolean mainform) throws Exception {
        scheduleElement = schedule;
        setUpLinks();
        schedulePlaceholder.getChildren().clear();
        TaxReturnIEE0004VBox taxReturnIEE0004VBox = new TaxReturnIEE0004VBox(this);
        taxReturnIEE0004VBox.initialize();
        taxReturnIEE0004VBox.setModel(schedule);
        String status = taxReturn.getTaxReturnStatus();
        if ((status == null) || !status.equals("lodge_complete")) {
            taxReturnIEE0004VBox.setBusinessDetails(business.getBusinessMasterFile());
            taxReturnIEE0004VBox.setProfileDetails(profileXBRL);
        }
        schedulePlaceholder.getChildren().add(taxReturnIEE0004VBox);
        zalrotroSchedule = taxReturnIEE0004VBox;
        updateSchedule();
        // Update the event items links
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }
            eventItems = schedule.getOverallEventItems();
            if (eventItems != null) {
                overalleventitemsvbox.setEventItemsModel(eventItems);
            }
        }
        // Update the save links
        if (mainform) {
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
     * Same steps and rules as the IEE0003 overload, using the FTER0002 box.
     */
    protected void displayScheduleE(FTER0002 schedule, boolean mainform) throws Exception {
        scheduleElement = schedule;
        setUpLinks();
        schedulePlaceholder.getChildren().clear();
        TaxReturnFTER0002VBox taxReturnFTER0002VBox = new TaxReturnFTER0002VBox(this);
        taxReturnFTER0002VBox.initialize();
        taxReturnFTER0002VBox.setModel(schedule);
        String status = taxReturn.getTaxReturnStatus();
        if ((status == null) || !status.equals("lodge_complete")) {
            taxReturnFTER0002VBox.setBusinessDetails(business.getBusinessMasterFile());
            taxReturnFTER0002VBox.setProfileDetails(profileXBRL);
        }
        schedulePlaceholder.getChildren().add(taxReturnFTER0002VBox);
        zalrotroSchedule = taxReturnFTER0002VBox;
        updateSchedule();
        // Update the event items links
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }
            eventItems = schedule.getOverallEventItems();
            if (eventItems != null) {
                overalleventitemsvbox.setEventItemsModel(eventItems);
            }
        }
        // Update the save links
        if (mainform) {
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
     * Same steps and rules as the IEE0003 overload, using the FTER0003 box.
     */
    protected void displayScheduleE(FTER0003 schedule, boolean mainform) throws Exception {
        scheduleElement = schedule;
        setUpLinks();
        schedulePlaceholder.getChildren().clear();
        TaxReturnFTER0003VBox taxReturnFTER0003VBox = new TaxReturnFTER0003VBox(this);
        taxReturnFTER0003VBox.initialize();
        taxReturnFTER0003VBox.setModel(schedule);
        String status = taxReturn.getTaxReturnStatus();
        if ((status == null) || !status.equals("lodge_complete")) {
            taxReturnFTER0003VBox.setBusinessDetails(business.getBusinessMasterFile());
            taxReturnFTER0003VBox.setProfileDetails(profileXBRL);
        }
        schedulePlaceholder.getChildren().add(taxReturnFTER0003VBox);
        zalrotroSchedule = taxReturnFTER0003VBox;
        updateSchedule();
        // Update the event items links
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }
            eventItems = schedule.getOverallEventItems();
            if (eventItems != null) {
                overalleventitemsvbox.setEventItemsModel(eventItems);
            }
        }
        // Update the save links
        if (mainform) {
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
     * Schedule-only overload. It always shows the schedule save box, links only the business event
     * items and leaves the overall event-items box empty. It does not assign zalrotroSchedule, which
     * keeps the box from the previous display that set it.
     */
    protected void displayScheduleE(CGTS0006 schedule) throws Exception {
        scheduleElement = schedule;
        setUpLinks();
        schedulePlaceholder.getChildren().clear();
        TaxReturnCGTS0006VBox taxReturnCGTS0006VBox = new TaxReturnCGTS0006VBox(this);
        taxReturnCGTS0006VBox.initialize();
        taxReturnCGTS0006VBox.setModel(schedule);
        String status = taxReturn.getTaxReturnStatus();
        if ((status == null) || !status.equals("lodge_complete")) {
            taxReturnCGTS0006VBox.setBusinessDetails(business.getBusinessMasterFile());
            taxReturnCGTS0006VBox.setProfileDetails(profileXBRL);
        }
        schedulePlaceholder.getChildren().add(taxReturnCGTS0006VBox);
        updateSchedule();
        // Update the event items links
        businesseventitemsvbox.setEventItemsModel(null);
        // The overall box is cleared here and never refilled for this schedule type.
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }
        }
        // Update the save links
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
    }

    /**
     * Same steps and limits as the CGTS0006 overload, using the DISTBENTRT0001 box; zalrotroSchedule
     * is left unchanged.
     */
    protected void displayScheduleE(DISTBENTRT0001 schedule) throws Exception {
        scheduleElement = schedule;
        setUpLinks();
        schedulePlaceholder.getChildren().clear();
        TaxReturnDISTBENTRT0001VBox taxReturnDISTBENTRT0001VBox = new TaxReturnDISTBENTRT0001VBox(this);
        taxReturnDISTBENTRT0001VBox.initialize();
        taxReturnDISTBENTRT0001VBox.setModel(schedule);
        String status = taxReturn.getTaxReturnStatus();
        if ((status == null) || !status.equals("lodge_complete")) {
            taxReturnDISTBENTRT0001VBox.setBusinessDetails(business.getBusinessMasterFile());
            taxReturnDISTBENTRT0001VBox.setProfileDetails(profileXBRL);
        }
        schedulePlaceholder.getChildren().add(taxReturnDISTBENTRT0001VBox);
        updateSchedule();
        // Update the event items links
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }
        }
        // Update the save links
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
    }

    /**
     * Same steps and limits as the CGTS0006 overload, using the RNTLPRPTY0001 box; zalrotroSchedule
     * is left unchanged.
     */
    protected void displayScheduleE(RNTLPRPTY0001 schedule) throws Exception {
        scheduleElement = schedule;
        setUpLinks();
        schedulePlaceholder.getChildren().clear();
        TaxReturnRNTLPRPTY0001VBox vbox = new TaxReturnRNTLPRPTY0001VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        String status = taxReturn.getTaxReturnStatus();
        if ((status == null) || !status.equals("lodge_complete")) {
            vbox.setBusinessDetails(business.getBusinessMasterFile());
            vbox.setProfileDetails(profileXBRL);
        }
        schedulePlaceholder.getChildren().add(vbox);
        updateSchedule();
        // Update the event items links
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }
        }
        // Update the save links
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
    }

    /**
     * Same steps and limits as the CGTS0006 overload, using the RS0002 box; zalrotroSchedule is left
     * unchanged.
     */
    protected void displayScheduleE(RS0002 schedule) throws Exception {
        scheduleElement = schedule;
        setUpLinks();
        schedulePlaceholder.getChildren().clear();
        TaxReturnRS0002VBox vbox = new TaxReturnRS0002VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        String status = taxReturn.getTaxReturnStatus();
        if ((status == null) || !status.equals("lodge_complete")) {
            vbox.setBusinessDetails(business.getBusinessMasterFile());
            vbox.setProfileDetails(profileXBRL);
        }
        schedulePlaceholder.getChildren().add(vbox);
        updateSchedule();
        // Update the event items links
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }
        }
        // Update the save links
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
    }

    /**
     * Same steps and limits as the CGTS0006 overload, using the DIDS0002 box; zalrotroSchedule is
     * left unchanged.
     */
    protected void displayScheduleE(DIDS0002 schedule) throws Exception {
        scheduleElement = schedule;
        setUpLinks();
        schedulePlaceholder.getChildren().clear();
        TaxReturnDIDS0002VBox vbox = new TaxReturnDIDS0002VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        String status = taxReturn.getTaxReturnStatus();
        if ((status == null) || !status.equals("lodge_complete")) {
            vbox.setBusinessDetails(business.getBusinessMasterFile());
            vbox.setProfileDetails(profileXBRL);
        }
        schedulePlaceholder.getChildren().add(vbox);
        updateSchedule();
        // Update the event items links
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }
        }
        // Update the save links
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
    }

    /**
     * Same steps and limits as the CGTS0006 overload, using the NRFI0002 box; zalrotroSchedule is
     * left unchanged.
     */
    protected void displayScheduleE(NRFI0002 schedule) throws Exception {
        scheduleElement = schedule;
        setUpLinks();
        schedulePlaceholder.getChildren().clear();
        TaxReturnNRFI0002VBox vbox = new TaxReturnNRFI0002VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        String status = taxReturn.getTaxReturnStatus();
        if ((status == null) || !status.equals("lodge_complete")) {
            vbox.setBusinessDetails(business.getBusinessMasterFile());
            vbox.setProfileDetails(profileXBRL);
        }
        schedulePlaceholder.getChildren().add(vbox);
        updateSchedule();
        // Update the event items links
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }
        }
        // Update the save links
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
    }

    /**
     * Same steps and limits as the CGTS0006 overload, using the NRFI0002_2023 box; zalrotroSchedule
     * is left unchanged.
     */
    protected void displayScheduleE(NRFI0002_2023 schedule) throws Exception {
        scheduleElement = schedule;
        setUpLinks();
        schedulePlaceholder.getChildren().clear();
        TaxReturnNRFI00022023VBox vbox = new TaxReturnNRFI00022023VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        String status = taxReturn.getTaxReturnStatus();
        if ((status == null) || !status.equals("lodge_complete")) {
            vbox.setBusinessDetails(business.getBusinessMasterFile());
            vbox.setProfileDetails(profileXBRL);
        }
        schedulePlaceholder.getChildren().add(vbox);
        updateSchedule();
        // Update the event items links
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }
        }
        // Update the save links
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
    }

    /**
     * Same steps and limits as the CGTS0006 overload, using the NRFI0004 box; zalrotroSchedule is
     * left unchanged.
     */
    protected void displayScheduleE(NRFI0004 schedule) throws Exception {
        scheduleElement = schedule;
        setUpLinks();
        schedulePlaceholder.getChildren().clear();
        TaxReturnNRFI0004VBox vbox = new TaxReturnNRFI0004VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        String status = taxReturn.getTaxReturnStatus();
        if ((status == null) || !status.equals("lodge_complete")) {
            vbox.setBusinessDetails(business.getBusinessMasterFile());
            vbox.setProfileDetails(profileXBRL);
        }
        schedulePlaceholder.getChildren().add(vbox);
        updateSchedule();
        // Update the event items links
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }
        }
        // Update the save links
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
    }

    /**
     * Same steps and limits as the CGTS0006 overload, using the PSS0002 box; zalrotroSchedule is
     * left unchanged.
     */
    protected void displayScheduleE(PSS0002 schedule) throws Exception {
        scheduleElement = schedule;
        setUpLinks();
        schedulePlaceholder.getChildren().clear();
        TaxReturnPSS0002VBox vbox = new TaxReturnPSS0002VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        String status = taxReturn.getTaxReturnStatus();
        if ((status == null) || !status.equals("lodge_complete")) {
            vbox.setBusinessDetails(business.getBusinessMasterFile());
            vbox.setProfileDetails(profileXBRL);
        }
        schedulePlaceholder.getChildren().add(vbox);
        updateSchedule();
        // Update the event items links
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }
        }
        // Update the save links
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
    }

    /**
     * Same steps and limits as the CGTS0006 overload, using the WRE0003 box; zalrotroSchedule is
     * left unchanged.
     */
    protected void displayScheduleE(WRE0003 schedule) throws Exception {
        scheduleElement = schedule;
        setUpLinks();
        schedulePlaceholder.getChildren().clear();
        TaxReturnWRE0003VBox vbox = new TaxReturnWRE0003VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        String status = taxReturn.getTaxReturnStatus();
        if ((status == null) || !status.equals("lodge_complete")) {
            vbox.setBusinessDetails(business.getBusinessMasterFile());
            vbox.setProfileDetails(profileXBRL);
        }
        schedulePlaceholder.getChildren().add(vbox);
        updateSchedule();
        // Update the event items links
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }
        }
        // Update the save links
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
    }

    /**
     * Same steps and limits as the CGTS0006 overload, using the IDS0006 box; zalrotroSchedule is
     * left unchanged.
     */
    protected void displayScheduleE(IDS0006 schedule) throws Exception {
        scheduleElement = schedule;
        setUpLinks();
        schedulePlaceholder.getChildren().clear();
        TaxReturnIDS0006VBox vbox = new TaxReturnIDS0006VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        String status = taxReturn.getTaxReturnStatus();
        if ((status == null) || !status.equals("lodge_complete")) {
            vbox.setBusinessDetails(business.getBusinessMasterFile());
            vbox.setProfileDetails(profileXBRL);
        }
        schedulePlaceholder.getChildren().add(vbox);
        updateSchedule();
        // Update the event items links
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }
        }
        // Update the save links
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
    }
}
