/*
 * Builds the pay slip super line view from its FXML file, by default with a super line controller.
 * Each method casts the stored controller to that controller type and passes the call through to
 * it.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroController;

public class PaySlipSuperLineVBox extends TransactionLineEditAbstractVBox {

	public PaySlipSuperLineVBox()
	throws Exception {
		this(new PaySlipSuperLineEditController());
	}

	public PaySlipSuperLineVBox(
		ZalrotroController controller
	)
	throws Exception {
		this.controller = controller;

		loadFxml(
			FAS3Desktop.class.getResource("fxml/PaySlipSuperLine.fxml"),
			this,
			controller
		);
	}

	public void setProvisionIdentifier(String provisionIdentifier) {
		((PaySlipSuperLineEditController)controller).setProvisionIdentifier(provisionIdentifier);
	}

	@Override
	public void setAccountIdentifier(String accountIdentifier) {
		((PaySlipSuperLineEditController)controller).setAccountIdentifier(accountIdentifier);
	}

	public void setProvisionAmount(String amountString) {
		((PaySlipSuperLineEditController)controller).setProvisionAmount(amountString);
	}

	/**
	 * Passes through to the controller's inherited clearZalrotroXBRL.
	 */
	public void clearZalrotroXBRL() {
		((PaySlipSuperLineEditController)controller).clearZalrotroXBRL();
	}
}
