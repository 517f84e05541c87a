/*
 * Builds the annuities and superannuation box from
 * taxReturnINCDTLS0001IncomeAnnuitiesAndSuperannuation.fxml, with this box as the FXML root.
 * Construction loads the FXML and creates the matching controller once. setModel and the listener
 * methods cast that controller and forward to it, and the controller manages the SIS lump sum
 * arrears panes.
 */
package au.com.zalrotro.tr2020;

import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCVBox;

import javafx.fxml.FXMLLoader;

public class TaxReturnINCDTLS0001IncomeAnnuitiesAndSuperannuation extends ZalrotroNCVBox {
    public TaxReturnINCDTLS0001IncomeAnnuitiesAndSuperannuation(ErrorDisplay errorDisplay) throws Exception {
        super();
        setFXMLLoader(errorDisplay);
    }

    /**
     * The controller is lazily created on the first call. Every later call returns that same
     * instance, whatever errorDisplay is passed.
     */
    public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay) {
        if (controller!=null)
            return controller;

        return controller = new TaxReturnINCDTLS0001IncomeAnnuitiesAndSuperannuationController(errorDisplay);
    }

    protected void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnINCDTLS0001IncomeAnnuitiesAndSuperannuation.fxml"));

        fxmlLoader.setRoot(this);
        fxmlLoader.setController(getZalrotroController(errorDisplay));
        fxmlLoader.load();
    }

    public void setSingleChangeListener(javafx.beans.value.ChangeListener<String> changeListener){
        ((TaxReturnINCDTLS0001IncomeAnnuitiesAndSuperannuationController)controller).setSingleChangeListener(changeListener);
    }
    public void addDeleteListener(javafx.event.EventHandler<javafx.event.ActionEvent> deleteListener) {
        ((TaxReturnINCDTLS0001IncomeAnnuitiesAndSuperannuationController)controller).addDeleteListener(deleteListener);
    }

    /**
     * The element is passed straight to the controller's setModel, which rebuilds both the fields
     * and the arrears panes.
     */
    public void setModel(ZalrotroElement incdtls0001AnnuitiesAndSuperannuation) throws Exception{
        ((TaxReturnINCDTLS0001IncomeAnnuitiesAndSuperannuationController)controller).setModel(incdtls0001AnnuitiesAndSuperannuation);
    }
}
