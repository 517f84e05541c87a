package au.com.zalrotro.tr2022;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

public class ZalrotroLabelLSSC0002CarryBackChangeTypeCodeID extends ZalrotroLabelBlankNoYesCombo {

	public ZalrotroLabelLSSC0002CarryBackChangeTypeCodeID() throws Exception {
		super();
	}

	/**
	 * Like the change-type list but without NC, so only Increase or Decrease can be picked.
	 */
	@Override
	public void setDefaultItems() {
		ArrayList<Pair<String, String>> pairs = new ArrayList<Pair<String, String>>();
		
		// The leading empty entry lets the field stay unset.
		pairs.add     (new Pair<String, String>("", ""));
		pairs.add     (new Pair<String, String>("I", "I = Increase"));
		pairs.add     (new Pair<String, String>("D", "D = Decrease"));
		
		
		ObservableList<Pair<String, String>> ol = FXCollections.observableArrayList(pairs);
		
		this.setItems(ol);
	}
}
