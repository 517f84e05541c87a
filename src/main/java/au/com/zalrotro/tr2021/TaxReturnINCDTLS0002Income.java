/*
 * Binds the 2021 income statement pane to its FXML layout and to a lazily created
 * TaxReturnINCDTLS0002IncomeController. The controller is cached in the inherited field, so the
 * loader and later callers share one instance.
 */
package au.com.zalrotro.tr2021;

import au.com.zalrotro.tr2020.TaxReturnINCDTLS0001Income;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;

import javafx.fxml.FXMLLoader;

@SuppressWarnings("Duplicates")
public class TaxReturnINCDTLS0002Income extends TaxReturnINCDTLS0001Income {
    public TaxReturnINCDTLS0002Income(ErrorDisplay errorDisplay) throws Exception {
        super(errorDisplay);
    }

    @Override
    public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay) {
        if (controller != null) return controller;
        return controller = new TaxReturnINCDTLS0002IncomeController(errorDisplay);
    }

    @Override
    protected void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnINCDTLS0002Income.fxml"));
        // The root and controller must both be set before load(), because the layout is built into
        // this pane and its fields are injected into the controller.
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(getZalrotroController(errorDisplay));
        fxmlLoader.load();
    }
}
