/*
 * Edits the single transaction held in one import data record. loadTransaction looks up the record
 * through importDataIdentifier in the page parameters and requires exactly one matching
 * transaction that has a transaction number. saveTransaction rebuilds the XBRL from the form, sets
 * status, number and batch on the first transaction, saves it through saveImportData, then reloads
 * and redisplays the result. cancelTransaction collects the import data identifiers of the form's
 * lines and deletes those records. Clearing and copying are turned off, and each added line gets
 * its own new ImportData.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.ImportData;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.trn.TransactionLine;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.util.Pair;

import org.w3c.dom.Document;

public class TransactionEditImportDataController extends TransactionEditController {

	public TransactionEditImportDataController() throws Exception {
		super();
	}

	@FXML
	public void gotoImportDataList() {
		try {
			// Passes the page's own parameters on, so the list opens with the same
			// importDataIdentifier and any other keys it was given.
			this.sceneController.displayPage("ImportDataList.fxml", this.params);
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
		this.transactionEditFormController.setTransactionTypeVisibleOptions(options, true, "purchase_invoice");
	}

	@Override
	protected void loadTransaction() throws Exception {
		ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();
		if (this.params == null) {
			throw new Exception("Error import identifier is required");
		}
		String importDataIdentifier = this.params.get("importDataIdentifier");
		if (importDataIdentifier != null && !importDataIdentifier.isEmpty()){

			ZalrotroTrnXBRL transactionXBRL = zalrotroAPI.getImportData(importDataIdentifier);
			if (transactionXBRL == null) {
				throw new Exception("Error import data is required");
			}
	    	Business b = transactionXBRL.getBusiness();
	    	if (b == null) throw new Exception("Error import data is required");
	    	// The business is asked for transactions by the same identifier that fetched the
	    	// document, so the document alone is not trusted to hold the right one.
	    	List<Transaction> transactions = b.getImportDataTransaction(importDataIdentifier);
	    
	    	if (transactions == null || transactions.isEmpty()) {
				throw new Exception("Error import data is required");
			} else if (transactions.size() > 1){
				// More than one match is rejected rather than choosing one, so the edit always
				// targets a single transaction.
				throw new Exception("Error multiple transactions with specified import data identifier");
			} else {
				Transaction transaction = transactions.get(0);
				String transactionNumber = transaction.getTransactionNumber();
				if (transactionNumber != null && !transactionNumber.isEmpty()) {
					// The checks above only validate the data. It is the whole XBRL returned by
					// the API that gets loaded, with no batch document.
					this.loadTransaction(transactionXBRL, null);
				} else {
					throw new Exception("Error import data does not have a transaction number");
				}
			}
		} else {
			throw new Exception("Error import identifier is required");
		}

	}
	
	@Override
	@FXML
	public void saveTransaction() {
		try {
			ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();
			if (zalrotroAPI == null) throw new Exception("Error, file not opened");
			// The form is serialised to a DOM and parsed back into a ZalrotroTrnXBRL, so that
			// status, number and batch can be set on model objects before saving.
			Document saveDoc = this.buildZalrotroXBRL();
			ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
			gx.loadDocumentElement(saveDoc, saveDoc.getDocumentElement());
			Business b = gx.getBusiness();
			if (b != null) {
				// Only the transaction at index 0 is adjusted. Any other transactions in the
				// document are saved as built.
				Transaction t = b.getTransaction(0);
				if (t != null) {
					String tt = t.getTransactionType();
					// For example, sales_quote or purchase_order is saved as draft, while
					// cash_payment, or a null type, is saved as posted.
					if (tt != null && (tt.equals( "sales_quote") || tt.equals("purchase_order"))) {
						t.setTransactionStatus("draft");
					} else {
						t.setTransactionStatus("posted");
					}
					// The number held by the controller overwrites whatever the form produced,
					// even when that number is null.
					t.setTransactionNumber(this.transactionNumber);
					// The batch is replaced only when one is set. Otherwise the batch from the
					// form's XBRL remains.
					if (this.batchIdentifier != null && !this.batchIdentifier.isEmpty()) {
						t.setBatchIdentifier(this.batchIdentifier);
					}
				}
			}
	    	ZalrotroTrnXBRL resultXBRL = zalrotroAPI.saveImportData(gx);
			if (resultXBRL == null ) throw new Exception("Error, saved but no result returned");
			// The result is loaded before display and the nav bar are refreshed, so the screen
			// shows the saved state and not what was sent.
			this.loadTransaction(resultXBRL, this.batchXBRL);
			this.displayTransaction();
			this.displayNavBar();
			handleSuccess("Saved import data");
			
		}catch (Exception e) {
			this.handleError(e);
		}
		// Runs after both success and failure, and any exception from the restart is discarded.
		if (this.sceneController != null) try {this.sceneController.restartLockTimeout();} catch (Exception e) {}
	}
	
	/**
	 * Left empty so that the base clear and copy actions do nothing on this screen.
	 */
	@Override
	@FXML
	public void clearTransaction() {
	}

	@Override
	@FXML
	public void copyToNewTransaction() {
	}
	
	@Override
	@FXML
	public void cancelTransaction() {
		try {
			ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();
			if (zalrotroAPI == null) throw new Exception("Error, file not opened");
			Document saveDoc = this.buildZalrotroXBRL();
			ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
			gx.loadDocumentElement(saveDoc, saveDoc.getDocumentElement());
			// A HashSet means that several lines sharing one identifier lead to a single deletion
			// request.
			Set<String> ids = new HashSet<String>();
			Business b = gx.getBusiness();
			if (b != null) {
				Transaction t = b.getTransaction(0);
				if (t != null) {
					for (int i = 0; i < t.getTransactionLineCount(); i++) {
						TransactionLine tl = t.getTransactionLine(i);
						String importDataIdentifier = tl.getImportDataIdentifier();
						if (importDataIdentifier != null && !importDataIdentifier.isEmpty()){
							ids.add(importDataIdentifier);
						}
					}
				}
			}
			// Stops before calling the API when no line carries an identifier, for example when
			// the form has no lines.
			if (ids.isEmpty()) throw new Exception("Error, no import data to delete");
			zalrotroAPI.deleteSelectedImportData(ids);
			handleSuccess("Import data deleted");
		}catch (Exception e) {
			this.handleError(e);
		}
		if (this.sceneController != null) try {this.sceneController.restartLockTimeout();} catch (Exception e) {}
	}

	@Override
	@FXML
	protected void addTransactionLine() {
		try {
			TransactionLine transactionLine = null;
			ImportData importData = new ImportData();
			// A new UUID is assigned for each added line, so two added lines never share an import
			// data identifier.
			importData.assignUUIDToImportDataIdentifier();
			if (this.transaction != null) {
				transactionLine = this.transaction.addBlankTransactionLine();
				TransactionLine firstTransactionLine = this.transaction.getFirstTransactionLine();
				if (firstTransactionLine != null) {
					ImportData firstImportData = firstTransactionLine.getImportData();
					// Date and transaction reference are copied from the first line only when that
					// line has ImportData. Otherwise the new line's ImportData keeps only its
					// UUID.
					if (firstImportData != null) {
						importData.setImportDataDate(firstImportData.getImportDataDate());
						importData.setImportDataTransactionReference(firstImportData.getImportDataTransactionReference());
					}
				}
			} else {
				// With no transaction loaded, the line stands alone and nothing is copied into its
				// ImportData.
				transactionLine = new TransactionLine();
			}
			transactionLine.setImportData(importData);
			this.transactionEditFormController.addTransactionLine(transactionLine);
		} catch (Exception e) {
			e.printStackTrace();
			this.handleError(e);
		}
		if (this.sceneController != null) try {this.sceneController.restartLockTimeout();} catch (Exception e) {}
	}
}
