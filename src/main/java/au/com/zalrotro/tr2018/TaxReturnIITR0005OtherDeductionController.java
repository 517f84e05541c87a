/*
 * Keeps one entry's deduction total in step with its three parts: the financial investment,
 * foreign rental income and uncategorised amounts. Each part gets a listener that calls
 * updateTotal. updateTotal adds up the parts that are filled in and writes the whole-number sum
 * into Expense_DeductibleOther_Amount. Changes to that total field are passed to the one outside
 * listener held in changeListener, and getGross reads the total back.
 */
package au.com.zalrotro.tr2018;

import au.com.zalrotro.widget.ZalrotroLabelText;
import au.com.zalrotro.widget.ZalrotroLabelZeroDecimalPositiveNumber;
import au.com.zalrotro.widget.ZalrotroTitledPaneController;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;

public class TaxReturnIITR0005OtherDeductionController extends ZalrotroTitledPaneController {

    @FXML
    private ZalrotroLabelZeroDecimalPositiveNumber Expense_DeductibleOther_Amount;

    @FXML
    private Button deleteButton;

    /**
     * Holds at most one outside listener. Null means changes to the total are not passed on, and a
     * new call to setSingleChangeListener replaces the old listener.
     */
    protected ChangeListener<String> changeListener = null;

    @FXML
    private ZalrotroLabelZeroDecimalPositiveNumber IncomeTax_Deduction_FinancialInvestmentOther_Amount;

    @FXML
    private ZalrotroLabelZeroDecimalPositiveNumber IncomeTax_Deduction_ForeignRentalIncomeOther_Amount;

    @FXML
    private ZalrotroLabelZeroDecimalPositiveNumber IncomeTax_Deduction_UncategorisedOther_Amount;

    @Override
    public void initialize() {

        super.initialize();

        if (Expense_DeductibleOther_Amount != null) {

            Expense_DeductibleOther_Amount.setSingleChangeListener(new ChangeListener<String>() {
                @Override
                public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {

                    // The field is read when the event happens, not when the listener is
                    // registered. So a listener set after initialize still gets changes.
                    if (changeListener != null) {

                        changeListener.changed(observable, oldValue, newValue);

                    }

                }
            });

        }

        // Wires each of the three part fields to updateTotal, so editing any part recomputes the
        // total.
        updateTotalInit();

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

    /**
     * Adds the widget's numeric value to the running sum and treats null as no value. For example,
     * null plus 200 gives 200, and 200 plus an empty field gives 200. The result is null only when
     * both values are null.
     */
    private Double addDouble(Double d, ZalrotroLabelText glt) {

        Double result = glt.getDouble();

        if (result == null) {

            return d;

        } else if (d == null) {

            return result;

        } else {

            return d + result;

        }

    }

    public void updateTotalInit() {

        IncomeTax_Deduction_FinancialInvestmentOther_Amount.setSingleChangeListener(
                (observable, oldValue, newValue) -> updateTotal()
        );

        IncomeTax_Deduction_ForeignRentalIncomeOther_Amount.setSingleChangeListener(
                (observable, oldValue, newValue) -> updateTotal()
        );

        IncomeTax_Deduction_UncategorisedOther_Amount.setSingleChangeListener(
                (observable, oldValue, newValue) -> updateTotal()
        );

    }

    public void updateTotal() {

        Double total = null;

        total = addDouble(total, IncomeTax_Deduction_FinancialInvestmentOther_Amount);
        total = addDouble(total, IncomeTax_Deduction_ForeignRentalIncomeOther_Amount);
        total = addDouble(total, IncomeTax_Deduction_UncategorisedOther_Amount);

        // When no part is filled in, the total is cleared rather than set to 0.
        if (total == null) {

            Expense_DeductibleOther_Amount.setZalrotroElementValue(null);

        } else {

            // intValue drops any fraction before the value is written. Parts 100, 50.7 and empty
            // give 150.7, which is written as "150".
            Expense_DeductibleOther_Amount.setZalrotroElementValue("" + total.intValue());

        }

    }

    /**
     * Returns the financial investment part alone, not the total. It may be null, as addDouble
     * allows for.
     */
    public Double getInvestmentAmount() {

        return IncomeTax_Deduction_FinancialInvestmentOther_Amount.getDouble();

    }

    public Double getRentAmount() {

        return IncomeTax_Deduction_ForeignRentalIncomeOther_Amount.getDouble();

    }

}
