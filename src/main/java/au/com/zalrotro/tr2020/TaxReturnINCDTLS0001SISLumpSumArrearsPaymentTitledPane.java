/*
 * Builds the SIS lump sum arrears payment section as a titled pane from its FXML layout, backed by
 * a TaxReturnINCDTLS0001SISLumpSumArrearsPaymentController. Construction creates the controller
 * and loads the layout into this pane. From then on, XBRL loading, the model and both kinds of
 * listener are handed to that controller.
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

public class TaxReturnINCDTLS0001SISLumpSumArrearsPaymentTitledPane extends ZalrotroTitledPane {

    public TaxReturnINCDTLS0001SISLumpSumArrearsPaymentTitledPane(ErrorDisplay errorDisplay) throws Exception {
        super();
        setFXMLLoader(errorDisplay);
    }

    /**
     * Returns the existing controller if there is one; otherwise it creates one with the given
     * errorDisplay and keeps it.
     */
    public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay) {
        if (controller != null)
            return controller;

        controller = new TaxReturnINCDTLS0001SISLumpSumArrearsPaymentController(errorDisplay);
        return controller;
    }

    protected void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception {
        // Relative lookup, giving
        // au/com/zalrotro/tr2020/taxReturnINCDTLS0001SISLumpSumArrearsPayment.fxml on the
        // classpath.
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnINCDTLS0001SISLumpSumArrearsPayment.fxml"));
        fxmlLoader.setRoot(this);
        // Set before load so that the layout's fields and handlers are injected into this
        // controller.
        fxmlLoader.setController(getZalrotroController(errorDisplay));
        fxmlLoader.load();
   }

    public void loadZalrotroXBRL(Document loadDoc, Element loadElement) throws Exception {
        ((TaxReturnINCDTLS0001SISLumpSumArrearsPaymentController) controller).loadZalrotroXBRL(loadDoc, loadElement);
    }

    /**
     * Passes the element through to the controller without changing it.
     */
    public void setModel(ZalrotroElement incdtls0001) throws Exception {
        ((TaxReturnINCDTLS0001SISLumpSumArrearsPaymentController) controller).setModel(incdtls0001);
    }

    public void setSingleChangeListener(ChangeListener<String> changeListener) {
        ((TaxReturnINCDTLS0001SISLumpSumArrearsPaymentController) controller).setSingleChangeListener(changeListener);
    }

    /**
     * Registers the delete handler on the controller rather than on this pane.
     */
    public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {
        ((TaxReturnINCDTLS0001SISLumpSumArrearsPaymentController) controller).addDeleteListener(deleteListener);
    }
}
