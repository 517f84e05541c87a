/*
 * Lists the return type codes Full and Short after a blank entry; the pairs' keys are stored and
 * their values shown, and here they are identical.
 */
package au.com.zalrotro.tr2018;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

/**
 * Return type code picker of the individual return; the loss calculations test for "Short".
 */
public class ZalrotroLabelReturnTypeCombo extends ZalrotroLabelBlankNoYesCombo
{
	public ZalrotroLabelReturnTypeCombo() throws Exception
	{
		super();
	}

	@Override
	public void setDefaultItems()
	{
		ArrayList<Pair<String, String>> pairs = new ArrayList<>();

		pairs.add( new Pair<String, String>( "", "" ) );
		pairs.add( new Pair<String, String>( "Full", "Full" ) );
		// The stored value "Short" must match, in spelling and case, the text that the loss
		// calculations compare with.
		pairs.add( new Pair<String, String>( "Short", "Short" ) );

		ObservableList<Pair<String, String>> ol = FXCollections.observableArrayList( pairs );

		setItems( ol );
	}
}
