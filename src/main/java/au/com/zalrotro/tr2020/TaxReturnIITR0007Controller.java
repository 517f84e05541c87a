/*
 * Drives a JavaFX tax-return form for the IITR0007 model, on top of the previous year's
 * controller. It loads a saved return into the form, pre-fills income, withholding and credit
 * boxes from an INCDTLS0001 income-details model and an RNTLPRPTY0001 rental model, and keeps
 * derived totals in step as boxes change. Data flows from setModel, setModelINCDTLS0001 or
 * setModelRNTLPRPTY0001 into label widgets, then through a fixed chain of recalculations that read
 * those widgets back as Doubles. Listeners registered in initialize and the two ...Init methods
 * rerun the totals when a source box changes. The stored income-details model and the inherited
 * ei_TotalIncome value are shared between methods, so the order in which the recalculations run
 * matters.
 */
package au.com.zalrotro.tr2020;

import au.com.zalrotro.tr2018.ZalrotroLabelCGTCodeComboAbstract;
import au.com.zalrotro.tr2018.TaxReturnIITR0005NonCommercialLosses;
import au.com.zalrotro.tr2018.TaxReturnIITR0005OtherDeduction;
import au.com.zalrotro.tr2018.TaxReturnIITR0005OtherIncome;
import au.com.zalrotro.tr2018.TaxReturnIITR0005PrivateHealthInsurance;
import au.com.zalrotro.tr2019.TaxReturnIITR0006Controller;
import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.trn.IITR0007;
import au.com.zalrotro.trn.INCDTLS0001;
import au.com.zalrotro.trn.RNTLPRPTY0001;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroLabelText;
import au.com.zalrotro.widget.ZalrotroLabelTwoDecimalPositiveAmountTR;
import au.com.zalrotro.widget.ZalrotroLabelZeroDecimalPositiveAmountTR;
import au.com.zalrotro.widget.ZalrotroPane;

import java.util.ArrayList;
import java.util.List;

import javafx.fxml.FXML;
import javafx.scene.Node;

import org.w3c.dom.Document;

/**
 * Overrides the inherited totals, loaders and listener setup. Because these are overrides, any
 * inherited code that calls them through an instance of this class runs the bodies below, not the
 * inherited ones.
 */
public class TaxReturnIITR0007Controller extends TaxReturnIITR0006Controller {

  /**
   * The return being edited. getModel hands it out, and setModel replaces it, creating an empty
   * one through createModel when given null.
   */
  private IITR0007 iitr0007;
  /**
   * Income details last passed to setModelINCDTLS0001, or null when none were given.
   * updateReportableFBAndSuper reads this field again each time the return type changes, so the
   * fringe-benefit and super boxes can only be refilled from details that are still stored here.
   */
  protected INCDTLS0001 incdtls0001;
  /**
   * The two-decimal fields here are mostly filled with setZalrotroElementValueDouble, keeping cents.
   * The zero-decimal fields mostly get a whole-number string from intValue.
   */
  @FXML
  protected ZalrotroLabelTwoDecimalPositiveAmountTR  Income_InternationalDealings_TaxOffset_Amount;
  /**
   * Filled from one income-details path. calculateInvestmentLoss adds this amount to its total
   * instead of subtracting it, and updateTotalSupplementIncome counts it in the supplement total.
   */
  @FXML
  protected ZalrotroLabelZeroDecimalPositiveAmountTR  Income_DepreciatingAssets_IntangibleBalancingAdjustment_Amount;
  /**
   * Filled from one income-details path. updateTotalSupplementIncome adds it, while
   * calculateRentalLoss subtracts it from the rent-related deductions.
   */
  @FXML
  protected ZalrotroLabelZeroDecimalPositiveAmountTR  Income_DepreciatingAssetsAssessableIncomeFromBalancingAdjustmentEventsTotal_Amount;
  /**
   * Holds the figure built in setModelINCDTLS0001 from three rounded-down parts and one unrounded
   * part. Both the supplement total and the estimated-income total add it.
   */
  @FXML
  protected ZalrotroLabelZeroDecimalPositiveAmountTR  IncomeTax_IncomeCategory1Other_Amount;
  /**
   * Filled with the rounded-down figure from getIncomeOtherCategory2ATOInterest. Both the
   * supplement and estimated-income totals read it.
   */
  @FXML
  protected ZalrotroLabelZeroDecimalPositiveAmountTR  IncomeTax_IncomeCategory2Total_Amount;
  @FXML
  protected ZalrotroLabelZeroDecimalPositiveAmountTR  IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldLumpSumPaymentsInArrears_Amount;
  /**
   * Set from the special-professional sum after its two deductions are taken off, with negative
   * results shown as 0.
   */
  @FXML
  protected ZalrotroLabelZeroDecimalPositiveAmountTR  Income_SpecialProfessional_Amount;  
  /**
   * Filled from getIncomeOtherFinancialInvestments and subtracted in calculateInvestmentLoss.
   */
  @FXML
  protected ZalrotroLabelZeroDecimalPositiveAmountTR  IncomeTax_FinancialInvestmentsOther_Amount;  
  /**
   * Holds the miscellaneous figure that setModelINCDTLS0001 floors at zero before adding two
   * further parts. Both the supplement and estimated-income totals read it.
   */
  @FXML
  protected ZalrotroLabelZeroDecimalPositiveAmountTR  IncomeTax_IncomeCategoryMiscellaneousOther_Amount;  
  /**
   * Filled with cents from the managed-funds figure plus the trust and partnership paths for the
   * same credit.
   */
  @FXML
  protected ZalrotroLabelTwoDecimalPositiveAmountTR  IncomeTax_PayAsYouGoWithholding_CreditForTaxWithheldWhereABNNotQuoted_Amount;
  @FXML
  protected ZalrotroLabelTwoDecimalPositiveAmountTR  IncomeTax_FrankingCreditsShare_Amount;
  @FXML
  protected ZalrotroLabelTwoDecimalPositiveAmountTR  IncomeTax_PayAsYouGoWithholding_CreditForTaxWithheldInvestmentsTFNNotQuotedShare_Amount;
  @FXML
  protected ZalrotroLabelTwoDecimalPositiveAmountTR  IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldCloselyHeldTrustShare_Amount;
  @FXML
  protected ZalrotroLabelTwoDecimalPositiveAmountTR  IncomeTax_CreditTrusteeTaxPaidShare_Amount;
  @FXML
  protected ZalrotroLabelTwoDecimalPositiveAmountTR  IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldForeignResidentShare_Amount;
  @FXML
  protected ZalrotroLabelTwoDecimalPositiveAmountTR  TaxOffsetClaim_NationalRentalAffordabilitySchemeEntitlementShare_Amount;
  /**
   * Unlike the neighbouring withholding credits, this zero-decimal box is written straight from
   * the getter through setZalrotroElementValueDouble, with no null check in front.
   */
  @FXML
  protected ZalrotroLabelZeroDecimalPositiveAmountTR IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldBusinessVoluntaryAgreement_Amount;
  @FXML
  protected ZalrotroLabelTwoDecimalPositiveAmountTR  IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldBusinessABNNotQuoted_Amount;
  @FXML
  protected ZalrotroLabelTwoDecimalPositiveAmountTR  IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldBusinessForeignResident_Amount;
  @FXML
  protected ZalrotroLabelZeroDecimalPositiveAmountTR IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldBusinessLabourHireOrOtherPayments_Amount;
  /**
   * setModelINCDTLS0001 leaves this box empty, not "0", when its computed amount is zero.
   */
  @FXML
  protected ZalrotroLabelZeroDecimalPositiveAmountTR InternationalDealings_ExemptForeignEmploymentIncome_Amount;
  @FXML
  protected ZalrotroLabelTwoDecimalPositiveAmountTR IncomeTax_PayAsYouGoWithholding_CreditForCapitalGainsWithheldFromForeignResidents_Amount;
  @FXML
  protected ZalrotroLabelZeroDecimalPositiveAmountTR IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldSalaryOrWages_Amount;
  @FXML
  protected ZalrotroLabelZeroDecimalPositiveAmountTR Income_SalaryOrWages_Amount;
  /**
   * Filled with cents from its own path. setModelINCDTLS0001 also adds the same sum into the
   * Australian government allowances box, and that is how this amount reaches the net income
   * total.
   */
  @FXML
  protected ZalrotroLabelTwoDecimalPositiveAmountTR  Income_CommunityDevelopmentEmploymentProject_Amount;
  @FXML
  protected ZalrotroLabelZeroDecimalPositiveAmountTR  IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldUnusedAnnualOrLongServiceLeavePaymentLumpSumA_Amount;
  @FXML
  protected ZalrotroLabelZeroDecimalPositiveAmountTR  Income_UnusedAnnualOrLongServiceLeavePaymentLumpSumA_Amount;
  @FXML
  protected ZalrotroLabelZeroDecimalPositiveAmountTR  IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldUnusedAnnualOrLongServiceLeavePaymentLumpSumB_Amount;
  @FXML
  protected ZalrotroLabelZeroDecimalPositiveAmountTR  Income_UnusedAnnualOrLongServiceLeavePaymentLumpSumB_Amount;
  @FXML
  protected ZalrotroLabelZeroDecimalPositiveAmountTR  IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldEmploymentTerminationPayment_Amount;
  @FXML
  protected ZalrotroLabelZeroDecimalPositiveAmountTR  Income_EmploymentTerminationPaymentTaxable_Amount;
  @FXML
  protected ZalrotroLabelZeroDecimalPositiveAmountTR  IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldSuperannuationLumpSumPayment_Amount;
  @FXML
  protected ZalrotroLabelZeroDecimalPositiveAmountTR  Income_Superannuation_LumpSumPaymentTaxableComponentTaxedElement_Amount;
  @FXML
  protected ZalrotroLabelZeroDecimalPositiveAmountTR  Income_Superannuation_LumpSumPaymentTaxableComponentUntaxedElement_Amount;
  /**
   * Read by updateTotalSupplementIncome and calculateEstimatedIncome. No code shown here fills it.
   */
  @FXML
  protected ZalrotroLabelZeroDecimalPositiveAmountTR IncomeTax_AssessableFirstHomeSuperSaverReleased_Amount;
  @FXML
  protected ZalrotroLabelZeroDecimalPositiveAmountTR IncomeTax_AssessableFirstHomeSuperSaverReleasedTaxWithheld_Amount;
  
  /**
   * The error display goes to the superclass constructor. The catch blocks in this class report
   * through the inherited errorDisplay field.
   */
  public TaxReturnIITR0007Controller(ErrorDisplay ed) {
    super(ed);
  }
  
  /**
   * Calls super.initialize first so the inherited setup has run before the extra listener is
   * attached to the return-type box.
   */
  @Override
  public void initialize() {
    super.initialize();
    // On each change of return type, refills the fringe-benefit and employer-super boxes, because
    // their empty value depends on whether the return is "Short". Any exception is shown through
    // the error display rather than thrown out of the listener.
    IncomeTax_ReturnType_Code.setSingleChangeListener((obs, oldValue, newValue) -> {
      try {
        updateReportableFBAndSuper();
      } catch (Exception e) {
        errorDisplay.displayError(e.getMessage());
      }
    });
  }
  
  /**
   * Fills the two reportable fringe-benefit boxes and the employer-reportable super box from the
   * stored income details. It must run before calculateLowIncomeSuperEligible and
   * calculateEstimatedIncome, because both read these boxes back.
   */
  protected void updateReportableFBAndSuper() throws Exception {
    // Chooses the value for a box whose source sums are all null: blank for a "Short" return, "0"
    // for any other return type.
    String shortVal = "0";
    if ("Short".equals(IncomeTax_ReturnType_Code.getZalrotroElementValue())) {
      shortVal = null;
    }
      
    // Only this branch depends on the return type. Without income details, all three boxes are set
    // to "0".
    if (incdtls0001 != null) {
      // Ineligible fringe benefits add the salary-or-wages and foreign-employment non-exempt
      // amounts. For example, 1500.80 and 499.50 sum to 2000.30, which is shown as "2000".
      Double rfb = incdtls0001.getSalaryOrWagesReportableFringeBenefitsNotExempt();
      rfb = addDouble(rfb, incdtls0001.getForeignEmploymentReportableFringeBenefitsNotExempt());
      if (rfb == null) {
        Income_FringeBenefitsReportable_Amount_INELIGIBLE.setZalrotroElementValue(shortVal);
      } else {
        Income_FringeBenefitsReportable_Amount_INELIGIBLE.setZalrotroElementValue("" + rfb.intValue());
      }
      // Eligible fringe benefits are built the same way from the two exempt amounts.
      Double rfbe = incdtls0001.getSalaryOrWagesReportableFringeBenefitsExempt();
      rfbe = addDouble(rfbe, incdtls0001.getForeignEmploymentReportableFringeBenefitsExempt());
      if (rfbe == null) {
        Income_FringeBenefitsReportable_Amount_ELIGIBLE.setZalrotroElementValue(shortVal);
      } else {
        Income_FringeBenefitsReportable_Amount_ELIGIBLE.setZalrotroElementValue("" + rfbe.intValue());
      }
      // Employer-reportable super sums four paths: salary or wages, foreign employment, attributed
      // personal services and business payment summaries. Truncation makes 1000.99 show as "1000".
      Double rsup = incdtls0001.getSumFromPath("Income/OrganisationNameDetails/SalaryOrWages/SuperannuationContributionEmployerReportableA");
      rsup = addDouble(rsup, incdtls0001.getSumFromPath("Income/OrganisationNameDetails/ForeignEmployment/SuperannuationContributionEmployerReportableA"));
      rsup = addDouble(rsup, incdtls0001.getSumFromPath("Income/OrganisationNameDetails/AttributedPersonalServicesIncome/SuperannuationContributionEmployerReportableA"));
      rsup = addDouble(rsup, incdtls0001.getSumFromPath("BusinessIncomePaymentSummaries/SuperannuationContributionEmployerContributionsA"));
      if (rsup == null) {
        SuperannuationContribution_EmployerReportable_Amount.setZalrotroElementValue(shortVal);
      } else {
        SuperannuationContribution_EmployerReportable_Amount.setZalrotroElementValue("" + rsup.intValue());
      }
    } else {
      Income_FringeBenefitsReportable_Amount_INELIGIBLE.setZalrotroElementValue("0");
      Income_FringeBenefitsReportable_Amount_ELIGIBLE.setZalrotroElementValue("0");
      SuperannuationContribution_EmployerReportable_Amount.setZalrotroElementValue("0");
    }
      
  }
  
