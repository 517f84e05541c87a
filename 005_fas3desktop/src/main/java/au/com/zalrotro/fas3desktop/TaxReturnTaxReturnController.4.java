package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.tr2018.ZalrotroSchedule;
import au.com.zalrotro.tr2018.TaxReturnCTR0009VBox;
import au.com.zalrotro.tr2019.TaxReturnCTR0010VBox;
import au.com.zalrotro.tr2020.TaxReturnCTR0011VBox;
import au.com.zalrotro.tr2021.TaxReturnCTR0012VBox;
import au.com.zalrotro.tr2022.TaxReturnCTR0013VBox;
import au.com.zalrotro.tr2023.TaxReturnCTR0014VBox;
import au.com.zalrotro.tr2024.TaxReturnCTR0015VBox;
import au.com.zalrotro.tr2025.TaxReturnCTR0016VBox;
import au.com.zalrotro.tr2026.TaxReturnCTR0017VBox;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.CTR0009;
import au.com.zalrotro.trn.CTR0010;
import au.com.zalrotro.trn.CTR0011;
import au.com.zalrotro.trn.CTR0012;
import au.com.zalrotro.trn.CTR0013;
import au.com.zalrotro.trn.CTR0014;
import au.com.zalrotro.trn.CTR0015;
import au.com.zalrotro.trn.CTR0016;
import au.com.zalrotro.trn.CTR0017;
import au.com.zalrotro.trn.EventItems;
import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.trn.IDS0008;
import au.com.zalrotro.trn.INCDTLS0001;
import au.com.zalrotro.trn.INCDTLS0002;
import au.com.zalrotro.trn.NRFI0002_2023;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.trn.RDTIS0005;
import au.com.zalrotro.trn.TaxReturn;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroLabelDate;
import au.com.zalrotro.widget.ZalrotroLabelText;
import au.com.zalrotro.widget.ZalrotroVBox;
import javafx.fxml.FXML;
import javafx.scene.layout.VBox;

/**
 * Controller for a tax return form that shows one schedule at a time in schedulePlaceholder,
 * together with that schedule's business and overall event items.
 */
public class TaxReturnTaxReturnController extends ZalrotroFormController implements ErrorDisplay, SearchListener {

	// The Tax Return
	protected Business business;
	protected Profile profileXBRL;
	/**
	 * displaySchedule refuses to add a schedule while this is null.
	 */
	protected TaxReturn taxReturn;

	// The Current Schedule
	protected ZalrotroSchedule zalrotroSchedule;
	/**
	 * The schedule model on display; zalrotroSchedule is the box showing it.
	 */
	protected ZalrotroElement scheduleElement;

	// VBox placeholder Schedule Panel
	@FXML
	protected ZalrotroVBox schedulePlaceholder;

	// Overall Items
	@FXML
	protected EventItemsVBox overalleventitemsvbox;

	// Business Items
	@FXML
	protected EventItemsVBox businesseventitemsvbox;

	/**
	 * updateSchedule copies these header fields into the displayed schedule.
	 */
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

	@FXML
	protected VBox mainformsavevbox;
	@FXML
	protected VBox schedulesavevbox;


	/*
	 * A new schedule has been requested. A tax return must exist to contain the new schedule; if one is loaded, the schedule is added to it
	 * and displayed.
	 */
	protected void displaySchedule(String type) {

		// Every failure, including the missing tax return, goes to handleError instead of
		// propagating to the caller.
		try {
			if (taxReturn == null) {
				throw new Exception("Error, tax return not set, save the main tax return form first");
			}
			displayScheduleE(type);
		} catch (Exception ex) {
			handleError(ex);
		}
	}

