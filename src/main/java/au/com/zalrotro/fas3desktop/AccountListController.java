/*
 * A JavaFX page controller that lists a business's accounts in a sortable, filterable,
 * multi-select table and can open, delete and export them. loadPage fetches the business and the
 * account XBRL set from ZalrotroAPI. displayPageE then copies that set's transactions into
 * transactionObservableList, so loadPage must run first. That list feeds filteredItems, which
 * feeds sortedList, which is the table's item list; the search methods only change the filter
 * predicate. PDF export walks the filtered rows, while CSV export writes every row with extra
 * columns, both resolving provision names from a separate provision XBRL set.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Account;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.trn.TransactionLine;
import au.com.zalrotro.widget.ZalrotroPDFWrapper;
import au.com.zalrotro.widget.ZalrotroPDFWrapperNewPageCallback;

import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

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

/**
 * Implements the PDF new-page callback so the wrapper can ask this controller to redraw the column
 * headings whenever the report spills onto another page.
 */
public class AccountListController extends ZalrotroAbstractController implements ZalrotroPDFWrapperNewPageCallback {

    @FXML
    protected Hyperlink usersName;

    @FXML
    protected Hyperlink businessName;

    @FXML
    protected Hyperlink editlink;

    @FXML
    protected Label newarrow;

    @FXML
    protected TableView accountTable;

    @FXML
    protected TableColumn accountName;

    @FXML
    protected TableColumn accountDescription;

    @FXML
    protected TableColumn accountClassificationReference;

    @FXML
    protected TableColumn accountActive;

    @FXML
    protected TableColumn accountDefaultProvisionIdentifier;

    @FXML
    protected TableColumn accountApplySuper;

    @FXML
    protected TableColumn accountApplyLeave;

    /**
     * Set in loadPage from the API's account XBRL; displayPageE reads both the breadcrumb's
     * account name and the table rows from it, and when it is null the table is emptied.
     */
    protected ZalrotroTrnXBRL zalrotroTrnXBRL = null;

    protected Account account;

    protected String accountIdentifier;

    /**
     * Backing list for the table; its contents are replaced in place rather than the object being
     * swapped, so the filtered and sorted wrappers built on it in initialize stay attached.
     */
    protected ObservableList<Transaction> transactionObservableList;

    protected FilteredList<Transaction> filteredItems;

    protected SortedList<Transaction> sortedList;

    protected Business business;

    /**
     * Search text most recently applied to the filter; the search methods compare against it to
     * skip redundant refiltering, and the PDF heading quotes it.
     */
    protected String lastSearchTextStr;

