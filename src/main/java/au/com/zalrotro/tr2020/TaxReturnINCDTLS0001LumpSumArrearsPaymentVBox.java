/*
 * Shows the lump sum arrears payment section as a VBox filled from its FXML layout, backed by a
 * TaxReturnINCDTLS0001LumpSumArrearsPaymentController. Construction wires the layout and the
 * controller together. After that, XBRL loading, the model, the change listener and delete
 * handlers all pass straight to that controller.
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

public class TaxReturnINCDTLS0001LumpSumArrearsPaymentVBox extends ZalrotroNCVBox {

    public TaxReturnINCDTLS0001LumpSumArrearsPaymentVBox(ErrorDisplay errorDisplay) throws Exception {
        super();
        // Runs inside the constructor, so the controller exists before any caller can reach the
        // forwarding methods.
        setFXMLLoader(errorDisplay);
    }

    /**
     * The controller is built lazily and only once, so the loader and the later casts all work on
     * the same object.
     */
    public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay) {
        if (controller != null)
            return controller;

        controller = new TaxReturnINCDTLS0001LumpSumArrearsPaymentController(errorDisplay);
        return controller;
    }

    protected void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnINCDTLS0001LumpSumArrearsPayment.fxml"));
        // Making this VBox the root means the FXML file must use fx:root, and its content is added
        // to this box rather than to a new node.
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(getZalrotroController(errorDisplay));
        fxmlLoader.load();
   }

    /**
     * The cast relies on the controller having been created by getZalrotroController.
     */
    public void loadZalrotroXBRL(Document loadDoc, Element loadElement) throws Exception {
        ((TaxReturnINCDTLS0001LumpSumArrearsPaymentController) controller).loadZalrotroXBRL(loadDoc, loadElement);
    }

    /**
     * Passes the element to the controller's setModel unchanged.
     */
    public void setModel(ZalrotroElement incdtls0001) throws Exception {
        ((TaxReturnINCDTLS0001LumpSumArrearsPaymentController) controller).setModel(incdtls0001);
    }

    public void setSingleChangeListener(ChangeListener<String> changeListener) {
        ((TaxReturnINCDTLS0001LumpSumArrearsPaymentController) controller).setSingleChangeListener(changeListener);
    }

    public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {
        ((TaxReturnINCDTLS0001LumpSumArrearsPaymentController) controller).addDeleteListener(deleteListener);
    }
}
