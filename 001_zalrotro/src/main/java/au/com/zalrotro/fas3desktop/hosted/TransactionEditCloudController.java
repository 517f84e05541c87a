/*
 * Extends the transaction editor so that cash received and cash payment transactions list the
 * counterparty's open invoices and credits as lines with no account. Each change of counterparty
 * or transaction type calls addNewNoAccountLines. That method fetches receivable or payable
 * transactions for a date range taken from params and adds one line per reconciliation number not
 * yet used. It then drops no-account lines whose number is no longer open. Validation also rejects
 * an empty transaction type and an unbalanced general journal.
 */
package au.com.zalrotro.fas3desktop.hosted;

import au.com.zalrotro.fas3desktop.ZalrotroAPI;
import au.com.zalrotro.fas3desktop.TransactionEditController;
import au.com.zalrotro.fas3desktop.TransactionLineEditAbstractVBox;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.trn.TransactionLine;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javafx.util.Pair;

public class TransactionEditCloudController extends TransactionEditController
{
   public TransactionEditCloudController()throws Exception{
   }

   @Override
   protected void counterpartyChanged(Pair<String, String> value) {
      super.counterpartyChanged(value);
      // A cleared counterparty passes null, which removes all no-account lines.
      if(value != null )
         this.addNewNoAccountLines(this.transaction, value.getKey());
      else
         this.addNewNoAccountLines(this.transaction, null);

   }

   @Override
   protected void transactionTypeChanged(Pair<String, String> value) {
      // The counterparty is read before the super call, so the lines are rebuilt for the
      // counterparty that was shown when the type changed.
      String counterpartyIdentifier = this.transactionEditFormController.getCounterpartyIdentifier();
      super.transactionTypeChanged(value);
      this.addNewNoAccountLines(this.transaction,counterpartyIdentifier);

   }


