/*
 * Drives a profit-and-loss account detail page, adding division and job filter and bulk-edit
 * combos to the inherited account, counterparty and provision handling. loadDivisionList and
 * loadJobList fetch transaction lists from the API, and the display methods turn them into id/name
 * combo items, so a display shows an empty list until its load has run. loadReport queries
 * transaction lines for the chosen filters and records those filters in the last* fields. Each
 * navigation method here forwards the recorded values as page parameters, and the PDF heading is
 * built from them, so both reflect the last report loaded rather than the current combo contents.
 */
package au.com.zalrotro.fas3desktop.hosted;

import au.com.zalrotro.fas3desktop.ZalrotroAPI;
import au.com.zalrotro.fas3desktop.IncomeAndExpenditureAccountDetailController;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.trn.TransactionLine;
import au.com.zalrotro.widget.ZalrotroLabelComboAutocomplete;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.util.Pair;

/**
 * Fixes the page family to the ProfitAndLoss prefix and overrides the parent's filter, bulk and
 * navigation hooks so they also carry division and job values.
 */
public class ProfitAndLossAccountDetailController extends IncomeAndExpenditureAccountDetailController  {

    /**
     * Raw transactions from the division and job constants; in the display methods each entry with
     * a non-empty identifier becomes one combo item.
     */
    protected List<Transaction> divisionList;
    protected List<Transaction> jobList;

    // Filter
    @FXML
    protected ZalrotroLabelComboAutocomplete filterDivisionIdentifier;
    @FXML
    protected ZalrotroLabelComboAutocomplete filterJobIdentifier;

    // Bulk
    @FXML
    protected ZalrotroLabelComboAutocomplete bulkDivisionIdentifier;
    @FXML
    protected ZalrotroLabelComboAutocomplete bulkJobIdentifier;

    /**
     * Division and job of the last report query, kept apart from the combos so navigation and the
     * PDF heading use the values that were actually queried.
     */
    protected String lastDivisionIdentifier;
    protected String lastJobIdentifier;

    /**
     * Kept from the last load so the name lookups can turn an identifier into a display name; null
     * when the API returned none.
     */
    protected ZalrotroTrnXBRL divisionXBRLConst;
    protected ZalrotroTrnXBRL jobXBRLConst;

    @Override
    protected String getFXMLPrefix() {
        // Prepended to every page name built here, for example ProfitAndLoss plus
        // TransactionSales.fxml gives ProfitAndLossTransactionSales.fxml.
        return "ProfitAndLoss";
    }

    @Override
    protected String getBulkDivisionIdentifier() {
        return bulkDivisionIdentifier.getZalrotroElementValue();
    }

    @Override
    protected String getBulkJobIdentifier() {
        // The job combo is null-checked, so a layout without it makes this return null rather than
        // fail.
        if (bulkJobIdentifier != null) {
            return bulkJobIdentifier.getZalrotroElementValue();
        }
        return null;
    }

