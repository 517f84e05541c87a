/*
 * Drives the 2018 company tax return form: FXML injects the widgets, initialize builds a
 * namespace-aware document builder and then wires change listeners, and setModel clears the form
 * and loads the model's XBRL document into it. Each edit to a tax input reruns calculateTax, which
 * writes the 32% payable amount and the total tax on taxable income. Each edit to a reconciliation
 * amount reruns calculateReconciliationLessTotal, which writes their sum. Blank inputs count as
 * zero through getDouble, and results are written as strings: two decimals for tax and whole
 * dollars for the reconciliation total. Business details fill only the tax file number, and return
 * details are kept in protected fields.
 */
package au.com.zalrotro.tr2018;

import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.CTR0009;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroBranchController;
import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;
import au.com.zalrotro.widget.ZalrotroLabelLabel;
import au.com.zalrotro.widget.ZalrotroLabelText;
import au.com.zalrotro.widget.ZalrotroLabelTwoDecimalPositiveAmountTR;
import au.com.zalrotro.widget.ZalrotroLabelZeroDecimalAmountTR;
import au.com.zalrotro.widget.ZalrotroLabelZeroDecimalNumber;
import au.com.zalrotro.widget.ZalrotroLabelZeroDecimalPositiveAmountTR;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.time.LocalDate;

import javafx.fxml.FXML;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Controller of the company tax return 2018: loads the model into the widgets and keeps the tax on
 * taxable income and the reconciliation total in step with their inputs. Later years extend it
 * and override the calculations whose rules changed.
 */
public class TaxReturnCTR0009Controller extends ZalrotroBranchController
{
	/**
	 * Left null if the factory throws in initialize.
	 */
	protected DocumentBuilder dBuilder;
	protected ErrorDisplay errorDisplay;
	/**
	 * The model last passed to setModel, possibly null, and the one getModel returns.
	 */
	private CTR0009 ctr0009;

	@FXML
	protected ZalrotroLabelLabel Identifiers_TaxFileNumber_Identifier;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveAmountTR Income_RetirementSavingsAccountTFNNotQuotedContributionsIncome_Amount;
	@FXML
	protected ZalrotroLabelTwoDecimalPositiveAmountTR IncomeTax_RetirementSavingsAccountTFNNotQuotedContributionsIncomeTaxPayable_Amount;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveAmountTR Income_PooledDevelopmentFundsUnregulatedInvestment_Amount;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveAmountTR CMPLY_Income_Insurance_Taxable_Amount;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveAmountTR CMPLY_Income_CapitalGainsNet_Amount;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveAmountTR Income_RetirementSavingsAccountsTaxableNet_Amount;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveAmountTR Income_PooledDevelopmentFundsSmallToMediumEnterprises_Amount;
	@FXML
	protected ZalrotroLabelZeroDecimalAmountTR Income_Taxable_Amount;
	@FXML
	protected ZalrotroLabelBlankNoYesCombo Elections_BaseRateEntityElection_Indicator;
	@FXML
	protected ZalrotroLabelText OrganisationDetails_OrganisationType_Code;
	@FXML
	protected ZalrotroLabelText OrganisationDetails_OrganisationIndustry2006Extended_Code;
	/**
	 * Output of calculateTax, always written as a two-decimal string.
	 */
	@FXML
	protected ZalrotroLabelTwoDecimalPositiveAmountTR IncomeTax_TotalTaxOnTaxableIncome_Amount;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveAmountTR Expense_FlowOnDividendDeduction_Amount;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveAmountTR Expense_DepreciationAllowableDeduction_Amount;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveAmountTR Expense_ForestryManagedInvestmentSchemeDeduction_Amount;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveAmountTR Expense_CapitalExpenditureImmediateDeduction_Amount;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveAmountTR Expense_ProjectPoolAllowableDeduction_Amount;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveAmountTR Expense_CapitalWorksDeduction_Amount;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveAmountTR Expense_CapitalExpenditureSpecifiedAllowableDeduction_Amount;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveAmountTR Expense_LandcareOperationsAcceleratedDepreciation_Amount;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveAmountTR Expense_EnvironmentalProtectionDeduction_Amount;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveAmountTR TaxConcession_OffshoreBankingUnitAdjustment_Amount;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveAmountTR Income_Exempt_Amount;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveAmountTR Income_NotincludedInAssessableOther_Amount;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveAmountTR TOFA_Expense_DeductibleOther_Amount;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveAmountTR Expense_DeductibleOther_Amount;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveAmountTR IncomeTax_Deduction_TaxLossesDeducted_Amount;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveAmountTR IncomeTax_TaxLossesTransferredIn_Amount;
	/**
	 * Output of calculateReconciliationLessTotal, written as a whole number.
	 */
	@FXML
	protected ZalrotroLabelZeroDecimalNumber ReconciliationLessTotal;

