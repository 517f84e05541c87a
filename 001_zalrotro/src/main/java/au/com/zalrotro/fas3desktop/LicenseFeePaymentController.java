/*
 * Shows the license fee payable for the loaded business, chosen from its license fee level, and
 * offers ways to pay it. The user can open or copy an invoice payment link built from the invoice
 * reference, or save the invoice as a PDF fetched through ZalrotroAPI. loadPage must run before
 * displayPageE: it fetches the business and rejects a null one. displayPageE then reads the master
 * file and sets the paymenturl field that the open and copy handlers use.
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
	@FXML
	protected Hyperlink usersName;
	@FXML
	protected Hyperlink businessName;

	@FXML
	protected Label description;
	
	
	protected Business business;
	
	/**
	 * Set at the end of displayPageE and null until then, so the open and copy handlers rely on
	 * that method having completed.
	 */
	protected String paymenturl;

	public LicenseFeePaymentController() throws Exception {
	}

	
	@FXML
	public void gotoBusinessMenu() {
		try {
			this.sceneController.displayPage("BusinessMenu.fxml", null);
		} 
		catch (Exception e) {
			handleError(e);
		}
	}
	
	@FXML
	public void gotoLicenseRenewal() {
		try {
			this.sceneController.displayPage("LicenseRenewal.fxml", null);
		} 
		catch (Exception e) {
			handleError(e);
		}
	}

	private void showAlert(String message) {
		Dialog<Void> alert = new Dialog<Void>();
		alert.getDialogPane().setContentText(message);
		alert.getDialogPane().getButtonTypes().add( ButtonType.OK);
		alert.showAndWait();
	}
	
	/**
	 * Returns true only when YES is pressed; pressing NO or closing the dialog gives no YES
	 * result, hence false.
	 */
	private boolean showConfirm(String message) {
		Dialog<ButtonType> confirm = new Dialog<ButtonType>();
		confirm.getDialogPane().setContentText(message);
		confirm.getDialogPane().getButtonTypes().addAll( ButtonType.YES, ButtonType.NO);
		boolean result = confirm.showAndWait()
		  .filter(ButtonType.YES::equals)
		  .isPresent(); 
        return result;
	}
	
	
	@Override
	public void displayPageE() throws Exception {
		super.displayPageE();
		if (sceneController == null) {
			throw new Exception("Scene controller is required");
		}
		
		ZalrotroController gc = null;
		ZalrotroPane gp = getZalrotroPane();
		if (gp != null) {
			gc = gp.getZalrotroController();
		}
		if (gc != null) {
			gc.clearZalrotroXBRL();
		}

		usersName.setText(sceneController.getFASIdentityFullName());
		if(business == null) {
			businessName.setText("Business master file info is missing");
		}
		else {
			businessName.setText(business.getBusinessPreferredName());
		}

		
		// loadPage has already rejected a null business, so a business is present here whenever
		// loadPage ran first.
		BusinessMasterFile businessMasterFile = business.getBusinessMasterFile();
		
		
		// License fee amounts depend on the business's license fee level
		String level = businessMasterFile.getBusinessMasterFileLicenseFeeLevel();
		if(level == null || level.isEmpty()) {
			throw new Exception("Error, license fee level not set");
		}
		
		// The invoice reference becomes the last path segment of the payment link, so an empty one
		// is rejected rather than producing a link with no invoice.
		String id = businessMasterFile.getBusinessInvoiceReference();
		if(id == null || id.isEmpty()) {
			throw new Exception("Error, license fee invoice reference not set");
		}
		// Any level other than the three named below, including unrecognised values, keeps these
		// defaults. Each GST figure is the fee divided by eleven, rounded to cents: 150.00 / 11 =
		// 13.636 gives 13.64, and 600.00 / 11 = 54.545 gives 54.55.
		String licenseFeeAmount = "150.00";
		String licenseFeeGSTAmount = "13.64";
		if(level.equals("2to4")) {
			licenseFeeAmount = "60.00";
			licenseFeeGSTAmount = "5.45";
		}
		else if(level.equals("10to19")) {
			licenseFeeAmount = "600.00";
			licenseFeeGSTAmount = "54.55";
		}
		else if(level.equals("20to49")) {
			licenseFeeAmount = "900.00";
			licenseFeeGSTAmount = "81.82";
		}
		String licenseFeeDescription = "License fee for the usage of FAS 3 Desktop";
		// For level 20to49 the label ends with: $900.00 (including GST $81.82).
		description.setText(licenseFeeDescription + ": $" + licenseFeeAmount + " (including GST $" + licenseFeeGSTAmount + ").");
		
		paymenturl = "https://billing.example/invoice_payment/" + id;

	}
	
	@Override
	public void loadPage(FAS3Desktop.SceneController sceneController, Map<String, String> params) throws Exception {
		super.loadPage(sceneController, params);
		if (this.sceneController == null) {
			throw new Exception("Scene controller is required");
		}
		ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();
		this.business = zalrotroAPI.getBusiness();
		if(this.business == null) {
			throw new Exception("Error, business not loaded");
		}
	}
	
	
	@FXML
	protected void openPaymentUrl() {
		try {
			this.sceneController.openUrlInWebBrowser(paymenturl);
		}
		catch(Exception e) {
			handleError(e);
		}
	}

	@FXML
	protected void copyPaymentUrl() {
		final Clipboard clipboard = Clipboard.getSystemClipboard();
        final ClipboardContent content = new ClipboardContent();
        content.putString(paymenturl);
        // Puts both a plain-text and an HTML form on the clipboard, so rich-text targets receive a
        // clickable link that shows the URL itself.
        content.putHtml("<a href=\""+paymenturl+"\">"+paymenturl+"</a>");
        clipboard.setContent(content);
	}
	
	
	public void continueAfterPayment() {
		
	}
	
	@FXML
	public void savePdfInvoice() {
		try {
			if(this.business == null) {
				throw new Exception("Business is required");
			}
			BusinessMasterFile bmf = this.business.getBusinessMasterFile();
			if(bmf == null) {
				throw new Exception("Business master file is required");
			}
			String invoiceReference = bmf.getBusinessInvoiceReference();
			
			// Asks for the destination before fetching the invoice, offering
			// fas_license_fee_invoice as the name.
			File file =  this.sceneController.writeOpenPdfFile( "fas_license_fee_invoice" );
			ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();
			if(zalrotroAPI == null) {
				throw new Exception("Error Zalrotro API is required");
			}
			
			InputStream is = zalrotroAPI.getBusinessInvoice(invoiceReference);
			FileOutputStream fos = new FileOutputStream(file);
			byte [] bytes = new byte[1024];
			int readlen;
			// Copies in 1024-byte chunks until read returns -1 at end of stream; the loop also
			// stops on a zero-length read.
			while ((readlen = is.read(bytes, 0, bytes.length)) > 0) {
				fos.write(bytes, 0, readlen);
			}
			fos.flush();
			fos.close();
			
			// Opens the saved PDF with the desktop's default application after it has been written
			// and closed.
			this.sceneController.desktopOpen(file);
		}
		catch(Exception e) {
			handleError(e);
		}
	}
	
	/**
	 * The inherited PDF and CSV export actions only report an error on this page.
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
