/*
 * Shared JavaFX controller base for screens that list transaction lines in a table, leaving it to
 * subclasses to fill the list and build the report in updateReport. initialize chains the backing
 * ObservableList through a FilteredList and a SortedList into the table, and installs cell
 * factories that turn counterparty, account and provision identifiers into names through master
 * files cached by the load methods. loadPage must run before displayPage so the business and scene
 * controller are set, and the load methods must run before rows are drawn or those cells stay
 * blank. A double-clicked row is routed to a sales, purchases or pay slip edit page, and
 * updateFilter replaces the list predicate with one built from the search text.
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

/**
 * Abstract base that also implements the PDF new-page callback, so each concrete subclass must
 * supply updateReport and whatever that callback interface requires; the shared state below is set
 * up in initialize and loadPage.
 */
public abstract class TransactionLineTableController extends ZalrotroAbstractController implements ZalrotroPDFWrapperNewPageCallback {  
    
    @FXML
    protected Hyperlink usersName;
    
    @FXML
    protected Hyperlink businessName;
    
    
    
    /**
     * Namespace-aware XML parser built in initialize with external entities, XInclude and entity
     * expansion turned off; it stays null if that setup threw, so users must not assume it exists.
     */
    protected DocumentBuilder dBuilder;   

    protected ZalrotroTrnXBRL zalrotroTrnXBRL = null;
       
    @FXML
    protected TableView transactionTransactionLineTable;
    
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
     * Backing list the subclasses fill; the table never shows it directly but through
     * filteredItems and then a SortedList, so rows added here appear filtered and sorted.
     */
    protected ObservableList<Transaction.TransactionTransactionLine> transactionTransactionLineObservableList = null;    
    /**
     * Holds the current predicate; starts as accept-all and is replaced by updateFilter, which
     * re-tests every line in the backing list.
     */
    protected FilteredList<Transaction.TransactionTransactionLine> filteredItems = null;
    
    
    /**
     * Read only once, when initialize builds displayDateFormatter, so changing it afterwards does
     * not change the date column; it prints day, short month name and four-digit year, with the
     * month text taken from the default locale.
     */
    protected String pattern = "dd MMM yyyy";    
    protected DateTimeFormatter displayDateFormatter; 
    
    @FXML
    protected Label total_label;
    
    /**
     * Currency format with two decimals and HALF_UP rounding, so 1234.5 prints as "$1,234.50" and
     * -12.5 as "-$12.50", since DecimalFormat puts the minus sign before the dollar prefix.
     */
    protected DecimalFormat amountFormat;
    
    /**
     * Up to six optional decimals with grouping, so 1.0 prints as "1" and 2.5 as "2.5", with any
     * seventh decimal rounded HALF_UP into the sixth.
     */
    protected DecimalFormat quantityFormat;
    
    /**
     * Currency without decimals, rounding HALF_UP, so 1234.5 prints as "$1,235".
     */
    protected DecimalFormat wholeDollarFormat;
    protected LocalDate lastLocalDate = null;
    
    
    /**
     * The three cached master files stay null until loadCounterpartyList, loadAccountList or
     * loadProvisionList runs; the lookup helpers return null while they are null, so the matching
     * cells show no text.
     */
    protected ZalrotroTrnXBRL counterpartyXBRL;
    protected ZalrotroTrnXBRL accountXBRL;
    protected ZalrotroTrnXBRL provisionXBRL;
    
    /**
     * Set by loadPage from ZalrotroAPI; displayPageE shows a fixed message in businessName while
     * it is null.
     */
    protected Business business;
   
    
    protected String lastSearchTextStr;
    
