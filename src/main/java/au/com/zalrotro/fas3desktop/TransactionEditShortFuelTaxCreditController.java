package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.TransactionLine;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

public class TransactionEditShortFuelTaxCreditController extends TransactionEditShortFormController
{
	@Override
	public void initialize()
	{
		/*
		 * The transaction type dropdown list is not shown for this form.
		 */
		super.initialize();
		// The combo is made unmanaged as well as invisible, so it takes no space in the layout.
		transactionTypeCombo.setManaged(false);
		transactionTypeCombo.setVisible(false);
	}

	@Override
	public TransactionLineEditAbstractVBox addTransactionLine(TransactionLine transactionLine) throws Exception
	{
		TransactionLineEditShortFuelTaxCreditVBox tlv = new TransactionLineEditShortFuelTaxCreditVBox();
		transactionlinevboxes.getChildren().add(tlv);
		tlv.setAccountList(accountMap,accountIdValues);
		tlv.setProvisionList(provisionMap,provisionIdValues);
		if (transactionLine != null)
			tlv.setTransactionLine(transactionLine);
		// Every change to this line recalculates the form totals, as in the short form.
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
