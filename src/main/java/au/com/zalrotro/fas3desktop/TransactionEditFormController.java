/*
 * JavaFX controller for a transaction edit form: header widgets for date, type, counterparty,
 * comment and document number, one VBox of transaction line editors and an optional VBox of bank
 * payment rows. Counterparty, account and provision lists become identifier-to-Transaction maps
 * plus (identifier, name) pair lists that feed the combo box and every line editor. setTransaction
 * clears the form and refills it from a Transaction, or from defaults when there is none. Each
 * line editor's change listener calls calculateTotals, which sums the lines, refreshes the total
 * label and splits the net amount across the payment rows. Counterparty, type and date changes are
 * passed on to at most one externally set listener each.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Counterparty;
import au.com.zalrotro.trn.CounterpartyPaymentInstruction;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.trn.TransactionBankAccount;
import au.com.zalrotro.trn.TransactionLine;
import au.com.zalrotro.widget.ZalrotroBranchController;
import au.com.zalrotro.widget.ZalrotroLabelComboAutocompleteVertical;
import au.com.zalrotro.widget.ZalrotroLabelDateVertical;
import au.com.zalrotro.widget.ZalrotroLabelText;
import au.com.zalrotro.widget.ZalrotroLabelTextAreaVertical;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.VBox;
import javafx.util.Pair;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Methods that span lines loop over the children of transactionlinevboxes and act on each
 * TransactionLineEditAbstractVBox, so the VBox's child order is the line order.
 */
public class TransactionEditFormController extends ZalrotroBranchController {

    /**
     * Namespace-aware builder created in initialize; it stays null if the factory fails, because
     * that failure is only printed.
     */
    protected DocumentBuilder dBuilder;

    @FXML
    protected ZalrotroLabelComboAutocompleteVertical counterpartyComboBox;

    @FXML
    protected ZalrotroLabelDateVertical transactionDate;
    
    @FXML
    protected ZalrotroLabelTextAreaVertical transactionComment;
    
    @FXML
    protected ZalrotroLabelText documentNumber;

    @FXML
    protected VBox transactionlinevboxes;
    
    /**
     * The transaction being edited, or null for a new one; setTransaction replaces it and
     * unlinkTransactionElement drops it.
     */
    protected Transaction transaction = null;
    /**
     * Supplies the fallback date (its batch payment date) and the batch identifier; may be null.
     */
    protected Transaction batchTransaction = null;

    protected List<Transaction> provisionObservableList;
    protected List<Transaction> accountObservableList;
    /**
     * Keyed by account identifier; with duplicate identifiers the later entry wins, while
     * accountIdValues still gets one pair for each.
     */
    protected HashMap<String, Transaction> accountMap;
    /**
     * Pairs of (identifier, trimmed name) in input order, passed to every line editor for its
     * account choice.
     */
    protected ObservableList<Pair<String, String>> accountIdValues;

    /**
     * Same shape as accountMap but keyed by provision identifier, built by setProvisionList.
     */
    protected HashMap<String, Transaction> provisionMap;
    protected ObservableList<Pair<String, String>> provisionIdValues;

    protected List<Transaction> counterpartyObservableList;
    /**
     * Keyed by counterparty identifier; only entries with a non-blank identifier and name are
     * stored.
     */
    protected Map<String, Transaction> counterpartyMap;
    protected ObservableList<Pair<String, String>> counterpartyIdValues;
    /**
     * Recorded only when setTransactionTypeVisibleOptions fills an empty type combo;
     * setTransaction reapplies it whenever it is given a null transaction.
     */
    protected String defaultTransactionType = null;

    @FXML
    protected Label totalamountlabel;

    @FXML
    protected ZalrotroLabelTransactionTypeCombo transactionTypeCombo;

    /**
     * Name shown in default payment references; set when payment rows are built from a
     * counterparty.
     */
    protected String anyCounterpartyName = null;
    /**
     * Payment instructions sorted by priority; when non-null, calculateTransactionBankAccount
     * rebuilds the rows to match them. setTransaction resets it to null.
     */
    protected ArrayList<CounterpartyPaymentInstruction> counterpartyPaymentInstructions;

    @FXML
    protected VBox transactionbankaccountvboxes;

    /**
     * Gates both building payment rows and distributing amounts to them.
     */
    protected boolean displayPaymentInstructions = false;

    @FXML protected Label status_message;

    /**
     * Hides the payment VBox and drops it from layout, so a hidden section takes no space; the
     * flag is stored even when the VBox is absent.
     */
    public void setDisplayPaymentInstructions(boolean value) {
        if (transactionbankaccountvboxes != null) {
            transactionbankaccountvboxes.setVisible(value);
            transactionbankaccountvboxes.setManaged(value);
        }
        this.displayPaymentInstructions = value;
    }

    /**
     * One listener per event; a setter replaces the previous one and a null listener means the
     * change is ignored.
     */
    ChangeListener<Pair<String, String>> counterpartyChangeListener;
    ChangeListener<Pair<String, String>> transactionTypeChangeListener;
    ChangeListener<LocalDate> transactionDateChangeListener;

