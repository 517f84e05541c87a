/*
 * Titled pane that, on construction, loads its layout from FXML with a lazily created controller
 * and then passes listener registration and the gross amount through to that controller. Because
 * the constructor runs setFXMLLoader, controller is set before any public method can be called.
 */
package au.com.zalrotro.tr2024;

import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroTitledPane;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;

public class TaxReturnTRT0012IndividualNonBusinessWithholdingPaymentDetailsTP  extends ZalrotroTitledPane {


     public TaxReturnTRT0012IndividualNonBusinessWithholdingPaymentDetailsTP() throws Exception {
         setFXMLLoader();
     }

     @Override
     public  ZalrotroController getZalrotroController() {
         // Returning the cached instance keeps the controller handed to FXMLLoader and the one the
         // casts below use the same object.
         if (controller != null) return controller;
         return controller = new TaxReturnTRT0012IndividualNonBusinessWithholdingPaymentDetailsController();
     }

     protected void setFXMLLoader() throws Exception {
         FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnTRT0012IndividualNonBusinessWithholdingPaymentDetails.fxml"));
         fxmlLoader.setRoot(this);
         fxmlLoader.setController(getZalrotroController());
         fxmlLoader.load();
     }

    /**
     * The change listener is handed on unchanged; how it is stored is up to the controller.
     */
    public void setSingleChangeListener(ChangeListener<String> changeListener) {
        ((TaxReturnTRT0012IndividualNonBusinessWithholdingPaymentDetailsController) controller).setSingleChangeListener(changeListener);
    }

    public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {
        ((TaxReturnTRT0012IndividualNonBusinessWithholdingPaymentDetailsController) controller).addDeleteListener(deleteListener);
    }

    /**
     * The cast holds only while getZalrotroController creates this controller type.
     */
    public Double getGross() {
         return ((TaxReturnTRT0012IndividualNonBusinessWithholdingPaymentDetailsController)controller).getGross();
    }
}
