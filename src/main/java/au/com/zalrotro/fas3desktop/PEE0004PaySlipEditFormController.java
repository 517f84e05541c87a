/*
 * Works out the totals, withholding and year-to-date reporting figures for one employee pay slip,
 * and shows them in a JavaFX form. calculateTotalsNotBlocked walks the transaction, withholding,
 * super and leave line boxes in that order. It groups amounts under comma-joined keys such as
 * "SAW,Gross" or "FEI,nz,Overtime", publishes them in paySlipTotals and in the lump sum E and
 * other allowance maps, and calls calculatePAYGWithholding, calculateSuper, calculateLeave and
 * updateYTDTotals in between. The employee's TFN declaration feeds updateCounterpartyDetailsTFND,
 * defaultTaxCategory and determineTaxTreatment, which set the scale code that
 * calculatePAYGWByScale reads. updateYTDTotals fills one remuneration pane per income type, or per
 * income type and country for FEI and IAA, loaded from FXML on first use, and gathers validation
 * errors into the payee event list. firstCalcUpdate replays a cached counterparty and declaration
 * once, before the first calculation.
 */
package au.com.zalrotro.fas3desktop;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.widget.ZalrotroLabelDateLabel;
import au.com.zalrotro.widget.ZalrotroLabelLabel;

import java.time.LocalDate;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.layout.VBox;
import java.util.HashSet;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import java.util.HashMap;
import java.util.Map;
import java.util.ArrayList;
import java.util.Collection;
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
import javafx.application.Platform;
import javafx.util.Pair;

public class PEE0004PaySlipEditFormController extends PaySlipEditFormController {

    /**
     * Shows the payment basis code from the TFN declaration; updateCounterpartyDetailsTFND sets
     * it, and clears it when there is no declaration.
     */
    @FXML
    protected ZalrotroLabelLabel PaymentBasisC;
    /**
     * Holds the counterparty's cessation code. otherValidations pairs it with the employment end
     * date, and a DBXXXX tax treatment requires it to be "D".
     */
    @FXML
    protected ZalrotroLabelLabel CessationTypeC;
    /**
     * Employment start date. determineTaxTreatment measures the 28-day TFN exemption window from
     * it, and otherValidations raises FAS1090 when it is missing.
     */
    @FXML
    protected ZalrotroLabelDateLabel EmploymentStartD;
    /**
     * Employment end date; a value here without a cessation code, or a cessation code without it,
     * raises an error in both updateCounterpartyPayrollDetails and otherValidations.
     */
    @FXML
    protected ZalrotroLabelDateLabel EmploymentEndD;
    /**
     * Holds the six-character treatment code that determineTaxTreatment builds; "XXXXXX" means
     * nothing was known and otherValidations reports FAS1010.
     */
    @FXML
    protected ZalrotroLabelTaxTreatmentLabel TaxTreatmentC;
    /**
     * Displays the estimated total tax offset, which is filled only when the declaration's
     * claim-or-vary flag is "true".
     */
    @FXML
    protected ZalrotroLabelLabel TaxOffsetClaimTotalA;
    /**
     * Container for the L, O and R superannuation panes; each setter adds its pane when there is
     * an amount and removes it otherwise.
     */
    @FXML
    protected VBox superamountsvbox;
    /**
     * Container for the taxable and exempt reportable fringe benefit panes, managed the same
     * add-or-remove way.
     */
    @FXML
    protected VBox fringebenefitsamountsvbox;
    /**
     * Container for the D, F, G and W deduction panes; a null amount removes the pane, while zero
     * still shows it.
     */
    @FXML
    protected VBox deductionsamountsvbox;

    /**
     * Counterparty default income type, copied in updateCounterpartyPayrollDetails. It is used
     * when a provision has no income type or "NA", and only counts when it is non-blank and not
     * "NA".
     */
    protected String counterpartyIncomeTypeDefault;

    /**
     * Counterparty override income type. When it is non-blank and not "NA" it replaces each line's
     * income type in the allowance and lump sum buckets, and it decides which remuneration panes
     * updateYTDTotals fills.
     */
    protected String counterpartyIncomeTypeOverride;

    /**
     * Counterparty default country, used when a provision line has no country code. It is also a
     * fallback for whmCountryCode at the end of calculateTotalsNotBlocked.
     */
    protected String counterpartyCountryDefault;

    /**
     * Counterparty override country; it takes precedence for whmCountryCode and, when set, narrows
     * updateYTDTotals to that country.
     */
    protected String counterpartyCountryOverride;

    /**
     * One-letter tax scale category from defaultTaxCategory, such as R, N, F, H, S, V or D.
     * determineTaxTreatment may derive a different value locally, but it never writes back to this
     * field.
     */
    protected String categoryOfTaxScale;

    /**
     * Option letter paired with the category, for example T, N or D under R. calculatePAYGWByScale
     * reads this field, not the determined one, for the daily test.
     */
    protected String categoryOfTaxScaleOptions;

    protected String studyTrainingSupportLoans;

    /**
     * Medicare levy surcharge code from the declaration; its first character fills position four
     * of the treatment code, and it is passed on to the scale calculation.
     */
    protected String medicareLevySurcharge;

    /**
     * Medicare levy exemption code; "H" and "F" pick the half and full variants of the resident
     * and seniors scales, and its first character fills position five.
     */
    protected String medicareLevyExemption;

    /**
     * Medicare levy reduction code; its first character fills position six, and it is passed on to
     * the scale calculation.
     */
    protected String medicareLevyReduction;

    protected String TaxOffsetClaimTaxFreeThresholdI;
    /**
     * Study and training loan flag as a string; only the exact value "true" adds 'S' at position
     * three, and getHECSValue returns it unchanged.
     */
    protected String IncomeTaxPayAsYouGoWithholdingStudyAndTrainingLoanRepaymentI;
    /**
     * Estimated total tax offset amount, set only when the declaration claims or varies a tax
     * offset; getTransactionTaxOffsetValue returns it.
     */
    protected String estimatedTotalTaxOffsetAmount;
    protected String seniorsAndPensionersTaxOffsetType;
    /**
     * TFN from the declaration. When it is null or empty and the exemption code is "1" or "3",
     * determineTaxTreatment writes a placeholder into TaxFileNumberId.
     */
    protected String TaxFileNumberIdString;
    /**
     * TFN exemption type code from the declaration; determineTaxTreatment only acts on "1" and
     * "3".
     */
    protected String IdentificationExemptionDetailsTFNExemptionTypeC;
    protected String paymentBasisCString;
    /**
     * Residency status; when no TFN applies, null or "Resident" leads to option A and any other
     * value to option F.
     */
    protected String ResidencyTaxPurposesPersonStatusC;

    /**
     * While doupdates is set, replays any cached counterparty and re-derives the tax treatment
     * before the superclass handles the date change. The 28-day exemption window and the age-18
     * test in determineTaxTreatment both depend on the pay day.
     */
    @Override
    public void transactionDateChanged(ObservableValue<? extends LocalDate> observable, LocalDate oldValue, LocalDate newValue) {
        if (doupdates) {
            firstCalcUpdate();
            determineTaxTreatment();
        }
        super.transactionDateChanged(observable, oldValue, newValue);
    }

    /**
     * The last non-empty category and option that determineTaxTreatment produced, including
     * substitutions such as N after a lapsed exemption. calculatePAYGWithholding checks them for H
     * with R, and they keep their previous values when a later run yields nothing.
     */
    protected String determinedCategoryOfTaxScale = null;
    protected String determinedCategoryOfTaxScaleOptions = null;

    /**
     * Finds the provision that holds withholding for a classification, income type and country in
     * provisionObservableList, returning the first match in list order or null. An exact pass is
     * tried first; if it finds nothing, classification-specific fallbacks follow, which accept
     * equivalent income types or the PAYGW classification paired with an income type code.
     */
    @Override
    public String getProvisionIdentifierByPSClassification(final String psClassification, final String incomeType, final String countryCode) {
        // With no provision list loaded there is nothing to search, so callers get null.
        if (provisionObservableList == null) return null;
        // A null or empty classification skips every pass and falls through to the final null.
        if (psClassification != null && !psClassification.isEmpty()) {
            for (Transaction pt : provisionObservableList) {
                String ptPSClassification = pt.getProvisionTaxPSClassification();
                String ptIncomeType = pt.getProvisionIncomeType();
                // The exact pass needs both fields on the provision; provisions with no income
                // type can only be found by the fallback passes below.
                if (ptPSClassification != null &&
                        ptIncomeType != null) {
                    if (ptPSClassification.equals(psClassification) &&
                            ptIncomeType.equals(incomeType)) {
                        // FEI and IAA provisions are kept per country, so the exact pass also
                        // needs equal country codes; a null requested country never matches here.
                        if (ptIncomeType.equals("FEI") || ptIncomeType.equals("IAA")) {
                            String ptCountryCode = pt.getProvisionCountryCode();
                            if (ptCountryCode != null && ptCountryCode.equals(countryCode)) {
                                return pt.getProvisionIdentifier();
                            }
                        } else if (ptIncomeType.equals("WHM")) {
                            String ptCountryCode = pt.getProvisionCountryCode();
                            if (ptCountryCode != null && ptCountryCode.equals(countryCode)) {
                                return pt.getProvisionIdentifier();
                            } else if ((ptCountryCode == null || ptCountryCode.isEmpty()) &&
                                    (countryCode == null || countryCode.isEmpty())) {
                                return pt.getProvisionIdentifier();
                            }
                        } else {
                            return pt.getProvisionIdentifier();
                        }
                    }
                }
            }
            // When the exact pass fails, SAW, CHP, NA and blank income types are treated as one
            // pool, first on the same classification and then on PAYGW with narrower pools. For
            // example, a request for PAYG_Individual_Non_Business with SAW, when only a PAYGW
            // provision with CHP exists, fails the first four loops and is matched by the final
            // SAW-and-CHP loop. A WHM request never matches here, because WHM is outside every
            // pool.
            if (psClassification.equals("PAYG_Individual_Non_Business") || psClassification.equals("PAYGW")) {
                // same classification, SAW,CHP combined
                for (Transaction pt : provisionObservableList) {
                    String ptPSClassification = pt.getProvisionTaxPSClassification();
                    String ptIncomeType = pt.getProvisionIncomeType();
                    if (ptPSClassification != null &&
                            ptPSClassification.equals(psClassification) &&
                            (incomeType == null || incomeType.equals("NA") || incomeType.equals("SAW") || incomeType.equals("CHP") || incomeType.isEmpty()) &&
                            (ptIncomeType == null || ptIncomeType.isEmpty() || ptIncomeType.equals("SAW") || ptIncomeType.equals("CHP") || ptIncomeType.equals("NA"))) {
                        return pt.getProvisionIdentifier();
                    }
                }
                // PAYGW,SAW combined
                for (Transaction pt : provisionObservableList) {
                    // PAYGW with SAW, NA or blank on both sides; a CHP request or a CHP provision
                    // is rejected here and left to the later loops.
                    String ptPSClassification = pt.getProvisionTaxPSClassification();
                    String ptIncomeType = pt.getProvisionIncomeType();
                    if (ptPSClassification != null &&
                            ptPSClassification.equals("PAYGW") &&
                            (incomeType == null || incomeType.equals("NA") || incomeType.equals("SAW") || incomeType.isEmpty()) &&
                            (ptIncomeType == null || ptIncomeType.isEmpty() || ptIncomeType.equals("SAW") || ptIncomeType.equals("NA"))) {
                        return pt.getProvisionIdentifier();
                    }
                }
                // PAYGW,CHP combined
                for (Transaction pt : provisionObservableList) {
                    // PAYGW with CHP, NA or blank on both sides.
                    String ptPSClassification = pt.getProvisionTaxPSClassification();
                    String ptIncomeType = pt.getProvisionIncomeType();
                    if (ptPSClassification != null &&
                            ptPSClassification.equals("PAYGW") &&
                            (incomeType == null || incomeType.equals("NA") || incomeType.equals("CHP") || incomeType.isEmpty()) &&
                            (ptIncomeType == null || ptIncomeType.isEmpty() || ptIncomeType.equals("CHP") || ptIncomeType.equals("NA"))) {
                        return pt.getProvisionIdentifier();
                    }
                }
                // PAYGW,NA combined
                for (Transaction pt : provisionObservableList) {
                    // PAYGW where both sides are NA or blank, so a provision carrying any real
                    // income type is passed over.
                    String ptPSClassification = pt.getProvisionTaxPSClassification();
                    String ptIncomeType = pt.getProvisionIncomeType();
                    if (ptPSClassification != null &&
                            ptPSClassification.equals("PAYGW") &&
                            (incomeType == null || incomeType.equals("NA") || incomeType.isEmpty()) &&
                            (ptIncomeType == null || ptIncomeType.isEmpty() || ptIncomeType.equals("NA"))) {
                        return pt.getProvisionIdentifier();
                    }
                }
                // PAYGW,SAW,CHP combined
                for (Transaction pt : provisionObservableList) {
                    // The widest PAYGW pool, accepting SAW and CHP on either side, so it is tried
                    // last.
                    String ptPSClassification = pt.getProvisionTaxPSClassification();
                    String ptIncomeType = pt.getProvisionIncomeType();
                    if (ptPSClassification != null &&
                            ptPSClassification.equals("PAYGW") &&
                            (incomeType == null || incomeType.equals("NA") || incomeType.equals("SAW") || incomeType.equals("CHP") || incomeType.isEmpty()) &&
                            (ptIncomeType == null || ptIncomeType.isEmpty() || ptIncomeType.equals("SAW") || ptIncomeType.equals("CHP") || ptIncomeType.equals("NA"))) {
                        return pt.getProvisionIdentifier();
                    }
                }
            }
            // Gross requests get the same pooled fallbacks, but always on the Gross classification
            // itself, never on PAYGW.
            if (psClassification.equals("Gross")) {
                // Gross,SAW combined
                for (Transaction pt : provisionObservableList) {
                    String ptPSClassification = pt.getProvisionTaxPSClassification();
                    String ptIncomeType = pt.getProvisionIncomeType();
                    if (ptPSClassification != null &&
                            ptPSClassification.equals(psClassification) &&
                            (incomeType == null || incomeType.equals("NA") || incomeType.equals("SAW") || incomeType.isEmpty()) &&
                            (ptIncomeType == null || ptIncomeType.isEmpty() || ptIncomeType.equals("SAW") || ptIncomeType.equals("NA"))) {
                        return pt.getProvisionIdentifier();
                    }
                }
                // Gross,CHP combined
                for (Transaction pt : provisionObservableList) {
                    String ptPSClassification = pt.getProvisionTaxPSClassification();
                    String ptIncomeType = pt.getProvisionIncomeType();
                    if (ptPSClassification != null &&
                            ptPSClassification.equals(psClassification) &&
                            (incomeType == null || incomeType.equals("NA") || incomeType.equals("CHP") || incomeType.isEmpty()) &&
                            (ptIncomeType == null || ptIncomeType.isEmpty() || ptIncomeType.equals("CHP") || ptIncomeType.equals("NA"))) {
                        return pt.getProvisionIdentifier();
                    }
                }
                // Gross,NA combined
                for (Transaction pt : provisionObservableList) {
                    String ptPSClassification = pt.getProvisionTaxPSClassification();
                    String ptIncomeType = pt.getProvisionIncomeType();
                    if (ptPSClassification != null &&
                            ptPSClassification.equals(psClassification) &&
                            (incomeType == null || incomeType.equals("NA") || incomeType.isEmpty()) &&
                            (ptIncomeType == null || ptIncomeType.isEmpty() || ptIncomeType.equals("NA"))) {
                        return pt.getProvisionIdentifier();
                    }
                }
                // Gross,SAW,CHP combined
                for (Transaction pt : provisionObservableList) {
                    String ptPSClassification = pt.getProvisionTaxPSClassification();
                    String ptIncomeType = pt.getProvisionIncomeType();
                    if (ptPSClassification != null &&
                            ptPSClassification.equals(psClassification) &&
                            (incomeType == null || incomeType.equals("NA") || incomeType.equals("SAW") || incomeType.equals("CHP") || incomeType.isEmpty()) &&
                            (ptIncomeType == null || ptIncomeType.isEmpty() || ptIncomeType.equals("SAW") || ptIncomeType.equals("CHP") || ptIncomeType.equals("NA"))) {
                        return pt.getProvisionIdentifier();
                    }
                }
            } else if (psClassification.equals("PAYG_Voluntary_Agreement")) {
                // Accepts either PAYGW paired with VOL, or any provision classified directly as
                // PAYG_Voluntary_Agreement whatever its income type.
                for (Transaction pt : provisionObservableList) {
                    String ptPSClassification = pt.getProvisionTaxPSClassification();
                    String ptIncomeType = pt.getProvisionIncomeType();
                    if ((ptPSClassification != null && ptIncomeType != null &&
                            ptPSClassification.equals("PAYGW") && ptIncomeType.equals("VOL")) ||
                            (ptPSClassification != null && ptPSClassification.equals("PAYG_Voluntary_Agreement"))) {
                        return pt.getProvisionIdentifier();
                    }
                }
            } else if (psClassification.equals("PAYG_Labour_Hire")) {
                // Same pattern for labour hire: PAYGW with LAB, or the PAYG_Labour_Hire
                // classification.
                for (Transaction pt : provisionObservableList) {
                    String ptPSClassification = pt.getProvisionTaxPSClassification();
                    String ptIncomeType = pt.getProvisionIncomeType();
                    if ((ptPSClassification != null && ptIncomeType != null &&
                            ptPSClassification.equals("PAYGW") && ptIncomeType.equals("LAB")) ||
                            (ptPSClassification != null && ptPSClassification.equals("PAYG_Labour_Hire"))) {
                        return pt.getProvisionIdentifier();
                    }
                }
            } else if (psClassification.equals("PAYG_Specified")) {
                // Same pattern for other specified payments: PAYGW with OSP, or the PAYG_Specified
                // classification.
                for (Transaction pt : provisionObservableList) {
                    String ptPSClassification = pt.getProvisionTaxPSClassification();
                    String ptIncomeType = pt.getProvisionIncomeType();
                    if ((ptPSClassification != null && ptIncomeType != null &&
                            ptPSClassification.equals("PAYGW") && ptIncomeType.equals("OSP")) ||
                            (ptPSClassification != null && ptPSClassification.equals("PAYG_Specified"))) {
                        return pt.getProvisionIdentifier();
                    }
                }
            } else if (psClassification.equals("PAYGW") && incomeType != null && incomeType.equals("WHM")) {
                // PAYGW,WHM matched by country
                for (Transaction pt : provisionObservableList) {
                    // PAYGW with WHM, or PAYG_Working_Holiday, but only with an equal non-null
                    // country. Unlike the exact pass, blank does not match blank here.
                    String ptPSClassification = pt.getProvisionTaxPSClassification();
                    String ptIncomeType = pt.getProvisionIncomeType();
                    String ptCountryCode = pt.getProvisionCountryCode();
                    if (((ptPSClassification != null && ptIncomeType != null &&
                            ptPSClassification.equals("PAYGW") && ptIncomeType.equals("WHM")) ||
                            (ptPSClassification != null && ptPSClassification.equals("PAYG_Working_Holiday"))) &&
                            ptCountryCode != null && ptCountryCode.equals(countryCode)) {
                        return pt.getProvisionIdentifier();
                    }
                }
            } else if (psClassification.equals("PAYG_Working_Holiday")) {
                // Working holiday requests by the dedicated classification ignore the country, so
                // the first PAYGW WHM or PAYG_Working_Holiday provision in the list wins.
                for (Transaction pt : provisionObservableList) {
                    String ptPSClassification = pt.getProvisionTaxPSClassification();
                    String ptIncomeType = pt.getProvisionIncomeType();
                    if ((ptPSClassification != null && ptIncomeType != null &&
                            ptPSClassification.equals("PAYGW") && ptIncomeType.equals("WHM")) ||
                            (ptPSClassification != null && ptPSClassification.equals("PAYG_Working_Holiday"))) {
                        return pt.getProvisionIdentifier();
                    }
                }
            } else if (psClassification.equals("PAYG_JPDA")) {
                // JPDA withholding: PAYGW with JPD, or the PAYG_JPDA classification.
                for (Transaction pt : provisionObservableList) {
                    String ptPSClassification = pt.getProvisionTaxPSClassification();
                    String ptIncomeType = pt.getProvisionIncomeType();
                    if ((ptPSClassification != null && ptIncomeType != null &&
                            ptPSClassification.equals("PAYGW") && ptIncomeType.equals("JPD")) ||
                            (ptPSClassification != null && ptPSClassification.equals("PAYG_JPDA"))) {
                        return pt.getProvisionIdentifier();
                    }
                }
            } else if (psClassification.equals("PAYG_JPDA_Foreign_Withholding")) {
                // JPDA foreign withholding maps to Foreign_Tax_Withheld with JPD, or to its own
                // classification.
                for (Transaction pt : provisionObservableList) {
                    String ptPSClassification = pt.getProvisionTaxPSClassification();
                    String ptIncomeType = pt.getProvisionIncomeType();
                    if ((ptPSClassification != null && ptIncomeType != null &&
                            ptPSClassification.equals("Foreign_Tax_Withheld") && ptIncomeType.equals("JPD")) ||
                            (ptPSClassification != null && ptPSClassification.equals("PAYG_JPDA_Foreign_Withholding"))) {
                        return pt.getProvisionIdentifier();
                    }
                }
            } else if (psClassification.equals("PAYG_Foreign_Resident")) {
                // FEI matched by country
                for (Transaction pt : provisionObservableList) {
                    // Foreign resident withholding: PAYGW with FEI, or PAYG_Foreign_Resident, and
                    // in both cases the country must equal the requested one.
                    String ptPSClassification = pt.getProvisionTaxPSClassification();
                    String ptIncomeType = pt.getProvisionIncomeType();
                    String ptCountryCode = pt.getProvisionCountryCode();
                    if ((ptPSClassification != null && ptIncomeType != null &&
                            ptPSClassification.equals("PAYGW") && ptIncomeType.equals("FEI") &&
                            ptCountryCode != null && ptCountryCode.equals(countryCode)) ||
                            (ptPSClassification != null && ptPSClassification.equals("PAYG_Foreign_Resident") &&
                                    ptCountryCode != null && ptCountryCode.equals(countryCode))) {
                        return pt.getProvisionIdentifier();
                    }
                }
            } else if (psClassification.equals("Foreign_Tax_Withheld")) {
                // Reached only after the exact pass failed, for example when no FEI foreign-tax
                // provision exists for the requested country; the first FEI Foreign_Tax_Withheld
                // provision is then taken whatever its country.
                for (Transaction pt : provisionObservableList) {
                    String ptPSClassification = pt.getProvisionTaxPSClassification();
                    String ptIncomeType = pt.getProvisionIncomeType();
                    if (ptPSClassification != null &&
                            ptIncomeType != null &&
                            ptPSClassification.equals("Foreign_Tax_Withheld") &&
                            ptIncomeType.equals("FEI")) {
                        return pt.getProvisionIdentifier();
                    }
                }
            }
        }
        // No pass matched, or the classification has no fallback branch, such as the PAYG_ETP_*
        // codes, which only the exact pass can find.
        return null;
    }

    /**
     * Income types whose earnings are pooled into a single individual non-business withholding
     * calculation. The order matters: the first one with amounts becomes paygwIncomeType.
     */
    protected String[] paygwCombineIncomeTypes = new String[]{"SAW", "CHP"};
    /**
     * Income types that can carry ETP amounts, in the order getFirstProvisionAndAmount tries them,
     * so SAW provisions are preferred over later types.
     */
    protected String[] etpPaygwIncomeTypes = new String[]{"SAW", "CHP", "IAA", "WHM", "SWP", "FEI", "JPD"};