    @Override
    protected void setBulkValues(Transaction saveTransaction, TransactionLine saveTransactionLine,
                                 boolean calcall)
            throws Exception {

        // Counterparty, account and provision combos come from the parent; job and division are
        // the ones added by this class.
        String ci = bulkCounterpartyIdentifier.getZalrotroElementValue();

        String ai = bulkAccountIdentifier.getZalrotroElementValue();
        String pi = bulkProvisionIdentifier.getZalrotroElementValue();
        String ji = null;
        if (bulkJobIdentifier != null) {
            ji = bulkJobIdentifier.getZalrotroElementValue();
        }
        String di = bulkDivisionIdentifier.getZalrotroElementValue();

        // With all five values null or empty there is nothing to apply: that is an error for a
        // single apply but tolerated when calcall is set, in which case nothing below is written.
        if ((ci == null || ci.isEmpty()) && (ai == null || ai.isEmpty()) &&
                (pi == null || pi.isEmpty()) &&
                (ji == null || ji.isEmpty()) &&
                (di == null || di.isEmpty())) {
            if (!calcall) {
                throw new Exception("Error you have not selected any values to apply");
            }
        }

        // Each value is written only when non-empty, so an empty combo leaves the existing field
        // untouched. Counterparty and division go on the transaction header, account, provision
        // and job on the line; for example ci empty, ai 4-1000 and di D2 set only the header
        // division and the line account.
        if (ci != null && !ci.isEmpty()) {
            saveTransaction.setCounterpartyIdentifier(ci);
        }
        if (di != null && !di.isEmpty()) {
            saveTransaction.setDivisionIdentifier(di);
        }
        if (ai != null && !ai.isEmpty()) {
            saveTransactionLine.setAccountIdentifier(ai);
        }
        if (pi != null && !pi.isEmpty()) {
            saveTransactionLine.setProvisionIdentifier(pi);
        }
        if (ji != null && !ji.isEmpty()) {
            saveTransactionLine.setJobIdentifier(ji);
        }
    }


    // Divisions
    @Override
    public void loadDivisionList()
            throws Exception {
        // Fails with a clear message before the API is touched when no scene controller has been
        // set.
        if (sceneController == null) {
            throw new Exception("Scene controller is required");
        }

        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
        divisionXBRLConst = zalrotroAPI.getZalrotroTrnXBRLDivisionConst();
        // divisionList is replaced only when the API returns a division constant.
        if (divisionXBRLConst != null) {
            divisionList = divisionXBRLConst.getTransactionArrayList();
        }
    }

    @Override
    public void displayDivisionList() {
        // The filter selection is read before the items are replaced and written back afterwards,
        // so the user's choice is restored after a refresh.
        String currentval = filterDivisionIdentifier.getZalrotroElementValue();

        HashMap<String, Transaction> divisionMap = new HashMap<String, Transaction>();
        ObservableList<Pair<String, String>> divisionIdValues =
                FXCollections.observableArrayList();

        // A null list yields an empty item list and entries without an identifier are skipped;
        // each item pairs the id with the division name, for example (D1, Retail).
        if (divisionList != null) {
            for (Transaction t : divisionList) {
                String id = t.getDivisionIdentifier();
                if (id != null && !id.isEmpty()) {
                    divisionMap.put(id, t);

                    divisionIdValues.add(new Pair<String, String>(id, t.getDivisionName()));
                }
            }
        }

        filterDivisionIdentifier.setItems(divisionIdValues);
        filterDivisionIdentifier.setZalrotroElementValue(currentval);

        // The bulk combo is restored by id with setComboId, while the filter combo uses
        // setZalrotroElementValue.
        String bulkId = bulkDivisionIdentifier.getZalrotroElementValue();
        bulkDivisionIdentifier.setItems(divisionIdValues);
        bulkDivisionIdentifier.setComboId(bulkId);
    }


    /**
     * Resolves a division id for display, falling back to the id itself whenever no name is found:
     * null or empty input gives null, a missing constant or unknown id gives the id, and D1 with
     * name Retail gives Retail.
     */
    protected String getDivisionNameOrId(String divisionIdentifier) {
        if (divisionIdentifier == null || divisionIdentifier.isEmpty()) {
            return null;
        }

        if (divisionXBRLConst == null) {
            return divisionIdentifier;
        }

        Transaction t = divisionXBRLConst.getDivisionTransaction(divisionIdentifier);
        if (t == null) {
            return divisionIdentifier;
        }
        String result = t.getDivisionName();
        if (result == null || result.isEmpty()) {
            return divisionIdentifier;
        }
        return result;
    }

