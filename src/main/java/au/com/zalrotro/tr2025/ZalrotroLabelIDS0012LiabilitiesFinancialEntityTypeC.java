/*
 * Supplies the four lettered financial entity types for the liabilities question, as a combo that
 * extends the IDS0011 version and replaces its list completely.
 */
package au.com.zalrotro.tr2025;

import au.com.zalrotro.tr2024.ZalrotroLabelIDS0011LiabilitiesFinancialEntityTypeC;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

public class ZalrotroLabelIDS0012LiabilitiesFinancialEntityTypeC extends ZalrotroLabelIDS0011LiabilitiesFinancialEntityTypeC {

	public ZalrotroLabelIDS0012LiabilitiesFinancialEntityTypeC() throws Exception {
		super();
	}

	@Override
	public void setDefaultItems() {
		// This method does not call the parent's version, so only the blank and codes a to d are
		// offered.
		ArrayList<Pair<String, String>> arrayList = new ArrayList<>();
		// The blank entry lets the field start unanswered.
		arrayList.add(new Pair<>("", ""));
		// The keys are lower-case letters, unlike the digit keys of the other IDS0012 combos, so
		// an exact comparison must use "a" to "d" in lower case.
		arrayList.add(new Pair<>("a", "a = entity registered under the Financial Sector (Collection of Data) Act 2001..."));
		arrayList.add(new Pair<>("b", "b = a securitisation vehicle"));
		arrayList.add(new Pair<>("c", "c = a financial services licensee under the Corp Act 2001 whose..."));
		arrayList.add(new Pair<>("d", "d = a financial services licensee whose licence covers dealings in..."));
		ObservableList<Pair<String, String>> base = FXCollections.observableArrayList(arrayList);
		setItems(base);
	}
}
