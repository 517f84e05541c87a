/*
 * Shared controller for screens that list transaction lines drawn from many transactions, backed
 * by a JavaFX table whose rows flow from an observable list through a filter and a sort before
 * display. initialize builds that pipeline and installs cell factories that turn each line's
 * counterparty, account and provision identifiers into names through lookup tables, and show dates
 * and signed money amounts. loadPage fetches the business and those three lookup tables from the
 * API, and displayPage shows the header links and then calls the subclass's updateReport.
 * Double-clicking a row routes to a pay slip, sales or purchases edit page based on the
 * transaction type. updateFilter narrows the rows by status and a case-insensitive search text.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Account;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.Provision;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.widget.ZalrotroPDFWrapperNewPageCallback;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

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

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/*
 * Base controller for line based screens where lines can span transactions
 */
public abstract class TransactionsLineTableController extends ZalrotroAbstractController implements ZalrotroPDFWrapperNewPageCallback {
    
    /**
     * Receives the signed-in identity's full name in displayPageE.
     */
    @FXML
    protected Hyperlink usersName;
    /**
     * Shows the business's preferred name, or a notice when loadPage found no business.
     */
    @FXML
    protected Hyperlink businessName;

    /**
     * Namespace-aware XML parser built in initialize; it stays null if building it failed and
     * handleError was called.
     */
    protected DocumentBuilder dBuilder;
    protected ZalrotroTrnXBRL zalrotroTrnXBRL = null;

    /**
     * After initialize its items are sortedList, so any index a cell reads refers to the filtered
     * and sorted view, not to the backing list.
     */
    @FXML
    protected TableView transactionTransactionLineTable;
    /**
     * Each column here may be absent from a given screen's FXML; initialize checks for null and
     * installs a cell factory only for the columns that exist.
     */
    @FXML
    protected TableColumn transactionCounterpartyColumn;
    @FXML
    protected TableColumn amountColumn;
    @FXML
    protected TableColumn accountColumn;
    @FXML
    protected TableColumn provisionColumn;
    @FXML
    protected TableColumn transactionCommentLineCommentColumn;
    @FXML
    protected TableColumn transactionDateColumn;
    @FXML
    protected TableColumn taxAmountColumn;

    /**
     * Backing list of lines; filteredItems wraps it and sortedList wraps filteredItems, so changes
     * here show up in the table only after passing the predicate and the current sort.
     */
    protected ObservableList<Transaction.TransactionTransactionLine> transactionTransactionLineObservableList = null;
    protected SortedList<Transaction.TransactionTransactionLine> sortedList = null;
    /**
     * Its predicate starts as accept-all and is replaced by updateFilter.
     */
    protected FilteredList<Transaction.TransactionTransactionLine> filteredItems = null;
    /**
     * Day, abbreviated month and four-digit year; displayDateFormatter is built from this in
     * initialize, so a subclass must change it before initialize runs for the change to take
     * effect.
     */
    protected String pattern = "dd MMM yyyy";
    protected DateTimeFormatter displayDateFormatter;
    @FXML
    protected Label total_label;
    /**
     * The three formats round half up; see the constructor for examples of each.
     */
    protected DecimalFormat amountFormat;
    protected DecimalFormat quantityFormat;
    protected DecimalFormat wholeDollarFormat;
    
    protected LocalDate lastLocalDate = null;
    
    /**
     * Lookup tables filled by loadPage; the cell lookups return null while these are null, which
     * leaves the name and amount cells blank.
     */
    protected ZalrotroTrnXBRL counterpartyXBRL;
    protected ZalrotroTrnXBRL accountXBRL;
    protected ZalrotroTrnXBRL provisionXBRL;
    
    /**
     * Taken from the API in loadPage; null makes displayPageE show the missing-info message.
     */
    protected Business business;
    
