/*
 * A JavaFX controller that lists imported statement or file rows as transaction lines and turns
 * them into posted ledger transactions. updateReport fetches the business, invoices and lookup
 * lists on a background thread, then fills the lookup maps and the table on the FX thread.
 * generateTransactionValues and applySelectedOptions fill in or override the selected lines and
 * save them back as import data. postSelectedTransactionsE validates whole transactions, saves
 * them as posted and deletes their import rows. The table, PDF and CSV output all use one set of
 * column getters, which fall back to raw import values marked with a bullet.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Account;
import au.com.zalrotro.trn.ActivityStatement;
import au.com.zalrotro.trn.Batch;
import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.Counterparty;
import au.com.zalrotro.trn.Division;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.ImportData;
import au.com.zalrotro.trn.Job;
import au.com.zalrotro.trn.Provision;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.trn.TransactionLine;
import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;
import au.com.zalrotro.widget.ZalrotroLabelComboAutocomplete;
import au.com.zalrotro.widget.ZalrotroPDFWrapper;

import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileWriter;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;
import javafx.util.Pair;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Builds on the inherited line table, which supplies transactionTransactionLineObservableList,
 * filteredItems, sortedList, the formatters, the lookup XBRL documents and sceneController; this
 * class adds import-specific columns, matching and posting.
 */
public class ImportDataListController extends TransactionsLineTableController {

    /**
     * The three lookup combos, with the transaction type combo below, supply the values that
     * applySelectedOptions writes onto every selected line; an empty combo leaves that field
     * untouched. displayCounterpartyList, displayAccountList and displayProvisionList fill the
     * three lookup combos.
     */
    @FXML protected ZalrotroLabelComboAutocomplete counterpartyIdentifier;
    @FXML protected ZalrotroLabelComboAutocomplete accountIdentifier;
    @FXML protected ZalrotroLabelComboAutocomplete provisionIdentifier;
    /**
     * Three states are read as strings: "false" turns tax calculation off, "true" recalculates
     * every selected line that has a provision, and blank fills in only missing tax amounts.
     */
    @FXML protected ZalrotroLabelBlankNoYesCombo calculateProvisionAmounts;
    @FXML protected ZalrotroLabelTransactionTypeCombo transactionTypeCombo;
    /**
     * When "true", changing a line between the positive and negative transaction type groups also
     * flips the sign of its amount.
     */
    @FXML protected ZalrotroLabelBlankNoYesCombo reverseAmountCombo;

    /**
     * These columns are optional in the FXML; initialize gives each a cell factory only when it is
     * present, but the PDF and CSV heading code reads their text unconditionally.
     */
    @FXML protected TableColumn transactionCommentColumn;
    @FXML protected TableColumn transactionTypeColumn;
    @FXML protected TableColumn lineCommentColumn;
    @FXML protected TableColumn quantityColumn;
    @FXML protected TableColumn accountColumn;
    @FXML protected TableColumn provisionColumn;

    private ZalrotroTrnXBRL importDataZalrotroTrnXBRL = null;
    private HashMap<String, Double> importDataIdentifierAmounts;
    /**
     * The transaction open in the edit form, if any; posting clears it once that transaction has
     * been saved as posted.
     */
    protected Transaction transaction = null;
    protected String businessName;

    protected ObservableList<Transaction> counterpartyTransactionList;
    protected ObservableList<Transaction> accountTransactionList;
    protected ObservableList<Transaction> provisionTransactionList;

    /**
     * The import data document most recently shown by updateTable, or null after an empty load.
     */
    ZalrotroTrnXBRL zalrotroTrnXBRLImportData;

    /**
     * Counterparty lookup tables rebuilt by displayCounterpartyList. Only identifiers are keyed
     * exactly as stored; names, external identifiers and payment references are keyed in lower
     * case so findMatchingCounterparty can compare case-insensitively.
     */
    private HashMap<String, Counterparty> identifierCounterparty; 
    private HashMap<String, Counterparty> legalNameCounterparty;
    private HashMap<String, Counterparty> tradingNameCounterparty;
    private HashMap<String, Counterparty> paymentReferenceCounterparty;
    private HashMap<String, Counterparty> externalIdentifierCounterparty;
    private ZalrotroTrnXBRL salesInvoicesXBRL;
    private ZalrotroTrnXBRL purchaseInvoicesXBRL;
    /**
     * Invoices keyed by document number, rebuilt on every report load; a later invoice with the
     * same number replaces the earlier one.
     */
    private HashMap<String, Transaction> salesInvoices;
    private HashMap<String, Transaction> purchaseInvoices; 
    private LocalDate startDate;
    private LocalDate endDate;
    /**
     * Provision and account lookups for findMatchingProvision and findMatchingAccount; the
     * identifier maps use exact keys and the name maps lower-case keys.
     */
    private HashMap<String, Provision> identifierProvision; 
    private HashMap<String, Provision> nameProvision; 
    private HashMap<String, Account> identifierAccount;
    private HashMap<String, Account> nameAccount;

    /**
     * The date formatter is built from the inherited pattern so the date column, the filter and
     * the PDF and CSV output all format dates the same way.
     */
    public ImportDataListController() throws Exception {
        displayDateFormatter = DateTimeFormatter.ofPattern(pattern);
    }

    @Override
    public void initialize() {
        // The base class must wire its own columns and lists first; the factories below then
        // replace the cell rendering for the columns this page shows.
        super.initialize();

        // Every factory below follows one pattern: an empty cell shows no text, and any other cell
        // asks a get...ColumnValue method for the whole row, so posted values win and import
        // values appear as a bullet-marked fallback.
        if(transactionCounterpartyColumn!=null) {
            transactionCounterpartyColumn.setCellFactory(new Callback<TableColumn <Transaction.TransactionTransactionLine, String>, TableCell<Transaction.TransactionTransactionLine, String>>() {
                @Override
                public TableCell call(final TableColumn<Transaction.TransactionTransactionLine, String> param) {
                    final TableCell<Transaction.TransactionTransactionLine, String> cell = new TableCell<Transaction.TransactionTransactionLine, String>() {
                        @Override
                        public void updateItem(String item, boolean empty) {
                            super.updateItem(item, empty);
                            setGraphic(null);
                            if (empty) {
                                setText(null);
                            } else {
                                // The text is derived from the row object at the cell's index
                                // rather than from the cell item, because the display depends on
                                // several fields of the line and its transaction.
                                setText(getCounterpartyColumnValue(getTableView().getItems().get(getIndex())));
                            }
                        }
                    };
                    return cell;
                }
            });
        }

        if(transactionCommentColumn!=null) {
            transactionCommentColumn.setCellFactory(new Callback<TableColumn <Transaction.TransactionTransactionLine, String>, TableCell<Transaction.TransactionTransactionLine, String>>() {
                @Override
                public TableCell call(final TableColumn<Transaction.TransactionTransactionLine, String> param) {
                    final TableCell<Transaction.TransactionTransactionLine, String> cell = new TableCell<Transaction.TransactionTransactionLine, String>() {
                        @Override
                        public void updateItem(String item, boolean empty) {
                            super.updateItem(item, empty);
                            setGraphic(null);
                            if (empty) {
                                setText(null);
                            } else {
                                setText(getCommentColumnValue(getTableView().getItems().get(getIndex())));
                            }
                        }
                    };
                    return cell;
                }
            });
        }

        if(transactionDateColumn!=null) {
            transactionDateColumn.setCellFactory(new Callback<TableColumn <Transaction.TransactionTransactionLine, LocalDate>, TableCell<Transaction.TransactionTransactionLine, LocalDate>>() {
                @Override
                public TableCell call(final TableColumn<Transaction.TransactionTransactionLine, LocalDate> param) {
                    final TableCell<Transaction.TransactionTransactionLine, LocalDate> cell = new TableCell<Transaction.TransactionTransactionLine, LocalDate>() {
                        @Override
                        public void updateItem(LocalDate item, boolean empty) {
                            super.updateItem(item, empty);
                            setGraphic(null);
                            if (empty) {
                                setText(null);
                            } else {
                                setText(getTransactionDateColumnValue(getTableView().getItems().get(getIndex())));
                            }
                        }
                    };
                    return cell;
                }
            });
        }

        if(amountColumn!=null) {
            amountColumn.setCellFactory(new Callback<TableColumn <Transaction.TransactionTransactionLine, Double>, TableCell<Transaction.TransactionTransactionLine, Double>>() {
                @Override
                public TableCell call(final TableColumn<Transaction.TransactionTransactionLine, Double> param) {
                    final TableCell<Transaction.TransactionTransactionLine, Double> cell = new TableCell<Transaction.TransactionTransactionLine, Double>() {
                        @Override
                        public void updateItem(Double item, boolean empty) {
                            super.updateItem(item, empty);
                            setGraphic(null);
                            if (empty) {
                                setText(null);
                            } else {
                                setText(getAmountColumnValue(getTableView().getItems().get(getIndex())));
                            }
                        }
                    };
                    return cell;
                }
            });
        }

        if(taxAmountColumn!=null) {
            taxAmountColumn.setCellFactory(new Callback<TableColumn <Transaction.TransactionTransactionLine, Double>, TableCell<Transaction.TransactionTransactionLine, Double>>() {
                @Override
                public TableCell call(final TableColumn<Transaction.TransactionTransactionLine, Double> param) {
                    final TableCell<Transaction.TransactionTransactionLine, Double> cell = new TableCell<Transaction.TransactionTransactionLine, Double>() {
                        @Override
                        public void updateItem(Double item, boolean empty) {
                            super.updateItem(item, empty);
                            setGraphic(null);
                            if (empty) {
                                setText(null);
                            } else {
                                // The tax column shows the line's provision amount, falling back
                                // to the imported provision amount.
                                setText(getProvisionAmountColumnValue(getTableView().getItems().get(getIndex())));
                            }
                        }
                    };
                    return cell;
                }
            });
        }

        if(quantityColumn!=null) {
            quantityColumn.setCellFactory(new Callback<TableColumn <Transaction.TransactionTransactionLine, Double>, TableCell<Transaction.TransactionTransactionLine, Double>>() {
                @Override
                public TableCell call(final TableColumn<Transaction.TransactionTransactionLine, Double> param) {
                    final TableCell<Transaction.TransactionTransactionLine, Double> cell = new TableCell<Transaction.TransactionTransactionLine, Double>() {
                        @Override
                        public void updateItem(Double item, boolean empty) {
                            super.updateItem(item, empty);
                            setGraphic(null);
                            if (empty) {
                                setText(null);
                            } else {
                                setText(getQuantityColumnValue(getTableView().getItems().get(getIndex())));
                            }
                        }
                    };
                    return cell;
                }
            });
        }

        if(accountColumn!=null) {
            accountColumn.setCellFactory(new Callback<TableColumn <Transaction.TransactionTransactionLine, String>, TableCell<Transaction.TransactionTransactionLine, String>>() {
                @Override
                public TableCell call(final TableColumn<Transaction.TransactionTransactionLine, String> param) {
                    final TableCell<Transaction.TransactionTransactionLine, String> cell = new TableCell<Transaction.TransactionTransactionLine, String>() {
                        @Override
                        public void updateItem(String item, boolean empty) {
                            super.updateItem(item, empty);
                            setGraphic(null);
                            if (empty) {
                                setText(null);
                            } else {
                                setText(getAccountColumnValue(getTableView().getItems().get(getIndex())));
                            }
                        }
                    };
                    return cell;
                }
            });
        }

        if(provisionColumn!=null) {
            provisionColumn.setCellFactory(new Callback<TableColumn <Transaction.TransactionTransactionLine, String>, TableCell<Transaction.TransactionTransactionLine, String>>() {
                @Override
                public TableCell call(final TableColumn<Transaction.TransactionTransactionLine, String> param) {
                    final TableCell<Transaction.TransactionTransactionLine, String> cell = new TableCell<Transaction.TransactionTransactionLine, String>() {
                        @Override
                        public void updateItem(String item, boolean empty) {
                            super.updateItem(item, empty);
                            setGraphic(null);
                            if (empty) {
                                setText(null);
                            } else {
                                setText(getProvisionColumnValue(getTableView().getItems().get(getIndex())));
                            }
                        }
                    };
                    return cell;
                }
            });
        }

        // Multiple selection is required for the bulk delete, generate, apply and post actions,
        // which all work on getSelectedItems.
        transactionTransactionLineTable.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
    }

