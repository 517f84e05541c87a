/*
 * Gives the industry production type combo three choices, blank, Primary and Non-Primary, in place
 * of the parent's yes/no items. Each key equals its label.
 */
package au.com.zalrotro.tr2026;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

public class ZalrotroLabelINCDTLS0007IncomeIndustryProductionTypeCombo extends ZalrotroLabelBlankNoYesCombo {
	public ZalrotroLabelINCDTLS0007IncomeIndustryProductionTypeCombo() throws Exception {
		super();
	}

	@Override
	public void setDefaultItems() {
		ArrayList<Pair<String,String>> al = new ArrayList<Pair<String,String>>();

		al.add(new Pair<String,String>("",""));
		al.add(new Pair<String,String>("Primary","Primary"));
		// The hyphen is part of the stored value, so "Non-Primary" must be matched exactly.
		al.add(new Pair<String,String>("Non-Primary","Non-Primary"));

		ObservableList<Pair<String,String>> ol = FXCollections.observableArrayList(al);
		this.setItems(ol);
	}

}
