package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.tr2018.ZalrotroSchedule;
import au.com.zalrotro.trn.AgentDetails;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.CGLS0006;
import au.com.zalrotro.trn.CGNFT0002;
import au.com.zalrotro.trn.DIS0003;
import au.com.zalrotro.trn.FTER0002;
import au.com.zalrotro.trn.FTER0003;
import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.IDS0006;
import au.com.zalrotro.trn.IDS0007;
import au.com.zalrotro.trn.IDS0008;
import au.com.zalrotro.trn.IDS0009;
import au.com.zalrotro.trn.IDS0010;
import au.com.zalrotro.trn.IDS0011;
import au.com.zalrotro.trn.IDS0012;
import au.com.zalrotro.trn.IEE0003;
import au.com.zalrotro.trn.IEE0004;
import au.com.zalrotro.trn.LS0006;
import au.com.zalrotro.trn.LSSC0002;
import au.com.zalrotro.trn.LSSC0003;
import au.com.zalrotro.trn.PSS0002;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.trn.RDTIS0003;
import au.com.zalrotro.trn.RDTIS0004;
import au.com.zalrotro.trn.RDTIS0005;
import au.com.zalrotro.trn.RDTIS0006;
import au.com.zalrotro.trn.RPTTAXPOS0001;
import au.com.zalrotro.trn.TaxReturn;
import au.com.zalrotro.trn.WRE0003;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroLabelABN;
import au.com.zalrotro.widget.ZalrotroLabelDate;
import au.com.zalrotro.widget.ZalrotroLabelLabel;
import au.com.zalrotro.widget.ZalrotroLabelPassword;
import au.com.zalrotro.widget.ZalrotroLabelText;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.util.Pair;

// tax return detail, displays in a scene
public class TaxReturnTaxReturnController extends ZalrotroFormController implements ErrorDisplay, SearchListener {
	
  protected String taxReturnType;
  protected int index = -1;  
  protected ZalrotroTrnXBRL taxReturnXBRL;
  protected TaxReturn taxReturn;
  protected ZalrotroSchedule zalrotroSchedule;
  protected ZalrotroElement scheduleElement;
  
  @FXML protected ZalrotroLabelLabel taxReturnNumberLabel;
  @FXML protected ZalrotroLabelDocumentTypeCombo taxReturnTypeLabel;
  @FXML protected ZalrotroLabelText year;
  @FXML protected ZalrotroLabelDate startDate;
  @FXML protected ZalrotroLabelDate endDate;
  @FXML protected ZalrotroLabelAUSKeyCombo ausKeyCombo;
  @FXML protected ZalrotroLabelPassword password;
  @FXML protected Button prelodgeButton;
  @FXML protected Button lodgeButton;

  /**
   * Save tax return file 
   *
   */
  protected void saveTaxReturnE() throws Exception {
	ZalrotroAPI zalrotroAPI;
	zalrotroAPI = sceneController.getZalrotroAPI();
	if(zalrotroAPI == null){
        throw new Exception("Error, file not opened");		  
	}
	if(taxReturnXBRL != null){
		Business b = taxReturnXBRL.getBusiness();
		if(b != null){
		  // check schedule status
		  TaxReturn t = b.getTaxReturn(0);
		  if(t != null){
			String status = t.getTaxReturnStatus();   		
			if(status != null && status.equals("lodge_complete")){
				throw new Exception("Error, tax return is lodged you cannot modify it");
			}   	        	
		  }
		}
	}
    parkSchedule();
    taxReturn.setTaxReturnCertAlias(ausKeyCombo.getZalrotroElementValue());
    taxReturn.setTaxReturnStatus("created");
    taxReturn.setTaxReturnDateTime();
    taxReturn.setYear(year.getZalrotroElementValue());
    taxReturn.setStartDate(startDate.getZalrotroElementValue());
    taxReturn.setEndDate(endDate.getZalrotroElementValue());
    ZalrotroTrnXBRL resultXBRL = zalrotroAPI.saveTaxReturn(taxReturnXBRL);
    if(resultXBRL == null){
        throw new Exception("Error, saved but no result returned");
    }
    Business resB = resultXBRL.getBusiness();
    if(resB == null){
        throw new Exception("Error, saved but no result returned");
    }
    TaxReturn resRet = resB.getTaxReturn(0); // must be only one tax return
    if(resRet == null){
        throw new Exception("Error, saved but no result returned");
    }
    // The number assigned by the save is shown, so a newly created return gets its number on
    // screen.
    String taxReturnNumber = resRet.getTaxReturnNumber();
    taxReturnNumberLabel.setText(taxReturnNumber);
    handleSuccess("Saved");
  }  