    /**
     * Wires the widgets after FXML injection; the date field must be present, while the
     * counterparty and type combos may be absent.
     */
    @Override
    public void initialize() {

        // A parser configuration failure is printed, not rethrown, so the form still opens with
        // dBuilder left null.
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            dbFactory.setNamespaceAware(true);
            dBuilder = dbFactory.newDocumentBuilder();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Pressing Control in the date field opens its picker unless it is already showing.
        transactionDate.setOnKeyPressed(ke -> {
            if (ke.getCode().equals(KeyCode.CONTROL)) {
                if(!transactionDate.isShowing()) {
                    transactionDate.show();
                }
            }
        });
        if (counterpartyComboBox != null) {
            // The widget calls the fire method instead of the listener itself, so
            // setCounterpartyChangeListener can swap the listener later without touching the
            // widget.
            counterpartyComboBox.setSingleChangeListener((observable, oldValue, newValue) ->
                    fireCounterpartyChangeListener(observable, oldValue, newValue)
                    );
        }
        if (transactionTypeCombo != null) {
            transactionTypeCombo.setSingleComboChangeListener((observable, oldValue, newValue) -> 
                    fireTransactionTypeChangeListener(observable, oldValue, newValue)
                    );
        }
        transactionDate.setSingleDateChangeListener((observable, oldValue, newValue) -> 
                transactionDateChanged(observable, oldValue, newValue)
                );
    }


    /**
     * Hands a counterparty selection change to the listener set by setCounterpartyChangeListener;
     * nothing happens when none is set.
     */
    public void fireCounterpartyChangeListener(ObservableValue<? extends Pair<String, String>> observable, 
            Pair<String, String> oldValue, Pair<String, String> newValue) {
        if (counterpartyChangeListener != null) {
            counterpartyChangeListener.changed(observable, oldValue, newValue);
        }
    }

    public void setCounterpartyChangeListener(ChangeListener<Pair<String, String>> cl) {
        this.counterpartyChangeListener = cl;
    }

    /**
     * Same forwarding as for the counterparty, for the transaction type combo.
     */
    public void fireTransactionTypeChangeListener(ObservableValue<? extends Pair<String, String>> observable, 
            Pair<String, String> oldValue, Pair<String, String> newValue) {
        if (transactionTypeChangeListener != null) {
            transactionTypeChangeListener.changed(observable, oldValue, newValue);
        }
    }

    public void setTransactionTypeChangeListener(ChangeListener<Pair<String, String>> cl) {
        this.transactionTypeChangeListener = cl;
    }
    
    // Forwards a transaction date change to the registered listener, if any.
    public void transactionDateChanged(ObservableValue<? extends LocalDate> observable, 
            LocalDate oldValue, LocalDate newValue) {
        if (transactionDateChangeListener != null) {
            transactionDateChangeListener.changed(observable, oldValue, newValue);
        }
    }

    public void setTransactionDateChangeListener(ChangeListener<LocalDate> cl) {
        this.transactionDateChangeListener = cl;
    }

    /**
     * No-op when the type combo is absent. A null options list keeps the current items. The
     * default is applied only when the combo is empty: if it already holds "cash_payment", a
     * default of "pay_slip" is ignored and defaultTransactionType keeps its earlier value.
     */
    public void setTransactionTypeVisibleOptions(ObservableList<Pair<String, String>> options, boolean visible, String defaultValue) {
        if (transactionTypeCombo == null) {
            return;
        }
        transactionTypeCombo.setVisible(visible);
        transactionTypeCombo.setManaged(visible);
        if (options != null) {
            transactionTypeCombo.setItems(options);
        }
        if (defaultValue != null && !defaultValue.isEmpty()) {
            String currentValue = transactionTypeCombo.getZalrotroElementValue();
            if (currentValue == null || currentValue.isEmpty()) {
                transactionTypeCombo.setZalrotroElementValue(defaultValue);
                this.defaultTransactionType = defaultValue;
            }
        }
    }

    /**
     * Rebuilds the map and pairs from scratch, so a second call drops earlier entries. An entry is
     * skipped when its identifier is null or empty or its name is empty after trimming, so a name
     * of three spaces is left out. The raw list, skipped entries included, is stored, and
     * counterpartyComboBox must be present here.
     */
    public void setCounterpartyList(List<Transaction> counterpartyObservableList) {
        counterpartyMap = new HashMap<String, Transaction>();
        counterpartyIdValues = FXCollections.observableArrayList();
        if (counterpartyObservableList != null) {
            for (Transaction t : counterpartyObservableList) {
                String id = t.getCounterpartyIdentifier();
                if (id != null && !id.isEmpty()) {
                    String name = t.getCounterpartyLegalName();
                    if (name != null && !name.isEmpty()) {
                        name = name.trim();
                        if (name != null && !name.isEmpty()) {
                            counterpartyMap.put(id, t);
                            counterpartyIdValues.add(new Pair<String, String>(id, name));
                        }
                    }
                }
            }
        }
        this.counterpartyObservableList = counterpartyObservableList;
        counterpartyComboBox.setItems(counterpartyIdValues);
    }

