/*
 * Box for one FTER0003 trustee, loaded from taxReturnFTER0003Trustee.fxml during construction. Its
 * single controller, created on first request, is the FXML controller. It also receives the
 * FTER0003Trustee model and the delete handler, both forwarded as given by setModel and
 * addDeleteListener.
 */
package au.com.zalrotro.tr2021;

import au.com.zalrotro.trn.FTER0003Trustee;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCVBox;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;

public class TaxReturnFTER0003TrusteeVBox extends ZalrotroNCVBox {


    /**
     * Constructing the box loads the FXML, so a missing or invalid file makes the constructor
     * throw.
     */
    public TaxReturnFTER0003TrusteeVBox(ErrorDisplay errorDisplay) throws Exception {
        setFXMLLoader(errorDisplay);
    }

    public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay)
    {
        if (controller != null) return controller;
        controller = new TaxReturnFTER0003TrusteeController(errorDisplay);
        return controller;
    }

    protected  void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception
    {
        // Loaded with this box as root, so the file's nodes become this box's children.
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnFTER0003Trustee.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(getZalrotroController(errorDisplay));
        fxmlLoader.load();
    }

    /**
     * The cast holds only while the controller comes from getZalrotroController above.
     */
    public void setModel(FTER0003Trustee fter0003Trustee) throws Exception {
        ((TaxReturnFTER0003TrusteeController) controller).setModel(fter0003Trustee);
    }

    public void addDeleteListener(EventHandler<ActionEvent> deleteDeclarationListener) {
        ((TaxReturnFTER0003TrusteeController)controller).addDeleteListener(deleteDeclarationListener);
    }
}
