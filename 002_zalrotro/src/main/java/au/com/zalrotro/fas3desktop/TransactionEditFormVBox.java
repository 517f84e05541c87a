/*
 * Gives the transaction edit form a node-level API. Each public method casts the inherited
 * controller to TransactionEditFormController, forwards its arguments, and returns the
 * controller's result unchanged. All state and logic live in the controller, since this class
 * declares no fields. Exceptions declared by the controller calls pass straight through to the
 * caller.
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
 * Subclasses must be paired with a TransactionEditFormController. A controller of another type
 * makes the first call fail with ClassCastException; a null controller passes the cast but fails
 * on the method call with NullPointerException.
 */
public abstract class TransactionEditFormVBox extends ZalrotroNCVBox {

    // tell this to set up the transaction type choices, by passing it a list of pair <ID, String>
    public void setTransactionTypeVisibleOptions(ObservableList<Pair<String,String>> tt, boolean enablenulltransactiontype, String defaulttt){
        ((TransactionEditFormController)controller).setTransactionTypeVisibleOptions(tt,enablenulltransactiontype, defaulttt);
    }

    /**
     * The lists are passed on as given, with no copy made here.
     */
    public void setCounterpartyList(List<Transaction> counterpartyObservableList){
        ((TransactionEditFormController)controller).setCounterpartyList(counterpartyObservableList);
    }

    public void setTransactionTypeChangeListener(ChangeListener<Pair<String,String>> changeListener){
        ((TransactionEditFormController)controller).setTransactionTypeChangeListener(changeListener);
    }

    public void setProvisionList(List<Transaction> provisionObservableList){
        ((TransactionEditFormController)controller).setProvisionList(provisionObservableList);
    }

    public void setAccountList(List<Transaction> accountObservableList){
        ((TransactionEditFormController)controller).setAccountList(accountObservableList);
    }

    public void setTransaction(Transaction transaction, Transaction batchTransaction, boolean blanklineifnew) throws Exception {
        ((TransactionEditFormController)controller).setTransaction(transaction, batchTransaction, blanklineifnew);
    }

    public void unlinkTransactionElement(){
        ((TransactionEditFormController)controller).unlinkTransactionElement();
    }

    public void defaultStartAndEndDate(Transaction batchTransaction){
        ((TransactionEditFormController)controller).defaultStartAndEndDate(batchTransaction);
    }

    public void setDisplayPaymentInstructions(boolean value){
        ((TransactionEditFormController)controller).setDisplayPaymentInstructions(value);
    }

    public void setActivityStatmentNumber(String asNumber) throws Exception {
        ((TransactionEditFormController)controller).setActivityStatementNumber(asNumber);
    }

    public void setTPARNumber(String tparNumber) throws Exception {
        ((TransactionEditFormController)controller).setTPARNumber(tparNumber);
    }

    public void setCounterpartySuperContributionIdentifier(String cscIdentifier) throws Exception {
        ((TransactionEditFormController)controller).setCounterpartySuperContributionIdentifier(cscIdentifier);
    }

    /**
     * The DOM document is passed along with the element. In the build call below, this lets the
     * controller create new nodes owned by resultDoc under parent, because a DOM node made by one
     * document cannot be appended to another.
     */
    public void loadZalrotroXBRL(Document loadDoc, Element loadElement) throws Exception{
        ((TransactionEditFormController)controller).loadZalrotroXBRL(loadDoc,loadElement);
    }

    public void buildZalrotroXBRLTransactionPart(Document resultDoc, Element parent) throws Exception{
        ((TransactionEditFormController)controller).buildZalrotroXBRLTransactionPart(resultDoc,parent);
    }

    /**
     * Returns the line box the controller created so the caller can keep configuring it;
     * addTransactionLineNoAccount returns its box the same way.
     */
    public TransactionLineEditAbstractVBox addTransactionLine(TransactionLine transactionLine) throws Exception{
        return ((TransactionEditFormController)controller).addTransactionLine(transactionLine);
    }

