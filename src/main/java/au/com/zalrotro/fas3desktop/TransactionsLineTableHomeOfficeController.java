/*
 * Shows the transaction lines of one home office in a JavaFX table, and adds home office
 * navigation, value formatting, totals, removal of lines, and PDF and CSV export on top of the
 * inherited line table controller. loadPage reads the home office identifier and an optional
 * transaction number from the page parameters and looks up the home office record. displayPageE
 * then labels the link, and updateReport fetches the lines and puts them into the observable list
 * on the JavaFX thread before the totals are worked out again. The cell factories set here and
 * both exports build their text with the same get...ColumnValue helpers, so changing one helper
 * changes the table, the PDF and the CSV together. The action handlers pass their failures to
 * handleError instead of throwing them.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.ActivityStatement;
import au.com.zalrotro.trn.Batch;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.HomeOffice;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.trn.Transaction.TransactionTransactionLine;
import au.com.zalrotro.trn.TransactionLine;
import au.com.zalrotro.widget.ZalrotroPDFWrapper;

import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileWriter;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

/**
 * Overrides the parent's hooks for loading, displaying, reporting and exporting so that every step
 * works on a single home office.
 */
public class TransactionsLineTableHomeOfficeController extends TransactionsLineTableController {

    /**
     * Bound from FXML. Both exports read its header text with no null check, so an export needs
     * this column defined in the layout.
     */
    @FXML protected TableColumn transactionCommentColumn;
    /**
     * initialize checks this column for null, so the table works without it, but csvCurrentPage
     * reads its header text in every case.
     */
    @FXML protected TableColumn quantityColumn;
    /**
     * Shows the debit net amount. It is formatted in the table only and appears in neither export
     * nor the totals.
     */
    @FXML protected TableColumn netAmountColumn;
    /**
     * Shows the debit full amount, which also fills PDF column 5, CSV field 3 and the full amount
     * total.
     */
    @FXML protected TableColumn fullAmountColumn;
    protected Transaction transaction = null;
    /**
     * Set from the page parameter in loadPage. When it is null or empty, navigation falls back to
     * the home office list, and adding, editing or searching lines reports an error.
     */
    protected String homeOfficeIdentifier;
    /**
     * Optional page parameter kept from loadPage and passed on to the search page when it is not
     * null.
     */
    protected String transactionNumber;
    /**
     * Its text is set in displayPageE to the home office address or a generic label.
     */
    @FXML protected Hyperlink homeOfficeLink;
    /**
     * Document returned by the API for the home office. Each loadPage sets it to null before
     * fetching it again.
     */
    protected ZalrotroTrnXBRL zalrotroTrnXBRLHomeOffice;
    /**
     * Home office record taken from that document. updateReport loads lines only while this is not
     * null.
     */
    protected HomeOffice homeOffice;

    /**
     * Builds the display date formatter from the inherited pattern. getTransactionDateColumnValue
     * uses it for the table and for both exports.
     */
    public TransactionsLineTableHomeOfficeController() throws Exception {
        displayDateFormatter = DateTimeFormatter.ofPattern(pattern);
    }

