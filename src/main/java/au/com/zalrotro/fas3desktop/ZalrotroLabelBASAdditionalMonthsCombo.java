package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.util.Pair;

/**
 * Number of months before the GST obligation's start from which transactions are also taken into
 * an activity statement (TransactionsLineTableActivityStatementController.generateTransactions).
 * The value is a whole number of months; "0" keeps the obligation's own period.
 */
public class ZalrotroLabelBASAdditionalMonthsCombo extends ZalrotroLabelBlankNoYesCombo {

	public ZalrotroLabelBASAdditionalMonthsCombo() {
		super();
	}

	@Override
	public ArrayList<Pair<String, String>> getDefaultItemsArrayList() {
		ArrayList<Pair<String, String>> pairs = new ArrayList<>();
		for (int i = 0; i <= 12; i++) {
			pairs.add(new Pair<>("" + i, "" + i));
		}
		return pairs;
	}
}
