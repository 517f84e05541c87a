/*
 * Supplies the choices for a levy exemption combo: blank, half or full, keyed by H and F.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javafx.util.Pair;

public class ZalrotroLabelMedicareLevyExemption extends ZalrotroLabelBlankNoYesCombo {

	public ZalrotroLabelMedicareLevyExemption() throws Exception {
		super();
	}

	public ArrayList<Pair<String,String>> getDefaultItemsArrayList() {
		return getDefaultItemsArrayListStatic();
	}
	/**
	 * Builds a fresh list on each call; the instance getter delegates here, so code without a
	 * combo gets the same items.
	 */
	public static ArrayList<Pair<String,String>> getDefaultItemsArrayListStatic() {
		ArrayList<Pair<String, String>> pairs = new ArrayList<>();
    	pairs.add(new Pair<>("",""));
    	pairs.add(new Pair<>("H","Half exemption"));
    	pairs.add(new Pair<>("F","Full exemption"));
       	return pairs;
	}
	/**
	 * Turns the pairs into a key to label map, so "F" maps to "Full exemption"; the keys are
	 * distinct, so no entry is overwritten.
	 */
	public static Map<String, String> getDefaultItemsMapSatic() {
		Map<String, String> result = new HashMap<>();
		ArrayList<Pair<String, String>> pairs = getDefaultItemsArrayListStatic();
		for (Pair<String, String> p : pairs) {
			result.put(p.getKey(), p.getValue());
		}
		return result;
	}

}
