/*
 * Supplies the pay frequency choices, a blank entry followed by weekly, fortnightly, monthly and
 * quarterly, as code and label pairs for the inherited combo behaviour.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.util.Pair;

public class ZalrotroLabelPayFrequencyCombo extends ZalrotroLabelBlankNoYesCombo {

    public ZalrotroLabelPayFrequencyCombo() throws Exception {

    }

    @Override
    public ArrayList<Pair<String, String>> getDefaultItemsArrayList() {
        return getDefaultItemsArrayListStatic();
    }

    /**
     * A new list is built on each call, so callers may change it freely.
     */
    public static ArrayList<Pair<String, String>> getDefaultItemsArrayListStatic() {
        ArrayList<Pair<String, String>> pairs = new ArrayList();
        pairs.add(new Pair("", ""));
        pairs.add(new Pair("weekly", "Weekly"));
        pairs.add(new Pair("fortnightly", "Fortnightly"));
        pairs.add(new Pair("monthly", "Monthly"));
        pairs.add(new Pair("quarterly", "Quarterly"));
        return pairs;
    }

}