  /**
   * save tax return
   */
  @FXML
  public void saveTaxReturn()
  {
	try {
	    saveTaxReturnE();
	} catch(Exception e) {
      // error
	  handleError(e);
    }
  }

  /**
   * Delete this schedule, saves the tax return, except delete ZalrotroElement
   * this will only work once we have loaded the schedule
   *  
   */
  @FXML
  public void deleteThisSchedule()
  {
	try {
		ZalrotroAPI zalrotroAPI;
		zalrotroAPI = sceneController.getZalrotroAPI();
		if(zalrotroAPI == null){
	        throw new Exception("Error, file not opened");		  
		}
		if(taxReturn == null){
	        throw new Exception("Error, tax return not yet created, cannot delete");
		}
		if(scheduleElement == null){
	        throw new Exception("Error, schedule not yet created, cannot delete");
		}
		if(taxReturnXBRL != null){
			Business b = taxReturnXBRL.getBusiness();
			if(b != null){
			  // check schedule status
			  TaxReturn t = b.getTaxReturn(0);
			  if(t != null){
				String status = t.getTaxReturnStatus();   		
				if(status != null && status.equals("lodge_complete")){
					throw new Exception("Error, tax return is lodged you cannot delete it");
				}   	        	
			  }
			}
		}
        // taxReturnXBRL must contain the tax return we are deleting
        parkSchedule();
        taxReturn.setTaxReturnCertAlias(ausKeyCombo.getZalrotroElementValue());
        taxReturn.setTaxReturnStatus("created");
        taxReturn.setTaxReturnDateTime();
        taxReturn.setYear(year.getZalrotroElementValue());
        taxReturn.setStartDate(startDate.getZalrotroElementValue());
        taxReturn.setEndDate(endDate.getZalrotroElementValue());
        taxReturn.deleteSchedule(scheduleElement);
	    ZalrotroTrnXBRL resultXBRL = zalrotroAPI.saveTaxReturn(taxReturnXBRL);
	    if(resultXBRL == null){
	        throw new Exception("Error, saved but no result returned");
	    }
	    Business resB = resultXBRL.getBusiness();
	    if(resB == null){
	        throw new Exception("Error, saved but no result returned");
	    }
	    TaxReturn resRet = resB.getTaxReturn(0); // must be only one tax return
	    if(resRet == null){
	        throw new Exception("Error, saved but no result returned");
	    }
	    String taxReturnNumber = resRet.getTaxReturnNumber();
        taxReturnNumberLabel.setText(taxReturnNumber);
	    handleSuccess("Deleted");
        // Index -1 is passed to loadTaxReturn with the saved result, and the form is then
        // redisplayed.
        loadTaxReturn(resultXBRL, taxReturnType, -1);
        displayTaxReturnE();
	  } catch(Exception e) {
	      // error
		handleError(e);
	  }
  }