    @FXML
    protected void addImportData() {
        try{
            // Each navigation handler reports any page loading failure through handleError instead
            // of letting it escape the FX event.
            sceneController.displayPage("ImportDataEdit.fxml", null);
        } catch(Exception e){
            handleError(e);
        }
    }

    @FXML
    protected void gotoImportDataImportFile() {
        try{
            sceneController.displayPage("ImportDataImportFile.fxml", null);
        } catch(Exception e){
            handleError(e);
        }
    }

    @FXML
    private void addTransaction() {
        try{
            sceneController.displayPage("TransactionEditImportData.fxml", null);
        } catch(Exception e){
            handleError(e);
        }
    }

    @Override
    protected void gotoTransactionEdit(Transaction transaction) {
        try{
            // Import rows can only be edited through a specific line, so this overload always
            // reports an error to the user via handleError.
            throw new Exception("Error, use goto transaction edit with transaction line specified");
        } catch(Exception e){
        handleError(e);
        }
    }

    @Override
    protected void gotoTransactionEdit(Transaction.TransactionTransactionLine ttl) {
        try{
            HashMap<String,String> params = new HashMap<>();
            String importDataIdentifier = ttl.getImportDataIdentifier();
            // The edit page receives the import row identifier only when it is non-empty;
            // otherwise it opens with an empty parameter map.
            if(importDataIdentifier!=null && !importDataIdentifier.isEmpty())
                params.put("importDataIdentifier", importDataIdentifier);
            sceneController.displayPage("TransactionEditImportData.fxml", params);
        } catch(Exception e){
            handleError(e);
        }
    }

    /**
     * Shows the counterparty legal name when the transaction already has a counterparty
     * identifier. An identifier with no lookup result is shown as is, while a lookup that throws
     * drops through to the imported counterparty text with its bullet prefix.
     */
    public String getCounterpartyColumnValue(Transaction.TransactionTransactionLine ttl) {
        Transaction t = ttl.getTransaction();
        String counterpartyIdentifier = t.getCounterpartyIdentifier();
        if(counterpartyIdentifier!=null && !counterpartyIdentifier.isEmpty()) {
            try {
                Transaction ct = getCounterpartyTransaction(counterpartyIdentifier);
                if(ct==null)
                    return counterpartyIdentifier;
                return ct.getCounterpartyLegalName();
            } catch(Exception e) {
                // nothing to do
            }
        }
        // The bullet prefix marks text that still comes only from the imported row.
        String importCounterparty = t.getFirstImportDataCounterparty();
        if(importCounterparty!=null && !importCounterparty.isEmpty())
            return "\u25CF " + importCounterparty;
        return null;
    }

    /**
     * A comment the transaction already has is shown plainly; otherwise the first imported comment
     * is shown with the bullet prefix, and null leaves the cell blank.
     */
    public String getCommentColumnValue(Transaction.TransactionTransactionLine ttl) {
        Transaction t = ttl.getTransaction();
        String comment = t.getTransactionComment();
        if(comment!=null && !comment.isEmpty())
            return comment;
        comment = t.getFirstImportDataComment();
        if(comment!=null && !comment.isEmpty())
            return "\u25CF " +  comment;
        return null;
    }

    /**
     * The posted date is preferred; otherwise the first imported date is formatted the same way
     * and prefixed, so a row still awaiting generation is easy to spot.
     */
    public String getTransactionDateColumnValue(Transaction.TransactionTransactionLine ttl) {
        Transaction t = ttl.getTransaction();
        LocalDate ld = t.getTransactionDateAsDate();
        if(ld!=null)
            return displayDateFormatter.format(ld);
        ld = t.getFirstImportDataDateAsDate();
        if(ld!=null)
            return "\u25CF " + displayDateFormatter.format(ld);
        return null;
    }

    /**
     * The line amount is used when set. For example, a null amount with an imported amount of
     * -42.5 shows as the bullet followed by -42.5 in amountFormat.
     */
    public String getAmountColumnValue(Transaction.TransactionTransactionLine ttl) {
        Double amount = ttl.getAmount();
        if(amount!=null)
            return amountFormat.format(amount);
        amount = ttl.getImportDataAmount();
        if(amount!=null)
            return "\u25CF " + amountFormat.format(amount);
        return null;
    }

    /**
     * The same fallback as the amount column, applied to the line's provision (tax) amount.
     */
    public String getProvisionAmountColumnValue(Transaction.TransactionTransactionLine ttl) {
        Double amount = ttl.getProvisionAmount();
        if(amount!=null)
            return amountFormat.format(amount);
        amount = ttl.getImportDataProvisionAmount();
        if(amount!=null)
            return "\u25CF " + amountFormat.format(amount);
        return null;
    }

    /**
     * The same fallback applied to quantity, using quantityFormat rather than amountFormat.
     */
    public String getQuantityColumnValue(Transaction.TransactionTransactionLine ttl) {
        Double quantity = ttl.getQuantity();
        if(quantity!=null)
            return quantityFormat.format(quantity);
        quantity = ttl.getImportDataQuantity();
        if(quantity!=null)
            return "\u25CF " + quantityFormat.format(quantity);
        return null;
    }

