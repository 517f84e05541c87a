/*
 * Supplies the choices for a category-of-tax-scale combo as code/label pairs. The instance
 * override returns the same list that the static builder makes, and a static helper turns that
 * list into a code-to-label lookup. Each call builds new collections, so a caller that edits one
 * result does not change what later calls return.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javafx.util.Pair;

public class ZalrotroLabelCategoryOfTaxScale extends ZalrotroLabelBlankNoYesCombo {
	/** Constructs the ZalrotroLabelCategoryOfTaxScale.
	 * 
	 */
	public ZalrotroLabelCategoryOfTaxScale() throws Exception {
		super();
	}

	/** Get default items array list.
	 * @return Default items array list
	 */
	@Override
	public ArrayList<Pair<String,String>> getDefaultItemsArrayList(){
		return getDefaultItemsArrayListStatic();
	}

	/** Get default items array list.
	 * @return Default items array list
	 */
	 static public ArrayList<Pair<String,String>> getDefaultItemsArrayListStatic(){
		ArrayList<Pair<String,String>> pairs = new ArrayList<Pair<String,String>>();
		// The empty pair comes first so the combo offers a blank choice. With it the list holds 11
		// pairs.
		pairs.add(new Pair<>("", ""));
		 
		pairs.add(new Pair<String, String>("R","Regular (R)"));
		 
		pairs.add(new Pair<String, String>("A","Actors (A)"));
		 
		pairs.add(new Pair<String, String>("C","Horticulturists & shearers (C)"));
		 
		pairs.add(new Pair<String, String>("S","Seniors & pensioners (S)"));

		pairs.add(new Pair<String, String>("H","Working holiday makers (H)"));

		pairs.add(new Pair<String, String>("W","Seasonal worker programme (W)"));

		pairs.add(new Pair<String, String>("F","Foreign resident (F)"));

		pairs.add(new Pair<String, String>("N","No TFN (N)"));

		pairs.add(new Pair<String, String>("D","ATO defined (D)"));

		pairs.add(new Pair<String, String>("V","Voluntary agreement (V)"));

		return pairs;
	}

	/** Get default items map.
	 * @return Default items map
	 */
	static public Map<String,String> getDefaultItemsMapSatic(){
		// All 11 keys differ, so no entry is overwritten. A HashMap keeps no order, so use the
		// list when display order matters.
		Map<String,String> result = new HashMap<>();
		
		ArrayList<Pair<String,String>> pairs = getDefaultItemsArrayListStatic();
		for(Pair<String,String> pair : pairs) {
			result.put(pair.getKey(), pair.getValue());
		}
		
		return result;
	}
}
