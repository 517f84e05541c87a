/*
 * Drives a filtered search table from which transaction lines are picked and attached to a home
 * office. Account, counterparty and provision combos plus a date range feed updateReport, which
 * reads the controls on the JavaFX thread, fetches lines on a worker thread through loadReport,
 * then hands back to the JavaFX thread for displayReport and re-enabling the filters. While a load
 * runs the filters are disabled, and a disabled to-date field is what makes a second updateReport
 * return early. Rows are styled by whether a line belongs to the current home office, and
 * double-clicking one opens it for editing.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.trn.Transaction.TransactionTransactionLine;
import au.com.zalrotro.widget.ZalrotroLabelComboAutocomplete;
import au.com.zalrotro.widget.ZalrotroLabelDate;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.TableRow;
import javafx.util.Pair;

public class TransactionsLineTableSearchHomeOfficeController extends
		TransactionsLineTableHomeOfficeController {

	/**
	 * Injected from the FXML; from-date and provision are null-checked throughout, while to-date,
	 * counterparty and account are used without checks, so the view must supply them.
	 */
	@FXML
	protected ZalrotroLabelDate filterFromDate;
	@FXML
	protected ZalrotroLabelDate filterToDate;
	@FXML
	protected ZalrotroLabelComboAutocomplete filterCounterpartyIdentifier;
	@FXML
	protected ZalrotroLabelComboAutocomplete filterAccountIdentifier;
	@FXML
	protected ZalrotroLabelComboAutocomplete filterProvisionIdentifier;

	/**
	 * Written by loadReport only after the API call returns, so a failed fetch leaves the previous
	 * values in place.
	 */
	protected LocalDate lastFromDate;
	protected LocalDate lastToDate;
	protected String lastCounterpartyIdentifier;
	protected String lastAccountIdentifier;
	protected String lastProvisionIdentifier;

	/**
	 * Result of the last loadReport, written on the worker thread and read by displayReport once
	 * it runs on the JavaFX thread.
	 */
	protected List<Transaction.TransactionTransactionLine> reportTransactionLines;

	public TransactionsLineTableSearchHomeOfficeController() throws Exception {
		super();
	}

	@Override
	protected void initialiseTableRow() {
		// Each row restyles itself on updateItem: a line whose home office identifier equals this
		// controller's gets class ours, any other non-null identifier gets other, and a null
		// identifier clears both; removeAll drops every copy of the opposite class.
		transactionTransactionLineTable.setRowFactory(tv -> {
			TableRow<TransactionTransactionLine> row = new TableRow<TransactionTransactionLine>() {
				@Override
				protected final void updateItem(
						TransactionTransactionLine item, final boolean empty) {
					super.updateItem(item, empty);
					// add css properties, while taking others into account.
					if (item != null) {
						final String hoi = item.getHomeOfficeIdentifier();
						if (hoi != null) {
							if (homeOfficeIdentifier != null
									&& homeOfficeIdentifier.equals(hoi)) {
								getStyleClass().add("ours");
								getStyleClass().removeAll(
										new String[] { "other" });
							} else {
								getStyleClass().add("other");
								getStyleClass().removeAll(
										new String[] { "ours" });
							}
						} else {
							getStyleClass().removeAll(new String[] { "ours" });
							getStyleClass().removeAll(new String[] { "other" });
						}
					}
				}
			};
			// A double click on a non-empty row opens that line; every click restarts the lock
			// timeout, and an exception from that restart is ignored so the click still completes.
			row.setOnMouseClicked(event -> {
				if (event.getClickCount() == 2 && (!row.isEmpty())) {
					final TransactionTransactionLine rowData = row.getItem();
					gotoTransactionEdit(rowData);
				}
				if (sceneController != null)
					try {
						sceneController.restartLockTimeout();
					} catch (Exception e) {
					}
			});
			return row;
		});
	}

	@FXML
	public void gotoHomeOfficeTransactions() {
		try {
			// A blank identifier becomes an exception so navigation is abandoned and reported
			// through handleError.
			if (homeOfficeIdentifier == null || homeOfficeIdentifier.isEmpty()) {
				throw new Exception("Home office identifier not set.");
			}

			final Map<String, String> params = new HashMap<String, String>();
			params.put("homeOfficeIdentifier", homeOfficeIdentifier);
			if (transactionNumber != null)
				params.put("transactionNumber", transactionNumber);

			sceneController.displayPage(
					"TransactionsLineTableHomeOffice.fxml", params);
		} catch (Exception e) {
			handleError(e);
		}
	}

	@Override
	public void displayPageE() throws Exception {
		super.displayPageE();

		displayAccountList();
		displayCounterpartyList();
		displayProvisionList();

		// The default range goes in priority order: the home office's own start and end, then the
		// business ledger dates, then the current calendar month, each end resolved independently.
		LocalDate startDate = null;
		LocalDate endDate = null;
		if (homeOffice != null) {
			LocalDate tmp = homeOffice.getHomeOfficeStartDateAsDate();
			if (tmp != null)
				startDate = tmp;
			tmp = homeOffice.getHomeOfficeEndDateAsDate();
			if (tmp != null)
				endDate = tmp;
		}
		if (startDate == null && business != null)
			startDate = business.getLedgerStartDateAsDate();
		if (endDate == null && business != null)
			endDate = business.getLedgerEndDateAsDate();
		if (startDate == null)
			startDate = LocalDate.now().withDayOfMonth(1);
		if (endDate == null)
			endDate = LocalDate.now().withDayOfMonth(1).plusMonths(1)
					.minusDays(1);
		// A start not strictly before the end moves to the 1st of the end's month, e.g. an end on
		// the 20th gives a start on the 1st; if the end is itself a 1st, start and end become
		// equal.
		if (!startDate.isBefore(endDate))
			startDate = endDate.withDayOfMonth(1);

		filterFromDate.setLocalDate(startDate);
		filterToDate.setLocalDate(endDate);
	}

	/**
	 * The account filter is left enabled here; the to-date field's disabled state doubles as the
	 * busy flag read by updateReport.
	 */
	protected void disableFilters() {
		if (filterFromDate != null)
			filterFromDate.disableZalrotroXBRL();
		filterToDate.disableZalrotroXBRL();
		filterCounterpartyIdentifier.disableZalrotroXBRL();
		if (filterProvisionIdentifier != null)
			filterProvisionIdentifier.disableZalrotroXBRL();
	}

	protected void enableFilters() {
		if (filterFromDate != null)
			filterFromDate.enableZalrotroXBRL();
		filterToDate.enableZalrotroXBRL();
		filterCounterpartyIdentifier.enableZalrotroXBRL();
		if (filterProvisionIdentifier != null)
			filterProvisionIdentifier.enableZalrotroXBRL();
	}

	protected String getFilterCounterpartyIdentifier() {
		return filterCounterpartyIdentifier.getZalrotroElementValue();
	}

	protected String getFilterProvisionIdentifier() {
		if (filterProvisionIdentifier == null)
			return null;
		return filterProvisionIdentifier.getZalrotroElementValue();
	}

	protected String getFilterDivisionIdentifier() {
		// this will be null
		return null;
	}

	protected String getFilterJobIdentifier() {
		// this will be null
		return null;
	}

	/**
	 * Called with the raw to-date, which may be null; an empty from-date becomes the 1st of that
	 * date's month, or of the current month, while a missing from-date control yields null.
	 */
	protected LocalDate getFromDate(LocalDate maxDate) {
		if (filterFromDate == null)
			return null;
		LocalDate fromDate = filterFromDate.getLocalDate();
		if (fromDate == null) {
			if (maxDate == null)
				maxDate = LocalDate.now();
			fromDate = maxDate.withDayOfMonth(1);
		}
		return fromDate;
	}

	/**
	 * Reaching the month's last day by going to the 1st, adding a month and stepping back one day
	 * handles months of 28 to 31 days.
	 */
	protected LocalDate getToDate() {
		LocalDate toDate = filterToDate.getLocalDate();
		if (toDate == null) {
			toDate = LocalDate.now();
			// to end of current month
			toDate = toDate.withDayOfMonth(1);
			toDate = toDate.plusMonths(1);
			toDate = toDate.minusDays(1);
		}
		return toDate;
	}

	/**
	 * Runs on the worker thread started by updateReport, so it touches no controls; it only calls
	 * the API and records the parameters used, leaving display to displayReport.
	 */
	protected void loadReport(final String accountIdentifier,
			final String searchText, final LocalDate fromDate,
			final LocalDate toDate, final String counterpartyIdentifier,
			final String provisionIdentifier) throws Exception {

		final ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();

		reportTransactionLines = zalrotroAPI.getTransactionLineListByAccountConst(
				accountIdentifier, searchText, fromDate, toDate,
				counterpartyIdentifier, provisionIdentifier, null, null);

		lastSearchTextStr = searchText;
		lastFromDate = fromDate;
		lastToDate = toDate;
		lastCounterpartyIdentifier = counterpartyIdentifier;
		lastProvisionIdentifier = provisionIdentifier;
	}

	/**
	 * Must run on the JavaFX thread: it replaces the table's backing list with the loaded lines
	 * and recomputes the total.
	 */
	protected void displayReport() throws Exception {
		transactionTransactionLineObservableList.setAll(reportTransactionLines);
		transactionTransactionLineTable.refresh();
		updateTotalAmount();
	}

	@Override
	@FXML
	protected void updateReport() {
		try {

			// The account check comes before the busy check, so a missing account is reported even
			// while a load is running.
			final String accountIdentifier = filterAccountIdentifier
					.getZalrotroElementValue();
			if (accountIdentifier == null || accountIdentifier.isEmpty()) {
				throw new Exception("Error account is required");
			}

			// A disabled to-date field means an earlier load has not finished, so this call
			// returns rather than start a second worker.
			if (filterToDate.getDisableZalrotroXBRL())
				return;

			disableFilters();

			transactionTransactionLineObservableList.clear();

			// Control values are read here, on the JavaFX thread, before the worker starts; toDate
			// is passed as read, possibly null, and only fromDate gets a default.
			final LocalDate toDate = filterToDate.getLocalDate();
			final LocalDate fromDate = getFromDate(toDate);
			final String counterpartyIdentifier = getFilterCounterpartyIdentifier();
			final String provisionIdentifier = getFilterProvisionIdentifier();

			final String searchText = navbar.getSearchText();

			// The fetch and the list reloads run on a new thread so the window stays responsive
			// meanwhile.
			new Thread(
					() -> {
						try {
							loadReport(accountIdentifier, searchText,
									fromDate, toDate, counterpartyIdentifier,
									provisionIdentifier);

							Platform.runLater(() -> {
								try {
									displayReport();
									handleSuccess("Loaded");
								} catch (Exception e2) {
									handleError(e2);
								}
							});
							
							// Reloads the combo sources on this worker thread; it queues its own
							// display step.
							updateFilters();

						} catch (Exception e) {
							Platform.runLater(() -> {
								handleError(e);
							});
						} finally {
							// Platform.runLater runs tasks in submission order, so the report
							// display and the combo display are both queued ahead of this
							// enableFilters task.
							Platform.runLater(() -> {
								enableFilters();
							});
						}
					}).start();

		} catch (Exception e) {
			// Re-enables the filters when the failure came after disableFilters; otherwise it
			// merely enables controls that were already enabled.
			handleError(e);
			enableFilters();
		}
	}

	@FXML
	protected void addSelectedTransactions() {
		try {
			final ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();

			// A HashSet keeps each selected line once, per the line's equals and hashCode; an
			// empty selection is rejected before any API call.
			Set<TransactionTransactionLine> ttls = new HashSet<TransactionTransactionLine>();

			for (Object ttl : transactionTransactionLineTable
					.getSelectionModel().getSelectedItems()) {
				ttls.add((TransactionTransactionLine) ttl);
			}

			if (ttls.isEmpty()) {
				throw new Exception("Error, no transactions selected.");
			}

			// The call runs on the JavaFX thread, and the selection is cleared and the report
			// reloaded only after it returns; on failure both stay as they were.
			zalrotroAPI.addHomeOfficeTransactions(homeOfficeIdentifier, ttls);

			transactionTransactionLineTable.getSelectionModel().clearSelection();

			updateReport();
		} catch (Exception e) {
			handleError(e);
		}
	}

	/**
	 * Called from the worker thread: the loaders run here and only the combo updates, or the error
	 * report, are posted to the JavaFX thread.
	 */
	protected void updateFilters() {
		try {
			loadCounterpartyList();
			loadProvisionList();
			loadAccountList();

			Platform.runLater(() -> {
				displayCounterpartyList();
				displayProvisionList();
				displayAccountList();
			});
		} catch (Exception e) {
			Platform.runLater(() -> {
				handleError(e);
			});
		}
		
	}

	/**
	 * Rebuilds the counterparty choices from counterpartyXBRL as id and legal-name pairs, skipping
	 * null or empty ids, then reapplies the prior value; a repeated id yields two entries, and
	 * with no source loaded the list becomes empty.
	 */
	public void displayCounterpartyList() {
		final String currentval = filterCounterpartyIdentifier
				.getZalrotroElementValue();

		final HashMap<String, Transaction> counterpartyMap = new HashMap<String, Transaction>();
		final ObservableList<Pair<String, String>> counterpartyIdValues = FXCollections
				.observableArrayList();
		if (counterpartyXBRL != null) {
			for (Transaction t : counterpartyXBRL.getTransactionArrayList()) {
				final String id = t.getCounterpartyIdentifier();
				if (id != null && !id.isEmpty()) {
					counterpartyMap.put(id, t);
					counterpartyIdValues.add(new Pair<String, String>(id, t
							.getCounterpartyLegalName()));
				}
			}
		}
		filterCounterpartyIdentifier.setItems(counterpartyIdValues);
		filterCounterpartyIdentifier.setZalrotroElementValue(currentval);
	}

	/**
	 * Same pattern as the counterparty list, but the provision control may be absent, in which
	 * case the pairs are built and then dropped.
	 */
	public void displayProvisionList() {
		String currentval = null;
		if (filterProvisionIdentifier != null)
			currentval = filterProvisionIdentifier.getZalrotroElementValue();

		final HashMap<String, Transaction> provisionMap = new HashMap<String, Transaction>();
		final ObservableList<Pair<String, String>> provisionIdValues = FXCollections
				.observableArrayList();
		if (provisionXBRL != null) {
			for (Transaction t : provisionXBRL.getTransactionArrayList()) {
				final String id = t.getProvisionIdentifier();
				if (id != null && !id.isEmpty()) {
					provisionMap.put(id, t);
					provisionIdValues.add(new Pair<String, String>(id, t
							.getProvisionName()));
				}
			}
		}
		if (filterProvisionIdentifier != null) {
			filterProvisionIdentifier.setItems(provisionIdValues);
			filterProvisionIdentifier.setZalrotroElementValue(currentval);
		}
	}

	/**
	 * Account choices come from accountXBRL as id and account-name pairs, and the value read
	 * before setItems is written back after the list is replaced.
	 */
	public void displayAccountList() {
		final String currentval = filterAccountIdentifier
				.getZalrotroElementValue();

		final HashMap<String, Transaction> accountMap = new HashMap<String, Transaction>();
		final ObservableList<Pair<String, String>> accountIdValues = FXCollections
				.observableArrayList();
		if (accountXBRL != null) {
			for (Transaction t : accountXBRL.getTransactionArrayList()) {
				final String id = t.getAccountIdentifier();
				if (id != null && !id.isEmpty()) {
					accountMap.put(id, t);
					accountIdValues.add(new Pair<String, String>(id, t
							.getAccountName()));
				}
			}
		}
		filterAccountIdentifier.setItems(accountIdValues);
		filterAccountIdentifier.setZalrotroElementValue(currentval);
	}

}
