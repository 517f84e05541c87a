package au.com.zalrotro.tr2018;

import au.com.zalrotro.widget.ZalrotroBranchController;
import au.com.zalrotro.widget.ZalrotroFlowPane;
import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;
import au.com.zalrotro.widget.ZalrotroLabelZeroDecimalNumber;
import au.com.zalrotro.widget.ZalrotroLabelZeroDecimalPositiveNumber;
import javafx.fxml.FXML;
import javafx.scene.Node;

/**
 * This controller derives whole-dollar, non-negative figures from the form's inputs: the spouse's
 * adjusted taxable income, estimated income, the low-income super amount, and the investment and
 * rental losses. A figure with no inputs is left blank, except where the return type asks for "0".
 */
public class TaxReturnIITR0005Controller extends ZalrotroBranchController {

	@FXML
	protected ZalrotroFlowPane supnonbus;

	@FXML
	protected ZalrotroLabelZeroDecimalNumber Income_PartnershipPrimaryProductionShare_Amount;

	@FXML
	protected ZalrotroLabelZeroDecimalNumber Income_TrustPrimaryProductionNetShare_Amount;

	@FXML
	protected ZalrotroLabelZeroDecimalNumber Income_PartnershipLessForeignIncomeNonPrimaryProductionShare_Amount;

	@FXML
	protected ZalrotroLabelZeroDecimalNumber Income_TrustLessNetCapitalGainAndForeignIncomeNonPrimaryProductionShare_Amount;

	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber Income_TrustFrankedNonPrimaryProductionShare_Amount;

	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber Capital_Gains_Net_Amount;

	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber Income_ControlledForeignCompaniesAttributableIncome_Amount;

	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber InternationalDealings_TransferorTrustAttributedForeignIncome_Amount;

	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber IncomeTax_FrankingCreditsNewZealand_Amount;

	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber Income_RealEstateProperty_Rental_Amount;

	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber IncomeTax_LifeInsuranceCompaniesAndFriendlySocietiesBonuses_Amount;

	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber Income_ForestryManagedInvestmentScheme_Amount;

	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber IncomeTax_Deduction_ForeignPensionAnnuityIncomeUndeductedPurchasePrice_Amount;

	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber psia1;

	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber psia2;

	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber psia3;

	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber psia4;

	@FXML
	protected ZalrotroLabelZeroDecimalNumber bipp5;

	@FXML
	protected ZalrotroLabelZeroDecimalNumber binpp6;

	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber Assets_OpeningStock_Amount_INSTANT_PP;

	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber Assets_ClosingStock_Amount_INSTANT_PP;

	@FXML
	protected ZalrotroLabelBlankNoYesCombo PersonDemographicDetails_Deceased_Indicator_SPOUSE;

	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber Income_Taxable_Amount_SPOUSE;

	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber IncomeTax_TrustIncomeNotIncludedInTaxableIncome_Amount_SPOUSE;

	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber IncomeTax_FamilyTrustDistributionWhereTaxPaid_Amount_SPOUSE;

	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber Income_FringeBenefitsReportable_Amount_SPOUSEELIGIBLE;

	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber Income_FringeBenefitsReportable_Amount_SPOUSEINELIGIBLE;

	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber Pension_Total_Amount_SPOUSE;

	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber Pension_SpouseExempt_Amount_SPOUSE;

	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber SuperannuationContribution_EmployerReportable_Amount_SPOUSE;

	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber Pension_TaxFree_Amount_SPOUSE;

	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber InternationalDealings_ForeignIncomeTarget_Amount_SPOUSE;

	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber Tax_Losses_InvestmentNet_Amount_SPOUSE;

	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber ChildSupport_Payment_Amount_SPOUSE;

	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber SuperannuationPayment_BenefitLumpSumZeroTaxRate_Amount_SPOUSE;

	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber Income_TaxableAdjusted_Amount_SPOUSE;