    // Job
    @Override
    public void loadJobList()
            throws Exception {
        if (sceneController == null) {
            throw new Exception("Scene controller is required");
        }
        // Cleared first, so a null job constant leaves no list rather than the one from an earlier
        // load.
        jobList = null;

        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
        jobXBRLConst = zalrotroAPI.getZalrotroTrnXBRLJobConst();
        if (jobXBRLConst != null) {
            jobList = jobXBRLConst.getTransactionArrayList();
        }
    }

    @Override
    public void displayJobList() {

        // Same pattern as the division list: items come from jobs with a non-empty identifier, the
        // filter selection is restored by value and the bulk selection by id after the items are
        // swapped.
        String currentval = filterJobIdentifier.getZalrotroElementValue();

        HashMap<String, Transaction> jobMap = new HashMap<String, Transaction>();
        ObservableList<Pair<String, String>> jobIdValues =
                FXCollections.observableArrayList();

        if (jobList != null) {
            for (Transaction t : jobList) {
                String id = t.getJobIdentifier();
                if (id != null && !id.isEmpty()) {
                    jobMap.put(id, t);

                    jobIdValues.add(new Pair<String, String>(id, t.getJobName()));
                }
            }
        }

        filterJobIdentifier.setItems(jobIdValues);
        filterJobIdentifier.setZalrotroElementValue(currentval);

        String bulkId = bulkJobIdentifier.getZalrotroElementValue();
        bulkJobIdentifier.setItems(jobIdValues);
        bulkJobIdentifier.setComboId(bulkId);
    }


    /**
     * Mirrors getDivisionNameOrId for jobs, looking the id up in the job constant and returning
     * the id when no non-empty job name is found.
     */
    protected String getJobNameOrId(String jobIdentifier) {
        if (jobIdentifier == null || jobIdentifier.isEmpty()) {
            return null;
        }
        if (jobXBRLConst == null) {
            return jobIdentifier;
        }
        Transaction t = jobXBRLConst.getJobTransaction(jobIdentifier);
        if (t == null) {
            return jobIdentifier;
        }
        String result = t.getJobName();
        if (result == null || result.isEmpty()) {
            return jobIdentifier;
        }
        return result;
    }

    // Load report
    @Override
    protected void loadReport(String accountIdentifier, String searchText,
                              LocalDate fromDate, LocalDate toDate, String counterpartyIdentifier,
                              String provisionIdentifier,
                              String divisionIdentifier, String jobIdentifier)
            throws Exception {
        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();

        // The result replaces reportTransactionLines as a whole; the filters are recorded only
        // after the call returns, so a failing query leaves the previous last* values in place.
        reportTransactionLines = zalrotroAPI.getTransactionLineListByAccount(
                accountIdentifier, searchText,
                fromDate, toDate, counterpartyIdentifier,
                provisionIdentifier,
                divisionIdentifier, jobIdentifier);

        lastSearchTextStr = searchText;
        lastFromDate = fromDate;
        lastToDate = toDate;
        lastCounterpartyIdentifier = counterpartyIdentifier;
        lastProvisionIdentifier = provisionIdentifier;
        lastDivisionIdentifier = divisionIdentifier;
        lastJobIdentifier = jobIdentifier;
    }

    @Override
    protected void disableFilters() {
        // The parent's filters are handled first; the job combo is only touched when it was
        // injected.
        super.disableFilters();

        filterDivisionIdentifier.disableZalrotroXBRL();
        if (filterJobIdentifier != null) {
            filterJobIdentifier.disableZalrotroXBRL();
        }
    }

    @Override
    protected void enableFilters() {
        super.enableFilters();

        filterDivisionIdentifier.enableZalrotroXBRL();
        if (filterJobIdentifier != null) {
            filterJobIdentifier.enableZalrotroXBRL();
        }
    }


    @Override
    protected String getFilterDivisionIdentifier() {
        return filterDivisionIdentifier.getZalrotroElementValue();
    }

    @Override
    protected String getFilterJobIdentifier() {
        return filterJobIdentifier.getZalrotroElementValue();
    }

