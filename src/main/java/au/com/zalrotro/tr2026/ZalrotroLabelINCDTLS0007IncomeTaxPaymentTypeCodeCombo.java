/*
 * Replaces the yes/no parent's items with three tax payment types: blank, Grant and Payment. The
 * code and the label of each pair are the same word.
 */
package au.com.zalrotro.tr2026;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

public class ZalrotroLabelINCDTLS0007IncomeTaxPaymentTypeCodeCombo extends ZalrotroLabelBlankNoYesCombo {
	public ZalrotroLabelINCDTLS0007IncomeTaxPaymentTypeCodeCombo() throws Exception {
		super();
	}

	@Override
	public void setDefaultItems() {
		ArrayList<Pair<String,String>> al = new ArrayList<Pair<String,String>>();

		al.add(new Pair<String,String>("",""));
		al.add(new Pair<String,String>("Grant","Grant"));
		al.add(new Pair<String,String>("Payment","Payment"));

		ObservableList<Pair<String,String>> ol = FXCollections.observableArrayList(al);
		this.setItems(ol);
	}

}
