package au.com.zalrotro.fas3desktop;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.widget.ZalrotroLabelDateLabel;
import au.com.zalrotro.widget.ZalrotroLabelLabel;

import java.time.LocalDate;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.layout.VBox;
import javafx.util.Pair;

/**
 * Pay slip edit form that resolves provision identifiers from PS classification, income type and
 * country, and picks the provision for combined ETP PAYGW amounts.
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
     * Fallback income type, used only when no provision was found from the amounts.
     */
    protected String counterpartyIncomeTypeDefault;

    /**
     * Read by getFirstProvisionAndAmount, where it takes precedence over
     * counterpartyIncomeTypeDefault only when it names a listed ETP PAYGW income type.
     */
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

    @Override
    public void transactionDateChanged(ObservableValue<? extends LocalDate> observable, LocalDate oldValue, LocalDate newValue) {
        // While doupdates is false, the local recalculation is skipped but the superclass handler
        // still runs.
        if (doupdates) {
            // Recalculation runs before the tax treatment is determined, and both run before the
            // superclass sees the new date.
            firstCalcUpdate();
            determineTaxTreatment();
        }
        super.transactionDateChanged(observable, oldValue, newValue);
    }

    protected String determinedCategoryOfTaxScale = null;
    protected String determinedCategoryOfTaxScaleOptions = null;

    @Override
    public String getProvisionIdentifierByPSClassification(final String psClassification, final String incomeType, final String countryCode) {
        if (provisionObservableList == null) return null;
        if (psClassification != null && !psClassification.isEmpty()) {
            // First pass is an exact match on classification and income type. A null incomeType
            // never matches here, because only provisions with a non-null income type are
            // compared.
            for (Transaction pt : provisionObservableList) {
                String ptPSClassification = pt.getProvisionTaxPSClassification();
                String ptIncomeType = pt.getProvisionIncomeType();
                if (ptPSClassification != null &&
                        ptIncomeType != null) {
                    if (ptPSClassification.equals(psClassification) &&
                            ptIncomeType.equals(incomeType)) {
                        // FEI and IAA provisions also need an exact, non-null country match. A
                        // null countryCode therefore skips them.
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
            // Fallbacks run from the widest same-classification match down to narrower PAYGW
            // matches. Once one returns, later loops are not reached.
            if (psClassification.equals("PAYG_Individual_Non_Business") || psClassification.equals("PAYGW")) {
                // same classification, SAW,CHP combined
                for (Transaction pt : provisionObservableList) {
                    String ptPSClassification = pt.getProvisionTaxPSClassification();
                    String ptIncomeType = pt.getProvisionIncomeType();
                    // A request whose income type is null, empty, NA, SAW or CHP takes any
                    // same-classification provision whose income type is in that same set.
                    if (ptPSClassification != null &&
                            ptPSClassification.equals(psClassification) &&
                            (incomeType == null || incomeType.equals("NA") || incomeType.equals("SAW") || incomeType.equals("CHP") || incomeType.isEmpty()) &&
                            (ptIncomeType == null || ptIncomeType.isEmpty() || ptIncomeType.equals("SAW") || ptIncomeType.equals("CHP") || ptIncomeType.equals("NA"))) {
                        return pt.getProvisionIdentifier();
                    }
                }
                // PAYGW,SAW combined
                for (Transaction pt : provisionObservableList) {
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
            // This is a separate if, not an else-if. A PAYGW request that found nothing above
            // still reaches the WHM branch of the chain below.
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
        return null;
    }

    /**
     * Order is significant for any caller that walks these arrays. The ETP list order sets the
     * first-provision priority in getFirstProvisionAndAmount.
     */
    protected String[] paygwCombineIncomeTypes = new String[]{"SAW", "CHP"};
    protected String[] etpPaygwIncomeTypes = new String[]{"SAW", "CHP", "IAA", "WHM", "SWP", "FEI", "JPD"};

    /**
     * Null or empty input is never a combine type. The match is exact and case-sensitive.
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
     * Null, empty and NA all give false, because NA is not in etpPaygwIncomeTypes.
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
     * Sums the pay slip and other totals for two gross classifications over all ETP PAYGW income
     * types. It pairs that sum with the provision identifier for paygwClassification, chosen by
     * the first income type that has amounts, then possibly replaced by the counterparty override
     * or default.
     */
    protected Pair<String, Double> getFirstProvisionAndAmount(final String grossPSClassificationOne,
                                                              final String grossPSClassificationTwo,
                                                              final String paygwClassification) {
        String firstProvision = null;
        String firstIncomeType = null;
        Double etp_total = null;
        // The order of etpPaygwIncomeTypes decides which provision counts as first. With SAW
        // first, a SAW provision wins over a CHP one when both have amounts.
        for (String incomeType : etpPaygwIncomeTypes) {
            // FEI and IAA amounts are keyed per country only when a country-specific map exists,
            // as "type,country,classification". Otherwise every type, including FEI and IAA
            // without a map, uses "type,classification". Both gross classifications are added into
            // one running total.
            if ((!incomeType.equals("FEI") && !incomeType.equals("IAA")) || getCountrySpecificCountries() == null) {
                etp_total = addDouble(etp_total,
                        getCombinedPaySlipAndOtherTotal(null, incomeType + "," + grossPSClassificationOne));
                etp_total = addDouble(etp_total,
                        getCombinedPaySlipAndOtherTotal(null, incomeType + "," + grossPSClassificationTwo));
                // etp_total accumulates across income types and is never reset. Once any earlier
                // type has contributed an amount, each later type still tries a provision lookup
                // while none has been found, even if that type has no amount of its own.
                if (etp_total != null) {
                    if (firstProvision == null) {
                        // WHM lookups pass whmCountryCode so they can match country-bound or
                        // country-less WHM provisions. The other non-country types pass null.
                        if (incomeType.equals("WHM")) {
                            firstProvision = getProvisionIdentifierByPSClassification(paygwClassification, incomeType, whmCountryCode);
                        } else {
                            firstProvision = getProvisionIdentifierByPSClassification(paygwClassification, incomeType, null);
                        }
                        if (firstProvision != null) {
                            // firstIncomeType is set only together with a non-null provision. A
                            // null firstIncomeType therefore means no lookup succeeded.
                            firstIncomeType = incomeType;
                        }
                    }
                }
            } else {
                for (String countryCode : getCountrySpecificCountries().keySet()) {
                    etp_total = addDouble(etp_total,
                            getCombinedPaySlipAndOtherTotal(null, incomeType + "," + countryCode + "," + grossPSClassificationOne));
                    etp_total = addDouble(etp_total,
                            getCombinedPaySlipAndOtherTotal(null, incomeType + "," + countryCode + "," + grossPSClassificationTwo));
                    if (etp_total != null) {
                        if (firstProvision == null) {
                            // Provision lookup for country-specific types uses the country
                            // currently being iterated. With several countries, the first one in
                            // key order that has a matching provision wins.
                            firstProvision = getProvisionIdentifierByPSClassification(paygwClassification, incomeType, countryCode);
                            if (firstProvision != null) {
                                firstIncomeType = incomeType;
                            }
                        }
                    }
                }
            }
        }
        // The counterparty override is used only when it is a listed ETP PAYGW income type and the
        // first type found is not FEI, IAA or WHM. In every other case the code falls through to
        // the default check.
        if ((firstIncomeType != null &&
                (firstIncomeType.equals("FEI") ||
                        firstIncomeType.equals("IAA") ||
                        firstIncomeType.equals("WHM"))) ||
                counterpartyIncomeTypeOverride == null ||
                counterpartyIncomeTypeOverride.isEmpty() ||
                counterpartyIncomeTypeOverride.equals("NA") ||
                !isEtpPaygwIncomeTypes(counterpartyIncomeTypeOverride)) { // invalid counterparty override value or FEI, IAA, WHM as first income type found
            // The default is used only when no provision was found. Country-bound types (FEI, IAA,
            // WHM) never fall back to the default, because the default lookup below passes no
            // country.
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
                if (defaultProvisionIdentifier != null && !defaultProvisionIdentifier.isEmpty()) {
                    firstProvision = defaultProvisionIdentifier;
                }
            }
        } else { // valid override and first income type is not FEI, IAA or WHM
            // return counterparty override
            String overrideProvisionIdentifier = getProvisionIdentifierByPSClassification(paygwClassification, counterpartyIncomeTypeOverride, null);
            if (overrideProvisionIdentifier != null && !overrideProvisionIdentifier.isEmpty()) {
                firstProvision = overrideProvisionIdentifier;
            }
        }
        // The provision may be null when nothing matched. The total is returned whether or not a
        // provision was found.
        return new Pair<>(firstProvision, etp_total);
    }

}
