/*
 * Shows the FEIPS lump sum arrears payment section as a ZalrotroTitledPane read from
 * taxReturnINCDTLS0001FEIPSLumpSumArrearsPayment.fxml. The constructor calls setFXMLLoader, which
 * gets a TaxReturnINCDTLS0001FEIPSLumpSumArrearsPaymentController through getZalrotroController,
 * caches it in the inherited controller field and attaches it to the loaded layout. Later calls to
 * load XBRL, set the model or add listeners are cast and passed to that same controller.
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

public class TaxReturnINCDTLS0001FEIPSLumpSumArrearsPaymentTitledPane extends ZalrotroTitledPane  {

    public TaxReturnINCDTLS0001FEIPSLumpSumArrearsPaymentTitledPane(ErrorDisplay _errorDisplay) throws Exception {
        setFXMLLoader(_errorDisplay);
    }

    public ZalrotroController getZalrotroController(ErrorDisplay _errorDisplay) {
        // The cached controller is returned so the instance injected by FXML is the one the
        // delegates cast.
        if (controller != null) {
            return controller;
        }
        controller = new  TaxReturnINCDTLS0001FEIPSLumpSumArrearsPaymentController(_errorDisplay);
        return controller;
    }

    protected void setFXMLLoader(ErrorDisplay _errorDisplay) throws Exception {
        // getResource returns null for a missing file, and load then throws because no location is
        // set.
        FXMLLoader fxmlLoader  = new FXMLLoader(this.getClass().getResource("taxReturnINCDTLS0001FEIPSLumpSumArrearsPayment.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(getZalrotroController(_errorDisplay));
        // load must run after setRoot and setController, since it needs both to build children
        // under this pane and inject fields.
        fxmlLoader.load();
    }

    public void loadZalrotroXBRL(Document loadDoc, Element loadElement) throws Exception {
        ((TaxReturnINCDTLS0001FEIPSLumpSumArrearsPaymentController)controller).loadZalrotroXBRL(loadDoc, loadElement);
    }

    /**
     * The model goes straight to the controller; this method stores nothing in the pane itself.
     */
    public void setModel(ZalrotroElement zalrotroModel) throws Exception {
        ((TaxReturnINCDTLS0001FEIPSLumpSumArrearsPaymentController)controller).setModel(zalrotroModel);
    }

    public void setSingleChangeListener(ChangeListener<String> _changeListener) {
        ((TaxReturnINCDTLS0001FEIPSLumpSumArrearsPaymentController)controller).setSingleChangeListener(_changeListener);
    }
    public void addDeleteListener(EventHandler<ActionEvent> _deleteListener) {
        ((TaxReturnINCDTLS0001FEIPSLumpSumArrearsPaymentController)controller).addDeleteListener(_deleteListener);
    }
}
