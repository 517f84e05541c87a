/*
 * Fills the ETP type code combo with a blank entry and eight single-letter codes. Each code is
 * paired with a hint that begins with the letter. setDefaultItems builds the pairs in letter order
 * and passes them to setItems as an observable list. The empty constructor leaves all setup to the
 * superclass and loads no FXML.
 */
package au.com.zalrotro.tr2018;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

public class ZalrotroLabelETPTypeCodeCombo extends ZalrotroLabelBlankNoYesCombo {

	public ZalrotroLabelETPTypeCodeCombo() throws Exception {

	}
	
    @Override
    public void setDefaultItems() {

        ArrayList<Pair<String, String>> pairs = new ArrayList<Pair<String, String>>();
        
        // Set the combo hints for the ETPTypeCode field

		pairs.add( new Pair("", "") );
        // The hints for B, P and S end in "...", so the combo shows only the start of each
        // condition.
        pairs.add( new Pair("B", "B = A death benefit and the client was not a dependant of the "
        		+ "deceased and...") );
        pairs.add( new Pair("D", "D = A death benefit ETP paid to a dependant of the deceased ") );
        pairs.add( new Pair("N", "N = A death benefit ETP paid to a non-dependant of the deceased") );
        pairs.add( new Pair("O", "O = Non-excluded payment") );
        pairs.add( new Pair("P", "P = Non-excluded payment and taxpayer received another excluded "
        		+ "or non-excluded ETP, or...") );
        pairs.add( new Pair("R", "R = Excluded payment") );
        pairs.add( new Pair("S", "S = A life benefit ETP ... and the client received another life "
        		+ "benefit...") );
        pairs.add( new Pair("T", "T = Death benefit ETP paid to a trustee of the deceased estate") );

        ObservableList<Pair<String, String>> ol = FXCollections.observableArrayList(pairs);

        setItems(ol);

    }

}
