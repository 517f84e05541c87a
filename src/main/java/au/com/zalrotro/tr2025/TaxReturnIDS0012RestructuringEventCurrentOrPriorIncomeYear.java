/*
 * Row node for one restructuring event in the current or a prior income year. The constructor
 * loads taxReturnIDS0012RestructuringEventCurrentOrPriorIncomeYear.fxml with this node as root and
 * a lazily created TaxReturnIDS0012DeleteButtonController.
 */
package au.com.zalrotro.tr2025;

import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCVBox;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;

public class TaxReturnIDS0012RestructuringEventCurrentOrPriorIncomeYear extends ZalrotroNCVBox {

  public TaxReturnIDS0012RestructuringEventCurrentOrPriorIncomeYear() throws Exception {
    setFXMLLoader();
  }

  public ZalrotroController getZalrotroController() {
    if (controller != null) {
      return controller;
    } else {
      controller = new TaxReturnIDS0012DeleteButtonController();
      return controller;
    }
  }

  protected void setFXMLLoader() throws Exception {
    FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnIDS0012RestructuringEventCurrentOrPriorIncomeYear.fxml"));
    fxmlLoader.setRoot(this);
    fxmlLoader.setController(getZalrotroController());
    fxmlLoader.load();
  }

  /**
   * Passes the listener to the delete-button controller, which the constructor guarantees already
   * exists.
   */
  public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {
    ((TaxReturnIDS0012DeleteButtonController)controller).addDeleteListener(deleteListener);
  }

}
