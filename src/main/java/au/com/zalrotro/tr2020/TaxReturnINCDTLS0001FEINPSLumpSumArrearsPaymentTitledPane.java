/*
 * Shows the FEINPS lump sum arrears payment section as a ZalrotroTitledPane built from
 * taxReturnINCDTLS0001FEINPSLumpSumArrearsPayment.fxml. Construction runs setFXMLLoader, which
 * obtains a TaxReturnINCDTLS0001FEINPSLumpSumArrearsPaymentController from getZalrotroController,
 * stores it in the inherited controller field and binds it to the layout. The four public
 * delegates cast that controller and pass it XBRL data, a model, a change listener or a delete
 * handler.
 */
package au.com.zalrotro.tr2020;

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

public class TaxReturnINCDTLS0001FEINPSLumpSumArrearsPaymentTitledPane extends ZalrotroTitledPane  {

    public TaxReturnINCDTLS0001FEINPSLumpSumArrearsPaymentTitledPane(ErrorDisplay _errorDisplay) throws Exception {
        // Calling setFXMLLoader here ensures the controller field is set before any delegate can
        // be reached.
        setFXMLLoader(_errorDisplay);
    }

    public ZalrotroController getZalrotroController(ErrorDisplay _errorDisplay) {
        // Reusing the cached controller keeps a single instance bound to this pane's FXML.
        if (controller != null) {
            return controller;
        }
        controller = new  TaxReturnINCDTLS0001FEINPSLumpSumArrearsPaymentController(_errorDisplay);
        return controller;
    }

    protected void setFXMLLoader(ErrorDisplay _errorDisplay) throws Exception {
        FXMLLoader fxmlLoader  = new FXMLLoader(this.getClass().getResource("taxReturnINCDTLS0001FEINPSLumpSumArrearsPayment.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(getZalrotroController(_errorDisplay));
        // load builds the pane's children under this root and fills the controller's injected
        // fields before returning.
        fxmlLoader.load();
    }

    /**
     * With controller still null this call would throw a NullPointerException, but the constructor
     * sets it before a caller can get the object.
     */
    public void loadZalrotroXBRL(Document loadDoc, Element loadElement) throws Exception {
        ((TaxReturnINCDTLS0001FEINPSLumpSumArrearsPaymentController)controller).loadZalrotroXBRL(loadDoc, loadElement);
    }

    public void setModel(ZalrotroElement zalrotroModel) throws Exception {
        ((TaxReturnINCDTLS0001FEINPSLumpSumArrearsPaymentController)controller).setModel(zalrotroModel);
    }

    public void setSingleChangeListener(ChangeListener<String> _changeListener) {
        ((TaxReturnINCDTLS0001FEINPSLumpSumArrearsPaymentController)controller).setSingleChangeListener(_changeListener);
    }
    public void addDeleteListener(EventHandler<ActionEvent> _deleteListener) {
        ((TaxReturnINCDTLS0001FEINPSLumpSumArrearsPaymentController)controller).addDeleteListener(_deleteListener);
    }
}
