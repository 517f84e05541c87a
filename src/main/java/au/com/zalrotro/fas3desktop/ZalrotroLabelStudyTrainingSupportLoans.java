/*
 * Supplies the study and training support loan choices, a blank entry plus one S entry, both as a
 * list and, through getDefaultItemsMapSatic, as a key-to-label map that the tax treatment label
 * reads to decode one code character.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javafx.util.Pair;

public class ZalrotroLabelStudyTrainingSupportLoans extends ZalrotroLabelBlankNoYesCombo
{
	public ZalrotroLabelStudyTrainingSupportLoans() throws Exception
	{
		super();
	}
	
	@Override
	public ArrayList<Pair<String,String>> getDefaultItemsArrayList()
	{
		return getDefaultItemsArrayListStatic();
	}
	
	public static ArrayList<Pair<String,String>> getDefaultItemsArrayListStatic()
	{
		ArrayList<Pair<String,String>> pairs = new ArrayList<Pair<String,String>>();
		pairs.add(new Pair<String,String>("", ""));

		pairs.add(new Pair<String,String>("S", "Study and training support loan"));
		
                return pairs;
	}
	
	/**
	 * Copies each pair into a new HashMap; a repeated key would keep the last label, and the blank
	 * key maps to an empty string.
	 */
	public static Map<String,String> getDefaultItemsMapSatic()
	{
		Map<String,String> m = new HashMap<String, String>();
		ArrayList<Pair<String,String>> l = getDefaultItemsArrayListStatic();
		for (Pair<String,String> p : l)
		{
			m.put(p.getKey(), p.getValue());
		}
		return m;
	}
}
