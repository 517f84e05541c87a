/*
 * Builds the SMSF return panel from its FXML layout. The panel is bound to a
 * TaxReturnSMSF0012Controller that is created once with the given error display.
 */
package au.com.zalrotro.tr2023;

import au.com.zalrotro.tr2021.TaxReturnSMSF0011VBox;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;

import javafx.fxml.FXMLLoader;

/*
 * TaxReturnSMSF0012VBox class.
 */
public class TaxReturnSMSF0012VBox extends TaxReturnSMSF0011VBox {

    public TaxReturnSMSF0012VBox(ErrorDisplay errorDisplay) throws Exception {
        super(errorDisplay);
    }

    public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay) {
        // The controller is built lazily and cached. The errorDisplay is used only on the first
        // call, and later calls return the cached controller whatever argument they pass.
        if (controller != null)
            return controller;
        else {
            return controller = new TaxReturnSMSF0012Controller(errorDisplay);
        }
    }

    protected void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception {
        // The loader gets the same cached controller, so FXML fields and handlers bind to the
        // instance that getZalrotroController returns.
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnSMSF0012.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(getZalrotroController(errorDisplay));

        fxmlLoader.load();

    } // setFXMLLoader()

} // TaxReturnSMSF0012VBox
