package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Counterparty;
import au.com.zalrotro.trn.SBRDocumentTFND0004;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.widget.ZalrotroLabelLabel;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

/**
 * Pay slip editor that totals wage, PAYG withholding, super and leave lines into
 * per-classification totals and refreshes the gross, net, OTE and month-to-date super labels.
 */
public class PaySlipEditFormController extends TransactionEditFormController {
    @FXML
    protected VBox timesheetlinevboxes;

    @FXML
    protected ZalrotroLabelLabel payOTE;

    @FXML
    protected ZalrotroLabelLabel mtdOTE;

    @FXML
    protected ZalrotroLabelLabel mtdSuper;

    @FXML
    protected VBox paygwlinevboxes;

    @FXML
    protected VBox superlinevboxes;

    @FXML
    protected VBox leavelinevboxes;

    /**
     * Keyed by gross or tax classification. Tax classifications are accumulated by subtracting
     * provision amounts.
     */
    protected HashMap<String, Double> paySlipTotals = new HashMap<String, Double>();
    protected HashMap<String, Double> otherAllowancesTotals = new HashMap<String, Double>();
    /**
     * Null until updateYTDTotals supplies it.
     */
    protected HashMap<String, Double> ytdTotals = null;
    protected HashMap<String, Double> otherAllowancesYTDTotals = new HashMap<String, Double>();
    protected HashMap<String, ETPValues> etpYTDValuesList = new HashMap<String, ETPValues>();
    protected HashMap<String, PEE0004PaySlipEditFormController.LumpSumEValues> ytdLumpSumETotals = new HashMap<String, PEE0004PaySlipEditFormController.LumpSumEValues>();
    protected String lumpSumACodeYTD = null;
    protected String whmCountryCode = null;
    protected Double paygwTaxableAmount = 0.0;
    protected Double totalAmount = 0.0;
    protected Double ytdOTEAmount = 0.0;
    protected Double mtdOTEAmount = 0.0;
    protected Double paySlipOTEAmount = 0.0;
    protected Double mtdSGCSuperAmount = 0.0;
    protected Double mtdAwardSuperAmount = 0.0;
    protected Double paySlipSGCSuperAmount = 0.0;
    protected Double paySlipAwardSuperAmount = 0.0;
    /**
     * One DecimalFormat is shared by every method here, and DecimalFormat is not synchronized.
     */
    protected NumberFormat format2dp = new DecimalFormat("#0.00");
    protected Double paySlipApplyLeaveQuantity = 0.0;

    protected boolean firstcalc = true;

    @FXML
    protected Label grosspaylabel;
    @FXML
    protected Label netpaylabel;

    protected Transaction cachedCounterpartyTransaction;
    protected SBRDocumentTFND0004 cachedTFND;

    protected boolean tfnWarning = false;

