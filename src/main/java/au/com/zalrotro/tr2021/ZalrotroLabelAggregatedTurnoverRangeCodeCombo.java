/*
 * Aggregated turnover range combo whose setDefaultItems supplies, in place of the parent's items,
 * a blank choice followed by sixteen pairs, each a single letter code with a label giving the
 * dollar range.
 */
package au.com.zalrotro.tr2021;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

public class ZalrotroLabelAggregatedTurnoverRangeCodeCombo extends ZalrotroLabelBlankNoYesCombo
{

	public ZalrotroLabelAggregatedTurnoverRangeCodeCombo() throws Exception
	{
		super();
	}

	@Override
	public void setDefaultItems()
	{
		ArrayList<Pair<String, String>> pairs = new ArrayList<>();

		// The empty pair gives a way to leave the field unset.
		pairs.add( new Pair( "", "") );
		// Ranges are contiguous and ordered: each upper bound is exclusive and is the next code's
		// lower bound, so a turnover of exactly $10 million falls in C, not B.
		pairs.add( new Pair( "A", "A - $0 to less than $7.5 million" ) );
		pairs.add( new Pair( "B", "B - $7.5 million to less than $10 million" ) );
		pairs.add( new Pair( "C", "C - $10 million to less than $20 million" ) );
		pairs.add( new Pair( "D", "D - $20 million to less than $40 million" ) );
		pairs.add( new Pair( "E", "E - $40 million to less than $50 million" ) );
		pairs.add( new Pair( "F", "F - $50 million to less than $100 million" ) );
		pairs.add( new Pair( "G", "G - $100 million to less than $200 million" ) );
		pairs.add( new Pair( "H", "H - $200 million to less than $300 million" ) );
		pairs.add( new Pair( "I", "I - $300 million to less than $400 million" ) );
		pairs.add( new Pair( "J", "J - $400 million to less than $500 million" ) );
		pairs.add( new Pair( "K", "K - $500 million to less than $600 million" ) );
		pairs.add( new Pair( "L", "L - $600 million to less than $700 million" ) );
		pairs.add( new Pair( "M", "M - $700 million to less than $800 million" ) );
		pairs.add( new Pair( "N", "N - $800 million to less than $900 million" ) );
		pairs.add( new Pair( "O", "O - $900 million to less than $1 billion" ) );
		pairs.add( new Pair( "P", "P - $1 billion or over" ) );

		// The observable list is built from the pairs and handed to setItems.
		ObservableList<Pair<String, String>> ol = FXCollections.observableArrayList( pairs );

		setItems(ol);
	}
}
