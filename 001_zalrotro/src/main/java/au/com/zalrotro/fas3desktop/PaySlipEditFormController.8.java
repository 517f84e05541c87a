package au.com.zalrotro.fas3desktop;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.trn.TransactionLine;
import au.com.zalrotro.widget.ZalrotroLabelLabel;
import java.time.LocalDate;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;
import javafx.util.Pair;

public class PaySlipEditFormController extends TransactionEditFormController {

    @FXML protected ZalrotroLabelLabel paySuper = null;
    protected PaySlipPAYGWithholdingLineVBox specPAYGWithholdingLine = null;
    protected PaySlipPAYGWithholdingLineVBox jpdaPAYGWithholdingLine = null;
    protected PaySlipPAYGWithholdingLineVBox jpdafPAYGWithholdingLine = null;
    protected PaySlipPAYGWithholdingLineVBox etpPAYGWithholdingLineN = null;
    protected PaySlipPAYGWithholdingLineVBox etpPAYGWithholdingLineO = null;
    protected PaySlipPAYGWithholdingLineVBox etpPAYGWithholdingLineP = null;
    protected PaySlipPAYGWithholdingLineVBox etpPAYGWithholdingLineR = null;
    protected PaySlipPAYGWithholdingLineVBox etpPAYGWithholdingLineS = null;
    protected PaySlipPAYGWithholdingLineVBox etpPAYGWithholdingLineT = null;
    protected PaySlipSuperLineVBox paySlipSuperLine = null;
    
    @FXML protected VBox paygwlinevboxes = null;
    @FXML protected VBox superlinevboxes = null;

    protected Double mtdOTEAmount = 0.0;
    protected Double paySlipOTEAmount = 0.0;
    protected Double mtdSGCSuperAmount = 0.0;
    protected Double paySlipSGCSuperAmount = 0.0;
    /**
     * Award super is offset against the calculated SGC amount in calculateSuper.
     */
    protected Double paySlipAwardSuperAmount = 0.0;
    /**
     * dosupercalc and dotaxcalc choose between calculated and hand-entered super and withholding.
     * doupdates gates recalculation from line listeners.
     */
    protected boolean dosupercalc = true;
    protected boolean dotaxcalc = true;
    protected boolean doupdates = true;

    @FXML protected Label grosspaylabel;
    @FXML protected Label netpaylabel;
    
    /**
     * A null taxable amount means there is no ETP of this kind, so the line is removed. Otherwise
     * the line is added before the dotaxcalc check. That way, with calculation off, the line is
     * still shown but its amount is left as entered. The amount is stored negated because
     * withholding reduces net pay.
     */
    public void calculatePAYG_ETP_N(Double paygwTaxableAmount, String provisionIdentifier) throws Exception {
        // Withholding is set to a fixed placeholder amount
        if (paygwTaxableAmount == null) {
            removeETPPAYGWithholdingLineN();
            return;
        }
        addETPPAYGWithholdingLineN(null, provisionIdentifier);
        if (!dotaxcalc) return;
        Double paygwCalc = null;
        if (paygwTaxableAmount != null) {
            paygwCalc = 999999999.0;
        }
        if (paygwCalc != null) {
            paygwCalc = -paygwCalc;
            etpPAYGWithholdingLineN.setAmount(formatTwoDp(paygwCalc));
        } else {
            etpPAYGWithholdingLineN.setAmount("0.00");
        }
    }
    
    public void calculatePAYG_ETP_O(Double paygwTaxableAmount, String provisionIdentifier) throws Exception {
        // Withholding is set to a fixed placeholder amount
        if (paygwTaxableAmount == null) {
            removeETPPAYGWithholdingLineO();
            return;
        }
        addETPPAYGWithholdingLineO(null, provisionIdentifier);
        if (!dotaxcalc) return;
        Double paygwCalc = null;
        if (paygwTaxableAmount != null) {
            paygwCalc = 999999999.0;
        }
        if (paygwCalc != null) {
            paygwCalc = -paygwCalc;
            etpPAYGWithholdingLineO.setAmount(formatTwoDp(paygwCalc));
        } else {
            etpPAYGWithholdingLineO.setAmount("0.00");
        }
    }
    
