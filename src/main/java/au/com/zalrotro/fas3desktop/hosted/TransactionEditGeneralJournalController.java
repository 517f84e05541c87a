/*
 * Narrows the receive-money edit screen to general journals only and adds navigation to the
 * general journals table, passing the current transaction number in params.
 */
package au.com.zalrotro.fas3desktop.hosted;

import java.util.HashMap;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.util.Pair;

public class TransactionEditGeneralJournalController 
    extends TransactionEditReceiveMoneyController  
{
    public TransactionEditGeneralJournalController()
        throws Exception
    {
    }

    protected void setTransactionTypeVisibleOptions() {
        ObservableList<Pair<String,String>> options =
            FXCollections.observableArrayList();
        options.add(new Pair("general_journal", "General journal"));
        // A single general_journal option is offered and it is also the default selection.
        transactionEditFormController.setTransactionTypeVisibleOptions(options, true, "general_journal");
    }

    @FXML
    public void gotoTransactionsTableGeneralJournals() {
        try {
            // params is created on first use; transactionNumber is put only when non-empty, so
            // otherwise any earlier value under that key is passed on unchanged.
            if (params == null) {
                params = new HashMap<>();
            }
            if (transactionNumber != null && !transactionNumber.isEmpty()) {
                params.put("transactionNumber", transactionNumber);
            }
           sceneController.displayPage("TransactionsTableGeneralJournals.fxml", params);
        } catch (Exception e) {
            handleError(e);
        }
    }
}
