/*
 * Defines the TFN exemption code choices as code/label pairs, a blank entry followed by codes 0,
 * 1, 3 and 4; the instance override and the static method return the same freshly built list.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.util.Pair;

public class ZalrotroLabelTFNExemptionCodeCombo extends ZalrotroLabelBlankNoYesCombo
{
	public ZalrotroLabelTFNExemptionCodeCombo() throws Exception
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

		// Keys are bare digits and each label repeats its digit before the description; no code 2
		// is in the list.
		pairs.add(new Pair<String,String>("0", "0 - No TFN quoted - the entity chooses not to quote a TFN or fails to provide one"));
		pairs.add(new Pair<String,String>("1", "1 - Payee applying for a TFN"));
		pairs.add(new Pair<String,String>("3", "3 - Payee under eighteen"));
		pairs.add(new Pair<String,String>("4", "4 - Payee is a pensioner"));
		
                return pairs;
	}
}
