/*
 * Specified dealings row that keeps its parent's behaviour but lays itself out from
 * taxReturnIDS0012SpecifiedDealings.fxml, with this node as root.
 */
package au.com.zalrotro.tr2025;

import au.com.zalrotro.tr2022.TaxReturnIDS0010SpecifiedDealings;

import javafx.fxml.FXMLLoader;

public class TaxReturnIDS0012SpecifiedDealings extends TaxReturnIDS0010SpecifiedDealings {

  public TaxReturnIDS0012SpecifiedDealings() throws Exception {
    super();
  }

  protected void setFXMLLoader() throws Exception {
    FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnIDS0012SpecifiedDealings.fxml"));
    fxmlLoader.setRoot(this);
    fxmlLoader.setController(getZalrotroController());
    fxmlLoader.load();
  }

}
