package au.com.zalrotro.tr2022;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

public class ZalrotroLabelLSSC0002CarryBackAmendmentReasonCode extends ZalrotroLabelBlankNoYesCombo {

	public ZalrotroLabelLSSC0002CarryBackAmendmentReasonCode() throws Exception {
		super();
	}

	/**
	 * Replaces the parent's items with amendment reasons A to E.
	 */
	@Override
	public void setDefaultItems() {
		ArrayList<Pair<String, String>> pairs = new ArrayList<Pair<String, String>>();
		
		// The leading empty entry lets the field stay unset.
		pairs.add     (new Pair<String, String>("", ""));
		// The first value is the single letter; the label repeats it with its meaning.
		pairs.add     (new Pair<String, String>("A", "A = Excessive losses carried back"));
		pairs.add     (new Pair<String, String>("B", "B = Prior year tax liability change"));
		pairs.add     (new Pair<String, String>("C", "C = Tax loss increase / decrease"));
		pairs.add     (new Pair<String, String>("D", "D = Additional tax losses carried back"));
		pairs.add     (new Pair<String, String>("E", "E = Consequential amendment for prior year"));
		
		
		ObservableList<Pair<String, String>> ol = FXCollections.observableArrayList(pairs);
		
		this.setItems(ol);
	}
}
