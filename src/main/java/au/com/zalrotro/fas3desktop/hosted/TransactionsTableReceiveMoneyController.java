/*
 * Shows a worksheet of transactions as a filterable, sortable, multi-select JavaFX table with
 * running totals, and exports the shown rows to PDF or CSV. loadPage fetches the business and the
 * account, provision, counterparty and division lookups; displayPageE then fills the filter
 * combos, sets the date filters from params and calls updateReport, so loadPage has to run first.
 * updateReport builds ReceivableRow objects on a background thread and hands them to the FX
 * thread, which records the filters used, refills the backing list and reapplies the search text.
 * The backing list feeds a FilteredList and a SortedList bound to the table's sort order, while
 * selectedRows keeps the user's selection across filter changes so totals can include hidden rows.
 * The protected hooks (heading, transaction type, edit page, account type, sign, data retrieval)
 * are the points a subclass can override.
 */
package au.com.zalrotro.fas3desktop.hosted;

import au.com.zalrotro.fas3desktop.FAS3Desktop;
import au.com.zalrotro.fas3desktop.ZalrotroAPI;
import au.com.zalrotro.fas3desktop.ZalrotroAbstractController;
import au.com.zalrotro.fas3desktop.ZalrotroLabelBlankMonthsHistoryCombo;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.Counterparty;
import au.com.zalrotro.trn.Division;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.trn.TransactionLine;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;
import au.com.zalrotro.widget.ZalrotroLabelComboAutocomplete;
import au.com.zalrotro.widget.ZalrotroLabelDate;
import au.com.zalrotro.widget.ZalrotroPDFWrapper;
import au.com.zalrotro.widget.ZalrotroPDFWrapperNewPageCallback;

import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileWriter;
import java.text.DecimalFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import javafx.application.Platform;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.collections.transformation.SortedList;
import javafx.fxml.FXML;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.util.Pair;

/**
 * Hosted receive money page: the accounts receivable worksheet (sales invoices and credits, the
 * cash received lines and, when chosen, quotes) up to a date, over a number of months, filtered by
 * counterparty, division and search text. Pay money, bank reconciliation and general journals
 * reuse the table, swapping the data source, headings and edit page.
 */
public class TransactionsTableReceiveMoneyController extends ZalrotroAbstractController implements ZalrotroPDFWrapperNewPageCallback {

	@FXML
	protected Hyperlink usersName;
	@FXML
	protected Hyperlink businessName;
	@FXML
	protected Label reportHeading;
	/**
	 * newlinkprefix and editlink are shown together, and only when params carry a
	 * transactionNumber (see setupEditLink).
	 */
	@FXML
	protected Label newlinkprefix;
	@FXML
	protected Hyperlink editlink;

	/**
	 * The table's items are sortedList, never the backing list, so header sorting works on a view
	 * and leaves the loaded order alone.
	 */
	@FXML
	protected TableView<ReceivableRow> transactionTable;
	/**
	 * setColumn skips a column that is null, but drawPDFColumnHeadings and csvCurrentPage read the
	 * text of the date, counterparty, comment, document number, amount and tax columns directly,
	 * and the CSV also reads quantity and isQuote.
	 */
	@FXML
	protected TableColumn reconciliationDetailsAndAmountColumn;
	@FXML
	protected TableColumn transactionDateColumn;
	@FXML
	protected TableColumn transactionCounterpartyColumn;
	@FXML
	protected TableColumn transactionCommentColumn;
	@FXML
	protected TableColumn documentNumberColumn;
	@FXML
	protected TableColumn amountColumn;
	@FXML
	protected TableColumn accountColumn;
	@FXML
	protected TableColumn provisionColumn;
	@FXML
	protected TableColumn taxAmountColumn;
	@FXML
	protected TableColumn quantityColumn;
	@FXML
	protected TableColumn transactionDivisionColumn;
	@FXML
	protected TableColumn isQuoteColumn;
	/**
	 * Written only by updateTotalLabel, which does nothing when the FXML has no such label.
	 */
	@FXML
	protected Label total_label;

	@FXML
	protected ZalrotroLabelDate filterToDate;
	/**
	 * Holds a month count as a string; getFromDate parses it and setFromDate writes it back.
	 */
	@FXML
	protected ZalrotroLabelBlankMonthsHistoryCombo displayMonths;
	@FXML
	protected ZalrotroLabelComboAutocomplete filterCounterpartyIdentifier;
	@FXML
	protected ZalrotroLabelComboAutocomplete filterDivisionIdentifier;
	@FXML
	protected ZalrotroLabelBlankNoYesCombo includeQuotes;

	/**
	 * Set in loadPage; the PDF heading and the PDF and CSV file names read its legal name.
	 */
	protected Business business;

	/**
	 * Lookup sets: counterparty and division come from loadCounterpartyList and loadDivisionList,
	 * account and provision directly from loadPage. Each getXxxTransaction helper returns null
	 * while its set is null, so columns fall back instead of failing.
	 */
	protected ZalrotroTrnXBRL counterpartyXBRL;
	protected ZalrotroTrnXBRL divisionXBRL;
	protected ZalrotroTrnXBRL accountXBRL;
	protected ZalrotroTrnXBRL provisionXBRL;

	/**
	 * Created once in initialize and afterwards only cleared or refilled, never reassigned, so
	 * filteredItems and sortedList stay attached to it.
	 */
	protected ObservableList<ReceivableRow> receivableRowObservableList;
	/**
	 * Totals, the PDF and the CSV iterate this list, so they follow the search text but keep the
	 * loaded order, not the table's sort order.
	 */
	protected FilteredList<ReceivableRow> filteredItems;
	protected SortedList<ReceivableRow> sortedList;
	/**
	 * The user's chosen rows, including ones the current filter hides. ReceivableRow keeps Object
	 * equality, so a reload makes new row objects and updateSelectedAmount's retainAll then drops
	 * every earlier choice.
	 */
	protected Set<ReceivableRow> selectedRows = new HashSet<ReceivableRow>();
	/**
	 * True from a change of filteredItems until the next FX pulse; updateSelectedRows ignores
	 * selection events while it is set.
	 */
	protected boolean suspendSelectionChange = false;

