/*
 * Distribution panel that loads taxReturnPTR0008Distribution.fxml with itself as root and its
 * inherited controller, in place of the PTR0007 layout.
 */
package au.com.zalrotro.tr2020;

import au.com.zalrotro.tr2018.TaxReturnPTR0007Distribution;

import javafx.fxml.FXMLLoader;

public class TaxReturnPTR0008Distribution extends TaxReturnPTR0007Distribution {

  public TaxReturnPTR0008Distribution() throws Exception {
    super();
  }

  protected void setFXMLLoader() throws Exception {
    FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnPTR0008Distribution.fxml"));
    fxmlLoader.setRoot(this);
    fxmlLoader.setController(getZalrotroController());
    fxmlLoader.load();
  }
}
