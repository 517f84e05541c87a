/*
 * Presents the exempt foreign employment section as a ZalrotroTitledPane whose layout comes from
 * taxReturnINCDTLS0001ExemptForeignEmployment.fxml. The constructor loads that file at once, and
 * the load gets a TaxReturnINCDTLS0001ExemptForeignEmploymentController through
 * getZalrotroController, caching it in the inherited controller field. From then on, XBRL loading,
 * model setting and the change and delete listeners all pass through casts to that single
 * controller.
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

public class TaxReturnINCDTLS0001ExemptForeignEmploymentTitledPane extends ZalrotroTitledPane  {

    /**
     * The layout and controller are ready when the constructor returns, and any load error
     * surfaces here as the declared Exception.
     */
    public TaxReturnINCDTLS0001ExemptForeignEmploymentTitledPane(ErrorDisplay _errorDisplay) throws Exception {
        setFXMLLoader(_errorDisplay);
    }

    public ZalrotroController getZalrotroController(ErrorDisplay _errorDisplay) {
        // Only the first call's ErrorDisplay reaches the controller's constructor; arguments to
        // later calls are ignored.
        if (controller != null) {
            return controller;
        }
        controller = new  TaxReturnINCDTLS0001ExemptForeignEmploymentController(_errorDisplay);
        return controller;
    }

    protected void setFXMLLoader(ErrorDisplay _errorDisplay) throws Exception {
        // The name has no leading slash, so getResource looks for the file beside this class in
        // its package.
        FXMLLoader fxmlLoader  = new FXMLLoader(this.getClass().getResource("taxReturnINCDTLS0001ExemptForeignEmployment.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(getZalrotroController(_errorDisplay));
        fxmlLoader.load();
    }

    public void loadZalrotroXBRL(Document loadDoc, Element loadElement) throws Exception {
        ((TaxReturnINCDTLS0001ExemptForeignEmploymentController)controller).loadZalrotroXBRL(loadDoc, loadElement);
    }

    /**
     * The cast relies on the controller having been created by getZalrotroController above.
     */
    public void setModel(ZalrotroElement zalrotroModel) throws Exception {
        ((TaxReturnINCDTLS0001ExemptForeignEmploymentController)controller).setModel(zalrotroModel);
    }

    public void setSingleChangeListener(ChangeListener<String> _changeListener) {
        ((TaxReturnINCDTLS0001ExemptForeignEmploymentController)controller).setSingleChangeListener(_changeListener);
    }
    public void addDeleteListener(EventHandler<ActionEvent> _deleteListener) {
        ((TaxReturnINCDTLS0001ExemptForeignEmploymentController)controller).addDeleteListener(_deleteListener);
    }
}
