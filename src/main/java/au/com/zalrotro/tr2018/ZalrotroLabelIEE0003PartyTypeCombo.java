package au.com.zalrotro.tr2018;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

/**
 * Party type code picker of the interposed entity election; code "051" asks for the public
 * officer declaration.
 */
public class ZalrotroLabelIEE0003PartyTypeCombo extends ZalrotroLabelBlankNoYesCombo
{
	public ZalrotroLabelIEE0003PartyTypeCombo() throws Exception
	{
		super();
	}

	@Override
	public void setDefaultItems()
	{
		ArrayList<Pair<String, String>> pairs = new ArrayList<>();

		pairs.add( new Pair<String, String>( "", "" ) );
		pairs.add( new Pair<String, String>( "051", "051" ) );

		ObservableList<Pair<String, String>> ol = FXCollections.observableArrayList( pairs );

		setItems( ol );
	}
}
