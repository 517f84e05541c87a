/*
 * Supplies a fixed list of key and label pairs for a licence fee band choice, starting with a
 * blank entry; the static builder lets callers read the list without creating a combo.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.util.Pair;

public class ZalrotroLabelDesktopLicenseFeeLevelCombo extends ZalrotroLabelBlankNoYesCombo {

	public ZalrotroLabelDesktopLicenseFeeLevelCombo() throws Exception {
		super();
	}
	public ArrayList<Pair<String,String>> getDefaultItemsArrayList() {
		return getDefaultItemsArrayListStatic();
	}
	/**
	 * Builds a new list on each call, so a caller's changes do not reach other callers.
	 */
	public static ArrayList<Pair<String,String>> getDefaultItemsArrayListStatic() {

		ArrayList<Pair<String, String>> pairs = new ArrayList<>();
    	
    	pairs.add(new Pair<>("",""));
    	pairs.add(new Pair<>("0to1","0 or 1 employee - Free"));
    	pairs.add(new Pair<>("2to4","2 to 4 employees $100 p.a."));
    	pairs.add(new Pair<>("5to9","5 to 9 employees $300 p.a."));
    	pairs.add(new Pair<>("10to19","10 t0 19 employees $600 p.a."));
    	pairs.add(new Pair<>("20to49","20 to 49 employees $900 p.a."));
    	pairs.add(new Pair<>("50andover","Upgrade to BAS Off (hosted)"));
    	
    	return pairs;
	}

}
