/*
 * When the counterparty or the transaction type changes, the no-account lines on the edit form are
 * rebuilt from the accounts receivable or payable list, but only for cash received and cash
 * payment. Each new line carries the reconciliation number and amount of one invoice or credit for
 * the selected counterparty. Both change handlers call addNewNoAccountLines, which reads the type,
 * the dates in params and the reconciliation numbers already on the form, then adds, sorts and
 * removes lines through transactionEditFormController. Validation additionally rejects a general
 * journal whose total is not zero.
 */
package au.com.zalrotro.fas3desktop.hosted;

import au.com.zalrotro.fas3desktop.ZalrotroAPI;
import au.com.zalrotro.fas3desktop.TransactionEditController;
import au.com.zalrotro.fas3desktop.TransactionLineEditAbstractVBox;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.trn.TransactionLine;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javafx.util.Pair;

public class TransactionEditCloudController 
    extends TransactionEditController  {

    public TransactionEditCloudController()
        throws Exception
    {
    }

    /**
     * The superclass handles the new counterparty first, then the lines are rebuilt; a cleared
     * selection (null) passes null, which only removes the no-account lines.
     */
    protected void counterpartyChanged(Pair<String, String> value)
    {
        super.counterpartyChanged(value);
        if (value != null) {
            String counterpartyIdentifier = value.getKey();
            addNewNoAccountLines(transaction, counterpartyIdentifier);
        } else {
            addNewNoAccountLines(transaction, null);
        }
    }

    protected void transactionTypeChanged(Pair<String, String> value) {
        // The counterparty is read before super.transactionTypeChanged runs, so the rebuild uses
        // the value the form held before the superclass handled the new type.
        String counterpartyIdentifier = 
            transactionEditFormController.getCounterpartyIdentifier();
        super.transactionTypeChanged(value);
        addNewNoAccountLines(transaction, counterpartyIdentifier);
    }

    // attempt to list all uncleared transactions in the related
    // cloud file accounts receivable or payable for this counterparty.
    protected void addNewNoAccountLines(Transaction transaction,
                                        String counterpartyIdentifier)
    {
        // Every exception below, including a bad date string, goes to handleError, so nothing
        // propagates to the event handler that called this.
        try {
            // With no counterparty there is nothing to list, so existing no-account lines are
            // removed and the method stops.
            if (counterpartyIdentifier == null || counterpartyIdentifier.isEmpty()) {
                transactionEditFormController.removeTransactionLineNoAccount();
                return;
            }
            String transactionType = transactionEditFormController.getTransactionType();
            if (transactionType == null || transactionType.isEmpty()) {
                transactionEditFormController.removeTransactionLineNoAccount();
                return;
            }
            // Only cash_received and cash_payment get lines; for example sales_invoice removes the
            // no-account lines and returns.
            if (!transactionType.equals("cash_received") && !transactionType.equals("cash_payment")) {
                transactionEditFormController.removeTransactionLineNoAccount();
                return;
            }
            // If no transaction is loaded, or it belongs to another counterparty, the old
            // no-account lines are removed first; if it matches, they are kept and their
            // reconciliation numbers stop duplicates below.
            if (transaction != null) {
                String tci = transaction.getCounterpartyIdentifier();
                if (!counterpartyIdentifier.equals(tci)) {
                    transactionEditFormController.removeTransactionLineNoAccount();
                }
            } else {
                transactionEditFormController.removeTransactionLineNoAccount();
            }

            // Keyed by reconciliation number, so each number yields at most one new line.
            HashMap<String, TransactionLine> recAmts =
                new HashMap<String, TransactionLine>();

            // Collects the reconciliation numbers that are still valid: those on the loaded
            // transaction and those found in the list for this counterparty. Form numbers outside
            // this set are removed at the end.
            Set<String> remove = new HashSet<String>();
            String transactionNumber = null;

            // This set is added to and later reduced in place; it decides both which numbers are
            // skipped as already used and which lines are finally removed.
            Set<String> usedRecNos = transactionEditFormController.getReconciliationNumberSet();

            if (transaction != null) {
                transactionNumber = transaction.getTransactionNumber();
            
                // Each reconciliation number on the loaded transaction is marked as used, so it is
                // not offered again, and as valid, so its line is not removed.
                for (int i = 0; i<transaction.getTransactionLineCount(); i++) {
                    TransactionLine tl = transaction.getTransactionLine(i);

                    String recNumber = tl.getReconciliationNumber();
                    if (recNumber != null && !recNumber.isEmpty()) {
                        if (!usedRecNos.contains(recNumber)) {
                            usedRecNos.add(recNumber);
                        }
                        remove.add(recNumber);

                    }
                }
            }

            // LocalDate.parse expects ISO yyyy-MM-dd text; a malformed value throws
            // DateTimeParseException and ends in handleError.
            String endDateStr = params != null ? params.get("toDate") : null;
            LocalDate endDate = null;
            if (endDateStr != null && !endDateStr.isEmpty()) {
                endDate = LocalDate.parse(endDateStr);
            }
            String startDateStr = params != null ? params.get("fromDate") : null;
            LocalDate startDate = null;
            if (startDateStr != null && !startDateStr.isEmpty()) {
                startDate = LocalDate.parse(startDateStr);
            } 
            // Without toDate the end is today and the start is tomorrow, even if fromDate was
            // given. With toDate but no fromDate the start is the day after toDate.
            if (endDate == null) {
                endDate = LocalDate.now();
                startDate = endDate.plusDays(1);
            } else if (startDate == null) {
                startDate = endDate.plusDays(1);
            }

            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
            ZalrotroTrnXBRL gx = null;
            // cash_received reads the accounts receivable list and cash_payment reads the accounts
            // payable list; gx stays null only if the API returns null.
            if (transactionType.equals("cash_received")) {
                gx = zalrotroAPI.getAccountsReceivableTransactionList(startDate, endDate);
            } else if (transactionType.equals("cash_payment")) {
                gx = zalrotroAPI.getAccountsPayableTransactionList(startDate, endDate);
            }

            if (gx != null) {
                List<Transaction> recNumTransactions = gx.getTransactionArrayList();

                if (counterpartyIdentifier != null && !counterpartyIdentifier.isEmpty()) {
                    for (Transaction t: recNumTransactions)
                    {
                        String tci = t.getCounterpartyIdentifier();
                        String tn = t.getTransactionNumber();
                        if (tci != null && tci.equals(counterpartyIdentifier))
                        {
                            String recNumber = t.getTransactionReconciliationNumber();
                            // A listed transaction whose number matches the loaded one (or that
                            // has no number while one is loaded) gives no line, but its
                            // reconciliation number still counts as valid at the remove.add below.
                            if (transactionNumber != null && !transactionNumber.isEmpty() && (tn == null || transactionNumber.equals(tn))) {
                                // used, so exclude if matches transaction number
                            } else {
                                String tt = t.getTransactionType();
                                // Only invoices and credits become lines; other listed types for
                                // this counterparty are skipped, but their reconciliation numbers
                                // are still marked valid.
                                if (tt != null && (tt.equals("sales_invoice") || tt.equals("sales_credit") || tt.equals("purchase_invoice") || tt.equals("purchase_credit"))) {
                                    TransactionLine prevTl = recAmts.get(recNumber); 
                                    // A number already on the form, or already taken from an
                                    // earlier entry in the list, is skipped, so the first listed
                                    // transaction with a given number wins.
                                    if (!usedRecNos.contains(recNumber) && prevTl==null) {
                                        TransactionLine newTl = new TransactionLine();
                                        newTl.setReconciliationNumber(recNumber);
                                        newTl.setReconciliationAmount(t.getTransactionReconciliationAmount());
                                        // The line comment is built from the document number, for
                                        // example "Invoice: " followed by it; the sort below
                                        // orders lines by this text.
                                        newTl.setLineComment("Invoice: "+t.getDocumentNumber());
                                        newTl.setInvoiceComment(t.getTransactionComment());

                                        recAmts.put(recNumber, newTl);
                                    }
                                }
                            }
                            remove.add(recNumber);
                        }
                    }
                }
                List<TransactionLine> lines = new ArrayList<TransactionLine>(recAmts.values());
                // Lines with a null or empty comment go first. The rest are ordered by
                // ZalrotroAPI.naturalCompare of their comments.
                Collections.sort(lines,
                                 new Comparator<TransactionLine>() {
                                     public int compare(TransactionLine tone, TransactionLine ttwo)
                                     {
                                         String sone = tone.getLineCommentString();
                                         String stwo = ttwo.getLineCommentString();
                                         if (sone == null || sone.isEmpty() || stwo == null || stwo.isEmpty()) {
                                             if (sone == null || sone.isEmpty()) {
                                                 return -1;
                                             } else  {
                                                return 1;
                                             }
                                         } else {
                                             return ZalrotroAPI.naturalCompare(sone, stwo);
                                         }
                                     }
                                 });

                for (TransactionLine tl: lines)
                {
                    // Each line is added to the form. For cash received its reconciliation amount
                    // is not displayed as a credit; for cash payment the row's default display is
                    // left.
                    TransactionLineEditAbstractVBox vb = transactionEditFormController.addTransactionLineNoAccount(tl);
                    if (vb != null && transactionType.equals("cash_received")) {
                        vb.setReconciliationAmountDisplayAsCredit(false);
                    }
                }
                // Example: the form holds R1 and R2, the loaded transaction has R1 and the list
                // has R3 for this counterparty. Then remove is {R1, R3}, usedRecNos becomes {R2},
                // and the R2 line is removed.
                usedRecNos.removeAll(remove);
                
                transactionEditFormController.removeTransactionLineNoAccount(usedRecNos);

                // After blank lines are removed, a new transaction (no number) with no lines left
                // gets one empty line, so the form is not left without lines.
                transactionEditFormController.removeTransactionLineBlank();

                if (transactionNumber == null && 
                    (transactionType.equals("cash_received") ||
                     transactionType.equals("cash_payment"))) {
                    int lineCount = transactionEditFormController.getLineCount();
                    if (lineCount <= 0) {
                        transactionEditFormController.addTransactionLine(null);
                    }
                }
            }
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * The superclass checks run first; this adds a balance check only for general journals.
     */
    protected void validateTransactionE(String newPostingStatus) throws Exception {
        super.validateTransactionE(newPostingStatus);

        String tt = transactionEditFormController.getTransactionType();
        if (tt != null && tt.isEmpty()) {
        }
        if (tt.equals("general_journal")) {
            Double amt = transactionEditFormController.getTotalAmount();

            // The total must equal exactly 0.0; for example a total of 0.5 throws with "the total
            // is 0.5" in the message, while a null total passes.
            if (amt != null && !amt.equals(0.0)) {
                throw new Exception("Error, the journal is not balanced. The total needs to be zero, the total is "+amt);
            }

        }
    }
}
