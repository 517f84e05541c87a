/*
 * Adds a full-amount field and an apportionment-method combo to the short transaction-line editor,
 * and derives the line's amount from them. A change to either field, while the inherited doupdate
 * flag is set, calls calculateAmountFromFullAmount. That method copies the full amount for
 * "direct", or multiplies it by the rate given to setApportionmentRate for "apportioned".
 * setTransactionLine fills both fields with doupdate cleared, so loading a line never rewrites its
 * stored amount.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.TransactionLine;
import au.com.zalrotro.widget.ZalrotroLabelTwoDecimalNumberVertical;

import java.text.DecimalFormat;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.util.Pair;

public class TransactionLineEditShortApportionedController extends TransactionLineEditShortController {

    @FXML
    private ZalrotroLabelTwoDecimalNumberVertical fullAmount;
    @FXML
    private ZalrotroLabelApportionmentMethodComboVertical apportionmentMethod;

    /**
     * Starts at 0.0, so an "apportioned" recalculation gives 0.00 until setApportionmentRate is
     * called.
     */
    protected Double apportionmentRate = 0.0;
    /**
     * The pattern always gives exactly two decimals, e.g. 1.5 becomes "1.50" and 2.345 is rounded
     * to two places.
     */
    protected DecimalFormat numberFormat = new DecimalFormat("0.00");

    @Override
    public void initialize() {
        super.initialize();

        if (fullAmount != null) {
            fullAmount.setSingleChangeListener(new ChangeListener<String>() {
                @Override
                public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                    // doupdate is false while setTransactionLine fills the fields, so these
                    // programmatic changes do not overwrite the amount.
                    if (doupdate) {
                        calculateAmountFromFullAmount();
                    }
                }
            });
        }

        if (apportionmentMethod != null) {
            apportionmentMethod.setSingleChangeListener(new ChangeListener<Pair<String, String>>() {
                @Override
                public void changed(ObservableValue<? extends Pair<String, String>> observable, Pair<String, String> oldValue, Pair<String, String> newValue) {
                    if (doupdate) {
                        calculateAmountFromFullAmount();
                    }
                }
            });
        }

    }

    /**
     * The rate must be non-null before an "apportioned" recalculation, because it is unboxed in
     * the multiplication.
     */
    public void setApportionmentRate(Double rate) {
        apportionmentRate = rate;
    }

    @Override
    public void calculateRateQuantityFromAmount() {
        super.calculateRateQuantityFromAmount();
    }

    public void calculateAmountFromFullAmount() {

        // When the full amount yields no number, the amount field is left as it is.
        Double fullAmountValue = fullAmount.getDouble();
        if (fullAmountValue != null) {
            String appm = apportionmentMethod.getZalrotroElementValue();
            // Any other method value, including null, leaves the amount unchanged.
            if (appm != null && appm.equals("direct")) {
                // Double.toString is used here, not numberFormat, so 12.5 is shown as "12.5"
                // rather than "12.50".
                amount.setZalrotroElementValue(fullAmountValue.toString());
            } else if (appm != null && appm.equals("apportioned")) {
                // Example: full amount 200.0 with rate 0.25 gives 50.0, written as "50.00".
                Double calc = fullAmountValue * apportionmentRate;
                amount.setZalrotroElementValue(numberFormat.format(calc));
            }
        }

    }

    @Override
    public void setTransactionLine(TransactionLine aTransactionLine) {
        super.setTransactionLine(aTransactionLine);
        // The superclass fills its own fields first; updates stay off until both apportionment
        // fields are set.
        doupdate = false;
        if (aTransactionLine == null) {
            fullAmount.setZalrotroElementValue(null);
            apportionmentMethod.setZalrotroElementValue(null);
        } else {
            fullAmount.setZalrotroElementValue(aTransactionLine.getFullAmountString());
            apportionmentMethod.setZalrotroElementValue(aTransactionLine.getApportionmentMethodString());
        }
        doupdate = true;
    }
    
    /**
     * True only when the method, the full amount and the amount are all non-null and non-empty.
     */
    public boolean hasApportionment() {
        String apportionmentMethodValue = apportionmentMethod.getZalrotroElementValue();
        if (apportionmentMethodValue == null || apportionmentMethodValue.isEmpty()) return false;
        String fullAmountValue = fullAmount.getZalrotroElementValue();
        if (fullAmountValue == null || fullAmountValue.isEmpty()) return false;
        String amountValue = amount.getZalrotroElementValue();
        if (amountValue == null || amountValue.isEmpty()) return false;
        return true;
    }

}