    @Override
    public void initialize() {
        super.initialize();

        // Double-clicking a filled row opens AccountEdit for that row's account, taking the
        // identifier from the Account on the first transaction line. Double-clicking the empty
        // area below the data falls through to gotoAccountNew and opens a blank edit page.
        accountTable.setRowFactory(tableView -> {
            final TableRow<Transaction> row = new TableRow<>();
            row.setOnMouseClicked(event -> {
                if (event.getClickCount() == 2) {
                    if (!row.isEmpty()) {
                        Transaction transaction = row.getItem();
                        if (transaction != null) {
                            // Each link in the chain transaction, first line, account is checked
                            // separately so the error names the exact step that came back null.
                            TransactionLine line = transaction.getFirstTransactionLine();
                            if (line != null) {
                                Account account = line.getAccount();
                                if (account != null) {
                                    try {
                                        HashMap<String, String> params = new HashMap<>();
                                        params.put("accountIdentifier", account.getAccountIdentifier());
                                        sceneController.displayPage("AccountEdit.fxml", params);
                                    } catch ( Exception e ) {
                                        handleError(e);
                                    }
                                } else {
                                    handleError("Error, could not get account.");
                                }
                            } else {
                                handleError("Error, could not get account transaction line.");
                            }
                        } else {
                            handleError("Error, could not get account transaction.");
                        }
                    } else {
                        gotoAccountNew();
                    }
                }
            });
            return row;
        });

        // The provision column's cell value is a provision identifier, and this cell factory swaps
        // it for the provision's name by asking ZalrotroAPI on every cell update.
        accountDefaultProvisionIdentifier.setCellFactory(new Callback<TableColumn<Transaction, String>, TableCell<Transaction, String>>() {
            @Override
            public TableCell call(final TableColumn<Transaction, String> param) {
                final TableCell<Transaction, String> cell = new TableCell<Transaction, String>() {
                    @Override
                    public void updateItem(String item, boolean empty) {
                        super.updateItem(item, empty);
                        // Cells are reused as the table scrolls, so both graphic and text are
                        // reset on each update and nothing from a previously shown row lingers.
                        setGraphic(null);
                        if (empty) {
                            setText(null);
                        } else {
                            boolean isset = false;
                            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
                            // The cell stays blank if the identifier is null or empty or the API
                            // is not available.
                            if ((item != null ) && ! item.isEmpty() && (zalrotroAPI != null)) {
                                try {
                                    Transaction provisionTransaction = zalrotroAPI.getProvisionTransaction(item);
                                    if (provisionTransaction != null) {
                                        setText(provisionTransaction.getProvisionName());
                                        isset = true;
                                    }
                                } catch (Exception e) {
                                    // We should have a log of this at least
                                }
                            }
                            // Covers both a lookup that finds nothing and one that throws, so a
                            // reused cell never keeps the previous row's provision name.
                            if (! isset) setText(null);
                        }
                    }
                };
                return cell;
            }
        });

        // Multiple selection lets deleteSelectedAccounts remove several accounts in one call.
        accountTable.getSelectionModel().setSelectionMode(
                SelectionMode.MULTIPLE
        );

        this.transactionObservableList = FXCollections.observableArrayList();
        // The predicate starts by accepting every row; updateFilter replaces it later. Because
        // sortedList's comparator is bound to the table's, clicking a header re-sorts the visible
        // rows without touching the backing list.
        filteredItems = new FilteredList<Transaction>(this.transactionObservableList, p -> true);
        sortedList = new SortedList<Transaction>(filteredItems);
        sortedList.comparatorProperty().bind(accountTable.comparatorProperty());
        accountTable.setItems(sortedList);

        // Default ordering is by the account name column when the page first opens.
        accountTable.getSortOrder().setAll(accountName);

    }

    @FXML
    public void gotoBusinessMenu() {
        try {
            sceneController.displayPage("BusinessMenu.fxml",null);
        } catch (Exception e) {
            handleError(e);
        }
    }

    @Override
    public void displayPageE() throws Exception {

        super.displayPageE();

        // Everything below needs the scene controller for names, navigation and the API.
        if (sceneController == null) throw new Exception("Scene controller is required");

        usersName.setText(sceneController.getFASIdentityFullName());

        if (this.business == null) {
            businessName.setText("Business master file info is missing");
        } else {
            businessName.setText(business.getBusinessPreferredName());
        }

        String accountName = null;

        String accountIdentifier = null;
        // params is null when the page was opened without arguments, and the edit link is then
        // hidden.
        if (this.params != null) {
            accountIdentifier = this.params.get("accountIdentifier");
            // The identifier is turned into a display name only when the account XBRL set was
            // loaded; otherwise the fallback label below is used.
            if ((zalrotroTrnXBRL != null) && (accountIdentifier != null) && !accountIdentifier.isEmpty()) {
                if (zalrotroTrnXBRL != null) {
                    Transaction accountTransaction = zalrotroTrnXBRL.getAccountTransaction(accountIdentifier);
                    if (accountTransaction != null) {
                        accountName = accountTransaction.getAccountName();
                    }
                }
            }
        }

        // Ensures the edit link always has some text, even for an identifier that matched no
        // account.
        if ((accountName == null) || accountName.isEmpty()) {
            accountName = "Edit account";
        }

        if ((accountIdentifier == null) || accountIdentifier.isEmpty()) {
            // setManaged(false) as well as setVisible(false) removes the link and arrow from
            // layout, so the breadcrumb closes up instead of leaving a gap.
            editlink.setVisible(false);
            editlink.setManaged(false);
            newarrow.setVisible(false);
            newarrow.setManaged(false);
        } else {
            editlink.setText(accountName);
            editlink.setVisible(true);
            editlink.setManaged(true);
            newarrow.setVisible(true);
            newarrow.setManaged(true);

        }

        ObservableList<Transaction> transactionList = null;

        if (this.zalrotroTrnXBRL != null) {
            ArrayList<Transaction> transactionArrayList = this.zalrotroTrnXBRL.getBusiness().getTransactionArrayList();
            if (transactionArrayList != null) {
                transactionList = FXCollections.observableList(transactionArrayList);
            }
        }

        // When there is no data the list is cleared so rows from an earlier display do not remain;
        // otherwise setAll replaces the contents in one change.
        if (transactionList == null) {
            transactionObservableList.clear();
        } else {
            transactionObservableList.setAll(transactionList);
        }

    }

