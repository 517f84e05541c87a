/*
 * The top-level 2023 income details view. getZalrotroController creates and caches a
 * TaxReturnINCDTLS0004Controller, so adding interest makes 2023 rows under the 20-row cap.
 * setFXMLLoader binds that controller to taxReturnINCDTLS0004.fxml, with this VBox as root.
 */
package au.com.zalrotro.tr2023;

import au.com.zalrotro.tr2022.TaxReturnINCDTLS0003VBox;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;

import javafx.fxml.FXMLLoader;

public class TaxReturnINCDTLS0004VBox extends TaxReturnINCDTLS0003VBox {
    public TaxReturnINCDTLS0004VBox(ErrorDisplay e) throws Exception {
        super(e);
    }

    public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay) {
        if (controller != null) {return controller;} else {
            return controller = new TaxReturnINCDTLS0004Controller(errorDisplay);
        }
    }

    protected void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnINCDTLS0004.fxml"));
        fxmlLoader.setRoot(this);
        // The controller is set before load so the file's @FXML fields and handlers bind to this
        // cached instance.
        fxmlLoader.setController(getZalrotroController(errorDisplay));
        fxmlLoader.load();
    }

}
