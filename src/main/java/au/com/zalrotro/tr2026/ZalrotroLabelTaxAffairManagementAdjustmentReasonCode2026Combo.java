/*
 * Replaces the yes/no items of the parent combo with the tax affair management adjustment reasons.
 * There is a blank entry and two fixed reasons. Key and label are the same text in each pair, so
 * the stored value is the full phrase.
 */
package au.com.zalrotro.tr2026;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

public class ZalrotroLabelTaxAffairManagementAdjustmentReasonCode2026Combo extends ZalrotroLabelBlankNoYesCombo {
	public ZalrotroLabelTaxAffairManagementAdjustmentReasonCode2026Combo() throws Exception {
		super();
	}

	@Override
	public void setDefaultItems() {
		ArrayList<Pair<String,String>> al = new ArrayList<Pair<String,String>>();

		al.add(new Pair<String,String>("",""));
		al.add(new Pair<String,String>("Litigation costs","Litigation costs"));
		// This long sentence is itself the stored key. A change to its wording changes the value
		// any saved data must match.
		al.add(new Pair<String,String>("Other expenses incurred in managing your tax affairs","Other expenses incurred in managing your tax affairs"));

		ObservableList<Pair<String,String>> ol = FXCollections.observableArrayList(al);
		this.setItems(ol);
	}

}
