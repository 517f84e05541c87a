/*
 * Drives the tax agent licence order and payment page, built on the FAS identity edit page it
 * extends. loadPage runs a usage check with the profile's agent number, ABN and invoice reference
 * and keeps the result code, which displayPageE reports when it is OK. placeOrder checks the agent
 * details and then works on a background thread: it either re-checks an existing invoice reference
 * or submits an order form, stores the invoice reference echoed back on the profile, and then
 * opens or copies a payment link built from it. savePdfInvoice downloads the invoice for that
 * reference on another thread and opens the file. Feedback from worker threads is mostly posted
 * through Platform.runLater.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.AgentDetails;
import au.com.zalrotro.trn.ZalrotroResult;
import au.com.zalrotro.trn.ZalrotroUserXBRL;
import au.com.zalrotro.trn.Profile;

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

public class AgentOrderFormController extends  FASIdentityEdit{
	
	/**
	 * Result code of the usage check made in loadPage; it stays null when there is no profile,
	 * when the check returns null or when it throws.
	 */
	protected String resultCode;

	public AgentOrderFormController() throws Exception {
		super();
	}
	
	@Override
	public void displayPageE() throws Exception {
		super.displayPageE();
		// Only an exact "OK" adds the success message; null or any other code leaves the page as
		// the superclass displayed it.
		if(resultCode != null && resultCode.equals("OK")) {
			this.handleSuccess("License is active");
		}
	}
	
	@Override
	public void loadPage(FAS3Desktop.SceneController sceneController, Map<String, String> params) throws Exception {
		super.loadPage(sceneController, params);
		
		// Cleared first so a code from an earlier load cannot produce a success message for this
		// one.
		resultCode = null;
		if(profile != null) {
			String tan = profile.getAgentNumber();
			String agentABN = profile.getAgentABN();
			String licenseIdentifier = null;
			// The licence identifier stays null when agent details are absent, and is passed to
			// the check as null.
			AgentDetails ad = profile.getAgentDetails();
			if(ad != null) {
				licenseIdentifier = ad.getAgentInvoiceReference();
			}
			
			try {
				ZalrotroResult zalrotroResult = sceneController.doUsageCheck(tan, agentABN, null, null, "http://sbr.gov.au/ato/iitr/2022", "Submit.009.00", -1, licenseIdentifier, null);
				if(zalrotroResult != null) {
					resultCode = zalrotroResult.getResultCode();
				}
			} catch(Exception e) {
				// On failure the error is posted with Platform.runLater and resultCode stays null,
				// so displayPageE shows no success.
				Platform.runLater(() -> handleError(e));
			}
			
		}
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
	protected void gotoAgentPayment() {
		try {
			sceneController.displayPage("AgentPayment.fxml", null);
		} catch (Exception e) {
			handleError(e);
		}
	}
	
	@FXML
	public void savePdfInvoice() {
		try {
			String licenseIdentifier = null;
			AgentDetails ad = profile.getAgentDetails();
			if(ad != null) {
				licenseIdentifier = ad.getAgentInvoiceReference();
			}
			// The reference is the one placeOrder stores on the profile from the order echo; null
			// or empty stops here, before a file is chosen.
			if(licenseIdentifier == null || licenseIdentifier.isEmpty()) {
				throw new Exception("Invoice reference is not set, place order and make payment first");
			}
			
			// The target file is chosen on the calling thread, while the network download runs on
			// a new thread so the caller does not wait for it.
			File file = sceneController.writeOpenPdfFile("fas_agent_fee_invoice");
			//do the download in a thread
			final String threadLicenseIdentifier = licenseIdentifier;
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						InputStream is = sceneController.getFASInvoice(threadLicenseIdentifier);
						//now write to the file
						FileOutputStream fos = new FileOutputStream(file);
						byte bytes[] = new byte[1024];
						int readlen;
						// Copies in 1024-byte chunks until read returns -1 at end of stream (or
						// 0); each write uses readlen so a short final chunk is written exactly.
						while((readlen = is.read(bytes, 0, bytes.length)) > 0) {
							fos.write(bytes, 0, readlen);
						}
						fos.flush();
						fos.close();
						// now open the file
						sceneController.desktopOpen(file);
					
					} catch (Exception e) {
						e.printStackTrace();
						handleError(e);
					}
				}
			}).start();
		} catch (Exception e) {
			handleError(e);
		}
	}
	
	
	/**
	 * Re-entry guard for placeOrder; it is set before any work and cleared in the worker's
	 * finally, or in the outer catch when setup fails before the thread starts.
	 */
	protected boolean orderinprog = false;
	
	@FXML
	protected void placeOrder() {
		// The default path opens the payment page in the browser instead of copying the link.
		placeOrder(false);
	}
	
	protected void placeOrder(boolean copylink) {
		// A second request while an order is running returns at once with no message.
		if(orderinprog) return;
		orderinprog = true;
		try {
			Document saveDoc = buildZalrotroXBRL();

			if(saveDoc == null) {
				throw new Exception("Error, unable to generate profile.xml");
			}
			if(profile == null) {
				throw new Exception("Error, profile not loaded");
			}
			Profile saveProfile = new Profile();
			// saveProfile is parsed from the form's current XBRL, so the order sends what is on
			// screen, while the number, ABN and reference below come from the loaded profile.
			saveProfile.loadDocumentElement(saveDoc, saveDoc.getDocumentElement());
			
			AgentDetails agentDetails = profile.getAgentDetails();
			
			if(agentDetails == null) {
				throw new Exception("Error, agent details not entered. Please enter on the Edit FAS identity page and then try again");
			}
			
			final String tan = agentDetails.getAgentNumber();
			if(tan == null || tan.isEmpty()) {
				throw new Exception("Error, tax agent number is required. Complete this on the Edit FAS identity page.");
			}

			final String agentABN = agentDetails.getAgentABN();
			if(agentABN == null || agentABN.isEmpty()) {
				throw new Exception("Error, tax agent ABN is required. Complete this on the Edit FAS identity page.");
			}
			
			String licenseIdentifier = null;
			AgentDetails ad = profile.getAgentDetails();
			if(ad != null) {
				licenseIdentifier = ad.getAgentInvoiceReference();
			}
			
			// May be null on a first order, which sends the worker straight to submitting the
			// order form.
			final String threadLicenseIdentifier = licenseIdentifier;
			
			
			
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Platform.runLater(() -> handleUpdate("Begin place order..."));
						
						String agentInvoiceReferenceValue = threadLicenseIdentifier;
						boolean licenseOkButNoPayment = false;
						// With an existing reference, an OK check ends with a success message and
						// no payment link (the return still runs the finally). ERRORPAYMENT means
						// the order exists but is unpaid, so submission is skipped and the link
						// reuses this reference. Any other code falls through to a new order.
						if(agentInvoiceReferenceValue != null && !agentInvoiceReferenceValue.isEmpty()) {
							ZalrotroResult zalrotroResult = sceneController.doUsageCheck(tan, agentABN, null, null, "http://sbr.gov.au/ato/iitr/2022", "Submit.009.00", 0, agentInvoiceReferenceValue, null);

							String resultCode = null;
							if(zalrotroResult != null) {
								resultCode = zalrotroResult.getResultCode();
							}
							
							if(resultCode != null && resultCode.equals("OK")) {
								handleSuccess("Agent license is already active.");
								return;
							}
							
							if(resultCode != null && resultCode.equals("ERRORPAYMENT")) {
								licenseOkButNoPayment = true;
							}
						}
						// Starts true so the unpaid-reference path reaches the payment link
						// without submitting anything.
						boolean success = true;
						if(!licenseOkButNoPayment) {
							ZalrotroSBRResponse zalrotroSBRResponse = sceneController.sendTaxAgentOrderForm(saveProfile);
							
							Platform.runLater(() -> handleUpdate("Interpreting response from FAS..."));
							
							try {
								// Parsed before its parts are looked up; res.xml supplies the
								// result code and echo.xml the order as echoed back.
								zalrotroSBRResponse.parseResponse();
								Document resdoc = zalrotroSBRResponse.getDocumentByHref("res.xml");
								if(resdoc == null) {
									throw new Exception("Error, unable to read response from server");
								}
		
								ZalrotroResult zalrotroResult = new ZalrotroResult();
								zalrotroResult.loadDocumentElement(resdoc, resdoc.getDocumentElement());
								
								String resultCode = null;
								if(zalrotroResult != null) {
									resultCode = zalrotroResult.getResultCode();
								}
								
								if(resultCode == null) {
									throw new Exception("Error, unable to place order");
								}
								
								// OK and the three warning codes continue; ERRORLICENSE,
								// ERRORVERSION, ERROR and any unknown code throw, and the outer
								// catch reports the message.
								if(resultCode.equals("OK")) {
									//success
								} else if(resultCode.equals("WARNVERSION")) {
									Platform.runLater(() -> handleWarning("Warning: There is a new version of this software available please go to www.accounting-app.example to download the latest version."));
								} else if(resultCode.equals("WARNLICENSE")) {
									Platform.runLater(() -> handleWarning("Warning: "+zalrotroResult.getResultDescription()));
								} else if(resultCode.equals("WARNING")) {
									Platform.runLater(() -> handleWarning("Warning: "+zalrotroResult.getResultDescription()));
								} else if(resultCode.equals("ERRORLICENSE")) {
									throw new Exception("License error, "+zalrotroResult.getResultDescription());
								} else if(resultCode.equals("ERRORVERSION")) {
									throw new Exception("Error, the version of the software you are using is out of date. You need to upgrade first please go to www.accounting-app.example to download the latest version."); 
								} else if(resultCode.equals("ERROR")) {
									throw new Exception("Error, error code "+resultCode+", description "+zalrotroResult.getResultDescription());
								} else {
									throw new Exception("Error, error code "+resultCode+", description "+zalrotroResult.getResultDescription());
								}
								
								// From here success depends only on the echo. It turns true only
								// when echo.xml holds agent details with a non-empty invoice
								// reference, which is then saved on the profile and persisted. A
								// missing echo or missing details leaves it false and shows the
								// generic failure; an empty reference throws.
								success = false;
								
								//get the agent invoice reference
								Document echo = zalrotroSBRResponse.getDocumentByFilename("echo.xml");
								if(echo != null) {
									ZalrotroUserXBRL g = new ZalrotroUserXBRL();
									g.loadDocumentElement(echo, echo.getDocumentElement());
									AgentDetails ad = g.getAgentDetails();
									if(ad != null) {
										agentInvoiceReferenceValue = ad.getAgentInvoiceReference();
										if(agentInvoiceReferenceValue == null || agentInvoiceReferenceValue.isEmpty()) {
											throw new Exception("Error, FAS was unable to generate Tax invoice");
										}
										profile.setAgentInvoiceReference(agentInvoiceReferenceValue);
										sceneController.saveFASIdentityProfile(profile);
										success = true;
									}
								}
							} finally {
								// In finally so the response is closed whether parsing succeeded
								// or threw.
								zalrotroSBRResponse.close();
							}
						}
						
						if(success) {
							// The link is the fixed invoice_payment path with
							// agentInvoiceReferenceValue appended: either the reference just
							// received or the unpaid one from the check.
							String faspaymenturl = "https://v3.accounting-app.example/invoice_payment/"+agentInvoiceReferenceValue;
							final boolean fcopylink = copylink;
							// Runs on the FX thread. copylink chooses between putting the URL on
							// the system clipboard as plain text and as an HTML anchor, or opening
							// it with HostServices.
							Platform.runLater(() -> {
								if(fcopylink) {
									handleSuccess("Link copied. Please past into your web browser address bar and make payment and then you can access the tax agent features of FAS 3 Desktop.");
									Clipboard clipboard = Clipboard.getSystemClipboard();
				                    final ClipboardContent content = new ClipboardContent();
				                    content.putString(faspaymenturl);
				                    content.putHtml("<a href=\""+faspaymenturl+"\">"+faspaymenturl+"</a>");
				                    clipboard.setContent(content);
								} else {
									handleSuccess("Order accepted. Your web browser should open to the payments page. If not right click and select copy. Once payment is complete you can access the tax agent features of FAS 3 Desktop.");
									HostServices hostServices = sceneController.getHostServices();
									// Without HostServices the success message is followed by an
									// error asking the user to copy the link by hand.
									if(hostServices == null) {
										handleError("Error, unable to open link. Right click the link and select Copy.");
										return;
									}
									hostServices.showDocument(faspaymenturl);
								}
							});
								
								
							
						} else {
							Platform.runLater(() -> handleError("Something went wrong with placing tax agent order form. Please try again later or contact us by email, support@accounting-app.example"));
						}
					} catch (Exception e) {
						Platform.runLater(() -> handleError(e));
					} finally {
						// Runs on every exit from the worker, including the early return for an
						// active licence, so a later order can start.
						orderinprog = false;
					}
							
				}
			
			}).start();

		} catch (Exception e) {
			e.printStackTrace();
			handleError(e);
			// The worker never started on this path, so the flag is cleared here instead.
			orderinprog = false;
		}
	}
	
	@FXML
	protected void copyPaymentUrl() {
		// Same order flow, but the payment URL goes to the clipboard instead of the browser.
		placeOrder(true);
	}
	
	
}