  /**
   * Writes into the form's total box of that name, which saving writes into the IITR0007 model
   * (into the model itself where the form has no such box). A null sum clears it; otherwise the
   * total is stored truncated.
   */
  @Override
  protected void updateIITR0005FieldSum(String fieldname, Double amount, ZalrotroLabelText label) throws Exception {
    // Adds the amount to the box's value and truncates. For example, 100.6 plus 50.9 gives 151.5,
    // which is stored as "151"; if the sum comes back null, the field is cleared.
    Double total = addDouble(amount, label);
    if (total == null) {
      setIITR0005FieldSum(fieldname, null);
    } else {
      setIITR0005FieldSum(fieldname, "" + total.intValue());
    }
  }

  /**
   * Same steps as the overload above, but both addends come from boxes. For example, 200.5 and
   * 99.7 give 300.2, which is stored as "300".
   */
  @Override
  protected void updateIITR0005FieldSum(String fieldname, ZalrotroLabelText label1, ZalrotroLabelText label2) throws Exception {
    Double total = addDouble(label1, label2);
    if (total == null) {
      setIITR0005FieldSum(fieldname, null);
    } else {
      setIITR0005FieldSum(fieldname, "" + total.intValue());
    }
  }
  
  /**
   * Returns the field, so before the first setModel call this can be null.
   */
  @Override
  protected ZalrotroElement getModel() {
    return iitr0007;
  }
  
  /**
   * Supplies the empty model that setModel uses for a null argument. An override changes what type
   * of model is created.
   */
  protected IITR0007 createModel() throws Exception {
    return new IITR0007();
  }
  
  /**
   * Loads a saved return: stores or creates the model, removes the rows and combos built for any
   * earlier return, loads the model's document into the form, rebuilds one row per saved repeating
   * element, then resets the title panes.
   */
  public void setModel(IITR0007 iitr0007) throws Exception {
    
    
    this.iitr0007 = iitr0007;
    // The field gets a fresh model here, but the parameter stays null.
    if (iitr0007 == null) {
      this.iitr0007 = createModel();
    }
    
    
    // Matching rows are gathered first and removed afterwards, because removing from the children
    // list while the for-each loop walks it would change the list being iterated.
    ArrayList<Node> remove = new ArrayList<>();
    for (Node n : othernonsup.getChildren()) {
      if (n instanceof TaxReturnIITR0005PrivateHealthInsurance) {
        remove.add(n);
      }
    }
    
    // Only private-health-insurance rows are taken out. Other children of this box stay.
    othernonsup.getChildren().removeAll(remove);
    
    remove = new ArrayList<>();
    // Same two-step removal for the non-commercial loss rows in the business-income box.
    for (Node n : supbusinc.getChildren()) {
      if (n instanceof TaxReturnIITR0005NonCommercialLosses) {
        remove.add(n);
      }
    }
      
    supbusinc.getChildren().removeAll(remove);
    
        
    // All CGT exemption combos are dropped, since every saved code gets a new combo further down.
    cgtexemptionvbox.getChildren().clear();
    
    clearZalrotroXBRL();
    
    // These checks test the parameter, not the field. When null was passed, the freshly created
    // model is neither loaded nor scanned for rows, and the form stays as cleared above.
    if (iitr0007 != null) {
      Document doc = iitr0007.buildDocument();
      // buildDocument may return null, in which case nothing is loaded into the form.
      if (doc != null) {
        loadZalrotroXBRL(doc, doc.getDocumentElement());
      }
    }
    
    if (iitr0007 != null) {
      // One new row is added for each saved element in the set. A null set adds no rows.
      List<ZalrotroElement> ges = iitr0007.getChildElementSet("PrivateHealthInsurance");
      if (ges != null) {
        for (ZalrotroElement ge : ges) {
          TaxReturnIITR0005PrivateHealthInsurance sw = addPHI();
          // Each saved element is put into its own new DOM document, and the new row's controller
          // loads from that document's root, so a row is filled only from its own element.
          Document doc = dBuilder.newDocument();
          ge.appendToElement(doc);
          sw.getZalrotroController().loadZalrotroXBRL(doc, doc.getDocumentElement());
        }
      }
      ges = iitr0007.getChildElementSet("NonCommercialLosses");
      if (ges != null) {
        for (ZalrotroElement ge : ges) {
          TaxReturnIITR0005NonCommercialLosses sw = addLossActivity();
          Document doc = dBuilder.newDocument();
          ge.appendToElement(doc);
          sw.getZalrotroController().loadZalrotroXBRL(doc, doc.getDocumentElement());
        }
      }
      
      // Each saved CGT code gets its own new combo holding that element's value, in the order the
      // set returns them.
      ges = iitr0007.getChildElementSet("CapitalGainsTax.ExemptionOrRolloverApplied.Code");
      if (ges != null) {
        for (ZalrotroElement ge : ges) {
          ZalrotroLabelCGTCodeComboAbstract sw = addZalrotroLabelCGTCodeCombo();
          sw.setZalrotroElementValue(ge.getZalrotroElementValue());
        }
      }
    }
    
    
    
    // Collapses these panes before expandTitlePanes runs, so that method starts from the same pane
    // state after every load.
    farmtp.setExpanded(false);
    bonusestp.setExpanded(false);
    foresttp.setExpanded(false);
    otherdedtp.setExpanded(false);
    taxofftp.setExpanded(false);
    taxofftp.setExpanded(false);
    taxoffconttp.setExpanded(false);
    adjtp.setExpanded(false);
    addinftp.setExpanded(false);
    famtp.setExpanded(false);
    expandTitlePanes();
  }
  
  /**
   * Registers one listener on each of the ten withheld amounts summed by updateTotalTaxWithheld. A
   * field added to that sum but not given a listener here would not trigger a refresh from this
   * method.
   */
  @Override
  public void updateTotalTaxWithheldInit() {
    IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldAllowancesEarningsTipsDirectorsFees_Amount.setSingleChangeListener((obs, oldValue, newValue) -> updateTotalTaxWithheld());
    IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldAustralianGovernmentAllowancesAndPayments_Amount.setSingleChangeListener((obs, oldValue, newValue) -> updateTotalTaxWithheld());
    IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldAustralianGovernmentPensionsAndAllowances_Amount.setSingleChangeListener((obs, oldValue, newValue) -> updateTotalTaxWithheld());
    IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldAustralianAnnuitiesAndSuperannuationIncomeStream_Amount.setSingleChangeListener((obs, oldValue, newValue) -> updateTotalTaxWithheld());
    IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldPersonalServicesIncome_Amount.setSingleChangeListener((obs, oldValue, newValue) -> updateTotalTaxWithheld());
    IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldSalaryOrWages_Amount.setSingleChangeListener((obs, oldValue, newValue) -> updateTotalTaxWithheld());    
    IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldUnusedAnnualOrLongServiceLeavePaymentLumpSumA_Amount.setSingleChangeListener((obs, oldValue, newValue) -> updateTotalTaxWithheld());
    IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldUnusedAnnualOrLongServiceLeavePaymentLumpSumB_Amount.setSingleChangeListener((obs, oldValue, newValue) -> updateTotalTaxWithheld());
    IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldEmploymentTerminationPayment_Amount.setSingleChangeListener((obs, oldValue, newValue) -> updateTotalTaxWithheld());
    IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldSuperannuationLumpSumPayment_Amount.setSingleChangeListener((obs, oldValue, newValue) -> updateTotalTaxWithheld());
        
  }
  
  @Override
  public void updateTotalTaxWithheld() {
    // Sums the ten withheld amounts. The total box is cleared only when the sum comes back null.
    Double total = null;
    total = addDouble(total, IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldAllowancesEarningsTipsDirectorsFees_Amount);
    total = addDouble(total, IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldAustralianGovernmentAllowancesAndPayments_Amount);
    total = addDouble(total, IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldAustralianGovernmentPensionsAndAllowances_Amount);
    total = addDouble(total, IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldAustralianAnnuitiesAndSuperannuationIncomeStream_Amount);
    total = addDouble(total, IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldPersonalServicesIncome_Amount);
    total = addDouble(total, IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldSalaryOrWages_Amount);
    total = addDouble(total, IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldUnusedAnnualOrLongServiceLeavePaymentLumpSumA_Amount);
    total = addDouble(total, IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldUnusedAnnualOrLongServiceLeavePaymentLumpSumB_Amount);
    total = addDouble(total, IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldEmploymentTerminationPayment_Amount);
    total = addDouble(total, IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldSuperannuationLumpSumPayment_Amount);
    
    
    if (total == null) {
      IncomeTax_PayAsYouGoWithholding_CreditTaxWithheld_Amount.setZalrotroElementValue(null);
    } else {
      // Truncates the sum. For example, 1200.40 plus 300.80 gives 1501.2, which is shown as
      // "1501".
      IncomeTax_PayAsYouGoWithholding_CreditTaxWithheld_Amount.setZalrotroElementValue("" + total.intValue());
    }
  }
  
  /**
   * Wires each box that updateTotalIncomeOrLoss reads, plus the CDEP box, to rerun that total.
   * Some listeners also rerun a dependent figure, as noted below.
   */
  @Override
  public void updateTotalIncomeOrLossInit() {
    // The first eight listeners also rerun calculateLowIncomeSuperEligible, because salary and
    // allowances feed that figure as well as net income.
    Income_SalaryOrWages_Amount.setSingleChangeListener((obs, oldValue, newValue) -> {updateTotalIncomeOrLoss(); calculateLowIncomeSuperEligible();});
    Income_CommunityDevelopmentEmploymentProject_Amount.setSingleChangeListener((obs, oldValue, newValue) -> {updateTotalIncomeOrLoss(); calculateLowIncomeSuperEligible();});
    Income_UnusedAnnualOrLongServiceLeavePaymentLumpSumA_Amount.setSingleChangeListener((obs, oldValue, newValue) -> {updateTotalIncomeOrLoss(); calculateLowIncomeSuperEligible();});
    Income_UnusedAnnualOrLongServiceLeavePaymentLumpSumB_Amount.setSingleChangeListener((obs, oldValue, newValue) -> {updateTotalIncomeOrLoss(); calculateLowIncomeSuperEligible();});
    Income_EmploymentTerminationPaymentTaxable_Amount.setSingleChangeListener((obs, oldValue, newValue) ->{updateTotalIncomeOrLoss(); calculateLowIncomeSuperEligible();});
    Income_Superannuation_LumpSumPaymentTaxableComponentTaxedElement_Amount.setSingleChangeListener((obs, oldValue, newValue) ->{updateTotalIncomeOrLoss(); calculateLowIncomeSuperEligible();});
    Income_Superannuation_LumpSumPaymentTaxableComponentUntaxedElement_Amount.setSingleChangeListener((obs, oldValue, newValue) ->{updateTotalIncomeOrLoss(); calculateLowIncomeSuperEligible();});
    Income_AllowancesEarningsTipsDirectorsFees_Amount.setSingleChangeListener((obs, oldValue, newValue) ->{updateTotalIncomeOrLoss(); calculateLowIncomeSuperEligible();});
    // These boxes rerun only the net income total.
    Income_AustralianGovernmentAllowancesAndPayments_Amount.setSingleChangeListener((obs, oldValue, newValue) -> updateTotalIncomeOrLoss());
    Pension_Total_Amount.setSingleChangeListener((obs, oldValue, newValue) -> updateTotalIncomeOrLoss());
    Income_Superannuation_AnnuitiesAndSuperannuationTaxableComponentTaxedElement_Amount.setSingleChangeListener((obs, oldValue, newValue) -> updateTotalIncomeOrLoss());
    Income_Superannuation_AnnuitiesAndSuperannuationTaxableComponentUntaxedElement_Amount.setSingleChangeListener((obs, oldValue, newValue) -> updateTotalIncomeOrLoss());
    Income_Superannuation_AnnuitiesAndSuperannuationAssessableCappedBenefit_Amount.setSingleChangeListener((obs, oldValue, newValue) -> updateTotalIncomeOrLoss());
    Income_Superannuation_AnnuitiesAndSuperannuationLumpSumArrearsTaxableComponentTaxedElement_Amount.setSingleChangeListener((obs, oldValue, newValue) -> updateTotalIncomeOrLoss());
    Income_Superannuation_AnnuitiesAndSuperannuationLumpSumArrearsTaxableComponentUntaxedElement_Amount.setSingleChangeListener((obs, oldValue, newValue) -> updateTotalIncomeOrLoss());    
    Income_PersonalServicesIncome_Total_Amount.setSingleChangeListener((obs, oldValue, newValue) -> updateTotalIncomeOrLoss());
    Income_Interest_Gross_Amount.setSingleChangeListener((obs, oldValue, newValue) -> updateTotalIncomeOrLoss());
    // Dividends and franking credits are subtracted in calculateInvestmentLoss, so changes to them
    // rerun that figure too.
    Income_DividendsUnfranked_Amount.setSingleChangeListener((obs, oldValue, newValue) -> {updateTotalIncomeOrLoss(); calculateInvestmentLoss();});
    Income_DividendsFranked_Amount.setSingleChangeListener((obs, oldValue, newValue) -> {updateTotalIncomeOrLoss(); calculateInvestmentLoss();});
    IncomeTax_FrankingCredits_Amount.setSingleChangeListener((obs, oldValue, newValue) -> {updateTotalIncomeOrLoss(); calculateInvestmentLoss();});
    Income_EmployeeShareScheme_DiscountAssessable_Amount.setSingleChangeListener((obs, oldValue, newValue) -> updateTotalIncomeOrLoss());
    // The restated supplement total is written by updateTotalSupplementIncome. This listener links
    // that total into net income.
    TotalSupplementIncomeOrLoss_Restated.setSingleChangeListener((obs, oldValue, newValue) -> updateTotalIncomeOrLoss());
    
  }

