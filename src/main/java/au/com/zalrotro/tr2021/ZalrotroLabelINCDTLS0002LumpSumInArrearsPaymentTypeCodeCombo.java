/*
 * Lump sum in arrears payment type combo supplying, in place of the parent's items, a blank choice
 * and two payment types.
 */
package au.com.zalrotro.tr2021;

import au.com.zalrotro.tr2020.ZalrotroLabelINCDTLS0001LumpSumInArrearsPaymentTypeCodeCombo;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

public class ZalrotroLabelINCDTLS0002LumpSumInArrearsPaymentTypeCodeCombo extends ZalrotroLabelINCDTLS0001LumpSumInArrearsPaymentTypeCodeCombo
{
	public ZalrotroLabelINCDTLS0002LumpSumInArrearsPaymentTypeCodeCombo() throws Exception
	{
		super();
	}

	@Override
	public void setDefaultItems()
	{
		ArrayList<Pair<String, String>> pairs = new ArrayList<>();

		pairs.add( new Pair( "", "") );
		// Key and label are the same text here, so what is shown is also the key.
		pairs.add( new Pair( "Exempt FEI PS lump sum in arrears", "Exempt FEI PS lump sum in arrears") );
		pairs.add( new Pair( "Salary or wage lump sum E", "Salary or wage lump sum E") );

		ObservableList<Pair<String, String>> ol = FXCollections.observableArrayList( pairs );

		setItems(ol);
	}
}
