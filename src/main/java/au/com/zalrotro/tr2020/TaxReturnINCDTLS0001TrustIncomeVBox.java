/*
 * Shows the trust income section as a VBox loaded from taxReturnINCDTLS0001TrustIncome.fxml, with
 * a TaxReturnINCDTLS0001TrustIncomeController behind it. The constructor creates the controller
 * and loads the layout. Each public method afterwards casts the inherited controller field and
 * delegates to it.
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

public class TaxReturnINCDTLS0001TrustIncomeVBox extends ZalrotroNCVBox {

    public TaxReturnINCDTLS0001TrustIncomeVBox(ErrorDisplay errorDisplay) throws Exception {
        super();
        setFXMLLoader(errorDisplay);
    }

    /**
     * The first call builds the controller; every later call returns that same instance and
     * ignores its argument.
     */
    public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay) {
        if (controller != null)
            return controller;

        controller = new TaxReturnINCDTLS0001TrustIncomeController(errorDisplay);
        return controller;
    }

    protected void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception {
        // The name is relative, so the file must be at
        // au/com/zalrotro/tr2020/taxReturnINCDTLS0001TrustIncome.fxml.
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnINCDTLS0001TrustIncome.fxml"));
        fxmlLoader.setRoot(this);
        // The controller must be in place before load so that injection targets it.
        fxmlLoader.setController(getZalrotroController(errorDisplay));
        fxmlLoader.load();
   }

    public void loadZalrotroXBRL(Document loadDoc, Element loadElement) throws Exception {
        ((TaxReturnINCDTLS0001TrustIncomeController) controller).loadZalrotroXBRL(loadDoc, loadElement);
    }

    public void setModel(ZalrotroElement incdtls0001) throws Exception {
        ((TaxReturnINCDTLS0001TrustIncomeController) controller).setModel(incdtls0001);
    }

    /**
     * Hands the listener to the controller; this box does not keep it itself.
     */
    public void setSingleChangeListener(ChangeListener<String> changeListener) {
        ((TaxReturnINCDTLS0001TrustIncomeController) controller).setSingleChangeListener(changeListener);
    }

    public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {
        ((TaxReturnINCDTLS0001TrustIncomeController) controller).addDeleteListener(deleteListener);
    }
}
