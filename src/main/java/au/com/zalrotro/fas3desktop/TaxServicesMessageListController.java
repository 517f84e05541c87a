/*
 * Controls a tax-service message list page where saving and sending a business message are allowed
 * only after the fee order is paid. Save and send first run checkIfPaid against supportSalesOrder.
 * If that fails, they call generateSalesOrderE, which clears the TFN from the business master file
 * and then, on a background thread, posts the request through sendRequest and reads the reply in
 * processResponse. processResponse stores the returned sales order and its identifier. When asked
 * to, the thread then retries the save or send through the SecondAttempt methods, which check
 * payment again but never request another order. The payment-link and invoice actions use the
 * stored order identifier, and requestInProgress stops a second request from starting while one is
 * running.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.BusinessMessage;
import au.com.zalrotro.trn.ZalrotroResult;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.SalesOrder;
import au.com.zalrotro.trn.TaxService;
import au.com.zalrotro.trn.TaxSignedInfo;
import au.com.zalrotro.widget.ZalrotroLabelNoTruncate;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Map;

import javafx.application.HostServices;
import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;

import org.w3c.dom.Document;

/**
 * Extends the business message list with a fee check: the inherited save and send run only once
 * the fee order is open and paid.
 */
public class TaxServicesMessageListController extends BusinessMessageListController {
	
	@FXML
	protected ZalrotroLabelNoTruncate feedescription;
	
	/**
	 * Identifier of the last sales order returned by processResponse; the payment link and PDF
	 * invoice are built from it, and those actions refuse to run while it is null or empty.
	 */
	protected String salesOrderIdentifier;
	/**
	 * True from the moment generateSalesOrderE commits to a request until its background thread
	 * ends; written from that thread and read on the UI thread to block duplicate requests and the
	 * payment-link actions.
	 */
	protected boolean requestInProgress = false;
	/**
	 * Set when processResponse finds a sales order in the echo document; cleared on each page
	 * load.
	 */
	protected boolean requestComplete = false;
	
	@FXML
	protected SalesOrder supportSalesOrder;
	
	/**
	 * Inserted into user messages and into the invoice file name.
	 */
	protected String description = "taxation";
	
	public TaxServicesMessageListController() throws Exception {
	}
	
	@FXML
	public void gotoTaxServiceList() {
		try {
			sceneController.displayPage("TaxationServicesList.fxml", params);
		} catch(Exception e) {
			handleError(e);
		}
	}
	
	@FXML
	protected void gotoTaxServiceEdit() {
		try {
			sceneController.displayPage("TaxationServices.fxml", params);
		} catch(Exception e) {
			handleError(e);
		}
	}
	
	@Override
	public void loadPage(FAS3Desktop.SceneController sceneController, Map<String,String> params) throws Exception {
		super.loadPage(sceneController, params);
		
		// Clearing the order on each load means checkIfPaid fails until a fresh request has
		// confirmed payment for this page.
		requestComplete = false;
		supportSalesOrder = null;
	}
	
	@Override
	protected void postSuccessUpdateReportAction() {
		// generate the support sales order.		
		generateSalesOrder();
	}
	
	/**
	 * Passes only when an order is held, its year field is exactly "open" and its payment status
	 * is exactly "paid"; each failing condition throws a message asking the user to pay.
	 */
	protected void checkIfPaid() throws Exception {
		if(supportSalesOrder == null)
			throw new Exception("Error, no " + description + " request found. Please pay the fee first.");
		
		String year = supportSalesOrder.getSalesOrderYear();
		if(year == null || !year.equals("open"))
			throw new Exception("Error, no open " + description + " request. Please pay the fee first.");
		String paidStatus = supportSalesOrder.getSalesOrderPaymentStatus();
		if(paidStatus == null || !paidStatus.equals("paid"))
			throw new Exception("Error, no open and paid " + description + " request. Please pay the fee first.");
	}
	
	/**
	 * Retry that runs after a background request completes; unlike saveBusinessMessage it starts
	 * no new order request when unpaid, so an unpaid order ends in an error rather than a loop.
	 */
	protected void saveBusinessMessageSecondAttempt() {
		try {
			checkIfPaid();
			
			super.saveBusinessMessage();
		} catch(Exception e) {
			e.printStackTrace();
			handleError(e);
		}
	}
	
	@Override
	protected void saveBusinessMessage() {
		try {
			checkIfPaid();
			
			super.saveBusinessMessage();
		} catch(Exception e) {
			e.printStackTrace();
			
			// A missing or unpaid order triggers a new order request whose thread calls
			// saveBusinessMessageSecondAttempt once the reply is read; the original error is shown
			// only if the request cannot start.
			try {
				generateSalesOrderE(true, false);
			} catch(Exception ee) {
				handleError(e);
			}
		}
	}
	