    public void calculatePAYG_ETP_P(Double paygwTaxableAmount, String provisionIdentifier) throws Exception {
        // Withholding is set to a fixed placeholder amount
        if (paygwTaxableAmount == null) {
            removeETPPAYGWithholdingLineP();
            return;
        }
        addETPPAYGWithholdingLineP(null, provisionIdentifier);
        if (!dotaxcalc) return;
        Double paygwCalc = null;
        if (paygwTaxableAmount != null) {
            paygwCalc = 999999999.0;
        }
        if (paygwCalc != null) {
            paygwCalc = -paygwCalc;
            etpPAYGWithholdingLineP.setAmount(formatTwoDp(paygwCalc));
        } else {
            etpPAYGWithholdingLineP.setAmount("0.00");
        }
    }
    
    public void calculatePAYG_ETP_R(Double paygwTaxableAmount, String provisionIdentifier) throws Exception {
        // Withholding is set to a fixed placeholder amount
        if (paygwTaxableAmount == null) {
            removeETPPAYGWithholdingLineR();
            return;
        }
        addETPPAYGWithholdingLineR(null, provisionIdentifier);
        if (!dotaxcalc) return;
        Double paygwCalc = null;
        if (paygwTaxableAmount != null) {
            paygwCalc = 999999999.0;
        }
        if (paygwCalc != null) {
            paygwCalc = -paygwCalc;
            etpPAYGWithholdingLineR.setAmount(formatTwoDp(paygwCalc));
        } else {
            etpPAYGWithholdingLineR.setAmount("0.00");
        }
    }
    
    public void calculatePAYG_ETP_S(Double paygwTaxableAmount, String provisionIdentifier) throws Exception {
        // Withholding is set to a fixed placeholder amount
        if (paygwTaxableAmount == null) {
            removeETPPAYGWithholdingLineS();
            return;
        }
        addETPPAYGWithholdingLineS(null, provisionIdentifier);
        if (!dotaxcalc) return;
        Double paygwCalc = null;
        if (paygwTaxableAmount != null) {
            paygwCalc = 999999999.0;
        }
        if (paygwCalc != null) {
            paygwCalc = -paygwCalc;
            etpPAYGWithholdingLineS.setAmount(formatTwoDp(paygwCalc));
        } else {
            etpPAYGWithholdingLineS.setAmount("0.00");
        }
    }
    
    public void calculatePAYG_ETP_T(Double paygwTaxableAmount, String provisionIdentifier) throws Exception {
        // Withholding is set to a fixed placeholder amount
        if (paygwTaxableAmount == null) {
            removeETPPAYGWithholdingLineT();
            return;
        }
        addETPPAYGWithholdingLineT(null, provisionIdentifier);
        if (!dotaxcalc) return;
        Double paygwCalc = null;
        if (paygwTaxableAmount != null) {
            paygwCalc = 999999999.0;
        }
        if (paygwCalc != null) {
            paygwCalc = -paygwCalc;
            etpPAYGWithholdingLineT.setAmount(formatTwoDp(paygwCalc));
        } else {
            etpPAYGWithholdingLineT.setAmount("0.00");
        }
    }
    
    /**
     * Same rules as the ETP variants: null removes the line, otherwise the line is kept and its
     * amount is set only when dotaxcalc is on.
     */
    public void calculatePAYG_Specified(Double paygwTaxableAmount) throws Exception {
        // Withholding is set to a fixed placeholder amount
        if (paygwTaxableAmount == null) {
            removeSPECPAYGWithholdingLine();
            return;
        }
        addSPECPAYGWithholdingLine();
        if (!dotaxcalc) return;
        Double paygwCalc = null;
        if (paygwTaxableAmount != null) {
            paygwCalc = 999999999.0;
        }
        if (paygwCalc != null) {
            paygwCalc = -paygwCalc;
            specPAYGWithholdingLine.setAmount(formatTwoDp(paygwCalc));
        } else {
            specPAYGWithholdingLine.setAmount("0.00");
        }
    }
    
