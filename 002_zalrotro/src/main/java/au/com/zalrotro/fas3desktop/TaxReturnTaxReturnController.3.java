package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.tr2018.ZalrotroSchedule;
import au.com.zalrotro.tr2018.TaxReturnCTR0009VBox;
import au.com.zalrotro.tr2018.TaxReturnIITR0005VBox;
import au.com.zalrotro.tr2019.TaxReturnCTR0010VBox;
import au.com.zalrotro.tr2019.TaxReturnIITR0006VBox;
import au.com.zalrotro.tr2020.TaxReturnCTR0011VBox;
import au.com.zalrotro.tr2021.TaxReturnCTR0012VBox;
import au.com.zalrotro.tr2022.TaxReturnCTR0013VBox;
import au.com.zalrotro.tr2023.TaxReturnCTR0014VBox;
import au.com.zalrotro.tr2024.TaxReturnCTR0015VBox;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.CTR0009;
import au.com.zalrotro.trn.CTR0010;
import au.com.zalrotro.trn.CTR0011;
import au.com.zalrotro.trn.CTR0012;
import au.com.zalrotro.trn.CTR0013;
import au.com.zalrotro.trn.CTR0014;
import au.com.zalrotro.trn.CTR0015;
import au.com.zalrotro.trn.DDCTNS0001;
import au.com.zalrotro.trn.EventItems;
import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.trn.IITR0005;
import au.com.zalrotro.trn.IITR0006;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.trn.TaxReturn;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroLabelDate;
import au.com.zalrotro.widget.ZalrotroLabelText;
import au.com.zalrotro.widget.ZalrotroVBox;
import javafx.fxml.FXML;
import javafx.scene.layout.VBox;

/**
 * Controller for the tax return form. It shows one schedule at a time in schedulePlaceholder,
 * together with its event items and save area.
 */
public class TaxReturnTaxReturnController extends ZalrotroFormController implements ErrorDisplay, SearchListener {

    // Fields holding the business, profile and tax return
    protected Business business;
    protected Profile profileXBRL;
    protected TaxReturn taxReturn;

    /**
     * View currently held in schedulePlaceholder. It is null until the first schedule is shown.
     */
    protected ZalrotroSchedule zalrotroSchedule;
    /**
     * Model behind the view in zalrotroSchedule. It is replaced each time a schedule is shown.
     */
    protected ZalrotroElement scheduleElement;

    // Placeholder that holds the view of the currently shown schedule
    @FXML
    protected ZalrotroVBox schedulePlaceholder;

    // Event items panels, filled from the shown schedule's event items.
    @FXML
    protected EventItemsVBox overalleventitemsvbox;
    @FXML
    protected EventItemsVBox businesseventitemsvbox;

    @FXML
    protected ZalrotroLabelDocumentTypeCombo taxReturnTypeLabel;
    @FXML
    protected ZalrotroLabelDocumentStatusCombo taxReturnStatus;

    @FXML
    protected ZalrotroLabelText year;
    @FXML
    protected ZalrotroLabelDate startDate;
    @FXML
    protected ZalrotroLabelDate endDate;

    // Save areas for the main form and for an individual schedule
    @FXML
    protected VBox mainformsavevbox;
    @FXML
    protected VBox schedulesavevbox;

    /**
     * Entry point for showing a schedule by name. Nothing is added until the main form has been
     * saved and taxReturn is set. Any failure goes to handleError instead of being thrown.
     */
    protected void displaySchedule(String name) {
        try {

            // taxReturn is only set once the main form is saved. Adding a schedule before that
            // point would have nowhere to attach.
            if ( taxReturn == null ) {
                throw new Exception("Error, tax return not set, save the main tax return form first");
            }
            displayScheduleE(name);

        } catch (Exception e) {
            handleError(e);
        }
    }

