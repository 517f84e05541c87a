/*
 * Edit controller for general journal entries: it keeps the sales controller's ProfitAndLoss page
 * prefix and account type, and offers general_journal as its only transaction type option.
 */
package au.com.zalrotro.fas3desktop.hosted;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

public class ProfitAndLossTransactionGeneralJournalController extends ProfitAndLossTransactionSalesController {

    public ProfitAndLossTransactionGeneralJournalController() throws Exception {
    }

    @Override
    protected void setTransactionTypeVisibleOptions() {
        // Each Pair holds the transaction type key first and its display label second.
        ObservableList<Pair<String,String>> options = FXCollections.observableArrayList();
        options.add(new Pair<String, String>("general_journal", "General journal"));
        transactionEditFormController.setTransactionTypeVisibleOptions(options, true, "general_journal");
    }

}
