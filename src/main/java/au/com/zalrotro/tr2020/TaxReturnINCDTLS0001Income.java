/*
 * Builds the income box from FXML with this box as the root, and creates its
 * TaxReturnINCDTLS0001IncomeController once during construction. Listener registration and
 * setModel are cast to that controller and forwarded to it; this class offers no loadZalrotroXBRL
 * pass-through.
 */
package au.com.zalrotro.tr2020;

import au.com.zalrotro.trn.INCDTLS0001Income;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCVBox;

import javafx.fxml.FXMLLoader;

/**
 * Income box built from taxReturnINCDTLS0001Income.fxml; its model is an INCDTLS0001Income rather
 * than a plain ZalrotroElement.
 */
public class TaxReturnINCDTLS0001Income extends ZalrotroNCVBox {
    public TaxReturnINCDTLS0001Income(ErrorDisplay errorDisplay) throws Exception {
        super();
        setFXMLLoader(errorDisplay);
    }

    /**
     * The first call creates the controller and every later call reuses it, so the loader and the
     * forwarding methods act on one object.
     */
    public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay) {
        if (controller!=null)
            return controller;

        return controller = new TaxReturnINCDTLS0001IncomeController(errorDisplay);
    }

    protected void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnINCDTLS0001Income.fxml"));

        fxmlLoader.setRoot(this);
        fxmlLoader.setController(getZalrotroController(errorDisplay));
        fxmlLoader.load();
    }

    public void setSingleChangeListener(javafx.beans.value.ChangeListener<String> changeListener){
        ((TaxReturnINCDTLS0001IncomeController)controller).setSingleChangeListener(changeListener);
    }
    public void addDeleteListener(javafx.event.EventHandler<javafx.event.ActionEvent> deleteListener) {
        ((TaxReturnINCDTLS0001IncomeController)controller).addDeleteListener(deleteListener);
    }

    /**
     * The model is handed to the controller unchanged. Filling the form and any child panes is
     * done there.
     */
    public void setModel(INCDTLS0001Income incdtls0001income) throws Exception{
         ((TaxReturnINCDTLS0001IncomeController)controller).setModel(incdtls0001income);
    }
}
