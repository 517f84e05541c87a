/*
 * Builds a titled pane for foreign entities from taxReturnINCDTLS0001ForeignEntities.fxml, using
 * this object as the FXML root. Construction triggers the FXML load, which creates the
 * ForeignEntities controller once and injects its fields. Model loading, listener registration and
 * XBRL loading are all passed on to that single controller instance.
 */
package au.com.zalrotro.tr2020;

import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroTitledPane;

import javafx.fxml.FXMLLoader;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TaxReturnINCDTLS0001ForeignEntitiesTitledPane extends ZalrotroTitledPane {
    public TaxReturnINCDTLS0001ForeignEntitiesTitledPane(ErrorDisplay errorDisplay) throws Exception {
        super();
        setFXMLLoader(errorDisplay);
    }

    /**
     * This lazy creation means setFXMLLoader and any later caller share one controller. The
     * errorDisplay is only used the first time.
     */
    public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay) {
        if (controller!=null)
            return controller;

        return controller = new TaxReturnINCDTLS0001ForeignEntitiesController(errorDisplay);
    }

    protected void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception {
        // The path is relative to this class's package. The controller must be set before load()
        // so that its @FXML fields and initialize() are wired to this pane.
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnINCDTLS0001ForeignEntities.fxml"));

        fxmlLoader.setRoot(this);
        fxmlLoader.setController(getZalrotroController(errorDisplay));
        fxmlLoader.load();
    }
    public void loadZalrotroXBRL(Document loadDoc, Element loadElement) throws Exception{
        ((TaxReturnINCDTLS0001ForeignEntitiesController)controller).
                loadZalrotroXBRL(loadDoc, loadElement);
    }

    public void setModel(ZalrotroElement incdtls0001) throws Exception{
        ((TaxReturnINCDTLS0001ForeignEntitiesController)controller).
                setModel(incdtls0001);
    }

    public void setSingleChangeListener(javafx.beans.value.ChangeListener<String> changeListener){
        ((TaxReturnINCDTLS0001ForeignEntitiesController)controller).setSingleChangeListener(changeListener);
    }
    public void addDeleteListener(javafx.event.EventHandler<javafx.event.ActionEvent> deleteListener) {
        ((TaxReturnINCDTLS0001ForeignEntitiesController)controller).addDeleteListener(deleteListener);
    }
}
