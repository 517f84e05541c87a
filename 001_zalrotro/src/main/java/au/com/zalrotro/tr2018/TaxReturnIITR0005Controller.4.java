package au.com.zalrotro.tr2018;

import au.com.zalrotro.widget.ZalrotroBranchController;
import au.com.zalrotro.widget.ZalrotroFlowPane;
import au.com.zalrotro.widget.ZalrotroLabelText;
import au.com.zalrotro.widget.ZalrotroLabelZeroDecimalNumber;
import au.com.zalrotro.widget.ZalrotroLabelZeroDecimalPositiveNumber;
import javafx.fxml.FXML;
import javafx.scene.Node;

/**
 * Controller for this return's supplement sections. Each update method rebuilds a total from its
 * input labels and writes it to one or more total labels, _Restated copies or iitr0005 child
 * fields.
 */
public class TaxReturnIITR0005Controller extends ZalrotroBranchController {

	/**
	 * Pane holding the repeatable income, deduction and super contribution rows that the update
	 * methods walk and sum.
	 */
	@FXML protected ZalrotroFlowPane supnonbus;

	//----------------------------- Values used throughout multiple sections of the return ---------------------
	@FXML protected ZalrotroLabelZeroDecimalNumber TotalSupplementIncomeOrLoss_Restated;			//Income section
	@FXML protected ZalrotroLabelZeroDecimalPositiveNumber TotalSupplementDeductions_Restated;	//Deductions section
	@FXML protected ZalrotroLabelZeroDecimalPositiveNumber TotalSupplementTaxOffsets_Restated;	//Tax Offsets section
	// end Values used throughout multiple sections of the return

	//----- Income Section ----------------------------------------------------------------------------------
	@FXML protected ZalrotroLabelZeroDecimalNumber TotalSupplementIncomeOrLoss;
	@FXML protected ZalrotroLabelZeroDecimalNumber NetPrimaryProductionAmount;
	@FXML protected ZalrotroLabelZeroDecimalNumber NetNonPrimaryProductionAmount;
	//Personal Services Income
	@FXML protected ZalrotroLabelZeroDecimalNumber Income_PersonalServicesIncome_Net_Amount_Restated;
	//Primary Production
	@FXML protected ZalrotroLabelZeroDecimalNumber Income_PrimaryProductionNet_Amount_Restated;
	@FXML protected ZalrotroLabelZeroDecimalPositiveNumber Tax_Losses_DeferredNonCommercialPrimaryProduction_Amount;
	//Non Primary Production
	@FXML protected ZalrotroLabelZeroDecimalNumber Income_NonPrimaryProductionNet_Amount_Restated;
	@FXML protected ZalrotroLabelZeroDecimalPositiveNumber Tax_Losses_DeferredNonCommercialNonPrimaryProduction_Amount;

	//Farm Management Deposits
	@FXML protected ZalrotroLabelZeroDecimalNumber Income_FarmManagementDepositsOrRepaymentsNet_Amount;

	@FXML protected ZalrotroLabelZeroDecimalPositiveNumber Capital_Gains_Net_Amount;

	//Controlled Foreign Companies
	@FXML protected ZalrotroLabelZeroDecimalPositiveNumber Income_ControlledForeignCompaniesAttributableIncome_Amount;

	@FXML protected ZalrotroLabelZeroDecimalPositiveNumber InternationalDealings_TransferorTrustAttributedForeignIncome_Amount;
	@FXML protected ZalrotroLabelZeroDecimalNumber InternationalDealings_ForeignEmploymentIncomeOther_Amount;
	@FXML protected ZalrotroLabelZeroDecimalNumber InternationalDealings_ForeignPensionOrAnnuityIncomeWithoutUndeductedPurchasePrice_Amount;
	@FXML protected ZalrotroLabelZeroDecimalNumber InternationalDealings_ForeignPensionOrAnnuityIncomeUndeductedPurchasePrice_Amount;
	@FXML protected ZalrotroLabelZeroDecimalNumber InternationalDealings_ForeignRent_Amount;
	@FXML protected ZalrotroLabelZeroDecimalNumber Income_InternationalDealings_Net_Amount;

	@FXML protected ZalrotroLabelZeroDecimalPositiveNumber IncomeTax_FrankingCreditsNewZealand_Amount;
	@FXML protected ZalrotroLabelZeroDecimalNumber NetRent;

