package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.tr2018.ZalrotroSchedule;
import au.com.zalrotro.tr2018.TaxReturnSMSF0008VBox;
import au.com.zalrotro.tr2018.TaxReturnTRT0007VBox;
import au.com.zalrotro.tr2019.TaxReturnSMSF0009VBox;
import au.com.zalrotro.tr2020.TaxReturnSMSF0010VBox;
import au.com.zalrotro.tr2020.TaxReturnTRT0008VBox;
import au.com.zalrotro.tr2021.TaxReturnSMSF0011VBox;
import au.com.zalrotro.tr2021.TaxReturnTRT0009VBox;
import au.com.zalrotro.tr2022.TaxReturnTRT0010VBox;
import au.com.zalrotro.tr2023.TaxReturnSMSF0012VBox;
import au.com.zalrotro.tr2023.TaxReturnTRT0011VBox;
import au.com.zalrotro.tr2024.TaxReturnPTR0012VBox;
import au.com.zalrotro.tr2024.TaxReturnTRT0012VBox;
import au.com.zalrotro.tr2025.TaxReturnPTR0013VBox;
import au.com.zalrotro.tr2025.TaxReturnTRT0013VBox;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.EventItems;
import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.trn.PTR0012;
import au.com.zalrotro.trn.PTR0013;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.trn.SMSF0008;
import au.com.zalrotro.trn.SMSF0009;
import au.com.zalrotro.trn.SMSF0010;
import au.com.zalrotro.trn.SMSF0011;
import au.com.zalrotro.trn.SMSF0012;
import au.com.zalrotro.trn.TRT0007;
import au.com.zalrotro.trn.TRT0008;
import au.com.zalrotro.trn.TRT0009;
import au.com.zalrotro.trn.TRT0010;
import au.com.zalrotro.trn.TRT0011;
import au.com.zalrotro.trn.TRT0012;
import au.com.zalrotro.trn.TRT0013;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroVBox;
import javafx.fxml.FXML;
import javafx.scene.layout.VBox;

/**
 * Each displayScheduleE overload sets the current schedule, builds its editor
 * view, and shows or hides the save areas.
 */
public class TaxReturnTaxReturnController extends ZalrotroFormController implements ErrorDisplay, SearchListener {

    /**
     * Must be set before any displayScheduleE call. Every overload reads its business master file
     * while building the view, even for a null schedule. A null here throws a NullPointerException
     * after the placeholder has already been cleared.
     */
    protected Business business;
    /**
     * Passed unchanged to each schedule view as its profile details.
     */
    protected Profile profileXBRL;
    /**
     * The schedule most recently passed to a displayScheduleE overload, null included. It is
     * replaced before setUpLinks runs.
     */
    protected ZalrotroElement scheduleElement;
    @FXML
    protected ZalrotroVBox schedulePlaceholder;
    /**
     * The view currently held in schedulePlaceholder, replaced by every displayScheduleE call. A
     * view for a new schedule type must be both a node the placeholder can hold and a
     * ZalrotroSchedule, or it cannot be stored here.
     */
    protected ZalrotroSchedule zalrotroSchedule;
    @FXML
    protected EventItemsVBox overalleventitemsvbox;
    @FXML
    protected EventItemsVBox businesseventitemsvbox;
    @FXML
    protected VBox mainformsavevbox;
    @FXML
    protected VBox schedulesavevbox;