  /**
   * Builds net income from salary, allowances, pensions, annuities, interest, dividends, lump sums
   * and the restated supplement total. It also stores ei_TotalIncome for calculateEstimatedIncome
   * and calls that method.
   */
  @Override
  public void updateTotalIncomeOrLoss() {
    // Each addition goes through addDouble, so a box with no value does not stop the others from
    // being summed.
    Double total = null;
    total = addDouble(total, Income_AllowancesEarningsTipsDirectorsFees_Amount);
    total = addDouble(total, Income_AustralianGovernmentAllowancesAndPayments_Amount);
    total = addDouble(total, Pension_Total_Amount);
    total = addDouble(total, Income_Superannuation_AnnuitiesAndSuperannuationTaxableComponentTaxedElement_Amount);
    total = addDouble(total, Income_Superannuation_AnnuitiesAndSuperannuationTaxableComponentUntaxedElement_Amount);
    total = addDouble(total, Income_Superannuation_AnnuitiesAndSuperannuationAssessableCappedBenefit_Amount);
    total = addDouble(total, Income_Superannuation_AnnuitiesAndSuperannuationLumpSumArrearsTaxableComponentTaxedElement_Amount);
    total = addDouble(total, Income_Superannuation_AnnuitiesAndSuperannuationLumpSumArrearsTaxableComponentUntaxedElement_Amount);
    total = addDouble(total, Income_PersonalServicesIncome_Total_Amount);
    total = addDouble(total, Income_Interest_Gross_Amount);
    total = addDouble(total, Income_DividendsUnfranked_Amount);
    total = addDouble(total, Income_DividendsFranked_Amount);
    total = addDouble(total, IncomeTax_FrankingCredits_Amount);
    total = addDouble(total, Income_EmployeeShareScheme_DiscountAssessable_Amount);
    
    total = addDouble(total, Income_SalaryOrWages_Amount);
    total = addDouble(total, Income_EmploymentTerminationPaymentTaxable_Amount);
    total = addDouble(total, Income_Superannuation_LumpSumPaymentTaxableComponentTaxedElement_Amount);
    total = addDouble(total, Income_Superannuation_LumpSumPaymentTaxableComponentUntaxedElement_Amount); 
    total = addDouble(total, Income_UnusedAnnualOrLongServiceLeavePaymentLumpSumA_Amount);
    // Captures the running total before lump sum B and before the supplement total. Estimated
    // income therefore starts from these income items only.
    ei_TotalIncome = total;
    // Lump sum B counts at 5% towards net income but in full towards estimated income
    Double b = Income_UnusedAnnualOrLongServiceLeavePaymentLumpSumB_Amount.getDouble();
    // Worked case for a lump sum B of 1000: 50 is added to the net income total, and the full 1000
    // is added to ei_TotalIncome.
    if (b != null) {
      Double fivepc = b * 0.05;
      total = addDouble(total, fivepc);
      ei_TotalIncome = addDouble(ei_TotalIncome, b);
    }
    
    // Must come after ei_TotalIncome is set and before the supplement total is added, because
    // calculateEstimatedIncome reads ei_TotalIncome.
    calculateEstimatedIncome();

    
    // Only net income includes the supplement total.
    total = addDouble(total, TotalSupplementIncomeOrLoss_Restated);
       
    if (total == null) {
      Income_Net_Amount.setZalrotroElementValue(null);
    } else {
      // Net income is truncated, so 52000.75 is shown as "52000".
      Income_Net_Amount.setZalrotroElementValue("" + total.intValue());
    }
    
  }
  
  
   
  /**
   * Builds the low-income super eligibility figure from employment income, employer-reportable
   * super, the inherited PP and NPP business results, stock changes, other business amounts,
   * reconciliation adjustments and, above a threshold, fringe benefits.
   */
  @Override
  protected void calculateLowIncomeSuperEligible() {
    Double total = null;
    
    total = addDouble(total, Income_AllowancesEarningsTipsDirectorsFees_Amount);
    total = addDouble(total, Income_SalaryOrWages_Amount);
    // Reads the box filled by updateReportableFBAndSuper, so that box must already be current.
    total = addDouble(total, SuperannuationContribution_EmployerReportable_Amount);
    total = addDouble(total, ei_PPCalc);
    total = addDouble(total, ei_NPPCalc);
    // Net stock change is closing minus opening for both NPP and PP. For example, NPP 5000 less
    // 3000 plus PP 1000 less 2500 gives 500, which is added.
    Double inventory = null;
    inventory = addDouble(inventory, Assets_ClosingStock_Amount_INSTANT_NPP);
    inventory = subtractDouble(inventory, Assets_OpeningStock_Amount_INSTANT_NPP);
    inventory = addDouble(inventory, Assets_ClosingStock_Amount_INSTANT_PP);
    inventory = subtractDouble(inventory, Assets_OpeningStock_Amount_INSTANT_PP);
    // A net stock fall or zero change adds nothing.
    if (inventory != null && inventory > 0) {
      total = addDouble(total, inventory);
    }
    // bipp5 and binpp6 are summed first and added only when their combined value is positive.
    Double other = null;
    other = addDouble(other, bipp5);
    other = addDouble(other, binpp6);
    if (other != null && other > 0) {
      total = addDouble(total, other);
    }
    
    // Reconciliation adjustments are added whatever their sign.
    total = addDouble(total, Income_ReconciliationAdjustmentTotal_Amount_PP);
    total = addDouble(total, Income_ReconciliationAdjustmentTotal_Amount_NPP);
    
    
    // Both fringe-benefit boxes count only when together they exceed 3772. For example, 2000 plus
    // 1800 is 3800, so both are added; a combined 3772 exactly adds neither.
    Double rfbte = Income_FringeBenefitsReportable_Amount_ELIGIBLE.getDouble();
    Double rfbti = Income_FringeBenefitsReportable_Amount_INELIGIBLE.getDouble();
    Double rfbt = addDouble(rfbte, rfbti);
    if (rfbt != null && rfbt > 3772) {
      total = addDouble(total, rfbte);
      total = addDouble(total, rfbti);
    }
        
    
    if (total == null) {
      Income_LowIncomeSuperannuationContributionEligible_Amount.setZalrotroElementValue(null);
    } else {
      // A negative total shows as "0". For example, -200 becomes 0.
      if (total < 0) {
        total = 0.0;
      }
      
      Income_LowIncomeSuperannuationContributionEligible_Amount.setZalrotroElementValue("" + total.intValue());
    }
  }
  
  
  /**
   * Truncates toward zero, keeping null as null. For example, 12.9 gives 12.0 but -2.7 gives -2.0,
   * whereas Math.floor(-2.7) gives -3.0.
   */
  public Double roundDown(Double d) {
    if (d == null) {
      return null;
    }
    return (double)d.intValue();
  }
  
  /**
   * Copies the rental figures into the rent and rental-deduction boxes. A null model clears all
   * four boxes.
   */
  public void setModelRNTLPRPTY0001(RNTLPRPTY0001 rntlprpty0001) throws Exception {
    if (rntlprpty0001 == null) {
      Income_RealEstateProperty_Rental_Amount.setZalrotroElementValue(null);
      IncomeTax_Deduction_RentalIncomeInterestDeductions_Amount.setZalrotroElementValue(null);
      IncomeTax_Deduction_CapitalWorksDeductions_Amount.setZalrotroElementValue(null);
      IncomeTax_Deduction_RentalIncomeDeductionsOtherThanInterestAndCapitalWorks_Amount.setZalrotroElementValue(null);
    } else {   
      // Gross rent, interest and capital works are each truncated on their own, and a null value
      // clears its box.
      Double grossRent = rntlprpty0001.getTotalRentIncome();
      if (grossRent == null) {
        Income_RealEstateProperty_Rental_Amount.setZalrotroElementValue(null);
      } else {
        Income_RealEstateProperty_Rental_Amount.setZalrotroElementValue("" + grossRent.intValue());
      }
      Double interest = rntlprpty0001.getTotalRentInterestExpense();
      if (interest == null) {
        IncomeTax_Deduction_RentalIncomeInterestDeductions_Amount.setZalrotroElementValue(null);
      } else {
        IncomeTax_Deduction_RentalIncomeInterestDeductions_Amount.setZalrotroElementValue("" + interest.intValue());
      }
      Double capitalw = rntlprpty0001.getTotalRentCaptialExpense();
      if (capitalw == null) {
        IncomeTax_Deduction_CapitalWorksDeductions_Amount.setZalrotroElementValue(null);
      } else {
        IncomeTax_Deduction_CapitalWorksDeductions_Amount.setZalrotroElementValue("" + capitalw.intValue());
      }
      
      Double totalExp = rntlprpty0001.getTotalRentTotalExpense();
      
      // Other rental deductions are total expenses less interest and capital works, computed on
      // the unrounded values and truncated once. For example, 12000.50 less 7000.25 less 2000
      // gives 3000.25, shown as "3000".
      Double otherexp = subtractDouble(totalExp, interest);
      otherexp = subtractDouble(otherexp, capitalw);
      if (otherexp == null) {
        IncomeTax_Deduction_RentalIncomeDeductionsOtherThanInterestAndCapitalWorks_Amount.setZalrotroElementValue(null);
      } else {
        IncomeTax_Deduction_RentalIncomeDeductionsOtherThanInterestAndCapitalWorks_Amount.setZalrotroElementValue("" + otherexp.intValue());
      }
      
    }    
    
  }
  
