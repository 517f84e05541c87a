package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Profile;

import java.security.InvalidKeyException;
import java.util.HashMap;
import java.util.Map;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;

import org.w3c.dom.Document;

/**
 * Start page: opens a FAS Identity file, shows whose it is, and unlocks it with the entered
 * password.
 */
public class WelcomePageController extends ZalrotroFormController {

	@FXML
	private Label fas_identity_description;

	@FXML
	private PasswordField password;

	@FXML
	private Label filename;

	@Override
	public void displayPageE() throws Exception {

		super.displayPageE();

		// Remove any previous field contents
		filename.setText(null);
		password.setText(null);
		fas_identity_description.setText(null);

		// Decide whether to open the default fas identity file or to offer an
		// open file dialog
		String action = null;
		if (params != null) {
			action = params.get("action");
		}

		if (action != null && action.equals("open")) {
			// Try to open another file as specified
			sceneController.openFASIdentityFile();
		} else {
			// Try to open the default file
			try {
				// If the default file cannot be opened, the user is sent to create a new profile
				// rather than shown an error.
				sceneController.openDefaultFASIdentityFile();
			} catch (Exception e) {
				e.printStackTrace();
				createProfile();
				return;
			}
		}

		// Retrieve the FAS Identity document profile
		Document doc = sceneController.getFASIdentityDocument("profile.xml");
		// A null profile document is reported as a file that is not a FAS Identity.
		if (doc == null) {
			throw new Exception(
					"Error, unable to read FAS Identity from selected file. Is this a FAS Identity (.fid) file?");
		}

		// Extract the fullname and agent number
		Profile profile = new Profile();
		profile.loadDocumentElement(doc, doc.getDocumentElement());
		String desc = profile.getFullName();
		String tan = profile.getAgentNumber();
		if (desc == null || desc.isEmpty()) {
			fas_identity_description.setText(null);
		} else {
			// The agent number is appended only when a name exists, e.g. "<name> (Agent number:
			// 123)".
			if (tan != null && !tan.isEmpty()) {
				desc = desc + " (Agent number: " + tan + ")";
			}			
			fas_identity_description.setText(desc);
		}
		filename.setText(sceneController.getFASIdentityFileName());
	}

	@Override
	public void loadPage(FAS3Desktop.SceneController sceneController, Map<String, String> params) throws Exception {

		super.loadPage(sceneController, params);
		// Checked after super.loadPage, so it is the stored controller that is validated.
		if (this.sceneController == null) {
			throw new Exception("Scene controller is required");
		}
	}

	@FXML
	public void unlockProfile() {
		// A wrong password surfaces as InvalidKeyException and gets a plain message; any other
		// error also prints a stack trace.
		try {
			// Get password entered
			String passwordStr = password.getText();
			if (passwordStr == null || passwordStr.isEmpty()) {
				throw new Exception("Error, you need to enter your password");
			}

			// Unlock the fas identity
			sceneController.unlockFASIdentity(passwordStr.toCharArray());

			// Let the user know the profile is unlocked
			handleSuccess("Success FAS Identity unlocked");

			// Display the select business page
			sceneController.gotoInitialFileOrBusinessList();

		} catch (InvalidKeyException ike) {
			// Incorrect password
			handleError("Incorrect password");
		} catch (Exception e) {
			// Unexpected error
			handleError(e);
			e.printStackTrace();
		}
	}

	@FXML
	private void createProfile() {
		try {
			sceneController.displayPage("NewFasIdentity.fxml", null);
		} catch (Exception e) {
			handleError(e);
		}
	}

	@Override
	@FXML
	public void openFile() {
		try {
			// Setting action=open makes displayPageE show the open file dialog instead of loading
			// the default file.
			if (params == null) {
				params = new HashMap<String, String>();
			}
			params.put("action", "open");
			displayPageE();
		} catch (Exception e) {
			handleError(e);
		}
	}
}
