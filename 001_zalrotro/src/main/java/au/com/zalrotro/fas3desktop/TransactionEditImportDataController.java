/*
 * Lets the user view and edit a single transaction that is held as import data, not as a ledger
 * transaction. loadTransaction reads the importDataIdentifier entry from params, fetches that
 * import data through the API and checks that it holds exactly one matching transaction with a
 * transaction number before handing the data to the inherited loader. saveTransaction rebuilds
 * XBRL from the form, marks its first transaction as posted, saves it as import data and reloads
 * the page from what the API returns. cancelTransaction deletes the import data that the form's
 * lines refer to, and the clear and copy actions do nothing on this page.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.trn.TransactionLine;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.util.Pair;

import org.w3c.dom.Document;

/**
 * Reuses the inherited edit form and overrides only how the transaction is loaded, saved and
 * cancelled, and which type options are offered.
 */
public class TransactionEditImportDataController extends TransactionEditController {
    public TransactionEditImportDataController() throws Exception {
        super();
    }

    @FXML
    public void gotoImportDataList() {
        try {
            sceneController.displayPage("ImportDataList.fxml", params);
        } catch (Exception e) {
            handleError(e);
        }
    }

    @Override
    protected void setTransactionTypeVisibleOptions() {
        // Six transaction types are offered; each pair holds a type key and the text shown for it.
        ObservableList<Pair<String, String>> options = FXCollections.observableArrayList();
        options.add(new Pair<>("sales_invoice","Sales invoice")) ;
        options.add(new Pair<>("sales_credit","Sales credit")) ;
        options.add(new Pair<>("cash_received","Cash received")) ;
        options.add(new Pair<>("purchase_invoice","Purchase invoice")) ;
        options.add(new Pair<>("purchase_credit","Purchase credit")) ;
        options.add(new Pair<>("cash_payment","Cash payment")) ;
        transactionEditFormController.setTransactionTypeVisibleOptions(options, true, "purchase_invoice");
    }

    @Override
    protected void loadTransaction() throws Exception {
        final ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
        // Checked before params.get so that a missing map gives a readable error and not a
        // NullPointerException.
        if (params == null) {
            throw new Exception("Error import identifier is required");
        }
        String importDataIdentifier = params.get("importDataIdentifier");
        if (importDataIdentifier == null || importDataIdentifier.isEmpty()) {
            throw new Exception("Error import identifier is required");
        }
        ZalrotroTrnXBRL transactionXBRL = zalrotroAPI.getImportData(importDataIdentifier);
        if (transactionXBRL == null) {
            throw new Exception("Error import data is required");
        }
        Business b = transactionXBRL.getBusiness();
        if (b == null) {
            throw new Exception("Error import data is required");
        }
        // The identifier must match exactly one transaction within the fetched data.
        List<Transaction> transactions = b.getImportDataTransaction(importDataIdentifier);
        if (transactions == null || transactions.isEmpty()) {
            throw new Exception("Error import data is required");
        }
        if (transactions.size() > 1) {
            throw new Exception("Error multiple transactions with specified import data identifier");
        }
        Transaction transaction =  transactions.get(0);
        String transactionNumber = transaction.getTransactionNumber();
        if (transactionNumber == null || transactionNumber.isEmpty()) {
            throw new Exception("Error import data does not have a transaction number");
        }
        // The whole fetched XBRL goes to the two-argument loader, not just the matched
        // transaction, with null for the second argument.
        loadTransaction(transactionXBRL, null);
    }

    @Override
    @FXML
    public void saveTransaction() {
        try {
            final ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
            if (zalrotroAPI == null) {
                throw new Exception("Error, file not opened");
            }
            Document saveDoc = buildZalrotroXBRL();
            ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
            // Reparsing the built DOM gives Business and Transaction objects whose setters can
            // then be used.
            gx.loadDocumentElement(saveDoc, saveDoc.getDocumentElement());

            Business b = gx.getBusiness();
            if (b != null) {
                // Only the transaction at index 0 is stamped; any later transactions are saved as
                // the form built them.
                Transaction t = b.getTransaction(0);
                if (t != null) {
                    t.setTransactionStatus("posted");
                    // transactionNumber and batchIdentifier are inherited fields that this class
                    // reads but never declares.
                    t.setTransactionNumber(transactionNumber);
                    // A null or empty batch identifier is skipped, so it never overwrites a value
                    // the form already produced.
                    if (batchIdentifier != null && ! batchIdentifier.isEmpty()) {
                        t.setBatchIdentifier(batchIdentifier);
                    }
                }
            }
            ZalrotroTrnXBRL resultXBRL = zalrotroAPI.saveImportData(gx);
            // A null result is reported as an error even though the save call itself returned
            // without an exception.
            if (resultXBRL == null) {
                throw new Exception("Error, saved but no result returned");
            }
            // Reloading from the API's result makes the form show what was stored, then the
            // transaction and nav bar are redrawn in that order.
            loadTransaction(resultXBRL, this.batchXBRL);
            displayTransaction();
            displayNavBar();
            handleSuccess("Saved import data");
        } catch (Exception e) {
            handleError(e);
        }
    }

    @Override
    @FXML
    public void clearTransaction() {
    }

    @Override
    @FXML
    public void copyToNewTransaction() {
    }

    @Override
    @FXML
    public void cancelTransaction() {
        try {
            final ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
            if (zalrotroAPI == null) {
                throw new Exception("Error, file not opened");
            }
            Document saveDoc = buildZalrotroXBRL();
            ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
            gx.loadDocumentElement(saveDoc, saveDoc.getDocumentElement());
            Set<String> ids = new HashSet<>();
            Business b = gx.getBusiness();
            if (b != null) {
                Transaction t = b.getTransaction(0);
                if (t != null) {
                    for (int i = 0; i < t.getTransactionLineCount(); i++) {
                        TransactionLine tl = t.getTransactionLine(i);
                        String importDataIdentifier = tl.getImportDataIdentifier();
                        if (importDataIdentifier != null && ! importDataIdentifier.isEmpty()) {
                            ids.add(importDataIdentifier);
                        }
                    }
                }
            }
            // When no line has an identifier, nothing is sent for deletion and an error is shown
            // instead.
            if (ids.isEmpty()) {
                throw new Exception("Error, no import data to delete");
            }
            zalrotroAPI.deleteSelectedImportData(ids);
            handleSuccess("Import data deleted");
        } catch (Exception e) {
            handleError(e);
        }
    }
}
