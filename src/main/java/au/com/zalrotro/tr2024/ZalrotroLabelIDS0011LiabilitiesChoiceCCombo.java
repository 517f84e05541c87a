/*
 * A selector offering a blank entry and two numbered choice codes, each with a descriptive label.
 * It reuses the blank/no/yes combo base but replaces its items.
 */
package au.com.zalrotro.tr2024;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

public class ZalrotroLabelIDS0011LiabilitiesChoiceCCombo extends ZalrotroLabelBlankNoYesCombo {

	public ZalrotroLabelIDS0011LiabilitiesChoiceCCombo() throws Exception {

        super();

    }
	
	/**
	 * This replaces the inherited blank/no/yes items with these three entries.
	 */
	public void setDefaultItems () {

        ArrayList<Pair<String, String>> items = new ArrayList<>();

        // The blank entry allows the field to stay unset. The keys "1" and "2" are the values the
        // combo holds, while the longer text is the label.
        items.add(new Pair<String, String>("", ""));
        items.add(new Pair<String, String>("1", "1 = Entity made a choice under 820-46(4)"));
        items.add(new Pair<String, String>("2", "2 = Entity was taken to have made a choice under 820-46(5) due to the operation of 820-46(5)"));
        
        ObservableList<Pair<String, String>> itemslist = FXCollections.observableArrayList(items);
        setItems(itemslist);
    }
}
