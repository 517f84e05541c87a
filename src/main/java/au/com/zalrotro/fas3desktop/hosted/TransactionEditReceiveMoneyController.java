/*
 * Sets up the bank-reconciliation edit screen for sales: the sales transaction types, navigation
 * to the receive-money table and edit page carrying the current transaction number, and the
 * salesworksheet account type. The pay-money and general-journal screens extend this class and
 * override the type options.
 */
package au.com.zalrotro.fas3desktop.hosted;

import java.util.HashMap;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.util.Pair;

public class TransactionEditReceiveMoneyController 
    extends TransactionEditBankReconciliationController  
{
    public TransactionEditReceiveMoneyController()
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
        // A blank first option lets the type be left unset; sales_invoice is still passed as the
        // default.
        options.add(new Pair("",""));
        options.add(new Pair("sales_invoice", "Sales invoice"));
        options.add(new Pair("sales_credit", "Sales credit"));
        options.add(new Pair("cash_received", "Cash received"));
        options.add(new Pair("sales_quote", "Quotation"));
        transactionEditFormController.setTransactionTypeVisibleOptions(options, true, "sales_invoice");
    }

    @FXML
    public void gotoTransactionsTableReceiveMoney() {
        try {
            // params is created on first use; transactionNumber is put only when non-empty,
            // otherwise an earlier value under that key is kept.
            if (params == null) {
                params = new HashMap<>();
            }
            if (transactionNumber != null && !transactionNumber.isEmpty()) {
                params.put("transactionNumber", transactionNumber);
            }
           sceneController.displayPage("TransactionsTableReceiveMoney.fxml", params);
        } catch (Exception e) {
            handleError(e);
        }
    }

    @FXML
    protected void gotoNonPaySlipEdit () 
	throws Exception
    {
        // Reopens the receive-money edit page with the same params; errors go to handleError even
        // though the method declares Exception.
        try {
            if (params == null) {
                params = new HashMap<>();
            }
            if (transactionNumber != null && !transactionNumber.isEmpty()) {
                params.put("transactionNumber", transactionNumber);
            }
            sceneController.displayPage("TransactionEditReceiveMoney.fxml", params);
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * The account type for this screen; subclasses such as the pay-money controller replace it.
     */
    protected String getAccountType() {
        return "salesworksheet";
    }
}
