/*
 * Defines the fixed choice list of tax and payment summary classifications as code/label pairs.
 * The instance override returns what the static builder makes, so both paths give the same
 * choices, and each call yields a fresh ArrayList the caller can change freely. Unlike the scale,
 * TFN exemption and termination lists, it opens with an NA entry instead of a blank one, so it has
 * no empty-key choice.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.util.Pair;

public class ZalrotroLabelProvisionTaxPSClassificationCombo extends ZalrotroLabelBlankNoYesCombo
{
	public ZalrotroLabelProvisionTaxPSClassificationCombo() throws Exception
	{
		super();
	}
	
	/**
	 * Hands back the static list so the widget path and static callers stay in step.
	 */
	@Override
	public ArrayList<Pair<String,String>> getDefaultItemsArrayList()
	{
		return getDefaultItemsArrayListStatic();
	}
	
	public static ArrayList<Pair<String,String>> getDefaultItemsArrayListStatic()
	{
		ArrayList<Pair<String,String>> pairs = new ArrayList<Pair<String,String>>();
		// NA is the first entry, so position zero holds a real code labelled Not applicable rather
		// than an empty key.
		pairs.add(new Pair<String,String>("NA", "Not applicable"));

		pairs.add(new Pair<String,String>("PAYGW", "PAYG tax withheld"));
		// Most labels from here through Foreign_Tax_Withheld repeat the key word for word.
		pairs.add(new Pair<String,String>("PAYG_Individual_Non_Business", "PAYG_Individual_Non_Business"));
		pairs.add(new Pair<String,String>("PAYG_Voluntary_Agreement", "PAYG_Voluntary_Agreement"));
		pairs.add(new Pair<String,String>("PAYG_Labour_Hire", "PAYG_Labour_Hire"));
		pairs.add(new Pair<String,String>("PAYG_Specified", "PAYG_Specified"));
		pairs.add(new Pair<String,String>("PAYG_JPDA", "PAYG_JPDA"));
		pairs.add(new Pair<String,String>("PAYG_JPDA_Foreign_Withholding", "PAYG_JPDA_Foreign_Withholding"));
		pairs.add(new Pair<String,String>("PAYG_Working_Holiday", "PAYG_Working_Holiday"));
		pairs.add(new Pair<String,String>("PAYG_Foreign_Resident", "PAYG_Foreign_Resident"));
		pairs.add(new Pair<String,String>("Foreign_Tax_Withheld", "Foreign_Tax_Withheld"));
		// Each ETP key ends in the type letter its label spells out; B, P and S are labelled as
		// splits of N, O and R.
		pairs.add(new Pair<String,String>("PAYG_ETP_B", "PAYG_ETP - type B - Split ETP type N"));
		pairs.add(new Pair<String,String>("PAYG_ETP_D", "PAYG_ETP - type D - Dependant"));
		pairs.add(new Pair<String,String>("PAYG_ETP_N", "PAYG_ETP - type N - Non-dependant"));
		pairs.add(new Pair<String,String>("PAYG_ETP_O", "PAYG_ETP - type O - Other reason"));
		pairs.add(new Pair<String,String>("PAYG_ETP_P", "PAYG_ETP - type P - Split ETP type O"));
		pairs.add(new Pair<String,String>("PAYG_ETP_R", "PAYG_ETP - type R - Redundancy"));
		pairs.add(new Pair<String,String>("PAYG_ETP_S", "PAYG_ETP - type S - Split ETP type R"));
		pairs.add(new Pair<String,String>("PAYG_ETP_T", "PAYG_ETP - type T - Trustee of deceased estate"));
		// The two fringe benefit keys differ only by the Exempt suffix, matching the not exempt
		// and exempt labels.
		pairs.add(new Pair<String,String>("Fringe_Benefits_Reportable", "Fringe benefits - not FBT exempt"));
		pairs.add(new Pair<String,String>("Fringe_Benefits_Reportable_Exempt", "Fringe benefits - FBT exempt"));
		// Employer contributions come first, then the employee personal, spouse, child and other
		// third party kinds.
		pairs.add(new Pair<String,String>("Superannuation_SGC_Contributions", "Employer super compulsory contributions (SGC)"));
		pairs.add(new Pair<String,String>("Superannuation_Award_Contributions", "Employer super award contributions (rarely used)"));
		pairs.add(new Pair<String,String>("Superannuation_Additional_Employer_Contributions", "Employer super additional contributions"));
		pairs.add(new Pair<String,String>("Superannuation_Voluntary_Employer_Contributions", "Employer voluntary additional super contributions"));
		pairs.add(new Pair<String,String>("Superannuation_Employee_Personal_Contribution", "Employee personal super contributions"));
		pairs.add(new Pair<String,String>("Superannuation_Employee_Spouse_Contribution", "Employee spouse super contributions"));
		pairs.add(new Pair<String,String>("Superannuation_Employee_Child_Contribution", "Employee child super contributions"));
		pairs.add(new Pair<String,String>("Superannuation_Employee_Other_Contribution", "Employee other third party super contributions"));
		// These two expense keys remain in the list; only their labels say to use the gross option
		// instead.
		pairs.add(new Pair<String,String>("Expense_Workplace_Giving", "Expense_Workplace_Giving (Do not use, use the gross option)"));
		pairs.add(new Pair<String,String>("Expense_Union_Or_Professional_Association_Fee", "Expense_Union_Or_Professional_Association_Fee (Do not use, use the gross option)"));
		// The list ends with the two taxable payments report codes, GST and tax withheld with no
		// ABN.
		pairs.add(new Pair<String,String>("Taxable_Payments_Annual_Report_GST", "Taxable_Payments_Annual_Report_GST"));
		pairs.add(new Pair<String,String>("Taxable_Payments_Annual_Report_Tax_Withheld_No_ABN", "Taxable_Payments_Annual_Report_Tax_Withheld_No_ABN"));
                return pairs;
	}
}
