package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.util.Pair;

/**
 * Custom control for a combo box with label
 *
 */
public class ZalrotroLabelDesktopLicenseFeeLevelCombo extends ZalrotroLabelBlankNoYesCombo {

    public ZalrotroLabelDesktopLicenseFeeLevelCombo() throws Exception {   
    }

    // Override the method to add this control's default dropDown values
    // The values can be overridden by subclasses

    @Override
    public ArrayList<Pair<String, String>> getDefaultItemsArrayList() {
        return getDefaultItemsArrayListStatic();
    }
    
    /**
     * Static so the list can be had without a control. Each call returns a new list, so callers
     * can change it freely.
     */
    public static ArrayList<Pair<String, String>> getDefaultItemsArrayListStatic() {
        ArrayList<Pair<String, String>> pairs = new ArrayList<Pair<String, String>>();
        // The first value of each pair is the stored key, the second the text shown; the blank
        // pair leaves no level chosen.
        pairs.add(new Pair("", ""));
        pairs.add(new Pair("0to1", "0 or 1 employee - Free"));
        pairs.add(new Pair("2to4", "2 to 4 employees $60 p.a."));
        pairs.add(new Pair("5to9", "5 to 9 employees $150 p.a."));
        pairs.add(new Pair("10to19", "10 t0 19 employees $600 p.a."));
        pairs.add(new Pair("20to49", "20 to 49 employees $900 p.a."));
        pairs.add(new Pair("50andover", "Upgrade to BAS Off (hosted)"));
        return pairs;
        
    }
}
