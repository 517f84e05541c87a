/*
 * Fills a combo box with licence fee levels, each a pair of a short employee-range code and a
 * label giving that range and its yearly fee, in place of the parent's default item list.
 */
package au.com.zalrotro.fas3desktop.hosted;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

public class ZalrotroLabelLicenseFeeLevelCombo extends ZalrotroLabelBlankNoYesCombo {
    public ZalrotroLabelLicenseFeeLevelCombo() throws Exception {
        super();
    }

    @Override
    public void setDefaultItems() {
        ArrayList<Pair<String, String>> l = new ArrayList<>();
        // The blank pair comes first so that no fee level need be selected.
        l.add(new Pair<String, String>("", ""));
        l.add(new Pair<String, String>("0to4", "up to 4 employees, $180 p.a."));
        l.add(new Pair<String, String>("5to9", "5 to 9 employees $360 p.a."));
        l.add(new Pair<String, String>("10to19", "10 to 19 employees $600 p.a."));
        l.add(new Pair<String, String>("20to49", "20 to 49 employees $900 p.a."));
        l.add(new Pair<String, String>("50to99", "50 to 99 employees $1,200 p.a."));

        // The items are wrapped in an observable list before being set on the combo.
        ObservableList<Pair<String, String>> ol = FXCollections.observableArrayList(l);

        this.setItems(ol);
    }
}
