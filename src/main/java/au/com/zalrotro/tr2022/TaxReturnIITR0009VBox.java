/*
 * Adapts the IITR0008 box to the IITR0009 return by overriding its controller factory and FXML
 * loader and adding an overload of setModel that takes an IITR0009. The constructor does nothing
 * beyond calling the inherited one, so these overrides take effect only through calls the
 * superclass makes. Every setter here casts the inherited controller field to
 * TaxReturnIITR0009Controller and delegates to it.
 */
package au.com.zalrotro.tr2022;

import au.com.zalrotro.tr2021.TaxReturnIITR0008VBox;
import au.com.zalrotro.trn.DDCTNS0001;
import au.com.zalrotro.trn.IITR0009;
import au.com.zalrotro.trn.INCDTLS0001;
import au.com.zalrotro.trn.RNTLPRPTY0001;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;

import javafx.fxml.FXMLLoader;

public class TaxReturnIITR0009VBox extends TaxReturnIITR0008VBox {

    public TaxReturnIITR0009VBox(ErrorDisplay errorDisplay) throws Exception {
        super(errorDisplay);
    }

    @Override
    public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay) {
        // If the field is already set, that controller is returned unchanged, so the casts in the
        // setters below need it to be a TaxReturnIITR0009Controller.
        if (controller != null) return controller;
        return controller=new TaxReturnIITR0009Controller(errorDisplay);
    }

    @Override
    protected void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnIITR0009.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(getZalrotroController(errorDisplay));
        fxmlLoader.load();
    }

    public void setModel(IITR0009 iitr0009) throws Exception {
        ((TaxReturnIITR0009Controller)controller).setModel(iitr0009);
    }

    @Override
    public void setModelDDCTNS0001(DDCTNS0001 ddctns0001) throws Exception {
        ((TaxReturnIITR0009Controller)controller).setModelDDCTNS0001(ddctns0001);
    }

    @Override
    public void setModelINCDTLS0001(INCDTLS0001 incdtls0001) throws Exception {
        ((TaxReturnIITR0009Controller)controller).setModelINCDTLS0001(incdtls0001);
    }

    @Override
    public void setModelRNTLPRPTY0001(RNTLPRPTY0001 rntlprpty0001) throws Exception {
        ((TaxReturnIITR0009Controller)controller).setModelRNTLPRPTY0001(rntlprpty0001);
    }
}
