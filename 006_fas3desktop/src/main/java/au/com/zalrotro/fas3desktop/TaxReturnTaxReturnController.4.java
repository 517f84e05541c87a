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
import au.com.zalrotro.tr2025.TaxReturnCTR0016VBox;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.CTR0009;
import au.com.zalrotro.trn.CTR0010;
import au.com.zalrotro.trn.CTR0011;
import au.com.zalrotro.trn.CTR0012;
import au.com.zalrotro.trn.CTR0013;
import au.com.zalrotro.trn.CTR0014;
import au.com.zalrotro.trn.CTR0015;
import au.com.zalrotro.trn.CTR0016;
import au.com.zalrotro.trn.DDCTNS0001;
import au.com.zalrotro.trn.EventItems;
import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.trn.IDS0008;
import au.com.zalrotro.trn.IITR0005;
import au.com.zalrotro.trn.IITR0006;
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
 * Controller for a tax return form that shows one schedule at a time in schedulePlaceholder, along
 * with that schedule's business and overall event items.
 */
public class TaxReturnTaxReturnController extends ZalrotroFormController implements ErrorDisplay, SearchListener{

	protected Business business;									//< business being displayed

	protected Profile profileXBRL;									//< XBRL profile
	
	protected TaxReturn taxReturn;									//< tax return

	protected ZalrotroSchedule zalrotroSchedule;						//< generic schedule
	protected  ZalrotroElement scheduleElement;						//< zalrotro element related to schedule

	@FXML
	protected ZalrotroVBox schedulePlaceholder;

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

	@FXML
	protected VBox mainformsavevbox;
	@FXML
	protected VBox schedulesavevbox;

	//
	// display a named schedule
	//	
	protected void displaySchedule(String name){
		
		// Any failure while building the schedule view goes to handleError instead of being
		// thrown, so callers of this method never see an exception.
		try{
			// Schedules are added through taxReturn, so nothing can be shown until it exists. The
			// message asks the user to save the main form first.
			if(taxReturn == null){
				throw new Exception("Error, tax return not set, save the main tax return form first");			
			}
			
			displayScheduleE(name);	
			
		}catch(Exception e){
			handleError(e);
		}				
	}

