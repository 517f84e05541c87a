package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.tr2018.ZalrotroSchedule;
import au.com.zalrotro.tr2018.TaxReturnCGNFT0002VBox;
import au.com.zalrotro.tr2018.TaxReturnDIS0003VBox;
import au.com.zalrotro.tr2018.TaxReturnSMSF0008VBox;
import au.com.zalrotro.tr2019.TaxReturnSMSF0009VBox;
import au.com.zalrotro.tr2020.TaxReturnSMSF0010VBox;
import au.com.zalrotro.tr2021.TaxReturnSMSF0011VBox;
import au.com.zalrotro.tr2023.TaxReturnSMSF0012VBox;
import au.com.zalrotro.tr2024.TaxReturnSMSF0013VBox;
import au.com.zalrotro.tr2025.TaxReturnSMSF0014VBox;
import au.com.zalrotro.tr2025.TaxReturnTRT0013VBox;
import au.com.zalrotro.tr2026.TaxReturnSMSF0015VBox;
import au.com.zalrotro.tr2026.TaxReturnTRT0014VBox;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.CGNFT0002;
import au.com.zalrotro.trn.DIS0003;
import au.com.zalrotro.trn.EventItems;
import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.trn.SMSF0008;
import au.com.zalrotro.trn.SMSF0009;
import au.com.zalrotro.trn.SMSF0010;
import au.com.zalrotro.trn.SMSF0011;
import au.com.zalrotro.trn.SMSF0012;
import au.com.zalrotro.trn.SMSF0013;
import au.com.zalrotro.trn.SMSF0014;
import au.com.zalrotro.trn.SMSF0015;
import au.com.zalrotro.trn.TRT0013;
import au.com.zalrotro.trn.TRT0014;
import au.com.zalrotro.trn.TaxReturn;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroVBox;
import javafx.fxml.FXML;
import javafx.scene.layout.VBox;

/*
 * Routines of the TaxReturnTaxReturnController class that display a schedule
 * in the tax return form, wiring in its event items and choosing which save
 * panel is shown.
 *
 * Members used here, declared elsewhere in the class:
 *   protected void setUpLinks()
 *   public void updateSchedule()
 */
public class TaxReturnTaxReturnController extends ZalrotroFormController implements ErrorDisplay, SearchListener
{
	protected Business business; // Business whose master file details are shown on the schedule

	protected Profile profileXBRL; // Profile model which hold XBRL details to display in tax return form

	protected TaxReturn taxReturn; // Tax return being displayed; its status decides whether details are filled in

	protected ZalrotroSchedule zalrotroSchedule; // Interface which handles all interaction with a Zalrotro Schedule

	protected ZalrotroElement scheduleElement; // Model of the selected Business or Schedule element. Contain Event Item.

	@FXML
	protected ZalrotroVBox schedulePlaceholder; // Placeholder for the displayed Zalrotro schedule or element

	@FXML
	protected VBox mainformsavevbox; // Placeholder for Save buttons on main form

	@FXML
	protected VBox schedulesavevbox; // Placeholder for Save button on schedule

	@FXML
	protected EventItemsVBox overalleventitemsvbox; // Overall Event item to display beside the schedule

	@FXML
	protected EventItemsVBox businesseventitemsvbox; // Business Event item to display beside the schedule

