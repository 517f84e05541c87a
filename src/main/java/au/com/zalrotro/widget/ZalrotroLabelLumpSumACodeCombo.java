package au.com.zalrotro.widget;

import java.util.ArrayList;

import javafx.util.Pair;

/**
 * Type of a lump sum A payment of unused leave: R for a genuine redundancy, invalidity or early retirement scheme, T for any other termination.
 */
public class ZalrotroLabelLumpSumACodeCombo extends ZalrotroLabelBlankNoYesCombo
{
	public ZalrotroLabelLumpSumACodeCombo()
	{
		super();
	}

	@Override
	public ArrayList<Pair<String,String>> getDefaultItemsArrayList()
	{
		ArrayList<Pair<String,String>> pairs = new ArrayList<Pair<String,String>>();
		pairs.add(new Pair<String,String>("",""));
		pairs.add(new Pair<String,String>("R","R - Redundancy, invalidity or early retirement"));
		pairs.add(new Pair<String,String>("T","T - Other termination"));
		return pairs;
	}
}
