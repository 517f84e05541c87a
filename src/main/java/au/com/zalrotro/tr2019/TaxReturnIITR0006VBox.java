/*
 * Top-level container for the IITR0006 form. It loads taxReturnIITR0006.fxml with a
 * TaxReturnIITR0006Controller and forwards two models to it: the IITR0006 return and a DDCTNS0001
 * model.
 */
package au.com.zalrotro.tr2019;

import au.com.zalrotro.tr2018.TaxReturnIITR0005VBox;
import au.com.zalrotro.trn.DDCTNS0001;
import au.com.zalrotro.trn.IITR0006;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;

import javafx.fxml.FXMLLoader;

public class TaxReturnIITR0006VBox extends TaxReturnIITR0005VBox {
    public TaxReturnIITR0006VBox(ErrorDisplay errorDisplay) throws Exception {
        super(errorDisplay);
    }

    @Override
    public ZalrotroController getZalrotroController(final ErrorDisplay errorDisplay) {
        // Only the first call creates the controller, using the errorDisplay given; later calls
        // return it unchanged.
        if (controller != null) {
            return controller;
        }
        controller = new TaxReturnIITR0006Controller(errorDisplay);
        return controller;
    }

    @Override
    protected void setFXMLLoader(final ErrorDisplay errorDisplay) throws Exception {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnIITR0006.fxml"));
        fxmlLoader.setRoot(this);
        // The controller is created before load, so the loader injects the form's fields into it.
        fxmlLoader.setController(getZalrotroController(errorDisplay));
        fxmlLoader.load();
    }

    /**
     * The cast holds because getZalrotroController only creates a TaxReturnIITR0006Controller.
     */
    public void setModel(IITR0006 iitr0006) throws Exception {
        ((TaxReturnIITR0006Controller)controller).setModel(iitr0006);
    }

    /**
     * The DDCTNS0001 model goes to the same controller through its own setter, separate from
     * setModel.
     */
    public void setModelDDCTNS0001(DDCTNS0001 ddctns0001) throws Exception {
        ((TaxReturnIITR0006Controller)controller).setModelDDCTNS0001(ddctns0001);
    }
}
