/*
 * Adds division and job filtering to the base provision detail report. loadDivisionList and
 * loadJobList fetch reference transactions from the API. displayDivisionList and displayJobList
 * then fill the filter and bulk combos from those lists. loadReport runs the query and records
 * each filter it used in the last* fields. Those recorded values are passed as string parameters
 * to every page this controller opens and are also used to build the PDF heading. The load methods
 * must run before the display methods, and loadReport before any navigation; otherwise the combos
 * are empty and the parameters carry nulls.
 */
package au.com.zalrotro.fas3desktop.hosted;

import au.com.zalrotro.fas3desktop.ZalrotroAPI;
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

public class PayrollSummaryProvisionDetailController extends au.com.zalrotro.fas3desktop.PayrollSummaryProvisionDetailController {

   /**
    * Reference transactions taken from the division constants. The field stays null until a load
    * returns constants.
    */
   protected List<Transaction> divisionList;
   /**
    * Job reference transactions. loadJobList sets this back to null on every call before
    * refetching.
    */
   protected List<Transaction> jobList;

   @FXML
   protected ZalrotroLabelComboAutocomplete filterDivisionIdentifier;

   @FXML
   protected ZalrotroLabelComboAutocomplete filterJobIdentifier;
   
   @FXML
   protected ZalrotroLabelComboAutocomplete bulkDivisionIdentifier;

   @FXML
   protected ZalrotroLabelComboAutocomplete bulkJobIdentifier;

   /**
    * Filter values from the most recent loadReport. They are reused for navigation parameters and
    * the PDF heading, not read back from the combos.
    */
   protected String lastDivisionIdentifier;
   protected String lastJobIdentifier;

   /**
    * Kept after loading so that getDivisionNameOrId and getJobNameOrId can resolve names without
    * another API call.
    */
   protected ZalrotroTrnXBRL divisionXBRLConst;
   protected ZalrotroTrnXBRL jobXBRLConst;

   // if transaction type is general journal, then goto general journal transaction edit
   // else call super edit
   @Override
   protected void gotoEdit(Transaction t) {

      // A null selection is reported and nothing opens, including the base editor.
      if (t == null) {
         handleError("Cannot edit transaction, as selected transaction is null");
         return;
      }
      try {
         // Only general journals are handled here; every other type, including a null type, falls
         // through to the base class editor.
         String tt = t.getTransactionType();
         if (tt != null && tt.equals("general_journal")) {
            try {
               gotoGeneralJournalTransactionEdit(t);
            } catch (Exception e) {
               handleError(e);
            }
            // Returning here means a failed journal page reports one error and the base editor is
            // not tried as well.
            return;
         }
      } catch (Exception e) {
         // If reading the type throws, the error is reported and execution still continues to the
         // base editor below.
         handleError(e);
      }

      super.gotoEdit(t);
   }

   /**
    * Opens the general journal editor, passing the current report filters so that the editor can
    * return to this same view.
    */
   protected void gotoGeneralJournalTransactionEdit(Transaction t) throws Exception {
      try {
         HashMap<String,String> params = new HashMap<String,String>();
         
         if (t != null) {
            params.put("transactionNumber", t.getTransactionNumber());
         }
         // Concatenating a LocalDate gives ISO text; a null date becomes the four-character text
         // null.
         params.put("fromDate", "" + lastFromDate);
         params.put("toDate", "" + lastToDate);
         params.put("counterpartyIdentifier", lastCounterpartyIdentifier);
         params.put("filterProvisionIdentifier", lastProvisionIdentifier);
         // this.params is dereferenced without a check. A null map throws here and is reported by
         // the catch below.
         params.put("accountIdentifier", this.params.get("accountIdentifier"));
         
         params.put("jobIdentifier", lastJobIdentifier);  
         params.put("divisionIdentifier", lastDivisionIdentifier);
         
         params.put("searchText", lastSearchTextStr);
         
         sceneController.displayPage(getFXMLPrefix() + "TransactionGeneralJournal.fxml", params);   
      }
      catch (Exception e) {
         handleError(e);
      }
   }

