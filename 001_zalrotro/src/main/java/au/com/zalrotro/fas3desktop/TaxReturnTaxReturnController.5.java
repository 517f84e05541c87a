package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.tr2018.ZalrotroSchedule;
import au.com.zalrotro.tr2018.TaxReturnCGNFT0002VBox;
import au.com.zalrotro.tr2018.TaxReturnCGTS0006VBox;
import au.com.zalrotro.tr2018.TaxReturnDIDS0002VBox;
import au.com.zalrotro.tr2018.TaxReturnDIS0003VBox;
import au.com.zalrotro.tr2018.TaxReturnFTER0002VBox;
import au.com.zalrotro.tr2018.TaxReturnIEE0003VBox;
import au.com.zalrotro.tr2018.TaxReturnNRFI0002VBox;
import au.com.zalrotro.tr2018.TaxReturnPSS0002VBox;
import au.com.zalrotro.tr2018.TaxReturnRS0002VBox;
import au.com.zalrotro.tr2020.TaxReturnRNTLPRPTY0001VBox;
import au.com.zalrotro.tr2020.TaxReturnSMSF0010VBox;
import au.com.zalrotro.tr2021.TaxReturnFTER0003VBox;
import au.com.zalrotro.tr2021.TaxReturnIEE0004VBox;
import au.com.zalrotro.tr2021.TaxReturnSMSF0011VBox;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.CGNFT0002;
import au.com.zalrotro.trn.CGTS0006;
import au.com.zalrotro.trn.DIDS0002;
import au.com.zalrotro.trn.DIS0003;
import au.com.zalrotro.trn.EventItems;
import au.com.zalrotro.trn.FTER0002;
import au.com.zalrotro.trn.FTER0003;
import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.trn.IEE0003;
import au.com.zalrotro.trn.IEE0004;
import au.com.zalrotro.trn.NRFI0002;
import au.com.zalrotro.trn.PSS0002;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.trn.RNTLPRPTY0001;
import au.com.zalrotro.trn.RS0002;
import au.com.zalrotro.trn.SMSF0010;
import au.com.zalrotro.trn.SMSF0011;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroVBox;
import javafx.fxml.FXML;
import javafx.scene.layout.VBox;

/**
 * Controller that swaps one schedule editor into schedulePlaceholder at a time and keeps the two
 * event item lists and the two save areas in step with it.
 */
public class TaxReturnTaxReturnController extends ZalrotroFormController implements ErrorDisplay, SearchListener {
	protected Business business;
	protected Profile profileXBRL;
	/**
	 * Set only by the overloads that also fill the overall event items and show the main form save
	 * area.
	 */
	protected ZalrotroSchedule zalrotroSchedule;
	/**
	 * Holds whichever schedule was passed in last, including null.
	 */
	protected ZalrotroElement scheduleElement;

    /**
     * Filled in by the FXML loader from the matching fx:id, so it is null until the form has been
     * loaded.
     */
    @FXML
    protected ZalrotroVBox schedulePlaceholder;

    @FXML
    protected EventItemsVBox overalleventitemsvbox;

    @FXML
    protected EventItemsVBox businesseventitemsvbox;

    /**
     * Exactly one of this box and schedulesavevbox is shown after any displayScheduleE call.
     */
    @FXML
    protected VBox mainformsavevbox;

    @FXML
    protected VBox schedulesavevbox;

    /**
     * Shows an SMSF0010 schedule: builds a new editor, binds it to the schedule, business and
     * profile, fills both event item lists and shows the main form save area. A null schedule is
     * passed on to the editor and leaves both event lists empty.
     */
    protected void displayScheduleE(SMSF0010 schedule) throws Exception {
    	// Stored before setUpLinks() runs so that anything there reading scheduleElement sees this
    	// schedule.
    	scheduleElement = schedule;

    	setUpLinks();

		// Cleared first so the placeholder only ever holds the editor for the current schedule.
		schedulePlaceholder.getChildren().clear();
		TaxReturnSMSF0010VBox taxReturnSMSF0010VBox = new TaxReturnSMSF0010VBox(this);
    	taxReturnSMSF0010VBox.initialize();
		taxReturnSMSF0010VBox.setModel(schedule);
		// business must be set before any displayScheduleE call, whatever the schedule is.
		taxReturnSMSF0010VBox.setBusinessDetails(business.getBusinessMasterFile());
		taxReturnSMSF0010VBox.setProfileDetails(profileXBRL);
		schedulePlaceholder.getChildren().add(taxReturnSMSF0010VBox);
		// Assigned before updateSchedule() so that anything there reading zalrotroSchedule gets this
		// editor and not the previous one.
		zalrotroSchedule = taxReturnSMSF0010VBox;
		updateSchedule();

    	// Both lists are cleared first so a schedule without event items does not keep showing the
    	// previous schedule's items.
    	businesseventitemsvbox.setEventItemsModel(null);
    	overalleventitemsvbox.setEventItemsModel(null);
    	if (schedule != null) {
	    	EventItems eventItems = schedule.getBusinessEventItems();
	    	if (eventItems != null)
	    		businesseventitemsvbox.setEventItemsModel(eventItems);
	    	eventItems = schedule.getOverallEventItems();
	    	if (eventItems != null)
	    		overalleventitemsvbox.setEventItemsModel(eventItems);
    	}
    	// Managed and visible are changed together: a node that is only hidden still takes up
    	// layout space, and one that is only unmanaged is still drawn.
    	mainformsavevbox.setManaged(true);
    	mainformsavevbox.setVisible(true);
    	schedulesavevbox.setManaged(false);
    	schedulesavevbox.setVisible(false);
    }

