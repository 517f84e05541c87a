/*
 * Edits receive-money transactions by reusing the bank reconciliation editor with sales types and
 * a different return page. It offers sales invoices, credits, quotations and cash received, with
 * sales invoice as the default. It reports salesworksheet as its account type, which the pay-money
 * subclass also inherits. Only cash received loads open receivable lines through the inherited
 * counterparty logic.
 */
package au.com.zalrotro.fas3desktop.hosted;

import java.util.HashMap;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.util.Pair;

public class TransactionEditReceiveMoneyController extends TransactionEditBankReconciliationController
{
   
   public TransactionEditReceiveMoneyController()throws Exception{
   }

   
   @Override
   protected void  setTransactionTypeVisibleOptions(){
      ObservableList<Pair<String,String>>  options = FXCollections.observableArrayList();
      options.add(new Pair<String,String>("sales_invoice","Sales invoice"));
      options.add(new Pair<String,String>("sales_credit","Sales credit"));
      options.add(new Pair<String,String>("cash_received","Cash received"));
      options.add(new Pair<String,String>("sales_quote","Quotation"));
      this.transactionEditFormController.setTransactionTypeVisibleOptions(options,true,"sales_invoice");
   }

   
   @FXML
   public void gotoTransactionsTableReceiveMoney(){
      try{

         // params is created when absent, and the transaction number is added only when non-empty
         // before the receive-money table is shown.
         if(this.params==null)
            this.params=new HashMap<>();

         if(this.transactionNumber != null && !this.transactionNumber.isEmpty())
            this.params.put("transactionNumber",this.transactionNumber );
         this.sceneController.displayPage("TransactionsTableReceiveMoney.fxml", this.params);

      }catch(Exception e){
         this.handleError(e);
      }
   }

   @Override
   protected String getAccountType() {
      return "salesworksheet";
   }

}
