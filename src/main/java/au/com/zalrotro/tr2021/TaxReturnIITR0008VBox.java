package au.com.zalrotro.tr2021;

import au.com.zalrotro.tr2020.TaxReturnIITR0007VBox;
import au.com.zalrotro.trn.DDCTNS0001;
import au.com.zalrotro.trn.IITR0008;
import au.com.zalrotro.trn.INCDTLS0001;
import au.com.zalrotro.trn.RNTLPRPTY0001;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;

import javafx.fxml.FXMLLoader;

/**
 * IITR0008 schedule. It extends the IITR0007 box and redirects the controller, fxml and model
 * setters to IITR0008 versions.
 */
public class TaxReturnIITR0008VBox extends TaxReturnIITR0007VBox {

    /**
     * Constructs the ZalrotroVBox instance which contains the "child" controls for the IITR0008 schedule. This also loads the fxml.
     *
     * @param parentErrorDisplay The error display to send error messages to.
     *
     * @throws Exception if there is an error getting this ZalrotroVBox instance to link up to the correct fxml.
     */
    public TaxReturnIITR0008VBox(ErrorDisplay parentErrorDisplay) throws Exception{
        // No fxml is loaded here. Any loading happens in the superclass constructor, and overrides
        // it calls run before this constructor finishes.
        super(parentErrorDisplay);
    }

    @Override
    public ZalrotroController getZalrotroController(ErrorDisplay parentErrorDisplay){
        // The controller is created only if still null, so this IITR0008 controller is the one
        // every later cast sees.
        if (controller != null)
            return controller;
        controller = new TaxReturnIITR0008Controller(parentErrorDisplay);
        return controller;
    }

    @Override
    protected void setFXMLLoader(ErrorDisplay parentErrorDisplay) throws Exception{
        // getResource resolves the name against this class's package. If the file is missing, the
        // location is null and load() fails.
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnIITR0008.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(getZalrotroController(parentErrorDisplay));
        fxmlLoader.load();
    }

    /*
     * Pass the top level model down to the controller
     *
     * @param aModel - the model to give to the controller (model.IITR0008 for this level)
     * @throws Exception - if the controller cannot apply the model
     *
     */
    public void setModel(IITR0008 aModel) throws Exception{
        ((TaxReturnIITR0008Controller)controller).setModel(aModel);
    }

    /**
     * These overrides send the schedule models to the IITR0008 controller. The casts depend on
     * getZalrotroController creating that type.
     */
    @Override
    public void setModelDDCTNS0001(DDCTNS0001 aModel) throws Exception{
        ((TaxReturnIITR0008Controller)controller).setModelDDCTNS0001(aModel);
    }

    /**
     * The model is forwarded as given, and exceptions from the controller propagate to the caller.
     */
    @Override
    public void setModelINCDTLS0001(INCDTLS0001 aModel) throws Exception{
        ((TaxReturnIITR0008Controller)controller).setModelINCDTLS0001(aModel);
    }

    /**
     * The model is forwarded as given, and exceptions from the controller propagate to the caller.
     */
    @Override
    public void setModelRNTLPRPTY0001(RNTLPRPTY0001 aModel) throws Exception{
        ((TaxReturnIITR0008Controller)controller).setModelRNTLPRPTY0001(aModel);
    }
}