    public void calculatePAYG_JPDA(Double paygwTaxableAmount) throws Exception {
        // Withholding is set to a fixed placeholder amount
        if (paygwTaxableAmount == null) {
            removeJPDAPAYGWithholdingLine();
            return;
        }
        addJPDAPAYGWithholdingLine();
        if (!dotaxcalc) return;
        Double paygwCalc = null;
        if (paygwTaxableAmount != null) {
            paygwCalc = 999999999.0;
        }
        if (paygwCalc != null) {
            paygwCalc = -paygwCalc;
            jpdaPAYGWithholdingLine.setAmount(formatTwoDp(paygwCalc));
        } else {
            jpdaPAYGWithholdingLine.setAmount("0.00");
        }
    }
    
    public void calculatePAYG_JPDA_Foreign_Withholding(Double paygwTaxableAmount) throws Exception {
        // Withholding is set to a fixed placeholder amount
        if (paygwTaxableAmount == null) {
            removeJPDAFPAYGWithholdingLine();
            return;
        }
        addJPDAFPAYGWithholdingLine();
        if (!dotaxcalc) return;
        Double paygwCalc = null;
        if (paygwTaxableAmount != null) {
            paygwCalc = 999999999.0;
        }
        if (paygwCalc != null) {
            paygwCalc = -paygwCalc;
            jpdafPAYGWithholdingLine.setAmount(formatTwoDp(paygwCalc));
        } else {
            jpdafPAYGWithholdingLine.setAmount("0.00");
        }
    }

    public void addSuperSGCLine() throws Exception {
        this.addSuperSGCLine(null);
    }

    /**
     * Only one SGC line instance exists. It is created once and reused, and is always inserted at
     * index 0 so it stays above any additional super lines.
     */
    public void addSuperSGCLine(TransactionLine tl) throws Exception {
        // Without a transaction line, the account and provision come from the SGC contributions classification
        if (paySlipSuperLine == null) {
            paySlipSuperLine = new PaySlipSuperLineVBox();
            paySlipSuperLine.setProvisionList(provisionMap, provisionIdValues);
            paySlipSuperLine.setAccountList(accountMap, accountIdValues);
            paySlipSuperLine.setSingleChangeListener(
                    new ChangeListener<TransactionLine>() {

                        @Override
                        public void changed(ObservableValue<? extends TransactionLine> observable, TransactionLine oldValue, TransactionLine newValue) {
                            // Edits trigger a recalculation only while doupdates is set, so bulk
                            // loading can suppress it.
                            if (doupdates) {
                                calculateTotals();
                            }
                        }
            });
            superlinevboxes.getChildren().add(0, paySlipSuperLine);
        } else {
            if (!superlinevboxes.getChildren().contains(paySlipSuperLine)) {
                superlinevboxes.getChildren().add(0, paySlipSuperLine);
            }
        }
        if (tl != null) {
            paySlipSuperLine.setTransactionLine(tl);
        } else {
            // The pair's key is the account identifier and its value is the provision identifier.
            // With no match, both are cleared, so values from an earlier transaction line do not
            // carry over.
            Pair<String, String> ap = getAccountProvisionByPSClassification("Superannuation_SGC_Contributions");
            if (ap != null) {
                String pi = ap.getValue();
                String ai = ap.getKey();
                paySlipSuperLine.setProvisionIdentifier(pi);
                paySlipSuperLine.setAccountIdentifier(ai);
            } else {
                paySlipSuperLine.setProvisionIdentifier(null);
                paySlipSuperLine.setAccountIdentifier(null);
            }
        }
        // The line's state follows dosupercalc on every call. A change to the flag takes effect
        // the next time this method runs.
        if (dosupercalc) {
            paySlipSuperLine.disableZalrotroXBRL();
        } else {
            paySlipSuperLine.enableZalrotroXBRL();
        }
    }

