/*
 * Edits cash receipts and cash payments for a counterparty and offers that counterparty's open
 * invoices and credits as lines that carry only a reconciliation number and amount. Changing the
 * counterparty or the transaction type rebuilds those lines in addNewNoAccountLines. It fetches
 * the receivable or payable list for the report date range through ZalrotroAPI, skips
 * reconciliation numbers already on the transaction or form, sorts the rest and adds them to the
 * form. It then drops stale and blank lines. Validation also requires a general journal to total
 * zero.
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

public class TransactionEditCloudController extends TransactionEditController {

    public TransactionEditCloudController() throws Exception {
        super();
    }

    @Override
    protected void counterpartyChanged(Pair<String, String> value) {

        super.counterpartyChanged(value);
        if (value != null)
            addNewNoAccountLines(transaction, value.getKey());
        else
            addNewNoAccountLines(transaction, null);
    }

    @Override
    protected void transactionTypeChanged(Pair<String, String> value) {

        // The identifier is read before the superclass handles the type change, so the rebuild
        // uses the counterparty shown before that call.
        String counterpartyIdentifier = transactionEditFormController.getCounterpartyIdentifier();
        super.transactionTypeChanged(value);
        addNewNoAccountLines(transaction, counterpartyIdentifier);
    }

    /**
     * Any other transaction type, or a missing counterparty or type, only removes the lines
     * without an account and returns. All failures, including unparsable dates or API errors, are
     * passed to handleError.
     */
    protected void addNewNoAccountLines(Transaction transaction, String counterpartyIdentifier) {
        try {
            if (counterpartyIdentifier == null || counterpartyIdentifier.isEmpty()) {
                transactionEditFormController.removeTransactionLineNoAccount();
                return;
            }
            String transactionType = transactionEditFormController.getTransactionType();
            if (transactionType == null || transactionType.isEmpty()) {
                transactionEditFormController.removeTransactionLineNoAccount();
                return;
            }
            if (!transactionType.equals("cash_received") && !transactionType.equals("cash_payment")) {
                transactionEditFormController.removeTransactionLineNoAccount();
                return;
            }
            // If counterpartry doesnt match, remove the no account lines
            if (transaction != null) {
                String tci = transaction.getCounterpartyIdentifier();
                if (!counterpartyIdentifier.equals(tci))
                    transactionEditFormController.removeTransactionLineNoAccount();
            } else {
                transactionEditFormController.removeTransactionLineNoAccount();
            }

            // recAmts holds one candidate line per reconciliation number. remove collects the
            // numbers that belong to this transaction or this counterparty, so they are spared by
            // the stale-line cleanup below.
            HashMap<String, TransactionLine> recAmts = new HashMap<String, TransactionLine>();
            Set<String> remove = new HashSet<String>();
            String transactionNumber = null;
            // Numbers already on the edited transaction are added to the set returned by the form,
            // so the loop below will not offer them again.
            Set<String> usedRecNos = transactionEditFormController.getReconciliationNumberSet();
            if (transaction != null) {
                transactionNumber = transaction.getTransactionNumber();
                for (int i = 0; i < transaction.getTransactionLineCount(); i++) {
                    TransactionLine tl = transaction.getTransactionLine(i);
                    String recNumber = tl.getReconciliationNumber();
                    if (recNumber != null && !recNumber.isEmpty()) {
                        if (!usedRecNos.contains(recNumber))
                            usedRecNos.add(recNumber);
                        remove.add(recNumber);
                    }
                }
            }

            String endDateStr = (String) params.get("toDate");
            LocalDate endDate = null;
            if (endDateStr != null && !endDateStr.isEmpty()) {
                endDate = LocalDate.parse(endDateStr);
            }
            String startDateStr = (String) params.get("fromDate");
            LocalDate startDate = null;
            if (startDateStr != null && !startDateStr.isEmpty()) {
                startDate = LocalDate.parse(startDateStr);
            }
            // If not set, assume today is end date, and start date is the day after the end date
            if (endDate == null) {
                endDate = LocalDate.now();
                startDate = endDate.plusDays(1);
            } else {
                if (startDate == null) {
                    startDate = endDate.plusDays(1);
                }
            }
            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
            ZalrotroTrnXBRL gx = null;

            if (transactionType.equals("cash_received")) {
                gx = zalrotroAPI.getAccountsReceivableTransactionList(startDate, endDate);
            } else if (transactionType.equals("cash_payment")) {
                gx = zalrotroAPI.getAccountsPayableTransactionList(startDate, endDate);
            }
            if (gx != null) {

                List<Transaction> recNumTransactions = gx.getTransactionArrayList();
                if (counterpartyIdentifier != null && !counterpartyIdentifier.isEmpty()) {
                    // A listed transaction qualifies only if its counterparty matches, it is not
                    // the transaction being edited (any qualifies when this one has no number
                    // yet), its type is a sales or purchase invoice or credit, and its
                    // reconciliation number is neither in use nor already collected. Its number
                    // goes into remove whenever the counterparty matches, whatever the other
                    // checks decide.
                    for (Transaction t : recNumTransactions) {
                        String tci = t.getCounterpartyIdentifier();
                        String tn = t.getTransactionNumber();
                        if (tci != null && tci.equals(counterpartyIdentifier)) {
                            String recNumber = t.getTransactionReconciliationNumber();
                            if (transactionNumber == null || transactionNumber.isEmpty()
                                    || (tn != null && !transactionNumber.equals(tn))) {
                                String tt = t.getTransactionType();
                                if (tt != null && (tt.equals("sales_invoice") || tt.equals("sales_credit")
                                        || tt.equals("purchase_invoice") || tt.equals("purchase_credit"))) {
                                    TransactionLine prevTl = recAmts.get(recNumber);
                                    if (!usedRecNos.contains(recNumber) && prevTl == null) {
                                        // The line has no account; its comment shows the invoice's
                                        // document number, and the invoice's own comment is kept
                                        // separately.
                                        TransactionLine newTl = new TransactionLine();
                                        newTl.setReconciliationNumber(recNumber);
                                        newTl.setReconciliationAmount(t.getTransactionReconciliationAmount());
                                        newTl.setLineComment("Invoice: " + t.getDocumentNumber());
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
                // Sorted with ZalrotroAPI.naturalCompare on the line comments. A line with a
                // comment sorts after one without. Every line built above has an "Invoice: "
                // comment, so the first branch decides here.
                Collections.sort(lines, new Comparator<TransactionLine>() {
                    @Override
                    public int compare(TransactionLine tone, TransactionLine ttwo) {
                        String sone = tone.getLineCommentString();
                        String stwo = ttwo.getLineCommentString();
                        if (sone != null && !sone.isEmpty() && stwo != null && !stwo.isEmpty())
                            return ZalrotroAPI.naturalCompare(sone, stwo);
                        else if (sone != null && !sone.isEmpty())
                            return 1;
                        else
                            return -1;
                    }
                });

                for (TransactionLine tl : lines) {
                    TransactionLineEditAbstractVBox vb = transactionEditFormController.addTransactionLineNoAccount(tl);
                    if (vb != null) {
                        // Receipts show the reconciliation amount as not a credit. Payments keep
                        // the line's default display.
                        if (transactionType.equals("cash_received")) {
                            vb.setReconciliationAmountDisplayAsCredit(false);
                        }
                    }
                }
                // What remains are numbers used in the form that belong neither to this
                // transaction nor to this counterparty. For example, lines offered for a previous
                // counterparty are removed here.
                usedRecNos.removeAll(remove);
                transactionEditFormController.removeTransactionLineNoAccount(usedRecNos);
                transactionEditFormController.removeTransactionLineBlank();

                // A new receipt or payment left with no lines at all gets one empty line to type
                // into.
                if (transactionNumber == null && (transactionType.equals("cash_received") || transactionType.equals(
                        "cash_payment"))) {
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

    @Override
    protected void validateTransactionE(String newPostingStatus) throws Exception {
        super.validateTransactionE(newPostingStatus);

        String tt = transactionEditFormController.getTransactionType();
        // No statement runs in this branch.
        if (tt != null && tt.isEmpty()) {
        }

        if ("general_journal".equals(tt)) {
            // A null total passes. Any other value that is not equal to 0d fails, and the message
            // reports the total.
            Double amt = transactionEditFormController.getTotalAmount();
            if (amt != null && !amt.equals(0d)) {
                throw new Exception(
                        "Error, the journal is not balanced. The total needs to be zero, the total is " + amt);
            }
        }
    }
}
