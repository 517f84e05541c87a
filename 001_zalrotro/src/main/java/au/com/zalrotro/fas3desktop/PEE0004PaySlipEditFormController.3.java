package au.com.zalrotro.fas3desktop;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import javafx.util.Pair;

public class PEE0004PaySlipEditFormController extends PaySlipEditFormController
{

	/**
	 * Used only when no income type is found from the amounts, and only if it is one of
	 * paygwCombineIncomeTypes.
	 */
	protected String counterpartyIncomeTypeDefault;
	/**
	 * Takes precedence over the type found from the amounts when it is one of
	 * paygwCombineIncomeTypes.
	 */
	protected String counterpartyIncomeTypeOverride;
	/**
	 * Together with determinedCategoryOfTaxScaleOptions, chooses how WHM gross is taxed.
	 */
	protected String determinedCategoryOfTaxScale = null;
	protected String determinedCategoryOfTaxScaleOptions = null;

	/**
	 * The order matters: the first type with amounts labels the INB withholding line.
	 */
	protected String [] paygwCombineIncomeTypes =
	{"SAW","CHP"};

	public static class LumpSumEValues {
		String year;
		String incomeType;
		String countryCode;
		Double amount;
		public void setYear(String year) {
			this.year = year;
		}
		public String getYear() {
			return year;
		}
		public void setIncomeType(String incomeType) {
			this.incomeType = incomeType;
		}
		public String getIncomeType() {
			return incomeType;
		}
		public void setCountryCode(String countryCode) {
			this.countryCode = countryCode;
		}
		public String getCountryCode() {
			return countryCode;
		}
		public void setAmount(Double amount) {
			this.amount = amount;
		}
		public Double getAmount() {
			return amount;
		}
		/**
		 * A null add is ignored, and a null amount starts from zero, so repeated adds never throw.
		 */
		public void addAmount(Double add)
		{
			if (add == null)
				return;
			if (amount == null)
				amount = 0.0d;
			amount += add;
		}
	}
	/**
	 * This is not static, so instances need an enclosing controller, unlike LumpSumEValues.
	 */
	public class OtherAllowanceValues {
		String description;
		String incomeType;
		String countryCode;
		Double amount;
		public void setDescription(String description) {
			this.description = description;
		}
		public String getDescription() {
			return description;
		}
		public void setIncomeType(String incomeType) {
			this.incomeType = incomeType;
		}
		public String getIncomeType() {
			return incomeType;
		}
		public void setCountryCode(String countryCode) {
			this.countryCode = countryCode;
		}
		public String getCountryCode() {
			return countryCode;
		}
		public void setAmount(Double amount) {
			this.amount = amount;
		}
		public Double getAmount() {
			return amount;
		}
	}


