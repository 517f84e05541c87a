/*
 * Controller for a JavaFX form that edits one transaction: header fields (counterparty, date,
 * type, comment, document number), a box of editable line rows, and an optional box of bank
 * payment rows. The setAccountList, setProvisionList and setCounterpartyList methods turn lists of
 * transactions into id-keyed maps and (id, name) pair lists, which feed the counterparty combo and
 * every line row. setTransaction clears the form and reloads it from a transaction, or from
 * defaults when none is given. Each row added by addTransactionLine calls calculateTotals whenever
 * it changes. calculateTotals sums amount, tax and quantity, refreshes the label, and then splits
 * the total across the payment rows by each row's fixed-amount or percent rule. Change events from
 * the header widgets are forwarded to optional listeners that callers set.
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
import javafx.scene.layout.VBox;
import javafx.util.Pair;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * XBRL building and clearing come from ZalrotroBranchController; several of the injected widgets
 * below are null-checked before use because a layout may leave them out.
 */
public class TransactionEditFormController extends ZalrotroBranchController {
	
	/**
	 * Built in initialize with namespace awareness; stays null if the factory fails, because that
	 * exception is only printed.
	 */
	protected DocumentBuilder dBuilder;

    @FXML
    protected ZalrotroLabelComboAutocompleteVertical counterpartyComboBox;
    @FXML 
    protected ZalrotroLabelDateVertical transactionDate;
    @FXML 
    protected	ZalrotroLabelTextAreaVertical transactionComment;    
    
    @FXML 
    protected ZalrotroLabelText documentNumber;
    
    @FXML
    protected VBox transactionlinevboxes;
    
    /**
     * Transaction currently shown, or null for a new one; unlinkTransactionElement and
     * setTransaction reset it.
     */
    protected Transaction transaction = null;
    /**
     * Supplies the payment date when the transaction has no date of its own, and the identifier
     * returned by getTransactionBatchIdentifier.
     */
    protected Transaction batchTransaction = null;
    protected List<Transaction> provisionObservableList;
    protected List<Transaction> accountObservableList;
    
    /**
     * Rebuilt by each setAccountList call and null before the first, a case
     * getAccountTransactionById handles; with duplicate identifiers the map keeps the last
     * transaction while the pair list keeps every entry.
     */
    protected HashMap<String, Transaction> accountMap;
    /**
     * Pairs of identifier and trimmed name, in input order, shared with every line row.
     */
    protected ObservableList<Pair<String, String>> accountIdValues;
    protected HashMap<String, Transaction> provisionMap;
    protected ObservableList<Pair<String, String>> provisionIdValues;
    protected List<Transaction> counterpartyObservableList;
    protected Map<String, Transaction> counterpartyMap;
    protected ObservableList<Pair<String, String>> counterpartyIdValues;

    /**
     * Set only when setTransactionTypeVisibleOptions applies a default to an empty combo;
     * setTransaction puts it back when loading a null transaction.
     */
    protected String defaultTransactionType = null;
    
    @FXML
    protected Label totalamountlabel;
    
    @FXML  
    protected ZalrotroLabelTransactionTypeCombo transactionTypeCombo;
    
    //information required to create a list of transaction bank account lines
    protected String anyCounterpartyName = null;
    /**
     * Instructions sorted by priority and cached by updateCounterpartyDetailsCounterparty;
     * calculateTransactionBankAccount reapplies them to the payment rows by position on every
     * total change, and null means the rows are left as they are.
     */
    protected ArrayList<CounterpartyPaymentInstruction> counterpartyPaymentInstructions;
    
    @FXML
    protected VBox transactionbankaccountvboxes;
    

    /**
     * Gates all payment-row building: while false, rows are never added and
     * calculateTransactionBankAccount returns at once.
     */
    protected boolean displayPaymentInstructions = false;
    
    /**
     * Shows or hides the payment box and removes it from layout when hidden; turning it on does
     * not create rows, which only appear on the next counterparty update or
     * setTransactionBankAccount call.
     */
    public void setDisplayPaymentInstructions(boolean value) {
    	if (transactionbankaccountvboxes != null) {
    		transactionbankaccountvboxes.setVisible(value);
    		transactionbankaccountvboxes.setManaged(value);
    	}
    	this.displayPaymentInstructions = value;
    }
    
    /**
     * Creates the XML parser and wires the widgets; the date field is used without a null check,
     * so every layout must provide it.
     */
    @Override
	public void initialize() {
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            dbFactory.setNamespaceAware(true);
            dBuilder = dbFactory.newDocumentBuilder();
		} catch (Exception e) {e.printStackTrace();} 
        
