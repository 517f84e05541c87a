/*
 * A removable year-choice row for the 2022 LSSC schedule, built from its own FXML. Its controller
 * needs no error display, and the row's owner supplies both the model and the delete action.
 */
package au.com.zalrotro.tr2022;

import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCVBox;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;

public class TaxReturnLSSC0002ChoiceYear extends ZalrotroNCVBox {

    public TaxReturnLSSC0002ChoiceYear() throws Exception {
        setFXMLLoader();
    }

    @Override
    public ZalrotroController getZalrotroController() {
        // Reuses the controller once made, so the FXML binding and setModel act on one object.
        if (controller != null) return controller;
        return controller = new TaxReturnLSSC0002ChoiceYearController();
    }

    protected void setFXMLLoader() throws Exception {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnLSSC0002ChoiceYear.fxml"));
        fxmlLoader.setRoot(this);
        // Set before load so the layout's handlers bind to this row's controller.
        fxmlLoader.setController( getZalrotroController() );
        fxmlLoader.load();
    }

    /**
     * The element is handed to the controller unchanged.
     */
    public void setModel( ZalrotroElement fc ) throws Exception {
        ((TaxReturnLSSC0002ChoiceYearController)controller).setModel( fc );
    }

    /**
     * The controller fires this handler, which lets the containing list take the row out.
     */
    public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {
        ((TaxReturnLSSC0002ChoiceYearController)controller).addDeleteListener(deleteListener);
    }
}
