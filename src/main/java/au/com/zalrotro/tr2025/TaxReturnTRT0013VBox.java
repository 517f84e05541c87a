/*
 * Swaps in taxReturnTRT0013.fxml and a TaxReturnTRT0013Controller for the 2024 trust return box,
 * so all other inherited behaviour runs against the 2025 controller.
 */
package au.com.zalrotro.tr2025;

import au.com.zalrotro.tr2024.TaxReturnTRT0012VBox;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;

import javafx.fxml.FXMLLoader;

public class TaxReturnTRT0013VBox extends TaxReturnTRT0012VBox {

    public TaxReturnTRT0013VBox(ErrorDisplay errorDisplay) throws Exception{
        super(errorDisplay);
    }

    @Override
    public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay) {
        // An existing controller is returned unchanged, so one instance serves both fxml loading
        // and later calls.
        if (controller != null) return controller;
        else
            return controller = new TaxReturnTRT0013Controller(errorDisplay);
    }

    @Override
    protected void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnTRT0013.fxml"));
        // The fxml root is this box itself.
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(getZalrotroController(errorDisplay));
        fxmlLoader.load();
    }

}
