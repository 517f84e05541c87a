/*
 * A titled pane whose layout comes from taxReturnINCDTLS0007IncomeOther.fxml, with the pane itself
 * as the FXML root and a TaxReturnINCDTLS0007IncomeOtherController as its controller. The
 * constructor runs the load, so the controller's fields are injected before the pane is returned.
 * The other public methods cast the stored controller and pass each call on to it.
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

public class TaxReturnINCDTLS0007IncomeOtherTitledPane extends ZalrotroTitledPane {

    public TaxReturnINCDTLS0007IncomeOtherTitledPane(ErrorDisplay errorDisplay) throws Exception {
        super();
        setFXMLLoader(errorDisplay);
    }

    /**
     * Creates the controller on the first call and returns that same instance afterwards.
     * errorDisplay is only used on the first call.
     */
    public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay) {
        if ( controller != null) {
            return controller;
        }
        controller = new TaxReturnINCDTLS0007IncomeOtherController(errorDisplay);
        return controller;
    }

    protected void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception {
        // The resource name is resolved relative to the package of the runtime class.
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnINCDTLS0007IncomeOther.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(getZalrotroController(errorDisplay));
        fxmlLoader.load();
    }

    /**
     * The cast relies on controller having been set to the income-other controller by
     * getZalrotroController during construction.
     */
    public void loadZalrotroXBRL(Document loadDoc, Element loadElement) throws Exception {
        ((TaxReturnINCDTLS0007IncomeOtherController)controller).loadZalrotroXBRL(loadDoc, loadElement);
    }

    public void setModel(ZalrotroElement incdtls0001) throws Exception {
        ((TaxReturnINCDTLS0007IncomeOtherController)controller).setModel(incdtls0001);
    }

    public void setSingleChangeListener(ChangeListener<String> changeListener) {
        ((TaxReturnINCDTLS0007IncomeOtherController)controller).setSingleChangeListener(changeListener);
    }

    /**
     * Delete handling lives in the controller. This pane only hands the listener on.
     */
    public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {
        ((TaxReturnINCDTLS0007IncomeOtherController)controller).addDeleteListener(deleteListener);
    }
}
