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
 * Controller of one superannuation lump sum entry: the taxed and untaxed elements and the
 * tax withheld, each change passed on to the listener of the return's totals.
 */
public class TaxReturnIITR0005SuperLumpSumController extends ZalrotroTitledPaneController {

    @FXML
    protected ZalrotroLabelZeroDecimalPositiveNumber SuperannuationBenefit_DeathBenefitLumpSumPaymentTaxedElement_Amount;

    @FXML
    protected ZalrotroLabelZeroDecimalPositiveNumber SuperannuationBenefit_DeathBenefitLumpSumPaymentUntaxedElement_Amount;

    @FXML
    protected ZalrotroLabelTwoDecimalPositiveNumber IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldSuperannuationLumpSumPayment_Amount;

    @FXML
    protected Button deleteButton;

    protected ChangeListener<String> changeListener = null;

    @Override
    public void initialize() {

        super.initialize();

        // Each amount that feeds a total tells the outer listener of its changes; the listener is
        // looked up on each change, so it may be set after initialize.
        SuperannuationBenefit_DeathBenefitLumpSumPaymentTaxedElement_Amount.setSingleChangeListener((observable, oldValue, newValue) -> {
            if (changeListener != null) {
                changeListener.changed(observable, oldValue, newValue);
            }
        });
        SuperannuationBenefit_DeathBenefitLumpSumPaymentUntaxedElement_Amount.setSingleChangeListener((observable, oldValue, newValue) -> {
            if (changeListener != null) {
                changeListener.changed(observable, oldValue, newValue);
            }
        });
        IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldSuperannuationLumpSumPayment_Amount.setSingleChangeListener((observable, oldValue, newValue) -> {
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
     * Null when every part is blank.
     */
    public Double getGross() {

        Double total = null;
        total = addDouble(total, SuperannuationBenefit_DeathBenefitLumpSumPaymentTaxedElement_Amount.getDouble());
        total = addDouble(total, SuperannuationBenefit_DeathBenefitLumpSumPaymentUntaxedElement_Amount.getDouble());
        return total;
    }

    public Double getTax() {

        return IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldSuperannuationLumpSumPayment_Amount.getDouble();
    }

    /**
     * Null means no value: null plus 5.0 is 5.0, and two nulls stay null.
     */
    protected Double addDouble(Double d1, Double d2) {

        if (d2 == null) {
            return d1;
        } else if (d1 == null) {
            return d2;
        }
        return d1 + d2;
    }

}
