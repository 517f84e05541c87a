/*
 * Adds one short-form line editor to the transaction form: a new line box is appended to the line
 * container, given the form's shared account and provision lists, filled from an existing line if
 * one is passed, and wired so each change recalculates the form totals.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.TransactionLine;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

public class TransactionEditShortFormController extends TransactionEditFormController
{
	@Override
	public TransactionLineEditAbstractVBox addTransactionLine(TransactionLine transactionLine) throws Exception
	{
		TransactionLineEditShortVBox tlv = new TransactionLineEditShortVBox();
		transactionlinevboxes.getChildren().add(tlv);
		tlv.setAccountList(accountMap,accountIdValues);
		tlv.setProvisionList(provisionMap,provisionIdValues);
		if (transactionLine != null)
			tlv.setTransactionLine(transactionLine);
		tlv.setSingleChangeListener(new ChangeListener<TransactionLine>()
		{
			@Override
			public void changed(ObservableValue<? extends TransactionLine> observable, TransactionLine oldValue,
					TransactionLine newValue)
			{
				calculateTotals();
			}
		});
		return tlv;
	}
}
