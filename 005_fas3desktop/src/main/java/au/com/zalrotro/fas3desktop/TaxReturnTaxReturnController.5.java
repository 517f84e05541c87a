package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.tr2018.ZalrotroSchedule;
import au.com.zalrotro.tr2018.TaxReturnPTR0007VBox;
import au.com.zalrotro.tr2018.TaxReturnTRT0007VBox;
import au.com.zalrotro.tr2020.TaxReturnPTR0008VBox;
import au.com.zalrotro.tr2020.TaxReturnTRT0008VBox;
import au.com.zalrotro.tr2021.TaxReturnPTR0009VBox;
import au.com.zalrotro.tr2021.TaxReturnTRT0009VBox;
import au.com.zalrotro.tr2022.TaxReturnPTR0010VBox;
import au.com.zalrotro.tr2022.TaxReturnTRT0010VBox;
import au.com.zalrotro.tr2023.TaxReturnPTR0011VBox;
import au.com.zalrotro.tr2023.TaxReturnTRT0011VBox;
import au.com.zalrotro.tr2024.TaxReturnPTR0012VBox;
import au.com.zalrotro.tr2024.TaxReturnTRT0012VBox;
import au.com.zalrotro.tr2025.TaxReturnPTR0013VBox;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.EventItems;
import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.trn.PTR0007;
import au.com.zalrotro.trn.PTR0008;
import au.com.zalrotro.trn.PTR0009;
import au.com.zalrotro.trn.PTR0010;
import au.com.zalrotro.trn.PTR0011;
import au.com.zalrotro.trn.PTR0012;
import au.com.zalrotro.trn.PTR0013;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.trn.TRT0007;
import au.com.zalrotro.trn.TRT0008;
import au.com.zalrotro.trn.TRT0009;
import au.com.zalrotro.trn.TRT0010;
import au.com.zalrotro.trn.TRT0011;
import au.com.zalrotro.trn.TRT0012;
import au.com.zalrotro.trn.TaxReturn;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroVBox;
import javafx.fxml.FXML;
import javafx.scene.layout.VBox;

/**
 * Shows one tax return schedule at a time in schedulePlaceholder. Each displayScheduleE overload
 * builds the view for one schedule type and then runs the same steps in the same order, so a
 * change made to one overload has to be repeated in every other.
 */
public class TaxReturnTaxReturnController extends ZalrotroFormController implements ErrorDisplay, SearchListener {

	/**
	 * Source of the business master file copied into a schedule view while the return is not
	 * lodged.
	 */
	protected Business business;
	protected Profile profileXBRL;
	protected TaxReturn taxReturn;
	
	/**
	 * The view currently held by schedulePlaceholder; replaced on every displayScheduleE call.
	 */
	protected ZalrotroSchedule zalrotroSchedule;
	/**
	 * The model behind that view; it is the first thing set in every displayScheduleE call.
	 */
	protected ZalrotroElement scheduleElement;
	
	/**
	 * FXMLLoader fills these in from the matching fx:id, so they stay null until the FXML has been
	 * loaded.
	 */
	@FXML
	protected ZalrotroVBox schedulePlaceholder;
	@FXML
	protected EventItemsVBox overalleventitemsvbox;
	@FXML
	protected EventItemsVBox businesseventitemsvbox;
	@FXML
	protected VBox schedulesavevbox;
	@FXML
	protected VBox mainformsavevbox;
		
	/**
	 * Java picks the overload at compile time from the argument's declared type. A caller holding
	 * only a ZalrotroElement reference cannot reach these methods, and a bare null argument would be
	 * ambiguous. Requires taxReturn to be set. Also requires business to be set unless the status
	 * is "lodge_complete".
	 */
	protected void displayScheduleE(TRT0010 schedule) throws Exception {
		// Assigned before setUpLinks so that call already sees the new schedule rather than the
		// one shown before.
		scheduleElement = schedule;
		setUpLinks();
		// Cleared first so the placeholder never holds two schedule views at once.
		schedulePlaceholder.getChildren().clear();
		TaxReturnTRT0010VBox trt0010VBox = new TaxReturnTRT0010VBox(this);
		// initialize runs before setModel here and in every other overload.
		trt0010VBox.initialize();
		trt0010VBox.setModel(schedule);
		// Business and profile details are pushed into the view only while the return is not
		// lodged. A null status counts as not lodged. The match is exact and case-sensitive, so
		// any other spelling also counts as not lodged. A lodged return shows only what its own
		// model holds.
		String status = taxReturn.getTaxReturnStatus();
		if (status == null || !status.equals("lodge_complete"))
		{
			trt0010VBox.setBusinessDetails(business.getBusinessMasterFile());
	    	trt0010VBox.setProfileDetails(profileXBRL);
		}
		schedulePlaceholder.getChildren().add(trt0010VBox);
		// Assigned before updateSchedule so that call works on the view just added.
		zalrotroSchedule = trt0010VBox;
		updateSchedule();

		// Both panels are emptied first. Otherwise items from the previously shown schedule would
		// stay on screen when this schedule is null or lacks either list.
		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);
		if (schedule != null) {
			EventItems businessEventItems = schedule.getBusinessEventItems();
			if (businessEventItems != null) {
				businesseventitemsvbox.setEventItemsModel(businessEventItems);
			}
			EventItems overallEventItems = schedule.getOverallEventItems();
			if (overallEventItems != null) {
				overalleventitemsvbox.setEventItemsModel(overallEventItems);
			}
		}
		