   @Override
   protected void setBulkValues(Transaction saveTransaction, TransactionLine saveTransactionLine, boolean calcall) throws Exception{

      String ci = bulkCounterpartyIdentifier.getZalrotroElementValue();
      String ai = bulkAccountIdentifier.getZalrotroElementValue();
      String pi = bulkProvisionIdentifier.getZalrotroElementValue();
      String ji = null;
      // The job combo may be absent from the layout, so it is null-checked before it is read.
      if (bulkJobIdentifier != null) {
         ji = bulkJobIdentifier.getZalrotroElementValue();  
      }
      String di = bulkDivisionIdentifier.getZalrotroElementValue();

      // This throws only when all five values are blank and calcall is false. With calcall true,
      // an empty selection passes and nothing changes.
      if (ci == null || ci.isEmpty())
         if (ai == null || ai.isEmpty())
            if (pi == null || pi.isEmpty())
               if (ji == null || ji.isEmpty())
                  if (di == null || di.isEmpty())
                     if (!calcall)
                        throw new Exception ("Error you have not selected any values to apply");
      // Each value is applied only when it is non-empty, so a blank bulk combo keeps the existing
      // value on the record.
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

   @Override
   public void loadDivisionList() throws Exception {
      if (sceneController == null) {
         throw new Exception("Scene controller is required");
      }
      ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();

      divisionXBRLConst = zalrotroAPI.getZalrotroTrnXBRLDivisionConst();

      if (divisionXBRLConst != null) {
         divisionList = divisionXBRLConst.getTransactionArrayList();
      }
   }

   @Override
   public void displayDivisionList() {

      // The current selection is read before the items are replaced so it can be restored
      // afterwards.
      String currentval = filterDivisionIdentifier.getZalrotroElementValue();

      HashMap <String, Transaction> divisionMap = new HashMap<String, Transaction>();
      ObservableList<Pair<String, String>> divisionIdValues = FXCollections.observableArrayList();
      if (divisionList != null) {
         for (Transaction t : divisionList)   {
            String id = t.getDivisionIdentifier();
            // Entries without an identifier are skipped, so they never appear as choices.
            if (id != null && !id.isEmpty()) {
               divisionMap.put(id, t);
               // Each choice pairs the id with its display name, and the name may be null.
               divisionIdValues.add(new Pair<String, String>(id, t.getDivisionName()));
            }
         }
      }
      // The filter combo and the bulk combo share one item list.
      filterDivisionIdentifier.setItems(divisionIdValues);
      filterDivisionIdentifier.setZalrotroElementValue(currentval);

      // The bulk selection is captured first and reapplied through setComboId after the items are
      // swapped.
      String bulkId = bulkDivisionIdentifier.getZalrotroElementValue();
      bulkDivisionIdentifier.setItems(divisionIdValues);
      bulkDivisionIdentifier.setComboId(bulkId);
   }

   /**
    * Returns null for a blank id; otherwise it returns the division name. At each missing step it
    * falls back to the id, so an id D1 with no stored name returns D1.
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

   @Override
   public void loadJobList() throws Exception {
      if (sceneController == null) {
         throw new Exception("Scene controller is required");
      }

      // Cleared first so that a null constants result leaves no stale jobs from an earlier load.
      jobList = null;
      
      ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();

      jobXBRLConst = zalrotroAPI.getZalrotroTrnXBRLJobConst();

      if (jobXBRLConst != null) {
         jobList = jobXBRLConst.getTransactionArrayList();
      }
   }


   @Override
   public void displayJobList() {

      String currentval = filterJobIdentifier.getZalrotroElementValue();

      HashMap <String, Transaction> jobMap = new HashMap<String, Transaction>();
      ObservableList<Pair<String, String>> jobIdValues = FXCollections.observableArrayList();
      if (jobList != null) {
         for (Transaction t : jobList)   {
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
    * Same fallback chain as getDivisionNameOrId, applied to job constants and job names.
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


   @Override
   protected void loadReport(String accountIdentifier, String searchText, LocalDate fromDate, LocalDate toDate, String counterpartyIdentifier, String provisionIdentifier, String divisionIdentifier, String jobIdentifier) throws Exception {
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

   @Override
   protected void disableFilters() {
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
   public void gotoIncomeAndExpenditure() {
      try {
         HashMap<String,String> params = new HashMap<String,String>();
         params.put("fromDate", "" + lastFromDate);
         params.put("toDate", "" + lastToDate);
         params.put("counterpartyIdentifier", lastCounterpartyIdentifier);
         params.put("divisionIdentifier", lastDivisionIdentifier);
         params.put("jobIdentifier", lastJobIdentifier);
         params.put("filterProvisionIdentifier", lastProvisionIdentifier);
         params.put("searchText", lastSearchTextStr);
         if (this.params != null) {
            params.put("accountIdentifier", this.params.get("accountIdentifier"));
            String transactionNumber = this.params.get("transactionNumber");
            if (transactionNumber != null && !transactionNumber.isEmpty()) {
               params.put("transactionNumber", transactionNumber);
            }
         }
         
         String accountType = null;

         if (account != null) {
            // The account's classification reference is passed as accountType when one is
            // available.
            accountType = account.getAccountClassificationReference();
         }
         if (accountType != null) {
            params.put("accountType", accountType);
         }
         
         sceneController.displayPage(getFXMLPrefix() + ".fxml", params);   
      }
      catch (Exception e) {
         handleError(e);
      }
   }
   
   @Override
   public void gotoAccountTypeReport() {
      try {
         HashMap<String,String> params = new HashMap<String,String>();
         params.put("fromDate", "" + lastFromDate);
         params.put("toDate", "" + lastToDate);
         params.put("counterpartyIdentifier", lastCounterpartyIdentifier);
         params.put("divisionIdentifier", lastDivisionIdentifier);
         params.put("jobIdentifier", lastJobIdentifier);
         params.put("filterProvisionIdentifier", lastProvisionIdentifier);
         params.put("searchText", lastSearchTextStr);
         if (this.params != null) {
            params.put("accountIdentifier", this.params.get("accountIdentifier"));
            String transactionNumber = this.params.get("transactionNumber");
            if (transactionNumber != null && !transactionNumber.isEmpty()) {
               params.put("transactionNumber", transactionNumber);
            }
         }
         
         String accountType = null;
         if (account != null) {
            accountType = account.getAccountClassificationReference();
         }
            
         if (accountType != null && accountType.equals("cogs")) {
            sceneController.displayPage(getFXMLPrefix() + "CostOfGoodsSold.fxml", params);   
         }
         else if (accountType != null && accountType.equals("salesofinventory")) {
            sceneController.displayPage(getFXMLPrefix() + "GoodsSold.fxml", params);   
         }
         else if (accountType != null && accountType.equals("inventory")) {
            sceneController.displayPage(getFXMLPrefix() + "Inventory.fxml", params);   
         }
         else
            throw new Exception ("Error, path report not set. Account not a cost of goods sold/inventory account");
      }
      catch (Exception e) {
         handleError(e);
      }
   }
   
   @Override
   protected void gotoSalesTransactionEdit(Transaction t) throws Exception {
      try {
         HashMap<String,String> params = new HashMap<String,String>();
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
         
         sceneController.displayPage(getFXMLPrefix() + "TransactionSales.fxml", params);   
      }
      catch (Exception e) {
         handleError(e);
      }
   }
   
   @Override
   protected void gotoPurchaseTransactionEdit(Transaction t) throws Exception {
      try {
         HashMap<String,String> params = new HashMap<String,String>();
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
         
         sceneController.displayPage(getFXMLPrefix() + "TransactionPurchases.fxml", params);   
      }
      catch (Exception e) {
         handleError(e);
      }
   }
   
   @Override
   protected void gotoPaySlipTransactionEdit(Transaction t) throws Exception {
      try {
         if (t == null) {
              throw new Exception("Error, for goto pay slip, transaction is required");
         }
         String batchIdentifier = t.getBatchIdentifier();

         if (batchIdentifier == null || batchIdentifier.isEmpty()) {
            throw new Exception("Error, for goto pay slip, batch identifier is required");
         }

         boolean stp2 = true;

         ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
         ZalrotroTrnXBRL batchXBRL = zalrotroAPI.getBatch(batchIdentifier);
         // A missing batch or batch transaction leaves stp2 true, so the STP2 pay slip page opens.
         if (batchXBRL != null) {
            Transaction bt = batchXBRL.getBatchTransaction(batchIdentifier);
            if (bt != null) {
               String batchType = bt.getBatchType();
               if (batchType == null || batchType.isEmpty() || !batchType.equals("STP2")) {
                  stp2 = false;
               }
            }
         }
         
         HashMap<String,String> params = new HashMap<String,String>();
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
            sceneController.displayPage(getFXMLPrefix() + "TransactionEditPaySlipSTP2.fxml", params);
         }
         else {
            sceneController.displayPage(getFXMLPrefix() + "TransactionEditPaySlip.fxml", params);   
         }
      }
      catch (Exception e) {
         handleError(e);
      }
   }
   
   @Override
   protected void displayParams() {
      super.displayParams();

      if (params != null) {
         filterDivisionIdentifier.setZalrotroElementValue(params.get("divisionIdentifier"));
         if (filterJobIdentifier != null) {
            filterJobIdentifier.setZalrotroElementValue(params.get("jobIdentifier"));
         }
      }
      else {
         filterDivisionIdentifier.setZalrotroElementValue(null);
         if (filterJobIdentifier != null) {
            filterJobIdentifier.setZalrotroElementValue(null);   
         }   
      }
   }
   
   @Override
   protected String getPdfHeading() {
      String result =  getPdfReportName() + " " + business.getBusinessLegalName();
      if (lastDivisionIdentifier != null && !lastDivisionIdentifier.isEmpty()) {
         result = result + ", division: " + getDivisionNameOrId(lastDivisionIdentifier);
      }
      if (lastFromDate != null) {
         result = result + ", from: " + displayDateFormatter.format(lastFromDate);
      }
      if (lastToDate != null) {
         result = result + ", to: " + displayDateFormatter.format(lastToDate);
      }
      if (lastSearchTextStr != null && !lastSearchTextStr.isEmpty()) {
         result = result + ", filter: " + lastSearchTextStr;
      }
      if (lastCounterpartyIdentifier != null && !lastCounterpartyIdentifier.isEmpty()) {
         result = result + ", counterparty: " + getCounterpartyAnyNameOrId(lastCounterpartyIdentifier);
      }
      if (lastProvisionIdentifier != null && !lastProvisionIdentifier.isEmpty()) {
         result = result + ", provision: " + getProvisionNameOrId(lastProvisionIdentifier);
      }
      if (lastJobIdentifier != null && !lastJobIdentifier.isEmpty()) {
         result = result + ", job: " + getJobNameOrId(lastJobIdentifier);
      }
      return result;
   }
   
}
