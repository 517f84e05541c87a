/*
 * Asks the server to verify the user's identity. The date of birth must be set before the profile
 * is submitted with "VERIFYIDENTITY". When the reply arrives, postSendAction reloads and
 * redisplays the profile, then opens the payment page for the returned invoice reference in the
 * browser. The invoice PDF can also be saved and opened.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.widget.ZalrotroLabelDate;
import au.com.zalrotro.widget.ZalrotroLabelText;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.LocalDate;

import javafx.application.HostServices;
import javafx.fxml.FXML;

public class VerifyFASIdentity extends FASIdentityEdit {

	@FXML
	protected ZalrotroLabelText firstName;

	@FXML
	protected ZalrotroLabelText otherGivenNames;

	@FXML
	protected ZalrotroLabelText lastName;

	@FXML
	protected ZalrotroLabelDate dateOfBirth;
	
	public VerifyFASIdentity() throws Exception {
	}
	
	@FXML
	protected void gotoFASIdentityEdit() {
		try {
			sceneController.displayPage("FasIdentityEdit.fxml", null);
		} catch (Exception e) {
			handleError(e);
		}
	}
	
	@FXML
	public void savePdfInvoice() {
		try {
			String licenseIdentifier = profile.getVerifyIdentityInvoiceReference();
			if ((licenseIdentifier == null) || licenseIdentifier.isEmpty()) {
				throw new Exception("Invoice reference is not set");
			}
			File file = sceneController.writeOpenPdfFile("fas_identity_verification_invoice");
			InputStream is = sceneController.getFASInvoice(licenseIdentifier);
			FileOutputStream fos = new FileOutputStream(file);
			byte b[] = new byte[1024];
			int readlen;
			while ((readlen = is.read(b, 0, b.length)) > 0) {
				fos.write(b, 0, readlen);
			}
			fos.flush();
			fos.close();
			sceneController.desktopOpen(file);
		} catch (Exception e) {
			handleError(e);
		}
	}
	
	@Override
	protected void postSendAction(Profile resultProfile) {
		try {
			loadProfile(resultProfile);
			displayPageE();
			String ref = resultProfile.getVerifyIdentityInvoiceReference();
			if (ref == null) {			
				throw new Exception("Error, unable to get verify identity reference from FAS server. Please try again at a later time");
			}
			String url = "https://v3.ledger-host.example/invoice_payment/" + ref;
			HostServices hostServices = sceneController.getHostServices();
			if (hostServices == null) {			
				throw new Exception("Error, unable to open link");
			}
			hostServices.showDocument(url);
		} catch (Exception e) {
			handleError(e);
		}
	}
	
	@Override
	@FXML
    public void saveAndSendProfile() {
		try {
			// Validate date of birth first
			LocalDate dob = dateOfBirth.getLocalDate();
			// The date is checked before the superclass call, so nothing is sent without it.
			if (dob == null) {
				throw new Exception("Date of birth is required");
			}
			super.saveAndSendProfileE("VERIFYIDENTITY");
		} catch (Exception e) {
			handleError(e);
		}
    }
	
}