    @Override
    public void loadPage(FAS3Desktop.SceneController sceneController, Map<String,String> params) throws Exception {

        super.loadPage(sceneController, params);

        if (this.sceneController == null) throw new Exception("Scene controller is required");

        ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();

        // Cached for the PDF heading and file name and for the business name label shown in
        // displayPageE.
        this.business = zalrotroAPI.getBusiness();

        // The account XBRL set, whose business's transaction list becomes the table rows.
        this.zalrotroTrnXBRL = zalrotroAPI.getZalrotroTrnXBRLAccount();

    }

    @FXML
    public void deleteSelectedAccounts () {

        // Shows a status message straight away; handleSuccess or handleError replaces it once the
        // outcome is known.
        this.handleUpdate("Deleting...");

        try {

            // Copies the selection on the FX thread; the worker thread and the later removeAll use
            // this snapshot, not the selection model's own list, which changes as rows are
            // removed.
            ObservableList<Transaction> selectedAccountTransactions = FXCollections.observableArrayList(accountTable.getSelectionModel().getSelectedItems());

            // An empty selection is reported and returns before any thread is started.
            if ((selectedAccountTransactions == null) || selectedAccountTransactions.isEmpty()) {
                handleError("Error, there are no selected accounts to delete.");
                return;
            }

            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();

            if (zalrotroAPI == null) throw new Exception("Error, zalrotro api is null");

            // The delete call runs on a worker thread so the UI stays responsive. The identifiers
            // are read from the copy of the selection inside that thread, and list and UI updates
            // go back through Platform.runLater.
            new Thread(() -> {

                // A set, so two selected rows carrying the same account identifier cause only one
                // delete request.
                Set<String> identifiers = new HashSet<String>();
                for (Transaction t : selectedAccountTransactions) {
                    identifiers.add(t.getAccountIdentifier());
                }
                try {
                    zalrotroAPI.deleteSelectedAccounts(identifiers);
                    Platform.runLater(() -> {

                        // Runs only after the API call returns without throwing; removing from the
                        // backing list also updates the filtered and sorted views.
                        transactionObservableList.removeAll(selectedAccountTransactions);

                        handleSuccess("Deleted");

                    });
                } catch (Exception e) {
                    // Failures from the worker thread are shown on the FX thread like every other
                    // error.
                    Platform.runLater(() -> handleError(e));
                }

            }).start();


        } catch (Exception e) {
            // Catches failures raised before the thread starts, such as the null-API exception
            // above.
            handleError(e);
        }

    }

    @FXML
    protected void gotoAccountNew() {
        // A null identifier makes gotoAccountEdit open the edit page with no parameters, meaning a
        // new account.
        this.gotoAccountEdit(null);
    }

    @FXML
    protected void gotoAccountEdit() {
        // Reuses the identifier this page was opened with, so the breadcrumb link returns to that
        // account.
        if (this.params != null) {
            this.gotoAccountEdit(this.params.get("accountIdentifier"));
        } else {
            this.gotoAccountEdit(null);
        }
    }

