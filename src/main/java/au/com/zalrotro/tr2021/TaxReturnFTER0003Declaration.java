/*
 * Box for the FTER0003 declaration section, loaded from taxReturnFTER0003Declaration.fxml in its
 * own constructor. A single lazily created controller serves as the FXML controller. It receives
 * the FTER0003INT model and the profile details forwarded by setModel and setProfileDetails.
 */
package au.com.zalrotro.tr2021;

import au.com.zalrotro.trn.FTER0003INT;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCVBox;

import javafx.fxml.FXMLLoader;

public class TaxReturnFTER0003Declaration extends ZalrotroNCVBox {


    public TaxReturnFTER0003Declaration(ErrorDisplay errorDisplay) throws Exception {
        setFXMLLoader(errorDisplay);
    }

    public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay)
    {
        // Later calls return the first controller, so the forwarding casts reach the object bound
        // to the loaded fields.
        if (controller != null) return controller;
        controller = new TaxReturnFTER0003DeclarationController(errorDisplay);
        return controller;
    }

    protected  void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception
    {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnFTER0003Declaration.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(getZalrotroController(errorDisplay));
        fxmlLoader.load();
    }

    /**
     * The cast assumes the controller came from getZalrotroController above.
     */
    public void setModel(FTER0003INT fter0003INT) throws Exception {
        ((TaxReturnFTER0003DeclarationController) controller).setModel(fter0003INT);
    }

    /**
     * Hands the profile to the controller, relying on the same cast as setModel.
     */
    public void setProfileDetails(Profile profileXBRL) {
        ((TaxReturnFTER0003DeclarationController) controller).setProfileDetails(profileXBRL);
    }
}
