/*
 * Fills a business message pane from a BusinessMessage: its text fields, one link per attached
 * file, one box per signature, and a link to the message's source file. Opening files, saving
 * status, signing and verifying signatures are all passed to the BusinessMessageListController
 * held in bmlc. setBusinessMessageListController should therefore be called before a message with
 * a declaration and signatures is shown, because isMySignature is called on bmlc without a null
 * check. The saveStatusChange flag stops the status combo listener from writing back the value it
 * receives while setBusinessMessageElement is filling the fields.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.BusinessMessage;
import au.com.zalrotro.trn.BusinessMessageFile;
import au.com.zalrotro.trn.BusinessMessageSignature;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.widget.ZalrotroLabelDateTimeLabel;
import au.com.zalrotro.widget.ZalrotroLabelLabel;
import au.com.zalrotro.widget.ZalrotroLabelPassword;
import au.com.zalrotro.widget.ZalrotroLabelTextAreaVertical;
import au.com.zalrotro.widget.ZalrotroTitledPaneController;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;
import javafx.util.Pair;

public class BusinessMessageTitledPaneController extends ZalrotroTitledPaneController
{
    @FXML private ZalrotroLabelTextAreaVertical messageText;
    @FXML private ZalrotroLabelMessageStatusCombo messageStatus;
    @FXML private ZalrotroLabelTextAreaVertical declarationText;
    @FXML private ZalrotroLabelDateTimeLabel businessMessageTime;
    @FXML private ZalrotroLabelLabel messageFromName;
    @FXML private Label signatureVerifiedIndicator;
    @FXML private ZalrotroLabelLabel messageFromCertificateName;
    @FXML private Label error_text;
    @FXML private ZalrotroLabelPassword password;
    @FXML private VBox dec_section;
    @FXML private VBox sign_section;

    @FXML private Hyperlink file_hyperlink;

    /**
     * Holds the source business file id of the shown message. setFileHyperlink compares it with
     * openFilename, the file the caller says is currently open, to choose the link's text and
     * whether the link is enabled.
     */
    private String filename;
    private String openFilename;
    
    private BusinessMessage businessMessage = null;

    @FXML private VBox files_section;
    @FXML private VBox signatures_section;
    
    private BusinessMessageListController bmlc = null;

    private boolean message_digest_match = false;

    @Override
    public void initialize()
    {
        // Does nothing until a list controller is set, so early clicks are ignored rather than
        // failing.
        file_hyperlink.setOnAction(a ->
        {
            if (bmlc != null)
            {
                bmlc.openBusinessFile(filename);
            }
        });
        
        messageStatus.setSingleComboChangeListener(new ChangeListener<Pair<String, String>>()
        {
            @Override public void changed(ObservableValue<? extends Pair<String, String>> observable, Pair<String, String> oldValue, Pair<String, String> newValue)
            {
                // setBusinessMessageElement makes its programmatic updates while saveStatusChange
                // is false, so only user changes send the new pair's key to bmlc.setMessageStatus.
                if (businessMessage != null && saveStatusChange)
                {
                    bmlc.setMessageStatus(businessMessage, newValue.getKey());
                }
            }
        });
    }

    public void setBusinessMessageListController(BusinessMessageListController bmlc)
    {
        this.bmlc = bmlc;
    }

    /**
     * Stays false before the first message is shown and while the fields are being filled; it
     * becomes true only at the end of a non-null setBusinessMessageElement.
     */
    private boolean saveStatusChange = false;

    public void setBusinessMessageElement(BusinessMessage businessMessage, String openFilename)
    {
        this.businessMessage = businessMessage;

        // Cleared before anything else so that showing another message in the same pane replaces,
        // rather than appends to, the previous attachment links and signature boxes.
        files_section.getChildren().clear();
        signatures_section.getChildren().clear();

        if (businessMessage == null)
        {
            messageText.setZalrotroElementValue(null);
            messageStatus.setZalrotroElementValue(null);
            declarationText.setZalrotroElementValue(null);
            businessMessageTime.setZalrotroElementValue(null);
        }
        else
        {
            saveStatusChange = false;

            messageText.setZalrotroElementValue(businessMessage.getMessageText());
            messageStatus.setZalrotroElementValue(businessMessage.getMessageStatus());
            declarationText.setZalrotroElementValue(businessMessage.getDeclarationText());
            businessMessageTime.setZalrotroElementValue(businessMessage.getBusinessMessageTime());
            // The sender name field may be absent from the layout; in that case only this field is
            // skipped.
            if (messageFromName != null)
            {
                messageFromName.setZalrotroElementValue(businessMessage.getMessageFromName());
            }

            for (int i = 0; i < businessMessage.getBusinessMessageFileCount(); i++)
            {
                BusinessMessageFile bmf = businessMessage.getBusinessMessageFile(i);

                Hyperlink link = new Hyperlink();
                link.setText(bmf.getMessageFileOriginalName());

                // Each handler captures its own bmf from this iteration, so every link opens its
                // own attachment. It passes the stored file name, the original name, the message's
                // source business file and the file's digest as the checksum.
                link.setOnAction(new EventHandler<ActionEvent>()
                {
                    @Override
                    public void handle(ActionEvent e)
                    {
                        openMessageAttachment(bmf.getMessageFileName(), bmf.getMessageFileOriginalName(), businessMessage.getSourceBusinessFileName(), bmf.getMessageFileDigest());
                    }
                });
                files_section.getChildren().add(link);
            }

            String name = "Certificate name unknown";
            // If the lookup throws, including when bmlc is not yet set, the name falls back to the
            // same placeholder text that was set before the call.
            try
            {
                name = bmlc.getX509CertificateCommonName(businessMessage.getMessageFromCertificate());
            }
            catch (Exception e)
            {
                e.printStackTrace();

                name = "Certificate name unknown";
            }
            messageFromCertificateName.setZalrotroElementValue(name);

            // Signatures are only shown for messages with a declaration
            String decText = businessMessage.getDeclarationText();
            // These children are removed from the pane itself, and nothing in this class adds them
            // back, so later messages shown in the same pane have no declaration or signing
            // controls either.
            if (decText == null || decText.isEmpty())
            {
                dec_section.getChildren().clear();
                sign_section.getChildren().clear();
            }
            else
            {
                addAllSignatures();
            }

            // Must be set before setFileHyperlink, which reads both fields.
            filename = businessMessage.getSourceBusinessFileName();
            this.openFilename = openFilename;
            setFileHyperlink();

            // Enabled last so that the listener only saves changes made after the pane is fully
            // filled.
            saveStatusChange = true;
        }
    }

    private void setFileHyperlink()
    {
        // With no source file the link is hidden and unmanaged, so it takes no layout space.
        if (filename == null || filename.isEmpty())
        {
            file_hyperlink.setText(null);
            file_hyperlink.setManaged(false);
            file_hyperlink.setVisible(false);
        }
        else
        {
            // Example: filename "A1" with openFilename "A1" shows "Currently open file, id = A1"
            // and disables the link. An openFilename of null or "B2" shows the open-source text
            // and keeps the link clickable, and a click then calls bmlc.openBusinessFile("A1").
            if (openFilename == null || !openFilename.equals(filename))
            {
                file_hyperlink.setText("Open source MyBusiness.fas file, id = " + filename);
                file_hyperlink.setDisable(false);
            }
            else
            {
                file_hyperlink.setText("Currently open file, id = " + filename);
                file_hyperlink.setDisable(true);
            }
            file_hyperlink.setManaged(true);
            file_hyperlink.setVisible(true);
        }
    }

    private void addAllSignatures()
    {
        for (int i = 0; i < businessMessage.getBusinessMessageSignatureCount(); i++)
        {
            BusinessMessageSignature bms = businessMessage.getBusinessMessageSignature(i);
            addSignatureVBox(bms);
            // A box is still added for each signature. As soon as one of them belongs to the
            // current user, the signing controls are removed so that user cannot sign the message
            // again.
            if (bmlc.isMySignature(bms))
            {
                sign_section.getChildren().clear();
            }
        }
    }

    private void addSignatureVBox(BusinessMessageSignature bms)
    {
        // Identity is only checked when the signature itself verifies; otherwise both flags stay
        // false.
        boolean signVerified = verifyMessageSignatureSignature(bms);
        boolean idVerified = false;
        if (signVerified)
        {
            idVerified = bmlc.verifyMessageSignatureIdentity(bms);
        }
        try
        {
            BusinessMessageSignatureVBox bmsv = new BusinessMessageSignatureVBox();
            // The box always receives a null signature name here.
            String signatureName = null;
            bmsv.setModel(bms, signatureName);
            bmsv.setVerified(signVerified, idVerified);
            signatures_section.getChildren().add(bmsv);
        }
        catch (Exception e)
        {
            // A box that fails to build is skipped, and the loop in addAllSignatures carries on
            // with the remaining signatures.
            e.printStackTrace();
        }
    }

    public void openMessageAttachment(String filename, String originalFilename, String businessFileName, String checksum)
    {
        // Failures are reported in error_text instead of propagating to the link's event handler.
        try
        {
            bmlc.openMessageAttachment(filename, originalFilename, businessFileName, checksum);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            error_text.setText(e.getMessage());
        }
    }
    
    public void setSignatureVerified(boolean signatureVerified, boolean idVerified)
    {
        // There are three outcomes: both checks passing gives the success style, and anything less
        // gives the error style. Removing the opposite class before adding keeps the label from
        // carrying both.
        if (signatureVerified && idVerified)
        {
            signatureVerifiedIndicator.setText("Signature valid, identity verified");
            signatureVerifiedIndicator.getStyleClass().removeAll("error");
            signatureVerifiedIndicator.getStyleClass().add("success");
        }
        else if (signatureVerified)
        {
            signatureVerifiedIndicator.setText("Signature valid but identity NOT verified");
            signatureVerifiedIndicator.getStyleClass().removeAll("success");
            signatureVerifiedIndicator.getStyleClass().add("error");
        }
        else
        {
            signatureVerifiedIndicator.setText("Signature NOT valid");
            signatureVerifiedIndicator.getStyleClass().removeAll("success");
            signatureVerifiedIndicator.getStyleClass().add("error");
        }
    }

    private void setMessageStatus(String value)
    {
        // Uses the same guard as the combo listener: the call is ignored while no message is shown
        // or while the fields are being filled.
        if (businessMessage == null || !saveStatusChange) return;

        try
        {
            bmlc.setMessageStatus(businessMessage, value);
            error_text.setText("Saved status");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            error_text.setText(e.getMessage());
        }
    }

    @FXML private void signMessage()
    {
        try
        {
            String passwordString = password.getZalrotroElementValue();
            // The password is required on every signing. The field is cleared before signing so
            // the password does not stay on screen even if signing fails.
            if (passwordString == null || passwordString.isEmpty()) throw new Exception("Error, you must re-enter your FAS identity password to sign a message");
            password.setZalrotroElementValue(null);

            // Sign the message
            ZalrotroTrnXBRL result = bmlc.signMessage(businessMessage, passwordString);
            // The returned result must contain a business with a first message; a missing level at
            // any point is reported as "unable to save".
            if (result == null) throw new Exception("Error, unable to save");

            Business b = result.getBusiness();
            if (b == null) throw new Exception("Error, unable to save");
            BusinessMessage bm = b.getBusinessMessage(0);
            if (bm == null) throw new Exception("Error, unable to save");
            
            // Redisplays the message held by this pane, not bm, with the same open file, which
            // rebuilds the links and signature boxes.
            setBusinessMessageElement(businessMessage, openFilename);
            error_text.setText("Signed");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            error_text.setText(e.getMessage());
        }
    }

    private boolean verifyMessageSignatureSignature(BusinessMessageSignature bms)
    {
        try
        {
            // Any exception counts as an unverified signature, and its message is shown in
            // error_text.
            return bmlc.verifyMessageSignatureSignature(businessMessage, bms);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            error_text.setText(e.getMessage());
            return false;
        }
    }

    public boolean applyFilter(String filter)
    {
        // A null or empty filter matches everything. Otherwise matching is case-insensitive: the
        // displayed time is checked first, then the message's own matchFilter with the lowercased
        // text. Example: filter "AM" becomes "am" and matches a displayed time containing "am"
        // without consulting the message. A non-empty filter needs a message to be set, since
        // businessMessage is dereferenced.
        if (filter != null && ! filter.isEmpty())
        {
            filter = filter.toLowerCase();

            String timeval = businessMessageTime.getDisplayValue();
            if (timeval != null)
            {
                timeval = timeval.toLowerCase();
                if (timeval.contains(filter)) return true;
            }

            return businessMessage.matchFilter(filter);
        }

        return true;
    }
}
