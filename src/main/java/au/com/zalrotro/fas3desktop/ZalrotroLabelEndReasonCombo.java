/*
 * Offers employment end reasons in a combo, with a blank first entry for no reason.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

public class ZalrotroLabelEndReasonCombo extends ZalrotroLabelBlankNoYesCombo {
    public ZalrotroLabelEndReasonCombo() throws Exception {
        super();
    }
    @Override
    public void setDefaultItems() {

        ArrayList<Pair<String, String>> pairs = new ArrayList<>();

        pairs.add(new Pair<>("",""));
        // Keys equal their labels, so the stored value is the same uppercase text the user sees,
        // for example RESIGNED.
        pairs.add(new Pair<>("RESIGNED","RESIGNED"));
        pairs.add(new Pair<>("RETIREMENT","RETIREMENT"));
        pairs.add(new Pair<>("DEATH","DEATH"));
        pairs.add(new Pair<>("DISABLEMENT","DISABLEMENT"));
        pairs.add(new Pair<>("LWOP","LWOP"));
        pairs.add(new Pair<>("PARENTAL","PARENTAL"));
        pairs.add(new Pair<>("TRANSFER","TRANSFER"));
        pairs.add(new Pair<>("OTHER","OTHER"));

        // Wrapped as an observable list, the form setItems takes.
        ObservableList<Pair<String, String>> ol = FXCollections.observableArrayList(pairs);
        setItems(ol);

    }
}
