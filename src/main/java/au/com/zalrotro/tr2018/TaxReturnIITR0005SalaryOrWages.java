/*
 * Builds the titled pane for one salary or wages entry by loading its FXML layout with this pane
 * as the root and a lazily created TaxReturnIITR0005SalaryOrWagesController. The listener, delete,
 * gross and tax methods cast the inherited controller field to that type and delegate to it. They
 * can only work after the constructor has finished loading.
 */
package au.com.zalrotro.tr2018;

import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroTitledPane;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;

public class TaxReturnIITR0005SalaryOrWages extends ZalrotroTitledPane {

    public TaxReturnIITR0005SalaryOrWages() throws Exception {

        setFXMLLoader();

    }

    @Override
    public ZalrotroController getZalrotroController() {

        // Returns the existing controller if there is one, so repeated calls never replace the
        // instance the FXML was bound to.
        if (controller != null) {

            return controller;

        } else {

            return controller = new TaxReturnIITR0005SalaryOrWagesController();

        }

    }

    protected void setFXMLLoader() throws Exception {

        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnIITR0005SalaryOrWages.fxml"));

        fxmlLoader.setRoot(this);

        // Set before load so that FXMLLoader can inject fields into this controller and call its
        // initialize.
        fxmlLoader.setController(getZalrotroController());

        fxmlLoader.load();

    }

    public void setSingleChangeListener(ChangeListener<String> changeListener) {

        ((TaxReturnIITR0005SalaryOrWagesController) controller).setSingleChangeListener(changeListener);

    }

    public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {

        ((TaxReturnIITR0005SalaryOrWagesController) controller).addDeleteListener(deleteListener);

    }

    public Double getGross() {

        return ((TaxReturnIITR0005SalaryOrWagesController) controller).getGross();

    }

    public Double getTax() {

        return ((TaxReturnIITR0005SalaryOrWagesController) controller).getTax();

    }


}