    /**
     * The instance is kept for reuse by addSuperSGCLine. Its transaction line is unlinked before
     * it is taken off the layout. Nothing happens if the line was never created.
     */
    public void removeSuperSGCLine() {
        if (paySlipSuperLine == null) return;
        paySlipSuperLine.unlinkTransactionLine();
        if (superlinevboxes.getChildren().contains(paySlipSuperLine)) {
            superlinevboxes.getChildren().remove(paySlipSuperLine);
        }
    }

    public PaySlipAdditionalSuperLineVBox addAdditionalSuperLine() throws Exception {
        return this.addAdditionalSuperLine(null);
    }

    /**
     * Each call creates a new box and appends it after the SGC line. The box is returned so the
     * caller can fill it in.
     */
    public PaySlipAdditionalSuperLineVBox addAdditionalSuperLine(TransactionLine tl) throws Exception {
        PaySlipAdditionalSuperLineVBox paySlipAdditionalSuperLineVBox = new PaySlipAdditionalSuperLineVBox();
        if (tl != null) {
            paySlipAdditionalSuperLineVBox.setTransactionLine(tl);
        }
        paySlipAdditionalSuperLineVBox.setProvisionList(provisionMap, provisionIdValues);
        paySlipAdditionalSuperLineVBox.setAccountList(accountMap, accountIdValues);
        paySlipAdditionalSuperLineVBox.setSingleChangeListener(
            new ChangeListener<TransactionLine>() {

                @Override
                public void changed(ObservableValue<? extends TransactionLine> observable, TransactionLine oldValue, TransactionLine newValue) {
                    if (doupdates) {
                        calculateTotals();
                    }
                }
        });
        superlinevboxes.getChildren().add(paySlipAdditionalSuperLineVBox);
        return paySlipAdditionalSuperLineVBox;
    }
    
    
    /**
     * This is a UI handler, so exceptions are printed rather than propagated.
     */
    @FXML
    public void addAdditionalSuperOrReportableFBLine() {
        try {
            addAdditionalSuperLine();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * When dosupercalc is set, this computes the SGC amount still due on this pay slip; otherwise
     * it reads back the amount entered by hand. Worked example: a rate of 11.5% on 1500.00 OTE
     * gives 172.50, less 100.00 mtd SGC, which is 72.50 before the award offset.
     */
    public void calculateSuper() {
        try {
            // This guarantees paySlipSuperLine exists before either branch reads or writes it. If
            // adding it fails, nothing is recalculated.
            addSuperSGCLine();
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
        // Both OTE fields are unboxed here, so either being null throws a NullPointerException.
        // The mtd amount plus this pay slip's amount gives the base for the rate, e.g. 1000.00 +
        // 500.00 = 1500.00.
        Double totalOTE = mtdOTEAmount + paySlipOTEAmount;
        if (dosupercalc) {
            LocalDate payday = getTransactionLocalDate();
            // Below 450.00 OTE with no pay date or one before the first cut-off, no SGC is due, so
            // the mtd SGC already accrued is reversed in full. No award offset or rate band
            // applies in this case.
            if ((totalOTE < 450.0) && ((payday == null) || (payday.isBefore(LocalDate.of(2022,7,1))))) { 
               paySlipSGCSuperAmount = -mtdSGCSuperAmount;
            } else {
                if ((payday != null) && (!payday.isBefore(LocalDate.of(2021,7,1)))) {
                    if (payday.isBefore(LocalDate.of(2022,7,1))) {
                        // do 10% for 21-22
                        paySlipSGCSuperAmount = (Math.round(((0.1 * totalOTE) - mtdSGCSuperAmount) * 100)) / 100.0;
                    } else if (payday.isBefore(LocalDate.of(2023,7,1))) {
                        // do 10.5% for 22-23
                        paySlipSGCSuperAmount = (Math.round(((0.105 * totalOTE) - mtdSGCSuperAmount) * 100)) / 100.0;
                    } else if (payday.isBefore(LocalDate.of(2024,7,1))) {
                        // do 11% for 23-24
                        paySlipSGCSuperAmount = (Math.round(((0.11 * totalOTE) - mtdSGCSuperAmount) * 100)) / 100.0;
                    } else if (payday.isBefore(LocalDate.of(2025,7,1))) {
                        // do 11.5% for 24-25
                        paySlipSGCSuperAmount = (Math.round(((0.115 * totalOTE) - mtdSGCSuperAmount) * 100)) / 100.0;
                    } else {
                        // do 12% from 25-26
                        paySlipSGCSuperAmount = (Math.round(((0.12 * totalOTE) - mtdSGCSuperAmount) * 100)) / 100.0;
                    }
                } else {
                   // do 9.5% before 21-22 or without a pay date
                  paySlipSGCSuperAmount = (Math.round(((0.095 * totalOTE) - mtdSGCSuperAmount) * 100)) / 100.0;
                }
                // Award super is offset against a non-zero SGC amount and floored at zero. For
                // example, 72.50 - 80.00 gives 0.00, not -7.50.
                if ((paySlipAwardSuperAmount != null) && (paySlipSGCSuperAmount != 0.0)) {
                    paySlipSGCSuperAmount = paySlipSGCSuperAmount - paySlipAwardSuperAmount;
                    if (paySlipSGCSuperAmount < 0.0) {
                        paySlipSGCSuperAmount = 0.0;
                    }
                }
            }
            // Amounts from -1.00 up to just under 0.05 are treated as nil, which also absorbs
            // small reversals from the branch above. Anything below -1.00 is kept as a real
            // reversal.
            if ((paySlipSGCSuperAmount < 0.05) && (paySlipSGCSuperAmount >= -1.0)) {
                paySlipSGCSuperAmount = 0.0;
            }
            // The provision holds the negated figure, e.g. a due amount of 72.50 is stored as
            // "-72.50". The branch below reverses this sign when reading it back.
            paySlipSuperLine.setProvisionAmount(formatTwoDp(-paySlipSGCSuperAmount));
        } else {
            // With calculation off, the hand-entered provision amount is read back and its sign
            // flipped. Null and zero are left as they are.
            paySlipSGCSuperAmount = paySlipSuperLine.getProvisionAmount();
            if ((paySlipSGCSuperAmount != null) && (paySlipSGCSuperAmount != 0.0)) {
                paySlipSGCSuperAmount = -paySlipSGCSuperAmount;
            }
        }
        if ((paySlipSGCSuperAmount != null) && (paySlipSGCSuperAmount != 0.0)) {
            paySuper.setZalrotroElementValue(formatTwoDp(paySlipSGCSuperAmount));
        } else {
            paySuper.setZalrotroElementValue("0.00");
        }
        // This must run last, once paySlipSGCSuperAmount holds its final value for this pay slip.
        updateMTDSGCSuperAmount();
    }

    /**
     * Example: taxable gross 1000.00, a non-listed line of 50.00 and withholding of -200.00 give
     * "$1050.00 Total (including gross taxable, $1000.00)" and "$850.00 Net pay". Super lines are
     * not part of either total.
     */
    public void calculateLabelTotalsOnly() {
        // This is static, lines are not calculated or changed
        Double thisPaygwTaxableAmount = 0.0;
        Double thisTotalAmount = 0.0;
        Double taxableGross = 0.0;
        Double taxablePayAndOther = 0.0;
        Double netPayment = 0.0;
        ObservableList<Node> oln = transactionlinevboxes.getChildren();
        for (Node n : oln) {
            if (n instanceof TransactionLineEditAbstractVBox tlv) {
                Double amount = tlv.getAmount();
                Double provisionAmount = tlv.getProvisionAmount();
                // A null amount counts as zero in the total.
                if (amount == null) amount = 0.0;
                if (provisionAmount == null) provisionAmount = 0.0;
                thisTotalAmount = thisTotalAmount + amount;
                Transaction provisionTransaction = tlv.getProvisionTransaction();
                provisionTransaction = this.getProvisionTransaction(provisionTransaction);
                // Lines without a provision transaction, or with a classification not in this
                // list, count toward the total but not toward taxable gross.
                if (provisionTransaction != null) {
                    String grossPSClassification = provisionTransaction.getProvisionGrossPSClassification();
                    if ((grossPSClassification != null) && (amount != null)) {
                        if ((grossPSClassification.equals("Gross")) ||
                            (grossPSClassification.equals("Individual_Non_Business_Gross")) ||
                            (grossPSClassification.equals("Overtime")) ||
                            (grossPSClassification.equals("Bonuses_and_Commissions")) ||
                            (grossPSClassification.equals("Director_Fees")) ||
                            (grossPSClassification.equals("Paid_Leave_U")) ||
                            (grossPSClassification.equals("Paid_Leave_P")) ||
                            (grossPSClassification.equals("Paid_Leave_W")) ||
                            (grossPSClassification.equals("Paid_Leave_A")) ||
                            (grossPSClassification.equals("Paid_Leave_C")) ||
                            (grossPSClassification.equals("Paid_Leave_O")) ||
                            (grossPSClassification.equals("Individual_Non_Business_Employment_Allowances_Car_Taxable")) ||
                            (grossPSClassification.equals("Individual_Non_Business_Employment_Allowances_Laundry_Taxable")) ||
                            (grossPSClassification.equals("Individual_Non_Business_Employment_Allowances_Meals")) ||
                            (grossPSClassification.equals("Individual_Non_Business_Employment_Allowances_Travel")) ||
                            (grossPSClassification.equals("Individual_Non_Business_Employment_Allowances_Tools")) ||
                            (grossPSClassification.equals("Individual_Non_Business_Employment_Allowances_Tasks")) ||
                            (grossPSClassification.equals("Individual_Non_Business_Employment_Allowances_Qualifications")) ||
                            (grossPSClassification.equals("Individual_Non_Business_Employment_Allowances_Other_Taxable_G1")) ||
                            (grossPSClassification.equals("Individual_Non_Business_Employment_Allowances_Other_Taxable_V1")) ||
                            (grossPSClassification.equals("Individual_Non_Business_Employment_Allowances_Other_Taxable_ND")) ||
                            (grossPSClassification.equals("Individual_Non_Business_Employment_Allowances_Other_Taxable"))                         
                            ) {
                            thisPaygwTaxableAmount = thisPaygwTaxableAmount + amount;   
                        }
                    }
                }
            }
        }
        taxableGross = thisPaygwTaxableAmount;
        taxablePayAndOther = thisTotalAmount;

        grosspaylabel.setText('$' + formatTwoDp(taxablePayAndOther) + " Total (including gross taxable, $" + formatTwoDp(taxableGross) + ")");

        ObservableList<Node> oln2 = paygwlinevboxes.getChildren();
        for (Node n : oln2) {
            if (n instanceof TransactionLineEditAbstractVBox tlv) {
                Double amount = tlv.getAmount();
                Double provisionAmount = tlv.getProvisionAmount();
                if (amount != null) {
                    // Withholding amounts are stored negative, so adding them to the running total
                    // reduces it to net pay.
                    thisTotalAmount = thisTotalAmount + amount;
                }
            }
        }
        netPayment = thisTotalAmount;
        netpaylabel.setText('$' + formatTwoDp(netPayment) + " Net pay");
    }
    
    /**
     * Line change listeners call calculateTotals while totals are being recalculated. This flag
     * stops that re-entry.
     */
    private boolean blockCalcTotalsRecursion = false;
    
    @Override
    public void calculateTotals() {
        if (blockCalcTotalsRecursion) return;
        blockCalcTotalsRecursion = true;
        try {
            calculateTotalsNotBlocked();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // The flag is reset in finally, so an exception does not block later recalculations.
            blockCalcTotalsRecursion = false;
        }
    }

}