    /**
     * The raw Set of lodged activity statements passes through untyped; basChanged takes the same
     * kind of set.
     */
    public void deleteSelectedTransactionLines(Set lodgedActivityStatements) throws Exception {
        ((TransactionEditFormController)controller).deleteSelectedTransactionLines(lodgedActivityStatements);
    }



    public void setTransactionLocalDate(LocalDate localDate) {
        ((TransactionEditFormController)controller).setTransactionLocalDate(localDate);
    }

    public LocalDate getTransactionLocalDate() {
        return ((TransactionEditFormController)controller).getTransactionLocalDate();
    }

    public String getTransactionDateString() {
        return ((TransactionEditFormController)controller).getTransactionDateString();
    }

    public void setDocumentNumber(String documentNumber) {
        ((TransactionEditFormController)controller).setDocumentNumber(documentNumber);
    }


    public String getTransactionType() {
        return ((TransactionEditFormController)controller).getTransactionType();
    }

    public String getTransactionBatchIdentifier() {
        return ((TransactionEditFormController)controller).getTransactionBatchIdentifier();
    }

    public String getCounterpartyIdentifier() {
        return ((TransactionEditFormController)controller).getCounterpartyIdentifier();
    }

    /**
     * This override and enableZalrotroXBRL route to the controller, so the controller alone decides
     * which fields are disabled.
     */
    @Override
    public void disableZalrotroXBRL(){
        ((TransactionEditFormController)controller).disableZalrotroXBRL();
    }

    @Override
    public void enableZalrotroXBRL() {
        ((TransactionEditFormController)controller).enableZalrotroXBRL();
    }

    /**
     * Focus goes to the controller instead of to this VBox, so the controller chooses which field
     * receives it.
     */
    @Override
    public void requestFocus() {
        ((TransactionEditFormController)controller).requestFocus();
    }


    /**
     * These change checks and allLinesHaveAccount return the controller's answer directly, with
     * nothing cached here.
     */
    public boolean basChanged(Set lodgedActivityStatements) {
        return ((TransactionEditFormController)controller).basChanged(lodgedActivityStatements);
    }

    public boolean tparChanged() {
        return ((TransactionEditFormController)controller).tparChanged();
    }

    public boolean superContributionChanged() {
        return ((TransactionEditFormController)controller).superContributionChanged();
    }


    public boolean allLinesHaveAccount(){
        return ((TransactionEditFormController)controller).allLinesHaveAccount();
    }


    public Double getTotalAmount(){
        return ((TransactionEditFormController)controller).getTotalAmount();
    }

    public Set<String> getReconciliationNumberSet(){
        return ((TransactionEditFormController)controller).getReconciliationNumberSet();
    }


    public void calculateTotals() {
        ((TransactionEditFormController)controller).calculateTotals();
    }

    /**
     * Each clear method forwards to a controller method of a different scope, and any of them may
     * throw.
     */
    public void clearReconciliationNumbers() throws Exception {
        ((TransactionEditFormController)controller).clearReconciliationNumbers();
    }

    public void clearProvisionReconciliationNumbers() throws Exception {
        ((TransactionEditFormController)controller).clearProvisionReconciliationNumbers();
    }

    public void clearAllReconciliationNumbers() throws Exception {
        ((TransactionEditFormController)controller).clearAllReconciliationNumbers();
    }

    public void clearTransactionReconciliationNumber() throws Exception {
        ((TransactionEditFormController)controller).clearTransactionReconciliationNumber();
    }

    public void showSavedMessage(){
        ((TransactionEditFormController)controller).showSavedMessage();
    }

    public TransactionLineEditAbstractVBox addTransactionLineNoAccount(TransactionLine transactionLine) throws Exception{
        return ((TransactionEditFormController)controller).addTransactionLineNoAccount(transactionLine);
    }

    /**
     * Each overload forwards to the matching controller overload, one with a set of recnos and one
     * without.
     */
    public void removeTransactionLineNoAccount(Set<String> recnos) {
        ((TransactionEditFormController)controller).removeTransactionLineNoAccount(recnos);
    }

    public void removeTransactionLineNoAccount() {
        ((TransactionEditFormController)controller).removeTransactionLineNoAccount();
    }


}
