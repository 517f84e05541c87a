/*
 * Extends the earlier tax-return form controller so that it builds TRT0008 models, adds TRT0008
 * statement-of-distribution panels and includes a depreciation-and-amortisation amount in both
 * business-expense columns. Each expense input in a column gets a change listener that reruns that
 * column's update. The update adds the column's inputs with addDouble and writes the whole-number
 * result into the matching total label. It then passes each paired Prim/NonPrim field, with its
 * dotted element name, to the inherited updateTRT0007FieldSum. Both columns use the same refresh
 * list, so an edit on either side refreshes every pair. Failures are printed and shown through the
 * inherited errorDisplay, never rethrown.
 */
package au.com.zalrotro.tr2020;

import au.com.zalrotro.tr2018.TaxReturnTRT0007Controller;
import au.com.zalrotro.tr2018.TaxReturnTRT0007StatementOfDistributionVBox;
import au.com.zalrotro.trn.TRT0007;
import au.com.zalrotro.trn.TRT0008;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroLabelZeroDecimalPositiveAmountTR;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;

/**
 * Relies on inherited members (the expense fields, addDouble, updateTRT0007FieldSum,
 * statementofdistributionvbox and errorDisplay) and overrides only the parts that differ for
 * TRT0008.
 */
public class TaxReturnTRT0008Controller extends TaxReturnTRT0007Controller {

    /**
     * The ErrorDisplay goes to the base class; the catch blocks below report through the inherited
     * errorDisplay field.
     */
    public TaxReturnTRT0008Controller(ErrorDisplay errorDisplay) {
        super(errorDisplay);
    }

    /**
     * Overrides the base model factory so that it yields a TRT0008, which the declared TRT0007
     * return type accepts as a subtype.
     */
    @Override
    protected TRT0007 createModel() throws Exception {
        return new TRT0008();
    }

    /**
     * Accepts only a TRT0008 and forwards it to the inherited setModel; TaxReturnTRT0008VBox calls
     * this after casting its controller.
     */
    public void setModel(TRT0008 trt0008) throws Exception {
        super.setModel(trt0008);
    }


    /**
     * FXMLLoader injects this from the element whose fx:id equals the field name, so renaming
     * either side leaves it unset; it feeds the NonPrim total and the depreciation pair.
     */
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Expense_DepreciationAndAmortisation_Amount_JAUS_NonPrim;
    /**
     * Prim counterpart, added into the Prim total and paired with the NonPrim field under
     * Expense.DepreciationAndAmortisation.Amount.JAUS.
     */
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Expense_DepreciationAndAmortisation_Amount_JAUS_Prim;

    /**
     * Appends one new TRT0008 panel to statementofdistributionvbox, followed by its own delete
     * button, and returns the panel. On any exception it reports the message and returns null, so
     * callers must handle a null result.
     */
    @Override
    @FXML
    protected TaxReturnTRT0007StatementOfDistributionVBox addStatementOfDistribution() {
        try {
            TaxReturnTRT0007StatementOfDistributionVBox sw = new TaxReturnTRT0008StatementOfDistributionVBox();
            (sw.getZalrotroController()).initialize();
            // The panel is added first and the button second, so each button sits directly after
            // the panel it deletes.
            statementofdistributionvbox.getChildren().add(sw);
            // Declared final so the anonymous handler below can capture it, as it captures sw.
            final Button deleteButton = new Button();
            deleteButton.setText("Delete statement of distribution");
            statementofdistributionvbox.getChildren().add(deleteButton);

            deleteButton.addEventHandler(ActionEvent.ACTION, new EventHandler<ActionEvent>() {

                @Override
                public void handle(ActionEvent actionEvent) {
                    // Removes this panel and its own button by reference, so other panels and
                    // their buttons stay in place.
                    statementofdistributionvbox.getChildren().remove(sw);
                    statementofdistributionvbox.getChildren().remove(deleteButton);
                }
            });
            return sw;
        } catch (Exception e) {
            e.printStackTrace();
            errorDisplay.displayError(e.getMessage());
            return null;
        }
    }

