/*
 * Supplies the 76 fixed key/label pairs for a provision gross PS classification combo. The
 * widget's getDefaultItemsArrayList override and any static caller both get a newly built list
 * from the same method. Entries run in blocks: pay and sacrifice kinds, paid leave, individual
 * non-business gross and allowances, expenses and child support, lump sums, fringe benefits and
 * other gross kinds, employment-termination components, then superannuation entries and a final
 * gross entry. "NA" sits at index 0 and there is no empty entry. No key repeats, but many labels
 * are the key text itself, underscores included, so those labels add no wording beyond the key.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.util.Pair;

public class ZalrotroLabelProvisionGrossPSClassificationCombo extends ZalrotroLabelBlankNoYesCombo {

    /**
     * Only runs the superclass constructor; the Exception it declares propagates unchanged.
     */
    public ZalrotroLabelProvisionGrossPSClassificationCombo() throws Exception {
        super();
    }

    @Override
    public ArrayList<Pair<String, String>> getDefaultItemsArrayList() {
        return getDefaultItemsArrayListStatic();
    }

    public static ArrayList<Pair<String, String>> getDefaultItemsArrayListStatic() {

        // Positions come from insertion order, so adding an entry here shifts the index of every
        // later one. For example, the first termination component (tax-free type B) is now at
        // index 52.
        ArrayList<Pair<String, String>> l = new ArrayList<Pair<String, String>>();
        l.add( new Pair<String, String>("NA","Not applicable"));
        l.add( new Pair<String, String>("Gross","Gross"));
        l.add( new Pair<String, String>("Overtime","Overtime"));
        l.add( new Pair<String, String>("Bonuses_and_Commissions","Bonuses and commissions"));
        l.add( new Pair<String, String>("Director_Fees","Director fees"));
        l.add( new Pair<String, String>("Salary_Sacrifice_Superannuation","Salary sacrifice for superannuation"));
        l.add( new Pair<String, String>("Salary_Sacrifice_Other","Salary sacrifice for other employee benefits"));
        // The six paid-leave keys differ only in their last letter. Only the label text after
        // "Paid leave - " says what each letter covers, such as "U" for unused leave on
        // termination.
        l.add( new Pair<String, String>("Paid_Leave_U","Paid leave - Unused leave on termination"));
        l.add( new Pair<String, String>("Paid_Leave_P","Paid leave - Parental leave"));
        l.add( new Pair<String, String>("Paid_Leave_W","Paid leave - Workers' compensation"));
        l.add( new Pair<String, String>("Paid_Leave_A","Paid leave - Ancillary and defence leave"));
        l.add( new Pair<String, String>("Paid_Leave_C","Paid leave - Cash out"));
        l.add( new Pair<String, String>("Paid_Leave_O","Paid leave - Other paid leave"));
        // This key and the fifteen allowance keys after it start with "Individual_Non_Business",
        // which is also a key in ZalrotroLabelProvisionPSTypeCombo. This first one uses its key as
        // its label.
        l.add( new Pair<String, String>("Individual_Non_Business_Gross","Individual_Non_Business_Gross"));
        // Each taxable allowance comes right after its non-taxable counterpart, as with Car then
        // Car_Taxable. The three keys ending in G1, V1 and ND split "Other_Taxable" further, and
        // only their labels say what each suffix means.
        l.add( new Pair<String, String>("Individual_Non_Business_Employment_Allowances_Car","Allowance - Cents per km - Non taxable"));
        l.add( new Pair<String, String>("Individual_Non_Business_Employment_Allowances_Car_Taxable","Allowance - Cents per km - Taxable"));
        l.add( new Pair<String, String>("Individual_Non_Business_Employment_Allowances_Transport","Allowance - Award transport payment"));
        l.add( new Pair<String, String>("Individual_Non_Business_Employment_Allowances_Laundry","Allowance - Laundry - Approved uniforms"));
        l.add( new Pair<String, String>("Individual_Non_Business_Employment_Allowances_Laundry_Taxable","Allowance - Laundry - Taxable - Approved uniforms"));
        l.add( new Pair<String, String>("Individual_Non_Business_Employment_Allowances_Meals","Allowance - Overtime meal"));
        l.add( new Pair<String, String>("Individual_Non_Business_Employment_Allowances_Travel","Allowance - Travel"));
        l.add( new Pair<String, String>("Individual_Non_Business_Employment_Allowances_Tools","Allowance - Tools"));
        l.add( new Pair<String, String>("Individual_Non_Business_Employment_Allowances_Tasks","Allowance - Tasks"));
        l.add( new Pair<String, String>("Individual_Non_Business_Employment_Allowances_Qualifications","Allowance - Qualifications/certificates"));
        l.add( new Pair<String, String>("Individual_Non_Business_Employment_Allowances_Other","Allowance - Other"));
        l.add( new Pair<String, String>("Individual_Non_Business_Employment_Allowances_Other_Taxable","Allowance - Other - Taxable"));
        l.add( new Pair<String, String>("Individual_Non_Business_Employment_Allowances_Other_Taxable_G1","Allowance - Other - Taxable - G1 General"));
        l.add( new Pair<String, String>("Individual_Non_Business_Employment_Allowances_Other_Taxable_V1","Allowance - Other - Taxable - V1 Private Vehicle"));
        l.add( new Pair<String, String>("Individual_Non_Business_Employment_Allowances_Other_Taxable_ND","Allowance - Other - Taxable - ND Non-deductible"));
        // From this entry through the child-support pair, label and key are the same string.
        l.add( new Pair<String, String>("Expense_Workplace_Giving","Expense_Workplace_Giving"));
        l.add( new Pair<String, String>("Expense_Union_Or_Professional_Association_Fee","Expense_Union_Or_Professional_Association_Fee"));
        l.add( new Pair<String, String>("Child_Support_Deduction","Child_Support_Deduction"));
        l.add( new Pair<String, String>("Child_Support_Garnishee","Child_Support_Garnishee"));
        // Lump sums use one- or two-letter suffixes. "W" is the only one whose label does not
        // mention a lump sum; it reads as return-to-work payments.
        l.add( new Pair<String, String>("Lump_Sum_A","Lump sum A (STP 1)"));
        l.add( new Pair<String, String>("Lump_Sum_AR","Lump sum A type R"));
        l.add( new Pair<String, String>("Lump_Sum_AT","Lump sum A type T"));
        l.add( new Pair<String, String>("Lump_Sum_B","Lump sum B"));
        l.add( new Pair<String, String>("Lump_Sum_D","Lump sum D"));
        l.add( new Pair<String, String>("Lump_Sum_E","Lump sum E"));
        l.add( new Pair<String, String>("Lump_Sum_W","Return to work payments"));
        l.add( new Pair<String, String>("Community_Development_Employment_Project","Community_Development_Employment_Project"));
        // The key without a suffix is labelled not FBT exempt, and the "_Exempt" key is labelled
        // FBT exempt.
        l.add( new Pair<String, String>("Fringe_Benefits_Reportable","Fringe benefits - not FBT exempt"));
        l.add( new Pair<String, String>("Fringe_Benefits_Reportable_Exempt","Fringe benefits - FBT exempt"));
        // This entry and every one down to Working_Holiday_Maker_Gross use the key itself as the
        // label.
        l.add( new Pair<String, String>("Exempt_Foreign_Employment_Income","Exempt_Foreign_Employment_Income"));
        l.add( new Pair<String, String>("Deduction_Pension_Or_Annuity_Purchase_Price_Undeducted","Deduction_Pension_Or_Annuity_Purchase_Price_Undeducted"));
        l.add( new Pair<String, String>("Labour_Hire_Arrangement_Payment_Gross","Labour_Hire_Arrangement_Payment_Gross"));
        l.add( new Pair<String, String>("Specified_By_Regulation_Payment_Gross","Specified_By_Regulation_Payment_Gross"));
        l.add( new Pair<String, String>("Personal_Services_Income_Alienated_Attributed_Gross","Personal_Services_Income_Alienated_Attributed_Gross"));
        l.add( new Pair<String, String>("Voluntary_Agreement_Gross","Voluntary_Agreement_Gross"));
        l.add( new Pair<String, String>("Foreign_Resident_Gross","Foreign_Resident_Gross"));
        l.add( new Pair<String, String>("JPDA_Gross","JPDA_Gross"));
        l.add( new Pair<String, String>("Working_Holiday_Maker_Gross","Working_Holiday_Maker_Gross"));
        // The tax-free and taxable termination blocks each hold eight keys with the same letter
        // suffixes in the same order (B, D, N, O, P, R, S, T). Each tax-free entry therefore sits
        // eight places before its taxable twin: tax-free R is at index 57 and taxable R at index
        // 65. The labels for B, P and S name a split of type N, O and R respectively.
        l.add( new Pair<String, String>("Superannuation_Employment_Termination_Tax_Free_Component_B","ETP Tax Free Component - type B - Split ETP type N"));
        l.add( new Pair<String, String>("Superannuation_Employment_Termination_Tax_Free_Component_D","ETP Tax Free Component - type D - Dependant"));
        l.add( new Pair<String, String>("Superannuation_Employment_Termination_Tax_Free_Component_N","ETP Tax Free Component - type N - Non-dependant"));
        l.add( new Pair<String, String>("Superannuation_Employment_Termination_Tax_Free_Component_O","ETP Tax Free Component - type O - Other reason"));
        l.add( new Pair<String, String>("Superannuation_Employment_Termination_Tax_Free_Component_P","ETP Tax Free Component - type P - Split ETP type O"));
        l.add( new Pair<String, String>("Superannuation_Employment_Termination_Tax_Free_Component_R","ETP Tax Free Component - type R - Redundancy"));
        l.add( new Pair<String, String>("Superannuation_Employment_Termination_Tax_Free_Component_S","ETP Tax Free Component - type S - Split ETP type R"));
        l.add( new Pair<String, String>("Superannuation_Employment_Termination_Tax_Free_Component_T","ETP Tax Free Component - type T - Trustee of deceased estate"));
        l.add( new Pair<String, String>("Superannuation_Employment_Termination_Taxable_Component_B","ETP Taxable Component - type B - Split ETP type N"));
        l.add( new Pair<String, String>("Superannuation_Employment_Termination_Taxable_Component_D","ETP Taxable Component - type D - Dependant"));
        l.add( new Pair<String, String>("Superannuation_Employment_Termination_Taxable_Component_N","ETP Taxable Component - type N - Non-dependant"));
        l.add( new Pair<String, String>("Superannuation_Employment_Termination_Taxable_Component_O","ETP Taxable Component - type O - Other reason"));
        l.add( new Pair<String, String>("Superannuation_Employment_Termination_Taxable_Component_P","ETP Taxable Component - type P - Split ETP type O"));
        l.add( new Pair<String, String>("Superannuation_Employment_Termination_Taxable_Component_R","ETP Taxable Component - type R - Redundancy"));
        l.add( new Pair<String, String>("Superannuation_Employment_Termination_Taxable_Component_S","ETP Taxable Component - type S - Split ETP type R"));
        l.add( new Pair<String, String>("Superannuation_Employment_Termination_Taxable_Component_T","ETP Taxable Component - type T - Trustee of deceased estate"));
        // From here to the end of the list, every label is the key itself.
        l.add( new Pair<String, String>("Superannuation_Taxable_Component_Taxed_Element","Superannuation_Taxable_Component_Taxed_Element"));
        l.add( new Pair<String, String>("Superannuation_Taxable_Component_Untaxed_Element","Superannuation_Taxable_Component_Untaxed_Element"));
        l.add( new Pair<String, String>("Superannuation_Tax_Free_Component","Superannuation_Tax_Free_Component"));
        l.add( new Pair<String, String>("Tax_Offset_Claim_Superannuation_Income_Stream","Tax_Offset_Claim_Superannuation_Income_Stream"));
        // The three in-arrears keys repeat the superannuation component names after a
        // "Lump_Sum_In_Arrears_" prefix, in the same taxed, untaxed, tax-free order but without
        // the "_Element" ending.
        l.add( new Pair<String, String>("Lump_Sum_In_Arrears_Superannuation_Taxable_Component_Taxed","Lump_Sum_In_Arrears_Superannuation_Taxable_Component_Taxed"));
        l.add( new Pair<String, String>("Lump_Sum_In_Arrears_Superannuation_Taxable_Component_Untaxed","Lump_Sum_In_Arrears_Superannuation_Taxable_Component_Untaxed"));
        l.add( new Pair<String, String>("Lump_Sum_In_Arrears_Superannuation_Tax_Free_Component","Lump_Sum_In_Arrears_Superannuation_Tax_Free_Component"));
        // Shares its "Taxable_Payments_Annual_Report" prefix with the last key of
        // ZalrotroLabelProvisionIncomeTypeCombo and of ZalrotroLabelProvisionPSTypeCombo.
        l.add( new Pair<String, String>("Taxable_Payments_Annual_Report_Gross","Taxable_Payments_Annual_Report_Gross"));

        // The returned list holds 76 pairs. Because each call builds it anew, changes a caller
        // makes do not reach later calls.
        return l;
    }


}
