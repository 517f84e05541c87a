/*
 * Shows one business message in a titled pane with its text, status, declaration, time, sender,
 * certificate name, attachment links and one row per signature or declaration.
 * setBusinessMessageElement fills every section from the message. setBusinessMessageListController
 * must be called first, because link actions, certificate lookups, status saves and signature
 * checks all go through that list controller. Messages with a hashed section use signed files and
 * message declarations, and other messages use business message files and business message
 * signatures. The saveStatusChange flag stops the status combo from writing back while a message
 * loads, and signMessage appends rows for the signatures returned after signing.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.BusinessMessage;
import au.com.zalrotro.trn.BusinessMessageFile;
import au.com.zalrotro.trn.BusinessMessageSignature;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.MessageDeclaration;
import au.com.zalrotro.trn.MessageHashedSection;
import au.com.zalrotro.trn.SignedFile;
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

public class BusinessMessageTitledPaneController extends ZalrotroTitledPaneController {
	
	@FXML
	private ZalrotroLabelTextAreaVertical messageText;
	@FXML
	private ZalrotroLabelMessageStatusCombo messageStatus;
	@FXML
	private ZalrotroLabelTextAreaVertical declarationText;
	@FXML
	private ZalrotroLabelDateTimeLabel businessMessageTime;
	@FXML
	private ZalrotroLabelLabel messageFromName;
	@FXML
	private Label signatureVerifiedIndicator;
	@FXML
	private ZalrotroLabelLabel messageFromCertificateName;
	@FXML
	private Label error_text;
	
	@FXML
	private ZalrotroLabelPassword password;
	@FXML
	private VBox dec_section;
	@FXML
	private VBox sign_section;
	@FXML
	private VBox file_open_link_section;
	
	/**
	 * Id of the file that is already open. addFileHyperlink disables the link whose id equals it,
	 * so it is stored during loading before the source-file link is built.
	 */
	private String openFilename;
	
	/**
	 * Message on show. It is null until loaded, and a null message blanks the value fields.
	 */
	private BusinessMessage businessMessage = null;
	
	@FXML
	private VBox files_section;

	@FXML
	private VBox signatures_section;

	/**
	 * Set by setBusinessMessageListController. Verification, certificate names, status saves and
	 * file opening are all delegated to it, so it must be set before a message is loaded.
	 */
	private BusinessMessageListController bmlc = null;
	
	private boolean message_digest_match = false;
	
	/**
	 * Last value passed to setSignatureVerified.
	 */
	protected boolean signatureVerified;
	
	/**
	 * Gate for status saves. It is false while setBusinessMessageElement writes the stored status
	 * into the combo, so loading a message does not save that status back, and it becomes true
	 * once loading ends.
	 */
	private boolean saveStatusChange = false;
	
	@Override
	public void initialize() {
		// When the user changes the combo, the key of the new pair is saved as the message status,
		// but only once a message is loaded and loading has finished.
		messageStatus.setSingleComboChangeListener(new ChangeListener<Pair<String,String>>() {

			@Override
			public void changed(ObservableValue<? extends Pair<String,String>> observable, Pair<String,String> oldValue,
					Pair<String,String> newValue) {
				if(businessMessage != null && saveStatusChange) {
					 bmlc.setMessageStatus(businessMessage, newValue.getKey());
				}
			}});;
		
	}
	
	public void setBusinessMessageListController(BusinessMessageListController bmlc) {
		this.bmlc = bmlc;
	}
	
	/**
	 * Adds a link that opens the given business file. A null name adds nothing here, and
	 * addFileHyperlink also skips an empty one.
	 */
	public void addSourceBusinessFile(String filename) {
		if(filename != null) {
			addFileHyperlink(filename);
		}
	}

	/**
	 * Rebuilds the pane for a message. The file, signature and open-link containers are cleared
	 * first so that reloading does not pile up entries. signatureValid is captured by each
	 * attachment link and decides whether a click opens the file or reports an error.
	 */
	public void setBusinessMessageElement(final BusinessMessage businessMessage, String openFilename, final boolean signatureValid) {
		this.businessMessage = businessMessage;
		files_section.getChildren().clear();
		signatures_section.getChildren().clear();
		file_open_link_section.getChildren().clear();
		// A null message blanks only these four value fields. The sender, certificate name and
		// declaration sections keep their previous contents, and saveStatusChange is left as it
		// was.
		if (businessMessage == null) {
			messageText.setZalrotroElementValue(null);
			messageStatus.setZalrotroElementValue(null);
			declarationText.setZalrotroElementValue(null);
			businessMessageTime.setZalrotroElementValue(null);
		} else {
			// Turned off before the status combo is set, so its change listener ignores the value
			// that is just being loaded.
			saveStatusChange = false;
			messageText.setZalrotroElementValue(businessMessage.getMessageText());
			
			messageStatus.setZalrotroElementValue(businessMessage.getMessageStatus());
			
			declarationText.setZalrotroElementValue(businessMessage.getDeclarationText());
			businessMessageTime.setZalrotroElementValue(businessMessage.getBusinessMessageTime());
			// messageFromName may be absent from the loaded layout, so it is checked before use.
			if (messageFromName != null) {
				messageFromName.setZalrotroElementValue(businessMessage.getMessageFromName());
			}

			// With a hashed section the attachments come from its signed files, and otherwise from
			// the message's own file list. Both paths build one link per file, labelled with the
			// original file name.
			MessageHashedSection msi = businessMessage.getMessageHashedSection();
			if(msi != null) {
				for (int i = 0; i < msi.getSignedFileCount(); i++) {
					final SignedFile bmf = msi.getSignedFile(i);
					Hyperlink link = new Hyperlink();
					link.setText(bmf.getSignedFileOriginalName());
					link.setOnAction(new EventHandler<ActionEvent>() {
						public void handle(ActionEvent e) {
							if(signatureValid) {
								// Passes the stored name, the original name, the source business
								// file and the signed file's digest to the list controller.
								openMessageAttachment(bmf.getSignedFileName(), bmf.getSignedFileOriginalName(), businessMessage.getSourceBusinessFileName(), bmf.getSignedFileDigest());
							} else {
								bmlc.handleError("Error, the signature is not valid so the file may be corrupted");
							}
						}
					});
					files_section.getChildren().add(link);
				}
			} else {
				for (int i = 0; i < businessMessage.getBusinessMessageFileCount(); i++) {
					final BusinessMessageFile bmf = businessMessage.getBusinessMessageFile(i);
			        // The digest is read once when the link is built, and the handler uses that
			        // captured value.
			        final String digest = bmf.getMessageFileDigest();
					Hyperlink link = new Hyperlink();
					link.setText(bmf.getMessageFileOriginalName());
					link.setOnAction(new EventHandler<ActionEvent>() {
						public void handle(ActionEvent e) {
							if(signatureValid) {
							    openMessageAttachment(bmf.getMessageFileName(), bmf.getMessageFileOriginalName(), businessMessage.getSourceBusinessFileName(), digest);
							} else {
								bmlc.handleError("Error, the signature is not valid so the file may be corrupted");
							}
						}
					});
					files_section.getChildren().add(link);
				}
			}
			
            // Falls back to this fixed text when reading the sender certificate or its common name
            // throws.
            String name = "Certificate name unknown";
            try {
				name = bmlc.getX509CertificateCommonName(businessMessage.getMessageFromCertificate());
				
			} catch (Exception e) {
				e.printStackTrace();
				name = "Certificate name unknown";
			}
            messageFromCertificateName.setZalrotroElementValue(name);
			
			// With no declaration text, both the declaration and sign sections are emptied.
			// Otherwise every existing signature or declaration is listed.
			final String decText = businessMessage.getDeclarationText();
			if (decText == null || decText.isEmpty()) {
				dec_section.getChildren().clear();
				sign_section.getChildren().clear();
			} else {
				addAllSignatures();
			}

			this.openFilename = openFilename;

			final String filename = businessMessage.getSourceBusinessFileName();
			if (filename != null) {
				addFileHyperlink(filename);
			}
			// From here on, user changes to the status combo are saved.
			saveStatusChange = true;
		}
	}
    
	/**
	 * Builds a link that asks the list controller to open the file, if one is set. Example: with
	 * openFilename "A", a link for "A" reads as the currently open file and is disabled, while a
	 * link for "B" is enabled.
	 */
	private void addFileHyperlink(final String filename) {
		if (filename != null && !filename.isEmpty()) {
			Hyperlink file_hyperlink = new Hyperlink();
			file_hyperlink.setOnAction(
				event -> {
					if (bmlc != null) {
						bmlc.openBusinessFile(filename);
					}
				}
			);
				
			if (openFilename != null && openFilename.equals(filename)) {
				file_hyperlink.setText("Currently open file, id = " + filename);
				file_hyperlink.setDisable(true);
			} else {
				file_hyperlink.setText("Open source MyBusiness.fas file, id = " + filename);
				file_hyperlink.setDisable(false);
			}
			file_open_link_section.getChildren().add(file_hyperlink);
		}
	}
	
	/**
	 * Lists every declaration for hashed-section messages, or every signature for other messages.
	 * If any entry belongs to the current user, the sign section is cleared so that signing is not
	 * offered again.
	 */
	private void addAllSignatures() {
		MessageHashedSection msi = businessMessage.getMessageHashedSection();
		if(msi != null) {
			for (int i = 0; i < businessMessage.getMessageDeclarationCount(); i++) {
				MessageDeclaration bms = businessMessage.getMessageDeclaration(i);
				addSignatureVBox(bms);
				
				// already signed by me, so remove the sign section
				if(bmlc.isMySignature(bms)) {
					sign_section.getChildren().clear();
				}
			}
			
		} else {
			for (int i = 0; i < businessMessage.getBusinessMessageSignatureCount(); i++) {
				BusinessMessageSignature bms = businessMessage.getBusinessMessageSignature(i);
				addSignatureVBox(bms);
				
				// already signed by me, so remove the sign section
				if(bmlc.isMySignature(bms)) {
					sign_section.getChildren().clear();
				}
			}
		}
	}
	
	/**
	 * Does the same listing as addAllSignatures, but for the message returned after signing. Which
	 * of the two lists is read is still decided by the loaded message's hashed section.
	 */
	private void addNewSignatures(BusinessMessage bm) {
        MessageHashedSection msi = businessMessage.getMessageHashedSection();
		if(msi != null) {
			for (int i = 0; i < bm.getMessageDeclarationCount(); i++) {
				MessageDeclaration bms = bm.getMessageDeclaration(i);
				addSignatureVBox(bms);
				
				// already signed by me, so remove the sign section
				if(bmlc.isMySignature(bms)) {
					sign_section.getChildren().clear();
				}
			}
			
		} else {
		
			for (int i = 0; i < bm.getBusinessMessageSignatureCount(); i++) {
				BusinessMessageSignature bms = bm.getBusinessMessageSignature(i);
				addSignatureVBox(bms);
				
				// already signed by me, so remove the sign section
				if(bmlc.isMySignature(bms)) {
					sign_section.getChildren().clear();
				}
			}
		}
	}
	
	/**
	 * Adds one signature row. Identity is checked only after the signature itself verifies, so an
	 * invalid signature always shows the identity as unverified. If building the row throws, the
	 * error is printed and the row is skipped.
	 */
	private void addSignatureVBox(BusinessMessageSignature bms) {

		boolean signVerified = verifyMessageSignatureSignature(bms);
		boolean idVerified = false;
		if(signVerified) {
			idVerified = bmlc.verifyMessageSignatureIdentity(bms);
		}

		BusinessMessageSignatureVBox bmsv;
		try {
			bmsv = new BusinessMessageSignatureVBox();
			String signatureName = "Certificate name unknown";
			try {
				signatureName = bmlc.getX509CertificateCommonName(bms.getMessageSignatureCertificate());
				
			} catch (Exception e) {
				e.printStackTrace();
				signatureName = "Certificate name unknown";
			}
			bmsv.setModel(bms, signatureName);
			bmsv.setVerified(signVerified, idVerified);
			signatures_section.getChildren().add(bmsv);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * Same as the signature overload, but for a declaration, taking the displayed name from its
	 * declaration certificate.
	 */
	private void addSignatureVBox(MessageDeclaration bms) {

		boolean signVerified = verifyMessageDeclaration(bms);
		boolean idVerified = false;
		if(signVerified) {
			idVerified = bmlc.verifyMessageSignatureIdentity(bms);
		}

		BusinessMessageSignatureVBox bmsv;
		try {
			bmsv = new BusinessMessageSignatureVBox();
			String signatureName = "Certificate name unknown";
			try {
				signatureName = bmlc.getX509CertificateCommonName(bms.getDeclarationCertificate());
				
			} catch (Exception e) {
				e.printStackTrace();
				signatureName = "Certificate name unknown";
			}
			bmsv.setModel(bms, signatureName);
			bmsv.setVerified(signVerified, idVerified);
			signatures_section.getChildren().add(bmsv);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Errors from opening are shown in the pane's error label instead of being thrown to the
	 * caller.
	 */
	public void openMessageAttachment(final String filename, final String originalFilename, final String businessFileName, String checksum) {
		try {
			bmlc.openMessageAttachment(filename, originalFilename, businessFileName, checksum);
		} catch (Exception e) {
			e.printStackTrace();
			error_text.setText(e.getMessage());
		}
	}

	/**
	 * Both flags true gives the success text and style. Any other case gives the error style, with
	 * text naming the check that failed. Each branch removes the opposite class, so the two styles
	 * never apply together after a call.
	 */
	public void setSignatureVerified(boolean signatureVerified, boolean idVerified) {
		this.signatureVerified = signatureVerified;
		if (signatureVerified && idVerified) {
			signatureVerifiedIndicator.setText("Signature valid, identity verified");
			signatureVerifiedIndicator.getStyleClass().removeAll("error");
			signatureVerifiedIndicator.getStyleClass().add("success");
		} else if (signatureVerified) {
			signatureVerifiedIndicator.setText("Signature valid but identity NOT verified");
			signatureVerifiedIndicator.getStyleClass().removeAll("success");
			signatureVerifiedIndicator.getStyleClass().add("error");
		} else {
			signatureVerifiedIndicator.setText("Signature NOT valid");
			signatureVerifiedIndicator.getStyleClass().removeAll("success");
			signatureVerifiedIndicator.getStyleClass().add("error");
		}
	}

	/**
	 * Saves a status and reports the outcome in the error label. Like the combo listener, it does
	 * nothing with no message or while loading.
	 */
	private void setMessageStatus(String value) {
		if(businessMessage != null && saveStatusChange) {
			try {
				bmlc.setMessageStatus(businessMessage, value);
				error_text.setText("Saved status");
			} catch (Exception e) {
				e.printStackTrace();
				error_text.setText(e.getMessage());
			}
		}
	}
	
	/**
	 * Signs the loaded message with the password the user re-entered. The field is cleared before
	 * the call, so the password does not stay in the form even if signing fails. A null result,
	 * business or first message is reported as a save failure. Otherwise the signatures of the
	 * first returned message are appended as rows.
	 */
	@FXML
	private void signMessage() {
		try {
			String passwordString = this.password.getZalrotroElementValue();
			if (passwordString == null || passwordString.isEmpty()) {
				throw new Exception("Error, you must re-enter your FAS identity password to sign a message");
			}

			this.password.setZalrotroElementValue(null);
			ZalrotroTrnXBRL result = bmlc.signMessage(businessMessage, passwordString);
			if(result == null) {
				throw new Exception("Error, unable to save");
			} else {
				Business b = result.getBusiness();
				if(b == null) {
					throw new Exception("Error, unable to save");
				}
				BusinessMessage bm = b.getBusinessMessage(0);
				if(bm == null) {
					throw new Exception("Error, unable to save");
				}
				addNewSignatures(bm);
				error_text.setText("Signed");
			}

		} catch (Exception e) {
			e.printStackTrace();
			error_text.setText(e.getMessage());
		}
	}

	/**
	 * An exception during verification counts as not verified and puts its message in the error
	 * label.
	 */
	private boolean verifyMessageSignatureSignature(BusinessMessageSignature bms) {
		try {
			return bmlc.verifyMessageSignatureSignature(businessMessage, bms);
		} catch (Exception e) {
			e.printStackTrace();
			error_text.setText(e.getMessage());
			return false;
		}
	}
	
	/**
	 * Same handling as verifyMessageSignatureSignature, for declarations.
	 */
	private boolean verifyMessageDeclaration(MessageDeclaration bms) {
		try {
			return bmlc.verifyMessageDeclaration(businessMessage, bms);
		} catch (Exception e) {
			e.printStackTrace();
			error_text.setText(e.getMessage());
			return false;
		}
	}

	/**
	 * Returns true for a null or empty filter, or when the lowercased filter occurs in the
	 * lowercased display time; otherwise the message decides. Example: "JAN" becomes "jan" and
	 * matches a displayed time containing "Jan".
	 */
	public boolean applyFilter(String filter) {
		if(filter == null || filter.isEmpty()) {
		    return true;
		} 
		filter = filter.toLowerCase();
		String timeval = businessMessageTime.getDisplayValue();
		if(timeval != null &&  timeval.toLowerCase().contains(filter)) {
			return true;
		}
		
		return businessMessage.matchFilter(filter);
	}

}
