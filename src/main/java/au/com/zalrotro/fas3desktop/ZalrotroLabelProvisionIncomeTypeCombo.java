/*
 * Supplies 12 key/label pairs for a provision income-type combo, plus a lookup map built from
 * them. getDefaultItemsMapSatic calls the static list builder and puts each pair into a new
 * HashMap, so the map and the combo draw on one source.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javafx.util.Pair;

public class ZalrotroLabelProvisionIncomeTypeCombo extends ZalrotroLabelBlankNoYesCombo {

    public ZalrotroLabelProvisionIncomeTypeCombo() throws Exception {
        super();
    }

    @Override
    public ArrayList<Pair<String, String>> getDefaultItemsArrayList() {
        return getDefaultItemsArrayListStatic();
    }

    public static ArrayList<Pair<String, String>> getDefaultItemsArrayListStatic() {

        ArrayList<Pair<String, String>> l = new ArrayList<Pair<String, String>>();
        // Ten short uppercase codes follow "NA". The last key is the long one that
        // ZalrotroLabelProvisionPSTypeCombo also uses, with the same label.
        l.add( new Pair<String, String>("NA","Not applicable"));
        l.add( new Pair<String, String>("SAW","Salary and wages"));
        l.add( new Pair<String, String>("CHP","Salary and wages - Eligible for closely held payee concession"));
        l.add( new Pair<String, String>("IAA","Inbound assignees to Australia"));
        l.add( new Pair<String, String>("WHM","Working holiday maker"));
        l.add( new Pair<String, String>("SWP","Seasonal worker programme"));
        l.add( new Pair<String, String>("FEI","Foreign employment"));
        l.add( new Pair<String, String>("JPD","Joint petroleum development area"));
        l.add( new Pair<String, String>("VOL","Voluntary agreement"));
        l.add( new Pair<String, String>("LAB","Labour hire"));
        l.add( new Pair<String, String>("OSP","Other specified payments"));
        l.add( new Pair<String, String>("Taxable_Payments_Annual_Report","Taxable_Payments_Annual_Report"));

        return l;
    }

    /**
     * Returns a fresh HashMap on each call, keyed by the pair key; for example, "SAW" maps to
     * "Salary and wages". Iteration order does not follow the list order, get returns null for a
     * key not in the list, and if two pairs shared a key the later put would win.
     */
    public static Map<String, String> getDefaultItemsMapSatic() {

        Map<String, String> result = new HashMap<String, String>();
        ArrayList<Pair<String, String>> pairs = getDefaultItemsArrayListStatic();
        for ( Pair<String, String> p : pairs) {
            result.put( p.getKey(), p.getValue() );
        }
        return result;
    }

}
