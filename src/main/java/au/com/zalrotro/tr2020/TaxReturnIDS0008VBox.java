/*
 * Shows the IDS0008 form as a subclass of the TaxReturnIDS0007VBox screen. The controller is built
 * once and cached in the inherited controller field. setFXMLLoader binds that controller to
 * taxReturnIDS0008.fxml with this box as root, and setModel hands an IDS0008 model to the same
 * controller.
 */
package au.com.zalrotro.tr2020;

import au.com.zalrotro.tr2019.TaxReturnIDS0007VBox;
import au.com.zalrotro.trn.IDS0008;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;

import javafx.fxml.FXMLLoader;

public class TaxReturnIDS0008VBox extends TaxReturnIDS0007VBox {

    public TaxReturnIDS0008VBox(ErrorDisplay _errorDisplay) throws Exception {
        super(_errorDisplay);
    }

    @Override
    public ZalrotroController getZalrotroController(ErrorDisplay _errorDisplay) {
        // Returning the cached instance keeps the FXML bindings and later setModel calls on one
        // controller object.
        if (controller != null) {
            return controller;
        }
        controller = new TaxReturnIDS0008Controller(_errorDisplay);
        return controller;
    }

    @Override
    protected void setFXMLLoader(ErrorDisplay _errorDisplay) throws Exception {
        FXMLLoader fxmlLoader  = new FXMLLoader(this.getClass().getResource("taxReturnIDS0008.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(getZalrotroController(_errorDisplay));
        fxmlLoader.load();
    }

    public void setModel(IDS0008 ids0008) throws Exception {
        ((TaxReturnIDS0008Controller)controller).setModel(ids0008);
    }
}
