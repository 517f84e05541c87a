package au.com.zalrotro.widget;

import java.util.ArrayList;

import javafx.util.Pair;

/**
 * Residency status for tax purposes of a payee, as the pay calculations read it.
 */
public class ZalrotroLabelResidencyTaxStatusCombo extends ZalrotroLabelBlankNoYesCombo
{
	public ZalrotroLabelResidencyTaxStatusCombo()
	{
		super();
	}

	@Override
	public ArrayList<Pair<String,String>> getDefaultItemsArrayList()
	{
		ArrayList<Pair<String,String>> pairs = new ArrayList<Pair<String,String>>();
		pairs.add(new Pair<String,String>("",""));
		pairs.add(new Pair<String,String>("Resident","Resident"));
		pairs.add(new Pair<String,String>("Non-Resident","Non-Resident"));
		pairs.add(new Pair<String,String>("Working Holiday Maker","Working Holiday Maker"));
		return pairs;
	}
}
