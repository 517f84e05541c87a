/*
 * Edits a transaction in the context of one home office. After the base class loads the page,
 * loadPage reads homeOfficeIdentifier from the page parameters and asks the API for that home
 * office's transaction and apportionment rate, storing all three in fields. The navigation
 * handlers pass the identifier, and the transaction number when one is known, to the home office
 * pages. displayTransaction pushes the identifier and rate into an apportioned form controller
 * before the base display runs. The fields therefore have to be filled by loadPage before display
 * for lines to be apportioned.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Transaction;

import java.util.HashMap;
import java.util.Map;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.util.Pair;

public class TransactionEditHomeOfficeController extends TransactionEditController {
	protected String homeOfficeIdentifier;
	protected Transaction homeOfficeTransaction;
	/**
	 * Stays null when no home office transaction is found. That null is then handed to the form as
	 * its rate.
	 */
	protected Double homeOfficeApportionmentRate;
	
	public TransactionEditHomeOfficeController() throws Exception {
		super();
	}

	@Override
	public void loadPage(FAS3Desktop.SceneController sceneController, Map<String, String>params) throws Exception {
		super.loadPage(sceneController, params);
		String homeOfficeIdentifier = this.params.get("homeOfficeIdentifier");
		if (homeOfficeIdentifier != null && !homeOfficeIdentifier.isEmpty()) {
			this.homeOfficeIdentifier = homeOfficeIdentifier;
			ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
			// With no API available, only the identifier is updated. The transaction and rate keep
			// the values they already held.
			if (zalrotroAPI != null) {
				this.homeOfficeTransaction = zalrotroAPI.getHomeOfficeTransaction(this.homeOfficeIdentifier);
				if (this.homeOfficeTransaction == null) {
					this.homeOfficeApportionmentRate = null;
				} else {
					this.homeOfficeApportionmentRate = this.homeOfficeTransaction.getHomeOfficeApportionmentRate();
				}
			}
		} else {
			// An empty or missing identifier clears all three fields, so nothing from an earlier
			// page load carries over into display.
			this.homeOfficeIdentifier = null;
			this.homeOfficeTransaction = null;
			this.homeOfficeApportionmentRate = null;
		}
	}

	@FXML
	public void gotoHomeOfficeList() {
		try {
			if (this.homeOfficeIdentifier != null && !this.homeOfficeIdentifier.isEmpty()){
				Map<String, String> params = new HashMap<String, String>();
				params.put("homeOfficeIdentifier", this.homeOfficeIdentifier);
				this.sceneController.displayPage("HomeOfficeList.fxml", params);
			} else {
				// Without an identifier the list page is opened with null parameters rather than
				// an empty map.
				this.sceneController.displayPage("HomeOfficeList.fxml", null);
			}
		}catch (Exception e) {
			this.handleError(e);
		}
	}

	@FXML
	public void gotoHomeOffice() {
		try {
			if (this.homeOfficeIdentifier != null && !this.homeOfficeIdentifier.isEmpty()){
				Map<String, String> params = new HashMap<String, String>();
				params.put("homeOfficeIdentifier", this.homeOfficeIdentifier);
				if (this.transactionNumber != null) {
					params.put("transactionNumber", this.transactionNumber);
				}
				this.sceneController.displayPage("HomeOfficeEdit.fxml", params);
			} else {
				// With no identifier there is no home office to edit, so the handler falls back to
				// the list page instead of failing.
				this.sceneController.displayPage("HomeOfficeList.fxml", null);
			}
		}catch (Exception e) {
			this.handleError(e);
		}
	}

	@FXML
	public void gotoHomeOfficeTransactions() {
		try {
			if (this.homeOfficeIdentifier != null && !this.homeOfficeIdentifier.isEmpty()) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("homeOfficeIdentifier", this.homeOfficeIdentifier);
				if (this.transactionNumber != null) {
					params.put("transactionNumber", this.transactionNumber);
				}
				this.sceneController.displayPage("TransactionsLineTableHomeOffice.fxml", params);
			} else {
				// Thrown only so that handleError reports the message. The home office transaction
				// pages are never opened without an identifier.
				throw new Exception("Home office identifier not set.");
			}
		}catch (Exception e) {
			this.handleError(e);
		}
	}

	@FXML
	public void gotoHomeOfficeTransactionsSearch() {
		try {
			if (this.homeOfficeIdentifier != null && !this.homeOfficeIdentifier.isEmpty()) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("homeOfficeIdentifier", this.homeOfficeIdentifier);
				if (this.transactionNumber != null) {
					params.put("transactionNumber", this.transactionNumber);
				}
				this.sceneController.displayPage("TransactionsLineTableSearchHomeOffice.fxml", params);
			} else {
				throw new Exception("Home office identifier not set.");
			}
		} catch (Exception e) {
			this.handleError(e);
		}
	}

	@Override
	protected void setTransactionTypeVisibleOptions() {
		ObservableList<Pair<String,String>> options;
		options = FXCollections.<Pair<String,String>>observableArrayList();
		options.add(new Pair<String,String>("sales_invoice", "Sales invoice"));
		options.add(new Pair<String,String>("sales_credit", "Sales credit"));
		options.add(new Pair<String,String>("cash_received", "Cash received"));
		options.add(new Pair<String,String>("purchase_invoice", "Purchase invoice"));
		options.add(new Pair<String,String>("purchase_credit", "Purchase credit"));
		options.add(new Pair<String,String>("cash_payment", "Cash payment"));
		// The same six sales and purchase types as the import screen, with purchase_invoice passed
		// as the third argument and true for toEntryPermitted.
		this.transactionEditFormController.setTransactionTypeVisibleOptions(options, true, "purchase_invoice");
	}

	@Override
	protected void displayTransaction() throws Exception {
		// The values must be set before super.displayTransaction runs.
		// TransactionEditShortApportionedController reads the identifier and rate each time a line
		// is added, so lines added during display need them in place already.
		if (this.transactionEditFormController != null && this.transactionEditFormController instanceof TransactionEditShortApportionedController) {
			((TransactionEditShortApportionedController)this.transactionEditFormController).setHomeOfficeIdentifier(this.homeOfficeIdentifier);
			((TransactionEditShortApportionedController)this.transactionEditFormController).setApportionmentRate(this.homeOfficeApportionmentRate);
		}
		super.displayTransaction();
	}
}
