/*
 * Reuses the income and expenditure account detail controller, changing only the FXML prefix it
 * reports to "PayrollSummary".
 */
package au.com.zalrotro.fas3desktop;

public class PayrollSummaryAccountDetailController
extends IncomeAndExpenditureAccountDetailController {

	@Override
	protected String getFXMLPrefix() {
		return "PayrollSummary";
	}
}