    protected void gotoAccountEdit(String accountIdentifier) {
        try {
            // An empty identifier is treated like null and opens a blank edit page.
            if ((accountIdentifier != null) && !accountIdentifier.isEmpty()) {
                HashMap<String, String> params = new HashMap<>();
                params.put("accountIdentifier", accountIdentifier);
                sceneController.displayPage("AccountEdit.fxml", params);
            } else {
                sceneController.displayPage("AccountEdit.fxml", null);
            }
        } catch ( Exception e ) {
            handleError(e);
        }
    }

    protected String getPdfHeading() {
        // For example, with the search "cash" matching 3 of 10 accounts, the heading becomes
        // "Account list <legal name>, filter: cash (displaying 3 of 10)"; with no rows hidden only
        // the name is shown.
        int filteredsize = filteredItems.size();
        int allsize = transactionObservableList.size();
        if (filteredsize < allsize) {
            return "Account list " + business.getBusinessLegalName() + ", filter: " + this.lastSearchTextStr + " (displaying " + filteredsize + " of " + allsize + ")";
        } else {
            return "Account list " + business.getBusinessLegalName();
        }
    }

    protected String getPdfFileName() {
        // The same base name serves both the PDF and the CSV export, passed through
        // fileSafeString.
        return "Account_list_" + sceneController.fileSafeString(business.getBusinessLegalName());
    }

    public void pdfCurrentPage (boolean includeBlanks) throws Exception {

        ZalrotroPDFWrapper gpw = sceneController.createZalrotroPDFWrapper();

        gpw.addPDPage();

        // Column 0 spans the full 180 mm from 20 mm and carries the heading. Columns 2 to 8 tile
        // the same width: 20+40=60, 60+40=100, 100+20=120, 120+15=135, 135+35=170, 170+15=185 and
        // 185+15=200.
        gpw.setColumns(9);

        gpw.setColumnLeftPosAndWidthMM(0, 20.0, 180.0);
        gpw.setColumnLeftPosAndWidthMM(1, 20.0, 180.0);
        gpw.setColumnLeftPosAndWidthMM(2, 20.0, 40.0);
        gpw.setColumnLeftPosAndWidthMM(3, 60.0, 40.0);
        gpw.setColumnLeftPosAndWidthMM(4, 100.0, 20.0);
        gpw.setColumnLeftPosAndWidthMM(5, 120.0, 15.0);
        gpw.setColumnLeftPosAndWidthMM(6, 135.0, 35.0);
        gpw.setColumnLeftPosAndWidthMM(7, 170.0, 15.0);
        gpw.setColumnLeftPosAndWidthMM(8, 185.0, 15.0);

        // Column 0 is bold for the report heading; the data columns start light and
        // drawPDFColumnHeadings makes them bold only for the header line.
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
        gpw.drawStrings(Double.valueOf(10));

        // The first page's column headings are drawn here; the callback registered next draws them
        // on each page the wrapper adds later.
        drawPDFColumnHeadings(gpw);

        gpw.setAddPageCallback(this);

        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
        // Provision names come from the separate provision XBRL set here, not from the per-cell
        // API lookup the table uses.
        ZalrotroTrnXBRL provisions = zalrotroAPI.getZalrotroTrnXBRLProvision();

        // Rows come from the filtered list, so the table's current sort order is not applied here.
        for (Transaction t : filteredItems ) {

            gpw.prepareString(2, t.getAccountName(), true);
            gpw.prepareString(3, t.getAccountDescription(), true);
            gpw.prepareString(4, t.getAccountClassificationReference(), true);
            gpw.prepareString(5, t.getAccountActive(), true);
            String provisionIdentifier = t.getAccountDefaultProvisionIdentifier();
            // When there is no identifier, no provision set, or no match, column 6 gets no string
            // for that row.
            if ((provisionIdentifier != null) && !provisionIdentifier.isEmpty() && (provisions != null)) {
                Transaction provisionTransaction = provisions.getProvisionTransaction(provisionIdentifier);
                if (provisionTransaction != null) {
                    gpw.prepareString(6, provisionTransaction.getProvisionName(), true);
                }
            }
            gpw.prepareString(7, t.getAccountApplySuper(), true);
            gpw.prepareString(8, t.getAccountApplyLeave(), true);

            gpw.drawStrings(Double.valueOf(5));

        }

        gpw.addFooter();

        // Asks the scene controller for an output file; a null result means none was chosen, and
        // the wrappers below report the thrown exception through handleError.
        File outputfile = sceneController.writeOpenPdfFile(getPdfFileName());

        if (outputfile == null) throw new Exception("Error, no output file selected");

        gpw.savePdfReport(outputfile);

        sceneController.desktopOpen(outputfile);

    }

