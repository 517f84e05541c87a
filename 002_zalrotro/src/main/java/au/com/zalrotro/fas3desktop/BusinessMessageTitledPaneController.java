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

/**
 * The {@code BusinessMessageTitledPaneController} class is an MVC Controller
 * component for the JavaFX application layer. It is the MVC Controller
 * component for viewing (but not editing) a {@code BusinessMessage} . As the
 * title indicates it is a sub-class of a {@code ZalrotroTitledPaneController}
 *
 */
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
	private String openFilename;

	private BusinessMessage businessMessage = null;

	/***
	 * the V in MVC, this VBox holds hyperlinks to the files attached to this
	 * {@code BusinessMessage}.
	 */
	@FXML
	private VBox files_section;
	/***
	 * the V in MVC, this VBox will be a list of BusinessMessageSignatureVBox
	 * instances used to display any existing signatures.
	 */
	@FXML
	private VBox signatures_section;

	/***
	 * the C in MVC, a reference to the BusinessMessageListController to which this
	 * is the view. This is set after the initialisation.
	 */
	private BusinessMessageListController bmlc = null;
	private boolean message_digest_match = false;

	/***
	 * default no-args constructor, used when this class is created via the
	 * JavaFX application framework
	 */
	public BusinessMessageTitledPaneController() {

	}

	/**
	 * called after the FXML file is loaded and the view components are ready for
	 * use.
	 */
	@Override
	public void initialize() {
		// Saves the picked status only when a message is shown and loading has finished. Values
		// set by setBusinessMessageElement are therefore not written back.
		messageStatus.setSingleComboChangeListener(new ChangeListener<Pair<String, String>>() {
			@Override
			public void changed(ObservableValue<? extends Pair<String, String>> observable,
					Pair<String, String> oldValue, Pair<String, String> newValue) {
				if (businessMessage != null && saveStatusChange)
					bmlc.setMessageStatus(businessMessage, newValue.getKey());
			}
		});
	}

	/**
	 * Sets the {@code BusinessMessageListController} which this view uses to
	 * verify signatures, open files and save changes.
	 *
	 * @param bmlc
	 *            the active controller for this view.
	 */
	public void setBusinessMessageListController(BusinessMessageListController bmlc) {
		this.bmlc = bmlc;
	}

	/**
	 * A flag which prevents changes to the message status combo from being saved
	 * while a {@code BusinessMessage} is being loaded.
	 */
	private boolean saveStatusChange = false;

	/**
	 * Whether the link is disabled depends on openFilename from the last setBusinessMessageElement
	 * call. A null name adds nothing.
	 */
	public void addSourceBusinessFile(String filename) {
		if (filename != null)
			addFileHyperlink(filename);
	}

	/**
	 * Connects a {@code BusinessMessage} to this view. A {@code null} value
	 * clears the displayed message fields.
	 *
	 * <p>
	 * While the fields are being filled in, {@code saveStatusChange} is
	 * {@code false} so that the status combo does not save the loaded value; it
	 * is set to {@code true} at the end.
	 *
	 * @param businessMessage
	 *            the {@code BusinessMessage} to display, or {@code null}
	 * @param openFilename
	 *            the id of the currently open business file
	 * @param signatureValid
	 *            whether the attached files may be opened
	 */
	public void setBusinessMessageElement(BusinessMessage businessMessage, String openFilename, boolean signatureValid) {
		this.businessMessage = businessMessage;
		// Cleared before either branch so links and signatures from the previous message never
		// remain, even when the new message is null.
		files_section.getChildren().clear();
		signatures_section.getChildren().clear();
		file_open_link_section.getChildren().clear();
		if (businessMessage == null) {
			messageText.setZalrotroElementValue(null);
			messageStatus.setZalrotroElementValue(null);
			declarationText.setZalrotroElementValue(null);
			businessMessageTime.setZalrotroElementValue(null);
		} else {
			// Must be false before the status combo is filled, or the listener would save the
			// loaded status as a change.
			saveStatusChange = false;
			messageText.setZalrotroElementValue(businessMessage.getMessageText());
			messageStatus.setZalrotroElementValue(businessMessage.getMessageStatus());
			declarationText.setZalrotroElementValue(businessMessage.getDeclarationText());

			businessMessageTime.setZalrotroElementValue(businessMessage.getBusinessMessageTime());

			// Checked because this field may be left uninjected when the layout has no such
			// control.
			if (messageFromName != null)
				messageFromName.setZalrotroElementValue(businessMessage.getMessageFromName());

			// Messages with a hashed section list SignedFile entries. Otherwise the
			// BusinessMessageFile list is used.
			final MessageHashedSection msi = businessMessage.getMessageHashedSection();
			if (msi != null)
				for (int i = 0; i < msi.getSignedFileCount(); i++) {
					final SignedFile bmf = msi.getSignedFile(i);
					Hyperlink link = new Hyperlink();
					link.setText(bmf.getSignedFileOriginalName());
					link.setOnAction(new EventHandler<ActionEvent>() {
						@Override
						public void handle(ActionEvent e) {
							// signatureValid is captured when the link is built. A later
							// setSignatureVerified call does not change what an existing link
							// does.
							if (signatureValid)
								openMessageAttachment(bmf.getSignedFileName(), bmf.getSignedFileOriginalName(),
										businessMessage.getSourceBusinessFileName(), bmf.getSignedFileDigest());
							else
								bmlc.handleError("Error, the signature is not valid so the file may be corrupted");
						}
					});
					files_section.getChildren().add(link);

				}
			else
				for (int i = 0; i < businessMessage.getBusinessMessageFileCount(); i++) {
					final BusinessMessageFile bmf = businessMessage.getBusinessMessageFile(i);
					// The digest is read once here and passed when the attachment is opened.
					final String digest = bmf.getMessageFileDigest();
					Hyperlink link = new Hyperlink();
					link.setText(bmf.getMessageFileOriginalName());
					link.setOnAction(new EventHandler<ActionEvent>() {
						@Override
						public void handle(ActionEvent e) {
							if (signatureValid)
								openMessageAttachment(bmf.getMessageFileName(), bmf.getMessageFileOriginalName(),
										businessMessage.getSourceBusinessFileName(), digest);
							else // an invalid signature may mean the file is corrupted
								bmlc.handleError("Error, the signature is not valid so the file may be corrupted");
						}
					});
					files_section.getChildren().add(link);
				}

			// This text stays if the certificate lookup throws, so the label is always set.
			String name = "Certificate name unknown";
			try {
				name = bmlc.getX509CertificateCommonName(businessMessage.getMessageFromCertificate());
			} catch (Exception e) {
				e.printStackTrace();
				name = "Certificate name unknown";
			}
			messageFromCertificateName.setZalrotroElementValue(name);

			// Signatures are listed only for messages with declaration text. Otherwise the
			// declaration and signing controls are removed.
			String decText = businessMessage.getDeclarationText();
			if (decText != null && !decText.isEmpty())
				addAllSignatures();
			else {
				dec_section.getChildren().clear();
				sign_section.getChildren().clear();
			}

			// Must be set before addFileHyperlink, which compares against it to disable the link
			// to the file already open.
			this.openFilename = openFilename;
			String filename = businessMessage.getSourceBusinessFileName();
			if (filename != null)
				addFileHyperlink(filename);
			// Enabled only after every field is loaded, so later combo changes are saved.
			saveStatusChange = true;
		}
	}

	/**
	 * An empty or null name adds no link. bmlc is checked at click time, not when the link is
	 * built.
	 */
	private void addFileHyperlink(String filename) {
		if (filename != null && !filename.isEmpty()) {
			Hyperlink file_hyperlink = new Hyperlink();
			file_hyperlink.setOnAction(a -> {
				if (bmlc != null)
					bmlc.openBusinessFile(filename);
			});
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
	 * Hashed-section messages carry MessageDeclarations, others BusinessMessageSignatures. Once
	 * any entry is the user's own, sign_section is cleared so the message cannot be signed again.
	 */
	private void addAllSignatures() {
		MessageHashedSection msi = businessMessage.getMessageHashedSection();
		if (msi != null) {
			for (int i = 0; i < businessMessage.getMessageDeclarationCount(); i++) {
				MessageDeclaration bms = businessMessage.getMessageDeclaration(i);
				addSignatureVBox(bms);
				if (bmlc.isMySignature(bms))
					sign_section.getChildren().clear();
			}

		} else
			for (int i = 0; i < businessMessage.getBusinessMessageSignatureCount(); i++) {
				BusinessMessageSignature bms = businessMessage.getBusinessMessageSignature(i);
				addSignatureVBox(bms);
				if (bmlc.isMySignature(bms)) // already signed by me
					sign_section.getChildren().clear();
			}
	}

	/**
	 * The list kind follows the displayed message's hashed section, but the entries come from bm.
	 * Boxes are appended to those already shown.
	 */
	private void addNewSignatures(BusinessMessage bm) {
		MessageHashedSection msi = businessMessage.getMessageHashedSection();
		if (msi != null) {
			for (int i = 0; i < bm.getMessageDeclarationCount(); i++) {
				MessageDeclaration bms = bm.getMessageDeclaration(i);
				addSignatureVBox(bms);
				if (bmlc.isMySignature(bms))
					sign_section.getChildren().clear();
			}

		} else
			for (int i = 0; i < bm.getBusinessMessageSignatureCount(); i++) {
				BusinessMessageSignature bms = bm.getBusinessMessageSignature(i);
				addSignatureVBox(bms);
				if (bmlc.isMySignature(bms)) // already signed by me
					sign_section.getChildren().clear();
			}
	}

	/**
	 * Identity is checked only when the signature verifies. Otherwise both show as not verified.
	 * If the box cannot be built, this signature is left out of the view.
	 */
	private void addSignatureVBox(BusinessMessageSignature bms) {
		// verify the signature, then the signer's identity
		boolean signVerified = verifyMessageSignatureSignature(bms);
		boolean idVerified = false;
		if (signVerified)
			idVerified = bmlc.verifyMessageSignatureIdentity(bms);

		// this section does the VIEW (V) part of the MVC methodology
		try {
			BusinessMessageSignatureVBox bmsv = new BusinessMessageSignatureVBox();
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
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void addSignatureVBox(MessageDeclaration bms) {
		boolean signVerified = verifyMessageDeclaration(bms);
		boolean idVerified = false;
		if (signVerified)
			idVerified = bmlc.verifyMessageSignatureIdentity(bms);

		// this section does the VIEW (V) part of the MVC methodology
		try {
			BusinessMessageSignatureVBox bmsv = new BusinessMessageSignatureVBox();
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
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Opens a file attached to the message through the
	 * {@code BusinessMessageListController}; any error is shown in the view.
	 *
	 * @param filename
	 * @param originalFilename
	 * @param businessFileName
	 * @param checksum
	 */
	public void openMessageAttachment(String filename, String originalFilename, String businessFileName,
			String checksum) {
		// Errors are shown in error_text rather than passed to the caller.
		try {
			bmlc.openMessageAttachment(filename, originalFilename, businessFileName, checksum);
		} catch (Exception e) {
			e.printStackTrace();
			error_text.setText(e.getMessage());
		}

	}

	protected boolean signatureVerified;

	/**
	 * Three states: both verified, signature only, neither. removeAll runs before add so the label
	 * never holds both success and error.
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
	 * Uses the same guard as the combo listener and reports the save result in error_text.
	 */
	private void setMessageStatus(String value) {
		if (businessMessage != null && saveStatusChange)
			try {
				bmlc.setMessageStatus(businessMessage, value);
				error_text.setText("Saved status");
			} catch (Exception e) {
				e.printStackTrace();
				error_text.setText(e.getMessage());
			}
	}

	@FXML
	private void signMessage() {
		try {
			// An empty password is rejected before bmlc is called. The field is cleared before
			// signing, so it is empty even if signing fails.
			String passwordString = password.getZalrotroElementValue();
			if (passwordString == null || passwordString.isEmpty())
				throw new Exception("Error, you must re-enter your FAS identity password to sign a message");
			password.setZalrotroElementValue(null);
			ZalrotroTrnXBRL result = bmlc.signMessage(businessMessage, passwordString);
			if (result == null)
				throw new Exception("Error, unable to save");
			// The first business message of the returned document is taken as the signed one. A
			// null at any step is reported as unable to save.
			Business b = result.getBusiness();
			if (b == null)
				throw new Exception("Error, unable to save");
			BusinessMessage bm = b.getBusinessMessage(0);
			if (bm == null)
				throw new Exception("Error, unable to save");
			addNewSignatures(bm);
			error_text.setText("Signed");
		} catch (Exception e) {
			e.printStackTrace();
			error_text.setText(e.getMessage());
		}
	}

	/**
	 * Any exception counts as not verified and its message is shown.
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
	 * Same as above for declarations: a failure returns false and shows the error.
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

	public boolean applyFilter(String filter) {
		// A null or empty filter matches every message.
		if (filter == null || filter.isEmpty())
			return true;
		// Matching is case-insensitive. For example, "ABC" becomes "abc" and is checked against
		// the lowercased displayed time first, then against the message itself.
		filter = filter.toLowerCase();
		String timeval = businessMessageTime.getDisplayValue();
		if (timeval != null && timeval.toLowerCase().contains(filter))
			return true;
		else
			return businessMessage.matchFilter(filter);
	}
}
