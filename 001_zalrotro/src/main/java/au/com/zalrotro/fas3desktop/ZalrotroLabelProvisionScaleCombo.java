/*
 * Supplies a labelled combo box of tax scale and seniors and pensions choices as code and
 * description pairs, with a blank pair first. The instance method getDefaultItemsArrayList
 * delegates to a static builder, so other code can get the same list without constructing a combo,
 * whose constructor can throw.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.util.Pair;

public class ZalrotroLabelProvisionScaleCombo extends ZalrotroLabelBlankNoYesCombo {

    public ZalrotroLabelProvisionScaleCombo() throws Exception {
    }


    @Override
    public ArrayList<Pair<String, String>> getDefaultItemsArrayList() {
        return getDefaultItemsArrayListStatic();
    }

    /**
     * Each call builds and returns a new ArrayList, so a caller that changes its copy does not
     * affect any other caller.
     */
    public static ArrayList<Pair<String, String>> getDefaultItemsArrayListStatic() {
        ArrayList<Pair<String, String>> arrayList = new ArrayList<>();
        arrayList.add(new Pair<>("", ""));
        arrayList.add(new Pair<>("ato_taxscale1",                   "1 - Tax scale 1"));
        arrayList.add(new Pair<>("ato_taxscale2",                   "2 - Tax scale 2"));
        arrayList.add(new Pair<>("ato_taxscale3",                   "3 - Tax scale 3"));
        // Scale 4 is split into resident and foreign-resident entries that share the leading 4 in
        // their descriptions, so only the code tells them apart.
        arrayList.add(new Pair<>("ato_taxscale4_res",               "4 Res - Tax scale 4 - resident"));
        arrayList.add(new Pair<>("ato_taxscale4_forres",               "4 For - Tax scale 4 - foreign resident"));
        arrayList.add(new Pair<>("ato_taxscale5",                   "5 - Tax scale 5"));
        arrayList.add(new Pair<>("ato_taxscale6",                   "6 - Tax scale 6"));
        // Scale 7 stays selectable even though its description marks it as replaced by scale 2.
        arrayList.add(new Pair<>("ato_taxscale7",                   "7 - Tax scale 7 (replaced by 2)"));
        arrayList.add(new Pair<>("ato_seniors_single",              "Seniors and pensions - single"));
        arrayList.add(new Pair<>("ato_seniors_couple",              "Seniors and pensions - couple"));
        arrayList.add(new Pair<>("ato_seniors_illness_separated",   "Seniors and pensions - illness separated couple"));
        return arrayList;
    }

}
