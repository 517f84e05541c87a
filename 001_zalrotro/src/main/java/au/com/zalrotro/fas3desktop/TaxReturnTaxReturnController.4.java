package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.tr2018.ZalrotroSchedule;
import au.com.zalrotro.tr2018.TaxReturnPTR0007VBox;
import au.com.zalrotro.tr2018.TaxReturnSMSF0008VBox;
import au.com.zalrotro.tr2018.TaxReturnTRT0007VBox;
import au.com.zalrotro.tr2019.TaxReturnSMSF0009VBox;
import au.com.zalrotro.tr2020.TaxReturnPTR0008VBox;
import au.com.zalrotro.tr2020.TaxReturnTRT0008VBox;
import au.com.zalrotro.tr2021.TaxReturnIITR0008VBox;
import au.com.zalrotro.tr2021.TaxReturnPTR0009VBox;
import au.com.zalrotro.tr2021.TaxReturnTRT0009VBox;
import au.com.zalrotro.tr2022.TaxReturnIITR0009VBox;
import au.com.zalrotro.tr2022.TaxReturnPTR0010VBox;
import au.com.zalrotro.tr2022.TaxReturnTRT0010VBox;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.DDCTNS0001;
import au.com.zalrotro.trn.EventItems;
import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.trn.IITR0008;
import au.com.zalrotro.trn.IITR0009;
import au.com.zalrotro.trn.INCDTLS0002;
import au.com.zalrotro.trn.INCDTLS0003;
import au.com.zalrotro.trn.PTR0007;
import au.com.zalrotro.trn.PTR0008;
import au.com.zalrotro.trn.PTR0009;
import au.com.zalrotro.trn.PTR0010;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.trn.RNTLPRPTY0001;
import au.com.zalrotro.trn.SMSF0008;
import au.com.zalrotro.trn.SMSF0009;
import au.com.zalrotro.trn.TRT0007;
import au.com.zalrotro.trn.TRT0008;
import au.com.zalrotro.trn.TRT0009;
import au.com.zalrotro.trn.TRT0010;
import au.com.zalrotro.trn.TaxReturn;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroVBox;
import javafx.fxml.FXML;
import javafx.scene.layout.VBox;

// Displays a tax return schedule in the form, for each supported schedule type,
// and wires up its event item panels and save bars.
public class TaxReturnTaxReturnController extends ZalrotroFormController implements ErrorDisplay, SearchListener {

    /**
     * Must be set before any displayScheduleE call, because every overload reads its master file.
     */
    protected Business business;

    /**
     * Passed to every view as is; no overload checks it for null.
     */
    protected Profile profileXBRL;

    /**
     * Optional. Only the IITR overloads read it, and only to decide whether to attach supporting
     * schedules.
     */
    protected TaxReturn taxReturn;

    /**
     * The view most recently placed in schedulePlaceholder; each overload replaces it.
     */
    protected ZalrotroSchedule zalrotroSchedule;

    /**
     * The model of the schedule currently shown, whatever its type.
     */
    protected au.com.zalrotro.trn.ZalrotroElement scheduleElement;

    @FXML
    protected ZalrotroVBox schedulePlaceholder;

    @FXML
    protected EventItemsVBox overalleventitemsvbox, businesseventitemsvbox;

    @FXML
    protected VBox mainformsavevbox, schedulesavevbox;