	@FXML protected ZalrotroLabelZeroDecimalPositiveNumber IncomeTax_LifeInsuranceCompaniesAndFriendlySocietiesBonuses_Amount;
	@FXML protected ZalrotroLabelZeroDecimalPositiveNumber Income_ForestryManagedInvestmentScheme_Amount;
	//Any other assessable income is in TaxReturnIITR0005OtherIncome
	// end of Income Section

	public void updateTotalSupplementIncome(){
		Double total = null;
		total = addDouble(total,NetPrimaryProductionAmount);
		total = addDouble(total,NetNonPrimaryProductionAmount);
		total = addDouble(total,Income_PersonalServicesIncome_Net_Amount_Restated);
		total = addDouble(total,Income_PrimaryProductionNet_Amount_Restated);
		total = addDouble(total,Income_NonPrimaryProductionNet_Amount_Restated);
		total = addDouble(total,Tax_Losses_DeferredNonCommercialPrimaryProduction_Amount);
		total = addDouble(total,Tax_Losses_DeferredNonCommercialNonPrimaryProduction_Amount);
		total = addDouble(total,Income_FarmManagementDepositsOrRepaymentsNet_Amount);
		total = addDouble(total,Capital_Gains_Net_Amount);
		total = addDouble(total,Income_ControlledForeignCompaniesAttributableIncome_Amount);
		total = addDouble(total,InternationalDealings_TransferorTrustAttributedForeignIncome_Amount);
		total = addDouble(total,InternationalDealings_ForeignEmploymentIncomeOther_Amount);
		total = addDouble(total,InternationalDealings_ForeignPensionOrAnnuityIncomeWithoutUndeductedPurchasePrice_Amount);
		total = addDouble(total,InternationalDealings_ForeignPensionOrAnnuityIncomeUndeductedPurchasePrice_Amount);
		total = addDouble(total,InternationalDealings_ForeignRent_Amount);
		total = addDouble(total,Income_InternationalDealings_Net_Amount);
		total = addDouble(total,IncomeTax_FrankingCreditsNewZealand_Amount);
		total = addDouble(total,NetRent);
		total = addDouble(total,IncomeTax_LifeInsuranceCompaniesAndFriendlySocietiesBonuses_Amount);
		total = addDouble(total,Income_ForestryManagedInvestmentScheme_Amount);
		// Only TaxReturnIITR0005OtherIncome rows in supnonbus are counted here. Other row types in
		// the same pane are skipped.
		for (Node n : supnonbus.getChildren()){
			if (n instanceof TaxReturnIITR0005OtherIncome){
				total = addDouble(total,((TaxReturnIITR0005OtherIncome)n).getGross());
			}
		}
		// A null total clears both the label and its _Restated copy instead of showing 0. The two
		// are always written in the same branch so they stay equal.
		if (total == null){
			TotalSupplementIncomeOrLoss.setZalrotroElementValue(null);
			TotalSupplementIncomeOrLoss_Restated.setZalrotroElementValue(null);
		} else {
			// intValue truncates toward zero, so 1234.9 shows as 1234 and -12.7 as -12. A double
			// beyond the int range is clamped to the int limits.
			TotalSupplementIncomeOrLoss.setZalrotroElementValue(""+total.intValue());
			TotalSupplementIncomeOrLoss_Restated.setZalrotroElementValue(""+total.intValue());
		}
	}

	//--------------------------- Deductions Section ------------------------------------------------------------
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber IncomeTax_Deduction_ForeignPensionAnnuityIncomeUndeductedPurchasePrice_Amount;
	@FXML protected ZalrotroLabelZeroDecimalPositiveNumber IncomeTax_Deduction_ProjectPool_Amount;
	@FXML protected ZalrotroLabelZeroDecimalPositiveNumber Expense_ForestryManagedInvestmentSchemeDeduction_Amount;
	@FXML protected ZalrotroLabelZeroDecimalPositiveNumber IncomeTax_Deduction_Election_Amount;
	//Other deductions is in TaxReturnIITR0005OtherDeduction
	// end of Deductions Section
	@FXML protected ZalrotroLabelZeroDecimalPositiveNumber TotalSupplementDeductions;

