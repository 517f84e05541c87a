/*
 * Supplies the choices for a Medicare levy reduction combo as code and label pairs, and also as a
 * lookup map. After a blank first entry, code "0" is the spouse choice, "1" to "9" stand for that
 * many children, and "A" stands for more than nine.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javafx.util.Pair;

public class ZalrotroLabelMedicareLevyReduction extends ZalrotroLabelBlankNoYesCombo {

    public ZalrotroLabelMedicareLevyReduction() throws Exception {

    }

    @Override
    public ArrayList<Pair<String, String>> getDefaultItemsArrayList() {
        return getDefaultItemsArrayListStatic();
    }

    /**
     * Builds a new list on each call, in the order the pairs are added.
     */
    public static ArrayList<Pair<String, String>> getDefaultItemsArrayListStatic() {
        ArrayList<Pair<String, String>> pairs = new ArrayList();
        pairs.add(new Pair("", ""));
        pairs.add(new Pair("0", "Spouse"));
        pairs.add(new Pair("1", "1 child"));
        pairs.add(new Pair("2", "2 children"));
        pairs.add(new Pair("3", "3 children"));
        pairs.add(new Pair("4", "4 children"));
        pairs.add(new Pair("5", "5 children"));
        pairs.add(new Pair("6", "6 children"));
        pairs.add(new Pair("7", "7 children"));
        pairs.add(new Pair("8", "8 children"));
        pairs.add(new Pair("9", "9 children"));
        pairs.add(new Pair("A", "> 9 children"));
        return pairs;
    }

    /**
     * Turns a fresh list into a code-to-label map. The twelve codes are distinct, so the map keeps
     * all twelve; for example, "A" maps to "> 9 children".
     */
    public static Map<String, String> getDefaultItemsMapSatic() {
        Map<String, String> result = new HashMap();
        ArrayList<Pair<String, String>> pairs = getDefaultItemsArrayListStatic();
        for (Pair<String, String> p : pairs) {
            result.put(p.getKey(), p.getValue());
        }
        return result;
    }

}
