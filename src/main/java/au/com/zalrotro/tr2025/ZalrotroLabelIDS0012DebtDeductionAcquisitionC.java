/*
 * Builds the nine numbered categories of acquired assets or obligations for a labelled combo, on
 * the blank/no/yes combo base. setDefaultItems discards any inherited list and builds its own.
 * Each key is the bare digit, and each label repeats that digit followed by " = " and the
 * description.
 */
package au.com.zalrotro.tr2025;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

public class ZalrotroLabelIDS0012DebtDeductionAcquisitionC extends ZalrotroLabelBlankNoYesCombo {

	public ZalrotroLabelIDS0012DebtDeductionAcquisitionC() throws Exception {
		super();
	}

	@Override
	public void setDefaultItems() {
		// After the blank, there are nine entries with keys "1" to "9" in order.
		ArrayList<Pair<String, String>> arrayList = new ArrayList<>();
		arrayList.add(new Pair<>("", ""));
		// Code 1 excludes membership interests held on revenue account.
		arrayList.add(new Pair<>("1", "1 = Shares and other membership interests (excluding membership interests acquired for trading or otherwise on revenue account)"));
		arrayList.add(new Pair<>("2", "2 = Real property"));
		// Codes 3 to 8 come in revenue/capital pairs, with the revenue variant first: 3/4 tangible
		// property, 5/6 debt interests and 7/8 other intangible property.
		arrayList.add(new Pair<>("3", "3 = Tangible property of a revenue nature (not real property)"));
		arrayList.add(new Pair<>("4", "4 = Tangible property of a capital (non-revenue) nature (not real property)"));
		arrayList.add(new Pair<>("5", "5 = Debt interests of a revenue nature"));
		arrayList.add(new Pair<>("6", "6 = Debt interests of a capital (non-revenue) nature"));
		arrayList.add(new Pair<>("7", "7 = Other intangible property of a revenue nature"));
		arrayList.add(new Pair<>("8", "8 = Other intangible property of a capital (non-revenue) nature"));
		// Code 9 is the catch-all and must stay last.
		arrayList.add(new Pair<>("9", "9 = Any other CGT asset, or legal or equitable obligation"));

		ObservableList<Pair<String, String>> base = FXCollections.observableArrayList(arrayList);
		setItems(base);
	}
}
