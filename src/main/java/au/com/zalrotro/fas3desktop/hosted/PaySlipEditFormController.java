/*
 * Edits a pay slip on top of the base pay slip form, adding a division picker and computed leave
 * accrual lines. The host supplies leave types, the division list and per-category opening leave
 * totals through the setters. calculateLeave then reads the counterparty's leave entitlements and,
 * for each usable leave type, creates or refreshes a PaySlipLeaveLineVBox in leavelinevboxes.
 * Changing the counterparty clears those lines, and enabling the form leaves them disabled, so
 * their figures come from calculation rather than typing.
 */
package au.com.zalrotro.fas3desktop.hosted;

import au.com.zalrotro.trn.Counterparty;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.LeaveEntitlement;
import au.com.zalrotro.trn.LeaveType;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.trn.TransactionLine;
import au.com.zalrotro.widget.ZalrotroLabelComboAutocomplete;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.util.Pair;

public class PaySlipEditFormController extends au.com.zalrotro.fas3desktop.PaySlipEditFormController {

    /**
     * Lookup of leave type transactions by leave identifier; while it is null, calculateLeave does
     * nothing.
     */
    protected ZalrotroTrnXBRL leaveTypes;
    
    @FXML
    protected Label transactionbankaccountheading;

    @FXML
    protected Label leave_accrual_heading;

    @FXML
    protected ZalrotroLabelComboAutocomplete divisionComboBox;

    /**
     * Holds the list exactly as passed in, including entries that setDivisionList leaves out of
     * the map and combo.
     */
    protected List<Transaction> divisionObservableList;

    /**
     * Division transactions keyed by division identifier; when an identifier repeats, the last
     * transaction wins.
     */
    protected HashMap<String,Transaction> divisionMap;

    protected ObservableList<Pair<String,String>> divisionIdValues;

    /**
     * Opening leave quantities and amounts per category, set by setLeaveCategoryTotals;
     * calculateLeave reads these maps unguarded, so they must be set first or the failure is
     * reported through handleError.
     */
    protected HashMap<String,Double> leaveCategoryQuantities;
    protected HashMap<String,Double> leaveCategoryAmounts;

    public void setLeaveTypes(ZalrotroTrnXBRL leaveTypes) {

        this.leaveTypes = leaveTypes;

    }

    /**
     * Rebuilds the map and combo items on each call, keeping only entries with a non-empty
     * identifier and a name that is non-empty after trimming; a null list leaves the combo empty.
     */
    public void setDivisionList(List<Transaction> divisionObservableList) {

        this.divisionMap = new HashMap<String,Transaction>();

        this.divisionIdValues = FXCollections.observableArrayList();

        if (divisionObservableList != null) {
            for (Transaction t : divisionObservableList) {
                String id = t.getDivisionIdentifier();
                if (id != null && !id.isEmpty()) {
                    String name = t.getDivisionName();
                    if (name != null && !name.isEmpty()) {
                        name = name.trim();
                        if (name != null && !name.isEmpty()) {
                            this.divisionMap.put(id, t);
                            this.divisionIdValues.add(new Pair(id, name));
                        }
                    }
                }
            }
        }

        this.divisionObservableList = divisionObservableList;

        this.divisionComboBox.setItems(this.divisionIdValues);

    }

    public void setDisplayPaymentInstructions(boolean value) {

        super.setDisplayPaymentInstructions(value);

        // Setting managed as well as visible lets the hidden heading give up its layout space.
        transactionbankaccountheading.setVisible(value);
        transactionbankaccountheading.setManaged(value);

    }

    protected void updateCounterpartyDetailsCounterparty(Counterparty c) {

        super.updateCounterpartyDetailsCounterparty(c);

        // A new counterparty has different entitlements, so the old leave lines are removed and
        // the next calculateLeave builds them afresh.
        ObservableList<Node> leavelineboxList = leavelinevboxes.getChildren();

        leavelineboxList.clear();

    }

