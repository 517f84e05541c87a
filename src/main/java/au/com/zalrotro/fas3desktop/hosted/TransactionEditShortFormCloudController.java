/*
 * Extends the short transaction form with a division picker and per-line job pickers, and manages
 * the form's stack of line rows. setDivisionList and setJobList turn lists of transactions into
 * id-to-transaction maps and (id, trimmed name) pairs. Division pairs feed the form's combo. Job
 * pairs are pushed to every cloud row already shown and to each row addTransactionLine creates
 * later, so the two setters may be called in either order. addTransactionLine sends
 * reconciliation-only lines to addTransactionLineNoAccount and gives every other line an editable
 * cloud row whose edits recompute totals.
 */
package au.com.zalrotro.fas3desktop.hosted;

import au.com.zalrotro.fas3desktop.TransactionEditShortFormController;
import au.com.zalrotro.fas3desktop.TransactionLineEditAbstractVBox;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.trn.TransactionLine;
import au.com.zalrotro.widget.ZalrotroLabelComboAutocomplete;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.util.Pair;

public class TransactionEditShortFormCloudController extends TransactionEditShortFormController {

    @FXML protected ZalrotroLabelComboAutocomplete divisionComboBox;
    protected List<Transaction> divisionObservableList;
    /**
     * Maps division id to its transaction; for a repeated id the later entry wins.
     */
    protected HashMap<String, Transaction> divisionMap;
    /**
     * Holds (id, trimmed name) pairs for the division combo, one per accepted entry, so a repeated
     * id shows twice here but once in the map.
     */
    protected ObservableList<Pair<String, String>> divisionIdValues;

    /**
     * Job counterparts of the division fields, filled by setJobList and handed by reference to
     * each cloud row.
     */
    protected List<Transaction> jobObservableList;
    protected HashMap<String, Transaction> jobMap;
    protected ObservableList<Pair<String, String>> jobIdValues;

    public void initialize() {
        super.initialize();

        // Setting both managed and visible makes the combo show and also take part in its parent's
        // layout.
        transactionTypeCombo.setManaged(true);
        transactionTypeCombo.setVisible(true);
    }

    public void setTransaction(final Transaction aTransaction, final Transaction aBatchTransaction, final boolean blanklineifnull) throws Exception {
        super.setTransaction(aTransaction, aBatchTransaction, blanklineifnull);

        // Only the division combo is filled here; with a null transaction it keeps whatever value
        // it already held.
        if (aTransaction != null) {
            divisionComboBox.setZalrotroElementValue(aTransaction.getDivisionIdentifier());
        }

    }
    /**
     * Removes each row whose reconciliation number is in recnos; every child of the row container
     * must be a TransactionLineEditAbstractVBox or the cast throws. Matches are collected first
     * and removed in one call, because removing inside the index loop would shift later rows down
     * and skip the row after each removal.
     */
    public void removeTransactionLineNoAccount(final Set<String> recnos) {
        Set<TransactionLineEditAbstractVBox> remove = new HashSet<TransactionLineEditAbstractVBox>();
        for (int i = 0; i < transactionlinevboxes.getChildren().size(); i++) {
            TransactionLineEditAbstractVBox test = (TransactionLineEditAbstractVBox)transactionlinevboxes.getChildren().get(i);
            if (test != null && recnos.contains(test.getReconciliationNumber())) {
                remove.add(test);
            }
        }
        transactionlinevboxes.getChildren().removeAll(remove);
    }

    /**
     * Removes every row of the two no-account types tested below and keeps all other rows.
     */
    public void removeTransactionLineNoAccount() {
        Set<TransactionLineEditAbstractVBox> remove = new HashSet<TransactionLineEditAbstractVBox>();
        for (int i = 0; i < transactionlinevboxes.getChildren().size(); i++) {
            TransactionLineEditAbstractVBox test = (TransactionLineEditAbstractVBox)transactionlinevboxes.getChildren().get(i);
            if ((test instanceof au.com.zalrotro.fas3desktop.TransactionLineEditShortNoAccountVBox) || (test instanceof TransactionLineEditShortNoAccountCreditVBox)) {
                remove.add(test);
            }
        }
        transactionlinevboxes.getChildren().removeAll(remove);
    }

