/*
 * Supplies the batch type choices through the overridden getDefaultItemsArrayList.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.util.Pair;

public class ZalrotroLabelBatchType extends ZalrotroLabelBlankNoYesCombo {
	
	public ZalrotroLabelBatchType() throws Exception {
		super();
	}
	
	@Override
	public ArrayList<Pair<String,String>> getDefaultItemsArrayList() {
		return getDefaultItemsArrayListStatic();
	}
	
	/**
	 * Gives two entries per call, with "STP2" ahead of the blank one, unlike the lists that put
	 * the blank entry first.
	 */
	public static ArrayList<Pair<String,String>> getDefaultItemsArrayListStatic() {
		
		ArrayList<Pair<String,String>> pairs = new ArrayList<Pair<String,String>>();
		
		pairs.add(new Pair<String,String>("STP2","STP 2"));
		pairs.add(new Pair<String,String>("",""));
		
		return pairs;
	}
	
}
