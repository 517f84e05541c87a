/*
 * Shows a licence-renewal form for the loaded business and places the licence order. loadPage
 * takes the business record from the scene controller's API, and displayPageE writes its business
 * master file into a fresh DOM that the pane's ZalrotroController fills the form from. On save,
 * validate checks the form, buildZalrotroXBRL turns the form back into a document, and a
 * background thread saves it, checks any existing invoice, places the order and opens or copies
 * the payment link. savePdfInvoice downloads the invoice for the stored invoice reference into a
 * PDF file and opens it.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.ZalrotroResult;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroLabelABN;
import au.com.zalrotro.widget.ZalrotroLabelCountryCombo;
import au.com.zalrotro.widget.ZalrotroLabelStateCombo;
import au.com.zalrotro.widget.ZalrotroLabelText;
import au.com.zalrotro.widget.ZalrotroLabelWPN;
import au.com.zalrotro.widget.ZalrotroPane;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.LocalDate;
import java.util.Map;

import javafx.application.HostServices;
import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Hyperlink;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class LicenseRenewalController extends ZalrotroFormController {
	
	
	@FXML
	protected Hyperlink usersName;
	@FXML
	protected Hyperlink businessName;
	
	//needed for creating new documents
	protected DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
	/**
	 * Created in the constructor from docFactory, and shared by displayPageE and buildZalrotroXBRL
	 * to make empty documents.
	 */
	protected DocumentBuilder docBuilder;
	
	@FXML 
	protected ZalrotroLabelABN businessABN;
	@FXML 
	protected ZalrotroLabelWPN businessWPN;
	@FXML
	protected ZalrotroLabelText businessLegalName;
	
	
	
	@FXML
	protected ZalrotroLabelText PersonUnstructuredNameFullNameT;

	
	@FXML
	protected ZalrotroLabelText TelephoneAreaC;
	@FXML
	protected ZalrotroLabelText TelephoneMinimalN;
	
	
	@FXML
	protected ZalrotroLabelText ElectronicMailAddressT;
	@FXML
	protected ZalrotroLabelText Line1T_POS;
	@FXML
	protected ZalrotroLabelText Line2T_POS;
	@FXML
	protected ZalrotroLabelText LocalityNameT_POS;
	@FXML
	protected ZalrotroLabelStateCombo StateOrTerritoryC_POS;

	@FXML
	protected ZalrotroLabelText PostcodeT_POS;
	@FXML
	protected ZalrotroLabelCountryCombo CountryC_POS;

	@FXML
	protected ZalrotroLabelDesktopLicenseFeeLevelCombo businessMasterFileLicenseFeeLevel;
	
	
	
	
	/**
	 * Set by loadBusiness during loadPage, and read by displayPageE, saveBusinessMasterFileE and
	 * savePdfInvoice, each of which rejects a null value.
	 */
	protected ZalrotroTrnXBRL businessXBRL;
	
	
	
	public LicenseRenewalController() throws Exception {
		// Namespace awareness is required because buildZalrotroXBRL creates prefixed elements with
		// createElementNS.
		docFactory.setNamespaceAware(true);
		docBuilder = docFactory.newDocumentBuilder();
	}
	
	@FXML 
	public void gotoBusinessMenu() {
		try {
			sceneController.displayPage("BusinessMenu.fxml", null);
		} catch (Exception e) {
			handleError(e);
		}
	}
	
	@Override
	public void displayPageE() throws Exception {
		super.displayPageE();
		usersName.setText(sceneController.getFASIdentityFullName());
		
		ZalrotroController gc = null;
		ZalrotroPane gp = getZalrotroPane();
		if (gp != null) {
			gc = gp.getZalrotroController();
			
			if (gc != null) {
				gc.clearZalrotroXBRL();
			}
		} else {
			return;
		}
				
		if (businessXBRL == null) {
			businessName.setText("Business master file info is missing");
			// The message is set on the hyperlink before throwing so the page shows the problem
			// even if the caller only logs the exception.
			throw new Exception("Error, business master file info is missing");	
		}
		Business business = businessXBRL.getBusiness();
		if (business == null) {
			return;
		}
		
		BusinessMasterFile bmf = business.getBusinessMasterFile();
		
		if (bmf == null) {
			return;
		}
		
		businessName.setText(bmf.getBusinessPreferredName());
		
		// The master file serialises itself into an empty document, and that document's root
		// element becomes the source the pane controller reads field values from.
		Document doc = docBuilder.newDocument();
		bmf.appendToElement(doc);
		
		if (gc != null) {
			gc.loadZalrotroXBRL(doc, doc.getDocumentElement());
		}
		
	}
	
	
	
	
	@Override
	public void loadPage(FAS3Desktop.SceneController sceneController, Map<String, String> params) throws Exception {
		super.loadPage(sceneController, params);
		
		if (this.sceneController == null) {
			throw new Exception("Scene controller is required");
		}
		
		ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();
		
		loadBusiness(zalrotroAPI.getZalrotroTrnXBRLBusiness());
	}
	
	protected void loadBusiness(ZalrotroTrnXBRL businessXBRL) throws Exception {
		// The field is assigned before the null check, so a failed load leaves businessXBRL null
		// and later page actions fail with their own messages.
		this.businessXBRL = businessXBRL;
		
		if (businessXBRL == null) {
			throw new Exception("Error, business master file info is missing");
		}
		
	}
	
	protected void validate() throws Exception {
		// Checks every required field rather than stopping at the first, so all missing fields
		// show their error state at once. A non-null argument to setErrorDisplay turns the error
		// marker on, and null clears it.
		boolean error = false;
		
		String businessLegalNameStr = businessLegalName.getZalrotroElementValue();
		if (businessLegalNameStr == null || businessLegalNameStr.isEmpty()) {
			businessLegalName.setErrorDisplay("anything");
			error = true;
		} else {
			businessLegalName.setErrorDisplay(null);
		}
		
		
				
		String PersonUnstructuredNameFullNameTStr = PersonUnstructuredNameFullNameT.getZalrotroElementValue();
		if (PersonUnstructuredNameFullNameTStr == null || PersonUnstructuredNameFullNameTStr.isEmpty()) {
			PersonUnstructuredNameFullNameT.setErrorDisplay("anything");
			error = true;
		} else {
			PersonUnstructuredNameFullNameT.setErrorDisplay(null);
		}
		
		String TelephoneAreaCStr = TelephoneAreaC.getZalrotroElementValue();
		if (TelephoneAreaCStr == null || TelephoneAreaCStr.isEmpty()) {
			TelephoneAreaC.setErrorDisplay("anything");
			error = true;
		} else {
			TelephoneAreaC.setErrorDisplay(null);
		}
		
		
		String TelephoneMinimalNStr = TelephoneMinimalN.getZalrotroElementValue();
		if (TelephoneMinimalNStr == null || TelephoneMinimalNStr.isEmpty()) {
			TelephoneMinimalN.setErrorDisplay("anything");
			error = true;
		} else {
			TelephoneMinimalN.setErrorDisplay(null);
		}
				
		
		String ElectronicMailAddressTStr = ElectronicMailAddressT.getZalrotroElementValue();
		if (ElectronicMailAddressTStr == null || ElectronicMailAddressTStr.isEmpty()) {
			ElectronicMailAddressT.setErrorDisplay("anything");
			error = true;
		} else {
			ElectronicMailAddressT.setErrorDisplay(null);
		}
		
		String Line1T_POSStr = Line1T_POS.getZalrotroElementValue();
		if (Line1T_POSStr == null || Line1T_POSStr.isEmpty()) {
			Line1T_POS.setErrorDisplay("anything");
			error = true;
		} else {
			Line1T_POS.setErrorDisplay(null);
		}
		
		String Line2T_POSStr = Line2T_POS.getZalrotroElementValue();
		
		String LocalityNameT_POSStr = LocalityNameT_POS.getZalrotroElementValue();
		if (LocalityNameT_POSStr == null || LocalityNameT_POSStr.isEmpty()) {
			LocalityNameT_POS.setErrorDisplay("anything");
			error = true;
		} else {
			LocalityNameT_POS.setErrorDisplay(null);
		}
		
		String StateOrTerritoryC_POSStr = StateOrTerritoryC_POS.getZalrotroElementValue();
		String PostcodeT_POSStr = PostcodeT_POS.getZalrotroElementValue();
		String CountryC_POSStr = CountryC_POS.getZalrotroElementValue();
		
		String licenseFeeStr = businessMasterFileLicenseFeeLevel.getZalrotroElementValue();
		if (licenseFeeStr == null || licenseFeeStr.isEmpty()) {
			businessMasterFileLicenseFeeLevel.setErrorDisplay("anything");
			error = true;
		} else {
			// These two fee levels throw their own message at once, so the user sees why this form
			// does not apply instead of the generic required-fields error.
			if (licenseFeeStr.equals("0to1")) {
				businessMasterFileLicenseFeeLevel.setErrorDisplay("anything");
				error = true;
				throw new Exception("Error, FAS 3 Desktop is free for micro businesses with 0 or 1 employee, you don't need to fill in this form.");
			}
			
			if (licenseFeeStr.equals("50andover")) {
				businessMasterFileLicenseFeeLevel.setErrorDisplay("anything");
				error = true;
				throw new Exception("Error, if you have 50 or more employees you need to upgrade to our BAS Off (hosted) service.");
			}
			
			businessMasterFileLicenseFeeLevel.setErrorDisplay(null);
		}
		
		// Reached only when no fee-level exception was thrown, and reports the blank required
		// fields flagged above.
		if (error) {
			throw new Exception("Error, some required fields are not entered/selected");
		}
	}
	
	
	
	
	public Document buildZalrotroXBRL() throws Exception {
		// The pane controller must exist because it writes the form content into the document.
		// Without it there is nothing to serialise, so both gaps throw.
		ZalrotroPane gp = getZalrotroPane();
		if (gp == null) {
			throw new Exception("Error, unable to build xbrl document, pane not set");
		}
		ZalrotroController gc = gp.getZalrotroController();
		if (gc == null) {
			throw new Exception("Error, unable to build xbrl document, controller not set");
		}
		//init xbrl
		Document resultDoc = docBuilder.newDocument();
		
		// The root gx:zalrotro holds one gx:business element, and the controller writes the form
		// content into that element.
		Element xbrlEl = (Element)resultDoc.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
		resultDoc.appendChild(xbrlEl);
		Element businessEl = (Element)resultDoc.createElementNS("http://www.zalrotro.com.au/", "gx:business");
		xbrlEl.appendChild(businessEl);
		gc.buildZalrotroXBRL(resultDoc, businessEl);
		
		return resultDoc;
	}
	
	
	
	/**
	 * Runs validate, builds the form document and reloads it into a new ZalrotroTrnXBRL, which is
	 * the object that is saved and sent. The network work runs on a separate thread, so this
	 * method returns before the order finishes, and callers only catch failures from before the
	 * thread starts.
	 */
	public void saveBusinessMasterFileE(boolean copylink) throws Exception {
		validate();
		
		ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
		if (zalrotroAPI == null) {
			throw new Exception("Error, file not opened");
		}
		
		
		Document saveDoc = buildZalrotroXBRL();
			
		ZalrotroTrnXBRL zalrotroTrnXBRL = new ZalrotroTrnXBRL();
		zalrotroTrnXBRL.loadDocumentElement(saveDoc, saveDoc.getDocumentElement());
		
		
		if (businessXBRL == null) {
			throw new Exception("Error, cannot set up licensee fee business not loaded");
		}
		
		BusinessMasterFile bmf = businessXBRL.getBusinessMasterFile();
		if (bmf == null) {
			throw new Exception("Error, cannot set up licensee fee business master file not loaded");
		}
		// Copied into a final local so the background lambda can capture it. The thread's own copy
		// may later be replaced by the reference from the order echo.
		final String invoiceReference = bmf.getBusinessInvoiceReference();
		
		
		String abn = businessABN.getZalrotroElementValue();
		String wpn = businessWPN.getZalrotroElementValue();
		
		if ((abn == null || abn.isEmpty()) && (wpn == null || wpn.isEmpty())) {
			throw new Exception("ABN or WPN required");
		}
		
		
		// Maps the fee level to the record count sent with the usage check, for example "10to19"
		// gives 10. A null level, or any level other than the four tested, keeps 2.
		int checkRecordCount = 2; //free levels
		
		String level = businessMasterFileLicenseFeeLevel.getZalrotroElementValue();
		if (level != null) {
			if (level.equals("5to9")) {
				checkRecordCount = 5;
			} else if (level.equals("10to19")) {
				checkRecordCount = 10;
			} else if (level.equals("20to49")) {
				checkRecordCount = 20;
			} else if (level.equals("50andover")) {
				checkRecordCount = 50;
			}
		}
		final int finalCheckRecordCount = checkRecordCount;
		
		// Saving and the server calls run off the JavaFX thread. Most UI feedback from here is
		// posted back with Platform.runLater.
		new Thread(() -> {
			try {
				String threadInvoiceReference = invoiceReference;
				
				//assumed save works
				zalrotroAPI.saveBusiness(zalrotroTrnXBRL);
								
				boolean licenseOkButNoPayment = false;
				
				// Only a business that already has an invoice reference is checked first. Without
				// one, the code goes straight to placing a new order.
				if (threadInvoiceReference != null && !threadInvoiceReference.isEmpty()) {
					//invoice reference issued - check current status...
					
					LocalDate checkDate = LocalDate.now();
					// The usage check is made for a date one month ahead of today.
					checkDate = checkDate.plusMonths(1);
					
					ZalrotroResult zalrotroResult = sceneController.doUsageCheck(null, null, abn, wpn, "http://sbr.gov.au/ato/payevnt/2020", "Submit.004.00", finalCheckRecordCount, threadInvoiceReference, checkDate);
					
					String resultCode = null;
					if (zalrotroResult != null) {
						resultCode = zalrotroResult.getResultCode(); //no need to display, just have to have it
					}
					
					// OK means the licence is already paid for, so no order is placed and no
					// payment link is produced.
					if (resultCode != null && resultCode.equals("OK")) {
						handleSuccess("Business license is already active.");
						return;
					}
					// ERRORPAYMENT means an order exists but is unpaid. The order step is skipped
					// and the existing reference is reused for the payment link.
					if (resultCode != null && resultCode.equals("ERRORPAYMENT")) {
						licenseOkButNoPayment = true;
					}
				}
				
				// Starts true so the ERRORPAYMENT path, which skips the order block, still reaches
				// the payment link.
				boolean success = true;
				
				if (!licenseOkButNoPayment) {
				
					ZalrotroSBRResponse zalrotroSBRResponse = sceneController.sendBusinessOrderForm(zalrotroTrnXBRL);
					
					ZalrotroResult zalrotroResult = null;
					
					try {
						zalrotroSBRResponse.parseResponse();
						
						zalrotroSBRResponse.resetPartIterator();
						// The first response part with a non-null href is taken as the result
						// document, and any later parts are ignored.
						while (zalrotroSBRResponse.hasNextPart()) {
							String href = zalrotroSBRResponse.nextPartHref();
							if (href == null) {
								continue;
							}
							
							Document doc = zalrotroSBRResponse.getDocumentByHref(href);
							
							zalrotroResult = new ZalrotroResult();
							zalrotroResult.loadDocumentElement(doc, doc.getDocumentElement());
							break;
						}
						
						
						
						String resultCode = null;
						if (zalrotroResult != null) {
							resultCode = zalrotroResult.getResultCode();
						}
						
						if (resultCode == null) {
							throw new Exception("Error, unable to place order");
						}
						
						// Any code other than OK either posts a warning and continues with the
						// order, or throws and ends the thread through the outer catch.
						if (!resultCode.equals("OK")) {
							if (resultCode.equals("WARNVERSION")) {
								Platform.runLater(() -> handleWarning("Warning: There is a new version of this software available please go to www.accounting-vendor.example to download the latest version."));
							} else if (resultCode.equals("WARNLICENSE")) {
								ZalrotroResult gr = zalrotroResult; //need final for lambda :(
								Platform.runLater(() -> handleWarning("Warning: " + gr.getResultDescription()));
							} else if (resultCode.equals("WARNING")) {
								ZalrotroResult gr = zalrotroResult; //need final for lambda :(
								Platform.runLater(() -> handleWarning("Warning: " + gr.getResultDescription()));
							} else if (resultCode.equals("ERRORLICENSE")) {
								throw new Exception("License error, " + zalrotroResult.getResultDescription());
							} else if (resultCode.equals("ERRORVERSION")) {
								throw new Exception("Error, the version of the software you are using is out of date. You need to upgrade first please go to www.accounting-vendor.example to download the latest version.");
							} else if (resultCode.equals("ERROR")) {
								throw new Exception("Error, error code " + resultCode + ", description " + zalrotroResult.getResultDescription());
							} else {
								throw new Exception("Error, error code " + resultCode + ", description " + zalrotroResult.getResultDescription());
							}
						}
						
						
						// From here, success depends only on the echo.xml part carrying a master
						// file, whose invoice reference becomes the one used in the payment link.
						success = false;
						
						Document echo = zalrotroSBRResponse.getDocumentByFilename("echo.xml");
						if (echo != null) {
							ZalrotroTrnXBRL g = new ZalrotroTrnXBRL();
							g.loadDocumentElement(echo, echo.getDocumentElement());
							BusinessMasterFile threadBMF = g.getBusinessMasterFile();
							if (threadBMF != null) {
								threadInvoiceReference = threadBMF.getBusinessInvoiceReference();
								// The new reference is stored both through the API and on the
								// in-memory master file, so savePdfInvoice can fetch the invoice
								// without reloading the page.
								zalrotroAPI.setBusinessInvoiceReference(threadInvoiceReference, threadBMF.getBusinessMasterFileLicenseFeeLevel());
								bmf.setBusinessInvoiceReference(threadInvoiceReference);
								success = true;
							}
						}
						
					} finally {
						// Closed in finally so the response is released even when a result code
						// throws.
						zalrotroSBRResponse.close();
					}
				}
				
				
				if (success) {
					//open web browser / navigate to ...
					final String faspaymenturl = "https://v3.accounting-vendor.example/invoice_payment/" + threadInvoiceReference;
					Platform.runLater(() -> {
						if (copylink) {
							handleSuccess("Link copied. Please paste into your web browser address bar and make payment and then you can access the additional features of FAS 3 Desktop.");
							
							Clipboard clipboard = Clipboard.getSystemClipboard();
							final ClipboardContent content = new ClipboardContent();
							// Both a plain string and an HTML anchor are placed on the clipboard,
							// so plain-text and rich-text targets can each paste the link.
							content.putString(faspaymenturl);
							content.putHtml("<a href=\"" + faspaymenturl + "\">" + faspaymenturl + "</a>");
							clipboard.setContent(content);
						} else {
							handleSuccess("Order accepted. Your web browser should open to the payments page. If not right click and select copy. Once payment is complete you can access the additional features of FAS 3 Desktop.");
							
							HostServices hostServices = sceneController.getHostServices();
							if (hostServices == null) {
								handleError("Error, unable to open link. Right click the link and select Copy.");
							} else {
								hostServices.showDocument(faspaymenturl);
							}
						}
					});
				} else {
					Platform.runLater(() -> handleError("Something went wrong with placing order form. Please try again later or contact us by email, support@accounting-vendor.example"));
				}
			} catch (Exception e) {
				// Any failure inside the thread, including the thrown result codes, is shown on
				// the JavaFX thread.
				Platform.runLater(() -> handleError(e));
			}
		}).start();;
	}
	
	
	@FXML
	public void saveBusinessMasterFile() {
		try {
			saveBusinessMasterFileE(false);
		} catch (Exception e) {
			handleError(e);
		}
		if (sceneController != null) {
			try {
				sceneController.restartLockTimeout();
			} catch (Exception e2) {}
		}
	}
	
	@FXML 
	public void copyPaymentUrl() {
		try {
			saveBusinessMasterFileE(true);
		} catch (Exception e) {
			handleError(e);
		}
		if (sceneController != null) {
			try {
				sceneController.restartLockTimeout();
			} catch (Exception e2) {}
		}
	}
	
	@FXML 
	public void savePdfInvoice() {
		try {
			if (businessXBRL == null) {
				throw new Exception("Business is required");
			}
			BusinessMasterFile bmf = businessXBRL.getBusinessMasterFile();
			if (bmf == null) {
				throw new Exception("Business master file is required");
			}
			String invoiceReference = bmf.getBusinessInvoiceReference();
			
			File file = sceneController.writeOpenPdfFile("fas_license_fee_invoice");			
			
			ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
			if (zalrotroAPI == null) {
				throw new Exception("Error Zalrotro API is required");
			}
			InputStream is = zalrotroAPI.getBusinessInvoice(invoiceReference);
			 
			FileOutputStream fos = new FileOutputStream(file);
			  
			byte[] bytes = new byte[1024];
			int readlen;
			// Copies the invoice stream into the file in 1024-byte chunks, and stops when read
			// returns 0 or -1.
			while ((readlen = is.read(bytes, 0, bytes.length)) > 0) {  
				fos.write(bytes, 0, readlen);  
			}
			
			fos.flush();
			fos.close();
			
			// The file is flushed and closed before being opened so the viewer sees the whole PDF.
			sceneController.desktopOpen(file);
		} catch (Exception e) {
			handleError(e);
		}
		if (sceneController != null) {
			try {
				sceneController.restartLockTimeout();
			} catch (Exception e2) {}
		}
	}
}
