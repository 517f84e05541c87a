/*
 * Panel whose overrides bind the layout in taxReturnPTR0012.fxml, found beside this class, to a
 * TaxReturnPTR0012Controller rather than to the controller its parent would create.
 */
package au.com.zalrotro.tr2024;

import au.com.zalrotro.tr2023.TaxReturnPTR0011VBox;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;

import javafx.fxml.FXMLLoader;

public class TaxReturnPTR0012VBox extends TaxReturnPTR0011VBox {

    public TaxReturnPTR0012VBox(ErrorDisplay errorDisplay) throws Exception {
        super(errorDisplay);
    }

    @Override
    public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay) {
        // The errorDisplay argument only matters on the first call; later calls return the cached
        // controller and ignore it.
        if (controller != null) return controller;
        return controller = new TaxReturnPTR0012Controller(errorDisplay);
    }

    @Override
    protected void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnPTR0012.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(getZalrotroController(errorDisplay));
        fxmlLoader.load();
    }

}
