package au.com.zalrotro.fas3desktop;
import au.com.zalrotro.trn.AgentDetails;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.trn.ZalrotroResult;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.trn.TaxReturn;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroLabelDate;
import au.com.zalrotro.widget.ZalrotroLabelDateTimeLabel;
import au.com.zalrotro.widget.ZalrotroLabelLabel;
import au.com.zalrotro.widget.ZalrotroLabelText;
import au.com.zalrotro.widget.ZalrotroPane;
import au.com.zalrotro.widget.ZalrotroVBox;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import javafx.application.HostServices;
import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TaxReturnTaxReturnController extends ZalrotroFormController implements ErrorDisplay, SearchListener {
	@FXML
	private Hyperlink usersName;
	@FXML
	private Hyperlink businessName;
	
	private DocumentBuilder docBuilder;
	protected Business business;
	protected Profile profileXBRL;
	
	protected String taxReturnType;
	protected int index = -1;
	protected ZalrotroTrnXBRL taxReturnXBRL;
	protected TaxReturn taxReturn;
	protected ZalrotroElement scheduleElement;

	@FXML
	protected ZalrotroVBox schedulePlaceholder;
	@FXML
	protected EventItemsVBox businesseventitemsvbox;
	
	@FXML
	protected ZalrotroLabelLabel taxReturnNumberLabel;
	@FXML
	protected ZalrotroLabelDocumentTypeCombo taxReturnTypeLabel;
	@FXML
	protected ZalrotroLabelDocumentStatusCombo taxReturnStatus;
	@FXML
	protected ZalrotroLabelDateTimeLabel taxReturnDateTime;
	@FXML
	protected ZalrotroLabelText year;
	@FXML
	protected ZalrotroLabelDate startDate;
	@FXML
	protected ZalrotroLabelDate endDate;
	@FXML
	protected ZalrotroLabelAUSKeyCombo ausKeyCombo;
	@FXML
	protected Button lodgeButton;
	@FXML
	protected Hyperlink checkpayment;

	/**
	 * Checks run on the calling thread and report through handleError; the order and any download
	 * run on a background thread, which touches the UI only through Platform.runLater.
	 */
	protected void payTaxLicenseFee(boolean copylink, boolean downloadpdf) {
		try {			
			ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
			if (zalrotroAPI == null) {
				throw(new Exception("Something went wrong"));
			}
			
			if (profileXBRL == null) {
				throw(new Exception("Not logged in"));
			}
			
			AgentDetails agentDetails = profileXBRL.getAgentDetails();
			if (agentDetails != null) {
				String agentABN = agentDetails.getAgentABN();
				String tan = agentDetails.getAgentNumber();
				// An agent with either an ABN or an agent number is sent to the agent order form;
				// the business checks below still run afterwards.
				if ((agentABN != null && !agentABN.isEmpty()) || (tan != null && !tan.isEmpty())) {
					gotoAgentOrderForm();
				}
			}
			
			if (business == null) {
				throw(new Exception("Error, no business file open"));
			}

			String abn = business.getBusinessABN();
			if (abn == null || abn.isEmpty()) {
				throw(new Exception("Error, business ABN is not set. You need an ABN to self lodge tax returns"));
			}
			
			Thread thread = new Thread(() -> {
				try {
					String service = getService();
					String action = getAction();
					
					// With no service or action the thread ends without showing any message.
					if (service == null || service.isEmpty()) {
						return;
					}
					if (action == null || action.isEmpty()) {
						return;
					}
	
					//Check if paid
					ZalrotroResult zalrotroResult = sceneController.doUsageCheck(null, null, abn, null, service, action, 0, null, null);
					String resultCode = null;
					if (zalrotroResult != null) {
						resultCode = zalrotroResult.getResultCode();
					}
					// A PDF download skips this shortcut, because the invoice reference comes only
					// from the order response below.
					if (resultCode != null && resultCode.equals("OK") && !downloadpdf) {
						//Already paid
						handleSuccess("Self lodge tax fee is already paid.");
						return;
					}
					
					//Place order
					boolean success = true;
					String selfTaxInvoiceReference = null;
					// Only the first part that has an href is read as the result; later parts are
					// ignored.
					ZalrotroSBRResponse zalrotroSBRResponse = sceneController.sendSelfTaxOrderForm(zalrotroAPI.getZalrotroTrnXBRLBusiness(), service);
					zalrotroResult = null;
					try {
						zalrotroSBRResponse.parseResponse();
						
						//Reset the part iterator before reading the first part
						zalrotroSBRResponse.resetPartIterator();
						while (zalrotroSBRResponse.hasNextPart()) {
							String href = zalrotroSBRResponse.nextPartHref();
							if (href != null) {
								Document doc = zalrotroSBRResponse.getDocumentByHref(href);
								zalrotroResult = new ZalrotroResult();
								zalrotroResult.loadDocumentElement(doc, doc.getDocumentElement());
								break;
							}
						}
						
						resultCode = null;
						if (zalrotroResult != null) {
							resultCode = zalrotroResult.getResultCode();
						}
						// A null code means no part had an href or the result carried no code.
						if (resultCode == null) {
							throw(new Exception("Error, unable to place order"));
						} else if (!(resultCode.equals("OK"))) {
							// Warning codes show a message and carry on with the order; every
							// other code that is not "OK" throws to the outer catch.
							if (resultCode.equals("WARNVERSION")) {
								Platform.runLater(() -> handleWarning("Warning: There is a new version of this software available please go to www.taxdesk.example to download the latest version."));
							} else if (resultCode.equals("WARNLICENSE")) {
								ZalrotroResult gr = zalrotroResult;
								Platform.runLater(() -> handleWarning("Warning: " + gr.getResultDescription()));
							} else if (resultCode.equals("WARNING")) {
								ZalrotroResult gr = zalrotroResult;
								Platform.runLater(() -> handleWarning("Warning: " + gr.getResultDescription()));
							} else if (resultCode.equals("ERRORLICENSE")){
								throw(new Exception("License error, " + zalrotroResult.getResultDescription()));
							} else if (resultCode.equals("ERRORVERSION")){
								throw(new Exception("Error, the version of the software you are using is out of date. You need to upgrade first please go to www.taxdesk.example to download the latest version."));
							} else if (resultCode.equals("ERROR")){
								throw(new Exception("Error, error code " + resultCode + ", description " + zalrotroResult.getResultDescription()));
							} else {
								throw(new Exception("Error, error code " + resultCode + ", description " + zalrotroResult.getResultDescription()));
							}
						}
						// Set back to true only when the echo yields a business master file, so a
						// missing echo ends in the generic error below rather than an exception.
						success = false;
						//The invoice reference comes back in the echo
						Document echo = zalrotroSBRResponse.getDocumentByFilename("echo.xml");
						if (echo != null) {
							//Parse the echo
							ZalrotroTrnXBRL g = new ZalrotroTrnXBRL();
							g.loadDocumentElement(echo, echo.getDocumentElement());
							
							BusinessMasterFile threadBMF = g.getBusinessMasterFile();
							if (threadBMF != null) {
								selfTaxInvoiceReference = threadBMF.getBusinessInvoiceReference();
								success = true;
							}
						}
					} finally {
						// The response is closed even when an error code above has thrown.
						zalrotroSBRResponse.close();
					}
					
					if (downloadpdf) {
						if (selfTaxInvoiceReference != null && !selfTaxInvoiceReference.isEmpty()) {
							// The lambda needs an effectively final copy of the reference.
							final String threadInvoiceReference = selfTaxInvoiceReference;
							//Download the invoice and open it
							Platform.runLater(() -> {
								try {
									File file = sceneController.writeOpenPdfFile(getPdfInvoiceFileName());
									InputStream is = zalrotroAPI.getBusinessInvoice(threadInvoiceReference);
									int readlen;
									FileOutputStream fos = new FileOutputStream(file);
									byte[] bytes = new byte[1024];
									// read returns -1 at end of stream, so both 0 and -1 stop the
									// copy.
									while ((readlen = is.read(bytes, 0, bytes.length)) > 0) {
										fos.write(bytes, 0, readlen);
									}
									fos.flush();
									fos.close();
									
									sceneController.desktopOpen(file);
								} catch (Exception e2) {
									handleError(e2);
								}
							});

							// A download never opens the payment page or reveals the payment check
							// link.
							return;
						} else {
							throw(new Exception("Error, unable to get invoice reference is the invoice paid yet? If not you must pay the license fee first."));
						}
					}
					
					if (success) {
						// The invoice reference from the echo is appended to the payment URL.
						String faspaymenturl = "https://v3.taxdesk.example/invoice_payment/" + selfTaxInvoiceReference;
						
						Platform.runLater(() -> {
							// update UI here
							if (copylink) {
								handleSuccess("Link copied. Please paste into your web browser address bar and make payment and then you can access the additional features of FAS 3 Desktop.");
								final Clipboard clipboard = Clipboard.getSystemClipboard();
								final ClipboardContent content = new ClipboardContent();
								content.putString(faspaymenturl);
								// The clipboard gets both plain text and an HTML link, so either
								// kind of paste target receives the URL.
								content.putHtml("<a href=\"" + faspaymenturl + "\">" + faspaymenturl + "</a>");
								clipboard.setContent(content);
							} else {
								handleSuccess("Order accepted. Your web browser should open to the payments page. If not right click and select copy. Once payment is complete you can access the additional features of FAS 3 Desktop.");
								final HostServices hostServices = sceneController.getHostServices();
								if (hostServices == null) {
									handleError("Error, unable to open link. Right click the link and select Copy.");
								} else {
									hostServices.showDocument(faspaymenturl);
								}
							}
							// The payment check link stays hidden until an order succeeds.
							checkpayment.setManaged(true);
							checkpayment.setVisible(true);
						});
					} else {
						Platform.runLater(() -> handleError("Something went wrong with placing order form. Please try again later or contact us by email, support@taxdesk.example"));
					}
				} catch(Exception e1) {
					Platform.runLater(() -> handleError(e1));
				}
			});
			thread.start();
		} catch (Exception e) {
			handleError(e);
		}
	}

	@Override
	public void loadPage(FAS3Desktop.SceneController sceneController, Map<String, String> params) throws Exception {
		super.loadPage(sceneController, params);
		
		if (this.sceneController == null) {
			throw(new Exception("Scene controller is required"));
		}

		ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();
		business = zalrotroAPI.getBusiness();

		if (business == null) {
			throw(new Exception("Error, business is required"));
		}
		
		String taxReturnType = params.get("taxReturnType");
		if (taxReturnType == null || taxReturnType.isEmpty()) {
			throw(new Exception("Error, tax return type is required"));
		}
		
		int index = -1;
		String indexString = params.get("index");
		if (indexString != null) {
			// A non-numeric index is ignored and stays at -1.
			try {
				index = Integer.parseInt(indexString);
			} catch (Exception e) {
			}
		}
		
		String taxReturnNumber = null;
		if (params != null) {
			taxReturnNumber = params.get("taxReturnNumber");
		}
		if (taxReturnNumber != null && !taxReturnNumber.isEmpty()) {
			ZalrotroTrnXBRL taxReturnXBRL = zalrotroAPI.getTaxReturn(taxReturnNumber);
			loadTaxReturn(taxReturnXBRL, taxReturnType, index);
		} else {
			// Passing null makes loadTaxReturn build a new blank return.
			loadTaxReturn(null, taxReturnType, index);
		}
		
		profileXBRL = this.sceneController.getFASIdentityProfile();

		// A failed broadcast message is only logged and does not stop the page from loading.
		try {
			getBroadcastMessage();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only the tax return at position 0 is used. A type already stored on the return wins over
	 * scheduleType; scheduleType is used only when the stored type is blank.
	 */
	protected void loadTaxReturn(ZalrotroTrnXBRL taxReturnXBRL, String scheduleType, int index) throws Exception {
		if (taxReturnXBRL == null) {
			taxReturnXBRL = new ZalrotroTrnXBRL();
			taxReturnXBRL.initBusiness();
		}
		
		Business b = taxReturnXBRL.getBusiness();
		if (b == null) {
			throw(new Exception("Error, tax return data incorrect, no business element"));
		}
		
		this.taxReturnType = scheduleType;
		this.taxReturn = b.getTaxReturn(0);
		if (this.taxReturn == null) {
			// A new return gets its type and default year and period at once, so the header never
			// shows blanks for it.
			this.taxReturn = b.addBlankTaxReturn();
			this.taxReturn.setTaxReturnType(scheduleType);
			this.taxReturn.setYear(this.taxReturn.getDefaultYear());
			this.taxReturn.setStartDate(this.taxReturn.getDefaultStartDate());
			this.taxReturn.setEndDate(this.taxReturn.getDefaultEndDate());
		} else {
			this.taxReturnType = this.taxReturn.getTaxReturnType();
			if (this.taxReturnType == null || this.taxReturnType.isEmpty()) {
				this.taxReturnType =  scheduleType;
				this.taxReturn.setTaxReturnType(this.taxReturnType);
			}
		}
		this.taxReturnXBRL = taxReturnXBRL;
		this.index = index;
	}
	
	protected void displayTaxReturnHeader() {
		String taxReturnNumberStr = null;
		String taxReturnTypeStr = "ctr0009"; //default when no tax return is loaded
		String taxReturnStatusStr = "created";
		String ausKeyAlias = null;
		String taxReturnDateTimeStr = null;
		// These fallbacks apply only when no return is loaded; for example year "2018" pairs with
		// the period 2017-07-01 to 2018-06-30.
		String yearStr = "2018";
		String startStr = "2017-07-01";
		String endStr = "2018-06-30";
		
		if (this.taxReturn != null) {
			taxReturnNumberStr = taxReturn.getTaxReturnNumber();
			taxReturnTypeStr = taxReturn.getTaxReturnType();
			taxReturnStatusStr = taxReturn.getTaxReturnStatus();
			ausKeyAlias = taxReturn.getTaxReturnCertAlias();
			taxReturnDateTimeStr = taxReturn.getTaxReturnDateTime();
			yearStr = taxReturn.getYear();
			if (yearStr == null || yearStr.isEmpty()) {
				yearStr = taxReturn.getDefaultYear();
			}
			startStr = taxReturn.getStartDate();
			if (startStr == null || startStr.isEmpty()) {
				startStr = taxReturn.getDefaultStartDate();
			}
			endStr = taxReturn.getEndDate();
			if (endStr == null || endStr.isEmpty()) {
				endStr = taxReturn.getDefaultEndDate();
			}
		}
		
		taxReturnNumberLabel.setZalrotroElementValue(taxReturnNumberStr);
		taxReturnTypeLabel.setZalrotroElementValue(taxReturnTypeStr);
		taxReturnStatus.setZalrotroElementValue(taxReturnStatusStr);
		ausKeyCombo.setZalrotroElementValue(ausKeyAlias);
		taxReturnDateTime.setZalrotroElementValue(taxReturnDateTimeStr);
		year.setZalrotroElementValue(yearStr);
		startDate.setZalrotroElementValue(startStr);
		endDate.setZalrotroElementValue(endStr);
		
		// A lodged return cannot be lodged again, so its button is disabled; any other status, or
		// none, enables it.
		if (taxReturnStatusStr != null && taxReturnStatusStr.equals("lodge_complete")) {
			lodgeButton.disableProperty().set(true);
		} else {
			lodgeButton.disableProperty().set(false);
		}
	}
	
	@Override
	public void displayPageE() throws Exception {
		super.displayPageE();
		
		if (sceneController == null) {
			throw(new Exception("Scene controller is required"));
		}

		//Clear the XBRL held by the pane's controller
		ZalrotroController gc = null;
		ZalrotroPane gp = getZalrotroPane();
		if (gp != null) {
			gc = gp.getZalrotroController();
		}
		if (gc != null) {
			gc.clearZalrotroXBRL();
		}
		
		usersName.setText(sceneController.getFASIdentityFullName());
		if (business == null) {
			businessName.setText("Business master file info is missing");
		} else {
			businessName.setText(business.getBusinessPreferredName());
		}
		
		// The header must be filled before the event items are shown.
		displayTaxReturnE();

		businesseventitemsvbox.show_detail_no_focus();
	}
	
	protected void parkSchedule() throws Exception {
		parkSchedule(true);
	}
	
	/**
	 * Needs docBuilder, scheduleElement and schedulePlaceholder to be set before it is called.
	 */
	protected void parkSchedule(boolean includeEvents) throws Exception {
		//Writes the schedule form data back into scheduleElement, keeping its event items when requested
		
		handleSuccess(null);
		
		//A lodged tax return is final, nothing is parked
		if (taxReturnXBRL != null) {
			Business b = taxReturnXBRL.getBusiness();
			if (b != null) {
				au.com.zalrotro.trn.TaxReturn t = b.getTaxReturn(0);
				if (t != null) {
					String status = t.getTaxReturnStatus();
					if (status != null && status.equals("lodge_complete")) {
						return;
					}
				}
			}
		}
		
		boolean hasevent = false;
		// Event items are copied into a separate document first, because the full overwrite below
		// replaces scheduleElement with the form data alone.
		Document eidoc = docBuilder.newDocument();
		if (includeEvents) {
			Element schedEl = eidoc.createElementNS("http://www.zalrotro.com.au/", "gx:" + scheduleElement.getZalrotroElementName());
			// The gx prefix is declared on the root so the copied elements keep their namespace
			// when reloaded.
			schedEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
			eidoc.appendChild(schedEl);
			
			List<ZalrotroElement> ges = scheduleElement.getChildElementSet("OverallEventItems");
			if (ges != null) {
				for (ZalrotroElement ge : ges) {
					hasevent = true;
					ge.appendToElement(eidoc, schedEl);
				}
			}
			
			List<ZalrotroElement> bges = scheduleElement.getChildElementSet("BusinessEventItems");
			if (bges != null) {
				for (ZalrotroElement ge : bges) {
					hasevent = true;
					ge.appendToElement(eidoc, schedEl);
				}
			}
		}

		Document saveDoc = docBuilder.newDocument();
		schedulePlaceholder.buildZalrotroXBRL(saveDoc, null);
		scheduleElement.loadDocumentElementOverwriteFull(saveDoc, saveDoc.getDocumentElement());
		// The saved events are merged back only if at least one was copied, so an empty root is
		// never loaded over the form data.
		if (includeEvents && hasevent) {
			scheduleElement.loadDocumentElement(eidoc, eidoc.getDocumentElement());
		}
	}
}
