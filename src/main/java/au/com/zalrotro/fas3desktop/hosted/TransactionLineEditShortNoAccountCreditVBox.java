/*
 * Row node for credit no-account lines. It loads the credit no-account FXML from FAS3Desktop's
 * package, by default with a TransactionLineEditShortNoAccountController whose display is not
 * switched to credit here.
 */
package au.com.zalrotro.fas3desktop.hosted;

import au.com.zalrotro.fas3desktop.FAS3Desktop;
import au.com.zalrotro.fas3desktop.TransactionLineEditAbstractVBox;
import au.com.zalrotro.widget.ZalrotroController;

public class TransactionLineEditShortNoAccountCreditVBox extends TransactionLineEditAbstractVBox {

    public TransactionLineEditShortNoAccountCreditVBox() throws Exception {
        this(new TransactionLineEditShortNoAccountController());
    }
    public TransactionLineEditShortNoAccountCreditVBox(final ZalrotroController controller) throws Exception {
        this.controller = controller;
        loadFxml(FAS3Desktop.class.getResource("fxml/TransactionLineEditNoAccountCredit.fxml"), this, controller);
    }

}
