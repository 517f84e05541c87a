package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Counterparty;
import au.com.zalrotro.trn.EventItems;
import au.com.zalrotro.trn.PEE0003Payee;
import au.com.zalrotro.trn.PEE0004Deduction;
import au.com.zalrotro.trn.PEE0004IncomeFringeBenefitsReportable;
import au.com.zalrotro.trn.PEE0004PayrollPeriod;
import au.com.zalrotro.trn.PEE0004Remuneration;
import au.com.zalrotro.trn.PEE0004SuperannuationContribution;
import au.com.zalrotro.trn.SBRDocumentTFND0004;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.widget.ZalrotroLabelLabel;
import java.util.Map;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.util.Pair;

import org.w3c.dom.Document;

/**
 * Edit form for the PEE0004 pay slip. It adds tax-scale derivation from the TFN declaration,
 * summed super, fringe-benefit and deduction amounts, and fringe-benefit rows that are loaded only
 * when needed.
 */
public class PEE0004PaySlipEditFormController extends PaySlipEditFormController {

    @FXML
    protected ZalrotroLabelLabel PaymentBasisC;

    @FXML
    protected ZalrotroLabelLabel CessationTypeC;

    @FXML
    protected ZalrotroLabelLabel TaxOffsetClaimTotalA;

    @FXML
    protected VBox fringebenefitsamountsvbox;

    protected String counterpartyIncomeTypeDefault;
    protected String counterpartyIncomeTypeOverride;
    protected String counterpartyCountryDefault;
    protected String counterpartyCountryOverride;
    protected String categoryOfTaxScale;
    protected String categoryOfTaxScaleOptions;
    protected String studyTrainingSupportLoans;
    protected String medicareLevySurcharge;
    protected String medicareLevyExemption;
    protected String medicareLevyReduction;
    protected String TaxOffsetClaimTaxFreeThresholdI;
    protected String IncomeTaxPayAsYouGoWithholdingStudyAndTrainingLoanRepaymentI;
    protected String estimatedTotalTaxOffsetAmount;
    protected String seniorsAndPensionersTaxOffsetType;
    protected String TaxFileNumberIdString;
    protected String IdentificationExemptionDetailsTFNExemptionTypeC;
    protected String paymentBasisCString;
    protected String ResidencyTaxPurposesPersonStatusC;

    /**
     * Each fringe-benefit pane and its controller are loaded on first use and kept. A zero amount
     * removes the pane from the box but keeps it, so a later non-zero amount adds the same pane
     * back instead of loading it again.
     */
    protected Pane pee0004FringeBenefitsReportableTaxablePane;
    protected ZalrotroBranchLabelController pee0004FringeBenefitsReportableTaxableController;
    protected Pane pee0004FringeBenefitsReportableExemptPane;
    protected ZalrotroBranchLabelController pee0004FringeBenefitsReportableExemptController;

    protected EventItems eventItems;

    /**
     * A null or zero amount hides the taxable row rather than showing 0.00. Any other value is
     * shown formatted to two decimal places.
     */
    protected void setFringeBenefitsReportableTaxableAmount(Double amount) {
        if (amount == null || (amount != null && amount == 0)) {
            if (pee0004FringeBenefitsReportableTaxablePane != null) {
                fringebenefitsamountsvbox.getChildren().remove(pee0004FringeBenefitsReportableTaxablePane);
            }
            return;
        }

        try {
            // The FXML is loaded only when the pane or controller is missing. Otherwise the pane
            // is added back only if absent, so repeated calls never add it twice.
            if ((pee0004FringeBenefitsReportableTaxableController == null) || (pee0004FringeBenefitsReportableTaxablePane == null)) {
                FXMLLoader fxmlLoader = new FXMLLoader(FAS3Desktop.class.getResource("fxml/Pee0004IncomeFringeBenefitsReportableT.fxml"));
                pee0004FringeBenefitsReportableTaxablePane = fxmlLoader.load();
                fringebenefitsamountsvbox.getChildren().add(pee0004FringeBenefitsReportableTaxablePane);
                pee0004FringeBenefitsReportableTaxableController = (ZalrotroBranchLabelController)fxmlLoader.getController();
            } else {
                if (!fringebenefitsamountsvbox.getChildren().contains(pee0004FringeBenefitsReportableTaxablePane)) {
                    fringebenefitsamountsvbox.getChildren().add(pee0004FringeBenefitsReportableTaxablePane);
                }
            }
            pee0004FringeBenefitsReportableTaxableController.setZalrotroElementValue(formatTwoDp(amount));
        } catch (Exception e) {
            handleError(e);
            if (pee0004FringeBenefitsReportableTaxableController != null) {
                pee0004FringeBenefitsReportableTaxableController.setZalrotroElementValue("-99999999.00");
            }
        }
    }

