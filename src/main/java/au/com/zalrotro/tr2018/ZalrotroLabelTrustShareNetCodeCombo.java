/*
 * Fills the trust type picker for a share of net income with eleven letter codes after a blank
 * entry, ordered by letter. Each key is the single letter that is stored, while the shown text
 * puts that letter before its description. Editing a description therefore changes only what the
 * user sees, not the saved value.
 */
package au.com.zalrotro.tr2018;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

/**
 * Trust type code picker for a trust share of net income; the stored value is the letter code. A
 * later year that changes the list overrides setDefaultItems.
 */
public class ZalrotroLabelTrustShareNetCodeCombo extends ZalrotroLabelBlankNoYesCombo
{
	public ZalrotroLabelTrustShareNetCodeCombo() throws Exception
	{
		super();
	}

	@Override
	public void setDefaultItems()
	{
		ArrayList<Pair<String, String>> pairs = new ArrayList<>();

		// The blank pair keeps no trust type selected until the user picks one.
		pairs.add( new Pair<String, String>( "", "" ) );
		pairs.add( new Pair<String, String>( "D", "D - Deceased estate" ) );
		pairs.add( new Pair<String, String>( "E", "E - Testamentary trust" ) );
		// The F, P, Q and U descriptions name each other's letters, so a letter that changes must
		// also be changed in those texts.
		pairs.add( new Pair<String, String>( "F", "F - Fixed trust - other than fixed unit trust or public unit trust described in U, P or Q." ) );
		pairs.add( new Pair<String, String>( "H", "H - Hybrid trust" ) );
		pairs.add( new Pair<String, String>( "I", "I - Discretionary trust - income from investment activities" ) );
		pairs.add( new Pair<String, String>( "M", "M - Cash management unit trust" ) );
		pairs.add( new Pair<String, String>( "P", "P - Public unit trust (listed) - other than a cash management unit trust" ) );
		pairs.add( new Pair<String, String>( "Q", "Q - Public unit trust (unlisted) - other than a cash management unit trust" ) );
		pairs.add( new Pair<String, String>( "S", "S - Discretionary trust - income from service and management services" ) );
		pairs.add( new Pair<String, String>( "T", "T - Discretionary trust - income is from trading activities" ) );
		pairs.add( new Pair<String, String>( "U", "U - Fixed unit trust - other than a public unit trust described in P or Q" ) );

		ObservableList<Pair<String, String>> ol = FXCollections.observableArrayList( pairs );

		setItems( ol );
	}
}
