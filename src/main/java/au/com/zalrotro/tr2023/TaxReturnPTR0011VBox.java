/*
 * The 2023 PTR view. getZalrotroController creates and caches a TaxReturnPTR0011Controller, which
 * builds PTR0011 models. setFXMLLoader binds that controller to taxReturnPTR0011.fxml with this
 * VBox as root. Later calls return the cached controller and ignore their ErrorDisplay.
 */
package au.com.zalrotro.tr2023;

import au.com.zalrotro.tr2022.TaxReturnPTR0010VBox;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;

import javafx.fxml.FXMLLoader;

public class TaxReturnPTR0011VBox  extends TaxReturnPTR0010VBox {
    public TaxReturnPTR0011VBox(ErrorDisplay e) throws Exception {
        super(e);
    }

    public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay) {
        if (controller != null) {return controller;} else {
            return controller = new TaxReturnPTR0011Controller(errorDisplay);
        }
    }

    @Override
    protected void setFXMLLoader(ErrorDisplay e) throws Exception {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnPTR0011.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(getZalrotroController(e));
        fxmlLoader.load();
    }

}
