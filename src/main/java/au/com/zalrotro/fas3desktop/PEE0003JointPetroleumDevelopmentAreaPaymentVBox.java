/*
 * Wraps the joint petroleum development area payment layout from its FXML file in a VBox and
 * forwards the three setters to a PEE0003JointPetroleumDevelopmentAreaPaymentController, which is
 * either created by default or supplied by the caller.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCVBox;

public class PEE0003JointPetroleumDevelopmentAreaPaymentVBox extends ZalrotroNCVBox {

	public PEE0003JointPetroleumDevelopmentAreaPaymentVBox() throws Exception {
		this(new PEE0003JointPetroleumDevelopmentAreaPaymentController());
	}
	
	/**
	 * The controller is stored before loadFxml is called, and each setter casts it to
	 * PEE0003JointPetroleumDevelopmentAreaPaymentController, so a supplied controller must be of
	 * that type.
	 */
	public PEE0003JointPetroleumDevelopmentAreaPaymentVBox(ZalrotroController controller) throws Exception {
		super();
		this.controller = controller;
		loadFxml(FAS3Desktop.class.getResource("fxml/Pee0003JointPetroleumDevelopmentAreaPayment.fxml"), this, controller);
	}

	public void setA(String value) {
		((PEE0003JointPetroleumDevelopmentAreaPaymentController)controller).setA(value);
	}
	
	public void setForeignWithholdingA(String value) {
		((PEE0003JointPetroleumDevelopmentAreaPaymentController)controller).setForeignWithholdingA(value);
	}

	public void setTaxWithheldA(String value) {
		((PEE0003JointPetroleumDevelopmentAreaPaymentController)controller).setTaxWithheldA(value);
	}

}