  /**
   * Pre-fills the return from the income-details model and then reruns every dependent total. A
   * null model clears each box this method fills.
   */
  public void setModelINCDTLS0001(INCDTLS0001 incdtls0001) throws Exception {
    
    // Stored before anything else, because updateReportableFBAndSuper, called from both branches,
    // reads this field.
    this.incdtls0001 = incdtls0001;
    
    // All children of the other-income box are removed for both null and non-null models.
    otherincomevbox.getChildren().clear();
    
    // The clear-out branch: each box filled by the else-branch is emptied here, so that boxes do
    // not keep figures from earlier details.
    if (incdtls0001 == null) {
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
      Income_EmployeeShareScheme_AcquiredBeforeJuly2009Discount_Amount.setZalrotroElementValue(null);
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
      
      
      // With the field now null, this sets the fringe-benefit and super boxes to "0".
      updateReportableFBAndSuper();
      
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
      IncomeTax_PayAsYouGoWithholding_CreditForCapitalGainsWithheldFromForeignResidents_Amount.setZalrotroElementValue(null);
    } else {      
      
      // Salary-or-wages withholding and foreign-employment withholding go into one box, floored
      // after each addition.
      inputDataFromPathZeroNoDecimals(IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldSalaryOrWages_Amount, incdtls0001, new String[] {
        "Income/OrganisationNameDetails/SalaryOrWages/TaxPayAsYouGoWithholdingCreditTaxWithheldSalaryOrWagesA",
        "Income/OrganisationNameDetails/ForeignEmployment/TaxPayAsYouGoWithholdingCreditTaxWithheldForeignEmploymentIncomeA"
      });
      
      // Foreign employment gross is added to the salary box using the same floor-as-you-go helper.
      inputDataFromPathZeroNoDecimals(Income_SalaryOrWages_Amount, incdtls0001, new String[] {
        "Income/OrganisationNameDetails/SalaryOrWages/A",
        "Income/OrganisationNameDetails/ForeignEmployment/InternationalDealingsForeignIncomeGrossA"
      });
      // Kept unrounded so it can be added again into the government allowances box below.
      Double cdep = incdtls0001.getSumFromPath("Income/OrganisationNameDetails/SalaryOrWages/CommunityDevelopmentEmploymentProjectA");
      if (cdep == null) {
        Income_CommunityDevelopmentEmploymentProject_Amount.setZalrotroElementValue(null);
      } else {
        Income_CommunityDevelopmentEmploymentProject_Amount.setZalrotroElementValueDouble(cdep);
      }
      inputDataFromPathZeroDp(IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldAllowancesEarningsTipsDirectorsFees_Amount, incdtls0001, "Income/OrganisationNameDetails/SalaryOrWages/TaxPayAsYouGoWithholdingCreditTaxWithheldAllowancesEarningsTipsDirectorsFeesA");
      inputDataFromPathZeroDp(Income_AllowancesEarningsTipsDirectorsFees_Amount, incdtls0001, "Income/OrganisationNameDetails/SalaryOrWages/AllowancesEarningsTipsDirectorsFeesA");
      inputDataFromPathZeroDp(IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldUnusedAnnualOrLongServiceLeavePaymentLumpSumA_Amount, incdtls0001, "Income/OrganisationNameDetails/SalaryOrWages/TaxPayAsYouGoWithholdingCreditTaxWithheldUnusedAnnualOrLongServiceLeavePaymentLumpSumAA");
      // Lump sum A from salary and from foreign employment is floored after each addition. For
      // example, 100.7 and 200.6 give 100 and then 300.
      inputDataFromPathZeroDpSepRoundDown(Income_UnusedAnnualOrLongServiceLeavePaymentLumpSumA_Amount, incdtls0001, new String[] {  
        "Income/OrganisationNameDetails/SalaryOrWages/UnusedAnnualOrLongServiceLeavePaymentLumpSumAA",
        "Income/OrganisationNameDetails/ForeignEmployment/UnusedAnnualOrLongServiceLeavePaymentLumpSumAA"
      });
      inputDataFromPathZeroDp(IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldUnusedAnnualOrLongServiceLeavePaymentLumpSumB_Amount, incdtls0001, "Income/OrganisationNameDetails/SalaryOrWages/TaxPayAsYouGoWithholdingCreditTaxWithheldUnusedAnnualOrLongServiceLeavePaymentLumpSumBA");
      inputDataFromPathZeroDp(Income_UnusedAnnualOrLongServiceLeavePaymentLumpSumB_Amount, incdtls0001, "Income/OrganisationNameDetails/SalaryOrWages/UnusedAnnualOrLongServiceLeavePaymentLumpSumBA"); 
      
      // Foreign tax offsets from managed funds and seven income-details paths are summed, and the
      // box keeps cents.
      Double totoff = incdtls0001.getManagedFundsForeignTaxOffset();
      totoff = addDouble(totoff, incdtls0001.getSumFromPath("Income/OrganisationNameDetails/ForeignEmployment/InternationalDealingsTaxOffsetA"));
      totoff = addDouble(totoff, incdtls0001.getSumFromPath("ForeignPensionsOrAnnuities/IncomeInternationalDealingsTaxOffsetA"));
      totoff = addDouble(totoff, incdtls0001.getSumFromPath("ForeignIncome/ForeignIncomeEmploymentDetails/InternationalDealingsTaxOffsetA"));
      totoff = addDouble(totoff, incdtls0001.getSumFromPath("OtherForeignIncome/ForeignRentalIncomeDetails/InternationalDealingsTaxOffsetA"));
      totoff = addDouble(totoff, incdtls0001.getSumFromPath("OtherForeignIncome/ForeignFinancialInvestmentDetails/InternationalDealingsTaxOffsetA"));
      totoff = addDouble(totoff, incdtls0001.getSumFromPath("OtherForeignIncome/OtherForeignIncomeDetails/InternationalDealingsTaxOffsetA"));
      totoff = addDouble(totoff, incdtls0001.getSumFromPath("EmployeeShareScheme/IncomeInternationalDealingsTaxOffsetA"));
      if (totoff == null) {
        Income_InternationalDealings_TaxOffset_Amount.setZalrotroElementValue(null);
      } else {
        Income_InternationalDealings_TaxOffset_Amount.setZalrotroElementValueDouble(totoff);
      }
      
      
      inputDataFromPathZeroDp(IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldEmploymentTerminationPayment_Amount, incdtls0001, "Income/OrganisationNameDetails/EmploymentTerminationPayment/TaxPayAsYouGoWithholdingCreditTaxWithheldEmploymentTerminationPaymentA");
      inputDataFromPathZeroDp(Income_EmploymentTerminationPaymentTaxable_Amount, incdtls0001, "Income/OrganisationNameDetails/EmploymentTerminationPayment/TaxableA");
      
      Double govAllPAYGW = incdtls0001.getGovernmentBenefitAllowancePAYGW();
      if (govAllPAYGW == null) {
        IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldAustralianGovernmentAllowancesAndPayments_Amount.setZalrotroElementValue(null);
      } else {
        IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldAustralianGovernmentAllowancesAndPayments_Amount.setZalrotroElementValue("" + govAllPAYGW.intValue());
      }

      Double govAllGross = incdtls0001.getGovernmentBenefitAllowanceGross();
      // The CDEP sum is added to government allowances gross, which is how it reaches net income
      // through this box.
      govAllGross = addDouble(govAllGross, cdep);
      if (govAllGross == null) {
        Income_AustralianGovernmentAllowancesAndPayments_Amount.setZalrotroElementValue(null);
      } else {
        Income_AustralianGovernmentAllowancesAndPayments_Amount.setZalrotroElementValue("" + govAllGross.intValue());
      }
      
      
      Double govPenPAYGW = incdtls0001.getGovernmentBenefitPensionPAYGW();
      if (govPenPAYGW == null) {
        IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldAustralianGovernmentPensionsAndAllowances_Amount.setZalrotroElementValue(null);
      } else {
        IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldAustralianGovernmentPensionsAndAllowances_Amount.setZalrotroElementValue("" + govPenPAYGW.intValue());
      }

      Double govPenGross = incdtls0001.getGovernmentBenefitPensionGross();
      if (govPenGross == null) {
        Pension_Total_Amount.setZalrotroElementValue(null);
      } else {
        Pension_Total_Amount.setZalrotroElementValue("" + govPenGross.intValue());
      }
      
      // Withholding on annuities and super income streams is summed from two paths with flooring
      // after each path.
      inputDataFromPathZeroDpSepRoundDown(IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldAustralianAnnuitiesAndSuperannuationIncomeStream_Amount, incdtls0001, new String[] {
        "Income/OrganisationNameDetails/AnnuitiesAndSuperannuation/TaxPayAsYouGoWithholdingCreditTaxWithheldAustralianAnnuitiesAndSuperannuationIncomeStreamA",
        "Income/OrganisationNameDetails/AustralianAnnuities/TaxPayAsYouGoWithholdingCreditTaxWithheldAustralianAnnuitiesAndSuperannuationIncomeStreamA"
      });
      inputDataFromPathZeroDp(Income_Superannuation_AnnuitiesAndSuperannuationTaxableComponentTaxedElement_Amount, incdtls0001, "Income/OrganisationNameDetails/AnnuitiesAndSuperannuation/TaxableComponentTaxedElementA");
      // Untaxed element plus the Australian annuities gross, less the undeducted purchase price.
      // For example, 3000 plus 2000 less 500 gives 4500.
      Double ute = incdtls0001.getSumFromPath("Income/OrganisationNameDetails/AnnuitiesAndSuperannuation/TaxableComponentUntaxedElementA");
      ute = addDouble(ute,incdtls0001.getSumFromPath("Income/OrganisationNameDetails/AustralianAnnuities/InsuranceLifePremiumDirectGrossA"));
      ute = subtractDouble(ute, incdtls0001.getSumFromPath("Income/OrganisationNameDetails/AustralianAnnuities/TaxDeductionPensionOrAnnuityPurchasePriceUndeductedA"));
      if (ute == null) {
        Income_Superannuation_AnnuitiesAndSuperannuationTaxableComponentUntaxedElement_Amount.setZalrotroElementValue(null);
      } else {
        Income_Superannuation_AnnuitiesAndSuperannuationTaxableComponentUntaxedElement_Amount.setZalrotroElementValue("" + ute.intValue());
      }

      inputDataFromPathZeroDp(Income_Superannuation_AnnuitiesAndSuperannuationLumpSumArrearsTaxableComponentTaxedElement_Amount, incdtls0001, "Income/OrganisationNameDetails/AnnuitiesAndSuperannuation/LumpSumArrearsTaxableComponentTaxedElementA");
      inputDataFromPathZeroDp(Income_Superannuation_AnnuitiesAndSuperannuationLumpSumArrearsTaxableComponentUntaxedElement_Amount, incdtls0001, "Income/OrganisationNameDetails/AnnuitiesAndSuperannuation/LumpSumArrearsTaxableComponentUntaxedElementA");
      
      inputDataFromPathZeroDp(IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldSuperannuationLumpSumPayment_Amount, incdtls0001, "Income/OrganisationNameDetails/SuperannuationLumpSumPayment/TaxPayAsYouGoWithholdingCreditTaxWithheldSuperannuationLumpSumPaymentA");
      inputDataFromPathZeroDp(Income_Superannuation_LumpSumPaymentTaxableComponentTaxedElement_Amount, incdtls0001, "Income/OrganisationNameDetails/SuperannuationLumpSumPayment/LumpSumPaymentTaxableComponentTaxedElementA");
      inputDataFromPathZeroDp(Income_Superannuation_LumpSumPaymentTaxableComponentUntaxedElement_Amount, incdtls0001, "Income/OrganisationNameDetails/SuperannuationLumpSumPayment/LumpSumPaymentTaxableComponentUntaxedElementA");
      
      
      inputDataFromPathZeroDp(IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldPersonalServicesIncome_Amount, incdtls0001, "Income/OrganisationNameDetails/AttributedPersonalServicesIncome/TaxPayAsYouGoWithholdingCreditTaxWithheldPersonalServicesIncomeA");
      inputDataFromPathZeroDp(Income_PersonalServicesIncome_Total_Amount, incdtls0001, "Income/OrganisationNameDetails/AttributedPersonalServicesIncome/TotalA");
      
      Double intNoTFN = incdtls0001.getInterestNoTFNAusPlus();
      if (intNoTFN == null) {
        IncomeTax_TFNAmountsWithheldFromGrossInterest_Amount.setZalrotroElementValue(null);
      } else {
        IncomeTax_TFNAmountsWithheldFromGrossInterest_Amount.setZalrotroElementValueDouble(intNoTFN);
      }
      Double intGross = incdtls0001.getInterestGrossAusPlus();
      if (intGross == null) {
        Income_Interest_Gross_Amount.setZalrotroElementValue(null);
      } else {
        Income_Interest_Gross_Amount.setZalrotroElementValue("" + intGross.intValue());
      }
      
      
      Double divnotfn = incdtls0001.getDividendsNoTFNAusPlus();
      if (divnotfn == null) {
        IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldDividendsTFNNotQuoted_Amount.setZalrotroElementValue(null);
      } else {
        IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldDividendsTFNNotQuoted_Amount.setZalrotroElementValueDouble(divnotfn);
      }
      
      Double divuf = incdtls0001.getDividendsUnfrankedAusPlus();
      if (divuf == null) {
        Income_DividendsUnfranked_Amount.setZalrotroElementValue(null);
      } else {
        Income_DividendsUnfranked_Amount.setZalrotroElementValue("" + divuf.intValue());
      }
      
      Double divf = incdtls0001.getDividendsFrankedAusPlus();
      if (divf == null) {
        Income_DividendsFranked_Amount.setZalrotroElementValue(null);
      } else {
        Income_DividendsFranked_Amount.setZalrotroElementValue("" + divf.intValue());
      }
      
      Double divfc = incdtls0001.getDividendsFrankingCreditAusPlus();
      if (divfc == null) {
        IncomeTax_FrankingCredits_Amount.setZalrotroElementValue(null);
      } else {
        IncomeTax_FrankingCredits_Amount.setZalrotroElementValue("" + divfc.intValue());
      }

            
      // Employee share scheme discounts are each truncated from their own single path.
      inputDataFromPathZeroDp(Income_EmployeeShareScheme_TaxUpfrontReducibleDiscount_Amount, incdtls0001, "EmployeeShareScheme/IncomeTaxUpfrontReducibleDiscountA");
      inputDataFromPathZeroDp(Income_EmployeeShareScheme_TaxUpfrontNonReducibleDiscount_Amount, incdtls0001, "EmployeeShareScheme/IncomeTaxUpfrontNonReducibleDiscountA");
      inputDataFromPathZeroDp(Income_EmployeeShareScheme_DeferralDiscount_Amount, incdtls0001, "EmployeeShareScheme/IncomeDeferralDiscountA");
      inputDataFromPathZeroDp(Income_EmployeeShareScheme_AcquiredBeforeJuly2009Discount_Amount, incdtls0001, "EmployeeShareScheme/IncomeAcquiredBeforeJuly2009DiscountA");
      
      // This credit keeps cents, unlike the truncated discount boxes around it.
      Double esstfn = incdtls0001.getSumFromPath("EmployeeShareScheme/IncomeTaxPayAsYouGoWithholdingCreditTaxWithheldEmployeeShareSchemeDiscountTFNNotQuotedA");
      if (esstfn == null) {
        IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldEmployeeShareSchemeDiscountTFNNotQuoted_Amount.setZalrotroElementValue(null);
      } else {
        IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldEmployeeShareSchemeDiscountTFNNotQuoted_Amount.setZalrotroElementValueDouble(esstfn);
      }
      
      inputDataFromPathZeroDp(Income_EmployeeShareScheme_ForeignSourceDiscount_Amount, incdtls0001, "EmployeeShareScheme/IncomeForeignSourceDiscountA");      
      
      inputDataFromPathZeroDp(Income_DepreciatingAssets_IntangibleBalancingAdjustment_Amount, incdtls0001, "IncomeOther/IncomeTaxAssessableLowValuePoolDeduction/DepreciatingAssetsIntangibleBalancingAdjustmentA");
      
      inputDataFromPathZeroDp(Income_DepreciatingAssetsAssessableIncomeFromBalancingAdjustmentEventsTotal_Amount, incdtls0001, "IncomeOther/IncomeTaxAssessableLowValuePoolDeduction/DepreciatingAssetsAssessableIncomeFromBalancingAdjustmentEventsTotalA");
      
      // The first three parts are rounded down before they are added, and the last part is not.
      // For example, 10.9, 20.9, 0 and 5.5 give 10 + 20 + 0 + 5.5 = 35.5, shown as "35".
      Double cat1 = roundDown(incdtls0001.getIncomeOtherCategory1());
      cat1 = addDouble(cat1, roundDown(incdtls0001.getSumFromPath("Income/OrganisationNameDetails/SalaryOrWages/BackPaymentLumpSumEA")));
      cat1 = addDouble(cat1, roundDown(incdtls0001.getSumFromPath("Income/OrganisationNameDetails/ForeignEmployment/BackPaymentLumpSumEA")));
      cat1 = addDouble(cat1, incdtls0001.getSumFromPath("ForeignPensionsOrAnnuities/IncomeLumpSumArrearsPaymentA"));
      if (cat1 == null) {
        IncomeTax_IncomeCategory1Other_Amount.setZalrotroElementValue(null);
      } else {
        IncomeTax_IncomeCategory1Other_Amount.setZalrotroElementValue("" + cat1.intValue());
      }
      // roundDown already yields a whole number, so intValue below changes nothing.
      Double cat2 = roundDown(incdtls0001.getIncomeOtherCategory2ATOInterest());
      if (cat2 == null) {
        IncomeTax_IncomeCategory2Total_Amount.setZalrotroElementValue(null);
      } else {
        IncomeTax_IncomeCategory2Total_Amount.setZalrotroElementValue("" + cat2.intValue());
      }
      
      Double fi = incdtls0001.getIncomeOtherFinancialInvestments();
      if (fi == null) {
        IncomeTax_FinancialInvestmentsOther_Amount.setZalrotroElementValue(null);
      } else {
        IncomeTax_FinancialInvestmentsOther_Amount.setZalrotroElementValue("" + fi.intValue());
      }
           
      // Category 4 less the special-professional deductible-other total is truncated and then
      // floored at zero before the other two truncated parts are added. For example, 500 less 800
      // gives 0, then 120.9 and 40 bring it to 160.
      Double cat4oi = incdtls0001.getIncomeOtherCat4();
      cat4oi = roundDown(subtractDouble(cat4oi, incdtls0001.getSumFromPath("IncomeOther/SpecialProfessionalExpense/DeductibleOtherTotalA")));
      if (cat4oi != null && cat4oi < 0) {
        cat4oi = 0.0;
      }
      cat4oi = addDouble(cat4oi, roundDown(incdtls0001.getGovernmentBenefitSpecialGross()));
      cat4oi = addDouble(cat4oi, roundDown(incdtls0001.getManagedFundsMiscellaneousTotal()));
      
      if (cat4oi == null) {
        IncomeTax_IncomeCategoryMiscellaneousOther_Amount.setZalrotroElementValue(null);
      } else {
        IncomeTax_IncomeCategoryMiscellaneousOther_Amount.setZalrotroElementValue("" + cat4oi.intValue());
      }
      
       
      // Income plus the special-professional amount, less both deductible totals, with negative
      // results shown as "0". DeductibleOtherTotalA is also taken off in the miscellaneous figure
      // above, so changing that path affects both boxes.
      Double cat4spec = incdtls0001.getIncomeOtherCat4SpecialProfessional();
      cat4spec = addDouble(cat4spec, incdtls0001.getSumFromPath("IncomeOther/SpecialProfessionalExpense/A"));
      cat4spec = subtractDouble(cat4spec, incdtls0001.getSumFromPath("IncomeOther/SpecialProfessionalExpense/DeductibleOtherTotalA"));
      cat4spec = subtractDouble(cat4spec, incdtls0001.getSumFromPath("IncomeOther/SpecialProfessionalExpense/DeductibleIncludedElsewhereTotalA"));
      if (cat4spec != null && cat4spec < 0) {
        cat4spec = 0.0;
      }
      if (cat4spec == null) {
        Income_SpecialProfessional_Amount.setZalrotroElementValue(null);
      } else {
        Income_SpecialProfessional_Amount.setZalrotroElementValue("" + cat4spec.intValue());
      }
      
      // sto7 and sto9 each receive one income-details path plus one managed-funds figure,
      // truncated.
      Double taxoff = incdtls0001.getSumFromPath("EarlyStageOffsets/IncomeTaxEarlyStageVentureCapitalLimitedPartnershipTaxOffsetA");
      taxoff = addDouble(taxoff, incdtls0001.getManagedFundsEarlyStageVentureCapitalLimitedPartnershipTaxOffset());
      if (taxoff == null) {
        sto7.setZalrotroElementValue(null);
      } else {
        sto7.setZalrotroElementValue("" + taxoff.intValue());
      }
      
      taxoff = incdtls0001.getSumFromPath("EarlyStageOffsets/IncomeTaxEarlyStageInvestorTaxOffsetA");
      taxoff = addDouble(taxoff, incdtls0001.getManagedFundsEarlyStageInvestorTaxOffset());
      if (taxoff == null) {
        sto9.setZalrotroElementValue(null);
      } else {
        sto9.setZalrotroElementValue("" + taxoff.intValue());
      }
      
      // psia1 to psia3, bipp1 to bipp3 and binpp1 to binpp4 are each copied from one getter,
      // truncated, or cleared when the getter returns null.
      Double bi = incdtls0001.getBusinessIncomePaymentSummariesPSIVoluntaryAgreement();
      if (bi == null) {
        psia1.setZalrotroElementValue(null);
      } else {
        psia1.setZalrotroElementValue("" + bi.intValue());
      }
      
      bi = incdtls0001.getBusinessIncomePaymentSummariesPSINoABN();
      if (bi == null) {
        psia2.setZalrotroElementValue(null);
      } else {
        psia2.setZalrotroElementValue("" + bi.intValue());
      }
      
      bi = incdtls0001.getBusinessIncomePaymentSummariesPSILabourHireAndOther();
      if (bi == null) {
        psia3.setZalrotroElementValue(null);
      } else {
        psia3.setZalrotroElementValue("" + bi.intValue());
      }
      bi = incdtls0001.getBusinessIncomePaymentSummariesBusPPNoABN();
      if (bi == null) {
        bipp1.setZalrotroElementValue(null);
      } else {
        bipp1.setZalrotroElementValue("" + bi.intValue());
      }
      
      bi = incdtls0001.getBusinessIncomePaymentSummariesBusNPPNoABN();
      if (bi == null) {
        binpp1.setZalrotroElementValue(null);
      } else {
        binpp1.setZalrotroElementValue("" + bi.intValue());
      }
      
      bi = incdtls0001.getBusinessIncomePaymentSummariesForeignResidentWithholding();
      if (bi == null) {
        binpp2.setZalrotroElementValue(null);
      } else {
        binpp2.setZalrotroElementValue("" + bi.intValue());
      }
      
      bi = incdtls0001.getBusinessIncomePaymentSummariesBusPPVoluntaryAgreement();
      if (bi == null) {
        bipp2.setZalrotroElementValue(null);
      } else {
        bipp2.setZalrotroElementValue("" + bi.intValue());
      }

      bi = incdtls0001.getBusinessIncomePaymentSummariesBusNPPVoluntaryAgreement();
      if (bi == null) {
        binpp3.setZalrotroElementValue(null);
      } else {
        binpp3.setZalrotroElementValue("" + bi.intValue());
      }
      
      bi = incdtls0001.getBusinessIncomePaymentSummariesBusPPLabourHireAndOther();
      if (bi == null) {
        bipp3.setZalrotroElementValue(null);
      } else {
        bipp3.setZalrotroElementValue("" + bi.intValue());
      }

      bi = incdtls0001.getBusinessIncomePaymentSummariesBusNPPLabourHireAndOther();
      if (bi == null) {
        binpp4.setZalrotroElementValue(null);
      } else {
        binpp4.setZalrotroElementValue("" + bi.intValue());
      }
      
      // Runs after incdtls0001 has been stored, so the fringe-benefit and super boxes come from
      // these details.
      updateReportableFBAndSuper();
      
      
      inputDataFromPathZeroDp(Income_PartnershipPrimaryProductionShare_Amount, incdtls0001, "Partnerships/PartnershipsPrimary/IncomeTrustsPrimaryProductionNetA");
      
      // Managed-funds share plus the trust primary production net share, truncated.
      Double ppnet = incdtls0001.getManagedFundsTrustPrimaryProductionNetShareAmount();
      ppnet = addDouble(ppnet, incdtls0001.getSumFromPath("TrustIncome/TrustPrimaryProduction/NetShareA"));
      if (ppnet == null) {
        Income_TrustPrimaryProductionNetShare_Amount.setZalrotroElementValue(null);
      } else {
        Income_TrustPrimaryProductionNetShare_Amount.setZalrotroElementValue("" + ppnet.intValue());
      }
            
      inputDataFromPathZeroDp(pps1, incdtls0001, "Partnerships/PartnershipsPrimary/ExpenseLandcareOperationsAcceleratedDepreciationPrimaryProductionA");
      
      // Managed funds plus two partnership and trust paths, truncated into pps2.
      Double pps2amt = incdtls0001.getManagedFundsDeductionPrimaryProductionShareAmount();
      pps2amt = addDouble(pps2amt, incdtls0001.getSumFromPath("Partnerships/PartnershipsPrimary/IncomeTaxDeductionAndTrustPrimaryProductionShareA"));
      pps2amt = addDouble(pps2amt, incdtls0001.getSumFromPath("TrustIncome/TrustPrimaryProduction/IncomeTaxDeductionPartnershipsAndTrustPrimaryProductionShareA"));
      if (pps2amt == null) {
        pps2.setZalrotroElementValue(null);
      } else {
        pps2.setZalrotroElementValue("" + pps2amt.intValue());
      }
      
      
      inputDataFromPathZeroDp(Income_PartnershipInvestmentLessForeignIncomeNonPrimaryProductionShare_Amount, incdtls0001, "Partnerships/PartnershipsNonPrimary/PartnershipsNonPrimaryDistribution/IncomePartnershipInvestmentLessForeignIncomeNonPrimaryProductionShareA");
      
      inputDataFromPathZeroDp(Income_PartnershipRentalNonPrimaryProductionShare_Amount, incdtls0001, "Partnerships/PartnershipsNonPrimary/PartnershipsNonPrimaryDistribution/IncomePartnershipRentalNonPrimaryProductionShareA");
      
      inputDataFromPathZeroDp(nppa3, incdtls0001, "Partnerships/PartnershipsNonPrimary/PartnershipsNonPrimaryDistribution/IncomePartnershipNonPrimaryProductionOtherShareA");
      inputDataFromPathZeroDp(npps1, incdtls0001, "Partnerships/PartnershipsNonPrimary/PartnershipsNonPrimaryDistribution/ExpenseLandcareOperationsNonPrimaryProductionA");

      Double onpp = incdtls0001.getManagedFundsDeductionOtherNonPrimaryProductionNetAmount();
      onpp = addDouble(onpp, incdtls0001.getSumFromPath("TrustIncome/TrustNonPrimaryProduction/IncomeTaxDeductionTrustExcludingCapitalGainsAndForeignIncomeNonPrimaryProductionA"));
      if (onpp == null) {
        IncomeTax_Deduction_TrustExcludingCapitalGainsAndForeignIncomeNonPrimaryProduction_Amount.setZalrotroElementValue(null);
      } else {
        IncomeTax_Deduction_TrustExcludingCapitalGainsAndForeignIncomeNonPrimaryProduction_Amount.setZalrotroElementValue("" + onpp.intValue());
      }
      
      
      inputDataFromPathZeroDp(IncomeTax_Deduction_PartnershipExcludingForeignIncomeNonPrimaryProduction_Amount, incdtls0001, "Partnerships/PartnershipsNonPrimary/PartnershipsNonPrimaryDeduction/IncomeTaxPartnershipExcludingForeignIncomeNonPrimaryProductionA");
      inputDataFromPathZeroDp(IncomeTax_Deduction_PartnershipRentalNonPrimaryProduction_Amount, incdtls0001, "Partnerships/PartnershipsNonPrimary/PartnershipsNonPrimaryDeduction/IncomeTaxPartnershipRentalNonPrimaryProductionA");
      
      // Both paths are summed unrounded and truncated once. For example, 100.7 and 200.6 give
      // 301.3, shown as "301", where the floor-as-you-go helper would give 300.
      inputDataFromPathZeroTotalRoundDown(IncomeTax_Deduction_TrustsPartnershipsOtherAllowableNonPrimaryProduction_Amount, incdtls0001, new String[] {
        "Partnerships/PartnershipsNonPrimary/PartnershipsNonPrimaryDeduction/IncomeTaxTrustPartnershipOtherNonPrimaryProductionNetA",
        "TrustIncome/TrustNonPrimaryProduction/IncomeTaxDeductionTrustsPartnershipsOtherAllowableNonPrimaryProductionA"
      });
      
      
      // The credits from here to the foreign-resident share each add a managed-funds figure to the
      // trust and partnership paths, and keep cents.
      Double noabnw = incdtls0001.getManagedFundsCreditForTaxWithheldWhereABNNotQuotedA();
      noabnw = addDouble(noabnw, incdtls0001.getSumFromPath("TrustIncome/TrustCreditsIncomeTaxOffsets/PayAsYouGoWithholdingCreditForTaxWithheldWhereABNNotQuotedA"));
      noabnw = addDouble(noabnw, incdtls0001.getSumFromPath("Partnerships/PartnershipsCreditsIncomeTaxOffsets/PayAsYouGoWithholdingCreditForTaxWithheldWhereABNNotQuotedA"));
      if (noabnw == null) {
        IncomeTax_PayAsYouGoWithholding_CreditForTaxWithheldWhereABNNotQuoted_Amount.setZalrotroElementValue(null);
      } else {
        IncomeTax_PayAsYouGoWithholding_CreditForTaxWithheldWhereABNNotQuoted_Amount.setZalrotroElementValueDouble(noabnw);
      }
      Double fc = incdtls0001.getManagedFundsIncomeTaxFrankingCreditsShareA();
      fc = addDouble(fc, incdtls0001.getSumFromPath("TrustIncome/TrustCreditsIncomeTaxOffsets/FrankingCreditsShareA"));
      fc = addDouble(fc, incdtls0001.getSumFromPath("Partnerships/PartnershipsCreditsIncomeTaxOffsets/FrankingCreditsShareA"));
      if (fc == null) {
        IncomeTax_FrankingCreditsShare_Amount.setZalrotroElementValue(null);
      } else {
        IncomeTax_FrankingCreditsShare_Amount.setZalrotroElementValueDouble(fc);
      }
      
      Double notfn = incdtls0001.getManagedFundsCreditForAmountsWithheldWhereTFNNotQuotedA();
      notfn = addDouble(notfn, incdtls0001.getSumFromPath("TrustIncome/TrustCreditsIncomeTaxOffsets/PayAsYouGoWithholdingCreditForTaxWithheldInvestmentsTFNNotQuotedShareA"));
      notfn = addDouble(notfn, incdtls0001.getSumFromPath("Partnerships/PartnershipsCreditsIncomeTaxOffsets/PayAsYouGoWithholdingCreditForTaxWithheldInvestmentsTFNNotQuotedShareA"));
      if (notfn == null) {
        IncomeTax_PayAsYouGoWithholding_CreditForTaxWithheldInvestmentsTFNNotQuotedShare_Amount.setZalrotroElementValue(null);
      } else {
        IncomeTax_PayAsYouGoWithholding_CreditForTaxWithheldInvestmentsTFNNotQuotedShare_Amount.setZalrotroElementValueDouble(notfn);
      }

      
      Double chw = incdtls0001.getSumFromPath("Partnerships/PartnershipsCreditsIncomeTaxOffsets/PayAsYouGoWithholdingCreditTaxWithheldCloselyHeldTrustShareA");
      chw = addDouble(chw, incdtls0001.getSumFromPath("TrustIncome/TrustCreditsIncomeTaxOffsets/PayAsYouGoWithholdingCreditTaxWithheldCloselyHeldTrustShareA"));
      if (chw == null) {
        IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldCloselyHeldTrustShare_Amount.setZalrotroElementValue(null);
      } else {
        IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldCloselyHeldTrustShare_Amount.setZalrotroElementValueDouble(chw);
      }
      
      
      Double pbt = incdtls0001.getManagedFundsIncomeTaxCreditTrusteeTaxPaidTotalA();
      pbt = addDouble(pbt, incdtls0001.getSumFromPath("TrustIncome/TrustCreditsIncomeTaxOffsets/CreditTrusteeTaxPaidTotalA"));
      if (pbt == null) {
        IncomeTax_CreditTrusteeTaxPaidShare_Amount.setZalrotroElementValue(null);
      } else {
        IncomeTax_CreditTrusteeTaxPaidShare_Amount.setZalrotroElementValueDouble(pbt);
      }
      
      
      Double frc = incdtls0001.getManagedFundsCreditTaxWithheldForeignResidentShareA();
      frc = addDouble(frc, incdtls0001.getSumFromPath("TrustIncome/TrustCreditsIncomeTaxOffsets/PayAsYouGoWithholdingCreditTaxWithheldForeignResidentShareA"));
      frc = addDouble(frc, incdtls0001.getSumFromPath("Partnerships/PartnershipsCreditsIncomeTaxOffsets/PayAsYouGoWithholdingCreditTaxWithheldForeignResidentShareA"));
      if (frc == null) {
        IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldForeignResidentShare_Amount.setZalrotroElementValue(null);
      } else {
        IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldForeignResidentShare_Amount.setZalrotroElementValueDouble(frc);
      }
      

      Double nra = incdtls0001.getManagedFundsTaxOffsetClaimNationalRentalAffordabilityScheme();
      nra = addDouble(nra, incdtls0001.getSumFromPath("TrustIncome/TrustCreditsIncomeTaxOffsets/TaxOffsetClaimNationalRentalAffordabilitySchemeEntitlementShareA"));
      nra = addDouble(nra, incdtls0001.getSumFromPath("Partnerships/PartnershipsCreditsIncomeTaxOffsets/TaxOffsetClaimNationalRentalAffordabilitySchemeEntitlementShareA"));
      if (nra == null) {
        TaxOffsetClaim_NationalRentalAffordabilitySchemeEntitlementShare_Amount.setZalrotroElementValue(null);
      } else {
        TaxOffsetClaim_NationalRentalAffordabilitySchemeEntitlementShare_Amount.setZalrotroElementValueDouble(nra);
      }
      
      
      // These three are passed straight from the getters, with no null check.
      IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldBusinessVoluntaryAgreement_Amount.setZalrotroElementValueDouble(incdtls0001.getBusinessIncomePaymentSummariesPAYGWVoluntaryAgreement());
      IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldBusinessABNNotQuoted_Amount.setZalrotroElementValueDouble(incdtls0001.getBusinessIncomePaymentSummariesPAYGWABNNotQuoted());
      IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldBusinessForeignResident_Amount.setZalrotroElementValueDouble(incdtls0001.getBusinessIncomePaymentSummariesPAYGWForeignResident());
      
      Double lhaow = incdtls0001.getBusinessIncomePaymentSummariesPAYGWLabourHireOrOtherPayments();
      if (lhaow == null) {
        IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldBusinessLabourHireOrOtherPayments_Amount.setZalrotroElementValue(null);
      } else {
        IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldBusinessLabourHireOrOtherPayments_Amount.setZalrotroElementValue("" + lhaow.intValue());
      }
      
      Double cfcatt = incdtls0001.getManagedFundsControlledForeignCompaniesAttributableIncomeA();
      cfcatt = addDouble(cfcatt, incdtls0001.getSumFromPath("ForeignEntities/IncomeControlledForeignCompaniesAttributableIncomeA"));
      if (cfcatt == null) {
        Income_ControlledForeignCompaniesAttributableIncome_Amount.setZalrotroElementValue(null);
      } else {
        Income_ControlledForeignCompaniesAttributableIncome_Amount.setZalrotroElementValue("" + cfcatt.intValue());
      }
      
      Double ttatt = incdtls0001.getManagedFundsTransferorTrustAttributedForeignIncomeA();
      ttatt = addDouble(ttatt, incdtls0001.getSumFromPath("ForeignEntities/InternationalDealingsTransferorTrustAttributedForeignIncomeA"));
      if (ttatt == null) {
        InternationalDealings_TransferorTrustAttributedForeignIncome_Amount.setZalrotroElementValue(null);
      } else {
        InternationalDealings_TransferorTrustAttributedForeignIncome_Amount.setZalrotroElementValue("" + ttatt.intValue());
      }
      
      // Foreign income gross adds managed funds to five paths. The employment gross path is also
      // used alone for the next box.
      Double fig = incdtls0001.getManagedFundsForeignIncomeGrossA();
      fig = addDouble(fig, incdtls0001.getSumFromPath("ForeignIncome/ForeignIncomeEmploymentDetails/InternationalDealingsGrossA"));
      fig = addDouble(fig, incdtls0001.getSumFromPath("ForeignPensionsOrAnnuities/IncomeInsuranceLifePremiumDirectGrossA"));
      fig = addDouble(fig, incdtls0001.getSumFromPath("OtherForeignIncome/ForeignRentalIncomeDetails/InternationalDealingsA"));
      fig = addDouble(fig, incdtls0001.getSumFromPath("OtherForeignIncome/ForeignFinancialInvestmentDetails/InternationalDealingsForeignSourceCompanyIncomeOtherA"));
      fig = addDouble(fig, incdtls0001.getSumFromPath("OtherForeignIncome/OtherForeignIncomeDetails/InternationalDealingsForeignSourceIncomeOtherA"));
      if (fig == null) {
        InternationalDealings_ForeignIncomeGross_Amount.setZalrotroElementValue(null);
      } else {
        InternationalDealings_ForeignIncomeGross_Amount.setZalrotroElementValue("" + fig.intValue());
      }
      
      // Deductions are taken off only when employment gross exists. For example, 8000 less 1500
      // shows "6500"; deductions with no gross leave the box empty.
      Double fei = incdtls0001.getSumFromPath("ForeignIncome/ForeignIncomeEmploymentDetails/InternationalDealingsGrossA");
      if (fei == null) {
        InternationalDealings_ForeignEmploymentIncomeOther_Amount.setZalrotroElementValue(null);
      } else {
        fei = subtractDouble(fei, incdtls0001.getSumFromPath("ForeignIncome/ExpenseDeductionsA"));
        InternationalDealings_ForeignEmploymentIncomeOther_Amount.setZalrotroElementValue("" + fei.intValue());
      }
      
      // wo is foreign pension gross less its deductions. upp decides which of the two pension
      // boxes receives it.
      Double upp = incdtls0001.getSumFromPath("ForeignPensionsOrAnnuities/InternationalDealingsForeignPensionOrAnnuityIncomeUndeductedPurchasePriceA");
      Double wo = incdtls0001.getSumFromPath("ForeignPensionsOrAnnuities/IncomeInsuranceLifePremiumDirectGrossA");
      
      wo = subtractDouble(wo, incdtls0001.getSumFromPath("ForeignPensionsOrAnnuities/ExpenseForeignIncomeDeductionsA"));

      
      // With upp null, both boxes are cleared if wo is null, and otherwise wo goes to the
      // without-UPP box. With upp zero, both boxes are "0" if wo is null, and otherwise wo goes to
      // without-UPP. With upp positive, wo, or 0 when wo is null, goes to the with-UPP box and
      // without-UPP is "0". A negative upp clears both. For example, upp 300 and wo 4000 put
      // "4000" in the with-UPP box.
      if (upp == null) {
        if (wo == null) {
          InternationalDealings_ForeignPensionOrAnnuityIncomeWithoutUndeductedPurchasePrice_Amount.setZalrotroElementValue(null);
          InternationalDealings_ForeignPensionOrAnnuityIncomeUndeductedPurchasePrice_Amount.setZalrotroElementValue(null);
        } else {
          InternationalDealings_ForeignPensionOrAnnuityIncomeWithoutUndeductedPurchasePrice_Amount.setZalrotroElementValue("" + wo.intValue());
          InternationalDealings_ForeignPensionOrAnnuityIncomeUndeductedPurchasePrice_Amount.setZalrotroElementValue("0");
        }
      } else if (upp.doubleValue() == 0) {
        if (wo == null) {
          InternationalDealings_ForeignPensionOrAnnuityIncomeWithoutUndeductedPurchasePrice_Amount.setZalrotroElementValue("0");
          InternationalDealings_ForeignPensionOrAnnuityIncomeUndeductedPurchasePrice_Amount.setZalrotroElementValue("0");
        } else {
          InternationalDealings_ForeignPensionOrAnnuityIncomeWithoutUndeductedPurchasePrice_Amount.setZalrotroElementValue("" + wo.intValue());
          InternationalDealings_ForeignPensionOrAnnuityIncomeUndeductedPurchasePrice_Amount.setZalrotroElementValue("0");
        }
      } else if (upp > 0) {
        if (wo == null) {
          InternationalDealings_ForeignPensionOrAnnuityIncomeUndeductedPurchasePrice_Amount.setZalrotroElementValue("0");
        } else {
          InternationalDealings_ForeignPensionOrAnnuityIncomeUndeductedPurchasePrice_Amount.setZalrotroElementValue("" + wo.intValue());
        }
        InternationalDealings_ForeignPensionOrAnnuityIncomeWithoutUndeductedPurchasePrice_Amount.setZalrotroElementValue("0");
      } else {
        InternationalDealings_ForeignPensionOrAnnuityIncomeUndeductedPurchasePrice_Amount.setZalrotroElementValue(null);
        InternationalDealings_ForeignPensionOrAnnuityIncomeWithoutUndeductedPurchasePrice_Amount.setZalrotroElementValue(null);
      }
      
      // The UPP deduction is capped at the rounded-down net pension. A null net clears the box,
      // and a net of zero or less gives "0".
      Double net = roundDown(wo);
      if (net == null) {
        IncomeTax_Deduction_ForeignPensionAnnuityIncomeUndeductedPurchasePrice_Amount.setZalrotroElementValue(null);
      } else if (net.intValue() <= 0) {
        IncomeTax_Deduction_ForeignPensionAnnuityIncomeUndeductedPurchasePrice_Amount.setZalrotroElementValue("0");
      } else {
        // The smaller of the two is shown. For example, with a net of 4000, a figure of 300 shows
        // "300", while 5000 shows "4000".
        Double indvidiuallycacled = incdtls0001.getDeductionForeignUPP();
        if (indvidiuallycacled < net) {
          IncomeTax_Deduction_ForeignPensionAnnuityIncomeUndeductedPurchasePrice_Amount.setZalrotroElementValue("" + indvidiuallycacled.intValue());
        } else {
          IncomeTax_Deduction_ForeignPensionAnnuityIncomeUndeductedPurchasePrice_Amount.setZalrotroElementValue("" + net.intValue());
        }
      }
      
      // Foreign rent adds managed funds to the other-foreign rental amount.
      Double fr = incdtls0001.getManagedFundsForeignRentA();
      
      Double ofr = incdtls0001.getSumFromPath("OtherForeignIncome/ForeignRentalIncomeDetails/InternationalDealingsA");
      // Deductions come off only a positive rental amount. For example, 2000 less 500 plus 300
      // from managed funds gives 1800.
      if (ofr != null && ofr > 0) {
        ofr = subtractDouble(ofr, incdtls0001.getSumFromPath("OtherForeignIncome/ExpenseForeignIncomeDeductionsA"));
      }
      fr = addDouble(fr, ofr);
      
      if (fr == null) {
        InternationalDealings_ForeignRent_Amount.setZalrotroElementValue(null);
      } else {
        InternationalDealings_ForeignRent_Amount.setZalrotroElementValue("" + fr.intValue());
      }
      
      // Managed-funds net foreign income plus the foreign-source company income path.
      Double fsco = incdtls0001.getManagedFundsIncomeInternationalDealingsNetA();
     
      
      // investB only tests whether any of the three investment figures exists. investA alone feeds
      // the box.
      Double investA = incdtls0001.getSumFromPath("OtherForeignIncome/ForeignFinancialInvestmentDetails/InternationalDealingsForeignSourceCompanyIncomeOtherA");
      Double investB = addDouble(investA, incdtls0001.getSumFromPath("OtherForeignIncome/ForeignFinancialInvestmentDetails/IncomeTaxFrankingCreditsNewZealandA"));
      investB = addDouble(investB, incdtls0001.getSumFromPath("OtherForeignIncome/ForeignFinancialInvestmentDetails/InternationalDealingsTaxOffsetA"));

      fsco = addDouble(fsco, investA);

      // The shared OtherForeignIncome deductions are taken off whenever investB is non-null, even
      // when investA is null. The same deductions path is also used for foreign rent and for other
      // foreign income.
      if (investB != null) {
      
        fsco = subtractDouble(fsco, incdtls0001.getSumFromPath("OtherForeignIncome/ExpenseForeignIncomeDeductionsA"));
      }
      if (fsco == null) {
        InternationalDealings_ForeignSourceCompanyIncomeOther_Amount.setZalrotroElementValue(null);
      } else {
        InternationalDealings_ForeignSourceCompanyIncomeOther_Amount.setZalrotroElementValue("" + fsco.intValue());
      }
      
      // Other foreign income loses the shared deductions whenever it or its tax offset exists.
      Double ofid = incdtls0001.getSumFromPath("OtherForeignIncome/OtherForeignIncomeDetails/InternationalDealingsForeignSourceIncomeOtherA");
      Double ofido = addDouble(ofid, incdtls0001.getSumFromPath("OtherForeignIncome/OtherForeignIncomeDetails/InternationalDealingsTaxOffsetA"));
      if (ofido != null) {
        ofid = subtractDouble(ofid, incdtls0001.getSumFromPath("OtherForeignIncome/ExpenseForeignIncomeDeductionsA"));
      }
          
      if (ofid == null) {
        InternationalDealings_ForeignSourceIncomeOther_Amount.setZalrotroElementValue(null);
      } else {
        InternationalDealings_ForeignSourceIncomeOther_Amount.setZalrotroElementValue("" + ofid.intValue());
      }      
      
      Double fcnz = incdtls0001.getManagedFundsFrankingCreditsNewZealandA();
      fcnz = addDouble(fcnz, incdtls0001.getSumFromPath("OtherForeignIncome/ForeignFinancialInvestmentDetails/IncomeTaxFrankingCreditsNewZealandA"));
      if (fcnz == null) {
        IncomeTax_FrankingCreditsNewZealand_Amount.setZalrotroElementValue(null);
      } else {
        IncomeTax_FrankingCreditsNewZealand_Amount.setZalrotroElementValue("" + fcnz.intValue());
      }
      
      // Exempt foreign employment is taken net of deductions only when it exists, and then the
      // salary-or-wages exempt foreign amount is added.
      Double efei = incdtls0001.getSumFromPath("ForeignIncome/ExemptForeignIncome/InternationalDealingsExemptForeignEmploymentIncomeA");
      if (efei != null) {
        efei = subtractDouble(efei, incdtls0001.getSumFromPath("ForeignIncome/ExpenseDeductionsA"));
      }
      efei = addDouble(efei, incdtls0001.getSumFromPath("Income/OrganisationNameDetails/SalaryOrWages/ExemptForeignEmployment/InternationalDealingsIncomeA"));
      // The Double is unboxed for this comparison, so 0.0 counts as zero and leaves the box empty
      // rather than showing "0".
      if (efei == null || efei == 0) {
        InternationalDealings_ExemptForeignEmploymentIncome_Amount.setZalrotroElementValue(null);
      } else {
        InternationalDealings_ExemptForeignEmploymentIncome_Amount.setZalrotroElementValue("" + efei.intValue());
      }
      
      IncomeTax_LifeInsuranceCompaniesAndFriendlySocietiesBonuses_Amount.setZalrotroElementValue("" + incdtls0001.getIncomeOtherBonusesFromLifeInsuranceAndFriendlySocieties());
      
      Income_ForestryManagedInvestmentScheme_Amount.setZalrotroElementValue("" + incdtls0001.getIncomeOtherForestryManagedInvestments());
      
      // Managed-funds franked share plus the trust path, truncated.
      Double tfnpp = incdtls0001.getManagedFundsIncomeTrustFrankedNonPrimaryProductionShareA();
      tfnpp = addDouble(tfnpp, incdtls0001.getSumFromPath("TrustIncome/TrustNonPrimaryProduction/TrustFrankedNonPrimaryProductionShareA"));
      if (tfnpp == null) {
        Income_TrustFrankedNonPrimaryProductionShare_Amount.setZalrotroElementValue(null);
      } else {
        Income_TrustFrankedNonPrimaryProductionShare_Amount.setZalrotroElementValue("" + tfnpp.intValue());
      }
      
      Double tinpp = incdtls0001.getManagedFundsIncomeNonPrimaryProductionNetA();
      tinpp = addDouble(tinpp, incdtls0001.getSumFromPath("TrustIncome/TrustNonPrimaryProduction/TrustLessNetCapitalGainAndForeignIncomeNonPrimaryProductionShareA"));
      if (tinpp == null) {
        Income_TrustLessNetCapitalGainAndForeignIncomeNonPrimaryProductionShare_Amount.setZalrotroElementValue(null);
      } else {
        Income_TrustLessNetCapitalGainAndForeignIncomeNonPrimaryProductionShare_Amount.setZalrotroElementValue("" + tinpp.intValue());
      }
      
      // Copied with cents and cleared when null.
      Double cgtfrw = incdtls0001.getManagedFundsCreditForCapitalGainsWithheldFromForeignResidentsA();
      if (cgtfrw == null) {
        IncomeTax_PayAsYouGoWithholding_CreditForCapitalGainsWithheldFromForeignResidents_Amount.setZalrotroElementValue(null);
      } else {
        IncomeTax_PayAsYouGoWithholding_CreditForCapitalGainsWithheldFromForeignResidents_Amount.setZalrotroElementValueDouble(cgtfrw);
      }
      
      
    }
        
    // Order matters here: the supplement totals must be written before updateTotalIncomeOrLoss
    // reads the restated supplement box, and net income must exist before the later inherited
    // totals run.
    updateTotalTaxWithheld();
    updateTotalSupplementIncome();
    updateTotalIncomeOrLoss();
    updateTotalIncomeLessDeductions();
    updateTaxableIncome();

    // An empty net income shows "0" before the loss, estimated and low-income figures read the
    // boxes.
    String val = Income_Net_Amount.getZalrotroElementValue();
    
    if (val == null || val.isEmpty()) {
      Income_Net_Amount.setZalrotroElementValue("0");
    }
    calculateInvestmentLoss();
    calculateRentalLoss();
    // Uses ei_TotalIncome as left by the updateTotalIncomeOrLoss call above.
    calculateEstimatedIncome();
    calculateLowIncomeSuperEligible();
    
    // Runs after all boxes are filled, on the current values.
    expandTitlePanes();
    
  }
  