    /**
     * Filters provisions like setCounterpartyList, then pushes the new map and pairs to the lines
     * already shown; lines added later get them from addTransactionLine.
     */
    public void setProvisionList(List<Transaction> provisionObservableList) {
        provisionMap = new HashMap<String, Transaction>();
        provisionIdValues = FXCollections.observableArrayList();
        if (provisionObservableList != null) {
            for (Transaction t : provisionObservableList) {
                String id = t.getProvisionIdentifier();
                if (id != null && !id.isEmpty()) {
                    String name = t.getProvisionName();
                    if (name != null && !name.isEmpty()) {
                        name = name.trim();
                        if (name != null && !name.isEmpty()) {
                            provisionMap.put(id, t);
                            provisionIdValues.add(new Pair<String, String>(id, name));
                        }
                    }
                }
            }
        }
        this.provisionObservableList = provisionObservableList;
        for (Node n : transactionlinevboxes.getChildren()) {
            if (n instanceof TransactionLineEditAbstractVBox tlv) {
                tlv.setProvisionList(provisionMap, provisionIdValues);
            }
        }
    }

    /**
     * Returns null for a null or empty identifier, before setProvisionList has run, or when the
     * identifier is unknown.
     */
    public Transaction getProvisionTransactionById(String provisionIdentifier) {
        if (provisionIdentifier == null || provisionIdentifier.isEmpty()) {
            return null;
        }
        if (provisionMap == null) {
            return null;
        }
        return provisionMap.get(provisionIdentifier);
    }

    /**
     * Resolves the full provision record from the provision identifier carried by another
     * transaction.
     */
    protected Transaction getProvisionTransaction(Transaction inPT) {
        if (inPT == null) {
            return null;
        }
        String providerId = inPT.getProvisionIdentifier();
        return getProvisionTransactionById(providerId);
    }

    /**
     * Filters accounts like setCounterpartyList and pushes the result to every existing line.
     */
    public void setAccountList(List<Transaction> accountObservableList) {
        accountMap = new HashMap<String, Transaction>();
        accountIdValues = FXCollections.observableArrayList();
        if (accountObservableList != null) {
            for (Transaction t : accountObservableList) {
                String id = t.getAccountIdentifier();
                if (id != null && !id.isEmpty()) {
                    String name = t.getAccountName();
                    if (name != null && !name.isEmpty()) {
                        name = name.trim();
                        if (name != null && !name.isEmpty()) {
                            accountMap.put(id, t);
                            accountIdValues.add(new Pair<String, String>(id, name));
                        }
                    }
                }
            }
        }
        this.accountObservableList = accountObservableList;
        for (Node n : transactionlinevboxes.getChildren()) {
            if (n instanceof TransactionLineEditAbstractVBox tlv) {
                tlv.setAccountList(accountMap, accountIdValues);
            }
        }
    }

    /**
     * A null id yields null, because entries with null identifiers are never stored in accountMap.
     */
    public Transaction getAccountTransactionById(String id) {
        if (accountMap == null) {
            return null;
        }
        return accountMap.get(id);
    }

    /**
     * Appends a full line editor at the end. The account and provision lists are given before the
     * line data, so the line can resolve its selections. The totals listener is registered after
     * the data is loaded; setTransaction calls calculateTotals itself once all lines are in.
     */
    public TransactionLineEditAbstractVBox addTransactionLine(TransactionLine transactionLine) throws Exception {
        TransactionLineEditAbstractVBox tlv = new TransactionLineEditVBox();
        transactionlinevboxes.getChildren().add(tlv);
        tlv.setAccountList(this.accountMap, this.accountIdValues);
        tlv.setProvisionList(this.provisionMap, this.provisionIdValues);
        if (transactionLine != null) {
            tlv.setTransactionLine(transactionLine);
        }
        tlv.setSingleChangeListener(new ChangeListener<TransactionLine>() {
            @Override
            public void changed(ObservableValue<? extends TransactionLine> val, TransactionLine oldValue, TransactionLine newValue) {
                calculateTotals();
            }

        });
        return tlv;
    }


    /**
     * All selected lines are checked before any is removed: if one of them carries an activity
     * statement number found in lodgedActivityStatements, the exception is thrown and no line is
     * deleted.
     */
    public void deleteSelectedTransactionLines(Set lodgedActivityStatements) throws Exception {
        boolean changed = false;
        // Lines are gathered into a separate list because removing children while iterating over
        // them would disturb the loop.
        ArrayList<Node> removeList = new ArrayList<Node>();
        ObservableList<Node> oln = transactionlinevboxes.getChildren();
        for (Node n : oln) {
            if (n instanceof TransactionLineEditAbstractVBox el) {
                if (el.getSelectValue()) {
                    String asNumber = el.getActivityStatementNumber();
                    if (asNumber != null && !asNumber.isEmpty()) {
                        // Don't allow removing a line from a lodged activity statement
                        if (lodgedActivityStatements.contains(asNumber)) {
                            throw new Exception("Error, cannot delete a transaction line as it is on a lodged activity statement");
                        }
                    }

                    removeList.add(n);
                    changed = true;
                }
            }
        }
        // Totals are recomputed only when at least one line was removed.
        if(changed) {
            transactionlinevboxes.getChildren().removeAll(removeList);
            calculateTotals();
        }
    }

