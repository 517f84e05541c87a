/*
 * Backs the lock screen, which shows which identity file is locked and unlocks it after the
 * password is verified again. displayPageE clears the fields and reads the profile from the
 * identity file. unlockProfile checks the password through the scene controller and, on success,
 * unlocks every display.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Profile;

import java.security.InvalidKeyException;
import java.util.Map;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;

import org.w3c.dom.Document;

public class LockController extends ZalrotroFormController {

	

	@FXML
	private Label fas_identity_description;
	
	
	@FXML
	private PasswordField password;
	
	@FXML
	private Label filename;

	
	@Override
	public void displayPageE() throws Exception {
		super.displayPageE();
		
		//basic info
		
		filename.setText(null);
		password.setText(null);
		fas_identity_description.setText(null);
		
		handleError((String)null);
		
		
		Document doc = sceneController.getFASIdentityDocument("profile.xml");
		if (doc == null) {
			throw new Exception("Error, unable to read FAS Identity from selected file. Is this a FAS Identity (.fid) file?");
		}
		Profile profile = new Profile();
		profile.loadDocumentElement(doc, doc.getDocumentElement());
		
		String desc = profile.getFullName();
		String tan = profile.getAgentNumber();
		
		if (desc != null && !desc.isEmpty()) {
			if (tan != null && !tan.isEmpty()) {
				desc += " (Agent number: " + tan + ")";
			}
			
			fas_identity_description.setText(desc);
		} else {
			fas_identity_description.setText(null);
		}
		
		filename.setText(sceneController.getFASIdentityFileName());
	
		
		
	}

	
	@Override
	public void loadPage(FAS3Desktop.SceneController sceneController, Map<String, String> params) throws Exception {
		super.loadPage(sceneController, params);
		
		
		if (this.sceneController == null) {
			throw new Exception("Scene controller is required");
		}
		
		handleError((String)null);
		
		
	}
	
	
	@FXML
	public void unlockProfile() {
		try {
			String passwordStr = password.getText();
			if (passwordStr == null || passwordStr.isEmpty()) {
				throw new Exception("Error, you need to enter your password");
			}
			
			char[] passwordC = passwordStr.toCharArray();
			sceneController.reverifyPasswordException(passwordC);
			handleSuccess("Success FAS Identity unlocked");
			password.setText(null);
			
			
			sceneController.unlockAllDisplays();
			
		} catch (InvalidKeyException ike) {
			handleError("Incorrect password");
		} catch (Exception e) {
			password.setText(null);
			handleError(e);
			e.printStackTrace();
		}
	}




}
