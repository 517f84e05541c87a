package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.tr2018.ZalrotroSchedule;
import au.com.zalrotro.trn.AgentDetails;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.ZalrotroElement;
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
import java.util.List;
import java.util.Map;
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

	protected static Map<String, String> typeToElement;

	protected String message;
	
	/**
	 * Built on first use. Keys carry a year suffix, for example smsf0011_2022 maps to smsf0011.
	 */
	protected static Map<String, String>  getTypeToElement() {
		if(typeToElement == null) {
			typeToElement = new HashMap<>();
			typeToElement.put("ptr0007_2019", "ptr0007");
			typeToElement.put("trt0007_2019", "trt0007");
			typeToElement.put("smsf0011_2022", "smsf0011");
			typeToElement.put("ddctns0001_2021", "ddctns0001");
		}
		return typeToElement;
	}

	/**
	 * A type with no entry in the map gives null, not the type itself.
	 */
	protected static String getElementName(String type) {
		Map<String, String> tte =  getTypeToElement();
		if(tte == null) {
			return type;
		}
		return tte.get(type); 
	}
	
	@FXML
	public void gotoBusinessMenu() {
		try {
			sceneController.displayPage("BusinessMenu.fxml", null);
		} catch(Exception e) { 
			handleError(e);
		}
	}

	@FXML
	public void gotoTaxReturnList() {
		try {
			sceneController.displayPage("TaxReturnList.fxml", null);
		} catch(Exception e) { 
			handleError(e);
		}
	}

	/**
	 * The document is gx:zalrotro containing gx:business, and the pane's controller fills in the
	 * business element.
	 */
	public Document buildZalrotroXBRL() throws Exception {
		ZalrotroPane gp = getZalrotroPane();
		if(gp == null) {
			throw new Exception("Error, unable to build xbrl document, pane not set");
		}
		ZalrotroController gc = gp.getZalrotroController();
		if(gc == null) { 
			throw new Exception("Error, unable to build xbrl document, controller not set");
		}
		Document resultDoc = docBuilder.newDocument();
		Element xbrlEl = resultDoc.createElementNS("http://www.fasvendor.example/", "gx:zalrotro");
		resultDoc.appendChild(xbrlEl);
		Element businessEl = resultDoc.createElementNS("http://www.fasvendor.example/", "gx:business");
		xbrlEl.appendChild(businessEl);
		gc.buildZalrotroXBRL(resultDoc, businessEl);
		return resultDoc;
	}	
	
	/**
	 * The factory is namespace aware because every document here is built with namespaced
	 * elements.
	 */
	public TaxReturnTaxReturnController() throws Exception{
		docFactory = DocumentBuilderFactory.newInstance();
		docFactory.setNamespaceAware(true);
		docBuilder = docFactory.newDocumentBuilder();
	}

	@Override
	public void initialize() {
		super.initialize();
		taxReturnTypeLabel.setSingleComboChangeListener(new ChangeListener<Pair<String, String>>() {
			@Override
			public void changed(
					ObservableValue<? extends Pair<String, String>> observable,
					Pair<String, String> oldValue, Pair<String, String> newValue) {
				updateSchedule();
			}
			
		});

		taxReturnStatus.setSingleComboChangeListener(new ChangeListener<Pair<String, String>>() {
			@Override
			public void changed(
					ObservableValue<? extends Pair<String, String>> observable,
					Pair<String, String> oldValue, Pair<String, String> newValue) {
				updateSchedule();
			}
		});
		
		year.setSingleChangeListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> observable,
					String oldValue, String newValue) {
				updateSchedule();
			}
		});	

		startDate.setSingleDateChangeListener(new ChangeListener<LocalDate>() {
			@Override
			public void changed(ObservableValue<? extends LocalDate> observable,
					LocalDate oldValue, LocalDate newValue) {
				updateSchedule();
			}	
		});
		
		endDate.setSingleDateChangeListener(new ChangeListener<LocalDate>() {
			@Override
			public void changed(ObservableValue<? extends LocalDate> observable,
					LocalDate oldValue, LocalDate newValue) {
				updateSchedule();
			}	
		});

		businesseventitemsvbox.setSearchListener(this);
		overalleventitemsvbox.setSearchListener(this);
	}
	
	/**
	 * The message is cleared first so an earlier one never survives. It is only requested when
	 * agent details exist. The ABN and WPN stay null when the business or its master file is
	 * missing.
	 */
	protected void getBroadcastMessage() throws Exception {
		message = null;
		if(profileXBRL == null) {
			return;
		}
		AgentDetails agentDetails = profileXBRL.getAgentDetails();
		String agentABN = null;
		String abn = null;
		String wpn = null;
		if(agentDetails != null) {
			agentABN = agentDetails.getAgentABN();
			String tan = agentDetails.getAgentNumber();
			if(business != null) {
				abn = business.getBusinessABN();
				BusinessMasterFile bmf = business.getBusinessMasterFile();
				if(bmf != null) {
					wpn = bmf.getBusinessWPN();
				}
			}
			String service = "http://sbr.gov.au/ato/iitr/2022";
			String actionCode = "Submit.009.00";
			ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
			if(zalrotroAPI != null) {
				message = zalrotroAPI.getBroadcastMessage(tan, agentABN, abn, wpn, service, actionCode, null, -1);
			}
		}
		
	}

	@Override
	public void loadPage(FAS3Desktop.SceneController sc, Map<String, String> params) throws Exception {
		super.loadPage(sc, params);
		if(sceneController == null) {
			throw new Exception("Scene controller is required");
		}
		ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
		business = zalrotroAPI.getBusiness(); 
		if(business == null) {
			throw new Exception("Error, business is required");
		}

		// This local shadows the field; the field is set by loadTaxReturn.
		String taxReturnType = params.get("taxReturnType");
		if(taxReturnType == null || taxReturnType.isEmpty()) {
			throw new Exception("Error, tax return type is required");
		}
		
		// A missing or non-numeric index leaves -1.
		int index = -1;
		String indexString = params.get("index");
		if(indexString != null) {
			try {
				index = Integer.parseInt(indexString);
			} catch(Exception e) {
				
			}
		}
		
		String taxReturnNumber = null;
		if(params != null) {
			taxReturnNumber = params.get("taxReturnNumber");
		}
		if(taxReturnNumber != null && !taxReturnNumber.isEmpty()) {
			ZalrotroTrnXBRL taxReturnXBRL = zalrotroAPI.getTaxReturn(taxReturnNumber);
			loadTaxReturn(taxReturnXBRL, taxReturnType, index);
		} else {
			loadTaxReturn(null, taxReturnType, index);
		}
		
		// The profile is read after the return is loaded. A failure to fetch the broadcast message
		// is only printed and does not stop the page loading.
		profileXBRL = sceneController.getFASIdentityProfile();
		try {
			getBroadcastMessage();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A null document is replaced by a new one with an initialised business. Only the first tax
	 * return (index 0) is used. A new return takes scheduleType and the default year and dates. An
	 * existing return keeps its stored type, and scheduleType is used only when that type is
	 * empty.
	 */
	protected void loadTaxReturn(ZalrotroTrnXBRL taxReturnXBRL, String scheduleType, int index) throws Exception {
		if(taxReturnXBRL == null) {
			taxReturnXBRL = new ZalrotroTrnXBRL();
			taxReturnXBRL.initBusiness();
		}
		
		Business b = taxReturnXBRL.getBusiness();
		if(b == null) {
			throw new Exception("Error, tax return data incorrect, no business element");
		}
		
		this.taxReturnType = scheduleType;
		taxReturn = b.getTaxReturn(0); 
		if(taxReturn == null) {
			taxReturn = b.addBlankTaxReturn();
			taxReturn.setTaxReturnType(scheduleType);
			taxReturn.setYear(taxReturn.getDefaultYear());
			taxReturn.setStartDate(taxReturn.getDefaultStartDate());
			taxReturn.setEndDate(taxReturn.getDefaultEndDate());
		} else {
			taxReturnType = taxReturn.getTaxReturnType();
			if(taxReturnType == null || taxReturnType.isEmpty()) {
				taxReturnType = scheduleType;
				taxReturn.setTaxReturnType(scheduleType);
			}
		}

		this.taxReturnXBRL = taxReturnXBRL;
		this.index = index;
	}
	
	/**
	 * The hard-coded values apply only when there is no tax return. Otherwise an empty year or
	 * date falls back to the return's own defaults, while the number, key alias and date-time may
	 * stay null.
	 */
	protected void displayTaxReturnHeader() {
		String taxReturnNumberStr = null;
		String taxReturnTypeStr = "ctr0009";
		String taxReturnStatusStr = "created";
		String ausKeyAlias = null;
		String taxReturnDateTimeStr = null;
		
		String yearStr = "2018";
		String startStr = "2017-07-01";
		String endStr = "2018-06-30";
		
		if(taxReturn != null) {
			taxReturnNumberStr = taxReturn.getTaxReturnNumber();
			taxReturnTypeStr = taxReturn.getTaxReturnType();
			taxReturnStatusStr = taxReturn.getTaxReturnStatus();
			ausKeyAlias = taxReturn.getTaxReturnCertAlias();
			taxReturnDateTimeStr = taxReturn.getTaxReturnDateTime();
			yearStr = taxReturn.getYear();
			if(yearStr == null || yearStr.isEmpty()) {
				yearStr = taxReturn.getDefaultYear();
			}

			startStr = taxReturn.getStartDate();
			if(startStr == null || startStr.isEmpty()) {
				startStr = taxReturn.getDefaultStartDate();
			}

			endStr = taxReturn.getEndDate();
			if(endStr == null || endStr.isEmpty()) {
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
		
		// The lodge button is disabled only for lodge_complete and re-enabled for any other
		// status, including null.
		if(taxReturnStatusStr != null && taxReturnStatusStr.equals("lodge_complete")) {
			lodgeButton.disableProperty().set(true);
		} else {
			lodgeButton.disableProperty().set(false);
		}
	}

	@Override
	public void displayPageE() throws Exception {
		super.displayPageE();
		if(sceneController == null) {
			throw new Exception("Scene controller is required");
		}
		
		// The pane's XBRL is cleared before the return is displayed again.
		ZalrotroController gc = null;
		ZalrotroPane gp = getZalrotroPane();
		if(gp != null) {
			gc = gp.getZalrotroController();
		}
		if(gc != null) {
			gc.clearZalrotroXBRL();
		}
		
		usersName.setText(sceneController.getFASIdentityFullName());
		if(business == null) {
			businessName.setText("Business master file info is missing");
		} else {
			businessName.setText(business.getBusinessPreferredName());
		}
		
		displayTaxReturnE();
		
	    businesseventitemsvbox.show_detail_no_focus();
	}
    
	protected void parkSchedule() throws Exception {
		parkSchedule(true);
	}
    
	/**
	 * Lodged returns are left untouched: once the first tax return's status is lodge_complete,
	 * nothing below runs.
	 */
	protected void parkSchedule(boolean includeEvents) throws Exception {
		handleSuccess(null);
		if(taxReturnXBRL != null) {
			Business b = taxReturnXBRL.getBusiness();
			if(b != null) {
				TaxReturn t = b.getTaxReturn(0);
				if(t != null) {
					String status = t.getTaxReturnStatus();
					if(status != null && status.equals("lodge_complete")) {
						return;				
					}						
				}
			}
		}
		
	    // Stays false when neither event list has items, and then the event copy is not loaded
	    // back.
	    boolean hasevent = false;
		// The event items are copied into their own document before the full overwrite below, so
		// they can be loaded back on top of the form data afterwards.
		Document eidoc = docBuilder.newDocument();
		if(includeEvents) {
		    Element schedEl = eidoc.createElementNS("http://www.fasvendor.example/", "gx:" + scheduleElement.getZalrotroElementName());
		    // Declares the gx prefix on the root as an attribute, in addition to the namespace
		    // given to createElementNS.
		    schedEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.fasvendor.example/");
		    eidoc.appendChild(schedEl);

		    List<ZalrotroElement> ges = scheduleElement.getChildElementSet("OverallEventItems");   
			if(ges != null) {
		    	for(ZalrotroElement ge : ges) {
		    		hasevent = true;
			    	ge.appendToElement(eidoc, schedEl);
		    	}
		    }

		    List<ZalrotroElement> bges = scheduleElement.getChildElementSet("BusinessEventItems");   
			if(bges != null) {
		    	for(ZalrotroElement ge : bges) {
		    		hasevent = true;
			    	ge.appendToElement(eidoc, schedEl);
		    	}
		    }
		}
		
		// scheduleElement must already be set, because it is used here whether or not events are
		// included.
		Document saveDoc = docBuilder.newDocument();
		schedulePlaceholder.buildZalrotroXBRL(saveDoc, null);
		
		scheduleElement.loadDocumentElementOverwriteFull(saveDoc, saveDoc.getDocumentElement());
		
		// Must run after the overwrite; loading the events first would leave them exposed to that
		// overwrite.
		if(includeEvents) {
			if(hasevent) {
				scheduleElement.loadDocumentElement(eidoc, eidoc.getDocumentElement());
			}
		}
	}
}
