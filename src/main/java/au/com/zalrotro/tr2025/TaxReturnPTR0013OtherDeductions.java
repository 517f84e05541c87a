/*
 * A removable row for other deductions. Its constructor loads
 * taxReturnPTR0013OtherDeductions.fxml, and that load creates the row controller. The delete
 * handler, the gross amount and the change listener are all forwarded to it.
 */
package au.com.zalrotro.tr2025;

import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCVBox;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;

public class TaxReturnPTR0013OtherDeductions extends ZalrotroNCVBox {

    public TaxReturnPTR0013OtherDeductions() throws Exception {
        // This must run in the constructor because the casts below need the controller that
        // loading creates.
        setFXMLLoader();
    }

    @Override
    public ZalrotroController getZalrotroController() {
        // After first creation the controller is reused, so the loader and the delegating methods
        // share it.
        if (controller != null) return controller;
        else
            return controller = new TaxReturnPTR0013OtherDeductionsController();
    }

    protected void setFXMLLoader() throws Exception {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnPTR0013OtherDeductions.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(getZalrotroController());
        fxmlLoader.load();
    }


    public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {
        ((TaxReturnPTR0013OtherDeductionsController) controller).addDeleteListener(deleteListener);
    }

    /**
     * The value comes straight from the controller on each call; nothing is cached here.
     */
    public Double getGross() {
        return ((TaxReturnPTR0013OtherDeductionsController) controller).getGross();
    }

    public void setSingleChangeListener(ChangeListener<String> changeListener) {
        ((TaxReturnPTR0013OtherDeductionsController) controller).setSingleChangeListener(changeListener);

    }

}
