package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.tr2018.ZalrotroSchedule;
import au.com.zalrotro.tr2018.TaxReturnCTR0009VBox;
import au.com.zalrotro.tr2018.TaxReturnIITR0005VBox;
import au.com.zalrotro.tr2019.TaxReturnCTR0010VBox;
import au.com.zalrotro.tr2019.TaxReturnIITR0006VBox;
import au.com.zalrotro.tr2020.TaxReturnCTR0011VBox;
import au.com.zalrotro.tr2020.TaxReturnIITR0007VBox;
import au.com.zalrotro.tr2021.TaxReturnCTR0012VBox;
import au.com.zalrotro.tr2022.TaxReturnCTR0013VBox;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.CTR0009;
import au.com.zalrotro.trn.CTR0010;
import au.com.zalrotro.trn.CTR0011;
import au.com.zalrotro.trn.CTR0012;
import au.com.zalrotro.trn.CTR0013;
import au.com.zalrotro.trn.DDCTNS0001;
import au.com.zalrotro.trn.EventItems;
import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.trn.IITR0005;
import au.com.zalrotro.trn.IITR0006;
import au.com.zalrotro.trn.IITR0007;
import au.com.zalrotro.trn.INCDTLS0001;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.trn.RNTLPRPTY0001;
import au.com.zalrotro.trn.TaxReturn;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroLabelDate;
import au.com.zalrotro.widget.ZalrotroLabelText;
import au.com.zalrotro.widget.ZalrotroVBox;
import javafx.fxml.FXML;
import javafx.scene.layout.VBox;

/**
 * Controller for a tax return form. It shows one schedule view at a time in schedulePlaceholder,
 * picking the view class from the schedule type.
 */
public class TaxReturnTaxReturnController extends ZalrotroFormController  implements ErrorDisplay, SearchListener {
	protected Business business;
	protected Profile profileXBRL;
	protected TaxReturn taxReturn;
	/**
	 * View currently in schedulePlaceholder; null until a schedule has been displayed.
	 */
	protected ZalrotroSchedule zalrotroSchedule;
	protected	ZalrotroElement scheduleElement;

	@FXML
	protected	ZalrotroVBox schedulePlaceholder;

	@FXML
	protected EventItemsVBox overalleventitemsvbox;
		
	@FXML
	protected EventItemsVBox businesseventitemsvbox;

	@FXML
	protected	ZalrotroLabelDocumentTypeCombo taxReturnTypeLabel;
	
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

	/**
	 * Entry point for callers. A tax return must exist before any schedule can be added to it, and
	 * failures go to handleError instead of being thrown.
	 */
	protected void displaySchedule(String name) {
		try {
			if (taxReturn == null) throw new Exception("Error, tax return not set, save the main tax return form first");
			displayScheduleE(name);
		} catch (Exception e) {
			handleError(e);
		}
	}

