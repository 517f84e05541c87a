/*
 * One 2022 interest-income row: it loads its own layout file while keeping the 2021 interest row's
 * behaviour and controller type.
 */
package au.com.zalrotro.tr2022;

import au.com.zalrotro.tr2021.TaxReturnINCDTLS0002InterestController;
import au.com.zalrotro.tr2021.TaxReturnINCDTLS0002InterestVBox;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;

import javafx.fxml.FXMLLoader;

public class TaxReturnINCDTLS0003InterestVBox extends TaxReturnINCDTLS0002InterestVBox {

    public TaxReturnINCDTLS0003InterestVBox(ErrorDisplay errorDisplay) throws Exception {
        super(errorDisplay);
    }

    @Override
    public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay) {
        // Caches the controller so the FXML loader and later callers share one instance; the 2022
        // row keeps the 2021 interest controller class.
        if (controller != null) return controller;
        return controller = new TaxReturnINCDTLS0002InterestController(errorDisplay);
    }

    @Override
    protected void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnINCDTLS0003Interest.fxml"));
        // The layout's root element becomes this box, so the loaded nodes fill this row.
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(getZalrotroController(errorDisplay));
        fxmlLoader.load();
    }
}
