/*
 * A titled pane for one taxable payment entry. It loads taxReturnINCDTLS0007TaxablePayment.fxml
 * with itself as root and a TaxReturnINCDTLS0007TaxablePaymentController as the FXML controller.
 * Loading happens in the constructor, so the pane is ready when returned. The model, XBRL load,
 * change-listener and delete-listener calls all cast the controller and pass through to it.
 */
package au.com.zalrotro.tr2026;

import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroTitledPane;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TaxReturnINCDTLS0007TaxablePayment extends ZalrotroTitledPane {

    public TaxReturnINCDTLS0007TaxablePayment(ErrorDisplay errorDisplay) throws Exception {
        super();
        setFXMLLoader(errorDisplay);
    }

    /**
     * Lazy, single creation: later calls return the existing controller and ignore their
     * errorDisplay argument.
     */
    public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay) {
        if ( controller != null) {
            return controller;
        }
        controller = new TaxReturnINCDTLS0007TaxablePaymentController(errorDisplay);
        return controller;
    }

    protected void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception {
        // getClass() resolves the FXML beside the runtime class, so a subclass in another package
        // would look there instead.
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnINCDTLS0007TaxablePayment.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(getZalrotroController(errorDisplay));
        fxmlLoader.load();
    }

    /**
     * The cast holds because the constructor stored a taxable payment controller before any of
     * these methods can run.
     */
    public void loadZalrotroXBRL(Document loadDoc, Element loadElement) throws Exception {
        ((TaxReturnINCDTLS0007TaxablePaymentController)controller).loadZalrotroXBRL(loadDoc, loadElement);
    }

    public void setModel(ZalrotroElement incdtls0001) throws Exception {
        ((TaxReturnINCDTLS0007TaxablePaymentController)controller).setModel(incdtls0001);
    }

    public void setSingleChangeListener(ChangeListener<String> changeListener) {
        ((TaxReturnINCDTLS0007TaxablePaymentController)controller).setSingleChangeListener(changeListener);
    }

    /**
     * The listener is attached by the controller, whose FXML delete control fires it. The owning
     * controller uses this to remove the pane.
     */
    public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {
        ((TaxReturnINCDTLS0007TaxablePaymentController)controller).addDeleteListener(deleteListener);
    }
}
