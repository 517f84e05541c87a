/*
 * Shows the employee share scheme section as a ZalrotroTitledPane loaded from
 * taxReturnINCDTLS0001EmployeeShareScheme.fxml. Construction calls setFXMLLoader, which fetches
 * the TaxReturnINCDTLS0001EmployeeShareSchemeController from getZalrotroController, caches it in
 * the inherited controller field and injects the layout into it. loadZalrotroXBRL, setModel and
 * the two listener methods then hand their arguments to that one controller.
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

public class TaxReturnINCDTLS0001EmployeeShareSchemeTitledPane extends ZalrotroTitledPane  {

    /**
     * Any exception from finding or parsing the FXML propagates out of the constructor, so no
     * half-built pane is returned to the caller.
     */
    public TaxReturnINCDTLS0001EmployeeShareSchemeTitledPane(ErrorDisplay _errorDisplay) throws Exception {
        setFXMLLoader(_errorDisplay);
    }

    public ZalrotroController getZalrotroController(ErrorDisplay _errorDisplay) {
        // The null check creates the controller only once. Calling again with a different
        // ErrorDisplay still returns the first controller.
        if (controller != null) {
            return controller;
        }
        controller = new  TaxReturnINCDTLS0001EmployeeShareSchemeController(_errorDisplay);
        return controller;
    }

    protected void setFXMLLoader(ErrorDisplay _errorDisplay) throws Exception {
        FXMLLoader fxmlLoader  = new FXMLLoader(this.getClass().getResource("taxReturnINCDTLS0001EmployeeShareScheme.fxml"));
        fxmlLoader.setRoot(this);
        // load creates the pane's children under this root and fills the controller's injected
        // fields before the constructor returns.
        fxmlLoader.setController(getZalrotroController(_errorDisplay));
        fxmlLoader.load();
    }

    public void loadZalrotroXBRL(Document loadDoc, Element loadElement) throws Exception {
        ((TaxReturnINCDTLS0001EmployeeShareSchemeController)controller).loadZalrotroXBRL(loadDoc, loadElement);
    }

    /**
     * All delegates below rely on the controller built by getZalrotroController. Its type must match
     * the cast, or a ClassCastException is thrown.
     */
    public void setModel(ZalrotroElement zalrotroModel) throws Exception {
        ((TaxReturnINCDTLS0001EmployeeShareSchemeController)controller).setModel(zalrotroModel);
    }

    public void setSingleChangeListener(ChangeListener<String> _changeListener) {
        ((TaxReturnINCDTLS0001EmployeeShareSchemeController)controller).setSingleChangeListener(_changeListener);
    }
    public void addDeleteListener(EventHandler<ActionEvent> _deleteListener) {
        ((TaxReturnINCDTLS0001EmployeeShareSchemeController)controller).addDeleteListener(_deleteListener);
    }
}
