/*
 * Reuses the INCDTLS0001 partnerships panel and changes only its layout, which is loaded from
 * taxReturnINCDTLS0007Partnerships.fxml. The controller still comes from the inherited
 * getZalrotroController.
 */
package au.com.zalrotro.tr2026;

import au.com.zalrotro.tr2020.TaxReturnINCDTLS0001PartnershipsVBox;
import au.com.zalrotro.widget.ErrorDisplay;

import javafx.fxml.FXMLLoader;

public class TaxReturnINCDTLS0007PartnershipsVBox extends TaxReturnINCDTLS0001PartnershipsVBox {

    public TaxReturnINCDTLS0007PartnershipsVBox(ErrorDisplay errorDisplay) throws Exception {
        super(errorDisplay);
    }

    /**
     * The box becomes the FXML root, and the controller is whatever getZalrotroController yields
     * for this errorDisplay.
     */
    @Override
    protected void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnINCDTLS0007Partnerships.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(getZalrotroController(errorDisplay));
        fxmlLoader.load();
    }
}
