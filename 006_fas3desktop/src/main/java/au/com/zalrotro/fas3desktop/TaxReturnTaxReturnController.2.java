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

public class TaxReturnTaxReturnController extends ZalrotroFormController implements ErrorDisplay,SearchListener {
	protected String taxReturnType;
	protected int index=-1;
	protected ZalrotroTrnXBRL taxReturnXBRL;
	protected TaxReturn taxReturn;

	protected ZalrotroElement scheduleElement;

	protected void payTaxLicenseFee(boolean copylink,boolean downloadpdf) {
		try {
			ZalrotroAPI zalrotroAPI=sceneController.getZalrotroAPI();
			if(zalrotroAPI==null) {
				throw new Exception("Something went wrong");
			}
			if(profileXBRL==null) {
				throw new Exception("Not logged in");
			}
			AgentDetails agentDetails=profileXBRL.getAgentDetails();
			if(agentDetails!=null) {
				String agentABN=agentDetails.getAgentABN();
				String tan=agentDetails.getAgentNumber();

				if((agentABN!=null && !agentABN.isEmpty()) || (tan!=null && !tan.isEmpty())) {
					this.gotoAgentOrderForm();
				}
			}

			if(business==null) {
				throw new Exception("Error, no business file open");
			}
			String abn=business.getBusinessABN();
			if(abn==null || abn.isEmpty()) {
				throw new Exception("Error, business ABN is not set. You need an ABN to self lodge tax returns");
			}
			// The usage check and order call run off the FX thread. Every UI update from here goes
			// through Platform.runLater.
			new Thread(() -> {
				try {
					String service=getService();
					String action=getAction();
					if(service==null || service.isEmpty()) {
						return;
					}
					if(action==null || action.isEmpty()) {
						return;
					}

					ZalrotroResult zalrotroResult=sceneController.doUsageCheck(null,null,abn,null,service,action,0,null,null);
					String resultCode=null;
					if(zalrotroResult!=null) {
						resultCode=zalrotroResult.getResultCode();
					}
					// An "OK" usage check means the fee is already paid, so no order is placed. A
					// PDF download still goes on, because the invoice reference only comes from a
					// fresh order response.
					if(resultCode!=null && resultCode.equals("OK") && downloadpdf==false) {
						handleSuccess("Self lodge tax fee is already paid.");
						return;
					}

					boolean success=true;
					String selfTaxInvoiceReference=null;

					ZalrotroSBRResponse zalrotroSBRResponse=sceneController.sendSelfTaxOrderForm(zalrotroAPI.getZalrotroTrnXBRLBusiness(),service);

					zalrotroResult=null;
					try {
						zalrotroSBRResponse.parseResponse();
						zalrotroSBRResponse.resetPartIterator();
						// Only the first part with a non-null href is read as the result; any
						// later parts are ignored.
						while(zalrotroSBRResponse.hasNextPart()) {
							String href=zalrotroSBRResponse.nextPartHref();
							if(href==null) {
								continue;
							}
							Document doc=zalrotroSBRResponse.getDocumentByHref(href);
							zalrotroResult=new ZalrotroResult();
							zalrotroResult.loadDocumentElement(doc,doc.getDocumentElement());
							break;
						}

						resultCode=null;
						if(zalrotroResult!=null) {
							resultCode=zalrotroResult.getResultCode();
						}
						if(resultCode==null) {
							throw new Exception("Error, unable to place order");
						}
						// The three WARN codes only queue a warning and fall through to read the
						// echo. Every other non-OK code throws, which is reported by the catch at
						// the end of the thread.
						if(!resultCode.equals("OK"))  {
							if(resultCode.equals("WARNVERSION")) {
								Platform.runLater( () -> handleWarning("Warning: There is a new version of this software available please go to www.ledgerapp.example to download the latest version."));
							}
							else if(resultCode.equals("WARNLICENSE")) {
								// zalrotroResult is reassigned above, so it cannot be used inside a
								// lambda; this effectively final copy can.
								ZalrotroResult gr=zalrotroResult;
								Platform.runLater( () -> handleWarning("Warning: "+gr.getResultDescription()));
							}
							else if(resultCode.equals("WARNING")) {
								ZalrotroResult gr=zalrotroResult;
								Platform.runLater( () -> handleWarning("Warning: "+gr.getResultDescription()));
							}
							else if(resultCode.equals("ERRORLICENSE")) {
								throw new Exception("License error, "+zalrotroResult.getResultDescription());
							}
							else if(resultCode.equals("ERRORVERSION")) {
								throw new Exception("Error, the version of the software you are using is out of date. You need to upgrade first please go to www.ledgerapp.example to download the latest version.");								
							}
							else if(resultCode.equals("ERROR")) {
								throw new Exception("Error, error code "+resultCode+", description "+zalrotroResult.getResultDescription());
							}
							else {
								throw new Exception("Error, error code "+resultCode+", description "+zalrotroResult.getResultDescription());
							}
						}

						// Success is reset here and only set back to true when the echo.xml part
						// carries a business master file. An "OK" reply without it still ends in
						// the "Something went wrong" message.
						success=false;
						Document echo=zalrotroSBRResponse.getDocumentByFilename("echo.xml");
						if(echo!=null) {
							ZalrotroTrnXBRL g=new ZalrotroTrnXBRL();
							g.loadDocumentElement(echo,echo.getDocumentElement());

							BusinessMasterFile threadBMF=g.getBusinessMasterFile();
							if(threadBMF!=null) {
								selfTaxInvoiceReference=threadBMF.getBusinessInvoiceReference();
								success=true;
							}
						}

					}
					finally {
						// The response is closed even when a result code throws, before the
						// exception leaves this block.
						zalrotroSBRResponse.close();
					}

					if(downloadpdf) {
						if(selfTaxInvoiceReference==null || selfTaxInvoiceReference.isEmpty()) {
							throw new Exception("Error, unable to get invoice reference is the invoice paid yet? If not you must pay the license fee first.");
						}
						// This copies the reference into an effectively final local for the lambda
						// below.
						String threadInvoiceReference=selfTaxInvoiceReference;
						// The invoice download and file write run inside runLater, so they run on
						// the FX thread.
						Platform.runLater( () -> {
							try {
								File file=sceneController.writeOpenPdfFile(getPdfInvoiceFileName());
								InputStream is=zalrotroAPI.getBusinessInvoice(threadInvoiceReference);
								FileOutputStream fos=new FileOutputStream(file);
								byte[] bytes=new byte[1024];
								int readlen;
								while((readlen=is.read(bytes,0,bytes.length))>0) {
									fos.write(bytes,0,readlen);
								}
								fos.flush();
								fos.close();
								sceneController.desktopOpen(file);
							}
							catch(Exception e2) {
								handleError(e2);
							}
						});
						return;
					}

					if(success) {
						final String faspaymenturl="https://v3.ledgerapp.example/invoice_payment/"+selfTaxInvoiceReference;
						Platform.runLater( () -> {
							if(copylink) {
								handleSuccess("Link copied. Please paste into your web browser address bar and make payment and then you can access the additional features of FAS 3 Desktop.");
								final Clipboard clipboard=Clipboard.getSystemClipboard();
								final ClipboardContent content=new ClipboardContent();
								content.putString(faspaymenturl);
								content.putHtml("<a href=\""+faspaymenturl+"\">"+faspaymenturl+"</a>");
								clipboard.setContent(content);
							}
							else {
								handleSuccess("Order accepted. Your web browser should open to the payments page. If not right click and select copy. Once payment is complete you can access the additional features of FAS 3 Desktop.");
								final HostServices hostServices=sceneController.getHostServices();
								if(hostServices==null) {
									handleError("Error, unable to open link. Right click the link and select Copy.");
								}
								else {
									hostServices.showDocument(faspaymenturl);
								}
							}
							// The check-payment link is revealed after both the copy-link path and
							// the open-browser path.
							checkpayment.setManaged(true);
							checkpayment.setVisible(true);

						});
					}
					else {
						Platform.runLater( () -> {
							handleError("Something went wrong with placing order form. Please try again later or contact us by email, support@ledgerapp.example");
						});
					}

				}
				catch(Exception e) {
					Platform.runLater( () -> {
						handleError(e);
					});
				}
			}).start();
		}
		catch(Exception e) {
			// This only catches the checks made before the thread starts; failures inside the
			// thread are handled there.
			handleError(e);
		}
	}

