/*
 * Presents a hybrid arrangement restructure entry as a titled pane defined by
 * taxReturnIDS0010HybridArrangementRestructure.fxml. Construction loads that file with the pane as
 * the root and a TaxReturnIDS0010HybridArrangementRestructureController as the controller. The
 * controller is created lazily, so the loader and the later cast see one instance.
 * addDeleteListener passes handlers on to that controller.
 */
package au.com.zalrotro.tr2022;

import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroTitledPane;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;

/**
 * Class TaxReturnIDS0010HybridArrangementRestructure represents a Taxation Returns SmartForm TitledPane,
 * for a HybridArrangementRestructure.
 */
public class TaxReturnIDS0010HybridArrangementRestructure extends ZalrotroTitledPane {
    public TaxReturnIDS0010HybridArrangementRestructure() throws Exception {
        // Because loading happens in the constructor, a missing or malformed FXML file shows up as
        // an exception thrown from the constructor.
        setFXMLLoader();
    }

    @Override
    public ZalrotroController getZalrotroController() {
        if (controller != null) return controller;
        return controller=new TaxReturnIDS0010HybridArrangementRestructureController();
    }

    protected void setFXMLLoader() throws Exception {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnIDS0010HybridArrangementRestructure.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(getZalrotroController());
        fxmlLoader.load();
    }

    public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {
        ((TaxReturnIDS0010HybridArrangementRestructureController)controller).addDeleteListener(deleteListener);
    }
}