	/**
	 * Which overload runs is fixed at compile time by the declared return type of each add method.
	 * A branch whose type has no dedicated overload below lands in the ZalrotroElement version and
	 * throws. A null, empty or unmatched name does nothing.
	 */
	protected void displayScheduleE(String name) throws Exception {
		if ((name != null) && (!name.isEmpty())) {
			if (name.equals("cgts0006")) {
				displayScheduleE(taxReturn.addCGTS0006());
			} else if (name.equals("rs0002")) {
				displayScheduleE(taxReturn.addRS0002());
			} else if (name.equals("rntlprpty0001")) {
					displayScheduleE(taxReturn.addRNTLPRPTY0001());
			} else if (name.equals("cgts0006")) {
				displayScheduleE(taxReturn.addCGTS0006());
			} else if (name.equals("dids0002")) {
				displayScheduleE(taxReturn.addDIDS0002());
		} else if (name.equals("nrfi0002")) {
			displayScheduleE(taxReturn.addNRFI0002());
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
		} else if (name.equals("lssc0002")) {
			displayScheduleE(taxReturn.addLSSC0002());
		} else if (name.equals("cgls0006")) {
			displayScheduleE(taxReturn.addCGLS0006());
		} else if (name.equals("dis0003")) {
			displayScheduleE(taxReturn.addDIS0003());
		} else if (name.equals("ls0006")) {
			displayScheduleE(taxReturn.addLS0006());
		} else if (name.equals("rdtis0003")) {
			displayScheduleE(taxReturn.addRDTIS0003());
		} else if (name.equals("rdtis0004")) {
			displayScheduleE(taxReturn.addRDTIS0004());
		} else if (name.equals("rdtis0005")) {
			displayScheduleE(taxReturn.addRDTIS0005());
		} else if (name.equals("cgnft0002")) {
			displayScheduleE(taxReturn.addCGNFT0002());
		} else if (name.equals("iee0003")) {
			displayScheduleE(taxReturn.addIEE0003());
		} else if (name.equals("iee0004")) {
			displayScheduleE(taxReturn.addIEE0004());
		} else if (name.equals("fter0002")) {
			displayScheduleE(taxReturn.addFTER0002());
		} else if (name.equals("fter0003")) {
			displayScheduleE(taxReturn.addFTER0003());
		} else if (name.equals("ddctns0001")) {
			displayScheduleE(taxReturn.addDDCTNS0001());
		} else if (name.equals("ddctns0001_2021")) {
			displayScheduleE(taxReturn.addDDCTNS0001());
		} else if (name.equals("incdtls0001")) {
		  displayScheduleE(taxReturn.addINCDTLS0001());
		} else if (name.equals("incdtls0002")) {
		  displayScheduleE(taxReturn.addINCDTLS0002());
		} else if (name.equals("incdtls0003")) {
		  displayScheduleE(taxReturn.addINCDTLS0003());
		} else if (name.equals("rpttaxpos0001")) {
		  displayScheduleE(taxReturn.addRPTTAXPOS0001());
		}
	  }
	}

	/**
	 * Fallback for schedule types that have no dedicated overload.
	 */
	protected void displayScheduleE(ZalrotroElement schedule) throws Exception {
		if (schedule == null)
			throw new Exception("Error, unknown schedule null");
		else
			throw new Exception("Error, unknown schedule type " + schedule.getClass().getName());
	}
	
	/**
	 * Copies the header fields (type, status, year, start and end date) into the current schedule
	 * view. Does nothing until a schedule has been displayed.
	 */
	public void updateSchedule() {
		if (zalrotroSchedule != null) {
				zalrotroSchedule.setTaxReturnDetails(taxReturnTypeLabel.getZalrotroElementValue(),taxReturnStatus.getZalrotroElementValue(),year.getZalrotroElementValue(),startDate.getLocalDate(),endDate.getLocalDate());
		}
	}

	protected void displayScheduleE(CTR0009 schedule) throws Exception {
		scheduleElement = schedule;
		setUpLinks();
		schedulePlaceholder.getChildren().clear();
		TaxReturnCTR0009VBox taxReturnCTR0009VBox = new TaxReturnCTR0009VBox(this);
		taxReturnCTR0009VBox.initialize();
		taxReturnCTR0009VBox.setModel(schedule);
		// Needs business to be set. A null business ends the call here with an exception, after
		// the placeholder has already been emptied.
		taxReturnCTR0009VBox.setBusinessDetails(business.getBusinessMasterFile());
		taxReturnCTR0009VBox.setProfileDetails(profileXBRL);

		schedulePlaceholder.getChildren().add(taxReturnCTR0009VBox);
		// Must be assigned before updateSchedule, which does nothing while zalrotroSchedule is null.
		zalrotroSchedule = taxReturnCTR0009VBox;
		
		updateSchedule();

		// Both event boxes are cleared first so a schedule with no event items does not keep
		// showing the previous schedule's items.
		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);

