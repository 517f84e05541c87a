/*
 * Shows and stores the desktop application's user settings, which are kept with java.util.prefs.
 * displayPageE fills each field from its stored key. The choose handlers fill a field from a file
 * or directory that the user picks through the scene controller, and they blank the field when the
 * pick is unusable. saveConfig writes every field back, adds the window's position and size and
 * the font size, and flushes. Only after that does it show "Saved", unload the AUSKey and reapply
 * the theme. loadPage must run first, because each handler needs the scene controller.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroLabelBlankYesNoCombo;
import au.com.zalrotro.widget.ZalrotroLabelText;

import java.io.File;
import java.util.Map;
import java.util.prefs.Preferences;

import javafx.fxml.FXML;
import javafx.scene.control.Hyperlink;

public class ConfigPageController extends ZalrotroFormController
{
    @FXML private Hyperlink usersName;
    private Preferences preferences=null;
    @FXML private ZalrotroLabelText auskey_file;
    @FXML private ZalrotroLabelText fasidentity_file;
    @FXML private ZalrotroLabelText fas_log_file;
    @FXML private ZalrotroLabelBlankYesNoCombo log_sbr_lodgements;
    @FXML private ZalrotroLabelThemeSelection theme;
    @FXML private ZalrotroLabelText downloadsDirectory;

    public ConfigPageController() throws Exception
    {
        // Uses the node one level above this package's node, so the keys live under the parent
        // package path and not under fas3desktop itself.
        preferences=Preferences.userNodeForPackage(FAS3Desktop.class).parent();
    }
    @Override
    public void displayPageE() throws Exception
    {
        usersName.setText(sceneController.getFASIdentityFullName());
        // Keys that were never saved come back as null, which leaves the field blank. The theme is
        // the one key with a fallback, "FAS".
        auskey_file.setText(preferences.get("auskey_file",null));
        fasidentity_file.setText(preferences.get("fasidentity_file",null));
        fas_log_file.setText(preferences.get("fas_log_file",null));
        log_sbr_lodgements.setZalrotroElementValue(preferences.get("log_sbr_lodgements",null));
        theme.setZalrotroElementValue(preferences.get("theme","FAS"));
        downloadsDirectory.setZalrotroElementValue(preferences.get("downloads_directory",null));
    }
    @Override
    public void loadPage(FAS3Desktop.SceneController sceneController,Map<String,String> params) throws Exception
    {
        super.loadPage(sceneController,params);
        if(this.sceneController==null)
            throw new Exception("Scene controller is required");
    }
    @FXML public void chooseFASIdentityFile()
    {
        try
        {
            if(sceneController==null)
                throw new Exception("Scene controller is required");
            File file=sceneController.selectFASIdentityFile();
            // A cancelled dialog, a missing file or an unreadable file all blank the field without
            // showing an error.
            if(file==null || !file.exists() || !file.canRead())
            {
                // display blank string
                fasidentity_file.setText(null);
                return;
            }
            fasidentity_file.setText(file.getAbsolutePath());
        }
        catch(Exception e)
        {
            handleError(e);
        }
    }
    @FXML public void chooseFASLogFile()
    {
        try
        {
            if(sceneController==null)
                throw new Exception("Scene controller is required");
            File file=sceneController.selectFASLogFile();
            if(file==null)
            {
                // display blank string
                fas_log_file.setText(null);
                return;
            }
            // A log file that does not exist yet is accepted. Only an existing file must be
            // writable, and then checkFASLogFile has its own say before the path is shown.
            if(file.exists())
            {
                if(!file.canWrite())
                {
                    handleError("Error, you do not have write access to "+file.getAbsolutePath());
                    fas_log_file.setText(null);
                    return;
                }
            }
            sceneController.checkFASLogFile(file);
            // display string
            fas_log_file.setText(file.getAbsolutePath());
        }
        catch(Exception e)
        {
            handleError(e);
        }
    }
    @FXML public void chooseAUSKeyFile()
    {
        try
        {
            if(sceneController==null)
                throw new Exception("Scene controller is required");
            // The picker is given "keystore.xml" as its file name, and the result must exist and
            // be readable to be kept.
            File file=sceneController.readOpenOtherFile("keystore.xml");
            if(file==null || !file.exists() || !file.canRead())
            {
                // display blank string
                auskey_file.setText(null);
                return;
            }
            auskey_file.setText(file.getAbsolutePath());
        }
        catch(Exception e)
        {
            handleError(e);
        }
    }
    @FXML public void chooseDownloadsDirectory()
    {
        try
        {
            if(sceneController==null)
                throw new Exception("Scene controller is required");
            File file=sceneController.selectDirectory();
            // Besides existing and being readable, the pick must be a directory, so picking a
            // plain file blanks the field.
            if(file==null || !file.exists() || !file.canRead() || !file.isDirectory())
            {
                // display blank string
                downloadsDirectory.setZalrotroElementValue(null);
                return;
            }
            downloadsDirectory.setText(file.getAbsolutePath());
        }
        catch(Exception e)
        {
            handleError(e);
        }
    }

    @FXML public void saveConfig()
    {
        try
        {
            if(sceneController==null)
                throw new Exception("Scene controller is required");
            // save config
            String val;
            // Preferences.put throws NullPointerException on a null value, so each blank field is
            // stored as an empty string instead.
            val=auskey_file.getText();
            if(val==null)
                val="";
            preferences.put("auskey_file",val);
            val=fasidentity_file.getText();
            if(val==null)
                val="";
            preferences.put("fasidentity_file",val);
            val=fas_log_file.getZalrotroElementValue();
            if(val==null || val.isEmpty())
                val="";
            preferences.put("fas_log_file",val);
            val=log_sbr_lodgements.getZalrotroElementValue();
            // A blank yes/no choice is stored as "false", so a later load shows "no" and not
            // blank.
            if(val==null || val.isEmpty())
                val="false";
            preferences.put("log_sbr_lodgements",val);
            val=theme.getZalrotroElementValue();
            if(val==null || val.isEmpty())
                val="FAS";
            preferences.put("theme",val);
            // Window bounds are stored as decimal text through string concatenation, for example a
            // width of 1024.0 is put as "1024.0".
            Double x=sceneController.getStageX();
            preferences.put("stage_x",""+x);
            Double y=sceneController.getStageY();
            preferences.put("stage_y",""+y);
            Double width=sceneController.getStageWidth();
            preferences.put("stage_width",""+width);
            Double height=sceneController.getStageHeight();
            preferences.put("stage_height",""+height);
            // The int font size is stored as text too, for example 14 becomes "14".
            int currentFontSize=sceneController.getCurrentFontSize();
            preferences.put("font_size",""+currentFontSize);
            
            val=downloadsDirectory.getZalrotroElementValue();
            if(val==null || val.isEmpty())
                val="";
            preferences.put("downloads_directory",val);
            
            // The flush pushes the values to the backing store. If it throws, control jumps to the
            // catch, so "Saved" is not shown and the AUSKey and theme steps are skipped.
            preferences.flush();
            
            // success
            error_message.setText("Saved");
            // Removes any earlier error styling before adding the success class, so the message
            // does not carry both.
            error_message.getStyleClass().clear();
            error_message.getStyleClass().add("success");
            
            // unload AUSKey
            sceneController.unloadAUSKey();
            
            // reset theme
            sceneController.updateTheme();
        }
        catch(Exception e)
        {
            handleError(e);
        }
        // reset lock timeout
        if(sceneController!=null)
        {
            try
            {
                sceneController.restartLockTimeout();
            }
            catch(Exception e)
            {
            }
        }
    }

    /**
     * Produces the page's PDF through the variant that keeps blank fields.
     */
    @Override
    public void pdfCurrentPage()
    {
        pdfCurrentPageWithBlanks();
    }
}
