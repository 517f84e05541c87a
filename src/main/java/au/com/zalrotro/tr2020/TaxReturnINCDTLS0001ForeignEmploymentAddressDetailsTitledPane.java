/*
 * Builds a titled pane from taxReturnINCDTLS0001ForeignEmploymentAddressDetails.fxml, with this
 * object as the FXML root. Its controller is created once and held in the inherited controller
 * field. The constructor loads the FXML immediately, so the controller's @FXML fields are injected
 * before construction finishes. The remaining public methods cast that shared field and forward
 * the call to it.
 */
package au.com.zalrotro.tr2020;

import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroTitledPane;

import javafx.fxml.FXMLLoader;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TaxReturnINCDTLS0001ForeignEmploymentAddressDetailsTitledPane extends ZalrotroTitledPane {
    /** Class constructor (defines FXMLLoader). */
    public TaxReturnINCDTLS0001ForeignEmploymentAddressDetailsTitledPane(ErrorDisplay errorDisplay) throws Exception {
        super();
        setFXMLLoader(errorDisplay);
    }

    /**
     * The controller is created on the first call only. Later calls return the same instance and
     * ignore the errorDisplay they are given.
     */
    public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay) {
        if (controller!=null)
            return controller;

        return controller = new TaxReturnINCDTLS0001ForeignEmploymentAddressDetailsController(errorDisplay);
    }

    protected void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception {
        // getResource resolves the name relative to this class's package, so the FXML file must
        // sit beside the class. The controller is set before load() so that injection and the
        // initialize callback reach it; setRoot(this) requires the FXML to use an fx:root element.
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnINCDTLS0001ForeignEmploymentAddressDetails.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(getZalrotroController(errorDisplay));
        fxmlLoader.load();
    }

    public void loadZalrotroXBRL(Document loadDoc, Element loadElement) throws Exception{
        ((TaxReturnINCDTLS0001LumpSumArrearsController)controller).
                loadZalrotroXBRL(loadDoc, loadElement);
    }

    public void setModel(ZalrotroElement incdtls0001) throws Exception{
        ((TaxReturnINCDTLS0001LumpSumArrearsController)controller).
                setModel(incdtls0001);
    }

    public void setSingleChangeListener(javafx.beans.value.ChangeListener<String> changeListener){
        ((TaxReturnINCDTLS0001LumpSumArrearsController)controller).setSingleChangeListener(changeListener);
    }
    public void addDeleteListener(javafx.event.EventHandler<javafx.event.ActionEvent> deleteListener) {
        ((TaxReturnINCDTLS0001LumpSumArrearsController)controller).addDeleteListener(deleteListener);
    }
}
