/*
 * Drives the table of transaction lines that belong to one activity statement and to the earlier
 * statements it revises, and keeps that statement's saved GST and PAYG withholding figures in step
 * with those lines. loadPage takes the statement number from the page parameters. updateReport
 * then loads the statement, gathers every related statement number through
 * buildOriginalASNumberList, fetches their lines, recomputes totals with updateTotalAmount, saves
 * when they differ, and fills the table on the FX thread. generateTransactions asks the API to
 * create lines for the statement's periods and then reloads the same way, and
 * removeSelectedTransaction removes lines and calls updateReport. Per-line amounts come from the
 * getBAS, getGst and getPayg helpers, which sort each line by its provision's gross BAS
 * classification; the table columns, PDF sections and CSV columns all use these helpers.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.ASLStatement;
import au.com.zalrotro.trn.ActivityStatement;
import au.com.zalrotro.trn.ActivityStatementList;
import au.com.zalrotro.trn.ActivityStatementListResponse;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.GSTObligation;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.PAYGWObligation;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.widget.ZalrotroPDFWrapper;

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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.util.Callback;

/**
 * Controller for the AS transaction line table
 *
 */
public class TransactionsLineTableActivityStatementController extends TransactionsLineTableController {

    /**
     * Its value is parsed as a whole number of months in generateTransactions and moves the GST
     * start date back by that many months; a value that does not parse leaves the start date as
     * the obligation gives it.
     */
    @FXML
    protected ZalrotroLabelBASAdditionalMonthsCombo additionalMonths;

    /**
     * Each of these six amount columns may be absent from the loaded layout, so initialize
     * installs a cell factory only on those that are present. Their header texts are reused as the
     * amount headings of the PDF sections and the CSV header row.
     */
    @FXML
    protected TableColumn gstTaxableSalesColumn;
    @FXML
    protected TableColumn gstPayableColumn;
    @FXML
    protected TableColumn gstTaxablePurchasesColumn;
    @FXML
    protected TableColumn gstReceivableColumn;
    @FXML
    protected TableColumn salariesAndWagesColumn;
    @FXML
    protected TableColumn paygwPayableColumn;

    /**
     * Zalrotro TRN XBRL object for activity statement we are working on
     */
    protected ZalrotroTrnXBRL zalrotroTrnXBRLActivityStatement;
    /**
     * Activity statement object we are working on
     */
    protected ActivityStatement activityStatement;
    /**
     * Activity statement number we are working with
     */
    protected String activityStatementNumber;

    /**
     * Creates a TransactionsLineTableActivityStatementController
     */
    public TransactionsLineTableActivityStatementController(){
        super();

        // Table cells, PDF rows and PDF totals use two fixed decimals with a dollar sign and
        // thousands grouping. With HALF_UP a value exactly halfway rounds away from zero, so
        // 1234.5 is shown as $1,234.50 and 0.125 as $0.13.
        amountFormat = new DecimalFormat("$#,##0.00");
        amountFormat.setRoundingMode(RoundingMode.HALF_UP);

        // Quantities keep up to six decimals and drop trailing zeros, so 2.5 prints as 2.5 and
        // 1500 as 1,500.
        quantityFormat = new DecimalFormat("#,##0.######");
        quantityFormat.setRoundingMode(RoundingMode.HALF_UP);

        // Used only by updateTotalLabel for the summary line; 1234.5 rounds half up to $1,235, and
        // the saved whole-dollar figures it usually receives print unchanged apart from grouping.
        wholeDollarFormat = new DecimalFormat("$#,##0");
        wholeDollarFormat.setRoundingMode(RoundingMode.HALF_UP);
    }

    @Override
    protected void initialiseTableRow() {
        // Every row the table creates gets its own updateItem override and double-click handler.
        // Rows are recycled as the table scrolls, so the disabled state and the style set here are
        // worked out again for each item a row is given.
        transactionTransactionLineTable.setRowFactory(tv -> {
            final TableRow<Transaction.TransactionTransactionLine> row = new TableRow<Transaction.TransactionTransactionLine>() {
                @Override
                protected final void updateItem(Transaction.TransactionTransactionLine item, boolean empty) {
                    // The parent's updateItem runs first so the row's item and empty flag are
                    // current before they are read below.
                    super.updateItem(item, empty);

                    // Rows start enabled; only a line tagged with a statement number other than
                    // the current one is disabled. The table also holds lines from earlier
                    // statements in the revision chain, and those come out disabled, while a line
                    // with no statement number stays enabled.
                    boolean disable = false;

                    if (item != null){
                        String asNumber = item.getActivityStatementNumber();
                        if (asNumber != null && !asNumber.equals(activityStatementNumber)){
                            disable = true;
                        }
                        // A recycled row may have shown a cancelled line before, so the
                        // error_background class is removed explicitly for any line that is not
                        // cancelled; otherwise the previous line's style would stay on the row.
                        String status = item.getTransactionStatus();
                        if (status != null && status.equals("cancelled")){
                            getStyleClass().add("error_background");
                        } else {
                            getStyleClass().removeAll("error_background");
                        }

                    }

                    // Set outside the null check so an empty row always goes back to enabled.
                    disableProperty().set(disable);
                }
            };
            // A double click on a row that holds a line opens that line through
            // gotoTransactionEdit; empty rows at the bottom of the table ignore double clicks.
            row.setOnMouseClicked(event -> {
                if (event.getClickCount() == 2 && (! row.isEmpty()) ) {
                    gotoTransactionEdit(row.getItem());
                }
            });
            return row;
        });
    }

