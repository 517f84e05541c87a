/*
 * Lists the trust organisation types for the TRT0008 form: a blank pair, then twelve three-digit
 * codes, each with a plain name as its text, such as key "090" with "Fixed Trust". setDefaultItems
 * passes the thirteen pairs to setItems as an observable list.
 */
package au.com.zalrotro.tr2020;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

public class ZalrotroLabelTRT0008OrganisationTypeCombo extends ZalrotroLabelBlankNoYesCombo {
	
	public ZalrotroLabelTRT0008OrganisationTypeCombo() throws Exception {
		super(); }
	
	@Override
	public void setDefaultItems() {
		ArrayList<Pair<String, String>> pl = new ArrayList<Pair<String, String>>();
		pl.add(new Pair(""
				, ""
				));
		// The pairs keep the order in which they are added here, not numeric order, so "112" comes
		// before "072". Keys are strings, so the leading zero in "059" is kept.
		pl.add(new Pair("059"
				, "Deceased Estate"
				));
		pl.add(new Pair("090"
				, "Fixed Trust"
				));
		pl.add(new Pair("112"
				, "Hybrid Trust"
				));
		pl.add(new Pair("072"
				, "Discretionary Trust Services Management"
				));
		pl.add(new Pair("077"
				, "Discretionary Trust Trading"
				));
		pl.add(new Pair("071"
				, "Discretionary Trust Investment"
				));
		pl.add(new Pair("039"
				, "Cash Management Trust"
				));
		pl.add(new Pair("089"
				, "Fixed Unit Trust"
				));
		pl.add(new Pair("179"
				, "Public Unit Trust Listed"
				));
		pl.add(new Pair("184"
				, "Public Unit Trust Unlisted"
				));
		pl.add(new Pair("203"
				, "Special Disability Trust"
				));
		pl.add(new Pair("232"
				, "Testamentary trust"
				));
		ObservableList<Pair<String, String>> ol = FXCollections.observableArrayList(pl);
		this.setItems(ol);
	}

}
