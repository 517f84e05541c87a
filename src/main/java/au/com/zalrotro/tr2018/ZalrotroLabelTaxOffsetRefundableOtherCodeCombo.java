package au.com.zalrotro.tr2018;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

/**
 * Other refundable tax offset code picker; the stored value is the code. A later year that changes
 * the list overrides setDefaultItems.
 */
public class ZalrotroLabelTaxOffsetRefundableOtherCodeCombo extends ZalrotroLabelBlankNoYesCombo
{
	public ZalrotroLabelTaxOffsetRefundableOtherCodeCombo() throws Exception
	{
		super();
	}

	@Override
	public void setDefaultItems()
	{
		ArrayList<Pair<String, String>> pairs = new ArrayList<>();

		pairs.add( new Pair<String, String>( "", "" ) );
		pairs.add( new Pair<String, String>( "MultipleTaxOffsets", "MultipleTaxOffsets" ) );
		pairs.add( new Pair<String, String>( "ExplorationCreditRefundableTaxOffset", "ExplorationCreditRefundableTaxOffset" ) );

		ObservableList<Pair<String, String>> ol = FXCollections.observableArrayList( pairs );

		setItems( ol );
	}
}
