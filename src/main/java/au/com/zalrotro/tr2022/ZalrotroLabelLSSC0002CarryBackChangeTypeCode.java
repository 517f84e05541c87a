package au.com.zalrotro.tr2022;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

public class ZalrotroLabelLSSC0002CarryBackChangeTypeCode extends ZalrotroLabelBlankNoYesCombo {

	public ZalrotroLabelLSSC0002CarryBackChangeTypeCode() throws Exception {
		super();
	}

	/**
	 * Replaces the parent's items with the three change types.
	 */
	@Override
	public void setDefaultItems() {
		ArrayList<Pair<String, String>> pairs = new ArrayList<Pair<String, String>>();
		
		pairs.add     (new Pair<String, String>("", ""));
		pairs.add     (new Pair<String, String>("I", "I = Increase"));
		pairs.add     (new Pair<String, String>("D", "D = Decrease"));
		// NC has two letters, so codes in this list are not all one character.
		pairs.add     (new Pair<String, String>("NC", "NC = No Change"));
		
		
		ObservableList<Pair<String, String>> ol = FXCollections.observableArrayList(pairs);
		
		this.setItems(ol);
	}
}
