/*
 * Edits a single transaction held as import data rather than in the accounting file, and lets the
 * user post it, save it back as import data, or delete it. loadTransaction sets
 * importDataIdentifier from params and loads the matching import data into the inherited cloud
 * form. Both save methods rebuild the form into a ZalrotroTrnXBRL, mark it draft or posted, and
 * copy the original import data onto lines that lack it under a new identifier. They then save
 * through ZalrotroAPI, delete the import-data records no longer needed, and reload and redisplay
 * the result. The inherited clear and copy actions are turned off.
 */
package au.com.zalrotro.fas3desktop.hosted;

import au.com.zalrotro.fas3desktop.ZalrotroAPI;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.ImportData;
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

// store data locally not in an accounting file to see if it should be imported.
// but otherwise just like TransactionEditCloudController.
public class TransactionEditImportDataController 
    extends TransactionEditCloudController {

    /**
     * Set by loadTransaction from params and used by both save methods to find the original
     * import-data line on the loaded transaction.
     */
    protected String importDataIdentifier;

    public TransactionEditImportDataController()
        throws Exception
    {
    }

    @FXML
    public void gotoImportDataList() {
        try {
           // params is passed on as received, including the importDataIdentifier entry.
           sceneController.displayPage("ImportDataList.fxml", params);
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Six sales and purchase types are offered with no blank entry; purchase_invoice is the
     * default.
     */
    protected void setTransactionTypeVisibleOptions() {
        ObservableList<Pair<String,String>> options =
            FXCollections.observableArrayList();
        options.add(new Pair("sales_invoice", "Sales invoice"));
        options.add(new Pair("sales_credit", "Sales credit"));
        options.add(new Pair("cash_received", "Cash received"));
        options.add(new Pair("purchase_invoice", "Purchase invoice"));
        options.add(new Pair("purchase_credit", "Purchase credit"));
        options.add(new Pair("cash_payment", "Cash payment"));
        transactionEditFormController.setTransactionTypeVisibleOptions(options, true, "purchase_invoice");
    }

    protected void loadTransaction()
	throws Exception
    {
        // were passed an importDataIdentifier

        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
        // The checks run in order: params present, identifier non-empty, import data returned,
        // business present, exactly one transaction for the identifier, and that transaction has a
        // number. Any failure throws before the form is loaded.
        if (params == null) {
            throw new Exception("Error import identifier is required");
        }
        importDataIdentifier = params.get("importDataIdentifier");
        if (importDataIdentifier == null || importDataIdentifier.isEmpty())
        {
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

        // For example, two transactions carrying the same import data identifier throw the
        // "multiple transactions" error.
        List<Transaction> transactions = b.getImportDataTransaction(importDataIdentifier);
        if (transactions == null || transactions.isEmpty()) {
            throw new Exception("Error import data is required");
        } else if (transactions.size()>1) {
            throw new Exception("Error multiple transactions with specified import data identifier");
        }
        // These locals shadow the transaction and transactionNumber fields and are used only for
        // the checks; the form is loaded from the whole XBRL with no batch.
        Transaction transaction = transactions.get(0);
        String transactionNumber = transaction.getTransactionNumber();
        if (transactionNumber == null || transactionNumber.isEmpty()) {
            throw new Exception("Error import data does not have a transaction number");
        }

        loadTransaction(transactionXBRL, null);
    }


    // save as a transaction, then remove the import data it came from.
    @FXML
    public void saveTransaction() {
        try {
            // A transaction must already be loaded, since its import-data line is the source for
            // lines that lack import data.
            if (transaction == null) {
                throw new Exception("Error transaction is required");
            }
            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
            if (zalrotroAPI == null) {
                throw new Exception("Error, file not opened");
            }

            // The form is serialised to a DOM and loaded into a fresh ZalrotroTrnXBRL so its first
            // transaction can be changed as objects before saving.
            Document saveDoc = buildZalrotroXBRL();
            ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
            gx.loadDocumentElement(saveDoc, saveDoc.getDocumentElement());

            Set<String> delIds = new HashSet<String>();
            Business b = gx.getBusiness();
            if (b != null)
            {
                Transaction t = b.getTransaction(0);
                if (t != null)
                {
                    String tt = t.getTransactionType();
                    // Quotes and purchase orders are saved as draft; every other type, including a
                    // null type, is saved as posted.
                    if (tt != null && (tt.equals("sales_quote") || tt.equals("purchase_order"))) {
                        t.setTransactionStatus("draft");
                    } else {
                        t.setTransactionStatus("posted");
                    }

                    // The number and batch come from the controller fields, not from the form
                    // document.
                    t.setTransactionNumber(transactionNumber);
                    if (batchIdentifier != null && !batchIdentifier.isEmpty()) {
                        t.setBatchIdentifier(batchIdentifier);
                    }
                   for (int i = 0;
                        i < t.getTransactionLineCount(); 
                        i++)
                    {

                        TransactionLine tl = t.getTransactionLine(i);
                        ImportData id = tl.getImportData();
                        // A line without import data, such as one added on the form, receives a
                        // copy of the loaded import-data line's data. The copy is made by writing
                        // it to a new DOM and loading it back, then its identifier is cleared and
                        // a UUID assigned.
                        if (id == null)
                        {
                            id = tl.getOrAddImportData();

                            // get details from the loaded transaction as not collected on form
                            if (importDataIdentifier == null || importDataIdentifier.isEmpty()) {
                                throw new Exception("Error import identifier is required");
                            }
                            if (transaction == null)
                            {
                                throw new Exception("Error transaction is required");
                            }
                            TransactionLine idtl = transaction.getImportDataTransactionLine(importDataIdentifier);
                            if (idtl == null) {
                                throw new Exception("Error import data is required");
                            }
                            ImportData origId = idtl.getImportData();
                            if (origId == null) {
                                throw new Exception("Error import data is required");
                            }
                            
                            Document doc = docBuilder.newDocument();
                            origId.appendToElement(doc);

                            id.loadDocumentElement(doc, doc.getDocumentElement());

                            // new identifer for new transaction
                            id.setImportDataIdentifier(null);
                            id.assignUUIDToImportDataIdentifier();
                        }

                        String ii = tl.getImportDataIdentifier();
                        // Every saved line's import identifier, copied or existing, is queued for
                        // deletion, because the data is now being saved as a transaction.
                        delIds.add(ii);
                    }
                }
            }

		ZalrotroTrnXBRL resultXBRL = zalrotroAPI.saveTransaction(gx);
                // A null result throws before any deletion, so the import data remains when the
                // save gives nothing back.
                if (resultXBRL == null) {
                    throw new Exception("Error, saved but no result returned");
                }

            // Identifiers on the loaded transaction's lines are queued too, so every import record
            // behind this edit is deleted.
            for (int i = 0;
                 i < transaction.getTransactionLineCount(); 
                 i++)
            {

                TransactionLine tl = transaction.getTransactionLine(i);
                String ii = tl.getImportDataIdentifier();
                if (ii != null && !ii.isEmpty()) {
                    delIds.add(ii);
                }
            }
            if (!delIds.isEmpty())
            {
                try {
                    // A failed deletion is only printed; the save still counts as successful and
                    // the success message is shown.
                    zalrotroAPI.deleteSelectedImportData(delIds);
                } catch (Exception e) {
                    // could not delete import data but no more problems
                    e.printStackTrace();
                }
            }

            // Reloading from the saved result replaces the loaded transaction, so later actions
            // work on what was saved.
            loadTransaction(resultXBRL, batchXBRL);

            displayTransaction();
            displayNavBar();

            handleSuccess("Saved import data");
        } catch (Exception e) {
            handleError(e);
        }
    }

    // do not save to xbrl
    @FXML
    public void saveImportData() {
        // The same preparation as saveTransaction, but the result is stored as import data through
        // saveImportData rather than as a transaction in the file.
        try {
            if (transaction == null) {
                throw new Exception("Error transaction is required");
            }

            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
            if (zalrotroAPI == null) {
                throw new Exception("Error, file not opened");
            }

            Document saveDoc = buildZalrotroXBRL();
            ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
            gx.loadDocumentElement(saveDoc, saveDoc.getDocumentElement());

            Set<String> usedImportIdentifiers = new HashSet<String>();
            Business b = gx.getBusiness();
            if (b != null)
            {
                Transaction t = b.getTransaction(0);
                if (t != null)
                {
                    String tt = t.getTransactionType();
                    if (tt != null && (tt.equals("sales_quote") || tt.equals("purchase_order"))) {
                        t.setTransactionStatus("draft");
                    } else {
                        t.setTransactionStatus("posted");
                    }

                    t.setTransactionNumber(transactionNumber);
                    if (batchIdentifier != null && !batchIdentifier.isEmpty()) {
                        t.setBatchIdentifier(batchIdentifier);
                    }
                    for (int i = 0;
                        i < t.getTransactionLineCount(); 
                        i++)
                    {
                        TransactionLine tl = t.getTransactionLine(i);
                        ImportData id = tl.getImportData();
                        if (id == null)
                        {
                            id = tl.getOrAddImportData();

                            if (importDataIdentifier == null || importDataIdentifier.isEmpty()) {
                                throw new Exception("Error import identifier is required");
                            }
                            if (transaction == null)
                            {
                                throw new Exception("Error transaction is required");
                            }
                            TransactionLine idtl = transaction.getImportDataTransactionLine(importDataIdentifier);
                            if (idtl == null) {
                                throw new Exception("Error transaction line is required");
                            }
                            ImportData origId = idtl.getImportData();
                            if (origId == null) {
                                throw new Exception("Error import data is required");
                            }
                            
                            Document doc = docBuilder.newDocument();
                            origId.appendToElement(doc);

                            id.loadDocumentElement(doc, doc.getDocumentElement());

                            // new identifer for new transaction
                            id.setImportDataIdentifier(null);
                            id.assignUUIDToImportDataIdentifier();
                        }

                        String ii = tl.getImportDataIdentifier();
                        usedImportIdentifiers.add(ii);
                    }
                }
            }

            ZalrotroTrnXBRL resultXBRL = zalrotroAPI.saveImportData(gx);
            if (resultXBRL == null) {
                throw new Exception("Error, saved but no result returned");
            }

            Set<String> delIds = new HashSet<String>();
            // Only identifiers on the loaded transaction that the saved document no longer uses
            // are deleted. Example: loaded lines A and B, saved lines A and a copied C, so only B
            // is deleted.
            for (int i = 0;
                 i < transaction.getTransactionLineCount(); 
                 i++)
            {
                TransactionLine tl = transaction.getTransactionLine(i);
                String ii = tl.getImportDataIdentifier();
                if (ii != null && !ii.isEmpty()) {
                    if (!usedImportIdentifiers.contains(ii)) {
                        delIds.add(ii);
                    }
                }
            }
            if (!delIds.isEmpty())
            {
                try {
                    zalrotroAPI.deleteSelectedImportData(delIds);
                } catch (Exception e) {
                    // could not delete import data but no more problems
                    e.printStackTrace();
                }
            }

            loadTransaction(resultXBRL, batchXBRL);

            displayTransaction();
            displayNavBar();

            handleSuccess("Saved import data");
        } catch (Exception e) {
            handleError(e);
        }
        // The lock timeout is restarted after both success and failure; an error from the restart
        // is ignored.
        if (sceneController != null) {
            try {
                sceneController.restartLockTimeout();
            } catch (Exception e1) {
                // finished with it anyway we ignore this.
            }
        }
    }


    @Override
    @FXML
    public void clearTransaction() {
        // do not clear
    }

    @FXML
    @Override
    public void copyToNewTransaction() {
        // do nothing
    }


    @FXML
    public void cancelTransaction()
    {

        try {
            // Builds the form document only to collect its lines' import identifiers; nothing is
            // saved.
            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
            if (zalrotroAPI == null) {
                throw new Exception("Error, file not opened");
            }
            Document saveDoc = buildZalrotroXBRL();
            ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
            gx.loadDocumentElement(saveDoc, saveDoc.getDocumentElement());

            Set<String> ids = new HashSet<String>();
            Business b = gx.getBusiness();
            if (b != null)
            {
                Transaction t = b.getTransaction(0);
                if (t != null)
                {
                    for (int i = 0;
                         i < t.getTransactionLineCount(); 
                         i++)
                    {
                        TransactionLine tl = t.getTransactionLine(i);

                        // This local shadows the importDataIdentifier field; each line's own
                        // identifier is collected.
                        String importDataIdentifier =
                            tl.getImportDataIdentifier();
                        if (importDataIdentifier != null &&
                            !importDataIdentifier.isEmpty())
                        {
                            ids.add(importDataIdentifier);
                        }
                    }
                }
            }
            // With no identifiers on any line the cancel fails with an error instead of calling
            // the API with an empty set.
            if (ids.isEmpty())
            {
                throw new Exception("Error, no import data to delete");
            }
            // After deletion the form is not reloaded or cleared; only the success message is
            // shown.
            zalrotroAPI.deleteSelectedImportData(ids);

            handleSuccess("Import data deleted");
        } catch (Exception e) {
            handleError(e);
        }
        if (sceneController != null) {
            try {
                sceneController.restartLockTimeout();
            } catch (Exception e1) {
                // finished with it anyway we ignore this.
            }
        }

    }
}