    /**
     * Rebuilds every pay slip total from the line boxes in a fixed order: wage lines, PAYG
     * withholding, super, then leave. It works on local copies and publishes them to the fields
     * before the withholding and super calculations and again at the end.
     */
    protected void calculateTotalsNotBlocked() throws Exception {
        // This runs once. A cached counterparty transaction is applied now, and its TFN
        // declaration is cleared so it is not reapplied. Without one, a counterparty already
        // chosen in the combo box is pushed through the change listener.
        if(firstcalc) {
            if (cachedCounterpartyTransaction != null) {
                updateCounterpartyDetails(cachedCounterpartyTransaction);
                Counterparty c = cachedCounterpartyTransaction.getCounterparty();
                if(cachedTFND != null && c != null) {
                    updateCounterpartyDetailsTFNDSTP(cachedTFND);
                    updateCounterpartyDetailsTFND(cachedTFND, cachedCounterpartyTransaction.getCounterparty());
                }

                cachedTFND = null;
            } else {
                String ci = counterpartyComboBox.getZalrotroElementValue();

                if (ci != null && !ci.isEmpty()) {
                    fireCounterpartyChangeListener(null, null, null);
                }
            }

            firstcalc = false;
        }

        // A null transaction means the pay slip is new, which only changes the wording of the TFN
        // warning.
        if (transaction == null) {
            if(tfnWarning)
                handleError("New pay slip - Please enter a TFN declaration for the employee in Setup -> Counterparties");
        } else if (tfnWarning){
            handleError("Existing pay slip - Please enter a TFN declaration for the employee in Setup -> Counterparties");
        }

        // Do totals for normal wage lines
        HashMap<String, Double> thisPaySlipTotals = new HashMap<String, Double>();
        HashMap<String, Double> thisOtherAllowancesTotals = new HashMap<String, Double>();
        Double thisPaygwTaxableAmount = 0.0;
        Double thisTotalAmount = 0.0;
        Double thisPaySlipOTEAmount = 0.0;
        Double thisPaySlipApplyLeaveQuantity = 0.0;

        HashMap<String, Double> takenQuantities = new HashMap<String, Double>();
        HashMap<String, Double> takenAmounts = new HashMap<String, Double>();

        Double hoursQty = null;

        // hoursQty stays null when there are no timesheet boxes, which drops the hours part from
        // the gross pay label.
        if(timesheetlinevboxes != null) {
            ObservableList<Node> tsoln = timesheetlinevboxes.getChildren();
            for (Node n : tsoln) {
                if (n instanceof PaySlipTimeSheetLineEditVBox) {
                    PaySlipTimeSheetLineEditVBox tsl = (PaySlipTimeSheetLineEditVBox) n;

                    hoursQty = addDouble(hoursQty, tsl.getQuantity());
                }
            }
        }

        ObservableList<Node> oln = transactionlinevboxes.getChildren();
        for (Node n : oln) {
            if (n instanceof TransactionLineEditAbstractVBox) {
                TransactionLineEditAbstractVBox tlv = (TransactionLineEditAbstractVBox) n;

                Double amount = tlv.getAmount();
                Double provisionAmount = tlv.getProvisionAmount();

                // Missing amounts count as zero in this loop, so null is never added to the totals
                // here. Quantity stays nullable and is only summed where it is checked.
                if (amount == null)
                    amount = 0.0;

                if (provisionAmount == null)
                    provisionAmount = 0.0;

                Double quantity = tlv.getQuantity();
                thisTotalAmount += amount;

                Transaction provisionTransaction = tlv.getProvisionTransaction();

                provisionTransaction = getProvisionTransaction(provisionTransaction);

                if (provisionTransaction != null) {
                    String grossPSClassification = provisionTransaction.getProvisionGrossPSClassification();
                    if (grossPSClassification != null && amount != null) {
                        // The listed classifications count toward PAYGW taxable pay. "Other"
                        // allowances are totalled per provision description but not counted as
                        // taxable, and "Other_Taxable" does both. Every classification, listed or
                        // not, is still added to thisPaySlipTotals below. For example, two "Other"
                        // lines described "Uniform" of 10 and 5 give otherAllowancesTotals
                        // "Uniform" = 15 and leave the taxable amount unchanged.
                        if (grossPSClassification.equals("Individual_Non_Business_Gross")
                                || grossPSClassification.equals("Gross")
                                || grossPSClassification.equals("Overtime")
                                || grossPSClassification.equals("Bonuses_and_Commissions")
                                || grossPSClassification.equals("Director_Fees")
                                || grossPSClassification.equals("Paid_Leave_U")
                                || grossPSClassification.equals("Paid_Leave_P")
                                || grossPSClassification.equals("Paid_Leave_W")
                                || grossPSClassification.equals("Paid_Leave_A")
                                || grossPSClassification.equals("Paid_Leave_C")
                                || grossPSClassification.equals("Paid_Leave_O")
                                || grossPSClassification.equals("Individual_Non_Business_Employment_Allowances_Car_Taxable")
                                || grossPSClassification.equals("Individual_Non_Business_Employment_Allowances_Laundry_Taxable")
                                || grossPSClassification.equals("Individual_Non_Business_Employment_Allowances_Meals")
                                || grossPSClassification.equals("Individual_Non_Business_Employment_Allowances_Travel")
                                || grossPSClassification.equals("Individual_Non_Business_Employment_Allowances_Tools")
                                || grossPSClassification.equals("Individual_Non_Business_Employment_Allowances_Tasks")
                                || grossPSClassification.equals("Individual_Non_Business_Employment_Allowances_Qualifications")
                                || grossPSClassification.equals("Individual_Non_Business_Employment_Allowances_Other_Taxable_G1")
                                || grossPSClassification.equals("Individual_Non_Business_Employment_Allowances_Other_Taxable_V1")
                                || grossPSClassification.equals("Individual_Non_Business_Employment_Allowances_Other_Taxable_ND")) {
                            thisPaygwTaxableAmount += amount;
                        } else if (grossPSClassification.equals("Individual_Non_Business_Employment_Allowances_Other")) {
                            Double allAmount = thisOtherAllowancesTotals.get(provisionTransaction.getProvisionDescription());
                            if (allAmount == null)
                                allAmount = 0.0;

                            allAmount += amount;

                            thisOtherAllowancesTotals.put(provisionTransaction.getProvisionDescription(), allAmount);
                        } else if (grossPSClassification.equals("Individual_Non_Business_Employment_Allowances_Other_Taxable")) {
                            thisPaygwTaxableAmount += amount;
                            Double allAmount = thisOtherAllowancesTotals.get(provisionTransaction.getProvisionDescription());
                            if (allAmount == null)
                                allAmount = 0.0;

                            allAmount += amount;

                            thisOtherAllowancesTotals.put(provisionTransaction.getProvisionDescription(), allAmount);
                        }

                        Double total = thisPaySlipTotals.get(grossPSClassification);
                        if (total == null)
                            total = 0.0;

                        total += amount;

                        thisPaySlipTotals.put(grossPSClassification, total);
                    }

                    // Tax totals come from provisionAmount, not amount. Lines with provision
                    // amounts 100 and 50 under one tax classification leave it at -150.
                    String taxPSClassification = provisionTransaction.getProvisionTaxPSClassification();

                    if (taxPSClassification != null && provisionAmount != null) {
                        Double total = thisPaySlipTotals.get(taxPSClassification);

                        if (total == null)
                            total = 0.0;

                        // Tax amounts are kept as negatives
                        total -= provisionAmount;

                        thisPaySlipTotals.put(taxPSClassification, total);
                    }

                    // Leave quantities and amounts are summed per leave category without negation
                    // and handed to calculateLeave after the super lines. A null or empty category
                    // is ignored.
                    String cat = provisionTransaction.getProvisionLeaveCategory();

                    if (cat != null && !cat.isEmpty()) {
                        if(quantity != null) {
                            Double total = takenQuantities.get(cat);

                            if (total == null)
                                total = quantity;
                            else
                                total += quantity;

                            takenQuantities.put(cat, total);
                        }

                        if(provisionAmount != null) {
                            Double total = takenAmounts.get(cat);

                            if (total == null)
                                total = provisionAmount;
                            else
                                total += provisionAmount;

                            takenAmounts.put(cat, total);
                        }
                    }
                }

                Transaction accountTransaction = tlv.getAccountTransaction();

                if (accountTransaction != null) {
                    String superApplies = accountTransaction.getAccountApplySuper();

                    // Only the exact string "true" switches super or leave on. Null or any other
                    // text leaves the line out.
                    if (superApplies != null && superApplies.equals("true")) {
                        thisPaySlipOTEAmount += amount;
                    }

                    if(quantity != null) {
                        String leaveApplies = accountTransaction.getAccountApplyLeave();

                        if (leaveApplies != null && leaveApplies.equals("true")) {
                            thisPaySlipApplyLeaveQuantity += quantity;
                        }
                    }
                }
            }
        }

        // These are captured before the withholding lines are added, so the gross pay label shows
        // wage lines only. Later additions to thisTotalAmount do not change this value because
        // Double is immutable.
        Double taxablePayAndOther = thisTotalAmount;
        Double taxableGross = thisPaygwTaxableAmount;

        if(hoursQty != null) {
            String hoursStr = null;

            // The sign is removed before splitting because intValue truncates toward zero, so -7.5
            // would otherwise give -7 hours and -30 minutes and print "-7:-30". This way it prints
            // "-7:30".
            if(hoursQty < 0) {
                hoursQty = -hoursQty;

                Integer hours = hoursQty.intValue();
                // Minutes are truncated, not rounded. 1.25 hours gives "1:15", while 0.999 hours
                // gives 59.94 minutes and prints "0:59".
                Double minutesD = hoursQty * 60.0 - (hours.doubleValue() * 60.0);
                Integer minutes = minutesD.intValue();
                hoursStr = "-" + hours + ":" + minutes;
                if(minutes < 10)
                    hoursStr = "-" + hours + ":0" + minutes;
            } else {
                Integer hours = hoursQty.intValue();
                Double minutesD = hoursQty * 60.0 - (hours.doubleValue() * 60.0);
                Integer minutes = minutesD.intValue();
                hoursStr = hours + ":" + minutes;
                if(minutes < 10)
                    hoursStr = hours + ":0" + minutes;
            }

            grosspaylabel.setText("$" + formatTwoDp(taxablePayAndOther) + " Total (including gross taxable, $" + formatTwoDp(taxableGross) + ", timesheet hours: " + hoursStr + ")");
        } else {
            grosspaylabel.setText("$" + formatTwoDp(taxablePayAndOther) + " Total (including gross taxable, $" + formatTwoDp(taxableGross) + ")");
        }

        // These fields are set before calculatePAYGWithholding, which takes no arguments, so it
        // can only get this run's figures through the fields. paySlipTotals now shares the same
        // map object, so later puts into thisPaySlipTotals show through it. The Double fields stay
        // at these values until they are reassigned.
        paySlipTotals = thisPaySlipTotals;
        otherAllowancesTotals = thisOtherAllowancesTotals;
        paygwTaxableAmount = thisPaygwTaxableAmount;
        totalAmount = thisTotalAmount;
        paySlipOTEAmount = thisPaySlipOTEAmount;
        paySlipApplyLeaveQuantity = thisPaySlipApplyLeaveQuantity;

        calculatePAYGWithholding();

        // Add the PAYG withholding lines to the totals

        ObservableList<Node> oln2 = paygwlinevboxes.getChildren();
        for(Node n : oln2) {
            if(n instanceof TransactionLineEditAbstractVBox) {
                TransactionLineEditAbstractVBox tlv = (TransactionLineEditAbstractVBox)n;

                Double amount = tlv.getAmount();
                Double provisionAmount = tlv.getProvisionAmount();

                if(amount != null)
                    thisTotalAmount += amount;

                Double quantity = tlv.getQuantity();

                Transaction provisionTransaction = tlv.getProvisionTransaction();

                provisionTransaction = getProvisionTransaction(provisionTransaction);

                if(provisionTransaction != null) {
                    String grossPSClassification = provisionTransaction.getProvisionGrossPSClassification();
                    if (grossPSClassification != null && amount != null) {
                        Double total = thisPaySlipTotals.get(grossPSClassification);
                        if(total == null)
                            total = 0.0;

                        total += amount;

                        thisPaySlipTotals.put(grossPSClassification, total);
                    }

                    String taxPSClassification = provisionTransaction.getProvisionTaxPSClassification();

                    if(taxPSClassification != null && provisionAmount != null) {
                        Double total = thisPaySlipTotals.get(taxPSClassification);
                        if(total == null)
                            total = 0.0;

                        // Tax amounts are kept as negatives
                        total -= provisionAmount;

                        thisPaySlipTotals.put(taxPSClassification, total);
                    }
                }

                Transaction accountTransaction = tlv.getAccountTransaction();

                if(accountTransaction != null) {
                    String superApplies = accountTransaction.getAccountApplySuper();

                    if(superApplies != null && superApplies.equals("true")) {
                        thisPaySlipOTEAmount += amount;
                    }

                    String leaveApplies = accountTransaction.getAccountApplyLeave();

                    if(leaveApplies != null && leaveApplies.equals("true")) {
                        thisPaySlipApplyLeaveQuantity += quantity;
                    }
                }
            }
        }

        // Net pay covers wage and withholding lines only. Super and leave line amounts are added
        // to thisTotalAmount afterwards, so totalAmount ends up different from the net pay shown.
        Double netPayment = thisTotalAmount;

        netpaylabel.setText("$" + formatTwoDp(netPayment) + " Net pay");

        if (transactionbankaccountvboxes != null) {
            // A failure here is printed and the bank account boxes are emptied rather than the
            // exception being thrown, so the super and leave totals below still get calculated.
            try {
                calculateTransactionBankAccount(netPayment);
            } catch (Exception e) {
                e.printStackTrace();

                transactionbankaccountvboxes.getChildren().clear();
            }
        }

        // Publish the totals so the super and leave calculations below see them

        paySlipTotals = thisPaySlipTotals;
        otherAllowancesTotals = thisOtherAllowancesTotals;
        paygwTaxableAmount = thisPaygwTaxableAmount;
        totalAmount = thisTotalAmount;
        paySlipOTEAmount = thisPaySlipOTEAmount;
        paySlipApplyLeaveQuantity = thisPaySlipApplyLeaveQuantity;

        ObservableList<Node> oln3 = superlinevboxes.getChildren();

        // Add award super contributions to the pay slip totals before the super calculation

        for(Node n : oln3) {
            if(n instanceof TransactionLineEditAbstractVBox) {
                TransactionLineEditAbstractVBox tlv = (TransactionLineEditAbstractVBox)n;

                Double provisionAmount = tlv.getProvisionAmount();

                Transaction provisionTransaction = tlv.getProvisionTransaction();

                provisionTransaction = getProvisionTransaction(provisionTransaction);

                if(provisionTransaction != null) {
                    String taxPSClassification = provisionTransaction.getProvisionTaxPSClassification();

                    if(taxPSClassification != null && provisionAmount != null && taxPSClassification.equals("Superannuation_Award_Contributions")) {
                        Double total = thisPaySlipTotals.get(taxPSClassification);
                        if(total == null)
                            total = 0.0;

                        // Tax amounts are kept as negatives
                        total -= provisionAmount;

                        thisPaySlipTotals.put(taxPSClassification, total);
                    }
                }
            }
        }

        // This is null when no super line carries the award classification.
        paySlipAwardSuperAmount = thisPaySlipTotals.get("Superannuation_Award_Contributions");

        calculateSuper();

        // Add the remaining super line amounts to the pay slip totals

        for(Node n : oln3) {
            if(n instanceof TransactionLineEditAbstractVBox) {
                TransactionLineEditAbstractVBox tlv = (TransactionLineEditAbstractVBox)n;

                Double amount = tlv.getAmount();
                Double provisionAmount = tlv.getProvisionAmount();

                if(amount != null)
                    thisTotalAmount += amount;

                Transaction provisionTransaction = tlv.getProvisionTransaction();

                provisionTransaction = getProvisionTransaction(provisionTransaction);

                if(provisionTransaction != null) {
                    String grossPSClassification = provisionTransaction.getProvisionGrossPSClassification();
                    if (grossPSClassification != null && amount != null) {
                        Double total = thisPaySlipTotals.get(grossPSClassification);
                        if(total == null)
                            total = 0.0;

                        total += amount;

                        thisPaySlipTotals.put(grossPSClassification, total);
                    }

                    String taxPSClassification = provisionTransaction.getProvisionTaxPSClassification();

                    // Award super was already subtracted in the first pass.
                    if(taxPSClassification != null && provisionAmount != null && !taxPSClassification.equals("Superannuation_Award_Contributions")) {
                        Double total = thisPaySlipTotals.get(taxPSClassification);
                        if(total == null)
                            total = 0.0;

                        // Tax amounts are kept as negatives
                        total -= provisionAmount;

                        thisPaySlipTotals.put(taxPSClassification, total);
                    }
                }
            }
        }

        calculateLeave(takenQuantities, takenAmounts);

        if(leavelinevboxes != null) {
            ObservableList<Node> oln4 = leavelinevboxes.getChildren();
            for (Node n : oln4) {
                if (n instanceof TransactionLineEditAbstractVBox) {
                    TransactionLineEditAbstractVBox tlv = (TransactionLineEditAbstractVBox) n;

                    Double amount = tlv.getAmount();
                    Double provisionAmount = tlv.getProvisionAmount();

                    if (amount != null)
                        thisTotalAmount += amount;

                    Transaction provisionTransaction = tlv.getProvisionTransaction();

                    provisionTransaction = getProvisionTransaction(provisionTransaction);

                    if (provisionTransaction != null) {
                        String grossPSClassification = provisionTransaction.getProvisionGrossPSClassification();
                        if (grossPSClassification != null && amount != null) {
                            Double total = thisPaySlipTotals.get(grossPSClassification);
                            if (total == null)
                                total = 0.0;

                            total += amount;

                            thisPaySlipTotals.put(grossPSClassification, total);
                        }

                        String taxPSClassification = provisionTransaction.getProvisionTaxPSClassification();

                        if (taxPSClassification != null && provisionAmount != null) {
                            Double total = thisPaySlipTotals.get(taxPSClassification);
                            if (total == null)
                                total = 0.0;

                            // Tax amounts are kept as negatives
                            total -= provisionAmount;

                            thisPaySlipTotals.put(taxPSClassification, total);
                        }
                    }
                }
            }
        }

        // This shows this pay slip's OTE only. The month-to-date label adds mtdOTEAmount in
        // updateMTDOTEAmount.
        payOTE.setZalrotroElementValue(format2dp.format(thisPaySlipOTEAmount));

        // OTE and leave quantity are not reassigned here because nothing after their last
        // publication changes them.
        paySlipTotals = thisPaySlipTotals;
        otherAllowancesTotals = thisOtherAllowancesTotals;
        paygwTaxableAmount = thisPaygwTaxableAmount;
        totalAmount = thisTotalAmount;

        updateMTDOTEAmount();
        updateYTDTotals();
    }

