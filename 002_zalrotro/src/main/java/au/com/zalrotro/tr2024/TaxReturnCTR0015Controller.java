/*
 * Adds one amount field to the inherited 2023 controller and makes it count toward the
 * reconciliation subtotal. setModel runs the parent's setModel first and then attaches a listener
 * to the new field. After that, any edit to the field reruns calculateReconciliationLessTotal.
 * That method adds up eighteen widget values and writes the whole-number result to
 * ReconciliationLessTotal.
 */
package au.com.zalrotro.tr2024;

import au.com.zalrotro.trn.CTR0015;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroLabelZeroDecimalPositiveAmountTR;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;

public class TaxReturnCTR0015Controller extends au.com.zalrotro.tr2023.TaxReturnCTR0014Controller
{
	@FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR Expense_EnergyIncentive_Amount;

	public TaxReturnCTR0015Controller(ErrorDisplay errorDisplay)
	{
		super(errorDisplay);
	}
	
	public void setModel(CTR0015 ctr0015) throws Exception
	{
		super.setModel(ctr0015);
		
		// Edits made before this listener is attached, such as those during super.setModel, do not
		// reach it.
		Expense_EnergyIncentive_Amount.setSingleChangeListener(new ChangeListener<String>()
		{
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue)
			{
				calculateReconciliationLessTotal();
			}
		});
	}
	
	protected void calculateReconciliationLessTotal()
	{
		// The result is the plain sum of the eighteen getDouble values added below.
		Double totalLess = 0.0;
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
		totalLess += getDouble(Income_Exempt_Amount);
		totalLess += getDouble(Income_NotincludedInAssessableOther_Amount);
		totalLess += getDouble(TOFA_Expense_DeductibleOther_Amount);
		totalLess += getDouble(Expense_DeductibleOther_Amount);
		totalLess += getDouble(IncomeTax_Deduction_TaxLossesDeducted_Amount);
		totalLess += getDouble(IncomeTax_TaxLossesTransferredIn_Amount);
		totalLess += getDouble(Expense_EmployeeTrainingBonus_Amount);
		totalLess += getDouble(Expense_EnergyIncentive_Amount);
		// intValue truncates toward zero, so a sum of 1234.99 is written as 1234 and the fraction
		// is dropped, not rounded.
		int intVal = totalLess.intValue();
		ReconciliationLessTotal.setZalrotroElementValue(Integer.toString(intVal));
	}
}