	/**
	 * Same retry pattern as saveBusinessMessageSecondAttempt, applied to sending the file.
	 */
	public void sendFileSecondAttempt() {
		try {
			checkIfPaid();
			
			super.sendFile();
		} catch(Exception e) {
			handleError(e);
		}
	}
	
	@Override
	@FXML
	public void sendFile() {
		try {
			checkIfPaid();
			
			super.sendFile();
		} catch(Exception e) {
			// Requests the order and asks the background thread to retry the send afterwards
			// through sendFileSecondAttempt.
			try {
				generateSalesOrderE(false, true);
			} catch(Exception ee) {
				handleError(e);
			}
		}
	}
	
	@Override
	protected String getMessageType() {
		return "taxservice";
	}
	
	@Override
	protected boolean checkMessageFilter(BusinessMessage bm) {
		String type = bm.getMessageType();
		// Keeps only messages whose type equals "taxservice"; null or empty types are rejected.
		if(type == null || type.isEmpty() || !type.equals(getMessageType())) { return false; }
		return true;
	}
	
	protected void validate() throws Exception {
		// nothing to validate here
	}
	
	/**
	 * Runs on the background thread: loads the tax service named by the taxServiceIdentifier
	 * parameter, copies its entity type onto the outgoing business and posts the request; any
	 * missing link in that chain throws.
	 */
	protected ZalrotroSBRResponse sendRequest(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
		if(params == null)
			throw new Exception("Error, cannot load " + description + " service request");
		
		String taxServiceIdentifier = params.get("taxServiceIdentifier");
		if(taxServiceIdentifier == null || taxServiceIdentifier.isEmpty())
			throw new Exception("Error, cannot load " + description + " service request");
		
		ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
		if(zalrotroAPI == null)
			throw new Exception("Error, cannot load " + description + " service request");
		
		ZalrotroTrnXBRL taxXBRL = zalrotroAPI.getTaxService(taxServiceIdentifier);
		if(taxXBRL == null)
			throw new Exception("Error, cannot load " + description + " service request");
		
		Business taxB = taxXBRL.getBusiness();
		if(taxB == null)
			throw new Exception("Error, cannot load " + description + " service request");
	
		// Only the first tax service of the loaded business is used.
		TaxService t = taxB.getTaxService(0);
		if(t == null)
			throw new Exception("Error, cannot load " + description + " service request");
		
		String entityType = t.getTaxServiceEntityType();
		if(entityType == null || entityType.isEmpty())
			throw new Exception("Error, " + description + " service entity type is not set");
		
		Business b = zalrotroTrnXBRL.getBusiness();
		if(b == null)
			throw new Exception("Error, unable to load business");
		
		// check 75k...
		if(entityType != null && entityType.equals("IND")) {
			TaxSignedInfo tsi = t.getTaxSignedInfo();
			if(tsi != null) {
				String turnoverlevel = tsi.getIncomeExpenseLevel();
				if(turnoverlevel != null && turnoverlevel.equals("under75")) 
					entityType = "IND75";
			}
		}
		
		b.setEntityType(entityType);
		
		return sceneController.sendTaxServicesRequest(zalrotroTrnXBRL);
	}
	