	@Override
	public void calculatePAYGWithholding() throws Exception {
		/*
		 * Compare the income type with the manual selection, if present.
		 * Compare the income type with the initial values.
		 *   do the logic below, only if the income type is one of the ones
		 *   being ETPd below.
		 * Skip the taxable component lines
		 * Show Withholding Tax line
		 */
		String paygwIncomeType = null;

		Double total_gross = null;
		Double ls_a = null;
		Double ls_b = null;
		Double ls_d = null;
		Double ls_e = null;
		Double ls_w = null;
		for (String incomeType : paygwCombineIncomeTypes) {
			total_gross = getDoubleTotal(total_gross,getCombinedPaySlipAndOtherTotal(null,incomeType+",Gross")); 
						
			total_gross = getDoubleTotal(total_gross,getCombinedPaySlipAndOtherTotal(null,incomeType+",Overtime")); 
						
			total_gross = getDoubleTotal(total_gross,getCombinedPaySlipAndOtherTotal(null,incomeType+",Bonuses_and_Commissions")); 
						
			total_gross = getDoubleTotal(total_gross,getCombinedPaySlipAndOtherTotal(null,incomeType+",Director_Fees")); 

			total_gross = getDoubleTotal(total_gross,getCombinedPaySlipAndOtherTotal(null,incomeType+",Salary_Sacrifice_Superannuation")); 
						
			total_gross = getDoubleTotal(total_gross,getCombinedPaySlipAndOtherTotal(null,incomeType+",Salary_Sacrifice_Other")); 
			
			total_gross = getDoubleTotal(total_gross,getCombinedPaySlipAndOtherTotal(null,incomeType+",Paid_Leave_U")); 
						
			total_gross = getDoubleTotal(total_gross,getCombinedPaySlipAndOtherTotal(null,incomeType+",Paid_Leave_P")); 
						
			total_gross = getDoubleTotal(total_gross,getCombinedPaySlipAndOtherTotal(null,incomeType+",Paid_Leave_W")); 
						
			total_gross = getDoubleTotal(total_gross,getCombinedPaySlipAndOtherTotal(null,incomeType+",Paid_Leave_A")); 
						
			total_gross = getDoubleTotal(total_gross,getCombinedPaySlipAndOtherTotal(null,incomeType+",Paid_Leave_C")); 
						
			total_gross = getDoubleTotal(total_gross,getCombinedPaySlipAndOtherTotal(null,incomeType+",Paid_Leave_O")); 
			
			total_gross = getDoubleTotal(total_gross,getCombinedPaySlipAndOtherTotal(null,incomeType+",Individual_Non_Business_Employment_Allowances_Other_Taxable")); 

			
			total_gross = getDoubleTotal(total_gross,getCombinedPaySlipAndOtherTotal(null,incomeType+",Individual_Non_Business_Employment_Allowances_Car_Taxable")); 

			
			total_gross = getDoubleTotal(total_gross,getCombinedPaySlipAndOtherTotal(null,incomeType+",Individual_Non_Business_Employment_Allowances_Laundry_Taxable")); 				
			
			total_gross = getDoubleTotal(total_gross,getCombinedPaySlipAndOtherTotal(null,incomeType+",Individual_Non_Business_Employment_Allowances_Meals")); 

			
			total_gross = getDoubleTotal(total_gross,getCombinedPaySlipAndOtherTotal(null,incomeType+",Individual_Non_Business_Employment_Allowances_Travel")); 

			
			total_gross = getDoubleTotal(total_gross,getCombinedPaySlipAndOtherTotal(null,incomeType+",Individual_Non_Business_Employment_Allowances_Tools")); 

			
			total_gross = getDoubleTotal(total_gross,getCombinedPaySlipAndOtherTotal(null,incomeType+",Individual_Non_Business_Employment_Allowances_Tasks")); 

						
			total_gross = getDoubleTotal(total_gross,getCombinedPaySlipAndOtherTotal(null,incomeType+",Individual_Non_Business_Employment_Allowances_Qualifications")); 


					
			total_gross = getDoubleTotal(total_gross,getCombinedPaySlipAndOtherTotal(null,incomeType+",Individual_Non_Business_Employment_Allowances_Other_Taxable_G1")); 

			
			total_gross = getDoubleTotal(total_gross,getCombinedPaySlipAndOtherTotal(null,incomeType+",Individual_Non_Business_Employment_Allowances_Other_Taxable_V1")); 

					
			total_gross = getDoubleTotal(total_gross,getCombinedPaySlipAndOtherTotal(null,incomeType+",Individual_Non_Business_Employment_Allowances_Other_Taxable_ND")); 

			
			ls_a = getDoubleTotal(ls_a,getCombinedPaySlipAndOtherTotal(null,incomeType+",Lump_Sum_A")); 
						
			ls_a = getDoubleTotal(ls_a,getCombinedPaySlipAndOtherTotal(null,incomeType+",Lump_Sum_AR")); 
						
			ls_a = getDoubleTotal(ls_a,getCombinedPaySlipAndOtherTotal(null,incomeType+",Lump_Sum_AT")); 
						

			ls_b = getDoubleTotal(ls_b,getCombinedPaySlipAndOtherTotal(null,incomeType+",Lump_Sum_B")); 
			ls_d = getDoubleTotal(ls_d,getCombinedPaySlipAndOtherTotal(null,incomeType+",Lump_Sum_D")); 
			if (ytdLumpSumETotals != null) {
				for (String key : ytdLumpSumETotals.keySet())
				{
					LumpSumEValues vals = ytdLumpSumETotals.get(key);
					if (vals != null)
						ls_e = getDoubleTotal(ls_e,vals.getAmount());
				}
			}
			if (lumpSumEPaySlipValues != null) {
				for (String key : lumpSumEPaySlipValues.keySet())
				{
					LumpSumEValues vals = lumpSumEPaySlipValues.get(key);
					if (vals != null)
						ls_e = getDoubleTotal(ls_e,vals.getAmount());
				}
			}
			ls_w = getDoubleTotal(ls_w,getCombinedPaySlipAndOtherTotal(null,incomeType+",Lump_Sum_W")); 
						
			total_gross = getDoubleTotal(total_gross,getCombinedPaySlipAndOtherTotal(null,incomeType+",Community_Development_Employment_Project")); 


			// Totals accumulate across the loop, so this keeps the first type in
			// paygwCombineIncomeTypes order that has any amount so far.
			if (paygwIncomeType == null) {
				if ((total_gross != null)||
						(ls_a != null)||
						(ls_b != null)||
						(ls_d != null)||
						(ls_e != null)||
						(ls_w != null))
				paygwIncomeType = incomeType;
			}
		}

		// A usable override always wins. The default is used only when no type was found from the
		// totals. Both must be non-empty, not "NA", and one of paygwCombineIncomeTypes.
		if ((counterpartyIncomeTypeOverride != null)
				&&(!counterpartyIncomeTypeOverride.isEmpty())
				&&(!counterpartyIncomeTypeOverride.equals("NA"))
				&&isPaygwCombineIncomeType(counterpartyIncomeTypeOverride)) {
			paygwIncomeType = counterpartyIncomeTypeOverride;
		}
		else {
			if (((paygwIncomeType == null)
				||(paygwIncomeType.isEmpty()))
				&&(counterpartyIncomeTypeDefault != null)
				&&(!counterpartyIncomeTypeDefault.isEmpty())
				&&(!counterpartyIncomeTypeDefault.equals("NA"))
				&&isPaygwCombineIncomeType(counterpartyIncomeTypeDefault)) {
				paygwIncomeType = counterpartyIncomeTypeDefault;
			}
		}

		// These expenses are not per income type. They are added once, after the loop.
		Double ded_work = getCombinedPaySlipAndOtherTotal(null,"Expense_Workplace_Giving"); 
		if (ded_work != null)
			total_gross = getDoubleTotal(total_gross,ded_work);
		Double ded_union = getCombinedPaySlipAndOtherTotal(null,"Expense_Union_Or_Professional_Association_Fee"); 
		if (ded_union != null)
			total_gross = getDoubleTotal(total_gross,ded_union);
		
		// Workplace giving and union fees can make the total negative, so it is floored at zero
		// before the scale.
		if ((total_gross != null)&&(total_gross < 0))
			total_gross = 0.0;
		
		Integer alreadyChargedPAYGW = 0;
		Integer tmp = 0;

		// The cast selects the String overload of handleError.
		handleError((String)null);
		try {
			// Any lump sum skips the scale. The line gets the placeholder and nothing is added to
			// alreadyChargedPAYGW.
			if ((ls_a != null)||
					(ls_b != null)||
					(ls_d != null)||
					(ls_e != null)||
					(ls_w != null)) {
				// Lump sums present: flag the line with the placeholder amount
				setINBPAYGWithholdingLine(true,null,-999999999.0d,null);
			}
			else {
				// The three outcomes are: a result gives a charged line; no gross hides the line;
				// gross with no result shows the line without an amount.
				tmp = calculatePAYG_Individual_Non_Business(total_gross,0);
				if (tmp != null)  {
					setINBPAYGWithholdingLine(true,null,-tmp.doubleValue(),paygwIncomeType);
					alreadyChargedPAYGW += tmp;
				}
				else if (total_gross == null) {
					setINBPAYGWithholdingLine(false,null,null,paygwIncomeType);
				}
				else
					setINBPAYGWithholdingLine(true,null,null,paygwIncomeType); // No ATO Calculator, Zero Considered.
			}
		}
		catch (Exception e) {
			handleError(e);
			tmp = 999999999;
			alreadyChargedPAYGW = 999999999;
		}


		// Working holiday makers: either their own scale, or the combined scale less what is already charged
		Double whm_gross = getCombinedPaySlipAndOtherTotal(null,"WHM,Gross"); 
		// A WHM gross of exactly 0.0 is treated like no WHM gross.
		if ((whm_gross != null)&&(!whm_gross.equals(0.0)))
		{
			// Category "H" with option "R" uses the WHM line's own scale, passing no amount, and
			// leaves total_gross and alreadyChargedPAYGW unchanged.
			if ((determinedCategoryOfTaxScale != null)&&determinedCategoryOfTaxScale.equals("H")
				&&(determinedCategoryOfTaxScaleOptions != null)&&determinedCategoryOfTaxScaleOptions.equals("R"))
				calculatePAYG_Working_Holiday(whm_gross,"WHM",whmCountryCode,null);
			else {
				// WHM is taxed on the combined scale, and only the increase goes on the WHM line.
				// For example, if 1000 INB gross was charged 150 and 1200 combined gives 200, the
				// WHM line gets 50 and alreadyChargedPAYGW becomes 200.
				total_gross = addDouble(total_gross, whm_gross);
				Integer inb_and_whm_tax = calculatePAYGWByScale(total_gross);
				if (inb_and_whm_tax != null) {
					Integer whm_tax = inb_and_whm_tax;
					if (alreadyChargedPAYGW != null)
						whm_tax -= alreadyChargedPAYGW;
					alreadyChargedPAYGW = inb_and_whm_tax;
					calculatePAYG_Working_Holiday(whm_gross,"WHM",whmCountryCode,0.0+whm_tax); // incl 0.0+ to cast as double not integer
				}
				else
					calculatePAYG_Working_Holiday(whm_gross,"WHM",whmCountryCode,999999999.0d);
			}
		}
		else
			calculatePAYG_Working_Holiday(whm_gross,"WHM",whmCountryCode,null);
			
		
		Double swp_gross = getCombinedPaySlipAndOtherTotal(null,"SWP,Gross");
		calculatePAYG_Seasonal_Worker_Program(swp_gross);


		Double va_gross = getCombinedPaySlipAndOtherTotal(null,"VOL,Gross");
		calculatePAYG_Voluntary_Agreement(va_gross);



		Double lh_gross = getCombinedPaySlipAndOtherTotal(null,"LAB,Gross");
		try {
			if (lh_gross == null)
				calculatePAYG_Labour_Hire(null, alreadyChargedPAYGW);
			else {
				// Labour hire is taxed on the running total of all gross so far, and the callee is
				// given what is already charged.
				if (total_gross == null)
					total_gross = lh_gross;
				else
					total_gross += lh_gross;
				tmp = calculatePAYG_Labour_Hire(total_gross, alreadyChargedPAYGW);
				if (tmp != null)
				    alreadyChargedPAYGW += tmp;
			}
		}
		catch (Exception e) {
			handleError(e);
			tmp = 999999999;
			alreadyChargedPAYGW = 999999999;
		}
		

		Double spec_gross = getCombinedPaySlipAndOtherTotal(null,"OSP,Gross");
		calculatePAYG_Specified(spec_gross);


		Double jpda_gross = getCombinedPaySlipAndOtherTotal(null,"JPD,Gross");
		calculatePAYG_JPDA(jpda_gross);
		calculatePAYG_JPDA_Foreign_Withholding(jpda_gross);

		

		Map<String,String> countries = getCountrySpecificCountries();
		if (countries != null)
		for (String countryCode : countries.keySet())
		{
			Double fr_gross = getCombinedPaySlipAndOtherTotal(null,"FEI,"+countryCode+",Gross");
			if (fr_gross != null) {
				calculatePAYG_Foreign_Resident(fr_gross,"FEI",countryCode);
	
				calculateForeign_Tax_Withheld(fr_gross,"FEI",countryCode);
				// Only the first country with foreign employment income is handled
				break;
			}
		}

		if (countries != null)
		{
			boolean hasiaa = false;
			for (String countryCode : countries.keySet()) {
				Double iaa_gross = getCombinedPaySlipAndOtherTotal(null,"IAA,"+countryCode+",Gross");
				try {
					if (iaa_gross != null)
					{
						hasiaa = true;
						// Each country's IAA gross adds to the running total. Each call is made
						// against the cumulative charge, so each country gets only its increase.
						if (total_gross == null)
							total_gross = iaa_gross;
						else
							total_gross += iaa_gross;
						tmp = calculatePAYG_IAA(total_gross, alreadyChargedPAYGW, "IAA", countryCode);
						if (tmp != null)
						    alreadyChargedPAYGW += tmp;
					}
				}
				catch (Exception e) {
					handleError(e);
					tmp = 999999999;
					alreadyChargedPAYGW = 999999999;
				}
			}
			// With no IAA gross in any country, a null call removes the IAA line.
			if (!hasiaa)
				calculatePAYG_IAA(null, null, "IAA", null);
		}

		// Each ETP code is handled in this fixed order. The pair's key is passed as the second
		// argument and its value as the first.
		Pair<String,Double> firstProvisionAndAmount = getFirstProvisionAndAmount("Superannuation_Employment_Termination_Tax_Free_Component_B","Superannuation_Employment_Termination_Taxable_Component_B","PAYG_ETP_B");
		calculatePAYG_ETP_B(firstProvisionAndAmount.getValue(),firstProvisionAndAmount.getKey());
		
		firstProvisionAndAmount = getFirstProvisionAndAmount("Superannuation_Employment_Termination_Tax_Free_Component_D","Superannuation_Employment_Termination_Taxable_Component_D","PAYG_ETP_D");
		calculatePAYG_ETP_D(firstProvisionAndAmount.getValue(),firstProvisionAndAmount.getKey());

		firstProvisionAndAmount = getFirstProvisionAndAmount("Superannuation_Employment_Termination_Tax_Free_Component_N","Superannuation_Employment_Termination_Taxable_Component_N","PAYG_ETP_N");
		calculatePAYG_ETP_N(firstProvisionAndAmount.getValue(),firstProvisionAndAmount.getKey());
		
		firstProvisionAndAmount = getFirstProvisionAndAmount("Superannuation_Employment_Termination_Tax_Free_Component_O","Superannuation_Employment_Termination_Taxable_Component_O","PAYG_ETP_O");
		calculatePAYG_ETP_O(firstProvisionAndAmount.getValue(),firstProvisionAndAmount.getKey());
		
		firstProvisionAndAmount = getFirstProvisionAndAmount("Superannuation_Employment_Termination_Tax_Free_Component_P","Superannuation_Employment_Termination_Taxable_Component_P","PAYG_ETP_P");
		calculatePAYG_ETP_P(firstProvisionAndAmount.getValue(),firstProvisionAndAmount.getKey());
		
		firstProvisionAndAmount = getFirstProvisionAndAmount("Superannuation_Employment_Termination_Tax_Free_Component_R","Superannuation_Employment_Termination_Taxable_Component_R","PAYG_ETP_R");
		calculatePAYG_ETP_R(firstProvisionAndAmount.getValue(),firstProvisionAndAmount.getKey());
		
		firstProvisionAndAmount = getFirstProvisionAndAmount("Superannuation_Employment_Termination_Tax_Free_Component_S","Superannuation_Employment_Termination_Taxable_Component_S","PAYG_ETP_S");
		calculatePAYG_ETP_S(firstProvisionAndAmount.getValue(),firstProvisionAndAmount.getKey());
		
		firstProvisionAndAmount = getFirstProvisionAndAmount("Superannuation_Employment_Termination_Tax_Free_Component_T","Superannuation_Employment_Termination_Taxable_Component_T","PAYG_ETP_T");
		calculatePAYG_ETP_T(firstProvisionAndAmount.getValue(),firstProvisionAndAmount.getKey());
		
	}

