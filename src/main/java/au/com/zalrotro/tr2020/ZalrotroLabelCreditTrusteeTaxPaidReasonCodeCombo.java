/*
 * Fills a combo with the trustee-tax-paid reason choices: a blank pair first, then three reasons
 * in which the key and the text are the same string. setDefaultItems wraps the list in an
 * observable list and passes it to setItems.
 */
package au.com.zalrotro.tr2020;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

public class ZalrotroLabelCreditTrusteeTaxPaidReasonCodeCombo extends ZalrotroLabelBlankNoYesCombo {
	
	public ZalrotroLabelCreditTrusteeTaxPaidReasonCodeCombo() throws Exception {
		super(); }
	
	@Override
	public void setDefaultItems() {
		ArrayList<Pair<String, String>> pl = new ArrayList<Pair<String, String>>();
		// The blank pair keeps an empty choice at the top.
		pl.add(new Pair(""
				, ""
				));
		pl.add(new Pair("Legal disability"
				, "Legal disability"
				));
		pl.add(new Pair("Non-resident beneficiary"
				, "Non-resident beneficiary"
				));
		pl.add(new Pair("Non-resident trust"
				, "Non-resident trust"
				));
		ObservableList<Pair<String, String>> ol = FXCollections.observableArrayList(pl);
		this.setItems(ol);
	}

}
