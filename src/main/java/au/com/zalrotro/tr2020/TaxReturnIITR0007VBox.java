/*
 * Shows the IITR0007 return form as a subclass of TaxReturnIITR0005VBox. getZalrotroController
 * creates a TaxReturnIITR0007Controller once and caches it in the inherited controller field.
 * setFXMLLoader then attaches that controller to taxReturnIITR0007.fxml with this box as the root.
 * The four setModel methods cast the same controller and pass it the main IITR0007 model and the
 * DDCTNS0001, INCDTLS0001 and RNTLPRPTY0001 models.
 */
package au.com.zalrotro.tr2020;

import au.com.zalrotro.tr2018.TaxReturnIITR0005VBox;
import au.com.zalrotro.trn.DDCTNS0001;
import au.com.zalrotro.trn.IITR0007;
import au.com.zalrotro.trn.INCDTLS0001;
import au.com.zalrotro.trn.RNTLPRPTY0001;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;

import javafx.fxml.FXMLLoader;

public class TaxReturnIITR0007VBox extends TaxReturnIITR0005VBox {

    public TaxReturnIITR0007VBox(ErrorDisplay _errorDisplay) throws Exception {
        super(_errorDisplay);
    }

    @Override
    public ZalrotroController getZalrotroController(ErrorDisplay _errorDisplay) {
        if (controller != null) {
            return controller;
        }
        controller = new TaxReturnIITR0007Controller(_errorDisplay);
        return controller;
    }

    @Override
    protected void setFXMLLoader(ErrorDisplay _errorDisplay) throws Exception {
        FXMLLoader fxmlLoader  = new FXMLLoader(this.getClass().getResource("taxReturnIITR0007.fxml"));
        fxmlLoader.setRoot(this);
        // The controller is set before load so that load can inject the layout's fields into it
        // and wire its event handlers.
        fxmlLoader.setController(getZalrotroController(_errorDisplay));
        fxmlLoader.load();
    }

    public void setModel(IITR0007 iitr0007) throws Exception {
        ((TaxReturnIITR0007Controller)controller).setModel(iitr0007);
    }

    /**
     * Like setModel, this call throws a NullPointerException while controller is still null.
     */
    public void setModelDDCTNS0001(DDCTNS0001 ddctns0001) throws Exception {
        ((TaxReturnIITR0007Controller)controller).setModelDDCTNS0001(ddctns0001);
    }

    public void setModelINCDTLS0001(INCDTLS0001 incdtls0001) throws Exception {
        ((TaxReturnIITR0007Controller)controller).setModelINCDTLS0001(incdtls0001);
    }

    public void setModelRNTLPRPTY0001(RNTLPRPTY0001 rntlprpty0001) throws Exception {
        ((TaxReturnIITR0007Controller)controller).setModelRNTLPRPTY0001(rntlprpty0001);
    }
}
