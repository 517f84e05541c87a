/*
 * Foreign dealings row that keeps its parent's behaviour but lays itself out from
 * taxReturnIDS0012ForeignDealings.fxml, with this node as root.
 */
package au.com.zalrotro.tr2025;

import au.com.zalrotro.tr2022.TaxReturnIDS0010ForeignDealings;

import javafx.fxml.FXMLLoader;

public class TaxReturnIDS0012ForeignDealings extends TaxReturnIDS0010ForeignDealings {

  public TaxReturnIDS0012ForeignDealings() throws Exception {
    super();
  }


  protected void setFXMLLoader() throws Exception {
    FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnIDS0012ForeignDealings.fxml"));
    fxmlLoader.setRoot(this);
    fxmlLoader.setController(getZalrotroController());
    fxmlLoader.load();
  }


}