	//
	// display a named schedule, throws exceptions to the caller
	//
	protected void displayScheduleE(String name) throws Exception{
	
		// A null or empty name returns at once, and the lock timeout is not restarted in that
		// case.
		if(name == null || name.isEmpty() ){
			return;			
		}
					
		// Each known name calls the matching add method on taxReturn and displays the result. A
		// name that matches none of them leaves the view unchanged, but the lock timeout below is
		// still restarted.
		if(name.equals("cgts0006")){
			displayScheduleE(taxReturn.addCGTS0006());	
		}else if(name.equals("distbentrt0001")){
			displayScheduleE(taxReturn.addDISTBENTRT0001());			
		
		}else if(name.equals("rs0002")){
			displayScheduleE(taxReturn.addRS0002());		

		}else if(name.equals("rntlprpty0001")){
			displayScheduleE(taxReturn.addRNTLPRPTY0001());								
			
		}else if(name.equals("dids0002")){
			displayScheduleE(taxReturn.addDIDS0002());							
			
		}else if(name.equals("nrfi0002")){
			displayScheduleE(taxReturn.addNRFI0002());								
			
		}else if(name.equals("nrfi0002_2023")){
			// The cast makes Java bind this call to the NRFI0002_2023 overload at compile time.
			// The other casts in this chain work the same way.
			displayScheduleE((NRFI0002_2023) taxReturn.addNRFI0002_2023());	
			
		}else if(name.equals("nrfi0004")){
			displayScheduleE(taxReturn.addNRFI0004());								
		
		}else if(name.equals("pss0002")){
			displayScheduleE(taxReturn.addPSS0002());								
			
		}else if(name.equals("wre0003")){
			displayScheduleE(taxReturn.addWRE0003());								
			
		}else if(name.equals("ids0006")){
			displayScheduleE(taxReturn.addIDS0006());							

		}else if(name.equals("ids0007")){
			displayScheduleE(taxReturn.addIDS0007());							

		}else if(name.equals("ids0008")){
			displayScheduleE((IDS0008) taxReturn.addIDS0008());	

		}else if(name.equals("ids0009")){
			displayScheduleE(taxReturn.addIDS0009());								

		}else if(name.equals("ids0010")){
			displayScheduleE(taxReturn.addIDS0010());

		}else if(name.equals("ids0011")){
			displayScheduleE(taxReturn.addIDS0011());								

		}else if(name.equals("ids0012")){
			displayScheduleE(taxReturn.addIDS0012());

		}else if(name.equals("lssc0002")){
			displayScheduleE(taxReturn.addLSSC0002());								
			
		}else if(name.equals("lssc0003")){
			displayScheduleE(taxReturn.addLSSC0003());								
			
		}else if(name.equals("cgls0006")){
			displayScheduleE(taxReturn.addCGLS0006());								
			
		}else if(name.equals("dis0003")){
			displayScheduleE(taxReturn.addDIS0003(),false);								
						
		}else if(name.equals("ls0006")){
			displayScheduleE(taxReturn.addLS0006());								
		
		}else if(name.equals("rdtis0003")){
			displayScheduleE(taxReturn.addRDTIS0003());								
			
		}else if(name.equals("rdtis0004")){
			displayScheduleE(taxReturn.addRDTIS0004());								
			
		}else if(name.equals("rdtis0005")){
			displayScheduleE((RDTIS0005) taxReturn.addRDTIS0005());								
		
		}else if(name.equals("rdtis0006")){
			displayScheduleE(taxReturn.addRDTIS0006());	

		}else if(name.equals("cgnft0002")){
			displayScheduleE(taxReturn.addCGNFT0002(),false);	
			
		}else if(name.equals("iee0003")){
			displayScheduleE(taxReturn.addIEE0003(),false);									
			
		}else if(name.equals("iee0004")){
			displayScheduleE(taxReturn.addIEE0004(),false);									
			
		}else if(name.equals("fter0002")){
			displayScheduleE(taxReturn.addFTER0002(),false);									
			
		}else if(name.equals("fter0003")){
			displayScheduleE(taxReturn.addFTER0003(),false);									
			
		}else if(name.equals("ddctns0001")){
			displayScheduleE(taxReturn.addDDCTNS0001());					
			
		}else if(name.equals("ddctns0001_2021")){
			// Both ddctns0001 and ddctns0001_2021 call addDDCTNS0001, so both names open the same
			// schedule.
			displayScheduleE(taxReturn.addDDCTNS0001());					
			
		}else if(name.equals("incdtls0001")){
			displayScheduleE((INCDTLS0001) taxReturn.addINCDTLS0001());	

		}else if(name.equals("incdtls0002")){
			displayScheduleE((INCDTLS0002) taxReturn.addINCDTLS0002());
			
		}else if(name.equals("incdtls0003")){
			displayScheduleE(taxReturn.addINCDTLS0003());					

		}else if(name.equals("incdtls0004")){
			displayScheduleE(taxReturn.addINCDTLS0004());	

		}else if(name.equals("incdtls0005")){
			displayScheduleE(taxReturn.addINCDTLS0005());					

		}else if(name.equals("incdtls0006")){
			displayScheduleE(taxReturn.addINCDTLS0006());								

		}else if(name.equals("rpttaxpos0001")){
			displayScheduleE(taxReturn.addRPTTAXPOS0001());								

		}
	
		// Errors from restarting the timeout are ignored, so a schedule that is already shown is
		// not reported as a failure.
		if(sceneController != null){
			try{
				sceneController.restartLockTimeout();
			}catch(Exception e){
				// ignore errors restarting the lock timeout
			}					
		}	
		
	}
	
