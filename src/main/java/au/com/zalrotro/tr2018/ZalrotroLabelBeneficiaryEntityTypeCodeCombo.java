package au.com.zalrotro.tr2018;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

/**
 * Beneficiary entity type code picker; "I" (or blank) is an individual, any other code a
 * non-individual.
 */
public class ZalrotroLabelBeneficiaryEntityTypeCodeCombo extends ZalrotroLabelBlankNoYesCombo
{
	public ZalrotroLabelBeneficiaryEntityTypeCodeCombo() throws Exception
	{
		super();
	}

	@Override
	public void setDefaultItems()
	{
		ArrayList<Pair<String, String>> pairs = new ArrayList<>();

		pairs.add( new Pair<String, String>( "", "" ) );
		pairs.add( new Pair<String, String>( "I", "I" ) );

		ObservableList<Pair<String, String>> ol = FXCollections.observableArrayList( pairs );

		setItems( ol );
	}
}
