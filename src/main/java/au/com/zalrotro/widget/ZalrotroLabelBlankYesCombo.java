package au.com.zalrotro.widget;

import java.util.ArrayList;

import javafx.util.Pair;

/**
 * Combo of blank and Yes; the stored value is "" or "true".
 */
public class ZalrotroLabelBlankYesCombo extends ZalrotroLabelBlankNoYesCombo
{
	public ZalrotroLabelBlankYesCombo()
	{
		super();
	}

	@Override
	public ArrayList<Pair<String,String>> getDefaultItemsArrayList()
	{
		ArrayList<Pair<String,String>> pairs = new ArrayList<Pair<String,String>>();
		pairs.add(new Pair<String,String>("",""));
		pairs.add(new Pair<String,String>("true","Yes"));
		return pairs;
	}
}
