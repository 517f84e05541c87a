package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.tr2019.TaxReturnDDCTNS0001VBox;
import au.com.zalrotro.tr2019.TaxReturnRPTTAXPOS0001VBox;
import au.com.zalrotro.tr2020.TaxReturnINCDTLS0001VBox;
import au.com.zalrotro.tr2021.TaxReturnDDCTNS0001_2021VBox;
import au.com.zalrotro.tr2021.TaxReturnINCDTLS0002VBox;
import au.com.zalrotro.tr2022.TaxReturnINCDTLS0003VBox;
import au.com.zalrotro.tr2023.TaxReturnDDCTNS0001_2023VBox;
import au.com.zalrotro.tr2023.TaxReturnINCDTLS0004VBox;
import au.com.zalrotro.tr2023.TaxReturnRDTIS0006VBox;
import au.com.zalrotro.tr2024.TaxReturnDDCTNS0001_2024VBox;
import au.com.zalrotro.tr2024.TaxReturnINCDTLS0005VBox;
import au.com.zalrotro.tr2025.TaxReturnDDCTNS0001_2025VBox;
import au.com.zalrotro.tr2025.TaxReturnINCDTLS0006VBox;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.CTR0009;
import au.com.zalrotro.trn.DDCTNS0001;
import au.com.zalrotro.trn.EventItems;
import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.IITR0009;
import au.com.zalrotro.trn.INCDTLS0001;
import au.com.zalrotro.trn.INCDTLS0002;
import au.com.zalrotro.trn.INCDTLS0003;
import au.com.zalrotro.trn.INCDTLS0004;
import au.com.zalrotro.trn.INCDTLS0005;
import au.com.zalrotro.trn.INCDTLS0006;
import au.com.zalrotro.trn.PTR0007;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.trn.RDTIS0006;
import au.com.zalrotro.trn.RPTTAXPOS0001;
import au.com.zalrotro.trn.SMSF0008;
import au.com.zalrotro.trn.TRT0009;
import au.com.zalrotro.trn.TRT0012;
import au.com.zalrotro.trn.TaxReturn;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroVBox;
import java.util.List;
import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.layout.VBox;

/**
 * Controller for a single tax return screen. It swaps a schedule-specific pane into
 * schedulePlaceholder and toggles between the main and schedule save areas.
 */
public class TaxReturnTaxReturnController extends ZalrotroFormController implements ErrorDisplay,SearchListener
{

	protected Business business = null;
	protected Profile profileXBRL = null;
	protected String taxReturnType =null;
	protected ZalrotroTrnXBRL taxReturnXBRL = null;
	protected TaxReturn taxReturn = null;
	/**
	 * This holds the schedule currently shown, set by each displayScheduleE overload before
	 * setUpLinks runs.
	 */
	protected ZalrotroElement scheduleElement = null;
	
	@FXML
	protected ZalrotroVBox schedulePlaceholder;
	@FXML
	protected EventItemsVBox overalleventitemsvbox;
	@FXML
	protected EventItemsVBox businesseventitemsvbox;
	@FXML
	protected ZalrotroLabelAUSKeyCombo ausKeyCombo;
	@FXML
	protected VBox mainformsavevbox;
	@FXML
	protected VBox schedulesavevbox;
    
	