		// schedule was already handed to setModel unchecked; only the event item lookups are
		// guarded against null.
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
		// Shows the main-form save controls and hides the schedule ones. setManaged(false) also
		// takes the hidden box out of layout so it leaves no gap.
		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);
		schedulesavevbox.setVisible(false);
	}

	/**
	 * Same steps as the CTR0009 version, with the CTR0010 view.
	 */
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
		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);
		schedulesavevbox.setVisible(false);

	}

	/**
	 * Same steps as the CTR0009 version, with the CTR0011 view.
	 */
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
		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);
		schedulesavevbox.setVisible(false);
	}

	/**
	 * Same steps as the CTR0009 version, with the CTR0012 view.
	 */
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
		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);
		schedulesavevbox.setVisible(false);
	}

	/**
	 * Same steps as the CTR0009 version, with the CTR0013 view.
	 */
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
		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);
		schedulesavevbox.setVisible(false);
	}

	/**
	 * Same steps as the CTR0009 version, with the IITR0005 view.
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
		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);
		schedulesavevbox.setVisible(false);
	}

	/**
	 * Same steps as the CTR0009 version, plus the DDCTNS0001 model below.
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

		// DDCTNS0001 is attached only while the return exists, has a status, and that status is
		// not "lodge_complete". A null status also skips it, leaving the view without that model.
		if ((taxReturn != null) && (taxReturn.getTaxReturnStatus() != null) && (!taxReturn.getTaxReturnStatus().equals("lodge_complete"))) {
		  DDCTNS0001 ddctns0001 = taxReturn.getDDCTNS0001();
		  taxReturnIITR0006VBox.setModelDDCTNS0001(ddctns0001);
		}

		schedulePlaceholder.getChildren().add(taxReturnIITR0006VBox);
		zalrotroSchedule = taxReturnIITR0006VBox;
		
		updateSchedule();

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
		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);
		schedulesavevbox.setVisible(false);
	}

	/**
	 * Same steps as the CTR0009 version, plus three extra models below.
	 */
	protected void displayScheduleE(IITR0007 schedule) throws Exception {
		scheduleElement = schedule;
		setUpLinks();
		schedulePlaceholder.getChildren().clear();
		TaxReturnIITR0007VBox taxReturnIITR0007VBox = new TaxReturnIITR0007VBox(this);
		taxReturnIITR0007VBox.initialize();
		taxReturnIITR0007VBox.setModel(schedule);
		taxReturnIITR0007VBox.setBusinessDetails(business.getBusinessMasterFile());
		taxReturnIITR0007VBox.setProfileDetails(profileXBRL);

		// Same gate as the IITR0006 version, here attaching the DDCTNS0001, INCDTLS0001 and
		// RNTLPRPTY0001 models together. All three are skipped when the status is "lodge_complete"
		// or null.
		if ((taxReturn != null) && (taxReturn.getTaxReturnStatus() != null) && (!taxReturn.getTaxReturnStatus().equals("lodge_complete"))) {
	  	DDCTNS0001 ddctns0001 = taxReturn.getDDCTNS0001();
	  	taxReturnIITR0007VBox.setModelDDCTNS0001(ddctns0001);
		  INCDTLS0001 incdtlss0001 = taxReturn.getINCDTLS0001();
		  taxReturnIITR0007VBox.setModelINCDTLS0001(incdtlss0001);
		  RNTLPRPTY0001 rntlprptys0001 = taxReturn.getRNTLPRPTY0001();
		  taxReturnIITR0007VBox.setModelRNTLPRPTY0001(rntlprptys0001);
		}


		schedulePlaceholder.getChildren().add(taxReturnIITR0007VBox);
		zalrotroSchedule = taxReturnIITR0007VBox;
		
		updateSchedule();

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
		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);
		schedulesavevbox.setVisible(false);
	}

	
}
