/*
 * Shows an individual non-business payment by writing four amounts into FXML-injected labels. Only
 * the gross amount can be read back, through getGrossA, which returns the label's current string
 * unconverted.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroBranchController;
import au.com.zalrotro.widget.ZalrotroLabelLabel;

import javafx.fxml.FXML;

public class PEE0003IndividualNonBusinessController extends ZalrotroBranchController {

	@FXML
	protected ZalrotroLabelLabel GrossA;
	
	@FXML
	protected ZalrotroLabelLabel CommunityDevelopmentEmploymentProjectA;
	
	@FXML
	protected ZalrotroLabelLabel TaxWithheldA;
	
	@FXML
	protected ZalrotroLabelLabel ExemptForeignEmploymentIncomeA;

	public void setGrossA(String value) {
		GrossA.setZalrotroElementValue(value);
	}
	
	/**
	 * Returns the raw string, with no numeric parsing.
	 */
	public String getGrossA() {
		return GrossA.getZalrotroElementValue();
	}
	
	public void setCommunityDevelopmentEmploymentProjectA(String value) {
		CommunityDevelopmentEmploymentProjectA.setZalrotroElementValue(value);
	}

	public void setTaxWithheldA(String value) {
		TaxWithheldA.setZalrotroElementValue(value);
	}
	
	public void setExemptForeignEmploymentIncomeA(String value) {
		ExemptForeignEmploymentIncomeA.setZalrotroElementValue(value);
	}
	
}
