/*
 * Panel whose overrides load taxReturnSMSF0013.fxml into itself as the root and wire it to a
 * TaxReturnSMSF0013Controller in place of the parent's controller.
 */
package au.com.zalrotro.tr2024;

import au.com.zalrotro.tr2023.TaxReturnSMSF0012VBox;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;

import javafx.fxml.FXMLLoader;

public class TaxReturnSMSF0013VBox extends TaxReturnSMSF0012VBox {

    public TaxReturnSMSF0013VBox(ErrorDisplay errorDisplay) throws Exception {
        super(errorDisplay);
    }

    @Override
    public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay) {
        if (controller != null) return controller;
        return controller = new TaxReturnSMSF0013Controller(errorDisplay);
    }

    @Override
    protected void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnSMSF0013.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(getZalrotroController(errorDisplay));
        // setRoot and setController must come before load, because load uses the root and
        // controller already set on the loader when it builds the layout.
        fxmlLoader.load();
    }

}
