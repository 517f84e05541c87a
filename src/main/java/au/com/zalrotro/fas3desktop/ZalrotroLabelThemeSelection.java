/*
 * Lists the theme choices as code/label pairs: a blank entry, FAS and default, the latter labelled
 * as the pink look. The instance override returns the same freshly built list as the static
 * method.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.util.Pair;

public class ZalrotroLabelThemeSelection extends ZalrotroLabelBlankNoYesCombo
{
	public ZalrotroLabelThemeSelection() throws Exception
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

		// The keys differ from their labels; only the labels describe the colours.
		pairs.add(new Pair<String,String>("FAS", "FAS blue"));
		pairs.add(new Pair<String,String>("default", "BAS Off default (pink like a BAS)"));
                return pairs;
	}
}
