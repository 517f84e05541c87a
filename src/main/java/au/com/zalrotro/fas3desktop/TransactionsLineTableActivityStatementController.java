/*
 * Shows and maintains the transaction lines attached to one activity statement, building on the
 * generic transaction line table controller. loadPage records the statement number. updateReport
 * fetches the statement, widens it to the set of related earlier statements found by
 * buildOriginalASNumberList, loads the lines of all of them, recomputes the obligation fields in
 * updateTotalAmount, and saves the statement when any compared field changed. Cell factories and
 * the PDF and CSV exports classify each line by its provision's gross BAS classification, through
 * getters that flip signs by transaction type. generateTransactions and removeSelectedTransaction
 * change the attached lines through the API, then recompute totals from the statement objects that
 * updateReport holds in fields.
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
 * Overrides the row factory, the edit-page navigation, and the PDF, CSV and report hooks of the
 * base table controller. It also adds six BAS amount columns whose cells are computed for each
 * line rather than read from a property.
 */
public class TransactionsLineTableActivityStatementController extends TransactionsLineTableController  {

    /**
     * Number of extra months to reach back before the GST obligation start when generating
     * transactions. generateTransactions parses its element value as an integer, and a value that
     * fails to parse leaves the start date unchanged.
     */
    @FXML
    protected ZalrotroLabelBASAdditionalMonthsCombo additionalMonths;

    /**
     * initialize installs a cell factory only on the amount columns that were injected. The PDF
     * headings and the CSV header read the titles of all six columns directly, so those exports
     * expect all six to be present.
     */
    @FXML
    protected TableColumn gstTaxableSalesColumn;

    @FXML
    protected TableColumn gstPayableColumn;

    @FXML
    protected TableColumn gstTaxablePurchasesColumn;

    @FXML
    protected TableColumn gstReceivableColumn;

    /**
     * The salaries and PAYG withholding columns show values only for lines whose provision is
     * classified Salaries_and_Wages or PAYG_Withholding_Payable respectively.
     */
    @FXML
    protected TableColumn salariesAndWagesColumn;

    @FXML
    protected TableColumn paygwPayableColumn;

    /**
     * These formats are used by cells, labels and exports, and all round half up. For example,
     * amountFormat renders 1234.5 as $1,234.50, wholeDollarFormat renders it as $1,235, and
     * quantityFormat keeps up to six decimals without a currency sign.
     */
    public TransactionsLineTableActivityStatementController() {
        super();
        this.amountFormat = new DecimalFormat("$#,##0.00");
        amountFormat.setRoundingMode(RoundingMode.HALF_UP);
        this.quantityFormat = new DecimalFormat("#,##0.######");
        quantityFormat.setRoundingMode(RoundingMode.HALF_UP);
        this.wholeDollarFormat = new DecimalFormat("$#,##0");
        wholeDollarFormat.setRoundingMode(RoundingMode.HALF_UP);
    }

    /**
     * Number of the statement being viewed. loadPage sets it from the page parameters, and
     * updateReport clears it when the statement cannot be loaded. It is passed on as the
     * ActivityStatementNumber parameter to the edit pages.
     */
    protected String activityStatementNumber;

    @Override
    protected void initialiseTableRow() {
        // The table recycles rows, so updateItem recomputes both the disabled state and the error
        // style for whatever line the row now holds.
        transactionTransactionLineTable.setRowFactory(tv -> {
            TableRow<Transaction.TransactionTransactionLine> row = new TableRow<Transaction.TransactionTransactionLine>() {
                @Override
                protected final void updateItem(Transaction.TransactionTransactionLine item, boolean empty) {
                    super.updateItem(item, empty);
                    boolean disable = false;
                    if (item != null) {
                        // Set the highlighting to reflect the state of the item

                            // Lines belonging to another activity statement are disabled
                            String asNumber = item.getActivityStatementNumber();
                            // getASTransactions loads the lines of every statement in the related
                            // set, so the table can hold lines stamped with another statement's
                            // number; those rows are disabled. A line with no statement number
                            // stays enabled.
                            if (asNumber != null && !asNumber.equals(activityStatementNumber)) {
                                disable = true;
                            }

                            // removeAll is needed in the else branch because a recycled row may
                            // still carry the style class from a cancelled line it showed earlier.
                            String status = item.getTransactionStatus();
                            if (status != null && status.equals("cancelled")) {
                                getStyleClass().add("error_background");
                            } else {
                                getStyleClass().removeAll("error_background");
                            }

                    }
                    // The flag is reset to false for empty rows as well, so a row that once showed
                    // a foreign line becomes usable again when reused.
                    disableProperty().set(disable);

                }
            };
            // A double click on a non-empty row opens the editor for its line. Every click, single
            // or double, also restarts the scene controller's lock timeout, and any exception from
            // that restart is swallowed so the click handling still completes.
            row.setOnMouseClicked(event -> {
                if (event.getClickCount() == 2 && (! row.isEmpty()) ) {
                    gotoTransactionEdit(row.getItem());
                }
                // The restart is skipped when no scene controller has been set yet.
                if (sceneController != null) {
                    try {
                        sceneController.restartLockTimeout();
                    } catch (Exception ee) {
                        // do nothing
                    }
                }

            });
            return row;
        });
    }

