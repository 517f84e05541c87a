/*
 * A controller for the company return schedule extends the previous year's controller. It adds an
 * energy incentive expense field and includes that field in the reconciliation "less" total.
 * setModel binds the model through the parent, then makes each edit of the new field recompute
 * that total.
 */
package au.com.zalrotro.tr2024;

import au.com.zalrotro.tr2023.TaxReturnCTR0014Controller;
import au.com.zalrotro.trn.CTR0015;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroLabelZeroDecimalPositiveAmountTR;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;

public class TaxReturnCTR0015Controller extends TaxReturnCTR0014Controller {

	@FXML
	protected ZalrotroLabelZeroDecimalPositiveAmountTR Expense_EnergyIncentive_Amount;

	public TaxReturnCTR0015Controller(ErrorDisplay errorDisplay) {
		super(errorDisplay);
	}

	public void setModel(CTR0015 model) throws Exception {
		super.setModel(model);
		// The null check skips the listener when the layout has no energy incentive field, so
		// setModel still works for layouts without it.
		if (Expense_EnergyIncentive_Amount != null) {
			Expense_EnergyIncentive_Amount.setSingleChangeListener(new ChangeListener<String>() {
				@Override
				public void changed(ObservableValue<? extends String> observableValue, String old, String newVal) {
					calculateReconciliationLessTotal();
				}
			});
		}
	}
	
	@Override
	protected void calculateReconciliationLessTotal() {
		Double totalLess = 0d;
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
		// intValue() truncates toward zero and does not round, so 99.99 becomes 99.
		int intVal = totalLess.intValue();
		ReconciliationLessTotal.setZalrotroElementValue(Integer.toString(intVal));
		
	}	
	
}
