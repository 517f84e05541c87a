/*
 * A blank/no/yes combo subclass whose appearance comes from an FXML file loaded with this combo as
 * its root. setDefaultItems fills it with a blank entry followed by six tax-timing election
 * choices, coded B to G. In each pair both halves hold the same text, so the shown text and the
 * stored value agree.
 */
package au.com.zalrotro.tr2022;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXMLLoader;
import javafx.util.Pair;

public class TaxReturnIDS0010TaxTimingMethodElectionsCombo extends ZalrotroLabelBlankNoYesCombo {

    public TaxReturnIDS0010TaxTimingMethodElectionsCombo() throws Exception {

        // getClass() resolves the file beside the runtime class, so a subclass in another package
        // would look for the file in its own package.
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnIDS0010TaxTimingMethodElectionsC.fxml"));
        fxmlLoader.setRoot(this);
        // No controller is set, so the layout needs none or names its own.
        fxmlLoader.load();


    }

    public void setDefaultItems() {

        ArrayList<Pair<String,String>> pairs = new ArrayList<>();
        // The blank pair comes first, giving the combo an empty choice at index 0.
        pairs.add(new Pair("",""));
        pairs.add(new Pair("B = Fair value method","B = Fair value method"));
        pairs.add(new Pair("C = Foreign exchange retranslation method - general election","C = Foreign exchange retranslation method - general election"));
        pairs.add(new Pair("D = Foreign exchange translation method - qualifying foreign exchange account(s) election","D = Foreign exchange translation method - qualifying foreign exchange account(s) election"));
        pairs.add(new Pair("E = Hedging financial arrangements method","E = Hedging financial arrangements method"));
        pairs.add(new Pair("F = Reliance on financial reports method","F = Reliance on financial reports method"));
        pairs.add(new Pair("G = No elections made","G = No elections made"));

        // The seven pairs are placed in a new observable list before being passed to setItems.
        ObservableList<Pair<String, String>> ol = FXCollections.observableArrayList(pairs);
        setItems(ol);

    }

}
