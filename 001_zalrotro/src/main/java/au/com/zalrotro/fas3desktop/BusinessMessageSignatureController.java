/*
 * Displays one business message signature: its date-time, the certificate name the caller passes
 * in, and a status label. The label's text and its success or error style class show whether the
 * signature and the signer's identity were verified.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.BusinessMessageSignature;
import au.com.zalrotro.widget.ZalrotroBranchController;
import au.com.zalrotro.widget.ZalrotroLabelDateTimeLabel;
import au.com.zalrotro.widget.ZalrotroLabelLabel;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class BusinessMessageSignatureController extends ZalrotroBranchController {

  // GUI Elements
  // ------------
  @FXML private ZalrotroLabelDateTimeLabel messageSignatureDateTime;
  @FXML private ZalrotroLabelLabel messageSignatureCertificateName;
  @FXML private Label signatureVerifiedIndicator;

  // Data model
  private BusinessMessageSignature businessMessageSignature;


  /**
   * A null signature blanks the date-time but still shows signName.
   */
  public void setModel(BusinessMessageSignature businessMessageSignature, String signName) throws Exception {
    this.businessMessageSignature = businessMessageSignature;
    if(businessMessageSignature == null) {
      messageSignatureDateTime.setZalrotroElementValue(null);
    }else{
      messageSignatureDateTime.setZalrotroElementValue(businessMessageSignature.getMessageSignatureDateTime()) ;
    }

    messageSignatureCertificateName.setZalrotroElementValue(signName);
  }

  /**
   * Both flags must be true for the success state. Whenever signatureVerified is false, the label
   * shows the invalid message, whatever identityVerified is. Each branch removes the opposite
   * style class before adding its own, so the label never carries both.
   */
  public void setVerified(boolean signatureVerified, boolean identityVerified){
    if(signatureVerified && identityVerified){
      signatureVerifiedIndicator.setText("Signature valid, identity verified");
      signatureVerifiedIndicator.getStyleClass().removeAll(new String[]{"error"});
      signatureVerifiedIndicator.getStyleClass().add("success");
    }else if(signatureVerified){
      signatureVerifiedIndicator.setText("Signature valid but identity NOT verified");
      signatureVerifiedIndicator.getStyleClass().removeAll(new String[]{"success"});
      signatureVerifiedIndicator.getStyleClass().add("error");
    }else{
      signatureVerifiedIndicator.setText("Error, this signature is invalid");
      signatureVerifiedIndicator.getStyleClass().removeAll(new String[]{"success"});
      signatureVerifiedIndicator.getStyleClass().add("error");
    }

  }
}
