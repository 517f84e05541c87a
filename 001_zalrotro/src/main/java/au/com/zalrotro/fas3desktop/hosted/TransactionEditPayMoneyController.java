/*
 * Edits pay-money transactions. It inherits all receive-money and bank reconciliation behaviour,
 * including the salesworksheet account type, and changes only the offered types and the table page
 * it returns to. The type list covers purchase invoices, credits, orders and cash payments, with
 * purchase invoice as the default. Only cash payment gets open payable lines from the inherited
 * counterparty logic.
 */
package au.com.zalrotro.fas3desktop.hosted;

import java.util.HashMap;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.util.Pair;

public class TransactionEditPayMoneyController extends TransactionEditReceiveMoneyController
{
   
   public TransactionEditPayMoneyController()throws Exception{
   }

   
   @Override
   protected void  setTransactionTypeVisibleOptions(){
      ObservableList<Pair<String,String>>  options = FXCollections.observableArrayList();
      options.add(new Pair<String,String>("purchase_invoice","Purchase invoice"));
      options.add(new Pair<String,String>("purchase_credit","Purchase credit"));
      options.add(new Pair<String,String>("cash_payment","Cash payment"));
      options.add(new Pair<String,String>("purchase_order","Purchase order"));
      this.transactionEditFormController.setTransactionTypeVisibleOptions(options,true,"purchase_invoice");
   }

   
   @FXML
   public void gotoTransactionsTablePayMoney(){
      try{

         // A non-empty transaction number is added to params, created when absent, so the
         // pay-money table receives it.
         if(this.params==null)
            this.params=new HashMap<>();

         if(this.transactionNumber != null && !this.transactionNumber.isEmpty())
            this.params.put("transactionNumber",this.transactionNumber );
         this.sceneController.displayPage("TransactionsTablePayMoney.fxml", this.params);

      }catch(Exception e){
         this.handleError(e);
      }
   }
}
