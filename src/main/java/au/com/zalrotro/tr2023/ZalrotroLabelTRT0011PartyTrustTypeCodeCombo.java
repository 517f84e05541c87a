/*
 * Supplies the party trust type code choices for the TRT0011 combo, replacing the parent's trust
 * share net code items. There is a blank pair and then 12 single-letter codes, from C to U in
 * alphabetical order. Each key is the bare letter and each value repeats it, followed by a dash
 * and the description. The pairs become an observable list in the same order before setItems is
 * called.
 */
package au.com.zalrotro.tr2023;

import au.com.zalrotro.tr2018.ZalrotroLabelTrustShareNetCodeCombo;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

public class ZalrotroLabelTRT0011PartyTrustTypeCodeCombo extends ZalrotroLabelTrustShareNetCodeCombo {

    public ZalrotroLabelTRT0011PartyTrustTypeCodeCombo() throws Exception {
    }

    @Override
    public void setDefaultItems() {
        ArrayList<Pair<String, String>> pairs = new ArrayList<Pair<String,  String>>();

        // The empty key makes "no trust type" a selectable first choice.
        pairs.add(new Pair<String, String>("", ""));
        // The key is the letter alone, for example "C", while the value "C - Special disability
        // trust" carries the description.
        pairs.add(new Pair<String, String>("C", "C - Special disability trust"));
        pairs.add(new Pair<String, String>("D", "D - Deceased estate"));
        pairs.add(new Pair<String, String>("E", "E - Testamentary trust"));
        pairs.add(new Pair<String, String>("F", "F - Fixed trust, other than a fixed unit trust, CCIV sub-fund trust, or public unit trust described in U, V, P or Q."));
        pairs.add(new Pair<String, String>("H", "H - Hybrid trust"));
        // I, S and T are all discretionary trusts; they differ only in the main source of income:
        // investment, service or management, and trading.
        pairs.add(new Pair<String, String>("I", "I - Discretionary trust - where the main source of income of the trust is from investment activities"));
        pairs.add(new Pair<String, String>("M", "M - Cash management unit trust"));
        // P and Q split public unit trusts into listed and unlisted. Both exclude cash management
        // unit trusts (code M) and CCIV sub-fund trusts.
        pairs.add(new Pair<String, String>("P", "P - Public unit trust (listed) other than a cash management unit trust or CCIV sub-fund trust"));
        pairs.add(new Pair<String, String>("Q", "Q - Public unit trust (unlisted) other than a cash management unit trust or CCIV sub-fund trust"));
        pairs.add(new Pair<String, String>("S", "S - Discretionary trust - where the main source of income of the trust is from service and/or management activities"));
        pairs.add(new Pair<String, String>("T", "T - Discretionary trust - where the main source of income of the trust is from trading activities"));
        // U closes the list and excludes the public unit trusts coded P and Q.
        pairs.add(new Pair<String, String>("U", "U - Fixed unit trust - other than a public unit trust described in P or Q"));

        ObservableList<Pair<String, String>> ol = FXCollections.observableArrayList(pairs);
        setItems(ol);
    }
}
