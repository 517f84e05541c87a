/*
 * Shows the TRT0010 schedule by reusing the TRT0008 VBox. It swaps in a TaxReturnTRT0010Controller
 * and the taxReturnTRT0010.fxml layout. XBRL loading and setModel are cast to that controller and
 * forwarded to it.
 */
package au.com.zalrotro.tr2022;

import au.com.zalrotro.tr2020.TaxReturnTRT0008VBox;
import au.com.zalrotro.trn.TRT0009;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;

import javafx.fxml.FXMLLoader;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TaxReturnTRT0010VBox extends TaxReturnTRT0008VBox {

    public TaxReturnTRT0010VBox(ErrorDisplay errorDisplay) throws Exception {
        super(errorDisplay);
    }

    @Override
    public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay) {
        // Created once and then reused, so FXML injection and later forwarded calls reach the same
        // controller.
        if (controller != null) return controller;
        controller = new TaxReturnTRT0010Controller(errorDisplay);
        return controller;
    }

    @Override
    protected void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception {
        // The resource is resolved relative to this class's package. The controller is set before
        // load so @FXML fields bind to it.
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnTRT0010.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(getZalrotroController(errorDisplay));
        fxmlLoader.load();
    }

    @Override
    public void loadZalrotroXBRL(Document doc, Element zalrotroXBRL) throws Exception {
        ((TaxReturnTRT0010Controller) controller).loadZalrotroXBRL(doc, zalrotroXBRL);
    }

    /**
     * A TRT0009 reference cannot match the controller's setModel(TRT0010), so Java binds this call
     * to a setModel overload the controller inherits.
     */
    public void setModel(TRT0009 s) throws Exception {
        ((TaxReturnTRT0010Controller)controller).setModel(s);
    }

}
