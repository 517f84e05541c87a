package au.com.zalrotro.tr2018;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

/**
 * Person title picker. No code of this version names its codes, so it offers the blank entry
 * only; a year whose form needs a list overrides setDefaultItems.
 */
public class ZalrotroLabelTitleCombo extends ZalrotroLabelBlankNoYesCombo
{
	public ZalrotroLabelTitleCombo() throws Exception
	{
		super();
	}

	@Override
	public void setDefaultItems()
	{
		ArrayList<Pair<String, String>> pairs = new ArrayList<>();

		pairs.add( new Pair<String, String>( "", "" ) );

		ObservableList<Pair<String, String>> ol = FXCollections.observableArrayList( pairs );

		setItems( ol );
	}
}