    /**
     * The overload is picked by the static type of the argument, so a caller holding a plain
     * ZalrotroElement must cast first. Every overload runs the same sequence: record the schedule,
     * set up links, replace the view, set its model and details, refresh, fill the event item
     * panels, then show the main form save bar. The IITR overloads also attach supporting
     * schedules.
     */
    protected void displayScheduleE(IITR0008 schedule) throws Exception {

        // Recorded first, so this field names the requested schedule even if a later step throws.
        scheduleElement = schedule;

        setUpLinks();

        // The placeholder holds one schedule view at a time. Without this clear, each call would
        // stack another view under the old one.
        schedulePlaceholder.getChildren().clear();

        TaxReturnIITR0008VBox taxReturnIITR0008VBox = new TaxReturnIITR0008VBox(this);
        taxReturnIITR0008VBox.initialize();

        // schedule may be null at this point; the null check further down guards only the event
        // items.
        taxReturnIITR0008VBox.setModel(schedule);

        // Set business master file details.
        taxReturnIITR0008VBox.setBusinessDetails(business.getBusinessMasterFile());
        taxReturnIITR0008VBox.setProfileDetails(profileXBRL);

        // Supporting schedules are attached only when a tax return is loaded and its status is set
        // and is not exactly "lodge_complete" (a case-sensitive match). A null return or a null
        // status skips them just as a completed lodgement does, so the view then gets no
        // deductions, income details or rental property models.
        if (taxReturn != null && taxReturn.getTaxReturnStatus() != null && !taxReturn.getTaxReturnStatus().equals("lodge_complete")) {

            // Each supporting schedule is passed to the view as the return holds it, with no null
            // check here.
            DDCTNS0001 ddctns0001 = taxReturn.getDDCTNS0001();

            taxReturnIITR0008VBox.setModelDDCTNS0001(ddctns0001);

            INCDTLS0002 incdtls0002 = taxReturn.getINCDTLS0002();
            // IITR0008 is paired with INCDTLS0002. Keep this pairing in step with the IITR0009
            // overload, which passes INCDTLS0003 through the same setter.
            taxReturnIITR0008VBox.setModelINCDTLS0001(incdtls0002);

            RNTLPRPTY0001 rntlprptys0001 = taxReturn.getRNTLPRPTY0001();
            taxReturnIITR0008VBox.setModelRNTLPRPTY0001(rntlprptys0001);

        }

        schedulePlaceholder.getChildren().add(taxReturnIITR0008VBox);

        // Assigned after the view is in the placeholder and before updateSchedule runs. From that
        // call on, this field refers to the new view, not the one just cleared.
        zalrotroSchedule = taxReturnIITR0008VBox;

        updateSchedule();

        // Both event item panels are cleared first. Otherwise a null schedule, or one without
        // business or overall event items, would leave the previous schedule's items on screen.
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);

        // A null schedule still gets a fresh view and empty panels; only the event item lookups
        // are skipped.
        if (schedule != null) {

            au.com.zalrotro.trn.EventItems eventItems;

            eventItems = schedule.getBusinessEventItems();

            if (eventItems != null) {

                businesseventitemsvbox.setEventItemsModel(eventItems);

            }

            eventItems = schedule.getOverallEventItems();

            if (eventItems != null) {

                overalleventitemsvbox.setEventItemsModel(eventItems);

            }

        }

        // Show the main form save bar and hide the schedule one.
        mainformsavevbox.setManaged(true);
        mainformsavevbox.setVisible(true);

