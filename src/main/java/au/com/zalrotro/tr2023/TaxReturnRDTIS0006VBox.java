/*
 * Ties the RDTIS0005 view to 2023. The first getZalrotroController call creates a
 * TaxReturnRDTIS0006Controller and caches it in the inherited controller field. setFXMLLoader
 * loads taxReturnRDTIS0006.fxml with this VBox as root and that controller attached.
 */
package au.com.zalrotro.tr2023;

import au.com.zalrotro.tr2022.TaxReturnRDTIS0005VBox;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;

import javafx.fxml.FXMLLoader;

public class TaxReturnRDTIS0006VBox extends TaxReturnRDTIS0005VBox {

    public TaxReturnRDTIS0006VBox(ErrorDisplay e) throws Exception {
        super(e);
    }

    public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay) {
        if (controller != null) {return controller;} else {
            // Later calls return this cached instance whatever ErrorDisplay they pass.
            return controller = new TaxReturnRDTIS0006Controller(errorDisplay);
        }
    }

    protected void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnRDTIS0006.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(getZalrotroController(errorDisplay));
        fxmlLoader.load();
    }

}
