/*
 * Defines the fixed choice list for a provision tax scale field as code/label pairs, led by a
 * blank entry. The instance override and the static method return the same list, so code holding
 * no widget instance reads the same choices. Each call builds a new ArrayList, so changing one
 * result leaves later calls untouched.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.util.Pair;

public class ZalrotroLabelProvisionScaleCombo extends ZalrotroLabelBlankNoYesCombo
{
	public ZalrotroLabelProvisionScaleCombo() throws Exception
	{
		super();
	}
	
	/**
	 * Delegates to the static builder so the inherited widget path and static callers share one
	 * definition of the choices.
	 */
	@Override
	public ArrayList<Pair<String,String>> getDefaultItemsArrayList()
	{
		return getDefaultItemsArrayListStatic();
	}
	
	public static ArrayList<Pair<String,String>> getDefaultItemsArrayListStatic()
	{
		ArrayList<Pair<String,String>> pairs = new ArrayList<Pair<String,String>>();
		// The empty key with empty text comes first, giving a blank choice ahead of the scales.
		pairs.add(new Pair<String,String>("", ""));

		pairs.add(new Pair<String,String>("ato_taxscale1", "1 - Tax scale 1"));
		pairs.add(new Pair<String,String>("ato_taxscale2", "2 - Tax scale 2"));
		pairs.add(new Pair<String,String>("ato_taxscale3", "3 - Tax scale 3"));
		// Scale 4 is split into two keys, resident and foreign resident, so there is no single
		// scale 4 entry.
		pairs.add(new Pair<String,String>("ato_taxscale4_res", "4 Res - Tax scale 4 - resident"));
		pairs.add(new Pair<String,String>("ato_taxscale4_forres", "4 For - Tax scale 4 - foreign resident"));
		pairs.add(new Pair<String,String>("ato_taxscale5", "5 - Tax scale 5"));
		pairs.add(new Pair<String,String>("ato_taxscale6", "6 - Tax scale 6"));
		pairs.add(new Pair<String,String>("ato_taxscale7", "7 - Tax scale 7 (replaced by 2)"));
		// Labels from here on carry no leading number, unlike the scale entries above.
		pairs.add(new Pair<String,String>("ato_seniors_single", "Seniors and pensions - single"));
		pairs.add(new Pair<String,String>("ato_seniors_couple", "Seniors and pensions - couple"));
		pairs.add(new Pair<String,String>("ato_seniors_illness_separated", "Seniors and pensions - illness separated couple"));
		// Keys ending in _h carry the half medicare exemption label and keys ending in _f the full
		// one, each repeating the single, couple and illness separated trio.
		pairs.add(new Pair<String,String>("ato_seniors_single_h", "Seniors and pensions - single - half medicare exemption"));
		pairs.add(new Pair<String,String>("ato_seniors_couple_h", "Seniors and pensions - couple - half medicare exemption"));
		pairs.add(new Pair<String,String>("ato_seniors_illness_separated_h", "Seniors and pensions - illness separated couple - half medicare exemption"));
		pairs.add(new Pair<String,String>("ato_seniors_single_f", "Seniors and pensions - single - full medicare exemption"));
		pairs.add(new Pair<String,String>("ato_seniors_couple_f", "Seniors and pensions - couple - full medicare exemption"));
		pairs.add(new Pair<String,String>("ato_seniors_illness_separated_f", "Seniors and pensions - illness separated couple - full medicare exemption"));
                return pairs;
	}
}
