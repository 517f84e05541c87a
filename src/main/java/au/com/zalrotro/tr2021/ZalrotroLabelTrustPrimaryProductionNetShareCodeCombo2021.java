/*
 * Primary production trust share combo supplying, in place of the parent's items, a blank choice
 * and twelve trust types.
 */
package au.com.zalrotro.tr2021;

import au.com.zalrotro.tr2018.ZalrotroLabelTrustPrimaryProductionNetShareCodeCombo;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

public class ZalrotroLabelTrustPrimaryProductionNetShareCodeCombo2021 extends ZalrotroLabelTrustPrimaryProductionNetShareCodeCombo
{

	public ZalrotroLabelTrustPrimaryProductionNetShareCodeCombo2021() throws Exception
	{
		super();
	}

	@Override
	public void setDefaultItems()
	{
		ArrayList<Pair<String, String>> pairs = new ArrayList<>();

		pairs.add( new Pair( "", "") );
		// Each key equals its label, the full trust description, unlike the letter-coded trust
		// type combo in this package, and the entries are in alphabetical order.
		pairs.add( new Pair( "Cash management unit trust", "Cash management unit trust") );
		pairs.add( new Pair( "Deceased estate", "Deceased estate") );
		pairs.add( new Pair( "Discretionary trust main income investment activities", "Discretionary trust main income investment activities") );
		pairs.add( new Pair( "Discretionary trust main income source service management activities", "Discretionary trust main income source service management activities") );
		pairs.add( new Pair( "Discretionary trust main income source trading activities", "Discretionary trust main income source trading activities") );
		pairs.add( new Pair( "Fixed trust", "Fixed trust") );
		pairs.add( new Pair( "Fixed unit trust", "Fixed unit trust") );
		pairs.add( new Pair( "Hybrid trust", "Hybrid trust") );
		pairs.add( new Pair( "Public unit trust listed", "Public unit trust listed") );
		pairs.add( new Pair( "Public unit trust unlisted", "Public unit trust unlisted") );
		// Special disability trust appears here but has no code in the letter-coded trust type
		// list.
		pairs.add( new Pair( "Special disability trust", "Special disability trust") );
		pairs.add( new Pair( "Testamentary trust", "Testamentary trust") );

		// The observable list keeps this order, so new entries go in by name to stay alphabetical.
		ObservableList<Pair<String, String>> ol = FXCollections.observableArrayList( pairs );

		setItems(ol);
	}
}
