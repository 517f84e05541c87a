/*
 * Builds the dividends section as a ZalrotroNCVBox filled from taxReturnINCDTLS0001Dividends.fxml.
 * Construction runs setFXMLLoader, which gets the TaxReturnINCDTLS0001DividendsController through
 * getZalrotroController, caches it in the inherited controller field and binds it to the layout.
 * Each remaining public method casts that controller and passes it XBRL loading, the model, a
 * change listener or a delete handler.
 */
package au.com.zalrotro.tr2020;

import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCVBox;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TaxReturnINCDTLS0001DividendsVBox extends ZalrotroNCVBox  {

    /**
     * Loading here means the controller exists before any delegate can be called on the finished
     * object.
     */
    public TaxReturnINCDTLS0001DividendsVBox(ErrorDisplay _errorDisplay) throws Exception {
        setFXMLLoader(_errorDisplay);
    }

    public ZalrotroController getZalrotroController(ErrorDisplay _errorDisplay) {
        if (controller != null) {
            return controller;
        }
        controller = new  TaxReturnINCDTLS0001DividendsController(_errorDisplay);
        return controller;
    }

    protected void setFXMLLoader(ErrorDisplay _errorDisplay) throws Exception {
        FXMLLoader fxmlLoader  = new FXMLLoader(this.getClass().getResource("taxReturnINCDTLS0001Dividends.fxml"));
        fxmlLoader.setRoot(this);
        // setRoot(this) makes this box the layout's root, so the FXML must use fx:root rather than
        // create its own root node.
        fxmlLoader.setController(getZalrotroController(_errorDisplay));
        fxmlLoader.load();
    }

    public void loadZalrotroXBRL(Document loadDoc, Element loadElement) throws Exception {
        ((TaxReturnINCDTLS0001DividendsController)controller).loadZalrotroXBRL(loadDoc, loadElement);
    }

    public void setModel(ZalrotroElement zalrotroModel) throws Exception {
        ((TaxReturnINCDTLS0001DividendsController)controller).setModel(zalrotroModel);
    }

    public void setSingleChangeListener(ChangeListener<String> _changeListener) {
        ((TaxReturnINCDTLS0001DividendsController)controller).setSingleChangeListener(_changeListener);
    }
    public void addDeleteListener(EventHandler<ActionEvent> _deleteListener) {
        ((TaxReturnINCDTLS0001DividendsController)controller).addDeleteListener(_deleteListener);
    }
}
