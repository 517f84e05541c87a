/*
 * Combo with an empty pair, then the eight state and territory codes in alphabetical order. Each
 * key equals its displayed text, so the stored value is the shown code, e.g. "NSW".
 */
package au.com.zalrotro.widget;

import java.util.ArrayList;

import javafx.util.Pair;

/**
 * Australian state or territory of an address: the codes of the eight states and territories.
 */
public class ZalrotroLabelStateCombo extends ZalrotroLabelBlankNoYesCombo
{
	public ZalrotroLabelStateCombo()
	{
		super();
	}

	@Override
	public ArrayList<Pair<String,String>> getDefaultItemsArrayList()
	{
		ArrayList<Pair<String,String>> pairs = new ArrayList<Pair<String,String>>();
		// An empty key lets an address have no state chosen.
		pairs.add(new Pair<String,String>("",""));
		pairs.add(new Pair<String,String>("ACT","ACT"));
		pairs.add(new Pair<String,String>("NSW","NSW"));
		pairs.add(new Pair<String,String>("NT","NT"));
		pairs.add(new Pair<String,String>("QLD","QLD"));
		pairs.add(new Pair<String,String>("SA","SA"));
		pairs.add(new Pair<String,String>("TAS","TAS"));
		pairs.add(new Pair<String,String>("VIC","VIC"));
		pairs.add(new Pair<String,String>("WA","WA"));
		return pairs;
	}
}
