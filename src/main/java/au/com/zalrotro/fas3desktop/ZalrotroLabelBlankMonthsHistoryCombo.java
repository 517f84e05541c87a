package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.util.Pair;

/**
 * Number of months of history shown up to the report's to date (hosted balance sheet detail and
 * bank reconciliation pages). The value is a whole number of months; blank means no month window.
 */
public class ZalrotroLabelBlankMonthsHistoryCombo extends ZalrotroLabelBlankNoYesCombo {

	public ZalrotroLabelBlankMonthsHistoryCombo() {
		super();
	}

	@Override
	public ArrayList<Pair<String, String>> getDefaultItemsArrayList() {
		ArrayList<Pair<String, String>> pairs = new ArrayList<>();
		pairs.add(new Pair<>("", ""));
		for (int i = 1; i <= 12; i++) {
			pairs.add(new Pair<>("" + i, "" + i));
		}
		return pairs;
	}
}