    /**
     * Returns the cached transaction only when its counterparty identifier equals the selected
     * one; if both are present but differ it throws, and because calculateLeave calls this outside
     * its try block the exception reaches its caller. A missing or empty identifier gives null.
     */
    protected Transaction getCounterpartyTransaction() throws Exception {

        if (cachedCounterpartyTransaction == null) {
            return null;
        }

        String comboId;
        String ctId;
        comboId = getCounterpartyIdentifier();
        ctId = cachedCounterpartyTransaction.getCounterpartyIdentifier();

        if (comboId != null && !comboId.isEmpty() && ctId != null && !ctId.isEmpty()) {
            if (ctId.equals(comboId)) {
                return cachedCounterpartyTransaction;
            }
            throw new Exception("Error, counterparty details updating");
        }

        return null;

    }

    /**
     * Taken values are added as given, so taken leave lowers the balance only when negative.
     * Example: apply quantity -40 and rate 0.1 give accrual 4.0; opening 10 plus taken -2 gives
     * closing 12.0; normal rate 30 gives closing amount 360.0; with opening amount 300 and taken
     * amount -60 the accrual amount is 360 + 60 - 300 = 120.0.
     */
    protected void calculateLeave(HashMap<String,Double> takenQuantities, HashMap<String,Double> takenAmounts) throws Exception {

        // Without leave types, accounts or provisions there is nothing to post leave to, so the
        // method returns quietly.
        if (leaveTypes == null || accountObservableList == null || accountObservableList.size() <= 0 || provisionObservableList == null || provisionObservableList.size() <= 0) {
            return;
        }

        Transaction ct = getCounterpartyTransaction();
        if (ct == null) {
            return;
        }

        Counterparty c = ct.getCounterparty();
        if (c == null) {
            return;
        }

        Double normalRate = transactionPaySlipNormalRate.getDouble();

        ArrayList<LeaveEntitlement> les = c.getLeaveEntitlementList();

        if (les == null || les.size() <= 0) {
            return;
        }

        if (this.paySlipApplyLeaveQuantity == null || normalRate == null) {
            return;
        }

        try {
        
            // Entitlements whose leave type is missing or lacks an account, provision or category
            // are skipped, not treated as errors.
            for (LeaveEntitlement le : les) {

                Transaction ltt = leaveTypes.getLeaveTypeTransaction(le.getLeaveIdentifier());
                if (ltt == null) {
                    continue;
                }
                LeaveType lt = ltt.getLeaveType();
                if (lt == null) {
                    continue;
                }
                String ai = lt.getLeaveAccountIdentifier();
                String pi = lt.getLeaveProvisionIdentifier();
                String cat = lt.getLeaveCategory();
                if (ai == null || ai.isEmpty() || pi == null || pi.isEmpty() || cat == null || cat.isEmpty()) {
                    continue;
                }
                Double rate = null;
                String scale = lt.getLeaveAccrualScale();
                // Three scale codes map to fixed fractions; any other or absent scale falls back
                // to the rate string, and an unparsable rate skips the entitlement.
                if (scale != null) {
                    if (scale.equals("20")) {
                        rate = 1.0 / 13.0;
                    } else if (scale.equals("10")) {
                        rate = 5.0 / 130.0;
                    } else if (scale.equals("43333")) {
                        rate = 144.0 / 8640.0;
                    }
                }
                if (rate == null) {
                    String rateStr = lt.getLeaveAccrualRate();
                    if (rateStr == null || rateStr.isEmpty()) {
                        continue;
                    }
                    try {
                        rate = Double.parseDouble(rateStr);
                    } catch (Exception e) {
                        continue;
                    }
                }
                // The apply quantity is negated; quantities are rounded to eight decimal places
                // and amounts below to cents.
                Double accrualQuantity = Math.round(-this.paySlipApplyLeaveQuantity * rate * 100000000.0) / 100000000.0;
                Double openingBalQty = this.leaveCategoryQuantities.get(cat);
                if (openingBalQty == null) {
                    openingBalQty = 0.0;
                }
                Double takenQuantity = takenQuantities.get(cat);
                if (takenQuantity == null) {
                    takenQuantity = 0.0;
                }
                Double closingQuantity = Math.round((openingBalQty + accrualQuantity + takenQuantity) * 100000000.0) / 100000000.0;
                Double closingAmount = Math.round(closingQuantity * normalRate * 100.0) / 100.0;
                Double takenAmount = takenAmounts.get(cat);
                if (takenAmount == null) {
                    takenAmount = 0.0;
                }
                Double openingAmount = this.leaveCategoryAmounts.get(cat);
                if (openingAmount == null) {
                    openingAmount = 0.0;
                }
                // The accrual amount is the balancing figure, so opening plus taken plus accrual
                // adds up to the closing amount valued at the normal rate.
                Double accrualAmount = Math.round((closingAmount - takenAmount - openingAmount) * 100.0) / 100.0;
                PaySlipLeaveLineVBox ll = null;
                // Reuses a line with this leave identifier and repoints it to the type's current
                // account and provision; if several match, the last one is used.
                for (Node n : leavelinevboxes.getChildren()) {
                    if (n instanceof PaySlipLeaveLineVBox) {
                        PaySlipLeaveLineVBox candidate = (PaySlipLeaveLineVBox) n;
                        String li = candidate.getLineLeaveIdentifier();
                        if (li != null && li.equals(lt.getLeaveIdentifier())) {
                            ll = candidate;
                            ll.setAccountIdentifier(lt.getLeaveAccountIdentifier());
                            ll.setProvisionIdentifier(lt.getLeaveProvisionIdentifier());
                        }
                    }
                }
                // No matching line yet, so one is created with the form's account and provision
                // choices and appended.
                if (ll == null) {
                    ll = new PaySlipLeaveLineVBox();
                    ll.setLineLeaveIdentifier(lt.getLeaveIdentifier());
                    ll.setAccountList(this.accountMap, this.accountIdValues);
                    ll.setProvisionList(this.provisionMap, this.provisionIdValues);
                    ll.setAccountIdentifier(lt.getLeaveAccountIdentifier());
                    ll.setProvisionIdentifier(lt.getLeaveProvisionIdentifier());
                    leavelinevboxes.getChildren().add(ll);
                }
                if (ll != null) {
                    ll.setQuantity(accrualQuantity);
                    ll.setProvisionAmount("" + accrualAmount);
                    ll.setProvisionClosingQuantity("" + closingQuantity);
                    ll.setProvisionClosingAmount("" + closingAmount);
                }
                ll.disableZalrotroXBRL();

            } // end counterparty leave entitlement loop

        } catch (Exception e) {
            this.handleError("Error when calculating leave accruals: " + e.getMessage());
        }

    }

