/*
 * Fills the picker with an empty entry and then four numbered exception reasons, each held as a
 * Pair of the code and its display label.
 */
package au.com.zalrotro.tr2019;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

/**
 * Hybrid mismatch exception reason code picker; the stored value is the code. A later year that
 * changes the list overrides setDefaultItems.
 */
public class ZalrotroLabelHybridMismatchExceptionReasonCodeCombo extends ZalrotroLabelBlankNoYesCombo
{
	public ZalrotroLabelHybridMismatchExceptionReasonCodeCombo() throws Exception
	{
		super();
	}

	@Override
	public void setDefaultItems()
	{
		ArrayList<Pair<String, String>> pairs = new ArrayList<>();

		// With an empty first pair, a cleared selection maps to an empty code rather than to
		// reason 1.
		pairs.add( new Pair<String, String>( "", "" ) );
		pairs.add( new Pair<String, String>( "1", "1 = Principal purpose test is not satisfied" ) );
		pairs.add( new Pair<String, String>( "2", "2 = CFC inclusion" ) );
		pairs.add( new Pair<String, String>( "3", "3 = Same or lesser rate of tax would have been paid by ultimate parent entity" ) );
		pairs.add( new Pair<String, String>( "4", "4 = Other" ) );

		ObservableList<Pair<String, String>> ol = FXCollections.observableArrayList( pairs );

		// The new list replaces, rather than extends, whatever items the combo held before.
		setItems( ol );
	}
}
