/*
 * Builds a titled pane for one other-deduction entry by loading its FXML layout with this pane as
 * the root and TaxReturnIITR0005OtherDeductionController as the controller. Every other public
 * method casts the inherited controller field to that type and passes the call on. Those casts
 * rely on the constructor having set the field before any of these methods runs.
 */
package au.com.zalrotro.tr2018;

import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroTitledPane;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;

public class TaxReturnIITR0005OtherDeduction extends ZalrotroTitledPane {

    public TaxReturnIITR0005OtherDeduction() throws Exception {

        setFXMLLoader();

    }

    @Override
    public ZalrotroController getZalrotroController() {

        // Creates the controller on the first call and returns that same instance afterwards. This
        // way the loader and the later casts all work on one object.
        if (controller != null) {

            return controller;

        } else {

            return controller = new TaxReturnIITR0005OtherDeductionController();

        }

    }

    protected void setFXMLLoader() throws Exception {

        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnIITR0005OtherDeduction.fxml"));

        fxmlLoader.setRoot(this);

        // The controller has to be set before load. Otherwise FXMLLoader has no object to inject
        // the @FXML fields into, and no initialize method to call when loading ends.
        fxmlLoader.setController(getZalrotroController());

        fxmlLoader.load();

    }

    public void setSingleChangeListener(ChangeListener<String> changeListener) {

        ((TaxReturnIITR0005OtherDeductionController) controller).setSingleChangeListener(changeListener);

    }

    public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {

        ((TaxReturnIITR0005OtherDeductionController) controller).addDeleteListener(deleteListener);

    }

    public Double getGross() {

        return ((TaxReturnIITR0005OtherDeductionController) controller).getGross();

    }

    public Double getInvestmentAmount() {

        return ((TaxReturnIITR0005OtherDeductionController) controller).getInvestmentAmount();

    }

    public Double getRentAmount() {

        return ((TaxReturnIITR0005OtherDeductionController) controller).getRentAmount();

    }

}