	/**
	 * Sum of the displayed rows' amounts; it starts at 0.0 so it is never null.
	 */
	protected Double totalAmount = 0.0;
	/**
	 * Rounded to cents in updateSelectedAmount.
	 */
	protected Double totalSelectedAmount = 0.0;
	protected int totalSelectedCount = 0;
	/**
	 * False when at least one selected row is filtered out; updateTotalLabel then adds a note.
	 */
	protected boolean selection_visible = true;

	/**
	 * The last* fields are written only on the FX thread after a load finishes; the edit page
	 * params and the PDF heading read them, not the live widgets.
	 */
	protected LocalDate lastFromDate;
	protected LocalDate lastToDate;
	protected String lastIncludeQuotesVal;
	protected String lastCounterpartyIdentifier;
	protected String lastDivisionIdentifier;
	protected String lastSearchTextStr;
	/**
	 * updateFilter stores the same value here and in lastSearchTextStr; updateReport reapplies it
	 * after each load.
	 */
	protected String lastFilter;

	protected DateTimeFormatter displayDateFormatter = DateTimeFormatter.ofPattern("dd MMM yyyy");
	/**
	 * 1234.5 formats as "$1,234.50" and -1234.5 as "-$1,234.50".
	 */
	protected DecimalFormat amountFormat = new DecimalFormat("$#,##0.00;-$#,##0.00");
	/**
	 * Up to four decimals with grouping, e.g. 2.5 gives "2.5" and 1000 gives "1,000".
	 */
	protected DecimalFormat quantityFormat = new DecimalFormat("#,##0.####");

	/**
	 * One row of the table: a transaction, or one line of it (a cash received line, a bank line).
	 * Amounts are those of the worksheet account: the balancing side of a transaction, or the
	 * line's own debit for a line row.
	 */
	public class ReceivableRow {
		protected Transaction receivableT;
		/**
		 * Null for a whole-transaction row; when set, most getters prefer the line over the
		 * transaction.
		 */
		protected TransactionLine cashReceivedTL;

		/**
		 * Rejecting a null transaction lets every getter call receivableT without a check.
		 */
		public ReceivableRow(Transaction receivableT, TransactionLine cashReceivedTL) throws Exception {
			if (receivableT == null) {
				throw new Exception("Error, transaction is required");
			}
			this.receivableT = receivableT;
			this.cashReceivedTL = cashReceivedTL;
		}

		public Transaction getTransaction() {
			return receivableT;
		}

		public String getTransactionNumber() {
			return receivableT.getTransactionNumber();
		}

		public String getTransactionType() {
			return receivableT.getTransactionType();
		}

		public LocalDate getTransactionDateAsDate() {
			return receivableT.getTransactionDateAsDate();
		}

		public String getCounterpartyIdentifier() {
			return receivableT.getCounterpartyIdentifier();
		}

		public String getDivisionIdentifier() {
			return receivableT.getDivisionIdentifier();
		}

		public String getDocumentNumber() {
			return receivableT.getDocumentNumber();
		}

		public String getTransactionComment() {
			// A non-empty line comment wins; a null or empty one falls back to the transaction
			// comment.
			if (cashReceivedTL != null) {
				String lc = cashReceivedTL.getLineComment();
				if (lc != null && !lc.isEmpty()) {
					return lc;
				}
			}
			return receivableT.getTransactionComment();
		}

		public String getTransactionLineAccountIdentifier() {
			// Unlike getAccountIdentifier, a whole-transaction row gives null here rather than a
			// shared line value.
			if (cashReceivedTL == null) {
				return null;
			}
			return cashReceivedTL.getAccountIdentifier();
		}

		/**
		 * The line's account, or the one account all lines share; null when the lines are split.
		 */
		public String getAccountIdentifier() {
			if (cashReceivedTL != null) {
				return cashReceivedTL.getAccountIdentifier();
			}
			return commonLineValue(tl -> tl.getAccountIdentifier());
		}

		public String getProvisionIdentifier() {
			if (cashReceivedTL != null) {
				return cashReceivedTL.getProvisionIdentifier();
			}
			return commonLineValue(tl -> tl.getProvisionIdentifier());
		}

		/**
		 * Returns the value only when every line has the same non-empty value. Lines with accounts
		 * "4000" and "4000" give "4000"; "4000" and "4100" give null, as does any null or empty
		 * value or a transaction with no lines. A null becomes "split..." in the account column.
		 */
		protected String commonLineValue(Function<TransactionLine, String> value) {
			String result = null;
			for (int i = 0; i < receivableT.getTransactionLineCount(); i++) {
				String v = value.apply(receivableT.getTransactionLine(i));
				if (v == null || v.isEmpty() || (result != null && !result.equals(v))) {
					return null;
				}
				result = v;
			}
			return result;
		}

		/**
		 * The line's debit, or the positive line amounts of the transaction added up (a journal's
		 * debits).
		 */
		public Double getTotalDebitAmount() {
			if (cashReceivedTL != null) {
				return cashReceivedTL.getDebitAmount(receivableT.getTransactionType());
			}
			return receivableT.getTotalDebits();
		}

		public Double getTotalAmount() {
			// A line row uses the line's debit for the transaction type; a whole-transaction row
			// uses the transaction's credit total.
			Double d = cashReceivedTL != null ? cashReceivedTL.getDebitAmount(receivableT.getTransactionType()) : receivableT.getCreditTotalAmount();
			if (d == null) {
				return null;
			}
			// Returning 0.0 here keeps the sign flip below from producing a negative zero.
			if (d == 0.0) {
				return 0.0;
			}
			// A debit of 150.0 shows as 150.0 when displayDebitsAsPositive is true and as -150.0
			// when it is false.
			return displayDebitsAsPositive() ? d : -d;
		}

		public String getTotalAmountFormatted() {
			Double d = getTotalAmount();
			return d == null ? null : amountFormat.format(d);
		}