  /**
   * delete tax return
   */
  @FXML
  public void deleteTaxReturn()
  {
	try {
		ZalrotroAPI zalrotroAPI;
		zalrotroAPI = sceneController.getZalrotroAPI();
		if(zalrotroAPI == null){
	        throw new Exception("Error, file not opened");		  
		}
		if(taxReturn == null){
	        throw new Exception("Error, tax return not yet created, cannot delete");
		}
		// check there is a way of deleting this tax return e.g. the document has a number
		String taxReturnNumber = taxReturn.getTaxReturnNumber();
        if(taxReturnNumber == null || taxReturnNumber.isEmpty()) {
            throw new Exception("Error, tax return number not set, cannot delete");	        	
        }
		if(taxReturnXBRL != null){
			Business b = taxReturnXBRL.getBusiness();
			if(b != null){
			  // check schedule status
			  TaxReturn t = b.getTaxReturn(0);
			  if(t != null){
				String status = t.getTaxReturnStatus();   		
				if(status != null && status.equals("lodge_complete")){
					throw new Exception("Error, tax return is lodged you cannot delete it");
				}   	        	
			  }
			}
		}
	    zalrotroAPI.deleteTaxReturn(taxReturnNumber);
	    // go back to list
	    gotoTaxReturnList();
	} catch(Exception e) {
	      // error
		handleError(e);
	}
	// The lock timeout is restarted whether or not the delete succeeded. Its failures are ignored.
	if(sceneController != null){
      try{
        sceneController.restartLockTimeout();
      }catch(Exception e){
        // ignore
      }
    }
  }
  
  /**
   * Display error message, override
   * 
   * @param error
   *  text
   */
  @Override
  public void displayError(String error)
  {
	handleError(error);
  }

