/*
 * Fills a trust type picker with twelve trust descriptions after a blank entry, in alphabetical
 * order of their text. Unlike the letter-code picker for net shares, each key is the full
 * description itself, so a saved return holds the long text. Renaming an entry here changes what
 * is stored, and a saved value spelt the old way no longer matches any item's key.
 */
package au.com.zalrotro.tr2018;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

/**
 * Trust type picker for a primary production net share; the stored value is the shown text. A
 * later year that changes the list overrides setDefaultItems.
 */
public class ZalrotroLabelTrustPrimaryProductionNetShareCodeCombo extends ZalrotroLabelBlankNoYesCombo
{
	public ZalrotroLabelTrustPrimaryProductionNetShareCodeCombo() throws Exception
	{
		super();
	}

	@Override
	public void setDefaultItems()
	{
		// A fresh list is built on each call and handed to setItems as a whole.
		ArrayList<Pair<String, String>> pairs = new ArrayList<>();

		// The blank pair comes first so the field can be left with no trust type chosen.
		pairs.add( new Pair<String, String>( "", "" ) );
		pairs.add( new Pair<String, String>( "Cash management unit trust", "Cash management unit trust" ) );
		pairs.add( new Pair<String, String>( "Deceased estate", "Deceased estate" ) );
		pairs.add( new Pair<String, String>( "Discretionary trust main income investment activities", "Discretionary trust main income investment activities" ) );
		pairs.add( new Pair<String, String>( "Discretionary trust main income source service management activities", "Discretionary trust main income source service management activities" ) );
		pairs.add( new Pair<String, String>( "Discretionary trust main income source trading activities", "Discretionary trust main income source trading activities" ) );
		pairs.add( new Pair<String, String>( "Fixed trust", "Fixed trust" ) );
		pairs.add( new Pair<String, String>( "Fixed unit trust", "Fixed unit trust" ) );
		pairs.add( new Pair<String, String>( "Hybrid trust", "Hybrid trust" ) );
		pairs.add( new Pair<String, String>( "Public unit trust listed", "Public unit trust listed" ) );
		pairs.add( new Pair<String, String>( "Public unit trust unlisted", "Public unit trust unlisted" ) );
		pairs.add( new Pair<String, String>( "Special disability trust", "Special disability trust" ) );
		pairs.add( new Pair<String, String>( "Testamentary trust", "Testamentary trust" ) );

		// FXCollections copies the pairs into a new observable list, which is the form setItems
		// takes.
		ObservableList<Pair<String, String>> ol = FXCollections.observableArrayList( pairs );

		setItems( ol );
	}
}