    @Override
    protected void gotoEdit(Transaction t) {
        // A null selection is reported through handleError instead of throwing.
        if (t == null) {
            handleError("Cannot edit transaction, as selected transaction is null");
            return;
        }

        try {
            String tt = t.getTransactionType();
            // General journal transactions get their own edit page here; any other type, or an
            // exception while reading the type, falls through to the parent's routing.
            if (tt != null && tt.equals("general_journal")) {
                // Goto gl page
                try {
                    gotoGeneralJournalTransactionEdit(t);
                } catch (Exception e) {
                    handleError(e);
                }
                return;
            }
        } catch (Exception e) {
            handleError(e);
        }
        super.gotoEdit(t);
    }

    // Return to PAndL
    @Override
    public void gotoIncomeAndExpenditure() {
        // Rebuilds the summary page's state from the last report query plus the account and
        // transaction number this page was opened with. Dates become text by string concatenation,
        // so a null date is sent as the text null.
        try {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("fromDate", "" + lastFromDate);
            params.put("toDate", "" + lastToDate);
            params.put("counterpartyIdentifier", lastCounterpartyIdentifier);
            params.put("divisionIdentifier", lastDivisionIdentifier);
            params.put("jobIdentifier", lastJobIdentifier);
            params.put("filterProvisionIdentifier", lastProvisionIdentifier);
            params.put("searchText", lastSearchTextStr);
            // this.params holds the parameters this page was opened with; without them the account
            // id and transaction number are left out.
            if (this.params != null) {
                params.put("accountIdentifier",
                        this.params.get("accountIdentifier"));

                String transactionNumber = this.params.get("transactionNumber");

                // The transaction number is forwarded only when present, so an empty value is
                // never passed on.
                if (transactionNumber != null && !transactionNumber.isEmpty()) {
                    params.put("transactionNumber", transactionNumber);
                }
            }

            String accountType = null;
            if (account != null) {
                accountType = account.getAccountClassificationReference();
            }
            // accountType comes from the account's classification reference and is added only when
            // known.
            if (accountType != null) {
                params.put("accountType", accountType);
            }
            // Opens ProfitAndLoss.fxml, the summary page for this prefix.
            sceneController.displayPage(getFXMLPrefix() + ".fxml", params);
        } catch (Exception e) {
            handleError(e);
        }
    }

