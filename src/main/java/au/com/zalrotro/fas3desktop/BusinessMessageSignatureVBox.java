/*
 * Builds the signature or declaration view by loading fxml/BusinessMessageSignatureView.fxml with
 * this box as root and a BusinessMessageSignatureController as controller. It then passes the
 * model and verification calls on to that controller. Construction must finish before any of those
 * methods runs, since the loader fills the controller's widget fields.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.BusinessMessageSignature;
import au.com.zalrotro.trn.MessageDeclaration;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCVBox;

import javafx.fxml.FXMLLoader;

public class BusinessMessageSignatureVBox extends ZalrotroNCVBox
{
    public BusinessMessageSignatureVBox() throws Exception
    {
        super();
        try
        {
            setFXMLLoader();
            // NOTE: when loading is complete then the initialize() method of the
            // Controller is invoked
        }
        catch (Exception e)
        {
            throw e;
        }
    }

    @Override
    public ZalrotroController getZalrotroController()
    {
        if (controller != null) {
            return controller;
        } else {
            // Creates the controller on first call and keeps it in the inherited field, so the
            // loader and every later cast use the same instance.
            return controller = new BusinessMessageSignatureController();
        }
    }

    protected void setFXMLLoader () throws Exception
    {
        // The path is resolved against this class's package. If the file is missing, the location
        // is null and load() fails.
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("fxml/BusinessMessageSignatureView.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(getZalrotroController());
        fxmlLoader.load();
    }

    public void setModel(BusinessMessageSignature signatureElement, String signCertificateName) throws Exception
    {
        ((BusinessMessageSignatureController)controller).setModel(signatureElement, signCertificateName);
    }

    public void setModel(MessageDeclaration messageDeclaration, String signCertificateName) throws Exception
    {
        ((BusinessMessageSignatureController)controller).setModel(messageDeclaration, signCertificateName);
    }

    public void setVerified(boolean signatureVerified, boolean certificateSigned)
    {
        ((BusinessMessageSignatureController)controller).setVerified(signatureVerified, certificateSigned);
    }
}
