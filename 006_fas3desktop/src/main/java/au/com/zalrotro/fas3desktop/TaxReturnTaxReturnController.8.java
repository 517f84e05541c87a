package au.com.zalrotro.fas3desktop;
import au.com.zalrotro.tr2018.TaxReturnCGLS0006VBox;
import au.com.zalrotro.tr2018.TaxReturnIDS0006VBox;
import au.com.zalrotro.tr2018.TaxReturnLS0006VBox;
import au.com.zalrotro.tr2018.TaxReturnPSS0002VBox;
import au.com.zalrotro.tr2018.TaxReturnRDTIS0003VBox;
import au.com.zalrotro.tr2018.TaxReturnWRE0003VBox;
import au.com.zalrotro.tr2019.TaxReturnIDS0007VBox;
import au.com.zalrotro.tr2020.TaxReturnIDS0008VBox;
import au.com.zalrotro.tr2020.TaxReturnRDTIS0004VBox;
import au.com.zalrotro.tr2021.TaxReturnIDS0009VBox;
import au.com.zalrotro.tr2022.TaxReturnIDS0010VBox;
import au.com.zalrotro.tr2022.TaxReturnLSSC0002VBox;
import au.com.zalrotro.tr2022.TaxReturnRDTIS0005VBox;
import au.com.zalrotro.tr2023.TaxReturnLSSC0003VBox;
import au.com.zalrotro.tr2023.TaxReturnNRFI00022023VBox;
import au.com.zalrotro.tr2024.TaxReturnIDS0011VBox;
import au.com.zalrotro.tr2024.TaxReturnNRFI0004VBox;
import au.com.zalrotro.tr2025.TaxReturnIDS0012VBox;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.CGLS0006;
import au.com.zalrotro.trn.EventItems;
import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.trn.IDS0006;
import au.com.zalrotro.trn.IDS0007;
import au.com.zalrotro.trn.IDS0008;
import au.com.zalrotro.trn.IDS0009;
import au.com.zalrotro.trn.IDS0010;
import au.com.zalrotro.trn.IDS0011;
import au.com.zalrotro.trn.IDS0012;
import au.com.zalrotro.trn.LS0006;
import au.com.zalrotro.trn.LSSC0002;
import au.com.zalrotro.trn.LSSC0003;
import au.com.zalrotro.trn.NRFI0002_2023;
import au.com.zalrotro.trn.NRFI0004;
import au.com.zalrotro.trn.PSS0002;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.trn.RDTIS0003;
import au.com.zalrotro.trn.RDTIS0004;
import au.com.zalrotro.trn.RDTIS0005;
import au.com.zalrotro.trn.WRE0003;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroVBox;
import javafx.fxml.FXML;
import javafx.scene.layout.VBox;

/**
 * Controller for a tax return form that shows one schedule at a time in schedulePlaceholder. Each
 * displayScheduleE overload takes a different schedule type and runs the same steps: record the
 * schedule, rebuild the placeholder with the matching view, refresh, reset the event item boxes,
 * then switch to the schedule's save buttons. Java picks the overload from the argument's static
 * type, so a bare null literal will not compile here. A null schedule can only arrive through a
 * typed variable.
 */