    /**
     * Switches columns 2 to 8 to bold, writes one line of the table column titles, then restores
     * the light font so the data rows drawn afterwards are not bold. The titles are read from the
     * TableColumns, so renaming a column also renames it in the PDF.
     */
    private void drawPDFColumnHeadings(ZalrotroPDFWrapper gpw) throws Exception {

        gpw.setColumnFont(2, gpw.muliBoldFont);
        gpw.setColumnFont(3, gpw.muliBoldFont);
        gpw.setColumnFont(4, gpw.muliBoldFont);
        gpw.setColumnFont(5, gpw.muliBoldFont);
        gpw.setColumnFont(6, gpw.muliBoldFont);
        gpw.setColumnFont(7, gpw.muliBoldFont);
        gpw.setColumnFont(8, gpw.muliBoldFont);

        gpw.prepareString(2, accountName.getText(), true);
        gpw.prepareString(3, accountDescription.getText(), true);
        gpw.prepareString(4, accountClassificationReference.getText(), true);
        gpw.prepareString(5, accountActive.getText(), true);
        gpw.prepareString(6, accountDefaultProvisionIdentifier.getText(), true);
        gpw.prepareString(7, accountApplySuper.getText(), true);
        gpw.prepareString(8, accountApplyLeave.getText(), true);
        gpw.drawStrings(Double.valueOf(5));

        gpw.setColumnFont(2, gpw.muliLightFont);
        gpw.setColumnFont(3, gpw.muliLightFont);
        gpw.setColumnFont(4, gpw.muliLightFont);
        gpw.setColumnFont(5, gpw.muliLightFont);
        gpw.setColumnFont(6, gpw.muliLightFont);
        gpw.setColumnFont(7, gpw.muliLightFont);
        gpw.setColumnFont(8, gpw.muliLightFont);

    }

