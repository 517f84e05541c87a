/*
 * Computes the reconciliation "less" total for the CTR0016 form: calculateReconciliationLessTotal
 * sums sixteen deduction, exempt-income and tax-loss fields and writes the whole-number result
 * into ReconciliationLessTotal, while setModel only hands the model to the inherited setup.
 */
package au.com.zalrotro.tr2025;

import au.com.zalrotro.tr2024.TaxReturnCTR0015Controller;
import au.com.zalrotro.trn.CTR0016;
import au.com.zalrotro.widget.ErrorDisplay;

public class TaxReturnCTR0016Controller extends TaxReturnCTR0015Controller {

	public TaxReturnCTR0016Controller(ErrorDisplay errorDisplay) {
		super(errorDisplay);
	}
	
	public void setModel(CTR0016 model) throws Exception {
		super.setModel(model);
	}
	
	protected void calculateReconciliationLessTotal() {
		// The running total is a Double, and each getDouble result is added in turn.
		Double totalless = new Double(0);
		totalless += getDouble(Expense_FlowOnDividendDeduction_Amount);
		totalless += getDouble(Expense_DepreciationAllowableDeduction_Amount);
		totalless += getDouble(Expense_ForestryManagedInvestmentSchemeDeduction_Amount);
		totalless += getDouble(Expense_CapitalExpenditureImmediateDeduction_Amount);
		totalless += getDouble(Expense_ProjectPoolAllowableDeduction_Amount);
		totalless += getDouble(Expense_CapitalWorksDeduction_Amount);
		totalless += getDouble(Expense_CapitalExpenditureSpecifiedAllowableDeduction_Amount);
		totalless += getDouble(Expense_LandcareOperationsAcceleratedDepreciation_Amount);
		totalless += getDouble(Expense_EnvironmentalProtectionDeduction_Amount);
		totalless += getDouble(TaxConcession_OffshoreBankingUnitAdjustment_Amount);
		totalless += getDouble(Income_Exempt_Amount);
		totalless += getDouble(Income_NotincludedInAssessableOther_Amount);
		totalless += getDouble(TOFA_Expense_DeductibleOther_Amount);
		totalless += getDouble(Expense_DeductibleOther_Amount);
		totalless += getDouble(IncomeTax_Deduction_TaxLossesDeducted_Amount);
		totalless += getDouble(IncomeTax_TaxLossesTransferredIn_Amount);
		// intValue drops the fraction toward zero, so fields of 1200.75 and 300.50 give 1501.25
		// and the element is set to "1501".
		int itotalless = totalless.intValue();
		ReconciliationLessTotal.setZalrotroElementValue(Integer.toString(itotalless));
	}
}
