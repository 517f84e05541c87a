/*
 * Wraps one lump sum entry, made of two amount fields and a delete button injected by FXML. During
 * initialize both fields are wired to forward every change to one outer listener. That listener is
 * read on each change, so it can be set before or after initialize. The owner of this entry reads
 * the gross, its five percent share and the tax through the getters.
 */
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
 * Controller of one employer lump sum entry: the gross lump sum and the tax withheld, each change
 * passed on to the listener of the return's totals. Only five percent of the gross is income.
 */
public class TaxReturnIITR0005EmployerLumpSumController extends ZalrotroTitledPaneController {

    @FXML
    protected ZalrotroLabelZeroDecimalPositiveNumber Income_UnusedAnnualOrLongServiceLeavePaymentLumpSumB_Amount;

    @FXML
    protected ZalrotroLabelTwoDecimalPositiveNumber IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldUnusedAnnualOrLongServiceLeavePaymentLumpSumB_Amount;

    @FXML
    protected Button deleteButton;

    /**
     * Stays null until setSingleChangeListener is called; while it is null, changes to either
     * field are dropped rather than queued.
     */
    protected ChangeListener<String> changeListener = null;

    @Override
    public void initialize() {

        super.initialize();

        Income_UnusedAnnualOrLongServiceLeavePaymentLumpSumB_Amount.setSingleChangeListener((observable, oldValue, newValue) -> {
            if (changeListener != null) {
                changeListener.changed(observable, oldValue, newValue);
            }
        });
        IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldUnusedAnnualOrLongServiceLeavePaymentLumpSumB_Amount.setSingleChangeListener((observable, oldValue, newValue) -> {
            if (changeListener != null) {
                changeListener.changed(observable, oldValue, newValue);
            }
        });
    }

    /**
     * Replaces any earlier listener, so only one receives changes; passing null stops forwarding.
     */
    public void setSingleChangeListener(ChangeListener<String> changeListener) {

        this.changeListener = changeListener;
    }

    /**
     * Each call registers another handler on the button; none is ever removed, so a repeated call
     * makes one click fire each handler.
     */
    public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {

        deleteButton.addEventHandler(ActionEvent.ACTION, deleteListener);
    }

    public Double getGross() {

        return Income_UnusedAnnualOrLongServiceLeavePaymentLumpSumB_Amount.getDouble();
    }

    /**
     * Five percent of the gross, or null when the gross is blank: 10000 gives 500.
     */
    public Double getFivePercentGross() {

        Double gross = getGross();
        // A blank gross gives null here rather than zero, so null reaches the caller instead of a
        // NullPointerException from unboxing.
        if (gross == null) {
            return null;
        }
        return gross * 0.05d;
    }

    public Double getTax() {

        return IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldUnusedAnnualOrLongServiceLeavePaymentLumpSumB_Amount.getDouble();
    }
}