	/**
	 * Shows a TRT0013 schedule in the placeholder, replacing whatever was there. It fills in
	 * business and agent details unless the return is lodged, refreshes the values, swaps in the
	 * schedule's event items, and shows the main form save buttons. The other displayScheduleE
	 * overloads follow the same steps in the same order.
	 */
	protected void displayScheduleE(TRT0013 schedule) throws Exception
	{

		// Assigned before setUpLinks() runs, so anything that reads scheduleElement during that
		// call sees this schedule, not the one being replaced.
		scheduleElement = schedule;
		setUpLinks();

		// Set up tax return schedule for display
		schedulePlaceholder.getChildren().clear();
		// The placeholder is already empty at this point. If the constructor, initialize() or
		// setModel() throws, the exception leaves it empty while scheduleElement already points at
		// this schedule.
		TaxReturnTRT0013VBox taxreturntrt0013vbox = new TaxReturnTRT0013VBox(this);
		taxreturntrt0013vbox.initialize();
		taxreturntrt0013vbox.setModel(schedule);
		// Business and agent details are only filled in while the return is not lodged
		String status = taxReturn.getTaxReturnStatus();
		// A null status counts as not lodged. Only the exact, case-sensitive string
		// "lodge_complete" skips the details. taxReturn must never be null, and business must be
		// non-null whenever this branch runs.
		if (status == null || !status.equals("lodge_complete"))
		{
			// Set business details on the schedule
			taxreturntrt0013vbox.setBusinessDetails(business.getBusinessMasterFile());

			// Set agent details on the schedule
			taxreturntrt0013vbox.setProfileDetails(profileXBRL);
		}
		// Added after the clear above, so the placeholder holds just this one schedule.
		schedulePlaceholder.getChildren().add(taxreturntrt0013vbox);
		// Assigned before updateSchedule() so any refresh that goes through zalrotroSchedule reaches
		// this VBox and not the one just removed.
		zalrotroSchedule = taxreturntrt0013vbox;

		// Refresh schedule values
		updateSchedule();

		// Remove any existing Event Items then add business and overall if they exist
		businesseventitemsvbox.setEventItemsModel(null);
		// Both panels are reset first so a schedule with no business or overall items does not
		// keep showing the previous schedule's items.
		overalleventitemsvbox.setEventItemsModel(null);
		// A null schedule skips both lookups, leaving both event item panels cleared.
		if (schedule != null)
		{
			EventItems businesseventitems = schedule.getBusinessEventItems();
			if (businesseventitems != null)
			{
				businesseventitemsvbox.setEventItemsModel(businesseventitems);
			}

			EventItems overalleventitems = schedule.getOverallEventItems();
			if (overalleventitems != null)
			{
				overalleventitemsvbox.setEventItemsModel(overalleventitems);
			}
		}

		// Set buttons on the page to allow saving of the Tax Return
		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		// The save panel is hidden with setManaged(false) as well as setVisible(false). A node
		// that is only invisible still takes up layout space in its parent.
		schedulesavevbox.setManaged(false);
		schedulesavevbox.setVisible(false);
	}

	/**
	 * Same steps as the TRT0013 overload, for a TRT0014 schedule shown with a
	 * TaxReturnTRT0014VBox.
	 */
	protected void displayScheduleE(TRT0014 schedule) throws Exception
	{

		scheduleElement = schedule;
		setUpLinks();

		// Set up tax return schedule for display
		schedulePlaceholder.getChildren().clear();
		TaxReturnTRT0014VBox taxreturntrt0014vbox = new TaxReturnTRT0014VBox(this);
		taxreturntrt0014vbox.initialize();
		taxreturntrt0014vbox.setModel(schedule);
		// Business and agent details are only filled in while the return is not lodged
		String status = taxReturn.getTaxReturnStatus();
		// A null status counts as not lodged. business must be non-null on this path.
		if (status == null || !status.equals("lodge_complete"))
		{
			// Set business details on the schedule
			taxreturntrt0014vbox.setBusinessDetails(business.getBusinessMasterFile());

			// Set agent details on the schedule
			taxreturntrt0014vbox.setProfileDetails(profileXBRL);
		}
		schedulePlaceholder.getChildren().add(taxreturntrt0014vbox);
		// Assigned before updateSchedule() so the refresh works on the new VBox.
		zalrotroSchedule = taxreturntrt0014vbox;

		// Refresh schedule values
		updateSchedule();

		// Remove any existing Event Items then add business and overall if they exist
		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);
		if (schedule != null)
		{
			EventItems businesseventitems = schedule.getBusinessEventItems();
			if (businesseventitems != null)
			{
				businesseventitemsvbox.setEventItemsModel(businesseventitems);
			}

			EventItems overalleventitems = schedule.getOverallEventItems();
			if (overalleventitems != null)
			{
				overalleventitemsvbox.setEventItemsModel(overalleventitems);
			}
		}