    /**
     * An assigned account is resolved to its name; when the lookup returns nothing or throws, the
     * raw identifier is shown rather than the imported text.
     */
    public String getAccountColumnValue(Transaction.TransactionTransactionLine ttl) {
        String accountIdentifier = null;
        accountIdentifier = ttl.getAccountIdentifier();
        if(accountIdentifier!=null && !accountIdentifier.isEmpty()){
            try{
                Transaction ct = getAccountTransaction(accountIdentifier);
                if(ct==null)
                    return accountIdentifier;
                return ct.getAccountName();
            } catch(Exception e){
                return accountIdentifier;
            }
        }
        String accountStr = ttl.getImportDataAccount();
        if(accountStr!=null && !accountStr.isEmpty())
            return "\u25CF " + accountStr;
        return null;
    }

    /**
     * Mirrors getAccountColumnValue for provisions: the name when resolvable, otherwise the
     * identifier, and the bullet-marked imported provision text only when no identifier is set.
     */
    public String getProvisionColumnValue(Transaction.TransactionTransactionLine ttl) {
        String provisionIdentifier = null;
        provisionIdentifier = ttl.getProvisionIdentifier();
        if(provisionIdentifier!=null && !provisionIdentifier.isEmpty()){
            try{
                Transaction ct = getProvisionTransaction(provisionIdentifier);
                if(ct==null)
                    return provisionIdentifier;
                return ct.getProvisionName();
            } catch(Exception e){
                return provisionIdentifier;
            }
        }
        String provisionStr = ttl.getImportDataProvision();
        if(provisionStr!=null && !provisionStr.isEmpty())
            return "\u25CF " + provisionStr;
        return null;
    }

    /**
     * Replaces the table contents with every line of every transaction in the document, in
     * document order; a null document empties the table. The totals label is refreshed either way.
     */
    protected void updateTable(ZalrotroTrnXBRL gx){
        zalrotroTrnXBRLImportData = gx;
        if(gx==null) {
            transactionTransactionLineObservableList.clear();
            updateTotalAmount();
            return;
        }
        // Each Transaction contributes one row per line, so a transaction with three lines
        // occupies three rows that share one Transaction object.
        ArrayList<Transaction> transactionArrayList = gx.getTransactionArrayList();
        ArrayList<Transaction.TransactionTransactionLine> ttlal = new ArrayList<Transaction.TransactionTransactionLine>();
        for(Transaction t: transactionArrayList)
            ttlal.addAll(t.getTransactionTransactionLineLineArrayList());
        transactionTransactionLineObservableList.setAll(ttlal);
        updateTotalAmount();
    }

    @Override
    @FXML
    protected void updateReport(){
        // The list is cleared at once so stale rows are not shown while the background load runs.
        handleUpdate("Loading...");
        transactionTransactionLineObservableList.clear();
        final ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
        // API calls run off the FX thread so the window stays responsive; the invoice, division
        // and job loads write only controller fields there.
        new Thread(() -> {
            try{
                BusinessMasterFile bmf = zalrotroAPI.getBusinessMasterFile();
                businessName = bmf.getBusinessPreferredName();
                loadSalesInvoices();
                loadPurchaseInvoices();
                loadDivisionList();
                loadJobList();
                final ZalrotroTrnXBRL gx = zalrotroAPI.getZalrotroTrnXBRLImportData();
                // Combo boxes and the table are JavaFX controls, so they are filled back on the FX
                // thread and only after all the data has arrived.
                Platform.runLater(() -> {
                    try{
                        displayCounterpartyList();
                        displayAccountList();
                        displayProvisionList();
                        displayDivisionList();
                        displayJobList();
                        updateTable(gx);
                        handleSuccess("Loaded");
                    } catch(Exception e) {
                        handleError(e);
                    }
                });
            } catch(Exception e) {
                // A failure anywhere in the load is reported on the FX thread, and the table stays
                // empty.
                Platform.runLater(() -> {
                    handleError(e);
                });
            }
        }).start();
    }

    @Override
    public boolean searchForText(String searchTextStr) {
        // The filter is rebuilt only when the text differs from the last search, treating a change
        // between null and non-null as a change. The result tells the caller whether any rows
        // remain visible.
        if(  (searchTextStr==null && lastSearchTextStr!=null)
              || (searchTextStr!=null && lastSearchTextStr==null) 
              || (lastSearchTextStr!=null && searchTextStr!=null && !lastSearchTextStr.equals(searchTextStr) ))
        {
            lastSearchTextStr = searchTextStr;
            updateFilter(searchTextStr);
        }
        return !filteredItems.isEmpty();
    }

    @Override
    public boolean searchForTextBack(String searchTextStr) {
        // Works the same as searchForText; this list has no cursor to move backwards, so both
        // directions only re-filter.
        if(  (searchTextStr==null && lastSearchTextStr!=null)
              || (searchTextStr!=null && lastSearchTextStr==null) 
              || (lastSearchTextStr!=null && searchTextStr!=null && !lastSearchTextStr.equals(searchTextStr) ))
        {
            lastSearchTextStr = searchTextStr;
            updateFilter(searchTextStr);
        }
        return !filteredItems.isEmpty();
    }

    @Override
    protected void updateFilter(final String newValue) {
        // Matching is case-insensitive and uses only the imported values (comment, counterparty,
        // formatted date, account and provision), not values already generated. For example,
        // typing "fuel" keeps a row whose imported comment is "Fuel purchase".
        filteredItems.setPredicate(ttl -> {
            Transaction t = ttl.getTransaction();
            // If filter text is empty, display all.
            if (newValue == null || newValue.isEmpty()) {
                return true;
            }

            // Comment, counterparty and date come from the first imported line of the transaction,
            // so every row of a transaction matches or fails together on these fields.
            String transactionComment = t.getFirstImportDataComment();
            if (transactionComment!=null && transactionComment.toLowerCase().contains(newValue.toLowerCase()) ) {
                return true; // Filter matches comment.
            }

            String cid = t.getFirstImportDataCounterparty();
            if (cid!=null && !cid.isEmpty() && cid.toLowerCase().contains(newValue.toLowerCase())) {
                return true; // Filter matches counterpartyIdentifier / name.
            }


            // The date is compared in its display format, so the user can type part of a date
            // exactly as it appears in the column.
            LocalDate localDate = t.getFirstImportDataDateAsDate(); 
            if(localDate!=null){
                String formattedDate = displayDateFormatter.format(localDate); 
                if (formattedDate!=null && !formattedDate.isEmpty() && formattedDate.toLowerCase().contains(newValue.toLowerCase())) {
                    return true; // Filter matches date
                }
            }

            // Account and provision are taken from the row itself, so these can select single
            // lines within a transaction.
            String aid = ttl.getImportDataAccount();
            if (aid!=null && !aid.isEmpty() && aid.toLowerCase().contains(newValue.toLowerCase())) {
                return true; // Filter matches accountIdentifier / name.
            }

            String pid = ttl.getImportDataProvision();
            if (pid!=null && !pid.isEmpty() && pid.toLowerCase().contains(newValue.toLowerCase())) {
                return true; // Filter matches provisionIdentifier / name.
            }

            return false; // Does not match.
        });

    }

    @FXML
    private void deleteSelectedImportData() {
        try{
            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
            // Import rows are deleted by their import data identifier; the table rows are removed
            // only after the API call succeeds, so a failure leaves the list unchanged.
            ObservableList<Transaction.TransactionTransactionLine> selectedImportDataTransactions = transactionTransactionLineTable.getSelectionModel().getSelectedItems();
            if(selectedImportDataTransactions==null || selectedImportDataTransactions.size()==0)
                throw new Exception("Error, there is no selected imported data to delete.");

            // A set sends each identifier once even when several selected rows share it.
            Set<String> trns = new HashSet();
            for(Transaction.TransactionTransactionLine ttl: selectedImportDataTransactions)
                trns.add(ttl.getImportDataIdentifier());
            zalrotroAPI.deleteSelectedImportData(trns);
            transactionTransactionLineObservableList.removeAll(selectedImportDataTransactions);
            transactionTransactionLineTable.refresh();
            handleSuccess("Deleted");
        } catch(Exception e) {
            handleError(e);
        }
    }

