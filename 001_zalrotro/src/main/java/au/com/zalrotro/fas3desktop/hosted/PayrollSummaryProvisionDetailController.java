/*
 * Hosted payroll-summary provision detail screen that sends general journal transactions to a
 * journal editing page instead of the parent's edit path. gotoEdit rejects a null selection and
 * checks the transaction type. For general_journal it builds a parameter map from the last report
 * filters and asks the scene controller to show the journal page. Every other type, or a failure
 * while reading the type, goes to the inherited gotoEdit.
 */
package au.com.zalrotro.fas3desktop.hosted;

import au.com.zalrotro.trn.Transaction;

import java.util.HashMap;

/**
 * An FXML controller class
 *
 */
public class PayrollSummaryProvisionDetailController extends au.com.zalrotro.fas3desktop.PayrollSummaryProvisionDetailController {

    /**
     * Go to the edit GJ screen
     */
    
    protected void gotoGeneralJournalTransactionEdit(Transaction t) throws Exception  {
        try {
            HashMap<String, String> params = new HashMap<>();
            if (t != null) {
                params.put("transactionNumber", t.getTransactionNumber());
            }
            params.put("fromDate", "" + lastFromDate);
            params.put("toDate", "" + lastToDate);
            params.put("counterpartyIdentifier", lastCounterpartyIdentifier);
            params.put("filterProvisionIdentifier", lastProvisionIdentifier);
            // The account identifier comes from the parameters this page was opened with, not from
            // the last report filters.
            params.put("accountIdentifier", this.params.get("accountIdentifier"));
            params.put("searchText", lastSearchTextStr);
            // The page name is this controller's FXML prefix followed by
            // TransactionGeneralJournal.fxml.
            sceneController.displayPage(getFXMLPrefix()+"TransactionGeneralJournal.fxml", params);
        } catch (Exception e) {
            handleError(e);
        }
    }
    
    protected void gotoEdit(Transaction t) {
        if (t == null) {
            handleError("Cannot edit transaction, as selected transaction is null");
            return;
        }
        try {
            String tt = t.getTransactionType();
            if (tt != null && tt.equals("general_journal")) {
                try {
                    gotoGeneralJournalTransactionEdit(t);
                } catch (Exception e) {
                    handleError(e);
                }
                return;
            }
        } catch (Exception e) {
            handleError(e);
        }
        // Reached for every non-journal type, and also when reading the type threw, after that
        // error was reported.
        super.gotoEdit(t);
    }
}
