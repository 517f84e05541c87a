/*
 * Supplies the fixed choices for a payment deduction-type combo. The widget's
 * getDefaultItemsArrayList override returns the list built by the static method, which any caller
 * can also use without creating the widget. Each call builds a new ArrayList of nine key/label
 * pairs, starting with an entry whose key and label are both empty.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.util.Pair;

public class ZalrotroLabelPaymentDeductionTypeCombo extends ZalrotroLabelBlankNoYesCombo {

    public ZalrotroLabelPaymentDeductionTypeCombo() throws Exception {
        super();
    }

    @Override
    public ArrayList<Pair<String, String>> getDefaultItemsArrayList() {
        return getDefaultItemsArrayListStatic();
    }

    public static ArrayList<Pair<String, String>> getDefaultItemsArrayListStatic() {

        ArrayList<Pair<String, String>> l = new ArrayList<Pair<String, String>>();
        l.add( new Pair<String, String>("",""));
        l.add( new Pair<String, String>("earnings","Earnings (incl. leave taken)"));
        l.add( new Pair<String, String>("receivable","Receivable"));
        l.add( new Pair<String, String>("payable","Payable"));
        l.add( new Pair<String, String>("deduction","Deduction"));
        l.add( new Pair<String, String>("tax","Tax"));
        l.add( new Pair<String, String>("time","Time"));
        // The label wording keeps this key apart from "earnings", whose label includes leave
        // taken.
        l.add( new Pair<String, String>("leave","Leave expense (not leave taken)"));
        l.add( new Pair<String, String>("other","Other"));

        return l;
    }


}
