/*
 * Shows a labour hire arrangement payment through the shared PEE0003GrossTaxController, forwarding
 * only that controller's gross and tax withheld setters.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCVBox;

public class PEE0003LabourHireArrangementPaymentVBox extends ZalrotroNCVBox {
	
	public PEE0003LabourHireArrangementPaymentVBox() throws Exception {
		this(new PEE0003GrossTaxController());
	}
	
	/**
	 * A supplied controller must be a PEE0003GrossTaxController or a subclass of it for the casts
	 * to succeed.
	 */
	public PEE0003LabourHireArrangementPaymentVBox(ZalrotroController controller) throws Exception {
		super();
		this.controller = controller;
		loadFxml(FAS3Desktop.class.getResource("fxml/Pee0003LabourHireArrangementPayment.fxml"), this, controller);
	}
	
	public void setGrossA(String value) {
		((PEE0003GrossTaxController)controller).setGrossA(value);
	}

	public void setTaxWithheldA(String value) {
		((PEE0003GrossTaxController)controller).setTaxWithheldA(value);
	}
}