	/**
	 * This registers a listener on the deceased indicator and on each spouse amount, so a change
	 * to any of them recomputes the spouse's adjusted taxable income.
	 */
	public void updateSpouseAdjustedTIInit() {
		PersonDemographicDetails_Deceased_Indicator_SPOUSE.setSingleComboChangeListener((s, o, n) -> {
			updateSpouseAdjustedTI();
		});
		Income_Taxable_Amount_SPOUSE.setSingleChangeListener((s, o, n) -> {
			updateSpouseAdjustedTI();
		});
		IncomeTax_TrustIncomeNotIncludedInTaxableIncome_Amount_SPOUSE.setSingleChangeListener((s, o, n) -> {
			updateSpouseAdjustedTI();
		});
		IncomeTax_FamilyTrustDistributionWhereTaxPaid_Amount_SPOUSE.setSingleChangeListener((s, o, n) -> {
			updateSpouseAdjustedTI();
		});
		Income_FringeBenefitsReportable_Amount_SPOUSEELIGIBLE.setSingleChangeListener((s, o, n) -> {
			updateSpouseAdjustedTI();
		});
		Income_FringeBenefitsReportable_Amount_SPOUSEINELIGIBLE.setSingleChangeListener((s, o, n) -> {
			updateSpouseAdjustedTI();
		});
		Pension_Total_Amount_SPOUSE.setSingleChangeListener((s, o, n) -> {
			updateSpouseAdjustedTI();
		});
		Pension_SpouseExempt_Amount_SPOUSE.setSingleChangeListener((s, o, n) -> {
			updateSpouseAdjustedTI();
		});
		SuperannuationContribution_EmployerReportable_Amount_SPOUSE.setSingleChangeListener((s, o, n) -> {
			updateSpouseAdjustedTI();
		});
		Pension_TaxFree_Amount_SPOUSE.setSingleChangeListener((s, o, n) -> {
			updateSpouseAdjustedTI();
		});
		InternationalDealings_ForeignIncomeTarget_Amount_SPOUSE.setSingleChangeListener((s, o, n) -> {
			updateSpouseAdjustedTI();
		});
		Tax_Losses_InvestmentNet_Amount_SPOUSE.setSingleChangeListener((s, o, n) -> {
			updateSpouseAdjustedTI();
		});
		ChildSupport_Payment_Amount_SPOUSE.setSingleChangeListener((s, o, n) -> {
			updateSpouseAdjustedTI();
		});
		SuperannuationPayment_BenefitLumpSumZeroTaxRate_Amount_SPOUSE.setSingleChangeListener((s, o, n) -> {
			updateSpouseAdjustedTI();
		});
	}

	public void updateSpouseAdjustedTI() {
		// if spouse is deceased then leave the field enabled for the user to type in a value
		String deceased = PersonDemographicDetails_Deceased_Indicator_SPOUSE.getZalrotroElementValue();
		// Only the exact string "true" counts as deceased; null, blank or any other value falls
		// through to the calculated path. Returning here writes no calculated value, so whatever
		// the user typed stays in place.
		if (deceased != null && deceased.equals("true")) {
			Income_TaxableAdjusted_Amount_SPOUSE.disableProperty().set(false);
			return;
		}
		// The field is disabled whenever its value is calculated, so a figure typed while the
		// spouse was marked deceased is replaced on the next change to any spouse input.
		Income_TaxableAdjusted_Amount_SPOUSE.disableProperty().set(true);
		Double total = null;

		// +Income Taxable
		Double ti = Income_Taxable_Amount_SPOUSE.getDouble();
		// Negative taxable income is ignored rather than lowering the total.
		if (ti != null && ti > 0) {
			total = addDouble(total, ti);
		}

		// +rfbt
		Double rfbte = Income_FringeBenefitsReportable_Amount_SPOUSEELIGIBLE.getDouble();
		Double rfbti = Income_FringeBenefitsReportable_Amount_SPOUSEINELIGIBLE.getDouble();
		Double rfbt = addDouble(rfbte, rfbti);
		// Fringe benefit amounts count only when eligible plus ineligible is strictly above 3772.
		// When they do, the eligible part is scaled by 0.53 and the ineligible part is added in
		// full. For example, 4000 eligible and 0 ineligible adds 2120, while 1800 and 1800 (3600)
		// add nothing, and so does exactly 3772.
		if (rfbt != null && rfbt > 3772.00D) {
			if (rfbte != null) {
				total = addDouble(total, rfbte * 0.53D);
			}
			total = addDouble(total, rfbti);
		}

		// other positive
		total = addDouble(total, Pension_SpouseExempt_Amount_SPOUSE);
		total = addDouble(total, SuperannuationContribution_EmployerReportable_Amount_SPOUSE);

		total = addDouble(total, Pension_TaxFree_Amount_SPOUSE);

		total = addDouble(total, InternationalDealings_ForeignIncomeTarget_Amount_SPOUSE);
		total = addDouble(total, Tax_Losses_InvestmentNet_Amount_SPOUSE);

		total = subtractDouble(total, ChildSupport_Payment_Amount_SPOUSE);

		if (total == null) {
			Income_TaxableAdjusted_Amount_SPOUSE.setZalrotroElementValue(null);
		} else {
			if (total < 0) {
				total = 0D;
			}
			// Negative totals are clamped to 0, and intValue drops the fraction, so 2120.7 is
			// shown as "2120". Values beyond int range become Integer.MAX_VALUE. A null total
			// clears the field instead of showing 0.
			Income_TaxableAdjusted_Amount_SPOUSE.setZalrotroElementValue("" + total.intValue());
		}
	}

