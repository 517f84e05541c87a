/*
 * Page that shows the license fee due for the current business and lets the user pay it by opening
 * or copying a payment link, or save the invoice as a PDF. loadPage fetches the business and fails
 * when none is loaded. displayPageE reads the fee level and invoice reference from the business
 * master file, builds the description, and stores the URL used by openPaymentUrl and
 * copyPaymentUrl. The PDF and CSV export actions inherited from the form controller only show
 * errors on this page.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroPane;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Map;

import javafx.fxml.FXML;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;

public class LicenseFeePaymentController extends ZalrotroFormController {

	@FXML protected Hyperlink usersName;
	@FXML protected Hyperlink businessName;
	@FXML protected Label description;
	
	protected Business business;
	
	/**
	 * Set by displayPageE from the invoice reference, and null until that method has run.
	 */
	protected String paymenturl;
	
	public LicenseFeePaymentController() throws Exception  {
		super();
	}
	
	@FXML
	public void gotoBusinessMenu() {
		try {
			sceneController.displayPage("BusinessMenu.fxml", null);
		} catch (Exception e) {
			// Display error to user
			handleError(e);
		}
	}
	@FXML
	public void gotoLicenseRenewal() {
		try {
			sceneController.displayPage("LicenseRenewal.fxml", null);
		} catch (Exception e) {
			// Display error to user
			handleError(e);
		}
	}
	
	private void showAlert(String message) {
	    Dialog<Void> alert = new Dialog<>();
	    alert.getDialogPane().setContentText(message);
	    alert.getDialogPane().getButtonTypes().add(ButtonType.OK);
	    alert.showAndWait();
	}

	
	/**
	 * Returns true only when YES is chosen; choosing NO or closing the dialog returns false.
	 */
	private boolean showConfirm(String message) {
	    Dialog<ButtonType> confirm = new Dialog<>();
	    confirm.getDialogPane().setContentText(message);
	    confirm.getDialogPane().getButtonTypes().addAll(ButtonType.YES, ButtonType.NO);
	    boolean result = confirm.showAndWait()
	            .filter(ButtonType.YES::equals)
	            .isPresent();
	    return result;
	}
	
	@Override
	public void displayPageE() throws Exception {
		super.displayPageE();

		if (this.sceneController==null)
			throw new Exception("Scene controller is required");
		
		ZalrotroController gc = null;
		ZalrotroPane gp = getZalrotroPane();
		if (gp!=null) gc = gp.getZalrotroController();
		if (gc!=null) gc.clearZalrotroXBRL();

		usersName.setText(sceneController.getFASIdentityFullName());

		if (business==null) {
			businessName.setText("Business master file info is missing");
		}
		else {
			businessName.setText(business.getBusinessPreferredName());
		}
		
		// Relies on the business set by loadPage, which throws when the business is null.
		BusinessMasterFile businessMasterFile = business.getBusinessMasterFile();
		String level = businessMasterFile.getBusinessMasterFileLicenseFeeLevel();
		// Both the fee level and the invoice reference must be non-empty; if either is missing,
		// the page stops with an error.
		if (level==null || level.isEmpty()) {
			throw new Exception("Error, license fee level not set");
		}
		
		String id = businessMasterFile.getBusinessInvoiceReference();
		if (id==null || id.isEmpty()) {
			throw new Exception("Error, license fee invoice reference not set");
		}
				
		// Any level other than 2to4, 10to19 or 20to49 keeps the 300.00 fee. Each GST figure is one
		// eleventh of the GST-inclusive amount, rounded to cents: for example, 300.00 / 11 = 27.27
		// and 600.00 / 11 = 54.545, which rounds to 54.55.
		String licenseFeeAmount = "300.00";
		String licenseFeeGSTAmount = "27.27";
		if (level.equals("2to4")) {
			licenseFeeAmount = "100.00";
			licenseFeeGSTAmount = "9.09";
		}
		else if (level.equals("10to19")) {
			licenseFeeAmount = "600.00";
			licenseFeeGSTAmount = "54.55";
		}
		else if (level.equals("20to49")) {
			licenseFeeAmount = "900.00";
			licenseFeeGSTAmount = "81.82";
		}
				
		String licenseFeeDescription = "License fee for the usage of FAS 3 Desktop";
		description.setText(licenseFeeDescription + ": $"+ licenseFeeAmount + " (including GST $" + licenseFeeGSTAmount + ").");
		
		// The invoice reference is appended to a fixed payment path, and savePdfInvoice requests
		// the invoice with the same reference.
		paymenturl = "https://v3.vendor.example/invoice_payment/" + id;

	}
	
	@Override
	public void loadPage(FAS3Desktop.SceneController sceneController, Map<String, String> params) throws Exception {
		super.loadPage(sceneController, params);
		
		if (this.sceneController==null)
			throw new Exception("Scene controller is required");

		ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();
		business = zalrotroAPI.getBusiness();
		if (business==null) throw new Exception("Error, business not loaded");
	}
	
	@FXML
	protected void openPaymentUrl() {
		try {
			sceneController.openUrlInWebBrowser(paymenturl);
		} catch (Exception e) {
			// Display error to user
			handleError(e);
		}
		if (sceneController!=null) {
			try { sceneController.restartLockTimeout();	} catch(Exception e) {}				
		}
	}

	@FXML
	protected void copyPaymentUrl() {
		final Clipboard clipboard = Clipboard.getSystemClipboard();
		final ClipboardContent content = new ClipboardContent();
		content.putString(paymenturl);
		// Both plain text and an HTML anchor are placed on the clipboard, so a paste gives a bare
		// URL or a link depending on the target.
		content.putHtml("<a href=\"" + paymenturl + "\">" + paymenturl + "</a>");
		clipboard.setContent(content);
		
		if (sceneController!=null) {
			try { sceneController.restartLockTimeout();	} catch(Exception e) {}				
		}
	}
	
	public void continueAfterPayment() {
		
	}

	@FXML
	public void savePdfInvoice() {
		try {

			if (business==null) throw new Exception("Business is required");
			BusinessMasterFile bmf = business.getBusinessMasterFile();
			if (bmf==null) throw new Exception("Business master file is required");
			String invoiceReference = bmf.getBusinessInvoiceReference();
			
			File file = sceneController.writeOpenPdfFile("fas_license_fee_invoice");
			
			ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
			if (zalrotroAPI==null) throw new Exception("Error Zalrotro API is required");

			// The invoice stream is copied in 1024-byte chunks until read returns -1 at the end of
			// the stream.
			InputStream is = zalrotroAPI.getBusinessInvoice(invoiceReference);
			FileOutputStream fos = new FileOutputStream(file);
			byte bytes[] = new byte[1024];
			int readlen = 0;
			while ((readlen=is.read(bytes,0,bytes.length))>0) {
				fos.write(bytes,0,readlen);
			}
			fos.flush();
			fos.close();
			
			sceneController.desktopOpen(file);

		} catch (Exception e) {
			// Display error to user
			handleError(e);
		}
		if (sceneController!=null) {
			try { sceneController.restartLockTimeout();	} catch(Exception e) {}				
		}
	}
	
	/**
	 * The inherited PDF and CSV export actions are replaced with error messages on this page.
	 */
	@Override
	public void pdfCurrentPage() {
		handleError("Saving pdf file not supported on this page");
	}
	@Override
	public void pdfCurrentPageWithBlanks() {
		handleError("Saving pdf file not supported on this page");
	}
	@Override
	public void csvCurrentPage() {
		handleError("Saving csv file not supported on this page");
	}

}