    /**
     * Builds and shows the editor for a PTR0012 schedule. Java picks the overload at compile time
     * from the argument's declared type. A caller holding only a ZalrotroElement cannot reach these
     * methods, and a bare null argument would be ambiguous among them. A null schedule is
     * accepted: the view is still built and given a null model, and only the event-item lookups
     * are skipped.
     */
    protected void displayScheduleE(PTR0012 schedule) throws Exception {
        scheduleElement = schedule;
        // Runs after scheduleElement already holds the new schedule, so anything setUpLinks reads
        // from that field sees this schedule, not the previous one.
        this.setUpLinks();

        // Removes the previous schedule's view so the placeholder holds one view at a time. If a
        // later step throws, the placeholder stays empty while scheduleElement already points at
        // the new schedule. The event-item lists then still show the previous schedule's items.
        schedulePlaceholder.getChildren().clear();

        TaxReturnPTR0012VBox taxReturnPTR0012VBox;
        taxReturnPTR0012VBox = new TaxReturnPTR0012VBox(this);
        // Called before setModel and the detail setters in every overload. Keep that order when
        // adding a schedule type.
        taxReturnPTR0012VBox.initialize();
        taxReturnPTR0012VBox.setModel(schedule);
        // Reached even when schedule is null, so business must be set regardless.
        taxReturnPTR0012VBox.setBusinessDetails(business.getBusinessMasterFile());
        taxReturnPTR0012VBox.setProfileDetails(profileXBRL);

        schedulePlaceholder.getChildren().add(taxReturnPTR0012VBox);
        // Assigned before updateSchedule so that call works against the view just added, not the
        // one removed above.
        zalrotroSchedule = taxReturnPTR0012VBox;
        updateSchedule();

        // Display corresponding details
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);

