package au.com.zalrotro.widget;

import java.util.ArrayList;

import javafx.util.Pair;

/**
 * Kind of telephone service of a contact number: 01 for a land line, 02 for a mobile.
 */
public class ZalrotroLabelServiceLineCodeCombo extends ZalrotroLabelBlankNoYesCombo
{
	public ZalrotroLabelServiceLineCodeCombo()
	{
		super();
	}

	@Override
	public ArrayList<Pair<String,String>> getDefaultItemsArrayList()
	{
		ArrayList<Pair<String,String>> pairs = new ArrayList<Pair<String,String>>();
		pairs.add(new Pair<String,String>("",""));
		pairs.add(new Pair<String,String>("01","Land line"));
		pairs.add(new Pair<String,String>("02","Mobile"));
		return pairs;
	}
}
