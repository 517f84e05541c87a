/*
 * Shows the partnerships section as a VBox built from taxReturnINCDTLS0001Partnerships.fxml, with
 * a TaxReturnINCDTLS0001PartnershipsController behind it. The constructor loads the layout and
 * creates the controller. The remaining methods delegate data loading, the model and listener
 * registration to that controller.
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

public class TaxReturnINCDTLS0001PartnershipsVBox extends ZalrotroNCVBox {

    public TaxReturnINCDTLS0001PartnershipsVBox(ErrorDisplay errorDisplay) throws Exception {
        // The base box is constructed first so that the layout can then be loaded into it as root.
        super();
        setFXMLLoader(errorDisplay);
    }

    /**
     * Creates the controller once and returns it on every later call, so the loader and the casts
     * share it.
     */
    public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay) {
        if (controller != null)
            return controller;

        controller = new TaxReturnINCDTLS0001PartnershipsController(errorDisplay);
        return controller;
    }

    protected void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception {
        // Resolves to au/com/zalrotro/tr2020/taxReturnINCDTLS0001Partnerships.fxml because the
        // name has no leading slash.
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnINCDTLS0001Partnerships.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(getZalrotroController(errorDisplay));
        fxmlLoader.load();
   }

    /**
     * Casts to the concrete controller type, which this class alone creates.
     */
    public void loadZalrotroXBRL(Document loadDoc, Element loadElement) throws Exception {
        ((TaxReturnINCDTLS0001PartnershipsController) controller).loadZalrotroXBRL(loadDoc, loadElement);
    }

    public void setModel(ZalrotroElement incdtls0001) throws Exception {
        ((TaxReturnINCDTLS0001PartnershipsController) controller).setModel(incdtls0001);
    }

    public void setSingleChangeListener(ChangeListener<String> changeListener) {
        ((TaxReturnINCDTLS0001PartnershipsController) controller).setSingleChangeListener(changeListener);
    }

    public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {
        ((TaxReturnINCDTLS0001PartnershipsController) controller).addDeleteListener(deleteListener);
    }
}