	public void updateSupplementDeductionsInit(){
		// This deduction also feeds estimated income, so its listener recalculates that as well as
		// the total.
		IncomeTax_Deduction_ForeignPensionAnnuityIncomeUndeductedPurchasePrice_Amount.setSingleChangeListener((s,o,n)->{updateSupplementDeductions();calculateEstimatedIncome();});
		IncomeTax_Deduction_ProjectPool_Amount.setSingleChangeListener((s,o,n)->updateSupplementDeductions());
		// The forestry scheme deduction also feeds calculateInvestmentLoss.
		Expense_ForestryManagedInvestmentSchemeDeduction_Amount.setSingleChangeListener((s,o,n)->{updateSupplementDeductions();calculateInvestmentLoss();});
		IncomeTax_Deduction_Election_Amount.setSingleChangeListener((s,o,n)->updateSupplementDeductions());
	}

	public void updateSupplementDeductions(){
		Double total = null;
		total = addDouble(total,IncomeTax_Deduction_ForeignPensionAnnuityIncomeUndeductedPurchasePrice_Amount);
		total = addDouble(total,IncomeTax_Deduction_ProjectPool_Amount);
		total = addDouble(total,Expense_ForestryManagedInvestmentSchemeDeduction_Amount);
		total = addDouble(total,IncomeTax_Deduction_Election_Amount);
		// Both other-deduction rows and super contribution rows in supnonbus add to the deductions
		// total. Any other node type is ignored.
		for (Node n : supnonbus.getChildren()){
			if (n instanceof TaxReturnIITR0005OtherDeduction){
				total = addDouble(total,((TaxReturnIITR0005OtherDeduction)n).getGross());
			}
			if (n instanceof TaxReturnIITR0005SuperContribution){
				total = addDouble(total,((TaxReturnIITR0005SuperContribution)n).getGross());
			}
		}
		if (total == null){
			TotalSupplementDeductions.setZalrotroElementValue(null);
			TotalSupplementDeductions_Restated.setZalrotroElementValue(null);
		} else {
			TotalSupplementDeductions.setZalrotroElementValue(""+total.intValue());
			TotalSupplementDeductions_Restated.setZalrotroElementValue(""+total.intValue());
		}
	}

	// ----------------- Tax Offsets Section ---------------------------------------------------------------------

	@FXML protected ZalrotroLabelZeroDecimalPositiveNumber sto2;
	@FXML protected ZalrotroLabelZeroDecimalPositiveNumber sto3;
	@FXML protected ZalrotroLabelZeroDecimalPositiveNumber sto5;
	@FXML protected ZalrotroLabelZeroDecimalPositiveNumber sto6;
	@FXML protected ZalrotroLabelZeroDecimalPositiveNumber sto7;
	@FXML protected ZalrotroLabelZeroDecimalPositiveNumber sto8;
	@FXML protected ZalrotroLabelZeroDecimalPositiveNumber sto9;
	@FXML protected ZalrotroLabelZeroDecimalPositiveNumber sto10;
	@FXML protected ZalrotroLabelZeroDecimalPositiveNumber sto11;
	@FXML protected ZalrotroLabelZeroDecimalPositiveNumber sto12;
	// end of Tax Offsets Section
	@FXML protected ZalrotroLabelZeroDecimalPositiveNumber TotalSupplementTaxOffsets;

	/**
	 * Every offset label recomputes the same total, so an edit to any one of them refreshes
	 * TotalSupplementTaxOffsets and its _Restated copy.
	 */
	public void updateSupplementOffsetsInit(){
		sto2.setSingleChangeListener((s,o,n)->{updateSupplementOffsets();});
		sto3.setSingleChangeListener((s,o,n)->{updateSupplementOffsets();});
		sto5.setSingleChangeListener((s,o,n)->{updateSupplementOffsets();});
		sto6.setSingleChangeListener((s,o,n)->{updateSupplementOffsets();});
		sto7.setSingleChangeListener((s,o,n)->{updateSupplementOffsets();});
		sto8.setSingleChangeListener((s,o,n)->{updateSupplementOffsets();});
		sto9.setSingleChangeListener((s,o,n)->{updateSupplementOffsets();});
		sto10.setSingleChangeListener((s,o,n)->{updateSupplementOffsets();});
		sto11.setSingleChangeListener((s,o,n)->{updateSupplementOffsets();});
		sto12.setSingleChangeListener((s,o,n)->{updateSupplementOffsets();});
	}

