/*
 * Builds the FPA lump sum arrears payment section as a ZalrotroNCVBox filled from
 * taxReturnINCDTLS0001FPALumpSumArrearsPayment.fxml. Construction calls setFXMLLoader, which gets
 * a TaxReturnINCDTLS0001FPALumpSumArrearsPaymentController from getZalrotroController, caches it
 * in the inherited controller field and binds it to the layout. The public delegates then cast
 * that controller and pass it XBRL data, a model, a change listener or delete handlers.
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

public class TaxReturnINCDTLS0001FPALumpSumArrearsPaymentVBox extends ZalrotroNCVBox  {

    public TaxReturnINCDTLS0001FPALumpSumArrearsPaymentVBox(ErrorDisplay _errorDisplay) throws Exception {
        // Loading during construction means the controller is in place before any delegate is
        // called.
        setFXMLLoader(_errorDisplay);
    }

    public ZalrotroController getZalrotroController(ErrorDisplay _errorDisplay) {
        // The null check creates the controller only once, so repeated calls return the same
        // instance.
        if (controller != null) {
            return controller;
        }
        controller = new  TaxReturnINCDTLS0001FPALumpSumArrearsPaymentController(_errorDisplay);
        return controller;
    }

    protected void setFXMLLoader(ErrorDisplay _errorDisplay) throws Exception {
        FXMLLoader fxmlLoader  = new FXMLLoader(this.getClass().getResource("taxReturnINCDTLS0001FPALumpSumArrearsPayment.fxml"));
        fxmlLoader.setRoot(this);
        // The controller is attached before load so that load injects the layout's fields into it
        // and connects its handlers.
        fxmlLoader.setController(getZalrotroController(_errorDisplay));
        fxmlLoader.load();
    }

    public void loadZalrotroXBRL(Document loadDoc, Element loadElement) throws Exception {
        ((TaxReturnINCDTLS0001FPALumpSumArrearsPaymentController)controller).loadZalrotroXBRL(loadDoc, loadElement);
    }

    public void setModel(ZalrotroElement zalrotroModel) throws Exception {
        ((TaxReturnINCDTLS0001FPALumpSumArrearsPaymentController)controller).setModel(zalrotroModel);
    }

    /**
     * The listener is handed over as is; this box registers it on no property of its own.
     */
    public void setSingleChangeListener(ChangeListener<String> _changeListener) {
        ((TaxReturnINCDTLS0001FPALumpSumArrearsPaymentController)controller).setSingleChangeListener(_changeListener);
    }
    public void addDeleteListener(EventHandler<ActionEvent> _deleteListener) {
        ((TaxReturnINCDTLS0001FPALumpSumArrearsPaymentController)controller).addDeleteListener(_deleteListener);
    }
}