    /**
     * Fills in the posting fields of each selected line from its imported values.
     * Transaction-level fields (date, type, comment, counterparty, division) are set once per
     * transaction, while account, provision, job, amounts and comment are set per selected line.
     * The touched transactions are then saved back as import data.
     */
    @FXML
    private void generateTransactionValues() {
        try{
            // Remembers which transactions already had their header filled, so a transaction with
            // several selected lines is processed and saved only once.
            Set<Transaction> donets = new HashSet();
            ObservableList<Transaction.TransactionTransactionLine> selectedImportDataTransactions = transactionTransactionLineTable.getSelectionModel().getSelectedItems();
            for(Transaction.TransactionTransactionLine ttl: selectedImportDataTransactions) {
                Transaction t = ttl.getTransaction();
                int multiplier = -1;
                String transactionType = t.getFirstImportDataTransactionType();
                // Only the first selected line of a transaction supplies its date; later lines
                // reuse the type already set on the transaction.
                if(!donets.contains(t)) {
                    donets.add(t);
                    t.setTransactionDate(ttl.getImportDataDate());

                    // With no imported type, the sign of the total imported amount decides: a
                    // total of 250 gives cash_received and a total of -250 or 0 gives
                    // cash_payment.
                    if(transactionType==null) {
                        Double totalImportDataAmount = t.getTotalImportDataAmount();
                        if(totalImportDataAmount>0)
                            transactionType = "cash_received";
                        else
                            transactionType = "cash_payment";
                    }
                    ttl.setTransactionType(transactionType);
                    t.setTransactionComment(t.getFirstImportDataComment());
                    // The old counterparty is removed first so that a transaction with no match
                    // ends up with a null counterparty identifier rather than a stale one.
                    t.removeCounterparty();
                    Counterparty c = findMatchingCounterparty(t);
                    String ci = null;
                    if(c!=null)
                        ci = c.getCounterpartyIdentifier();
                    t.setCounterpartyIdentifier(ci);
                    Division d = findMatchingDivision(t);
                    if(d!=null)
                        t.setDivisionIdentifier(d.getDivisionIdentifier());
                } else {
                    transactionType = t.getTransactionType();
                }
                // The four receipt-side types keep imported signs (multiplier 1); the payment-side
                // types and any other type use -1. For example, an imported payment of 120 with
                // 10.91 tax becomes amount -120 and tax -10.91.
                if(transactionType!=null) {
                    if(transactionType.equals("sales_quote") || transactionType.equals("sales_invoice") || transactionType.equals("cash_received") || transactionType.equals("purchase_credit")){
                        multiplier = 1;
                    } else if(transactionType.equals("sales_credit") || transactionType.equals("purchase_order") || transactionType.equals("purchase_invoice") || transactionType.equals("cash_payment")) {
                        multiplier = -1;
                    } else {
                        transactionType = "cash_payment";
                        multiplier = -1;
                    }
                }
                // An account or provision with no match is removed from the line, so rerunning
                // generation never keeps an outdated assignment.
                Account ac = findMatchingAccount(ttl);
                if(ac!=null) {
                    String aci = ac.getAccountIdentifier();
                    ttl.setAccountIdentifier(aci);
                } else {
                    ttl.removeAccount();
                }

                Provision p = findMatchingProvision(ttl);
                if(p!=null) {
                    String pi = p.getProvisionIdentifier();
                    ttl.setProvisionIdentifier(pi);
                } else {
                    ttl.removeProvision();
                }

                Job j = findMatchingJob(ttl);
                if(j!=null)
                    ttl.getTransactionLine().setJobIdentifier(j.getJobIdentifier());

                // Fill in transactionLine info
                Double taxAmt = ttl.getImportDataProvisionAmount();
                // A zero is not multiplied, so it stays 0.0 and does not become -0.0; a null stays
                // null and clears the field.
                if(taxAmt!=null && !taxAmt.equals(0D))
                    taxAmt = taxAmt * multiplier;
                ttl.setProvisionAmount(taxAmt);

                Double qty = ttl.getImportDataQuantity();
                if(qty!=null && !qty.equals(0D))
                    qty = qty * multiplier;
                ttl.setQuantity(qty);

                ttl.setLineComment(ttl.getImportDataComment());

                // Amount, tax and quantity all use the same multiplier, so a line's values keep
                // consistent signs.
                Double amt = ttl.getImportDataAmount();
                if(amt!=null && !amt.equals(0D))
                    amt = amt * multiplier;
                ttl.setAmount(amt);

            }
            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();

            // Wraps the touched transactions in a gx:zalrotro root with a gx:business child, the
            // same envelope that applySelectedOptions and posting build, then loads it into a
            // ZalrotroTrnXBRL for the API.
            Document resultdocument = dBuilder.newDocument();
            Element xbrlEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
            xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
            resultdocument.appendChild(xbrlEl);
            Element businessEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:business");
            xbrlEl.appendChild(businessEl);
            for(Transaction t : donets)
                t.appendToElement(resultdocument,businessEl);
            ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
            result.loadDocumentElement(resultdocument,resultdocument.getDocumentElement());
            zalrotroAPI.saveImportData(result);
            // Refresh makes the cells re-read the changed lines, which are the same objects held
            // in the table list.
            transactionTransactionLineTable.refresh();
            handleSuccess("Generated");
        } catch(Exception e) {
            handleError(e);
        }

    }

    /**
     * Rebuilds the five counterparty lookup maps from the inherited counterpartyXBRL and fills the
     * counterparty combo. With duplicate keys the last counterparty read wins, and a counterparty
     * with no identifier is still offered in the combo.
     */
    public void displayCounterpartyList() {
        identifierCounterparty = new HashMap();
        legalNameCounterparty = new HashMap();
        tradingNameCounterparty = new HashMap();
        paymentReferenceCounterparty = new HashMap();
        externalIdentifierCounterparty = new HashMap();
        ObservableList<Pair<String,String>> counterpartyObservableList=FXCollections.observableArrayList();
        if(counterpartyXBRL!=null){
            ArrayList<Transaction> trns = counterpartyXBRL.getTransactionArrayList();
            if(trns!=null)
                for(Transaction t : trns) {
                    Counterparty c = t.getCounterparty();
                    if(c!=null) {
                        String identifier = c.getCounterpartyIdentifier();
                        if(identifier!=null && !identifier.isEmpty())
                            identifierCounterparty.put(identifier,c);
                        String legalName = c.getCounterpartyLegalName();
                        if(legalName!=null && !legalName.isEmpty())
                            legalNameCounterparty.put(legalName.toLowerCase(),c);
                        String tradingName = c.getCounterpartyTradingName();
                        if(tradingName!=null && !tradingName.isEmpty())
                            tradingNameCounterparty.put(tradingName.toLowerCase(),c);
                        String externalIdentifier = c.getCounterpartyExternalIdentifier();
                        if(externalIdentifier!=null && !externalIdentifier.isEmpty())
                            externalIdentifierCounterparty.put(externalIdentifier.toLowerCase(),c);
                        String paymentReference = c.getCounterpartyPaymentReference();
                        if(paymentReference!=null && !paymentReference.isEmpty())
                            paymentReferenceCounterparty.put(paymentReference.toLowerCase(),c);
                        // Each combo entry pairs the identifier, which applySelectedOptions
                        // stores, with the legal name shown to the user.
                        counterpartyObservableList.add(new javafx.util.Pair(identifier, legalName));
                    }
                }
        }
        counterpartyIdentifier.setItems(counterpartyObservableList);
    }

    /**
     * Loads invoices for the computed date range into salesInvoices keyed by document number. Any
     * API failure is swallowed, which leaves the map empty.
     */
    protected void loadSalesInvoices() {
        try {
            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
            // The map is recreated before the API call, so after a failure it is empty rather than
            // holding results from an earlier load.
            salesInvoices = new HashMap();
            endDate = LocalDate.now();
            startDate = endDate.plusDays(1);
            salesInvoicesXBRL = zalrotroAPI.getAccountsReceivableTransactionList(startDate, endDate);
            if(salesInvoicesXBRL!=null) {
                ArrayList<Transaction> trns = salesInvoicesXBRL.getTransactionArrayList();
                if(trns!=null)
                    for(Transaction t : trns) {
                        String docnum = t.getDocumentNumber();
                        if(docnum!=null && !docnum.isEmpty())
                            salesInvoices.put(docnum,t);
                    }
            }
        } catch(Exception e) {
            // nothing to do
        }
    }

    /**
     * Same shape as loadSalesInvoices for purchaseInvoices and purchaseInvoicesXBRL; an API
     * failure leaves the map empty.
     */
    protected void loadPurchaseInvoices() {
        try {
            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
            purchaseInvoices = new HashMap();
            endDate = LocalDate.now();
            startDate = endDate.plusDays(1);
            purchaseInvoicesXBRL = zalrotroAPI.getAccountsReceivableTransactionList(startDate, endDate);
            if(purchaseInvoicesXBRL!=null) {
                ArrayList<Transaction> trns = purchaseInvoicesXBRL.getTransactionArrayList();
                if(trns!=null)
                    for(Transaction t : trns) {
                        String docnum = t.getDocumentNumber();
                        if(docnum!=null && !docnum.isEmpty())
                            purchaseInvoices.put(docnum,t);
                    }
            }
        } catch(Exception e) {
            // nothing to do
        }
    }

