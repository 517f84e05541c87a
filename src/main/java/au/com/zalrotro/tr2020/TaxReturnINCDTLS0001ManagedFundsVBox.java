/*
 * Presents the managed funds section as a VBox filled from taxReturnINCDTLS0001ManagedFunds.fxml,
 * with a TaxReturnINCDTLS0001ManagedFundsController doing the work behind it. The constructor
 * wires the controller and the layout together. The public methods then pass XBRL loading, the
 * model and the listeners to that controller by casting the inherited controller field.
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

public class TaxReturnINCDTLS0001ManagedFundsVBox extends ZalrotroNCVBox {

    public TaxReturnINCDTLS0001ManagedFundsVBox(ErrorDisplay errorDisplay) throws Exception {
        super();
        setFXMLLoader(errorDisplay);
    }

    /**
     * Builds the controller only on the first call, so both the loader and the casting methods see
     * one object.
     */
    public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay) {
        if (controller != null)
            return controller;

        controller = new TaxReturnINCDTLS0001ManagedFundsController(errorDisplay);
        return controller;
    }

    protected void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception {
        // The path is relative, so the file has to sit in the au/com/zalrotro/tr2020 resource
        // folder beside this class.
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnINCDTLS0001ManagedFunds.fxml"));
        fxmlLoader.setRoot(this);
        // Must come before load so that the layout's injected fields land in this controller.
        fxmlLoader.setController(getZalrotroController(errorDisplay));
        fxmlLoader.load();
   }

    public void loadZalrotroXBRL(Document loadDoc, Element loadElement) throws Exception {
        ((TaxReturnINCDTLS0001ManagedFundsController) controller).loadZalrotroXBRL(loadDoc, loadElement);
    }

    /**
     * The ZalrotroElement reaches the controller untouched.
     */
    public void setModel(ZalrotroElement incdtls0001) throws Exception {
        ((TaxReturnINCDTLS0001ManagedFundsController) controller).setModel(incdtls0001);
    }

    public void setSingleChangeListener(ChangeListener<String> changeListener) {
        ((TaxReturnINCDTLS0001ManagedFundsController) controller).setSingleChangeListener(changeListener);
    }

    public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {
        ((TaxReturnINCDTLS0001ManagedFundsController) controller).addDeleteListener(deleteListener);
    }
}
