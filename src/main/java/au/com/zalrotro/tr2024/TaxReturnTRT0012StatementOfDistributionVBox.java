/*
 * Box-based counterpart of the titled panes: its constructor loads
 * taxReturnTRT0012StatementOfDistribution.fxml against a cached controller, and it exposes only
 * listener registration, with no amount getters.
 */
package au.com.zalrotro.tr2024;

import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCVBox;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;

public class TaxReturnTRT0012StatementOfDistributionVBox extends ZalrotroNCVBox {


     public TaxReturnTRT0012StatementOfDistributionVBox() throws Exception {
         setFXMLLoader();
     }

     @Override
     public  ZalrotroController getZalrotroController() {
         // The null check means setFXMLLoader and any later caller receive the same controller
         // instance.
         if (controller != null) return controller;
         return controller = new TaxReturnTRT0012StatementOfDistributionController();
     }

     protected void setFXMLLoader() throws Exception {
         FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnTRT0012StatementOfDistribution.fxml"));
         fxmlLoader.setRoot(this);
         fxmlLoader.setController(getZalrotroController());
         fxmlLoader.load();
     }

    /**
     * The cast depends on getZalrotroController having created this controller type; the
     * constructor ensures controller is set before this runs.
     */
    public void setSingleChangeListener(ChangeListener<String> changeListener) {
        ((TaxReturnTRT0012StatementOfDistributionController) controller).setSingleChangeListener(changeListener);
    }

    public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {
        ((TaxReturnTRT0012StatementOfDistributionController) controller).addDeleteListener(deleteListener);
    }
}
