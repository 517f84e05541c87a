/*
 * Supplies the reasons for adjusting a pre-filled income amount, replacing the INCDTLS0003
 * parent's list. Each key is a short code phrase and each value a longer explanation. The blank
 * pair comes first and "Other" last. The order of the adds is the order passed to setItems.
 */
package au.com.zalrotro.tr2023;

import au.com.zalrotro.tr2022.ZalrotroLabelINCDTLS0003IncomeAdjustmentReasonCCombo;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

public class ZalrotroLabelINCDTLS0004IncomeAdjustmentReasonCCombo extends ZalrotroLabelINCDTLS0003IncomeAdjustmentReasonCCombo {

    public ZalrotroLabelINCDTLS0004IncomeAdjustmentReasonCCombo() throws Exception {
    }

    @Override
    public void setDefaultItems() {
        ArrayList<Pair<String, String>> pairs = new ArrayList<Pair<String,  String>>();
        // The empty pair lets the combo hold no reason.
        pairs.add(new Pair<String, String>("", ""));
        // The first four reasons cover who shares the account: child, spouse or partner, another
        // person, or a non-individual entity.
        pairs.add(new Pair<String, String>("Child account", "Child or minor's account"));
        pairs.add(new Pair<String, String>("Joint account partner", "Joint account with my spouse/partner"));
        pairs.add(new Pair<String, String>("Joint account individual", "Joint account with another person"));
        pairs.add(new Pair<String, String>("Joint account non-individual", "Joint account with a non-individual entity e.g. a company"));
        pairs.add(new Pair<String, String>("Unknown amount", "This amount doesn't belong to me"));
        pairs.add(new Pair<String, String>("Duplicate amount", "This amount is duplicated"));

        // These four reasons cover amounts declared in another year, misreported, covered by a
        // family law agreement or belonging to a foreign resident.
        pairs.add(new Pair<String, String>("Previously declared", "Interest was declared in another income year (Previously declared)"));
        pairs.add(new Pair<String, String>("Incorrect amount", "Incorrect amount reported by bank/financial institution"));
        pairs.add(new Pair<String, String>("Family law agreement", "Family law agreement"));
        pairs.add(new Pair<String, String>("Foreign resident", "Foreign resident"));

        // "Other" is kept last. Its value asks the user to specify why.
        pairs.add(new Pair<String, String>("Other", "Other (Specify why)"));
        ObservableList<Pair<String, String>> ol = FXCollections.observableArrayList(pairs);
        setItems(ol);
    }
}