	@Override
	public void loadPage(FAS3Desktop.SceneController sc,Map<String,String> params) throws Exception {
		super.loadPage(sc,params);

		if(sceneController==null) {
			throw new Exception("Scene controller is required");
		}

		ZalrotroAPI zalrotroAPI=sceneController.getZalrotroAPI();
		business=zalrotroAPI.getBusiness();

		if(business==null) {
			throw new Exception("Error, business is required");
		}

		String taxReturnType=params.get("taxReturnType");
		if(taxReturnType==null || taxReturnType.isEmpty()) {
			throw new Exception("Error, tax return type is required");
		}

		// If index is missing or not an integer, it stays -1 and the parse error is dropped.
		int index=-1;
		String indexString=params.get("index");
		if(indexString!=null) {
			try {
				index=Integer.parseInt(indexString);
			}
			catch (Exception e) {
			}
		}

		String taxReturnNumber=null;
		if(params!=null) {
			taxReturnNumber=params.get("taxReturnNumber");
		}

		if(taxReturnNumber==null || taxReturnNumber.isEmpty()) {
			this.loadTaxReturn(null,taxReturnType,index);
		}
		else {
			ZalrotroTrnXBRL taxReturnXBRL=zalrotroAPI.getTaxReturn(taxReturnNumber);
			this.loadTaxReturn(taxReturnXBRL,taxReturnType,index);
		}

		this.profileXBRL=sceneController.getFASIdentityProfile();
		try {
			// A failed broadcast message fetch is only printed and does not stop the page from
			// loading.
			getBroadcastMessage();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
   }

	/**
	 * A null XBRL gets a fresh document with a business element. Only tax return 0 is used. A type
	 * already stored in the return wins over scheduleType, unless it is blank.
	 */
	protected void loadTaxReturn(ZalrotroTrnXBRL taxReturnXBRL,String scheduleType,int index) throws Exception {
		if(taxReturnXBRL==null) {
			taxReturnXBRL=new ZalrotroTrnXBRL();
			taxReturnXBRL.initBusiness();
		}

		Business b=taxReturnXBRL.getBusiness();
		if(b==null) {
			throw new Exception("Error, tax return data incorrect, no business element");
		}

		this.taxReturnType=scheduleType;

		taxReturn=b.getTaxReturn(0);

		if(taxReturn==null) {
			// A new return gets the requested type and the default year and period.
			taxReturn=b.addBlankTaxReturn();
			taxReturn.setTaxReturnType(scheduleType);
			taxReturn.setYear(taxReturn.getDefaultYear());
			taxReturn.setStartDate(taxReturn.getDefaultStartDate());
			taxReturn.setEndDate(taxReturn.getDefaultEndDate());
		}
		else {
			this.taxReturnType=taxReturn.getTaxReturnType();
			if(this.taxReturnType==null || this.taxReturnType.isEmpty()) {
				this.taxReturnType=scheduleType;
				taxReturn.setTaxReturnType(scheduleType);
			}
		}

		this.taxReturnXBRL=taxReturnXBRL;
		this.index=index;
	}

	/**
	 * The literal values are used only when no tax return is loaded. Blank year, start or end fall
	 * back to the return's defaults.
	 */
	protected void displayTaxReturnHeader() {
		String taxReturnNumberStr=null;
		String taxReturnTypeStr="ctr0009";
		String taxReturnStatusStr="created";
		String ausKeyAlias=null;
		String taxReturnDateTimeStr=null;
		String yearStr="2018";
		String startStr="2017-07-01";
		String endStr="2018-06-30";

		if(taxReturn!=null) {
			taxReturnNumberStr=taxReturn.getTaxReturnNumber();
			taxReturnTypeStr=taxReturn.getTaxReturnType();
			taxReturnStatusStr=taxReturn.getTaxReturnStatus();
			ausKeyAlias=taxReturn.getTaxReturnCertAlias();

			taxReturnDateTimeStr=taxReturn.getTaxReturnDateTime();
			yearStr=taxReturn.getYear();
			if(yearStr==null || yearStr.isEmpty()) {
				yearStr=taxReturn.getDefaultYear();
			}
			startStr=taxReturn.getStartDate();
			if(startStr==null || startStr.isEmpty()) {
				startStr=taxReturn.getDefaultStartDate();
			}
			endStr=taxReturn.getEndDate();
			if(endStr==null || endStr.isEmpty()) {
				endStr=taxReturn.getDefaultEndDate();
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

		// Lodging is blocked only for the status "lodge_complete"; any other status, or none,
		// enables it.
		if(taxReturnStatusStr!=null && taxReturnStatusStr.equals("lodge_complete")) {
			lodgeButton.disableProperty().set(true);
		}
		else {
			lodgeButton.disableProperty().set(false);
		}
	}

	@Override
	public void displayPageE() throws Exception {
		super.displayPageE();

		if(sceneController==null) {
			throw new Exception("Scene controller is required");
		}

		// The pane controller's XBRL is cleared before the return is displayed again.
		ZalrotroController gc=null;
		ZalrotroPane gp=getZalrotroPane();
		if(gp!=null) {
			gc=gp.getZalrotroController();
		}
		if(gc!=null) {
			gc.clearZalrotroXBRL();
		}

		usersName.setText(sceneController.getFASIdentityFullName());

		if(business==null) {
			businessName.setText("Business master file info is missing");
		}
		else {
			businessName.setText(business.getBusinessPreferredName());
		}

		this.displayTaxReturnE();

		businesseventitemsvbox.show_detail_no_focus();
	}

	protected void parkSchedule() throws Exception {
		this.parkSchedule(true);
	}

	/**
	 * Nothing is written once the return's status is "lodge_complete".
	 */
	protected void parkSchedule(boolean includeEvents) throws Exception {
		handleSuccess(null);
		if(this.taxReturnXBRL!=null) {
			Business b=this.taxReturnXBRL.getBusiness();
			if(b!=null) {
				TaxReturn t=b.getTaxReturn(0);
				if(t!=null) {
					String status=t.getTaxReturnStatus();
					if(status!=null && status.equals("lodge_complete")) {
						/* if the tax return has been lodge then we no longer save anything */
						return;
					}
				}
			}
		}

		// event items are copied aside so the full overwrite from the form does not lose them
		boolean hasevent=false;
		// The event items are set aside in their own document before the form is rebuilt.
		Document eidoc=docBuilder.newDocument();
		if(includeEvents) {
			// The wrapper uses the same gx-qualified name as the schedule element, so it can be
			// loaded back into it.
			Element schedEl=eidoc.createElementNS("http://www.zalrotro.com.au/","gx:"+scheduleElement.getZalrotroElementName());
			// The prefix is declared explicitly so the gx: name carries its namespace binding on
			// the element.
			schedEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
			eidoc.appendChild(schedEl);

			List<ZalrotroElement> ges=this.scheduleElement.getChildElementSet("OverallEventItems");
			if(ges!=null) {
				for(ZalrotroElement ge:ges) {
					hasevent=true;
					ge.appendToElement(eidoc,schedEl);
				}
			}

			List<ZalrotroElement> bges=this.scheduleElement.getChildElementSet("BusinessEventItems");
			if(bges!=null) {
				for(ZalrotroElement ge:bges) {
					hasevent=true;
					ge.appendToElement(eidoc,schedEl);
				}
			}
		}

		Document saveDoc=docBuilder.newDocument();
		this.schedulePlaceholder.buildZalrotroXBRL(saveDoc,null);

		// The full overwrite replaces the element's content with what the form builds, which would
		// drop the event items held aside above.
		scheduleElement.loadDocumentElementOverwriteFull(saveDoc,saveDoc.getDocumentElement());

		// Events are merged back only when at least one was copied, so an empty wrapper is never
		// loaded.
		if(includeEvents && hasevent) {
			scheduleElement.loadDocumentElement(eidoc,eidoc.getDocumentElement());
		}
	}

	@FXML
	private Hyperlink usersName;
	@FXML
	private Hyperlink businessName;

	private DocumentBuilder docBuilder;
	protected Business business;
	protected Profile profileXBRL;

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
}