	/**
	 * Adds a schedule of the given type to the loaded tax return and shows it. Types are matched
	 * by exact, case-sensitive string. taxReturn must be non-null; displaySchedule checks this
	 * before calling.
	 */
	protected void displayScheduleE(String type) throws Exception {

		// A null or empty type does nothing and is not treated as an error.
		if (type == null || type.isEmpty()) {
			return;
		}

		if (type.equals("cgts0006")) {
			displayScheduleE(taxReturn.addCGTS0006());
		} else if (type.equals("distbentrt0001")) {
			displayScheduleE(taxReturn.addDISTBENTRT0001());
		} else if (type.equals("rs0002")) {
			displayScheduleE(taxReturn.addRS0002());
		} else if (type.equals("rntlprpty0001")) {
			displayScheduleE(taxReturn.addRNTLPRPTY0001());
		} else if (type.equals("dids0002")) {
			displayScheduleE(taxReturn.addDIDS0002());
		} else if (type.equals("nrfi0002")) {
			displayScheduleE(taxReturn.addNRFI0002());
		} else if (type.equals("nrfi0002_2023")) {
			// Java picks an overload by static type, so this cast sends the new schedule to the
			// overload for that type rather than the one matching the add method's declared return
			// type. The casts for ids0008, rdtis0005, incdtls0001 and incdtls0002 work the same
			// way.
			displayScheduleE((NRFI0002_2023) taxReturn.addNRFI0002_2023());
		} else if (type.equals("nrfi0004")) {
			displayScheduleE(taxReturn.addNRFI0004());
		} else if (type.equals("pss0002")) {
			displayScheduleE(taxReturn.addPSS0002());
		} else if (type.equals("wre0003")) {
			displayScheduleE(taxReturn.addWRE0003());
		} else if (type.equals("ids0006")) {
			displayScheduleE(taxReturn.addIDS0006());
		} else if (type.equals("ids0007")) {
			displayScheduleE(taxReturn.addIDS0007());
		} else if (type.equals("ids0008")) {
			displayScheduleE((IDS0008) taxReturn.addIDS0008());
		} else if (type.equals("ids0009")) {
			displayScheduleE(taxReturn.addIDS0009());
		} else if (type.equals("ids0010")) {
			displayScheduleE(taxReturn.addIDS0010());
		} else if (type.equals("ids0011")) {
			displayScheduleE(taxReturn.addIDS0011());
		} else if (type.equals("ids0012")) {
			displayScheduleE(taxReturn.addIDS0012());
		} else if (type.equals("lssc0002")) {
			displayScheduleE(taxReturn.addLSSC0002());
		} else if (type.equals("lssc0003")) {
			displayScheduleE(taxReturn.addLSSC0003());
		} else if (type.equals("cgls0006")) {
			displayScheduleE(taxReturn.addCGLS0006());
		} else if (type.equals("dis0003")) {
			displayScheduleE(taxReturn.addDIS0003(), false);
		} else if (type.equals("ls0006")) {
			displayScheduleE(taxReturn.addLS0006());
		} else if (type.equals("rdtis0003")) {
			displayScheduleE(taxReturn.addRDTIS0003());
		} else if (type.equals("rdtis0004")) {
			displayScheduleE(taxReturn.addRDTIS0004());
		} else if (type.equals("rdtis0005")) {
			displayScheduleE((RDTIS0005) taxReturn.addRDTIS0005());
		} else if (type.equals("rdtis0006")) {
			displayScheduleE(taxReturn.addRDTIS0006());
		} else if (type.equals("cgnft0002")) {
			displayScheduleE(taxReturn.addCGNFT0002(), false);
		} else if (type.equals("iee0003")) {
			displayScheduleE(taxReturn.addIEE0003(), false);
		} else if (type.equals("iee0004")) {
			displayScheduleE(taxReturn.addIEE0004(), false);
		} else if (type.equals("fter0002")) {
			displayScheduleE(taxReturn.addFTER0002(), false);
		} else if (type.equals("fter0003")) {
			displayScheduleE(taxReturn.addFTER0003(), false);
		} else if (type.equals("ddctns0001")) {
			displayScheduleE(taxReturn.addDDCTNS0001());
		} else if (type.equals("ddctns0001_2021")) {
			displayScheduleE(taxReturn.addDDCTNS0001());
		} else if (type.equals("ddctns0002")) {
			displayScheduleE(taxReturn.addDDCTNS0002());
		} else if (type.equals("incdtls0001")) {
			displayScheduleE((INCDTLS0001) taxReturn.addINCDTLS0001());
		} else if (type.equals("incdtls0002")) {
			displayScheduleE((INCDTLS0002) taxReturn.addINCDTLS0002());
		} else if (type.equals("incdtls0003")) {
			displayScheduleE(taxReturn.addINCDTLS0003());
		} else if (type.equals("incdtls0004")) {
			displayScheduleE(taxReturn.addINCDTLS0004());
		} else if (type.equals("incdtls0005")) {
			displayScheduleE(taxReturn.addINCDTLS0005());
		} else if (type.equals("incdtls0006")) {
			displayScheduleE(taxReturn.addINCDTLS0006());
		} else if (type.equals("incdtls0007")) {
			displayScheduleE(taxReturn.addINCDTLS0007());
		} else if (type.equals("rpttaxpos0001")) {
			displayScheduleE(taxReturn.addRPTTAXPOS0001());
		}

		// This runs even when type matched no branch, so an unknown type adds nothing but still
		// restarts the lock timeout. A null or empty type returns earlier and does not restart it.
		if (sceneController != null) {
			try {
				sceneController.restartLockTimeout();
			} catch (Exception ex) {
			}
		}

	}

