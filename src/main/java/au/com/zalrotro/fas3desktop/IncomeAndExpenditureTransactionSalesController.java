/*
 * Transaction edit page for sales that keeps the inherited behaviour unchanged.
 */
package au.com.zalrotro.fas3desktop;

public class IncomeAndExpenditureTransactionSalesController extends TransactionEditController {

	public IncomeAndExpenditureTransactionSalesController() throws Exception {
		super();
	}

	@Override
	public void displayPageE() throws Exception {
		super.displayPageE();
	}
	
}