	/**
	 * These hold the values of the last setTaxReturnDetails call and are null until then; they are
	 * protected so subclasses can read them.
	 */
	protected String type;
	protected String status;
	protected String year;
	protected LocalDate startDate;
	protected LocalDate endDate;

	/**
	 * The error display shows any failure to build the XML document builder during initialize.
	 */
	public TaxReturnCTR0009Controller(ErrorDisplay errorDisplay)
	{
		// Only the error display is set here; the widgets come from FXML injection and the builder
		// from initialize.
		this.errorDisplay = errorDisplay;
	}

	@Override
	public void initialize()
	{
		// Lets the base controller do its own setup before this class adds the builder and the
		// listeners.
		super.initialize();
		try
		{
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			// Repeated elements are copied through namespace-aware documents, so their names keep the
			// namespace the row controllers match on.
			dbFactory.setNamespaceAware(true);
			dBuilder = dbFactory.newDocumentBuilder();
		}
		catch (Exception e)
		{
			// The failure is reported but not rethrown, so the listeners below are still wired.
			e.printStackTrace();
			errorDisplay.displayError(e.getMessage());
		}

		// This runs after FXML injection because it calls methods on the injected widgets, which
		// would be null before that.
		initCalculations();
	}

	/**
	 * Replaces the model and loads it into the widgets.
	 */
	public void setModel(CTR0009 ctr0009) throws Exception
	{
		this.ctr0009 = ctr0009;

		// Clearing first means a field absent from the new model does not keep the previous
		// model's value, and a null model leaves the form blank.
		clearZalrotroXBRL();

		if (ctr0009 != null)
		{
			Document doc = ctr0009.buildDocument();
			// When buildDocument returns null the form stays cleared.
			if (doc != null)
			{
				loadZalrotroXBRL(doc, doc.getDocumentElement());
			}
		}
	}

	protected CTR0009 getModel()
	{
		return ctr0009;
	}

	public void setBusinessDetails(BusinessMasterFile businessMasterFile)
	{
		// A null master file leaves the tax file number widget untouched.
		if (businessMasterFile != null)
		{
			Identifiers_TaxFileNumber_Identifier.setZalrotroElementValue(businessMasterFile.getBusinessTFN());
		}
	}

	/**
	 * Profile details are not used by this form.
	 */
	public void setProfileDetails(Profile profileXBRL)
	{
	}

	/**
	 * This only stores the values; no calculation in this class reads them.
	 */
	public void setTaxReturnDetails(String type, String status, String year, LocalDate startDate, LocalDate endDate)
	{
		this.type = type;
		this.status = status;
		this.year = year;
		this.startDate = startDate;
		this.endDate = endDate;
	}

	/**
	 * The pattern always prints at least one integer digit and exactly two decimals, for example
	 * 0.5 as "0.50" and 26675 as "26675.00".
	 */
	protected NumberFormat format2dp = new DecimalFormat("#0.00");