	/**
	 * Returns the extra tax on a cumulative amount. Scale 400 on 2000 with 250 already charged
	 * returns 150 and shows "-150.00". A null amount removes the line and returns 0. Without
	 * dotaxcalc the line is added but null is returned.
	 */
	public Integer calculatePAYG_IAA(Double paygwTaxableAmount, Integer alreadyChargedPAYGW, String incomeType, String countryCode)
			throws Exception {
		if (paygwTaxableAmount == null) {
			removeIAAPAYGWithholdingLine();
			return 0;
		}
		addIAAPAYGWithholdingLine(incomeType, countryCode);
		if (!dotaxcalc)
			return null;
		Integer paygwAmount = null;
		if (paygwTaxableAmount != null) {
			try {
				paygwAmount = calculatePAYGWByScale(paygwTaxableAmount);
			}
			catch (Exception e) {
				iaaPAYGWithholdingLine.setAmount("-999999999.00");
				throw e;
			}
			if (alreadyChargedPAYGW != null)
				paygwAmount -= alreadyChargedPAYGW;
		}
		// A null scale result shows "0.00" and reports nothing charged.
		if (paygwAmount != null) {
		    iaaPAYGWithholdingLine.setAmount(formatTwoDp(-paygwAmount.doubleValue()));
			return paygwAmount;
		}
		else {
			iaaPAYGWithholdingLine.setAmount("0.00");
			return 0;
		}
	}

