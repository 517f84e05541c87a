/*
 * Adapts transaction-line editing to pay-slip earnings lines. It hides the start, end and break
 * time controllers, clears the provision and leave fields on new lines and marks them as earnings,
 * and limits the account choices to earnings-related payment deduction types.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.trn.TransactionLine;
import au.com.zalrotro.widget.ZalrotroController;

import java.util.Map;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

public class PaySlipEarningsLineEditController extends TransactionLineEditController {

    /**
     * This override is empty, so earnings lines never derive a quantity from start and end times.
     */
    protected void startEndDateTimeSetQuantity(Double quantityDouble) {
    }

    /**
     * Returning null for the three time-related names means callers get no controller for those
     * fields, while every other name falls through to the parent lookup.
     */
    public ZalrotroController getZalrotroControllerByNameNS(String namespace, String name) {
        if (name != null) {
            if (name.equals("startDateTime")) {
                return null;
            }
            if (name.equals("endDateTime")) {
                return null;
            }
            if (name.equals("breakTime")) {
                return null;
            }
        }
        return super.getZalrotroControllerByNameNS(namespace, name);
    }

    protected void setTransactionLineDefaults(final TransactionLine tl) throws Exception {
        // The (String) casts select the String overloads when passing null.
        tl.setProvisionQuantity((String) null);
        tl.setProvisionClosingAmount((String) null);
        tl.setProvisionClosingQuantity((String) null);
        tl.setLineLeaveIdentifier((String) null);
        tl.setLineType("earnings");
    }

    /**
     * The full map is kept, but the list shows only accounts whose type is null, empty, earnings,
     * receivable, payable or deduction. For example, an account of type "leave" is left out. A
     * null or empty map still sets an empty list.
     */
    public void setAccountList(Map<String, Transaction> accountMap, ObservableList<Pair<String, String>> accountObservableList) {
        this.accountMap = accountMap;
        ObservableList<Pair<String, String>> theseAccounts = FXCollections.observableArrayList();
        if (accountMap != null && !accountMap.isEmpty()) {
            for (Transaction t : accountMap.values()) {
                String at = t.getAccountPaymentDeductionType();
                if (at == null || at.isEmpty() || at.equals("earnings") || at.equals("receivable") || at.equals("payable") || at.equals("deduction")) {
                    theseAccounts.add(new Pair<String, String>(t.getAccountIdentifier(), t.getAccountName()));
                }
            }
        }
        // The account control may not be injected yet, so the list is assigned only when it
        // exists.
        if (account != null) {
            account.setItems(theseAccounts);
        }
    }
}
