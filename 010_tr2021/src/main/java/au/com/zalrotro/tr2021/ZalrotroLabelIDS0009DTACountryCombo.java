package au.com.zalrotro.tr2021;

import au.com.zalrotro.tr2018.ZalrotroLabelCountryCombo;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

/**
 * Country combobox whose default items are a fixed list of country code/name pairs,
 * starting with an empty entry.
 */
public class ZalrotroLabelIDS0009DTACountryCombo extends ZalrotroLabelCountryCombo {

	public ZalrotroLabelIDS0009DTACountryCombo() throws Exception {
		super();
	}

	
	@Override
	public void setDefaultItems() {
		// A leading empty pair lets the combo show no country selected.
		ArrayList<Pair<String, String>> list = new ArrayList<>();
		/**
		  Switzerland (ch)
		  Germany (de)
		  Finland (fi)
		  France (fr)
		  United Kingdom (gb)
		  Japan (jp)
		  Norway (no)
		  New Zealand (nz)
		  United States (us)
		  South Africa (za)
		 */
		list.add(new Pair<>("", ""));
		// Each pair is a lower-case code then an upper-case name, ordered by code.
		list.add(new Pair<>("ch", "SWITZERLAND"));
		list.add(new Pair<>("de", "GERMANY"));
		list.add(new Pair<>("fi", "FINLAND"));
		list.add(new Pair<>("fr", "FRANCE"));
		list.add(new Pair<>("gb", "UNITED KINGDOM"));
		list.add(new Pair<>("jp", "JAPAN"));
		list.add(new Pair<>("no", "NORWAY"));
		list.add(new Pair<>("nz", "NEW ZEALAND"));
		list.add(new Pair<>("us", "UNITED STATES"));
		list.add(new Pair<>("za", "SOUTH AFRICA"));
		
		// setItems replaces all existing items, so each call resets the combo to exactly these
		// eleven entries.
		ObservableList<Pair<String, String>> ol = FXCollections.observableArrayList(list);
		setItems(ol);
	}

}
