/*
 * Supplies the trust organisation type choices for the TRT0011 combo, overriding the parent's
 * setDefaultItems. Each key is a three-digit code string and each value its label. A blank pair
 * comes first. The codes are not in numeric order, so the list order is simply the order of the
 * adds.
 */
package au.com.zalrotro.tr2023;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

public class ZalrotroLabelTRT0011OrganisationTypeCombo extends ZalrotroLabelBlankNoYesCombo {

    public ZalrotroLabelTRT0011OrganisationTypeCombo() throws Exception {
    }

    @Override
    public void setDefaultItems() {
        ArrayList<Pair<String, String>> pairs = new ArrayList<Pair<String,  String>>();
        // The blank pair lets the combo start with no organisation type chosen.
        pairs.add(new Pair<String, String>("", ""));
        // The codes are kept as strings, so leading zeros such as the one in "059" survive;
        // parsing them as numbers would turn "059" into 59.
        pairs.add(new Pair<String, String>("059", "Deceased Estate"));
        pairs.add(new Pair<String, String>("090", "Fixed Trust"));
        pairs.add(new Pair<String, String>("112", "Hybrid Trust"));
        // The three discretionary trust codes (072, 077, 071) are grouped by label rather than by
        // code value.
        pairs.add(new Pair<String, String>("072", "Discretionary Trust Services Management"));
        pairs.add(new Pair<String, String>("077", "Discretionary Trust Trading"));
        pairs.add(new Pair<String, String>("071", "Discretionary Trust Investment"));
        pairs.add(new Pair<String, String>("039", "Cash Management Trust"));
        pairs.add(new Pair<String, String>("089", "Fixed Unit Trust"));
        pairs.add(new Pair<String, String>("179", "Public Unit Trust Listed"));
        pairs.add(new Pair<String, String>("184", "Public Unit Trust Unlisted"));
        pairs.add(new Pair<String, String>("203", "Special Disability Trust"));
        pairs.add(new Pair<String, String>("232", "Testamentary trust"));
        // "233" is the final entry; adding codes after it extends the list in display order.
        pairs.add(new Pair<String, String>("233", "CCIV sub-fund trust"));
        ObservableList<Pair<String, String>> ol = FXCollections.observableArrayList(pairs);
        setItems(ol);
    }
}
