/*
 * Lists sales transactions filtered by a date range, an optional counterparty and a fixed set of
 * three sales types. loadPage loads the counterparty list, and displayPageE fills the counterparty
 * combo and sets the filters from the page params or from current-month defaults. updateReport
 * fetches through getTransactions and refreshes the table. The edit and new handlers navigate with
 * the current filters in params under the same keys that displayPageE reads.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.widget.ZalrotroLabelComboAutocomplete;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.util.Pair;

public class TransactionsTableSalesController extends TransactionsTableController {

    @FXML
    protected ZalrotroLabelComboAutocomplete filterCounterpartyIdentifier;

    protected List<Transaction> counterpartyList;

    Set<String> transactionTypes;

    @Override
    protected void setDefaultSortOrder() {
        // Sorts by date first, then counterparty, using whichever of the two columns exist.
        if (transactionCounterpartyColumn != null && transactionDateColumn != null) {
            transactionTable.getSortOrder().setAll(transactionDateColumn, transactionCounterpartyColumn);
        } else if (transactionDateColumn != null) {
            transactionTable.getSortOrder().setAll(transactionDateColumn);
        } else if (transactionCounterpartyColumn != null) {
            transactionTable.getSortOrder().setAll(transactionCounterpartyColumn);
        }
    }

    /**
     * Requires sceneController. When the API returns no counterparty XBRL, the previously loaded
     * list is kept.
     */
    public void loadCounterpartyList() throws Exception {
        if (sceneController == null) {
            throw new Exception("Scene controller is required");
        }
        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
        ZalrotroTrnXBRL counterpartyXBRL = zalrotroAPI.getZalrotroTrnXBRLCounterparty();
        if (counterpartyXBRL != null) {
            counterpartyList = counterpartyXBRL.getTransactionArrayList();
        }
    }

    /**
     * Builds the combo items as (identifier, legal name) pairs and skips entries with a null or
     * empty identifier. Duplicate identifiers are added to the items once per occurrence.
     */
    public void displayCounterpartyList() {

        // Preserve value at beginning and attempt to reset it at end
        String currentval = filterCounterpartyIdentifier.getZalrotroElementValue();

        HashMap<String, Transaction> counterpartyMap = new HashMap<>();
        ObservableList<Pair<String, String>> counterpartyIdValues = FXCollections.observableArrayList();

        if (counterpartyList != null) {
            for (Transaction t : counterpartyList) {
                String id = t.getCounterpartyIdentifier();
                if (id != null && !id.isEmpty()) {
                    counterpartyMap.put(id, t);
                    counterpartyIdValues.add(new Pair<>(id, t.getCounterpartyLegalName()));
                }
            }
        }
        filterCounterpartyIdentifier.setItems(counterpartyIdValues);
        // Puts back the selection read before setItems replaced the item list.
        filterCounterpartyIdentifier.setZalrotroElementValue(currentval);
    }

    /**
     * Built lazily on first use and reused afterwards.
     */
    protected Set<String> getTransactionTypes() {
        if (transactionTypes == null) {
            transactionTypes = new HashSet<>();
            transactionTypes.add("sales_invoice");
            transactionTypes.add("sales_credit");
            transactionTypes.add("cash_received");
        }
        return transactionTypes;
    }

    @Override
    protected ZalrotroTrnXBRL getTransactions() throws Exception {
        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();

        // Reloads the counterparty list on every fetch; the combo items are only rebuilt by
        // displayCounterpartyList.
        loadCounterpartyList();

        LocalDate fromDate = filterFromDate.getLocalDate();
        if (fromDate == null) {
            // Empty date filters default to the current month and are written back to the fields:
            // the first day, and the day before next month's first day (day 31 in a 31-day month).
            fromDate = LocalDate.now().withDayOfMonth(1);
            filterFromDate.setLocalDate(fromDate);
        }

        LocalDate toDate = filterToDate.getLocalDate();
        if (toDate == null) {
            toDate = LocalDate.now().plusMonths(1).withDayOfMonth(1).minusDays(1);
            filterToDate.setLocalDate(toDate);
        }

        Set<String> cis = new HashSet<>();
        String ci = filterCounterpartyIdentifier.getZalrotroElementValue();
        // An empty set is passed when no counterparty is chosen.
        if (ci != null && !ci.isEmpty()) {
            cis.add(ci);
        }

        return zalrotroAPI.getTransactionsByType(
                fromDate, // FROM
                toDate, // TO
                getTransactionTypes(), // transaction type
                cis, // counter party identifier
                null,
                true,
                true
        );
    }

    @Override
    public void loadPage(FAS3Desktop.SceneController sceneController, Map<String, String> params) throws Exception {
        super.loadPage(sceneController, params);
        loadCounterpartyList();
    }

    @Override
    public void displayPageE() throws Exception {
        super.displayPageE();
        displayCounterpartyList();

        boolean defaultTheDates = true;
        LocalDate fromDate = null;
        LocalDate toDate = null;

        if (params != null) {
            String fromDateStr = params.get("fromDate");
            String toDateStr = params.get("toDate");
            // The dates from params are used only when both are present, both parse, and toDate is
            // not before fromDate.
            if (fromDateStr != null && !fromDateStr.isEmpty() && toDateStr != null && !toDateStr.isEmpty()) {
                try {
                    fromDate = LocalDate.parse(fromDateStr);
                    toDate = LocalDate.parse(toDateStr);
                    if (!toDate.isBefore(fromDate)) {
                        defaultTheDates = false;
                    }
                } catch (Exception e) {
                    // On a parse failure the trace is printed and both dates fall back to the
                    // current month, even when one of them parsed.
                    e.printStackTrace();
                }
            }
        }

        if (defaultTheDates) {
            fromDate = LocalDate.now().withDayOfMonth(1);
            toDate = LocalDate.now().withDayOfMonth(1).plusMonths(1).minusDays(1);
        }

        filterFromDate.setLocalDate(fromDate);
        filterToDate.setLocalDate(toDate);

        if (params != null) {
            // A missing "counterpartyIdentifier" param clears the selection, the same as having no
            // params.
            filterCounterpartyIdentifier.setZalrotroElementValue(params.get("counterpartyIdentifier"));
        } else {
            filterCounterpartyIdentifier.setZalrotroElementValue(null);
        }

    }

    @FXML
    protected void updateReport() {
        try {
            zalrotroTrnXBRL = getTransactions();
            refreshTable();
        } catch (Exception e) {
            handleError(e);
        }
    }

    @Override
    protected void gotoNonPaySlipEdit(Transaction transaction) {
        try {
            // With no transaction, the sales edit page opens with this page's own params field;
            // the local map below shadows that field.
            if (transaction == null) {
                sceneController.displayPage("TransactionEditSales.fxml", params);
                return;
            }
            String type = transaction.getTransactionType();
            // A null transaction type raises an exception here, which the catch below passes to
            // handleError.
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
            params.put("fromDate", filterFromDate.getZalrotroElementValue());
            params.put("toDate", filterToDate.getZalrotroElementValue());
            params.put("counterpartyIdentifier", filterCounterpartyIdentifier.getZalrotroElementValue());

            // Batched transactions go to the batch editor; all others go to the sales editor.
            if (batchIdentifier != null && !batchIdentifier.isEmpty()) {
                sceneController.displayPage("BatchTransactionEdit.fxml", params);
            } else {
                sceneController.displayPage("TransactionEditSales.fxml", params);
            }
        } catch (Exception e) {
            handleError(e);
        }
    }

    @FXML
    protected void gotoNonPaySlipEdit() {
        gotoNonPaySlipEdit((Transaction) null);
    }

    /**
     * Passes only the filter values, with no batch or transaction number keys.
     */
    @FXML
    protected void gotoNonPaySlipNew() {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("fromDate", filterFromDate.getZalrotroElementValue());
            params.put("toDate", filterToDate.getZalrotroElementValue());
            params.put("counterpartyIdentifier", filterCounterpartyIdentifier.getZalrotroElementValue());
            sceneController.displayPage("TransactionEditSales.fxml", params);
        } catch (Exception e) {
            handleError(e);
        }
    }
}
