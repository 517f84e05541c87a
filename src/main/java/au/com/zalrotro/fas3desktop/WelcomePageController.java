/*
 * Drives the page where a FAS Identity file is chosen and unlocked. displayPageE resets the fields
 * and opens either a file the user picks (when the "action" param is "open") or the default
 * identity file. If the default file cannot be opened, it sends the user to the new-identity page
 * instead. Otherwise it reads profile.xml from the opened file into a Profile to show the name and
 * agent number, then runs a version check whose result code decides the message and whether
 * unlocking stays possible. unlockProfile hands the entered password to the scene controller, and
 * openFile re-runs displayPageE with the "open" action.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.ZalrotroResult;
import au.com.zalrotro.trn.Profile;

import java.security.InvalidKeyException;
import java.util.HashMap;
import java.util.Map;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;

import org.w3c.dom.Document;

public class WelcomePageController extends ZalrotroFormController {
    @FXML
    private Label fas_identity_description;
    @FXML
    private PasswordField password;
    @FXML
    private Label filename;
    @FXML
    private Button unlockProfileButton;

    @Override
    public void displayPageE() throws Exception {
        super.displayPageE();
        // Every load starts from a clean state and re-enables the controls, since a previous error
        // result from the version check may have disabled them.
        filename.setText(null);
        password.setText(null);
        password.setDisable(false);
        unlockProfileButton.setDisable(false);
        fas_identity_description.setText(null);
        String action = null;
        if (params != null) {
            action = params.get("action");
        }
        // Only the exact action "open" asks the scene controller for a chosen file; null params, a
        // missing action or any other value falls back to the default identity file.
        if (action != null && action.equals("open")) {
            sceneController.openFASIdentityFile();
        } else {
            try {
                sceneController.openDefaultFASIdentityFile();
            } catch (Exception e) {
                e.printStackTrace();
                createProfile();
                return;
            }
        }
        Document doc = sceneController.getFASIdentityDocument("profile.xml");
        // A null document means the opened file gave no readable profile.xml; the exception goes
        // to the caller rather than to handleError.
        if (doc == null) {
            throw new Exception("Error, unable to read FAS Identity from selected file. Is this a FAS Identity (.fid) file?");
        }
        Profile profile = new Profile();
        profile.loadDocumentElement(doc, doc.getDocumentElement());
        String fullName = profile.getFullName();
        String agentNumber = profile.getAgentNumber();

        // For example, name "Jo Smith" with agent number "123" shows "Jo Smith (Agent number:
        // 123)"; an empty name clears the label even when an agent number is present.
        if (fullName == null || fullName.isEmpty()) {
            fas_identity_description.setText(null);
        } else {
            if (agentNumber != null && !agentNumber.isEmpty()) {
                fullName = fullName + " (Agent number: " + agentNumber + ")";
            }
            fas_identity_description.setText(fullName);
        }
        filename.setText(sceneController.getFASIdentityFileName());

        // Check version...
        handleWarning("Checking version...");
        try {
            ZalrotroResult zalrotroResult = sceneController.doVersionCheck();
            String resultCode = null;
            if (zalrotroResult != null) {
                resultCode = zalrotroResult.getResultCode();
            }
            // A null result or null code counts as "OK". The three warning codes leave password
            // entry enabled, while "ERRORLICENSE", "ERRORVERSION", "ERROR" and any unrecognised
            // code disable both the password field and the unlock button.
            if (resultCode == null || resultCode.equals("OK")) {
                handleError((String) null);
            } else if (resultCode.equals("WARNVERSION")) {
                handleWarning("Warning: There is a new version available please go to www.ledgerline.example to download the latest version.");
            } else if (resultCode.equals("WARNLICENSE")) {
                handleWarning("Warning: " + zalrotroResult.getResultDescription());
            } else if (resultCode.equals("WARNING")) {
                handleWarning("Warning: " + zalrotroResult.getResultDescription());
            } else if (resultCode.equals("ERRORLICENSE")) {
                handleError("Error, you do not have the required license to perform this lodgement. You may need to contact Ledgerline at support@ledgerline.example.");
                password.setDisable(true);
                unlockProfileButton.setDisable(true);
            } else if (resultCode.equals("ERRORVERSION")) {
                handleError("Error, the version of the software you are using is out of date. You need to upgrade first please go to www.ledgerline.example to download the latest version.");
                password.setDisable(true);
                unlockProfileButton.setDisable(true);
            } else if (resultCode.equals("ERROR")) {
                handleError("Error, unable to check version or license information, error code " + resultCode + ", description " + zalrotroResult.getResultDescription());
                password.setDisable(true);
                unlockProfileButton.setDisable(true);
            } else {
                handleError("Error, unable to check version or license information, error code " + resultCode + ", description " + zalrotroResult.getResultDescription());
                password.setDisable(true);
                unlockProfileButton.setDisable(true);
            }
        } catch (Exception e) {
            // An exception from the check is only reported, so the controls stay enabled and
            // unlocking is still possible.
            e.printStackTrace();
            handleError("Version check: "+e.getMessage());
        }
    }

    @Override
    public void loadPage(FAS3Desktop.SceneController sceneController, Map<String, String> params) throws Exception {
        super.loadPage(sceneController, params);
        // Every other method here calls through sceneController, so a page without one is refused
        // at load time.
        if (this.sceneController == null) {
            throw new Exception("Scene controller is required");
        }
    }

    @FXML
    public void unlockProfile() {
        try {
            String passwordStr = password.getText();
            if (passwordStr == null || passwordStr.isEmpty()) {
                throw new Exception("Error, you need to enter your password");
            }
            // An InvalidKeyException from here is shown as "Incorrect password"; the
            // empty-password exception and any other failure go to the general handler.
            sceneController.unlockFASIdentity(passwordStr.toCharArray());
            handleSuccess("Success FAS Identity unlocked");
            // Navigation happens only after the unlock call returned without throwing.
            sceneController.gotoInitialFileOrBusinessList();
        }
        catch (InvalidKeyException ike) {
            handleError("Incorrect password");
        }
        catch (Exception e)
        {
            handleError(e);
            e.printStackTrace();
        }
    }

    @FXML
    private void createProfile() {
        try {
            // Failures are shown on this page instead of being thrown, which suits both the FXML
            // action and the fallback call from displayPageE.
            this.sceneController.displayPage("NewFasIdentity.fxml", null);
        } catch (Exception e) {
          handleError(e);
        }
    }

    @FXML
    @Override
    public void openFile() {
        try {
            // params can be null when the page was loaded without any; the "open" action stays in
            // the map, so later displayPageE calls on this controller also open a chosen file.
            if (params == null) {
                params = new HashMap<>();
            }
            params.put("action", "open");
            displayPageE();
        } catch (Exception e) {
            handleError(e);
        }
    }
}
