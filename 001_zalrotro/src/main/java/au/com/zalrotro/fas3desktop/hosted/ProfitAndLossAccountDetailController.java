/*
 * Profit and loss account detail screen that extends the income and expenditure account detail
 * with division and job filters and bulk-edit fields. The load methods fetch division and job
 * lists from the API into divisionList and jobList. The display methods turn those lists into
 * id/name pairs shared by the filter and bulk combos, keeping each combo's current choice.
 * loadReport fetches transaction lines for the chosen filters and records them in the last-used
 * fields, which gotoGeneralJournalTransactionEdit later passes to the journal page, while
 * setBulkValues copies non-empty bulk choices onto a transaction and one of its lines.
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
 * An FXML controller class
 *
 */
public class ProfitAndLossAccountDetailController extends IncomeAndExpenditureAccountDetailController  {
    
    /**
     * Filled by loadDivisionList and loadJobList and read by the matching display methods; while
     * null, the combos get empty lists.
     */
    protected List<Transaction> divisionList;
    protected List<Transaction> jobList;
    /**
     * The filter combos narrow the report, while the bulk combos hold values that setBulkValues
     * writes onto edited transactions.
     */
    @FXML protected ZalrotroLabelComboAutocomplete filterDivisionIdentifier;
    @FXML protected ZalrotroLabelComboAutocomplete filterJobIdentifier;
    @FXML protected ZalrotroLabelComboAutocomplete bulkDivisionIdentifier;
    @FXML protected ZalrotroLabelComboAutocomplete bulkJobIdentifier;
    
    /**
     * Set by loadReport together with the inherited last-used filters, recording the division and
     * job of the most recent report.
     */
    protected String lastDivisionIdentifier;
    protected String lastJobIdentifier;
    
    protected String getFXMLPrefix()    {
        return "ProfitAndLoss";
    }
    
    /**
     * Counterparty and division are set on the whole transaction, while account, provision and job
     * are set only on the given line; a null or empty choice leaves the existing value untouched.
     */
    protected void setBulkValues(Transaction saveTransaction, TransactionLine saveTransactionLine, boolean calcall) throws Exception  {
        String ci = bulkCounterpartyIdentifier.getZalrotroElementValue();
        String ai = bulkAccountIdentifier.getZalrotroElementValue();
        String pi = bulkProvisionIdentifier.getZalrotroElementValue();
        // The job combo is null-checked, so when it is absent ji stays null and counts as an empty
        // choice.
        String ji = null;
        if (bulkJobIdentifier != null)  {
            ji = bulkJobIdentifier.getZalrotroElementValue();
        }
        String di = bulkDivisionIdentifier.getZalrotroElementValue();
        
        // Throws only when every choice is empty and calcall is false. With just a division
        // chosen, the check passes and only setDivisionIdentifier runs; with nothing chosen but
        // calcall true, the method returns without changing anything.
        if ((ci==null || ci.isEmpty())&&(ai==null||ai.isEmpty())&&(pi==null||pi.isEmpty())&&(ji==null||ji.isEmpty())&&(di==null||di.isEmpty())&&calcall==false)    {
            throw new Exception("Error you have not selected any values to apply");
        }
        if (ci != null && ci.isEmpty() == false)    {
            saveTransaction.setCounterpartyIdentifier(ci);
        }
        if (di != null && di.isEmpty() == false)    {
            saveTransaction.setDivisionIdentifier(di);
        }
        if (ai != null && ai.isEmpty() == false)    {
            saveTransactionLine.setAccountIdentifier(ai);
        }
        if (pi != null && pi.isEmpty() == false)    {
            saveTransactionLine.setProvisionIdentifier(pi);
        }
        if (ji != null && ji.isEmpty() == false)    {
            saveTransactionLine.setJobIdentifier(ji);
        }
    }
    
    public void loadDivisionList() throws Exception    {
        if (sceneController == null)    {
            throw new Exception("Scene controller is required");
        }
        // divisionList is not cleared first, so it keeps its previous contents when the API
        // returns no division data.
        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
        ZalrotroTrnXBRL cx = zalrotroAPI.getZalrotroTrnXBRLDivision();
        
        if (cx != null) {
            divisionList = cx.getTransactionArrayList();
        }
    }
    
    public void displayDivisionList()    {
        // Read before setItems replaces the list, then written back, so the current filter choice
        // survives a refresh.
        String currentval = filterDivisionIdentifier.getZalrotroElementValue();
        
        HashMap<String, Transaction> divisionMap = new HashMap<>();
        ObservableList<Pair<String, String>> divisionIdValues = FXCollections.observableArrayList();
        if (divisionList != null)   {
            for (Transaction t : divisionList)  {
                String id = t.getDivisionIdentifier();
                if (id != null && id.isEmpty() == false)    {
                    divisionMap.put(id, t);
                    divisionIdValues.add(new Pair(id, t.getDivisionName()));
                }
            }
        }
        filterDivisionIdentifier.setItems(divisionIdValues);
        filterDivisionIdentifier.setZalrotroElementValue(currentval);
        
        String bulkId = bulkDivisionIdentifier.getZalrotroElementValue();

        // The same list backs both combos; the bulk choice is restored by id through setComboId.
        bulkDivisionIdentifier.setItems(divisionIdValues);
        bulkDivisionIdentifier.setComboId(bulkId);

    }
    
