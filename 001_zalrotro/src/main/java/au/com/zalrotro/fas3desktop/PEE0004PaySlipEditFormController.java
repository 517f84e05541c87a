/*
 * Computes and shows one employee pay slip in a JavaFX form. It rolls the slip's transaction, PAYG
 * withholding, super and leave lines into running totals keyed by income type, an optional country
 * and a classification, works out withholding for each income stream, and rebuilds the
 * year-to-date remuneration, deduction, super and fringe benefit panes. The TFN declaration and
 * the counterparty's payroll settings fill fields that defaultTaxCategory and
 * determineTaxTreatment turn into a tax scale code and a six-character tax treatment code.
 * calculateTotalsNotBlocked is the main path: it builds the totals, publishes them to shared
 * fields, then calls calculatePAYGWithholding, calculateSuper, calculateLeave and updateYTDTotals
 * in that order, and each step reads what the one before it published. updateYTDTotals picks the
 * income streams to report from the counterparty's income type and country overrides, checks each
 * one, and passes the combined errors to setErrorMessages.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.widget.ZalrotroLabelLabel;

import java.time.LocalDate;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.layout.VBox;
import java.util.HashSet;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import au.com.zalrotro.trn.Counterparty;
import au.com.zalrotro.trn.EventItem;
import java.time.format.DateTimeFormatter;
import au.com.zalrotro.trn.EventItems;
import javafx.fxml.FXMLLoader;
import javafx.scene.layout.Pane;
import au.com.zalrotro.trn.PEE0003Payee;
import au.com.zalrotro.trn.PEE0004Deduction;
import au.com.zalrotro.trn.PEE0004IncomeFringeBenefitsReportable;
import au.com.zalrotro.trn.PEE0004PayrollPeriod;
import au.com.zalrotro.trn.PEE0004Remuneration;
import au.com.zalrotro.trn.PEE0004SuperannuationContribution;
import au.com.zalrotro.trn.SBRDocumentTFND0004;
import org.w3c.dom.Document;
import au.com.zalrotro.trn.PEE0003PayeeEventMessage;
import java.util.Iterator;
import javafx.application.Platform;
import javafx.util.Pair;

/**
 * Pay slip controller for the PEE0004 event structure. It overrides the parent's hooks for the
 * date change, provision lookup, tax scale calculation, PAYG withholding, totals and year-to-date
 * reporting, and adds the per income stream remuneration panes that the parent form has no
 * knowledge of.
 */
public class PEE0004PaySlipEditFormController extends PaySlipEditFormController {

    /**
     * These labels and boxes are injected from the form's FXML. The deduction, super and fringe
     * benefit setters further down add their lazily loaded panes to the three VBoxes and remove
     * them again, so the boxes hold only the rows that currently have a value.
     */
    @FXML
    protected ZalrotroLabelLabel PaymentBasisC;
    @FXML
    protected ZalrotroLabelLabel CessationTypeC;
    @FXML
    protected ZalrotroLabelTaxTreatmentLabel TaxTreatmentC;
    @FXML
    protected ZalrotroLabelLabel TaxOffsetClaimTotalA;
    @FXML
    protected VBox superamountsvbox;
    @FXML
    protected VBox fringebenefitsamountsvbox;
    @FXML
    protected VBox deductionsamountsvbox;

    /**
     * Copied from the counterparty in updateCounterpartyPayrollDetails. Across this class an
     * override that is null, empty or "NA" counts as unset. A set override beats a line's own
     * income type or country, and a default only fills in when a line has none, so both pairs must
     * be current before totals are built.
     */
    protected String counterpartyIncomeTypeDefault;
    protected String counterpartyIncomeTypeOverride;
    protected String counterpartyCountryDefault;
    protected String counterpartyCountryOverride;

    /**
     * The category and its options are filled from defaultTaxCategory when a TFN declaration is
     * loaded, and are cleared when there is none. determineTaxTreatment reads them into locals and
     * changes only those locals, so these fields keep the declaration's values across repeated
     * runs.
     */
    protected String categoryOfTaxScale;
    protected String categoryOfTaxScaleOptions;
    protected String studyTrainingSupportLoans;
    protected String medicareLevySurcharge;
    protected String medicareLevyExemption;
    protected String medicareLevyReduction;
    /**
     * Holds the study and training loan flag from the declaration. Only the literal "true" puts
     * 'S' into the third position of the tax treatment code, and getHECSValue passes the same
     * string to the scale calculation.
     */
    protected String TaxOffsetClaimTaxFreeThresholdI;
    protected String IncomeTaxPayAsYouGoWithholdingStudyAndTrainingLoanRepaymentI;
    /**
     * Set only when the declaration's claim-or-vary offset flag is "true". Otherwise it stays
     * null, so getTransactionTaxOffsetValue passes null to the scale calculation.
     */
    protected String estimatedTotalTaxOffsetAmount;

    protected String seniorsAndPensionersTaxOffsetType;
    
    /**
     * Together with the exemption type below, these decide whether determineTaxTreatment changes
     * anything: the 28-day and age-18 rules run only when this TFN is null or empty and the
     * exemption type is "1" or "3".
     */
    protected String TaxFileNumberIdString;
    protected String IdentificationExemptionDetailsTFNExemptionTypeC;
    
    protected String paymentBasisCString;
    
    /**
     * Residency from the declaration. When the no-TFN rules switch the category to "N", any
     * non-null value other than "Resident" picks option "F", and a null value picks "A".
     */
    protected String ResidencyTaxPurposesPersonStatusC;
    
    /**
     * Written by determineTaxTreatment each time it finds a non-empty category or option, and
     * never cleared there. calculatePAYGWithholding reads them to send WHM gross to its own scale
     * only when the pair is "H" and "R".
     */
    protected String determinedCategoryOfTaxScale = null;
    protected String determinedCategoryOfTaxScaleOptions = null;
 
    // This is overridden to call the transaction type specific firstCalcUpdate
    @Override
    public void transactionDateChanged(ObservableValue<? extends LocalDate> observable, LocalDate oldValue, LocalDate newValue) {
        // firstCalcUpdate runs first so that a cached counterparty and TFN declaration are applied
        // before determineTaxTreatment tests the new pay date against the employment start date
        // and birth date. The parent handler always runs, whether or not updates are enabled.
        if (doupdates) {
            firstCalcUpdate();
            
            determineTaxTreatment();
        }
        super.transactionDateChanged(observable, oldValue, newValue);
    }
    
    /**
     * Finds the provision identifier to use for a PS classification, income type and country by
     * scanning provisionObservableList in a fixed series of passes. Within a pass the first
     * matching provision in list order wins. The result is null when the list is null, the
     * classification is null or empty, or no pass matches. For example, ("PAYGW", "CHP", null)
     * first looks for a PAYGW provision typed CHP; failing that it takes the first PAYGW provision
     * whose type is null, empty, SAW, CHP or NA.
     */
    @Override
    public String getProvisionIdentifierByPSClassification(String psClassification, String incomeType, String countryCode) {
        if (provisionObservableList == null) return null;
        // Pass one needs an exact match on both classification and income type. A null incomeType
        // never matches here, because ptIncomeType.equals(null) is false, so such calls always go
        // on to the fallback passes.
        if (psClassification != null && !psClassification.isEmpty()) {
            // First check for PS Classification plus Income Type
            for (Transaction pt: provisionObservableList) {
                String ptPSClassification = pt.getProvisionTaxPSClassification();
                String ptIncomeType = pt.getProvisionIncomeType();
                if (ptPSClassification != null && ptIncomeType != null && ptPSClassification.equals(psClassification) &&
                        ptIncomeType.equals(incomeType)) {
                    
                    // FEI and IAA provisions are country-specific, so a matching type is not
                    // enough and the country code must match exactly. A null countryCode therefore
                    // never matches an FEI or IAA provision in this pass.
                    if (ptIncomeType.equals("FEI") || ptIncomeType.equals("IAA")) {
                        String ptCountryCode = pt.getProvisionCountryCode();
                        if (ptCountryCode != null && ptCountryCode.equals(countryCode)) {
                            return pt.getProvisionIdentifier();
                        }
                    }  else if (ptIncomeType.equals("WHM")) {
                        // A WHM provision matches on its country code, or when neither the
                        // provision nor the request carries a country. That lets a WHM provision
                        // with no country serve a payee for whom no country is recorded.
                        String ptCountryCode = pt.getProvisionCountryCode();
                        if (ptCountryCode != null && ptCountryCode.equals(countryCode)) {
                            return pt.getProvisionIdentifier();
                        } else if ((ptCountryCode == null || ptCountryCode.isEmpty()) && (countryCode == null || countryCode.isEmpty())) {
                            return pt.getProvisionIdentifier();
                        }
                    }  else {
                        // Any other income type that matched on classification and type is
                        // accepted without looking at the country.
                        return pt.getProvisionIdentifier();
                    }
                }
            }
            
            // Second check for PAYG Individual Non Business Income Type = NA, SAW, CHP
            if (psClassification.equals("PAYG_Individual_Non_Business") || psClassification.equals("PAYGW")) {
                // Broadest match for the requested classification itself: the request's income
                // type must be blank, NA, SAW or CHP, and the provision's type must be blank, SAW,
                // CHP or NA. For "PAYG_Individual_Non_Business" this finds a provision classed the
                // same way, and the later passes fall back to provisions classed "PAYGW".
                for (Transaction pt: provisionObservableList) {
                    String ptPSClassification = pt.getProvisionTaxPSClassification();
                    String ptIncomeType = pt.getProvisionIncomeType();
                    if (ptPSClassification != null && ptPSClassification.equals(psClassification) &&
                            (incomeType == null || incomeType.equals("NA") || incomeType.equals("SAW") || incomeType.equals("CHP") || incomeType.isEmpty()) &&
                            (ptIncomeType == null || ptIncomeType.isEmpty() || ptIncomeType.equals("SAW") || ptIncomeType.equals("CHP") || ptIncomeType.equals("NA") )) return pt.getProvisionIdentifier();
                }
                // Type SAW
                for (Transaction pt: provisionObservableList) {
                    // Fallback to PAYGW provisions for a SAW-compatible request. The request type
                    // must be blank, NA or SAW, and the provision type must be blank, SAW or NA,
                    // so a CHP provision is not picked for a SAW payee in this pass.
                    String ptPSClassification = pt.getProvisionTaxPSClassification();
                    String ptIncomeType = pt.getProvisionIncomeType();
                    if (ptPSClassification != null && ptPSClassification.equals("PAYGW") &&
                            (incomeType == null || incomeType.equals("NA") || incomeType.equals("SAW") || incomeType.isEmpty()) &&
                            (ptIncomeType == null || ptIncomeType.isEmpty() || ptIncomeType.equals("SAW") || ptIncomeType.equals("NA") )) return pt.getProvisionIdentifier();
                }
                // Type CHP
                for (Transaction pt: provisionObservableList) {
                    // Same fallback for CHP. The request type must be blank, NA or CHP, and the
                    // provision type must be blank, CHP or NA.
                    String ptPSClassification = pt.getProvisionTaxPSClassification();
                    String ptIncomeType = pt.getProvisionIncomeType();
                    if (ptPSClassification != null && ptPSClassification.equals("PAYGW") &&
                            (incomeType == null || incomeType.equals("NA") || incomeType.equals("CHP") || incomeType.isEmpty()) &&
                            (ptIncomeType == null || ptIncomeType.isEmpty() || ptIncomeType.equals("CHP") || ptIncomeType.equals("NA") )) return pt.getProvisionIdentifier();
                }
                // Type NA
                for (Transaction pt: provisionObservableList) {
                    // Only provisions with no income type, or typed NA, match here, and only for a
                    // request that is itself blank or NA.
                    String ptPSClassification = pt.getProvisionTaxPSClassification();
                    String ptIncomeType = pt.getProvisionIncomeType();
                    if (ptPSClassification != null && ptPSClassification.equals("PAYGW") &&
                            (incomeType == null || incomeType.equals("NA") || incomeType.isEmpty()) &&
                            (ptIncomeType == null || ptIncomeType.isEmpty() || ptIncomeType.equals("NA") )) return pt.getProvisionIdentifier();
                }
                // Last PAYGW fallback: it accepts any combination of blank, NA, SAW and CHP on
                // either side, so a CHP-only provision can still serve a SAW request when nothing
                // narrower was found.
                for (Transaction pt: provisionObservableList) {
                    String ptPSClassification = pt.getProvisionTaxPSClassification();
                    String ptIncomeType = pt.getProvisionIncomeType();
                    if (ptPSClassification != null && ptPSClassification.equals("PAYGW") &&
                            (incomeType == null || incomeType.equals("NA") || incomeType.equals("SAW") || incomeType.equals("CHP") || incomeType.isEmpty()) &&
                            (ptIncomeType == null || ptIncomeType.isEmpty() || ptIncomeType.equals("SAW") || ptIncomeType.equals("CHP") || ptIncomeType.equals("NA") ))
                        return pt.getProvisionIdentifier();
                }
            }
            
            // Third check for Gross Income Type = NA, SAW, CHP
            if (psClassification.equals("Gross")) {
                // Gross lookups go from the narrowest to the widest match: SAW-compatible, then
                // CHP-compatible, then NA-only, then any of the three. Each pass returns the first
                // provision classed "Gross" that fits.
                for (Transaction pt: provisionObservableList) {
                    String ptPSClassification = pt.getProvisionTaxPSClassification();
                    String ptIncomeType = pt.getProvisionIncomeType();
                    if (ptPSClassification != null && ptPSClassification.equals(psClassification) &&
                            (incomeType == null || incomeType.equals("NA") || incomeType.equals("SAW") || incomeType.isEmpty()) &&
                            (ptIncomeType == null || ptIncomeType.isEmpty() || ptIncomeType.equals("SAW") || ptIncomeType.equals("NA") )) return pt.getProvisionIdentifier();
                }
                // Gross provision that is CHP-compatible. It is reached only when no
                // SAW-compatible Gross provision exists.
                for (Transaction pt: provisionObservableList) {
                    String ptPSClassification = pt.getProvisionTaxPSClassification();
                    String ptIncomeType = pt.getProvisionIncomeType();
                    if (ptPSClassification != null && ptPSClassification.equals(psClassification) &&
                            (incomeType == null || incomeType.equals("NA") || incomeType.equals("CHP") || incomeType.isEmpty()) &&
                            (ptIncomeType == null || ptIncomeType.isEmpty() || ptIncomeType.equals("CHP") || ptIncomeType.equals("NA") )) return pt.getProvisionIdentifier();
                }
                // Gross provision with no income type, or typed NA, for a request that is blank or
                // NA.
                for (Transaction pt: provisionObservableList) {
                    String ptPSClassification = pt.getProvisionTaxPSClassification();
                    String ptIncomeType = pt.getProvisionIncomeType();
                    if (ptPSClassification != null && ptPSClassification.equals(psClassification) &&
                            (incomeType == null || incomeType.equals("NA") || incomeType.isEmpty()) &&
                            (ptIncomeType == null || ptIncomeType.isEmpty() || ptIncomeType.equals("NA") )) return pt.getProvisionIdentifier();
                }
                // Widest Gross match, which accepts SAW, CHP, NA or blank on both sides.
                for (Transaction pt: provisionObservableList) {
                    String ptPSClassification = pt.getProvisionTaxPSClassification();
                    String ptIncomeType = pt.getProvisionIncomeType();
                    if (ptPSClassification != null && ptPSClassification.equals(psClassification) &&
                            (incomeType == null || incomeType.equals("NA") || incomeType.equals("SAW") || incomeType.equals("CHP") || incomeType.isEmpty()) &&
                            (ptIncomeType == null || ptIncomeType.isEmpty() || ptIncomeType.equals("SAW") || ptIncomeType.equals("CHP") || ptIncomeType.equals("NA") ))
                        return pt.getProvisionIdentifier();
                }
            } else if (psClassification.equals("PAYG_Voluntary_Agreement")) {
                // && binds tighter than ||, so a provision matches when it is a PAYGW provision
                // typed VOL, or when its classification is itself PAYG_Voluntary_Agreement. The
                // requested income type is not looked at.
                for (Transaction pt: provisionObservableList) {
                    String ptPSClassification = pt.getProvisionTaxPSClassification();
                    String ptIncomeType = pt.getProvisionIncomeType();
                    // Income type should be VOL in the provision
                    if (ptPSClassification != null && ptIncomeType != null && ptPSClassification.equals("PAYGW") && ptIncomeType.equals("VOL") ||
                            ptPSClassification != null && ptPSClassification.equals("PAYG_Voluntary_Agreement")) return pt.getProvisionIdentifier();
                }
            } else if (psClassification.equals("PAYG_Labour_Hire")) {
                // Same two-way match for labour hire: a PAYGW provision typed LAB, or one classed
                // PAYG_Labour_Hire.
                for (Transaction pt: provisionObservableList) {
                    String ptPSClassification = pt.getProvisionTaxPSClassification();
                    String ptIncomeType = pt.getProvisionIncomeType();
                    // Income type should be LAB in the provision
                    if (ptPSClassification != null && ptIncomeType != null && ptPSClassification.equals("PAYGW") && ptIncomeType.equals("LAB") ||
                            ptPSClassification != null && ptPSClassification.equals("PAYG_Labour_Hire")) return pt.getProvisionIdentifier();
                }
            } else if (psClassification.equals("PAYG_Specified")) {
                // Same two-way match for specified payments: a PAYGW provision typed OSP, or one
                // classed PAYG_Specified.
                for (Transaction pt: provisionObservableList) {
                    String ptPSClassification = pt.getProvisionTaxPSClassification();
                    String ptIncomeType = pt.getProvisionIncomeType();
                    // Income type should be OSP in the provision
                    if (ptPSClassification != null && ptIncomeType != null && ptPSClassification.equals("PAYGW") && ptIncomeType.equals("OSP") ||
                            ptPSClassification != null && ptPSClassification.equals("PAYG_Specified")) return pt.getProvisionIdentifier();
                }
            } else if (psClassification.equals("PAYGW") && incomeType != null && incomeType.equals("WHM")) {
                // Reached only when pass one found no exact PAYGW and WHM provision for the
                // country. Both alternatives still need the provision's country to equal
                // countryCode, so a null countryCode finds nothing in this branch.
                for (Transaction pt: provisionObservableList) {
                    String ptPSClassification = pt.getProvisionTaxPSClassification();
                    String ptIncomeType = pt.getProvisionIncomeType();
                    // Income type should be WHM in the provision
                    String ptCountryCode = pt.getProvisionCountryCode();
                    if ((ptPSClassification != null && ptIncomeType != null && ptPSClassification.equals("PAYGW") && ptIncomeType.equals("WHM") ||
                                ptPSClassification != null && ptPSClassification.equals("PAYG_Working_Holiday")) && 
                            ptCountryCode != null && ptCountryCode.equals(countryCode)) return pt.getProvisionIdentifier();
                }
            } else if (psClassification.equals("PAYG_Working_Holiday")) {
                // Requests for PAYG_Working_Holiday take the first PAYGW provision typed WHM, or
                // one classed PAYG_Working_Holiday, without any country check.
                for (Transaction pt: provisionObservableList) {
                    String ptPSClassification = pt.getProvisionTaxPSClassification();
                    String ptIncomeType = pt.getProvisionIncomeType();
                    // Income type should be WHM in the provision
                    if (ptPSClassification != null && ptIncomeType != null && ptPSClassification.equals("PAYGW") && ptIncomeType.equals("WHM") ||
                            ptPSClassification != null && ptPSClassification.equals("PAYG_Working_Holiday")) return pt.getProvisionIdentifier();
                }
            } else if (psClassification.equals("PAYG_JPDA")) {
                // Accepts a PAYGW provision typed JPD, or one classed PAYG_JPDA.
                for (Transaction pt: provisionObservableList) {
                    String ptPSClassification = pt.getProvisionTaxPSClassification();
                    String ptIncomeType = pt.getProvisionIncomeType();
                    // Income type should be JPD in the provision
                    if (ptPSClassification != null && ptIncomeType != null && ptPSClassification.equals("PAYGW") && ptIncomeType.equals("JPD") ||
                            ptPSClassification != null && ptPSClassification.equals("PAYG_JPDA")) return pt.getProvisionIdentifier();
                }
            } else if (psClassification.equals("PAYG_JPDA_Foreign_Withholding")) {
                // The provision must be classed Foreign_Tax_Withheld, not PAYGW, and typed JPD, or
                // it must be classed PAYG_JPDA_Foreign_Withholding.
                for (Transaction pt: provisionObservableList) {
                    String ptPSClassification = pt.getProvisionTaxPSClassification();
                    String ptIncomeType = pt.getProvisionIncomeType();
                    // Income type should be JPD in the provision
                    // PS Class should be Foreign_Tax_Withheld
                    if (ptPSClassification != null && ptIncomeType != null && ptPSClassification.equals("Foreign_Tax_Withheld") && ptIncomeType.equals("JPD") ||
                            ptPSClassification != null && ptPSClassification.equals("PAYG_JPDA_Foreign_Withholding")) return pt.getProvisionIdentifier();
                }
            } else if (psClassification.equals("PAYG_Foreign_Resident")) {
                // Both alternatives need the provision's country to equal countryCode, so
                // foreign-resident withholding is looked up per country.
                for (Transaction pt: provisionObservableList) {
                    String ptPSClassification = pt.getProvisionTaxPSClassification();
                    String ptIncomeType = pt.getProvisionIncomeType();
                    // Income type should be FEI in the provision
                    String ptCountryCode = pt.getProvisionCountryCode();
                    if ((ptPSClassification != null && ptIncomeType != null && ptPSClassification.equals("PAYGW") && ptIncomeType.equals("FEI") &&
                            ptCountryCode != null && ptCountryCode.equals(countryCode)) || (ptPSClassification != null &&
                            ptPSClassification.equals("PAYG_Foreign_Resident") && ptCountryCode != null && ptCountryCode.equals(countryCode))) return pt.getProvisionIdentifier();
                }
            } else if (psClassification.equals("Foreign_Tax_Withheld")) {
                // Foreign tax withheld resolves only to a provision typed FEI. Other income types
                // get null.
                for (Transaction pt: provisionObservableList) {
                    String ptPSClassification = pt.getProvisionTaxPSClassification();
                    String ptIncomeType = pt.getProvisionIncomeType();
                    // Income type should be FEI in the provision
                    if (ptPSClassification != null && ptIncomeType != null && ptPSClassification.equals("Foreign_Tax_Withheld") && ptIncomeType.equals("FEI")) return pt.getProvisionIdentifier();
                }
            }
            // The classification was valid but no pass matched.
            return null;
        } else return null;
    }
    
    /**
     * The two income types whose gross and lump sums calculatePAYGWithholding adds into one
     * individual non-business total. They are also the only override or default values that can
     * replace the detected withholding income type.
     */
    protected String[] paygwCombineIncomeTypes  = { "SAW", "CHP" };
    
    /**
     * Income types checked, in this order, for ETP amounts. The order matters, because
     * getFirstProvisionAndAmount keeps the provision of the first type in this list that resolves
     * once a running total exists.
     */
    protected String[] etpPaygwIncomeTypes  = { "SAW", "CHP", "IAA", "WHM", "SWP", "FEI", "JPD" };
    
    /**
     * Linear search of paygwCombineIncomeTypes. Null, empty or any other value gives false.
     */
    protected boolean isPaygwCombineIncomeType(String testIncomeType) {
        if (testIncomeType != null && !testIncomeType.isEmpty()) {
            for (String incomeType : paygwCombineIncomeTypes) {
                if (incomeType.equals(testIncomeType)) return true;
            }
        }
        return false;
    }
    
    /**
     * Linear search of etpPaygwIncomeTypes. Null or empty gives false.
     */
    protected boolean isEtpPaygwIncomeTypes(String testIncomeType) {
        if (testIncomeType != null && !testIncomeType.isEmpty()) {
            for (String incomeType : etpPaygwIncomeTypes) {
                if (incomeType.equals(testIncomeType)) return true;
            }
        }
        return false;
    }
    
    /**
     * Adds up the two ETP gross classifications over every ETP income type (over each country as
     * well for FEI and IAA) and finds the withholding provision to post against. The total is
     * cumulative, so once any type has an amount, each later type also tries a lookup until one
     * resolves. For example, if SAW has no ETP and CHP has 1000, the total becomes 1000 at CHP and
     * the PAYG_ETP provision for CHP is looked up. Returns the provision (possibly null) and the
     * total (null when nothing was found).
     */
    protected Pair<String, Double> getFirstProvisionAndAmount(String grossPSClassificationOne, String grossPSClassificationTwo, String paygwClassification) {
        String firstProvision = null;
        String firstIncomeType = null;
        Double etp_total = null;
        // The income types are tried in array order, so SAW wins over CHP when both carry amounts
        // and both resolve.
        for (String incomeType : etpPaygwIncomeTypes) {
            // FEI and IAA keys carry the country code in the middle, for example
            // "FEI,nz,<classification>", so every known country is tried, and the lookup passes
            // that country on.
            if ((incomeType.equals("FEI") || incomeType.equals("IAA")) && getCountrySpecificCountries() != null) {
                for (String countryCode : getCountrySpecificCountries().keySet()) {
                    etp_total = addDouble(etp_total, getCombinedPaySlipAndOtherTotal(null, incomeType + "," + countryCode + "," + grossPSClassificationOne));
                    etp_total = addDouble(etp_total, getCombinedPaySlipAndOtherTotal(null, incomeType + "," + countryCode + "," + grossPSClassificationTwo));
                    if (etp_total != null && firstProvision == null) {
                        firstProvision = getProvisionIdentifierByPSClassification(paygwClassification, incomeType, countryCode);
                        if (firstProvision != null) {
                            firstIncomeType = incomeType;
                        }
                    }
                }
            } else {
                // The other income types are keyed without a country, for example
                // "CHP,<classification>".
                etp_total = addDouble(etp_total, getCombinedPaySlipAndOtherTotal(null, incomeType + "," + grossPSClassificationOne));
                etp_total = addDouble(etp_total, getCombinedPaySlipAndOtherTotal(null, incomeType + "," + grossPSClassificationTwo));
                if (etp_total != null && firstProvision == null) {
                    // WHM provisions need a country match, so the country recorded for working
                    // holiday makers is passed rather than null.
                    if (incomeType.equals("WHM")) {
                        firstProvision = getProvisionIdentifierByPSClassification(paygwClassification, incomeType, whmCountryCode);
                    } else {
                        firstProvision = getProvisionIdentifierByPSClassification(paygwClassification, incomeType, null);
                    }
                    if (firstProvision != null) {
                        firstIncomeType = incomeType;
                    }
                }
            }
        }
        
        //If the income type is one of the country specific ones, the override is not used.
        if (firstIncomeType != null && (firstIncomeType.equals("FEI") || firstIncomeType.equals("IAA") || firstIncomeType.equals("WHM")) ||
                counterpartyIncomeTypeOverride == null || counterpartyIncomeTypeOverride.isEmpty() || counterpartyIncomeTypeOverride.equals("NA") || 
                !isEtpPaygwIncomeTypes(counterpartyIncomeTypeOverride)) {
            //If we didn't find a matching provision identifier above but we have a default income type we use that.
            if ((firstProvision == null || firstProvision.isEmpty()) && (firstIncomeType == null || (!firstIncomeType.equals("FEI") && !firstIncomeType.equals("IAA") && !firstIncomeType.equals("WHM"))) &&
                    counterpartyIncomeTypeDefault != null && !counterpartyIncomeTypeDefault.isEmpty() && !counterpartyIncomeTypeDefault.equals("NA") &&
                    isEtpPaygwIncomeTypes(counterpartyIncomeTypeDefault)) {
                // This branch runs when the first type found is FEI, IAA or WHM, or when the
                // counterparty override is unset, NA or not an ETP type. When no provision was
                // found (and the first type is not one of those three), a valid ETP default income
                // type is looked up without a country and replaces the empty result only if it
                // resolves.
                String defaultProvisionIdentifier = getProvisionIdentifierByPSClassification(paygwClassification, counterpartyIncomeTypeDefault, null);
                if (defaultProvisionIdentifier != null && !defaultProvisionIdentifier.isEmpty()) {
                    firstProvision = defaultProvisionIdentifier;
                }
            }
        } else {
            // An override that is a valid ETP type, and not overruled by a country-specific first
            // type, replaces the found provision when it resolves. For example, with a SAW result
            // and a CHP override, the CHP provision is used if one exists; otherwise the SAW one
            // is kept.
            String overrideProvisionIdentifier = getProvisionIdentifierByPSClassification(paygwClassification, counterpartyIncomeTypeOverride, null);
            if (overrideProvisionIdentifier != null && !overrideProvisionIdentifier.isEmpty()) {
                firstProvision = overrideProvisionIdentifier;
            }
        }
        // The key is the provision identifier, which may be null, and the value is the combined
        // ETP total, which may be null.
        return new Pair<String, Double>(firstProvision, etp_total);
    }