	/**
	 * Wires the tax and reconciliation totals to their inputs, so a change to any input
	 * recomputes them.
	 */
	protected void initCalculations()
	{
		// The first ten listeners feed calculateTax and the last sixteen feed
		// calculateReconciliationLessTotal, so a change to any one input recomputes its total from
		// all of that total's inputs.
		Income_RetirementSavingsAccountTFNNotQuotedContributionsIncome_Amount.setSingleChangeListener((observable, oldValue, newValue) -> calculateTax());
		Income_PooledDevelopmentFundsUnregulatedInvestment_Amount.setSingleChangeListener((observable, oldValue, newValue) -> calculateTax());
		CMPLY_Income_Insurance_Taxable_Amount.setSingleChangeListener((observable, oldValue, newValue) -> calculateTax());
		CMPLY_Income_CapitalGainsNet_Amount.setSingleChangeListener((observable, oldValue, newValue) -> calculateTax());
		Income_RetirementSavingsAccountsTaxableNet_Amount.setSingleChangeListener((observable, oldValue, newValue) -> calculateTax());
		Income_PooledDevelopmentFundsSmallToMediumEnterprises_Amount.setSingleChangeListener((observable, oldValue, newValue) -> calculateTax());
		Income_Taxable_Amount.setSingleChangeListener((observable, oldValue, newValue) -> calculateTax());
		// This class's calculateTax does not read the organisation type or industry code; their
		// listeners let an overriding calculateTax react to them.
		OrganisationDetails_OrganisationType_Code.setSingleChangeListener((observable, oldValue, newValue) -> calculateTax());
		OrganisationDetails_OrganisationIndustry2006Extended_Code.setSingleChangeListener((observable, oldValue, newValue) -> calculateTax());
		// The base rate entity election is a combo, so it takes the combo variant of the listener.
		Elections_BaseRateEntityElection_Indicator.setSingleComboChangeListener((observable, oldValue, newValue) -> calculateTax());
		Expense_FlowOnDividendDeduction_Amount.setSingleChangeListener((observable, oldValue, newValue) -> calculateReconciliationLessTotal());
		Expense_DepreciationAllowableDeduction_Amount.setSingleChangeListener((observable, oldValue, newValue) -> calculateReconciliationLessTotal());
		Expense_ForestryManagedInvestmentSchemeDeduction_Amount.setSingleChangeListener((observable, oldValue, newValue) -> calculateReconciliationLessTotal());
		Expense_CapitalExpenditureImmediateDeduction_Amount.setSingleChangeListener((observable, oldValue, newValue) -> calculateReconciliationLessTotal());
		Expense_ProjectPoolAllowableDeduction_Amount.setSingleChangeListener((observable, oldValue, newValue) -> calculateReconciliationLessTotal());
		Expense_CapitalWorksDeduction_Amount.setSingleChangeListener((observable, oldValue, newValue) -> calculateReconciliationLessTotal());
		Expense_CapitalExpenditureSpecifiedAllowableDeduction_Amount.setSingleChangeListener((observable, oldValue, newValue) -> calculateReconciliationLessTotal());
		Expense_LandcareOperationsAcceleratedDepreciation_Amount.setSingleChangeListener((observable, oldValue, newValue) -> calculateReconciliationLessTotal());
		Expense_EnvironmentalProtectionDeduction_Amount.setSingleChangeListener((observable, oldValue, newValue) -> calculateReconciliationLessTotal());
		TaxConcession_OffshoreBankingUnitAdjustment_Amount.setSingleChangeListener((observable, oldValue, newValue) -> calculateReconciliationLessTotal());
		Income_Exempt_Amount.setSingleChangeListener((observable, oldValue, newValue) -> calculateReconciliationLessTotal());
		Income_NotincludedInAssessableOther_Amount.setSingleChangeListener((observable, oldValue, newValue) -> calculateReconciliationLessTotal());
		TOFA_Expense_DeductibleOther_Amount.setSingleChangeListener((observable, oldValue, newValue) -> calculateReconciliationLessTotal());
		Expense_DeductibleOther_Amount.setSingleChangeListener((observable, oldValue, newValue) -> calculateReconciliationLessTotal());
		IncomeTax_Deduction_TaxLossesDeducted_Amount.setSingleChangeListener((observable, oldValue, newValue) -> calculateReconciliationLessTotal());
		IncomeTax_TaxLossesTransferredIn_Amount.setSingleChangeListener((observable, oldValue, newValue) -> calculateReconciliationLessTotal());
	}

	/**
	 * A blank field counts as 0.
	 */
	protected Double getDouble(ZalrotroLabelText glt)
	{
		// Every amount except the 32% one is read through this method; calculateTax reads that one
		// directly so that a blank can clear its payable field.
		Double result = glt.getDouble();
		if (result == null)
		{
			return 0.0d;
		}
		return result;
	}

	/**
	 * Callers pass values already rounded to cents, so the pattern only pads them to two decimals.
	 */
	protected String formatTwoDp(double val)
	{
		return format2dp.format(val);
	}

