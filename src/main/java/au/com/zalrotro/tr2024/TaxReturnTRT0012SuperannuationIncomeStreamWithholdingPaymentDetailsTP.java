/*
 * Titled pane that builds itself from
 * taxReturnTRT0012SuperannuationIncomeStreamWithholdingPaymentDetails.fxml at construction and,
 * unlike the other titled panes here, exposes both a gross and a tax amount read from its
 * controller. Listener registration and both amounts go through the one cached controller.
 */
package au.com.zalrotro.tr2024;

import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroTitledPane;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;

public class TaxReturnTRT0012SuperannuationIncomeStreamWithholdingPaymentDetailsTP extends ZalrotroTitledPane {

     public TaxReturnTRT0012SuperannuationIncomeStreamWithholdingPaymentDetailsTP() throws Exception {
         setFXMLLoader();
     }

     @Override
     public  ZalrotroController getZalrotroController() {
         if (controller != null) return controller;
         // The first call, made while the constructor sets up the loader, fixes which controller
         // every later cast sees.
         return controller = new TaxReturnTRT0012SuperannuationIncomeStreamWithholdingPaymentDetailsController();
     }

     protected void setFXMLLoader() throws Exception {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnTRT0012SuperannuationIncomeStreamWithholdingPaymentDetails.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(getZalrotroController());
        fxmlLoader.load();
     }

    public void setSingleChangeListener(ChangeListener<String> changeListener) {
        ((TaxReturnTRT0012SuperannuationIncomeStreamWithholdingPaymentDetailsController) controller).setSingleChangeListener(changeListener);
    }

    /**
     * The handler is handed to the controller without being stored here.
     */
    public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {
        ((TaxReturnTRT0012SuperannuationIncomeStreamWithholdingPaymentDetailsController) controller).addDeleteListener(deleteListener);
    }

    /**
     * Returns whatever Double the controller reports, which this pane neither checks nor converts.
     */
    public Double getGross() {
         return ((TaxReturnTRT0012SuperannuationIncomeStreamWithholdingPaymentDetailsController)controller).getGross();
    }
    /**
     * Like getGross, this relies on getZalrotroController having created this controller type.
     */
    public Double getTax() {
        return ((TaxReturnTRT0012SuperannuationIncomeStreamWithholdingPaymentDetailsController)controller).getTax();
    }
}
