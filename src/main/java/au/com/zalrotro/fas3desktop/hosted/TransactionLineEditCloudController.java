/*
 * Line controller for cloud rows that adds a job combo to the short line editor. setJobList
 * supplies the combo's items, and loading a line selects the line's job identifier.
 */
package au.com.zalrotro.fas3desktop.hosted;

import au.com.zalrotro.fas3desktop.TransactionLineEditShortController;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.trn.TransactionLine;
import au.com.zalrotro.widget.ZalrotroLabelComboAutocompleteVertical;

import java.util.Map;

import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.util.Pair;

public class TransactionLineEditCloudController extends TransactionLineEditShortController {

    @FXML protected ZalrotroLabelComboAutocompleteVertical job;
    protected Map<String, Transaction> jobMap;

    /**
     * The map is stored even when the job control is absent from the FXML; only setting the items
     * is skipped in that case.
     */
    public void setJobList(final Map<String, Transaction> jobMap, final ObservableList<Pair<String, String>> jobObservableList) {
        this.jobMap = jobMap;
        if (job != null) {
            job.setItems(jobObservableList);
        }
    }

    protected void setTransactionLineSub(final TransactionLine aTransactionLine) {
        super.setTransactionLineSub(aTransactionLine);

        if (job != null) {
            // A null line clears the job selection instead of keeping the previous line's value.
            if (aTransactionLine == null) {
                job.setZalrotroElementValue(null);
            } else {
                job.setZalrotroElementValue(aTransactionLine.getJobIdentifier());
            }
        }

    }

}