    @Override
    public void gotoAccountTypeReport() {
        try {

            // Carries the same parameters as gotoIncomeAndExpenditure, without accountType.
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("fromDate", "" + lastFromDate);
            params.put("toDate", "" + lastToDate);
            params.put("counterpartyIdentifier", lastCounterpartyIdentifier);
            params.put("divisionIdentifier", lastDivisionIdentifier);
            params.put("jobIdentifier", lastJobIdentifier);
            params.put("filterProvisionIdentifier", lastProvisionIdentifier);
            params.put("searchText", lastSearchTextStr);
            if (this.params != null) {
                params.put("accountIdentifier",
                        this.params.get("accountIdentifier"));

                String transactionNumber = this.params.get("transactionNumber");

                if (transactionNumber != null && !transactionNumber.isEmpty()) {
                    params.put("transactionNumber", transactionNumber);
                }
            }


            String accountType = null;
            if (account != null) {
                accountType = account.getAccountClassificationReference();
            }
            // Picks the drill-down page from the account classification: cogs opens
            // ProfitAndLossCostOfGoodsSold.fxml, salesofinventory opens
            // ProfitAndLossGoodsSold.fxml and inventory opens ProfitAndLossInventory.fxml; any
            // other or missing classification raises an error that the catch below hands to
            // handleError.
            if (accountType != null && accountType.equals("cogs")) {
                sceneController.displayPage(getFXMLPrefix() + "CostOfGoodsSold.fxml",
                        params);
            } else if (accountType != null &&
                    accountType.equals("salesofinventory")) {
                sceneController.displayPage(getFXMLPrefix() + "GoodsSold.fxml", params);
            } else    if (accountType != null &&
                    accountType.equals("inventory")) {
                sceneController.displayPage(getFXMLPrefix() + "Inventory.fxml", params);
            } else {
                throw new Exception("Error, path report not set. Account not a cost of goods sold/inventory account");
            }
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Opens the general journal edit page with the transaction number and the last report filters;
     * errors, including a failed page load, are handled here rather than thrown to the caller.
     */
    protected void gotoGeneralJournalTransactionEdit(Transaction t) throws Exception {

        try {
            HashMap<String, String> params = new HashMap<String, String>();
            if (t != null) {
                params.put("transactionNumber", t.getTransactionNumber());
            }
            params.put("fromDate", "" + lastFromDate);
            params.put("toDate", "" + lastToDate);
            params.put("counterpartyIdentifier", lastCounterpartyIdentifier);
            params.put("filterProvisionIdentifier", lastProvisionIdentifier);
            params.put("accountIdentifier", this.params.get("accountIdentifier"));
            params.put("jobIdentifier", lastJobIdentifier);
            params.put("divisionIdentifier", lastDivisionIdentifier);
            params.put("searchText", lastSearchTextStr);
            sceneController.displayPage(getFXMLPrefix() + "TransactionGeneralJournal.fxml",
                    params);
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Sales and purchase edits follow the same pattern as the general journal one, differing only
     * in the page name.
     */
    @Override
    protected void gotoSalesTransactionEdit(Transaction t) throws Exception {
        try {
            HashMap<String, String> params = new HashMap<String, String>();
            if (t != null) {
                params.put("transactionNumber", t.getTransactionNumber());
            }
            params.put("fromDate", "" + lastFromDate);
            params.put("toDate", "" + lastToDate);
            params.put("counterpartyIdentifier", lastCounterpartyIdentifier);
            params.put("divisionIdentifier", lastDivisionIdentifier);
            params.put("jobIdentifier", lastJobIdentifier);
            params.put("filterProvisionIdentifier", lastProvisionIdentifier);
            params.put("accountIdentifier", this.params.get("accountIdentifier"));
            params.put("searchText", lastSearchTextStr);
            sceneController.displayPage(getFXMLPrefix() + "TransactionSales.fxml",
                    params);
        } catch (Exception e) {
            handleError(e);
        }
    }

    @Override
    protected void gotoPurchaseTransactionEdit(Transaction t) throws Exception {
        try {
            HashMap<String, String> params = new HashMap<String, String>();
            if (t != null) {
                params.put("transactionNumber", t.getTransactionNumber());
            }
            params.put("fromDate", "" + lastFromDate);
            params.put("toDate", "" + lastToDate);
            params.put("counterpartyIdentifier", lastCounterpartyIdentifier);
            params.put("divisionIdentifier", lastDivisionIdentifier);
            params.put("jobIdentifier", lastJobIdentifier);
            params.put("filterProvisionIdentifier", lastProvisionIdentifier);
            params.put("accountIdentifier", this.params.get("accountIdentifier"));
            params.put("searchText", lastSearchTextStr);
            sceneController.displayPage(getFXMLPrefix() + "TransactionPurchases.fxml",
                    params);
        } catch (Exception e) {
            handleError(e);
        }
    }

    @Override
    protected void gotoPaySlipTransactionEdit(Transaction t) throws Exception {
        try {
            // Both the transaction and its batch identifier are required, because the batch
            // decides which pay slip page opens.
            if (t == null) {
                throw new Exception("Error, for goto pay slip, transaction " +
                        "is required");
            }

            String batchIdentifier = t.getBatchIdentifier();
            if (batchIdentifier == null || batchIdentifier.isEmpty()) {
                throw new Exception("Error, for goto pay slip, batch identifier is required");

            }


            // Defaults to the STP2 pay slip page and switches to the plain page only when the
            // batch transaction is found and its type is anything other than STP2; a batch of
            // another type opens TransactionEditPaySlip, while a batch the API cannot find still
            // opens the STP2 page.
            boolean stp2 = true;
            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();

            ZalrotroTrnXBRL batchXBRL = zalrotroAPI.getBatch(batchIdentifier);
            if (batchXBRL != null) {
                Transaction bt =
                        batchXBRL.getBatchTransaction(batchIdentifier);
                if (bt != null) {
                    String batchType = bt.getBatchType();
                    if (batchType == null || batchType.isEmpty() ||
                            !batchType.equals("STP2")) {
                        stp2 = false;
                    }
                }
            }


            HashMap<String, String> params = new HashMap<String, String>();
            params.put("transactionNumber", t.getTransactionNumber());
            params.put("fromDate", "" + lastFromDate);
            params.put("toDate", "" + lastToDate);
            params.put("divisionIdentifier", lastDivisionIdentifier);
            params.put("jobIdentifier", lastJobIdentifier);
            params.put("counterpartyIdentifier", lastCounterpartyIdentifier);
            params.put("filterProvisionIdentifier", lastProvisionIdentifier);
            params.put("accountIdentifier", this.params.get("accountIdentifier"));
            params.put("searchText", lastSearchTextStr);
            if (stp2) {
                sceneController.displayPage(getFXMLPrefix() + "TransactionEditPaySlipSTP2.fxml",
                        params);
            } else {
                sceneController.displayPage(getFXMLPrefix() + "TransactionEditPaySlip.fxml",
                        params);
            }
        } catch (Exception e) {
            handleError(e);
        }
    }

    @Override
    protected void displayParams() {
        super.displayParams();
        if (params != null) {
            // Restores the added filters from the page parameters, or clears them when the page
            // was opened without any.
            filterDivisionIdentifier.setZalrotroElementValue(params.get("divisionIdentifier"));
            if (filterJobIdentifier != null) {
                filterJobIdentifier.setZalrotroElementValue(params.get("jobIdentifier"));
            }
        } else {
            filterDivisionIdentifier.setZalrotroElementValue(null);
            if (filterJobIdentifier != null) {
                filterJobIdentifier.setZalrotroElementValue(null);
            }
        }
    }

    @Override
    protected String getPdfHeading() {
        // Starts from the report name and business legal name, then appends each non-empty last
        // filter in a fixed order: division, from, to, filter text, counterparty, provision, job.
        // Ids are shown as names where a lookup finds one, so with only division D1 named Retail
        // set the heading ends in ", division: Retail".
        String result = getPdfReportName() + " " +
                business.getBusinessLegalName();

        if (lastDivisionIdentifier != null && !lastDivisionIdentifier.isEmpty()) {
            result += ", division: " + getDivisionNameOrId(lastDivisionIdentifier);
        }

        if (lastFromDate != null) {
            result += ", from: " + displayDateFormatter.format(lastFromDate);
        }
        if (lastToDate != null) {
            result += ", to: " + displayDateFormatter.format(lastToDate);
        }

        if (lastSearchTextStr != null && !lastSearchTextStr.isEmpty()) {
            result += ", filter: " + lastSearchTextStr;
        }

        if (lastCounterpartyIdentifier != null && !lastCounterpartyIdentifier.isEmpty()) {
            result += ", counterparty: " + getCounterpartyAnyNameOrId(lastCounterpartyIdentifier);
        }

        if (lastProvisionIdentifier != null && !lastProvisionIdentifier.isEmpty()) {
            result += ", provision: " + getProvisionNameOrId(lastProvisionIdentifier);
        }

        if (lastJobIdentifier != null && !lastJobIdentifier.isEmpty()) {
            result += ", job: " + getJobNameOrId(lastJobIdentifier);
        }

        return result;
    }

}
