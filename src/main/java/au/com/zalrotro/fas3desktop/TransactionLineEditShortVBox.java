/*
 * Builds the short transaction line editor: fxml/TransactionLineShortEdit.fxml is loaded with this
 * box as root and the controller bound to it. The no-argument form makes a
 * TransactionLineEditShortController.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroController;

import javafx.fxml.FXMLLoader;

public final class TransactionLineEditShortVBox extends TransactionLineEditAbstractVBox {

    public TransactionLineEditShortVBox() throws Exception {
        this(new TransactionLineEditShortController());
    }

    public TransactionLineEditShortVBox(ZalrotroController controller) throws Exception {
        super();
        this.controller = controller;
        FXMLLoader fxmlLoader = new FXMLLoader(FAS3Desktop.class.getResource("fxml/TransactionLineShortEdit.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(controller);
        fxmlLoader.load();
    }

}
