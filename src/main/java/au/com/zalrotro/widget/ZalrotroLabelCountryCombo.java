package au.com.zalrotro.widget;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Locale;

import javafx.util.Pair;

/**
 * Combo of countries: the stored value is the ISO 3166 two-letter code in lower case ("au"), the
 * text shown the English name in capitals ("AUSTRALIA"), as ZalrotroLabelCountryLabel shows it.
 * The list is the JDK's list of ISO countries, ordered by name, after a blank entry.
 */
public class ZalrotroLabelCountryCombo extends ZalrotroLabelBlankNoYesCombo
{
	public ZalrotroLabelCountryCombo()
	{
		super();
	}

	@Override
	public ArrayList<Pair<String,String>> getDefaultItemsArrayList()
	{
		ArrayList<Pair<String,String>> countries = new ArrayList<Pair<String,String>>();
		for (String code : Locale.getISOCountries())
		{
			String lower = code.toLowerCase();
			countries.add(new Pair<String,String>(lower, ZalrotroLabelCountryLabel.getCountryName(lower)));
		}
		countries.sort(Comparator.comparing(Pair::getValue));
		ArrayList<Pair<String,String>> pairs = new ArrayList<Pair<String,String>>();
		pairs.add(new Pair<String,String>("",""));
		pairs.addAll(countries);
		return pairs;
	}
}