    /**
     * Attaches a listener to each of the thirteen NonPrim inputs, including the foreign-resident
     * withholding amount, which has no Prim twin. Any edit reruns updateBusinessExpensesNonPrim. A
     * new input must be registered here and also added to the sum, or edits to it will not refresh
     * the total.
     */
    @Override
    public void updateBusinessExpensesNonPrimInit() {
        Expense_ForeignResidentWithholding_Amount_JAUS.setSingleChangeListener(
                (observable, oldValue, newValue) -> updateBusinessExpensesNonPrim()
        );
        Remuneration_WagesAndSalaries_PaymentsContractorAndConsultant_Amount_JAUS_NonPrim.setSingleChangeListener(
                (observable, oldValue, newValue) -> updateBusinessExpensesNonPrim()
        );
        SuperannuationContribution_EmployerContributions_Amount_JAUS_NonPrim.setSingleChangeListener(
                (observable, oldValue, newValue) -> updateBusinessExpensesNonPrim()
        );
        Expense_Operating_BadDebts_Amount_JAUS_NonPrim.setSingleChangeListener(
                (observable, oldValue, newValue) -> updateBusinessExpensesNonPrim()
        );
        Expense_Operating_LeaseTotal_Amount_JAUS_NonPrim.setSingleChangeListener(
                (observable, oldValue, newValue) -> updateBusinessExpensesNonPrim()
        );
        Expense_Operating_Rent_Amount_JAUS_NonPrim.setSingleChangeListener(
                (observable, oldValue, newValue) -> updateBusinessExpensesNonPrim()
        );
        Expense_Operating_Interest_Amount_JAUS_NonPrim.setSingleChangeListener(
                (observable, oldValue, newValue) -> updateBusinessExpensesNonPrim()
        );
        Expense_Royalties_Amount_JAUS_NonPrim.setSingleChangeListener(
                (observable, oldValue, newValue) -> updateBusinessExpensesNonPrim()
        );
        Expense_DepreciationAndAmortisation_Amount_JAUS_NonPrim.setSingleChangeListener(
                (observable, oldValue, newValue) -> updateBusinessExpensesNonPrim()
        );
        Expense_Operating_MotorVehicle_Amount_JAUS_NonPrim.setSingleChangeListener(
                (observable, oldValue, newValue) -> updateBusinessExpensesNonPrim()
        );
        Expense_Operating_RepairsAndMaintenance_Amount_JAUS_NonPrim.setSingleChangeListener(
                (observable, oldValue, newValue) -> updateBusinessExpensesNonPrim()
        );
        Expense_DeductibleOtherTotal_Amount_JAUS_NonPrim.setSingleChangeListener(
                (observable, oldValue, newValue) -> updateBusinessExpensesNonPrim()
        );
        Expense_Operating_CostOfSales_Amount_JAUS_NonPrim.setSingleChangeListener(
                (observable, oldValue, newValue) -> updateBusinessExpensesNonPrim()
        );
    }