    /**
     * Same steps as the SMSF0010 overload, for SMSF0011: zalrotroSchedule is set, both event lists
     * are filled and the main form save area is shown.
     */
    protected void displayScheduleE(SMSF0011 schedule) throws Exception {
     	scheduleElement = schedule;

    	setUpLinks();

		schedulePlaceholder.getChildren().clear();
		TaxReturnSMSF0011VBox taxReturnSMSF0011VBox = new TaxReturnSMSF0011VBox(this);
    	taxReturnSMSF0011VBox.initialize();
		taxReturnSMSF0011VBox.setModel(schedule);
		taxReturnSMSF0011VBox.setBusinessDetails(business.getBusinessMasterFile());
		taxReturnSMSF0011VBox.setProfileDetails(profileXBRL);
		schedulePlaceholder.getChildren().add(taxReturnSMSF0011VBox);
		zalrotroSchedule = taxReturnSMSF0011VBox;
		updateSchedule();

		businesseventitemsvbox.setEventItemsModel(null);
    	overalleventitemsvbox.setEventItemsModel(null);
    	if (schedule != null) {
	    	EventItems eventItems = schedule.getBusinessEventItems();
	    	if (eventItems != null)
	    		businesseventitemsvbox.setEventItemsModel(eventItems);
	    	eventItems = schedule.getOverallEventItems();
	    	if (eventItems != null)
	    		overalleventitemsvbox.setEventItemsModel(eventItems);
    	}
    	mainformsavevbox.setManaged(true);
    	mainformsavevbox.setVisible(true);
    	schedulesavevbox.setManaged(false);
    	schedulesavevbox.setVisible(false);
    }

    /**
     * Same steps as the SMSF0010 overload, for DIS0003.
     */
    protected void displayScheduleE(DIS0003 schedule) throws Exception {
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
    	if (schedule != null) {
	    	EventItems eventItems = schedule.getBusinessEventItems();
	    	if (eventItems != null)
	    		businesseventitemsvbox.setEventItemsModel(eventItems);
	    	eventItems = schedule.getOverallEventItems();
	    	if (eventItems != null)
	    		overalleventitemsvbox.setEventItemsModel(eventItems);
    	}
    	mainformsavevbox.setManaged(true);
    	mainformsavevbox.setVisible(true);
    	schedulesavevbox.setManaged(false);
    	schedulesavevbox.setVisible(false);
    }

    /**
     * Same steps as the SMSF0010 overload, for CGNFT0002.
     */
    protected void displayScheduleE(CGNFT0002 schedule) throws Exception {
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
    	if (schedule != null) {
	    	EventItems eventItems = schedule.getBusinessEventItems();
	    	if (eventItems != null)
	    		businesseventitemsvbox.setEventItemsModel(eventItems);
	    	eventItems = schedule.getOverallEventItems();
	    	if (eventItems != null)
	    		overalleventitemsvbox.setEventItemsModel(eventItems);
    	}
    	mainformsavevbox.setManaged(true);
    	mainformsavevbox.setVisible(true);
    	schedulesavevbox.setManaged(false);
    	schedulesavevbox.setVisible(false);
    }

    /**
     * Same steps as the SMSF0010 overload, for IEE0003.
     */
    protected void displayScheduleE(IEE0003 schedule) throws Exception {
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
    	if (schedule != null) {
	    	EventItems eventItems = schedule.getBusinessEventItems();
	    	if (eventItems != null)
	    		businesseventitemsvbox.setEventItemsModel(eventItems);
	    	eventItems = schedule.getOverallEventItems();
	    	if (eventItems != null)
	    		overalleventitemsvbox.setEventItemsModel(eventItems);
    	}
    	mainformsavevbox.setManaged(true);
    	mainformsavevbox.setVisible(true);
    	schedulesavevbox.setManaged(false);
    	schedulesavevbox.setVisible(false);
    }

    /**
     * Same steps as the SMSF0010 overload, for IEE0004.
     */
    protected void displayScheduleE(IEE0004 schedule) throws Exception {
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
    	if (schedule != null) {
	    	EventItems eventItems = schedule.getBusinessEventItems();
	    	if (eventItems != null)
	    		businesseventitemsvbox.setEventItemsModel(eventItems);
	    	eventItems = schedule.getOverallEventItems();
	    	if (eventItems != null)
	    		overalleventitemsvbox.setEventItemsModel(eventItems);
    	}
    	mainformsavevbox.setManaged(true);
    	mainformsavevbox.setVisible(true);
    	schedulesavevbox.setManaged(false);
    	schedulesavevbox.setVisible(false);
    }