    // Adds the schedule with the given name to the tax return and shows it
    protected void displayScheduleE(String name) throws Exception {

        // A null or empty name returns before the lock timeout restart, so the timeout is not
        // extended.
        if ( name == null || name.isEmpty() ) {
            return;
        }

        // The add method's return type decides which typed displayScheduleE overload runs.
        // Changing what an add method returns changes the view that is built. Names that match no
        // branch add nothing but still reach the lock timeout restart below.
        if (name.equals("cgts0006")) {

            displayScheduleE(taxReturn.addCGTS0006());

        } else if (name.equals("distbentrt0001")) {

            displayScheduleE(taxReturn.addDISTBENTRT0001());

        } else if (name.equals("rs0002")) {

            displayScheduleE(taxReturn.addRS0002());

        } else if (name.equals("rntlprpty0001")) {

            displayScheduleE(taxReturn.addRNTLPRPTY0001());

        } else if (name.equals("dids0002")) {

            displayScheduleE(taxReturn.addDIDS0002());

        } else if (name.equals("nrfi0002")) {

            displayScheduleE(taxReturn.addNRFI0002());

        } else if (name.equals("nrfi0002_2023")) {

            displayScheduleE(taxReturn.addNRFI0002_2023());

        } else if (name.equals("nrfi0004")) {

            displayScheduleE(taxReturn.addNRFI0004());

        } else if (name.equals("pss0002")) {

            displayScheduleE(taxReturn.addPSS0002());

        } else if (name.equals("wre0003")) {

            displayScheduleE(taxReturn.addWRE0003());

        } else if (name.equals("ids0006")) {

            displayScheduleE(taxReturn.addIDS0006());

        } else if (name.equals("ids0007")) {

            displayScheduleE(taxReturn.addIDS0007());

        } else if (name.equals("ids0008")) {

            displayScheduleE(taxReturn.addIDS0008());

        } else if (name.equals("ids0009")) {

            displayScheduleE(taxReturn.addIDS0009());

        } else if (name.equals("ids0010")) {

            displayScheduleE(taxReturn.addIDS0010());

        } else if (name.equals("ids0011")) {

            displayScheduleE(taxReturn.addIDS0011());

        } else if (name.equals("lssc0002")) {

            displayScheduleE(taxReturn.addLSSC0002());

        } else if (name.equals("lssc0003")) {

            displayScheduleE(taxReturn.addLSSC0003());

        } else if (name.equals("cgls0006")) {

            displayScheduleE(taxReturn.addCGLS0006());

        } else if (name.equals("dis0003")) {

            // This call passes an extra false argument and so runs the two-argument overload,
            // unlike most branches here.
            displayScheduleE(taxReturn.addDIS0003(), false);


        } else if (name.equals("ls0006")) {

            displayScheduleE(taxReturn.addLS0006());

        } else if (name.equals("rdtis0003")) {

            displayScheduleE(taxReturn.addRDTIS0003());

        } else if (name.equals("rdtis0004")) {

            displayScheduleE(taxReturn.addRDTIS0004());

        } else if (name.equals("rdtis0005")) {

            displayScheduleE(taxReturn.addRDTIS0005());

        } else if (name.equals("rdtis0006")) {

            displayScheduleE(taxReturn.addRDTIS0006());

        } else if (name.equals("cgnft0002")) {

            displayScheduleE(taxReturn.addCGNFT0002(), false);

        } else if (name.equals("iee0003")) {

            displayScheduleE(taxReturn.addIEE0003(), false);

        } else if (name.equals("iee0004")) {

            displayScheduleE(taxReturn.addIEE0004(), false);

        } else if (name.equals("fter0002")) {

            displayScheduleE(taxReturn.addFTER0002(), false);

        } else if (name.equals("fter0003")) {

            displayScheduleE(taxReturn.addFTER0003(), false);

        } else if (name.equals("ddctns0001")) {

            displayScheduleE(taxReturn.addDDCTNS0001());

        } else if (name.equals("ddctns0001_2021")) {

            // This name uses the same add method as ddctns0001.
            displayScheduleE(taxReturn.addDDCTNS0001());

        } else if (name.equals("incdtls0001")) {

            displayScheduleE(taxReturn.addINCDTLS0001());

        } else if (name.equals("incdtls0002")) {

            displayScheduleE(taxReturn.addINCDTLS0002());

        } else if (name.equals("incdtls0003")) {

            displayScheduleE(taxReturn.addINCDTLS0003());

        } else if (name.equals("incdtls0004")) {

            displayScheduleE(taxReturn.addINCDTLS0004());

        } else if (name.equals("incdtls0005")) {

            displayScheduleE(taxReturn.addINCDTLS0005());

        } else if (name.equals("rpttaxpos0001")) {

            displayScheduleE(taxReturn.addRPTTAXPOS0001());

        }

        // The restart runs after the schedule is shown. Catching its failure keeps it from
        // reaching handleError once the view has already been switched.
        if ( sceneController != null ) {
            try {
                sceneController.restartLockTimeout();
            } catch ( Exception e ) {
                // a failed timeout restart is ignored
            }
        }

    }