    //
    // Initialise panel and table elements to correct starting view
    //
    @Override
    public void initialize() {
        // The base initialisation runs first, so the cell factories and the selection mode set
        // below take precedence over anything it sets on these columns or the selection model.
        super.initialize();

        if (gstTaxableSalesColumn != null) {
            // Each cell factory below follows the same pattern. The cell's own string value is
            // passed to a getter as the transaction type, the line comes from the enclosing row,
            // and a null result leaves the cell blank. This one shows a gross amount only for
            // sales classifications.
            gstTaxableSalesColumn.setCellFactory(new Callback<TableColumn<Transaction.TransactionTransactionLine, String>, TableCell<Transaction.TransactionTransactionLine, String>>() {

                @Override
                public TableCell call(final TableColumn<Transaction.TransactionTransactionLine, String> param) {
                    final TableCell<Transaction.TransactionTransactionLine, String> cell = new TableCell<Transaction.TransactionTransactionLine, String>() {

                        @Override
                        public void updateItem(String item, boolean empty) {
                            super.updateItem(item, empty);
                            setGraphic(null);
                            // An empty cell or a null cell value clears the text. setGraphic(null)
                            // runs first so that no graphic lingers when the cell is reused.
                            if (!empty && item != null) {
                                TableRow<Transaction.TransactionTransactionLine> tr = getTableRow();
                                Transaction.TransactionTransactionLine ttl = tr.getItem();
                                // getBASGrossSalesAmount returns null for lines without a
                                // provision or with a provision outside the sales classifications,
                                // so such rows show an empty cell rather than $0.00.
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

        if (gstTaxablePurchasesColumn != null) {
            // Purchases cell: it shows the gross amount only when the line's provision falls in
            // one of the eight purchase classifications.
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

        if (gstPayableColumn != null) {
            // GST payable cell: getGstPayable combines the tax amounts of five liability
            // classifications and negates the result.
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

        if (gstReceivableColumn != null) {
            // GST receivable cell: getGstReceivable combines the tax amounts of six credit
            // classifications and keeps the sign unchanged.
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

        if (salariesAndWagesColumn != null) {
            // Salaries cell: it shows the line amount for Salaries_and_Wages provisions, negated
            // for the four sales-side transaction types.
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

        if (paygwPayableColumn != null) {
            // PAYG withholding cell: it shows the provision amount for PAYG_Withholding_Payable
            // provisions, with the same sign handling as the other tax getters.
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

        // Multiple selection lets removeSelectedTransaction detach several lines in one call.
        transactionTransactionLineTable.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);

    }

    // Move to a different page based on button clicked
    @FXML
    public void gotoActivityStatementList() {
        try {
            // Passes the inherited params map unchanged to the list page. A navigation failure is
            // reported through handleError rather than thrown.
            sceneController.displayPage("ActivityStatementList.fxml", params);
        } catch (Exception e) {
            handleError(e);
        }
    }

    // Move to a different page based on button clicked
    @FXML
    public void gotoActivityStatementLodge() {
        try {
            // Opens the statement page with the same inherited params. As above, a failure goes to
            // handleError.
            sceneController.displayPage("ActivityStatement.fxml", params);
        } catch (Exception e) {
            handleError(e);
        }
    }

    @Override
    protected void gotoPaySlipEdit (Transaction transaction) {
        try {
            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
            HashMap<String, String> params = new HashMap<String, String> ();
            String batchIdentifier = transaction.getBatchIdentifier();
            String batchType = null;
            if (batchIdentifier != null && ! batchIdentifier.isEmpty()) {
                params.put("batchIdentifier", batchIdentifier);
                // The batch transaction is fetched only to read its batch type, which decides
                // between the two pay slip editors.
                Transaction batchTransaction = zalrotroAPI.getBatchTransaction(batchIdentifier);
                batchType = batchTransaction.getBatchType();
            }
            String transactionNumber = transaction.getTransactionNumber();
            if (transactionNumber != null && ! transactionNumber.isEmpty()) {
                params.put("transactionNumber", transactionNumber);
            }
            if (activityStatementNumber != null && ! activityStatementNumber.isEmpty()) {
                params.put("ActivityStatementNumber", activityStatementNumber);
            }
            // Only the batch type STP2 selects the STP2 editor. An unbatched transaction, or any
            // other batch type, opens the standard pay slip page.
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
    protected void gotoTransactionEditPurchases (Transaction transaction) {
        try {
            // A null transaction opens the purchases page with the inherited params, not with a
            // map built from a transaction.
            if (transaction == null) {
                sceneController.displayPage("ActivityStatementTransactionPurchases.fxml", params);
                return;
            }
            // From here a fresh map is used, carrying only the non-empty identifiers plus the
            // current statement number so that the editor can refer back to it.
            HashMap<String, String> params = new HashMap<String, String> ();
            String batchIdentifier = transaction.getBatchIdentifier();
            if (batchIdentifier != null && ! batchIdentifier.isEmpty()) {
                params.put("batchIdentifier", batchIdentifier);
            }
            String transactionNumber = transaction.getTransactionNumber();
            if (transactionNumber != null && ! transactionNumber.isEmpty()) {
                params.put("transactionNumber", transactionNumber);
            }
            if (activityStatementNumber != null && ! activityStatementNumber.isEmpty()) {
                params.put("ActivityStatementNumber", activityStatementNumber);
            }
            if (batchIdentifier != null && ! batchIdentifier.isEmpty()) {
                sceneController.displayPage("BatchTransactionEditActivityStatement.fxml", params);
            } else {
                sceneController.displayPage("ActivityStatementTransactionPurchases.fxml", params);
            }
        } catch (Exception e) {
            handleError(e);
        }
    }

    @Override
    protected void gotoTransactionEditSales (Transaction transaction) {
        try {
            if (transaction == null) {
                sceneController.displayPage("ActivityStatementTransactionSales.fxml", params);
                return;
            }
            HashMap<String, String> params = new HashMap<String, String> ();
            String batchIdentifier = transaction.getBatchIdentifier();
            if (batchIdentifier != null && ! batchIdentifier.isEmpty()) {
                params.put("batchIdentifier", batchIdentifier);
            }
            String transactionNumber = transaction.getTransactionNumber();
            if (transactionNumber != null && ! transactionNumber.isEmpty()) {
                params.put("transactionNumber", transactionNumber);
            }
            if (activityStatementNumber != null && ! activityStatementNumber.isEmpty()) {
                params.put("ActivityStatementNumber", activityStatementNumber);
            }
            // The same non-empty batch test that adds the parameter also decides the page, so the
            // batch editor always receives a batchIdentifier.
            if (batchIdentifier != null && ! batchIdentifier.isEmpty()) {
                sceneController.displayPage("BatchTransactionEdit.fxml", params);
            } else {
                sceneController.displayPage("ActivityStatementTransactionSales.fxml", params);
            }
        } catch (Exception e) {
            handleError(e);
        }
    }

    @Override
    public void loadPage(FAS3Desktop.SceneController sceneController, Map<String, String> params) throws Exception {
        super.loadPage(sceneController, params);
        // A missing key leaves the field null. In that case every line that carries a statement
        // number is disabled by the row factory, because no number equals null.
        activityStatementNumber = params.get("ActivityStatementNumber");
    }



    /**
     * Concatenates the lines of every statement number in the set, in the set's iteration order. A
     * statement that returns null or no lines adds nothing, and a line returned for two numbers is
     * added twice.
     */
    protected ArrayList<Transaction.TransactionTransactionLine> getASTransactions(Set<String> activityStatementNumbers) throws Exception {
        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
        ArrayList<Transaction.TransactionTransactionLine> transactionTransactionLineArrayList = new ArrayList<Transaction.TransactionTransactionLine>();
        for (String asn: activityStatementNumbers) {
            ArrayList<Transaction.TransactionTransactionLine> asTrnLines = zalrotroAPI.getActivityStatementTransactions(asn);
            if (asTrnLines != null && asTrnLines.size() > 0) {
                transactionTransactionLineArrayList.addAll(asTrnLines);
            }
        }
        return transactionTransactionLineArrayList;
    }

    /**
     * The statement wrapper loaded by updateReport. generateTransactions and
     * removeSelectedTransaction read it, and it is the object saved after the totals change.
     */
    protected ZalrotroTrnXBRL zalrotroTrnXBRLActivityStatement;
    /**
     * The activity statement inside the wrapper. updateTotalAmount edits it in place, so saving
     * the wrapper persists the new totals.
     */
    protected ActivityStatement activityStatement;

    @Override
    protected void updateReport() {
        try {
            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();

            zalrotroTrnXBRLActivityStatement = zalrotroAPI.getActivityStatement(activityStatementNumber);
            ArrayList<Transaction.TransactionTransactionLine> astrns = null;
            Set<String> asns;
            // With no statement, astrns stays null. updateTotalAmount then returns false, nothing
            // is saved, and the table is cleared below.
            if (zalrotroTrnXBRLActivityStatement == null) {
                activityStatement = null;
                activityStatementNumber = null;
            } else {
                activityStatement = zalrotroTrnXBRLActivityStatement.getActivityStatement();
                if (activityStatement == null) {
                    activityStatementNumber = null;
                } else {
                    // The set holds the statement's own number whenever it has one, so the empty
                    // branch is reached only for a statement without a number. That gives an empty
                    // list, whose totals pass can still clear stale fields.
                    asns = buildOriginalASNumberList(activityStatement);
                    if (asns != null && ! asns.isEmpty()) {
                        astrns = getASTransactions(asns);
                    } else {
                        astrns = new ArrayList<Transaction.TransactionTransactionLine>();
                    }
                }
            }

            // updateTotalAmount writes recomputed totals into activityStatement in place. A save
            // happens only when it reports a changed field, which never happens for a
            // lodge_complete statement because none of its setters run then.
            if (updateTotalAmount(astrns, activityStatement)) {
                zalrotroAPI.saveActivityStatement(zalrotroTrnXBRLActivityStatement);
            }

            // astrns is reassigned above, so it is not effectively final and cannot be captured by
            // the lambda; this final copy is captured instead.
            final ArrayList<Transaction.TransactionTransactionLine> fastrns = astrns;

            // Platform.runLater puts the table and label changes on the FX application thread,
            // whatever thread updateReport runs on.
            Platform.runLater(() -> {
                        updateTotalLabel(activityStatement);
                        if (fastrns == null) {
                            transactionTransactionLineObservableList.clear();
                        } else {
                            transactionTransactionLineObservableList.setAll(fastrns);
                        }
                        handleSuccess("Loaded");
                        }
            );

        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Collects the statement numbers whose lines belong with this statement. These are its own
     * number, the chain of original statement numbers it points back to, and earlier statements
     * for the same period found in the cached statement list, together with their own chains. It
     * returns an empty set when the statement or its number is null.
     */
    protected Set<String> buildOriginalASNumberList(ActivityStatement as) throws Exception {
        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
        HashSet<String> result = new HashSet<String>();
        if (as != null && as.getActivityStatementNumber() != null) {
            String asNumber = as.getActivityStatementNumber();
            result.add(asNumber);
            String nextOriginalASNumber = as.getOriginalActivityStatementNumber();
            // The contains test stops the walk on a cycle. For example, if A points to B and B
            // points back to A, the walk adds A and B and then ends because A is already present.
            while (nextOriginalASNumber != null && ! nextOriginalASNumber.isEmpty() &&! result.contains(nextOriginalASNumber)) {
                result.add(nextOriginalASNumber);
                ZalrotroTrnXBRL nextASXBRL = zalrotroAPI.getActivityStatement(nextOriginalASNumber);
                // The variable is cleared before the lookup, so a statement that cannot be fetched
                // ends the chain.
                nextOriginalASNumber = null;
                if (nextASXBRL != null) {
                    ActivityStatement nextoas = nextASXBRL.getActivityStatement();
                    nextOriginalASNumber = nextoas.getOriginalActivityStatementNumber();
                }
            }

            String endDate = as.getEndDate();
            String din = as.getBusinessDocumentGovernmentGeneratedIdentifierText();
            String lrd = as.getLodgmentReceiptDatetime();
            String status = as.getReportProcessStatusCode();
            String revision = as.getReportStatementRevisionIndicator();
            // The period scan needs both an end date and a government document identifier on this
            // statement. Without either, only the explicit original chain is returned.
            if (endDate != null && ! endDate.isEmpty() && din != null && ! din.isEmpty()) {
                ZalrotroTrnXBRL aslx = zalrotroAPI.getZalrotroTrnXBRLActivityStatementList();
                if (aslx != null) {
                    ActivityStatementList asl = aslx.getActivityStatementList();
                    if (asl != null) {
                        ActivityStatementListResponse aslr = asl.getActivityStatementListResponse();
                        if (aslr != null) {
                            ArrayList<ASLStatement> aslss = aslr.getASLStatementList();
                            if (aslss != null) {
                                for (ASLStatement asls : aslss) {
                                    String ased = asls.getEndDate();
                                    String asasn = asls.getActivityStatementNumber();
                                    // Only list entries with the same end date and a number not
                                    // yet collected go further. This statement's own number is
                                    // already in the set, so its own entry is skipped.
                                    if (ased != null && !ased.isEmpty() && ased.equals(endDate) && asasn != null && !asasn.isEmpty()) {
                                            String originalASNumber = asls.getActivityStatementNumber();
                                            if (originalASNumber != null && !originalASNumber.isEmpty() && ! result.contains(originalASNumber)) {
                                                ZalrotroTrnXBRL oASXBRL = zalrotroAPI.getActivityStatement(originalASNumber);
                                                if (oASXBRL != null) {
                                                    ActivityStatement oas = oASXBRL.getActivityStatement();
                                                    if (oas != null) {
                                                        // Only statements with the same report name are compared
                                                        String rn = as.getReportNameText();
                                                        String orn = oas.getReportNameText();
                                                        // Report names must match, with null and empty
                                                        // treated as equal. For example, a blank name and a
                                                        // null name match, while a blank name and any
                                                        // non-empty name cause the candidate to be skipped.
                                                        if ((rn == null || rn.isEmpty()) && (orn == null || orn.isEmpty())) {

                                                        } else if (rn != null && orn != null && rn.equals(orn)) {

                                                        } else {
                                                            continue;
                                                        }
                                                        boolean oasisprior = false;

                                                        String odin = null;
                                                        String orevision = oas.getReportStatementRevisionIndicator();
                                                        // A candidate is prior when it is an original
                                                        // (revision false) and this statement is a revision.
                                                        // Otherwise the identifiers decide: a candidate
                                                        // whose identifier sorts earlier in String order is
                                                        // prior, so identifier B2 here against a candidate's
                                                        // B1 makes the candidate prior.
                                                        if (orevision != null && orevision.equals("false") && revision != null && revision.equals("true")) {
                                                            oasisprior = true;
                                                        } else {
                                                            odin = oas.getBusinessDocumentGovernmentGeneratedIdentifierText();
                                                            if (din != null && !din.isEmpty() && odin != null && !odin.isEmpty()) {
                                                                if (din.compareTo(odin) > 0) {
                                                                    oasisprior = true;
                                                                } else if (din.equals(odin)) {
                                                                    String ostatus = oas.getReportProcessStatusCode();
                                                                    // With equal identifiers, a candidate counts as
                                                                    // prior when it is itself a revision and already
                                                                    // lodge_complete, while this statement is not yet
                                                                    // lodge_complete.
                                                                    if ("true".equals(orevision) && (!"lodge_complete".equals(status)) && "lodge_complete".equals(ostatus)) {
                                                                        oasisprior = true;
                                                                    }
                                                                }
                                                            }
                                                        }

                                                        // An accepted candidate contributes its own original
                                                        // chain, walked as above. The walk shares the result
                                                        // set, so numbers already found stop it.
                                                        if (oasisprior) {
                                                            result.add(originalASNumber);
                                                            nextOriginalASNumber = oas.getOriginalActivityStatementNumber();
                                                            while (nextOriginalASNumber != null && !nextOriginalASNumber.isEmpty() && !result.contains(nextOriginalASNumber)) {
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
        }
        return result;
    }

    @FXML
    protected void generateTransactions() {
        try {
            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();

            // The table is emptied before any check, so a failed generation leaves it blank until
            // the next reload.
            transactionTransactionLineObservableList.clear();

            // Depends on updateReport having run. This wrapper and the activityStatement field
            // used below both come from that call.
            if (zalrotroTrnXBRLActivityStatement == null) {
                handleError("Error, no activity statement selected");
                return;
            }

            ActivityStatement as = zalrotroTrnXBRLActivityStatement.getActivityStatement();

            if (as == null) {
                handleError("Error, no activity statement selected");
                return;
            }
            String asNumber = as.getActivityStatementNumber();

            if (asNumber == null || asNumber.isEmpty()) {
                throw new Exception("Error, no activity statement number found");
            }

            // The related set is sent to the API along with this statement's number. It is used
            // again afterwards to reload the lines of every related statement.
            Set<String> asNumberList = buildOriginalASNumberList(as);

            LocalDate startDate = null;
            LocalDate endDate = null;
            LocalDate paySlipStartDate = null;
            LocalDate paySlipEndDate = null;

            ArrayList<Transaction> pts = new ArrayList<Transaction>();
            // The cached provision masterfile decides which identifiers are sent. Without a
            // masterfile no generation happens, the table stays empty, and the totals pass at the
            // end sees no lines.
            ZalrotroTrnXBRL provisionTrnXBRL = getProvisionMasterfileCached();
            if (provisionTrnXBRL != null) {
                Business b = provisionTrnXBRL.getBusiness();
                pts = b.getTransactionArrayList();
                if (b != null && pts != null) {
                    GSTObligation gsto = activityStatement.getGSTObligation();
                    ArrayList<String> gsttaxes = new ArrayList<String>();
                    ArrayList<String> gstclasses = new ArrayList<String>();
                    // These are the GST-side classifications: every classification read by the
                    // sales, purchase, payable and receivable getters, plus the two fuel tax
                    // amount entries. A provision classified in this list has its identifier sent
                    // as a GST tax.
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
                        // Identifiers are collected only when the statement has a GST obligation.
                        // Without one, gsttaxes stays empty and both GST dates stay null.
                        for (int i = 0; i < pts.size(); i++) {
                            Transaction pt = pts.get(i);
                            if (pt != null && pt.getProvisionGrossBASClassification() != null && gstclasses.contains(pt.getProvisionGrossBASClassification())) {
                                gsttaxes.add(pt.getProvisionIdentifier());
                            }
                        }
                        startDate = gsto.getStartDateAsDate();
                        endDate = gsto.getEndDateAsDate();
                        // Extends the period backwards. With two additional months, a start on the
                        // 15th moves back two months and then to the 1st of that month. A missing
                        // or non-numeric value throws inside this block, and the obligation start
                        // is kept.
                        try {
                            Integer addm = Integer.parseInt(additionalMonths.getZalrotroElementValue());
                            startDate = startDate.minusMonths(addm).withDayOfMonth(1);
                        } catch (Exception e) {
                            // keep the obligation start date
                        }
                    }
                    PAYGWObligation paygwo = activityStatement.getPAYGWObligation();
                    ArrayList<String> paygwtaxes = new ArrayList<String>();
                    ArrayList<String> paygwclasses = new ArrayList<String>();
                    paygwclasses.add("Salaries_and_Wages");
                    paygwclasses.add("PAYG_Withholding_Payable");
                    paygwclasses.add("No_ABN_Withholding");
                    paygwclasses.add("Other_PAYG_Withholding");
                    // PAYGW identifiers and pay slip dates are gathered the same way, and only
                    // when a PAYGW obligation exists.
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
                    // The API attaches the generated lines. The table is then refilled through
                    // getASTransactions, not from a return value of this call.
                    zalrotroAPI.generateActivityStatementTransactions(asNumber,asNumberList,
                            startDate,endDate,gsttaxes,
                            paySlipStartDate, paySlipEndDate, paygwtaxes);
                    ArrayList<Transaction.TransactionTransactionLine> tls = getASTransactions(asNumberList);

                    transactionTransactionLineObservableList.setAll(tls);
                }
                transactionTransactionLineTable.refresh();

            }
            // Totals are recomputed from what the table now holds. The label is refreshed only
            // when a field changed and the statement was saved.
            if (updateTotalAmount(transactionTransactionLineObservableList, activityStatement)) {
                zalrotroAPI.saveActivityStatement(zalrotroTrnXBRLActivityStatement);
                updateTotalLabel(activityStatement);
            }
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Returns the line amount when the line's provision has exactly the given classification,
     * negated for the four sales-side transaction types. Any missing argument, provision
     * identifier, masterfile or provision yields null. For example, a cash_received line of 250
     * with a matching provision gives -250, and other types give 250.
     */
    public Double getProvisionGrossBASTotalAmount(Transaction.TransactionTransactionLine ttl, String transactionType, String provisionGrossBASClassification) {

        if (ttl == null || transactionType == null || transactionType.isEmpty() || provisionGrossBASClassification == null || provisionGrossBASClassification.isEmpty()) {
            return null;
        }

        Double amount = ttl.getAmount();

        // A null amount is passed through, so a matching line with no amount still returns null.
        if (amount != null && (transactionType.equals("sales_invoice") || transactionType.equals("sales_quote") || transactionType.equals("cash_received") || transactionType.equals("purchase_credit"))) {
            amount = -amount;
        }

        String pi = ttl.getProvisionIdentifier();
        if (pi == null || pi.isEmpty()) {
            return null;
        }

        ZalrotroTrnXBRL provisionTrnXBRL = getProvisionMasterfileCached();
        if (provisionTrnXBRL != null) {
            Transaction provisionTransaction = provisionTrnXBRL.getProvisionTransaction(pi);
            if (provisionTransaction != null) {
                String grossBASClassification = provisionTransaction.getProvisionGrossBASClassification();
                if (grossBASClassification == null || ! grossBASClassification.equals(provisionGrossBASClassification)) {
                    return null;
                } else {
                    return amount;
                }
            }
        }
        return null;

    }

    /**
     * Gross wages for a line: its amount when the provision is classified Salaries_and_Wages, with
     * the sales-side sign flip.
     */
    public Double getSalariesAndWages(Transaction.TransactionTransactionLine ttl, String transactionType) {
        return getProvisionGrossBASTotalAmount(ttl, transactionType, "Salaries_and_Wages");
    }

    /**
     * Looks up a provision's gross BAS classification in the cached masterfile. It returns null
     * when the identifier is blank or when the masterfile or the provision is missing.
     */
    public String getBASGrossClassification(String provisionIdentifier) {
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
        return provisionTransaction.getProvisionGrossBASClassification();
    }

    public Double getBASGrossSalesAmount(Transaction.TransactionTransactionLine ttl, String transactionType) {
        if (ttl == null || transactionType == null || transactionType.isEmpty()) {
            return null;
        }
        // Sign handling here is the reverse of the purchase getter: the four sales-side types keep
        // their stored sign and every other type is negated. For example, a sales_invoice line of
        // 300 returns 300, and a line of any other type returns -300.
        Double amount = ttl.getAmount();
        // we want sales as positive numbers
        if (amount != null && ! ( transactionType.equals("sales_invoice") || transactionType.equals("sales_quote") || transactionType.equals("cash_received") || transactionType.equals("purchase_credit"))) {
            amount = -amount;
        }

        String pi = ttl.getProvisionIdentifier();
        if (pi == null || pi.isEmpty()) {
            return null;
        }
        ZalrotroTrnXBRL provisionTrnXBRL = getProvisionMasterfileCached();
        if (provisionTrnXBRL == null) {
            return null;
        }
        Transaction provisionTransaction = provisionTrnXBRL.getProvisionTransaction(pi);
        if (provisionTransaction == null) {
            return null;
        }
        String grossBASClassification = provisionTransaction.getProvisionGrossBASClassification();

        // Six classifications count as gross sales, including wine equalisation tax liability. Any
        // other classification, including null, gives null.
        if (grossBASClassification != null && (grossBASClassification.equals("GST_Taxable_Sales")
                || grossBASClassification.equals("Export_Sales")
                || grossBASClassification.equals("Input_Taxed_Sales")
                || grossBASClassification.equals("Sales_Adjustments")
                || grossBASClassification.equals("GST_Free_Sales")
                || grossBASClassification.equals("Wine_Equalisation_Tax_Liability")
        )) {
            return amount;
        }
        return null;
    }

    /**
     * Returns the line amount for the eight purchase-side classifications, negated for the four
     * sales-side transaction types. For example, a purchase_credit line of 80 returns -80, while
     * other types keep their sign.
     */
    public Double getBASGrossPurchasesAmount(Transaction.TransactionTransactionLine ttl, String transactionType) {
        if (ttl == null || transactionType == null || transactionType.isEmpty()) {
            return null;
        }
        Double amount = ttl.getAmount();
        if (amount != null && (transactionType.equals("sales_invoice") || transactionType.equals("sales_quote") || transactionType.equals("cash_received") || transactionType.equals("purchase_credit"))) {
            // we want expenses as positive numbers
            amount = -amount;
        }

        String pi = ttl.getProvisionIdentifier();
        if (pi == null || pi.isEmpty()) {
            return null;
        }
        ZalrotroTrnXBRL provisionTrnXBRL = getProvisionMasterfileCached();
        if (provisionTrnXBRL == null) {
            return null;
        }
        Transaction provisionTransaction = provisionTrnXBRL.getProvisionTransaction(pi);
        if (provisionTransaction == null) {
            return null;
        }
        String grossBASClassification = provisionTransaction.getProvisionGrossBASClassification();

        if (grossBASClassification != null && (grossBASClassification.equals("Capital_Purchases")
                || grossBASClassification.equals("Non_Capital_Purchases")
                || grossBASClassification.equals("Purchases_for_Input_Taxed_Sales")
                || grossBASClassification.equals("Purchases_for_Input_Taxed_Sales_Capital")
                || grossBASClassification.equals("GST_Free_Purchases")
                || grossBASClassification.equals("GST_Free_Purchases_Capital")
                || grossBASClassification.equals("Purchase_Adjustments")
                || grossBASClassification.equals("Wine_Equalisation_Tax_Claimable_Credits")
        )) {
            return amount;
        }
        return null;
    }

    /**
     * Works like getProvisionGrossBASTotalAmount, but on the line's provision (tax) amount.
     */
    public Double getProvisionTaxBASTotalAmount(Transaction.TransactionTransactionLine ttl, String transactionType, String provisionGrossBASClassification) {

        if (ttl == null || transactionType == null || transactionType.isEmpty() || provisionGrossBASClassification == null || provisionGrossBASClassification.isEmpty()) {
            return null;
        }

        Double provisionAmount = ttl.getProvisionAmount();

        // A null provision amount returns null before the provision is even looked up.
        if (provisionAmount == null) {
            return null;
        }
        if (transactionType.equals("sales_invoice") || transactionType.equals("sales_quote")
                || transactionType.equals("cash_received") || transactionType.equals("purchase_credit")) {
            // we want expenses as positive numbers
            provisionAmount = - provisionAmount;
        }

        String pi = ttl.getProvisionIdentifier();
        if (pi == null || pi.isEmpty()) {
            return null;
        }
        ZalrotroTrnXBRL provisionTrnXBRL = getProvisionMasterfileCached();
        if (provisionTrnXBRL == null) {
            return null;
        }
        Transaction provisionTransaction = provisionTrnXBRL.getProvisionTransaction(pi);
        if (provisionTransaction == null) {
            return null;
        }
        String grossBASClassification = provisionTransaction.getProvisionGrossBASClassification();

        // Only an exact classification match returns a value. Since a line has a single provision,
        // it matches at most one of the classifications the summing getters ask about.
        if (grossBASClassification != null && grossBASClassification.equals(provisionGrossBASClassification)) {
            return provisionAmount;
        }
        return null;

    }

    /**
     * Each call matches one classification, so at most one of the five terms is non-null. For a
     * sales_invoice line with provision amount 10 under GST_Taxable_Sales, the first term is -10,
     * and the method then negates the combined result.
     */
    public Double getGstPayable(Transaction.TransactionTransactionLine ttl, String transactionType) {
        Double result = getProvisionTaxBASTotalAmount(ttl, transactionType, "GST_Taxable_Sales");
        result = addDouble(result, getProvisionTaxBASTotalAmount(ttl, transactionType, "Sales_Adjustments"));
        result = addDouble(result, getProvisionTaxBASTotalAmount(ttl, transactionType, "Wine_Equalisation_Tax_Liability"));
        result = addDouble(result, getProvisionTaxBASTotalAmount(ttl, transactionType, "Luxury_Car_Tax_Liability"));
        result = addDouble(result, getProvisionTaxBASTotalAmount(ttl, transactionType, "Fuel_Tax_Overclaimed_Credits"));
        if (result == null) {
            return null;
        }
        return -result;
    }

    /**
     * Combines the tax amounts of six credit classifications through addDouble. Unlike
     * getGstPayable, it returns the result with its sign unchanged.
     */
    public Double getGstReceivable(Transaction.TransactionTransactionLine ttl, String transactionType) {
        Double result = getProvisionTaxBASTotalAmount(ttl, transactionType, "Capital_Purchases");
        result = addDouble(result, getProvisionTaxBASTotalAmount(ttl, transactionType, "Non_Capital_Purchases"));
        result = addDouble(result, getProvisionTaxBASTotalAmount(ttl, transactionType, "Purchase_Adjustments"));
        result = addDouble(result, getProvisionTaxBASTotalAmount(ttl, transactionType, "Wine_Equalisation_Tax_Claimable_Credits"));
        result = addDouble(result, getProvisionTaxBASTotalAmount(ttl, transactionType, "Luxury_Car_Tax_Claimable_Credits"));
        result = addDouble(result, getProvisionTaxBASTotalAmount(ttl, transactionType, "Fuel_Tax_Claimable_Credits"));
        return result;
    }

    /**
     * PAYG withholding payable is a single classification, so nothing is combined; the sign
     * follows getProvisionTaxBASTotalAmount.
     */
    public Double getPaygWithholdingPayable(Transaction.TransactionTransactionLine ttl, String transactionType) {
        return getProvisionTaxBASTotalAmount(ttl, transactionType, "PAYG_Withholding_Payable");
    }



    /**
     * Recomputes the GST and PAYGW obligation fields of the statement from posted lines and
     * reports whether any compared field changed. Lines are totalled per gross BAS classification
     * in two maps, one of gross amounts and one of tax amounts. The fields are then set, replaced
     * or cleared from those totals. A null list returns false without touching the statement, and
     * a lodge_complete statement is read but has none of its fields written.
     */
    protected boolean updateTotalAmount(List<Transaction.TransactionTransactionLine> transactionTransactionLineArrayList, ActivityStatement as) throws Exception {

        if (transactionTransactionLineArrayList == null) {
            return false;
        }

        HashMap<String, Double> totalGross = new HashMap<String, Double>();
        HashMap<String, Double> totalTax = new HashMap<String, Double>();

        for (Transaction.TransactionTransactionLine ttl: transactionTransactionLineArrayList) {

            String transactionStatus = ttl.getTransactionStatus();
            // Only lines with status posted are totalled; any other status, including cancelled,
            // is ignored.
            if (transactionStatus != null && transactionStatus.equals("posted")) {

                String transactionType = ttl.getTransactionType();

            Double amount = ttl.getAmount();

            Double provisionAmount = ttl.getProvisionAmount();

            // The four sales-side types flip both the gross and the tax amount before totalling.
            if (transactionType.equals("sales_invoice") || transactionType.equals("sales_quote") || transactionType.equals("cash_received") || transactionType.equals("purchase_credit")) {
                // we want expenses as positive numbers
                if (amount != null) {
                    amount = -amount;
                }
                if (provisionAmount != null) {
                    provisionAmount = -provisionAmount;
                }
            }

            String pi = ttl.getProvisionIdentifier();
            if (pi != null && !pi.isEmpty()) {
                ZalrotroTrnXBRL provisionTrnXBRL = getProvisionMasterfileCached();
                if (provisionTrnXBRL != null) {
                    Transaction pmT = provisionTrnXBRL.getProvisionTransaction(pi);
                    if (pmT != null) {
                        String basGrossClassification = pmT.getProvisionGrossBASClassification();
                        if (basGrossClassification != null && !basGrossClassification.isEmpty()) {


                            // Keeps a running gross total per classification, counting a null
                            // amount as zero. For example, posted lines of -100 and -50 classified
                            // GST_Taxable_Sales leave -150 under that key.
                            Double curAmt = totalGross.get(basGrossClassification);
                            if (curAmt == null) {
                                curAmt = 0.0;
                            }
                            if (amount == null) {
                                amount = 0.0;
                            }
                            totalGross.put(basGrossClassification, curAmt + amount);

                            curAmt = totalTax.get(basGrossClassification);
                            if (curAmt == null) {
                                curAmt = 0.0;
                            }
                            if (provisionAmount == null) {
                                provisionAmount = 0.0;
                            }
                            // The tax map subtracts rather than adds, so tax totals carry the
                            // opposite sign to the flipped provision amounts. A flipped provision
                            // amount of -10 adds 10 to its classification's tax total.
                            totalTax.put(basGrossClassification, curAmt - provisionAmount);

                        } // we can have amounts with no tax amounts, so don't put in a message here
                    }
                }
            }
        }
        }


        StringBuilder totalSB = new StringBuilder();
        boolean ischanged = false;
        if (as != null) {
            String status = as.getSBRDocumentStatus();
            boolean doupdate = true;
            // A lodged statement keeps its saved fields. doupdate gates every setter below, while
            // the local totals are still computed.
            if (status != null && status.equals("lodge_complete")) {
                doupdate = false;
            }
            // Start with GST obligation
            GSTObligation gsto = as.getGSTObligation();
            if (gsto != null) {

                // totalSales collects every gross sales classification except Sales_Adjustments.
                // totalSalesNoGST collects only export, GST-free and input-taxed sales, and stays
                // null when none exist, which selects a branch further down.
                Double totalSales = 0.0;
                Double totalSalesNoGST = null; // We need to split total sales between "Total sales with no GST" and "Total sales subject to GST"
                Double Export_Sales = totalGross.get("Export_Sales");
                if (Export_Sales == null) {
                    if (doupdate) {
                    // We should remove the value
                    String savedAmtStr = gsto.getGoodsAndServicesTaxExportSalesAmount();
                    if (savedAmtStr != null && ! savedAmtStr.isEmpty()) {
                        ischanged = true;
                        gsto.setGoodsAndServicesTaxExportSalesAmount(null);
                    }
                    }
                } else {
                    if (doupdate) {
                    String savedAmtStr = gsto.getGoodsAndServicesTaxExportSalesAmount();
                    int savedAmtInt = -1;
                    if (savedAmtStr != null && ! savedAmtStr.isEmpty()) {
                        savedAmtInt = Integer.parseInt(savedAmtStr);
                    }
                    // Saved values are whole-dollar strings compared as integers. intValue
                    // truncates toward zero, so a total of -1200.9 is saved as 1200. An absent
                    // saved value counts as a change.
                    if (savedAmtStr == null || savedAmtStr.isEmpty() || savedAmtInt != -Export_Sales.intValue()) {
                        ischanged = true;
                        gsto.setGoodsAndServicesTaxExportSalesAmount("" + -Export_Sales.intValue());
                    }
                    }
                    totalSales = totalSales + Export_Sales;
                    totalSalesNoGST = Export_Sales;
                }

                // GST-free sales follow the export pattern: saved negated and truncated, and added
                // to both sales totals.
                Double GST_Free_Sales = totalGross.get("GST_Free_Sales");
                if (GST_Free_Sales == null) {
                    if (doupdate) {
                    // We should remove the value
                    String savedAmtStr = gsto.getGoodsAndServicesTaxExemptSalesAmount();
                    if (savedAmtStr != null && ! savedAmtStr.isEmpty()) {
                        ischanged = true;
                        gsto.setGoodsAndServicesTaxExemptSalesAmount(null);
                    }
                    }
                } else {
                    if (doupdate) {
                    String savedAmtStr = gsto.getGoodsAndServicesTaxExemptSalesAmount();
                    int savedAmtInt = -1;
                    if (savedAmtStr != null && ! savedAmtStr.isEmpty()) {
                        savedAmtInt = Integer.parseInt(savedAmtStr);
                    }
                    if (savedAmtStr == null || savedAmtStr.isEmpty() || savedAmtInt != -GST_Free_Sales.intValue()) {
                        ischanged = true;
                        gsto.setGoodsAndServicesTaxExemptSalesAmount("" + -GST_Free_Sales.intValue());
                    }
                    }
                    totalSales = totalSales + GST_Free_Sales;
                    if (totalSalesNoGST == null) {
                        totalSalesNoGST = GST_Free_Sales;
                    } else {
                        totalSalesNoGST = totalSalesNoGST + GST_Free_Sales;
                    }
                }
                // Input-taxed sales have no field of their own here; they only feed the two sales
                // totals.
                Double Input_Taxed_Sales = totalGross.get("Input_Taxed_Sales");
                if (Input_Taxed_Sales != null) {
                    totalSales = totalSales + Input_Taxed_Sales;
                    if (totalSalesNoGST == null) {
                        totalSalesNoGST = Input_Taxed_Sales;
                    } else {
                        totalSalesNoGST = totalSalesNoGST + Input_Taxed_Sales;
                    }
                }
                // Sales adjustments are saved negated but stay out of totalSales; they only adjust
                // the after-adjustments figure.
                Double Sales_Adjustments = totalGross.get("Sales_Adjustments");
                if (Sales_Adjustments == null) {
                    if (doupdate) {
                    // We should remove the value
                    String savedAmtStr = gsto.getSalesAdjustments();
                    if (savedAmtStr != null && ! savedAmtStr.isEmpty()) {
                        ischanged = true;
                        gsto.setSalesAdjustments(null);
                    }
                    }
                } else {
                    if (doupdate) {
                        String savedAmtStr = gsto.getSalesAdjustments();
                        int savedAmtInt = -1;
                        if (savedAmtStr != null && ! savedAmtStr.isEmpty()) {
                            savedAmtInt = Integer.parseInt(savedAmtStr);
                        }
                        if (savedAmtStr == null || savedAmtStr.isEmpty() || savedAmtInt != -Sales_Adjustments.intValue()) {
                            ischanged = true;
                            gsto.setSalesAdjustments("" + -Sales_Adjustments.intValue());
                        }
                    }
                }

                // Wine equalisation tax liability and taxable sales count towards total sales, but
                // not towards sales with no GST.
                Double wetGrossSales = totalGross.get("Wine_Equalisation_Tax_Liability");
                if (wetGrossSales != null) {
                    totalSales = totalSales + wetGrossSales;
                }
                Double GST_Taxable_Sales = totalGross.get("GST_Taxable_Sales");
                if (GST_Taxable_Sales != null) {
                    totalSales = totalSales + GST_Taxable_Sales;
                }
                if (doupdate) {
                // With no export, GST-free or input-taxed sales, all sales count as subject to
                // GST, and the no-GST field is cleared.
                if (totalSalesNoGST == null) {
                    // We should remove the value
                    String savedAmtStr = gsto.getTotalSalesWithNoGST();
                    if (savedAmtStr != null && ! savedAmtStr.isEmpty()) {
                        ischanged = true;
                        gsto.setTotalSalesWithNoGST(null);
                    }
                    // this must be taxable sales
                    savedAmtStr = gsto.getTotalSalesSubjectToGST();
                    int savedAmtInt = -1;
                    if (savedAmtStr != null && ! savedAmtStr.isEmpty()) {
                        savedAmtInt = Integer.parseInt(savedAmtStr);
                    }
                    if (savedAmtInt != -totalSales.intValue()) {
                        ischanged = true;
                        gsto.setTotalSalesSubjectToGST("" + -totalSales.intValue());
                    }
                    if (Sales_Adjustments == null) {
                        // The after-adjustments figure subtracts Sales_Adjustments from the
                        // negated total: with totalSales -1500 and adjustments -50 it becomes 1500
                        // - (-50) = 1550. This setter and the income fields below run whenever
                        // doupdate is true, and they do not set ischanged.
                        gsto.setTotalSalesSubjectToGSTAfterAdjustments("" + -totalSales.intValue());
                    } else {
                        gsto.setTotalSalesSubjectToGSTAfterAdjustments("" + (-totalSales.intValue() - Sales_Adjustments.intValue()));
                    }
                } else {

                    // The no-GST share goes to its own field, and the rest counts as subject to
                    // GST. For example, totalSales -1500 with -300 of no-GST sales gives 300 with
                    // no GST and 1500 + (-300) = 1200 subject to GST.
                    String newVal = "" + -totalSalesNoGST.intValue();
                    if (! newVal.equals(gsto.getTotalSalesWithNoGST())) {
                        ischanged = true;
                        gsto.setTotalSalesWithNoGST(newVal);
                    }
                    newVal = "" + (-totalSales.intValue()+totalSalesNoGST.intValue());
                    if (! newVal.equals(gsto.getTotalSalesSubjectToGST())) {
                        ischanged = true;
                        gsto.setTotalSalesSubjectToGST(newVal);
                    }
                    if (Sales_Adjustments == null) {
                        gsto.setTotalSalesSubjectToGSTAfterAdjustments("" + (-totalSales.intValue()+totalSalesNoGST.intValue()));
                    } else {
                        gsto.setTotalSalesSubjectToGSTAfterAdjustments("" + (-totalSales.intValue()+totalSalesNoGST.intValue() - Sales_Adjustments.intValue()));
                    }
                }
                // Total sales are saved as a positive whole amount flagged as GST-inclusive, so
                // totalSales -1500 becomes 1500.
                gsto.setIncomeSaleOfGoodsAndServicesWholeAmount("" + -totalSales.intValue());
                gsto.setIncomeSaleOfGoodsAndServicesTaxIncludedIndicator("true");
                }

                // Purchases keep their accumulated sign. Only Capital_Purchases,
                // Non_Capital_Purchases and wine equalisation tax claimable credits count as
                // purchases with GST, while the capital and non-capital totals also take the
                // input-taxed and GST-free variants.
                Double totalPurchasesWithGST = 0.0; // Total purchases with GST
                Double totalCapitalPurchases = null;
                Double Capital_Purchases = totalGross.get("Capital_Purchases");
                if (Capital_Purchases != null) {
                    if (totalCapitalPurchases == null) {
                        totalCapitalPurchases = 0.0;
                    }
                    totalCapitalPurchases = totalCapitalPurchases + Capital_Purchases;
                    totalPurchasesWithGST = totalPurchasesWithGST + Capital_Purchases;
                }
                // The capital variants of input-taxed and GST-free purchases raise the capital
                // total, but not purchases with GST.
                Double Purchases_for_Input_Taxed_Sales_Capital = totalGross.get("Purchases_for_Input_Taxed_Sales_Capital");
                if (Purchases_for_Input_Taxed_Sales_Capital != null) {
                    if (totalCapitalPurchases == null) {
                        totalCapitalPurchases = 0.0;
                    }
                    totalCapitalPurchases = totalCapitalPurchases + Purchases_for_Input_Taxed_Sales_Capital;
                }
                Double GST_Free_Purchases_Capital = totalGross.get("GST_Free_Purchases_Capital");
                if (GST_Free_Purchases_Capital != null) {
                    if (totalCapitalPurchases == null) {
                        totalCapitalPurchases = 0.0;
                    }
                    totalCapitalPurchases = totalCapitalPurchases + GST_Free_Purchases_Capital;
                }
                if (doupdate) {
                if (totalCapitalPurchases == null) {
                    // We should remove the value
                    String savedAmtStr = gsto.getExpenseCapitalAmount();
                    if (savedAmtStr != null && ! savedAmtStr.isEmpty()) {
                        ischanged = true;
                        gsto.setExpenseCapitalAmount(null);
                    }
                } else {
                    // Capital purchases are written truncated with no sign change, so 980.6
                    // becomes 980.
                    String newVal = "" + totalCapitalPurchases.intValue();
                    if (! newVal.equals(gsto.getExpenseCapitalAmount())) {
                        ischanged = true;
                        gsto.setExpenseCapitalAmount(newVal);
                    }
                }
                }

                // The non-capital total starts as null so that the expense field can be cleared
                // when no non-capital classification occurs.
                Double totalNonCapitalPurchases = null;
                Double Non_Capital_Purchases = totalGross.get("Non_Capital_Purchases");
                if (Non_Capital_Purchases != null) {
                    if (totalNonCapitalPurchases == null) {
                        totalNonCapitalPurchases = 0.0;
                    }
                    totalNonCapitalPurchases = totalNonCapitalPurchases + Non_Capital_Purchases;
                    totalPurchasesWithGST = totalPurchasesWithGST + Non_Capital_Purchases;
                }
                Double wetGrossPurchases = totalGross.get("Wine_Equalisation_Tax_Claimable_Credits");
                if (wetGrossPurchases != null) {
                    if (totalNonCapitalPurchases == null) {
                        totalNonCapitalPurchases = 0.0;
                    }
                    totalNonCapitalPurchases = totalNonCapitalPurchases + wetGrossPurchases;
                    totalPurchasesWithGST = totalPurchasesWithGST + wetGrossPurchases;
                }
                // Purchases for input-taxed sales get their own field and join the non-capital
                // total.
                Double Purchases_for_Input_Taxed_Sales = totalGross.get("Purchases_for_Input_Taxed_Sales");
                if (Purchases_for_Input_Taxed_Sales == null) {
                    if (doupdate) {
                    // We should remove the value
                    String savedAmtStr = gsto.getPurchasesForInputTaxedSales();
                    if (savedAmtStr != null && ! savedAmtStr.isEmpty()) {
                        ischanged = true;
                        gsto.setPurchasesForInputTaxedSales(null);
                    }
                    }
                } else {
                    if (doupdate) {
                    String newVal = "" + Purchases_for_Input_Taxed_Sales.intValue();
                    if (! newVal.equals(gsto.getPurchasesForInputTaxedSales())) {
                        ischanged = true;
                        gsto.setPurchasesForInputTaxedSales(newVal);
                    }
                    }
                    if (totalNonCapitalPurchases == null) {
                        totalNonCapitalPurchases = 0.0;
                    }
                    totalNonCapitalPurchases = totalNonCapitalPurchases + Purchases_for_Input_Taxed_Sales;
                }
                // GST-free purchases likewise get their own field and join the non-capital total.
                Double GST_Free_Purchases = totalGross.get("GST_Free_Purchases");
                if (GST_Free_Purchases == null) {
                    if (doupdate) {
                    // We should remove the value
                    String savedAmtStr = gsto.getGSTFreePurchases();
                    if (savedAmtStr != null && ! savedAmtStr.isEmpty()) {
                        ischanged = true;
                        gsto.setGSTFreePurchases(null);
                    }
                    // With neither GST-free nor input-taxed purchases, the no-claimable-GST total
                    // is cleared. With input-taxed purchases only, it equals their total.
                    if (Purchases_for_Input_Taxed_Sales == null) {
                     savedAmtStr = gsto.getTotalPurchasesNoClaimableGST();
                    if (savedAmtStr != null && ! savedAmtStr.isEmpty()) {
                        ischanged = true;
                        gsto.setTotalPurchasesNoClaimableGST(null);
                    }
                    } else {
                        // We can only separate out Purchases for input taxed sales if it exists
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
                    if (! newVal.equals(gsto.getGSTFreePurchases())) {
                        ischanged = true;
                        gsto.setGSTFreePurchases(newVal);
                    }
                    // Purchases with no claimable GST are the GST-free purchases plus, when
                    // present, purchases for input-taxed sales; for example, 200 and 50 give 250.
                    if (Purchases_for_Input_Taxed_Sales == null) {
                        newVal = "" + GST_Free_Purchases.intValue();
                        if (! newVal.equals(gsto.getTotalPurchasesNoClaimableGST())) {
                            ischanged = true;
                            gsto.setTotalPurchasesNoClaimableGST(newVal);
                        }
                    } else {
                        // We can only separate out Purchases for input taxed sales if it exists
                        newVal = "" + (GST_Free_Purchases.intValue() + Purchases_for_Input_Taxed_Sales.intValue());
                        if (! newVal.equals(gsto.getTotalPurchasesNoClaimableGST())) {
                            ischanged = true;
                            gsto.setTotalPurchasesNoClaimableGST(newVal);
                        }
                    }
                    }
                    if (totalNonCapitalPurchases == null) {
                        totalNonCapitalPurchases = 0.0;
                    }
                    totalNonCapitalPurchases = totalNonCapitalPurchases + GST_Free_Purchases;
                }
                if (doupdate) {
                    if (totalNonCapitalPurchases == null) {
                        // We should remove the value
                        String savedAmtStr = gsto.getExpenseNonCapitalAmount();
                        if (savedAmtStr != null && ! savedAmtStr.isEmpty()) {
                            ischanged = true;
                            gsto.setExpenseNonCapitalAmount(null);
                        }
                        // Total purchases is non-capital plus capital, using whichever exist, and
                        // is cleared only when both are absent. For example, non-capital 1000 and
                        // capital 500 give 1500.
                        if (totalCapitalPurchases == null) {
                            savedAmtStr = gsto.getTotalPurchases();
                            if (savedAmtStr != null && ! savedAmtStr.isEmpty()) {
                                ischanged = true;
                                gsto.setTotalPurchases(null);
                            }
                        } else {
                            String newVal = "" + totalCapitalPurchases.intValue();
                            if (! newVal.equals(gsto.getTotalPurchases())) {
                                ischanged = true;
                                gsto.setTotalPurchases(newVal);
                            }
                        }
                    } else {
                        String newVal = "" + totalNonCapitalPurchases.intValue();
                        if (! newVal.equals(gsto.getExpenseNonCapitalAmount())) {
                            ischanged = true;
                            gsto.setExpenseNonCapitalAmount(newVal);
                        }
                        if (totalCapitalPurchases == null) {
                            newVal = "" + totalNonCapitalPurchases.intValue();
                            if (! newVal.equals(gsto.getTotalPurchases())) {
                                ischanged = true;
                                gsto.setTotalPurchases(newVal);
                            }
                        } else {
                            newVal = "" + (totalNonCapitalPurchases.intValue()+totalCapitalPurchases.intValue());
                            if (! newVal.equals(gsto.getTotalPurchases())) {
                                ischanged = true;
                                gsto.setTotalPurchases(newVal);
                            }
                        }
                    }
                    // Purchases with GST is cleared only when there are no capital or non-capital
                    // totals and its sum is zero. Otherwise it is written, even as 0 when only
                    // GST-free or input-taxed purchases exist.
                    if (totalNonCapitalPurchases == null && totalCapitalPurchases == null && totalPurchasesWithGST == 0.0) {
                        // We should remove the value
                        String savedAmtStr = gsto.getTotalPurchasesWithGST();
                        if (savedAmtStr != null && ! savedAmtStr.isEmpty()) {
                            ischanged = true;
                            gsto.setTotalPurchasesWithGST(null);
                        }
                    } else {
                        String newVal = "" + totalPurchasesWithGST.intValue();
                        if (! newVal.equals(gsto.getTotalPurchasesWithGST())) {
                            ischanged = true;
                            gsto.setTotalPurchasesWithGST(newVal);
                        }
                    }
                }
                Double Purchase_Adjustments = totalGross.get("Purchase_Adjustments");
                if (doupdate) {
                // With no adjustments, the adjustments field is set to null without setting
                // ischanged. The after-adjustments total then equals purchases with GST, or is
                // cleared when there are no purchases.
                if (Purchase_Adjustments == null) {
                    // We should remove the value
                        gsto.setPurchaseAdjustments(null);
                    if (totalNonCapitalPurchases == null && totalCapitalPurchases == null && totalPurchasesWithGST == 0.0) {
                        // We should remove the value
                        String savedAmtStr = gsto.getTotalPurchasesWithGSTAfterAdjustments();
                        if (savedAmtStr != null && ! savedAmtStr.isEmpty()) {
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
                    if (! newVal.equals(gsto.getPurchaseAdjustments())) {
                        ischanged = true;
                        gsto.setPurchaseAdjustments(newVal);
                    }
                    if (totalNonCapitalPurchases == null && totalCapitalPurchases == null && totalPurchasesWithGST == 0.0) {
                        String savedAmtStr = "" + Purchase_Adjustments.intValue();
                        if (! savedAmtStr.equals(gsto.getTotalPurchasesWithGSTAfterAdjustments())) {
                            ischanged = true;
                            gsto.setTotalPurchasesWithGSTAfterAdjustments(savedAmtStr);
                        }
                    } else {
                        // Adjustments are added to purchases with GST, so 800 with adjustments of
                        // -30 gives 770. When there are no purchases at all, the adjusted total is
                        // the adjustments alone.
                        newVal = "" + (totalPurchasesWithGST.intValue() + Purchase_Adjustments.intValue());
                        if (! newVal.equals(gsto.getTotalPurchasesWithGSTAfterAdjustments())) {
                            ischanged = true;
                            gsto.setTotalPurchasesWithGSTAfterAdjustments(newVal);
                        }
                    }
                }
                }
                // GST payable combines the tax totals of five liability classifications. Because
                // the tax map subtracts flipped provision amounts, a sales_invoice line with
                // provision amount 10 contributes +10 here.
                Double GST_Payable = totalTax.get("GST_Taxable_Sales");
                GST_Payable = addDouble(GST_Payable, totalTax.get("Sales_Adjustments"));
                GST_Payable = addDouble(GST_Payable, totalTax.get("Wine_Equalisation_Tax_Liability"));
                GST_Payable = addDouble(GST_Payable, totalTax.get("Luxury_Car_Tax_Liability"));
                GST_Payable = addDouble(GST_Payable, totalTax.get("Fuel_Tax_Overclaimed_Credits"));
                if (doupdate) {
                if (GST_Payable == null) {
                    // We should remove the value
                    String savedAmtVal = gsto.getCalculationGoodsAndServicesTaxLiabilityAmount();
                    if (savedAmtVal != null && ! savedAmtVal.isEmpty()) {
                        ischanged = true;
                        gsto.setCalculationGoodsAndServicesTaxLiabilityAmount(null);
                    }
                    savedAmtVal = gsto.getGoodsAndServicesTaxPayableAmount();
                    if (savedAmtVal != null && ! savedAmtVal.isEmpty()) {
                        ischanged = true;
                        gsto.setGoodsAndServicesTaxPayableAmount(null);
                    }

                } else {
                    // The calculated liability and the payable amount receive the same truncated
                    // value, and both are cleared together when no liability classification has a
                    // tax total.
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
                // Claimable credits combine six credit classifications. A purchase line with
                // provision amount 10 leaves -10 in the tax map, so the field below is saved as
                // 10, the same sign getGstReceivable shows for that line.
                Double GST_Receivable = totalTax.get("Capital_Purchases");
                GST_Receivable = addDouble(GST_Receivable, totalTax.get("Non_Capital_Purchases"));
                GST_Receivable = addDouble(GST_Receivable, totalTax.get("Purchase_Adjustments"));
                GST_Receivable = addDouble(GST_Receivable, totalTax.get("Wine_Equalisation_Tax_Claimable_Credits"));
                GST_Receivable = addDouble(GST_Receivable, totalTax.get("Luxury_Car_Tax_Claimable_Credits"));
                GST_Receivable = addDouble(GST_Receivable, totalTax.get("Fuel_Tax_Claimable_Credits"));
                if (doupdate) {
                if (GST_Receivable == null) {
                    // We should remove the value
                    String savedAmtVal = gsto.getGoodsAndServicesTaxClaimableCreditsAmount();
                    if (savedAmtVal != null && ! savedAmtVal.isEmpty()) {
                        ischanged = true;
                        gsto.setGoodsAndServicesTaxClaimableCreditsAmount(null);
                    }
                } else {
                    // it needs to be negative
                    String newVal = "" + -GST_Receivable.intValue();
                    if (! newVal.equals(gsto.getGoodsAndServicesTaxClaimableCreditsAmount())) {
                        ischanged = true;
                        gsto.setGoodsAndServicesTaxClaimableCreditsAmount(newVal);
                    }
                }
                }


                // twoTotals is given both maps and the classification. A null result clears the
                // field; otherwise the value is saved truncated, without a sign change.
                Double Wine_Equalisation_Tax_Claimable_Credits = twoTotals(totalGross, totalTax, "Wine_Equalisation_Tax_Claimable_Credits");

                if (doupdate) {
                if (Wine_Equalisation_Tax_Claimable_Credits == null) {
                    String savedAmtVal = gsto.getWineEqualisationTaxClaimableCreditsAmount();
                    if (savedAmtVal != null && ! savedAmtVal.isEmpty()) {
                        ischanged = true;
                        gsto.setWineEqualisationTaxClaimableCreditsAmount(null);
                    }
                } else {
                    String newVal = "" + Wine_Equalisation_Tax_Claimable_Credits.intValue();
                    if (! newVal.equals(gsto.getWineEqualisationTaxClaimableCreditsAmount())) {
                        ischanged = true;
                        gsto.setWineEqualisationTaxClaimableCreditsAmount(newVal);
                    }
                }
                }

                // Wine equalisation tax liability is derived the same way but saved negated.
                Double Wine_Equalisation_Tax_Liability = twoTotals(totalGross, totalTax, "Wine_Equalisation_Tax_Liability");

                if (doupdate) {
                if (Wine_Equalisation_Tax_Liability == null) {
                    String savedAmtVal = gsto.getWineEqualisationTaxLiabilityAmount();
                    if (savedAmtVal != null && ! savedAmtVal.isEmpty()) {
                        ischanged = true;
                        gsto.setWineEqualisationTaxLiabilityAmount(null);
                    }
                } else {
                    String newVal = "" + -Wine_Equalisation_Tax_Liability.intValue();
                    if (! newVal.equals(gsto.getWineEqualisationTaxLiabilityAmount())) {
                        ischanged = true;
                        gsto.setWineEqualisationTaxLiabilityAmount(newVal);
                    }
                }
                }
                // Luxury car tax follows the wine equalisation pattern: the credits keep their
                // sign and the liability below is saved negated.
                Double Luxury_Car_Tax_Claimable_Credits = twoTotals(totalGross, totalTax, "Luxury_Car_Tax_Claimable_Credits");

                if (doupdate) {
                    if (Luxury_Car_Tax_Claimable_Credits == null) {
                    String savedAmtVal = gsto.getLuxuryCarTaxClaimableCreditsAmount();
                    if (savedAmtVal != null && ! savedAmtVal.isEmpty()) {
                        ischanged = true;
                        gsto.setLuxuryCarTaxClaimableCreditsAmount(null);
                    }
                } else {
                    String newVal = "" + Luxury_Car_Tax_Claimable_Credits.intValue();
                    if (! newVal.equals(gsto.getLuxuryCarTaxClaimableCreditsAmount())) {
                        ischanged = true;
                        gsto.setLuxuryCarTaxClaimableCreditsAmount(newVal);
                    }
                }
                }
                Double Luxury_Car_Tax_Liability = twoTotals(totalGross, totalTax, "Luxury_Car_Tax_Liability");

                if (doupdate) {
                    if (Luxury_Car_Tax_Liability == null) {
                    String savedAmtVal = gsto.getLuxuryCarTaxLiabilityAmount();
                    if (savedAmtVal != null && ! savedAmtVal.isEmpty()) {
                        ischanged = true;
                        gsto.setLuxuryCarTaxLiabilityAmount(null);
                    }
                } else {
                    String newVal = "" + -Luxury_Car_Tax_Liability.intValue();
                    if (! newVal.equals(gsto.getLuxuryCarTaxLiabilityAmount())) {
                        ischanged = true;
                        gsto.setLuxuryCarTaxLiabilityAmount(newVal);
                    }
                }
                }

                // Fuel tax credits also deduct the tax total held under the separate
                // Fuel_Tax_Claimable_Credits_Tax_Amount classification before saving.
                Double Fuel_Tax_Claimable_Credits = twoTotals(totalGross, totalTax, "Fuel_Tax_Claimable_Credits");
                Fuel_Tax_Claimable_Credits = subtractDouble(Fuel_Tax_Claimable_Credits, totalTax.get("Fuel_Tax_Claimable_Credits_Tax_Amount"));

                if (doupdate) {
                if (Fuel_Tax_Claimable_Credits == null) {
                    String savedAmtVal = gsto.getFuelTaxClaimableCreditsAmount();
                    if (savedAmtVal != null && ! savedAmtVal.isEmpty()) {
                        ischanged = true;
                        gsto.setFuelTaxClaimableCreditsAmount(null);
                    }
                } else {
                    String newVal = "" + Fuel_Tax_Claimable_Credits.intValue();
                    if (! newVal.equals(gsto.getFuelTaxClaimableCreditsAmount())) {
                        ischanged = true;
                        gsto.setFuelTaxClaimableCreditsAmount(newVal);
                    }
                }
                }

                // Overclaimed fuel credits deduct their own tax-amount classification and are
                // saved negated.
                Double Fuel_Tax_Overclaimed_Credits = twoTotals(totalGross, totalTax, "Fuel_Tax_Overclaimed_Credits");
                Fuel_Tax_Overclaimed_Credits = subtractDouble(Fuel_Tax_Overclaimed_Credits, totalTax.get("Fuel_Tax_Overclaimed_Credits_Tax_Amount"));

                if (doupdate) {
                if (Fuel_Tax_Overclaimed_Credits == null) {
                    String savedAmtVal = gsto.getFuelTaxOverclaimedCreditsAmount();
                    if (savedAmtVal != null && ! savedAmtVal.isEmpty()) {
                        ischanged = true;
                        gsto.setFuelTaxOverclaimedCreditsAmount(null);
                    }
                } else {
                    // it should be worth noting here that if this is a tax charge, it will be a negative already.
                    String newVal = "" + -Fuel_Tax_Overclaimed_Credits.intValue();
                    if (! newVal.equals(gsto.getFuelTaxOverclaimedCreditsAmount())) {
                        ischanged = true;
                        gsto.setFuelTaxOverclaimedCreditsAmount(newVal);
                    }
                }
                }

            }

            // The PAYGW fields follow the same rule as the GST ones: a total present in the maps
            // is written, an absent one clears the saved field, and nothing is written for a
            // lodged statement.
            PAYGWObligation paygwo = as.getPAYGWObligation();
            if (paygwo != null) {

                Double totalPAYGW = null;
                // Gross salaries come from the gross map and are saved truncated. They are not
                // part of totalPAYGW.
                Double Salaries_and_Wages = totalGross.get("Salaries_and_Wages");
                if (Salaries_and_Wages == null) {
                    if (doupdate) {
                    // We should remove the value
                    String savedAmtStr = paygwo.getRemunerationWagesAndSalariesPlusPaymentsOtherAmount();
                    if (savedAmtStr != null && ! savedAmtStr.isEmpty()) {
                        ischanged = true;
                        paygwo.setRemunerationWagesAndSalariesPlusPaymentsOtherAmount(null);
                    }
                    }
                } else {
                    if (doupdate) {
                    String newVal = "" + Salaries_and_Wages.intValue();
                    if (! newVal.equals(paygwo.getRemunerationWagesAndSalariesPlusPaymentsOtherAmount())) {
                        ischanged = true;
                        paygwo.setRemunerationWagesAndSalariesPlusPaymentsOtherAmount(newVal);
                    }
                    }
                }

                // Withholding payable comes from the tax map. When it is absent but wages exist,
                // the field is set to 0; only when both are absent is it cleared.
                Double PAYG_Withholding_Payable = totalTax.get("PAYG_Withholding_Payable");
                if (PAYG_Withholding_Payable != null) {
                    if (totalPAYGW == null) {
                        totalPAYGW = 0.0;
                    }
                    if (doupdate) {
                    String newVal = "" + PAYG_Withholding_Payable.intValue();
                    if (! newVal.equals(paygwo.getW2ITPAYGWithholdingDetailsAmount())) {
                        ischanged = true;
                        paygwo.setW2ITPAYGWithholdingDetailsAmount(newVal);
                    }
                    }
                    totalPAYGW = totalPAYGW + PAYG_Withholding_Payable;
                } else {
                    if (Salaries_and_Wages != null) {
                        if (totalPAYGW == null) {
                            totalPAYGW = 0.0;
                        }
                        if (doupdate) {
                        String newVal = "0";
                        if (! newVal.equals(paygwo.getW2ITPAYGWithholdingDetailsAmount())) {
                            ischanged = true;
                            paygwo.setW2ITPAYGWithholdingDetailsAmount(newVal);
                        }
                        }
                    } else {
                        if (doupdate) {
                        // We should remove the value
                        String oldval = paygwo.getW2ITPAYGWithholdingDetailsAmount();
                        if (oldval != null && ! oldval.isEmpty()) {
                            ischanged = true;
                            paygwo.setW2ITPAYGWithholdingDetailsAmount(null);
                        }
                        }
                    }
                }

                // Other withholding and no-ABN withholding each set their own field and add to the
                // total, or clear the field when absent.
                Double Other_PAYG_Withholding = totalTax.get("Other_PAYG_Withholding");
                if (Other_PAYG_Withholding != null) {
                    if (doupdate) {
                    String newVal = "" + Other_PAYG_Withholding.intValue();
                    if (! newVal.equals(paygwo.getW3ITPAYGWithholdingDetailsAmount())) {
                        ischanged = true;
                        paygwo.setW3ITPAYGWithholdingDetailsAmount(newVal);
                    }
                    }
                    if (totalPAYGW == null) {
                        totalPAYGW = 0.0;
                    }
                    totalPAYGW = totalPAYGW + Other_PAYG_Withholding;
                } else {
                    if (doupdate) {
                    // We should remove the value
                    String oldval = paygwo.getW3ITPAYGWithholdingDetailsAmount();
                    if (oldval != null && ! oldval.isEmpty()) {
                        ischanged = true;
                        paygwo.setW3ITPAYGWithholdingDetailsAmount(null);
                    }
                    }
                }

                Double No_ABN_Withholding = totalTax.get("No_ABN_Withholding");
                if (No_ABN_Withholding != null) {
                    if (doupdate) {
                    String newVal = "" + No_ABN_Withholding.intValue();
                    if (! newVal.equals(paygwo.getDNOABNITPAYGWithholdingDetailsAmount())) {
                        ischanged = true;
                        paygwo.setDNOABNITPAYGWithholdingDetailsAmount(newVal);
                    }
                    }
                    if (totalPAYGW == null) {
                        totalPAYGW = 0.0;
                    }
                    totalPAYGW = totalPAYGW + No_ABN_Withholding;
                } else {
                    if (doupdate) {
                    // We should remove the value
                    String oldval = paygwo.getDNOABNITPAYGWithholdingDetailsAmount();
                    if (oldval != null && ! oldval.isEmpty()) {
                        ischanged = true;
                        paygwo.setDNOABNITPAYGWithholdingDetailsAmount(null);
                    }
                    }
                }




                // The total withheld is never cleared here: it is 0 when none of the three
                // withholding totals exist, otherwise their truncated sum. For example, 300.7 and
                // 50.2 give 350.
                if (doupdate) {
                    if (totalPAYGW == null) {
                        // We shouldn't remove the value as it will be required.
                        String newVal = "0";
                        if (! newVal.equals(paygwo.getIncomeTaxPayAsYouGoWithholdingTotalAmount())) {
                            ischanged = true;
                            paygwo.setIncomeTaxPayAsYouGoWithholdingTotalAmount(newVal);
                        }
                    } else {
                        String newVal = "" + totalPAYGW.intValue();
                        if (! newVal.equals(paygwo.getIncomeTaxPayAsYouGoWithholdingTotalAmount())) {
                            ischanged = true;
                            paygwo.setIncomeTaxPayAsYouGoWithholdingTotalAmount(newVal);
                        }
                    }

                }
            }

        }
        // True when at least one compared field was written, which tells the caller to save the
        // statement.
        return ischanged;
    }

    /**
     * Builds the summary label from the saved statement fields rather than from the lines, so it
     * shows the whole-dollar values that updateTotalAmount stored. A null statement leaves the
     * label empty.
     */
    public void updateTotalLabel(ActivityStatement as) {
        StringBuilder totalSB = new StringBuilder();
        if (as != null) {
            // Start with GST obligation
            GSTObligation gsto = as.getGSTObligation();
            if (gsto != null) {
                totalSB.append("BAS totals: ");
                Double totalSales = null;
                // The saved strings are parsed as doubles. For example, a saved income of 1500 and
                // a liability of 136 produce Sales $1,500 (incl GST: $136).
                String tmp = gsto.getIncomeSaleOfGoodsAndServicesWholeAmount();
                if (tmp != null && ! tmp.isEmpty()) {
                    totalSales = Double.parseDouble(tmp);
                }
                Double GST_Payable = null;
                tmp = gsto.getCalculationGoodsAndServicesTaxLiabilityAmount();
                if (tmp != null && ! tmp.isEmpty()) {
                    GST_Payable = Double.parseDouble(tmp);
                }

                // The sales part appears when either value is present, showing $0 as the amount
                // when only the GST figure exists.
                if (totalSales != null || GST_Payable != null) {
                    Double tmptotal = 0.0;
                    if (totalSales != null) {
                        tmptotal = tmptotal + totalSales;
                    }
                    totalSB.append("Sales ");
                    totalSB.append(wholeDollarFormat.format(tmptotal)+" ");
                    if (GST_Payable != null) {
                        totalSB.append("(incl GST: ");
                        totalSB.append(wholeDollarFormat.format(GST_Payable));
                        totalSB.append(") ");
                    }
                }

                Double totalNonCapitalPurchases = null;
                tmp = gsto.getExpenseNonCapitalAmount();
                    if (tmp != null && ! tmp.isEmpty()) {
                    totalNonCapitalPurchases = Double.parseDouble(tmp);
                }

                Double totalCapitalPurchases = null;
                tmp = gsto.getExpenseCapitalAmount();
                    if (tmp != null && ! tmp.isEmpty()) {
                    totalCapitalPurchases = Double.parseDouble(tmp);
                }
                Double GST_Receivable = null;
                tmp = gsto.getGoodsAndServicesTaxClaimableCreditsAmount();
                if (tmp != null && ! tmp.isEmpty()) {
                    GST_Receivable = Double.parseDouble(tmp);
                }

                // Purchases show non-capital plus capital expense, with the saved claimable
                // credits in brackets. For example, 1000 and 500 give Purchases $1,500.
                if (totalNonCapitalPurchases != null || totalCapitalPurchases != null || GST_Receivable != null) {
                    Double tmptotal = 0.0;
                    if (totalNonCapitalPurchases != null) {
                        tmptotal = tmptotal + totalNonCapitalPurchases;
                    }
                    if (totalCapitalPurchases != null) {
                        tmptotal = tmptotal + totalCapitalPurchases;
                    }
                    totalSB.append("Purchases ");

                    totalSB.append(wholeDollarFormat.format(tmptotal)+" ");
                    if (GST_Receivable != null) {
                        totalSB.append("(incl GST: ");
                        totalSB.append(wholeDollarFormat.format(GST_Receivable));
                        totalSB.append(") ");
                    }
                }
            }

        // The PAYGW part is added only for statements with a PAYGW obligation. It shows wages,
        // defaulting to $0, and the total tax withheld when that was saved.
        PAYGWObligation paygwo = as.getPAYGWObligation();
        if (paygwo != null) {

            Double Salaries_and_Wages = null;
            String tmp = paygwo.getRemunerationWagesAndSalariesPlusPaymentsOtherAmount();
            if (tmp != null && ! tmp.isEmpty()) {
                Salaries_and_Wages = Double.parseDouble(tmp);
            }

            Double totalPAYGW = null;
            tmp = paygwo.getIncomeTaxPayAsYouGoWithholdingTotalAmount();
            if (tmp != null && ! tmp.isEmpty()) {
                totalPAYGW = Double.parseDouble(tmp);
            }
            if (Salaries_and_Wages != null || totalPAYGW != null) {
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
        total_label.setText(totalSB.toString());
    }

    @FXML
    private void removeSelectedTransaction() {
        // remove all transactions selected and their potential mappings
        try {
            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();

            ActivityStatement as = zalrotroTrnXBRLActivityStatement.getActivityStatement();

            if (as == null) {
                throw new Exception("Error, no activity statement selected");
            }
            String asNumber = as.getActivityStatementNumber();

            if (asNumber == null || asNumber.isEmpty()) {
                throw new Exception("Error, no activity statement number found");
            }

            // The selected items are copied into a set, so the API receives each line once.
            Set<Transaction.TransactionTransactionLine> ttls = new HashSet<Transaction.TransactionTransactionLine>();

            for (Iterator iterator =  transactionTransactionLineTable.getSelectionModel().getSelectedItems().iterator(); iterator.hasNext();) {
                Transaction.TransactionTransactionLine ttl = (Transaction.TransactionTransactionLine) iterator.next();
                ttls.add(ttl);
            }
            if (ttls.isEmpty()) {
                throw new Exception("Error, no transactions selected.");
            }
            zalrotroAPI.removeActivityStatementTransactions(asNumber, ttls);
            // The selection is cleared before the reload, so no stale selection points at lines
            // that are no longer listed.
            transactionTransactionLineTable.getSelectionModel().clearSelection();
            // updateReport reloads the lines after the removal, recomputes the totals and saves
            // them if they changed.
            updateReport();
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Writes one section of the PDF: headings, one row per filtered line that belongs to the
     * section, then a bold totals row. The three named sections use disjoint classification sets,
     * and other takes whatever none of them matched, so each filtered line lands in exactly one
     * section.
     */
    private void buildPDFSubSection(String subSection, ZalrotroPDFWrapper gpw) throws Exception {
        // subSection is stored before drawing, so newPDFPageAdded repeats this section's headings
        // when the wrapper adds a page.
        this.subSection = subSection;
        drawPDFColumnHeadings(gpw);

        Double totalAmount = 0.0;
        Double totalProvisionAmount = 0.0;
        // Iterates filteredItems rather than the full list, so the rows and the totals cover only
        // the lines that pass the current filter.
        for (Transaction.TransactionTransactionLine ttl: filteredItems) {

            // col 0 is blank
            // col 1 is blank
            // col 2 is date
            // col 3 is counterparty
            // col 4 GST sales list, GST payable,  salaries and wages  + Gross bas
            // col 5 GST payable list, PAYGW payable, + Tax
            // col 6 account
            // col 7 provision
            // col 8 comment

            if (subSection.equals("sales")) {
                String tt = ttl.getTransactionType();
                Double amount = getBASGrossSalesAmount(ttl, tt);
                Double taxAmount = getGstPayable(ttl, tt);
                // Lines with neither a gross nor a tax figure for this section are skipped. Each
                // total accumulates only the figures that exist.
                if (amount != null || taxAmount != null) {

                    if (amount != null) {
                        totalAmount = totalAmount + amount;
                        gpw.prepareString(4, amountFormat.format(amount), true, "right");
                    }
                    if (taxAmount != null) {
                        totalProvisionAmount = totalProvisionAmount + taxAmount;
                        gpw.prepareString(5, amountFormat.format(taxAmount), true, "right");
                    }
                } else {
                    continue;
                }
            } else if (subSection.equals("purchases")) {
                String tt = ttl.getTransactionType();
                Double amount = getBASGrossPurchasesAmount(ttl, tt);
                Double taxAmount = getGstReceivable(ttl, tt);
                if (amount != null || taxAmount != null) {

                    if (amount != null) {
                        totalAmount = totalAmount + amount;
                        gpw.prepareString(4, amountFormat.format(amount), true, "right");
                    }
                    if (taxAmount != null) {
                        totalProvisionAmount = totalProvisionAmount + taxAmount;
                        gpw.prepareString(5, amountFormat.format(taxAmount), true, "right");
                    }
                } else {
                    continue;
                }
            } else if (subSection.equals("salaries")) {
                String tt = ttl.getTransactionType();
                Double amount = getSalariesAndWages(ttl, tt);
                Double taxAmount = getPaygWithholdingPayable(ttl, tt);
                if (amount != null || taxAmount != null) {
                    if (amount != null) {
                        totalAmount = totalAmount + amount;
                        gpw.prepareString(4, amountFormat.format(amount), true, "right");
                    }
                    if (taxAmount != null) {
                        totalProvisionAmount = totalProvisionAmount + taxAmount;
                        gpw.prepareString(5, amountFormat.format(taxAmount), true, "right");
                    }
                } else {
                    continue;
                }
            } else if (subSection.equals("other")) {
                String tt = ttl.getTransactionType();
                Double a1 = getBASGrossSalesAmount(ttl, tt);
                Double t1 = getGstPayable(ttl, tt);
                Double a2 = getBASGrossPurchasesAmount(ttl, tt);
                Double t2 = getGstReceivable(ttl, tt);
                Double a3 = getSalariesAndWages(ttl, tt);
                Double t3 = getPaygWithholdingPayable(ttl, tt);

                // The other section takes lines for which all six section getters return null. It
                // prints their raw amount and provision amount without any sign change.
                if (a1 != null || t1 != null || a2 != null || t2 != null || a3 != null || t3 != null) {
                    continue;
                }
                Double amountDouble = ttl.getAmount();
                if (amountDouble != null) {
                    totalAmount = totalAmount + amountDouble;
                    gpw.prepareString(4, amountFormat.format(amountDouble), true, "right");
                }
                Double taxAmountDouble = ttl.getProvisionAmount();
                if (taxAmountDouble != null) {
                    totalProvisionAmount = totalProvisionAmount + taxAmountDouble;
                    gpw.prepareString(5, amountFormat.format(taxAmountDouble), true, "right");
                }
            }

            // columns 0 and 1 are blank

            // col 2
            String dateStr = displayDateFormatter.format(ttl.getTransactionDateAsDate());
            // Cancelled lines are still listed and totalled; a prefix on the date marks them.
            String status = ttl.getTransactionStatus();
            if (status != null && status.equals("cancelled")) {
                dateStr = "Cancelled " + dateStr;
            }
            gpw.prepareString(2,dateStr,true);
            // col 3
            String ci = ttl.getCounterpartyIdentifier();
            if (ci != null && !ci.isEmpty()) {
                Transaction ct = getCounterpartyTransaction(ci);
                if (ct != null) {
                    String legalName = ct.getCounterpartyLegalName();
                    if (legalName != null) {
                        gpw.prepareString(3, legalName, true);
                    }

                }
            }
            // col 4,5 handled above
            // col 6
            String ai = ttl.getAccountIdentifier();
            if (ai != null && !ai.isEmpty()) {
                Transaction at = getAccountTransaction(ai);
                if (at != null) {
                    String accountName = at.getAccountName();
                    if (accountName != null) {
                        gpw.prepareString(6, accountName, true);
                    }
                }
            }
            // col 7
            String pi = ttl.getProvisionIdentifier();
            if (pi != null && !pi.isEmpty()) {
                Transaction pt = getProvisionTransaction(pi);
                if (pt != null) {
                    String provisionName = pt.getProvisionName();
                    if (provisionName != null) {
                        gpw.prepareString(7, provisionName, true);
                    }
                }
            }
            // col 8
            String comment = ttl.getTransactionComment();
            if (comment != null && !comment.isEmpty()) {
                gpw.prepareString(8, comment, true);
            }

            // Columns 4 and 5 were prepared in the section branch above, so this call draws the
            // whole row at once.
            gpw.drawStrings(5.0);
        }
        // The totals row is set in the bold font, and the columns are switched back to light
        // afterwards so that later rows and sections are not bold.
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

    /**
     * The heading mentions the filter only when fewer lines are shown than were loaded. For
     * example, 12 of 40 lines adds "(displaying 12 of 40)".
     */
    protected String getPdfHeading() {
        int filteredsize = filteredItems.size();
        int allsize = transactionTransactionLineObservableList.size();
        if (filteredsize<allsize) {
            return "Activity statement transactions list " + business.getBusinessLegalName() + ", filter: " + lastSearchTextStr + " (displaying " + filteredsize + " of " + allsize + ")";
        } else {
            return "Activity statement transactions list " + business.getBusinessLegalName();
        }
    }

    /**
     * The file name is built from the business legal name passed through fileSafeString.
     */
    protected String getPdfFileName() {
        return "Transactions_list_" + sceneController.fileSafeString(business.getBusinessLegalName());
    }

    /**
     * Builds a landscape, nine-column report of the filtered lines in four sections, lets the user
     * choose an output file and opens it. Choosing no file throws, and the no-argument wrappers
     * report that through handleError.
     */
    public void pdfCurrentPage(boolean includeBlanks) throws Exception {

        ZalrotroPDFWrapper gpw = sceneController.createZalrotroPDFWrapper();
        gpw.addPDPageLandscape();

        gpw.setColumns(9);

        // Columns 0 and 1 start at 20 mm and are 266 mm wide, for the heading and the filter line.
        // Columns 2 to 8 divide the row from 20 mm to 266 mm.
        gpw.setColumnLeftPosAndWidthMM(0, 20.0, 266.0);
        gpw.setColumnLeftPosAndWidthMM(1, 20.0, 266.0);

        gpw.setColumnLeftPosAndWidthMM(2, 20.0, 24.0);
        gpw.setColumnLeftPosAndWidthMM(3, 44.0, 40.0);

        gpw.setColumnLeftPosAndWidthMM(4, 84.0, 28.0);
        gpw.setColumnLeftPosAndWidthMM(5, 112.0, 26.0);

        gpw.setColumnLeftPosAndWidthMM(6, 142.0, 40.0);
        gpw.setColumnLeftPosAndWidthMM(7, 184.0, 40.0);
        gpw.setColumnLeftPosAndWidthMM(8, 226.0, 40.0);

        gpw.setColumnFont(0, gpw.muliBoldFont);

        gpw.setColumnFont(1, gpw.muliLightFont);
        gpw.setColumnFont(2, gpw.muliLightFont);
        gpw.setColumnFont(3, gpw.muliLightFont);
        gpw.setColumnFont(4, gpw.muliLightFont);
        gpw.setColumnFont(5, gpw.muliLightFont);
                gpw.setColumnFont(6,gpw.muliLightFont);
                gpw.setColumnFont(7,gpw.muliLightFont);
                gpw.setColumnFont(8,gpw.muliLightFont);

        // The heading from getPdfHeading is drawn in column 0's bold font.
        gpw.prepareString(0, getPdfHeading(), true);
        gpw.drawStrings(10.0);

        StringBuilder filterBuilder = new StringBuilder();
        String prefix = "";
        // The filter line is printed only when a search text exists.
        if (lastSearchTextStr != null && ! lastSearchTextStr.isEmpty()) {
            filterBuilder.append("Filter text: ");
            filterBuilder.append(lastSearchTextStr);
            prefix = ", ";
        }
        if (filterBuilder.length() > 0) {
            gpw.prepareString(1, filterBuilder.toString(), true);
            gpw.drawStrings(10.0);
        }
        // The page callback is registered after the title rows, so only page breaks from this
        // point on repeat the column headings.
        gpw.setAddPageCallback(this);

        gpw.prepareString(0, "Sales and GST payable", true);
        gpw.drawStrings(5.0);

        // Sections are written in a fixed order, each with its title in column 0 followed by its
        // own headings and totals.
        buildPDFSubSection("sales", gpw);

        gpw.prepareString(0, "Purchases and GST receivable", true);
        gpw.drawStrings(5.0);

        buildPDFSubSection("purchases", gpw);


        gpw.prepareString(0, "Payroll and PAYG tax withholding payable", true);
        gpw.drawStrings(5.0);

        buildPDFSubSection("salaries", gpw);


        gpw.prepareString(0, "Other", true);
        gpw.drawStrings(5.0);

        buildPDFSubSection("other", gpw);

        // The file chooser runs only after the whole report is built. Choosing no file aborts with
        // an error, and nothing is saved.
        gpw.addFooter();
        File outputfile = sceneController.writeOpenPdfFile(getPdfFileName());
        if (outputfile == null) {
            throw new Exception("Error, no output file selected");
        }

        gpw.savePdfReport(outputfile);

        sceneController.desktopOpen(outputfile);
    }

    /**
     * Section currently being drawn. It selects the column headings in drawPDFColumnHeadings and
     * starts as sales.
     */
    private String subSection = "sales";

    // Draws the column headings for the current sub-section; also called when a new page is added

    private void drawPDFColumnHeadings(ZalrotroPDFWrapper gpw) throws Exception {
        // Headings are drawn bold, and every row column is reset to light afterwards. A heading
        // drawn mid-section by the page callback therefore leaves the following rows light.
        gpw.setColumnFont(2, gpw.muliBoldFont);
        gpw.setColumnFont(3, gpw.muliBoldFont);
        gpw.setColumnFont(4, gpw.muliBoldFont);
        gpw.setColumnFont(5, gpw.muliBoldFont);
        gpw.setColumnFont(6, gpw.muliBoldFont);
        gpw.setColumnFont(7, gpw.muliBoldFont);
        gpw.setColumnFont(8, gpw.muliBoldFont);


        gpw.prepareString(2,transactionDateColumn.getText(),true);
        gpw.prepareString(3,transactionCounterpartyColumn.getText(),true);
        // Columns 4 and 5 carry the section's own column titles; the other section uses the fixed
        // titles Gross and Tax.
        if (subSection.equals("sales")) {
            gpw.prepareString(4,gstTaxableSalesColumn.getText(),true);
            gpw.prepareString(5,gstPayableColumn.getText(),true);
        } else if (subSection.equals("purchases")) {
            gpw.prepareString(4,gstTaxablePurchasesColumn.getText(),true);
            gpw.prepareString(5,gstReceivableColumn.getText(),true);
        } else if (subSection.equals("salaries")) {
            gpw.prepareString(4,salariesAndWagesColumn.getText(),true);
            gpw.prepareString(5,paygwPayableColumn.getText(),true);
        } else if (subSection.equals("other")) {
            gpw.prepareString(4,"Gross",true);
            gpw.prepareString(5,"Tax",true);
        }
        gpw.prepareString(6,accountColumn.getText(),true);
        gpw.prepareString(7,provisionColumn.getText(),true);
        gpw.prepareString(8,transactionCommentLineCommentColumn.getText(),true);
        gpw.drawStrings(5.0);
        gpw.setColumnFont(2, gpw.muliLightFont);
        gpw.setColumnFont(3, gpw.muliLightFont);
        gpw.setColumnFont(4, gpw.muliLightFont);
        gpw.setColumnFont(5, gpw.muliLightFont);
        gpw.setColumnFont(6, gpw.muliLightFont);
        gpw.setColumnFont(7, gpw.muliLightFont);
        gpw.setColumnFont(8, gpw.muliLightFont);
    }

    /**
     * Called by the PDF wrapper when it adds a page, once pdfCurrentPage has registered this
     * controller through setAddPageCallback.
     */
    @Override
    public void newPDFPageAdded(ZalrotroPDFWrapper gpw) throws Exception {
        drawPDFColumnHeadings(gpw);
    }

    /**
     * Menu entry point: runs the export with includeBlanks false and reports any failure through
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
     * Same as pdfCurrentPage, but passes true for includeBlanks.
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
     * Exports every loaded line, not just the filtered ones, as 14 CSV columns. These are status,
     * ISO date, counterparty, the six section figures, raw gross and tax for lines matching no
     * section, account, provision and comment. The writer is flushed and closed in finally, even
     * when a row fails.
     */
    @Override
    public void csvCurrentPage() {
        try {
        String saveFileName = "activity_statement_transactions_list_" + sceneController.fileSafeString(business.getBusinessLegalName()) + ".csv";
        File file = sceneController.writeOpenCsvFile(saveFileName);
            FileWriter fileWriter = new FileWriter(file);
        // create a csvwriter object
        CSVWriter w = new CSVWriter(fileWriter);
        try {
            // One array is reused for the header and every row, so each row resets every slot it
            // might leave unfilled.
            String[] nextLine = new String[14];
            nextLine[0] = "Status";
            nextLine[1] = transactionDateColumn.getText();
            nextLine[2] = transactionCounterpartyColumn.getText();
            nextLine[3] = gstTaxableSalesColumn.getText();
            nextLine[4] = gstPayableColumn.getText();
            nextLine[5] = gstTaxablePurchasesColumn.getText();
            nextLine[6] = gstReceivableColumn.getText();
            nextLine[7] = salariesAndWagesColumn.getText();
            nextLine[8] = paygwPayableColumn.getText();
            nextLine[9] = "Gross";
            nextLine[10] = "Tax";
            nextLine[11] = accountColumn.getText();
            nextLine[12] = provisionColumn.getText();
            nextLine[13] = transactionCommentLineCommentColumn.getText();
            w.writeNext(nextLine);

            for (Transaction.TransactionTransactionLine ttl: transactionTransactionLineObservableList) {

                nextLine[0] = ttl.getTransactionStatus();
                // Dates are written as ISO yyyy-MM-dd, regardless of the display formatter used on
                // screen and in the PDF.
                nextLine[1] = DateTimeFormatter.ISO_LOCAL_DATE.format(ttl.getTransactionDateAsDate());
                nextLine[2] = null;
                String ci = ttl.getCounterpartyIdentifier();
                if (ci != null && !ci.isEmpty()) {
                    Transaction ct = getCounterpartyTransaction(ci);
                    if (ct != null) {
                        nextLine[2] = ct.getCounterpartyAnyNameOrId();
                    }
                }

                String tt = ttl.getTransactionType();
                Double a1 = getBASGrossSalesAmount(ttl, tt);
                Double t1 = getGstPayable(ttl, tt);
                Double a2 = getBASGrossPurchasesAmount(ttl, tt);
                Double t2 = getGstReceivable(ttl, tt);
                Double a3 = getSalariesAndWages(ttl, tt);
                Double t3 = getPaygWithholdingPayable(ttl, tt);

                nextLine[3] = null;
                nextLine[4] = null;
                // Figures are written with Double string conversion rather than the currency
                // format, so 1234.5 appears as 1234.5. A null figure leaves the cell empty.
                if (a1 != null) {
                    nextLine[3] = ""+ a1;
                }
                if (t1 != null) {
                    nextLine[4] = ""+t1;
                }

                nextLine[5] = null;
                nextLine[6] = null;
                if (a2 != null) {
                    nextLine[5] = ""+a2;
                }
                if (t2 != null) {
                    nextLine[6] = ""+t2;
                }

                nextLine[7] = null;
                nextLine[8] = null;
                if (a3 != null) {
                    nextLine[7] = ""+a3;
                }
                if (t3 != null) {
                    nextLine[8] = ""+t3;
                }

                nextLine[9] = null;
                nextLine[10] = null;
                // Raw amounts appear only when all six figures are null, the same rule that places
                // a line in the other section of the PDF.
                if (a1 == null && t1 == null && a2 == null && t2 == null && a3 == null && t3 == null) {
                    Double amountDouble = ttl.getAmount();
                    if (amountDouble != null) {
                        nextLine[9] = ""+amountDouble;
                    }
                    Double taxAmountDouble = ttl.getProvisionAmount();
                    if (taxAmountDouble != null) {
                        nextLine[10] = ""+taxAmountDouble;
                    }
                }
                nextLine[11] = null;
                String ai = ttl.getAccountIdentifier();
                if (ai != null && !ai.isEmpty()) {
                    Transaction at = getAccountTransaction(ai);
                    if (at != null) {
                        String accountName = at.getAccountName();
                        if (accountName != null) {
                            nextLine[11] = accountName;
                        } else {
                            // The account column falls back to the identifier when the account has
                            // no name. An unknown account leaves the column empty.
                            nextLine[11] = ai;
                        }
                    }
                }
                nextLine[12] = null;
                String pi = ttl.getProvisionIdentifier();
                if (pi != null && !pi.isEmpty()) {
                    Transaction pt = getProvisionTransaction(pi);
                    if (pt != null) {
                        String provisionName = pt.getProvisionName();
                        if (provisionName != null) {
                            nextLine[12] = provisionName;
                        } else {
                            nextLine[12] = null;
                        }
                    }
                }
                nextLine[13] = null;
                String comment = ttl.getTransactionCommentLineComment();
                if (comment != null && !comment.isEmpty()) {
                    nextLine[13] = comment;
                }
                w.writeNext(nextLine);
            }
        } finally {
            // flush and close run even if a row throws. The file is opened for the user only after
            // the write loop completes without an exception.
            w.flush();
            w.close();
        }
        sceneController.desktopOpen(file);
        } catch (Exception e) {
        handleError(e);
        }
    }
}
