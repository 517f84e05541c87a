/*
 * A receive-money edit screen for the balance sheet, with both page prefix and account type set to
 * "BalanceSheet".
 */
package au.com.zalrotro.fas3desktop.hosted;

public class BalanceSheetTransactionSalesController extends TransactionEditReceiveMoneyController {
	public BalanceSheetTransactionSalesController() throws Exception {
		super();
	}

	@Override
	protected String getFXMLPrefix() {
		return "BalanceSheet";
	}
	
	@Override
	protected String getAccountType() {
		return "BalanceSheet";
	}

}
