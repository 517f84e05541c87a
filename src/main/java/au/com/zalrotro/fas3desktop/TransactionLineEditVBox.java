/*
 * Builds the full transaction line editor from fxml/TransactionLineEdit.fxml through the inherited
 * loadFxml, using the given controller or a new TransactionLineEditController.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroController;

public final class TransactionLineEditVBox extends TransactionLineEditAbstractVBox {

    public TransactionLineEditVBox() throws Exception {
        this(new TransactionLineEditController());
    }

    public TransactionLineEditVBox(ZalrotroController controller) throws Exception {
        super();
        this.controller = controller;
        loadFxml(FAS3Desktop.class.getResource("fxml/TransactionLineEdit.fxml"), this, controller);
    }

}
