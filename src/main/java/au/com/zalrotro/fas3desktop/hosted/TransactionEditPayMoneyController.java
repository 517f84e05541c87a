/*
 * Reuses the receive-money edit screen for purchases: purchase transaction types, navigation to
 * the pay-money table and edit page carrying the current transaction number, and the
 * purchasesworksheet account type.
 */
package au.com.zalrotro.fas3desktop.hosted;

import java.util.HashMap;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.util.Pair;

public class TransactionEditPayMoneyController 
    extends TransactionEditReceiveMoneyController  
{
    public TransactionEditPayMoneyController()
        throws Exception
    {
    }

    protected void setTransactionTypeVisibleOptions() {
        // Returns without changing anything if the form controller has not been set yet.
        if (transactionEditFormController == null) {
            return;
        }
        ObservableList<Pair<String,String>> options =
            FXCollections.observableArrayList();
        // Four purchase-side types are offered with no blank entry; purchase_invoice is the
        // default.
        options.add(new Pair("purchase_invoice", "Purchase invoice"));
        options.add(new Pair("purchase_credit", "Purchase credit"));
        options.add(new Pair("cash_payment", "Cash payment"));
        options.add(new Pair("purchase_order", "Purchase order"));
        transactionEditFormController.setTransactionTypeVisibleOptions(options, true, "purchase_invoice");
    }

    @FXML
    public void gotoTransactionsTablePayMoney() {
        try {
            // params is created on first use; the transaction number is put only when non-empty.
            if (params == null) {
                params = new HashMap<>();
            }
            if (transactionNumber != null && !transactionNumber.isEmpty()) {
                params.put("transactionNumber", transactionNumber);
            }
           sceneController.displayPage("TransactionsTablePayMoney.fxml", params);
        } catch (Exception e) {
            handleError(e);
        }
    }

    @FXML
    protected void gotoNonPaySlipEdit () 
	throws Exception
    {
        // Although it declares Exception, every error is caught here and passed to handleError.
        try {
            if (params == null) {
                params = new HashMap<>();
            }
            if (transactionNumber != null && !transactionNumber.isEmpty()) {
                params.put("transactionNumber", transactionNumber);
            }
            sceneController.displayPage("TransactionEditPayMoney.fxml", params);
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Replaces the salesworksheet type returned by the receive-money parent.
     */
    protected String getAccountType() {
        return "purchasesworksheet";
    }
}
