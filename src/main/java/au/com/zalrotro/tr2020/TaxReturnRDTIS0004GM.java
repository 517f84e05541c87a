/*
 * Group member panel that lazily creates and caches a TaxReturnRDTIS0004GMController and loads
 * taxReturnRDTIS0004GM.fxml with itself as root and that controller.
 */
package au.com.zalrotro.tr2020;

import au.com.zalrotro.tr2018.TaxReturnRDTIS0003GM;
import au.com.zalrotro.widget.ZalrotroController;

import javafx.fxml.FXMLLoader;

public class TaxReturnRDTIS0004GM extends TaxReturnRDTIS0003GM {

  public TaxReturnRDTIS0004GM() throws Exception {
    super();
  }

  @Override
  public ZalrotroController getZalrotroController() {
    if (controller != null) {
      return controller;
    }
    controller = new TaxReturnRDTIS0004GMController();
    return controller;
  }

  /**
   * Calling getZalrotroController here creates the controller before load injects its fields.
   */
  protected void setFXMLLoader() throws Exception {
    FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnRDTIS0004GM.fxml"));
    fxmlLoader.setRoot(this);
    fxmlLoader.setController(getZalrotroController());
    fxmlLoader.load();
  }

}
