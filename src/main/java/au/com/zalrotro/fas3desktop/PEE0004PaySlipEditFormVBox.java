/*
 * Builds the PEE0004 pay-slip edit form from its own FXML and exposes its controller's pay-slip
 * operations: adding time-sheet and transaction lines, hooking counterparty and date change
 * listeners, pushing year-to-date and month-to-date totals, deleting selected lines and reading
 * the pay period. Every method casts the controller to PaySlipEditFormController and forwards the
 * call, so this box holds no pay-slip state of its own. The default constructor supplies a
 * PEE0004PaySlipEditFormController.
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

public class PEE0004PaySlipEditFormVBox extends TransactionEditFormVBox {

    public PEE0004PaySlipEditFormVBox() throws Exception {
        this(new PEE0004PaySlipEditFormController());
    }
    /**
     * The field is assigned before loadFxml, so the forwarders below act on the controller the
     * FXML was loaded with. A controller that is not a PaySlipEditFormController passes
     * construction but fails with ClassCastException at the first forwarded call.
     */
    public PEE0004PaySlipEditFormVBox(ZalrotroController controller) throws Exception {
        super();
        this.controller = controller;
        loadFxml(FAS3Desktop.class.getResource("fxml/Pee0004PaySlipEditForm.fxml"), this, controller);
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
     * Passes all seven arguments through unchanged and in the same order. The ETP values and the
     * lump-sum E totals use nested types from two different controller classes, so both types must
     * stay in step with this signature.
     */
    public void updateYTDTotals(HashMap<String, Double> ytdTotals, HashMap<String, Double> otherAllowancesTotals, HashMap<String, PaySlipEditFormController.ETPValues> etpValuesList, HashMap<String, PEE0004PaySlipEditFormController.LumpSumEValues>ytdLumpSumETotals, String lumpSumACode, String whmCountryCode, boolean doupdate) throws Exception {
        ((PaySlipEditFormController)controller).updateYTDTotals(ytdTotals,otherAllowancesTotals, etpValuesList, ytdLumpSumETotals,lumpSumACode, whmCountryCode, doupdate);
    }

    public void updateYTDOTEAmount(Double ytdOTEAmount) {
        ((PaySlipEditFormController)controller).updateYTDOTEAmount(ytdOTEAmount);
    }

    public void updateMTDOTEAmount(Double mtdOTEAmount, boolean doupdate) {
        ((PaySlipEditFormController)controller).updateMTDOTEAmount(mtdOTEAmount,doupdate);
    }

    public void updateMTDSGCSuperAmount(Double mtdSGCSuperAmount,Double mtdAwardSuperAmount, boolean doupdate) {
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
     * Overrides the base form's line adder so that lines go through the pay-slip controller, and
     * returns the line box the controller hands back.
     */
    @Override
    public TransactionLineEditAbstractVBox addTransactionLine(TransactionLine transactionLine) throws Exception {
        return ((PaySlipEditFormController)controller).addTransactionLine(transactionLine);
    }

    /**
     * The start date, end date and frequency are fetched from the controller on each call, because
     * this box caches none of them.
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
