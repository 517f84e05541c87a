/*
 * Supplies the choices for a tax-scale options combo as code/label pairs, 17 in all counting the
 * leading blank. The instance override returns the static list, and the static map helper is built
 * from that same list. Adding or changing a pair there therefore updates the combo items and the
 * lookup together. Every call makes new collections, so callers can edit a result without
 * affecting later calls.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javafx.util.Pair;

public class ZalrotroLabelCategoryOfTaxScaleOptions extends ZalrotroLabelBlankNoYesCombo {
	/** Constructs the ZalrotroLabelCategoryOfTaxScaleOptions.
	 * 
	 */
	public ZalrotroLabelCategoryOfTaxScaleOptions() throws Exception {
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
			// The blank pair comes first, giving an empty choice ahead of the 16 coded options.
			pairs.add(new Pair<>("", ""));

		 pairs.add(new Pair<String, String>("T","Tax-free threshold (T)"));
		 pairs.add(new Pair<String, String>("N","No tax-free threshold (N)"));
		 pairs.add(new Pair<String, String>("D","Daily work pattern (D)"));
		 pairs.add(new Pair<String, String>("P","Promotional activity or programme (P)"));
		 pairs.add(new Pair<String, String>("F","Foreign tax resident (F)"));
		 pairs.add(new Pair<String, String>("A","Australian tax resident (A)"));
		 pairs.add(new Pair<String, String>("R","Registered (R)"));
		 pairs.add(new Pair<String, String>("U","Unregistered (U)"));
		 pairs.add(new Pair<String, String>("C","Commissioner's instalment rate (C)"));
		 pairs.add(new Pair<String, String>("O","Other rate (O)"));
		 pairs.add(new Pair<String, String>("S","Single (S)"));
		 pairs.add(new Pair<String, String>("M","Married (M)"));
		 pairs.add(new Pair<String, String>("I","Illness-separated (I)"));
		 pairs.add(new Pair<String, String>("V","Downward variation (V)"));
		 pairs.add(new Pair<String, String>("B","Death beneficiary (B)"));
		 pairs.add(new Pair<String, String>("Z","Non-employee (Z)"));

		 return pairs;
	}

	/** Get default items map.
	 * @return Default items map
	 */
	static public Map<String,String> getDefaultItemsMapSatic(){
		// The 17 keys are all distinct, so the map ends up with 17 entries. If a code were
		// repeated, only the last label added for it would remain.
		Map<String,String> result = new HashMap<>();
		
		ArrayList<Pair<String,String>> pairs = getDefaultItemsArrayListStatic();
		for(Pair<String,String> pair : pairs) {
			result.put(pair.getKey(), pair.getValue());
		}
		
		return result;
	}
}
