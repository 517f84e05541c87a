/*
 * Shows a hub arrangement entry as a titled pane loaded from taxReturnIDS0010HubArrangement.fxml,
 * with this pane as the root. The constructor triggers the load, and getZalrotroController creates
 * the TaxReturnIDS0010HubArrangementController only while the inherited field is still null. This
 * class adds no model setter, and its one public operation beyond construction registers delete
 * handlers on that controller.
 */
package au.com.zalrotro.tr2022;

import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroTitledPane;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;

/**
 * Class TaxReturnIDS0010HubArrangement represents a Taxation Returns SmartForm TitledPane,
 * for a HubArrangement.
 */
public class TaxReturnIDS0010HubArrangement extends ZalrotroTitledPane {
    public TaxReturnIDS0010HubArrangement() throws Exception {
        setFXMLLoader();
    }

    @Override
    public ZalrotroController getZalrotroController() {
        if (controller != null) return controller;
        return controller=new TaxReturnIDS0010HubArrangementController();
    }

    protected void setFXMLLoader() throws Exception {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnIDS0010HubArrangement.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(getZalrotroController());
        fxmlLoader.load();
    }

    /**
     * The cast depends on getZalrotroController having produced this controller type.
     */
    public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {
        ((TaxReturnIDS0010HubArrangementController)controller).addDeleteListener(deleteListener);
    }
}
