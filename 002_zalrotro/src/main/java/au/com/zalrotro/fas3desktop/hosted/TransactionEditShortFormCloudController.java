/*
 * Short entry form for the hosted version. It keeps the transaction type combo shown and fills a
 * division combo and job choices from transaction lists. Each division or job list is turned into
 * an identifier-to-transaction map plus (identifier, trimmed name) pairs. The job data is passed
 * to every cloud line box, both those already shown and those added later. Lines that carry only
 * reconciliation data become no-account lines. Each removal method first collects the boxes to
 * drop and then removes them in one call, so the child list is never changed while it is being
 * walked by index.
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

    @FXML
    protected ZalrotroLabelComboAutocomplete divisionComboBox;

    protected List<Transaction> divisionObservableList;
    /**
     * Keyed by division identifier. divisionIdValues feeds the division combo, and only entries
     * with a non-blank identifier and name appear in either.
     */
    protected HashMap<String, Transaction> divisionMap;
    protected ObservableList<Pair<String, String>> divisionIdValues;

    protected List<Transaction> jobObservableList;
    /**
     * Built by setJobList and handed to each line box, together with jobIdValues, so job choices
     * match across lines.
     */
    protected HashMap<String, Transaction> jobMap;
    protected ObservableList<Pair<String, String>> jobIdValues;


    @Override
    public void initialize() {
        super.initialize();
        // Managed as well as visible, so the combo takes part in layout and takes up space.
        transactionTypeCombo.setManaged(true);
        transactionTypeCombo.setVisible(true);
    }

    @Override
    public void setTransaction(Transaction transaction, Transaction batchTransaction,
            boolean blanklineifnull) throws Exception {
        super.setTransaction(transaction, batchTransaction, blanklineifnull);
        if (transaction != null) {
            // A null transaction leaves the division combo at its current value.
            divisionComboBox.setZalrotroElementValue(transaction.getDivisionIdentifier());
        }
    }

    @Override
    public void removeTransactionLineNoAccount(Set<String> recnos) {
        Set<TransactionLineEditAbstractVBox> remove = new HashSet<TransactionLineEditAbstractVBox>();
        for (int i = 0; i < (int) (transactionlinevboxes.getChildren().size()); i++) {
            TransactionLineEditAbstractVBox test = (TransactionLineEditAbstractVBox) transactionlinevboxes.getChildren().get(i);
            if (test != null) {
                if (recnos.contains(test.getReconciliationNumber()))
                    remove.add(test);
            }
        }
        transactionlinevboxes.getChildren().removeAll(remove);
    }

    @Override
    public void removeTransactionLineNoAccount() {
        Set<TransactionLineEditAbstractVBox> remove = new HashSet<TransactionLineEditAbstractVBox>();
        for (int i = 0; i < (int) (transactionlinevboxes.getChildren().size()); i++) {
            TransactionLineEditAbstractVBox test = (TransactionLineEditAbstractVBox) transactionlinevboxes.getChildren().get(i);
            // Both no-account box types count: the debit-style one from the shared package and the
            // credit one from this package.
            if (test instanceof au.com.zalrotro.fas3desktop.TransactionLineEditShortNoAccountVBox || test instanceof TransactionLineEditShortNoAccountCreditVBox) {
                remove.add(test);
            }
        }
        transactionlinevboxes.getChildren().removeAll(remove);
    }

    @Override
    public void removeTransactionLineBlank() {
        Set<TransactionLineEditAbstractVBox> remove = new HashSet<TransactionLineEditAbstractVBox>();
        for (int i = 0; i < (int) (transactionlinevboxes.getChildren().size()); i++) {
            TransactionLineEditAbstractVBox test = (TransactionLineEditAbstractVBox) transactionlinevboxes.getChildren().get(i);
            // No-account lines are never treated as blank, because they carry only a
            // reconciliation amount.
            if (test instanceof au.com.zalrotro.fas3desktop.TransactionLineEditShortNoAccountVBox || test instanceof TransactionLineEditShortNoAccountCreditVBox)
                continue;
            String account = test.getAccountIdentifier();
            // A line is blank only when it has no account, and both its amount and its provision
            // amount are null or zero. For example, an accountless line with amount 0 and
            // provision amount 5 stays.
            if (account == null || account.isEmpty()) {
                Double amount = test.getAmount();
                if (amount == null || amount.equals(0d)) {
                    amount = test.getProvisionAmount();
                    if (amount == null || amount.equals(0d)) {
                        remove.add(test);
                    }
                }
            }
        }
        transactionlinevboxes.getChildren().removeAll(remove);
    }

    @Override
    public TransactionLineEditAbstractVBox addTransactionLine(TransactionLine transactionLine) throws Exception {
        // A line with a reconciliation number and amount, but no account, provision or quantity,
        // is routed to the no-account form. Every other line, or null, gets an editable cloud
        // line.
        if (transactionLine != null) {
            String recNo = transactionLine.getReconciliationNumber();
            if (recNo != null && !recNo.isEmpty()) {
                String recAmt = transactionLine.getReconciliationAmount();
                if (recAmt != null && !recAmt.isEmpty()) {
                    String ai = transactionLine.getAccountIdentifier();
                    if (ai == null || ai.isEmpty()) {
                        String pi = transactionLine.getProvisionIdentifier();
                        if (pi == null || pi.isEmpty()) {
                            String qty = transactionLine.getQuantityString();
                            if (qty == null || qty.isEmpty()) {
                                return addTransactionLineNoAccount(transactionLine);
                            }
                        }
                    }
                }
            }
        }
        TransactionLineEditCloudVBox tlv = new TransactionLineEditCloudVBox();
        // The box is attached before its lists and values are set. A null line leaves it empty.
        transactionlinevboxes.getChildren().add(tlv);
        tlv.setAccountList(accountMap, accountIdValues);
        tlv.setProvisionList(provisionMap, provisionIdValues);
        tlv.setJobList(jobMap, jobIdValues);
        if (transactionLine != null) {
            tlv.setTransactionLine(transactionLine);
        }
        // Any edit on the line recalculates the form totals.
        tlv.setSingleChangeListener(new ChangeListener<TransactionLine>() {
            @Override
            public void changed(ObservableValue<? extends TransactionLine> observable, TransactionLine oldValue, TransactionLine newValue) {
                calculateTotals();
            }
        });
        return tlv;
    }

    public void setDivisionList(List<Transaction> divisionObservableList) {
        // Map and pair list are rebuilt from scratch on each call, and a null list leaves the
        // combo empty. A repeated identifier keeps the last transaction in the map, but each
        // occurrence adds its own pair.
        divisionMap = new HashMap<String, Transaction>();
        divisionIdValues = FXCollections.observableArrayList();
        if (divisionObservableList != null) {
            for (Transaction t : divisionObservableList) {
                String id = t.getDivisionIdentifier();
                if (id != null && !id.isEmpty()) {
                    String name = t.getDivisionName();
                    if (name != null && !name.isEmpty()) {
                        name = name.trim();
                        if (name != null && !name.isEmpty()) {
                            divisionMap.put(id, t);
                            divisionIdValues.add(new Pair(id, name));
                        }
                    }
                }
            }
        }
        this.divisionObservableList = divisionObservableList;
        divisionComboBox.setItems(divisionIdValues);
    }

    public void setJobList(List<Transaction> jobObservableList) {
        jobMap = new HashMap<String, Transaction>();
        jobIdValues = FXCollections.observableArrayList();
        if (jobObservableList != null) {
            for (Transaction t : jobObservableList) {
                String id = t.getJobIdentifier();
                if (id != null && !id.isEmpty()) {
                    String name = t.getJobName();
                    if (name != null && !name.isEmpty()) {
                        name = name.trim();
                        if (name != null && !name.isEmpty()) {
                            jobMap.put(id, t);
                            jobIdValues.add(new Pair(id, name));
                        }
                    }
                }
            }
        }
        this.jobObservableList = jobObservableList;
        // Boxes created before this call get the new job data here; boxes added later receive it
        // in addTransactionLine.
        for (Node n : transactionlinevboxes.getChildren()) {
            if (n instanceof TransactionLineEditCloudVBox) {
                TransactionLineEditCloudVBox tlv = (TransactionLineEditCloudVBox) n;
                tlv.setJobList(jobMap, jobIdValues);
            }
        }
    }

}