    /**
     * This works the same way as the taxable case, using the exempt pane and its own FXML.
     */
    protected void setFringeBenefitsReportableExemptAmount(Double amount) {
        if (amount == null || (amount != null && amount == 0)) {
            if (pee0004FringeBenefitsReportableExemptPane != null) {
                fringebenefitsamountsvbox.getChildren().remove(pee0004FringeBenefitsReportableExemptPane);
            }
            return;
        }

        try {
            if ((pee0004FringeBenefitsReportableExemptController == null) || (pee0004FringeBenefitsReportableExemptPane == null)) {
                FXMLLoader fxmlLoader = new FXMLLoader(FAS3Desktop.class.getResource("fxml/Pee0004IncomeFringeBenefitsReportableX.fxml"));
                pee0004FringeBenefitsReportableExemptPane = fxmlLoader.load();
                fringebenefitsamountsvbox.getChildren().add(pee0004FringeBenefitsReportableExemptPane);
                pee0004FringeBenefitsReportableExemptController = (ZalrotroBranchLabelController)fxmlLoader.getController();
            } else {
                if (!fringebenefitsamountsvbox.getChildren().contains(pee0004FringeBenefitsReportableExemptPane)) {
                    fringebenefitsamountsvbox.getChildren().add(pee0004FringeBenefitsReportableExemptPane);
                }
            }
            pee0004FringeBenefitsReportableExemptController.setZalrotroElementValue(formatTwoDp(amount));
        } catch (Exception e) {
            handleError(e);
            if (pee0004FringeBenefitsReportableExemptController != null) {
                pee0004FringeBenefitsReportableExemptController.setZalrotroElementValue("-99999999.00");
            }
        }
    }

