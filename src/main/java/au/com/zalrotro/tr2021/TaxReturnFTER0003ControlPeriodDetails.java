/*
 * Self-loading box for the FTER0003 control period details. The constructor loads
 * taxReturnFTER0003ControlPeriodDetails.fxml from this class's package, with the box as root and
 * its own controller handling the fields. The controller is created once and reused, and
 * addDeleteListener hands the owner's delete handler to it.
 */
package au.com.zalrotro.tr2021;

import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCVBox;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;

public class TaxReturnFTER0003ControlPeriodDetails extends ZalrotroNCVBox {


    public TaxReturnFTER0003ControlPeriodDetails(ErrorDisplay errorDisplay) throws Exception {
        setFXMLLoader(errorDisplay);
    }

    public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay)
    {
        // Reusing the instance keeps the controller that the loader injected the FXML fields into.
        if (controller != null) return controller;
        controller = new TaxReturnFTER0003ControlPeriodDetailsController(errorDisplay);
        return controller;
    }

    protected  void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception
    {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnFTER0003ControlPeriodDetails.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(getZalrotroController(errorDisplay));
        fxmlLoader.load();
    }

    public void addDeleteListener(EventHandler<ActionEvent> deleteDeclarationListener) {
        ((TaxReturnFTER0003ControlPeriodDetailsController)controller).addDeleteListener(deleteDeclarationListener);
    }
}
