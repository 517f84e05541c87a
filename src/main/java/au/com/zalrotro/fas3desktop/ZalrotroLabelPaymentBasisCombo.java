/*
 * Supplies the payment basis choices for the inherited combo as pairs whose code is a single
 * letter, repeated in brackets in the label, after a blank first entry.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.util.Pair;

public class ZalrotroLabelPaymentBasisCombo extends ZalrotroLabelBlankNoYesCombo {

    public ZalrotroLabelPaymentBasisCombo() throws Exception {

    }

    @Override
    public ArrayList<Pair<String, String>> getDefaultItemsArrayList() {
        return getDefaultItemsArrayListStatic();
    }

    /**
     * Each call returns a new list, so a caller's changes stay local to that caller.
     */
    public static ArrayList<Pair<String, String>> getDefaultItemsArrayListStatic() {
        ArrayList<Pair<String, String>> pairs = new ArrayList();
        pairs.add(new Pair("", ""));
        pairs.add(new Pair("F", "Full time payees (F)"));
        pairs.add(new Pair("P", "Part time payees (P)"));
        pairs.add(new Pair("C", "Casual payees (C)"));
        pairs.add(new Pair("L", "Labour hire payees (L)"));
        pairs.add(new Pair("V", "Voluntary agreement (V)"));
        pairs.add(new Pair("D", "Death beneficiary (D)"));
        pairs.add(new Pair("N", "Non-employee (N)"));
        pairs.add(new Pair("S", "Pension/Annuity payees (S)"));
        return pairs;
    }

}
