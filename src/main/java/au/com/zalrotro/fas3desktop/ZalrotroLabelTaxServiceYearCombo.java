package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.util.Pair;

/**
 * Financial year of a taxation service request: the years TaxationServicesController knows the
 * start and end dates of (stored as the year the financial year ends).
 */
public class ZalrotroLabelTaxServiceYearCombo extends ZalrotroLabelBlankNoYesCombo {

	public ZalrotroLabelTaxServiceYearCombo() throws Exception {
		super();
	}

	@Override
	public ArrayList<Pair<String,String>> getDefaultItemsArrayList() {
		ArrayList<Pair<String,String>> pairs = new ArrayList<Pair<String,String>>();
		pairs.add(new Pair<String,String>("",""));
		pairs.add(new Pair<String,String>("2022","2022"));
		pairs.add(new Pair<String,String>("2023","2023"));
		pairs.add(new Pair<String,String>("2024","2024"));
		return pairs;
	}
}
