/*
 * Builds a titled pane for one other-income entry by loading its FXML layout with this pane as the
 * root and TaxReturnIITR0005OtherIncomeController as the controller. The listener, delete, gross,
 * investment and rental methods cast the inherited controller field to that type and delegate to
 * it. They depend on the constructor having created the controller first.
 */
package au.com.zalrotro.tr2018;

import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroTitledPane;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;

public class TaxReturnIITR0005OtherIncome extends ZalrotroTitledPane {

    public TaxReturnIITR0005OtherIncome() throws Exception {

        setFXMLLoader();

    }

    @Override
    public ZalrotroController getZalrotroController() {

        // Lazily creates the controller once, so setFXMLLoader and the delegating casts share the
        // same instance.
        if (controller != null) {

            return controller;

        } else {

            return controller = new TaxReturnIITR0005OtherIncomeController();

        }

    }

    protected void setFXMLLoader() throws Exception {

        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnIITR0005OtherIncome.fxml"));

        fxmlLoader.setRoot(this);

        // Set before load so that FXMLLoader can inject the @FXML fields and then run the
        // controller's initialize.
        fxmlLoader.setController(getZalrotroController());

        fxmlLoader.load();

    }

    public void setSingleChangeListener(ChangeListener<String> changeListener) {

        ((TaxReturnIITR0005OtherIncomeController) controller).setSingleChangeListener(changeListener);

    }

    public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {

        ((TaxReturnIITR0005OtherIncomeController) controller).addDeleteListener(deleteListener);

    }

    public Double getGross() {

        return ((TaxReturnIITR0005OtherIncomeController) controller).getGross();

    }

    public Double getInvestmentAmount() {

        return ((TaxReturnIITR0005OtherIncomeController) controller).getInvestmentAmount();

    }

    public Double getRentalAmount() {

        return ((TaxReturnIITR0005OtherIncomeController) controller).getRentalAmount();

    }


}
