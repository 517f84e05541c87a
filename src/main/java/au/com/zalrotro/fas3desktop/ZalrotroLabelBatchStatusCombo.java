/*
 * Supplies the fixed batch status choices as key/label pairs, offered through the overridden
 * getDefaultItemsArrayList. The static form can be used without an instance.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.util.Pair;

public class ZalrotroLabelBatchStatusCombo extends ZalrotroLabelBlankNoYesCombo {
	
	public ZalrotroLabelBatchStatusCombo() throws Exception {
		super();
	}
	
	@Override
	public ArrayList<Pair<String,String>> getDefaultItemsArrayList() {
		return getDefaultItemsArrayListStatic();
	}
	
	/**
	 * Builds a new list on each call: a blank entry, then eight statuses. Combined keys such as
	 * "authorised_sent" join two states with an underscore.
	 */
	public static ArrayList<Pair<String,String>> getDefaultItemsArrayListStatic() {
		
		ArrayList<Pair<String,String>> pairs = new ArrayList<Pair<String,String>>();
		
		pairs.add(new Pair<String,String>("",""));
		pairs.add(new Pair<String,String>("created","Created"));
		pairs.add(new Pair<String,String>("authorised","Authorised"));
		pairs.add(new Pair<String,String>("sent","Sent for lodge"));
		pairs.add(new Pair<String,String>("authorised_sent","Authorised and sent"));
		pairs.add(new Pair<String,String>("retrieving","Retrieving messages"));
		pairs.add(new Pair<String,String>("authorised_retrieving","Authorised and retrieving messages"));
		pairs.add(new Pair<String,String>("lodge_complete","Lodge complete (STP)"));
		pairs.add(new Pair<String,String>("amended","Amended"));
		
		return pairs;
	}
	
}