    /**
     * Removes rows that carry nothing: no account, a null or zero amount, and a null or zero
     * provision amount; no-account rows are always kept. A row with account "", amount 0.0 and
     * provision amount null is removed, while the same row with provision amount 12.5 stays.
     */
    public void removeTransactionLineBlank() {
        Set<TransactionLineEditAbstractVBox> remove = new HashSet<TransactionLineEditAbstractVBox>();
        for (int i = 0; i < transactionlinevboxes.getChildren().size(); i++) {
            TransactionLineEditAbstractVBox test = (TransactionLineEditAbstractVBox)transactionlinevboxes.getChildren().get(i);
            if ((test instanceof au.com.zalrotro.fas3desktop.TransactionLineEditShortNoAccountVBox) || (test instanceof TransactionLineEditShortNoAccountCreditVBox)) {
                continue;
            }
            String account = test.getAccountIdentifier();
            if ((account == null) || account.isEmpty()) {
                Double amount = test.getAmount();
                if ((amount == null) || amount.equals(0.0)) {
                    amount = test.getProvisionAmount();
                    if ((amount == null) || amount.equals(0.0)) {
                        remove.add(test);
                    }
                }
            }
        }
        transactionlinevboxes.getChildren().removeAll(remove);
    }

    /**
     * Only a line with a reconciliation number and amount but no account, provision or quantity
     * becomes a no-account row; any other line, including null, gets an editable cloud row
     * appended at the end.
     */
    public TransactionLineEditAbstractVBox addTransactionLine(final TransactionLine transactionLine) throws Exception {
        if (transactionLine != null) {
            String recNo = transactionLine.getReconciliationNumber();
            if ((recNo != null) && (!recNo.isEmpty())) {
                String recAmt = transactionLine.getReconciliationAmount();
                if ((recAmt != null) && (!recAmt.isEmpty())) {
                    String ai = transactionLine.getAccountIdentifier();
                    if ((ai == null) || ai.isEmpty()) {
                        String pi = transactionLine.getProvisionIdentifier();
                        if ((pi == null) || pi.isEmpty()) {
                            String qty = transactionLine.getQuantityString();
                            if ((qty == null) || qty.isEmpty()) {
                                return this.addTransactionLineNoAccount(transactionLine);
                            }
                        }
                    }
                }
            }
        }

        TransactionLineEditCloudVBox tlv = new TransactionLineEditCloudVBox();
        transactionlinevboxes.getChildren().add(tlv);
        // The lists are attached before the line is loaded; the job map and pairs are still null
        // if setJobList has not run yet, and setJobList fills them in later.
        tlv.setAccountList(accountMap, accountIdValues);
        tlv.setProvisionList(provisionMap, provisionIdValues);
        tlv.setJobList(this.jobMap, this.jobIdValues);
        if (transactionLine != null) {
            tlv.setTransactionLine(transactionLine);
        }
        // Registered after the line is loaded, so loading does not fire calculateTotals through
        // this listener; later edits do.
        tlv.setSingleChangeListener(new ChangeListener<TransactionLine>() {
            public void changed(ObservableValue<? extends TransactionLine> observable, TransactionLine oldValue, TransactionLine newValue) {
                calculateTotals();
            }
        });

        return tlv;
    }

    /**
     * Rebuilds the map and combo items from scratch on each call; a null list leaves the combo
     * empty. An entry needs a non-empty id and a name that is non-empty after trimming, so a name
     * of "  " is skipped.
     */
    public void setDivisionList(final List<Transaction> divisionList) {
        divisionMap = new HashMap<String, Transaction>();
        divisionIdValues = FXCollections.observableArrayList();
        if (divisionList != null) {
            for (Transaction t : divisionList) {
                String id = t.getDivisionIdentifier();
                if ((id != null) && (!id.isEmpty())) {
                    String name = t.getDivisionName();
                    if ((name != null) && (!name.isEmpty())) {
                        name = name.trim();
                        if ((name != null) && (!name.isEmpty())) {
                            divisionMap.put(id, t);
                            divisionIdValues.add(new Pair<String, String>(id, name));
                        }
                    }
                }
            }
        }
        this.divisionObservableList = divisionList;
        divisionComboBox.setItems(divisionIdValues);
    }

    /**
     * Applies the same filtering as setDivisionList, then pushes the new map and pairs to each
     * cloud row currently shown; rows of other types get no job list.
     */
    public void setJobList(final List<Transaction> jobList) {
        jobMap = new HashMap<String, Transaction>();
        jobIdValues = FXCollections.observableArrayList();
        if (jobList != null) {
            for (Transaction t : jobList) {
                String id = t.getJobIdentifier();
                if ((id != null) && (!id.isEmpty())) {
                    String name = t.getJobName();
                    if ((name != null) && (!name.isEmpty())) {
                        name = name.trim();
                        if ((name != null) && (!name.isEmpty())) {
                            jobMap.put(id, t);
                            jobIdValues.add(new Pair<String, String>(id, name));
                        }
                    }
                }
            }
        }
        this.jobObservableList = jobList;
        for (Node n : transactionlinevboxes.getChildren()) {
            if (n instanceof TransactionLineEditCloudVBox) {
                TransactionLineEditCloudVBox tlv = (TransactionLineEditCloudVBox)n;
                tlv.setJobList(jobMap, jobIdValues);
            }
        }
    }

}
