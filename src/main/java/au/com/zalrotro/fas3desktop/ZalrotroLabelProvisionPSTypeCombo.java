/*
 * Supplies the seven key/label pairs for a provision PS-type combo. The instance override and
 * static callers get a new list from the same builder each time.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.util.Pair;

public class ZalrotroLabelProvisionPSTypeCombo extends ZalrotroLabelBlankNoYesCombo {

    /**
     * Adds nothing to the superclass constructor; any Exception that constructor throws passes
     * through.
     */
    public ZalrotroLabelProvisionPSTypeCombo() throws Exception {
        super();
    }

    @Override
    public ArrayList<Pair<String, String>> getDefaultItemsArrayList() {
        return getDefaultItemsArrayListStatic();
    }

    /**
     * "NA" comes first and there is no blank entry. Every label equals its key.
     * "Taxable_Payments_Annual_Report" is also a key, with the same label, in
     * ZalrotroLabelProvisionIncomeTypeCombo.
     */
    public static ArrayList<Pair<String, String>> getDefaultItemsArrayListStatic() {

        ArrayList<Pair<String, String>> l = new ArrayList<Pair<String, String>>();
        l.add( new Pair<String, String>("NA","Not applicable"));
        // This key and "Taxable_Payments_Annual_Report" appear as the leading part of keys in
        // ZalrotroLabelProvisionGrossPSClassificationCombo, such as Individual_Non_Business_Gross
        // and Taxable_Payments_Annual_Report_Gross.
        l.add( new Pair<String, String>("Individual_Non_Business","Individual_Non_Business"));
        l.add( new Pair<String, String>("Business_And_Personal_Services","Business_And_Personal_Services"));
        l.add( new Pair<String, String>("Employment_Termination_Payment","Employment_Termination_Payment"));
        l.add( new Pair<String, String>("Superannuation_Income_Stream","Superannuation_Income_Stream"));
        l.add( new Pair<String, String>("Superannuation_Lump_Sum","Superannuation_Lump_Sum"));
        l.add( new Pair<String, String>("Taxable_Payments_Annual_Report","Taxable_Payments_Annual_Report"));

        // Insertion order is the list order, so Taxable_Payments_Annual_Report sits last, at index
        // 6.
        return l;
    }


}
