/*
 * Top-level RDTIS0004 form container. It lazily creates one TaxReturnRDTIS0004Controller, loads
 * taxReturnRDTIS0004.fxml against it, and forwards model setting to that controller.
 */
package au.com.zalrotro.tr2020;

import au.com.zalrotro.tr2018.TaxReturnRDTIS0003VBox;
import au.com.zalrotro.trn.RDTIS0003;
import au.com.zalrotro.trn.RDTIS0004;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;

import javafx.fxml.FXMLLoader;

public class TaxReturnRDTIS0004VBox extends TaxReturnRDTIS0003VBox {

  public TaxReturnRDTIS0004VBox(ErrorDisplay errorDisplay) throws Exception {
    super(errorDisplay);
  }

  /**
   * Returns the cached controller when present, so an errorDisplay passed on a later call is
   * ignored.
   */
  public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay) {
    if (controller != null) {
      return controller;
    }
    controller = new TaxReturnRDTIS0004Controller(errorDisplay);
    return controller;
  }

  protected void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception {
    FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnRDTIS0004.fxml"));
    fxmlLoader.setRoot(this);
    fxmlLoader.setController(getZalrotroController(errorDisplay));
    fxmlLoader.load();
  }

  /**
   * Both setModel overloads cast the cached controller, so getZalrotroController must have run
   * first. A null controller throws NullPointerException, and one of another type throws
   * ClassCastException.
   */
  public void setModel(RDTIS0004 rdtis0004) throws Exception {
    ((TaxReturnRDTIS0004Controller) controller).setModel(rdtis0004);
  }

  /**
   * The controller overload is picked at compile time from the declared argument type RDTIS0003,
   * not from the object's runtime class; to reach the group-member loading, call the RDTIS0004
   * overload above.
   */
  @Override
  public void setModel(RDTIS0003 rdtis0003) throws Exception {
    ((TaxReturnRDTIS0004Controller) controller).setModel(rdtis0003);
  }

}