    /**
     * Does nothing in this class. It receives the per-category leave taken on this pay slip.
     */
    protected void calculateLeave(HashMap<String, Double> takenQuantities, HashMap<String, Double> takenAmounts) throws Exception {

    }

    /**
     * Null means absent. (null, 5.0) gives 5.0, (2.0, 5.0) gives 7.0, and two nulls give null.
     */
    protected Double getDoubleTotal(Double number1, Double number2) {
        if(number1 == null)
            return number2;
        else if(number2 == null)
            return number1;

        return number1 + number2;
    }

    /**
     * Adds the pay slip total for a field to the one in otherTotals. Either side may be missing,
     * and the result is null when neither has the field.
     */
    protected Double getCombinedPaySlipAndOtherTotal(HashMap<String, Double> otherTotals, String field) {
        Double total = paySlipTotals.get(field);

        if(otherTotals == null)
            return total;

        if(total == null)
            return otherTotals.get(field);

        Double otherTotal = otherTotals.get(field);

        if(otherTotal == null)
            return total;

        return total + otherTotal;
    }

    public void updateYTDOTEAmount(Double ytdOTEAmount) {
        this.ytdOTEAmount = ytdOTEAmount;
    }

    /**
     * With doupdate false only the stored value changes, and the label waits for the next refresh.
     */
    public void updateMTDOTEAmount(Double mtdOTEAmount, boolean doupdate) {
        this.mtdOTEAmount = mtdOTEAmount;

        if(doupdate)
            updateMTDOTEAmount();
    }

