/*
 * Builds the interest section as a VBox whose children come from an FXML layout, and hands every
 * data and listener call to a single TaxReturnINCDTLS0001InterestController. The constructor
 * creates that controller and loads the layout into this box in one step. The forwarding methods
 * rely on that step having run, because each one casts the inherited controller field to the
 * concrete type.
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

public class TaxReturnINCDTLS0001InterestVBox extends ZalrotroNCVBox {

    public TaxReturnINCDTLS0001InterestVBox(ErrorDisplay errorDisplay) throws Exception {
        super();
        setFXMLLoader(errorDisplay);
    }

    /**
     * Creates the controller on the first call and returns the same instance on every later call,
     * so an errorDisplay passed later is ignored.
     */
    public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay) {
        if (controller != null)
            return controller;

        controller = new TaxReturnINCDTLS0001InterestController(errorDisplay);
        return controller;
    }

    protected void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception {
        // The name resolves relative to this class's package, so it becomes
        // au/com/zalrotro/tr2020/taxReturnINCDTLS0001Interest.fxml on the classpath.
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnINCDTLS0001Interest.fxml"));
        fxmlLoader.setRoot(this);
        // The controller has to be set before load, because load injects the layout's fields and
        // event handlers into it.
        fxmlLoader.setController(getZalrotroController(errorDisplay));
        fxmlLoader.load();
   }

    public void loadZalrotroXBRL(Document loadDoc, Element loadElement) throws Exception {
        ((TaxReturnINCDTLS0001InterestController) controller).loadZalrotroXBRL(loadDoc, loadElement);
    }

    public void setModel(ZalrotroElement incdtls0001) throws Exception {
        ((TaxReturnINCDTLS0001InterestController) controller).setModel(incdtls0001);
    }

    public void setSingleChangeListener(ChangeListener<String> changeListener) {
        ((TaxReturnINCDTLS0001InterestController) controller).setSingleChangeListener(changeListener);
    }

    public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {
        ((TaxReturnINCDTLS0001InterestController) controller).addDeleteListener(deleteListener);
    }
}