    /**
     * Pushes the type, status, year and period dates from the header fields into the shown
     * schedule. It is a no-op when no schedule has been shown yet.
     */
    public void updateSchedule() {
        if ( zalrotroSchedule != null ) {
            zalrotroSchedule.setTaxReturnDetails(taxReturnTypeLabel.getZalrotroElementValue(), taxReturnStatus.getZalrotroElementValue(), year.getZalrotroElementValue(), startDate.getLocalDate(), endDate.getLocalDate());
        }
    }

    /**
     * Builds and shows the view for a CTR0009 schedule, wires in the business and profile details
     * and the header values, and then refreshes the event item panels. The overloads below follow
     * the same steps for their own types.
     */
    protected void displayScheduleE(CTR0009 schedule) throws Exception {

        // scheduleElement is set before setUpLinks so that setUpLinks runs with the new schedule
        // already current.
        scheduleElement = schedule;
        setUpLinks();

        // The old view is removed first so the placeholder only ever holds one schedule view. If a
        // later step throws, the placeholder stays empty and zalrotroSchedule still points to the
        // old view.
        schedulePlaceholder.getChildren().clear();

        TaxReturnCTR0009VBox taxReturnCTR0009VBox = new TaxReturnCTR0009VBox(this);
        // initialize is called before setModel, and the same order is used in every overload.
        taxReturnCTR0009VBox.initialize();

        taxReturnCTR0009VBox.setModel(schedule);
        // business must be set, otherwise this throws before the view is added.
        taxReturnCTR0009VBox.setBusinessDetails(business.getBusinessMasterFile());
        taxReturnCTR0009VBox.setProfileDetails(profileXBRL);

        schedulePlaceholder.getChildren().add(taxReturnCTR0009VBox);
        // This must be set before updateSchedule, which does nothing while zalrotroSchedule is null.
        // Otherwise the header values would go to the previously shown view.
        zalrotroSchedule = taxReturnCTR0009VBox;

        updateSchedule();

        // Both panels are cleared first so that a schedule with missing event items does not keep
        // showing the previous schedule's items.
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        // A null schedule still gets a view with a null model. Only the event item panels are
        // guarded.
        if ( schedule != null )
        {
            EventItems eventItems = schedule.getBusinessEventItems();
            if ( eventItems != null ) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }

            eventItems = schedule.getOverallEventItems();
            if ( eventItems != null ) {
                overalleventitemsvbox.setEventItemsModel(eventItems);
            }
        }

