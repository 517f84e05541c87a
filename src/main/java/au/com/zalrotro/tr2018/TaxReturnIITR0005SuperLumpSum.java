/*
 * Builds the titled pane for one super lump sum entry by loading its FXML layout with this pane as
 * the root and a lazily created TaxReturnIITR0005SuperLumpSumController. The change listener,
 * delete listener, gross and tax methods cast the inherited controller field to that type and
 * delegate to it. They rely on the constructor having created and loaded it.
 */
package au.com.zalrotro.tr2018;

import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroTitledPane;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;

public class TaxReturnIITR0005SuperLumpSum extends ZalrotroTitledPane {

    public TaxReturnIITR0005SuperLumpSum() throws Exception {

        setFXMLLoader();

    }

    @Override
    public ZalrotroController getZalrotroController() {

        // Returns the same controller on every call after the first, so the FXML binding and the
        // delegating casts stay on one instance.
        if (controller != null) {

            return controller;

        } else {

            return controller = new TaxReturnIITR0005SuperLumpSumController();

        }

    }

    protected void setFXMLLoader() throws Exception {

        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnIITR0005SuperLumpSum.fxml"));

        fxmlLoader.setRoot(this);

        // Set before load so that FXMLLoader injects this controller's fields and runs its
        // initialize.
        fxmlLoader.setController(getZalrotroController());

        fxmlLoader.load();


    }

    public void setSingleChangeListener(ChangeListener<String> changeListener) {

        ((TaxReturnIITR0005SuperLumpSumController) controller).setSingleChangeListener(changeListener);

    }

    public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {

        ((TaxReturnIITR0005SuperLumpSumController) controller).addDeleteListener(deleteListener);

    }

    public Double getGross() {

        return ((TaxReturnIITR0005SuperLumpSumController) controller).getGross();

    }

    public Double getTax() {

        return ((TaxReturnIITR0005SuperLumpSumController) controller).getTax();

    }


}
