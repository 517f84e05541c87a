/*
 * Wraps the termination payment layout from Pee0003EmploymentTerminationPayment.fxml in a VBox and
 * forwards each setter, plus getTypeC, to its controller. That controller is a
 * PEE0003EmploymentTerminationPaymentController unless another is supplied. The box stores no
 * values itself, so reading the type code goes back through the controller's label.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCVBox;

public class PEE0003EmploymentTerminationPaymentVBox extends ZalrotroNCVBox {
	
	public PEE0003EmploymentTerminationPaymentVBox() throws Exception {
		this(new PEE0003EmploymentTerminationPaymentController());
	}
	
	/**
	 * The controller is assigned before loadFxml is called. Every forwarding method casts it to
	 * PEE0003EmploymentTerminationPaymentController, so a supplied controller of another type
	 * fails on first use.
	 */
	public PEE0003EmploymentTerminationPaymentVBox(ZalrotroController controller) throws Exception {
		super();
		this.controller = controller;
		loadFxml(FAS3Desktop.class.getResource("fxml/Pee0003EmploymentTerminationPayment.fxml"), this, controller);
	}

	public void setPaymentRecordPaymentEffectiveD(String value) {
		((PEE0003EmploymentTerminationPaymentController)controller).setPaymentRecordPaymentEffectiveD(value);
	}
	
	public void setSuperETPTaxableComponentTotalA(String value) {
		((PEE0003EmploymentTerminationPaymentController)controller).setSuperETPTaxableComponentTotalA(value);
	}
	
	public void setSuperannuationTaxFreeComponentA(String value) {
		((PEE0003EmploymentTerminationPaymentController)controller).setSuperannuationTaxFreeComponentA(value);
	}
	
	public void setTypeC(String value) {
		((PEE0003EmploymentTerminationPaymentController)controller).setTypeC(value);
	}

	public String getTypeC() {
		return ((PEE0003EmploymentTerminationPaymentController)controller).getTypeC();
	}
		
	public void setTaxWithheldA(String value) {
		((PEE0003EmploymentTerminationPaymentController)controller).setTaxWithheldA(value);
	}
}
