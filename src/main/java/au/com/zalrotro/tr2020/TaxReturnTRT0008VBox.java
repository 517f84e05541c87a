/*
 * Top-level TRT0008 tax-return pane. It loads taxReturnTRT0008.fxml with itself as root and a
 * lazily created TaxReturnTRT0008Controller as controller, and forwards XBRL loading and model
 * setting to that controller.
 */
package au.com.zalrotro.tr2020;

import au.com.zalrotro.tr2018.TaxReturnTRT0007VBox;
import au.com.zalrotro.trn.TRT0008;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;

import javafx.fxml.FXMLLoader;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TaxReturnTRT0008VBox extends TaxReturnTRT0007VBox {

    public TaxReturnTRT0008VBox(ErrorDisplay errorDisplay) throws Exception {
        super(errorDisplay);
    }

    @Override
    public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay) {
        // After the first call this returns the cached controller, so the errorDisplay argument is
        // used only when the controller is first built.
        if (controller != null) {
            return controller;
        }
        return controller = new TaxReturnTRT0008Controller(errorDisplay);
    }

    @Override
    protected void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnTRT0008.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(getZalrotroController(errorDisplay));
        fxmlLoader.load();
    }

    /**
     * Relies on controller being the TaxReturnTRT0008Controller that getZalrotroController creates.
     */
    @Override
    public void loadZalrotroXBRL(Document loadDoc, Element loadElement) throws Exception {
        ((TaxReturnTRT0008Controller) controller).loadZalrotroXBRL(loadDoc, loadElement);
    }

    /**
     * Passes the model to the controller's TRT0008 overload, which hands it to the inherited
     * setModel.
     */
    public void setModel(TRT0008 model) throws Exception {((TaxReturnTRT0008Controller) controller).setModel(model);}

}
