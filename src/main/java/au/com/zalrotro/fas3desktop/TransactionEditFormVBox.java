/*
 * A JavaFX VBox that acts as a thin front for a transaction edit form: every public method casts
 * the inherited controller to TransactionEditFormController and forwards its arguments and result
 * unchanged. The box holds no state of its own, so all data and behaviour live in the controller.
 * A concrete subclass must assign the controller and load the FXML before any method here is
 * called, as TransactionEditShortApportionedVBox does in its constructor. If the controller is of
 * another type, each method fails with ClassCastException when it is called rather than when the
 * box is built.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.trn.TransactionLine;
import au.com.zalrotro.widget.ZalrotroNCVBox;

import java.time.LocalDate;
import java.util.List;
import java.util.Set;

import javafx.beans.value.ChangeListener;
import javafx.collections.ObservableList;
import javafx.util.Pair;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Kept abstract so that each subclass chooses its controller. Calling a method before the subclass
 * sets the controller leaves nothing to forward to.
 */
public abstract class TransactionEditFormVBox extends ZalrotroNCVBox {
	public void setCounterpartyList (List<Transaction> counterpartyObservableList) {
		((TransactionEditFormController)controller).setCounterpartyList(counterpartyObservableList);
		return;
		
	}
	
	public void setTransactionTypeChangeListener (ChangeListener<Pair<String, String>> changeListener) {
		((TransactionEditFormController)controller).setTransactionTypeChangeListener(changeListener);
		return;
	}
	
	public void setProvisionList (List<Transaction> provisionObservableList) {	
		((TransactionEditFormController)controller).setProvisionList(provisionObservableList);
		return;
		
	}
	
	public void setAccountList (List<Transaction> accountObservableList) {	
		((TransactionEditFormController)controller).setAccountList(accountObservableList);
		return;
		
	}

	/**
	 * The batch transaction and the blank-line flag are passed on untouched. Checked exceptions
	 * thrown by the controller reach the caller, as they do for every method here declared with
	 * throws Exception.
	 */
	public void setTransaction(Transaction transaction, Transaction batchTransaction, boolean blanklineifnew) throws Exception {
		((TransactionEditFormController)controller).setTransaction(transaction,batchTransaction, blanklineifnew);
		return;
	}

	public void unlinkTransactionElement() {
		((TransactionEditFormController)controller).unlinkTransactionElement();
		return;
	}

	public void defaultStartAndEndDate(Transaction batchTransaction) {
		((TransactionEditFormController)controller).defaultStartAndEndDate(batchTransaction);
		return;
	}
	
	public void setDisplayPaymentInstructions(boolean b) {
		((TransactionEditFormController)controller).setDisplayPaymentInstructions(b);
		return;
	}

	public void setActivityStatmentNumber(String asNumber) throws Exception {	
		((TransactionEditFormController)controller).setActivityStatementNumber(asNumber);
		return;
		
	}
	
	public void setTPARNumber(String tparNumber) throws Exception {
		((TransactionEditFormController)controller).setTPARNumber(tparNumber);
		return;
		
	}

	public void setCounterpartySuperContributionIdentifier(String cscIdentifier) throws Exception {
		((TransactionEditFormController)controller).setCounterpartySuperContributionIdentifier(cscIdentifier);
		return;
		
	}

	/**
	 * Moves data between the XBRL DOM and the form in both directions. loadZalrotroXBRL fills the
	 * form from the element, and buildZalrotroXBRLTransactionPart writes the form's state into the
	 * element inside resultDoc.
	 */
	public void loadZalrotroXBRL (Document loadDoc, Element loadElement) throws Exception {
		((TransactionEditFormController)controller).loadZalrotroXBRL(loadDoc,loadElement);
		return;
		
	}
	
	public void buildZalrotroXBRLTransactionPart(Document resultDoc, Element element) throws Exception {
		((TransactionEditFormController)controller).buildZalrotroXBRLTransactionPart(resultDoc, element);
		return;
	}

	/**
	 * Returns the line box that the controller creates and attaches. With
	 * TransactionEditShortApportionedController this is a TransactionLineEditShortApportionedVBox
	 * that is already wired to recalculate totals when the line changes.
	 */
	public TransactionLineEditAbstractVBox addTransactionLine(TransactionLine transactionLine) throws Exception {
		return(((TransactionEditFormController)controller).addTransactionLine(transactionLine));
	}
	
