/*
 * Top-level PTR0008 form container. It lazily creates one TaxReturnPTR0008Controller and loads
 * taxReturnPTR0008.fxml with itself as root and that controller.
 */
package au.com.zalrotro.tr2020;

import au.com.zalrotro.tr2018.TaxReturnPTR0007VBox;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;

import javafx.fxml.FXMLLoader;

public class TaxReturnPTR0008VBox extends TaxReturnPTR0007VBox {

  public TaxReturnPTR0008VBox(ErrorDisplay errorDisplay) throws Exception {
    super(errorDisplay);
  }

  /**
   * Later calls get the cached controller, so only the first call's errorDisplay is used.
   */
  public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay) {
    if (controller != null) {
      return controller;
    }
    controller = new TaxReturnPTR0008Controller(errorDisplay);
    return controller;
  }

  protected void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception {
    FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnPTR0008.fxml"));
    fxmlLoader.setRoot(this);
    fxmlLoader.setController(getZalrotroController(errorDisplay));
    fxmlLoader.load();
  }
}
