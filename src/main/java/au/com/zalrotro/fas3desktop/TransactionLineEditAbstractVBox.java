/*
 * Exposes a transaction line editor's controller through its VBox: every method casts the
 * inherited controller to TransactionLineEditController and forwards the call, handing back the
 * controller's result or exception unchanged. No line state is kept here, so the box only works
 * once its controller is a TransactionLineEditController; any other controller makes each call
 * throw ClassCastException. The form controllers call setAccountList and setProvisionList before
 * setTransactionLine and then register a single change listener.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.trn.TransactionLine;
import au.com.zalrotro.widget.ZalrotroNCVBox;

import java.util.Map;
import java.util.Set;

import javafx.beans.value.ChangeListener;
import javafx.collections.ObservableList;
import javafx.util.Pair;

public abstract class TransactionLineEditAbstractVBox extends ZalrotroNCVBox
{
	/**
	 * The form controllers pass the same map and observable list to every line box they add, so
	 * all lines choose from one shared provision list.
	 */
	public void setProvisionList(Map<String,Transaction> provisionMap,
			ObservableList<Pair<String,String>> provisionObservableList)
	{
		((TransactionLineEditController)controller).setProvisionList(provisionMap, provisionObservableList);
	}

	/**
	 * Same sharing as setProvisionList, for accounts; the form controllers set it before
	 * setTransactionLine.
	 */
	public void setAccountList(Map<String,Transaction> accountMap,ObservableList<Pair<String,String>> accountObservableList)
	{
		((TransactionLineEditController)controller).setAccountList(accountMap,accountObservableList);
	}

	/**
	 * The form controllers only call this with a non-null line; a new blank line box skips it.
	 */
	public void setTransactionLine(TransactionLine transactionLine)
	{
		((TransactionLineEditController)controller).setTransactionLine(transactionLine);
	}

	// Updates the activity statement number in the line editor.
	public void setActivityStatementNumber(String asNumber) throws Exception
	{
		((TransactionLineEditController)controller).setActivityStatementNumber(asNumber);
	}

	// Same as setActivityStatementNumber but for TPAR
	public void setTPARNumber(String tparNumber) throws Exception
	{
		((TransactionLineEditController)controller).setTPARNumber(tparNumber);
	}

	// Same as setActivityStatementNumber but for Super Contribution
	public void setCounterpartySuperContributionIdentifier(String cscIdentifier) throws Exception
	{
		((TransactionLineEditController)controller).setCounterpartySuperContributionIdentifier(cscIdentifier);
	}

	public String getActivityStatementNumber()
	{
		return ((TransactionLineEditController)controller).getActivityStatementNumber();
	}

	public Double getAmount()
	{
		return ((TransactionLineEditController)controller).getAmount();
	}

	public Double getProvisionAmount()
	{
		return ((TransactionLineEditController)controller).getProvisionAmount();
	}

	public Double getProvisionQuantity()
	{
		return ((TransactionLineEditController)controller).getProvisionQuantity();
	}

	public Double getQuantity()
	{
		return ((TransactionLineEditController)controller).getQuantity();
	}

	/**
	 * The setter declares Exception, unlike getQuantity, because the controller's setter does.
	 */
	public void setQuantity(Double value) throws Exception
	{
		((TransactionLineEditController)controller).setQuantity(value);
	}

	public Transaction getProvisionTransaction()
	{
		return ((TransactionLineEditController)controller).getProvisionTransaction();
	}

	public Transaction getAccountTransaction()
	{
		return ((TransactionLineEditController)controller).getAccountTransaction();
	}

	public String getAccountIdentifier()
	{
		return ((TransactionLineEditController)controller).getAccountIdentifier();
	}

	public void setAccountIdentifier(String value) throws Exception
	{
		((TransactionLineEditController)controller).setAccountIdentifier(value);
	}

	/**
	 * The form controllers register one listener here that calls calculateTotals, so editing any
	 * line refreshes the form totals.
	 */
	public void setSingleChangeListener(ChangeListener<TransactionLine> changeListener)
	{
		((TransactionLineEditController)controller).setSingleChangeListener(changeListener);
	}

	public boolean getSelectValue()
	{
		return ((TransactionLineEditController)controller).getSelectValue();
	}

	/**
	 * Both arguments go straight to the controller; this box does not interpret doThisUpdate.
	 */
	public void setNormalRate(Double normalRate,boolean doThisUpdate)
	{
		((TransactionLineEditController)controller).setNormalRate(normalRate, doThisUpdate);
	}

	/**
	 * The raw Set of lodged activity statements is passed through unchecked; the second overload
	 * also hands over a provision XBRL object.
	 */
	public boolean basChanged(Set lodgedActivityStatements)
	{
		return ((TransactionLineEditController)controller).basChanged(lodgedActivityStatements);
	}

	public boolean basChanged(Set lodgedActivityStatements,ZalrotroTrnXBRL provisionXBRL)
	{
		return ((TransactionLineEditController)controller).basChanged(lodgedActivityStatements,provisionXBRL);
	}

	public boolean tparChanged()
	{
		return ((TransactionLineEditController)controller).tparChanged();
	}
	
	public boolean superContributionChanged()
	{
		return ((TransactionLineEditController)controller).superContributionChanged();
	}
	
	/**
	 * Named differently from the controller call: the result is whatever the controller's
	 * validateAccount returns.
	 */
	public boolean hasAccount()
	{
		return ((TransactionLineEditController)controller).validateAccount();
	}
	
	/*
	 * Reconciliation number
	 */
	public String getReconciliationNumber()
	{
		return ((TransactionLineEditController)controller).getReconciliationNumber();
	}
	
	/**
	 * Both clear methods declare Exception, so callers must handle failures thrown by the
	 * controller.
	 */
	public void clearReconciliationNumber() throws Exception
	{
		((TransactionLineEditController)controller).clearReconciliationNumber();
	}
	
	public void clearProvisionReconciliationNumber() throws Exception
	{
		((TransactionLineEditController)controller).clearProvisionReconciliationNumber();
	}
	
	public void unlinkTransactionLine()
	{
		((TransactionLineEditController)controller).unlinkTransactionLine();
	}

	public void setReconciliationAmountDisplayAsCredit(boolean isCredit)
	{
		((TransactionLineEditController)controller).setReconciliationAmountDisplayAsCredit(isCredit);
	}
}
