/*
 * Customises the inherited activity statement screen so that the login password is checked again
 * through the scene controller, and the software subscription identifier shown on screen is used
 * as the credential id. displayProfileDetails fills that on-screen value, so getCredentialId
 * returns it only after profile details have been displayed.
 */
package au.com.zalrotro.fas3desktop.hosted;

import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.widget.ZalrotroLabelLabel;

import javafx.fxml.FXML;

public class ActivityStatementController extends au.com.zalrotro.fas3desktop.ActivityStatementController {

	@FXML
	protected ZalrotroLabelLabel ssid;
	
	protected String signedSSID;
	
	public ActivityStatementController() throws Exception {
		// Call superclass constructor
		super();
	}
	
	@Override
	protected String getVerifiedPassword() throws Exception {
		String passwordStr = password.getZalrotroElementValue();
		if (passwordStr==null || passwordStr.isEmpty()) {
			throw new Exception("Error, you must enter your login password");
		}	

		// Check password is correct
		if (!sceneController.reverifyPassword(passwordStr.toCharArray())) {
			throw new Exception("Error, password is not correct");
		}
		return passwordStr;
	}

	
	/**
	 * Uses the displayed software subscription identifier as the credential id
	 */
	@Override
	protected String getCredentialId() {
		return ssid.getZalrotroElementValue();
	}

	
	@Override
	protected void displayProfileDetails(Profile profileXBRL) {
		super.displayProfileDetails(profileXBRL);
		try {
			// Only the first ten characters of the signed identifier are shown. If reading it
			// throws, the error is printed and the field is left as it was.
			signedSSID = sceneController.getSignedSoftwareSubscriptionIdentifier();
			String ssidDigits = null;
			if (signedSSID!=null && !signedSSID.isEmpty()) {
				ssidDigits = signedSSID.substring(0, 10);
			}
			ssid.setZalrotroElementValue(ssidDigits);
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
}
