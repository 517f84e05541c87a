/*
 * Licence fee level combo: setDefaultItems replaces the inherited yes/no items with a blank entry
 * followed by five employee-count bands, each a Pair of a short code and the label shown.
 */
package au.com.zalrotro.fas3desktop.hosted;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

public class ZalrotroLabelLicenseFeeLevelCombo extends ZalrotroLabelBlankNoYesCombo {

	public ZalrotroLabelLicenseFeeLevelCombo() throws Exception {
		super();
	}

	@Override
	public void setDefaultItems() {
		ArrayList<Pair<String, String>> pairs = new ArrayList<Pair<String, String>>();
		// The blank pair lets the field hold no level chosen.
		pairs.add(new Pair("", ""));
		pairs.add(new Pair("0to4", "up to 4 employees, $120 p.a."));
		pairs.add(new Pair("5to9", "5 to 9 employees $300 p.a."));
		pairs.add(new Pair("10to19", "10 to 19 employees $600 p.a."));
		pairs.add(new Pair("20to49", "20 to 49 employees $900 p.a."));
		pairs.add(new Pair("50to99", "50 to 99 employees $1,200 p.a."));

		ObservableList<Pair<String, String>> ol = FXCollections.observableArrayList(pairs);
		this.setItems(ol);
	}

}
