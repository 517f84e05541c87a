/*
 * Line controller for rows that show a reconciliation amount without an account. Account
 * validation always passes and the BAS change check always reports no change. Lines with a zero
 * amount are left out of the XBRL output, and the reconciliation amount is shown with a sign
 * chosen by the credit flag.
 */
package au.com.zalrotro.fas3desktop.hosted;

import au.com.zalrotro.fas3desktop.TransactionLineEditShortController;
import au.com.zalrotro.trn.TransactionLine;
import au.com.zalrotro.widget.ZalrotroLabelLabelVertical;

import java.util.Set;

import javafx.fxml.FXML;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TransactionLineEditShortNoAccountController extends TransactionLineEditShortController {

    @FXML private ZalrotroLabelLabelVertical reconciliationAmount;
    /**
     * Starts false, so amounts show negated until setReconciliationAmountDisplayAsCredit(true) is
     * called.
     */
    protected boolean isCredit;

    public boolean validateAccount() {
        return true;
    }

    public boolean basChanged(final Set lodgedActivityStatements) {
        return false;
    }

    public void buildZalrotroXBRL(final Document doc, final Element fromelement) throws Exception {
        // Skips output only when the amount control exists and the amount is null or zero; without
        // the control, the line always goes to the parent's builder.
        if (amount != null) {
            Double d = getAmount();
            if ((d == null) || d.equals(0.0)) {
                return;
            }
        }
        super.buildZalrotroXBRL(doc, fromelement);
    }

    /**
     * Reads the credit reconciliation amount and negates it unless isCredit is set, so 25.0 shows
     * as "-25.0" by default and as "25.0" for credit; a null amount gives null.
     */
    protected String getDisplayReconciliationAmount(final TransactionLine aTransactionLine) {
        Double d = aTransactionLine.getCreditReconciliationAmountAsDouble();
        if (d == null) {
            return null;
        } else {
            if (!isCredit) {
                d = -d;
            }
            return d.toString();
        }
    }

    public void setReconciliationAmountDisplayAsCredit(final boolean isCredit) {
        this.isCredit = isCredit;
        // Refreshes the label only when a line is already loaded; otherwise the flag takes effect
        // at the next setTransactionLine.
        if (transactionLine != null) {
            reconciliationAmount.setZalrotroElementValue(getDisplayReconciliationAmount(transactionLine));
        }
    }

    public void setTransactionLine(final TransactionLine aTransactionLine) {
        // doupdate is turned off while the line loads and turned back on only if it was on before,
        // so a caller that had disabled updates keeps them disabled.
        boolean changeback = false;
        if (doupdate) {
            doupdate = false;
            changeback = true;
        }
        super.setTransactionLine(aTransactionLine);
        if (aTransactionLine == null) {
            reconciliationAmount.setZalrotroElementValue(null);
        } else {
            reconciliationAmount.setZalrotroElementValue(getDisplayReconciliationAmount(aTransactionLine));
        }
        if (changeback) {
            doupdate = true;
        }
    }

}
