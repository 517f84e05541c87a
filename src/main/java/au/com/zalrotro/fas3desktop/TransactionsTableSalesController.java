/*
 * Lists sales-side transactions (sales invoices, sales credits and cash received) in a table,
 * filtered by a date range and an optional counterparty. loadPage fetches the counterparty list.
 * displayPageE fills the counterparty combo, sets the filters from the page params or from the
 * current month, and reloads the rows through updateReport. getTransactionList fetches the
 * counterparty list again, fills in any empty date filter and queries the API. The edit and new
 * actions pass the current filter values to the next page in its params, and displayPageE reads
 * the same keys back.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.widget.ZalrotroLabelComboAutocomplete;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.util.Pair;

public class TransactionsTableSalesController extends TransactionsTableController {

	@FXML
	protected ZalrotroLabelComboAutocomplete filterCounterpartyIdentifier;
	
	/**
	 * Transactions read from the counterparty constant record, used only to build the combo items;
	 * null until a load finds that record.
	 */
	protected List<Transaction> counterpartyList;
	/**
	 * Built on first use by getTransactionTypes and reused by every later query.
	 */
	Set<String> transactionTypes;
	
	@Override
	protected void setDefaultSortOrder() {
		// With both columns present, date is the primary sort and counterparty breaks ties; with
		// neither, the sort order is left as it was.
		if ((transactionCounterpartyColumn != null) && (transactionDateColumn != null)) {
			transactionTable.getSortOrder().setAll(transactionDateColumn, transactionCounterpartyColumn);
		} else {
			if (transactionDateColumn != null) {
				transactionTable.getSortOrder().setAll(transactionDateColumn);
			} else if (transactionCounterpartyColumn != null) {
				transactionTable.getSortOrder().setAll(transactionCounterpartyColumn);
			}
		}
	}
	
	/**
	 * Throws if no scene controller is attached; when the API returns no counterparty record, the
	 * previous counterpartyList is kept rather than cleared.
	 */
	public void loadCounterpartyList() throws Exception {
		if (sceneController == null) {
			throw new Exception("Scene controller is required");
		}
		ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
		ZalrotroTrnXBRL cx = zalrotroAPI.getZalrotroTrnXBRLCounterpartyConst();
		if (cx != null) {
			counterpartyList = cx.getTransactionArrayList();
		}
	}
	
	public void displayCounterpartyList() {
		// The current value is read before the items are replaced and set again afterwards, so
		// rebuilding the combo keeps the user's choice.
		String currentval = filterCounterpartyIdentifier.getZalrotroElementValue();
		HashMap<String, Transaction> counterpartyMap = new HashMap<String, Transaction>();
		ObservableList<Pair<String, String>> counterpartyIdValues = FXCollections.observableArrayList();
		if (counterpartyList != null) {
			for (Transaction t : counterpartyList) {
				String id = t.getCounterpartyIdentifier();
				// Entries with a null or empty identifier are skipped, while repeated identifiers
				// each add their own combo item.
				if ((id != null) && !id.isEmpty()) {
					counterpartyMap.put(id, t);
					counterpartyIdValues.add(new Pair<String, String>(id,  t.getCounterpartyLegalName()));
				}
			}
		}
		filterCounterpartyIdentifier.setItems(counterpartyIdValues);
		filterCounterpartyIdentifier.setZalrotroElementValue(currentval);
	}
	
	protected Set<String> getTransactionTypes() {
		if (transactionTypes == null) {
			transactionTypes = new HashSet<String>();
			transactionTypes.add("sales_invoice");
			transactionTypes.add("sales_credit");
			transactionTypes.add("cash_received");
		}
		return transactionTypes;
	}
	
	@Override
	protected List<Transaction> getTransactionList() throws Exception {
		ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
		// The counterparty list is fetched again on every query, but the combo is rebuilt only by
		// displayCounterpartyList.
		this.loadCounterpartyList();
		LocalDate fromDate = filterFromDate.getLocalDate();
		if (fromDate == null) {
			// Defaults to the first day of the current month, e.g. a day of the 17th gives the
			// 1st; the widget is updated so the screen shows the date used.
			fromDate = LocalDate.now().withDayOfMonth(1);
			filterFromDate.setLocalDate(fromDate);
		}
		LocalDate toDate = filterToDate.getLocalDate();
		if (toDate == null) {
			// Adding a month, moving to its 1st and stepping back a day gives the last day of the
			// current month, e.g. the 30th in a 30-day month.
			toDate = LocalDate.now().plusMonths(1l).withDayOfMonth(1).minusDays(1l);
			filterToDate.setLocalDate(toDate);
		}
		// Left empty when no counterparty is chosen; otherwise it holds the single chosen
		// identifier.
		Set<String> cis = new HashSet<String>();
		String ci = filterCounterpartyIdentifier.getZalrotroElementValue();
		if ((ci != null) && !ci.isEmpty()) {
			cis.add(ci);
		}
		return zalrotroAPI.getTransactionsByTypeConst(fromDate, toDate, getTransactionTypes(), cis, null, true, true);
	}
	
    @Override
	public void loadPage(FAS3Desktop.SceneController sceneController, Map<String, String> params) throws Exception {
    	// The counterparty list is fetched after the base page load so it is ready before
    	// displayPageE builds the combo.
    	super.loadPage(sceneController, params);
    	this.loadCounterpartyList();
    }
    
	@Override
	public void displayPageE() throws Exception {
		super.displayPageE();
		this.displayCounterpartyList();
		// Param dates are used only when both are present, both parse as ISO dates and toDate is
		// not before fromDate; e.g. from the 10th to the 5th falls back to the current month.
		boolean defaultTheDates = true;
		LocalDate fromDate = null;
		LocalDate toDate = null;
		if (params != null) {
			String fromDateStr = params.get("fromDate");
			String toDateStr = params.get("toDate");
			if ((fromDateStr != null) && !fromDateStr.isEmpty() && (toDateStr != null) && !toDateStr.isEmpty()) {
				try {
					fromDate = LocalDate.parse(fromDateStr);
					toDate = LocalDate.parse(toDateStr);
					if (!toDate.isBefore(fromDate)) {
						defaultTheDates = false;
					}
				} catch (Exception e) {
					// A parse failure is printed and the dates fall back to the current month's
					// defaults.
					e.printStackTrace();
				}
			}
		}
		if (defaultTheDates) {
			fromDate = LocalDate.now().withDayOfMonth(1);
			// Same last-day-of-month result as in getTransactionList, reached in a different
			// order: the 1st, plus a month, minus a day.
			toDate = LocalDate.now().withDayOfMonth(1).plusMonths(1l).minusDays(1l);
		}
		filterFromDate.setLocalDate(fromDate);
		filterToDate.setLocalDate(toDate);
		if (params != null) {
			// An absent key yields null, which clears the counterparty filter.
			filterCounterpartyIdentifier.setZalrotroElementValue(params.get("counterpartyIdentifier"));
		} else {
			filterCounterpartyIdentifier.setZalrotroElementValue(null);
		}
		// The rows loaded by loadPage were read with the filters shown before, so they are read
		// again for the ones just set.
		this.updateReport();
	}
	
	@FXML
	protected void updateReport() {
		try {
			// If the query throws, handleError reports it and the table keeps its previous rows.
			transactionList = getTransactionList();
			this.refreshTable();
		} catch (Exception e) {
			handleError(e);
		}
		// The lock timeout is restarted whether or not the reload succeeded; a failure to restart
		// is swallowed.
		if (sceneController != null) {
			try {
				sceneController.restartLockTimeout();
			} catch (Exception e2) {
				// Ignored
			}
		}
	}
	
	@Override
	protected void gotoNonPaySlipEdit(Transaction transaction) {
		try {
			if (transaction == null) {
				sceneController.displayPage("TransactionEditSales.fxml", this.params);
			} else {
				String type = transaction.getTransactionType();
				if (type.equals("pay_slip")) {
					this.gotoPaySlipEdit(transaction);
				} else {
					HashMap<String, String> params = new HashMap<String, String>();
					String batchIdentifier = transaction.getBatchIdentifier();
					// The batch identifier decides the target page: with one, the batch editor
					// opens; without one, the sales editor opens.
					if ((batchIdentifier != null) && !batchIdentifier.isEmpty()) {
						params.put("batchIdentifier", batchIdentifier);
					}
					String transactionNumber = transaction.getTransactionNumber();
					if ((transactionNumber != null) && !transactionNumber.isEmpty()) {
						params.put("transactionNumber", transactionNumber);
					}
					params.put("fromDate", filterFromDate.getZalrotroElementValue());
					params.put("toDate", filterToDate.getZalrotroElementValue());
					params.put("counterpartyIdentifier", filterCounterpartyIdentifier.getZalrotroElementValue());
					if ((batchIdentifier != null) && !batchIdentifier.isEmpty()) {
						sceneController.displayPage("BatchTransactionEdit.fxml", params);
					} else {
						sceneController.displayPage("TransactionEditSales.fxml", params);
					}
				}
			}
		} catch (Exception e) {
			handleError(e);
		}
	}
	
	@FXML
	protected void gotoNonPaySlipEdit() {
		// The cast selects the one-argument overload, so this button behaves as editing with no
		// transaction.
		this.gotoNonPaySlipEdit((Transaction)null);
	}
	
	@FXML
	protected void gotoNonPaySlipNew() {
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("fromDate", filterFromDate.getZalrotroElementValue());
			params.put("toDate", filterToDate.getZalrotroElementValue());
			params.put("counterpartyIdentifier", filterCounterpartyIdentifier.getZalrotroElementValue());
			sceneController.displayPage("TransactionEditSales.fxml", params);
		} catch (Exception e) {
			handleError(e);
		}		
	}
	
}
