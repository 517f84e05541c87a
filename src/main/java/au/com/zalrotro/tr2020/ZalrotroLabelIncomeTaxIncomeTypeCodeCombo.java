/*
 * Lists the income type choices: a blank pair, then the keys "Business" and "Personal Services
 * Income", whose text reads "Business income" and "Personal services income". setDefaultItems
 * passes the three pairs to setItems as an observable list.
 */
package au.com.zalrotro.tr2020;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

public class ZalrotroLabelIncomeTaxIncomeTypeCodeCombo extends ZalrotroLabelBlankNoYesCombo {
	
	public ZalrotroLabelIncomeTaxIncomeTypeCodeCombo() throws Exception {
		super(); }
	
	@Override
	public void setDefaultItems() {
		ArrayList<Pair<String, String>> pl = new ArrayList<Pair<String, String>>();
		pl.add(new Pair(""
				, ""
				));
		pl.add(new Pair("Business"
				, "Business income"
				));
		pl.add(new Pair("Personal Services Income"
				, "Personal services income"
				));
		ObservableList<Pair<String, String>> ol = FXCollections.observableArrayList(pl);
		this.setItems(ol);
	}

}
