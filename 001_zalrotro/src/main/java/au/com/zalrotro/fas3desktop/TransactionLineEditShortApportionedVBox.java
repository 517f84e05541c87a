/*
 * Builds the apportioned editor from TransactionLineEditApportioned.fxml, with this node as root
 * and the given controller, and forwards the apportionment calls to that controller.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroController;

import javafx.fxml.FXMLLoader;

public final class TransactionLineEditShortApportionedVBox extends TransactionLineEditAbstractVBox {

    public TransactionLineEditShortApportionedVBox() throws Exception {
        this(new TransactionLineEditShortApportionedController());
    }

    /**
     * The controller is set before load(), so FXML injection and its initialize() target this
     * controller.
     */
    public TransactionLineEditShortApportionedVBox(ZalrotroController controller) throws Exception {
        this.controller = controller;
        FXMLLoader fxmlLoader = new FXMLLoader(FAS3Desktop.class.getResource("fxml/TransactionLineEditApportioned.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(controller);
        fxmlLoader.load();
    }

    /**
     * Both forwarders cast the controller, so it must be a
     * TransactionLineEditShortApportionedController.
     */
    public boolean hasApportionment() {
        return ((TransactionLineEditShortApportionedController) controller).hasApportionment();
    }

    public void setApportionmentRate(Double rate) {
        ((TransactionLineEditShortApportionedController) controller).setApportionmentRate(rate);
    }

}
