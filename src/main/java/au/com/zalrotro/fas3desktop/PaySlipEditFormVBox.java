/*
 * Builds the standard pay-slip edit form from its FXML and exposes its controller's operations:
 * adding time-sheet and transaction lines, listening for counterparty and date changes, pushing
 * year-to-date and month-to-date totals, deleting selected lines, adding an additional-super or
 * reportable line and reading the pay period. Each method casts the controller to
 * PaySlipEditFormController and forwards the call, so the box holds no pay-slip state. It matches
 * the PEE0004 form method for method; only the default controller and the FXML differ.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.trn.TransactionLine;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;

import java.time.LocalDate;
import java.util.HashMap;

import javafx.beans.value.ChangeListener;
import javafx.util.Pair;

public class PaySlipEditFormVBox extends TransactionEditFormVBox {

    public PaySlipEditFormVBox() throws Exception {
        this(new PaySlipEditFormController());
    }
    /**
     * The controller is stored before loadFxml, so every forwarder casts the same object the FXML
     * was bound to. Any other controller type fails with ClassCastException at the first forwarded
     * call, not here.
     */
    public PaySlipEditFormVBox(ZalrotroController controller) throws Exception {
        super();
        this.controller = controller;
        loadFxml(FAS3Desktop.class.getResource("fxml/PaySlipEditForm.fxml"), this, controller);
    }

    public void addTimeSheetLine(TransactionLine transactionLine) throws Exception {
        ((PaySlipEditFormController)controller).addTimeSheetLine(transactionLine);
    }

    public void setCounterpartyChangeListener(ChangeListener<Pair<String, String>> cl) {
        ((PaySlipEditFormController)controller).setCounterpartyChangeListener(cl);
    }

    public void setTransactionDateChangeListener(ChangeListener<LocalDate> cl) {
        ((PaySlipEditFormController)controller).setTransactionDateChangeListener(cl);
    }

    /**
     * All arguments, doupdate included, pass through untouched and in order. The lump-sum E totals
     * use a type nested in the PEE0004 controller, so this form and the PEE0004 form share one
     * controller signature.
     */
    public void updateYTDTotals(HashMap<String, Double> ytdTotals, HashMap<String, Double> otherAllowancesTotals, HashMap<String, PaySlipEditFormController.ETPValues> etpValuesList, HashMap<String, PEE0004PaySlipEditFormController.LumpSumEValues>ytdLumpSumETotals,String lumpSumACode, String whmCountryCode, boolean doupdate) throws Exception {
        ((PaySlipEditFormController)controller).updateYTDTotals(ytdTotals,otherAllowancesTotals, etpValuesList, ytdLumpSumETotals,lumpSumACode, whmCountryCode, doupdate);
    }

    public void updateYTDOTEAmount(Double ytdOTEAmount) {
        ((PaySlipEditFormController)controller).updateYTDOTEAmount(ytdOTEAmount);
    }

    public void updateMTDOTEAmount(Double mtdOTEAmount, boolean doupdate) {
        ((PaySlipEditFormController)controller).updateMTDOTEAmount(mtdOTEAmount,doupdate);
    }

    /**
     * The two super amounts travel together, SGC first and award second, matching the controller's
     * argument order.
     */
    public void updateMTDSGCSuperAmount(Double mtdSGCSuperAmount, Double mtdAwardSuperAmount, boolean doupdate) {
        ((PaySlipEditFormController)controller).updateMTDSGCSuperAmount(mtdSGCSuperAmount,mtdAwardSuperAmount, doupdate);
    }

    public void deleteSelectedLines() {
        ((PaySlipEditFormController)controller).deleteSelectedLines();
    }

    public void addAdditionalSuperOrReportableFBLine() {
        ((PaySlipEditFormController)controller).addAdditionalSuperOrReportableFBLine();
    }

    public void updateCounterpartyDetails(Transaction counterpartyTransaction) {
        ((PaySlipEditFormController)controller).updateCounterpartyDetails(counterpartyTransaction);
    }

    /**
     * Overridden so that new lines are built by the pay-slip controller rather than the base form,
     * and the resulting line box is returned to the caller.
     */
    @Override
    public TransactionLineEditAbstractVBox addTransactionLine(TransactionLine transactionLine) throws Exception {
        return ((PaySlipEditFormController)controller).addTransactionLine(transactionLine);
    }

    /**
     * The pay period dates and frequency come from the controller on each call, because this box
     * caches none of them.
     */
    public LocalDate getPaySlipStartDate() {
        return ((PaySlipEditFormController)controller).getPaySlipStartDate();
    }

    public LocalDate getPaySlipEndDate() {
        return ((PaySlipEditFormController)controller).getPaySlipEndDate();
    }

    public String getPaySlipFrequency() {
        return ((PaySlipEditFormController)controller).getPaySlipFrequency();
    }

    public void setErrorDisplay(ErrorDisplay errorDisplay) {
        ((PaySlipEditFormController)controller).setErrorDisplay(errorDisplay);
    }

}