    /**
     * Rebuilds the provision lookups and combo from the inherited provisionXBRL; names are
     * lower-cased as keys, and the last provision with a given name wins.
     */
    protected void displayProvisionList() {
        identifierProvision = new HashMap();
        nameProvision = new HashMap();
        ObservableList<Pair<String,String>> provisionObservableList=FXCollections.observableArrayList();
        if(provisionXBRL!=null){
            ArrayList<Transaction> trns = provisionXBRL.getTransactionArrayList();
            if(trns!=null)
                for(Transaction t : trns) {
                    Provision p = t.getProvision();
                    if(p!=null) {
                        String identifier = p.getProvisionIdentifier();
                        if(identifier!=null && !identifier.isEmpty())
                            identifierProvision.put(identifier,p);
                        String name = p.getProvisionName();
                        if(name!=null && !name.isEmpty())
                            nameProvision.put(name.toLowerCase(),p);
                        provisionObservableList.add(new javafx.util.Pair(identifier, name));
                    }
                }
        }
        provisionIdentifier.setItems(provisionObservableList);
    }

    /**
     * Rebuilds the account lookups and combo from the inherited accountXBRL, in the same way as
     * displayProvisionList.
     */
    protected void displayAccountList() {
        identifierAccount = new HashMap();
        nameAccount = new HashMap();
        ObservableList<Pair<String,String>> accountObservableList=FXCollections.observableArrayList();
        if(accountXBRL!=null){
            ArrayList<Transaction> trns = accountXBRL.getTransactionArrayList();
            if(trns!=null)
                for(Transaction t : trns) {
                    Account a = t.getAccount();
                    if(a!=null) {
                        String identifier = a.getAccountIdentifier();
                        if(identifier!=null && !identifier.isEmpty())
                            identifierAccount.put(identifier,a);
                        String name = a.getAccountName();
                        if(name!=null && !name.isEmpty())
                            nameAccount.put(name.toLowerCase(),a);
                        accountObservableList.add(new javafx.util.Pair(identifier, name));
                    }
                }
        }
        accountIdentifier.setItems(accountObservableList);
    }

    public void displayDivisionList() {
        // nothing to do yet
    }

    public void displayJobList() {
        // nothing to do yet
    }

    // Division and job hooks: a local business file has no divisions or jobs, so these load,
    // pick and match nothing; the hosted page fills them.
    protected void loadDivisionList() throws Exception {
    }

    protected void loadJobList() throws Exception {
    }

    protected String getDivisionIdentifier() {
        return null;
    }

    protected String getJobIdentifier() {
        return null;
    }

    public Division findMatchingDivision(Transaction t) {
        return null;
    }

    public Job findMatchingJob(Transaction.TransactionTransactionLine tl) {
        return null;
    }


    /**
     * Tries progressively looser matches of the imported counterparty text: exact identifier, then
     * legal or trading name, external identifier, payment reference, and finally substring
     * matching. It returns null when nothing matches, and it needs displayCounterpartyList to have
     * built the maps first.
     */
    public Counterparty findMatchingCounterparty(Transaction t) {
        if(t==null)
            return null;
        // first try exact identifier
        for(int i=0;i<t.getTransactionLineCount();i++) {
            TransactionLine tl = t.getTransactionLine(i);        
            if(tl!=null) {
                ImportData id = tl.getImportData();
                if(id!=null) {
                    String counterpartyStr = id.getImportDataCounterparty();
                    if(counterpartyStr!=null && !counterpartyStr.isEmpty()) {
                        // Identifiers are compared with their original case, unlike every later
                        // tier, which lower-cases the imported text.
                        Counterparty c = identifierCounterparty.get(counterpartyStr);
                        if(c!=null)
                            return c;
                    }
                }
            }
        }

        // then try exact name
        for(int i=0;i<t.getTransactionLineCount();i++) {
            TransactionLine tl = t.getTransactionLine(i);    
            if(tl!=null) {
                ImportData id = tl.getImportData();
                if(id!=null) {
                    String counterpartyStr = id.getImportDataCounterparty();
                    if(counterpartyStr!=null && !counterpartyStr.isEmpty()) {
                        // For each line the legal name is tried before the trading name.
                        Counterparty c = legalNameCounterparty.get(counterpartyStr.toLowerCase());
                        if(c!=null)
                            return c;
                        c = tradingNameCounterparty.get(counterpartyStr.toLowerCase());
                        if(c!=null)
                            return c;
                    }
                }
            }
        }

        // try external identifier
        for(int i=0;i<t.getTransactionLineCount();i++) {
            TransactionLine tl = t.getTransactionLine(i);    
            if(tl!=null) {
                ImportData id = tl.getImportData();
                if(id!=null) {
                    String counterpartyStr = id.getImportDataCounterparty();
                    if(counterpartyStr!=null && !counterpartyStr.isEmpty()) {
                        Counterparty c = externalIdentifierCounterparty.get(counterpartyStr.toLowerCase());
                        if(c!=null)
                            return c;
                    }
                }
            }
        }

        // try payment reference
        for(int i=0;i<t.getTransactionLineCount();i++) {
            TransactionLine tl = t.getTransactionLine(i);    
            if(tl!=null) {
                ImportData id = tl.getImportData();
                if(id!=null) {
                    String counterpartyStr = id.getImportDataCounterparty();
                    if(counterpartyStr!=null && !counterpartyStr.isEmpty()) {
                        Counterparty c = paymentReferenceCounterparty.get(counterpartyStr.toLowerCase());
                        if(c!=null)
                            return c;
                    }
                }
            }
        }

        // next try contained text
        int bestindex = 100;
        Counterparty bestc = null;
        for(int i=0;i<t.getTransactionLineCount();i++) {
            TransactionLine tl = t.getTransactionLine(i);    
            if(tl!=null) {
                ImportData id = tl.getImportData();
                if(id!=null) {
                    String counterpartyStr = id.getImportDataCounterparty();
                    // Imported text of five characters or fewer is skipped here, so short strings
                    // never produce a substring match.
                    if(counterpartyStr!=null && counterpartyStr.length()>5) {
                        counterpartyStr = counterpartyStr.toLowerCase();
                        Set<String> keySet = externalIdentifierCounterparty.keySet();
                        for(String key: keySet) {
                            // This checks whether the imported text appears inside a known key;
                            // for example, "acme supplies" inside the key "payment to acme
                            // supplies" is found at position 11 and becomes a candidate.
                            int index = key.indexOf(counterpartyStr);
                            if(index==0)
                                return externalIdentifierCounterparty.get(key);
                            else if(index>0 && index<bestindex) {
                                bestindex = index;
                                bestc = externalIdentifierCounterparty.get(key);
                            }
                            // The reverse direction checks whether a known key of more than five
                            // characters appears inside the imported text, such as a legal name at
                            // the start of a bank description.
                            if(key!=null && key.length()>5) {
                                index = counterpartyStr.indexOf(key);
                                if(index==0)
                                    return externalIdentifierCounterparty.get(key);
                                else if(index>0 && index<bestindex) {
                                    bestindex = index;
                                    bestc = externalIdentifierCounterparty.get(key);
                                }
                            }
                        }
                        keySet = paymentReferenceCounterparty.keySet();
                        for(String key: keySet) {
                            int index = key.indexOf(counterpartyStr);
                            if(index==0)
                                return paymentReferenceCounterparty.get(key);
                            else if(index>0 && index<bestindex) {
                                bestindex = index;
                                bestc = paymentReferenceCounterparty.get(key);
                            }
                            if(key!=null && key.length()>5) {
                                index = counterpartyStr.indexOf(key);
                                if(index==0)
                                    return paymentReferenceCounterparty.get(key);
                                else if(index>0 && index<bestindex) {
                                    bestindex = index;
                                    bestc = paymentReferenceCounterparty.get(key);
                                }
                            }
                        }
                        // Legal and trading names are scanned after external identifiers and
                        // payment references, so at position 0 the first map scanned wins; among
                        // equal positions the first one found stays, in HashMap iteration order.
                        keySet = legalNameCounterparty.keySet();
                        for(String key: keySet) {
                            int index = key.indexOf(counterpartyStr);
                            if(index==0)
                                return legalNameCounterparty.get(key);
                            else if(index>0 && index<bestindex) {
                                bestindex = index;
                                bestc = legalNameCounterparty.get(key);
                            }
                            if(key!=null && key.length()>5) {
                                index = counterpartyStr.indexOf(key);
                                if(index==0)
                                    return legalNameCounterparty.get(key);
                                else if(index>0 && index<bestindex) {
                                    bestindex = index;
                                    bestc = legalNameCounterparty.get(key);
                                }
                            }
                        }
                        keySet = tradingNameCounterparty.keySet();
                        for(String key: keySet) {
                            int index = key.indexOf(counterpartyStr);
                            if(index==0)
                                return tradingNameCounterparty.get(key);
                            else if(index>0 && index<bestindex) {
                                bestindex = index;
                                bestc = tradingNameCounterparty.get(key);
                            }
                            if(key!=null && key.length()>5) {
                                index = counterpartyStr.indexOf(key);
                                if(index==0)
                                    return tradingNameCounterparty.get(key);
                                else if(index>0 && index<bestindex) {
                                    bestindex = index;
                                    bestc = tradingNameCounterparty.get(key);
                                }
                            }
                        }
                    }
                }
            }
        }
        // A candidate is returned only when some substring appeared at a position between 1 and
        // 99.
        if(bestc!=null)
            return bestc;
        return null;
    }

