/*
 * Binds the 2021 employee share scheme pane to its own FXML layout and to a
 * TaxReturnINCDTLS0002EmployeeShareSchemeController. getZalrotroController creates that controller
 * once and caches it in the inherited controller field. setFXMLLoader hands that same instance to
 * the loader, so the fields the FXML injects belong to the controller that is later returned.
 */
package au.com.zalrotro.tr2021;

import au.com.zalrotro.tr2020.TaxReturnINCDTLS0001EmployeeShareSchemeTitledPane;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;

import javafx.fxml.FXMLLoader;

@SuppressWarnings("Duplicates")
public class TaxReturnINCDTLS0002EmployeeShareSchemeTitledPane extends TaxReturnINCDTLS0001EmployeeShareSchemeTitledPane {
    public TaxReturnINCDTLS0002EmployeeShareSchemeTitledPane(ErrorDisplay errorDisplay) throws Exception {
        super(errorDisplay);
    }

    @Override
    public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay) {
        if (controller != null) return controller;
        return controller = new TaxReturnINCDTLS0002EmployeeShareSchemeController(errorDisplay);
    }

    @Override
    protected void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnINCDTLS0002EmployeeShareScheme.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(getZalrotroController(errorDisplay));
        fxmlLoader.load();
    }
}