  /**
   * Copies one path's sum, truncated, into the box, or clears it when the sum is null. An
   * exception leaves the box unchanged and shows its message.
   */
  protected void inputDataFromPathZeroDp(ZalrotroPane gp, INCDTLS0001 incdtls0001, String path) {
    try {
      Double d = incdtls0001.getSumFromPath(path);
      if (d == null) {
        gp.setZalrotroElementValue(null);
      } else {
        gp.setZalrotroElementValue("" + d.intValue());
      }
      
    } catch (Exception e) {
      errorDisplay.displayError(e.getMessage());
    }
  }
  
  /**
   * Floors the running sum after each path. An exception on one path is shown, and the remaining
   * paths are still added.
   */
  protected void inputDataFromPathZeroDpSepRoundDown(ZalrotroPane gp, INCDTLS0001 incdtls0001, String[] paths) {
    Double d = null;
    
    for (String path: paths) {
      try {
        d = addDouble(d, incdtls0001.getSumFromPath(path));
        if (d != null) {
          // Applied after every addition, so fractions are dropped path by path. Negative values
          // round down, for example -0.5 becomes -1.
          d = Math.floor(d);
        }
      } catch (Exception e) {
        errorDisplay.displayError(e.getMessage());
      }
    }
      
        
    if (d == null) {
      gp.setZalrotroElementValue(null);
    } else {
      gp.setZalrotroElementValue("" + d.intValue());
    }
  }
  
  
  /**
   * Adds all paths unrounded and truncates the total once toward zero. A failing path is shown and
   * skipped.
   */
  protected void inputDataFromPathZeroTotalRoundDown(ZalrotroPane gp, INCDTLS0001 incdtls0001, String[] paths) {
    Double d = null;
    
    for (String path: paths) {
      try {
        d = addDouble(d, incdtls0001.getSumFromPath(path));
      } catch (Exception e) {
        errorDisplay.displayError(e.getMessage());
      }
    }
        
    if (d == null) {
      gp.setZalrotroElementValue(null);
    } else {
      gp.setZalrotroElementValue("" + d.intValue());
    }
  }
  
