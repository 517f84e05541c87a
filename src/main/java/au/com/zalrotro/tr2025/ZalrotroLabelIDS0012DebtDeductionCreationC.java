/*
 * Lists the eight numbered kinds of payment or distribution for a labelled combo built on the
 * blank/no/yes combo. setDefaultItems supplies the whole list itself. Unlike the sibling IDS0012
 * combos, the labels here begin "1." rather than "1 =", so any code that splits a label on its
 * prefix must handle this form too.
 */
package au.com.zalrotro.tr2025;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

public class ZalrotroLabelIDS0012DebtDeductionCreationC extends ZalrotroLabelBlankNoYesCombo {

	public ZalrotroLabelIDS0012DebtDeductionCreationC() throws Exception {
		super();
	}

	@Override
	public void setDefaultItems() {
		// The result is the blank entry plus keys "1" to "8", each key equal to the number that
		// starts its label.
		ArrayList<Pair<String, String>> arrayList = new ArrayList<>();
		arrayList.add(new Pair<>("", ""));
		// Code 1 groups dividends with other distributions, including non-share ones.
		arrayList.add(new Pair<>("1", "1. A dividend, distribution or non-share distribution"));
		arrayList.add(new Pair<>("2", "2. A distribution by a trustee or partnership"));
		arrayList.add(new Pair<>("3", "3. A return of capital, including a return of capital made by a distribution or payment made by a trustee or partnership"));
		arrayList.add(new Pair<>("4", "4. A payment or distribution in respect of the cancellation or redemption of a membership interest in an entity"));
		arrayList.add(new Pair<>("5", "5. A royalty, or a similar payment or distribution for the use of, or right to use, an asset"));
		arrayList.add(new Pair<>("6", "6. A payment or distribution that is wholly or partly referable to the repayment of principal under a debt interest if..."));
		// This label refers to "the above codes", so codes 1 to 6 must stay ahead of it in the
		// list for the wording to hold.
		arrayList.add(new Pair<>("7", "7. A payment or distribution of a kind similar to a payment or distribution mentioned in the above codes"));
		// Code 8 is last and covers anything prescribed by regulation.
		arrayList.add(new Pair<>("8", "8. A payment or distribution prescribed by the regulations."));

		ObservableList<Pair<String, String>> base = FXCollections.observableArrayList(arrayList);
		setItems(base);
	}
}
