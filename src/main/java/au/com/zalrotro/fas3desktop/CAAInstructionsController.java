/*
 * Page that shows the user's name, the first ten characters of the software subscription ID and
 * the machine credentials listed by the scene controller, and lets the user renew one or all of
 * those credentials with a password. loadPage reads the subscription ID, and displayPageE later
 * fills the labels from it and from the scene controller. After a renewal the page redraws itself.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.widget.ZalrotroLabelPassword;

import java.util.List;
import java.util.Map;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

public class CAAInstructionsController extends ZalrotroFormController {

	@FXML
	private Hyperlink usersName;
	@FXML
	private Label ssid;
	@FXML
	private Label auskeyfilepath;
	@FXML
	private Label auskeyresult;
	@FXML
	protected ZalrotroLabelAUSKeyCombo ausKeyCombo;
	@FXML
	protected ZalrotroLabelPassword password;
	@FXML
	private VBox creds;

	private Profile profile;

	/**
	 * The full signed subscription identifier and its ten-character display form. Both are reset
	 * on each loadPage.
	 */
	protected String ssidStr;
	protected String ssidStr10;

	public CAAInstructionsController() throws Exception {
		super();
	}

	@Override
	public void displayPageE() throws Exception {
		usersName.setText(sceneController.getFASIdentityFullName());
		ssid.setText("Software subscription ID: " + ssidStr10);

		// The credential section is filled only when this label was injected from the layout.
		if (auskeyfilepath != null) {
			String auskeyfile = sceneController.getAUSKeyFile();
			auskeyfilepath.setText(auskeyfile);

			creds.getChildren().clear();
			// Set by the first listed credential. It stays false for an empty list, or when
			// listing throws, which shows the not-found text.
			boolean hascred = false;
			try {
				List<ZalrotroElement> al = sceneController.getAUSKeyCredentialList();
				for (ZalrotroElement ge : al) {
					Label l = new Label();
					l.setText(ge.toString());

					creds.getChildren().add(l);
					hascred = true;
				}
				// The combo gets the same list, so that one credential can be picked for renewal.
				if (ausKeyCombo != null) {
					ObservableList ol = FXCollections.observableArrayList(al);
					ausKeyCombo.setItems(ol);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (hascred) {
				auskeyresult.setText("Machine credential has been found.");
			} else {
				auskeyresult.setText("Machine credential not found.");
			}

		}

	}

	@Override
	public void loadPage(FAS3Desktop.SceneController sceneController, Map<String, String> params) throws Exception {
		super.loadPage(sceneController, params);
		if (this.sceneController == null) {
			throw new Exception("Scene controller is required");
		}
		ssidStr = null;
		ssidStr10 = null;
		try {

			ssidStr = this.sceneController.getSignedSoftwareSubscriptionIdentifier();
			ssidStr10 = null;
			// Keeps only the first ten characters for display; for example, a 32-character ID
			// shows as its first 10 characters.
			if (ssidStr != null && !ssidStr.isEmpty()) {
				ssidStr10 = ssidStr.substring(0, 10);
			}
		} catch (Exception ee) {
			ssidStr10 = ee.getMessage();
			ee.printStackTrace();
			Platform.runLater(() -> {
				handleError(ee);
			});
		}

	}

	/**
	 * Renews the chosen credential, or all of them when none is chosen. It then redraws the page
	 * so the list shows the result, clears the password and reports success.
	 */
	@FXML
	public void renewMachineCredentials() {
		try {
			handleUpdate("Renewing...");

			String credID = ausKeyCombo.getZalrotroElementValue();
			if (credID != null && !credID.isEmpty()) {
				sceneController.renewMachineCredential(credID, password.getZalrotroElementValue());
			} else {
				sceneController.renewAllMachineCredentials(password.getZalrotroElementValue());
			}

			displayPageE();

			password.setZalrotroElementValue(null);

			handleSuccess("Renewed");

		} catch (Exception ee) {
			handleError(ee);
		}
		
		// Runs after both success and failure. Any error while restarting the lock timeout is
		// ignored.
		if (sceneController != null) {
			try {
				sceneController.restartLockTimeout();
			} catch (Exception f) {

			}
		}
	}

}
