/*
 * Activity event combo supplying, in place of the parent's items, a blank choice and three
 * business events: multiple, ceased and commenced.
 */
package au.com.zalrotro.tr2021;

import au.com.zalrotro.tr2018.ZalrotroLabelActivityEventCodeCombo;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

public class ZalrotroLabelPTR0009ActivityEventCodeCombo extends ZalrotroLabelActivityEventCodeCombo
{
	public ZalrotroLabelPTR0009ActivityEventCodeCombo() throws Exception
	{
		super();
	}

	@Override
	public void setDefaultItems()
	{
		ArrayList<Pair<String, String>> pairs = new ArrayList<>();

		pairs.add( new Pair( "", "") );
		// Keys are the event names with spaces removed, while labels keep the spaces.
		pairs.add( new Pair( "MultipleBusiness", "Multiple Business") );
		pairs.add( new Pair( "CeasedBusiness", "Ceased Business") );
		pairs.add( new Pair( "CommencedBusiness", "Commenced Business" ) );

		ObservableList<Pair<String, String>> ol = FXCollections.observableArrayList( pairs );

		setItems(ol);
	}
}
