package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.TransactionLine;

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
		// No change listener is attached to these rows, unlike the short form, so line edits do
		// not call calculateTotals.
		TransactionLineEditShortFuelTaxCreditVBox tlv = new TransactionLineEditShortFuelTaxCreditVBox();
		transactionlinevboxes.getChildren().add(tlv);
		tlv.setAccountList(accountMap,accountIdValues);
		tlv.setProvisionList(provisionMap,provisionIdValues);
		if (transactionLine != null)
			tlv.setTransactionLine(transactionLine);
		return tlv;
	}
}
