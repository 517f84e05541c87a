/*
 * Lists the managed investment trust type codes for a labelled combo, as a newer list that
 * replaces the one from the TRT0008 combo it extends. The constructor adds nothing.
 */
package au.com.zalrotro.tr2025;

import au.com.zalrotro.tr2020.ZalrotroLabelTRT0008ManagedInvestmentTrustTypeCombo;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

public class ZalrotroLabelTRT0013ManagedInvestmentTrustTypeCombo extends ZalrotroLabelTRT0008ManagedInvestmentTrustTypeCombo {

	public ZalrotroLabelTRT0013ManagedInvestmentTrustTypeCombo() throws Exception {
		super();
	}

	@Override
	public void setDefaultItems() {
		ArrayList<Pair<String, String>> arrayList = new ArrayList<>();
		// The blank entry keeps the trust type unset until the user chooses.
		arrayList.add(new Pair<>("", ""));
		arrayList.add(new Pair<>("A", "A = Affordable housing MIT"));
		arrayList.add(new Pair<>("B", "B = Build to rent MIT"));
		arrayList.add(new Pair<>("C", "C = Clean building MIT"));
		arrayList.add(new Pair<>("E", "E = Equity MIT"));
		arrayList.add(new Pair<>("H", "H = Hybrid investment MIT"));
		arrayList.add(new Pair<>("P", "P = Property MIT"));
		ObservableList<Pair<String, String>> base = FXCollections.observableArrayList(arrayList);
		setItems(base);
	}
}
