/*
 * Supplies the fixed choices for a licence-fee level combo as pairs of stored code and displayed
 * label, starting with a blank pair, for the behaviour inherited from
 * ZalrotroLabelBlankNoYesCombo.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.util.Pair;

public class ZalrotroLabelDesktopLicenseFeeLevelCombo extends ZalrotroLabelBlankNoYesCombo {

    public ZalrotroLabelDesktopLicenseFeeLevelCombo() throws Exception {

    }

    /**
     * Returns the static list, so the same choices are reachable without an instance.
     */
    @Override
    public ArrayList<Pair<String, String>> getDefaultItemsArrayList() {
        return getDefaultItemsArrayListStatic();
    }

    /**
     * Builds a new list on each call, so a caller's changes do not reach other callers.
     */
    public static ArrayList<Pair<String, String>> getDefaultItemsArrayListStatic() {
        ArrayList<Pair<String, String>> pairs = new ArrayList();
        pairs.add(new Pair("", ""));
        pairs.add(new Pair("0to1", "0 or 1 employee - Free"));
        pairs.add(new Pair("2to4", "2 to 4 employees $80 p.a."));
        pairs.add(new Pair("5to9", "5 to 9 employees $160 p.a."));
        pairs.add(new Pair("10to19", "10 t0 19 employees $600 p.a."));
        pairs.add(new Pair("20to49", "20 to 49 employees $900 p.a."));
        pairs.add(new Pair("50andover", "Upgrade to BAS Off (hosted)"));
        return pairs;
    }

}
