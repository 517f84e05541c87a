/*
 * Replaces the parent's default self-education deduction codes with five choices: blank, Decline
 * in value, Repair expenses, Car expenses and Other. In each pair the key and value are the same
 * text.
 */
package au.com.zalrotro.tr2023;

import au.com.zalrotro.tr2019.ZalrotroLabelDeductionSelfEducationCodeCombo;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

public class ZalrotroLabelDeductionSelfEducationCode2023Combo extends ZalrotroLabelDeductionSelfEducationCodeCombo {

    public ZalrotroLabelDeductionSelfEducationCode2023Combo() throws Exception { }

    @Override
    public void setDefaultItems() {
        ArrayList<Pair<String, String>> pairs = new ArrayList<Pair<String,  String>>();

        // The empty pair comes first so the combo can hold no code.
        pairs.add(new Pair<String, String>("", ""));
        pairs.add(new Pair<String, String>("Decline in value", "Decline in value"));
        pairs.add(new Pair<String, String>("Repair expenses", "Repair expenses"));
        pairs.add(new Pair<String, String>("Car expenses", "Car expenses"));
        pairs.add(new Pair<String, String>("Other", "Other"));

        ObservableList<Pair<String, String>> ol = FXCollections.observableArrayList(pairs);
        setItems(ol);
    }
}
