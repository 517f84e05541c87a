/*
 * Lists the choices blank, 25% and 30%, overriding the parent's setDefaultItems.
 */
package au.com.zalrotro.tr2023;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

public class ZalrotroLabelCTR0014TaxRate2022Combo extends ZalrotroLabelBlankNoYesCombo {

    public ZalrotroLabelCTR0014TaxRate2022Combo() throws Exception {
    }

    @Override
    public void setDefaultItems() {
        ArrayList<Pair<String, String>> pairs = new ArrayList<Pair<String,  String>>();
        pairs.add(new Pair<String, String>("", ""));
        // The key is the fraction to five decimals: 0.25000 × 100 gives the 25% label paired with
        // it.
        pairs.add(new Pair<String, String>("0.25000", "25%"));
        pairs.add(new Pair<String, String>("0.30000", "30%"));
        ObservableList<Pair<String, String>> ol = FXCollections.observableArrayList(pairs);
        setItems(ol);
    }
}
