/*
 * Builds the titled pane for a private health insurance entry by loading its FXML layout with this
 * pane as the root and a lazily created TaxReturnIITR0005PrivateHealthInsuranceController. Unlike
 * the sibling panes, it only passes on delete listeners and offers no change listener or amount
 * getters.
 */
package au.com.zalrotro.tr2018;

import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroTitledPane;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;

public class TaxReturnIITR0005PrivateHealthInsurance extends ZalrotroTitledPane {

    public TaxReturnIITR0005PrivateHealthInsurance() throws Exception {

        setFXMLLoader();

    }

    @Override
    public ZalrotroController getZalrotroController() {

        if (controller != null) {

            return controller;

        } else {

            return controller = new TaxReturnIITR0005PrivateHealthInsuranceController();

        }

    }

    protected void setFXMLLoader() throws Exception {

        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnIITR0005PrivateHealthInsurance.fxml"));

        fxmlLoader.setRoot(this);

        // The controller must be attached before load so that its @FXML fields are injected and
        // its initialize runs.
        fxmlLoader.setController(getZalrotroController());

        fxmlLoader.load();

    }


    /**
     * Adds the handler to the controller's delete control. It depends on the constructor having
     * created the controller.
     */
    public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {

        ((TaxReturnIITR0005PrivateHealthInsuranceController) controller).addDeleteListener(deleteListener);

    }


}
