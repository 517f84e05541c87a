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
import au.com.zalrotro.widget.ZalrotroLabelDateLabel;
import au.com.zalrotro.widget.ZalrotroLabelLabel;

import java.time.LocalDate;
import java.util.Map;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.util.Pair;

import org.w3c.dom.Document;

/**
 * Pay slip form for PEE0004 pay events. It totals the payroll period amounts by type code and
 * derives the tax scale category and option from the employee's TFN declaration.
 */
public class PEE0004PaySlipEditFormController extends PaySlipEditFormController {

    @FXML
    protected ZalrotroLabelLabel PaymentBasisC;

    @FXML
    protected ZalrotroLabelLabel CessationTypeC;

    @FXML
    protected ZalrotroLabelDateLabel EmploymentStartD;

    @FXML
    protected ZalrotroLabelDateLabel EmploymentEndD;

    @FXML
    protected ZalrotroLabelLabel TaxOffsetClaimTotalA;

    @FXML
    protected VBox fringebenefitsamountsvbox;
    
    /**
     * Default and override pairs are copied from the counterparty on every payroll details update.
     */
    protected String counterpartyIncomeTypeDefault;

    protected String counterpartyIncomeTypeOverride;

    protected String counterpartyCountryDefault;

    protected String counterpartyCountryOverride;
    
    /**
     * Values cached from the current TFN declaration. They are all reset to null when the
     * counterparty has no declaration.
     */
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
     * Loaded on first use and kept after being detached, so a later non-zero amount re-adds the
     * same pane instead of loading the FXML again.
     */
    protected Pane pee0004FringeBenefitsReportableExemptPane;

    protected ZalrotroBranchLabelController pee0004FringeBenefitsReportableExemptController;
    
    protected void setFringeBenefitsReportableExemptAmount(Double amount) {
        // The null test must come first because comparing a null Double with 0 would throw on
        // unboxing. A null or zero amount hides the row but keeps the pane and controller for
        // reuse.
        if (amount == null || amount == 0) {
            if (pee0004FringeBenefitsReportableExemptPane != null) {
                fringebenefitsamountsvbox.getChildren().remove(pee0004FringeBenefitsReportableExemptPane);
            }
            return;
        }
        try {
            // The FXML is loaded only when either reference is missing. The pane is added to the
            // box before its controller is taken.
            if (pee0004FringeBenefitsReportableExemptController == null || pee0004FringeBenefitsReportableExemptPane == null) {
                FXMLLoader fxmlLoader = new FXMLLoader(FAS3Desktop.class.getResource("fxml/Pee0004IncomeFringeBenefitsReportableX.fxml"));  
                pee0004FringeBenefitsReportableExemptPane = (Pane)fxmlLoader.load();
                fringebenefitsamountsvbox.getChildren().add(pee0004FringeBenefitsReportableExemptPane);
                pee0004FringeBenefitsReportableExemptController = fxmlLoader.getController();
            } else {
                if (!fringebenefitsamountsvbox.getChildren().contains(pee0004FringeBenefitsReportableExemptPane)) {
                    /* put it back */
                    fringebenefitsamountsvbox.getChildren().add(pee0004FringeBenefitsReportableExemptPane);
                }
            }
            pee0004FringeBenefitsReportableExemptController.setZalrotroElementValue(formatTwoDp(amount));
        } catch(Exception e){
            handleError(e);
            // If loading failed the controller may still be null. Otherwise the label shows a
            // fixed marker value instead of the previous amount.
            if (pee0004FringeBenefitsReportableExemptController != null) {
                pee0004FringeBenefitsReportableExemptController.setZalrotroElementValue("-99999999.00");
            }
        }
    }

