/*
 * Fills the IITR0011 return form's income, withholding, offset and foreign-income fields from an
 * INCDTLS0005 income-details document, then recomputes the form's derived totals.
 * setModelINCDTLS0005 first stores the document and empties the other-income box. With a null
 * document it sets a long list of input fields to null. Otherwise it reads each field's value from
 * path sums and aggregate getters on the document, combines sources with addDouble and
 * subtractDouble, and writes either intValue text or a Double into the field. Both branches then
 * run the same fixed chain of update and calculate calls and finally expand the title panes. The
 * field objects, input helpers and the stored-document field come from
 * TaxReturnIITR0009Controller, whose createModel is overridden here to build an IITR0011.
 */
package au.com.zalrotro.tr2024;

import au.com.zalrotro.tr2022.TaxReturnIITR0009Controller;
import au.com.zalrotro.trn.IITR0011;
import au.com.zalrotro.trn.INCDTLS0005;
import au.com.zalrotro.widget.ErrorDisplay;

/**
 * Reuses the IITR0009 controller's fields, input helpers and update chain. It adds only the
 * IITR0011 model factory and the INCDTLS0005 import method below.
 */
public class TaxReturnIITR0011Controller extends TaxReturnIITR0009Controller {
	
	/**
	 * Passes the error display straight to the parent constructor; no further state is set up in
	 * this class.
	 */
	public TaxReturnIITR0011Controller(ErrorDisplay errorDisplay) {
		super(errorDisplay);
	}

	/**
	 * The return type is narrowed to IITR0011, which Java allows for an override. Each call builds
	 * a new model object, and any exception from its constructor propagates through the declared
	 * throws clause.
	 */
	@Override
	protected IITR0011 createModel() throws Exception {
		return new IITR0011();
	}	
	
