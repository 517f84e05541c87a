/*
 * Sets up a transaction-line editor for pay-slip earnings lines. It hides the time fields from
 * name lookup and, when line defaults are applied, clears provision and leave data and tags the
 * line as earnings. It fills the account picker only with untyped accounts and with earnings,
 * receivable, payable or deduction accounts that have a non-blank name.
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

    // Earnings lines have no start/end times, so the quantity is never derived from them.
    @Override
    protected void startEndDateTimeSetQuantity(Double quantityDouble) {
    }

    @Override
    public ZalrotroController getZalrotroControllerByNameNS(String namespace, String name) {
        // Returning null for the three time names makes lookups by those names find nothing. Every
        // other name, and a null name, falls through to the parent.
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

    @Override
    protected void setTransactionLineDefaults(TransactionLine tl) throws Exception {
        // Wipes every provision and leave value, so none carries over from whatever the incoming
        // line held, before the line is marked as earnings.
        tl.setProvisionQuantity((String)null);
        tl.setProvisionClosingAmount((String)null);
        tl.setProvisionClosingQuantity((String)null);
        tl.setLineLeaveIdentifier((String)null);
        tl.setLineType("earnings");
    }

    @Override
    public void setAccountList(Map<String,Transaction> accountMap, ObservableList<Pair<String,String>> accountObservableList) {
        this.accountMap = accountMap;
        ObservableList<Pair<String,String>>theseAccounts = FXCollections.observableArrayList();
        // A null or empty map leaves the list empty, so when the picker exists it is cleared
        // rather than left showing old items.
        if (accountMap != null && !accountMap.isEmpty()) {
            for (Transaction t : accountMap.values()) {
                String at = t.getAccountPaymentDeductionType();
                // Untyped accounts (null or empty type) pass, as do the four listed types; any
                // other type, for example "leave", is skipped.
                if (at != null && !at.isEmpty() && !at.equals("earnings") && !at.equals("receivable") && !at.equals("payable") && !at.equals("deduction")) {
                    continue;
                }
                String acname = t.getAccountName();
                // Names are trimmed and blank ones dropped, so "  Wages " shows as "Wages" and "
                // " is left out. Each pair uses the account identifier as its key, in the map's
                // iteration order.
                if (acname != null) {
                    acname = acname.trim();
                }
                if (acname != null && !acname.isEmpty()) {
                    theseAccounts.add(new Pair<>(t.getAccountIdentifier(), acname));
                }
            }

        }
        // The picker may not be injected yet. The map is still stored above even when the picker
        // is absent.
        if (account != null) {
            account.setItems(theseAccounts);
        }
    }
}
