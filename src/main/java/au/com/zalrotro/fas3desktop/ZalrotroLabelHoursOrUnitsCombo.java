/*
 * Offers a blank choice plus two ways of counting a matched rule: by its hours or quantity, or as
 * one unit each time the rule fires.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

public class ZalrotroLabelHoursOrUnitsCombo extends ZalrotroLabelBlankNoYesCombo {

    public ZalrotroLabelHoursOrUnitsCombo()  throws Exception {
        super();
    }
    @Override
    public void setDefaultItems() {

        ArrayList<Pair<String,String>> pairs = new ArrayList<>();

        pairs.add(new Pair<>("",""));
        pairs.add(new Pair<>("hours","Hours/quantity of matched rule"));
        pairs.add(new Pair<>("units","1 unit when rule triggered"));

        // Wrapped as an observable list, the form setItems takes.
        ObservableList<Pair<String,String>> ol = FXCollections.observableArrayList(pairs);

        setItems(ol);

    }
}