	/**
	 * Copies the header values (type, status, year, start and end dates) into the schedule on
	 * display. Call it after any of those fields change; it does nothing when no schedule is
	 * shown.
	 */
	public void updateSchedule() {
		if (zalrotroSchedule != null) {
			zalrotroSchedule.setTaxReturnDetails(taxReturnTypeLabel.getZalrotroElementValue(), taxReturnStatus.getZalrotroElementValue(),
					year.getZalrotroElementValue(), startDate.getLocalDate(), endDate.getLocalDate());
		}
	}

	/**
	 * Shows a CTR0009 schedule in the placeholder, replacing whatever was there. schedule may be
	 * null: the box still receives it as its model, and the event panels stay empty.
	 */
	protected void displayScheduleE(CTR0009 schedule) throws Exception {
		scheduleElement = schedule;

		setUpLinks();

		// The placeholder holds only one schedule box at a time.
		schedulePlaceholder.getChildren().clear();
		// initialize runs before setModel, and every schedule box here is set up in that order.
		TaxReturnCTR0009VBox taxReturnCTR0009VBox = new TaxReturnCTR0009VBox(this);
		taxReturnCTR0009VBox.initialize();
		taxReturnCTR0009VBox.setModel(schedule);
		// This local shadows the taxReturnStatus combo field, so the check uses the status stored
		// in the model, not the value on screen.
		String taxReturnStatus = taxReturn.getTaxReturnStatus();
		// Business and profile details are applied only while the return is not lodge_complete,
		// and a null status counts as not lodged. business must not be null here, since
		// getBusinessMasterFile is called on it.
		if (taxReturnStatus == null || ((taxReturnStatus.equals("lodge_complete") == false))) {
			taxReturnCTR0009VBox.setBusinessDetails(business.getBusinessMasterFile());
			taxReturnCTR0009VBox.setProfileDetails(profileXBRL);
		}
		schedulePlaceholder.getChildren().add(taxReturnCTR0009VBox);
		// zalrotroSchedule must be set before updateSchedule, which does nothing while it is null.
		// In the other order the new box would never receive the header values.
		zalrotroSchedule = taxReturnCTR0009VBox;
		updateSchedule();

		// Both event panels are cleared first, so a schedule without event items, or a null
		// schedule, never shows the items of the schedule displayed before it.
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

		// The main form save controls are shown and the schedule ones hidden. setManaged(false)
		// also takes the hidden box out of layout, so it leaves no gap.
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
		String taxReturnStatus = taxReturn.getTaxReturnStatus();
		if (taxReturnStatus == null || ((taxReturnStatus.equals("lodge_complete") == false))) {
			taxReturnCTR0010VBox.setBusinessDetails(business.getBusinessMasterFile());
			taxReturnCTR0010VBox.setProfileDetails(profileXBRL);
		}
		schedulePlaceholder.getChildren().add(taxReturnCTR0010VBox);
		zalrotroSchedule = taxReturnCTR0010VBox;
		updateSchedule();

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

	protected void displayScheduleE(CTR0011 schedule) throws Exception {
		scheduleElement = schedule;

		setUpLinks();

		schedulePlaceholder.getChildren().clear();
		TaxReturnCTR0011VBox taxReturnCTR0011VBox = new TaxReturnCTR0011VBox(this);
		taxReturnCTR0011VBox.initialize();
		taxReturnCTR0011VBox.setModel(schedule);
		String taxReturnStatus = taxReturn.getTaxReturnStatus();
		if (taxReturnStatus == null || ((taxReturnStatus.equals("lodge_complete") == false))) {
			taxReturnCTR0011VBox.setBusinessDetails(business.getBusinessMasterFile());
			taxReturnCTR0011VBox.setProfileDetails(profileXBRL);
		}
		schedulePlaceholder.getChildren().add(taxReturnCTR0011VBox);
		zalrotroSchedule = taxReturnCTR0011VBox;
		updateSchedule();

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
	 * Unlike the overloads above, this reads the schedule from the given return instead of taking
	 * it as an argument. CTR0013 to CTR0017 follow the same pattern.
	 */
	protected void displayCTR0012(TaxReturn taxReturn) throws Exception {

		CTR0012 schedule = taxReturn.getCTR0012();
		scheduleElement = schedule;

		setUpLinks();

		schedulePlaceholder.getChildren().clear();
		TaxReturnCTR0012VBox taxReturnCTR0012VBox = new TaxReturnCTR0012VBox(this);
		taxReturnCTR0012VBox.initialize();
		taxReturnCTR0012VBox.setModel(schedule);
		// The status comes from the taxReturn parameter, which shadows the field, so it describes
		// the return passed in even if the field holds a different one.
		String taxReturnStatus = taxReturn.getTaxReturnStatus();
		if (taxReturnStatus == null || ((taxReturnStatus.equals("lodge_complete") == false))) {
			taxReturnCTR0012VBox.setBusinessDetails(business.getBusinessMasterFile());
			taxReturnCTR0012VBox.setProfileDetails(profileXBRL);
		}
		schedulePlaceholder.getChildren().add(taxReturnCTR0012VBox);
		zalrotroSchedule = taxReturnCTR0012VBox;
		updateSchedule();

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

	protected void displayCTR0013(TaxReturn taxReturn) throws Exception {

		CTR0013 schedule = taxReturn.getCTR0013();
		scheduleElement = schedule;

		setUpLinks();

		schedulePlaceholder.getChildren().clear();
		TaxReturnCTR0013VBox taxReturnCTR0013VBox = new TaxReturnCTR0013VBox(this);
		taxReturnCTR0013VBox.initialize();
		taxReturnCTR0013VBox.setModel(schedule);
		String taxReturnStatus = taxReturn.getTaxReturnStatus();
		if (taxReturnStatus == null || ((taxReturnStatus.equals("lodge_complete") == false))) {
			taxReturnCTR0013VBox.setBusinessDetails(business.getBusinessMasterFile());
			taxReturnCTR0013VBox.setProfileDetails(profileXBRL);
		}
		schedulePlaceholder.getChildren().add(taxReturnCTR0013VBox);
		zalrotroSchedule = taxReturnCTR0013VBox;
		updateSchedule();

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

	protected void displayCTR0014(TaxReturn taxReturn) throws Exception {

		CTR0014 schedule = taxReturn.getCTR0014();
		scheduleElement = schedule;

		setUpLinks();

		schedulePlaceholder.getChildren().clear();
		TaxReturnCTR0014VBox taxReturnCTR0014VBox = new TaxReturnCTR0014VBox(this);
		taxReturnCTR0014VBox.initialize();
		taxReturnCTR0014VBox.setModel(schedule);
		String taxReturnStatus = taxReturn.getTaxReturnStatus();
		if (taxReturnStatus == null || ((taxReturnStatus.equals("lodge_complete") == false))) {
			taxReturnCTR0014VBox.setBusinessDetails(business.getBusinessMasterFile());
			taxReturnCTR0014VBox.setProfileDetails(profileXBRL);
		}
		schedulePlaceholder.getChildren().add(taxReturnCTR0014VBox);
		zalrotroSchedule = taxReturnCTR0014VBox;
		updateSchedule();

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

	protected void displayCTR0015(TaxReturn taxReturn) throws Exception {

		CTR0015 schedule = taxReturn.getCTR0015();
		scheduleElement = schedule;

		setUpLinks();

		schedulePlaceholder.getChildren().clear();
		TaxReturnCTR0015VBox taxReturnCTR0015VBox = new TaxReturnCTR0015VBox(this);
		taxReturnCTR0015VBox.initialize();
		taxReturnCTR0015VBox.setModel(schedule);
		String taxReturnStatus = taxReturn.getTaxReturnStatus();
		if (taxReturnStatus == null || ((taxReturnStatus.equals("lodge_complete") == false))) {
			taxReturnCTR0015VBox.setBusinessDetails(business.getBusinessMasterFile());
			taxReturnCTR0015VBox.setProfileDetails(profileXBRL);
		}
		schedulePlaceholder.getChildren().add(taxReturnCTR0015VBox);
		zalrotroSchedule = taxReturnCTR0015VBox;
		updateSchedule();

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

	protected void displayCTR0016(TaxReturn taxReturn) throws Exception {

		CTR0016 schedule = taxReturn.getCTR0016();
		scheduleElement = schedule;

		setUpLinks();

		schedulePlaceholder.getChildren().clear();
		TaxReturnCTR0016VBox taxReturnCTR0016VBox = new TaxReturnCTR0016VBox(this);
		taxReturnCTR0016VBox.initialize();
		taxReturnCTR0016VBox.setModel(schedule);
		String taxReturnStatus = taxReturn.getTaxReturnStatus();
		if (taxReturnStatus == null || ((taxReturnStatus.equals("lodge_complete") == false))) {
			taxReturnCTR0016VBox.setBusinessDetails(business.getBusinessMasterFile());
			taxReturnCTR0016VBox.setProfileDetails(profileXBRL);
		}
		schedulePlaceholder.getChildren().add(taxReturnCTR0016VBox);
		zalrotroSchedule = taxReturnCTR0016VBox;
		updateSchedule();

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

	protected void displayCTR0017(TaxReturn taxReturn) throws Exception {

		CTR0017 schedule = taxReturn.getCTR0017();
		scheduleElement = schedule;

		setUpLinks();

		schedulePlaceholder.getChildren().clear();
		TaxReturnCTR0017VBox taxReturnCTR0017VBox = new TaxReturnCTR0017VBox(this);
		taxReturnCTR0017VBox.initialize();
		taxReturnCTR0017VBox.setModel(schedule);
		String taxReturnStatus = taxReturn.getTaxReturnStatus();
		if (taxReturnStatus == null || ((taxReturnStatus.equals("lodge_complete") == false))) {
			taxReturnCTR0017VBox.setBusinessDetails(business.getBusinessMasterFile());
			taxReturnCTR0017VBox.setProfileDetails(profileXBRL);
		}
		schedulePlaceholder.getChildren().add(taxReturnCTR0017VBox);
		zalrotroSchedule = taxReturnCTR0017VBox;
		updateSchedule();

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
