/*
 * Extends the activity statement page so that the password must pass the scene controller's
 * reverification. The credential id is whatever the ssid field shows. After the base profile
 * details are displayed, the ssid field is filled with the first ten characters of the signed
 * software subscription identifier.
 */
package au.com.zalrotro.fas3desktop.hosted;

import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.widget.ZalrotroLabelLabel;

import javafx.fxml.FXML;

public class ActivityStatementController extends au.com.zalrotro.fas3desktop.ActivityStatementController {
    public ActivityStatementController() throws Exception {
    }

    @FXML
    protected ZalrotroLabelLabel ssid;
    protected String signedSSID;

    @Override
    protected String getVerifiedPassword() throws Exception {
        String passwordStr = password.getZalrotroElementValue();
        if (passwordStr == null || passwordStr.isEmpty()) {
            throw new Exception("Error, you must enter your login password");
        }
        // The plain password string is returned only after reverifyPassword accepts it; a wrong
        // password throws instead of returning.
        if (!sceneController.reverifyPassword(passwordStr.toCharArray())) {
            throw new Exception("Error, password is not correct");
        }
        return passwordStr;
    }

    @Override
    protected String getCredentialId() {
        return ssid.getZalrotroElementValue();
    }

    @Override
    protected void displayProfileDetails(Profile profileXBRL) {
        super.displayProfileDetails(profileXBRL);
        try {
            signedSSID = sceneController.getSignedSoftwareSubscriptionIdentifier();
            String ssidDigits = null;
            if (signedSSID != null && !signedSSID.isEmpty()) {
                // Only the first ten characters are displayed, while the full signed value stays
                // in signedSSID. A value shorter than ten characters makes substring throw, which
                // lands in the catch below.
                ssidDigits = signedSSID.substring(0, 10);
            }
            ssid.setZalrotroElementValue(ssidDigits);
        } catch (Exception e) {
            // On any failure both the stored and displayed values are cleared, so getCredentialId
            // then reads the cleared field rather than an earlier identifier.
            e.printStackTrace();
            handleError(e);
            signedSSID = null;
            ssid.setZalrotroElementValue(null);
        }
    }
}
