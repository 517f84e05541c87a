/*
 * A selector for financing-arrangement term types with a blank entry and seven numbered codes. It
 * replaces the items of the blank/no/yes base combo.
 */
package au.com.zalrotro.tr2024;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

public class ZalrotroLabelIDS0011LiabilitiesConduitFinancerFinancingArrangementTypeCCombo extends ZalrotroLabelBlankNoYesCombo {
	
	public ZalrotroLabelIDS0011LiabilitiesConduitFinancerFinancingArrangementTypeCCombo() throws Exception {

        super();

    }

	/**
	 * The inherited items are replaced by a blank entry and keys "1" to "7", in that order.
	 */
	public void setDefaultItems () {

        ArrayList<Pair<String, String>> items = new ArrayList<>();

        // Keeping the blank entry first leaves an empty choice available.
        items.add(new Pair<String, String>("", ""));
        items.add(new Pair<String, String>("1", "1 = Terms relating to the amount of debt"));
        items.add(new Pair<String, String>("2", "2 = Terms relating to the recovery of reasonable administrative costs"));
        items.add(new Pair<String, String>("3", "3 = Terms relating to the recovery of costs associated with hedging interest rate risk in respect of the ultimate debt interest"));
        // Codes 4 to 7 are not separate terms. Each stands for a combination of codes 1 to 3; for
        // example, "5" covers 1, 2 and 3 together.
        items.add(new Pair<String, String>("4", "4 = Terms covered by 1 and 2"));
        items.add(new Pair<String, String>("5", "5 = Terms covered by 1, 2 and 3"));
        items.add(new Pair<String, String>("6", "6 = Terms covered by 2 and 3"));
        items.add(new Pair<String, String>("7", "7 = Terms covered by 1 and 3"));
        
        ObservableList<Pair<String, String>> itemslist = FXCollections.observableArrayList(items);
        setItems(itemslist);

    }

}
