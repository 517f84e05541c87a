/*
 * Supplies a three-entry choice list for a provision classification-reference combo: an empty key
 * and label, then "asset" and "liability" with capitalised labels. The instance override returns
 * the static builder's result, and every call yields a new list, so a caller may change it without
 * affecting others.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.util.Pair;

public class ZalrotroLabelProvisionClassificationReferenceCombo extends ZalrotroLabelBlankNoYesCombo {

    public ZalrotroLabelProvisionClassificationReferenceCombo() throws Exception {
        super();
    }

    @Override
    public ArrayList<Pair<String, String>> getDefaultItemsArrayList() {
        return getDefaultItemsArrayListStatic();
    }

    public static ArrayList<Pair<String, String>> getDefaultItemsArrayListStatic() {

        ArrayList<Pair<String, String>> l = new ArrayList<Pair<String, String>>();
        l.add( new Pair<String, String>("",""));
        l.add( new Pair<String, String>("asset","Asset"));
        l.add( new Pair<String, String>("liability","Liability"));

        return l;
    }


}
