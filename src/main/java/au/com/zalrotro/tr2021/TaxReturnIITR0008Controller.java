/*
 * Fills and clears a tax return form's income, deduction, credit and offset fields from an
 * income-details model. It also keeps the supplement tax-offset total in step with its nine source
 * fields, and builds capital-gains exemption rows that the user can remove. setModelINCDTLS0001 is
 * the main path. It stores the model, empties the extra-income box, then either blanks the mapped
 * fields or reads each one from the model through path sums and getters, mostly truncated to whole
 * numbers. Whichever branch runs, it then recomputes the running totals, gives net income a value
 * of at least zero, and runs the loss, estimate and eligibility calculations. The field widgets,
 * the arithmetic helpers and the totalling methods are all inherited, and createModel supplies the
 * model type that pairs with this controller.
 */
package au.com.zalrotro.tr2021;

import au.com.zalrotro.tr2018.ZalrotroLabelCGTCodeComboAbstract;
import au.com.zalrotro.tr2020.TaxReturnIITR0007Controller;
import au.com.zalrotro.trn.IITR0007;
import au.com.zalrotro.trn.IITR0008;
import au.com.zalrotro.trn.INCDTLS0001;
import au.com.zalrotro.widget.ErrorDisplay;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;

/**
 * Subclass of the earlier controller that overrides four things: creating a CGT exemption row, the
 * supplement offset total, loading income details, and the model type; the fields it reads and
 * writes are inherited.
 */
public class TaxReturnIITR0008Controller extends TaxReturnIITR0007Controller {

  /**
   * Hands the error display to the inherited controller, which keeps it in the errorDisplay field
   * used below when a CGT row cannot be built.
   */
  public TaxReturnIITR0008Controller(ErrorDisplay errorDisplay) {
    super(errorDisplay);
  }

  /**
   * Builds one CGT exemption or rollover row in cgtexemptionvbox, adds a delete button under it
   * and returns the row, or null if any step throws. The new combo's controller is initialised
   * before the row goes into the box. On failure the stack trace is printed and the message shown
   * through errorDisplay, so callers must cope with a null result. A node that was already added
   * before the exception stays in the box.
   */
  @Override
  @FXML
  protected ZalrotroLabelCGTCodeComboAbstract addZalrotroLabelCGTCodeCombo() {
    try {
      // Created as the 2021 combo but held as the abstract base, which is the return type the
      // inherited method declares.
      final ZalrotroLabelCGTCodeComboAbstract sw = new ZalrotroLabelCGTCodeCombo2021();
      // Runs before the row is added to the box, so the row is already initialised when it first
      // appears.
      sw.getZalrotroController().initialize();
      cgtexemptionvbox.getChildren().add(sw);

      // Added straight after its row, so each row sits directly above its own delete button.
      final Button b = new Button();
      b.setText("Delete exemption or rollover");
      cgtexemptionvbox.getChildren().add(b);
      // The handler captures the final sw and b, so a click removes exactly this row and this
      // button and leaves other rows alone; a second click finds nothing left to remove.
      b.addEventHandler(
              ActionEvent.ACTION,
              new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent actionEvent) {
                  cgtexemptionvbox.getChildren().remove(sw);
                  cgtexemptionvbox.getChildren().remove(b);
                }
              });

