/*
 * Supplies the choices for a tax-scale override combo as code/label pairs. The static map helper
 * is built from the same list that the instance override returns.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javafx.util.Pair;

public class ZalrotroLabelCategoryOfTaxScaleOverride extends ZalrotroLabelBlankNoYesCombo {
	/** Constructs the ZalrotroLabelCategoryOfTaxScaleOverride.
	 * 
	 */
	public ZalrotroLabelCategoryOfTaxScaleOverride() throws Exception {
		super();
	}

	/** Get default items array list.
	 * @return Default items array list
	 */
	@Override
	public ArrayList<Pair<String,String>> getDefaultItemsArrayList(){
		// A new list is built on each call, so edits by the caller are not shared with other
		// callers.
		return getDefaultItemsArrayListStatic();
	}

	/** Get default items array list.
	 * @return Default items array list
	 */
	 static public ArrayList<Pair<String,String>> getDefaultItemsArrayListStatic(){
		 
		 ArrayList<Pair<String,String>> pairs = new ArrayList<Pair<String,String>>();
			// The blank pair comes first, then six coded choices. Each of these codes and labels
			// also appears in the category-of-tax-scale list, which adds R, H, F and N.
			pairs.add(new Pair<>("", ""));
		 
		 pairs.add(new Pair<String, String>("A","Actors (A)"));
		 pairs.add(new Pair<String, String>("C","Horticulturists & shearers (C)"));
		 pairs.add(new Pair<String, String>("S","Seniors & pensioners (S)"));
		 pairs.add(new Pair<String, String>("W","Seasonal worker programme (W)"));
		 pairs.add(new Pair<String, String>("D","ATO defined (D)"));
		 pairs.add(new Pair<String, String>("V","Voluntary agreement (V)"));

		 return pairs;
	}

	/** Get default items map.
	 * @return Default items map
	 */
	static public Map<String,String> getDefaultItemsMapSatic(){
		// There are seven distinct keys, so the map holds seven entries, including the empty key
		// mapped to an empty label.
		Map<String,String> result = new HashMap<>();
		
		ArrayList<Pair<String,String>> pairs = getDefaultItemsArrayListStatic();
		for(Pair<String,String> pair : pairs) {
			result.put(pair.getKey(), pair.getValue());
		}
		
		return result;
	}
}
