/*
 * Offers a three-way choice describing how a restructure changed taxable income, in a labelled
 * combo on the blank/no/yes combo base.
 */
package au.com.zalrotro.tr2025;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

public class ZalrotroLabelIDS0012IncomeChangesCombo extends ZalrotroLabelBlankNoYesCombo {

	public ZalrotroLabelIDS0012IncomeChangesCombo() throws Exception {
		super();
	}

	@Override
	public void setDefaultItems() {
		// Unlike the numbered sibling combos, the keys here are the words "Unchanged", "Increased"
		// and "Decreased", so code comparing against them must use those exact strings.
		ArrayList<Pair<String, String>> arrayList = new ArrayList<>();
		// The blank entry means no direction has been chosen yet.
		arrayList.add(new Pair<>("", ""));
		// The order is unchanged, then increased, then decreased, not alphabetical; anything that
		// relies on an index must follow this order.
		arrayList.add(new Pair<>("Unchanged",       "Unchanged =  Taxable income has remained the same compared to the arrangement before the application of the DDCR"));
		arrayList.add(new Pair<>("Increased",      "Increased = Taxable income has increased as a result of the restructure before the application of the DDCR"));
		arrayList.add(new Pair<>("Decreased",      "Decreased = Taxable income has decreased as a result of the restructure before the application of the DDCR"));
		ObservableList<Pair<String, String>> base = FXCollections.observableArrayList(arrayList);
		setItems(base);
	}

}
