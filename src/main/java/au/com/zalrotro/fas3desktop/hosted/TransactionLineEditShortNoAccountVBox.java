/*
 * Row node for no-account lines. It loads the plain no-account FXML from FAS3Desktop's package, by
 * default with a TransactionLineEditShortNoAccountController, and adds no behaviour of its own.
 */
package au.com.zalrotro.fas3desktop.hosted;

import au.com.zalrotro.fas3desktop.FAS3Desktop;
import au.com.zalrotro.fas3desktop.TransactionLineEditAbstractVBox;
import au.com.zalrotro.widget.ZalrotroController;

public class TransactionLineEditShortNoAccountVBox extends TransactionLineEditAbstractVBox {

	public TransactionLineEditShortNoAccountVBox() throws Exception {
		this(new TransactionLineEditShortNoAccountController());
	}
    public TransactionLineEditShortNoAccountVBox(final ZalrotroController controller) throws Exception {
        this.controller = controller;
    	loadFxml(FAS3Desktop.class.getResource("fxml/TransactionLineEditNoAccount.fxml"), this, controller);
    }

}
