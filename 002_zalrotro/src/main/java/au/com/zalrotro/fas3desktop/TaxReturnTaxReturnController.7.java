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
import au.com.zalrotro.tr2024.TaxReturnIDS0011VBox;
import au.com.zalrotro.tr2024.TaxReturnNRFI0004VBox;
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
import au.com.zalrotro.trn.LS0006;
import au.com.zalrotro.trn.LSSC0002;
import au.com.zalrotro.trn.LSSC0003;
import au.com.zalrotro.trn.NRFI0002_2023;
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
 * Controller that shows one schedule at a time in schedulePlaceholder, next to the main tax return
 * form. Each schedule view is built with this controller as its owner, and every displayScheduleE
 * overload follows the same order of steps.
 */
public class TaxReturnTaxReturnController extends ZalrotroFormController implements ErrorDisplay, SearchListener {
    // *************************************** GUI COMPONENTS *********************************************************
    @FXML
    protected ZalrotroVBox schedulePlaceholder;
    @FXML
    protected EventItemsVBox overalleventitemsvbox; // Shows the overall event items.
    @FXML
    protected EventItemsVBox businesseventitemsvbox; // Shows the business event items.
    @FXML
    protected VBox mainformsavevbox; // A surrounding VBox for the main form save buttons.
    @FXML
    protected VBox schedulesavevbox; // A surrounding VBox for the schedule save buttons.
    // *************************************** BUSINESS COMPONENTS ****************************************************
    protected Business business; // Stores the business object.
    /**
     * Every schedule view gets this profile unchanged through setProfileDetails. It must be set
     * before any displayScheduleE call, or the view receives whatever value it holds at that
     * moment.
     */
    protected Profile profileXBRL; // Stores the profile object for the XBRL calculations.
    /**
     * Holds the schedule from the last displayScheduleE call, including null when null was passed.
     */
    protected ZalrotroElement scheduleElement; // The schedule currently shown.

