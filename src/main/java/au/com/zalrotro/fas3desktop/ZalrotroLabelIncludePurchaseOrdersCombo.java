package au.com.zalrotro.fas3desktop;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

/**
 * Almost identical to Quotes combo but has a different label, hence this class
 */
public class ZalrotroLabelIncludePurchaseOrdersCombo extends ZalrotroLabelIncludeQuotesCombo {

    /**
     * Only the labels differ from the parent; the rest of the behaviour is inherited.
     */
    public ZalrotroLabelIncludePurchaseOrdersCombo() throws Exception {
        super();
    }

    @Override
    public void setDefaultItems() {

        ArrayList<Pair<String, String>> pairs = new ArrayList<>();

        // Keys match the parent's true, false and only, so code that reads the value handles both
        // combos alike; there is no blank entry.
        pairs.add(new Pair<>("true", "Display purchase orders"));
        pairs.add(new Pair<>("false", "Hide purchase orders"));
        pairs.add(new Pair<>("only", "Only purchase orders"));

        ObservableList<Pair<String, String>> ol = FXCollections.observableArrayList(pairs);

        setItems(ol);
    }
}
