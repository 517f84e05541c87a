/*
 * Builds a titled pane for foreign pensions or annuities from
 * taxReturnINCDTLS0001ForeignPensionsOrAnnuities.fxml, with this pane as the FXML root. The
 * constructor performs the load, so the matching controller exists and has its fields injected as
 * soon as the pane is built. Every other public method casts the inherited controller field to
 * that type and forwards the call to it.
 */
package au.com.zalrotro.tr2020;

import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroTitledPane;

import javafx.fxml.FXMLLoader;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TaxReturnINCDTLS0001ForeignPensionsOrAnnuitiesTitledPane extends ZalrotroTitledPane {
    public TaxReturnINCDTLS0001ForeignPensionsOrAnnuitiesTitledPane(ErrorDisplay errorDisplay) throws Exception {
        super();
        setFXMLLoader(errorDisplay);
    }

    /**
     * The controller is created lazily and once. The errorDisplay passed on any later call is
     * ignored.
     */
    public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay) {
        if (controller!=null)
            return controller;

        return controller = new TaxReturnINCDTLS0001ForeignPensionsOrAnnuitiesController(errorDisplay);
    }

    protected void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception {
        // The resource name is resolved relative to this class's package. setRoot(this) needs an
        // fx:root FXML, and setController must come before load().
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnINCDTLS0001ForeignPensionsOrAnnuities.fxml"));

        fxmlLoader.setRoot(this);
        fxmlLoader.setController(getZalrotroController(errorDisplay));
        fxmlLoader.load();
    }
    public void loadZalrotroXBRL(Document loadDoc, Element loadElement) throws Exception{
        ((TaxReturnINCDTLS0001ForeignPensionsOrAnnuitiesController)controller).
                loadZalrotroXBRL(loadDoc, loadElement);
    }

    public void setModel(ZalrotroElement incdtls0001) throws Exception{
        ((TaxReturnINCDTLS0001ForeignPensionsOrAnnuitiesController)controller).
                setModel(incdtls0001);
    }

    public void setSingleChangeListener(javafx.beans.value.ChangeListener<String> changeListener){
        ((TaxReturnINCDTLS0001ForeignPensionsOrAnnuitiesController)controller).setSingleChangeListener(changeListener);
    }
    public void addDeleteListener(javafx.event.EventHandler<javafx.event.ActionEvent> deleteListener) {
        ((TaxReturnINCDTLS0001ForeignPensionsOrAnnuitiesController)controller).addDeleteListener(deleteListener);
    }
}