    /**
     * Drops the link to the stored transaction and asks every line to drop its own link; the
     * values shown in the form stay as they are.
     */
    public void unlinkTransactionElement() {
        this.transaction = null;
        for (Node n : transactionlinevboxes.getChildren()) {
            if (n instanceof TransactionLineEditAbstractVBox) {
                ((TransactionLineEditAbstractVBox)n).unlinkTransactionLine();
            }
        }
    }

    /**
     * 
     * @param transaction The transaction to show, or null for a new one
     * @param batchTransaction The batch whose payment date is used when the transaction has no date
     * @param blanklineifnull Set true if you want to add a blank transaction line only if the transaction is null
     * @exception Exception Thrown if some error setting up transaction lines
     */
    public void setTransaction(Transaction transaction, Transaction batchTransaction, boolean blanklineifnull) throws Exception {
        // clearTransaction runs first so old lines, the status notice and the XBRL state are gone
        // before any new value is set.
        clearTransaction();
        this.transaction = transaction;
        this.batchTransaction = batchTransaction;
        counterpartyPaymentInstructions = null;
        if (transactionbankaccountvboxes != null) {
            transactionbankaccountvboxes.getChildren().clear();
        }
        // Show a notice if the transaction is cancelled.
        if (status_message != null) {
            String status = null;
            if (transaction != null) {
                status = transaction.getTransactionStatus();
            }
            // Only the exact status "cancelled" shows the notice; any other status, or a null
            // transaction, hides the label and drops it from layout.
            if (status != null && status.equals("cancelled")) {
                status_message.setText("This transaction is cancelled");
                status_message.setVisible(true);
                status_message.setManaged(true);
            } else {
                status_message.setText(null);
                status_message.setVisible(false);
                status_message.setManaged(false);
            }
        }

        transactionlinevboxes.getChildren().clear();

        // For a new transaction a blank line is added only on request, then the stored default
        // type and the batch payment date are applied when present.
        if (transaction == null) {
            if (blanklineifnull) {
                addTransactionLine(null);
            }
            if (this.defaultTransactionType != null && !this.defaultTransactionType.isEmpty()) {
                transactionTypeCombo.setZalrotroElementValue(defaultTransactionType);
            }
            if (batchTransaction != null) {
                this.transactionDate.setZalrotroElementValue(batchTransaction.getBatchPaymentDate());
            }
        } else {
            // The transaction's own date wins; an empty date falls back to the batch payment date,
            // and with no batch the date field is left unchanged.
            String tt = transaction.getTransactionType();
            transactionTypeCombo.setZalrotroElementValue(tt);
            String transactionDate = transaction.getTransactionDate();
            if (transactionDate != null && !transactionDate.isEmpty()) {
                this.transactionDate.setZalrotroElementValue(transactionDate);
            } else if (batchTransaction != null) {
                this.transactionDate.setZalrotroElementValue(batchTransaction.getBatchPaymentDate());
            }
            if (this.documentNumber != null) {
                documentNumber.setZalrotroElementValue(transaction.getDocumentNumber());
            }
            transactionComment.setZalrotroElementValue(transaction.getTransactionComment());
            counterpartyComboBox.setZalrotroElementValue(transaction.getCounterpartyIdentifier());
            int count = transaction.getTransactionLineCount();
            // Lines are added in index order 0 to count-1, so the VBox order matches the
            // transaction's line order.
            for (int i = 0; i < count; i++) {
                TransactionLine tl = transaction.getTransactionLine(i);
                addTransactionLine(tl);
            }
        }
        // Totals are recomputed once after all lines are in, since the per-line listeners only
        // react to later edits.
        calculateTotals();
        updateTotalLabel();
    }

    /**
     * Sets the same activity statement number on every line shown.
     */
    public void setActivityStatementNumber(String asNumber) throws Exception {
        for (Node n : transactionlinevboxes.getChildren()) {
            if (n instanceof TransactionLineEditAbstractVBox) {
                ((TransactionLineEditAbstractVBox) n).setActivityStatementNumber(asNumber);
            }
        }
    }

    /**
     * Sets the same TPAR number on every line shown.
     */
    public void setTPARNumber(String tparNumber) throws Exception {
        for (Node n : transactionlinevboxes.getChildren()) {
            if (n instanceof TransactionLineEditAbstractVBox) {
                ((TransactionLineEditAbstractVBox) n).setTPARNumber(tparNumber);
            }
        }
    }

    /**
     * Sets the same super contribution identifier on every line shown.
     */
    public void setCounterpartySuperContributionIdentifier(String cscIdentifier) throws Exception {
        for (Node n : transactionlinevboxes.getChildren()) {
            if (n instanceof TransactionLineEditAbstractVBox) {
                ((TransactionLineEditAbstractVBox) n).setCounterpartySuperContributionIdentifier(cscIdentifier);
            }
        }
    }
    
