/*
 * Overrides the 2018 refundable tax offset code combo so it offers only a blank entry and two
 * codes. Each pair stores the same camel-case text as its key and label.
 */
package au.com.zalrotro.tr2026;

import au.com.zalrotro.tr2018.ZalrotroLabelTaxOffsetRefundableOtherCodeCombo;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

public class ZalrotroLabelTRT0014TaxOffsetRefundableOtherCodeCombo extends ZalrotroLabelTaxOffsetRefundableOtherCodeCombo {
	public ZalrotroLabelTRT0014TaxOffsetRefundableOtherCodeCombo() throws Exception {
		super();
	}

	@Override
	public void setDefaultItems() {
		ArrayList<Pair<String,String>> al = new ArrayList<Pair<String,String>>();

		al.add(new Pair<String,String>("",""));
		// These keys are single camel-case tokens with no spaces. A stored value must match one of
		// them exactly, including case.
		al.add(new Pair<String,String>("MultipleTaxOffsets","MultipleTaxOffsets"));
		al.add(new Pair<String,String>("ExplorationCreditRefundableTaxOffset","ExplorationCreditRefundableTaxOffset"));

		// Builds a new observable list from the pairs. setItems then replaces the combo's contents
		// on each call.
		ObservableList<Pair<String,String>> ol = FXCollections.observableArrayList(al);
		this.setItems(ol);
	}

}