	/**
	 * Taxes the retirement savings account income with no TFN quoted at 32%, the unregulated
	 * pooled development fund income at 25% and the complying superannuation, retirement savings
	 * account and small to medium pooled development fund amounts at 15%, then the rest of the
	 * taxable income at 27.5% for a base rate entity ("true" election) and 30% otherwise, the
	 * company rates of the 2018 income year. The total is clamped at zero.
	 */
	public void calculateTax()
	{
		Double ta32 = Income_RetirementSavingsAccountTFNNotQuotedContributionsIncome_Amount.getDouble();

		double taxOnTa32 = 0;

		// A missing amount clears the payable field rather than writing 0.00.
		if (ta32 == null)
		{
			IncomeTax_RetirementSavingsAccountTFNNotQuotedContributionsIncomeTaxPayable_Amount.setZalrotroElementValue(null);
		}
		else
		{
			// Dollars times the rate gives cents, which are rounded to the nearest cent and
			// divided back: 1000.50 gives 32016 cents, so 320.16. This amount goes only to its own
			// payable field and is not added to the total below.
			taxOnTa32 = Math.round(ta32 * 32) / 100.00;
			IncomeTax_RetirementSavingsAccountTFNNotQuotedContributionsIncomeTaxPayable_Amount.setZalrotroElementValue(formatTwoDp(taxOnTa32));
		}

		Double ta25 = getDouble(Income_PooledDevelopmentFundsUnregulatedInvestment_Amount);
		// The same cent rounding applies at 25%: 1000 gives 25000 cents, so 250.00, and a blank
		// amount gives 0.00.
		double taxOnTa25 = Math.round(ta25 * 25) / 100.00;

		Double ta15 = getDouble(CMPLY_Income_Insurance_Taxable_Amount);
		// The four 15% amounts are summed before rating, so rounding happens once on the sum: 1200
		// plus 800 gives 2000, and 2000 * 15 = 30000 cents, so 300.00.
		ta15 = ta15 + getDouble(CMPLY_Income_CapitalGainsNet_Amount);
		ta15 = ta15 + getDouble(Income_RetirementSavingsAccountsTaxableNet_Amount);
		ta15 = ta15 + getDouble(Income_PooledDevelopmentFundsSmallToMediumEnterprises_Amount);
		double taxOnTa15 = Math.round(ta15 * 15) / 100.00;

		// Cents are dropped from the remainder before it is rated.
		int ta30 = (int) (getDouble(Income_Taxable_Amount) - (ta25 + ta15));

		// The election counts as base rate only for the exact string "true"; null, blank or any
		// other value falls to 30%.
		String bre = Elections_BaseRateEntityElection_Indicator.getZalrotroElementValue();
		double tax;
		if (bre != null && bre.equals("true"))
		{
			// With taxable income of 100000, a 25% amount of 1000 and 15% amounts of 2000, the
			// remainder is 97000, and 27.5 * 97000 = 2667500 cents gives 26675.00; at 30% it would
			// give 29100.00.
			tax = Math.round(27.5 * ta30) / 100.00;
		}
		else
		{
			tax = Math.round(30.0 * ta30) / 100.00;
		}

		// Continuing the example, 26675.00 + 250.00 + 300.00 gives 27225.00.
		tax += taxOnTa25 + taxOnTa15;
		// The remainder goes negative when the taxable amount is below the 25% and 15% amounts or
		// is itself negative. The cast truncates toward zero, so -0.5 becomes 0 while -1.5 becomes
		// -1, and a negative sum is then floored here.
		if (tax < 0)
		{
			tax = 0;
		}

		// This is written on every run; with all inputs blank every part is zero and the total
		// shows 0.00.
		IncomeTax_TotalTaxOnTaxableIncome_Amount.setZalrotroElementValue(formatTwoDp(tax));
	}

	/**
	 * Sums the deduction, exempt income and tax loss amounts of the reconciliation; cents are
	 * dropped.
	 */
	protected void calculateReconciliationLessTotal()
	{
		// The boxed total is unboxed and reboxed on each addition, and every input goes through
		// getDouble, so blanks add nothing.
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

		// intValue truncates toward zero, so 1200.75 plus 300.50 gives 1501.25 and shows as
		// "1501"; an all-blank reconciliation shows "0" rather than clearing the field.
		ReconciliationLessTotal.setZalrotroElementValue(Integer.toString(totalLess.intValue()));
	}

}
