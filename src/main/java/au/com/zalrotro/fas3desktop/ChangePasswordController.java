/*
 * Runs the form that changes the signed-in identity's password. loadPage takes the identity
 * profile from the scene controller, and displayPageE clears the form and shows that profile's
 * full name, so loadPage must run first or displayPageE throws. changePassword checks the current
 * password and then the new and confirmation fields, stopping at the first failure with an error
 * message, and only then asks the scene controller to make the change. An attempt that passes
 * every check ends by restarting the lock timeout.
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
    }
    @FXML protected void gotoFASIdentityEdit()
    {
        try
        {
            sceneController.displayPage("FasIdentityEdit.fxml",null);
        }
        catch(Exception e)
        {
            handleError(e);
        }
    }
    @Override
    public void loadPage(FAS3Desktop.SceneController sceneController,Map<String,String> params) throws Exception
    {
        // The base call must run first, since the null check below reads the sceneController field
        // it sets.
        super.loadPage(sceneController,params);
        if(this.sceneController==null)
            throw new Exception("Scene controller is required");
        loadProfile(this.sceneController.getFASIdentityProfile());
    }
    @Override
    public void displayPageE() throws Exception
    {
        ZalrotroPane gp=getZalrotroPane();
        if(gp==null)
            throw new Exception("Error, cannot load page");
        ZalrotroController gc=gp.getZalrotroController();
        if(gc==null)
            throw new Exception("Error, cannot load page - controller");
        // Clears the bound form so a previous visit's typed passwords are not shown again.
        gc.clearZalrotroXBRL();
        // display user name
        if(profile==null)
            throw new Exception("FAS identity is required");
        usersName.setText(profile.getFullName());
    }

    @FXML public void loadProfile(Profile profile) throws Exception
    {
        // The field is assigned before the null check, so a null profile is stored and then
        // rejected, and displayPageE will later throw as well.
        this.profile=profile;
        if(profile==null)
            throw new Exception("Error, profile not loaded");
    }

    @FXML
    public void changePassword()
    {
        handleWarning("Changing password...");

        Profile p=profile;
        String passwordString=password.getText();
        if(passwordString==null || passwordString.equals(""))
        {
            handleError("Error, password is not set");
            return;
        }

        // The current password is checked before the new fields are read, so a wrong current
        // password is reported even when the new fields are also empty.
        if(!sceneController.reverifyPassword(passwordString.toCharArray()))
        {
            handleError("Error, existing password is not correct");
            return;
        }
        String newPasswordString=new_password.getText();
        if(newPasswordString==null || newPasswordString.equals(""))
        {
            handleError("Error, the new password is not set");
            return;
        }
        String confirmPasswordString=confirm_password.getText();
        if(confirmPasswordString==null || confirmPasswordString.equals(""))
        {
            handleError("Error, new password confirmation is not set");
            return;
        }
        // Empty fields were ruled out above, so this only compares two non-empty strings, for
        // example "abc1" against "abc2" fails here.
        if(!confirmPasswordString.equals(newPasswordString))
        {
            handleError("Error, password confirmation does not match entered password.");
            return;
        }
        // The length of the new password and its mix of characters are judged by the scene
        // controller, not by this class.
        if(!sceneController.checkPasswordComplexity(newPasswordString))
        {
            handleError("Error, the entered new password does not meet the minimum complexity requirements.");
            return;
        }
        try
        {
            sceneController.changePassword(passwordString,newPasswordString);
            handleSuccess("Success");
        }
        catch(Exception e)
        {
            handleError(e);
        }
        // reset lock timeout
        if(sceneController!=null)
        {
            // Any exception from restarting the timeout is discarded, so the success or error
            // message already shown stays on screen.
            try
            {
                sceneController.restartLockTimeout();
            }
            catch(Exception e)
            {
            }
        }
    }
}
