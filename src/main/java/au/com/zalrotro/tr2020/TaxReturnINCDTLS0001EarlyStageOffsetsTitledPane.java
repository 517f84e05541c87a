/*
 * Presents the early stage offsets section as a ZalrotroTitledPane whose content is read from
 * taxReturnINCDTLS0001EarlyStageOffsets.fxml during construction. The load asks
 * getZalrotroController for a TaxReturnINCDTLS0001EarlyStageOffsetsController, which is created
 * once and kept in the inherited controller field. Callers then go through this pane to load XBRL
 * data, set the model, and register change and delete listeners. Each of these calls is cast and
 * passed to that controller.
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

public class TaxReturnINCDTLS0001EarlyStageOffsetsTitledPane extends ZalrotroTitledPane  {

    public TaxReturnINCDTLS0001EarlyStageOffsetsTitledPane(ErrorDisplay _errorDisplay) throws Exception {
        setFXMLLoader(_errorDisplay);
    }

    public ZalrotroController getZalrotroController(ErrorDisplay _errorDisplay) {
        if (controller != null) {
            return controller;
        }
        controller = new  TaxReturnINCDTLS0001EarlyStageOffsetsController(_errorDisplay);
        return controller;
    }

    protected void setFXMLLoader(ErrorDisplay _errorDisplay) throws Exception {
        FXMLLoader fxmlLoader  = new FXMLLoader(this.getClass().getResource("taxReturnINCDTLS0001EarlyStageOffsets.fxml"));
        fxmlLoader.setRoot(this);
        // Because the controller is set here, the FXML must not name its own fx:controller, or
        // load rejects the second controller.
        fxmlLoader.setController(getZalrotroController(_errorDisplay));
        fxmlLoader.load();
    }

    /**
     * loadDoc and loadElement pass through unchanged, and the controller does all reading of them.
     */
    public void loadZalrotroXBRL(Document loadDoc, Element loadElement) throws Exception {
        ((TaxReturnINCDTLS0001EarlyStageOffsetsController)controller).loadZalrotroXBRL(loadDoc, loadElement);
    }

    public void setModel(ZalrotroElement zalrotroModel) throws Exception {
        ((TaxReturnINCDTLS0001EarlyStageOffsetsController)controller).setModel(zalrotroModel);
    }

    public void setSingleChangeListener(ChangeListener<String> _changeListener) {
        ((TaxReturnINCDTLS0001EarlyStageOffsetsController)controller).setSingleChangeListener(_changeListener);
    }
    public void addDeleteListener(EventHandler<ActionEvent> _deleteListener) {
        ((TaxReturnINCDTLS0001EarlyStageOffsetsController)controller).addDeleteListener(_deleteListener);
    }
}
