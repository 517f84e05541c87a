/*
 * Top-level box for the 2026 income details schedule. It loads taxReturnINCDTLS0007.fxml with a
 * TaxReturnINCDTLS0007Controller and passes INCDTLS0007 models on to that controller.
 */
package au.com.zalrotro.tr2026;

import au.com.zalrotro.tr2025.TaxReturnINCDTLS0006VBox;
import au.com.zalrotro.trn.INCDTLS0007;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;

import javafx.fxml.FXMLLoader;

public class TaxReturnINCDTLS0007VBox extends TaxReturnINCDTLS0006VBox {

    public TaxReturnINCDTLS0007VBox(ErrorDisplay errorDisplay) throws Exception {
        super(errorDisplay);
    }

    /**
     * Replaces the parent's controller with the 2026 one. It is created on the first call and
     * returned unchanged afterwards.
     */
    @Override
    public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay) {
        if ( controller != null) {
            return controller;
        }
        controller = new TaxReturnINCDTLS0007Controller(errorDisplay);
        return controller;
    }

    @Override
    protected void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception {
        // Using TaxReturnINCDTLS0007VBox.class instead of getClass() resolves the FXML next to
        // this class, even when a subclass in another package is loading it.
        FXMLLoader fxmlLoader = new FXMLLoader(TaxReturnINCDTLS0007VBox.class.getResource("taxReturnINCDTLS0007.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(getZalrotroController(errorDisplay));
        fxmlLoader.load();
    }

    /**
     * The cast holds only when the controller is a TaxReturnINCDTLS0007Controller, which
     * getZalrotroController creates when none exists.
     */
    public void setModel(INCDTLS0007 incdtls0007) throws Exception {
        ((TaxReturnINCDTLS0007Controller)controller).setModel(incdtls0007);
    }
}
