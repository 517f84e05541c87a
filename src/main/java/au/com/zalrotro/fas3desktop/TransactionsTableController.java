/*
 * Shows a business's transactions in a JavaFX table and exports them as PDF or CSV. A subclass
 * supplies the rows through getTransactionList during loadPage, and displayPageE copies them into
 * transactionObservableList. That list feeds filteredItems, which applies the search text, and
 * then sortedList, which is bound to the table's column sort; the table shows sortedList. Cell
 * factories and exports turn counterparty, account and tax code identifiers into names through the
 * ZalrotroAPI held by sceneController. The total label, the PDF page and the report builder follow
 * the filtered view, while the CSV writes every loaded row; the checks at the end report whether a
 * transaction's lines are tied to a locked batch, a lodged activity statement, a TPAR or a super
 * contribution.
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

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.math.RoundingMode;
import java.nio.file.Files;
import java.text.DecimalFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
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
 * Abstract base: loadPage calls getTransactionList, so each subclass decides which rows appear.
 * The class registers itself as the PDF wrapper's new-page callback, so column headings repeat on
 * every page.
 */
public abstract class TransactionsTableController extends ZalrotroAbstractController implements ZalrotroPDFWrapperNewPageCallback {


    @FXML
    protected Hyperlink usersName;
    @FXML
    protected Hyperlink businessName;
    @FXML
    protected Label newlinkprefix;
    @FXML
    protected Hyperlink editlink;
    @FXML
    protected TableView transactionTable;
    @FXML
    protected TableColumn transactionCounterpartyColumn;
    @FXML
    protected TableColumn amountColumn;
    @FXML
    protected TableColumn accountColumn;
    @FXML
    protected TableColumn provisionColumn;
    @FXML
    protected TableColumn transactionCommentColumn;
    @FXML
    protected TableColumn transactionDateColumn;
    @FXML
    protected TableColumn taxAmountColumn;
    @FXML
    protected Label total_label;
    @FXML
    protected ZalrotroLabelDate filterFromDate;
    @FXML
    protected ZalrotroLabelDate filterToDate;

    /**
     * Rows from the last loadPage; null until then, and refreshTable treats null like an empty
     * list.
     */
    protected List<Transaction> transactionList = null;
    /**
     * Source list of the filter-and-sort chain; refreshTable replaces its content rather than the
     * list object, so filteredItems and sortedList stay attached to it.
     */
    protected ObservableList<Transaction> transactionObservableList;
    /**
     * Wraps the source list with the current search predicate; updateTotalAmount sums only the
     * rows that pass it.
     */
    protected FilteredList<Transaction> filteredItems;
    /**
     * Sorted view of filteredItems whose comparator follows the table's; the table, the PDF page
     * and the report builder all read it.
     */
    protected SortedList<Transaction> sortedList;

    /**
     * Display pattern of day, short month name and year; date searches match against this same
     * formatted text, so a month abbreviation finds dates in that month.
     */
    protected String pattern = "dd MMM yyyy";
    protected String csvpattern = "yyyy-MM-dd";
    protected DateTimeFormatter displayDateFormatter;
    protected DateTimeFormatter csvDateFormatter;

    protected Business business;
    /**
     * Shows amounts with a dollar sign, thousands separators and two decimals; the constructor
     * sets its rounding.
     */
    protected DecimalFormat amountFormat = new DecimalFormat("$#,##0.00");
    /**
     * Quantities always show six decimals, so 2 prints as "2.000000".
     */
    protected DecimalFormat quantityFormat;
    protected DecimalFormat csvAmountFormat;
    /**
     * Search text last applied by searchForText or searchForTextBack; null means no filter. It is
     * used to skip repeated filtering and to label the PDF heading and filter line.
     */
    protected String lastSearchTextStr;