	/**
	 * These start null. The calculations below only read them and add them as further income, so a
	 * total that was never set contributes nothing here.
	 */
	protected Double ei_TotalIncome = null;

	protected Double ei_PPCalc = null;

	protected Double ei_NPPCalc = null;

	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber Income_FarmManagementEarlyRepaymentsNaturalDisaster_Amount;

	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber Income_FarmManagementOtherRepayments_Amount;

	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber InternationalDealings_ForeignIncomeGross_Amount;

	@FXML
	protected ZalrotroLabelZeroDecimalNumber Income_InvestmentNonPrimaryProductionNet_Amount;

	@FXML
	protected ZalrotroLabelReturnTypeCombo IncomeTax_ReturnType_Code;

	@FXML
	protected ZalrotroLabelZeroDecimalNumber Income_RentalPropertyNonPrimaryProductionNet_Amount;

	/**
	 * Only these three fields are wired here to recompute the estimate.
	 */
	public void calculateEstimatedIncomeInit() {
		Income_FarmManagementEarlyRepaymentsNaturalDisaster_Amount.setSingleChangeListener((s, o, n) -> {
			calculateEstimatedIncome();
		});
		Income_FarmManagementOtherRepayments_Amount.setSingleChangeListener((s, o, n) -> {
			calculateEstimatedIncome();
		});
		InternationalDealings_ForeignIncomeGross_Amount.setSingleChangeListener((s, o, n) -> {
			calculateEstimatedIncome();
		});
	}

