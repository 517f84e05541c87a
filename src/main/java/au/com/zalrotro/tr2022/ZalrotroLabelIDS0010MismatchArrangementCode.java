package au.com.zalrotro.tr2022;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

public class ZalrotroLabelIDS0010MismatchArrangementCode extends ZalrotroLabelBlankNoYesCombo {

	public ZalrotroLabelIDS0010MismatchArrangementCode() throws Exception {
		super();
	}

	/**
	 * Replaces the parent's default items with the five arrangement codes.
	 */
	@Override
	public void setDefaultItems() {
		ArrayList<Pair<String, String>> pairs = new ArrayList<Pair<String, String>>();
		
		// The leading empty entry keeps the field optional.
		pairs.add     (new Pair<String, String>("", ""));
		// The first value is the bare digit; the second repeats it with its meaning for display.
		pairs.add     (new Pair<String, String>("1", "1 = Hybrid financial instrument mismatch"));
		pairs.add     (new Pair<String, String>("2", "2 = Hybrid payer mismatch"));
		pairs.add     (new Pair<String, String>("3", "3 = Reverse hybrid mismatch"));
		pairs.add     (new Pair<String, String>("4", "4 = Branch hybrid mismatch"));
		pairs.add     (new Pair<String, String>("5", "5 = Deducting hybrid mismatch"));
		
		ObservableList<Pair<String, String>> ol = FXCollections.observableArrayList(pairs);
		
		this.setItems(ol);
	}
}
