package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Counterparty;

public class PEE0004PaySlipEditFormController extends PaySlipEditFormController {

    /**
     * Builds the lookup key for a pay slip amount from its classification. Classification must not
     * be null, since every branch calls equals on it. For example, classification
     * "Individual_Non_Business_Gross" with income type "FEI" and country code "NZ" gives
     * "FEI,NZ,Gross".
     */
    public static String getNewKey(String incomeType, String defaultIncomeType, String overrideIncomeType, String classification, String countryCode) {

        String key = null;

        // These classifications are used as the key unchanged, with no income type or country
        // prefix.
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
            // A null, empty or "NA" income type counts as unset, so the default income type is
            // tried next, then "SAW".
            if ((incomeType != null) && (!incomeType.isEmpty()) && !incomeType.equals("NA")) {
                // Only FEI and IAA carry a country segment. If the country code is blank, it is
                // dropped and the key becomes "FEI,Gross".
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
                key = "SAW,Gross";
            }
        } else if (classification.equals("Labour_Hire_Arrangement_Payment_Gross")) {
            key = "LAB,Gross";
        } else if (classification.equals("Voluntary_Agreement_Gross")) {
            key = "VOL,Gross";
        } else if (classification.equals("Foreign_Resident_Gross")) {
            key = "FEI," + countryCode + ",Gross";
        } else if (classification.equals("JPDA_Gross")) {
            key = "JPD,Gross";
        } else if (classification.equals("Working_Holiday_Maker_Gross")) {
            key = "WHM,Gross";
        } else if (classification.equals("PAYG_Individual_Non_Business")) {
            // PAYG keys use the same income type fallback but never include a country code, even
            // for FEI or IAA.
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
            key = "FEI,"+countryCode+"PAYGW";
        } else if (classification.equals("PAYG_Specified")) {
            key = "OSP,PAYGW";
        } else if (classification.equals("PAYG_JPDA")) {
            key = "JPD,PAYGW";
        } else if (classification.equals("PAYG_Working_Holiday")) {
            key = "WHM,PAYGW";
        } else {
            // Any other classification is appended to the resolved income type. With no usable
            // type it becomes "SAW,<classification>".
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
        return key;

    }

    /**
     * The body runs once per form, because firstcalc is cleared at the end.
     */
    protected void firstCalcUpdate() {
        if (firstcalc) {
            if (cachedCounterpartyTransaction != null)
            {
                updateCounterpartyDetails(cachedCounterpartyTransaction);
                Counterparty c = cachedCounterpartyTransaction.getCounterparty();
                // TFND details are applied only when the cached transaction has a counterparty.
                if (cachedTFND != null && c != null)
                {
                    updateCounterpartyDetailsTFNDSTP(cachedTFND);
                    updateCounterpartyDetailsTFND(cachedTFND, cachedCounterpartyTransaction.getCounterparty());
                }
                // The cached TFND is cleared either way, so it is never applied on a later call.
                cachedTFND = null;
            } else {
                // Otherwise, see if they have selected a counterparty
                String ci = counterpartyComboBox.getZalrotroElementValue();
                if (ci != null && !ci.isEmpty()) {
                    // The listener is fired with nulls so a counterparty selected before the first
                    // calculation is processed as a change.
                    fireCounterpartyChangeListener(null, null, null);
                }
            }
            firstcalc = false;
        }
    }

}
