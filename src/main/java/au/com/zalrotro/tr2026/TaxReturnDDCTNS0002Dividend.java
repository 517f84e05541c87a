package au.com.zalrotro.tr2026;

import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroTitledPane;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;

public class TaxReturnDDCTNS0002Dividend extends ZalrotroTitledPane {

    public TaxReturnDDCTNS0002Dividend() throws Exception {
        super();

        setFXMLLoader();
    }

    //instantiate the zalrotro controller
    @Override
    public ZalrotroController getZalrotroController() {
        // Created once, so FXML loading and later calls share one controller.
        if(controller != null)
            return controller;
        return controller = new TaxReturnDDCTNS0002DividendController();
    }

    //loading in the Screen
    protected void setFXMLLoader() throws Exception
    {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnDDCTNS0002DividendDeductions.fxml"));

        fxmlLoader.setRoot(this);
        // The controller is set before load so FXML injects into the same instance
        // getZalrotroController returns; the listener methods cast that field directly.
        fxmlLoader.setController(getZalrotroController());

        fxmlLoader.load();
    }

    //add a single change listener
    public void setSingleChangeListener(ChangeListener<String> changeListener) {
        ((TaxReturnDDCTNS0002DividendController)controller).setSingleChangeListener(changeListener);
    }

    //add a delete listener
    public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {
        ((TaxReturnDDCTNS0002DividendController)controller).addDeleteListener(deleteListener);
    }
}
