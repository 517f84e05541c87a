/*
 * Supplies the four fixed choices for a payment-method combo: an entry with an empty key and
 * label, then three methods. The widget override and static callers share one builder, which makes
 * a fresh list on every call.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.util.Pair;

public class ZalrotroLabelPaymentMethodCombo extends ZalrotroLabelBlankNoYesCombo {

    public ZalrotroLabelPaymentMethodCombo() throws Exception {
        super();
    }

    @Override
    public ArrayList<Pair<String, String>> getDefaultItemsArrayList() {
        return getDefaultItemsArrayListStatic();
    }

    public static ArrayList<Pair<String, String>> getDefaultItemsArrayListStatic() {

        ArrayList<Pair<String, String>> l = new ArrayList<Pair<String, String>>();
        l.add( new Pair<String, String>("",""));
        l.add( new Pair<String, String>("DirectCredit","Direct credit (transfer to their bank)"));
        l.add( new Pair<String, String>("DirectDebit","Direct debit (they debit your account)"));
        // Key and label differ in letter case here ("BPAY" against "BPay"), so the two strings
        // cannot stand in for each other.
        l.add( new Pair<String, String>("BPAY","BPay"));

        return l;
    }


}
