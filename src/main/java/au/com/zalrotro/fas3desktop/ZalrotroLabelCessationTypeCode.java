/*
 * Supplies the choices for a cessation-type combo as code/label pairs, and the instance override
 * returns the list built by the static method. No code-to-label map helper is offered here, so a
 * lookup by code must scan the list.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.util.Pair;

public class ZalrotroLabelCessationTypeCode extends ZalrotroLabelBlankNoYesCombo {
	/** Constructs the ZalrotroLabelCessationTypeCode.
	 * 
	 */
	public ZalrotroLabelCessationTypeCode() throws Exception {
		super();
	}
	
	/** Get default items array list.
	 * @return Default items array list
	 */
	@Override
	public ArrayList<Pair<String,String>> getDefaultItemsArrayList(){
		// A new list is built on each call.
		return getDefaultItemsArrayListStatic();
	}

	/** Get default items array list.
	 * @return Default items array list
	 */
	static public ArrayList<Pair<String,String>> getDefaultItemsArrayListStatic(){
		 ArrayList<Pair<String,String>> pairs = new ArrayList<Pair<String,String>>();
		// The blank pair comes first so the combo can show no choice. The list holds eight pairs,
		// each with a distinct code.
		pairs.add(new Pair<>("", ""));
		 pairs.add(new Pair<String, String>("V","Voluntary cessation (V)"));
		 pairs.add(new Pair<String, String>("I","Ill health (I)"));
		 pairs.add(new Pair<String, String>("D","Deceased (D)"));
		 pairs.add(new Pair<String, String>("R","Redundancy (R)"));
		 pairs.add(new Pair<String, String>("F","Dismissal (F)"));
		 pairs.add(new Pair<String, String>("C","Contract cessation (C)"));
		 pairs.add(new Pair<String, String>("T","Transfer (T)"));

		 return pairs;
	}
}
