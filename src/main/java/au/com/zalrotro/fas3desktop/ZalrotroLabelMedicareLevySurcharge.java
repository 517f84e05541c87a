/*
 * Supplies the blank entry and three tier choices for a Medicare levy surcharge combo as code and
 * label pairs, and also as a lookup map.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javafx.util.Pair;

public class ZalrotroLabelMedicareLevySurcharge extends ZalrotroLabelBlankNoYesCombo {

    public ZalrotroLabelMedicareLevySurcharge() throws Exception {

    }

    @Override
    public ArrayList<Pair<String, String>> getDefaultItemsArrayList() {
        return getDefaultItemsArrayListStatic();
    }

    /**
     * Builds a new list on each call.
     */
    public static ArrayList<Pair<String, String>> getDefaultItemsArrayListStatic() {
        ArrayList<Pair<String, String>> pairs = new ArrayList();
        pairs.add(new Pair("", ""));
        pairs.add(new Pair("1", "Medicare levy surcharge - tier 1"));
        pairs.add(new Pair("2", "Medicare levy surcharge - tier 2"));
        pairs.add(new Pair("3", "Medicare levy surcharge - tier 3"));
        return pairs;
    }

    /**
     * Builds a map from a fresh list. The four codes are distinct, so "2" maps to the tier 2 label
     * and "" maps to the blank label.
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
