/*
 * Fills the combo with self-education deduction categories in place of the parent's default items.
 * The pairs are wrapped in an observable list before setItems is called.
 */
package au.com.zalrotro.tr2019;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

public class ZalrotroLabelDeductionSelfEducationCodeCombo extends ZalrotroLabelBlankNoYesCombo {
	public ZalrotroLabelDeductionSelfEducationCodeCombo() throws Exception {
		super();
	}

	@Override
	public void setDefaultItems() {
		ArrayList<Pair<String,String>> pairs = new ArrayList<Pair<String,String>>();
		// A blank pair comes first. In every other pair the key and the displayed text are the
		// same string, so "Car expenses" is both stored and shown as "Car expenses".
		pairs.add(new Pair<String,String>("",""));
		pairs.add(new Pair<String,String>("Decline in value","Decline in value"));
		pairs.add(new Pair<String,String>("Repair expenses","Repair expenses"));
		pairs.add(new Pair<String,String>("Car expenses","Car expenses"));
		pairs.add(new Pair<String,String>("Non-deductible expenses","Non-deductible expenses"));
		pairs.add(new Pair<String,String>("Other","Other"));
		ObservableList<Pair<String,String>> ol = FXCollections.observableArrayList(pairs);
		setItems(ol);
	}
}
