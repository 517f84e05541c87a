/*
 * Ties the 2025 individual return screen to taxReturnIITR0012.fxml and a lazily created
 * TaxReturnIITR0012Controller, and forwards INCDTLS0006 details to that controller.
 */
package au.com.zalrotro.tr2025;

import au.com.zalrotro.tr2024.TaxReturnIITR0011VBox;
import au.com.zalrotro.trn.INCDTLS0006;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;

import javafx.fxml.FXMLLoader;

public class TaxReturnIITR0012VBox extends TaxReturnIITR0011VBox {

    public TaxReturnIITR0012VBox(ErrorDisplay errorDisplay) throws Exception {
        super(errorDisplay);
    }

    @Override
    public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay) {
        // An existing controller is reused, so the fxml loader and later callers see one instance.
        if (controller != null) return controller;
        else
            return controller = new TaxReturnIITR0012Controller(errorDisplay);
    }

    @Override
    protected void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnIITR0012.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(getZalrotroController(errorDisplay));
        fxmlLoader.load();
    }

    /**
     * The cast relies on getZalrotroController having created the 2025 controller; any other
     * controller type would throw ClassCastException.
     */
    public void setModelINCDTLS0006(INCDTLS0006 model) throws Exception {
        ((TaxReturnIITR0012Controller) controller).setModelINCDTLS0006(model);
    }

}
