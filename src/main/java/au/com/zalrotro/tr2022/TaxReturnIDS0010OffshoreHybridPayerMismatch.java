/*
 * Provides the titled pane for an offshore hybrid payer mismatch entry, defined by
 * taxReturnIDS0010OffshoreHybridPayerMismatch.fxml. The constructor loads that layout with the
 * pane as the root and a TaxReturnIDS0010OffshoreHybridPayerMismatchController attached. It
 * creates the controller only if the inherited field is still empty. addDeleteListener hands
 * delete handlers to the same controller.
 */
package au.com.zalrotro.tr2022;

import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroTitledPane;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;

/**
 * Class TaxReturnIDS0010OffshoreHybridPayerMismatch represents a Taxation Returns SmartForm TitledPane,
 * for a OffshoreHybridPayerMismatch.
 */
public class TaxReturnIDS0010OffshoreHybridPayerMismatch extends ZalrotroTitledPane {
    public TaxReturnIDS0010OffshoreHybridPayerMismatch() throws Exception {
        setFXMLLoader();
    }

    @Override
    public ZalrotroController getZalrotroController() {
        if (controller != null) return controller;
        return controller=new TaxReturnIDS0010OffshoreHybridPayerMismatchController();
    }

    protected void setFXMLLoader() throws Exception {
        // If the FXML file is absent, the load fails and the constructor throws.
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnIDS0010OffshoreHybridPayerMismatch.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(getZalrotroController());
        fxmlLoader.load();
    }

    public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {
        ((TaxReturnIDS0010OffshoreHybridPayerMismatchController)controller).addDeleteListener(deleteListener);
    }
}
