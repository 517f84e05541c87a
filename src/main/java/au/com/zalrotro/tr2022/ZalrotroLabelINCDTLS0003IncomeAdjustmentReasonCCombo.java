package au.com.zalrotro.tr2022;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

public class ZalrotroLabelINCDTLS0003IncomeAdjustmentReasonCCombo extends ZalrotroLabelBlankNoYesCombo {

	public ZalrotroLabelINCDTLS0003IncomeAdjustmentReasonCCombo() throws Exception {
		super();
	}

	/**
	 * Replaces the parent's items with the adjustment reasons.
	 */
	@Override
	public void setDefaultItems() {
		ArrayList<Pair<String, String>> pairs = new ArrayList<Pair<String, String>>();
		
		// The leading empty entry lets the field stay unset.
		pairs.add     (new Pair<String, String>("", ""));
		// Here the first value is a short phrase and the second a longer sentence, so changing one
		// does not change the other.
		pairs.add     (new Pair<String, String>("Child account", "Child or minor's account"));
		pairs.add     (new Pair<String, String>("Joint account partner", "Joint account with my spouse/partner"));
		pairs.add     (new Pair<String, String>("Joint account individual", "Joint account with another person"));
		pairs.add     (new Pair<String, String>("Joint account non-individual", "Joint account with a non-individual entity e.g. a company"));
		pairs.add     (new Pair<String, String>("Unknown amount", "This amount doesn't belong to me"));
		pairs.add     (new Pair<String, String>("Duplicate amount", "This amount is duplicated"));
		pairs.add     (new Pair<String, String>("Previously declared", "Interest was declared in another income year (Previously declared)"));
		pairs.add     (new Pair<String, String>("Incorrect amount", "Incorrect amount reported by bank/financial institution"));
		pairs.add     (new Pair<String, String>("Family law agreement", "Family law agreement"));
		// The label for Other asks the user to specify why.
		pairs.add     (new Pair<String, String>("Other", "Other (Specify why)"));

		
		ObservableList<Pair<String, String>> ol = FXCollections.observableArrayList(pairs);
		
		this.setItems(ol);
	}
}