    /**
     * A null, empty or unparseable string gives null rather than an exception, so the totals below
     * skip bad values. Double.parseDouble trims surrounding whitespace and accepts values such as
     * "NaN".
     */
    protected Double parseDouble(String val) {
        if (val == null || (val != null && val.isEmpty())) {
            return null;
        }

        try {
            return Double.parseDouble(val);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Parses like parseDouble but flips the sign, so "12.50" becomes -12.5. Deductions are shown
     * as negative amounts.
     */
    protected Double parseDoubleNegative(String val) {
        if (val == null || (val != null && val.isEmpty())) {
            return null;
        }

        try {
            Double d = Double.parseDouble(val);
            if (d == null) {
                return null;
            }
            return -d;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void setSTPPayee(Transaction transaction) throws Exception {
        PEE0003Payee payee = transaction.getTransactionPayEventEmp();

        // The XBRL view is cleared before the null check, so a transaction without a payee never
        // shows the previous payee's details.
        stpdetails.clearZalrotroXBRL();

        if (payee == null) {
            payeeeventitemsvbox.setEventItemsModel(null);
            return;
        }

        // The payee is written into a fresh DOM document, which is then loaded into the detail
        // view.
        Document doc = dBuilder.newDocument();
        payee.appendToElement(doc);
        stpdetails.loadZalrotroXBRL(doc, doc.getDocumentElement());

        eventItems = payee.getPEE0003PayeeEventMessage();
        payeeeventitemsvbox.setEventItemsModel(eventItems);

        PEE0004PayrollPeriod payrollPeriod = payee.getPEE0004PayrollPeriod();

        if (payrollPeriod != null) {
            StartD.setZalrotroElementValue(payrollPeriod.getStartDValue());
            EndD.setZalrotroElementValue(payrollPeriod.getEndDValue());

            PEE0004Remuneration r;
            // Each remuneration row goes to the controller chosen by its income stream type and
            // country.
            for (int i=0;i<payrollPeriod.getPEE0004RemunerationCount();i++) {
                r = payrollPeriod.getPEE0004Remuneration(i);
                PEE0004RemunerationController controller = getPEE0004RemunerationController(r.getIncomeStreamTypeCValue(), r.getAddressDetailsCountryCValue());
                controller.setPEE0004Remuneration(r);
            }

            PEE0004SuperannuationContribution s;
            // Totals start as null, so a code with no rows stays null rather than 0.
            Double superannuationContributionOAmount = null;
            Double superannuationContributionLAmount = null;
            Double superannuationContributionRAmount = null;
            String typec;
            for (int i=0;i<payrollPeriod.getPEE0004SuperannuationContributionCount();i++) {
                s = payrollPeriod.getPEE0004SuperannuationContribution(i);
                typec = s.getEntitlementTypeCValue();
                // Only codes O, L and R are summed. Rows with a null or other code are ignored.
                // Several rows with the same code add up, so 100 plus 50 under O gives 150.
                if (typec != null) {
                    if (typec.equals("O")) {
                        superannuationContributionOAmount = addDouble(superannuationContributionOAmount, parseDouble(s.getEmployerContributionsYearToDateAValue()));
                    } else if (typec.equals("L")) {
                        superannuationContributionLAmount = addDouble(superannuationContributionLAmount, parseDouble(s.getEmployerContributionsYearToDateAValue()));
                    } else if (typec.equals("R")) {
                        superannuationContributionRAmount = addDouble(superannuationContributionRAmount, parseDouble(s.getEmployerContributionsYearToDateAValue()));
                    }
                }
            }
            setSuperannuationContributionOAmount(superannuationContributionOAmount);
            setSuperannuationContributionLAmount(superannuationContributionLAmount);
            setSuperannuationContributionRAmount(superannuationContributionRAmount);

            PEE0004IncomeFringeBenefitsReportable f;
            Double fringeBenefitsReportableTaxableAmount = null;
            Double fringeBenefitsReportableExemptAmount = null;
            for (int i=0;i<payrollPeriod.getPEE0004IncomeFringeBenefitsReportableCount();i++) {
                f = payrollPeriod.getPEE0004IncomeFringeBenefitsReportable(i);
                // Only exemption codes T (taxable) and X (exempt) are summed. Each total then
                // shows or hides its own row.
                typec = f.getFringeBenefitsReportableExemptionCValue();
                if (typec != null) {
                    if (typec.equals("T")) {
                        fringeBenefitsReportableTaxableAmount = addDouble(fringeBenefitsReportableTaxableAmount, parseDouble(f.getFringeBenefitsReportableAmountValue()));
                    } else if (typec.equals("X")) {
                        fringeBenefitsReportableExemptAmount = addDouble(fringeBenefitsReportableExemptAmount, parseDouble(f.getFringeBenefitsReportableAmountValue()));
                    }
                }
            }
            setFringeBenefitsReportableTaxableAmount(fringeBenefitsReportableTaxableAmount);
            setFringeBenefitsReportableExemptAmount(fringeBenefitsReportableExemptAmount);

            PEE0004Deduction d;
            Double deductionDAmount = null;
            Double deductionFAmount = null;
            Double deductionGAmount = null;
            Double deductionWAmount = null;
            for (int i=0;i<payrollPeriod.getPEE0004DeductionCount();i++) {
                d = payrollPeriod.getPEE0004Deduction(i);
                // Deductions are grouped by remuneration type D, F, G or W. Each amount is negated
                // before it is added.
                typec = d.getRemunerationTypeCValue();
                if (typec != null) {
                    if (typec.equals("D")) {
                        deductionDAmount = addDouble(deductionDAmount, parseDoubleNegative(d.getRemunerationAValue()));
                    } else if (typec.equals("F")) {
                        deductionFAmount = addDouble(deductionFAmount, parseDoubleNegative(d.getRemunerationAValue()));
                    } else if (typec.equals("G")) {
                        deductionGAmount = addDouble(deductionGAmount, parseDoubleNegative(d.getRemunerationAValue()));
                    } else if (typec.equals("W")) {
                        deductionWAmount = addDouble(deductionWAmount, parseDoubleNegative(d.getRemunerationAValue()));
                    }
                }
            }
            setDeductionDAmount(deductionDAmount);
            setDeductionFAmount(deductionFAmount);
            setDeductionGAmount(deductionGAmount);
            setDeductionWAmount(deductionWAmount);

        }
    }

    /**
     * Returns the tax scale category as the key and its option as the value. The pair itself is
     * never null, but either part can be null when a branch below takes saved values that are
     * unset.
     */
    protected Pair<String,String> defaultTaxCategory(SBRDocumentTFND0004 tfnd) {
        // Determine PAYGW tax treatment
        // Default tax scale codes
        String residencyCode = tfnd.getResidencyTaxPurposesPersonStatusC();// Resident, Non-Resident or Working Holiday Maker
        String paymentBasis = tfnd.getPaymentBasisC();// F, P, C, V, D or N
        String taxFreeThreshold = tfnd.getTaxOffsetClaimTaxFreeThresholdI();

        // An empty TFN is replaced with the all-zero placeholder. From here on, tfn is never null
        // or empty.
        String tfn = tfnd.getTFND0004Payee().getTaxFileNumberId();
        if (tfn == null || (tfn != null && tfn.isEmpty()))  {
            // if a TFN has not been supplied tfn = 000000000
            tfn = "000000000";
        }
        String tfnExemptionCode = tfnd.getIdentificationExemptionDetailsTFNExemptionTypeC();
        // Exemption codes 0, 1, 3 and 4 map to placeholders. Only code 0 gives the all-zero TFN
        // that the resident and non-resident checks treat as "no TFN". Any other code leaves tfn
        // as it was.
        if (tfnExemptionCode != null && !tfnExemptionCode.isEmpty()) {
            // if exemption then map it to a placeholder tfn to produce correct defaults
            if (tfnExemptionCode.equals("0")) {
                tfn = "000000000";
            } else if (tfnExemptionCode.equals("1")) {
                tfn = "111111111";
            } else if (tfnExemptionCode.equals("3")) {
                tfn = "333333333";
            } else if (tfnExemptionCode.equals("4")) {
                tfn = "444444444";
            }
        }
        String taxScaleCat = tfnd.getCategoryOfTaxScaleOverride();
        String taxScaleCatOptions =  tfnd.getCategoryOfTaxScaleOptions();
        // Derivation runs only when the saved override or its options is empty. When both are set,
        // they are returned unchanged. For a Working Holiday Maker, only a non-empty exemption
        // code other than 1 gives H/F. Otherwise the option comes from the business's WHM
        // registration.
        if (taxScaleCat == null || (taxScaleCat != null && taxScaleCat.isEmpty()) || taxScaleCatOptions == null || (taxScaleCatOptions != null && taxScaleCatOptions.isEmpty()) ) {

            // No saved category and options: derive them from the declaration
            if (residencyCode != null && residencyCode.equals("Working Holiday Maker")) {
                // Working Holiday Makers
                if ((tfnExemptionCode != null && !tfnExemptionCode.isEmpty() && !tfnExemptionCode.equals("1")) || tfn == null || (tfn != null && tfn.isEmpty()) ) {
                    // TFN not supplied, or exemption code not applicable
                    taxScaleCat = "H";
                    taxScaleCatOptions = "F";
                } else {
                    // Check for Working Holiday Maker registration
                    String workingHolidayMakerRegistration = businessMasterFile.getWorkingHolidayMakerRegistration();
                    // The registration counts only when it is exactly the string "true". Null or
                    // any other value gives H/U.
                    if (workingHolidayMakerRegistration != null && workingHolidayMakerRegistration.equals("true")) {
                        // Business has registered as a WHM employer
                        taxScaleCat = "H";
                        taxScaleCatOptions = "R";
                    } else {
                        // Business has not registered as a WHM employer
                        taxScaleCat = "H";
                        taxScaleCatOptions = "U";
                    }
                }
            } else if (residencyCode != null && residencyCode.equals("Resident")) {
                // Resident
                if (paymentBasis != null && paymentBasis.equals("V")) {
                    // Voluntary agreement
                    taxScaleCat = "V";
                    // The voluntary agreement check comes before the no-TFN check, so a resident
                    // under a voluntary agreement gets category V even without a TFN.
                    taxScaleCatOptions =  tfnd.getCategoryOfTaxScaleOptions(); // Must be O - Employee option, or C - Commissioner chosen
                    // A saved option other than O or C is replaced with C. The error is reported,
                    // but the derived pair is still returned.
                    if ( taxScaleCatOptions == null || (taxScaleCatOptions != null && taxScaleCatOptions.isEmpty()) || (!taxScaleCatOptions.equals("O") && !taxScaleCatOptions.equals("C")) ) {
                        // If not set defaults to C - 'Comissioner chosen'
                        taxScaleCatOptions = "C";
                        handleError("Error, tax scale option is incorrect, defaulting to C - Comissioner chosen. Review and fix TFN declaration");
                    }
                } else if ( (tfnExemptionCode != null && tfnExemptionCode.equals("0")) || tfn == null || (tfn != null && tfn.isEmpty()) || tfn.equals("000000000")) {
                    // Resident with no TFN
                    taxScaleCat = "N";
                    taxScaleCatOptions = "A";
                } else {
                    // Reached only by residents with a TFN, or with exemption code 1, 3 or 4.
                    // Payment bases D and N give schedular category D, with options B and Z.
                    if (paymentBasis != null && paymentBasis.equals("D")) {
                        // Schedular payment
                        taxScaleCat = "D";
                        taxScaleCatOptions = "B";
                    } else if (paymentBasis != null && paymentBasis.equals("N")) {
                        // Schedular payment
                        taxScaleCat = "D";
                        taxScaleCatOptions = "Z";
                    } else {
                        // The seniors and pensioners offset is checked before payment bases F, P
                        // and C, so it decides the category for any remaining basis.
                        String seniorsTaxOffset = tfnd.getSeniorsAndPensionersTaxOffset();
                        if (seniorsTaxOffset != null && !seniorsTaxOffset.isEmpty() && seniorsTaxOffset.equals("true")) {
                            // Seniors and Pensioners
                            String seniorsTaxOffsetType = tfnd.getSeniorsAndPensionersTaxOffsetType(); // single, member-of-a-couple, illness-separated
                            if ( seniorsTaxOffsetType != null && seniorsTaxOffsetType.equals("single")) {
                                taxScaleCat = "S";
                                taxScaleCatOptions = "S";
                            } else if ( seniorsTaxOffsetType != null && seniorsTaxOffsetType.equals("member-of-a-couple")) {
                                taxScaleCat = "S";
                                taxScaleCatOptions = "M";
                            } else if ( seniorsTaxOffsetType != null && seniorsTaxOffsetType.equals("illness-separated")) {
                                taxScaleCat = "S";
                                taxScaleCatOptions = "I";
                            } else {
                                // leave as saved
                                taxScaleCat = tfnd.getCategoryOfTaxScale();
                                taxScaleCatOptions = tfnd.getCategoryOfTaxScaleOptions();
                            }
                        } else if (paymentBasis != null && (paymentBasis.equals("F") || paymentBasis.equals("P") || paymentBasis.equals("C")) ) {
                            // Any threshold value other than null, empty or "false" counts as
                            // claiming the tax-free threshold.
                            if (taxFreeThreshold != null && !taxFreeThreshold.isEmpty() && !taxFreeThreshold.equals("false")) {
                                String taxScaleCatOverride = tfnd.getCategoryOfTaxScaleOverride();
                                if (taxScaleCatOverride != null && !taxScaleCatOverride.isEmpty()) {
                                    // leave as saved
                                    taxScaleCat = taxScaleCatOverride;
                                    taxScaleCatOptions = tfnd.getCategoryOfTaxScaleOptions();
                                } else {
                                    if (paymentBasis.equals("C") || paymentBasis.equals("P")) {
                                        // Tax-free threshold
                                        // part-time or casual
                                        taxScaleCat = "R";
                                        taxScaleCatOptions = tfnd.getCategoryOfTaxScaleOptions(); // Must be T - weekly or D - daily basis
                                        // For part-time or casual work, the saved option is kept
                                        // only if it is T or D. Otherwise T is used and an error
                                        // is reported.
                                        if (taxScaleCatOptions == null || (taxScaleCatOptions != null && taxScaleCatOptions.isEmpty()) || ( !taxScaleCatOptions.equals("T") && !taxScaleCatOptions.equals("D") ) ) {
                                            // If not set defaults to T - weekly basis
                                            taxScaleCatOptions = "T";
                                            handleError("Error, tax scale option is incorrect, defaulting to D - Daily. Review and fix TFN declaration");
                                        }
                                    } else {
                                        // Tax-free threshold
                                        // full-time
                                        taxScaleCat = "R";
                                        taxScaleCatOptions = "T";
                                    }
                                }
                            } else {
                                // No tax-free threshold
                                taxScaleCat = "R";
                                taxScaleCatOptions = "N";
                            }
                        } else {
                            // leave as saved
                            taxScaleCat = tfnd.getCategoryOfTaxScale();
                            taxScaleCatOptions = tfnd.getCategoryOfTaxScaleOptions();
                        }
                    }
                }

            } else if (residencyCode != null && residencyCode.equals("Non-Resident")) {
                // For non-residents, "no TFN" means exemption code 0 or the all-zero placeholder.
                // Codes 1, 3 and 4 give F/F.
                if ( (tfnExemptionCode != null && tfnExemptionCode.equals("0")) || tfn == null || (tfn != null && tfn.isEmpty()) || tfn.equals("000000000") ) {
                    // Non-resident with no TFN
                    taxScaleCat = "N";
                    taxScaleCatOptions = "F";
                } else {
                    // Non-resident
                    taxScaleCat = "F";
                    taxScaleCatOptions = "F";
                }
            } else {
                // Unknown residency status
                taxScaleCat = "N";
                taxScaleCatOptions = "A";
            }
        }
        return new Pair<>(taxScaleCat, taxScaleCatOptions);
    }

    @Override
    protected void updateCounterpartyDetailsTFND(SBRDocumentTFND0004 tfnd, Counterparty c) {
        // The declaration is cached even when null.
        cachedTFND = tfnd;
        tfnWarning = false;
        // With no declaration, a warning appears only when a counterparty is given. Every derived
        // field and label is then cleared, so nothing carries over from the previous employee.
        if (tfnd == null) {
            if (c != null) {
                handleError("Please enter a TFN declaration for the employee in Setup -> Counterparties");
                tfnWarning = true;
            }
            // default provision scale code
            setTransactionProvisionScaleCode("ato_taxscale4_res");

            categoryOfTaxScale = null;
            categoryOfTaxScaleOptions = null;
            studyTrainingSupportLoans = null;
            medicareLevySurcharge = null;
            medicareLevyExemption = null;
            medicareLevyReduction = null;
            TaxOffsetClaimTaxFreeThresholdI = null;
            IncomeTaxPayAsYouGoWithholdingStudyAndTrainingLoanRepaymentI = null;
            estimatedTotalTaxOffsetAmount = null;
            seniorsAndPensionersTaxOffsetType = null;
            TaxFileNumberIdString = null;
            IdentificationExemptionDetailsTFNExemptionTypeC = null;

            paymentBasisCString = null;
            TaxOffsetClaimTotalA.setZalrotroElementValue(null);
            PaymentBasisC.setZalrotroElementValue(null);

            ResidencyTaxPurposesPersonStatusC = null;
        } else {
            // Clear any previous TFND warnings
            handleError((String)null);

            categoryOfTaxScale = null;
            categoryOfTaxScaleOptions = null;
            IncomeTaxPayAsYouGoWithholdingStudyAndTrainingLoanRepaymentI = null;
            estimatedTotalTaxOffsetAmount = null;

            Pair<String, String> taxCatAndOptions = defaultTaxCategory(tfnd);
            if (taxCatAndOptions != null) {
                categoryOfTaxScale = taxCatAndOptions.getKey();
                categoryOfTaxScaleOptions = taxCatAndOptions.getValue();
            }

            String claimTaxOffset = tfnd.getClaimOrVaryTaxOffset();
            estimatedTotalTaxOffsetAmount = null;
            // The offset amount is kept only when the claim flag is exactly "true". Otherwise the
            // label below is cleared.
            if (claimTaxOffset != null && claimTaxOffset.equals("true")) {
                estimatedTotalTaxOffsetAmount = tfnd.getEstimatedTotalTaxOffsetAmount();
            }

            IncomeTaxPayAsYouGoWithholdingStudyAndTrainingLoanRepaymentI = tfnd.getIncomeTaxPayAsYouGoWithholdingStudyAndTrainingLoanRepaymentI();

            medicareLevySurcharge = tfnd.getMedicareLevySurcharge();
            medicareLevyExemption = tfnd.getMedicareLevyExemption();
            medicareLevyReduction = tfnd.getMedicareLevyReduction();

            TaxOffsetClaimTaxFreeThresholdI = tfnd.getTaxOffsetClaimTaxFreeThresholdI();

            seniorsAndPensionersTaxOffsetType = null;
            String sen = tfnd.getSeniorsAndPensionersTaxOffset();
            // The offset type is read only when the seniors flag is exactly "true".
            if (sen != null && sen.equals("true")) {
                seniorsAndPensionersTaxOffsetType = tfnd.getSeniorsAndPensionersTaxOffsetType();
            }
            TaxFileNumberIdString = tfnd.getTaxFileNumberId();
            IdentificationExemptionDetailsTFNExemptionTypeC = tfnd.getIdentificationExemptionDetailsTFNExemptionTypeC();

            TaxOffsetClaimTotalA.setZalrotroElementValue(estimatedTotalTaxOffsetAmount);

            paymentBasisCString = tfnd.getPaymentBasisC();
            PaymentBasisC.setZalrotroElementValue(paymentBasisCString);

            ResidencyTaxPurposesPersonStatusC = tfnd.getResidencyTaxPurposesPersonStatusC();
        }
        // Runs in both branches, after all the fields above have been set or cleared.
        determineTaxTreatment();
    }

    @Override
    protected void updateCounterpartyPayrollDetails(Counterparty c) {
        // The counterparty is dereferenced directly, so c must not be null.
        super.updateCounterpartyPayrollDetails(c);
        CessationTypeC.setZalrotroElementValue(c.getCounterpartyCessationTypeCode());

        counterpartyIncomeTypeDefault = c.getCounterpartyIncomeTypeDefault();
        counterpartyIncomeTypeOverride = c.getCounterpartyIncomeTypeOverride();
        counterpartyCountryDefault = c.getCounterpartyCountryDefault();
        counterpartyCountryOverride = c.getCounterpartyCountryOverride();

    }

    /**
     * Returns true as soon as any key maps to a non-null value, including 0.0. A null map or null
     * key array gives false, and so does an empty key array.
     */
    protected boolean hasAmount(Map<String,Double> values, String[] keys) {
        if (values == null) {
            return false;
        }
        if (keys == null) {
            return false;
        }

        Double test = null;
        for (String key : keys) {
            test = values.get(key);
            if (test != null) {
                return true;
            }
        }
        return false;
    }
}
