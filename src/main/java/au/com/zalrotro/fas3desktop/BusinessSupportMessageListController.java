/*
 * List controller for support messages. It tags its messages with the "support" type and, before a
 * request is sent, checks that the loaded business has a legal name and full contact details.
 * Requests are sent through the scene controller's support call.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.TFND0004ElectronicContact;

public class BusinessSupportMessageListController extends TaxServicesMessageListController {
	
    public BusinessSupportMessageListController() throws Exception {
        super();
        description = "support";
    }
    
    /**
     * Opening a business file switches the application to it: the file is opened, setIndexMaxFile
     * is called and the business menu page is shown. Any failure goes to handleError.
     */
    @Override
   	public void openBusinessFile(String filename) {
   		
       	try {
       		sceneController.openZalrotroFileAPI(filename);
   			sceneController.setIndexMaxFile();
   			sceneController.displayPage("BusinessMenu.fxml", null);
   		} catch (Exception e) {
   			handleError(e);
   		}
       	
   	}
	
	
	@Override
	protected String getMessageType() {
		return "support";
	}
	
	/**
	 * Checks in order and stops at the first missing item, throwing an exception whose text is
	 * meant for the user: business, master file, legal name, contact record, full name, area code,
	 * phone number and email. Null and empty strings both count as missing. The area code has its
	 * own message, while the other contact fields share one.
	 */
	@Override
	protected void validate() throws Exception {

		boolean error = false;
		
		
		if(business == null) {
			throw new Exception("Business not loaded");
		}
		
		BusinessMasterFile bmf = business.getBusinessMasterFile();
		if(bmf == null) {
			throw new Exception("Business not loaded");
		} 
		
		String businessLegalNameStr = bmf.getBusinessLegalName();
		if(businessLegalNameStr == null || businessLegalNameStr.isEmpty()) {
			throw new Exception("Business legal name is required. Enter this on the My Business Details page.");			
		}
		
		TFND0004ElectronicContact ec = bmf.getBusinessElectronicContact();

		if(ec == null) {
			throw new Exception("Business contact name, phone number and email address is required. Enter this on the My Business Details page.");
		}
		
		String PersonUnstructuredNameFullNameTStr = ec.getPersonUnstructuredNameFullNameT();
		if(PersonUnstructuredNameFullNameTStr == null || PersonUnstructuredNameFullNameTStr.isEmpty()) {
			throw new Exception("Business contact name, phone number and email address is required. Enter this on the My Business Details page.");			
		}
				
		String TelephoneAreaCStr = ec.getTelephoneAreaC();
		if(TelephoneAreaCStr == null || TelephoneAreaCStr.isEmpty()) {
			//Business contact phone area code missing.
			throw new Exception("Business contact phone area code is missing (for a mobile enter 04). Enter this on the My Business Details page.");			
		}
		
		String TelephoneMinimalNStr = ec.getTelephoneMinimalN();
		if(TelephoneMinimalNStr == null || TelephoneMinimalNStr.isEmpty()) {
			throw new Exception("Business contact name, phone number and email address is required. Enter this on the My Business Details page.");			
		}
		
		String ElectronicMailAddressTStr = ec.getElectronicMailAddressT();
		if(ElectronicMailAddressTStr == null || ElectronicMailAddressTStr.isEmpty()) {
			throw new Exception("Business contact name, phone number and email address is required. Enter this on the My Business Details page.");			
		}


	}
	

	/**
	 * Returns the scene controller's support response unchanged.
	 */
	@Override
	protected ZalrotroSBRResponse sendRequest(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
		return sceneController.sendSupportRequest(zalrotroTrnXBRL);
	}

}
