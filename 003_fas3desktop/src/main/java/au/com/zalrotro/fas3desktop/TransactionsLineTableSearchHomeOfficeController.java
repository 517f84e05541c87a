/*
 * Searches transaction lines for one required account, narrowed by a date range, counterparty,
 * provision and the nav bar's search text, so the user can pick lines and add them to the current
 * home office. displayPageE fills the three filter lists and seeds the date range. updateReport
 * reads the filters on the JavaFX thread, disables them as a busy flag, and loads on a worker
 * thread. Results, refreshed filter lists and re-enabled filters then reach the UI through
 * Platform.runLater in that order. addSelectedTransactions sends the selection to the API and
 * reruns the same search.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.widget.ZalrotroLabelComboAutocomplete;
import au.com.zalrotro.widget.ZalrotroLabelDate;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.TableRow;
import javafx.util.Pair;

public class TransactionsLineTableSearchHomeOfficeController extends TransactionsLineTableHomeOfficeController {

    @FXML
    protected ZalrotroLabelDate filterFromDate;
    @FXML
    protected ZalrotroLabelDate filterToDate;
    @FXML
    protected ZalrotroLabelComboAutocomplete filterCounterpartyIdentifier;
    @FXML
    protected ZalrotroLabelComboAutocomplete filterAccountIdentifier;
    @FXML
    protected ZalrotroLabelComboAutocomplete filterProvisionIdentifier;

    /**
     * Filter values used by the most recent successful loadReport, set on the worker thread.
     */
    protected LocalDate lastFromDate;
    protected LocalDate lastToDate;
    protected String lastCounterpartyIdentifier;
    protected String lastAccountIdentifier;
    protected String lastProvisionIdentifier;

    /**
     * Lines returned by the last loadReport; displayReport copies them into the table's observable
     * list.
     */
    protected List<Transaction.TransactionTransactionLine> reportTransactionLines;

    public TransactionsLineTableSearchHomeOfficeController() throws Exception {
        super();
    }

    @Override
    protected void initialiseTableRow() {
        // Colours each row by whether its line's home office identifier matches this page's home
        // office. Double-clicking a non-empty row opens that line's transaction for editing.
        transactionTransactionLineTable.setRowFactory(tv -> {
            TableRow<Transaction.TransactionTransactionLine> row = new TableRow<Transaction.TransactionTransactionLine>() {
                @Override
                protected final void updateItem(Transaction.TransactionTransactionLine item, boolean empty) {
                    super.updateItem(item, empty);
                    // Empty rows (null item) keep whatever style classes the reused row already
                    // had.
                    if (item != null) {
                        String hoi = item.getHomeOfficeIdentifier();
                        if (hoi != null) {
                            // A line from this home office gets "ours" and loses "other"; a line
                            // from a different home office gets the reverse. A line with no home
                            // office loses both.
                            if ((homeOfficeIdentifier != null) && (homeOfficeIdentifier.equals(hoi))) {
                                this.getStyleClass().add("ours");
                                this.getStyleClass().removeAll(new String[] { "other" });
                            } else {
                                this.getStyleClass().add("other");
                                this.getStyleClass().removeAll(new String[] { "ours" });
                            }
                        } else {
                            this.getStyleClass().removeAll(new String[] { "ours" });
                            this.getStyleClass().removeAll(new String[] { "other" });
                        }
                    }
                }

            };

            row.setOnMouseClicked(event -> {
                if (event.getClickCount() == 2 && (!row.isEmpty())) {
                    gotoTransactionEdit((Transaction.TransactionTransactionLine) row.getItem());
                }
                // Any click, not just a double-click, counts as activity and restarts the lock
                // timeout.
                if (sceneController != null) {
                    try {
                        sceneController.restartLockTimeout();
                    } catch (Exception exception) {
                        // Failure to restart the lock timeout is ignored.
                    }
                }
            });
            return row;
        });
    }

    // -------------- Nav Bar methods

    @FXML
    public void gotoHomeOfficeTransactions() {
        try {
            // Returns to the home office's own transaction list, so the identifier must be set;
            // otherwise handleError reports the failure and no page change happens.
            if ((homeOfficeIdentifier == null) || (homeOfficeIdentifier.isEmpty())) {
                throw new Exception ("Home office identifier not set.");
            }

            Map<String, String> params = new HashMap<String, String>();
            params.put("homeOfficeIdentifier", homeOfficeIdentifier);
            if (transactionNumber != null) {
                params.put("transactionNumber", transactionNumber);
            }
            sceneController.displayPage("TransactionsLineTableHomeOffice.fxml", params);

        } catch (Exception e) {
            handleError(e);
        }
    }

    // ------------------- Display page methods
    
    @Override
    public void displayPageE() throws Exception {
        // The superclass is run first, presumably so homeOffice, business and the account,
        // counterparty and provision lists are ready for the steps below.
        super.displayPageE();

        displayAccountList();
        displayCounterpartyList();
        displayProvisionList();

        LocalDate startDate = null;
        LocalDate endDate = null;
        
        if (homeOffice != null) {
            LocalDate tmp = homeOffice.getHomeOfficeStartDateAsDate();
            if (tmp != null) {
                startDate = tmp;
            }
            tmp = homeOffice.getHomeOfficeEndDateAsDate();
            if (tmp != null) {
                endDate = tmp;
            }
        }

        // Each end of the range falls back separately: home office dates first, then the business
        // ledger dates, then the current calendar month.
        if ((startDate == null) && (business != null)) {
            startDate = business.getLedgerStartDateAsDate();
        }
        if ((endDate == null) && (business != null)) {
            endDate = business.getLedgerEndDateAsDate();
        }
        
        if (startDate == null) {
            startDate = LocalDate.now().withDayOfMonth(1);
        }
        if (endDate == null) {
            // End of the current month: for a day in a 30-day month, the 1st plus one month minus
            // one day gives the 30th.
            endDate = LocalDate.now().withDayOfMonth(1).plusMonths(1).minusDays(1);
        }
        // If start is equal to or after end, start becomes the 1st of end's month. For example,
        // start on the 25th and end on the 10th gives the 1st to the 10th. If end is itself a 1st,
        // start equals end.
        if (! startDate.isBefore(endDate)) {
            startDate = endDate.withDayOfMonth(1);
        }

        filterFromDate.setLocalDate(startDate);
        filterToDate.setLocalDate(endDate);

    }

    // ---------------------- View Controller methods
    
    protected void disableFilters() {
        if (filterFromDate != null) {
            filterFromDate.disableZalrotroXBRL();
        }
        filterToDate.disableZalrotroXBRL();
        filterCounterpartyIdentifier.disableZalrotroXBRL();
        if (filterProvisionIdentifier != null) {
            filterProvisionIdentifier.disableZalrotroXBRL();
        }
    }

    protected void enableFilters() {
        if (filterFromDate != null) {
            filterFromDate.enableZalrotroXBRL();
        }
        filterToDate.enableZalrotroXBRL();
        filterCounterpartyIdentifier.enableZalrotroXBRL();
        if (filterProvisionIdentifier != null) {
            filterProvisionIdentifier.enableZalrotroXBRL();
        }
    }
    
    protected String getFilterCounterpartyIdentifier() {
        return filterCounterpartyIdentifier.getZalrotroElementValue();
    }
    
    protected String getFilterProvisionIdentifier() {
        if (filterProvisionIdentifier == null) {
            return null;
        }
        return filterProvisionIdentifier.getZalrotroElementValue();
    }

    protected String getFilterDivisionIdentifier() {
        return null;    // Needs implementing for overriding
    }
    
    protected String getFilterJobIdentifier() {
        return null;    // Needs implementing for overriding
    }
    
    /**
     * Returns null when the page has no from-date widget. An empty widget falls back to the 1st of
     * maxDate's month, or of the current month when maxDate is null too.
     */
    protected LocalDate getFromDate(LocalDate maxDate) {
        if (filterFromDate == null) {
            return null;
        }
        LocalDate fromDate = filterFromDate.getLocalDate();
        if (fromDate == null) {
            if (maxDate == null) {
                maxDate = LocalDate.now();
            }
            fromDate = maxDate.withDayOfMonth(1);
        }
        return fromDate;
    }

    /**
     * An empty to-date widget yields the last day of the current month, by the same
     * first-of-month, plus-one-month, minus-one-day steps as displayPageE.
     */
    protected LocalDate getToDate() {
        LocalDate toDate = filterToDate.getLocalDate();
        if (toDate == null) {
            toDate = LocalDate.now();
            toDate = toDate.withDayOfMonth(1);
            toDate = toDate.plusMonths(1);
            toDate = toDate.minusDays(1);
        }
        return toDate;
    }

    /**
     * Runs on updateReport's worker thread, so it must not touch JavaFX nodes. It only calls the
     * API and records the filters it used. The two trailing nulls are passed as fixed arguments to
     * the API call.
     */
    protected void loadReport(String accountIdentifier, String searchText, LocalDate fromDate, LocalDate toDate, String counterpartyIdentifier, String provisionIdentifier) throws Exception {
        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
        reportTransactionLines = zalrotroAPI.getTransactionLineListByAccountConst(accountIdentifier, searchText, fromDate, toDate, counterpartyIdentifier, provisionIdentifier, null, null);
        lastSearchTextStr = searchText;
        lastFromDate = fromDate;
        lastToDate = toDate;
        lastCounterpartyIdentifier = counterpartyIdentifier;
        lastProvisionIdentifier = provisionIdentifier;
    }

    /**
     * Must run on the JavaFX thread; updateReport calls it through Platform.runLater once
     * loadReport has filled reportTransactionLines.
     */
    protected void displayReport() throws Exception {
        transactionTransactionLineObservableList.setAll(reportTransactionLines);
        transactionTransactionLineTable.refresh();
        updateTotalAmount();
    }

    @Override
    @FXML
    protected void updateReport() {
        try {
            String accountIdentifier = filterAccountIdentifier.getZalrotroElementValue();
            // A missing account throws into the outer catch, which reports the error and
            // re-enables the filters.
            if ((accountIdentifier == null) || (accountIdentifier.isEmpty())) {
                throw new Exception("Error account is required");
            }
            if (filterToDate.getDisableZalrotroXBRL()) {
                // Prevent second update while already updating
                return;
            }

            disableFilters();
            // Everything from here to the thread start runs on the JavaFX thread. Filter values
            // are captured into finals so the worker never reads widgets.
            transactionTransactionLineObservableList.clear();

            final LocalDate toDate = filterToDate.getLocalDate();
            // fromDate falls back to the 1st of toDate's month. toDate comes from the widget
            // directly and may be null.
            final LocalDate fromDate = getFromDate(toDate);
            final String counterpartyIdentifier = getFilterCounterpartyIdentifier();
            final String provisionIdentifier = getFilterProvisionIdentifier();
            final String searchText = navbar.getSearchText();
            new Thread(() -> {
                try {
                    loadReport(accountIdentifier, searchText, fromDate, toDate, counterpartyIdentifier, provisionIdentifier);
                    Platform.runLater(() -> {
                        try {
                            displayReport();
                            handleSuccess("Loaded");
                        } catch (Exception e2) {
                            handleError(e2);
                        }
                    });
                    // Called on the worker thread after queueing the display, so the slower
                    // filter-list loads also happen off the UI thread. Their display is queued
                    // after displayReport.
                    updateFilters();
                } catch (Exception e1) {
                    Platform.runLater(() -> {
                        handleError(e1);
                    });
                } finally {
                    // Queued last, so the filters come back only after the report and refreshed
                    // lists are shown. This also happens when loading failed.
                    Platform.runLater(() -> {
                        enableFilters();
                    });
                }
            }).start();
        } catch (Exception e) {
            handleError(e);
            enableFilters();
        }

    }
    
    @FXML
    protected void addSelectedTransactions() {
        try {
            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
            
            // Gather the transaction lines to be added to this home office.
            Set<Transaction.TransactionTransactionLine> ttls = new HashSet<Transaction.TransactionTransactionLine>();
            // Copying into a HashSet drops any duplicate entries from the selection before they
            // are sent.
            for (Transaction.TransactionTransactionLine ttl : transactionTransactionLineTable.getSelectionModel().getSelectedItems()) {
                ttls.add(ttl);
            }
            if (ttls.isEmpty()) {
                throw new Exception("Error, no transactions selected.");
            }

            // Add them to the home office.
            zalrotroAPI.addHomeOfficeTransactions(homeOfficeIdentifier, ttls);
            transactionTransactionLineTable.getSelectionModel().clearSelection();

            // Reruns the search with the current filters. If a load is still running, the busy
            // guard makes this call return without refreshing.
            updateReport();
            
        } catch (Exception e) {
            handleError(e);
        }
    }

    // -------------- Filter methods
    
    protected void updateFilters() {
        try {
            loadCounterpartyList();
            loadProvisionList();
            loadAccountList();

            Platform.runLater(() -> {
                displayCounterpartyList();
                displayProvisionList();
                displayAccountList();
            });
                
        } catch (Exception e) {
            Platform.runLater(() -> {
                handleError(e);
            });
        }
    }

    /**
     * Rebuilds the counterparty choices as (identifier, legal name) pairs from counterpartyList,
     * skipping null or empty identifiers. It then puts back the value chosen before, so a refresh
     * keeps the user's selection.
     */
    public void displayCounterpartyList() {
        String currentval = filterCounterpartyIdentifier.getZalrotroElementValue();
        HashMap<String, Transaction> counterpartyMap = new HashMap<String, Transaction>();
        ObservableList<Pair<String, String>> counterpartyIdValues = FXCollections.observableArrayList();
        if (counterpartyList != null) {
            for (Transaction t : counterpartyList) {
                String id = t.getCounterpartyIdentifier();
                if ((id != null) && (! id.isEmpty())) {
                    counterpartyMap.put(id, t);
                    counterpartyIdValues.add(new Pair(id, t.getCounterpartyLegalName()));
                }
            }
        }
        filterCounterpartyIdentifier.setItems(counterpartyIdValues);
        filterCounterpartyIdentifier.setZalrotroElementValue(currentval);
    }

    /**
     * Same rebuild for provisions, shown by provision name. It does nothing visible when the page
     * has no provision filter.
     */
    public void displayProvisionList() {
        String currentval = null;
        if (filterProvisionIdentifier != null) {
            currentval = filterProvisionIdentifier.getZalrotroElementValue();
        }
        HashMap<String, Transaction> provisionMap = new HashMap<String, Transaction>();
        ObservableList<Pair<String, String>> provisionIdValues = FXCollections.observableArrayList();
        if (provisionList != null) {
            for (Transaction t : provisionList) {
                String id = t.getProvisionIdentifier();
                if ((id != null) && (! id.isEmpty())) {
                    provisionMap.put(id, t);
                    provisionIdValues.add(new Pair(id, t.getProvisionName()));
                }
            }
        }
        if (filterProvisionIdentifier != null) {
            filterProvisionIdentifier.setItems(provisionIdValues);
            filterProvisionIdentifier.setZalrotroElementValue(currentval);
        }
    }

    /**
     * Same rebuild for accounts, shown by account name. Because updateReport requires an account,
     * restoring the previous value matters here.
     */
    public void displayAccountList() {
        String currentval = filterAccountIdentifier.getZalrotroElementValue();
        HashMap<String, Transaction> accountMap = new HashMap<String, Transaction>();
        ObservableList<Pair<String, String>> accountIdValues = FXCollections.observableArrayList();
        if (accountList != null) {
            for (Transaction t : accountList) {
                String id = t.getAccountIdentifier();
                if ((id != null) && (! id.isEmpty())) {
                    accountMap.put(id, t);
                    accountIdValues.add(new Pair(id, t.getAccountName()));
                }
            }
        }
        filterAccountIdentifier.setItems(accountIdValues);
        filterAccountIdentifier.setZalrotroElementValue(currentval);
    }

}