public class TaxReturnTaxReturnController extends ZalrotroFormController implements ErrorDisplay, SearchListener {
    protected Business business;
    protected Profile profileXBRL;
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
     * Shows an NRFI0002_2023 schedule. The other overloads repeat these steps, so a change to the
     * order here should be made in all of them. The method throws whatever any step throws, and
     * steps already done are not undone.
     */
    protected void displayScheduleE(NRFI0002_2023 schedule) throws Exception {
        // Set before anything else, so the field already names this schedule when setUpLinks and
        // updateSchedule run. If a later step throws, the field still points at this schedule.
        this.scheduleElement = schedule;

        // Setup the schedule links
        setUpLinks();

        // Build the content
        this.schedulePlaceholder.getChildren().clear();
        // The placeholder was emptied just above, so it holds at most this one box. If anything up
        // to the add throws, the placeholder is left empty.
        TaxReturnNRFI00022023VBox vbox = new TaxReturnNRFI00022023VBox(this);
        // initialize runs before the model and the business and profile details are set. Every
        // overload keeps this order.
        vbox.initialize();
        // A null schedule still gets a box and is passed here as a null model. Only the event
        // items step below checks for null.
        vbox.setModel(schedule);
        // business must be non-null here, or the call fails after the placeholder was already
        // cleared.
        vbox.setBusinessDetails(this.business.getBusinessMasterFile());
        vbox.setProfileDetails(this.profileXBRL);
        this.schedulePlaceholder.getChildren().add(vbox);

        // Runs only once the new box is in the placeholder.
        updateSchedule();

        // Both event item boxes are cleared first, so items from a previously shown schedule never
        // linger. This holds even when the new schedule has none.
        this.businesseventitemsvbox.setEventItemsModel(null);
        // None of these methods gives the overall box a model, so it stays empty while a schedule
        // is shown.
        this.overalleventitemsvbox.setEventItemsModel(null);

        // Attach the business event items
        if (schedule != null) {
            // Only reached for a non-null schedule. A null schedule, or one without business event
            // items, leaves the business box empty.
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                this.businesseventitemsvbox.setEventItemsModel(eventItems);
            }
        }

