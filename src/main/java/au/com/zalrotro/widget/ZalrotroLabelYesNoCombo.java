package au.com.zalrotro.widget;

import java.util.ArrayList;

import javafx.util.Pair;

/**
 * Combo of Yes and No; the stored value is "true" or "false".
 */
public class ZalrotroLabelYesNoCombo extends ZalrotroLabelBlankNoYesCombo
{
	public ZalrotroLabelYesNoCombo()
	{
		super();
	}

	@Override
	public ArrayList<Pair<String,String>> getDefaultItemsArrayList()
	{
		ArrayList<Pair<String,String>> pairs = new ArrayList<Pair<String,String>>();
		pairs.add(new Pair<String,String>("true","Yes"));
		pairs.add(new Pair<String,String>("false","No"));
		return pairs;
	}
}
