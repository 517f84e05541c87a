/*
 * Lists the lump sum in arrears payment types: a blank pair followed by six types, each using the
 * same string as key and text. setDefaultItems builds the list and passes it to setItems as an
 * observable list.
 */
package au.com.zalrotro.tr2020;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

public class ZalrotroLabelINCDTLS0001LumpSumInArrearsPaymentTypeCodeCombo extends ZalrotroLabelBlankNoYesCombo {
	
	public ZalrotroLabelINCDTLS0001LumpSumInArrearsPaymentTypeCodeCombo() throws Exception {
		super(); }
	
	@Override
	public void setDefaultItems() {
		ArrayList<Pair<String, String>> pl = new ArrayList<Pair<String, String>>();
		pl.add(new Pair(""
				, ""
				));
		// The six types are added in alphabetical order of their text, and the list keeps that
		// order.
		pl.add(new Pair("Exempt FEI non-PS lump sum in arrears"
				, "Exempt FEI non-PS lump sum in arrears"
				));
		pl.add(new Pair("Exempt FEI PS lump sum in arrears"
				, "Exempt FEI PS lump sum in arrears"
				));
		pl.add(new Pair("FEI lump sum E"
				, "FEI lump sum E"
				));
		pl.add(new Pair("Foreign annuity lump sum in arrears"
				, "Foreign annuity lump sum in arrears"
				));
		pl.add(new Pair("Salary or wage lump sum E"
				, "Salary or wage lump sum E"
				));
		pl.add(new Pair("SIS lump sum in arrears"
				, "SIS lump sum in arrears"
				));
		ObservableList<Pair<String, String>> ol = FXCollections.observableArrayList(pl);
		this.setItems(ol);
	}

}