    /**
     * Determine the correct tax treatment for the transaction using the existing values in the form
     * Does not issue queries to the servers
     */
    protected void determineTaxTreatment() {
        // Local copies let the 28-day and age-18 rules change the category for this run without
        // overwriting the values loaded from the declaration. The method writes only the TFN
        // field, the provision scale code, TaxTreatmentC and, when non-empty, the determined
        // category fields.
        String categoryOfTaxScale = this.categoryOfTaxScale;
        String categoryOfTaxScaleOptions = this.categoryOfTaxScaleOptions;

        // Check if the tax code has been set to exemption
        if (((TaxFileNumberIdString != null && ! TaxFileNumberIdString.isEmpty())
                || IdentificationExemptionDetailsTFNExemptionTypeC == null
                || ! IdentificationExemptionDetailsTFNExemptionTypeC.equals("1")))
        {
            // skip all and go with the existing values
        }
        else {
            // Exemption type "1" with no TFN: the payee is treated as awaiting a TFN until 28 days
            // after the employment start date. A pay day 27 days after the start keeps the
            // all-ones placeholder; a pay day exactly 28 days after it fails isBefore and switches
            // to the no-TFN settings.
            LocalDate payDay = transactionDate.getLocalDate();

            // check if the date has been entered yet
            LocalDate startDate = EmploymentStartD.getLocalDate();
            // Nothing changes until both the pay date and the employment start date are entered.
            // The scale and code below then use the declaration's category unchanged.
            if (payDay != null && startDate != null) {
                // calculate the 28 day change over date
                LocalDate fourWeekDate = startDate.plusDays(28);

                // A horticulture category keeps "H" after the 28 days and only changes its option
                // to "F", which maps to tax scale 3 below.
                if (categoryOfTaxScale != null && categoryOfTaxScale.equals("H")) {
                    // if this is a horticulture, then change over at the end of the normal 28 day threshold
                    if (payDay.isBefore(fourWeekDate))
                    {
                        // The TFN field is set on each run because the result depends on the pay
                        // date, which can change after the declaration is loaded.
                        this.TaxFileNumberId.setZalrotroElementValue("111111111");
                    } else {
                        categoryOfTaxScaleOptions = "F";
                        this.TaxFileNumberId.setZalrotroElementValue("000000000");
                    }
                } else {
                    // Any category other than "H" also keeps its own category within the 28 days.
                    if (payDay.isBefore(fourWeekDate)) {
                        this.TaxFileNumberId.setZalrotroElementValue("111111111");
                    } else {
                        // After 28 days without a TFN the category becomes "N", and residency
                        // picks the option. Example: residency "Non-Resident" gives "N"/"F" and
                        // scale ato_taxscale4_forres; residency "Resident" or null gives "N"/"A"
                        // and ato_taxscale4_res.
                        categoryOfTaxScale = "N";
                        if (ResidencyTaxPurposesPersonStatusC != null && ! ResidencyTaxPurposesPersonStatusC.equals("Resident")) {
                            categoryOfTaxScaleOptions = "F";
                        } else {
                            categoryOfTaxScaleOptions = "A";
                        }
                        // Only the TFN field is changed here, not TaxFileNumberIdString, so the
                        // same rule applies again on the next run.
                        this.TaxFileNumberId.setZalrotroElementValue("000000000");
                    }
                }
            }
        }

        // Check if the exemption for payees under 18 has been claimed
        if (((TaxFileNumberIdString != null && ! TaxFileNumberIdString.isEmpty())
                || IdentificationExemptionDetailsTFNExemptionTypeC == null
                || ! IdentificationExemptionDetailsTFNExemptionTypeC.equals("3")))
        {
            // skip all and go with the existing values
        }
        else {
            // Exemption type "3" with no TFN: the rule depends on the payee's age on the pay date,
            // and it runs after the 28-day rule, so an earlier category change still stands if
            // this block does nothing.
            LocalDate payDay = transactionDate.getLocalDate();
            LocalDate dob = BirthDate.getLocalDate();

            // check if the date has been entered yet
            if (payDay != null && dob != null) {
                // calculate the date the payee turns 18
                LocalDate pensionStartDate = dob.plusYears(18);

                // The payee turns 18 on the date of birth plus 18 years. On that exact day isAfter
                // is false, so the no-TFN settings apply from the eighteenth birthday itself.
                if (pensionStartDate.isAfter(payDay) )
                {
                    // Payee still under 18 on the pay day: the placeholder TFN is set and the
                    // category is left as it is.
                    TaxFileNumberId.setZalrotroElementValue("333333333");
                } else {
                    // From age 18 the payee is treated as having no TFN, in the same way as after
                    // the 28-day period above.
                    categoryOfTaxScale = "N";
                    if (ResidencyTaxPurposesPersonStatusC != null && ! ResidencyTaxPurposesPersonStatusC.equals("Resident")) {
                        categoryOfTaxScaleOptions = "F";
                    } else {
                        categoryOfTaxScaleOptions = "A";
                    }
                    this.TaxFileNumberId.setZalrotroElementValue("000000000");
                }
            }
        }

        // switch the tax scale based on options
        if (categoryOfTaxScale != null && ! categoryOfTaxScale.isEmpty() &&
                categoryOfTaxScaleOptions != null && ! categoryOfTaxScaleOptions.isEmpty()) {
            // Maps the category and option pair to the provision scale code that
            // calculatePAYGWByScale reads. Options T and D under category R both map to
            // ato_taxscale2; the daily treatment comes from calculatePAYGWByScale checking for
            // option "D". Any pair not listed, for example "D"/"B" or "V"/"C", falls to
            // ato_taxscale4_res.
            if (categoryOfTaxScale.equals("R") && categoryOfTaxScaleOptions.equals("T")) {
                setTransactionProvisionScaleCode("ato_taxscale2"); // #2 Tax free threshold
            } else if (categoryOfTaxScale.equals("R") && categoryOfTaxScaleOptions.equals("N")) {
                setTransactionProvisionScaleCode("ato_taxscale1"); // #1 No tax free threshold
            } else if (categoryOfTaxScale.equals("R") && categoryOfTaxScaleOptions.equals("D")) {
                setTransactionProvisionScaleCode("ato_taxscale2"); // #2 Tax free threshold daily
            } else if (categoryOfTaxScale.equals("N") && categoryOfTaxScaleOptions.equals("A")) {
                setTransactionProvisionScaleCode("ato_taxscale4_res"); // #4 No TFN, Australian resident
            } else if (categoryOfTaxScale.equals("N") && categoryOfTaxScaleOptions.equals("F")) {
                setTransactionProvisionScaleCode("ato_taxscale4_forres"); // #4 No TFN, Foreign resident
            } else if (categoryOfTaxScale.equals("F") && categoryOfTaxScaleOptions.equals("F")) {
                setTransactionProvisionScaleCode("ato_taxscale3"); // #3 Foreign resident
            } else if (categoryOfTaxScale.equals("H") && categoryOfTaxScaleOptions.equals("F")) {
                setTransactionProvisionScaleCode("ato_taxscale3"); // #3 Horticulture - Foreign resident
            } else if (categoryOfTaxScale.equals("H") && categoryOfTaxScaleOptions.equals("R")) {
                setTransactionProvisionScaleCode("ato_taxscale3"); // #3 Horticulture - Australian resident
            } else if (categoryOfTaxScale.equals("H") && categoryOfTaxScaleOptions.equals("U")) {
                setTransactionProvisionScaleCode("ato_taxscale3"); // #3 Horticulture - Working Holiday
            } else if (categoryOfTaxScale.equals("S") && categoryOfTaxScaleOptions.equals("S")) {
                setTransactionProvisionScaleCode("ato_seniors_single"); // Seniors and pensioners: single
            } else if (categoryOfTaxScale.equals("S") && categoryOfTaxScaleOptions.equals("M")) {
                setTransactionProvisionScaleCode("ato_seniors_couple"); // Seniors and pensioners: couple
            } else if (categoryOfTaxScale.equals("S") && categoryOfTaxScaleOptions.equals("I")) {
                setTransactionProvisionScaleCode("ato_seniors_illness_separated"); // Seniors and pensioners: illness separated
            } else {
                // Catches categories D, V and W, and any option not covered by the listed pairs.
                setTransactionProvisionScaleCode("ato_taxscale4_res"); // #4    No TFN, Australian resident
            }
        } else {
            // Reached when either part of the pair is null or empty, as it is when no TFN
            // declaration is loaded.
            setTransactionProvisionScaleCode("ato_taxscale4_res"); // #4
        }

        // set the tax treatment
        char[] taxTreatmentCode = new char[6];
        // Builds the six-character tax treatment code. It starts as all 'X'; position 0 is the
        // category, 1 the option, 2 'S' for a study loan, and 3 to 5 the first characters of the
        // Medicare levy surcharge, exemption and reduction values. Example: category R, option T,
        // loan "true", no Medicare values gives "RTSXXX". otherValidations rejects "XXXXXX" as
        // missing.
        taxTreatmentCode[0] = 'X'; taxTreatmentCode[1] = 'X'; taxTreatmentCode[2] = 'X'; taxTreatmentCode[3] = 'X'; taxTreatmentCode[4] = 'X'; taxTreatmentCode[5] = 'X';

        if (categoryOfTaxScale != null && ! categoryOfTaxScale.isEmpty()) {
            taxTreatmentCode[0] = categoryOfTaxScale.charAt(0);
            // The determined fields are updated only when a value exists, so a run without a
            // category leaves the previous determined value in place.
            determinedCategoryOfTaxScale = categoryOfTaxScale; // store the determined category of tax scale for later use
        }
        if (categoryOfTaxScaleOptions != null && ! categoryOfTaxScaleOptions.isEmpty()) {
            taxTreatmentCode[1] = categoryOfTaxScaleOptions.charAt(0);
            determinedCategoryOfTaxScaleOptions = categoryOfTaxScaleOptions; // store the determined category of tax scale options for later use
        }

        // Only the exact string "true" sets the study loan marker. "false", null and any other
        // text leave 'X'.
        if (IncomeTaxPayAsYouGoWithholdingStudyAndTrainingLoanRepaymentI != null && ! IncomeTaxPayAsYouGoWithholdingStudyAndTrainingLoanRepaymentI.isEmpty()
                && IncomeTaxPayAsYouGoWithholdingStudyAndTrainingLoanRepaymentI.equals("true")) {
            taxTreatmentCode[2] = 'S';
        }
        // Each Medicare value contributes only its first character, so the stored values are
        // expected to be one-letter codes or to start with the wanted letter.
        if (medicareLevySurcharge != null && ! medicareLevySurcharge.isEmpty()) {
            taxTreatmentCode[3] = medicareLevySurcharge.charAt(0);
        }
        if (medicareLevyExemption != null && ! medicareLevyExemption.isEmpty()) {
            taxTreatmentCode[4] = medicareLevyExemption.charAt(0);
        }
        if (medicareLevyReduction != null && ! medicareLevyReduction.isEmpty()) {
            taxTreatmentCode[5] = medicareLevyReduction.charAt(0);
        }

        // The code is stored only in this label; otherValidations reads it back from here when it
        // checks cessation, ETP and income type rules.
        TaxTreatmentC.setZalrotroElementValue(new String(taxTreatmentCode));
    }

    /**
     * The study and training loan flag string stands in for the HECS value passed to the scale
     * calculation.
     */
    @Override
    protected String getHECSValue() {
        return IncomeTaxPayAsYouGoWithholdingStudyAndTrainingLoanRepaymentI;
    }

    // This form has no SFSS value, so return null
    @Override
    protected String getSFSSValue() {
        // The form's daily scale path and the full-argument overload both receive this null.
        return null;
    }

    /**
     * Returns the declared estimated tax offset, which is null unless the declaration claims an
     * offset.
     */
    @Override
    protected String getTransactionTaxOffsetValue() {
        return estimatedTotalTaxOffsetAmount;
    }

    /**
     * Passed to the full-argument scale calculation together with the surcharge value below.
     */
    protected String getMedicareLevyReductionValue() {
        return medicareLevyReduction;
    }

    protected String getMedicareLevySurchargeValue() {
        return medicareLevySurcharge;
    }
    
    /**
     * Works out the withholding for a taxable amount using the current provision scale code, pay
     * date and pay frequency. For a daily R/D payee on scale 2 or 7 it counts the distinct start
     * dates on the timesheet lines, taxes the amount per day on scale 2 and multiplies back.
     * Example: 1000 over 4 distinct dates gives 250 a day; a daily withholding of 20 returns 80.
     */
    @Override
    public Integer calculatePAYGWByScale(Double paygwTaxableAmount) throws Exception {
        // The scale code is read from the form control that determineTaxTreatment sets, so
        // determineTaxTreatment must have run for the current payee before this is called.
        String taxScale = transactionProvisionScaleCode.getZalrotroElementValue();
        LocalDate payDay = transactionDate.getLocalDate();
        String payFrequency = transactionPayFrequency.getZalrotroElementValue();

        // if the tax is calculated at a daily rate, calculate the daily tax and multiply by the number of days worked
        if (taxScale != null && (taxScale.equals("ato_taxscale2") || taxScale.equals("ato_taxscale7"))) {
            // The daily path checks the declaration fields categoryOfTaxScale and
            // categoryOfTaxScaleOptions, not the determined copies, so the 28-day and age-18
            // switches do not affect it.
            if (categoryOfTaxScale != null && categoryOfTaxScale.equals("R") &&
                    categoryOfTaxScaleOptions != null && categoryOfTaxScaleOptions.equals("D")) {
                // Collect the unique work dates from the time sheet lines
                HashSet<LocalDate> dates = new HashSet<>();
                // A HashSet keeps each start date once, so several lines on the same day count as
                // one day worked.
                if (timesheetlinevboxes != null) {
                    ObservableList<Node> tsoln = timesheetlinevboxes.getChildren();
                    for (Node n : tsoln) {
                        if (n instanceof PaySlipTimeSheetLineEditVBox) {
                            PaySlipTimeSheetLineEditVBox tsl = (PaySlipTimeSheetLineEditVBox)n;
                            dates.add(tsl.getStartDate());
                        }
                    }
                }

                // if no days are known cancel the calculation
                if (dates.size() <= 0) {
                    // Throwing here makes callers such as calculatePAYG_IAA mark their line and
                    // pass the error up.
                    throw new Exception("Cannot calculate daily tax as the number of days is unknown. Enter the time sheet lines so that the software can calculate the number of days worked");
                }

                // calculate the number of days worked and the daily taxable amount
                int days = dates.size();
                // days is at least 1 at this point, so the division is by a positive count.
                Double dailyAmount = paygwTaxableAmount / days;

                // Calculate the daily PAYG withholding on the tax free threshold daily scale
                Integer dailyWithholding = calculatePAYGWByScaleDaily(dailyAmount, "ato_taxscale2", payDay);
                // The daily withholding is always taken from ato_taxscale2, even when the form's
                // scale is ato_taxscale7.
                return dailyWithholding * days;
            }
        }

        // Every other case goes to the full-argument calculation with the loan, SFSS, tax offset
        // and Medicare values from the declaration fields.
        return calculatePAYGWByScale(paygwTaxableAmount, taxScale, payDay, payFrequency,
                getHECSValue(),
                getSFSSValue(),
                getTransactionTaxOffsetValue(),
                getMedicareLevyReductionValue(),
                getMedicareLevySurchargeValue());

    }

	/**
	 * One lump sum E bucket. calculateTotalsNotBlocked keys these by income type (with country for
	 * FEI and IAA) plus the year taken from the provision's STP additional info, and the YTD
	 * builders regroup them by year alone.
	 */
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
		 * A null argument leaves the amount unchanged, including null. A null amount starts from
		 * 0.0, so adding 5.0 to an empty bucket gives 5.0.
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
	 * One other-allowance bucket. It is an inner class, so instances are created through this
	 * controller. calculateTotalsNotBlocked keys them by income type (with country for FEI and
	 * IAA) plus the provision description, and the YTD builders total them by description.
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


	/**
	 * Works out every PAYG withholding line for the slip from the published pay slip totals. SAW
	 * and CHP income, and their lump sums, form the individual non-business base; WHM, labour hire
	 * and IAA are each stacked on that base, with the tax already charged subtracted; SWP, VOL,
	 * OSP, JPD and FEI are handled from their own gross; the ETP withholding lines follow.
	 * alreadyChargedPAYGW carries the running tax from one stacked step to the next.
	 */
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

		// All accumulators start null and stay null until some key has a value, so a null total
		// means nothing was posted, while 0.0 means amounts were posted that sum to zero.
		Double total_gross = null;
		Double ls_a = null;
		Double ls_b = null;
		Double ls_d = null;
		Double ls_e = null;
		Double ls_w = null;
		// The loop runs for SAW and then CHP, and every key below is prefixed with the current
		// type, so after both passes the totals cover both income types.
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

			
			// Lump sum A includes its AR and AT variants.
			ls_a = getDoubleTotal(ls_a,getCombinedPaySlipAndOtherTotal(null,incomeType+",Lump_Sum_A")); 
						
			ls_a = getDoubleTotal(ls_a,getCombinedPaySlipAndOtherTotal(null,incomeType+",Lump_Sum_AR")); 
						
			ls_a = getDoubleTotal(ls_a,getCombinedPaySlipAndOtherTotal(null,incomeType+",Lump_Sum_AT")); 
						

			// Lump sums B, D and W are each summed separately. Below they are only checked for
			// presence, to decide whether the individual non-business line gets a calculated
			// amount.
			ls_b = getDoubleTotal(ls_b,getCombinedPaySlipAndOtherTotal(null,incomeType+",Lump_Sum_B")); 
			ls_d = getDoubleTotal(ls_d,getCombinedPaySlipAndOtherTotal(null,incomeType+",Lump_Sum_D")); 
			// Year-to-date lump sum E totals are counted only when this slip has lump sum E
			// entries of its own. ls_e, like the other lump sum totals, is only tested for null
			// below, so how often these maps are added does not change the result.
			if (ytdLumpSumETotals != null && lumpSumEPaySlipValues != null && !lumpSumEPaySlipValues.isEmpty()) {
				for (String key : ytdLumpSumETotals.keySet())
				{
					LumpSumEValues vals = ytdLumpSumETotals.get(key);
					if (vals != null)
						ls_e = getDoubleTotal(ls_e,vals.getAmount());
				}
			}
			// Pay slip lump sum E entries are grouped by income type and year in
			// calculateTotalsNotBlocked, so every year bucket is counted here.
			if (lumpSumEPaySlipValues != null) {
				for (String key : lumpSumEPaySlipValues.keySet())
				{
					LumpSumEValues vals = lumpSumEPaySlipValues.get(key);
					if (vals != null)
						ls_e = getDoubleTotal(ls_e,vals.getAmount());
				}
			}
			// Lump sum W is summed with the other lump sums and shares their presence test.
			ls_w = getDoubleTotal(ls_w,getCombinedPaySlipAndOtherTotal(null,incomeType+",Lump_Sum_W")); 
						
			// Community development project amounts count as gross income for withholding.
			total_gross = getDoubleTotal(total_gross,getCombinedPaySlipAndOtherTotal(null,incomeType+",Community_Development_Employment_Project")); 


			// The first of SAW and CHP to produce any amount becomes the withholding income type.
			// Because the totals are cumulative, CHP can only be picked when SAW had nothing.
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

		// A counterparty override of SAW or CHP always wins. Any other override, for example VOL,
		// is ignored here, and the default is then used only when no amount picked a type.
		// Example: detected SAW with override CHP gives CHP; detected nothing with default CHP
		// gives CHP.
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

		// Workplace giving and union or professional fees are added into the gross after the
		// income type has been chosen, so they affect the taxable amount but not which type is
		// picked.
		Double ded_work = getCombinedPaySlipAndOtherTotal(null,"Expense_Workplace_Giving"); 
		if (ded_work != null)
			total_gross = getDoubleTotal(total_gross,ded_work);
		Double ded_union = getCombinedPaySlipAndOtherTotal(null,"Expense_Union_Or_Professional_Association_Fee"); 
		if (ded_union != null)
			total_gross = getDoubleTotal(total_gross,ded_union);
		
		// A negative combined gross is clamped to zero before any scale is applied; a null total
		// stays null.
		if ((total_gross != null)&&(total_gross < 0))
			total_gross = 0.0;
		
		// Running withholding already charged. The WHM, labour hire and IAA steps take it off
		// their combined-scale result so that each line shows only its extra tax.
		Integer alreadyChargedPAYGW = 0;
		Integer tmp = 0;

		handleError((String)null);
		try {
			// When any lump sum is present the individual non-business line gets the -999999999.0
			// amount and no tax is added to alreadyChargedPAYGW.
			if ((ls_a != null)||
					(ls_b != null)||
					(ls_d != null)||
					(ls_e != null)||
					(ls_w != null)) {
				// Lump sums present: flag the line with the placeholder amount
				setINBPAYGWithholdingLine(true,null,-999999999.0d,null);
			}
			else {
				// Withholding for the individual non-business base. A non-null result is shown
				// negated on the line and added to the tax already charged; a null result with no
				// gross switches the line off.
				tmp = calculatePAYG_Individual_Non_Business(total_gross,0);
				if (tmp != null)  {
					setINBPAYGWithholdingLine(true,null,-tmp.doubleValue(),paygwIncomeType);
					alreadyChargedPAYGW += tmp;
				}
				else if (total_gross == null) {
					// No gross income at all, so the line is switched off rather than shown as
					// zero.
					setINBPAYGWithholdingLine(false,null,null,paygwIncomeType);
				}
				else
					setINBPAYGWithholdingLine(true,null,null,paygwIncomeType); // No ATO Calculator, Zero Considered.
			}
		}
		catch (Exception e) {
			// On a failure both the step result and the running total are set to 999999999, and
			// each later stacked step works from that value.
			handleError(e);
			tmp = 999999999;
			alreadyChargedPAYGW = 999999999;
		}


		// Working holiday makers: either their own scale, or the combined scale less what is already charged
		Double whm_gross = getCombinedPaySlipAndOtherTotal(null,"WHM,Gross"); 
		// WHM gross that is null or exactly 0.0 takes the final branch, which passes a null
		// withholding amount to the WHM line.
		if ((whm_gross != null)&&(!whm_gross.equals(0.0)))
		{
			// A determined category "H" with option "R" lets calculatePAYG_Working_Holiday work
			// out the WHM line itself from the null amount. Every other treatment stacks WHM on
			// the combined scale.
			if ((determinedCategoryOfTaxScale != null)&&determinedCategoryOfTaxScale.equals("H")
				&&(determinedCategoryOfTaxScaleOptions != null)&&determinedCategoryOfTaxScaleOptions.equals("R"))
				calculatePAYG_Working_Holiday(whm_gross,"WHM",whmCountryCode,null);
			else {
				// The combined gross now includes WHM, and the labour hire and IAA steps below
				// build on this larger total.
				total_gross = addDouble(total_gross, whm_gross);
				// Example: individual non-business gross 800 already charged 100; adding WHM gross
				// 200 gives 1000. If the scale returns 140 for 1000, the WHM line gets 40 and the
				// running total becomes 140.
				Integer inb_and_whm_tax = calculatePAYGWByScale(total_gross);
				if (inb_and_whm_tax != null) {
					Integer whm_tax = inb_and_whm_tax;
					if (alreadyChargedPAYGW != null)
						whm_tax -= alreadyChargedPAYGW;
					// The running total becomes the combined-scale result, not the previous total
					// plus the difference, which is the same value when the previous total was the
					// amount already charged.
					alreadyChargedPAYGW = inb_and_whm_tax;
					calculatePAYG_Working_Holiday(whm_gross,"WHM",whmCountryCode,0.0+whm_tax); // incl 0.0+ to cast as double not integer
				}
				else
					calculatePAYG_Working_Holiday(whm_gross,"WHM",whmCountryCode,999999999.0d);
			}
		}
		else
			calculatePAYG_Working_Holiday(whm_gross,"WHM",whmCountryCode,null);
			
		
		// The seasonal worker line is driven only by SWP gross; it neither reads nor changes the
		// running tax.
		Double swp_gross = getCombinedPaySlipAndOtherTotal(null,"SWP,Gross");
		calculatePAYG_Seasonal_Worker_Program(swp_gross);


		// Voluntary agreement withholding is worked out from VOL gross alone.
		Double va_gross = getCombinedPaySlipAndOtherTotal(null,"VOL,Gross");
		calculatePAYG_Voluntary_Agreement(va_gross);



