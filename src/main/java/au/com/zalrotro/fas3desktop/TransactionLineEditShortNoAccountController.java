/*
 * A short line editor for lines without an account. Account validation always passes and BAS
 * change checks always report false. XBRL output is skipped when the amount is null or zero. It
 * also shows the line's credit reconciliation amount, with its sign flipped when the display is
 * not set to credit.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.TransactionLine;
import au.com.zalrotro.widget.ZalrotroLabelLabelVertical;

import java.util.Set;

import javafx.fxml.FXML;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TransactionLineEditShortNoAccountController extends TransactionLineEditShortController {

	@FXML
	private ZalrotroLabelLabelVertical reconciliationAmount;
	
	/**
	 * Sets the sign of the displayed reconciliation amount: true shows the credit value as stored,
	 * and false shows it negated.
	 */
	protected boolean isCredit;

	@Override
	public boolean validateAccount() {
		return true;
	}

	@Override
	public boolean basChanged(Set lodgedActivityStatements) {
		return false;
	}

	@Override
	public void buildZalrotroXBRL(Document resultDoc, Element resultElement) throws Exception {
		// When the amount widget exists, a null or zero amount writes nothing. Without the widget
		// the base output always runs.
		if(amount!=null) {
			Double amountValue = getAmount();
			if(amountValue==null) {
				return;
			}
			if(amountValue.equals(0.0)) {
				return;
			}
		}
		super.buildZalrotroXBRL(resultDoc, resultElement);
	}

	protected String getDisplayReconciliationAmount(TransactionLine aTransactionLine) {
		Double reconciliation = aTransactionLine.getCreditReconciliationAmountAsDouble();
		if(reconciliation==null) {
			return null;
		}
		// Example: a credit reconciliation of 25.0 is shown as "-25.0" when isCredit is false.
		if(!isCredit) {
			reconciliation = -reconciliation;
		}
		return reconciliation.toString();
	}
	
	@Override
	public void setReconciliationAmountDisplayAsCredit(boolean isCredit) {
		this.isCredit = isCredit;
		// Before any line is loaded, only the flag is stored and the value appears at the next
		// setTransactionLine.
		if(transactionLine!=null) {
			reconciliationAmount.setZalrotroElementValue(getDisplayReconciliationAmount(transactionLine));
		}
	}
	
	@Override
	public void setTransactionLine(TransactionLine aTransactionLine) {
		// doupdate is switched back on only if it was on at entry, so a call made while a caller
		// has updates off leaves them off.
		boolean changeback = false;
		if(doupdate) {
			doupdate = false;
			changeback = true;
		}
		super.setTransactionLine(aTransactionLine);
		if(aTransactionLine==null) {
			reconciliationAmount.setZalrotroElementValue(null);
		} else {
			reconciliationAmount.setZalrotroElementValue(getDisplayReconciliationAmount(aTransactionLine));
		}
		if(changeback) {
			doupdate = true;
		}
	}
}