        // Both lists were set to null just above. A schedule lacking either event-item set
        // therefore leaves that list empty instead of showing the previous schedule's items. Each
        // list is filled on its own, so one can show items while the other stays empty.
        if (schedule != null) {
            EventItems eventItems;

            eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }
            eventItems = schedule.getOverallEventItems();
            if (eventItems != null) {
                overalleventitemsvbox.setEventItemsModel(eventItems);
            }
        }
        // Every overload leaves the main form save area shown and the schedule save area hidden,
        // whatever the schedule type and even for a null schedule.
        mainformsavevbox.setManaged(true);
        mainformsavevbox.setVisible(true);
        // Managed is switched off along with visible so the hidden area also gives up its layout
        // space. Hiding it alone would leave a blank gap where it sat.
        schedulesavevbox.setManaged(false);
        schedulesavevbox.setVisible(false);
    }

    /**
     * Same steps as the PTR0012 overload, for a PTR0013 schedule and its matching view.
     */
    protected void displayScheduleE(PTR0013 schedule) throws Exception {
        scheduleElement = schedule;
        this.setUpLinks();

        schedulePlaceholder.getChildren().clear();

        TaxReturnPTR0013VBox taxReturnPTR0013VBox;
        taxReturnPTR0013VBox = new TaxReturnPTR0013VBox(this);
        taxReturnPTR0013VBox.initialize();
        taxReturnPTR0013VBox.setModel(schedule);
        taxReturnPTR0013VBox.setBusinessDetails(business.getBusinessMasterFile());
        taxReturnPTR0013VBox.setProfileDetails(profileXBRL);

        schedulePlaceholder.getChildren().add(taxReturnPTR0013VBox);
        zalrotroSchedule = taxReturnPTR0013VBox;
        updateSchedule();

        // Display corresponding details
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);

        if (schedule != null) {
            EventItems eventItems;

            eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }
            eventItems = schedule.getOverallEventItems();
            if (eventItems != null) {
                overalleventitemsvbox.setEventItemsModel(eventItems);
            }
        }
        mainformsavevbox.setManaged(true);
        mainformsavevbox.setVisible(true);
        schedulesavevbox.setManaged(false);
        schedulesavevbox.setVisible(false);
    }

    /**
     * Same steps as the PTR0012 overload, for a TRT0007 schedule. Its view comes from the same
     * package as ZalrotroSchedule.
     */
    protected void displayScheduleE(TRT0007 schedule) throws Exception {
        scheduleElement = schedule;
        this.setUpLinks();

        schedulePlaceholder.getChildren().clear();

        TaxReturnTRT0007VBox taxReturnTRT0007VBox;
        taxReturnTRT0007VBox = new TaxReturnTRT0007VBox(this);
        taxReturnTRT0007VBox.initialize();
        taxReturnTRT0007VBox.setModel(schedule);
        taxReturnTRT0007VBox.setBusinessDetails(business.getBusinessMasterFile());
        taxReturnTRT0007VBox.setProfileDetails(profileXBRL);

        schedulePlaceholder.getChildren().add(taxReturnTRT0007VBox);
        zalrotroSchedule = taxReturnTRT0007VBox;
        updateSchedule();

        // Display corresponding details
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);

        if (schedule != null) {
            EventItems eventItems;

            eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }
            eventItems = schedule.getOverallEventItems();
            if (eventItems != null) {
                overalleventitemsvbox.setEventItemsModel(eventItems);
            }
        }
        mainformsavevbox.setManaged(true);
        mainformsavevbox.setVisible(true);
        schedulesavevbox.setManaged(false);
        schedulesavevbox.setVisible(false);
    }

    /**
     * Same steps as the PTR0012 overload, for a TRT0008 schedule and its matching view.
     */
    protected void displayScheduleE(TRT0008 schedule) throws Exception {
        scheduleElement = schedule;
        this.setUpLinks();

        schedulePlaceholder.getChildren().clear();

        TaxReturnTRT0008VBox taxReturnTRT0008VBox;
        taxReturnTRT0008VBox = new TaxReturnTRT0008VBox(this);
        taxReturnTRT0008VBox.initialize();
        taxReturnTRT0008VBox.setModel(schedule);
        taxReturnTRT0008VBox.setBusinessDetails(business.getBusinessMasterFile());
        taxReturnTRT0008VBox.setProfileDetails(profileXBRL);

        schedulePlaceholder.getChildren().add(taxReturnTRT0008VBox);
        zalrotroSchedule = taxReturnTRT0008VBox;
        updateSchedule();

        // Display corresponding details
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);

        if (schedule != null) {
            EventItems eventItems;

            eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }
            eventItems = schedule.getOverallEventItems();
            if (eventItems != null) {
                overalleventitemsvbox.setEventItemsModel(eventItems);
            }
        }
        mainformsavevbox.setManaged(true);
        mainformsavevbox.setVisible(true);
        schedulesavevbox.setManaged(false);
        schedulesavevbox.setVisible(false);
    }

    /**
     * Same steps as the PTR0012 overload, for a TRT0009 schedule and its matching view.
     */
    protected void displayScheduleE(TRT0009 schedule) throws Exception {
        scheduleElement = schedule;
        this.setUpLinks();

        schedulePlaceholder.getChildren().clear();

        TaxReturnTRT0009VBox taxReturnTRT0009VBox;
        taxReturnTRT0009VBox = new TaxReturnTRT0009VBox(this);
        taxReturnTRT0009VBox.initialize();
        taxReturnTRT0009VBox.setModel(schedule);
        taxReturnTRT0009VBox.setBusinessDetails(business.getBusinessMasterFile());
        taxReturnTRT0009VBox.setProfileDetails(profileXBRL);

        schedulePlaceholder.getChildren().add(taxReturnTRT0009VBox);
        zalrotroSchedule = taxReturnTRT0009VBox;
        updateSchedule();

        // Display corresponding details
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);

        if (schedule != null) {
            EventItems eventItems;

            eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }
            eventItems = schedule.getOverallEventItems();
            if (eventItems != null) {
                overalleventitemsvbox.setEventItemsModel(eventItems);
            }
        }
        mainformsavevbox.setManaged(true);
        mainformsavevbox.setVisible(true);
        schedulesavevbox.setManaged(false);
        schedulesavevbox.setVisible(false);
    }

    /**
     * Same steps as the PTR0012 overload, for a TRT0010 schedule and its matching view.
     */
    protected void displayScheduleE(TRT0010 schedule) throws Exception {
        scheduleElement = schedule;
        this.setUpLinks();

        schedulePlaceholder.getChildren().clear();

        TaxReturnTRT0010VBox taxReturnTRT0010VBox;
        taxReturnTRT0010VBox = new TaxReturnTRT0010VBox(this);
        taxReturnTRT0010VBox.initialize();
        taxReturnTRT0010VBox.setModel(schedule);
        taxReturnTRT0010VBox.setBusinessDetails(business.getBusinessMasterFile());
        taxReturnTRT0010VBox.setProfileDetails(profileXBRL);

        schedulePlaceholder.getChildren().add(taxReturnTRT0010VBox);
        zalrotroSchedule = taxReturnTRT0010VBox;
        updateSchedule();

        // Display corresponding details
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);

        if (schedule != null) {
            EventItems eventItems;

            eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }
            eventItems = schedule.getOverallEventItems();
            if (eventItems != null) {
                overalleventitemsvbox.setEventItemsModel(eventItems);
            }
        }
        mainformsavevbox.setManaged(true);
        mainformsavevbox.setVisible(true);
        schedulesavevbox.setManaged(false);
        schedulesavevbox.setVisible(false);
    }

    /**
     * Same steps as the PTR0012 overload, for a TRT0011 schedule and its matching view.
     */
    protected void displayScheduleE(TRT0011 schedule) throws Exception {
        scheduleElement = schedule;
        this.setUpLinks();

        schedulePlaceholder.getChildren().clear();

        TaxReturnTRT0011VBox taxReturnTRT0011VBox;
        taxReturnTRT0011VBox = new TaxReturnTRT0011VBox(this);
        taxReturnTRT0011VBox.initialize();
        taxReturnTRT0011VBox.setModel(schedule);
        taxReturnTRT0011VBox.setBusinessDetails(business.getBusinessMasterFile());
        taxReturnTRT0011VBox.setProfileDetails(profileXBRL);

        schedulePlaceholder.getChildren().add(taxReturnTRT0011VBox);
        zalrotroSchedule = taxReturnTRT0011VBox;
        updateSchedule();

        // Display corresponding details
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);

        if (schedule != null) {
            EventItems eventItems;

            eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }
            eventItems = schedule.getOverallEventItems();
            if (eventItems != null) {
                overalleventitemsvbox.setEventItemsModel(eventItems);
            }
        }
        mainformsavevbox.setManaged(true);
        mainformsavevbox.setVisible(true);
        schedulesavevbox.setManaged(false);
        schedulesavevbox.setVisible(false);
    }

    /**
     * Same steps as the PTR0012 overload, for a TRT0012 schedule and its matching view.
     */
    protected void displayScheduleE(TRT0012 schedule) throws Exception {
        scheduleElement = schedule;
        this.setUpLinks();

        schedulePlaceholder.getChildren().clear();

        TaxReturnTRT0012VBox taxReturnTRT0012VBox;
        taxReturnTRT0012VBox = new TaxReturnTRT0012VBox(this);
        taxReturnTRT0012VBox.initialize();
        taxReturnTRT0012VBox.setModel(schedule);
        taxReturnTRT0012VBox.setBusinessDetails(business.getBusinessMasterFile());
        taxReturnTRT0012VBox.setProfileDetails(profileXBRL);

        schedulePlaceholder.getChildren().add(taxReturnTRT0012VBox);
        zalrotroSchedule = taxReturnTRT0012VBox;
        updateSchedule();

        // Display corresponding details
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);

        if (schedule != null) {
            EventItems eventItems;

            eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }
            eventItems = schedule.getOverallEventItems();
            if (eventItems != null) {
                overalleventitemsvbox.setEventItemsModel(eventItems);
            }
        }
        mainformsavevbox.setManaged(true);
        mainformsavevbox.setVisible(true);
        schedulesavevbox.setManaged(false);
        schedulesavevbox.setVisible(false);
    }

    /**
     * Same steps as the PTR0012 overload, for a TRT0013 schedule and its matching view.
     */
    protected void displayScheduleE(TRT0013 schedule) throws Exception {
        scheduleElement = schedule;
        this.setUpLinks();

        schedulePlaceholder.getChildren().clear();

        TaxReturnTRT0013VBox taxReturnTRT0013VBox;
        taxReturnTRT0013VBox = new TaxReturnTRT0013VBox(this);
        taxReturnTRT0013VBox.initialize();
        taxReturnTRT0013VBox.setModel(schedule);
        taxReturnTRT0013VBox.setBusinessDetails(business.getBusinessMasterFile());
        taxReturnTRT0013VBox.setProfileDetails(profileXBRL);

        schedulePlaceholder.getChildren().add(taxReturnTRT0013VBox);
        zalrotroSchedule = taxReturnTRT0013VBox;
        updateSchedule();

        // Display corresponding details
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);

        if (schedule != null) {
            EventItems eventItems;

            eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }
            eventItems = schedule.getOverallEventItems();
            if (eventItems != null) {
                overalleventitemsvbox.setEventItemsModel(eventItems);
            }
        }
        mainformsavevbox.setManaged(true);
        mainformsavevbox.setVisible(true);
        schedulesavevbox.setManaged(false);
        schedulesavevbox.setVisible(false);
    }

    /**
     * Same steps as the PTR0012 overload, for an SMSF0008 schedule. Its view comes from the same
     * package as ZalrotroSchedule.
     */
    protected void displayScheduleE(SMSF0008 schedule) throws Exception {
        scheduleElement = schedule;
        this.setUpLinks();

        schedulePlaceholder.getChildren().clear();

        TaxReturnSMSF0008VBox taxReturnSMSF0008VBox;
        taxReturnSMSF0008VBox = new TaxReturnSMSF0008VBox(this);
        taxReturnSMSF0008VBox.initialize();
        taxReturnSMSF0008VBox.setModel(schedule);
        taxReturnSMSF0008VBox.setBusinessDetails(business.getBusinessMasterFile());
        taxReturnSMSF0008VBox.setProfileDetails(profileXBRL);

        schedulePlaceholder.getChildren().add(taxReturnSMSF0008VBox);
        zalrotroSchedule = taxReturnSMSF0008VBox;
        updateSchedule();

        // Display corresponding details
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);

        if (schedule != null) {
            EventItems eventItems;

            eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }
            eventItems = schedule.getOverallEventItems();
            if (eventItems != null) {
                overalleventitemsvbox.setEventItemsModel(eventItems);
            }
        }
        mainformsavevbox.setManaged(true);
        mainformsavevbox.setVisible(true);
        schedulesavevbox.setManaged(false);
        schedulesavevbox.setVisible(false);
    }

    /**
     * Same steps as the PTR0012 overload, for an SMSF0009 schedule and its matching view.
     */
    protected void displayScheduleE(SMSF0009 schedule) throws Exception {
        scheduleElement = schedule;
        this.setUpLinks();

        schedulePlaceholder.getChildren().clear();

        TaxReturnSMSF0009VBox taxReturnSMSF0009VBox;
        taxReturnSMSF0009VBox = new TaxReturnSMSF0009VBox(this);
        taxReturnSMSF0009VBox.initialize();
        taxReturnSMSF0009VBox.setModel(schedule);
        taxReturnSMSF0009VBox.setBusinessDetails(business.getBusinessMasterFile());
        taxReturnSMSF0009VBox.setProfileDetails(profileXBRL);

        schedulePlaceholder.getChildren().add(taxReturnSMSF0009VBox);
        zalrotroSchedule = taxReturnSMSF0009VBox;
        updateSchedule();

        // Display corresponding details
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);

        if (schedule != null) {
            EventItems eventItems;

            eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }
            eventItems = schedule.getOverallEventItems();
            if (eventItems != null) {
                overalleventitemsvbox.setEventItemsModel(eventItems);
            }
        }
        mainformsavevbox.setManaged(true);
        mainformsavevbox.setVisible(true);
        schedulesavevbox.setManaged(false);
        schedulesavevbox.setVisible(false);
    }

    /**
     * Same steps as the PTR0012 overload, for an SMSF0010 schedule and its matching view.
     */
    protected void displayScheduleE(SMSF0010 schedule) throws Exception {
        scheduleElement = schedule;
        this.setUpLinks();

        schedulePlaceholder.getChildren().clear();

        TaxReturnSMSF0010VBox taxReturnSMSF0010VBox;
        taxReturnSMSF0010VBox = new TaxReturnSMSF0010VBox(this);
        taxReturnSMSF0010VBox.initialize();
        taxReturnSMSF0010VBox.setModel(schedule);
        taxReturnSMSF0010VBox.setBusinessDetails(business.getBusinessMasterFile());
        taxReturnSMSF0010VBox.setProfileDetails(profileXBRL);

        schedulePlaceholder.getChildren().add(taxReturnSMSF0010VBox);
        zalrotroSchedule = taxReturnSMSF0010VBox;
        updateSchedule();

        // Display corresponding details
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);

        if (schedule != null) {
            EventItems eventItems;

            eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }
            eventItems = schedule.getOverallEventItems();
            if (eventItems != null) {
                overalleventitemsvbox.setEventItemsModel(eventItems);
            }
        }
        mainformsavevbox.setManaged(true);
        mainformsavevbox.setVisible(true);
        schedulesavevbox.setManaged(false);
        schedulesavevbox.setVisible(false);
    }

    /**
     * Same steps as the PTR0012 overload, for an SMSF0011 schedule and its matching view.
     */
    protected void displayScheduleE(SMSF0011 schedule) throws Exception {
        scheduleElement = schedule;
        this.setUpLinks();

        schedulePlaceholder.getChildren().clear();

        TaxReturnSMSF0011VBox taxReturnSMSF0011VBox;
        taxReturnSMSF0011VBox = new TaxReturnSMSF0011VBox(this);
        taxReturnSMSF0011VBox.initialize();
        taxReturnSMSF0011VBox.setModel(schedule);
        taxReturnSMSF0011VBox.setBusinessDetails(business.getBusinessMasterFile());
        taxReturnSMSF0011VBox.setProfileDetails(profileXBRL);

        schedulePlaceholder.getChildren().add(taxReturnSMSF0011VBox);
        zalrotroSchedule = taxReturnSMSF0011VBox;
        updateSchedule();

        // Display corresponding details
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);

        if (schedule != null) {
            EventItems eventItems;

            eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }
            eventItems = schedule.getOverallEventItems();
            if (eventItems != null) {
                overalleventitemsvbox.setEventItemsModel(eventItems);
            }
        }
        mainformsavevbox.setManaged(true);
        mainformsavevbox.setVisible(true);
        schedulesavevbox.setManaged(false);
        schedulesavevbox.setVisible(false);
    }

    /**
     * Same steps as the PTR0012 overload, for an SMSF0012 schedule and its matching view. A new
     * schedule type needs its own overload with the same step order, because no shared method
     * covers these types.
     */
    protected void displayScheduleE(SMSF0012 schedule) throws Exception {
        scheduleElement = schedule;
        this.setUpLinks();

        schedulePlaceholder.getChildren().clear();

        TaxReturnSMSF0012VBox taxReturnSMSF0012VBox;
        taxReturnSMSF0012VBox = new TaxReturnSMSF0012VBox(this);
        taxReturnSMSF0012VBox.initialize();
        taxReturnSMSF0012VBox.setModel(schedule);
        taxReturnSMSF0012VBox.setBusinessDetails(business.getBusinessMasterFile());
        taxReturnSMSF0012VBox.setProfileDetails(profileXBRL);

        schedulePlaceholder.getChildren().add(taxReturnSMSF0012VBox);
        zalrotroSchedule = taxReturnSMSF0012VBox;
        updateSchedule();

        // Display corresponding details
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);

        if (schedule != null) {
            EventItems eventItems;

            eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }
            eventItems = schedule.getOverallEventItems();
            if (eventItems != null) {
                overalleventitemsvbox.setEventItemsModel(eventItems);
            }
        }
        mainformsavevbox.setManaged(true);
        mainformsavevbox.setVisible(true);
        schedulesavevbox.setManaged(false);
        schedulesavevbox.setVisible(false);
    }
}
