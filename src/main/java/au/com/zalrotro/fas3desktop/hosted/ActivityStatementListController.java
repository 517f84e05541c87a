/*
 * Extends the activity statement list page. The password must pass the scene controller's
 * reverification, and the signed software subscription identifier is fetched once in loadPage, cut
 * to ten characters and cached. Each displayPageE then shows that cached value.
 */
package au.com.zalrotro.fas3desktop.hosted;

import au.com.zalrotro.fas3desktop.FAS3Desktop;
import au.com.zalrotro.widget.ZalrotroLabelLabel;

import java.util.Map;

import javafx.application.Platform;
import javafx.fxml.FXML;

public class ActivityStatementListController extends au.com.zalrotro.fas3desktop.ActivityStatementListController {

    @FXML
    private ZalrotroLabelLabel ssid;
    private String ssidStr;

    /**
     * For hosted licensing, verifies the entered password is correct.
     */
    @Override
    protected String getVerifiedPassword() throws Exception {
        String passwordStr = password.getZalrotroElementValue();
        if (passwordStr == null || passwordStr.isEmpty()) {
            throw new Exception("Error, you must enter your login password");
        }
        // Both an empty password and one rejected by reverifyPassword throw, so callers get a
        // string only when it is verified.
        if (!sceneController.reverifyPassword(passwordStr.toCharArray())) {
            throw new Exception("Error, password is not correct");
        }
        return passwordStr;
    }

    @Override
    public void displayPageE() throws Exception {
        super.displayPageE();
        // The value cached in loadPage is shown, so redisplaying the page does not query the scene
        // controller again.
        ssid.setZalrotroElementValue(ssidStr);
    }

    @Override
    public void loadPage(FAS3Desktop.SceneController sceneController, Map<String, String> params) throws Exception {
        super.loadPage(sceneController, params);
        try {
            ssidStr = this.sceneController.getSignedSoftwareSubscriptionIdentifier();

            if (ssidStr != null && !ssidStr.isEmpty()) {
                // Ten characters are kept; a shorter non-empty identifier makes substring throw
                // and ends up in the catch, leaving ssidStr null.
                ssidStr = ssidStr.substring(0, 10);
            }
        }
        catch (Exception e) {
            // The message is shown through Platform.runLater, which queues handleError on the
            // JavaFX application thread instead of calling it during loading; the exception is
            // rethrown nowhere, so the page still loads with an empty SSID.
            Platform.runLater(() -> handleError(e.getMessage()));
            ssidStr = null;
        }
    }

}