        // Pressing Control in the date field opens its popup unless it is already open.
        transactionDate.setOnKeyPressed(ke -> {
            if (ke.getCode().equals(KeyCode.CONTROL)) {
            	if (!transactionDate.isShowing()) {
            		transactionDate.show();
            	}
            }
		});
        
        // Each widget forwards to a fire method, so callers can swap the listener later through
        // its setter without rewiring the widget.
        if (counterpartyComboBox != null) {
	    	this.counterpartyComboBox.setSingleChangeListener((observable, oldValue, newValue) -> {
		    	fireCounterpartyChangeListener(observable, oldValue, newValue);
		    });
        }
        if (transactionTypeCombo != null) {
	    	this.transactionTypeCombo.setSingleComboChangeListener((observable, oldValue, newValue) -> {
				fireTransactionTypeChangeListener(observable, oldValue, newValue);
			});
        }
        this.transactionDate.setSingleDateChangeListener((observable, oldValue, newValue) -> {
			transactionDateChanged(observable, oldValue, newValue);
		});
	}
	
	/**
	 * Holds at most one external listener; a later set call replaces it.
	 */
	ChangeListener<Pair<String, String>> counterpartyChangeListener;
	
	/**
	 * Does nothing when no listener is set.
	 */
	public void fireCounterpartyChangeListener(ObservableValue<? extends Pair<String, String>> observable, Pair<String, String> oldValue, Pair<String, String> newValue) {
		if (counterpartyChangeListener != null) {
			counterpartyChangeListener.changed(observable, oldValue, newValue);
		}
	}
	
	public void setCounterpartyChangeListener(ChangeListener<Pair<String, String>> cl) {
		counterpartyChangeListener = cl;
	}

	
	ChangeListener<Pair<String, String>> transactionTypeChangeListener;
	
	public void fireTransactionTypeChangeListener(ObservableValue<? extends Pair<String, String>> observable, Pair<String, String> oldValue, Pair<String, String> newValue) {
		if (transactionTypeChangeListener != null) {
			transactionTypeChangeListener.changed(observable, oldValue, newValue);
		}
	}
	
	public void setTransactionTypeChangeListener(ChangeListener<Pair<String, String>> cl) {
		transactionTypeChangeListener = cl;
	}
	
	ChangeListener<LocalDate> transactionDateChangeListener;

	public void transactionDateChanged(ObservableValue<? extends LocalDate> observable, LocalDate oldValue, LocalDate newValue) {
		if (transactionDateChangeListener != null) {
			transactionDateChangeListener.changed(observable, oldValue, newValue);
		}
	}
	
	public void setTransactionDateChangeListener(ChangeListener<LocalDate> cl) {
		transactionDateChangeListener = cl;
	}
	
	/**
	 * Null options keep the current items; the default is written only when the combo is empty, so
	 * it never overwrites a value already chosen, and only then is it remembered for later resets.
	 */
	public void setTransactionTypeVisibleOptions(ObservableList<Pair<String, String>> options, boolean visible, String defaultValue) {
        if (transactionTypeCombo == null) return;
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
	 * Rebuilds the map and pair list on every call; entries with no identifier, no name, or a name
	 * that is blank after trimming are skipped, so "  North Store  " becomes the pair (id, "North
	 * Store"). The raw list, skipped entries included, is kept in the field.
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
							counterpartyIdValues.add(new Pair<String,String>(id, name));
						}
					}
				}
			}
		}
		this.counterpartyObservableList = counterpartyObservableList;
		// Assumes the counterparty combo is present, unlike initialize, which checks it.
		counterpartyComboBox.setItems(counterpartyIdValues);
	}
	
	/**
	 * Same filtering as setCounterpartyList, but the new map and pairs are also pushed to rows
	 * already in the form, so rows added earlier see the new list.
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
							provisionIdValues.add(new Pair<String,String>(id, name));
						}
					}
				}
			}
		}
		this.provisionObservableList = provisionObservableList;
		for (Node n : transactionlinevboxes.getChildren()) {
			if (n instanceof TransactionLineEditAbstractVBox) {
				TransactionLineEditAbstractVBox tlv = (TransactionLineEditAbstractVBox )n;
				tlv.setProvisionList(provisionMap, provisionIdValues);
			}
		}
	}
	
	/**
	 * Returns null for a null or empty identifier, or before any list has been set.
	 */
	public Transaction getProvisionTransactionById(String provisionIdentifier) {
		if (provisionIdentifier == null || provisionIdentifier.isEmpty()) return null;
        if (provisionMap == null) return null;
        return provisionMap.get(provisionIdentifier);
	}
	
	protected Transaction getProvisionTransaction(Transaction inPT) {
		if (inPT == null) return null;
		return getProvisionTransactionById(inPT.getProvisionIdentifier());
	}
	 
	/**
	 * Same filtering and push to existing rows as setProvisionList, keyed by account identifier
	 * and name.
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
							accountIdValues.add(new Pair<String,String>(id, name));
						}
					}
				}
			}
		}
		this.accountObservableList = accountObservableList;
		for (Node n : transactionlinevboxes.getChildren()) {
			if (n instanceof TransactionLineEditAbstractVBox) {
				TransactionLineEditAbstractVBox tlv = (TransactionLineEditAbstractVBox )n;
				tlv.setAccountList(accountMap, accountIdValues);
			}
		}
	}
	
	/**
	 * No empty check here; a null or unknown identifier simply finds no entry and gives null.
	 */
	public Transaction getAccountTransactionById(String id) {
        if (accountMap == null) return null;
        return accountMap.get(id);
	}
	
	/**
	 * Always appends a standard line row at the end and gives it the current lists before loading
	 * the line. The listener makes each later change in the row recalculate totals; adding a row
	 * does not recalculate them by itself.
	 */
	public TransactionLineEditAbstractVBox addTransactionLine(TransactionLine transactionLine) throws Exception {
		TransactionLineEditAbstractVBox tlv;
		tlv = new TransactionLineEditVBox();
        transactionlinevboxes.getChildren().add(tlv);
        tlv.setAccountList(accountMap, accountIdValues);
        tlv.setProvisionList(provisionMap, provisionIdValues);
        if (transactionLine != null) tlv.setTransactionLine(transactionLine);
        tlv.setSingleChangeListener(new ChangeListener<TransactionLine>() {
            @Override
            public void changed(ObservableValue<? extends TransactionLine> observable, TransactionLine oldValue, TransactionLine newValue) {
            	calculateTotals();
            }
        });
        return tlv;
	}
	
	/**
	 * All or nothing: selected rows are only collected during the scan, so if any selected row
	 * belongs to a lodged activity statement, the exception is thrown before anything is removed.
	 * The set must be non-null whenever a selected row carries a statement number.
	 */
	public void deleteSelectedTransactionLines(Set lodgedActivityStatements) throws Exception {
		boolean changed = false;
		ArrayList<Node> removeList = new ArrayList<Node>();
		ObservableList<Node> oln = transactionlinevboxes.getChildren();
		for (Node n : oln) {
			if (n instanceof TransactionLineEditAbstractVBox) {
				TransactionLineEditAbstractVBox el = (TransactionLineEditAbstractVBox)n;
				if (el.getSelectValue()) {
					String asNumber = el.getActivityStatementNumber();
					if (asNumber != null && !asNumber.isEmpty()) {
						if (lodgedActivityStatements.contains(asNumber)) throw new Exception("Error, cannot delete a transaction line as it is on a lodged activity statement");
					}
					removeList.add(n);
					changed = true;
				}
			}
		}
		// Totals are recalculated only when at least one row was removed.
		if (changed) {
			transactionlinevboxes.getChildren().removeAll(removeList);
			calculateTotals();
		}
	}
	
	/**
	 * Drops the reference to the loaded transaction and asks each line row to drop its own line;
	 * the rows stay in the form.
	 */
	public void unlinkTransactionElement() {
		this.transaction = null;
		for (Node n : transactionlinevboxes.getChildren()) {
			if (n instanceof TransactionLineEditAbstractVBox) {
				TransactionLineEditAbstractVBox el = (TransactionLineEditAbstractVBox)n;
				el.unlinkTransactionLine();
			}
		}
	}
	
	/**
	 * Clears lines and payment rows, then loads. With a null transaction it adds an optional blank
	 * line, the remembered default type and the batch date; otherwise it fills the header and adds
	 * one row per line in index order. Totals and payment split are recalculated at the end.
	 */
	public void setTransaction(Transaction transaction, Transaction batchTransaction, boolean blanklineifnull) throws Exception {
		clearTransaction();
		this.transaction = transaction;
		this.batchTransaction = batchTransaction;
		// Payment rows are emptied here; calculateTotals rebuilds them only if payment
		// instructions are still cached.
		if (transactionbankaccountvboxes != null) transactionbankaccountvboxes.getChildren().clear();
		transactionlinevboxes.getChildren().clear();
        
		if (transaction == null) {
			if (blanklineifnull) addTransactionLine(null);
			if (defaultTransactionType != null && !defaultTransactionType.isEmpty()) {
				transactionTypeCombo.setZalrotroElementValue(defaultTransactionType);
			}
			if (batchTransaction != null) {
				transactionDate.setZalrotroElementValue(batchTransaction.getBatchPaymentDate());
			}
		} else {
			String tt = transaction.getTransactionType();
			transactionTypeCombo.setZalrotroElementValue(tt);
			// This local name hides the date widget field, which is why the widget is reached
			// through this below.
			String transactionDate = transaction.getTransactionDate();
			if (transactionDate != null && !transactionDate.isEmpty()) {
				this.transactionDate.setZalrotroElementValue(transactionDate);
			} else if (batchTransaction != null) {
				this.transactionDate.setZalrotroElementValue(batchTransaction.getBatchPaymentDate());
			}
			if (documentNumber != null) this.documentNumber.setZalrotroElementValue(transaction.getDocumentNumber());
	    	transactionComment.setZalrotroElementValue(transaction.getTransactionComment());
	    	counterpartyComboBox.setZalrotroElementValue(transaction.getCounterpartyIdentifier());
	    	//add each transaction line
			int count = transaction.getTransactionLineCount();
			for (int i=0; i<count; i++) {
				TransactionLine tl = transaction.getTransactionLine(i);
				addTransactionLine(tl);
			}
		}
		calculateTotals();
		updateTotalLabel();
	}
	
	/**
	 * Applies the same statement number to every line row; setTPARNumber and
	 * setCounterpartySuperContributionIdentifier below follow the same pattern.
	 */
	public void setActivityStatementNumber(String asNumber) throws Exception {
		for (Node n : transactionlinevboxes.getChildren()) {
			if (n instanceof TransactionLineEditAbstractVBox) {
				TransactionLineEditAbstractVBox el = (TransactionLineEditAbstractVBox)n;
				el.setActivityStatementNumber(asNumber);
			}
		}
	}
	
	public void setTPARNumber(String tparNumber) throws Exception {
		for (Node n : transactionlinevboxes.getChildren()) {
			if (n instanceof TransactionLineEditAbstractVBox) {
				TransactionLineEditAbstractVBox el = (TransactionLineEditAbstractVBox)n;
				el.setTPARNumber(tparNumber);
			}
		}
	}
	
	public void setCounterpartySuperContributionIdentifier(String cscIdentifier) throws Exception {
		for (Node n : transactionlinevboxes.getChildren()) {
			if (n instanceof TransactionLineEditAbstractVBox) {
				TransactionLineEditAbstractVBox el = (TransactionLineEditAbstractVBox)n;
				el.setCounterpartySuperContributionIdentifier(cscIdentifier);
			}
		}
	}
	
	/**
	 * Delegates to the inherited builder, which writes the fields the branch controller manages
	 * into the given element.
	 */
	public void buildZalrotroXBRLTransactionPart(Document resultDoc, Element element) throws Exception {
		super.buildZalrotroXBRL(resultDoc, element);
	}
	
	/**
	 * Removes line rows and clears the inherited XBRL state; payment rows are left to the caller.
	 */
	protected void clearTransaction() {
		transactionlinevboxes.getChildren().clear();
        clearZalrotroXBRL();
	}

	
	public void setDocumentNumber(String documentNumber) {
		if (this.documentNumber != null) this.documentNumber.setZalrotroElementValue(documentNumber);
	}
	
	public void setTransactionType(String transactionType) {
		this.transactionTypeCombo.setZalrotroElementValue(transactionType);
	}
	
	public void setTransactionLocalDate(LocalDate localDate) {
		this.transactionDate.setLocalDate(localDate);
	}
	
	public LocalDate getTransactionLocalDate() {
		return transactionDate.getLocalDate();
	}	
	
	public String getTransactionDateString() {
		return transactionDate.getZalrotroElementValue();
	}
	
	
	public String getTransactionType() {
		if (transactionTypeCombo == null) return null;
		return transactionTypeCombo.getZalrotroElementValue();
	}
	
	
	public String getTransactionBatchIdentifier() {
		if (batchTransaction == null) return null;
		return batchTransaction.getBatchIdentifier();
	}
	
	
	public String getCounterpartyIdentifier() {
		return counterpartyComboBox.getZalrotroElementValue();
	}
	
	public void requestFocus() {
		transactionDate.requestFocus();
	}
	
	/**
	 * Rebuilt from scratch by calculateTotals; before the first call they are zero.
	 */
	protected Double totalAmount = 0.0;
	protected Double totalProvisionAmount = 0.0;
	protected Double totalQuantity = 0.0;
	/**
	 * Formats with a dollar sign, grouping and two decimals, so 1234.5 prints as "$1,234.50".
	 */
	protected DecimalFormat amountFormat = new DecimalFormat("$#,##0.00");
	protected DecimalFormat quantityFormat;
	
	/**
	 * Null-tolerant sum: null plus 2.5 gives 2.5, and two nulls give null.
	 */
	protected Double addDouble(Double d1, Double d2) {
		if (d2 == null) return d1;
		if (d1 == null) return d2;
		return d1 + d2;
	}
	
	{
		// HALF_UP makes exact halves round away from zero, so 0.125 shows as "$0.13"; quantities
		// keep up to six decimals with trailing zeros dropped, so 2.5 shows as "2.5".
		amountFormat.setRoundingMode(RoundingMode.HALF_UP);
		quantityFormat = new DecimalFormat("#,##0.######");
		quantityFormat.setRoundingMode(RoundingMode.HALF_UP);
	}
	
	/**
	 * Reads the stored totals, so it reflects the last calculateTotals call.
	 */
	public void updateTotalLabel() {
		totalamountlabel.setText("Total amount = "+amountFormat.format(totalAmount)+" (tax amount = "+amountFormat.format(totalProvisionAmount)+", total quantity = "+ quantityFormat.format(totalQuantity) +")");
	}
	
	/**
	 * Sums every line row. After each addition the running total is rounded to cents (amount, tax)
	 * or millionths (quantity), so drift cannot build up: 0.1 plus 0.2 gives 0.30000000000000004,
	 * and round(30.000000000000004) / 100 gives 0.3.
	 */
	public void calculateTotals() {
		totalAmount = 0.0;
		totalQuantity = 0.0;
		totalProvisionAmount = 0.0;
		for (Node n : transactionlinevboxes.getChildren()) {
			if (n instanceof TransactionLineEditAbstractVBox) {
				TransactionLineEditAbstractVBox tlv = (TransactionLineEditAbstractVBox )n;
				totalAmount = addDouble(totalAmount, tlv.getAmount());
				// Zero is skipped because rounding would leave it unchanged.
				if (totalAmount != null && !totalAmount.equals(0.0)) {
					totalAmount = (double)Math.round(totalAmount * 100.0)/ 100.0;
				}
				totalProvisionAmount = addDouble(totalProvisionAmount, tlv.getProvisionAmount());
				if (totalProvisionAmount != null && !totalProvisionAmount.equals(0.0)) {
					totalProvisionAmount = (double)Math.round(totalProvisionAmount * 100.0)/ 100.0;
				}
				totalQuantity = addDouble(totalQuantity, tlv.getQuantity());
				if (totalQuantity != null && !totalQuantity.equals(0.0)) {
					totalQuantity = (double)Math.round(totalQuantity * 1e6)/ 1e6;
				}
			}
		}
		updateTotalLabel();
		// A failure while splitting is printed and the payment rows are emptied instead of being
		// left half updated.
		if (transactionbankaccountvboxes != null) {
			try {
				calculateTransactionBankAccount(totalAmount);
			} catch (Exception e) {
				e.printStackTrace();
				transactionbankaccountvboxes.getChildren().clear();
			}
		}
	}
	
	/**
	 * Value from the last calculateTotals call.
	 */
	public Double getTotalAmount() {
		return totalAmount;
	}
	
	/**
	 * True as soon as any line row reports a change against the lodged statements; each row
	 * decides for itself. The overload below also passes the tax XBRL to the rows.
	 */
	public boolean basChanged(Set lodgedActivityStatements) {
		for (Node n : transactionlinevboxes.getChildren()) {
			if (n instanceof TransactionLineEditAbstractVBox) {
				TransactionLineEditAbstractVBox tlv = (TransactionLineEditAbstractVBox )n;
				if (tlv.basChanged(lodgedActivityStatements)) return true;
			}
		}
		return false;
	}
	
	public boolean basChanged(Set lodgedActivityStatements, ZalrotroTrnXBRL provisionXBRL) {
		for (Node n : transactionlinevboxes.getChildren()) {
			if (n instanceof TransactionLineEditAbstractVBox) {
				TransactionLineEditAbstractVBox tlv = (TransactionLineEditAbstractVBox )n;
				if (tlv.basChanged(lodgedActivityStatements, provisionXBRL)) return true;
			}
		}
		return false;
	}
	
	/**
	 * True if any line row reports a TPAR change; superContributionChanged below works the same
	 * way.
	 */
	public boolean tparChanged() {
		for (Node n : transactionlinevboxes.getChildren()) {
			if (n instanceof TransactionLineEditAbstractVBox) {
				TransactionLineEditAbstractVBox tlv = (TransactionLineEditAbstractVBox )n;
				if (tlv.tparChanged()) return true;
			}
		}
		return false;
	}
	
	public boolean superContributionChanged() {
		for (Node n : transactionlinevboxes.getChildren()) {
			if (n instanceof TransactionLineEditAbstractVBox) {
				TransactionLineEditAbstractVBox tlv = (TransactionLineEditAbstractVBox )n;
				if (tlv.superContributionChanged()) return true;
			}
		}
		return false;
	}	
	
	/**
	 * Also true when the form has no line rows.
	 */
	public boolean allLinesHaveAccount() {
		for (Node n : transactionlinevboxes.getChildren()) {
			if (n instanceof TransactionLineEditAbstractVBox) {
				TransactionLineEditAbstractVBox tlv = (TransactionLineEditAbstractVBox )n;
				if (!tlv.hasAccount()) return false;
			}
		}
		return true;
	}
	
	/**
	 * Collects the distinct, non-empty reconciliation numbers of all rows.
	 */
	public Set<String> getReconciliationNumberSet() {
		HashSet<String> result = new HashSet<String>();
		for (Node n : transactionlinevboxes.getChildren()) {
			if (n instanceof TransactionLineEditAbstractVBox) {
				TransactionLineEditAbstractVBox tlv = (TransactionLineEditAbstractVBox )n;
				String rn = tlv.getReconciliationNumber();
				if (rn != null && !rn.isEmpty()) {
					result.add(rn);
				}
			}
		}
		return result;
	}
	
	public void clearReconciliationNumbers() throws Exception {
		for (Node n : transactionlinevboxes.getChildren()) {
			if (n instanceof TransactionLineEditAbstractVBox) {
				TransactionLineEditAbstractVBox tlv = (TransactionLineEditAbstractVBox )n;
				tlv.clearReconciliationNumber();
			}
		}
	}
	
	public void clearProvisionReconciliationNumbers() throws Exception {
		for (Node n : transactionlinevboxes.getChildren()) {
			if (n instanceof TransactionLineEditAbstractVBox) {
				TransactionLineEditAbstractVBox tlv = (TransactionLineEditAbstractVBox )n;
				tlv.clearProvisionReconciliationNumber();
			}
		}
	}
	
	/**
	 * Clears both numbers on every row and also the loaded transaction's own number when one is
	 * loaded.
	 */
	public void clearAllReconciliationNumbers() throws Exception {
		for (Node n : transactionlinevboxes.getChildren()) {
			if (n instanceof TransactionLineEditAbstractVBox) {
				TransactionLineEditAbstractVBox tlv = (TransactionLineEditAbstractVBox )n;
				tlv.clearReconciliationNumber();
				tlv.clearProvisionReconciliationNumber();
			}
		}
		if (transaction != null) {
			transaction.setTransactionReconciliationNumber(null);
		}
	}
	
	/**
	 * Requires a loaded transaction; with none set this throws NullPointerException.
	 */
	public void clearTransactionReconciliationNumber() throws Exception {
		transaction.setTransactionReconciliationNumber(null);
	}
	
	/**
	 * Does nothing in this class, and neither does defaultStartAndEndDate below.
	 */
	public void showSavedMessage() {
		
	}
	
	public void defaultStartAndEndDate(Transaction batchTransaction) {
		
	}
	
	
	/** updateCounterpartyDetails
	 * 
	 * this method is called when the counterparty is changed for a particular transaction
	 * It updates all the counterparty details (e.g. for pay slip type transactions this updates the employee bank account details
	 * 
	 * @param counterpartyTransaction
	 * 
	 */
	public void updateCounterpartyDetails(Transaction counterpartyTransaction) {
		// A null transaction and a transaction without a counterparty both take the null path,
		// which clears the cached instructions and the payment rows.
		if (counterpartyTransaction == null) {
			this.updateCounterpartyDetailsCounterparty(null);
			return;
		}
		Counterparty c = counterpartyTransaction.getCounterparty();
		if (c == null) {
			this.updateCounterpartyDetailsCounterparty(null);
			return;
		}
		updateCounterpartyDetailsCounterparty(c);
	}
	
	/**
	 * Concatenation gives "Pay - North Store", or "Pay - null" when the name is null.
	 */
	protected String getDefaultPaymentReference(String counterpartyName) {
		return "Pay - "+ counterpartyName;
	}
	
	/** updateCounterpartyDetailsCounterparty
	 *  
	 *  this method is called (through updateCounterpartyDetails(counterpartyTransaction)
	 *  when the counterparty is changed for a particular transaction
	 *   
	 *  It updates all the counterparty details (e.g. for pay slip type transactions this updates the employee bank account details
	 *  
	 * 
	 * @param c
	 */
	protected void updateCounterpartyDetailsCounterparty(Counterparty c) {
		// The cache is dropped first, so a later calculateTotals stops reapplying old
		// instructions. Rows are cleared before the display check, so they are emptied even while
		// hidden.
		counterpartyPaymentInstructions = null;
		if (transactionbankaccountvboxes == null) return;
		transactionbankaccountvboxes.getChildren().clear();
		if (!displayPaymentInstructions) return;
		
		String tt = getTransactionType();
		//only supply payment instructions for cash payment or pay slip transactions
		if (c == null || tt == null || !(tt.equals("cash_payment") || tt.equals("pay_slip"))) {
			return;
		}
		try {
			ArrayList<CounterpartyPaymentInstruction> cpis = c.getCounterpartyPaymentInstructionList();
			// Orders by numeric priority ascending, treating a missing or non-numeric priority as
			// 0; priorities "2", "abc", "1" sort as "abc", "1", "2".
			cpis.sort((cpi1, cpi2) -> {
						String p1 = cpi1.getCounterpartyPaymentPriority();
						String p2 = cpi2.getCounterpartyPaymentPriority();
						int p1int = 0;
						if (p1 != null) {
							try {p1int = Integer.parseInt(p1);} catch(Exception e) {}
						}
						int p2int = 0;
						if (p2 != null) {
							try {p2int = Integer.parseInt(p2);} catch(Exception e) {}
						}
						return p1int - p2int;
			});
			// Kept for the default payment references built here and in
			// calculateTransactionBankAccount.
			anyCounterpartyName = c.getAnyCounterpartyName();
			//cache the payment instructions
			this.counterpartyPaymentInstructions = cpis;
			for (CounterpartyPaymentInstruction cpi : cpis) {
				//for each payment instruction, add a transaction bank account line
				TransactionBankAccountVBox tba = new TransactionBankAccountVBox();
				tba.setDefaultPaymentInstructions(cpi);
				String pr = tba.getPaymentReference();
				if (pr == null || pr.isEmpty()) {
					tba.setPaymentReference(getDefaultPaymentReference(anyCounterpartyName));
				}
				transactionbankaccountvboxes.getChildren().add(tba);
			}
		} catch (Exception e1) {e1.printStackTrace();}
	}
	
	/**
	 * setter method to set the transaction bank account lines for a given transaction
	 * for example, an existing or saved pay slip RDP may have a transaction bank account line for each employee
	 * 
	 * @param transaction
	 */
	public void setTransactionBankAccount(Transaction transaction){
		// Builds rows from the transaction's saved bank account lines instead of from counterparty
		// instructions; the box is cleared even when hidden or when no transaction is given. If
		// instructions are still cached, the next calculateTotals reapplies them to these rows by
		// position.
		if (transactionbankaccountvboxes == null) return;
		transactionbankaccountvboxes.getChildren().clear();
		if (!this.displayPaymentInstructions) return;
		if (transaction == null) return;
		try {
			List<TransactionBankAccount> tbas = transaction.getTransactionBankAccountList();
			if (tbas == null) return;
			for (TransactionBankAccount tba : tbas) {
				TransactionBankAccountVBox tbav = new TransactionBankAccountVBox();
				tbav.setTransactionBankAccount(tba);
				transactionbankaccountvboxes.getChildren().add(tbav);
			}
		} catch (Exception e) {e.printStackTrace();}
	}
	
	/**
	 * Works in two phases. When instructions are cached, row i is reset to instruction i, missing
	 * rows are appended and surplus rows are trimmed. Then the net pay is handed out to the rows
	 * in order.
	 */
	protected void calculateTransactionBankAccount(Double netPay) throws Exception {
		if (!this.displayPaymentInstructions) return;
		if (transactionbankaccountvboxes == null) return;
		if (counterpartyPaymentInstructions != null) {
			for (int i = 0; i<counterpartyPaymentInstructions.size(); i++) {
				TransactionBankAccountVBox tba = null;
				CounterpartyPaymentInstruction cpi = counterpartyPaymentInstructions.get(i);
				if (i < transactionbankaccountvboxes.getChildren().size()) {
					// The cast assumes every child of the payment box is a payment row.
					tba = (TransactionBankAccountVBox)transactionbankaccountvboxes.getChildren().get(i);
					tba.setDefaultPaymentInstructions(cpi);
				} else {
					//for each payment instruction, add a transaction bank account line
					tba = new TransactionBankAccountVBox();
					tba.setDefaultPaymentInstructions(cpi);
					transactionbankaccountvboxes.getChildren().add(tba);
				}
				String pr = tba.getPaymentReference();
				if (pr == null || pr.isEmpty()) {
					// The default reference here starts with "Wages - ", not the one from
					// getDefaultPaymentReference.
					tba.setPaymentReference("Wages - "+ anyCounterpartyName);
				}
			}
			//remove extras
			while (counterpartyPaymentInstructions.size()<transactionbankaccountvboxes.getChildren().size()) {
				transactionbankaccountvboxes.getChildren().remove(counterpartyPaymentInstructions.size());
			}
		}
		// Unboxing needs a non-null net pay; calculateTotals always passes one. A negative total
		// sets every row to zero.
		Double remainingAmount = netPay;
		if (remainingAmount < 0) {
			for (Node n: transactionbankaccountvboxes.getChildren()) {
				if (n instanceof TransactionBankAccountVBox) {
					((TransactionBankAccountVBox)n).setAmount(0.0);
				}
			}
			return;
		}
		TransactionBankAccountVBox lastTBA = null;
		if (transactionbankaccountvboxes != null) {
			for (Node n: transactionbankaccountvboxes.getChildren()) {
				if (!(n instanceof TransactionBankAccountVBox)) {continue;}
				TransactionBankAccountVBox tba = (TransactionBankAccountVBox)n;
				// Once the pay is used up, every later row is set to zero.
				if (remainingAmount <= 0) {
					tba.setAmount(0.0);
					continue;
				}
				// Remembers the last row reached while money remained; any leftover is added to it
				// after the loop.
				lastTBA = tba;
				Double ruleAmount = tba.getRuleAmount();
				// A positive fixed amount wins over the percent and is capped by what remains:
				// with net pay 1000 and a rule of 300, the row gets 300 and 700 remains.
				if (ruleAmount > 0) {
					if (ruleAmount >= remainingAmount) {
						Double thisAmt = (double)Math.round(remainingAmount * 100.0)/ 100.0;
						remainingAmount = 0.0;
						tba.setAmount(thisAmt);
					} else {
						Double thisAmt = (double)Math.round(ruleAmount * 100.0)/ 100.0;
						remainingAmount = remainingAmount - thisAmt;
						tba.setAmount(thisAmt);
					}
				} else {
					Double rulePercent = tba.getRulePercent();
					if (rulePercent >= 0) {
						// The percent is taken of the whole net pay, not of what remains, and
						// rounded to cents: 25 percent of 1000 gives round(25000) / 100 = 250. A
						// negative percent leaves the row's amount unchanged.
						ruleAmount = (double)Math.round(netPay * rulePercent) / 100.0;
						
						if (ruleAmount >= remainingAmount) {
							Double thisAmt = (double)Math.round(remainingAmount * 100.0)/ 100.0;
							remainingAmount = 0.0;
							tba.setAmount(thisAmt);
						} else {
							Double thisAmt = (double)Math.round(ruleAmount * 100.0)/ 100.0;
							remainingAmount = remainingAmount - thisAmt;
							tba.setAmount(thisAmt);
						}
					}
				}
				if (remainingAmount <= 0) {
					continue;
				}
			}
			// Continuing the example, the 450 left after 300 and 250 is added to the percent row,
			// giving 300 and 700.
			if (remainingAmount > 0 && lastTBA != null) {
				Double lastAmt = lastTBA.getAmount();
				lastAmt = (double) Math.round((lastAmt + remainingAmount) * 100.0)/100.0;
				lastTBA.setAmount(lastAmt);
			}
		}
		return;
	}
	
	/**
	 * No-account rows are inserted at the index of the first standard row, keeping them above the
	 * standard rows. When there is no standard row, or one is already first, the index stays 0 and
	 * the new row goes to the top. Unlike addTransactionLine, no lists or change listener are
	 * attached, so edits here do not recalculate totals.
	 */
	public TransactionLineEditAbstractVBox addTransactionLineNoAccount(TransactionLine transactionLine) throws Exception {
		TransactionLineEditShortNoAccountVBox tlv;
		tlv = new TransactionLineEditShortNoAccountVBox();
		int last = 0;
		for (int i = 0; i<transactionlinevboxes.getChildren().size(); i++) {
			// The cast assumes every child of the line box is a line row.
			TransactionLineEditAbstractVBox test = (TransactionLineEditAbstractVBox)transactionlinevboxes.getChildren().get(i);
			if (!(test instanceof TransactionLineEditShortNoAccountVBox)) {
				last = i;
				break;
			}
		}
        transactionlinevboxes.getChildren().add(last, tlv);//add before the first line that is not a no-account row
        if (transactionLine != 	null) tlv.setTransactionLine(transactionLine);
        
        return tlv;
	}
	
	/**
	 * Does nothing in this class, and neither do the two methods below.
	 */
	public void removeTransactionLineNoAccount(Set<String> recnos) {
		
	}
	
	public void removeTransactionLineNoAccount() {
		
	}
	
	public void removeTransactionLineBlank() {
		
	}

	/**
	 * Counts every child of the line box, no-account rows included.
	 */
	public int getLineCount() {
		return transactionlinevboxes.getChildren().size();
	}
	
	
}
