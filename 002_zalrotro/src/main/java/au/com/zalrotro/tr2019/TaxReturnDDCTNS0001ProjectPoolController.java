package au.com.zalrotro.tr2019;

import au.com.zalrotro.widget.ZalrotroLabelZeroDecimalPositiveNumber;
import au.com.zalrotro.widget.ZalrotroTitledPaneController;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;

/**
 * Controller of one project pool deduction of the deductions schedule: its amount is passed
 * on to the schedule through the change listener.
 */
public class TaxReturnDDCTNS0001ProjectPoolController extends ZalrotroTitledPaneController {

    @FXML
    protected ZalrotroLabelZeroDecimalPositiveNumber Expense_ProjectPoolAllowableDeduction_Amount;

    @FXML
    protected Button deleteButton;

    protected ChangeListener<String> changeListener = null;

    @Override
    public void initialize() {

        super.initialize();

        // Each amount that feeds a total tells the outer listener of its changes; the listener is
        // looked up on each change, so it may be set after initialize.
        Expense_ProjectPoolAllowableDeduction_Amount.setSingleChangeListener((observable, oldValue, newValue) -> {
            if (changeListener != null) {
                changeListener.changed(observable, oldValue, newValue);
            }
        });
    }

    public void setSingleChangeListener(ChangeListener<String> changeListener) {

        this.changeListener = changeListener;
    }

    public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {

        deleteButton.addEventHandler(ActionEvent.ACTION, deleteListener);
    }

}