    /**
     * Adds the same thirteen inputs that updateBusinessExpensesNonPrimInit watches, writes the
     * result to TotalBusinessExpenses_NonPrim, then refreshes all twelve field pairs.
     */
    @Override
    public void updateBusinessExpensesNonPrim() {
        // Starts as null, not 0; if addDouble leaves it null, the branch below clears the total
        // label instead of writing a number.
        Double total = null;
        // The withholding amount counts only toward this column's total; it has no Prim field and
        // no entry in the pair list below.
        total = addDouble(total, Expense_ForeignResidentWithholding_Amount_JAUS);
        total = addDouble(total, Remuneration_WagesAndSalaries_PaymentsContractorAndConsultant_Amount_JAUS_NonPrim);
        total = addDouble(total, SuperannuationContribution_EmployerContributions_Amount_JAUS_NonPrim);
        total = addDouble(total, Expense_Operating_BadDebts_Amount_JAUS_NonPrim);
        total = addDouble(total, Expense_Operating_LeaseTotal_Amount_JAUS_NonPrim);
        total = addDouble(total, Expense_Operating_Rent_Amount_JAUS_NonPrim);
        total = addDouble(total, Expense_Operating_Interest_Amount_JAUS_NonPrim);
        total = addDouble(total, Expense_Royalties_Amount_JAUS_NonPrim);
        total = addDouble(total, Expense_DepreciationAndAmortisation_Amount_JAUS_NonPrim);
        total = addDouble(total, Expense_Operating_MotorVehicle_Amount_JAUS_NonPrim);
        total = addDouble(total, Expense_Operating_RepairsAndMaintenance_Amount_JAUS_NonPrim);
        total = addDouble(total, Expense_DeductibleOtherTotal_Amount_JAUS_NonPrim);
        total = addDouble(total, Expense_Operating_CostOfSales_Amount_JAUS_NonPrim);
        if (total == null) {
            TotalBusinessExpenses_NonPrim.setZalrotroElementValue(null);
        } else {
            // intValue truncates toward zero, so a total of 1200.75 is written as "1200" and -50.9
            // as "-50"; the label takes a string.
            TotalBusinessExpenses_NonPrim.setZalrotroElementValue("" + total.intValue());
        }
        // Refreshes every Prim/NonPrim pair, not just the edited one, using each pair's dotted
        // element name. Because the list matches the one in updateBusinessExpensesPrim, edits in
        // either column keep all pairs current. An exception from one call skips the pairs after
        // it.
        try {
            updateTRT0007FieldSum(
                    "Remuneration.WagesAndSalaries.PaymentsContractorAndConsultant.Amount.JAUS",
                    Remuneration_WagesAndSalaries_PaymentsContractorAndConsultant_Amount_JAUS_Prim,
                    Remuneration_WagesAndSalaries_PaymentsContractorAndConsultant_Amount_JAUS_NonPrim
            );
            updateTRT0007FieldSum(
                    "SuperannuationContribution.EmployerContributions.Amount.JAUS",
                    SuperannuationContribution_EmployerContributions_Amount_JAUS_Prim,
                    SuperannuationContribution_EmployerContributions_Amount_JAUS_NonPrim
            );
            updateTRT0007FieldSum("Expense.Operating.CostOfSales.Amount.JAUS",
                    Expense_Operating_CostOfSales_Amount_JAUS_Prim,
                    Expense_Operating_CostOfSales_Amount_JAUS_NonPrim
            );
            updateTRT0007FieldSum("Expense.Operating.BadDebts.Amount.JAUS",
                    Expense_Operating_BadDebts_Amount_JAUS_Prim,
                    Expense_Operating_BadDebts_Amount_JAUS_NonPrim
            );
            updateTRT0007FieldSum("Expense.Operating.LeaseTotal.Amount.JAUS",
                    Expense_Operating_LeaseTotal_Amount_JAUS_Prim,
                    Expense_Operating_LeaseTotal_Amount_JAUS_NonPrim
            );
            updateTRT0007FieldSum("Expense.Operating.Rent.Amount.JAUS",
                    Expense_Operating_Rent_Amount_JAUS_Prim,
                    Expense_Operating_Rent_Amount_JAUS_NonPrim
            );
            updateTRT0007FieldSum("Expense.Operating.Interest.Amount.JAUS",
                    Expense_Operating_Interest_Amount_JAUS_Prim,
                    Expense_Operating_Interest_Amount_JAUS_NonPrim
            );
            updateTRT0007FieldSum("Expense.Royalties.Amount.JAUS",
                    Expense_Royalties_Amount_JAUS_Prim,
                    Expense_Royalties_Amount_JAUS_NonPrim
            );
            // Depreciation pair, named like the others: the field names' underscores become dots
            // in the element name.
            updateTRT0007FieldSum("Expense.DepreciationAndAmortisation.Amount.JAUS",
                    Expense_DepreciationAndAmortisation_Amount_JAUS_Prim,
                    Expense_DepreciationAndAmortisation_Amount_JAUS_NonPrim
            );
            updateTRT0007FieldSum("Expense.Operating.MotorVehicle.Amount.JAUS",
                    Expense_Operating_MotorVehicle_Amount_JAUS_Prim,
                    Expense_Operating_MotorVehicle_Amount_JAUS_NonPrim
            );
            updateTRT0007FieldSum("Expense.Operating.RepairsAndMaintenance.Amount.JAUS",
                    Expense_Operating_RepairsAndMaintenance_Amount_JAUS_Prim,
                    Expense_Operating_RepairsAndMaintenance_Amount_JAUS_NonPrim
            );
            updateTRT0007FieldSum("Expense.DeductibleOtherTotal.Amount.JAUS",
                    Expense_DeductibleOtherTotal_Amount_JAUS_Prim,
                    Expense_DeductibleOtherTotal_Amount_JAUS_NonPrim
            );
        } catch (Exception e) {
            // The total label written above stays set even when a pair refresh fails, and the
            // listener that triggered this call gets no exception.
            e.printStackTrace();
            errorDisplay.displayError(e.getMessage());
        }
    }