    protected String lastSearchTextStr;
    
    
    /**
     * For example, amountFormat turns 1234.5 into "$1,234.50" and -1234.5 into "-$1,234.50",
     * quantityFormat keeps up to six decimals with no trailing zeros (2.5 gives "2.5"), and
     * wholeDollarFormat rounds 1234.5 half up to "$1,235".
     */
    public TransactionsLineTableController() {
        super();
        amountFormat = new DecimalFormat("$#,##0.00");
        amountFormat.setRoundingMode(RoundingMode.HALF_UP);
        quantityFormat = new DecimalFormat("#,##0.######");
        quantityFormat.setRoundingMode(RoundingMode.HALF_UP);
        wholeDollarFormat = new DecimalFormat("$#,##0");
        wholeDollarFormat.setRoundingMode(RoundingMode.HALF_UP);
    }
    
    
    /**
     * Makes the date column the initial sort key when the screen has one; otherwise the table
     * keeps whatever sort order it already has.
     */
    protected void initialiseSortOrder() {
        if (transactionDateColumn != null) {
            transactionTransactionLineTable.getSortOrder().setAll(transactionDateColumn);
        }
    }


    /**
     * Installs a row factory that styles rows by status and opens the line's transaction on
     * double-click.
     */
    protected void initialiseTableRow() {
        // Mark cancelled rows with the error background style
        transactionTransactionLineTable.setRowFactory(tv -> {
            TableRow<Transaction.TransactionTransactionLine> row = new TableRow<Transaction.TransactionTransactionLine>() {
                @Override
                protected final void updateItem(Transaction.TransactionTransactionLine item, boolean empty) {
                    // Rows are reused as the table scrolls, so the style must be set or removed on
                    // every update, or a cancelled row's red background would carry over to the
                    // next item.
                    super.updateItem(item, empty);
                    // Empty rows (null item) leave the style classes unchanged.
                    if (item != null) {
                        String status = item.getTransactionStatus();
                        if (status != null && status.equals("cancelled")) {
                            getStyleClass().add("error_background");
                        }
                        else {
                            // removeAll drops every copy of the class, including any repeats added
                            // by earlier updates.
                            getStyleClass().removeAll("error_background");
                        }
                    }
                }
            };
            row.setOnMouseClicked(event -> {
                // Only a double-click on a row holding an item opens the editor; clicks on blank
                // filler rows are ignored.
                if (event.getClickCount() == 2 && (!row.isEmpty()) ) {
                    gotoTransactionEdit(row.getItem());
                }
            });
            return row;
        });
    }
    
    
    /**
     * Builds the parser, the list, filter and sort pipeline, the row factory and the cell
     * factories. The order matters: the sorted list must be the table's items before its
     * comparator is bound to the table's, and the sort order is set only after that binding.
     */
    @Override
    public void initialize() {
        super.initialize();

        // A parser failure is reported through handleError, and the rest of the set-up still runs.
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            dbFactory.setNamespaceAware(true);
            dBuilder = dbFactory.newDocumentBuilder();
        } 
        catch (Exception e) {
            handleError(e);
        }
        
        displayDateFormatter = DateTimeFormatter.ofPattern(pattern);

        transactionTransactionLineObservableList = FXCollections.observableArrayList();
        // Starts by accepting every line, so cancelled and draft lines appear until updateFilter
        // installs a predicate.
        filteredItems = new FilteredList<>(transactionTransactionLineObservableList, p -> true);
        sortedList = new SortedList<>(filteredItems);
        transactionTransactionLineTable.setItems(sortedList);
        // Binding the comparator lets header clicks re-sort sortedList without touching the
        // backing list.
        sortedList.comparatorProperty().bind(transactionTransactionLineTable.comparatorProperty());
        initialiseSortOrder();
        
        initialiseTableRow();
        