	//
	// update the schedule with the tax return form details
	//
	public void updateSchedule(){
		// Does nothing until a schedule has been displayed. After that it copies the type, status,
		// year and period dates from the main form fields into the current schedule.
		if(zalrotroSchedule != null){
			zalrotroSchedule.setTaxReturnDetails(taxReturnTypeLabel.getZalrotroElementValue(), taxReturnStatus.getZalrotroElementValue(), year.getZalrotroElementValue(), startDate.getLocalDate(), endDate.getLocalDate());	
		}
	}

	/**
	 * Replaces the schedule area with a TaxReturnCTR0009VBox bound to schedule, reloads both event
	 * item panes from it and shows the main form save box. business must be set. A null schedule
	 * still builds the box but leaves both event panes empty.
	 */
	protected void displayScheduleE(CTR0009 schedule) throws Exception{
		
		TaxReturnCTR0009VBox taxReturnCTR0009VBox;
		// Assigned before setUpLinks runs, so that call sees the schedule being shown.
		scheduleElement = schedule;
		setUpLinks();
		
		// Clearing first keeps exactly one schedule view in the placeholder.
		schedulePlaceholder.getChildren().clear();
		taxReturnCTR0009VBox = new TaxReturnCTR0009VBox(this);
		taxReturnCTR0009VBox.initialize();
		taxReturnCTR0009VBox.setModel(schedule);
		// Throws NullPointerException if business is null. When reached through displaySchedule,
		// that exception ends up in handleError.
		taxReturnCTR0009VBox.setBusinessDetails(business.getBusinessMasterFile());
		taxReturnCTR0009VBox.setProfileDetails(profileXBRL);
		schedulePlaceholder.getChildren().add(taxReturnCTR0009VBox);					
		// Must be assigned before updateSchedule. Otherwise updateSchedule would do nothing on the
		// first display, or would write the header details into the previous schedule.
		zalrotroSchedule = taxReturnCTR0009VBox;	
		updateSchedule();		
								
		// Cleared first so that a schedule without event items does not keep showing the previous
		// schedule's items.
		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);

		if(schedule != null){
			EventItems eventItems = schedule.getBusinessEventItems();
			if(eventItems != null){
				businesseventitemsvbox.setEventItemsModel(eventItems);
			}	
			eventItems = schedule.getOverallEventItems();
			if(eventItems != null){
				overalleventitemsvbox.setEventItemsModel(eventItems);
			}	
		}
		
