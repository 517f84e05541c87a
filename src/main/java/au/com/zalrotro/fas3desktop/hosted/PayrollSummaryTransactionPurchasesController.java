/*
 * Reuses the payroll summary sales editor for purchases, changing only the transaction types the
 * form offers. All pages, navigation and account type come from the sales controller, so this
 * class only narrows the type choices.
 */
package au.com.zalrotro.fas3desktop.hosted;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

public class PayrollSummaryTransactionPurchasesController extends PayrollSummaryTransactionSalesController {

   public PayrollSummaryTransactionPurchasesController() throws Exception {
      super();
   }
   
   /**
    * Offers three purchase-side types and preselects purchase_invoice in the form.
    */
   @Override
   protected void setTransactionTypeVisibleOptions() {

      // default purchase invoice
      ObservableList<Pair<String, String>> options = FXCollections.observableArrayList();
      options.add(new Pair<String, String>("purchase_invoice", "Purchase invoice"));
      options.add(new Pair<String, String>("purchase_credit", "Purchase credit"));
      options.add(new Pair<String, String>("cash_payment", "Cash payment"));
      transactionEditFormController.setTransactionTypeVisibleOptions(options, true,"purchase_invoice");
   }
  
}