	/**
	 * Sums the ten offset labels. The result is truncated to a whole number like the other totals.
	 */
	public void updateSupplementOffsets(){
		Double total = null;
		total = addDouble(total,sto2);
		total = addDouble(total,sto3);
		total = addDouble(total,sto5);
		total = addDouble(total,sto6);
		total = addDouble(total,sto7);
		total = addDouble(total,sto8);
		total = addDouble(total,sto9);
		total = addDouble(total,sto10);
		total = addDouble(total,sto11);
		total = addDouble(total,sto12);
		if (total == null){
			TotalSupplementTaxOffsets.setZalrotroElementValue(null);
			TotalSupplementTaxOffsets_Restated.setZalrotroElementValue(null);
		} else {
			TotalSupplementTaxOffsets.setZalrotroElementValue(""+total.intValue());
			TotalSupplementTaxOffsets_Restated.setZalrotroElementValue(""+total.intValue());
		}
	}

	//---------- Personal Services income -----------------------------------------------------------------------------

	public void updateNetPSIInit(){
		psia1.setSingleChangeListener((l,o,n)->updateNetPSI());
		psia2.setSingleChangeListener((l,o,n)->updateNetPSI());
		psia3.setSingleChangeListener((l,o,n)->updateNetPSI());
		psia4.setSingleChangeListener((l,o,n)->updateNetPSI());
		psis1.setSingleChangeListener((l,o,n)->updateNetPSI());
		psis2.setSingleChangeListener((l,o,n)->updateNetPSI());
	}

	/**
	 * Net personal services income is psia1 to psia4 minus psis1 and psis2. For example, 5000 +
	 * 2000 - 1200 - 300 = 5500.
	 */
	public void updateNetPSI(){
		Double total = null;
		total = addDouble(total,psia1);
		total = addDouble(total,psia2);
		total = addDouble(total,psia3);
		total = addDouble(total,psia4);
		total = subtractDouble(total,psis1);
		total = subtractDouble(total,psis2);
		if (total == null){
			// The plain and _Restated labels are cleared or set together so both always show the
			// same net amount.
			Income_PersonalServicesIncome_Net_Amount.setZalrotroElementValue(null);
			Income_PersonalServicesIncome_Net_Amount_Restated.setZalrotroElementValue(null);
		} else {
			Income_PersonalServicesIncome_Net_Amount.setZalrotroElementValue(""+total.intValue());
			Income_PersonalServicesIncome_Net_Amount_Restated.setZalrotroElementValue(""+total.intValue());
		}

	}

	//---------------- business income -----------------------------------------------------------------------------
	//-- Business income  Primary Production --------------------------------------------

	public void updateBusinessPPIncomeInit(){
		bipp1.setSingleChangeListener((s,o,n)->updateBusinessPPIncome());
		bipp2.setSingleChangeListener((s,o,n)->updateBusinessPPIncome());
		bipp3.setSingleChangeListener((s,o,n)->updateBusinessPPIncome());
		bipp4.setSingleChangeListener((s,o,n)->updateBusinessPPIncome());
		// bipp5 is outside ei_PPCalc, so its listener reruns the estimate and eligibility checks
		// itself after the total is rebuilt.
		bipp5.setSingleChangeListener((s,o,n)->{updateBusinessPPIncome();calculateEstimatedIncome();calculateLowIncomeSuperEligible();});
	}

	public void updateBusinessPPIncome(){
		Double total = null;
		total = addDouble(total,bipp1);
		total = addDouble(total,bipp2);
		total = addDouble(total,bipp3);
		total = addDouble(total,bipp4);
		// ei_PPCalc is captured before bipp5 is added, so estimated income and low-income super
		// eligibility see only bipp1 to bipp4. Both are rerun here, before TotalBusinessIncomePP
		// is written. For example, with bipp1..4 = 10000 and bipp5 = 2000, ei_PPCalc is 10000 and
		// the label shows 12000.
		ei_PPCalc = total;
		calculateEstimatedIncome();
		calculateLowIncomeSuperEligible();
		total = addDouble(total,bipp5);
		if (total == null){
			TotalBusinessIncomePP.setZalrotroElementValue(null);
		} else {
			TotalBusinessIncomePP.setZalrotroElementValue(""+total.intValue());
		}
	}

	//-- Business income  Non Primary Production --------------------------------------------

	public void updateBusinessNPPIncomeInit(){
		binpp1.setSingleChangeListener((s,o,n)->updateBusinessNPPIncome());
		binpp2.setSingleChangeListener((s,o,n)->updateBusinessNPPIncome());
		binpp3.setSingleChangeListener((s,o,n)->updateBusinessNPPIncome());
		binpp4.setSingleChangeListener((s,o,n)->updateBusinessNPPIncome());
		binpp5.setSingleChangeListener((s,o,n)->updateBusinessNPPIncome());
		// binpp6 is outside ei_NPPCalc, so its listener reruns the estimate and eligibility checks
		// explicitly.
		binpp6.setSingleChangeListener((s,o,n)->{updateBusinessNPPIncome();calculateEstimatedIncome();calculateLowIncomeSuperEligible();});
	}

