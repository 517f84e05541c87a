package au.com.zalrotro.tr2022;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

public class ZalrotroLabelIDS0010HybridMismatchPaymentsCode extends ZalrotroLabelBlankNoYesCombo {

	public ZalrotroLabelIDS0010HybridMismatchPaymentsCode() throws Exception {
		super();
	}

	@Override
	public void setDefaultItems() {
		ArrayList<Pair<String, String>> pairs = new ArrayList<Pair<String, String>>();
		
		// The empty pair comes first so the field can be left blank.
		pairs.add     (new Pair<String, String>("", ""));
		// Code and label are the same text in every pair here.
		pairs.add     (new Pair<String, String>("No payment", "No payment"));
		pairs.add     (new Pair<String, String>("Non-structured", "Non-structured"));
		pairs.add     (new Pair<String, String>("Structured", "Structured"));
		
		ObservableList<Pair<String, String>> ol = FXCollections.observableArrayList(pairs);
		
		// Replaces whatever items the parent set up.
		this.setItems(ol);
	}
}