	/**
	 * Each displayScheduleE overload follows the same sequence. It records the schedule, resets
	 * links, replaces the placeholder content with a new pane, wires the event items and switches
	 * to the schedule save buttons.
	 */
	protected void displayScheduleE(RDTIS0006 schedule) throws Exception
	{
		// setUpLinks runs after this assignment, so scheduleElement must already hold the new
		// schedule.
		scheduleElement = schedule;
		setUpLinks();
		// The placeholder holds only one pane at a time. Clearing it first stops a previous
		// schedule's pane from staying on screen.
		schedulePlaceholder.getChildren().clear();
		TaxReturnRDTIS0006VBox vbox = new TaxReturnRDTIS0006VBox(this);
		// initialize runs before setModel, so the pane's controls exist before the model is bound
		// to them.
		vbox.initialize();
		vbox.setModel(schedule);
		vbox.setBusinessDetails(business.getBusinessMasterFile());
		vbox.setProfileDetails(profileXBRL);
		schedulePlaceholder.getChildren().add(vbox);
		updateSchedule();
		// Both event item panes are cleared first so items from the previous schedule do not stay
		// on screen. Only the business pane is refilled.
		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);
		if(schedule!=null)
		{
			EventItems eventItems = schedule.getBusinessEventItems();
			// A schedule without business event items leaves the business pane empty.
			if(eventItems!=null)
			{
		    	businesseventitemsvbox.setEventItemsModel(eventItems);
			}
		
		  
		}
		// setManaged(false) together with setVisible(false) hides the main save box and also
		// removes its space from the layout.
		mainformsavevbox.setManaged(false);
		mainformsavevbox.setVisible(false);
		schedulesavevbox.setManaged(true);
		schedulesavevbox.setVisible(true);
	}

	/**
	 * Picks the deductions pane by return type: iitr0012, 0011 and 0010 each get their own pane,
	 * iitr0008/0009 share one, and iitr0006/0007 share the base pane. Any other type, including
	 * null, throws before the placeholder is filled.
	 */
	protected void displayScheduleE(DDCTNS0001 schedule) throws Exception
	{
		scheduleElement = schedule;
		setUpLinks();
		schedulePlaceholder.getChildren().clear();
		TaxReturnDDCTNS0001VBox vbox;
		if (taxReturnType!=null && taxReturnType.equals("iitr0012"))
		{
			vbox = new TaxReturnDDCTNS0001_2025VBox(this);
		}
		else if (taxReturnType!=null && taxReturnType.equals("iitr0011"))
		{
			vbox = new TaxReturnDDCTNS0001_2024VBox(this);
		}
		else if (taxReturnType!=null && taxReturnType.equals("iitr0010"))
		{
			vbox = new TaxReturnDDCTNS0001_2023VBox(this);
		}
		else if (taxReturnType!=null && (taxReturnType.equals("iitr0008") || (taxReturnType.equals("iitr0009"))))
		{
			vbox = new TaxReturnDDCTNS0001_2021VBox(this);
		}
		else if (taxReturnType != null && (taxReturnType.equals("iitr0006") || (taxReturnType.equals("iitr0007"))))
		{
			vbox = new TaxReturnDDCTNS0001VBox(this);
		}
		else
		{
			throw new Exception("Unknown tax return type cannot add deductions schedule");
		}
		vbox.initialize();
		vbox.setModel(schedule);
		vbox.setBusinessDetails(business.getBusinessMasterFile());
		vbox.setProfileDetails(profileXBRL);
		schedulePlaceholder.getChildren().add(vbox);
		updateSchedule();
		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);
		if(schedule!=null)
		{
			EventItems eventItems = schedule.getBusinessEventItems();
			if(eventItems!=null)
			{
		    	businesseventitemsvbox.setEventItemsModel(eventItems);
			}
		}
		mainformsavevbox.setManaged(false);
		mainformsavevbox.setVisible(false);
		schedulesavevbox.setManaged(true);
		schedulesavevbox.setVisible(true);
	}

	
	protected void displayScheduleE(INCDTLS0001 schedule) throws Exception
	{
		scheduleElement = schedule;
		setUpLinks();
		schedulePlaceholder.getChildren().clear();
		TaxReturnINCDTLS0001VBox vbox = new TaxReturnINCDTLS0001VBox(this);
		vbox.initialize();
		vbox.setModel(schedule);
		vbox.setBusinessDetails(business.getBusinessMasterFile());
		vbox.setProfileDetails(profileXBRL);
		schedulePlaceholder.getChildren().add(vbox);
		updateSchedule();
		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);
		if(schedule!=null)
		{
			EventItems eventItems = schedule.getBusinessEventItems();
			if(eventItems!=null)
			{
		    	businesseventitemsvbox.setEventItemsModel(eventItems);
			}
		  
		}
		mainformsavevbox.setManaged(false);
		mainformsavevbox.setVisible(false);
		schedulesavevbox.setManaged(true);
		schedulesavevbox.setVisible(true);
	}
	
	protected void displayScheduleE(INCDTLS0002 schedule) throws Exception
	{
		scheduleElement = schedule;
		setUpLinks();
		schedulePlaceholder.getChildren().clear();
		TaxReturnINCDTLS0002VBox vbox = new TaxReturnINCDTLS0002VBox(this);
		vbox.initialize();
		vbox.setModel(schedule);
		vbox.setBusinessDetails(business.getBusinessMasterFile());
		vbox.setProfileDetails(profileXBRL);
		schedulePlaceholder.getChildren().add(vbox);
		updateSchedule();
		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);
		if(schedule!=null)
		{
			EventItems eventItems = schedule.getBusinessEventItems();
			if(eventItems!=null)
			{
		    	businesseventitemsvbox.setEventItemsModel(eventItems);
			}
		  
		}
		mainformsavevbox.setManaged(false);
		mainformsavevbox.setVisible(false);
		schedulesavevbox.setManaged(true);
		schedulesavevbox.setVisible(true);
	}
	protected void displayScheduleE(INCDTLS0003 schedule) throws Exception
	{
		scheduleElement = schedule;
		setUpLinks();
		schedulePlaceholder.getChildren().clear();
		TaxReturnINCDTLS0003VBox vbox = new TaxReturnINCDTLS0003VBox(this);
		vbox.initialize();
		vbox.setModel(schedule);
		vbox.setBusinessDetails(business.getBusinessMasterFile());
		vbox.setProfileDetails(profileXBRL);
		schedulePlaceholder.getChildren().add(vbox);
		updateSchedule();
		if(schedule!=null)
		{
			EventItems eventItems = schedule.getBusinessEventItems();
			if(eventItems!=null)
			{
		    	businesseventitemsvbox.setEventItemsModel(eventItems);
			}
		  
		}
		mainformsavevbox.setManaged(false);
		mainformsavevbox.setVisible(false);
		schedulesavevbox.setManaged(true);
		schedulesavevbox.setVisible(true);
	}
	
	protected void displayScheduleE(INCDTLS0004 schedule) throws Exception
	{
		scheduleElement = schedule;
		setUpLinks();
		schedulePlaceholder.getChildren().clear();
		TaxReturnINCDTLS0004VBox vbox = new TaxReturnINCDTLS0004VBox(this);
		vbox.initialize();
		vbox.setModel(schedule);
		vbox.setBusinessDetails(business.getBusinessMasterFile());
		vbox.setProfileDetails(profileXBRL);
		schedulePlaceholder.getChildren().add(vbox);
		updateSchedule();
		if(schedule!=null)
		{
			EventItems eventItems = schedule.getBusinessEventItems();
			if(eventItems!=null)
			{
		    	businesseventitemsvbox.setEventItemsModel(eventItems);
			}
		  
		}
		mainformsavevbox.setManaged(false);
		mainformsavevbox.setVisible(false);
		schedulesavevbox.setManaged(true);
		schedulesavevbox.setVisible(true);
	}
	
	protected void displayScheduleE(INCDTLS0005 schedule) throws Exception
	{
		scheduleElement = schedule;
		setUpLinks();
		schedulePlaceholder.getChildren().clear();
		TaxReturnINCDTLS0005VBox vbox = new TaxReturnINCDTLS0005VBox(this);
		vbox.initialize();
		vbox.setModel(schedule);
		vbox.setBusinessDetails(business.getBusinessMasterFile());
		vbox.setProfileDetails(profileXBRL);
		schedulePlaceholder.getChildren().add(vbox);
		updateSchedule();
		if(schedule!=null)
		{
			EventItems eventItems = schedule.getBusinessEventItems();
			if(eventItems!=null)
			{
		    	businesseventitemsvbox.setEventItemsModel(eventItems);
			}
		  
		}
		mainformsavevbox.setManaged(false);
		mainformsavevbox.setVisible(false);
		schedulesavevbox.setManaged(true);
		schedulesavevbox.setVisible(true);
	}
	
	
	protected void displayScheduleE(INCDTLS0006 schedule) throws Exception
	{
		scheduleElement = schedule;
		setUpLinks();
		schedulePlaceholder.getChildren().clear();
		TaxReturnINCDTLS0006VBox vbox = new TaxReturnINCDTLS0006VBox(this);
		vbox.initialize();
		vbox.setModel(schedule);
		vbox.setBusinessDetails(business.getBusinessMasterFile());
		vbox.setProfileDetails(profileXBRL);
		schedulePlaceholder.getChildren().add(vbox);
		updateSchedule();
		if(schedule!=null)
		{
			EventItems eventItems = schedule.getBusinessEventItems();
			if(eventItems!=null)
			{
		    	businesseventitemsvbox.setEventItemsModel(eventItems);
			}
		  
		}
		mainformsavevbox.setManaged(false);
		mainformsavevbox.setVisible(false);
		schedulesavevbox.setManaged(true);
		schedulesavevbox.setVisible(true);
	}
	protected void displayScheduleE(RPTTAXPOS0001 schedule) throws Exception
	{
		scheduleElement = schedule;
		setUpLinks();
		schedulePlaceholder.getChildren().clear();
		TaxReturnRPTTAXPOS0001VBox vbox = new TaxReturnRPTTAXPOS0001VBox(this);
		vbox.initialize();
		vbox.setModel(schedule);
		vbox.setBusinessDetails(business.getBusinessMasterFile());
		vbox.setProfileDetails(profileXBRL);
		schedulePlaceholder.getChildren().add(vbox);
		updateSchedule();
		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);
		if(schedule!=null)
		{
			EventItems eventItems = schedule.getBusinessEventItems();
			if(eventItems!=null)
			{
		    	businesseventitemsvbox.setEventItemsModel(eventItems);
			}
		  
		}
		mainformsavevbox.setManaged(false);
		mainformsavevbox.setVisible(false);
		schedulesavevbox.setManaged(true);
		schedulesavevbox.setVisible(true);
	}
		
	/**
	 * Displays the header, then dispatches on taxReturnType to the schedule display for this
	 * return. It fills the credential list and, while validation or lodgement is in progress,
	 * schedules a reload 20 seconds later.
	 */
	protected void displayTaxReturnE() throws Exception
	{
		handleUpdate((String)null);
		
		// display the heading data
		displayTaxReturnHeader();

		
		// display the appropriate tax return data based on taxReturnType
		if(taxReturnType.equals("ctr0009"))
		{
			// The cast picks the displayScheduleE overload at compile time, so it decides which
			// pane is built for this return.
			displayScheduleE((CTR0009)taxReturn.getOrAddCTR0009());
		}
		else if(taxReturnType.equals("ctr0010"))
		{
			displayScheduleE(taxReturn.getOrAddCTR0010());
		}
		else if(taxReturnType.equals("ctr0011"))
		{
			displayScheduleE(taxReturn.getOrAddCTR0011());
		}
		else if(taxReturnType.equals("ctr0012"))
		{
			displayScheduleE(taxReturn.getOrAddCTR0012());
		}
		else if(taxReturnType.equals("ctr0013"))
		{
			displayScheduleE(taxReturn.getOrAddCTR0013());
		}
		else if(taxReturnType.equals("ctr0014"))
		{
			displayScheduleE(taxReturn.getOrAddCTR0014());
		}
		else if(taxReturnType.equals("ctr0015"))
		{
			displayScheduleE(taxReturn.getOrAddCTR0015());
		}
		else if(taxReturnType.equals("ctr0016"))
		{
			displayScheduleE(taxReturn.getOrAddCTR0016());
		}
		else if(taxReturnType.equals("iitr0005"))
		{
				displayScheduleE(taxReturn.getOrAddIITR0005());
		}
		else if(taxReturnType.equals("iitr0006"))
		{
				displayScheduleE(taxReturn.getOrAddIITR0006());
		}
		else if(taxReturnType.equals("iitr0007"))
		{
				displayScheduleE(taxReturn.getOrAddIITR0007());
		}
		else if(taxReturnType.equals("iitr0008"))
		{
				displayScheduleE(taxReturn.getOrAddIITR0008());
		}
		else if(taxReturnType.equals("iitr0009"))
		{
				displayScheduleE((IITR0009)taxReturn.getOrAddIITR0009());
		}
		else if(taxReturnType.equals("iitr0010"))
		{
				displayScheduleE(taxReturn.getOrAddIITR0010());
		}
		else if(taxReturnType.equals("iitr0011"))
		{
				displayScheduleE(taxReturn.getOrAddIITR0011());
		}
		else if(taxReturnType.equals("iitr0012"))
		{
			displayScheduleE(taxReturn.getOrAddIITR0012());
		}
		else if(taxReturnType.equals("ptr0007"))
		{
				displayScheduleE((PTR0007)taxReturn.getOrAddPTR0007());
		}
		else if(taxReturnType.equals("ptr0007_2019"))
		{
				displayScheduleE((PTR0007)taxReturn.getOrAddPTR0007());
		}
		else if(taxReturnType.equals("ptr0008"))
		{
				displayScheduleE(taxReturn.getOrAddPTR0008());
		}
		else if(taxReturnType.equals("ptr0009"))
		{
				displayScheduleE(taxReturn.getOrAddPTR0009());
		}
		else if(taxReturnType.equals("ptr0010"))
		{
				displayScheduleE(taxReturn.getOrAddPTR0010());
		}
		else if(taxReturnType.equals("ptr0011"))
		{
				displayScheduleE(taxReturn.getOrAddPTR0011());
		}
		else if(taxReturnType.equals("ptr0012"))
		{
				displayScheduleE(taxReturn.getOrAddPTR0012());
		}
		else if(taxReturnType.equals("ptr0013"))
		{
				displayScheduleE(taxReturn.getOrAddPTR0013());
		}
		else if(taxReturnType.equals("trt0007"))
		{
				displayScheduleE(taxReturn.getOrAddTRT0007());
		}
		else if(taxReturnType.equals("trt0007_2019"))
		{
				displayScheduleE(taxReturn.getOrAddTRT0007());
		}
		else if(taxReturnType.equals("trt0008"))
		{
				displayScheduleE(taxReturn.getOrAddTRT0008());
		}
		else if(taxReturnType.equals("trt0009"))
		{
				displayScheduleE((TRT0009)taxReturn.getOrAddTRT0009());
		}
		else if(taxReturnType.equals("trt0010"))
		{
				displayScheduleE(taxReturn.getOrAddTRT0010());
		}
		else if(taxReturnType.equals("trt0011"))
		{
				displayScheduleE(taxReturn.getOrAddTRT0011());
		}
		else if(taxReturnType.equals("trt0012"))
		{
				displayScheduleE((TRT0012)taxReturn.getOrAddTRT0012());
		}
		else if(taxReturnType.equals("trt0013"))
		{
				displayScheduleE(taxReturn.getOrAddTRT0013());
		}
		else if(taxReturnType.equals("smsf0008"))
		{
				displayScheduleE((SMSF0008)taxReturn.getOrAddSMSF0008());
		}
		else if(taxReturnType.equals("smsf0009"))
		{
				displayScheduleE(taxReturn.getOrAddSMSF0009());
		}
		else if(taxReturnType.equals("smsf0010"))
		{
				displayScheduleE(taxReturn.getOrAddSMSF0010());
		}
		else if(taxReturnType.equals("smsf0011"))
		{
				displayScheduleE(taxReturn.getOrAddSMSF0011());
		}
		else if(taxReturnType.equals("smsf0011_2022"))
		{
				displayScheduleE(taxReturn.getOrAddSMSF0011());
		}
		else if(taxReturnType.equals("smsf0012"))
		{
				displayScheduleE(taxReturn.getOrAddSMSF0012());
		}
		else if(taxReturnType.equals("smsf0013"))
		{
				displayScheduleE(taxReturn.getOrAddSMSF0013());
		}
		else if(taxReturnType.equals("smsf0014"))
		{
				displayScheduleE(taxReturn.getOrAddSMSF0014());
		}
		else if(taxReturnType.equals("dis0003"))
		{
				// These schedule types use the two-argument overload.
				displayScheduleE(taxReturn.getOrAddDIS0003(),true);
		}
		else if(taxReturnType.equals("cgnft0002"))
		{
				displayScheduleE(taxReturn.getOrAddCGNFT0002(),true);
		}
		else if(taxReturnType.equals("iee0003"))
		{
				displayScheduleE(taxReturn.getOrAddIEE0003(),true);
		}
		else if(taxReturnType.equals("iee0004"))
		{
			displayScheduleE(taxReturn.getOrAddIEE0004(),true);
		}
		else if(taxReturnType.equals("fter0002"))
		{
				displayScheduleE(taxReturn.getOrAddFTER0002(),true);
		}
		else if(taxReturnType.equals("fter0003"))
		{
				displayScheduleE(taxReturn.getOrAddFTER0003(),true);
		}
		

		// The credential list is rebuilt on every display, so each reload picks up the current
		// list.
		List<ZalrotroElement> al = sceneController.getAUSKeyCredentialList();
		ObservableList ol = FXCollections.observableArrayList(al);
		ausKeyCombo.setItems(ol);

		// test for prelodge/lodge in progress - if so refresh after a short delay
		if(taxReturnXBRL!=null)
		{
			Business b = taxReturnXBRL.getBusiness();
			if(b!=null)
			{
				TaxReturn t = b.getTaxReturn(0);
				if(t!=null)
				{
					String status = t.getTaxReturnStatus();
					if(status != null && (status.equals("prelodge_in_progress") || status.equals("lodge_in_progress")))
					{
						
						if(status.equals("prelodge_in_progress"))
						{
							handleUpdate("Validation in progress this page will reload in 20 seconds");
						}
						else
						{
							handleUpdate("Lodge in progress this page will reload in 20 seconds");
						}
						
						// wait 20 seconds off the FX thread, then reload on the FX thread
						new Thread(() ->
						{
							try
							{
							Thread.sleep(20000);
							// handleError, loadTaxReturn and the display calls change JavaFX
							// nodes, so they run on the FX thread and not on this sleeping worker.
							Platform.runLater(() ->
							{
								try
								{
									// reload the tax return
									if(taxReturnXBRL!=null)
									{
										// The status is read again from whatever return is loaded
										// now. The user may have opened a different return during
										// the wait, and only an in-progress status triggers a
										// reload.
										Business recheckb = taxReturnXBRL.getBusiness();
										if(recheckb!=null)
										{
											TaxReturn recheckt = recheckb.getTaxReturn(0);
											if(recheckt!=null)
											{
												String recheckstatus = recheckt.getTaxReturnStatus();
												if(recheckstatus != null && (recheckstatus.equals("prelodge_in_progress") || recheckstatus.equals("lodge_in_progress")))
												{
												
													String taxReturnNumber = recheckt.getTaxReturnNumber();
													// This local shadows the taxReturnType field. The
													// type passed to loadTaxReturn comes from the
													// reloaded record.
													String taxReturnType = recheckt.getTaxReturnType();
													// A reload needs both a number and a type. If either
													// is missing or empty, polling stops silently.
													if(taxReturnNumber != null && !taxReturnNumber.isEmpty() && taxReturnType != null && !taxReturnType.isEmpty())
													{
														ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
														// Reloading replaces the model and then runs
														// displayTaxReturnE again. That sees the status once
														// more and, if it is still in progress, starts
														// another 20 second wait, so the page keeps polling
														// until the status changes.
														loadTaxReturn(zalrotroAPI.getTaxReturn(taxReturnNumber),taxReturnType,0);
														// redisplay the tax return
														displayTaxReturnE();
														if(taxReturnXBRL!=null)
														{
															Business recheckb2 = taxReturnXBRL.getBusiness();
															if(recheckb2!=null)
															{
																TaxReturn recheckt2 = recheckb2.getTaxReturn(0);
																if(recheckt2!=null)
																{
																	String recheckstatus2 = recheckt2.getTaxReturnStatus();
																	// A success message appears only for a complete
																	// status. Any other final status is left to whatever
																	// the reload displayed.
																	if(recheckstatus2 != null && recheckstatus2.equals("prelodge_complete"))
																	{
																		handleSuccess("Validation successful, review warning messages (if any)");
																	}
																	else if(recheckstatus2 != null && recheckstatus2.equals("lodge_complete"))
																	{
																		handleSuccess("Lodge successful, review warning messages (if any)");
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
								catch(Exception e1)
								{
									handleError(e1);
								}
								
							});
							}
							catch(Exception e)
							{
							    // Exceptions from the worker thread, including an interrupted
							    // sleep, are passed back to the FX thread before being shown.
							    Platform.runLater(() -> {
							       	handleError(e);
							  
							    }); // report the error on the FX thread
							}
							
						}).start();
					}
				}
			}
		}
		
		
		// This runs after the dispatch above, and every displayScheduleE overload shows the
		// schedule save box. Moving this block earlier would leave the schedule save buttons
		// showing on the main return.
		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);
		schedulesavevbox.setVisible(false);
		// Brings up the business event item detail without taking focus.
		businesseventitemsvbox.show_detail_no_focus();
	}
	
}
