/*
 * A vertical labelled combo whose choices are replaced by an apportionment method list: a blank
 * entry, then three key and text pairs.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesComboVertical;
import au.com.zalrotro.widget.ZalrotroLabelPairComboController;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

public class ZalrotroLabelApportionmentMethodComboVertical extends ZalrotroLabelBlankNoYesComboVertical {

        public ZalrotroLabelApportionmentMethodComboVertical() throws Exception {

        // The superclass has already loaded the view with its controller: only the items change.
        ArrayList<Pair<String, String>> pairs = new ArrayList<Pair<String, String>>();
        // In each Pair the key comes first and its text second, for example "direct" with "Direct
        // (100%)"; the empty pair gives a blank choice.
        pairs.add(new Pair("", ""));
        pairs.add(new Pair("apportioned", "Apportioned"));
        pairs.add(new Pair("direct", "Direct (100%)"));
        pairs.add(new Pair("manual", "Manual apportionment"));
        ObservableList<Pair<String, String>> ol = FXCollections.observableArrayList(pairs);

        ((ZalrotroLabelPairComboController) controller).setItems(ol);
    }

}
