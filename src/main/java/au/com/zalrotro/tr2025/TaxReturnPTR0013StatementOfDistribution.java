/*
 * A removable statement-of-distribution row. Construction loads its fxml with a lazily created
 * controller, and the only extra operation forwards a delete handler to that controller.
 */
package au.com.zalrotro.tr2025;

import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCVBox;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;

public class TaxReturnPTR0013StatementOfDistribution extends ZalrotroNCVBox {

    public TaxReturnPTR0013StatementOfDistribution() throws Exception {
        // Loading creates the controller as a side effect, and the cast in addDeleteListener
        // relies on it.
        setFXMLLoader();
    }

    @Override
    public ZalrotroController getZalrotroController() {
        if (controller != null) return controller;
        else
            return controller = new TaxReturnPTR0013StatementOfDistributionController();
    }

    protected void setFXMLLoader() throws Exception {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnPTR0013StatementOfDistribution.fxml"));
        fxmlLoader.setRoot(this);
        // The controller is set before load so the fxml's fields are injected into it.
        fxmlLoader.setController(getZalrotroController());
        fxmlLoader.load();
    }

    public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {
        ((TaxReturnPTR0013StatementOfDistributionController) controller).addDeleteListener(deleteListener);
    }

}
