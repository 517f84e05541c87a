/*
 * A balance-sheet purchases edit screen that reuses the sales controller's behaviour and changes
 * only the transaction types offered.
 */
package au.com.zalrotro.fas3desktop.hosted;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

public class BalanceSheetTransactionPurchasesController extends BalanceSheetTransactionSalesController {

	public BalanceSheetTransactionPurchasesController() throws Exception {
		super();
	}
	/**
	 * Offers three purchase-side transaction types, with "purchase_invoice" given as the default
	 * choice.
	 */
	@Override
	protected void setTransactionTypeVisibleOptions() {
		ObservableList<Pair<String,String>> options=FXCollections.observableArrayList();
		options.add(new Pair<String,String>("purchase_invoice","Purchase invoice"));
		options.add(new Pair<String,String>("purchase_credit","Purchase credit"));
		options.add(new Pair<String,String>("cash_payment","Cash payment"));
		transactionEditFormController.setTransactionTypeVisibleOptions(options,true,"purchase_invoice");
	}
}
