/*
 * Titled pane built from taxReturnTRT0012OtherAustralianIncome.fxml at construction and bound to a
 * controller created on first request; its public methods reach that controller through the
 * inherited controller field.
 */
package au.com.zalrotro.tr2024;

import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroTitledPane;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;

public class TaxReturnTRT0012OtherAustralianIncomeTP extends ZalrotroTitledPane {


     public TaxReturnTRT0012OtherAustralianIncomeTP() throws Exception {
         setFXMLLoader();
     }

     @Override
     public  ZalrotroController getZalrotroController() {
         if (controller != null) return controller;
         return controller = new TaxReturnTRT0012OtherAustralianIncomeController();
     }

     /**
      * Called from the constructor, so by the time a caller can reach the listener methods and
      * getGross, the controller field has already been filled by getZalrotroController.
      */
     protected void setFXMLLoader() throws Exception {
         FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnTRT0012OtherAustralianIncome.fxml"));
         fxmlLoader.setRoot(this);
         fxmlLoader.setController(getZalrotroController());
         fxmlLoader.load();
     }

    public void setSingleChangeListener(ChangeListener<String> changeListener) {
        ((TaxReturnTRT0012OtherAustralianIncomeController) controller).setSingleChangeListener(changeListener);
    }

    /**
     * The delete handler is passed straight to the controller; this pane keeps no copy of it.
     */
    public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {
        ((TaxReturnTRT0012OtherAustralianIncomeController) controller).addDeleteListener(deleteListener);
    }

    /**
     * The cast relies on getZalrotroController having created this controller type.
     */
    public Double getGross() {
         return ((TaxReturnTRT0012OtherAustralianIncomeController)controller).getGross();
    }
    
}