  // prelodge or lodge common code
  public void prelodgeLodgeTaxReturn(String action, String initialMessage, boolean testOnly)
  {
	  // disable lodge button
      lodgeButton.disableProperty().set(true);
      prelodgeButton.disableProperty().set(true);
      // check tax return status, if lodged stop
      String status = null;
      if(taxReturn != null){
        status = taxReturn.getTaxReturnStatus();
      }
	  if(status != null && status.equals("lodge_complete")){
		 handleError("Error, the document has been lodged you cannot relodge it");
	     lodgeButton.disableProperty().set(false);
	     prelodgeButton.disableProperty().set(false);
	     return;  
	  }
	  if(status != null && (status.equals("prelodge_in_progress") || status.equals("lodge_in_progress"))){
 		  handleError("Error, lodge or prelodge is in progress please wait");
 	      lodgeButton.disableProperty().set(false);
 	      prelodgeButton.disableProperty().set(false);
 	      return;
 	  }
      // show the initial message
	  handleError(initialMessage);
      // remove any event messages from schedules
      if(taxReturn != null){
       // Event messages left in the schedules from an earlier run are removed before a new one
       // starts.
       taxReturn.removeEventMessages();
      }
	  try {
	    // the AUS Key used for the lodge call
	    String credentialId = ausKeyCombo.getZalrotroElementValue();
		String password = this.password.getText();
		// clear it quickly won't be used again
		this.password.setText(null);
		ZalrotroAPI zalrotroAPI;
		zalrotroAPI = sceneController.getZalrotroAPI();
	    Profile p = sceneController.getFASIdentityProfile();
	    if(p == null){
	       throw new Exception("Error, cannot load profile");
	    }
	    AgentDetails ad = p.getAgentDetails();
	    String licenseFeeIdentifier = null;
	    // The licence fee reference comes from the agent details when the profile has them,
	    // otherwise from the business master file.
	    if(ad != null){
		  licenseFeeIdentifier = ad.getAgentInvoiceReference();	    	
	    }else{
		  licenseFeeIdentifier = zalrotroAPI.getBusinessMasterFile().getBusinessInvoiceReference();
	    }
	    String log_sbr_lodgements = sceneController.getConfigValue("log_sbr_lodgements", "false");
	    ZalrotroElement ge = scheduleElement;
	    // With no tax return number the log names use "new". For example, number 123 gives
	    // "TaxReturn_123_sts.log" and "TaxReturn_123_lodge.log" for lodge, and
	    // "TaxReturn_123_prelodge.log" for prelodge and test.
	    String identifier = "new";
	    if(taxReturn != null){
	      identifier = taxReturn.getTaxReturnNumber();
	      if(identifier == null || identifier.isEmpty()){
	    	identifier = "new";  
	      }
	    }
	    String stslogFileName = "TaxReturn_" + identifier + "_sts.log";
	    String logFileName = "TaxReturn_" + identifier + "_prelodge.log";
	    if(action != null && action.equals("lodge")){
		    logFileName = "TaxReturn_" + identifier + "_lodge.log";	    	
	    }
	    // Both log names are set to null unless the config value is exactly "true".
	    if(log_sbr_lodgements == null || !log_sbr_lodgements.equals("true")){
	      // logging of lodgements is off unless configured
	      stslogFileName = null;
	      logFileName = null;
	    }
	    // The current schedule is parked into taxReturnXBRL before that document is read and sent,
	    // so unsaved edits on screen are included.
	    parkSchedule(false);// park the current schedule use this last updated schedule
	    if(taxReturnXBRL != null){
	      Business b = taxReturnXBRL.getBusiness();
		  if(b != null){
		    // check schedule status
		    TaxReturn t = b.getTaxReturn(0);
		    if(t != null){
		      // if no tax agent identifier has been set and the business abn is set
		      // validate the business abn
			  String agentABN = t.getAnyAgentIdentifiersAustralianBusinessNumberIdentifier();
			  // The business ABN is only checked when no agent ABN is set. A blank business ABN is
			  // skipped because it is optional.
			  if(agentABN == null || agentABN.isEmpty()){
			    // find business abn
			    String abn = t.getAnyIdentifiersAustralianBusinessNumberIdentifier();
			    // leave blank it is optional if we don't find an abn in the xbrl's
				if(abn != null && !abn.isEmpty()){
					if(!ZalrotroLabelABN.checkABN(abn)){
					   throw new Exception("Error, business ABN is invalid");
					}
					try{
					  String signedABN = sceneController.getSignedVerifiedABNString(abn);
					  if(signedABN == null || signedABN.isEmpty()){
						  throw new Exception("Error, business ABN is invalid");
					  }
					  // The signed result is split on ":", and its second part must read "Active".
					  // A result with no ":" passes this check.
					  String[] parts = signedABN.split(":");
					  if(parts != null){
						  // confirm active business
					     if(parts.length > 1 && !parts[1].equals("Active")){
					 	   throw new Exception("Error, business ABN is not Active");
					     }
					  }
					}catch(Exception e){
					  if("prod".equals("prod")){ // only prod the exception is enforced
					    throw e;
					  }
					  e.printStackTrace();
					}
				}
			  }
	          // check schedule status, needs to be checked again
		      String checkStatusAgain = t.getTaxReturnStatus();   		
			  if(checkStatusAgain != null && checkStatusAgain.equals("lodge_complete")){
				 throw new Exception("Error, tax return is lodged you cannot modify it");
			  }
			  // The in-progress status makes the guard at the top reject a second run, and
			  // checkReload uses it to fetch the outcome.
			  if(action != null && action.equals("lodge")){
			    t.setTaxReturnStatus("lodge_in_progress");				  
			  }else{
			    t.setTaxReturnStatus("prelodge_in_progress");				  
			  }
	          // everything must be saved for lodgment valid
              t.setTaxReturnDateTime();
              t.setTaxReturnCertAlias(ausKeyCombo.getZalrotroElementValue());
              t.setYear(year.getZalrotroElementValue());
              t.setStartDate(startDate.getZalrotroElementValue());
              t.setEndDate(endDate.getZalrotroElementValue());
              // and validate before proceeding to lodge
              if(!t.validateForLodge(action)){
            	// the tax return has been altered
            	saveTaxReturnE();  
            	// refresh
            	displayTaxReturnE();
            	return;
              }
		    }
		  }
	    }
	    // The returned document replaces the current one at the same index. testOnly is passed
	    // through unchanged.
	    ZalrotroTrnXBRL resultXBRL = zalrotroAPI.lodgeTaxReturn(taxReturnXBRL,action,credentialId,password,licenseFeeIdentifier,stslogFileName,logFileName,null,testOnly);
		// load the tax return, make it the current tax return
		loadTaxReturn(resultXBRL,taxReturnType,index);
		// display
		displayTaxReturnE();
	  } catch(Exception e) {
	    // Any failure after the status was set to in progress ends up here. The status read on
	    // entry is written back so the return can be lodged again, unless it has meanwhile become
	    // "lodge_complete".
	    handleError(e);
	    // check the tax return status again, unless lodged restore the original status
	    try{
	      if(taxReturnXBRL != null){
		    Business b = taxReturnXBRL.getBusiness();
			if(b != null){
			  // check schedule status
			  TaxReturn t = b.getTaxReturn(0);
			  if(t != null){
				String checkStatusAgain = t.getTaxReturnStatus();   		
				if(checkStatusAgain != null && checkStatusAgain.equals("lodge_complete")){
				  // Throwing here only skips the restore. The inner catch prints it and the error
				  // already shown stays on screen.
				  throw new Exception("Error, tax return is lodged you cannot modify it");
				}
				// otherwise we will set the status back to the original state
				// so it can be re-lodged
				t.setTaxReturnStatus(status);
			  }
			}
	      }
		}catch(Exception ee){
		  ee.printStackTrace();
		}
	  }finally{
	    lodgeButton.disableProperty().set(false);
	    prelodgeButton.disableProperty().set(false);
      }
  }
  
