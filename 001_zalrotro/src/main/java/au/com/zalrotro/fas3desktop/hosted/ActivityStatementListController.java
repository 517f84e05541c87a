/*
 * Adds a login-password reverification and an on-screen software subscription identifier to the
 * inherited activity statement list. loadPage reads and shortens the identifier once, and
 * displayPageE shows that stored value each time the page is displayed.
 */
package au.com.zalrotro.fas3desktop.hosted;

import au.com.zalrotro.fas3desktop.FAS3Desktop;
import au.com.zalrotro.widget.ZalrotroLabelLabel;

import java.util.Map;

import javafx.fxml.FXML;

public class ActivityStatementListController extends au.com.zalrotro.fas3desktop.ActivityStatementListController {

	@FXML
	private ZalrotroLabelLabel ssid;

	private String ssidStr;

	@Override
	protected String getVerifiedPassword() throws Exception {
		String passwordStr = password.getZalrotroElementValue();
		if (passwordStr == null || passwordStr.isEmpty()) {
			throw new Exception("Error, you must enter your login password");
		}

		// Check password is correct
		if (!sceneController.reverifyPassword(passwordStr.toCharArray())) {
			throw new Exception("Error, password is not correct");
		}
		return passwordStr;
	}

	@Override
	public void displayPageE() throws Exception {
		super.displayPageE();
		// Runs after the superclass display so this value is set last and shows the ssidStr stored
		// by loadPage.
		ssid.setZalrotroElementValue(ssidStr);
	}

	@Override
	public void loadPage(FAS3Desktop.SceneController sceneController, Map<String, String> params) throws Exception {
		super.loadPage(sceneController, params);
		// Reads from this.sceneController, which is available once super.loadPage has run. The
		// value is cut to its first ten characters, the same shortening the activity statement
		// page applies.
		ssidStr = this.sceneController.getSignedSoftwareSubscriptionIdentifier();
		if (ssidStr != null && !ssidStr.isEmpty()) {
			ssidStr = ssidStr.substring(0, 10);
		}
	}
}
