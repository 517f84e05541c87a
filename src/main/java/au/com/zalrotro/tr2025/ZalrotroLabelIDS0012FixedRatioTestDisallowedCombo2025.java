/*
 * Offers three numbered reasons why fixed ratio test disallowed amounts are zero or do not apply,
 * in a labelled combo on the blank/no/yes combo base. setDefaultItems builds the full list.
 */
package au.com.zalrotro.tr2025;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

public class ZalrotroLabelIDS0012FixedRatioTestDisallowedCombo2025 extends ZalrotroLabelBlankNoYesCombo {

	public ZalrotroLabelIDS0012FixedRatioTestDisallowedCombo2025() throws Exception {
		super();
	}

	@Override
	public void setDefaultItems() {
		// The list is a blank entry followed by keys "1", "2" and "3".
		ArrayList<Pair<String, String>> arrayList = new ArrayList<>();
		arrayList.add(new Pair<>("", ""));
		// Code 1 covers amounts that are zero, including those treated as zero because another
		// test was chosen in a prior year; code 2 covers this year's choice.
		arrayList.add(new Pair<>("1", "1 = your FRT disallowed amounts are zero (including amounts treated as zero because you chose another test in a prior income year)"));
		arrayList.add(new Pair<>("2", "2 = your FRT disallowed amounts are treated as zero because you chose another test this year"));
		arrayList.add(new Pair<>("3", "3 = you failed the continuity rules in section 820-59"));
		ObservableList<Pair<String, String>> base = FXCollections.observableArrayList(arrayList);
		setItems(base);
	}
}
