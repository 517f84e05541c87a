/*
 * Fills the picker with a blank entry and then four coded reasons. Each entry is a Pair whose key
 * is the code and whose value is the label shown.
 */
package au.com.zalrotro.tr2019;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

/**
 * Hybrid mismatch difference reason code picker; the stored value is the code. A later year that
 * changes the list overrides setDefaultItems.
 */
public class ZalrotroLabelHybridMismatchDifferenceReasonCodeCombo extends ZalrotroLabelBlankNoYesCombo
{
	public ZalrotroLabelHybridMismatchDifferenceReasonCodeCombo() throws Exception
	{
		super();
	}

	@Override
	public void setDefaultItems()
	{
		ArrayList<Pair<String, String>> pairs = new ArrayList<>();

		// The blank pair comes first so that the picker can hold no choice, stored as an empty
		// code.
		pairs.add( new Pair<String, String>( "", "" ) );
		pairs.add( new Pair<String, String>( "1", "1 = Timing deferral - term of the arrangement is less than three years" ) );
		pairs.add( new Pair<String, String>( "2", "2 = Reduced by dual inclusion income" ) );
		pairs.add( new Pair<String, String>( "3", "3 = Neutralised by another country's foreign hybrid mismatch rules" ) );
		pairs.add( new Pair<String, String>( "4", "4 = Other" ) );

		ObservableList<Pair<String, String>> ol = FXCollections.observableArrayList( pairs );

		// setItems replaces the whole list, so any items set earlier are dropped.
		setItems( ol );
	}
}
