/*
 * Lists how much of an amount consists of prior year deferred non-commercial losses: a blank pair,
 * then the keys "All", "None" and "Part", each with a full sentence as its text. setDefaultItems
 * passes the four pairs to setItems as an observable list.
 */
package au.com.zalrotro.tr2020;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

public class ZalrotroLabelLossesNonCommercialTypeCodeCombo extends ZalrotroLabelBlankNoYesCombo {
	
	public ZalrotroLabelLossesNonCommercialTypeCodeCombo() throws Exception {
		super(); }
	
	@Override
	public void setDefaultItems() {
		ArrayList<Pair<String, String>> pl = new ArrayList<Pair<String, String>>();
		pl.add(new Pair(""
				, ""
				));
		// The short keys are added in alphabetical order after the blank pair.
		pl.add(new Pair("All"
				, "All of the amount consists of prior year deferred non-commercial losses"
				));
		pl.add(new Pair("None"
				, "None of the amount consists of prior year deferred non-commercial losses"
				));
		pl.add(new Pair("Part"
				, "Part of the amount consists of prior year deferred non-commercial losses"
				));
		ObservableList<Pair<String, String>> ol = FXCollections.observableArrayList(pl);
		this.setItems(ol);
	}

}
