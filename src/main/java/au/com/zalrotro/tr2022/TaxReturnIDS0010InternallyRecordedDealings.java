/*
 * Holds an internally recorded dealings entry in a titled pane built from
 * taxReturnIDS0010InternallyRecordedDealings.fxml. The pane and its
 * TaxReturnIDS0010InternallyRecordedDealingsController are tied together during construction. The
 * controller is made on first request and given to the FXMLLoader before the load, with this pane
 * as the root. addDeleteListener forwards delete handlers to that controller.
 */
package au.com.zalrotro.tr2022;

import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroTitledPane;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;

/**
 * Class TaxReturnIDS0010InternallyRecordedDealings represents a Taxation Returns SmartForm TitledPane,
 * for a InternallyRecordedDealings.
 */
public class TaxReturnIDS0010InternallyRecordedDealings extends ZalrotroTitledPane {
    public TaxReturnIDS0010InternallyRecordedDealings() throws Exception {
        setFXMLLoader();
    }

    @Override
    public ZalrotroController getZalrotroController() {
        if (controller != null) return controller;
        return controller=new TaxReturnIDS0010InternallyRecordedDealingsController();
    }

    protected void setFXMLLoader() throws Exception {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnIDS0010InternallyRecordedDealings.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(getZalrotroController());
        fxmlLoader.load();
    }

    /**
     * The cast succeeds because getZalrotroController made this exact controller type during
     * construction.
     */
    public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {
        ((TaxReturnIDS0010InternallyRecordedDealingsController)controller).addDeleteListener(deleteListener);
    }
}