	/**
	 * The raw Set is forwarded without any check on its element type, so the controller decides
	 * what the elements must be.
	 */
	public void deleteSelectedTransactionLines(Set listOfTransactionLines) throws Exception {
		((TransactionEditFormController)controller).deleteSelectedTransactionLines(listOfTransactionLines);
		return;
	}

	public void setTransactionLocalDate(LocalDate localDate) {
		((TransactionEditFormController)controller).setTransactionLocalDate(localDate);
		return;
	}

	public LocalDate getTransactionLocalDate() {
		return(((TransactionEditFormController)controller).getTransactionLocalDate());
	}

	public String getTransactionDateString() {
		return(((TransactionEditFormController)controller).getTransactionDateString());
	}

	public void setDocumentNumber(String documentNumber) {
		((TransactionEditFormController)controller).setDocumentNumber(documentNumber);
		return;
	}

	public String getTransactionType() {
		return(((TransactionEditFormController)controller).getTransactionType());
	}

	public String getTransactionBatchIdentifier() {
		return(((TransactionEditFormController)controller).getTransactionBatchIdentifier());
	}

	public String getCounterpartyIdentifier() {
		return(((TransactionEditFormController)controller).getCounterpartyIdentifier());
	}

	/**
	 * Overrides the superclass toggles so that enabling or disabling the box acts on the
	 * controller's form rather than on the box alone.
	 */
	@Override
	public void disableZalrotroXBRL() {
		((TransactionEditFormController)controller).disableZalrotroXBRL();
		return;
	}
	
	@Override
	public void enableZalrotroXBRL() {
		((TransactionEditFormController)controller).enableZalrotroXBRL();
		return;
	}

	public void requestFocus() {
		((TransactionEditFormController)controller).requestFocus();
		return;
	}

	/**
	 * These change checks only report the controller's answer. The set of selected BAS numbers is
	 * passed through untouched.
	 */
	public boolean basChanged(Set selectedBasNumberSet) {
		return(((TransactionEditFormController)controller).basChanged(selectedBasNumberSet));
	}
	
	public boolean tparChanged() {
		return(((TransactionEditFormController)controller).tparChanged());
	}

	public boolean superContributionChanged() {
		return(((TransactionEditFormController)controller).superContributionChanged());
	}

	public boolean allLinesHaveAccount() {
		return(((TransactionEditFormController)controller).allLinesHaveAccount());
	}

	public Double getTotalAmount() {
		return(((TransactionEditFormController)controller).getTotalAmount());
	}

	public Set<String> getReconciliationNumberSet() {
		return(((TransactionEditFormController)controller).getReconciliationNumberSet());
	}

	/**
	 * The options are pairs of a type code and its display label. The controllers shown pass
	 * either six sales and purchase codes or three purchase codes, each with purchase_invoice as
	 * the third argument.
	 */
	public void setTransactionTypeVisibleOptions(
			ObservableList<Pair<String, String>> options, boolean toEntryPermitted, String transactiontype) {
		((TransactionEditFormController)controller).setTransactionTypeVisibleOptions(options, toEntryPermitted, transactiontype);
		return;
	}

	public void calculateTotals() {
		((TransactionEditFormController)controller).calculateTotals();
		return;
	}

	public void clearReconciliationNumbers() throws Exception {
		((TransactionEditFormController)controller).clearReconciliationNumbers();
		return;
	}

	public void clearProvisionReconciliationNumbers() throws Exception {
		((TransactionEditFormController)controller).clearProvisionReconciliationNumbers();
		return;
	}

	public void clearAllReconciliationNumbers() throws Exception {
		((TransactionEditFormController)controller).clearAllReconciliationNumbers();
		return;
	}
	
	public void clearTransactionReconciliationNumber() throws Exception {
		((TransactionEditFormController)controller).clearTransactionReconciliationNumber();
		return;
	}

	public void showSavedMessage() {
		((TransactionEditFormController)controller).showSavedMessage();
		return;
	}

	public TransactionLineEditAbstractVBox addTransactionLineNoAccount(	TransactionLine transactionLine) throws Exception {
		return(((TransactionEditFormController)controller).addTransactionLineNoAccount(transactionLine));
	}

	/**
	 * Two overloads: this one passes a set of reconciliation numbers, while the overload without
	 * arguments leaves the choice of lines to the controller.
	 */
	public void removeTransactionLineNoAccount(Set<String> recnos) {
		((TransactionEditFormController)controller).removeTransactionLineNoAccount(recnos);
		return;
	}

	public void removeTransactionLineNoAccount() {
		((TransactionEditFormController)controller).removeTransactionLineNoAccount();
		return;
	}
}
