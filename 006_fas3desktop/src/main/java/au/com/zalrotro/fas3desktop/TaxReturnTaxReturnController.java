package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.tr2018.ZalrotroSchedule;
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
import au.com.zalrotro.widget.ZalrotroLabelPassword;
import au.com.zalrotro.widget.ZalrotroLabelText;
import au.com.zalrotro.widget.ZalrotroPane;
import au.com.zalrotro.widget.ZalrotroVBox;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.VBox;
import javafx.util.Pair;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TaxReturnTaxReturnController extends ZalrotroFormController implements ErrorDisplay, SearchListener {
	@FXML
	private Hyperlink usersName;
	@FXML
	private Hyperlink businessName;
	private DocumentBuilderFactory docFactory;
	private DocumentBuilder docBuilder;

	protected Business business;
	protected Profile profileXBRL;
	protected String taxReturnType;
	protected int index = -1;
	protected ZalrotroTrnXBRL taxReturnXBRL;
	protected TaxReturn taxReturn;
	protected ZalrotroSchedule zalrotroSchedule;
	protected ZalrotroElement scheduleElement;

	@FXML
	protected ZalrotroVBox schedulePlaceholder;
	@FXML
	protected EventItemsVBox overalleventitemsvbox;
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
	protected ZalrotroLabelPassword password;
	@FXML
	protected Button prelodgeButton;
	@FXML
	protected Button lodgeButton;
	@FXML
	protected VBox auskeyvbox;
	@FXML
	protected FlowPane linksPlaceholder;
	@FXML
	protected VBox mainformsavevbox;
	@FXML
	protected VBox schedulesavevbox;

	protected String abnInvalidCantLodgeMessage = null;

	protected static Map<String, String> typeToElement;

	/**
	 * The builder is created once and reused for every buildZalrotroXBRL call. It is namespace aware
	 * so the prefixed element names keep their namespace.
	 */
	public TaxReturnTaxReturnController() throws Exception {
		super();
		docFactory = DocumentBuilderFactory.newInstance();
		docFactory.setNamespaceAware(true);
		docBuilder = docFactory.newDocumentBuilder();
	}

	@Override
	public void initialize() {
		super.initialize();
		taxReturnTypeLabel.setSingleComboChangeListener(new ChangeListener<Pair<String, String>>() {
			@Override
			public void changed(ObservableValue<? extends Pair<String, String>> observable,
					Pair<String, String> oldValue, Pair<String, String> newValue) {
				updateSchedule();
			}
		});
		taxReturnStatus.setSingleComboChangeListener(new ChangeListener<Pair<String, String>>() {
			@Override
			public void changed(ObservableValue<? extends Pair<String, String>> observable,
					Pair<String, String> oldValue, Pair<String, String> newValue) {
				updateSchedule();
			}
		});
		year.setSingleChangeListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				updateSchedule();
			}
		});
		startDate.setSingleDateChangeListener(new ChangeListener<LocalDate>() {
			@Override
			public void changed(ObservableValue<? extends LocalDate> observable, LocalDate oldValue,
					LocalDate newValue) {
				updateSchedule();
			}
		});
		endDate.setSingleDateChangeListener(new ChangeListener<LocalDate>() {
			@Override
			public void changed(ObservableValue<? extends LocalDate> observable, LocalDate oldValue,
					LocalDate newValue) {
				updateSchedule();
			}
		});
		// This controller handles searches from both event lists.
		businesseventitemsvbox.setSearchListener(this);
		overalleventitemsvbox.setSearchListener(this);
	}

	/**
	 * This map is built lazily on first use and shared by all instances. Its keys are type codes
	 * with a year suffix, and its values are element names, e.g. "smsf0011_2022" maps to
	 * "smsf0011".
	 */
	protected static Map<String, String> getTypeToElement() {
		if (typeToElement == null) {
			typeToElement = new HashMap<String, String>();
			typeToElement.put("ptr0007_2019", "ptr0007");
			typeToElement.put("trt0007_2019", "trt0007");
			typeToElement.put("smsf0011_2022", "smsf0011");
			typeToElement.put("ddctns0001_2021", "ddctns0001");
		}
		return typeToElement;
	}

	/**
	 * Returns null for any type that is not in the map.
	 */
	protected static String getElementName(String type) {
		Map<String, String> tte = getTypeToElement();
		if (tte == null) {
			return type;
		}
		return tte.get(type);
	}

	@FXML
	public void gotoBusinessMenu() {
		try {
			sceneController.displayPage("BusinessMenu.fxml", null);
		} catch (Exception e) {
			handleError(e);
		}
	}

	@FXML
	public void gotoTaxReturnList() {
		try {
			sceneController.displayPage("TaxReturnList.fxml", null);
		} catch (Exception e) {
			handleError(e);
		}
	}

	/**
	 * This builds a fresh document with a gx:zalrotro root holding one gx:business element. The
	 * pane's controller fills that business element. It throws if the pane or its controller has
	 * not been set.
	 */
	public Document buildZalrotroXBRL() throws Exception {
		ZalrotroPane gp = getZalrotroPane();
		if (gp == null) {
			throw new Exception("Error, unable to build xbrl document, pane not set");
		}
		ZalrotroController gc = gp.getZalrotroController();
		if (gc == null) {
			throw new Exception("Error, unable to build xbrl document, controller not set");
		}
		Document resultDoc = docBuilder.newDocument();
		Element xbrlEl = resultDoc.createElementNS("http://www.formsvendor.example/", "gx:zalrotro");
		resultDoc.appendChild(xbrlEl);
		Element businessEl = resultDoc.createElementNS("http://www.formsvendor.example/", "gx:business");
		xbrlEl.appendChild(businessEl);
		gc.buildZalrotroXBRL(resultDoc, businessEl);
		return resultDoc;
	}

	protected String message;

	/**
	 * The first non-null form wins, so the order of these checks decides the service when a return
	 * holds more than one form. Returns null when no form is present; the background usage check
	 * then stops without changing the licence links. taxReturn must be non-null.
	 */
	protected String getService() {
		if (taxReturn.getIITR0005() != null) {
			return "http://sbr.gov.au/ato/iitr/2018";
		} else if (taxReturn.getIITR0006() != null) {
			return "http://sbr.gov.au/ato/iitr/2019";
		} else if (taxReturn.getIITR0007() != null) {
			return "http://sbr.gov.au/ato/iitr/2020";
		} else if (taxReturn.getIITR0008() != null) {
			return "http://sbr.gov.au/ato/iitr/2021";
		} else if (taxReturn.getIITR0009() != null) {
			return "http://sbr.gov.au/ato/iitr/2022";
		} else if (taxReturn.getIITR0010() != null) {
			return "http://sbr.gov.au/ato/iitr/2023";
		} else if (taxReturn.getIITR0011() != null) {
			return "http://sbr.gov.au/ato/iitr/2024";
		} else if (taxReturn.getIITR0012() != null) {
			return "http://sbr.gov.au/ato/iitr/2025";
		} else if (taxReturn.getCTR0009() != null) {
			return "http://sbr.gov.au/ato/ctr/2018";
		} else if (taxReturn.getCTR0010() != null) {
			return "http://sbr.gov.au/ato/ctr/2019";
		} else if (taxReturn.getCTR0011() != null) {
			return "http://sbr.gov.au/ato/ctr/2020";
		} else if (taxReturn.getCTR0012() != null) {
			return "http://sbr.gov.au/ato/ctr/2021";
		} else if (taxReturn.getCTR0013() != null) {
			return "http://sbr.gov.au/ato/ctr/2022";
		} else if (taxReturn.getCTR0014() != null) {
			return "http://sbr.gov.au/ato/ctr/2023";
		} else if (taxReturn.getCTR0015() != null) {
			return "http://sbr.gov.au/ato/ctr/2024";
		} else if (taxReturn.getCTR0016() != null) {
			return "http://sbr.gov.au/ato/ctr/2025";
		} else if (taxReturn.getPTR0007() != null) {
			// PTR0007 serves two years: only the exact string "2019" selects the 2019 service, and
			// any other year falls back to 2018. getYear must not return null here.
			String year = taxReturn.getYear();
			if (year.equals("2019")) {
				return "http://sbr.gov.au/ato/ptr/2019";
			}
			return "http://sbr.gov.au/ato/ptr/2018";
		} else if (taxReturn.getPTR0008() != null) {
			return "http://sbr.gov.au/ato/ptr/2020";
		} else if (taxReturn.getPTR0009() != null) {
			return "http://sbr.gov.au/ato/ptr/2021";
		} else if (taxReturn.getPTR0010() != null) {
			return "http://sbr.gov.au/ato/ptr/2022";
		} else if (taxReturn.getPTR0011() != null) {
			return "http://sbr.gov.au/ato/ptr/2023";
		} else if (taxReturn.getPTR0012() != null) {
			return "http://sbr.gov.au/ato/ptr/2024";
		} else if (taxReturn.getPTR0013() != null) {
			return "http://sbr.gov.au/ato/ptr/2025";
		} else if (taxReturn.getTRT0007() != null) {
			String year = taxReturn.getYear();
			if (year.equals("2019")) {
				return "http://sbr.gov.au/ato/trt/2019";
			}
			return "http://sbr.gov.au/ato/trt/2018";
		} else if (taxReturn.getTRT0008() != null) {
			return "http://sbr.gov.au/ato/trt/2020";
		} else if (taxReturn.getTRT0009() != null) {
			return "http://sbr.gov.au/ato/trt/2021";
		} else if (taxReturn.getTRT0010() != null) {
			return "http://sbr.gov.au/ato/trt/2022";
		} else if (taxReturn.getTRT0011() != null) {
			return "http://sbr.gov.au/ato/trt/2023";
		} else if (taxReturn.getTRT0012() != null) {
			return "http://sbr.gov.au/ato/trt/2024";
		} else if (taxReturn.getTRT0013() != null) {
			return "http://sbr.gov.au/ato/trt/2025";
		} else if (taxReturn.getSMSF0008() != null) {
			return "http://sbr.gov.au/ato/smsfar/2018";
		} else if (taxReturn.getSMSF0009() != null) {
			return "http://sbr.gov.au/ato/smsfar/2019";
		} else if (taxReturn.getSMSF0010() != null) {
			return "http://sbr.gov.au/ato/smsfar/2020";
		} else if (taxReturn.getSMSF0011() != null) {
			// SMSF0011 also serves two years, but the default goes the other way: only "2021"
			// selects 2021, and everything else maps to 2022.
			String year = taxReturn.getYear();
			if (year.equals("2021")) {
				return "http://sbr.gov.au/ato/smsfar/2021";
			}
			return "http://sbr.gov.au/ato/smsfar/2022";
		} else if (taxReturn.getSMSF0012() != null) {
			return "http://sbr.gov.au/ato/smsfar/2023";
		} else if (taxReturn.getSMSF0013() != null) {
			return "http://sbr.gov.au/ato/smsfar/2024";
		} else if (taxReturn.getSMSF0014() != null) {
			return "http://sbr.gov.au/ato/smsfar/2025";
		} else if (taxReturn.getCGNFT0002() != null) {
			return "http://sbr.gov.au/ato/cgnft/2018";
		} else if (taxReturn.getDIS0003() != null) {
			return "http://sbr.gov.au/ato/dis/2018";
		} else if (taxReturn.getIEE0003Count() > 0) {
			return "http://sbr.gov.au/ato/iee/2018";
		} else if (taxReturn.getIEE0004Count() > 0) {
			return "http://sbr.gov.au/ato/iee/2021";
		} else if (taxReturn.getFTER0002Count() > 0) {
			return "http://sbr.gov.au/ato/fter/2018";
		} else if (taxReturn.getFTER0003Count() > 0) {
			return "http://sbr.gov.au/ato/fter/2021";
		}
		return null;
	}

	protected String getAction() {
		if (taxReturn.getIITR0005() != null) {
			return "Submit.005.00";
		} else if (taxReturn.getIITR0006() != null) {
			return "Submit.006.00";
		} else if (taxReturn.getIITR0007() != null) {
			return "Submit.007.00";
		} else if (taxReturn.getIITR0008() != null) {
			return "Submit.008.00";
		} else if (taxReturn.getIITR0009() != null) {
			return "Submit.009.00";
		} else if (taxReturn.getIITR0010() != null) {
			return "Submit.010.00";
		} else if (taxReturn.getIITR0011() != null) {
			return "Submit.011.00";
		} else if (taxReturn.getIITR0012() != null) {
			return "Submit.012.00";
		} else if (taxReturn.getCTR0009() != null) {
			return "Submit.009.00";
		} else if (taxReturn.getCTR0010() != null) {
			return "Submit.010.00";
		} else if (taxReturn.getCTR0011() != null) {
			return "Submit.011.00";
		} else if (taxReturn.getCTR0012() != null) {
			return "Submit.012.00";
		} else if (taxReturn.getCTR0013() != null) {
			return "Submit.013.00";
		} else if (taxReturn.getCTR0014() != null) {
			return "Submit.014.00";
		} else if (taxReturn.getCTR0015() != null) {
			return "Submit.015.00";
		} else if (taxReturn.getCTR0016() != null) {
			return "Submit.016.00";
		} else if (taxReturn.getPTR0007() != null) {
			return "Submit.007.00";
		} else if (taxReturn.getPTR0008() != null) {
			return "Submit.008.00";
		} else if (taxReturn.getPTR0009() != null) {
			return "Submit.009.00";
		} else if (taxReturn.getPTR0010() != null) {
			return "Submit.010.00";
		} else if (taxReturn.getPTR0011() != null) {
			return "Submit.011.00";
		} else if (taxReturn.getPTR0012() != null) {
			return "Submit.012.00";
		} else if (taxReturn.getPTR0013() != null) {
			return "Submit.013.00";
		} else if (taxReturn.getTRT0007() != null) {
			return "Submit.007.00";
		} else if (taxReturn.getTRT0008() != null) {
			return "Submit.008.00";
		} else if (taxReturn.getTRT0009() != null) {
			return "Submit.009.00";
		} else if (taxReturn.getTRT0010() != null) {
			return "Submit.010.00";
		} else if (taxReturn.getTRT0011() != null) {
			return "Submit.011.00";
		} else if (taxReturn.getTRT0012() != null) {
			return "Submit.012.00";
		} else if (taxReturn.getTRT0013() != null) {
			return "Submit.013.00";
		} else if (taxReturn.getSMSF0008() != null) {
			return "Submit.008.00";
		} else if (taxReturn.getSMSF0009() != null) {
			return "Submit.009.00";
		} else if (taxReturn.getSMSF0010() != null) {
			return "Submit.010.00";
		} else if (taxReturn.getSMSF0011() != null) {
			return "Submit.011.00";
		} else if (taxReturn.getSMSF0012() != null) {
			return "Submit.012.00";
		} else if (taxReturn.getSMSF0013() != null) {
			return "Submit.013.00";
		} else if (taxReturn.getSMSF0014() != null) {
			return "Submit.014.00";
		} else if (taxReturn.getCGNFT0002() != null) {
			return "Submit.002.00";
		} else if (taxReturn.getDIS0003() != null) {
			return "Submit.003.00";
		} else if (taxReturn.getIEE0003Count() > 0) {
			return "Submit.003.00";
		} else if (taxReturn.getIEE0004Count() > 0) {
			return "Submit.004.00";
		} else if (taxReturn.getFTER0002Count() > 0) {
			return "Submit.002.00";
		} else if (taxReturn.getFTER0003Count() > 0) {
			return "Submit.003.00";
		}
		return null;
	}

	// Fetches any broadcast message and checks the licence fee status in the background,
	// then updates the licence links on the UI thread.
	protected void getBroadcastMessage() throws Exception {
		// The message is cleared before the early return, so a missing profile leaves no stale
		// broadcast text. With no profile, no check runs and the links are left as they are.
		message = null;
		if (profileXBRL == null) {
			return;
		}
		AgentDetails agentDetails = profileXBRL.getAgentDetails();
		// Network calls run off the JavaFX thread. Every UI change and error report below
		// therefore goes through Platform.runLater. agentDetails is read before the thread starts.
		new Thread(() -> {
			try {
				ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
				// If no API is available, the check ends quietly and the links keep their current
				// state.
				if (zalrotroAPI == null) {
					return;
				}
				String abn = null;
				String wpn = null;
				if (business != null) {
					abn = business.getBusinessABN();
					BusinessMasterFile bmf = business.getBusinessMasterFile();
					if (bmf != null) {
						wpn = bmf.getBusinessWPN();
					}
				}
				String agentABN = null;
				String tan = null;
				if (agentDetails != null) {
					agentABN = agentDetails.getAgentABN();
					tan = agentDetails.getAgentNumber();
				}
				// An agent ABN that is null or empty is treated as no agent, and the business path
				// runs instead.
				if (agentABN != null && !agentABN.isEmpty()) {
					// The agent path always queries the fixed iitr/2025 service and Submit.012.00
					// action, whatever form this return holds.
					String service = "http://sbr.gov.au/ato/iitr/2025";
					String actionCode = "Submit.012.00";
					message = zalrotroAPI.getBroadcastMessage(tan, agentABN, abn, wpn, service, actionCode, null, -1);
					if (message != null && !message.isEmpty()) {
						Platform.runLater(() -> handleError(message));
					}
					ZalrotroResult zalrotroResult = sceneController.doUsageCheck(tan, agentABN, abn, null, "http://sbr.gov.au/ato/iitr/2025", "Submit.012.00", 0, null, null);
					String resultCode = null;
					if (zalrotroResult != null) {
						resultCode = zalrotroResult.getResultCode();
					}
					// For an agent, an "OK" result hides all three licence links. Any other
					// result, or no result, shows the renew link with the agent fee text.
					if (resultCode != null && resultCode.equals("OK")) {
						Platform.runLater(() -> {
							renewlink.setManaged(false);
							renewlink.setVisible(false);
							downloadinvoice.setManaged(false);
							downloadinvoice.setVisible(false);
							checkpayment.setManaged(false);
							checkpayment.setVisible(false);
						});
						return;
					} else {
						Platform.runLater(() -> {
							renewlink.setText("A license fee of $440.00 is payable for tax agent usage, click here to make payment");
							renewlink.setManaged(true);
							renewlink.setVisible(true);
							downloadinvoice.setManaged(false);
							downloadinvoice.setVisible(false);
							checkpayment.setManaged(false);
							checkpayment.setVisible(false);
						});
					}
				} else {
					// The broadcast query is fixed to ctr/2025 and Submit.016.00. The usage check
					// below uses this return's own service and action instead.
					message = zalrotroAPI.getBroadcastMessage(null, null, abn, wpn, "http://sbr.gov.au/ato/ctr/2025",
							"Submit.016.00", null, -1);
					if (message != null && !message.isEmpty()) {
						Platform.runLater(() -> handleError(message));
					}
					String service = getService();
					String action = getAction();
					if (service == null || service.isEmpty()) {
						return;
					}
					if (action == null || action.isEmpty()) {
						return;
					}
					ZalrotroResult zalrotroResult = sceneController.doUsageCheck(null, null, abn, null, service, action, 0,
							null, null);
					String resultCode = null;
					if (zalrotroResult != null) {
						resultCode = zalrotroResult.getResultCode();
					}
					// For a business, an "OK" result leaves the invoice download link visible. Any
					// other outcome shows the renew link with the business fee text.
					if (resultCode != null && resultCode.equals("OK")) {
						Platform.runLater(() -> {
							renewlink.setManaged(false);
							renewlink.setVisible(false);
							downloadinvoice.setManaged(true);
							downloadinvoice.setVisible(true);
							checkpayment.setManaged(false);
							checkpayment.setVisible(false);
						});
						return;
					} else {
						Platform.runLater(() -> {
							renewlink.setText("A license fee of $33.00 is payable by businesses for self logement of the tax return, click here to make payment");
							renewlink.setManaged(true);
							renewlink.setVisible(true);
							downloadinvoice.setManaged(false);
							downloadinvoice.setVisible(false);
							checkpayment.setManaged(false);
							checkpayment.setVisible(false);
						});
						return;
					}
				}
			} catch (Exception e) {
				// Failures on the background thread are reported on the UI thread rather than
				// thrown to the caller.
				Platform.runLater(() -> handleError(e));
			}
		}).start();
	}

	@FXML
	protected void gotoAgentOrderForm() {
		try {
			sceneController.displayPage("AgentOrderForm.fxml", null);
		} catch (Exception e) {
			handleError(e);
		}
	}

	@FXML
	protected Hyperlink renewlink;
	@FXML
	protected Hyperlink checkpayment;
	@FXML
	protected Hyperlink downloadinvoice;

	@FXML
	protected void checkTaxLicenseFee() {
		try {
			getBroadcastMessage();
		} catch (Exception e) {
			handleError(e);
		}
		try {
			sceneController.restartLockTimeout();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@FXML
	protected void downloadTaxLicenseFeeInvoice() {
		payTaxLicenseFee(false, true);
		try {
			sceneController.restartLockTimeout();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@FXML
	protected void copyPayTaxLicenseFeeUrl() {
		payTaxLicenseFee(true, false);
		try {
			sceneController.restartLockTimeout();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@FXML
	protected void payTaxLicenseFee() {
		payTaxLicenseFee(false, false);
		try {
			sceneController.restartLockTimeout();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This is the base name without an extension. Subclasses may override it.
	 */
	protected String getPdfInvoiceFileName() {
		return "fas_tax_license_fee_invoice";
	}
}
