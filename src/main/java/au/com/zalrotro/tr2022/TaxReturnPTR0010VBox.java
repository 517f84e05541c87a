/*
 * The 2022 partnership return panel, which keeps the 2021 panel's behaviour but uses its own
 * layout file and the PTR0010 controller.
 */
package au.com.zalrotro.tr2022;

import au.com.zalrotro.tr2021.TaxReturnPTR0009VBox;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;

import javafx.fxml.FXMLLoader;

public class TaxReturnPTR0010VBox extends TaxReturnPTR0009VBox {

    public TaxReturnPTR0010VBox(ErrorDisplay errorDisplay) throws Exception {
        super( errorDisplay );
    }

    @Override
    public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay) {
        if (controller != null) return controller;
        return controller = new TaxReturnPTR0010Controller(errorDisplay);
    }

    @Override
    protected void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception {
        // The layout is looked up beside this class, and this panel becomes its root.
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnPTR0010.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(getZalrotroController(errorDisplay));
        fxmlLoader.load();
    }
}
