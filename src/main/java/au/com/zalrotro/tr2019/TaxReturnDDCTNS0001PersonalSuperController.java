package au.com.zalrotro.tr2019;

import au.com.zalrotro.widget.ZalrotroTitledPaneController;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;

/**
 * Controller of one personal superannuation contribution deduction of the deductions schedule: it keeps the change
 * listener and passes delete handlers to the button.
 */
public class TaxReturnDDCTNS0001PersonalSuperController extends ZalrotroTitledPaneController {

    @FXML
    protected Button deleteButton;

    protected ChangeListener<String> changeListener = null;

    @Override
    public void initialize() {

        super.initialize();
    }

    public void setSingleChangeListener(ChangeListener<String> changeListener) {

        this.changeListener = changeListener;
    }

    public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {

        deleteButton.addEventHandler(ActionEvent.ACTION, deleteListener);
    }

}
