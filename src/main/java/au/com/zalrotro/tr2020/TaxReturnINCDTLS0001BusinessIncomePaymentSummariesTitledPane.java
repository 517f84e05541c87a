/*
 * Wraps the business income payment summaries section in a titled pane whose content comes from an
 * FXML layout. The constructor loads taxReturnINCDTLS0001BusinessIncomePaymentSummaries.fxml at
 * once. That load gets the TaxReturnINCDTLS0001BusinessIncomePaymentSummariesController through
 * getZalrotroController and caches it in the inherited controller field. After construction, the
 * public methods pass XBRL loading, the model, a change listener and delete handlers to that
 * single controller.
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

public class TaxReturnINCDTLS0001BusinessIncomePaymentSummariesTitledPane extends ZalrotroTitledPane  {

    public TaxReturnINCDTLS0001BusinessIncomePaymentSummariesTitledPane(ErrorDisplay _errorDisplay) throws Exception {
        setFXMLLoader(_errorDisplay);
    }

    public ZalrotroController getZalrotroController(ErrorDisplay _errorDisplay) {
        // Later calls return the cached controller, so the instance wired into the FXML is the one
        // the delegates below use.
        if (controller != null) {
            return controller;
        }
        controller = new  TaxReturnINCDTLS0001BusinessIncomePaymentSummariesController(_errorDisplay);
        return controller;
    }

    protected void setFXMLLoader(ErrorDisplay _errorDisplay) throws Exception {
        // The relative resource name resolves against this class's package. If the file is absent,
        // getResource returns null and load throws because no location is set.
        FXMLLoader fxmlLoader  = new FXMLLoader(this.getClass().getResource("taxReturnINCDTLS0001BusinessIncomePaymentSummaries.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(getZalrotroController(_errorDisplay));
        fxmlLoader.load();
    }

    /**
     * Each delegate casts the cached controller, which getZalrotroController creates as
     * TaxReturnINCDTLS0001BusinessIncomePaymentSummariesController.
     */
    public void loadZalrotroXBRL(Document loadDoc, Element loadElement) throws Exception {
        ((TaxReturnINCDTLS0001BusinessIncomePaymentSummariesController)controller).loadZalrotroXBRL(loadDoc, loadElement);
    }

    public void setModel(ZalrotroElement zalrotroModel) throws Exception {
        ((TaxReturnINCDTLS0001BusinessIncomePaymentSummariesController)controller).setModel(zalrotroModel);
    }

    public void setSingleChangeListener(ChangeListener<String> _changeListener) {
        ((TaxReturnINCDTLS0001BusinessIncomePaymentSummariesController)controller).setSingleChangeListener(_changeListener);
    }
    public void addDeleteListener(EventHandler<ActionEvent> _deleteListener) {
        ((TaxReturnINCDTLS0001BusinessIncomePaymentSummariesController)controller).addDeleteListener(_deleteListener);
    }
}
