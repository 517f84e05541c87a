/*
 * Box for the FTER0003 trustee declaration, which loads taxReturnFTER0003DeclarationOfTrustee.fxml
 * as soon as it is constructed. Its controller is made on first request, kept, and acts as the
 * FXML controller. It receives the delete handler through addDeleteListener, so the enclosing form
 * decides what deleting does.
 */
package au.com.zalrotro.tr2021;

import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCVBox;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;

public class TaxReturnFTER0003DeclarationOfTrustee extends ZalrotroNCVBox {


    public TaxReturnFTER0003DeclarationOfTrustee(ErrorDisplay errorDisplay) throws Exception {
        setFXMLLoader(errorDisplay);
    }

    public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay)
    {
        if (controller != null) return controller;
        controller = new TaxReturnFTER0003DeclarationOfTrusteeController(errorDisplay);
        return controller;
    }

    protected  void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception
    {
        // getClass() resolves the file name relative to the runtime class's package, so a subclass
        // in another package would need its own copy of the file.
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnFTER0003DeclarationOfTrustee.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(getZalrotroController(errorDisplay));
        fxmlLoader.load();
    }

    public void addDeleteListener(EventHandler<ActionEvent> deleteDeclarationListener) {
        ((TaxReturnFTER0003DeclarationOfTrusteeController)controller).addDeleteListener(deleteDeclarationListener);
    }
}
