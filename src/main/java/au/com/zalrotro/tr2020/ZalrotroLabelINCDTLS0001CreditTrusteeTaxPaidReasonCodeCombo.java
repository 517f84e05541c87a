/*
 * Supplies the trustee-tax-paid reason choices for the INCDTLS0001 form, and each pair uses one
 * string as both key and text. setDefaultItems builds the list afresh on each call and passes it
 * to setItems as an observable list.
 */
package au.com.zalrotro.tr2020;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

/**
 * Holds the same four pairs, in the same order, as ZalrotroLabelCreditTrusteeTaxPaidReasonCodeCombo.
 */
public class ZalrotroLabelINCDTLS0001CreditTrusteeTaxPaidReasonCodeCombo extends ZalrotroLabelBlankNoYesCombo {
	
	public ZalrotroLabelINCDTLS0001CreditTrusteeTaxPaidReasonCodeCombo() throws Exception {
		super(); }
	
	@Override
	public void setDefaultItems() {
		ArrayList<Pair<String, String>> pl = new ArrayList<Pair<String, String>>();
		// The empty pair comes first, so a blank choice leads the list.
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
