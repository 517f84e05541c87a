/*
 * Narrows the sales transaction table to pay slips and decides which pay slip editor to open. A
 * row whose batch is recorded as a non-STP2 batch opens the plain pay slip page. New pay slips,
 * rows without a batch, and batches with no batch transaction open the STP2 page.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.widget.ZalrotroLabelComboAutocomplete;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import javafx.fxml.FXML;

public class TransactionsTablePaySlipsController extends TransactionsTableSalesController {

    @FXML
    protected ZalrotroLabelComboAutocomplete filterCounterpartyIdentifier;

    @Override
    protected Set<String> getTransactionTypes() {
        if (transactionTypes == null) {
            transactionTypes = new HashSet<String>();
            transactionTypes.add("pay_slip");
        }
        return transactionTypes;
    }

    // ------------- Navbar methods
    
    @FXML
    protected void gotoPaySlipEdit() {
        try {
            gotoPaySlipEdit((Transaction)null);

        } catch (Exception e) {
            handleError(e);
        } 
    }

    // ---------------- Call and load edit pay slip methods
    
    @Override
    protected void gotoPaySlipEdit(Transaction transaction) {
        try {
            if (transaction == null) {
                // A null transaction means "create": the current page's params are passed on
                // unchanged.
                sceneController.displayPage("TransactionEditPaySlipSTP2.fxml", this.params);
                return;
            }

            HashMap<String, String> params = new HashMap<String, String>();
            // STP2 is the default. It is cleared only when the batch lookup finds a batch
            // transaction whose type is null, empty or anything other than "STP2".
            boolean stp2batch = true;
            
            String batchIdentifier = transaction.getBatchIdentifier();
            if ((batchIdentifier != null) && (! batchIdentifier.isEmpty())) {
                params.put("batchIdentifier", batchIdentifier);

                ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
                // This API call runs on the JavaFX thread, and any failure is reported by
                // handleError without changing page.
                ZalrotroTrnXBRL batchXBRL = zalrotroAPI.getBatch(batchIdentifier);
                Transaction bt = batchXBRL.getBatchTransaction(batchIdentifier);
                if (bt != null) {
                    String type = bt.getBatchType();
                    if ((type == null) || (type.isEmpty()) || (! type.equals("STP2"))) {
                        stp2batch = false;
                    }
                }
            }

            String transactionNumber = transaction.getTransactionNumber();
            if ((transactionNumber != null) && (! transactionNumber.isEmpty())) {
                params.put("transactionNumber", transactionNumber);
            }

            if (stp2batch) {
                sceneController.displayPage("TransactionEditPaySlipSTP2.fxml", params);
            } else {
                sceneController.displayPage("TransactionEditPaySlip.fxml", params);
            }

        } catch (Exception e) {
            handleError(e);
        }
    }

    @FXML
    protected void gotoPaySlipNew() {
        try {
            // Unlike gotoPaySlipEdit(null), this opens the STP2 editor with no params, not with
            // the current page's.
            sceneController.displayPage("TransactionEditPaySlipSTP2.fxml", null);

        } catch (Exception e) {
            handleError(e);
        } 
    }
}
