/*
 * Box for the FTER0003 substituted accounting period details. Its constructor loads
 * taxReturnFTER0003SubstitutedAccountingPeriodDetails.fxml with the box as root. One controller,
 * created on the first getZalrotroController call and reused after, handles the loaded fields and
 * takes the delete handler supplied through addDeleteListener.
 */
package au.com.zalrotro.tr2021;

import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCVBox;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;

public class TaxReturnFTER0003SubstitutedAccountingPeriodDetails extends ZalrotroNCVBox {


    public TaxReturnFTER0003SubstitutedAccountingPeriodDetails(ErrorDisplay errorDisplay) throws Exception {
        setFXMLLoader(errorDisplay);
    }

    public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay)
    {
        // Cached so that repeated calls share one controller.
        if (controller != null) return controller;
        controller = new TaxReturnFTER0003SubstitutedAccountingPeriodDetailsController(errorDisplay);
        return controller;
    }

    protected  void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception
    {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnFTER0003SubstitutedAccountingPeriodDetails.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(getZalrotroController(errorDisplay));
        fxmlLoader.load();
    }

    /**
     * The cast relies on getZalrotroController having created the controller, which the
     * constructor ensures by loading the FXML.
     */
    public void addDeleteListener(EventHandler<ActionEvent> deleteDeclarationListener) {
        ((TaxReturnFTER0003SubstitutedAccountingPeriodDetailsController)controller).addDeleteListener(deleteDeclarationListener);
    }
}
