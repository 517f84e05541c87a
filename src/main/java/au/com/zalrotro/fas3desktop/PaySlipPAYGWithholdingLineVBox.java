/*
 * Builds the pay slip PAYG withholding line view from its FXML file, by default with a tax line
 * controller; both setters cast the stored controller to that type, so any other controller passed
 * to the second constructor fails with a ClassCastException when a setter is called.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroController;

public class PaySlipPAYGWithholdingLineVBox extends TransactionLineEditAbstractVBox {

	public PaySlipPAYGWithholdingLineVBox()
	throws Exception {
		this(new PaySlipTaxLineEditController());
	}

	public PaySlipPAYGWithholdingLineVBox(
		ZalrotroController controller
	)
	throws Exception {
		this.controller = controller;

		loadFxml(
			FAS3Desktop.class.getResource("fxml/PaySlipPAYGWithholdingLine.fxml"),
			this,
			controller
		);
	}

	public void setAmount(String amountString) {
		((PaySlipTaxLineEditController)controller).setAmount(amountString);
	}

	public void setProvisionIdentifier(String provisionIdentifier) {
		((PaySlipTaxLineEditController)controller).setProvisionIdentifier(provisionIdentifier);
	}
}
