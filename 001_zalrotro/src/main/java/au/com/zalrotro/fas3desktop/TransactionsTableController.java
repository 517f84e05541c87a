/*
 * Shows a business's transactions in a JavaFX table, with text filtering, signed running totals,
 * PDF and CSV export, navigation to the right editor on double-click, and checks for whether a
 * transaction is locked against editing. loadPage fetches the business and a transaction set
 * through the abstract getTransactions, and displayPageE fills the header and calls refreshTable,
 * which copies that set into an observable list. That list feeds a FilteredList, then a SortedList
 * bound to the table's sort order, and the table shows the SortedList; totals, exports and search
 * each read a different stage of this chain. Cell renderers and exports turn counterparty, account
 * and tax-code identifiers into names through master-data lookups on the API.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Account;
import au.com.zalrotro.trn.ActivityStatement;
import au.com.zalrotro.trn.Batch;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.Provision;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.trn.TransactionLine;
import au.com.zalrotro.widget.ZalrotroLabelDate;
import au.com.zalrotro.widget.ZalrotroPDFWrapper;
import au.com.zalrotro.widget.ZalrotroPDFWrapperNewPageCallback;

import com.opencsv.CSVWriter;

import java.awt.Desktop;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.math.RoundingMode;
import java.nio.file.Files;
import java.text.DecimalFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.collections.transformation.SortedList;
import javafx.fxml.FXML;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.util.Callback;

import javax.swing.SwingUtilities;

/**
 * Base for transaction list pages: a subclass supplies the transactions through getTransactions
 * and may override the default sort, file names or lookups. The class also acts as the PDF
 * wrapper's new-page callback, so that newPDFPageAdded can redraw the column headings.
 */
public abstract class TransactionsTableController extends ZalrotroAbstractController implements ZalrotroPDFWrapperNewPageCallback {

    @FXML protected Hyperlink usersName;
    @FXML protected Hyperlink businessName;

    /**
     * newlinkprefix and editlink are shown only when the page was opened with a transactionNumber
     * parameter, as set in displayPageE; either may be absent from the FXML.
     */
    @FXML protected Label newlinkprefix;
    @FXML protected Hyperlink editlink;


    /**
     * Raw-typed table whose items are set to sortedList in initialize, so the rows it shows are
     * the filtered rows in the current column sort order.
     */
    @FXML protected TableView transactionTable;
    @FXML protected TableColumn transactionCounterpartyColumn;
    @FXML protected TableColumn amountColumn;
    @FXML protected TableColumn accountColumn;
    @FXML protected TableColumn provisionColumn;
    @FXML protected TableColumn transactionCommentColumn;
    @FXML protected TableColumn transactionDateColumn;
    @FXML protected TableColumn taxAmountColumn;

    /**
     * Holds the signed totals of the filtered rows, rewritten by updateTotalAmount after every
     * refresh or filter change.
     */
    @FXML protected Label total_label;


    /**
     * Optional date fields; in this class their values appear only in the PDF filter line and play
     * no part in the search predicate built by updateFilter.
     */
    @FXML protected ZalrotroLabelDate filterFromDate;
    @FXML protected ZalrotroLabelDate filterToDate;

    /**
     * Transaction set returned by getTransactions during loadPage; refreshTable reads its
     * business's transaction list, and a null value gives an empty table.
     */
    protected ZalrotroTrnXBRL zalrotroTrnXBRL = null;

    /**
     * Source of the table chain; refreshTable replaces its contents in place, so the filter
     * predicate and sort binding built on top of it stay in effect across refreshes.
     */
    protected ObservableList<Transaction> transactionObservableList;
    /**
     * Filtered view of transactionObservableList whose predicate is set by updateFilter; the
     * on-screen totals, the search result flag and the filtered counts all read this view.
     */
    protected FilteredList<Transaction> filteredItems;
    /**
     * Sorted view of filteredItems whose comparator follows the table's column sort, so iterating
     * it yields the rows in the order displayed; the PDF exports walk this list.
     */
    protected SortedList<Transaction> sortedList;

    /**
     * The pattern strings are read only by the constructor, so assigning them later does not
     * change the formatters already built from them.
     */
    protected String pattern = "dd MMM yyyy";
    protected String csvpattern = "yyyy-MM-dd";
    protected DateTimeFormatter displayDateFormatter;
    protected DateTimeFormatter csvDateFormatter;

    protected Business business;
    /**
     * Currency format with thousands grouping and two decimals, e.g. 1234.5 becomes "$1,234.50"
     * and -60 becomes "-$60.00".
     */
    protected DecimalFormat amountFormat = new DecimalFormat("$#,##0.00");
    protected DecimalFormat quantityFormat;
    protected DecimalFormat csvAmountFormat;

    /**
     * Last search text applied through searchForText or searchForTextBack; it lets those methods
     * skip re-filtering for unchanged text and describes the active filter in the PDF heading and
     * filter line. null means no text filter.
     */
    protected String lastSearchTextStr;


    /**
     * Every number format rounds half up; the quantity format always prints six decimals, so 2.5
     * becomes "2.500000". The display date formatter prints a two-digit day, short month name and
     * four-digit year, and the CSV one an ISO-style year-month-day.
     */
    public TransactionsTableController() {
        amountFormat.setRoundingMode(RoundingMode.HALF_UP);
        quantityFormat = new DecimalFormat("0.000000");
        quantityFormat.setRoundingMode(RoundingMode.HALF_UP);
        csvAmountFormat = new DecimalFormat("0.00");
        csvAmountFormat.setRoundingMode(RoundingMode.HALF_UP);

        displayDateFormatter = DateTimeFormatter.ofPattern(pattern);
        csvDateFormatter = DateTimeFormatter.ofPattern(csvpattern);
    }

