/*
 * Wraps the allowance layout in a VBox. It loads Pee0003Allowance.fxml with this box as root and,
 * by default, a PEE0003AllowanceController, then forwards each setter to that controller.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCVBox;

public class PEE0003AllowanceVBox extends ZalrotroNCVBox {

	public PEE0003AllowanceVBox() throws Exception {
		this(new PEE0003AllowanceController());
	}
	
	/**
	 * Any controller may be passed in, but each setter casts it to PEE0003AllowanceController, so
	 * a controller of another type fails with ClassCastException on first use.
	 */
	public PEE0003AllowanceVBox(ZalrotroController controller) throws Exception {
		super();
		this.controller = controller;
		loadFxml(FAS3Desktop.class.getResource("fxml/Pee0003Allowance.fxml"), this, controller);
	}
	
	public void setTypeC(String value) {
		((PEE0003AllowanceController)controller).setTypeC(value);
	}

	public void setOtherAllowanceTypeDe(String value) {
		((PEE0003AllowanceController)controller).setOtherAllowanceTypeDe(value);
	}
	
	public void setIndividualNonBusinessEmploymentAllowancesA(String value) {
		((PEE0003AllowanceController)controller).setIndividualNonBusinessEmploymentAllowancesA(value);
	}
	
}
