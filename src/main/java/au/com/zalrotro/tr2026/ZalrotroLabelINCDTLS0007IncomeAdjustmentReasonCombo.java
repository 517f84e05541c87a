/*
 * Fills the income adjustment reason combo with five fixed choices and replaces whatever the
 * yes/no parent sets up. Both elements of each pair are the same full sentence, so the stored
 * value is that exact text.
 */
package au.com.zalrotro.tr2026;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

public class ZalrotroLabelINCDTLS0007IncomeAdjustmentReasonCombo extends ZalrotroLabelBlankNoYesCombo {
	public ZalrotroLabelINCDTLS0007IncomeAdjustmentReasonCombo() throws Exception {
		super();
	}

	@Override
	public void setDefaultItems() {
		ArrayList<Pair<String,String>> al = new ArrayList<Pair<String,String>>();

		al.add(new Pair<String,String>("Incorrect amount or details","Incorrect amount or details"));
		// The key repeats the label verbatim, including "(with/to)". Any code comparing the stored
		// value must use this exact string.
		al.add(new Pair<String,String>("Payments need to be reported under another ABN I am linked (with/to)","Payments need to be reported under another ABN I am linked (with/to)"));
		al.add(new Pair<String,String>("This amount is duplicated","This amount is duplicated"));
		al.add(new Pair<String,String>("This amount doesn't belong to me","This amount doesn't belong to me"));
		al.add(new Pair<String,String>("Other reason","Other reason"));

		ObservableList<Pair<String,String>> ol = FXCollections.observableArrayList(al);
		this.setItems(ol);
	}

}