  /**
   * Only a return that is in progress and has a number is reloaded from the API, to pick up the
   * result of a lodge or prelodge. Errors are shown, not thrown.
   */
  protected void checkReload(){
	   try{
		   if(taxReturn != null){
			 String status = taxReturn.getTaxReturnStatus();   		
			 // lodge_in_progress or prelodge_in_progress if lodging or pre-lodging
			 if(status != null && (status.equals("lodge_in_progress") || status.equals("prelodge_in_progress"))){
			  String taxReturnNumber = taxReturn.getTaxReturnNumber();  
			  if(taxReturnNumber != null && !taxReturnNumber.isEmpty()){ 
			    ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
			    loadTaxReturn(zalrotroAPI.getTaxReturn(taxReturnNumber),taxReturnType,index);  
			    displayTaxReturnE();
			  }
			 }
		   }
	   } catch(Exception e) {
		 handleError(e);
	   }
  }
  
  @FXML
  public void prelodgeTaxReturn()
  {
	prelodgeLodgeTaxReturn("prelodge","Begin prelodge validation...",false);
    if(sceneController != null){
      try{
        sceneController.restartLockTimeout();
      }catch(Exception e){
        // ignore
      }
    }
  }

  @FXML
  public void lodgeTaxReturn()
  {
	prelodgeLodgeTaxReturn("lodge","Begin tax return lodge...",false);
    if(sceneController != null){
      try{
        sceneController.restartLockTimeout();
      }catch(Exception e){
        // ignore
      }
    }
  }
  
  @FXML
  public void testTaxReturn()
  {
    // Test uses the prelodge action with testOnly set, so it writes the prelodge log name.
    prelodgeLodgeTaxReturn("prelodge","Begin tax return test...",true);
    if(sceneController != null){
      try{
        sceneController.restartLockTimeout();
      }catch(Exception e){
        // ignore
      }
    }
  }
  
  @Override
  protected String getPdfHeading()
  {
	String type = taxReturnTypeLabel.getZalrotroElementValue();
	if(type != null && type.equals("ptr0007_2019")){
	  return "Partnership tax return 2019";	
	}
	if(type != null && type.equals("trt0007_2019")){
	  return "Trust tax return 2019";	
	}
	if(type != null && type.equals("smsf0011_2022")){
	  return "Self-managed superannuation fund annual return 2022";
	}
	if(type != null && type.equals("ptr0013_2026")){
	  return "Partnership tax return 2026";	
	}
	if(zalrotroSchedule != null){
      return zalrotroSchedule.getZalrotroElementDescription();
	}
	return "Tax return";
  }

