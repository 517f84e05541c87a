package au.com.zalrotro.tr2019;

import au.com.zalrotro.widget.ZalrotroLabelTwoDecimalPositiveAmountTR;
import au.com.zalrotro.widget.ZalrotroLabelZeroDecimalPositiveNumber;
import au.com.zalrotro.widget.ZalrotroTitledPaneController;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;

/**
 * Controller of one self-education expense of the deductions schedule: the cents per kilometre
 * claim for car use, which follows the business kilometres, is passed on to the schedule through
 * the change listener.
 */
public class TaxReturnDDCTNS0001EducationController extends ZalrotroTitledPaneController {

    protected NumberFormat format2dp = new DecimalFormat("#0.00");

    @FXML
    protected ZalrotroLabelZeroDecimalPositiveNumber IncomeTax_Deduction_CarBusinessKilometres_Number;

    @FXML
    protected ZalrotroLabelTwoDecimalPositiveAmountTR IncomeTax_Deduction_CarCentsPerKmClaimable_Amount;

    @FXML
    protected Button deleteButton;

    protected ChangeListener<String> changeListener = null;

    @Override
    public void initialize() {

        super.initialize();

        IncomeTax_Deduction_CarBusinessKilometres_Number.setSingleChangeListener((observable, oldValue, newValue) -> calculateCentsPerKmAmount());

        // The listener is looked up on each change, so it may be set after initialize.
        IncomeTax_Deduction_CarCentsPerKmClaimable_Amount.setSingleChangeListener((observable, oldValue, newValue) -> {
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

    /**
     * The claimable amount is the business kilometres at 68 cents a kilometre, the rate of the
     * 2019 income year; later years override the rate. No kilometres clears the amount.
     */
    protected void calculateCentsPerKmAmount() {

        Double d = IncomeTax_Deduction_CarBusinessKilometres_Number.getDouble();
        if (d != null) {
            IncomeTax_Deduction_CarCentsPerKmClaimable_Amount.setZalrotroElementValue(format2dp.format(d * 0.68));
        } else {
            IncomeTax_Deduction_CarCentsPerKmClaimable_Amount.setZalrotroElementValue(null);
        }
    }
}
