/*
 * Shows the credit-side transaction line editor without an account field: the box is the root of
 * fxml/TransactionLineEditNoAccountCredit.fxml and the given controller is bound to it. The
 * no-argument form uses a new TransactionLineEditShortNoAccountController.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroController;

import javafx.fxml.FXMLLoader;

public final class TransactionLineEditShortNoAccountCreditVBox extends TransactionLineEditAbstractVBox {

    public TransactionLineEditShortNoAccountCreditVBox() throws Exception {
        this(new TransactionLineEditShortNoAccountController());
    }

    public TransactionLineEditShortNoAccountCreditVBox(ZalrotroController controller) throws Exception {
        super();
        this.controller = controller;
        FXMLLoader fxmlLoader = new FXMLLoader(FAS3Desktop.class.getResource("fxml/TransactionLineEditNoAccountCredit.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(controller);
        fxmlLoader.load();
    }

}