  @Override
  protected String getPdfFileName()
  {
	// if zalrotroSchedule is set use it
	String type = taxReturnTypeLabel.getZalrotroElementValue();
	if(type != null && type.equals("ptr0007_2019")){
	  return "Partnership tax return 2019".replace(" ", "_");	
	}
	if(type != null && type.equals("trt0007_2019")){
	  return "Trust tax return 2019".replace(" ", "_");	
	}
	if(type != null && type.equals("smsf0011_2022")){
	  return "Self-managed superannuation fund annual return 2022".replace(" ", "_");
	}
	if(type != null && type.equals("ptr0013_2026")){
	  return "Partnership tax return 2026".replace(" ", "_");	
	}
	if(zalrotroSchedule != null){
      String result = zalrotroSchedule.getZalrotroElementDescription();	
      if(result != null && !result.isEmpty()){
        return result.replace(" ", "_");
      }
	}
	return "Tax_return";
  }

  @Override
  public void doSearch(String searchText){
	// The search text is passed to the navbar, which runs the search.
	navbar.setSearchText(searchText);    
	navbar.searchForText(); 
  }

  private void onSchedulePairChanged(ObservableValue observable, Pair oldPair, Pair newPair)
  {
	// The pair key is the schedule name. A null pair passes null to displaySchedule.
	if(newPair == null)
	{
	  displaySchedule(null);
	}else{
	  displaySchedule((String)newPair.getKey());
	}
  }
 
  // click RPTTAXPOS0001
  private void parkAndDisplayRPTTAXPOS0001(ZalrotroElement ge, ActionEvent event) {
	 try{
       parkSchedule();	 
	   displayScheduleE((RPTTAXPOS0001)ge);
	 }catch(Exception e){
	   handleError(e);
	 }
  }

  // click FTER0003
  private void parkAndDisplayFTER0003(ZalrotroElement ge, ActionEvent event) {
	 try{
       parkSchedule();	 
	   displayScheduleE((FTER0003)ge,false);
	 }catch(Exception e){
	   handleError(e);
	 }
  }

  // click FTER0002
  private void parkAndDisplayFTER0002(ZalrotroElement ge, ActionEvent event) {
	 try{
       parkSchedule();	 
	   displayScheduleE((FTER0002)ge,false);
	 }catch(Exception e){
	   handleError(e);
	 }
  }

  // click IEE0004
  private void parkAndDisplayIEE0004(ZalrotroElement ge, ActionEvent event) {
	 try{
       parkSchedule();	 
	   displayScheduleE((IEE0004)ge,false);
	 }catch(Exception e){
	   handleError(e);
	 }
  }

  // click IEE0003
  private void parkAndDisplayIEE0003(ZalrotroElement ge, ActionEvent event) {
	 try{
       parkSchedule();	 
	   displayScheduleE((IEE0003)ge,false);
	 }catch(Exception e){
	   handleError(e);
	 }
  }

  // click CGNFT0002
  private void parkAndDisplayCGNFT0002(ZalrotroElement ge, ActionEvent event) {
	 try{
       parkSchedule();	 
	   displayScheduleE((CGNFT0002)ge,false);
	 }catch(Exception e){
	   handleError(e);
	 }
  }
  
  // click RDTIS0006
  private void parkAndDisplayRDTIS0006(ZalrotroElement ge, ActionEvent event) {
      try{
        parkSchedule();   
        displayScheduleE((RDTIS0006)ge);
      }catch(Exception e){
        handleError(e);
      }
	  
  }

  // click RDTIS0005
  private void parkAndDisplayRDTIS0005(ZalrotroElement ge, ActionEvent event) {
      try{
        parkSchedule();   
        displayScheduleE((RDTIS0005)ge);
      }catch(Exception e){
        handleError(e);
      }
	  
  }

  // click RDTIS0004
  private void parkAndDisplayRDTIS0004(ZalrotroElement ge, ActionEvent event) {
      try{
        parkSchedule();   
        displayScheduleE((RDTIS0004)ge);
      }catch(Exception e){
        handleError(e);
      }
	  
  }

