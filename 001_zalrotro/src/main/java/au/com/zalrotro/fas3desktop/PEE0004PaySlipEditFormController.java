package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.widget.ZalrotroLabelLabel;

import java.time.LocalDate;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.layout.VBox;
import javafx.util.Pair;

public class PEE0004PaySlipEditFormController extends PaySlipEditFormController {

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
    
    protected String determinedCategoryOfTaxScale = null;
    protected String determinedCategoryOfTaxScaleOptions = null;
 
    // This is overridden to call the transaction type specific firstCalcUpdate
    @Override
    public void transactionDateChanged(ObservableValue<? extends LocalDate> observable, LocalDate oldValue, LocalDate newValue) {
        if (doupdates) {
            firstCalcUpdate();
            
            determineTaxTreatment();
        }
        super.transactionDateChanged(observable, oldValue, newValue);
    }
    
    @Override
    public String getProvisionIdentifierByPSClassification(String psClassification, String incomeType, String countryCode) {
        if (provisionObservableList == null) return null;
        if (psClassification != null && !psClassification.isEmpty()) {
            // First check for PS Classification plus Income Type
            for (Transaction pt: provisionObservableList) {
                String ptPSClassification = pt.getProvisionTaxPSClassification();
                String ptIncomeType = pt.getProvisionIncomeType();
                // First pass: exact classification and income type. A null incomeType never
                // matches here, because equals(null) is false.
                if (ptPSClassification != null && ptIncomeType != null && ptPSClassification.equals(psClassification) &&
                        ptIncomeType.equals(incomeType)) {
                    
                    // FEI and IAA provisions also need an exact country match, so a null
                    // countryCode never picks one.
                    if (ptIncomeType.equals("FEI") || ptIncomeType.equals("IAA")) {
                        String ptCountryCode = pt.getProvisionCountryCode();
                        if (ptCountryCode != null && ptCountryCode.equals(countryCode)) {
                            return pt.getProvisionIdentifier();
                        }
                    }  else if (ptIncomeType.equals("WHM")) {
                        String ptCountryCode = pt.getProvisionCountryCode();
                        if (ptCountryCode != null && ptCountryCode.equals(countryCode)) {
                            return pt.getProvisionIdentifier();
                        } else if ((ptCountryCode == null || ptCountryCode.isEmpty()) && (countryCode == null || countryCode.isEmpty())) {
                            return pt.getProvisionIdentifier();
                        }
                    }  else {
                        return pt.getProvisionIdentifier();
                    }
                }
            }
            
            // Second check for PAYG Individual Non Business Income Type = NA, SAW, CHP
            if (psClassification.equals("PAYG_Individual_Non_Business") || psClassification.equals("PAYGW")) {
                for (Transaction pt: provisionObservableList) {
                    String ptPSClassification = pt.getProvisionTaxPSClassification();
                    String ptIncomeType = pt.getProvisionIncomeType();
                    if (ptPSClassification != null && ptPSClassification.equals(psClassification) &&
                            (incomeType == null || incomeType.equals("NA") || incomeType.equals("SAW") || incomeType.equals("CHP") || incomeType.isEmpty()) &&
                            (ptIncomeType == null || ptIncomeType.isEmpty() || ptIncomeType.equals("SAW") || ptIncomeType.equals("CHP") || ptIncomeType.equals("NA") )) return pt.getProvisionIdentifier();
                }
                // Type SAW
                for (Transaction pt: provisionObservableList) {
                    String ptPSClassification = pt.getProvisionTaxPSClassification();
                    String ptIncomeType = pt.getProvisionIncomeType();
                    if (ptPSClassification != null && ptPSClassification.equals("PAYGW") &&
                            (incomeType == null || incomeType.equals("NA") || incomeType.equals("SAW") || incomeType.isEmpty()) &&
                            (ptIncomeType == null || ptIncomeType.isEmpty() || ptIncomeType.equals("SAW") || ptIncomeType.equals("NA") )) return pt.getProvisionIdentifier();
                }
                // Type CHP
                for (Transaction pt: provisionObservableList) {
                    String ptPSClassification = pt.getProvisionTaxPSClassification();
                    String ptIncomeType = pt.getProvisionIncomeType();
                    if (ptPSClassification != null && ptPSClassification.equals("PAYGW") &&
                            (incomeType == null || incomeType.equals("NA") || incomeType.equals("CHP") || incomeType.isEmpty()) &&
                            (ptIncomeType == null || ptIncomeType.isEmpty() || ptIncomeType.equals("CHP") || ptIncomeType.equals("NA") )) return pt.getProvisionIdentifier();
                }
                // Type NA
                for (Transaction pt: provisionObservableList) {
                    String ptPSClassification = pt.getProvisionTaxPSClassification();
                    String ptIncomeType = pt.getProvisionIncomeType();
                    if (ptPSClassification != null && ptPSClassification.equals("PAYGW") &&
                            (incomeType == null || incomeType.equals("NA") || incomeType.isEmpty()) &&
                            (ptIncomeType == null || ptIncomeType.isEmpty() || ptIncomeType.equals("NA") )) return pt.getProvisionIdentifier();
                }
                // Only this loop accepts a cross match. For example, incomeType "SAW" with the
                // only PAYGW provision typed "CHP" is found here.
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
                for (Transaction pt: provisionObservableList) {
                    String ptPSClassification = pt.getProvisionTaxPSClassification();
                    String ptIncomeType = pt.getProvisionIncomeType();
                    if (ptPSClassification != null && ptPSClassification.equals(psClassification) &&
                            (incomeType == null || incomeType.equals("NA") || incomeType.equals("SAW") || incomeType.isEmpty()) &&
                            (ptIncomeType == null || ptIncomeType.isEmpty() || ptIncomeType.equals("SAW") || ptIncomeType.equals("NA") )) return pt.getProvisionIdentifier();
                }
                for (Transaction pt: provisionObservableList) {
                    String ptPSClassification = pt.getProvisionTaxPSClassification();
                    String ptIncomeType = pt.getProvisionIncomeType();
                    if (ptPSClassification != null && ptPSClassification.equals(psClassification) &&
                            (incomeType == null || incomeType.equals("NA") || incomeType.equals("CHP") || incomeType.isEmpty()) &&
                            (ptIncomeType == null || ptIncomeType.isEmpty() || ptIncomeType.equals("CHP") || ptIncomeType.equals("NA") )) return pt.getProvisionIdentifier();
                }
                for (Transaction pt: provisionObservableList) {
                    String ptPSClassification = pt.getProvisionTaxPSClassification();
                    String ptIncomeType = pt.getProvisionIncomeType();
                    if (ptPSClassification != null && ptPSClassification.equals(psClassification) &&
                            (incomeType == null || incomeType.equals("NA") || incomeType.isEmpty()) &&
                            (ptIncomeType == null || ptIncomeType.isEmpty() || ptIncomeType.equals("NA") )) return pt.getProvisionIdentifier();
                }
                for (Transaction pt: provisionObservableList) {
                    String ptPSClassification = pt.getProvisionTaxPSClassification();
                    String ptIncomeType = pt.getProvisionIncomeType();
                    if (ptPSClassification != null && ptPSClassification.equals(psClassification) &&
                            (incomeType == null || incomeType.equals("NA") || incomeType.equals("SAW") || incomeType.equals("CHP") || incomeType.isEmpty()) &&
                            (ptIncomeType == null || ptIncomeType.isEmpty() || ptIncomeType.equals("SAW") || ptIncomeType.equals("CHP") || ptIncomeType.equals("NA") ))
                        return pt.getProvisionIdentifier();
                }
            } else if (psClassification.equals("PAYG_Voluntary_Agreement")) {
                for (Transaction pt: provisionObservableList) {
                    String ptPSClassification = pt.getProvisionTaxPSClassification();
                    String ptIncomeType = pt.getProvisionIncomeType();
                    // Income type should be VOL in the provision
                    if (ptPSClassification != null && ptIncomeType != null && ptPSClassification.equals("PAYGW") && ptIncomeType.equals("VOL") ||
                            ptPSClassification != null && ptPSClassification.equals("PAYG_Voluntary_Agreement")) return pt.getProvisionIdentifier();
                }
            } else if (psClassification.equals("PAYG_Labour_Hire")) {
                for (Transaction pt: provisionObservableList) {
                    String ptPSClassification = pt.getProvisionTaxPSClassification();
                    String ptIncomeType = pt.getProvisionIncomeType();
                    // Income type should be LAB in the provision
                    if (ptPSClassification != null && ptIncomeType != null && ptPSClassification.equals("PAYGW") && ptIncomeType.equals("LAB") ||
                            ptPSClassification != null && ptPSClassification.equals("PAYG_Labour_Hire")) return pt.getProvisionIdentifier();
                }
            } else if (psClassification.equals("PAYG_Specified")) {
                for (Transaction pt: provisionObservableList) {
                    String ptPSClassification = pt.getProvisionTaxPSClassification();
                    String ptIncomeType = pt.getProvisionIncomeType();
                    // Income type should be OSP in the provision
                    if (ptPSClassification != null && ptIncomeType != null && ptPSClassification.equals("PAYGW") && ptIncomeType.equals("OSP") ||
                            ptPSClassification != null && ptPSClassification.equals("PAYG_Specified")) return pt.getProvisionIdentifier();
                }
            } else if (psClassification.equals("PAYGW") && incomeType != null && incomeType.equals("WHM")) {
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
                for (Transaction pt: provisionObservableList) {
                    String ptPSClassification = pt.getProvisionTaxPSClassification();
                    String ptIncomeType = pt.getProvisionIncomeType();
                    // Income type should be WHM in the provision
                    if (ptPSClassification != null && ptIncomeType != null && ptPSClassification.equals("PAYGW") && ptIncomeType.equals("WHM") ||
                            ptPSClassification != null && ptPSClassification.equals("PAYG_Working_Holiday")) return pt.getProvisionIdentifier();
                }
            } else if (psClassification.equals("PAYG_JPDA")) {
                for (Transaction pt: provisionObservableList) {
                    String ptPSClassification = pt.getProvisionTaxPSClassification();
                    String ptIncomeType = pt.getProvisionIncomeType();
                    // Income type should be JPD in the provision
                    if (ptPSClassification != null && ptIncomeType != null && ptPSClassification.equals("PAYGW") && ptIncomeType.equals("JPD") ||
                            ptPSClassification != null && ptPSClassification.equals("PAYG_JPDA")) return pt.getProvisionIdentifier();
                }
            } else if (psClassification.equals("PAYG_JPDA_Foreign_Withholding")) {
                for (Transaction pt: provisionObservableList) {
                    String ptPSClassification = pt.getProvisionTaxPSClassification();
                    String ptIncomeType = pt.getProvisionIncomeType();
                    // Income type should be JPD in the provision
                    // PS Class should be Foreign_Tax_Withheld
                    if (ptPSClassification != null && ptIncomeType != null && ptPSClassification.equals("Foreign_Tax_Withheld") && ptIncomeType.equals("JPD") ||
                            ptPSClassification != null && ptPSClassification.equals("PAYG_JPDA_Foreign_Withholding")) return pt.getProvisionIdentifier();
                }
            } else if (psClassification.equals("PAYG_Foreign_Resident")) {
                for (Transaction pt: provisionObservableList) {
                    String ptPSClassification = pt.getProvisionTaxPSClassification();
                    String ptIncomeType = pt.getProvisionIncomeType();
                    // Income type should be FEI in the provision
                    String ptCountryCode = pt.getProvisionCountryCode();
                    // Both alternatives require the provision's country to equal countryCode, so a
                    // null countryCode returns null.
                    if ((ptPSClassification != null && ptIncomeType != null && ptPSClassification.equals("PAYGW") && ptIncomeType.equals("FEI") &&
                            ptCountryCode != null && ptCountryCode.equals(countryCode)) || (ptPSClassification != null &&
                            ptPSClassification.equals("PAYG_Foreign_Resident") && ptCountryCode != null && ptCountryCode.equals(countryCode))) return pt.getProvisionIdentifier();
                }
            } else if (psClassification.equals("Foreign_Tax_Withheld")) {
                for (Transaction pt: provisionObservableList) {
                    String ptPSClassification = pt.getProvisionTaxPSClassification();
                    String ptIncomeType = pt.getProvisionIncomeType();
                    // Income type should be FEI in the provision
                    if (ptPSClassification != null && ptIncomeType != null && ptPSClassification.equals("Foreign_Tax_Withheld") && ptIncomeType.equals("FEI")) return pt.getProvisionIdentifier();
                }
            }
            // A classification with no branch above returns null once the first pass has failed.
            return null;
        } else return null;
    }
    
