/*
 * A provision detail view that reuses the PayrollSummary FXML prefix.
 */
package au.com.zalrotro.fas3desktop;

public class PayrollSummaryProvisionDetailController extends IncomeAndExpenditureProvisionDetailController {

    protected String getFXMLPrefix() {
        return "PayrollSummary";
    }
}
