/*
 * Hosted payroll-summary account detail screen that opens general journal transactions in a
 * journal editing page and leaves all other types to the inherited edit. The journal page receives
 * the transaction number, the last report filters and this page's account identifier. Navigation
 * errors are reported through handleError rather than thrown.
 */
package au.com.zalrotro.fas3desktop.hosted;

import au.com.zalrotro.trn.Transaction;

import java.util.HashMap;

public class PayrollSummaryAccountDetailController extends au.com.zalrotro.fas3desktop.PayrollSummaryAccountDetailController {
    
    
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
            // Taken from this page's incoming parameters rather than from the last report filters.
            params.put("accountIdentifier", this.params.get("accountIdentifier"));
            params.put("searchText", lastSearchTextStr);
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