    /**
     * Income types that the PAYGW pass treats as interchangeable with each other.
     */
    protected String[] paygwCombineIncomeTypes  = { "SAW", "CHP" };
    
    /**
     * The order matters: getFirstProvisionAndAmount takes its provision from the earliest type
     * here that yields one.
     */
    protected String[] etpPaygwIncomeTypes  = { "SAW", "CHP", "IAA", "WHM", "SWP", "FEI", "JPD" };
    
    /**
     * Null or empty input gives false.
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
     * Null or empty input gives false. NA is not in the list, so it gives false too.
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
     * Sums the combined pay slip and other totals of both gross classifications over every ETP
     * PAYGW income type. It also finds a provision under paygwClassification. Either half of the
     * returned Pair may be null.
     */
    protected Pair<String, Double> getFirstProvisionAndAmount(String grossPSClassificationOne, String grossPSClassificationTwo, String paygwClassification) {
        String firstProvision = null;
        String firstIncomeType = null;
        Double etp_total = null;
        for (String incomeType : etpPaygwIncomeTypes) {
            // FEI and IAA are totalled and looked up per country only when country-specific
            // countries exist. Otherwise they take the branch below with a null country, and the
            // first pass of the lookup can then never match them.
            if ((incomeType.equals("FEI") || incomeType.equals("IAA")) && getCountrySpecificCountries() != null) {
                for (String countryCode : getCountrySpecificCountries().keySet()) {
                    // The key is "type,country,classification", for example "FEI," + countryCode +
                    // "," + grossPSClassificationOne.
                    etp_total = addDouble(etp_total, getCombinedPaySlipAndOtherTotal(null, incomeType + "," + countryCode + "," + grossPSClassificationOne));
                    etp_total = addDouble(etp_total, getCombinedPaySlipAndOtherTotal(null, incomeType + "," + countryCode + "," + grossPSClassificationTwo));
                    // etp_total is cumulative. Once any earlier type or country has contributed,
                    // later ones are looked up too, even without an amount of their own.
                    if (etp_total != null && firstProvision == null) {
                        // The first provision found is kept, and its income type is recorded for
                        // the override decision below.
                        firstProvision = getProvisionIdentifierByPSClassification(paygwClassification, incomeType, countryCode);
                        if (firstProvision != null) {
                            firstIncomeType = incomeType;
                        }
                    }
                }
            } else {
                // The key is "type,classification", for example "SAW," + grossPSClassificationTwo.
                etp_total = addDouble(etp_total, getCombinedPaySlipAndOtherTotal(null, incomeType + "," + grossPSClassificationOne));
                etp_total = addDouble(etp_total, getCombinedPaySlipAndOtherTotal(null, incomeType + "," + grossPSClassificationTwo));
                if (etp_total != null && firstProvision == null) {
                    if (incomeType.equals("WHM")) {
                        // WHM lookups need whmCountryCode. A WHM provision matches on the same
                        // country, or when both countries are null or empty.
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
                // A failed default lookup leaves firstProvision null.
                String defaultProvisionIdentifier = getProvisionIdentifierByPSClassification(paygwClassification, counterpartyIncomeTypeDefault, null);
                if (defaultProvisionIdentifier != null && !defaultProvisionIdentifier.isEmpty()) {
                    firstProvision = defaultProvisionIdentifier;
                }
            }
        } else {
            // An override that resolves replaces a provision already found. One that does not
            // resolve leaves the found provision in place.
            String overrideProvisionIdentifier = getProvisionIdentifierByPSClassification(paygwClassification, counterpartyIncomeTypeOverride, null);
            if (overrideProvisionIdentifier != null && !overrideProvisionIdentifier.isEmpty()) {
                firstProvision = overrideProvisionIdentifier;
            }
        }
        return new Pair<String, Double>(firstProvision, etp_total);
    }
}