	/**
	 * Called on the background thread, so every user message goes through Platform.runLater; the
	 * response is closed in the finally block whether parsing succeeds or throws.
	 */
	public void processResponse(ZalrotroSBRResponse zalrotroSBRResponse) throws Exception {
		try {
			// get the result code
			ZalrotroResult zalrotroResult = null;
			zalrotroSBRResponse.parseResponse();
			// get the information from the sbr
			zalrotroSBRResponse.resetPartIterator();
			// The first part with a non-null href is taken as the result document; later parts are
			// not read.
			while(zalrotroSBRResponse.hasNextPart()) {
				String href = zalrotroSBRResponse.nextPartHref();
				if(href != null) {
					Document doc = zalrotroSBRResponse.getDocumentByHref(href);
					zalrotroResult = new ZalrotroResult();
					zalrotroResult.loadDocumentElement(doc,  doc.getDocumentElement());
					break;
				}
			}
			
			String resultCode = null;
			if(zalrotroResult != null) resultCode = zalrotroResult.getResultCode();
			if(resultCode == null)
				throw new Exception("Error, unable to place order");
			// Warning codes only queue a message and let processing continue to the echo document;
			// error codes and any unknown code throw, and the calling thread reports the error.
			if(!resultCode.equals("OK")) {
				if(resultCode.equals("WARNVERSION"))
					Platform.runLater(() -> handleWarning("Warning: There is a new version of this software available please go to www.accounting-app.example to download the latest version." ));
				else if(resultCode.equals("WARNLICENSE")) {
					// Copied because zalrotroResult is reassigned above, so the lambda cannot
					// capture it directly.
					ZalrotroResult gr = zalrotroResult;
					Platform.runLater(() -> handleWarning("Warning: " + gr.getResultDescription()));
				} else if(resultCode.equals("WARNING")) {
					ZalrotroResult gr = zalrotroResult;
					Platform.runLater(() -> handleWarning("Warning: " + gr.getResultDescription()));
				} else if(resultCode.equals("ERRORLICENSE")) {
					throw new Exception("License error, " + zalrotroResult.getResultDescription());
				} else if(resultCode.equals("ERRORVERSION"))
						throw new Exception("Error, the version of the software you are using is out of date. You need to upgrade first please go to www.accounting-app.example to download the latest version.");
				else if(resultCode.equals("ERROR"))
						throw new Exception("Error, error code " + resultCode + ", description " + zalrotroResult.getResultDescription());
				else
						throw new Exception("Error, error code " + resultCode + ", description " + zalrotroResult.getResultDescription());
			}
			
			// read the sales order from the echo document.
			Document echo = null;
			boolean success = false;
			// Default failure message, kept unless the echo document holds an open sales order.
			suppportRequestMessage = "Request unable to confirm " + description + " fee payment";
			echo = zalrotroSBRResponse.getDocumentByFilename("echo.xml");
			if(echo != null) {
				ZalrotroTrnXBRL g = new ZalrotroTrnXBRL();
				g.loadDocumentElement(echo, echo.getDocumentElement());
				
				SalesOrder threadSO = g.getSalesOrder();
				// Stored even when null, so a reply without an order leaves checkIfPaid failing.
				this.supportSalesOrder = threadSO;
				
				if(threadSO != null) {
					salesOrderIdentifier = threadSO.getSalesOrderIdentifier();
					requestComplete = true;
					
					String status = threadSO.getSalesOrderPaymentStatus();
					String year = threadSO.getSalesOrderYear();
					// Only an open order counts as success; a paid one gives a ready message,
					// otherwise the fee amount and description tell the user what to pay.
					if(year != null && year.equals("open")) {
						if(status != null && status.equals("paid")) suppportRequestMessage = "Request ready";
						else {
							String fee = threadSO.getSalesOrderAmount();
							String desc = threadSO.getSalesOrderDescription();
							suppportRequestMessage = "Payment required prior to submission: "+ desc +": "+ fee +". Click the below link to make payment";
						}
						
						success = true;
					}
				}
			}
			// Copied to an effectively final local so the lambda can capture it.
			boolean fsuccess = success;
			Platform.runLater(() -> {
				if(fsuccess) {
					handleSuccess(suppportRequestMessage);
				} else {
					handleError(suppportRequestMessage);
				}
			});
		} finally {
			zalrotroSBRResponse.close();		
		}
	}
	
	/**
	 * sendMessageAtEnd and sendFileAtEnd choose which retry, if any, the thread queues on the UI
	 * thread after the reply; the save retry wins if both are true.
	 */
	public void generateSalesOrderE(boolean sendMessageAtEnd, boolean sendFileAtEnd) throws Exception {
		validate();
		
		ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
		if (zalrotroAPI == null) {
			throw new Exception("Error, file not opened");
		}
		
		ZalrotroTrnXBRL zalrotroTrnXBRL = zalrotroAPI.getZalrotroTrnXBRLBusiness();
		
		BusinessMasterFile bmf = zalrotroTrnXBRL.getBusinessMasterFile();
		if(bmf == null)
			throw new Exception("Error, unable to load business");
		
		// make sure we don't send the tfn.
		bmf.setBusinessTFN(null);
		
		// write out the business file to trn xbrl
		Document saveDoc = bmf.buildDocument();
		// Reloading the master file's own document into the request object carries the cleared TFN
		// into what sendRequest posts.
		zalrotroTrnXBRL.loadDocumentElement(saveDoc, saveDoc.getDocumentElement());
		
		// A call made while a request is running returns quietly after the document work, with no
		// error and no retry.
		if(requestInProgress) return;
		requestInProgress = true;
		
		try {
			Thread thread = new Thread(() -> {
				try {
					ZalrotroSBRResponse zalrotroSBRResponse = sendRequest(zalrotroTrnXBRL);
					
					processResponse(zalrotroSBRResponse);
					
					if(sendMessageAtEnd) {
						Platform.runLater(() -> {
							saveBusinessMessageSecondAttempt();
						});
					} else if(sendFileAtEnd) {
						Platform.runLater(() -> {
							sendFileSecondAttempt();
						});
					}
					
				} catch(Exception e1) {
					// Kept as the latest request message, alongside the error dialog.
					suppportRequestMessage = e1.getMessage();
					Platform.runLater(() -> handleError(e1));
				} finally {
					// Cleared in finally so that a failed request does not block later ones.
					requestInProgress = false;
				}
			});
			thread.start();
		} catch(Exception e) {
			requestInProgress = false;
			suppportRequestMessage = e.getMessage();
			throw e;
		}
	}
	
