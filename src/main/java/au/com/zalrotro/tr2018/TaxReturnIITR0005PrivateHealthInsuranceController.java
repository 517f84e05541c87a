package au.com.zalrotro.tr2018;

import au.com.zalrotro.widget.ZalrotroTitledPaneController;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;

/**
 * Controller of one private health insurance entry; its fields load and build through the
 * branch controller, and only the delete button is wired here.
 */
public class TaxReturnIITR0005PrivateHealthInsuranceController extends ZalrotroTitledPaneController {

    @FXML
    protected Button deleteButton;

    public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {

        deleteButton.addEventHandler(ActionEvent.ACTION, deleteListener);
    }

}
