/*
 * Lists the six transaction types as code/label pairs, sales kinds then purchase kinds, each group
 * ending in its cash entry. The instance override and the static method return the same freshly
 * built list.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.util.Pair;

public class ZalrotroLabelTransactionTypeCombo extends ZalrotroLabelBlankNoYesCombo
{
	public ZalrotroLabelTransactionTypeCombo() throws Exception
	{
		super();
	}
	
	@Override
	public ArrayList<Pair<String,String>> getDefaultItemsArrayList()
	{
		return getDefaultItemsArrayListStatic();
	}
	
	public static ArrayList<Pair<String,String>> getDefaultItemsArrayListStatic()
	{
		// No blank pair is added, so unlike the other lists here every choice is a real
		// transaction type and the first is sales_invoice.
		ArrayList<Pair<String,String>> pairs = new ArrayList<Pair<String,String>>();

		pairs.add(new Pair<String,String>("sales_invoice", "Sales invoice"));
		pairs.add(new Pair<String,String>("sales_credit", "Sales credit"));
		pairs.add(new Pair<String,String>("cash_received", "Cash received"));
		pairs.add(new Pair<String,String>("purchase_invoice", "Purchase invoice"));
		pairs.add(new Pair<String,String>("purchase_credit", "Purchase credit"));
		pairs.add(new Pair<String,String>("cash_payment", "Cash payment"));
		
                return pairs;
	}
}
