/*
 * Builds the titled pane for one super contribution entry by loading its FXML layout with this
 * pane as the root and a lazily created TaxReturnIITR0005SuperContributionController. The change
 * listener, delete listener and gross methods cast the inherited controller field and delegate to
 * it. They therefore depend on the constructor having finished.
 */
package au.com.zalrotro.tr2018;

import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroTitledPane;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;

public class TaxReturnIITR0005SuperContribution extends ZalrotroTitledPane {

    public TaxReturnIITR0005SuperContribution() throws Exception {

        setFXMLLoader();

    }

    @Override
    public ZalrotroController getZalrotroController() {

        // Creates the controller only on the first call, so the loader and the later casts see the
        // same object.
        if (controller != null) {

            return controller;

        } else {

            return controller = new TaxReturnIITR0005SuperContributionController();

        }

    }

    protected void setFXMLLoader() throws Exception {

        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnIITR0005SuperContribution.fxml"));

        fxmlLoader.setRoot(this);

        // Attached before load so that the @FXML fields are injected into this controller and its
        // initialize is called.
        fxmlLoader.setController(getZalrotroController());

        fxmlLoader.load();

    }

    public void setSingleChangeListener(ChangeListener<String> changeListener) {

        ((TaxReturnIITR0005SuperContributionController) controller).setSingleChangeListener(changeListener);

    }

    public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {

        ((TaxReturnIITR0005SuperContributionController) controller).addDeleteListener(deleteListener);

    }

    public Double getGross() {

        return ((TaxReturnIITR0005SuperContributionController) controller).getGross();

    }



}
