/*
 * Trust type combo for a party whose setDefaultItems supplies, in place of the parent's items, a
 * blank choice and eleven single-letter codes, each with a label naming the kind of trust.
 */
package au.com.zalrotro.tr2021;

import au.com.zalrotro.tr2018.ZalrotroLabelTrustShareNetCodeCombo;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

public class ZalrotroLabelCTR012PartyTrustTypeCodeCombo extends ZalrotroLabelTrustShareNetCodeCombo
{

	public ZalrotroLabelCTR012PartyTrustTypeCodeCombo() throws Exception
	{
		super();
	}

	@Override
	public void setDefaultItems()
	{
		ArrayList<Pair<String, String>> pairs = new ArrayList<>();

		pairs.add( new Pair( "", "") );
		// Codes are in alphabetical order and not contiguous, and each label begins with its own
		// code.
		pairs.add( new Pair( "D", "D - Deceased estate" ) );
		pairs.add( new Pair( "E", "E - Testamentary trust" ) );
		// The labels for F and U define themselves by excluding other codes in this list, so
		// renaming P, Q or U means editing these texts too.
		pairs.add( new Pair( "F", "F - Fixed trust - other than fixed unit trust or public unit trust described in U, P or Q." ) );
		pairs.add( new Pair( "H", "H - Hybrid trust" ) );
		pairs.add( new Pair( "I", "I - Discretionary trust - income from investment activities" ) );
		pairs.add( new Pair( "M", "M - Cash management unit trust" ) );
		pairs.add( new Pair( "P", "P - Public unit trust (listed) - other than a cash management unit trust" ) );
		pairs.add( new Pair( "Q", "Q - Public unit trust (unlisted) - other than a cash management unit trust" ) );
		pairs.add( new Pair( "S", "S - Discretionary trust - income from service and management services" ) );
		pairs.add( new Pair( "T", "T - Discretionary trust - income is from trading activities" ) );
		pairs.add( new Pair( "U", "U - Fixed unit trust - other than a public unit trust described in P or Q" ) );

		// setItems receives a list built from the pairs.
		ObservableList<Pair<String, String>> ol = FXCollections.observableArrayList( pairs );

		setItems(ol);
	}
}