		public Double getTotalProvisionAmount() {
			String tt = receivableT.getTransactionType();
			Double d = null;
			if (cashReceivedTL != null) {
				d = cashReceivedTL.getDebitProvisionAmount(tt);
			} else {
				// Null provision amounts are skipped by addDouble; lines of 10.0 and 5.0 add to
				// 15.0, which is negated to -15.0 and then, with debits shown positive, stays
				// -15.0. All-null lines leave d null and the tax cell blank.
				for (int i = 0; i < receivableT.getTransactionLineCount(); i++) {
					d = addDouble(d, receivableT.getTransactionLine(i).getDebitProvisionAmount(tt));
				}
				if (d != null) {
					d = -d;
				}
			}
			if (d == null) {
				return null;
			}
			return displayDebitsAsPositive() ? d : -d;
		}

		public Double getTotalQuantity() {
			if (cashReceivedTL != null) {
				return cashReceivedTL.getQuantityAsDouble();
			}
			return receivableT.getTotalQuantity();
		}

		public String getReconciliationNumber() {
			if (cashReceivedTL != null) {
				return cashReceivedTL.getReconciliationNumber();
			}
			return receivableT.getTransactionReconciliationNumber();
		}

		/**
		 * The reconciliation number and amount, e.g. "R12 150.00"; blank when not reconciled.
		 */
		public String getReconciliationDetailsAndAmount() {
			String number = getReconciliationNumber();
			if (number == null || number.isEmpty()) {
				return "";
			}
			// The amount comes from the same source as the number: the line for a line row, the
			// transaction otherwise. A number with no amount is shown alone.
			Double amount = cashReceivedTL != null ? cashReceivedTL.getReconciliationAmountAsDouble() : receivableT.getTransactionReconciliationAmountAsDouble();
			if (amount == null) {
				return number;
			}
			// String.format uses the default locale, so the decimal mark follows it.
			return number + " " + String.format("%.2f", amount);
		}

		public String getIsQuote() {
			String tt = receivableT.getTransactionType();
			// Both sales_quote and purchase_order count as quotes; null leaves the cell blank.
			if (tt != null && (tt.equals("sales_quote") || tt.equals("purchase_order"))) {
				return "Yes";
			}
			return null;
		}
	}

	public TransactionsTableReceiveMoneyController() {
		super();
	}

	@Override
	public void initialize() {
		// The superclass runs first; the FXML fields are already injected when initialize is
		// called.
		super.initialize();
		receivableRowObservableList = FXCollections.observableArrayList();
		// The predicate p -> true shows every row until updateFilter sets a real one.
		filteredItems = new FilteredList<ReceivableRow>(receivableRowObservableList, p -> true);
		// A new filter or list clears the table's selection; until the next pulse that is not taken
		// as the user's choice, so rows selected before stay in selectedRows.
		filteredItems.addListener((ListChangeListener<ReceivableRow>) c -> {
			suspendSelectionChange = true;
			Platform.runLater(() -> suspendSelectionChange = false);
		});
		sortedList = new SortedList<ReceivableRow>(filteredItems);
		// Binding the comparator lets header clicks reorder the SortedList while the backing and
		// filtered lists keep their order.
		sortedList.comparatorProperty().bind(transactionTable.comparatorProperty());
		transactionTable.setItems(sortedList);

		setColumn(reconciliationDetailsAndAmountColumn, r -> r.getReconciliationDetailsAndAmount());
		setColumn(transactionDateColumn, r -> r.getTransactionDateAsDate() == null ? null : displayDateFormatter.format(r.getTransactionDateAsDate()));
		setColumn(transactionCounterpartyColumn, r -> {
			// When the counterparty lookup finds nothing the raw identifier is shown instead of a
			// name.
			Transaction ct = getCounterpartyTransaction(r.getCounterpartyIdentifier());
			return ct == null ? r.getCounterpartyIdentifier() : ct.getCounterpartyLegalName();
		});
		setColumn(transactionCommentColumn, r -> r.getTransactionComment());
		setColumn(documentNumberColumn, r -> r.getDocumentNumber());
		setColumn(amountColumn, r -> r.getTotalAmountFormatted());
		setColumn(accountColumn, r -> {
			Transaction at = getAccountTransaction(r.getAccountIdentifier());
			// Both a split transaction and an account missing from the lookup show "split...".
			return at == null ? "split..." : at.getAccountName();
		});
		setColumn(provisionColumn, r -> {
			Transaction pt = getProvisionTransaction(r.getProvisionIdentifier());
			return pt == null ? null : pt.getProvisionName();
		});
		setColumn(taxAmountColumn, r -> r.getTotalProvisionAmount() == null ? null : amountFormat.format(r.getTotalProvisionAmount()));
		setColumn(quantityColumn, r -> r.getTotalQuantity() == null ? null : quantityFormat.format(r.getTotalQuantity()));
		setColumn(transactionDivisionColumn, r -> {
			Transaction dt = getDivisionTransaction(r.getDivisionIdentifier());
			return dt == null ? r.getDivisionIdentifier() : dt.getDivisionName();
		});
		setColumn(isQuoteColumn, r -> r.getIsQuote());

		// Multiple selection is what lets the footer add up several rows.
		transactionTable.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
		transactionTable.getSelectionModel().getSelectedItems().addListener(new ListChangeListener<ReceivableRow>() {
			@Override
			public void onChanged(ListChangeListener.Change<? extends ReceivableRow> change) {
				// selectedRows is updated before the total so the total reads the new set.
				updateSelectedRows();
				updateSelectedAmount();
			}
		});
		// A double click opens the row's transaction on its edit page.
		transactionTable.setRowFactory(tv -> {
			TableRow<ReceivableRow> row = new TableRow<ReceivableRow>();
			row.setOnMouseClicked(event -> {
				// Empty filler rows have no item, so the isEmpty check stops a null transaction
				// reaching gotoTransactionEdit.
				if (event.getClickCount() == 2 && !row.isEmpty()) {
					gotoTransactionEdit(row.getItem().getTransaction());
				}
			});
			return row;
		});
	}