	public void updateBusinessNPPIncome(){
		Double total = null;
		total = addDouble(total,binpp1);
		total = addDouble(total,binpp2);
		total = addDouble(total,binpp3);
		total = addDouble(total,binpp4);
		total = addDouble(total,binpp5);
		// Same split as primary production: ei_NPPCalc holds binpp1 to binpp5 only, and binpp6
		// goes into the displayed total alone.
		ei_NPPCalc = total;
		calculateEstimatedIncome();
		calculateLowIncomeSuperEligible();
		total = addDouble(total,binpp6);
		if (total == null){
			TotalBusinessIncomeNPP.setZalrotroElementValue(null);
		} else {
			TotalBusinessIncomeNPP.setZalrotroElementValue(""+total.intValue());
		}
	}

	//---------------------Business expense section -------------------------------------------
	//-- Business expenses Primary Production--------------------------------------

	public void updateBusinessPPCOGSInit(){
		// Opening and closing stock also rerun estimated income and low-income super eligibility.
		// A purchases change recomputes cost of sales only.
		Assets_OpeningStock_Amount_INSTANT_PP.setSingleChangeListener((s,o,n)->{updateBusinessPPCOGS();calculateEstimatedIncome();calculateLowIncomeSuperEligible();});
		Expense_Purchases_AndOtherCosts_Amount_PP.setSingleChangeListener((s,o,n)->updateBusinessPPCOGS());
		Assets_ClosingStock_Amount_INSTANT_PP.setSingleChangeListener((s,o,n)->{updateBusinessPPCOGS();calculateEstimatedIncome();calculateLowIncomeSuperEligible();});
	}

	public void updateBusinessPPCOGS(){
		Double total = null;
		total = addDouble(total,Assets_OpeningStock_Amount_INSTANT_PP);
		total = addDouble(total,Expense_Purchases_AndOtherCosts_Amount_PP);
		// Cost of sales is opening stock plus purchases minus closing stock, e.g. 1000 + 500 - 300
		// = 1200.
		total = subtractDouble(total,Assets_ClosingStock_Amount_INSTANT_PP);
		if (total == null){
			CostOfSalesPP.setZalrotroElementValue(null);
		} else {
			CostOfSalesPP.setZalrotroElementValue(""+total.intValue());
		}
		//Update the overall iitr0005
		try {
		// Each combined iitr0005 field is the PP value plus the NPP value. Both COGS methods
		// rewrite all three fields, so the stored sums are the same whichever side changed last.
		updateIITR0005FieldSum("Assets.OpeningStock.Amount.INSTANT",Assets_OpeningStock_Amount_INSTANT_PP,Assets_OpeningStock_Amount_INSTANT_NPP);
		updateIITR0005FieldSum("Expense.Purchases.AndOtherCosts.Amount",Expense_Purchases_AndOtherCosts_Amount_PP,Expense_Purchases_AndOtherCosts_Amount_NPP);
		updateIITR0005FieldSum("Assets.ClosingStock.Amount.INSTANT",Assets_ClosingStock_Amount_INSTANT_PP,Assets_ClosingStock_Amount_INSTANT_NPP);
		}catch (Exception e){
			// An exception here stops the remaining field writes, while CostOfSalesPP above has
			// already been updated. The error is printed and shown rather than rethrown to the
			// listener.
			e.printStackTrace();
			errorDisplay.displayError(e.getMessage());
		}
	}

	/**
	 * Overload for a first value that is already a Double. A null sum writes null to the iitr0005
	 * child rather than 0.
	 */
	protected void updateIITR0005FieldSum(String fieldname,Double d,ZalrotroLabelText glt2) throws Exception {
		Double total = addDouble(d,glt2);
		if (total == null){
			iitr0005.setChildValue(fieldname,null);
		} else {
			iitr0005.setChildValue(fieldname,""+total.intValue());
		}
	}

