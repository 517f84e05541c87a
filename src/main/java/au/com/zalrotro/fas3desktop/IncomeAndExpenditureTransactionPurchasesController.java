/*
 * Reuses the sales transaction page for purchases; only the transaction types offered by the edit
 * form differ.
 */
package au.com.zalrotro.fas3desktop;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

public class IncomeAndExpenditureTransactionPurchasesController extends IncomeAndExpenditureTransactionSalesController {

	public IncomeAndExpenditureTransactionPurchasesController() throws Exception {
		super();
	}
	
	@Override
	protected void setTransactionTypeVisibleOptions() {
		ObservableList<Pair<String,String>> options = FXCollections.observableArrayList();
		options.add(new Pair<String,String>("purchase_invoice", "Purchase invoice"));
		options.add(new Pair<String,String>("purchase_credit", "Purchase credit"));
		options.add(new Pair<String,String>("cash_payment", "Cash payment"));
		transactionEditFormController.setTransactionTypeVisibleOptions(options, true, "purchase_invoice");
	}

}