	/**
	 * Any non-null amount, including zero, gets the -999999999 placeholder. No scale is applied. A
	 * null amount removes the line.
	 */
	public void calculatePAYG_Seasonal_Worker_Program(Double paygwTaxableAmount) throws Exception {
		if (paygwTaxableAmount == null) {
			removeSWPPAYGWithholdingLine();
			return;
		}
		addSWPPAYGWithholdingLine();
		if (!dotaxcalc)
			return;
		Double paygwCalc = null;
		if (paygwTaxableAmount != null)
			paygwCalc = 999999999.0d;
		if (paygwCalc != null)
		{
			paygwCalc *= -1;
			swpPAYGWithholdingLine.setAmount(formatTwoDp(paygwCalc));									
		}
		else
			swpPAYGWithholdingLine.setAmount("0.00");									
	}

	public static String [] etpIncomeTypeKeys =
		{
				"SAW",
				"CHP",
				"IAA",
				"WHM",
				"SWP",
				"FEI",
				"JPD"};

	/**
	 * This is an exact, case-sensitive match against etpIncomeTypeKeys. A null or empty input
	 * gives false.
	 */
	public static boolean isEtpIncomeType(String it) {
		if ((it == null)||(it.isEmpty()))
			return false;
		for (String its : etpIncomeTypeKeys) {
			if (it.equals(its))
				return true;
		}
		return false;
	}

	
	/**
	 * Static, so one map is shared by every controller instance.
	 */
	public static HashMap<String,String> countries = null;

	protected ArrayList<Pair<String,String>> incomeTypes;

	protected Collection<Pair<String,String>> taxClassifications;

	protected Set<String> taxClassGross;

	protected Set<String> taxClassTax;

	protected Map<String,LumpSumEValues> lumpSumEPaySlipValues;
	
	protected Map<String,LumpSumEValues> lumpSumEYTDValues;

	protected Map<String,OtherAllowanceValues> otherAllowancePaySlipValues;
	protected Map<String,OtherAllowanceValues> otherAllowanceYTDValues;

	protected boolean hasIncomeType;
}
