/*
 * Drives a JavaFX page that lists the transaction lines posted to one account. The page offers
 * date, counterparty and provision filters, running totals, bulk edits of selected lines, and PDF
 * and CSV export. loadPage resolves the account and sets the sign multiplier, then displayPageE
 * fills the filter combos and calls updateReport. updateReport queries the lines on a worker
 * thread and hands them to displayReport on the FX thread. Lines flow from an observable list
 * through a filtered list to a sorted list bound to the table's sort order, and the exports read
 * that same sorted list. Selection is kept as "transactionNumber,lineNumber" keys in selectedRows,
 * so it survives reloads, and applySelectedOptions validates every selected line before saving
 * rebuilt copies of their transactions.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Account;
import au.com.zalrotro.trn.ActivityStatement;
import au.com.zalrotro.trn.Batch;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.Provision;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.trn.TransactionLine;
import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;
import au.com.zalrotro.widget.ZalrotroLabelComboAutocomplete;
import au.com.zalrotro.widget.ZalrotroLabelDate;
import au.com.zalrotro.widget.ZalrotroPDFWrapper;
import au.com.zalrotro.widget.ZalrotroPDFWrapperNewPageCallback;

import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileWriter;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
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
import javafx.util.Pair;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Implements the PDF new-page callback so that newPDFPageAdded can redraw the column headings on
 * each page the wrapper adds during pdfCurrentPage.
 */
public class IncomeAndExpenditureAccountDetailController extends ZalrotroAbstractController implements ZalrotroPDFWrapperNewPageCallback{

    @FXML
    protected Hyperlink usersName;

    @FXML
    protected Hyperlink businessName;

    @FXML
    protected TableView<Transaction.TransactionTransactionLine> incomeAndExpenditure;

    @FXML
    protected TableColumn dateColumn;

    @FXML
    protected TableColumn counterpartyNameColumn;

    @FXML
    protected TableColumn detailCommentColumn;

    @FXML
    protected TableColumn provisionNameColumn;

    @FXML
    protected TableColumn provisionAmountColumn;

    @FXML
    protected TableColumn netAmountColumn;

    @FXML
    protected TableColumn quantityColumn;

    @FXML
    protected TableColumn amountColumn;

    @FXML
    protected ZalrotroLabelDate filterFromDate;

    @FXML
    protected ZalrotroLabelDate filterToDate;

    /**
     * Read by searchForText to decide whether any transactions are shown. applySelectedOptions
     * declares a local variable of the same name, so the bulk update never assigns this field.
     */
    protected ZalrotroTrnXBRL zalrotroTrnXBRL = null;

    /**
     * Display dates render as a two-digit day, a three-letter month and a four-digit year, e.g.
     * "05 Mar" followed by the year. csvpattern gives ISO year-month-day order. The formatters are
     * built from these strings in the constructor, so changing a pattern after construction has no
     * effect.
     */
    protected String pattern = "dd MMM yyyy";
    protected String csvpattern = "yyyy-MM-dd";
    protected DateTimeFormatter displayDateFormatter;
    protected DateTimeFormatter csvDateFormatter;

    /**
     * Set in loadPage from the API. Its master file supplies the default ledger dates in
     * displayFromToDates, its preferred name fills the header link, and its legal name goes into
     * the PDF heading and file names.
     */
    protected Business business;

    protected DecimalFormat amountFormat;

    protected DecimalFormat quantityFormat;

    protected DecimalFormat csvAmountFormat;

    /**
     * Constant set of counterparty transactions loaded by loadCounterpartyList. Table cells, the
     * PDF, the CSV and the PDF heading resolve counterparty names through it, and get null or the
     * raw id while it is null.
     */
    protected ZalrotroTrnXBRL counterpartyXBRLConst;

    protected ZalrotroTrnXBRL provisionXBRLConst;

    protected ZalrotroTrnXBRL accountXBRLConst;

    /**
     * Transaction lists taken from the constant sets. The display*List methods turn them into
     * id/name pairs for the filter and bulk combos.
     */
    protected List<Transaction> counterpartyList;

    protected List<Transaction> provisionList;

    protected List<Transaction> accountList;

    @FXML
    protected ZalrotroLabelComboAutocomplete filterCounterpartyIdentifier;

    @FXML
    protected ZalrotroLabelComboAutocomplete filterProvisionIdentifier;

    /**
     * Filter values of the last successful loadReport. The navigation methods pass them on as page
     * params so the next page can restore them. The PDF heading and the CSV title also report
     * them.
     */
    protected String lastSearchTextStr;

    protected LocalDate lastFromDate;

    protected LocalDate lastToDate;

    protected String lastCounterpartyIdentifier;

    protected String lastProvisionIdentifier;

    /**
     * Chain built in initialize: this list holds the loaded lines, filteredItems views it, and
     * sortedList orders that view by the table's comparator. Only this base list is ever written
     * to; the other two follow it automatically.
     */
    protected ObservableList<Transaction.TransactionTransactionLine> transactionLineObservableList = null;

    protected FilteredList<Transaction.TransactionTransactionLine> filteredItems = null;

    protected SortedList<Transaction.TransactionTransactionLine> sortedList = null;

    /**
     * Namespace-aware XML builder created in initialize. applySelectedOptions serialises each
     * selected transaction into a fresh document from it, so a failure to build it leaves bulk
     * edits unable to run.
     */
    protected DocumentBuilder dBuilder;

    /**
     * Both money and quantity formats round half up. For example 0.125 shows as "$0.13", and
     * -1234.5 shows as "-$1,234.50" because DecimalFormat puts the minus sign before the "$"
     * prefix. Quantities keep up to six decimals and drop trailing zeros, so 2.5 shows "2.5" and
     * 1000 shows "1,000".
     */
    public IncomeAndExpenditureAccountDetailController(){
        amountFormat = new DecimalFormat("$#,##0.00");
        amountFormat.setRoundingMode(RoundingMode.HALF_UP);
        quantityFormat = new DecimalFormat("#,##0.######");
        quantityFormat.setRoundingMode(RoundingMode.HALF_UP);
        displayDateFormatter = DateTimeFormatter.ofPattern(pattern);
        csvDateFormatter = DateTimeFormatter.ofPattern(csvpattern);
    }

    /**
     * Date is the primary sort key and counterparty name breaks ties. A layout without a
     * counterparty column sorts by date alone, and one without a date column keeps whatever order
     * the table already had.
     */
    protected void setupIncomeAndExpenditureTableSortOrder(){
        if((counterpartyNameColumn != null) && (dateColumn != null)) {
            incomeAndExpenditure.getSortOrder().setAll(dateColumn, counterpartyNameColumn);
        }else if(dateColumn != null){
            incomeAndExpenditure.getSortOrder().setAll(dateColumn);
        }
    }

    public void setupIncomeAndExpenditureTable(){
        // Every row gets a click handler. A double-click on a filled row opens the line's whole
        // transaction in the editor that matches its type, through gotoEdit.
        incomeAndExpenditure.setRowFactory(tv -> {
                TableRow<Transaction.TransactionTransactionLine> row = new TableRow<Transaction.TransactionTransactionLine>() {

                };
                row.setOnMouseClicked(event -> {
                    if (event.getClickCount() == 2 && (!row.isEmpty())) {
                        Transaction.TransactionTransactionLine reportItem = row.getItem();
                        if(reportItem != null) {
                            //open the transaction for editing
                            Transaction t = reportItem.getTransaction();
                            if(t != null){
                                gotoEdit(t);
                            }
                        }
                    }
                    // Any click, single or double, restarts the lock timeout so that browsing the
                    // table counts as activity. Errors while restarting are swallowed so the click
                    // itself never fails.
                    if(sceneController != null) {
                        try {
                            sceneController.restartLockTimeout();  //restart the timeout
                        }catch(Exception e){}
                    }
                });
                return row;
            });
            // This is also called again at the end of initialize. Because setAll replaces the sort
            // order rather than adding to it, the repeat leaves the same order in place.
            setupIncomeAndExpenditureTableSortOrder();
    }

    //standard menu methods

    @FXML
    public void gotoBusinessMenu(){
        try{
            // Navigation passes null params, so the business menu opens with no filters. Any
            // failure is reported through handleError rather than thrown.
            sceneController.displayPage("BusinessMenu.fxml", null);
        }catch(Exception e){
            handleError(e);
        }
    }

    /**
     * Returns true when the line fed an activity statement whose status is "lodge_complete" or
     * "lodge_in_progress" and the proposed values would change what was reported. Any other
     * status, or a missing statement or status, means the line stays editable. Lookup failures are
     * thrown to the caller rather than treated as allowed.
     */
    protected boolean lodgedActivityStatementIsChangedTransaction(Transaction.TransactionTransactionLine ttl, String provisionIdentifier, Double amount, Double provisionAmount) throws Exception{
        if(ttl == null){
            return false;
        }
        String asn = ttl.getActivityStatementNumber();
        if(asn == null || asn.isEmpty()){
            return false;
        }
        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
        ZalrotroTrnXBRL asg = zalrotroAPI.getActivityStatement(asn);
        if(asg == null){
            return false;
        }
        ActivityStatement as = asg.getActivityStatement();
        if(as == null){
            return false; //no lodge information, editable
        }
        String status = as.getSBRDocumentStatus();
        if (status == null) {
            return false; //no lodge status, editable
        }
        if ( (!status.equals("lodge_complete")) &&
                (!status.equals("lodge_in_progress"))){
            return false; //not a successfully lodged document, editable
        }
        String ttlProvisionIdentifier = ttl.getProvisionIdentifier();
        // Zero and null count as the same amount. An original of 0.0 against a new null is no
        // change, while 100.0 against null is a change. Two non-zero values must match exactly, so
        // 100.0 against 100.01 is a change.
        if((ttlProvisionIdentifier != null) && (!ttlProvisionIdentifier.isEmpty())){
            //has provision
            //validate provision codes are identical
            Double ta = ttl.getAmount();
            if((!(amount == null || amount.equals(0.0))) &&
                    (ta == null || ta.equals(0.0))){
                return true;
            }
            if((!(ta == null || ta.equals(0.0))) &&
                    (amount == null || amount.equals(0.0))){
                return true;
            }
            if((ta != null) && (amount != null) &&
                    !(ta.equals(amount))){
                return true;
            }
            Double tpa = ttl.getProvisionAmount();
            if((!(provisionAmount == null || provisionAmount.equals(0.0))) &&
                    (tpa == null || tpa.equals(0.0))){
                return true;
            }
            if((!(tpa == null || tpa.equals(0.0))) &&
                    (provisionAmount == null || provisionAmount.equals(0.0))){
                return true;
            }
            if((tpa != null) && (provisionAmount != null) &&
                    !(tpa.equals(provisionAmount))){
                return true;
            }
            // Switching to another provision counts as a change only when the gross BAS
            // classifications differ. A blank or "NA" classification counts as none, so moving
            // between two provisions that both lack one is allowed. A blank new provision
            // identifier keeps the old provision and is not checked here.
            if(provisionIdentifier != null && (!provisionIdentifier.isEmpty())){
                if(!(ttlProvisionIdentifier.equals(provisionIdentifier))){
                    Transaction ttlpt = zalrotroAPI.getProvisionTransactionConst(ttlProvisionIdentifier);
                    String ttlbasc = ttlpt.getProvisionGrossBASClassification();
                    Transaction pt = zalrotroAPI.getProvisionTransactionConst(provisionIdentifier);
                    String ptbasc = pt.getProvisionGrossBASClassification();
                    if(ttlbasc != null && (!ttlbasc.isEmpty()) && (!ttlbasc.equals("NA"))){
                        if(!(ttlbasc.equals(ptbasc))){
                            return true;
                        }
                    }else if(ptbasc != null && (!ptbasc.isEmpty()) && (!ptbasc.equals("NA"))){
                        return true;
                    }
                }
            }
            return false;
        }else if(provisionIdentifier != null && (!provisionIdentifier.isEmpty())){
            //no existing provision, validate provison has no gross amount
            Transaction pt = zalrotroAPI.getProvisionTransactionConst(provisionIdentifier);
            // A line that had no provision may gain one only if the new provision's gross BAS
            // classification is blank or "NA". Otherwise adding it would alter the lodged figures.
            String basc = pt.getProvisionGrossBASClassification();
            if(basc != null && (!basc.isEmpty()) && (!basc.equals("NA"))){
                return true;
            }
        }
        return false;
    }