        // Clearing managed as well as visible removes the schedule save area from layout, so it
        // leaves no empty gap. With this overload the main form save area is always the one shown.
        mainformsavevbox.setManaged(true);
        mainformsavevbox.setVisible(true);
        schedulesavevbox.setManaged(false);
        schedulesavevbox.setVisible(false);

    }

    protected void displayScheduleE(CTR0010 schedule) throws Exception {

        scheduleElement = schedule;
        setUpLinks();

        schedulePlaceholder.getChildren().clear();

        TaxReturnCTR0010VBox taxReturnCTR0010VBox = new TaxReturnCTR0010VBox(this);
        taxReturnCTR0010VBox.initialize();

        taxReturnCTR0010VBox.setModel(schedule);
        taxReturnCTR0010VBox.setBusinessDetails(business.getBusinessMasterFile());
        taxReturnCTR0010VBox.setProfileDetails(profileXBRL);

        schedulePlaceholder.getChildren().add(taxReturnCTR0010VBox);
        zalrotroSchedule = taxReturnCTR0010VBox;

        updateSchedule();

        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if ( schedule != null )
        {
            EventItems eventItems = schedule.getBusinessEventItems();
            if ( eventItems != null ) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }

            eventItems = schedule.getOverallEventItems();
            if ( eventItems != null ) {
                overalleventitemsvbox.setEventItemsModel(eventItems);
            }
        }

        mainformsavevbox.setManaged(true);
        mainformsavevbox.setVisible(true);
        schedulesavevbox.setManaged(false);
        schedulesavevbox.setVisible(false);

    }

    protected void displayScheduleE(CTR0011 schedule) throws Exception {

        scheduleElement = schedule;
        setUpLinks();

        schedulePlaceholder.getChildren().clear();

        TaxReturnCTR0011VBox taxReturnCTR0011VBox = new TaxReturnCTR0011VBox(this);
        taxReturnCTR0011VBox.initialize();

        taxReturnCTR0011VBox.setModel(schedule);
        taxReturnCTR0011VBox.setBusinessDetails(business.getBusinessMasterFile());
        taxReturnCTR0011VBox.setProfileDetails(profileXBRL);

        schedulePlaceholder.getChildren().add(taxReturnCTR0011VBox);
        zalrotroSchedule = taxReturnCTR0011VBox;

        updateSchedule();

        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if ( schedule != null )
        {
            EventItems eventItems = schedule.getBusinessEventItems();
            if ( eventItems != null ) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }

            eventItems = schedule.getOverallEventItems();
            if ( eventItems != null ) {
                overalleventitemsvbox.setEventItemsModel(eventItems);
            }
        }

        mainformsavevbox.setManaged(true);
        mainformsavevbox.setVisible(true);
        schedulesavevbox.setManaged(false);
        schedulesavevbox.setVisible(false);

    }

    protected void displayScheduleE(CTR0012 schedule) throws Exception {

        scheduleElement = schedule;
        setUpLinks();

        schedulePlaceholder.getChildren().clear();

        TaxReturnCTR0012VBox taxReturnCTR0012VBox = new TaxReturnCTR0012VBox(this);
        taxReturnCTR0012VBox.initialize();

        taxReturnCTR0012VBox.setModel(schedule);
        taxReturnCTR0012VBox.setBusinessDetails(business.getBusinessMasterFile());
        taxReturnCTR0012VBox.setProfileDetails(profileXBRL);

        schedulePlaceholder.getChildren().add(taxReturnCTR0012VBox);
        zalrotroSchedule = taxReturnCTR0012VBox;

        updateSchedule();

        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if ( schedule != null )
        {
            EventItems eventItems = schedule.getBusinessEventItems();
            if ( eventItems != null ) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }

            eventItems = schedule.getOverallEventItems();
            if ( eventItems != null ) {
                overalleventitemsvbox.setEventItemsModel(eventItems);
            }
        }

        mainformsavevbox.setManaged(true);
        mainformsavevbox.setVisible(true);
        schedulesavevbox.setManaged(false);
        schedulesavevbox.setVisible(false);

    }

    protected void displayScheduleE(CTR0013 schedule) throws Exception {

        scheduleElement = schedule;
        setUpLinks();

        schedulePlaceholder.getChildren().clear();

        TaxReturnCTR0013VBox taxReturnCTR0013VBox = new TaxReturnCTR0013VBox(this);
        taxReturnCTR0013VBox.initialize();

        taxReturnCTR0013VBox.setModel(schedule);
        taxReturnCTR0013VBox.setBusinessDetails(business.getBusinessMasterFile());
        taxReturnCTR0013VBox.setProfileDetails(profileXBRL);

        schedulePlaceholder.getChildren().add(taxReturnCTR0013VBox);
        zalrotroSchedule = taxReturnCTR0013VBox;

        updateSchedule();

        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if ( schedule != null )
        {
            EventItems eventItems = schedule.getBusinessEventItems();
            if ( eventItems != null ) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }

            eventItems = schedule.getOverallEventItems();
            if ( eventItems != null ) {
                overalleventitemsvbox.setEventItemsModel(eventItems);
            }
        }

        mainformsavevbox.setManaged(true);
        mainformsavevbox.setVisible(true);
        schedulesavevbox.setManaged(false);
        schedulesavevbox.setVisible(false);

    }


    protected void displayScheduleE(CTR0014 schedule) throws Exception {

        scheduleElement = schedule;
        setUpLinks();

        schedulePlaceholder.getChildren().clear();

        TaxReturnCTR0014VBox taxReturnCTR0014VBox = new TaxReturnCTR0014VBox(this);
        taxReturnCTR0014VBox.initialize();

        taxReturnCTR0014VBox.setModel(schedule);
        taxReturnCTR0014VBox.setBusinessDetails(business.getBusinessMasterFile());
        taxReturnCTR0014VBox.setProfileDetails(profileXBRL);

        schedulePlaceholder.getChildren().add(taxReturnCTR0014VBox);
        zalrotroSchedule = taxReturnCTR0014VBox;

        updateSchedule();

        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if ( schedule != null )
        {
            EventItems eventItems = schedule.getBusinessEventItems();
            if ( eventItems != null ) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }

            eventItems = schedule.getOverallEventItems();
            if ( eventItems != null ) {
                overalleventitemsvbox.setEventItemsModel(eventItems);
            }
        }

        mainformsavevbox.setManaged(true);
        mainformsavevbox.setVisible(true);
        schedulesavevbox.setManaged(false);
        schedulesavevbox.setVisible(false);

    }

    protected void displayScheduleE(CTR0015 schedule) throws Exception {

        scheduleElement = schedule;
        setUpLinks();

        schedulePlaceholder.getChildren().clear();

        TaxReturnCTR0015VBox taxReturnCTR0015VBox = new TaxReturnCTR0015VBox(this);
        taxReturnCTR0015VBox.initialize();

        taxReturnCTR0015VBox.setModel(schedule);
        taxReturnCTR0015VBox.setBusinessDetails(business.getBusinessMasterFile());
        taxReturnCTR0015VBox.setProfileDetails(profileXBRL);

        schedulePlaceholder.getChildren().add(taxReturnCTR0015VBox);
        zalrotroSchedule = taxReturnCTR0015VBox;

        updateSchedule();

        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if ( schedule != null )
        {
            EventItems eventItems = schedule.getBusinessEventItems();
            if ( eventItems != null ) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }

            eventItems = schedule.getOverallEventItems();
            if ( eventItems != null ) {
                overalleventitemsvbox.setEventItemsModel(eventItems);
            }
        }

        mainformsavevbox.setManaged(true);
        mainformsavevbox.setVisible(true);
        schedulesavevbox.setManaged(false);
        schedulesavevbox.setVisible(false);

    }

    /**
     * Same steps as the CTR overloads, for an IITR0005 schedule.
     */
    protected void displayScheduleE(IITR0005 schedule) throws Exception {

        scheduleElement = schedule;
        setUpLinks();

        schedulePlaceholder.getChildren().clear();

        TaxReturnIITR0005VBox taxReturnIITR0005VBox = new TaxReturnIITR0005VBox(this);
        taxReturnIITR0005VBox.initialize();

        taxReturnIITR0005VBox.setModel(schedule);
        taxReturnIITR0005VBox.setBusinessDetails(business.getBusinessMasterFile());
        taxReturnIITR0005VBox.setProfileDetails(profileXBRL);

        schedulePlaceholder.getChildren().add(taxReturnIITR0005VBox);
        zalrotroSchedule = taxReturnIITR0005VBox;

        updateSchedule();

        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if ( schedule != null )
        {
            EventItems eventItems = schedule.getBusinessEventItems();
            if ( eventItems != null ) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }

            eventItems = schedule.getOverallEventItems();
            if ( eventItems != null ) {
                overalleventitemsvbox.setEventItemsModel(eventItems);
            }
        }

        mainformsavevbox.setManaged(true);
        mainformsavevbox.setVisible(true);
        schedulesavevbox.setManaged(false);
        schedulesavevbox.setVisible(false);

    }

    /**
     * Same steps as the other overloads. The one addition is that a DDCTNS0001 model is attached
     * while the return is not yet lodged.
     */
    protected void displayScheduleE(IITR0006 schedule) throws Exception {

        scheduleElement = schedule;
        setUpLinks();

        schedulePlaceholder.getChildren().clear();

        TaxReturnIITR0006VBox taxReturnIITR0006VBox = new TaxReturnIITR0006VBox(this);
        taxReturnIITR0006VBox.initialize();

        taxReturnIITR0006VBox.setModel(schedule);
        taxReturnIITR0006VBox.setBusinessDetails(business.getBusinessMasterFile());
        taxReturnIITR0006VBox.setProfileDetails(profileXBRL);

        // Only a return whose status is known and is not "lodge_complete" gets its DDCTNS0001
        // attached to this view. A null status also skips this, so the view then has no deductions
        // model.
        if ( taxReturn != null
                && taxReturn.getTaxReturnStatus() != null
                && ! taxReturn.getTaxReturnStatus().equals("lodge_complete") ) {
            // The model is read from taxReturn, not from the schedule, so its deductions come from
            // the return as a whole.
            DDCTNS0001 ddctns0001 = taxReturn.getDDCTNS0001();
            taxReturnIITR0006VBox.setModelDDCTNS0001(ddctns0001);
        }

        schedulePlaceholder.getChildren().add(taxReturnIITR0006VBox);
        zalrotroSchedule = taxReturnIITR0006VBox;

        updateSchedule();

        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if ( schedule != null )
        {
            EventItems eventItems = schedule.getBusinessEventItems();
            if ( eventItems != null ) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }

            eventItems = schedule.getOverallEventItems();
            if ( eventItems != null ) {
                overalleventitemsvbox.setEventItemsModel(eventItems);
            }
        }

        mainformsavevbox.setManaged(true);
        mainformsavevbox.setVisible(true);
        schedulesavevbox.setManaged(false);
        schedulesavevbox.setVisible(false);

    }

}