    /**
     * Initialise the controller, set the cell factories.
     */
    @Override
    public void initialize(){
        // The parent's setup runs before this class adds its column factories and changes the
        // selection mode.
        super.initialize();

        // Sales column: the cell's own value is passed to getBASGrossSalesAmount as the
        // transaction type, so this column's value factory must yield the line's transaction type,
        // while the amount comes from the row's whole line. A null result, for a line whose
        // provision is not one of the sales classifications, leaves the cell blank.
        if (gstTaxableSalesColumn != null) {
            gstTaxableSalesColumn.setCellFactory(new Callback<TableColumn<Transaction.TransactionTransactionLine, String>, TableCell<Transaction.TransactionTransactionLine, String>>() {
                @Override
                public TableCell call(final TableColumn<Transaction.TransactionTransactionLine, String> param) {
                    final TableCell<Transaction.TransactionTransactionLine, String> cell = new TableCell<Transaction.TransactionTransactionLine, String>() {

                        @Override
                        public void updateItem(String item, boolean empty) {
                            super.updateItem(item, empty);
                            // The cell shows text only; the graphic is cleared on every update.
                            setGraphic(null);

                            if (!empty && item != null) {
                                // getTableRow gives the row this cell sits in, which is how the
                                // cell reaches the whole transaction line rather than just its
                                // column value.
                                TableRow<Transaction.TransactionTransactionLine> tr = getTableRow();
                                Transaction.TransactionTransactionLine ttl = tr.getItem();
                                Double amount = getBASGrossSalesAmount(ttl, item);
                                if (amount == null) {
                                    setText(null);
                                } else {
                                    setText(amountFormat.format(amount));
                                }
                            } else {
                                setText(null);
                            }
                        }
                    };

                    return cell;
                }
            });
        }

        // Same pattern as the sales column, using getBASGrossPurchasesAmount. Sales-side types are
        // negated there, so a purchase_credit of 100 shows as -100 in this column while a
        // purchase-side line of 100 shows as 100.
        if (gstTaxablePurchasesColumn != null) {
            gstTaxablePurchasesColumn.setCellFactory(new Callback<TableColumn<Transaction.TransactionTransactionLine, String>, TableCell<Transaction.TransactionTransactionLine, String>>() {
                @Override
                public TableCell call(final TableColumn<Transaction.TransactionTransactionLine, String> param) {
                    final TableCell<Transaction.TransactionTransactionLine, String> cell = new TableCell<Transaction.TransactionTransactionLine, String>() {

                        @Override
                        public void updateItem(String item, boolean empty) {
                            super.updateItem(item, empty);
                            setGraphic(null);

                            if (!empty && item != null) {
                                TableRow<Transaction.TransactionTransactionLine> tr = getTableRow();
                                Transaction.TransactionTransactionLine t = tr.getItem();
                                Double amount = getBASGrossPurchasesAmount(t, item);
                                if (amount == null) {
                                    setText(null);
                                } else {
                                    setText(amountFormat.format(amount));
                                }
                            } else {
                                setText(null);
                            }
                        }
                    };

                    return cell;
                }
            });
        }

        // Shows getGstPayable: the tax (provision) amount of a line whose provision falls under
        // one of the five liability classifications, negated at the end so sales-side tax reads
        // positive; blank when none of the five applies.
        if (gstPayableColumn != null) {
            gstPayableColumn.setCellFactory(new Callback<TableColumn<Transaction.TransactionTransactionLine, String>, TableCell<Transaction.TransactionTransactionLine, String>>() {
                @Override
                public TableCell call(final TableColumn<Transaction.TransactionTransactionLine, String> param) {
                    final TableCell<Transaction.TransactionTransactionLine, String> cell = new TableCell<Transaction.TransactionTransactionLine, String>() {

                        @Override
                        public void updateItem(String item, boolean empty) {
                            super.updateItem(item, empty);
                            setGraphic(null);

                            if (!empty && item != null) {
                                TableRow<Transaction.TransactionTransactionLine> tr = getTableRow();
                                Transaction.TransactionTransactionLine t = tr.getItem();
                                Double amount = getGstPayable(t, item);
                                if (amount == null) {
                                    setText(null);
                                } else {
                                    setText(amountFormat.format(amount));
                                }
                            } else {
                                setText(null);
                            }
                        }
                    };

                    return cell;
                }
            });
        }

        // Shows getGstReceivable: the tax amount over the six credit classifications, returned
        // without the final negation that getGstPayable applies.
        if (gstReceivableColumn != null) {
            gstReceivableColumn.setCellFactory(new Callback<TableColumn<Transaction.TransactionTransactionLine, String>, TableCell<Transaction.TransactionTransactionLine, String>>() {
                @Override
                public TableCell call(final TableColumn<Transaction.TransactionTransactionLine, String> param) {
                    final TableCell<Transaction.TransactionTransactionLine, String> cell = new TableCell<Transaction.TransactionTransactionLine, String>() {

                        @Override
                        public void updateItem(String item, boolean empty) {
                            super.updateItem(item, empty);
                            setGraphic(null);

                            if (!empty && item != null) {
                                TableRow<Transaction.TransactionTransactionLine> tr = getTableRow();
                                Transaction.TransactionTransactionLine t = tr.getItem();
                                Double amount = getGstReceivable(t, item);
                                if (amount == null) {
                                    setText(null);
                                } else {
                                    setText(amountFormat.format(amount));
                                }
                            } else {
                                setText(null);
                            }
                        }
                    };

                    return cell;
                }
            });
        }


        // Shows the line's gross amount only when its provision is classified Salaries_and_Wages,
        // signed as getProvisionGrossBASTotalAmount signs it.
        if (salariesAndWagesColumn != null) {
            salariesAndWagesColumn.setCellFactory(new Callback<TableColumn<Transaction.TransactionTransactionLine, String>, TableCell<Transaction.TransactionTransactionLine, String>>() {
                @Override
                public TableCell call(final TableColumn<Transaction.TransactionTransactionLine, String> param) {
                    final TableCell<Transaction.TransactionTransactionLine, String> cell = new TableCell<Transaction.TransactionTransactionLine, String>() {

                        @Override
                        public void updateItem(String item, boolean empty) {
                            super.updateItem(item, empty);
                            setGraphic(null);

                            if (!empty && item != null) {
                                TableRow<Transaction.TransactionTransactionLine> tr = getTableRow();
                                Transaction.TransactionTransactionLine t = tr.getItem();
                                Double amount = getSalariesAndWages(t, item);
                                if (amount == null) {
                                    setText(null);
                                } else {
                                    setText(amountFormat.format(amount));
                                }
                            } else {
                                setText(null);
                            }
                        }
                    };

                    return cell;
                }
            });
        }

        // Shows the line's provision amount only when its provision is classified
        // PAYG_Withholding_Payable; other withholding classes leave this column blank.
        if (paygwPayableColumn != null) {
            paygwPayableColumn.setCellFactory(new Callback<TableColumn<Transaction.TransactionTransactionLine, String>, TableCell<Transaction.TransactionTransactionLine, String>>() {
                @Override
                public TableCell call(final TableColumn<Transaction.TransactionTransactionLine, String> param) {
                    final TableCell<Transaction.TransactionTransactionLine, String> cell = new TableCell<Transaction.TransactionTransactionLine, String>() {

                        @Override
                        public void updateItem(String item, boolean empty) {
                            super.updateItem(item, empty);
                            setGraphic(null);

                            if (!empty && item != null) {
                                TableRow<Transaction.TransactionTransactionLine> tr = getTableRow();
                                Transaction.TransactionTransactionLine t = tr.getItem();
                                Double amount = getPaygWithholdingPayable(t, item);
                                if (amount == null) {
                                    setText(null);
                                } else {
                                    setText(amountFormat.format(amount));
                                }
                            } else {
                                setText(null);
                            }
                        }
                    };

                    return cell;
                }
            });
        }

        // Multiple selection lets removeSelectedTransaction act on several lines at once, since it
        // reads every item in getSelectedItems.
        transactionTransactionLineTable.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);

    }

    @FXML
    public void gotoActivityStatementList(){
        // Returns to the statement list, handing on the params map this controller holds; any
        // failure to show the page is passed to handleError instead of being thrown.
        try {
            sceneController.displayPage("ActivityStatementList.fxml", params);
        } catch (Exception e){
            handleError(e);
        }
    }

    @FXML
    public void gotoActivityStatementLodge(){
        // Opens the lodgement page with the same params map, so it receives the keys this page was
        // opened with.
        try {
            sceneController.displayPage("ActivityStatement.fxml", params);
        } catch (Exception e){
            handleError(e);
        }
    }

    @Override
    protected void gotoPaySlipEdit(Transaction transaction){
        // A fresh map is built, shadowing the inherited params, so the pay-slip page receives only
        // the batch, transaction and statement keys that are present and non-empty.
        try {
            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
            HashMap<String, String> params = new HashMap<String, String>();

            String batchType = null;

            String batchIdentifier = transaction.getBatchIdentifier();
            // When the slip belongs to a batch, the batch transaction is fetched from the API only
            // to read its batch type, which picks the page below.
            if (batchIdentifier != null && !batchIdentifier.isEmpty()) {
                params.put("batchIdentifier", batchIdentifier);
                Transaction batchTransaction = zalrotroAPI.getBatchTransaction(batchIdentifier);
                batchType = batchTransaction.getBatchType();
            }

            String transactionNumber = transaction.getTransactionNumber();
            if (transactionNumber != null && !transactionNumber.isEmpty()) {
                params.put("transactionNumber", transactionNumber);
            }

            if (activityStatementNumber != null && !activityStatementNumber.isEmpty()) {
                // The key is spelled as loadPage reads it, so the page that opens receives the
                // current statement number under the same name.
                params.put("ActivityStatementNumber", activityStatementNumber);
            }

            // An STP2 batch opens the STP2 pay-slip editor; a batch of any other type, or a slip
            // with no batch, opens the standard one.
            if (batchType != null && batchType.equals("STP2")) {
                sceneController.displayPage("ActivityStatementTransactionEditPaySlipSTP2.fxml", params);
            } else {
                sceneController.displayPage("ActivityStatementTransactionEditPaySlip.fxml", params);
            }

        } catch (Exception e) {
            handleError(e);
        }
    }

    @Override
    protected void gotoTransactionEditPurchases(Transaction transaction){
        try {
            // A null transaction means a new purchase: the purchases page opens with this page's
            // own params. An existing transaction gets a new map holding only its non-empty
            // identifiers and the statement number.
            if (transaction == null) {
                sceneController.displayPage("ActivityStatementTransactionPurchases.fxml", params);
            } else {

                HashMap<String, String> params = new HashMap<>();

                String batchIdentifier = transaction.getBatchIdentifier();
                if (batchIdentifier != null && !batchIdentifier.isEmpty()) {
                    params.put("batchIdentifier", batchIdentifier);
                }

                String transactionNumber = transaction.getTransactionNumber();
                if (transactionNumber != null && !transactionNumber.isEmpty()) {
                    params.put("transactionNumber", transactionNumber);
                }

                if (activityStatementNumber != null && !activityStatementNumber.isEmpty()) {
                    params.put("ActivityStatementNumber", activityStatementNumber);
                }

                // Lines that carry a batch identifier go to the activity-statement batch editor;
                // lines without one go to the single purchases page.
                if (batchIdentifier != null && !batchIdentifier.isEmpty()) {
                    sceneController.displayPage("BatchTransactionEditActivityStatement.fxml", params);
                } else {
                    sceneController.displayPage("ActivityStatementTransactionPurchases.fxml", params);
                }
            }
        } catch (Exception e) {
            handleError(e);
        }
    }

    @Override
    protected void gotoTransactionEditSales(Transaction transaction){
        try {
            // A null transaction means a new sale: the sales page opens with this page's own
            // params. An existing transaction gets a new map holding only its non-empty
            // identifiers and the statement number.
            if (transaction == null) {
                sceneController.displayPage("ActivityStatementTransactionSales.fxml", params);
            } else {

                HashMap<String, String> params = new HashMap<>();

                String batchIdentifier = transaction.getBatchIdentifier();
                if (batchIdentifier != null && !batchIdentifier.isEmpty()) {
                    params.put("batchIdentifier", batchIdentifier);
                }

                String transactionNumber = transaction.getTransactionNumber();
                if (transactionNumber != null && !transactionNumber.isEmpty()) {
                    params.put("transactionNumber", transactionNumber);
                }

                if (activityStatementNumber != null && !activityStatementNumber.isEmpty()) {
                    params.put("ActivityStatementNumber", activityStatementNumber);
                }

                // Batched sales go to the general batch editor, unlike purchases, which use the
                // activity-statement batch editor; unbatched sales open the sales page.
                if (batchIdentifier != null && !batchIdentifier.isEmpty()) {
                    sceneController.displayPage("BatchTransactionEdit.fxml", params);
                } else {
                    sceneController.displayPage("ActivityStatementTransactionSales.fxml", params);
                }
            }
        } catch (Exception e) {
            handleError(e);
        }
    }

    @Override
    public void loadPage(FAS3Desktop.SceneController sceneController, Map<String, String> params) throws Exception {
        // The statement number is read from the same map handed to the parent; a missing key
        // leaves the field null, and the row styling, the edit pages and updateReport all read
        // this field.
        super.loadPage(sceneController, params);
        activityStatementNumber = params.get("ActivityStatementNumber");
    }

    protected ArrayList<Transaction.TransactionTransactionLine> getASTransactions(Set<String> activityStatementNumbers) throws Exception {
        // Fetches the lines of each statement number and concatenates them; null or empty answers
        // add nothing, so an empty set yields an empty list. Both callers pass the HashSet from
        // buildOriginalASNumberList, whose iteration order is unspecified, so the blocks of lines
        // from different statements come in no fixed order.
        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();

        ArrayList<Transaction.TransactionTransactionLine> transactionTransactionLineArrayList = new ArrayList<>();
        for( String asn: activityStatementNumbers ) {
            ArrayList<Transaction.TransactionTransactionLine> asTrnLines = zalrotroAPI.getActivityStatementTransactions(asn);
            if (asTrnLines != null && asTrnLines.size() > 0) {
                transactionTransactionLineArrayList.addAll( asTrnLines );
            }
        }

        return transactionTransactionLineArrayList;
    }

    @Override
    protected void updateReport() {
        // Reloads everything for the current statement number. A statement that cannot be loaded
        // clears both activityStatement and the number and leaves the line list null; a loaded
        // statement with no related numbers gives an empty list instead. Totals are recomputed
        // before the screen is touched, and the statement is saved only when updateTotalAmount
        // reports a change.
        try {
            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();

            zalrotroTrnXBRLActivityStatement = zalrotroAPI.getActivityStatement(activityStatementNumber);
            ArrayList<Transaction.TransactionTransactionLine> astrns = null;

            // With no statement the number is cleared too, so later rows are not disabled against
            // a stale number and the edit pages receive no statement key.
            if ( zalrotroTrnXBRLActivityStatement == null) {
                activityStatement = null;
                activityStatementNumber = null;
            } else {
                activityStatement = zalrotroTrnXBRLActivityStatement.getActivityStatement();
                if(activityStatement == null){
                    activityStatementNumber = null;
                } else {
                    // The set holds this statement's number plus every earlier statement it
                    // revises, so the table shows lines from the whole chain; rows from the
                    // earlier ones are disabled by the row factory.
                    Set<String> asns = buildOriginalASNumberList(activityStatement);
                    if ( asns == null || asns.isEmpty() ){
                        astrns = new ArrayList<>();
                    } else {
                        astrns = getASTransactions(asns);
                    }
                }
            }

            // For a null list updateTotalAmount returns false at once, so nothing is saved when no
            // statement was found.
            if (updateTotalAmount(astrns, activityStatement)) {
                /*
                save the activity statement totals
                 */
                zalrotroAPI.saveActivityStatement(zalrotroTrnXBRLActivityStatement);
            }

            // A final copy is needed because the lambda below cannot capture astrns, which is
            // assigned in more than one branch above.
            final ArrayList<Transaction.TransactionTransactionLine> fastrns = astrns;

            // Label and list changes are posted to the FX application thread, so the loading part
            // of this method can run on another thread. The success message is raised only after
            // the label and list are updated.
            Platform.runLater(() -> {

                updateTotalLabel(activityStatement);

                // A null list, meaning no statement, empties the table; otherwise its contents are
                // replaced in one step.
                if ( fastrns==null ){
                    transactionTransactionLineObservableList.clear();
                } else {
                    transactionTransactionLineObservableList.setAll(fastrns);
                }
                handleSuccess("Loaded");
            });

        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Build a list of original activty statement identifiers
     *
     * @param as activity statement to search for originals
     * @return list of original activity statement identifiers
     * @throws Exception if there is a data error
     */
    protected Set<String> buildOriginalASNumberList(ActivityStatement as) throws Exception{
        // A null statement or one without a number gives an empty set; otherwise the set always
        // contains the statement's own number. Membership in the set doubles as the guard that
        // stops both chain walks below from looping when statements name each other as originals.
        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();

        HashSet<String> result = new HashSet<>();

        if ( as==null || as.getActivityStatementNumber() == null ){
            return result;
        }

        /*
        traverse the linked list generated by getOriginalActivityStatementNumber
         */

        String asNumber = as.getActivityStatementNumber();
        result.add(asNumber);

        // First pass: follow each statement's original number back until it is null, empty,
        // already collected, or names a statement the API cannot load. For example C naming B, and
        // B naming A, with A naming none, gives {C, B, A}; if A named C again the walk would stop
        // at C.
        String nextOriginalASNumber = as.getOriginalActivityStatementNumber();
        while( nextOriginalASNumber != null && !nextOriginalASNumber.isEmpty() && !result.contains( nextOriginalASNumber )) {

            result.add(nextOriginalASNumber);

            ZalrotroTrnXBRL nextASXBRL = zalrotroAPI.getActivityStatement(nextOriginalASNumber);
            // Cleared before the lookup so that a statement that cannot be loaded ends the walk
            // instead of repeating the same number.
            nextOriginalASNumber = null;
            if (nextASXBRL != null) {
                ActivityStatement nextoas = nextASXBRL.getActivityStatement();
                nextOriginalASNumber = nextoas.getOriginalActivityStatementNumber();
            }

        }

        /*
        search the statement list for earlier statements with the same end date
         */
        String endDate = as.getEndDate();
        // The second pass needs both the end date and the government-generated identifier; without
        // either, only the chain from the first pass is returned. The status and revision flag
        // read here rank statements that share an end date.
        String din = as.getBusinessDocumentGovernmentGeneratedIdentifierText();
        as.getLodgmentReceiptDatetime();
        String status = as.getReportProcessStatusCode();
        String revision = as.getReportStatementRevisionIndicator();

        if ( ! (endDate == null || din == null || endDate.isEmpty() || din.isEmpty()) ){
            // Each wrapper level of the statement list may be absent, and any missing level skips
            // the whole search.
            ZalrotroTrnXBRL aslx = zalrotroAPI.getZalrotroTrnXBRLActivityStatementList();
            if(aslx != null){
                ActivityStatementList asl = aslx.getActivityStatementList();
                if(asl != null){
                    ActivityStatementListResponse aslr = asl.getActivityStatementListResponse();
                    if(aslr != null){
                        ArrayList<ASLStatement> aslss = aslr.getASLStatementList();
                        if(aslss != null){
                            for(ASLStatement asls: aslss){
                                String ased = asls.getEndDate();
                                String asasn = asls.getActivityStatementNumber();
                                // Only listed statements with exactly the same end date text are
                                // candidates, so two dates written in different forms do not
                                // match.
                                if (!(ased == null || asasn == null || ased.isEmpty() || asasn.isEmpty()) && ased.equals(endDate)){

                                    String originalASNumber = asls.getActivityStatementNumber();

                                    // Numbers already in the set, including this statement's own,
                                    // are skipped, which also keeps the statement from being
                                    // compared with itself.
                                    if ( ! (originalASNumber == null || originalASNumber.isEmpty() || result.contains( originalASNumber )) ){

                                        // The candidate is loaded in full because the list entry
                                        // does not carry the report name, revision flag,
                                        // identifier or status needed for ranking.
                                        ZalrotroTrnXBRL oASXBRL = zalrotroAPI.getActivityStatement(originalASNumber);
                                        if (oASXBRL != null) {
                                            ActivityStatement oas = oASXBRL.getActivityStatement();
                                            if(oas != null){
                                                    /*
                                                    statements must have the same report name
                                                     */
                                                    String rn = as.getReportNameText();
                                                    String orn = oas.getReportNameText();

                                                    // Report names must match, except that two blank
                                                    // names count as the same. A blank name against a
                                                    // non-blank one, or two different names, moves on to
                                                    // the next listed statement; for example a null name
                                                    // against an empty name is kept, a null name against
                                                    // a non-empty one is skipped.
                                                    if ( ! ((rn == null || rn.isEmpty()) && (orn == null || orn.isEmpty()) ) ){
                                                        if ( rn == null || orn == null || !(rn.equals(orn))){
                                                            continue;
                                                        }
                                                    }

                                                    /*
                                                    the other statement is earlier if it is an original and this one a revision,
                                                    otherwise if its generated identifier is lower,
                                                    or with equal identifiers if it is a lodged revision and this one is not lodged
                                                     */
                                                    boolean oasisprior = false;
                                                    String orevision = oas.getReportStatementRevisionIndicator();
                                                    // Ranking: an original (revision flag false) is
                                                    // earlier than a revision (flag true). Otherwise the
                                                    // identifiers are compared as strings, where a
                                                    // greater identifier here makes the other statement
                                                    // earlier; this is character order, so with digits
                                                    // of different length 9 sorts after 10 because 9 is
                                                    // greater than 1.
                                                    if (orevision != null && orevision.equals("false") && revision != null && revision.equals("true")){
                                                        oasisprior = true;
                                                    } else {
                                                        String odin = oas.getBusinessDocumentGovernmentGeneratedIdentifierText();
                                                        if (!(din == null || odin == null || din.isEmpty() || odin.isEmpty() )) {
                                                            if ( din.compareTo(odin)>0 ){
                                                                oasisprior = true;
                                                            } else {
                                                                // Equal identifiers make the other statement earlier
                                                                // only when it is a revision whose status is
                                                                // lodge_complete and this statement's status is not.
                                                                if ( din.equals(odin) ){
                                                                    String ostatus = oas.getReportProcessStatusCode();
                                                                    if (orevision.equals("true") && !(status.equals("lodge_complete")) && ostatus.equals("lodge_complete")){
                                                                        oasisprior = true;
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                    /*
                                                    go back up the linked original list
                                                     */
                                                    if ( oasisprior ){
                                                        // An earlier statement is added together with its
                                                        // own chain of originals, walked the same way as in
                                                        // the first pass and sharing the same visited set.
                                                        result.add(originalASNumber);
                                                        nextOriginalASNumber = oas.getOriginalActivityStatementNumber();
                                                        while( nextOriginalASNumber != null && !nextOriginalASNumber.isEmpty() && !result.contains( nextOriginalASNumber )) {
                                                            result.add(nextOriginalASNumber);

                                                            ZalrotroTrnXBRL nextASXBRL = zalrotroAPI.getActivityStatement(nextOriginalASNumber);
                                                            nextOriginalASNumber = null;
                                                            if (nextASXBRL != null) {
                                                                ActivityStatement nextoas = nextASXBRL.getActivityStatement();
                                                                nextOriginalASNumber = nextoas.getOriginalActivityStatementNumber();
                                                            }
                                                        }
                                                    }
                                            }
                                        }
                                    }

                                }

                            }
                        }
                    }
                }
            }
        }



        // The set now holds this statement, its originals, and each earlier same-period statement
        // with a matching report name together with its originals; callers use it to fetch lines
        // and, in generateTransactions, pass it to the API.
        return result;
    }

    @FXML
    protected void generateTransactions(){

        try {
            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();

            // The table is emptied first, so any early return or error leaves it empty until the
            // next reload.
            transactionTransactionLineObservableList.clear();

            // The first two checks report through handleError and return, while a missing
            // statement number is thrown and reported by the catch at the end.
            if (zalrotroTrnXBRLActivityStatement == null ){
                handleError("Error, no activity statement selected");
                return;
            }

            ActivityStatement as = zalrotroTrnXBRLActivityStatement.getActivityStatement();
            if ( as == null ){
                handleError("Error, no activity statement selected");
                return;
            }

            String asNumber = as.getActivityStatementNumber();

            if ( asNumber == null||asNumber.isEmpty() ){
                throw new Exception("Error, no activity statement number found");
            }

            // The full chain of related numbers goes to the API and is used to read the generated
            // lines back.
            Set<String> asNumberList = buildOriginalASNumberList(as);

            LocalDate startDate = null;
            LocalDate endDate = null;

            LocalDate paySlipStartDate = null;
            LocalDate paySlipEndDate = null;

            // The provision masterfile supplies each provision's classification. Without it no
            // lines are generated and the method goes on to update totals from the now-empty list,
            // which clears or zeroes the saved figures of a statement that is not lodged.
            ZalrotroTrnXBRL provisionTrnXBRL = getProvisionMasterfileCached();

            if ( provisionTrnXBRL != null ) {
                Business b = provisionTrnXBRL.getBusiness();
                ArrayList<Transaction> pts = b.getTransactionArrayList();

                if (b != null && pts != null) {
                    // Obligations are read from the activityStatement field set by updateReport,
                    // not from the local statement checked above.
                    GSTObligation gsto = activityStatement.getGSTObligation();
                    ArrayList<String> gsttaxes = new ArrayList<>();

                    // Provisions with any of these classifications are the GST-relevant ones.
                    // Their identifiers are collected only when the statement has a GST
                    // obligation; without one an empty list goes to the API and both GST dates
                    // stay null.
                    ArrayList<String> gstclasses = new ArrayList<>();
                    gstclasses.add("GST_Taxable_Sales");
                    gstclasses.add("Export_Sales");
                    gstclasses.add("GST_Free_Sales");
                    gstclasses.add("Input_Taxed_Sales");
                    gstclasses.add("Sales_Adjustments");
                    gstclasses.add("Capital_Purchases");
                    gstclasses.add("Non_Capital_Purchases");
                    gstclasses.add("Purchases_for_Input_Taxed_Sales");
                    gstclasses.add("Purchases_for_Input_Taxed_Sales_Capital");
                    gstclasses.add("GST_Free_Purchases");
                    gstclasses.add("GST_Free_Purchases_Capital");
                    gstclasses.add("Purchase_Adjustments");
                    gstclasses.add("Wine_Equalisation_Tax_Claimable_Credits");
                    gstclasses.add("Wine_Equalisation_Tax_Liability");
                    gstclasses.add("Luxury_Car_Tax_Claimable_Credits");
                    gstclasses.add("Luxury_Car_Tax_Liability");
                    gstclasses.add("Fuel_Tax_Overclaimed_Credits");
                    gstclasses.add("Fuel_Tax_Claimable_Credits");
                    gstclasses.add("Fuel_Tax_Overclaimed_Credits_Tax_Amount");
                    gstclasses.add("Fuel_Tax_Claimable_Credits_Tax_Amount");

                    if (gsto != null) {
                        for (int i = 0; i < pts.size(); i++) {
                            Transaction pt = pts.get(i);
                            if (pt != null && pt.getProvisionGrossBASClassification() != null && gstclasses.contains(pt.getProvisionGrossBASClassification())) {
                                gsttaxes.add(pt.getProvisionIdentifier());
                            }
                        }

                        // The GST window is the obligation's own start and end date.
                        startDate = gsto.getStartDateAsDate();
                        endDate = gsto.getEndDateAsDate();

                        // Additional months widen the GST window backwards to the first of a
                        // month: a start on the 15th with 2 additional months becomes the 1st of
                        // the month two months earlier. Any failure here, such as an unparsable
                        // value or a null start date, keeps the dates just read.
                        try {
                            Integer addm = Integer.parseInt(additionalMonths.getZalrotroElementValue());
                            startDate = startDate.minusMonths( addm ).withDayOfMonth(1);
                        } catch (Exception e){
                            /*
                            no additional months
                             */
                        }

                    }

                    PAYGWObligation paygwo = activityStatement.getPAYGWObligation();
                    ArrayList<String> paygwtaxes = new ArrayList<>();

                    // PAYG withholding provisions are collected the same way, only when the
                    // statement has a PAYG withholding obligation, and its dates are kept
                    // separately as the pay-slip period.
                    ArrayList<String> paygwclasses = new ArrayList<>();
                    paygwclasses.add("Salaries_and_Wages");
                    paygwclasses.add("PAYG_Withholding_Payable");
                    paygwclasses.add("No_ABN_Withholding");
                    paygwclasses.add("Other_PAYG_Withholding");

                    if (paygwo != null) {
                        for (int i = 0; i < pts.size(); i++) {
                            Transaction pt = pts.get(i);
                            if (pt != null && pt.getProvisionGrossBASClassification() != null && paygwclasses.contains(pt.getProvisionGrossBASClassification())) {
                                paygwtaxes.add(pt.getProvisionIdentifier());
                            }
                        }

                        paySlipStartDate = paygwo.getStartDateAsDate();
                        paySlipEndDate = paygwo.getEndDateAsDate();
                    }

                    // The API receives this statement's number, all related numbers, both periods
                    // and both provision lists; the lines are then re-read for every related
                    // number, so the table shows the same set updateReport would load.
                    zalrotroAPI.generateActivityStatementTransactions(asNumber, asNumberList, startDate, endDate, gsttaxes, paySlipStartDate, paySlipEndDate, paygwtaxes);
                    ArrayList<Transaction.TransactionTransactionLine> tls = getASTransactions(asNumberList);
                    transactionTransactionLineObservableList.setAll(tls);

                }

                // refresh makes existing rows and cells recompute their amounts and disabled state
                // for the new list.
                transactionTransactionLineTable.refresh();
            }

            // Totals are recomputed from the table's list. When they change the statement is saved
            // and the label is redrawn here directly, since this handler already runs on the FX
            // thread.
            if (updateTotalAmount(transactionTransactionLineObservableList, activityStatement)) {
                /*
                save the activity statement totals
                 */
                zalrotroAPI.saveActivityStatement(zalrotroTrnXBRLActivityStatement);
                updateTotalLabel(activityStatement);
            }


        } catch (Exception e) {
            handleError(e);
        }

    }

    /**
     * Get the amount of a transaction as mapped to a classification
     *
     * @param ttl Transaction line to check
     * @param transactionType type of transaction to which the transaction line belongs
     * @param provisionGrossBASClassification the classification to check for
     * @return amount the classification for the transaction type, null if the classificaion or type does not match.
     */
    public Double getProvisionGrossBASTotalAmount(Transaction.TransactionTransactionLine ttl, String transactionType, String provisionGrossBASClassification){

        // Returns null for a missing line, type or classification, for a line with no provision,
        // and when the masterfile or the provision cannot be found.
        if ( ttl==null || transactionType == null || transactionType.isEmpty() || provisionGrossBASClassification == null || provisionGrossBASClassification.isEmpty() ) {
            return null;
        }

        Double amount = ttl.getAmount();

        // Sales invoices, sales quotes, cash received and purchase credits have their gross amount
        // negated; every other type keeps its sign. A sales_invoice line of 100 whose provision
        // matches therefore returns -100.
        if (transactionType.equals("sales_invoice") || transactionType.equals("sales_quote")
                || transactionType.equals("cash_received") || transactionType.equals("purchase_credit")) {
            amount = -amount;
        }

        String pi = ttl.getProvisionIdentifier();

        if ( pi !=null && !pi.isEmpty() ){
            ZalrotroTrnXBRL provisionTrnXBRL = getProvisionMasterfileCached();
            if ( provisionTrnXBRL == null ) {
                return null;
            }

            Transaction provisionTransaction = provisionTrnXBRL.getProvisionTransaction(pi);
            if ( provisionTransaction == null ) {
                return null;
            }

            String grossBASClassification = provisionTransaction.getProvisionGrossBASClassification();

            // Only an exact match with the requested classification returns the amount; a
            // provision with no classification returns null.
            if ( grossBASClassification==null || ! grossBASClassification.equals(provisionGrossBASClassification) ){
                return null;
            }

            return amount;

        }

        return null;

    }

    /**
     * Gross amount of a line whose provision is classified Salaries_and_Wages, with the sign rule
     * of getProvisionGrossBASTotalAmount.
     */
    public Double getSalariesAndWages(Transaction.TransactionTransactionLine ttl, String transactionType){
        return getProvisionGrossBASTotalAmount(ttl, transactionType, "Salaries_and_Wages");
    }

    public String getBASGrossClassification(String provisionIdentifier){

        // Looks up a provision's gross BAS classification in the cached masterfile; null when the
        // identifier is blank or when the masterfile or the provision cannot be found.
        if (provisionIdentifier == null || provisionIdentifier.isEmpty()) {
            return null;
        }

        ZalrotroTrnXBRL provisionTrnXBRL = getProvisionMasterfileCached();
        if (provisionTrnXBRL == null) {
            return null;
        }

        Transaction provisionTransaction = provisionTrnXBRL.getProvisionTransaction(provisionIdentifier);
        if (provisionTransaction == null) {
            return null;
        }

        String grossBASClassification = provisionTransaction.getProvisionGrossBASClassification();

        return grossBASClassification;

    }

    /**
     * Get the amount of a sales transaction as mapped to an activity statement classification
     *
     * @param ttl Transaction line to check
     * @param transactionType type of transaction to which the transaction line belongs
     * @return amount the classification for the transaction type, null if the classificaion or type does not match.
     */
    public Double getBASGrossSalesAmount(Transaction.TransactionTransactionLine ttl, String transactionType){

        if ( ttl==null || transactionType == null || transactionType.isEmpty() ) {
            return null;
        }

        Double amount = ttl.getAmount();

        // The sign rule is the reverse of getProvisionGrossBASTotalAmount: the four sales-side
        // types keep their amount and every other type is negated. A sales_invoice of 100 shows
        // 100, a purchase-side line of 100 shows -100.
        if (transactionType.equals("sales_invoice") || transactionType.equals("sales_quote")
                || transactionType.equals("cash_received") || transactionType.equals("purchase_credit")) {
            /*
            positive
             */
        } else {
            amount = -amount;
        }

        String pi = ttl.getProvisionIdentifier();

        // A line with no provision identifier never counts as a sale and returns null.
        if ( pi !=null && !pi.isEmpty() ){
            ZalrotroTrnXBRL provisionTrnXBRL = getProvisionMasterfileCached();
            if ( provisionTrnXBRL == null ) {
                return null;
            }

            Transaction provisionTransaction = provisionTrnXBRL.getProvisionTransaction(pi);
            if ( provisionTransaction == null ) {
                return null;
            }

            String grossBASClassification = provisionTransaction.getProvisionGrossBASClassification();

            // Six classifications count as sales here, including Wine_Equalisation_Tax_Liability.
            // Luxury car and fuel tax classes appear in neither this list nor the purchases list,
            // so those lines have no gross sales or gross purchases figure.
            if (
                    grossBASClassification==null ||
                            !(grossBASClassification.equals("GST_Taxable_Sales") || grossBASClassification.equals("Export_Sales") ||
                                    grossBASClassification.equals("Input_Taxed_Sales") || grossBASClassification.equals("Sales_Adjustments") ||
                                    grossBASClassification.equals("GST_Free_Sales") || grossBASClassification.equals("Wine_Equalisation_Tax_Liability")) ){
                return null;
            }

            return amount;

        }

        return null;

    }

    /**
     * Get the amount of a purchases transaction as mapped to an activity statement classification
     *
     * @param ttl Transaction line to check
     * @param transactionType type of transaction to which the transaction line belongs
     * @return amount the classification for the transaction type, null if the classificaion or type does not match.
     */
    public Double getBASGrossPurchasesAmount(Transaction.TransactionTransactionLine ttl, String transactionType){

        if ( ttl==null || transactionType == null || transactionType.isEmpty() ) {
            return null;
        }

        Double amount = ttl.getAmount();

        // Sign rule as in getProvisionGrossBASTotalAmount: sales-side types are negated, so a
        // purchase_credit of 100 shows -100 here while a purchase-side line of 100 shows 100.
        if (transactionType.equals("sales_invoice") || transactionType.equals("sales_quote")
                || transactionType.equals("cash_received") || transactionType.equals("purchase_credit")) {
            amount = -amount;
        }

        String pi = ttl.getProvisionIdentifier();

        if ( pi !=null && !pi.isEmpty() ){
            ZalrotroTrnXBRL provisionTrnXBRL = getProvisionMasterfileCached();
            if ( provisionTrnXBRL == null ) {
                return null;
            }

            Transaction provisionTransaction = provisionTrnXBRL.getProvisionTransaction(pi);
            if ( provisionTransaction == null ) {
                return null;
            }

            String grossBASClassification = provisionTransaction.getProvisionGrossBASClassification();

            // Eight purchase classifications are accepted, including both capital variants and
            // Wine_Equalisation_Tax_Claimable_Credits.
            if (
                    grossBASClassification==null ||
                            !(grossBASClassification.equals("Capital_Purchases") || grossBASClassification.equals("Non_Capital_Purchases") ||
                                    grossBASClassification.equals("Purchases_for_Input_Taxed_Sales") || grossBASClassification.equals("Purchases_for_Input_Taxed_Sales_Capital") ||
                                    grossBASClassification.equals("GST_Free_Purchases") || grossBASClassification.equals("GST_Free_Purchases_Capital") ||
                                    grossBASClassification.equals("Purchase_Adjustments") || grossBASClassification.equals("Wine_Equalisation_Tax_Claimable_Credits")  ) ){
                return null;
            }

            return amount;

        }

        return null;

    }

    /**
     * Get the amount of a transaction as mapped to a classification
     *
     * @param ttl Transaction line to check
     * @param transactionType type of transaction to which the transaction line belongs
     * @param provisionGrossBASClassification the classification to check for
     * @return amount the provision amount for the classification and transaction type, null if the classification or type does not match.
     */
    public Double getProvisionTaxBASTotalAmount(Transaction.TransactionTransactionLine ttl, String transactionType, String provisionGrossBASClassification){

        if ( ttl==null || transactionType == null || transactionType.isEmpty() || provisionGrossBASClassification == null || provisionGrossBASClassification.isEmpty() ) {
            return null;
        }

        // Works like getProvisionGrossBASTotalAmount but returns the line's provision amount, the
        // tax part, instead of its gross amount, with the same negation for the four sales-side
        // types.
        Double provisionAmount = ttl.getProvisionAmount();

        if (transactionType.equals("sales_invoice") || transactionType.equals("sales_quote")
                || transactionType.equals("cash_received") || transactionType.equals("purchase_credit")) {
            provisionAmount = -provisionAmount;
        }

        String pi = ttl.getProvisionIdentifier();

        if ( pi !=null && !pi.isEmpty() ){
            ZalrotroTrnXBRL provisionTrnXBRL = getProvisionMasterfileCached();
            if ( provisionTrnXBRL == null ) {
                return null;
            }

            Transaction provisionTransaction = provisionTrnXBRL.getProvisionTransaction(pi);
            if ( provisionTransaction == null ) {
                return null;
            }

            String grossBASClassification = provisionTransaction.getProvisionGrossBASClassification();

            if ( grossBASClassification==null || ! grossBASClassification.equals(provisionGrossBASClassification) ){
                return null;
            }

            return provisionAmount;

        }

        return null;

    }

    public Double getGstPayable(Transaction.TransactionTransactionLine ttl, String transactionType){

        // Each call compares against the line's single provision classification, so at most one of
        // the five can return a value for a given line; the pieces are combined through addDouble.
        Double result = getProvisionTaxBASTotalAmount(ttl, transactionType, "GST_Taxable_Sales");

        result = addDouble( result, getProvisionTaxBASTotalAmount(ttl, transactionType, "Sales_Adjustments") );
        result = addDouble( result, getProvisionTaxBASTotalAmount(ttl, transactionType, "Wine_Equalisation_Tax_Liability") );
        result = addDouble( result, getProvisionTaxBASTotalAmount(ttl, transactionType, "Luxury_Car_Tax_Liability") );
        result = addDouble( result, getProvisionTaxBASTotalAmount(ttl, transactionType, "Fuel_Tax_Overclaimed_Credits") );

        // A null sum stays null so the cell stays blank. Otherwise it is negated: a sales_invoice
        // under GST_Taxable_Sales with provision amount 10 gets -10 from the first call, and the
        // negation makes payable tax read positive.
        if (result == null){
            return null;
        }

        return -result;

    }

    public Double getGstReceivable(Transaction.TransactionTransactionLine ttl, String transactionType){

        // Same shape over six credit classifications, but the sum is returned without negation, so
        // a purchase-side line shows its provision amount with its stored sign.
        Double result = getProvisionTaxBASTotalAmount(ttl, transactionType, "Capital_Purchases");

        result = addDouble( result, getProvisionTaxBASTotalAmount(ttl, transactionType, "Non_Capital_Purchases") );
        result = addDouble( result, getProvisionTaxBASTotalAmount(ttl, transactionType, "Purchase_Adjustments") );
        result = addDouble( result, getProvisionTaxBASTotalAmount(ttl, transactionType, "Wine_Equalisation_Tax_Claimable_Credits") );
        result = addDouble( result, getProvisionTaxBASTotalAmount(ttl, transactionType, "Luxury_Car_Tax_Claimable_Credits") );
        result = addDouble( result, getProvisionTaxBASTotalAmount(ttl, transactionType, "Fuel_Tax_Claimable_Credits") );

        return result;

    }

    public Double getPaygWithholdingPayable(Transaction.TransactionTransactionLine ttl, String transactionType){
        // Only PAYG_Withholding_Payable is shown; Other_PAYG_Withholding and No_ABN_Withholding
        // lines leave this figure null, although updateTotalAmount adds them into the withholding
        // total.
        return getProvisionTaxBASTotalAmount(ttl, transactionType, "PAYG_Withholding_Payable");
    }

    /**
     * Update an activity statement to reflect the totals of the passed in list of transactions
     *
     * @param transactionTransactionLineArrayList the items to check and total to save back into the activity statement.
     * @param as activity statement to save totals to
     * @return true if the amount have changed.
     * @throws Exception if there is missing data
     */
    protected boolean updateTotalAmount(List<Transaction.TransactionTransactionLine> transactionTransactionLineArrayList, ActivityStatement as) throws Exception {

        // A null list means no statement was loaded, and nothing is compared or written. An empty
        // list still runs through and clears or zeroes the saved figures of a statement that is
        // not lodged.
        if (transactionTransactionLineArrayList == null) {
            return false;
        }

        // Both maps are keyed by the provision's gross BAS classification: totalGross sums signed
        // gross amounts, totalTax sums provision amounts with the sign flipped. A posted
        // sales_invoice with amount 1100 and provision amount 100 under GST_Taxable_Sales adds
        // -1100 to totalGross and 0 - (-100) = 100 to totalTax.
        HashMap<String, Double> totalGross = new HashMap<>();
        HashMap<String, Double> totalTax = new HashMap<>();

        for (Transaction.TransactionTransactionLine ttl : transactionTransactionLineArrayList) {

            String transactionStatus = ttl.getTransactionStatus();
            // Only posted lines count; lines with any other status, or none, are left out of every
            // total.
            if (transactionStatus != null && transactionStatus.equals("posted")) {

                String transactionType = ttl.getTransactionType();
                Double amount = ttl.getAmount();
                Double provisionAmount = ttl.getProvisionAmount();

                // Same sign rule as getProvisionGrossBASTotalAmount, applied to both the gross and
                // the tax amount so the two maps stay consistent with the per-line helpers.
                if (transactionType.equals("sales_invoice") || transactionType.equals("sales_quote")
                        || transactionType.equals("cash_received") || transactionType.equals("purchase_credit")) {
                    amount = -amount;
                    provisionAmount = -provisionAmount;
                }

                String pi = ttl.getProvisionIdentifier();

                if (pi != null && !pi.isEmpty()) {
                    ZalrotroTrnXBRL provisionTrnXBRL = getProvisionMasterfileCached();
                    if (provisionTrnXBRL != null) {

                        Transaction pmT = provisionTrnXBRL.getProvisionTransaction(pi);
                        if (pmT != null) {

                            String basGrossClassification = pmT.getProvisionGrossBASClassification();

                            // Lines whose provision has no classification, or that have no
                            // provision, are left out of both totals.
                            if (basGrossClassification != null && !basGrossClassification.isEmpty()) {
                                Double curAmt = totalGross.get(basGrossClassification);
                                if (curAmt == null) {
                                    curAmt = 0.0;
                                }
                                // Sums accumulate per classification: two posted purchase lines of
                                // 550 and 220 under Non_Capital_Purchases leave 770 in totalGross.
                                totalGross.put(basGrossClassification, curAmt + amount);
                                curAmt = totalTax.get(basGrossClassification);
                                if (curAmt == null) {
                                    curAmt = 0.0;
                                }

                                // Subtracting the already sign-adjusted tax makes sales tax
                                // positive and purchase tax negative: a purchase with provision
                                // amount 50 leaves -50 under its classification.
                                totalTax.put(basGrossClassification, curAmt - provisionAmount);

                            }

                        }

                    }

                }

            }

        }

        // Becomes true when a compared saved value is replaced or cleared. A few derived fields
        // below are overwritten without a comparison and do not set it.
        boolean ischanged = false;

        if (as != null) {

            String status = as.getSBRDocumentStatus();

            // A statement whose SBR document status is lodge_complete is left untouched: every
            // write below sits under doupdate, so the result is always false and the caller never
            // saves, though the sums are still worked out.
            boolean doupdate = true;

            if (status != null && status.equals("lodge_complete")) {
                doupdate = false;
            }

            GSTObligation gsto = as.getGSTObligation();

            if (gsto != null) {

                // totalSales runs over export, GST-free, input-taxed, wine tax liability and
                // taxable sales; totalSalesNoGST over the first three only, and stays null when
                // none of them occurs. Sales adjustments are kept apart from both.
                Double totalSales = 0.0;
                Double totalSalesNoGST = null;

                // Sales sums are negative, and saved figures are positive whole dollars: intValue
                // truncates toward zero and the result is negated, so an export total of -1234.99
                // is saved as 1234. A missing saved value or a different one triggers the write.
                Double Export_Sales = totalGross.get("Export_Sales");
                if (Export_Sales == null) {

                    if (doupdate) {
                        String savedAmtStr = gsto.getGoodsAndServicesTaxExportSalesAmount();

                        if (savedAmtStr != null && !savedAmtStr.isEmpty()) {
                            ischanged = true;
                            gsto.setGoodsAndServicesTaxExportSalesAmount(null);
                        }
                    }

                } else {

                    if (doupdate) {
                        String savedAmtStr = gsto.getGoodsAndServicesTaxExportSalesAmount();
                        int savedAmtInt = -1;

                        if (savedAmtStr != null && !savedAmtStr.isEmpty()) {
                            // A saved value that is not a plain integer makes parseInt throw out
                            // of this method to the caller's error handler.
                            savedAmtInt = Integer.parseInt(savedAmtStr);
                        }

                        if (savedAmtStr == null || savedAmtStr.isEmpty() || savedAmtInt != -(Export_Sales.intValue())) {
                            ischanged = true;
                            gsto.setGoodsAndServicesTaxExportSalesAmount("" + -(Export_Sales.intValue()));
                        }
                    }

                    // Export sales count toward both the overall sales total and the no-GST total.
                    totalSales += Export_Sales;

                    totalSalesNoGST = Export_Sales;

                }

                // GST-free sales follow the same pattern with their own saved field and also count
                // toward both totals.
                Double GST_Free_Sales = totalGross.get("GST_Free_Sales");

                if (GST_Free_Sales == null) {

                    if (doupdate) {
                        String savedAmtStr = gsto.getGoodsAndServicesTaxExemptSalesAmount();

                        if (savedAmtStr != null && !savedAmtStr.isEmpty()) {
                            ischanged = true;
                            gsto.setGoodsAndServicesTaxExemptSalesAmount(null);
                        }
                    }

                } else {

                    if (doupdate) {
                        String savedAmtStr = gsto.getGoodsAndServicesTaxExemptSalesAmount();
                        int savedAmtInt = -1;

                        if (savedAmtStr != null && !savedAmtStr.isEmpty()) {
                            savedAmtInt = Integer.parseInt(savedAmtStr);
                        }

                        if (savedAmtStr == null || savedAmtStr.isEmpty() || savedAmtInt != -(GST_Free_Sales.intValue())) {
                            ischanged = true;
                            gsto.setGoodsAndServicesTaxExemptSalesAmount("" + -(GST_Free_Sales.intValue()));
                        }
                    }

                    totalSales += GST_Free_Sales;

                    if (totalSalesNoGST == null) {
                        totalSalesNoGST = GST_Free_Sales;
                    } else {
                        totalSalesNoGST += GST_Free_Sales;
                    }
                }

                // Input-taxed sales have no saved field of their own; they only feed both sales
                // totals.
                Double Input_Taxed_Sales = totalGross.get("Input_Taxed_Sales");

                if (Input_Taxed_Sales != null) {
                    totalSales += Input_Taxed_Sales;

                    if (totalSalesNoGST == null) {
                        totalSalesNoGST = Input_Taxed_Sales;
                    } else {
                        totalSalesNoGST += Input_Taxed_Sales;
                    }
                }

                // Sales adjustments get their own saved field and are subtracted in the
                // after-adjustments figure, but they are not part of totalSales.
                Double Sales_Adjustments = totalGross.get("Sales_Adjustments");

                if (Sales_Adjustments == null) {

                    if (doupdate) {
                        String savedAmtStr = gsto.getSalesAdjustments();

                        if (savedAmtStr != null && !savedAmtStr.isEmpty()) {
                            ischanged = true;
                            gsto.setSalesAdjustments(null);
                        }

                    }
                } else {

                    if (doupdate) {
                        String savedAmtStr = gsto.getSalesAdjustments();
                        int savedAmtInt = -1;

                        if (savedAmtStr != null && !savedAmtStr.isEmpty()) {
                            savedAmtInt = Integer.parseInt(savedAmtStr);
                        }

                        if (savedAmtStr == null || savedAmtStr.isEmpty() || savedAmtInt != -(Sales_Adjustments.intValue())) {
                            ischanged = true;
                            gsto.setSalesAdjustments("" + -(Sales_Adjustments.intValue()));
                        }
                    }

                }

                // Wine tax liability and taxable sales add to totalSales only, so everything they
                // contribute counts as subject to GST.
                Double wetGrossSales = totalGross.get("Wine_Equalisation_Tax_Liability");

                if (wetGrossSales != null) {
                    totalSales += wetGrossSales;
                }

                Double GST_Taxable_Sales = totalGross.get("GST_Taxable_Sales");

                if (GST_Taxable_Sales != null) {
                    totalSales += GST_Taxable_Sales;
                }

                if (doupdate) {
                    // With no export, GST-free or input-taxed sales the no-GST field is cleared
                    // and the whole of totalSales counts as subject to GST.
                    if (totalSalesNoGST == null) {

                        String savedAmtStr = gsto.getTotalSalesWithNoGST();

                        if (savedAmtStr != null && !savedAmtStr.isEmpty()) {
                            ischanged = true;
                            gsto.setTotalSalesWithNoGST(null);
                        }

                        savedAmtStr = gsto.getTotalSalesSubjectToGST();
                        int savedAmtInt = -1;

                        if (savedAmtStr != null && !savedAmtStr.isEmpty()) {
                            savedAmtInt = Integer.parseInt(savedAmtStr);
                        }

                        if (savedAmtInt != -(totalSales.intValue())) {
                            ischanged = true;
                            gsto.setTotalSalesSubjectToGST("" + -(totalSales.intValue()));
                        }

                        // The after-adjustments figure is written every time without a comparison,
                        // so a change to it alone does not set ischanged. Adjustments are
                        // subtracted as summed: an adjustment sum of -50 raises 1100 to 1150.
                        if (Sales_Adjustments == null) {
                            gsto.setTotalSalesSubjectToGSTAfterAdjustments("" + -(totalSales.intValue()));
                        } else {
                            gsto.setTotalSalesSubjectToGSTAfterAdjustments("" + (-(totalSales.intValue()) - Sales_Adjustments.intValue()));
                        }

                    } else {

                        // Example: taxable sales -1100 and exports -200 give totalSales -1300 and
                        // totalSalesNoGST -200, so no-GST is saved as 200 and subject-to-GST as
                        // 1300 + (-200) = 1100.
                        String newVal = "" + -(totalSalesNoGST.intValue());
                        if (!newVal.equals(gsto.getTotalSalesWithNoGST())) {
                            ischanged = true;
                            gsto.setTotalSalesWithNoGST(newVal);
                        }

                        newVal = "" + (-(totalSales.intValue()) + totalSalesNoGST.intValue());
                        if (!newVal.equals(gsto.getTotalSalesSubjectToGST())) {
                            ischanged = true;
                            gsto.setTotalSalesSubjectToGST(newVal);
                        }

                        if (Sales_Adjustments == null) {
                            gsto.setTotalSalesSubjectToGSTAfterAdjustments("" + (-(totalSales.intValue()) + totalSalesNoGST.intValue()));
                        } else {
                            gsto.setTotalSalesSubjectToGSTAfterAdjustments("" + (-(totalSales.intValue()) + totalSalesNoGST.intValue() - Sales_Adjustments.intValue()));
                        }

                    }

                    // The whole sales amount and the tax-included indicator are set on every
                    // update without a comparison; in the example above the whole amount is 1300.
                    gsto.setIncomeSaleOfGoodsAndServicesWholeAmount("" + -(totalSales.intValue()));

                    gsto.setIncomeSaleOfGoodsAndServicesTaxIncludedIndicator("true");
                }


                // Purchase sums keep the stored sign of purchase-side lines and are saved without
                // negation. With-GST purchases count capital, non-capital and wine tax claimable
                // purchases; capital purchases add the input-taxed and GST-free capital kinds;
                // non-capital adds wine tax claimable, input-taxed and GST-free purchases.
                Double totalPurchasesWithGST = 0.0;

                Double totalCapitalPurchases = null;

                Double Capital_Purchases = totalGross.get("Capital_Purchases");

                if (Capital_Purchases != null) {
                    // The null checks keep no capital purchases at all apart from a sum of zero,
                    // which decides below whether the field is cleared or written as 0.
                    if (totalCapitalPurchases == null) {
                        totalCapitalPurchases = 0.0;
                    }
                    totalCapitalPurchases += Capital_Purchases;

                    totalPurchasesWithGST += Capital_Purchases;
                }

                Double Purchases_for_Input_Taxed_Sales_Capital = totalGross.get("Purchases_for_Input_Taxed_Sales_Capital");

                if (Purchases_for_Input_Taxed_Sales_Capital != null) {
                    if (totalCapitalPurchases == null) {
                        totalCapitalPurchases = 0.0;
                    }
                    totalCapitalPurchases += Purchases_for_Input_Taxed_Sales_Capital;
                }

                Double GST_Free_Purchases_Capital = totalGross.get("GST_Free_Purchases_Capital");

                if (GST_Free_Purchases_Capital != null) {
                    if (totalCapitalPurchases == null) {
                        totalCapitalPurchases = 0.0;
                    }
                    totalCapitalPurchases += GST_Free_Purchases_Capital;
                }


                if (doupdate) {
                    if (totalCapitalPurchases == null) {

                        String savedAmtStr = gsto.getExpenseCapitalAmount();

                        if (savedAmtStr != null && !savedAmtStr.isEmpty()) {
                            ischanged = true;
                            gsto.setExpenseCapitalAmount(null);
                        }
                    } else {

                        // Example: capital purchases 500 and GST-free capital purchases 100 save
                        // 600.
                        String newVal = "" + totalCapitalPurchases.intValue();

                        if (!newVal.equals(gsto.getExpenseCapitalAmount())) {
                            ischanged = true;
                            gsto.setExpenseCapitalAmount(newVal);
                        }
                    }
                }

                // Non-capital purchases start as null for the same reason, so a period without
                // them clears the field instead of writing 0.
                Double totalNonCapitalPurchases = null;

                Double Non_Capital_Purchases = totalGross.get("Non_Capital_Purchases");

                if (Non_Capital_Purchases != null) {
                    if (totalNonCapitalPurchases == null) {
                        totalNonCapitalPurchases = 0.0;
                    }
                    totalNonCapitalPurchases += Non_Capital_Purchases;

                    totalPurchasesWithGST += Non_Capital_Purchases;
                }

                Double wetGrossPurchases = totalGross.get("Wine_Equalisation_Tax_Claimable_Credits");

                if (wetGrossPurchases != null) {
                    if (totalNonCapitalPurchases == null) {
                        totalNonCapitalPurchases = 0.0;
                    }
                    // Wine tax claimable purchases count both as non-capital and as purchases with
                    // GST.
                    totalNonCapitalPurchases += wetGrossPurchases;
                    totalPurchasesWithGST += wetGrossPurchases;
                }

                Double Purchases_for_Input_Taxed_Sales = totalGross.get("Purchases_for_Input_Taxed_Sales");

                // Purchases for input-taxed sales get their own field and also count toward
                // non-capital purchases and the no-claimable-GST total, but not toward purchases
                // with GST.
                if (Purchases_for_Input_Taxed_Sales == null) {

                    if (doupdate) {
                        String savedAmtStr = gsto.getPurchasesForInputTaxedSales();

                        if (savedAmtStr != null && !savedAmtStr.isEmpty()) {
                            ischanged = true;
                            gsto.setPurchasesForInputTaxedSales(null);
                        }
                    }

                } else {

                    if (doupdate) {

                        String newVal = "" + Purchases_for_Input_Taxed_Sales.intValue();

                        if (!newVal.equals(gsto.getPurchasesForInputTaxedSales())) {
                            ischanged = true;
                            gsto.setPurchasesForInputTaxedSales(newVal);
                        }
                    }

                    if (totalNonCapitalPurchases == null) {
                        totalNonCapitalPurchases = 0.0;
                    }

                    totalNonCapitalPurchases += Purchases_for_Input_Taxed_Sales;
                }

                Double GST_Free_Purchases = totalGross.get("GST_Free_Purchases");

                if (GST_Free_Purchases == null) {

                    if (doupdate) {
                        String savedAmtStr = gsto.getGSTFreePurchases();

                        if (savedAmtStr != null && !savedAmtStr.isEmpty()) {
                            ischanged = true;
                            gsto.setGSTFreePurchases(null);
                        }

                        // The no-claimable-GST total is GST-free plus input-taxed-sales purchases;
                        // with neither it is cleared, and with only one it equals that one.
                        if (Purchases_for_Input_Taxed_Sales == null) {
                            savedAmtStr = gsto.getTotalPurchasesNoClaimableGST();

                            if (savedAmtStr != null && !savedAmtStr.isEmpty()) {
                                ischanged = true;
                                gsto.setTotalPurchasesNoClaimableGST(null);
                            }

                        } else {

                            String newVal = "" + Purchases_for_Input_Taxed_Sales.intValue();
                            if (!newVal.equals(gsto.getTotalPurchasesNoClaimableGST())) {
                                ischanged = true;
                                gsto.setTotalPurchasesNoClaimableGST(newVal);
                            }
                        }

                    }

                } else {

                    if (doupdate) {

                        String newVal = "" + GST_Free_Purchases.intValue();

                        if (!newVal.equals(gsto.getGSTFreePurchases())) {
                            ischanged = true;
                            gsto.setGSTFreePurchases(newVal);
                        }

                        if (Purchases_for_Input_Taxed_Sales == null) {

                            newVal = "" + GST_Free_Purchases.intValue();

                            if (!newVal.equals(gsto.getTotalPurchasesNoClaimableGST())) {
                                ischanged = true;
                                gsto.setTotalPurchasesNoClaimableGST(newVal);
                            }
                        } else {

                            // Example: GST-free purchases 100 and input-taxed-sales purchases 40
                            // save 140.
                            newVal = "" + (GST_Free_Purchases.intValue() + Purchases_for_Input_Taxed_Sales.intValue());

                            if (!newVal.equals(gsto.getTotalPurchasesNoClaimableGST())) {
                                ischanged = true;
                                gsto.setTotalPurchasesNoClaimableGST(newVal);
                            }
                        }

                    }

                    if (totalNonCapitalPurchases == null) {
                        totalNonCapitalPurchases = 0.0;
                    }

                    totalNonCapitalPurchases += GST_Free_Purchases;
                }


                if (doupdate) {

                    // Total purchases is non-capital plus capital, each truncated first; with
                    // neither it is cleared. Example: non-capital 400 and capital 600 save 1000.
                    if (totalNonCapitalPurchases == null) {
                        String savedAmtStr = gsto.getExpenseNonCapitalAmount();

                        if (savedAmtStr != null && !savedAmtStr.isEmpty()) {
                            ischanged = true;
                            gsto.setExpenseNonCapitalAmount(null);
                        }

                        if (totalCapitalPurchases == null) {

                            savedAmtStr = gsto.getTotalPurchases();

                            if (savedAmtStr != null && !savedAmtStr.isEmpty()) {
                                ischanged = true;
                                gsto.setTotalPurchases(null);
                            }
                        } else {

                            String newVal = "" + (totalCapitalPurchases.intValue());

                            if (!newVal.equals(gsto.getTotalPurchases())) {
                                ischanged = true;
                                gsto.setTotalPurchases(newVal);
                            }

                        }
                    } else {

                        String newVal = "" + totalNonCapitalPurchases.intValue();

                        if (!newVal.equals(gsto.getExpenseNonCapitalAmount())) {
                            ischanged = true;
                            gsto.setExpenseNonCapitalAmount(newVal);
                        }

                        if (totalCapitalPurchases == null) {

                            newVal = "" + totalNonCapitalPurchases.intValue();

                            if (!newVal.equals(gsto.getTotalPurchases())) {
                                ischanged = true;
                                gsto.setTotalPurchases(newVal);
                            }
                        } else {

                            newVal = "" + (totalNonCapitalPurchases.intValue() + totalCapitalPurchases.intValue());

                            if (!newVal.equals(gsto.getTotalPurchases())) {
                                ischanged = true;
                                gsto.setTotalPurchases(newVal);
                            }
                        }

                    }

                    // The with-GST total is cleared only when there are no capital or non-capital
                    // purchases at all and its sum is 0; a zero sum alongside, say, GST-free
                    // purchases is saved as 0.
                    if (totalNonCapitalPurchases == null && totalCapitalPurchases == null && totalPurchasesWithGST == 0) {

                        String savedAmtStr = gsto.getTotalPurchasesWithGST();

                        if (savedAmtStr != null && !savedAmtStr.isEmpty()) {
                            ischanged = true;
                            gsto.setTotalPurchasesWithGST(null);
                        }

                    } else {

                        String newVal = "" + totalPurchasesWithGST.intValue();
                        if (!newVal.equals(gsto.getTotalPurchasesWithGST())) {
                            ischanged = true;
                            gsto.setTotalPurchasesWithGST(newVal);
                        }
                    }
                }

                Double Purchase_Adjustments = totalGross.get("Purchase_Adjustments");

                if (doupdate) {

                    // With no adjustments the saved adjustments field is set to null without a
                    // comparison, so that step alone does not set ischanged; the after-adjustments
                    // figure then equals purchases with GST.
                    if (Purchase_Adjustments == null) {
                        gsto.setPurchaseAdjustments(null);

                        if (totalNonCapitalPurchases == null && totalCapitalPurchases == null && totalPurchasesWithGST == 0) {

                            String savedAmtStr = gsto.getTotalPurchasesWithGSTAfterAdjustments();

                            if (savedAmtStr != null && !savedAmtStr.isEmpty()) {
                                ischanged = true;
                                gsto.setTotalPurchasesWithGSTAfterAdjustments(null);
                            }
                        } else {
                            String newVal = "" + totalPurchasesWithGST.intValue();

                            if (!newVal.equals(gsto.getTotalPurchasesWithGSTAfterAdjustments())) {
                                ischanged = true;
                                gsto.setTotalPurchasesWithGSTAfterAdjustments(newVal);
                            }

                        }

                    } else {

                        String newVal = "" + Purchase_Adjustments.intValue();

                        if (!newVal.equals(gsto.getPurchaseAdjustments())) {
                            ischanged = true;
                            gsto.setPurchaseAdjustments(newVal);
                        }

                        if (totalNonCapitalPurchases == null && totalCapitalPurchases == null && totalPurchasesWithGST == 0) {
                            newVal = "" + Purchase_Adjustments.intValue();

                            if (!newVal.equals(gsto.getTotalPurchasesWithGSTAfterAdjustments())) {
                                ischanged = true;
                                gsto.setTotalPurchasesWithGSTAfterAdjustments(newVal);
                            }

                        } else {

                            // After adjustments equals with-GST purchases plus adjustments as
                            // summed: 800 with adjustments of -30 gives 770.
                            newVal = "" + (totalPurchasesWithGST.intValue() + Purchase_Adjustments.intValue());

                            if (!newVal.equals(gsto.getTotalPurchasesWithGSTAfterAdjustments())) {
                                ischanged = true;
                                gsto.setTotalPurchasesWithGSTAfterAdjustments(newVal);
                            }
                        }
                    }
                }


                // GST payable combines the totalTax entries of the five liability classes,
                // matching getGstPayable per line. totalTax already holds sales tax as positive,
                // so the taxable-sales entry of 100 from the earlier example is the starting value
                // and is saved without negation.
                Double GST_Payable = totalTax.get("GST_Taxable_Sales");
                GST_Payable = addDouble(GST_Payable, totalTax.get("Sales_Adjustments"));
                GST_Payable = addDouble(GST_Payable, totalTax.get("Wine_Equalisation_Tax_Liability"));
                GST_Payable = addDouble(GST_Payable, totalTax.get("Luxury_Car_Tax_Liability"));
                GST_Payable = addDouble(GST_Payable, totalTax.get("Fuel_Tax_Overclaimed_Credits"));


                if (doupdate) {

                    // The calculated liability and the payable field always receive the same
                    // value, or are both cleared.
                    if (GST_Payable == null) {
                        String savedAmtVal = gsto.getCalculationGoodsAndServicesTaxLiabilityAmount();

                        if (savedAmtVal != null && !savedAmtVal.isEmpty()) {
                            ischanged = true;
                            gsto.setCalculationGoodsAndServicesTaxLiabilityAmount(null);
                        }

                        savedAmtVal = gsto.getGoodsAndServicesTaxPayableAmount();

                        if (savedAmtVal != null && !savedAmtVal.isEmpty()) {
                            ischanged = true;
                            gsto.setGoodsAndServicesTaxPayableAmount(null);
                        }

                    } else {

                        String newVal = "" + GST_Payable.intValue();

                        if (!newVal.equals(gsto.getCalculationGoodsAndServicesTaxLiabilityAmount())) {
                            ischanged = true;
                            gsto.setCalculationGoodsAndServicesTaxLiabilityAmount(newVal);
                        }

                        newVal = "" + GST_Payable.intValue();

                        if (!newVal.equals(gsto.getGoodsAndServicesTaxPayableAmount())) {
                            ischanged = true;
                            gsto.setGoodsAndServicesTaxPayableAmount(newVal);
                        }
                    }
                }

                // GST receivable combines the six credit classes. Purchase tax was subtracted into
                // totalTax, so the sum is negated when saved: a lone capital purchase with
                // provision amount 50 gives -50 in the map and is saved as 50.
                Double GST_Receivable = totalTax.get("Capital_Purchases");
                GST_Receivable = addDouble( GST_Receivable, totalTax.get("Non_Capital_Purchases") );
                GST_Receivable = addDouble( GST_Receivable, totalTax.get("Purchase_Adjustments") );
                GST_Receivable = addDouble( GST_Receivable, totalTax.get("Wine_Equalisation_Tax_Claimable_Credits") );
                GST_Receivable = addDouble( GST_Receivable, totalTax.get("Luxury_Car_Tax_Claimable_Credits") );
                GST_Receivable = addDouble( GST_Receivable, totalTax.get("Fuel_Tax_Claimable_Credits") );

                if ( doupdate ) {

                    if (GST_Receivable == null) {
                        String savedAmtVal = gsto.getGoodsAndServicesTaxClaimableCreditsAmount();

                        if ( savedAmtVal !=null && ! savedAmtVal.isEmpty() ) {
                            ischanged = true;
                            gsto.setGoodsAndServicesTaxClaimableCreditsAmount(null);
                        }
                    } else {

                        String newVal = "" + -(GST_Receivable.intValue());

                        if ( !newVal.equals(gsto.getGoodsAndServicesTaxClaimableCreditsAmount()) ){
                            ischanged = true;
                            gsto.setGoodsAndServicesTaxClaimableCreditsAmount(newVal);
                        }
                    }
                }


                // The wine, luxury car and fuel tax fields each pass both maps and the
                // classification to twoTotals; liability fields are negated before saving and
                // claimable-credit fields are not.
                Double Wine_Equalisation_Tax_Claimable_Credits = twoTotals(totalGross, totalTax, "Wine_Equalisation_Tax_Claimable_Credits");

                if ( doupdate ) {

                    if( Wine_Equalisation_Tax_Claimable_Credits == null ) {
                        String savedAmtVal = gsto.getWineEqualisationTaxClaimableCreditsAmount();

                        if ( savedAmtVal !=null && ! savedAmtVal.isEmpty() ) {
                            ischanged = true;
                            gsto.setWineEqualisationTaxClaimableCreditsAmount(null);
                        }
                    } else {

                        String newVal = "" + Wine_Equalisation_Tax_Claimable_Credits.intValue();

                        if ( !newVal.equals(gsto.getWineEqualisationTaxClaimableCreditsAmount()) ){
                            ischanged = true;
                            gsto.setWineEqualisationTaxClaimableCreditsAmount(newVal);
                        }

                    }
                }

                Double Wine_Equalisation_Tax_Liability = twoTotals(totalGross, totalTax, "Wine_Equalisation_Tax_Liability");

                if ( doupdate ) {

                    if( Wine_Equalisation_Tax_Liability == null ) {
                        String savedAmtVal = gsto.getWineEqualisationTaxLiabilityAmount();

                        if ( savedAmtVal !=null && ! savedAmtVal.isEmpty() ) {
                            ischanged = true;
                            gsto.setWineEqualisationTaxLiabilityAmount(null);
                        }
                    } else {

                        String newVal = "" + -(Wine_Equalisation_Tax_Liability.intValue());

                        if ( !newVal.equals(gsto.getWineEqualisationTaxLiabilityAmount()) ){
                            ischanged = true;
                            gsto.setWineEqualisationTaxLiabilityAmount(newVal);
                        }

                    }
                }


                Double Luxury_Car_Tax_Claimable_Credits = twoTotals(totalGross, totalTax, "Luxury_Car_Tax_Claimable_Credits");

                if ( doupdate ) {

                    if( Luxury_Car_Tax_Claimable_Credits == null ) {
                        String savedAmtVal = gsto.getLuxuryCarTaxClaimableCreditsAmount();

                        if ( savedAmtVal !=null && ! savedAmtVal.isEmpty() ) {
                            ischanged = true;
                            gsto.setLuxuryCarTaxClaimableCreditsAmount(null);
                        }
                    } else {

                        String newVal = "" + (Luxury_Car_Tax_Claimable_Credits.intValue());

                        if ( !newVal.equals(gsto.getLuxuryCarTaxClaimableCreditsAmount()) ){
                            ischanged = true;
                            gsto.setLuxuryCarTaxClaimableCreditsAmount(newVal);
                        }
                    }
                }


                Double Luxury_Car_Tax_Liability = twoTotals(totalGross, totalTax, "Luxury_Car_Tax_Liability");

                if ( doupdate ) {

                    if( Luxury_Car_Tax_Liability == null ) {
                        String savedAmtVal = gsto.getLuxuryCarTaxLiabilityAmount();

                        if ( savedAmtVal !=null && ! savedAmtVal.isEmpty() ) {
                            ischanged = true;
                            gsto.setLuxuryCarTaxLiabilityAmount(null);
                        }
                    } else {

                        String newVal = "" + -(Luxury_Car_Tax_Liability.intValue());

                        if ( !newVal.equals(gsto.getLuxuryCarTaxLiabilityAmount()) ){
                            ischanged = true;
                            gsto.setLuxuryCarTaxLiabilityAmount(newVal);
                        }
                    }
                }


                Double Fuel_Tax_Claimable_Credits = twoTotals(totalGross, totalTax, "Fuel_Tax_Claimable_Credits");

                // The claimable fuel tax figure then has the totalTax entry of
                // Fuel_Tax_Claimable_Credits_Tax_Amount taken off through subtractDouble; the
                // overclaimed figure below does the same with its own tax-amount class.
                Fuel_Tax_Claimable_Credits = subtractDouble(Fuel_Tax_Claimable_Credits, totalTax.get("Fuel_Tax_Claimable_Credits_Tax_Amount"));

                if ( doupdate ) {

                    if( Fuel_Tax_Claimable_Credits == null ) {
                        String savedAmtVal = gsto.getFuelTaxClaimableCreditsAmount();

                        if ( savedAmtVal !=null && ! savedAmtVal.isEmpty() ) {
                            ischanged = true;
                            gsto.setFuelTaxClaimableCreditsAmount(null);
                        }
                    } else {

                        String newVal = "" + (Fuel_Tax_Claimable_Credits.intValue());

                        if ( !newVal.equals(gsto.getFuelTaxClaimableCreditsAmount()) ){
                            ischanged = true;
                            gsto.setFuelTaxClaimableCreditsAmount(newVal);
                        }
                    }
                }


                Double Fuel_Tax_Overclaimed_Credits = twoTotals(totalGross, totalTax, "Fuel_Tax_Overclaimed_Credits");

                Fuel_Tax_Overclaimed_Credits = subtractDouble(Fuel_Tax_Overclaimed_Credits, totalTax.get("Fuel_Tax_Overclaimed_Credits_Tax_Amount"));

                if ( doupdate ) {

                    if( Fuel_Tax_Overclaimed_Credits == null ) {
                        String savedAmtVal = gsto.getFuelTaxOverclaimedCreditsAmount();

                        if ( savedAmtVal !=null && ! savedAmtVal.isEmpty() ) {
                            ischanged = true;
                            gsto.setFuelTaxOverclaimedCreditsAmount(null);
                        }
                    } else {

                        String newVal = "" + -(Fuel_Tax_Overclaimed_Credits.intValue());

                        if ( !newVal.equals(gsto.getFuelTaxOverclaimedCreditsAmount()) ){
                            ischanged = true;
                            gsto.setFuelTaxOverclaimedCreditsAmount(newVal);
                        }
                    }
                }

            }

            // PAYG withholding fields are filled only when the statement has that obligation.
            // totalPAYGW stays null until salaries or a withholding class appears, which decides
            // between writing 0 and writing a summed total at the end.
            PAYGWObligation paygwo = as.getPAYGWObligation();

            if (paygwo != null) {
                Double totalPAYGW = null;

                // Gross salaries are saved as their truncated sum without negation.
                Double Salaries_and_Wages = totalGross.get("Salaries_and_Wages");

                if ( Salaries_and_Wages == null ){
                    if (doupdate) {
                        String savedAmtStr = paygwo.getRemunerationWagesAndSalariesPlusPaymentsOtherAmount();
                        if (savedAmtStr != null && !savedAmtStr.isEmpty()) {
                            ischanged = true;
                            paygwo.setRemunerationWagesAndSalariesPlusPaymentsOtherAmount(null);
                        }
                    }
                } else {
                    if (doupdate) {
                        String newVal = "" + Salaries_and_Wages.intValue();
                        if (!newVal.equals(paygwo.getRemunerationWagesAndSalariesPlusPaymentsOtherAmount())) {
                            ischanged = true;
                            paygwo.setRemunerationWagesAndSalariesPlusPaymentsOtherAmount(newVal);
                        }
                    }
                }

                // Withholding amounts come from totalTax and are saved as their truncated value
                // without negation. When salaries exist but no withholding line does, the
                // withholding field is written as 0 rather than left empty.
                Double PAYG_Withholding_Payable = totalTax.get("PAYG_Withholding_Payable");
                if (PAYG_Withholding_Payable != null) {
                    if (totalPAYGW == null) {
                        totalPAYGW = 0.0;
                    }

                    if (doupdate) {
                        String newVal = "" + PAYG_Withholding_Payable.intValue();
                        if (!newVal.equals(paygwo.getW2ITPAYGWithholdingDetailsAmount())) {
                            ischanged = true;
                            paygwo.setW2ITPAYGWithholdingDetailsAmount(newVal);
                        }
                    }

                    totalPAYGW += PAYG_Withholding_Payable;
                } else if (Salaries_and_Wages != null ) {

                    if (totalPAYGW == null) {
                        totalPAYGW = 0.0;
                    }

                    if (doupdate) {
                        String newVal = "" + 0;
                        if (!newVal.equals(paygwo.getW2ITPAYGWithholdingDetailsAmount())) {
                            ischanged = true;
                            paygwo.setW2ITPAYGWithholdingDetailsAmount(newVal);
                        }
                    }

                }

                // Other withholding and no-ABN withholding are written only when present; a saved
                // value is left as it was when no line carries that class.
                Double Other_PAYG_Withholding = totalTax.get("Other_PAYG_Withholding");
                if (Other_PAYG_Withholding != null) {
                    if (doupdate) {
                        String newVal = "" + Other_PAYG_Withholding.intValue();
                        if (!newVal.equals(paygwo.getW3ITPAYGWithholdingDetailsAmount())) {
                            ischanged = true;
                            paygwo.setW3ITPAYGWithholdingDetailsAmount(newVal);
                        }
                    }

                    if (totalPAYGW == null) {
                        totalPAYGW = 0.0;
                    }

                    totalPAYGW += Other_PAYG_Withholding;
                }

                Double No_ABN_Withholding = totalTax.get("No_ABN_Withholding");
                if (No_ABN_Withholding != null) {
                    if (doupdate) {
                        String newVal = "" + No_ABN_Withholding.intValue();
                        if (!newVal.equals(paygwo.getDNOABNITPAYGWithholdingDetailsAmount())) {
                            ischanged = true;
                            paygwo.setDNOABNITPAYGWithholdingDetailsAmount(newVal);
                        }
                    }

                    if (totalPAYGW == null) {
                        totalPAYGW = 0.0;
                    }

                    totalPAYGW += No_ABN_Withholding;
                }

                if (doupdate) {

                    // The total is written as 0 when neither salaries nor withholding were found,
                    // otherwise as the truncated sum; withholding 300 plus other withholding 20
                    // saves 320, and salaries alone save 0.
                    if ( totalPAYGW == null ) {

                        String newVal = "" + 0;
                        if (!newVal.equals(paygwo.getIncomeTaxPayAsYouGoWithholdingTotalAmount())) {
                            ischanged = true;
                            paygwo.setIncomeTaxPayAsYouGoWithholdingTotalAmount(newVal);
                        }

                    } else {

                        String newVal = "" + totalPAYGW.intValue();
                        if (!newVal.equals(paygwo.getIncomeTaxPayAsYouGoWithholdingTotalAmount())) {
                            ischanged = true;
                            paygwo.setIncomeTaxPayAsYouGoWithholdingTotalAmount(newVal);
                        }

                    }

                }
            }

        }

        return ischanged;
    }

    /**
     * Builds the summary line from figures already saved on the statement, not from the table, so
     * it shows what the last updateTotalAmount wrote. Example: whole amount 1300 and liability 100
     * give BAS totals: Sales $1,300 (incl GST: $100), followed by purchases and payroll when
     * present.
     */
    public void updateTotalLabel(ActivityStatement as){

        StringBuilder totalSB = new StringBuilder();

        if (as != null){

            GSTObligation gsto = as.getGSTObligation();

            if (gsto != null) {

                // The prefix is printed whenever there is a GST obligation, even if no figure
                // follows it.
                totalSB.append("BAS totals: ");

                Double totalSales = null;
                String tmp = gsto.getIncomeSaleOfGoodsAndServicesWholeAmount();
                // Each saved figure is optional; a section appears when any of its figures is
                // present, and a missing main amount is shown as $0.
                if (tmp != null && !tmp.isEmpty()) {
                    totalSales = Double.parseDouble(tmp);
                }

                Double GSTPayable = null;
                tmp = gsto.getCalculationGoodsAndServicesTaxLiabilityAmount();
                if (tmp != null && !tmp.isEmpty()) {
                    GSTPayable = Double.parseDouble(tmp);
                }

                if (totalSales != null || GSTPayable != null) {
                    Double tmptotal = 0.0;

                    if (totalSales != null) {
                        tmptotal += totalSales;
                    }
                    totalSB.append("Sales ");
                    totalSB.append(wholeDollarFormat.format(tmptotal) + " ");

                    if (GSTPayable != null) {
                        totalSB.append("(incl GST: ");
                        totalSB.append(wholeDollarFormat.format(GSTPayable));
                        totalSB.append(") ");
                    }
                }

                // Purchases are shown as non-capital plus capital, with the saved claimable
                // credits in brackets.
                Double totalNonCapitalPurchases = null;
                tmp = gsto.getExpenseNonCapitalAmount();
                if (tmp != null && !tmp.isEmpty()) {
                    totalNonCapitalPurchases = Double.parseDouble(tmp);
                }

                Double totalCapitalPurchases = null;
                tmp = gsto.getExpenseCapitalAmount();
                if (tmp != null && !tmp.isEmpty()) {
                    totalCapitalPurchases = Double.parseDouble(tmp);
                }

                Double GSTReceivable = null;

                tmp = gsto.getGoodsAndServicesTaxClaimableCreditsAmount();
                if (tmp != null && !tmp.isEmpty()) {
                    GSTReceivable = Double.parseDouble(tmp);
                }

                if (totalNonCapitalPurchases != null || totalCapitalPurchases != null || GSTReceivable != null) {

                    Double tmptotal = 0.0;
                    if (totalNonCapitalPurchases != null) {
                        tmptotal += totalNonCapitalPurchases;
                    }
                    if (totalCapitalPurchases != null) {
                        tmptotal += totalCapitalPurchases;
                    }
                    totalSB.append("Purchases ");
                    totalSB.append(wholeDollarFormat.format(tmptotal) + " ");

                    if (GSTReceivable != null) {
                        totalSB.append("(incl GST: ");
                        totalSB.append(wholeDollarFormat.format(GSTReceivable));
                        totalSB.append(") ");
                    }
                }
            }

            PAYGWObligation paygwo = as.getPAYGWObligation();
            if (paygwo != null) {

                // Payroll shows saved salaries, or $0 when only the withholding total is saved,
                // with total tax withheld in brackets.
                Double Salaries_and_Wages = null;
                String tmp = paygwo.getRemunerationWagesAndSalariesPlusPaymentsOtherAmount();
                if (tmp != null && !tmp.isEmpty()) {
                    Salaries_and_Wages = Double.parseDouble(tmp);
                }

                Double totalPAYGW = null;
                tmp = paygwo.getIncomeTaxPayAsYouGoWithholdingTotalAmount();
                if (tmp != null && !tmp.isEmpty()) {
                    totalPAYGW = Double.parseDouble(tmp);
                }

                if (Salaries_and_Wages != null || totalPAYGW != null){
                    totalSB.append("Salaries and wages ");

                    if (Salaries_and_Wages == null) {
                        Salaries_and_Wages = 0.0;
                    }
                    totalSB.append(wholeDollarFormat.format(Salaries_and_Wages) + " ");

                    if (totalPAYGW != null) {
                        totalSB.append("(total tax withheld: ");
                        totalSB.append(wholeDollarFormat.format(totalPAYGW));
                        totalSB.append(") ");
                    }

                }
            }
        }

        // With no statement the label is set to empty text; this sets a control, so callers invoke
        // it on the FX thread.
        total_label.setText(totalSB.toString());

    }

    @FXML
    private void removeSelectedTransaction(){
        // Removes every selected line from the current statement through the API and reloads. An
        // empty selection is reported as an error before the API is called.
        try {
            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();

            ActivityStatement as = zalrotroTrnXBRLActivityStatement.getActivityStatement();
            if ( as == null ) {
                throw new Exception("Error, no activity statement selected");
            }

            String asNumber = as.getActivityStatementNumber();
            if ( asNumber==null || asNumber.isEmpty() ){
                throw new Exception("Error, no activity statement number found");
            }


            // Selected items are copied into a set, so a line selected twice is sent once.
            Set<Transaction.TransactionTransactionLine> ttls = new HashSet<>();
            for(Iterator iterator = transactionTransactionLineTable.getSelectionModel().getSelectedItems().iterator(); iterator.hasNext();){
                Transaction.TransactionTransactionLine ttl = (Transaction.TransactionTransactionLine) iterator.next();
                ttls.add(ttl);
            }

            if ( ttls.isEmpty() ){
                throw new Exception("Error, no transactions selected.");

            }

            // The selection is cleared before updateReport replaces the list, and the reload
            // recomputes and saves totals as needed.
            zalrotroAPI.removeActivityStatementTransactions(asNumber, ttls);
            transactionTransactionLineTable.getSelectionModel().clearSelection();

            updateReport();
        } catch (Exception e) {
            handleError(e);
        }

    }

    /**
     * The section name is stored in the field before drawing headings so that newPDFPageAdded,
     * called when a row starts a new page, repeats this section's headings. Rows come from
     * filteredItems, the table's current filtered view, and each line is placed by the same
     * helpers the table columns use.
     */
    private void buildPDFSubSection(String subSection, ZalrotroPDFWrapper gpw) throws Exception {
        this.subSection = subSection;
        drawPDFColumnHeadings(gpw);

        Double totalAmount = 0.0;
        Double totalProvisionAmount = 0.0;

        for (Transaction.TransactionTransactionLine ttl : filteredItems) {
            if (subSection.equals("sales")) {
                String tt = ttl.getTransactionType();
                Double amount = getBASGrossSalesAmount(ttl, tt);
                Double taxAmount = getGstPayable(ttl, tt);
                // A line with neither a gross nor a tax figure for this section is skipped and
                // adds nothing to the totals.
                if (amount == null && taxAmount == null) {
                    continue;
                }
                if (amount != null) {
                    totalAmount += amount;
                    gpw.prepareString(4, amountFormat.format(amount), true, "right");
                }
                if (taxAmount != null) {
                    totalProvisionAmount += taxAmount;
                    gpw.prepareString(5, amountFormat.format(taxAmount), true, "right");
                }

            } else if (subSection.equals("purchases")) {
                String tt = ttl.getTransactionType();
                Double amount = getBASGrossPurchasesAmount(ttl, tt);
                Double taxAmount = getGstReceivable(ttl, tt);
                if (amount == null && taxAmount == null) {
                    continue;
                }

                if (amount != null) {
                    totalAmount += amount;
                    gpw.prepareString(4, amountFormat.format(amount), true, "right");
                }
                if (taxAmount != null) {
                    totalProvisionAmount += taxAmount;
                    gpw.prepareString(5, amountFormat.format(taxAmount), true, "right");
                }

            } else if (subSection.equals("salaries")) {
                String tt = ttl.getTransactionType();
                Double amount = getSalariesAndWages(ttl, tt);
                Double taxAmount = getPaygWithholdingPayable(ttl, tt);
                if (amount == null && taxAmount == null) {
                    continue;
                }

                if (amount != null) {
                    totalAmount += amount;
                    gpw.prepareString(4, amountFormat.format(amount), true, "right");
                }
                if (taxAmount != null) {
                    totalProvisionAmount += taxAmount;
                    gpw.prepareString(5, amountFormat.format(taxAmount), true, "right");
                }

            } else if (subSection.equals("other")) {
                String tt = ttl.getTransactionType();

                Double a1 = getBASGrossSalesAmount(ttl, tt);
                Double t1 = getGstPayable(ttl, tt);
                Double a2 = getBASGrossPurchasesAmount(ttl, tt);
                Double t2 = getGstReceivable(ttl, tt);
                Double a3 = getSalariesAndWages(ttl, tt);
                Double t3 = getPaygWithholdingPayable(ttl, tt);

                if (a1 != null || t1 != null || a2 != null || t2 != null || a3 != null || t3 != null) {
                    continue;
                }

                Double amountDouble = ttl.getAmount();

                if (amountDouble != null) {
                    totalAmount += amountDouble;
                    gpw.prepareString(4, amountFormat.format(amountDouble), true, "right");
                }

                Double taxAmountDouble = ttl.getProvisionAmount();

                if (taxAmountDouble != null) {
                    totalProvisionAmount += taxAmountDouble;
                    gpw.prepareString(5, amountFormat.format(taxAmountDouble), true, "right");
                }
            }

            // Columns 4 and 5 were prepared above; date, counterparty, account, provision name and
            // comment fill the rest, and drawStrings writes the row. A lookup that finds nothing
            // leaves its column blank.
            gpw.prepareString(2, displayDateFormatter.format(ttl.getTransactionDateAsDate()), true);

            String ci = ttl.getCounterpartyIdentifier();

            if ( ci != null && !ci.isEmpty()) {
                Transaction ct = getCounterpartyTransaction(ci);
                if (ct != null){
                    String legalName = ct.getCounterpartyLegalName();
                    if(legalName != null){
                        gpw.prepareString(3, legalName, true);
                    }
                }
            }

            String ai = ttl.getAccountIdentifier();

            if ( ai != null && !ai.isEmpty()) {
                Transaction at = getAccountTransaction(ai);
                if (at != null){
                    String accountName = at.getAccountName();
                    if(accountName != null) {
                        gpw.prepareString(6, accountName, true);
                    }
                }
            }

            String pi = ttl.getProvisionIdentifier();

            if ( pi != null && !pi.isEmpty()) {
                Transaction pt = getProvisionTransaction(pi);
                if (pt != null){
                    String provisionName = pt.getProvisionName();
                    if(provisionName != null) {
                        gpw.prepareString(7, provisionName, true);
                    }
                }
            }

            String comment = ttl.getTransactionComment();

            if ( comment != null && !comment.isEmpty()) {
                gpw.prepareString(8, comment, true);
            }

            gpw.drawStrings(5.0);

        }

        // The totals row switches the date and amount columns to bold and back to light
        // afterwards, so later rows and headings draw in the light font. Sales lines of 100 and
        // 250 print Totals $350.00.
        gpw.setColumnFont(2, gpw.muliBoldFont);
        gpw.setColumnFont(4, gpw.muliBoldFont);
        gpw.setColumnFont(5, gpw.muliBoldFont);
        gpw.prepareString(2, "Totals", true);
        gpw.prepareString(4, amountFormat.format(totalAmount), true, "right");
        gpw.prepareString(5, amountFormat.format(totalProvisionAmount), true, "right");
        gpw.setColumnFont(2, gpw.muliLightFont);
        gpw.setColumnFont(4, gpw.muliLightFont);
        gpw.setColumnFont(5, gpw.muliLightFont);
        gpw.drawStrings(10.0);

    }

    protected String getPdfHeading(){

        // When the filter hides lines the heading names the filter text and the counts, for
        // example displaying 3 of 10; otherwise it gives only the business name.
        int filteredsize = filteredItems.size();
        int allsize = transactionTransactionLineObservableList.size();

        if ( filteredsize < allsize ) {
            return "Activity statement transactions list " + business.getBusinessLegalName() + ", filter: " + lastSearchTextStr + " (displaying " + filteredsize + " of " + allsize + ")";
        } else {
            return "Activity statement transactions list " + business.getBusinessLegalName();
        }
    }

    protected String getPdfFileName(){
        // The business name passes through fileSafeString before it is used in the file name.
        return "Transactions_list_" + sceneController.fileSafeString(business.getBusinessLegalName());
    }

    public void pdfCurrentPage(boolean includeBlanks) throws Exception {

        // Lays out a landscape page with nine columns: 0 and 1 span the full width for the title
        // and filter line, and 2 to 8 are date, counterparty, two amounts, account, provision and
        // comment. The four sections are drawn in a fixed order, then the file chosen through
        // writeOpenPdfFile is saved and opened.
        ZalrotroPDFWrapper gpw = sceneController.createZalrotroPDFWrapper();

        gpw.addPDPageLandscape();

        gpw.setColumns(9);
        // Positions and widths are in millimetres; columns 0 and 1 start at 20 mm and run 266 mm
        // wide, covering the table columns beneath them.
        gpw.setColumnLeftPosAndWidthMM(0, 20d, 266d);
        gpw.setColumnLeftPosAndWidthMM(1, 20d, 266d);

        gpw.setColumnLeftPosAndWidthMM(2, 20d, 24d);
        gpw.setColumnLeftPosAndWidthMM(3, 44d, 40d);
        gpw.setColumnLeftPosAndWidthMM(4, 84d, 28d);
        gpw.setColumnLeftPosAndWidthMM(5, 112d, 26d);
        gpw.setColumnLeftPosAndWidthMM(6, 142d, 40d);
        gpw.setColumnLeftPosAndWidthMM(7, 184d, 40d);
        gpw.setColumnLeftPosAndWidthMM(8, 226d, 40d);

        gpw.setColumnFont(0, gpw.muliBoldFont);
        gpw.setColumnFont(1, gpw.muliLightFont);

        gpw.setColumnFont(2, gpw.muliLightFont);
        gpw.setColumnFont(3, gpw.muliLightFont);
        gpw.setColumnFont(4, gpw.muliLightFont);
        gpw.setColumnFont(5, gpw.muliLightFont);
        gpw.setColumnFont(6, gpw.muliLightFont);
        gpw.setColumnFont(7, gpw.muliLightFont);
        gpw.setColumnFont(8, gpw.muliLightFont);

        gpw.prepareString(0, getPdfHeading(), true);
        gpw.drawStrings(10d);

        StringBuilder filterBuilder = new StringBuilder();
        String prefix = "";
        // The filter line is drawn only when filter text is present.
        if ( lastSearchTextStr != null && ! lastSearchTextStr.isEmpty() ){
            filterBuilder.append("Filter text: ");
            filterBuilder.append(lastSearchTextStr);
            prefix = ", ";
        }

        if (filterBuilder.length() > 0) {
            gpw.prepareString(1, filterBuilder.toString(), true);
            gpw.drawStrings(10d);
        }

        // The add-page callback is registered after the title and filter lines and before the
        // first section.
        gpw.setAddPageCallback(this);

        gpw.prepareString(0, "Sales and GST payable", true);
        gpw.drawStrings(5d);
        buildPDFSubSection("sales", gpw);

        gpw.prepareString(0, "Purchases and GST receivable", true);
        gpw.drawStrings(5d);
        buildPDFSubSection("purchases", gpw);

        gpw.prepareString(0, "Payroll and PAYG tax withholding payable", true);
        gpw.drawStrings(5d);
        buildPDFSubSection("salaries", gpw);

        gpw.prepareString(0, "Other", true);
        gpw.drawStrings(5d);
        buildPDFSubSection("other", gpw);

        gpw.addFooter();

        File outputfile = sceneController.writeOpenPdfFile(getPdfFileName());

        // A null file is reported as an error before anything is saved.
        if (outputfile == null) {
            throw new Exception("Error, no output file selected");
        }

        gpw.savePdfReport(outputfile);

        sceneController.desktopOpen(outputfile);

    }

    /**
     * Names the section being drawn; drawPDFColumnHeadings reads it to pick the amount headings,
     * and it starts as sales.
     */
    private String subSection = "sales";

    private void drawPDFColumnHeadings(ZalrotroPDFWrapper gpw) throws Exception {

        // Headings are bold for one row and reset to light afterwards. Date, counterparty,
        // account, provision and comment headings reuse the table columns' texts; the two amount
        // headings come from the matching amount columns, or read Gross and Tax for the other
        // section.
        gpw.setColumnFont(2, gpw.muliBoldFont);
        gpw.setColumnFont(3, gpw.muliBoldFont);
        gpw.setColumnFont(4, gpw.muliBoldFont);
        gpw.setColumnFont(5, gpw.muliBoldFont);
        gpw.setColumnFont(6, gpw.muliBoldFont);
        gpw.setColumnFont(7, gpw.muliBoldFont);
        gpw.setColumnFont(8, gpw.muliBoldFont);

        gpw.prepareString(2, transactionDateColumn.getText(), true);
        gpw.prepareString(3, transactionCounterpartyColumn.getText(), true);
        if (subSection.equals("sales")){
            gpw.prepareString(4, gstTaxableSalesColumn.getText(), true);
            gpw.prepareString(5, gstPayableColumn.getText(), true);
        } else if (subSection.equals("purchases")){
            gpw.prepareString(4, gstTaxablePurchasesColumn.getText(), true);
            gpw.prepareString(5, gstReceivableColumn.getText(), true);
        } else if (subSection.equals("salaries")){
            gpw.prepareString(4, salariesAndWagesColumn.getText(), true);
            gpw.prepareString(5, paygwPayableColumn.getText(), true);
        } else if (subSection.equals("other")){
            gpw.prepareString(4, "Gross", true);
            gpw.prepareString(5, "Tax", true);
        }
        gpw.prepareString(6, accountColumn.getText(), true);
        gpw.prepareString(7, provisionColumn.getText(), true);
        gpw.prepareString(8, transactionCommentLineCommentColumn.getText(), true);
        gpw.drawStrings(5.0);
        gpw.setColumnFont(2, gpw.muliLightFont);
        gpw.setColumnFont(3, gpw.muliLightFont);
        gpw.setColumnFont(4, gpw.muliLightFont);
        gpw.setColumnFont(5, gpw.muliLightFont);
        gpw.setColumnFont(6, gpw.muliLightFont);
        gpw.setColumnFont(7, gpw.muliLightFont);
        gpw.setColumnFont(8, gpw.muliLightFont);

    }

    @Override
    public void newPDFPageAdded(ZalrotroPDFWrapper gpw) throws Exception{
        // The wrapper calls this when it adds a page, through the callback registered in
        // pdfCurrentPage, so a section that runs onto a new page keeps its headings.
        drawPDFColumnHeadings(gpw);
    }

    @Override
    public void pdfCurrentPage() {
        // Both PDF entry points delegate to pdfCurrentPage with a flag and report errors through
        // handleError instead of throwing.
        try {
            pdfCurrentPage(false);
        } catch (Exception e){
            handleError(e);
        }
    }

    @Override
    public void pdfCurrentPageWithBlanks() {
        try {
            pdfCurrentPage(true);
        } catch (Exception e){
            handleError(e);
        }
    }

    @Override
    public void csvCurrentPage() {

        try {

            // Writes all lines in the table's list, not only the filtered ones, one row per line
            // with thirteen columns: date, counterparty, gross and tax pairs for sales, purchases
            // and payroll, a gross and tax pair for lines that fit none of those, then account,
            // provision and comment.
            String saveFileName = "activity_statement_transactions_list_" + sceneController.fileSafeString(business.getBusinessLegalName()) + ".csv";

            File file = sceneController.writeOpenCsvFile(saveFileName);

            FileWriter fileWriter = new FileWriter(file);
            CSVWriter w = new CSVWriter(fileWriter);

            String[] nextLine;
            try {

                // The same array is reused for the header and every row, so each slot is reset to
                // null before it is refilled; otherwise a value from the previous line would carry
                // over.
                nextLine = new String[13];

                nextLine[0] = transactionDateColumn.getText();
                nextLine[1] = transactionCounterpartyColumn.getText();
                nextLine[2] = gstTaxableSalesColumn.getText();
                nextLine[3] = gstPayableColumn.getText();
                nextLine[4] = gstTaxablePurchasesColumn.getText();
                nextLine[5] = gstReceivableColumn.getText();
                nextLine[6] = salariesAndWagesColumn.getText();
                nextLine[7] = paygwPayableColumn.getText();
                nextLine[8] = "Gross"; // no matching column
                nextLine[9] = "Tax"; // no matching column
                nextLine[10] = accountColumn.getText();
                nextLine[11] = provisionColumn.getText();
                nextLine[12] = transactionCommentLineCommentColumn.getText();

                w.writeNext(nextLine);

                for (Transaction.TransactionTransactionLine ttl : transactionTransactionLineObservableList) {

                    // Dates are written in ISO yyyy-MM-dd form.
                    nextLine[0] = DateTimeFormatter.ISO_LOCAL_DATE.format(ttl.getTransactionDateAsDate());

                    nextLine[1] = null;
                    String ci = ttl.getCounterpartyIdentifier();

                    if ( ci != null && !ci.isEmpty()) {
                        Transaction ct = getCounterpartyTransaction(ci);
                        if (ct != null){
                            String legalName = ct.getCounterpartyLegalName();
                            if(legalName != null){
                                nextLine[1] = legalName;
                            }
                        }
                    }

                    String tt = ttl.getTransactionType();

                    Double a1 = getBASGrossSalesAmount(ttl, tt);
                    Double t1 = getGstPayable(ttl, tt);
                    Double a2 = getBASGrossPurchasesAmount(ttl, tt);
                    Double t2 = getGstReceivable(ttl, tt);
                    Double a3 = getSalariesAndWages(ttl, tt);
                    Double t3 = getPaygWithholdingPayable(ttl, tt);

                    nextLine[2] = null;
                    nextLine[3] = null;
                    if (a1 != null){
                        // Amounts are written with Java's default Double text, unformatted, so 100
                        // appears as 100.0.
                        nextLine[2] = "" + a1;
                    }
                    if (t1 != null){
                        nextLine[3] = "" + t1;
                    }

                    nextLine[4] = null;
                    nextLine[5] = null;
                    if (a2 != null){
                        nextLine[4] = "" + a2;
                    }
                    if (t2 != null){
                        nextLine[5] = "" + t2;
                    }

                    nextLine[6] = null;
                    nextLine[7] = null;
                    if (a3 != null){
                        nextLine[6] = "" + a3;
                    }
                    if (t3 != null){
                        nextLine[7] = "" + t3;
                    }

                    nextLine[8] = null;
                    nextLine[9] = null;
                    // Only lines with no figure from any of the six helpers get the raw gross and
                    // tax amounts, matching the PDF's other section.
                    if (a1 != null || t1 != null || a2 != null || t2 != null || a3 != null || t3 != null) {
                    } else {

                        Double amountDouble = ttl.getAmount();

                        if (amountDouble != null) {
                            nextLine[8] = "" + amountDouble;
                        }

                        Double taxAmountDouble = ttl.getProvisionAmount();

                        if (taxAmountDouble != null) {
                            nextLine[9] = "" + taxAmountDouble;
                        }
                    }

                    nextLine[10] = null;
                    String ai = ttl.getAccountIdentifier();

                    if ( ai != null && !ai.isEmpty()) {
                        Transaction at = getAccountTransaction(ai);
                        if (at != null){
                            String accountName = at.getAccountName();
                            if(accountName != null) {
                                nextLine[10] = accountName;
                            }
                        }
                    }

                    nextLine[11] = null;

                    String pi = ttl.getProvisionIdentifier();

                    if ( pi != null && !pi.isEmpty()) {
                        Transaction pt = getProvisionTransaction(pi);
                        if (pt != null){
                            String provisionName = pt.getProvisionName();
                            if(provisionName != null) {
                                nextLine[11] = provisionName;
                            }
                        }
                    }

                    nextLine[12] = null;

                    // The comment column uses the line comment, whereas the PDF rows use
                    // getTransactionComment.
                    String comment = ttl.getTransactionCommentLineComment();

                    if ( comment != null && !comment.isEmpty()) {
                        nextLine[12] = comment;
                    }

                    w.writeNext(nextLine);

                }
            } finally {
                // The writer is flushed and closed in finally, so the file is released even when a
                // row fails, and it is opened only after every row was written.
                w.flush();
                w.close();
            }

            sceneController.desktopOpen(file);

        } catch (Exception e){
            handleError(e);
        }

    }

}
