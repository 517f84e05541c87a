package au.com.zalrotro.tr2018;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

/**
 * Activity event code picker; the stored value is the code, the shown text its name. A later
 * year that changes the list overrides setDefaultItems.
 */
public class ZalrotroLabelActivityEventCodeCombo extends ZalrotroLabelBlankNoYesCombo
{
	public ZalrotroLabelActivityEventCodeCombo() throws Exception
	{
		super();
	}

	@Override
	public void setDefaultItems()
	{
		ArrayList<Pair<String, String>> pairs = new ArrayList<>();

		pairs.add( new Pair<String, String>( "", "" ) );
		pairs.add( new Pair<String, String>( "MultipleBusiness", "Multiple Business" ) );
		pairs.add( new Pair<String, String>( "CeasedBusiness", "Ceased Business" ) );
		pairs.add( new Pair<String, String>( "CommencedBusiness", "Commenced Business" ) );

		ObservableList<Pair<String, String>> ol = FXCollections.observableArrayList( pairs );

		setItems( ol );
	}
}