	/**
	 * Latest status text of the order request, written by both the UI thread and the background
	 * thread.
	 */
	protected String suppportRequestMessage = null;
	
	@FXML
	public void generateSalesOrder() {
		try {
			generateSalesOrderE(false, false);
			// Runs right after the thread starts, so it shows whatever message is held at that
			// moment; the thread reports this request's outcome separately.
			handleSuccess(suppportRequestMessage);
		} catch(Exception e) {
			handleError(e);
		}
		// Each user action restarts the lock timeout; failures there are ignored so they never
		// hide the action's own result.
		if(sceneController != null) try {
			sceneController.restartLockTimeout();
		} catch(Exception e)  {/* do nothing */} ;
	}
	
	@FXML
	public void copyPaymentUrl() {
		try {
			// Refused while a request runs, since the thread may replace salesOrderIdentifier.
			if(requestInProgress) throw new Exception("Invoice generation in progress please wait...");
			
			try {
				validate();
			} catch(Exception e) {
				throw new Exception("Error, cannot copy link. Validation is failed. " + e.getMessage());
			}
			
			if(salesOrderIdentifier == null || salesOrderIdentifier.isEmpty()) throw new Exception("Error, unable to generate invoice please try again later.");
			
			String faspaymenturl = "https://v3.accounting-app.example/invoice_payment/" + salesOrderIdentifier;
			
			final Clipboard clipboard = Clipboard.getSystemClipboard();
		    final ClipboardContent content = new ClipboardContent();
		    
		    // Both plain text and an HTML link are placed on the clipboard so the paste target can
		    // use either form.
		    content.putString(faspaymenturl);
		    content.putHtml("<a href=\"" + faspaymenturl + "\">" + faspaymenturl + "</a>");
		    clipboard.setContent(content);			
			
		    handleSuccess("Link copied. Please paste into your web browser address bar and make payment and then you can submit the request.");
		} catch(Exception e) {
			handleError(e);
		}
		
		if(sceneController != null) try {
			sceneController.restartLockTimeout();
		} catch(Exception e)  {/* do nothing */} ;
	}
	
	@FXML
	public void gotoPaymentUrl() {
		try {
			if(requestInProgress) throw new Exception("Error, generating " + description +" request please wait...");
			
			try {
				validate();
			} catch(Exception e) {
				throw new Exception("Error, validation is failed. " + e.getMessage());
			}
			
			if(salesOrderIdentifier == null || salesOrderIdentifier.isEmpty()) throw new Exception("Error, unable to generate " + description +" request please try again later.");
			
			String faspaymenturl = "https://v3.accounting-app.example/invoice_payment/" + salesOrderIdentifier;
			
			// Opens the payment page in the system browser through JavaFX host services.
			HostServices hostServices = sceneController.getHostServices();
			if(hostServices == null)
				throw new Exception("Error, unable to open link. Right click the link and select Copy.");
			hostServices.showDocument(faspaymenturl);
			
		    handleSuccess("Your web browser should open to the payments page. If not right click and select copy. Once payment is complete you can make the " + description +" request.");
		} catch(Exception e) {
			handleError(e);
		}
		
		if(sceneController != null) try {
			sceneController.restartLockTimeout();
		} catch(Exception e)  {/* do nothing */} ;
	}
	
	@FXML
	public void savePdfInvoice() {
		try {
			if(salesOrderIdentifier == null) throw new Exception("Error, no invoice found/loaded");
			
			// A null description becomes empty, giving the file name fas__fee_invoice.
			if(description == null) description = "";
			
			File file = sceneController.writeOpenPdfFile("fas_" + description + "_fee_invoice");
			
			InputStream is = sceneController.getFASInvoice(salesOrderIdentifier);
			
			FileOutputStream fos = new FileOutputStream(file);
	        
	        byte [] bytes = new byte[1024];
	        int readlen = -1;
	        // Copies the invoice stream in 1024-byte chunks and stops as soon as read returns zero
	        // or less, which includes -1 at end of stream.
	        while ((readlen = is.read(bytes, 0, bytes.length)) > 0)  {
	            fos.write(bytes, 0, readlen);
	        }
	        
	        fos.flush();
	        fos.close();
	        
	        sceneController.desktopOpen(file);
		} catch(Exception e) {
			handleError(e);
		}
		
		if(sceneController != null) try {
			sceneController.restartLockTimeout();
		} catch(Exception e)  {/* do nothing */} ;
	}
	
}
