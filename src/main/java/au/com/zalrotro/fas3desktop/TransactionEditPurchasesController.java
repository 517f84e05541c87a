/*
 * Purchases flavour of the transaction editor. It limits the type choices to the three
 * purchase-side types, with purchase_invoice passed as the default, and returns to the purchases
 * transactions table with the current context.
 */
package au.com.zalrotro.fas3desktop;

import java.util.HashMap;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.util.Pair;

public class TransactionEditPurchasesController extends TransactionEditController {

	public TransactionEditPurchasesController() throws Exception {
		super();
	}

	@Override
	@FXML
	public void gotoPurchasesTransactions() {
		try {
			// A new map is created only when no parameters exist, and only then is batchIdentifier
			// added. Existing parameters are reused as they are.
			if (this.params == null) {
				this.params = new HashMap<String, String>();
				if (this.batchIdentifier != null && !this.batchIdentifier.isEmpty()) this.params.put("batchIdentifier", this.batchIdentifier);
			}
			// The transaction number is written into this.params itself, so it stays in the map
			// for later navigations from this controller.
			if (this.transactionNumber != null && !this.transactionNumber.isEmpty()) this.params.put("transactionNumber", this.transactionNumber);
			this.sceneController.displayPage("TransactionsTablePurchases.fxml", this.params);
		}catch (Exception e) {
			this.handleError(e);
		}
	}




	
	@Override
	protected void setTransactionTypeVisibleOptions() {
		ObservableList<Pair<String,String>> options;
		options = FXCollections.<Pair<String,String>>observableArrayList();
		options.add(new Pair<String,String>("purchase_invoice", "Purchase invoice"));
		options.add(new Pair<String,String>("purchase_credit", "Purchase credit"));
		options.add(new Pair<String,String>("cash_payment", "Cash payment"));
		this.transactionEditFormController.setTransactionTypeVisibleOptions(options, true, "purchase_invoice");
	}

}
