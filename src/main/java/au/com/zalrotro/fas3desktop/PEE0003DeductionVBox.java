/*
 * Wraps the deduction layout from Pee0003Deduction.fxml in a VBox and forwards each setter to its
 * controller, which defaults to a PEE0003DeductionController.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCVBox;

public class PEE0003DeductionVBox extends ZalrotroNCVBox {
	
	public PEE0003DeductionVBox() throws Exception {
		this(new PEE0003DeductionController());
	}
	
	/**
	 * A supplied controller must be a PEE0003DeductionController, or the setters' casts fail.
	 */
	public PEE0003DeductionVBox(ZalrotroController controller) throws Exception {
		super();
		this.controller = controller;
		loadFxml(FAS3Desktop.class.getResource("fxml/Pee0003Deduction.fxml"), this, controller);
	}

	public void setTypeC(String value) {
		((PEE0003DeductionController)controller).setTypeC(value);
	}
	
	public void setA(String value) {
		((PEE0003DeductionController)controller).setA(value);
	}

}
