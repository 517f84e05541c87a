/*
 * Edits a cash transaction on a bank reconciliation screen, offering only the cash received and
 * cash payment types. On top of the inherited cloud editing, loadCodes fetches the division and
 * job code lists and displayCodes hands them to the short-form editor. It also runs the server's
 * calculation rules on a worker thread. The calculation checks the form on the calling thread,
 * sends a rebuilt copy of the transaction to the API, then loads and shows the result back on the
 * JavaFX thread. Subclasses keep all of this and change only the type options, the account type
 * and the return page.
 */
package au.com.zalrotro.fas3desktop.hosted;

import au.com.zalrotro.fas3desktop.ZalrotroAPI;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.Transaction;

import java.util.HashMap;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.util.Pair;

import org.w3c.dom.Document;

public class  TransactionEditBankReconciliationController extends TransactionEditCloudController
{
   /**
    * Set by loadCodes and read by displayCodes; while it is null, displayCodes clears the division
    * list on the short form.
    */
   protected ZalrotroTrnXBRL divisionXBRL;
   protected ZalrotroTrnXBRL jobXBRL;
  
   public TransactionEditBankReconciliationController()throws Exception{
   }
   
   @Override
   protected void  displayCodes(){
      super.displayCodes();

      // Only the short-form editor takes division and job lists; other form controllers get
      // nothing from this override.
      if(this.transactionEditFormController instanceof TransactionEditShortFormCloudController){

         if(this.divisionXBRL == null)
            ((TransactionEditShortFormCloudController)this.transactionEditFormController).setDivisionList(null);
         else
            ((TransactionEditShortFormCloudController)this.transactionEditFormController).setDivisionList(this.divisionXBRL.getTransactionArrayList());

         if(this.jobXBRL == null)
            ((TransactionEditShortFormCloudController)this.transactionEditFormController).setJobList(null);
         else
            ((TransactionEditShortFormCloudController)this.transactionEditFormController).setJobList(this.jobXBRL.getTransactionArrayList());
      }
   }

   @Override
   protected void  loadCodes() throws Exception {
      // The inherited codes are loaded first, then the division and job lists are fetched from the
      // API object the scene controller holds.
      super.loadCodes();

      ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();

      this.divisionXBRL = zalrotroAPI.getZalrotroTrnXBRLDivision();
      this.jobXBRL = zalrotroAPI.getZalrotroTrnXBRLJob();
   }
   
   @Override
   protected void  setTransactionTypeVisibleOptions(){
      ObservableList<Pair<String,String>>  options = FXCollections.observableArrayList();
      options.add(new Pair<String,String>("cash_received","Cash received"));
      options.add(new Pair<String,String>("cash_payment","Cash payment"));
      // Cash received is passed as the default choice of the two options.
      this.transactionEditFormController.setTransactionTypeVisibleOptions(options,true,"cash_received");
   }

   @FXML
   public void gotoTransactionsTableBankReconciliation(){
      try{

         // params is created when absent; a blank transaction number is not put, so any value
         // already stored under that key goes to the table page unchanged.
         if(this.params==null)
            this.params=new HashMap<>();

         if(this.transactionNumber != null && !this.transactionNumber.isEmpty())
            this.params.put("transactionNumber",this.transactionNumber );
         this.sceneController.displayPage("TransactionsTableBankReconciliation.fxml", this.params);

      }catch(Exception e){
         this.handleError(e);
      }
   }
   
   @FXML
   protected void gotoNonPaySlipNew(){
      try{
         this.loadTransaction(null,this.batchXBRL);
         this.displayTransaction();
         this.handleSuccess("New transaction");
      }catch(Exception e){
         this.handleError(e);
      }
   }
   
      
   @FXML
   public void applyCalculateRulesE()throws Exception{


      // These checks run on the calling thread, so a missing form or a line with no account throws
      // straight to the caller before any thread starts; applyCalculateRules turns such errors
      // into a message.
      this.handleUpdate("Calculating...");

      if(this.transactionEditFormController == null)
         throw new Exception("Error, no transaction edit form found");

      if(!this.transactionEditFormController.allLinesHaveAccount())
         throw new Exception("Error, a transaction line is missing an account");


      // Building the document and calling the API run off the JavaFX thread. Every outcome,
      // success or failure, comes back through Platform.runLater because loadTransaction,
      // displayTransaction and the handle methods update the form.
      new Thread(() -> {


         try{
            ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();

            if(zalrotroAPI == null)
               throw new Exception("Error, file not opened");


            // The form is rebuilt into its own document, so the calculation works on a separate
            // ZalrotroTrnXBRL and not on the form's state.
            Document saveDoc = this.buildZalrotroXBRL();

            ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
            gx.loadDocumentElement(saveDoc,saveDoc.getDocumentElement());

            Business b = gx.getBusiness();
            if(b != null){
               // Only the first transaction of the rebuilt business is marked posted and given the
               // edited transaction number. It also gets the batch identifier when that is
               // non-empty, so the calculation treats it as a posted transaction of this batch.
               Transaction t = b.getTransaction(0);
               if(t != null){

                   t.setTransactionStatus("posted");
                  t.setTransactionNumber(this.transactionNumber);

                  if(this.batchIdentifier !=null && !this.batchIdentifier.isEmpty()  )
                     t.setBatchIdentifier(this.batchIdentifier);


               }
            }

            ZalrotroTrnXBRL resultXBRL = zalrotroAPI.applyCalculationRule(gx);

            if(resultXBRL == null)
               throw new Exception("Error, no result returned");

            // The batch is read on the worker thread just before the hand-off, so the result is
            // loaded into whatever batch is current when the calculation finishes.
            ZalrotroTrnXBRL threadBatchXBRL = this.batchXBRL;

            Platform.runLater(() -> {
               try{
                  this.loadTransaction(resultXBRL,threadBatchXBRL);
                  this.displayTransaction();
                  this.handleSuccess("Calculated");
               }catch(Exception e1){
                  this.handleError(e1);
               }
            });
         }catch(Exception e){
            Platform.runLater(() -> {
               this.handleError(e);
            });
         }
      }).start();
   }

   @FXML
   protected void applyCalculateRules(){
      try{
         this.applyCalculateRulesE();
      }catch(Exception e){
         this.handleError(e);
      }
   }

   @Override
   protected String getAccountType() {
      // The receive-money subclass, and the pay-money class through it, return salesworksheet
      // instead.
      return "bankreconciliation";
   }

}