	/**
	 * Set INCDTLS (input document)
	 *
	 * @param incdtls INCDTLS document, null to clear
	 */
	public void setModelINCDTLS0005(INCDTLS0005 incdtls) throws Exception {

		// The document is stored in the inherited incdtls0001 field before either branch runs, so
		// a null argument also drops the previously held document.
		this.incdtls0001 = incdtls;
		// Emptied before the branch split, so nothing the box held for an earlier document
		// survives either a reload or a clear.
		otherincomevbox.getChildren().clear();
		
		// A null document takes this branch, which sets each listed field to null instead of
		// computing it. The update chain at the end of the method still runs afterwards, so the
		// derived totals are recomputed over the cleared inputs.
		if (incdtls == null) {
			// Clear all mostly input objects
			IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldSalaryOrWages_Amount.setZalrotroElementValue(null);
			Income_SalaryOrWages_Amount.setZalrotroElementValue(null);
			Income_CommunityDevelopmentEmploymentProject_Amount.setZalrotroElementValue(null);
			IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldAllowancesEarningsTipsDirectorsFees_Amount.setZalrotroElementValue(null);
			Income_AllowancesEarningsTipsDirectorsFees_Amount.setZalrotroElementValue(null);
			IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldUnusedAnnualOrLongServiceLeavePaymentLumpSumA_Amount.setZalrotroElementValue(null);
			Income_UnusedAnnualOrLongServiceLeavePaymentLumpSumA_Amount.setZalrotroElementValue(null);
			IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldUnusedAnnualOrLongServiceLeavePaymentLumpSumB_Amount.setZalrotroElementValue(null);
			Income_UnusedAnnualOrLongServiceLeavePaymentLumpSumB_Amount.setZalrotroElementValue(null);
			Income_InternationalDealings_TaxOffset_Amount.setZalrotroElementValue(null);
			IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldEmploymentTerminationPayment_Amount.setZalrotroElementValue(null);
			Income_EmploymentTerminationPaymentTaxable_Amount.setZalrotroElementValue(null);
			IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldAustralianGovernmentAllowancesAndPayments_Amount.setZalrotroElementValue(null);
			Income_AustralianGovernmentAllowancesAndPayments_Amount.setZalrotroElementValue(null);
			IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldAustralianGovernmentPensionsAndAllowances_Amount.setZalrotroElementValue(null);
			Pension_Total_Amount.setZalrotroElementValue(null);
			IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldAustralianAnnuitiesAndSuperannuationIncomeStream_Amount.setZalrotroElementValue(null);
			Income_Superannuation_AnnuitiesAndSuperannuationTaxableComponentTaxedElement_Amount.setZalrotroElementValue(null);
			Income_Superannuation_AnnuitiesAndSuperannuationTaxableComponentUntaxedElement_Amount.setZalrotroElementValue(null);
			Income_Superannuation_AnnuitiesAndSuperannuationLumpSumArrearsTaxableComponentTaxedElement_Amount.setZalrotroElementValue(null);
			Income_Superannuation_AnnuitiesAndSuperannuationLumpSumArrearsTaxableComponentUntaxedElement_Amount.setZalrotroElementValue(null);
			IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldSuperannuationLumpSumPayment_Amount.setZalrotroElementValue(null);
			Income_Superannuation_LumpSumPaymentTaxableComponentTaxedElement_Amount.setZalrotroElementValue(null);
			Income_Superannuation_LumpSumPaymentTaxableComponentUntaxedElement_Amount.setZalrotroElementValue(null);
			IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldPersonalServicesIncome_Amount.setZalrotroElementValue(null);
			Income_PersonalServicesIncome_Total_Amount.setZalrotroElementValue(null);
			IncomeTax_TFNAmountsWithheldFromGrossInterest_Amount.setZalrotroElementValue(null);
			Income_Interest_Gross_Amount.setZalrotroElementValue(null);
			IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldDividendsTFNNotQuoted_Amount.setZalrotroElementValue(null);
			Income_DividendsUnfranked_Amount.setZalrotroElementValue(null);
			Income_DividendsFranked_Amount.setZalrotroElementValue(null);
			IncomeTax_FrankingCredits_Amount.setZalrotroElementValue(null);
			Income_EmployeeShareScheme_TaxUpfrontReducibleDiscount_Amount.setZalrotroElementValue(null);
			Income_EmployeeShareScheme_TaxUpfrontNonReducibleDiscount_Amount.setZalrotroElementValue(null);
			Income_EmployeeShareScheme_DeferralDiscount_Amount.setZalrotroElementValue(null);
			IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldEmployeeShareSchemeDiscountTFNNotQuoted_Amount.setZalrotroElementValue(null);
			Income_EmployeeShareScheme_ForeignSourceDiscount_Amount.setZalrotroElementValue(null);
			Income_EmployeeShareScheme_DiscountAssessable_Amount.setZalrotroElementValue(null);
			Income_DepreciatingAssets_IntangibleBalancingAdjustment_Amount.setZalrotroElementValue(null);
			Income_DepreciatingAssetsAssessableIncomeFromBalancingAdjustmentEventsTotal_Amount.setZalrotroElementValue(null);
			IncomeTax_IncomeCategory1Other_Amount.setZalrotroElementValue(null);
			IncomeTax_IncomeCategory2Total_Amount.setZalrotroElementValue(null);
			IncomeTax_FinancialInvestmentsOther_Amount.setZalrotroElementValue(null);
			IncomeTax_IncomeCategoryMiscellaneousOther_Amount.setZalrotroElementValue(null);
			Income_SpecialProfessional_Amount.setZalrotroElementValue(null);
			IncomeTax_Deduction_ForeignPensionAnnuityIncomeUndeductedPurchasePrice_Amount.setZalrotroElementValue(null);
			// The short-named fields are cleared alongside the long-named ones. In the else
			// branch, sto7 and sto9 come from the early-stage offset sums, and the psia, bipp and
			// binpp fields come from the business income payment summary getters.
			sto7.setZalrotroElementValue(null);
			sto9.setZalrotroElementValue(null);
			psia1.setZalrotroElementValue(null);
			psia2.setZalrotroElementValue(null);
			psia3.setZalrotroElementValue(null);
			bipp1.setZalrotroElementValue(null);
			binpp1.setZalrotroElementValue(null);
			binpp2.setZalrotroElementValue(null);
			bipp2.setZalrotroElementValue(null);
			binpp3.setZalrotroElementValue(null);
			bipp3.setZalrotroElementValue(null);
			binpp4.setZalrotroElementValue(null);
			// Called at the same point as in the else branch: after the payment summary fields are
			// set and before the partnership and trust shares. Whatever it does therefore happens
			// in the same order whether or not a document is present.
			updateReportableFBAndSuper(); // clear
			Income_PartnershipPrimaryProductionShare_Amount.setZalrotroElementValue(null);
			Income_TrustPrimaryProductionNetShare_Amount.setZalrotroElementValue(null);
			pps1.setZalrotroElementValue(null);
			pps2.setZalrotroElementValue(null);
			Income_PartnershipInvestmentLessForeignIncomeNonPrimaryProductionShare_Amount.setZalrotroElementValue(null);
			Income_PartnershipRentalNonPrimaryProductionShare_Amount.setZalrotroElementValue(null);
			nppa3.setZalrotroElementValue(null);
			npps1.setZalrotroElementValue(null);
			IncomeTax_Deduction_TrustExcludingCapitalGainsAndForeignIncomeNonPrimaryProduction_Amount.setZalrotroElementValue(null);
			IncomeTax_Deduction_PartnershipExcludingForeignIncomeNonPrimaryProduction_Amount.setZalrotroElementValue(null);
			IncomeTax_Deduction_PartnershipRentalNonPrimaryProduction_Amount.setZalrotroElementValue(null);
			IncomeTax_Deduction_TrustsPartnershipsOtherAllowableNonPrimaryProduction_Amount.setZalrotroElementValue(null);
			IncomeTax_PayAsYouGoWithholding_CreditForTaxWithheldWhereABNNotQuoted_Amount.setZalrotroElementValue(null);
			IncomeTax_FrankingCreditsShare_Amount.setZalrotroElementValue(null);
			IncomeTax_PayAsYouGoWithholding_CreditForTaxWithheldInvestmentsTFNNotQuotedShare_Amount.setZalrotroElementValue(null);
			IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldCloselyHeldTrustShare_Amount.setZalrotroElementValue(null);
			IncomeTax_CreditTrusteeTaxPaidShare_Amount.setZalrotroElementValue(null);
			IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldForeignResidentShare_Amount.setZalrotroElementValue(null);
			TaxOffsetClaim_NationalRentalAffordabilitySchemeEntitlementShare_Amount.setZalrotroElementValue(null);
			IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldBusinessVoluntaryAgreement_Amount.setZalrotroElementValue(null);
			IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldBusinessABNNotQuoted_Amount.setZalrotroElementValue(null);
			IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldBusinessForeignResident_Amount.setZalrotroElementValue(null);
			IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldBusinessLabourHireOrOtherPayments_Amount.setZalrotroElementValue(null);
			Income_ControlledForeignCompaniesAttributableIncome_Amount.setZalrotroElementValue(null);
			InternationalDealings_TransferorTrustAttributedForeignIncome_Amount.setZalrotroElementValue(null);
			InternationalDealings_ForeignIncomeGross_Amount.setZalrotroElementValue(null);
			InternationalDealings_ForeignEmploymentIncomeOther_Amount.setZalrotroElementValue(null);
			InternationalDealings_ForeignPensionOrAnnuityIncomeWithoutUndeductedPurchasePrice_Amount.setZalrotroElementValue(null);
			InternationalDealings_ForeignPensionOrAnnuityIncomeUndeductedPurchasePrice_Amount.setZalrotroElementValue(null);
			InternationalDealings_ForeignRent_Amount.setZalrotroElementValue(null);
			InternationalDealings_ForeignSourceCompanyIncomeOther_Amount.setZalrotroElementValue(null);
			InternationalDealings_ForeignSourceIncomeOther_Amount.setZalrotroElementValue(null);
			IncomeTax_FrankingCreditsNewZealand_Amount.setZalrotroElementValue(null);
			InternationalDealings_ExemptForeignEmploymentIncome_Amount.setZalrotroElementValue(null);
			IncomeTax_LifeInsuranceCompaniesAndFriendlySocietiesBonuses_Amount.setZalrotroElementValue(null);
			Income_ForestryManagedInvestmentScheme_Amount.setZalrotroElementValue(null);
			Income_TrustLessNetCapitalGainAndForeignIncomeNonPrimaryProductionShare_Amount.setZalrotroElementValue(null);
			Income_TrustFrankedNonPrimaryProductionShare_Amount.setZalrotroElementValue(null);
		}
		else {
				// The salary-or-wages and foreign-employment withholding paths go to one helper
				// call, so tax withheld on foreign employment feeds the same field as domestic
				// salary withholding.
				inputDataFromPathZeroNoDecimals(IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldSalaryOrWages_Amount, incdtls, new String[] {
						"Income/OrganisationNameDetails/SalaryOrWages/TaxPayAsYouGoWithholdingCreditTaxWithheldSalaryOrWagesA",
						"Income/OrganisationNameDetails/ForeignEmployment/TaxPayAsYouGoWithholdingCreditTaxWithheldForeignEmploymentIncomeA",
				});
				// Gross salary is built the same way. Domestic salary and foreign employment gross
				// income are passed together, matching the withholding field above.
				inputDataFromPathZeroNoDecimals(Income_SalaryOrWages_Amount, incdtls, new String[] {
						"Income/OrganisationNameDetails/SalaryOrWages/A",
						"Income/OrganisationNameDetails/ForeignEmployment/InternationalDealingsForeignIncomeGrossA",
				});
				// The CDEP sum is read once and used twice: here it fills its own field, and later
				// it is added into the Australian government allowances gross at the govAllGross
				// step.
				Double cdep = incdtls.getSumFromPath("Income/OrganisationNameDetails/SalaryOrWages/CommunityDevelopmentEmploymentProjectA");
				if (cdep == null) {
					Income_CommunityDevelopmentEmploymentProject_Amount.setZalrotroElementValue(null);
				} else {
					// The Double itself goes to the Double setter instead of being truncated with
					// intValue, as most totals in this method are.
					Income_CommunityDevelopmentEmploymentProject_Amount.setZalrotroElementValueDouble(cdep);
				}
				// The single-path helper serves fields fed from one document location. Fields
				// drawn from several locations use the array-taking helpers instead.
				inputDataFromPathZeroDp(IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldAllowancesEarningsTipsDirectorsFees_Amount, incdtls, "Income/OrganisationNameDetails/SalaryOrWages/TaxPayAsYouGoWithholdingCreditTaxWithheldAllowancesEarningsTipsDirectorsFeesA");
				inputDataFromPathZeroDp(Income_AllowancesEarningsTipsDirectorsFees_Amount, incdtls, "Income/OrganisationNameDetails/SalaryOrWages/AllowancesEarningsTipsDirectorsFeesA");
				inputDataFromPathZeroDp(IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldUnusedAnnualOrLongServiceLeavePaymentLumpSumA_Amount, incdtls, "Income/OrganisationNameDetails/SalaryOrWages/TaxPayAsYouGoWithholdingCreditTaxWithheldUnusedAnnualOrLongServiceLeavePaymentLumpSumAA");
				// Unused leave lump sum A combines the salary path and the foreign employment path
				// through the SepRoundDown helper. Its withholding counterpart just above reads
				// only the salary path.
				inputDataFromPathZeroDpSepRoundDown(Income_UnusedAnnualOrLongServiceLeavePaymentLumpSumA_Amount, incdtls, new String[] {
						"Income/OrganisationNameDetails/SalaryOrWages/UnusedAnnualOrLongServiceLeavePaymentLumpSumAA",
						"Income/OrganisationNameDetails/ForeignEmployment/UnusedAnnualOrLongServiceLeavePaymentLumpSumAA",
				});
				inputDataFromPathZeroDp(IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldUnusedAnnualOrLongServiceLeavePaymentLumpSumB_Amount, incdtls, "Income/OrganisationNameDetails/SalaryOrWages/TaxPayAsYouGoWithholdingCreditTaxWithheldUnusedAnnualOrLongServiceLeavePaymentLumpSumBA");
				inputDataFromPathZeroDp(Income_UnusedAnnualOrLongServiceLeavePaymentLumpSumB_Amount, incdtls, "Income/OrganisationNameDetails/SalaryOrWages/UnusedAnnualOrLongServiceLeavePaymentLumpSumBA");
				// The foreign tax offset starts from the managed-funds figure and then adds eight
				// path sums in turn. These cover foreign employment under Income, foreign
				// pensions, foreign employment details, foreign rental, foreign financial
				// investments, other foreign income, employee share schemes and trust foreign
				// income.
				Double totoff = incdtls.getManagedFundsForeignTaxOffset();
				totoff = addDouble(totoff, incdtls.getSumFromPath("Income/OrganisationNameDetails/ForeignEmployment/InternationalDealingsTaxOffsetA"));
				totoff = addDouble(totoff, incdtls.getSumFromPath("ForeignPensionsOrAnnuities/IncomeInternationalDealingsTaxOffsetA"));
				totoff = addDouble(totoff, incdtls.getSumFromPath("ForeignIncome/ForeignIncomeEmploymentDetails/InternationalDealingsTaxOffsetA"));
				totoff = addDouble(totoff, incdtls.getSumFromPath("OtherForeignIncome/ForeignRentalIncomeDetails/InternationalDealingsTaxOffsetA"));
				totoff = addDouble(totoff, incdtls.getSumFromPath("OtherForeignIncome/ForeignFinancialInvestmentDetails/InternationalDealingsTaxOffsetA"));
				totoff = addDouble(totoff, incdtls.getSumFromPath("OtherForeignIncome/OtherForeignIncomeDetails/InternationalDealingsTaxOffsetA"));
				totoff = addDouble(totoff, incdtls.getSumFromPath("EmployeeShareScheme/IncomeInternationalDealingsTaxOffsetA"));
				totoff = addDouble(totoff, incdtls.getSumFromPath("TrustIncome/ForeignAndNonResident/InternationalDealingsTaxOffsetA"));
				// A null total clears the field. Otherwise the Double is passed without the
				// intValue truncation that the government benefit fields below use.
				if (totoff == null) {
					Income_InternationalDealings_TaxOffset_Amount.setZalrotroElementValue(null);
				} else {
					Income_InternationalDealings_TaxOffset_Amount.setZalrotroElementValueDouble(totoff);
				}
				// The termination payment withholding and taxable amounts each read one path from
				// the EmploymentTerminationPayment group.
				inputDataFromPathZeroDp(IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldEmploymentTerminationPayment_Amount, incdtls, "Income/OrganisationNameDetails/EmploymentTerminationPayment/TaxPayAsYouGoWithholdingCreditTaxWithheldEmploymentTerminationPaymentA");
				inputDataFromPathZeroDp(Income_EmploymentTerminationPaymentTaxable_Amount, incdtls, "Income/OrganisationNameDetails/EmploymentTerminationPayment/TaxableA");
				// Government benefit figures come from aggregate getters on the document rather
				// than from path sums. Each is written as intValue text, which truncates toward
				// zero: 1234.99 becomes "1234" and -7.5 becomes "-7".
				Double govAllPAYGW = incdtls.getGovernmentBenefitAllowancePAYGW();
				if (govAllPAYGW == null) {
					IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldAustralianGovernmentAllowancesAndPayments_Amount.setZalrotroElementValue(null);
				} else {
					IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldAustralianGovernmentAllowancesAndPayments_Amount.setZalrotroElementValue("" + govAllPAYGW.intValue());
				}
				Double govAllGross = incdtls.getGovernmentBenefitAllowanceGross();
				// The CDEP value read earlier is folded into the allowances gross here. CDEP
				// income therefore shows both in its own field and inside this total.
				govAllGross = addDouble(govAllGross,cdep);
				if (govAllGross == null) {
					Income_AustralianGovernmentAllowancesAndPayments_Amount.setZalrotroElementValue(null);
				} else {
					Income_AustralianGovernmentAllowancesAndPayments_Amount.setZalrotroElementValue("" + govAllGross.intValue());
				}
				Double govPenPAYGW = incdtls.getGovernmentBenefitPensionPAYGW();
				if (govPenPAYGW == null) {
					IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldAustralianGovernmentPensionsAndAllowances_Amount.setZalrotroElementValue(null);
				} else {
					IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldAustralianGovernmentPensionsAndAllowances_Amount.setZalrotroElementValue("" + govPenPAYGW.intValue());
				}
				Double govPenGross = incdtls.getGovernmentBenefitPensionGross();
				if (govPenGross == null) {
					Pension_Total_Amount.setZalrotroElementValue(null);
				} else {
					Pension_Total_Amount.setZalrotroElementValue("" + govPenGross.intValue());
				}
				// Withholding on annuities and superannuation income streams combines the
				// AnnuitiesAndSuperannuation and AustralianAnnuities paths through the
				// SepRoundDown helper.
				inputDataFromPathZeroDpSepRoundDown(IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldAustralianAnnuitiesAndSuperannuationIncomeStream_Amount, incdtls, new String[] {
					"Income/OrganisationNameDetails/AnnuitiesAndSuperannuation/TaxPayAsYouGoWithholdingCreditTaxWithheldAustralianAnnuitiesAndSuperannuationIncomeStreamA",
					"Income/OrganisationNameDetails/AustralianAnnuities/TaxPayAsYouGoWithholdingCreditTaxWithheldAustralianAnnuitiesAndSuperannuationIncomeStreamA",
				});
				// The taxed element is read from one path. The untaxed element below is derived
				// from three.
				inputDataFromPathZeroDp(Income_Superannuation_AnnuitiesAndSuperannuationTaxableComponentTaxedElement_Amount, incdtls, "Income/OrganisationNameDetails/AnnuitiesAndSuperannuation/TaxableComponentTaxedElementA");
				// The untaxed element adds the annuities untaxed element to the Australian
				// annuities gross, then subtracts the undeducted purchase price from the same
				// AustralianAnnuities group, and is written as intValue text. Nothing clamps this
				// value, so a result below zero is written as a negative number.
				Double ute = incdtls.getSumFromPath("Income/OrganisationNameDetails/AnnuitiesAndSuperannuation/TaxableComponentUntaxedElementA");
				ute = addDouble(ute, incdtls.getSumFromPath("Income/OrganisationNameDetails/AustralianAnnuities/InsuranceLifePremiumDirectGrossA"));
				ute = subtractDouble(ute, incdtls.getSumFromPath("Income/OrganisationNameDetails/AustralianAnnuities/TaxDeductionPensionOrAnnuityPurchasePriceUndeductedA"));
				if (ute == null) {
					Income_Superannuation_AnnuitiesAndSuperannuationTaxableComponentUntaxedElement_Amount.setZalrotroElementValue(null);
				} else {
					Income_Superannuation_AnnuitiesAndSuperannuationTaxableComponentUntaxedElement_Amount.setZalrotroElementValue("" + ute.intValue());
				}
				// The lump sum arrears taxed and untaxed elements each map to one
				// AnnuitiesAndSuperannuation path.
				inputDataFromPathZeroDp(Income_Superannuation_AnnuitiesAndSuperannuationLumpSumArrearsTaxableComponentTaxedElement_Amount, incdtls, "Income/OrganisationNameDetails/AnnuitiesAndSuperannuation/LumpSumArrearsTaxableComponentTaxedElementA");
				inputDataFromPathZeroDp(Income_Superannuation_AnnuitiesAndSuperannuationLumpSumArrearsTaxableComponentUntaxedElement_Amount, incdtls, "Income/OrganisationNameDetails/AnnuitiesAndSuperannuation/LumpSumArrearsTaxableComponentUntaxedElementA");
				// The superannuation lump sum withholding and its taxed and untaxed components
				// each read one SuperannuationLumpSumPayment path.
				inputDataFromPathZeroDp(IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldSuperannuationLumpSumPayment_Amount, incdtls, "Income/OrganisationNameDetails/SuperannuationLumpSumPayment/TaxPayAsYouGoWithholdingCreditTaxWithheldSuperannuationLumpSumPaymentA");
				inputDataFromPathZeroDp(Income_Superannuation_LumpSumPaymentTaxableComponentTaxedElement_Amount, incdtls, "Income/OrganisationNameDetails/SuperannuationLumpSumPayment/LumpSumPaymentTaxableComponentTaxedElementA");
				inputDataFromPathZeroDp(Income_Superannuation_LumpSumPaymentTaxableComponentUntaxedElement_Amount, incdtls, "Income/OrganisationNameDetails/SuperannuationLumpSumPayment/LumpSumPaymentTaxableComponentUntaxedElementA");
				// Attributed personal services income and its withholding come from the
				// AttributedPersonalServicesIncome group.
				inputDataFromPathZeroDp(IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldPersonalServicesIncome_Amount, incdtls, "Income/OrganisationNameDetails/AttributedPersonalServicesIncome/TaxPayAsYouGoWithholdingCreditTaxWithheldPersonalServicesIncomeA");
				inputDataFromPathZeroDp(Income_PersonalServicesIncome_Total_Amount, incdtls, "Income/OrganisationNameDetails/AttributedPersonalServicesIncome/TotalA");
				// Interest and dividend figures come from the document's AusPlus getters. The two
				// TFN-withholding amounts use the Double setter, while gross interest, both
				// dividend amounts and franking credits are truncated with intValue.
				Double intNoTFN = incdtls.getInterestNoTFNAusPlus();
				if (intNoTFN == null) {
					IncomeTax_TFNAmountsWithheldFromGrossInterest_Amount.setZalrotroElementValue(null);
				} else {
					IncomeTax_TFNAmountsWithheldFromGrossInterest_Amount.setZalrotroElementValueDouble(intNoTFN);
				}
				Double intGross = incdtls.getInterestGrossAusPlus();
				if (intGross == null) {
					Income_Interest_Gross_Amount.setZalrotroElementValue(null);
				} else {
					Income_Interest_Gross_Amount.setZalrotroElementValue("" + intGross.intValue());
				}
				Double divnotfn = incdtls.getDividendsNoTFNAusPlus();
				if (divnotfn == null) {
					IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldDividendsTFNNotQuoted_Amount.setZalrotroElementValue(null);
				} else {
					IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldDividendsTFNNotQuoted_Amount.setZalrotroElementValueDouble(divnotfn);
				}
				Double divuf = incdtls.getDividendsUnfrankedAusPlus();
				if (divuf == null) {
					Income_DividendsUnfranked_Amount.setZalrotroElementValue(null);
				} else {
					Income_DividendsUnfranked_Amount.setZalrotroElementValue("" + divuf.intValue());
				}
				Double divf = incdtls.getDividendsFrankedAusPlus();
				if (divf == null) {
					Income_DividendsFranked_Amount.setZalrotroElementValue(null);
				} else {
					Income_DividendsFranked_Amount.setZalrotroElementValue("" + divf.intValue());
				}
				Double divfc = incdtls.getDividendsFrankingCreditAusPlus();
				if (divfc == null) {
					IncomeTax_FrankingCredits_Amount.setZalrotroElementValue(null);
				} else {
					IncomeTax_FrankingCredits_Amount.setZalrotroElementValue("" + divfc.intValue());
				}
				
				// Each employee share scheme discount maps to one path. The TFN-not-quoted
				// withholding below is summed on its own so it can use the Double setter.
				inputDataFromPathZeroDp(Income_EmployeeShareScheme_TaxUpfrontReducibleDiscount_Amount, incdtls, "EmployeeShareScheme/IncomeTaxUpfrontReducibleDiscountA");
				inputDataFromPathZeroDp(Income_EmployeeShareScheme_TaxUpfrontNonReducibleDiscount_Amount, incdtls, "EmployeeShareScheme/IncomeTaxUpfrontNonReducibleDiscountA");
				inputDataFromPathZeroDp(Income_EmployeeShareScheme_DeferralDiscount_Amount, incdtls, "EmployeeShareScheme/IncomeDeferralDiscountA");
				Double esstfn = incdtls.getSumFromPath("EmployeeShareScheme/IncomeTaxPayAsYouGoWithholdingCreditTaxWithheldEmployeeShareSchemeDiscountTFNNotQuotedA");
				if (esstfn == null) {
					IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldEmployeeShareSchemeDiscountTFNNotQuoted_Amount.setZalrotroElementValue(null);
				} else {
					IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldEmployeeShareSchemeDiscountTFNNotQuoted_Amount.setZalrotroElementValueDouble(esstfn);
				}
				inputDataFromPathZeroDp(Income_EmployeeShareScheme_ForeignSourceDiscount_Amount, incdtls, "EmployeeShareScheme/IncomeForeignSourceDiscountA");
				// Both depreciating asset amounts come from the same low-value-pool group under
				// IncomeOther.
				inputDataFromPathZeroDp(Income_DepreciatingAssets_IntangibleBalancingAdjustment_Amount, incdtls, "IncomeOther/IncomeTaxAssessableLowValuePoolDeduction/DepreciatingAssetsIntangibleBalancingAdjustmentA");
				inputDataFromPathZeroDp(Income_DepreciatingAssetsAssessableIncomeFromBalancingAdjustmentEventsTotal_Amount, incdtls, "IncomeOther/IncomeTaxAssessableLowValuePoolDeduction/DepreciatingAssetsAssessableIncomeFromBalancingAdjustmentEventsTotalA");
				// In category 1 other income, roundDown is applied separately to the getter value
				// and to each back-payment lump sum E path before they are combined. The foreign
				// pension lump sum arrears term is added without roundDown, and the total is then
				// truncated by intValue.
				Double cat1 = roundDown(incdtls.getIncomeOtherCategory1());
				cat1 = addDouble(cat1, roundDown(incdtls.getSumFromPath("Income/OrganisationNameDetails/SalaryOrWages/BackPaymentLumpSumEA")));
				cat1 = addDouble(cat1, roundDown(incdtls.getSumFromPath("Income/OrganisationNameDetails/ForeignEmployment/BackPaymentLumpSumEA")));
				cat1 = addDouble(cat1, incdtls.getSumFromPath("ForeignPensionsOrAnnuities/IncomeLumpSumArrearsPaymentA"));
				if (cat1 == null) {
					IncomeTax_IncomeCategory1Other_Amount.setZalrotroElementValue(null);
				} else {
					IncomeTax_IncomeCategory1Other_Amount.setZalrotroElementValue("" + cat1.intValue());
				}
				// Category 2 has a single source, which is rounded down and then truncated. A null
				// getter result clears the field.
				Double cat2 = roundDown(incdtls.getIncomeOtherCategory2ATOInterest());
				if (cat2 == null) {
					IncomeTax_IncomeCategory2Total_Amount.setZalrotroElementValue(null);
				} else {
					IncomeTax_IncomeCategory2Total_Amount.setZalrotroElementValue("" + cat2.intValue());
				}
				// Financial investments other income is written with intValue only, with no
				// roundDown step.
				Double fi = incdtls.getIncomeOtherFinancialInvestments();
				if (fi == null) {
					IncomeTax_FinancialInvestmentsOther_Amount.setZalrotroElementValue(null);
				} else {
					IncomeTax_FinancialInvestmentsOther_Amount.setZalrotroElementValue("" + fi.intValue());
				}
				Double cat4oi = incdtls.getIncomeOtherCat4();
				// Miscellaneous other income subtracts the special professional "deductible other"
				// total from category 4 income. A negative result is clamped to 0 before the
				// government special benefit and managed-funds miscellaneous totals are added, so
				// excess deductions cannot reduce those later amounts. For example, an
				// intermediate of -200 becomes 0, leaving only the later terms.
				cat4oi = roundDown(subtractDouble(cat4oi, incdtls.getSumFromPath("IncomeOther/SpecialProfessionalExpense/DeductibleOtherTotalA")));
				if (cat4oi != null && cat4oi < 0) {
					cat4oi = 0D;
				}
				cat4oi = addDouble(cat4oi, roundDown(incdtls.getGovernmentBenefitSpecialGross()));
				cat4oi = addDouble(cat4oi, roundDown(incdtls.getManagedFundsMiscellaneousTotal()));
				if (cat4oi == null) {
					IncomeTax_IncomeCategoryMiscellaneousOther_Amount.setZalrotroElementValue(null);
				} else {
					IncomeTax_IncomeCategoryMiscellaneousOther_Amount.setZalrotroElementValue("" + cat4oi.intValue());
				}
				// Special professional income adds the expense A path to the category 4 special
				// professional getter, then subtracts both the "deductible other" and the
				// "deductible included elsewhere" totals. The "deductible other" path is the same
				// one subtracted in the miscellaneous figure above.
				Double cat4spec = incdtls.getIncomeOtherCat4SpecialProfessional();
				cat4spec = addDouble(cat4spec, incdtls.getSumFromPath("IncomeOther/SpecialProfessionalExpense/A"));
				cat4spec = subtractDouble(cat4spec, incdtls.getSumFromPath("IncomeOther/SpecialProfessionalExpense/DeductibleOtherTotalA"));
				cat4spec = subtractDouble(cat4spec, incdtls.getSumFromPath("IncomeOther/SpecialProfessionalExpense/DeductibleIncludedElsewhereTotalA"));
				// A negative figure becomes 0 before the null test. The field therefore shows "0"
				// rather than a negative amount, while a null still clears it.
				if (cat4spec != null && cat4spec < 0 ) {
					cat4spec = 0D;
				}
				if (cat4spec == null) {
					Income_SpecialProfessional_Amount.setZalrotroElementValue(null);
				} else {
					Income_SpecialProfessional_Amount.setZalrotroElementValue("" + cat4spec.intValue());
				}
				// The sto7 value combines the direct early-stage venture capital offset, the trust
				// offset and the managed-funds offset, then is truncated with intValue.
				Double taxoff = incdtls.getSumFromPath("EarlyStageOffsets/IncomeTaxEarlyStageVentureCapitalLimitedPartnershipTaxOffsetA");
				taxoff = addDouble(taxoff,incdtls.getSumFromPath("TrustIncome/TrustCreditsIncomeTaxOffsets/EarlyStageVentureCapitalLimitedPartnershipTaxOffsetA"));
				taxoff = addDouble(taxoff,incdtls.getManagedFundsEarlyStageVentureCapitalLimitedPartnershipTaxOffset());
				if (taxoff == null) {
					sto7.setZalrotroElementValue(null);
				} else {
					sto7.setZalrotroElementValue("" + taxoff.intValue());
				}
				// taxoff is reassigned here rather than added to. sto9 therefore starts fresh from
				// the early-stage investor sources and carries none of the sto7 total.
				taxoff = incdtls.getSumFromPath("EarlyStageOffsets/IncomeTaxEarlyStageInvestorTaxOffsetA");
				taxoff = addDouble(taxoff,incdtls.getSumFromPath("TrustIncome/TrustCreditsIncomeTaxOffsets/EarlyStageInvestorTaxOffsetA"));
				taxoff = addDouble(taxoff,incdtls.getManagedFundsEarlyStageInvestorTaxOffset());
				if (taxoff == null) {
					sto9.setZalrotroElementValue(null);
				} else {
					sto9.setZalrotroElementValue("" + taxoff.intValue());
				}
				// bi is reused for ten payment summary getters. Each getter is read with a plain
				// assignment, and its value goes to exactly one field. A null from any getter
				// clears its field, so no field keeps a value from an earlier document.
				Double bi = incdtls.getBusinessIncomePaymentSummariesPSIVoluntaryAgreement();
				if (bi == null) {
					psia1.setZalrotroElementValue(null);
				} else {
					psia1.setZalrotroElementValue("" + bi.intValue());
				}
				bi = incdtls.getBusinessIncomePaymentSummariesPSINoABN();
				if (bi == null) {
					psia2.setZalrotroElementValue(null);
				} else {
					psia2.setZalrotroElementValue("" + bi.intValue());
				}
				bi = incdtls.getBusinessIncomePaymentSummariesPSILabourHireAndOther();
				if (bi == null) {
					psia3.setZalrotroElementValue(null);
				} else {
					psia3.setZalrotroElementValue("" + bi.intValue());
				}
				bi = incdtls.getBusinessIncomePaymentSummariesBusPPNoABN();
				if (bi == null) {
					bipp1.setZalrotroElementValue(null);
				} else {
					bipp1.setZalrotroElementValue("" + bi.intValue());
				}
				bi = incdtls.getBusinessIncomePaymentSummariesBusNPPNoABN();
				if (bi == null) {
					binpp1.setZalrotroElementValue(null);
				} else {
					binpp1.setZalrotroElementValue("" + bi.intValue());
				}
				bi = incdtls.getBusinessIncomePaymentSummariesForeignResidentWithholding();
				if (bi == null) {
					binpp2.setZalrotroElementValue(null);
				} else {
					binpp2.setZalrotroElementValue("" + bi.intValue());
				}
				bi = incdtls.getBusinessIncomePaymentSummariesBusPPVoluntaryAgreement();
				if (bi == null) {
					bipp2.setZalrotroElementValue(null);
				} else {
					bipp2.setZalrotroElementValue("" + bi.intValue());
				}
				bi = incdtls.getBusinessIncomePaymentSummariesBusNPPVoluntaryAgreement();
				if (bi == null) {
					binpp3.setZalrotroElementValue(null);
				} else {
					binpp3.setZalrotroElementValue("" + bi.intValue());
				}
				bi = incdtls.getBusinessIncomePaymentSummariesBusPPLabourHireAndOther();
				if (bi == null) {
					bipp3.setZalrotroElementValue(null);
				} else {
					bipp3.setZalrotroElementValue("" + bi.intValue());
				}
				bi = incdtls.getBusinessIncomePaymentSummariesBusNPPLabourHireAndOther();
				if (bi == null) {
					binpp4.setZalrotroElementValue(null);
				} else {
					binpp4.setZalrotroElementValue("" + bi.intValue());
				}
				// Runs once all ten payment summary fields are set and before the partnership and
				// trust shares, the same position it has in the null branch.
				updateReportableFBAndSuper();
				
				// The partnership primary production share reads one path. The trust primary
				// production share below is kept in a separate field.
				inputDataFromPathZeroDp(Income_PartnershipPrimaryProductionShare_Amount, incdtls, "Partnerships/PartnershipsPrimary/IncomeTrustsPrimaryProductionNetA");
				// The trust primary production net share adds the trust path to the managed-funds
				// figure, then is truncated.
				Double ppnet = incdtls.getManagedFundsTrustPrimaryProductionNetShareAmount();
				ppnet = addDouble(ppnet, incdtls.getSumFromPath("TrustIncome/TrustPrimaryProduction/NetShareA"));
				if (ppnet == null) {
					Income_TrustPrimaryProductionNetShare_Amount.setZalrotroElementValue(null);
				} else {
					Income_TrustPrimaryProductionNetShare_Amount.setZalrotroElementValue("" + ppnet.intValue());
				}
				
				inputDataFromPathZeroDp(pps1, incdtls, "Partnerships/PartnershipsPrimary/ExpenseLandcareOperationsAcceleratedDepreciationPrimaryProductionA");
				// pps2 sums the managed-funds, partnership and trust primary production deduction
				// shares. pps1 above takes only the partnership landcare path.
				Double pps2amt = incdtls.getManagedFundsDeductionPrimaryProductionShareAmount();
				pps2amt = addDouble(pps2amt, incdtls.getSumFromPath("Partnerships/PartnershipsPrimary/IncomeTaxDeductionAndTrustPrimaryProductionShareA"));
				pps2amt = addDouble(pps2amt, incdtls.getSumFromPath("TrustIncome/TrustPrimaryProduction/IncomeTaxDeductionPartnershipsAndTrustPrimaryProductionShareA"));
				if (pps2amt == null) {
					pps2.setZalrotroElementValue(null);
				} else {
					pps2.setZalrotroElementValue("" + pps2amt.intValue());
				}
				// The partnership non-primary distribution amounts, including nppa3 and npps1,
				// each come from one PartnershipsNonPrimaryDistribution path.
				inputDataFromPathZeroDp(Income_PartnershipInvestmentLessForeignIncomeNonPrimaryProductionShare_Amount, incdtls, "Partnerships/PartnershipsNonPrimary/PartnershipsNonPrimaryDistribution/IncomePartnershipInvestmentLessForeignIncomeNonPrimaryProductionShareA");
				inputDataFromPathZeroDp(Income_PartnershipRentalNonPrimaryProductionShare_Amount, incdtls, "Partnerships/PartnershipsNonPrimary/PartnershipsNonPrimaryDistribution/IncomePartnershipRentalNonPrimaryProductionShareA");
				inputDataFromPathZeroDp(nppa3, incdtls, "Partnerships/PartnershipsNonPrimary/PartnershipsNonPrimaryDistribution/IncomePartnershipNonPrimaryProductionOtherShareA");
				inputDataFromPathZeroDp(npps1, incdtls, "Partnerships/PartnershipsNonPrimary/PartnershipsNonPrimaryDistribution/ExpenseLandcareOperationsNonPrimaryProductionA");
				// The trust non-primary deduction combines the managed-funds other deduction with
				// one trust path. The partnership non-primary deductions are filled separately
				// from the PartnershipsNonPrimaryDeduction group.
				Double onpp = incdtls.getManagedFundsDeductionOtherNonPrimaryProductionNetAmount();
				onpp = addDouble(onpp, incdtls.getSumFromPath("TrustIncome/TrustNonPrimaryProduction/IncomeTaxDeductionTrustExcludingCapitalGainsAndForeignIncomeNonPrimaryProductionA"));
				if (onpp == null) {
					IncomeTax_Deduction_TrustExcludingCapitalGainsAndForeignIncomeNonPrimaryProduction_Amount.setZalrotroElementValue(null);
				} else {
					IncomeTax_Deduction_TrustExcludingCapitalGainsAndForeignIncomeNonPrimaryProduction_Amount.setZalrotroElementValue("" + onpp.intValue());
				}
				inputDataFromPathZeroDp(IncomeTax_Deduction_PartnershipExcludingForeignIncomeNonPrimaryProduction_Amount, incdtls, "Partnerships/PartnershipsNonPrimary/PartnershipsNonPrimaryDeduction/IncomeTaxPartnershipExcludingForeignIncomeNonPrimaryProductionA");
				inputDataFromPathZeroDp(IncomeTax_Deduction_PartnershipRentalNonPrimaryProduction_Amount, incdtls, "Partnerships/PartnershipsNonPrimary/PartnershipsNonPrimaryDeduction/IncomeTaxPartnershipRentalNonPrimaryProductionA");
				// The other allowable non-primary deduction takes one partnership path and one
				// trust path through the TotalRoundDown helper.
				inputDataFromPathZeroTotalRoundDown(IncomeTax_Deduction_TrustsPartnershipsOtherAllowableNonPrimaryProduction_Amount, incdtls, new String[] {
						"Partnerships/PartnershipsNonPrimary/PartnershipsNonPrimaryDeduction/IncomeTaxTrustPartnershipOtherNonPrimaryProductionNetA",
						"TrustIncome/TrustNonPrimaryProduction/IncomeTaxDeductionTrustsPartnershipsOtherAllowableNonPrimaryProductionA",
				});
				
				// Each credit from here down to the NRAS offset merges managed-funds, trust and
				// partnership sources and passes the result to the Double setter, so none of them
				// is truncated. Two have fewer sources: the closely held trust share has no
				// managed-funds term, and the trustee tax paid has no partnership term.
				Double noabnw = incdtls.getManagedFundsCreditForTaxWithheldWhereABNNotQuotedA();
				noabnw = addDouble(noabnw, incdtls.getSumFromPath("TrustIncome/TrustCreditsIncomeTaxOffsets/PayAsYouGoWithholdingCreditForTaxWithheldWhereABNNotQuotedA"));
				noabnw = addDouble(noabnw, incdtls.getSumFromPath("Partnerships/PartnershipsCreditsIncomeTaxOffsets/PayAsYouGoWithholdingCreditForTaxWithheldWhereABNNotQuotedA"));
				if (noabnw == null) {
					IncomeTax_PayAsYouGoWithholding_CreditForTaxWithheldWhereABNNotQuoted_Amount.setZalrotroElementValue(null);
				} else {
					IncomeTax_PayAsYouGoWithholding_CreditForTaxWithheldWhereABNNotQuoted_Amount.setZalrotroElementValueDouble(noabnw);
				}
				
				Double fc = incdtls.getManagedFundsIncomeTaxFrankingCreditsShareA();
				fc = addDouble(fc, incdtls.getSumFromPath("TrustIncome/TrustCreditsIncomeTaxOffsets/FrankingCreditsShareA"));
				fc = addDouble(fc, incdtls.getSumFromPath("Partnerships/PartnershipsCreditsIncomeTaxOffsets/FrankingCreditsShareA"));
				if (fc == null) {
					IncomeTax_FrankingCreditsShare_Amount.setZalrotroElementValue(null);
				} else {
					IncomeTax_FrankingCreditsShare_Amount.setZalrotroElementValueDouble(fc);
				}
				
				Double notfn = incdtls.getManagedFundsCreditForAmountsWithheldWhereTFNNotQuotedA();
				notfn = addDouble(notfn, incdtls.getSumFromPath("TrustIncome/TrustCreditsIncomeTaxOffsets/PayAsYouGoWithholdingCreditForTaxWithheldInvestmentsTFNNotQuotedShareA"));
				notfn = addDouble(notfn, incdtls.getSumFromPath("Partnerships/PartnershipsCreditsIncomeTaxOffsets/PayAsYouGoWithholdingCreditForTaxWithheldInvestmentsTFNNotQuotedShareA"));
				if (notfn == null) {
					IncomeTax_PayAsYouGoWithholding_CreditForTaxWithheldInvestmentsTFNNotQuotedShare_Amount.setZalrotroElementValue(null);
				} else {
					IncomeTax_PayAsYouGoWithholding_CreditForTaxWithheldInvestmentsTFNNotQuotedShare_Amount.setZalrotroElementValueDouble(notfn);
				}
				
				// Only the partnership and trust closely held trust paths contribute to this
				// share.
				Double chw = incdtls.getSumFromPath("Partnerships/PartnershipsCreditsIncomeTaxOffsets/PayAsYouGoWithholdingCreditTaxWithheldCloselyHeldTrustShareA");
				chw = addDouble(chw, incdtls.getSumFromPath("TrustIncome/TrustCreditsIncomeTaxOffsets/PayAsYouGoWithholdingCreditTaxWithheldCloselyHeldTrustShareA"));
				if (chw == null) {
					IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldCloselyHeldTrustShare_Amount.setZalrotroElementValue(null);
				} else {
					IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldCloselyHeldTrustShare_Amount.setZalrotroElementValueDouble(chw);
				}
				
				// Trustee tax paid combines the managed-funds total with the trust path alone.
				Double pbt = incdtls.getManagedFundsIncomeTaxCreditTrusteeTaxPaidTotalA();
				pbt = addDouble(pbt, incdtls.getSumFromPath("TrustIncome/TrustCreditsIncomeTaxOffsets/CreditTrusteeTaxPaidTotalA"));
				if (pbt == null) {
					IncomeTax_CreditTrusteeTaxPaidShare_Amount.setZalrotroElementValue(null);
				} else {
					IncomeTax_CreditTrusteeTaxPaidShare_Amount.setZalrotroElementValueDouble(pbt);
				}
					
				Double frc = incdtls.getManagedFundsCreditTaxWithheldForeignResidentShareA();
				frc = addDouble(frc, incdtls.getSumFromPath("TrustIncome/ForeignAndNonResident/IncomeTaxPayAsYouGoWithholdingCreditTaxWithheldForeignResidentShareA"));
				frc = addDouble(frc, incdtls.getSumFromPath("Partnerships/PartnershipsCreditsIncomeTaxOffsets/PayAsYouGoWithholdingCreditTaxWithheldForeignResidentShareA"));
				if (frc == null) {
					IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldForeignResidentShare_Amount.setZalrotroElementValue(null);
				} else {
					IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldForeignResidentShare_Amount.setZalrotroElementValueDouble(frc);
				}
				
				// The NRAS offset share draws on managed funds, trusts and partnerships, like the
				// other credits in this group.
				Double nra = incdtls.getManagedFundsTaxOffsetClaimNationalRentalAffordabilityScheme();
				nra = addDouble(nra, incdtls.getSumFromPath("TrustIncome/TrustCreditsIncomeTaxOffsets/TaxOffsetClaimNationalRentalAffordabilitySchemeEntitlementShareA"));
				nra = addDouble(nra, incdtls.getSumFromPath("Partnerships/PartnershipsCreditsIncomeTaxOffsets/TaxOffsetClaimNationalRentalAffordabilitySchemeEntitlementShareA"));
				if (nra == null) {
					TaxOffsetClaim_NationalRentalAffordabilitySchemeEntitlementShare_Amount.setZalrotroElementValue(null);
				} else {
					TaxOffsetClaim_NationalRentalAffordabilitySchemeEntitlementShare_Amount.setZalrotroElementValueDouble(nra);
				}
					
				// These three withholding amounts go straight from their getters to the Double
				// setter. The labour hire figure below is instead null-tested and truncated with
				// intValue.
				IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldBusinessVoluntaryAgreement_Amount.setZalrotroElementValueDouble(incdtls.getBusinessIncomePaymentSummariesPAYGWVoluntaryAgreement());
				IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldBusinessABNNotQuoted_Amount.setZalrotroElementValueDouble(incdtls.getBusinessIncomePaymentSummariesPAYGWABNNotQuoted());
				IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldBusinessForeignResident_Amount.setZalrotroElementValueDouble(incdtls.getBusinessIncomePaymentSummariesPAYGWForeignResident());
				Double lhaow = incdtls.getBusinessIncomePaymentSummariesPAYGWLabourHireOrOtherPayments();
				if (lhaow == null) {
					IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldBusinessLabourHireOrOtherPayments_Amount.setZalrotroElementValue(null);
				} else {
					IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldBusinessLabourHireOrOtherPayments_Amount.setZalrotroElementValue("" + lhaow.intValue());
				}
				
				// Controlled foreign company attributable income combines managed funds, the
				// foreign entities path and the trust attributed foreign income path.
				Double cfcatt = incdtls.getManagedFundsControlledForeignCompaniesAttributableIncomeA();
				cfcatt = addDouble(cfcatt, incdtls.getSumFromPath("ForeignEntities/IncomeControlledForeignCompaniesAttributableIncomeA"));
				cfcatt = addDouble(cfcatt, incdtls.getSumFromPath("TrustIncome/ForeignAndNonResident/IncomeTaxAttributedForeignIncomeA"));
				if (cfcatt == null) {
					Income_ControlledForeignCompaniesAttributableIncome_Amount.setZalrotroElementValue(null);
				} else {
					Income_ControlledForeignCompaniesAttributableIncome_Amount.setZalrotroElementValue("" + cfcatt.intValue());
				}
				
				// Transferor trust income combines managed funds with the foreign entities path
				// only.
				Double ttatt = incdtls.getManagedFundsTransferorTrustAttributedForeignIncomeA();
				ttatt = addDouble(ttatt, incdtls.getSumFromPath("ForeignEntities/InternationalDealingsTransferorTrustAttributedForeignIncomeA"));
				if (ttatt == null) {
					InternationalDealings_TransferorTrustAttributedForeignIncome_Amount.setZalrotroElementValue(null);
				} else {
					InternationalDealings_TransferorTrustAttributedForeignIncome_Amount.setZalrotroElementValue("" + ttatt.intValue());
				}
				
				// Gross foreign income adds six gross paths to the managed-funds figure. Each path
				// is read again below for its own field: foreign employment, foreign pension,
				// foreign rent, company income, other income and trust net. Here they are summed
				// before any expense deduction is subtracted.
				Double fig = incdtls.getManagedFundsForeignIncomeGrossA();
				fig = addDouble(fig, incdtls.getSumFromPath("ForeignIncome/ForeignIncomeEmploymentDetails/InternationalDealingsGrossA"));
				fig = addDouble(fig, incdtls.getSumFromPath("ForeignPensionsOrAnnuities/IncomeInsuranceLifePremiumDirectGrossA"));
				fig = addDouble(fig, incdtls.getSumFromPath("OtherForeignIncome/ForeignRentalIncomeDetails/InternationalDealingsA"));
				fig = addDouble(fig, incdtls.getSumFromPath("OtherForeignIncome/ForeignFinancialInvestmentDetails/InternationalDealingsForeignSourceCompanyIncomeOtherA"));
				fig = addDouble(fig, incdtls.getSumFromPath("OtherForeignIncome/OtherForeignIncomeDetails/InternationalDealingsForeignSourceIncomeOtherA"));
				fig = addDouble(fig, incdtls.getSumFromPath("TrustIncome/ForeignAndNonResident/InternationalDealingsNetA"));
				if (fig == null) {
					InternationalDealings_ForeignIncomeGross_Amount.setZalrotroElementValue(null);
				} else {
					InternationalDealings_ForeignIncomeGross_Amount.setZalrotroElementValue("" + fig.intValue());
				}
				
				// This field is set only when the foreign employment gross path yields a value,
				// and the expense deductions are subtracted inside that branch. Deductions alone
				// therefore never produce a figure here. The same deduction path is also
				// subtracted from exempt foreign employment income further down.
				Double fei = incdtls.getSumFromPath("ForeignIncome/ForeignIncomeEmploymentDetails/InternationalDealingsGrossA");
				if (fei == null) {
					InternationalDealings_ForeignEmploymentIncomeOther_Amount.setZalrotroElementValue(null);					
				} else {
					fei = subtractDouble(fei, incdtls.getSumFromPath("ForeignIncome/ExpenseDeductionsA"));
					InternationalDealings_ForeignEmploymentIncomeOther_Amount.setZalrotroElementValue("" + fei.intValue());					
				}
				
				// Foreign pension and annuity income
				Double upp = incdtls.getSumFromPath("ForeignPensionsOrAnnuities/InternationalDealingsForeignPensionOrAnnuityIncomeUndeductedPurchasePriceA");
				// wo is the foreign pension gross less foreign pension deductions. The undeducted
				// purchase price sum, upp, then decides which of the two pension fields receives
				// wo.
				Double wo = incdtls.getSumFromPath("ForeignPensionsOrAnnuities/IncomeInsuranceLifePremiumDirectGrossA");
				wo = subtractDouble(wo, incdtls.getSumFromPath("ForeignPensionsOrAnnuities/ExpenseForeignIncomeDeductionsA"));
				// With no upp, wo goes into the "without" field and "0" into the UPP field. If wo
				// is also null, both fields are cleared.
				if (upp == null) {
					if (wo == null) {
						InternationalDealings_ForeignPensionOrAnnuityIncomeWithoutUndeductedPurchasePrice_Amount.setZalrotroElementValue(null);
						InternationalDealings_ForeignPensionOrAnnuityIncomeUndeductedPurchasePrice_Amount.setZalrotroElementValue(null);
					} else {
						InternationalDealings_ForeignPensionOrAnnuityIncomeWithoutUndeductedPurchasePrice_Amount.setZalrotroElementValue("" + wo.intValue());
						InternationalDealings_ForeignPensionOrAnnuityIncomeUndeductedPurchasePrice_Amount.setZalrotroElementValue("0");
					}
				} else if (upp == 0) {
					// A upp of exactly 0 behaves like no upp, except that a null wo writes "0" to
					// both fields instead of clearing them.
					if (wo == null) {
						InternationalDealings_ForeignPensionOrAnnuityIncomeWithoutUndeductedPurchasePrice_Amount.setZalrotroElementValue("0");
						InternationalDealings_ForeignPensionOrAnnuityIncomeUndeductedPurchasePrice_Amount.setZalrotroElementValue("0");
					} else {
						InternationalDealings_ForeignPensionOrAnnuityIncomeWithoutUndeductedPurchasePrice_Amount.setZalrotroElementValue("" + wo.intValue());
						InternationalDealings_ForeignPensionOrAnnuityIncomeUndeductedPurchasePrice_Amount.setZalrotroElementValue("0");
					}
				} else if (upp > 0) {
					// A positive upp moves wo into the UPP field and forces the "without" field to
					// "0", so the pension never appears in both. For example, upp 1500 with wo
					// 19000 gives UPP "19000" and "without" "0".
					if (wo == null) {
						InternationalDealings_ForeignPensionOrAnnuityIncomeUndeductedPurchasePrice_Amount.setZalrotroElementValue("0");
					} else {
						InternationalDealings_ForeignPensionOrAnnuityIncomeUndeductedPurchasePrice_Amount.setZalrotroElementValue("" + wo.intValue());
					}
					// and we have to switch off the other one
					InternationalDealings_ForeignPensionOrAnnuityIncomeWithoutUndeductedPurchasePrice_Amount.setZalrotroElementValue("0");
				} else {
					// Reached only when upp is below zero or not a number. In that case both
					// pension fields are cleared.
					InternationalDealings_ForeignPensionOrAnnuityIncomeUndeductedPurchasePrice_Amount.setZalrotroElementValue(null);
					InternationalDealings_ForeignPensionOrAnnuityIncomeWithoutUndeductedPurchasePrice_Amount.setZalrotroElementValue(null);
				}
				// The deduction is worked out from wo regardless of which pension branch ran. A
				// null net clears it, and a net whose intValue is 0 or less writes "0".
				Double net = roundDown(wo);
				if (net == null) {
					IncomeTax_Deduction_ForeignPensionAnnuityIncomeUndeductedPurchasePrice_Amount.setZalrotroElementValue(null);
				} else if (net.intValue() <= 0) {
					IncomeTax_Deduction_ForeignPensionAnnuityIncomeUndeductedPurchasePrice_Amount.setZalrotroElementValue("0");
				} else {
					Double indvidiuallycacled  = incdtls.getDeductionForeignUPP();
					// The smaller of the individually calculated deduction and the net pension is
					// written. With a net of 19000 and an individual figure of 1500 the field
					// shows "1500"; with 25000 it shows "19000". Equal values take the net branch
					// and give the same number.
					if (indvidiuallycacled < net) {
						IncomeTax_Deduction_ForeignPensionAnnuityIncomeUndeductedPurchasePrice_Amount.setZalrotroElementValue("" + indvidiuallycacled.intValue());
					} else {
						IncomeTax_Deduction_ForeignPensionAnnuityIncomeUndeductedPurchasePrice_Amount.setZalrotroElementValue("" + net.intValue());						
					}
				}
				
				// Foreign rent
				Double fr = incdtls.getManagedFundsForeignRentA();
				// Other foreign income expense deductions are subtracted only when the rental path
				// is positive, so a rental figure of 0 or below is not reduced further. The result
				// is then added to the managed-funds foreign rent.
				Double ofr = incdtls.getSumFromPath("OtherForeignIncome/ForeignRentalIncomeDetails/InternationalDealingsA");
				if (ofr != null && ofr > 0) {
					ofr = subtractDouble(ofr, incdtls.getSumFromPath("OtherForeignIncome/ExpenseForeignIncomeDeductionsA"));
				}
				fr = addDouble(fr, ofr);
				if (fr == null) {
					InternationalDealings_ForeignRent_Amount.setZalrotroElementValue(null);
				} else {
					InternationalDealings_ForeignRent_Amount.setZalrotroElementValue("" + fr.intValue());
				}
				
				// Other international dealings
				Double fsco = incdtls.getManagedFundsIncomeInternationalDealingsNetA();
				// investB only decides whether deductions apply. It combines company income, NZ
				// franking credits and the tax offset from the financial investment group. If that
				// yields a value, the expense deductions are subtracted from fsco. The reported
				// figure is managed-funds net plus investA, so NZ franking and the offset are
				// never added to it.
				Double investA = incdtls.getSumFromPath("OtherForeignIncome/ForeignFinancialInvestmentDetails/InternationalDealingsForeignSourceCompanyIncomeOtherA");
				Double investB = addDouble(investA,  incdtls.getSumFromPath("OtherForeignIncome/ForeignFinancialInvestmentDetails/IncomeTaxFrankingCreditsNewZealandA"));
				investB = addDouble(investB, incdtls.getSumFromPath("OtherForeignIncome/ForeignFinancialInvestmentDetails/InternationalDealingsTaxOffsetA"));
				fsco = addDouble(fsco, investA);
				if (investB != null) {
					// This is the second of three places where the OtherForeignIncome deduction
					// path is subtracted; foreign rent above and other foreign source income below
					// also subtract it.
					fsco = subtractDouble(fsco, incdtls.getSumFromPath("OtherForeignIncome/ExpenseForeignIncomeDeductionsA"));
				}
				if (fsco == null) {
					InternationalDealings_ForeignSourceCompanyIncomeOther_Amount.setZalrotroElementValue(null);
				} else {
					InternationalDealings_ForeignSourceCompanyIncomeOther_Amount.setZalrotroElementValue("" + fsco.intValue());
				}
				
				// Other foreign source income adds the trust foreign net to the other-foreign
				// path. ofido adds the tax offset only to decide whether deductions are
				// subtracted, in the same way as investB above.
				Double ofid = incdtls.getSumFromPath("OtherForeignIncome/OtherForeignIncomeDetails/InternationalDealingsForeignSourceIncomeOtherA");
				ofid = addDouble(ofid, incdtls.getSumFromPath("TrustIncome/ForeignAndNonResident/InternationalDealingsNetA"));
				Double ofido = addDouble(ofid, incdtls.getSumFromPath("OtherForeignIncome/OtherForeignIncomeDetails/InternationalDealingsTaxOffsetA"));
				if (ofido != null) {
					ofid = subtractDouble(ofid, incdtls.getSumFromPath("OtherForeignIncome/ExpenseForeignIncomeDeductionsA"));
				}
				if (ofid == null) {
					InternationalDealings_ForeignSourceIncomeOther_Amount.setZalrotroElementValue(null);
				} else {
					InternationalDealings_ForeignSourceIncomeOther_Amount.setZalrotroElementValue("" + ofid.intValue());
				}
				
				Double fcnz = incdtls.getManagedFundsFrankingCreditsNewZealandA();
				fcnz = addDouble(fcnz,  incdtls.getSumFromPath("OtherForeignIncome/ForeignFinancialInvestmentDetails/IncomeTaxFrankingCreditsNewZealandA"));
				fcnz = addDouble(fcnz,  incdtls.getSumFromPath("TrustIncome/TrustCreditsIncomeTaxOffsets/FrankingCreditsReceivedFromNewZealandCompaniesA"));
				// NZ franking credits combine managed funds, the financial investment path and the
				// trust path, then are truncated.
				if (fcnz == null) {
					IncomeTax_FrankingCreditsNewZealand_Amount.setZalrotroElementValue(null);
				} else {
					IncomeTax_FrankingCreditsNewZealand_Amount.setZalrotroElementValue("" + fcnz.intValue());
				}
				
				// Foreign income expense deductions are subtracted only when the exempt path has a
				// value. The salary-group exempt foreign employment income is then added.
				Double efei = incdtls.getSumFromPath("ForeignIncome/ExemptForeignIncome/InternationalDealingsExemptForeignEmploymentIncomeA");
				if (efei != null) {
					efei = subtractDouble(efei, incdtls.getSumFromPath("ForeignIncome/ExpenseDeductionsA"));
				}
				efei = addDouble(efei, incdtls.getSumFromPath("Income/OrganisationNameDetails/SalaryOrWages/ExemptForeignEmployment/InternationalDealingsIncomeA"));
				// Unlike most fields here, an exact 0 clears this field just as null does, so a
				// zero total leaves it empty rather than showing "0".
				if (efei == null || efei == 0) {
					InternationalDealings_ExemptForeignEmploymentIncome_Amount.setZalrotroElementValue(null);
				} else {
					InternationalDealings_ExemptForeignEmploymentIncome_Amount.setZalrotroElementValue("" + efei.intValue());
				}
				
				// These two values are turned into text by concatenating the getter's result
				// directly. They skip the null test and the intValue step used for the other
				// totals.
				IncomeTax_LifeInsuranceCompaniesAndFriendlySocietiesBonuses_Amount.setZalrotroElementValue("" + incdtls.getIncomeOtherBonusesFromLifeInsuranceAndFriendlySocieties());
				Income_ForestryManagedInvestmentScheme_Amount.setZalrotroElementValue("" + incdtls.getIncomeOtherForestryManagedInvestments());
		
				// The trust franked non-primary share adds the trust path to the managed-funds
				// figure.
				Double tfnpp = incdtls.getManagedFundsIncomeTrustFrankedNonPrimaryProductionShareA();
				tfnpp = addDouble(tfnpp, incdtls.getSumFromPath("TrustIncome/TrustNonPrimaryProduction/TrustFrankedNonPrimaryProductionShareA"));
				if (tfnpp == null) {
					Income_TrustFrankedNonPrimaryProductionShare_Amount.setZalrotroElementValue(null);
				} else {
					Income_TrustFrankedNonPrimaryProductionShare_Amount.setZalrotroElementValue("" + tfnpp.intValue());
				}
	
				// The trust non-primary share excluding net capital gain and foreign income
				// combines the managed-funds net with one trust path.
				Double tinpp = incdtls.getManagedFundsIncomeNonPrimaryProductionNetA();
				tinpp = addDouble(tinpp, incdtls.getSumFromPath("TrustIncome/TrustNonPrimaryProduction/TrustLessNetCapitalGainAndForeignIncomeNonPrimaryProductionShareA"));
				if (tinpp == null) {
					Income_TrustLessNetCapitalGainAndForeignIncomeNonPrimaryProductionShare_Amount.setZalrotroElementValue(null);
				} else {
					Income_TrustLessNetCapitalGainAndForeignIncomeNonPrimaryProductionShare_Amount.setZalrotroElementValue("" + tinpp.intValue());
				}
		}
	
		// Update derived values
		updateTotalTaxWithheld();
		// The chain runs after both the loaded and the cleared branch, so the derived fields are
		// recomputed from whatever values the branch just wrote.
		updateTotalSupplementIncome();
		updateTotalIncomeOrLoss();
		updateTotalIncomeLessDeductions();
		updateTaxableIncome();
		// The net income check runs after updateTaxableIncome and before the loss, estimated
		// income and super eligibility calculations. A null or empty net income is replaced with
		// "0" at this point, so those later calls find "0" rather than an empty value.
		String val = Income_Net_Amount.getZalrotroElementValue();
		if (val == null || val.isEmpty()) {
			Income_Net_Amount.setZalrotroElementValue("0");
		}
		// The investment loss, rental loss, estimated income and low income super eligibility
		// calculations run only after net income has a value.
		calculateInvestmentLoss();
		calculateRentalLoss();
		calculateEstimatedIncome();
		calculateLowIncomeSuperEligible();
		
		// Title panes are expanded last, after all input and derived values above have been
		// written.
		expandTitlePanes();
	}

}
