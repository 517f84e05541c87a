/*
 * Lists the other income type choices: a blank pair, eleven named types, and "Other" as the last
 * entry. Each pair uses the same string as key and text. setDefaultItems builds the list on each
 * call and passes it to setItems as an observable list.
 */
package au.com.zalrotro.tr2020;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

public class ZalrotroLabelOtherIncomeTypeCodeCombo extends ZalrotroLabelBlankNoYesCombo {
	
	public ZalrotroLabelOtherIncomeTypeCodeCombo() throws Exception {
		super(); }
	
	@Override
	public void setDefaultItems() {
		ArrayList<Pair<String, String>> pl = new ArrayList<Pair<String, String>>();
		pl.add(new Pair(""
				, ""
				));
		// There are thirteen pairs in all, counting the blank one.
		pl.add(new Pair("ATO interest"
				, "ATO interest"
				));
		pl.add(new Pair("Assessable balancing adjustment"
				, "Assessable balancing adjustment"
				));
		pl.add(new Pair("Bonuses from life insurance and friendly societies"
				, "Bonuses from life insurance and friendly societies"
				));
		pl.add(new Pair("Financial investments"
				, "Financial investments"
				));
		pl.add(new Pair("Foreign exchange"
				, "Foreign exchange"
				));
		pl.add(new Pair("Forestry managed investments"
				, "Forestry managed investments"
				));
		pl.add(new Pair("Reimbursements of tax-related expenses or election expenses"
				, "Reimbursements of tax-related expenses or election expenses"
				));
		pl.add(new Pair("Special professional income"
				, "Special professional income"
				));
		pl.add(new Pair("Traditional securities"
				, "Traditional securities"
				));
		pl.add(new Pair("Winnings"
				, "Winnings"
				));
		pl.add(new Pair("Work in progress"
				, "Work in progress"
				));
		// "Other" is added after every named type, so it always ends the list; a new type should
		// go above this pair to keep it last.
		pl.add(new Pair("Other"
				, "Other"
				));
		ObservableList<Pair<String, String>> ol = FXCollections.observableArrayList(pl);
		this.setItems(ol);
	}

}
