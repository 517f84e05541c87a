/*
 * Sets the income classification combo's items, replacing the yes/no list from the parent. A blank
 * first entry is followed by six fixed categories. The first and second elements of each pair are
 * identical, so the full category name is what is stored.
 */
package au.com.zalrotro.tr2026;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

public class ZalrotroLabelINCDTLS0007IncomeClassificationDecisionCombo extends ZalrotroLabelBlankNoYesCombo {
	public ZalrotroLabelINCDTLS0007IncomeClassificationDecisionCombo() throws Exception {
		super();
	}

	@Override
	public void setDefaultItems() {
		ArrayList<Pair<String,String>> al = new ArrayList<Pair<String,String>>();

		// The empty pair first allows "no classification" as a valid choice.
		al.add(new Pair<String,String>("",""));
		al.add(new Pair<String,String>("Personal Services Income","Personal Services Income"));
		al.add(new Pair<String,String>("Business Income","Business Income"));
		al.add(new Pair<String,String>("Assessable Government Industry Payment","Assessable Government Industry Payment"));
		// This entry and the one above differ only by "Assessable Government Industry" versus
		// "Non-Assessable Government". Comparisons must use the full text.
		al.add(new Pair<String,String>("Non-Assessable Government Payment","Non-Assessable Government Payment"));
		al.add(new Pair<String,String>("Capital Gain","Capital Gain"));
		al.add(new Pair<String,String>("Other Income","Other Income"));

		ObservableList<Pair<String,String>> ol = FXCollections.observableArrayList(al);
		this.setItems(ol);
	}

}