		// Labour hire gross is stacked on the combined total, including WHM when WHM took the
		// stacking branch. calculatePAYG_Labour_Hire gets the running tax so that it can charge
		// only the difference.
		Double lh_gross = getCombinedPaySlipAndOtherTotal(null,"LAB,Gross");
		try {
			// With no LAB gross the call still happens with a null amount so the labour hire line
			// can be updated or removed.
			if (lh_gross == null)
				calculatePAYG_Labour_Hire(null, alreadyChargedPAYGW);
			else {
				if (total_gross == null)
					total_gross = lh_gross;
				else
					total_gross += lh_gross;
				// Only a non-null result adds to the running tax, so later stacked steps see the
				// labour hire tax too.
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
		

		// Specified payments are worked out from OSP gross alone.
		Double spec_gross = getCombinedPaySlipAndOtherTotal(null,"OSP,Gross");
		calculatePAYG_Specified(spec_gross);


		// JPD gross drives both the JPDA withholding line and its foreign withholding line.
		Double jpda_gross = getCombinedPaySlipAndOtherTotal(null,"JPD,Gross");
		calculatePAYG_JPDA(jpda_gross);
		calculatePAYG_JPDA_Foreign_Withholding(jpda_gross);

		

		// Only the first country with FEI gross is processed. The order comes from HashMap key
		// iteration, which follows no sorting, so with two FEI countries the one processed is not
		// chosen by the code.
		Map<String,String> countries = getCountrySpecificCountries();
		if (countries != null)
		for (String countryCode : countries.keySet())
		{
			// FEI keys carry the country, for example "FEI,nz,Gross".
			Double fr_gross = getCombinedPaySlipAndOtherTotal(null,"FEI,"+countryCode+",Gross");
			if (fr_gross != null) {
				calculatePAYG_Foreign_Resident(fr_gross,"FEI",countryCode);
	
				calculateForeign_Tax_Withheld(fr_gross,"FEI",countryCode);
				// Only the first country with foreign employment income is handled
				break;
			}
		}

		// Each IAA country's gross is stacked onto the combined total in turn, and
		// calculatePAYG_IAA charges the scale on the new total less the tax already charged.
		// Example: a total of 1500 giving 300 with 200 charged yields an IAA line of 100, and the
		// running total then rises to 300.
		if (countries != null)
		{
			boolean hasiaa = false;
			for (String countryCode : countries.keySet()) {
				Double iaa_gross = getCombinedPaySlipAndOtherTotal(null,"IAA,"+countryCode+",Gross");
				try {
					if (iaa_gross != null)
					{
						// Records that some IAA line was shown, so that the line is not removed
						// after the loop.
						hasiaa = true;
						if (total_gross == null)
							total_gross = iaa_gross;
						else
							total_gross += iaa_gross;
						// Runs per country, so with two IAA countries the second call stacks on
						// the first country's gross and tax.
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
			// No IAA gross in any country: a call with null amounts removes the IAA line.
			if (!hasiaa)
				calculatePAYG_IAA(null, null, "IAA", null);
		}

		// Each ETP code from B to T pairs its tax-free and taxable gross classifications with its
		// own PAYG_ETP classification. The total and provision found are passed to the matching
		// calculatePAYG_ETP method, in code order.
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
	 * Sets the IAA withholding line from the scale on the given cumulative taxable amount less the
	 * tax already charged, and returns that difference. Example: the scale gives 300 on 1500 with
	 * 200 charged, so the line shows the negated 100 and 100 is returned. A null amount removes
	 * the line and returns 0.
	 */
	public Integer calculatePAYG_IAA(Double paygwTaxableAmount, Integer alreadyChargedPAYGW, String incomeType, String countryCode)
			throws Exception {
		// Removing the line and returning 0 lets the caller add the result to its running total
		// without a null check.
		if (paygwTaxableAmount == null) {
			removeIAAPAYGWithholdingLine();
			return 0;
		}
		// The line is added, or kept, before the dotaxcalc check, so the row appears even when tax
		// is not being calculated.
		addIAAPAYGWithholdingLine(incomeType, countryCode);
		// With tax calculation off, null is returned and the caller leaves its running total
		// unchanged.
		if (!dotaxcalc)
			return null;
		Integer paygwAmount = null;
		if (paygwTaxableAmount != null) {
			try {
				// The scale is applied to the cumulative taxable amount passed in by the caller,
				// not to IAA income alone.
				paygwAmount = calculatePAYGWByScale(paygwTaxableAmount);
			}
			catch (Exception e) {
				// The line gets the -999999999.00 amount and the exception is passed up, so the
				// caller's catch block can record it and set its own running total.
				iaaPAYGWithholdingLine.setAmount("-999999999.00");
				throw e;
			}
			// A null alreadyChargedPAYGW means the whole scale result is charged here.
			if (alreadyChargedPAYGW != null)
				paygwAmount -= alreadyChargedPAYGW;
		}
		// The line stores the withholding negated and formatted to two places, and the positive
		// amount is returned.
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
	 * Shows or removes the seasonal worker withholding line. Any non-null gross, zero included,
	 * writes the negated 999999999.0 amount; the gross value itself is never put through a scale
	 * here.
	 */
	public void calculatePAYG_Seasonal_Worker_Program(Double paygwTaxableAmount) throws Exception {
		if (paygwTaxableAmount == null) {
			removeSWPPAYGWithholdingLine();
			return;
		}
		// As for IAA, the line is added before the dotaxcalc check, so it shows even when
		// calculation is off.
		addSWPPAYGWithholdingLine();
		if (!dotaxcalc)
			return;
		Double paygwCalc = null;
		// The amount written does not depend on the gross, only on whether one was given.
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

	/**
	 * The same seven income types as etpPaygwIncomeTypes, held statically so that the static
	 * helpers isEtpIncomeType and getEtpIncomeType can use them without an instance.
	 */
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
	 * True only for an exact, case-sensitive match with one of the seven ETP income types; null
	 * and empty give false.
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
	 * Country code to name table, built on first use by getCountrySpecificCountries. It is static,
	 * so one instance serves every controller, and its key set drives all the per-country loops in
	 * this class.
	 */
	public static HashMap<String,String> countries = null;

	/**
	 * Cached list built by getIncomeTypes.
	 */
	protected ArrayList<Pair<String,String>> incomeTypes;

	/**
	 * Cached result of getTaxClassifications: the classifications that the YTD builders total
	 * under each income type.
	 */
	protected Collection<Pair<String,String>> taxClassifications;

	/**
	 * Lazily built set of the gross classifications, see getTaxClassGross.
	 */
	protected Set<String> taxClassGross;

	/**
	 * Lazily built set of the tax classifications, see getTaxClassTax.
	 */
	protected Set<String> taxClassTax;

	/**
	 * Lump sum E buckets for this slip, replaced on every calculateTotalsNotBlocked run and read
	 * by calculatePAYGWithholding and the YTD builders.
	 */
	protected Map<String,LumpSumEValues> lumpSumEPaySlipValues;
	
	/**
	 * Set through setLumpSumEYTDValues. The YTD builders read ytdLumpSumETotals for year-to-date
	 * lump sum E instead.
	 */
	protected Map<String,LumpSumEValues> lumpSumEYTDValues;

	/**
	 * Other-allowance buckets for this slip and for the year to date. The YTD builders total both
	 * by description.
	 */
	protected Map<String,OtherAllowanceValues> otherAllowancePaySlipValues;
	protected Map<String,OtherAllowanceValues> otherAllowanceYTDValues;

	/**
	 * Reset to false at the start of updateYTDTotals and set true when any remuneration pane
	 * receives values. It keeps the OTE super row visible when a stream is reported, even with a
	 * zero or null amount.
	 */
	protected boolean hasIncomeType;
  
  /**
   * Returns the cached country table, building it on the first call. Keys are lowercase two-letter
   * codes and values are uppercase names. Since it is a HashMap, loops over its keys follow no
   * sorting, and that order decides, for example, which FEI country calculatePAYGWithholding
   * processes.
   */
  public static Map<String, String> getCountrySpecificCountries() {
    
    // Once built, the same map object is returned to every caller, so a caller that changed it
    // would change it for all of them.
    if (countries != null) return countries;

    
    // The field is assigned before the entries are added, so the map is already reachable while it
    // is being filled.
    countries = new HashMap<>();
    
    
    // Keys are case-sensitive, so a country code stored in upper case would not match any
    // per-country key built from this table.
    countries.put("au", "AUSTRALIA" );
    
    
    // A later put with the same key replaces the earlier name, so each code maps to exactly one
    // name.
    countries.put("af", "AFGHANISTAN" );
    countries.put("ax", "ALAND ISLANDS" );
    countries.put("al", "ALBANIA" );
    countries.put("dz", "ALGERIA" );
    countries.put("as", "AMERICAN SAMOA" );
    countries.put("ad", "ANDORRA" );
    countries.put("ao", "ANGOLA" );
    countries.put("ai", "ANGUILLA" );
    countries.put("aq", "ANTARCTICA" );
    countries.put("ag", "ANTIGUA AND BARBUDA" );
    countries.put("ar", "ARGENTINA" );
    countries.put("am", "ARMENIA" );
    countries.put("aw", "ARUBA" );
    countries.put("au", "AUSTRALIA" );
    countries.put("at", "AUSTRIA" );
    countries.put("az", "AZERBAIJAN" );
    countries.put("bs", "BAHAMAS" );
    countries.put("bh", "BAHRAIN" );
    countries.put("bd", "BANGLADESH" );
    countries.put("bb", "BARBADOS" );
    countries.put("by", "BELARUS" );
    countries.put("be", "BELGIUM" );
    countries.put("bz", "BELIZE" );
    countries.put("bj", "BENIN" );
    countries.put("bm", "BERMUDA" );
    countries.put("bt", "BHUTAN" );
    countries.put("bo", "BOLIVIA" );
    countries.put("bq", "BONAIRE,ST EUSTATIUS AND SABA ISLANDS" );
    countries.put("ba", "BOSNIA AND HERZEGOVINA" );
    countries.put("bw", "BOTSWANA" );
    countries.put("bv", "BOUVET ISLAND" );
    countries.put("br", "BRAZIL" );
    countries.put("io", "BRITISH INDIAN OCEAN TERRITORY" );
    countries.put("vg", "BRITISH VIRGIN ISLANDS" );
    countries.put("bn", "BRUNEI DARUSSALAM" );
    countries.put("bg", "BULGARIA" );
    countries.put("bf", "BURKINA FASO" );
    countries.put("bi", "BURUNDI" );
    countries.put("kh", "CAMBODIA" );
    countries.put("cm", "CAMEROON" );
    countries.put("ca", "CANADA" );
    countries.put("cv", "CAPE VERDE" );
    countries.put("ky", "CAYMAN ISLANDS" );
    countries.put("cf", "CENTRAL AFRICAN REPUBLIC" );
    countries.put("td", "CHAD" );
    countries.put("cl", "CHILE" );
    countries.put("cn", "CHINA" );
    countries.put("cx", "CHRISTMAS ISLAND" );
    countries.put("cc", "COCOS (KEELING) ISLANDS" );
    countries.put("co", "COLOMBIA" );
    countries.put("km", "COMOROS" );
    countries.put("cd", "CONGO, PEOPLE'S REPUBLIC OF" );
    countries.put("cg", "CONGO, DEMOCRATIC REPUBLIC OF (WAS ZAIRE" );
    countries.put("ck", "COOK ISLANDS" );
    countries.put("cr", "COSTA RICA" );
    countries.put("ci", "COTE D'IVOIRE (IVORY COAST)" );
    countries.put("hr", "CROATIA (HRVATSKA)" );
    countries.put("cu", "CUBA" );
    countries.put("cw", "CURACAO" );
    countries.put("cy", "CYPRUS" );
    countries.put("cz", "CZECH REPUBLIC" );
    countries.put("dk", "DENMARK" );
    countries.put("dj", "DJIBOUTI" );
    countries.put("dm", "DOMINICA" );
    countries.put("do", "DOMINICAN REPUBLIC" );
    countries.put("tl", "EAST TIMOR (TIMOR LESTE)" );
    countries.put("ec", "ECUADOR" );
    countries.put("eg", "EGYPT" );
    countries.put("sv", "EL SALVADOR" );
    countries.put("gq", "EQUATORIAL GUINEA" );
    countries.put("er", "ERITREA" );
    countries.put("ee", "ESTONIA" );
    countries.put("et", "ETHIOPIA" );
    countries.put("fk", "FALKLAND ISLANDS (MALVINAS)" );
    countries.put("fo", "FAROE ISLANDS" );
    countries.put("fj", "FIJI" );
    countries.put("fi", "FINLAND" );
    countries.put("fr", "FRANCE" );
    countries.put("gf", "FRENCH GUIANA" );
    countries.put("pf", "FRENCH POLYNESIA" );
    countries.put("tf", "FRENCH SOUTHERN TERRITORIES" );
    countries.put("ga", "GABON" );
    countries.put("gm", "GAMBIA" );
    countries.put("ge", "GEORGIA" );
    countries.put("de", "GERMANY" );
    countries.put("gh", "GHANA" );
    countries.put("gi", "GIBRALTAR" );
    countries.put("gr", "GREECE" );
    countries.put("gl", "GREENLAND" );
    countries.put("gd", "GRENADA" );
    countries.put("gp", "GUADELOUPE" );
    countries.put("gu", "GUAM" );
    countries.put("gt", "GUATEMALA" );
    countries.put("gg", "GUERNSEY" );
    countries.put("gn", "GUINEA" );
    countries.put("gw", "GUINEA-BISSAU" );
    countries.put("gy", "GUYANA" );
    countries.put("ht", "HAITI" );
    countries.put("hm", "HEARD AND MCDONALD ISLANDS" );
    countries.put("va", "HOLY SEE (VATICAN CITY STATE)" );
    countries.put("hn", "HONDURAS" );
    countries.put("hk", "HONG KONG" );
    countries.put("hu", "HUNGARY" );
    countries.put("is", "ICELAND" );
    countries.put("in", "INDIA" );
    countries.put("id", "INDONESIA" );
    countries.put("ir", "IRAN" );
    countries.put("iq", "IRAQ" );
    countries.put("ie", "IRELAND" );
    countries.put("im", "ISLE OF MAN, THE" );
    countries.put("il", "ISRAEL" );
    countries.put("it", "ITALY" );
    countries.put("jm", "JAMAICA" );
    countries.put("jp", "JAPAN" );
    countries.put("je", "JERSEY" );
    countries.put("jo", "JORDAN" );
    countries.put("kz", "KAZAKHSTAN" );
    countries.put("ke", "KENYA" );
    countries.put("ki", "KIRIBATI" );
    countries.put("kp", "KOREA, DEMOCRATIC PEOPLE'S REPUBLIC OF (" );
    countries.put("kr", "KOREA, REPUBLIC OF (SOUTH KOREA)" );
    countries.put("kw", "KUWAIT" );
    countries.put("kg", "KYRGYZSTAN" );
    countries.put("la", "LAOS" );
    countries.put("lv", "LATVIA" );
    countries.put("lb", "LEBANON" );
    countries.put("ls", "LESOTHO" );
    countries.put("lr", "LIBERIA" );
    countries.put("ly", "LIBYA" );
    countries.put("li", "LIECHTENSTEIN" );
    countries.put("lt", "LITHUANIA" );
    countries.put("lu", "LUXEMBOURG" );
    countries.put("mo", "MACAU" );
    countries.put("mk", "MACEDONIA, THE FORMER YUGOSLAV REPUBLIC " );
    countries.put("mg", "MADAGASCAR" );
    countries.put("mw", "MALAWI" );
    countries.put("my", "MALAYSIA" );
    countries.put("mv", "MALDIVES" );
    countries.put("ml", "MALI" );
    countries.put("mt", "MALTA" );
    countries.put("mh", "MARSHALL ISLANDS" );
    countries.put("mq", "MARTINIQUE" );
    countries.put("mr", "MAURITANIA" );
    countries.put("mu", "MAURITIUS" );
    countries.put("yt", "MAYOTTE" );
    countries.put("mx", "MEXICO" );
    countries.put("fm", "MICRONESIA, FEDERATED STATES OF" );
    countries.put("md", "MOLDOVA" );
    countries.put("mc", "MONACO" );
    countries.put("mn", "MONGOLIA" );
    countries.put("me", "MONTENEGRO" );
    countries.put("ms", "MONTSERRAT" );
    countries.put("ma", "MOROCCO" );
    countries.put("mz", "MOZAMBIQUE" );
    countries.put("mm", "MYANMAR (WAS BURMA)" );
    countries.put("na", "NAMIBIA" );
    countries.put("nr", "NAURU" );
    countries.put("np", "NEPAL" );
    countries.put("an", "NETHERLANDS ANTILLES" );
    countries.put("nl", "NETHERLANDS" );
    countries.put("nc", "NEW CALEDONIA" );
    countries.put("nz", "NEW ZEALAND" );
    countries.put("ni", "NICARAGUA" );
    countries.put("ne", "NIGER" );
    countries.put("ng", "NIGERIA" );
    countries.put("nu", "NIUE" );
    countries.put("nf", "NORFOLK ISLAND" );
    countries.put("mp", "NORTHERN MARIANA ISLANDS" );
    countries.put("no", "NORWAY" );
    countries.put("om", "OMAN" );
    countries.put("pk", "PAKISTAN" );
    countries.put("pw", "PALAU" );
    countries.put("ps", "PALESTINIAN TERRITORY, OCCUPIED" );
    countries.put("pa", "PANAMA" );
    countries.put("pg", "PAPUA NEW GUINEA" );
    countries.put("py", "PARAGUAY" );
    countries.put("pe", "PERU" );
    countries.put("ph", "PHILIPPINES" );
    countries.put("pn", "PITCAIRN ISLAND" );
    countries.put("pl", "POLAND" );
    countries.put("pt", "PORTUGAL" );
    countries.put("pr", "PUERTO RICO" );
    countries.put("qa", "QATAR" );
    countries.put("re", "REUNION" );
    countries.put("ro", "ROMANIA" );
    countries.put("ru", "RUSSIAN FEDERATION" );
    countries.put("rw", "RWANDA" );
    countries.put("bl", "SAINT BARTHELEMY" );
    countries.put("sh", "SAINT HELENA" );
    countries.put("kn", "SAINT KITTS AND NEVIS" );
    countries.put("lc", "SAINT LUCIA" );
    countries.put("sx", "SAINT MARTIN (DUTCH PART)" );
    countries.put("mf", "SAINT MARTIN (FRENCH PART)" );
    countries.put("pm", "SAINT PIERRE AND MIQUELON" );
    countries.put("vc", "SAINT VINCENT AND THE GRENADINES" );
    countries.put("ws", "SAMOA" );
    countries.put("sm", "SAN MARINO" );
    countries.put("st", "SAO TOME AND PRINCIPE" );
    countries.put("sa", "SAUDI ARABIA" );
    countries.put("sn", "SENEGAL" );
    countries.put("rs", "SERBIA" );
    countries.put("sc", "SEYCHELLES" );
    countries.put("sl", "SIERRA LEONE" );
    countries.put("sg", "SINGAPORE" );
    countries.put("sk", "SLOVAKIA (SLOVAK REPUBLIC)" );
    countries.put("si", "SLOVENIA" );
    countries.put("sb", "SOLOMON ISLANDS" );
    countries.put("so", "SOMALIA" );
    countries.put("za", "SOUTH AFRICA" );
    countries.put("ss", "SOUTH SUDAN" );
    countries.put("es", "SPAIN" );
    countries.put("lk", "SRI LANKA" );
    countries.put("gs", "SOUTH GEORGIA AND THE SOUTH SANDWICH ISL" );
    countries.put("sd", "SUDAN" );
    countries.put("sr", "SURINAME" );
    countries.put("sj", "SVALBARD AND JAN MAYEN ISLANDS" );
    countries.put("sz", "SWAZILAND" );
    countries.put("se", "SWEDEN" );
    countries.put("ch", "SWITZERLAND" );
    countries.put("sy", "SYRIA" );
    countries.put("tw", "TAIWAN" );
    countries.put("tj", "TAJIKISTAN" );
    countries.put("tz", "TANZANIA" );
    countries.put("th", "THAILAND" );
    countries.put("tg", "TOGO" );
    countries.put("tk", "TOKELAU" );
    countries.put("to", "TONGA" );
    countries.put("tt", "TRINIDAD AND TOBAGO" );
    countries.put("tn", "TUNISIA" );
    countries.put("tr", "TURKEY" );
    countries.put("tm", "TURKMENISTAN" );
    countries.put("tc", "TURKS AND CAICOS ISLANDS" );
    countries.put("tv", "TUVALU" );
    countries.put("ug", "UGANDA" );
    countries.put("ua", "UKRAINE" );
    countries.put("ae", "UNITED ARAB EMIRATES" );
    countries.put("gb", "UNITED KINGDOM" );
    countries.put("us", "UNITED STATES" );
    countries.put("um", "UNITED STATES MINOR OUTLYING ISLANDS" );
    countries.put("vi", "UNITED STATES VIRGIN ISLANDS" );
    countries.put("uy", "URUGUAY" );
    countries.put("uz", "UZBEKISTAN" );
    countries.put("vu", "VANUATU" );
    countries.put("ve", "VENEZUELA" );
    countries.put("vn", "VIETNAM" );
    countries.put("wf", "WALLIS AND FUTUNA ISLANDS" );
    countries.put("eh", "WESTERN SAHARA" );
    countries.put("ye", "YEMEN" );
    countries.put("yu", "YUGOSLAVIA" );
    countries.put("zm", "ZAMBIA" );
    countries.put("zw", "ZIMBABWE" );
  
    return countries;
    
  }
  
  /**
   * Returns the ten income type codes with their display names, building the list on first use.
   * The YTD update loops and the validity check in validatePEE0004RemunerationAmounts both follow
   * this list, so a type missing here is never reported and is flagged as invalid.
   */
  protected ArrayList<Pair<String, String>> getIncomeTypes() {
    
    // Built once per controller and then reused, so changes to the list last for the life of the
    // form.
    if (incomeTypes != null) return incomeTypes;
    
    incomeTypes = new ArrayList<Pair<String, String>>();
    
    // The raw Pair constructor is used, and the typed list still holds String pairs.
    incomeTypes.add(new Pair("SAW", "Salary and wages"));
    incomeTypes.add(new Pair("CHP", "Salary and wages - Eligible for closely held payee concession"));
    incomeTypes.add(new Pair("IAA", "Inbound assignees to Australia"));
    incomeTypes.add(new Pair("WHM", "Working holiday maker"));
    incomeTypes.add(new Pair("SWP", "Seasonal worker programme"));
    incomeTypes.add(new Pair("FEI", "Foreign employment"));
    incomeTypes.add(new Pair("JPD", "Joint petroleum development area"));
    incomeTypes.add(new Pair("VOL", "Voluntary agreement"));
    incomeTypes.add(new Pair("LAB", "Labour hire"));
    incomeTypes.add(new Pair("OSP", "Other specified payments"));
    
    return incomeTypes;
  }
  
  /**
   * Builds the classifications the YTD totals are grouped by: it merges the tax and gross
   * classification combos by key, so a gross entry replaces a tax entry with the same key, then
   * drops twelve stream-specific ones. Ten of those twelve are turned by getNewKey into
   * income-type keys such as "VOL,Gross" or "LAB,PAYGW", which the generic Gross and PAYGW
   * classifications pick up instead.
   */
  protected Collection<Pair<String,String>> getTaxClassifications() {
    
    // The cached collection is a values view of the local HashMap, held by this controller after
    // the first call.
    if (taxClassifications != null) return taxClassifications;
    
    Map<String, Pair<String,String>> result = new HashMap<>();
    
    // Tax classifications go in first, so gross classifications with the same key win.
    for(Pair<String,String> pair : au.com.zalrotro.fas3desktop.ZalrotroLabelProvisionTaxPSClassificationCombo.getDefaultItemsArrayListStatic()) {
      result.put(pair.getKey(), pair);
    }
    for(Pair<String,String> pair : au.com.zalrotro.fas3desktop.ZalrotroLabelProvisionGrossPSClassificationCombo.getDefaultItemsArrayListStatic()) {
      result.put(pair.getKey(), pair);
    }
    
    // These removals must follow both merges, otherwise the gross combo could add the keys back.
    result.remove("Individual_Non_Business_Gross");
    result.remove("Labour_Hire_Arrangement_Payment_Gross");
    result.remove("Specified_By_Regulation_Payment_Gross");
    result.remove("Voluntary_Agreement_Gross");
    result.remove("Working_Holiday_Maker_Gross");
    result.remove("PAYG_Individual_Non_Business");
    result.remove("PAYG_Voluntary_Agreement");
    result.remove("PAYG_Labour_Hire");
    result.remove("PAYG_Specified");
    result.remove("PAYG_JPDA");
    result.remove("PAYG_Working_Holiday");
    result.remove("Personal_Services_Income_Alienated_Attributed_Gross");
    
    // The view keeps HashMap order, so classifications are not processed in any fixed order.
    this.taxClassifications = result.values();
        
    return this.taxClassifications;
    
  }
  
  /**
   * Returns the gross classifications set, building it on first use and reusing it afterwards.
   */
  protected Set<String> getTaxClassGross() {
    if (this.taxClassGross == null) {
      this.taxClassGross = new HashSet<>();
      
      this.taxClassGross.add("Gross");
      this.taxClassGross.add("Individual_Non_Business_Gross");
      this.taxClassGross.add("Labour_Hire_Arrangement_Payment_Gross");
      this.taxClassGross.add("Specified_By_Regulation_Payment_Gross");
      this.taxClassGross.add("Voluntary_Agreement_Gross");
      this.taxClassGross.add("Working_Holiday_Maker_Gross");
    }
      
    
    return this.taxClassGross;
    
  }
  
  /**
   * Returns the tax classifications set, built on first use in the same lazy way.
   */
  protected Set<String> getTaxClassTax(){
    
    if (this.taxClassTax == null) {
      
      this.taxClassTax = new HashSet<>();
      
      this.taxClassTax.add("PAYGW");
      this.taxClassTax.add("PAYG_Individual_Non_Business");
      this.taxClassTax.add("PAYG_Voluntary_Agreement");
      this.taxClassTax.add("PAYG_Labour_Hire");
      this.taxClassTax.add("PAYG_Specified");
      this.taxClassTax.add("PAYG_JPDA");
      this.taxClassTax.add("PAYG_Working_Holiday");
    
    }
    
    return this.taxClassTax;
    
  }
  
  
  /**
   * Picks the income type that ETP amounts are reported under: the line's own type when it is one
   * of the ETP types, otherwise the default when that is, otherwise "SAW". Example: ("VOL", "CHP",
   * x) gives "CHP" because VOL is not an ETP type; ("NA", "LAB", x) gives "SAW".
   */
  public static String getEtpIncomeType(String incomeType, String defaultIncomeType, String overrideIncomeType) {
   
    // A non-ETP value is discarded before the checks below, so it cannot be returned even though
    // it is non-empty.
    if (!isEtpIncomeType(incomeType)) incomeType = null;    // not an ETP tag so don't use it
    if (!isEtpIncomeType(defaultIncomeType)) defaultIncomeType = null; // not an ETP value so don't use it
    
    if ((incomeType != null) && (!incomeType.isEmpty())) return incomeType;
    
    if ((defaultIncomeType != null) && (!defaultIncomeType.isEmpty())) return defaultIncomeType;
       
    // The final fallback does not depend on any argument.
    return "SAW";
    
  }
  
  
  
  
  // Builds the item key from the income type (or its default), the country code and the classification.
  public static String getNewKey(String incomeType, String defaultIncomeType, String overrideIncomeType, String classification, String countryCode) {                    

          // Builds the key under which a pay slip line's amount is totalled. classification must
          // be non-null, since equals is called on it. Classifications that are reported once for
          // the whole payee, such as fringe benefits, super, workplace giving and child support,
          // come back unchanged; stream-specific gross and PAYG classifications are rewritten to
          // "<type>,Gross" or "<type>,PAYGW"; every other classification is prefixed with the
          // income type, and with the country for FEI and IAA.
          if (
                (classification.equals("Fringe_Benefits_Reportable"))||
                (classification.equals("Fringe_Benefits_Reportable_Exempt"))||
                (classification.equals("Superannuation_Additional_Employer_Contributions"))||
                (classification.equals("Superannuation_Voluntary_Employer_Contributions"))||
                (classification.equals("Superannuation_SGC_Contributions"))||
                (classification.equals("Superannuation_Award_Contributions"))||
                (classification.equals("Expense_Workplace_Giving"))||
                (classification.equals("Expense_Union_Or_Professional_Association_Fee"))||
                (classification.equals("Child_Support_Deduction"))||
                (classification.equals("Child_Support_Garnishee"))||
                (classification.equals("Taxable_Payments_Annual_Report_GST"))||
                (classification.equals("Taxable_Payments_Annual_Report_Tax_Withheld_No_ABN"))
              ) { 
              return classification;
            } else if (classification.equals("Individual_Non_Business_Gross")) {   
              // The line's own income type wins unless it is blank or NA. Then the default
              // applies, and then SAW. Example: ("NA", "CHP", ...,
              // "Individual_Non_Business_Gross", null) gives "CHP,Gross".
              if ((incomeType != null)&&(!incomeType.isEmpty())&&(!incomeType.equals("NA"))) {
                // FEI and IAA take the country only when one is given. Example: ("IAA", ..., "nz")
                // gives "IAA,nz,Gross", while a null country gives "IAA,Gross".
                if (((incomeType.equals("FEI"))||(incomeType.equals("IAA")))&&((countryCode != null)&&(!countryCode.isEmpty()))) {
                  return incomeType+","+countryCode+",Gross"; 
                } else {
                  return incomeType+",Gross"; 
                }
              } else if ((defaultIncomeType != null)&&(!defaultIncomeType.isEmpty())&&(!defaultIncomeType.equals("NA"))) {
                if (((defaultIncomeType.equals("FEI"))||(defaultIncomeType.equals("IAA")))&&((countryCode != null)&&(!countryCode.isEmpty()))) {
                  return defaultIncomeType+","+countryCode+",Gross"; 
                } else {
                  return defaultIncomeType+",Gross"; 
                }
              } else {
                // With no usable line type or default, gross falls to the SAW stream.
                return "SAW,Gross"; 
              }
            } else if (classification.equals("Labour_Hire_Arrangement_Payment_Gross")) {
              // These classifications fix their income type no matter which type was passed.
              return "LAB,Gross"; 
            } else if (classification.equals("Voluntary_Agreement_Gross")) {
              return "VOL,Gross";
            } else if (classification.equals("Foreign_Resident_Gross")) {
              // The foreign resident key always contains the country argument, so callers should
              // pass a country for this classification.
              return "FEI,"+countryCode+",Gross";
            } else if (classification.equals("JPDA_Gross")) {
              return "JPD,Gross";
            } else if (classification.equals("Working_Holiday_Maker_Gross")) {
              return "WHM,Gross";
            } else if (classification.equals("PAYG_Individual_Non_Business")) {
              // Individual non-business withholding follows the same type, then default, then SAW
              // order as its gross, but it never includes a country.
              if ((incomeType != null)&&(!incomeType.isEmpty())&&(!incomeType.equals("NA"))) {
                return incomeType+",PAYGW"; 
              } else if ((defaultIncomeType != null)&&(!defaultIncomeType.isEmpty())&&(!defaultIncomeType.equals("NA"))) {
                return defaultIncomeType+",PAYGW";
              } else {
                return "SAW,PAYGW";
              }
            } else if (classification.equals("PAYG_Voluntary_Agreement")) {
              return "VOL,PAYGW"; 
            } else if (classification.equals("PAYG_Labour_Hire")) {
              return "LAB,PAYGW"; 
            } else if (classification.equals("PAYG_Foreign_Resident")) {
              return "FEI,"+countryCode+",PAYGW";
            } else if (classification.equals("PAYG_Specified")) {
              return "OSP,PAYGW";
            } else if (classification.equals("PAYG_JPDA")) {
              return "JPD,PAYGW";
            } else if (classification.equals("PAYG_Working_Holiday")) {
              return "WHM,PAYGW";
            }
            
          // Every other classification is prefixed in the same way as the individual non-business
          // gross. Example: ("SAW", ..., "Overtime", ...) gives "SAW,Overtime", and ("FEI", ...,
          // "Lump_Sum_A", "nz") gives "FEI,nz,Lump_Sum_A".
          if ((incomeType != null)&&(!incomeType.isEmpty())&&(!incomeType.equals("NA"))) {
                if (((incomeType.equals("FEI"))||(incomeType.equals("IAA")))&&((countryCode != null)&&(!countryCode.isEmpty()))) {
                  return incomeType+","+countryCode+","+classification; 
                } else {
                  return incomeType+","+classification; 
                }
          } else if ((defaultIncomeType != null)&&(!defaultIncomeType.isEmpty())&&(!defaultIncomeType.equals("NA"))) {
                if (((defaultIncomeType.equals("FEI"))||(defaultIncomeType.equals("IAA")))&&((countryCode != null)&&(!countryCode.isEmpty()))) {
                  return defaultIncomeType+","+countryCode+","+classification; 
                } else {
                  return defaultIncomeType+","+classification; 
                }
          } else {
                // With no usable type or default, the key falls to SAW, for example
                // "SAW,Director_Fees".
                return "SAW,"+classification; 
          }   
          
          
  }
  
  /**
   * Applies the cached counterparty details once, on the first calculation after the form opens.
   * Both transactionDateChanged and calculateTotalsNotBlocked call it, and whichever runs first
   * does the work.
   */
  protected void firstCalcUpdate() {
    // Only the first call does anything, because the flag is cleared at the end of this block.
    if (firstcalc) {
      
      // The counterparty's TFN declaration is applied only when the cached transaction actually
      // has a counterparty.
      if (cachedCounterpartyTransaction != null) {
        updateCounterpartyDetails(cachedCounterpartyTransaction);       
        
        Counterparty c = cachedCounterpartyTransaction.getCounterparty();
           
        // The STP-specific update runs before updateCounterpartyDetailsTFND, which ends by
        // recomputing the tax treatment.
        if((cachedTFND != null)&&(c != null)) {
          updateCounterpartyDetailsTFNDSTP(cachedTFND);
          updateCounterpartyDetailsTFND(cachedTFND, cachedCounterpartyTransaction.getCounterparty());
        } 
        
        // updateCounterpartyDetailsTFND stores its argument back into cachedTFND, so the cache is
        // cleared only after that call.
        cachedTFND = null;
            
      } else {
        // With no cached transaction but a counterparty already chosen in the combo, the change
        // listener is fired so that its details load as if the user had just picked it.
        String ci = counterpartyComboBox.getZalrotroElementValue();
        if ((ci != null)&&(!ci.isEmpty())) {
          fireCounterpartyChangeListener(null, null, null);
        }
      }
            
      // Cleared here as well, so the recalculation at the end of updateYTDTotals does not run
      // because of this first pass.
      firstcalc = false;
    }
  }

	/**
	 * Recalculates the whole slip in phases: it totals the transaction lines, publishes the
	 * totals, runs PAYG withholding and adds its lines, sets net pay and bank splits, totals award
	 * super, runs super and adds its lines, runs leave and adds its lines, and finally updates
	 * OTE, the WHM country and the year-to-date panes. Each phase reads the shared fields
	 * published by the one before it, so the order cannot be changed.
	 */
	@Override
	protected void calculateTotalsNotBlocked() throws Exception {

		// Cached counterparty and TFN declaration details must be in place before any totals or
		// tax use them.
		firstCalcUpdate();

		// The warning text differs for a new slip, which has no transaction yet, and an existing
		// one.
		if (transaction == null) {
			if (tfnWarning) {
				handleError("New pay slip - Please enter a TFN declaration for the employee in Setup -> Counterparties");
			}
		} else {
			if (tfnWarning) {
				handleError("Existing pay slip - Please enter a TFN declaration for the employee in Setup -> Counterparties");
			}
		}

		// Fresh maps and sums each run, so totals from an earlier run never carry over.
		HashMap<String, Double> thisPaySlipTotals = new HashMap<String, Double>();
		HashMap<String, OtherAllowanceValues> thisOtherAllowancesTotals = new HashMap<String, OtherAllowanceValues>();
		HashMap<String, LumpSumEValues> thisLumpSumETotals = new HashMap<String, LumpSumEValues>();
		// The PAYGW taxable amount collects SAW, CHP and IAA gross plus taxable other allowances.
		// It appears on the gross label and is published for the withholding step.
		Double thisPaygwTaxableAmount = 0.0;
		Double thisTotalAmount = 0.0;
		Double thisPaySlipOTEAmount = 0.0;
		Double thisPaySlipApplyLeaveQuantity = 0.0;
		// Leave taken is gathered per leave category for calculateLeave, which runs after super.
		HashMap<String, Double> takenQuantities = new HashMap<String, Double>();
		HashMap<String, Double> takenAmounts = new HashMap<String, Double>();

		// sum the timesheet hours
		Double hoursQty = null;
		// Timesheet hours are summed only for the gross label; the daily tax path counts the
		// timesheet lines' dates separately.
		if ((timesheetlinevboxes != null)) {
			ObservableList<Node> tsoln = timesheetlinevboxes.getChildren();
			for (Node n : tsoln) {
				if (n instanceof PaySlipTimeSheetLineEditVBox) {
					PaySlipTimeSheetLineEditVBox tsl = (PaySlipTimeSheetLineEditVBox) n;
					hoursQty = addDouble(hoursQty, tsl.getQuantity());
				}
			}
		}

		// First phase: ordinary transaction lines. Only nodes that are transaction line boxes are
		// counted.
		ObservableList<Node> oln = transactionlinevboxes.getChildren();
		for (Node n : oln) {
			if (n instanceof TransactionLineEditAbstractVBox) {
				TransactionLineEditAbstractVBox tlv = (TransactionLineEditAbstractVBox) n;

				// add in transaction line value unrounded
				Double amount = tlv.getAmount();
				// A missing amount or provision amount counts as zero, so every line adds to the
				// total.
				Double provisionAmount = tlv.getProvisionAmount();
				if(amount==null) {
					amount = 0d;
				}
				if (provisionAmount == null) {
					provisionAmount = 0d;
				}
				Double quantity = tlv.getQuantity();
				// The running total starts with every line, including ones without a provision.
				thisTotalAmount = thisTotalAmount + amount;

				Transaction provisionTransaction = tlv.getProvisionTransaction();
				// The line's provision is passed through getProvisionTransaction before any of its
				// settings are read.
				provisionTransaction = getProvisionTransaction(provisionTransaction);
				if (provisionTransaction != null) {
					String incomeType = provisionTransaction.getProvisionIncomeType();
					// The defaulted type is used for the allowance and lump sum E bucket keys. A
					// set override wins; otherwise a blank or NA line type takes the default, and
					// then SAW. Example: a line typed NA with default CHP and no override becomes
					// CHP.
					String defaultedIncomeType = incomeType;
					if ((counterpartyIncomeTypeOverride != null) && (!counterpartyIncomeTypeOverride.isEmpty()) && (!counterpartyIncomeTypeOverride.equals("NA"))) {
						defaultedIncomeType = counterpartyIncomeTypeOverride;
					} else if ((defaultedIncomeType == null) || (defaultedIncomeType.isEmpty()) || (defaultedIncomeType.equals("NA"))) {
						if ((counterpartyIncomeTypeDefault != null) && (!counterpartyIncomeTypeDefault.isEmpty())
								&& (!counterpartyIncomeTypeDefault.equals("NA"))) {
							defaultedIncomeType = counterpartyIncomeTypeDefault;
						} else {
							defaultedIncomeType = "SAW";
						}
					}
					String countryCode = provisionTransaction.getProvisionCountryCode();
					// A line with no country takes the counterparty default country, which affects
					// FEI and IAA keys and the allowance buckets.
					String defaultedCountryCode = countryCode;
					if (((defaultedCountryCode == null) || (defaultedCountryCode.isEmpty())) && ((counterpartyCountryDefault != null) && (!counterpartyCountryDefault.isEmpty()))) {
						defaultedCountryCode = counterpartyCountryDefault;
					}
					// Bucket key prefix: the type alone, or the type and country for FEI and IAA,
					// for example "IAA,nz".
					String key = defaultedIncomeType;
					if (((defaultedCountryCode != null) && (!defaultedCountryCode.isEmpty())) && (defaultedIncomeType != null)
							&& ((defaultedIncomeType.equals("FEI")) || (defaultedIncomeType.equals("IAA")))) {
						key = defaultedIncomeType + "," + defaultedCountryCode;
					}
					// The gross and tax classifications are handled separately, so a single line
					// can add to a gross total and also subtract from a tax total.
					String grossPSClassification = provisionTransaction.getProvisionGrossPSClassification();
					if ((grossPSClassification != null) && (amount != null)) {
						// The totals key comes from getNewKey with the line's own income type and
						// the default, so the override changes only the bucket keys built above.
						String totalkey = getNewKey(incomeType, counterpartyIncomeTypeDefault, counterpartyIncomeTypeOverride, grossPSClassification, defaultedCountryCode);
						// The first WHM line that has a country records it for WHM lookups, unless
						// a country was already recorded.
						if (incomeType != null && incomeType.equals("WHM") && (whmCountryCode==null || whmCountryCode.isEmpty())) {
							whmCountryCode = countryCode;
						}
						// Only gross that lands on the SAW, CHP or no-country IAA key counts as
						// taxable here; gross keyed "IAA,nz,Gross" does not.
						if ((totalkey.equals("SAW,Gross")) || (totalkey.equals("CHP,Gross")) || totalkey.equals("IAA,Gross")) {
							thisPaygwTaxableAmount = thisPaygwTaxableAmount + amount;
						} else if (grossPSClassification.equals("Individual_Non_Business_Employment_Allowances_Other")) {
							OtherAllowanceValues oav = thisOtherAllowancesTotals.get(key + "," + provisionTransaction.getProvisionDescription());
							if (oav == null) {
								oav = new OtherAllowanceValues();
								oav.setDescription(provisionTransaction.getProvisionDescription());
								oav.setIncomeType(defaultedIncomeType);
								oav.setCountryCode(defaultedCountryCode);
								thisOtherAllowancesTotals.put(key + "," + provisionTransaction.getProvisionDescription(), oav);
							}
							oav.setAmount(getDoubleTotal(oav.getAmount(), amount));
						} else if (grossPSClassification.equals("Individual_Non_Business_Employment_Allowances_Other_Taxable")) {
							// Taxable other allowances add to the taxable amount and also go to
							// their description bucket.
							thisPaygwTaxableAmount = thisPaygwTaxableAmount + amount;
							OtherAllowanceValues oav = thisOtherAllowancesTotals.get(key + "," + provisionTransaction.getProvisionDescription());
							if (oav == null) {
								oav = new OtherAllowanceValues();
								oav.setDescription(provisionTransaction.getProvisionDescription());
								oav.setIncomeType(defaultedIncomeType);
								oav.setCountryCode(defaultedCountryCode);
								thisOtherAllowancesTotals.put(key + "," + provisionTransaction.getProvisionDescription(), oav);
							}
							oav.setAmount(getDoubleTotal(oav.getAmount(), amount));
						} else if (grossPSClassification.equals("Lump_Sum_E")) {
							// The year comes from the provision's STP additional info. Without
							// one, the amount still goes into the key totals below but into no
							// lump sum E bucket.
							String year = provisionTransaction.getProvisionSTPAdditionalInfo();
							if (year != null && !year.isEmpty()) {
								LumpSumEValues oav = thisLumpSumETotals.get(key + "," + year);
								if (oav == null) {
									oav = new LumpSumEValues();
									oav.setYear(year);
									oav.setIncomeType(defaultedIncomeType);
									oav.setCountryCode(defaultedCountryCode);
									thisLumpSumETotals.put(key + "," + year, oav);
								}
								oav.setAmount(getDoubleTotal(oav.getAmount(), amount));
							}
						}
						// Every gross-classified line is also added to the map under its key,
						// whichever bucket branch ran above.
						Double total = thisPaySlipTotals.get(totalkey);
						if (total == null)
							total = 0.0;
						total = total + amount;
						thisPaySlipTotals.put(totalkey, total);
					}
					// Tax-classified lines subtract their provision amount from the key total.
					String taxPSClassification = provisionTransaction.getProvisionTaxPSClassification();
					if ((taxPSClassification != null) && (provisionAmount != null)) {
						String totalkey = getNewKey(incomeType, counterpartyIncomeTypeDefault, counterpartyIncomeTypeOverride, taxPSClassification, defaultedCountryCode);
						Double total = thisPaySlipTotals.get(totalkey);
						if (total == null)
							total = 0.0;
						total = total - provisionAmount;
						thisPaySlipTotals.put(totalkey, total);
					}
					// Leave category totals take the line quantity and the provision amount, each
					// only when present.
					String cat = provisionTransaction.getProvisionLeaveCategory();
					if ((cat != null) && !cat.isEmpty()) {
						if (quantity != null) {
							Double total = takenQuantities.get(cat);
							if (total == null) {
								total = quantity;
							} else {
								total = total + quantity;
							}
							takenQuantities.put(cat, total);
						}
						if (provisionAmount != null) {
							Double total = takenAmounts.get(cat);
							if (total == null) {
								total = provisionAmount;
							} else {
								total = total + provisionAmount;
							}
							takenAmounts.put(cat, total);
						}
					}
				}
				// Accounts marked to apply super add the line amount to ordinary time earnings;
				// accounts marked to apply leave add the quantity used for leave accrual.
				Transaction accountTransaction = tlv.getAccountTransaction();
				if (accountTransaction != null) {
					String superApplies = accountTransaction.getAccountApplySuper();
					if ((superApplies != null) && superApplies.equals("true")) {
						thisPaySlipOTEAmount = thisPaySlipOTEAmount + amount;
					}
					// Lines without a quantity add nothing to the leave accrual quantity.
					if (quantity != null) {
						String leaveApplies = accountTransaction.getAccountApplyLeave();
						if ((leaveApplies != null) && leaveApplies.equals("true")) {
							thisPaySlipApplyLeaveQuantity = thisPaySlipApplyLeaveQuantity + quantity;
						}
					}
				}
			}
		}
		// The gross label shows the total of all lines and the taxable amount before withholding,
		// super and leave lines are added.
		Double taxablePayAndOther = thisTotalAmount;
		Double taxableGross = thisPaygwTaxableAmount;
		// Hours are shown as hours and minutes, with the fraction turned into whole minutes and
		// padded to two digits. Example: 7.5 gives "7:30", 8.25 gives "8:15", and -1.25 gives
		// "-1:15".
		if ((hoursQty != null)) {
			String hoursStr=null;
			// A negative total is made positive, formatted, and given a leading minus sign.
			if(hoursQty<0) {
				hoursQty=-hoursQty;
				int hours = hoursQty.intValue();
				Double minutesD = hoursQty*60-(hours*60);
				int minutes = minutesD.intValue();
				hoursStr="-"+hours+":"+minutes;
				if(minutes<10) {
					hoursStr="-"+hours+":0"+minutes;	
				}
			} else {
				int hours = hoursQty.intValue();
				Double minutesD = hoursQty*60-(hours*60);
				int minutes = minutesD.intValue();
				hoursStr=hours+":"+minutes;
				if(minutes<10) {
					hoursStr=hours+":0"+minutes;	
				}
			}
			
			// Shown when at least one timesheet line exists.
			grosspaylabel.setText("$"+formatTwoDp(taxablePayAndOther)+" Total (including gross taxable, $"+formatTwoDp(taxableGross)+", timesheet hours: "+hoursStr+")");
		} else {
			// No timesheet lines, so no hours part.
			grosspaylabel.setText("$"+formatTwoDp(taxablePayAndOther)+" Total (including gross taxable, $"+formatTwoDp(taxableGross)+")");
		}
		// publish the totals so far for the PAYG withholding calculation
		paySlipTotals = thisPaySlipTotals;
		// The published fields refer to the same map objects, so anything the later phases add to
		// thisPaySlipTotals is also visible through paySlipTotals. The Double totals are immutable
		// and have to be published again after each phase.
		otherAllowancePaySlipValues = thisOtherAllowancesTotals;
		lumpSumEPaySlipValues = thisLumpSumETotals;
		paygwTaxableAmount = thisPaygwTaxableAmount;
		totalAmount = thisTotalAmount;
		paySlipOTEAmount = thisPaySlipOTEAmount;
		paySlipApplyLeaveQuantity = thisPaySlipApplyLeaveQuantity;

		// calculate any paygw, then add the paygw lines to the totals
		calculatePAYGWithholding();
		// Second phase: the withholding lines just produced are added to the totals. Their income
		// type defaults straight to SAW, not to the counterparty default.
		ObservableList<Node> oln2 = paygwlinevboxes.getChildren();
		for (Node n : oln2) {
			if (n instanceof TransactionLineEditAbstractVBox) {
				TransactionLineEditAbstractVBox tlv = (TransactionLineEditAbstractVBox) n;
	
				// add in transaction line value unrounded
				Double amount = tlv.getAmount();
				Double provisionAmount = tlv.getProvisionAmount();
				// Only non-null amounts are added to the running total, which becomes net pay
				// below.
				if (amount != null) {
					thisTotalAmount = thisTotalAmount + amount;
				}
				Double quantity = tlv.getQuantity();
				Transaction provisionTransaction = tlv.getProvisionTransaction();
				provisionTransaction = getProvisionTransaction(provisionTransaction);
				if (provisionTransaction != null) {
					String incomeType = provisionTransaction.getProvisionIncomeType();
					// A blank type falls to SAW before getNewKey, so getNewKey's own default
					// handling does not apply to these lines.
					if ((incomeType == null) || (incomeType.isEmpty())) incomeType = "SAW";
					String countryCode = provisionTransaction.getProvisionCountryCode();
					String defaultedCountryCode = countryCode;
					if (((defaultedCountryCode == null) || (defaultedCountryCode.isEmpty())) && ((counterpartyCountryDefault != null) && (!counterpartyCountryDefault.isEmpty()))) {
						defaultedCountryCode = counterpartyCountryDefault;
					}
					String grossPSClassification = provisionTransaction.getProvisionGrossPSClassification();
					// Gross and tax classifications on withholding lines update the totals in the
					// same way as on ordinary lines.
					if ((grossPSClassification != null) && (amount != null)) {
						String totalkey = getNewKey(incomeType, counterpartyIncomeTypeDefault, counterpartyIncomeTypeOverride, grossPSClassification, defaultedCountryCode);
						Double total = thisPaySlipTotals.get(totalkey);
						if (total == null)
							total = 0.0;
						total = total + amount;
						thisPaySlipTotals.put(totalkey, total);
					}
					String taxPSClassification = provisionTransaction.getProvisionTaxPSClassification();
					if ((taxPSClassification != null) && (provisionAmount != null)) {
						String totalkey = getNewKey(incomeType, counterpartyIncomeTypeDefault, counterpartyIncomeTypeOverride, taxPSClassification, defaultedCountryCode);
						Double total = thisPaySlipTotals.get(totalkey);
						if (total == null)
							total = 0.0;
						total = total - provisionAmount;
						thisPaySlipTotals.put(totalkey, total);
					}
				}
				Transaction accountTransaction = tlv.getAccountTransaction();
				if (accountTransaction != null) {
					String superApplies = accountTransaction.getAccountApplySuper();
					if ((superApplies != null) && superApplies.equals("true")) {
						thisPaySlipOTEAmount = thisPaySlipOTEAmount + amount;
					}
					// Unlike the first phase, the leave quantity here is added without a null
					// check on the quantity.
					String leaveApplies = accountTransaction.getAccountApplyLeave();
					if ((leaveApplies != null) && leaveApplies.equals("true")) {
						thisPaySlipApplyLeaveQuantity = thisPaySlipApplyLeaveQuantity + quantity;
					}
				}
			}
		}

		// Net pay is the line total after withholding lines are added, and it is worked out before
		// super and leave lines exist.
		Double netPayment = thisTotalAmount;
		netpaylabel.setText("$"+formatTwoDp(netPayment)+" Net pay");
		// Bank account splits are worked out from net pay. On failure they are cleared instead of
		// showing partial splits.
		if (transactionbankaccountvboxes != null) {
			try {
				calculateTransactionBankAccount(netPayment);
			} catch (Exception e) {
				// The error is only printed, and the calculation carries on.
				e.printStackTrace();
				transactionbankaccountvboxes.getChildren().clear();
			}
		}
		// carry on with the Super calculation using the updated totals
		paySlipTotals = thisPaySlipTotals;
		// Published again so that calculateSuper sees the totals that include the withholding
		// lines.
		otherAllowancePaySlipValues = thisOtherAllowancesTotals;
		lumpSumEPaySlipValues = thisLumpSumETotals;
		paygwTaxableAmount = thisPaygwTaxableAmount;
		totalAmount = thisTotalAmount;
		paySlipOTEAmount = thisPaySlipOTEAmount;
		paySlipApplyLeaveQuantity = thisPaySlipApplyLeaveQuantity;
		// award super contributions are totalled before the Super calculation
		ObservableList<Node> oln3 = superlinevboxes.getChildren();

		// Third phase, before calculateSuper: only award super on the super lines is subtracted.
		// getNewKey returns that classification unchanged, so the total is stored under the bare
		// key read just below.
		for (Node n : oln3) {
			if (n instanceof TransactionLineEditAbstractVBox) {
				TransactionLineEditAbstractVBox tlv = (TransactionLineEditAbstractVBox) n;

				Double provisionAmount = tlv.getProvisionAmount();
				Transaction provisionTransaction = tlv.getProvisionTransaction();
				provisionTransaction = getProvisionTransaction(provisionTransaction);
				if (provisionTransaction != null) {
					String incomeType = provisionTransaction.getProvisionIncomeType();
					if ((incomeType == null) || (incomeType.isEmpty())) incomeType = "SAW";
					String countryCode = provisionTransaction.getProvisionCountryCode();
					String defaultedCountryCode = countryCode;
					if (((defaultedCountryCode == null) || (defaultedCountryCode.isEmpty())) && ((counterpartyCountryDefault != null) && (!counterpartyCountryDefault.isEmpty()))) {
						defaultedCountryCode = counterpartyCountryDefault;
					}
					String taxPSClassification = provisionTransaction.getProvisionTaxPSClassification();
					// Only award contributions are counted at this point; every other super
					// classification waits for the pass after calculateSuper.
					if ((taxPSClassification != null) && (provisionAmount != null) && (taxPSClassification.equals("Superannuation_Award_Contributions"))) {
						String totalkey = getNewKey(incomeType, counterpartyIncomeTypeDefault, counterpartyIncomeTypeOverride, taxPSClassification, defaultedCountryCode);
						Double total = thisPaySlipTotals.get(totalkey);
						if (total == null)
							total = 0.0;
						total = total - provisionAmount;
						thisPaySlipTotals.put(totalkey, total);
					}
				}
			}
		}
		// Null when no super line carries award contributions.
		paySlipAwardSuperAmount = thisPaySlipTotals.get("Superannuation_Award_Contributions");

		// calculate any Super, then add the Super lines to the totals
		calculateSuper();
		// Fourth phase, after calculateSuper: the super lines' amounts are added to the total,
		// gross classifications are stored under the bare classification, and tax classifications
		// other than award super are subtracted. Award super is skipped because the earlier pass
		// already subtracted it.
		for (Node n : oln3) {
			if (n instanceof TransactionLineEditAbstractVBox) {
				TransactionLineEditAbstractVBox tlv = (TransactionLineEditAbstractVBox) n;

				// add in transaction line value
				Double amount = tlv.getAmount();
				Double provisionAmount = tlv.getProvisionAmount();
				if (amount != null) {
					thisTotalAmount = thisTotalAmount + amount;
				}
				Transaction provisionTransaction = tlv.getProvisionTransaction();
				provisionTransaction = getProvisionTransaction(provisionTransaction);
				if (provisionTransaction != null) {
					String incomeType = provisionTransaction.getProvisionIncomeType();
					if ((incomeType == null) || (incomeType.isEmpty())) incomeType = "SAW";
					String countryCode = provisionTransaction.getProvisionCountryCode();
					String defaultedCountryCode = countryCode;
					if (((defaultedCountryCode == null) || (defaultedCountryCode.isEmpty())) && ((counterpartyCountryDefault != null) && (!counterpartyCountryDefault.isEmpty()))) {
						defaultedCountryCode = counterpartyCountryDefault;
					}
					String grossPSClassification = provisionTransaction.getProvisionGrossPSClassification();
					if ((grossPSClassification != null) && (amount != null)) {
						// The computed key is not used; the bare gross classification is the key
						// instead.
						getNewKey(incomeType, counterpartyIncomeTypeDefault, counterpartyIncomeTypeOverride, grossPSClassification, defaultedCountryCode);
						Double total = thisPaySlipTotals.get(grossPSClassification);
						if (total == null)
							total = 0.0;
						total = total + amount;
						thisPaySlipTotals.put(grossPSClassification, total);
					}
					String taxPSClassification = provisionTransaction.getProvisionTaxPSClassification();
					// Skipping award contributions keeps them from being subtracted twice.
					if ((taxPSClassification != null) && (provisionAmount != null) && (!taxPSClassification.equals("Superannuation_Award_Contributions"))) {
						String totalkey = getNewKey(incomeType, counterpartyIncomeTypeDefault, counterpartyIncomeTypeOverride, taxPSClassification, defaultedCountryCode);
						Double total = thisPaySlipTotals.get(totalkey);
						if (total == null)
							total = 0.0;
						total = total - provisionAmount;
						thisPaySlipTotals.put(totalkey, total);
					}
				}
			}
		}

		// Leave uses the category quantities and amounts gathered in the first phase.
		calculateLeave(takenQuantities, takenAmounts);

		// Fifth phase: leave lines add their amounts to the total and update the totals map,
		// storing gross under the bare classification as the super lines do.
		if (leavelinevboxes != null) {
			ObservableList<Node> oln4 = leavelinevboxes.getChildren();
			for (Node n : oln4) {
				if (n instanceof TransactionLineEditAbstractVBox) {
					TransactionLineEditAbstractVBox tlv = (TransactionLineEditAbstractVBox) n;

					// add in transaction line value
					Double amount = tlv.getAmount();
					Double provisionAmount = tlv.getProvisionAmount();
					if (amount != null) {
						thisTotalAmount = thisTotalAmount + amount;
					}
					Transaction provisionTransaction = tlv.getProvisionTransaction();
					provisionTransaction = getProvisionTransaction(provisionTransaction);
					if (provisionTransaction != null) {
						String incomeType = provisionTransaction.getProvisionIncomeType();
						if ((incomeType == null) || (incomeType.isEmpty())) incomeType = "SAW";
						String countryCode = provisionTransaction.getProvisionCountryCode();
						String defaultedCountryCode = countryCode;
						if (((defaultedCountryCode == null) || (defaultedCountryCode.isEmpty())) && ((counterpartyCountryDefault != null) && (!counterpartyCountryDefault.isEmpty()))) {
							defaultedCountryCode = counterpartyCountryDefault;
						}
						String grossPSClassification = provisionTransaction.getProvisionGrossPSClassification();
						if ((grossPSClassification != null) && (amount != null)) {
							// As with the super lines, the computed key is not used and the bare
							// classification is the key.
							getNewKey(incomeType, counterpartyIncomeTypeDefault, counterpartyIncomeTypeOverride, grossPSClassification, defaultedCountryCode);
							Double total = thisPaySlipTotals.get(grossPSClassification);
							if (total == null)
								total = 0.0;
							total = total + amount;
							thisPaySlipTotals.put(grossPSClassification, total);
						}
						String taxPSClassification = provisionTransaction.getProvisionTaxPSClassification();
						if ((taxPSClassification != null) && (provisionAmount != null)) {
							String totalkey = getNewKey(incomeType, counterpartyIncomeTypeDefault, counterpartyIncomeTypeOverride, taxPSClassification, defaultedCountryCode);
							Double total = thisPaySlipTotals.get(totalkey);
							if (total == null)
								total = 0.0;
							total = total - provisionAmount;
							thisPaySlipTotals.put(totalkey, total);
						}
					}
				}
			}
		}
		// the OTE amount is passed as a 2 dp string
		payOTE.setZalrotroElementValue(format2dp.format(thisPaySlipOTEAmount));
		// Final publish after leave. OTE and the leave quantity are not changed by the super or
		// leave phases, so they are not assigned again here.
		paySlipTotals = thisPaySlipTotals;
		otherAllowancePaySlipValues = thisOtherAllowancesTotals;
		lumpSumEPaySlipValues = thisLumpSumETotals;
		paygwTaxableAmount = thisPaygwTaxableAmount;
		totalAmount = thisTotalAmount;
		// Month-to-date OTE is refreshed after the OTE value has been set.
		updateMTDOTEAmount();
		// set up WHM country before YTD totals
		if ((counterpartyCountryOverride != null) && (!counterpartyCountryOverride.isEmpty())
				&& (!counterpartyCountryOverride.equals("NA"))) {
			// The WHM country must be settled before updateYTDTotals, which reports WHM under it.
			// A set country override always wins.
			whmCountryCode = counterpartyCountryOverride;

		} else if ((whmCountryCode == null) || (whmCountryCode.isEmpty()) || (whmCountryCode.equals("NA"))) {
			// Otherwise the default country fills a WHM country that is unset or NA; a country
			// taken from a line is kept.
			if ((counterpartyCountryDefault != null) && (!counterpartyCountryDefault.isEmpty())
					&& (!counterpartyCountryDefault.equals("NA"))) {
				whmCountryCode = counterpartyCountryDefault;
			}
		}
		// update YTD totals
		updateYTDTotals();
	}

  /**
   * Stores the year-to-date lump sum E buckets supplied by the caller.
   */
  public void setLumpSumEYTDValues(Map<String, LumpSumEValues> lumpSumEYTDValues) {
    this.lumpSumEYTDValues = lumpSumEYTDValues;
  }

  /**
   * Stores the year-to-date other-allowance buckets. Both YTD builders read them together with
   * this slip's buckets.
   */
  public void setOtherAllowanceYTDValues(Map<String, OtherAllowanceValues> otherAllowanceYTDValues) {
    this.otherAllowanceYTDValues = otherAllowanceYTDValues;
  }

  /**
   * Totals across every income type (or only filterIncomeType) and every country (or only
   * filterCountryCode). The totals are then set and validated under the override income type and
   * country. A null, empty or "NA" override falls back to the matching filter; if no usable income
   * type remains, or no usable country remains for FEI or IAA, an Exception is thrown.
   */
  public Map<String, EventItem> updateYTDTotalsDefaultIncomeTypeAndCountry(String filterIncomeType, String filterCountryCode, String overrideIncomeType, String overrideCountryCode) throws Exception {
    // Example: a null override with filter "IAA" reports as IAA, while a null override with a null
    // filter throws. A country is required only when the resulting type is FEI or IAA.
    if ((overrideIncomeType == null) || (overrideIncomeType.isEmpty()) || (overrideIncomeType.equals("NA"))) {
      overrideIncomeType = filterIncomeType;
    }
    // The exception reaches the caller of updateYTDTotals, and no panes are set for this call.
    if ((overrideIncomeType == null) || (overrideIncomeType.isEmpty()) || (overrideIncomeType.equals("NA"))) {
      throw new Exception("Error, income type needed");
    }
    // A null or empty country filter leaves the override country unset, which is allowed for types
    // other than FEI and IAA.
    if ((overrideCountryCode == null) || (overrideCountryCode.isEmpty()) || (overrideCountryCode.equals("NA"))) {
      overrideCountryCode = filterCountryCode;
    }
    if (((overrideCountryCode == null) || (overrideCountryCode.isEmpty()) || (overrideCountryCode.equals("NA")))
        && (overrideIncomeType.equals("FEI") || overrideIncomeType.equals("IAA"))) {
      throw new Exception("Error, country code needed");
    }
    // The country table decides which per-country keys are visited below.
    Map<String, String> countries = getCountrySpecificCountries();

    // Unlike updateYTDTotals(String,String), classification totals of zero are kept here.
    HashMap<String, Double> ytdValues = new HashMap<>();
    // Each classification is totalled over every income type that passes the filter, and over
    // every country that passes the country filter for FEI and IAA. Example: with no type filter
    // and country "nz", Overtime adds "FEI,nz,Overtime", "IAA,nz,Overtime" and the plain
    // "<type>,Overtime" key for each of the ten types.
    for (Pair<String, String> classification : getTaxClassifications()) {
      Double total = null;
      // go through all income types to obtain the countries that are plonked into FEI and IAA
      for (Pair<String, String> incomeTypePair : getIncomeTypes()) {
        String incomeType = incomeTypePair.getKey();
        // A set type filter skips every other income type. An unset or NA filter lets all ten
        // through.
        if (!((filterIncomeType == null) || (filterIncomeType.isEmpty()) || (filterIncomeType.equals("NA"))) && !filterIncomeType.equals(incomeType)) {
          continue;
        }
        // FEI and IAA amounts are stored under country keys, so every matching country is visited.
        if ((incomeType.equals("FEI") || incomeType.equals("IAA")) && countries != null) {
          for (String countryCode : countries.keySet()) {
            // The country filter limits only these per-country keys; the plain type key below is
            // always included.
            if (!((filterCountryCode == null) || (filterCountryCode.isEmpty())) && !filterCountryCode.equals(countryCode)) {
              continue;
            }
            String key = incomeType + "," + countryCode;
            total = addDouble(total, getCombinedPaySlipAndOtherTotal(ytdTotals, key + "," + classification.getKey()));
          }
        }
        // FEI and IAA amounts stored without a country are included as well.
        total = addDouble(total, getCombinedPaySlipAndOtherTotal(ytdTotals, incomeType + "," + classification.getKey()));
      }
      // Classifications with no amounts at all stay out of the map, so validation treats them as
      // blank.
      if (total != null) {
        ytdValues.put(classification.getKey(), total);
      }
    }
    // Other allowances from the year to date and from this slip are totalled by description, using
    // the same type filter and, for FEI and IAA, the country filter.
    HashMap<String, Double> otherAllowanceAmounts = new HashMap<>();
    if (otherAllowanceYTDValues != null) {
      for (OtherAllowanceValues all : otherAllowanceYTDValues.values()) {
        String allIncType = all.getIncomeType();
        // With a type filter, allowances of other types, or with no type, are skipped.
        if ((!((filterIncomeType == null) || (filterIncomeType.isEmpty()) || (filterIncomeType.equals("NA"))))
          && ((allIncType == null) || (!allIncType.equals(filterIncomeType)))) {
          continue;
        }
        // An FEI or IAA allowance is skipped when a country filter is set and its country is
        // missing or different.
        if (((allIncType.equals("FEI")) || (allIncType.equals("IAA")))
          && (((filterCountryCode != null) && (!filterCountryCode.isEmpty())) && ((all.getCountryCode() == null) || (!filterCountryCode.equals(all.getCountryCode()))))) {
          continue;
        }
        // Allowances of different income types that share a description are added together.
        Double amt = otherAllowanceAmounts.get(all.getDescription());
        amt = getDoubleTotal(amt, all.getAmount());
        otherAllowanceAmounts.put(all.getDescription(), amt);
      }
    }
    // This slip's allowance buckets are added with the same filters.
    if (otherAllowancePaySlipValues != null) {
      for (OtherAllowanceValues all : otherAllowancePaySlipValues.values()) {
        String allIncType = all.getIncomeType();
        if ((!((filterIncomeType == null) || (filterIncomeType.isEmpty()) || (filterIncomeType.equals("NA"))))
          && ((allIncType == null) || (!allIncType.equals(filterIncomeType)))) {
          continue;
        }
        if (((allIncType.equals("FEI")) || (allIncType.equals("IAA")))
          && (((filterCountryCode != null) && (!filterCountryCode.isEmpty())) && ((all.getCountryCode() == null) || (!filterCountryCode.equals(all.getCountryCode()))))) {
          continue;
        }
        Double amt = otherAllowanceAmounts.get(all.getDescription());
        amt = getDoubleTotal(amt, all.getAmount());
        otherAllowanceAmounts.put(all.getDescription(), amt);
      }
    }
    // Lump sum E amounts from the year to date and from this slip are totalled by year under the
    // same filters.
    HashMap<String, Double> lumpSumEAmounts = new HashMap<>();
    if (ytdLumpSumETotals != null) {
      for (LumpSumEValues all : ytdLumpSumETotals.values()) {
        String allIncType = all.getIncomeType();
        if ((!((filterIncomeType == null) || (filterIncomeType.isEmpty()) || (filterIncomeType.equals("NA"))))
          && ((allIncType == null) || (!allIncType.equals(filterIncomeType)))) {
          continue;
        }
        if (((allIncType.equals("FEI")) || (allIncType.equals("IAA")))
          && (((filterCountryCode != null) && (!filterCountryCode.isEmpty())) && ((all.getCountryCode() == null) || (!filterCountryCode.equals(all.getCountryCode()))))) {
          continue;
        }
        // Buckets from different income types that share a year are added together.
        Double amt = lumpSumEAmounts.get(all.getYear());
        amt = getDoubleTotal(amt, all.getAmount());
        lumpSumEAmounts.put(all.getYear(), amt);
      }
    }
    if (lumpSumEPaySlipValues != null) {
      for (LumpSumEValues all : lumpSumEPaySlipValues.values()) {
        String allIncType = all.getIncomeType();
        if ((!((filterIncomeType == null) || (filterIncomeType.isEmpty()) || (filterIncomeType.equals("NA"))))
          && ((allIncType == null) || (!allIncType.equals(filterIncomeType)))) {
          continue;
        }
        if (((allIncType.equals("FEI")) || (allIncType.equals("IAA")))
          && (((filterCountryCode != null) && (!filterCountryCode.isEmpty())) && ((all.getCountryCode() == null) || (!filterCountryCode.equals(all.getCountryCode()))))) {
          continue;
        }
        Double amt = lumpSumEAmounts.get(all.getYear());
        amt = getDoubleTotal(amt, all.getAmount());
        lumpSumEAmounts.put(all.getYear(), amt);
      }
    }
    // ETP entries are built only when the reported type is an ETP type; otherwise the map stays
    // empty.
    HashMap<String, ETPValues> etpValuesMap = new HashMap<>();
    // The check is on the override type, so for example a VOL report has no ETP entries even when
    // ETP amounts exist.
    if (isEtpIncomeType(overrideIncomeType)) {
      // Entries for the current slip are keyed by its ISO date, for example "2024-07-01_B"; a null
      // date produces the key "null_B".
      LocalDate ld = getTransactionLocalDate();
      String transactionDateStr = null;
      if (ld != null) {
        transactionDateStr = ld.format(DateTimeFormatter.ISO_LOCAL_DATE);
      }
      // Stored ETP entries from other dates are kept as they are, keyed by date and code.
      // Same-date entries are left to be rebuilt below.
      if ((etpYTDValuesList != null) && (etpYTDValuesList.size() > 0)) {
        for (String etpKeyValue : etpYTDValuesList.keySet()) {
          ETPValues etpT = etpYTDValuesList.get(etpKeyValue);
          String etpIncomeType = etpT.getIncomeType();
          if ((!((filterIncomeType == null) || (filterIncomeType.isEmpty()) || (filterIncomeType.equals("NA"))))
            && ((etpIncomeType == null) || (!etpIncomeType.equals(filterIncomeType)))) {
            continue;
          }
          if (((etpIncomeType.equals("FEI")) || (etpIncomeType.equals("IAA")))
            && (((filterCountryCode != null) && (!filterCountryCode.isEmpty())) && ((etpT.getCountryCode() == null) || (!filterCountryCode.equals(etpT.getCountryCode()))))) {
            continue;
          }
          // values from other dates are kept as they are
          String etpDateStr = etpT.getDate();
          // Stored entries without a date are neither kept nor rebuilt.
          if (etpDateStr != null) {
            if (!(etpDateStr.equals(transactionDateStr))) {
              String nextKeyValue = etpDateStr + "_" + etpT.getCode();
              etpValuesMap.put(nextKeyValue, etpT);
            }
          }
        }
      }
      // Each ETP code is rebuilt for this slip's date by adding this slip's tax-free, taxable and
      // withholding totals over the filtered types and countries, and then any stored entries with
      // the same date and code.
      for (String this_etp_code : new String[]{ "B", "D", "N", "O", "P", "R", "S", "T" }) {
        Double total_etp_tf = null;
        Double total_etp_taxed = null;
        Double total_etp_tax = null;
        // go through all income types to obtain the countries that are plonked into FEI and IAA
        for (Pair<String, String> incomeTypePair : getIncomeTypes()) {
          String incomeType = incomeTypePair.getKey();
          if ((!((filterIncomeType == null) || (filterIncomeType.isEmpty()) || (filterIncomeType.equals("NA"))))
            && (!filterIncomeType.equals(incomeType))) {
            continue;
          }
          // FEI and IAA ETP amounts are taken from their country keys as well as from the plain
          // type key.
          if ((incomeType.equals("FEI") || incomeType.equals("IAA")) && countries != null) {
            for (String countryCode : countries.keySet()) {
              if (!((filterCountryCode == null) || (filterCountryCode.isEmpty())) && !filterCountryCode.equals(countryCode)) {
                continue;
              }
              String key = incomeType + "," + countryCode;
              total_etp_tf = addDouble(total_etp_tf,
                getCombinedPaySlipAndOtherTotal(
                  null,
                  key + ",Superannuation_Employment_Termination_Tax_Free_Component_" + this_etp_code
                ));

              total_etp_taxed = addDouble(total_etp_taxed,
                getCombinedPaySlipAndOtherTotal(
                  null,
                  key + ",Superannuation_Employment_Termination_Taxable_Component_" + this_etp_code
                ));

              total_etp_tax = addDouble(total_etp_tax,
                getCombinedPaySlipAndOtherTotal(null, key + ",PAYG_ETP_" + this_etp_code));
            }
          }

          // The plain type keys are added for every type that passes the filter, FEI and IAA
          // included.
          total_etp_tf = addDouble(total_etp_tf,
            getCombinedPaySlipAndOtherTotal(null,
              incomeType + ",Superannuation_Employment_Termination_Tax_Free_Component_" + this_etp_code));

          total_etp_taxed = addDouble(total_etp_taxed,
            getCombinedPaySlipAndOtherTotal(
              null,
              incomeType + ",Superannuation_Employment_Termination_Taxable_Component_" + this_etp_code));

          total_etp_tax = addDouble(total_etp_tax,
            getCombinedPaySlipAndOtherTotal(null, incomeType + ",PAYG_ETP_" + this_etp_code));
        }

        // Stored entries for the same date and code are added into the slip totals, so a slip
        // loaded back from storage keeps its ETP amounts.
        if ((etpYTDValuesList != null) && (etpYTDValuesList.size() > 0)) {
          for (String etpKeyValue : etpYTDValuesList.keySet()) {
            ETPValues etpT = etpYTDValuesList.get(etpKeyValue);
            String etpIncomeType = etpT.getIncomeType();
            if ((!((filterIncomeType == null) || (filterIncomeType.isEmpty()) || (filterIncomeType.equals("NA"))))
              && ((etpIncomeType == null) || (!etpIncomeType.equals(filterIncomeType)))) {
              continue;
            }
            if (((etpIncomeType.equals("FEI")) || (etpIncomeType.equals("IAA")))
              && (((filterCountryCode != null) && (!filterCountryCode.isEmpty())) && ((etpT.getCountryCode() == null) || (!filterCountryCode.equals(etpT.getCountryCode()))))) {
              continue;
            }
            // note: also check code of etp!
            String etp_code = etpT.getCode();
            // An entry with a code is skipped when the code differs. An entry without a code
            // passes this check but fails the code test below.
            if (etp_code != null) {
              if (!etp_code.equals(this_etp_code)) {
                continue;
              }
            }
            String etpDateString = etpT.getDate();
            // Only entries dated on this slip's date and carrying this code are added.
            if (etpDateString != null) {
              if (etpDateString.equals(transactionDateStr) && (etp_code != null) && etp_code.equals(this_etp_code)) {
                total_etp_tf = getDoubleTotal(total_etp_tf, etpT.getSuperannuation_Employment_Termination_Tax_Free_Component());
                total_etp_taxed = getDoubleTotal(total_etp_taxed, etpT.getSuperannuation_Employment_Termination_Taxable_Component());
                total_etp_tax = getDoubleTotal(total_etp_tax, etpT.getPAYG_ETP());
              }
            }
          }
        }
        // An entry is created only when at least one part has an amount, and it is labelled with
        // the reported type, not the source types.
        if ((total_etp_tf != null) || (total_etp_taxed != null) || (total_etp_tax != null)) {
          ETPValues val = new ETPValues();
          val.setCode(this_etp_code);
          val.setDate(transactionDateStr);
          val.setIncomeType(overrideIncomeType);
          val.addSuperannuation_Employment_Termination_Tax_Free_Component(total_etp_tf);
          val.addSuperannuation_Employment_Termination_Taxable_Component(total_etp_taxed);
          val.addPAYG_ETP(total_etp_tax);
          etpValuesMap.put(transactionDateStr + "_" + this_etp_code, val);
        }
      }
    }
    // input incomeType and ytd values for it
    setPEE0004RemunerationAmounts(overrideIncomeType, overrideCountryCode, ytdValues, otherAllowanceAmounts, etpValuesMap, lumpSumEAmounts);
    // Values are set on the pane and then checked under the same reported type and country. The
    // result is the error map, or null when nothing was set.
    return validatePEE0004RemunerationAmounts(overrideIncomeType, overrideCountryCode, ytdValues, otherAllowanceAmounts, etpValuesMap, lumpSumEAmounts);
  }

  /**
   * Reports one income stream, and one country for FEI and IAA, from the year-to-date and slip
   * totals stored under that stream's own key. It keeps only nonzero classification totals and
   * only buckets of this exact type and country. Example: ("IAA", "nz") reads keys such as
   * "IAA,nz,Overtime", while ("IAA", null) reads "IAA,Overtime".
   */
  public Map<String, EventItem> updateYTDTotals(String incomeType, String countryCode) throws Exception {
    // The country goes into the key only for FEI and IAA; for other types it is ignored when
    // building the key.
    String key = incomeType;
    if (
      (countryCode != null) && (!countryCode.isEmpty()) 
      && (incomeType.equals("FEI") || incomeType.equals("IAA"))
    )
    {
      key = incomeType + ","  + countryCode;
    }

    // Classifications whose total is null or exactly zero are left out, so validation does not
    // flag them.
    HashMap<String, Double> ytdValues = new HashMap<>();
    for (Pair<String, String> classification : getTaxClassifications()) {
      // Only this stream's key is read, with no totalling over other types or countries.
      Double tmp = getCombinedPaySlipAndOtherTotal(ytdTotals, key + "," + classification.getKey());
      // only put in values that are not zero
      if ((tmp != null) && (tmp != 0d)) {
        ytdValues.put(classification.getKey(), tmp);
      }
    }
    // Year-to-date allowances are put in directly by description, and this slip's allowances are
    // then added on top.
    HashMap<String, Double> otherAllowanceAmounts = new HashMap<>();
    if (otherAllowanceYTDValues != null) {
      for (OtherAllowanceValues all : otherAllowanceYTDValues.values()) {
        String allIncType = all.getIncomeType();
        // && binds tighter than ||, so a bucket is skipped when its type is null or different, or
        // when it is FEI or IAA and either country is missing or they differ.
        if (
          allIncType == null
          || (!allIncType.equals(incomeType))
          || (allIncType.equals("FEI") || allIncType.equals("IAA"))
          && (countryCode == null || all.getCountryCode() == null || !countryCode.equals(all.getCountryCode()))
        ) {
          continue;
        }
        // A later year-to-date bucket with the same description replaces an earlier one instead of
        // adding to it.
        otherAllowanceAmounts.put(all.getDescription(), all.getAmount());
      }
    }
    // This slip's allowances are added to the year-to-date figures with getDoubleTotal.
    if (otherAllowancePaySlipValues != null) {
      for (OtherAllowanceValues all : otherAllowancePaySlipValues.values()) {
        String allIncType = all.getIncomeType();
        if (
          allIncType == null
          || (!allIncType.equals(incomeType))
          || (allIncType.equals("FEI") || allIncType.equals("IAA"))
          && (countryCode == null || all.getCountryCode() == null || !countryCode.equals(all.getCountryCode()))
        ) {
          continue;
        }
        Double amt = otherAllowanceAmounts.get(all.getDescription());
        amt = getDoubleTotal(amt, all.getAmount());
        otherAllowanceAmounts.put(all.getDescription(), amt);
      }
    }
    // Lump sum E amounts are totalled by year from the year to date and this slip, using the same
    // skip rule.
    HashMap<String, Double> lumpSumEAmounts = new HashMap<>();
    if (ytdLumpSumETotals != null) {
      for (LumpSumEValues all : ytdLumpSumETotals.values()) {
        String allIncType = all.getIncomeType();
        if (
          allIncType == null
          || (!allIncType.equals(incomeType))
          || (allIncType.equals("FEI") || allIncType.equals("IAA"))
          && (countryCode == null || all.getCountryCode() == null || !countryCode.equals(all.getCountryCode()))
        ) {
          continue;
        }
        Double amt = lumpSumEAmounts.get(all.getYear());
        amt = getDoubleTotal(amt, all.getAmount());
        lumpSumEAmounts.put(all.getYear(), amt);
      }
    }
    if (lumpSumEPaySlipValues != null) {
      for (LumpSumEValues all : lumpSumEPaySlipValues.values()) {
        String allIncType = all.getIncomeType();
        if (
          allIncType == null
          || (!allIncType.equals(incomeType))
          || (allIncType.equals("FEI") || allIncType.equals("IAA"))
          && (countryCode == null || all.getCountryCode() == null || !countryCode.equals(all.getCountryCode()))
        ) {
          continue;
        }
        Double amt = lumpSumEAmounts.get(all.getYear());
        amt = getDoubleTotal(amt, all.getAmount());
        lumpSumEAmounts.put(all.getYear(), amt);
      }
    }
    // Here ETP entries are built for any reported type. Stored entries must themselves be of this
    // type, be an ETP type, and match the country for FEI and IAA.
    HashMap<String, ETPValues> etpValuesMap = new HashMap<>();
    LocalDate ld = getTransactionLocalDate();
    String transactionDateStr = null;

    if (ld != null) {
      transactionDateStr = ld.format(DateTimeFormatter.ISO_LOCAL_DATE);
    }

    if ((etpYTDValuesList != null) && (etpYTDValuesList.size() > 0)) {
      for (String etpKeyValue : etpYTDValuesList.keySet()) {
        ETPValues etpT = etpYTDValuesList.get(etpKeyValue);

        String etpIncomeType = etpT.getIncomeType();
        // Entries of non-ETP types are skipped even when their type equals the requested one.
        if (etpIncomeType == null || !etpIncomeType.equals(incomeType)
          || !isEtpIncomeType(etpIncomeType)
          || (((etpIncomeType.equals("FEI") || etpIncomeType.equals("IAA")))
          && (countryCode == null || etpT.getCountryCode() == null || !countryCode.equals(etpT.getCountryCode())))) {
          continue;
        }

        // values from other dates are kept as they are
        String etpDateStr = etpT.getDate();
        // Entries from other dates are kept as they are; same-date ones are rebuilt in the loop
        // below.
        if (etpDateStr != null) {
          if (!(etpDateStr.equals(transactionDateStr))) {
            String nextKeyValue = etpDateStr+"_"+etpT.getCode();
            etpValuesMap.put(nextKeyValue, etpT);
          }
        }
      }
    }

    // For each ETP code the slip totals are read from this stream's key, and stored entries with
    // the same date and code are added. Example: a "SAW,PAYG_ETP_B" total of 500 plus a stored
    // same-date B entry holding 100 of withholding gives one B entry with 600.
    for(String this_etp_code  : new String[]{"B", "D", "N", "O", "P", "R", "S", "T"})
    {
      Double total_etp_tf = 
        getCombinedPaySlipAndOtherTotal(
          null,
          key + ",Superannuation_Employment_Termination_Tax_Free_Component_" + this_etp_code
        )
      ;

      Double total_etp_taxed = 
        getCombinedPaySlipAndOtherTotal(
          null,
          key + ",Superannuation_Employment_Termination_Taxable_Component_" + this_etp_code
        )
      ;

      Double total_etp_tax = 
        getCombinedPaySlipAndOtherTotal(
          null,
          key + ",PAYG_ETP_" + this_etp_code
        )
      ;

      // This loop applies the same stream filter as the one above, then requires the same date and
      // code.
      if ((etpYTDValuesList != null) && (etpYTDValuesList.size() > 0)) {
        for (String etpKeyValue : etpYTDValuesList.keySet()) {
          ETPValues etpT = etpYTDValuesList.get(etpKeyValue);

          String etpIncomeType = etpT.getIncomeType();
          if (
            (etpIncomeType == null) || (!etpIncomeType.equals(incomeType))
            || (!isEtpIncomeType(etpIncomeType))
            || ((etpIncomeType.equals("FEI") || etpIncomeType.equals("IAA"))
            && (countryCode == null || etpT.getCountryCode() == null || !countryCode.equals(etpT.getCountryCode())))
          ) {
            continue;
          }

          String etp_code = etpT.getCode();

          String etpDateString = etpT.getDate();

          // Entries without a date, with another date, or without a matching code add nothing.
          if (etpDateString == null) {
            continue;
          }
          if (!etpDateString.equals(transactionDateStr)) {
            continue;
          }
          if (etp_code == null) {
            continue;
          }
          if (!(etp_code.equals(this_etp_code))) {
            continue;
          }

          total_etp_tf = getDoubleTotal(total_etp_tf, etpT.getSuperannuation_Employment_Termination_Tax_Free_Component());
          total_etp_taxed = getDoubleTotal(total_etp_taxed, etpT.getSuperannuation_Employment_Termination_Taxable_Component());
          total_etp_tax = getDoubleTotal(total_etp_tax, etpT.getPAYG_ETP());
        }
      }

      // An entry is written only when some part has an amount, and it is keyed by this slip's date
      // and the code.
      if ((total_etp_tf != null) || (total_etp_taxed != null) || (total_etp_tax != null)) {
        ETPValues val = new ETPValues();
        val.setCode(this_etp_code);
        val.setDate(transactionDateStr);
        val.setIncomeType(incomeType);
        val.addSuperannuation_Employment_Termination_Tax_Free_Component(total_etp_tf);
        val.addSuperannuation_Employment_Termination_Taxable_Component(total_etp_taxed);
        val.addPAYG_ETP(total_etp_tax);
        etpValuesMap.put(transactionDateStr + "_" + this_etp_code, val);
      }
    }

    // WHM transactions use whmCountryCode
    if (incomeType != null && incomeType.equals("WHM")) {
      // WHM panes and validation use the recorded WHM country, replacing the country passed in, so
      // the country-required check sees that value.
      countryCode = whmCountryCode;
    }
    // Values are set on the stream's pane and then validated with the same arguments.
    setPEE0004RemunerationAmounts(incomeType, countryCode, ytdValues, otherAllowanceAmounts, etpValuesMap, lumpSumEAmounts);
    return validatePEE0004RemunerationAmounts(incomeType, countryCode, ytdValues, otherAllowanceAmounts, etpValuesMap, lumpSumEAmounts);
  }

  /**
   * Read by the OTE super setter and by updateYTDTotals to keep a zero OTE row when a stream was
   * reported.
   */
  protected boolean getHasIncomeType() {
    return hasIncomeType;
  }

    /**
     * Rebuilds every year-to-date pane and the error list. The counterparty overrides choose one
     * of four reporting modes; streams outside the chosen mode are cleared through
     * setPEE0004RemunerationAmounts with null maps. Deductions, super and fringe benefits follow,
     * then otherValidations, setErrorMessages and a one-time recalculation.
     */
    @Override
    public void updateYTDTotals() throws Exception {
        // Cleared first so that only the calls below can turn it back on.
        hasIncomeType = false;

        // The pay slip period dates are refreshed on each update.
        StartD.setLocalDate(getPaySlipStartDate());
        EndD.setLocalDate(getPaySlipEndDate());

        // The country table decides which per-country panes are set or cleared below.
        Map<String, String> countries = getCountrySpecificCountries();

        // Stays null when the only validation returns null, and otherValidations then supplies the
        // map.
        Map<String, EventItem> errors = null;

        // Both overrides set: everything is reported as one stream under the override type and
        // country, and every other stream is cleared.
        if (counterpartyIncomeTypeOverride != null && !counterpartyIncomeTypeOverride.isEmpty() && !counterpartyIncomeTypeOverride.equals("NA") && counterpartyCountryOverride != null && !counterpartyCountryOverride.isEmpty()) {

            // No filters, so amounts of every type and country are combined into this single
            // stream.
            errors = updateYTDTotalsDefaultIncomeTypeAndCountry(null, null, counterpartyIncomeTypeOverride, counterpartyCountryOverride);

            // Every FEI and IAA country pane except the override pair is cleared, together with
            // the no-country FEI and IAA panes. Other types are cleared unless they are the
            // override type.
            for (Pair<String, String> incomeTypePair : getIncomeTypes()) {
                String incomeType = incomeTypePair.getKey();
                if ((incomeType.equals("FEI") || incomeType.equals("IAA")) && countries != null) {
                    for (String countryCode : countries.keySet()) {
                        // Only the pane that matches both the override type and the override
                        // country is kept.
                        if (incomeType.equals(counterpartyIncomeTypeOverride) && countryCode.equals(counterpartyCountryOverride)) {
                            continue;
                        }
                        setPEE0004RemunerationAmounts(incomeType, countryCode, null, null, null, null);
                    }
                    // The no-country pane is cleared even for the override type, because the
                    // override pair always has a country.
                    setPEE0004RemunerationAmounts(incomeType, null, null, null, null, null);
                } else {
                    // For types other than FEI and IAA the override type's pane keeps the values
                    // just set.
                    if (!incomeType.equals(counterpartyIncomeTypeOverride)) {
                        setPEE0004RemunerationAmounts(incomeType, null, null, null, null, null);
                    }
                }
            }
        } else if (counterpartyIncomeTypeOverride != null && !counterpartyIncomeTypeOverride.isEmpty() && !counterpartyIncomeTypeOverride.equals("NA")) {
            // Income type override only: FEI and IAA get one call per country, other types one
            // call in total, with the WHM country for WHM. Per-country error keys get a "_" plus
            // country code suffix so the same error code from two countries does not overwrite
            // itself.
            errors = new HashMap<String, EventItem>();
            // An FEI or IAA override reports each country separately, all under the override type.
            if (counterpartyIncomeTypeOverride.equals("FEI") || counterpartyIncomeTypeOverride.equals("IAA")) {
                for (String countryCode : countries.keySet()) {
                    Map<String, EventItem> tmp = updateYTDTotalsDefaultIncomeTypeAndCountry(null, countryCode, counterpartyIncomeTypeOverride, null);
                    if (tmp != null && tmp.size() > 0) {
                        for (EventItem ev : tmp.values()) {
                            errors.put(ev.getErrorCode() + "_" + countryCode, ev);
                        }
                    }
                }
            } else {
                // Any other override reports once, and a WHM override uses the recorded WHM
                // country.
                errors = updateYTDTotalsDefaultIncomeTypeAndCountry(null, null, counterpartyIncomeTypeOverride, counterpartyIncomeTypeOverride.equals("WHM") ? whmCountryCode : null);
            }
            // Clears all other types, and for FEI and IAA that are not the override, every country
            // pane as well as the no-country pane.
            for (Pair<String, String> incomeTypePair : getIncomeTypes()) {
                String incomeType = incomeTypePair.getKey();
                // Per-country panes exist only for FEI and IAA, so only those types clear them.
                if (!incomeType.equals(counterpartyIncomeTypeOverride) && (incomeType.equals("FEI") || incomeType.equals("IAA")) && countries != null) {
                    for (String countryCode : countries.keySet()) {
                        setPEE0004RemunerationAmounts(incomeType, countryCode, null, null, null, null);
                    }
                }
                // The override type's own panes keep the values that were just set.
                if (!incomeType.equals(counterpartyIncomeTypeOverride)) {
                    setPEE0004RemunerationAmounts(incomeType, null, null, null, null, null);
                }
            }

        } else if (counterpartyCountryOverride != null && !counterpartyCountryOverride.isEmpty()) {
            // Country override only: each income type is totalled on its own but reported under
            // the override country. Error keys carry an "_" and income type suffix.
            errors = new HashMap<String, EventItem>();
            for (Pair<String, String> incomeTypePair : getIncomeTypes()) {
                String incomeType = incomeTypePair.getKey();
                // The country filter is null, so every FEI or IAA country is combined into the
                // override country's pane. Example: FEI amounts for "nz" and "fj" with an override
                // of "fj" all report under "fj".
                Map<String, EventItem> tmp = updateYTDTotalsDefaultIncomeTypeAndCountry(incomeType, null, null, counterpartyCountryOverride);
                if (tmp != null && tmp.size() > 0) {
                    for (EventItem ev : tmp.values()) {
                        errors.put(ev.getErrorCode() + "_" + incomeType, ev);
                    }
                }
                // Panes for other countries of FEI and IAA are cleared so that only the override
                // country is shown.
                if ((incomeType.equals("FEI") || incomeType.equals("IAA")) && countries != null) {
                    for (String countryCode : countries.keySet()) {
                        if (countryCode.equals(counterpartyCountryOverride)) {
                            continue;
                        }
                        setPEE0004RemunerationAmounts(incomeType, countryCode, null, null, null, null);
                    }
                }
            }
        } else {
            // No overrides: each stream is reported from its own stored key, FEI and IAA per
            // country, through updateYTDTotals(String,String).
            errors = new HashMap<String, EventItem>();
            for (Pair<String, String> incomeTypePair : getIncomeTypes()) {
                String incomeType = incomeTypePair.getKey();
                if ((incomeType.equals("FEI") || incomeType.equals("IAA")) && countries != null) {
                    for (String countryCode : countries.keySet()) {
                        // Error keys carry only the income type suffix, so the same error code
                        // from two countries of one type keeps only the entry written last.
                        Map<String, EventItem> tmp = updateYTDTotals(incomeType, countryCode);
                        if (tmp != null && tmp.size() > 0) {
                            for (EventItem ev : tmp.values()) {
                                errors.put(ev.getErrorCode() + "_" + incomeType, ev);
                            }
                        }
                    }
                }
                // Called for every type, FEI and IAA included, so amounts stored without a country
                // are also reported.
                Map<String, EventItem> tmp = updateYTDTotals(incomeType, null);
                if (tmp != null && tmp.size() > 0) {
                    for (EventItem ev : tmp.values()) {
                        errors.put(ev.getErrorCode() + "_" + incomeType, ev);
                    }
                }
            }
        }

        // Deductions

        setDeductionWAmount(getCombinedPaySlipAndOtherTotal(ytdTotals, "Expense_Workplace_Giving"));

        // The four deductions show year-to-date totals. Each setter removes its row for a null
        // total and shows the negated amount otherwise.
        setDeductionFAmount(getCombinedPaySlipAndOtherTotal(ytdTotals, "Expense_Union_Or_Professional_Association_Fee"));

        setDeductionDAmount(getCombinedPaySlipAndOtherTotal(ytdTotals, "Child_Support_Deduction"));
        setDeductionGAmount(getCombinedPaySlipAndOtherTotal(ytdTotals, "Child_Support_Garnishee"));

        // Superannuation

        Double repsup = getCombinedPaySlipAndOtherTotal(ytdTotals, "Superannuation_Additional_Employer_Contributions");
        // Additional and voluntary employer contributions both go to the R super row below.
        Double emervolsup = getCombinedPaySlipAndOtherTotal(ytdTotals, "Superannuation_Voluntary_Employer_Contributions");


        // OTE is the year-to-date OTE plus this slip's OTE. When both are null but a stream was
        // reported it becomes 0.0, so the O row is still shown with zero.
        Double totalOTE = addDouble(ytdOTEAmount, paySlipOTEAmount);

        if (totalOTE == null && getHasIncomeType()) {
            totalOTE = 0.0;
        }
        // The O row stays visible whenever a stream was reported, even at zero.
        setSuperannuationContributionOAmount(totalOTE);

        Double sgcsup = getCombinedPaySlipAndOtherTotal(ytdTotals, "Superannuation_SGC_Contributions");
        Double awardsup = getCombinedPaySlipAndOtherTotal(ytdTotals, "Superannuation_Award_Contributions");

        // SGC and award contributions are combined for the L row, which is removed when the sum is
        // null or zero.
        setSuperannuationContributionLAmount(addDouble(sgcsup, awardsup));
        // Additional and voluntary employer contributions are combined for the R row, which is
        // removed when null or zero.
        setSuperannuationContributionRAmount(addDouble(repsup, emervolsup));

        // Fringe benefit rows are shown only for nonzero year-to-date amounts.
        setFringeBenefitsReportableTaxableAmount(getCombinedPaySlipAndOtherTotal(ytdTotals, "Fringe_Benefits_Reportable"));
        setFringeBenefitsReportableExemptAmount(getCombinedPaySlipAndOtherTotal(ytdTotals, "Fringe_Benefits_Reportable_Exempt"));

        // The cross-checks run after the panes are set, because they inspect the cached
        // remuneration controllers and the tax treatment label.
        Map<String, EventItem> tmp = otherValidations();
        if (tmp != null && tmp.size() > 0) {
            // These error codes have no suffix, so each code appears at most once in the merged
            // map.
            if (errors == null) {
                errors = tmp;
            } else {
                for (EventItem ev : tmp.values()) {
                    errors.put(ev.getErrorCode(), ev);
                }
            }
        }

        // The message is rebuilt on each update, so errors that were resolved disappear.
        setErrorMessages(errors);

        // The flag is cleared before calculateTotals runs, so the nested update does not trigger
        // yet another recalculation.
        if (firstcalc) {
            firstcalc = false;
            calculateTotals();
        }
    }

    /**
     * Remuneration panes and their controllers, cached by income type or by "type,country" for FEI
     * and IAA. Clearing a stream removes its pane from the box but keeps it cached, and
     * otherValidations walks every cached controller.
     */
    protected Map<String, Pane> remunerationPanes = new HashMap<String, Pane>();
    protected Map<String, PEE0004RemunerationController> remunerationContollers = new HashMap<String, PEE0004RemunerationController>();
    /**
     * Each deduction, super and fringe row is loaded from FXML on first use and kept in these
     * fields; later calls re-add the same pane when it was removed.
     */
    protected Pane pee0004DeductionFPane;
    protected ZalrotroBranchLabelController pee0004DeductionFController;
    protected Pane pee0004DeductionWPane;
    protected ZalrotroBranchLabelController pee0004DeductionWController;
    protected Pane pee0004DeductionDPane;
    protected ZalrotroBranchLabelController pee0004DeductionDController;
    protected Pane pee0004DeductionGPane;
    protected ZalrotroBranchLabelController pee0004DeductionGController;
    protected Pane pee0004SuperannuationContributionLPane;
    protected ZalrotroBranchLabelController pee0004SuperannuationContributionLController;
    protected Pane pee0004SuperannuationContributionOPane;
    protected ZalrotroBranchLabelController pee0004SuperannuationContributionOController;
    protected Pane pee0004SuperannuationContributionRPane;
    protected ZalrotroBranchLabelController pee0004SuperannuationContributionRController;
    protected Pane pee0004FringeBenefitsReportableTaxablePane;
    protected ZalrotroBranchLabelController pee0004FringeBenefitsReportableTaxableController;
    protected Pane pee0004FringeBenefitsReportableExemptPane;
    protected ZalrotroBranchLabelController pee0004FringeBenefitsReportableExemptController;
    /**
     * Replaced by setSTPPayee when a stored payee is shown and by setErrorMessages after each
     * update.
     */
    protected EventItems eventItems;


    /**
     * Returns the controller for an income stream, loading its pane on first use. The key adds the
     * country only for FEI and IAA, for example "IAA,nz". The FXML file is named after the income
     * type alone, so every country of a type loads the same layout.
     */
    protected PEE0004RemunerationController getPEE0004RemunerationController(String incomeType, String countryCode) throws Exception {
        // A non-FEI or IAA type ignores the country, so ("WHM", "nz") shares one pane with ("WHM",
        // null).
        String key = incomeType;
        if (countryCode != null && !countryCode.isEmpty() && incomeType != null && (incomeType.equals("FEI") || incomeType.equals("IAA"))) {
            key = incomeType + "," + countryCode;
        }

        Pane pane = remunerationPanes.get(key);
        PEE0004RemunerationController controller = remunerationContollers.get(key);

        // A cached pane is put back in the earnings box when it had been removed and is not added
        // twice.
        if (pane != null && controller != null) {
            if (!this.earningsamountsvbox.getChildren().contains(pane)) {
                this.earningsamountsvbox.getChildren().add(pane);
            }
        } else {
            try {
                // The resource path is built from the income type, for example
                // "fxml/Pee0004RemunerationSAW.fxml".
                FXMLLoader fxmlLoader = new FXMLLoader(
                        FAS3Desktop.class.getResource("fxml/Pee0004Remuneration" + incomeType + ".fxml"));
                pane = (Pane) fxmlLoader.load();
                this.earningsamountsvbox.getChildren().add(pane);
                controller = fxmlLoader.getController();
                remunerationPanes.put(key, pane);
                remunerationContollers.put(key, controller);
            } catch (Exception e) {
                // The path is printed before rethrowing, and nothing is cached, so the next call
                // tries the load again.
                System.err.println("FXML file: fxml/Pee0004Remuneration" + incomeType + ".fxml");
                throw e;
            }
        }

        return controller;
    }


    /**
     * Puts year-to-date values on a stream's pane, or removes the pane when every map is null or
     * empty. Setting values marks that a stream was reported. Failures go to handleError and are
     * not rethrown.
     */
    protected void setPEE0004RemunerationAmounts(String incomeType,
                                                 String countryCode,
                                                 Map<String, Double> ytdValues,
                                                 Map<String, Double> otherAllowancesYTDTotals,
                                                 Map<String, ETPValues> ETPYTDTotals,
                                                 Map<String, Double> lumpSumEAmounts) {
        // Any one non-empty map is enough to show the pane, for example lump sum E amounts alone.
        if ((ytdValues != null && !ytdValues.isEmpty()) ||
                (otherAllowancesYTDTotals != null && !otherAllowancesYTDTotals.isEmpty()) ||
                (ETPYTDTotals != null && !ETPYTDTotals.isEmpty()) ||
                (lumpSumEAmounts != null && !lumpSumEAmounts.isEmpty())) {
            try {
                PEE0004RemunerationController controller = getPEE0004RemunerationController(incomeType, countryCode);
                if (controller != null) {
                    // All four maps are passed even when some are null, so the controller also
                    // receives the empty parts.
                    controller.setYTDValues(ytdValues, countryCode);
                    controller.setOtherAllowanceAmounts(otherAllowancesYTDTotals);
                    controller.setETPAmounts(ETPYTDTotals);
                    controller.setOtherLumpSumEAmounts(lumpSumEAmounts);
                    // Set only when a controller was obtained, so a failed load leaves the flag as
                    // it was.
                    hasIncomeType = true;
                }
            } catch (Exception e) {
                // The error is reported and the other streams are still processed.
                handleError(e);
            }
        } else {
            // The key must match the one getPEE0004RemunerationController builds, or the wrong
            // pane would be removed.
            String key = incomeType;
            if (countryCode != null && !countryCode.isEmpty() && incomeType != null && (incomeType.equals("FEI") || incomeType.equals("IAA"))) {
                key = incomeType + "," + countryCode;
            }
            // Only removed from the box; the cached pane and controller are reused when values
            // return.
            Pane pane = remunerationPanes.get(key);
            if (pane != null) {
                this.earningsamountsvbox.getChildren().remove(pane);
            }
        }
    }


    /**
     * Shows the F deduction negated, or removes its row for null. The first call loads the row's
     * FXML. Example: a stored amount of -45.5 shows as 45.50.
     */
    protected void setDeductionFAmount(Double amount) {
        // Zero is still shown here; only null removes the row.
        if (amount == null) {
            if(pee0004DeductionFPane != null) {
                this.deductionsamountsvbox.getChildren().remove(pee0004DeductionFPane);
            }
            return;
        }
        try {
            // After the first load the same pane is re-added if it had been removed.
            if (pee0004DeductionFController != null && pee0004DeductionFPane != null) {
                if(!this.deductionsamountsvbox.getChildren().contains(pee0004DeductionFPane)){
                    this.deductionsamountsvbox.getChildren().add(pee0004DeductionFPane);
                }
            } else {
                // The row is loaded once and kept in the fields for later calls.
                FXMLLoader fxmlLoader = new FXMLLoader(FAS3Desktop.class.getResource("fxml/Pee0004DeductionF.fxml"));
                pee0004DeductionFPane = fxmlLoader.load();
                this.deductionsamountsvbox.getChildren().add(pee0004DeductionFPane);
                pee0004DeductionFController = fxmlLoader.getController();
            }
            // The amount is negated before formatting.
            pee0004DeductionFController.setZalrotroElementValue(formatTwoDp(-amount));


        } catch (Exception e) {
            // On failure the row shows -99999999.00 when its controller exists.
            handleError(e);
            if (pee0004DeductionFController != null) {
                pee0004DeductionFController.setZalrotroElementValue("-99999999.00");
            }
        }

    }

    /**
     * Shows the W deduction, with the same null, load and negation rules as the F deduction.
     */
    protected void setDeductionWAmount(Double amount) {
        if (amount == null) {
            if(pee0004DeductionWPane != null) {
                this.deductionsamountsvbox.getChildren().remove(pee0004DeductionWPane);
            }
            return;
        }
        try {
            if (pee0004DeductionWController != null && pee0004DeductionWPane != null) {
                if(!this.deductionsamountsvbox.getChildren().contains(pee0004DeductionWPane)){
                    this.deductionsamountsvbox.getChildren().add(pee0004DeductionWPane);
                }

            } else {
                FXMLLoader fxmlLoader = new FXMLLoader(FAS3Desktop.class.getResource("fxml/Pee0004DeductionW.fxml"));
                pee0004DeductionWPane = fxmlLoader.load();
                this.deductionsamountsvbox.getChildren().add(pee0004DeductionWPane);
                pee0004DeductionWController = fxmlLoader.getController();
            }
            // Negated before display, as for the other deductions.
            pee0004DeductionWController.setZalrotroElementValue(formatTwoDp(-amount));


        } catch (Exception e) {
            handleError(e);
            if (pee0004DeductionWController != null) {
                pee0004DeductionWController.setZalrotroElementValue("-99999999.00");
            }
        }

    }


    /**
     * Shows the D deduction, with the same rules as the other deduction rows.
     */
    protected void setDeductionDAmount(Double amount) {
        if (amount == null) {
            if(pee0004DeductionDPane != null) {
                this.deductionsamountsvbox.getChildren().remove(pee0004DeductionDPane);
            }
            return;
        }
        try {
            if (pee0004DeductionDController != null && pee0004DeductionDPane != null) {
                if(!this.deductionsamountsvbox.getChildren().contains(pee0004DeductionDPane)){
                    this.deductionsamountsvbox.getChildren().add(pee0004DeductionDPane);
                }

            } else {
                FXMLLoader fxmlLoader = new FXMLLoader(FAS3Desktop.class.getResource("fxml/Pee0004DeductionD.fxml"));
                pee0004DeductionDPane = fxmlLoader.load();
                this.deductionsamountsvbox.getChildren().add(pee0004DeductionDPane);
                pee0004DeductionDController = fxmlLoader.getController();
            }
            // Negated before display.
            pee0004DeductionDController.setZalrotroElementValue(formatTwoDp(-amount));


        } catch (Exception e) {
            handleError(e);
            if (pee0004DeductionDController != null) {
                pee0004DeductionDController.setZalrotroElementValue("-99999999.00");
            }
        }

    }


    /**
     * Shows the G deduction, with the same rules as the other deduction rows.
     */
    protected void setDeductionGAmount(Double amount) {
        if (amount == null) {
            if(pee0004DeductionGPane != null) {
                this.deductionsamountsvbox.getChildren().remove(pee0004DeductionGPane);
            }
            return;
        }
        try {
            if (pee0004DeductionGController != null && pee0004DeductionGPane != null) {
                if(!this.deductionsamountsvbox.getChildren().contains(pee0004DeductionGPane)){
                    this.deductionsamountsvbox.getChildren().add(pee0004DeductionGPane);
                }

            } else {
                FXMLLoader fxmlLoader = new FXMLLoader(FAS3Desktop.class.getResource("fxml/Pee0004DeductionG.fxml"));
                pee0004DeductionGPane = fxmlLoader.load();
                this.deductionsamountsvbox.getChildren().add(pee0004DeductionGPane);
                pee0004DeductionGController = fxmlLoader.getController();
            }
            // Negated before display.
            pee0004DeductionGController.setZalrotroElementValue(formatTwoDp(-amount));


        } catch (Exception e) {
            handleError(e);
            if (pee0004DeductionGController != null) {
                pee0004DeductionGController.setZalrotroElementValue("-99999999.00");
            }
        }

    }

    /**
     * Shows the L super amount as it is, and removes the row for null or zero.
     */
    protected void setSuperannuationContributionLAmount(Double amount) {
        // Unlike the deductions, zero also removes this row.
        if (amount == null || amount == 0.0) {
            if(pee0004SuperannuationContributionLPane != null) {
                this.superamountsvbox.getChildren().remove(pee0004SuperannuationContributionLPane);
            }
            return;
        }
        try {
            if (pee0004SuperannuationContributionLController != null && pee0004SuperannuationContributionLPane != null) {
                if(!this.superamountsvbox.getChildren().contains(pee0004SuperannuationContributionLPane)){
                    this.superamountsvbox.getChildren().add(pee0004SuperannuationContributionLPane);
                }

            } else {
                FXMLLoader fxmlLoader = new FXMLLoader(FAS3Desktop.class.getResource("fxml/Pee0004SuperannuationContributionL.fxml"));
                pee0004SuperannuationContributionLPane = fxmlLoader.load();
                this.superamountsvbox.getChildren().add(pee0004SuperannuationContributionLPane);
                pee0004SuperannuationContributionLController = fxmlLoader.getController();
            }
            pee0004SuperannuationContributionLController.setZalrotroElementValue(formatTwoDp(amount));

        } catch (Exception e) {
            handleError(e);
            if (pee0004SuperannuationContributionLController != null) {
                pee0004SuperannuationContributionLController.setZalrotroElementValue("-99999999.00");
            }
        }


    }

    /**
     * Shows the O super amount, and removes the row only when no stream was reported and the
     * amount is null or zero.
     */
    protected void setSuperannuationContributionOAmount(Double amount) {
        // With a stream reported, the row stays even for a null amount, which is then shown as
        // 0.00.
        if (!getHasIncomeType() && (amount == null || amount == 0.0)) {
            if(pee0004SuperannuationContributionOPane != null) {
                this.superamountsvbox.getChildren().remove(pee0004SuperannuationContributionOPane);
            }
            return;
        }
        try {
            if (pee0004SuperannuationContributionOController != null && pee0004SuperannuationContributionOPane != null) {
                if(!this.superamountsvbox.getChildren().contains(pee0004SuperannuationContributionOPane)){
                    this.superamountsvbox.getChildren().add(pee0004SuperannuationContributionOPane);
                }

            } else {
                FXMLLoader fxmlLoader = new FXMLLoader(FAS3Desktop.class.getResource("fxml/Pee0004SuperannuationContributionO.fxml"));
                pee0004SuperannuationContributionOPane = fxmlLoader.load();
                this.superamountsvbox.getChildren().add(pee0004SuperannuationContributionOPane);
                pee0004SuperannuationContributionOController = fxmlLoader.getController();
            }
            // A null amount is shown as 0.0 here.
            if (amount == null) {
                amount = 0.0;
            }
            pee0004SuperannuationContributionOController.setZalrotroElementValue(formatTwoDp(amount));

        } catch (Exception e) {
            handleError(e);
            if (pee0004SuperannuationContributionOController != null) {
                pee0004SuperannuationContributionOController.setZalrotroElementValue("-99999999.00");
            }
        }


    }

    /**
     * Shows the R super amount, removing the row for null or zero, as for L.
     */
    protected void setSuperannuationContributionRAmount(Double amount) {
        if (amount == null || amount == 0.0) {
            if(pee0004SuperannuationContributionRPane != null) {
                this.superamountsvbox.getChildren().remove(pee0004SuperannuationContributionRPane);
            }
            return;
        }
        try {
            if (pee0004SuperannuationContributionRController != null && pee0004SuperannuationContributionRPane != null) {
                if(!this.superamountsvbox.getChildren().contains(pee0004SuperannuationContributionRPane)){
                    this.superamountsvbox.getChildren().add(pee0004SuperannuationContributionRPane);
                }

            } else {
                FXMLLoader fxmlLoader = new FXMLLoader(FAS3Desktop.class.getResource("fxml/Pee0004SuperannuationContributionR.fxml"));
                pee0004SuperannuationContributionRPane = fxmlLoader.load();
                this.superamountsvbox.getChildren().add(pee0004SuperannuationContributionRPane);
                pee0004SuperannuationContributionRController = fxmlLoader.getController();
            }
            pee0004SuperannuationContributionRController.setZalrotroElementValue(formatTwoDp(amount));

        } catch (Exception e) {
            handleError(e);
            if (pee0004SuperannuationContributionRController != null) {
                pee0004SuperannuationContributionRController.setZalrotroElementValue("-99999999.00");
            }
        }


    }

    /**
     * Shows the taxable reportable fringe benefits as they are, removing the row for null or zero.
     */
    protected void setFringeBenefitsReportableTaxableAmount(Double amount) {
        if (amount == null || (amount != null && amount == 0)) {
            if (pee0004FringeBenefitsReportableTaxablePane != null) {
                fringebenefitsamountsvbox.getChildren().remove(pee0004FringeBenefitsReportableTaxablePane);
            }
            return;
        }

        try {
            // The load branch comes first here, but the behaviour matches the other setters: load
            // once, then re-add the pane when it was removed.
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
            // Shown without negation, unlike the deductions.
            pee0004FringeBenefitsReportableTaxableController.setZalrotroElementValue(formatTwoDp(amount));
        } catch (Exception e) {
            handleError(e);
            if (pee0004FringeBenefitsReportableTaxableController != null) {
                pee0004FringeBenefitsReportableTaxableController.setZalrotroElementValue("-99999999.00");
            }
        }
    }

    /**
     * Same rules for the exempt reportable fringe benefits.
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
     * Parses a stored amount. Null and empty give null, and text that cannot be parsed prints its
     * stack trace and also gives null, so addDouble receives null for it.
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
     * Parses and negates a stored amount, with the same null handling. The deduction setters
     * negate it again, so a stored "45.50" ends up shown as 45.50.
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

    /**
     * Loads a saved payee event into the form: the XBRL details, the event items, the period
     * dates, one remuneration pane per stored remuneration, and the summed super, fringe benefit
     * and deduction rows.
     */
    @Override
    protected void setSTPPayee(Transaction transaction) throws Exception {
        // The payee event is read from the transaction argument.
        PEE0003Payee payee = transaction.getTransactionPayEventEmp();

        // The previous XBRL details are cleared first, so a transaction without a payee event
        // shows an empty detail view.
        stpdetails.clearZalrotroXBRL();

        // With no payee event, the event items view is emptied and nothing else is loaded.
        if (payee == null) {
            payeeeventitemsvbox.setEventItemsModel(null);
            return;
        }

        // The payee is written into a new DOM document so the detail view can load it from the
        // root element.
        Document doc = dBuilder.newDocument();
        payee.appendToElement(doc);
        stpdetails.loadZalrotroXBRL(doc, doc.getDocumentElement());

        // The stored messages replace the current event items.
        eventItems = payee.getPEE0003PayeeEventMessage();
        payeeeventitemsvbox.setEventItemsModel(eventItems);

        // Without a payroll period, the remuneration, super, fringe and deduction rows keep what
        // they showed before.
        PEE0004PayrollPeriod payrollPeriod = payee.getPEE0004PayrollPeriod();

        if (payrollPeriod != null) {
            StartD.setZalrotroElementValue(payrollPeriod.getStartDValue());
            EndD.setZalrotroElementValue(payrollPeriod.getEndDValue());

            PEE0004Remuneration r;
            // Each stored remuneration gets its pane by its stream type and country, which creates
            // the pane when it is not cached.
            for (int i=0;i<payrollPeriod.getPEE0004RemunerationCount();i++) {
                r = payrollPeriod.getPEE0004Remuneration(i);
                // The stored country is passed even for non-FEI or IAA types, where the pane key
                // ignores it.
                PEE0004RemunerationController controller = getPEE0004RemunerationController(r.getIncomeStreamTypeCValue(), r.getAddressDetailsCountryCValue());
                controller.setPEE0004Remuneration(r);
            }

            PEE0004SuperannuationContribution s;
            Double superannuationContributionOAmount = null;
            Double superannuationContributionLAmount = null;
            Double superannuationContributionRAmount = null;
            String typec;
            // Contributions are summed by entitlement type O, L or R; other types are ignored.
            // Unparseable values add nothing.
            for (int i=0;i<payrollPeriod.getPEE0004SuperannuationContributionCount();i++) {
                s = payrollPeriod.getPEE0004SuperannuationContribution(i);
                typec = s.getEntitlementTypeCValue();
                // A contribution without a type is skipped.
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
            // Fringe benefits are summed by exemption code: T for taxable and X for exempt.
            for (int i=0;i<payrollPeriod.getPEE0004IncomeFringeBenefitsReportableCount();i++) {
                f = payrollPeriod.getPEE0004IncomeFringeBenefitsReportable(i);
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
            // Deductions are summed by type D, F, G and W using negated values. The setters negate
            // them again, so the stored signs are what is displayed.
            for (int i=0;i<payrollPeriod.getPEE0004DeductionCount();i++) {
                d = payrollPeriod.getPEE0004Deduction(i);
                typec = d.getRemunerationTypeCValue();
                if (typec != null) {
                    if (typec.equals("D")) {
                        // addDouble gets null for missing or unparseable amounts.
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
     * Works out the tax scale category and option from a TFN declaration when the declaration has
     * no saved override pair. Example: a resident, basis F, tax-free threshold "true", no override
     * gives ("R", "T"); a non-resident with a TFN gives ("F", "F"); a working holiday maker with
     * exemption "4" gives ("H", "F").
     */
    protected Pair<String,String> defaultTaxCategory(SBRDocumentTFND0004 tfnd) {
        // Determine PAYGW tax treatment
        // Default tax scale codes
        String residencyCode = tfnd.getResidencyTaxPurposesPersonStatusC();// Resident, Non-Resident or Working Holiday Maker
        // The declaration's own notes list the expected payment basis codes; any other value falls
        // through to the saved category.
        String paymentBasis = tfnd.getPaymentBasisC();// F, P, C, V, D or N
        // Any non-empty value other than "false" counts as a claim of the threshold.
        String taxFreeThreshold = tfnd.getTaxOffsetClaimTaxFreeThresholdI();

        // A missing or empty TFN takes the all-zero placeholder, which the no-TFN checks below
        // test for.
        String tfn = tfnd.getTFND0004Payee().getTaxFileNumberId();
        // getTFND0004Payee is dereferenced without a check, so the declaration must include a
        // payee.
        if (tfn == null || (tfn != null && tfn.isEmpty()))  {
            // if a TFN has not been supplied tfn = 000000000
            tfn = "000000000";
        }
        // Exemption codes 0, 1, 3 and 4 replace the TFN with placeholders; any other code leaves
        // the TFN as it is.
        String tfnExemptionCode = tfnd.getIdentificationExemptionDetailsTFNExemptionTypeC();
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
        // The saved override category and option are returned unchanged when both are set.
        String taxScaleCat = tfnd.getCategoryOfTaxScaleOverride();
        String taxScaleCatOptions =  tfnd.getCategoryOfTaxScaleOptions();
        // The derivation runs when either part is missing, and it may replace both parts.
        if (taxScaleCat == null || (taxScaleCat != null && taxScaleCat.isEmpty()) || taxScaleCatOptions == null || (taxScaleCatOptions != null && taxScaleCatOptions.isEmpty()) ) {

            // No saved category and options: derive them from the declaration
            if (residencyCode != null && residencyCode.equals("Working Holiday Maker")) {
                // Working Holiday Makers
                if ((tfnExemptionCode != null && !tfnExemptionCode.isEmpty() && !tfnExemptionCode.equals("1")) || tfn == null || (tfn != null && tfn.isEmpty()) ) {
                    // TFN not supplied, or exemption code not applicable
                    taxScaleCat = "H";
                    // A working holiday maker with an exemption code other than 1, or with no TFN,
                    // gets "H"/"F".
                    taxScaleCatOptions = "F";
                } else {
                    // Check for Working Holiday Maker registration
                    String workingHolidayMakerRegistration = businessMasterFile.getWorkingHolidayMakerRegistration();
                    // Otherwise the business's working holiday maker registration decides: exactly
                    // "true" gives "H"/"R", anything else "H"/"U".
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
                    // For a voluntary agreement the declaration's option is kept only when it is O
                    // or C.
                    taxScaleCatOptions =  tfnd.getCategoryOfTaxScaleOptions(); // Must be O - Employee option, or C - Commissioner chosen
                    // Any other option, missing included, becomes C, and the message is reported
                    // through handleError.
                    if ( taxScaleCatOptions == null || (taxScaleCatOptions != null && taxScaleCatOptions.isEmpty()) || (!taxScaleCatOptions.equals("O") && !taxScaleCatOptions.equals("C")) ) {
                        // If not set defaults to C - 'Comissioner chosen'
                        taxScaleCatOptions = "C";
                        // The report does not stop the derivation; the category is still returned.
                        handleError("Error, tax scale option is incorrect, defaulting to C - Comissioner chosen. Review and fix TFN declaration");
                    }
                } else if ( (tfnExemptionCode != null && tfnExemptionCode.equals("0")) || tfn == null || (tfn != null && tfn.isEmpty()) || tfn.equals("000000000")) {
                    // Resident with no TFN
                    taxScaleCat = "N";
                    // A resident with exemption 0 or the all-zero placeholder TFN gets "N"/"A",
                    // unless the payment basis is V.
                    taxScaleCatOptions = "A";
                } else {
                    // Payment basis D gives "D"/"B", which otherValidations ties to cessation code
                    // D and to the ETP types.
                    if (paymentBasis != null && paymentBasis.equals("D")) {
                        // Schedular payment
                        taxScaleCat = "D";
                        // Example: a resident with a TFN and payment basis D returns ("D", "B").
                        taxScaleCatOptions = "B";
                    } else if (paymentBasis != null && paymentBasis.equals("N")) {
                        // Schedular payment
                        taxScaleCat = "D";
                        // Payment basis N gives "D"/"Z".
                        taxScaleCatOptions = "Z";
                    } else {
                        // Seniors and pensioners are checked before the payment basis F, P or C,
                        // so a senior on full-time basis gets an S category.
                        String seniorsTaxOffset = tfnd.getSeniorsAndPensionersTaxOffset();
                        // Only the literal "true" turns on the seniors path.
                        if (seniorsTaxOffset != null && !seniorsTaxOffset.isEmpty() && seniorsTaxOffset.equals("true")) {
                            // Seniors and Pensioners
                            String seniorsTaxOffsetType = tfnd.getSeniorsAndPensionersTaxOffsetType(); // single, member-of-a-couple, illness-separated
                            // Offset types single, member-of-a-couple and illness-separated map to
                            // options S, M and I.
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
                                // An unknown offset type falls back to the declaration's saved
                                // category and options.
                                taxScaleCatOptions = tfnd.getCategoryOfTaxScaleOptions();
                            }
                        } else if (paymentBasis != null && (paymentBasis.equals("F") || paymentBasis.equals("P") || paymentBasis.equals("C")) ) {
                            // With the threshold claimed, a saved override category is kept
                            // together with the saved options.
                            if (taxFreeThreshold != null && !taxFreeThreshold.isEmpty() && !taxFreeThreshold.equals("false")) {
                                // This re-reads the override that was found empty or paired with
                                // empty options above, so it applies when only the options were
                                // missing.
                                String taxScaleCatOverride = tfnd.getCategoryOfTaxScaleOverride();
                                if (taxScaleCatOverride != null && !taxScaleCatOverride.isEmpty()) {
                                    // leave as saved
                                    taxScaleCat = taxScaleCatOverride;
                                    taxScaleCatOptions = tfnd.getCategoryOfTaxScaleOptions();
                                } else {
                                    // Casual and part-time payees keep option T or D, so a D
                                    // option leads to the daily path in calculatePAYGWByScale.
                                    if (paymentBasis.equals("C") || paymentBasis.equals("P")) {
                                        // Tax-free threshold
                                        // part-time or casual
                                        taxScaleCat = "R";
                                        // The declared option is kept only when it is T or D.
                                        taxScaleCatOptions = tfnd.getCategoryOfTaxScaleOptions(); // Must be T - weekly or D - daily basis
                                        // Any other option becomes T and the message is reported.
                                        if (taxScaleCatOptions == null || (taxScaleCatOptions != null && taxScaleCatOptions.isEmpty()) || ( !taxScaleCatOptions.equals("T") && !taxScaleCatOptions.equals("D") ) ) {
                                            // If not set defaults to T - weekly basis
                                            taxScaleCatOptions = "T";
                                            handleError("Error, tax scale option is incorrect, defaulting to D - Daily. Review and fix TFN declaration");
                                        }
                                    } else {
                                        // Tax-free threshold
                                        // full-time
                                        taxScaleCat = "R";
                                        // Full-time with the threshold claimed is always "R"/"T".
                                        taxScaleCatOptions = "T";
                                    }
                                }
                            } else {
                                // No tax-free threshold
                                taxScaleCat = "R";
                                // No threshold claimed gives "R"/"N", which maps to ato_taxscale1.
                                taxScaleCatOptions = "N";
                            }
                        } else {
                            // leave as saved
                            taxScaleCat = tfnd.getCategoryOfTaxScale();
                            // Other payment bases fall back to the saved category and options,
                            // which may still be null.
                            taxScaleCatOptions = tfnd.getCategoryOfTaxScaleOptions();
                        }
                    }
                }

            } else if (residencyCode != null && residencyCode.equals("Non-Resident")) {
                // A non-resident without a TFN gets "N"/"F"; with one they get "F"/"F".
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
                // Any other or missing residency gets "N"/"A".
                taxScaleCatOptions = "A";
            }
        }
        // Either part may be null when the saved values were used and were missing.
        return new Pair<>(taxScaleCat, taxScaleCatOptions);
    }

    /**
     * Copies a counterparty's TFN declaration into the form fields and recalculates the tax
     * treatment. A null declaration clears every field, sets the default scale and, when a
     * counterparty is known, raises the TFN warning.
     */
    @Override
    protected void updateCounterpartyDetailsTFND(SBRDocumentTFND0004 tfnd, Counterparty c) {
        // The declaration is cached so that firstCalcUpdate can apply it again, and
        // firstCalcUpdate clears the cache afterwards.
        cachedTFND = tfnd;
        // Cleared here and set again only below, so the warning reflects the latest counterparty.
        tfnWarning = false;
        // No declaration: the scale falls back to ato_taxscale4_res and all declaration fields are
        // cleared.
        if (tfnd == null) {
            // The warning is raised only when a counterparty exists, so a form with no
            // counterparty picked stays quiet.
            if (c != null) {
                handleError("Please enter a TFN declaration for the employee in Setup -> Counterparties");
                tfnWarning = true;
            }
            // default provision scale code
            setTransactionProvisionScaleCode("ato_taxscale4_res");

            // Clearing the category pair makes determineTaxTreatment fall to the default scale and
            // leaves the first two code positions as 'X'.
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

            // The fields recalculated below are cleared first so that none keep values from the
            // previous declaration.
            categoryOfTaxScale = null;
            categoryOfTaxScaleOptions = null;
            IncomeTaxPayAsYouGoWithholdingStudyAndTrainingLoanRepaymentI = null;
            estimatedTotalTaxOffsetAmount = null;

            // defaultTaxCategory may report an option error through handleError after the clearing
            // call above.
            Pair<String, String> taxCatAndOptions = defaultTaxCategory(tfnd);
            if (taxCatAndOptions != null) {
                categoryOfTaxScale = taxCatAndOptions.getKey();
                categoryOfTaxScaleOptions = taxCatAndOptions.getValue();
            }

            // The offset amount is taken only when the claim flag is "true".
            String claimTaxOffset = tfnd.getClaimOrVaryTaxOffset();
            estimatedTotalTaxOffsetAmount = null;
            if (claimTaxOffset != null && claimTaxOffset.equals("true")) {
                estimatedTotalTaxOffsetAmount = tfnd.getEstimatedTotalTaxOffsetAmount();
            }

            // The raw flag is stored; determineTaxTreatment and getHECSValue read it.
            IncomeTaxPayAsYouGoWithholdingStudyAndTrainingLoanRepaymentI = tfnd.getIncomeTaxPayAsYouGoWithholdingStudyAndTrainingLoanRepaymentI();

            // These values are stored as they are, and their first characters become code
            // positions 3 to 5.
            medicareLevySurcharge = tfnd.getMedicareLevySurcharge();
            medicareLevyExemption = tfnd.getMedicareLevyExemption();
            medicareLevyReduction = tfnd.getMedicareLevyReduction();

            // Stored for completeness; the derivation in defaultTaxCategory reads the declaration
            // directly.
            TaxOffsetClaimTaxFreeThresholdI = tfnd.getTaxOffsetClaimTaxFreeThresholdI();

            seniorsAndPensionersTaxOffsetType = null;
            // The offset type is kept only when the seniors flag is "true".
            String sen = tfnd.getSeniorsAndPensionersTaxOffset();
            if (sen != null && sen.equals("true")) {
                seniorsAndPensionersTaxOffsetType = tfnd.getSeniorsAndPensionersTaxOffsetType();
            }
            // These two decide whether determineTaxTreatment applies the 28-day or age-18 rules.
            TaxFileNumberIdString = tfnd.getTaxFileNumberId();
            IdentificationExemptionDetailsTFNExemptionTypeC = tfnd.getIdentificationExemptionDetailsTFNExemptionTypeC();

            TaxOffsetClaimTotalA.setZalrotroElementValue(estimatedTotalTaxOffsetAmount);

            // The payment basis is shown on its label and stored as a string.
            paymentBasisCString = tfnd.getPaymentBasisC();
            PaymentBasisC.setZalrotroElementValue(paymentBasisCString);

            // Residency is used when the no-TFN rules pick option F or A.
            ResidencyTaxPurposesPersonStatusC = tfnd.getResidencyTaxPurposesPersonStatusC();
        }
        // Runs in both branches, so the scale code and the tax treatment label always match the
        // current declaration.
        determineTaxTreatment();
    }

    /**
     * Copies the cessation code and the income type and country defaults and overrides from the
     * counterparty after the parent's payroll update. c must be non-null, because it is
     * dereferenced.
     */
    @Override
    protected void updateCounterpartyPayrollDetails(Counterparty c) {
        // The parent update runs first, so these class-specific fields are set on top of it.
        super.updateCounterpartyPayrollDetails(c);
        // otherValidations reads the cessation code from this label.
        CessationTypeC.setZalrotroElementValue(c.getCounterpartyCessationTypeCode());

        // These four drive the income type and country choices in totals, withholding and YTD
        // reporting, so a counterparty change takes effect from the next calculation.
        counterpartyIncomeTypeDefault = c.getCounterpartyIncomeTypeDefault();
        counterpartyIncomeTypeOverride = c.getCounterpartyIncomeTypeOverride();
        counterpartyCountryDefault = c.getCounterpartyCountryDefault();
        counterpartyCountryOverride = c.getCounterpartyCountryOverride();

    }

    /**
     * True when any key in the list has a non-null value in the map, zero included. A null map or
     * key list gives false.
     */
    protected boolean hasAmount(Map<String,Double> values, String[] keys) {
        if (values == null) {
            return false;
        }
        if (keys == null) {
            return false;
        }

        // Returns on the first key found, so the order of keys does not change the result.
        Double test = null;
        for (String key : keys) {
            test = values.get(key);
            if (test != null) {
                return true;
            }
        }
        return false;
    }

    // Paid Leave Types.
    protected String[] leaveTypes = {"Paid_Leave_U", "Paid_Leave_P", "Paid_Leave_W",
                                   "Paid_Leave_A", "Paid_Leave_C", "Paid_Leave_O"};

    // Allowance Types.
    protected String[] allowanceTypes = {"Individual_Non_Business_Employment_Allowances_Car",
                                         "Individual_Non_Business_Employment_Allowances_Car_Taxable",
                                         "Individual_Non_Business_Employment_Allowances_Transport",
                                         "Individual_Non_Business_Employment_Allowances_Laundry",
                                         "Individual_Non_Business_Employment_Allowances_Laundry_Taxable",
                                         "Individual_Non_Business_Employment_Allowances_Meals",
                                         "Individual_Non_Business_Employment_Allowances_Travel",
                                         "Individual_Non_Business_Employment_Allowances_Tools",
                                         "Individual_Non_Business_Employment_Allowances_Tasks",
                                         "Individual_Non_Business_Employment_Allowances_Qualifications",
                                         "Individual_Non_Business_Employment_Allowances_Other",
                                         "Individual_Non_Business_Employment_Allowances_Other_Taxable",
                                         "Individual_Non_Business_Employment_Allowances_Other_Taxable_G1",
                                         "Individual_Non_Business_Employment_Allowances_Other_Taxable_V1",
                                         "Individual_Non_Business_Employment_Allowances_Other_Taxable_ND"};

	/**
	 * Checks one stream's year-to-date values against rules for its income type and returns the
	 * errors keyed by code, or null when no data was given. A value counts when its key exists,
	 * even at 0.0; updateYTDTotals(String,String) drops zero totals beforehand, while
	 * updateYTDTotalsDefaultIncomeTypeAndCountry keeps them. Example: an SAW stream with a
	 * Foreign_Tax_Withheld entry returns FAS0060.
	 */
	protected Map<String, EventItem> validatePEE0004RemunerationAmounts(
			String incomeType,
			String countryCode,
			Map<String, Double> ytdValues,
			Map<String, Double> otherAllowancesYTDTotals,
			Map<String, ETPValues> ETPYTDTotals,
			Map<String, Double> lumpSumEAmounts) throws Exception
	{

        // Returns null, not an empty map, when all four inputs are null or empty; the callers
        // accept either.
        if ((ytdValues == null || ytdValues.isEmpty()) &&
		    (otherAllowancesYTDTotals == null || otherAllowancesYTDTotals.isEmpty()) &&
		    (ETPYTDTotals == null || ETPYTDTotals.isEmpty()) &&
		    (lumpSumEAmounts == null || lumpSumEAmounts.isEmpty()))
		{
			// No Income data provided
			return null;
		}

		// Each error code is used as its own key, so a code appears at most once per call.
		Map<String, EventItem> errors = new HashMap<>();

		// A null type returns at once with FAS0010. An empty type also adds FAS0020 below, since
		// "" is not a listed type.
		if (incomeType == null || incomeType.isEmpty())
		{
			EventItem ev = new EventItem("http://www.vendor.example/", "PEE0003PayeeEventItem", null, null, null);
			ev.setErrorCode("FAS0010");
			ev.setSeverityCode("ERROR");
			ev.setShortDescription("Income type is null or blank. An income type is required.");
			errors.put("FAS0010", ev);
			// Nothing further can be checked without an income type
			if (incomeType == null)
			{
				return errors;
			}
		}

		// The type must be one of the ten codes from getIncomeTypes.
		boolean validIncomeType = false;
		for (Pair<String, String> testIncomeTypePair : getIncomeTypes())
		{
			String testIncomeType = testIncomeTypePair.getKey();
			if (incomeType.equals(testIncomeType))
			{
				validIncomeType = true;
				break;
			}
		}
		// An unknown type is reported, and the type-specific checks below then find nothing to
		// match.
		if (!validIncomeType)
		{
			EventItem ev = new EventItem("http://www.vendor.example/", "PEE0003PayeeEventItem", null, null, null);
			ev.setErrorCode("FAS0020");
			ev.setSeverityCode("ERROR");
			ev.setShortDescription("Income type, " + incomeType + ", is not valid");
			errors.put("FAS0020", ev);
		}

		// FEI, IAA and WHM each need a country; for WHM the callers pass the recorded WHM country.
		if (incomeType.equals("FEI") &&
			(countryCode == null || countryCode.isEmpty()))
		{
			EventItem ev = new EventItem("http://www.vendor.example/", "PEE0003PayeeEventItem", null, null, null);
			ev.setErrorCode("FAS0030");
			ev.setSeverityCode("ERROR");
			ev.setShortDescription("A country code is required for Foreign employment");
			errors.put("FAS0030", ev);
		}

		if (incomeType.equals("IAA") &&
			(countryCode == null || countryCode.isEmpty()))
		{
			EventItem ev = new EventItem("http://www.vendor.example/", "PEE0003PayeeEventItem", null, null, null);
			ev.setErrorCode("FAS0040");
			ev.setSeverityCode("ERROR");
			ev.setShortDescription("A country code is required for Inbound assignees to Australia");
			errors.put("FAS0040", ev);
		}

		// For WHM the country comes from whmCountryCode, so an unset WHM country raises FAS0050.
		if (incomeType.equals("WHM") &&
			(countryCode == null || countryCode.isEmpty()))
		{
			EventItem ev = new EventItem("http://www.vendor.example/", "PEE0003PayeeEventItem", null, null, null);
			ev.setErrorCode("FAS0050");
			ev.setSeverityCode("ERROR");
			ev.setShortDescription("A country code is required for Working holiday maker");
			errors.put("FAS0050", ev);
		}

		Double amt;

		// Consistency checks on the specified income type to other amounts
		if (incomeType.equals("SAW"))
		{
			// SAW may not carry foreign tax withheld.
			amt = ytdValues.get("Foreign_Tax_Withheld");
			// Any stored value, 0.0 included, raises the error.
			if (amt != null)
			{
				// Must be blank or zero
				EventItem ev = new EventItem("http://www.vendor.example/", "PEE0003PayeeEventItem", null, null, null);
				ev.setErrorCode("FAS0060");
				ev.setSeverityCode("ERROR");
				ev.setShortDescription("A Salary and Wages Income Type cannot contain a Foreign Tax Paid Amount");
				errors.put("FAS0060", ev);
			}
		}

		if (incomeType.equals("VOL"))
		{
			// VOL may not carry exempt foreign income, foreign tax, leave, allowances, overtime,
			// bonuses or director fees; each has its own code from FAS0070 to FAS0077.
			amt = ytdValues.get("Exempt_Foreign_Employment_Income");
			if (amt != null)
			{
				// Must be blank or zero
				EventItem ev = new EventItem("http://www.vendor.example/", "PEE0003PayeeEventItem", null, null, null);
				ev.setErrorCode("FAS0070");
				ev.setSeverityCode("ERROR");
				ev.setShortDescription("A Voluntary Agreement Income Type cannot contain a Exempt Foreign Income Amount");
				errors.put("FAS0070", ev);
			}

			amt = ytdValues.get("Foreign_Tax_Withheld");
			if (amt != null)
			{
				// Must be blank or zero
				EventItem ev = new EventItem("http://www.vendor.example/", "PEE0003PayeeEventItem", null, null, null);
				ev.setErrorCode("FAS0071");
				ev.setSeverityCode("ERROR");
				ev.setShortDescription("A Voluntary Agreement Income Type cannot contain a Foreign Tax Paid Amount");
				errors.put("FAS0071", ev);
			}

			// Leave is checked with hasAmount over all six paid leave types, so one non-null leave
			// type is enough.
			if (hasAmount(ytdValues, leaveTypes))
			{
				// Must be blank or zero
				EventItem ev = new EventItem("http://www.vendor.example/", "PEE0003PayeeEventItem", null, null, null);
				ev.setErrorCode("FAS0073");
				ev.setSeverityCode("ERROR");
				ev.setShortDescription("An Voluntary Agreement Income Type cannot have leave payments");
				errors.put("FAS0073", ev);
			}

			// The allowance list also includes the non-taxable car, transport and laundry
			// allowances.
			if (hasAmount(ytdValues, allowanceTypes))
			{
				// Must be blank or zero
				EventItem ev = new EventItem("http://www.vendor.example/", "PEE0003PayeeEventItem", null, null, null);
				ev.setErrorCode("FAS0074");
				ev.setSeverityCode("ERROR");
				ev.setShortDescription("An Voluntary Agreement Income Type cannot have allowances");
				errors.put("FAS0074", ev);
			}

			// Overtime, bonuses and director fees are each checked with their own code.
			amt = ytdValues.get("Overtime");
			if (amt != null)
			{
				// Must be blank or zero
				EventItem ev = new EventItem("http://www.vendor.example/", "PEE0003PayeeEventItem", null, null, null);
				ev.setErrorCode("FAS0075");
				ev.setSeverityCode("ERROR");
				ev.setShortDescription("An Voluntary Agreement Income Type cannot contain an Overtime Amount");
				errors.put("FAS0075", ev);
			}

			amt = ytdValues.get("Bonuses_and_Commissions");
			if (amt != null)
			{
				// Must be blank or zero
				EventItem ev = new EventItem("http://www.vendor.example/", "PEE0003PayeeEventItem", null, null, null);
				ev.setErrorCode("FAS0076");
				ev.setSeverityCode("ERROR");
				ev.setShortDescription("An Voluntary Agreement Income Type cannot contain an Bonuses and Commissions Amount");
				errors.put("FAS0076", ev);
			}

			amt = ytdValues.get("Director_Fees");
			if (amt != null)
			{
				// Must be blank or zero
				EventItem ev = new EventItem("http://www.vendor.example/", "PEE0003PayeeEventItem", null, null, null);
				ev.setErrorCode("FAS0077");
				ev.setSeverityCode("ERROR");
				ev.setShortDescription("An Voluntary Agreement Income Type cannot contain an Director fees Amount");
				errors.put("FAS0077", ev);
			}
		}

		if (incomeType.equals("LAB"))
		{
			// LAB has the same restrictions as VOL, under codes FAS0080 to FAS0087.
			amt = ytdValues.get("Exempt_Foreign_Employment_Income");
			if (amt != null)
			{
				// Must be blank or zero
				EventItem ev = new EventItem("http://www.vendor.example/", "PEE0003PayeeEventItem", null, null, null);
				ev.setErrorCode("FAS0080");
				ev.setSeverityCode("ERROR");
				ev.setShortDescription("A Labour Hire Income Type cannot contain a Exempt Foreign Income Amount");
				errors.put("FAS0080", ev);
			}

			amt = ytdValues.get("Foreign_Tax_Withheld");
			if (amt != null)
			{
				// Must be blank or zero
				EventItem ev = new EventItem("http://www.vendor.example/", "PEE0003PayeeEventItem", null, null, null);
				ev.setErrorCode("FAS0081");
				ev.setSeverityCode("ERROR");
				ev.setShortDescription("A Labour Hire Income Type cannot contain a Foreign Tax Paid Amount");
				errors.put("FAS0081", ev);
			}

			// Any paid leave type counts for LAB as well.
			if (hasAmount(ytdValues, leaveTypes))
			{
				// Must be blank or zero
				EventItem ev = new EventItem("http://www.vendor.example/", "PEE0003PayeeEventItem", null, null, null);
				ev.setErrorCode("FAS0083");
				ev.setSeverityCode("ERROR");
				ev.setShortDescription("An Labour Hire Income Type cannot have leave payments");
				errors.put("FAS0083", ev);
			}

			if (hasAmount(ytdValues, allowanceTypes))
			{
				// Must be blank or zero
				EventItem ev = new EventItem("http://www.vendor.example/", "PEE0003PayeeEventItem", null, null, null);
				ev.setErrorCode("FAS0084");
				ev.setSeverityCode("ERROR");
				ev.setShortDescription("An Labour Hire Income Type cannot have allowances");
				errors.put("FAS0084", ev);
			}

			amt = ytdValues.get("Overtime");
			if (amt != null)
			{
				// Must be blank or zero
				EventItem ev = new EventItem("http://www.vendor.example/", "PEE0003PayeeEventItem", null, null, null);
				ev.setErrorCode("FAS0085");
				ev.setSeverityCode("ERROR");
				ev.setShortDescription("An Labour Hire Income Type cannot contain an Overtime Amount");
				errors.put("FAS0085", ev);
			}

			amt = ytdValues.get("Bonuses_and_Commissions");
			if (amt != null)
			{
				// Must be blank or zero
				EventItem ev = new EventItem("http://www.vendor.example/", "PEE0003PayeeEventItem", null, null, null);
				ev.setErrorCode("FAS0086");
				ev.setSeverityCode("ERROR");
				ev.setShortDescription("An Labour Hire Income Type cannot contain an Bonuses and Commissions Amount");
				errors.put("FAS0086", ev);
			}

			amt = ytdValues.get("Director_Fees");
			if (amt != null)
			{
				// Must be blank or zero
				EventItem ev = new EventItem("http://www.vendor.example/", "PEE0003PayeeEventItem", null, null, null);
				ev.setErrorCode("FAS0087");
				ev.setSeverityCode("ERROR");
				ev.setShortDescription("An Labour Hire Income Type cannot contain an Director fees Amount");
				errors.put("FAS0087", ev);
			}
		}

		if (incomeType.equals("WHM"))
		{
			// WHM may not carry exempt foreign income, foreign tax or director fees; leave,
			// allowances, overtime and bonuses are allowed.
			amt = ytdValues.get("Exempt_Foreign_Employment_Income");
			if (amt != null)
			{
				// Must be blank or zero
				EventItem ev = new EventItem("http://www.vendor.example/", "PEE0003PayeeEventItem", null, null, null);
				ev.setErrorCode("FAS0090");
				ev.setSeverityCode("ERROR");
				ev.setShortDescription("A Working Holiday Maker Income Type cannot contain a Exempt Foreign Income Amount");
				errors.put("FAS0090", ev);
			}

			amt = ytdValues.get("Foreign_Tax_Withheld");
			if (amt != null)
			{
				// Must be blank or zero
				EventItem ev = new EventItem("http://www.vendor.example/", "PEE0003PayeeEventItem", null, null, null);
				ev.setErrorCode("FAS0091");
				ev.setSeverityCode("ERROR");
				ev.setShortDescription("A Working Holiday Maker Income Type cannot contain a Foreign Tax Paid Amount");
				errors.put("FAS0091", ev);
			}

			amt = ytdValues.get("Director_Fees");
			if (amt != null)
			{
				// Must be blank or zero
				EventItem ev = new EventItem("http://www.vendor.example/", "PEE0003PayeeEventItem", null, null, null);
				ev.setErrorCode("FAS0092");
				ev.setSeverityCode("ERROR");
				ev.setShortDescription("A Working Holiday Maker Income Type cannot contain an Director fees Amount");
				errors.put("FAS0092", ev);
			}
		}

		if (incomeType.equals("FEI"))
		{
			// FEI may not carry exempt foreign income, and it must carry foreign tax withheld.
			amt = ytdValues.get("Exempt_Foreign_Employment_Income");
			if (amt != null)
			{
				// Must be blank or zero
				EventItem ev = new EventItem("http://www.vendor.example/", "PEE0003PayeeEventItem", null, null, null);
				ev.setErrorCode("FAS0100");
				ev.setSeverityCode("ERROR");
				ev.setShortDescription("A Foreign Employment Income Type cannot contain a Exempt Foreign Income Amount");
				errors.put("FAS0100", ev);
			}

			// This is the only check that fails on a missing value instead of a present one.
			amt = ytdValues.get("Foreign_Tax_Withheld");
			if (amt == null)
			{
				// Must be provided value
				EventItem ev = new EventItem("http://www.vendor.example/", "PEE0003PayeeEventItem", null, null, null);
				ev.setErrorCode("FAS0101");
				ev.setSeverityCode("ERROR");
				ev.setShortDescription("A Foreign Employment Income Type must contain a Foreign Tax Paid Amount");
				errors.put("FAS0101", ev);
			}
		}

		if (incomeType.equals("JPD"))
		{
			// JPD may not carry exempt foreign income or director fees.
			amt = ytdValues.get("Exempt_Foreign_Employment_Income");
			if (amt != null)
			{
				// Must be blank or zero
				EventItem ev = new EventItem("http://www.vendor.example/", "PEE0003PayeeEventItem", null, null, null);
				ev.setErrorCode("FAS0110");
				ev.setSeverityCode("ERROR");
				ev.setShortDescription("A Joint Petroleum Development Area Income Type cannot contain a Exempt Foreign Income Amount");
				errors.put("FAS0110", ev);
			}

			amt = ytdValues.get("Director_Fees");
			if (amt != null)
			{
				// Must be blank or zero
				EventItem ev = new EventItem("http://www.vendor.example/", "PEE0003PayeeEventItem", null, null, null);
				ev.setErrorCode("FAS0111");
				ev.setSeverityCode("ERROR");
				ev.setShortDescription("A Joint Petroleum Development Area Income Type cannot contain an Director fees Amount");
				errors.put("FAS0111", ev);
			}
		}

		if (incomeType.equals("IAA"))
		{
			// IAA may not carry exempt foreign income or foreign tax.
			amt = ytdValues.get("Exempt_Foreign_Employment_Income");
			if (amt != null)
			{
				// Must be blank or zero
				EventItem ev = new EventItem("http://www.vendor.example/", "PEE0003PayeeEventItem", null, null, null);
				ev.setErrorCode("FAS0120");
				ev.setSeverityCode("ERROR");
				ev.setShortDescription("An Inbound Assignees to Australia Income Type cannot contain a Exempt Foreign Income Amount");
				errors.put("FAS0120", ev);
			}

			amt = ytdValues.get("Foreign_Tax_Withheld");
			if (amt != null)
			{
				// Must be blank or zero
				EventItem ev = new EventItem("http://www.vendor.example/", "PEE0003PayeeEventItem", null, null, null);
				ev.setErrorCode("FAS0121");
				ev.setSeverityCode("ERROR");
				ev.setShortDescription("An Inbound Assignees to Australia Income Type cannot contain a Foreign Tax Paid Amount");
				errors.put("FAS0121", ev);
			}
		}

		if (incomeType.equals("CHP"))
		{
			// A Closely Held Payees payer cannot report any foreign tax paid or any exempt foreign employment income.
			amt = ytdValues.get("Exempt_Foreign_Employment_Income");
			// CHP rejects exempt foreign income under FAS0130 and foreign tax under FAS0131.
			if (amt != null)
			{
				// Must be blank or zero
				EventItem ev = new EventItem("http://www.vendor.example/", "PEE0003PayeeEventItem", null, null, null);
				ev.setErrorCode("FAS0130");
				ev.setSeverityCode("ERROR");
				ev.setShortDescription("A Closely Held Payees Income Type cannot contain a Exempt Foreign Income Amount");
				errors.put("FAS0130", ev);
			}

			amt = ytdValues.get("Foreign_Tax_Withheld");
			if (amt != null)
			{
				// Must be blank or zero
				EventItem ev = new EventItem("http://www.vendor.example/", "PEE0003PayeeEventItem", null, null, null);
				ev.setErrorCode("FAS0131");
				ev.setSeverityCode("ERROR");
				ev.setShortDescription("A Closely Held Payees Income Type cannot contain a Foreign Tax Paid Amount");
				errors.put("FAS0131", ev);
			}
		}

		if (incomeType.equals("OSP"))
		{
			// OSP has the same restrictions as VOL and LAB, under codes FAS0140 to FAS0147.
			amt = ytdValues.get("Exempt_Foreign_Employment_Income");
			if (amt != null)
			{
				// Must be blank or zero
				EventItem ev = new EventItem("http://www.vendor.example/", "PEE0003PayeeEventItem", null, null, null);
				ev.setErrorCode("FAS0140");
				ev.setSeverityCode("ERROR");
				ev.setShortDescription("An Other Specified Payments Income Type cannot contain a Exempt Foreign Income Amount");
				errors.put("FAS0140", ev);
			}

			amt = ytdValues.get("Foreign_Tax_Withheld");
			if (amt != null)
			{
				// Must be blank or zero
				EventItem ev = new EventItem("http://www.vendor.example/", "PEE0003PayeeEventItem", null, null, null);
				ev.setErrorCode("FAS0141");
				ev.setSeverityCode("ERROR");
				ev.setShortDescription("An Other Specified Payments Income Type cannot contain a Foreign Tax Paid Amount");
				errors.put("FAS0141", ev);
			}

			// Any paid leave type counts for OSP too.
			if (hasAmount(ytdValues, leaveTypes))
			{
				// Must be blank or zero
				EventItem ev = new EventItem("http://www.vendor.example/", "PEE0003PayeeEventItem", null, null, null);
				ev.setErrorCode("FAS0143");
				ev.setSeverityCode("ERROR");
				ev.setShortDescription("An Other Specified Payments Income Type cannot have leave payments");
				errors.put("FAS0143", ev);
			}

			if (hasAmount(ytdValues, allowanceTypes))
			{
				// Must be blank or zero
				EventItem ev = new EventItem("http://www.vendor.example/", "PEE0003PayeeEventItem", null, null, null);
				ev.setErrorCode("FAS0144");
				ev.setSeverityCode("ERROR");
				ev.setShortDescription("An Other Specified Payments Income Type cannot have allowances");
				errors.put("FAS0144", ev);
			}

			amt = ytdValues.get("Overtime");
			if (amt != null)
			{
				// Must be blank or zero
				EventItem ev = new EventItem("http://www.vendor.example/", "PEE0003PayeeEventItem", null, null, null);
				ev.setErrorCode("FAS0145");
				ev.setSeverityCode("ERROR");
				ev.setShortDescription("An Other Specified Payments Income Type cannot contain an Overtime Amount");
				errors.put("FAS0145", ev);
			}

			amt = ytdValues.get("Bonuses_and_Commissions");
			if (amt != null)
			{
				// Must be blank or zero
				EventItem ev = new EventItem("http://www.vendor.example/", "PEE0003PayeeEventItem", null, null, null);
				ev.setErrorCode("FAS0146");
				ev.setSeverityCode("ERROR");
				ev.setShortDescription("An Other Specified Payments Income Type cannot contain an Bonuses and Commissions Amount");
				errors.put("FAS0146", ev);
			}

			amt = ytdValues.get("Director_Fees");
			if (amt != null)
			{
				// Must be blank or zero
				EventItem ev = new EventItem("http://www.vendor.example/", "PEE0003PayeeEventItem", null, null, null);
				ev.setErrorCode("FAS0147");
				ev.setSeverityCode("ERROR");
				ev.setShortDescription("An Other Specified Payments Income Type cannot contain an Director fees Amount");
				errors.put("FAS0147", ev);
			}
		}

		if (incomeType.equals("SWP"))
		{
			// SWP may only be flagged for director fees.
			amt = ytdValues.get("Director_Fees");
			if (amt != null)
			{
				// Must be blank or zero
				EventItem ev = new EventItem("http://www.vendor.example/", "PEE0003PayeeEventItem", null, null, null);
				ev.setErrorCode("FAS0152");
				ev.setSeverityCode("ERROR");
				ev.setShortDescription("A Seasonal Worker Program Income Type cannot contain an Director fees Amount");
				errors.put("FAS0152", ev);
			}
		}

		// CDEP - Community Development Employment Project amount no longer allowed
		{
			// This check applies to every income type.
			amt = ytdValues.get("Community_Development_Employment_Project");
			if (amt != null)
			{
				// Must be blank or zero
				EventItem ev = new EventItem("http://www.vendor.example/", "PEE0003PayeeEventItem", null, null, null);
				ev.setErrorCode("FAS0160");
				ev.setSeverityCode("ERROR");
				ev.setShortDescription("CDEP Amount reporting has ceased, CDEP Amount must be 0 or blank.");
				errors.put("FAS0160", ev);
			}
		}

		// The map may be empty when every check passed.
		return errors;

	}

	/**
	 * Replaces the payee event message with the given errors and updates the event items view on
	 * the JavaFX application thread. A null or empty map leaves an empty message and hides the
	 * detail view.
	 */
	protected void setErrorMessages(Map<String, EventItem> errors) throws Exception
	{

		// A new message object is built on each call, so earlier errors are dropped.
		eventItems = new PEE0003PayeeEventMessage("http://www.vendor.example/", "PEE0003PayeeEventMessage", null, null, null);

		// The errors are added in HashMap order.
		if (errors != null && ! errors.isEmpty())
		{
			Iterator<EventItem> it = errors.values().iterator();
			while (it.hasNext())
			{
				EventItem ev = it.next();
				eventItems.addEventItem(ev);
			}
		}

		// The view update is queued with Platform.runLater, so it runs later on the FX thread. It
		// reads the eventItems field when it runs, so a newer message set in the meantime is the
		// one shown.
		Platform.runLater(() ->
		{
			try
			{
				// The model is set without moving focus, and the detail view is then shown or
				// hidden to match the item count.
				payeeeventitemsvbox.setEventItemsModel_set_focus(eventItems, false);

				// Any error opens the detail view; none hides it.
				if (eventItems.getEventItemCount() > 0)
				{
					payeeeventitemsvbox.show_detail_no_focus();
				}
				else
				{
					payeeeventitemsvbox.hide_detail_no_focus();
				}
			}
			catch (Exception e)
			{
				handleError(e);
			}
		});

	}

	/**
	 * Income type descriptions used to name the required type in the FAS1040, FAS1050 and FAS1060
	 * messages.
	 */
	protected Map<String, String> incomeTypesMap = ZalrotroLabelProvisionIncomeTypeCombo.getDefaultItemsMapSatic();

	/*
	 * Checks the tax treatment code against the cessation code, the ETPs and the income types,
	 * and requires a description on every other allowance. Errors are keyed by error code.
	 */
	protected Map<String, EventItem> otherValidations() throws Exception{
		// Errors are keyed by code, so each code appears at most once, however many allowances or
		// controllers fail.
		Map<String, EventItem> errors = new HashMap<>();
		// Reads the code that determineTaxTreatment last wrote to the label.
		String taxTreatmentCode = TaxTreatmentC.getZalrotroElementValue();
		
		// An empty code or all six positions 'X' means no tax treatment was worked out.
		if (taxTreatmentCode==null||taxTreatmentCode.isEmpty()||taxTreatmentCode.equals("XXXXXX")) {
			EventItem ev = new EventItem("http://www.vendor.example/", "PEE0003PayeeEventItem", null, null, null);
			ev.setErrorCode("FAS1010");
			ev.setSeverityCode("ERROR");
			ev.setShortDescription("Tax treatment code is required, you probably need to enter the employee's TFN declaration");
			errors.put("FAS1010", ev);
		}

		
		// Category and option descriptions are looked up by letter and put into the messages.
		String cessationCode = CessationTypeC.getZalrotroElementValue();
		// These maps come from the combo classes' static defaults.
		Map<String, String> categories = ZalrotroLabelCategoryOfTaxScale.getDefaultItemsMapSatic();
		Map<String, String> options = ZalrotroLabelCategoryOfTaxScaleOptions.getDefaultItemsMapSatic();
		// Treatment DBXXXX requires cessation code D from the counterparty's payroll details.
		if (taxTreatmentCode!=null&&taxTreatmentCode.equals("DBXXXX")) {
			if (cessationCode==null||!cessationCode.equals("D")){
				EventItem ev = new EventItem("http://www.vendor.example/", "PEE0003PayeeEventItem", null, null, null);
				ev.setErrorCode("FAS1020");
				ev.setSeverityCode("ERROR");
				ev.setShortDescription("If tax treatment code is DBXXXX ("+categories.get("D")+", "+options.get("B")+
						"), cessation code must be D. Select the correct cessation code on the Counterparty Payroll details page, or fix the TFN declaration.");
				errors.put("FAS1020", ev);

			}
		}
		
		// DBXXXX also requires an ETP of type D, B, N or T in some cached remuneration controller.
		// That includes controllers whose panes are currently removed from the box.
		if (taxTreatmentCode!=null&&taxTreatmentCode.equals("DBXXXX")) {
			boolean hascode = false;
			// Any one matching ETP across all streams satisfies the rule.
			for (PEE0004RemunerationController r : remunerationContollers.values()) {
				Collection<PEE0004EmploymentTerminationPaymentController> etpControllers = r.getEtpControllers();
				if (etpControllers!=null) {
					for (PEE0004EmploymentTerminationPaymentController etpController : etpControllers) {
						String etpCode = etpController.getIncomeTaxPayAsYouGoWithholdingTypeC();
						if (etpCode!=null) {
							// The break leaves only the inner loop; the outer loop runs on, but
							// the flag stays true.
							if (etpCode.equals("D")||etpCode.equals("B")||etpCode.equals("N")||etpCode.equals("T")){
								hascode = true;
								break;
							}
						}
					}
				}
			}
			// FAS1030 is raised when no stream carries a matching ETP.
			if (!hascode) {
				EventItem ev = new EventItem("http://www.vendor.example/", "PEE0003PayeeEventItem", null, null, null);
				ev.setErrorCode("FAS1030");
				ev.setSeverityCode("ERROR");
				ev.setShortDescription("If tax treatment code is DBXXXX ("+categories.get("D")+", "+options.get("B")+
						"), an ETP with type D, B, N or T must be provided.");
				errors.put("FAS1030", ev);
			}
		}

		// Treatments starting VO or VC need some cached stream of type VOL.
		if (taxTreatmentCode!=null&&(taxTreatmentCode.startsWith("VO")||taxTreatmentCode.startsWith("VC"))) {
			boolean hasval = false;
			for (PEE0004RemunerationController r : remunerationContollers.values()) {
				String incType = r.getIncomeStreamTypeCode();
				if (incType!=null) {
					if (incType.equals("VOL")){
						hasval = true;
						break;
					}
				}
			}
			if (!hasval) {
				EventItem ev = new EventItem("http://www.vendor.example/", "PEE0003PayeeEventItem", null, null, null);
				ev.setErrorCode("FAS1040");
				ev.setSeverityCode("ERROR");
				ev.setShortDescription("If tax treatment code starts with VO or VC ("+categories.get("V")+", "+options.get("O")+" / "+options.get("C")+
						"), an income type of "+incomeTypesMap.get("VOL")+" must be provided.");
				errors.put("FAS1040", ev);
			}
		}

		// Treatments starting HR, HU or HF need a WHM stream; defaultTaxCategory gives these codes
		// to working holiday makers.
		if (taxTreatmentCode!=null&&(taxTreatmentCode.startsWith("HR")||taxTreatmentCode.startsWith("HU")||taxTreatmentCode.startsWith("HF"))) {
			boolean hasval = false;
			for (PEE0004RemunerationController r : remunerationContollers.values()) {
				String incType = r.getIncomeStreamTypeCode();
				if (incType!=null) {
					if (incType.equals("WHM")){
						hasval = true;
						break;
					}
				}
			}
			if (!hasval) {
				EventItem ev = new EventItem("http://www.vendor.example/", "PEE0003PayeeEventItem", null, null, null);
				ev.setErrorCode("FAS1050");
				ev.setSeverityCode("ERROR");
				ev.setShortDescription("If tax treatment code starts with HR, HU or HF ("+categories.get("H")+", "+options.get("R")+" / "+options.get("U")+" / "+options.get("F")+
						"), an income type of "+incomeTypesMap.get("WHM")+" must be provided.");
				errors.put("FAS1050", ev);
			}
		}

		// Treatments starting WP need an SWP stream.
		if (taxTreatmentCode!=null&&(taxTreatmentCode.startsWith("WP"))) {
			boolean hasval = false;
			for (PEE0004RemunerationController r : remunerationContollers.values()) {
				String incType = r.getIncomeStreamTypeCode();
				if (incType!=null) {
					if (incType.equals("SWP")){
						hasval = true;
						break;
					}
				}
			}
			if (!hasval) {
				EventItem ev = new EventItem("http://www.vendor.example/", "PEE0003PayeeEventItem", null, null, null);
				ev.setErrorCode("FAS1060");
				ev.setSeverityCode("ERROR");
				ev.setShortDescription("If tax treatment code starts with WP ("+categories.get("W")+", "+options.get("P")+
						"), an income type of "+incomeTypesMap.get("SWP")+" must be provided.");
				errors.put("FAS1060", ev);
			}
		}



		// Every other allowance on every cached stream must have a description; a blank one raises
		// FAS1070 once, however many there are.
		for (PEE0004RemunerationController r : remunerationContollers.values()) {
			Collection<PEE0004AllowanceOtherController> alls = r.getOtherAllowanceControllers();
			if(alls!=null){
				for(PEE0004AllowanceOtherController allc : alls){
					String desc = allc.getOtherAllowanceTypeDe();
					if (desc==null||desc.isEmpty()) {
						EventItem ev = new EventItem("http://www.vendor.example/", "PEE0003PayeeEventItem", null, null, null);
						ev.setErrorCode("FAS1070");
						ev.setSeverityCode("ERROR");
						ev.setShortDescription("A description is required for all Other allowances.");
						errors.put("FAS1070", ev);
					}
				}
			}
		}

		// The map may be empty; updateYTDTotals merges it only when it is not.
		return errors;
	}
}