      return sw;
    } catch (Exception e) {
      e.printStackTrace();
      errorDisplay.displayError(e.getMessage());
    }
    return null;
  }

  /**
   * Hooks the nine supplement offset fields so that a change to any one of them recomputes the
   * total. The fields listed here must match the ones summed in updateSupplementOffsets. A field
   * that is summed but not hooked would be picked up only when some other hooked field changes.
   */
  @Override
  public void updateSupplementOffsetsInit() {
    // Each listener ignores the old and new values and re-reads every field, so the order in which
    // fields change does not affect the total.
    sto2.setSingleChangeListener((obs, oldval, newval) -> updateSupplementOffsets());
    sto3.setSingleChangeListener((obs, oldval, newval) -> updateSupplementOffsets());
    sto5.setSingleChangeListener((obs, oldval, newval) -> updateSupplementOffsets());
    sto6.setSingleChangeListener((obs, oldval, newval) -> updateSupplementOffsets());
    sto7.setSingleChangeListener((obs, oldval, newval) -> updateSupplementOffsets());
    sto8.setSingleChangeListener((obs, oldval, newval) -> updateSupplementOffsets());
    sto9.setSingleChangeListener((obs, oldval, newval) -> updateSupplementOffsets());
    sto10.setSingleChangeListener((obs, oldval, newval) -> updateSupplementOffsets());
    sto12.setSingleChangeListener((obs, oldval, newval) -> updateSupplementOffsets());
  }

  /**
   * Adds the nine supplement offset fields into a running Double that starts as null, then writes
   * one whole-number total to both the total field and its restated copy. When the sum ends up
   * null, both targets are cleared rather than set to 0, so an untouched section stays empty.
   */
  @Override
  public void updateSupplementOffsets() {
    Double total = null;
    total = addDouble(total, sto2);
    total = addDouble(total, sto3);
    total = addDouble(total, sto5);
    total = addDouble(total, sto6);
    total = addDouble(total, sto7);
    total = addDouble(total, sto8);
    total = addDouble(total, sto9);
    total = addDouble(total, sto10);
    total = addDouble(total, sto12);
    // Both targets are always written together, so the restated copy can never differ from the
    // total.
    if (total == null) {
      TotalSupplementTaxOffsets.setZalrotroElementValue(null);
      TotalSupplementTaxOffsets_Restated.setZalrotroElementValue(null);
    } else {
      // intValue truncates toward zero: offsets of 12.7 and 3.9 sum to 16.6, which is written as
      // 16, and a sum of -16.6 would be written as -16.
      TotalSupplementTaxOffsets.setZalrotroElementValue("" + total.intValue());
      TotalSupplementTaxOffsets_Restated.setZalrotroElementValue("" + total.intValue());
    }
  }

  /**
   * Loads an income-details model into the form, or clears the form when given null. The model is
   * stored before anything else, and the extra-income box is emptied in both cases. The null
   * branch blanks the fields that the loading branch fills, so a field added to the loading branch
   * needs a matching clear line there, or clearing the model would leave the old value showing.
   * Once the fields are written, the totals and derived figures are recomputed and the title panes
   * expanded.
   */
  @Override
  public void setModelINCDTLS0001(final INCDTLS0001 incdtls0001) throws Exception {
    // Stored before any field is written, and stored even when it is null.
    this.incdtls0001 = incdtls0001;
    // clear all these additional fields that don't have IDs in this section
    otherincomevbox.getChildren().clear();
    // Null model: blank the mapped fields so that values from a previously loaded model do not
    // survive.
    if (incdtls0001 == null) {
      IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldSalaryOrWages_Amount.setZalrotroElementValue(
          null);
      Income_SalaryOrWages_Amount.setZalrotroElementValue(null);
      Income_CommunityDevelopmentEmploymentProject_Amount.setZalrotroElementValue(null);
      IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldAllowancesEarningsTipsDirectorsFees_Amount
          .setZalrotroElementValue(null);
      Income_AllowancesEarningsTipsDirectorsFees_Amount.setZalrotroElementValue(null);
      IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldUnusedAnnualOrLongServiceLeavePaymentLumpSumA_Amount
          .setZalrotroElementValue(null);
      Income_UnusedAnnualOrLongServiceLeavePaymentLumpSumA_Amount.setZalrotroElementValue(null);
      IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldUnusedAnnualOrLongServiceLeavePaymentLumpSumB_Amount
          .setZalrotroElementValue(null);
      Income_UnusedAnnualOrLongServiceLeavePaymentLumpSumB_Amount.setZalrotroElementValue(null);
      Income_InternationalDealings_TaxOffset_Amount.setZalrotroElementValue(null);
      IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldEmploymentTerminationPayment_Amount
          .setZalrotroElementValue(null);
      Income_EmploymentTerminationPaymentTaxable_Amount.setZalrotroElementValue(null);
      IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldAustralianGovernmentAllowancesAndPayments_Amount
          .setZalrotroElementValue(null);
      Income_AustralianGovernmentAllowancesAndPayments_Amount.setZalrotroElementValue(null);
      IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldAustralianGovernmentPensionsAndAllowances_Amount
          .setZalrotroElementValue(null);
      Pension_Total_Amount.setZalrotroElementValue(null);
      IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldAustralianAnnuitiesAndSuperannuationIncomeStream_Amount
          .setZalrotroElementValue(null);
      Income_Superannuation_AnnuitiesAndSuperannuationTaxableComponentTaxedElement_Amount
          .setZalrotroElementValue(null);
      Income_Superannuation_AnnuitiesAndSuperannuationTaxableComponentUntaxedElement_Amount
          .setZalrotroElementValue(null);
      Income_Superannuation_AnnuitiesAndSuperannuationLumpSumArrearsTaxableComponentTaxedElement_Amount
          .setZalrotroElementValue(null);
      Income_Superannuation_AnnuitiesAndSuperannuationLumpSumArrearsTaxableComponentUntaxedElement_Amount
          .setZalrotroElementValue(null);
      IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldSuperannuationLumpSumPayment_Amount
          .setZalrotroElementValue(null);
      Income_Superannuation_LumpSumPaymentTaxableComponentTaxedElement_Amount.setZalrotroElementValue(
          null);
      Income_Superannuation_LumpSumPaymentTaxableComponentUntaxedElement_Amount
          .setZalrotroElementValue(null);
      IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldPersonalServicesIncome_Amount
          .setZalrotroElementValue(null);
      Income_PersonalServicesIncome_Total_Amount.setZalrotroElementValue(null);
      IncomeTax_TFNAmountsWithheldFromGrossInterest_Amount.setZalrotroElementValue(null);
      Income_Interest_Gross_Amount.setZalrotroElementValue(null);
      IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldDividendsTFNNotQuoted_Amount.setZalrotroElementValue(
          null);
      Income_DividendsUnfranked_Amount.setZalrotroElementValue(null);
      Income_DividendsFranked_Amount.setZalrotroElementValue(null);
      IncomeTax_FrankingCredits_Amount.setZalrotroElementValue(null);
      Income_EmployeeShareScheme_TaxUpfrontReducibleDiscount_Amount.setZalrotroElementValue(null);
      Income_EmployeeShareScheme_TaxUpfrontNonReducibleDiscount_Amount.setZalrotroElementValue(null);
      Income_EmployeeShareScheme_DeferralDiscount_Amount.setZalrotroElementValue(null);
      IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldEmployeeShareSchemeDiscountTFNNotQuoted_Amount
          .setZalrotroElementValue(null);
      Income_EmployeeShareScheme_ForeignSourceDiscount_Amount.setZalrotroElementValue(null);
      Income_EmployeeShareScheme_DiscountAssessable_Amount.setZalrotroElementValue(null);
      Income_DepreciatingAssets_IntangibleBalancingAdjustment_Amount.setZalrotroElementValue(null);
      Income_DepreciatingAssetsAssessableIncomeFromBalancingAdjustmentEventsTotal_Amount
          .setZalrotroElementValue(null);
      IncomeTax_IncomeCategory1Other_Amount.setZalrotroElementValue(null);
      IncomeTax_IncomeCategory2Total_Amount.setZalrotroElementValue(null);
      IncomeTax_FinancialInvestmentsOther_Amount.setZalrotroElementValue(null);
      IncomeTax_IncomeCategoryMiscellaneousOther_Amount.setZalrotroElementValue(null);
      Income_SpecialProfessional_Amount.setZalrotroElementValue(null);
      IncomeTax_Deduction_ForeignPensionAnnuityIncomeUndeductedPurchasePrice_Amount
          .setZalrotroElementValue(null);
      // sto7 and sto9 are two of the nine fields summed by updateSupplementOffsets, and they are
      // the only ones this method writes.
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
      // Called between the business payment-summary fields and the primary-production fields, at
      // the same point as in the loading branch.
      updateReportableFBAndSuper();
      Income_PartnershipPrimaryProductionShare_Amount.setZalrotroElementValue(null);
      Income_TrustPrimaryProductionNetShare_Amount.setZalrotroElementValue(null);
      pps1.setZalrotroElementValue(null);
      pps2.setZalrotroElementValue(null);
      Income_PartnershipInvestmentLessForeignIncomeNonPrimaryProductionShare_Amount
          .setZalrotroElementValue(null);
      Income_PartnershipRentalNonPrimaryProductionShare_Amount.setZalrotroElementValue(null);
      nppa3.setZalrotroElementValue(null);
      npps1.setZalrotroElementValue(null);
      IncomeTax_Deduction_TrustExcludingCapitalGainsAndForeignIncomeNonPrimaryProduction_Amount
          .setZalrotroElementValue(null);
      IncomeTax_Deduction_PartnershipExcludingForeignIncomeNonPrimaryProduction_Amount
          .setZalrotroElementValue(null);
      IncomeTax_Deduction_PartnershipRentalNonPrimaryProduction_Amount.setZalrotroElementValue(null);
      IncomeTax_Deduction_TrustsPartnershipsOtherAllowableNonPrimaryProduction_Amount
          .setZalrotroElementValue(null);
      IncomeTax_PayAsYouGoWithholding_CreditForTaxWithheldWhereABNNotQuoted_Amount
          .setZalrotroElementValue(null);
      IncomeTax_FrankingCreditsShare_Amount.setZalrotroElementValue(null);
      IncomeTax_PayAsYouGoWithholding_CreditForTaxWithheldInvestmentsTFNNotQuotedShare_Amount
          .setZalrotroElementValue(null);
      IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldCloselyHeldTrustShare_Amount
          .setZalrotroElementValue(null);
      IncomeTax_CreditTrusteeTaxPaidShare_Amount.setZalrotroElementValue(null);
      IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldForeignResidentShare_Amount
          .setZalrotroElementValue(null);
      TaxOffsetClaim_NationalRentalAffordabilitySchemeEntitlementShare_Amount
          .setZalrotroElementValue(null);
      IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldBusinessVoluntaryAgreement_Amount
          .setZalrotroElementValue(null);
      IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldBusinessABNNotQuoted_Amount
          .setZalrotroElementValue(null);
      IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldBusinessForeignResident_Amount
          .setZalrotroElementValue(null);
      IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldBusinessLabourHireOrOtherPayments_Amount
          .setZalrotroElementValue(null);
      Income_ControlledForeignCompaniesAttributableIncome_Amount.setZalrotroElementValue(null);
      InternationalDealings_TransferorTrustAttributedForeignIncome_Amount.setZalrotroElementValue(
          null);
      InternationalDealings_ForeignIncomeGross_Amount.setZalrotroElementValue(null);
      InternationalDealings_ForeignEmploymentIncomeOther_Amount.setZalrotroElementValue(null);
      InternationalDealings_ForeignPensionOrAnnuityIncomeWithoutUndeductedPurchasePrice_Amount
          .setZalrotroElementValue(null);
      InternationalDealings_ForeignPensionOrAnnuityIncomeUndeductedPurchasePrice_Amount
          .setZalrotroElementValue(null);
      InternationalDealings_ForeignRent_Amount.setZalrotroElementValue(null);
      InternationalDealings_ForeignSourceCompanyIncomeOther_Amount.setZalrotroElementValue(null);
      InternationalDealings_ForeignSourceIncomeOther_Amount.setZalrotroElementValue(null);
      IncomeTax_FrankingCreditsNewZealand_Amount.setZalrotroElementValue(null);
      InternationalDealings_ExemptForeignEmploymentIncome_Amount.setZalrotroElementValue(null);
      IncomeTax_LifeInsuranceCompaniesAndFriendlySocietiesBonuses_Amount.setZalrotroElementValue(
          null);
      Income_ForestryManagedInvestmentScheme_Amount.setZalrotroElementValue(null);
      Income_TrustLessNetCapitalGainAndForeignIncomeNonPrimaryProductionShare_Amount
          .setZalrotroElementValue(null);
      Income_TrustFrankedNonPrimaryProductionShare_Amount.setZalrotroElementValue(null);
      IncomeTax_PayAsYouGoWithholding_CreditForCapitalGainsWithheldFromForeignResidents_Amount
          .setZalrotroElementValue(null);
    } else {
      // Both the salary and the foreign-employment withholding paths are given for this one field,
      // so both sources feed a single withholding figure.
      inputDataFromPathZeroNoDecimals(
          IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldSalaryOrWages_Amount,
          incdtls0001,
          new String[] {
            "Income/OrganisationNameDetails/SalaryOrWages/TaxPayAsYouGoWithholdingCreditTaxWithheldSalaryOrWagesA",
            "Income/OrganisationNameDetails/ForeignEmployment/TaxPayAsYouGoWithholdingCreditTaxWithheldForeignEmploymentIncomeA"
          });
      // Salary and foreign-employment gross income are likewise combined into the one salary
      // field.
      inputDataFromPathZeroNoDecimals(
          Income_SalaryOrWages_Amount,
          incdtls0001,
          new String[] {
            "Income/OrganisationNameDetails/SalaryOrWages/A",
            "Income/OrganisationNameDetails/ForeignEmployment/InternationalDealingsForeignIncomeGrossA"
          });

      // Kept in its own variable because the same unrounded sum is reused below in the government
      // allowances total.
      Double cdep =
          incdtls0001.getSumFromPath(
              "Income/OrganisationNameDetails/SalaryOrWages/CommunityDevelopmentEmploymentProjectA");
      // A null sum clears the field; any other value, including 0.0, goes through the Double
      // setter without intValue truncation.
      if (cdep == null) {
        Income_CommunityDevelopmentEmploymentProject_Amount.setZalrotroElementValue(null);
      } else
        Income_CommunityDevelopmentEmploymentProject_Amount.setZalrotroElementValueDouble(cdep);
      // Allowances, earnings, tips and directors' fees are each read from a single salary path.
      inputDataFromPathZeroDp(
          IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldAllowancesEarningsTipsDirectorsFees_Amount,
          incdtls0001,
          "Income/OrganisationNameDetails/SalaryOrWages/TaxPayAsYouGoWithholdingCreditTaxWithheldAllowancesEarningsTipsDirectorsFeesA");
      inputDataFromPathZeroDp(
          Income_AllowancesEarningsTipsDirectorsFees_Amount,
          incdtls0001,
          "Income/OrganisationNameDetails/SalaryOrWages/AllowancesEarningsTipsDirectorsFeesA");

      inputDataFromPathZeroDp(
          IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldUnusedAnnualOrLongServiceLeavePaymentLumpSumA_Amount,
          incdtls0001,
          "Income/OrganisationNameDetails/SalaryOrWages/TaxPayAsYouGoWithholdingCreditTaxWithheldUnusedAnnualOrLongServiceLeavePaymentLumpSumAA");
      // Lump sum A combines the salary and foreign-employment paths through the SepRoundDown
      // helper, unlike the single-path calls around it.
      inputDataFromPathZeroDpSepRoundDown(
          Income_UnusedAnnualOrLongServiceLeavePaymentLumpSumA_Amount,
          incdtls0001,
          new String[] {
            "Income/OrganisationNameDetails/SalaryOrWages/UnusedAnnualOrLongServiceLeavePaymentLumpSumAA",
            "Income/OrganisationNameDetails/ForeignEmployment/UnusedAnnualOrLongServiceLeavePaymentLumpSumAA"
          });
      // Lump sum B has no foreign-employment path; only the salary section is read for it.
      inputDataFromPathZeroDp(
          IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldUnusedAnnualOrLongServiceLeavePaymentLumpSumB_Amount,
          incdtls0001,
          "Income/OrganisationNameDetails/SalaryOrWages/TaxPayAsYouGoWithholdingCreditTaxWithheldUnusedAnnualOrLongServiceLeavePaymentLumpSumBA");
      inputDataFromPathZeroDp(
          Income_UnusedAnnualOrLongServiceLeavePaymentLumpSumB_Amount,
          incdtls0001,
          "Income/OrganisationNameDetails/SalaryOrWages/UnusedAnnualOrLongServiceLeavePaymentLumpSumBA");
      // The foreign tax offset starts from the managed-fund figure and adds seven
      // InternationalDealingsTaxOffsetA paths: foreign employment, foreign pensions, foreign
      // income employment, the three other-foreign-income sections and employee share schemes.
      Double totoff = incdtls0001.getManagedFundsForeignTaxOffset();
      totoff =
          addDouble(
              totoff,
              incdtls0001.getSumFromPath(
                  "Income/OrganisationNameDetails/ForeignEmployment/InternationalDealingsTaxOffsetA"));
      totoff =
          addDouble(
              totoff,
              incdtls0001.getSumFromPath(
                  "ForeignPensionsOrAnnuities/IncomeInternationalDealingsTaxOffsetA"));
      totoff =
          addDouble(
              totoff,
              incdtls0001.getSumFromPath(
                  "ForeignIncome/ForeignIncomeEmploymentDetails/InternationalDealingsTaxOffsetA"));
      totoff =
          addDouble(
              totoff,
              incdtls0001.getSumFromPath(
                  "OtherForeignIncome/ForeignRentalIncomeDetails/InternationalDealingsTaxOffsetA"));
      totoff =
          addDouble(
              totoff,
              incdtls0001.getSumFromPath(
                  "OtherForeignIncome/ForeignFinancialInvestmentDetails/InternationalDealingsTaxOffsetA"));
      totoff =
          addDouble(
              totoff,
              incdtls0001.getSumFromPath(
                  "OtherForeignIncome/OtherForeignIncomeDetails/InternationalDealingsTaxOffsetA"));
      totoff =
          addDouble(
              totoff,
              incdtls0001.getSumFromPath(
                  "EmployeeShareScheme/IncomeInternationalDealingsTaxOffsetA"));
      // The unrounded sum goes through setZalrotroElementValueDouble, while other fields in this
      // method are truncated with intValue first.
      if (totoff == null) Income_InternationalDealings_TaxOffset_Amount.setZalrotroElementValue(null);
      else Income_InternationalDealings_TaxOffset_Amount.setZalrotroElementValueDouble(totoff);

      // Employment termination payment withholding and its taxable amount come from the same
      // termination-payment section.
      inputDataFromPathZeroDp(
          IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldEmploymentTerminationPayment_Amount,
          incdtls0001,
          "Income/OrganisationNameDetails/EmploymentTerminationPayment/TaxPayAsYouGoWithholdingCreditTaxWithheldEmploymentTerminationPaymentA");
      inputDataFromPathZeroDp(
          Income_EmploymentTerminationPaymentTaxable_Amount,
          incdtls0001,
          "Income/OrganisationNameDetails/EmploymentTerminationPayment/TaxableA");

      // Government benefit figures come from dedicated model getters rather than path sums, and
      // each is truncated with intValue, so 1234.99 is written as 1234.
      Double govAllPAYGW = incdtls0001.getGovernmentBenefitAllowancePAYGW();
      if (govAllPAYGW == null)
        IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldAustralianGovernmentAllowancesAndPayments_Amount
            .setZalrotroElementValue(null);
      else
        IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldAustralianGovernmentAllowancesAndPayments_Amount
            .setZalrotroElementValue("" + govAllPAYGW.intValue());
      // Example: 1000.00 of allowances plus 250.50 of CDEP gives 1250.50, written as 1250.
      Double govAllGross = incdtls0001.getGovernmentBenefitAllowanceGross();
      govAllGross = addDouble(govAllGross, cdep); // CDEP is included in allowances
      if (govAllGross == null)
        Income_AustralianGovernmentAllowancesAndPayments_Amount.setZalrotroElementValue(null);
      else
        Income_AustralianGovernmentAllowancesAndPayments_Amount.setZalrotroElementValue(
            "" + govAllGross.intValue());
      // Pension withholding and gross pension follow the same pattern: a null getter clears the
      // field, otherwise the value is truncated.
      Double govPenPAYGW = incdtls0001.getGovernmentBenefitPensionPAYGW();
      if (govPenPAYGW == null)
        IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldAustralianGovernmentPensionsAndAllowances_Amount
            .setZalrotroElementValue(null);
      else
        IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldAustralianGovernmentPensionsAndAllowances_Amount
            .setZalrotroElementValue("" + govPenPAYGW.intValue());
      Double govPenGross = incdtls0001.getGovernmentBenefitPensionGross();
      if (govPenGross == null) Pension_Total_Amount.setZalrotroElementValue(null);
      else Pension_Total_Amount.setZalrotroElementValue("" + govPenGross.intValue());

      // Withholding from superannuation income streams and from Australian annuities is combined
      // into this one field.
      inputDataFromPathZeroDpSepRoundDown(
          IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldAustralianAnnuitiesAndSuperannuationIncomeStream_Amount,
          incdtls0001,
          new String[] {
            "Income/OrganisationNameDetails/AnnuitiesAndSuperannuation/TaxPayAsYouGoWithholdingCreditTaxWithheldAustralianAnnuitiesAndSuperannuationIncomeStreamA",
            "Income/OrganisationNameDetails/AustralianAnnuities/TaxPayAsYouGoWithholdingCreditTaxWithheldAustralianAnnuitiesAndSuperannuationIncomeStreamA"
          });
      inputDataFromPathZeroDp(
          Income_Superannuation_AnnuitiesAndSuperannuationTaxableComponentTaxedElement_Amount,
          incdtls0001,
          "Income/OrganisationNameDetails/AnnuitiesAndSuperannuation/TaxableComponentTaxedElementA");

      // untaxed element plus Australian annuities, less the undeducted purchase price
      Double ute =
          incdtls0001.getSumFromPath(
              "Income/OrganisationNameDetails/AnnuitiesAndSuperannuation/TaxableComponentUntaxedElementA");
      ute =
          addDouble(
              ute,
              incdtls0001.getSumFromPath(
                  "Income/OrganisationNameDetails/AustralianAnnuities/InsuranceLifePremiumDirectGrossA"));
      ute =
          subtractDouble(
              ute,
              incdtls0001.getSumFromPath(
                  "Income/OrganisationNameDetails/AustralianAnnuities/TaxDeductionPensionOrAnnuityPurchasePriceUndeductedA"));
      // Example: an untaxed element of 5000 and annuity gross of 2000, less an undeducted purchase
      // price of 800, give 6200.
      if (ute == null)
        Income_Superannuation_AnnuitiesAndSuperannuationTaxableComponentUntaxedElement_Amount
            .setZalrotroElementValue(null);
      else
        Income_Superannuation_AnnuitiesAndSuperannuationTaxableComponentUntaxedElement_Amount
            .setZalrotroElementValue("" + ute.intValue());

      // The lump sum arrears and lump sum payment figures each come from a single path in their
      // own section.
      inputDataFromPathZeroDp(
          Income_Superannuation_AnnuitiesAndSuperannuationLumpSumArrearsTaxableComponentTaxedElement_Amount,
          incdtls0001,
          "Income/OrganisationNameDetails/AnnuitiesAndSuperannuation/LumpSumArrearsTaxableComponentTaxedElementA");
      inputDataFromPathZeroDp(
          Income_Superannuation_AnnuitiesAndSuperannuationLumpSumArrearsTaxableComponentUntaxedElement_Amount,
          incdtls0001,
          "Income/OrganisationNameDetails/AnnuitiesAndSuperannuation/LumpSumArrearsTaxableComponentUntaxedElementA");
      inputDataFromPathZeroDp(
          IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldSuperannuationLumpSumPayment_Amount,
          incdtls0001,
          "Income/OrganisationNameDetails/SuperannuationLumpSumPayment/TaxPayAsYouGoWithholdingCreditTaxWithheldSuperannuationLumpSumPaymentA");
      inputDataFromPathZeroDp(
          Income_Superannuation_LumpSumPaymentTaxableComponentTaxedElement_Amount,
          incdtls0001,
          "Income/OrganisationNameDetails/SuperannuationLumpSumPayment/LumpSumPaymentTaxableComponentTaxedElementA");
      inputDataFromPathZeroDp(
          Income_Superannuation_LumpSumPaymentTaxableComponentUntaxedElement_Amount,
          incdtls0001,
          "Income/OrganisationNameDetails/SuperannuationLumpSumPayment/LumpSumPaymentTaxableComponentUntaxedElementA");
      // Personal services income withholding and its total come from the attributed personal
      // services section.
      inputDataFromPathZeroDp(
          IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldPersonalServicesIncome_Amount,
          incdtls0001,
          "Income/OrganisationNameDetails/AttributedPersonalServicesIncome/TaxPayAsYouGoWithholdingCreditTaxWithheldPersonalServicesIncomeA");
      inputDataFromPathZeroDp(
          Income_PersonalServicesIncome_Total_Amount,
          incdtls0001,
          "Income/OrganisationNameDetails/AttributedPersonalServicesIncome/TotalA");

      // Interest and dividend withholding go through the Double setter unrounded, while gross
      // interest and dividend amounts are truncated: gross interest of 812.60 is written as 812.
      Double intNoTFN = incdtls0001.getInterestNoTFNAusPlus();
      if (intNoTFN == null) IncomeTax_TFNAmountsWithheldFromGrossInterest_Amount.setZalrotroElementValue(null);
      else IncomeTax_TFNAmountsWithheldFromGrossInterest_Amount.setZalrotroElementValueDouble(intNoTFN);
      Double intGross = incdtls0001.getInterestGrossAusPlus();
      if (intGross == null) Income_Interest_Gross_Amount.setZalrotroElementValue(null);
      else Income_Interest_Gross_Amount.setZalrotroElementValue("" + intGross.intValue());

      Double divnotfn = incdtls0001.getDividendsNoTFNAusPlus();
      if (divnotfn == null) IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldDividendsTFNNotQuoted_Amount.setZalrotroElementValue(null);
      else IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldDividendsTFNNotQuoted_Amount.setZalrotroElementValueDouble(divnotfn);
      // Unfranked, franked and franking-credit dividend amounts are all truncated with intValue.
      Double divuf = incdtls0001.getDividendsUnfrankedAusPlus();
      if (divuf == null) Income_DividendsUnfranked_Amount.setZalrotroElementValue(null);
      else Income_DividendsUnfranked_Amount.setZalrotroElementValue("" + divuf.intValue());
      Double divf = incdtls0001.getDividendsFrankedAusPlus();
      if (divf == null) Income_DividendsFranked_Amount.setZalrotroElementValue(null);
      else Income_DividendsFranked_Amount.setZalrotroElementValue("" + divf.intValue());
      Double divfc = incdtls0001.getDividendsFrankingCreditAusPlus();
      if (divfc == null) IncomeTax_FrankingCredits_Amount.setZalrotroElementValue(null);
      else IncomeTax_FrankingCredits_Amount.setZalrotroElementValue("" + divfc.intValue());

      // The three employee share scheme discount amounts each read one path.
      inputDataFromPathZeroDp(
          Income_EmployeeShareScheme_TaxUpfrontReducibleDiscount_Amount,
          incdtls0001,
          "EmployeeShareScheme/IncomeTaxUpfrontReducibleDiscountA");
      inputDataFromPathZeroDp(
          Income_EmployeeShareScheme_TaxUpfrontNonReducibleDiscount_Amount,
          incdtls0001,
          "EmployeeShareScheme/IncomeTaxUpfrontNonReducibleDiscountA");
      inputDataFromPathZeroDp(
          Income_EmployeeShareScheme_DeferralDiscount_Amount,
          incdtls0001,
          "EmployeeShareScheme/IncomeDeferralDiscountA");

      // Employee share scheme withholding is written through the Double setter, unlike the
      // truncated discount amounts around it.
      Double esstfn =
          incdtls0001.getSumFromPath(
              "EmployeeShareScheme/IncomeTaxPayAsYouGoWithholdingCreditTaxWithheldEmployeeShareSchemeDiscountTFNNotQuotedA");
      if (esstfn == null)
        IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldEmployeeShareSchemeDiscountTFNNotQuoted_Amount
            .setZalrotroElementValue(null);
      else
        IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldEmployeeShareSchemeDiscountTFNNotQuoted_Amount
            .setZalrotroElementValueDouble(esstfn);
      inputDataFromPathZeroDp(
          Income_EmployeeShareScheme_ForeignSourceDiscount_Amount,
          incdtls0001,
          "EmployeeShareScheme/IncomeForeignSourceDiscountA");
      // Two depreciating-asset balancing-adjustment amounts, each read from the low-value-pool
      // section.
      inputDataFromPathZeroDp(
          Income_DepreciatingAssets_IntangibleBalancingAdjustment_Amount,
          incdtls0001,
          "IncomeOther/IncomeTaxAssessableLowValuePoolDeduction/DepreciatingAssetsIntangibleBalancingAdjustmentA");
      inputDataFromPathZeroDp(
          Income_DepreciatingAssetsAssessableIncomeFromBalancingAdjustmentEventsTotal_Amount,
          incdtls0001,
          "IncomeOther/IncomeTaxAssessableLowValuePoolDeduction/DepreciatingAssetsAssessableIncomeFromBalancingAdjustmentEventsTotalA");

      // Category 1 other income: the model's category 1 figure and both back-payment lump sums
      // each pass through roundDown before they are added. The foreign pension arrears amount is
      // added exactly as read. The total is then truncated by intValue.
      Double cat1 = roundDown(incdtls0001.getIncomeOtherCategory1());
      cat1 =
          addDouble(
              cat1,
              roundDown(
                  incdtls0001.getSumFromPath(
                      "Income/OrganisationNameDetails/SalaryOrWages/BackPaymentLumpSumEA")));
      cat1 =
          addDouble(
              cat1,
              roundDown(
                  incdtls0001.getSumFromPath(
                      "Income/OrganisationNameDetails/ForeignEmployment/BackPaymentLumpSumEA")));
      cat1 =
          addDouble(
              cat1,
              incdtls0001.getSumFromPath("ForeignPensionsOrAnnuities/IncomeLumpSumArrearsPaymentA"));
      if (cat1 == null) IncomeTax_IncomeCategory1Other_Amount.setZalrotroElementValue(null);
      else IncomeTax_IncomeCategory1Other_Amount.setZalrotroElementValue("" + cat1.intValue());

      // Only the ATO interest part of category 2 is read; it passes through roundDown and is then
      // truncated.
      Double cat2 = roundDown(incdtls0001.getIncomeOtherCategory2ATOInterest());
      if (cat2 == null) IncomeTax_IncomeCategory2Total_Amount.setZalrotroElementValue(null);
      else IncomeTax_IncomeCategory2Total_Amount.setZalrotroElementValue("" + cat2.intValue());

      // Financial investment income comes from a single getter and is truncated.
      Double fi = incdtls0001.getIncomeOtherFinancialInvestments();
      if (fi == null) IncomeTax_FinancialInvestmentsOther_Amount.setZalrotroElementValue(null);
      else IncomeTax_FinancialInvestmentsOther_Amount.setZalrotroElementValue("" + fi.intValue());

      // Miscellaneous other income: the deductible special-professional expenses are taken off the
      // category 4 figure before roundDown and the zero floor. Only after that are special
      // government benefits and managed-fund miscellaneous amounts added, so those two are never
      // reduced by the expenses.
      Double cat4oi = incdtls0001.getIncomeOtherCat4();
      cat4oi =
          roundDown(
              subtractDouble(
                  cat4oi,
                  incdtls0001.getSumFromPath(
                      "IncomeOther/SpecialProfessionalExpense/DeductibleOtherTotalA")));
      // Example: 300 of category 4 income less 500 of deductible expenses gives a negative figure,
      // which is lifted to 0 here; adding 150 of special benefits then gives 150 rather than -50.
      if (cat4oi != null && cat4oi < 0.0) cat4oi = 0.0;
      cat4oi = addDouble(cat4oi, roundDown(incdtls0001.getGovernmentBenefitSpecialGross()));
      cat4oi = addDouble(cat4oi, roundDown(incdtls0001.getManagedFundsMiscellaneousTotal()));
      if (cat4oi == null) IncomeTax_IncomeCategoryMiscellaneousOther_Amount.setZalrotroElementValue(null);
      else IncomeTax_IncomeCategoryMiscellaneousOther_Amount.setZalrotroElementValue(
          "" + cat4oi.intValue());

      // Special professional income: the model's figure plus the expense section's A amount, less
      // both deductible totals, with a floor of zero.
      Double cat4spec = incdtls0001.getIncomeOtherCat4SpecialProfessional();
      cat4spec = addDouble(cat4spec, incdtls0001.getSumFromPath("IncomeOther/SpecialProfessionalExpense/A"));
      cat4spec = subtractDouble(cat4spec, incdtls0001.getSumFromPath("IncomeOther/SpecialProfessionalExpense/DeductibleOtherTotalA"));
      cat4spec = subtractDouble(cat4spec, incdtls0001.getSumFromPath("IncomeOther/SpecialProfessionalExpense/DeductibleIncludedElsewhereTotalA"));
      // Example: a total of 1000 less deductions of 400 and 700 is -100, which becomes 0.
      if (cat4spec != null && cat4spec < 0.0) cat4spec = 0.0;
      if (cat4spec == null) Income_SpecialProfessional_Amount.setZalrotroElementValue(null);
      else Income_SpecialProfessional_Amount.setZalrotroElementValue("" + cat4spec.intValue());

      // Early stage venture capital limited partnership tax offset
      Double taxoff =
          incdtls0001.getSumFromPath(
              "EarlyStageOffsets/IncomeTaxEarlyStageVentureCapitalLimitedPartnershipTaxOffsetA");
      // sto7 adds the managed-fund share to the direct venture capital partnership offset; the
      // same taxoff variable is then reused for sto9.
      taxoff = addDouble(taxoff, incdtls0001.getManagedFundsEarlyStageVentureCapitalLimitedPartnershipTaxOffset());
      if (taxoff == null) sto7.setZalrotroElementValue(null);
      else sto7.setZalrotroElementValue("" + taxoff.intValue());

      // Early stage investor tax offset
      taxoff =
              incdtls0001.getSumFromPath(
                      "EarlyStageOffsets/IncomeTaxEarlyStageInvestorTaxOffsetA");
      // sto9 is built the same way from the early stage investor offset and its managed-fund
      // share.
      taxoff = addDouble(taxoff, incdtls0001.getManagedFundsEarlyStageInvestorTaxOffset());
      if (taxoff == null) sto9.setZalrotroElementValue(null);
      else sto9.setZalrotroElementValue("" + taxoff.intValue());

      // Business income payment summaries
      Double bi = incdtls0001.getBusinessIncomePaymentSummariesPSIVoluntaryAgreement();
      // Each payment-summary getter feeds one field. The psia fields take the PSI amounts, bipp
      // the primary-production business amounts, and binpp the non-primary-production ones, except
      // binpp2, which takes foreign resident withholding. Every value is truncated with intValue.
      if (bi == null) psia1.setZalrotroElementValue(null);
      else psia1.setZalrotroElementValue("" + bi.intValue());
      bi = incdtls0001.getBusinessIncomePaymentSummariesPSINoABN();
      if (bi == null) psia2.setZalrotroElementValue(null);
      else psia2.setZalrotroElementValue("" + bi.intValue());
      bi = incdtls0001.getBusinessIncomePaymentSummariesPSILabourHireAndOther();
      if (bi == null) psia3.setZalrotroElementValue(null);
      else psia3.setZalrotroElementValue("" + bi.intValue());
      bi = incdtls0001.getBusinessIncomePaymentSummariesBusPPNoABN();
      if (bi == null) bipp1.setZalrotroElementValue(null);
      else bipp1.setZalrotroElementValue("" + bi.intValue());
      bi = incdtls0001.getBusinessIncomePaymentSummariesBusNPPNoABN();
      if (bi == null) binpp1.setZalrotroElementValue(null);
      else binpp1.setZalrotroElementValue("" + bi.intValue());
      bi = incdtls0001.getBusinessIncomePaymentSummariesForeignResidentWithholding();
      if (bi == null) binpp2.setZalrotroElementValue(null);
      else binpp2.setZalrotroElementValue("" + bi.intValue());
      bi = incdtls0001.getBusinessIncomePaymentSummariesBusPPVoluntaryAgreement();
      if (bi == null) bipp2.setZalrotroElementValue(null);
      else bipp2.setZalrotroElementValue("" + bi.intValue());
      bi = incdtls0001.getBusinessIncomePaymentSummariesBusNPPVoluntaryAgreement();
      if (bi == null) binpp3.setZalrotroElementValue(null);
      else binpp3.setZalrotroElementValue("" + bi.intValue());
      bi = incdtls0001.getBusinessIncomePaymentSummariesBusPPLabourHireAndOther();
      if (bi == null) bipp3.setZalrotroElementValue(null);
      else bipp3.setZalrotroElementValue("" + bi.intValue());
      bi = incdtls0001.getBusinessIncomePaymentSummariesBusNPPLabourHireAndOther();
      if (bi == null) binpp4.setZalrotroElementValue(null);
      else binpp4.setZalrotroElementValue("" + bi.intValue());

      // Called once the payment-summary fields hold the new model's values; the null branch calls
      // it at the same point.
      updateReportableFBAndSuper();

      inputDataFromPathZeroDp(
          Income_PartnershipPrimaryProductionShare_Amount,
          incdtls0001,
          "Partnerships/PartnershipsPrimary/IncomeTrustsPrimaryProductionNetA");

      // The trust primary-production net share adds the managed-fund share to the trust path; the
      // partnership share above has its own field.
      Double ppnet = incdtls0001.getManagedFundsTrustPrimaryProductionNetShareAmount();
      ppnet = addDouble(ppnet, incdtls0001.getSumFromPath("TrustIncome/TrustPrimaryProduction/NetShareA"));
      if (ppnet == null) Income_TrustPrimaryProductionNetShare_Amount.setZalrotroElementValue(null);
      else Income_TrustPrimaryProductionNetShare_Amount.setZalrotroElementValue("" + ppnet.intValue());

      inputDataFromPathZeroDp(
          pps1,
          incdtls0001,
          "Partnerships/PartnershipsPrimary/ExpenseLandcareOperationsAcceleratedDepreciationPrimaryProductionA");

      // pps2 adds the managed-fund deduction share to the partnership and trust primary-production
      // deduction paths.
      Double pps2amt = incdtls0001.getManagedFundsDeductionPrimaryProductionShareAmount();
      pps2amt =
          addDouble(
              pps2amt,
              incdtls0001.getSumFromPath(
                  "Partnerships/PartnershipsPrimary/IncomeTaxDeductionAndTrustPrimaryProductionShareA"));
      pps2amt =
          addDouble(
              pps2amt,
              incdtls0001.getSumFromPath(
                  "TrustIncome/TrustPrimaryProduction/IncomeTaxDeductionPartnershipsAndTrustPrimaryProductionShareA"));
      if (pps2amt == null) pps2.setZalrotroElementValue(null);
      else pps2.setZalrotroElementValue("" + pps2amt.intValue());

      // non-primary production
      inputDataFromPathZeroDp(
          Income_PartnershipInvestmentLessForeignIncomeNonPrimaryProductionShare_Amount,
          incdtls0001,
          "Partnerships/PartnershipsNonPrimary/PartnershipsNonPrimaryDistribution/IncomePartnershipInvestmentLessForeignIncomeNonPrimaryProductionShareA");
      // Partnership rental share, nppa3 and npps1 each come from one path in the partnership
      // non-primary distribution section.
      inputDataFromPathZeroDp(
          Income_PartnershipRentalNonPrimaryProductionShare_Amount,
          incdtls0001,
          "Partnerships/PartnershipsNonPrimary/PartnershipsNonPrimaryDistribution/IncomePartnershipRentalNonPrimaryProductionShareA");
      inputDataFromPathZeroDp(
          nppa3,
          incdtls0001,
          "Partnerships/PartnershipsNonPrimary/PartnershipsNonPrimaryDistribution/IncomePartnershipNonPrimaryProductionOtherShareA");
      inputDataFromPathZeroDp(
          npps1,
          incdtls0001,
          "Partnerships/PartnershipsNonPrimary/PartnershipsNonPrimaryDistribution/ExpenseLandcareOperationsNonPrimaryProductionA");

      // The trust non-primary deduction adds the managed-fund amount to the trust path and is
      // truncated.
      Double onpp = incdtls0001.getManagedFundsDeductionOtherNonPrimaryProductionNetAmount();
      onpp =
          addDouble(
              onpp,
              incdtls0001.getSumFromPath(
                  "TrustIncome/TrustNonPrimaryProduction/IncomeTaxDeductionTrustExcludingCapitalGainsAndForeignIncomeNonPrimaryProductionA"));
      if (onpp == null)
        IncomeTax_Deduction_TrustExcludingCapitalGainsAndForeignIncomeNonPrimaryProduction_Amount
            .setZalrotroElementValue(null);
      else
        IncomeTax_Deduction_TrustExcludingCapitalGainsAndForeignIncomeNonPrimaryProduction_Amount
            .setZalrotroElementValue("" + onpp.intValue());

      inputDataFromPathZeroDp(
          IncomeTax_Deduction_PartnershipExcludingForeignIncomeNonPrimaryProduction_Amount,
          incdtls0001,
          "Partnerships/PartnershipsNonPrimary/PartnershipsNonPrimaryDeduction/IncomeTaxPartnershipExcludingForeignIncomeNonPrimaryProductionA");
      inputDataFromPathZeroDp(
          IncomeTax_Deduction_PartnershipRentalNonPrimaryProduction_Amount,
          incdtls0001,
          "Partnerships/PartnershipsNonPrimary/PartnershipsNonPrimaryDeduction/IncomeTaxPartnershipRentalNonPrimaryProductionA");
      // The partnership and trust other-deduction paths both feed this one field through the
      // TotalRoundDown helper.
      inputDataFromPathZeroTotalRoundDown(
          IncomeTax_Deduction_TrustsPartnershipsOtherAllowableNonPrimaryProduction_Amount,
          incdtls0001,
          new String[] {
            "Partnerships/PartnershipsNonPrimary/PartnershipsNonPrimaryDeduction/IncomeTaxTrustPartnershipOtherNonPrimaryProductionNetA",
            "TrustIncome/TrustNonPrimaryProduction/IncomeTaxDeductionTrustsPartnershipsOtherAllowableNonPrimaryProductionA"
          });

      // credits
      Double noabnw =
          incdtls0001.getManagedFundsCreditForTaxWithheldWhereABNNotQuotedA();
      // Credits from here on each start from a managed-fund getter where there is one, add the
      // trust and partnership paths, and go through the Double setter without the intValue
      // truncation used for income amounts.
      noabnw =
              addDouble(noabnw,
                      incdtls0001.getSumFromPath(
                              "TrustIncome/TrustCreditsIncomeTaxOffsets/PayAsYouGoWithholdingCreditForTaxWithheldWhereABNNotQuotedA"));
      noabnw =
              addDouble(noabnw,
                      incdtls0001.getSumFromPath(
                      "Partnerships/PartnershipsCreditsIncomeTaxOffsets/PayAsYouGoWithholdingCreditForTaxWithheldWhereABNNotQuotedA"));
      if (noabnw == null) IncomeTax_PayAsYouGoWithholding_CreditForTaxWithheldWhereABNNotQuoted_Amount.setZalrotroElementValue(null);
      else IncomeTax_PayAsYouGoWithholding_CreditForTaxWithheldWhereABNNotQuoted_Amount.setZalrotroElementValueDouble(noabnw);

      // Example: franking credit shares of 120.45, 30.10 and 5.00 from managed funds, trust and
      // partnership are written through the Double setter as a combined 155.55.
      Double fc = incdtls0001.getManagedFundsIncomeTaxFrankingCreditsShareA();
      fc = addDouble(fc, incdtls0001.getSumFromPath(
              "TrustIncome/TrustCreditsIncomeTaxOffsets/FrankingCreditsShareA"));
      fc = addDouble(fc, incdtls0001.getSumFromPath(
              "Partnerships/PartnershipsCreditsIncomeTaxOffsets/FrankingCreditsShareA"));
      if (fc == null) IncomeTax_FrankingCreditsShare_Amount.setZalrotroElementValue(null);
      else IncomeTax_FrankingCreditsShare_Amount.setZalrotroElementValueDouble(fc);

      // Credit for amounts withheld where TFN not quoted
      Double notfn =
          incdtls0001.getManagedFundsCreditForAmountsWithheldWhereTFNNotQuotedA();
      notfn =
              addDouble(notfn,
                      incdtls0001.getSumFromPath(
                              "TrustIncome/TrustCreditsIncomeTaxOffsets/PayAsYouGoWithholdingCreditForTaxWithheldInvestmentsTFNNotQuotedShareA"));
      notfn =
              addDouble(notfn,
                      incdtls0001.getSumFromPath(
                              "Partnerships/PartnershipsCreditsIncomeTaxOffsets/PayAsYouGoWithholdingCreditForTaxWithheldInvestmentsTFNNotQuotedShareA"));
      if (notfn == null) IncomeTax_PayAsYouGoWithholding_CreditForTaxWithheldInvestmentsTFNNotQuotedShare_Amount.setZalrotroElementValue(null);
      else IncomeTax_PayAsYouGoWithholding_CreditForTaxWithheldInvestmentsTFNNotQuotedShare_Amount.setZalrotroElementValueDouble(notfn);

      // Closely held trust withholding has no managed-fund part; only the partnership and trust
      // paths are summed.
      Double chw = incdtls0001.getSumFromPath(
              "Partnerships/PartnershipsCreditsIncomeTaxOffsets/PayAsYouGoWithholdingCreditTaxWithheldCloselyHeldTrustShareA");
      chw = addDouble(chw, incdtls0001.getSumFromPath(
              "TrustIncome/TrustCreditsIncomeTaxOffsets/PayAsYouGoWithholdingCreditTaxWithheldCloselyHeldTrustShareA"));
      if (chw == null) IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldCloselyHeldTrustShare_Amount.setZalrotroElementValue(null);
      else IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldCloselyHeldTrustShare_Amount.setZalrotroElementValueDouble(chw);

      // Trustee tax paid takes the managed-fund and trust amounts only; no partnership path is
      // read.
      Double pbt = incdtls0001.getManagedFundsIncomeTaxCreditTrusteeTaxPaidTotalA();
      pbt = addDouble(pbt, incdtls0001.getSumFromPath(
              "TrustIncome/TrustCreditsIncomeTaxOffsets/CreditTrusteeTaxPaidTotalA"));
      if (pbt == null) IncomeTax_CreditTrusteeTaxPaidShare_Amount.setZalrotroElementValue(null);
      else IncomeTax_CreditTrusteeTaxPaidShare_Amount.setZalrotroElementValueDouble(pbt);

      Double frc =
          incdtls0001.getManagedFundsCreditTaxWithheldForeignResidentShareA();
      frc = addDouble(frc, incdtls0001.getSumFromPath(
              "TrustIncome/TrustCreditsIncomeTaxOffsets/PayAsYouGoWithholdingCreditTaxWithheldForeignResidentShareA"));
      frc = addDouble(frc,
              incdtls0001.getSumFromPath(
              "Partnerships/PartnershipsCreditsIncomeTaxOffsets/PayAsYouGoWithholdingCreditTaxWithheldForeignResidentShareA"));
      if (frc == null) IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldForeignResidentShare_Amount.setZalrotroElementValue(null);
      else IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldForeignResidentShare_Amount.setZalrotroElementValueDouble(frc);

      // The rental affordability offset share sums managed funds, trust and partnership, and is
      // written unrounded.
      Double nra =
          incdtls0001.getManagedFundsTaxOffsetClaimNationalRentalAffordabilityScheme();
      nra = addDouble(nra, incdtls0001.getSumFromPath(
              "TrustIncome/TrustCreditsIncomeTaxOffsets/TaxOffsetClaimNationalRentalAffordabilitySchemeEntitlementShareA"));
      nra = addDouble(nra, incdtls0001.getSumFromPath(
          "Partnerships/PartnershipsCreditsIncomeTaxOffsets/TaxOffsetClaimNationalRentalAffordabilitySchemeEntitlementShareA"));
      if (nra == null) TaxOffsetClaim_NationalRentalAffordabilitySchemeEntitlementShare_Amount.setZalrotroElementValue(null);
      else TaxOffsetClaim_NationalRentalAffordabilitySchemeEntitlementShare_Amount.setZalrotroElementValueDouble(nra);

      // business PAYG withholding credits
      IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldBusinessVoluntaryAgreement_Amount.setZalrotroElementValueDouble(incdtls0001.getBusinessIncomePaymentSummariesPAYGWVoluntaryAgreement());
      // These business withholding amounts, including the voluntary-agreement one just above, go
      // straight to the Double setter with no null branch of their own, so
      // setZalrotroElementValueDouble decides how an absent value is shown. Labour hire
      // withholding below is instead null-checked and truncated.
      IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldBusinessABNNotQuoted_Amount.setZalrotroElementValueDouble(incdtls0001.getBusinessIncomePaymentSummariesPAYGWABNNotQuoted());
      IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldBusinessForeignResident_Amount.setZalrotroElementValueDouble(incdtls0001.getBusinessIncomePaymentSummariesPAYGWForeignResident());
      Double lhaow = incdtls0001.getBusinessIncomePaymentSummariesPAYGWLabourHireOrOtherPayments();
      if (lhaow == null) IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldBusinessLabourHireOrOtherPayments_Amount.setZalrotroElementValue(null);
      else IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldBusinessLabourHireOrOtherPayments_Amount.setZalrotroElementValue("" + lhaow.intValue());

      // international dealings
      Double cfcatt = incdtls0001.getManagedFundsControlledForeignCompaniesAttributableIncomeA();
      // Controlled foreign company and transferor trust attributable income each add a
      // managed-fund amount to a single foreign-entities path and are truncated.
      cfcatt = addDouble(cfcatt, incdtls0001.getSumFromPath(
              "ForeignEntities/IncomeControlledForeignCompaniesAttributableIncomeA"));
      if (cfcatt == null) Income_ControlledForeignCompaniesAttributableIncome_Amount.setZalrotroElementValue(null);
      else Income_ControlledForeignCompaniesAttributableIncome_Amount.setZalrotroElementValue("" + cfcatt.intValue());
      Double ttatt = incdtls0001.getManagedFundsTransferorTrustAttributedForeignIncomeA();
      ttatt = addDouble(ttatt,
              incdtls0001.getSumFromPath("ForeignEntities/InternationalDealingsTransferorTrustAttributedForeignIncomeA"));
      if (ttatt == null) InternationalDealings_TransferorTrustAttributedForeignIncome_Amount.setZalrotroElementValue(null);
      else InternationalDealings_TransferorTrustAttributedForeignIncome_Amount.setZalrotroElementValue("" + ttatt.intValue());
      // Gross foreign income adds the managed-fund gross to five gross paths: foreign employment,
      // foreign pensions, foreign rent, foreign financial investments and other foreign income. No
      // deductions are taken off this total.
      Double fig = incdtls0001.getManagedFundsForeignIncomeGrossA();
      fig = addDouble(fig,
              incdtls0001.getSumFromPath("ForeignIncome/ForeignIncomeEmploymentDetails/InternationalDealingsGrossA"));
      fig = addDouble(fig,
              incdtls0001.getSumFromPath("ForeignPensionsOrAnnuities/IncomeInsuranceLifePremiumDirectGrossA"));
      fig = addDouble(fig,
              incdtls0001.getSumFromPath("OtherForeignIncome/ForeignRentalIncomeDetails/InternationalDealingsA"));
      fig = addDouble(fig,
              incdtls0001.getSumFromPath("OtherForeignIncome/ForeignFinancialInvestmentDetails/InternationalDealingsForeignSourceCompanyIncomeOtherA"));
      fig = addDouble(fig,
              incdtls0001.getSumFromPath("OtherForeignIncome/OtherForeignIncomeDetails/InternationalDealingsForeignSourceIncomeOtherA"));

      if (fig == null) InternationalDealings_ForeignIncomeGross_Amount.setZalrotroElementValue(null);
      else InternationalDealings_ForeignIncomeGross_Amount.setZalrotroElementValue("" + fig.intValue());

      // Foreign employment income is written only when its gross path has a value, with
      // ExpenseDeductionsA then taken off: 40000 gross less 1500 of deductions is written as
      // 38500.
      Double fei = incdtls0001.getSumFromPath("ForeignIncome/ForeignIncomeEmploymentDetails/InternationalDealingsGrossA");
      if (fei == null) {
        InternationalDealings_ForeignEmploymentIncomeOther_Amount.setZalrotroElementValue(null);
      } else {
        fei = subtractDouble(fei,
                incdtls0001.getSumFromPath("ForeignIncome/ExpenseDeductionsA"));
        InternationalDealings_ForeignEmploymentIncomeOther_Amount.setZalrotroElementValue("" + fei.intValue());
      }

      // foreign pension: undeducted purchase price and net pension after deductions
      Double upp =
          incdtls0001.getSumFromPath(
              "ForeignPensionsOrAnnuities/InternationalDealingsForeignPensionOrAnnuityIncomeUndeductedPurchasePriceA");
      // wo is the net foreign pension, the gross pension less the pension deductions; upp only
      // decides which of the two pension fields receives it.
      Double wo =
          incdtls0001.getSumFromPath(
              "ForeignPensionsOrAnnuities/IncomeInsuranceLifePremiumDirectGrossA");
      wo =
          subtractDouble(
              wo,
              incdtls0001.getSumFromPath(
                  "ForeignPensionsOrAnnuities/ExpenseForeignIncomeDeductionsA"));

      // With no purchase price recorded, the net pension goes to the without-purchase-price field
      // and the purchase-price field shows 0; both stay blank only when there is no pension
      // either.
      if (upp == null) {
        if (wo == null) {
          InternationalDealings_ForeignPensionOrAnnuityIncomeWithoutUndeductedPurchasePrice_Amount.setZalrotroElementValue(
              null);
          InternationalDealings_ForeignPensionOrAnnuityIncomeUndeductedPurchasePrice_Amount
              .setZalrotroElementValue(null);
        } else {
          InternationalDealings_ForeignPensionOrAnnuityIncomeWithoutUndeductedPurchasePrice_Amount
              .setZalrotroElementValue("" + wo.intValue());
          InternationalDealings_ForeignPensionOrAnnuityIncomeUndeductedPurchasePrice_Amount
              .setZalrotroElementValue("0");
        }
      } else if (upp == 0.0) {
        // A zero purchase price with no pension still writes 0 to both fields, whereas a missing
        // purchase price with no pension leaves both blank.
        if (wo == null) {
          InternationalDealings_ForeignPensionOrAnnuityIncomeWithoutUndeductedPurchasePrice_Amount
              .setZalrotroElementValue("0");
          InternationalDealings_ForeignPensionOrAnnuityIncomeUndeductedPurchasePrice_Amount
              .setZalrotroElementValue("0");
        } else {
          InternationalDealings_ForeignPensionOrAnnuityIncomeWithoutUndeductedPurchasePrice_Amount
              .setZalrotroElementValue("" + wo.intValue());
          InternationalDealings_ForeignPensionOrAnnuityIncomeUndeductedPurchasePrice_Amount
              .setZalrotroElementValue("0");
        }
      } else if (upp > 0.0) {
        // The purchase-price field takes the net pension wo, not the purchase price. Example: upp
        // 1200 with a gross of 8000 and 500 of deductions gives wo 7500, so this field shows 7500
        // and the other shows 0.
        if (wo == null)
          InternationalDealings_ForeignPensionOrAnnuityIncomeUndeductedPurchasePrice_Amount
              .setZalrotroElementValue("0");
        else
          InternationalDealings_ForeignPensionOrAnnuityIncomeUndeductedPurchasePrice_Amount
              .setZalrotroElementValue("" + wo.intValue());
        InternationalDealings_ForeignPensionOrAnnuityIncomeWithoutUndeductedPurchasePrice_Amount
            .setZalrotroElementValue("0");
      } else {
        // Reached for a negative purchase price, or a NaN, which fails every comparison above;
        // both fields are cleared.
        InternationalDealings_ForeignPensionOrAnnuityIncomeUndeductedPurchasePrice_Amount.setZalrotroElementValue(
            null);
        InternationalDealings_ForeignPensionOrAnnuityIncomeWithoutUndeductedPurchasePrice_Amount
            .setZalrotroElementValue(null);
      }

      // deduction is the lesser of the net pension and the individually calculated amount
      Double net = roundDown(wo);
      if (net == null) {
        IncomeTax_Deduction_ForeignPensionAnnuityIncomeUndeductedPurchasePrice_Amount.setZalrotroElementValue(
            null);
      } else {
        // intValue truncates, so a net that is still below 1 after roundDown gives a deduction of
        // 0 without consulting the individually calculated amount.
        if (net.intValue() <= 0) {
          IncomeTax_Deduction_ForeignPensionAnnuityIncomeUndeductedPurchasePrice_Amount.setZalrotroElementValue(
              "0");
        } else {
          Double indvidiuallycacled = incdtls0001.getDeductionForeignUPP();
          // The comparison unboxes both Doubles, so this branch relies on getDeductionForeignUPP
          // returning a value. Example: a net of 7500 with an individually calculated 1200 writes
          // 1200, while an individually calculated 9000 writes 7500.
          if (indvidiuallycacled < net)
            IncomeTax_Deduction_ForeignPensionAnnuityIncomeUndeductedPurchasePrice_Amount
                .setZalrotroElementValue("" + indvidiuallycacled.intValue());
          else
            IncomeTax_Deduction_ForeignPensionAnnuityIncomeUndeductedPurchasePrice_Amount
                .setZalrotroElementValue("" + net.intValue());
        }
      }

      // Foreign rent adds the managed-fund rent to the other-foreign-income rent. The deductions
      // are taken off that rent only when it is positive, so a zero or negative rent is never
      // reduced further. Example: rent of 4000 less 600 gives 3400, plus 200 of managed-fund rent
      // gives 3600.
      Double fr = incdtls0001.getManagedFundsForeignRentA();

      Double ofr = incdtls0001.getSumFromPath("OtherForeignIncome/ForeignRentalIncomeDetails/InternationalDealingsA");
      if (ofr != null && ofr > 0.0) ofr = subtractDouble(ofr, incdtls0001.getSumFromPath("OtherForeignIncome/ExpenseForeignIncomeDeductionsA"));
      fr = addDouble(fr, ofr);
      if (fr == null) InternationalDealings_ForeignRent_Amount.setZalrotroElementValue(null);
      else InternationalDealings_ForeignRent_Amount.setZalrotroElementValue("" + fr.intValue());

      // Foreign source company income adds the managed-fund net amount to the financial-investment
      // income. investB, that income combined with the New Zealand franking credits and the tax
      // offset, is tested only for null to decide whether the other-foreign-income deductions are
      // taken off; its value is not used beyond that test.
      Double fsco = incdtls0001.getManagedFundsIncomeInternationalDealingsNetA();
      Double investA = incdtls0001.getSumFromPath("OtherForeignIncome/ForeignFinancialInvestmentDetails/InternationalDealingsForeignSourceCompanyIncomeOtherA");
      Double investB = addDouble(investA, incdtls0001.getSumFromPath("OtherForeignIncome/ForeignFinancialInvestmentDetails/IncomeTaxFrankingCreditsNewZealandA"));
      investB = addDouble(investB, incdtls0001.getSumFromPath("OtherForeignIncome/ForeignFinancialInvestmentDetails/InternationalDealingsTaxOffsetA"));
      fsco = addDouble(fsco, investA);
      if (investB != null) fsco = subtractDouble(fsco, incdtls0001.getSumFromPath("OtherForeignIncome/ExpenseForeignIncomeDeductionsA"));
      if (fsco == null) InternationalDealings_ForeignSourceCompanyIncomeOther_Amount.setZalrotroElementValue(null);
      else InternationalDealings_ForeignSourceCompanyIncomeOther_Amount.setZalrotroElementValue("" + fsco.intValue());

      // ofido plays the same role for other foreign income: it is only a presence test that gates
      // the deduction, and only ofid is written out.
      Double ofid = incdtls0001.getSumFromPath("OtherForeignIncome/OtherForeignIncomeDetails/InternationalDealingsForeignSourceIncomeOtherA");
      Double ofido = addDouble(ofid, incdtls0001.getSumFromPath("OtherForeignIncome/OtherForeignIncomeDetails/InternationalDealingsTaxOffsetA"));
      if (ofido != null) ofid = subtractDouble(ofid, incdtls0001.getSumFromPath("OtherForeignIncome/ExpenseForeignIncomeDeductionsA"));
      if (ofid == null) InternationalDealings_ForeignSourceIncomeOther_Amount.setZalrotroElementValue(null);
      else InternationalDealings_ForeignSourceIncomeOther_Amount.setZalrotroElementValue("" + ofid.intValue());

      // New Zealand franking credits add the managed-fund amount to the financial-investment path
      // and are truncated.
      Double fcnz = incdtls0001.getManagedFundsFrankingCreditsNewZealandA();
      fcnz = addDouble(fcnz, incdtls0001.getSumFromPath("OtherForeignIncome/ForeignFinancialInvestmentDetails/IncomeTaxFrankingCreditsNewZealandA"));
      if (fcnz == null) IncomeTax_FrankingCreditsNewZealand_Amount.setZalrotroElementValue(null);
      else IncomeTax_FrankingCreditsNewZealand_Amount.setZalrotroElementValue("" + fcnz.intValue());

      // Exempt foreign employment income is the separate exempt amount less ExpenseDeductionsA,
      // plus the exempt amount reported under salary or wages. The deduction applies only when the
      // separate amount exists.
      Double efei = incdtls0001.getSumFromPath("ForeignIncome/ExemptForeignIncome/InternationalDealingsExemptForeignEmploymentIncomeA");
      if (efei != null) efei = subtractDouble(efei, incdtls0001.getSumFromPath("ForeignIncome/ExpenseDeductionsA"));
      efei = addDouble(efei, incdtls0001.getSumFromPath("Income/OrganisationNameDetails/SalaryOrWages/ExemptForeignEmployment/InternationalDealingsIncomeA"));
      // A total of exactly 0.0 is cleared like a missing one, so 2000 of exempt income fully
      // offset by 2000 of deductions leaves the field blank.
      if (efei == null || efei.doubleValue() == 0.0)  InternationalDealings_ExemptForeignEmploymentIncome_Amount.setZalrotroElementValue(null);
      else InternationalDealings_ExemptForeignEmploymentIncome_Amount.setZalrotroElementValue("" + efei.intValue());

      // Written by string concatenation of the getter's result, with no null branch and no
      // intValue truncation, unlike the neighbouring fields; the forestry amount below is written
      // the same way.
      IncomeTax_LifeInsuranceCompaniesAndFriendlySocietiesBonuses_Amount.setZalrotroElementValue("" + incdtls0001.getIncomeOtherBonusesFromLifeInsuranceAndFriendlySocieties());

      Income_ForestryManagedInvestmentScheme_Amount.setZalrotroElementValue("" + incdtls0001.getIncomeOtherForestryManagedInvestments());

      // The trust franked non-primary share adds the managed-fund amount to the trust path and is
      // truncated.
      Double tfnpp =
          incdtls0001.getManagedFundsIncomeTrustFrankedNonPrimaryProductionShareA();
      tfnpp = addDouble(tfnpp, incdtls0001.getSumFromPath(
          "TrustIncome/TrustNonPrimaryProduction/TrustFrankedNonPrimaryProductionShareA"));
      if (tfnpp == null)
        Income_TrustFrankedNonPrimaryProductionShare_Amount.setZalrotroElementValue(null);
      else
        Income_TrustFrankedNonPrimaryProductionShare_Amount.setZalrotroElementValue(
                "" + tfnpp.intValue());

      // The trust non-primary net share, excluding capital gains and foreign income, follows the
      // same managed-fund-plus-trust pattern.
      Double tinpp =
          incdtls0001.getManagedFundsIncomeNonPrimaryProductionNetA();
      tinpp = addDouble(tinpp, incdtls0001.getSumFromPath(
              "TrustIncome/TrustNonPrimaryProduction/TrustLessNetCapitalGainAndForeignIncomeNonPrimaryProductionShareA"));
      if (tinpp == null)
        Income_TrustLessNetCapitalGainAndForeignIncomeNonPrimaryProductionShare_Amount.setZalrotroElementValue(
            null);
      else
        Income_TrustLessNetCapitalGainAndForeignIncomeNonPrimaryProductionShare_Amount.setZalrotroElementValue(
            "" + tinpp.intValue());

      // Capital gains withholding comes only from managed funds and is written through the Double
      // setter unrounded.
      Double cgtfrw =
              incdtls0001.getManagedFundsCreditForCapitalGainsWithheldFromForeignResidentsA();
      if (cgtfrw == null)
        IncomeTax_PayAsYouGoWithholding_CreditForCapitalGainsWithheldFromForeignResidents_Amount.setZalrotroElementValue(null);
      else
        IncomeTax_PayAsYouGoWithholding_CreditForCapitalGainsWithheldFromForeignResidents_Amount.setZalrotroElementValueDouble(cgtfrw);

    }

    // Totals are recomputed only after the branch above has finished, so they read the newly
    // loaded or cleared values; this happens for a real model and a null one alike.
    updateTotalTaxWithheld();
    updateTotalSupplementIncome();
    updateTotalIncomeOrLoss();
    updateTotalIncomeLessDeductions();
    updateTaxableIncome();

    // If empty we at least want to read in a zero
    String val = Income_Net_Amount.getZalrotroElementValue();
    // Null and empty text both count as empty here; a value already present, including a negative
    // one, is left unchanged.
    if (val == null || val.isEmpty()) {
      Income_Net_Amount.setZalrotroElementValue("0");
    }


    // Runs only after Income_Net_Amount has been given at least 0 above.
    calculateInvestmentLoss();
    calculateRentalLoss();
    calculateEstimatedIncome();
    calculateLowIncomeSuperEligible();

    // Display everything we read in.
    expandTitlePanes();
  }

  /**
   * Supplies an IITR0008 where the inherited controller expects an IITR0007, which pairs this
   * controller with that model type; the return statement only compiles because IITR0008 is a
   * subtype of IITR0007.
   */
  @Override
  protected IITR0007 createModel() throws Exception {
    return new IITR0008();
  }
}