    @Override
    public void initialize() {
        // The parent's initialize runs before the table is configured, then the row factory, cell
        // factories and the filtered and sorted list chain are installed in that order.
        super.initialize();

        // Double-clicking a filled row opens the editor that suits the transaction's type;
        // double-clicking an empty row below the data starts a pay slip with no parameters.
        transactionTable.setRowFactory( tv -> {
            TableRow<Transaction> row = new TableRow<>();
            row.setOnMouseClicked(event -> {
                if (event.getClickCount() == 2) {

                    if (!row.isEmpty()) {

                        Transaction transaction = row.getItem();
                        if (transaction != null) {

                            // edit the transaction
                            try {
                                String tt = transaction.getTransactionType();
                                String tn = transaction.getTransactionNumber();
                                // A null type is treated as a pay slip, so only rows with a
                                // non-null type other than "pay_slip" reach gotoNonPaySlipEdit.
                                if (tt == null || tt.equals("pay_slip")) {
                                    gotoPaySlipEdit(tn);
                                } else {
                                    gotoNonPaySlipEdit(tn);
                                }
                            } catch (Exception e) {
                                // Both number-based editor methods throw when the transaction
                                // cannot be loaded, and that message reaches the user here through
                                // handleError.
                                handleError(e);
                            }

                        } else {
                            handleError("Error, could not get transaction.");
                        }
                    } else {
                        // add new pay slip
                        gotoPaySlipEdit((Transaction)null);
                    }
                }
            });
            return row ;
        });

        // Each cell factory is installed only when the FXML declared that column, so a layout
        // without a given column is left unchanged.
        if (transactionCounterpartyColumn != null) {
            transactionCounterpartyColumn.setCellFactory(new Callback<TableColumn<Transaction, String>,
                    TableCell<Transaction, String>>() {
                @Override
                public TableCell call(
                        final TableColumn<Transaction, String> param) {
                    final TableCell<Transaction, String> cell = new TableCell<Transaction, String>() {
                        @Override
                        public void updateItem(String item, boolean empty) {
                            super.updateItem(item, empty);
                            setGraphic(null);
                            if (empty) {
                                setText(null);
                            } else {
                                // The Transaction is read from the table's items at this cell's
                                // index; the column's own cell value is not used for the text.
                                Transaction t = (Transaction) getTableView().getItems()
                                        .get(getIndex());
                                String id = t.getCounterpartyIdentifier();
                                boolean isset = false;

                                // Fallback order is the counterparty's legal name when the lookup
                                // finds a record, otherwise the raw identifier; a null identifier
                                // or a lookup that throws leaves the cell blank.
                                if (id != null) {
                                    try {
                                        Transaction ct = getCounterpartyTransaction(id);
                                        if (ct != null) {
                                            setText(ct.getCounterpartyLegalName());
                                            isset = true;
                                        }
                                        if (!isset) {
                                            setText(id);
                                            isset = true;
                                        }
                                    } catch (Exception e) {
                                    }
                                }

                                if (!isset) {
                                    setText(null);
                                }
                            }
                        }
                    };
                    return cell;
                }
            });
        }

        // Amount and tax cells format the cell value with amountFormat as stored, without the sign
        // adjustment getMultiplier applies to totals; a null value shows an empty cell.
        if (amountColumn != null) {
            amountColumn.setCellFactory(new Callback<TableColumn<Transaction, Double>,
                    TableCell<Transaction, Double>>() {
                @Override
                public TableCell call(
                        final TableColumn<Transaction, Double> param) {
                    final TableCell<Transaction, Double> cell = new TableCell<Transaction, Double>() {
                        @Override
                        public void updateItem(Double item, boolean empty) {
                            super.updateItem(item, empty);
                            setGraphic(null);
                            if (!empty && item != null) {
                                setText(amountFormat.format(item));
                            } else {
                                setText(null);
                            }
                        }
                    };
                    return cell;
                }
            });
        }

        if (taxAmountColumn != null) {
            taxAmountColumn.setCellFactory(new Callback<TableColumn<Transaction, Double>,
                    TableCell<Transaction, Double>>() {
                @Override
                public TableCell call(
                        final TableColumn<Transaction, Double> param) {
                    final TableCell<Transaction, Double> cell = new TableCell<Transaction, Double>() {
                        @Override
                        public void updateItem(Double item, boolean empty) {
                            super.updateItem(item, empty);
                            setGraphic(null);
                            if (!empty && item != null) {
                                setText(amountFormat.format(item));
                            } else {
                                setText(null);
                            }
                        }
                    };
                    return cell;
                }
            });
        }

        if (accountColumn != null) {
            accountColumn.setCellFactory(new Callback<TableColumn<Transaction, Account>,
                    TableCell<Transaction, Account>>() {
                @Override
                public TableCell call(
                        final TableColumn<Transaction, Account> param) {
                    final TableCell<Transaction, Account> cell = new TableCell<Transaction, Account>() {
                        @Override
                        public void updateItem(Account item, boolean empty) {
                            super.updateItem(item, empty);
                            setGraphic(null);
                            if (empty) {
                                setText(null);
                            } else {
                                Transaction t = (Transaction) getTableView().getItems()
                                        .get(getIndex());
                                // If getUniqueAccountIdentifierException throws, the cell shows
                                // "Multiple accounts"; if only the name lookup throws or finds
                                // nothing, the raw identifier is shown, and a null identifier
                                // leaves the cell blank.
                                try {
                                    String val = t.getUniqueAccountIdentifierException();
                                    if (val != null) {

                                        try {
                                            Transaction ct = getAccountTransaction(val);
                                            if (ct != null) {
                                                val = ct.getAccountName();
                                            }
                                        } catch (Exception e) {
                                        }
                                    }
                                    setText(val);
                                } catch (Exception e) {
                                    setText("Multiple accounts");
                                }
                            }
                        }
                    };
                    return cell;
                }
            });
        }

        if (provisionColumn != null) {
            provisionColumn.setCellFactory(new Callback<TableColumn<Transaction, Provision>,
                    TableCell<Transaction, Provision>>() {
                @Override
                public TableCell call(
                        final TableColumn<Transaction, Provision> param) {
                    final TableCell<Transaction, Provision> cell = new TableCell<Transaction, Provision>() {
                        @Override
                        public void updateItem(Provision item, boolean empty) {
                            super.updateItem(item, empty);
                            setGraphic(null);
                            if (empty) {
                                setText(null);
                            } else {
                                Transaction t = (Transaction) getTableView().getItems()
                                        .get(getIndex());
                                // Same resolution as the account column, using the provision
                                // identifier and name and falling back to "Multiple tax codes"
                                // when the identifier getter throws.
                                try {
                                    String val = t.getUniqueProvisionIdentifierException();
                                    if (val != null) {

                                        try {
                                            Transaction ct = getProvisionTransaction(val);
                                            if (ct != null) {
                                                val = ct.getProvisionName();
                                            }
                                        } catch (Exception e) {
                                        }
                                    }
                                    setText(val);
                                } catch (Exception e) {
                                    setText("Multiple tax codes");
                                }
                            }
                        }
                    };
                    return cell;
                }
            });
        }

        transactionTable.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);

