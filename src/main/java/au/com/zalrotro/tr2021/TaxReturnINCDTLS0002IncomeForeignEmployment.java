/*
 * Binds the 2021 foreign employment pane to its FXML layout and to a
 * TaxReturnINCDTLS0002IncomeForeignEmploymentController. That controller is created once and
 * cached, and the same instance is given to the FXML loader.
 */
package au.com.zalrotro.tr2021;

import au.com.zalrotro.tr2020.TaxReturnINCDTLS0001IncomeForeignEmployment;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;

import javafx.fxml.FXMLLoader;

@SuppressWarnings("Duplicates")
public class TaxReturnINCDTLS0002IncomeForeignEmployment extends TaxReturnINCDTLS0001IncomeForeignEmployment {
    public TaxReturnINCDTLS0002IncomeForeignEmployment(ErrorDisplay errorDisplay) throws Exception {
        super(errorDisplay);
    }

    @Override
    public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay) {
        if (controller != null) return controller;
        return controller = new TaxReturnINCDTLS0002IncomeForeignEmploymentController(errorDisplay);
    }

    @Override
    protected void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnINCDTLS0002IncomeForeignEmployment.fxml"));
        fxmlLoader.setRoot(this);
        // Passing the controller before load() lets the loader inject the layout's fields into it.
        fxmlLoader.setController(getZalrotroController(errorDisplay));
        fxmlLoader.load();
    }
}
