/*
 * Combo with an empty pair, then three offset kinds. Stored keys are lower-case hyphenated codes
 * such as "member-of-a-couple", while the texts shown are worded for people.
 */
package au.com.zalrotro.widget;

import java.util.ArrayList;

import javafx.util.Pair;

/**
 * Kind of seniors and pensioners tax offset claimed, as the pay calculations read it.
 */
public class ZalrotroLabelSeniorsTaxOffsetTypeCombo extends ZalrotroLabelBlankNoYesCombo
{
	public ZalrotroLabelSeniorsTaxOffsetTypeCombo()
	{
		super();
	}

	@Override
	public ArrayList<Pair<String,String>> getDefaultItemsArrayList()
	{
		ArrayList<Pair<String,String>> pairs = new ArrayList<Pair<String,String>>();
		// The empty pair comes first so that no offset kind can be chosen.
		pairs.add(new Pair<String,String>("",""));
		pairs.add(new Pair<String,String>("single","Single"));
		pairs.add(new Pair<String,String>("member-of-a-couple","Member of a couple"));
		pairs.add(new Pair<String,String>("illness-separated","Member of an illness-separated couple"));
		return pairs;
	}
}