    /**
     * True only for a non-empty value listed in paygwCombineIncomeTypes; null, empty and "NA" all
     * give false.
     */
    protected boolean isPaygwCombineIncomeType(String testIncomeType) {
        if (testIncomeType != null && !testIncomeType.isEmpty()) {
            for (String incomeType : paygwCombineIncomeTypes) {
                if (incomeType.equals(testIncomeType)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * True only for a non-empty value listed in etpPaygwIncomeTypes; callers use it to reject
     * override or default income types that cannot hold ETP amounts.
     */
    protected boolean isEtpPaygwIncomeTypes(String testIncomeType) {
        if (testIncomeType != null && !testIncomeType.isEmpty()) {
            for (String incomeType : etpPaygwIncomeTypes) {
                if (incomeType.equals(testIncomeType)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Sums the two component classifications of one ETP code across every ETP income type, and per
     * country for FEI and IAA. It picks the withholding provision for the first type that has an
     * amount and a provision, then lets a valid counterparty override or default replace that
     * choice. Returns the provision id and the total, either of which may be null.
     */
    protected Pair<String, Double> getFirstProvisionAndAmount(final String grossPSClassificationOne,
                                                              final String grossPSClassificationTwo,
                                                              final String paygwClassification) {
        // The first provision found stays fixed; later income types still add to the total.
        String firstProvision = null;
        String firstIncomeType = null;
        Double etp_total = null;
        for (String incomeType : etpPaygwIncomeTypes) {
            // getCountrySpecificCountries never returns null, since it builds the map when the
            // static field is empty. FEI and IAA therefore always take the per-country branch, and
            // this branch handles the other five types.
            if ((!incomeType.equals("FEI") && !incomeType.equals("IAA")) || getCountrySpecificCountries() == null) {
                // etp_total is cumulative across income types. Once any earlier type has an
                // amount, the test below passes for every later type as well, and the lookup
                // repeats until some provision is found.
                etp_total = addDouble(etp_total,
                        getCombinedPaySlipAndOtherTotal(null, incomeType + "," + grossPSClassificationOne));
                etp_total = addDouble(etp_total,
                        getCombinedPaySlipAndOtherTotal(null, incomeType + "," + grossPSClassificationTwo));
                if (etp_total != null) {
                    if (firstProvision == null) {
                        // WHM provisions are matched by the pay slip's WHM country. The other
                        // types here pass a null country, which matches in the exact pass for any
                        // type except FEI and IAA.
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
            } else {
                // Each country adds its own keys, for example
                // "FEI,nz,Superannuation_Employment_Termination_Taxable_Component_B", and passes
                // its country so the exact pass can match a country-specific provision.
                for (String countryCode : getCountrySpecificCountries().keySet()) {
                    etp_total = addDouble(etp_total,
                            getCombinedPaySlipAndOtherTotal(null, incomeType + "," + countryCode + "," + grossPSClassificationOne));
                    etp_total = addDouble(etp_total,
                            getCombinedPaySlipAndOtherTotal(null, incomeType + "," + countryCode + "," + grossPSClassificationTwo));
                    if (etp_total != null) {
                        if (firstProvision == null) {
                            firstProvision = getProvisionIdentifierByPSClassification(paygwClassification, incomeType, countryCode);
                            if (firstProvision != null) {
                                firstIncomeType = incomeType;
                            }
                        }
                    }
                }
            }
        }
        // The found provision is kept when the first matching type is FEI, IAA or WHM, or when the
        // override is missing, "NA" or not an ETP type. Only a valid override with a different
        // first type reaches the override branch.
        if ((firstIncomeType != null &&
                (firstIncomeType.equals("FEI") ||
                        firstIncomeType.equals("IAA") ||
                        firstIncomeType.equals("WHM"))) ||
                counterpartyIncomeTypeOverride == null ||
                counterpartyIncomeTypeOverride.isEmpty() ||
                counterpartyIncomeTypeOverride.equals("NA") ||
                !isEtpPaygwIncomeTypes(counterpartyIncomeTypeOverride)) { // invalid counterparty override value or FEI, IAA, WHM as first income type found
            // The default only fills a gap: nothing was found, the first type is not
            // country-bound, and the default is a valid ETP type. It is looked up with a null
            // country, so an FEI or IAA default cannot match.
            if ((firstProvision == null || firstProvision.isEmpty()) &&
                    (firstIncomeType == null ||
                            (!firstIncomeType.equals("FEI") &&
                                    !firstIncomeType.equals("IAA") &&
                                    !firstIncomeType.equals("WHM"))) && // ensure default is not FEI, IAA or WHM provision
                    counterpartyIncomeTypeDefault != null &&
                    !counterpartyIncomeTypeDefault.isEmpty() &&
                    !counterpartyIncomeTypeDefault.equals("NA") &&
                    isEtpPaygwIncomeTypes(counterpartyIncomeTypeDefault)) {
                // return counterparty default
                String defaultProvisionIdentifier = getProvisionIdentifierByPSClassification(paygwClassification, counterpartyIncomeTypeDefault, null);
                // An empty or null lookup leaves firstProvision as it was, possibly null, rather
                // than blanking it.
                if (defaultProvisionIdentifier != null && !defaultProvisionIdentifier.isEmpty()) {
                    firstProvision = defaultProvisionIdentifier;
                }
            }
        } else { // valid override and first income type is not FEI, IAA or WHM
            // return counterparty override
            String overrideProvisionIdentifier = getProvisionIdentifierByPSClassification(paygwClassification, counterpartyIncomeTypeOverride, null);
            // A valid override replaces the found provision only when its own lookup succeeds;
            // otherwise the first found provision is still returned.
            if (overrideProvisionIdentifier != null && !overrideProvisionIdentifier.isEmpty()) {
                firstProvision = overrideProvisionIdentifier;
            }
        }
        // Both parts may be null: the key when no provision matched, and the value when no ETP
        // amounts exist for this code.
        return new Pair<>(firstProvision, etp_total);
    }

    /**
     * Turns the declaration's category and option into a withholding scale code and a
     * six-character treatment code. It works on local copies, so the TFN-exemption substitutions
     * below never overwrite the stored declaration values, and it records what it used in the
     * determined* fields.
     */
    protected void determineTaxTreatment() {
        String categoryOfTaxScale = this.categoryOfTaxScale;
        String categoryOfTaxScaleOptions = this.categoryOfTaxScaleOptions;

        // Exemption "1" applies only while no TFN is held. If the pay day or the start date is
        // unknown, nothing is substituted and the declaration's category is used as is.
        if ((this.TaxFileNumberIdString == null || this.TaxFileNumberIdString.isEmpty()) &&
            (this.IdentificationExemptionDetailsTFNExemptionTypeC != null && this.IdentificationExemptionDetailsTFNExemptionTypeC.equals("1"))) {
            // Employee has claimed the TFN Exemption
            LocalDate payDay = this.transactionDate.getLocalDate();
            // The window is strict: with a start on day 0, plusDays(28) is day 28, so a pay day on
            // day 27 is inside it and one on day 28 is not.
            LocalDate startDate = this.EmploymentStartD.getLocalDate();
            if (payDay != null && startDate != null) {
                LocalDate startDatePlus28Days = startDate.plusDays(28);
                // An H category keeps H and only switches its option to F once the window has
                // passed; every other category becomes N with A or F by residency.
                if (categoryOfTaxScale != null && categoryOfTaxScale.equals("H")) {
                    if (payDay.isBefore(startDatePlus28Days)) {
                        // Within the first 28 days of employment assume '111 111 111'
                        this.TaxFileNumberId.setZalrotroElementValue("111111111");
                    } else {
                        // In this case it should assume '000000000'
                        categoryOfTaxScaleOptions = "F";
                        this.TaxFileNumberId.setZalrotroElementValue("000000000");
                    }
                } else {
                    if (payDay.isBefore(startDatePlus28Days)) {
                        // Within the first 28 days of employment assume '111 111 111'
                        this.TaxFileNumberId.setZalrotroElementValue("111111111");
                    } else {
                        // In this case it should assume '000000000'
                        // N-A or N-F depends on the Residency Tax Purposes Person Status C.
                        // Null and Resident both translate to N-A, anything else to N-F.
                        categoryOfTaxScale = "N";
                        // Same residency rule as the H-less exemption case below: null or
                        // "Resident" gives A, anything else gives F.
                        if (this.ResidencyTaxPurposesPersonStatusC == null || this.ResidencyTaxPurposesPersonStatusC.equals("Resident")) {
                            categoryOfTaxScaleOptions = "A";
                        } else {
                            categoryOfTaxScaleOptions = "F";
                        }
                        this.TaxFileNumberId.setZalrotroElementValue("000000000");
                    }
                }
            }
        } else if ((this.TaxFileNumberIdString == null || this.TaxFileNumberIdString.isEmpty()) &&
            (this.IdentificationExemptionDetailsTFNExemptionTypeC != null && this.IdentificationExemptionDetailsTFNExemptionTypeC.equals("3"))) {
            // Employee has claimed the TFN Exemption under 18.
            LocalDate payDay = this.transactionDate.getLocalDate();
            // Exemption "3" depends on the birth date; if the pay day or the birth date is
            // unknown, the declaration's category stands.
            LocalDate dob = this.BirthDate.getLocalDate();
            if (payDay != null && dob != null) {
                LocalDate dobPlus18Years = dob.plusYears(18);
                // isAfter is strict, so someone paid the day before their eighteenth birthday gets
                // the placeholder, while on the birthday itself they move to the no-TFN scale.
                if (dobPlus18Years.isAfter(payDay)) {
                    // We are below 18 years of age
                    this.TaxFileNumberId.setZalrotroElementValue("333333333");
                } else {
                    // We are 18 years of age or older
                    // In this case it should assume '000000000'
                    // N-A or N-F depends on the Residency Tax Purposes Person Status C.
                    // Null and Resident both translate to N-A, anything else to N-F.
                    categoryOfTaxScale = "N";
                    if (this.ResidencyTaxPurposesPersonStatusC == null || this.ResidencyTaxPurposesPersonStatusC.equals("Resident")) {
                        categoryOfTaxScaleOptions = "A";
                    } else {
                        categoryOfTaxScaleOptions = "F";
                    }
                    this.TaxFileNumberId.setZalrotroElementValue("000000000");
                }
            }
        }

        // Now let's use those to determine how to calculate the taxation
        // if we know the category and option
        if (categoryOfTaxScale != null && !categoryOfTaxScale.isEmpty() &&
                categoryOfTaxScaleOptions != null && !categoryOfTaxScaleOptions.isEmpty()) {
            // Scale selection needs both letters; an unknown pair, or either letter missing, falls
            // back to "ato_taxscale4_res".
            if (categoryOfTaxScale.equals("R") && categoryOfTaxScaleOptions.equals("T")) {
                // Resident, tax free threshold is being claimed
                if (this.medicareLevyExemption != null && this.medicareLevyExemption.equals("H")) {
                    // Half Medicare Levy
                    setTransactionProvisionScaleCode("ato_taxscale6");
                } else if (this.medicareLevyExemption != null && this.medicareLevyExemption.equals("F")) {
                    // Full Medicare Levy Exemption
                    setTransactionProvisionScaleCode("ato_taxscale5");
                } else {
                    // Standard Medicare Levy
                    setTransactionProvisionScaleCode("ato_taxscale2");
                }
            } else if (categoryOfTaxScale.equals("R") && categoryOfTaxScaleOptions.equals("N")) {
                // Resident, tax free threshold not claimed
                setTransactionProvisionScaleCode("ato_taxscale1");
            } else if (categoryOfTaxScale.equals("R") && categoryOfTaxScaleOptions.equals("D")) {
                // Resident, tax free threshold claimed daily
                if (this.medicareLevyExemption != null && this.medicareLevyExemption.equals("H")) {
                    // Half Medicare Levy
                    setTransactionProvisionScaleCode("ato_taxscale6");
                } else if (this.medicareLevyExemption != null && this.medicareLevyExemption.equals("F")) {
                    // Full Medicare Levy Exemption
                    setTransactionProvisionScaleCode("ato_taxscale5");
                } else {
                    // Standard Medicare Levy
                    setTransactionProvisionScaleCode("ato_taxscale2");
                }
            } else if (categoryOfTaxScale.equals("N") && categoryOfTaxScaleOptions.equals("A")) {
                // No TFN, resident
                setTransactionProvisionScaleCode("ato_taxscale4_res");
            } else if (categoryOfTaxScale.equals("N") && categoryOfTaxScaleOptions.equals("F")) {
                // No TFN, foreign resident
                setTransactionProvisionScaleCode("ato_taxscale4_forres");
            } else if (categoryOfTaxScale.equals("F") && categoryOfTaxScaleOptions.equals("F")) {
                // The F-F, H-F, H-R and H-U pairs below all share "ato_taxscale3"; any medicare
                // exemption makes no difference for them.
                setTransactionProvisionScaleCode("ato_taxscale3");
            } else if (categoryOfTaxScale.equals("H") && categoryOfTaxScaleOptions.equals("F")) {
                setTransactionProvisionScaleCode("ato_taxscale3");
            } else if (categoryOfTaxScale.equals("H") && categoryOfTaxScaleOptions.equals("R")) {
                setTransactionProvisionScaleCode("ato_taxscale3");
            } else if (categoryOfTaxScale.equals("H") && categoryOfTaxScaleOptions.equals("U")) {
                setTransactionProvisionScaleCode("ato_taxscale3");
            } else if (categoryOfTaxScale.equals("S") && categoryOfTaxScaleOptions.equals("S")) {
                // Senior Australian Single
                if (this.medicareLevyExemption != null && this.medicareLevyExemption.equals("H")) {
                    // Half Medicare Levy Exemption
                    setTransactionProvisionScaleCode("ato_seniors_single_h");
                } else if (this.medicareLevyExemption != null && this.medicareLevyExemption.equals("F")) {
                    // Full Medicare Levy Exemption
                    setTransactionProvisionScaleCode("ato_seniors_single_f");
                } else {
                    // No Medicare Levy Exemption
                    setTransactionProvisionScaleCode("ato_seniors_single");
                }
            } else if (categoryOfTaxScale.equals("S") && categoryOfTaxScaleOptions.equals("M")) {
                // Senior Australian Couple
                if (this.medicareLevyExemption != null && this.medicareLevyExemption.equals("H")) {
                    // Half Medicare Levy Exemption
                    setTransactionProvisionScaleCode("ato_seniors_couple_h");
                } else if (this.medicareLevyExemption != null && this.medicareLevyExemption.equals("F")) {
                    // Full Medicare Levy Exemption
                    setTransactionProvisionScaleCode("ato_seniors_couple_f");
                } else {
                    // No Medicare Levy Exemption
                    setTransactionProvisionScaleCode("ato_seniors_couple");
                }
            } else if (categoryOfTaxScale.equals("S") && categoryOfTaxScaleOptions.equals("I")) {
                // Senior Australian Illness Separated
                if (this.medicareLevyExemption != null && this.medicareLevyExemption.equals("H")) {
                    // Half Medicare Levy Exemption
                    setTransactionProvisionScaleCode("ato_seniors_illness_separated_h");
                } else if (this.medicareLevyExemption != null && this.medicareLevyExemption.equals("F")) {
                    // Full Medicare Levy Exemption
                    setTransactionProvisionScaleCode("ato_seniors_illness_separated_f");
                } else {
                    // No Medicare Levy Exemption
                    setTransactionProvisionScaleCode("ato_seniors_illness_separated");
                }
            } else {
                // Fall back to the default scale
                setTransactionProvisionScaleCode("ato_taxscale4_res");
            }
        } else {
            // Fall back to the default scale
            setTransactionProvisionScaleCode("ato_taxscale4_res");
        }


        // Now set the TaxTreatmentC by combining all the values together.
        // Each position defaults to 'X' when its value is unknown:
        // category of tax scale, category option, study and training loan ('S'),
        // medicare levy surcharge, medicare levy exemption, medicare levy reduction.
        
        char[] taxTreatmentCode = 
            new char[] {
                'X', // categoryOfTaxScale,
                'X', // categoryOfTaxScaleOptions,
                'X', // studyAndTrainingLoanRepayment,
                'X', // medicareLevySurcharge,
                'X', // medicareLevyExemption,
                'X' // medicareLevyReduction
            };
                
        // Each position is filled only from a non-empty value, taking its first character. For
        // example R, T, loan "true", exemption "H" and no surcharge or reduction give "RTSXHX".
        if (categoryOfTaxScale != null && !categoryOfTaxScale.isEmpty()) {
            taxTreatmentCode[0] = categoryOfTaxScale.charAt(0);
            this.determinedCategoryOfTaxScale = categoryOfTaxScale;
        }

        // The determined fields are updated only here, so an empty category or option leaves their
        // previous values in place.
        if (categoryOfTaxScaleOptions != null && !categoryOfTaxScaleOptions.isEmpty()) {
            taxTreatmentCode[1] = categoryOfTaxScaleOptions.charAt(0);
            this.determinedCategoryOfTaxScaleOptions = categoryOfTaxScaleOptions;
        }

        // Anything other than the exact string "true", including "TRUE" or "yes", leaves an 'X' at
        // this position.
        if (this.IncomeTaxPayAsYouGoWithholdingStudyAndTrainingLoanRepaymentI != null
                && !this.IncomeTaxPayAsYouGoWithholdingStudyAndTrainingLoanRepaymentI.isEmpty()
                && this.IncomeTaxPayAsYouGoWithholdingStudyAndTrainingLoanRepaymentI.equals("true")) {
            taxTreatmentCode[2] = 'S';
        }

        if (this.medicareLevySurcharge != null && !this.medicareLevySurcharge.isEmpty()) {
            taxTreatmentCode[3] = this.medicareLevySurcharge.charAt(0);
        }

        if (this.medicareLevyExemption != null && !this.medicareLevyExemption.isEmpty()) {
            taxTreatmentCode[4] = this.medicareLevyExemption.charAt(0);
        }

        if (this.medicareLevyReduction != null && !this.medicareLevyReduction.isEmpty()) {
            taxTreatmentCode[5] = this.medicareLevyReduction.charAt(0);
        }

        // Written on every run, including runs with no declaration, which yield "XXXXXX" unless a
        // medicare value survives.
        this.TaxTreatmentC.setZalrotroElementValue(new String(taxTreatmentCode));
    }

    /**
     * Returns the raw loan flag string, not a boolean, for the scale calculation.
     */
    @Override
    protected String getHECSValue() {
        return this.IncomeTaxPayAsYouGoWithholdingStudyAndTrainingLoanRepaymentI;
    }

    /**
     * This pay slip type passes no SFSS value to the scale calculation.
     */
    @Override
    protected String getSFSSValue() {
        return null;
    }

    /**
     * Null unless the declaration claims or varies a tax offset.
     */
    @Override
    protected String getTransactionTaxOffsetValue() {
        return this.estimatedTotalTaxOffsetAmount;
    }

    protected String getMedicareLevyReductionValue() {
        return this.medicareLevyReduction;
    }

    protected String getMedicareLevySurchargeValue() {
        return this.medicareLevySurcharge;
    }

    /**
     * Withholding for one taxable amount under the current scale code. The declaration fields R
     * and D with scale 2 or 7 take a daily path based on timesheet days; everything else goes
     * through the general overload with the declaration's loan, offset and medicare values.
     */
    @Override
    public Integer calculatePAYGWByScale(Double paygwTaxableAmount) throws Exception {
        // Reads the scale code back from the form element, so it reflects the last
        // setTransactionProvisionScaleCode call made by determineTaxTreatment.
        String taxScale = this.transactionProvisionScaleCode.getZalrotroElementValue();
        LocalDate payDay = this.transactionDate.getLocalDate();
        String payFrequency = this.transactionPayFrequency.getZalrotroElementValue();
        // Checks the stored declaration category and options, not the determined ones, so a lapsed
        // exemption's substitution does not turn this path off.
        if (taxScale != null &&
                (taxScale.equals("ato_taxscale2") || taxScale.equals("ato_taxscale7")) &&
                this.categoryOfTaxScale != null &&
                this.categoryOfTaxScale.equals("R") &&
                this.categoryOfTaxScaleOptions != null &&
                this.categoryOfTaxScaleOptions.equals("D")) {
            // Daily scale: the amount covers the full work period, so split it
            // across the distinct days worked, withhold per day on ato_taxscale2
            // and multiply back by the number of days.
            // Get the dates from the time sheet lines.
            HashSet<LocalDate> dates = new HashSet<>();
            // The set keeps each start date once, so several lines on the same day count as one
            // day worked.
            if (this.timesheetlinevboxes != null) {
                ObservableList<Node> tsoln = this.timesheetlinevboxes.getChildren();
                for(Node n : tsoln) {
                    if (n instanceof PaySlipTimeSheetLineEditVBox) {
                        PaySlipTimeSheetLineEditVBox tsl = ((PaySlipTimeSheetLineEditVBox)n);
                        dates.add(tsl.getStartDate());
                    }
                }
            }

            if (dates.size() > 0) {
                int days = dates.size();
                // Example: 500.00 over three distinct dates gives about 166.67 per day, kept
                // unrounded. If the daily withholding comes back as 21, the result below is 63,
                // always a whole multiple of the day count.
                Double dailyAmount = paygwTaxableAmount / days;
                Integer dailyWithholding = 
                        this.calculatePAYGWByScaleDaily(
                                dailyAmount, 
                                "ato_taxscale2", 
                                payDay);
                return (dailyWithholding * days);
            } else {
                // With no timesheet lines there is no day count, so this throws; calculatePAYG_IAA
                // sets its sentinel line and rethrows it.
                throw new Exception("Cannot calculate daily tax as the number of days is unknown. Enter the time sheet lines so that the software can calculate the number of days worked");
            }
        } else {
            // Passes through every declaration-derived value this class holds: loan flag, SFSS
            // (always null), offset, medicare reduction and surcharge.
            return this.calculatePAYGWByScale(paygwTaxableAmount,
                    taxScale,
                    payDay,
                    payFrequency,
                    getHECSValue(),
                    getSFSSValue(),
                    getTransactionTaxOffsetValue(),
                    getMedicareLevyReductionValue(),
                    getMedicareLevySurchargeValue());
        }
    }

    /**
     * Accumulates one lump sum E amount for one year, with the income type and country it belongs
     * to. calculateTotalsNotBlocked keys these buckets as income type, optional country for FEI
     * and IAA, then year.
     */
    public static class LumpSumEValues {
        /**
         * The year text, taken from the provision's STP additional info; lines without it never
         * create a bucket.
         */
        String year;
        String incomeType;
        String countryCode;
        Double amount;

        /**
         * @param year the year to set
         */
        public void setYear(String year) {
            this.year = year;
        }

        /**
         * @return the year
         */
        public String getYear() {
            return year;
        }

        /**
         * @param incomeType the incomeType to set
         */
        public void setIncomeType(String incomeType) {
            this.incomeType = incomeType;
        }

        /**
         * @return the incomeType
         */
        public String getIncomeType() {
            return incomeType;
        }

        /**
         * @param countryCode the countryCode to set
         */
        public void setCountryCode(String countryCode) {
            this.countryCode = countryCode;
        }

        /**
         * @return the countryCode
         */
        public String getCountryCode() {
            return countryCode;
        }

        /**
         * @param amount the amount to set
         */
        public void setAmount(Double amount) {
            this.amount = amount;
        }

        /**
         * @return the amount
         */
        public Double getAmount() {
            return amount;
        }

        /**
         * add a value to the existing amount
         *
         * @param add
         * value to add to the amount
         */

        public void addAmount(Double add) {
            // Adding null is ignored; adding to an empty bucket starts from zero. For example,
            // null plus 5.0 gives 5.0, and 5.0 plus null stays 5.0.
            if (add == null)
                return;
            if (amount == null)
                amount = 0.0d;
            amount += add;

        } // addAmount

    } // LumpSumEValues

    /**
     * This pay slip's lump sum E buckets. They are rebuilt on each calculateTotalsNotBlocked run
     * and read by the withholding and year-to-date code.
     */
    protected Map<String, LumpSumEValues> lumpSumEPaySlipValues;

    /**
     * Shared lazy cache behind getCountrySpecificCountries, common to every instance of the class.
     */
    public static HashMap<String, String> countries = null;

    /**
     * Works out withholding for each income stream in a fixed order: pooled SAW and CHP, WHM, SWP,
     * VOL, LAB, OSP, JPD, FEI, IAA, and ETP codes last. total_gross grows across the pooled, WHM,
     * LAB and IAA streams, and alreadyChargedPAYGW holds what has been withheld so far, so each
     * later stream is charged only the extra tax on the larger combined gross.
     */
    @Override
    public void calculatePAYGWithholding() throws Exception {
        Integer tmp;

        // Individual non business
        String paygwIncomeType = null;
        // Null totals stand for "no such lines" throughout, as distinct from zero; the later
        // branches test for null to decide whether a line is shown at all.
        Double total_gross = null;
        Double ls_a = null;
        Double ls_b = null;
        Double ls_d = null;
        Double ls_e = null;
        Double ls_w = null;

        // Gross components of SAW and then CHP go into one total_gross, while the lump sums
        // collect separately by letter.
        for (String incomeType : paygwCombineIncomeTypes) {
            total_gross = getDoubleTotal(total_gross, getCombinedPaySlipAndOtherTotal(null, incomeType + ",Gross"));
            total_gross = getDoubleTotal(total_gross, getCombinedPaySlipAndOtherTotal(null, incomeType + ",Overtime"));
            total_gross = getDoubleTotal(total_gross,
                    getCombinedPaySlipAndOtherTotal(null, incomeType + ",Bonuses_and_Commissions"));
            total_gross = getDoubleTotal(total_gross,
                    getCombinedPaySlipAndOtherTotal(null, incomeType + ",Director_Fees"));
            total_gross = getDoubleTotal(total_gross,
                    getCombinedPaySlipAndOtherTotal(null, incomeType + ",Salary_Sacrifice_Superannuation"));
            total_gross = getDoubleTotal(total_gross,
                    getCombinedPaySlipAndOtherTotal(null, incomeType + ",Salary_Sacrifice_Other"));
            total_gross = getDoubleTotal(total_gross,
                    getCombinedPaySlipAndOtherTotal(null, incomeType + ",Paid_Leave_U"));
            total_gross = getDoubleTotal(total_gross,
                    getCombinedPaySlipAndOtherTotal(null, incomeType + ",Paid_Leave_P"));
            total_gross = getDoubleTotal(total_gross,
                    getCombinedPaySlipAndOtherTotal(null, incomeType + ",Paid_Leave_W"));
            total_gross = getDoubleTotal(total_gross,
                    getCombinedPaySlipAndOtherTotal(null, incomeType + ",Paid_Leave_A"));
            total_gross = getDoubleTotal(total_gross,
                    getCombinedPaySlipAndOtherTotal(null, incomeType + ",Paid_Leave_C"));
            total_gross = getDoubleTotal(total_gross,
                    getCombinedPaySlipAndOtherTotal(null, incomeType + ",Paid_Leave_O"));
            total_gross = getDoubleTotal(total_gross,
                    getCombinedPaySlipAndOtherTotal(null,
                            incomeType + ",Individual_Non_Business_Employment_Allowances_Other_Taxable"));
            total_gross = getDoubleTotal(total_gross,
                    getCombinedPaySlipAndOtherTotal(null,
                            incomeType + ",Individual_Non_Business_Employment_Allowances_Car_Taxable"));
            total_gross = getDoubleTotal(total_gross,
                    getCombinedPaySlipAndOtherTotal(null,
                            incomeType + ",Individual_Non_Business_Employment_Allowances_Laundry_Taxable"));
            total_gross = getDoubleTotal(total_gross,
                    getCombinedPaySlipAndOtherTotal(null,
                            incomeType + ",Individual_Non_Business_Employment_Allowances_Meals"));
            total_gross = getDoubleTotal(total_gross,
                    getCombinedPaySlipAndOtherTotal(null,
                            incomeType + ",Individual_Non_Business_Employment_Allowances_Travel"));
            total_gross = getDoubleTotal(total_gross,
                    getCombinedPaySlipAndOtherTotal(null,
                            incomeType + ",Individual_Non_Business_Employment_Allowances_Tools"));
            total_gross = getDoubleTotal(total_gross,
                    getCombinedPaySlipAndOtherTotal(null,
                            incomeType + ",Individual_Non_Business_Employment_Allowances_Tasks"));
            total_gross = getDoubleTotal(total_gross,
                    getCombinedPaySlipAndOtherTotal(null,
                            incomeType + ",Individual_Non_Business_Employment_Allowances_Qualifications"));
            total_gross = getDoubleTotal(total_gross,
                    getCombinedPaySlipAndOtherTotal(null,
                            incomeType + ",Individual_Non_Business_Employment_Allowances_Other_Taxable_G1"));
            total_gross = getDoubleTotal(total_gross,
                    getCombinedPaySlipAndOtherTotal(null,
                            incomeType + ",Individual_Non_Business_Employment_Allowances_Other_Taxable_V1"));
            total_gross = getDoubleTotal(total_gross,
                    getCombinedPaySlipAndOtherTotal(null,
                            incomeType + ",Individual_Non_Business_Employment_Allowances_Other_Taxable_ND"));
            // Lump sum A is the sum of its A, AR and AT classifications.
            ls_a = getDoubleTotal(ls_a, getCombinedPaySlipAndOtherTotal(null, incomeType + ",Lump_Sum_A"));
            ls_a = getDoubleTotal(ls_a, getCombinedPaySlipAndOtherTotal(null, incomeType + ",Lump_Sum_AR"));
            ls_a = getDoubleTotal(ls_a, getCombinedPaySlipAndOtherTotal(null, incomeType + ",Lump_Sum_AT"));
            ls_b = getDoubleTotal(ls_b, getCombinedPaySlipAndOtherTotal(null, incomeType + ",Lump_Sum_B"));
            ls_d = getDoubleTotal(ls_d, getCombinedPaySlipAndOtherTotal(null, incomeType + ",Lump_Sum_D"));
            // Lump sum E comes from this payslip's values, and from the year-to-date totals only
            // when this payslip has lump sum E values. The map keys play no part; only each
            // entry's income type, and for IAA its country code, decide where the amount goes.
            if (ytdLumpSumETotals != null && lumpSumEPaySlipValues != null && !lumpSumEPaySlipValues.isEmpty()) {
                for (String key : ytdLumpSumETotals.keySet()) {
                    LumpSumEValues vals = ytdLumpSumETotals.get(key);
                    if (vals != null) {
                        String inctype = vals.getIncomeType();
                        // Entries with no income type are counted once, under SAW, so they are not
                        // added again on the CHP pass.
                        if ((inctype == null && incomeType.equals("SAW")) || (inctype != null && inctype.equals(incomeType))) {
                            ls_e = getDoubleTotal(ls_e, vals.getAmount());
                        }
                    }
                }
            }
            if (lumpSumEPaySlipValues != null) {
                for (String key : lumpSumEPaySlipValues.keySet()) {
                    LumpSumEValues vals = lumpSumEPaySlipValues.get(key);
                    if (vals != null) {
                        String inctype = vals.getIncomeType();
                        if ((inctype == null && incomeType.equals("SAW")) || (inctype != null && inctype.equals(incomeType))) {
                            ls_e = getDoubleTotal(ls_e, vals.getAmount());
                        }
                    }
                }
            }
            // Community development amounts join the gross total, not the lump sums.
            ls_w = getDoubleTotal(ls_w, getCombinedPaySlipAndOtherTotal(null, incomeType + ",Lump_Sum_W"));
            total_gross = getDoubleTotal(total_gross,
                    getCombinedPaySlipAndOtherTotal(null, incomeType + ",Community_Development_Employment_Project"));
            // Set only once, so when both SAW and CHP have amounts the line is labelled SAW; with
            // only CHP amounts it becomes CHP.
            if (paygwIncomeType == null)
                if ((total_gross != null || ls_a != null || ls_b != null || ls_d != null || ls_e != null || ls_w != null)) {
                    paygwIncomeType = incomeType;
                }
        }
        // A valid SAW or CHP override always labels the line; the default is used only when no
        // pooled type had amounts.
        if (counterpartyIncomeTypeOverride != null && !counterpartyIncomeTypeOverride.isEmpty() &&
                !counterpartyIncomeTypeOverride.equals("NA") && isPaygwCombineIncomeType(counterpartyIncomeTypeOverride))
            paygwIncomeType = counterpartyIncomeTypeOverride;
        else if ((paygwIncomeType == null || paygwIncomeType.isEmpty()) && counterpartyIncomeTypeDefault != null && !counterpartyIncomeTypeDefault.isEmpty() &&
                !counterpartyIncomeTypeDefault.equals("NA") && isPaygwCombineIncomeType(counterpartyIncomeTypeDefault))
            paygwIncomeType = counterpartyIncomeTypeDefault;
        // Workplace giving and union fees are added to the taxable gross; their stored sign
        // decides whether they raise or lower it, and the clamp below stops the result going under
        // zero.
        Double ded_work = getCombinedPaySlipAndOtherTotal(null, "Expense_Workplace_Giving");
        if (ded_work != null) {
            total_gross = getDoubleTotal(total_gross, ded_work);
        }
        Double ded_union = getCombinedPaySlipAndOtherTotal(null, "Expense_Union_Or_Professional_Association_Fee");
        if (ded_union != null) {
            total_gross = getDoubleTotal(total_gross, ded_union);
        }
        // Can't go negative
        if (total_gross != null && total_gross < 0.0)
            total_gross = 0.0;
        // Starts at zero and grows by what each stream withholds, so the cumulative calculations
        // below can subtract it.
        Integer alreadyChargedPAYGW = 0;
        tmp = 0;
        handleError((String) null);
        try {
            // Any lump sum in the pool stops the normal calculation. The line is then shown with
            // the large sentinel and no income type, instead of an amount from the scale.
            if (ls_a == null && ls_b == null && ls_d == null && ls_e == null && ls_w == null) {
                tmp = calculatePAYG_Individual_Non_Business(total_gross, 0);
                if (tmp != null) {
                    // Withholding is shown negated, as a deduction on the slip.
                    setINBPAYGWithholdingLine(true, null, -(tmp.doubleValue()), paygwIncomeType);
                    alreadyChargedPAYGW += tmp;

                } else if (total_gross == null)
                    setINBPAYGWithholdingLine(false, null, null, paygwIncomeType);
                else
                    setINBPAYGWithholdingLine(true, null, null, paygwIncomeType);
            } else {
                // The sentinel flags that lump sums need handling the scale cannot give.
                setINBPAYGWithholdingLine(true, null, -999999999.0, null);
            }
        } catch (Exception ex) {
            handleError(ex);
            // Huge sentinel value on error
            tmp = 999999999;
            alreadyChargedPAYGW = 999999999;
        }

        // Working holiday maker
        Double whm_gross = getCombinedPaySlipAndOtherTotal(null, "WHM,Gross");
        // WHM gross is summed from the same components as the pooled income types, under
        // WHM-prefixed keys.
        whm_gross = addDouble(whm_gross, getCombinedPaySlipAndOtherTotal(null, "WHM,Overtime"));
        whm_gross = addDouble(whm_gross, getCombinedPaySlipAndOtherTotal(null, "WHM,Bonuses_and_Commissions"));
        whm_gross = getDoubleTotal(whm_gross, getCombinedPaySlipAndOtherTotal(null, "WHM,Director_Fees"));
        whm_gross = getDoubleTotal(whm_gross,
                getCombinedPaySlipAndOtherTotal(null, "WHM,Salary_Sacrifice_Superannuation"));
        whm_gross = getDoubleTotal(whm_gross, getCombinedPaySlipAndOtherTotal(null, "WHM,Salary_Sacrifice_Other"));
        whm_gross = getDoubleTotal(whm_gross, getCombinedPaySlipAndOtherTotal(null, "WHM,Paid_Leave_U"));
        whm_gross = getDoubleTotal(whm_gross, getCombinedPaySlipAndOtherTotal(null, "WHM,Paid_Leave_P"));
        whm_gross = getDoubleTotal(whm_gross, getCombinedPaySlipAndOtherTotal(null, "WHM,Paid_Leave_W"));
        whm_gross = getDoubleTotal(whm_gross, getCombinedPaySlipAndOtherTotal(null, "WHM,Paid_Leave_A"));
        whm_gross = getDoubleTotal(whm_gross, getCombinedPaySlipAndOtherTotal(null, "WHM,Paid_Leave_C"));
        whm_gross = getDoubleTotal(whm_gross, getCombinedPaySlipAndOtherTotal(null, "WHM,Paid_Leave_O"));
        whm_gross = getDoubleTotal(whm_gross,
                getCombinedPaySlipAndOtherTotal(null,
                        "WHM,Individual_Non_Business_Employment_Allowances_Other_Taxable"));
        whm_gross = getDoubleTotal(whm_gross, getCombinedPaySlipAndOtherTotal(null,
                "WHM,Individual_Non_Business_Employment_Allowances_Car_Taxable"));
        whm_gross = getDoubleTotal(whm_gross, getCombinedPaySlipAndOtherTotal(null,
                "WHM,Individual_Non_Business_Employment_Allowances_Laundry_Taxable"));
        whm_gross = getDoubleTotal(whm_gross, getCombinedPaySlipAndOtherTotal(null,
                "WHM,Individual_Non_Business_Employment_Allowances_Meals"));
        whm_gross = getDoubleTotal(whm_gross, getCombinedPaySlipAndOtherTotal(null,
                "WHM,Individual_Non_Business_Employment_Allowances_Travel"));
        whm_gross = getDoubleTotal(whm_gross, getCombinedPaySlipAndOtherTotal(null,
                "WHM,Individual_Non_Business_Employment_Allowances_Tools"));
        whm_gross = getDoubleTotal(whm_gross, getCombinedPaySlipAndOtherTotal(null,
                "WHM,Individual_Non_Business_Employment_Allowances_Tasks"));
        whm_gross = getDoubleTotal(whm_gross, getCombinedPaySlipAndOtherTotal(null,
                "WHM,Individual_Non_Business_Employment_Allowances_Qualifications"));
        whm_gross = getDoubleTotal(whm_gross, getCombinedPaySlipAndOtherTotal(null,
                "WHM,Individual_Non_Business_Employment_Allowances_Other_Taxable_G1"));
        whm_gross = getDoubleTotal(whm_gross, getCombinedPaySlipAndOtherTotal(null,
                "WHM,Individual_Non_Business_Employment_Allowances_Other_Taxable_V1"));
        whm_gross = getDoubleTotal(whm_gross, getCombinedPaySlipAndOtherTotal(null,
                "WHM,Individual_Non_Business_Employment_Allowances_Other_Taxable_ND"));
        // WHM lump sums are gathered separately; any non-zero one forces the sentinel below.
        Double whm_ls_a = getDoubleTotal(null, getCombinedPaySlipAndOtherTotal(null, "WHM,Lump_Sum_A"));
        whm_ls_a = getDoubleTotal(whm_ls_a, getCombinedPaySlipAndOtherTotal(null, "WHM,Lump_Sum_AR"));
        whm_ls_a = getDoubleTotal(whm_ls_a, getCombinedPaySlipAndOtherTotal(null, "WHM,Lump_Sum_AT"));
        Double whm_ls_b = getDoubleTotal(null, getCombinedPaySlipAndOtherTotal(null, "WHM,Lump_Sum_B"));
        Double whm_ls_d = getDoubleTotal(null, getCombinedPaySlipAndOtherTotal(null, "WHM,Lump_Sum_D"));
        // Lump sum E entries count for WHM only when their income type is exactly WHM; unlike SAW,
        // entries with no type are not included.
        Double whm_ls_e = null;
        if (ytdLumpSumETotals != null && lumpSumEPaySlipValues != null && !lumpSumEPaySlipValues.isEmpty()) {
            for (String key : ytdLumpSumETotals.keySet()) {
                LumpSumEValues vals = ytdLumpSumETotals.get(key);
                if (vals != null) {
                    String inctype = vals.getIncomeType();
                    if (inctype != null && inctype.equals("WHM")) {
                        whm_ls_e = getDoubleTotal(whm_ls_e, vals.getAmount());
                    }
                }
            }
        }
        if (lumpSumEPaySlipValues != null) {
            for (String key : lumpSumEPaySlipValues.keySet()) {
                LumpSumEValues vals = lumpSumEPaySlipValues.get(key);
                if (vals != null) {
                    String inctype = vals.getIncomeType();
                    if (inctype != null && inctype.equals("WHM")) {
                        whm_ls_e = getDoubleTotal(whm_ls_e, vals.getAmount());
                    }
                }
            }
        }
        Double whm_ls_w = getDoubleTotal(null, getCombinedPaySlipAndOtherTotal(null, "WHM,Lump_Sum_W"));
        // A zero lump sum counts the same as none, so only non-zero amounts trigger the sentinel.
        if ((whm_ls_a != null && !whm_ls_a.equals((double) 0)) || (whm_ls_b != null && !whm_ls_b.equals(0.0)) ||
                (whm_ls_d != null && !whm_ls_d.equals(0.0)) || (whm_ls_e != null && !whm_ls_e.equals(0.0)) || (whm_ls_w != null && !whm_ls_w.equals(0.0))) {
            calculatePAYG_Working_Holiday(whm_gross, "WHM", whmCountryCode, 999999999.0);
        } else if (whm_gross != null && !whm_gross.equals(0.0)) {
            // For H with R, the WHM stream is passed a null amount instead of being combined with
            // the pooled income.
            if (determinedCategoryOfTaxScale != null && determinedCategoryOfTaxScale.equals("H") && determinedCategoryOfTaxScaleOptions != null && determinedCategoryOfTaxScaleOptions.equals("R")) {
                calculatePAYG_Working_Holiday(whm_gross, "WHM", whmCountryCode, null);
            } else {
                Integer INB_WHM_Tax;
                Integer WHM_Tax;
                // Other categories tax WHM on top of the pooled income. For example, pooled gross
                // 800 with 100 already charged and WHM gross 200: the scale on 1000 might give
                // 150, so WHM is charged 50 and alreadyChargedPAYGW becomes 150.
                total_gross = addDouble(total_gross, whm_gross);
                Integer inb_and_whm_tax = calculatePAYGWByScale(total_gross);
                if (inb_and_whm_tax != null) {
                    // need to allow for INB already charged tax
                    INB_WHM_Tax = inb_and_whm_tax;
                    WHM_Tax = INB_WHM_Tax;
                    if (alreadyChargedPAYGW != null)
                        WHM_Tax -= alreadyChargedPAYGW;
                    // The combined figure replaces the running charge, since it already includes
                    // the pooled withholding.
                    alreadyChargedPAYGW = INB_WHM_Tax;
                    calculatePAYG_Working_Holiday(whm_gross, "WHM", whmCountryCode, 0.0 + WHM_Tax);
                } else {
                    calculatePAYG_Working_Holiday(whm_gross, "WHM", whmCountryCode, 999999999.0);
                }
            }
        } else {
            // With no WHM gross, the WHM stream is called with null values.
            calculatePAYG_Working_Holiday(whm_gross, "WHM", whmCountryCode, null);
        }

        // Seasonal worker program
        Double swp_gross = getCombinedPaySlipAndOtherTotal(null, "SWP,Gross");
        // Seasonal worker gross is built the same way as WHM, with its own lump sums that are not
        // added to total_gross.
        swp_gross = addDouble(swp_gross, getCombinedPaySlipAndOtherTotal(null, "SWP,Overtime"));
        swp_gross = addDouble(swp_gross, getCombinedPaySlipAndOtherTotal(null, "SWP,Bonuses_and_Commissions"));
        swp_gross = getDoubleTotal(swp_gross, getCombinedPaySlipAndOtherTotal(null, "SWP,Director_Fees"));
        swp_gross = getDoubleTotal(swp_gross,
                getCombinedPaySlipAndOtherTotal(null, "SWP,Salary_Sacrifice_Superannuation"));
        swp_gross = getDoubleTotal(swp_gross, getCombinedPaySlipAndOtherTotal(null, "SWP,Salary_Sacrifice_Other"));
        swp_gross = getDoubleTotal(swp_gross, getCombinedPaySlipAndOtherTotal(null, "SWP,Paid_Leave_U"));
        swp_gross = getDoubleTotal(swp_gross, getCombinedPaySlipAndOtherTotal(null, "SWP,Paid_Leave_P"));
        swp_gross = getDoubleTotal(swp_gross, getCombinedPaySlipAndOtherTotal(null, "SWP,Paid_Leave_W"));
        swp_gross = getDoubleTotal(swp_gross, getCombinedPaySlipAndOtherTotal(null, "SWP,Paid_Leave_A"));
        swp_gross = getDoubleTotal(swp_gross, getCombinedPaySlipAndOtherTotal(null, "SWP,Paid_Leave_C"));
        swp_gross = getDoubleTotal(swp_gross, getCombinedPaySlipAndOtherTotal(null, "SWP,Paid_Leave_O"));
        swp_gross = getDoubleTotal(swp_gross,
                getCombinedPaySlipAndOtherTotal(null, "SWP,Individual_Non_Business_Employment_Allowances_Other_Taxable"));
        swp_gross = getDoubleTotal(swp_gross, getCombinedPaySlipAndOtherTotal(null,
                "SWP,Individual_Non_Business_Employment_Allowances_Car_Taxable"));
        swp_gross = getDoubleTotal(swp_gross, getCombinedPaySlipAndOtherTotal(null,
                "SWP,Individual_Non_Business_Employment_Allowances_Laundry_Taxable"));
        swp_gross = getDoubleTotal(swp_gross, getCombinedPaySlipAndOtherTotal(null,
                "SWP,Individual_Non_Business_Employment_Allowances_Meals"));
        swp_gross = getDoubleTotal(swp_gross, getCombinedPaySlipAndOtherTotal(null,
                "SWP,Individual_Non_Business_Employment_Allowances_Travel"));
        swp_gross = getDoubleTotal(swp_gross, getCombinedPaySlipAndOtherTotal(null,
                "SWP,Individual_Non_Business_Employment_Allowances_Tools"));
        swp_gross = getDoubleTotal(swp_gross, getCombinedPaySlipAndOtherTotal(null,
                "SWP,Individual_Non_Business_Employment_Allowances_Tasks"));
        swp_gross = getDoubleTotal(swp_gross, getCombinedPaySlipAndOtherTotal(null,
                "SWP,Individual_Non_Business_Employment_Allowances_Qualifications"));
        swp_gross = getDoubleTotal(swp_gross, getCombinedPaySlipAndOtherTotal(null,
                "SWP,Individual_Non_Business_Employment_Allowances_Other_Taxable_G1"));
        swp_gross = getDoubleTotal(swp_gross, getCombinedPaySlipAndOtherTotal(null,
                "SWP,Individual_Non_Business_Employment_Allowances_Other_Taxable_V1"));
        swp_gross = getDoubleTotal(swp_gross, getCombinedPaySlipAndOtherTotal(null,
                "SWP,Individual_Non_Business_Employment_Allowances_Other_Taxable_ND"));
        Double swp_ls_a = getDoubleTotal(null, getCombinedPaySlipAndOtherTotal(null, "SWP,Lump_Sum_A"));
        swp_ls_a = getDoubleTotal(swp_ls_a, getCombinedPaySlipAndOtherTotal(null, "SWP,Lump_Sum_AR"));
        swp_ls_a = getDoubleTotal(swp_ls_a, getCombinedPaySlipAndOtherTotal(null, "SWP,Lump_Sum_AT"));
        Double swp_ls_b = getDoubleTotal(null, getCombinedPaySlipAndOtherTotal(null, "SWP,Lump_Sum_B"));
        Double swp_ls_d = getDoubleTotal(null, getCombinedPaySlipAndOtherTotal(null, "SWP,Lump_Sum_D"));
        Double swp_ls_e = null;
        if (ytdLumpSumETotals != null && lumpSumEPaySlipValues != null && !lumpSumEPaySlipValues.isEmpty()) {
            for (String key : ytdLumpSumETotals.keySet()) {
                LumpSumEValues vals = ytdLumpSumETotals.get(key);
                if (vals != null) {
                    String inctype = vals.getIncomeType();
                    if (inctype != null && inctype.equals("SWP")) {
                        swp_ls_e = getDoubleTotal(swp_ls_e, vals.getAmount());
                    }
                }
            }
        }
        if (lumpSumEPaySlipValues != null) {
            for (String key : lumpSumEPaySlipValues.keySet()) {
                LumpSumEValues vals = lumpSumEPaySlipValues.get(key);
                if (vals != null) {
                    String inctype = vals.getIncomeType();
                    if (inctype != null && inctype.equals("SWP")) {
                        swp_ls_e = getDoubleTotal(swp_ls_e, vals.getAmount());
                    }
                }
            }
        }
        Double swp_ls_w = getDoubleTotal(null, getCombinedPaySlipAndOtherTotal(null, "SWP,Lump_Sum_W"));
        // Any non-zero SWP lump sum sends the sentinel as the taxable amount; otherwise the gross
        // goes in, and null removes the SWP line.
        if ((swp_ls_a != null && !swp_ls_a.equals((double) 0)) || (swp_ls_b != null && !swp_ls_b.equals(0.0)) ||
                (swp_ls_d != null && !swp_ls_d.equals(0.0)) || (swp_ls_e != null && !swp_ls_e.equals(0.0)) || (swp_ls_w != null && !swp_ls_w.equals(0.0))) {
            calculatePAYG_Seasonal_Worker_Program(999999999.0);
        } else {
            // Unlike LAB and IAA, the SWP stream is not combined with total_gross or
            // alreadyChargedPAYGW.
            calculatePAYG_Seasonal_Worker_Program(swp_gross);
        }

        // Voluntary Agreement
        Double va_gross = getCombinedPaySlipAndOtherTotal(null, "VOL,Gross");
        // Voluntary agreement withholding is based only on the "VOL,Gross" total, with no overtime
        // or allowance components.
        calculatePAYG_Voluntary_Agreement(va_gross);

        // Labour hire
        Double lh_gross = getCombinedPaySlipAndOtherTotal(null, "LAB,Gross");
        try {
            // With no labour hire gross, the stream is still called, with a null amount, so it can
            // update its line.
            if (lh_gross == null)
                calculatePAYG_Labour_Hire(null, alreadyChargedPAYGW);
            else {
                // Labour hire gross joins the running total, so its scale withholding covers
                // everything before it, less what has already been charged.
                if (total_gross == null)
                    total_gross = lh_gross;
                else
                    total_gross += lh_gross;
                tmp = calculatePAYG_Labour_Hire(total_gross, alreadyChargedPAYGW);
                if (tmp != null) {
                    alreadyChargedPAYGW += tmp;
                }
            }
        } catch (Exception ex) {
            handleError(ex);
            // Huge sentinel value on error
            tmp = 999999999;
            alreadyChargedPAYGW = 999999999;
        }

        // Specified
        Double spec_gross = getCombinedPaySlipAndOtherTotal(null, "OSP,Gross");
        calculatePAYG_Specified(spec_gross);

        // JPDA
        Double jpda_gross = getCombinedPaySlipAndOtherTotal(null, "JPD,Gross");
        // JPDA gross covers gross, overtime, bonuses and director fees; both the JPDA withholding
        // and the JPDA foreign-tax calculations use this same total.
        jpda_gross = addDouble(jpda_gross, getCombinedPaySlipAndOtherTotal(null, "JPD,Overtime"));
        jpda_gross = addDouble(jpda_gross, getCombinedPaySlipAndOtherTotal(null, "JPD,Bonuses_and_Commissions"));
        jpda_gross = addDouble(jpda_gross, getCombinedPaySlipAndOtherTotal(null, "JPD,Director_Fees"));

        calculatePAYG_JPDA(jpda_gross);

        calculatePAYG_JPDA_Foreign_Withholding(jpda_gross);

        // Similar for foreign employment income; only the first country with income is calculated
        Double fr_gross;
        // Country keys come from a HashMap, so "first country with income" means first in the
        // map's iteration order, not alphabetical order or the order of the table.
        Map<String, String> countries = getCountrySpecificCountries();
        if (countries != null) {
            for (String countryCode : countries.keySet()) {
                fr_gross = getCombinedPaySlipAndOtherTotal(null, "FEI," + countryCode + ",Gross");
                fr_gross = addDouble(fr_gross, getCombinedPaySlipAndOtherTotal(null, "FEI," + countryCode + ",Overtime"));
                fr_gross = addDouble(fr_gross, getCombinedPaySlipAndOtherTotal(null, "FEI," + countryCode + ",Bonuses_and_Commissions"));
                fr_gross = addDouble(fr_gross, getCombinedPaySlipAndOtherTotal(null, "FEI," + countryCode + ",Director_Fees"));
                // Only FEI stops at the first country; countries after it are not calculated at
                // all.
                if (fr_gross != null) {
                    calculatePAYG_Foreign_Resident(fr_gross, "FEI", countryCode);
                    calculateForeign_Tax_Withheld(fr_gross, "FEI", countryCode);
                    break;
                }
            }
        }
        // Similar but for International Agreement Activities
        boolean hasiaa = false;
        // IAA is summed per country with the full gross component list plus its own lump sums.
        Double iaa_gross, iaa_ls_a, iaa_ls_b, iaa_ls_d, iaa_ls_e, iaa_ls_w;
        if (countries != null) {
            for (String countryCode : countries.keySet()) {
                iaa_gross = getCombinedPaySlipAndOtherTotal(null, "IAA," + countryCode + ",Gross");
                iaa_gross = addDouble(iaa_gross, getCombinedPaySlipAndOtherTotal(null, "IAA," + countryCode + ",Overtime"));
                iaa_gross = addDouble(iaa_gross, getCombinedPaySlipAndOtherTotal(null, "IAA," + countryCode + ",Bonuses_and_Commissions"));
                iaa_gross = addDouble(iaa_gross, getCombinedPaySlipAndOtherTotal(null, "IAA," + countryCode + ",Director_Fees"));
                iaa_gross = getDoubleTotal(iaa_gross,
                        getCombinedPaySlipAndOtherTotal(null, "IAA," + countryCode + ",Salary_Sacrifice_Superannuation"));
                iaa_gross = getDoubleTotal(iaa_gross,
                        getCombinedPaySlipAndOtherTotal(null, "IAA," + countryCode + ",Salary_Sacrifice_Other"));
                iaa_gross = getDoubleTotal(iaa_gross,
                        getCombinedPaySlipAndOtherTotal(null, "IAA," + countryCode + ",Paid_Leave_U"));
                iaa_gross = getDoubleTotal(iaa_gross,
                        getCombinedPaySlipAndOtherTotal(null, "IAA," + countryCode + ",Paid_Leave_P"));
                iaa_gross = getDoubleTotal(iaa_gross,
                        getCombinedPaySlipAndOtherTotal(null, "IAA," + countryCode + ",Paid_Leave_W"));
                iaa_gross = getDoubleTotal(iaa_gross,
                        getCombinedPaySlipAndOtherTotal(null, "IAA," + countryCode + ",Paid_Leave_A"));
                iaa_gross = getDoubleTotal(iaa_gross,
                        getCombinedPaySlipAndOtherTotal(null, "IAA," + countryCode + ",Paid_Leave_C"));
                iaa_gross = getDoubleTotal(iaa_gross,
                        getCombinedPaySlipAndOtherTotal(null, "IAA," + countryCode + ",Paid_Leave_O"));
                iaa_gross = getDoubleTotal(iaa_gross, getCombinedPaySlipAndOtherTotal(null,
                        "IAA," + countryCode + ",Individual_Non_Business_Employment_Allowances_Other_Taxable"));
                iaa_gross = getDoubleTotal(iaa_gross, getCombinedPaySlipAndOtherTotal(null,
                        "IAA," + countryCode + ",Individual_Non_Business_Employment_Allowances_Car_Taxable"));
                iaa_gross = getDoubleTotal(iaa_gross, getCombinedPaySlipAndOtherTotal(null,
                        "IAA," + countryCode + ",Individual_Non_Business_Employment_Allowances_Laundry_Taxable"));
                iaa_gross = getDoubleTotal(iaa_gross, getCombinedPaySlipAndOtherTotal(null,
                        "IAA," + countryCode + ",Individual_Non_Business_Employment_Allowances_Meals"));
                iaa_gross = getDoubleTotal(iaa_gross, getCombinedPaySlipAndOtherTotal(null,
                        "IAA," + countryCode + ",Individual_Non_Business_Employment_Allowances_Travel"));
                iaa_gross = getDoubleTotal(iaa_gross, getCombinedPaySlipAndOtherTotal(null,
                        "IAA," + countryCode + ",Individual_Non_Business_Employment_Allowances_Tools"));
                iaa_gross = getDoubleTotal(iaa_gross, getCombinedPaySlipAndOtherTotal(null,
                        "IAA," + countryCode + ",Individual_Non_Business_Employment_Allowances_Tasks"));
                iaa_gross = getDoubleTotal(iaa_gross, getCombinedPaySlipAndOtherTotal(null,
                        "IAA," + countryCode + ",Individual_Non_Business_Employment_Allowances_Qualifications"));
                iaa_gross = getDoubleTotal(iaa_gross, getCombinedPaySlipAndOtherTotal(null,
                        "IAA," + countryCode + ",Individual_Non_Business_Employment_Allowances_Other_Taxable_G1"));
                iaa_gross = getDoubleTotal(iaa_gross, getCombinedPaySlipAndOtherTotal(null,
                        "IAA," + countryCode + ",Individual_Non_Business_Employment_Allowances_Other_Taxable_V1"));
                iaa_gross = getDoubleTotal(iaa_gross, getCombinedPaySlipAndOtherTotal(null,
                        "IAA," + countryCode + ",Individual_Non_Business_Employment_Allowances_Other_Taxable_ND"));
                iaa_ls_a = getDoubleTotal(null, getCombinedPaySlipAndOtherTotal(null, "IAA," + countryCode + ",Lump_Sum_A"));
                iaa_ls_a = getDoubleTotal(iaa_ls_a, getCombinedPaySlipAndOtherTotal(null, "IAA," + countryCode + ",Lump_Sum_AR"));
                iaa_ls_a = getDoubleTotal(iaa_ls_a, getCombinedPaySlipAndOtherTotal(null, "IAA," + countryCode + ",Lump_Sum_AT"));
                iaa_ls_b = getDoubleTotal(null, getCombinedPaySlipAndOtherTotal(null, "IAA," + countryCode + ",Lump_Sum_B"));
                iaa_ls_d = getDoubleTotal(null, getCombinedPaySlipAndOtherTotal(null, "IAA," + countryCode + ",Lump_Sum_D"));
                // Lump sum E entries count here only when both the income type is IAA and the
                // country equals the current country.
                iaa_ls_e = null;
                if (ytdLumpSumETotals != null && lumpSumEPaySlipValues != null && !lumpSumEPaySlipValues.isEmpty()) {
                    for (String key : ytdLumpSumETotals.keySet()) {
                        LumpSumEValues vals = ytdLumpSumETotals.get(key);
                        if (vals != null) {
                            String inctype = vals.getIncomeType();
                            String cc = vals.getCountryCode();
                            if (inctype != null && inctype.equals("IAA") &&
                                    cc != null && cc.equals(countryCode)) {
                                iaa_ls_e = getDoubleTotal(iaa_ls_e, vals.getAmount());
                            }
                        }
                    }
                }
                if (lumpSumEPaySlipValues != null) {
                    for (String key : lumpSumEPaySlipValues.keySet()) {
                        LumpSumEValues vals = lumpSumEPaySlipValues.get(key);
                        if (vals != null) {
                            String inctype = vals.getIncomeType();
                            String cc = vals.getCountryCode();
                            if (inctype != null && inctype.equals("IAA") &&
                                    cc != null && cc.equals(countryCode)) {
                                iaa_ls_e = getDoubleTotal(iaa_ls_e, vals.getAmount());
                            }
                        }
                    }
                }
                iaa_ls_w = getDoubleTotal(null, getCombinedPaySlipAndOtherTotal(null, "IAA," + countryCode + ",Lump_Sum_W"));
                // A non-zero IAA lump sum in any country sets the sentinel and ends the loop, even
                // if earlier countries were already calculated from their gross.
                if ((iaa_ls_a != null && !iaa_ls_a.equals(0.0)) || (iaa_ls_b != null && !iaa_ls_b.equals(0.0)) ||
                        (iaa_ls_d != null && !iaa_ls_d.equals(0.0)) || (iaa_ls_e != null && !iaa_ls_e.equals(0.0)) || (iaa_ls_w != null && !iaa_ls_w.equals(0.0))) {
                    hasiaa = true;
                    calculatePAYG_IAA(999999999.0, 0, "IAA", countryCode);
                    break;
                }
                try {
                    // Unlike FEI, each country with gross is calculated, each time on the growing
                    // total_gross and less the running charge.
                    if (iaa_gross != null) {
                        hasiaa = true;
                        if (total_gross == null)
                            total_gross = iaa_gross;
                        else
                            total_gross += iaa_gross;
                        tmp = calculatePAYG_IAA(total_gross, alreadyChargedPAYGW, "IAA", countryCode);
                        if (tmp != null) {
                            alreadyChargedPAYGW += tmp;
                        }
                    }
                } catch (Exception ex) {
                    handleError(ex);
                    // Huge sentinel value on error
                    tmp = 999999999;
                    alreadyChargedPAYGW = 999999999;
                }
            }
            // If no country produced IAA amounts, the stream is called with nulls, which removes
            // the IAA line.
            if (!hasiaa)
                calculatePAYG_IAA(null, null, "IAA", null);
        }

        // ETP amounts are calculated last
        Pair<String, Double> firstProvisionAndAmount = getFirstProvisionAndAmount("Superannuation_Employment_Termination_Tax_Free_Component_B",
                "Superannuation_Employment_Termination_Taxable_Component_B", "PAYG_ETP_B");
        // Each ETP code sums its tax-free and taxable components and hands the total, with the
        // chosen provision, to its own calculation; the codes run in the fixed order B, D, N, O,
        // P, R, S, T.
        calculatePAYG_ETP_B(firstProvisionAndAmount.getValue(), firstProvisionAndAmount.getKey());

        firstProvisionAndAmount = getFirstProvisionAndAmount("Superannuation_Employment_Termination_Tax_Free_Component_D",
                "Superannuation_Employment_Termination_Taxable_Component_D", "PAYG_ETP_D");
        calculatePAYG_ETP_D(firstProvisionAndAmount.getValue(), firstProvisionAndAmount.getKey());

        firstProvisionAndAmount = getFirstProvisionAndAmount("Superannuation_Employment_Termination_Tax_Free_Component_N",
                "Superannuation_Employment_Termination_Taxable_Component_N", "PAYG_ETP_N");
        calculatePAYG_ETP_N(firstProvisionAndAmount.getValue(), firstProvisionAndAmount.getKey());

        firstProvisionAndAmount = getFirstProvisionAndAmount("Superannuation_Employment_Termination_Tax_Free_Component_O",
                "Superannuation_Employment_Termination_Taxable_Component_O", "PAYG_ETP_O");
        calculatePAYG_ETP_O(firstProvisionAndAmount.getValue(), firstProvisionAndAmount.getKey());

        firstProvisionAndAmount = getFirstProvisionAndAmount("Superannuation_Employment_Termination_Tax_Free_Component_P",
                "Superannuation_Employment_Termination_Taxable_Component_P", "PAYG_ETP_P");
        calculatePAYG_ETP_P(firstProvisionAndAmount.getValue(), firstProvisionAndAmount.getKey());

        firstProvisionAndAmount = getFirstProvisionAndAmount("Superannuation_Employment_Termination_Tax_Free_Component_R",
                "Superannuation_Employment_Termination_Taxable_Component_R", "PAYG_ETP_R");
        calculatePAYG_ETP_R(firstProvisionAndAmount.getValue(), firstProvisionAndAmount.getKey());

        firstProvisionAndAmount = getFirstProvisionAndAmount("Superannuation_Employment_Termination_Tax_Free_Component_S",
                "Superannuation_Employment_Termination_Taxable_Component_S", "PAYG_ETP_S");
        calculatePAYG_ETP_S(firstProvisionAndAmount.getValue(), firstProvisionAndAmount.getKey());

        firstProvisionAndAmount = getFirstProvisionAndAmount("Superannuation_Employment_Termination_Tax_Free_Component_T",
                "Superannuation_Employment_Termination_Taxable_Component_T", "PAYG_ETP_T");
        calculatePAYG_ETP_T(firstProvisionAndAmount.getValue(), firstProvisionAndAmount.getKey());
    }

	/**
	 * Accumulates one other-allowance amount by description, income type and country.
	 * calculateTotalsNotBlocked keys these as income type, optional country, then description.
	 */
	public static class OtherAllowanceValues {
		String description;
		String incomeType;
		String countryCode;
		Double amount;

		public void setDescription(final String description) {
			this.description = description;
		}

		public String getDescription() {
			return this.description;
		}

		public void setIncomeType(final String incomeType) {
			this.incomeType = incomeType;
		}

		public String getIncomeType() {
			return this.incomeType;
		}

		public void setCountryCode(final String countryCode) {
			this.countryCode = countryCode;
		}

		public String getCountryCode() {
			return this.countryCode;
		}

		public void setAmount(Double amount) {
			this.amount = amount;
		}

		public Double getAmount() {
			return this.amount;
		}
	}

	/**
	 * IAA withholding for one country. A null amount removes the line and returns 0. Otherwise the
	 * line is added, and unless tax calculation is off, the amount is the scale withholding on the
	 * cumulative gross less what was already charged, shown negated.
	 */
	public Integer calculatePAYG_IAA(final Double paygwTaxableAmount,
			final Integer alreadyChargedPAYGW,
			final String incomeType,
			final String countryCode) throws Exception {
		if (paygwTaxableAmount == null) {
			this.removeIAAPAYGWithholdingLine();
			return 0;
		}
		// The line is added before the dotaxcalc check, so with calculation off it still appears
		// but keeps whatever amount it had, and null is returned.
		this.addIAAPAYGWithholdingLine(
				incomeType,
				countryCode);
		if (dotaxcalc == false)
			return null;

		Integer paygwAmount;

		if (paygwTaxableAmount != null) {
			try {
				// May throw, for example on the daily path with no timesheet lines.
				paygwAmount = this.calculatePAYGWByScale(paygwTaxableAmount);
			} catch (final Exception e) {
				// The line shows the sentinel before the exception reaches
				// calculatePAYGWithholding, which sets its own sentinel state.
				iaaPAYGWithholdingLine.setAmount("-999999999.00");
				throw e;
			}
			// Example: scale withholding 300 on the cumulative gross with 120 already charged
			// gives 180, shown as "-180.00" and returned for the caller to add to its running
			// charge.
			if (alreadyChargedPAYGW != null) {
				paygwAmount = paygwAmount - alreadyChargedPAYGW;
			}
		} else {
			paygwAmount = null;
		}

		if (paygwAmount != null) {
			iaaPAYGWithholdingLine.setAmount(formatTwoDp(-(paygwAmount).doubleValue()));
			return paygwAmount;
		} else {
			// Reached only when no amount was computed; the line shows zero and the caller adds
			// nothing.
			iaaPAYGWithholdingLine.setAmount("0.00");
			return 0;
		}
	}

	/**
	 * A null amount removes the SWP line. Any other amount adds the line and, unless tax
	 * calculation is off, sets it to the negated fixed placeholder.
	 */
	public void calculatePAYG_Seasonal_Worker_Program(
			final Double paygwTaxableAmount) throws Exception {
		if (paygwTaxableAmount == null) {
			this.removeSWPPAYGWithholdingLine();
			return;
		}
		this.addSWPPAYGWithholdingLine();
		if (dotaxcalc == false)
			return;

		Double paygwCalc;

		// fixed placeholder amount, not calculated from the taxable amount
		if (paygwTaxableAmount != null) {
			paygwCalc = 999999999.00;
		} else {
			paygwCalc = null;
		}

		if (paygwCalc != null) {
			// Negated so the line shows as a deduction, as with the other withholding lines.
			paygwCalc = -paygwCalc;
			swpPAYGWithholdingLine.setAmount(formatTwoDp(paygwCalc));
		} else {
			swpPAYGWithholdingLine.setAmount("0.00");
		}
	}

	/**
	 * Public copy of the ETP-capable income types, with the same members as etpPaygwIncomeTypes;
	 * isEtpIncomeType and the year-to-date code check against it.
	 */
	public static String[] etpIncomeTypeKeys = {
			"SAW",
			"CHP",
			"IAA",
			"WHM",
			"SWP",
			"FEI",
			"JPD"
	};

	/**
	 * Null and empty give false; otherwise the value must equal one of the listed codes exactly,
	 * so lowercase codes fail.
	 */
	public static boolean isEtpIncomeType(final String it) {
		if (it == null || it.isEmpty())
			return false;
		for (String its : etpIncomeTypeKeys) {
			if (it.equals(its)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds the shared country table on first use and returns the same map afterwards, so it
	 * never returns null. Keys are the two-letter codes that the per-country total keys use;
	 * callers only iterate the keys.
	 */
	public static Map<String, String> getCountrySpecificCountries() {
		if (countries != null)
			return countries;
		// Filled in place on the static field; a second instance reuses the same map without
		// rebuilding it.
		countries = new HashMap<>();
		countries.put("au", "AUSTRALIA");
		countries.put("af", "AFGHANISTAN");
		countries.put("ax", "ALAND ISLANDS");
		countries.put("al", "ALBANIA");
		countries.put("dz", "ALGERIA");
		countries.put("as", "AMERICAN SAMOA");
		countries.put("ad", "ANDORRA");
		countries.put("ao", "ANGOLA");
		countries.put("ai", "ANGUILLA");
		countries.put("aq", "ANTARCTICA");
		countries.put("ag", "ANTIGUA AND BARBUDA");
		countries.put("ar", "ARGENTINA");
		countries.put("am", "ARMENIA");
		countries.put("aw", "ARUBA");
		countries.put("au", "AUSTRALIA");
		countries.put("at", "AUSTRIA");
		countries.put("az", "AZERBAIJAN");
		countries.put("bs", "BAHAMAS");
		countries.put("bh", "BAHRAIN");
		countries.put("bd", "BANGLADESH");
		countries.put("bb", "BARBADOS");
		countries.put("by", "BELARUS");
		countries.put("be", "BELGIUM");
		countries.put("bz", "BELIZE");
		countries.put("bj", "BENIN");
		countries.put("bm", "BERMUDA");
		countries.put("bt", "BHUTAN");
		countries.put("bo", "BOLIVIA");
		countries.put("bq", "BONAIRE,ST EUSTATIUS AND SABA ISLANDS");
		countries.put("ba", "BOSNIA AND HERZEGOVINA");
		countries.put("bw", "BOTSWANA");
		countries.put("bv", "BOUVET ISLAND");
		countries.put("br", "BRAZIL");
		countries.put("io", "BRITISH INDIAN OCEAN TERRITORY");
		countries.put("vg", "BRITISH VIRGIN ISLANDS");
		countries.put("bn", "BRUNEI DARUSSALAM");
		countries.put("bg", "BULGARIA");
		countries.put("bf", "BURKINA FASO");
		countries.put("bi", "BURUNDI");
		countries.put("kh", "CAMBODIA");
		countries.put("cm", "CAMEROON");
		countries.put("ca", "CANADA");
		countries.put("cv", "CAPE VERDE");
		countries.put("ky", "CAYMAN ISLANDS");
		countries.put("cf", "CENTRAL AFRICAN REPUBLIC");
		countries.put("td", "CHAD");
		countries.put("cl", "CHILE");
		countries.put("cn", "CHINA");
		countries.put("cx", "CHRISTMAS ISLAND");
		countries.put("cc", "COCOS (KEELING) ISLANDS");
		countries.put("co", "COLOMBIA");
		countries.put("km", "COMOROS");
		countries.put("cd", "CONGO, PEOPLE'S REPUBLIC OF");
		countries.put("cg", "CONGO, DEMOCRATIC REPUBLIC OF (WAS ZAIRE");
		countries.put("ck", "COOK ISLANDS");
		countries.put("cr", "COSTA RICA");
		countries.put("ci", "COTE D'IVOIRE (IVORY COAST)");
		countries.put("hr", "CROATIA (HRVATSKA)");
		countries.put("cu", "CUBA");
		countries.put("cw", "CURACAO");
		countries.put("cy", "CYPRUS");
		countries.put("cz", "CZECH REPUBLIC");
		countries.put("dk", "DENMARK");
		countries.put("dj", "DJIBOUTI");
		countries.put("dm", "DOMINICA");
		countries.put("do", "DOMINICAN REPUBLIC");
		countries.put("tl", "EAST TIMOR (TIMOR LESTE)");
		countries.put("ec", "ECUADOR");
		countries.put("eg", "EGYPT");
		countries.put("sv", "EL SALVADOR");
		countries.put("gq", "EQUATORIAL GUINEA");
		countries.put("er", "ERITREA");
		countries.put("ee", "ESTONIA");
		countries.put("et", "ETHIOPIA");
		countries.put("fk", "FALKLAND ISLANDS (MALVINAS)");
		countries.put("fo", "FAROE ISLANDS");
		countries.put("fj", "FIJI");
		countries.put("fi", "FINLAND");
		countries.put("fr", "FRANCE");
		countries.put("gf", "FRENCH GUIANA");
		countries.put("pf", "FRENCH POLYNESIA");
		countries.put("tf", "FRENCH SOUTHERN TERRITORIES");
		countries.put("ga", "GABON");
		countries.put("gm", "GAMBIA");
		countries.put("ge", "GEORGIA");
		countries.put("de", "GERMANY");
		countries.put("gh", "GHANA");
		countries.put("gi", "GIBRALTAR");
		countries.put("gr", "GREECE");
		countries.put("gl", "GREENLAND");
		countries.put("gd", "GRENADA");
		countries.put("gp", "GUADELOUPE");
		countries.put("gu", "GUAM");
		countries.put("gt", "GUATEMALA");
		countries.put("gg", "GUERNSEY");
		countries.put("gn", "GUINEA");
		countries.put("gw", "GUINEA-BISSAU");
		countries.put("gy", "GUYANA");
		countries.put("ht", "HAITI");
		countries.put("hm", "HEARD AND MCDONALD ISLANDS");
		countries.put("va", "HOLY SEE (VATICAN CITY STATE)");
		countries.put("hn", "HONDURAS");
		countries.put("hk", "HONG KONG");
		countries.put("hu", "HUNGARY");
		countries.put("is", "ICELAND");
		countries.put("in", "INDIA");
		countries.put("id", "INDONESIA");
		countries.put("ir", "IRAN");
		countries.put("iq", "IRAQ");
		countries.put("ie", "IRELAND");
		countries.put("im", "ISLE OF MAN, THE");
		countries.put("il", "ISRAEL");
		countries.put("it", "ITALY");
		countries.put("jm", "JAMAICA");
		countries.put("jp", "JAPAN");
		countries.put("je", "JERSEY");
		countries.put("jo", "JORDAN");
		countries.put("kz", "KAZAKHSTAN");
		countries.put("ke", "KENYA");
		countries.put("ki", "KIRIBATI");
		countries.put("kp", "KOREA, DEMOCRATIC PEOPLE'S REPUBLIC OF (");
		countries.put("kr", "KOREA, REPUBLIC OF (SOUTH KOREA)");
		countries.put("kw", "KUWAIT");
		countries.put("kg", "KYRGYZSTAN");
		countries.put("la", "LAOS");
		countries.put("lv", "LATVIA");
		countries.put("lb", "LEBANON");
		countries.put("ls", "LESOTHO");
		countries.put("lr", "LIBERIA");
		countries.put("ly", "LIBYA");
		countries.put("li", "LIECHTENSTEIN");
		countries.put("lt", "LITHUANIA");
		countries.put("lu", "LUXEMBOURG");
		countries.put("mo", "MACAU");
		countries.put("mk", "MACEDONIA, THE FORMER YUGOSLAV REPUBLIC ");
		countries.put("mg", "MADAGASCAR");
		countries.put("mw", "MALAWI");
		countries.put("my", "MALAYSIA");
		countries.put("mv", "MALDIVES");
		countries.put("ml", "MALI");
		countries.put("mt", "MALTA");
		countries.put("mh", "MARSHALL ISLANDS");
		countries.put("mq", "MARTINIQUE");
		countries.put("mr", "MAURITANIA");
		countries.put("mu", "MAURITIUS");
		countries.put("yt", "MAYOTTE");
		countries.put("mx", "MEXICO");
		countries.put("fm", "MICRONESIA, FEDERATED STATES OF");
		countries.put("md", "MOLDOVA");
		countries.put("mc", "MONACO");
		countries.put("mn", "MONGOLIA");
		countries.put("me", "MONTENEGRO");
		countries.put("ms", "MONTSERRAT");
		countries.put("ma", "MOROCCO");
		countries.put("mz", "MOZAMBIQUE");
		countries.put("mm", "MYANMAR (WAS BURMA)");
		countries.put("na", "NAMIBIA");
		countries.put("nr", "NAURU");
		countries.put("np", "NEPAL");
		countries.put("an", "NETHERLANDS ANTILLES");
		countries.put("nl", "NETHERLANDS");
		countries.put("nc", "NEW CALEDONIA");
		countries.put("nz", "NEW ZEALAND");
		countries.put("ni", "NICARAGUA");
		countries.put("ne", "NIGER");
		countries.put("ng", "NIGERIA");
		countries.put("nu", "NIUE");
		countries.put("nf", "NORFOLK ISLAND");
		countries.put("mp", "NORTHERN MARIANA ISLANDS");
		countries.put("no", "NORWAY");
		countries.put("om", "OMAN");
		countries.put("pk", "PAKISTAN");
		countries.put("pw", "PALAU");
		countries.put("ps", "PALESTINIAN TERRITORY, OCCUPIED");
		countries.put("pa", "PANAMA");
		countries.put("pg", "PAPUA NEW GUINEA");
		countries.put("py", "PARAGUAY");
		countries.put("pe", "PERU");
		countries.put("ph", "PHILIPPINES");
		countries.put("pn", "PITCAIRN ISLAND");
		countries.put("pl", "POLAND");
		countries.put("pt", "PORTUGAL");
		countries.put("pr", "PUERTO RICO");
		countries.put("qa", "QATAR");
		countries.put("re", "REUNION");
		countries.put("ro", "ROMANIA");
		countries.put("ru", "RUSSIAN FEDERATION");
		countries.put("rw", "RWANDA");
		countries.put("bl", "SAINT BARTHELEMY");
		countries.put("sh", "SAINT HELENA");
		countries.put("kn", "SAINT KITTS AND NEVIS");
		countries.put("lc", "SAINT LUCIA");
		countries.put("sx", "SAINT MARTIN (DUTCH PART)");
		countries.put("mf", "SAINT MARTIN (FRENCH PART)");
		countries.put("pm", "SAINT PIERRE AND MIQUELON");
		countries.put("vc", "SAINT VINCENT AND THE GRENADINES");
		countries.put("ws", "SAMOA");
		countries.put("sm", "SAN MARINO");
		countries.put("st", "SAO TOME AND PRINCIPE");
		countries.put("sa", "SAUDI ARABIA");
		countries.put("sn", "SENEGAL");
		countries.put("rs", "SERBIA");
		countries.put("sc", "SEYCHELLES");
		countries.put("sl", "SIERRA LEONE");
		countries.put("sg", "SINGAPORE");
		countries.put("sk", "SLOVAKIA (SLOVAK REPUBLIC)");
		countries.put("si", "SLOVENIA");
		countries.put("sb", "SOLOMON ISLANDS");
		countries.put("so", "SOMALIA");
		countries.put("za", "SOUTH AFRICA");
		countries.put("ss", "SOUTH SUDAN");
		countries.put("es", "SPAIN");
		countries.put("lk", "SRI LANKA");
		countries.put("gs", "SOUTH GEORGIA AND THE SOUTH SANDWICH ISL");
		countries.put("sd", "SUDAN");
		countries.put("sr", "SURINAME");
		countries.put("sj", "SVALBARD AND JAN MAYEN ISLANDS");
		countries.put("sz", "SWAZILAND");
		countries.put("se", "SWEDEN");
		countries.put("ch", "SWITZERLAND");
		countries.put("sy", "SYRIA");
		countries.put("tw", "TAIWAN");
		countries.put("tj", "TAJIKISTAN");
		countries.put("tz", "TANZANIA");
		countries.put("th", "THAILAND");
		countries.put("tg", "TOGO");
		countries.put("tk", "TOKELAU");
		countries.put("to", "TONGA");
		countries.put("tt", "TRINIDAD AND TOBAGO");
		countries.put("tn", "TUNISIA");
		countries.put("tr", "TURKEY");
		countries.put("tm", "TURKMENISTAN");
		countries.put("tc", "TURKS AND CAICOS ISLANDS");
		countries.put("tv", "TUVALU");
		countries.put("ug", "UGANDA");
		countries.put("ua", "UKRAINE");
		countries.put("ae", "UNITED ARAB EMIRATES");
		countries.put("gb", "UNITED KINGDOM");
		countries.put("us", "UNITED STATES");
		countries.put("um", "UNITED STATES MINOR OUTLYING ISLANDS");
		countries.put("vi", "UNITED STATES VIRGIN ISLANDS");
		countries.put("uy", "URUGUAY");
		countries.put("uz", "UZBEKISTAN");
		countries.put("vu", "VANUATU");
		countries.put("ve", "VENEZUELA");
		countries.put("vn", "VIETNAM");
		countries.put("wf", "WALLIS AND FUTUNA ISLANDS");
		countries.put("eh", "WESTERN SAHARA");
		countries.put("ye", "YEMEN");
		countries.put("yu", "YUGOSLAVIA");
		countries.put("zm", "ZAMBIA");
		countries.put("zw", "ZIMBABWE");
		// The map is a plain HashMap, so the order callers iterate the country keys in is the hash
		// order, not the order entries were added.
		return countries;
	}

	/**
	 * Cached list of the ten income type codes with labels, built once per instance.
	 */
	protected ArrayList<javafx.util.Pair<String, String>> incomeTypes;

	/**
	 * The first seven codes are the ETP-capable ones and the last three have no ETP amounts.
	 * validatePEE0004RemunerationAmounts treats any code outside this list as invalid.
	 */
	protected ArrayList<javafx.util.Pair<String, String>> getIncomeTypes() {
		if (incomeTypes != null)
			return incomeTypes;
		incomeTypes = new ArrayList<>();
		incomeTypes.add(new javafx.util.Pair<>("SAW", "Salary and wages"));
		incomeTypes.add(new javafx.util.Pair<>("CHP", "Salary and wages - Eligible for closely held payee concession"));
		incomeTypes.add(new javafx.util.Pair<>("IAA", "Inbound assignees to Australia"));
		incomeTypes.add(new javafx.util.Pair<>("WHM", "Working holiday maker"));
		incomeTypes.add(new javafx.util.Pair<>("SWP", "Seasonal worker programme"));
		incomeTypes.add(new javafx.util.Pair<>("FEI", "Foreign employment"));
		incomeTypes.add(new javafx.util.Pair<>("JPD", "Joint petroleum development area"));

		incomeTypes.add(new javafx.util.Pair<>("VOL", "Voluntary agreement"));
		incomeTypes.add(new javafx.util.Pair<>("LAB", "Labour hire"));
		incomeTypes.add(new javafx.util.Pair<>("OSP", "Other specified payments"));

		return incomeTypes;
	}

	protected Collection<javafx.util.Pair<String, String>> taxClassifications;

	/**
	 * Builds the classifications that the year-to-date code looks up under every income type: the
	 * tax and gross combo defaults merged by key, where a later duplicate replaces the earlier
	 * one. Listed entries are then removed, several of which getNewKey stores under a shared Gross
	 * or PAYGW key instead. The result is cached after the first call.
	 */
	protected Collection<Pair<String, String>> getTaxClassifications() {
		if (taxClassifications != null)
			return taxClassifications;

		// Keyed by classification code, so a code present in both combo lists appears once.
		Map<String, Pair<String, String>> result = new HashMap<>();

		for (Pair<String, String> pair : ZalrotroLabelProvisionTaxPSClassificationCombo.getDefaultItemsArrayListStatic()) {
			result.put(pair.getKey(), pair);
		}

		for (Pair<String, String> pair : ZalrotroLabelProvisionGrossPSClassificationCombo.getDefaultItemsArrayListStatic()) {
			result.put(pair.getKey(), pair);
		}

		// Gross variants removed so that the year-to-date sums read them through the income-type
		// Gross keys.
		result.remove("Individual_Non_Business_Gross");
		result.remove("Labour_Hire_Arrangement_Payment_Gross");
		result.remove("Specified_By_Regulation_Payment_Gross");
		result.remove("Voluntary_Agreement_Gross");
		result.remove("Working_Holiday_Maker_Gross");

		// Type-specific withholding classifications removed for the same reason; getNewKey folds
		// them into income-type PAYGW keys.
		result.remove("PAYG_Individual_Non_Business");
		result.remove("PAYG_Voluntary_Agreement");
		result.remove("PAYG_Labour_Hire");
		result.remove("PAYG_Specified");
		result.remove("PAYG_JPDA");
		result.remove("PAYG_Working_Holiday");

		result.remove("Personal_Services_Income_Alienated_Attributed_Gross");

		// Caches a view of the map's values; later lookups return the same collection.
		return taxClassifications = result.values();
	}

	protected Set<String> taxClassGross;

	/**
	 * Lazily built set of the gross classification codes, created once per instance.
	 */
	protected Set<String> getTaxClassGross() {
		if (taxClassGross == null) {
			taxClassGross = new HashSet<>();
			taxClassGross.add("Gross");
			taxClassGross.add("Individual_Non_Business_Gross");
			taxClassGross.add("Labour_Hire_Arrangement_Payment_Gross");
			taxClassGross.add("Specified_By_Regulation_Payment_Gross");
			taxClassGross.add("Voluntary_Agreement_Gross");
			taxClassGross.add("Working_Holiday_Maker_Gross");
		}
		return taxClassGross;
	}

	protected Set<String> taxClassTax;

	/**
	 * Lazily built set of the withholding classification codes, including the general PAYGW code.
	 */
	protected Set<String> getTaxClassTax() {
		if (taxClassTax == null) {
			taxClassTax = new HashSet<>();
			taxClassTax.add("PAYGW");
			taxClassTax.add("PAYG_Individual_Non_Business");
			taxClassTax.add("PAYG_Voluntary_Agreement");
			taxClassTax.add("PAYG_Labour_Hire");
			taxClassTax.add("PAYG_Specified");
			taxClassTax.add("PAYG_JPDA");
			taxClassTax.add("PAYG_Working_Holiday");
		}
		return taxClassTax;
	}

	/**
	 * Picks the income type ETP amounts are reported under: the given type if it can carry ETPs,
	 * else the default if it can, else "SAW". For example ("VOL", "CHP") gives "CHP", and ("LAB",
	 * null) gives "SAW".
	 */
	public static String getEtpIncomeType(final String incomeType, final String defaultIncomeType,
			final String overrideIncomeType) {
		String it = incomeType;
		if (!isEtpIncomeType(it)) {
			it = null;
		}
		String dit = defaultIncomeType;
		if (!isEtpIncomeType(dit)) {
			dit = null;
		}
		if (it != null && !it.isEmpty())
			return it;
		if (dit != null && !dit.isEmpty())
			return dit;
		return "SAW";
	}
	/**
	 * Lump sum E values supplied through setLumpSumEYTDValues.
	 */
	protected Map<String, LumpSumEValues> lumpSumEYTDValues;
	/**
	 * This pay slip's other-allowance buckets, rebuilt by calculateTotalsNotBlocked and merged
	 * with the year-to-date ones in the year-to-date methods.
	 */
	protected Map<String, OtherAllowanceValues> otherAllowancePaySlipValues;
	protected Map<String, OtherAllowanceValues> otherAllowanceYTDValues;
	/**
	 * Set when any remuneration pane receives values and reset at the start of updateYTDTotals;
	 * while true, the salary sacrifice O pane is shown even with a zero amount.
	 */
	protected boolean hasIncomeType;

    /**
     * Builds the totals key for a classification. A fixed set of super, fringe benefit, deduction,
     * child support and TPAR classifications keep their own name. Type-specific gross and
     * withholding classifications map to fixed or income-type Gross and PAYGW keys, and the rest
     * are prefixed with the income type, or the default, or SAW. The classification must not be
     * null.
     */
    public static String getNewKey(String incomeType, String defaultIncomeType, String overrideIncomeType, String classification, String countryCode) {

        String key = null;

        // These keys carry no income type, so updateYTDTotals can read them directly, for example
        // "Expense_Workplace_Giving".
        if (classification.equals("Fringe_Benefits_Reportable")) {
            key = classification;
        } else if (classification.equals("Fringe_Benefits_Reportable_Exempt")) {
            key = classification;
        } else if (classification.equals("Superannuation_Additional_Employer_Contributions")) {
            key = classification;
        } else if (classification.equals("Superannuation_Voluntary_Employer_Contributions")) {
            key = classification;
        } else if (classification.equals("Superannuation_SGC_Contributions")) {
            key = classification;
        } else if (classification.equals("Superannuation_Award_Contributions")) {
            key = classification;
        } else if (classification.equals("Expense_Workplace_Giving")) {
            key = classification;
        } else if (classification.equals("Expense_Union_Or_Professional_Association_Fee")) {
            key = classification;
        } else if (classification.equals("Child_Support_Deduction")) {
            key = classification;
        } else if (classification.equals("Child_Support_Garnishee")) {
            key = classification;
        } else if (classification.equals("Taxable_Payments_Annual_Report_GST")) {
            key = classification;
        } else if (classification.equals("Taxable_Payments_Annual_Report_Tax_Withheld_No_ABN")) {
            key = classification;
        } else if (classification.equals("Individual_Non_Business_Gross")) {
            // A real income type wins, with FEI and IAA adding the country when one is given. For
            // example ("FEI", default "SAW", country "nz") gives "FEI,nz,Gross", and "SAW" gives
            // "SAW,Gross".
            if ((incomeType != null) && (!incomeType.isEmpty()) && !incomeType.equals("NA")) {
                if ((incomeType.equals("FEI") || incomeType.equals("IAA")) && (countryCode != null) && (!countryCode.isEmpty())) {
                    key = incomeType + "," + countryCode + ",Gross";
                } else {
                    key = incomeType + ",Gross";
                }
            } else if ((defaultIncomeType != null) && (!defaultIncomeType.isEmpty()) && !defaultIncomeType.equals("NA")) {
                if ((defaultIncomeType.equals("FEI") || defaultIncomeType.equals("IAA")) && (countryCode != null) && (!countryCode.isEmpty())) {
                    key = defaultIncomeType + "," + countryCode + ",Gross";
                } else {
                    key = defaultIncomeType + ",Gross";
                }
            } else {
                // No usable income type and no usable default, so the gross lands under SAW.
                key = "SAW,Gross";
            }
        } else if (classification.equals("Labour_Hire_Arrangement_Payment_Gross")) {
            // Labour hire, voluntary, JPDA and WHM gross use fixed keys whatever the line's income
            // type.
            key = "LAB,Gross";
        } else if (classification.equals("Voluntary_Agreement_Gross")) {
            key = "VOL,Gross";
        } else if (classification.equals("Foreign_Resident_Gross")) {
            // Foreign resident gross is always keyed by country; callers pass the defaulted
            // country code.
            key = "FEI," + countryCode + ",Gross";
        } else if (classification.equals("JPDA_Gross")) {
            key = "JPD,Gross";
        } else if (classification.equals("Working_Holiday_Maker_Gross")) {
            key = "WHM,Gross";
        } else if (classification.equals("PAYG_Individual_Non_Business")) {
            // General withholding follows the same choice of prefix, so a null type with default
            // "CHP" gives "CHP,PAYGW".
            if ((incomeType != null) && (!incomeType.isEmpty()) && !incomeType.equals("NA")) {
                key = incomeType + ",PAYGW";
            } else if ((defaultIncomeType != null) && (!defaultIncomeType.isEmpty()) && !defaultIncomeType.equals("NA")) {
                key = defaultIncomeType + ",PAYGW";
            } else {
                key = "SAW,PAYGW";
            }
        } else if (classification.equals("PAYG_Voluntary_Agreement")) {
            key = "VOL,PAYGW";
        } else if (classification.equals("PAYG_Labour_Hire")) {
            key = "LAB,PAYGW";
        } else if (classification.equals("PAYG_Foreign_Resident")) {
            key = "FEI,"+countryCode+",PAYGW";
        } else if (classification.equals("PAYG_Specified")) {
            key = "OSP,PAYGW";
        } else if (classification.equals("PAYG_JPDA")) {
            key = "JPD,PAYGW";
        } else if (classification.equals("PAYG_Working_Holiday")) {
            key = "WHM,PAYGW";
        } else {
            // All remaining classifications follow the gross rule with the classification name
            // appended, for example ("NA", default "CHP", "Overtime") gives "CHP,Overtime".
            if ((incomeType != null) && (!incomeType.isEmpty()) && !incomeType.equals("NA")) {
                if ((incomeType.equals("FEI") || incomeType.equals("IAA")) && (countryCode != null) && (!countryCode.isEmpty())) {
                    key = incomeType + "," + countryCode + "," + classification;
                } else {
                    key = incomeType + "," + classification;
                }
            } else if ((defaultIncomeType != null) && (!defaultIncomeType.isEmpty()) && !defaultIncomeType.equals("NA")) {
                if ((defaultIncomeType.equals("FEI") || defaultIncomeType.equals("IAA")) && (countryCode != null) && (!countryCode.isEmpty())) {
                    key = defaultIncomeType + "," + countryCode + "," + classification;
                } else {
                    key = defaultIncomeType + "," + classification;
                }
            } else {
                key = "SAW," + classification;
            }
        }
        // Every branch assigns key, so the result is never null for a non-null classification.
        return key;

    }

    /**
     * Runs once, while firstcalc is set. It replays the cached counterparty and declaration so the
     * tax fields are filled before the first calculation; without a cached counterparty it fires
     * the change listener when a counterparty is already selected.
     */
    protected void firstCalcUpdate() {
        if (firstcalc) {
            if (cachedCounterpartyTransaction != null)
            {
                // Refreshes the counterparty details first; the cached declaration is only
                // replayed when the cached transaction actually has a counterparty.
                updateCounterpartyDetails(cachedCounterpartyTransaction);
                Counterparty c = cachedCounterpartyTransaction.getCounterparty();
                if (cachedTFND != null && c != null)
                {
                    // The STP declaration update runs before updateCounterpartyDetailsTFND, which
                    // re-caches the declaration and calls determineTaxTreatment.
                    updateCounterpartyDetailsTFNDSTP(cachedTFND);
                    updateCounterpartyDetailsTFND(cachedTFND, cachedCounterpartyTransaction.getCounterparty());
                }
                // Cleared afterwards, even though updateCounterpartyDetailsTFND just stored it, so
                // a later first calculation cannot replay a stale declaration.
                cachedTFND = null;
            } else {
                // Otherwise, see if they have selected a counterparty
                String ci = counterpartyComboBox.getZalrotroElementValue();
                if (ci != null && !ci.isEmpty()) {
                    fireCounterpartyChangeListener(null, null, null);
                }
            }
            // Cleared whichever branch ran, so the replay cannot happen again on this form.
            firstcalc = false;
        }
    }
	
	/*
	 * This calculates all totals;
	 * for gross and PAYGW classifications, net (if transaction bank account present).
	 * 
	 */
	@Override
	protected void calculateTotalsNotBlocked() throws Exception {
		// Totals are built in local maps, then copied to the fields before each dependent step, so
		// calculatePAYGWithholding, calculateSuper and updateYTDTotals each read totals from this
		// pass. The order is: transaction lines, withholding, withholding lines, super lines,
		// leave, leave lines, then year-to-date.
		firstCalcUpdate();

		// tfnWarning is set by updateCounterpartyDetailsTFND when the counterparty has no
		// declaration; the message only changes by whether this is a new or an existing pay slip.
		if (transaction == null) {
			if (tfnWarning) {
				this.handleError("New pay slip - Please enter a TFN declaration for the employee in Setup -> Counterparties");
			}
		} else if (tfnWarning) {
			this.handleError("Existing pay slip - Please enter a TFN declaration for the employee in Setup -> Counterparties");
		}
		
		// Three local maps: classification totals by key, other allowances by type, country and
		// description, and lump sum E by type, country and year.
		HashMap<String,Double> thisPaySlipTotals = new HashMap<String,Double>();
		HashMap<String,OtherAllowanceValues> thisOtherAllowancesTotals = new HashMap<String,OtherAllowanceValues>();
		HashMap<String,LumpSumEValues> thisLumpSumETotals = new HashMap<String,LumpSumEValues>();
		
		// Running figures start at zero rather than null, unlike the withholding totals, so they
		// are always shown.
		Double thisPaygwTaxableAmount = 0D;
		Double thisTotalAmount = 0D;
		Double thisPaySlipOTEAmount = 0D;
		Double thisPaySlipApplyLeaveQuantity = 0D;
		
		HashMap<String,Double> takenQuantities = new HashMap<String,Double>();
		HashMap<String,Double> takenAmounts = new HashMap<String,Double>();
		
		// Stays null when there are no timesheet lines, which picks the label without hours below.
		Double hoursQty = null;
		if (timesheetlinevboxes != null) {
			ObservableList<Node> tsoln = timesheetlinevboxes.getChildren();
            for (Node n:tsoln) {
                if (n instanceof PaySlipTimeSheetLineEditVBox tsl) {
                    hoursQty = addDouble(hoursQty,tsl.getQuantity());
                }
            }
		}
        ObservableList<Node> oln = this.transactionlinevboxes.getChildren();
        for (Node n:oln) {
        	if (n instanceof TransactionLineEditAbstractVBox tlv) {
        		Double amount = tlv.getAmount();
        		Double provisionAmount = tlv.getProvisionAmount();
        		// Missing amounts count as zero for the running total and for the key totals
        		// below.
        		if (amount == null) amount = 0D;
        		if (provisionAmount == null) provisionAmount = 0D;
        		Double quantity = tlv.getQuantity();
        		thisTotalAmount = thisTotalAmount + amount;
        		
        		
        		Transaction provisionTransaction = tlv.getProvisionTransaction();
        		provisionTransaction = getProvisionTransaction(provisionTransaction);
        		if (provisionTransaction != null) {
            		String incomeType = provisionTransaction.getProvisionIncomeType();
            		String defaultedIncomeType = incomeType;
            		// Income type for the buckets: the override wins, then the provision's own
            		// type, then the counterparty default, then SAW. For example, a provision with
            		// "NA", default "CHP" and no override gives CHP.
            		if (counterpartyIncomeTypeOverride != null && !counterpartyIncomeTypeOverride.isEmpty() && !counterpartyIncomeTypeOverride.equals("NA")) {
            			defaultedIncomeType = counterpartyIncomeTypeOverride;
            		} else {
            			if (defaultedIncomeType == null || defaultedIncomeType.isEmpty() || defaultedIncomeType.equals("NA")) {
                			if (counterpartyIncomeTypeDefault != null && !counterpartyIncomeTypeDefault.isEmpty() && !counterpartyIncomeTypeDefault.equals("NA")) {
                				defaultedIncomeType = counterpartyIncomeTypeDefault;
                			} else {
                				defaultedIncomeType = "SAW";
                			}
            			}
            		}
            		
            		// A line without a country takes the counterparty default; the raw code is
            		// kept separately for the WHM country below.
            		String countryCode = provisionTransaction.getProvisionCountryCode();
            		String defaultedCountryCode = countryCode;
            		if (defaultedCountryCode == null || defaultedCountryCode.isEmpty()) {
            			if (counterpartyCountryDefault != null && !counterpartyCountryDefault.isEmpty()) {
            				defaultedCountryCode = counterpartyCountryDefault;
            			}
            		}
            		
            		// Bucket prefix; the country is added only for FEI and IAA, for example
            		// "IAA,nz".
            		String key = defaultedIncomeType;
            		if (defaultedCountryCode != null && !defaultedCountryCode.isEmpty() && defaultedIncomeType != null && (defaultedIncomeType.equals("FEI") || defaultedIncomeType.equals("IAA"))) {
            			key = defaultedIncomeType + "," + defaultedCountryCode;
            		}
            		
                    String grossPSClassification = provisionTransaction.getProvisionGrossPSClassification();
                    if (grossPSClassification != null && amount != null) {
                    	// The totals key is built from the provision's own income type and the
                    	// counterparty default, so it can differ from the bucket prefix when an
                    	// override is set.
                    	String totalkey = getNewKey(incomeType,this.counterpartyIncomeTypeDefault,this.counterpartyIncomeTypeOverride,grossPSClassification,defaultedCountryCode);
                    	
                    	
        				// The first WHM line's own country, not the defaulted one, becomes the WHM
        				// country when none is known yet; the end of this method may still replace
        				// it.
        				if (incomeType != null && incomeType.equals("WHM") && (whmCountryCode == null || whmCountryCode.isEmpty())) {
        					whmCountryCode = countryCode;
        				}
                        
                        // Only these three keys add to the taxable amount. An IAA line with a
                        // country is keyed "IAA,nz,Gross" and is not counted here.
                        if (totalkey.equals("SAW,Gross") 
                    			|| totalkey.equals("CHP,Gross")
                    			|| totalkey.equals("IAA,Gross")
                        		) {  
                        	thisPaygwTaxableAmount = thisPaygwTaxableAmount + amount;
                        } else {
                        	// Non-taxable other allowances go to the description buckets but not
                        	// into the taxable amount.
                        	if (grossPSClassification.equals("Individual_Non_Business_Employment_Allowances_Other")) {
                        		
                                // The description is the STP additional info, or the provision
                                // description when that is blank; amounts with the same
                                // description add up.
                                String desc = provisionTransaction.getProvisionSTPAdditionalInfo();
                                if (desc == null || desc.isEmpty()) {
                                	desc = provisionTransaction.getProvisionDescription();
                                }
                                OtherAllowanceValues oav = thisOtherAllowancesTotals.get(key + "," + desc);
                                if (oav == null) {
                                	oav = new OtherAllowanceValues();
                                	oav.setDescription(desc);
                                	oav.setIncomeType(defaultedIncomeType);
                                	oav.setCountryCode(defaultedCountryCode);
                                	thisOtherAllowancesTotals.put(key + "," + desc,oav);
                                }
                                oav.setAmount(getDoubleTotal(oav.getAmount(),amount));
                                
                        	} else if (grossPSClassification.equals("Individual_Non_Business_Employment_Allowances_Other_Taxable")) {
                        		
                                String desc = provisionTransaction.getProvisionSTPAdditionalInfo();
                                if (desc == null || desc.isEmpty()) {
                                	desc = provisionTransaction.getProvisionDescription();
                                }
                                // The taxable variant adds to the taxable amount and also to the
                                // same description buckets.
                                thisPaygwTaxableAmount = thisPaygwTaxableAmount + amount;
                                OtherAllowanceValues oav = thisOtherAllowancesTotals.get(key + "," + desc);
                                if (oav == null) {
                                	oav = new OtherAllowanceValues();
                                	oav.setDescription(desc);
                                	oav.setIncomeType(defaultedIncomeType);
                                	oav.setCountryCode(defaultedCountryCode);
                                	thisOtherAllowancesTotals.put(key + "," + desc,oav);
                                }
                                oav.setAmount(getDoubleTotal(oav.getAmount(),amount));
                                
                        	} else if (grossPSClassification.equals("Lump_Sum_E")) {
                        		
                                // Lump sum E uses the additional info as the year; a line without
                                // one still reaches the classification total below but gets no
                                // year bucket.
                                String year = provisionTransaction.getProvisionSTPAdditionalInfo();
                                if (year != null && !year.isEmpty()) {
                                    LumpSumEValues oav = thisLumpSumETotals.get(key + "," + year);
                                    if (oav == null) {
                                    	oav = new LumpSumEValues();
                                    	oav.setYear(year);
                                    	oav.setIncomeType(defaultedIncomeType);
                                    	oav.setCountryCode(defaultedCountryCode);
                                    	thisLumpSumETotals.put(key + "," + year,oav);
                                    }
                                    oav.setAmount(getDoubleTotal(oav.getAmount(),amount));
                                }
                        	}
                        }
                        
                        // Every gross line with an amount, whatever its branch above, is added to
                        // its key total.
                        Double total = thisPaySlipTotals.get(totalkey);
                        if (total == null) {
                        	total = 0D;
                        }
                        total = total + amount;
                        thisPaySlipTotals.put(totalkey,total);
                    }
                    
                    // Withholding amounts are subtracted, so a provision amount of 50 under
                    // "SAW,PAYGW" leaves -50 there.
                    String taxPSClassification = provisionTransaction.getProvisionTaxPSClassification();
                    if (taxPSClassification != null && provisionAmount != null) {
                    	String totalkey = getNewKey(incomeType,this.counterpartyIncomeTypeDefault,this.counterpartyIncomeTypeOverride,taxPSClassification,defaultedCountryCode);
                        Double total = thisPaySlipTotals.get(totalkey);
                        if (total == null) {
                        	total = 0D;
                        }
                        total = total - provisionAmount;
                        thisPaySlipTotals.put(totalkey,total);
                    }
                    
                	// Leave categories collect quantities and provision amounts for
                	// calculateLeave, independently of the gross and withholding totals.
                	String cat = provisionTransaction.getProvisionLeaveCategory();
                	if (cat != null && !cat.isEmpty()) {
                    	if (quantity != null) {
                            Double total = takenQuantities.get(cat);
                            if (total == null) {
                            	total = quantity;
                            } else {
                            	total = total + quantity;
                            }
                            takenQuantities.put(cat,total);
                    	}
                    	if (provisionAmount != null) {
                            Double total = takenAmounts.get(cat);
                            if (total == null) {
                            	total = provisionAmount;
                            } else {
                            	total = total + provisionAmount;
                            }
                            takenAmounts.put(cat,total);
                    	}
                	}
        		}
        		
                // Account flags decide what counts as ordinary time earnings and as leave-accruing
                // hours; only the exact string "true" counts.
                Transaction accountTransaction = tlv.getAccountTransaction();
                if (accountTransaction != null) {
                    String superApplies = accountTransaction.getAccountApplySuper();
                    if (superApplies != null && superApplies.equals("true")) {
                    	thisPaySlipOTEAmount = thisPaySlipOTEAmount + amount;               	
                    }
                    // Lines without a quantity add nothing to the leave quantity.
                    if (quantity != null) {
                        String leaveApplies = accountTransaction.getAccountApplyLeave();
                        if (leaveApplies != null && leaveApplies.equals("true")) {
                        	thisPaySlipApplyLeaveQuantity = thisPaySlipApplyLeaveQuantity + quantity;
                        }
                    }
                }
                

        		
        	}
        }
        // The label shows the full total, and in brackets the part that was counted as taxable
        // gross.
        Double taxablePayAndOther = thisTotalAmount;
        Double taxableGross = thisPaygwTaxableAmount;
        // Decimal hours shown as hours:minutes, with minutes truncated. For example 7.75 gives
        // "7:45", 3.125 gives "3:07", and -2.25 gives "-2:15".
        if (hoursQty != null) {
        	String hoursStr = null;
        	if (hoursQty < 0) {
        		hoursQty = -hoursQty;
        		int hours = hoursQty.intValue();
        		Double minutesD = hoursQty*60 - hours*60;
        		int minutes = minutesD.intValue();
        		hoursStr = "-" + hours + ":" + minutes;
        		if (minutes < 10) {
            		hoursStr = "-" + hours + ":0" + minutes;
        		}
        	} else {
        		int hours = hoursQty.intValue();
        		Double minutesD = hoursQty*60 - hours*60;
        		int minutes = minutesD.intValue();
        		hoursStr = hours + ":" + minutes;
        		if (minutes < 10) {
            		hoursStr = hours + ":0" + minutes;
        		}
        	}
    		grosspaylabel.setText("$" + formatTwoDp(taxablePayAndOther) + " Total (including gross taxable, $" + formatTwoDp(taxableGross) + ", timesheet hours: " + hoursStr + ")");
        } else {
        	grosspaylabel.setText("$" + formatTwoDp(taxablePayAndOther) + " Total (including gross taxable, $" + formatTwoDp(taxableGross) + ")");
        }
        
        // Published before withholding so calculatePAYGWithholding reads this pass's totals and
        // buckets.
        this.paySlipTotals = thisPaySlipTotals;
        this.otherAllowancePaySlipValues = thisOtherAllowancesTotals;
        this.lumpSumEPaySlipValues = thisLumpSumETotals;
		this.paygwTaxableAmount = thisPaygwTaxableAmount;
		this.totalAmount = thisTotalAmount;
		this.paySlipOTEAmount = thisPaySlipOTEAmount;
		this.paySlipApplyLeaveQuantity = thisPaySlipApplyLeaveQuantity;
		
		calculatePAYGWithholding();
		
        // The withholding lines are read after calculatePAYGWithholding; their amounts feed the
        // net total and their classifications the key totals.
        oln = this.paygwlinevboxes.getChildren();
        for (Node n:oln) {
        	if (n instanceof TransactionLineEditAbstractVBox tlv) {
        		Double amount = tlv.getAmount();
        		Double provisionAmount = tlv.getProvisionAmount();
        		
        		if (amount != null) {
        			thisTotalAmount = thisTotalAmount + amount;
        		}
        		
        		Double quantity = tlv.getQuantity();
        		
        		
        		Transaction provisionTransaction = tlv.getProvisionTransaction();
        		provisionTransaction = getProvisionTransaction(provisionTransaction);
        		if (provisionTransaction != null) {
            		// Withholding lines default a missing income type to SAW, not to the
            		// counterparty default used for transaction lines.
            		String incomeType = provisionTransaction.getProvisionIncomeType();
            		if (incomeType == null || incomeType.isEmpty()) {
            			incomeType = "SAW";
            		}
            		
            		String countryCode = provisionTransaction.getProvisionCountryCode();
            		String defaultedCountryCode = countryCode;
            		if (defaultedCountryCode == null || defaultedCountryCode.isEmpty()) {
            			if (counterpartyCountryDefault != null && !counterpartyCountryDefault.isEmpty()) {
            				defaultedCountryCode = counterpartyCountryDefault;
            			}
            		}
            		
                    String grossPSClassification = provisionTransaction.getProvisionGrossPSClassification();
                    if (grossPSClassification != null && amount != null) {
                    	String totalkey = getNewKey(incomeType,this.counterpartyIncomeTypeDefault,this.counterpartyIncomeTypeOverride,grossPSClassification,defaultedCountryCode);
                        Double total = thisPaySlipTotals.get(totalkey);
                        if (total == null) {
                        	total = 0D;
                        }
                        total = total + amount;
                        thisPaySlipTotals.put(totalkey,total);
                    }
                    
                    String taxPSClassification = provisionTransaction.getProvisionTaxPSClassification();
                    if (taxPSClassification != null && provisionAmount != null) {
                    	String totalkey = getNewKey(incomeType,this.counterpartyIncomeTypeDefault,this.counterpartyIncomeTypeOverride,taxPSClassification,defaultedCountryCode);
                        Double total = thisPaySlipTotals.get(totalkey);
                        if (total == null) {
                        	total = 0D;
                        }
                        total = total - provisionAmount;
                        thisPaySlipTotals.put(totalkey,total);
                    }
        		}
        		Transaction accountTransaction = tlv.getAccountTransaction();
                if (accountTransaction != null) {
                    String superApplies = accountTransaction.getAccountApplySuper();
                    if (superApplies != null && superApplies.equals("true")) {
                    	thisPaySlipOTEAmount = thisPaySlipOTEAmount + amount;               	
                    }
                    String leaveApplies = accountTransaction.getAccountApplyLeave();
                    if (leaveApplies != null && leaveApplies.equals("true")) {
                    	thisPaySlipApplyLeaveQuantity = thisPaySlipApplyLeaveQuantity + quantity;
                    }
                }
        	}
        }
        

        
        // Net pay is the transaction lines plus the withholding lines; super and leave lines added
        // later do not change the label.
        Double netPayment = thisTotalAmount;
        this.netpaylabel.setText("$" + formatTwoDp(netPayment) + " Net pay");
        if (this.transactionbankaccountvboxes != null) {
			try {
				// If the bank account split fails, the trace is printed and the bank account lines
				// are cleared instead of being left partly updated.
				calculateTransactionBankAccount(netPayment);
			} catch (Exception e) {
				e.printStackTrace();
	            this.transactionbankaccountvboxes.getChildren().clear();
			}
        }
        
        // Published again so the withholding line amounts and classifications are visible to the
        // super and leave steps.
        this.paySlipTotals = thisPaySlipTotals;
        this.otherAllowancePaySlipValues = thisOtherAllowancesTotals;
        this.lumpSumEPaySlipValues = thisLumpSumETotals;
		this.paygwTaxableAmount = thisPaygwTaxableAmount;
		this.totalAmount = thisTotalAmount;
		this.paySlipOTEAmount = thisPaySlipOTEAmount;
		this.paySlipApplyLeaveQuantity = thisPaySlipApplyLeaveQuantity;
		
        
        // Award contributions are totalled first so paySlipAwardSuperAmount is ready before
        // calculateSuper runs.
        oln = this.superlinevboxes.getChildren();
        for (Node n:oln) {
        	if (n instanceof TransactionLineEditAbstractVBox tlv) {
        		Double provisionAmount = tlv.getProvisionAmount();
        		Transaction provisionTransaction = tlv.getProvisionTransaction();
        		provisionTransaction = getProvisionTransaction(provisionTransaction);
        		if (provisionTransaction != null) {
            		String incomeType = provisionTransaction.getProvisionIncomeType();
            		if (incomeType == null || incomeType.isEmpty()) {
            			incomeType = "SAW";
            		}
            		
            		String countryCode = provisionTransaction.getProvisionCountryCode();
            		String defaultedCountryCode = countryCode;
            		if (defaultedCountryCode == null || defaultedCountryCode.isEmpty()) {
            			if (counterpartyCountryDefault != null && !counterpartyCountryDefault.isEmpty()) {
            				defaultedCountryCode = counterpartyCountryDefault;
            			}
            		}
            		
                    String taxPSClassification = provisionTransaction.getProvisionTaxPSClassification();
                    if (taxPSClassification != null && provisionAmount != null) {
                    	if (taxPSClassification.equals("Superannuation_Award_Contributions")) {
                        	String totalkey = getNewKey(incomeType,this.counterpartyIncomeTypeDefault,this.counterpartyIncomeTypeOverride,taxPSClassification,defaultedCountryCode);
                            Double total = thisPaySlipTotals.get(totalkey);
                            if (total == null) {
                            	total = 0D;
                            }
                            total = total - provisionAmount;
                            thisPaySlipTotals.put(totalkey,total);
                    	}                    	
                    }
        		}
        	}
        }
        // This key works because getNewKey leaves Superannuation_Award_Contributions without an
        // income-type prefix; the value is negative, since provision amounts are subtracted.
        paySlipAwardSuperAmount = thisPaySlipTotals.get("Superannuation_Award_Contributions");
        
        calculateSuper();
        
        // getChildren() returns the live list, so this second pass sees the super line boxes as
        // they stand after calculateSuper, not as they were before it.
        for (Node n:oln) {
        	if (n instanceof TransactionLineEditAbstractVBox tlv) {
            	Double amount = tlv.getAmount();
        		Double provisionAmount = tlv.getProvisionAmount();
        		
        		if (amount != null) {
        			thisTotalAmount = thisTotalAmount + amount;
        		}
        		
        		Transaction provisionTransaction = tlv.getProvisionTransaction();
        		provisionTransaction = getProvisionTransaction(provisionTransaction);
        		if (provisionTransaction != null) {
            		String incomeType = provisionTransaction.getProvisionIncomeType();
            		if (incomeType == null || incomeType.isEmpty()) {
            			incomeType = "SAW";
            		}
            		
            		String countryCode = provisionTransaction.getProvisionCountryCode();
            		String defaultedCountryCode = countryCode;
            		if (defaultedCountryCode == null || defaultedCountryCode.isEmpty()) {
            			if (counterpartyCountryDefault != null && !counterpartyCountryDefault.isEmpty()) {
            				defaultedCountryCode = counterpartyCountryDefault;
            			}
            		}
            		
                    String grossPSClassification = provisionTransaction.getProvisionGrossPSClassification();
                    if (grossPSClassification != null && amount != null) {
                    	getNewKey(incomeType,this.counterpartyIncomeTypeDefault,this.counterpartyIncomeTypeOverride,grossPSClassification,defaultedCountryCode);
                        // Gross classifications on super lines are totalled under the bare
                        // classification name, not under the income-type key.
                        Double total = thisPaySlipTotals.get(grossPSClassification);
                        if (total == null) {
                        	total = 0D;
                        }
                        total = total + amount;
                        thisPaySlipTotals.put(grossPSClassification,total);
                    }
                    
                    String taxPSClassification = provisionTransaction.getProvisionTaxPSClassification();
                    if (taxPSClassification != null && provisionAmount != null) {
                    	// Award contributions were counted in the first pass, so they are skipped
                    	// here.
                    	if (!taxPSClassification.equals("Superannuation_Award_Contributions")) {
                        	String totalkey = getNewKey(incomeType,this.counterpartyIncomeTypeDefault,this.counterpartyIncomeTypeOverride,taxPSClassification,defaultedCountryCode);
                            Double total = thisPaySlipTotals.get(totalkey);
                            if (total == null) {
                            	total = 0D;
                            }
                            total = total - provisionAmount;
                            thisPaySlipTotals.put(totalkey,total);
                    	}                    	
                    }
        		}
        	}
        }
		// Uses the quantities and amounts taken in this pay slip, gathered from the transaction
		// lines only.
		calculateLeave(takenQuantities,takenAmounts);

        // Leave line boxes may be absent on this form; when present they are totalled like the
        // super lines, gross under the bare name and withholding under getNewKey.
        if (this.leavelinevboxes != null) {
			oln = this.leavelinevboxes.getChildren();
	        for (Node n:oln) {
	        	if (n instanceof TransactionLineEditAbstractVBox tlv) {
	            	Double amount = tlv.getAmount();
	        		Double provisionAmount = tlv.getProvisionAmount();
	        		
	        		if (amount != null) {
	        			thisTotalAmount = thisTotalAmount + amount;
	        		}
	        		
	        		Transaction provisionTransaction = tlv.getProvisionTransaction();
	        		provisionTransaction = getProvisionTransaction(provisionTransaction);
	        		if (provisionTransaction != null) {
	            		String incomeType = provisionTransaction.getProvisionIncomeType();
	            		if (incomeType == null || incomeType.isEmpty()) {
	            			incomeType = "SAW";
	            		}
	            		
	            		String countryCode = provisionTransaction.getProvisionCountryCode();
	            		String defaultedCountryCode = countryCode;
	            		if (defaultedCountryCode == null || defaultedCountryCode.isEmpty()) {
	            			if (counterpartyCountryDefault != null && !counterpartyCountryDefault.isEmpty()) {
	            				defaultedCountryCode = counterpartyCountryDefault;
	            			}
	            		}
	            		
	                    String grossPSClassification = provisionTransaction.getProvisionGrossPSClassification();
	                    if (grossPSClassification != null && amount != null) {
	                    	getNewKey(incomeType,this.counterpartyIncomeTypeDefault,this.counterpartyIncomeTypeOverride,grossPSClassification,defaultedCountryCode);
	                        Double total = thisPaySlipTotals.get(grossPSClassification);
	                        if (total == null) {
	                        	total = 0D;
	                        }
	                        total = total + amount;
	                        thisPaySlipTotals.put(grossPSClassification,total);
	                    }
	                    
	                    String taxPSClassification = provisionTransaction.getProvisionTaxPSClassification();
	                    if (taxPSClassification != null && provisionAmount != null) {
	                    	String totalkey = getNewKey(incomeType,this.counterpartyIncomeTypeDefault,this.counterpartyIncomeTypeOverride,taxPSClassification,defaultedCountryCode);
	                        Double total = thisPaySlipTotals.get(totalkey);
	                        if (total == null) {
	                        	total = 0D;
	                        }
	                        total = total - provisionAmount;
	                        thisPaySlipTotals.put(totalkey,total);
	                    }
	        		}
	        	}
	        }
        }
        


		// OTE here is only the transaction and withholding line amounts on super-applying
		// accounts.
		this.payOTE.setZalrotroElementValue(this.format2dp.format(thisPaySlipOTEAmount));
        this.paySlipTotals = thisPaySlipTotals;
        this.otherAllowancePaySlipValues = thisOtherAllowancesTotals;
        this.lumpSumEPaySlipValues = thisLumpSumETotals;
		this.paygwTaxableAmount = thisPaygwTaxableAmount;
		this.totalAmount = thisTotalAmount;
        updateMTDOTEAmount();
        
		// Override country first; otherwise a country already taken from a WHM line is kept;
		// otherwise the default. This runs after the withholding step, so the WHM calculation in
		// this pass used the earlier value.
		if (this.counterpartyCountryOverride != null && !this.counterpartyCountryOverride.isEmpty() && !this.counterpartyCountryOverride.equals("NA")) {
			this.whmCountryCode = this.counterpartyCountryOverride;
		} else if (this.whmCountryCode == null || this.whmCountryCode.isEmpty() || this.whmCountryCode.equals("NA")) {
			if (this.counterpartyCountryDefault != null && !this.counterpartyCountryDefault.isEmpty() && !this.counterpartyCountryDefault.equals("NA")) {
				this.whmCountryCode = this.counterpartyCountryDefault;
			}
		}
        
        // Year-to-date panes are refreshed last, once the pay slip totals are final.
        updateYTDTotals();
	}


    /**
     * Stores the lump sum E year-to-date values supplied by the caller.
     */
    public void setLumpSumEYTDValues(Map<String,LumpSumEValues> ytd_values) {
        lumpSumEYTDValues = ytd_values;
    }

    /**
     * Stores the other-allowance year-to-date values supplied by the caller; the year-to-date
     * methods merge this pay slip's buckets into them.
     */
    public void setOtherAllowanceYTDValues(Map<String,OtherAllowanceValues> ytd_values) {
        otherAllowanceYTDValues = ytd_values;
    }

    /**
     * This calculates the year to date totals for the classifications provided, passes them on to
     * setPEE0004RemunerationAmounts and returns any validation errors that may occur.
     */
    public Map<String, EventItem> updateYTDTotalsDefaultIncomeTypeAndCountry(String filter_incomeType, String filter_countryCode, String income_type, String country_code) throws Exception {
        // A blank, null or "NA" income type or country falls back to the filter value. If the
        // income type, or for FEI and IAA the country, is still missing, the method throws before
        // any total is built. The filters narrow what
        // is summed, while the resolved income_type and country_code are what get stored and
        // validated.
        if (income_type == null || income_type.isEmpty() || income_type.equals("NA")) {
            // A usable income type is required before anything is summed.
            income_type = filter_incomeType;
        }
        if (income_type == null || income_type.isEmpty() || income_type.equals("NA")) {
            throw new Exception("Error, income type needed");
        }
        if (country_code == null || country_code.isEmpty() || country_code.equals("NA")) {
            country_code = filter_countryCode;
        }
        // Only FEI and IAA need a country; other types may carry none.
        if ((country_code == null || country_code.isEmpty() || country_code.equals("NA")) && (income_type.equals("FEI") || income_type.equals("IAA"))) {
            throw new Exception("Error, country code needed");
        }

        // Country keys come from the shared table, which is never null.
        Map<String, String> countries = getCountrySpecificCountries();

        HashMap<String, Double> ytdValues = new HashMap<String, Double>();
        // Each classification is summed across every income type that passes the filter, and per
        // country for FEI and IAA, then stored under its bare name. For example, with no filters,
        // Overtime sums "SAW,Overtime", "CHP,Overtime", each "FEI,<cc>,Overtime", "FEI,Overtime"
        // and so on.
        for (Pair<String, String> classification : getTaxClassifications()) {
            Double total = null;
            // "other income" for FEI and IAA is country-specific, so ensure we get all 'other income' calculated by calculating a total for each country.
            // note that "other income" is what we are calculating here. "other allowance" is different and NOT included.
            for (Pair<String, String> incomeTypePair : getIncomeTypes()) {
                String incomeType = incomeTypePair.getKey();
                // A blank or "NA" filter means every income type is included.
                if (filter_incomeType != null && !filter_incomeType.isEmpty() && !filter_incomeType.equals("NA")) {
                    if (!filter_incomeType.equals(incomeType)) {
                        continue;
                    }
                }
                if ((incomeType.equals("FEI") || incomeType.equals("IAA")) && countries != null) {
                    for (String countryCode : countries.keySet()) {
                        // The country filter narrows only the FEI and IAA country keys; the
                        // country-less key is still added below.
                        if (filter_countryCode != null && !filter_countryCode.isEmpty()) {
                            if (!filter_countryCode.equals(countryCode)) {
                                continue;
                            }
                        }
                        String key = incomeType + "," + countryCode;
                        total = addDouble(total, getCombinedPaySlipAndOtherTotal(ytdTotals, key + "," + classification.getKey()));
                    }
                }
                total = addDouble(total, getCombinedPaySlipAndOtherTotal(ytdTotals, incomeType + "," + classification.getKey()));
            }
            // Zero totals are kept here, so a classification that nets to zero still appears in
            // the pane and in validation.
            if (total != null) {
                ytdValues.put(classification.getKey(), total);
            }
        }

        HashMap<String, Double> otherAllowanceAmounts = new HashMap<String, Double>();
        // other allowance here is from a different field/area, which again is country specific like "other income" so make sure we have unique values for unique countries.
        if (otherAllowanceYTDValues != null) {
            // Other allowances are summed by description over the year-to-date entries and then
            // this pay slip's, across all countries and types that pass the filters.
            for (OtherAllowanceValues all : otherAllowanceYTDValues.values()) {
                String allIncType = all.getIncomeType();
                if (filter_incomeType != null && !filter_incomeType.isEmpty() && !filter_incomeType.equals("NA")) {
                    if (allIncType == null || !allIncType.equals(filter_incomeType)) {
                        continue;
                    }
                }
                if (allIncType.equals("FEI") || allIncType.equals("IAA")) {
                    if (filter_countryCode != null && !filter_countryCode.isEmpty()) {
                        if (all.getCountryCode() == null || !filter_countryCode.equals(all.getCountryCode())) {
                            continue;
                        }
                    }
                }
                Double amt = otherAllowanceAmounts.get(all.getDescription());
                amt = getDoubleTotal(amt, all.getAmount());
                otherAllowanceAmounts.put(all.getDescription(), amt);
            }
        }
        // Pay slip entries add to the same description totals as the year-to-date ones.
        if (otherAllowancePaySlipValues != null) {
            for (OtherAllowanceValues all : otherAllowancePaySlipValues.values()) {
                String allIncType = all.getIncomeType();
                if (filter_incomeType != null && !filter_incomeType.isEmpty() && !filter_incomeType.equals("NA")) {
                    if (allIncType == null || !allIncType.equals(filter_incomeType)) {
                        continue;
                    }
                }
                if (allIncType.equals("FEI") || allIncType.equals("IAA")) {
                    if (filter_countryCode != null && !filter_countryCode.isEmpty()) {
                        if (all.getCountryCode() == null || !filter_countryCode.equals(all.getCountryCode())) {
                            continue;
                        }
                    }
                }
                Double amt = otherAllowanceAmounts.get(all.getDescription());
                amt = getDoubleTotal(amt, all.getAmount());
                otherAllowanceAmounts.put(all.getDescription(), amt);
            }
        }


        // Lump sum E amounts are summed by year in the same way, from year-to-date and then pay
        // slip entries.
        HashMap<String, Double> lumpSumEAmounts = new HashMap<String, Double>();
        if (ytdLumpSumETotals != null) {
            for (LumpSumEValues all : ytdLumpSumETotals.values()) {
                String allIncType = all.getIncomeType();
                if (filter_incomeType != null && !filter_incomeType.isEmpty() && !filter_incomeType.equals("NA")) {
                    if (allIncType == null || !allIncType.equals(filter_incomeType)) {
                        continue;
                    }
                }
                if (allIncType.equals("FEI") || allIncType.equals("IAA")) {
                    if (filter_countryCode != null && !filter_countryCode.isEmpty()) {
                        if (all.getCountryCode() == null || !filter_countryCode.equals(all.getCountryCode())) {
                            continue;
                        }
                    }
                }
                Double amt = lumpSumEAmounts.get(all.getYear());
                amt = getDoubleTotal(amt, all.getAmount());
                lumpSumEAmounts.put(all.getYear(), amt);
            }
        }
        if (lumpSumEPaySlipValues != null) {
            for (LumpSumEValues all : lumpSumEPaySlipValues.values()) {
                String allIncType = all.getIncomeType();
                if (filter_incomeType != null && !filter_incomeType.isEmpty() && !filter_incomeType.equals("NA")) {
                    if (allIncType == null || !allIncType.equals(filter_incomeType)) {
                        continue;
                    }
                }
                if (allIncType.equals("FEI") || allIncType.equals("IAA")) {
                    if (filter_countryCode != null && !filter_countryCode.isEmpty()) {
                        if (all.getCountryCode() == null || !filter_countryCode.equals(all.getCountryCode())) {
                            continue;
                        }
                    }
                }
                Double amt = lumpSumEAmounts.get(all.getYear());
                amt = getDoubleTotal(amt, all.getAmount());
                lumpSumEAmounts.put(all.getYear(), amt);
            }
        }

        HashMap<String, ETPValues> etpValuesMap = new HashMap<String, ETPValues>();
        // ETP lines are built only when the resolved income type can carry ETPs.
        if (isEtpIncomeType(income_type)) {
            // the YTD ETP list needs summing up
            LocalDate ld = getTransactionLocalDate();
            // ISO date of the transaction, used both to tell earlier ETP entries from same-day
            // ones and in the result keys.
            String transactionDateStr = null;
            if (ld != null) {
                transactionDateStr = ld.format(DateTimeFormatter.ISO_LOCAL_DATE);
            }
            // this does NOT need to be done for each ETP here as the above list includes the entire list
            // for each ETP code (date of it added up), we just need to handle where the date is the same which is handled below.
            if (etpYTDValuesList != null && etpYTDValuesList.size() > 0) {
                // Entries dated on other days are copied as they are under "<date>_<code>";
                // same-day entries are merged below; entries with no date are left out.
                for (String etpKeyValue : etpYTDValuesList.keySet()) {
                    ETPValues etpT = etpYTDValuesList.get(etpKeyValue);

                    String etpIncomeType = etpT.getIncomeType();
                    if (filter_incomeType != null && !filter_incomeType.isEmpty() && !filter_incomeType.equals("NA")) {
                        if (etpIncomeType == null || !etpIncomeType.equals(filter_incomeType)) {
                            continue;
                        }
                    }
                    if (etpIncomeType.equals("FEI") || etpIncomeType.equals("IAA")) {
                        if (filter_countryCode != null && !filter_countryCode.isEmpty()) {
                            if (etpT.getCountryCode() == null || !filter_countryCode.equals(etpT.getCountryCode())) {
                                continue;
                            }
                        }
                    }


                    String etpDateStr = etpT.getDate();
                    if (etpDateStr != null && !etpDateStr.equals(transactionDateStr)) {
                        String nextKeyValue = etpDateStr + "_" + etpT.getCode();
                        etpValuesMap.put(nextKeyValue, etpT);
                    }
                }
            }

            for (String this_etp_code : new String [] {"B", "D", "N", "O", "P", "R", "S", "T"}) {
                Double total_etp_tf = null;
                Double total_etp_taxed = null;
                Double total_etp_tax = null;
                // here we find the total ETP for all "other income" classifications
                for (Pair<String, String> incomeTypePair : getIncomeTypes()) {
                    // This pay slip's ETP components for the code, summed across income types and
                    // FEI and IAA countries that pass the filters; these lookups pass a null
                    // totals map rather than ytdTotals.
                    String incomeType = incomeTypePair.getKey();
                    if (filter_incomeType != null && !filter_incomeType.isEmpty() && !filter_incomeType.equals("NA")) {
                        if (!filter_incomeType.equals(incomeType)) {
                            continue;
                        }
                    }
                    if ((incomeType.equals("FEI") || incomeType.equals("IAA")) && countries != null) {
                        for (String countryCode : countries.keySet()) {
                            if (filter_countryCode != null && !filter_countryCode.isEmpty()) {
                                if (!filter_countryCode.equals(countryCode)) {
                                    continue;
                                }
                            }
                            String key = incomeType + "," + countryCode;
                            total_etp_tf = addDouble(total_etp_tf, getCombinedPaySlipAndOtherTotal(null, key + ",Superannuation_Employment_Termination_Tax_Free_Component_" + this_etp_code));
                            total_etp_taxed = addDouble(total_etp_taxed, getCombinedPaySlipAndOtherTotal(null, key + ",Superannuation_Employment_Termination_Taxable_Component_" + this_etp_code));
                            total_etp_tax = addDouble(total_etp_tax, getCombinedPaySlipAndOtherTotal(null, key + ",PAYG_ETP_" + this_etp_code));
                        }
                    }
                    total_etp_tf = addDouble(total_etp_tf, getCombinedPaySlipAndOtherTotal(null, incomeType + ",Superannuation_Employment_Termination_Tax_Free_Component_" + this_etp_code));
                    total_etp_taxed = addDouble(total_etp_taxed, getCombinedPaySlipAndOtherTotal(null, incomeType + ",Superannuation_Employment_Termination_Taxable_Component_" + this_etp_code));
                    total_etp_tax = addDouble(total_etp_tax, getCombinedPaySlipAndOtherTotal(null, incomeType + ",PAYG_ETP_" + this_etp_code));
                }
                // add the YTD ETP values dated on the current transaction for this code to the totals
                if (etpYTDValuesList != null && etpYTDValuesList.size() > 0) {
                    // Same-day year-to-date entries for this code are added to the pay slip's
                    // amounts, so one ETP entry per code per transaction date results.
                    for (String etpKeyValue : etpYTDValuesList.keySet()) {
                        ETPValues etpT = etpYTDValuesList.get(etpKeyValue);

                        String etpIncomeType = etpT.getIncomeType();
                        if (filter_incomeType != null && !filter_incomeType.isEmpty() && !filter_incomeType.equals("NA")) {
                            if (etpIncomeType == null || !etpIncomeType.equals(filter_incomeType)) {
                                continue;
                            }
                        }
                        if (etpIncomeType.equals("FEI") || etpIncomeType.equals("IAA")) {
                            if (filter_countryCode != null && !filter_countryCode.isEmpty()) {
                                if (etpT.getCountryCode() == null || !filter_countryCode.equals(etpT.getCountryCode())) {
                                    continue;
                                }
                            }
                        }

                        String etp_code = etpT.getCode();
                        if (etp_code != null && etp_code.equals(this_etp_code)) {
                            String etpDateString = etpT.getDate();
                            if (etpDateString != null && etpDateString.equals(transactionDateStr)) {
                                if (etp_code != null && etp_code.equals(this_etp_code)) {
                                    total_etp_tf = getDoubleTotal(total_etp_tf, etpT.getSuperannuation_Employment_Termination_Tax_Free_Component());
                                    total_etp_taxed = getDoubleTotal(total_etp_taxed, etpT.getSuperannuation_Employment_Termination_Taxable_Component());
                                    total_etp_tax = getDoubleTotal(total_etp_tax, etpT.getPAYG_ETP());
                                }
                            }
                        }
                    }
                }

                // One entry per code, carrying the resolved income type, and written only when
                // some component exists; it replaces any same-key entry copied above.
                if (total_etp_tf != null || total_etp_taxed != null || total_etp_tax != null) {
                    ETPValues val = new ETPValues();
                    val.setCode(this_etp_code);
                    val.setDate(transactionDateStr);
                    val.setIncomeType(income_type);
                    val.addSuperannuation_Employment_Termination_Tax_Free_Component(total_etp_tf);
                    val.addSuperannuation_Employment_Termination_Taxable_Component(total_etp_taxed);
                    val.addPAYG_ETP(total_etp_tax);
                    etpValuesMap.put(transactionDateStr + "_" + this_etp_code, val);
                }
            } // for etp codes
        }

        // store the created totals, then return the validation errors for them
        setPEE0004RemunerationAmounts(income_type, country_code, ytdValues, otherAllowanceAmounts, etpValuesMap, lumpSumEAmounts);

        return validatePEE0004RemunerationAmounts(income_type, country_code, ytdValues, otherAllowanceAmounts, etpValuesMap, lumpSumEAmounts);
    }

    /**
     * This calculates the year to date totals for the classifications provided, passes them on to
     * setPEE0004RemunerationAmounts and returns any validation errors that may occur.
     */
    public Map<String, EventItem> updateYTDTotals(String income_type, String country_code) throws Exception {
        // Key for one income type, with the country added only for FEI and IAA when a country is
        // given, for example "FEI,nz".
        String key = income_type;
        // only include the country in the key for FEI and IAA income, and only if we actually have one
        if (country_code != null && !country_code.isEmpty() && (income_type.equals("FEI") || income_type.equals("IAA"))) {
            key = income_type + "," + country_code;
        }
        HashMap<String, Double> ytdValues = new HashMap<String, Double>();
        for (Pair<String, String> classification : getTaxClassifications()) {
            Double tmp = getCombinedPaySlipAndOtherTotal(ytdTotals, key + "," + classification.getKey());
            // Unlike the filtered version, zero totals are dropped here, so a classification that
            // nets to zero does not appear.
            if (tmp != null && tmp.doubleValue() != 0.0) {
                ytdValues.put(classification.getKey(), tmp);
            }
        }
        // Only entries whose income type equals this one, and for FEI and IAA whose country also
        // matches, are included.
        HashMap<String, Double> otherAllowanceAmounts = new HashMap<String, Double>();
        if (otherAllowanceYTDValues != null) {
            for (OtherAllowanceValues all : otherAllowanceYTDValues.values()) {
                String allIncType = all.getIncomeType();
                if (allIncType == null || !allIncType.equals(income_type)) {
                    continue;
                }
                if (allIncType.equals("FEI") || allIncType.equals("IAA")) {
                    if (country_code == null || all.getCountryCode() == null || !country_code.equals(all.getCountryCode())) {
                        continue;
                    }
                }
                // Year-to-date entries are put per description, so one entry per description is
                // kept; pay slip entries are then added to it below.
                otherAllowanceAmounts.put(all.getDescription(), all.getAmount());
            }
        }
        if (otherAllowancePaySlipValues != null) {
            for (OtherAllowanceValues all : otherAllowancePaySlipValues.values()) {
                String allIncType = all.getIncomeType();
                if (allIncType == null || !allIncType.equals(income_type)) {
                    continue;
                }
                if (allIncType.equals("FEI") || allIncType.equals("IAA")) {
                    if (country_code == null || all.getCountryCode() == null || !country_code.equals(all.getCountryCode())) {
                        continue;
                    }
                }
                Double amt = otherAllowanceAmounts.get(all.getDescription());
                amt = getDoubleTotal(amt, all.getAmount());
                otherAllowanceAmounts.put(all.getDescription(), amt);
            }
        }


        // Lump sum E by year, restricted to this income type and, for FEI and IAA, this country.
        HashMap<String, Double> lumpSumEAmounts = new HashMap<String, Double>();
        if (ytdLumpSumETotals != null) {
            for (LumpSumEValues all : ytdLumpSumETotals.values()) {
                String allIncType = all.getIncomeType();
                if (allIncType == null || !allIncType.equals(income_type)) {
                    continue;
                }
                if (allIncType.equals("FEI") || allIncType.equals("IAA")) {
                    if (country_code == null || all.getCountryCode() == null || !country_code.equals(all.getCountryCode())) {
                        continue;
                    }
                }
                Double amt = lumpSumEAmounts.get(all.getYear());
                amt = getDoubleTotal(amt, all.getAmount());
                lumpSumEAmounts.put(all.getYear(), amt);
            }
        }
        if (lumpSumEPaySlipValues != null) {
            for (LumpSumEValues all : lumpSumEPaySlipValues.values()) {
                String allIncType = all.getIncomeType();
                if (allIncType == null || !allIncType.equals(income_type)) {
                    continue;
                }
                if (allIncType.equals("FEI") || allIncType.equals("IAA")) {
                    if (country_code == null || all.getCountryCode() == null || !country_code.equals(all.getCountryCode())) {
                        continue;
                    }
                }
                Double amt = lumpSumEAmounts.get(all.getYear());
                amt = getDoubleTotal(amt, all.getAmount());
                lumpSumEAmounts.put(all.getYear(), amt);
            }
        }

        HashMap<String, ETPValues> etpValuesMap = new HashMap<String, ETPValues>();
        LocalDate ld = getTransactionLocalDate();
        String transactionDateStr = null;
        if (ld != null) {
            transactionDateStr = ld.format(DateTimeFormatter.ISO_LOCAL_DATE);
        }
        // Earlier-dated year-to-date ETP entries for this type and country are copied as they are,
        // keyed by date and code.
        if (etpYTDValuesList != null && etpYTDValuesList.size() > 0) {
            for (String etpKeyValue : etpYTDValuesList.keySet()) {
                ETPValues etpT = etpYTDValuesList.get(etpKeyValue);

                String etpIncomeType = etpT.getIncomeType();
                if (etpIncomeType == null || !etpIncomeType.equals(income_type)) {
                    continue;
                }
                // Entries of a type that cannot carry ETPs are skipped, even when their type
                // matches.
                if (!isEtpIncomeType(etpIncomeType)) {
                    continue;
                }
                if (etpIncomeType.equals("FEI") || etpIncomeType.equals("IAA")) {
                    if (country_code == null || etpT.getCountryCode() == null || !country_code.equals(etpT.getCountryCode())) {
                        continue;
                    }
                }

                String etpDateStr = etpT.getDate();
                if (etpDateStr != null && !etpDateStr.equals(transactionDateStr)) {
                    String nextKeyValue = etpDateStr + "_" + etpT.getCode();
                    etpValuesMap.put(nextKeyValue, etpT);
                }
            }
        }

        for (String this_etp_code : new String [] {"B", "D", "N", "O", "P", "R", "S", "T"}) {
            // This pay slip's ETP components for the code under this key only, plus same-day
            // year-to-date entries below.
            Double total_etp_tf = getCombinedPaySlipAndOtherTotal(null, key + ",Superannuation_Employment_Termination_Tax_Free_Component_" + this_etp_code);
            Double total_etp_taxed = getCombinedPaySlipAndOtherTotal(null, key + ",Superannuation_Employment_Termination_Taxable_Component_" + this_etp_code);
            Double total_etp_tax = getCombinedPaySlipAndOtherTotal(null, key + ",PAYG_ETP_" + this_etp_code);
            if (etpYTDValuesList != null && etpYTDValuesList.size() > 0) {
                for (String etpKeyValue : etpYTDValuesList.keySet()) {
                    ETPValues etpT = etpYTDValuesList.get(etpKeyValue);

                    String etpIncomeType = etpT.getIncomeType();
                    if (etpIncomeType == null || !etpIncomeType.equals(income_type)) {
                        continue;
                    }
                    if (!isEtpIncomeType(etpIncomeType)) {
                        continue;
                    }
                    if (etpIncomeType.equals("FEI") || etpIncomeType.equals("IAA")) {
                        if (country_code == null || etpT.getCountryCode() == null || !country_code.equals(etpT.getCountryCode())) {
                            continue;
                        }
                    }

                    String etp_code = etpT.getCode();
                    String etpDateString = etpT.getDate();
                    if (etpDateString != null && etpDateString.equals(transactionDateStr)) {
                        if (etp_code != null && etp_code.equals(this_etp_code)) {
                            total_etp_tf = getDoubleTotal(total_etp_tf, etpT.getSuperannuation_Employment_Termination_Tax_Free_Component());
                            total_etp_taxed = getDoubleTotal(total_etp_taxed, etpT.getSuperannuation_Employment_Termination_Taxable_Component());
                            total_etp_tax = getDoubleTotal(total_etp_tax, etpT.getPAYG_ETP());
                        }
                    }
                }
            }

            // The merged entry is keyed by date and code; its income type is the one requested,
            // and no country is set on it.
            if (total_etp_tf != null || total_etp_taxed != null || total_etp_tax != null) {
                ETPValues val = new ETPValues();
                val.setCode(this_etp_code);
                val.setDate(transactionDateStr);
                val.setIncomeType(income_type);
                val.addSuperannuation_Employment_Termination_Tax_Free_Component(total_etp_tf);
                val.addSuperannuation_Employment_Termination_Taxable_Component(total_etp_taxed);
                val.addPAYG_ETP(total_etp_tax);
                etpValuesMap.put(transactionDateStr + "_" + this_etp_code, val);
            }
        } // for etp codes

        // WHM reports the pay slip's WHM country instead of the given one, so validation raises
        // FAS0050 when none is known.
        if (income_type != null && income_type.equals("WHM")) {
            country_code = whmCountryCode;
        }
        setPEE0004RemunerationAmounts(income_type, country_code, ytdValues, otherAllowanceAmounts, etpValuesMap, lumpSumEAmounts);

        return validatePEE0004RemunerationAmounts(income_type, country_code, ytdValues, otherAllowanceAmounts, etpValuesMap, lumpSumEAmounts);
    }

    /**
     * True once any remuneration pane has been given values during the current updateYTDTotals
     * run.
     */
    protected boolean getHasIncomeType() {
        return hasIncomeType;
    }


    
    /**
     * Refreshes every year-to-date pane and the error list. Four modes exist: override type and
     * country, override type only, override country only, or none. Each fills panes for the chosen
     * streams and clears every other stream's pane by passing nulls. Deductions, super, fringe
     * benefits and the cross-checks follow, and the first run ever triggers one full
     * recalculation.
     */
    @Override
    public void updateYTDTotals() throws Exception {
        // Reset before any pane is filled, so it reflects only this run.
        hasIncomeType = false;
        // The period dates come from the pay slip before any totals are read.
        StartD.setLocalDate(getPaySlipStartDate());
        EndD.setLocalDate(getPaySlipEndDate());
        Map<String, String> countries = getCountrySpecificCountries();
        Map<String, EventItem> errors = null;
        // Both overrides set: one call with the override type and country; every other type's
        // pane, including the country-less FEI and IAA panes, is cleared.
        if (counterpartyIncomeTypeOverride != null && !counterpartyIncomeTypeOverride.isEmpty() &&
            !counterpartyIncomeTypeOverride.equals("NA") && counterpartyCountryOverride != null && !counterpartyCountryOverride.isEmpty()) {
            // Just update for the override categories....
            errors = updateYTDTotalsDefaultIncomeTypeAndCountry(null, null, counterpartyIncomeTypeOverride, counterpartyCountryOverride);
            for (Pair<String,String> incomeTypePair : getIncomeTypes()) {
                String incomeType = incomeTypePair.getKey();
                if ((incomeType.equals("FEI") || incomeType.equals("IAA")) && countries != null) {
                    for (String countryCode : countries.keySet()) {
                        // Clears every FEI and IAA country pane except the overridden type and
                        // country pair.
                        if (!incomeType.equals(counterpartyIncomeTypeOverride) || !countryCode.equals(counterpartyCountryOverride)) {
                            setPEE0004RemunerationAmounts(incomeType, countryCode, null, null, null, null);
                        }
                    }
                    setPEE0004RemunerationAmounts(incomeType, null, null, null, null, null);
                } else {
                    if (!incomeType.equals(counterpartyIncomeTypeOverride)) {
                        setPEE0004RemunerationAmounts(incomeType, null, null, null, null, null);
                    }
                }
            }
        } else if (counterpartyIncomeTypeOverride != null && !counterpartyIncomeTypeOverride.isEmpty() &&
            !counterpartyIncomeTypeOverride.equals("NA")) {
                // Just update for the override income type (but all countries if the income type has countries)
                errors = new HashMap<String, EventItem>();
                // FEI and IAA get one update per country, so each of their country panes can be
                // filled; any other type gets one update, with the WHM country for WHM.
                if (counterpartyIncomeTypeOverride.equals("FEI") || counterpartyIncomeTypeOverride.equals("IAA")) {
                    // FEI and IAA override: one call per country, each filtered to that country.
                    for (String countryCode : countries.keySet()) {
                        Map<String, EventItem> tmp = updateYTDTotalsDefaultIncomeTypeAndCountry(null, countryCode, counterpartyIncomeTypeOverride, null);
                        if (tmp != null && tmp.size() > 0) {
                            for (EventItem ev : tmp.values()) {
                                // The error code is suffixed with the country so that the same
                                // code from two countries produces two entries.
                                errors.put(ev.getErrorCode()+"_"+countryCode, ev);
                            }
                        }
                    }
                } else {
                    // A WHM override uses the pay slip's WHM country; other types have no country.
                    errors = updateYTDTotalsDefaultIncomeTypeAndCountry(null, null, counterpartyIncomeTypeOverride, counterpartyIncomeTypeOverride.equals("WHM") ? whmCountryCode : null);
                }
                for (Pair<String,String> incomeTypePair : getIncomeTypes()) {
                    String incomeType = incomeTypePair.getKey();
                    // Every other type's panes are cleared, including all country panes for FEI
                    // and IAA.
                    if (!incomeType.equals(counterpartyIncomeTypeOverride) && (incomeType.equals("FEI") || incomeType.equals("IAA")) && countries != null) {
                        for (String countryCode : countries.keySet()) {
                            setPEE0004RemunerationAmounts(incomeType, countryCode, null, null, null, null);
                        }
                    }
                    if (!incomeType.equals(counterpartyIncomeTypeOverride) ) {
                        setPEE0004RemunerationAmounts(incomeType, null, null, null, null, null);
                    }
                }
        } else if (counterpartyCountryOverride != null && !counterpartyCountryOverride.isEmpty()) {
            // Country override only: each income type is filtered to its own type with the country
            // taken from the override. FEI, for example, sums all its countries into the pane for
            // the override country.
            errors = new HashMap<String, EventItem>();
            for (Pair<String,String> incomeTypePair : getIncomeTypes()) {
                String incomeType = incomeTypePair.getKey();
                Map<String, EventItem> tmp = updateYTDTotalsDefaultIncomeTypeAndCountry(incomeType, null, null, counterpartyCountryOverride);
                if (tmp != null && tmp.size() > 0) {
                    for (EventItem ev : tmp.values()) {
                        errors.put(ev.getErrorCode()+"_"+incomeType, ev);
                    }
                }
                if ((incomeType.equals("FEI") || incomeType.equals("IAA")) && countries != null) {
                    for (String countryCode : countries.keySet()) {
                        // The FEI and IAA panes for other countries are cleared.
                        if (!countryCode.equals(counterpartyCountryOverride)) {
                            setPEE0004RemunerationAmounts(incomeType, countryCode, null, null, null, null);
                        }
                    }
                }
            }
        } else {
            // No overrides: each type, and each FEI and IAA country, is refreshed by the
            // unfiltered single-type method.
            errors = new HashMap<String, EventItem>();
            for (Pair<String,String> incomeTypePair : getIncomeTypes()) {
                String incomeType = incomeTypePair.getKey();
                if ((incomeType.equals("FEI") || incomeType.equals("IAA")) && countries != null) {
                    for (String countryCode : countries.keySet()) {
                        Map<String, EventItem> tmp = updateYTDTotals(incomeType, countryCode);
                        if (tmp != null && tmp.size() > 0) {
                            for (EventItem ev : tmp.values()) {
                                errors.put(ev.getErrorCode()+"_"+incomeType, ev);
                            }
                        }
                    }
                }
                // The country-less pane is refreshed for every type, including FEI and IAA.
                Map<String, EventItem> tmp = updateYTDTotals(incomeType, null);
                if (tmp != null && tmp.size() > 0) {
                    for (EventItem ev : tmp.values()) {
                        errors.put(ev.getErrorCode()+"_"+incomeType, ev);
                    }
                }
            }

        }
        // Deduction panes read the bare classification keys that getNewKey leaves without an
        // income type.
        setDeductionWAmount(getCombinedPaySlipAndOtherTotal(ytdTotals, "Expense_Workplace_Giving"));
        setDeductionFAmount(getCombinedPaySlipAndOtherTotal(ytdTotals, "Expense_Union_Or_Professional_Association_Fee"));
        setDeductionDAmount(getCombinedPaySlipAndOtherTotal(ytdTotals,"Child_Support_Deduction"));
        setDeductionGAmount(getCombinedPaySlipAndOtherTotal(ytdTotals,"Child_Support_Garnishee"));
        // Additional and voluntary employer contributions together make the R amount.
        Double repsup = getCombinedPaySlipAndOtherTotal(ytdTotals,"Superannuation_Additional_Employer_Contributions");
        Double emervolsup = getCombinedPaySlipAndOtherTotal(ytdTotals,"Superannuation_Voluntary_Employer_Contributions");
        // OTE is the year-to-date amount plus this pay slip's; when both are null but a pane was
        // filled it becomes zero so the O pane still shows.
        Double totalOTE = addDouble(ytdOTEAmount, paySlipOTEAmount);
        if (totalOTE == null && getHasIncomeType()) {
            totalOTE = 0.0;
        }
        setSuperannuationContributionOAmount(totalOTE);
        Double sgcsup = getCombinedPaySlipAndOtherTotal(ytdTotals,"Superannuation_SGC_Contributions");
        Double awardsup = getCombinedPaySlipAndOtherTotal(ytdTotals,"Superannuation_Award_Contributions");
        // SGC and award contributions together make the L amount.
        setSuperannuationContributionLAmount(addDouble(sgcsup, awardsup));
        setSuperannuationContributionRAmount(addDouble(repsup, emervolsup));
        
        // Fringe Benefits
        setFringeBenefitsReportableTaxableAmount(getCombinedPaySlipAndOtherTotal(ytdTotals,"Fringe_Benefits_Reportable"));
        setFringeBenefitsReportableExemptAmount(getCombinedPaySlipAndOtherTotal(ytdTotals, "Fringe_Benefits_Reportable_Exempt"));
        
        // Cross-checks against the treatment code and employment dates, keyed by code only.
        Map<String, EventItem> tmp = otherValidations();
        if (tmp != null && tmp.size() > 0) {
            if (errors == null) {
                errors = tmp;
            } else {
                for (EventItem ev : tmp.values()) {
                    errors.put(ev.getErrorCode(), ev);
                }
            }
        }
        setErrorMessages(errors);
        // When this runs before firstCalcUpdate has cleared the flag, the flag is cleared here and
        // one full recalculation is started.
        if (firstcalc) {
            firstcalc = false;
            calculateTotals();
        }
    }
    

    /**
     * Pane and controller caches keyed by income type, or type and country for FEI and IAA. Panes
     * removed from the form stay cached and are put back on reuse.
     */
    protected Map<String, Pane> remunerationPanes = new HashMap<String, Pane>();
    protected Map<String, PEE0004RemunerationController> remunerationContollers = new HashMap<String, PEE0004RemunerationController>();
    
    // Multi-income type deduction panes:
    protected Pane pee0004DeductionFPane;
    protected ZalrotroBranchLabelController pee0004DeductionFController;
    
    protected Pane pee0004DeductionWPane;
    protected ZalrotroBranchLabelController pee0004DeductionWController;
    
    protected Pane pee0004DeductionDPane;
    protected ZalrotroBranchLabelController pee0004DeductionDController;
    
    protected Pane pee0004DeductionGPane;
    protected ZalrotroBranchLabelController pee0004DeductionGController;
    
    // <SuperannuationContribution elementDescription="Superannuation fund contribution amount (mandated)" processValue="L"/>
    protected Pane pee0004SuperannuationContributionLPane;
    protected ZalrotroBranchLabelController pee0004SuperannuationContributionLController;
    
    //<SuperannuationContribution elementDescription="Superannuation Salary Sacrifice Amount" processValue="O"/>
    protected Pane pee0004SuperannuationContributionOPane;
    protected ZalrotroBranchLabelController pee0004SuperannuationContributionOController;
    
    // <SuperannuationContribution elementDescription="Superannuation fund contribution amount (non-mandated)" processValue="R"/> (Additional Employer Contributions/Voluntary Employer Contributions/ )
    protected Pane pee0004SuperannuationContributionRPane;
    protected ZalrotroBranchLabelController pee0004SuperannuationContributionRController;

    // <FringeBenefitsReportable elementDescription="Reportable Fringe Benefits - Taxable" processType="T"/>
    protected Pane pee0004FringeBenefitsReportableTaxablePane;
    protected ZalrotroBranchLabelController pee0004FringeBenefitsReportableTaxableController;

    // <FringeBenefitsReportable elementDescription="Reportable Fringe Benefits - Exempt" processType="E"/>
    
    protected Pane pee0004FringeBenefitsReportableExemptPane;
    protected ZalrotroBranchLabelController pee0004FringeBenefitsReportableExemptController;
    
    protected EventItems eventItems = null;

    /**
     * Returns the remuneration controller for an income type and country, loading its FXML the
     * first time and making sure its pane is on the form.
     */
    protected PEE0004RemunerationController getPEE0004RemunerationController(String incomeType, String countryCode) throws Exception {
        // Country-specific income types get one pane per country
        String key = incomeType;
        // FEI and IAA share one FXML per type but get a separate instance for each country.
        if (countryCode != null && !countryCode.isEmpty() && incomeType != null && (incomeType.equals("FEI") || incomeType.equals("IAA"))) {
            key = incomeType+","+countryCode;
        }
        Pane pane = remunerationPanes.get(key);
        PEE0004RemunerationController controller = remunerationContollers.get(key);
        if (pane == null || controller == null) {
            try {
                // The FXML name is built from the income type, one file per type.
                FXMLLoader fxmlLoader = new FXMLLoader(FAS3Desktop.class.getResource("fxml/Pee0004Remuneration"+incomeType+".fxml"));
                pane = (Pane)fxmlLoader.load();
                earningsamountsvbox.getChildren().add(pane);
                controller = (PEE0004RemunerationController) fxmlLoader.getController();
                remunerationPanes.put(key, pane);
                remunerationContollers.put(key, controller);
            } catch (Exception e) {
                // The path is printed before the failure is passed on to the caller.
                System.err.println("FXML file: fxml/Pee0004Remuneration"+incomeType+".fxml");
                throw e;
            }
        } else {
            // A cached pane that was removed earlier is put back rather than loaded again.
            if (!earningsamountsvbox.getChildren().contains(pane)) {
                earningsamountsvbox.getChildren().add(pane);
            }
        }
        return controller;
    }
    
    /**
     * Pushes one stream's year-to-date values into its pane. When all four maps are null or empty
     * the pane is removed instead, staying cached, and hasIncomeType is left unchanged.
     */
    protected void setPEE0004RemunerationAmounts(String incomeType, String countryCode, Map<String, Double> ytdValues,
                                                             Map<String, Double> otherAllowancesYTDTotals,
                                                             Map<String, ETPValues> ETPYTDTotals,
                                                             Map<String, Double> lumpSumEAmounts) {
        if (ytdValues == null || ytdValues.isEmpty()) {
            if (otherAllowancesYTDTotals == null || otherAllowancesYTDTotals.isEmpty()) {
                if (ETPYTDTotals == null || ETPYTDTotals.isEmpty()) {
                    if (lumpSumEAmounts == null || lumpSumEAmounts.isEmpty()) {
                        // no values ...
                        String key = incomeType;
                        if (countryCode != null && !countryCode.isEmpty() && incomeType != null && (incomeType.equals("FEI") || incomeType.equals("IAA"))) {
                            key = incomeType+","+countryCode;
                        }
                        // Uses the same key rule as getPEE0004RemunerationController, so the right
                        // country pane is removed.
                        Pane pane = remunerationPanes.get(key);
                        // Remove the element if it is present ...
                        if (pane != null) {
                            earningsamountsvbox.getChildren().remove(pane);
                        }
                        return;
                    }
                }
            }

        }
        try {
            // Loading may add the pane to the form; a load failure goes to handleError and the
            // values are not set.
            PEE0004RemunerationController controller = getPEE0004RemunerationController(incomeType, countryCode);
            if (controller != null) {
                controller.setYTDValues(ytdValues, countryCode);
                controller.setOtherAllowanceAmounts(otherAllowancesYTDTotals);
                controller.setETPAmounts(ETPYTDTotals);
                controller.setOtherLumpSumEAmounts(lumpSumEAmounts);
                // Set only when a controller actually received values.
                hasIncomeType = true;
            }
        } catch (Exception  e) {
            // Will wrap IO error ...
            handleError(e);
        }

    }
    
    
    /**
     * Null removes the deduction pane; any other amount, including zero, shows it negated. For
     * example, a total of -25.0 is passed as 25.0 to formatTwoDp.
     */
    protected void setDeductionFAmount(Double amount) {//Deduction F (Deduction Union Or Professional Association Fee)
        if (amount == null) {
            if (pee0004DeductionFPane != null) {
                deductionsamountsvbox.getChildren().remove(pee0004DeductionFPane);
            }
            return;
        }
        try {
           // Loaded once; later calls reuse the pane and only put it back when it has been
           // removed.
           if (pee0004DeductionFController == null || pee0004DeductionFPane == null) {
                FXMLLoader fxmlLoader = new FXMLLoader(FAS3Desktop.class.getResource("fxml/Pee0004DeductionF.fxml"));
                pee0004DeductionFPane = (Pane)fxmlLoader.load();
                deductionsamountsvbox.getChildren().add(pee0004DeductionFPane);
                pee0004DeductionFController = (ZalrotroBranchLabelController) fxmlLoader.getController();
           } else {
               if (!deductionsamountsvbox.getChildren().contains(pee0004DeductionFPane)) {
                   deductionsamountsvbox.getChildren().add(pee0004DeductionFPane);
               }
           }
           pee0004DeductionFController.setZalrotroElementValue(formatTwoDp(-amount));
        } catch (Exception e) {
           handleError(e);
           if (pee0004DeductionFController != null) {
               // Set it to a stupid number so people will know there has been an error! (Even if they are ignoring the error popups)
               pee0004DeductionFController.setZalrotroElementValue("-99999999.00");
           }
        }
    }

    /**
     * Workplace giving deduction, with the same null and sign rules as the union fee pane.
     */
    protected void setDeductionWAmount(Double amount) {
        if (amount == null) {
            if (pee0004DeductionWPane != null) {
                deductionsamountsvbox.getChildren().remove(pee0004DeductionWPane);
            }
            return;
        }
        try {
           if (pee0004DeductionWController == null || pee0004DeductionWPane == null) {
                FXMLLoader fxmlLoader = new FXMLLoader(FAS3Desktop.class.getResource("fxml/Pee0004DeductionW.fxml"));
                pee0004DeductionWPane = (Pane)fxmlLoader.load();
                deductionsamountsvbox.getChildren().add(pee0004DeductionWPane);
                pee0004DeductionWController = (ZalrotroBranchLabelController) fxmlLoader.getController();
           } else {
               if (!deductionsamountsvbox.getChildren().contains(pee0004DeductionWPane)) {
                   deductionsamountsvbox.getChildren().add(pee0004DeductionWPane);
               }
           }
           pee0004DeductionWController.setZalrotroElementValue(formatTwoDp(-amount));
        } catch (Exception e) {
           handleError(e);
           if (pee0004DeductionWController != null) {
               // Set it to a stupid number so people will know there has been an error! (Even if they are ignoring the error popups)
               pee0004DeductionWController.setZalrotroElementValue("-99999999.00");
           }
        }
    }

    /**
     * Child support deduction, with the same null and sign rules.
     */
    protected void setDeductionDAmount(Double amount) {
        if (amount == null) {
            if (pee0004DeductionDPane != null) {
                deductionsamountsvbox.getChildren().remove(pee0004DeductionDPane);
            }
            return;
        }
        try {
           if (pee0004DeductionDController == null || pee0004DeductionDPane == null) {
                FXMLLoader fxmlLoader = new FXMLLoader(FAS3Desktop.class.getResource("fxml/Pee0004DeductionD.fxml"));
                pee0004DeductionDPane = (Pane)fxmlLoader.load();
                deductionsamountsvbox.getChildren().add(pee0004DeductionDPane);
                pee0004DeductionDController = (ZalrotroBranchLabelController) fxmlLoader.getController();
           } else {
               if (!deductionsamountsvbox.getChildren().contains(pee0004DeductionDPane)) {
                   deductionsamountsvbox.getChildren().add(pee0004DeductionDPane);
               }
           }
           pee0004DeductionDController.setZalrotroElementValue(formatTwoDp(-amount));
        } catch (Exception e) {
           handleError(e);
           if (pee0004DeductionDController != null) {
               // Set it to a stupid number so people will know there has been an error! (Even if they are ignoring the error popups)
               pee0004DeductionDController.setZalrotroElementValue("-99999999.00");
           }
        }
    }

    /**
     * Child support garnishee, with the same null and sign rules.
     */
    protected void setDeductionGAmount(Double amount) {
        if (amount == null) {
            if (pee0004DeductionGPane != null) {
                deductionsamountsvbox.getChildren().remove(pee0004DeductionGPane);
            }
            return;
        }
        try {
            if (pee0004DeductionGController == null || pee0004DeductionGPane == null) {
                 FXMLLoader fxmlLoader = new FXMLLoader(FAS3Desktop.class.getResource("fxml/Pee0004DeductionG.fxml"));
                 pee0004DeductionGPane = (Pane)fxmlLoader.load();
                 deductionsamountsvbox.getChildren().add(pee0004DeductionGPane);
                 pee0004DeductionGController = (ZalrotroBranchLabelController) fxmlLoader.getController();
            } else {
                if (!deductionsamountsvbox.getChildren().contains(pee0004DeductionGPane)) {
                    deductionsamountsvbox.getChildren().add(pee0004DeductionGPane);
                }
            }
            pee0004DeductionGController.setZalrotroElementValue(formatTwoDp(-amount));
         } catch (Exception e) {
            handleError(e);
            if (pee0004DeductionGController != null) {
                // Set it to a stupid number so people will know there has been an error! (Even if they are ignoring the error popups)
                pee0004DeductionGController.setZalrotroElementValue("-99999999.00");
            }
         }
    }
 
    protected void setSuperannuationContributionLAmount(Double amount) {
     // <SuperannuationContribution elementDescription="Superannuation fund contribution amount (mandated)" processValue="L"/>
         if (amount == null || amount == 0) {
             // Null or zero hides the mandated super pane; the amount is shown with its sign
             // unchanged.
             if (pee0004SuperannuationContributionLPane != null) {
                 superamountsvbox.getChildren().remove(pee0004SuperannuationContributionLPane);
             }
             return;
         }
        try {
            if (pee0004SuperannuationContributionLController == null || pee0004SuperannuationContributionLPane == null) {
                 FXMLLoader fxmlLoader = new FXMLLoader(FAS3Desktop.class.getResource("fxml/Pee0004SuperannuationContributionL.fxml"));
                 pee0004SuperannuationContributionLPane = (Pane)fxmlLoader.load();
                 superamountsvbox.getChildren().add(pee0004SuperannuationContributionLPane);
                 pee0004SuperannuationContributionLController = (ZalrotroBranchLabelController) fxmlLoader.getController();
            } else {
                if (!superamountsvbox.getChildren().contains(pee0004SuperannuationContributionLPane )) {
                    superamountsvbox.getChildren().add(pee0004SuperannuationContributionLPane);
                }
            }
            pee0004SuperannuationContributionLController.setZalrotroElementValue(formatTwoDp(amount));
         } catch (Exception e) {
            handleError(e);
            if (pee0004SuperannuationContributionLController != null) {
                // Set it to a stupid number so people will know there has been an error! (Even if they are ignoring the error popups)
                pee0004SuperannuationContributionLController.setZalrotroElementValue("-99999999.00");
            }
         }
    }
    

    /**
     * Salary sacrifice O is shown whenever any remuneration pane has values or the amount is
     * non-zero, and a null amount is then shown as 0.00.
     */
    protected void setSuperannuationContributionOAmount(Double amount) {
     // <SuperannuationContribution elementDescription="Superannuation Salary Sacrifice Amount" processValue="O"/>
        if (getHasIncomeType() || (amount != null && amount != 0)) {
         } else {
             if (pee0004SuperannuationContributionOPane != null) {
                 superamountsvbox.getChildren().remove(pee0004SuperannuationContributionOPane);
             }
             return;
         }
        try {
            if (pee0004SuperannuationContributionOController == null || pee0004SuperannuationContributionOPane == null) {
                 FXMLLoader fxmlLoader = new FXMLLoader(FAS3Desktop.class.getResource("fxml/Pee0004SuperannuationContributionO.fxml"));
                 pee0004SuperannuationContributionOPane = (Pane)fxmlLoader.load();
                 superamountsvbox.getChildren().add(pee0004SuperannuationContributionOPane);
                 pee0004SuperannuationContributionOController = (ZalrotroBranchLabelController) fxmlLoader.getController();
            } else {
                if (!superamountsvbox.getChildren().contains(pee0004SuperannuationContributionOPane )) {
                    superamountsvbox.getChildren().add(pee0004SuperannuationContributionOPane);
                }
            }
            if (amount == null) {
                amount = 0.0;
            }
            pee0004SuperannuationContributionOController.setZalrotroElementValue(formatTwoDp(amount));
         } catch (Exception e) {
            handleError(e);
            if (pee0004SuperannuationContributionOController != null) {
                // Set it to a stupid number so people will know there has been an error! (Even if they are ignoring the error popups)
                pee0004SuperannuationContributionOController.setZalrotroElementValue("-99999999.00");
            }
         }
    }
    
    /**
     * Non-mandated super R: hidden when null or zero, otherwise shown as is.
     */
    protected void setSuperannuationContributionRAmount(Double amount) {
     // <SuperannuationContribution elementDescription="Superannuation fund contribution amount (non-mandated)" processValue="R"/> // (Additional Employer Contributions/Voluntary Employer Contributions/ )
        if (amount == null || amount == 0) {
             if (pee0004SuperannuationContributionRPane != null) {
                 superamountsvbox.getChildren().remove(pee0004SuperannuationContributionRPane);
             }
             return;
         }
        try {
            if (pee0004SuperannuationContributionRController == null || pee0004SuperannuationContributionRPane == null) {
                 FXMLLoader fxmlLoader = new FXMLLoader(FAS3Desktop.class.getResource("fxml/Pee0004SuperannuationContributionR.fxml"));
                 pee0004SuperannuationContributionRPane = (Pane)fxmlLoader.load();
                 superamountsvbox.getChildren().add(pee0004SuperannuationContributionRPane);
                 pee0004SuperannuationContributionRController = (ZalrotroBranchLabelController) fxmlLoader.getController();
            } else {
                if (!superamountsvbox.getChildren().contains(pee0004SuperannuationContributionRPane )) {
                    superamountsvbox.getChildren().add(pee0004SuperannuationContributionRPane);
                }
            }
            pee0004SuperannuationContributionRController.setZalrotroElementValue(formatTwoDp(amount));
         } catch (Exception e) {
            handleError(e);
            if (pee0004SuperannuationContributionRController != null) {
                // Set it to a stupid number so people will know there has been an error! (Even if they are ignoring the error popups)
                pee0004SuperannuationContributionRController.setZalrotroElementValue("-99999999.00");
            }
         }
    }

    // FringeBenefitsReportable
    
    protected void setFringeBenefitsReportableTaxableAmount(Double amount) {
     // <FringeBenefitsReportable elementDescription="Reportable Fringe Benefits - Taxable" processType="T"/>
        if (amount == null || amount == 0) {
             // Taxable reportable fringe benefits: hidden when null or zero.
             if (pee0004FringeBenefitsReportableTaxablePane != null) {
                 fringebenefitsamountsvbox.getChildren().remove(pee0004FringeBenefitsReportableTaxablePane);
             }
             return;
         }
        try {
            if (pee0004FringeBenefitsReportableTaxableController == null || pee0004FringeBenefitsReportableTaxablePane == null) {
                 FXMLLoader fxmlLoader = new FXMLLoader(FAS3Desktop.class.getResource("fxml/Pee0004IncomeFringeBenefitsReportableT.fxml"));
                 pee0004FringeBenefitsReportableTaxablePane = (Pane)fxmlLoader.load();
                 fringebenefitsamountsvbox.getChildren().add(pee0004FringeBenefitsReportableTaxablePane);
                 pee0004FringeBenefitsReportableTaxableController = (ZalrotroBranchLabelController) fxmlLoader.getController();
            } else {
                if (!fringebenefitsamountsvbox.getChildren().contains(pee0004FringeBenefitsReportableTaxablePane)) {
                    fringebenefitsamountsvbox.getChildren().add(pee0004FringeBenefitsReportableTaxablePane);
                }
            }
            pee0004FringeBenefitsReportableTaxableController.setZalrotroElementValue(formatTwoDp(amount));
        } catch (Exception e) {
            handleError(e);
            if (pee0004FringeBenefitsReportableTaxableController != null) {
                // Set it to a stupid number so people will know there has been an error! (Even if they are ignoring the error popups)
                pee0004FringeBenefitsReportableTaxableController.setZalrotroElementValue("-99999999.00");
            }
         }
    }
    
    /**
     * Exempt reportable fringe benefits follow the same rule, using their own FXML.
     */
    protected void setFringeBenefitsReportableExemptAmount(Double amount) {
        if (amount == null || amount == 0) {
            if (pee0004FringeBenefitsReportableExemptPane != null) {
                fringebenefitsamountsvbox.getChildren().remove(pee0004FringeBenefitsReportableExemptPane);
            }
            return;
        }
        try {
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
            if (pee0004FringeBenefitsReportableExemptController != null) {
                pee0004FringeBenefitsReportableExemptController.setZalrotroElementValue("-99999999.00");
            }
        }
    }

    /**
     * Returns null for null, empty or unparseable text, printing the trace in the last case; for
     * example "12.5" gives 12.5 and "abc" gives null.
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
     * Parses and negates, so "40.00" gives -40.0; null, empty and bad text give null.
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

    /**
     * Loads a stored payee event into the form: the XBRL details, the event messages, the period
     * dates, one remuneration controller per stored stream, and totals for super, fringe benefits
     * and deductions by type code.
     */
    @Override
    protected void setSTPPayee(Transaction transaction) throws Exception {
        PEE0003Payee payee = transaction.getTransactionPayEventEmp();
        stpdetails.clearZalrotroXBRL();
        // Without a stored payee, only the event list is cleared; the panes are left as they are.
        if (payee == null) {
            payeeeventitemsvbox.setEventItemsModel(null);
            return;
        }
        // The payee is written into a fresh DOM document and loaded from its root element.
        Document doc = dBuilder.newDocument();
        payee.appendToElement(doc);
        stpdetails.loadZalrotroXBRL(doc, doc.getDocumentElement());

        // The stored messages become the current event items until setErrorMessages replaces them.
        eventItems = payee.getPEE0003PayeeEventMessage();
        payeeeventitemsvbox.setEventItemsModel(eventItems);

        PEE0004PayrollPeriod payrollPeriod = payee.getPEE0004PayrollPeriod();
        if (payrollPeriod != null) {
            StartD.setZalrotroElementValue(payrollPeriod.getStartDValue());
            EndD.setZalrotroElementValue(payrollPeriod.getEndDValue());

            for (int i = 0; i < payrollPeriod.getPEE0004RemunerationCount(); i++) {
                PEE0004Remuneration r = payrollPeriod.getPEE0004Remuneration(i);
                // Each stored stream gets its controller by income type and country, creating
                // panes as needed.
                PEE0004RemunerationController controller = this.getPEE0004RemunerationController(r.getIncomeStreamTypeCValue(), r.getAddressDetailsCountryCValue());
                controller.setPEE0004Remuneration(r);
            }
            /* super */
            /* try to summarise the numbers */
            Double superannuationContributionOAmount = null;
            Double superannuationContributionLAmount = null;
            Double superannuationContributionRAmount = null;
            // Several entries with the same type code add up; unknown codes are ignored.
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
            this.setSuperannuationContributionOAmount(superannuationContributionOAmount);
            this.setSuperannuationContributionLAmount(superannuationContributionLAmount);
            this.setSuperannuationContributionRAmount(superannuationContributionRAmount);

            // Fringe benefits are totalled by exemption code, T for taxable and X for exempt.
            Double fringeBenefitsReportableTaxableAmount = null;
            Double fringeBenefitsReportableExemptAmount = null;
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
            // Stored deductions are negated here, so a stored "40.00" becomes -40.0, and the
            // setter negates it again to show 40.00.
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
     * Derives the tax scale category and option from a declaration. An explicit override category
     * with options is used as given; otherwise the branches go by residency, then payment basis,
     * TFN or exemption, seniors offset and tax-free threshold. The payee must be present on the
     * declaration.
     */
    protected Pair<String,String> defaultTaxCategory(SBRDocumentTFND0004 tfnd) {

        String residencyCode = tfnd.getResidencyTaxPurposesPersonStatusC();
        String paymentBasis = tfnd.getPaymentBasisC();
        String taxFreeThreshold = tfnd.getTaxOffsetClaimTaxFreeThresholdI();
        
        String tfn = tfnd.getTFND0004Payee().getTaxFileNumberId(); 
        // A blank TFN becomes the all-zero placeholder, so later tests can treat "no TFN" as one
        // value.
        if (tfn == null || tfn.isEmpty()) {
            tfn = "000000000";
        }
        String tfnExemptionCode = tfnd.getIdentificationExemptionDetailsTFNExemptionTypeC();

        // Each known exemption code replaces the TFN with its own repeated-digit placeholder;
        // other codes leave it unchanged.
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
        // Only when the override category or options are missing is a category derived.
        if (taxScaleCat == null || taxScaleCat.isEmpty() || taxScaleCatOptions == null || taxScaleCatOptions.isEmpty()) {
            // Working holiday makers: with no exemption, or exemption "1", the employer's
            // registration flag picks R or U; any other exemption gives F. The TFN test always
            // passes here, since blank TFNs were replaced above.
            if (residencyCode != null && residencyCode.equals("Working Holiday Maker")) {
                /* working holiday maker */
                if ((tfnExemptionCode == null || tfnExemptionCode.isEmpty() || tfnExemptionCode.equals("1")) && tfn != null && !tfn.isEmpty()) {
                    /* hasTFNOrLegalExemption */
                    /* yes it is working holiday, tfn declaration provided */

                    String workingHolidayMakerRegistration = businessMasterFile.getWorkingHolidayMakerRegistration();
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
                    // Voluntary agreements keep the declaration's option when it is O or C;
                    // anything else becomes C and an error is shown.
                    taxScaleCatOptions = tfnd.getCategoryOfTaxScaleOptions();
                    if (taxScaleCatOptions == null || taxScaleCatOptions.isEmpty() || !(taxScaleCatOptions.equals("O") || taxScaleCatOptions.equals("C"))) {
                        taxScaleCatOptions = "C";
                        handleError("Error, tax scale option is incorrect, defaulting to C - Comissioner chosen. Review and fix TFN declaration");
                    }
                } else if (tfnExemptionCode != null && tfnExemptionCode.equals("0") || tfn == null || tfn.isEmpty() || tfn.equals("000000000")) {
                    /* does not have a TFN or exemption, use code A, with scale N */
                    taxScaleCat = "N";
                    // Reached when the exemption is "0" or the TFN is the all-zero placeholder,
                    // which includes a blank TFN with no exemption.
                    taxScaleCatOptions = "A"; /* do not declare TFN */
                } else if (paymentBasis != null && paymentBasis.equals("D")) {
                    // Payment basis D gives D with option B; basis N gives D with option Z.
                    taxScaleCat = "D";
                    taxScaleCatOptions = "B";
                } else if (paymentBasis != null && paymentBasis.equals("N")) {
                    taxScaleCat = "D";
                    taxScaleCatOptions = "Z";
                } else {
                    // With the seniors offset claimed, the offset type picks S with option S, M or
                    // I; an unknown type falls back to the declaration's own category and options.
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
                            // Full-time, part-time or casual with no tax-free threshold claim
                            // gives R with option N.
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
                                    // With the threshold claimed and no override, casual and
                                    // part-time keep a T or D option from the declaration;
                                    // anything else becomes T and an error is shown.
                                    taxScaleCat = "R";
                                    taxScaleCatOptions = tfnd.getCategoryOfTaxScaleOptions();
                                    if (taxScaleCatOptions == null || taxScaleCatOptions.isEmpty() || !(taxScaleCatOptions.equals("T") || taxScaleCatOptions.equals("D"))) {
                                        taxScaleCatOptions = "T";
                                        handleError("Error, tax scale option is incorrect, defaulting to D - Daily. Review and fix TFN declaration");
                                    }
                                } else {
                                    // Full-time with the threshold claimed always gives R with
                                    // option T.
                                    taxScaleCat = "R";
                                    taxScaleCatOptions = "T";
                                }

                            }
                        }
                    } else {
                        /* fallback for any other case, use tfnd data */
                        taxScaleCat = tfnd.getCategoryOfTaxScale();
                        // Any other payment basis uses the declaration's own category and options.
                        taxScaleCatOptions = tfnd.getCategoryOfTaxScaleOptions();
                    }
                }
            } else if (residencyCode != null && residencyCode.equals("Non-Resident")) {
                // Non-residents without a TFN get N with option F; with one they get F with option
                // F.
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
                // No residency status at all gives N with option A.
                taxScaleCatOptions = "A";
            }
        }
        // Either part may be null when the declaration fields it came from are empty.
        return new Pair<>(taxScaleCat, taxScaleCatOptions);
    }
    
    /**
     * Applies a counterparty's declaration to the form, or clears all declaration fields when
     * there is none, and always finishes by re-deriving the tax treatment.
     */
    @Override
    protected void updateCounterpartyDetailsTFND(SBRDocumentTFND0004 tfnd, Counterparty c) {
        // Cached so firstCalcUpdate can replay it before the first calculation.
        cachedTFND = tfnd;
        tfnWarning = false;
        // No declaration: a warning is shown when there is a counterparty, the scale falls back,
        // and every declaration field is cleared, so determineTaxTreatment yields "XXXXXX".
        if (tfnd == null) {
            if (c != null) {
                handleError("Please enter a TFN declaration for the employee in Setup -> Counterparties");
                tfnWarning = true;
            }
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

            // Cleared first so a failed or partial derivation cannot leave values from the
            // previous counterparty.
            categoryOfTaxScale = null;
            categoryOfTaxScaleOptions = null;
            IncomeTaxPayAsYouGoWithholdingStudyAndTrainingLoanRepaymentI = null;
            estimatedTotalTaxOffsetAmount = null;
            // The category and options come from defaultTaxCategory, not straight from the
            // declaration.
            Pair<String,String> taxCatAndOptions = defaultTaxCategory(tfnd);
            if (taxCatAndOptions != null) {
                categoryOfTaxScale = taxCatAndOptions.getKey();
                categoryOfTaxScaleOptions = taxCatAndOptions.getValue();
            }
            String claimTaxOffset = tfnd.getClaimOrVaryTaxOffset();
            estimatedTotalTaxOffsetAmount = null;
            // The offset amount is taken only when the claim flag is exactly "true".
            if (claimTaxOffset != null && claimTaxOffset.equals("true")) {
                estimatedTotalTaxOffsetAmount = tfnd.getEstimatedTotalTaxOffsetAmount();
            }
            IncomeTaxPayAsYouGoWithholdingStudyAndTrainingLoanRepaymentI = tfnd.getIncomeTaxPayAsYouGoWithholdingStudyAndTrainingLoanRepaymentI();
            medicareLevySurcharge = tfnd.getMedicareLevySurcharge();
            medicareLevyExemption = tfnd.getMedicareLevyExemption();
            medicareLevyReduction = tfnd.getMedicareLevyReduction();
            TaxOffsetClaimTaxFreeThresholdI = tfnd.getTaxOffsetClaimTaxFreeThresholdI();
            // The seniors offset type is kept only when the offset itself is claimed.
            this.seniorsAndPensionersTaxOffsetType = null;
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
        // Runs in both branches, so the scale code and treatment code always match the current
        // declaration state.
        determineTaxTreatment();
        
    }
    
    /**
     * Copies the counterparty's payroll details after the superclass has applied them. It checks
     * the start date and the end date and cessation pairing, then stores the income type and
     * country defaults and overrides. The counterparty must not be null.
     */
    @Override
    protected void updateCounterpartyPayrollDetails(Counterparty c) {
        super.updateCounterpartyPayrollDetails(c);
        // The cessation code is set before the checks below, which read it back from the form.
        CessationTypeC.setZalrotroElementValue(c.getCounterpartyCessationTypeCode());
        try {
            LocalDate startD = EmploymentStartD.getLocalDate();
            if (startD == null) {
                handleError("Error the employment start date is required. Enter it on the Counterparty -> Payroll details page.");
            }
            LocalDate endD = EmploymentEndD.getLocalDate();
            String endR = CessationTypeC.getZalrotroElementValue();
            // An end date needs a reason and a reason needs an end date; either mismatch gives its
            // own message.
            if (endD != null && (endR == null || endR.isEmpty())) {
                handleError("Error the employment end reason is required when the end date is entered. Enter it on the Counterparty -> Payroll details page.");
            } else if (endD == null && endR != null && !endR.isEmpty()) {
                handleError("Error the employment end date is required when the end reason is entered. Enter it on the Counterparty -> Payroll details page.");
            }
        } catch (Exception e) {
            e.printStackTrace();
            handleError(e);
        }
        // Stored last; the next calculation groups lines with these values.
        counterpartyIncomeTypeDefault = c.getCounterpartyIncomeTypeDefault();
        counterpartyIncomeTypeOverride = c.getCounterpartyIncomeTypeOverride();
        counterpartyCountryDefault = c.getCounterpartyCountryDefault();
        counterpartyCountryOverride = c.getCounterpartyCountryOverride();
    }
    
    /**
     * True when any listed key has a non-null value, including zero; for example {Overtime=0.0}
     * with key Overtime gives true. A null map or null keys give false.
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
    
    /**
     * Paid leave classifications that voluntary agreement, labour hire and other specified payment
     * streams may not contain.
     */
    protected String[] leaveTypes = new String[] {"Paid_Leave_U","Paid_Leave_P","Paid_Leave_W","Paid_Leave_A","Paid_Leave_C","Paid_Leave_O"
    };

	/**
	 * Allowance classifications, taxable and not, that the same three stream types may not
	 * contain.
	 */
	protected String[] allowanceTypes = {
			"Individual_Non_Business_Employment_Allowances_Car", 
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
	    	"Individual_Non_Business_Employment_Allowances_Other_Taxable_ND" 
			}; 
	
	/**
	 * Checks one stream's year-to-date values against the rules for its income type. It returns
	 * null when all four maps are empty, and otherwise a map keyed by error code, which may be
	 * empty.
	 */
	protected Map<String,EventItem> validatePEE0004RemunerationAmounts(	String incomeType, 
			String countryCode,
			Map<String,Double> ytdValues,
    		Map<String,Double> otherAllowancesYTDTotals,
    		Map<String,ETPValues> ETPYTDTotals,
            Map<String,Double> lumpSumEAmounts
            ) throws Exception {
		if ((ytdValues != null && !ytdValues.isEmpty()) || 
				(otherAllowancesYTDTotals != null && !otherAllowancesYTDTotals.isEmpty()) ||
				(ETPYTDTotals != null && !ETPYTDTotals.isEmpty()) ||
				(lumpSumEAmounts != null && !lumpSumEAmounts.isEmpty())
				)
		{
			// Keyed by error code, so each rule adds at most one entry per call.
			Map<String,EventItem> errors = new HashMap<String,EventItem>();
			
			// Validate Income type

			// If Income Type is null or blank
			if (incomeType==null || incomeType.isEmpty())
			{
				EventItem ev = new EventItem("http://www.zalrotro.com.au/", "PEE0003PayeeEventItem", null, null, null);
				ev.setErrorCode("FAS0010");
				ev.setSeverityCode("ERROR");
				ev.setShortDescription("Income type is null or blank. An income type is required.");
				errors.put("FAS0010", ev);
			}
			
			// Treat a missing income type like a blank one for the checks below
			if (incomeType==null)
			{
				// From here on a null type is compared as an empty string, which also fails the
				// validity check.
				incomeType = "";
			}
			
			// Test if Income Type is valid
			boolean validIncomeType = false;
			// A type is valid only if it is one of the ten codes from getIncomeTypes.
			for (Pair<String,String> testIncomeTypePair : getIncomeTypes()) {
				String testIncomeType = testIncomeTypePair.getKey();
				if (incomeType.equals(testIncomeType))
				{
					validIncomeType = true;
					break;
				}
			}
			
			// If Income Type is invalid 
			if (!validIncomeType)
			{
				EventItem ev = new EventItem("http://www.zalrotro.com.au/", "PEE0003PayeeEventItem", null, null, null);
				ev.setErrorCode("FAS0020");
				ev.setSeverityCode("ERROR");
				ev.setShortDescription("Income type, "+incomeType+", is not valid");
				errors.put("FAS0020", ev);
			}
			
			// FEI	Foreign Employment
			// If Income Type FEI and no country then error
			if (incomeType.equals("FEI") && (countryCode==null || countryCode.isEmpty()))
			{
				// FEI and IAA need a country, and so does WHM, which is given the pay slip's WHM
				// country.
				EventItem ev = new EventItem("http://www.zalrotro.com.au/", "PEE0003PayeeEventItem", null, null, null);
				ev.setErrorCode("FAS0030");
				ev.setSeverityCode("ERROR");
				ev.setShortDescription("A country code is required for Foreign employment");
				errors.put("FAS0030", ev);
			}
			
			// IAA	Inbound Assignees to Australia
			// If Income Type IAA and no country then error
			if (incomeType.equals("IAA") && (countryCode==null || countryCode.isEmpty()))
			{
				EventItem ev = new EventItem("http://www.zalrotro.com.au/", "PEE0003PayeeEventItem", null, null, null);
				ev.setErrorCode("FAS0040");
				ev.setSeverityCode("ERROR");
				ev.setShortDescription("A country code is required for Inbound assignees to Australia");
				errors.put("FAS0040", ev);
			}
			
			// WHM	Working Holiday Maker
			// If Income Type WHM and no country then error
			if (incomeType.equals("WHM") && (countryCode==null || countryCode.isEmpty()))
			{
				EventItem ev = new EventItem("http://www.zalrotro.com.au/", "PEE0003PayeeEventItem", null, null, null);
				ev.setErrorCode("FAS0050");
				ev.setSeverityCode("ERROR");
				ev.setShortDescription("A country code is required for Working holiday maker");
				errors.put("FAS0050", ev);
			}
			
			// SAW	Salary and Wages
			// If Income Type SAW and has Foreign_Tax_Withheld
			if (incomeType.equals("SAW")) 
			{ 
				// Salary and wages may not carry foreign tax withheld.
				Double amt = ytdValues.get("Foreign_Tax_Withheld");
				if (amt!=null)
				{
					EventItem ev = new EventItem("http://www.zalrotro.com.au/", "PEE0003PayeeEventItem", null, null, null);
					ev.setErrorCode("FAS0060");
					ev.setSeverityCode("ERROR");
					ev.setShortDescription("A Salary and Wages Income Type cannot contain a Foreign Tax Paid Amount");
					errors.put("FAS0060", ev);
				}
			}

			// VOL	Voluntary Agreement
			// If Income Type VOL and has Exempt_Foreign_Employment_Income
			if (incomeType.equals("VOL")) { 
				// Voluntary agreements allow only plain gross: no exempt foreign income, foreign
				// tax, leave, allowances, overtime, bonuses or director fees.
				Double amt = ytdValues.get("Exempt_Foreign_Employment_Income");
				if (amt!=null)
				{
					EventItem ev = new EventItem("http://www.zalrotro.com.au/", "PEE0003PayeeEventItem", null, null, null);
					ev.setErrorCode("FAS0070");
					ev.setSeverityCode("ERROR");
					ev.setShortDescription("A Voluntary Agreement Income Type cannot contain a Exempt Foreign Income Amount");
					errors.put("FAS0070", ev);
				}
				
				// A Voluntary Agreement (VOL) income type cannot contain Foreign Tax Paid amount.
				amt = ytdValues.get("Foreign_Tax_Withheld");
				if (amt!=null)
				{
					EventItem ev = new EventItem("http://www.zalrotro.com.au/", "PEE0003PayeeEventItem", null, null, null);
					ev.setErrorCode("FAS0071");
					ev.setSeverityCode("ERROR");
					ev.setShortDescription("A Voluntary Agreement Income Type cannot contain a Foreign Tax Paid Amount");
					errors.put("FAS0071", ev);
				}
				
				// A Voluntary Agreement (VOL) income type cannot contain any leave details.
				if (hasAmount(ytdValues, leaveTypes))
				{
					EventItem ev = new EventItem("http://www.zalrotro.com.au/", "PEE0003PayeeEventItem", null, null, null);
					ev.setErrorCode("FAS0073");
					ev.setSeverityCode("ERROR");
					ev.setShortDescription("An Voluntary Agreement Income Type cannot have leave payments");
					errors.put("FAS0073", ev);
				}
				// A Voluntary Agreement (VOL) income type cannot contain any allowance details.
				if (hasAmount(ytdValues, allowanceTypes))
				{
					EventItem ev = new EventItem("http://www.zalrotro.com.au/", "PEE0003PayeeEventItem", null, null, null);
					ev.setErrorCode("FAS0074");
					ev.setSeverityCode("ERROR");
					ev.setShortDescription("An Voluntary Agreement Income Type cannot have allowances");
					errors.put("FAS0074", ev);
				}
				
				// A Voluntary Agreement (VOL) income type cannot contain an Overtime amounts.
				amt = ytdValues.get("Overtime");
				if (amt!=null)
				{
					EventItem ev = new EventItem("http://www.zalrotro.com.au/", "PEE0003PayeeEventItem", null, null, null);
					ev.setErrorCode("FAS0075");
					ev.setSeverityCode("ERROR");
					ev.setShortDescription("An Voluntary Agreement Income Type cannot contain an Overtime Amount");
					errors.put("FAS0075", ev);
				}
				
				// A Voluntary Agreement (VOL) income type cannot contain an Bonuses_and_Commissions amount.
				amt = ytdValues.get("Bonuses_and_Commissions");
				if (amt!=null)
				{
					EventItem ev = new EventItem("http://www.zalrotro.com.au/", "PEE0003PayeeEventItem", null, null, null);
					ev.setErrorCode("FAS0076");
					ev.setSeverityCode("ERROR");
					ev.setShortDescription("An Voluntary Agreement Income Type cannot contain an Bonuses and Commissions Amount");
					errors.put("FAS0076", ev);
				}
				// A Voluntary Agreement (VOL) income type cannot contain an Director_Fees amount.
				amt = ytdValues.get("Director_Fees");
				if (amt!=null)
				{
					EventItem ev = new EventItem("http://www.zalrotro.com.au/", "PEE0003PayeeEventItem", null, null, null);
					ev.setErrorCode("FAS0077");
					ev.setSeverityCode("ERROR");
					ev.setShortDescription("An Voluntary Agreement Income Type cannot contain an Director fees Amount");
					errors.put("FAS0077", ev);
				}
			}
			
			// LAB	Labour Hire
			// If Income Type LAB and has Exempt_Foreign_Employment_Income
			if (incomeType.equals("LAB")) { 
				// Labour hire has the same restrictions as voluntary agreements, with its own
				// codes.
				Double amt = ytdValues.get("Exempt_Foreign_Employment_Income");
				if (amt!=null)
				{
					EventItem ev = new EventItem("http://www.zalrotro.com.au/", "PEE0003PayeeEventItem", null, null, null);
					ev.setErrorCode("FAS0080");
					ev.setSeverityCode("ERROR");
					ev.setShortDescription("A Labour Hire Income Type cannot contain a Exempt Foreign Income Amount");
					errors.put("FAS0080", ev);
				}

				// A Labour Hire (LAB) income type cannot contain Foreign Tax Paid amount.
				amt = ytdValues.get("Foreign_Tax_Withheld");
				if (amt!=null)
				{
					EventItem ev = new EventItem("http://www.zalrotro.com.au/", "PEE0003PayeeEventItem", null, null, null);
					ev.setErrorCode("FAS0081");
					ev.setSeverityCode("ERROR");
					ev.setShortDescription("A Labour Hire Income Type cannot contain a Foreign Tax Paid Amount");
					errors.put("FAS0081", ev);
				}
			
				// A Labour Hire (LAB) income type cannot contain any leave details.
				if (hasAmount(ytdValues, leaveTypes))
				{
					EventItem ev = new EventItem("http://www.zalrotro.com.au/", "PEE0003PayeeEventItem", null, null, null);
					ev.setErrorCode("FAS0083");
					ev.setSeverityCode("ERROR");
					ev.setShortDescription("An Labour Hire Income Type cannot have leave payments");
					errors.put("FAS0083", ev);
				}
				// A Labour Hire (LAB) income type cannot contain any allowance details.
				if (hasAmount(ytdValues, allowanceTypes))
				{
					EventItem ev = new EventItem("http://www.zalrotro.com.au/", "PEE0003PayeeEventItem", null, null, null);
					ev.setErrorCode("FAS0084");
					ev.setSeverityCode("ERROR");
					ev.setShortDescription("An Labour Hire Income Type cannot have allowances");
					errors.put("FAS0084", ev);
				}
				
				// A Labour Hire (LAB) income type cannot contain an Overtime amounts.
				amt = ytdValues.get("Overtime");
				if (amt!=null)
				{
					EventItem ev = new EventItem("http://www.zalrotro.com.au/", "PEE0003PayeeEventItem", null, null, null);
					ev.setErrorCode("FAS0085");
					ev.setSeverityCode("ERROR");
					ev.setShortDescription("An Labour Hire Income Type cannot contain an Overtime Amount");
					errors.put("FAS0085", ev);
				}
				
				// A Labour Hire (LAB) income type cannot contain an Bonuses_and_Commissions amount.
				amt = ytdValues.get("Bonuses_and_Commissions");
				if (amt!=null)
				{
					EventItem ev = new EventItem("http://www.zalrotro.com.au/", "PEE0003PayeeEventItem", null, null, null);
					ev.setErrorCode("FAS0086");
					ev.setSeverityCode("ERROR");
					ev.setShortDescription("An Labour Hire Income Type cannot contain an Bonuses and Commissions Amount");
					errors.put("FAS0086", ev);
				}
				// A Labour Hire (LAB) income type cannot contain an Director_Fees amount.
				amt = ytdValues.get("Director_Fees");
				if (amt!=null)
				{
					EventItem ev = new EventItem("http://www.zalrotro.com.au/", "PEE0003PayeeEventItem", null, null, null);
					ev.setErrorCode("FAS0087");
					ev.setSeverityCode("ERROR");
					ev.setShortDescription("An Labour Hire Income Type cannot contain an Director fees Amount");
					errors.put("FAS0087", ev);
				}
			}
			
			// WHM	Working Holiday Maker
			// If Income Type WHM and has Exempt_Foreign_Employment_Income
			if (incomeType.equals("WHM")) { 
				// Working holiday makers may not have exempt foreign income, foreign tax or
				// director fees.
				Double amt = ytdValues.get("Exempt_Foreign_Employment_Income");
				if (amt!=null)
				{
					EventItem ev = new EventItem("http://www.zalrotro.com.au/", "PEE0003PayeeEventItem", null, null, null);
					ev.setErrorCode("FAS0090");
					ev.setSeverityCode("ERROR");
					ev.setShortDescription("A Working Holiday Maker Income Type cannot contain a Exempt Foreign Income Amount");
					errors.put("FAS0090", ev);
				}
	
				// WHM A Working Holiday Maker (WHM) income type cannot contain Foreign Tax Paid amount.
				amt = ytdValues.get("Foreign_Tax_Withheld");
				if (amt!=null)
				{
					EventItem ev = new EventItem("http://www.zalrotro.com.au/", "PEE0003PayeeEventItem", null, null, null);
					ev.setErrorCode("FAS0091");
					ev.setSeverityCode("ERROR");
					ev.setShortDescription("A Working Holiday Maker Income Type cannot contain a Foreign Tax Paid Amount");
					errors.put("FAS0091", ev);
				}
				
				// WHM An Working Holiday Maker (WHM) income type cannot contain an Director_Fees amount.
				amt = ytdValues.get("Director_Fees");
				if (amt!=null)
				{
					EventItem ev = new EventItem("http://www.zalrotro.com.au/", "PEE0003PayeeEventItem", null, null, null);
					ev.setErrorCode("FAS0092");
					ev.setSeverityCode("ERROR");
					ev.setShortDescription("A Working Holiday Maker Income Type cannot contain an Director fees Amount");
					errors.put("FAS0092", ev);
				}
			
			}
			
			// FEI	Foreign Employment
			// If Income Type FEI and has Exempt_Foreign_Employment_Income
			if (incomeType.equals("FEI")) { 
				// Foreign employment may not have exempt foreign income and must have a foreign
				// tax withheld amount, even a zero one.
				Double amt = ytdValues.get("Exempt_Foreign_Employment_Income");
				if (amt!=null)
				{
					EventItem ev = new EventItem("http://www.zalrotro.com.au/", "PEE0003PayeeEventItem", null, null, null);
					ev.setErrorCode("FAS0100");
					ev.setSeverityCode("ERROR");
					ev.setShortDescription("A Foreign Employment Income Type cannot contain a Exempt Foreign Income Amount");
					errors.put("FAS0100", ev);
				}
	
				// If Income Type FEI and has no Foreign_Tax_Withheld
				amt = ytdValues.get("Foreign_Tax_Withheld");
				if (amt==null)
				{
					EventItem ev = new EventItem("http://www.zalrotro.com.au/", "PEE0003PayeeEventItem", null, null, null);
					ev.setErrorCode("FAS0101");
					ev.setSeverityCode("ERROR");
					ev.setShortDescription("A Foreign Employment Income Type must contain a Foreign Tax Paid Amount");
					errors.put("FAS0101", ev);
				}
			
			}

			// JPD	Joint Petroleum Development Area
			// If Income Type JPD and has Exempt_Foreign_Employment_Income
			if (incomeType.equals("JPD")) { 
				// JPDA may not have exempt foreign income or director fees.
				Double amt = ytdValues.get("Exempt_Foreign_Employment_Income");
				if (amt!=null)
				{
					EventItem ev = new EventItem("http://www.zalrotro.com.au/", "PEE0003PayeeEventItem", null, null, null);
					ev.setErrorCode("FAS0110");
					ev.setSeverityCode("ERROR");
					ev.setShortDescription("A Joint Petroleum Development Area Income Type cannot contain a Exempt Foreign Income Amount");
					errors.put("FAS0110", ev);
				}
				
				// An Joint Petroleum Development Area (JPD) income type cannot contain an Director_Fees amount.
				amt = ytdValues.get("Director_Fees");
				if (amt!=null)
				{
					EventItem ev = new EventItem("http://www.zalrotro.com.au/", "PEE0003PayeeEventItem", null, null, null);
					ev.setErrorCode("FAS0111");
					ev.setSeverityCode("ERROR");
					ev.setShortDescription("A Joint Petroleum Development Area Income Type cannot contain an Director fees Amount");
					errors.put("FAS0111", ev);
				}
			
			}
			
			// IAA	Inbound Assignees to Australia
			// If Income Type IAA and has Exempt_Foreign_Employment_Income
			if (incomeType.equals("IAA")) { 
				// Inbound assignees may not have exempt foreign income or foreign tax withheld.
				Double amt = ytdValues.get("Exempt_Foreign_Employment_Income");
				if (amt!=null)
				{
					EventItem ev = new EventItem("http://www.zalrotro.com.au/", "PEE0003PayeeEventItem", null, null, null);
					ev.setErrorCode("FAS0120");
					ev.setSeverityCode("ERROR");
					ev.setShortDescription("An Inbound Assignees to Australia Income Type cannot contain a Exempt Foreign Income Amount");
					errors.put("FAS0120", ev);
				}
				
				// An Inbound Assignees to Australia (IAA) income type cannot contain Foreign Tax Paid amount.
				amt = ytdValues.get("Foreign_Tax_Withheld");
				if (amt!=null)
				{
					EventItem ev = new EventItem("http://www.zalrotro.com.au/", "PEE0003PayeeEventItem", null, null, null);
					ev.setErrorCode("FAS0121");
					ev.setSeverityCode("ERROR");
					ev.setShortDescription("An Inbound Assignees to Australia Income Type cannot contain a Foreign Tax Paid Amount");
					errors.put("FAS0121", ev);
				}
			
			}
			
			// CHP	Closely Held Payees
			// If Income Type CHP and has Exempt_Foreign_Employment_Income
			if (incomeType.equals("CHP")) { 
				// Closely held payees have the same restrictions as inbound assignees.
				Double amt = ytdValues.get("Exempt_Foreign_Employment_Income");
				if (amt!=null)
				{
					EventItem ev = new EventItem("http://www.zalrotro.com.au/", "PEE0003PayeeEventItem", null, null, null);
					ev.setErrorCode("FAS0130");
					ev.setSeverityCode("ERROR");
					ev.setShortDescription("A Closely Held Payees Income Type cannot contain a Exempt Foreign Income Amount");
					errors.put("FAS0130", ev);
				}
				
				// A Closely Held Payees (CHP) income type cannot contain Foreign Tax Paid amount.
				amt = ytdValues.get("Foreign_Tax_Withheld");
				if (amt!=null)
				{
					EventItem ev = new EventItem("http://www.zalrotro.com.au/", "PEE0003PayeeEventItem", null, null, null);
					ev.setErrorCode("FAS0131");
					ev.setSeverityCode("ERROR");
					ev.setShortDescription("A Closely Held Payees Income Type cannot contain a Foreign Tax Paid Amount");
					errors.put("FAS0131", ev);
				}
			
			}

			// OSP	Other Specified Payments
			// If Income Type OSP and has Exempt_Foreign_Employment_Income
			if (incomeType.equals("OSP")) { 
				// Other specified payments have the same full set of restrictions as voluntary
				// agreements and labour hire.
				Double amt = ytdValues.get("Exempt_Foreign_Employment_Income");
				if (amt!=null)
				{
					EventItem ev = new EventItem("http://www.zalrotro.com.au/", "PEE0003PayeeEventItem", null, null, null);
					ev.setErrorCode("FAS0140");
					ev.setSeverityCode("ERROR");
					ev.setShortDescription("An Other Specified Payments Income Type cannot contain a Exempt Foreign Income Amount");
					errors.put("FAS0140", ev);
				}
				
				// An Other Specified Payments (OSP) income Type cannot contain Foreign Tax Paid amount.
				amt = ytdValues.get("Foreign_Tax_Withheld");
				if (amt!=null)
				{
					EventItem ev = new EventItem("http://www.zalrotro.com.au/", "PEE0003PayeeEventItem", null, null, null);
					ev.setErrorCode("FAS0141");
					ev.setSeverityCode("ERROR");
					ev.setShortDescription("An Other Specified Payments Income Type cannot contain a Foreign Tax Paid Amount");
					errors.put("FAS0141", ev);
				}
				// An Other Specified Payments (OSP) income Type cannot contain any leave details.
				if (hasAmount(ytdValues, leaveTypes))
				{
					EventItem ev = new EventItem("http://www.zalrotro.com.au/", "PEE0003PayeeEventItem", null, null, null);
					ev.setErrorCode("FAS0143");
					ev.setSeverityCode("ERROR");
					ev.setShortDescription("An Other Specified Payments Income Type cannot have leave payments");
					errors.put("FAS0143", ev);
				}
				// An Other Specified Payments (OSP) income type cannot contain any allowance details.
				if (hasAmount(ytdValues, allowanceTypes))
				{
					EventItem ev = new EventItem("http://www.zalrotro.com.au/", "PEE0003PayeeEventItem", null, null, null);
					ev.setErrorCode("FAS0144");
					ev.setSeverityCode("ERROR");
					ev.setShortDescription("An Other Specified Payments Income Type cannot have allowances");
					errors.put("FAS0144", ev);
				}
				
				// An Other Specified Payments (OSP) income type cannot contain an Overtime amounts.
				amt = ytdValues.get("Overtime");
				if (amt!=null)
				{
					EventItem ev = new EventItem("http://www.zalrotro.com.au/", "PEE0003PayeeEventItem", null, null, null);
					ev.setErrorCode("FAS0145");
					ev.setSeverityCode("ERROR");
					ev.setShortDescription("An Other Specified Payments Income Type cannot contain an Overtime Amount");
					errors.put("FAS0145", ev);
				}
				
				// An Other Specified Payments (OSP) income type cannot contain an Bonuses_and_Commissions amount.
				amt = ytdValues.get("Bonuses_and_Commissions");
				if (amt!=null)
				{
					EventItem ev = new EventItem("http://www.zalrotro.com.au/", "PEE0003PayeeEventItem", null, null, null);
					ev.setErrorCode("FAS0146");
					ev.setSeverityCode("ERROR");
					ev.setShortDescription("An Other Specified Payments Income Type cannot contain an Bonuses and Commissions Amount");
					errors.put("FAS0146", ev);
				}
				// An Other Specified Payments (OSP) income type cannot contain an Director_Fees amount.
				amt = ytdValues.get("Director_Fees");
				if (amt!=null)
				{
					EventItem ev = new EventItem("http://www.zalrotro.com.au/", "PEE0003PayeeEventItem", null, null, null);
					ev.setErrorCode("FAS0147");
					ev.setSeverityCode("ERROR");
					ev.setShortDescription("An Other Specified Payments Income Type cannot contain an Director fees Amount");
					errors.put("FAS0147", ev);
				}

				
			}
			// SWP	Seasonal Worker Program
			// If Income Type SWP and has Director_Fees
			if (incomeType.equals("SWP")) { 
				// Seasonal workers may not have director fees.
				Double amt = ytdValues.get("Director_Fees");
				if (amt!=null)
				{
					EventItem ev = new EventItem("http://www.zalrotro.com.au/", "PEE0003PayeeEventItem", null, null, null);
					ev.setErrorCode("FAS0152");
					ev.setSeverityCode("ERROR");
					ev.setShortDescription("A Seasonal Worker Program Income Type cannot contain an Director fees Amount");
					errors.put("FAS0152", ev);
				}
			}
			// CDEP amounts are no longer reported, so any CDEP amount is an error
			Double  amt = ytdValues.get("Community_Development_Employment_Project");
			// Checked for every income type; any recorded amount, including zero, gives the error.
			if (amt!=null)
			{
				EventItem ev = new EventItem("http://www.zalrotro.com.au/", "PEE0003PayeeEventItem", null, null, null);
				ev.setErrorCode("FAS0160");
				ev.setSeverityCode("ERROR");
				ev.setShortDescription("CDEP Amount reporting has ceased, CDEP Amount must be 0 or blank.");
				errors.put("FAS0160", ev);
			}
			return errors;
		}
		return null;
	}

	/**
	 * Replaces the event message with a new one holding every error, then updates the event list
	 * view on the JavaFX application thread.
	 */
	protected void setErrorMessages(Map<String,EventItem> errors) throws Exception {
		eventItems = new PEE0003PayeeEventMessage("http://www.zalrotro.com.au/", "PEE0003PayeeEventMessage", null, null, null);
		if (errors != null && !errors.isEmpty())
		{
			for (EventItem ev: errors.values())
			{
				eventItems.addEventItem(ev);
			}
		}
		// The lambda reads the eventItems field when it runs, so if two calls are queued, both
		// updates show the latest message.
		Platform.runLater(()->{
	    	try {
	    		payeeeventitemsvbox.setEventItemsModel_set_focus(eventItems, false);
				// Details open when there is any error and close when there are none, without
				// taking focus either way.
				if (eventItems.getEventItemCount() > 0)
				{
					payeeeventitemsvbox.show_detail_no_focus();
				} else
				{
					payeeeventitemsvbox.hide_detail_no_focus();
				}				
			} catch (Exception e) {
				handleError(e);
			}
	    });

	}

	/**
	 * Income type labels used in the cross-check messages.
	 */
	protected Map<String,String> incomeTypesMap = ZalrotroLabelProvisionIncomeTypeCombo.getDefaultItemsMapSatic();

    /**
     * Cross-checks that span the whole pay slip: the treatment code against the cessation code,
     * ETP types and streams present, other-allowance descriptions, the batch date and the
     * employment dates. Each rule adds at most one error under its code.
     */
    protected Map<String, EventItem> otherValidations() throws Exception {
        Map<String, EventItem> errors = new HashMap<>();

        {
            //TFND validations...
            String taxTreatmentCode = TaxTreatmentC.getZalrotroElementValue();
            // "XXXXXX" is what determineTaxTreatment writes when no declaration value was known.
            if (taxTreatmentCode == null || taxTreatmentCode.isEmpty() || taxTreatmentCode.equals("XXXXXX")) {
                EventItem ev = new EventItem("http://www.zalrotro.com.au/", "PEE0003PayeeEventItem", null, null, null);
                ev.setErrorCode("FAS1010");
                ev.setSeverityCode("Error");
                ev.setShortDescription("Tax treatment code is required, you probably need to enter the employee's TFN declaration");
                errors.put("FAS1010", ev);
            }
            String cessationCode = CessationTypeC.getZalrotroElementValue();
            // Category and option labels used to explain the code in the messages.
            Map<String, String> categories = ZalrotroLabelCategoryOfTaxScale.getDefaultItemsMapSatic();
            Map<String, String> options = ZalrotroLabelCategoryOfTaxScaleOptions.getDefaultItemsMapSatic();

            if (taxTreatmentCode != null) {
                // The DB treatment must go with cessation code D.
                if (taxTreatmentCode.equals("DBXXXX")) {
                    if (cessationCode == null || !cessationCode.equals("D")) {
                        EventItem ev = new EventItem("http://www.zalrotro.com.au/", "PEE0003PayeeEventItem", null, null, null);
                        ev.setErrorCode("FAS1020");
                        ev.setSeverityCode("Error");
                        ev.setShortDescription("If tax treatment code is DBXXXX (" + categories.get("D") + ", " + options.get("B") + "), cessation code must be D. Select the correct cessation code on the Counterparty Payroll details page, or fix the TFN declaration.");
                        errors.put("FAS1020", ev);
                    }
                }
            }
            if (taxTreatmentCode != null) {
                if (taxTreatmentCode.equals("DBXXXX")) {
                    // The DB treatment also needs at least one ETP of type D, B, N or T in any
                    // remuneration controller.
                    boolean hascode = false;
                    for (PEE0004RemunerationController r : remunerationContollers.values()) {
                        Collection<PEE0004EmploymentTerminationPaymentController> etpControllers = r.getEtpControllers();
                        if (etpControllers != null) {
                            for (PEE0004EmploymentTerminationPaymentController etpController : etpControllers) {
                                String etpCode = etpController.getIncomeTaxPayAsYouGoWithholdingTypeC();
                                if (etpCode != null && (etpCode.equals("D") || etpCode.equals("B") || etpCode.equals("N") || etpCode.equals("T"))) {
                                    hascode = true;
                                    break;
                                }
                            }
                        }
                    }
                    if (!hascode) {
                        EventItem ev = new EventItem("http://www.zalrotro.com.au/", "PEE0003PayeeEventItem", null, null, null);
                        ev.setErrorCode("FAS1030");
                        ev.setSeverityCode("Error");
                        ev.setShortDescription("If tax treatment code is DBXXXX (" + categories.get("D") + ", " + options.get("B") + "), an ETP with type D, B, N or T must be provided.");
                        errors.put("FAS1030", ev);
                    }
                }
            }
            if (taxTreatmentCode != null) {
                // V with O or C needs a VOL remuneration stream.
                if (taxTreatmentCode.startsWith("VO") || taxTreatmentCode.startsWith("VC")) {
                    boolean hasval = false;
                    for (PEE0004RemunerationController r : remunerationContollers.values()) {
                        String incType = r.getIncomeStreamTypeCode();
                        if (incType != null && incType.equals("VOL")) {
                            hasval = true;
                            break;
                        }
                    }
                    if (!hasval) {
                        EventItem ev = new EventItem("http://www.zalrotro.com.au/", "PEE0003PayeeEventItem", null, null, null);
                        ev.setErrorCode("FAS1040");
                        ev.setSeverityCode("Error");
                        ev.setShortDescription("If tax treatment code starts with VO or VC (" + categories.get("V") + ", " + options.get("O") + " / " + options.get("C") + "), an income type of " + incomeTypesMap.get("VOL") + " must be provided.");
                        errors.put("FAS1040", ev);
                    }
                }
            }
            if (taxTreatmentCode != null) {
                // H with R, U or F needs a WHM stream.
                if (taxTreatmentCode.startsWith("HR") || taxTreatmentCode.startsWith("HU") || taxTreatmentCode.startsWith("HF")) {
                    boolean hasval = false;
                    for (PEE0004RemunerationController r : remunerationContollers.values()) {
                        String incType = r.getIncomeStreamTypeCode();
                        if (incType != null && incType.equals("WHM")) {
                            hasval = true;
                            break;
                        }
                    }
                    if (!hasval) {
                        EventItem ev = new EventItem("http://www.zalrotro.com.au/", "PEE0003PayeeEventItem", null, null, null);
                        ev.setErrorCode("FAS1050");
                        ev.setSeverityCode("Error");
                        ev.setShortDescription("If tax treatment code starts with HR, HU or HF (" + categories.get("H") + ", " + options.get("R") + " / " + options.get("U") + " / " + options.get("F") + "), an income type of " + incomeTypesMap.get("WHM") + " must be provided.");
                        errors.put("FAS1050", ev);
                    }
                }
            }
            if (taxTreatmentCode != null) {
                // W with P needs an SWP stream.
                if (taxTreatmentCode.startsWith("WP")) {
                    boolean hasval = false;
                    for (PEE0004RemunerationController r : remunerationContollers.values()) {
                        String incType = r.getIncomeStreamTypeCode();
                        if (incType != null && incType.equals("SWP")) {
                            hasval = true;
                            break;
                        }
                    }
                    if (!hasval) {
                        EventItem ev = new EventItem("http://www.zalrotro.com.au/", "PEE0003PayeeEventItem", null, null, null);
                        ev.setErrorCode("FAS1060");
                        ev.setSeverityCode("Error");
                        ev.setShortDescription("If tax treatment code starts with WP (" + categories.get("W") + ", " + options.get("P") + "), an income type of " + incomeTypesMap.get("SWP") + " must be provided.");
                        errors.put("FAS1060", ev);
                    }
                }
            }
            //other allowance descriptions
            for (PEE0004RemunerationController r : remunerationContollers.values()) {
                // Every other allowance needs a description; one error covers all the missing
                // ones.
                Collection<PEE0004AllowanceOtherController> alls = r.getOtherAllowanceControllers();
                if (alls != null) {
                    for (PEE0004AllowanceOtherController allc : alls) {
                        String desc = allc.getOtherAllowanceTypeDe();
                        if (desc == null || desc.isEmpty()) {
                            EventItem ev = new EventItem("http://www.zalrotro.com.au/", "PEE0003PayeeEventItem", null, null, null);
                            ev.setErrorCode("FAS1070");
                            ev.setSeverityCode("Error");
                            ev.setShortDescription("A description is required for all Other allowances.");
                            errors.put("FAS1070", ev);
                        }
                    }
                }
            }

            //is date of transaction == batch payment date?
            {
                // Only pay slips in a batch are checked; a missing date on either side counts as a
                // mismatch.
                LocalDate trnDate = this.getTransactionLocalDate();
                Transaction bt = this.getBatchTransaction();
                if (bt != null) {
                    LocalDate batchDate = bt.getBatchPaymentDateAsDate();
                    if (batchDate == null || trnDate == null || !batchDate.equals(trnDate)) {
                        EventItem ev = new EventItem("http://www.zalrotro.com.au/", "PEE0003PayeeEventItem", null, null, null);
                        ev.setErrorCode("FAS1080");
                        ev.setSeverityCode("Error");
                        ev.setShortDescription("The pay slip transaction date must be the same as the batch payment date.");
                        errors.put("FAS1080", ev);
                    }
                }
            }
            //is employment start date set?
            {
                // Same start date check as updateCounterpartyPayrollDetails, reported here as an
                // event item.
                LocalDate startD = EmploymentStartD.getLocalDate();
                if (startD == null) {
                    EventItem ev = new EventItem("http://www.zalrotro.com.au/", "PEE0003PayeeEventItem", null, null, null);
                    ev.setErrorCode("FAS1090");
                    ev.setSeverityCode("Error");
                    ev.setShortDescription("The Employment start date must be provided. Enter on the Counterparty -> Payroll details page then update the pay slip.");
                    errors.put("FAS1090", ev);
                }
            }
            //is employment end date set?
            {
                LocalDate endD = EmploymentEndD.getLocalDate();
                String endR = CessationTypeC.getZalrotroElementValue();
                // End date and cessation type must be given together.
                if (endD != null) {
                    if (endR == null || endR.isEmpty()) {
                        EventItem ev = new EventItem("http://www.zalrotro.com.au/", "PEE0003PayeeEventItem", null, null, null);
                        ev.setErrorCode("FAS1100");
                        ev.setSeverityCode("Error");
                        ev.setShortDescription("The Cessation type must be provided when the Employment end date is provided. Enter on the Counterparty -> Payroll details page then update the pay slip.");
                        errors.put("FAS1100", ev);
                    }
                }
                if (endD == null) {
                    if (endR != null && !endR.isEmpty()) {
                        EventItem ev = new EventItem("http://www.zalrotro.com.au/", "PEE0003PayeeEventItem", null, null, null);
                        ev.setErrorCode("FAS1110");
                        ev.setSeverityCode("Error");
                        ev.setShortDescription("The Employment end date must be provided when the Cessation type is provided. Enter on the Counterparty -> Payroll details page then update the pay slip.");
                        errors.put("FAS1110", ev);
                    }
                }
            }
        }

        // Always a map, empty when every check passed.
        return errors;
    }

}
