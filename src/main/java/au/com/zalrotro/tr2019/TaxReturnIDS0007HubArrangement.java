/*
 * Hub arrangement pane for this form version. It keeps the inherited pane behaviour but supplies
 * its own controller class and FXML file.
 */
package au.com.zalrotro.tr2019;

import au.com.zalrotro.tr2018.TaxReturnIDS0006HubArrangement;
import au.com.zalrotro.widget.ZalrotroController;

import javafx.fxml.FXMLLoader;

public class TaxReturnIDS0007HubArrangement extends TaxReturnIDS0006HubArrangement {
    public TaxReturnIDS0007HubArrangement() throws Exception {
        super();
    }

    @Override
    public ZalrotroController getZalrotroController() {
        // Created lazily, so FXML loading and later callers share one controller instance.
        if (controller != null) {
            return controller;
        }
        controller = new TaxReturnIDS0007HubArrangementController();
        return controller;
    }

    @Override
    protected void setFXMLLoader() throws Exception {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnIDS0007HubArrangement.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(getZalrotroController());
        fxmlLoader.load();
    }
}