    /**
     * Matches the imported account text by exact identifier, then case-insensitive name, then by
     * the text appearing inside an account name. Null input, missing import data or blank text all
     * give null.
     */
    public Account findMatchingAccount(Transaction.TransactionTransactionLine tl) {
        if(tl==null)
            return null;
        ImportData id = tl.getImportData();
        if(id==null)
            return null;
        String accountStr = id.getImportDataAccount();
        if(accountStr==null || accountStr.isEmpty()) {
            return null;
        }

        Account a = identifierAccount.get(accountStr);
        if(a!=null)
            return a;

        a = nameAccount.get(accountStr.toLowerCase());
        if(a!=null)
            return a;

        // Only the import-inside-name direction is tried. For example, "motor vehicle" matches
        // "motor vehicle expenses" at position 0 and returns at once; imported text of five
        // characters or fewer gets no partial match.
        int bestindex = 100;
        Account besta = null;

        if(accountStr!=null && accountStr.length()>5) {
            accountStr = accountStr.toLowerCase();
            Set<String> keySet = nameAccount.keySet();
            for(String key: keySet) {
                int index = key.indexOf(accountStr);
                if(index==0)
                    return nameAccount.get(key);
                else if(index>0 && index<bestindex) {
                    bestindex = index;
                    besta = nameAccount.get(key);
                }
            }
        }
        if(besta!=null)
            return besta;
        return null;
    }

    /**
     * The same three-step matching as findMatchingAccount, applied to provision identifiers and
     * names.
     */
    public Provision findMatchingProvision(Transaction.TransactionTransactionLine tl) {
        if(tl==null)
            return null;
        ImportData id = tl.getImportData();
        if(id==null)
            return null;
        String provisionStr = id.getImportDataProvision();
        if(provisionStr==null || provisionStr.isEmpty()) {
            return null;
        }

        Provision a = identifierProvision.get(provisionStr);
        if(a!=null)
            return a;

        a = nameProvision.get(provisionStr.toLowerCase());
        if(a!=null)
            return a;

        int bestindex = 100;
        Provision besta = null;

        if(provisionStr!=null && provisionStr.length()>5) {
            provisionStr = provisionStr.toLowerCase();
            Set<String> keySet = nameProvision.keySet();
            for(String key: keySet) {
                int index = key.indexOf(provisionStr);
                if(index==0)
                    return nameProvision.get(key);
                else if(index>0 && index<bestindex) {
                    bestindex = index;
                    besta = nameProvision.get(key);
                }
            }
        }
        if(besta!=null)
            return besta;
        return null;
    }


    /**
     * Applies the chosen option values to every selected line, recomputes tax as the calculate
     * setting asks, and saves each changed transaction once as import data. At least one value
     * must be chosen, unless the calculate setting is "true".
     */
    @FXML
    protected void applySelectedOptions() {
        try{
            String calcProvisionAmounts = calculateProvisionAmounts.getZalrotroElementValue();
            // For example, "false" gives calcblank=false and calcall=false, while "true" gives
            // calcblank=true and calcall=true; with calcall set, the blank-only branch below is
            // skipped.
            boolean calcblank = true;
            boolean calcall = false;
            if(calcProvisionAmounts!=null && calcProvisionAmounts.equals("false"))
                calcblank = false;
            else if(calcProvisionAmounts!=null && calcProvisionAmounts.equals("true"))
                calcall = true;

            ObservableList<Transaction.TransactionTransactionLine> selectedtrns = transactionTransactionLineTable.getSelectionModel().getSelectedItems();
            if(selectedtrns.size()==0)
                throw new Exception("You have not selected any transactions");
            String ci = counterpartyIdentifier.getZalrotroElementValue();
            String ai = accountIdentifier.getZalrotroElementValue();
            String pi = provisionIdentifier.getZalrotroElementValue();
            String tt = transactionTypeCombo.getZalrotroElementValue();
            String ra = reverseAmountCombo.getZalrotroElementValue();
            String di = getDivisionIdentifier();
            String ji = getJobIdentifier();
            // Division and job come from the overridable hooks, which return null on this page, so
            // here they never count as chosen values.
            if((tt==null || tt.isEmpty()) && (ci==null || ci.isEmpty()) && (ai==null || ai.isEmpty()) && (pi==null || pi.isEmpty()) && (di==null || di.isEmpty()) && (ji==null || ji.isEmpty()) && calcall==false)
                throw new Exception("Error you have not selected any values to apply");
            // The chosen provision's percentage is looked up once before the loop; an exception
            // here aborts before any line is changed.
            Double pipercent = null;
            if(pi!=null && !pi.isEmpty()) {
                Transaction pt = getProvisionTransaction(pi);
                Provision p = pt.getProvision();
                pipercent = p.getProvisionPercentageAsDouble();
            }
            boolean doreload = false;

            // Keyed by transaction number so a transaction whose lines are selected several times
            // is written once.
            HashMap<String, Transaction> changedTransactions = new HashMap();

            for(Transaction.TransactionTransactionLine ttl: selectedtrns){
                if(tt!=null && !tt.isEmpty()) {
                    String currenttt = ttl.getTransactionType();
                    if(currenttt!=null && !currenttt.isEmpty() && ra!=null && ra.equals("true")) {
                        // The first group (sales_invoice, cash_received, sales_quote,
                        // purchase_credit) is the receipt side. The amount is negated only when
                        // the new type is on the other side, so cash_payment -50 changed to
                        // cash_received becomes 50, and changing sales_invoice to cash_received
                        // leaves it alone.
                        if( ((currenttt.equals("sales_invoice") || currenttt.equals("cash_received") || currenttt.equals("sales_quote") || currenttt.equals("purchase_credit"))  && !(tt.equals("sales_invoice") || tt.equals("cash_received") || tt.equals("sales_quote") || tt.equals("purchase_credit")))
                               || (!(currenttt.equals("sales_invoice") || currenttt.equals("cash_received") || currenttt.equals("sales_quote") || currenttt.equals("purchase_credit")) && (tt.equals("sales_invoice") || tt.equals("cash_received") || tt.equals("sales_quote") || tt.equals("purchase_credit")) )
                        ) {
                            Double amt = ttl.getAmount();
                            if(amt!=null && !amt.equals(0d))
                                ttl.setAmount(-amt);
                        }

                    }
                    // The type is set after the sign check, which must read the line's previous
                    // type.
                    ttl.setTransactionType(tt);
                    changedTransactions.put(ttl.getTransaction().getTransactionNumber(),ttl.getTransaction());
                }
                if(ci!=null && !ci.isEmpty()) {
                    ttl.setCounterpartyIdentifier(ci);
                    changedTransactions.put(ttl.getTransaction().getTransactionNumber(),ttl.getTransaction());
                }
                if(ai!=null && !ai.isEmpty()) {
                    ttl.setAccountIdentifier(ai);
                    changedTransactions.put(ttl.getTransaction().getTransactionNumber(),ttl.getTransaction());
                }
                if(di!=null && !di.isEmpty()) {
                    ttl.getTransaction().setDivisionIdentifier(di);
                    changedTransactions.put(ttl.getTransaction().getTransactionNumber(),ttl.getTransaction());
                }
                if(ji!=null && !ji.isEmpty()) {
                    ttl.getTransactionLine().setJobIdentifier(ji);
                    changedTransactions.put(ttl.getTransaction().getTransactionNumber(),ttl.getTransaction());
                }
                if(pi!=null && !pi.isEmpty()) {
                    ttl.setProvisionIdentifier(pi);
                    changedTransactions.put(ttl.getTransaction().getTransactionNumber(),ttl.getTransaction());
                    // In blank-only mode, a line that already has a tax amount keeps it; for
                    // example, an empty tax on amount 110 at 10 percent becomes 11.
                    if(!calcall && calcblank) {
                        String tlpa = ttl.getProvisionAmountString();
                        if((tlpa==null || tlpa.isEmpty()) && pipercent!=null) {
                            try{
                                Double amount = ttl.getAmount();
                                // A null amount throws on unboxing; the catch only prints the
                                // trace, so the rest of the line's changes still apply.
                                ttl.setProvisionAmount(amount * pipercent / 100d);
                            } catch(Exception e) {
                                // dont need to set amount
                                e.printStackTrace();
                            }
                        }
                    }
                }

                // Recalculates tax from each line's own provision, so a selected line with a
                // different provision uses that provision's percentage rather than the chosen one.
                if(calcall) { // calculate all provision amounts
                    String tlpi = ttl.getProvisionIdentifier();
                    if(tlpi!=null && !tlpi.isEmpty()) {
                        try{
                            Double percent = pipercent;
                            if(!tlpi.equals(pi)) {
                                Transaction pt = getProvisionTransaction(tlpi);
                                Provision p = pt.getProvision();
                                percent = p.getProvisionPercentageAsDouble();
                            }
                            Double amount = ttl.getAmount();
                            if(amount!=null && percent!=null) {
                                ttl.setProvisionAmount(amount * percent / 100d);
                                changedTransactions.put(ttl.getTransaction().getTransactionNumber(),ttl.getTransaction());
                            }
                        } catch(Exception e) {
                            // dont need to set amount
                            e.printStackTrace();
                        }
                    }
                }

                if(ttl.getTransaction()==transaction)
                    doreload = true;
            }

            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();

            // Only the transactions changed by one of the option branches go into the saved
            // document.
            Document resultdocument = dBuilder.newDocument();
            Element xbrlEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
            xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
            resultdocument.appendChild(xbrlEl);
            Element businessEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:business");
            xbrlEl.appendChild(businessEl);
            for(Transaction t : changedTransactions.values())
                t.appendToElement(resultdocument,businessEl);
            ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
            result.loadDocumentElement(resultdocument,resultdocument.getDocumentElement());
            zalrotroAPI.saveImportData(result);
            transactionTransactionLineTable.refresh();

        } catch(Exception e) {
            e.printStackTrace();
            handleError(e);
        }

    }

