/*
 * Full expensing opt-out combo offering a blank choice and two options, all or some eligible
 * assets.
 */
package au.com.zalrotro.tr2021;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

public class ZalrotroLabelCTR012FullExpensingOptOutCode extends ZalrotroLabelBlankNoYesCombo
{

	public ZalrotroLabelCTR012FullExpensingOptOutCode() throws Exception
	{
		super();
	}

	@Override
	public void setDefaultItems()
	{
		ArrayList<Pair<String, String>> pairs = new ArrayList<>();
		pairs.add( new Pair( "", "") );
		// The first element is the bare description, while the label prefixes it with the letter A
		// or B.
		pairs.add( new Pair( "All eligible assets", "A - All eligible assets" ) );
		pairs.add( new Pair( "Some eligible assets", "B - Some eligible assets") );

		ObservableList<Pair<String, String>> ol = FXCollections.observableArrayList( pairs );

		setItems(ol);
	}
}
