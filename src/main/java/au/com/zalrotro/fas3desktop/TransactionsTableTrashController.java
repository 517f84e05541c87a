/*
 * Lists cancelled transactions of any type for a date range and counterparty, and lets the user
 * delete or restore either every listed row (filteredItems) or only the selected rows. Delete
 * sends the transaction numbers to the API in one call. Restore first runs the lodgement-lock
 * check on each transaction, then copies each one with status "posted" into a single document and
 * saves it in one call. Every action that succeeds reloads the table through updateReport before
 * reporting success; any exception goes to handleError.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.widget.ZalrotroLabelComboAutocomplete;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import javafx.collections.ObservableList;
import javafx.fxml.FXML;

public class TransactionsTableTrashController extends TransactionsTableSalesController {

	/**
	 * Hides the parent's field of the same name: code in this class reads this field, while
	 * inherited methods such as displayCounterpartyList read the parent's.
	 */
	@FXML
	protected ZalrotroLabelComboAutocomplete filterCounterpartyIdentifier;
		
	@Override
	protected List<Transaction> getTransactionList() throws Exception {
		ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
		LocalDate fromDate = filterFromDate.getLocalDate();
		if (fromDate == null) {
			fromDate = LocalDate.now().withDayOfMonth(1);
			filterFromDate.setLocalDate(fromDate);
		}
		LocalDate toDate = filterToDate.getLocalDate();
		if (toDate == null) {
			toDate = LocalDate.now().plusMonths(1l).withDayOfMonth(1).minusDays(1l);
			filterToDate.setLocalDate(toDate);
		}
		String ci = filterCounterpartyIdentifier.getZalrotroElementValue();
		return zalrotroAPI.getCancelledTransactionsConst(fromDate, toDate, ci);
	}

	@FXML
	protected void deleteAllTransactions() {
		// Acts on every row in the inherited filteredItems list, not just the selection; repeated
		// transaction numbers collapse into one set entry.
		if ((filteredItems != null) && (filteredItems.size() > 0)) {
			try {
				ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
				HashSet<String> trSet = new HashSet<String>();
				for (Transaction t : filteredItems) {
					trSet.add(t.getTransactionNumber());
				}
				zalrotroAPI.deleteSelectedTransactions(trSet);
				// The reload runs after the delete so the removed rows leave the table; the
				// success message appears only if both steps finish.
				this.updateReport();
				this.handleSuccess("Deleted");
			} catch (Exception e) {
				handleError(e);
			}
		} else {
			handleError("There are no transactions selected to delete");
		}		
	}
	
	@FXML
	protected void deleteSelectedTransactions() {
		ObservableList<Transaction> selectedTransactions = transactionTable.getSelectionModel().getSelectedItems();
		if ((selectedTransactions != null) && (selectedTransactions.size() > 0)) {
			try {
				ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
				HashSet<String> trSet = new HashSet<String>();
				for (Transaction t : selectedTransactions) {
					trSet.add(t.getTransactionNumber());
				}
				zalrotroAPI.deleteSelectedTransactions(trSet);
				this.updateReport();
				this.handleSuccess("Deleted");
			} catch (Exception e) {
				handleError(e);
			}
		} else {
			handleError("There are no transactions selected to delete");
		}		
	}
	
	@FXML
	protected void restoreAllTransactions() {
		if ((filteredItems != null) && (filteredItems.size() > 0)) {
			try {
				// The check runs on every transaction before any copy is built, so if it throws
				// for any one, the catch is reached and nothing is saved.
				for (Transaction t : filteredItems) {
					this.anyLodgementLockedException(t);
				}
				HashSet<String> trSet = new HashSet<String>();
				ZalrotroTrnXBRL saveTransactionXBRL = new ZalrotroTrnXBRL();
				saveTransactionXBRL.initBusiness();
				// Each transaction is copied into a new one marked "posted" and added to one
				// document, so all are saved by a single saveTransaction call.
				for (Transaction t : filteredItems) {
					Transaction saveTransaction = t.loadDocumentToNewTransaction();
					saveTransaction.setTransactionStatus("posted");
					saveTransactionXBRL.addTransaction(saveTransaction);
				}
				ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
				// Post it up
				zalrotroAPI.saveTransaction(saveTransactionXBRL);
				this.updateReport();
				this.handleSuccess("Restored");
			} catch (Exception e) {
				handleError(e);
			}
		} else {
			handleError("Error, there are no transactions to restore.");
		}
	}
	
	@FXML
	protected void restoreSelectedTransactions() {
		ObservableList<Transaction> selectedTransactions = transactionTable.getSelectionModel().getSelectedItems();
		if ((selectedTransactions != null) && (selectedTransactions.size() > 0)) {
			try {
				// Same check-everything-first order as restoreAllTransactions, applied to the
				// selected rows.
				for (Transaction t : selectedTransactions) {
					this.anyLodgementLockedException(t);
				}
				HashSet<String> trSet = new HashSet<String>();
				ZalrotroTrnXBRL saveTransactionXBRL = new ZalrotroTrnXBRL();
				saveTransactionXBRL.initBusiness();
				for (Transaction t : selectedTransactions) {
					Transaction saveTransaction = t.loadDocumentToNewTransaction();
					saveTransaction.setTransactionStatus("posted");
					saveTransactionXBRL.addTransaction(saveTransaction);
				}
				ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
				// Post it up
				zalrotroAPI.saveTransaction(saveTransactionXBRL);
				this.updateReport();
				this.handleSuccess("Restored");
			} catch (Exception e) {
				handleError(e);
			}
		} else {
			handleError("Error, there are no selected transactions to restore.");
		}
	}
	
	@Override
	protected void gotoNonPaySlipEdit(Transaction transaction) {
		try {
			String type = transaction.getTransactionType();
			if (type.equals("pay_slip")) {
				this.gotoPaySlipEdit(transaction);
			} else {
				HashMap<String, String> params = new HashMap<String, String>();
				String batchIdentifier = transaction.getBatchIdentifier();
				if ((batchIdentifier != null) && !batchIdentifier.isEmpty()) {
					params.put("batchIdentifier", batchIdentifier);
				}
				String transactionNumber = transaction.getTransactionNumber();
				if ((transactionNumber != null) && !transactionNumber.isEmpty()) {
					params.put("transactionNumber", transactionNumber);
				}
				if ((batchIdentifier != null) && !batchIdentifier.isEmpty()) {
					sceneController.displayPage("BatchTransactionEdit.fxml", params);
				} else if ((type != null) && 
						(type.equals("sales_invoice") 
						|| type.equals("sales_credit") 
						|| type.equals("cash_received"))) {
					sceneController.displayPage("TransactionEditSalesTrash.fxml", params);
				} else if ((type != null) && (type.equals("general_journal"))) {
					sceneController.displayPage("TransactionEditGeneralJournalTrash.fxml", params);
				} else {
					sceneController.displayPage("TransactionEditPurchasesTrash.fxml", params);
				}
			}
		} catch (Exception e) {
			handleError(e);
		}
	}
}
