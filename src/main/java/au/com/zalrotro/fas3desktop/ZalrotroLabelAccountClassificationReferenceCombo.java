/*
 * Supplies the fixed account-classification choices as key/label pairs, offered through the
 * overridden getDefaultItemsArrayList. The static form can be used without an instance.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.util.Pair;

public class ZalrotroLabelAccountClassificationReferenceCombo extends ZalrotroLabelBlankNoYesCombo {
	
	public ZalrotroLabelAccountClassificationReferenceCombo() throws Exception {
		super();
	}
	
	@Override
	public ArrayList<Pair<String,String>> getDefaultItemsArrayList() {
		return getDefaultItemsArrayListStatic();
	}
	
	/**
	 * Builds a new list on each call: the blank entry first, then nine classifications. Keys are
	 * lower-case codes such as "cogs", and labels are their readable text.
	 */
	public static ArrayList<Pair<String,String>> getDefaultItemsArrayListStatic() {
		
		ArrayList<Pair<String,String>> pairs = new ArrayList<Pair<String,String>>();
		
		pairs.add(new Pair<String,String>("",""));
		pairs.add(new Pair<String,String>("income","Income"));
		pairs.add(new Pair<String,String>("salesofinventory","Income from sales of inventory"));
		pairs.add(new Pair<String,String>("expense","Expense"));
		pairs.add(new Pair<String,String>("cogs","Cost of goods sold"));
		pairs.add(new Pair<String,String>("distribution","Distribution"));
		pairs.add(new Pair<String,String>("asset","Asset"));
		pairs.add(new Pair<String,String>("inventory","Inventory"));
		pairs.add(new Pair<String,String>("liability","Liability"));
		pairs.add(new Pair<String,String>("equity","Equity"));
		
		return pairs;
	}
	
}
