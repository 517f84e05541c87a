/*
 * Shows one deduction entry by writing its type code and amount into FXML-injected labels; each
 * setter needs loading to have finished first.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroBranchController;
import au.com.zalrotro.widget.ZalrotroLabelLabel;

import javafx.fxml.FXML;

public class PEE0003DeductionController extends ZalrotroBranchController {
	
	@FXML
	protected ZalrotroLabelPAYGWDeductionTypeCodeLabel TypeC;
	
	@FXML
	protected ZalrotroLabelLabel A;

	public void setTypeC(String value) {
		TypeC.setZalrotroElementValue(value);
	}
	
	public void setA(String value) {
		A.setZalrotroElementValue(value);
	}
	
	
}