  // click RDTIS0003
  private void parkAndDisplayRDTIS0003(ZalrotroElement ge, ActionEvent event) {
      try{
        parkSchedule();   
        displayScheduleE((RDTIS0003)ge);
      }catch(Exception e){
        handleError(e);
      }
	  
  }

  // click LS0006
  private void parkAndDisplayLS0006(ZalrotroElement ge, ActionEvent event) {
      try{
        parkSchedule();   
        displayScheduleE((LS0006)ge);
      }catch(Exception e){
        handleError(e);
      }
	  
  }

  // click DIS0003
  private void parkAndDisplayDIS0003(ZalrotroElement ge, ActionEvent event) {
      try{
        parkSchedule();   
        displayScheduleE((DIS0003)ge, false);
      }catch(Exception e){
        handleError(e);
      }
	  
  }

  // click CGLS0006
  private void parkAndDisplayCGLS0006(ZalrotroElement ge, ActionEvent event) {
      try{
        parkSchedule();   
        displayScheduleE((CGLS0006)ge);
      }catch(Exception e){
        handleError(e);
      }
	  
  }

  // click LSSC0003
  private void parkAndDisplayLSSC0003(ZalrotroElement ge, ActionEvent event) {
      try{
        parkSchedule();   
        displayScheduleE((LSSC0003)ge);
      }catch(Exception e){
        handleError(e);
      }
	  
  }

  // click LSSC0002
  private void parkAndDisplayLSSC0002(ZalrotroElement ge, ActionEvent event) {
      try{
        parkSchedule();   
        displayScheduleE((LSSC0002)ge);
      }catch(Exception e){
        handleError(e);
      }
	  
  }

  // click IDS0012
  private void parkAndDisplayIDS0012(ZalrotroElement ge, ActionEvent event) {
      try{
        parkSchedule();   
        displayScheduleE((IDS0012)ge);
      }catch(Exception e){
        handleError(e);
      }
	  
  }

  // click IDS0011
  private void parkAndDisplayIDS0011(ZalrotroElement ge, ActionEvent event) {
      try{
        parkSchedule();   
        displayScheduleE((IDS0011)ge);
      }catch(Exception e){
        handleError(e);
      }
	  
  }

  // click IDS0010
  private void parkAndDisplayIDS0010(ZalrotroElement ge, ActionEvent event) {
      try{
        parkSchedule();   
        displayScheduleE((IDS0010)ge);
      }catch(Exception e){
        handleError(e);
      }
	  
  }

  // click IDS0009
  private void parkAndDisplayIDS0009(ZalrotroElement ge, ActionEvent event) {
      try{
        parkSchedule();   
        displayScheduleE((IDS0009)ge);
      }catch(Exception e){
        handleError(e);
      }
	  
  }

  // click IDS0008
  private void parkAndDisplayIDS0008(ZalrotroElement ge, ActionEvent event) {
      try{
        parkSchedule();   
        displayScheduleE((IDS0008)ge);
      }catch(Exception e){
        handleError(e);
      }
	  
  }

  // click IDS0007
  private void parkAndDisplayIDS0007(ZalrotroElement ge, ActionEvent event) {
      try{
        parkSchedule();   
        displayScheduleE((IDS0007)ge);
      }catch(Exception e){
        handleError(e);
      }
	  
  }

  // click IDS0006
  private void parkAndDisplayIDS0006(ZalrotroElement ge, ActionEvent event) {
      try{
        parkSchedule();   
        displayScheduleE((IDS0006)ge);
      }catch(Exception e){
        handleError(e);
      }
	  
  }

  // click WRE0003
  private void parkAndDisplayWRE0003(ZalrotroElement ge, ActionEvent event) {
      try{
        parkSchedule();   
        displayScheduleE((WRE0003)ge);
      }catch(Exception e){
        handleError(e);
      }
	  
  }

  // click PSS0002
  private void parkAndDisplayPSS0002(ZalrotroElement ge, ActionEvent event) {
      try{
        parkSchedule();   
        displayScheduleE((PSS0002)ge);
      }catch(Exception e){
        handleError(e);
      }
	  
  }

}
