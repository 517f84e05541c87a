/*
 * Gives the service line code combo two choices, "01" for mobile and "02" for landline, through
 * setDefaultItems and the inherited setItems.
 */
package au.com.zalrotro.tr2018;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

public class ZalrotroLabelServiceLineCode12Combo extends ZalrotroLabelBlankNoYesCombo {

	public ZalrotroLabelServiceLineCode12Combo() throws Exception {

	}
	
    @Override
    public void setDefaultItems() {

        ArrayList<Pair<String, String>> pairs = new ArrayList<Pair<String, String>>();
        
		// Set the combo hints for the ServiceLineCode field
		
        pairs.add( new Pair("01", "Mobile") );
        pairs.add( new Pair("02", "Landline or fixed line") );

        ObservableList<Pair<String, String>> ol = FXCollections.observableArrayList(pairs);

        setItems(ol);

    }

}
