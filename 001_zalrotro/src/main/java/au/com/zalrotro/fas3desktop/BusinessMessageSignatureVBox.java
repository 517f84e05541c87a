/*
 * Box that loads BusinessMessageSignatureView.fxml into itself with a lazily created
 * BusinessMessageSignatureController, then forwards setModel and setVerified to that controller.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.BusinessMessageSignature;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCVBox;

import javafx.fxml.FXMLLoader;

public class BusinessMessageSignatureVBox extends ZalrotroNCVBox {

  /**
   * The layout loads during construction, so the forwarding methods can be called straight after
   * new.
   */
  public BusinessMessageSignatureVBox() throws Exception {
    setFXMLLoader();
  }


  @Override
  public ZalrotroController getZalrotroController() {
    if (controller != null) {
      return controller;
    }
    return controller = new BusinessMessageSignatureController();
  }

  protected void setFXMLLoader() throws Exception{
    FXMLLoader fxmlLoader =
        new FXMLLoader(getClass().getResource("fxml/BusinessMessageSignatureView.fxml"));
    fxmlLoader.setRoot(this);
    fxmlLoader.setController(getZalrotroController());
    fxmlLoader.load();
  }

  public void setModel(BusinessMessageSignature businessMessageSignature, String signName) throws Exception{
    ((BusinessMessageSignatureController)controller).setModel(businessMessageSignature, signName);
  }

  public void setVerified(boolean signatureVerified, boolean identityVerified){
    ((BusinessMessageSignatureController)controller).setVerified(signatureVerified, identityVerified);
  }
}
