package au.com.zalrotro.fas3desktop;
import au.com.zalrotro.tr2018.TaxReturnCGLS0006VBox;
import au.com.zalrotro.tr2018.TaxReturnLS0006VBox;
import au.com.zalrotro.tr2018.TaxReturnRDTIS0003VBox;
import au.com.zalrotro.tr2019.TaxReturnDDCTNS0001VBox;
import au.com.zalrotro.tr2019.TaxReturnIDS0007VBox;
import au.com.zalrotro.tr2020.TaxReturnIDS0008VBox;
import au.com.zalrotro.tr2020.TaxReturnRDTIS0004VBox;
import au.com.zalrotro.tr2021.TaxReturnDDCTNS0001_2021VBox;
import au.com.zalrotro.tr2021.TaxReturnIDS0009VBox;
import au.com.zalrotro.tr2022.TaxReturnIDS0010VBox;
import au.com.zalrotro.tr2022.TaxReturnLSSC0002VBox;
import au.com.zalrotro.tr2022.TaxReturnRDTIS0005VBox;
import au.com.zalrotro.tr2023.TaxReturnDDCTNS0001_2023VBox;
import au.com.zalrotro.tr2023.TaxReturnLSSC0003VBox;
import au.com.zalrotro.tr2023.TaxReturnRDTIS0006VBox;
import au.com.zalrotro.tr2024.TaxReturnDDCTNS0001_2024VBox;
import au.com.zalrotro.tr2024.TaxReturnIDS0011VBox;
import au.com.zalrotro.tr2025.TaxReturnDDCTNS0001_2025VBox;
import au.com.zalrotro.tr2025.TaxReturnIDS0012VBox;
import au.com.zalrotro.tr2026.TaxReturnDDCTNS0002VBox;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.CGLS0006;
import au.com.zalrotro.trn.DDCTNS0001;
import au.com.zalrotro.trn.DDCTNS0002;
import au.com.zalrotro.trn.EventItems;
import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.trn.IDS0007;
import au.com.zalrotro.trn.IDS0008;
import au.com.zalrotro.trn.IDS0009;
import au.com.zalrotro.trn.IDS0010;
import au.com.zalrotro.trn.IDS0011;
import au.com.zalrotro.trn.IDS0012;
import au.com.zalrotro.trn.LS0006;
import au.com.zalrotro.trn.LSSC0002;
import au.com.zalrotro.trn.LSSC0003;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.trn.RDTIS0003;
import au.com.zalrotro.trn.RDTIS0004;
import au.com.zalrotro.trn.RDTIS0005;
import au.com.zalrotro.trn.RDTIS0006;
import au.com.zalrotro.trn.TaxReturn;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroVBox;
import javafx.fxml.FXML;
import javafx.scene.layout.VBox;

/**
 * Controller for the form that shows one schedule of a tax return at a time in
 * schedulePlaceholder. Each displayScheduleE overload is picked at compile time from the
 * argument's declared type, so the caller must hold the concrete schedule type. A bare null
 * argument would be ambiguous between the overloads and would not compile.
 */
public class TaxReturnTaxReturnController extends ZalrotroFormController implements ErrorDisplay, SearchListener {

    /**
     * Must be non-null whenever the shown return is not lodged, since its master file is read on
     * every such display.
     */
    protected Business business;

    /**
     * Passed unchanged to each schedule box, and only when the return is not lodged.
     */
    protected Profile profileXBRL;

    /**
     * Matched exactly against "iitr00NN" strings when choosing a deductions box. A null value
     * makes both deductions overloads throw.
     */
    protected String taxReturnType;

    /**
     * Its status is read on every display, so it must be set before any displayScheduleE call.
     */
    protected TaxReturn taxReturn;

    /**
     * The schedule most recently passed to a displayScheduleE overload, possibly null.
     */
    protected ZalrotroElement scheduleElement;