    /**
     * Builds the three number formats here rather than in initialize, so subclasses can use them
     * before the FXML fields are injected.
     */
    public TransactionLineTableController() {
        amountFormat = new DecimalFormat("$#,##0.00");
        amountFormat.setRoundingMode(RoundingMode.HALF_UP);
        
        quantityFormat = new DecimalFormat("#,##0.######");
        quantityFormat.setRoundingMode(RoundingMode.HALF_UP);
        
        wholeDollarFormat = new DecimalFormat("$#,##0");
        wholeDollarFormat.setRoundingMode(RoundingMode.HALF_UP);
    }
    
    
    /**
     * The date column is optional in the FXML; when present it becomes the only sort key, so the
     * table opens in date order through the SortedList comparator binding.
     */
    protected void initialiseSortOrder() {
        if(transactionDateColumn != null)
            transactionTransactionLineTable.getSortOrder().setAll(transactionDateColumn);        
    }
    
    
    /**
     * Installs a row factory whose rows are styled by transaction status and open the edit page on
     * double-click.
     */
    protected void initialiseTableRow() {
        transactionTransactionLineTable.setRowFactory(tv -> {
            // The row type is a subclass so updateItem can restyle the row each time JavaFX reuses
            // it for another line.
            TableRow<Transaction.TransactionTransactionLine> row = new TableRow<Transaction.TransactionTransactionLine>() {
                @Override
                protected final void updateItem(Transaction.TransactionTransactionLine item, boolean empty) {
                    super.updateItem(item, empty);
                    if (item != null) {                        
                        String status = item.getTransactionStatus();                        
                        // The style class is added for cancelled lines and removed otherwise,
                        // using removeAll so every copy added during earlier reuse is cleared;
                        // rows whose item is null keep whatever class they had.
                        if(status != null && status.equals("cancelled"))
                            getStyleClass().add("error_background");                        
                        else
                            getStyleClass().removeAll("error_background");
                    }
                }
            };            
            // A double-click on an empty row is ignored, since getItem would be null there and
            // gotoTransactionEdit reads the line's transaction.
            row.setOnMouseClicked(event -> {
                if (event.getClickCount() == 2 && (!row.isEmpty())) {
                    gotoTransactionEdit(row.getItem());                
                }
            });                   
            return row;
        });        
    }
    
    
    /**
     * Runs after FXML injection; the ordering matters because the sort order and cell factories
     * rely on the table and columns being injected, and the list chain must exist before
     * subclasses fill transactionTransactionLineObservableList.
     */
    @Override
    public void initialize() {
        super.initialize();
        
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            // Namespace awareness is turned on so elements can be matched by namespace URI when
            // dBuilder parses documents.
            dbFactory.setNamespaceAware(true);
            // Do not resolve external entities
            dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            // Parameter entities are turned off along with general entities, so DTD content
            // outside the document is not pulled in during parsing.
            dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbFactory.setXIncludeAware(false);
            dbFactory.setExpandEntityReferences(false);
            // Only reached if every feature call succeeded; a parser that rejects one of them
            // lands in the catch and dBuilder stays null.
            dBuilder = dbFactory.newDocumentBuilder();
        }
        catch(Exception e) {  
            // Failure here is reported but not rethrown, so the rest of initialize still builds
            // the table.
            handleError(e);
        }
        
        displayDateFormatter = DateTimeFormatter.ofPattern(pattern);
        
        // Wrap the ObservableList in a FilteredList (initially display all data).        
        transactionTransactionLineObservableList = FXCollections.observableArrayList();
        // The predicate p -> true lets every line through until updateFilter installs a real one.
        filteredItems = new FilteredList<>(transactionTransactionLineObservableList, p -> true);
        
        // Wrap the FilteredList in a SortedList.
        SortedList<Transaction.TransactionTransactionLine> sortedList = new SortedList<>(filteredItems);

        // Bind the SortedList comparator to the TableView comparator.
        transactionTransactionLineTable.setItems(sortedList);
        // Binding to the table comparator makes a click on a column header re-sort the SortedList;
        // the FilteredList and backing list keep their own order.
        sortedList.comparatorProperty().bind(transactionTransactionLineTable.comparatorProperty());
        
        // Called after setItems so the initial sort order is applied through the comparator just
        // bound.
        initialiseSortOrder();
        
        // The row factory is set before any rows are added so every row created gets the status
        // styling and double-click handler.
        initialiseTableRow();
        