    /**
     * Sets all three number formats to HALF_UP, so an exact half rounds away from zero: 0.125
     * shows as "$0.13", where DecimalFormat's default HALF_EVEN would give "$0.12". Both date
     * formatters are built from the pattern fields as they stand when the object is constructed.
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
        super.initialize();
        
        // Every click on a row restarts the lock timeout. A double click on a filled row opens the
        // matching editor. A double click on an empty row calls gotoPaySlipEdit with null, which
        // reports "no pay slip selected" through handleError.
        transactionTable.setRowFactory( tv -> {
            TableRow<Transaction> row = new TableRow<>();
            row.setOnMouseClicked(event -> {
                if (event.getClickCount() == 2) {
                    if (!row.isEmpty()) {
                        Transaction transaction = row.getItem();
                        if (transaction != null) {
                            try {
                                String tt = transaction.getTransactionType();
                                String tn = transaction.getTransactionNumber();
                                // A null type is handled as a pay slip. Both editors are reached
                                // by transaction number, which is looked up again through the API
                                // rather than reusing this row object.
                                if (tt == null || tt.equals("pay_slip")) {
                                    gotoPaySlipEdit(tn);
                                } else {
                                    gotoNonPaySlipEdit(tn);
                                }
                            } catch (Exception e) {
                                // Lookup failures ("not found") and editor errors are shown to the
                                // user rather than passed up to JavaFX.
                                handleError(e);
                            }
                        } else {
                            handleError("Error, could not get transaction.");
                        }
                    } else {
                        gotoPaySlipEdit((Transaction)null);
                    }
                }
                // Runs for single and double clicks alike; any exception is swallowed, so a
                // timeout problem never interrupts the click.
                if (sceneController != null) {
                    try {
                        sceneController.restartLockTimeout();
                    } catch (Exception e) {
                    }
                }
            });
            return row;
        });

        // The FXML need not inject every column, so each cell factory is installed only when its
        // column is present.
        if (transactionCounterpartyColumn != null) {
            transactionCounterpartyColumn.setCellFactory( new Callback<TableColumn<Transaction, String>, TableCell<Transaction, String>>() {
                @Override
                public TableCell call( final TableColumn<Transaction, String> param ) {
                    final TableCell<Transaction, String> cell = new TableCell<Transaction, String>() {
                        
                        @Override
                        public void updateItem( String item, boolean empty ) {
                            super.updateItem(item, empty);
                            setGraphic(null);
                            if (empty) {
                                setText(null);
                            } else {
                                // Reads the row's Transaction from the table items by index, so
                                // the text comes from the counterparty identifier whatever value
                                // the column is bound to.
                                Transaction t = getTableView().getItems().get(getIndex());
                                String id = t.getCounterpartyIdentifier();
                                boolean isset = false;
                                // Shows the counterparty's legal name when the lookup finds a
                                // record, and the raw identifier when it returns nothing. If the
                                // lookup throws, isset stays false and the cell is blanked.
                                if (id != null) {
                                    try {
                                        Transaction ct = getCounterpartyTransactionConst(id);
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

        if (amountColumn != null) {
            amountColumn.setCellFactory( new Callback<TableColumn<Transaction, Double>, TableCell<Transaction, Double>>() {
                @Override
                public TableCell call( final TableColumn<Transaction, Double> param ) {
                    final TableCell<Transaction, Double> cell = new TableCell<Transaction, Double>() {
                        
                        @Override
                        public void updateItem( Double item, boolean empty ) {
                            super.updateItem(item, empty);
                            setGraphic(null);
                            // A null amount stays blank rather than showing "$0.00"; the tax
                            // column below follows the same rule.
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
            taxAmountColumn.setCellFactory( new Callback<TableColumn<Transaction, Double>, TableCell<Transaction, Double>>() {
                @Override
                public TableCell call( final TableColumn<Transaction, Double> param ) {
                    final TableCell<Transaction, Double> cell = new TableCell<Transaction, Double>() {
                        
                        @Override
                        public void updateItem( Double item, boolean empty ) {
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
            accountColumn.setCellFactory( new Callback<TableColumn<Transaction, Account>, TableCell<Transaction, Account>>() {
                @Override
                public TableCell call( final TableColumn<Transaction, Account> param ) {
                    final TableCell<Transaction, Account> cell = new TableCell<Transaction, Account>() {
                        
                        @Override
                        public void updateItem( Account item, boolean empty ) {
                            super.updateItem(item, empty);
                            setGraphic(null);
                            if (empty) {
                                setText(null);
                            } else {
                                Transaction t = getTableView().getItems().get(getIndex());
                                try {
                                    // If getting the single account identifier throws, the cell
                                    // shows "Multiple accounts". A null identifier leaves the cell
                                    // empty. A name lookup that finds no record or throws leaves
                                    // the identifier itself in the cell.
                                    String val = t.getUniqueAccountIdentifierException();
                                    if (val != null) {
                                        try {
                                            Transaction ct = getAccountTransactionConst(val);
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
            provisionColumn.setCellFactory( new Callback<TableColumn<Transaction, Provision>, TableCell<Transaction, Provision>>() {
                @Override
                public TableCell call( final TableColumn<Transaction, Provision> param ) {
                    final TableCell<Transaction, Provision> cell = new TableCell<Transaction, Provision>() {
                        
                        @Override
                        public void updateItem( Provision item, boolean empty ) {
                            super.updateItem(item, empty);
                            setGraphic(null);
                            if (empty) {
                                setText(null);
                            } else {
                                Transaction t = getTableView().getItems().get(getIndex());
                                try {
                                    // Same scheme as the account column: an exception shows
                                    // "Multiple tax codes", and a failed or empty lookup leaves
                                    // the provision identifier shown.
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

        // Lets users select several rows at once.
        transactionTable.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        transactionObservableList = FXCollections.observableArrayList();

        // Starts with a predicate that accepts every row; updateFilter replaces it.
        filteredItems = new FilteredList<>(transactionObservableList, p -> true);

        sortedList = new SortedList<>(filteredItems);
        // Binding the comparator lets header clicks re-sort sortedList without reordering
        // transactionObservableList, whose load order the CSV export keeps.
        sortedList.comparatorProperty().bind(transactionTable.comparatorProperty());
        transactionTable.setItems(sortedList);

        setDefaultSortOrder();
    }

    /**
     * Sorts by the counterparty column by default; a subclass can override this to choose another
     * column.
     */
    protected void setDefaultSortOrder() {
        transactionTable.getSortOrder().setAll(transactionCounterpartyColumn);
    }

