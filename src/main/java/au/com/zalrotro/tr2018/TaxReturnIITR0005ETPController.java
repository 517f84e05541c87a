package au.com.zalrotro.tr2018;

import au.com.zalrotro.widget.ZalrotroLabelTwoDecimalPositiveNumber;
import au.com.zalrotro.widget.ZalrotroLabelZeroDecimalPositiveNumber;
import au.com.zalrotro.widget.ZalrotroTitledPaneController;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;

/**
 * Controller of one employment termination payment entry: the taxable component and the
 * tax withheld, each change passed on to the listener of the return's totals.
 */
public class TaxReturnIITR0005ETPController extends ZalrotroTitledPaneController {

    @FXML
    protected ZalrotroLabelZeroDecimalPositiveNumber Income_EmploymentTerminationPaymentTaxable_Amount;

    @FXML
    protected ZalrotroLabelTwoDecimalPositiveNumber IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldEmploymentTerminationPaymentDetails_Amount;

    @FXML
    protected Button deleteButton;

    protected ChangeListener<String> changeListener = null;

    @Override
    public void initialize() {

        super.initialize();

        // Each amount that feeds a total tells the outer listener of its changes; the listener is
        // looked up on each change, so it may be set after initialize.
        Income_EmploymentTerminationPaymentTaxable_Amount.setSingleChangeListener((observable, oldValue, newValue) -> {
            if (changeListener != null) {
                changeListener.changed(observable, oldValue, newValue);
            }
        });
        IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldEmploymentTerminationPaymentDetails_Amount.setSingleChangeListener((observable, oldValue, newValue) -> {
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

        return Income_EmploymentTerminationPaymentTaxable_Amount.getDouble();
    }

    public Double getTax() {

        return IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldEmploymentTerminationPaymentDetails_Amount.getDouble();
    }

}