  /**
   * Same steps as inputDataFromPathZeroDpSepRoundDown: flooring after each path, and showing
   * errors per path.
   */
  protected void inputDataFromPathZeroNoDecimals(ZalrotroPane gp, INCDTLS0001 incdtls0001, String[] paths) {
    Double d = null;
    for (String path: paths) {
      try {
        d = addDouble(d, incdtls0001.getSumFromPath(path));
        if (d != null) {
          d = Math.floor(d);
        }
      } catch (Exception e) {
        errorDisplay.displayError(e.getMessage());
      }
    }
      
    if (d == null) {
      gp.setZalrotroElementValue(null);
    } else {
      gp.setZalrotroElementValue("" + d.intValue());
    }
  }
  
  
  /**
   * Returns null instead of building an other-income row.
   */
  @Override
  @FXML
  protected TaxReturnIITR0005OtherIncome addOtherIncome() {
    return null;
  }
  
  /**
   * Sums primary and non-primary production, restated business figures, deferred losses, farm
   * deposits, net capital gain, foreign and rental items and the other-income categories.
   */
  @Override
  public void updateTotalSupplementIncome() {
    
    // Each box is added through addDouble, so empty boxes are passed over.
    Double total = null;
    total = addDouble(total,NetPrimaryProductionAmount);
    total = addDouble(total,NetNonPrimaryProductionAmount);
    total = addDouble(total,Income_PersonalServicesIncome_Net_Amount_Restated);
    total = addDouble(total,Income_PrimaryProductionNet_Amount_Restated);
    total = addDouble(total,Income_NonPrimaryProductionNet_Amount_Restated);
    total = addDouble(total,Tax_Losses_DeferredNonCommercialPrimaryProduction_Amount);
    total = addDouble(total,Tax_Losses_DeferredNonCommercialNonPrimaryProduction_Amount);
    total = addDouble(total,Income_FarmManagementDepositsOrRepaymentsNet_Amount);
    total = addDouble(total, Capital_Gains_Net_Amount);
    
    total = addDouble(total, Income_ControlledForeignCompaniesAttributableIncome_Amount);
    total = addDouble(total, InternationalDealings_TransferorTrustAttributedForeignIncome_Amount);
    total = addDouble(total, InternationalDealings_ForeignEmploymentIncomeOther_Amount);
    total = addDouble(total, InternationalDealings_ForeignPensionOrAnnuityIncomeWithoutUndeductedPurchasePrice_Amount);
    total = addDouble(total, InternationalDealings_ForeignPensionOrAnnuityIncomeUndeductedPurchasePrice_Amount);
    total = addDouble(total, InternationalDealings_ForeignRent_Amount);
    
    // Net foreign income is added after the individual foreign items above.
    total = addDouble(total, Income_InternationalDealings_Net_Amount);
    
    total = addDouble(total, IncomeTax_FrankingCreditsNewZealand_Amount);
    total = addDouble(total, NetRent);
    total = addDouble(total, IncomeTax_LifeInsuranceCompaniesAndFriendlySocietiesBonuses_Amount);
    total = addDouble(total, Income_ForestryManagedInvestmentScheme_Amount);
    
    total = addDouble(total, IncomeTax_AssessableFirstHomeSuperSaverReleased_Amount);
    
    total = addDouble(total, Income_DepreciatingAssets_IntangibleBalancingAdjustment_Amount);
    total = addDouble(total, Income_DepreciatingAssetsAssessableIncomeFromBalancingAdjustmentEventsTotal_Amount);
    total = addDouble(total, IncomeTax_IncomeCategory1Other_Amount);
    total = addDouble(total, IncomeTax_IncomeCategory2Total_Amount);
    total = addDouble(total, IncomeTax_IncomeCategoryMiscellaneousOther_Amount);
    
    total = addDouble(total, IncomeTax_AssessableFirstHomeSuperSaverReleased_Amount);

    
    // The same truncated total is written to both boxes. The restated one has a listener that
    // reruns updateTotalIncomeOrLoss.
    if (total == null) {
      TotalSupplementIncomeOrLoss.setZalrotroElementValue(null);
      TotalSupplementIncomeOrLoss_Restated.setZalrotroElementValue(null);
    } else {
      TotalSupplementIncomeOrLoss.setZalrotroElementValue("" + total.intValue());
      TotalSupplementIncomeOrLoss_Restated.setZalrotroElementValue("" + total.intValue());
    }
    
  }
  