        // Each column factory is installed only when that column exists in the FXML, so subclasses
        // can leave any of them out.
        if(transactionCounterpartyColumn != null) {            
            transactionCounterpartyColumn.setCellFactory(new Callback<TableColumn<Transaction.TransactionTransactionLine, String>, TableCell<Transaction.TransactionTransactionLine, String>>() {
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
                                // getItems here is the SortedList, so getIndex maps to the line
                                // shown in this row rather than its position in the backing list.
                                Transaction.TransactionTransactionLine t = getTableView().getItems().get(getIndex());
                                String id = t.getCounterpartyIdentifier();
                                boolean isset = false;
                                if(id != null) {
                                    try {
                                        // Looks the name up in the cached counterparty master
                                        // file; a null result, a thrown exception or a null
                                        // identifier all fall through to empty text.
                                        final Transaction ct = getCounterpartyTransaction(id);
                                        if (ct != null) {
                                            setText(ct.getCounterpartyLegalName());
                                            isset = true;
                                        } 
                                    }
                                    catch(Exception e) {
                                        
                                    }
                                }
                                // isset is needed because the lookup can fail in three ways and
                                // each one must clear text left from the row's previous line.
                                if(!isset)
                                    setText(null);
                            }
                        }
                    };
                    return cell;
                }
            });
        }
        
        // The cell value is the line's date; null dates and empty rows both show no text,
        // otherwise displayDateFormatter prints it.
        if(transactionDateColumn != null)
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
                            } else {
                                if(item == null) {
                                    setText(null);
                                }
                                else
                                    setText(displayDateFormatter.format(item));
                            }
                        }
                    };
                    return cell;
                }
            });
        
        
        // The amount column shows the line amount only for provisions with a GST classification
        // outside the list below, with the sign flipped for sales-side transaction types.
        if(amountColumn != null) {            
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
                            } else {
                                Transaction.TransactionTransactionLine t = getTableView().getItems().get(getIndex());
                                // The amount is tied to the provision, so a line without a
                                // provision identifier shows no amount even when the cell value is
                                // set.
                                String id = t.getProvisionIdentifier();
                                if(id == null)
                                    setText(null);
                                else {
                                    try {
                                        final Transaction ct = getProvisionTransaction(id);
                                        if (ct != null) {
                                            // Every branch below sets the text again, so the final
                                            // text is either empty or the formatted amount.
                                            setText(ct.getProvisionName());
                                            String basClass = ct.getProvisionGrossBASClassification();
                                            // A provision without a classification shows no
                                            // amount.
                                            if (basClass != null) {
                                                // Classifications whose amounts are not shown in this column
                                                if (basClass.equals("GST_Taxable_Sales")
                                                        || basClass.equals("Export_Sales")
                                                        || basClass.equals("GST_Free_Sales")
                                                        || basClass.equals("Input_Taxed_Sales")
                                                        || basClass.equals("Sales_Adjustments")
                                                        || basClass.equals("Capital_Purchases")
                                                        || basClass.equals("Non_Capital_Purchases")
                                                        || basClass.equals("Purchases_for_Input_Taxed_Sales")
                                                        || basClass.equals("Purchases_for_Input_Taxed_Sales_Capital")
                                                        || basClass.equals("GST_Free_Purchases")
                                                        || basClass.equals("GST_Free_Purchases_Capital")
                                                        || basClass.equals("Purchase_Adjustments")
                                                        || basClass.equals("Salaries_and_Wages")
                                                        || basClass.equals("PAYG_Withholding_Payable")
                                                        || basClass.equals("GST_Paid_to_ATO")
                                                        || basClass.equals("GST_Received_from_ATO")
                                                        || basClass.equals("PAYG_Withheld_Paid_to_ATO")
                                                        || basClass.equals("PAYG_Instalment_Accrued")
                                                        || basClass.equals("PAYG_Instalment_Paid_to_ATO")
                                                        || basClass.equals("Wine_Equalisation_Paid_to_ATO")
                                                        || basClass.equals("Luxury_Car_Tax_Paid_to_ATO")
                                                        || basClass.equals("Fuel_Tax_Credits_Refunded_from_ATO")
                                                        || basClass.equals("GST_Deferred_Liability_On_Import_Duty")) {
                                                    
                                                    // Amounts for the classifications listed above are
                                                    // left blank in this column.
                                                    setText(null);
                                                }
                                                else {
                                                    // The four listed types have their amount negated
                                                    // before formatting, so a sales_invoice line with
                                                    // amount -250.0 shows "$250.00"; a null transaction
                                                    // type throws here and the catch leaves the cell
                                                    // empty.
                                                    String transactionType = t.getTransactionType();
                                                    if(transactionType.equals("sales_invoice")
                                                            || transactionType.equals("sales_quote")
                                                            || transactionType.equals("cash_received")
                                                            || transactionType.equals("purchase_credit"))
                                                        setText(amountFormat.format(-item));
                                                    else
                                                        setText(amountFormat.format(item));
                                                }
                                            }
                                            else {
                                                setText(null);
                                            }
                                        } 
                                        else {
                                            setText(null);
                                        }
                                    }
                                    catch(Exception e) {
                                        // Any failure during lookup or formatting leaves the cell
                                        // empty rather than showing text from a previous line.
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
        
        // The tax column uses the same provision lookup and excluded classifications as the amount
        // column, but for a few classifications derives the tax from the line's gross amount.
        if(taxAmountColumn != null) {            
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
                            } else {
                                Transaction.TransactionTransactionLine t = getTableView().getItems().get(getIndex());
                                String id = t.getProvisionIdentifier();
                                if(id == null)
                                    setText(null);
                                else {
                                    try {
                                        final Transaction ct = getProvisionTransaction(id);
                                        if (ct != null) {
                                            
                                            // Unlike the amount column, this path never sets the
                                            // provision name, so the cell shows only the amount or
                                            // nothing.
                                            String basClass = ct.getProvisionGrossBASClassification();
                                            if (basClass != null) {
                                                // Classifications whose amounts are not shown in this column
                                                if (basClass.equals("GST_Taxable_Sales")
                                                        || basClass.equals("Export_Sales")
                                                        || basClass.equals("GST_Free_Sales")
                                                        || basClass.equals("Input_Taxed_Sales")
                                                        || basClass.equals("Sales_Adjustments")
                                                        || basClass.equals("Capital_Purchases")
                                                        || basClass.equals("Non_Capital_Purchases")
                                                        || basClass.equals("Purchases_for_Input_Taxed_Sales")
                                                        || basClass.equals("Purchases_for_Input_Taxed_Sales_Capital")
                                                        || basClass.equals("GST_Free_Purchases")
                                                        || basClass.equals("GST_Free_Purchases_Capital")
                                                        || basClass.equals("Purchase_Adjustments")
                                                        || basClass.equals("Salaries_and_Wages")
                                                        || basClass.equals("PAYG_Withholding_Payable")
                                                        || basClass.equals("GST_Paid_to_ATO")
                                                        || basClass.equals("GST_Received_from_ATO")
                                                        || basClass.equals("PAYG_Withheld_Paid_to_ATO")
                                                        || basClass.equals("PAYG_Instalment_Accrued")
                                                        || basClass.equals("PAYG_Instalment_Paid_to_ATO")
                                                        || basClass.equals("Wine_Equalisation_Paid_to_ATO")
                                                        || basClass.equals("Luxury_Car_Tax_Paid_to_ATO")
                                                        || basClass.equals("Fuel_Tax_Credits_Refunded_from_ATO")
                                                        || basClass.equals("GST_Deferred_Liability_On_Import_Duty")) {
                                                    
                                                    // Tax is left blank for the same listed
                                                    // classifications as the amount column.
                                                    setText(null);
                                                }
                                                else {
                                                    // Gross amount comes from the line itself while item
                                                    // is the tax column value; a null gross amount
                                                    // throws on unboxing for the special classifications
                                                    // below and the catch empties the cell.
                                                    Double grossAmount = t.getAmount();
                                                    String transactionType = t.getTransactionType();
                                                    if(transactionType.equals("sales_invoice")
                                                            || transactionType.equals("sales_quote")
                                                            || transactionType.equals("cash_received")
                                                            || transactionType.equals("purchase_credit")) {
                                                        // Both values are negated together for the four
                                                        // sales-side types, so the subtraction below keeps a
                                                        // consistent sign.
                                                        grossAmount = -grossAmount;
                                                        item = -item;
                                                    }
                                                    // For these classifications the tax is the gross amount less the line amount
                                                    if (basClass.equals("Wine_Equalisation_Tax_Claimable_Credits")
                                                            || basClass.equals("Wine_Equalisation_Tax_Liability")
                                                            || basClass.equals("Luxury_Car_Tax_Claimable_Credits")
                                                            || basClass.equals("Luxury_Car_Tax_Liability")
                                                            || basClass.equals("Fuel_Tax_Overclaimed_Credits")
                                                            || basClass.equals("Fuel_Tax_Claimable_Credits")) {
                                                        // Example: a sales_invoice with gross 110.0 and cell
                                                        // value 100.0 becomes -110.0 and -100.0, so item is
                                                        // -110.0 - (-100.0) = -10.0 and prints as "-$10.00";
                                                        // other classifications print item unchanged.
                                                        item = grossAmount - item;
                                                    }
                                                    setText(amountFormat.format(item));
                                                
                                                }
                                            }
                                            else {
                                                setText(null);
                                            }
                                        } 
                                        else {
                                            setText(null);
                                        }
                                    }
                                    catch(Exception e) {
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
        
        // Shows the account name found through the cached account master file; a missing
        // identifier, missing entry or exception gives empty text.
        if(accountColumn != null) {            
            accountColumn.setCellFactory(new Callback<TableColumn<Transaction.TransactionTransactionLine, Account>, TableCell<Transaction.TransactionTransactionLine, Account>>() {
                @Override
                public TableCell call(final TableColumn<Transaction.TransactionTransactionLine, Account> param) {
                    final TableCell<Transaction.TransactionTransactionLine, Account> cell = new TableCell<Transaction.TransactionTransactionLine, Account>() {

                        @Override
                        public void updateItem(Account item, boolean empty) {

                            super.updateItem(item, empty);
                            setGraphic(null);
                            if (empty) {
                                setText(null);
                            } else {
                                Transaction.TransactionTransactionLine t = getTableView().getItems().get(getIndex());
                                String id = t.getAccountIdentifier();
                                if(id == null)
                                    setText(null);
                                else {
                                    try {
                                        final Transaction ct = getAccountTransaction(id);
                                        if (ct != null) {
                                            setText(ct.getAccountName());
                                        } else {
                                            setText(null);
                                        }
                                    }
                                    catch(Exception e) {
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
        
        // Shows the provision name from the cached provision master file; as with accounts, every
        // failed lookup clears the cell.
        if(provisionColumn != null) {            
            provisionColumn.setCellFactory(new Callback<TableColumn<Transaction.TransactionTransactionLine, Provision>, TableCell<Transaction.TransactionTransactionLine, Provision>>() {
                @Override
                public TableCell call(final TableColumn<Transaction.TransactionTransactionLine, Provision> param) {
                    final TableCell<Transaction.TransactionTransactionLine, Provision> cell = new TableCell<Transaction.TransactionTransactionLine, Provision>() {

                        @Override
                        public void updateItem(Provision item, boolean empty) {

                            super.updateItem(item, empty);
                            setGraphic(null);
                            if (empty) {
                                setText(null);
                            } else {
                                Transaction.TransactionTransactionLine t = getTableView().getItems().get(getIndex());
                                String id = t.getProvisionIdentifier();
                                if(id == null)
                                    setText(null);
                                else {
                                    try {
                                        final Transaction ct = getProvisionTransaction(id);
                                        if (ct != null) {       
                                            setText(ct.getProvisionName());
                                        } else {
                                            setText(null);
                                        }
                                    }
                                    catch(Exception e) {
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
        
        
        // Multiple selection lets subclasses act on several selected lines at once.
        transactionTransactionLineTable.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
    }
    

    
    /**
     * Fills the header links; sceneController must already be set by loadPage or this call throws,
     * which displayPage reports.
     */
    @Override
    public void displayPageE() throws Exception {              
        super.displayPageE();                       
        
        usersName.setText(sceneController.getFASIdentityFullName());
        
        if(business == null)
            businessName.setText("Business master file info is missing");
        else
            businessName.setText(business.getBusinessPreferredName());
        
    }
  
    
    /**
     * Draws the header first and then calls the subclass report; if displayPageE throws,
     * updateReport is skipped and the error goes to handleError.
     */
    @Override
    public void displayPage() {
        try {
            displayPageE(); 
            
            updateReport();
        }
        catch(Exception e) {
            handleError(e);
        }
    }
    
    
    /**
     * Subclasses rebuild the table contents and totals here each time the page is displayed.
     */
    abstract protected void updateReport();
    
    
    /**
     * Records the scene controller through the superclass and fetches the business from the API;
     * displayPage depends on both.
     */
    @Override
    public void loadPage(FAS3Desktop.SceneController sceneController, Map<String, String> params) throws Exception {
        
        super.loadPage(sceneController, params);
        
        // Checked after super.loadPage because the superclass is what stores sceneController.
        if(this.sceneController == null) {
            throw new Exception("Scene controller is required");
        }                
        ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();        
        business = zalrotroAPI.getBusiness();
        
    }
    
        
    /**
     * Opens the pay slip editor, choosing the STP2 page when the transaction's batch has batch
     * type STP2; params carry only the identifiers that are present and non-empty.
     */
    protected void gotoPaySlipEdit(Transaction transaction) {
        try {            
            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();            
            HashMap<String, String> params = new HashMap<String, String>();         
            String batchIdentifier = transaction.getBatchIdentifier();
            String batchType = null;
            if(batchIdentifier != null && !batchIdentifier.isEmpty()) {
                params.put("batchIdentifier", batchIdentifier);
                // The batch type needs a second lookup by batch identifier; without a batch
                // identifier batchType stays null and the standard pay slip page is used.
                Transaction batchTransaction = zalrotroAPI.getBatchTransaction(batchIdentifier); 
                batchType = batchTransaction.getBatchType();    
            }
            String transactionNumber = transaction.getTransactionNumber();
            if(transactionNumber != null && !transactionNumber.isEmpty())            
                params.put("transactionNumber", transactionNumber);
            
            if(batchType != null && batchType.equals("STP2"))
                sceneController.displayPage("BatchPaySlipEditSTP2ActivityStatement.fxml", params); 
            else
                sceneController.displayPage("BatchPaySlipEditActivityStatement.fxml", params);
        }
        catch(Exception e) {            
            // Any failure, including a failed API lookup, is reported and the current page stays
            // displayed.
            handleError(e);            
        }
    }
    
    
    
    /**
     * A null transaction opens an empty purchases entry page with this page's own params;
     * otherwise a batched transaction goes to the batch editor and an unbatched one to the
     * purchases page.
     */
    protected void gotoTransactionEditPurchases(Transaction transaction) {
        
        try {
            
            if(transaction == null) {
                // New invoice
                sceneController.displayPage("ActivityStatementTransactionPurchases.fxml", this.params);
                return;
            }
        

            // A fresh map is built so the identifiers of this transaction do not leak into
            // this.params.
            HashMap<String, String> params = new HashMap<String, String>();
            String batchIdentifier = transaction.getBatchIdentifier();
            if(batchIdentifier != null && !batchIdentifier.isEmpty())
                params.put("batchIdentifier", batchIdentifier);
            String transactionNumber = transaction.getTransactionNumber();
            if(transactionNumber != null && !transactionNumber.isEmpty())
                params.put("transactionNumber", transactionNumber);        
            // The batch identifier decides the page even when no transaction number was found, so
            // the batch editor can open with only batchIdentifier.
            if(batchIdentifier != null && !batchIdentifier.isEmpty()) { 
                sceneController.displayPage("BatchTransactionEditActivityStatement.fxml", params);
            }
            else
                sceneController.displayPage("ActivityStatementTransactionPurchases.fxml", params);
        }
        catch(Exception e) {            
            handleError(e);            
        }
    }
    
    
    
    /**
     * Mirrors gotoTransactionEditPurchases for sales: null opens a new sales entry with this
     * page's params, batched lines open the batch editor, others the sales page.
     */
    protected void gotoTransactionEditSales(Transaction transaction) {
        
        try {
            
            if(transaction == null) {
                // New invoice
                sceneController.displayPage("ActivityStatementTransactionSales.fxml", this.params);
                return;
            }
        

            HashMap<String, String> params = new HashMap<String, String>();
            String batchIdentifier = transaction.getBatchIdentifier();
            if(batchIdentifier != null && !batchIdentifier.isEmpty())
                params.put("batchIdentifier", batchIdentifier);
            String transactionNumber = transaction.getTransactionNumber();
            if(transactionNumber != null && !transactionNumber.isEmpty())
                params.put("transactionNumber", transactionNumber);        
            if(batchIdentifier != null && !batchIdentifier.isEmpty())
                sceneController.displayPage("BatchTransactionEditActivityStatement.fxml", params);
            else
                sceneController.displayPage("ActivityStatementTransactionSales.fxml", params);
        }
        catch(Exception e) {            
            handleError(e);            
        }
    }
    
    
    
    /**
     * Routes by transaction type: pay_slip to the pay slip editor, sales_invoice, sales_credit and
     * cash_received to the sales editor, and every other type, including null, to the purchases
     * editor.
     */
    protected void gotoTransactionEdit(Transaction transaction) {
        
        // transaction must not be null here, since its type is read before any check; the
        // double-click handler meets this only when the line's transaction is set.
        String tt = transaction.getTransactionType();  
        if(tt != null && tt.equals("pay_slip")) {
            gotoPaySlipEdit(transaction);
            return;            
        }
        
        if(tt != null && (tt.equals("sales_invoice") || tt.equals("sales_credit") || tt.equals("cash_received")))
            gotoTransactionEditSales(transaction);
        else
            gotoTransactionEditPurchases(transaction);
            
    }
    
    
    
    /**
     * Used by the row double-click handler, which passes the row's line; the owning transaction
     * decides which editor opens.
     */
    protected void gotoTransactionEdit(Transaction.TransactionTransactionLine ttl) {
        gotoTransactionEdit(ttl.getTransaction());
    }
    
    
    
    /**
     * Loads the counterparty master file into counterpartyXBRL so the counterparty column can show
     * names; it throws if loadPage has not set the scene controller.
     */
    protected void loadCounterpartyList() throws Exception {
            
        if(sceneController == null) {
            throw new Exception("Scene controller is required");
        }                
        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();    
        counterpartyXBRL = zalrotroAPI.getZalrotroTrnXBRLCounterparty();
        
    }
    
    
    
    /**
     * Caches the account master file for the account column; like the other loaders it needs
     * sceneController set first.
     */
    protected void loadAccountList() throws Exception {
            
        if(sceneController == null) {
            throw new Exception("Scene controller is required");
        }                
        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();    
        accountXBRL = zalrotroAPI.getZalrotroTrnXBRLAccount();   
        
    }
    
    
    
    /**
     * Caches the provision master file used by the amount, tax and provision columns and by
     * getProvisionMasterfileCached.
     */
    protected void loadProvisionList() throws Exception {
            
        if(sceneController == null) {
            throw new Exception("Scene controller is required");
        }                
        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();    
        provisionXBRL = zalrotroAPI.getZalrotroTrnXBRLProvision();
        
    }
  
   
        
    /**
     * Returns null while the counterparty master file is not loaded, so the column shows no name
     * instead of throwing.
     */
    protected Transaction getCounterpartyTransaction(String counterpartyIdentifier) {
        
        if(counterpartyXBRL == null)
            return null;
        
        return counterpartyXBRL.getCounterpartyTransaction(counterpartyIdentifier);               

    }    
    
    
    
    /**
     * Returns null until loadAccountList has run, which leaves the account cells empty.
     */
    protected Transaction getAccountTransaction(String accountIdentifier) {
        
        if(accountXBRL == null)
            return null;
        
        return accountXBRL.getAccountTransaction(accountIdentifier);                                     
        
    }    
    
    
    
    /**
     * Shared by three column factories; a null provision master file leaves all three blank.
     */
    protected Transaction getProvisionTransaction(String provisionIdentifier) {
        
        if(provisionXBRL == null)
            return null;
        
        return provisionXBRL.getProvisionTransaction(provisionIdentifier); 
        
    }
    
    
    
    /**
     * Gives subclasses the provision master file without a new API call; the result is null until
     * loadProvisionList runs.
     */
    protected ZalrotroTrnXBRL getProvisionMasterfileCached() {        
        return provisionXBRL;
    } 
    
    
    
    /**
     * Default rule hides cancelled and draft lines and keeps lines with any other or a null
     * status; subclasses may override it to change which lines count.
     */
    protected boolean checkFilter(Transaction.TransactionTransactionLine ttl) {
        
        String status = ttl.getTransactionStatus();
        
        if(status != null && (status.equals("cancelled") || status.equals("draft")))
            return false;
        
        return true;
        
    }
    
    
    
    /**
     * Does nothing until initialize has created filteredItems; the API is fetched once and
     * captured by the predicate.
     */
    protected void updateFilter(String newValue) {
        
        if(filteredItems == null)
            return;
        
        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
        
        // Replacing the predicate makes the FilteredList re-test every line, and the lambda
        // captures newValue, so each call needs the complete current search text. Lookups here go
        // through ZalrotroAPI rather than the cached XBRL fields, so the filter works even if the
        // load methods were never called.
        filteredItems.setPredicate(ttl -> {
            // Status filtering comes first, so a cancelled or draft line stays hidden even when
            // the search text matches it.
            if(!checkFilter(ttl))
                return false;
            
            // If filter text is empty, display all.
            if (newValue == null || newValue.isEmpty()) {
                return true;
            }

            // Compare comment, counterparty, account and provision names with filter text.
            String transactionComment = ttl.getTransactionCommentLineComment();
            // Matching is a case-insensitive substring test, so the search text "rent" matches the
            // comment "Office Rent"; the same test is used for the three names below.
            if (transactionComment != null && transactionComment.toLowerCase().contains(newValue.toLowerCase())) {
                return true; // Filter matches comment.
            }

            // Counterparty, account and provision names are tried in that order, and a lookup
            // failure in the first two falls through to the next field.
            String cid = ttl.getCounterpartyIdentifier();        
            if(cid != null && !cid.isEmpty()) {
                try {
                    final Transaction ct = zalrotroAPI.getCounterpartyTransaction(cid);
                    if (ct != null) {
                        String cname = ct.getCounterpartyLegalName();
                        if (cname != null && !cname.isEmpty() && cname.toLowerCase().contains(newValue.toLowerCase())) {
                            return true; // Filter matches counterparty.
                        }
                    }
                }
                catch(Exception e) {

                }
            }

            String aid = ttl.getAccountIdentifier();        
            if(aid != null && !aid.isEmpty()) {
                try {
                    final Transaction at = zalrotroAPI.getAccountTransaction(aid);
                    if (at != null) {
                        String aname = at.getAccountName();
                        if (aname != null && !aname.isEmpty() && aname.toLowerCase().contains(newValue.toLowerCase())) {
                            return true; // Filter matches account.
                        }
                    }
                }
                catch(Exception e) {

                }
            }

            // The provision test is the last chance to match: a line with no provision identifier,
            // no provision entry or a failed lookup is hidden at this point.
            String pid = ttl.getProvisionIdentifier();        
            if(pid != null && !pid.isEmpty()) {
                try {
                    final Transaction pt = zalrotroAPI.getProvisionTransaction(pid);
                    if (pt != null) {
                        String pname = pt.getProvisionName();
                        if (pname != null && !pname.isEmpty() && pname.toLowerCase().contains(newValue.toLowerCase())) {
                            return true; // Filter matches provision.
                        }
                    } else {
                        return false;
                    }
                }
                catch(Exception e) {
                    return false;
                }
            }
            else return false;

            // Reached when the provision name exists but does not contain the search text.
            return false; // Does not match.            
        });        
        
    }
    
    
    /**
     * Null acts as nothing to add: addDouble(null, 5.0) is 5.0, and null is returned only when
     * both are null.
     */
    protected Double addDouble(Double one, Double two) {
        if(one == null)
            return two;
        if(two == null)
            return one;
        return (one + two);
    }
    
    
    /**
     * Null counts as zero only when the other side is present: subtractDouble(null, 5.0) is -5.0,
     * subtractDouble(5.0, null) is 5.0, and two nulls give null.
     */
    protected Double subtractDouble(Double one, Double two) {
        if(one == null && two == null)
            return null;
        if(one == null && two != null) {
            return -two;
        }
        if(one != null && two == null) {
            return one;
        }
        return (one - two);
    }
    
    
    /**
     * Adds the value for one key across two totals maps through addDouble, so a key found in only
     * one map gives that value and a key in neither gives null.
     */
    protected Double twoTotals(HashMap<String, Double> totalOne, HashMap<String, Double> totalTwo, String key) {
        return (addDouble(totalOne.get(key), totalTwo.get(key)));
    }
    
}
