/*
 * Supplies the fixed apportionment-method choices as key/label pairs, offered through the
 * overridden getDefaultItemsArrayList. The static builder serves callers without an instance, and
 * the map form turns a stored key back into its label.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesComboVertical;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javafx.util.Pair;

public class ZalrotroLabelApportionmentMethodComboVertical extends ZalrotroLabelBlankNoYesComboVertical {
	
	public ZalrotroLabelApportionmentMethodComboVertical() throws Exception {
		super();
	}
	
	@Override
	public ArrayList<Pair<String,String>> getDefaultItemsArrayList() {
		return getDefaultItemsArrayListStatic();
	}
	
	/**
	 * Builds a new list on each call, so callers may change it freely. The blank entry comes
	 * first, followed by three methods.
	 */
	public static ArrayList<Pair<String,String>> getDefaultItemsArrayListStatic() {
		
		ArrayList<Pair<String,String>> pairs = new ArrayList<Pair<String,String>>();
		
		pairs.add(new Pair<String,String>("",""));
		pairs.add(new Pair<String,String>("apportioned","Apportioned"));
		pairs.add(new Pair<String,String>("direct","Direct (100%)"));
		pairs.add(new Pair<String,String>("manual","Manual apportionment"));
		
		return pairs;
	}
	
	
	/**
	 * Maps each key to its label; for example, "direct" gives "Direct (100%)". The HashMap does
	 * not keep the list order.
	 */
	public static Map<String,String> getDefaultItemsMapSatic() {
		Map<String,String> result = new HashMap<String,String>();
		
		ArrayList<Pair<String,String>> pairs = getDefaultItemsArrayListStatic();
		
		for (Pair<String,String> p : pairs) {
			result.put(p.getKey(), p.getValue());
		}
		
		return result;
	}
	
	
}
