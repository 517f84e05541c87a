/*
 * Row node for one current-year payment to an associated pair. The constructor loads
 * taxReturnIDS0012CurrentYearPaymentstoAssociatedPair.fxml with this node as root and a
 * TaxReturnIDS0012DeleteButtonController as the FXML controller.
 */
package au.com.zalrotro.tr2025;

import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCVBox;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;

public class TaxReturnIDS0012CurrentYearPaymentstoAssociatedPair extends ZalrotroNCVBox {

  public TaxReturnIDS0012CurrentYearPaymentstoAssociatedPair() throws Exception {
    setFXMLLoader();
  }

  /**
   * Creating the controller lazily lets setFXMLLoader obtain it while the constructor runs. Later
   * calls return that same instance, so the loader and callers share one controller.
   */
  public ZalrotroController getZalrotroController() {
    if (controller != null) {
      return controller;
    } else {
      controller = new TaxReturnIDS0012DeleteButtonController();
      return controller;
    }
  }

  protected void setFXMLLoader() throws Exception {
    FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnIDS0012CurrentYearPaymentstoAssociatedPair.fxml"));
    fxmlLoader.setRoot(this);
    fxmlLoader.setController(getZalrotroController());
    fxmlLoader.load();
  }

  /**
   * The cast holds because getZalrotroController only ever creates a
   * TaxReturnIDS0012DeleteButtonController.
   */
  public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {
    ((TaxReturnIDS0012DeleteButtonController)controller).addDeleteListener(deleteListener);
  }

}
