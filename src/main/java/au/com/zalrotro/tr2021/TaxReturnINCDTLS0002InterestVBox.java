/*
 * Binds the 2021 interest pane to its FXML layout and to a TaxReturnINCDTLS0002InterestController.
 * It also routes loading, model, change-listener and delete-listener calls straight to that
 * controller. The controller is created once and cached, so every delegate acts on the same
 * instance the FXML was loaded into.
 */
package au.com.zalrotro.tr2021;

import au.com.zalrotro.tr2020.TaxReturnINCDTLS0001InterestVBox;
import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

@SuppressWarnings("Duplicates")
public class TaxReturnINCDTLS0002InterestVBox extends TaxReturnINCDTLS0001InterestVBox {
    public TaxReturnINCDTLS0002InterestVBox(ErrorDisplay errorDisplay) throws Exception {
        super(errorDisplay);
    }

    /**
     * This creates the controller field the delegates below rely on. Later calls return the cached
     * instance.
     */
    @Override
    public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay) {
        if (controller != null) return controller;
        return controller = new TaxReturnINCDTLS0002InterestController(errorDisplay);
    }

    @Override
    protected void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnINCDTLS0002Interest.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(getZalrotroController(errorDisplay));
        fxmlLoader.load();
    }

    /**
     * Each delegate casts controller to TaxReturnINCDTLS0002InterestController. They depend on
     * getZalrotroController having run first; before that controller is null and the call throws
     * NullPointerException.
     */
    public void loadZalrotroXBRL(Document loadDoc, Element loadElement) throws Exception { ((TaxReturnINCDTLS0002InterestController)controller).loadZalrotroXBRL(loadDoc, loadElement); }
    /**
     * The model is handed straight to the controller. The pane itself keeps no copy of it.
     */
    public void setModel(ZalrotroElement incdtls0001) throws Exception { ((TaxReturnINCDTLS0002InterestController)controller).setModel(incdtls0001); }
    public void setSingleChangeListener(final ChangeListener<String> changeListener) { ((TaxReturnINCDTLS0002InterestController)controller).setSingleChangeListener(changeListener); }
    /**
     * Registration goes to the controller, so the listener fires from whatever delete control that
     * controller owns.
     */
    public void addDeleteListener(final EventHandler<ActionEvent> deleteListener) { ((TaxReturnINCDTLS0002InterestController)controller).addDeleteListener(deleteListener); }

}
