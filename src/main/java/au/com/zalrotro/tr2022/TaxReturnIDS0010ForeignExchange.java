/*
 * Wraps one foreign exchange entry in a titled pane whose content comes from
 * taxReturnIDS0010ForeignExchange.fxml. Loading happens in the constructor, where
 * getZalrotroController supplies a TaxReturnIDS0010ForeignExchangeController the first time it is
 * asked and the same instance afterwards. setModel and addDeleteListener forward to that
 * controller, so the model and the delete handlers end up on the object the FXML was bound to.
 */
package au.com.zalrotro.tr2022;

import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroTitledPane;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;

/**
 * Class TaxReturnIDS0010ForeignExchange represents a Taxation Returns SmartForm TitledPane,
 * for a ForeignExchange.
 */
public class TaxReturnIDS0010ForeignExchange extends ZalrotroTitledPane {
    public TaxReturnIDS0010ForeignExchange() throws Exception {
        setFXMLLoader();
    }

    @Override
    public ZalrotroController getZalrotroController() {
        if (controller != null) return controller;
        return controller=new TaxReturnIDS0010ForeignExchangeController();
    }

    protected void setFXMLLoader() throws Exception {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnIDS0010ForeignExchange.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(getZalrotroController());
        fxmlLoader.load();
    }

    public void setModel(ZalrotroElement fc) throws Exception {
        ((TaxReturnIDS0010ForeignExchangeController)controller).setModel(fc);
    }

    public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {
        ((TaxReturnIDS0010ForeignExchangeController)controller).addDeleteListener(deleteListener);
    }
}