    /**
     * Only lines that carry a TPAR number are checked. Such lines get the same amount and
     * provision rules as super contribution lines, through anyProvisionAmountIsChangedTransaction.
     */
    protected boolean anyTPARIsChangedTransaction(Transaction.TransactionTransactionLine ttl, String provisionIdentifier, Double amount, Double provisionAmount) throws Exception{
        if(ttl == null){
            return false; //but should never happen
        }
        String tparn = ttl.getCounterpartyTPARNumber();
        if(tparn == null || tparn.isEmpty()){
            return false; //not a TPAR transaction line
        }
        //can change nothing not amounts or provisions on a TPAR
        return anyProvisionAmountIsChangedTransaction(ttl, provisionIdentifier, amount, provisionAmount);
    }

    /**
     * Only lines linked to a counterparty super contribution identifier are checked, with the same
     * rules as TPAR lines.
     */
    protected boolean anySuperContributionIsChangedTransaction(Transaction.TransactionTransactionLine ttl, String provisionIdentifier, Double amount, Double provisionAmount) throws Exception{
        if(ttl == null){
            return false; //but should never happen
        }
        String cscIdentifier = ttl.getCounterpartySuperContributionIdentifier();
        if(cscIdentifier == null || cscIdentifier.isEmpty()){
            return false; //not a super contribution transaction line
        }
        //can change nothing not amounts or provisions on a super contribution
        return anyProvisionAmountIsChangedTransaction(ttl, provisionIdentifier, amount, provisionAmount);
    }