    /**
     * Same wiring for the twelve Prim inputs, each of which reruns updateBusinessExpensesPrim;
     * there is no withholding input on this side.
     */
    @Override
    public void updateBusinessExpensesPrimInit() {
        Remuneration_WagesAndSalaries_PaymentsContractorAndConsultant_Amount_JAUS_Prim.setSingleChangeListener(
                (observable, oldValue, newValue) -> updateBusinessExpensesPrim()
        );
        SuperannuationContribution_EmployerContributions_Amount_JAUS_Prim.setSingleChangeListener(
                (observable, oldValue, newValue) -> updateBusinessExpensesPrim()
        );
        Expense_Operating_BadDebts_Amount_JAUS_Prim.setSingleChangeListener(
                (observable, oldValue, newValue) -> updateBusinessExpensesPrim()
        );
        Expense_Operating_LeaseTotal_Amount_JAUS_Prim.setSingleChangeListener(
                (observable, oldValue, newValue) -> updateBusinessExpensesPrim()
        );
        Expense_Operating_Rent_Amount_JAUS_Prim.setSingleChangeListener(
                (observable, oldValue, newValue) -> updateBusinessExpensesPrim()
        );
        Expense_Operating_Interest_Amount_JAUS_Prim.setSingleChangeListener(
                (observable, oldValue, newValue) -> updateBusinessExpensesPrim()
        );
        Expense_Royalties_Amount_JAUS_Prim.setSingleChangeListener(
                (observable, oldValue, newValue) -> updateBusinessExpensesPrim()
        );
        Expense_DepreciationAndAmortisation_Amount_JAUS_Prim.setSingleChangeListener(
                (observable, oldValue, newValue) -> updateBusinessExpensesPrim()
        );
        Expense_Operating_MotorVehicle_Amount_JAUS_Prim.setSingleChangeListener(
                (observable, oldValue, newValue) -> updateBusinessExpensesPrim()
        );
        Expense_Operating_RepairsAndMaintenance_Amount_JAUS_Prim.setSingleChangeListener(
                (observable, oldValue, newValue) -> updateBusinessExpensesPrim()
        );
        Expense_DeductibleOtherTotal_Amount_JAUS_Prim.setSingleChangeListener(
                (observable, oldValue, newValue) -> updateBusinessExpensesPrim()
        );
        Expense_Operating_CostOfSales_Amount_JAUS_Prim.setSingleChangeListener(
                (observable, oldValue, newValue) -> updateBusinessExpensesPrim()
        );
    }

