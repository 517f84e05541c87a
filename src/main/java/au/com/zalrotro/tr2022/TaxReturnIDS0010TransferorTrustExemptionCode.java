/*
 * Puts a transferor trust exemption code entry in a titled pane defined by
 * taxReturnIDS0010TransferorTrustExemptionCode.fxml. Construction calls setFXMLLoader, which gets
 * the TaxReturnIDS0010TransferorTrustExemptionCodeController through getZalrotroController, sets
 * this pane as the root and loads the file. addDeleteListener forwards delete handlers to that
 * controller and relies on the cast matching the type created there.
 */
package au.com.zalrotro.tr2022;

import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroTitledPane;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;

/**
 * Class TaxReturnIDS0010TransferorTrustExemptionCode represents a Taxation Returns SmartForm TitledPane,
 * for a TransferorTrustExemptionCode.
 */
public class TaxReturnIDS0010TransferorTrustExemptionCode extends ZalrotroTitledPane {
    public TaxReturnIDS0010TransferorTrustExemptionCode() throws Exception {
        setFXMLLoader();
    }

    @Override
    public ZalrotroController getZalrotroController() {
        // The null check means the controller is created once, however many times the getter is
        // called.
        if (controller != null) return controller;
        return controller=new TaxReturnIDS0010TransferorTrustExemptionCodeController();
    }

    protected void setFXMLLoader() throws Exception {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnIDS0010TransferorTrustExemptionCode.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(getZalrotroController());
        fxmlLoader.load();
    }

    public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {
        ((TaxReturnIDS0010TransferorTrustExemptionCodeController)controller).addDeleteListener(deleteListener);
    }
}
