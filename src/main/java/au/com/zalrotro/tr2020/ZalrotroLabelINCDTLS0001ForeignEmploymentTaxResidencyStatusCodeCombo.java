/*
 * Lists the residency statuses for a foreign employment entry: a blank pair followed by four
 * statuses whose key and text are the same string. setDefaultItems builds a new list on each call
 * and passes it to setItems, so the order added here is the order of the items.
 */
package au.com.zalrotro.tr2020;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

public class ZalrotroLabelINCDTLS0001ForeignEmploymentTaxResidencyStatusCodeCombo extends ZalrotroLabelBlankNoYesCombo {
	
	public ZalrotroLabelINCDTLS0001ForeignEmploymentTaxResidencyStatusCodeCombo() throws Exception {
		super(); }
	
	@Override
	public void setDefaultItems() {
		ArrayList<Pair<String, String>> pl = new ArrayList<Pair<String, String>>();
		pl.add(new Pair(""
				, ""
				));
		pl.add(new Pair("Australian resident"
				, "Australian resident"
				));
		pl.add(new Pair("Changed residence"
				, "Changed residence"
				));
		pl.add(new Pair("Resident of another country"
				, "Resident of another country"
				));
		pl.add(new Pair("Timor-Leste resident"
				, "Timor-Leste resident"
				));
		ObservableList<Pair<String, String>> ol = FXCollections.observableArrayList(pl);
		this.setItems(ol);
	}

}