	/**
	 * A column missing from the FXML is skipped. The lambda is applied to each row the table asks
	 * about, and the cast supplies the row that the raw column type does not.
	 */
	protected void setColumn(TableColumn column, Function<ReceivableRow, String> value) {
		if (column == null) {
			return;
		}
		column.setCellValueFactory(c -> new ReadOnlyObjectWrapper<String>(value.apply(((TableColumn.CellDataFeatures<ReceivableRow, String>) c).getValue())));
	}

	@FXML
	public void gotoBusinessMenu() {
		try {
			sceneController.displayPage("BusinessMenu.fxml", null);
		} catch (Exception e) {
			handleError(e);
		}
	}

	// what the subclasses swap

	protected String getReportHeading() {
		return "Accounts receivable";
	}

	/**
	 * Transactions of this type are split into one row per line in buildReceivableRowList.
	 */
	protected String getTransactionType() {
		return "cash_received";
	}

	protected String getTransactionEditFXMLName() {
		return "TransactionEditReceiveMoney";
	}

	/**
	 * Passed as the accountType param only when an existing transaction is opened.
	 */
	protected String getAccountType() {
		return "salesworksheet";
	}

	/**
	 * Read by ReceivableRow for the amount and tax signs.
	 */
	public boolean displayDebitsAsPositive() {
		return true;
	}

	protected ZalrotroTrnXBRL retrieveTransactions(LocalDate minDate, LocalDate maxDate) throws Exception {
		ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
		// Called from the background thread started by updateReport.
		return zalrotroAPI.getAccountsReceivableTransactionList(minDate, maxDate);
	}

	protected ZalrotroTrnXBRL retrieveQuotes(LocalDate minDate, LocalDate maxDate) throws Exception {
		ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
		// Only sales quotes in draft or posted status are fetched.
		return zalrotroAPI.getTransactionTypeStatusXBRL(minDate, maxDate, "sales_quote", "draft,posted");
	}

	/**
	 * Transactions of this page's own type (cash received) give one row per line; the others one
	 * row each. Quotes are added only when includeQuotesVal is "true". Null when there are no
	 * rows.
	 */
	protected ObservableList<ReceivableRow> buildReceivableRowList(LocalDate startDate, LocalDate endDate, String includeQuotesVal, String counterpartyIdentifier, String divisionIdentifier) throws Exception {
		ArrayList<Transaction> tal = new ArrayList<Transaction>();
		ZalrotroTrnXBRL gx = retrieveTransactions(startDate, endDate);
		if (gx != null && gx.getTransactionArrayList() != null) {
			tal.addAll(gx.getTransactionArrayList());
		}
		// Only the exact string "true" adds quotes; null, "" or any other value leaves them out.
		if ("true".equals(includeQuotesVal)) {
			ZalrotroTrnXBRL qx = retrieveQuotes(startDate, endDate);
			if (qx != null && qx.getTransactionArrayList() != null) {
				tal.addAll(qx.getTransactionArrayList());
			}
		}
		ArrayList<ReceivableRow> rral = new ArrayList<ReceivableRow>();
		for (Transaction t : tal) {
			// Division and counterparty filters are applied here, after fetching; a null or empty
			// filter keeps every transaction.
			if (divisionIdentifier != null && !divisionIdentifier.isEmpty() && !divisionIdentifier.equals(t.getDivisionIdentifier())) {
				continue;
			}
			if (counterpartyIdentifier != null && !counterpartyIdentifier.isEmpty() && !counterpartyIdentifier.equals(t.getCounterpartyIdentifier())) {
				continue;
			}
			String tt = t.getTransactionType();
			// A cash received transaction with three lines gives three rows sharing that
			// transaction; one with no lines falls through to a single whole-transaction row.
			if (tt != null && tt.equals(getTransactionType()) && t.getTransactionLineCount() > 0) {
				for (int i = 0; i < t.getTransactionLineCount(); i++) {
					rral.add(new ReceivableRow(t, t.getTransactionLine(i)));
				}
			} else {
				rral.add(new ReceivableRow(t, null));
			}
		}
		// Null and an empty list are treated alike by setReceivableRowObservableList.
		if (rral.isEmpty()) {
			return null;
		}
		return FXCollections.observableList(rral);
	}

	protected void setReceivableRowObservableList(ObservableList<ReceivableRow> receivableRowObservableList) {
		if (receivableRowObservableList == null || receivableRowObservableList.isEmpty()) {
			// The backing list is cleared or refilled in place so the filtered and sorted views
			// stay attached.
			this.receivableRowObservableList.clear();
		} else {
			this.receivableRowObservableList.setAll(receivableRowObservableList);
		}
		updateTotalAmount();
		// updateSelectedAmount also drops selected rows that are no longer loaded.
		updateSelectedAmount();
	}

	// filters and dates

	/**
	 * Null or 0 months means no lower bound; otherwise the first of the month dm-1 months before
	 * maxDate.
	 */
	protected LocalDate calcFromDate(LocalDate maxDate, Integer dm) {
		if (maxDate == null || dm == null || dm == 0) {
			return null;
		}
		// dm 3 starts at the first of maxDate's month and steps back two months, so three calendar
		// months are covered. A negative dm fails the dm > 1 test and also gives the first of
		// maxDate's month.
		LocalDate minDate = maxDate.withDayOfMonth(1);
		if (dm > 1) {
			return minDate.minusMonths(dm - 1);
		}
		return minDate;
	}