	protected void calculateEstimatedIncome() {
		Double total = null;

		total = addDouble(total, ei_TotalIncome);
		total = addDouble(total, SuperannuationContribution_EmployerReportable_Amount);

		Double part = null;
		part = addDouble(part, Income_PartnershipPrimaryProductionShare_Amount);
		part = addDouble(part, Income_PartnershipLessForeignIncomeNonPrimaryProductionShare_Amount);
		// The partnership shares are netted first and added only when the net is positive, so a
		// net partnership loss never lowers the estimate. The trust shares below are added as they
		// stand, negatives included.
		if (part != null && part > 0D) {
			total = addDouble(total, part);
		}

		total = addDouble(total, Income_TrustPrimaryProductionNetShare_Amount);
		total = addDouble(total, Income_TrustLessNetCapitalGainAndForeignIncomeNonPrimaryProductionShare_Amount);
		total = addDouble(total, Income_TrustFrankedNonPrimaryProductionShare_Amount);

		total = addDouble(total, Income_FarmManagementEarlyRepaymentsNaturalDisaster_Amount);
		total = addDouble(total, Income_FarmManagementOtherRepayments_Amount);
		total = addDouble(total, Capital_Gains_Net_Amount);

		total = addDouble(total, Income_ControlledForeignCompaniesAttributableIncome_Amount);
		total = addDouble(total, InternationalDealings_TransferorTrustAttributedForeignIncome_Amount);
		total = addDouble(total, InternationalDealings_ForeignIncomeGross_Amount);
		total = addDouble(total, IncomeTax_FrankingCreditsNewZealand_Amount);

		total = addDouble(total, Income_RealEstateProperty_Rental_Amount);

		total = addDouble(total, IncomeTax_LifeInsuranceCompaniesAndFriendlySocietiesBonuses_Amount);
		total = addDouble(total, Income_ForestryManagedInvestmentScheme_Amount);
		// Only children that are TaxReturnIITR0005OtherIncome rows contribute, and any other node
		// in supnonbus is skipped. Their gross amounts raise the estimate.
		for (Node n : supnonbus.getChildren()) {
			if (n instanceof TaxReturnIITR0005OtherIncome) {
				total = addDouble(total, ((TaxReturnIITR0005OtherIncome) n).getGross());
			}
		}

		total = subtractDouble(total, IncomeTax_Deduction_ForeignPensionAnnuityIncomeUndeductedPurchasePrice_Amount);

		total = addDouble(total, psia1);
		total = addDouble(total, psia2);
		total = addDouble(total, psia3);
		total = addDouble(total, psia4);

		total = addDouble(total, ei_PPCalc);
		total = addDouble(total, ei_NPPCalc);

		Double other = null;
		other = addDouble(other, bipp5);
		other = addDouble(other, binpp6);
		// bipp5 and binpp6 are netted and added only when their sum is positive.
		if (other != null && other > 0D) {
			total = addDouble(total, other);
		}

		// Stock change is closing minus opening across both PP and NPP, and only a net increase
		// counts. For example, PP 500 to 700 (+200) and NPP 300 to 250 (-50) adds 150, while a net
		// fall adds nothing.
		Double inventory = null;
		inventory = addDouble(inventory, Assets_ClosingStock_Amount_INSTANT_NPP);
		inventory = subtractDouble(inventory, Assets_OpeningStock_Amount_INSTANT_NPP);
		inventory = addDouble(inventory, Assets_ClosingStock_Amount_INSTANT_PP);
		inventory = subtractDouble(inventory, Assets_OpeningStock_Amount_INSTANT_PP);
		if (inventory != null && inventory > 0D) {
			total = addDouble(total, inventory);
		}

		total = addDouble(total, Income_ReconciliationAdjustmentTotal_Amount_PP);
		total = addDouble(total, Income_ReconciliationAdjustmentTotal_Amount_NPP);

		// rfbt
		Double rfbte = Income_FringeBenefitsReportable_Amount_ELIGIBLE.getDouble();
		Double rfbti = Income_FringeBenefitsReportable_Amount_INELIGIBLE.getDouble();
		Double rfbt = addDouble(rfbte, rfbti);
		// This uses the same 3772 threshold as the spouse figure, but here both the eligible and
		// ineligible amounts are added unscaled.
		if (rfbt != null && rfbt > 3772.00D) {
			total = addDouble(total, rfbte);
			total = addDouble(total, rfbti);
		}

		if (total == null) {
			Income_Estimated_Amount.setZalrotroElementValue(null);
		} else {
			if (total < 0) {
				total = 0D;
			}
			// The same clamping and truncation apply here: a negative estimate shows 0, cents are
			// dropped, and a null total leaves the field blank.
			Income_Estimated_Amount.setZalrotroElementValue("" + total.intValue());
		}
	}