    public void setLeaveCategoryTotals(HashMap<String,Double> leaveCategoryQuantities, HashMap<String,Double> leaveCategoryAmounts) {

        this.leaveCategoryQuantities = leaveCategoryQuantities;
        this.leaveCategoryAmounts = leaveCategoryAmounts;

    }

    /**
     * Adds a line for a saved transaction line, or an empty one for null; setting its leave
     * identifier lets calculateLeave find and update it instead of adding a second line.
     */
    public void addLeaveLine(TransactionLine transactionLine) throws Exception {

        PaySlipLeaveLineVBox ll = new PaySlipLeaveLineVBox();

        ll.setAccountList(accountMap, accountIdValues);
        ll.setProvisionList(provisionMap, provisionIdValues);

        leavelinevboxes.getChildren().add(ll);

        if (transactionLine != null) {
            ll.setTransactionLine(transactionLine);
            ll.setLineLeaveIdentifier(transactionLine.getLineLeaveIdentifier());
        }

        ll.disableZalrotroXBRL();

    }

    protected void setTransactionElementInner(Transaction transaction, Transaction batchTransaction, boolean blanklineifnull) throws Exception {
        super.setTransactionElementInner(transaction, batchTransaction, blanklineifnull);
        if (transaction == null) {
            // A null transaction clears the division choice.
            divisionComboBox.setZalrotroElementValue(null);
        } else {
            divisionComboBox.setZalrotroElementValue(transaction.getDivisionIdentifier());
        }
    }

    /**
     * After the base class enables the form, every leave line is disabled again so computed
     * figures stay uneditable.
     */
    public void enableZalrotroXBRL() {
        super.enableZalrotroXBRL();
        for (Node n : leavelinevboxes.getChildren()) {
            if (n instanceof PaySlipLeaveLineVBox) {
                ((PaySlipLeaveLineVBox) n).disableZalrotroXBRL();
            }
        }
    }

   

}