        // Control the save buttons
        this.mainformsavevbox.setManaged(false);
        // Turning managed off as well as visibility makes the hidden box give up its layout space.
        // With visibility alone, JavaFX would leave a gap where it was.
        this.mainformsavevbox.setVisible(false);
        // Nothing here restores the main-form save box. Code returning to the main form has to set
        // both flags back on each box.
        this.schedulesavevbox.setManaged(true);
        this.schedulesavevbox.setVisible(true);
    }

    /**
     * Same steps as the NRFI0002_2023 overload, showing an NRFI0004 schedule in a
     * TaxReturnNRFI0004VBox.
     */
    protected void displayScheduleE(NRFI0004 schedule) throws Exception {
        this.scheduleElement = schedule;

        // Setup the schedule links
        setUpLinks();

        // Build the content
        this.schedulePlaceholder.getChildren().clear();
        TaxReturnNRFI0004VBox vbox = new TaxReturnNRFI0004VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(this.business.getBusinessMasterFile());
        vbox.setProfileDetails(this.profileXBRL);
        this.schedulePlaceholder.getChildren().add(vbox);

        updateSchedule();

        this.businesseventitemsvbox.setEventItemsModel(null);
        this.overalleventitemsvbox.setEventItemsModel(null);

        // Attach the business event items
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                this.businesseventitemsvbox.setEventItemsModel(eventItems);
            }
        }

        // Control the save buttons
        this.mainformsavevbox.setManaged(false);
        this.mainformsavevbox.setVisible(false);
        this.schedulesavevbox.setManaged(true);
        this.schedulesavevbox.setVisible(true);
    }

    /**
     * Same steps as the NRFI0002_2023 overload, showing a PSS0002 schedule in a
     * TaxReturnPSS0002VBox.
     */
    protected void displayScheduleE(PSS0002 schedule) throws Exception {
        this.scheduleElement = schedule;

        // Setup the schedule links
        setUpLinks();

        // Build the content
        this.schedulePlaceholder.getChildren().clear();
        TaxReturnPSS0002VBox vbox = new TaxReturnPSS0002VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(this.business.getBusinessMasterFile());
        vbox.setProfileDetails(this.profileXBRL);
        this.schedulePlaceholder.getChildren().add(vbox);

        updateSchedule();

        this.businesseventitemsvbox.setEventItemsModel(null);
        this.overalleventitemsvbox.setEventItemsModel(null);

        // Attach the business event items
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                this.businesseventitemsvbox.setEventItemsModel(eventItems);
            }
        }

        // Control the save buttons
        this.mainformsavevbox.setManaged(false);
        this.mainformsavevbox.setVisible(false);
        this.schedulesavevbox.setManaged(true);
        this.schedulesavevbox.setVisible(true);
    }

    /**
     * Same steps as the NRFI0002_2023 overload, showing a WRE0003 schedule in a
     * TaxReturnWRE0003VBox.
     */
    protected void displayScheduleE(WRE0003 schedule) throws Exception {
        this.scheduleElement = schedule;

        // Setup the schedule links
        setUpLinks();

        // Build the content
        this.schedulePlaceholder.getChildren().clear();
        TaxReturnWRE0003VBox vbox = new TaxReturnWRE0003VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(this.business.getBusinessMasterFile());
        vbox.setProfileDetails(this.profileXBRL);
        this.schedulePlaceholder.getChildren().add(vbox);

        updateSchedule();

        this.businesseventitemsvbox.setEventItemsModel(null);
        this.overalleventitemsvbox.setEventItemsModel(null);

        // Attach the business event items
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                this.businesseventitemsvbox.setEventItemsModel(eventItems);
            }
        }

        // Control the save buttons
        this.mainformsavevbox.setManaged(false);
        this.mainformsavevbox.setVisible(false);
        this.schedulesavevbox.setManaged(true);
        this.schedulesavevbox.setVisible(true);
    }

    /**
     * Same steps as the NRFI0002_2023 overload, showing an IDS0006 schedule in a
     * TaxReturnIDS0006VBox.
     */
    protected void displayScheduleE(IDS0006 schedule) throws Exception {
        this.scheduleElement = schedule;

        // Setup the schedule links
        setUpLinks();

        // Build the content
        this.schedulePlaceholder.getChildren().clear();
        TaxReturnIDS0006VBox vbox = new TaxReturnIDS0006VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(this.business.getBusinessMasterFile());
        vbox.setProfileDetails(this.profileXBRL);
        this.schedulePlaceholder.getChildren().add(vbox);

        updateSchedule();

        this.businesseventitemsvbox.setEventItemsModel(null);
        this.overalleventitemsvbox.setEventItemsModel(null);

        // Attach the business event items
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                this.businesseventitemsvbox.setEventItemsModel(eventItems);
            }
        }

        // Control the save buttons
        this.mainformsavevbox.setManaged(false);
        this.mainformsavevbox.setVisible(false);
        this.schedulesavevbox.setManaged(true);
        this.schedulesavevbox.setVisible(true);
    }

    /**
     * Same steps as the NRFI0002_2023 overload, showing an IDS0007 schedule in a
     * TaxReturnIDS0007VBox.
     */
    protected void displayScheduleE(IDS0007 schedule) throws Exception {
        this.scheduleElement = schedule;

        // Setup the schedule links
        setUpLinks();

        // Build the content
        this.schedulePlaceholder.getChildren().clear();
        TaxReturnIDS0007VBox vbox = new TaxReturnIDS0007VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(this.business.getBusinessMasterFile());
        vbox.setProfileDetails(this.profileXBRL);
        this.schedulePlaceholder.getChildren().add(vbox);

        updateSchedule();

        this.businesseventitemsvbox.setEventItemsModel(null);
        this.overalleventitemsvbox.setEventItemsModel(null);

        // Attach the business event items
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                this.businesseventitemsvbox.setEventItemsModel(eventItems);
            }
        }

        // Control the save buttons
        this.mainformsavevbox.setManaged(false);
        this.mainformsavevbox.setVisible(false);
        this.schedulesavevbox.setManaged(true);
        this.schedulesavevbox.setVisible(true);
    }

    /**
     * Same steps as the NRFI0002_2023 overload, showing an IDS0008 schedule in a
     * TaxReturnIDS0008VBox.
     */
    protected void displayScheduleE(IDS0008 schedule) throws Exception {
        this.scheduleElement = schedule;

        // Setup the schedule links
        setUpLinks();

        // Build the content
        this.schedulePlaceholder.getChildren().clear();
        TaxReturnIDS0008VBox vbox = new TaxReturnIDS0008VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(this.business.getBusinessMasterFile());
        vbox.setProfileDetails(this.profileXBRL);
        this.schedulePlaceholder.getChildren().add(vbox);

        updateSchedule();

        this.businesseventitemsvbox.setEventItemsModel(null);
        this.overalleventitemsvbox.setEventItemsModel(null);

        // Attach the business event items
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                this.businesseventitemsvbox.setEventItemsModel(eventItems);
            }
        }

        // Control the save buttons
        this.mainformsavevbox.setManaged(false);
        this.mainformsavevbox.setVisible(false);
        this.schedulesavevbox.setManaged(true);
        this.schedulesavevbox.setVisible(true);
    }

    /**
     * Same steps as the NRFI0002_2023 overload, showing an IDS0009 schedule in a
     * TaxReturnIDS0009VBox.
     */
    protected void displayScheduleE(IDS0009 schedule) throws Exception {
        this.scheduleElement = schedule;

        // Setup the schedule links
        setUpLinks();

        // Build the content
        this.schedulePlaceholder.getChildren().clear();
        TaxReturnIDS0009VBox vbox = new TaxReturnIDS0009VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(this.business.getBusinessMasterFile());
        vbox.setProfileDetails(this.profileXBRL);
        this.schedulePlaceholder.getChildren().add(vbox);

        updateSchedule();

        this.businesseventitemsvbox.setEventItemsModel(null);
        this.overalleventitemsvbox.setEventItemsModel(null);

        // Attach the business event items
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                this.businesseventitemsvbox.setEventItemsModel(eventItems);
            }
        }

        // Control the save buttons
        this.mainformsavevbox.setManaged(false);
        this.mainformsavevbox.setVisible(false);
        this.schedulesavevbox.setManaged(true);
        this.schedulesavevbox.setVisible(true);
    }

    /**
     * Same steps as the NRFI0002_2023 overload, showing an IDS0010 schedule in a
     * TaxReturnIDS0010VBox.
     */
    protected void displayScheduleE(IDS0010 schedule) throws Exception {
        this.scheduleElement = schedule;

        // Setup the schedule links
        setUpLinks();

        // Build the content
        this.schedulePlaceholder.getChildren().clear();
        TaxReturnIDS0010VBox vbox = new TaxReturnIDS0010VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(this.business.getBusinessMasterFile());
        vbox.setProfileDetails(this.profileXBRL);
        this.schedulePlaceholder.getChildren().add(vbox);

        updateSchedule();

        this.businesseventitemsvbox.setEventItemsModel(null);
        this.overalleventitemsvbox.setEventItemsModel(null);

        // Attach the business event items
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                this.businesseventitemsvbox.setEventItemsModel(eventItems);
            }
        }

        // Control the save buttons
        this.mainformsavevbox.setManaged(false);
        this.mainformsavevbox.setVisible(false);
        this.schedulesavevbox.setManaged(true);
        this.schedulesavevbox.setVisible(true);
    }

    /**
     * Same steps as the NRFI0002_2023 overload, showing an IDS0011 schedule in a
     * TaxReturnIDS0011VBox.
     */
    protected void displayScheduleE(IDS0011 schedule) throws Exception {
        this.scheduleElement = schedule;

        // Setup the schedule links
        setUpLinks();

        // Build the content
        this.schedulePlaceholder.getChildren().clear();
        TaxReturnIDS0011VBox vbox = new TaxReturnIDS0011VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(this.business.getBusinessMasterFile());
        vbox.setProfileDetails(this.profileXBRL);
        this.schedulePlaceholder.getChildren().add(vbox);

        updateSchedule();

        this.businesseventitemsvbox.setEventItemsModel(null);
        this.overalleventitemsvbox.setEventItemsModel(null);

        // Attach the business event items
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                this.businesseventitemsvbox.setEventItemsModel(eventItems);
            }
        }

        // Control the save buttons
        this.mainformsavevbox.setManaged(false);
        this.mainformsavevbox.setVisible(false);
        this.schedulesavevbox.setManaged(true);
        this.schedulesavevbox.setVisible(true);
    }

    /**
     * Same steps as the NRFI0002_2023 overload, showing an IDS0012 schedule in a
     * TaxReturnIDS0012VBox.
     */
    protected void displayScheduleE(IDS0012 schedule) throws Exception {
        this.scheduleElement = schedule;

        // Setup the schedule links
        setUpLinks();

        // Build the content
        this.schedulePlaceholder.getChildren().clear();
        TaxReturnIDS0012VBox vbox = new TaxReturnIDS0012VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(this.business.getBusinessMasterFile());
        vbox.setProfileDetails(this.profileXBRL);
        this.schedulePlaceholder.getChildren().add(vbox);

        updateSchedule();

        this.businesseventitemsvbox.setEventItemsModel(null);
        this.overalleventitemsvbox.setEventItemsModel(null);

        // Attach the business event items
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                this.businesseventitemsvbox.setEventItemsModel(eventItems);
            }
        }

        // Control the save buttons
        this.mainformsavevbox.setManaged(false);
        this.mainformsavevbox.setVisible(false);
        this.schedulesavevbox.setManaged(true);
        this.schedulesavevbox.setVisible(true);
    }

    /**
     * Same steps as the NRFI0002_2023 overload, showing an LSSC0002 schedule in a
     * TaxReturnLSSC0002VBox.
     */
    protected void displayScheduleE(LSSC0002 schedule) throws Exception {
        this.scheduleElement = schedule;

        // Setup the schedule links
        setUpLinks();

        // Build the content
        this.schedulePlaceholder.getChildren().clear();
        TaxReturnLSSC0002VBox vbox = new TaxReturnLSSC0002VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(this.business.getBusinessMasterFile());
        vbox.setProfileDetails(this.profileXBRL);
        this.schedulePlaceholder.getChildren().add(vbox);

        updateSchedule();

        this.businesseventitemsvbox.setEventItemsModel(null);
        this.overalleventitemsvbox.setEventItemsModel(null);

        // Attach the business event items
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                this.businesseventitemsvbox.setEventItemsModel(eventItems);
            }
        }

        // Control the save buttons
        this.mainformsavevbox.setManaged(false);
        this.mainformsavevbox.setVisible(false);
        this.schedulesavevbox.setManaged(true);
        this.schedulesavevbox.setVisible(true);
    }

    /**
     * Same steps as the NRFI0002_2023 overload, showing an LSSC0003 schedule in a
     * TaxReturnLSSC0003VBox.
     */
    protected void displayScheduleE(LSSC0003 schedule) throws Exception {
        this.scheduleElement = schedule;

        // Setup the schedule links
        setUpLinks();

        // Build the content
        this.schedulePlaceholder.getChildren().clear();
        TaxReturnLSSC0003VBox vbox = new TaxReturnLSSC0003VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(this.business.getBusinessMasterFile());
        vbox.setProfileDetails(this.profileXBRL);
        this.schedulePlaceholder.getChildren().add(vbox);

        updateSchedule();

        this.businesseventitemsvbox.setEventItemsModel(null);
        this.overalleventitemsvbox.setEventItemsModel(null);

        // Attach the business event items
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                this.businesseventitemsvbox.setEventItemsModel(eventItems);
            }
        }

        // Control the save buttons
        this.mainformsavevbox.setManaged(false);
        this.mainformsavevbox.setVisible(false);
        this.schedulesavevbox.setManaged(true);
        this.schedulesavevbox.setVisible(true);
    }

    /**
     * Same steps as the NRFI0002_2023 overload, showing a CGLS0006 schedule in a
     * TaxReturnCGLS0006VBox.
     */
    protected void displayScheduleE(CGLS0006 schedule) throws Exception {
        this.scheduleElement = schedule;

        // Setup the schedule links
        setUpLinks();

        // Build the content
        this.schedulePlaceholder.getChildren().clear();
        TaxReturnCGLS0006VBox vbox = new TaxReturnCGLS0006VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(this.business.getBusinessMasterFile());
        vbox.setProfileDetails(this.profileXBRL);
        this.schedulePlaceholder.getChildren().add(vbox);

        updateSchedule();

        this.businesseventitemsvbox.setEventItemsModel(null);
        this.overalleventitemsvbox.setEventItemsModel(null);

        // Attach the business event items
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                this.businesseventitemsvbox.setEventItemsModel(eventItems);
            }
        }

        // Control the save buttons
        this.mainformsavevbox.setManaged(false);
        this.mainformsavevbox.setVisible(false);
        this.schedulesavevbox.setManaged(true);
        this.schedulesavevbox.setVisible(true);
    }

    /**
     * Same steps as the NRFI0002_2023 overload, showing an LS0006 schedule in a
     * TaxReturnLS0006VBox.
     */
    protected void displayScheduleE(LS0006 schedule) throws Exception {
        this.scheduleElement = schedule;

        // Setup the schedule links
        setUpLinks();

        // Build the content
        this.schedulePlaceholder.getChildren().clear();
        TaxReturnLS0006VBox vbox = new TaxReturnLS0006VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(this.business.getBusinessMasterFile());
        vbox.setProfileDetails(this.profileXBRL);
        this.schedulePlaceholder.getChildren().add(vbox);

        updateSchedule();

        this.businesseventitemsvbox.setEventItemsModel(null);
        this.overalleventitemsvbox.setEventItemsModel(null);

        // Attach the business event items
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                this.businesseventitemsvbox.setEventItemsModel(eventItems);
            }
        }

        // Control the save buttons
        this.mainformsavevbox.setManaged(false);
        this.mainformsavevbox.setVisible(false);
        this.schedulesavevbox.setManaged(true);
        this.schedulesavevbox.setVisible(true);
    }

    /**
     * Same steps as the NRFI0002_2023 overload, showing an RDTIS0003 schedule in a
     * TaxReturnRDTIS0003VBox.
     */
    protected void displayScheduleE(RDTIS0003 schedule) throws Exception {
        this.scheduleElement = schedule;

        // Setup the schedule links
        setUpLinks();

        // Build the content
        this.schedulePlaceholder.getChildren().clear();
        TaxReturnRDTIS0003VBox vbox = new TaxReturnRDTIS0003VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(this.business.getBusinessMasterFile());
        vbox.setProfileDetails(this.profileXBRL);
        this.schedulePlaceholder.getChildren().add(vbox);

        updateSchedule();

        this.businesseventitemsvbox.setEventItemsModel(null);
        this.overalleventitemsvbox.setEventItemsModel(null);

        // Attach the business event items
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                this.businesseventitemsvbox.setEventItemsModel(eventItems);
            }
        }

        // Control the save buttons
        this.mainformsavevbox.setManaged(false);
        this.mainformsavevbox.setVisible(false);
        this.schedulesavevbox.setManaged(true);
        this.schedulesavevbox.setVisible(true);
    }

    /**
     * Same steps as the NRFI0002_2023 overload, showing an RDTIS0004 schedule in a
     * TaxReturnRDTIS0004VBox.
     */
    protected void displayScheduleE(RDTIS0004 schedule) throws Exception {
        this.scheduleElement = schedule;

        // Setup the schedule links
        setUpLinks();

        // Build the content
        this.schedulePlaceholder.getChildren().clear();
        TaxReturnRDTIS0004VBox vbox = new TaxReturnRDTIS0004VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(this.business.getBusinessMasterFile());
        vbox.setProfileDetails(this.profileXBRL);
        this.schedulePlaceholder.getChildren().add(vbox);

        updateSchedule();

        this.businesseventitemsvbox.setEventItemsModel(null);
        this.overalleventitemsvbox.setEventItemsModel(null);

        // Attach the business event items
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                this.businesseventitemsvbox.setEventItemsModel(eventItems);
            }
        }

        // Control the save buttons
        this.mainformsavevbox.setManaged(false);
        this.mainformsavevbox.setVisible(false);
        this.schedulesavevbox.setManaged(true);
        this.schedulesavevbox.setVisible(true);
    }

    /**
     * Same steps as the NRFI0002_2023 overload, showing an RDTIS0005 schedule in a
     * TaxReturnRDTIS0005VBox.
     */
    protected void displayScheduleE(RDTIS0005 schedule) throws Exception {
        this.scheduleElement = schedule;

        // Setup the schedule links
        setUpLinks();

        // Build the content
        this.schedulePlaceholder.getChildren().clear();
        TaxReturnRDTIS0005VBox vbox = new TaxReturnRDTIS0005VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(this.business.getBusinessMasterFile());
        vbox.setProfileDetails(this.profileXBRL);
        this.schedulePlaceholder.getChildren().add(vbox);

        updateSchedule();

        this.businesseventitemsvbox.setEventItemsModel(null);
        this.overalleventitemsvbox.setEventItemsModel(null);

        // Attach the business event items
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                this.businesseventitemsvbox.setEventItemsModel(eventItems);
            }
        }

        // Control the save buttons
        this.mainformsavevbox.setManaged(false);
        this.mainformsavevbox.setVisible(false);
        this.schedulesavevbox.setManaged(true);
        this.schedulesavevbox.setVisible(true);
    }

}