        // The cell ignores its own value and shows the counterparty's legal name, looked up from
        // the line's identifier in the counterparty table.
        if (transactionCounterpartyColumn != null) {
            transactionCounterpartyColumn.setCellFactory(new Callback<TableColumn<Transaction.TransactionTransactionLine, String>, TableCell<Transaction.TransactionTransactionLine, String>>() {
                @Override
                public TableCell call(final TableColumn<Transaction.TransactionTransactionLine, String> param) {
                    final TableCell<Transaction.TransactionTransactionLine, String> cell = new TableCell<Transaction.TransactionTransactionLine, String>() {
                        @Override
                        public void updateItem(String item, boolean empty) {
                            super.updateItem(item, empty);
                            setGraphic(null);
                            if (empty ) {
                                setText(null);
                            } 
                            else {
                                // The line is fetched by row index from the table's items, which
                                // is the filtered and sorted view the index belongs to.
                                Transaction.TransactionTransactionLine t = getTableView().getItems().get(getIndex());
                                String id = t.getCounterpartyIdentifier();
                                boolean isset = false;
                                if (id != null) {
                                    try {
                                        Transaction ct = getCounterpartyTransaction(id);
                                        if (ct != null) {
                                            setText(ct.getCounterpartyLegalName());
                                            isset = true;
                                        }
                                    }
                                    catch (Exception e) {
                                    }
                                }
                                // A null identifier, a missing counterparty or a lookup exception
                                // all leave the cell blank.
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

        // Formats the line's date with displayDateFormatter; empty rows and null dates show
        // nothing.
        if (transactionDateColumn != null) {
            transactionDateColumn.setCellFactory(new Callback<TableColumn<Transaction.TransactionTransactionLine, LocalDate>, TableCell<Transaction.TransactionTransactionLine, LocalDate>>() {
                @Override
                public TableCell call(final TableColumn<Transaction.TransactionTransactionLine, LocalDate> param) {
                    final TableCell<Transaction.TransactionTransactionLine, LocalDate> cell = new TableCell<Transaction.TransactionTransactionLine, LocalDate>() {
                        @Override
                        public void updateItem(LocalDate item, boolean empty) {
                            super.updateItem(item, empty);
                            setGraphic(null);
                            if (empty) {
                                setText(null);
                            }
                            else if (item == null) {
                                setText(null);
                            }
                            else {
                                setText(displayDateFormatter.format(item));
                            }
                        }
                    };
                    return cell;
                }
            });
        }

        /*
         * Money columns
         * Amounts on sales invoices, sales quotes, cash received and purchase credits are shown with reversed sign.
         */
        
        if (amountColumn != null) {
            // The amount column shows a value only when the line's provision exists and has a BAS
            // classification outside the list below; for example Wine_Equalisation_Tax_Liability
            // is not listed and shows an amount, while GST_Taxable_Sales or a null classification
            // shows a blank.
            amountColumn.setCellFactory(new Callback<TableColumn<Transaction.TransactionTransactionLine, Double>, TableCell<Transaction.TransactionTransactionLine, Double>>() {
                @Override
                public TableCell call(final TableColumn<Transaction.TransactionTransactionLine, Double> param) {
                    final TableCell<Transaction.TransactionTransactionLine, Double> cell = new TableCell<Transaction.TransactionTransactionLine, Double>() {
                        @Override
                        public void updateItem(Double item, boolean empty) {
                            super.updateItem(item, empty);
                            setGraphic(null);
                            if (empty || item == null) {
                                setText(null);
                            } 
                            else {
                                Transaction.TransactionTransactionLine t = getTableView().getItems().get(getIndex());
                                String id = t.getProvisionIdentifier();
                                if (id == null) {
                                    setText(null);
                                }
                                else {
                                    try {
                                        Transaction ct = getProvisionTransaction(id);
                                        if (ct != null) {
                                            // The name set here is replaced by both branches
                                            // below, so the cell ends with either a formatted
                                            // amount or nothing.
                                            setText(ct.getProvisionName());
                                            String basClass = ct.getProvisionGrossBASClassification();
                                            // The same classification list appears in the tax
                                            // column, so any change to one list should be matched
                                            // in the other.
                                            if (basClass == null || (
                                                    basClass.equals("GST_Taxable_Sales") ||
                                                    basClass.equals("Export_Sales") ||
                                                    basClass.equals("GST_Free_Sales") ||
                                                    basClass.equals("Input_Taxed_Sales") ||
                                                    basClass.equals("Sales_Adjustments") ||
                                                    
                                                    basClass.equals("Capital_Purchases") ||
                                                    basClass.equals("Non_Capital_Purchases") ||
                                                    basClass.equals("Purchases_for_Input_Taxed_Sales") ||
                                                    basClass.equals("Purchases_for_Input_Taxed_Sales_Capital") ||
                                                    basClass.equals("GST_Free_Purchases") ||
                                                    basClass.equals("GST_Free_Purchases_Capital") ||
                                                    basClass.equals("Purchase_Adjustments") ||

                                                    basClass.equals("Salaries_and_Wages") ||
                                                    basClass.equals("PAYG_Withholding_Payable") ||
                                                    basClass.equals("GST_Paid_to_ATO") ||
                                                    basClass.equals("GST_Received_from_ATO") ||
                                                    basClass.equals("PAYG_Withheld_Paid_to_ATO") ||
                                                    basClass.equals("PAYG_Instalment_Accrued") ||
                                                    basClass.equals("PAYG_Instalment_Paid_to_ATO") ||
                                                    basClass.equals("Wine_Equalisation_Paid_to_ATO") ||
                                                    basClass.equals("Luxury_Car_Tax_Paid_to_ATO") ||
                                                    basClass.equals("Fuel_Tax_Credits_Refunded_from_ATO") ||
                                                    basClass.equals("GST_Deferred_Liability_On_Import_Duty")
                                                )) {
                                                setText(null);
                                            }
                                            else {
                                                String transactionType = t.getTransactionType();
                                                // A null transaction type throws here and the catch
                                                // blanks the cell. For a sales_invoice with a stored
                                                // value of -250.0 the cell shows "$250.00"; the same
                                                // value on a purchase shows "-$250.00".
                                                if (transactionType.equals("sales_invoice") || 
                                                    transactionType.equals("sales_quote") || 
                                                    transactionType.equals("cash_received") || 
                                                    transactionType.equals("purchase_credit")) {
                                                    setText(amountFormat.format(-item.doubleValue()));
                                                }
                                                else {
                                                    setText(amountFormat.format(item));
                                                }
                                            }
                                        }
                                        else {
                                            setText(null);
                                        }
                                    }
                                    catch (Exception e) {
                                        // Any lookup or formatting exception leaves the cell blank
                                        // instead of failing the table render.
                                        setText(null);
                                    }
                                }
                            }
                        }
                    };
                    return cell;
                }
            });
        }

        /*
         * The tax amount shown depends on the BAS classification of the line's provision
         */

        if (taxAmountColumn != null) {
            // The tax column uses the same provision lookup and blank list as the amount column,
            // then derives the tax from the line's gross amount.
            taxAmountColumn.setCellFactory(new Callback<TableColumn<Transaction.TransactionTransactionLine, Double>, TableCell<Transaction.TransactionTransactionLine, Double>>() {
                @Override
                public TableCell call(final TableColumn<Transaction.TransactionTransactionLine, Double> param) {
                    final TableCell<Transaction.TransactionTransactionLine, Double> cell = new TableCell<Transaction.TransactionTransactionLine, Double>() {
                        @Override
                        public void updateItem(Double item, boolean empty) {
                            super.updateItem(item, empty);
                            setGraphic(null);
                            if (empty || item == null) {
                                setText(null);
                            } 
                            else {
                                Transaction.TransactionTransactionLine t = getTableView().getItems().get(getIndex());
                                String id = t.getProvisionIdentifier();
                                if (id == null) {
                                    setText(null);
                                }
                                else {
                                    try {
                                        Transaction ct = getProvisionTransaction(id);
                                        if (ct != null) {
                                            String basClass = ct.getProvisionGrossBASClassification();
                                            if (basClass == null || (
                                                    basClass.equals("GST_Taxable_Sales") ||
                                                    basClass.equals("Export_Sales") ||
                                                    basClass.equals("GST_Free_Sales") ||
                                                    basClass.equals("Input_Taxed_Sales") ||
                                                    basClass.equals("Sales_Adjustments") ||
                                                    
                                                    basClass.equals("Capital_Purchases") ||
                                                    basClass.equals("Non_Capital_Purchases") ||
                                                    basClass.equals("Purchases_for_Input_Taxed_Sales") ||
                                                    basClass.equals("Purchases_for_Input_Taxed_Sales_Capital") ||
                                                    basClass.equals("GST_Free_Purchases") ||
                                                    basClass.equals("GST_Free_Purchases_Capital") ||
                                                    basClass.equals("Purchase_Adjustments") ||

                                                    basClass.equals("Salaries_and_Wages") ||
                                                    basClass.equals("PAYG_Withholding_Payable") ||
                                                    basClass.equals("GST_Paid_to_ATO") ||
                                                    basClass.equals("GST_Received_from_ATO") ||
                                                    basClass.equals("PAYG_Withheld_Paid_to_ATO") ||
                                                    basClass.equals("PAYG_Instalment_Accrued") ||
                                                    basClass.equals("PAYG_Instalment_Paid_to_ATO") ||
                                                    basClass.equals("Wine_Equalisation_Paid_to_ATO") ||
                                                    basClass.equals("Luxury_Car_Tax_Paid_to_ATO") ||
                                                    basClass.equals("Fuel_Tax_Credits_Refunded_from_ATO") ||
                                                    basClass.equals("GST_Deferred_Liability_On_Import_Duty")
                                                )) {
                                                setText(null);
                                            }
                                            else {
                                                // The gross amount comes from the line, not from the
                                                // cell value; a null gross amount throws when it is
                                                // unboxed below, and the catch blanks the cell.
                                                Double grossAmount = t.getAmount();
                                                String transactionType = t.getTransactionType();
                                                if (transactionType.equals("sales_invoice") || 
                                                    transactionType.equals("sales_quote") || 
                                                    transactionType.equals("cash_received") || 
                                                    transactionType.equals("purchase_credit")) {
                                                    // Both the gross amount and the cell value are
                                                    // negated together, so the subtraction below keeps
                                                    // its sign meaning for the reversed transaction
                                                    // types.
                                                    grossAmount = -grossAmount;
                                                    item = -item;
                                                }
                                                // For the wine, luxury car and fuel tax classes the
                                                // cell value is the non-tax part, so the tax is the
                                                // gross minus it. For example, a sales_invoice with
                                                // gross -110.0 and value -100.0 becomes 110 and 100
                                                // after negation, and the cell shows "$10.00". Other
                                                // classes that are not blanked show the cell value
                                                // as it stands.
                                                if (basClass.equals("Wine_Equalisation_Tax_Claimable_Credits") ||
                                                        basClass.equals("Wine_Equalisation_Tax_Liability") ||
                                                        basClass.equals("Luxury_Car_Tax_Claimable_Credits") ||
                                                        basClass.equals("Luxury_Car_Tax_Liability") ||
                                                        basClass.equals("Fuel_Tax_Overclaimed_Credits") ||
                                                        basClass.equals("Fuel_Tax_Claimable_Credits") ) {
                                                    item = grossAmount - item; // tax is the rest of the gross amount
                                                }
                                                setText(amountFormat.format(item));
                                            }
                                        }
                                        else {
                                            setText(null);
                                        }
                                    }
                                    catch (Exception e) {
                                        // A lookup or formatting exception blanks the cell.
                                        setText(null);
                                    }
                                }
                            }
                        }
                    };
                    return cell;
                }
            });
        }
        
        
        /*
         * Reference columns which include many transactions so identifiers must be looked up
         */

        if (accountColumn != null) {
            // Shows the account name looked up from the line's account identifier; a null
            // identifier, a missing account or an exception gives a blank cell.
            accountColumn.setCellFactory(new Callback<TableColumn<Transaction.TransactionTransactionLine, Account>, TableCell<Transaction.TransactionTransactionLine, Account>>() {
                @Override
                public TableCell call(final TableColumn<Transaction.TransactionTransactionLine, Account> param) {
                    final TableCell<Transaction.TransactionTransactionLine, Account> cell = new TableCell<Transaction.TransactionTransactionLine, Account>() {
                        @Override
                        public void updateItem(Account item, boolean empty) {
                            super.updateItem(item, empty);
                            setGraphic(null);
                            if (empty ) {
                                setText(null);
                            } 
                            else {
                                Transaction.TransactionTransactionLine t = getTableView().getItems().get(getIndex());
                                String id = t.getAccountIdentifier();
                                if (id == null) {
                                    setText(null);
                                }
                                else {
                                    try {
                                        Transaction ct = getAccountTransaction(id);
                                        if (ct != null) {
                                            setText(ct.getAccountName());
                                        }
                                        else {
                                            setText(null);
                                        }
                                    }
                                    catch (Exception e) {
                                        setText(null);
                                    }
                                }
                            }
                        }
                    };
                    return cell;
                }
            });
        }

        // Shows the provision name from the provision table; a null identifier, a missing
        // provision or an exception gives a blank cell.
        if (provisionColumn != null) {
            provisionColumn.setCellFactory(new Callback<TableColumn<Transaction.TransactionTransactionLine, Provision>, TableCell<Transaction.TransactionTransactionLine, Provision>>() {
                @Override
                public TableCell call(final TableColumn<Transaction.TransactionTransactionLine, Provision> param) {
                    final TableCell<Transaction.TransactionTransactionLine, Provision> cell = new TableCell<Transaction.TransactionTransactionLine, Provision>() {
                        @Override
                        public void updateItem(Provision item, boolean empty) {
                            super.updateItem(item, empty);
                            setGraphic(null);
                            if (empty ) {
                                setText(null);
                            } 
                            else {
                                Transaction.TransactionTransactionLine t = getTableView().getItems().get(getIndex());
                                String id = t.getProvisionIdentifier();
                                if (id == null) {
                                    setText(null);
                                }
                                else {
                                    try {
                                        Transaction ct = getProvisionTransaction(id);
                                        if (ct != null) {
                                            setText(ct.getProvisionName());
                                        }
                                        else {
                                            setText(null);
                                        }
                                    }
                                    catch (Exception e) {
                                        setText(null);
                                    }
                                }
                            }
                        }
                    };
                    return cell;
                }
            });
        }

        // Multiple selection lets subclasses act on several lines at once through the selection
        // model.
        transactionTransactionLineTable.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
    }    

    
    /**
     * Failures from the scene controller go to handleError.
     */
    @FXML
    public void gotoBusinessMenu(){
        try {
            sceneController.displayPage("BusinessMenu.fxml", null);
        }
        catch (Exception e) {
            handleError(e);
        }
    }

    
    /**
     * Fills the header links after the base class has prepared the page; business comes from
     * loadPage, so a null business here shows the missing-info text.
     */
    @Override
    public void displayPageE() throws Exception {
        super.displayPageE();
        usersName.setText(sceneController.getFASIdentityFullName());
        if (business == null) {
            businessName.setText("Business master file info is missing");
        }
        else {
            businessName.setText(business.getBusinessPreferredName());
        }
    }
    
    
    /**
     * Shows the header and then asks the subclass to rebuild its report; an exception in either
     * step is passed to handleError, and updateReport is skipped if the header step fails.
     */
    @Override
    public void displayPage() {
        try {
            displayPageE();
            updateReport();
        }
        catch (Exception e) {
            handleError(e);
        }
    }
    
    
    /**
     * Each subclass fills the line list and totals for its own report here.
     */
    protected abstract void updateReport();
    
    
    /**
     * Fetches the business and the three lookup tables that the cell factories and the lookup
     * helpers depend on.
     */
    @Override
    public void loadPage(FAS3Desktop.SceneController sceneController, Map<String, String> params) throws Exception {
        super.loadPage(sceneController, params);
        // The base class's loadPage is expected to store the scene controller; a null one stops
        // loading with an exception before any API call.
        if (this.sceneController == null) {
            throw new Exception("Scene controller is required");
        }
        ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();
        business = zalrotroAPI.getBusiness();
        
        // Each loader checks the scene controller again and may throw; a failure stops the
        // remaining loads and propagates to the caller.
        loadAccountList();
        loadCounterpartyList();
        loadProvisionList();
    }

    
    /*
     * Functions for opening different transaction screen types
     */
    
    protected void gotoPaySlipEdit(Transaction transaction) {
        // Opens the pay slip editor with the batch identifier and transaction number as
        // parameters, skipping either one when it is null or empty. Any exception, including one
        // from the batch lookup, goes to handleError.
        try {
            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
            HashMap<String, String> params = new HashMap<>();
            String batchIdentifier = transaction.getBatchIdentifier();
            String batchType = null;
            if (batchIdentifier != null && !batchIdentifier.isEmpty()) {
                params.put("batchIdentifier", batchIdentifier);
                Transaction batchTransaction = zalrotroAPI.getBatchTransaction(batchIdentifier);
                batchType = batchTransaction.getBatchType();
            }
            String transactionNumber = transaction.getTransactionNumber();            
            if (transactionNumber != null && !transactionNumber.isEmpty()) {
                params.put("transactionNumber", transactionNumber);
            }
            // Batches of type STP2 open their own pay slip page; every other batch type, or no
            // batch at all, opens the standard one.
            if (batchType != null && batchType.equals("STP2")) {
                sceneController.displayPage("BatchPaySlipEditSTP2ActivityStatement.fxml", params);
            }
            else {
                sceneController.displayPage("BatchPaySlipEditActivityStatement.fxml", params);
            }
        }
        catch (Exception e) {
            handleError(e);
        }
    }

    
    /**
     * Opens a purchase transaction, or the empty purchases page when no transaction is given.
     */
    protected void gotoTransactionEditPurchases(Transaction transaction) {
        try {
            // With no transaction, the plain purchases page is opened and no batch or number
            // parameters are built here.
            if (transaction == null) {
                sceneController.displayPage("ActivityStatementTransactionPurchases.fxml", params);
            }
            else {
                HashMap<String, String> params = new HashMap<>();
                String batchIdentifier = transaction.getBatchIdentifier();
                if (batchIdentifier != null && !batchIdentifier.isEmpty()) {
                    params.put("batchIdentifier", batchIdentifier);
                }
                String transactionNumber = transaction.getTransactionNumber();            
                if (transactionNumber != null && !transactionNumber.isEmpty()) {
                    params.put("transactionNumber", transactionNumber);
                }
                // Lines that belong to a batch are edited in the batch editor rather than on the
                // single-transaction purchases page.
                if (batchIdentifier != null && !batchIdentifier.isEmpty()) {
                    sceneController.displayPage("BatchTransactionEditActivityStatement.fxml", params);
                }
                else {
                    sceneController.displayPage("ActivityStatementTransactionPurchases.fxml", params);
                }
            }
        }
        catch (Exception e) {
            handleError(e);
        }
    }

    
    /**
     * The sales counterpart of gotoTransactionEditPurchases: same parameters, the same
     * batch-editor routing, and the sales page otherwise.
     */
    protected void gotoTransactionEditSales(Transaction transaction) {
        try {
            if (transaction == null) {
                sceneController.displayPage("ActivityStatementTransactionSales.fxml", params);
            }
            else {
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
                    sceneController.displayPage("BatchTransactionEditActivityStatement.fxml", params);
                }
                else {
                    sceneController.displayPage("ActivityStatementTransactionSales.fxml", params);
                }
            }
        }
        catch (Exception e) {
            handleError(e);
        }
    }

    
    /**
     * Routes by type: pay_slip goes to the pay slip editor, sales_invoice, sales_credit and
     * cash_received go to the sales editor, and every other type, including a null one, goes to
     * the purchases editor.
     */
    protected void gotoTransactionEdit(Transaction transaction) {
        String tt = transaction.getTransactionType();
        if (tt != null && tt.equals("pay_slip")) {
            gotoPaySlipEdit(transaction);
        }
        else if (tt != null && (tt.equals("sales_invoice") || tt.equals("sales_credit") || tt.equals("cash_received"))) {
            gotoTransactionEditSales(transaction);
        }
        else {
            gotoTransactionEditPurchases(transaction);
        }
    }
    

    /**
     * Row double-clicks arrive here and are forwarded with the line's parent transaction.
     */
    protected void gotoTransactionEdit(Transaction.TransactionTransactionLine ttl) {
        gotoTransactionEdit(ttl.getTransaction());
    }


    /*
     * Functions for loading and accessing the counterparty, account and provision look up tables
     * The load functions are run from loadPage
     */
    
    
    protected void loadCounterpartyList() throws Exception {
        // Each loader replaces its lookup table with the API's current copy, and loadPage runs all
        // three in turn.
        if (sceneController == null) {
            throw new Exception("Scene controller is required");
        }
        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
        counterpartyXBRL = zalrotroAPI.getZalrotroTrnXBRLCounterparty();
    }


    protected void loadAccountList() throws Exception {
        if (sceneController == null) {
            throw new Exception("Scene controller is required");
        }
        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
        accountXBRL = zalrotroAPI.getZalrotroTrnXBRLAccount();
    }


    protected void loadProvisionList() throws Exception {
        if (sceneController == null) {
            throw new Exception("Scene controller is required");
        }
        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
        provisionXBRL = zalrotroAPI.getZalrotroTrnXBRLProvision();
    }


    /**
     * The three lookups return null while their table is not loaded, so callers treat an unloaded
     * table the same way as an unknown identifier.
     */
    protected Transaction getCounterpartyTransaction(String counterpartyIdentifier) {
        if (counterpartyXBRL == null) {
            return null;
        }
        return counterpartyXBRL.getCounterpartyTransaction(counterpartyIdentifier);
    }

    
    protected Transaction getAccountTransaction(String accountIdentifier) {
        if (accountXBRL == null) {
            return null;
        }
        return accountXBRL.getAccountTransaction(accountIdentifier);
    }

    
    protected Transaction getProvisionTransaction(String provisionIdentifier) {
        if (provisionXBRL == null) {
            return null;
        }
        return provisionXBRL.getProvisionTransaction(provisionIdentifier);
    }
    
    
    /**
     * Returns the same provision table the cells use, or null before loadProvisionList has run.
     */
    protected ZalrotroTrnXBRL getProvisionMasterfileCached() {
        return provisionXBRL;
    }
    
    
    /**
     * Subclasses can override this to change which lines are always hidden; here only cancelled
     * and draft lines are excluded.
     */
    protected boolean checkFilter(Transaction.TransactionTransactionLine ttl) {
        String status = ttl.getTransactionStatus();
        if (status != null && (status.equals("cancelled") || status.equals("draft") )) {
            return false;
        }
        return true;
    }
    
    
    /**
     * Installs a predicate that always hides lines failing checkFilter, shows all other lines when
     * the search text is null or empty, and otherwise shows a line if the text appears, ignoring
     * case, in its comment or in its counterparty, account or provision name. Calling it before
     * initialize does nothing.
     */
    protected void updateFilter(String newValue) {
        if (filteredItems == null) {
            return;
        }
        // The API is captured once, and the predicate reuses it on every evaluation.
        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
        filteredItems.setPredicate(ttl -> {
            if (!checkFilter(ttl)) {
                return false;
            }
            // The status check runs first, so even with an empty search cancelled and draft lines
            // stay hidden.
            if (newValue == null || newValue.isEmpty()) {
                return true;
            }
            
            // For example, a search for "fuel" matches a comment of "Fuel card top-up".
            String transactionComment = ttl.getTransactionCommentLineComment();
            if (transactionComment != null 
                    && transactionComment.toLowerCase().contains(newValue.toLowerCase())) {
                return true;
            }
            
            String cid = ttl.getCounterpartyIdentifier();
            if (cid != null && !cid.isEmpty()) {
                try {
                    // These names come from zalrotroAPI, not from the lookup tables that loadPage
                    // loads for the cells. A failed lookup counts as no match, and the remaining
                    // fields are still tried.
                    Transaction ct = zalrotroAPI.getCounterpartyTransaction(cid);
                    if (ct != null) {
                        String cname = ct.getCounterpartyLegalName();
                        if (cname != null && !cname.isEmpty() 
                                && cname.toLowerCase().contains(newValue.toLowerCase())) {
                            return true;
                        }
                    }
                }
                catch (Exception e) {
                }
            }
            
            // Account and provision names are checked the same way as the counterparty, and a
            // lookup exception counts as no match.
            String aid = ttl.getAccountIdentifier();
            if (aid != null && !aid.isEmpty()) {
                try {
                    Transaction at = zalrotroAPI.getAccountTransaction(aid);
                    if (at != null) {
                        String aname = at.getAccountName();
                        if (aname != null && !aname.isEmpty()
                                && aname.toLowerCase().contains(newValue.toLowerCase())) {
                            return true;
                        }
                    }
                }
                catch (Exception e) {
                }
            }
            
            String pid = ttl.getProvisionIdentifier();
            if (pid != null && !pid.isEmpty()) {
                try {
                    Transaction pt = zalrotroAPI.getProvisionTransaction(pid);
                    if (pt != null) {
                        String pname = pt.getProvisionName();
                        if (pname != null && !pname.isEmpty()
                                && pname.toLowerCase().contains(newValue.toLowerCase())) {
                            return true;
                        }
                    }
                }
                catch (Exception e) {
                }
            }

            // Reached only when none of the four fields contains the search text.
            return false;
        });
    }
    
    
    /**
     * Null counts as nothing to add: (null, 5.0) gives 5.0, (3.0, null) gives 3.0, and (null,
     * null) gives null rather than zero.
     */
    protected Double addDouble(Double one, Double two) {
        if (one == null) {
            return two;
        }
        if (two == null) {
            return one;
        }
        return one + two;
    }

    
    /**
     * A missing first value negates the second: (null, 5.0) gives -5.0, (3.0, null) gives 3.0,
     * (null, null) gives null, and (3.0, 5.0) gives -2.0.
     */
    protected Double subtractDouble(Double one, Double two) {
        if (one == null && two == null) {
            return null;
        }
        if (one == null && two != null) {
            return -two;
        }
        if (one != null && two == null) {
            return one;
        }
        return one - two;
    }

    
    /**
     * Adds the values stored under one key in two total maps, so a key found in only one map
     * yields that map's value, and a key in neither yields null.
     */
    protected Double twoTotals(HashMap<String, Double> totalOne, HashMap<String, Double> totalTwo, String key) {
        return addDouble(totalOne.get(key), totalTwo.get(key));
    }

    
}
