/*
 * Lists the income types for a foreign employment entry: a blank pair, then "Foreign" and "Joint
 * Petroleum", each with the same key and text. setDefaultItems builds the pairs in this order and
 * passes them to setItems as an observable list.
 */
package au.com.zalrotro.tr2020;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

public class ZalrotroLabelINCDTLS0001ForeignEmploymentTaxIncomeTypeCodeCombo extends ZalrotroLabelBlankNoYesCombo {
	
	public ZalrotroLabelINCDTLS0001ForeignEmploymentTaxIncomeTypeCodeCombo() throws Exception {
		super(); }
	
	@Override
	public void setDefaultItems() {
		ArrayList<Pair<String, String>> pl = new ArrayList<Pair<String, String>>();
		pl.add(new Pair(""
				, ""
				));
		pl.add(new Pair("Foreign"
				, "Foreign"
				));
		pl.add(new Pair("Joint Petroleum"
				, "Joint Petroleum"
				));
		ObservableList<Pair<String, String>> ol = FXCollections.observableArrayList(pl);
		this.setItems(ol);
	}

}