    // Each overload places the matching schedule view in the placeholder, loads its
    // details and event items, and switches to the schedule save buttons.
    protected void displayScheduleE(NRFI0002_2023 schedule) throws Exception{
        // Assigned before anything else, so it already points to the new schedule when setUpLinks
        // and updateSchedule run. If a later step throws, it stays assigned while the placeholder
        // may be empty and the main form save buttons are still shown.
        scheduleElement = schedule;
        // Runs before the old view is removed and the new one is built. Keep it ahead of the
        // placeholder change, as every overload does.
        setUpLinks();
        // The placeholder holds only one schedule view. Without this clear, each call would stack
        // another view below the previous one.
        schedulePlaceholder.getChildren().clear();
        TaxReturnNRFI0004VBox vbox = new TaxReturnNRFI0004VBox(this);
        // Called on the new view before any model or details are set. Every overload keeps this
        // order.
        vbox.initialize();
        vbox.setModel(schedule);
        // business must be non-null here, or this line throws before the view is added to the
        // placeholder. When schedule is null this still runs, so a null schedule does not excuse a
        // missing business.
        vbox.setBusinessDetails(business.getBusinessMasterFile());
        vbox.setProfileDetails(profileXBRL);
        schedulePlaceholder.getChildren().add(vbox);
        // Called only after the view is in the placeholder, so the schedule shown at this point is
        // the new one.
        updateSchedule();
        // And then the event items....
        businesseventitemsvbox.setEventItemsModel(null);
        // Both lists are reset first so items from the previously shown schedule never linger. No
        // overload ever fills the overall list again, so it stays empty while any schedule is
        // shown.
        overalleventitemsvbox.setEventItemsModel(null);
        // A null schedule still gets its view built and the save buttons switched. Only the
        // business event items are skipped, and they stay cleared.
        if (schedule != null) {
            EventItems eventItems;
            // The assignment inside the condition reads the items once. A null result leaves the
            // list at the null it was just reset to.
            if ((eventItems = schedule.getBusinessEventItems()) != null)
                businesseventitemsvbox.setEventItemsModel(eventItems);
        }
        // Finally turn off the main form and turn on detail form save buttons.
        mainformsavevbox.setManaged(false);
        // Managed and visible change together. Hiding alone would still reserve layout space for
        // the main form buttons, and unmanaging alone would leave them drawn over other nodes.
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
    }
    /**
     * Which overload runs depends on the static type of the argument. A caller holding only a
     * ZalrotroElement reference cannot reach these methods without a cast, and a bare null literal
     * does not compile because several overloads match.
     */
    protected void displayScheduleE(PSS0002 schedule) throws Exception{
        scheduleElement = schedule;
        setUpLinks();
        schedulePlaceholder.getChildren().clear();
        TaxReturnPSS0002VBox vbox = new TaxReturnPSS0002VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(business.getBusinessMasterFile());
        vbox.setProfileDetails(profileXBRL);
        schedulePlaceholder.getChildren().add(vbox);
        updateSchedule();
        // And then the event items....
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems;
            if ((eventItems = schedule.getBusinessEventItems()) != null)
                businesseventitemsvbox.setEventItemsModel(eventItems);
        }
        // Finally turn off the main form and turn on detail form save buttons.
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
    }
    /**
     * Same steps as the overloads above. Only the model type and the view class change.
     */
    protected void displayScheduleE(WRE0003 schedule) throws Exception{
        scheduleElement = schedule;
        setUpLinks();
        schedulePlaceholder.getChildren().clear();
        TaxReturnWRE0003VBox vbox = new TaxReturnWRE0003VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(business.getBusinessMasterFile());
        vbox.setProfileDetails(profileXBRL);
        schedulePlaceholder.getChildren().add(vbox);
        updateSchedule();        
        // And then the event items....
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems;
            if ((eventItems = schedule.getBusinessEventItems()) != null)
                businesseventitemsvbox.setEventItemsModel(eventItems);
        }
        // Finally turn off the main form and turn on detail form save buttons.
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
    }
    /**
     * Each IDS model type from IDS0006 to IDS0011 has its own overload and its own view class.
     * Supporting another IDS type means adding another overload, because no shared supertype
     * dispatch exists here.
     */
    protected void displayScheduleE(IDS0006 schedule) throws Exception{
        scheduleElement = schedule;
        setUpLinks();
        schedulePlaceholder.getChildren().clear();
        TaxReturnIDS0006VBox vbox = new TaxReturnIDS0006VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(business.getBusinessMasterFile());
        vbox.setProfileDetails(profileXBRL);
        schedulePlaceholder.getChildren().add(vbox);
        updateSchedule();
        // And then the event items....
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems;
            if ((eventItems = schedule.getBusinessEventItems()) != null)
                businesseventitemsvbox.setEventItemsModel(eventItems);
        }
        // Finally turn off the main form and turn on detail form save buttons.
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
    }
    protected void displayScheduleE(IDS0007 schedule) throws Exception{
        scheduleElement = schedule;
        setUpLinks();
        schedulePlaceholder.getChildren().clear();
        TaxReturnIDS0007VBox vbox = new TaxReturnIDS0007VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(business.getBusinessMasterFile());
        vbox.setProfileDetails(profileXBRL);
        schedulePlaceholder.getChildren().add(vbox);
        updateSchedule();
        // And then the event items....
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems;
            if ((eventItems = schedule.getBusinessEventItems()) != null)
                businesseventitemsvbox.setEventItemsModel(eventItems);
        }
        // Finally turn off the main form and turn on detail form save buttons.
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
    }
    protected void displayScheduleE(IDS0008 schedule) throws Exception{
        scheduleElement = schedule;
        setUpLinks();
        schedulePlaceholder.getChildren().clear();
        TaxReturnIDS0008VBox vbox = new TaxReturnIDS0008VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(business.getBusinessMasterFile());
        vbox.setProfileDetails(profileXBRL);
        schedulePlaceholder.getChildren().add(vbox);
        updateSchedule();        
        // And then the event items....
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems;
            if ((eventItems = schedule.getBusinessEventItems()) != null)
                businesseventitemsvbox.setEventItemsModel(eventItems);
        }
        // Finally turn off the main form and turn on detail form save buttons.
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
    }
    protected void displayScheduleE(IDS0009 schedule) throws Exception{
        scheduleElement = schedule;
        setUpLinks();
        schedulePlaceholder.getChildren().clear();
        TaxReturnIDS0009VBox vbox = new TaxReturnIDS0009VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(business.getBusinessMasterFile());
        vbox.setProfileDetails(profileXBRL);
        schedulePlaceholder.getChildren().add(vbox);
        updateSchedule();
        // And then the event items....
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems;
            if ((eventItems = schedule.getBusinessEventItems()) != null)
                businesseventitemsvbox.setEventItemsModel(eventItems);
        }
        // Finally turn off the main form and turn on detail form save buttons.
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
    }
    protected void displayScheduleE(IDS0010 schedule) throws Exception{
        scheduleElement = schedule;
        setUpLinks();
        schedulePlaceholder.getChildren().clear();
        TaxReturnIDS0010VBox vbox = new TaxReturnIDS0010VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(business.getBusinessMasterFile());
        vbox.setProfileDetails(profileXBRL);
        schedulePlaceholder.getChildren().add(vbox);
        updateSchedule();
        // And then the event items....
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems;
            if ((eventItems = schedule.getBusinessEventItems()) != null)
                businesseventitemsvbox.setEventItemsModel(eventItems);
        }
        // Finally turn off the main form and turn on detail form save buttons.
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
    }
    protected void displayScheduleE(IDS0011 schedule) throws Exception{
        scheduleElement = schedule;
        setUpLinks();
        schedulePlaceholder.getChildren().clear();
        TaxReturnIDS0011VBox vbox = new TaxReturnIDS0011VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(business.getBusinessMasterFile());
        vbox.setProfileDetails(profileXBRL);
        schedulePlaceholder.getChildren().add(vbox);
        updateSchedule();
        // And then the event items....
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems;
            if ((eventItems = schedule.getBusinessEventItems()) != null)
                businesseventitemsvbox.setEventItemsModel(eventItems);
        }
        // Finally turn off the main form and turn on detail form save buttons.
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
    }
    /**
     * Each LSSC model gets its matching LSSC view. The model type alone picks the view, so the two
     * must stay paired.
     */
    protected void displayScheduleE(LSSC0002 schedule) throws Exception{
        scheduleElement = schedule;
        setUpLinks();
        schedulePlaceholder.getChildren().clear();
        TaxReturnLSSC0002VBox vbox = new TaxReturnLSSC0002VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(business.getBusinessMasterFile());
        vbox.setProfileDetails(profileXBRL);
        schedulePlaceholder.getChildren().add(vbox);
        updateSchedule();
        // And then the event items....
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems;
            if ((eventItems = schedule.getBusinessEventItems()) != null)
                businesseventitemsvbox.setEventItemsModel(eventItems);
        }
        // Finally turn off the main form and turn on detail form save buttons.
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
    }
    protected void displayScheduleE(LSSC0003 schedule) throws Exception{
        scheduleElement = schedule;
        setUpLinks();
        schedulePlaceholder.getChildren().clear();
        TaxReturnLSSC0003VBox vbox = new TaxReturnLSSC0003VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(business.getBusinessMasterFile());
        vbox.setProfileDetails(profileXBRL);
        schedulePlaceholder.getChildren().add(vbox);
        updateSchedule();
        // And then the event items....
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems;
            if ((eventItems = schedule.getBusinessEventItems()) != null)
                businesseventitemsvbox.setEventItemsModel(eventItems);
        }
        // Finally turn off the main form and turn on detail form save buttons.
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
    }
    protected void displayScheduleE(CGLS0006 schedule) throws Exception{
        scheduleElement = schedule;
        setUpLinks();
        schedulePlaceholder.getChildren().clear();
        TaxReturnCGLS0006VBox vbox = new TaxReturnCGLS0006VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(business.getBusinessMasterFile());
        vbox.setProfileDetails(profileXBRL);
        schedulePlaceholder.getChildren().add(vbox);
        updateSchedule();
        // And then the event items....
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems;
            if ((eventItems = schedule.getBusinessEventItems()) != null)
                businesseventitemsvbox.setEventItemsModel(eventItems);
        }
        // Finally turn off the main form and turn on detail form save buttons.
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
    }
    protected void displayScheduleE(LS0006 schedule) throws Exception{
        scheduleElement = schedule;
        setUpLinks();
        schedulePlaceholder.getChildren().clear();
        TaxReturnLS0006VBox vbox = new TaxReturnLS0006VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(business.getBusinessMasterFile());
        vbox.setProfileDetails(profileXBRL);
        schedulePlaceholder.getChildren().add(vbox);
        updateSchedule();
        // And then the event items....
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems;
            if ((eventItems = schedule.getBusinessEventItems()) != null)
                businesseventitemsvbox.setEventItemsModel(eventItems);
        }
        // Finally turn off the main form and turn on detail form save buttons.
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
    }
    /**
     * The RDTIS overloads, from RDTIS0003 to RDTIS0005, differ only in model and view type. A
     * change to the shared steps has to be made in every overload in the class.
     */
    protected void displayScheduleE(RDTIS0003 schedule) throws Exception{
        scheduleElement = schedule;
        setUpLinks();
        schedulePlaceholder.getChildren().clear();
        TaxReturnRDTIS0003VBox vbox = new TaxReturnRDTIS0003VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(business.getBusinessMasterFile());
        vbox.setProfileDetails(profileXBRL);
        schedulePlaceholder.getChildren().add(vbox);
        updateSchedule();
        // And then the event items....
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems;
            if ((eventItems = schedule.getBusinessEventItems()) != null)
                businesseventitemsvbox.setEventItemsModel(eventItems);
        }
        // Finally turn off the main form and turn on detail form save buttons.
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
    }
    protected void displayScheduleE(RDTIS0004 schedule) throws Exception{
        scheduleElement = schedule;
        setUpLinks();
        schedulePlaceholder.getChildren().clear();
        TaxReturnRDTIS0004VBox vbox = new TaxReturnRDTIS0004VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(business.getBusinessMasterFile());
        vbox.setProfileDetails(profileXBRL);
        schedulePlaceholder.getChildren().add(vbox);
        updateSchedule();
        // And then the event items....
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems;
            if ((eventItems = schedule.getBusinessEventItems()) != null)
                businesseventitemsvbox.setEventItemsModel(eventItems);
        }
        // Finally turn off the main form and turn on detail form save buttons.
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
    }
    protected void displayScheduleE(RDTIS0005 schedule) throws Exception{
        scheduleElement = schedule;
        setUpLinks();
        schedulePlaceholder.getChildren().clear();
        TaxReturnRDTIS0005VBox vbox = new TaxReturnRDTIS0005VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(business.getBusinessMasterFile());
        vbox.setProfileDetails(profileXBRL);
        schedulePlaceholder.getChildren().add(vbox);
        updateSchedule();
        // And then the event items....
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems;
            if ((eventItems = schedule.getBusinessEventItems()) != null)
                businesseventitemsvbox.setEventItemsModel(eventItems);
        }
        // Finally turn off the main form and turn on detail form save buttons.
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
    }
}
