/*
 * Offers a three-way choice for quotes: display them, hide them, or show only them.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

public class ZalrotroLabelIncludeQuotesCombo extends ZalrotroLabelBlankNoYesCombo {

	public ZalrotroLabelIncludeQuotesCombo() throws Exception {
		super();
	}

	@Override
	public void setDefaultItems() {
		
		ArrayList<Pair<String, String>> pairs = new ArrayList<>();
    	
    	// Unlike the blank-first combos, no empty pair is added; the keys true, false and only are
    	// the stored values.
    	pairs.add(new Pair<>("true","Display quotes"));
    	pairs.add(new Pair<>("false","Hide quotes"));
    	pairs.add(new Pair<>("only","Only quotes"));
    	
    	ObservableList<Pair<String, String>> ol = FXCollections.observableArrayList(pairs); 
    	
		setItems(ol);

	}

}