    /**
     * Returns true when any line sits on an activity statement whose status is outside the listed
     * draft and pre-lodgement states. A failed lookup, a missing statement or a null status counts
     * as not lodged.
     */
    private boolean lodgedActivityStatementIsChangedTransaction(Transaction transaction) {
        if(transaction==null)
            return false;
        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
        for(int i=0;i<transaction.getTransactionLineCount();i++) {
            TransactionLine tl = transaction.getTransactionLine(i);
            String asNumber = tl.getActivityStatementNumber();
            if(asNumber!=null && !asNumber.isEmpty()) {
                ZalrotroTrnXBRL asTrn = null;
                try {
                    asTrn = zalrotroAPI.getActivityStatement(asNumber);
                } catch(Exception e) {
                }
                if(asTrn!=null) {
                    ActivityStatement as = asTrn.getActivityStatement();
                    if(as!=null) {
                        String status = as.getSBRDocumentStatus();
                        if(status!=null && !status.equals("created") && !status.equals("list_complete") && !status.equals("list_in_progress") && !status.equals("prefill_complete") && !status.equals("prefill_in_progress") && !status.equals("prelodge_complete") && !status.equals("prelodge_in_progress"))
                            return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Any line with a TPAR number blocks the transaction.
     */
    private boolean anyTPARIsChangedTransaction(Transaction transaction) {
        if(transaction==null)
            return false;
        for(int i=0;i<transaction.getTransactionLineCount();i++) {
            TransactionLine tl = transaction.getTransactionLine(i);
            String tparNumber = tl.getCounterpartyTPARNumber();
            if(tparNumber!=null && !tparNumber.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Any line linked to a super contribution blocks the transaction.
     */
    private boolean anySuperContributionIsChangedTransaction(Transaction transaction) {
        if(transaction==null)
            return false;
        for(int i=0;i<transaction.getTransactionLineCount();i++) {
            TransactionLine tl = transaction.getTransactionLine(i);
            String cscIdentifier = tl.getCounterpartySuperContributionIdentifier();
            if(cscIdentifier!=null && !cscIdentifier.isEmpty()) {
                return true;
            }
        }
        return false;
    }


    /**
     * A batch counts as locked when its status is anything other than "created"; a missing batch,
     * a failed lookup or a null status leaves the transaction editable.
     */
    private boolean transactionBatchIsLocked(Transaction transaction) {
        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();

        String trBi = null;
        if(transaction!=null) {
            Batch b = transaction.getBatch();
            if(b!=null) {
                trBi = b.getBatchIdentifier();
                if(trBi!=null && !trBi.isEmpty()) {
                    Transaction bt = null;
                    try {
                        bt = zalrotroAPI.getBatchTransaction(trBi);
                    } catch(Exception e) {
                    }
                    if(bt!=null) {
                        String status = bt.getBatchStatus();
                        if(status!=null && !status.equals("created"))
                            return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Rejects a transaction before posting: the lock checks come first, then a date is required,
     * then a counterparty, and then each line needs an account unless it carries a reconciliation
     * number.
     */
    protected void validateTransactionTransaction(Transaction transaction) throws Exception {
        if(transaction==null)
            throw new Exception("Error, transaction is null");

        if(lodgedActivityStatementIsChangedTransaction(transaction))
            throw new Exception("Error, one of the modified lines is on a lodged Activity Statment.");
        if(anyTPARIsChangedTransaction(transaction))
            throw new Exception("Error, one of the modified lines is on a TPAR.");
        if(anySuperContributionIsChangedTransaction(transaction))
            throw new Exception("Error, one of the modified lines is on a super contribution.");
        if(transactionBatchIsLocked(transaction))
            throw new Exception("Error, you cannot modify the transaction as it is on an authorised or lodged Batch.");

        LocalDate ld = transaction.getTransactionDateAsDate();
        if(ld==null)
            throw new Exception("Error, transaction date is blank or incorrect");

        String counterpartyIdentifier = transaction.getCounterpartyIdentifier();
        if(counterpartyIdentifier==null || counterpartyIdentifier.isEmpty())
            throw new Exception("Error, the transaction does not have a counterparty, select a counterparty");

        for(int i=0; i<transaction.getTransactionLineCount(); i++) {
            TransactionLine tl = transaction.getTransactionLine(i);
            String accountIdentifier = tl.getAccountIdentifier();
            if(accountIdentifier==null || accountIdentifier.isEmpty()) {
                String recnum = tl.getReconciliationNumber();
                if(recnum==null || recnum.isEmpty()) {
                    throw new Exception("Error a transaction line is missing an account");
                }
            }
        }
    }

    /**
     * Posts whole transactions: any transaction with one selected line is posted with all of its
     * rows, including rows hidden by the filter. All transactions are validated before any is
     * changed, so one failure leaves every transaction as it was.
     */
    private void postSelectedTransactionsE() throws Exception {
        ObservableList<Transaction.TransactionTransactionLine> selectedtrns = transactionTransactionLineTable.getSelectionModel().getSelectedItems();
        if(selectedtrns.size()==0)
            throw new Exception("You have not selected any transactions");
        Set<String> importids = new HashSet<>();
        HashSet<Transaction> trns = new HashSet<>();
        for(Transaction.TransactionTransactionLine ttl: selectedtrns)
            trns.add(ttl.getTransaction());
        List<Transaction.TransactionTransactionLine> selectedttls = new ArrayList<>();
        // Scans the full list rather than filteredItems so that every import row of each chosen
        // transaction is deleted with it.
        for(Transaction.TransactionTransactionLine ttl: transactionTransactionLineObservableList)
            if(trns.contains(ttl.getTransaction())) {
                importids.add(ttl.getImportDataIdentifier());
                selectedttls.add(ttl);
            }
        boolean clearform = false;
        for(Transaction t: trns) {
            validateTransactionTransaction(t);
            if(transaction==t)  // clear the current transaction once it is posted
                clearform = true;
            }
        // Each transaction is marked posted and its number cleared before saving.
        for(Transaction t: trns) {
            t.setTransactionStatus("posted");
            t.setTransactionNumber(null);
        }
        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
        Document resultdocument = dBuilder.newDocument();
        Element xbrlEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
        xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
        resultdocument.appendChild(xbrlEl);
        Element businessEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:business");
        xbrlEl.appendChild(businessEl);
        for(Transaction t : trns)
            t.appendToElement(resultdocument,businessEl);
        ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
        result.loadDocumentElement(resultdocument,resultdocument.getDocumentElement());
        // The transactions are saved before the import rows are deleted, so a failed save leaves
        // the import data in place.
        zalrotroAPI.saveTransaction(result);
        zalrotroAPI.deleteSelectedImportData(importids);
        transactionTransactionLineObservableList.removeAll(selectedttls);
        transactionTransactionLineTable.refresh();

        handleSuccess("Saved");
        if(clearform)
            transaction=null;
    }

    /**
     * After a successful post the whole page is reloaded through updateReport, so the combos and
     * table reflect the server's state.
     */
    @FXML
    private void postSelectedTransactions() {
        try{
            postSelectedTransactionsE();
            updateReport();
        } catch(Exception e) {
            handleError(e);
        }
    }

    /**
     * Null is treated as "no value", not zero: adding 5.0 and null gives 5.0, and two nulls give
     * null.
     */
    @Override
    protected Double addDouble(Double d1, Double d2) {
        if(d1==null)
            return d2;
        if(d2==null)
            return d1; 
        return d1 + d2;
    }

    /**
     * Sums only the rows passing the current filter. The totals start at 0, so they never become
     * null and show 0 when nothing is displayed.
     */
    protected void updateTotalAmount() {
        Double totalAmount = 0d;
        Double totalProvisionAmount = 0d;
        Double totalQuantity = 0d;
        if(filteredItems!=null){
            for(Transaction.TransactionTransactionLine ttl : filteredItems) { 
                totalAmount = addDouble(totalAmount,ttl.getAmount());
                totalProvisionAmount = addDouble(totalProvisionAmount,ttl.getProvisionAmount());
                totalQuantity = addDouble(totalQuantity,ttl.getQuantity());
            }
        }
        if(total_label!=null)
            total_label.setText("Total displayed amount: " + amountFormat.format(totalAmount) + ", total tax: " + amountFormat.format(totalProvisionAmount) + ", total quantity " + quantityFormat.format(totalQuantity));
    }

    /**
     * When a filter hides rows the heading gives the filter text and the counts, for example
     * "(displaying 12 of 40)".
     */
    protected String getPdfHeading() {
        int filteredsize = filteredItems.size();
        int allsize = transactionTransactionLineObservableList.size();
        if(filteredsize<allsize)
            return "Import data list " + business.getBusinessLegalName() + ", filter: " + lastSearchTextStr + " (displaying " + filteredsize + " of " + allsize + ")";
        else 
            return "Import data list " + business.getBusinessLegalName();}
    /**
     * The business legal name passes through fileSafeString before it becomes part of the file
     * name.
     */
    protected String getPdfFileName() {
        return "Import_data_list_" + sceneController.fileSafeString(business.getBusinessLegalName());
    }

    /**
     * Writes the sorted table rows to a landscape PDF, shows the heading once and repeats the
     * column headings on each page through the page callback, then lets the user choose where to
     * save and opens the file.
     */
    public void pdfCurrentPage(boolean includeBlanks) throws Exception{
        ZalrotroPDFWrapper gpw = sceneController.createZalrotroPDFWrapper();
        gpw.addPDPageLandscape();
        gpw.setColumns(10);

        // Columns 0 and 1 span the full 277 mm text width for headings; columns 2 to 9 run left to
        // right, for example column 5 starts at 120 mm and ends at 150 mm, before column 6 at 155
        // mm.
        gpw.setColumnLeftPosAndWidthMM(0, 20, 277); // heading
        gpw.setColumnLeftPosAndWidthMM(1, 20, 277);
        gpw.setColumnLeftPosAndWidthMM(2, 20, 20);
        gpw.setColumnLeftPosAndWidthMM(3, 40, 40);
        gpw.setColumnLeftPosAndWidthMM(4, 80, 40);
        gpw.setColumnLeftPosAndWidthMM(5, 120, 30);
        gpw.setColumnLeftPosAndWidthMM(6, 155, 40);
        gpw.setColumnLeftPosAndWidthMM(7, 195, 40);
        gpw.setColumnLeftPosAndWidthMM(8, 235, 30);
        gpw.setColumnLeftPosAndWidthMM(9, 265, 32);

        /* Fonts */

        gpw.setColumnFont(0, gpw.muliBoldFont); // heading
        gpw.setColumnFont(1, gpw.muliLightFont);

        gpw.setColumnFont(2, gpw.muliLightFont);
        gpw.setColumnFont(3, gpw.muliLightFont);
        gpw.setColumnFont(4, gpw.muliLightFont);
        gpw.setColumnFont(5, gpw.muliLightFont);
        gpw.setColumnFont(6, gpw.muliLightFont);
        gpw.setColumnFont(7, gpw.muliLightFont);
        gpw.setColumnFont(8, gpw.muliLightFont);
        gpw.setColumnFont(9, gpw.muliLightFont);

        gpw.prepareString(0,getPdfHeading(),true);

        gpw.drawStrings(10D);

        drawPDFColumnHeadings(gpw);

        // Registers this controller so newPDFPageAdded redraws the column headings whenever the
        // wrapper starts a new page.
        gpw.setAddPageCallback(this);

        // sortedList gives the same order as the table; each row uses the same column getters as
        // the cells, so bullet-marked import values appear in the PDF too.
        for(Transaction.TransactionTransactionLine ttl: sortedList) {
            gpw.prepareString(2,getTransactionDateColumnValue(ttl), true);
            gpw.prepareString(3,getCounterpartyColumnValue(ttl), true);
            gpw.prepareString(4,getCommentColumnValue(ttl), true);
            gpw.prepareString(5,getAmountColumnValue(ttl), true, "right");
            gpw.prepareString(6,getAccountColumnValue(ttl), true);
            gpw.prepareString(7,getProvisionColumnValue(ttl), true);
            gpw.prepareString(8,getProvisionAmountColumnValue(ttl), true, "right");
            gpw.prepareString(9,getQuantityColumnValue(ttl), true, "right");

            gpw.drawStrings(5D);
        }

        gpw.addFooter();

        // The rows are drawn before a file is chosen; cancelling the file choice throws and
        // discards the drawn document.
        File outputfile = sceneController.writeOpenPdfFile(getPdfFileName());
        if(outputfile==null) {
            throw new Exception("Error, no output file selected");
        }
        gpw.savePdfReport(outputfile);
        sceneController.desktopOpen(outputfile);
    }

    /**
     * Draws the column titles in bold, then switches columns 2 to 9 back to the light font so the
     * rows that follow are not bold.
     */
    private void drawPDFColumnHeadings(ZalrotroPDFWrapper gpw) throws Exception {
        /*  Headings */

        gpw.setColumnFont(2, gpw.muliBoldFont);
        gpw.setColumnFont(3, gpw.muliBoldFont);
        gpw.setColumnFont(4, gpw.muliBoldFont);
        gpw.setColumnFont(5, gpw.muliBoldFont);
        gpw.setColumnFont(6, gpw.muliBoldFont);
        gpw.setColumnFont(7, gpw.muliBoldFont);
        gpw.setColumnFont(8, gpw.muliBoldFont);
        gpw.setColumnFont(9, gpw.muliBoldFont);

        gpw.prepareString(2,transactionDateColumn.getText(),true);
        gpw.prepareString(3,transactionCounterpartyColumn.getText(),true);
        gpw.prepareString(4,transactionCommentColumn.getText(),true);
        gpw.prepareString(5,amountColumn.getText(),true, "right");
        gpw.prepareString(6,accountColumn.getText(),true);
        gpw.prepareString(7,provisionColumn.getText(),true);
        gpw.prepareString(8,taxAmountColumn.getText(),true, "right");
        gpw.prepareString(9,quantityColumn.getText(),true, "right");

        gpw.drawStrings(5D);

        /* Text */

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
        // Called by the wrapper on each new page so every page starts with column titles.
        drawPDFColumnHeadings(gpw);
    }

    /**
     * Both menu actions go through pdfCurrentPage(boolean) and report any failure through
     * handleError.
     */
    @Override
    public void pdfCurrentPage() {
        try{
            pdfCurrentPage(false);
        } catch(java.lang.Exception e) {
            handleError(e);
        }
    }

    @Override
    public void pdfCurrentPageWithBlanks() {
        try{
            pdfCurrentPage(true);
        } catch(java.lang.Exception e) {
            handleError(e);
        }
    }

    /**
     * Exports every loaded line in list order, not only the filtered rows, using the same column
     * getters as the table.
     */
    @Override
    public void csvCurrentPage(){
        try{
            String saveFileName = "Import_data_list_" + sceneController.fileSafeString(business.getBusinessLegalName()) + ".csv";
            File file = sceneController.writeOpenCsvFile(saveFileName);
            FileWriter fileWriter = new FileWriter(file);
            CSVWriter  w = new CSVWriter(fileWriter);
            try {
                // One array is reused for every row; writeNext writes it out before the next row
                // overwrites it.
                String[] nextLine = new String[8];
                nextLine[0] = transactionDateColumn.getText();
                nextLine[1] = transactionCounterpartyColumn.getText();
                nextLine[2] = transactionCommentColumn.getText();
                nextLine[3] = amountColumn.getText();
                nextLine[4] = accountColumn.getText();
                nextLine[5] = provisionColumn.getText();
                nextLine[6] = taxAmountColumn.getText();
                nextLine[7] = quantityColumn.getText();
            	w.writeNext(nextLine);
                for(Transaction.TransactionTransactionLine ttl: transactionTransactionLineObservableList) {
                    nextLine[0] = getTransactionDateColumnValue(ttl);
                    nextLine[1] = getCounterpartyColumnValue(ttl);
                    nextLine[2] = getCommentColumnValue(ttl);
                    nextLine[3] = getAmountColumnValue(ttl);
                    nextLine[4] = getAccountColumnValue(ttl);
                    nextLine[5] = getProvisionColumnValue(ttl);
                    nextLine[6] = getProvisionAmountColumnValue(ttl);
                    nextLine[7] = getQuantityColumnValue(ttl);
            		w.writeNext(nextLine);
                }
            } finally {
                // Flushing and closing in finally ensures the file is closed even when a row
                // fails; the file is opened for the user only after a complete write.
                w.flush();
                w.close();
            }
            sceneController.desktopOpen(file);
        } catch(java.lang.Exception e) {
            handleError(e);
        }
    }
}