	protected LocalDate getFromDate(LocalDate maxDate) {
		Integer dm = null;
		String dmStr = displayMonths == null ? null : displayMonths.getZalrotroElementValue();
		if (dmStr != null && !dmStr.isEmpty()) {
			try {
				// Text that is not a number prints a stack trace and leaves dm null, which means
				// no lower bound.
				dm = Integer.parseInt(dmStr);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return calcFromDate(maxDate, dm);
	}

	/**
	 * Shows the from date as the number of months, both ends counted, up to endDate.
	 */
	public void setFromDate(LocalDate date, LocalDate endDate) {
		if (displayMonths == null) {
			return;
		}
		if (date == null || endDate == null || date.isAfter(endDate)) {
			displayMonths.setZalrotroElementValue("");
			return;
		}
		// Days are ignored: a date in November and an endDate in the following February give 1 *
		// 12 + 2 - 11 + 1 = 4.
		int months = (endDate.getYear() - date.getYear()) * 12 + endDate.getMonthValue() - date.getMonthValue() + 1;
		displayMonths.setZalrotroElementValue("" + months);
	}

	public void setToDate(LocalDate date) {
		filterToDate.setLocalDate(date);
	}

	/**
	 * The to date is the last day of the current month unless params give a "toDate"; the from
	 * date comes from params "fromDate" when given.
	 */
	protected void setUpDateFilters() {
		LocalDate fromDate = null;
		LocalDate toDate = null;
		if (params != null) {
			try {
				String toDateStr = params.get("toDate");
				// The literal text "null" counts as missing, the same as an empty value.
				if (toDateStr != null && !toDateStr.isEmpty() && !toDateStr.equals("null")) {
					toDate = LocalDate.parse(toDateStr);
				}
				String fromDateStr = params.get("fromDate");
				// Both values share one try, so a toDate that fails to parse also stops fromDate
				// from being read.
				if (fromDateStr != null && !fromDateStr.isEmpty() && !fromDateStr.equals("null")) {
					fromDate = LocalDate.parse(fromDateStr);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (toDate == null) {
			// First of this month, plus one month, minus a day gives the last day of the current
			// month.
			toDate = LocalDate.now().withDayOfMonth(1).plusMonths(1).minusDays(1);
		}
		setToDate(toDate);
		// Without a fromDate the month count is blanked, so getFromDate yields no lower bound and
		// all history up to toDate is loaded.
		setFromDate(fromDate, toDate);
	}

	protected LocalDate getToDate() {
		LocalDate toDate = filterToDate == null ? null : filterToDate.getLocalDate();
		if (toDate == null) {
			toDate = LocalDate.now().withDayOfMonth(1).plusMonths(1).minusDays(1);
		}
		return toDate;
	}

	@FXML
	protected void updateReport() {
		LocalDate toDate = getToDate();
		// A widget missing from the FXML gives a null filter, which buildReceivableRowList treats
		// as no filter.
		String includeQuotesVal = includeQuotes == null ? null : includeQuotes.getZalrotroElementValue();
		String counterpartyIdentifier = filterCounterpartyIdentifier == null ? null : filterCounterpartyIdentifier.getZalrotroElementValue();
		String divisionIdentifier = filterDivisionIdentifier == null ? null : filterDivisionIdentifier.getZalrotroElementValue();
		updateReport(getFromDate(toDate), toDate, includeQuotesVal, counterpartyIdentifier, divisionIdentifier);
	}

	/**
	 * Loads the rows off the FX thread and shows them on it; the filters used are kept for the
	 * drill-downs and the PDF.
	 */
	protected void updateReport(LocalDate fromDate, LocalDate toDate, String includeQuotesVal, String counterpartyIdentifier, String divisionIdentifier) {
		handleUpdate("Loading...");
		// Each call starts a new thread; if two overlap, their results are applied in the order
		// they finish, so the one finishing last stays shown.
		new Thread(() -> {
			try {
				ObservableList<ReceivableRow> rows = buildReceivableRowList(fromDate, toDate, includeQuotesVal, counterpartyIdentifier, divisionIdentifier);
				// Fields, lists and widgets are touched only on the FX thread.
				Platform.runLater(() -> {
					lastFromDate = fromDate;
					lastToDate = toDate;
					lastIncludeQuotesVal = includeQuotesVal;
					lastCounterpartyIdentifier = counterpartyIdentifier;
					lastDivisionIdentifier = divisionIdentifier;
					setReceivableRowObservableList(rows);
					// Reapplying the stored search text keeps the search in force across reloads.
					updateFilter(lastFilter);
					handleSuccess("Loaded");
				});
			} catch (Exception e) {
				// On failure the error is shown and the previously loaded rows stay.
				Platform.runLater(() -> handleError(e));
			}
		}).start();
	}

	@Override
	public void resetSearch() {
		// A null value makes the predicate accept every row.
		updateFilter(null);
	}

	@Override
	public boolean searchForText(String searchTextStr) {
		updateFilter(searchTextStr);
		// Returns true when at least one row matches.
		return filteredItems.size() > 0;
	}

	@Override
	public boolean searchForTextBack(String searchTextStr) {
		// The filter has no position to step back from, so backward search is the same as forward.
		return searchForText(searchTextStr);
	}

	/**
	 * Case-insensitive text match on comment, document number, counterparty name and date.
	 */
	protected void updateFilter(String newValue) {
		lastFilter = newValue;
		lastSearchTextStr = newValue;
		filteredItems.setPredicate(ti -> {
			if (ti == null) {
				return false;
			}
			if (newValue == null || newValue.isEmpty()) {
				return true;
			}
			// Lower-casing both sides with the default locale makes the match case-insensitive.
			String lower = newValue.toLowerCase();
			String comment = ti.getTransactionComment();
			if (comment != null && comment.toLowerCase().contains(lower)) {
				return true;
			}
			String docnum = ti.getDocumentNumber();
			if (docnum != null && docnum.toLowerCase().contains(lower)) {
				return true;
			}
			Transaction ct = getCounterpartyTransaction(ti.getCounterpartyIdentifier());
			if (ct != null) {
				String name = ct.getAnyCounterpartyName();
				if (name != null && name.toLowerCase().contains(lower)) {
					return true;
				}
			}
			LocalDate date = ti.getTransactionDateAsDate();
			// The date is matched as displayed, so a search for "mar" matches any date shown in
			// March.
			return date != null && displayDateFormatter.format(date).toLowerCase().contains(lower);
		});
		// Selected rows that the filter shows again are highlighted again.
		for (int row = 0; row < transactionTable.getItems().size(); row++) {
			if (selectedRows.contains(transactionTable.getItems().get(row))) {
				transactionTable.getSelectionModel().select(row);
			}
		}
		updateTotalAmount();
		updateSelectedAmount();
	}

	// selection and totals

	protected void updateSelectedRows() {
		// Skipping while suspended stops the selection reset caused by filtering from wiping
		// choices the user made earlier.
		if (suspendSelectionChange) {
			return;
		}
		ObservableList<ReceivableRow> selectedItems = transactionTable.getSelectionModel().getSelectedItems();
		// Only rows in the current filter change; hidden selected rows stay selected.
		for (ReceivableRow rr : filteredItems) {
			if (selectedItems.contains(rr)) {
				selectedRows.add(rr);
			} else {
				selectedRows.remove(rr);
			}
		}
	}

	protected void updateSelectedAmount() {
		Double totalAmount = 0.0;
		boolean selection_visible = true;
		// Drops selected rows that are no longer loaded, for example after a reload.
		selectedRows.retainAll(receivableRowObservableList);
		for (ReceivableRow rr : selectedRows) {
			totalAmount = addDouble(totalAmount, rr.getTotalAmount());
			if (!filteredItems.contains(rr)) {
				selection_visible = false;
			}
		}
		// Rounding to cents turns a float sum such as 0.1 + 0.2 = 0.30000000000000004 into 0.3.
		totalSelectedAmount = Math.round(totalAmount * 100.0) / 100.0;
		totalSelectedCount = selectedRows.size();
		this.selection_visible = selection_visible;
		updateTotalLabel();
	}

	protected void updateTotalAmount() {
		Double totalAmount = 0.0;
		// Only displayed rows count; rows with a null amount add nothing.
		for (ReceivableRow rr : filteredItems) {
			totalAmount = addDouble(totalAmount, rr.getTotalAmount());
		}
		this.totalAmount = totalAmount;
		updateTotalLabel();
	}

	protected void updateTotalLabel() {
		if (total_label == null) {
			return;
		}
		// Three wordings: nothing selected, everything selected visible, or some selected rows
		// hidden by the filter.
		if (totalSelectedCount == 0) {
			total_label.setText("Total displayed amount: " + amountFormat.format(totalAmount) + ", No transactions/transaction lines selected");
		} else if (selection_visible) {
			total_label.setText("Total displayed amount: " + amountFormat.format(totalAmount) + ", Total selected amount: " + amountFormat.format(totalSelectedAmount));
		} else {
			total_label.setText("Total displayed amount: " + amountFormat.format(totalAmount) + ", Total selected amount: " + amountFormat.format(totalSelectedAmount) + " (some selections are filtered out)");
		}
	}

	/**
	 * Null means no value: addDouble(0.0, null) is 0.0, and two nulls give null.
	 */
	protected Double addDouble(Double d1, Double d2) {
		if (d1 == null) {
			return d2;
		}
		if (d2 == null) {
			return d1;
		}
		return d1 + d2;
	}

	// edit pages

	/**
	 * Opens the transaction on this page's edit page with the current filters; no transaction
	 * opens a new one.
	 */
	protected void gotoTransactionEdit(Transaction t) {
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			// The params carry the filters of the last completed load, not what the widgets show
			// now.
			if (lastCounterpartyIdentifier != null) {
				params.put("counterpartyIdentifier", lastCounterpartyIdentifier);
			}
			if (lastDivisionIdentifier != null) {
				params.put("divisionIdentifier", lastDivisionIdentifier);
			}
			if (lastFromDate != null) {
				// LocalDate's string form is ISO yyyy-MM-dd, which LocalDate.parse in
				// setUpDateFilters reads back.
				params.put("fromDate", "" + lastFromDate);
			}
			if (lastToDate != null) {
				params.put("toDate", "" + lastToDate);
			}
			if (t != null) {
				String transactionNumber = t.getTransactionNumber();
				if (transactionNumber != null && !transactionNumber.isEmpty()) {
					params.put("transactionNumber", transactionNumber);
				}
				// accountType is sent for any existing transaction, even one with an empty number;
				// a new transaction gets none.
				params.put("accountType", getAccountType());
			}
			// The page name comes from the hook with ".fxml" appended.
			sceneController.displayPage(getTransactionEditFXMLName() + ".fxml", params);
		} catch (Exception e) {
			handleError(e);
		}
	}

	@FXML
	protected void gotoNonPaySlipNew() {
		gotoTransactionEdit(null);
	}

	/**
	 * Reopens the transaction this page was opened with (params "transactionNumber").
	 */
	@FXML
	protected void gotoNonPaySlipEdit() {
		try {
			String transactionNumber = params == null ? null : params.get("transactionNumber");
			if (transactionNumber == null || transactionNumber.isEmpty()) {
				throw new Exception("Error, no transaction selected");
			}
			// The transaction is fetched fresh, and the first transaction of the returned business
			// is the one opened.
			ZalrotroTrnXBRL x = sceneController.getZalrotroAPI().getTransaction(transactionNumber);
			Business b = x == null ? null : x.getBusiness();
			Transaction t = b == null ? null : b.getTransaction(0);
			if (t == null) {
				throw new Exception("Error, transaction " + transactionNumber + " not found");
			}
			gotoTransactionEdit(t);
		} catch (Exception e) {
			handleError(e);
		}
	}

	/**
	 * The link back to the transaction shows only when the page was opened with one.
	 */
	protected void setupEditLink() {
		boolean show = params != null && params.get("transactionNumber") != null && !params.get("transactionNumber").isEmpty();
		if (editlink != null) {
			if (show) {
				editlink.setText(params.get("transactionNumber"));
			}
			// Setting managed along with visible removes the hidden link from the layout, leaving
			// no gap.
			editlink.setManaged(show);
			editlink.setVisible(show);
		}
		if (newlinkprefix != null) {
			newlinkprefix.setManaged(show);
			newlinkprefix.setVisible(show);
		}
	}

	// page load

	@Override
	public void loadPage(FAS3Desktop.SceneController sceneController, Map<String, String> params) throws Exception {
		super.loadPage(sceneController, params);
		// The field is checked after super.loadPage, so a null there stops the load before any API
		// call.
		if (this.sceneController == null) {
			throw new Exception("Scene controller is required");
		}
		ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();
		business = zalrotroAPI.getBusiness();
		accountXBRL = zalrotroAPI.getZalrotroTrnXBRLAccountConst();
		provisionXBRL = zalrotroAPI.getZalrotroTrnXBRLProvisionConst();
		loadCounterpartyList();
		loadDivisionList();
	}

	@Override
	public void displayPageE() throws Exception {
		super.displayPageE();
		// Assumes loadPage has run, since business and the lookup sets are read here.
		usersName.setText(sceneController.getFASIdentityFullName());
		if (business == null) {
			businessName.setText("Business master file info is missing");
		} else {
			businessName.setText(business.getBusinessPreferredName());
		}
		if (reportHeading != null) {
			reportHeading.setText(getReportHeading());
		}
		// The combos are filled before the filter values from params are set into them.
		displayCounterpartyList();
		displayDivisionList();
		setUpDateFilters();
		setupEditLink();
		if (params != null) {
			filterCounterpartyIdentifier.setZalrotroElementValue(params.get("counterpartyIdentifier"));
			filterDivisionIdentifier.setZalrotroElementValue(params.get("divisionIdentifier"));
		} else {
			filterCounterpartyIdentifier.setZalrotroElementValue(null);
			filterDivisionIdentifier.setZalrotroElementValue(null);
		}
		// Runs last because updateReport reads the date, month, quote and filter widgets set
		// above.
		updateReport();
	}

	public void loadCounterpartyList() throws Exception {
		counterpartyXBRL = sceneController.getZalrotroAPI().getZalrotroTrnXBRLCounterpartyConst();
	}

	public void loadDivisionList() throws Exception {
		divisionXBRL = sceneController.getZalrotroAPI().getZalrotroTrnXBRLDivisionConst();
	}

	public void displayCounterpartyList() {
		fillCombo(filterCounterpartyIdentifier, counterpartyXBRL, t -> t.getCounterpartyIdentifier(), t -> t.getAnyCounterpartyName());
	}

	public void displayDivisionList() {
		fillCombo(filterDivisionIdentifier, divisionXBRL, t -> t.getDivisionIdentifier(), t -> t.getDivisionName());
	}

	/**
	 * Fills the combo with identifier and name pairs, keeping the current choice.
	 */
	protected void fillCombo(ZalrotroLabelComboAutocomplete combo, ZalrotroTrnXBRL gx, Function<Transaction, String> id, Function<Transaction, String> name) {
		if (combo == null) {
			return;
		}
		// The current choice is read before setItems replaces the list and is written back
		// afterwards.
		String currentval = combo.getZalrotroElementValue();
		ObservableList<Pair<String, String>> idValues = FXCollections.observableArrayList();
		if (gx != null && gx.getTransactionArrayList() != null) {
			for (Transaction t : gx.getTransactionArrayList()) {
				String i = id.apply(t);
				// Entries without an identifier are left out of the combo.
				if (i != null && !i.isEmpty()) {
					idValues.add(new Pair<String, String>(i, name.apply(t)));
				}
			}
		}
		combo.setItems(idValues);
		combo.setZalrotroElementValue(currentval);
	}

	protected Transaction getCounterpartyTransaction(String counterpartyIdentifier) {
		// A null or empty identifier returns null without touching the lookup set.
		if (counterpartyXBRL == null || counterpartyIdentifier == null || counterpartyIdentifier.isEmpty()) {
			return null;
		}
		return counterpartyXBRL.getCounterpartyTransaction(counterpartyIdentifier);
	}

	protected Counterparty getCounterparty(String counterpartyIdentifier) {
		Transaction t = getCounterpartyTransaction(counterpartyIdentifier);
		return t == null ? null : t.getCounterparty();
	}

	protected Transaction getDivisionTransaction(String divisionIdentifier) {
		if (divisionXBRL == null || divisionIdentifier == null || divisionIdentifier.isEmpty()) {
			return null;
		}
		return divisionXBRL.getDivisionTransaction(divisionIdentifier);
	}

	protected Division getDivision(String divisionIdentifier) {
		Transaction t = getDivisionTransaction(divisionIdentifier);
		return t == null ? null : t.getDivision();
	}

	protected Transaction getAccountTransaction(String accountIdentifier) {
		if (accountXBRL == null || accountIdentifier == null || accountIdentifier.isEmpty()) {
			return null;
		}
		return accountXBRL.getAccountTransaction(accountIdentifier);
	}

	protected Transaction getProvisionTransaction(String provisionIdentifier) {
		if (provisionXBRL == null || provisionIdentifier == null || provisionIdentifier.isEmpty()) {
			return null;
		}
		return provisionXBRL.getProvisionTransaction(provisionIdentifier);
	}

	// PDF and CSV

	protected String getPdfHeading() {
		int filteredsize = filteredItems.size();
		int allsize = receivableRowObservableList.size();
		// With a search that hides rows the heading adds the search text and counts, e.g.
		// "(displaying 12 of 40)".
		if (filteredsize < allsize) {
			return getReportHeading() + " " + business.getBusinessLegalName() + ", filter: " + lastSearchTextStr + " (displaying " + filteredsize + " of " + allsize + ")";
		}
		return getReportHeading() + " " + business.getBusinessLegalName();
	}

	protected String getPdfFileName() {
		// csvCurrentPage uses this same name for the CSV file.
		return "Accounts_receivable_" + sceneController.fileSafeString(business.getBusinessLegalName());
	}

	/**
	 * Column 0 holds the heading; columns 1 to 6 date, counterparty, comment, document number,
	 * amount and tax, with a totals row.
	 */
	public void pdfCurrentPage(boolean includeBlanks) throws Exception {
		ZalrotroPDFWrapper gpw = sceneController.createZalrotroPDFWrapper();
		gpw.addPDPageLandscape();
		gpw.setColumns(7);
		// Column 0 spans 20 to 286 mm, the same width as columns 1 to 6 together (the last ends at
		// 253 + 33 = 286), so the heading runs across the page.
		gpw.setColumnLeftPosAndWidthMM(0, 20.0, 266.0);
		gpw.setColumnLeftPosAndWidthMM(1, 20.0, 30.0);
		gpw.setColumnLeftPosAndWidthMM(2, 50.0, 60.0);
		gpw.setColumnLeftPosAndWidthMM(3, 110.0, 80.0);
		gpw.setColumnLeftPosAndWidthMM(4, 190.0, 30.0);
		gpw.setColumnLeftPosAndWidthMM(5, 220.0, 33.0);
		gpw.setColumnLeftPosAndWidthMM(6, 253.0, 33.0);
		gpw.setColumnFont(0, gpw.muliBoldFont);
		gpw.prepareString(0, getPdfHeading(), true);
		gpw.drawStrings(10.0);
		drawPDFColumnHeadings(gpw);
		// Set after the first headings are drawn, so each later page gets headings from
		// newPDFPageAdded and the first page gets them only once.
		gpw.setAddPageCallback(this);
		Double total = 0.0;
		Double totalTax = 0.0;
		// Rows come in the filtered order, not the table's sort order.
		for (ReceivableRow rr : filteredItems) {
			LocalDate date = rr.getTransactionDateAsDate();
			gpw.prepareString(1, date == null ? null : displayDateFormatter.format(date), true);
			Transaction ct = getCounterpartyTransaction(rr.getCounterpartyIdentifier());
			gpw.prepareString(2, ct == null ? null : ct.getCounterpartyLegalName(), true);
			gpw.prepareString(3, rr.getTransactionComment(), true);
			gpw.prepareString(4, rr.getDocumentNumber(), true);
			Double amount = rr.getTotalAmount();
			// A null amount or tax leaves the cell blank and adds nothing to its total.
			if (amount != null) {
				total += amount;
				gpw.prepareString(5, amountFormat.format(amount), true, "right");
			}
			Double tax = rr.getTotalProvisionAmount();
			if (tax != null) {
				totalTax += tax;
				gpw.prepareString(6, amountFormat.format(tax), true, "right");
			}
			gpw.drawStrings(5.0);
		}
		// The totals row is bold; drawPDFColumnHeadings on a new page sets these columns back to
		// light.
		gpw.setColumnFont(1, gpw.muliBoldFont);
		gpw.setColumnFont(5, gpw.muliBoldFont);
		gpw.setColumnFont(6, gpw.muliBoldFont);
		gpw.prepareString(1, "Totals", true);
		gpw.prepareString(5, amountFormat.format(total), true, "right");
		gpw.prepareString(6, amountFormat.format(totalTax), true, "right");
		gpw.drawStrings();
		gpw.addFooter();
		File outputfile = sceneController.writeOpenPdfFile(getPdfFileName());
		// A null file means no file was chosen; the exception is reported by the calling wrapper.
		if (outputfile == null) {
			throw new Exception("Error, no output file selected");
		}
		gpw.savePdfReport(outputfile);
		sceneController.desktopOpen(outputfile);
	}

	private void drawPDFColumnHeadings(ZalrotroPDFWrapper gpw) throws Exception {
		// Headings are drawn bold from the table columns' texts, then columns 1 to 6 return to
		// light for the data rows.
		for (int i = 1; i <= 6; i++) {
			gpw.setColumnFont(i, gpw.muliBoldFont);
		}
		gpw.prepareString(1, transactionDateColumn.getText(), true);
		gpw.prepareString(2, transactionCounterpartyColumn.getText(), true);
		gpw.prepareString(3, transactionCommentColumn.getText(), true);
		gpw.prepareString(4, documentNumberColumn.getText(), true);
		gpw.prepareString(5, amountColumn.getText(), true, "right");
		gpw.prepareString(6, taxAmountColumn.getText(), true, "right");
		gpw.drawStrings(5.0);
		for (int i = 1; i <= 6; i++) {
			gpw.setColumnFont(i, gpw.muliLightFont);
		}
	}

	@Override
	public void newPDFPageAdded(ZalrotroPDFWrapper gpw) throws Exception {
		drawPDFColumnHeadings(gpw);
	}

	@Override
	public void pdfCurrentPage() {
		try {
			pdfCurrentPage(false);
		} catch (Exception e) {
			handleError(e);
		}
	}

	@Override
	public void pdfCurrentPageWithBlanks() {
		try {
			pdfCurrentPage(true);
		} catch (Exception e) {
			handleError(e);
		}
	}

	@Override
	public void csvCurrentPage() {
		try {
			// A null file means no file was chosen; the exception below is shown through
			// handleError.
			File file = sceneController.writeOpenCsvFile(getPdfFileName());
			if (file == null) {
				throw new Exception("Error, no output file selected");
			}
			CSVWriter w = new CSVWriter(new FileWriter(file));
			try {
				// The header has eight columns, adding quantity and quote to the six used in the
				// PDF.
				w.writeNext(new String[] { transactionDateColumn.getText(), transactionCounterpartyColumn.getText(), transactionCommentColumn.getText(),
						documentNumberColumn.getText(), amountColumn.getText(), taxAmountColumn.getText(), quantityColumn.getText(), isQuoteColumn.getText() });
				for (ReceivableRow rr : filteredItems) {
					Transaction ct = getCounterpartyTransaction(rr.getCounterpartyIdentifier());
					Double amount = rr.getTotalAmount();
					Double tax = rr.getTotalProvisionAmount();
					Double quantity = rr.getTotalQuantity();
					// Unlike the table, values are raw: dates in ISO form, amounts as plain Double
					// text such as "1234.5", and a blank counterparty when the lookup fails rather
					// than the identifier.
					w.writeNext(new String[] { rr.getTransactionDateAsDate() == null ? null : "" + rr.getTransactionDateAsDate(),
							ct == null ? null : ct.getCounterpartyLegalName(), rr.getTransactionComment(), rr.getDocumentNumber(),
							amount == null ? null : "" + amount, tax == null ? null : "" + tax, quantity == null ? null : "" + quantity, rr.getIsQuote() });
				}
			} finally {
				// finally flushes and closes the writer even when writing a row throws.
				w.flush();
				w.close();
			}
		} catch (Exception e) {
			handleError(e);
		}
	}
}
