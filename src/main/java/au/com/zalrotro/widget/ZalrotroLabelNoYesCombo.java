package au.com.zalrotro.widget;

import java.util.ArrayList;

import javafx.util.Pair;

/**
 * Combo of No and Yes; the stored value is "false" or "true".
 */
public class ZalrotroLabelNoYesCombo extends ZalrotroLabelBlankNoYesCombo
{
	public ZalrotroLabelNoYesCombo()
	{
		super();
	}

	@Override
	public ArrayList<Pair<String,String>> getDefaultItemsArrayList()
	{
		ArrayList<Pair<String,String>> pairs = new ArrayList<Pair<String,String>>();
		pairs.add(new Pair<String,String>("false","No"));
		pairs.add(new Pair<String,String>("true","Yes"));
		return pairs;
	}
}
