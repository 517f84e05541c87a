package au.com.zalrotro.tr2018;

import au.com.zalrotro.widget.ZalrotroLabelZeroDecimalPositiveAmountTR;
import au.com.zalrotro.widget.ZalrotroTitledPaneController;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;

/**
 * Controller of one other-deductions entry of the trust return: its amount feeds the return's
 * total deductions through the change listener.
 */
public class TaxReturnTRT0007OtherDeductionController extends ZalrotroTitledPaneController {

    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Expense_DeductibleOther_Amount;

    @FXML
    protected Button deleteButton;

    protected ChangeListener<String> changeListener = null;

    @Override
    public void initialize() {

        super.initialize();

        // Each amount that feeds a total tells the outer listener of its changes; the listener is
        // looked up on each change, so it may be set after initialize.
        Expense_DeductibleOther_Amount.setSingleChangeListener((observable, oldValue, newValue) -> {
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

    public Double getGross() {

        return Expense_DeductibleOther_Amount.getDouble();
    }

}
