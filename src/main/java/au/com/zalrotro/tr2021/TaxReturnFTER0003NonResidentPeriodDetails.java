/*
 * Box for the FTER0003 non-resident period details, loaded from
 * taxReturnFTER0003NonResidentPeriodDetails.fxml when constructed. It keeps one controller,
 * created lazily and set as the FXML controller. It forwards the caller's delete handler to that
 * controller so the surrounding form can remove the box.
 */
package au.com.zalrotro.tr2021;

import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCVBox;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;

public class TaxReturnFTER0003NonResidentPeriodDetails extends ZalrotroNCVBox {


    public TaxReturnFTER0003NonResidentPeriodDetails(ErrorDisplay errorDisplay) throws Exception {
        setFXMLLoader(errorDisplay);
    }

    public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay)
    {
        if (controller != null) return controller;
        controller = new TaxReturnFTER0003NonResidentPeriodDetailsController(errorDisplay);
        return controller;
    }

    protected  void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception
    {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnFTER0003NonResidentPeriodDetails.fxml"));
        fxmlLoader.setRoot(this);
        // Passing the lazily built controller here fixes which instance receives the fx:id fields
        // and event handlers from the file.
        fxmlLoader.setController(getZalrotroController(errorDisplay));
        fxmlLoader.load();
    }

    public void addDeleteListener(EventHandler<ActionEvent> deleteDeclarationListener) {
        ((TaxReturnFTER0003NonResidentPeriodDetailsController)controller).addDeleteListener(deleteDeclarationListener);
    }
}
