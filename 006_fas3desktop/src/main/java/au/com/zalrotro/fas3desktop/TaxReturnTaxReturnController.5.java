package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.tr2018.ZalrotroSchedule;
import au.com.zalrotro.tr2018.TaxReturnPTR0007VBox;
import au.com.zalrotro.tr2020.TaxReturnIITR0007VBox;
import au.com.zalrotro.tr2020.TaxReturnPTR0008VBox;
import au.com.zalrotro.tr2021.TaxReturnIITR0008VBox;
import au.com.zalrotro.tr2021.TaxReturnPTR0009VBox;
import au.com.zalrotro.tr2022.TaxReturnIITR0009VBox;
import au.com.zalrotro.tr2022.TaxReturnPTR0010VBox;
import au.com.zalrotro.tr2023.TaxReturnIITR0010VBox;
import au.com.zalrotro.tr2023.TaxReturnPTR0011VBox;
import au.com.zalrotro.tr2024.TaxReturnIITR0011VBox;
import au.com.zalrotro.tr2025.TaxReturnIITR0012VBox;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.DDCTNS0001;
import au.com.zalrotro.trn.EventItems;
import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.trn.IITR0007;
import au.com.zalrotro.trn.IITR0008;
import au.com.zalrotro.trn.IITR0009;
import au.com.zalrotro.trn.IITR0010;
import au.com.zalrotro.trn.IITR0011;
import au.com.zalrotro.trn.IITR0012;
import au.com.zalrotro.trn.INCDTLS0001;
import au.com.zalrotro.trn.INCDTLS0002;
import au.com.zalrotro.trn.INCDTLS0003;
import au.com.zalrotro.trn.INCDTLS0004;
import au.com.zalrotro.trn.INCDTLS0005;
import au.com.zalrotro.trn.INCDTLS0006;
import au.com.zalrotro.trn.PTR0007;
import au.com.zalrotro.trn.PTR0008;
import au.com.zalrotro.trn.PTR0009;
import au.com.zalrotro.trn.PTR0010;
import au.com.zalrotro.trn.PTR0011;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.trn.RNTLPRPTY0001;
import au.com.zalrotro.trn.TaxReturn;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroVBox;
import javafx.fxml.FXML;
import javafx.scene.layout.VBox;

/**
 * Controller that shows one tax return schedule form at a time. There is one displayScheduleE
 * overload per schema version, and the compile-time type of the argument picks the overload. A
 * caller holding only a ZalrotroElement must cast it to the exact version type before calling.
 */
public class TaxReturnTaxReturnController extends ZalrotroFormController implements ErrorDisplay, SearchListener {

    // Models
    protected Business business;
    /**
     * Passed unchanged to every schedule form as its profile details. It is read each time a
     * schedule is displayed, so changes take effect on the next display call.
     */
    protected Profile profileXBRL;
    protected TaxReturn taxReturn;

    // View
    protected ZalrotroSchedule zalrotroSchedule;
    /**
     * The schedule model last passed to displayScheduleE, assigned before anything else runs. It
     * may be null, because no overload rejects a null schedule.
     */
    protected ZalrotroElement scheduleElement;