    /**
     * FXMLLoader injects these fields by matching each field name to an fx:id in the FXML.
     * Renaming a field means renaming its fx:id too.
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
     * Shows an IDS0007 schedule in a TaxReturnIDS0007VBox and swaps the main form save buttons for
     * the schedule ones. The other overloads repeat these steps with their own box type, so a
     * change here usually belongs in all of them.
     */
    protected void displayScheduleE(IDS0007 schedule) throws Exception {

        // Assigned before setUpLinks(), so anything it reads from scheduleElement already refers
        // to this schedule. The field is overwritten even when schedule is null.
        scheduleElement = schedule;
        setUpLinks();

        // Clearing first keeps at most one schedule box in the placeholder. Each call replaces the
        // previous box rather than stacking below it.
        schedulePlaceholder.getChildren().clear();

        // Populate the scheduleVBox
        TaxReturnIDS0007VBox vbox = new TaxReturnIDS0007VBox(this);
        // initialize() runs before setModel() in every overload. Keep that order when adding
        // another schedule type.
        vbox.initialize();
        vbox.setModel(schedule);

        // Unless the tax return has already been lodged, populate business and profile details
        String status = taxReturn.getTaxReturnStatus();
        // A null status counts as not lodged. Only the exact string "lodge_complete" skips the
        // business and profile details, and the box then shows only what setModel() gave it.
        // taxReturn must be non-null here, and business must be non-null whenever this branch
        // runs.
        if (status == null || !status.equals("lodge_complete")) {
            vbox.setBusinessDetails(business.getBusinessMasterFile());
            vbox.setProfileDetails(profileXBRL);
        }

        // Added only after the model and details are set, and before updateSchedule(), which
        // therefore runs with the new box already in the placeholder.
        schedulePlaceholder.getChildren().add(vbox);

        updateSchedule();

        // Populate the business and overall EventItems Vboxes
        businesseventitemsvbox.setEventItemsModel(null);
        // Both boxes are reset before the new items are set, so items from the previously shown
        // schedule do not linger when this schedule has none. The overall box is never set again
        // in this method, so it always stays empty while a schedule is shown.
        overalleventitemsvbox.setEventItemsModel(null);
        // This check guards only the event items. A null schedule has already been passed to
        // setModel() above.
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }
        }

        // Manage the save versus save and return to main form buttons
        mainformsavevbox.setManaged(false);
        // setManaged(false) takes the box out of layout so it leaves no blank gap.
        // setVisible(false) alone would hide the box but keep its space. Both pairs must be
        // flipped together for the swap to look right.
        mainformsavevbox.setVisible(false);

        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);

    }

    /**
     * Same steps as the IDS0007 overload, using TaxReturnIDS0008VBox.
     */
    protected void displayScheduleE(IDS0008 schedule) throws Exception {

        scheduleElement = schedule;
        setUpLinks();

        schedulePlaceholder.getChildren().clear();

        // Populate the scheduleVBox
        TaxReturnIDS0008VBox vbox = new TaxReturnIDS0008VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);

        // Unless the tax return has already been lodged, populate business and profile details
        String status = taxReturn.getTaxReturnStatus();
        if (status == null || !status.equals("lodge_complete")) {
            vbox.setBusinessDetails(business.getBusinessMasterFile());
            vbox.setProfileDetails(profileXBRL);
        }

        schedulePlaceholder.getChildren().add(vbox);

        updateSchedule();

        // Populate the business and overall EventItems Vboxes
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }
        }

        // Manage the save versus save and return to main form buttons
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);

        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);

    }

    /**
     * Same steps as the IDS0007 overload, using TaxReturnIDS0009VBox.
     */
    protected void displayScheduleE(IDS0009 schedule) throws Exception {

        scheduleElement = schedule;
        setUpLinks();

        schedulePlaceholder.getChildren().clear();

        // Populate the scheduleVBox
        TaxReturnIDS0009VBox vbox = new TaxReturnIDS0009VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);

        // Unless the tax return has already been lodged, populate business and profile details
        String status = taxReturn.getTaxReturnStatus();
        if (status == null || !status.equals("lodge_complete")) {
            vbox.setBusinessDetails(business.getBusinessMasterFile());
            vbox.setProfileDetails(profileXBRL);
        }

        schedulePlaceholder.getChildren().add(vbox);

        updateSchedule();

        // Populate the business and overall EventItems Vboxes
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }
        }

        // Manage the save versus save and return to main form buttons
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);

        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);

    }

    /**
     * Same steps as the IDS0007 overload, using TaxReturnIDS0010VBox.
     */
    protected void displayScheduleE(IDS0010 schedule) throws Exception {

        scheduleElement = schedule;
        setUpLinks();

        schedulePlaceholder.getChildren().clear();

        // Populate the scheduleVBox
        TaxReturnIDS0010VBox vbox = new TaxReturnIDS0010VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);

        // Unless the tax return has already been lodged, populate business and profile details
        String status = taxReturn.getTaxReturnStatus();
        if (status == null || !status.equals("lodge_complete")) {
            vbox.setBusinessDetails(business.getBusinessMasterFile());
            vbox.setProfileDetails(profileXBRL);
        }

        schedulePlaceholder.getChildren().add(vbox);

        updateSchedule();

        // Populate the business and overall EventItems Vboxes
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }
        }

        // Manage the save versus save and return to main form buttons
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);

        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);

    }

    /**
     * Same steps as the IDS0007 overload, using TaxReturnIDS0011VBox.
     */
    protected void displayScheduleE(IDS0011 schedule) throws Exception {

        scheduleElement = schedule;
        setUpLinks();

        schedulePlaceholder.getChildren().clear();

        // Populate the scheduleVBox
        TaxReturnIDS0011VBox vbox = new TaxReturnIDS0011VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);

        // Unless the tax return has already been lodged, populate business and profile details
        String status = taxReturn.getTaxReturnStatus();
        if (status == null || !status.equals("lodge_complete")) {
            vbox.setBusinessDetails(business.getBusinessMasterFile());
            vbox.setProfileDetails(profileXBRL);
        }

        schedulePlaceholder.getChildren().add(vbox);

        updateSchedule();

        // Populate the business and overall EventItems Vboxes
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }
        }

        // Manage the save versus save and return to main form buttons
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);

        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);

    }

    /**
     * Same steps as the IDS0007 overload, using TaxReturnIDS0012VBox.
     */
    protected void displayScheduleE(IDS0012 schedule) throws Exception {

        scheduleElement = schedule;
        setUpLinks();

        schedulePlaceholder.getChildren().clear();

        // Populate the scheduleVBox
        TaxReturnIDS0012VBox vbox = new TaxReturnIDS0012VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);

        // Unless the tax return has already been lodged, populate business and profile details
        String status = taxReturn.getTaxReturnStatus();
        if (status == null || !status.equals("lodge_complete")) {
            vbox.setBusinessDetails(business.getBusinessMasterFile());
            vbox.setProfileDetails(profileXBRL);
        }

        schedulePlaceholder.getChildren().add(vbox);

        updateSchedule();

        // Populate the business and overall EventItems Vboxes
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }
        }

        // Manage the save versus save and return to main form buttons
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);

        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);

    }

    /**
     * Same steps as the IDS0007 overload, using TaxReturnLSSC0002VBox.
     */
    protected void displayScheduleE(LSSC0002 schedule) throws Exception {

        scheduleElement = schedule;
        setUpLinks();

        schedulePlaceholder.getChildren().clear();

        // Populate the scheduleVBox
        TaxReturnLSSC0002VBox vbox = new TaxReturnLSSC0002VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);

        // Unless the tax return has already been lodged, populate business and profile details
        String status = taxReturn.getTaxReturnStatus();
        if (status == null || !status.equals("lodge_complete")) {
            vbox.setBusinessDetails(business.getBusinessMasterFile());
            vbox.setProfileDetails(profileXBRL);
        }

        schedulePlaceholder.getChildren().add(vbox);

        updateSchedule();

        // Populate the business and overall EventItems Vboxes
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }
        }

        // Manage the save versus save and return to main form buttons
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);

        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);

    }

    /**
     * Same steps as the IDS0007 overload, using TaxReturnLSSC0003VBox.
     */
    protected void displayScheduleE(LSSC0003 schedule) throws Exception {

        scheduleElement = schedule;
        setUpLinks();

        schedulePlaceholder.getChildren().clear();

        // Populate the scheduleVBox
        TaxReturnLSSC0003VBox vbox = new TaxReturnLSSC0003VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);

        // Unless the tax return has already been lodged, populate business and profile details
        String status = taxReturn.getTaxReturnStatus();
        if (status == null || !status.equals("lodge_complete")) {
            vbox.setBusinessDetails(business.getBusinessMasterFile());
            vbox.setProfileDetails(profileXBRL);
        }

        schedulePlaceholder.getChildren().add(vbox);

        updateSchedule();

        // Populate the business and overall EventItems Vboxes
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }
        }

        // Manage the save versus save and return to main form buttons
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);

        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);

    }

    /**
     * Same steps as the IDS0007 overload, using TaxReturnCGLS0006VBox.
     */
    protected void displayScheduleE(CGLS0006 schedule) throws Exception {

        scheduleElement = schedule;
        setUpLinks();

        schedulePlaceholder.getChildren().clear();

        // Populate the scheduleVBox
        TaxReturnCGLS0006VBox vbox = new TaxReturnCGLS0006VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);

        // Unless the tax return has already been lodged, populate business and profile details
        String status = taxReturn.getTaxReturnStatus();
        if (status == null || !status.equals("lodge_complete")) {
            vbox.setBusinessDetails(business.getBusinessMasterFile());
            vbox.setProfileDetails(profileXBRL);
        }

        schedulePlaceholder.getChildren().add(vbox);

        updateSchedule();

        // Populate the business and overall EventItems Vboxes
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }
        }

        // Manage the save versus save and return to main form buttons
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);

        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);

    }

    /**
     * Same steps as the IDS0007 overload, using TaxReturnLS0006VBox.
     */
    protected void displayScheduleE(LS0006 schedule) throws Exception {

        scheduleElement = schedule;
        setUpLinks();

        schedulePlaceholder.getChildren().clear();

        // Populate the scheduleVBox
        TaxReturnLS0006VBox vbox = new TaxReturnLS0006VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);

        // Unless the tax return has already been lodged, populate business and profile details
        String status = taxReturn.getTaxReturnStatus();
        if (status == null || !status.equals("lodge_complete")) {
            vbox.setBusinessDetails(business.getBusinessMasterFile());
            vbox.setProfileDetails(profileXBRL);
        }

        schedulePlaceholder.getChildren().add(vbox);

        updateSchedule();

        // Populate the business and overall EventItems Vboxes
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }
        }

        // Manage the save versus save and return to main form buttons
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);

        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);

    }

    /**
     * Same steps as the IDS0007 overload, using TaxReturnRDTIS0003VBox.
     */
    protected void displayScheduleE(RDTIS0003 schedule) throws Exception {

        scheduleElement = schedule;
        setUpLinks();

        schedulePlaceholder.getChildren().clear();

        // Populate the scheduleVBox
        TaxReturnRDTIS0003VBox vbox = new TaxReturnRDTIS0003VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);

        // Unless the tax return has already been lodged, populate business and profile details
        String status = taxReturn.getTaxReturnStatus();
        if (status == null || !status.equals("lodge_complete")) {
            vbox.setBusinessDetails(business.getBusinessMasterFile());
            vbox.setProfileDetails(profileXBRL);
        }

        schedulePlaceholder.getChildren().add(vbox);

        updateSchedule();

        // Populate the business and overall EventItems Vboxes
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }
        }

        // Manage the save versus save and return to main form buttons
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);

        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);

    }

    /**
     * Same steps as the IDS0007 overload, using TaxReturnRDTIS0004VBox.
     */
    protected void displayScheduleE(RDTIS0004 schedule) throws Exception {

        scheduleElement = schedule;
        setUpLinks();

        schedulePlaceholder.getChildren().clear();

        // Populate the scheduleVBox
        TaxReturnRDTIS0004VBox vbox = new TaxReturnRDTIS0004VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);

        // Unless the tax return has already been lodged, populate business and profile details
        String status = taxReturn.getTaxReturnStatus();
        if (status == null || !status.equals("lodge_complete")) {
            vbox.setBusinessDetails(business.getBusinessMasterFile());
            vbox.setProfileDetails(profileXBRL);
        }

        schedulePlaceholder.getChildren().add(vbox);

        updateSchedule();

        // Populate the business and overall EventItems Vboxes
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }
        }

        // Manage the save versus save and return to main form buttons
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);

        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);

    }

    /**
     * Same steps as the IDS0007 overload, using TaxReturnRDTIS0005VBox.
     */
    protected void displayScheduleE(RDTIS0005 schedule) throws Exception {

        scheduleElement = schedule;
        setUpLinks();

        schedulePlaceholder.getChildren().clear();

        // Populate the scheduleVBox
        TaxReturnRDTIS0005VBox vbox = new TaxReturnRDTIS0005VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);

        // Unless the tax return has already been lodged, populate business and profile details
        String status = taxReturn.getTaxReturnStatus();
        if (status == null || !status.equals("lodge_complete")) {
            vbox.setBusinessDetails(business.getBusinessMasterFile());
            vbox.setProfileDetails(profileXBRL);
        }

        schedulePlaceholder.getChildren().add(vbox);

        updateSchedule();

        // Populate the business and overall EventItems Vboxes
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }
        }

        // Manage the save versus save and return to main form buttons
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);

        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);

    }

    /**
     * Same steps as the IDS0007 overload, using TaxReturnRDTIS0006VBox.
     */
    protected void displayScheduleE(RDTIS0006 schedule) throws Exception {

        scheduleElement = schedule;
        setUpLinks();

        schedulePlaceholder.getChildren().clear();

        // Populate the scheduleVBox
        TaxReturnRDTIS0006VBox vbox = new TaxReturnRDTIS0006VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);

        // Unless the tax return has already been lodged, populate business and profile details
        String status = taxReturn.getTaxReturnStatus();
        if (status == null || !status.equals("lodge_complete")) {
            vbox.setBusinessDetails(business.getBusinessMasterFile());
            vbox.setProfileDetails(profileXBRL);
        }

        schedulePlaceholder.getChildren().add(vbox);

        updateSchedule();

        // Populate the business and overall EventItems Vboxes
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }
        }

        // Manage the save versus save and return to main form buttons
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);

        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);

    }

    /**
     * Same steps as the IDS0007 overload, but the box class is chosen from taxReturnType. Throws
     * an Exception when no branch matches.
     */
    protected void displayScheduleE(DDCTNS0001 schedule) throws Exception {

        scheduleElement = schedule;
        setUpLinks();

        schedulePlaceholder.getChildren().clear();

        // Populate the scheduleVBox, picking the deductions form for the tax return year
        TaxReturnDDCTNS0001VBox vbox;
        // Each branch checks for null first and then compares taxReturnType by exact,
        // case-sensitive equality, so a null or unlisted type falls through to the exception. Two
        // types share a box in the fourth and fifth branches. "iitr0013" is not listed here; only
        // the DDCTNS0002 overload accepts it.
        if (taxReturnType != null && taxReturnType.equals("iitr0012")) {
            vbox = new TaxReturnDDCTNS0001_2025VBox(this);
        } else if (taxReturnType != null && taxReturnType.equals("iitr0011")) {
            vbox = new TaxReturnDDCTNS0001_2024VBox(this);
        } else if (taxReturnType != null && taxReturnType.equals("iitr0010")) {
            vbox = new TaxReturnDDCTNS0001_2023VBox(this);
        } else if (taxReturnType != null && (taxReturnType.equals("iitr0008") || taxReturnType.equals("iitr0009"))) {
            vbox = new TaxReturnDDCTNS0001_2021VBox(this);
        } else if (taxReturnType != null && (taxReturnType.equals("iitr0006") || taxReturnType.equals("iitr0007"))) {
            vbox = new TaxReturnDDCTNS0001VBox(this);
        } else throw new Exception("Unknown tax return type cannot add deductions schedule");
        vbox.initialize();
        vbox.setModel(schedule);

        // Unless the tax return has already been lodged, populate business and profile details
        String status = taxReturn.getTaxReturnStatus();
        if (status == null || !status.equals("lodge_complete")) {
            vbox.setBusinessDetails(business.getBusinessMasterFile());
            vbox.setProfileDetails(profileXBRL);
        }

        schedulePlaceholder.getChildren().add(vbox);

        updateSchedule();

        // Populate the business and overall EventItems Vboxes
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }
        }

        // Manage the save versus save and return to main form buttons
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);

        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);

    }

    /**
     * Same steps for DDCTNS0002, which has a single box class that is accepted for only one return
     * type.
     */
    protected void displayScheduleE(DDCTNS0002 schedule) throws Exception {

        scheduleElement = schedule;
        setUpLinks();

        schedulePlaceholder.getChildren().clear();

        // Populate the scheduleVBox
        TaxReturnDDCTNS0002VBox vbox;
        // Only "iitr0013" is accepted. A null or any other type throws after the placeholder has
        // been cleared, which leaves it empty.
        if (taxReturnType != null && taxReturnType.equals("iitr0013")) {
            vbox = new TaxReturnDDCTNS0002VBox(this);
        } else throw new Exception("Unknown tax return type cannot add deductions schedule");
        vbox.initialize();
        vbox.setModel(schedule);

        // Unless the tax return has already been lodged, populate business and profile details
        String status = taxReturn.getTaxReturnStatus();
        if (status == null || !status.equals("lodge_complete")) {
            vbox.setBusinessDetails(business.getBusinessMasterFile());
            vbox.setProfileDetails(profileXBRL);
        }

        schedulePlaceholder.getChildren().add(vbox);

        updateSchedule();

        // Populate the business and overall EventItems Vboxes
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }
        }

        // Manage the save versus save and return to main form buttons
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);

        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);

    }

}
