/*
 * Extends the CTR0013 controller with two bonus expense fields injected from FXML. It keeps
 * ReconciliationLessTotal equal to the sum of a fixed group of deduction, exempt-income, loss and
 * bonus fields. The total is recomputed when any of three fields changes. It is also recomputed
 * when tax return details arrive, unless the return status is "lodge_complete". The sum is built
 * as a double and written as its whole-number part.
 */
package au.com.zalrotro.tr2023;

import au.com.zalrotro.tr2022.TaxReturnCTR0013Controller;
import au.com.zalrotro.trn.CTR0014;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroLabelZeroDecimalPositiveAmountTR;

import java.time.LocalDate;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;

public class TaxReturnCTR0014Controller extends TaxReturnCTR0013Controller {

    public TaxReturnCTR0014Controller(ErrorDisplay errorDisplay) {
        super(errorDisplay);
    }

    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Expense_EmployeeTrainingBonus_Amount;

    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Expense_TechnologyInvestmentBonus_Amount;

    public void setModel(CTR0014 s) throws Exception {
        // The parent's setModel runs first, so the base model setup is done before the listeners
        // below are attached.
        super.setModel(s);

        // Edits to the existing other-deductions field now also refresh the reconciliation total.
        Expense_DeductibleOther_Amount.setSingleChangeListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observableValue, String old, String add) {
                calculateReconciliationLessTotal();
            }
        });

        Expense_EmployeeTrainingBonus_Amount.setSingleChangeListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observableValue, String old, String add) {
                calculateReconciliationLessTotal();
            }
        });

        // Only this bonus field is guarded, so setModel still works with a layout that lacks it.
        if (Expense_TechnologyInvestmentBonus_Amount != null) {
            Expense_TechnologyInvestmentBonus_Amount.setSingleChangeListener(new ChangeListener<String>() {
                @Override
                public void changed(ObservableValue<? extends String> observableValue, String old, String add) {
                    calculateReconciliationLessTotal();
                }
            });
        }
    }

    @Override
    public void setTaxReturnDetails(String taxType, String taxReturnStatus, String formType, LocalDate taxIncomeStartDate, LocalDate eoy) {
        super.setTaxReturnDetails(taxType, taxReturnStatus, formType, taxIncomeStartDate, eoy);

        // A null status counts as not lodged and triggers a recalculation. A lodged return keeps
        // its stored total.
        if (taxReturnStatus == null || (!taxReturnStatus.equals("lodge_complete")))
            calculateReconciliationLessTotal();
    }

    @Override
    protected void calculateReconciliationLessTotal() {
        Double totalLess = 0.0;

        // These are the depreciation, capital, project, landcare, environmental and offshore
        // banking deduction amounts.
        totalLess += getDouble(Expense_FlowOnDividendDeduction_Amount);
        totalLess += getDouble(Expense_DepreciationAllowableDeduction_Amount);
        totalLess += getDouble(Expense_ForestryManagedInvestmentSchemeDeduction_Amount);
        totalLess += getDouble(Expense_CapitalExpenditureImmediateDeduction_Amount);
        totalLess += getDouble(Expense_ProjectPoolAllowableDeduction_Amount);
        totalLess += getDouble(Expense_CapitalWorksDeduction_Amount);
        totalLess += getDouble(Expense_CapitalExpenditureSpecifiedAllowableDeduction_Amount);
        totalLess += getDouble(Expense_LandcareOperationsAcceleratedDepreciation_Amount);
        totalLess += getDouble(Expense_EnvironmentalProtectionDeduction_Amount);
        totalLess += getDouble(TaxConcession_OffshoreBankingUnitAdjustment_Amount);

        // Exempt income and other non-assessable income also go into the total.
        totalLess += getDouble(Income_Exempt_Amount);
        totalLess += getDouble(Income_NotincludedInAssessableOther_Amount);

        totalLess += getDouble(TOFA_Expense_DeductibleOther_Amount);
        totalLess += getDouble(Expense_DeductibleOther_Amount);

        // Tax losses deducted and tax losses transferred in are added as well.
        totalLess += getDouble(IncomeTax_Deduction_TaxLossesDeducted_Amount);
        totalLess += getDouble(IncomeTax_TaxLossesTransferredIn_Amount);

        // The two bonus fields added by this class make the total differ from the parent's
        // version.
        totalLess += getDouble(Expense_EmployeeTrainingBonus_Amount);
        totalLess += getDouble(Expense_TechnologyInvestmentBonus_Amount);

        // intValue truncates toward zero. For example, a sum of 1234.99 is written as "1234" and
        // -5.7 as "-5".
        int intVal = totalLess.intValue();
        ReconciliationLessTotal.setZalrotroElementValue(Integer.toString(intVal));
    }
}
