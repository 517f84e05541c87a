/*
 * Displays a restructuring event entry in a titled pane loaded from
 * taxReturnIDS0010RestructuringEvent.fxml. A TaxReturnIDS0010RestructuringEventController is
 * created on first request and bound before the load. Once the pane is constructed, it exposes two
 * hooks, a change listener on a string value and delete handlers, and forwards both to that
 * controller. This class declares no model setter.
 */
package au.com.zalrotro.tr2022;

import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroTitledPane;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;

/**
 * Class TaxReturnIDS0010RestructuringEvent represents a Taxation Returns SmartForm TitledPane,
 * for a RestructuringEvent.
 */
public class TaxReturnIDS0010RestructuringEvent extends ZalrotroTitledPane {
    public TaxReturnIDS0010RestructuringEvent() throws Exception {
        setFXMLLoader();
    }

    @Override
    public ZalrotroController getZalrotroController() {
        if (controller != null) return controller;
        return controller=new TaxReturnIDS0010RestructuringEventController();
    }

    protected void setFXMLLoader() throws Exception {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnIDS0010RestructuringEvent.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(getZalrotroController());
        fxmlLoader.load();
    }

    /**
     * This needs the constructor to have finished, since the controller field is set only during
     * loading.
     */
    public void setSingleChangeListener(ChangeListener<String> changeListener) {
        ((TaxReturnIDS0010RestructuringEventController)controller).setSingleChangeListener(changeListener);
    }

    public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {
        ((TaxReturnIDS0010RestructuringEventController)controller).addDeleteListener(deleteListener);
    }
}
