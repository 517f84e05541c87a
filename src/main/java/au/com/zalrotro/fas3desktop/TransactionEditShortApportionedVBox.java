/*
 * A transaction edit form box backed by TransactionEditShortApportionedController, loading
 * TransactionEditForm.fxml. Its two apportionment methods cast the controller to that class, so a
 * controller of any other type passed to the second constructor makes them fail.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroController;

public class TransactionEditShortApportionedVBox extends TransactionEditFormVBox{

	public TransactionEditShortApportionedVBox() throws Exception {
		this(new TransactionEditShortApportionedController());
	}

	public TransactionEditShortApportionedVBox(ZalrotroController controller) throws Exception {
		// The controller is assigned before loadFxml so that it is in place when the FXML is
		// loaded with it.
		this.controller = controller;
		this.loadFxml(FAS3Desktop.class.getResource("fxml/TransactionEditForm.fxml"), this, controller);
	}

	public boolean allLinesHaveApportionment() {
		return(((TransactionEditShortApportionedController) this.controller).allLinesHaveApportionment());
	}

	public void setApportionmentRate(Double rate) {
		((TransactionEditShortApportionedController) this.controller).setApportionmentRate(rate);
		return;
	}

}