    /**
     * Mirror of updateBusinessExpensesNonPrim for the Prim column: twelve inputs and no
     * withholding amount, with the result going to TotalBusinessExpenses_Prim before the same
     * twelve pair refreshes.
     */
    @Override
    public void updateBusinessExpensesPrim() {
        Double total = null;
        total = addDouble(total, Remuneration_WagesAndSalaries_PaymentsContractorAndConsultant_Amount_JAUS_Prim);
        total = addDouble(total, SuperannuationContribution_EmployerContributions_Amount_JAUS_Prim);
        total = addDouble(total, Expense_Operating_BadDebts_Amount_JAUS_Prim);
        total = addDouble(total, Expense_Operating_LeaseTotal_Amount_JAUS_Prim);
        total = addDouble(total, Expense_Operating_Rent_Amount_JAUS_Prim);
        total = addDouble(total, Expense_Operating_Interest_Amount_JAUS_Prim);
        total = addDouble(total, Expense_Royalties_Amount_JAUS_Prim);
        total = addDouble(total, Expense_DepreciationAndAmortisation_Amount_JAUS_Prim);
        total = addDouble(total, Expense_Operating_MotorVehicle_Amount_JAUS_Prim);
        total = addDouble(total, Expense_Operating_RepairsAndMaintenance_Amount_JAUS_Prim);
        total = addDouble(total, Expense_DeductibleOtherTotal_Amount_JAUS_Prim);
        total = addDouble(total, Expense_Operating_CostOfSales_Amount_JAUS_Prim);
        if (total == null) {
            TotalBusinessExpenses_Prim.setZalrotroElementValue(null);
        } else {
            // For example, inputs of 1000.4 and 250.7 with all others adding nothing give 1251.1,
            // which is written as "1251".
            TotalBusinessExpenses_Prim.setZalrotroElementValue("" + total.intValue());
        }
        // Same list as in updateBusinessExpensesNonPrim; a pair added to one list must also go
        // into the other, or that pair refreshes only on edits from one column.
        try {
            updateTRT0007FieldSum(
                    "Remuneration.WagesAndSalaries.PaymentsContractorAndConsultant.Amount.JAUS",
                    Remuneration_WagesAndSalaries_PaymentsContractorAndConsultant_Amount_JAUS_Prim,
                    Remuneration_WagesAndSalaries_PaymentsContractorAndConsultant_Amount_JAUS_NonPrim
            );
            updateTRT0007FieldSum(
                    "SuperannuationContribution.EmployerContributions.Amount.JAUS",
                    SuperannuationContribution_EmployerContributions_Amount_JAUS_Prim,
                    SuperannuationContribution_EmployerContributions_Amount_JAUS_NonPrim
            );
            updateTRT0007FieldSum("Expense.Operating.CostOfSales.Amount.JAUS",
                    Expense_Operating_CostOfSales_Amount_JAUS_Prim,
                    Expense_Operating_CostOfSales_Amount_JAUS_NonPrim
            );
            updateTRT0007FieldSum("Expense.Operating.BadDebts.Amount.JAUS",
                    Expense_Operating_BadDebts_Amount_JAUS_Prim,
                    Expense_Operating_BadDebts_Amount_JAUS_NonPrim
            );
            updateTRT0007FieldSum("Expense.Operating.LeaseTotal.Amount.JAUS",
                    Expense_Operating_LeaseTotal_Amount_JAUS_Prim,
                    Expense_Operating_LeaseTotal_Amount_JAUS_NonPrim
            );
            updateTRT0007FieldSum("Expense.Operating.Rent.Amount.JAUS",
                    Expense_Operating_Rent_Amount_JAUS_Prim,
                    Expense_Operating_Rent_Amount_JAUS_NonPrim
            );
            updateTRT0007FieldSum("Expense.Operating.Interest.Amount.JAUS",
                    Expense_Operating_Interest_Amount_JAUS_Prim,
                    Expense_Operating_Interest_Amount_JAUS_NonPrim
            );
            updateTRT0007FieldSum("Expense.Royalties.Amount.JAUS",
                    Expense_Royalties_Amount_JAUS_Prim,
                    Expense_Royalties_Amount_JAUS_NonPrim
            );
            updateTRT0007FieldSum("Expense.DepreciationAndAmortisation.Amount.JAUS",
                    Expense_DepreciationAndAmortisation_Amount_JAUS_Prim,
                    Expense_DepreciationAndAmortisation_Amount_JAUS_NonPrim
            );
            updateTRT0007FieldSum("Expense.Operating.MotorVehicle.Amount.JAUS",
                    Expense_Operating_MotorVehicle_Amount_JAUS_Prim,
                    Expense_Operating_MotorVehicle_Amount_JAUS_NonPrim
            );
            updateTRT0007FieldSum("Expense.Operating.RepairsAndMaintenance.Amount.JAUS",
                    Expense_Operating_RepairsAndMaintenance_Amount_JAUS_Prim,
                    Expense_Operating_RepairsAndMaintenance_Amount_JAUS_NonPrim
            );
            updateTRT0007FieldSum("Expense.DeductibleOtherTotal.Amount.JAUS",
                    Expense_DeductibleOtherTotal_Amount_JAUS_Prim,
                    Expense_DeductibleOtherTotal_Amount_JAUS_NonPrim
            );
        } catch (Exception e) {
            // As in the NonPrim update, the Prim total written above stays set and the failure
            // goes only to the console and the error display.
            e.printStackTrace();
            errorDisplay.displayError(e.getMessage());
        }
    }

}
