/*
 * Shows cancelled transactions for a date range and an optional counterparty, and lets the user
 * delete them or restore them as posted, either all rows in the filtered list or only the rows
 * selected in the table. getTransactions supplies the data for the inherited report. Every delete
 * or restore calls updateReport afterwards, so the table is reloaded from the API rather than
 * edited in place. Opening a row sends the user to edit pages meant for this trash view instead of
 * the normal ones.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.widget.ZalrotroLabelComboAutocomplete;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.HashSet;

import javafx.collections.ObservableList;
import javafx.fxml.FXML;

public class TransactionsTableTrashController extends TransactionsTableSalesController {
	
	/**
	 * Its value is passed unchanged as the counterparty argument of getCancelledTransactions.
	 */
	@FXML
	protected ZalrotroLabelComboAutocomplete filterCounterpartyIdentifier;

	@Override
	protected ZalrotroTrnXBRL getTransactions() throws Exception {
		ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
		
		// Empty date filters fall back to the current calendar month, and the default is written
		// back into the filter control so the table and the filters show the same range.
		LocalDate fromDate = filterFromDate.getLocalDate();
		if (fromDate==null) {
			fromDate = LocalDate.now().withDayOfMonth(1);
			filterFromDate.setLocalDate(fromDate);
		}
		
		LocalDate toDate = filterToDate.getLocalDate();
		if (toDate==null) {
			// For any day in April, this goes to the 1st of May and then back one day to 30 April,
			// which gives the correct month end whatever the month's length.
			toDate = LocalDate.now().plusMonths(1).withDayOfMonth(1).minusDays(1);
			filterToDate.setLocalDate(toDate);
		
		}
		
		String ci = filterCounterpartyIdentifier.getZalrotroElementValue();
		return zalrotroAPI.getCancelledTransactions(fromDate, toDate, ci);	
	}
	
	@FXML
	protected void deleteAllTransactions() {
		// Works on every row that passes the current filters, not only the rows the user has
		// selected.
		if (filteredItems!=null && filteredItems.size()>0) {
			try {
				ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
				// Only transaction numbers are sent to the API, and the set collapses any
				// duplicate numbers into one entry.
				HashSet<String> trSet = new HashSet<String>();
				for (Transaction t : filteredItems) {
					trSet.add(t.getTransactionNumber());
				}
				zalrotroAPI.deleteSelectedTransactions(trSet);											
				updateReport();
				handleSuccess("Deleted");
			} catch (Exception e) {
				handleError(e);
			}
		} else {
			handleError("There are no transactions selected to delete");
		}
	}
	
	@FXML
	protected void deleteSelectedTransactions() {
		// Reads the table's current multi-selection, which can be a subset of filteredItems.
		ObservableList<Transaction> selectedTransactions = transactionTable.getSelectionModel().getSelectedItems();
        if (selectedTransactions!=null && selectedTransactions.size()>0) {
        	try {
				ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
				HashSet<String> trSet = new HashSet<String>();
				for (Transaction t : selectedTransactions) {
					trSet.add(t.getTransactionNumber());
				}
				zalrotroAPI.deleteSelectedTransactions(trSet);											
				updateReport();
				handleSuccess("Deleted");
			} catch (Exception e) {
				handleError(e);
			}
        } else {
        	handleError("There are no transactions selected to delete");
        }
	}
	
	/**
	 * Restore all transactions in the filtered transactions
	 */
	@FXML
	protected void restoreAllTransactions() {
		if (filteredItems!=null && filteredItems.size()>0) {
			try {
				// Ensure we're not trying to restore locked transactions
				for (Transaction t : filteredItems) {
					anyLodgementLockedException(t);
				}
				
				// Set the selected transactions as posted
				HashSet<String> trSet = new HashSet<String>();										
				ZalrotroTrnXBRL saveTransactionXBRL = new ZalrotroTrnXBRL();
				saveTransactionXBRL.initBusiness();
				for (Transaction t : filteredItems) {
					// Each restored transaction is a new object built from the original's document
					// with only its status changed. All of them go into one XBRL container and are
					// sent in a single saveTransaction call.
					Transaction saveTransaction = t.loadDocumentToNewTransaction();
					saveTransaction.setTransactionStatus("posted");
					saveTransactionXBRL.addTransaction(saveTransaction);
				}
				ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
				zalrotroAPI.saveTransaction(saveTransactionXBRL);
				
				// Refresh the report
				updateReport();
				
				// Display success message
				handleSuccess("Restored");
			} catch (Exception e) {
				handleError(e);
			}
		} else {
			handleError("Error, there are no transactions to restore.");
		}
	}
	
	/**
	 * Restore the selected transactions in the selectedTransactions
	 */
	@FXML
	protected void restoreSelectedTransactions() {
		ObservableList<Transaction> selectedTransactions = transactionTable.getSelectionModel().getSelectedItems();
        if (selectedTransactions!=null && selectedTransactions.size()>0) {
        	try {
				// Ensure we're not trying to restore locked transactions
				for (Transaction t : selectedTransactions) {					
					// Same two-pass order as restoring all rows: every selected transaction is
					// checked before the save batch is built.
					anyLodgementLockedException(t);
				}
				
				// Set the selected transactions as posted
				HashSet<String> trSet = new HashSet<String>();										
				ZalrotroTrnXBRL saveTransactionXBRL = new ZalrotroTrnXBRL();
				saveTransactionXBRL.initBusiness();
				for (Transaction t : selectedTransactions) {
					Transaction saveTransaction = t.loadDocumentToNewTransaction();
					saveTransaction.setTransactionStatus("posted");
					saveTransactionXBRL.addTransaction(saveTransaction);
				}
				ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
				zalrotroAPI.saveTransaction(saveTransactionXBRL);
				
				// Refresh the report
				updateReport();
				
				// Display success message
				handleSuccess("Restored");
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
			// Handle payslips separately
			String type = transaction.getTransactionType();
			// Pay slips are sent to the payslip editor before any parameters are built, so batch
			// and type routing below never applies to them.
			if (type.equals("pay_slip")) {
				gotoPaySlipEdit(transaction);
				return;
			}

			
			HashMap<String, String> params = new HashMap<String, String>();
			String batchIdentifier = transaction.getBatchIdentifier();
			// Only non-empty identifiers go into the page parameters, so the edit page can rely on
			// a key being either absent or meaningful.
			if (batchIdentifier!=null && !batchIdentifier.isEmpty()) {
				params.put("batchIdentifier", batchIdentifier);
			}
			String transactionNumber = transaction.getTransactionNumber();
			if (transactionNumber!=null && !transactionNumber.isEmpty()) {
				params.put("transactionNumber", transactionNumber);
			}
			
			// Handle batches differently
			if (batchIdentifier!=null && !batchIdentifier.isEmpty()) {
				sceneController.displayPage("BatchTransactionEdit.fxml", params);
				return;
			}
			
			// Transactions might come from a different page
			if (type!=null && (type.equals("sales_invoice")||type.equals("sales_credit")||type.equals("cash_received"))) {
				sceneController.displayPage("TransactionEditSalesTrash.fxml", params);
				return;
			}
			if (type!=null && (type.equals("general_journal"))) {
				sceneController.displayPage("TransactionEditGeneralJournalTrash.fxml", params);
				return;
			}
			// Any type not matched above, including unknown types, opens the purchases trash
			// editor.
			sceneController.displayPage("TransactionEditPurchasesTrash.fxml", params);			
			return;
		} catch (Exception e) {
			handleError(e);
		}
	}

}
