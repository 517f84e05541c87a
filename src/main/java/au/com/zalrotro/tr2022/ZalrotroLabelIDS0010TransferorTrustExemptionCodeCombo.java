package au.com.zalrotro.tr2022;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

public class ZalrotroLabelIDS0010TransferorTrustExemptionCodeCombo extends ZalrotroLabelBlankNoYesCombo {

	public ZalrotroLabelIDS0010TransferorTrustExemptionCodeCombo() throws Exception {
		super();
	}

	/**
	 * Replaces the parent's items with exemption codes 1 to 7.
	 */
	@Override
	public void setDefaultItems() {
		ArrayList<Pair<String, String>> pairs = new ArrayList<Pair<String, String>>();
		
		// The leading empty entry means nothing is chosen, which is not the same as choosing 7.
		pairs.add     (new Pair<String, String>("", ""));
		// The first value is the bare digit; the label adds the section reference.
		pairs.add     (new Pair<String, String>("1", "1 = TransferorTrustExemption1 - 102AAT(1)(a)(i)(A) to (D)"));
		pairs.add     (new Pair<String, String>("2", "2 = TransferorTrustExemption2 - 102AAT(1)(a)(i)(A) to (C) and (E)"));
		pairs.add     (new Pair<String, String>("3", "3 = TransferorTrustExemption3 - 102AAT(1)(a)(i)(A) to (C) and (F)"));
		pairs.add     (new Pair<String, String>("4", "4 = TransferorTrustExemption4 - 102AAT(1)(a)(ii)(A) to (C)"));
		pairs.add     (new Pair<String, String>("5", "5 = TransferorTrustExemption5 - 102AAT(1)(a)(ii)(A), (B) and (D)"));
		pairs.add     (new Pair<String, String>("6", "6 = TransferorTrustExemption6 - 102AAZE"));
		// Code 7 is an explicit choice stating that no exemption applies.
		pairs.add     (new Pair<String, String>("7", "7 = No exemption code applies"));

		ObservableList<Pair<String, String>> ol = FXCollections.observableArrayList(pairs);
		
		this.setItems(ol);
	}
}
