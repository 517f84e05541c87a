/*
 * Edits settings kept in a Java Preferences node: the AUSKey and FAS identity file paths, the SBR
 * lodgement logging flag, the theme and the downloads directory. displayPageE copies the stored
 * values into the fields, and the choose methods fill fields from file and directory pickers.
 * saveConfig writes the fields back together with the current window position, size and font size,
 * then flushes the node. It then asks the scene controller to unload the AUSKey and reapply the
 * theme.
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

    private Preferences preferences = null;

    @FXML private ZalrotroLabelText auskey_file;
    @FXML private ZalrotroLabelText fasidentity_file;
    @FXML private ZalrotroLabelBlankYesNoCombo log_sbr_lodgements;
    @FXML private ZalrotroLabelThemeSelection theme;
    @FXML private ZalrotroLabelText downloadsDirectory;

    public ConfigPageController() throws Exception
    {
        super();
        // Uses the parent of the package node. For package au.com.zalrotro.fas3desktop this is the
        // node /au/com/zalrotro, so keys live there.
        preferences = Preferences.userNodeForPackage(FAS3Desktop.class).parent();
    }

    @Override
    public void displayPageE() throws Exception
    {
        usersName.setText(sceneController.getFASIdentityFullName());
        
        // Missing keys show as empty fields; only the theme has a default, "FAS".
        auskey_file.setText(preferences.get("auskey_file", null));
        fasidentity_file.setText(preferences.get("fasidentity_file", null));
        log_sbr_lodgements.setZalrotroElementValue(preferences.get("log_sbr_lodgements", null));
        theme.setZalrotroElementValue(preferences.get("theme", "FAS"));
        downloadsDirectory.setZalrotroElementValue(preferences.get("downloads_directory", null));
    }

    @Override
    public void loadPage(FAS3Desktop.SceneController sceneController, Map<String, String> params) throws Exception
    {
        super.loadPage(sceneController, params);

        if (this.sceneController == null)
        {
            throw new Exception("Scene controller is required");
        }
    }

    @FXML public void chooseFASIdentityFile()
    {
        try
        {
            if (sceneController == null)
            {
                throw new Exception("Scene controller is required");
            }
            File file = sceneController.selectFASIdentityFile();
            // A cancelled, missing or unreadable selection clears the field rather than keeping
            // the previous path.
            if (file == null || ! file.exists() || ! file.canRead())
            {
                fasidentity_file.setText(null);
            }
            else
            {
                fasidentity_file.setText(file.getAbsolutePath());
            }
        }
        catch (Exception e)
        {
            handleError(e);
        }
    }

    @FXML public void chooseAUSKeyFile()
    {
        try
        {
            if (sceneController == null)
            {
                throw new Exception("Scene controller is required");
            }
            File file = sceneController.readOpenOtherFile("keystore.xml");

            if (file == null || ! file.exists() || ! file.canRead())
            {
                auskey_file.setText(null);
            }
            else
            {
                auskey_file.setText(file.getAbsolutePath());
            }
        }
        catch (Exception e)
        {
            handleError(e);
        }
    }

    @FXML public void chooseDownloadsDirectory()
    {
        try
        {
            if (sceneController == null)
            {
                throw new Exception("Scene controller is required");
            }
            File file = sceneController.selectDirectory();
            // For the downloads directory, the selection must also be a directory.
            if (file == null || ! file.exists() || ! file.canRead() || ! file.isDirectory())
            {
                downloadsDirectory.setZalrotroElementValue(null);
            }
            else
            {
                downloadsDirectory.setText(file.getAbsolutePath());
            }
        }
        catch (Exception e)
        {
            handleError(e);
        }
    }
    
    @FXML public void saveConfig()
    {
        try
        {
            if (sceneController == null)
            {
                throw new Exception("Scene controller is required");
            }
            
            String val = auskey_file.getText();
            // Preferences.put throws NullPointerException on a null value, so empty fields are
            // stored as "" instead.
            if (val == null)
            {
                val = "";
            }
            preferences.put("auskey_file", val);

            val = fasidentity_file.getText();
            if (val == null)
            {
                val = "";
            }
            preferences.put("fasidentity_file", val);

            val = log_sbr_lodgements.getZalrotroElementValue();
            // A blank choice in the yes/no combo is saved as "false", and a blank theme as "FAS",
            // so later reads always get a definite value.
            if (val == null || val.isEmpty())
            {
                val = "false";
            }
            preferences.put("log_sbr_lodgements", val);

            val = theme.getZalrotroElementValue();
            if (val == null || val.isEmpty())
            {
                val = "FAS";
            }
            preferences.put("theme", val);

            Double x = sceneController.getStageX();
            // Each Double is turned into text by concatenation, so a width of 1024.0 is stored as
            // "1024.0". A null value would be stored as the text "null".
            preferences.put("stage_x", "" + x);

            Double y = sceneController.getStageY();
            preferences.put("stage_y", "" + y);

            Double width = sceneController.getStageWidth();
            preferences.put("stage_width", "" + width);

            Double height = sceneController.getStageHeight();
            preferences.put("stage_height", "" + height);

            int currentFontSize = sceneController.getCurrentFontSize();
            preferences.put("font_size", "" + currentFontSize);

            val = downloadsDirectory.getZalrotroElementValue();
            if (val == null || val.isEmpty())
            {
                val = "";
            }
            preferences.put("downloads_directory", val);


            // Forces the changes out to the backing store now. If this fails, the error goes to
            // handleError and the success message and follow-up steps below are skipped.
            preferences.flush();

            error_message.setText("Saved");
            // All style classes are cleared first so the message shows only the success style,
            // whatever state handleError left it in.
            error_message.getStyleClass().clear();
            error_message.getStyleClass().add("success");

            // Runs only after a successful save, so the scene controller acts on the values just
            // written.
            sceneController.unloadAUSKey();
            sceneController.updateTheme();
        }
        catch (Exception e)
        {
            handleError(e);
        }
    }

    @Override
    public void pdfCurrentPage()
    {
        pdfCurrentPageWithBlanks();
    }
}
