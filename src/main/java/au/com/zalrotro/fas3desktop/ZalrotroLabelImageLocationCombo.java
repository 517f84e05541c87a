/*
 * Offers the page position for placing an image in a combo with a blank first entry.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

public class ZalrotroLabelImageLocationCombo extends ZalrotroLabelBlankNoYesCombo {

    public ZalrotroLabelImageLocationCombo() throws Exception {
        super();
    }
    @Override
    public void setDefaultItems() {

        ArrayList<Pair<String,String>> pairs = new ArrayList<>();

        pairs.add(new Pair<>("",""));
        // Keys follow all_<row>_<column>, with rows top, mid and bottom and columns left, centre
        // and right, giving nine positions that cover a three by three grid on every page.
        pairs.add(new Pair<>("all_top_right","All pages top right"));
        pairs.add(new Pair<>("all_top_left","All pages top left"));
        pairs.add(new Pair<>("all_bottom_right","All pages bottom right"));
        pairs.add(new Pair<>("all_bottom_left","All pages bottom left"));

        pairs.add(new Pair<>("all_mid_right","All pages middle right"));
        pairs.add(new Pair<>("all_mid_left","All pages middle left"));
        pairs.add(new Pair<>("all_top_centre","All pages top centre"));

        pairs.add(new Pair<>("all_bottom_centre","All pages bottom centre"));
        pairs.add(new Pair<>("all_mid_centre","All pages centre"));


        // Wrapped as an observable list, the form setItems takes.
        ObservableList<Pair<String,String>> ol = FXCollections.observableArrayList(pairs);

        setItems(ol);

    }
}