  /**
   * Builds estimated income from ei_TotalIncome and employer-reportable super, then adds shares,
   * capital gains, foreign, rent and other income, less the foreign UPP deduction, plus business
   * and fringe-benefit items.
   */
  @Override
  protected void calculateEstimatedIncome() {
    // ei_TotalIncome is stored by updateTotalIncomeOrLoss, so a call here on its own reuses the
    // last stored value.
    Double total = null;
    total = addDouble(total, ei_TotalIncome);
    total = addDouble(total, SuperannuationContribution_EmployerReportable_Amount);
    
    Double part = null;
    
    // The two partnership shares count only when their sum is positive. For example, 500 and -800
    // give -300, which is skipped.
    part = addDouble(part, Income_PartnershipPrimaryProductionShare_Amount);
    part = addDouble(part, Income_PartnershipLessForeignIncomeNonPrimaryProductionShare_Amount);
    if (part != null && part > 0) {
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
   
    total = addDouble(total, IncomeTax_AssessableFirstHomeSuperSaverReleased_Amount);
    
    total = addDouble(total, IncomeTax_IncomeCategory1Other_Amount);
    total = addDouble(total, IncomeTax_IncomeCategory2Total_Amount);
    total = addDouble(total, IncomeTax_IncomeCategoryMiscellaneousOther_Amount);
    
    total = addDouble(total, IncomeTax_AssessableFirstHomeSuperSaverReleased_Amount);
        
    // The foreign UPP deduction is the only item subtracted in this total.
    total = subtractDouble(total, IncomeTax_Deduction_ForeignPensionAnnuityIncomeUndeductedPurchasePrice_Amount);
       
    total = addDouble(total, psia1);
    total = addDouble(total, psia2);
    total = addDouble(total, psia3);
    total = addDouble(total, psia4);
    total = addDouble(total,ei_PPCalc);
    total = addDouble(total,ei_NPPCalc);
    
    // bipp5 and binpp6 count only when their sum is positive, as in
    // calculateLowIncomeSuperEligible.
    Double other = null;    

    other = addDouble(other, bipp5);
    other = addDouble(other, binpp6);
    if (other != null && other > 0) {
      total = addDouble(total, other);
    }
    
    // Net stock change counts only when positive, as in calculateLowIncomeSuperEligible.
    Double inventory = null;
    inventory = addDouble(inventory, Assets_ClosingStock_Amount_INSTANT_NPP);
    inventory = subtractDouble(inventory, Assets_OpeningStock_Amount_INSTANT_NPP);
    inventory = addDouble(inventory, Assets_ClosingStock_Amount_INSTANT_PP);
    inventory = subtractDouble(inventory, Assets_OpeningStock_Amount_INSTANT_PP);
    if (inventory != null && inventory > 0) {
      total = addDouble(total, inventory);
    }
    
    total = addDouble(total, Income_ReconciliationAdjustmentTotal_Amount_PP);
    total = addDouble(total, Income_ReconciliationAdjustmentTotal_Amount_NPP);
    
    Double rfbte = Income_FringeBenefitsReportable_Amount_ELIGIBLE.getDouble();
    Double rfbti = Income_FringeBenefitsReportable_Amount_INELIGIBLE.getDouble();
    Double rfbt = addDouble(rfbte, rfbti);
    // Same fringe-benefit threshold as in calculateLowIncomeSuperEligible: both boxes count only
    // when their sum exceeds 3772.
    if (rfbt != null && rfbt > 3772) {
      total = addDouble(total, rfbte);
      total = addDouble(total, rfbti);
    }
        
    if (total == null) {
     
      Income_Estimated_Amount.setZalrotroElementValue(null);
    } else {
      // A negative estimate shows as "0".
      if (total < 0) {
        total = 0.0;
      }
      
      Income_Estimated_Amount.setZalrotroElementValue("" + total.intValue());
    }
    
  }
  
  /**
   * Computes the net financial investment loss as investment deductions less investment income,
   * shown only when deductions are larger.
   */
  @Override
  protected void calculateInvestmentLoss() {
    
    // Adds investment-related deductions: the schedule figure, dividend deduction, trust and
    // partnership non-primary deductions and the forestry expense.
    Double total = null;
    total = addDouble(total,deductionsScheduleInvestmentRelated);
    total = addDouble(total,IncomeTax_Deduction_Dividend_Amount);
    total = addDouble(total,IncomeTax_Deduction_TrustExcludingCapitalGainsAndForeignIncomeNonPrimaryProduction_Amount);
    total = addDouble(total,IncomeTax_Deduction_PartnershipExcludingForeignIncomeNonPrimaryProduction_Amount);
    
    total = addDouble(total,Expense_ForestryManagedInvestmentSchemeDeduction_Amount);
    
    
    // Only other-deduction rows contribute, each with its investment amount.
    for (Node n : supnonbus.getChildren()) {
      if (n instanceof TaxReturnIITR0005OtherDeduction) {
        total = addDouble(total, ((TaxReturnIITR0005OtherDeduction)n).getInvestmentAmount());
      }
    }
    
    // Dividends, franking credits, partnership and investment income, deferred losses, foreign
    // company income and NZ franking credits are then subtracted.
    total = subtractDouble(total, Income_DividendsUnfranked_Amount);
    total = subtractDouble(total, Income_DividendsFranked_Amount);
    total = subtractDouble(total, IncomeTax_FrankingCredits_Amount);
    total = subtractDouble(total, Income_PartnershipInvestmentLessForeignIncomeNonPrimaryProductionShare_Amount);
    total = subtractDouble(total,Income_InvestmentNonPrimaryProductionNet_Amount);
    total = subtractDouble(total,Tax_Losses_DeferredNonCommercialPartnershipInvestmentShare_Amount);
    total = subtractDouble(total,Tax_Losses_DeferredNonCommercialSoleTraderInvestment_Amount);
    
    total = subtractDouble(total,InternationalDealings_ForeignSourceCompanyIncomeOther_Amount);
    total = subtractDouble(total, IncomeTax_FrankingCreditsNewZealand_Amount);

    total = subtractDouble(total, Income_ForestryManagedInvestmentScheme_Amount);
    // The intangible balancing adjustment is added here, not subtracted.
    total = addDouble(total, Income_DepreciatingAssets_IntangibleBalancingAdjustment_Amount);
    
    total = subtractDouble(total, IncomeTax_FinancialInvestmentsOther_Amount);
    
    // With nothing summed, a "Short" return leaves the box empty and any other return type shows
    // "0".
    if (total == null) {
      if ("Short".equals(IncomeTax_ReturnType_Code.getZalrotroElementValue())) {
        Tax_Losses_FinancialInvestmentNet_Amount.setZalrotroElementValue(null);
      } else {
        Tax_Losses_FinancialInvestmentNet_Amount.setZalrotroElementValue("0");
      }
    } else {
      // Income above deductions shows "0". For example, deductions 3000 less dividends 1000 and
      // franking 400 gives "1600", while deductions 500 against 900 of income gives "0".
      if (total < 0) {
        total = 0.0;
      }
      Tax_Losses_FinancialInvestmentNet_Amount.setZalrotroElementValue("" + total.intValue());
    }
    
  }
  
  /**
   * Computes the net rental loss as rent deductions less rental income, shown only when deductions
   * are larger.
   */
  @Override
  protected void calculateRentalLoss() {
    
    Double total = null;
    total = addDouble(total,deductionsScheduleRentRelated);
    total = addDouble(total,IncomeTax_Deduction_PartnershipRentalNonPrimaryProduction_Amount);
    // Each other-deduction row adds its rent amount.
    for (Node n : supnonbus.getChildren()) {
      if (n instanceof TaxReturnIITR0005OtherDeduction) {
        total = addDouble(total, ((TaxReturnIITR0005OtherDeduction)n).getRentAmount());
      }
    }
    // Net rent, the partnership rental share, rental property income, deferred rental losses,
    // foreign rent and balancing-adjustment income are all subtracted.
    total = subtractDouble(total,NetRent);
    total = subtractDouble(total, Income_PartnershipRentalNonPrimaryProductionShare_Amount);
    total = subtractDouble(total,Income_RentalPropertyNonPrimaryProductionNet_Amount);
    total = subtractDouble(total,Tax_Losses_DeferredNonCommercialPartnershipRentalShare_Amount);
    total = subtractDouble(total,Tax_Losses_DeferredNonCommercialSoleTraderRental_Amount);

    total = subtractDouble(total,InternationalDealings_ForeignRent_Amount);
    
    total = subtractDouble(total, Income_DepreciatingAssetsAssessableIncomeFromBalancingAdjustmentEventsTotal_Amount);
    
    // Same empty-value rule as calculateInvestmentLoss: blank for "Short", "0" otherwise.
    if (total == null) {
      if ("Short".equals(IncomeTax_ReturnType_Code.getZalrotroElementValue())) {
        Tax_Losses_RentalPropertyNet_Amount.setZalrotroElementValue(null);
      } else {
        Tax_Losses_RentalPropertyNet_Amount.setZalrotroElementValue("0");
      }
    } else {
      if (total < 0) {
        total = 0.0;
      }
      Tax_Losses_RentalPropertyNet_Amount.setZalrotroElementValue("" + total.intValue());
    }
    
  }
  
  /**
   * Empty override: no listeners for the trust non-primary total are registered through this
   * method.
   */
  @Override
  public void updateTrustNonPrimaryProductionInit() {
    
  }
  
  /**
   * Empty override: the trust non-primary total is not recomputed here. The trust share boxes are
   * filled directly in setModelINCDTLS0001.
   */
  @Override
  public void updateTrustNonPrimaryProduction() {
    
    
  }
  
  /**
   * Empty override: no listeners for the franked non-primary total are registered through this
   * method.
   */
  @Override
  public void updateFrankedNonPrimaryProductionInit() {
    
  }
  
  /**
   * Empty override: the franked non-primary share box is filled directly in setModelINCDTLS0001.
   */
  @Override
  public void updateFrankedNonPrimaryProduction() {
    
  }
  
  
}
