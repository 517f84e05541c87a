package au.com.zalrotro.tr2022;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

public class ZalrotroLabelLSSC0002TargetFinancialYear extends ZalrotroLabelBlankNoYesCombo {

	public ZalrotroLabelLSSC0002TargetFinancialYear() throws Exception {
		super();
	}

	/**
	 * Replaces the parent's items with a fixed range of years.
	 */
	@Override
	public void setDefaultItems() {
		ArrayList<Pair<String, String>> pairs = new ArrayList<Pair<String, String>>();
		
		// The leading empty entry lets the field stay unset.
		pairs.add     (new Pair<String, String>("", ""));
		// Years are held as text, and a later year needs its own added pair.
		pairs.add     (new Pair<String, String>("2022", "2022"));
		pairs.add     (new Pair<String, String>("2023", "2023"));
		pairs.add     (new Pair<String, String>("2024", "2024"));
		pairs.add     (new Pair<String, String>("2025", "2025"));
		pairs.add     (new Pair<String, String>("2026", "2026"));
		
		ObservableList<Pair<String, String>> ol = FXCollections.observableArrayList(pairs);
		
		this.setItems(ol);
	}
}