    /**
     * Same steps as the SMSF0010 overload, for FTER0002.
     */
    protected void displayScheduleE(FTER0002 schedule) throws Exception {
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
    	if (schedule != null) {
	    	EventItems eventItems = schedule.getBusinessEventItems();
	    	if (eventItems != null)
	    		businesseventitemsvbox.setEventItemsModel(eventItems);
	    	eventItems = schedule.getOverallEventItems();
	    	if (eventItems != null)
	    		overalleventitemsvbox.setEventItemsModel(eventItems);
    	}
    	mainformsavevbox.setManaged(true);
    	mainformsavevbox.setVisible(true);
    	schedulesavevbox.setManaged(false);
    	schedulesavevbox.setVisible(false);
    }

    /**
     * Same steps as the SMSF0010 overload, for FTER0003.
     */
    protected void displayScheduleE(FTER0003 schedule) throws Exception {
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
    	if (schedule != null) {
	    	EventItems eventItems = schedule.getBusinessEventItems();
	    	if (eventItems != null)
	    		businesseventitemsvbox.setEventItemsModel(eventItems);
	    	eventItems = schedule.getOverallEventItems();
	    	if (eventItems != null)
	    		overalleventitemsvbox.setEventItemsModel(eventItems);
    	}
    	mainformsavevbox.setManaged(true);
    	mainformsavevbox.setVisible(true);
    	schedulesavevbox.setManaged(false);
    	schedulesavevbox.setVisible(false);
    }

    /**
     * Shows a CGTS0006 schedule. Unlike the overloads above, it does not assign zalrotroSchedule,
     * fills only the business event items and shows the schedule save area instead of the main
     * form one.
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

    	// The overall list is only cleared here and stays empty while this schedule is shown.
    	businesseventitemsvbox.setEventItemsModel(null);
    	overalleventitemsvbox.setEventItemsModel(null);
    	if (schedule != null) {
	    	EventItems eventItems = schedule.getBusinessEventItems();
	    	if (eventItems != null)
	    		businesseventitemsvbox.setEventItemsModel(eventItems);
    	}
    	// The reverse of the overloads above: the main form save area is hidden and the schedule
    	// save area is shown.
    	mainformsavevbox.setManaged(false);
    	mainformsavevbox.setVisible(false);
    	schedulesavevbox.setManaged(true);
    	schedulesavevbox.setVisible(true);
    }

    /**
     * Same steps as the CGTS0006 overload, for RNTLPRPTY0001: only business event items are filled
     * and the schedule save area is shown.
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
    	if (schedule != null) {
	    	EventItems eventItems = schedule.getBusinessEventItems();
	    	if (eventItems != null)
	    		businesseventitemsvbox.setEventItemsModel(eventItems);
    	}
    	mainformsavevbox.setManaged(false);
    	mainformsavevbox.setVisible(false);
    	schedulesavevbox.setManaged(true);
    	schedulesavevbox.setVisible(true);
    }

    /**
     * Same steps as the CGTS0006 overload, for RS0002.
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
    	if (schedule != null) {
	    	EventItems eventItems = schedule.getBusinessEventItems();
	    	if (eventItems != null)
	    		businesseventitemsvbox.setEventItemsModel(eventItems);
    	}
    	mainformsavevbox.setManaged(false);
    	mainformsavevbox.setVisible(false);
    	schedulesavevbox.setManaged(true);
    	schedulesavevbox.setVisible(true);
    }

    /**
     * Same steps as the CGTS0006 overload, for DIDS0002.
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
    	if (schedule != null) {
	    	EventItems eventItems = schedule.getBusinessEventItems();
	    	if (eventItems != null)
	    		businesseventitemsvbox.setEventItemsModel(eventItems);
    	}
    	mainformsavevbox.setManaged(false);
    	mainformsavevbox.setVisible(false);
    	schedulesavevbox.setManaged(true);
    	schedulesavevbox.setVisible(true);
    }

    /**
     * Same steps as the CGTS0006 overload, for NRFI0002.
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
    	if (schedule != null) {
	    	EventItems eventItems = schedule.getBusinessEventItems();
	    	if (eventItems != null)
	    		businesseventitemsvbox.setEventItemsModel(eventItems);
    	}
    	mainformsavevbox.setManaged(false);
    	mainformsavevbox.setVisible(false);
    	schedulesavevbox.setManaged(true);
    	schedulesavevbox.setVisible(true);
    }

    /**
     * Same steps as the CGTS0006 overload, for PSS0002.
     */
    protected void displayScheduleE(PSS0002 schedule) throws Exception {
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

    	businesseventitemsvbox.setEventItemsModel(null);
    	overalleventitemsvbox.setEventItemsModel(null);
    	if (schedule != null) {
	    	EventItems eventItems = schedule.getBusinessEventItems();
	    	if (eventItems != null)
	    		businesseventitemsvbox.setEventItemsModel(eventItems);
    	}
    	mainformsavevbox.setManaged(false);
    	mainformsavevbox.setVisible(false);
    	schedulesavevbox.setManaged(true);
    	schedulesavevbox.setVisible(true);
    }

}
