/*
 * A removable row for other Australian income. The constructor loads its fxml, and that load
 * creates the row controller on first request. The public methods then forward the delete handler,
 * the gross amount and the change listener to that controller.
 */
package au.com.zalrotro.tr2025;

import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCVBox;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;

public class TaxReturnPTR0013OtherAustralianIncome extends ZalrotroNCVBox {

    public TaxReturnPTR0013OtherAustralianIncome() throws Exception {
        // Loading here is what creates the controller, so the delegating methods can be used only
        // after construction completes.
        setFXMLLoader();
    }

    @Override
    public ZalrotroController getZalrotroController() {
        if (controller != null) return controller;
        else
            return controller = new TaxReturnPTR0013OtherAustralianIncomeController();
    }

    protected void setFXMLLoader() throws Exception {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnPTR0013OtherAustralianIncome.fxml"));
        fxmlLoader.setRoot(this);
        // Setting the controller before load lets the loader inject the fxml's fields into it.
        fxmlLoader.setController(getZalrotroController());
        fxmlLoader.load();
    }


    public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {
        ((TaxReturnPTR0013OtherAustralianIncomeController) controller).addDeleteListener(deleteListener);
    }

    /**
     * The amount is read from the controller on each call; this box keeps no copy of its own.
     */
    public Double getGross() {
        return ((TaxReturnPTR0013OtherAustralianIncomeController) controller).getGross();
    }

    public void setSingleChangeListener(ChangeListener<String> changeListener) {
        ((TaxReturnPTR0013OtherAustralianIncomeController) controller).setSingleChangeListener(changeListener);

    }
}
