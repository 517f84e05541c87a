/*
 * Keeps the totals of one other-income entry in step with their parts. updateTotalOne adds the two
 * low-value pool amounts and the category 1 other amount into the category 1 total.
 * updateTotalThree adds the financial investments amount and the category 3 other amount into the
 * category 3 total. No code here computes the category 2 total. Changes to any of the three total
 * fields are forwarded to the single outside listener. getGross sums the three totals, while
 * getInvestmentAmount and getRentalAmount read selected part fields directly.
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

public class TaxReturnIITR0005OtherIncomeController extends ZalrotroTitledPaneController {

    @FXML
    protected ZalrotroLabelZeroDecimalPositiveNumber IncomeTax_AssessableLowValuePoolDeductionFinancialInvestmentsOther_Amount;

    @FXML
    protected ZalrotroLabelZeroDecimalPositiveNumber IncomeTax_AssessableLowValuePoolDeductionRentalPropertyOther_Amount;

    @FXML
    protected ZalrotroLabelZeroDecimalPositiveNumber IncomeTax_IncomeCategory1Other_Amount;

    /**
     * Written by updateTotalOne whenever one of its three parts changes.
     */
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveNumber IncomeTax_IncomeCategory1Total_Amount;

    /**
     * Not computed here. It feeds getGross and forwards its changes like the other totals.
     */
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveNumber IncomeTax_IncomeCategory2Total_Amount;

    @FXML
    protected ZalrotroLabelZeroDecimalPositiveNumber IncomeTax_FinancialInvestmentsOther_Amount;

    @FXML
    protected ZalrotroLabelZeroDecimalPositiveNumber IncomeTax_IncomeCategory3Other_Amount;

    /**
     * Written by updateTotalThree whenever one of its two parts changes.
     */
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveNumber IncomeTax_IncomeCategory3Total_Amount;


    /**
     * One outside listener at most, read at event time. Null stops forwarding, and
     * setSingleChangeListener replaces any earlier value.
     */
    protected ChangeListener<String> changeListener = null;

    @FXML
    protected Button deleteButton;

    @Override
    public void initialize() {

        super.initialize();

        // Connects the three parts of total one to updateTotalOne.
        updateTotalOneInit();

        // Only the total fields forward to changeListener, not the part fields. Outside code
        // therefore hears about a change to a part only through the total that it feeds.
        if (IncomeTax_IncomeCategory1Total_Amount != null) {

            IncomeTax_IncomeCategory1Total_Amount.setSingleChangeListener(new ChangeListener<String>() {
                @Override
                public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {

                    if (changeListener != null) {

                        changeListener.changed(observable, oldValue, newValue);

                    }

                }
            });

        }

        if (IncomeTax_IncomeCategory2Total_Amount != null) {

            IncomeTax_IncomeCategory2Total_Amount.setSingleChangeListener(new ChangeListener<String>() {
                @Override
                public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {

                    if (changeListener != null) {

                        changeListener.changed(observable, oldValue, newValue);

                    }

                }
            });

        }

        // Connects the two parts of total three to updateTotalThree.
        updateTotalThreeInit();

        if (IncomeTax_IncomeCategory3Total_Amount != null) {

            IncomeTax_IncomeCategory3Total_Amount.setSingleChangeListener(new ChangeListener<String>() {
                @Override
                public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {

                    if (changeListener != null) {

                        changeListener.changed(observable, oldValue, newValue);

                    }

                }
            });

        }


    }

    public void setSingleChangeListener(ChangeListener<String> changeListener) {

        this.changeListener = changeListener;

    }

    public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {

        deleteButton.addEventHandler(ActionEvent.ACTION, deleteListener);

    }

    /**
     * Null-safe sum that treats null as an absent value. addDouble(null, 5.0) gives 5.0,
     * addDouble(3.0, null) gives 3.0, and addDouble(null, null) gives null.
     */
    protected Double addDouble(Double d1, Double d2) {

        if (d2 == null) {

            return d1;

        } else if (d1 == null) {

            return d2;

        } else {

            return d1 + d2;

        }

    }

    /**
     * Applies the same null rule, but reads the second value from the widget.
     */
    protected Double addDouble(Double d, ZalrotroLabelText glt) {

        Double result = glt.getDouble();

        if (result == null) {

            return d;

        } else if (d == null) {

            return result;

        } else {

            return d + result;

        }

    }

    /**
     * Sums the three category totals. For example, totals 1000, empty and 250 give 1250.0. The
     * result is null only when all three are empty.
     */
    public Double getGross() {

        Double total = null;

        total = addDouble(total, IncomeTax_IncomeCategory1Total_Amount.getDouble());
        total = addDouble(total, IncomeTax_IncomeCategory2Total_Amount.getDouble());
        total = addDouble(total, IncomeTax_IncomeCategory3Total_Amount.getDouble());

        return total;

    }

    /**
     * Combines two parts that belong to different totals. The low-value pool financial investments
     * amount feeds total one, and the financial investments amount feeds total three. For example,
     * 300 and 200 give 500.0.
     */
    public Double getInvestmentAmount() {

        Double total = null;

        total = addDouble(total, IncomeTax_AssessableLowValuePoolDeductionFinancialInvestmentsOther_Amount.getDouble());
        total = addDouble(total, IncomeTax_FinancialInvestmentsOther_Amount.getDouble());

        return total;

    }

    /**
     * Reads the low-value pool rental part directly. That part also feeds total one.
     */
    public Double getRentalAmount() {

        return IncomeTax_AssessableLowValuePoolDeductionRentalPropertyOther_Amount.getDouble();

    }

    public void updateTotalOneInit() {

        IncomeTax_AssessableLowValuePoolDeductionFinancialInvestmentsOther_Amount.setSingleChangeListener(
                (observable, oldValue, newValue) -> updateTotalOne()
        );

        IncomeTax_AssessableLowValuePoolDeductionRentalPropertyOther_Amount.setSingleChangeListener(
                (observable, oldValue, newValue) -> updateTotalOne()
        );

        IncomeTax_IncomeCategory1Other_Amount.setSingleChangeListener(
                (observable, oldValue, newValue) -> updateTotalOne()
        );

    }

    /**
     * For example, parts 120, empty and 80.9 give 200.9, which intValue turns into "200". When all
     * three parts are empty, total one is cleared rather than written as 0.
     */
    public void updateTotalOne() {

        Double total = null;

        total = addDouble(total, IncomeTax_AssessableLowValuePoolDeductionFinancialInvestmentsOther_Amount);
        total = addDouble(total, IncomeTax_AssessableLowValuePoolDeductionRentalPropertyOther_Amount);
        total = addDouble(total, IncomeTax_IncomeCategory1Other_Amount);

        if (total == null) {

            IncomeTax_IncomeCategory1Total_Amount.setZalrotroElementValue(null);

        } else {

            IncomeTax_IncomeCategory1Total_Amount.setZalrotroElementValue("" + total.intValue());

        }

    }

    public void updateTotalThreeInit() {

        IncomeTax_FinancialInvestmentsOther_Amount.setSingleChangeListener(
                (observable, oldValue, newValue) -> updateTotalThree()
        );

        IncomeTax_IncomeCategory3Other_Amount.setSingleChangeListener(
                (observable, oldValue, newValue) -> updateTotalThree()
        );


    }

    /**
     * Uses the same rule as updateTotalOne. For example, 400 and empty give "400", and both parts
     * empty clear total three.
     */
    public void updateTotalThree() {

        Double total = null;

        total = addDouble(total, IncomeTax_FinancialInvestmentsOther_Amount);
        total = addDouble(total, IncomeTax_IncomeCategory3Other_Amount);

        if (total == null) {

            IncomeTax_IncomeCategory3Total_Amount.setZalrotroElementValue(null);

        } else {

            IncomeTax_IncomeCategory3Total_Amount.setZalrotroElementValue("" + total.intValue());

        }

    }


}