    /**
     * Holds exactly one schedule form. Each display call clears it before adding the new form.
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
     * Builds and shows the form for an IITR0007 schedule. business must be non-null because its
     * master file is read unconditionally. A null schedule still gets a form, with setModel given
     * null and both event item panes left empty. The other overloads follow the same steps in the
     * same order.
     */
    protected void displayScheduleE(IITR0007 schedule) throws Exception {
        // Assigned before setUpLinks runs, so that call and everything after it see the new
        // schedule rather than the previous one.
        scheduleElement = schedule;

        setUpLinks();

        // Removes the previous version's form so two forms are never stacked in the placeholder.
        schedulePlaceholder.getChildren().clear();
        TaxReturnIITR0007VBox taxReturnIITR0007VBox = new TaxReturnIITR0007VBox(this);
        // initialize is called before any model is set, so the setters run against an initialised
        // form.
        taxReturnIITR0007VBox.initialize();
        taxReturnIITR0007VBox.setModel(schedule);
        // Throws a NullPointerException when business is null, after the placeholder has already
        // been cleared. That leaves the placeholder empty.
        taxReturnIITR0007VBox.setBusinessDetails(business.getBusinessMasterFile());
        taxReturnIITR0007VBox.setProfileDetails(profileXBRL);
        // A null taxReturn or a null status also skips the child forms, as well as the lodged
        // case. The status match is exact and case-sensitive, so any other value attaches them.
        if (taxReturn != null && taxReturn.getTaxReturnStatus() != null && !taxReturn.getTaxReturnStatus().equals("lodge_complete")) {
            // Attach child forms unless the return has already been lodged
            DDCTNS0001 ddctns0001 = taxReturn.getDDCTNS0001();
            taxReturnIITR0007VBox.setModelDDCTNS0001(ddctns0001);
            // IITR0007 is paired with INCDTLS0001. Later IITR versions each read their own INCDTLS
            // getter from taxReturn.
            INCDTLS0001 incdtlss0001 = taxReturn.getINCDTLS0001();
            taxReturnIITR0007VBox.setModelINCDTLS0001(incdtlss0001);
            RNTLPRPTY0001 rntlprptys0001 = taxReturn.getRNTLPRPTY0001();
            taxReturnIITR0007VBox.setModelRNTLPRPTY0001(rntlprptys0001);
        }

        // The form is attached, and zalrotroSchedule is repointed to it, before updateSchedule runs.
        // updateSchedule therefore always works on the form now on screen.
        schedulePlaceholder.getChildren().add(taxReturnIITR0007VBox);
        zalrotroSchedule = taxReturnIITR0007VBox;
        updateSchedule();

        // Both panes are reset first. Otherwise a null schedule, or one without event items, would
        // keep showing the previous schedule's items.
        this.businesseventitemsvbox.setEventItemsModel(null);
        this.overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                this.businesseventitemsvbox.setEventItemsModel(eventItems);
            }
            eventItems = schedule.getOverallEventItems();
            if (eventItems != null) {
                this.overalleventitemsvbox.setEventItemsModel(eventItems);
            }
        }
        // In JavaFX an invisible node still takes layout space, so managed and visible are
        // switched together. This form shows the main save controls and hides the schedule-level
        // ones.
        mainformsavevbox.setManaged(true);
        mainformsavevbox.setVisible(true);
        schedulesavevbox.setManaged(false);
        schedulesavevbox.setVisible(false);
    }

    /**
     * Same steps as the IITR0007 overload. The child forms come from DDCTNS0001, INCDTLS0002 and
     * RNTLPRPTY0001.
     */
    protected void displayScheduleE(IITR0008 schedule) throws Exception {
        scheduleElement = schedule;

        setUpLinks();

        schedulePlaceholder.getChildren().clear();
        TaxReturnIITR0008VBox taxReturnIITR0008VBox = new TaxReturnIITR0008VBox(this);
        taxReturnIITR0008VBox.initialize();
        taxReturnIITR0008VBox.setModel(schedule);
        taxReturnIITR0008VBox.setBusinessDetails(business.getBusinessMasterFile());
        taxReturnIITR0008VBox.setProfileDetails(profileXBRL);
        if (taxReturn != null && taxReturn.getTaxReturnStatus() != null && !taxReturn.getTaxReturnStatus().equals("lodge_complete")) {
            // Attach child forms unless the return has already been lodged
            DDCTNS0001 ddctns0001 = taxReturn.getDDCTNS0001();
            taxReturnIITR0008VBox.setModelDDCTNS0001(ddctns0001);
            // INCDTLS0002 is handed to setModelINCDTLS0001. The setter name does not track the
            // income details version.
            INCDTLS0002 incdtls0002 = taxReturn.getINCDTLS0002();
            taxReturnIITR0008VBox.setModelINCDTLS0001(incdtls0002);
            RNTLPRPTY0001 rntlprptys0001 = taxReturn.getRNTLPRPTY0001();
            taxReturnIITR0008VBox.setModelRNTLPRPTY0001(rntlprptys0001);
        }

        schedulePlaceholder.getChildren().add(taxReturnIITR0008VBox);
        zalrotroSchedule = taxReturnIITR0008VBox;
        updateSchedule();

        // Cleared before reloading so stale event items never survive a switch of schedule.
        this.businesseventitemsvbox.setEventItemsModel(null);
        this.overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                this.businesseventitemsvbox.setEventItemsModel(eventItems);
            }
            eventItems = schedule.getOverallEventItems();
            if (eventItems != null) {
                this.overalleventitemsvbox.setEventItemsModel(eventItems);
            }
        }
        mainformsavevbox.setManaged(true);
        mainformsavevbox.setVisible(true);
        schedulesavevbox.setManaged(false);
        schedulesavevbox.setVisible(false);
    }

    /**
     * Same steps as the IITR0007 overload. The income details come from INCDTLS0003.
     */
    protected void displayScheduleE(IITR0009 schedule) throws Exception {
        scheduleElement = schedule;

        setUpLinks();

        schedulePlaceholder.getChildren().clear();
        TaxReturnIITR0009VBox taxReturnIITR0009VBox = new TaxReturnIITR0009VBox(this);
        taxReturnIITR0009VBox.initialize();
        taxReturnIITR0009VBox.setModel(schedule);
        taxReturnIITR0009VBox.setBusinessDetails(business.getBusinessMasterFile());
        taxReturnIITR0009VBox.setProfileDetails(profileXBRL);
        if (taxReturn != null && taxReturn.getTaxReturnStatus() != null && !taxReturn.getTaxReturnStatus().equals("lodge_complete")) {
            // Attach child forms unless the return has already been lodged
            DDCTNS0001 ddctns0001 = taxReturn.getDDCTNS0001();
            taxReturnIITR0009VBox.setModelDDCTNS0001(ddctns0001);
            // INCDTLS0003 also goes through setModelINCDTLS0001.
            INCDTLS0003 incdtls0003 = taxReturn.getINCDTLS0003();
            taxReturnIITR0009VBox.setModelINCDTLS0001(incdtls0003);
            RNTLPRPTY0001 rntlprptys0001 = taxReturn.getRNTLPRPTY0001();
            taxReturnIITR0009VBox.setModelRNTLPRPTY0001(rntlprptys0001);
        }

        schedulePlaceholder.getChildren().add(taxReturnIITR0009VBox);
        zalrotroSchedule = taxReturnIITR0009VBox;
        updateSchedule();

        this.businesseventitemsvbox.setEventItemsModel(null);
        this.overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                this.businesseventitemsvbox.setEventItemsModel(eventItems);
            }
            eventItems = schedule.getOverallEventItems();
            if (eventItems != null) {
                this.overalleventitemsvbox.setEventItemsModel(eventItems);
            }
        }
        mainformsavevbox.setManaged(true);
        mainformsavevbox.setVisible(true);
        schedulesavevbox.setManaged(false);
        schedulesavevbox.setVisible(false);
    }

    /**
     * Same steps as the IITR0007 overload. The income details come from INCDTLS0004.
     */
    protected void displayScheduleE(IITR0010 schedule) throws Exception {
        scheduleElement = schedule;

        setUpLinks();

        schedulePlaceholder.getChildren().clear();
        TaxReturnIITR0010VBox taxReturnIITR0010VBox = new TaxReturnIITR0010VBox(this);
        taxReturnIITR0010VBox.initialize();
        taxReturnIITR0010VBox.setModel(schedule);
        taxReturnIITR0010VBox.setBusinessDetails(business.getBusinessMasterFile());
        taxReturnIITR0010VBox.setProfileDetails(profileXBRL);
        if (taxReturn != null && taxReturn.getTaxReturnStatus() != null && !taxReturn.getTaxReturnStatus().equals("lodge_complete")) {
            // Attach child forms unless the return has already been lodged
            DDCTNS0001 ddctns0001 = taxReturn.getDDCTNS0001();
            taxReturnIITR0010VBox.setModelDDCTNS0001(ddctns0001);
            // INCDTLS0004 also goes through setModelINCDTLS0001.
            INCDTLS0004 incdtls0004 = taxReturn.getINCDTLS0004();
            taxReturnIITR0010VBox.setModelINCDTLS0001(incdtls0004);
            RNTLPRPTY0001 rntlprptys0001 = taxReturn.getRNTLPRPTY0001();
            taxReturnIITR0010VBox.setModelRNTLPRPTY0001(rntlprptys0001);
        }

        schedulePlaceholder.getChildren().add(taxReturnIITR0010VBox);
        zalrotroSchedule = taxReturnIITR0010VBox;
        updateSchedule();

        this.businesseventitemsvbox.setEventItemsModel(null);
        this.overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                this.businesseventitemsvbox.setEventItemsModel(eventItems);
            }
            eventItems = schedule.getOverallEventItems();
            if (eventItems != null) {
                this.overalleventitemsvbox.setEventItemsModel(eventItems);
            }
        }
        mainformsavevbox.setManaged(true);
        mainformsavevbox.setVisible(true);
        schedulesavevbox.setManaged(false);
        schedulesavevbox.setVisible(false);
    }

    /**
     * Same steps as the IITR0007 overload. The income details come from INCDTLS0005.
     */
    protected void displayScheduleE(IITR0011 schedule) throws Exception {
        scheduleElement = schedule;

        setUpLinks();

        schedulePlaceholder.getChildren().clear();
        TaxReturnIITR0011VBox taxReturnIITR0011VBox = new TaxReturnIITR0011VBox(this);
        taxReturnIITR0011VBox.initialize();
        taxReturnIITR0011VBox.setModel(schedule);
        taxReturnIITR0011VBox.setBusinessDetails(business.getBusinessMasterFile());
        taxReturnIITR0011VBox.setProfileDetails(profileXBRL);
        if (taxReturn != null && taxReturn.getTaxReturnStatus() != null && !taxReturn.getTaxReturnStatus().equals("lodge_complete")) {
            // Attach child forms unless the return has already been lodged
            DDCTNS0001 ddctns0001 = taxReturn.getDDCTNS0001();
            taxReturnIITR0011VBox.setModelDDCTNS0001(ddctns0001);
            INCDTLS0005 incdtls0005 = taxReturn.getINCDTLS0005();
            // From this version on, the form takes the income details through a setter named for
            // the matching INCDTLS version.
            taxReturnIITR0011VBox.setModelINCDTLS0005(incdtls0005);
            RNTLPRPTY0001 rntlprptys0001 = taxReturn.getRNTLPRPTY0001();
            taxReturnIITR0011VBox.setModelRNTLPRPTY0001(rntlprptys0001);
        }

        schedulePlaceholder.getChildren().add(taxReturnIITR0011VBox);
        zalrotroSchedule = taxReturnIITR0011VBox;
        updateSchedule();

        this.businesseventitemsvbox.setEventItemsModel(null);
        this.overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                this.businesseventitemsvbox.setEventItemsModel(eventItems);
            }
            eventItems = schedule.getOverallEventItems();
            if (eventItems != null) {
                this.overalleventitemsvbox.setEventItemsModel(eventItems);
            }
        }
        mainformsavevbox.setManaged(true);
        mainformsavevbox.setVisible(true);
        schedulesavevbox.setManaged(false);
        schedulesavevbox.setVisible(false);
    }

    /**
     * Same steps as the IITR0007 overload. The income details come from INCDTLS0006.
     */
    protected void displayScheduleE(IITR0012 schedule) throws Exception {
        scheduleElement = schedule;

        setUpLinks();

        schedulePlaceholder.getChildren().clear();
        TaxReturnIITR0012VBox taxReturnIITR0012VBox = new TaxReturnIITR0012VBox(this);
        taxReturnIITR0012VBox.initialize();
        taxReturnIITR0012VBox.setModel(schedule);
        taxReturnIITR0012VBox.setBusinessDetails(business.getBusinessMasterFile());
        taxReturnIITR0012VBox.setProfileDetails(profileXBRL);
        if (taxReturn != null && taxReturn.getTaxReturnStatus() != null && !taxReturn.getTaxReturnStatus().equals("lodge_complete")) {
            // Attach child forms unless the return has already been lodged
            DDCTNS0001 ddctns0001 = taxReturn.getDDCTNS0001();
            taxReturnIITR0012VBox.setModelDDCTNS0001(ddctns0001);
            INCDTLS0006 incdtls0006 = taxReturn.getINCDTLS0006();
            // Paired setter for INCDTLS0006, matching the getter on taxReturn.
            taxReturnIITR0012VBox.setModelINCDTLS0006(incdtls0006);
            RNTLPRPTY0001 rntlprptys0001 = taxReturn.getRNTLPRPTY0001();
            taxReturnIITR0012VBox.setModelRNTLPRPTY0001(rntlprptys0001);
        }

        schedulePlaceholder.getChildren().add(taxReturnIITR0012VBox);
        zalrotroSchedule = taxReturnIITR0012VBox;
        updateSchedule();

        this.businesseventitemsvbox.setEventItemsModel(null);
        this.overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                this.businesseventitemsvbox.setEventItemsModel(eventItems);
            }
            eventItems = schedule.getOverallEventItems();
            if (eventItems != null) {
                this.overalleventitemsvbox.setEventItemsModel(eventItems);
            }
        }
        mainformsavevbox.setManaged(true);
        mainformsavevbox.setVisible(true);
        schedulesavevbox.setManaged(false);
        schedulesavevbox.setVisible(false);
    }

    /**
     * PTR schedules never get child forms attached, whatever the tax return status. taxReturn is
     * not read at all here, so it may be null.
     */
    protected void displayScheduleE(PTR0007 schedule) throws Exception {
        scheduleElement = schedule;

        setUpLinks();

        schedulePlaceholder.getChildren().clear();
        TaxReturnPTR0007VBox taxReturnPTR0007VBox = new TaxReturnPTR0007VBox(this);
        taxReturnPTR0007VBox.initialize();
        taxReturnPTR0007VBox.setModel(schedule);
        taxReturnPTR0007VBox.setBusinessDetails(business.getBusinessMasterFile());
        taxReturnPTR0007VBox.setProfileDetails(profileXBRL);

        // As with the IITR forms, the form is attached and becomes zalrotroSchedule before
        // updateSchedule runs.
        schedulePlaceholder.getChildren().add(taxReturnPTR0007VBox);
        zalrotroSchedule = taxReturnPTR0007VBox;
        updateSchedule();

        // Reset before reloading so a previous schedule's event items are not left on screen.
        this.businesseventitemsvbox.setEventItemsModel(null);
        this.overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                this.businesseventitemsvbox.setEventItemsModel(eventItems);
            }
            eventItems = schedule.getOverallEventItems();
            if (eventItems != null) {
                this.overalleventitemsvbox.setEventItemsModel(eventItems);
            }
        }
        mainformsavevbox.setManaged(true);
        mainformsavevbox.setVisible(true);
        schedulesavevbox.setManaged(false);
        schedulesavevbox.setVisible(false);
    }

    /**
     * Same steps as the PTR0007 overload, with no child forms attached.
     */
    protected void displayScheduleE(PTR0008 schedule) throws Exception {
        scheduleElement = schedule;

        setUpLinks();

        schedulePlaceholder.getChildren().clear();
        TaxReturnPTR0008VBox taxReturnPTR0008VBox = new TaxReturnPTR0008VBox(this);
        taxReturnPTR0008VBox.initialize();
        taxReturnPTR0008VBox.setModel(schedule);
        taxReturnPTR0008VBox.setBusinessDetails(business.getBusinessMasterFile());
        taxReturnPTR0008VBox.setProfileDetails(profileXBRL);

        schedulePlaceholder.getChildren().add(taxReturnPTR0008VBox);
        zalrotroSchedule = taxReturnPTR0008VBox;
        updateSchedule();

        this.businesseventitemsvbox.setEventItemsModel(null);
        this.overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                this.businesseventitemsvbox.setEventItemsModel(eventItems);
            }
            eventItems = schedule.getOverallEventItems();
            if (eventItems != null) {
                this.overalleventitemsvbox.setEventItemsModel(eventItems);
            }
        }
        mainformsavevbox.setManaged(true);
        mainformsavevbox.setVisible(true);
        schedulesavevbox.setManaged(false);
        schedulesavevbox.setVisible(false);
    }

    /**
     * Same steps as the PTR0007 overload, with no child forms attached.
     */
    protected void displayScheduleE(PTR0009 schedule) throws Exception {
        scheduleElement = schedule;

        setUpLinks();

        schedulePlaceholder.getChildren().clear();
        TaxReturnPTR0009VBox taxReturnPTR0009VBox = new TaxReturnPTR0009VBox(this);
        taxReturnPTR0009VBox.initialize();
        taxReturnPTR0009VBox.setModel(schedule);
        taxReturnPTR0009VBox.setBusinessDetails(business.getBusinessMasterFile());
        taxReturnPTR0009VBox.setProfileDetails(profileXBRL);

        schedulePlaceholder.getChildren().add(taxReturnPTR0009VBox);
        zalrotroSchedule = taxReturnPTR0009VBox;
        updateSchedule();

        this.businesseventitemsvbox.setEventItemsModel(null);
        this.overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                this.businesseventitemsvbox.setEventItemsModel(eventItems);
            }
            eventItems = schedule.getOverallEventItems();
            if (eventItems != null) {
                this.overalleventitemsvbox.setEventItemsModel(eventItems);
            }
        }
        mainformsavevbox.setManaged(true);
        mainformsavevbox.setVisible(true);
        schedulesavevbox.setManaged(false);
        schedulesavevbox.setVisible(false);
    }

    /**
     * Same steps as the PTR0007 overload, with no child forms attached.
     */
    protected void displayScheduleE(PTR0010 schedule) throws Exception {
        scheduleElement = schedule;

        setUpLinks();

        schedulePlaceholder.getChildren().clear();
        TaxReturnPTR0010VBox taxReturnPTR0010VBox = new TaxReturnPTR0010VBox(this);
        taxReturnPTR0010VBox.initialize();
        taxReturnPTR0010VBox.setModel(schedule);
        taxReturnPTR0010VBox.setBusinessDetails(business.getBusinessMasterFile());
        taxReturnPTR0010VBox.setProfileDetails(profileXBRL);

        schedulePlaceholder.getChildren().add(taxReturnPTR0010VBox);
        zalrotroSchedule = taxReturnPTR0010VBox;
        updateSchedule();

        this.businesseventitemsvbox.setEventItemsModel(null);
        this.overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                this.businesseventitemsvbox.setEventItemsModel(eventItems);
            }
            eventItems = schedule.getOverallEventItems();
            if (eventItems != null) {
                this.overalleventitemsvbox.setEventItemsModel(eventItems);
            }
        }
        mainformsavevbox.setManaged(true);
        mainformsavevbox.setVisible(true);
        schedulesavevbox.setManaged(false);
        schedulesavevbox.setVisible(false);
    }

    /**
     * Same steps as the PTR0007 overload, with no child forms attached.
     */
    protected void displayScheduleE(PTR0011 schedule) throws Exception {
        scheduleElement = schedule;

        setUpLinks();

        schedulePlaceholder.getChildren().clear();
        TaxReturnPTR0011VBox taxReturnPTR0011VBox = new TaxReturnPTR0011VBox(this);
        taxReturnPTR0011VBox.initialize();
        taxReturnPTR0011VBox.setModel(schedule);
        taxReturnPTR0011VBox.setBusinessDetails(business.getBusinessMasterFile());
        taxReturnPTR0011VBox.setProfileDetails(profileXBRL);

        schedulePlaceholder.getChildren().add(taxReturnPTR0011VBox);
        zalrotroSchedule = taxReturnPTR0011VBox;
        updateSchedule();

        this.businesseventitemsvbox.setEventItemsModel(null);
        this.overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                this.businesseventitemsvbox.setEventItemsModel(eventItems);
            }
            eventItems = schedule.getOverallEventItems();
            if (eventItems != null) {
                this.overalleventitemsvbox.setEventItemsModel(eventItems);
            }
        }
        // Every overload ends with the main save controls shown and the schedule-level save
        // controls hidden from both view and layout.
        mainformsavevbox.setManaged(true);
        mainformsavevbox.setVisible(true);
        schedulesavevbox.setManaged(false);
        schedulesavevbox.setVisible(false);
    }
}