		// setManaged(false) takes the hidden box out of layout so it leaves no gap. Return forms
		// show the main form save box and hide the schedule save box.
		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);	
		schedulesavevbox.setVisible(false);	
	}

	
	/**
	 * Same steps and ordering rules as the CTR0009 overload, using TaxReturnCTR0010VBox.
	 */
	protected void displayScheduleE(CTR0010 schedule) throws Exception{
		
		TaxReturnCTR0010VBox taxReturnCTR0010VBox;
		scheduleElement = schedule;
		setUpLinks();
		
		schedulePlaceholder.getChildren().clear();
		taxReturnCTR0010VBox = new TaxReturnCTR0010VBox(this);
		taxReturnCTR0010VBox.initialize();
		taxReturnCTR0010VBox.setModel(schedule);
		taxReturnCTR0010VBox.setBusinessDetails(business.getBusinessMasterFile());
		taxReturnCTR0010VBox.setProfileDetails(profileXBRL);
		schedulePlaceholder.getChildren().add(taxReturnCTR0010VBox);					
		zalrotroSchedule = taxReturnCTR0010VBox;	
		updateSchedule();		
		
		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);
		
		if(schedule != null){
			EventItems eventItems = schedule.getBusinessEventItems();
			if(eventItems != null){
				businesseventitemsvbox.setEventItemsModel(eventItems);
			}	
			eventItems = schedule.getOverallEventItems();
			if(eventItems != null){
				overalleventitemsvbox.setEventItemsModel(eventItems);
			}	
		}

		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);	
		schedulesavevbox.setVisible(false);	
	}	
	
	/**
	 * Same steps and ordering rules as the CTR0009 overload, using TaxReturnCTR0011VBox.
	 */
	protected void displayScheduleE(CTR0011 schedule) throws Exception{
		
		TaxReturnCTR0011VBox taxReturnCTR0011VBox;
		scheduleElement = schedule;
		setUpLinks();
		
		schedulePlaceholder.getChildren().clear();
		taxReturnCTR0011VBox = new TaxReturnCTR0011VBox(this);
		taxReturnCTR0011VBox.initialize();
		taxReturnCTR0011VBox.setModel(schedule);
		taxReturnCTR0011VBox.setBusinessDetails(business.getBusinessMasterFile());
		taxReturnCTR0011VBox.setProfileDetails(profileXBRL);
		schedulePlaceholder.getChildren().add(taxReturnCTR0011VBox);					
		zalrotroSchedule = taxReturnCTR0011VBox;	
		updateSchedule();		

		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);
		
		if(schedule != null){
			EventItems eventItems = schedule.getBusinessEventItems();
			if(eventItems != null){
				businesseventitemsvbox.setEventItemsModel(eventItems);
			}	
			eventItems = schedule.getOverallEventItems();
			if(eventItems != null){
				overalleventitemsvbox.setEventItemsModel(eventItems);
			}	
		}
		
		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);	
		schedulesavevbox.setVisible(false);	
	}		


	/**
	 * Same steps and ordering rules as the CTR0009 overload, using TaxReturnCTR0012VBox.
	 */
	protected void displayScheduleE(CTR0012 schedule) throws Exception{
		
		TaxReturnCTR0012VBox taxReturnCTR0012VBox;
		scheduleElement = schedule;
		setUpLinks();
		
		schedulePlaceholder.getChildren().clear();
		taxReturnCTR0012VBox = new TaxReturnCTR0012VBox(this);
		taxReturnCTR0012VBox.initialize();
		taxReturnCTR0012VBox.setModel(schedule);
		taxReturnCTR0012VBox.setBusinessDetails(business.getBusinessMasterFile());
		taxReturnCTR0012VBox.setProfileDetails(profileXBRL);
		schedulePlaceholder.getChildren().add(taxReturnCTR0012VBox);					
		zalrotroSchedule = taxReturnCTR0012VBox;	
		updateSchedule();

		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);
		
		if(schedule != null){
			EventItems eventItems = schedule.getBusinessEventItems();
			if(eventItems != null){
				businesseventitemsvbox.setEventItemsModel(eventItems);
			}	
			eventItems = schedule.getOverallEventItems();
			if(eventItems != null){
				overalleventitemsvbox.setEventItemsModel(eventItems);
			}	
		}
		
		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);	
		schedulesavevbox.setVisible(false);	
	}	
	
	/**
	 * Same steps and ordering rules as the CTR0009 overload, using TaxReturnCTR0013VBox.
	 */
	protected void displayScheduleE(CTR0013 schedule) throws Exception{
		
		TaxReturnCTR0013VBox taxReturnCTR0013VBox;
		scheduleElement = schedule;
		setUpLinks();
		
		schedulePlaceholder.getChildren().clear();
		taxReturnCTR0013VBox = new TaxReturnCTR0013VBox(this);
		taxReturnCTR0013VBox.initialize();
		taxReturnCTR0013VBox.setModel(schedule);
		taxReturnCTR0013VBox.setBusinessDetails(business.getBusinessMasterFile());
		taxReturnCTR0013VBox.setProfileDetails(profileXBRL);
		schedulePlaceholder.getChildren().add(taxReturnCTR0013VBox);					
		zalrotroSchedule = taxReturnCTR0013VBox;	
		updateSchedule();

		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);
		
		if(schedule != null){
			EventItems eventItems = schedule.getBusinessEventItems();
			if(eventItems != null){
				businesseventitemsvbox.setEventItemsModel(eventItems);
			}	
			eventItems = schedule.getOverallEventItems();
			if(eventItems != null){
				overalleventitemsvbox.setEventItemsModel(eventItems);
			}	
		}

		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);	
		schedulesavevbox.setVisible(false);	
	}		
 

	/**
	 * Same steps and ordering rules as the CTR0009 overload, using TaxReturnCTR0014VBox.
	 */
	protected void displayScheduleE(CTR0014 schedule) throws Exception{
		
		TaxReturnCTR0014VBox taxReturnCTR0014VBox;
		scheduleElement = schedule;
		setUpLinks();
		
		schedulePlaceholder.getChildren().clear();
		taxReturnCTR0014VBox = new TaxReturnCTR0014VBox(this);
		taxReturnCTR0014VBox.initialize();
		taxReturnCTR0014VBox.setModel(schedule);
		taxReturnCTR0014VBox.setBusinessDetails(business.getBusinessMasterFile());
		taxReturnCTR0014VBox.setProfileDetails(profileXBRL);
		schedulePlaceholder.getChildren().add(taxReturnCTR0014VBox);					
		zalrotroSchedule = taxReturnCTR0014VBox;	
		updateSchedule();

		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);
		
		if(schedule != null){
			EventItems eventItems = schedule.getBusinessEventItems();
			if(eventItems != null){
				businesseventitemsvbox.setEventItemsModel(eventItems);
			}	
			eventItems = schedule.getOverallEventItems();
			if(eventItems != null){
				overalleventitemsvbox.setEventItemsModel(eventItems);
			}	
		}
		
		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);	
		schedulesavevbox.setVisible(false);	
	}	
	
	/**
	 * Same steps and ordering rules as the CTR0009 overload, using TaxReturnCTR0015VBox.
	 */
	protected void displayScheduleE(CTR0015 schedule) throws Exception{
		
		TaxReturnCTR0015VBox taxReturnCTR0015VBox;
		scheduleElement = schedule;
		setUpLinks();
		
		schedulePlaceholder.getChildren().clear();
		taxReturnCTR0015VBox = new TaxReturnCTR0015VBox(this);
		taxReturnCTR0015VBox.initialize();
		taxReturnCTR0015VBox.setModel(schedule);
		taxReturnCTR0015VBox.setBusinessDetails(business.getBusinessMasterFile());
		taxReturnCTR0015VBox.setProfileDetails(profileXBRL);
		schedulePlaceholder.getChildren().add(taxReturnCTR0015VBox);					
		zalrotroSchedule = taxReturnCTR0015VBox;	
		updateSchedule();
			
		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);
		
		if(schedule != null){
			EventItems eventItems = schedule.getBusinessEventItems();
			if(eventItems != null){
				businesseventitemsvbox.setEventItemsModel(eventItems);
			}	
			eventItems = schedule.getOverallEventItems();
			if(eventItems != null){
				overalleventitemsvbox.setEventItemsModel(eventItems);
			}	
		}
		
		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);	
		schedulesavevbox.setVisible(false);	
	}	
	
	/**
	 * Same steps and ordering rules as the CTR0009 overload, using TaxReturnCTR0016VBox.
	 */
	protected void displayScheduleE(CTR0016 schedule) throws Exception{
		
		TaxReturnCTR0016VBox taxReturnCTR0016VBox;
		scheduleElement = schedule;
		setUpLinks();
		
		schedulePlaceholder.getChildren().clear();
		taxReturnCTR0016VBox = new TaxReturnCTR0016VBox(this);
		taxReturnCTR0016VBox.initialize();
		taxReturnCTR0016VBox.setModel(schedule);
		taxReturnCTR0016VBox.setBusinessDetails(business.getBusinessMasterFile());
		taxReturnCTR0016VBox.setProfileDetails(profileXBRL);
		schedulePlaceholder.getChildren().add(taxReturnCTR0016VBox);					
		zalrotroSchedule = taxReturnCTR0016VBox;	
		updateSchedule();
		
		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);
		
		
		if(schedule != null){
			EventItems eventItems = schedule.getBusinessEventItems();
			if(eventItems != null){
				businesseventitemsvbox.setEventItemsModel(eventItems);
			}	
			eventItems = schedule.getOverallEventItems();
			if(eventItems != null){
				overalleventitemsvbox.setEventItemsModel(eventItems);
			}	
		}
		
		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);	
		schedulesavevbox.setVisible(false);	
	}		
	
	/**
	 * Same steps and ordering rules as the CTR0009 overload, using TaxReturnIITR0005VBox.
	 */
	protected void displayScheduleE(IITR0005 schedule) throws Exception{
		
		TaxReturnIITR0005VBox taxReturnIITR0005VBox;
		scheduleElement = schedule;
		setUpLinks();
		
		schedulePlaceholder.getChildren().clear();
		taxReturnIITR0005VBox = new TaxReturnIITR0005VBox(this);
		taxReturnIITR0005VBox.initialize();
		taxReturnIITR0005VBox.setModel(schedule);
		taxReturnIITR0005VBox.setBusinessDetails(business.getBusinessMasterFile());
		taxReturnIITR0005VBox.setProfileDetails(profileXBRL);
		schedulePlaceholder.getChildren().add(taxReturnIITR0005VBox);					
		zalrotroSchedule = taxReturnIITR0005VBox;	
		updateSchedule();

		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);
		
		if(schedule != null){
			EventItems eventItems = schedule.getBusinessEventItems();
			if(eventItems != null){
				businesseventitemsvbox.setEventItemsModel(eventItems);
			}	
			eventItems = schedule.getOverallEventItems();
			if(eventItems != null){
				overalleventitemsvbox.setEventItemsModel(eventItems);
			}	
		}
		
		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);	
		schedulesavevbox.setVisible(false);	
	}			
	
	/**
	 * Same steps as the CTR0009 overload, using TaxReturnIITR0006VBox. While the return is not at
	 * "lodge_complete", it also gives the box the return's DDCTNS0001 model.
	 */
	protected void displayScheduleE(IITR0006 schedule) throws Exception{
		
		TaxReturnIITR0006VBox taxReturnIITR0006VBox;
		scheduleElement = schedule;
		setUpLinks();
		
		schedulePlaceholder.getChildren().clear();
		taxReturnIITR0006VBox = new TaxReturnIITR0006VBox(this);
		taxReturnIITR0006VBox.initialize();
		taxReturnIITR0006VBox.setModel(schedule);
		taxReturnIITR0006VBox.setBusinessDetails(business.getBusinessMasterFile());
		taxReturnIITR0006VBox.setProfileDetails(profileXBRL);
		
		// The DDCTNS0001 model is attached only when taxReturn has a status and that status is not
		// "lodge_complete". A null taxReturn or a null status skips it, and so does a completed
		// return. This happens before the box is added and before updateSchedule runs.
		if(taxReturn != null && taxReturn.getTaxReturnStatus()!= null && taxReturn.getTaxReturnStatus().equals("lodge_complete") == false){
			DDCTNS0001 ddctns0001 = taxReturn.getDDCTNS0001();
			taxReturnIITR0006VBox.setModelDDCTNS0001(ddctns0001);		
		}
		
		schedulePlaceholder.getChildren().add(taxReturnIITR0006VBox);					
		zalrotroSchedule = taxReturnIITR0006VBox;	
		updateSchedule();
		
		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);
		
		if(schedule != null){
			EventItems eventItems = schedule.getBusinessEventItems();
			if(eventItems != null){
				businesseventitemsvbox.setEventItemsModel(eventItems);
			}	
			eventItems = schedule.getOverallEventItems();
			if(eventItems != null){
				overalleventitemsvbox.setEventItemsModel(eventItems);
			}	
		}
		
		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);	
		schedulesavevbox.setVisible(false);	
	}		
}
