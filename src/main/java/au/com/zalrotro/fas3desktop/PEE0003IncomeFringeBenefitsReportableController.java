/*
 * Shows the taxable and exempt reportable fringe benefit amounts by writing each string into its
 * own FXML-injected label. Neither value is read back or checked here.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroBranchController;
import au.com.zalrotro.widget.ZalrotroLabelLabel;

import javafx.fxml.FXML;

public class PEE0003IncomeFringeBenefitsReportableController extends ZalrotroBranchController {

	@FXML
	protected ZalrotroLabelLabel TaxableIncomeFringeBenefitsReportableA;

	@FXML
	protected ZalrotroLabelLabel ExemptIncomeFringeBenefitsReportableA;

	public void setTaxableIncomeFringeBenefitsReportableA(String value) {
		TaxableIncomeFringeBenefitsReportableA.setZalrotroElementValue(value);
	}

	public void setExemptIncomeFringeBenefitsReportableA(String value) {
		ExemptIncomeFringeBenefitsReportableA.setZalrotroElementValue(value);
	}
	
}