    public void updateMTDOTEAmount() {
        Double total = mtdOTEAmount + paySlipOTEAmount;

        mtdOTE.setZalrotroElementValue(format2dp.format(total));
    }

    public void updateMTDSGCSuperAmount(Double mtdSGCSuperAmount, Double mtdAwardSuperAmount, boolean doupdate) {
        this.mtdSGCSuperAmount = mtdSGCSuperAmount;
        this.mtdAwardSuperAmount = mtdAwardSuperAmount;

        if(doupdate)
            updateMTDSGCSuperAmount();
    }

    /**
     * A missing side counts as zero. For example, null pay slip super and 100.5 month-to-date
     * shows "100.50"; both missing shows "0.00".
     */
    public void updateMTDSGCSuperAmount() {
        if(paySlipSGCSuperAmount == null && mtdSGCSuperAmount == null) {
            mtdSuper.setZalrotroElementValue("0.00");
        } else if(paySlipSGCSuperAmount == null) {
            mtdSuper.setZalrotroElementValue(format2dp.format(mtdSGCSuperAmount));
        } else if(mtdSGCSuperAmount == null) {
            mtdSuper.setZalrotroElementValue(format2dp.format(paySlipSGCSuperAmount));
        } else {
            Double total = mtdSGCSuperAmount + paySlipSGCSuperAmount;

            mtdSuper.setZalrotroElementValue(format2dp.format(total));
        }
    }

    /**
     * Null passes through as null. Otherwise the result always has two decimals and no grouping,
     * so 1234.5 gives "1234.50".
     */
    protected String formatTwoDp(Double amount) {
        if(amount == null)
            return null;

        return format2dp.format(amount);
    }

    /**
     * Keeps the caller's maps themselves, not copies. With doupdate false the YTD display is not
     * refreshed until updateYTDTotals() is called.
     */
    public void updateYTDTotals(HashMap<String, Double> ytdTotals, HashMap<String, Double> otherAllowanceTotals, HashMap<String, ETPValues> etpValuesList, HashMap<String, PEE0004PaySlipEditFormController.LumpSumEValues> ytdLumpSumETotals, String lumpSumACode, String whmCountryCode, boolean doupdate) throws Exception {
        this.ytdTotals = ytdTotals;
        otherAllowancesYTDTotals = otherAllowanceTotals;
        etpYTDValuesList = etpValuesList;
        this.ytdLumpSumETotals = ytdLumpSumETotals;
        lumpSumACodeYTD = lumpSumACode;
        this.whmCountryCode = whmCountryCode;

        if(doupdate)
            updateYTDTotals();
    }
}