    /**
     * Delegates to the inherited builder to write this form's part of the XBRL into the given
     * element.
     */
    public void buildZalrotroXBRLTransactionPart(Document resultDoc, Element element) throws Exception {
        super.buildZalrotroXBRL(resultDoc, element);
    }

    /**
     * Empties the line VBox, hides the status notice and resets the inherited XBRL state; header
     * widgets are refilled by setTransaction.
     */
    protected void clearTransaction() {
        transactionlinevboxes.getChildren().clear();
        if (status_message != null) {
            status_message.setText(null);
            status_message.setVisible(false);
            status_message.setManaged(false);
        }
        clearZalrotroXBRL();
    }

    /**
     * Does nothing when the form has no document number field.
     */
    public void setDocumentNumber(String documentNumber) {
        if (this.documentNumber != null) {
            this.documentNumber.setZalrotroElementValue(documentNumber);
        }
    }
    
    public void setTransactionType(String transactionType) {
        transactionTypeCombo.setZalrotroElementValue(transactionType);
    }

    public void setTransactionLocalDate(LocalDate localDate) {
        transactionDate.setLocalDate(localDate);
    }

    public LocalDate getTransactionLocalDate() {
        return transactionDate.getLocalDate();
    }

    public String getTransactionDateString() {
        return transactionDate.getZalrotroElementValue();
    }

    /**
     * Returns null when the form has no type combo.
     */
    public String getTransactionType() {
        if (transactionTypeCombo == null) {
            return null;
        }
        return transactionTypeCombo.getZalrotroElementValue();
    }
    
    /**
     * Returns null when no batch transaction is set.
     */
    public String getTransactionBatchIdentifier() {
        if (batchTransaction == null) {
            return null;
        }
        return batchTransaction.getBatchIdentifier();
    }
    
    public String getCounterpartyIdentifier() {
        return counterpartyComboBox.getZalrotroElementValue();
    }

    /**
     * Focus goes to the date field, the first field a user fills in.
     */
    public void requestFocus() {
        transactionDate.requestFocus();
    }
    
    /**
     * Running totals, reset to zero at the start of every calculateTotals run and never null after
     * it.
     */
    protected Double totalAmount = 0.00;
    protected Double totalProvisionAmount = 0.00;
    protected Double totalQuantity = 0.00;
    
    protected DecimalFormat amountFormat;
    {
        // Currency format rounding half up: 1234.5 shows as "$1,234.50" and 0.125 as "$0.13".
        amountFormat = new DecimalFormat("$#,##0.00");
        amountFormat.setRoundingMode(RoundingMode.HALF_UP);
    };

    protected DecimalFormat quantityFormat;
    {
        // Up to six decimals with trailing zeros dropped: 2.50 shows as "2.5" and 1234 as "1,234".
        quantityFormat = new DecimalFormat("#,##0.######");
        quantityFormat.setRoundingMode(RoundingMode.HALF_UP);
    };
    

    /**
     * A null operand counts as absent: addDouble(3.0, null) is 3.0, and two nulls give null.
     */
    protected Double addDouble(Double d1, Double d2) {
        if (d2 == null) {
            return d1;
        }
        if (d1 == null) {
            return d2;
        }
        return d1 + d2;
    }

    /**
     * Totals of 1234.5, 112.25 and 3 give "Total amount = $1,234.50 (tax amount = $112.25, total
     * quantity = 3)".
     */
    public void updateTotalLabel() {
        totalamountlabel.setText(
                "Total amount = " + amountFormat.format(totalAmount) +
                " (tax amount = " + amountFormat.format(totalProvisionAmount) +
                ", total quantity = " + quantityFormat.format(totalQuantity) + ")");
    }

    /**
     * Each running sum is rounded after every addition, so float error does not build up: 0.1 plus
     * 0.2 gives 0.30000000000000004, which becomes 0.3. Amounts keep two decimals and quantities
     * six. A payment split failure is printed and the payment rows are cleared, so rows with stale
     * amounts are not left on screen.
     */
    public void calculateTotals() {
        totalAmount = 0.00;
        totalQuantity = 0.00;
        totalProvisionAmount = 0.00;
        for (Node n :transactionlinevboxes.getChildren()) {
            if (n instanceof TransactionLineEditAbstractVBox tlv) {
                totalAmount = addDouble(totalAmount, tlv.getAmount());
                if (totalAmount != null && !totalAmount.equals(0.00)) {
                    totalAmount = (double)(Math.round(totalAmount * 100.00)) / 100.00;
                }
                totalProvisionAmount = addDouble(totalProvisionAmount, tlv.getProvisionAmount());
                if (totalProvisionAmount != null && !totalProvisionAmount.equals(0.00)) {
                    totalProvisionAmount = (double)(Math.round(totalProvisionAmount * 100.00)) / 100.00;
                }
                totalQuantity = addDouble(totalQuantity, tlv.getQuantity());
                if (totalQuantity != null && !totalQuantity.equals(0.00)) {
                    totalQuantity = (double)(Math.round(totalQuantity * 1000000.00)) / 1000000.00;
                }
            }
        }
        updateTotalLabel();
        if (transactionbankaccountvboxes != null) {
            try {
                calculateTransactionBankAccount(totalAmount);
            } catch (Exception e) {
                e.printStackTrace();
                transactionbankaccountvboxes.getChildren().clear();
            }
        }
    }
    
