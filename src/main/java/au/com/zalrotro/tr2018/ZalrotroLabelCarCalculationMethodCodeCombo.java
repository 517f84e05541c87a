/*
 * Offers the car expense calculation methods after a blank entry; each pair's key is stored and
 * its value shown.
 */
package au.com.zalrotro.tr2018;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

/**
 * Car expense calculation method picker; the stored value is the method name that the deduction
 * controllers test.
 */
public class ZalrotroLabelCarCalculationMethodCodeCombo extends ZalrotroLabelBlankNoYesCombo
{
	public ZalrotroLabelCarCalculationMethodCodeCombo() throws Exception
	{
		super();
	}

	@Override
	public void setDefaultItems()
	{
		ArrayList<Pair<String, String>> pairs = new ArrayList<>();

		// The blank pair lets the field stay unset.
		pairs.add( new Pair<String, String>( "", "" ) );
		// Key and text are the same string, so any code comparing stored values must use this
		// exact spelling and case.
		pairs.add( new Pair<String, String>( "Cents per kilometre", "Cents per kilometre" ) );
		pairs.add( new Pair<String, String>( "Logbook", "Logbook" ) );

		ObservableList<Pair<String, String>> ol = FXCollections.observableArrayList( pairs );

		setItems( ol );
	}
}
