/*
 * Shows a gross amount and the tax withheld in two FXML-injected labels; the labour hire box uses
 * this controller directly, and the foreign resident controller extends it.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroBranchController;
import au.com.zalrotro.widget.ZalrotroLabelLabel;

import javafx.fxml.FXML;

public class PEE0003GrossTaxController extends ZalrotroBranchController {
	
	@FXML
	protected ZalrotroLabelLabel GrossA;
	
	@FXML
	protected ZalrotroLabelLabel TaxWithheldA;
	
	public void setGrossA(String value) {
		GrossA.setZalrotroElementValue(value);
	}

	public void setTaxWithheldA(String value) {
		TaxWithheldA.setZalrotroElementValue(value);
	}
	
}