    /**
     * The amount and provision-amount tests match the lodged-statement check, so zero equals null
     * and other values must match exactly. Provision switches here compare both the gross and the
     * tax PS classifications instead of the BAS one. The caller must pass a non-null line, because
     * getProvisionIdentifier is called on it without a check.
     */
    protected boolean anyProvisionAmountIsChangedTransaction(Transaction.TransactionTransactionLine ttl, String provisionIdentifier, Double amount, Double provisionAmount) throws Exception{
        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
        String ttlProvisionIdentifier = ttl.getProvisionIdentifier();
        if((ttlProvisionIdentifier != null) && (!ttlProvisionIdentifier.isEmpty())){
            //has provision
            //validate provision codes are identical
            Double ta = ttl.getAmount();
            if((!(amount == null || amount.equals(0.0))) &&
                    (ta == null || ta.equals(0.0))){
                return true;
            }
            if((!(ta == null || ta.equals(0.0))) &&
                    (amount == null || amount.equals(0.0))){
                return true;
            }
            if((ta != null) && (amount != null) &&
                    !(ta.equals(amount))){
                return true;
            }
            Double tpa = ttl.getProvisionAmount();
            if((!(provisionAmount == null || provisionAmount.equals(0.0))) &&
                    (tpa == null || tpa.equals(0.0))){
                return true;
            }
            if((!(tpa == null || tpa.equals(0.0))) &&
                    (provisionAmount == null || provisionAmount.equals(0.0))){
                return true;
            }
            if((tpa != null) && (provisionAmount != null) &&
                    !(tpa.equals(provisionAmount))){
                return true;
            }
            if(provisionIdentifier != null && (!provisionIdentifier.isEmpty())) {
                if (!(ttlProvisionIdentifier.equals(provisionIdentifier))) {
                    Transaction ttlpt = zalrotroAPI.getProvisionTransactionConst(ttlProvisionIdentifier);
                    String ttlbasc = ttlpt.getProvisionGrossPSClassification();
                    Transaction pt = zalrotroAPI.getProvisionTransactionConst(provisionIdentifier);
                    String ptbasc = pt.getProvisionGrossPSClassification();
                    // If both gross classifications are blank or "NA" the switch passes. Otherwise
                    // both must be non-null and equal, so "" against a real code, or null against
                    // one, is a change.
                    if ((ttlbasc == null || ttlbasc.isEmpty() || ttlbasc.equals("NA")) &&
                            (ptbasc == null || ptbasc.isEmpty() || ptbasc.equals("NA"))) {
                        //ok
                    }else{
                        if(ttlbasc != null && ptbasc != null) {
                            if (!(ttlbasc.equals(ptbasc))) {
                                return true;
                            }
                        } else {
                            return true;
                        }
                    }
                    // The same rule is applied again to the tax classifications. A switch is only
                    // allowed when both the gross and the tax classifications agree.
                    ttlbasc = ttlpt.getProvisionTaxPSClassification();
                    ptbasc = pt.getProvisionTaxPSClassification();
                    if ((ttlbasc == null || ttlbasc.isEmpty() || ttlbasc.equals("NA")) &&
                            (ptbasc == null || ptbasc.isEmpty() || ptbasc.equals("NA"))) {
                        //ok
                    }else{
                        if(ttlbasc != null && ptbasc != null) {
                            if (!(ttlbasc.equals(ptbasc))) {
                                return true;
                            }
                        } else {
                            return true;
                        }
                    }
                }
            }
            return false;
        } else if(provisionIdentifier != null && (!provisionIdentifier.isEmpty())) {
            //no existing provision, validate provison has no gross amount
            Transaction pt = zalrotroAPI.getProvisionTransactionConst(provisionIdentifier);
            // A line without a provision may gain one only when both the gross and the tax PS
            // classifications of the new provision are blank or "NA".
            String basc = pt.getProvisionGrossPSClassification();
            if (basc != null && (!basc.isEmpty()) && (!basc.equals("NA"))) {
                return true;
            }
            basc = pt.getProvisionTaxPSClassification();
            if (basc != null && (!basc.isEmpty()) && (!basc.equals("NA"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * A line counts as locked when its transaction has a batch and that batch's transaction status
     * is anything other than "created". A missing batch, a blank batch identifier, a null status,
     * or a lookup that throws all leave the line unlocked.
     */
    protected boolean transactionBatchIsLocked(Transaction.TransactionTransactionLine ttl){
        String trBi = null;
        if(ttl != null){
            Transaction t = ttl.getTransaction();
            if(t != null){
                Batch b = t.getBatch();
                if(b != null){
                    trBi = b.getBatchIdentifier();
                    if(trBi != null && (!trBi.isEmpty())){
                        Transaction bt = null;
                        try{
                            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
                            bt = zalrotroAPI.getBatchTransaction(trBi);
                        }catch(Exception e){
                        }
                        if(bt != null){
                            String status = bt.getBatchStatus();
                            if((status != null) &&
                                    (!(status.equals("created")))){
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
     * Runs the checks in a fixed order and throws on the first failure with a message meant for
     * the user. The order is: lodged statement, TPAR, super contribution, locked batch, then a
     * parseable date, a counterparty and an account. The last three read the line as it currently
     * stands, not the proposed bulk values.
     */
    protected void validateTransactionTransaction(Transaction.TransactionTransactionLine ttl, String provisionIdentifier, Double amount, Double provisionAmount) throws Exception{
        if(ttl == null){
            throw new Exception("Error, transaction line is null");
        }
        if(lodgedActivityStatementIsChangedTransaction(ttl, provisionIdentifier, amount, provisionAmount)){
            //line generated a successfully lodged Activity Statement and is non-editable
            throw new Exception("Error, the line is on a lodged Activity Statment.");
        }
        if(anyTPARIsChangedTransaction(ttl, provisionIdentifier, amount, provisionAmount)){
            //line generated a TPAR Statement and is non-editable
            throw new Exception("Error, the line is on a TPAR.");
        }
        if(anySuperContributionIsChangedTransaction(ttl, provisionIdentifier, amount, provisionAmount)){
            //line is on a super contribution and is non-editable
            throw new Exception("Error, the line is on a super contribution.");
        }
        if(transactionBatchIsLocked(ttl)){
            throw new Exception("Error, you cannot modify the transaction as it is on an authorised or lodged Batch.");
        }
        LocalDate ld = ttl.getTransactionDateAsDate();
        if(ld == null){
            throw new Exception("Error, transaction date is blank or incorrect");
        }
        String counterpartyIdentifier = ttl.getCounterpartyIdentifier();
        if((counterpartyIdentifier == null) || (counterpartyIdentifier.isEmpty())){
            throw new Exception("Error, the transaction does not have a counterparty, select a counterparty");
        }
        String accountIdentifier = ttl.getAccountIdentifier();
        if((accountIdentifier == null) || (accountIdentifier.isEmpty())){
            throw new Exception("Error a transaction line is missing an account");
        }
    }

    /**
     * The counterparty is set on the transaction header, while account and provision are set on
     * the line, so a bulk counterparty reaches every line of a touched transaction. An empty combo
     * value leaves that field unchanged. With calcall the all-empty case is accepted, because the
     * caller has already written the recalculated provision amount.
     */
    protected void setBulkValues(Transaction saveTransaction, TransactionLine saveTransactionLine, boolean calcall) throws Exception{
        String ci = bulkCounterpartyIdentifier.getZalrotroElementValue();
        String ai = bulkAccountIdentifier.getZalrotroElementValue();
        String pi = bulkProvisionIdentifier.getZalrotroElementValue();
        if(    ((ci == null) || (ci.isEmpty())) &&
                ((ai == null) || (ai.isEmpty())) &&
                ((pi == null) || (pi.isEmpty())) &&
                (!calcall)){
            throw new Exception("Error you have not selected any values to apply");
        }
        if((ci != null) && (!ci.isEmpty())){
            saveTransaction.setCounterpartyIdentifier(ci);
        }
        if((ai != null) && (!ai.isEmpty())){
            saveTransactionLine.setAccountIdentifier(ai);
        }
        if((pi != null) && (!pi.isEmpty())){
            saveTransactionLine.setProvisionIdentifier(pi);
        }
    }

    /**
     * Returns null here, so division and job never count as a chosen bulk value in
     * applySelectedOptions' empty check, and setBulkValues never applies them.
     */
    protected String getBulkDivisionIdentifier(){
        return null;
    }

    protected String getBulkJobIdentifier(){
        return null;
    }

    /**
     * Applies the bulk counterparty, account and provision, and optionally recalculated provision
     * amounts, to every selected line. It then saves all touched transactions in one call and
     * reloads the page. Any failed validation or lookup throws before the save, so nothing is
     * written unless every selected line passes.
     */
    @FXML
    public void applySelectedOptions(){
        try{
            String calcProvisionAmounts = calculateProvisionAmounts.getZalrotroElementValue();
            boolean calcall = false;
            // Only the combo's yes choice yields "true". Blank, no or null leave calcall false.
            if((calcProvisionAmounts != null) && (calcProvisionAmounts.equals("true"))){
                calcall = true;
            }
            // bulk change amendments to selected lines
            ObservableList<Transaction.TransactionTransactionLine> selectedtrns = incomeAndExpenditure.getSelectionModel().getSelectedItems();
            if(selectedtrns.isEmpty()){
                throw new Exception("You have not selected any transactions");
            }
            String ci = bulkCounterpartyIdentifier.getZalrotroElementValue();
            String ai = bulkAccountIdentifier.getZalrotroElementValue();
            String pi = bulkProvisionIdentifier.getZalrotroElementValue();
            String di = getBulkDivisionIdentifier();
            String ji = getBulkJobIdentifier();

            if(((ci == null) || (ci.isEmpty())) &&
                    ((ai == null) || (ai.isEmpty())) &&
                    ((pi == null) || (pi.isEmpty())) &&
                    ((di == null) || (di.isEmpty())) &&
                    ((ji == null) || (ji.isEmpty())) &&
                    (!calcall)){
                throw new Exception("Error you have not selected any values to apply");
            }
            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
            //bulk update new tax percentages
            Double pipercent = null;
            // The bulk provision's percentage is looked up once here and reused for every selected
            // line.
            if(pi != null && (!pi.isEmpty())) {
                Transaction pt = zalrotroAPI.getProvisionTransactionConst(pi);
                Provision p = pt.getProvision();
                pipercent = p.getProvisionPercentageAsDouble();
            }
            //create new ZalrotroTrnXBRL for update, for selected transactions for update
            ZalrotroTrnXBRL zalrotroTrnXBRL = new ZalrotroTrnXBRL();
            zalrotroTrnXBRL.initBusiness();
            Business business = zalrotroTrnXBRL.getBusiness();
            // Keyed by transaction number so that two selected lines of the same transaction edit
            // one rebuilt copy. A later line of that transaction is therefore validated with the
            // counterparty an earlier line already set on the copy.
            HashMap<String, Transaction> selectedTransactions = new HashMap();
            for(Transaction.TransactionTransactionLine ttl : selectedtrns){
                Transaction t = ttl.getTransaction();
                String transactionNumber = t.getTransactionNumber();
                if((transactionNumber != null) && (!transactionNumber.isEmpty())) {
                    Transaction saveTransaction = selectedTransactions.get(t.getTransactionNumber());
                    if (saveTransaction == null) {
                        // The transaction is written to a fresh XML document and loaded into a
                        // blank transaction of a new business. All edits below go to that rebuilt
                        // transaction, and only the new ZalrotroTrnXBRL is saved.
                        Document tdoc = dBuilder.newDocument();
                        t.appendToElement(tdoc);
                        saveTransaction = business.addBlankTransaction();
                        saveTransaction.loadDocumentElement(tdoc, tdoc.getDocumentElement());
                        selectedTransactions.put(transactionNumber, saveTransaction);
                    }
                    String lineNumber = ttl.getLineNumber();
                    if((lineNumber != null) && (!lineNumber.isEmpty())) {
                        TransactionLine saveTL = saveTransaction.getTransactionLineByLineNumber(lineNumber);
                        if (saveTL != null) {
                            //found
                            //validate updates to the transaction line can be performed
                            Double amt = saveTL.getAmountAsDouble();
                            Double provAmt = saveTL.getProvisionAmountAsDouble();
                            String tlpi = saveTL.getProvisionIdentifier();
                            if (calcall) {
                                //force calculation of provision amounts even if not listed
                                try {
                                    Double percent = pipercent;
                                    if((pi != null) && (!pi.isEmpty())){
                                        tlpi = pi;
                                    } else if((tlpi != null) && (!tlpi.isEmpty())){
                                        //need to get the original provision percentage
                                        Transaction pt = zalrotroAPI.getProvisionTransactionConst(tlpi);
                                        Provision p = pt.getProvision();
                                        percent = p.getProvisionPercentageAsDouble();
                                    }
                                    // The provision amount is the amount times the percent,
                                    // rounded to whole cents. For example, 123.45 at 10 gives
                                    // Math.round(1234.5) = 1235, so 12.35. Without a bulk
                                    // provision the line's own provision percentage is used; with
                                    // neither, the amount becomes 0.0.
                                    provAmt = 0.0;
                                    if(amt != null && (percent != null)) {
                                        provAmt = Math.round((amt * percent)) / 100.0;
                                    }
                                    validateTransactionTransaction(
                                            saveTransaction.buildTransactionTranscationLine(saveTransaction.getTransactionLineIndexByLineNumber(saveTL.getLineNumber())),
                                            tlpi, amt, provAmt);
                                    // Written only after validation passes. Because any exception
                                    // aborts the whole run, a rejected line is never saved.
                                    saveTL.setProvisionAmount(provAmt);
                                }catch(Exception e){
                                    e.printStackTrace();
                                    // The message names the line by its displayed date and amount,
                                    // in the form "Error: Transaction line dated, <date> for
                                    // <amount> cannot be modified: <reason>".
                                    String errmsg = "Error: Transaction line dated, " + ttl.getTransactionDate() + " for " + ttl.getAmount() + " cannot be modified: " + e.getMessage();
                                    throw new Exception(errmsg);
                                }
                            } else {
                                // Without calculation, every line is validated with its current
                                // amounts and the provision it will have, the bulk one when
                                // chosen, so a counterparty or account choice alone is checked
                                // too: a locked batch refuses any change.
                                if ((pi != null) && (!pi.isEmpty())) {
                                    //validating new provision has no conflicting GST codes
                                    tlpi = pi;
                                }
                                try {
                                    validateTransactionTransaction(
                                            saveTransaction.buildTransactionTranscationLine(saveTransaction.getTransactionLineIndexByLineNumber(saveTL.getLineNumber())),
                                            tlpi, amt, provAmt);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    String errmsg = "Error: Transaction line dated, " + ttl.getTransactionDate() + " for " + ttl.getAmount() + " cannot be modified: " + e.getMessage();
                                    throw new Exception(errmsg);
                                }
                            }
                            //apply the selected bulk values
                            setBulkValues(saveTransaction, saveTL, calcall);
                        }else{
                            throw new Exception("Error, selected transaction line not found");
                        }
                    }else{
                        throw new Exception("Error, line number not set on selected transaction line");
                    }
                }else{
                    throw new Exception("Error, transaction number not set on selected transaction");
                }
            }
            //save
            zalrotroAPI.saveTransactionLines(zalrotroTrnXBRL);
            //refresh the display
            updateReport();
        }catch(Exception e){
            handleError(e);
        }
    }

    /**
     * Page names are built from this prefix, e.g. "IncomeAndExpenditure.fxml" or
     * "IncomeAndExpenditureTransactionSales.fxml".
     */
    protected String getFXMLPrefix(){
        return "IncomeAndExpenditure";
    }

    /**
     * Dates are passed as strings. A LocalDate gives ISO text that displayFromToDates parses back.
     * A null gives "null", which fails to parse there, so the target page falls back to the ledger
     * dates.
     */
    public void gotoIncomeAndExpenditure(){
        try{
            HashMap<String, String> params = new HashMap();
            params.put("fromDate", "" + lastFromDate);
            params.put("toDate", "" + lastToDate);
            params.put("counterpartyIdentifier", lastCounterpartyIdentifier);
            params.put("filterProvisionIdentifier", lastProvisionIdentifier);
            params.put("searchText", lastSearchTextStr);
            //add filtering by account, if set
            if(this.params != null) {
                // The account, and any transaction number, come from the params this page was
                // opened with, so returning lands on the same account view.
                params.put("accountIdentifier", this.params.get("accountIdentifier"));
                String transactionNumber = this.params.get("transactionNumber");
                if((transactionNumber != null) && (!transactionNumber.isEmpty())){
                    params.put("transactionNumber", transactionNumber);
                }
            }
            String accountType = null;
            if(account != null){
                accountType = account.getAccountClassificationReference();
            }
            if (accountType != null) {
                params.put("accountType", accountType);
            }
            sceneController.displayPage(getFXMLPrefix() + ".fxml", params);
        }catch(Exception e){
            handleError(e);
        }
    }

    public void gotoAccountTypeReport(){
        try{
            HashMap<String, String> params = new HashMap();
            params.put("fromDate", "" + lastFromDate);
            params.put("toDate", "" + lastToDate);
            params.put("counterpartyIdentifier", lastCounterpartyIdentifier);
            params.put("filterProvisionIdentifier", lastProvisionIdentifier);
            params.put("searchText", lastSearchTextStr);
            //add filtering by account, if set
            if(this.params != null) {
                params.put("accountIdentifier", this.params.get("accountIdentifier"));
                String transactionNumber = this.params.get("transactionNumber");
                if((transactionNumber != null) && (!transactionNumber.isEmpty())){
                    params.put("transactionNumber", transactionNumber);
                }
            }
            String accountType = null;
            if(account != null){
                accountType = account.getAccountClassificationReference();
            }
            // Only the "cogs", "salesofinventory" and "inventory" classifications have a dedicated
            // report page. Every other account type, including a null one, raises the error shown
            // to the user.
            if((accountType != null) && (accountType.equals("cogs"))){
                sceneController.displayPage(getFXMLPrefix() + "CostOfGoodsSold.fxml", params);
            } else if((accountType != null) && (accountType.equals("salesofinventory"))){
                sceneController.displayPage(getFXMLPrefix() + "GoodsSold.fxml", params);
            }  else if((accountType != null) && (accountType.equals("inventory"))){
                sceneController.displayPage(getFXMLPrefix() + "Inventory.fxml", params);
            } else {
                throw new Exception("Error, path report not set. Account not a cost of goods sold/inventory account");
            }
        }catch(Exception e){
            handleError(e);
        }
    }

    protected void gotoSalesTransactionEdit(Transaction t) throws Exception{
        try{
            HashMap<String, String> params = new HashMap();
            if(t != null) {
                params.put("transactionNumber", t.getTransactionNumber());
            }
            params.put("fromDate", "" + lastFromDate);
            params.put("toDate", "" + lastToDate);
            params.put("counterpartyIdentifier", lastCounterpartyIdentifier);
            params.put("filterProvisionIdentifier", lastProvisionIdentifier);
            // this.params is read without a null check. loadPage throws when params are missing,
            // so a loaded page always has them.
            params.put("accountIdentifier", this.params.get("accountIdentifier"));
            params.put("searchText", lastSearchTextStr);
            sceneController.displayPage(getFXMLPrefix() + "TransactionSales.fxml", params);

        }catch(Exception e){
            handleError(e);
        }
    }

    protected void gotoPurchaseTransactionEdit(Transaction t) throws Exception{
        try{
            HashMap<String, String> params = new HashMap();
            if(t != null) {
                params.put("transactionNumber", t.getTransactionNumber());
            }
            params.put("fromDate", "" + lastFromDate);
            params.put("toDate", "" + lastToDate);
            params.put("counterpartyIdentifier", lastCounterpartyIdentifier);
            params.put("filterProvisionIdentifier", lastProvisionIdentifier);
            params.put("accountIdentifier", this.params.get("accountIdentifier"));
            params.put("searchText", lastSearchTextStr);
            sceneController.displayPage(getFXMLPrefix() + "TransactionPurchases.fxml", params);

        }catch(Exception e){
            handleError(e);
        }
    }

    /**
     * Opens the pay slip editor, choosing the variant by the type of the transaction's batch.
     */
    protected void gotoPaySlipTransactionEdit(Transaction t) throws Exception{
        try{
            if(t == null){
                throw new Exception("Error, for goto pay slip, transaction is required");
            }
            String batchIdentifier = t.getBatchIdentifier();
            if(batchIdentifier == null || batchIdentifier.isEmpty()){
                throw new Exception("Error, for goto pay slip, batch identifier is required");
            }
            // stp2 starts true and is cleared only when the batch transaction is found and its
            // type is not "STP2". A missing batch or batch transaction therefore opens the STP2
            // editor.
            boolean stp2 = true;
            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
            ZalrotroTrnXBRL batchXBRL = zalrotroAPI.getBatch(batchIdentifier);
            if(batchXBRL != null){
                Transaction bt = batchXBRL.getBatchTransaction(batchIdentifier);
                if(bt != null) {
                    String batchType = bt.getBatchType();
                    if (batchType == null || batchType.isEmpty() || (!batchType.equals("STP2"))) {
                        stp2 = false;
                    }
                }
            }
            HashMap<String, String> params = new HashMap();
            params.put("transactionNumber", t.getTransactionNumber());
            params.put("fromDate", "" + lastFromDate);
            params.put("toDate", "" + lastToDate);
            params.put("counterpartyIdentifier", lastCounterpartyIdentifier);
            params.put("filterProvisionIdentifier", lastProvisionIdentifier);
            params.put("accountIdentifier", this.params.get("accountIdentifier"));
            params.put("searchText", lastSearchTextStr);
            if(stp2) {
                sceneController.displayPage(getFXMLPrefix() +  "TransactionEditPaySlipSTP2.fxml", params);
            }else{
                sceneController.displayPage(getFXMLPrefix() +  "TransactionEditPaySlip.fxml", params);
            }
        }catch(Exception e){
            handleError(e);
        }
    }

    /**
     * Sends sales-side types to the sales editor, purchase-side types to the purchase editor and
     * pay slips to the pay slip editor. Any other type, or a null type, does nothing.
     */
    protected void gotoEdit(Transaction t){
        if(t == null){
            handleError("Cannot edit transaction, as selected transaction is null");
            return;
        }
        try {
            String tt = t.getTransactionType();
            if(tt != null) {
                if (tt.equals("sales_invoice") ||
                        tt.equals("sales_credit") ||
                        tt.equals("cash_received") ||
                        tt.equals("sales_quote")) {
                    //go to sales invoice or credit
                    try{
                        gotoSalesTransactionEdit(t);
                    }catch(Exception e){
                        handleError(e);
                    }
                }else if (tt.equals("purchase_invoice") ||
                        tt.equals("purchase_credit") ||
                        tt.equals("purchase_quote") ||
                        tt.equals("cash_payment")) {
                    try{
                        gotoPurchaseTransactionEdit(t);
                    }catch(Exception e){
                        handleError(e);
                    }
                }else if (tt.equals("pay_slip")) {
                    try{
                        gotoPaySlipTransactionEdit(t);
                    }catch(Exception e){
                        handleError(e);
                    }
                }
            }
        }catch(Exception e){
            handleError(e);
        }

    }

    /**
     * Reopens the editor for the transaction number this page was given. A missing param,
     * transaction or business is reported as an error.
     */
    public void gotoIncomeAndExpenditureTransactionEdit(){
        try {
            if(params == null){
                throw new Exception("Error, transaction number not set");
            }
            String transactionNumber = params.get("transactionNumber");
            if((transactionNumber == null) || (transactionNumber.isEmpty())){
                throw new Exception("Error, no transaction selected");
            }
            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
            ZalrotroTrnXBRL tx = zalrotroAPI.getTransaction(transactionNumber);
            if(tx == null){
                throw new Exception("Error, transaction not found");
            }
            Business b = tx.getBusiness();
            if(b == null){
                throw new Exception("Error, transaction not found");
            }
            // Only the first transaction of the returned business is opened.
            Transaction t = b.getTransaction(0);
            if(t == null){
                throw new Exception("Error, transaction not found");
            }
            gotoEdit(t);
        }catch(Exception e){
            handleError(e);
        }
    }

    //table methods

    @Override
    public void initialize() {
        // Builds the XML builder used by bulk edits, installs the cell renderers and the selection
        // listener, and wires the list chain into the table. An XML builder failure is reported
        // but the table setup still runs.
        super.initialize();
        //general setup
        try{
            DocumentBuilderFactory dbFactory =  DocumentBuilderFactory.newInstance();
            dbFactory.setNamespaceAware(true);
            dBuilder = dbFactory.newDocumentBuilder();
        }catch(Exception e){
            handleError(e);
        }

        //setup table
        if(counterpartyNameColumn != null) {
            counterpartyNameColumn.setCellFactory(new Callback<TableColumn<Transaction.TransactionTransactionLine, String>, TableCell<Transaction.TransactionTransactionLine, String>>() {
                @Override
                public TableCell call(final TableColumn<Transaction.TransactionTransactionLine, String> param) {
                    TableCell<Transaction.TransactionTransactionLine, String> cell = new TableCell<Transaction.TransactionTransactionLine, String>() {
                        @Override
                        public void updateItem(String item, boolean empty) {
                            super.updateItem(item, empty);
                            setGraphic(null);
                            if (empty) {
                                setText(null);
                            } else {
                                // The cell finds its row by index in the table's items rather than
                                // using the cell value. It shows the counterparty's legal name,
                                // and leaves the text blank when the id is null, unknown or the
                                // lookup throws.
                                Transaction.TransactionTransactionLine ttl = getTableView().getItems().get(getIndex());
                                String id = ttl.getCounterpartyIdentifier();
                                boolean isset = false;
                                if(id != null) {
                                    try {
                                        Transaction ct = getCounterpartyTransaction(id);  //will be fast because it is cached
                                        if (ct != null) {
                                            setText(ct.getCounterpartyLegalName());
                                            isset = true;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                if(!isset){
                                    setText(null);
                                }
                            }
                        }
                    };
                    return cell;
                }
            });
        }
        if(dateColumn != null) {
            dateColumn.setCellFactory(new Callback<TableColumn<Transaction.TransactionTransactionLine, LocalDate>, TableCell<Transaction.TransactionTransactionLine, LocalDate>>() {
                @Override
                public TableCell call(final TableColumn<Transaction.TransactionTransactionLine, LocalDate> param) {
                    TableCell<Transaction.TransactionTransactionLine, LocalDate> cell = new TableCell<Transaction.TransactionTransactionLine, LocalDate>() {
                        @Override
                        public void updateItem(LocalDate item, boolean empty) {
                            super.updateItem(item, empty);
                            setGraphic(null);
                            if (empty) {
                                setText(null);
                            } else if (item == null) {
                                setText(null);
                            } else {
                                // Dates use the display pattern; an empty cell or a null date
                                // shows blank.
                                setText(displayDateFormatter.format(item));
                            }
                        }
                    };
                    return cell;
                }
            });
        }
        if(amountColumn != null) {
            amountColumn.setCellFactory(new Callback<TableColumn<Transaction.TransactionTransactionLine, Double>, TableCell<Transaction.TransactionTransactionLine, Double>>() {
                @Override
                public TableCell call(final TableColumn<Transaction.TransactionTransactionLine, Double> param) {
                    TableCell<Transaction.TransactionTransactionLine, Double> cell = new TableCell<Transaction.TransactionTransactionLine, Double>() {
                        @Override
                        public void updateItem(Double item, boolean empty) {
                            super.updateItem(item, empty);
                            setGraphic(null);
                            if (empty || item == null) {
                                setText(null);
                            } else {
                                // The multiplier flips signs for income, liability and equity
                                // accounts. For example, a line amount of -250.0 on an income
                                // account shows "$250.00".
                                setText(amountFormat.format(item * multiplier));
                            }
                        }
                    };
                    return cell;
                }
            });
        }
        if(netAmountColumn != null) {
            netAmountColumn.setCellFactory(new Callback<TableColumn<Transaction.TransactionTransactionLine, Double>, TableCell<Transaction.TransactionTransactionLine, Double>>() {
                @Override
                public TableCell call(final TableColumn<Transaction.TransactionTransactionLine, Double> param) {
                    TableCell<Transaction.TransactionTransactionLine, Double> cell = new TableCell<Transaction.TransactionTransactionLine, Double>() {
                        @Override
                        public void updateItem(Double item, boolean empty) {
                            super.updateItem(item, empty);
                            setGraphic(null);
                            if (empty || item == null) {
                                setText(null);
                            } else {
                                setText(amountFormat.format(item * multiplier));
                            }
                        }
                    };
                    return cell;
                }
            });
        }
        if(provisionAmountColumn != null) {
            provisionAmountColumn.setCellFactory(new Callback<TableColumn<Transaction.TransactionTransactionLine, Double>, TableCell<Transaction.TransactionTransactionLine, Double>>() {
                @Override
                public TableCell call(final TableColumn<Transaction.TransactionTransactionLine, Double> param) {
                    TableCell<Transaction.TransactionTransactionLine, Double> cell = new TableCell<Transaction.TransactionTransactionLine, Double>() {
                        @Override
                        public void updateItem(Double item, boolean empty) {
                            super.updateItem(item, empty);
                            setGraphic(null);
                            if (empty || item == null) {
                                setText(null);
                            } else {
                                setText(amountFormat.format(item * multiplier));
                            }
                        }
                    };
                    return cell;
                }
            });
        }

        if(quantityColumn != null) {
            quantityColumn.setCellFactory(new Callback<TableColumn<Transaction.TransactionTransactionLine, Double>, TableCell<Transaction.TransactionTransactionLine, Double>>() {
                @Override
                public TableCell call(final TableColumn<Transaction.TransactionTransactionLine, Double> param) {
                    TableCell<Transaction.TransactionTransactionLine, Double> cell = new TableCell<Transaction.TransactionTransactionLine, Double>() {
                        @Override
                        public void updateItem(Double item, boolean empty) {
                            super.updateItem(item, empty);
                            setGraphic(null);
                            if (empty || item == null) {
                                setText(null);
                            } else {
                                // Quantities are concatenated as plain doubles rather than through
                                // quantityFormat. For example, 2.0 with multiplier -1 shows
                                // "-2.0".
                                setText("" + (item * multiplier));
                            }
                        }
                    };
                    return cell;
                }
            });
        }
        if(provisionNameColumn != null) {
            provisionNameColumn.setCellFactory(new Callback<TableColumn<Transaction.TransactionTransactionLine, Provision>, TableCell<Transaction.TransactionTransactionLine, Provision>>() {
                @Override
                public TableCell call(final TableColumn<Transaction.TransactionTransactionLine, Provision> param) {
                    TableCell<Transaction.TransactionTransactionLine, String> cell = new TableCell<Transaction.TransactionTransactionLine, String>() {
                        @Override
                        public void updateItem(String item, boolean empty) {
                            super.updateItem(item, empty);
                            setGraphic(null);
                            if (empty) {
                                setText(null);
                            } else {
                                // Same row-index lookup as the counterparty column, showing the
                                // provision's name. The name is blank when the id is unset,
                                // unknown or the lookup fails.
                                Transaction.TransactionTransactionLine ttl = getTableView().getItems().get(getIndex());
                                String id = ttl.getProvisionIdentifier();
                                boolean isset = false;
                                if(id != null) {
                                    try {
                                        Transaction ct = getProvisionTransaction(id);
                                        if (ct != null) {
                                            setText(ct.getProvisionName());
                                            isset = true;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                if(!isset){
                                    setText(null);
                                }
                            }
                        }
                    };
                    return cell;
                }
            });
        }
        //allow multiple selections
        incomeAndExpenditure.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        //track selected rows and totals when the selection changes
        incomeAndExpenditure.getSelectionModel().getSelectedItems().addListener(new ListChangeListener() {
            @Override
            public void onChanged(ListChangeListener.Change change) {
                updateSelectedRows();
                updateSelectedAmount();
                }
        });
        //add the list view
        transactionLineObservableList = FXCollections.observableArrayList();
        // The predicate accepts every line, so the filtered list holds all loaded lines until
        // another predicate is set.
        filteredItems = new FilteredList<>(transactionLineObservableList, p -> true);
        sortedList = new SortedList(filteredItems);
        // Binding to the table comparator makes header clicks reorder sortedList itself. PDF and
        // CSV exports iterate sortedList, so they follow the order on screen.
        sortedList.comparatorProperty().bind(incomeAndExpenditure.comparatorProperty());
        incomeAndExpenditure.setItems(sortedList);
        //table compent setup
        setupIncomeAndExpenditureTable();
        setupIncomeAndExpenditureTableSortOrder();
    }

    /**
     * Starts at -1 and is set by setMultiplier during loadPage. Display cells, totals and exports
     * all multiply by it.
     */
    protected int multiplier = -1;
    /**
     * Resets to 1 for asset-style accounts and to -1 for income, liability and equity
     * classifications. With -1, a credit balance of -500.0 shows as 500.0, so increases read as
     * positive numbers.
     */
    protected void setMultiplier(){
        multiplier = 1; //show asset class
        if(account != null){
            String classification = account.getAccountClassificationReference();
            if(    (classification != null) &&
                    (   (classification.equals("income"))  ||
                            (classification.equals("netincome"))  ||
                            (classification.equals("totalincome")) ||
                            (classification.equals("salesofinventory")) ||
                            (classification.equals("equity"))  ||
                            (classification.equals("liability"))  ||
                            (classification.equals("totalliability"))  ||
                            (classification.equals("totalequity"))
                    )
            ){
                multiplier = -1; //flip sign, so can see increases and decreases with positive numbers
            }
        }
    }

    //counterparty methods

    public void loadCounterpartyList() throws Exception{
        // Can run off the FX thread, because updateFilters calls it from the report worker. It
        // only fetches data; displayCounterpartyList pushes it to the combos.
        if(sceneController == null){
            throw new Exception("Scene controller is required");
        }
        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();

        counterpartyXBRLConst = zalrotroAPI.getZalrotroTrnXBRLCounterpartyConst();
        if(counterpartyXBRLConst != null) {
            counterpartyList = counterpartyXBRLConst.getTransactionArrayList();
        }
    }

    protected Transaction getCounterpartyTransaction(String counterpartyIdentifier){
        if(counterpartyXBRLConst == null){
            return null;
        }
        return counterpartyXBRLConst.getCounterpartyTransaction(counterpartyIdentifier);
    }

    public void displayCounterpartyList(){
        // The combo items are replaced, then the earlier filter and bulk choices are restored. A
        // refresh from updateFilters therefore keeps what the user picked, as long as that id is
        // still among the new items.
        String currentval = filterCounterpartyIdentifier.getZalrotroElementValue();
        HashMap<String, Transaction> counterpartyMap = new HashMap();
        ObservableList<Pair<String, String>> counterpartyIdValues = FXCollections.observableArrayList();
        if(counterpartyList != null) {
            for (Transaction t : counterpartyList) {
                String id = t.getCounterpartyIdentifier();
                if((id != null) && (!id.isEmpty())) {
                    counterpartyMap.put(id, t);
                    counterpartyIdValues.add(new Pair(id, t.getCounterpartyLegalName()));
                }
            }
        }
        filterCounterpartyIdentifier.setItems(counterpartyIdValues);
        filterCounterpartyIdentifier.setZalrotroElementValue(currentval);
        String bulkId = bulkCounterpartyIdentifier.getZalrotroElementValue();
        bulkCounterpartyIdentifier.setItems(counterpartyIdValues);
        bulkCounterpartyIdentifier.setComboId(bulkId);
    }

    /**
     * Falls back to the raw identifier when the constant set, the counterparty or its name is
     * missing. It returns null only for a blank identifier.
     */
    protected String getCounterpartyAnyNameOrId(String counterpartyIdentifier){
        if((counterpartyIdentifier == null) || (counterpartyIdentifier.isEmpty())){
            return null;
        }
        if(counterpartyXBRLConst == null){
            return counterpartyIdentifier;
        }
        Transaction t = counterpartyXBRLConst.getCounterpartyTransaction(counterpartyIdentifier);
        if(t == null){
            return counterpartyIdentifier;
        }
        String result = t.getCounterpartyAnyNameOrId();
        if(result == null){
            return counterpartyIdentifier;
        }
        return result;
    }

    //provision methods

    public void loadProvisionList() throws Exception{
        if(sceneController == null){
            throw new Exception("Scene controller is required");
        }
        // The list is cleared first, so a null constant set leaves no stale provision list behind.
        provisionList = null;
        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();

        provisionXBRLConst = zalrotroAPI.getZalrotroTrnXBRLProvisionConst();
        if(provisionXBRLConst != null) {
            provisionList = provisionXBRLConst.getTransactionArrayList();
        }
    }

    public Transaction getProvisionTransaction(String provisionIdentifier){
        if(provisionXBRLConst == null){
            return null;
        }
        return provisionXBRLConst.getProvisionTransaction(provisionIdentifier);
    }

    /**
     * The provision filter may be absent from a layout and is null-checked. The bulk provision
     * combo is always refreshed and keeps its previous choice.
     */
    public void displayProvisionList(){
        String currentval = null;
        if(filterProvisionIdentifier != null){
            currentval = filterProvisionIdentifier.getZalrotroElementValue();
        }
        HashMap<String, Transaction> provisionMap = new HashMap();
        ObservableList<Pair<String, String>> provisionIdValues = FXCollections.observableArrayList();
        if(provisionList != null) {
            for (Transaction t : provisionList) {
                String id = t.getProvisionIdentifier();
                if((id != null) && (!id.isEmpty())) {
                    provisionMap.put(id, t);
                    provisionIdValues.add(new Pair(id, t.getProvisionName()));
                }
            }
        }
        if(filterProvisionIdentifier != null) {
            filterProvisionIdentifier.setItems(provisionIdValues);
            filterProvisionIdentifier.setZalrotroElementValue(currentval);
        }
        String bulkId = bulkProvisionIdentifier.getZalrotroElementValue();
        bulkProvisionIdentifier.setItems(provisionIdValues);
        bulkProvisionIdentifier.setComboId(bulkId);
    }

    /**
     * Follows the same fallback order as getCounterpartyAnyNameOrId, returning the provision name
     * where it can and otherwise the identifier.
     */
    protected String getProvisionNameOrId(String provisionIdentifier){
        if((provisionIdentifier == null) || (provisionIdentifier.isEmpty())){
            return null;
        }
        if(provisionXBRLConst == null){
            return provisionIdentifier;
        }
        Transaction t = provisionXBRLConst.getProvisionTransaction(provisionIdentifier);
        if(t == null){
            return provisionIdentifier;
        }
        String result = t.getProvisionName();
        if(result == null){
            return provisionIdentifier;
        }
        return result;
    }

    //Account methods

    public void loadAccountList() throws Exception{
        if(sceneController == null){
            throw new Exception("Scene controller is required");
        }
        accountList = null;
        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
        accountXBRLConst = zalrotroAPI.getZalrotroTrnXBRLAccountConst();
        if(accountXBRLConst != null) {
            accountList = accountXBRLConst.getTransactionArrayList();
        }
    }

    public Transaction getAccountTransaction(String accountIdentifier){
        if(accountXBRLConst == null){
            return null;
        }
        return accountXBRLConst.getAccountTransaction(accountIdentifier);
    }

    /**
     * Accounts feed only the bulk account combo; the report itself stays fixed to the page's
     * account.
     */
    public void displayAccountList(){
        HashMap<String, Transaction> accountMap = new HashMap();
        ObservableList<Pair<String, String>> accountIdValues = FXCollections.observableArrayList();
        if(accountList != null) {
            for (Transaction t : accountList) {
                String id = t.getAccountIdentifier();
                if((id != null) && (!id.isEmpty())) {
                    accountMap.put(id, t);
                    accountIdValues.add(new Pair(id, t.getAccountName()));
                }
            }
        }
        String bulkId = bulkAccountIdentifier.getZalrotroElementValue();
        bulkAccountIdentifier.setItems(accountIdValues);
        bulkAccountIdentifier.setComboId(bulkId);
    }

    /**
     * Returns the account name when it is known and otherwise the identifier. It returns null only
     * for a blank identifier.
     */
    protected String getAccountNameOrId(String accountIdentifier){
        if((accountIdentifier == null) || (accountIdentifier.isEmpty())){
            return null;
        }
        if(accountXBRLConst == null){
            return accountIdentifier;
        }
        Transaction t = accountXBRLConst.getAccountTransaction(accountIdentifier);
        if(t == null){
            return accountIdentifier;
        }
        String result = t.getAccountName();
        if(result == null){
            return accountIdentifier;
        }
        return result;
    }

    //division methods
    public void loadDivisionList() throws Exception{
    }

    public void displayDivisionList(){
    }

    //job methods
    public void loadJobList() throws Exception{
    }

    public void displayJobList(){
    }

    /**
     * Runs the loads on the calling thread, which is the report worker in updateReportNonUser. It
     * then queues the display methods on the FX thread, where combos may be changed. If any load
     * throws, no combo is redisplayed and the error is shown on the FX thread.
     */
    protected void updateFilters(){
        try{
            loadCounterpartyList();
            loadProvisionList();
            loadAccountList();
            loadDivisionList();
            loadJobList();
            Platform.runLater(() -> {
                displayCounterpartyList();
                displayProvisionList();
                displayAccountList();
                displayDivisionList();
                displayJobList();
            });
        }catch(Exception e){
            Platform.runLater(() -> {
                handleError(e);
            });
        }
    }

    /**
     * The query runs on the report worker thread. The last* fields are updated only after the
     * query returns, so a failed load keeps the previous filter values for navigation and export.
     */
    protected void loadReport(String accountIdentifier, String searchText, LocalDate fromDate, LocalDate toDate, String counterpartyIdentifier, String provisionIdentifier, String divisionIdentifier, String jobIdentifier) throws Exception{
        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
        reportTransactionLines = zalrotroAPI.getTransactionLineListByAccountConst(accountIdentifier, searchText, fromDate, toDate, counterpartyIdentifier, provisionIdentifier, divisionIdentifier, jobIdentifier);
        lastSearchTextStr = searchText;
        lastFromDate = fromDate;
        lastToDate = toDate;
        lastCounterpartyIdentifier = counterpartyIdentifier;
        lastProvisionIdentifier = provisionIdentifier;
    }

    /**
     * Must run on the FX thread, as it changes the table.
     */
    protected void displayReport() throws Exception{
        transactionLineObservableList.setAll(reportTransactionLines);
        // Suspended while the saved keys are reselected, so the select calls do not rewrite
        // selectedRows or the totals partway through. The totals are recomputed once at the end
        // instead.
        suspendSelectionChange = true;
        //set select rows
        if(selectedRows != null) {
            for (Transaction.TransactionTransactionLine ttl : transactionLineObservableList) {
                String key = ttl.getTransactionNumber() + "," + ttl.getLineNumber();
                if (selectedRows.contains(key)) {
                    incomeAndExpenditure.getSelectionModel().select(ttl);
                }
            }
        }
        suspendSelectionChange = false;
        incomeAndExpenditure.refresh();
        updateSelectedAmount();
        updateTotalAmount();
    }

    /**
     * filterFromDate and filterProvisionIdentifier may be absent from a layout and are
     * null-checked. The to-date and counterparty filters are required.
     */
    protected void disableFilters(){
        if(filterFromDate != null) {
            filterFromDate.disableZalrotroXBRL();
        }
        filterToDate.disableZalrotroXBRL();
        filterCounterpartyIdentifier.disableZalrotroXBRL();
        if(filterProvisionIdentifier != null) {
            filterProvisionIdentifier.disableZalrotroXBRL();
        }
    }

    protected void enableFilters(){
        if(filterFromDate != null) {
            filterFromDate.enableZalrotroXBRL();
        }
        filterToDate.enableZalrotroXBRL();
        filterCounterpartyIdentifier.enableZalrotroXBRL();
        if(filterProvisionIdentifier != null) {
            filterProvisionIdentifier.enableZalrotroXBRL();
        }
    }

    protected String getFilterCounterpartyIdentifier(){
        return filterCounterpartyIdentifier.getZalrotroElementValue();
    }

    protected String getFilterProvisionIdentifier(){
        if(filterProvisionIdentifier == null){
            return null;
        }
        return filterProvisionIdentifier.getZalrotroElementValue();
    }

    protected String getFilterDivisionIdentifier(){
        //TODO: if division is default display to none
        return null;
    }

    protected String getFilterJobIdentifier(){
        //TODO: if job is default display to none
        return null;
    }

    /**
     * A blank from-date falls back to the 1st of maxDate's month, or to the 1st of the current
     * month when maxDate is null. The result is null when the layout has no from-date field.
     */
    protected LocalDate getFromDate(LocalDate maxDate){
        if(filterFromDate == null){
            return null;
        }
        LocalDate fromDate = filterFromDate.getLocalDate();
        if(fromDate == null){
            if(maxDate == null) {
                maxDate = LocalDate.now();
            }
            fromDate = maxDate.withDayOfMonth(1);
        }
        return fromDate;
    }

    protected LocalDate getToDate(){
        // A blank to-date gives the last day of the current month. The code takes the 1st, adds
        // one month and subtracts one day, giving 31 in a 31-day month and 28 or 29 in February.
        LocalDate toDate = filterToDate.getLocalDate();
        if(toDate == null){
            toDate = LocalDate.now();
            toDate = toDate.withDayOfMonth(1);
            toDate = toDate.plusMonths( 1 );
            toDate = toDate.minusDays(1);
        }
        return toDate;
    }

    /**
     * A reload started by the user clears the tracked selection first. updateReportNonUser alone
     * keeps the selection, so displayReport can reselect the same lines.
     */
    @FXML
    protected void updateReport(){
        clearSelection();
        updateReportNonUser();
    }

    /**
     * Reads the filters on the FX thread, then runs the query, the display and the filter refresh
     * on a new worker thread.
     */
    protected void updateReportNonUser(){
        try{
            String accountIdentifier = account.getAccountIdentifier();
            if((accountIdentifier == null) || (accountIdentifier.isEmpty())){
                throw new Exception("Error account identifier is not set");
            }
            // The disabled to-date doubles as a busy flag. While one load is running, a further
            // call returns at once instead of starting a second query.
            if(filterToDate.getDisableZalrotroXBRL()){
                return;
            }
            disableFilters();
            transactionLineObservableList.clear();
            // The raw to-date field is used here. A blank one reaches the query as null, while the
            // from-date falls back to the 1st of the current month.
            final LocalDate toDate = filterToDate.getLocalDate();
            //from
            final LocalDate fromDate = getFromDate(toDate);
            final String counterpartyIdentifier = getFilterCounterpartyIdentifier();
            final String divisionIdentifier = getFilterDivisionIdentifier();
            final String jobIdentifier = getFilterJobIdentifier();
            final String provisionIdentifier = getFilterProvisionIdentifier();
            // All widget values are captured as finals before the thread starts, because the
            // worker must not read JavaFX controls.
            final String searchText = navbar.getSearchText();
            //issue another query to get the transactions associated with the account
            new Thread(() -> {
                try {
                    loadReport(accountIdentifier, searchText, fromDate, toDate, counterpartyIdentifier, provisionIdentifier, divisionIdentifier, jobIdentifier);
                    Platform.runLater(() -> {
                        try {
                            displayReport();
                            handleSuccess("Loaded");
                        }catch(Exception e){
                            handleError(e);
                        }
                    });
                    // The filter lists reload after the display is queued, on the same worker, so
                    // new counterparties or provisions appear in the combos.
                    updateFilters();
                } catch (Exception e) {
                    Platform.runLater(() -> {
                        handleError(e);
                    });
                } finally {
                    // The filters are re-enabled on the FX thread however the load ends, which
                    // clears the busy flag checked above.
                    Platform.runLater(() -> {
                        enableFilters();
                    });
                }
            }).start();
        }catch(Exception e){
            handleError(e);
            enableFilters();
        }
    }

    @Override
    public boolean searchForTextBack(String searchTextStr){
        return searchForText(searchTextStr);
    }

    @Override
    public boolean searchForText(String searchTextStr){
        updateReportNonUser();
        //check to see if any transactions are displayed
        if(zalrotroTrnXBRL == null){
            return false;
        }
        ArrayList<Transaction> ts = zalrotroTrnXBRL.getTransactionArrayList();
        if((ts != null) && (!(ts.isEmpty()))){
            return true;
        }else{
            return false;
        }
    }

    //page reloading

    protected void displayPageSetupLinks(){
        //transaction edit and account links
        if((params != null) && (params.get("transactionNumber") != null)){
            // The edit link and its prefix appear only when the page was opened for a transaction
            // number. Setting managed to false also removes them from the layout instead of only
            // hiding them.
            if(transactionEditLink != null) {
                transactionEditLink.setManaged(true);
                transactionEditLink.setVisible(true);
            }
            if(transactionEditPrefix != null) {
                transactionEditPrefix.setManaged(true);
                transactionEditPrefix.setVisible(true);
            }
        } else {
            if(transactionEditLink != null) {
                transactionEditLink.setManaged(false);
                transactionEditLink.setVisible(false);
            }
            if(transactionEditPrefix != null) {
                transactionEditPrefix.setManaged(false);
                transactionEditPrefix.setVisible(false);
            }
        }
        if(accountNameLink != null){
            String accountName = null;
            if(account != null){
                accountName = account.getAccountName();
            }
            // A blank or missing account name shows the generic title instead.
            if((accountName == null) || accountName.isEmpty()){
                accountName = "Account transactions report";
            }
            accountNameLink.setText(accountName);
        }
        //- if account type is set from cost of goods sold or sales from inventory, then show report for this type
        //- else hide the button
        String accountType = null;
        if(account != null){
            accountType = account.getAccountClassificationReference();
        }
        // The type link appears only for the three classifications that gotoAccountTypeReport can
        // open, labelled to match. For any other type it is hidden and removed from the layout.
        if(accountType != null && accountType.equals("cogs")){
            if(accountTypeLink != null) {
                accountTypeLink.setText("Cost of goods sold");
                accountTypeLink.setManaged(true);
                accountTypeLink.setVisible(true);
            }
            if(accountTypePrefix != null) {
                accountTypePrefix.setManaged(true);
                accountTypePrefix.setVisible(true);
            }
        }  else if(accountType != null && accountType.equals("salesofinventory")){
            if(accountTypeLink != null) {
                accountTypeLink.setText("Sales of inventory");
                accountTypeLink.setManaged(true);
                accountTypeLink.setVisible(true);
            }
            if(accountTypePrefix != null) {
                accountTypePrefix.setManaged(true);
                accountTypePrefix.setVisible(true);
            }
        }  else if(accountType != null && accountType.equals("inventory")){
            if(accountTypeLink != null) {
                accountTypeLink.setText("Inventory");
                accountTypeLink.setManaged(true);
                accountTypeLink.setVisible(true);
            }
            if(accountTypePrefix != null) {
                accountTypePrefix.setManaged(true);
                accountTypePrefix.setVisible(true);
            }
        } else {
            if(accountTypeLink != null) {
                accountTypeLink.setManaged(false);
                accountTypeLink.setVisible(false);
            }
            if(accountTypePrefix != null) {
                accountTypePrefix.setManaged(false);
                accountTypePrefix.setVisible(false);
            }
        }
    }

    /**
     * Only the from-date field is set; the second argument is not used here.
     */
    public void setFromDate(LocalDate fromDate, LocalDate endDate){
        if(filterFromDate != null) {
            filterFromDate.setLocalDate(fromDate);
        }
    }

    /**
     * Uses the from and to params only when both parse as ISO dates and the to-date is not before
     * the from-date. For example, a from-date later than the to-date falls back to the master
     * file's ledger start and end dates. Without a master file, both dates end up null, and the
     * later queries fill them in via getFromDate.
     */
    protected void displayFromToDates(){
        boolean defaultTheDates = true;
        LocalDate fromDate = null;
        LocalDate toDate = null;
        if(params != null){
            String fromDateStr = params.get("fromDate");
            String toDateStr = params.get("toDate");
            if ((fromDateStr != null) && (!(fromDateStr.isEmpty())) &&
                    (toDateStr != null) && (!(toDateStr.isEmpty()))) {
                try {
                    fromDate = LocalDate.parse(fromDateStr);
                    toDate = LocalDate.parse(toDateStr);
                    if (!(toDate.isBefore(fromDate))) {
                        defaultTheDates = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if(defaultTheDates){
            BusinessMasterFile bmf = business == null ? null : business.getBusinessMasterFile();
            if(bmf != null){
                fromDate = bmf.getLedgerStartDateAsDate();
                toDate = bmf.getLedgerEndDateAsDate();
            }
        }
        setFromDate(fromDate, toDate);
        //to date
        filterToDate.setLocalDate(toDate);
    }

    /**
     * Restores the counterparty filter from the "counterpartyIdentifier" param and the provision
     * filter from the "provisionIdentifier" param. With no params, both filters are cleared.
     */
    protected void displayParams(){
        if(params != null) {
            filterCounterpartyIdentifier.setZalrotroElementValue(params.get("counterpartyIdentifier"));
            if(filterProvisionIdentifier != null) {
                filterProvisionIdentifier.setZalrotroElementValue(params.get("provisionIdentifier"));
            }
        } else {
            filterCounterpartyIdentifier.setZalrotroElementValue(null);
            if(filterProvisionIdentifier != null) {
                filterProvisionIdentifier.setZalrotroElementValue(null);
            }
        }
        //TODO: other parameters
    }

    /**
     * The combos are filled before displayParams runs, so the restored filter values match items
     * that already exist. The report query then runs last, with every filter in place.
     */
    @Override
    public void displayPageE() throws Exception{
        super.displayPageE();
        //--- finally display the data
        //load data here
        usersName.setText(sceneController.getFASIdentityFullName());
        //load business info - this was loaded during this initialisation so should not throw an exception
        if(business == null){
            businessName.setText("Business master file info is missing");
        }else{
            businessName.setText(business.getBusinessPreferredName());
        }
        displayPageSetupLinks();
        displayCounterpartyList();
        displayProvisionList();
        displayAccountList();
        displayDivisionList();
        displayJobList();
        displayFromToDates();
        displayParams();    //set accounts or prefilters etc from params
        if(params != null) {
            navbar.setSearchText(params.get("searchText"));
        }
        // updateReport also clears any selection carried over from an earlier showing of the page.
        updateReport();
    }

    /**
     * The account identifier param is required. The account resolved here drives the multiplier,
     * the report query and the type links, so failure aborts the page load.
     */
    public void loadPageSetKeyField(Map<String, String> params) throws Exception{
        String accountIdentifier = params.get("accountIdentifier");
        if(accountIdentifier == null || accountIdentifier.isEmpty()){
            throw new Exception("Account identifier is required");
        }
        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
        Transaction at = zalrotroAPI.getAccountTransactionConst(params.get("accountIdentifier"));
        if(at == null) {
            throw new Exception("Account transaction not found");
        }
        account = at.getAccount();
        if(account == null){
            throw new Exception( "Account not found");
        }
    }

    /**
     * The steps run in a fixed order: the business first, then the account, then the multiplier
     * that depends on the account, then the lookup lists, and finally an empty selection. Missing
     * params or scene controller throw before anything is loaded.
     */
    @Override
    public void loadPage(FAS3Desktop.SceneController sceneController, Map<String, String> params) throws Exception{
        super.loadPage(sceneController, params);
        if(this.sceneController == null){
            throw new Exception("Scene controller is required");
        }
        if(params == null){
            throw new Exception( "Params are required");
        }
        ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();
        business = zalrotroAPI.getBusiness();
        loadPageSetKeyField(params);
        setMultiplier();
        loadCounterpartyList();
        loadProvisionList();
        loadAccountList();
        loadDivisionList();
        loadJobList();
        clearSelection();
    }

    @FXML
    protected ZalrotroLabelComboAutocomplete bulkCounterpartyIdentifier;

    @FXML
    protected ZalrotroLabelComboAutocomplete bulkAccountIdentifier;

    @FXML
    protected ZalrotroLabelComboAutocomplete bulkProvisionIdentifier;

    /**
     * Its yes choice makes applySelectedOptions recompute each selected line's provision amount
     * from the provision percentage.
     */
    @FXML
    protected ZalrotroLabelBlankNoYesCombo calculateProvisionAmounts;


    /**
     * Raw result of the last loadReport. displayReport copies it into the observable list on the
     * FX thread.
     */
    protected List<Transaction.TransactionTransactionLine> reportTransactionLines;

    /**
     * Totals of the displayed lines, already multiplied by the account sign; updateTotalAmount
     * recomputes them.
     */
    protected Double totalAmount = 0.0;

    protected Double totalProvisionAmount = 0.0;

    protected Double totalQuantity = 0.0;

    protected boolean selection_visible = true;  //if some selections are filtered out, then this is set to false

    /**
     * Selected totals are rounded to cents. totalSelectedCount counts every tracked key, including
     * selected lines that are filtered out of view.
     */
    protected Double totalSelectedAmount = 0.0;

    protected Double totalSelectedProvisionAmount = 0.0;

    protected int totalSelectedCount = 0;

    /**
     * Net is derived as gross minus tax. For example, a gross of 110.0 and a tax of 10.0 show net
     * "$100.00". The selected figure and the filtered-out note appear only when something is
     * selected.
     */
    protected void updateTotalLabel(){
        if(total_label == null){
            return;
        }
        if(totalSelectedCount == 0) {
            total_label.setText("Total displayed net amount: " + amountFormat.format((totalAmount - totalProvisionAmount)) +
                    ", total gross: " + amountFormat.format(totalAmount) +
                    ", total tax: " + amountFormat.format(totalProvisionAmount) +
                    ", total quantity " + quantityFormat.format(totalQuantity) +
                    ", No transactions/transaction lines selected");
        } else {
            if(selection_visible) {
                total_label.setText("Total displayed net amount: " + amountFormat.format((totalAmount - totalProvisionAmount)) +
                        ", total gross: " + amountFormat.format(totalAmount) +
                        ", total tax: " + amountFormat.format(totalProvisionAmount) +
                        ", total quantity " + quantityFormat.format(totalQuantity)  +
                        ", Total selected net amount: " + amountFormat.format(totalSelectedAmount));
            }else{
                total_label.setText("Total displayed net amount: " + amountFormat.format((totalAmount - totalProvisionAmount)) +
                        ", total gross: " + amountFormat.format(totalAmount) +
                        ", total tax: " + amountFormat.format(totalProvisionAmount) +
                        ", total quantity " + quantityFormat.format(totalQuantity) +
                        ", Total selected net amount: " + amountFormat.format(totalSelectedAmount)
                        + " (some selections are filtered out)");
            }
        }
    }

    /**
     * Sums the debit gross, provision and quantity over the filtered lines, treating null as
     * nothing. The totals are then flipped by the multiplier so they match the signs in the table.
     */
    protected void updateTotalAmount(){
        Double totalAmount = 0.0;
        Double totalProvisionAmount = 0.0;
        Double totalQuantity = 0.0;
        for(Transaction.TransactionTransactionLine ttl : filteredItems){
            totalAmount = addDouble(totalAmount, ttl.getDebitAmount());
            totalProvisionAmount = addDouble(totalProvisionAmount, ttl.getDebitProvisionAmount());
            totalQuantity = addDouble(totalQuantity, ttl.getDebitQuantity());
        }
        //correct for account class
        totalAmount = multiplier * totalAmount;
        totalProvisionAmount = multiplier *  totalProvisionAmount;
        totalQuantity = multiplier * totalQuantity;
        this.totalAmount = totalAmount;
        this.totalProvisionAmount = totalProvisionAmount;
        this.totalQuantity = totalQuantity;
        updateTotalLabel();
    }

    /**
     * Null-tolerant addition. Two nulls give null, but the totals here start at 0.0, so they never
     * become null.
     */
    protected Double addDouble(Double d1, Double d2){
        if(d1 == null){
            return d2;
        }
        if(d2 == null){
            return d1;
        }
        return d1 + d2;
    }

    /**
     * Sums the debit net and provision amounts of every loaded line whose key is tracked. If a
     * tracked line is not in filteredItems, selection_visible becomes false and the label notes
     * the hidden selections.
     */
    protected void updateSelectedAmount(){
        if(suspendSelectionChange){
            return;
        }
        Double totalAmount = 0.0;
        Double totalProvisionAmount = 0.0;
        boolean hasselected = false;
        boolean selection_visible = true;
        if(selectedRows != null) {
            for (Transaction.TransactionTransactionLine ttl : transactionLineObservableList) {
                String key = ttl.getTransactionNumber() + "," + ttl.getLineNumber();
                if (selectedRows.contains(key)) {
                    totalAmount = addDouble(totalAmount, ttl.getDebitNetAmount());
                    totalProvisionAmount = addDouble(totalProvisionAmount, ttl.getDebitProvisionAmount());
                    hasselected = true;
                    if (!(filteredItems.contains(ttl))) {
                        selection_visible = false;
                    }
                }
            }
        }
        if(hasselected){
            //correct for account class
            totalSelectedAmount = Math.round(100.0 * (multiplier * totalAmount)) / 100.0;
            // Each selected total is flipped by the multiplier and rounded to cents. For example,
            // a net total of -12.346 with multiplier -1 gives Math.round(1234.6) = 1235, so 12.35.
            totalSelectedProvisionAmount = Math.round(100.0 * (multiplier * totalProvisionAmount)) / 100.0;
            totalSelectedCount = selectedRows.size();
            this.selection_visible = selection_visible;
            updateTotalLabel();
        }else{
            totalSelectedAmount = 0.0;
            totalSelectedProvisionAmount = 0.0;
            totalSelectedCount = 0;
            this.selection_visible = selection_visible;
            updateTotalLabel();
        }
    }

    /**
     * Set while the selection is changed from code. The listener's two update methods return early
     * while it is true.
     */
    protected boolean suspendSelectionChange = false;

    /**
     * Replaces the key set and clears the table selection without firing the listener's updates.
     * The totals keep their last values until updateSelectedAmount next runs.
     */
    @FXML
    protected void clearSelection(){
        suspendSelectionChange = true;
        selectedRows = new HashSet<String>();
        incomeAndExpenditure.getSelectionModel().clearSelection();
        suspendSelectionChange = false;
    }

    /**
     * Adds or removes keys only for lines currently in filteredItems. Keys of filtered-out lines
     * stay tracked, so their selection survives a later filter change. Each check calls contains
     * on the selected list, so the cost grows with displayed lines times selected lines.
     */
    protected void updateSelectedRows(){
        if(suspendSelectionChange){
            return;
        }
        //TODO: how efficient is this method?
        ObservableList<Transaction.TransactionTransactionLine> selectedItems = incomeAndExpenditure.getSelectionModel().getSelectedItems();
        for(Transaction.TransactionTransactionLine ttl : filteredItems){
            if(selectedItems.contains(ttl)){
                String key = ttl.getTransactionNumber() + "," + ttl.getLineNumber();
                if(!selectedRows.contains(key)){
                    selectedRows.add(key);
                }
            }else{
                String key = ttl.getTransactionNumber() + "," + ttl.getLineNumber();
                if(selectedRows.contains(key)) {
                    selectedRows.remove(key);
                }
            }
        }
    }

    @FXML
    protected Label total_label;

    protected Account account;

    protected HashSet<String> selectedRows = new HashSet();

    @FXML
    protected Label accountNameLink;

    @FXML
    protected Label accountTypePrefix;

    @FXML
    protected Hyperlink accountTypeLink;

    @FXML
    protected Label transactionEditPrefix;

    @FXML
    protected Hyperlink transactionEditLink;

    /**
     * Uses the account name when an account is set, otherwise the generic title.
     */
    protected String getPdfReportName(){
        if(account != null){
            return account.getAccountName();
        }
        return "Account transactions list";
    }

    /**
     * Builds the report name, then the business legal name, then only the filters that are set,
     * each introduced by a label such as ", from: " or ", counterparty: ". Counterparty and
     * provision are shown by name where they can be resolved.
     */
    protected String getPdfHeading(){
        String result = getPdfReportName() + " " + business.getBusinessLegalName();
        if(lastFromDate != null){
            result = result + ", from: " + displayDateFormatter.format(lastFromDate);
        }
        if(lastToDate != null){
            result = result + ", to: " + displayDateFormatter.format(lastToDate);
        }
        if(lastSearchTextStr != null && (!lastSearchTextStr.isEmpty())) {
            result = result + ", filter: " + lastSearchTextStr;
        }
        if(lastCounterpartyIdentifier != null && (!lastCounterpartyIdentifier.isEmpty())) {
            result = result + ", counterparty: " + getCounterpartyAnyNameOrId(lastCounterpartyIdentifier);
        }
        if(lastProvisionIdentifier != null && (!lastProvisionIdentifier.isEmpty())) {
            result = result + ", provision: " + getProvisionNameOrId(lastProvisionIdentifier);
        }
        return result;
    }

    /**
     * The business legal name goes through fileSafeString, so the result can be used as a file
     * name.
     */
    protected String getPdfFileName(){
        return "Account_transactions_list_" + sceneController.fileSafeString(business.getBusinessLegalName());
    }

    /**
     * Returns null for null so that callers can skip the cell, and otherwise applies the account
     * sign.
     */
    public Double multiplierAmount(Double amount){
        if(amount == null){
            return null;
        }
        return amount * multiplier;
    }

    /**
     * Writes the sorted, displayed lines to a landscape PDF with the same sign rules as the table,
     * adds a totals row and a footer, asks for an output file and opens the saved file. Cancelling
     * the file dialog throws instead of saving.
     */
    public void pdfCurrentPage(boolean includeBlanks) throws Exception{
        //create a PDF document
        ZalrotroPDFWrapper gpw = sceneController.createZalrotroPDFWrapper();
        //create page one
        gpw.addPDPageLandscape();
        // Positions are in millimetres. Columns 0 and 1 span the full 266 mm width for the title
        // and filter lines. Columns 2 to 9 hold, in order, date, counterparty, comment, net,
        // quantity, gross, tax and provision name; for example, the net column runs from 134 to
        // 160 mm.
        gpw.setColumns(10);
        gpw.setColumnLeftPosAndWidthMM(0, 20.0, 266.0);
        gpw.setColumnLeftPosAndWidthMM(1, 20.0, 266.0);
        gpw.setColumnLeftPosAndWidthMM(2, 20.0, 24.0);
        gpw.setColumnLeftPosAndWidthMM(3, 44.0, 40.0);
        gpw.setColumnLeftPosAndWidthMM(4, 84.0, 50.0);
        gpw.setColumnLeftPosAndWidthMM(5, 134.0, 26.0);
        gpw.setColumnLeftPosAndWidthMM(6, 160.0, 20.0);
        gpw.setColumnLeftPosAndWidthMM(7, 180.0, 26.0);
        gpw.setColumnLeftPosAndWidthMM(8, 206.0, 20.0);
        gpw.setColumnLeftPosAndWidthMM(9, 228.0, 58.0);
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
        // The bold full-width first line carries the getPdfFileName text.
        gpw.prepareString(0, getPdfFileName(), true);
        gpw.drawStrings(10.0);
        //add filter text
        if(lastSearchTextStr != null && (!lastSearchTextStr.isEmpty())) {
            gpw.prepareString(1, "Filter: " + lastSearchTextStr, true);
            gpw.drawStrings(10.0);
        }
        drawPDFColumnHeadings(gpw);
        // The callback is registered after the first headings are drawn, so every page the wrapper
        // adds later repeats them via newPDFPageAdded.
        gpw.setAddPageCallback(this);
        Double totalAmount = 0.0;
        Double totalNetAmount = 0.0;
        Double totalProvisionAmount = 0.0;
        Double totalQuantity = 0.0;
        //foreach transaction line in the list
        //generate table rows
        for(Transaction.TransactionTransactionLine ttl : sortedList){
            LocalDate d = ttl.getTransactionDateAsDate();
            if(d != null) {
                gpw.prepareString(2, displayDateFormatter.format(d), true);
            }
            String id = ttl.getCounterpartyIdentifier();
            if(id != null && (!id.isEmpty())) {
                try {
                    Transaction ct = getCounterpartyTransaction(id);
                    if (ct != null) {
                        gpw.prepareString(3, ct.getCounterpartyLegalName(), true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            gpw.prepareString(4, ttl.getTransactionComment(), true);
            // Each amount is flipped by the multiplier before it is both printed and totalled, so
            // the totals row agrees with the rows above it. Null values leave their cell blank and
            // add nothing.
            Double amt = multiplierAmount(ttl.getDebitNetAmount());
            if(amt != null) {
                totalNetAmount = addDouble(totalNetAmount, amt);
                gpw.prepareString(5, amountFormat.format(amt), true, "right");
            }
            Double qty = multiplierAmount(ttl.getDebitQuantity());
            if(qty != null) {
                totalQuantity = addDouble(totalQuantity, qty);
                gpw.prepareString(6, quantityFormat.format(qty), true, "right");
            }
            amt = multiplierAmount(ttl.getDebitAmount());
            if(amt != null) {
                totalAmount = addDouble(totalAmount, amt);
                gpw.prepareString(7, amountFormat.format(amt), true, "right");
            }
            amt = multiplierAmount(ttl.getDebitProvisionAmount());
            if(amt != null) {
                totalProvisionAmount = addDouble(totalProvisionAmount, amt);
                gpw.prepareString(8, amountFormat.format(amt), true, "right");
            }
            id = ttl.getProvisionIdentifier();
            if(id != null && (!id.isEmpty())) {
                try {
                        Transaction pt = getProvisionTransaction(id);
                        if (pt != null) {
                            gpw.prepareString(9, pt.getProvisionName(), true);
                        }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Draws the prepared cells as one row with a 2.0 spacing; cells not prepared for this
            // line stay empty.
            gpw.drawStrings(2.0);
        }
        // The totals row switches its numeric columns and label to bold. Quantity is printed with
        // quantityFormat here, while the table cells show plain doubles.
        gpw.setColumnFont(2, gpw.muliBoldFont);
        gpw.setColumnFont(5, gpw.muliBoldFont);
        gpw.setColumnFont(6, gpw.muliBoldFont);
        gpw.setColumnFont(7, gpw.muliBoldFont);
        gpw.setColumnFont(8, gpw.muliBoldFont);
        gpw.prepareString(2, "Totals", true);
        gpw.prepareString(5, amountFormat.format(totalNetAmount), true, "right");
        gpw.prepareString(6, quantityFormat.format(totalQuantity), true, "right");
        gpw.prepareString(7, amountFormat.format(totalAmount), true, "right");
        gpw.prepareString(8, amountFormat.format(totalProvisionAmount), true, "right");
        gpw.drawStrings();
        gpw.addFooter();
        //issue the pdf file dialog
        File outputfile = sceneController.writeOpenPdfFile(getPdfFileName());
        if(outputfile == null){
            throw new Exception("Error, no output file selected");
        }
        gpw.savePdfReport(outputfile);
        // if pdf exists, open up with device PDF viewer
        sceneController.desktopOpen(outputfile);
    }

    /**
     * Headings take their text from the table columns, so renaming a column in the layout renames
     * it in the PDF. The fonts are restored to light afterwards so the rows that follow are not
     * bold.
     */
    protected void drawPDFColumnHeadings(ZalrotroPDFWrapper gpw) throws Exception{
        //--- set the column position headings here
        gpw.setColumnFont(2, gpw.muliBoldFont);
        gpw.setColumnFont(3, gpw.muliBoldFont);
        gpw.setColumnFont(4, gpw.muliBoldFont);
        gpw.setColumnFont(5, gpw.muliBoldFont);
        gpw.setColumnFont(6, gpw.muliBoldFont);
        gpw.setColumnFont(7, gpw.muliBoldFont);
        gpw.setColumnFont(8, gpw.muliBoldFont);
        gpw.setColumnFont(9, gpw.muliBoldFont);
        gpw.prepareString(2, dateColumn.getText(), true);
        gpw.prepareString(3, counterpartyNameColumn.getText(), true);
        gpw.prepareString(4, detailCommentColumn.getText(), true);
        gpw.prepareString(5, netAmountColumn.getText(), true, "right");
        gpw.prepareString(6, quantityColumn.getText(), true, "right");
        gpw.prepareString(7, amountColumn.getText(), true, "right");
        gpw.prepareString(8, provisionAmountColumn.getText(), true, "right");
        gpw.prepareString(9, provisionNameColumn.getText(), true);
        gpw.drawStrings(2.0);
        gpw.setColumnFont(2, gpw.muliLightFont);
        gpw.setColumnFont(3, gpw.muliLightFont);
        gpw.setColumnFont(4, gpw.muliLightFont);
        gpw.setColumnFont(5, gpw.muliLightFont);
        gpw.setColumnFont(6, gpw.muliLightFont);
        gpw.setColumnFont(7, gpw.muliLightFont);
        gpw.setColumnFont(8, gpw.muliLightFont);
        gpw.setColumnFont(9, gpw.muliLightFont);
    }

    /**
     * Called by the wrapper whenever a data row starts a new page.
     */
    @Override
    public void newPDFPageAdded(ZalrotroPDFWrapper gpw) throws Exception{
        drawPDFColumnHeadings(gpw);
    }

    /**
     * Export without blank entries; errors are shown to the user.
     */
    @Override
    public void pdfCurrentPage(){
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

    /**
     * Writes the sorted, displayed lines to CSV with the table's column titles and opens the file.
     * The file name is the PDF file name plus any search filter, passed through fileSafeString.
     */
    @Override
    public void csvCurrentPage(){
        try {
            String title = getPdfFileName();
            if(lastSearchTextStr != null && (!lastSearchTextStr.isEmpty())) {
                title = title + "_Filter_" + lastSearchTextStr;
            }
            String saveFileName = sceneController.fileSafeString(title) + ".csv";
            File file = sceneController.writeOpenCsvFile(saveFileName);
            FileWriter fileWriter = new FileWriter(file);
            CSVWriter w = new CSVWriter(fileWriter);
            try {
                // The array is reused for every row, but all eight cells are reassigned each time,
                // so no value carries over from the previous line.
                String[] nextLine = new String[8];  // csv file row cell Values
                //csv headers
                nextLine[0] = dateColumn.getText();
                nextLine[1] = counterpartyNameColumn.getText();
                nextLine[2] = detailCommentColumn.getText();
                nextLine[3] = netAmountColumn.getText();
                nextLine[4] = quantityColumn.getText();
                nextLine[5] = amountColumn.getText();
                nextLine[6] = provisionAmountColumn.getText();
                nextLine[7] = provisionNameColumn.getText();
                w.writeNext(nextLine);
                for(Transaction.TransactionTransactionLine ttl : sortedList){
                    // The date is written as the line's raw date string, not through either date
                    // formatter.
                    nextLine[0] = ttl.getTransactionDate();
                    nextLine[1] = "";
                    String id = ttl.getCounterpartyIdentifier();
                    if(id != null && (!id.isEmpty())) {
                        try {
                            Transaction ct = getCounterpartyTransaction(id);
                            if (ct != null) {
                                nextLine[1] = ct.getCounterpartyLegalName();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    nextLine[2] = ttl.getTransactionComment();
                    Double amt = multiplierAmount(ttl.getDebitNetAmount());
                    if(amt != null) {
                        // Amounts are written as plain signed doubles without currency formatting.
                        // For example, -100.0 on an income account is written as "100.0", and null
                        // values become "".
                        nextLine[3] = "" + amt;
                    }else {
                        nextLine[3] = "";
                    }
                    Double qty = multiplierAmount(ttl.getDebitQuantity());
                    if(qty != null) {
                        nextLine[4] = "" + qty;
                    }else {
                        nextLine[4] = "";
                    }
                    amt = multiplierAmount(ttl.getDebitAmount());
                    if(amt != null) {
                        nextLine[5] = "" + amt;
                    }else {
                        nextLine[5] = "";
                    }
                    amt = multiplierAmount(ttl.getDebitProvisionAmount());
                    if(amt != null) {
                        nextLine[6] = "" + amt;
                    }else {
                        nextLine[6] = "";
                    }
                    nextLine[7] = "";
                    id = ttl.getProvisionIdentifier();
                    if(id != null && (!id.isEmpty())) {
                        try {
                            Transaction pt = getProvisionTransaction(id);
                            if (pt != null) {
                                nextLine[7] = pt.getProvisionName();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    w.writeNext(nextLine);
                }
            }finally{
                // The writer is flushed and closed even when a row fails, so the file on disk
                // holds whatever was written before the failure.
                w.flush();
                w.close();
            }
            // if CSV exists, open up with device CSV viewer
            sceneController.desktopOpen(file);
        } catch (Exception e) {
        }
    }

}
