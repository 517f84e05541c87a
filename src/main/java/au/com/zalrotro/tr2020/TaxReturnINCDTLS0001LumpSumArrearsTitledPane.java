/*
 * Builds the lump sum arrears section as a titled pane loaded from
 * taxReturnINCDTLS0001LumpSumArrears.fxml, with a TaxReturnINCDTLS0001LumpSumArrearsController
 * behind it. The constructor creates the controller and loads the layout. Every public method
 * after that casts the inherited controller field and delegates to it.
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

public class TaxReturnINCDTLS0001LumpSumArrearsTitledPane extends ZalrotroTitledPane {

    public TaxReturnINCDTLS0001LumpSumArrearsTitledPane(ErrorDisplay errorDisplay) throws Exception {
        super();
        setFXMLLoader(errorDisplay);
    }

    /**
     * Only the first call creates the controller; each later call returns the existing one and
     * ignores its argument.
     */
    public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay) {
        if (controller != null)
            return controller;

        controller = new TaxReturnINCDTLS0001LumpSumArrearsController(errorDisplay);
        return controller;
    }

    protected void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception {
        // Looked up next to this class, at
        // au/com/zalrotro/tr2020/taxReturnINCDTLS0001LumpSumArrears.fxml.
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnINCDTLS0001LumpSumArrears.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(getZalrotroController(errorDisplay));
        // If the file is not found, getResource yields null, the loader has no location, and load
        // throws; the exception then leaves the constructor.
        fxmlLoader.load();
   }

    /**
     * Forwards the document and element as given; the cast depends on this class having created
     * the controller.
     */
    public void loadZalrotroXBRL(Document loadDoc, Element loadElement) throws Exception {
        ((TaxReturnINCDTLS0001LumpSumArrearsController) controller).loadZalrotroXBRL(loadDoc, loadElement);
    }

    public void setModel(ZalrotroElement incdtls0001) throws Exception {
        ((TaxReturnINCDTLS0001LumpSumArrearsController) controller).setModel(incdtls0001);
    }

    public void setSingleChangeListener(ChangeListener<String> changeListener) {
        ((TaxReturnINCDTLS0001LumpSumArrearsController) controller).setSingleChangeListener(changeListener);
    }

    public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {
        ((TaxReturnINCDTLS0001LumpSumArrearsController) controller).addDeleteListener(deleteListener);
    }
}
