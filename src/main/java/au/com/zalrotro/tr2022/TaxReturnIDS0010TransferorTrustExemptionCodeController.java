/*
 * Controller for a titled pane whose only behaviour is letting callers attach handlers to its
 * delete button, which FXML injects. Each call adds another handler and keeps the earlier ones.
 */
package au.com.zalrotro.tr2022;

import au.com.zalrotro.widget.ZalrotroTitledPaneController;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;

import javax.xml.parsers.DocumentBuilder;

public class TaxReturnIDS0010TransferorTrustExemptionCodeController extends ZalrotroTitledPaneController {

    private DocumentBuilder dBuilder;

    @FXML
    private javafx.scene.control.Button deleteButton;

    public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {
        this.deleteButton.addEventHandler(ActionEvent.ACTION, deleteListener);
    }
}