   // Adds a line for each open invoice/credit of the counterparty that is not yet reconciled on this transaction
   protected void addNewNoAccountLines(Transaction transaction,String counterpartyIdentifier){

      try{

         // A missing counterparty, a missing type or any type other than the two cash types only
         // removes every no-account line and stops.
         if(counterpartyIdentifier == null || counterpartyIdentifier.isEmpty()){
            this.transactionEditFormController.removeTransactionLineNoAccount();
            return;
         }

         String transactionType = this.transactionEditFormController.getTransactionType();

         if(transactionType == null || transactionType.isEmpty() ){
            this.transactionEditFormController.removeTransactionLineNoAccount();
            return;
         }

         if(!transactionType.equals("cash_received") && !transactionType.equals("cash_payment")){
            this.transactionEditFormController.removeTransactionLineNoAccount();
            return;
         }

         // Existing no-account lines are kept only when the loaded transaction already has this
         // counterparty; otherwise they belong to another counterparty and are cleared before new
         // ones are added.
         if(transaction != null){
            String tci = transaction.getCounterpartyIdentifier();
            if(!counterpartyIdentifier.equals(tci))
               this.transactionEditFormController.removeTransactionLineNoAccount();
         }else{
            this.transactionEditFormController.removeTransactionLineNoAccount();
         }

         // The set starts from the numbers the form already shows and gains those on the saved
         // transaction's lines; no line is added again for any of these numbers.
         Set<String> usedRecNos = this.transactionEditFormController.getReconciliationNumberSet();
         if(transaction != null ){
            for(int i=0;i<transaction.getTransactionLineCount();i++){
               TransactionLine tl = transaction.getTransactionLine(i);
               String recNumber = tl.getReconciliationNumber();

               if(recNumber != null && !recNumber.isEmpty())
                  usedRecNos.add(recNumber);
            }
         }

         // Dates go through LocalDate.parse, so they must be in ISO yyyy-MM-dd form; a bad value
         // throws and ends up in handleError.
         String endDateStr = this.params.get("toDate");
         LocalDate endDate = null;
         if(endDateStr != null && !endDateStr.isEmpty()){
            endDate = LocalDate.parse(endDateStr);
         }

         String startDateStr = this.params.get("fromDate");
         LocalDate startDate=null;

         if(startDateStr != null && !startDateStr.isEmpty()){
            startDate = LocalDate.parse(startDateStr);
         }

         // Without toDate, the end is today and the start is set one day after it, ignoring any
         // fromDate; with toDate but no fromDate, the start is also the end plus one day.
         if(endDate == null){
            endDate = LocalDate.now();
            startDate = endDate.plusDays(1);

         }else{
            if(startDate == null)
               startDate = endDate.plusDays(1);
         }



         ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();

         ZalrotroTrnXBRL gx = null;
         if(transactionType.equals("cash_received" ))
            gx = zalrotroAPI.getAccountsReceivableTransactionList(startDate,endDate);
         else if(transactionType.equals("cash_payment" ))
            gx = zalrotroAPI.getAccountsPayableTransactionList(startDate,endDate);

         if(gx != null){
            List<Transaction> recNumTransactions = gx.getTransactionArrayList();
            Set<String> remove = new HashSet<String>();
            HashMap<String,TransactionLine> recAmts = new HashMap<String,TransactionLine>();

            if(counterpartyIdentifier != null && !counterpartyIdentifier.isEmpty() ) {

               // Only invoices and credits of the chosen counterparty count. The first transaction
               // seen for a reconciliation number supplies the amount, document number and
               // comment; later ones with the same number are skipped.
               for (Transaction t : recNumTransactions) {

                  String tci = t.getCounterpartyIdentifier();

                  if(tci != null && tci.equals(counterpartyIdentifier) ){
                     String tt = t.getTransactionType();
                     if(tt != null && (tt.equals("sales_invoice") || tt.equals("sales_credit") || tt.equals("purchase_invoice") || tt.equals("purchase_credit") )){

                        String recNumber = t.getTransactionReconciliationNumber();

                        if(!usedRecNos.contains(recNumber)) {

                           TransactionLine prevTl = recAmts.get(recNumber);

                           if (prevTl == null) {
                              TransactionLine newTl = new TransactionLine();
                              newTl.setReconciliationNumber(recNumber);
                              newTl.setReconciliationAmount(t.getTransactionReconciliationAmount());
                              newTl.setLineComment("Invoice: " + t.getDocumentNumber());
                              newTl.setInvoiceComment(t.getTransactionComment());
                              recAmts.put(recNumber, newTl);

                           }
                        }
                        // Every matching number goes into remove, whether already used or new, so
                        // remove ends up holding every number still open for this counterparty.
                        remove.add(recNumber);
                     }

                  }

               }
            }

            List<TransactionLine> lines = new ArrayList<TransactionLine>(recAmts.values());

            // Lines are ordered by natural comparison of their comment, so Invoice: 9 comes before
            // Invoice: 10; a line with an empty comment sorts before one with text.
            Collections.sort(lines, new Comparator<TransactionLine>() {
               @Override
               public int compare(TransactionLine tone, TransactionLine ttwo){

                  String sone = tone.getLineCommentString();
                  String stwo = ttwo.getLineCommentString();

                  if(sone != null && !sone.isEmpty() && stwo != null && !stwo.isEmpty()  ){
                     return ZalrotroAPI.naturalCompare(sone,stwo);
                  }else if(sone != null && !sone.isEmpty() ){
                     return 1;
                  }

                  return -1;
               }
            });

            for(TransactionLine tl : lines){
               TransactionLineEditAbstractVBox vb = this.transactionEditFormController.addTransactionLineNoAccount(tl);
               // For receipts, the reconciliation amount is shown with
               // setReconciliationAmountDisplayAsCredit set to false.
               if(vb != null && transactionType.equals("cash_received"))
                  vb.setReconciliationAmountDisplayAsCredit(false);
            }

            // What stays in usedRecNos are numbers shown or saved but no longer open for this
            // counterparty. For example, used A and B with open B and C adds a line for C, leaves
            // A in the set, and removes A's line.
            usedRecNos.removeAll(remove);
            this.transactionEditFormController.removeTransactionLineNoAccount(usedRecNos);
            this.transactionEditFormController.removeTransactionLineBlank();



         }

      }catch(Exception e){
         this.handleError(e);
      }
   }

  @Override
   protected void validateTransactionE(String newPostingStatus) throws Exception{

     super.validateTransactionE(newPostingStatus);

      String tt = this.transactionEditFormController.getTransactionType();

      if(tt == null || tt.isEmpty())
         throw new Exception("Error, transaction type is not set");

      // A general journal must total exactly 0.0; a null total passes, and any other amount is
      // given in the error message.
      if(tt.equals("general_journal")){
         Double amt = this.transactionEditFormController.getTotalAmount();
         if(amt != null && !amt.equals(0.0))
            throw new Exception("Error, the journal is not balanced. The total needs to be zero, the total is " + amt);  
      }
   }
}
