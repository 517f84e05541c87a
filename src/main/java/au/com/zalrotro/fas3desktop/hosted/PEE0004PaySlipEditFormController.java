/*
 * Hosted version of the pay slip edit form, adding a division selector and calculated leave
 * accrual lines. Callers supply the business's leave-type transactions, the division list and
 * opening totals per leave category through the setters. calculateLeave then takes the
 * counterparty's leave entitlements and derives, for each leave type, an accrual quantity and
 * amount. It creates or updates one read-only leave line per leave identifier. Leave lines are
 * cleared when the counterparty changes, and they stay disabled even when the rest of the form is
 * enabled.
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

public class PEE0004PaySlipEditFormController extends au.com.zalrotro.fas3desktop.PEE0004PaySlipEditFormController
{
    protected ZalrotroTrnXBRL fasLeaveTypes; // leave type transactions for the business

    public void setLeaveTypes(ZalrotroTrnXBRL fasLeaveTypes)
    {
        this.fasLeaveTypes = fasLeaveTypes;
    }

    @FXML protected Label transactionbankaccountheading;
    @FXML protected Label leave_accrual_heading;

    @FXML protected ZalrotroLabelComboAutocomplete divisionComboBox;
    protected List<Transaction> divisionObservableList;
    /**
     * Maps division identifier to its transaction. A repeated identifier keeps the last
     * transaction in the map but adds a second entry to the combo items.
     */
    protected HashMap<String, Transaction> divisionMap;
    protected ObservableList<Pair<String, String>> divisionIdValues;

    /**
     * The raw Pair construction below is what makes the unchecked suppression necessary.
     */
    @SuppressWarnings("unchecked")
    public void setDivisionList(List<Transaction> divisionObservableList)
    {
        divisionMap = new HashMap<String, Transaction>();
        divisionIdValues = FXCollections.observableArrayList();
        if (divisionObservableList != null) for (Transaction t : divisionObservableList)
        {
            String id = t.getDivisionIdentifier();
            // Divisions without an identifier, or whose name is empty once trimmed, are left out
            // of both the map and the combo.
            if (id == null || id.isEmpty()) continue;
            String name = t.getDivisionName();
            if (name == null || name.isEmpty()) continue;
            name = name.trim();
            if (name == null || name.isEmpty()) continue;
            divisionMap.put(id, t);
            divisionIdValues.add(new Pair(id, name));
        }
        this.divisionObservableList = divisionObservableList;
        divisionComboBox.setItems(divisionIdValues);
    }

    public void setDisplayPaymentInstructions(boolean value)
    {
        super.setDisplayPaymentInstructions(value);

        // Visibility and managed are set together, so a hidden heading also takes no layout space.
        transactionbankaccountheading.setVisible(value);
        transactionbankaccountheading.setManaged(value);
    }

    protected void updateCounterpartyDetailsCounterparty(Counterparty c)
    {
        super.updateCounterpartyDetailsCounterparty(c);
        // Leave lines from the previous counterparty are removed; calculateLeave rebuilds them for
        // the new one.
        leavelinevboxes.getChildren().clear();
    }

    protected Transaction getCounterpartyTransaction() throws Exception
    {
        if (cachedCounterpartyTransaction == null) return null;

        String comboId = getCounterpartyIdentifier();
        String ctId = cachedCounterpartyTransaction.getCounterpartyIdentifier();
        if (comboId == null || comboId.isEmpty() || ctId == null || ctId.isEmpty()) return null;
        // A cache that belongs to a different counterparty than the combo's raises an error. It is
        // thrown outside calculateLeave's try block, so it reaches that method's caller instead of
        // handleError.
        if (!ctId.equals(comboId)) throw new Exception("Error, counterparty details updating");

        return cachedCounterpartyTransaction;
    }

    /**
     * takenQuantities and takenAmounts are keyed by leave category, as are the opening totals, and
     * a missing key counts as 0. leaveCategoryQuantities and leaveCategoryAmounts must already be
     * set, otherwise the lookups fail and the error goes to handleError.
     */
    protected void calculateLeave(HashMap<String, Double> takenQuantities, HashMap<String, Double> takenAmounts) throws Exception
    {
        if (fasLeaveTypes == null) return; // no leave defined
        if (accountObservableList == null || accountObservableList.size() <= 0) return; // no accounts defined
        if (provisionObservableList == null || provisionObservableList.size() <= 0) return; // no provisions defined

        Transaction ct = getCounterpartyTransaction();
        if (ct == null) return; // no transaction with counterparty data to extract leave data from

        Counterparty c = ct.getCounterparty();
        if (c == null) return; // no counterparty in transaction so no leave

        Double normalRate = transactionPaySlipNormalRate.getDouble();
        ArrayList<LeaveEntitlement> les = c.getLeaveEntitlementList();
        if (les == null || les.size() <= 0) return; // no leave entitlements for counterparty
        if (paySlipApplyLeaveQuantity == null) return; // no hours defined
        if (normalRate == null) return; // no rate defined

        try
        {
            for (LeaveEntitlement le : les)
            {
                Transaction ltt = fasLeaveTypes.getLeaveTypeTransaction(le.getLeaveIdentifier());
                if (ltt == null) continue;
                LeaveType lt = ltt.getLeaveType();
                if (lt == null) continue;
                String ai = lt.getLeaveAccountIdentifier();
                String pi = lt.getLeaveProvisionIdentifier();
                String cat = lt.getLeaveCategory();
                // Entitlements whose leave type lacks an account, a provision or a category get no
                // line.
                if (ai == null || ai.isEmpty() || pi == null || pi.isEmpty() || cat == null || cat.isEmpty()) continue;

                Double rate = null;
                String scale = lt.getLeaveAccrualScale();
                if (scale != null)
                {
                    // These scale codes select fixed fractions of the applied quantity, 1/13, 1/26
                    // and 1/60. Any other scale falls back to the accrual rate string, and an
                    // unparsable rate skips the entitlement.
                    if (scale.equals("20")) rate = 1.0/13.0;
                    else if (scale.equals("10")) rate = 1.0/26.0;
                    else if (scale.equals("43333")) rate = 1.0/60.0;
                }
                if (rate == null)
                {
                    String rateStr = lt.getLeaveAccrualRate();
                    if (rateStr != null && !rateStr.isEmpty()) try { rate = Double.parseDouble(rateStr); } catch (Exception e) {}
                }
                if (rate == null) continue;

                // Quantities are negated and rounded to 8 decimals. For example, 38 hours at 1/13
                // gives -2.92307692.
                Double accrualQuantity = Math.round(-paySlipApplyLeaveQuantity * rate * 1E8) / 1E8;
                Double openingBalQty = leaveCategoryQuantities.get(cat); if (openingBalQty == null) openingBalQty = 0.0;
                Double takenQuantity = takenQuantities.get(cat); if (takenQuantity == null) takenQuantity = 0.0;
                // Continuing the example, an opening balance of -10 with nothing taken gives a
                // closing quantity of -12.92307692. At a normal rate of 30 that is a closing
                // amount of -387.69, rounded to cents.
                Double closingQuantity = Math.round((openingBalQty + accrualQuantity + takenQuantity) * 1E8) / 1E8;
                Double closingAmount = Math.round(closingQuantity * normalRate * 100.0) / 100.0;
                Double takenAmount = takenAmounts.get(cat); if (takenAmount == null) takenAmount = 0.0;
                Double openingAmount = leaveCategoryAmounts.get(cat); if (openingAmount == null) openingAmount = 0.0;
                // The accrual amount is whatever remains after taken and opening amounts are
                // removed from the closing amount. With an opening amount of -300 the example
                // gives -87.69, so the parts always add up to the rounded closing amount.
                Double accrualAmount = Math.round((closingAmount - takenAmount - openingAmount) * 100.0) / 100.0;

                PaySlipLeaveLineVBox ll = null;
                for (Node n : leavelinevboxes.getChildren())
                {
                    // The loop does not stop at a match. Every line with this leave identifier
                    // gets the current account and provision, and ll ends up as the last one
                    // found.
                    if (n instanceof PaySlipLeaveLineVBox all)
                    {
                        String li = all.getLineLeaveIdentifier();
                        if (li != null && li.equals(lt.getLeaveIdentifier()))
                        {
                            ll = all;
                            ll.setAccountIdentifier(lt.getLeaveAccountIdentifier());
                            ll.setProvisionIdentifier(lt.getLeaveProvisionIdentifier());
                        }
                    }
                }
                if (ll == null)
                {
                    ll = new PaySlipLeaveLineVBox();
                    ll.setLineLeaveIdentifier(lt.getLeaveIdentifier());
                    ll.setAccountList(accountMap, accountIdValues);
                    ll.setProvisionList(provisionMap, provisionIdValues);
                    ll.setAccountIdentifier(lt.getLeaveAccountIdentifier());
                    ll.setProvisionIdentifier(lt.getLeaveProvisionIdentifier());
                    leavelinevboxes.getChildren().add(ll);
                }
                if (ll != null)
                {
                    ll.setQuantity(accrualQuantity);
                    ll.setProvisionAmount("" + accrualAmount);
                    ll.setProvisionClosingQuantity("" + closingQuantity);
                    ll.setProvisionClosingAmount("" + closingAmount);
                }

                // Calculated lines are never editable, whether new or updated.
                ll.disableZalrotroXBRL();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            handleError("Error when calculating leave accruals: " + e.getMessage());
        }
    }

    /**
     * Opening balances per leave category, in quantity and in amount, that calculateLeave adds
     * accruals and taken values to.
     */
    protected HashMap<String, Double> leaveCategoryQuantities, leaveCategoryAmounts;

    public void setLeaveCategoryTotals(HashMap<String, Double> leaveCategoryQuantities, HashMap<String, Double> leaveCategoryAmounts)
    {
        this.leaveCategoryQuantities = leaveCategoryQuantities;
        this.leaveCategoryAmounts = leaveCategoryAmounts;
    }

    public void addLeaveLine(TransactionLine transactionLine) throws Exception
    {
        PaySlipLeaveLineVBox ll = new PaySlipLeaveLineVBox();
        ll.setAccountList(accountMap, accountIdValues);
        ll.setProvisionList(provisionMap, provisionIdValues);
        leavelinevboxes.getChildren().add(ll);
        if (transactionLine != null)
        {
            ll.setTransactionLine(transactionLine);
            // Setting the leave identifier lets calculateLeave find this line and update it
            // instead of adding a duplicate.
            ll.setLineLeaveIdentifier(transactionLine.getLineLeaveIdentifier());
        }
        ll.disableZalrotroXBRL();
    }

    protected void setTransactionElementInner(Transaction transaction, Transaction batchTransaction, boolean blanklineifnull) throws Exception
    {
        super.setTransactionElementInner(transaction, batchTransaction, blanklineifnull);

        if (transaction == null) divisionComboBox.setZalrotroElementValue(null);
        else
        {
            divisionComboBox.setZalrotroElementValue(transaction.getDivisionIdentifier());
        }
    }

    public void enableZalrotroXBRL()
    {
        super.enableZalrotroXBRL();

        // Leave lines stay disabled after the form is enabled, because their values come only from
        // calculateLeave.
        for (Node n : leavelinevboxes.getChildren()) if (n instanceof PaySlipLeaveLineVBox) ((PaySlipLeaveLineVBox)n).disableZalrotroXBRL();
    }
}
