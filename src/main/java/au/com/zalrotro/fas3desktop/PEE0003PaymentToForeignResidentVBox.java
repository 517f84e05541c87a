/*
 * Wraps the payment to foreign resident layout in a final VBox and forwards the gross, foreign
 * withholding and tax withheld setters to a PEE0003PaymentToForeignResidentController.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCVBox;

public final class PEE0003PaymentToForeignResidentVBox extends ZalrotroNCVBox {

	public PEE0003PaymentToForeignResidentVBox() throws Exception {
		this(new PEE0003PaymentToForeignResidentController());
	}
	
	/**
	 * A supplied controller must be a PEE0003PaymentToForeignResidentController for these casts to
	 * work.
	 */
	public PEE0003PaymentToForeignResidentVBox(ZalrotroController controller) throws Exception {
		super();
		this.controller = controller;
		loadFxml(FAS3Desktop.class.getResource("fxml/Pee0003PaymentToForeignResident.fxml"), this, controller);
	}
	
	/**
	 * setGrossA and setTaxWithheldA reach the methods inherited from PEE0003GrossTaxController
	 * through this cast.
	 */
	public void setGrossA(String value) {
		((PEE0003PaymentToForeignResidentController)controller).setGrossA(value);
	}
	
	public void setForeignWithholdingA(String value) {
		((PEE0003PaymentToForeignResidentController)controller).setForeignWithholdingA(value);
	}
	
	public void setTaxWithheldA(String value) {
		((PEE0003PaymentToForeignResidentController)controller).setTaxWithheldA(value);
	}

}
