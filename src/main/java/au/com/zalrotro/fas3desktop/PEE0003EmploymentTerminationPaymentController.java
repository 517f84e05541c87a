/*
 * Shows one employment termination payment by writing its type code, effective date, tax-free and
 * taxable components and tax withheld into FXML-injected labels. The type code is the only value
 * that is read back, and getTypeC returns whatever the type-code label currently holds.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroBranchController;
import au.com.zalrotro.widget.ZalrotroLabelDateLabel;
import au.com.zalrotro.widget.ZalrotroLabelLabel;

import javafx.fxml.FXML;

public class PEE0003EmploymentTerminationPaymentController extends ZalrotroBranchController {

	@FXML
	protected ZalrotroLabelETPTypeCodeLabel TypeC;
	
	@FXML
	protected ZalrotroLabelDateLabel PaymentRecordPaymentEffectiveD;
	
	@FXML
	protected ZalrotroLabelLabel SuperannuationTaxFreeComponentA;
	
	@FXML
	protected ZalrotroLabelLabel SuperETPTaxableComponentTotalA;
	
	@FXML
	protected ZalrotroLabelLabel TaxWithheldA;

	public void setTypeC(String value) {
		TypeC.setZalrotroElementValue(value);
	}
	
	/**
	 * Reads from the label rather than from a separate field, so the label is the only store of
	 * the type code.
	 */
	public String getTypeC() {
		return TypeC.getZalrotroElementValue();
	}
	
	public void setPaymentRecordPaymentEffectiveD(String value) {
		PaymentRecordPaymentEffectiveD.setZalrotroElementValue(value);
	}
	
	public void setSuperannuationTaxFreeComponentA(String value) {
		SuperannuationTaxFreeComponentA.setZalrotroElementValue(value);
	}
	
	public void setSuperETPTaxableComponentTotalA(String value) {
		SuperETPTaxableComponentTotalA.setZalrotroElementValue(value);
	}
	
	public void setTaxWithheldA(String value) {
		TaxWithheldA.setZalrotroElementValue(value);
	}
	
}
