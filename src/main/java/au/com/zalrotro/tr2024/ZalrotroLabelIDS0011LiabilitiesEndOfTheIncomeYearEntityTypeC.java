/*
 * A selector for end-of-income-year entity types, offering a blank entry and eleven numbered codes
 * with descriptive labels. It extends the blank/no/yes combo but supplies its own list.
 */
package au.com.zalrotro.tr2024;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

public class ZalrotroLabelIDS0011LiabilitiesEndOfTheIncomeYearEntityTypeC extends ZalrotroLabelBlankNoYesCombo {

	public ZalrotroLabelIDS0011LiabilitiesEndOfTheIncomeYearEntityTypeC() throws Exception {

        super();

    }

	/**
	 * The inherited items are replaced with these twelve entries, kept in this order.
	 */
	public void setDefaultItems () {

        ArrayList<Pair<String, String>> items = new ArrayList<>();

        // The blank first entry lets the field stay unset.
        items.add(new Pair<String, String>("", ""));
        // Several labels end in "...", so the visible text is shortened. The key is the value the
        // combo holds.
        items.add(new Pair<String, String>("1", "1 = Early balancing outward investor (general) under subsections 820-85(2) and 820-583(2) and..."));
        items.add(new Pair<String, String>("2", "2 = Early balancing outward investor (financial) under subsections 820-85(2) and 820-583(3) and..."));
        items.add(new Pair<String, String>("3", "3 = Early balancing inward investment vehicle (general) under subsections 820-185(2) and 820-583(5) and..."));
        items.add(new Pair<String, String>("4", "4 = Early balancing inward investment vehicle (financial)  under subsections 820-185(2), 820-583(6) and 820-609(6) and..."));
        items.add(new Pair<String, String>("5", "5 = Early balancing inward investor (general) under subsection 820-185(2)"));
        items.add(new Pair<String, String>("6", "6 = Early balancing inward investor (financial) under subsection 820-185(2)"));
        items.add(new Pair<String, String>("7", "7 = Early balancing outward investing entity (ADI) under subsections 820-300(2), 820-583(7), 820-587 and 820-609"));
        items.add(new Pair<String, String>("8", "8 = Early balancing inward investing entity (ADI)  under subsections 820-395(2) and 820-609(4)"));
        // Codes 9 and 10 carry the same label text as codes 3 and 4, so only the key tells them
        // apart.
        items.add(new Pair<String, String>("9", "9 = Early balancing inward investment vehicle (general) under subsections 820-185(2) and 820-583(5) and..."));
        items.add(new Pair<String, String>("10", "10 = Early balancing inward investment vehicle (financial) under subsections 820-185(2), 820-583(6) and 820-609(6) and..."));
        // Code 11 is the only entry that does not describe an early balancing case.
        items.add(new Pair<String, String>("11", "11 = Australian plantation forestry entity."));
        
        // The list is wrapped as an ObservableList before being set on the combo.
        ObservableList<Pair<String, String>> itemslist = FXCollections.observableArrayList(items);
        setItems(itemslist);

    }

}