	/**
	 * Overload summing two labels into one iitr0005 child. The sum is truncated with intValue
	 * before it is written.
	 */
	protected void updateIITR0005FieldSum(String fieldname,ZalrotroLabelText glt1,ZalrotroLabelText glt2) throws Exception {
		Double total = addDouble(glt1,glt2);
		if (total == null){
			iitr0005.setChildValue(fieldname,null);
		} else {
			iitr0005.setChildValue(fieldname,""+total.intValue());
		}
	}
	//-- Business expenses Non Primary Production- ---------------------------------------

	public void updateBusinessNPPCOGSInit(){
		// As on the PP side, only the stock labels trigger the estimate and eligibility
		// recalculation.
		Assets_OpeningStock_Amount_INSTANT_NPP.setSingleChangeListener((s,o,n)->{updateBusinessNPPCOGS();calculateEstimatedIncome();calculateLowIncomeSuperEligible();});
		Expense_Purchases_AndOtherCosts_Amount_NPP.setSingleChangeListener((s,o,n)->updateBusinessNPPCOGS());
		Assets_ClosingStock_Amount_INSTANT_NPP.setSingleChangeListener((s,o,n)->{updateBusinessNPPCOGS();calculateEstimatedIncome();calculateLowIncomeSuperEligible();});
	}

	public void updateBusinessNPPCOGS(){
		Double total = null;
		total = addDouble(total,Assets_OpeningStock_Amount_INSTANT_NPP);
		total = addDouble(total,Expense_Purchases_AndOtherCosts_Amount_NPP);
		// Same formula as the PP side, e.g. 2000 + 800 - 1500 = 1300.
		total = subtractDouble(total,Assets_ClosingStock_Amount_INSTANT_NPP);
		if (total == null){
			CostOfSalesNPP.setZalrotroElementValue(null);
		} else {
			CostOfSalesNPP.setZalrotroElementValue(""+total.intValue());
		}
		//Update the overall iitr0005
		try {
			updateIITR0005FieldSum("Assets.OpeningStock.Amount.INSTANT",Assets_OpeningStock_Amount_INSTANT_PP,Assets_OpeningStock_Amount_INSTANT_NPP);
			updateIITR0005FieldSum("Expense.Purchases.AndOtherCosts.Amount",Expense_Purchases_AndOtherCosts_Amount_PP,Expense_Purchases_AndOtherCosts_Amount_NPP);
			updateIITR0005FieldSum("Assets.ClosingStock.Amount.INSTANT",Assets_ClosingStock_Amount_INSTANT_PP,Assets_ClosingStock_Amount_INSTANT_NPP);
		}catch (Exception e){
			e.printStackTrace();
			// As on the PP side, a failing write skips the fields after it, but CostOfSalesNPP is
			// already set.
			errorDisplay.displayError(e.getMessage());
		}
	}
	//--- Expenses Section - Primary Production--------------------------

	public void updateBusinessPPExpenseInit(){
		// CostOfSalesPP is a computed label, and listening on it lets cost of sales changes flow
		// into the expense total along with the directly entered expense lines.
		CostOfSalesPP.setSingleChangeListener((s,o,n)->updateBusinessPPExpense());
		Expense_Operating_EmploymentCostsTotal_Amount_PP.setSingleChangeListener((s,o,n)-> updateBusinessPPExpense());
		SuperannuationContribution_EmployerContributions_Amount_PP.setSingleChangeListener((s,o,n)-> updateBusinessPPExpense());
		Expense_Operating_BadDebts_Amount_PP.setSingleChangeListener((s,o,n)-> updateBusinessPPExpense());
		Expense_Operating_Lease_Amount_PP.setSingleChangeListener((s,o,n)-> updateBusinessPPExpense());
		Expense_Operating_Rent_Amount_PP.setSingleChangeListener((s,o,n)-> updateBusinessPPExpense());
		Expense_Operating_InterestAustralia_Amount_PP.setSingleChangeListener((s,o,n)-> updateBusinessPPExpense());
		Expense_Operating_InterestForeign_Amount_PP.setSingleChangeListener((s,o,n)-> updateBusinessPPExpense());
		Expense_DepreciationandAmortisation_Amount_PP.setSingleChangeListener((s,o,n)-> updateBusinessPPExpense());
		Expense_Operating_MotorVehicle_Amount_PP.setSingleChangeListener((s,o,n)-> updateBusinessPPExpense());
		Expense_Operating_RepairsAndMaintenance_Amount_PP.setSingleChangeListener((s,o,n)-> updateBusinessPPExpense());
		Expense_Operating_Other_Amount_PP.setSingleChangeListener((s,o,n)-> updateBusinessPPExpense());
	}
}