    public Double getTotalAmount() {
        return totalAmount;
    }

    /**
     * True as soon as any line reports a change against the lodged statements; false when there
     * are no lines.
     */
    public boolean basChanged(Set lodgedActivityStatements) {
        for (Node n : transactionlinevboxes.getChildren()) {
            if (n instanceof TransactionLineEditAbstractVBox && ((TransactionLineEditAbstractVBox)n).basChanged(lodgedActivityStatements)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same check, also passing the provision XBRL to each line's own test.
     */
    public boolean basChanged(Set lodgedActivityStatements, ZalrotroTrnXBRL provisionXBRL) {
        for (Node n : transactionlinevboxes.getChildren()) {
            if (n instanceof TransactionLineEditAbstractVBox && ((TransactionLineEditAbstractVBox)n).basChanged(lodgedActivityStatements, provisionXBRL)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * True as soon as any line reports a TPAR change.
     */
    public boolean tparChanged() {
        for (Node n : transactionlinevboxes.getChildren()) {
            if (n instanceof TransactionLineEditAbstractVBox && ((TransactionLineEditAbstractVBox)n).tparChanged()) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * True as soon as any line reports a super contribution change.
     */
    public boolean superContributionChanged() {
        for (Node n : transactionlinevboxes.getChildren()) {
            if (n instanceof TransactionLineEditAbstractVBox && ((TransactionLineEditAbstractVBox)n).superContributionChanged()) {
                return true;
            }
        }
        return false;
    }
    
    
    /**
     * False on the first line without an account; true for a form with no lines.
     */
    public boolean allLinesHaveAccount() {
        for (Node n : transactionlinevboxes.getChildren()) {
            if (n instanceof TransactionLineEditAbstractVBox && !((TransactionLineEditAbstractVBox)n).hasAccount()) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Collects each distinct non-empty reconciliation number across the lines; lines without one
     * add nothing.
     */
    public Set<String> getReconciliationNumberSet() {
        HashSet<String> result = new HashSet<String>();
        for (Node n : transactionlinevboxes.getChildren()) {
            if (n instanceof TransactionLineEditAbstractVBox) {
                String rn = ((TransactionLineEditAbstractVBox)n).getReconciliationNumber();
                if (rn != null && !rn.isEmpty()) {
                    result.add(rn);
                }
            }
        }
        return result;
    }
    
    /**
     * Clears the line-level reconciliation number on every line.
     */
    public void clearReconciliationNumbers() throws Exception {
        for (Node n : transactionlinevboxes.getChildren()) {
            if (n instanceof TransactionLineEditAbstractVBox) {
                ((TransactionLineEditAbstractVBox)n).clearReconciliationNumber();
            }
        }
    }

    /**
     * Clears the provision reconciliation number on every line.
     */
    public void clearProvisionReconciliationNumbers() throws Exception {
        for (Node n : transactionlinevboxes.getChildren()) {
            if (n instanceof TransactionLineEditAbstractVBox) {
                ((TransactionLineEditAbstractVBox)n).clearProvisionReconciliationNumber();
            }
        }
    }

    /**
     * Clears both numbers on every line, plus the transaction-level number when a transaction is
     * loaded.
     */
    public void clearAllReconciliationNumbers() throws Exception {
        for (Node n : transactionlinevboxes.getChildren()) {
            if (n instanceof TransactionLineEditAbstractVBox) {
                ((TransactionLineEditAbstractVBox)n).clearReconciliationNumber();
                ((TransactionLineEditAbstractVBox)n).clearProvisionReconciliationNumber();
            }
        }
        if (transaction != null) {
            transaction.setTransactionReconciliationNumber(null);
        }
    }

    /**
     * Requires a loaded transaction; with none, the call fails with a NullPointerException.
     */
    public void clearTransactionReconciliationNumber() throws Exception {
        transaction.setTransactionReconciliationNumber(null);
    }

    /**
     * Both hooks do nothing in this class.
     */
    public void showSavedMessage() {}
    public void defaultStartAndEndDate(Transaction batchTransaction) {}


    /**
     * A null transaction or one without a counterparty clears the payment rows and leaves no
     * instructions.
     */
    public void updateCounterpartyDetails(Transaction counterpartyTransaction) {
        if (counterpartyTransaction == null) {
            updateCounterpartyDetailsCounterparty(null);
            return;
        }
        Counterparty c = counterpartyTransaction.getCounterparty();
        if (c == null) {
            updateCounterpartyDetailsCounterparty(null);
            return;
        }
        updateCounterpartyDetailsCounterparty(c);
    }

    /**
     * String concatenation turns a null name into "Pay - null".
     */
    protected String getDefaultPaymentReference(String counterpartyName) {
        return "Pay - " + counterpartyName;
    }

    /**
     * Always resets the instructions and the rows; new rows are built only when payment display is
     * on, a counterparty is given and the type is "cash_payment" or "pay_slip".
     */
    protected void updateCounterpartyDetailsCounterparty(Counterparty c){
        counterpartyPaymentInstructions = null;
        if (transactionbankaccountvboxes != null) {
            transactionbankaccountvboxes.getChildren().clear();
            if (displayPaymentInstructions) {
                String tt = getTransactionType();
                if (c != null && tt != null && (tt.equals("cash_payment") || tt.equals("pay_slip"))) {
                    try {
                        ArrayList<CounterpartyPaymentInstruction> cpis = c.getCounterpartyPaymentInstructionList();
                        // Ascending priority, with null or non-numeric priorities counted as 0:
                        // priorities "2", "x", "1" sort as "x", "1", "2". List.sort is stable, so
                        // equal priorities keep their order.
                        cpis.sort((cpi1, cpi2) -> {
                            String p1 = cpi1.getCounterpartyPaymentPriority();
                            String p2 = cpi2.getCounterpartyPaymentPriority();
                            int p1int = 0;
                            if (p1 != null) {
                                try {
                                    p1int = Integer.parseInt(p1);
                                } catch (Exception e) {
                                }
                            }
                            int p2int = 0;
                            if (p2 != null) {
                                try {
                                    p2int = Integer.parseInt(p2);
                                } catch (Exception e) {
                                }
                            }
                            return p1int - p2int;
                        });
                        // The name and instructions are kept for calculateTransactionBankAccount,
                        // which rebuilds rows from them on each total recalculation.
                        anyCounterpartyName = c.getAnyCounterpartyName();
                        this.counterpartyPaymentInstructions = cpis;
                        for (CounterpartyPaymentInstruction cpi : cpis) {
                            TransactionBankAccountVBox tba = new TransactionBankAccountVBox();
                            tba.setDefaultPaymentInstructions(cpi);
                            String pr = tba.getPaymentReference();
                            // The default reference is used only when the instruction leaves the
                            // reference empty.
                            if (pr == null || pr.isEmpty()) {
                                tba.setPaymentReference(getDefaultPaymentReference(anyCounterpartyName));
                            }
                            transactionbankaccountvboxes.getChildren().add(tba);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Shows the payment rows saved on a transaction. counterpartyPaymentInstructions is left
     * untouched, so when it is null a later calculateTotals keeps these rows and only
     * redistributes the amounts.
     */
    public void setTransactionBankAccount(Transaction transaction) {
        if (transactionbankaccountvboxes != null) {
            transactionbankaccountvboxes.getChildren().clear();
            if (displayPaymentInstructions && transaction != null) {
                try {
                    List<TransactionBankAccount> tbas = transaction.getTransactionBankAccountList();
                    if (tbas != null) {
                        for (TransactionBankAccount tba : tbas) {
                            TransactionBankAccountVBox tbav = new TransactionBankAccountVBox();
                            tbav.setTransactionBankAccount(tba);
                            transactionbankaccountvboxes.getChildren().add(tbav);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs in two phases: first the rows are matched to the stored instructions, reusing row i for
     * instruction i, creating missing rows and removing extras; then netPay is split across the
     * rows. An empty payment reference here becomes "Wages - " plus the counterparty name.
     */
    protected void calculateTransactionBankAccount(Double netPay) throws Exception {
        if (! this.displayPaymentInstructions) {
            return;
        }
        if (transactionbankaccountvboxes != null) {
            if (counterpartyPaymentInstructions != null) {
                for (int i = 0; i < counterpartyPaymentInstructions.size(); i ++) {
                    TransactionBankAccountVBox tba = null;
                    CounterpartyPaymentInstruction cpi = counterpartyPaymentInstructions.get(i);
                    // Reused rows get their instruction's defaults applied again; the cast assumes
                    // every child of the payment VBox is a TransactionBankAccountVBox.
                    if (i < transactionbankaccountvboxes.getChildren().size()) {
                        tba = (TransactionBankAccountVBox) transactionbankaccountvboxes.getChildren().get(i);
                        tba.setDefaultPaymentInstructions(cpi);
                    } else {
                        tba = new TransactionBankAccountVBox();
                        tba.setDefaultPaymentInstructions(cpi);
                        transactionbankaccountvboxes.getChildren().add(tba);
                    }
                    String pr = tba.getPaymentReference();
                    if (pr == null || pr.isEmpty()) {
                        tba.setPaymentReference("Wages - " + anyCounterpartyName);
                    }
                }
                // Removing at index size() until the counts match trims rows from the end: with 2
                // instructions and 4 rows, index 2 is removed twice.
                while (counterpartyPaymentInstructions.size() < transactionbankaccountvboxes.getChildren().size()) {
                    transactionbankaccountvboxes.getChildren().remove(counterpartyPaymentInstructions.size());
                }
            }
            Double thisAmount;
            Double remainingAmount = netPay;
            // netPay must be non-null because it is unboxed here; calculateTotals always passes a
            // non-null total.
            if (remainingAmount >= 0.00) {
                TransactionBankAccountVBox lastTBA = null;
                if (transactionbankaccountvboxes != null) {
                    for (Node n : transactionbankaccountvboxes.getChildren()) {
                        // Every row is zeroed first, so rows after the early break below show 0
                        // and not an old amount.
                        if (n instanceof TransactionBankAccountVBox tba) {
                            tba.setAmount(0.00);
                        }
                    }
                    for (Node n : transactionbankaccountvboxes.getChildren()) {
                        if (n instanceof TransactionBankAccountVBox tba) {
                            lastTBA = tba;
                            Double ruleAmount = tba.getRuleAmount();
                            // A positive fixed rule takes the smaller of the rule and what
                            // remains, in cents. With net pay 1000, rows of fixed 300, 20% and a
                            // row with no rule get 300, then 200, then 0 plus the 500 leftover.
                            if (ruleAmount > 0.00) {
                                if (ruleAmount >= remainingAmount) {
                                    thisAmount = (double) (Math.round(remainingAmount * 100.00)) / 100.00;
                                    remainingAmount = 0.00;
                                    tba.setAmount(thisAmount);
                                } else {
                                    thisAmount = (double) (Math.round(ruleAmount * 100.00)) / 100.00;
                                    remainingAmount -= thisAmount;
                                    tba.setAmount(thisAmount);
                                }
                            } else { // No positive rule amount, so use the rule percentage
                                Double rulePercent = tba.getRulePercent();
                            // A negative percentage assigns nothing, and the row keeps the zero
                            // set above.
                            if (rulePercent >= 0.00) {
                                    // The percentage applies to the full net pay, not the
                                    // remainder, and is rounded to cents: 15% of 1234.56 is
                                    // 18518.4, rounded to 18518, giving 185.18.
                                    ruleAmount = Math.round(netPay * rulePercent) / 100.00;
                                    if (ruleAmount >= remainingAmount) {
                                        thisAmount = (double) (Math.round(remainingAmount * 100.00)) / 100.00;
                                        remainingAmount = 0.00;
                                        tba.setAmount(thisAmount);
                                    } else {
                                        thisAmount = (double) (Math.round(ruleAmount * 100.00)) / 100.00;
                                        remainingAmount -= thisAmount;
                                        tba.setAmount(thisAmount);
                                    }
                                }
                            }
                            // Once the net pay is used up the loop stops. Rows after this one keep
                            // the zero amount set before the loop.
                            if (remainingAmount <= 0.00) {
                                break;
                            }
                        }
                    }
                    // A leftover goes to the last row reached; after an early break the remainder
                    // is already zero, so this only tops up the final row. With net pay 1000 and
                    // fixed rows of 100 and 200, the second row becomes 900.
                    if (remainingAmount > 0.00 && lastTBA != null) {
                        Double lastAmt = lastTBA.getAmount();
                        lastAmt = (double)(Math.round((lastAmt + remainingAmount) * 100.00)) / 100.00;
                        lastTBA.setAmount(lastAmt);
                    }
                }
            } else {
                // A negative net pay sets all the payments to 0.
                if (transactionbankaccountvboxes != null) {
                    for (Node n : transactionbankaccountvboxes.getChildren()) {
                        if (n instanceof TransactionBankAccountVBox) {
                            ((TransactionBankAccountVBox)n).setAmount(0.00);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Inserts a short no-account line before the first line of another kind, so no-account lines
     * collect at the top: with [no-account, no-account, full], the new line lands at index 2. When
     * no other kind exists, including an empty VBox, it goes to index 0. Unlike
     * addTransactionLine, no account or provision lists are passed, and the totals listener is
     * registered before the line data is loaded.
     */
    public TransactionLineEditAbstractVBox addTransactionLineNoAccount(TransactionLine transactionLine) throws Exception {
        TransactionLineEditShortNoAccountVBox tlv = new TransactionLineEditShortNoAccountVBox();
        int last = 0;
        for (int i = 0; i < transactionlinevboxes.getChildren().size(); i ++) {
            // The cast assumes every child of the line VBox is a TransactionLineEditAbstractVBox.
            TransactionLineEditAbstractVBox test = (TransactionLineEditAbstractVBox) transactionlinevboxes.getChildren().get(i);
            if (!(test instanceof TransactionLineEditShortNoAccountVBox)) {
                last = i;
                break;
            }
        }
        transactionlinevboxes.getChildren().add(last, tlv);
        tlv.setSingleChangeListener(new ChangeListener<TransactionLine>() {
            @Override
            public void changed(ObservableValue<? extends TransactionLine> val, TransactionLine oldValue, TransactionLine newValue) {
                calculateTotals();
            }
        });
        if (transactionLine != null) {
            tlv.setTransactionLine(transactionLine);
        }
        return tlv;
    }
    
    /**
     * These three removal methods do nothing in this class.
     */
    public void removeTransactionLineNoAccount(Set<String> recnos) {
    }

    public void removeTransactionLineNoAccount() {
    }
    
    public void removeTransactionLineBlank() {
    }
    
    /**
     * Counts every child of the line VBox, whether full or no-account lines.
     */
    public int getLineCount() {
        return transactionlinevboxes.getChildren().size();
    }



}
