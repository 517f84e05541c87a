/*
 * Offers sixteen three-letter currency codes plus a blank entry as functional currency choices.
 * Each key is the code, and each hint repeats it with the currency name. setDefaultItems builds
 * the pairs and hands them to setItems as an observable list. The empty constructor leaves setup
 * to the superclass.
 */
package au.com.zalrotro.tr2018;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

public class ZalrotroLabelFunctionalCurrencyCombo extends ZalrotroLabelBlankNoYesCombo {

	public ZalrotroLabelFunctionalCurrencyCombo() throws Exception {

	}
	
    @Override
    public void setDefaultItems() {

        ArrayList<Pair<String, String>> pairs = new ArrayList<Pair<String, String>>();
        
        // Set the combo hints for the FunctionalCurrency field

		pairs.add( new Pair("", "") );
        // The list is not alphabetical and AUD comes last. The order of these adds is the order of
        // the drop-down, so a new currency appears where it is inserted.
        pairs.add( new Pair("USD", "USD = US Dollar") );
        pairs.add( new Pair("EUR", "EUR = Euro") );
        pairs.add( new Pair("GBP", "GBP = British Pound") );
        pairs.add( new Pair("JPY", "JPY = Japanese Yen") );
        pairs.add( new Pair("CNY", "CNY = Chinese Yuan Renminbi") );
        pairs.add( new Pair("KRW", "KRW = South Korean Won") );
        pairs.add( new Pair("NZD", "NZD = New Zealand Dollar") );
        pairs.add( new Pair("AED", "AED = UAE Dirham") );
        pairs.add( new Pair("HKD", "HKD = Hong Kong Dollar") );
        pairs.add( new Pair("CAD", "CAD = Canadian Dollar") );
        pairs.add( new Pair("MYR", "MYR = Malaysian Ringgit") );
        pairs.add( new Pair("SEK", "SEK = Swedish Krona") );
        pairs.add( new Pair("INR", "INR = Indian Rupee") );
        pairs.add( new Pair("CHF", "CHF = Swiss Franc") );
        pairs.add( new Pair("SGD", "SGD = Singapore Dollar") );
        pairs.add( new Pair("AUD", "AUD = Australian Dollar") );

        ObservableList<Pair<String, String>> ol = FXCollections.observableArrayList(pairs);

        setItems(ol);

    }

}
