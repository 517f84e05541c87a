/*
 * Builds a vertical box for foreign income from taxReturnINCDTLS0001ForeignIncome.fxml, with this
 * box as the FXML root. Loading it creates a TaxReturnINCDTLS0001ForeignIncomeController once,
 * which owns fp1 and its arrears panes. Calls to setModel, loadZalrotroXBRL and the listener
 * methods are cast to that controller and passed on to it.
 */
package au.com.zalrotro.tr2020;

import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCVBox;

import javafx.fxml.FXMLLoader;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TaxReturnINCDTLS0001ForeignIncomeVBox extends ZalrotroNCVBox {
    public TaxReturnINCDTLS0001ForeignIncomeVBox(ErrorDisplay errorDisplay) throws Exception {
        super();
        setFXMLLoader(errorDisplay);
    }

    /**
     * Returns the cached controller if there is one. Otherwise it creates one, so the FXML loader
     * and all later calls use the same instance.
     */
    public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay) {
        if (controller!=null)
            return controller;

        return controller = new TaxReturnINCDTLS0001ForeignIncomeController(errorDisplay);
    }

    protected void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception {
        // The FXML is found next to this class in its package. The controller is set before load()
        // so that fp1 and deleteButton are injected into it.
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnINCDTLS0001ForeignIncome.fxml"));

        fxmlLoader.setRoot(this);
        fxmlLoader.setController(getZalrotroController(errorDisplay));
        fxmlLoader.load();
    }
    public void loadZalrotroXBRL(Document loadDoc, Element loadElement) throws Exception{
        ((TaxReturnINCDTLS0001ForeignIncomeController)controller).
                loadZalrotroXBRL(loadDoc, loadElement);
    }

    public void setModel(ZalrotroElement incdtls0001) throws Exception{
        ((TaxReturnINCDTLS0001ForeignIncomeController)controller).
                setModel(incdtls0001);
    }

    public void setSingleChangeListener(javafx.beans.value.ChangeListener<String> changeListener){
        ((TaxReturnINCDTLS0001ForeignIncomeController)controller).setSingleChangeListener(changeListener);
    }
    public void addDeleteListener(javafx.event.EventHandler<javafx.event.ActionEvent> deleteListener) {
        ((TaxReturnINCDTLS0001ForeignIncomeController)controller).addDeleteListener(deleteListener);
    }
}
