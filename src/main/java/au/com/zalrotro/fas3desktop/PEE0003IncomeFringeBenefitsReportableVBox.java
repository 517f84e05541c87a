/*
 * Wraps the reportable fringe benefits layout in a VBox and forwards both setters to its
 * controller, which is a PEE0003IncomeFringeBenefitsReportableController by default.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCVBox;

public class PEE0003IncomeFringeBenefitsReportableVBox extends ZalrotroNCVBox {

	public PEE0003IncomeFringeBenefitsReportableVBox() throws Exception {
		this(new PEE0003IncomeFringeBenefitsReportableController());
	}
	
	public PEE0003IncomeFringeBenefitsReportableVBox(ZalrotroController controller) throws Exception {
		super();
		this.controller = controller;
		// The resource name has no fxml/ prefix, unlike the other boxes, so it is looked up
		// directly in FAS3Desktop's package.
		loadFxml(FAS3Desktop.class.getResource("pee0003IncomeFringeBenefitsReportable.fxml"), this, controller);
	}

	public void setTaxableIncomeFringeBenefitsReportableA(String value) {
		((PEE0003IncomeFringeBenefitsReportableController)controller)
			.setTaxableIncomeFringeBenefitsReportableA(value);
	}

	public void setExemptIncomeFringeBenefitsReportableA(String value) {
		((PEE0003IncomeFringeBenefitsReportableController)controller)
			.setExemptIncomeFringeBenefitsReportableA(value);
	}
	
}