    @Override
    public void initialize() {
        // The parent setup runs first, so any cell factory or comparator set below replaces one
        // the parent installed on the same column.
        super.initialize();
        // Each column is checked for null because a layout may leave it out; a missing column gets
        // no custom cells.
        if (amountColumn != null) {
            amountColumn.setCellFactory(new Callback<TableColumn<TransactionTransactionLine, Double>, javafx.scene.control.TableCell<TransactionTransactionLine, Double>>() {
                @Override
                public TableCell call(final TableColumn<TransactionTransactionLine, Double> param) {
                    final TableCell<TransactionTransactionLine, Double> cell = new TableCell<TransactionTransactionLine, Double>() {

                        @Override
                        public void updateItem(Double item, boolean empty) {
                            super.updateItem(item, empty);
                            // Cells are reused between rows, so the graphic is cleared every time,
                            // and so is the text for empty rows, to keep old content from showing.
                            setGraphic(null);
                            if (empty) {
                                setText(null);
                            } else {
                                // The cell ignores the Double bound to the column and reads the
                                // whole line by row index, so its text comes from
                                // getAmountColumnValue; a null debit amount gives a blank cell.
                                TransactionTransactionLine ttl = getTableView().getItems().get(getIndex());
                                setText(getAmountColumnValue(ttl));
                            }
                        }
                    };
                    return cell;
                }
            });
        }
        if (netAmountColumn != null) {
            netAmountColumn.setCellFactory(new Callback<TableColumn<TransactionTransactionLine, Double>, javafx.scene.control.TableCell<TransactionTransactionLine, Double>>() {
                @Override
                public TableCell call(final TableColumn<TransactionTransactionLine, Double> param) {
                    final TableCell<TransactionTransactionLine, Double> cell = new TableCell<TransactionTransactionLine, Double>() {

                        @Override
                        public void updateItem(Double item, boolean empty) {
                            super.updateItem(item, empty);
                            setGraphic(null);
                            if (empty) {
                                setText(null);
                            } else {
                                // Same row lookup as the amount column, formatted through
                                // getNetAmountColumnValue.
                                TransactionTransactionLine ttl = getTableView().getItems().get(getIndex());
                                setText(getNetAmountColumnValue(ttl));
                            }
                        }
                    };
                    return cell;
                }
            });
        }
        if (fullAmountColumn != null) {
            fullAmountColumn.setCellFactory(new Callback<TableColumn<TransactionTransactionLine, Double>, javafx.scene.control.TableCell<TransactionTransactionLine, Double>>() {
                @Override
                public TableCell call(final TableColumn<TransactionTransactionLine, Double> param) {
                    final TableCell<TransactionTransactionLine, Double> cell = new TableCell<TransactionTransactionLine, Double>() {

                        @Override
                        public void updateItem(Double item, boolean empty) {
                            super.updateItem(item, empty);
                            setGraphic(null);
                            if (empty) {
                                setText(null);
                            } else {
                                // Same row lookup, formatted through getFullAmountColumnValue, so
                                // the cell matches what the PDF and CSV print in the full amount
                                // field.
                                TransactionTransactionLine ttl = getTableView().getItems().get(getIndex());
                                setText(getFullAmountColumnValue(ttl));
                            }
                        }
                    };
                    return cell;
                }
            });
        }
        if (taxAmountColumn != null) {
            taxAmountColumn.setCellFactory(new Callback<TableColumn<TransactionTransactionLine, Double>, javafx.scene.control.TableCell<TransactionTransactionLine, Double>>() {
                @Override
                public TableCell call(final TableColumn<TransactionTransactionLine, Double> param) {
                    final TableCell<TransactionTransactionLine, Double> cell = new TableCell<TransactionTransactionLine, Double>() {

                        @Override
                        public void updateItem(Double item, boolean empty) {
                            super.updateItem(item, empty);
                            setGraphic(null);
                            if (empty) {
                                setText(null);
                            } else {
                                // The tax column shows the debit provision amount, the same figure
                                // that updateTotalAmount adds up as total tax.
                                TransactionTransactionLine ttl = getTableView().getItems().get(getIndex());
                                setText(getProvisionAmountColumnValue(ttl));
                            }
                        }
                    };
                    return cell;
                }
            });
        }
        if (quantityColumn != null) {
            quantityColumn.setCellFactory(new Callback<TableColumn<TransactionTransactionLine, Double>, javafx.scene.control.TableCell<TransactionTransactionLine, Double>>() {
                @Override
                public TableCell call(final TableColumn<TransactionTransactionLine, Double> param) {
                    final TableCell<TransactionTransactionLine, Double> cell = new TableCell<TransactionTransactionLine, Double>() {

                        @Override
                        public void updateItem(Double item, boolean empty) {
                            super.updateItem(item, empty);
                            setGraphic(null);
                            if (empty) {
                                setText(null);
                            } else {
                                // Quantities use quantityFormat rather than amountFormat, so they
                                // are not given the amount style.
                                TransactionTransactionLine ttl = getTableView().getItems().get(getIndex());
                                setText(getQuantityColumnValue(ttl));
                            }
                        }
                    };
                    return cell;
                }
            });
        }
        if (accountColumn != null) {
            // Sorting by account compares the account names shown in the cells, not the
            // identifiers. Nulls sort first, whether the line itself is missing or its account
            // identifier is blank. For example, null against "Rent" returns -1, and two nulls are
            // equal.
            accountColumn.setComparator(new Comparator<TransactionTransactionLine>() {
                @Override
                public int compare(TransactionTransactionLine o1, TransactionTransactionLine o2) {
                    if ((o1 == null) && (o2 == null)) return 0;
                    if ((o2 == null)) return 1;
                    if ((o1 == null)) return -1;
                    String o1a = getAccountColumnValue(o1);
                    String o2a = getAccountColumnValue(o2);
                    if ((o1a == null) && (o2a == null)) return 0;
                    if ((o2a == null)) return 1;
                    if ((o1a == null)) return -1;
                    // Plain String.compareTo, so the order is case-sensitive: "Zeta" sorts before
                    // "alpha" because upper-case letters come first.
                    return o1a.compareTo(o2a);
                }
            });

            accountColumn.setCellFactory(new Callback<TableColumn<TransactionTransactionLine, TransactionTransactionLine>, javafx.scene.control.TableCell<TransactionTransactionLine, TransactionTransactionLine>>() {
                @Override
                public TableCell call(final TableColumn<TransactionTransactionLine, TransactionTransactionLine> param) {
                    final TableCell<TransactionTransactionLine, TransactionTransactionLine> cell = new TableCell<TransactionTransactionLine, TransactionTransactionLine>() {

                        @Override
                        public void updateItem(TransactionTransactionLine item, boolean empty) {
                            super.updateItem(item, empty);
                            setGraphic(null);
                            if (empty) {
                                setText(null);
                            } else {
                                // Reads the line by row index and shows the account name, or the
                                // raw identifier when no name can be found.
                                TransactionTransactionLine ttl = getTableView().getItems().get(getIndex());
                                setText(getAccountColumnValue(ttl));
                            }
                        }
                    };
                    return cell;
                }
            });

        }
        if (provisionColumn != null) {
            provisionColumn.setCellFactory(new Callback<TableColumn<TransactionTransactionLine, String>, javafx.scene.control.TableCell<TransactionTransactionLine, String>>() {
                @Override
                public TableCell call(final TableColumn<TransactionTransactionLine, String> param) {
                    final TableCell<TransactionTransactionLine, String> cell = new TableCell<TransactionTransactionLine, String>() {

                        @Override
                        public void updateItem(String item, boolean empty) {
                            super.updateItem(item, empty);
                            setGraphic(null);
                            if (empty) {
                                setText(null);
                            } else {
                                TransactionTransactionLine ttl = getTableView().getItems().get(getIndex());
                                // Shows the provision name, or the raw provision identifier when
                                // the lookup fails or finds nothing.
                                setText(getProvisionColumnValue(ttl));
                            }
                        }
                    };
                    return cell;
                }
            });
        }
        // Multiple selection lets removeSelectedTransactions remove several lines with one API
        // call.
        transactionTransactionLineTable.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
    }

