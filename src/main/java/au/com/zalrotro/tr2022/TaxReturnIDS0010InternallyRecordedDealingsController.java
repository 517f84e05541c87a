/*
 * Titled-pane controller that adds only a hook for outside handlers on its FXML-injected delete
 * button; repeated calls stack handlers.
 */
package au.com.zalrotro.tr2022;

import au.com.zalrotro.widget.ZalrotroTitledPaneController;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;

public class TaxReturnIDS0010InternallyRecordedDealingsController extends ZalrotroTitledPaneController {

    @FXML
    private Button deleteButton;

    public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {
        deleteButton.addEventHandler(ActionEvent.ACTION, deleteListener);
    }

}