	/**
	 * This sums allowances, each salary row's gross, reportable employer super, ei_PPCalc and
	 * ei_NPPCalc. It applies the same positive-only stock and bipp5/binpp6 rules and the same
	 * fringe benefit threshold as the estimate, and clamps the result the same way.
	 */
	protected void calculateLowIncomeSuperEligible() {
		Double total = null;

		total = addDouble(total, Income_AllowancesEarningsTipsDirectorsFees_Amount);

		for (Node n : salaryorwagesflowpane.getChildren()) {
			if (n instanceof TaxReturnIITR0005SalaryOrWages) {
				total = addDouble(total, ((TaxReturnIITR0005SalaryOrWages) n).getGross());
			}
		}

		total = addDouble(total, SuperannuationContribution_EmployerReportable_Amount);
		total = addDouble(total, ei_PPCalc);
		total = addDouble(total, ei_NPPCalc);

		Double inventory = null;
		inventory = addDouble(inventory, Assets_ClosingStock_Amount_INSTANT_NPP);
		inventory = subtractDouble(inventory, Assets_OpeningStock_Amount_INSTANT_NPP);
		inventory = addDouble(inventory, Assets_ClosingStock_Amount_INSTANT_PP);
		inventory = subtractDouble(inventory, Assets_OpeningStock_Amount_INSTANT_PP);
		if (inventory != null && inventory > 0D) {
			total = addDouble(total, inventory);
		}

		Double other = null;
		other = addDouble(other, bipp5);
		other = addDouble(other, binpp6);
		if (other != null && other > 0D) {
			total = addDouble(total, other);
		}

		total = addDouble(total, Income_ReconciliationAdjustmentTotal_Amount_PP);
		total = addDouble(total, Income_ReconciliationAdjustmentTotal_Amount_NPP);

		// rfbt
		Double rfbte = Income_FringeBenefitsReportable_Amount_ELIGIBLE.getDouble();
		Double rfbti = Income_FringeBenefitsReportable_Amount_INELIGIBLE.getDouble();
		Double rfbt = addDouble(rfbte, rfbti);
		if (rfbt != null && rfbt > 3772.00D) {
			total = addDouble(total, rfbte);
			total = addDouble(total, rfbti);
		}

		if (total == null) {
			Income_LowIncomeSuperannuationContributionEligible_Amount.setZalrotroElementValue(null);
		} else {
			if (total < 0) {
				total = 0D;
			}
			Income_LowIncomeSuperannuationContributionEligible_Amount.setZalrotroElementValue("" + total.intValue());
		}
	}

	protected void calculateInvestmentLossInit() {
		Income_InvestmentNonPrimaryProductionNet_Amount.setSingleChangeListener((s, o, n) -> {
			calculateInvestmentLoss();
		});
		// The return type decides whether an empty investment or rental result shows blank or "0",
		// so a change of type recomputes both.
		IncomeTax_ReturnType_Code.setSingleComboChangeListener((s, o, n) -> {
			calculateInvestmentLoss();
			calculateRentalLoss();
		});
	}

