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
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.EventItems;
import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.trn.PTR0012;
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
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroVBox;
import javafx.fxml.FXML;
import javafx.scene.layout.VBox;

/*
 * Each displayScheduleE overload sets up the schedule view for its type,
 * fills in the business and profile details, and shows the event item
 * panels and the save bar for the main form.
 */
public class TaxReturnTaxReturnController extends ZalrotroFormController
																						implements ErrorDisplay, SearchListener {
	/**
	 * Set elsewhere; every overload calls getBusinessMasterFile on it, so it must be non-null
	 * before any schedule is shown.
	 */
	protected Business business;
	/**
	 * Handed to each schedule view as it stands, with no null check here.
	 */
	protected Profile profileXBRL;
	/**
	 * Always refers to the view most recently placed in schedulePlaceholder.
	 */
	protected ZalrotroSchedule zalrotroSchedule;
	/**
	 * Holds the model last passed to displayScheduleE, and becomes null when a null model was
	 * passed.
	 */
	protected ZalrotroElement scheduleElement;
	
  /**
   * Holds at most one schedule view after any displayScheduleE call, because each call clears it
   * before adding.
   */
  @FXML protected ZalrotroVBox schedulePlaceholder;
  @FXML protected EventItemsVBox overalleventitemsvbox;
  @FXML protected EventItemsVBox businesseventitemsvbox;

  /**
   * Every overload here shows the main form save bar and hides the schedule save bar.
   */
  @FXML protected VBox mainformsavevbox;
  @FXML protected VBox schedulesavevbox;
	
	/**
	 * The overload is chosen from the static type of the argument, so a caller holding only a
	 * ZalrotroElement must cast to the concrete type first. All overloads run the same steps in the
	 * same order, so a change to one belongs in all of them.
	 */
	protected void displayScheduleE(PTR0012 model) throws Exception{
		// Recorded before any view work, so it already refers to the new model even if a later
		// step throws.
		scheduleElement = model;

		setUpLinks();

		// Removing the old view first keeps the previous schedule from staying on screen beside
		// the new one.
		schedulePlaceholder.getChildren().clear();
		// If building or setting up the view throws from here on, the placeholder is left empty
		// while the event item panels and save bars keep their earlier state.
		TaxReturnPTR0012VBox zalrotroVBox = new TaxReturnPTR0012VBox(this);
		// The view is initialized before its model and details are set, and every overload keeps
		// this order.
		zalrotroVBox.initialize();
		// A null model is passed on unchanged; only the event item panels below check for null.
		zalrotroVBox.setModel(model);
		zalrotroVBox.setBusinessDetails(business.getBusinessMasterFile());
		zalrotroVBox.setProfileDetails(profileXBRL);
		schedulePlaceholder.getChildren().add(zalrotroVBox);
		
		// Assigned before updateSchedule, so the field already refers to the new view when that
		// call runs.
		zalrotroSchedule = zalrotroVBox;
		updateSchedule();
		
		// Both panels are cleared first so that a model lacking either list leaves that panel
		// empty instead of still showing the items of the schedule shown before.
		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);
		
		// With a null model both panels stay cleared.
		if (model != null) {
			EventItems businesseventitems = model.getBusinessEventItems();
			if (businesseventitems != null)
				businesseventitemsvbox.setEventItemsModel(businesseventitems);
			
			EventItems overalleventitems = model.getOverallEventItems();
			if (overalleventitems != null)
				overalleventitemsvbox.setEventItemsModel(overalleventitems);
		}
		
		// The main form bar is shown even when the model is null.
		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		// Turning managed off as well as visibility takes the hidden bar out of layout, so it
		// leaves no blank gap; hiding it alone would keep its space.
		schedulesavevbox.setManaged(false);
		schedulesavevbox.setVisible(false);
	}
  
	/**
	 * Same steps and order as the PTR0012 overload, with the TRT0007 view.
	 */
	protected void displayScheduleE(TRT0007 model) throws Exception{
		scheduleElement = model;

		setUpLinks();

		schedulePlaceholder.getChildren().clear();
		
		TaxReturnTRT0007VBox taxReturnTRT0007VBox = new TaxReturnTRT0007VBox(this);
		taxReturnTRT0007VBox.initialize();
		taxReturnTRT0007VBox.setModel(model);
		taxReturnTRT0007VBox.setBusinessDetails(business.getBusinessMasterFile());
		taxReturnTRT0007VBox.setProfileDetails(profileXBRL);
		schedulePlaceholder.getChildren().add(taxReturnTRT0007VBox);

		zalrotroSchedule = taxReturnTRT0007VBox;
		updateSchedule();
		
		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);

		if (model != null) {
			EventItems businesseventitems = model.getBusinessEventItems();
			if (businesseventitems != null)
				businesseventitemsvbox.setEventItemsModel(businesseventitems);
			
			EventItems overalleventitems = model.getOverallEventItems();
			if (overalleventitems != null)
				overalleventitemsvbox.setEventItemsModel(overalleventitems);
		}
		
		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);
		schedulesavevbox.setVisible(false);
	}
	/**
	 * Same steps and order as the PTR0012 overload, with the TRT0008 view.
	 */
	protected void displayScheduleE(TRT0008 model) throws Exception{
		scheduleElement = model;

		setUpLinks();

		schedulePlaceholder.getChildren().clear();
		
		TaxReturnTRT0008VBox taxReturnTRT0008VBox = new TaxReturnTRT0008VBox(this);
		taxReturnTRT0008VBox.initialize();
		taxReturnTRT0008VBox.setModel(model);
		taxReturnTRT0008VBox.setBusinessDetails(business.getBusinessMasterFile());
		taxReturnTRT0008VBox.setProfileDetails(profileXBRL);
		schedulePlaceholder.getChildren().add(taxReturnTRT0008VBox);

		zalrotroSchedule = taxReturnTRT0008VBox;
		updateSchedule();
		
		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);

		if (model != null) {
			EventItems businesseventitems = model.getBusinessEventItems();
			if (businesseventitems != null)
				businesseventitemsvbox.setEventItemsModel(businesseventitems);
			
			EventItems overalleventitems = model.getOverallEventItems();
			if (overalleventitems != null)
				overalleventitemsvbox.setEventItemsModel(overalleventitems);
		}
		
		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);
		schedulesavevbox.setVisible(false);
	}
	/**
	 * Same steps and order as the PTR0012 overload, with the TRT0009 view.
	 */
	protected void displayScheduleE(TRT0009 model) throws Exception{
		scheduleElement = model;

		setUpLinks();

		schedulePlaceholder.getChildren().clear();
		
		TaxReturnTRT0009VBox taxReturnTRT0009VBox = new TaxReturnTRT0009VBox(this);
		taxReturnTRT0009VBox.initialize();
		taxReturnTRT0009VBox.setModel(model);
		taxReturnTRT0009VBox.setBusinessDetails(business.getBusinessMasterFile());
		taxReturnTRT0009VBox.setProfileDetails(profileXBRL);
		schedulePlaceholder.getChildren().add(taxReturnTRT0009VBox);

		zalrotroSchedule = taxReturnTRT0009VBox;
		updateSchedule();
		
		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);

		if (model != null) {
			EventItems businesseventitems = model.getBusinessEventItems();
			if (businesseventitems != null)
				businesseventitemsvbox.setEventItemsModel(businesseventitems);
			
			EventItems overalleventitems = model.getOverallEventItems();
			if (overalleventitems != null)
				overalleventitemsvbox.setEventItemsModel(overalleventitems);
		}
		
		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);
		schedulesavevbox.setVisible(false);
	}
	/**
	 * Same steps and order as the PTR0012 overload, with the TRT0010 view.
	 */
	protected void displayScheduleE(TRT0010 model) throws Exception{
		scheduleElement = model;

		setUpLinks();

		schedulePlaceholder.getChildren().clear();
		
		TaxReturnTRT0010VBox taxReturnTRT0010VBox = new TaxReturnTRT0010VBox(this);
		taxReturnTRT0010VBox.initialize();
		taxReturnTRT0010VBox.setModel(model);
		taxReturnTRT0010VBox.setBusinessDetails(business.getBusinessMasterFile());
		taxReturnTRT0010VBox.setProfileDetails(profileXBRL);
		schedulePlaceholder.getChildren().add(taxReturnTRT0010VBox);

		zalrotroSchedule = taxReturnTRT0010VBox;
		updateSchedule();
		
		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);

		if (model != null) {
			EventItems businesseventitems = model.getBusinessEventItems();
			if (businesseventitems != null)
				businesseventitemsvbox.setEventItemsModel(businesseventitems);
			
			EventItems overalleventitems = model.getOverallEventItems();
			if (overalleventitems != null)
				overalleventitemsvbox.setEventItemsModel(overalleventitems);
		}
		
		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);
		schedulesavevbox.setVisible(false);
	}
	/**
	 * Same steps and order as the PTR0012 overload, with the TRT0011 view.
	 */
	protected void displayScheduleE(TRT0011 model) throws Exception{
		scheduleElement = model;

		setUpLinks();

		schedulePlaceholder.getChildren().clear();
		
		TaxReturnTRT0011VBox taxReturnTRT0011VBox = new TaxReturnTRT0011VBox(this);
		taxReturnTRT0011VBox.initialize();
		taxReturnTRT0011VBox.setModel(model);
		taxReturnTRT0011VBox.setBusinessDetails(business.getBusinessMasterFile());
		taxReturnTRT0011VBox.setProfileDetails(profileXBRL);
		schedulePlaceholder.getChildren().add(taxReturnTRT0011VBox);

		zalrotroSchedule = taxReturnTRT0011VBox;
		updateSchedule();
		
		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);

		if (model != null) {
			EventItems businesseventitems = model.getBusinessEventItems();
			if (businesseventitems != null)
				businesseventitemsvbox.setEventItemsModel(businesseventitems);
			
			EventItems overalleventitems = model.getOverallEventItems();
			if (overalleventitems != null)
				overalleventitemsvbox.setEventItemsModel(overalleventitems);
		}
		
		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);
		schedulesavevbox.setVisible(false);
	}
	/**
	 * Same steps and order as the PTR0012 overload, with the TRT0012 view.
	 */
	protected void displayScheduleE(TRT0012 model) throws Exception{
		scheduleElement = model;

		setUpLinks();

		schedulePlaceholder.getChildren().clear();
		
		TaxReturnTRT0012VBox taxReturnTRT0012VBox = new TaxReturnTRT0012VBox(this);
		taxReturnTRT0012VBox.initialize();
		taxReturnTRT0012VBox.setModel(model);
		taxReturnTRT0012VBox.setBusinessDetails(business.getBusinessMasterFile());
		taxReturnTRT0012VBox.setProfileDetails(profileXBRL);
		schedulePlaceholder.getChildren().add(taxReturnTRT0012VBox);

		zalrotroSchedule = taxReturnTRT0012VBox;
		updateSchedule();
		
		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);

		if (model != null) {
			EventItems businesseventitems = model.getBusinessEventItems();
			if (businesseventitems != null)
				businesseventitemsvbox.setEventItemsModel(businesseventitems);
			
			EventItems overalleventitems = model.getOverallEventItems();
			if (overalleventitems != null)
				overalleventitemsvbox.setEventItemsModel(overalleventitems);
		}
		
		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);
		schedulesavevbox.setVisible(false);
	}
	/**
	 * Same steps and order as the PTR0012 overload, with the SMSF0008 view.
	 */
	protected void displayScheduleE(SMSF0008 model) throws Exception{
		scheduleElement = model;

		setUpLinks();

		schedulePlaceholder.getChildren().clear();
		TaxReturnSMSF0008VBox taxReturnSMSF0008VBox = new TaxReturnSMSF0008VBox(this);
		taxReturnSMSF0008VBox.initialize();
		taxReturnSMSF0008VBox.setModel(model);
		taxReturnSMSF0008VBox.setBusinessDetails(business.getBusinessMasterFile());
		taxReturnSMSF0008VBox.setProfileDetails(profileXBRL);
		schedulePlaceholder.getChildren().add(taxReturnSMSF0008VBox);
		
		zalrotroSchedule = taxReturnSMSF0008VBox;
		updateSchedule();
		
		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);
		
		if (model != null) {
			EventItems businesseventitems = model.getBusinessEventItems();
			if (businesseventitems != null)
				businesseventitemsvbox.setEventItemsModel(businesseventitems);
			
			EventItems overalleventitems = model.getOverallEventItems();
			if (overalleventitems != null)
				overalleventitemsvbox.setEventItemsModel(overalleventitems);
		}
		
		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);
		schedulesavevbox.setVisible(false);
	}
	/**
	 * Same steps and order as the PTR0012 overload, with the SMSF0009 view.
	 */
	protected void displayScheduleE(SMSF0009 model) throws Exception{
		scheduleElement = model;

		setUpLinks();

		schedulePlaceholder.getChildren().clear();
		TaxReturnSMSF0009VBox taxReturnSMSF0009VBox = new TaxReturnSMSF0009VBox(this);
		taxReturnSMSF0009VBox.initialize();
		taxReturnSMSF0009VBox.setModel(model);
		taxReturnSMSF0009VBox.setBusinessDetails(business.getBusinessMasterFile());
		taxReturnSMSF0009VBox.setProfileDetails(profileXBRL);
		schedulePlaceholder.getChildren().add(taxReturnSMSF0009VBox);
		
		zalrotroSchedule = taxReturnSMSF0009VBox;
		updateSchedule();
		
		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);
		
		if (model != null) {
			EventItems businesseventitems = model.getBusinessEventItems();
			if (businesseventitems != null)
				businesseventitemsvbox.setEventItemsModel(businesseventitems);
			
			EventItems overalleventitems = model.getOverallEventItems();
			if (overalleventitems != null)
				overalleventitemsvbox.setEventItemsModel(overalleventitems);
		}
		
		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);
		schedulesavevbox.setVisible(false);
	}
	/**
	 * Same steps and order as the PTR0012 overload, with the SMSF0010 view.
	 */
	protected void displayScheduleE(SMSF0010 model) throws Exception{
		scheduleElement = model;

		setUpLinks();

		schedulePlaceholder.getChildren().clear();
		TaxReturnSMSF0010VBox taxReturnSMSF0010VBox = new TaxReturnSMSF0010VBox(this);
		taxReturnSMSF0010VBox.initialize();
		taxReturnSMSF0010VBox.setModel(model);
		taxReturnSMSF0010VBox.setBusinessDetails(business.getBusinessMasterFile());
		taxReturnSMSF0010VBox.setProfileDetails(profileXBRL);
		schedulePlaceholder.getChildren().add(taxReturnSMSF0010VBox);
		
		zalrotroSchedule = taxReturnSMSF0010VBox;
		updateSchedule();
		
		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);
		
		if (model != null) {
			EventItems businesseventitems = model.getBusinessEventItems();
			if (businesseventitems != null)
				businesseventitemsvbox.setEventItemsModel(businesseventitems);
			
			EventItems overalleventitems = model.getOverallEventItems();
			if (overalleventitems != null)
				overalleventitemsvbox.setEventItemsModel(overalleventitems);
		}
		
		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);
		schedulesavevbox.setVisible(false);
	}
	/**
	 * Same steps and order as the PTR0012 overload, with the SMSF0011 view.
	 */
	protected void displayScheduleE(SMSF0011 model) throws Exception{
		scheduleElement = model;

		setUpLinks();

		schedulePlaceholder.getChildren().clear();
		TaxReturnSMSF0011VBox taxReturnSMSF0011VBox = new TaxReturnSMSF0011VBox(this);
		taxReturnSMSF0011VBox.initialize();
		taxReturnSMSF0011VBox.setModel(model);
		taxReturnSMSF0011VBox.setBusinessDetails(business.getBusinessMasterFile());
		taxReturnSMSF0011VBox.setProfileDetails(profileXBRL);
		schedulePlaceholder.getChildren().add(taxReturnSMSF0011VBox);
		
		zalrotroSchedule = taxReturnSMSF0011VBox;
		updateSchedule();
		
		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);
		
		if (model != null) {
			EventItems businesseventitems = model.getBusinessEventItems();
			if (businesseventitems != null)
				businesseventitemsvbox.setEventItemsModel(businesseventitems);
			
			EventItems overalleventitems = model.getOverallEventItems();
			if (overalleventitems != null)
				overalleventitemsvbox.setEventItemsModel(overalleventitems);
		}
		
		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);
		schedulesavevbox.setVisible(false);
	}
	/**
	 * Same steps and order as the PTR0012 overload, with the SMSF0012 view.
	 */
	protected void displayScheduleE(SMSF0012 model) throws Exception{
		scheduleElement = model;

		setUpLinks();

		schedulePlaceholder.getChildren().clear();
		TaxReturnSMSF0012VBox taxReturnSMSF0012VBox = new TaxReturnSMSF0012VBox(this);
		taxReturnSMSF0012VBox.initialize();
		taxReturnSMSF0012VBox.setModel(model);
		taxReturnSMSF0012VBox.setBusinessDetails(business.getBusinessMasterFile());
		taxReturnSMSF0012VBox.setProfileDetails(profileXBRL);
		schedulePlaceholder.getChildren().add(taxReturnSMSF0012VBox);
		
		zalrotroSchedule = taxReturnSMSF0012VBox;
		updateSchedule();
		
		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);
		
		if (model != null) {
			EventItems businesseventitems = model.getBusinessEventItems();
			if (businesseventitems != null)
				businesseventitemsvbox.setEventItemsModel(businesseventitems);
			
			EventItems overalleventitems = model.getOverallEventItems();
			if (overalleventitems != null)
				overalleventitemsvbox.setEventItemsModel(overalleventitems);
		}
		
		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);
		schedulesavevbox.setVisible(false);
	}
}