    @Override
    public void newPDFPageAdded (ZalrotroPDFWrapper gpw) throws Exception {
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

            String saveFileName = getPdfFileName();

            File file = sceneController.writeOpenCsvFile(saveFileName);

            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
            ZalrotroTrnXBRL provisions = zalrotroAPI.getZalrotroTrnXBRLProvision();

            FileWriter fileWriter = new FileWriter(file);
            CSVWriter csvWriter = new CSVWriter(fileWriter);

            try {

                // One array is reused for the header and every row, so each field has to be set
                // before each writeNext.
                String[] nextLine = new String[12];

                // Header cells mix the table's column titles with fixed labels for the columns the
                // table lacks.
                nextLine[0] = "Account ID";
                nextLine[1] = this.accountName.getText();
                nextLine[2] = this.accountDescription.getText();
                nextLine[3] = this.accountClassificationReference.getText();
                nextLine[4] = this.accountActive.getText();
                nextLine[5] = "Default provision ID";
                nextLine[6] = this.accountDefaultProvisionIdentifier.getText();
                nextLine[7] = "Rate";
                nextLine[8] = "Normal rate multiplier";
                nextLine[9] = "Payment deduction type";
                nextLine[10] = this.accountApplySuper.getText();
                nextLine[11] = this.accountApplyLeave.getText();

                csvWriter.writeNext(nextLine);

                for (Transaction t: transactionObservableList) {

                    nextLine[0] = t.getAccountIdentifier();
                    nextLine[1] = t.getAccountName();
                    nextLine[2] = t.getAccountDescription();
                    nextLine[3] = t.getAccountClassificationReference();
                    nextLine[4] = t.getAccountActive();

                    String provisionIdentifier = t.getAccountDefaultProvisionIdentifier();
                    nextLine[5] = provisionIdentifier;

                    // Reset for every row so an account without a provision does not repeat the
                    // previous row's provision name.
                    nextLine[6] = null;

                    if ((provisionIdentifier != null) && !provisionIdentifier.isEmpty() && (provisions != null)) {
                        Transaction provisionTransaction = provisions.getProvisionTransaction(provisionIdentifier);
                        if (provisionTransaction != null) {
                            nextLine[6] = provisionTransaction.getProvisionName();
                        }
                    };

                    nextLine[7] = t.getAccountRate();
                    nextLine[8] = t.getAccountNormalRateMultiplier();
                    nextLine[9] = t.getAccountPaymentDeductionType();
                    nextLine[10] = t.getAccountApplySuper();
                    nextLine[11] = t.getAccountApplyLeave();

                    csvWriter.writeNext(nextLine);

                }

            } finally {
                // Runs even if a row fails, so the writer is flushed and closed before the error
                // is reported.
                csvWriter.flush();
                csvWriter.close();
            }

            // Opened only after the file is closed and the whole export succeeded.
            sceneController.desktopOpen(file);

        } catch (Exception e) {
            handleError(e);
        }
    }

    @Override
    /**
     * Texts searching.
     * @return true if text found
     */
    public boolean searchForText(String searchTextStr) {
        // Refilters only when the text really changed, treating null as a distinct value. For
        // example, searching "cash" twice runs updateFilter once, so the filtered warning is not
        // repeated; the result is whether any rows are visible.
        if (
                ((searchTextStr == null) && (lastSearchTextStr != null)) ||
                        ((searchTextStr != null) && (lastSearchTextStr == null)) ||
                        ((lastSearchTextStr != null) && (searchTextStr != null) && (!lastSearchTextStr.equals(searchTextStr)))
                ) {
            lastSearchTextStr = searchTextStr;
            updateFilter(searchTextStr);
        }
        return !filteredItems.isEmpty();
    }

    @Override
    public boolean searchForTextBack(String searchTextStr) {
        // Same logic as searchForText; because searching filters the table rather than stepping
        // between matches, direction makes no difference.
        if (
                ((searchTextStr == null) && (lastSearchTextStr != null)) ||
                        ((searchTextStr != null) && (lastSearchTextStr == null)) ||
                        ((lastSearchTextStr != null) && (searchTextStr != null) && (!lastSearchTextStr.equals(searchTextStr)))
                ) {
            lastSearchTextStr = searchTextStr;
            updateFilter(searchTextStr);
        }
        return !filteredItems.isEmpty();
    }

    /**
     * Case-insensitive substring match on the account name of the transaction's Account object;
     * for example "CASH" matches "Petty cash". Null or empty text shows every row, and a
     * transaction without an Account never matches a non-empty search.
     */
    public void updateFilter (String newValue) {

        filteredItems.setPredicate(transaction -> {

            if (transaction == null) return false;

            if (newValue == null || newValue.isEmpty()) {
                return true;
            }

            Account account = transaction.getAccount();

            if (account != null) {

                String lowerCase = newValue.toLowerCase();

                String test = account.getAccountName();

                if (test != null) {
                    test = test.toLowerCase();
                    if (test.contains(lowerCase)) {
                        return true;
                    }
                }

            }

            return false;

        });

        // Warns only when some rows are hidden; clearing the search shows all rows and posts no
        // message.
        int filteredsize = filteredItems.size();
        int allsize = transactionObservableList.size();
        if (filteredsize < allsize) {
            handleWarning("Results are filtered, " + filteredsize + " results displayed of " + allsize );
        }



    }

}