    /**
     * Returns null for null, empty or unparsable text. Parse failures are printed, not thrown.
     */
    protected Double parseDouble(String val) {
        if (val == null || val.isEmpty())
            return null;
        try {
            return Double.parseDouble(val);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same as parseDouble but flips the sign, so "120.50" becomes -120.5. Deductions use it so
     * they show as negative amounts.
     */
    protected Double parseDoubleNegative(String val) {
        if (val == null || val.isEmpty())
            return null;
        try {
            Double d = Double.parseDouble(val);
            if (d == null) {
                return null;
            }
            return -d;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    protected EventItems eventItems;

    @Override
    protected void setSTPPayee(Transaction transaction) throws Exception {
        PEE0003Payee payee = transaction.getTransactionPayEventEmp();
        // The previous payee's XBRL is cleared first so nothing stale stays shown when the new
        // transaction has no payee.
        stpdetails.clearZalrotroXBRL();
        if (payee == null) {
            payeeeventitemsvbox.setEventItemsModel(null);
            return;
        }
        Document doc = dBuilder.newDocument();
        payee.appendToElement(doc);
        stpdetails.loadZalrotroXBRL(doc, doc.getDocumentElement());

        eventItems = payee.getPEE0003PayeeEventMessage();
        payeeeventitemsvbox.setEventItemsModel(eventItems);

        PEE0004PayrollPeriod payrollPeriod = payee.getPEE0004PayrollPeriod();
        if (payrollPeriod != null) {
            StartD.setZalrotroElementValue(payrollPeriod.getStartDValue());
            EndD.setZalrotroElementValue(payrollPeriod.getEndDValue());

            for (int i = 0; i < payrollPeriod.getPEE0004RemunerationCount(); i++) {
                PEE0004Remuneration r = payrollPeriod.getPEE0004Remuneration(i);
                // Each remuneration goes to the controller chosen by its income stream type and
                // country code.
                PEE0004RemunerationController controller = this.getPEE0004RemunerationController(r.getIncomeStreamTypeCValue(), r.getAddressDetailsCountryCValue());
                controller.setPEE0004Remuneration(r);
            }
            /* super */
            /* try to summarise the numbers */
            Double superannuationContributionOAmount = null;
            Double superannuationContributionLAmount = null;
            Double superannuationContributionRAmount = null;
            // Year-to-date employer contributions are kept apart by entitlement code O, L and R.
            // Entries with a null or any other code are skipped.
            for (int i = 0; i < payrollPeriod.getPEE0004SuperannuationContributionCount(); i++) {
                PEE0004SuperannuationContribution s = payrollPeriod.getPEE0004SuperannuationContribution(i);
                String typec = s.getEntitlementTypeCValue();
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
            // The setters are called even when a total is null, so they always get this period's
            // value.
            this.setSuperannuationContributionOAmount(superannuationContributionOAmount);
            this.setSuperannuationContributionLAmount(superannuationContributionLAmount);
            this.setSuperannuationContributionRAmount(superannuationContributionRAmount);

            Double fringeBenefitsReportableTaxableAmount = null;
            Double fringeBenefitsReportableExemptAmount = null;
            // Only exemption codes T and X are totalled. A null total for X hides the exempt row.
            for (int i = 0; i < payrollPeriod.getPEE0004IncomeFringeBenefitsReportableCount(); i++) {
                PEE0004IncomeFringeBenefitsReportable f = payrollPeriod.getPEE0004IncomeFringeBenefitsReportable(i);
                String typec = f.getFringeBenefitsReportableExemptionCValue();
                if (typec != null) {
                    if (typec.equals("T")) {
                        fringeBenefitsReportableTaxableAmount = addDouble(fringeBenefitsReportableTaxableAmount, parseDouble(f.getFringeBenefitsReportableAmountValue()));
                    } else if (typec.equals("X")) {
                        fringeBenefitsReportableExemptAmount = addDouble(fringeBenefitsReportableExemptAmount, parseDouble(f.getFringeBenefitsReportableAmountValue()));
                    }
                }
            }
            this.setFringeBenefitsReportableTaxableAmount(fringeBenefitsReportableTaxableAmount);
            this.setFringeBenefitsReportableExemptAmount(fringeBenefitsReportableExemptAmount);

            Double deductionDAmount = null;
            Double deductionFAmount = null;
            Double deductionGAmount = null;
            Double deductionWAmount = null;
            // Each parsed deduction amount is negated before being added to the total for its code
            // D, F, G or W. Other codes are skipped.
            for (int i = 0; i < payrollPeriod.getPEE0004DeductionCount(); i++) {
                PEE0004Deduction d = payrollPeriod.getPEE0004Deduction(i);
                String typec = d.getRemunerationTypeCValue();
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
            this.setDeductionDAmount(deductionDAmount);
            this.setDeductionFAmount(deductionFAmount);
            this.setDeductionGAmount(deductionGAmount);
            this.setDeductionWAmount(deductionWAmount);

        }
       
    }

    /**
     * Returns (category, option). Expects tfnd and its payee to be non-null. A resident with
     * payment basis F, threshold "true" and no override gives ("R","T"). With threshold "false" it
     * gives ("R","N"). A non-resident with no TFN gives ("N","F").
     */
    protected Pair<String,String> defaultTaxCategory(SBRDocumentTFND0004 tfnd) {

        String residencyCode = tfnd.getResidencyTaxPurposesPersonStatusC();
        String paymentBasis = tfnd.getPaymentBasisC();
        String taxFreeThreshold = tfnd.getTaxOffsetClaimTaxFreeThresholdI();
        
        String tfn = tfnd.getTFND0004Payee().getTaxFileNumberId(); 
        if (tfn == null || tfn.isEmpty()) {
            // A missing TFN is given the same value as exemption code 0, so the "no TFN" tests
            // below catch both cases.
            tfn = "000000000";
        }
        String tfnExemptionCode = tfnd.getIdentificationExemptionDetailsTFNExemptionTypeC();

        // Exemption codes other than 0, 1, 3 and 4 leave tfn as it is.
        if (tfnExemptionCode != null && !tfnExemptionCode.isEmpty()) {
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

        String taxScaleCat = null;
        String taxScaleCatOptions = null;

        taxScaleCat = tfnd.getCategoryOfTaxScaleOverride();
        taxScaleCatOptions = tfnd.getCategoryOfTaxScaleOptions();
        // The declaration's values are returned unchanged only when both override and options are
        // present. If either is missing the whole pair is derived here.
        if (taxScaleCat == null || taxScaleCat.isEmpty() || taxScaleCatOptions == null || taxScaleCatOptions.isEmpty()) {
            // Residency is matched on exact text. Any other value, including null, falls to the
            // last branch.
            if (residencyCode != null && residencyCode.equals("Working Holiday Maker")) {
                /* working holiday maker */
                if ((tfnExemptionCode == null || tfnExemptionCode.isEmpty() || tfnExemptionCode.equals("1")) && tfn != null && !tfn.isEmpty()) {
                    /* hasTFNOrLegalExemption */
                    /* yes it is working holiday, tfn declaration provided */

                    String workingHolidayMakerRegistration = businessMasterFile.getWorkingHolidayMakerRegistration();
                    // The employer registration flag counts only when it is exactly the string
                    // "true".
                    if (workingHolidayMakerRegistration != null && workingHolidayMakerRegistration.equals("true")) {
                        /* employer is registered for working holiday makers */
                        taxScaleCat = "H";
                        taxScaleCatOptions = "R";
                    } else {
                        /* employer is not registered for working holiday makers */
                        taxScaleCat = "H";
                        taxScaleCatOptions = "U";
                    }
                } else {
                    /* no tfn or exemption has been provided */
                    taxScaleCat = "H"; /* Workers Holiday */
                    taxScaleCatOptions = "F";
                }
            } else if (residencyCode != null && residencyCode.equals("Resident")) {
                /* resident for tax purposes Australia */

                if (paymentBasis != null && paymentBasis.equals("V")) {
                    /* voluntary agreement, the option must be O or C */
                    taxScaleCat = "V";
                    // Voluntary agreement is checked before the missing TFN test, so it keeps
                    // category V even without a TFN. The option must be O or C, otherwise C is
                    // used and an error is shown.
                    taxScaleCatOptions = tfnd.getCategoryOfTaxScaleOptions();
                    if (taxScaleCatOptions == null || taxScaleCatOptions.isEmpty() || !(taxScaleCatOptions.equals("O") || taxScaleCatOptions.equals("C"))) {
                        taxScaleCatOptions = "C";
                        handleError("Error, tax scale option is incorrect, defaulting to C - Comissioner chosen. Review and fix TFN declaration");
                    }
                } else if (tfnExemptionCode != null && tfnExemptionCode.equals("0") || tfn == null || tfn.isEmpty() || tfn.equals("000000000")) {
                    /* does not have a TFN or exemption, use code A, with scale N */
                    taxScaleCat = "N";
                    taxScaleCatOptions = "A"; /* do not declare TFN */
                } else if (paymentBasis != null && paymentBasis.equals("D")) {
                    taxScaleCat = "D";
                    taxScaleCatOptions = "B";
                } else if (paymentBasis != null && paymentBasis.equals("N")) {
                    taxScaleCat = "D";
                    taxScaleCatOptions = "Z";
                } else {
                    // The seniors offset is checked before payment basis F, P or C, so a valid
                    // offset type wins over the regular scale.
                    String seniorsTaxOffset = tfnd.getSeniorsAndPensionersTaxOffset();
                    if (seniorsTaxOffset != null && !seniorsTaxOffset.isEmpty() && seniorsTaxOffset.equals("true")) {
                        String seniorsTaxOffsetType = tfnd.getSeniorsAndPensionersTaxOffsetType();
                        if (seniorsTaxOffsetType != null && seniorsTaxOffsetType.equals("single")) {
                            /* seniors and pensioners tax offset, single */
                            taxScaleCat = "S";
                            taxScaleCatOptions = "S";
                        } else if (seniorsTaxOffsetType != null && seniorsTaxOffsetType.equals("member-of-a-couple")) {
                            /* seniors and pensioners tax offset, member of a couple */
                            taxScaleCat = "S";
                            taxScaleCatOptions = "M";
                        } else if (seniorsTaxOffsetType != null && seniorsTaxOffsetType.equals("illness-separated")) {
                            /* seniors and pensioners tax offset, illness separated */
                            taxScaleCat = "S";
                            taxScaleCatOptions = "I";
                        } else {
                            /* type is not single, member of couple or illness separated, use tfnd data */
                            taxScaleCat = tfnd.getCategoryOfTaxScale();
                            taxScaleCatOptions = tfnd.getCategoryOfTaxScaleOptions();
                        }
                    } else if (paymentBasis != null && (paymentBasis.equals("F") || paymentBasis.equals("P") || paymentBasis.equals("C"))) {
                        /* no tax free threashold */
                        if (taxFreeThreshold == null || taxFreeThreshold.isEmpty() || taxFreeThreshold.equals("false")) {
                            taxScaleCat = "R";
                            taxScaleCatOptions = "N";
                        } else {
                            /* use tfnd data values when an override is entered */
                            taxScaleCat = tfnd.getCategoryOfTaxScaleOverride();
                            if (taxScaleCat != null && !taxScaleCat.isEmpty()) {
                                taxScaleCatOptions = tfnd.getCategoryOfTaxScaleOptions();
                            } else {
                                /* - generic case regular scale tax free threashold, daily*/
                                if (paymentBasis.equals("C") || paymentBasis.equals("P")) {
                                    taxScaleCat = "R";
                                    taxScaleCatOptions = tfnd.getCategoryOfTaxScaleOptions();
                                    if (taxScaleCatOptions == null || taxScaleCatOptions.isEmpty() || !(taxScaleCatOptions.equals("T") || taxScaleCatOptions.equals("D"))) {
                                        taxScaleCatOptions = "T";
                                        handleError("Error, tax scale option is incorrect, defaulting to D - Daily. Review and fix TFN declaration");
                                    }
                                } else {
                                    taxScaleCat = "R";
                                    taxScaleCatOptions = "T";
                                }

                            }
                        }
                    } else {
                        /* fallback for any other case, use tfnd data */
                        taxScaleCat = tfnd.getCategoryOfTaxScale();
                        taxScaleCatOptions = tfnd.getCategoryOfTaxScaleOptions();
                    }
                }
            } else if (residencyCode != null && residencyCode.equals("Non-Resident")) {
                if (tfnExemptionCode != null && tfnExemptionCode.equals("0") || tfn == null || tfn.isEmpty() || tfn.equals("000000000")) {
                    /* does not have a TFN or exemption */
                    taxScaleCat = "N";
                    taxScaleCatOptions = "F";
                } else {
                    taxScaleCat = "F";
                    taxScaleCatOptions = "F";
                }
            } else {
                /* has no residency, fix setup */
                taxScaleCat = "N";
                taxScaleCatOptions = "A";
            }
        }
        return new Pair<>(taxScaleCat, taxScaleCatOptions);
    }
    
    @Override
    protected void updateCounterpartyDetailsTFND(SBRDocumentTFND0004 tfnd, Counterparty c) {
        // The declaration is cached and the warning flag reset on every call, including a null
        // declaration.
        cachedTFND = tfnd;
        tfnWarning = false;
        if (tfnd == null) {
            // The prompt is shown only when a counterparty is selected but has no declaration.
            if (c != null) {
                handleError("Please enter a TFN declaration for the employee in Setup -> Counterparties");
                tfnWarning = true;
            }
            // With no declaration the resident scale code is used and every cached declaration
            // value and label is cleared.
            this.setTransactionProvisionScaleCode("ato_taxscale4_res");
            this.categoryOfTaxScale = null;
            this.categoryOfTaxScaleOptions = null;
            this.studyTrainingSupportLoans = null;
            this.medicareLevySurcharge = null;
            this.medicareLevyExemption = null;
            this.medicareLevyReduction = null;
            this.TaxOffsetClaimTaxFreeThresholdI = null;
            this.IncomeTaxPayAsYouGoWithholdingStudyAndTrainingLoanRepaymentI = null;
            this.estimatedTotalTaxOffsetAmount = null;
            this.seniorsAndPensionersTaxOffsetType = null;
            this.TaxFileNumberIdString = null;
            this.IdentificationExemptionDetailsTFNExemptionTypeC = null;
            this.paymentBasisCString = null;
            this.TaxOffsetClaimTotalA.setZalrotroElementValue(null);
            this.PaymentBasisC.setZalrotroElementValue(null);
            this.ResidencyTaxPurposesPersonStatusC = null;
        } else {
            handleError((String) null);

            categoryOfTaxScale = null;
            categoryOfTaxScaleOptions = null;
            IncomeTaxPayAsYouGoWithholdingStudyAndTrainingLoanRepaymentI = null;
            estimatedTotalTaxOffsetAmount = null;
            Pair<String,String> taxCatAndOptions = defaultTaxCategory(tfnd);
            if (taxCatAndOptions != null) {
                categoryOfTaxScale = taxCatAndOptions.getKey();
                categoryOfTaxScaleOptions = taxCatAndOptions.getValue();
            }
            // The offset amount is kept only when the claim flag is exactly "true". Otherwise it
            // stays null and the label is cleared.
            String claimTaxOffset = tfnd.getClaimOrVaryTaxOffset();
            estimatedTotalTaxOffsetAmount = null;
            if (claimTaxOffset != null && claimTaxOffset.equals("true")) {
                estimatedTotalTaxOffsetAmount = tfnd.getEstimatedTotalTaxOffsetAmount();
            }
            IncomeTaxPayAsYouGoWithholdingStudyAndTrainingLoanRepaymentI = tfnd.getIncomeTaxPayAsYouGoWithholdingStudyAndTrainingLoanRepaymentI();
            medicareLevySurcharge = tfnd.getMedicareLevySurcharge();
            medicareLevyExemption = tfnd.getMedicareLevyExemption();
            medicareLevyReduction = tfnd.getMedicareLevyReduction();
            TaxOffsetClaimTaxFreeThresholdI = tfnd.getTaxOffsetClaimTaxFreeThresholdI();
            this.seniorsAndPensionersTaxOffsetType = null;
            // The seniors offset type is kept only when its flag is exactly "true", which matches
            // the test in defaultTaxCategory.
            String sen = tfnd.getSeniorsAndPensionersTaxOffset();
            if (sen != null && sen.equals("true")) {
                this.seniorsAndPensionersTaxOffsetType = tfnd.getSeniorsAndPensionersTaxOffsetType();
            }
            TaxFileNumberIdString = tfnd.getTaxFileNumberId();
            IdentificationExemptionDetailsTFNExemptionTypeC = tfnd.getIdentificationExemptionDetailsTFNExemptionTypeC();
            TaxOffsetClaimTotalA.setZalrotroElementValue(this.estimatedTotalTaxOffsetAmount);
            paymentBasisCString = tfnd.getPaymentBasisC();
            PaymentBasisC.setZalrotroElementValue(this.paymentBasisCString);
            ResidencyTaxPurposesPersonStatusC = tfnd.getResidencyTaxPurposesPersonStatusC();
        }
        // Runs after all cached fields are set, in both branches, so tax treatment always sees the
        // current declaration or its absence.
        determineTaxTreatment();
        
    }
    
    @Override
    protected void updateCounterpartyPayrollDetails(Counterparty c) {
        super.updateCounterpartyPayrollDetails(c);
        // c must be non-null because it is dereferenced here and after the checks.
        CessationTypeC.setZalrotroElementValue(c.getCounterpartyCessationTypeCode());
        try {
            // These checks only report errors. The income type and country fields below are still
            // updated.
            LocalDate startD = EmploymentStartD.getLocalDate();
            if (startD == null) {
                handleError("Error the employment start date is required. Enter it on the Counterparty -> Payroll details page.");
            }
            LocalDate endD = EmploymentEndD.getLocalDate();
            String endR = CessationTypeC.getZalrotroElementValue();
            // End date and cessation reason must be given together. Either one alone is reported.
            if (endD != null && (endR == null || endR.isEmpty())) {
                handleError("Error the employment end reason is required when the end date is entered. Enter it on the Counterparty -> Payroll details page.");
            } else if (endD == null && endR != null && !endR.isEmpty()) {
                handleError("Error the employment end date is required when the end reason is entered. Enter it on the Counterparty -> Payroll details page.");
            }
        } catch (Exception e) {
            e.printStackTrace();
            handleError(e);
        }
        counterpartyIncomeTypeDefault = c.getCounterpartyIncomeTypeDefault();
        counterpartyIncomeTypeOverride = c.getCounterpartyIncomeTypeOverride();
        counterpartyCountryDefault = c.getCounterpartyCountryDefault();
        counterpartyCountryOverride = c.getCounterpartyCountryOverride();
    }
    
    /**
     * True as soon as any key maps to a non-null value, even 0.0. A null map, null keys or no
     * match gives false.
     */
    protected boolean hasAmount(Map<String,Double> values, String[] keys) {
        if (values == null) {
            return false;
        }
        if (keys == null) {
           return false; 
        }
        Double test = null;
        for (String key: keys) {
            test = values.get(key);
            if (test != null) {
                return true;
            }
        }
        return false;
    }
    
    protected String[] leaveTypes = new String[] {"Paid_Leave_U","Paid_Leave_P","Paid_Leave_W","Paid_Leave_A","Paid_Leave_C","Paid_Leave_O"
    };
}
