/*
 * Defines the termination code choices as a blank entry plus the single T entry; the instance
 * override and the static method return the same freshly built list.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.util.Pair;

public class ZalrotroLabelTerminationCodeCombo extends ZalrotroLabelBlankNoYesCombo
{
	public ZalrotroLabelTerminationCodeCombo() throws Exception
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
		// The blank pair gives an empty-key choice ahead of T.
		pairs.add(new Pair<String,String>("", ""));

		pairs.add(new Pair<String,String>("T", "T - Terminated"));
		
                return pairs;
	}
}
