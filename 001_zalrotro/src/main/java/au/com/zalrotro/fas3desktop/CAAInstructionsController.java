/*
 * Shows the signed-in user's name, a shortened software subscription ID and the machine
 * credentials found in the AUSKey file, and renews either one chosen credential or all of them.
 * loadPage must run before displayPageE because it sets ssidStr10, which the display reads.
 * renewMachineCredentials calls displayPageE again afterwards to refresh the credential list.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.widget.ZalrotroLabelPassword;

import java.util.List;
import java.util.Map;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

public class CAAInstructionsController extends ZalrotroFormController
{
    @FXML private Hyperlink usersName;
    @FXML private Label ssid;
    @FXML private Label auskeyfilepath;
    @FXML private Label auskeyresult;
    @FXML protected ZalrotroLabelAUSKeyCombo ausKeyCombo;
    @FXML protected ZalrotroLabelPassword password;
    @FXML private VBox creds;
            
    private Profile profile;
    protected String ssidStr;
    /**
     * Holds the first ten characters of ssidStr. It holds the lookup's exception message when the
     * lookup fails, and null when no ID is returned.
     */
    protected String ssidStr10;

    public CAAInstructionsController() throws Exception
    {
        super();
    }

    @Override
    public void displayPageE() throws Exception
    {
        usersName.setText(sceneController.getFASIdentityFullName());

        ssid.setText("Software subscription ID: " + ssidStr10);

        // The credential section is optional in the layout; without the path label it is skipped
        // entirely.
        if (auskeyfilepath != null)
        {
            String auskeyfile = sceneController.getAUSKeyFile();
            auskeyfilepath.setText(auskeyfile);

            creds.getChildren().clear();
            // Becomes true only when the list has at least one element. If fetching the list
            // throws, it stays false and "not found" is shown.
            boolean hascred = false;

            try
            {
                List<ZalrotroElement> al = sceneController.getAUSKeyCredentialList();

                for (ZalrotroElement ge : al)
                {
                    Label l = new Label();
                    l.setText(ge.toString());
                    creds.getChildren().add(l);
                    hascred = true;
                }
                if (ausKeyCombo != null)
                {
                    ObservableList ol = FXCollections.observableArrayList(al);
                    ausKeyCombo.setItems(ol);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            
            if (hascred)
            {
                auskeyresult.setText("Machine credential has been found. (note this will still detect the old AUS keys, which can no longer be used)");
            }
            else
            {
                auskeyresult.setText("Machine credential not found.");
            }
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

        ssidStr = null;
        ssidStr10 = null;

        try
        {
            ssidStr = this.sceneController.getSignedSoftwareSubscriptionIdentifier();
            ssidStr10 = null;
            if (ssidStr != null && ! ssidStr.isEmpty())
            {
                // An ID shorter than ten characters makes substring throw, so the catch below puts
                // that exception's message where the ID would appear; for example "ABC" displays
                // the index error text.
                ssidStr10 = ssidStr.substring(0, 10);
            }
        }
        catch (Exception e)
        {
            ssidStr10 = e.getMessage();
            e.printStackTrace();
        }
    }

    @FXML public void renewMachineCredentials()
    {
        try
        {
            handleUpdate("Renewing...");
            String credID = ausKeyCombo.getZalrotroElementValue();
            // A selected credential is renewed on its own; an empty selection renews all of them
            // with the same password.
            if (credID != null && ! credID.isEmpty())
            {
                sceneController.renewMachineCredential(credID, password.getZalrotroElementValue());
            }
            else
            {
                sceneController.renewAllMachineCredentials(password.getZalrotroElementValue());
            }
            displayPageE();
            // The password is cleared only after a successful renewal. On error it stays in the
            // field and the exception goes to handleError.
            password.setZalrotroElementValue(null);
            handleSuccess("Renewed");
        }
        catch (Exception e)
        {
            handleError(e);
        }
    }

}
