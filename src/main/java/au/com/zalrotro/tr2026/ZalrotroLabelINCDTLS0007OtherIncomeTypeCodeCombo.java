/*
 * Supplies the other income type combo with a blank entry and thirteen fixed categories, replacing
 * the yes/no items it inherits. Key and label are the same text in every pair, so the stored value
 * is the full phrase. The first eleven named categories run in alphabetical order, from "ATO
 * interest" to "Work in progress". The last two are added after them out of order.
 */
package au.com.zalrotro.tr2026;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

public class ZalrotroLabelINCDTLS0007OtherIncomeTypeCodeCombo extends ZalrotroLabelBlankNoYesCombo {
	public ZalrotroLabelINCDTLS0007OtherIncomeTypeCodeCombo() throws Exception {
		super();
	}

	@Override
	public void setDefaultItems() {
		ArrayList<Pair<String,String>> al = new ArrayList<Pair<String,String>>();

		// The empty pair keeps "nothing chosen" available as the first option.
		al.add(new Pair<String,String>("",""));
		// Comes before "Assessable" because the ordering is by character code, and uppercase "T"
		// sorts before lowercase "s".
		al.add(new Pair<String,String>("ATO interest","ATO interest"));
		al.add(new Pair<String,String>("Assessable balancing adjustment","Assessable balancing adjustment"));
		al.add(new Pair<String,String>("Bonuses from life insurance and friendly societies","Bonuses from life insurance and friendly societies"));
		al.add(new Pair<String,String>("Financial investments","Financial investments"));
		al.add(new Pair<String,String>("Foreign exchange","Foreign exchange"));
		al.add(new Pair<String,String>("Forestry managed investments","Forestry managed investments"));
		al.add(new Pair<String,String>("Reimbursements of tax-related expenses or election expenses","Reimbursements of tax-related expenses or election expenses"));
		al.add(new Pair<String,String>("Special professional income","Special professional income"));
		al.add(new Pair<String,String>("Traditional securities","Traditional securities"));
		al.add(new Pair<String,String>("Winnings","Winnings"));
		al.add(new Pair<String,String>("Work in progress","Work in progress"));
		// Placed after "Work in progress" even though it would sort earlier. New items need a
		// deliberate position, not just an alphabetical one.
		al.add(new Pair<String,String>("Taxable Payments and Other Third Party Reported Income","Taxable Payments and Other Third Party Reported Income"));
		// "Other" is last as the catch-all choice.
		al.add(new Pair<String,String>("Other","Other"));

		ObservableList<Pair<String,String>> ol = FXCollections.observableArrayList(al);
		this.setItems(ol);
	}

}
