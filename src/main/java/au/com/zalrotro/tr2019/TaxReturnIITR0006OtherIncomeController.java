/*
 * Controller for the other income section of this version. It adds a miscellaneous group whose
 * total is the sum of two amount fields, includes that total in the gross, and turns off the
 * inherited third total. initialize runs the inherited setup, then hooks the total fields so their
 * changes are forwarded to changeListener. It also hooks the two miscellaneous inputs so that
 * editing either one recomputes their total.
 */
package au.com.zalrotro.tr2019;

import au.com.zalrotro.tr2018.TaxReturnIITR0005OtherIncomeController;
import au.com.zalrotro.widget.ZalrotroLabelZeroDecimalPositiveAmountTR;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;

public class TaxReturnIITR0006OtherIncomeController extends TaxReturnIITR0005OtherIncomeController {

    /**
     * Input that, together with IncomeTax_FinancialInvestmentsOther_Amount, makes up the
     * miscellaneous total.
     */
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR IncomeTax_IncomeCategoryMiscellaneousOther_Amount;
    /**
     * Output of updateTotalFour; it is also one of the three terms of getGross.
     */
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR IncomeTax_IncomeCategoryMiscellaneousTotal_Amount;


    @Override
    public void initialize() {
        super.initialize();

        updateTotalOneInit();
        // Each field is hooked only if the FXML injected it, so a layout without it does not stop
        // initialisation.
        if (IncomeTax_IncomeCategory1Total_Amount!=null) {
            IncomeTax_IncomeCategory1Total_Amount.setSingleChangeListener(new ChangeListener<String>() {
                @Override
                public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                    if (changeListener != null) {
                        changeListener.changed(observable, oldValue, newValue);
                    }
                }
            });
        }
        if (IncomeTax_IncomeCategory2Total_Amount!=null) {
            IncomeTax_IncomeCategory2Total_Amount.setSingleChangeListener(new ChangeListener<String>() {
                @Override
                public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                    if (changeListener != null) {
                        changeListener.changed(observable, oldValue, newValue);
                    }
                }
            });
        }
        if (IncomeTax_FinancialInvestmentsOther_Amount!=null) {
            IncomeTax_FinancialInvestmentsOther_Amount.setSingleChangeListener(new ChangeListener<String>() {
                @Override
                public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                    if (changeListener != null) {
                        changeListener.changed(observable, oldValue, newValue);
                    }
                }
            });
        }
        updateTotalFourInit();
        // Changes to the miscellaneous total are passed on to changeListener, as the other totals
        // above are.
        if (IncomeTax_IncomeCategoryMiscellaneousTotal_Amount!=null) {
            IncomeTax_IncomeCategoryMiscellaneousTotal_Amount.setSingleChangeListener(new ChangeListener<String>() {
                @Override
                public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                    if (changeListener != null) {
                        changeListener.changed(observable, oldValue, newValue);
                    }
                }
            });
        }
    }

    @Override
    public Double getGross() {
        Double total = null;
        total = addDouble(total, IncomeTax_IncomeCategory1Total_Amount.getDouble());
        total = addDouble(total, IncomeTax_IncomeCategory2Total_Amount.getDouble());
        total = addDouble(total, IncomeTax_IncomeCategoryMiscellaneousTotal_Amount.getDouble());
        return total;
    }

    // This form has no third total, so the inherited calculation is disabled.
    @Override
    public void updateTotalThreeInit() {}

    @Override
    public void updateTotalThree() {}

    public void updateTotalFourInit() {
        // A change to either contributing field triggers a full recompute of the miscellaneous
        // total.
        IncomeTax_FinancialInvestmentsOther_Amount.setSingleChangeListener((observable, oldValue, newValue) -> {
            updateTotalFour();
        });

        IncomeTax_IncomeCategoryMiscellaneousOther_Amount.setSingleChangeListener((observable, oldValue, newValue) -> {
            updateTotalFour();
        });
    }

    /**
     * Recomputes the miscellaneous total and writes it as a whole number; intValue truncates
     * toward zero, so 120.75 is shown as 120.
     */
    public void updateTotalFour() {
        Double total = null;
        total = addDouble(total, IncomeTax_FinancialInvestmentsOther_Amount);
        total = addDouble(total, IncomeTax_IncomeCategoryMiscellaneousOther_Amount);

        // When the sum stays null, the total field is cleared rather than shown as 0.
        if (total == null) {
            IncomeTax_IncomeCategoryMiscellaneousTotal_Amount.setZalrotroElementValue(null);
        } else {
            IncomeTax_IncomeCategoryMiscellaneousTotal_Amount.setZalrotroElementValue("" + total.intValue());
        }
    }
}
