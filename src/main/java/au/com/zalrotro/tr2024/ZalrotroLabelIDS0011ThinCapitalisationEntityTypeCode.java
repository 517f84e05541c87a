/*
 * A selector for thin capitalisation entity types, offering a blank entry and seven numbered codes
 * with descriptive labels. It reuses the blank/no/yes combo base while supplying its own list.
 */
package au.com.zalrotro.tr2024;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

public class ZalrotroLabelIDS0011ThinCapitalisationEntityTypeCode extends ZalrotroLabelBlankNoYesCombo {

	public ZalrotroLabelIDS0011ThinCapitalisationEntityTypeCode() throws Exception {

        super();

    }
	
	/**
	 * The inherited items are replaced by these eight entries, in this order.
	 */
	public void setDefaultItems () {

        ArrayList<Pair<String, String>> items = new ArrayList<>();

        // The blank first entry permits no selection.
        items.add(new Pair<String, String>("", ""));
        // Keys run from "1" to "7" and are the values the combo holds. Some labels end in "...",
        // so the full wording is not shown.
        items.add(new Pair<String, String>("1", "1 = General class investors under subsection 820-46(2)"));
        items.add(new Pair<String, String>("2", "2 = Outward investing financial entity (non-ADI) under subsection 820-85(2) and investing financial entity (non-ADI) under subsection 820-583(3)"));
        items.add(new Pair<String, String>("3", "3 = Inward investing financial entity (non-ADI) under subsections..."));
        items.add(new Pair<String, String>("4", "4 = Outward investing entity (ADI) under subsections 820-300(2) and 820-583(7), sections 820-587 and 820-609"));
        items.add(new Pair<String, String>("5", "5 = Inward investing entity (ADI) under subsections 820-395(2) and 820-609(4)"));
        items.add(new Pair<String, String>("6", "6 = Inward investment vehicle (general) or inward investor (general) and is not also an outward investor..."));
        items.add(new Pair<String, String>("7", "7 = Outward investor (general) (including..."));
        
        // The list is wrapped in an ObservableList and set on the combo as one unit.
        ObservableList<Pair<String, String>> itemslist = FXCollections.observableArrayList(items);
        setItems(itemslist);

    }
}
