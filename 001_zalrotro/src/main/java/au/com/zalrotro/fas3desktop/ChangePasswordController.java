/*
 * Changes the FAS identity password. loadPage fetches the profile from the scene controller and
 * fails if there is none, and displayPageE clears the pane's data and shows the user's name.
 * changePassword checks the inputs in a fixed order and stops at the first failure; only when
 * every check passes does it ask the scene controller to make the change.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroLabelPassword;
import au.com.zalrotro.widget.ZalrotroPane;

import java.util.Map;

import javafx.fxml.FXML;
import javafx.scene.control.Hyperlink;

public class ChangePasswordController extends ZalrotroFormController
{
    @FXML protected Hyperlink usersName;

    @FXML private ZalrotroLabelPassword password;
    @FXML private ZalrotroLabelPassword new_password;
    @FXML private ZalrotroLabelPassword confirm_password;
    
    protected Profile profile;

    public ChangePasswordController() throws Exception
    {
        super();
    }

    /**
     * Any navigation error is shown through handleError rather than thrown to the FXML event
     * handler.
     */
    @FXML
    protected void gotoFASIdentityEdit()
    {
        try
        {
            sceneController.displayPage("FasIdentityEdit.fxml", null);
        }
        catch (Exception e)
        {
            handleError(e);
        }
    }

    @Override
    public void loadPage(FAS3Desktop.SceneController sceneController, Map<String, String> params) throws Exception
    {
        super.loadPage(sceneController, params);

        if (this.sceneController == null)
        {
            throw new Exception("Scene controller is required");
        }

        this.loadProfile(this.sceneController.getFASIdentityProfile());
    }

    @Override
    public void displayPageE() throws Exception
    {
        ZalrotroPane gp = getZalrotroPane();
        if (gp == null) throw new Exception("Error, cannot load page");

        ZalrotroController gc = gp.getZalrotroController();
        if (gc == null) throw new Exception("Error, cannot load page - controller");

        // The pane's data is cleared before the profile check, so it is cleared even when the page
        // then fails.
        gc.clearZalrotroXBRL();
        
        if (profile == null)
        {
            throw new Exception("FAS identity is required");
        }

        usersName.setText(profile.getFullName());
    }

    @FXML public void loadProfile(Profile profile) throws Exception
    {
        // The field is assigned before the null check, so a null profile is still stored when the
        // exception is thrown.
        this.profile = profile;
        if (this.profile == null)
        {
            throw new Exception("Error, profile not loaded");
        }
    }

    @FXML public void changePassword()
    {
        final String MSG_changePassword = "Changing password...";
        final String MSG_incorrect = "Error, existing password is not correct";
        final String MSG_notSet = "Error, password is not set";
        final String MSG_success = "Success";
        final String MSG_newNotSet = "Error, the new password is not set";
        final String MSG_confirmNotSet = "Error, new password confirmation is not set";
        final String MSG_mismatch = "Error, password confirmation does not match entered password.";
        final String MSG_notAllowed = "Error, the entered new password does not meet the minimum complexity requirements.";

        // This notice is replaced by the first error or by the success message.
        handleWarning(MSG_changePassword);

        final Profile p = profile;

        // The checks run in this order: current password present, current password correct, new
        // password present, confirmation present, confirmation equal to new, and new password
        // complex enough. Example: new "abc" with confirmation "abd" reports the mismatch and
        // never reaches the complexity check.
        String passwordString = password.getText();
        if (passwordString == null || passwordString.equals(""))
        {
            handleError(MSG_notSet);
            return;
        }

        // The current password is re-verified before the new fields are read, so a wrong current
        // password is reported even when those fields are empty.
        if (! sceneController.reverifyPassword(passwordString.toCharArray()))
        {
            handleError(MSG_incorrect);
            return;
        }

        String newPasswordString = new_password.getText();
        if (newPasswordString == null || newPasswordString.equals(""))
        {
            handleError(MSG_newNotSet);
            return;
        }

        String confirmPasswordString = confirm_password.getText();
        if (confirmPasswordString == null || confirmPasswordString.equals(""))
        {
            handleError(MSG_confirmNotSet);
            return;
        }

        if (! confirmPasswordString.equals(newPasswordString))
        {
            handleError(MSG_mismatch);
            return;
        }

        if (! sceneController.checkPasswordComplexity(newPasswordString))
        {
            handleError(MSG_notAllowed);
            return;
        }

        try
        {
            // Only this call can throw; every earlier check reports its own problem and returns.
            sceneController.changePassword(passwordString, newPasswordString);
            handleSuccess(MSG_success);
        }
        catch (Exception e)
        {
            handleError(e);
        }
    }
}
