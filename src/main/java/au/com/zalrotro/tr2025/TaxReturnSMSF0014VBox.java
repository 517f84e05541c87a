/*
 * Swaps in the 2025 fund return layout, taxReturnSMSF0014.fxml, and a TaxReturnSMSF0014Controller
 * created on first request; the rest of the 2024 box's behaviour is inherited.
 */
package au.com.zalrotro.tr2025;

import au.com.zalrotro.tr2024.TaxReturnSMSF0013VBox;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;

import javafx.fxml.FXMLLoader;

public class TaxReturnSMSF0014VBox extends TaxReturnSMSF0013VBox {

    public TaxReturnSMSF0014VBox(ErrorDisplay errorDisplay) throws Exception{
        super(errorDisplay);
    }

    @Override
    public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay) {
        // Reusing the stored controller gives the loader and later callers the same instance.
        if (controller != null) return controller;
        else
            return controller = new TaxReturnSMSF0014Controller(errorDisplay);
    }

    @Override
    protected void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnSMSF0014.fxml"));
        fxmlLoader.setRoot(this);
        // The controller is set before load so the fxml is bound to it.
        fxmlLoader.setController(getZalrotroController(errorDisplay));
        fxmlLoader.load();
    }

}
