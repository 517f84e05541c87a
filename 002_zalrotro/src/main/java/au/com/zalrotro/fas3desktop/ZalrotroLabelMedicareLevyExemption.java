/*
 * Supplies the blank, half and full exemption choices for a Medicare levy exemption combo as code
 * and label pairs, and also offers them as a lookup map.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javafx.util.Pair;

public class ZalrotroLabelMedicareLevyExemption extends ZalrotroLabelBlankNoYesCombo {

    public ZalrotroLabelMedicareLevyExemption() throws Exception {

    }

    @Override
    public ArrayList<Pair<String, String>> getDefaultItemsArrayList() {
        return getDefaultItemsArrayListStatic();
    }

    public static ArrayList<Pair<String, String>> getDefaultItemsArrayListStatic() {
        ArrayList<Pair<String, String>> pairs = new ArrayList();
        pairs.add(new Pair("", ""));
        pairs.add(new Pair("H", "Half exemption"));
        pairs.add(new Pair("F", "Full exemption"));
        return pairs;
    }

    /**
     * Builds a code-to-label map from a fresh list. The codes are distinct, so all three pairs
     * survive; for example, "H" maps to "Half exemption".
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
