/*
 * A selector for financial entity types, offering a blank entry and five lettered codes from "a"
 * to "e". It extends the blank/no/yes combo but replaces its items.
 */
package au.com.zalrotro.tr2024;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

public class ZalrotroLabelIDS0011LiabilitiesFinancialEntityTypeC extends ZalrotroLabelBlankNoYesCombo {

    public ZalrotroLabelIDS0011LiabilitiesFinancialEntityTypeC() throws Exception {

        super();

    }

	/**
	 * This overrides the inherited items with these six entries.
	 */
	public void setDefaultItems () {

        ArrayList<Pair<String, String>> items = new ArrayList<>();

        // The blank entry comes first so the field can be left empty.
        items.add(new Pair<String, String>("", ""));
        // Keys here are lowercase letters rather than numbers. Labels ending in "..." are
        // shortened versions of longer descriptions.
        items.add(new Pair<String, String>("a", "a = entity registered under the Financial Sector (Collection of Data) Act 2001..."));
        items.add(new Pair<String, String>("b", "b = a securitisation vehicle"));
        items.add(new Pair<String, String>("c", "c = a financial services licensee under the Corp Act 2001 whose..."));
        items.add(new Pair<String, String>("d", "d = a financial services licensee whose licence covers dealings in..."));
        items.add(new Pair<String, String>("e", "e = entity registered under the Financial Sector (Collection of Data) Act 2001 and carries on..."));
        
        ObservableList<Pair<String, String>> itemslist = FXCollections.observableArrayList(items);
        setItems(itemslist);

    }
} // ZalrotroLabelIDS0011LiabilitiesFinancialEntityTypeC()
