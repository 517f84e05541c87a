/*
 * Offers the calculation method choices for a rule, replacing the parent's default items with a
 * blank entry and three methods.
 */
package au.com.zalrotro.fas3desktop.hosted;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

public class ZalrotroLabelCalculationRuleMethodCombo extends ZalrotroLabelBlankNoYesCombo {
    public ZalrotroLabelCalculationRuleMethodCombo() throws Exception {
        super();
    }

    @Override
    public void setDefaultItems() {
        // Each Pair holds a stored key and its displayed label; the blank pair comes first so that
        // no method can be chosen.
        ArrayList<Pair<String, String>> pairs = new ArrayList<>();

        pairs.add(new Pair("", ""));
        pairs.add(new Pair( "fifo", "First in first out" ));
        pairs.add(new Pair( "balance", "Balance the calculated journal to zero" ));
        pairs.add(new Pair( "standard", "Standard rate" ));

        ObservableList<Pair<String, String>> ol = FXCollections.observableArrayList(pairs);
        this.setItems(ol);
    }
}
