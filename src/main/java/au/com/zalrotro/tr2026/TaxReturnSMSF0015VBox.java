/*
 * Top-level box for the 2026 fund return. It loads taxReturnSMSF0015.fxml with a
 * TaxReturnSMSF0015Controller, which supplies the 2026 member information handling.
 */
package au.com.zalrotro.tr2026;

import au.com.zalrotro.tr2025.TaxReturnSMSF0014VBox;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;

import javafx.fxml.FXMLLoader;

public class TaxReturnSMSF0015VBox extends TaxReturnSMSF0014VBox {

    public TaxReturnSMSF0015VBox(ErrorDisplay errorDisplay) throws Exception {
        super(errorDisplay);
    }

    @Override
    public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay) {
        if ( controller != null) {
            return controller;
        }
        // Created once and reused. Overriding the factory is what makes the loader below receive
        // the 2026 controller.
        controller = new TaxReturnSMSF0015Controller(errorDisplay);
        return controller;
    }

    @Override
    protected void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnSMSF0015.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(getZalrotroController(errorDisplay));
        fxmlLoader.load();
    }
}