        // The predicate starts as accept-all, so every loaded transaction shows until a search
        // sets a narrower one.
        transactionObservableList = FXCollections.observableArrayList();
        filteredItems = new FilteredList<Transaction>(transactionObservableList, p -> true);
        sortedList = new SortedList<Transaction>(filteredItems);
        // Binding to the table's comparator makes header clicks reorder the SortedList; the table
        // cannot reorder a SortedList itself, so without the binding clicking a header would not
        // re-sort the rows.
        sortedList.comparatorProperty().bind(transactionTable.comparatorProperty());
        transactionTable.setItems(sortedList);

        // The default sort is applied after the items are set, so the first display is already
        // ordered.
        setDefaultSortOrder();
    }

    /**
     * Sorts by the counterparty column unless a subclass overrides this with another column.
     */
    protected void setDefaultSortOrder() {
        transactionTable.getSortOrder().setAll(transactionCounterpartyColumn);
    }

    /**
     * Fetches the counterparty master data from the open API and returns the record for the
     * identifier; it throws when no API is available. Table cells swallow such exceptions, while
     * the PDF and CSV exports let them abort the export.
     */
    protected Transaction getCounterpartyTransaction(String counterpartyIdentifier) throws Exception {
        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
        if (zalrotroAPI == null) {
            throw new Exception("Error zalrotroAPI is null, is the file/business opened?");
        }

        ZalrotroTrnXBRL gx = zalrotroAPI.getZalrotroTrnXBRLCounterparty();
        return gx.getCounterpartyTransaction(counterpartyIdentifier);
    }

    /**
     * Same pattern as getCounterpartyTransaction, against the account master data.
     */
    protected Transaction getAccountTransaction(String accountIdentifier) throws Exception {
        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
        if (zalrotroAPI == null) {
            throw new Exception("Error zalrotroAPI is null, is the file/business opened?");
        }
        ZalrotroTrnXBRL gx = zalrotroAPI.getZalrotroTrnXBRLAccount();
        return gx.getAccountTransaction(accountIdentifier);
    }

    /**
     * Same pattern as getCounterpartyTransaction, against the provision (tax code) master data.
     */
    protected Transaction getProvisionTransaction(String provisionIdentifier) throws Exception {
        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
        if (zalrotroAPI == null) {
            throw new Exception("Error zalrotroAPI is null, is the file/business opened?");
        }
        ZalrotroTrnXBRL gx = zalrotroAPI.getZalrotroTrnXBRLProvision();
        return gx.getProvisionTransaction(provisionIdentifier);
    }



    @FXML
    public void gotoBusinessMenu() {
        try {
            // Navigation failures are reported through handleError and leave the user on this
            // page.
            sceneController.displayPage("BusinessMenu.fxml", null);
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Loads the transaction by number and opens the first transaction (index 0) of the returned
     * business; if the set, its business or that transaction is missing, it throws "pay slip not
     * found".
     */
    protected void gotoPaySlipEdit(String transactionNumber) throws Exception {
        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
        ZalrotroTrnXBRL tx = zalrotroAPI.getTransaction(transactionNumber);
        if (tx != null) {
            Business b = tx.getBusiness();
            if (b != null) {
                Transaction t = b.getTransaction(0);
                if (t != null) {
                    gotoPaySlipEdit(t);
                    return;
                }
            }
        }
        throw new Exception("Error, pay slip not found");
    }

    /**
     * Only non-empty batch identifier and transaction number values are put into the parameters,
     * so a null transaction, or one without them, opens BatchPaySlipEditSTP2.fxml with an empty
     * map, as for a new pay slip.
     */
    protected void gotoPaySlipEdit(Transaction transaction) {

        try {
            HashMap<String, String> params = new HashMap<String, String>();
            String batchIdentifier = transaction != null ? transaction.getBatchIdentifier() : null;
            if (batchIdentifier != null && !batchIdentifier.isEmpty()) {
                params.put("batchIdentifier", batchIdentifier);
            }
            String transactionNumber = transaction != null ? transaction.getTransactionNumber() : null;
            if (transactionNumber != null && !transactionNumber.isEmpty()) {
                params.put("transactionNumber", transactionNumber);
            }
            sceneController.displayPage("BatchPaySlipEditSTP2.fxml", params);
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Same lookup as the number-based pay slip method but with a "transaction not found" message;
     * the Transaction overload it calls still sends pay slips to the pay slip editor.
     */
    protected void gotoNonPaySlipEdit(String transactionNumber) throws Exception {
        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
        ZalrotroTrnXBRL tx = zalrotroAPI.getTransaction(transactionNumber);
        Transaction transaction = null;
        if (tx != null) {
            Business b = tx.getBusiness();
            if (b != null) {
                Transaction t = b.getTransaction(0);
                if (t != null) {
                    gotoNonPaySlipEdit(t);
                    return;
                }
            }
        }
        throw new Exception("Error, transaction not found");
    }

    /**
     * Routes a transaction to an editor: pay slips to the pay slip editor, and other types to the
     * batch or standalone transaction editor depending on whether the transaction carries a batch
     * identifier.
     */
    protected void gotoNonPaySlipEdit(Transaction transaction) {

        try {
            String type = transaction.getTransactionType();
            if (type.equals("pay_slip")) {
                gotoPaySlipEdit(transaction);
                return;
            }

            HashMap<String, String> params = new HashMap<String, String>();
            String batchIdentifier = transaction.getBatchIdentifier();
            if (batchIdentifier != null && !batchIdentifier.isEmpty()) {
                params.put("batchIdentifier", batchIdentifier);
            }
            String transactionNumber = transaction.getTransactionNumber();
            if (transactionNumber != null && !transactionNumber.isEmpty()) {
                params.put("transactionNumber", transactionNumber);
            }

            // A non-empty batch identifier selects BatchTransactionEdit.fxml; otherwise
            // TransactionEdit.fxml opens with at most the transaction number.
            if (batchIdentifier != null && !batchIdentifier.isEmpty()) {
                sceneController.displayPage("BatchTransactionEdit.fxml", params);
            } else {
                sceneController.displayPage("TransactionEdit.fxml", params);
            }
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Supplies this page's transaction set; called once per loadPage, and any exception it throws
     * aborts the page load.
     */
    abstract protected ZalrotroTrnXBRL getTransactions() throws Exception;

    @Override
    public void displayPageE() throws Exception {

        super.displayPageE();

        // The user name comes from the scene controller; the business name comes from the business
        // loaded in loadPage, with a notice shown when it is null.
        usersName.setText(sceneController.getFASIdentityFullName());

        if (business == null) {
            businessName.setText("Business master file info is missing");
        } else {
            businessName.setText(business.getBusinessPreferredName());
        }

        // setManaged(false) takes the hidden links out of layout as well as view, so they leave no
        // gap when the page was not opened for a specific transaction.
        if (params != null && params.get("transactionNumber") != null) {
            if (editlink != null) {
                editlink.setManaged(true);
                editlink.setVisible(true);
            }
            if (newlinkprefix != null) {
                newlinkprefix.setManaged(true);
                newlinkprefix.setVisible(true);
            }
        } else {
            if (editlink != null) {
                editlink.setManaged(false);
                editlink.setVisible(false);
            }
            if (newlinkprefix != null) {
                newlinkprefix.setManaged(false);
                newlinkprefix.setVisible(false);
            }
        }

        // The table is refreshed last, after the header fields reflect the current business.
        refreshTable();
    }

    /**
     * Copies the business's transactions from zalrotroTrnXBRL into a temporary list, then replaces
     * the source list in one setAll; a missing set, null list or empty list clears the table.
     * Totals are recomputed because the filtered view changed.
     */
    public void refreshTable() throws Exception {

        ObservableList<Transaction> tol = null;
        if (zalrotroTrnXBRL != null) {
            ArrayList<Transaction> tal = zalrotroTrnXBRL.getBusiness().getTransactionArrayList();
            if (tal != null) {
                tol = FXCollections.observableArrayList();
                tol.addAll(tal);
            }
        }

        if (tol != null && !tol.isEmpty()) {
            transactionObservableList.setAll(tol);
        } else {
            transactionObservableList.clear();
        }

        updateTotalAmount();
    }

    @Override
    public void loadPage(FAS3Desktop.SceneController sceneController, Map<String, String> params) throws Exception {
        // The parent's loadPage runs first; the null check after it reads the field that call is
        // expected to have filled.
        super.loadPage(sceneController, params);

        if (this.sceneController == null) {
            throw new Exception("Scene controller is required");
        }

        ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();

        // business and zalrotroTrnXBRL are loaded here, ahead of displayPageE and refreshTable,
        // which read them.
        business = zalrotroAPI.getBusiness();
        zalrotroTrnXBRL = getTransactions();
    }

    /**
     * Adds d2 scaled by the sign multiplier to d1, treating null as absent: both null gives null,
     * only d1 null gives d2 times the multiplier, only d2 null returns d1 unchanged. For example
     * d1 = -100, d2 = 40, multiplier 1 gives -60.
     */
    protected Double addDouble(Double d1, Double d2, int multiplier) {
        if (d1 == null) {
            if (d2 == null) {
                return null;
            }
            return d2 * multiplier;
        }
        if (d2 == null) {
            if (d1 == null) {
                return null;
            }
            return d1;
        }
        return d1 + (d2 * multiplier);
    }

    /**
     * Returns -1 for "sales_invoice", "cash_received" and "purchase_credit" and 1 for every other
     * type, including null and empty; totals use it so these three types subtract while the rest
     * add.
     */
    protected int getMultiplier(String transactionType) {
        if (transactionType != null && !transactionType.isEmpty()) {
            if (transactionType.equals("sales_invoice") ||
                    transactionType.equals("cash_received") ||
                    transactionType.equals("purchase_credit")) {
                return -1;
            }
        }
        return 1;
    }

    /**
     * Sums the signed amount, tax and quantity over the filtered rows only, so hidden rows do not
     * count. Totals start at 0.0, so they never become null and a null field adds nothing. A sales
     * invoice of 100 with tax 10 plus a purchase of 40 with tax 4 gives "Total displayed amount:
     * -$60.00, total tax: -$6.00".
     */
    protected void updateTotalAmount() {

        Double totalAmount = 0.0;
        Double totalProvisionAmount = 0.0;
        Double totalQuantity = 0.0;

        if (filteredItems != null) {
            for (Transaction t : filteredItems) {

                int mult = getMultiplier(t.getTransactionType());

                totalAmount = addDouble(totalAmount, t.getTotalAmount(), mult);
                totalProvisionAmount = addDouble(totalProvisionAmount, t.getTotalProvisionAmount(), mult);
                totalQuantity = addDouble(totalQuantity, t.getTotalQuantity(), mult);
            }
        }

        if (total_label != null) {
            total_label.setText("Total displayed amount: " +
                    amountFormat.format(totalAmount) + ", total tax: " +
                    amountFormat.format(totalProvisionAmount) + ", total quantity " +
                    quantityFormat.format(totalQuantity));
        }
    }

    /**
     * When the filter hides rows, the heading adds the last search text and counts, e.g.
     * "(displaying 3 of 10)"; otherwise it is only the business legal name.
     */
    protected String getPdfHeading() {
        int filteredsize = filteredItems.size();
        int allsize = transactionObservableList.size();
        if (filteredsize < allsize) {
            return "Transactions list " + business.getBusinessLegalName() + ", filter: " + lastSearchTextStr + " (displaying " + filteredsize + " of " + allsize + ")";
        } else {
            return "Transactions list " + business.getBusinessLegalName();
        }
    }

    /**
     * Base name built from the business legal name through fileSafeString; the CSV export reuses
     * it.
     */
    protected String getPdfFileName() {
        return "Transactions_list_" + sceneController.fileSafeString(business.getBusinessLegalName());
    }

    /**
     * Builds a landscape PDF: heading, an optional filter line, column headings, one line per
     * displayed row in table order, then a totals row and footer. Only after drawing does it ask
     * for the output file, save and open it.
     */
    public void pdfCurrentPage(boolean includeBlanks) throws Exception {

        ZalrotroPDFWrapper gpw = sceneController.createZalrotroPDFWrapper();

        gpw.addPDPageLandscape();

        // Ten columns: 0 and 1 both span 20 to 286 mm for the heading and filter line, while 2 to
        // 9 lay out the data left to right: date 20 to 44, counterparty 44 to 84, comment 84 to
        // 134, amount 134 to 160, account 164 to 204, tax code 204 to 244, tax 244 to 264 and
        // quantity 264 to 284.
        gpw.setColumns(10);

        gpw.setColumnLeftPosAndWidthMM(0, 20.0, 266.0);
        gpw.setColumnLeftPosAndWidthMM(1, 20.0, 266.0);
        gpw.setColumnLeftPosAndWidthMM(2, 20.0, 24.0);
        gpw.setColumnLeftPosAndWidthMM(3, 44.0, 40.0);
        gpw.setColumnLeftPosAndWidthMM(4, 84.0, 50.0);
        gpw.setColumnLeftPosAndWidthMM(5, 134.0, 26.0);
        gpw.setColumnLeftPosAndWidthMM(6, 164.0, 40.0);
        gpw.setColumnLeftPosAndWidthMM(7, 204.0, 40.0);
        gpw.setColumnLeftPosAndWidthMM(8, 244.0, 20.0);
        gpw.setColumnLeftPosAndWidthMM(9, 264.0, 20.0);

        // Column 0 is bold for the heading and the rest start light; drawPDFColumnHeadings
        // switches the data columns to bold and back.
        gpw.setColumnFont(0, gpw.muliBoldFont);
        gpw.setColumnFont(1, gpw.muliLightFont);
        gpw.setColumnFont(2, gpw.muliLightFont);
        gpw.setColumnFont(3, gpw.muliLightFont);
        gpw.setColumnFont(4, gpw.muliLightFont);
        gpw.setColumnFont(5, gpw.muliLightFont);
        gpw.setColumnFont(6, gpw.muliLightFont);
        gpw.setColumnFont(7, gpw.muliLightFont);
        gpw.setColumnFont(8, gpw.muliLightFont);
        gpw.setColumnFont(9, gpw.muliLightFont);

        gpw.prepareString(0, getPdfHeading(), true);
        gpw.drawStrings(10.0);

        // Parts are joined with ", " through prefix, which is empty before the first part, e.g.
        // "Filter text: abc, To date: ..."; with no search text and no dates the line is skipped.
        StringBuilder filterBuilder = new StringBuilder();
        String prefix = "";
        if (lastSearchTextStr != null && !lastSearchTextStr.isEmpty()) {
            filterBuilder.append("Filter text: ");
            filterBuilder.append(lastSearchTextStr);
            prefix = ", ";
        }
        if (filterFromDate != null) {
            LocalDate ld = filterFromDate.getLocalDate();
            if (ld != null) {
                filterBuilder.append(prefix);
                filterBuilder.append("From date: ");
                filterBuilder.append(displayDateFormatter.format(ld));
                prefix = ", ";
            }
        }
        if (filterToDate != null) {
            LocalDate ld = filterToDate.getLocalDate();
            if (ld != null) {
                filterBuilder.append(prefix);
                filterBuilder.append("To date: ");
                filterBuilder.append(displayDateFormatter.format(ld));
                prefix = ", ";
            }
        }

        if (filterBuilder.length() > 0) {
            gpw.prepareString(1, filterBuilder.toString(), true);
            gpw.drawStrings(10.0);
        }

        // The PDF totals are recomputed here over the same filtered rows that updateTotalAmount
        // uses, so they match the on-screen label.
        Double totalAmount = 0.0;
        Double totalProvisionAmount = 0.0;
        Double totalQuantity = 0.0;

        drawPDFColumnHeadings(gpw);

        // The callback is registered after the first heading row has been drawn; from then on
        // newPDFPageAdded redraws the headings on each page the wrapper adds while drawing rows.
        gpw.setAddPageCallback(this);

        // sortedList holds only rows passing the filter, in the table's current sort order.
        for (Transaction t : sortedList) {

            String dateStr = null;
            if (displayDateFormatter != null) {
                dateStr = displayDateFormatter.format(t.getTransactionDateAsDate());
            }
            // Falls back to the stored date string when no formatted date was produced.
            if (dateStr == null) {
                dateStr = t.getTransactionDate();
            }
            gpw.prepareString(2, dateStr, true);

            // The counterparty column stays blank when there is no identifier, no record or no
            // legal name; a lookup that throws aborts the whole export.
            String ci = t.getCounterpartyIdentifier();
            if (ci != null && !ci.isEmpty()) {
                Transaction ct = getCounterpartyTransaction(ci);
                if (ct != null) {
                    String legalName = ct.getCounterpartyLegalName();
                    if (legalName != null) {
                        gpw.prepareString(3, legalName, true);
                    }
                }
            }


            String comment = t.getTransactionComment();
            if (comment != null && !comment.isEmpty()) {
                gpw.prepareString(4, comment, true);
            }


            // Row amounts print as stored while the total adds them with the sign from
            // getMultiplier, so a sales invoice of 100 prints "$100.00" but lowers the total by
            // 100.
            Double amountDouble = t.getTotalAmount();
            if (amountDouble != null) {
                totalAmount += amountDouble * getMultiplier(t.getTransactionType());
                gpw.prepareString(5, amountFormat.format(amountDouble), true);
            }


            // A missing or empty unique account identifier prints "split..."; unlike the table
            // cell, this uses getUniqueAccountIdentifier and prints nothing when no name is found.
            String ai = t.getUniqueAccountIdentifier();
            if (ai != null && !ai.isEmpty()) {
                Transaction at = getAccountTransaction(ai);
                if (at != null) {
                    String accountName = at.getAccountName();
                    if (accountName != null) {
                        gpw.prepareString(6, accountName, true);
                    }
                }
            } else {
                gpw.prepareString(6, "split...", true);
            }

            // Same rule for the tax code column, with "split..." when there is no single provision
            // identifier.
            String pi = t.getUniqueProvisionIdentifier();
            if (pi != null && !pi.isEmpty()) {
                Transaction pt = getProvisionTransaction(pi);
                if (pt != null) {
                    String provisionName = pt.getProvisionName();
                    if (provisionName != null) {
                        gpw.prepareString(7, provisionName, true);
                    }
                }
            } else {
                gpw.prepareString(7, "split...", true);
            }


            // Tax and quantity are right-aligned and signed into their totals the same way as the
            // amount.
            Double taxAmountDouble = t.getTotalProvisionAmount();
            if (taxAmountDouble != null) {
                totalProvisionAmount += taxAmountDouble * getMultiplier(t.getTransactionType());
                gpw.prepareString(8, amountFormat.format(taxAmountDouble), true, "right");
            }

            Double quantityDouble = t.getTotalQuantity();
            if (quantityDouble != null) {
                totalQuantity += quantityDouble * getMultiplier(t.getTransactionType());
                gpw.prepareString(9, quantityFormat.format(quantityDouble), true, "right");
            }

            gpw.drawStrings(5.0);
        }

        // Bold is set only after the loop, so data rows stay light and only the totals row and any
        // later text are bold.
        gpw.setColumnFont(2, gpw.muliBoldFont);
        gpw.setColumnFont(5, gpw.muliBoldFont);
        gpw.setColumnFont(8, gpw.muliBoldFont);
        gpw.setColumnFont(9, gpw.muliBoldFont);

        gpw.prepareString(2, "Totals", true);
        gpw.prepareString(5, amountFormat.format(totalAmount), true, "right");
        gpw.prepareString(8, amountFormat.format(totalProvisionAmount), true, "right");
        gpw.prepareString(9, quantityFormat.format(totalQuantity), true, "right");

        gpw.drawStrings();

        gpw.addFooter();

        // A null file choice throws, and nothing is saved.
        File outputfile = sceneController.writeOpenPdfFile(getPdfFileName());
        if (outputfile == null) {
            throw new Exception("Error, no output file selected");
        }

        gpw.savePdfReport(outputfile);
        sceneController.desktopOpen(outputfile);
    }

    /**
     * Draws the heading row in bold, then restores the light font so the data rows that follow are
     * light. The counterparty heading is taken from the table column's text, so the PDF and table
     * labels match.
     */
    private void drawPDFColumnHeadings(ZalrotroPDFWrapper gpw) throws Exception {
        gpw.setColumnFont(2, gpw.muliBoldFont);
        gpw.setColumnFont(3, gpw.muliBoldFont);
        gpw.setColumnFont(4, gpw.muliBoldFont);
        gpw.setColumnFont(5, gpw.muliBoldFont);
        gpw.setColumnFont(6, gpw.muliBoldFont);
        gpw.setColumnFont(7, gpw.muliBoldFont);
        gpw.setColumnFont(8, gpw.muliBoldFont);
        gpw.setColumnFont(9, gpw.muliBoldFont);
        gpw.prepareString(2, "Date", true);
        gpw.prepareString(3, transactionCounterpartyColumn.getText(), true);
        gpw.prepareString(4, "Transaction comment", true);
        gpw.prepareString(5, "Amount", true);
        gpw.prepareString(6, "Account", true);
        gpw.prepareString(7, "Tax code", true);
        gpw.prepareString(8, "Tax", true, "right");
        gpw.prepareString(9, "Quantity", true, "right");
        gpw.drawStrings(5.0);
        gpw.setColumnFont(2, gpw.muliLightFont);
        gpw.setColumnFont(3, gpw.muliLightFont);
        gpw.setColumnFont(4, gpw.muliLightFont);
        gpw.setColumnFont(5, gpw.muliLightFont);
        gpw.setColumnFont(6, gpw.muliLightFont);
        gpw.setColumnFont(7, gpw.muliLightFont);
        gpw.setColumnFont(8, gpw.muliLightFont);
        gpw.setColumnFont(9, gpw.muliLightFont);
    }


    @Override
    public void newPDFPageAdded(ZalrotroPDFWrapper gpw) throws Exception {
        drawPDFColumnHeadings(gpw);
    }

    @Override
    public void pdfCurrentPage() {
        // Both PDF entry points wrap pdfCurrentPage(boolean) and report any failure through
        // handleError.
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
            String saveFileName = getPdfFileName();
            File file = sceneController.writeOpenCsvFile(saveFileName);

            FileWriter fileWriter = new FileWriter(file);

            CSVWriter w = new CSVWriter(fileWriter);

            try {
                // Eight columns in the same order as the PDF data columns 2 to 9.
                String[] nextLine = new String[8];


                nextLine[0] = "Date";
                nextLine[1] = transactionCounterpartyColumn.getText();
                nextLine[2] = "Transaction comment";
                nextLine[3] = "Amount";
                nextLine[4] = "Account";
                nextLine[5] = "Tax code";
                nextLine[6] = "Tax";
                nextLine[7] = "Quantity";
                w.writeNext(nextLine);

                for (Transaction t : transactionObservableList) {

                    // start each row empty so values do not carry over from the previous row
                    nextLine = new String[8];

                    nextLine[0] = DateTimeFormatter.ISO_LOCAL_DATE.format(t.getTransactionDateAsDate());

                    String ci = t.getCounterpartyIdentifier();
                    if (ci != null && !ci.isEmpty()) {
                        // As in the PDF, a lookup that throws stops the export and the outer catch
                        // reports it.
                        Transaction ct = getCounterpartyTransaction(ci);
                        if (ct != null) {
                            String legalName = ct.getCounterpartyLegalName();
                            if (legalName != null) {
                                nextLine[1] = legalName;
                            }
                        }
                    }


                    String comment = t.getTransactionComment();
                    if (comment != null && !comment.isEmpty()) {
                        nextLine[2] = comment;
                    }


                    Double amountDouble = t.getTotalAmount();
                    if (amountDouble != null) {
                        nextLine[3] = "" + amountDouble;
                    }


                    String ai = t.getUniqueAccountIdentifier();
                    if (ai != null && !ai.isEmpty()) {
                        Transaction at = getAccountTransaction(ai);
                        if (at != null) {
                            String accountName = at.getAccountName();
                            if (accountName != null) {
                                nextLine[4] = accountName;
                            }
                        }
                    } else {
                        nextLine[4] = "split...";
                    }

                    String pi = t.getUniqueProvisionIdentifier();
                    if (pi != null && !pi.isEmpty()) {
                        Transaction pt = getProvisionTransaction(pi);
                        if (pt != null) {
                            String provisionName = pt.getProvisionName();
                            if (provisionName != null) {
                                nextLine[5] = provisionName;
                            }
                        }
                    } else {
                        nextLine[5] = "split...";
                    }


                    Double taxAmountDouble = t.getTotalProvisionAmount();
                    if (taxAmountDouble != null) {
                        nextLine[6] = "" + taxAmountDouble;
                    }

                    Double quantityDouble = t.getTotalQuantity();
                    if (quantityDouble != null) {
                        nextLine[7] = "" + quantityDouble;
                    }

                    w.writeNext(nextLine);
                }

            } finally {
                w.flush();
                w.close();
            }
        } catch (Exception e) {
            handleError(e);
        }
    }

    @Override
    public boolean searchForText(String searchTextStr) {
        if ((searchTextStr == null && lastSearchTextStr != null) ||
                (searchTextStr != null && lastSearchTextStr == null) ||
                (lastSearchTextStr != null && searchTextStr != null && !lastSearchTextStr.equals(searchTextStr))) {
            lastSearchTextStr = searchTextStr;
            updateFilter(searchTextStr);
        }
        return !filteredItems.isEmpty();
    }

    @Override
    public boolean searchForTextBack(String searchTextStr) {
        if ((searchTextStr == null && lastSearchTextStr != null) ||
                (searchTextStr != null && lastSearchTextStr == null) ||
                (lastSearchTextStr != null && searchTextStr != null && !lastSearchTextStr.equals(searchTextStr))) {
            lastSearchTextStr = searchTextStr;
            updateFilter(searchTextStr);
        }
        return !filteredItems.isEmpty();
    }

    /**
     * A null value restores the accept-all predicate; otherwise a transaction matches when its
     * batch comment, batch payment date or batch period end date contains the text, ignoring case.
     */
    public void updateFilter(String newValue) {

        if (newValue == null) {
            filteredItems.setPredicate(p -> true);
            updateTotalAmount();
            return;
        }
        newValue.toLowerCase();
        filteredItems.setPredicate(t -> {

            Batch b = t.getBatch();
            // Transactions without a batch never match a non-null search, so an empty search
            // string hides them.
            if (b == null) {
                return false;
            }

            // any batch comments
            String batchComment = b.getBatchComment();
            if (batchComment != null) {
                if (batchComment.toLowerCase().contains(newValue.toLowerCase())) {
                    return true;
                }
            }

            // payment date
            LocalDate paymentDate = b.getBatchPaymentDateAsDate();
            // Dates are compared in the display form, so search text must use that form; a short
            // month name matches every batch whose payment or period end date falls in that month,
            // while ISO-style text matches no date.
            if (paymentDate != null) {
                String formattedDate = displayDateFormatter.format(paymentDate);
                if (formattedDate != null && !formattedDate.isEmpty()) {
                    if (formattedDate.toLowerCase().contains(newValue.toLowerCase())) {
                        return true;
                    }
                }
            }

            // period end date
            LocalDate endDate = b.getBatchPeriodEndAsDate();
            if (endDate != null) {
                String formattedDate = displayDateFormatter.format(endDate);
                if (formattedDate != null && !formattedDate.isEmpty()) {
                    if (formattedDate.toLowerCase().contains(newValue.toLowerCase())) {
                        return true;
                    }
                }
            }

            return false; // Does not match.
        });

        // Totals follow the new predicate at once so the label describes only the visible rows.
        updateTotalAmount();

        int filteredsize = filteredItems.size();
        int allsize = transactionObservableList.size();
        // Warns only when rows are hidden, e.g. "Results are filtered, 3 results displayed of 10".
        if (filteredsize < allsize) {
            handleWarning("Results are filtered, " + filteredsize + " results displayed of " + allsize);
        }
    }

    /**
     * Base name for the full transactions report; subclasses can override it.
     */
    protected String getBuildPDFFileName() {
        return "Transactions_report";
    }

    @FXML
    protected void buildPDFTransactionsReport() {

        File file = null;

        try {

            // get file
            String fileName = getBuildPDFFileName();
            file = sceneController.writeOpenPdfFile(fileName);

            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();

            // The API builds the report from sortedList, so the current filter and sort carry into
            // it.
            zalrotroAPI.buildPDFTransactionReport(file, sortedList);

            File openFile = file;

            // Desktop.open runs later on the Swing event thread rather than on the JavaFX thread.
            SwingUtilities.invokeLater(() -> {
                try {

                    // get system picked app and open it
                    Desktop.getDesktop().open(openFile);
                } catch (IOException e1) {
                    // An IOException from opening is passed back to the JavaFX application thread
                    // so handleError runs there.
                    Platform.runLater(() -> {
                        handleError(e1);
                    });
                }
            });

        } catch (Exception e) {
            // After a failure the chosen file is deleted, and a deletion failure is reported too;
            // if the file chooser itself threw, file is still null and nothing is deleted.
            handleError(e);
            try {
                // attempt to delete the file
                if (file != null) {
                    Files.delete(file.toPath());
                }
            } catch (Exception ee) {
                handleError(ee);
            }
        }
    }


    /**
     * Returns true when any line references an activity statement whose SBR status is non-null and
     * not one of the seven pre-lodgement statuses listed below; a null transaction, no API, or no
     * statement numbers give false.
     */
    protected boolean lodgedActivityStatementIsChanged(Transaction origTransaction) {
        if (origTransaction == null) {
            return false;
        }

        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
        if (zalrotroAPI == null) {
            return false;
        }

        // set of the distinct asNumbers already checked
        String asNumber;
        String status;
        ZalrotroTrnXBRL asTrn = null;
        // Numbers are recorded only after their statement was fetched and found not lodged, so
        // each such statement is read once; a lookup that throws or returns nothing is not
        // recorded and is retried for later lines with the same number.
        HashSet ass = new HashSet<String>();

        for (int i = 0; i < origTransaction.getTransactionLineCount(); i++) {

            TransactionLine tl = origTransaction.getTransactionLine(i);

            asNumber = tl.getActivityStatementNumber();
            if (asNumber != null && !asNumber.isEmpty()) {
                if (!ass.contains(asNumber)) {
                    asTrn = null;
                    try {
                        asTrn = zalrotroAPI.getActivityStatement(asNumber);
                    } catch (Exception e) {

                    }
                    if (asTrn != null) {
                        ActivityStatement as = asTrn.getActivityStatement();
                        if (as != null) {
                            status = as.getSBRDocumentStatus();
                            if (status != null) {
                                // Any other non-null status, including values not named here,
                                // counts as lodged; a null status counts as not lodged.
                                if ((!(status.equals("created") ||
                                        status.equals("list_complete") ||
                                        status.equals("list_in_progress") ||
                                        status.equals("prefill_complete") ||
                                        status.equals("prefill_in_progress") ||
                                        status.equals("prelodge_complete") ||
                                        status.equals("prelodge_in_progress")))) {
                                    // there is a lodged activity statement
                                    return true;
                                }
                            }
                            ass.add(asNumber);
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns true as soon as any line carries a non-empty TPAR number; the TPAR's own status is
     * not consulted.
     */
    protected boolean anyTPARIsChanged(Transaction origTransaction) {
        if (origTransaction == null) {
            return false;
        }

        for (int i = 0; i < origTransaction.getTransactionLineCount(); i++) {
            TransactionLine tl = origTransaction.getTransactionLine(i);
            String tparNumber = tl.getCounterpartyTPARNumber();
            if (tparNumber != null && !tparNumber.isEmpty()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns true as soon as any line carries a non-empty counterparty superannuation
     * contribution identifier.
     */
    protected boolean anySuperContributionIsChanged(Transaction origTransaction) {
        if (origTransaction == null) {
            return false;
        }

        String cscIdentifier;

        for (int i = 0; i < origTransaction.getTransactionLineCount(); i++) {
            TransactionLine tl = origTransaction.getTransactionLine(i);

            // Counterparty superannuation contribution identifier
            cscIdentifier = tl.getCounterpartySuperContributionIdentifier();
            if (cscIdentifier != null && !cscIdentifier.isEmpty()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Fetches the batch record for the transaction's batch identifier and reports it locked when
     * its status is non-null and neither "created" nor "amended". A null transaction, no batch, an
     * empty identifier, a failed lookup or a null status give false.
     */
    protected boolean transactionBatchIsLocked(Transaction origTransaction) {

        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
        if (zalrotroAPI == null) {
            return false;
        }

        String trBi = null;

        if (origTransaction != null) {
            Batch b = origTransaction.getBatch();
            if (b != null) {
                // if batch_status is not created or amended then it is locked
                trBi = b.getBatchIdentifier();
                if (trBi != null && !trBi.isEmpty()) {
                    Transaction bt = null;
                    try {
                        bt = zalrotroAPI.getBatchTransaction(trBi);
                    } catch (Exception e) {
                        // just ignore
                    }
                    if (bt != null) {
                        String status = bt.getBatchStatus();
                        if (status != null) {
                            if ((!(status.equals("created") ||
                                    status.equals("amended")))) {
                                // batch is locked
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Checks run in a fixed order, so the first match decides the message: batch lock, then
     * activity statement, then TPAR, then super contribution.
     */
    protected void anyLodgementLockedException(Transaction origTransaction) throws Exception {
        if (transactionBatchIsLocked(origTransaction)) {
            throw new Exception("Error, one of the lines is on an authorised or lodged Batch.");
        }
        if (lodgedActivityStatementIsChanged(origTransaction)) {
            throw new Exception("Error, one of the lines is on a lodged Activity Statment.");
        }
        if (anyTPARIsChanged(origTransaction)) {
            throw new Exception("Error, one of the lines is on a TPAR.");
        }
        if (anySuperContributionIsChanged(origTransaction)) {
            throw new Exception("Error, one of the lines is on a super contribution.");
        }
    }

    /**
     * Same four conditions as a boolean, stopping at the first true one; the order differs from
     * anyLodgementLockedException but the result is the same.
     */
    protected boolean anyLodgementLocked(Transaction origTransaction) {
        return (lodgedActivityStatementIsChanged(origTransaction) ||
                transactionBatchIsLocked(origTransaction) ||
                anySuperContributionIsChanged(origTransaction) ||
                anyTPARIsChanged(origTransaction));
    }
}
