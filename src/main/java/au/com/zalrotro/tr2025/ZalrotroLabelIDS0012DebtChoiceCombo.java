/*
 * Offers a blank and four numbered reasons for a debt choice in a labelled combo. It reuses the
 * blank/no/yes combo's setup but fills in its own list, built entirely by setDefaultItems.
 */
package au.com.zalrotro.tr2025;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

public class ZalrotroLabelIDS0012DebtChoiceCombo extends ZalrotroLabelBlankNoYesCombo {

	public ZalrotroLabelIDS0012DebtChoiceCombo() throws Exception {
		super();
	}

	@Override
	public void setDefaultItems() {
		ArrayList<Pair<String, String>> arrayList = new ArrayList<>();
		// The blank entry keeps the question unanswered by default; the keys run "1" to "4" with
		// no gaps.
		arrayList.add(new Pair<>("", ""));
		arrayList.add(new Pair<>("1", "1 = You were not a general class investor, inward or outward investing financial entity (non-ADI)"));
		// This is the only code whose reason rests on a monetary threshold; the others describe
		// the kind of entity.
		arrayList.add(new Pair<>("2", "2 = Together with your associate entities, you had $2 million or less of debt deductions for the income year"));
		arrayList.add(new Pair<>("3", "3 = You were a securitisation vehicle"));
		arrayList.add(new Pair<>("4", "4 = You were a special purpose entity within the meaning of section 820-39"));
		ObservableList<Pair<String, String>> base = FXCollections.observableArrayList(arrayList);
		setItems(base);
	}
}
