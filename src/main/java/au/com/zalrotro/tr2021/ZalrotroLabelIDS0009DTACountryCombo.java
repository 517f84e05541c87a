/*
 * Country combo limited to a blank choice and ten countries, supplied in place of the parent's
 * country list.
 */
package au.com.zalrotro.tr2021;

import au.com.zalrotro.widget.ZalrotroLabelCountryCombo;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

public class ZalrotroLabelIDS0009DTACountryCombo extends ZalrotroLabelCountryCombo
{
	public ZalrotroLabelIDS0009DTACountryCombo() throws Exception
	{
		super();
	}

	@Override
	public void setDefaultItems()
	{
		ArrayList<Pair<String, String>> pairs = new ArrayList<>();

		// The blank entry comes first so no country need be chosen.
		pairs.add( new Pair( "",  "" ) );
		// Keys are lowercase two-letter ISO 3166 country codes, and the list is sorted by code,
		// not name, so SWITZERLAND comes first.
		pairs.add( new Pair( "ch",  "SWITZERLAND" ) );
		pairs.add( new Pair( "de",  "GERMANY" ) );
		pairs.add( new Pair( "fi",  "FINLAND" ) );
		pairs.add( new Pair( "fr",  "FRANCE" ) );
		pairs.add( new Pair( "gb",  "UNITED KINGDOM" ) );
		pairs.add( new Pair( "jp",  "JAPAN" ) );
		pairs.add( new Pair( "no",  "NORWAY" ) );
		pairs.add( new Pair( "nz",  "NEW ZEALAND" ) );
		pairs.add( new Pair( "us",  "UNITED STATES" ) );
		pairs.add( new Pair( "za",  "SOUTH AFRICA" ) );

		ObservableList<Pair<String, String>> ol = FXCollections.observableArrayList( pairs );

		setItems( ol );
	}
}
