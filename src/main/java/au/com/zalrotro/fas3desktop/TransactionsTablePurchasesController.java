/*
 * Narrows the sales transaction table to purchase invoices, purchase credits and cash payments,
 * and routes edits to the right page. Pay slips go to the pay slip editor, lines in a batch to the
 * batch editor, and others to the purchases editor.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.widget.ZalrotroLabelComboAutocomplete;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import javafx.fxml.FXML;

public class TransactionsTablePurchasesController extends TransactionsTableSalesController {

    @FXML
    protected ZalrotroLabelComboAutocomplete filterCounterpartyIdentifier;

    @Override
    protected Set<String> getTransactionTypes() {
        if (transactionTypes == null) {
            transactionTypes = new HashSet<String>();
            transactionTypes.add("purchase_invoice");
            transactionTypes.add("purchase_credit");
            transactionTypes.add("cash_payment");
        }
        return transactionTypes;
    }

    @Override
    protected void gotoNonPaySlipEdit(Transaction transaction) {
        try {
            // With no transaction the purchases editor opens with the current page's params.
            if (transaction == null) {
                sceneController.displayPage("TransactionEditPurchases.fxml", this.params);
                return;
            }

            String type = transaction.getTransactionType();
            // A transaction with a null type throws NullPointerException here, which the catch
            // reports through handleError.
            if (type.equals("pay_slip")) {
                gotoPaySlipEdit(transaction);
                return;
            }

            HashMap<String, String> params = new HashMap<String, String>();
            
            String batchIdentifier = transaction.getBatchIdentifier();
            if ((batchIdentifier != null) && (! batchIdentifier.isEmpty())) {
                params.put("batchIdentifier", batchIdentifier);
            }

            String transactionNumber = transaction.getTransactionNumber();
            if ((transactionNumber != null) && (! transactionNumber.isEmpty())) {
                params.put("transactionNumber", transactionNumber);
            }
            
            // The batch identifier decides the page: any non-empty one sends both identifiers to
            // the batch editor. Otherwise only the transaction number goes to the purchases
            // editor.
            if ((batchIdentifier != null) && (! batchIdentifier.isEmpty())){
                sceneController.displayPage("BatchTransactionEdit.fxml", params);
            } else {
                sceneController.displayPage("TransactionEditPurchases.fxml", params);
            }

        } catch (Exception e) {
            handleError(e);
        }
    }

    @FXML
    @Override
    protected void gotoNonPaySlipNew() {
        try {
            // Opens a blank purchases editor with no params, unlike gotoNonPaySlipEdit(null),
            // which passes the current params.
            sceneController.displayPage("TransactionEditPurchases.fxml", null);

        } catch (Exception e) {
            handleError(e);
        }
    }
}
