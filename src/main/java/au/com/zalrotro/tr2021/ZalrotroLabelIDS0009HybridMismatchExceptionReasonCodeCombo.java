/*
 * Hybrid mismatch exception reason combo supplying, in place of the parent's items, a blank choice
 * and four numbered reasons.
 */
package au.com.zalrotro.tr2021;

import au.com.zalrotro.tr2019.ZalrotroLabelHybridMismatchExceptionReasonCodeCombo;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

public class ZalrotroLabelIDS0009HybridMismatchExceptionReasonCodeCombo extends ZalrotroLabelHybridMismatchExceptionReasonCodeCombo
{
	public ZalrotroLabelIDS0009HybridMismatchExceptionReasonCodeCombo() throws Exception
	{
		super();
	}

	@Override
	public void setDefaultItems()
	{
		ArrayList<Pair<String, String>> pairs = new ArrayList<>();

		pairs.add( new Pair( "", "" ) );
		// String keys 1 to 4 match the digit that opens each label.
		pairs.add( new Pair( "1", "1 = Principal purpose test is not satisfied" ) );
		pairs.add( new Pair( "2", "2 = CFC inclusion" ) );
		pairs.add( new Pair( "3", "3 = Same or lesser rate of tax would have been paid by ultimate parent entity" ) );
		// Code 4 covers any reason outside the first three.
		pairs.add( new Pair( "4", "4 = Other" ) );

		// The list is built from the pairs in order, so the numbered reasons appear ascending.
		ObservableList<Pair<String, String>> ol = FXCollections.observableArrayList( pairs );

		setItems( ol );
	}
}
