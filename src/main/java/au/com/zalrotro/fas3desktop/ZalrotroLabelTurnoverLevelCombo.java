package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.util.Pair;

/**
 * Turnover level of a taxation service request. "under75" makes an individual's request an IND75
 * one (TaxServicesMessageListController) and "over200" is above the terms of engagement
 * (TaxationServicesController); the level between them is the rest.
 */
public class ZalrotroLabelTurnoverLevelCombo extends ZalrotroLabelBlankNoYesCombo {

	public ZalrotroLabelTurnoverLevelCombo() throws Exception {
		super();
	}

	@Override
	public ArrayList<Pair<String,String>> getDefaultItemsArrayList() {
		ArrayList<Pair<String,String>> pairs = new ArrayList<Pair<String,String>>();
		pairs.add(new Pair<String,String>("",""));
		pairs.add(new Pair<String,String>("under75","Under $75,000"));
		pairs.add(new Pair<String,String>("75to200","$75,000 to $200,000"));
		pairs.add(new Pair<String,String>("over200","Over $200,000"));
		return pairs;
	}
}