    /**
     * Each of the three lookup helpers throws when no API is available, meaning no file or
     * business is open. The cell factories and transactionMatches catch this; the exports pass it
     * up to handleError.
     */
    protected Transaction getCounterpartyTransactionConst(String counterpartyIdentifier) throws Exception {
        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
        if (zalrotroAPI == null) {
            throw new Exception("Error zalrotroAPI is null, is the file/business opened?");
        }
        return zalrotroAPI.getCounterpartyTransactionConst(counterpartyIdentifier);
    }

    protected Transaction getAccountTransactionConst(String accountIdentifier) throws Exception {
        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
        if (zalrotroAPI == null) {
            throw new Exception("Error zalrotroAPI is null, is the file/business opened?");
        }
        return zalrotroAPI.getAccountTransactionConst(accountIdentifier);
    }

    protected Transaction getProvisionTransaction(String provisionIdentifier) throws Exception {
        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
        if (zalrotroAPI == null) {
            throw new Exception("Error zalrotroAPI is null, is the file/business opened?");
        }
        return zalrotroAPI.getProvisionTransactionConst(provisionIdentifier);
    }

    @FXML
    public void gotoBusinessMenu() {
        try {
            // Passes no parameters to the business menu; failures are shown through handleError.
            sceneController.displayPage("BusinessMenu.fxml", null);
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Looks the number up through the API and opens transaction 0 of the business record that
     * comes back. Any broken link in that chain ends in "pay slip not found", which the row click
     * handler reports.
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
     * Puts only a non-empty batch identifier and transaction number into the page parameters, so
     * the editor sees an absent key rather than an empty value. Errors, including a null
     * transaction, are reported here and not thrown.
     */
    protected void gotoPaySlipEdit(Transaction transaction) {
        try {
            if (transaction == null) {
                throw new Exception("Error, no pay slip selected");
            }
            HashMap<String, String> params = new HashMap<>();
    
            String batchIdentifier = transaction.getBatchIdentifier();
            if (batchIdentifier != null && !batchIdentifier.isEmpty()) {
                params.put("batchIdentifier", batchIdentifier);
            }
    
            String transactionNumber = transaction.getTransactionNumber();
            if (transactionNumber != null && !transactionNumber.isEmpty()) {
                params.put("transactionNumber", transactionNumber);
            }
    
            sceneController.displayPage("BatchPaySlipEditSTP2.fxml", params);
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Uses the same lookup chain as the pay slip version, ending in "transaction not found" when
     * any step yields null.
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
     * A pay slip that arrives through this path is sent to the pay slip editor. Otherwise a batch
     * identifier selects the batch editor over the standalone transaction editor.
     */
    protected void gotoNonPaySlipEdit(Transaction transaction) {
        try {
            String type = transaction.getTransactionType();
            if (type.equals("pay_slip")) {
                gotoPaySlipEdit(transaction);
                return;
            }
            HashMap<String, String> params = new HashMap<>();
    
            String batchIdentifier = transaction.getBatchIdentifier();
            if (batchIdentifier != null && !batchIdentifier.isEmpty()) {
                params.put("batchIdentifier", batchIdentifier);
            }
    
            String transactionNumber = transaction.getTransactionNumber();
            if (transactionNumber != null && !transactionNumber.isEmpty()) {
                params.put("transactionNumber", transactionNumber);
            }
    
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
     * Supplies the rows. loadPage calls it and stores the result in transactionList.
     */
    protected abstract List<Transaction> getTransactionList() throws Exception;


    /**
     * Fills the user and business links, toggles the edit link, then reloads the table from
     * transactionList.
     */
    @Override
    public void displayPageE() throws Exception {
        super.displayPageE();

        usersName.setText(sceneController.getFASIdentityFullName());
        if (business == null) {
            // A null business shows this notice instead of a name.
            businessName.setText("Business master file info is missing");
        } else {            
            businessName.setText(business.getBusinessPreferredName());
        }

        // The edit link and its prefix appear only when the page was opened with a
        // transactionNumber parameter. Setting managed to false also removes their space from the
        // layout.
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

        refreshTable();
    }

    /**
     * Copies transactionList rather than fetching again, so it shows whatever loadPage last
     * loaded. The current filter predicate stays in place, and the total is recomputed for the
     * rows that pass it.
     */
    public void refreshTable() throws Exception {
        ObservableList<Transaction> tol = null;
        if (transactionList != null) {
            tol = FXCollections.observableArrayList();
            tol.addAll(transactionList);
        }
        if (tol == null || tol.isEmpty()) {
            transactionObservableList.clear();
        } else {
            transactionObservableList.setAll(tol);
        }
        updateTotalAmount();
    }

    /**
     * super.loadPage must leave sceneController set; the check after it turns a missing one into a
     * clear error before business and transactionList are fetched.
     */
    @Override
    public void loadPage(FAS3Desktop.SceneController sceneController, Map<String, String> params) throws Exception {
        super.loadPage(sceneController, params);
        
        if (this.sceneController == null) {
            throw new Exception("Scene controller is required");
        }

        ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();

        this.business = zalrotroAPI.getBusiness();

        // Fetching here means a later refreshTable only re-displays these rows; new data needs
        // another loadPage.
        this.transactionList = getTransactionList();
    }

    /**
     * Adds d2 times multiplier to d1, treating null as absent: both null gives null, only d1 null
     * gives d2 times multiplier, and only d2 null gives d1 unchanged. For example, d1 100.0, d2
     * 30.0 and multiplier -1 give 70.0.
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
        return d1 + d2 * multiplier;
    }

    /**
     * Sales invoices, cash received and purchase credits count as -1; every other type, including
     * null or empty, counts as +1. For example, a purchase of 110.0 and a sales invoice of 55.0
     * total 55.0.
     */
    protected int getMultiplier(String transactionType) {
        if (transactionType == null || transactionType.isEmpty()) {
            return 1;
        } else if (transactionType.equals("sales_invoice") || transactionType.equals("cash_received") || transactionType.equals("purchase_credit")) {
            return -1;
        }
        return 1;
    }

    /**
     * Totals start at zero, so addDouble never returns null here and the formats always receive a
     * number. Only rows that pass filteredItems are summed, matching what the table shows.
     */
    protected void updateTotalAmount() {
        Double totalAmount = (double)0;
        Double totalProvisionAmount = (double)0;
        Double totalQuantity = (double)0;

        if (filteredItems != null) {
            for (Transaction t : filteredItems) {
                int mult = getMultiplier(t.getTransactionType());
                totalAmount = addDouble(totalAmount, t.getTotalAmount(), mult);
                totalProvisionAmount = addDouble(totalProvisionAmount, t.getTotalProvisionAmount(), mult);
                totalQuantity = addDouble(totalQuantity, t.getTotalQuantity(), mult);
            }
        }

        if (total_label != null) {
            // Amount and tax use the currency format and quantity the six-decimal one; a negative
            // total prints with a leading minus.
            total_label.setText("Total displayed amount: " + amountFormat.format(totalAmount) + ", total tax: " + amountFormat.format(totalProvisionAmount) + ", total quantity " + quantityFormat.format(totalQuantity));
        }
    }

    /**
     * Adds the filter text and counts only when the filter hides rows, for example "(displaying 3
     * of 10)".
     */
    protected String getPdfHeading() {
        int filteredsize = filteredItems.size();
        int allsize = transactionObservableList.size();
        if (filteredsize < allsize) {
            return "Transactions list " + business.getBusinessLegalName() + ", filter: " + lastSearchTextStr + " (displaying " + filteredsize + " of " + allsize + ")";
        }
        return "Transactions list " + business.getBusinessLegalName();
    }

    /**
     * Base name shared by the PDF and CSV exports; the legal name passes through fileSafeString
     * first.
     */
    protected String getPdfFileName() {
        return "Transactions_list_" + sceneController.fileSafeString(business.getBusinessLegalName());
    }

    /**
     * Builds a landscape PDF from sortedList, so its rows and their order match the table. Row
     * lookups that throw abort the whole export.
     */
    public void pdfCurrentPage(boolean includeBlanks) throws Exception {
        ZalrotroPDFWrapper gpw = sceneController.createZalrotroPDFWrapper();

        gpw.addPDPageLandscape();

        // Sets up ten columns positioned in millimetres. Columns 0 and 1 span the page for the
        // heading and the filter line; columns 2 to 9 hold date, counterparty, comment, amount,
        // account, tax code, tax and quantity.
        gpw.setColumns(10);
        gpw.setColumnLeftPosAndWidthMM(0,20,266);
        gpw.setColumnLeftPosAndWidthMM(1,20,266);
        gpw.setColumnLeftPosAndWidthMM(2,20,24);
        gpw.setColumnLeftPosAndWidthMM(3,44,40);
        gpw.setColumnLeftPosAndWidthMM(4,84,50);
        gpw.setColumnLeftPosAndWidthMM(5,134,26);
        gpw.setColumnLeftPosAndWidthMM(6,164,40);
        gpw.setColumnLeftPosAndWidthMM(7,204,40);
        gpw.setColumnLeftPosAndWidthMM(8,244,20);
        gpw.setColumnLeftPosAndWidthMM(9,264,20);

        gpw.setColumnFont(0,gpw.muliBoldFont);
        gpw.setColumnFont(1,gpw.muliLightFont);
        gpw.setColumnFont(2,gpw.muliLightFont);
        gpw.setColumnFont(3,gpw.muliLightFont);
        gpw.setColumnFont(4,gpw.muliLightFont);
        gpw.setColumnFont(5,gpw.muliLightFont);
        gpw.setColumnFont(6,gpw.muliLightFont);
        gpw.setColumnFont(7,gpw.muliLightFont);
        gpw.setColumnFont(8,gpw.muliLightFont);
        gpw.setColumnFont(9,gpw.muliLightFont);

        // The heading goes in bold column 0 on its own line.
        gpw.prepareString(0,getPdfHeading(),true);

        gpw.drawStrings(10.0);

        // Builds a filter summary from the search text and the two date pickers. Parts are joined
        // with ", " through prefix, which is set only after a part has been written. Nothing is
        // drawn when all three are absent.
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
            gpw.prepareString(1,filterBuilder.toString(),true);
            gpw.drawStrings(10.0);
        }

        // These running totals apply the same type multiplier as updateTotalAmount.
        Double totalAmount = (double)0;
        Double totalProvisionAmount = (double)0;
        Double totalQuantity = (double)0;

        // Headings are drawn before the callback is set; after that, the callback redraws them on
        // every page the wrapper adds while rows are written.
        drawPDFColumnHeadings(gpw);
        gpw.setAddPageCallback(this);
        for (Transaction t : sortedList) {

            String dateStr = null;
            if (displayDateFormatter != null) {
                // displayDateFormatter is set in the constructor; the raw date string is the
                // fallback if formatting yields null.
                dateStr = displayDateFormatter.format(t.getTransactionDateAsDate());
            }
            if (dateStr == null) {
                dateStr = t.getTransactionDate();
            }
            String status = t.getTransactionStatus();
            // A cancelled transaction keeps its row, with "Cancelled " placed before its date, and
            // its amounts still count toward the totals.
            if (status != null && status.equals("cancelled")) {
                dateStr = "Cancelled " + dateStr;
            }
            gpw.prepareString(2,dateStr,true);

            String ci = t.getCounterpartyIdentifier();
            // An empty counterparty identifier, or a record without a legal name, leaves the
            // column empty.
            if (ci != null && !ci.isEmpty()) {
                Transaction ct = getCounterpartyTransactionConst(ci);
                if (ct != null) {
                    String legalName = ct.getCounterpartyLegalName();
                    if (legalName != null) {
                        gpw.prepareString(3,legalName,true);
                    }
                }
            }

            String comment = t.getTransactionComment();
            if (comment != null && !comment.isEmpty()) {
                gpw.prepareString(4,comment,true);
            }

            // PDF totals take the type multiplier used by updateTotalAmount, so they match the
            // total label.
            Double amountDouble = t.getTotalAmount();
            // A null amount leaves the cell blank and adds nothing. The row prints the unsigned
            // amount while the total is signed.
            if (amountDouble != null) {
                totalAmount +=  amountDouble * getMultiplier(t.getTransactionType());
                gpw.prepareString(5,amountFormat.format(amountDouble),true);
            }

            // A row without a single account identifier prints "split...". A lookup that finds no
            // record or no name leaves the cell empty.
            String ai = t.getUniqueAccountIdentifier();
            if (ai != null && !ai.isEmpty()) {
                Transaction at = getAccountTransactionConst(ai);
                if (at != null) {
                    String accountName = at.getAccountName();
                    if (accountName != null) {
                        gpw.prepareString(6,accountName,true);
                    }
                }
            } else {
                gpw.prepareString(6,"split...",true);
            }

            // The tax code column follows the account rules, with "split..." when there is no
            // single provision identifier.
            String pi = t.getUniqueProvisionIdentifier();
            if (pi != null && !pi.isEmpty()) {
                Transaction pt = getProvisionTransaction(pi);
                if (pt != null) {
                    String provisionName = pt.getProvisionName();
                    if (provisionName != null) {
                        gpw.prepareString(7,provisionName,true);
                    }
                }
            } else {
                gpw.prepareString(7,"split...",true);
            }

            Double taxAmountDouble = t.getTotalProvisionAmount();
            if (taxAmountDouble != null) {
                totalProvisionAmount +=  taxAmountDouble * getMultiplier(t.getTransactionType());
                // Tax is right-aligned; its total is signed by the type multiplier, like the
                // amount total.
                gpw.prepareString(8,amountFormat.format(taxAmountDouble),true,"right");
            }

            Double quantityDouble = t.getTotalQuantity();
            if (quantityDouble != null) {
                totalQuantity +=  quantityDouble * getMultiplier(t.getTransactionType());
                gpw.prepareString(9,quantityFormat.format(quantityDouble),true,"right");
            }

            gpw.drawStrings(5.0);
        }

        // The totals row switches its label column and the three total columns to bold, after
        // every data row has been drawn in light.
        gpw.setColumnFont(2,gpw.muliBoldFont);
        gpw.setColumnFont(5,gpw.muliBoldFont);

        gpw.setColumnFont(8,gpw.muliBoldFont);
        gpw.setColumnFont(9,gpw.muliBoldFont);

        gpw.prepareString(2,"Totals",true);

        gpw.prepareString(5,amountFormat.format(totalAmount),true,"right");
        gpw.prepareString(8,amountFormat.format(totalProvisionAmount),true,"right");
        gpw.prepareString(9,quantityFormat.format(totalQuantity),true,"right");
        gpw.drawStrings();

        gpw.addFooter();

        // The output file is chosen only after the document is built. A null choice aborts with an
        // error, and nothing is saved.
        File outputfile = sceneController.writeOpenPdfFile(getPdfFileName());
        if (outputfile == null) {
            throw new Exception("Error, no output file selected");
        }
        
        gpw.savePdfReport(outputfile);

        // Opens the saved PDF with the desktop's default application.
        sceneController.desktopOpen(outputfile);
    }

    /**
     * Sets columns 2 to 9 to bold for the heading row and back to light afterwards, so the rows
     * drawn after it stay light. The counterparty heading copies the table column's text, so a
     * subclass that relabels that column gets the same label in the PDF and the CSV.
     */
    private void drawPDFColumnHeadings(ZalrotroPDFWrapper gpw) throws Exception {
        gpw.setColumnFont(2,gpw.muliBoldFont);
        gpw.setColumnFont(3,gpw.muliBoldFont);
        gpw.setColumnFont(4,gpw.muliBoldFont);
        gpw.setColumnFont(5,gpw.muliBoldFont);
        gpw.setColumnFont(6,gpw.muliBoldFont);
        gpw.setColumnFont(7,gpw.muliBoldFont);
        gpw.setColumnFont(8,gpw.muliBoldFont);
        gpw.setColumnFont(9,gpw.muliBoldFont);

        gpw.prepareString(2,"Date",true);
        gpw.prepareString(3,transactionCounterpartyColumn.getText(),true);
        gpw.prepareString(4,"Transaction comment",true);
        gpw.prepareString(5,"Amount",true);
        gpw.prepareString(6,"Account",true);
        gpw.prepareString(7,"Tax code",true);
        gpw.prepareString(8,"Tax",true,"right");
        gpw.prepareString(9,"Quantity",true,"right");

        gpw.drawStrings(5.0);

        gpw.setColumnFont(2,gpw.muliLightFont);
        gpw.setColumnFont(3,gpw.muliLightFont);
        gpw.setColumnFont(4,gpw.muliLightFont);
        gpw.setColumnFont(5,gpw.muliLightFont);
        gpw.setColumnFont(6,gpw.muliLightFont);
        gpw.setColumnFont(7,gpw.muliLightFont);
        gpw.setColumnFont(8,gpw.muliLightFont);
        gpw.setColumnFont(9,gpw.muliLightFont);
    }

    /**
     * Called by the wrapper each time it adds a page, once setAddPageCallback has registered this
     * controller.
     */
    @Override
    public void newPDFPageAdded(ZalrotroPDFWrapper gpw) throws Exception {
        drawPDFColumnHeadings(gpw);
    }
    
    /**
     * Toolbar entry point; passes false to pdfCurrentPage and reports any failure through
     * handleError.
     */
    @Override
    public void pdfCurrentPage() {
        try {
            pdfCurrentPage(false);
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Same as pdfCurrentPage, but passes true.
     */
    @Override
    public void pdfCurrentPageWithBlanks() {
        try {
            pdfCurrentPage(true);
        } catch (Exception e) {
            handleError(e);
        }
    }
    
    /**
     * Writes every row in transactionObservableList, ignoring the search filter and the table's
     * sort order. The file uses the same base name as the PDF.
     */
    @Override
    public void csvCurrentPage() {
        try {
            String saveFileName = getPdfFileName();
            
            File file = sceneController.writeOpenCsvFile(saveFileName);
            FileWriter fileWriter = new FileWriter(file);
    
            CSVWriter w = new CSVWriter(fileWriter);
    
            try {
                // One array is reused for every row. Each slot is set to null before it is filled,
                // so no value carries over from the previous row.
                String[] nextLine = new String[9];
                nextLine[0] = "Status";
                nextLine[1] = "Date";
                nextLine[2] = transactionCounterpartyColumn.getText();
                nextLine[3] = "Transaction comment";
                nextLine[4] = "Amount";
                nextLine[5] = "Account";
                nextLine[6] = "Tax code";
                nextLine[7] = "Tax";
                nextLine[8] = "Quantity";
                w.writeNext(nextLine);
        
                for (Transaction t : transactionObservableList) {
        
                    // The status column holds the raw status, for example "cancelled", rather than
                    // a prefix on the date as in the PDF.
                    nextLine[0] = t.getTransactionStatus();
        
                    // Dates are written in ISO form, for example "2024-03-05" style
                    // year-month-day, regardless of displayDateFormatter.
                    nextLine[1] = DateTimeFormatter.ISO_LOCAL_DATE.format(t.getTransactionDateAsDate());
        
                    nextLine[2] = null;
                    String ci = t.getCounterpartyIdentifier();
                    if (ci != null && !ci.isEmpty()) {
                        Transaction ct = getCounterpartyTransactionConst(ci);
                        if (ct != null) {
                            // Uses getCounterpartyAnyNameOrId rather than the legal name shown on
                            // screen and in the PDF.
                            nextLine[2] = ct.getCounterpartyAnyNameOrId();
                        }
                    }

                    nextLine[3] = null;
                    String comment = t.getTransactionComment();
                    if (comment != null && !comment.isEmpty()) {
                        nextLine[3] = comment;
                    }
        
                    nextLine[4] = null;
                    Double amountDouble = t.getTotalAmount();
                    if (amountDouble != null) {
                        // Amount, tax and quantity use Double's own string form, unrounded and
                        // unsigned. So 1234.5 is written as "1234.5", and values of ten million or
                        // more appear in E notation such as "1.0E7".
                        nextLine[4] = "" + amountDouble;
                    }
        
                    nextLine[5] = null;
                    String ai = t.getUniqueAccountIdentifier();
                    // Falls back to the identifier when the record found has no name. No record
                    // leaves the field empty, and no single identifier gives "split...".
                    if (ai != null && !ai.isEmpty()) {
                        Transaction at = getAccountTransactionConst(ai);
                        if (at != null) {
                            String accountName = at.getAccountName();
                            if (accountName != null && !accountName.isEmpty()) {
                                nextLine[5] = accountName;
                            } else {
                                nextLine[5] = ai;
                            }
                        }
                    } else {
                        nextLine[5] = "split...";
                    }
        
                    nextLine[6] = null;
                    String pi = t.getUniqueProvisionIdentifier();
                    if (pi != null && !pi.isEmpty()) {
                        Transaction pt = getProvisionTransaction(pi);
                        if (pt != null) {
                            String provisionName = pt.getProvisionName();
                            if (provisionName != null) {
                                nextLine[6] = provisionName;
                            }
                        }
                    } else {
                        nextLine[6] = "split...";
                    }
        
                    nextLine[7] = null;
                    Double taxAmountDouble = t.getTotalProvisionAmount();
                    if (taxAmountDouble != null) {
                        nextLine[7] = "" + taxAmountDouble;
                    }
        
                    nextLine[8] = null;
                    Double quantityDouble = t.getTotalQuantity();
                    if (quantityDouble != null) {
                        nextLine[8] = "" + quantityDouble;
                    }
                    
                    w.writeNext(nextLine);
                }
            } finally {
                // Flush and close run even when a row fails; the failure is then shown through
                // handleError.
                w.flush();
                w.close();
            }
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Re-applies the filter only when the text differs from lastSearchTextStr, comparing with
     * nulls allowed. Repeating the same search therefore neither refilters nor repeats the
     * warning. Returns whether any row is visible.
     */
    @Override
    public boolean searchForText(String searchTextStr) {
        if ((searchTextStr == null && lastSearchTextStr != null) ||
                (searchTextStr != null && lastSearchTextStr == null) || 
                (lastSearchTextStr != null && searchTextStr != null && !lastSearchTextStr.equals(searchTextStr)) ) {
            lastSearchTextStr = searchTextStr;
            updateFilter(searchTextStr);
        }
        return !filteredItems.isEmpty();
    }

    /**
     * Same logic as searchForText: the filter has no direction, so a backward search gives the
     * same rows and result.
     */
    @Override
    public boolean searchForTextBack(String searchTextStr) {
        if ((searchTextStr == null && lastSearchTextStr != null) ||
                (searchTextStr != null && lastSearchTextStr == null) || 
                (lastSearchTextStr != null && searchTextStr != null && !lastSearchTextStr.equals(searchTextStr)) ) {
            lastSearchTextStr = searchTextStr;
            updateFilter(searchTextStr);
        }
        return !filteredItems.isEmpty();
    }

    /**
     * Rows match case-insensitively on the counterparty's name, on the transaction date, or on the
     * batch comment or the payment or period end date, as displayed. For example, "jul" matches any
     * date shown in July. A warning reports how many rows remain when some are hidden.
     */
    public void updateFilter(String newValue) {
        // Null removes the filter and recomputes the total; no warning is shown.
        if (newValue == null) {
            filteredItems.setPredicate(p -> true);
            updateTotalAmount();
            return;
        }
        newValue.toLowerCase();
        // The predicate captures newValue and lower-cases it on each test. transactionMatches is
        // tried first; a transaction without a batch can match only through it.
        filteredItems.setPredicate(t -> {
            if (transactionMatches(t, newValue.toLowerCase())) {
                return true;
            }
            Batch b = t.getBatch();
            if (b == null) {
                return false;
            }
    
            String batchComment = b.getBatchComment();
            if (batchComment != null) {
                if (batchComment.toLowerCase().contains(newValue.toLowerCase())) {
                    return true;
                }
            }
    
            // Batch dates are formatted with the display pattern, so a date search matches them
            // the same way it matches transaction dates.
            LocalDate paymentDate = b.getBatchPaymentDateAsDate();
            if (paymentDate != null) {
                String formattedDate = displayDateFormatter.format(paymentDate);
                if (formattedDate != null && !formattedDate.isEmpty()) {
                    if (formattedDate.toLowerCase().contains(newValue.toLowerCase())) {
                        return true;
                    }
                }
            }
    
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
        updateTotalAmount();

        // The warning compares the filtered count with all loaded rows, so it appears only when at
        // least one row is hidden.
        int filteredsize = filteredItems.size();
        int allsize = transactionObservableList.size();
        if (filteredsize < allsize) {
            handleWarning("Results are filtered, " + filteredsize + " results displayed of " + allsize);
        }
    }

    /**
     * Tests the transaction's counterparty name and displayed transaction date against the search text.
     */
    protected boolean transactionMatches(Transaction t, String val) {
        // The caller passes val already lower-cased. The counterparty identifier is replaced by
        // the legal name when a record is found; when no record is found, the identifier itself is
        // searched. Any exception makes the row fail here, though its batch fields can still
        // match.
        try {
            String cdesc = t.getCounterpartyIdentifier();
            if (cdesc != null && !cdesc.isEmpty()) {
                Transaction ct = getCounterpartyTransactionConst(cdesc);
                if (ct != null) {
                    cdesc = ct.getCounterpartyLegalName();
                }
            }
            if (cdesc != null && cdesc.toLowerCase().contains(val)) {
                return true;
            }
            LocalDate tdate = t.getTransactionDateAsDate();
            return tdate != null && displayDateFormatter.format(tdate).toLowerCase().contains(val);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Default base name for the report file; a subclass can override it to suggest another name.
     */
    protected String getBuildPDFFileName() {
        return "Transactions_report";
    }

    /**
     * FXML handler. The API builds the report from sortedList, so the report follows the table's
     * filter and order. The file is opened through AWT Desktop on the Swing event thread, and an
     * opening error goes back to the JavaFX thread for handleError. If building fails, the partly
     * written file is deleted, and a failed delete is reported too.
     */
    @FXML
    protected void buildPDFTransactionsReport() {
        File file = null;
        try {
            String fileName = getBuildPDFFileName();
            file = sceneController.writeOpenPdfFile(fileName);
            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
            zalrotroAPI.buildPDFTransactionReport(file, sortedList);
            final File openFile = file;
            SwingUtilities.invokeLater(() -> {
                try {
                    java.awt.Desktop.getDesktop().open(openFile);
                } catch (IOException e1) {
                    Platform.runLater(() -> {
                        handleError(e1);
                    });
                }
            });
        } catch (Exception e) {
            handleError(e);
            try {
                if (file != null) {
                    Files.delete(file.toPath());
                }
            } catch (Exception ee) {
                handleError(ee);
            }
        }
    }

    /**
     * Returns true when any line belongs to an activity statement whose SBR status is outside the
     * created, list, prefill and prelodge stages. A null transaction, no API, a failed or missing
     * lookup, or a null status counts as not lodged.
     */
    protected boolean lodgedActivityStatementIsChanged(Transaction origTransaction) {
        if (origTransaction == null) {
            return false;
        }
        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
        if (zalrotroAPI == null) {
            return false;
        }
        // Remembers statement numbers that were found and passed, so each is fetched once per
        // call. A statement whose lookup failed is fetched again for each of its lines.
        HashSet ass = new HashSet<String>();
        for (int i = 0; i < origTransaction.getTransactionLineCount(); i++) {
            TransactionLine tl = origTransaction.getTransactionLine(i);
            String asNumber = tl.getActivityStatementNumber();
            if (asNumber != null && !asNumber.isEmpty() && !ass.contains(asNumber)) {
                ZalrotroTrnXBRL asTrn = null;
                try {
                    asTrn = zalrotroAPI.getActivityStatement(asNumber);
                } catch (Exception e) {
                }
                if (asTrn != null) {
                    ActivityStatement as = asTrn.getActivityStatement();
                    if (as != null) {
                        String status = as.getSBRDocumentStatus();
                        if (status != null && 
                            !(status.equals("created") || status.equals("list_complete") || status.equals("list_in_progress") ||
                            status.equals("prefill_complete") || status.equals("prefill_in_progress") || status.equals("prelodge_complete") ||
                            status.equals("prelodge_in_progress") )) {
                            return true;
                        }
                        ass.add(asNumber);
                    }
                }
            }
        }
        return false;
    }

    /**
     * Any line carrying a non-empty TPAR number counts; that TPAR's own state is not checked.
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
     * Any line carrying a non-empty super contribution identifier counts; the contribution's state
     * is not checked.
     */
    protected boolean anySuperContributionIsChanged(Transaction origTransaction) {
        if (origTransaction == null) {
            return false;
        }
        for (int i = 0; i < origTransaction.getTransactionLineCount(); i++) {
            TransactionLine tl = origTransaction.getTransactionLine(i);
            String cscIdentifier = tl.getCounterpartySuperContributionIdentifier();
            if (cscIdentifier != null && !cscIdentifier.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reports a lock when the transaction's batch, re-read through the API by its identifier, has
     * a status other than "created" or "amended". No API, no batch, an empty identifier, a failed
     * lookup or a null status all count as unlocked.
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
                trBi = b.getBatchIdentifier();
                if (trBi != null && !trBi.isEmpty()) {
                    Transaction bt = null;
                    try {
                        bt = zalrotroAPI.getBatchTransaction(trBi);
                    } catch (Exception e) {
                    }
                    if (bt != null) {
                        String status = bt.getBatchStatus();
                        if (status != null && !(status.equals("created") || status.equals("amended"))) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Runs the checks in a fixed order (batch, activity statement, TPAR, super contribution), and
     * the first one that applies sets the message.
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
     * Runs the same four checks as a boolean. The order differs, but the result is the same, and
     * evaluation stops at the first true.
     */
    protected boolean anyLodgementLocked(Transaction origTransaction) {
        return lodgedActivityStatementIsChanged(origTransaction) ||
            transactionBatchIsLocked(origTransaction) ||
            anySuperContributionIsChanged(origTransaction) ||
            anyTPARIsChanged(origTransaction);
    }
}
