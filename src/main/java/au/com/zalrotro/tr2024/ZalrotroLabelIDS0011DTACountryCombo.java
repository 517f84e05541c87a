/*
 * A country selector whose choices are replaced by a fixed list of eleven countries plus a blank
 * entry. Each entry pairs a two-letter lowercase code with an upper-case name.
 */
package au.com.zalrotro.tr2024;

import au.com.zalrotro.tr2021.ZalrotroLabelIDS0009DTACountryCombo;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

public class ZalrotroLabelIDS0011DTACountryCombo extends ZalrotroLabelIDS0009DTACountryCombo {

	public ZalrotroLabelIDS0011DTACountryCombo() throws Exception {
	    super();
	}
	
	/**
	 * This overrides the inherited item list entirely. Entries are built in order and set as one
	 * observable list.
	 */
	public void setDefaultItems () {
		ArrayList<Pair<String, String>> items = new ArrayList<>();
		
		// A blank key and label let the field be left empty and come first.
		items.add(new Pair<String, String>("", ""));
		// Entries are ordered by their code, from "ch" to "za", not by the displayed name.
		items.add(new Pair<String, String>("ch", "SWITZERLAND"));
		items.add(new Pair<String, String>("de", "GERMANY"));
		items.add(new Pair<String, String>("fi", "FINLAND"));
		items.add(new Pair<String, String>("fr", "FRANCE"));
		items.add(new Pair<String, String>("gb", "UNITED KINGDOM"));
		items.add(new Pair<String, String>("is", "ICELAND"));
		items.add(new Pair<String, String>("jp", "JAPAN"));
		items.add(new Pair<String, String>("no", "NORWAY"));
		items.add(new Pair<String, String>("nz", "NEW ZEALAND"));
		items.add(new Pair<String, String>("us", "UNITED STATES"));
		items.add(new Pair<String, String>("za", "SOUTH AFRICA"));

        // Wrapping the list in an ObservableList lets the combo track later edits to it.
        ObservableList<Pair<String, String>> itemslist = FXCollections.observableArrayList(items);
        setItems(itemslist);
	}
	
}
