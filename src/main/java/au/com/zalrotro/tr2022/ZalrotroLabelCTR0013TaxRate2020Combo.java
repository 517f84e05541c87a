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

public class ZalrotroLabelCTR0013TaxRate2020Combo extends ZalrotroLabelBlankNoYesCombo
{
	public ZalrotroLabelCTR0013TaxRate2020Combo() throws Exception
	{}

	@Override
	public void setDefaultItems()
	{
		ArrayList<Pair<String, String>> items = new ArrayList();
		items.add(new Pair<>("", ""));
		// The key is the label's percentage divided by 100, so 27.5% is stored as 0.275.
		items.add(new Pair<>("0.275", "27.5%"));
		items.add(new Pair<>("0.30", "30%"));
		ObservableList<Pair<String, String>> defaultItems = FXCollections.observableArrayList(items);
		this.setItems(defaultItems);
	}
}
