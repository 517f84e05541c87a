/*
 * Gives a 2023 interest income row its layout. setFXMLLoader loads
 * taxReturnINCDTLS0004Interest.fxml with this VBox as root, bound to the controller from
 * getZalrotroController.
 */
package au.com.zalrotro.tr2023;

import au.com.zalrotro.tr2021.TaxReturnINCDTLS0002InterestController;
import au.com.zalrotro.tr2022.TaxReturnINCDTLS0003InterestVBox;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;

import javafx.fxml.FXMLLoader;

public class TaxReturnINCDTLS0004InterestVBox extends TaxReturnINCDTLS0003InterestVBox {
    public TaxReturnINCDTLS0004InterestVBox(ErrorDisplay e) throws Exception {
        super(e);
    }

    public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay) {
        if (controller != null) {return controller;} else {
            // The row keeps the 2021 TaxReturnINCDTLS0002InterestController, created once and
            // cached. Later calls return it whatever ErrorDisplay they pass.
            return controller = new TaxReturnINCDTLS0002InterestController(errorDisplay);
        }
    }

    protected void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnINCDTLS0004Interest.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(getZalrotroController(errorDisplay));
        fxmlLoader.load();
    }

}