	protected void calculateInvestmentLoss() {
		Double total = null;

		total = addDouble(total, IncomeTax_Deduction_LowValuePoolFinancialInvestments_Amount);
		total = addDouble(total, IncomeTax_Deduction_Dividend_Amount);
		total = addDouble(total,
				IncomeTax_Deduction_TrustExcludingCapitalGainsAndForeignIncomeNonPrimaryProduction_Amount);
		total = addDouble(total, IncomeTax_Deduction_PartnershipExcludingForeignIncomeNonPrimaryProduction_Amount);
		total = addDouble(total, Expense_ForestryManagedInvestmentSchemeDeduction_Amount);

		for (Node n : supnonbus.getChildren()) {
			if (n instanceof TaxReturnIITR0005OtherDeduction) {
				total = addDouble(total, ((TaxReturnIITR0005OtherDeduction) n).getInvestmentAmount());
			}
		}

		total = subtractDouble(total, Income_DividendsUnfranked_Amount);
		total = subtractDouble(total, Income_DividendsFranked_Amount);
		total = subtractDouble(total, IncomeTax_FrankingCredits_Amount);

		total = subtractDouble(total, Income_PartnershipInvestmentLessForeignIncomeNonPrimaryProductionShare_Amount);
		if (Income_TrustManagedInvestmentSchemeLessNetCapitalGainAndForeignIncomeNonPrimaryProductionShare_Amount != null) {
		total = subtractDouble(total,
				Income_TrustManagedInvestmentSchemeLessNetCapitalGainAndForeignIncomeNonPrimaryProductionShare_Amount);
		}
		if (Income_TrustFrankedInvestmentNonPrimaryProductionShare_Amount != null) {
		total = subtractDouble(total,
				Income_TrustFrankedInvestmentNonPrimaryProductionShare_Amount);
		}

		total = subtractDouble(total, Income_InvestmentNonPrimaryProductionNet_Amount);

		total = subtractDouble(total, Tax_Losses_DeferredNonCommercialPartnershipInvestmentShare_Amount);
		total = subtractDouble(total, Tax_Losses_DeferredNonCommercialSoleTraderInvestment_Amount);

		total = subtractDouble(total, InternationalDealings_ForeignSourceCompanyIncomeOther_Amount);
		total = subtractDouble(total, IncomeTax_FrankingCreditsNewZealand_Amount);

		total = subtractDouble(total, Income_ForestryManagedInvestmentScheme_Amount);
		// Here the other-income rows' investment amounts reduce the loss, while their gross
		// amounts are what feed the estimate.
		for (Node n : supnonbus.getChildren()) {
			if (n instanceof TaxReturnIITR0005OtherIncome) {
				total = subtractDouble(total, ((TaxReturnIITR0005OtherIncome) n).getInvestmentAmount());
			}
		}

		// A positive total means the deductions exceed the income they offset, and that excess is
		// the loss. Net income clamps to 0. With no figures at all, a "Short" return leaves the
		// field blank and any other type shows "0".
		if (total == null) {
			if ("Short".equals(IncomeTax_ReturnType_Code.getZalrotroElementValue())) {
				Tax_Losses_FinancialInvestmentNet_Amount.setZalrotroElementValue(null);
			} else {
				Tax_Losses_FinancialInvestmentNet_Amount.setZalrotroElementValue("0");
			}
		} else {
			if (total < 0) {
				total = 0D;
			}
			Tax_Losses_FinancialInvestmentNet_Amount.setZalrotroElementValue("" + total.intValue());
		}
	}

	protected void calculateRentalLossInit() {
		Income_RentalPropertyNonPrimaryProductionNet_Amount.setSingleChangeListener((s, o, n) -> {
			calculateRentalLoss();
		});
	}

	protected void calculateRentalLoss() {
		Double total = null;

		total = addDouble(total, IncomeTax_Deduction_LowValuePoolRentalProperties_Amount);
		total = addDouble(total, IncomeTax_Deduction_PartnershipRentalNonPrimaryProduction_Amount);
		// Each deduction row adds only its rental amount, and other nodes in supnonbus are
		// skipped.
		for (Node n : supnonbus.getChildren()) {
			if (n instanceof TaxReturnIITR0005OtherDeduction) {
				total = addDouble(total, ((TaxReturnIITR0005OtherDeduction) n).getRentAmount());
			}
		}

		total = subtractDouble(total, NetRent);
		total = subtractDouble(total, Income_PartnershipRentalNonPrimaryProductionShare_Amount);
		total = subtractDouble(total, Income_RentalPropertyNonPrimaryProductionNet_Amount);
		total = subtractDouble(total, Tax_Losses_DeferredNonCommercialPartnershipRentalShare_Amount);
		total = subtractDouble(total, Tax_Losses_DeferredNonCommercialSoleTraderRental_Amount);

		total = subtractDouble(total, InternationalDealings_ForeignRent_Amount);
		for (Node n : supnonbus.getChildren()) {
			if (n instanceof TaxReturnIITR0005OtherIncome) {
				total = subtractDouble(total, ((TaxReturnIITR0005OtherIncome) n).getRentalAmount());
			}
		}

		// This follows the same rule as the investment loss: with nothing entered, only a "Short"
		// return leaves the rental loss blank.
		if (total == null) {
			if ("Short".equals(IncomeTax_ReturnType_Code.getZalrotroElementValue())) {
				Tax_Losses_RentalPropertyNet_Amount.setZalrotroElementValue(null);
			} else {
				Tax_Losses_RentalPropertyNet_Amount.setZalrotroElementValue("0");
			}
		} else {
			if (total < 0) {
				total = 0D;
			}
			Tax_Losses_RentalPropertyNet_Amount.setZalrotroElementValue("" + total.intValue());
		}
	}
}
