package au.com.zalrotro.widget;

import java.util.ArrayList;

import javafx.util.Pair;

/**
 * Combo of blank, Yes and No; the stored value is "", "true" or "false".
 */
public class ZalrotroLabelBlankYesNoCombo extends ZalrotroLabelBlankNoYesCombo
{
	public ZalrotroLabelBlankYesNoCombo()
	{
		super();
	}

	@Override
	public ArrayList<Pair<String,String>> getDefaultItemsArrayList()
	{
		ArrayList<Pair<String,String>> pairs = new ArrayList<Pair<String,String>>();
		pairs.add(new Pair<String,String>("",""));
		pairs.add(new Pair<String,String>("true","Yes"));
		pairs.add(new Pair<String,String>("false","No"));
		return pairs;
	}
}
