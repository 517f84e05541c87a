/*
 * Titled pane for one hybrid payer mismatch entry, built from its own FXML file. The controller is
 * created lazily during loading and becomes the target of the forwarding methods. Those methods
 * bind the model and attach change and delete listeners. TaxReturnIDS0007Controller adds and
 * removes these panes.
 */
package au.com.zalrotro.tr2019;

import au.com.zalrotro.trn.IDS0007HybridPayerMismatch;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroTitledPane;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;

public class TaxReturnIDS0007HybridPayerMismatch extends ZalrotroTitledPane {
    public TaxReturnIDS0007HybridPayerMismatch() throws Exception {
        // Loading here creates the controller through getZalrotroController. The casts in the
        // methods below rely on that controller existing after construction.
        setFXMLLoader();
    }

    @Override
    public ZalrotroController getZalrotroController() {
        // Lazy creation ties the FXML loader and the forwarding methods to one controller.
        if (controller != null) {
            return controller;
        }
        controller = new TaxReturnIDS0007HybridPayerMismatchController();
        return controller;
    }

    protected void setFXMLLoader() throws Exception {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnIDS0007HybridPayerMismatch.fxml"));
        fxmlLoader.setRoot(this);
        // The controller is set before load, so the injected @FXML fields live on the object the
        // casts below reach.
        fxmlLoader.setController(getZalrotroController());
        fxmlLoader.load();
    }

    /**
     * Fills the pane from a single IDS0007HybridPayerMismatch element; the controller's exceptions
     * pass through.
     */
    public void setModel(IDS0007HybridPayerMismatch fc) throws Exception {
        ((TaxReturnIDS0007HybridPayerMismatchController) controller).setModel(fc);
    }

    public void setSingleChangeListener(ChangeListener<String> changeListener) {
        ((TaxReturnIDS0007HybridPayerMismatchController) controller).setSingleChangeListener(changeListener);
    }

    /**
     * The owning form uses this hook to drop the pane and decrement its hybrid payer mismatch
     * count.
     */
    public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {
        ((TaxReturnIDS0007HybridPayerMismatchController) controller).addDeleteListener(deleteListener);
    }
}
