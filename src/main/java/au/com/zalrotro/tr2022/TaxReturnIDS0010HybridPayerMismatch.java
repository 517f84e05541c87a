/*
 * Gives a hybrid payer mismatch entry its own titled pane, laid out by
 * taxReturnIDS0010HybridPayerMismatch.fxml. The constructor runs setFXMLLoader, which fetches the
 * TaxReturnIDS0010HybridPayerMismatchController from getZalrotroController, makes this pane the
 * FXML root and loads the file. Delete handlers added through addDeleteListener go to that
 * controller.
 */
package au.com.zalrotro.tr2022;

import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroTitledPane;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;

/**
 * Class TaxReturnIDS0010HybridPayerMismatch represents a Taxation Returns SmartForm TitledPane,
 * for a HybridPayerMismatch.
 */
public class TaxReturnIDS0010HybridPayerMismatch extends ZalrotroTitledPane {
    public TaxReturnIDS0010HybridPayerMismatch() throws Exception {
        setFXMLLoader();
    }

    @Override
    public ZalrotroController getZalrotroController() {
        // Returning the existing instance keeps the controller that the FXML was bound to.
        if (controller != null) return controller;
        return controller=new TaxReturnIDS0010HybridPayerMismatchController();
    }

    protected void setFXMLLoader() throws Exception {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnIDS0010HybridPayerMismatch.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(getZalrotroController());
        fxmlLoader.load();
    }

    public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {
        ((TaxReturnIDS0010HybridPayerMismatchController)controller).addDeleteListener(deleteListener);
    }
}