    public void loadJobList() throws Exception   {
        if (sceneController == null)    {
            throw new Exception("Scene controller is required");
        }
        // Cleared first, so if the API returns no job data the list ends up null and both combos
        // show no jobs.
        jobList = null;
        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
        ZalrotroTrnXBRL jobXBRL = zalrotroAPI.getZalrotroTrnXBRLJob();
        if (jobXBRL != null) {
            jobList = jobXBRL.getTransactionArrayList();
        }
    }

    /**
     * Mirrors displayDivisionList for jobs: non-empty job identifiers become id/name pairs for
     * both combos, and each combo's current value is put back after its items are replaced.
     */
    public void displayJobList()    {
        String currentval = filterJobIdentifier.getZalrotroElementValue();
        
        HashMap<String, Transaction> jobMap = new HashMap<>();
        ObservableList<Pair<String, String>> jobIdValues = FXCollections.observableArrayList();
        if (jobList != null)   {
            for (Transaction t : jobList)  {
                String id = t.getJobIdentifier();
                if (id != null && id.isEmpty() == false)    {
                    jobMap.put(id, t);
                    jobIdValues.add(new Pair(id, t.getJobName()));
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
     * The filters are recorded only after the API call returns, so a failed fetch throws before
     * them and leaves the previous last-used values in place.
     */
    protected void loadReport(String accountIdentifier, String searchText, LocalDate fromDate,  LocalDate toDate, String counterpartyIdentifier, String provisionIdentifier, String divisionIdentifier, String jobIdentifier) throws Exception {
        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
        reportTransactionLines = zalrotroAPI.getTransactionLineListByAccount(accountIdentifier, searchText, fromDate, toDate, counterpartyIdentifier, provisionIdentifier, divisionIdentifier, jobIdentifier);
        lastSearchTextStr = searchText;
        lastFromDate = fromDate;
        lastToDate = toDate;
        lastCounterpartyIdentifier = counterpartyIdentifier;
        lastProvisionIdentifier = provisionIdentifier;
        lastDivisionIdentifier = divisionIdentifier;
        lastJobIdentifier = jobIdentifier;
    }
    
    protected void disableFilters()    {
        super.disableFilters();
        filterDivisionIdentifier.disableZalrotroXBRL();
        // The job combo is only touched when it was injected; the division combo is used without a
        // check.
        if (filterJobIdentifier != null)  {
            filterJobIdentifier.disableZalrotroXBRL();
        }
    }
    
    protected void enableFilters()    {
        super.enableFilters();
        filterDivisionIdentifier.enableZalrotroXBRL();
        if (filterJobIdentifier != null) {
            filterJobIdentifier.enableZalrotroXBRL();
        }
    }
    
    protected String getFilterDivisionIdentifier()  {
        return filterDivisionIdentifier.getZalrotroElementValue();
    }
    
    protected String getFilterJobIdentifier()   {
        return filterJobIdentifier.getZalrotroElementValue();
    }
    
    /**
     * Builds the journal page's parameters from the last report filters and omits the transaction
     * number when t is null; navigation errors are reported here rather than thrown.
     */
    protected void gotoGeneralJournalTransactionEdit(Transaction t) throws Exception  {
        try {
            HashMap<String, String> params = new HashMap<>();
            if (t != null) {
                params.put("transactionNumber", t.getTransactionNumber());
            }
            params.put("fromDate", "" + lastFromDate);
            params.put("toDate", "" + lastToDate);
            params.put("counterpartyIdentifier", lastCounterpartyIdentifier);
            params.put("filterProvisionIdentifier", lastProvisionIdentifier);
            // Taken from the parameters this page was opened with, not from the last report
            // filters.
            params.put("accountIdentifier", this.params.get("accountIdentifier"));
            params.put("searchText", lastSearchTextStr);
            sceneController.displayPage(getFXMLPrefix()+"TransactionGeneralJournal.fxml", params);
        } catch (Exception e) {
            handleError(e);
        }
    }

    
    
    /**
     * Reports a null selection and returns, sends general_journal transactions to the journal
     * page, and passes every other type to the parent's edit; if reading the type throws, the
     * error is reported and the parent's edit still runs.
     */
    protected void gotoEdit(Transaction t) {
        if (t == null) {
            handleError("Cannot edit transaction, as selected transaction is null");
            return;
        }
        try {
            String tt = t.getTransactionType();
            if (tt != null && tt.equals("general_journal")) {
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

    
}
