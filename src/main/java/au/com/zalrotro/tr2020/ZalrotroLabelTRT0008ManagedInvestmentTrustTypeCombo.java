package au.com.zalrotro.tr2020;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

/**
 * Uses the same W, N and C keys as ZalrotroLabelManagedInvestmentTrustCodeCombo, but the value for N
 * reads only "N = Managed Investment Trust".
 */
public class ZalrotroLabelTRT0008ManagedInvestmentTrustTypeCombo extends ZalrotroLabelBlankNoYesCombo {
	
	public ZalrotroLabelTRT0008ManagedInvestmentTrustTypeCombo() throws Exception {
		super(); }
	
	@Override
	public void setDefaultItems() {
		// The blank first pair allows an empty selection.
		ArrayList<Pair<String, String>> pl = new ArrayList<Pair<String, String>>();
		pl.add(new Pair(""
				, ""
				));
		pl.add(new Pair("W"
				, "W = Withholding MIT"
				));
		pl.add(new Pair("N"
				, "N = Managed Investment Trust"
				));
		pl.add(new Pair("C"
				, "C = Clean building MIT"
				));
		ObservableList<Pair<String, String>> ol = FXCollections.observableArrayList(pl);
		this.setItems(ol);
	}

}
