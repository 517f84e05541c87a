/*
 * Fills a combo with an empty pair and two rate pairs, each a decimal-fraction string with a
 * percent label. setItems then replaces the combo's earlier items with these.
 */
package au.com.zalrotro.tr2022;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

public class ZalrotroLabelCTR0013TaxRate2021Combo extends ZalrotroLabelBlankNoYesCombo
{
	public ZalrotroLabelCTR0013TaxRate2021Combo() throws Exception
	{}

	@Override
	public void setDefaultItems()
	{
		ArrayList<Pair<String, String>> items = new ArrayList();
		items.add(new Pair<>("", ""));
		// The key is the percentage over 100, so 26% becomes 0.26, where the 2020 combo has 0.275
		// in this slot.
		items.add(new Pair<>("0.26", "26%"));
		items.add(new Pair<>("0.30", "30%"));
		ObservableList<Pair<String, String>> defaultItems = FXCollections.observableArrayList(items);
		this.setItems(defaultItems);
	}

}
