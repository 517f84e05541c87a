/*
 * Shows either a business-message signature or a message declaration in one view. Both setModel
 * overloads write to the same date-time and certificate-name widgets, and setting a non-null model
 * of one kind first resets the other kind to null. setVerified works separately from these: it
 * sets the status label's text and switches it between the success and error style classes.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.BusinessMessageSignature;
import au.com.zalrotro.trn.MessageDeclaration;
import au.com.zalrotro.widget.ZalrotroBranchController;
import au.com.zalrotro.widget.ZalrotroLabelDateTimeLabel;
import au.com.zalrotro.widget.ZalrotroLabelLabel;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class BusinessMessageSignatureController extends ZalrotroBranchController
{
    @FXML
    private ZalrotroLabelDateTimeLabel messageSignatureDateTime;

    @FXML
    private ZalrotroLabelLabel messageSignatureCertificateName;

    private BusinessMessageSignature businessMessageSignature;

    private MessageDeclaration messageDeclaration;

    @FXML
    private Label signatureVerifiedIndicator;

    public void setModel(BusinessMessageSignature signatureElement, String signCertificateName) throws Exception
    {
        // A signature and a declaration are exclusive: showing one clears the other
        if (signatureElement != null)
        {
            // The nested call passes null, so its guard skips calling back here and there is no
            // loop. It blanks the date and the stored declaration, and this call then overwrites
            // both widgets.
            setModel((MessageDeclaration)null, signCertificateName);
        }

        this.businessMessageSignature = signatureElement;

        if (signatureElement == null)
        {
            // A null signature clears the date widget but leaves any stored declaration field as
            // it was.
            messageSignatureDateTime.setZalrotroElementValue(null);
        } else {
            messageSignatureDateTime.setZalrotroElementValue(signatureElement.getMessageSignatureDateTime());
        }

        messageSignatureCertificateName.setZalrotroElementValue(signCertificateName);
    }

    public void setModel(MessageDeclaration messageDeclaration, String signCertificateName) throws Exception
    {
        if (messageDeclaration != null)
        {
            setModel((BusinessMessageSignature)null, signCertificateName);
        }

        this.messageDeclaration = messageDeclaration;

        if (messageDeclaration == null)
        {
            messageSignatureDateTime.setZalrotroElementValue(null);
        } else {
            messageSignatureDateTime.setZalrotroElementValue(messageDeclaration.getDeclarationTime());
        }

        messageSignatureCertificateName.setZalrotroElementValue(signCertificateName);
    }

    public void setVerified(boolean signatureVerified, boolean certificateSigned)
    {
        if (signatureVerified && certificateSigned)
        {
            signatureVerifiedIndicator.setText("Signature valid, identity verified");
            // removeAll drops every copy of the opposite class, so success and error never apply
            // together. add may append a second copy of the current class.
            signatureVerifiedIndicator.getStyleClass().removeAll(new String[] {"error"});
            signatureVerifiedIndicator.getStyleClass().add("success");
        } else if (signatureVerified) {
            // This branch runs when the signature checks out but certificateSigned is false. An
            // invalid signature goes to the last branch whatever certificateSigned is.
            signatureVerifiedIndicator.setText("Signature valid but identity NOT verified");
            signatureVerifiedIndicator.getStyleClass().removeAll(new String[] {"success"});
            signatureVerifiedIndicator.getStyleClass().add("error");
        }
        else
        {
            signatureVerifiedIndicator.setText("Error, this signature is invalid");
            signatureVerifiedIndicator.getStyleClass().removeAll(new String[] {"success"});
            signatureVerifiedIndicator.getStyleClass().add("error");
        }
    }
}
