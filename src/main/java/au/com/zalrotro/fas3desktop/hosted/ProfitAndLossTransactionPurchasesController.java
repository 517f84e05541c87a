/*
 * Edit controller for purchases: it keeps the sales controller's ProfitAndLoss page prefix and
 * account type. The transaction type options are narrowed to purchase invoice, purchase credit and
 * cash payment.
 */
package au.com.zalrotro.fas3desktop.hosted;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

public class ProfitAndLossTransactionPurchasesController extends ProfitAndLossTransactionSalesController {

    public ProfitAndLossTransactionPurchasesController() throws Exception {
    }

    @Override
    protected void setTransactionTypeVisibleOptions() {
        // Each Pair holds the transaction type key first and its display label second.
        ObservableList<Pair<String,String>> options = FXCollections.observableArrayList();
        options.add(new Pair<String, String>("purchase_invoice", "Purchase invoice"));
        options.add(new Pair<String, String>("purchase_credit", "Purchase credit"));
        options.add(new Pair<String, String>("cash_payment", "Cash payment"));
        transactionEditFormController.setTransactionTypeVisibleOptions(options, true, "purchase_invoice");
    }

}
