/*
 * Lists the production type choices: a blank pair, then the keys "Primary" and "Non-Primary", with
 * the text "Primary production" and "Non-Primary production". setDefaultItems passes the three
 * pairs to setItems as an observable list.
 */
package au.com.zalrotro.tr2020;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

public class ZalrotroLabelIndustryProductionTypeCodeCombo extends ZalrotroLabelBlankNoYesCombo {
	
	public ZalrotroLabelIndustryProductionTypeCodeCombo() throws Exception {
		super(); }
	
	@Override
	public void setDefaultItems() {
		ArrayList<Pair<String, String>> pl = new ArrayList<Pair<String, String>>();
		pl.add(new Pair(""
				, ""
				));
		pl.add(new Pair("Primary"
				, "Primary production"
				));
		pl.add(new Pair("Non-Primary"
				, "Non-Primary production"
				));
		ObservableList<Pair<String, String>> ol = FXCollections.observableArrayList(pl);
		this.setItems(ol);
	}

}