		// Set buttons on the page to allow saving of the Tax Return
		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);
		schedulesavevbox.setVisible(false);
	}

	/**
	 * Same steps as the TRT0013 overload, for an SMSF0008 schedule shown with a
	 * TaxReturnSMSF0008VBox.
	 */
	protected void displayScheduleE(SMSF0008 schedule) throws Exception
	{

		scheduleElement = schedule;
		setUpLinks();

		// Set up tax return schedule for display
		schedulePlaceholder.getChildren().clear();
		TaxReturnSMSF0008VBox taxreturnsmsf0008vbox = new TaxReturnSMSF0008VBox(this);
		taxreturnsmsf0008vbox.initialize();
		taxreturnsmsf0008vbox.setModel(schedule);
		// Business and agent details are only filled in while the return is not lodged
		String status = taxReturn.getTaxReturnStatus();
		// A null status counts as not lodged. business must be non-null on this path.
		if (status == null || !status.equals("lodge_complete"))
		{
			// Set business details on the schedule
			taxreturnsmsf0008vbox.setBusinessDetails(business.getBusinessMasterFile());

			// Set agent details on the schedule
			taxreturnsmsf0008vbox.setProfileDetails(profileXBRL);
		}
		schedulePlaceholder.getChildren().add(taxreturnsmsf0008vbox);
		zalrotroSchedule = taxreturnsmsf0008vbox;

		// Refresh schedule values
		updateSchedule();

		// Remove any existing Event Items then add business and overall if they exist
		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);
		if (schedule != null)
		{
			EventItems businesseventitems = schedule.getBusinessEventItems();
			if (businesseventitems != null)
			{
				businesseventitemsvbox.setEventItemsModel(businesseventitems);
			}

			EventItems overalleventitems = schedule.getOverallEventItems();
			if (overalleventitems != null)
			{
				overalleventitemsvbox.setEventItemsModel(overalleventitems);
			}
		}

		// Set buttons on the page to allow saving of the Tax Return
		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);
		schedulesavevbox.setVisible(false);
	}

	/**
	 * Same steps as the TRT0013 overload, for an SMSF0009 schedule shown with a
	 * TaxReturnSMSF0009VBox.
	 */
	protected void displayScheduleE(SMSF0009 schedule) throws Exception
	{

		scheduleElement = schedule;
		setUpLinks();

		// Set up tax return schedule for display
		schedulePlaceholder.getChildren().clear();
		TaxReturnSMSF0009VBox taxreturnsmsf0009vbox = new TaxReturnSMSF0009VBox(this);
		taxreturnsmsf0009vbox.initialize();
		taxreturnsmsf0009vbox.setModel(schedule);
		// Business and agent details are only filled in while the return is not lodged
		String status = taxReturn.getTaxReturnStatus();
		// A null status counts as not lodged. business must be non-null on this path.
		if (status == null || !status.equals("lodge_complete"))
		{
			// Set business details on the schedule
			taxreturnsmsf0009vbox.setBusinessDetails(business.getBusinessMasterFile());

			// Set agent details on the schedule
			taxreturnsmsf0009vbox.setProfileDetails(profileXBRL);
		}
		schedulePlaceholder.getChildren().add(taxreturnsmsf0009vbox);
		zalrotroSchedule = taxreturnsmsf0009vbox;

		// Refresh schedule values
		updateSchedule();

		// Remove any existing Event Items then add business and overall if they exist
		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);
		if (schedule != null)
		{
			EventItems businesseventitems = schedule.getBusinessEventItems();
			if (businesseventitems != null)
			{
				businesseventitemsvbox.setEventItemsModel(businesseventitems);
			}

			EventItems overalleventitems = schedule.getOverallEventItems();
			if (overalleventitems != null)
			{
				overalleventitemsvbox.setEventItemsModel(overalleventitems);
			}
		}

		// Set buttons on the page to allow saving of the Tax Return
		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);
		schedulesavevbox.setVisible(false);
	}

	/**
	 * Same steps as the TRT0013 overload, for an SMSF0010 schedule shown with a
	 * TaxReturnSMSF0010VBox.
	 */
	protected void displayScheduleE(SMSF0010 schedule) throws Exception
	{

		scheduleElement = schedule;
		setUpLinks();

		// Set up tax return schedule for display
		schedulePlaceholder.getChildren().clear();
		TaxReturnSMSF0010VBox taxreturnsmsf0010vbox = new TaxReturnSMSF0010VBox(this);
		taxreturnsmsf0010vbox.initialize();
		taxreturnsmsf0010vbox.setModel(schedule);
		// Business and agent details are only filled in while the return is not lodged
		String status = taxReturn.getTaxReturnStatus();
		// A null status counts as not lodged. business must be non-null on this path.
		if (status == null || !status.equals("lodge_complete"))
		{
			// Set business details on the schedule
			taxreturnsmsf0010vbox.setBusinessDetails(business.getBusinessMasterFile());

			// Set agent details on the schedule
			taxreturnsmsf0010vbox.setProfileDetails(profileXBRL);
		}
		schedulePlaceholder.getChildren().add(taxreturnsmsf0010vbox);
		zalrotroSchedule = taxreturnsmsf0010vbox;

		// Refresh schedule values
		updateSchedule();

		// Remove any existing Event Items then add business and overall if they exist
		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);
		if (schedule != null)
		{
			EventItems businesseventitems = schedule.getBusinessEventItems();
			if (businesseventitems != null)
			{
				businesseventitemsvbox.setEventItemsModel(businesseventitems);
			}

			EventItems overalleventitems = schedule.getOverallEventItems();
			if (overalleventitems != null)
			{
				overalleventitemsvbox.setEventItemsModel(overalleventitems);
			}
		}

		// Set buttons on the page to allow saving of the Tax Return
		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);
		schedulesavevbox.setVisible(false);
	}

	/**
	 * Same steps as the TRT0013 overload, for an SMSF0011 schedule shown with a
	 * TaxReturnSMSF0011VBox.
	 */
	protected void displayScheduleE(SMSF0011 schedule) throws Exception
	{

		scheduleElement = schedule;
		setUpLinks();

		// Set up tax return schedule for display
		schedulePlaceholder.getChildren().clear();
		TaxReturnSMSF0011VBox taxreturnsmsf0011vbox = new TaxReturnSMSF0011VBox(this);
		taxreturnsmsf0011vbox.initialize();
		taxreturnsmsf0011vbox.setModel(schedule);
		// Business and agent details are only filled in while the return is not lodged
		String status = taxReturn.getTaxReturnStatus();
		// A null status counts as not lodged. business must be non-null on this path.
		if (status == null || !status.equals("lodge_complete"))
		{
			// Set business details on the schedule
			taxreturnsmsf0011vbox.setBusinessDetails(business.getBusinessMasterFile());

			// Set agent details on the schedule
			taxreturnsmsf0011vbox.setProfileDetails(profileXBRL);
		}
		schedulePlaceholder.getChildren().add(taxreturnsmsf0011vbox);
		zalrotroSchedule = taxreturnsmsf0011vbox;

		// Refresh schedule values
		updateSchedule();

		// Remove any existing Event Items then add business and overall if they exist
		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);
		if (schedule != null)
		{
			EventItems businesseventitems = schedule.getBusinessEventItems();
			if (businesseventitems != null)
			{
				businesseventitemsvbox.setEventItemsModel(businesseventitems);
			}

			EventItems overalleventitems = schedule.getOverallEventItems();
			if (overalleventitems != null)
			{
				overalleventitemsvbox.setEventItemsModel(overalleventitems);
			}
		}

		// Set buttons on the page to allow saving of the Tax Return
		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);
		schedulesavevbox.setVisible(false);
	}

	/**
	 * Same steps as the TRT0013 overload, for an SMSF0012 schedule shown with a
	 * TaxReturnSMSF0012VBox.
	 */
	protected void displayScheduleE(SMSF0012 schedule) throws Exception
	{

		scheduleElement = schedule;
		setUpLinks();

		// Set up tax return schedule for display
		schedulePlaceholder.getChildren().clear();
		TaxReturnSMSF0012VBox taxreturnsmsf0012vbox = new TaxReturnSMSF0012VBox(this);
		taxreturnsmsf0012vbox.initialize();
		taxreturnsmsf0012vbox.setModel(schedule);
		// Business and agent details are only filled in while the return is not lodged
		String status = taxReturn.getTaxReturnStatus();
		// A null status counts as not lodged. business must be non-null on this path.
		if (status == null || !status.equals("lodge_complete"))
		{
			// Set business details on the schedule
			taxreturnsmsf0012vbox.setBusinessDetails(business.getBusinessMasterFile());

			// Set agent details on the schedule
			taxreturnsmsf0012vbox.setProfileDetails(profileXBRL);
		}
		schedulePlaceholder.getChildren().add(taxreturnsmsf0012vbox);
		zalrotroSchedule = taxreturnsmsf0012vbox;

		// Refresh schedule values
		updateSchedule();

		// Remove any existing Event Items then add business and overall if they exist
		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);
		if (schedule != null)
		{
			EventItems businesseventitems = schedule.getBusinessEventItems();
			if (businesseventitems != null)
			{
				businesseventitemsvbox.setEventItemsModel(businesseventitems);
			}

			EventItems overalleventitems = schedule.getOverallEventItems();
			if (overalleventitems != null)
			{
				overalleventitemsvbox.setEventItemsModel(overalleventitems);
			}
		}

		// Set buttons on the page to allow saving of the Tax Return
		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);
		schedulesavevbox.setVisible(false);
	}

	/**
	 * Same steps as the TRT0013 overload, for an SMSF0013 schedule shown with a
	 * TaxReturnSMSF0013VBox.
	 */
	protected void displayScheduleE(SMSF0013 schedule) throws Exception
	{

		scheduleElement = schedule;
		setUpLinks();

		// Set up tax return schedule for display
		schedulePlaceholder.getChildren().clear();
		TaxReturnSMSF0013VBox taxreturnsmsf0013vbox = new TaxReturnSMSF0013VBox(this);
		taxreturnsmsf0013vbox.initialize();
		taxreturnsmsf0013vbox.setModel(schedule);
		// Business and agent details are only filled in while the return is not lodged
		String status = taxReturn.getTaxReturnStatus();
		// A null status counts as not lodged. business must be non-null on this path.
		if (status == null || !status.equals("lodge_complete"))
		{
			// Set business details on the schedule
			taxreturnsmsf0013vbox.setBusinessDetails(business.getBusinessMasterFile());

			// Set agent details on the schedule
			taxreturnsmsf0013vbox.setProfileDetails(profileXBRL);
		}
		schedulePlaceholder.getChildren().add(taxreturnsmsf0013vbox);
		zalrotroSchedule = taxreturnsmsf0013vbox;

		// Refresh schedule values
		updateSchedule();

		// Remove any existing Event Items then add business and overall if they exist
		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);
		if (schedule != null)
		{
			EventItems businesseventitems = schedule.getBusinessEventItems();
			if (businesseventitems != null)
			{
				businesseventitemsvbox.setEventItemsModel(businesseventitems);
			}

			EventItems overalleventitems = schedule.getOverallEventItems();
			if (overalleventitems != null)
			{
				overalleventitemsvbox.setEventItemsModel(overalleventitems);
			}
		}

		// Set buttons on the page to allow saving of the Tax Return
		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);
		schedulesavevbox.setVisible(false);
	}

	/**
	 * Same steps as the TRT0013 overload, for an SMSF0014 schedule shown with a
	 * TaxReturnSMSF0014VBox.
	 */
	protected void displayScheduleE(SMSF0014 schedule) throws Exception
	{

		scheduleElement = schedule;
		setUpLinks();

		// Set up tax return schedule for display
		schedulePlaceholder.getChildren().clear();
		TaxReturnSMSF0014VBox taxreturnsmsf0014vbox = new TaxReturnSMSF0014VBox(this);
		taxreturnsmsf0014vbox.initialize();
		taxreturnsmsf0014vbox.setModel(schedule);
		// Business and agent details are only filled in while the return is not lodged
		String status = taxReturn.getTaxReturnStatus();
		// A null status counts as not lodged. business must be non-null on this path.
		if (status == null || !status.equals("lodge_complete"))
		{
			// Set business details on the schedule
			taxreturnsmsf0014vbox.setBusinessDetails(business.getBusinessMasterFile());

			// Set agent details on the schedule
			taxreturnsmsf0014vbox.setProfileDetails(profileXBRL);
		}
		schedulePlaceholder.getChildren().add(taxreturnsmsf0014vbox);
		zalrotroSchedule = taxreturnsmsf0014vbox;

		// Refresh schedule values
		updateSchedule();

		// Remove any existing Event Items then add business and overall if they exist
		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);
		if (schedule != null)
		{
			EventItems businesseventitems = schedule.getBusinessEventItems();
			if (businesseventitems != null)
			{
				businesseventitemsvbox.setEventItemsModel(businesseventitems);
			}

			EventItems overalleventitems = schedule.getOverallEventItems();
			if (overalleventitems != null)
			{
				overalleventitemsvbox.setEventItemsModel(overalleventitems);
			}
		}

		// Set buttons on the page to allow saving of the Tax Return
		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);
		schedulesavevbox.setVisible(false);
	}

	/**
	 * Same steps as the TRT0013 overload, for an SMSF0015 schedule shown with a
	 * TaxReturnSMSF0015VBox.
	 */
	protected void displayScheduleE(SMSF0015 schedule) throws Exception
	{

		scheduleElement = schedule;
		setUpLinks();

		// Set up tax return schedule for display
		schedulePlaceholder.getChildren().clear();
		TaxReturnSMSF0015VBox taxreturnsmsf0015vbox = new TaxReturnSMSF0015VBox(this);
		taxreturnsmsf0015vbox.initialize();
		taxreturnsmsf0015vbox.setModel(schedule);
		// Business and agent details are only filled in while the return is not lodged
		String status = taxReturn.getTaxReturnStatus();
		// A null status counts as not lodged. business must be non-null on this path.
		if (status == null || !status.equals("lodge_complete"))
		{
			// Set business details on the schedule
			taxreturnsmsf0015vbox.setBusinessDetails(business.getBusinessMasterFile());

			// Set agent details on the schedule
			taxreturnsmsf0015vbox.setProfileDetails(profileXBRL);
		}
		schedulePlaceholder.getChildren().add(taxreturnsmsf0015vbox);
		zalrotroSchedule = taxreturnsmsf0015vbox;

		// Refresh schedule values
		updateSchedule();

		// Remove any existing Event Items then add business and overall if they exist
		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);
		if (schedule != null)
		{
			EventItems businesseventitems = schedule.getBusinessEventItems();
			if (businesseventitems != null)
			{
				businesseventitemsvbox.setEventItemsModel(businesseventitems);
			}

			EventItems overalleventitems = schedule.getOverallEventItems();
			if (overalleventitems != null)
			{
				overalleventitemsvbox.setEventItemsModel(overalleventitems);
			}
		}

		// Set buttons on the page to allow saving of the Tax Return
		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);
		schedulesavevbox.setVisible(false);
	}

	/**
	 * Shows a DIS0003 schedule with the same steps as the other overloads. The mainform flag picks
	 * the save panel: true shows the main form save buttons, as every other overload does, and
	 * false shows the schedule's own save button instead. Exactly one of the two save panels is
	 * left visible and managed.
	 */
	protected void displayScheduleE(DIS0003 schedule, boolean mainform) throws Exception
	{

		scheduleElement = schedule;
		setUpLinks();

		// Set up tax return schedule for display
		schedulePlaceholder.getChildren().clear();
		TaxReturnDIS0003VBox taxreturndis0003vbox = new TaxReturnDIS0003VBox(this);
		taxreturndis0003vbox.initialize();
		taxreturndis0003vbox.setModel(schedule);
		// Business and agent details are only filled in while the return is not lodged
		String status = taxReturn.getTaxReturnStatus();
		// A null status counts as not lodged. business must be non-null on this path.
		if (status == null || !status.equals("lodge_complete"))
		{
			// Set business details on the schedule
			taxreturndis0003vbox.setBusinessDetails(business.getBusinessMasterFile());

			// Set agent details on the schedule
			taxreturndis0003vbox.setProfileDetails(profileXBRL);
		}
		schedulePlaceholder.getChildren().add(taxreturndis0003vbox);
		// Assigned before updateSchedule() so the refresh works on the new VBox.
		zalrotroSchedule = taxreturndis0003vbox;

		// Refresh schedule values
		updateSchedule();

		// Remove any existing Event Items then add business and overall if they exist
		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);
		// A null schedule skips both lookups, leaving both event item panels cleared.
		if (schedule != null)
		{
			EventItems businesseventitems = schedule.getBusinessEventItems();
			if (businesseventitems != null)
			{
				businesseventitemsvbox.setEventItemsModel(businesseventitems);
			}

			EventItems overalleventitems = schedule.getOverallEventItems();
			if (overalleventitems != null)
			{
				overalleventitemsvbox.setEventItemsModel(overalleventitems);
			}
		}

		// Set default buttons on the page to allow saving of the Tax Return
		if (mainform)
		{
			// mainform is true, so the layout matches the non-flagged overloads.
			mainformsavevbox.setManaged(true);
			mainformsavevbox.setVisible(true);
			schedulesavevbox.setManaged(false);
			schedulesavevbox.setVisible(false);
		}
		else
		{
			// Set schedule buttons on the page
			mainformsavevbox.setManaged(false);
			mainformsavevbox.setVisible(false);
			// The main form panel is unmanaged as well as hidden, so it gives up its layout space
			// to the schedule save panel.
			schedulesavevbox.setManaged(true);
			schedulesavevbox.setVisible(true);
		}
	}

	/**
	 * Shows a CGNFT0002 schedule with the same steps as the DIS0003 overload, including the
	 * mainform choice between the main form save buttons (true) and the schedule's own save button
	 * (false).
	 */
	protected void displayScheduleE(CGNFT0002 schedule, boolean mainform) throws Exception
	{

		scheduleElement = schedule;
		setUpLinks();

		// Set up tax return schedule for display
		schedulePlaceholder.getChildren().clear();
		TaxReturnCGNFT0002VBox taxreturncgnft0002vbox = new TaxReturnCGNFT0002VBox(this);
		taxreturncgnft0002vbox.initialize();
		taxreturncgnft0002vbox.setModel(schedule);
		// Business and agent details are only filled in while the return is not lodged
		String status = taxReturn.getTaxReturnStatus();
		// A null status counts as not lodged. business must be non-null on this path.
		if (status == null || !status.equals("lodge_complete"))
		{
			// Set business details on the schedule
			taxreturncgnft0002vbox.setBusinessDetails(business.getBusinessMasterFile());

			// Set agent details on the schedule
			taxreturncgnft0002vbox.setProfileDetails(profileXBRL);
		}
		schedulePlaceholder.getChildren().add(taxreturncgnft0002vbox);
		// Assigned before updateSchedule() so the refresh works on the new VBox.
		zalrotroSchedule = taxreturncgnft0002vbox;

		// Refresh schedule values
		updateSchedule();

		// Remove any existing Event Items then add business and overall if they exist
		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);
		if (schedule != null)
		{
			EventItems businesseventitems = schedule.getBusinessEventItems();
			if (businesseventitems != null)
			{
				businesseventitemsvbox.setEventItemsModel(businesseventitems);
			}

			EventItems overalleventitems = schedule.getOverallEventItems();
			if (overalleventitems != null)
			{
				overalleventitemsvbox.setEventItemsModel(overalleventitems);
			}
		}

		// Set default buttons on the page to allow saving of the Tax Return
		if (mainform)
		{
			// mainform is true, so the layout matches the non-flagged overloads.
			mainformsavevbox.setManaged(true);
			mainformsavevbox.setVisible(true);
			schedulesavevbox.setManaged(false);
			schedulesavevbox.setVisible(false);
		}
		else
		{
			// Set schedule buttons on the page
			mainformsavevbox.setManaged(false);
			mainformsavevbox.setVisible(false);
			// Only the schedule save panel is left managed and visible.
			schedulesavevbox.setManaged(true);
			schedulesavevbox.setVisible(true);
		}
	}

}