    @FXML
    private void addTransaction() {
        // A null line leaves transactionNumber out of the parameters, so the edit page gets only
        // the home office identifier.
        gotoTransactionEdit((TransactionTransactionLine) null);
    }

    @Override
    protected void gotoTransactionEdit(Transaction transaction) {
        try {
            // Editing by a whole Transaction does not apply on this page. The call always passes
            // an error to handleError and opens nothing, because the edit page needs a line's
            // transaction number.
            throw new Exception("Error, use goto transaction edit with transaction line specified");
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    @Override
    protected void gotoTransactionEdit(TransactionTransactionLine ttl) {
        try {
            // The edit page needs a home office; without one the exception is reported and no page
            // opens.
            if ((homeOfficeIdentifier == null) || (homeOfficeIdentifier.isEmpty())) {
                throw new Exception("Error, home office is not set");
            }
            Map<String, String> params = new HashMap<String, String>();
            params.put("homeOfficeIdentifier", homeOfficeIdentifier);
            if (ttl != null) {
                // Only an existing line adds its transaction number; a null line sends the home
                // office identifier alone.
                params.put("transactionNumber", ttl.getTransactionNumber());
            }
            sceneController.displayPage("TransactionEditHomeOffice.fxml", params);
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    @FXML
    public void gotoHomeOfficeList() {
        try {
            // Goes back to the list in both cases; the identifier is passed only when there is
            // one, so the list page receives which home office was in view.
            if ((homeOfficeIdentifier == null) || (homeOfficeIdentifier.isEmpty())) {
                sceneController.displayPage("HomeOfficeList.fxml", null);
            } else {
                Map<String, String> params = new HashMap<String, String>();
                params.put("homeOfficeIdentifier", homeOfficeIdentifier);
                sceneController.displayPage("HomeOfficeList.fxml", params);
            }
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    @FXML
    public void gotoHomeOffice() {
        try {
            // Without an identifier there is no record to edit, so this falls back to the list
            // page instead of the edit page.
            if ((homeOfficeIdentifier == null) || (homeOfficeIdentifier.isEmpty())) {
                sceneController.displayPage("HomeOfficeList.fxml", null);
            } else {
                Map<String, String> params = new HashMap<String, String>();
                params.put("homeOfficeIdentifier", homeOfficeIdentifier);
                sceneController.displayPage("HomeOfficeEdit.fxml", params);
            }
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    @FXML
    public void gotoHomeOfficeTransactionsSearch() {
        try {
            if ((homeOfficeIdentifier == null) || (homeOfficeIdentifier.isEmpty())) {
                // Searching needs a home office, so a missing identifier is reported as an error
                // and no page opens.
                throw new Exception("Home office identifier not set.");
            } else {
                Map<String, String> params = new HashMap<String, String>();
                params.put("homeOfficeIdentifier", homeOfficeIdentifier);
                // This only checks for null, unlike gotoTransactionEdit(), so an empty transaction
                // number is still passed on.
                if (transactionNumber != null) {
                    params.put("transactionNumber", transactionNumber);
                }
                sceneController.displayPage("TransactionsLineTableSearchHomeOffice.fxml", params);
            }
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    @FXML
    public void gotoTransactionEdit() {
        try {
            if ((homeOfficeIdentifier == null) || (homeOfficeIdentifier.isEmpty())) {
                sceneController.displayPage("HomeOfficeList.fxml", null);
            } else {

                Map<String, String> params = new HashMap<String, String>();
                params.put("homeOfficeIdentifier", homeOfficeIdentifier);
                // Reads the number from the inherited page parameter map, not from the
                // transactionNumber field. The local map named params hides that field's name,
                // which is why this.params is written out.
                if (this.params != null) {
                    String transactionNumber = this.params.get("transactionNumber");
                    // An empty number is dropped, so the edit page opens with the home office
                    // alone.
                    if ((transactionNumber != null) && (!transactionNumber.isEmpty())) {
                        params.put("transactionNumber", transactionNumber);
                    }
                }
                sceneController.displayPage("TransactionEditHomeOffice.fxml", params);
            }
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    /**
     * Turns the transaction's counterparty identifier into a legal name. A blank identifier gives
     * null. A lookup that returns null or throws falls back to the identifier itself, so the
     * column still shows something when the counterparty record is unavailable. Unlike the comment
     * and date helpers, it does not accept a null line.
     */
    public String getCounterpartyColumnValue(TransactionTransactionLine ttl) {
        Transaction t = ttl.getTransaction();
        String counterpartyIdentifier = t.getCounterpartyIdentifier();
        if ((counterpartyIdentifier == null) || (counterpartyIdentifier.isEmpty())) {
            return null;
        }
        try {
            Transaction ct = getCounterpartyTransaction(counterpartyIdentifier);
            if (ct == null) {
                return counterpartyIdentifier;
            }
            return ct.getCounterpartyLegalName();
        } catch (Exception ex) {
            return counterpartyIdentifier;
        }
    }

    public String getCommentColumnValue(TransactionTransactionLine ttl) {
        // Null line gives a blank field; otherwise the line's comment text is returned as it is.
        if (ttl == null) {
            return null;
        }
        return ttl.getTransactionCommentLineComment();
    }

    public String getTransactionDateColumnValue(TransactionTransactionLine ttl) {
        if (ttl == null) {
            return null;
        }
        // A date the line cannot produce gives null, so the cell or export field is blank instead
        // of failing to format.
        LocalDate ld = ttl.getTransactionDateAsDate();
        if (ld == null) {
            return null;
        }
        return displayDateFormatter.format(ld);
    }

    public String getAmountColumnValue(TransactionTransactionLine ttl) {
        // Each amount helper works the same way: a null debit figure returns null, so the field is
        // blank rather than formatted as zero.
        Double amount = ttl.getDebitAmount();
        if (amount == null) {
            return null;
        }
        return amountFormat.format(amount);
    }

    public String getNetAmountColumnValue(TransactionTransactionLine ttl) {
        Double amount = ttl.getDebitNetAmount();
        if (amount == null) {
            return null;
        }
        return amountFormat.format(amount);
    }

    public String getFullAmountColumnValue(TransactionTransactionLine ttl) {
        Double amount = ttl.getDebitFullAmount();
        if (amount == null) {
            return null;
        }
        return amountFormat.format(amount);
    }

    public String getProvisionAmountColumnValue(TransactionTransactionLine ttl) {
        Double amount = ttl.getDebitProvisionAmount();
        if (amount == null) {
            return null;
        }
        return amountFormat.format(amount);
    }

    public String getQuantityColumnValue(TransactionTransactionLine ttl) {
        // Same null rule as the amounts, but formatted with quantityFormat.
        Double quantity = ttl.getDebitQuantity();
        if (quantity == null) {
            return null;
        }
        return quantityFormat.format(quantity);
    }

    /**
     * Turns the line's account identifier into an account name through the account lookup. A blank
     * identifier gives null. A lookup that returns null or throws gives back the identifier, so an
     * unknown account still shows its identifier. The account comparator relies on this same
     * value.
     */
    public String getAccountColumnValue(TransactionTransactionLine ttl) {
        String accountIdentifier = ttl.getAccountIdentifier();
        if ((accountIdentifier == null) || (accountIdentifier.isEmpty())) {
            return null;
        }
        try {
            Transaction ct = getAccountTransaction(accountIdentifier);
            if (ct == null) {
                return accountIdentifier;
            }
            return ct.getAccountName();
        } catch (Exception ex) {
            return accountIdentifier;
        }
    }

    /**
     * Turns the provision identifier into a provision name, with the same fallbacks as the account
     * helper: blank gives null, and a failed or empty lookup gives the identifier.
     */
    public String getProvisionColumnValue(TransactionTransactionLine ttl) {
        String provisionIdentifier = ttl.getProvisionIdentifier();
        if ((provisionIdentifier == null) || (provisionIdentifier.isEmpty())) {
            return null;
        }
        try {
            Transaction ct = getProvisionTransaction(provisionIdentifier);
            if (ct == null) {
                return provisionIdentifier;
            }
            return ct.getProvisionName();
        } catch (Exception ex) {
            return provisionIdentifier;
        }
    }

    @Override
    public void loadPage(FAS3Desktop.SceneController sceneController, Map<String, String> params) throws Exception {
        // The parent load runs before this page reads its own parameters and fetches the home
        // office.
        super.loadPage(sceneController, params);
        homeOfficeIdentifier = params.get("homeOfficeIdentifier");
        transactionNumber = params.get("transactionNumber");
        // Cleared so that a load with no identifier does not keep the previous home office
        // document.
        zalrotroTrnXBRLHomeOffice = null;
        if (homeOfficeIdentifier != null) {
            ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();
            zalrotroTrnXBRLHomeOffice = zalrotroAPI.getHomeOffice(homeOfficeIdentifier);
            // The home office's own transaction holds the record. When that transaction is
            // missing, homeOffice is set to null and updateReport will then show an empty table.
            Transaction t = zalrotroTrnXBRLHomeOffice.getHomeOfficeTransaction(homeOfficeIdentifier);
            if (t == null) {
                homeOffice = null;
            } else {
                homeOffice = t.getHomeOffice();
            }
        }
    }

    @Override
    public void displayPageE() throws Exception {
        super.displayPageE();
        if (homeOffice != null) {
            homeOfficeLink.setText(homeOffice.getFullAddressOneLine());
        } else {
            homeOfficeLink.setText("Home office");
        }
    }

    /**
     * Fetches every line recorded against the given home office from the API.
     */
    protected ArrayList<TransactionTransactionLine> getHomeOfficeTransactionsConst(String homeOfficeIdentifier) throws Exception {
        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
        return zalrotroAPI.getTransactionLineListByHomeOfficeConst(homeOfficeIdentifier);
    }

    @Override
    protected void updateReport() {
        try {
            sceneController.getZalrotroAPI();
            ArrayList<TransactionTransactionLine> hotrns = null;
            if (homeOffice != null) {
                hotrns = getHomeOfficeTransactionsConst(homeOfficeIdentifier);
            }
            // Copied into a final local because the lambda can only capture effectively final
            // variables, and hotrns is reassigned above.
            final ArrayList<TransactionTransactionLine> fhotrns = hotrns;
            Platform.runLater(() -> {
                // No home office means an empty table instead of lines left over from an earlier
                // load.
                if (fhotrns == null) {
                    transactionTransactionLineObservableList.clear();
                } else {
                    transactionTransactionLineObservableList.setAll(fhotrns);
                }
                // The totals are worked out in the same runnable, right after the list changes, so
                // they are added up from the new lines.
                updateTotalAmount();
                handleSuccess("Loaded");
            });
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    @FXML
    protected void removeSelectedTransactions() {
        try {
            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
            Set<TransactionTransactionLine> ttls = new HashSet<TransactionTransactionLine>();
            for (Iterator iterator = transactionTransactionLineTable.getSelectionModel().getSelectedItems().iterator(); iterator.hasNext();) {
                TransactionTransactionLine ttl = (TransactionTransactionLine) iterator.next();
                ttls.add(ttl);
            }
            if (ttls.isEmpty()) {
                throw new Exception("Error, no transactions selected.");
            }
            zalrotroAPI.removeHomeOfficeTransactions(homeOfficeIdentifier, ttls);
            transactionTransactionLineTable.getSelectionModel().clearSelection();
            updateReport();
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    /**
     * Returns true when any line of the transaction points to an activity statement whose status
     * is set and is none of the seven listed states: created, plus list, prefill and prelodge,
     * each complete or in progress. For example, "prefill_complete" moves on to the next line,
     * while any other non-null status returns true at once. A statement with no status counts as
     * not lodged.
     */
    private boolean lodgedActivityStatementIsChangedTransaction(Transaction transaction) {
        if (transaction == null) {
            return false;
        }
        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
        for (int i = 0; i < (transaction.getTransactionLineCount()); i++) {
            TransactionLine tl = transaction.getTransactionLine(i);
            String asNumber = tl.getActivityStatementNumber();
            if ((asNumber != null) && (!asNumber.isEmpty())) {
                ZalrotroTrnXBRL asTrn = null;
                try {
                    // A failed lookup is treated like a missing statement: asTrn stays null and
                    // the line is skipped.
                    asTrn = zalrotroAPI.getActivityStatement(asNumber);
                } catch (Exception ex) {
                    //not an error
                }
                if (asTrn != null) {
                    ActivityStatement as = asTrn.getActivityStatement();
                    if (as != null) {
                        String status = as.getSBRDocumentStatus();
                        if ((status != null) && (!status.equals("created")) && (!status.equals("list_complete")) && (!status.equals("list_in_progress")) && (!status.equals("prefill_complete")) && (!status.equals("prefill_in_progress")) && (!status.equals("prelodge_complete")) && (!status.equals("prelodge_in_progress"))) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Any line with a non-empty TPAR number makes this true, whatever the state of that report. A
     * transaction with no lines gives false.
     */
    private boolean anyTPARIsChangedTransaction(Transaction transaction) {
        if (transaction == null) {
            return false;
        }
        for (int i = 0; i < (transaction.getTransactionLineCount()); i++) {
            TransactionLine tl = transaction.getTransactionLine(i);
            String tparNumber = tl.getCounterpartyTPARNumber();
            if ((tparNumber != null) && (!tparNumber.isEmpty())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Any line with a non-empty super contribution identifier makes this true. Lines without one
     * are passed over.
     */
    private boolean anySuperContributionIsChangedTransaction(Transaction transaction) {
        if (transaction == null) {
            return false;
        }
        for (int i = 0; i < (transaction.getTransactionLineCount()); i++) {
            TransactionLine tl = transaction.getTransactionLine(i);
            String cscIdentifier = tl.getCounterpartySuperContributionIdentifier();
            if ((cscIdentifier != null) && (!cscIdentifier.isEmpty())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only the transaction's batch is checked, not its lines. A batch whose fetched status is
     * anything other than "created" counts as locked. A missing batch, a blank identifier, a
     * failed fetch or a null status counts as unlocked.
     */
    private boolean transactionBatchIsLocked(Transaction transaction) {
        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
        String trBi = null;
        if (transaction != null) {
            Batch b = transaction.getBatch();
            if (b != null) {
                trBi = b.getBatchIdentifier();
                if ((trBi != null) && (!trBi.isEmpty())) {
                    Transaction bt = null;
                    try {
                        bt = zalrotroAPI.getBatchTransaction(trBi);
                    } catch (Exception ex) {
                        //not an error
                    }
                    if (bt != null) {
                        String status = bt.getBatchStatus();
                        if ((status != null) && (!status.equals("created"))) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * The checks run in order and stop at the first failure, so a transaction that is both on a
     * TPAR and undated reports only the TPAR error. The checks for lodged, reported or locked
     * records come before the checks on dates, counterparty and accounts.
     */
    protected void validateTransactionTransaction(Transaction transaction) throws Exception {
        if (transaction == null) {
            throw new Exception("Error, transaction is null");
        }
        if (lodgedActivityStatementIsChangedTransaction(transaction)) {
            throw new Exception("Error, one of the modified lines is on a lodged Activity Statment.");
        }
        if (anyTPARIsChangedTransaction(transaction)) {
            throw new Exception("Error, one of the modified lines is on a TPAR.");
        }
        if (anySuperContributionIsChangedTransaction(transaction)) {
            throw new Exception("Error, one of the modified lines is on a super contribution.");
        }
        if (transactionBatchIsLocked(transaction)) {
            throw new Exception("Error, you cannot modify the transaction as it is on an authorised or lodged Batch.");
        }
        LocalDate ld = transaction.getTransactionDateAsDate();
        if (ld == null) {
            throw new Exception("Error, transaction date is blank or incorrect");
        }
        String counterpartyIdentifier = transaction.getCounterpartyIdentifier();
        if ((counterpartyIdentifier == null) || (counterpartyIdentifier.isEmpty())) {
            throw new Exception("Error, the transaction does not have a counterparty, select a counterparty");
        }
        // A line may lack an account only when it has a reconciliation number; otherwise the whole
        // transaction is rejected.
        for (int i = 0; i < transaction.getTransactionLineCount(); i++) {
            TransactionLine tl = transaction.getTransactionLine(i);
            String accountIdentifier = tl.getAccountIdentifier();
            if ((accountIdentifier == null) || (accountIdentifier.isEmpty())) {
                String recnum = tl.getReconciliationNumber();
                if ((recnum == null) || (recnum.isEmpty())) {
                    throw new Exception("Error a transaction line is missing an account");
                }
            }
        }
    }

    private void postSelectedTransactionsE() throws Exception {
    }

    @FXML
    private void postSelectedTransactions() {
        try {
            postSelectedTransactionsE();
            updateReport();
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    @Override
    protected Double addDouble(Double d1, Double d2) {
        if (d1 == null) return d2;
        if (d2 == null) return d1;
        return d1 + d2;
    }

    /**
     * Adds up only the lines that pass the filter, not all loaded lines. Each total starts at 0.0
     * and addDouble skips null figures, so no total is ever null. For example, full amounts of
     * 100.0 and null give a full total of 100.0. The apportioned total adds debit amounts and the
     * tax total adds debit provision amounts.
     */
    protected void updateTotalAmount() {
        Double totalAmount = 0.0;
        Double totalFullAmount = 0.0;
        Double totalProvisionAmount = 0.0;
        Double totalQuantity = 0.0;
        // Without a filtered list the label shows zeros for every total.
        if (filteredItems != null) {
            for (TransactionTransactionLine ttl : filteredItems) {
                totalAmount = addDouble(totalAmount, ttl.getDebitAmount());
                totalProvisionAmount = addDouble(totalProvisionAmount, ttl.getDebitProvisionAmount());
                totalQuantity = addDouble(totalQuantity, ttl.getDebitQuantity());
                totalFullAmount = addDouble(totalFullAmount, ttl.getDebitFullAmount());
            }
        }
        // The label is optional in the layout; without it the totals are worked out but not shown.
        if (total_label != null) {
            total_label.setText("Total displayed full amount: " + amountFormat.format(totalFullAmount) + " apportioned amount: " + amountFormat.format(totalAmount) + ", total tax: " + amountFormat.format(totalProvisionAmount) + ", total quantity " + quantityFormat.format(totalQuantity));
        }
    }

    /**
     * When the filter hides lines, the heading adds the last search text and a count. With 3 of 10
     * lines shown it ends with "(displaying 3 of 10)". With nothing hidden, only the business name
     * is added.
     */
    protected String getPdfHeading() {
        int filteredsize = filteredItems.size();
        int allsize = transactionTransactionLineObservableList.size();
        if (filteredsize < allsize) {
            return "Home office transaction list " + business.getBusinessLegalName() + ", filter: " + lastSearchTextStr + " (displaying " + filteredsize + " of " + allsize + ")";
        }
        return "Home office transaction list " + business.getBusinessLegalName();
    }

    protected String getPdfFileName() {
        // Joins the prefix straight onto the file-safe business name with no separator, whereas
        // the CSV name adds an underscore and an extension.
        return "Home_office_transaction_list" + sceneController.fileSafeString(business.getBusinessLegalName());
    }

    /**
     * Lays out a landscape page with ten columns measured in millimetres. Column 0 spans the full
     * 277 mm width for the heading. Columns 2 to 9 hold eight data fields side by side, the last
     * ending at 235 + 30 = 265 mm. Quantity and net amount are not printed.
     */
    public void pdfCurrentPage(boolean includeBlanks) throws Exception {
        ZalrotroPDFWrapper gpw = sceneController.createZalrotroPDFWrapper();
        gpw.addPDPageLandscape();
        gpw.setColumns(10);
        gpw.setColumnLeftPosAndWidthMM(0, 20, 277);
        gpw.setColumnLeftPosAndWidthMM(1, 20, 277);
        gpw.setColumnLeftPosAndWidthMM(2, 20, 20);
        gpw.setColumnLeftPosAndWidthMM(3, 40, 40);
        gpw.setColumnLeftPosAndWidthMM(4, 80, 40);
        gpw.setColumnLeftPosAndWidthMM(5, 120, 17);
        gpw.setColumnLeftPosAndWidthMM(6, 138, 17);
        gpw.setColumnLeftPosAndWidthMM(7, 155, 40);
        gpw.setColumnLeftPosAndWidthMM(8, 195, 40);
        gpw.setColumnLeftPosAndWidthMM(9, 235, 30);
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

        // The heading is drawn before the column headings.
        gpw.prepareString(0, getPdfHeading(), true);
        gpw.drawStrings(10.0);

        drawPDFColumnHeadings(gpw);

        // The callback is registered only after the first page's column headings are drawn, so
        // newPDFPageAdded repeats them on each later page without drawing them twice on the first.
        gpw.setAddPageCallback(this);

        // Rows come from sortedList, whereas the CSV export goes through the full observable list.
        for (TransactionTransactionLine ttl : sortedList) {
            gpw.prepareString(2, getTransactionDateColumnValue(ttl), true);
            gpw.prepareString(3, getCounterpartyColumnValue(ttl), true);
            gpw.prepareString(4, getCommentColumnValue(ttl), true);
            gpw.prepareString(5, getFullAmountColumnValue(ttl), true, "right");
            gpw.prepareString(6, getAmountColumnValue(ttl), true, "right");
            gpw.prepareString(7, getAccountColumnValue(ttl), true);
            gpw.prepareString(8, getProvisionColumnValue(ttl), true);
            gpw.prepareString(9, getProvisionAmountColumnValue(ttl), true, "right");

            gpw.drawStrings(5.0);
        }

        gpw.addFooter();
        File outputfile = sceneController.writeOpenPdfFile(getPdfFileName());
        // A null file means no output file was chosen, so this raises an error and nothing is
        // saved or opened.
        if (outputfile == null) {
            throw new Exception("Error, no output file selected");
        }
        gpw.savePdfReport(outputfile);
        sceneController.desktopOpen(outputfile);
    }

    /**
     * Switches the data columns to bold, draws the table's own column titles, then goes back to
     * the light font so the following rows print normally. The titles come from the JavaFX
     * columns, so renaming a column in the layout renames it in the PDF too.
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

        gpw.prepareString(2, transactionDateColumn.getText(), true);
        gpw.prepareString(3, transactionCounterpartyColumn.getText(), true);
        gpw.prepareString(4, transactionCommentColumn.getText(), true);
        gpw.prepareString(5, fullAmountColumn.getText(), true, "right");
        gpw.prepareString(6, amountColumn.getText(), true, "right");
        gpw.prepareString(7, accountColumn.getText(), true);
        gpw.prepareString(8, provisionColumn.getText(), true);
        gpw.prepareString(9, taxAmountColumn.getText(), true, "right");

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
        try {
            // Without blank rows; errors from building or saving the PDF are reported rather than
            // thrown.
            pdfCurrentPage(false);
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    @Override
    public void pdfCurrentPageWithBlanks() {
        try {
            // Same export with the blanks flag set; errors are reported the same way.
            pdfCurrentPage(true);
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    @Override
    public void csvCurrentPage() {
        try {
            String saveFileName = "Home_office_transaction_list_" + sceneController.fileSafeString(business.getBusinessLegalName()) + ".csv";
            File file = sceneController.writeOpenCsvFile(saveFileName);
            FileWriter fileWriter = new FileWriter(file);
            CSVWriter w = new CSVWriter(fileWriter);
            try {
                // The array is reused for every row; writeNext writes out its contents straight
                // away, so overwriting it for the next line does not change rows already written.
                String[] nextLine = new String[9];
                nextLine[0] = transactionDateColumn.getText();
                nextLine[1] = transactionCounterpartyColumn.getText();
                nextLine[2] = transactionCommentColumn.getText();
                nextLine[3] = fullAmountColumn.getText();
                nextLine[4] = amountColumn.getText();
                nextLine[5] = accountColumn.getText();
                nextLine[6] = provisionColumn.getText();
                nextLine[7] = taxAmountColumn.getText();
                nextLine[8] = quantityColumn.getText();
                w.writeNext(nextLine);

                for (TransactionTransactionLine ttl : transactionTransactionLineObservableList) {
                    nextLine[0] = getTransactionDateColumnValue(ttl);
                    nextLine[1] = getCounterpartyColumnValue(ttl);
                    nextLine[2] = getCommentColumnValue(ttl);
                    nextLine[3] = getFullAmountColumnValue(ttl);
                    nextLine[4] = getAmountColumnValue(ttl);
                    nextLine[5] = getAccountColumnValue(ttl);
                    nextLine[6] = getProvisionColumnValue(ttl);
                    nextLine[7] = getProvisionAmountColumnValue(ttl);
                    nextLine[8] = getQuantityColumnValue(ttl);
                    w.writeNext(nextLine);
                }
            } finally {
                // The writer is flushed and closed even if a row fails. The file is opened on the
                // desktop only after the whole write succeeds.
                w.flush();
                w.close();
            }
            sceneController.desktopOpen(file);
        } catch (Exception ex) {
            handleError(ex);
        }
        // The lock timeout is restarted whether or not the export succeeded, and any failure while
        // restarting it is ignored.
        if (sceneController != null) {
            try {
                sceneController.restartLockTimeout();
            } catch (Exception ex2) {
                //nothing
            }
        }
    }
}
