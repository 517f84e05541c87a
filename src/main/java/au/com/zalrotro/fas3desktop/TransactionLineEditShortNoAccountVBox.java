/*
 * Shows the transaction line editor without an account field, loaded from
 * hosted/fxml/TransactionLineEditNoAccount.fxml with this box as root and the given controller
 * bound to it. setReconciliationAmountDisplayAsCredit is passed through to that controller.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroController;

import javafx.fxml.FXMLLoader;

public final class TransactionLineEditShortNoAccountVBox extends TransactionLineEditAbstractVBox {

    public TransactionLineEditShortNoAccountVBox() throws Exception {
        this(new TransactionLineEditShortNoAccountController());
    }

    public TransactionLineEditShortNoAccountVBox(ZalrotroController controller) throws Exception {
        super();
        this.controller = controller;
        // This editor's FXML is looked up under hosted/fxml, not under fxml like the other editor
        // boxes here.
        FXMLLoader fxmlLoader = new FXMLLoader(FAS3Desktop.class.getResource("hosted/fxml/TransactionLineEditNoAccount.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(controller);
        fxmlLoader.load();
    }

    // ------------- Controller methods
    
    @Override
    public void setReconciliationAmountDisplayAsCredit(boolean isCredit) {
        // Assumes the controller is a TransactionLineEditShortNoAccountController; any other
        // ZalrotroController given to the second constructor makes this cast throw
        // ClassCastException.
        TransactionLineEditShortNoAccountController editController = (TransactionLineEditShortNoAccountController)controller;
        editController.setReconciliationAmountDisplayAsCredit(isCredit);
    }
}
