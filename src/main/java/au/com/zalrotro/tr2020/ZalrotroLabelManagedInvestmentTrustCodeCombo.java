/*
 * Lists the managed investment trust codes: a blank pair, then the single-letter keys W, N and C.
 * Each text starts with its letter and an equals sign, as in "W = Withholding MIT".
 * setDefaultItems passes the four pairs to setItems as an observable list.
 */
package au.com.zalrotro.tr2020;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

public class ZalrotroLabelManagedInvestmentTrustCodeCombo extends ZalrotroLabelBlankNoYesCombo {
	
	public ZalrotroLabelManagedInvestmentTrustCodeCombo() throws Exception {
		super(); }
	
	@Override
	public void setDefaultItems() {
		ArrayList<Pair<String, String>> pl = new ArrayList<Pair<String, String>>();
		pl.add(new Pair(""
				, ""
				));
		pl.add(new Pair("W"
				, "W = Withholding MIT"
				));
		pl.add(new Pair("N"
				, "N = Managed Investment Trust that is not a withholding MIT"
				));
		pl.add(new Pair("C"
				, "C = Clean building MIT"
				));
		ObservableList<Pair<String, String>> ol = FXCollections.observableArrayList(pl);
		this.setItems(ol);
	}

}
