/*
 * Builds the trust-return panel from its FXML layout and binds it to a TaxReturnTRT0011Controller
 * created once. The panel forwards XBRL loading and model setting to that controller. Both
 * forwarding methods rely on the controller field already holding that controller.
 */
package au.com.zalrotro.tr2023;

import au.com.zalrotro.tr2022.TaxReturnTRT0010VBox;
import au.com.zalrotro.trn.TRT0009;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;

import javafx.fxml.FXMLLoader;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/*
 * TaxReturnTRT0011VBox class.
 */
public class TaxReturnTRT0011VBox extends TaxReturnTRT0010VBox {

    public TaxReturnTRT0011VBox(ErrorDisplay errorDisplay) throws Exception {
        super(errorDisplay);
    }

    public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay) {
        // The controller is created lazily and cached, so later calls ignore their errorDisplay
        // argument.
        if (controller != null)
            return controller;
        else {
            return controller = new TaxReturnTRT0011Controller(errorDisplay);
        }
    }

    protected void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception {
        // The loader is given the cached controller, which sets the field that the forwarding
        // methods cast.
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnTRT0011.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(getZalrotroController(errorDisplay));

        fxmlLoader.load();
    } // setFXMLLoader()

    /**
     * If controller is still null, this throws NullPointerException. If it holds another type, it
     * throws ClassCastException.
     */
    public void loadZalrotroXBRL(Document loadDoc, Element loadElement) throws Exception {
        ((TaxReturnTRT0011Controller)controller).loadZalrotroXBRL(loadDoc, loadElement);
    }

    /**
     * Same precondition as loadZalrotroXBRL. The model is handed to the controller unchanged.
     */
    public void setModel(TRT0009 model) throws Exception {
        ((TaxReturnTRT0011Controller)controller).setModel(model);
    }

} // TaxReturnTRT0011VBox