        schedulesavevbox.setManaged(false);
        schedulesavevbox.setVisible(false);

    }

    /**
     * Same sequence as the IITR0008 overload, with INCDTLS0003 in place of INCDTLS0002.
     */
    protected void displayScheduleE(IITR0009 schedule) throws Exception {

        scheduleElement = schedule;

        setUpLinks();

        schedulePlaceholder.getChildren().clear();

        TaxReturnIITR0009VBox taxReturnIITR0009VBox = new TaxReturnIITR0009VBox(this);
        taxReturnIITR0009VBox.initialize();

        taxReturnIITR0009VBox.setModel(schedule);

        // Set business master file details.
        taxReturnIITR0009VBox.setBusinessDetails(business.getBusinessMasterFile());
        taxReturnIITR0009VBox.setProfileDetails(profileXBRL);

        // Same gate as the IITR0008 overload: a missing return, a null status or "lodge_complete"
        // leaves the supporting schedules unset.
        if (taxReturn != null && taxReturn.getTaxReturnStatus() != null && !taxReturn.getTaxReturnStatus().equals("lodge_complete")) {

            // As in the IITR0008 overload, these go to the view as returned, without a null check.
            DDCTNS0001 ddctns0001 = taxReturn.getDDCTNS0001();

            taxReturnIITR0009VBox.setModelDDCTNS0001(ddctns0001);

            INCDTLS0003 incdtls0003 = taxReturn.getINCDTLS0003();
            // IITR0009 takes INCDTLS0003 here, while the IITR0008 overload uses INCDTLS0002 with
            // the same setter.
            taxReturnIITR0009VBox.setModelINCDTLS0001(incdtls0003);

            RNTLPRPTY0001 rntlprptys0001 = taxReturn.getRNTLPRPTY0001();
            taxReturnIITR0009VBox.setModelRNTLPRPTY0001(rntlprptys0001);


        }

        schedulePlaceholder.getChildren().add(taxReturnIITR0009VBox);

        zalrotroSchedule = taxReturnIITR0009VBox;

        updateSchedule();

        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);

        if (schedule != null) {

            au.com.zalrotro.trn.EventItems eventItems;

            eventItems = schedule.getBusinessEventItems();

            if (eventItems != null) {

                businesseventitemsvbox.setEventItemsModel(eventItems);

            }

            eventItems = schedule.getOverallEventItems();

            if (eventItems != null) {

                overalleventitemsvbox.setEventItemsModel(eventItems);

            }

        }

        // Show the main form save bar and hide the schedule one.
        mainformsavevbox.setManaged(true);
        mainformsavevbox.setVisible(true);

        schedulesavevbox.setManaged(false);
        schedulesavevbox.setVisible(false);

    }


    /**
     * The PTR, TRT and SMSF overloads follow the IITR sequence but never attach supporting
     * schedules, whatever the return's status.
     */
    protected void displayScheduleE(PTR0007 schedule) throws Exception {

        scheduleElement = schedule;

        setUpLinks();

        // Remove everything in the schedule viewer.
        schedulePlaceholder.getChildren().clear();

        // Create a new view.
        TaxReturnPTR0007VBox taxReturnPTR0007VBox = new TaxReturnPTR0007VBox(this);
        taxReturnPTR0007VBox.initialize();

        taxReturnPTR0007VBox.setModel(schedule);

        // Set business master file details.
        taxReturnPTR0007VBox.setBusinessDetails(business.getBusinessMasterFile());
        taxReturnPTR0007VBox.setProfileDetails(profileXBRL);

        //Add the schedule.
        schedulePlaceholder.getChildren().add(taxReturnPTR0007VBox);

        zalrotroSchedule = taxReturnPTR0007VBox;

        updateSchedule();

        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);

        if (schedule != null) {

            au.com.zalrotro.trn.EventItems eventItems;

            eventItems = schedule.getBusinessEventItems();

            if (eventItems != null) {

                businesseventitemsvbox.setEventItemsModel(eventItems);

            }

            eventItems = schedule.getOverallEventItems();

            if (eventItems != null) {

                overalleventitemsvbox.setEventItemsModel(eventItems);

            }

        }

        // Show the main form save bar and hide the schedule one.
        mainformsavevbox.setManaged(true);
        mainformsavevbox.setVisible(true);

        schedulesavevbox.setManaged(false);
        schedulesavevbox.setVisible(false);


    }

    /**
     * Same sequence as the PTR0007 overload, using the PTR0008 view.
     */
    protected void displayScheduleE(PTR0008 schedule) throws Exception {

        scheduleElement = schedule;

        setUpLinks();

        schedulePlaceholder.getChildren().clear();

        TaxReturnPTR0008VBox taxReturnPTR0008VBox = new TaxReturnPTR0008VBox(this);
        taxReturnPTR0008VBox.initialize();

        taxReturnPTR0008VBox.setModel(schedule);

        // Set business master file details.
        taxReturnPTR0008VBox.setBusinessDetails(business.getBusinessMasterFile());
        taxReturnPTR0008VBox.setProfileDetails(profileXBRL);

        //Add the schedule.
        schedulePlaceholder.getChildren().add(taxReturnPTR0008VBox);

        zalrotroSchedule = taxReturnPTR0008VBox;

        updateSchedule();

        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);

        if (schedule != null) {

            au.com.zalrotro.trn.EventItems eventItems;

            eventItems = schedule.getBusinessEventItems();

            if (eventItems != null) {

                businesseventitemsvbox.setEventItemsModel(eventItems);

            }

            eventItems = schedule.getOverallEventItems();

            if (eventItems != null) {

                overalleventitemsvbox.setEventItemsModel(eventItems);

            }

        }

        // Show the main form save bar and hide the schedule one.
        mainformsavevbox.setManaged(true);
        mainformsavevbox.setVisible(true);

        schedulesavevbox.setManaged(false);
        schedulesavevbox.setVisible(false);


    }

    /**
     * Same sequence as the PTR0007 overload, using the PTR0009 view.
     */
    protected void displayScheduleE(PTR0009 schedule) throws Exception {

        scheduleElement = schedule;

        setUpLinks();

        schedulePlaceholder.getChildren().clear();

        TaxReturnPTR0009VBox taxReturnPTR0009VBox = new TaxReturnPTR0009VBox(this);
        taxReturnPTR0009VBox.initialize();

        taxReturnPTR0009VBox.setModel(schedule);

        // Set business master file details.
        taxReturnPTR0009VBox.setBusinessDetails(business.getBusinessMasterFile());
        taxReturnPTR0009VBox.setProfileDetails(profileXBRL);

        //Add the schedule.
        schedulePlaceholder.getChildren().add(taxReturnPTR0009VBox);

        zalrotroSchedule = taxReturnPTR0009VBox;

        updateSchedule();

        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);

        if (schedule != null) {

            au.com.zalrotro.trn.EventItems eventItems;

            eventItems = schedule.getBusinessEventItems();

            if (eventItems != null) {

                businesseventitemsvbox.setEventItemsModel(eventItems);

            }

            eventItems = schedule.getOverallEventItems();

            if (eventItems != null) {

                overalleventitemsvbox.setEventItemsModel(eventItems);

            }

        }

        // Show the main form save bar and hide the schedule one.
        mainformsavevbox.setManaged(true);
        mainformsavevbox.setVisible(true);

        schedulesavevbox.setManaged(false);
        schedulesavevbox.setVisible(false);


    }

    /**
     * Same sequence as the PTR0007 overload, using the PTR0010 view.
     */
    protected void displayScheduleE(PTR0010 schedule) throws Exception {

        scheduleElement = schedule;

        setUpLinks();

        schedulePlaceholder.getChildren().clear();

        TaxReturnPTR0010VBox taxReturnPTR0010VBox = new TaxReturnPTR0010VBox(this);
        taxReturnPTR0010VBox.initialize();

        taxReturnPTR0010VBox.setModel(schedule);

        // Set business master file details.
        taxReturnPTR0010VBox.setBusinessDetails(business.getBusinessMasterFile());
        taxReturnPTR0010VBox.setProfileDetails(profileXBRL);

        //Add the schedule.
        schedulePlaceholder.getChildren().add(taxReturnPTR0010VBox);

        zalrotroSchedule = taxReturnPTR0010VBox;

        updateSchedule();

        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);

        if (schedule != null) {

            au.com.zalrotro.trn.EventItems eventItems;

            eventItems = schedule.getBusinessEventItems();

            if (eventItems != null) {

                businesseventitemsvbox.setEventItemsModel(eventItems);

            }

            eventItems = schedule.getOverallEventItems();

            if (eventItems != null) {

                overalleventitemsvbox.setEventItemsModel(eventItems);

            }

        }

        // Show the main form save bar and hide the schedule one.
        mainformsavevbox.setManaged(true);
        mainformsavevbox.setVisible(true);

        schedulesavevbox.setManaged(false);
        schedulesavevbox.setVisible(false);


    }


    /**
     * Same sequence as the PTR overloads, using the TRT0007 view; no supporting schedules are
     * attached.
     */
    protected void displayScheduleE(au.com.zalrotro.trn.TRT0007 schedule) throws Exception {

        scheduleElement = schedule;

        setUpLinks();

        schedulePlaceholder.getChildren().clear();

        TaxReturnTRT0007VBox taxReturnTRT0007VBox = new TaxReturnTRT0007VBox(this);
        taxReturnTRT0007VBox.initialize();

        taxReturnTRT0007VBox.setModel(schedule);

        // Set business master file details.
        taxReturnTRT0007VBox.setBusinessDetails(business.getBusinessMasterFile());

        taxReturnTRT0007VBox.setProfileDetails(profileXBRL);

        //Add the schedule.
        schedulePlaceholder.getChildren().add(taxReturnTRT0007VBox);

        zalrotroSchedule = taxReturnTRT0007VBox;

        updateSchedule();

        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);

        if (schedule != null) {

            au.com.zalrotro.trn.EventItems eventItems;

            eventItems = schedule.getBusinessEventItems();

            if (eventItems != null) {

                businesseventitemsvbox.setEventItemsModel(eventItems);

            }

            eventItems = schedule.getOverallEventItems();

            if (eventItems != null) {

                overalleventitemsvbox.setEventItemsModel(eventItems);

            }

        }

        // Show the main form save bar and hide the schedule one.
        mainformsavevbox.setManaged(true);
        mainformsavevbox.setVisible(true);

        schedulesavevbox.setManaged(false);
        schedulesavevbox.setVisible(false);


    }

    /**
     * Same sequence as the TRT0007 overload, using the TRT0008 view.
     */
    protected void displayScheduleE(TRT0008 schedule) throws Exception {

        scheduleElement = schedule;

        setUpLinks();

        schedulePlaceholder.getChildren().clear();

        TaxReturnTRT0008VBox taxReturnTRT0008VBox = new TaxReturnTRT0008VBox(this);
        taxReturnTRT0008VBox.initialize();

        taxReturnTRT0008VBox.setModel(schedule);

        // Set business master file details.
        taxReturnTRT0008VBox.setBusinessDetails(business.getBusinessMasterFile());

        taxReturnTRT0008VBox.setProfileDetails(profileXBRL);

        //Add the schedule.
        schedulePlaceholder.getChildren().add(taxReturnTRT0008VBox);

        zalrotroSchedule = taxReturnTRT0008VBox;

        updateSchedule();

        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);

        if (schedule != null) {

            au.com.zalrotro.trn.EventItems eventItems;

            eventItems = schedule.getBusinessEventItems();

            if (eventItems != null) {

                businesseventitemsvbox.setEventItemsModel(eventItems);

            }

            eventItems = schedule.getOverallEventItems();

            if (eventItems != null) {

                overalleventitemsvbox.setEventItemsModel(eventItems);

            }

        }

        // Show the main form save bar and hide the schedule one.
        mainformsavevbox.setManaged(true);
        mainformsavevbox.setVisible(true);

        schedulesavevbox.setManaged(false);
        schedulesavevbox.setVisible(false);


    }

    /**
     * Same sequence as the TRT0007 overload, using the TRT0009 view.
     */
    protected void displayScheduleE(TRT0009 schedule) throws Exception {

        scheduleElement = schedule;

        setUpLinks();

        schedulePlaceholder.getChildren().clear();

        TaxReturnTRT0009VBox taxReturnTRT0009VBox = new TaxReturnTRT0009VBox(this);
        taxReturnTRT0009VBox.initialize();

        taxReturnTRT0009VBox.setModel(schedule);

        // Set business master file details.
        taxReturnTRT0009VBox.setBusinessDetails(business.getBusinessMasterFile());

        taxReturnTRT0009VBox.setProfileDetails(profileXBRL);

        //Add the schedule.
        schedulePlaceholder.getChildren().add(taxReturnTRT0009VBox);

        zalrotroSchedule = taxReturnTRT0009VBox;

        updateSchedule();

        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);

        if (schedule != null) {

            au.com.zalrotro.trn.EventItems eventItems;

            eventItems = schedule.getBusinessEventItems();

            if (eventItems != null) {

                businesseventitemsvbox.setEventItemsModel(eventItems);

            }

            eventItems = schedule.getOverallEventItems();

            if (eventItems != null) {

                overalleventitemsvbox.setEventItemsModel(eventItems);

            }

        }

        // Show the main form save bar and hide the schedule one.
        mainformsavevbox.setManaged(true);
        mainformsavevbox.setVisible(true);

        schedulesavevbox.setManaged(false);
        schedulesavevbox.setVisible(false);


    }


    /**
     * Same sequence as the TRT0007 overload, using the TRT0010 view.
     */
    protected void displayScheduleE(TRT0010 schedule) throws Exception {

        scheduleElement = schedule;

        setUpLinks();

        schedulePlaceholder.getChildren().clear();

        TaxReturnTRT0010VBox taxReturnTRT0010VBox = new TaxReturnTRT0010VBox(this);
        taxReturnTRT0010VBox.initialize();

        taxReturnTRT0010VBox.setModel(schedule);

        // Set business master file details.
        taxReturnTRT0010VBox.setBusinessDetails(business.getBusinessMasterFile());

        taxReturnTRT0010VBox.setProfileDetails(profileXBRL);

        //Add the schedule.
        schedulePlaceholder.getChildren().add(taxReturnTRT0010VBox);

        zalrotroSchedule = taxReturnTRT0010VBox;

        updateSchedule();

        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);

        if (schedule != null) {

            au.com.zalrotro.trn.EventItems eventItems;

            eventItems = schedule.getBusinessEventItems();

            if (eventItems != null) {

                businesseventitemsvbox.setEventItemsModel(eventItems);

            }

            eventItems = schedule.getOverallEventItems();

            if (eventItems != null) {

                overalleventitemsvbox.setEventItemsModel(eventItems);

            }

        }

        // Show the main form save bar and hide the schedule one.
        mainformsavevbox.setManaged(true);
        mainformsavevbox.setVisible(true);

        schedulesavevbox.setManaged(false);
        schedulesavevbox.setVisible(false);



    }

    /**
     * Same sequence as the PTR overloads, using the SMSF0008 view; no supporting schedules are
     * attached.
     */
    protected void displayScheduleE(SMSF0008 schedule) throws Exception {

        scheduleElement = schedule;

        setUpLinks();

        schedulePlaceholder.getChildren().clear();

        TaxReturnSMSF0008VBox taxReturnSMSF0008VBox = new TaxReturnSMSF0008VBox(this);
        taxReturnSMSF0008VBox.initialize();

        taxReturnSMSF0008VBox.setModel(schedule);

        // Set business master file details.
        taxReturnSMSF0008VBox.setBusinessDetails(business.getBusinessMasterFile());

        taxReturnSMSF0008VBox.setProfileDetails(profileXBRL);

        //Add the schedule.
        schedulePlaceholder.getChildren().add(taxReturnSMSF0008VBox);

        zalrotroSchedule = taxReturnSMSF0008VBox;

        updateSchedule();

        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);

        if (schedule != null) {

            au.com.zalrotro.trn.EventItems eventItems;

            eventItems = schedule.getBusinessEventItems();

            if (eventItems != null) {

                businesseventitemsvbox.setEventItemsModel(eventItems);

            }

            eventItems = schedule.getOverallEventItems();

            if (eventItems != null) {

                overalleventitemsvbox.setEventItemsModel(eventItems);

            }

        }

        // Show the main form save bar and hide the schedule one.
        mainformsavevbox.setManaged(true);
        mainformsavevbox.setVisible(true);

        schedulesavevbox.setManaged(false);
        schedulesavevbox.setVisible(false);


    }

    /**
     * Same sequence as the SMSF0008 overload, using the SMSF0009 view.
     */
    protected void displayScheduleE(SMSF0009 schedule) throws Exception {

        scheduleElement = schedule;

        setUpLinks();

        schedulePlaceholder.getChildren().clear();

        TaxReturnSMSF0009VBox taxReturnSMSF0009VBox = new TaxReturnSMSF0009VBox(this);
        taxReturnSMSF0009VBox.initialize();

        taxReturnSMSF0009VBox.setModel(schedule);

        // Set business master file details.
        taxReturnSMSF0009VBox.setBusinessDetails(business.getBusinessMasterFile());

        taxReturnSMSF0009VBox.setProfileDetails(profileXBRL);

        //Add the schedule.
        schedulePlaceholder.getChildren().add(taxReturnSMSF0009VBox);

        zalrotroSchedule = taxReturnSMSF0009VBox;

        updateSchedule();

        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);

        if (schedule != null) {

            au.com.zalrotro.trn.EventItems eventItems;

            eventItems = schedule.getBusinessEventItems();

            if (eventItems != null) {

                businesseventitemsvbox.setEventItemsModel(eventItems);

            }

            eventItems = schedule.getOverallEventItems();

            if (eventItems != null) {

                overalleventitemsvbox.setEventItemsModel(eventItems);

            }

        }

        // Show the main form save bar and hide the schedule one.
        mainformsavevbox.setManaged(true);
        mainformsavevbox.setVisible(true);

        schedulesavevbox.setManaged(false);
        schedulesavevbox.setVisible(false);


    }

}
