/*
 * Builds the other foreign income section as a titled pane from
 * taxReturnINCDTLS0001OtherForeignIncome.fxml and routes its work to one
 * TaxReturnINCDTLS0001OtherForeignIncomeController. The constructor creates the controller and
 * loads the layout into this pane. Afterwards each public method casts the inherited controller
 * field to that type and delegates.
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

public class TaxReturnINCDTLS0001OtherForeignIncomeTitledPane extends ZalrotroTitledPane {

    public TaxReturnINCDTLS0001OtherForeignIncomeTitledPane(ErrorDisplay errorDisplay) throws Exception {
        super();
        setFXMLLoader(errorDisplay);
    }

    /**
     * Lazy creation on the first call, then the same instance on every later call; an errorDisplay
     * passed after the first call has no effect.
     */
    public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay) {
        if (controller != null)
            return controller;

        controller = new TaxReturnINCDTLS0001OtherForeignIncomeController(errorDisplay);
        return controller;
    }

    protected void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnINCDTLS0001OtherForeignIncome.fxml"));
        // Setting this pane as the root before load makes the file's fx:root content become this
        // pane's content.
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(getZalrotroController(errorDisplay));
        // Populates the pane and injects the controller; it throws if the layout file cannot be
        // found or parsed.
        fxmlLoader.load();
   }

    /**
     * Works only after construction, since the cast reads the controller that the constructor
     * created.
     */
    public void loadZalrotroXBRL(Document loadDoc, Element loadElement) throws Exception {
        ((TaxReturnINCDTLS0001OtherForeignIncomeController) controller).loadZalrotroXBRL(loadDoc, loadElement);
    }

    public void setModel(ZalrotroElement incdtls0001) throws Exception {
        ((TaxReturnINCDTLS0001OtherForeignIncomeController) controller).setModel(incdtls0001);
    }

    public void setSingleChangeListener(ChangeListener<String> changeListener) {
        ((TaxReturnINCDTLS0001OtherForeignIncomeController) controller).setSingleChangeListener(changeListener);
    }

    public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {
        ((TaxReturnINCDTLS0001OtherForeignIncomeController) controller).addDeleteListener(deleteListener);
    }
}
