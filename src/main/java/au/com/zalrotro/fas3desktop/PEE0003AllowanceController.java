/*
 * Shows one allowance entry by writing its type code, its other-type description and its amount
 * into labels that FXML injects by matching field names.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroBranchController;
import au.com.zalrotro.widget.ZalrotroLabelLabel;

import javafx.fxml.FXML;

public class PEE0003AllowanceController extends ZalrotroBranchController {

	@FXML
	protected ZalrotroLabelPAYGWAllowanceTypeCodeLabel TypeC;
	
	@FXML
	protected ZalrotroLabelLabel OtherAllowanceTypeDe;
	
	@FXML
	protected ZalrotroLabelLabel IndividualNonBusinessEmploymentAllowancesA;

	/**
	 * Each setter assumes that FXML loading has already injected its label; before that, the field
	 * is null.
	 */
	public void setTypeC(String value) {
		TypeC.setZalrotroElementValue(value);
	}
	
	public void setOtherAllowanceTypeDe(String value) {
		OtherAllowanceTypeDe.setZalrotroElementValue(value);
	}
	
	public void setIndividualNonBusinessEmploymentAllowancesA(String value) {
		IndividualNonBusinessEmploymentAllowancesA.setZalrotroElementValue(value);
	}
	
}
