/*
 * Lists the remuneration withholding payment income type codes: a blank pair, then five
 * three-digit codes. Each text gives the code, an equals sign and its meaning, as in "001 = labour
 * hire". setDefaultItems passes the six pairs to setItems as an observable list.
 */
package au.com.zalrotro.tr2020;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

public class ZalrotroLabelRemunerationWithholdingPaymentIncomeTypeCodeCombo extends ZalrotroLabelBlankNoYesCombo {
	
	public ZalrotroLabelRemunerationWithholdingPaymentIncomeTypeCodeCombo() throws Exception {
		super(); }
	
	@Override
	public void setDefaultItems() {
		ArrayList<Pair<String, String>> pl = new ArrayList<Pair<String, String>>();
		pl.add(new Pair(""
				, ""
				));
		// Keys are strings, so the leading zeros in "001" and "011" are kept.
		pl.add(new Pair("001"
				, "001 = labour hire"
				));
		pl.add(new Pair("002"
				, "002 = other specified payments"
				));
		pl.add(new Pair("003"
				, "003 = voluntary agreement"
				));
		pl.add(new Pair("011"
				, "011 = foreign resident withholding"
				));
		pl.add(new Pair("012"
				, "012 = no ABN quoted"
				));
		ObservableList<Pair<String, String>> ol = FXCollections.observableArrayList(pl);
		this.setItems(ol);
	}

}
