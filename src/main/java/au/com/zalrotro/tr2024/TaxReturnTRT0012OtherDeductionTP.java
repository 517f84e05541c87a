/*
 * Titled pane whose constructor loads taxReturnTRT0012OtherDeductions.fxml into itself, using a
 * controller made once and cached, and whose other methods forward to that controller.
 */
package au.com.zalrotro.tr2024;

import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroTitledPane;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;

public class TaxReturnTRT0012OtherDeductionTP extends ZalrotroTitledPane {


     public TaxReturnTRT0012OtherDeductionTP() throws Exception {
         setFXMLLoader();
     }

     @Override
     public  ZalrotroController getZalrotroController() {
         if (controller != null) return controller;
         // Created without arguments, unlike the schedule-level controllers in this package that
         // take an ErrorDisplay.
         return controller = new TaxReturnTRT0012OtherDeductionController();
     }

     protected void setFXMLLoader() throws Exception {
         // The resource name is resolved relative to this class's package; if it is absent
         // getResource yields null and load fails, so construction throws.
         FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnTRT0012OtherDeductions.fxml"));
         fxmlLoader.setRoot(this);
         fxmlLoader.setController(getZalrotroController());
         fxmlLoader.load();
     }

    /**
     * Both listener methods only delegate, so each takes effect on the controller created during
     * construction.
     */
    public void setSingleChangeListener(ChangeListener<String> changeListener) {
        ((TaxReturnTRT0012OtherDeductionController) controller).setSingleChangeListener(changeListener);
    }

    public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {
        ((TaxReturnTRT0012OtherDeductionController) controller).addDeleteListener(deleteListener);
    }

    /**
     * The cast depends on getZalrotroController creating this controller type.
     */
    public Double getGross() {
         return ((TaxReturnTRT0012OtherDeductionController)controller).getGross();
    }
}