		// Shows the main form save controls and hides the schedule save controls.
		// setManaged(false) takes the hidden box out of layout so it leaves no gap.
		// setVisible(false) alone would still reserve its space.
		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);
		schedulesavevbox.setVisible(false);
	}

	/**
	 * Same steps and preconditions as the TRT0010 overload, using the TRT0009 view.
	 */
	protected void displayScheduleE(TRT0009 schedule) throws Exception {
		scheduleElement = schedule;
		setUpLinks();
		schedulePlaceholder.getChildren().clear();
		TaxReturnTRT0009VBox trt0009VBox = new TaxReturnTRT0009VBox(this);
		trt0009VBox.initialize();
		trt0009VBox.setModel(schedule);
		String status = taxReturn.getTaxReturnStatus();
		if (status == null || !status.equals("lodge_complete"))
		{
			trt0009VBox.setBusinessDetails(business.getBusinessMasterFile());
	    	trt0009VBox.setProfileDetails(profileXBRL);
		}
		schedulePlaceholder.getChildren().add(trt0009VBox);
		zalrotroSchedule = trt0009VBox;
		updateSchedule();

		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);
		if (schedule != null) {
			EventItems businessEventItems = schedule.getBusinessEventItems();
			if (businessEventItems != null) {
				businesseventitemsvbox.setEventItemsModel(businessEventItems);
			}
			EventItems overallEventItems = schedule.getOverallEventItems();
			if (overallEventItems != null) {
				overalleventitemsvbox.setEventItemsModel(overallEventItems);
			}
		}
		
		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);
		schedulesavevbox.setVisible(false);
	}

	/**
	 * Same steps and preconditions as the TRT0010 overload, using the TRT0008 view.
	 */
	protected void displayScheduleE(TRT0008 schedule) throws Exception {
		scheduleElement = schedule;
		setUpLinks();
		schedulePlaceholder.getChildren().clear();
		TaxReturnTRT0008VBox trt0008VBox = new TaxReturnTRT0008VBox(this);
		trt0008VBox.initialize();
		trt0008VBox.setModel(schedule);
		String status = taxReturn.getTaxReturnStatus();
		if (status == null || !status.equals("lodge_complete"))
		{
			trt0008VBox.setBusinessDetails(business.getBusinessMasterFile());
	    	trt0008VBox.setProfileDetails(profileXBRL);
		}
		schedulePlaceholder.getChildren().add(trt0008VBox);
		zalrotroSchedule = trt0008VBox;
		updateSchedule();
		
		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);
		if (schedule != null) {
			EventItems businessEventItems = schedule.getBusinessEventItems();
			if (businessEventItems != null) {
				businesseventitemsvbox.setEventItemsModel(businessEventItems);
			}
			EventItems overallEventItems = schedule.getOverallEventItems();
			if (overallEventItems != null) {
				overalleventitemsvbox.setEventItemsModel(overallEventItems);
			}
		}
		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);
		schedulesavevbox.setVisible(false);
	}

	/**
	 * Same steps and preconditions as the TRT0010 overload, using the TRT0007 view.
	 */
	protected void displayScheduleE(TRT0007 schedule) throws Exception {
		scheduleElement = schedule;
		setUpLinks();
		schedulePlaceholder.getChildren().clear();
		TaxReturnTRT0007VBox trt0007VBox = new TaxReturnTRT0007VBox(this);
		trt0007VBox.initialize();
		trt0007VBox.setModel(schedule);
		String status = taxReturn.getTaxReturnStatus();
		if (status == null || !status.equals("lodge_complete"))
		{
			trt0007VBox.setBusinessDetails(business.getBusinessMasterFile());
	    	trt0007VBox.setProfileDetails(profileXBRL);
		}
		schedulePlaceholder.getChildren().add(trt0007VBox);
		zalrotroSchedule = trt0007VBox;
		updateSchedule();

		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);
		if (schedule != null) {
			EventItems businessEventItems = schedule.getBusinessEventItems();
			if (businessEventItems != null) {
				businesseventitemsvbox.setEventItemsModel(businessEventItems);
			}
			EventItems overallEventItems = schedule.getOverallEventItems();
			if (overallEventItems != null) {
				overalleventitemsvbox.setEventItemsModel(overallEventItems);
			}
		}

		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);
		schedulesavevbox.setVisible(false);
	}

	/**
	 * Same steps and preconditions as the TRT0010 overload, using the PTR0007 view.
	 */
	protected void displayScheduleE(PTR0007 schedule) throws Exception{
		scheduleElement = schedule;
		setUpLinks();
		schedulePlaceholder.getChildren().clear();
		TaxReturnPTR0007VBox ptr0007VBox = new TaxReturnPTR0007VBox(this);
		ptr0007VBox.initialize();
		ptr0007VBox.setModel(schedule);
		String status = taxReturn.getTaxReturnStatus();
		if (status == null || !status.equals("lodge_complete"))
		{
	    	ptr0007VBox.setBusinessDetails(business.getBusinessMasterFile());
	    	ptr0007VBox.setProfileDetails(profileXBRL);
		}
		schedulePlaceholder.getChildren().add(ptr0007VBox);
		zalrotroSchedule = ptr0007VBox;
		updateSchedule();
		
		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);
		if (schedule != null) {
			EventItems businessEventItems = schedule.getBusinessEventItems();
			if (businessEventItems != null) {
				businesseventitemsvbox.setEventItemsModel(businessEventItems);
			}
			EventItems overallEventItems = schedule.getOverallEventItems();
			if (overallEventItems != null) {
				overalleventitemsvbox.setEventItemsModel(overallEventItems);
			}
		}

		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);
		schedulesavevbox.setVisible(false);
	}

	/**
	 * Same steps and preconditions as the TRT0010 overload, using the PTR0008 view.
	 */
	protected void displayScheduleE(PTR0008 schedule) throws Exception {
		scheduleElement = schedule;
		setUpLinks();
		schedulePlaceholder.getChildren().clear();
		TaxReturnPTR0008VBox ptr0008VBox = new TaxReturnPTR0008VBox(this);
		ptr0008VBox.initialize();
		ptr0008VBox.setModel(schedule);
		String status = taxReturn.getTaxReturnStatus();
		if (status == null || !status.equals("lodge_complete"))
		{
	    	ptr0008VBox.setBusinessDetails(business.getBusinessMasterFile());
	    	ptr0008VBox.setProfileDetails(profileXBRL);
		}
		schedulePlaceholder.getChildren().add(ptr0008VBox);
		zalrotroSchedule = ptr0008VBox;
		updateSchedule();
		
		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);
		if (schedule != null) {
			EventItems businessEventItems = schedule.getBusinessEventItems();
			if (businessEventItems != null) {
				businesseventitemsvbox.setEventItemsModel(businessEventItems);
			}
			EventItems overallEventItems = schedule.getOverallEventItems();
			if (overallEventItems != null) {
				overalleventitemsvbox.setEventItemsModel(overallEventItems);
			}
		}

		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);
		schedulesavevbox.setVisible(false);
	}

	/**
	 * Same steps and preconditions as the TRT0010 overload, using the PTR0009 view.
	 */
	protected void displayScheduleE(PTR0009 schedule) throws Exception{
		scheduleElement = schedule;
		setUpLinks();
		schedulePlaceholder.getChildren().clear();
		TaxReturnPTR0009VBox ptr0009VBox = new TaxReturnPTR0009VBox(this);
		ptr0009VBox.initialize();
		ptr0009VBox.setModel(schedule);
		String status = taxReturn.getTaxReturnStatus();
		if (status == null || !status.equals("lodge_complete"))
		{
	    	ptr0009VBox.setBusinessDetails(business.getBusinessMasterFile());
	    	ptr0009VBox.setProfileDetails(profileXBRL);
		}
		schedulePlaceholder.getChildren().add(ptr0009VBox);
		zalrotroSchedule = ptr0009VBox;
		updateSchedule();
		
		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);
		if (schedule != null) {
			EventItems businessEventItems = schedule.getBusinessEventItems();
			if (businessEventItems != null) {
				businesseventitemsvbox.setEventItemsModel(businessEventItems);
			}
			EventItems overallEventItems = schedule.getOverallEventItems();
			if (overallEventItems != null) {
				overalleventitemsvbox.setEventItemsModel(overallEventItems);
			}
		}

		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);
		schedulesavevbox.setVisible(false);
	}

	/**
	 * Same steps and preconditions as the TRT0010 overload, using the PTR0010 view.
	 */
	protected void displayScheduleE(PTR0010 schedule) throws Exception {
		scheduleElement = schedule;
		setUpLinks();
		schedulePlaceholder.getChildren().clear();
		TaxReturnPTR0010VBox ptr0010VBox = new TaxReturnPTR0010VBox(this);
		ptr0010VBox.initialize();
		ptr0010VBox.setModel(schedule);
		String status = taxReturn.getTaxReturnStatus();
		if (status == null || !status.equals("lodge_complete"))
		{
	    	ptr0010VBox.setBusinessDetails(business.getBusinessMasterFile());
	    	ptr0010VBox.setProfileDetails(profileXBRL);
		}
		schedulePlaceholder.getChildren().add(ptr0010VBox);
		zalrotroSchedule = ptr0010VBox;
		updateSchedule();
		
		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);
		if (schedule != null) {
			EventItems businessEventItems = schedule.getBusinessEventItems();
			if (businessEventItems != null) {
				businesseventitemsvbox.setEventItemsModel(businessEventItems);
			}
			EventItems overallEventItems = schedule.getOverallEventItems();
			if (overallEventItems != null) {
				overalleventitemsvbox.setEventItemsModel(overallEventItems);
			}
		}

		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);
		schedulesavevbox.setVisible(false);
	}

	/**
	 * Same steps and preconditions as the TRT0010 overload, using the PTR0011 view.
	 */
	protected void displayScheduleE(PTR0011 schedule) throws Exception{
		scheduleElement = schedule;
		setUpLinks();
		schedulePlaceholder.getChildren().clear();
		TaxReturnPTR0011VBox ptr0011VBox = new TaxReturnPTR0011VBox(this);
		ptr0011VBox.initialize();
		ptr0011VBox.setModel(schedule);
		String status = taxReturn.getTaxReturnStatus();
		if (status == null || !status.equals("lodge_complete"))
		{
	    	ptr0011VBox.setBusinessDetails(business.getBusinessMasterFile());
	    	ptr0011VBox.setProfileDetails(profileXBRL);
		}
		schedulePlaceholder.getChildren().add(ptr0011VBox);
		zalrotroSchedule = ptr0011VBox;
		updateSchedule();
		
		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);
		if (schedule != null) {
			EventItems businessEventItems = schedule.getBusinessEventItems();
			if (businessEventItems != null) {
				businesseventitemsvbox.setEventItemsModel(businessEventItems);
			}
			EventItems overallEventItems = schedule.getOverallEventItems();
			if (overallEventItems != null) {
				overalleventitemsvbox.setEventItemsModel(overallEventItems);
			}
		}

		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);
		schedulesavevbox.setVisible(false);
	}

	/**
	 * Same steps and preconditions as the TRT0010 overload, using the PTR0012 view.
	 */
	protected void displayScheduleE(PTR0012 schedule) throws Exception{
		scheduleElement = schedule;
		setUpLinks();
		schedulePlaceholder.getChildren().clear();
		TaxReturnPTR0012VBox ptr0012VBox = new TaxReturnPTR0012VBox(this);
		ptr0012VBox.initialize();
		ptr0012VBox.setModel(schedule);
		String status = taxReturn.getTaxReturnStatus();
		if (status == null || !status.equals("lodge_complete"))
		{
	    	ptr0012VBox.setBusinessDetails(business.getBusinessMasterFile());
	    	ptr0012VBox.setProfileDetails(profileXBRL);
		}
		schedulePlaceholder.getChildren().add(ptr0012VBox);
		zalrotroSchedule = ptr0012VBox;
		updateSchedule();
		
		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);
		if (schedule != null) {
			EventItems businessEventItems = schedule.getBusinessEventItems();
			if (businessEventItems != null) {
				businesseventitemsvbox.setEventItemsModel(businessEventItems);
			}
			EventItems overallEventItems = schedule.getOverallEventItems();
			if (overallEventItems != null) {
				overalleventitemsvbox.setEventItemsModel(overallEventItems);
			}
		}

		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);
		schedulesavevbox.setVisible(false);
	}

	/**
	 * Same steps and preconditions as the TRT0010 overload, using the PTR0013 view.
	 */
	protected void displayScheduleE(PTR0013 schedule) throws Exception{
		scheduleElement = schedule;
		setUpLinks();
		schedulePlaceholder.getChildren().clear();
		TaxReturnPTR0013VBox ptr0013VBox = new TaxReturnPTR0013VBox(this);
		ptr0013VBox.initialize();
		ptr0013VBox.setModel(schedule);
		String status = taxReturn.getTaxReturnStatus();
		if (status == null || !status.equals("lodge_complete"))
		{
	    	ptr0013VBox.setBusinessDetails(business.getBusinessMasterFile());
	    	ptr0013VBox.setProfileDetails(profileXBRL);
		}
		schedulePlaceholder.getChildren().add(ptr0013VBox);
		zalrotroSchedule = ptr0013VBox;
		updateSchedule();
		
		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);
		if (schedule != null) {
			EventItems businessEventItems = schedule.getBusinessEventItems();
			if (businessEventItems != null) {
				businesseventitemsvbox.setEventItemsModel(businessEventItems);
			}
			EventItems overallEventItems = schedule.getOverallEventItems();
			if (overallEventItems != null) {
				overalleventitemsvbox.setEventItemsModel(overallEventItems);
			}
		}

		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);
		schedulesavevbox.setVisible(false);
	}

	/**
	 * Same steps and preconditions as the TRT0010 overload, using the TRT0012 view.
	 */
	protected void displayScheduleE(TRT0012 schedule) throws Exception {
		scheduleElement = schedule;
		setUpLinks();
		schedulePlaceholder.getChildren().clear();
		TaxReturnTRT0012VBox trt0012VBox = new TaxReturnTRT0012VBox(this);
		trt0012VBox.initialize();
		trt0012VBox.setModel(schedule);
		String status = taxReturn.getTaxReturnStatus();
		if (status == null || !status.equals("lodge_complete"))
		{
			trt0012VBox.setBusinessDetails(business.getBusinessMasterFile());
	    	trt0012VBox.setProfileDetails(profileXBRL);
		}
		schedulePlaceholder.getChildren().add(trt0012VBox);
		zalrotroSchedule = trt0012VBox;
		updateSchedule();
		
		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);
		if (schedule != null) {
			EventItems businessEventItems = schedule.getBusinessEventItems();
			if (businessEventItems != null) {
				businesseventitemsvbox.setEventItemsModel(businessEventItems);
			}
			EventItems overallEventItems = schedule.getOverallEventItems();
			if (overallEventItems != null) {
				overalleventitemsvbox.setEventItemsModel(overallEventItems);
			}
		}

		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);
		schedulesavevbox.setVisible(false);
	}

	/**
	 * Same steps and preconditions as the TRT0010 overload, using the TRT0011 view.
	 */
	protected void displayScheduleE(TRT0011 schedule) throws Exception {
		scheduleElement = schedule;
		setUpLinks();
		schedulePlaceholder.getChildren().clear();
		TaxReturnTRT0011VBox trt0011VBox = new TaxReturnTRT0011VBox(this);
		trt0011VBox.initialize();
		trt0011VBox.setModel(schedule);
		String status = taxReturn.getTaxReturnStatus();
		if (status == null || !status.equals("lodge_complete"))
		{
			trt0011VBox.setBusinessDetails(business.getBusinessMasterFile());
	    	trt0011VBox.setProfileDetails(profileXBRL);
		}
		schedulePlaceholder.getChildren().add(trt0011VBox);
		zalrotroSchedule = trt0011VBox;
		updateSchedule();
		
		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);
		if (schedule != null) {
			EventItems businessEventItems = schedule.getBusinessEventItems();
			if (businessEventItems != null) {
				businesseventitemsvbox.setEventItemsModel(businessEventItems);
			}
			EventItems overallEventItems = schedule.getOverallEventItems();
			if (overallEventItems != null) {
				overalleventitemsvbox.setEventItemsModel(overallEventItems);
			}
		}

		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);
		schedulesavevbox.setVisible(false);
	}
}
