/*
 * Drives the JavaFX screen for viewing and editing one TPAR and for writing its lodgement text
 * file. loadPage fetches the business and the TPAR named by the tparNumber parameter from
 * ZalrotroAPI. displayPageE then serializes that TPAR into a DOM document, loads it into the
 * pane's form controller and, while the TPAR is editable, fills payer and agent defaults from the
 * business master file and the identity profile. Saving, unlodging and lodging rebuild a
 * ZalrotroTrnXBRL from the form on the FX thread, send it to the server on a background thread and
 * redisplay the reply through Platform.runLater. Lodging then writes fixed-width records, each 996
 * characters long, field by field through writePad.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Address;
import au.com.zalrotro.trn.AgentDetails;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.CounterpartyTPAR;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.trn.ProfileElectronicContact;
import au.com.zalrotro.trn.TFND0004AddressDetailsBusiness;
import au.com.zalrotro.trn.TFND0004ElectronicContact;
import au.com.zalrotro.trn.TPAR;
import au.com.zalrotro.trn.TPARElectronicContact;
import au.com.zalrotro.trn.TPARIntermediary;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroLabelDateLabel;
import au.com.zalrotro.widget.ZalrotroLabelDateTimeLabel;
import au.com.zalrotro.widget.ZalrotroLabelLabel;
import au.com.zalrotro.widget.ZalrotroLabelText;
import au.com.zalrotro.widget.ZalrotroPane;
import au.com.zalrotro.widget.ZalrotroVBox;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.nio.CharBuffer;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Map;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.TitledPane;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TPAREditController extends ZalrotroFormController {

	@FXML
	protected Hyperlink usersName;
	
	@FXML
	protected Hyperlink businessName;
	
	@FXML
	private TitledPane busaddrtp;
	
	//doc builder
    private DocumentBuilder dBuilder;
    
    /**
     * After setProfile runs, exactly one of this section and busaddrtp is visible and laid out:
     * this one when the profile has an agent ABN, the business address pane otherwise.
     */
    @FXML
	private ZalrotroVBox intermediaryvbox;
    
    private boolean isagent = false;
	
    /**
     * Read by saveTPARLodgeFile to decide whether the TPAR still has to be saved as lodge_complete
     * before the file is written.
     */
    @FXML
    private ZalrotroLabelDocumentStatusCombo TPARStatus;
    
    /**
     * Reset to the current time each time an editable TPAR is displayed.
     */
    @FXML
    private ZalrotroLabelDateTimeLabel TPARDateTime;
    
    @FXML
    private ZalrotroLabelDateLabel TPARStartDate;
    
    /**
     * When an editable TPAR is displayed, the year of this date becomes ReportTargetFinancialYear.
     */
    @FXML
    private ZalrotroLabelDateLabel TPAREndDate;
    
    @FXML
    private ZalrotroLabelLabel ReportTargetFinancialYear;
    
    /**
     * These payer fields, together with the address and contact fields that follow, are
     * overwritten from the business master file whenever an editable TPAR is displayed.
     */
    @FXML
    private ZalrotroLabelLabel PayerLegalOrganisationNameT;
    
    @FXML
	private ZalrotroLabelLabel PayerTradingOrganisationNameT;
    
    @FXML
    private ZalrotroLabelLabel IdentifiersAustralianBusinessNumberIdentifier;

    @FXML
    private ZalrotroLabelLabel OrganisationDetailsOrganisationBranchCode;
    
    @FXML
    private ZalrotroLabelLabel Line1T;
    
    @FXML
    private ZalrotroLabelLabel Line2T;
    
    @FXML
    private ZalrotroLabelLabel LocalityNameT;
    
    @FXML
    private ZalrotroLabelLabel StateOrTerritoryC;
    
    @FXML
    private ZalrotroLabelLabel PostcodeT;
    
    @FXML
    private ZalrotroLabelLabel CountryC;
    
    @FXML
    private ZalrotroLabelLabel BusLine1T;
    
    @FXML
    private ZalrotroLabelLabel BusLine2T;
    
    @FXML
    private ZalrotroLabelLabel BusLocalityNameT;
    
    @FXML
    private ZalrotroLabelLabel BusStateOrTerritoryC;
    
    @FXML
    private ZalrotroLabelLabel BusPostcodeT;
    
    @FXML
    private ZalrotroLabelLabel BusCountryC;
    
    @FXML
    private ZalrotroLabelLabel ContactName;
    
    @FXML
    private ZalrotroLabelLabel TelephoneAreaC;
    
    @FXML
    private ZalrotroLabelLabel TelephoneMinimalN;
    
    /**
     * The facsimile fields are not filled from the business master file, so their values come from
     * the loaded TPAR or from the user.
     */
    @FXML
    private ZalrotroLabelText FacsimileAreaCode;
    
    @FXML
    private ZalrotroLabelText FacsimileMinimalNumber;
    
    @FXML
    private ZalrotroLabelLabel ElectronicMailAddressT;
    
    
    
    
    /**
     * Agent fields filled by setProfile from the identity profile; the agent facsimile fields and
     * the file reference are not set by this controller and keep what the loaded TPAR supplied.
     */
    @FXML
    private ZalrotroLabelLabel TPARIntermediaryOrganisationName;
    
    @FXML
    private ZalrotroLabelLabel IntermediaryAustralianBusinessNumber;
    
    @FXML
    private ZalrotroLabelText TPARIntermediaryFileReference;
    
    @FXML
    private ZalrotroLabelLabel AgentContactName;
    
    @FXML
    private ZalrotroLabelLabel AgentTelephoneAreaC;
    
    @FXML
    private ZalrotroLabelLabel AgentTelephoneMinimalN;
    
    @FXML
    private ZalrotroLabelText AgentFacsimileAreaCode;
    
    @FXML
    private ZalrotroLabelText AgentFacsimileMinimalNumber;
    
    @FXML
    private ZalrotroLabelLabel AgentElectronicMailAddressT;
    
    @FXML
    private ZalrotroLabelLabel AgentBUSLine1T;
    
    @FXML
    private ZalrotroLabelLabel AgentBUSLine2T;
    
    @FXML
    private ZalrotroLabelLabel AgentBUSLocalityNameT;
    
    @FXML
    private ZalrotroLabelLabel AgentBUSStateOrTerritoryC;
    
    @FXML
    private ZalrotroLabelLabel AgentBUSPostcodeT;
    
    @FXML
    private ZalrotroLabelLabel AgentBUSCountryC;
    
    @FXML
    private ZalrotroLabelLabel AgentPOSLine1T;
    
    @FXML
    private ZalrotroLabelLabel AgentPOSLine2T;
    
    @FXML
    private ZalrotroLabelLabel AgentPOSLocalityNameT;
    
    @FXML
    private ZalrotroLabelLabel AgentPOSStateOrTerritoryC;
    
    @FXML
    private ZalrotroLabelLabel AgentPOSPostcodeT;
    
    @FXML
    private ZalrotroLabelLabel AgentPOSCountryC;
    
    /**
     * displayZalrotroTrnXBRL enables savebutton and unlodgebutton in opposite states: save while
     * the status is null or created, unlodge otherwise; both are disabled when the loaded
     * business, transaction or TPAR is missing.
     */
    @FXML
	private Button savebutton;
    
    @FXML
    private Button unlodgebutton;
	
	/**
	 * Fetched in loadPage and used here only for the business name link text.
	 */
	protected Business business;
	/**
	 * Taken from the tparNumber parameter; selects which transaction is displayed and is stamped
	 * onto the TPAR built from the form.
	 */
	protected String tparNumber;
	
	/**
	 * Assigned by loadZalrotroTrnXBRL and by the background save threads; displayZalrotroTrnXBRL
	 * and saveTPARLodgeFilePart2 read it on the FX thread after each assignment.
	 */
	protected ZalrotroTrnXBRL zalrotroTrnXBRL;
	
	public TPAREditController() throws Exception {
		super();
	}
	
	@Override
	public void initialize() {
		super.initialize();
		
		try {
			//1. create XML builder so that we can parse return XBRL document
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			// Every DOM document this controller creates comes from dBuilder, so initialize must
			// have run first; if creation fails the error is reported and dBuilder stays null, and
			// later display and build calls fail.
			dbFactory.setNamespaceAware(true);
			dBuilder = dbFactory.newDocumentBuilder();
			
		} catch (Exception e) {
			handleError(e);
		}
	}

	@FXML
	protected void gotoBusinessMenu() {
		try {
			// The business menu is opened without params, while the two list pages below receive
			// the current params.
			sceneController.displayPage("BusinessMenu.fxml",null);
		} catch (Exception e) {
			handleError(e);
		}
	}
	
	@FXML
	protected void gotoTPARList() {
		try {
			sceneController.displayPage("TPARList.fxml",params);
		} catch (Exception e) {
			handleError(e);
		}
	}

	@FXML
	protected void gotoCounterpartyTPARList() {
		try {
			sceneController.displayPage("CounterpartyTPARList.fxml",params);
		} catch (Exception e) {
			handleError(e);
		}
	}
	
	//check if profile has an agent, if it does then we display different screen for TPAR
	//where we capture the agent details
	public void setProfile(Profile profile) throws Exception {
		
		// A missing profile, or one without an agent ABN, shows the business address pane and
		// hides the intermediary section; setManaged(false) also takes the hidden node out of
		// layout so it leaves no gap.
		if (profile == null) {
			isagent = false;
			intermediaryvbox.setVisible(false);
			intermediaryvbox.setManaged(false);
			busaddrtp.setVisible(true);
			busaddrtp.setManaged(true);
			return;
		}
		
		String abn = profile.getAgentABN();
		
		if (abn == null || abn.isEmpty()) {
			isagent = false;
			intermediaryvbox.setVisible(false);
			intermediaryvbox.setManaged(false);
			busaddrtp.setVisible(true);
			busaddrtp.setManaged(true);
			return;
		}
		
		//display agent details
		isagent = false;
		// With an agent ABN the intermediary section replaces the business address pane; each null
		// part of the profile (agent details, contact, either address) leaves its fields as they
		// were.
		intermediaryvbox.setVisible(true);
		intermediaryvbox.setManaged(true);
		busaddrtp.setVisible(false);
		busaddrtp.setManaged(false);
		
		AgentDetails ad = profile.getAgentDetails();
		if (ad != null) {
			TPARIntermediaryOrganisationName.setZalrotroElementValue(ad.getAgentLegalName());
		}
		
		// The ABN is written even when AgentDetails is absent, since it was already checked to be
		// non-empty.
		IntermediaryAustralianBusinessNumber.setZalrotroElementValue(profile.getAgentABN());
		
		ProfileElectronicContact pec = profile.getAgentElectronicContact();
		if (pec != null) {
			AgentContactName.setZalrotroElementValue(pec.getPersonUnstructuredNameFullNameT());
			AgentTelephoneAreaC.setZalrotroElementValue(pec.getTelephoneAreaC());
			AgentTelephoneMinimalN.setZalrotroElementValue(pec.getTelephoneMinimalN());
			AgentElectronicMailAddressT.setZalrotroElementValue(pec.getElectronicMailAddressT());
		}
		
		TFND0004AddressDetailsBusiness addr = profile.getAgentBusinessAddress();
		if (addr != null) {
			AgentBUSLine1T.setZalrotroElementValue(addr.getLine1T());
			AgentBUSLine2T.setZalrotroElementValue(addr.getLine2T());
			AgentBUSLocalityNameT.setZalrotroElementValue(addr.getLocalityNameT());
			AgentBUSStateOrTerritoryC.setZalrotroElementValue(addr.getStateOrTerritoryC());
			AgentBUSPostcodeT.setZalrotroElementValue(addr.getPostcodeT());
			AgentBUSCountryC.setZalrotroElementValue(addr.getCountryC());
		}
		
		addr = profile.getAgentPostalAddress();
		if (addr != null) {
			AgentPOSLine1T.setZalrotroElementValue(addr.getLine1T());
			AgentPOSLine2T.setZalrotroElementValue(addr.getLine2T());
			AgentPOSLocalityNameT.setZalrotroElementValue(addr.getLocalityNameT());
			AgentPOSStateOrTerritoryC.setZalrotroElementValue(addr.getStateOrTerritoryC());
			AgentPOSPostcodeT.setZalrotroElementValue(addr.getPostcodeT());
			AgentPOSCountryC.setZalrotroElementValue(addr.getCountryC());
		}
	}
	
	@Override
	public void displayPageE() throws Exception {
		super.displayPageE();
		
		//make sure we have scene controller
		if (sceneController == null) {
			throw new Exception("Scene controller is required");
		}
		
		//display the user name
		usersName.setText(sceneController.getFASIdentityFullName());
		
		//get business global
		if (business == null) {
			// A missing business only changes the link text; the page still loads.
			businessName.setText("Business master file info is missing");
		} else {
			businessName.setText(business.getBusinessPreferredName());
		}
		
		//params are required
		if (params == null) {
			// Missing params throw here, whereas loadZalrotroTrnXBRL only clears the cached TPAR
			// in that case.
			throw new Exception("Error, no counterparty super contribution selected");
		}
		
		//now use the loaded data to populate the form
		displayZalrotroTrnXBRL();
		
		// Nothing more to do when no TPAR was loaded; displayZalrotroTrnXBRL has already thrown in
		// that case.
		if (tparNumber == null || tparNumber.isEmpty() || zalrotroTrnXBRL == null) {
			return;
		}
		
		// This check reads the first transaction of the business, while displayZalrotroTrnXBRL
		// looked the transaction up by tparNumber.
		Business b = zalrotroTrnXBRL.getBusiness();
		if (b == null) {
			return;
		}
		
		Transaction t = b.getTransaction(0);
		if (t == null) {
			return;
		}
		
		TPAR tpar = t.getTPAR();
		String status = tpar.getTPARStatus();
		if (status != null && status.equals("lodge_complete")) {
			return;
		}
		
		// Agent details come from the scene controller's identity profile, not from the TPAR, so
		// they are refilled each time a TPAR that is not lodge_complete is opened.
		Profile profile = sceneController.getFASIdentityProfile();
		setProfile(profile);
	}
	
	protected void loadZalrotroTrnXBRL() {
		// Without params or a tparNumber the cached TPAR is cleared, so displayZalrotroTrnXBRL
		// throws instead of showing data from an earlier load.
		if (params == null) {
			zalrotroTrnXBRL = null;
			tparNumber = null;
			return;
		}
	
		//get id from params
		tparNumber = params.get("tparNumber");
		if (tparNumber == null || tparNumber.isEmpty()) {
			zalrotroTrnXBRL = null;
			return;
		}
		//get TPAR from server
		ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
		// When the server call fails, zalrotroTrnXBRL keeps its previous value, which is null on the
		// first load, and displayZalrotroTrnXBRL then reports "No data".
		try {
			zalrotroTrnXBRL = zalrotroAPI.getTPAR(tparNumber);
		} catch (Exception e) {
			//just log the error
			e.printStackTrace();
		}
	}
	
	protected void displayZalrotroTrnXBRL() throws Exception {
		// Works through the pane's form controller, which is cleared before any validation, so a
		// failed load leaves an empty form rather than the previous TPAR.
		ZalrotroController gc = null;
		ZalrotroPane gp = getZalrotroPane();
		if (gp != null) {
			gc =  gp.getZalrotroController();
		}
		if (gc == null) {
			throw new Exception("No controller");
		}

		//clear existing data
		gc.clearZalrotroXBRL();
		
		// Each missing level (identifier, document, business, transaction, TPAR) throws; from the
		// business level down the save and unlodge buttons are disabled before the throw.
		if (tparNumber == null || tparNumber.isEmpty()) {
			throw new Exception("No data, identifier not set");
		}
		
		if (zalrotroTrnXBRL == null) {
			throw new Exception("No data");
		}
		Business b = zalrotroTrnXBRL.getBusiness();
		if (b == null) {
			savebutton.disableProperty().set(true);
			unlodgebutton.disableProperty().set(true);
			throw new Exception("No data");
		}
		// The transaction is looked up by tparNumber, not by position, so the requested TPAR is
		// shown even if other transactions come back with it.
		Transaction sct = b.getTPARTransaction(tparNumber);
		if (sct == null) {
			savebutton.disableProperty().set(true);
			unlodgebutton.disableProperty().set(true);
			throw new Exception("No data");
		}
		TPAR tpar = sct.getTPAR();
		if (tpar == null) {
			savebutton.disableProperty().set(true);
			unlodgebutton.disableProperty().set(true);
			throw new Exception("No data");
		}
		
		// The TPAR is written into a fresh DOM document and handed to the form controller, which
		// populates the form from that document's root element.
		Document doc = dBuilder.newDocument();
		tpar.appendToElement(doc);
		
		//import document into gui
		gc.loadZalrotroXBRL(doc, doc.getDocumentElement());
		
		String status = tpar.getTPARStatus();
		//only allow editing while the TPAR is in created state
		if (status == null || status.equals("created")) {
			// A null status is handled like created, so it is editable too.
			gc.enableZalrotroXBRL();
			savebutton.disableProperty().set(false);
			unlodgebutton.disableProperty().set(true);
			//make sure date time is correct
			TPARDateTime.setDateTimeToNow();
			//set the financial year from the end date
			LocalDate ld = TPAREndDate.getLocalDate();
			if (ld != null) {
				// The financial year is the calendar year of the end date, as a string: an end
				// date in year Y gives "Y"; with no end date the field is left unchanged.
				ReportTargetFinancialYear.setZalrotroElementValue("" + ld.getYear());
			}
			//display the following payer related defaults
			ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
			// A non-null master file overwrites the payer values that came from the loaded TPAR; a
			// null one leaves them as loaded.
			BusinessMasterFile bmf = zalrotroAPI.getBusinessMasterFile();
			if (bmf != null) {
				PayerLegalOrganisationNameT.setZalrotroElementValue(bmf.getBusinessLegalName());
				PayerTradingOrganisationNameT.setZalrotroElementValue(bmf.getBusinessTradingName());
				IdentifiersAustralianBusinessNumberIdentifier.setZalrotroElementValue(bmf.getBusinessABN());
				OrganisationDetailsOrganisationBranchCode.setZalrotroElementValue(bmf.getBusinessABNBranch());
				// The master file's postal address fills the plain address fields, and its
				// business address fills the Bus-prefixed ones.
				TFND0004AddressDetailsBusiness addr = bmf.getBusinessPostalAddress();
				if (addr != null) {
					Line1T.setZalrotroElementValue(addr.getLine1T());
					Line2T.setZalrotroElementValue(addr.getLine2T());
					LocalityNameT.setZalrotroElementValue(addr.getLocalityNameT());
					StateOrTerritoryC.setZalrotroElementValue(addr.getStateOrTerritoryC());
					PostcodeT.setZalrotroElementValue(addr.getPostcodeT());
					CountryC.setZalrotroElementValue(addr.getCountryC());
				}
				addr = bmf.getBusinessBusinessAddress();
				if (addr != null) {
					BusLine1T.setZalrotroElementValue(addr.getLine1T());
					BusLine2T.setZalrotroElementValue(addr.getLine2T());
					BusLocalityNameT.setZalrotroElementValue(addr.getLocalityNameT());
					BusStateOrTerritoryC.setZalrotroElementValue(addr.getStateOrTerritoryC());
					BusPostcodeT.setZalrotroElementValue(addr.getPostcodeT());
					BusCountryC.setZalrotroElementValue(addr.getCountryC());
				}
				
				TFND0004ElectronicContact ec = bmf.getBusinessElectronicContact();
				if (ec != null) {
					ContactName.setZalrotroElementValue(ec.getPersonUnstructuredNameFullNameT());
					TelephoneAreaC.setZalrotroElementValue(ec.getTelephoneAreaC());
					TelephoneMinimalN.setZalrotroElementValue(ec.getTelephoneMinimalN());
					ElectronicMailAddressT.setZalrotroElementValue(ec.getElectronicMailAddressT());
				}
			}
		} else {
			// Any other status, such as lodge_complete, locks the form and leaves unlodge as the
			// only enabled button of the two.
			gc.disableZalrotroXBRL();
			savebutton.disableProperty().set(true);
			unlodgebutton.disableProperty().set(false);
		}
	}
	
	@Override
	public void loadPage(FAS3Desktop.SceneController sceneController, Map<String,String> params) throws Exception {
		// The base loadPage runs first so this.sceneController and params are set before they are
		// read.
		super.loadPage(sceneController,params);
		
		//make sure we have scene controller
		if (this.sceneController == null) {
			throw new Exception("Scene controller is required");
		}
		
		//get reference to zalrotro api
		ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();
	
		//get globals from ZalrotroAPI
		business = zalrotroAPI.getBusiness();
		
		//load the TPAR identified by params
		loadZalrotroTrnXBRL();
	}
	
	/**
	 * Builds zalrotro / business / transaction / transactionLine and lets the form controller write
	 * its tpar element under the innermost element, where Transaction.getTPAR reads it.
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

		//1. create XML document
		Document resultDoc = dBuilder.newDocument();
		
		//constants
		String xmlnsuri = "http://www.zalrotro.com.au/";
		
		// All four wrapper elements use the same namespace URI with the gx prefix, and each is
		// appended inside the previous one.
		Element xbrlEl = resultDoc.createElementNS(xmlnsuri,"gx:zalrotro");
		resultDoc.appendChild(xbrlEl);
		
		Element businessEl = resultDoc.createElementNS(xmlnsuri, "gx:business");
		xbrlEl.appendChild(businessEl);
		
		Element transactionEl = resultDoc.createElementNS(xmlnsuri, "gx:transaction");
		businessEl.appendChild(transactionEl);
		
		Element transactionLineEl = resultDoc.createElementNS(xmlnsuri, "gx:transactionLine");
		transactionEl.appendChild(transactionLineEl);
		
		gc.buildZalrotroXBRL(resultDoc,transactionLineEl);
		
		return resultDoc;
	}
	
	/**
	 * Turns the form into a ZalrotroTrnXBRL. The first transaction gets tparNumber, and status when
	 * it is not null. A null status keeps whatever the form produced.
	 */
	protected ZalrotroTrnXBRL buildTPAR(String status) throws Exception {
		
		sceneController.getZalrotroAPI();
		
		//build the document
		Document saveDoc = buildZalrotroXBRL();
		
		//create zalrotro TPAR object
		ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
		
		//load from document
		gx.loadDocumentElement(saveDoc, saveDoc.getDocumentElement());
		
		// Without a tparNumber the form result is returned as built, with neither number nor
		// status stamped.
		if (tparNumber == null || tparNumber.isEmpty()) {
			return gx;
		}
		
		Business b = gx.getBusiness();
		if (b == null) {
			return gx;
		}
		// Only the first transaction is stamped, matching the single transaction element that
		// buildZalrotroXBRL creates.
		Transaction t = b.getTransaction(0);
		if (t == null) {
			return gx;
		}
		TPAR sc = t.getTPAR();
		if (sc != null) {
			sc.setTPARNumber(tparNumber);
		}
		
		if (status != null) {
			sc.setTPARStatus(status);
		}
		
		return gx;
		
	}
	
	@FXML
	protected void saveTPAR() {
		// Building reads the form, so it runs here on the FX thread; only the server call moves to
		// the worker thread.
		handleUpdate("Saving...");
		
		try {
			
			ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
			
			//build document
			ZalrotroTrnXBRL gx = buildTPAR(null);
			
			//execute the save in a background thread, this can take a while
		    new Thread(() -> {
				// The reply replaces zalrotroTrnXBRL before redisplay, so the form shows the
				// server's copy rather than the local build; a null status keeps whatever status
				// the form held.
				try {
					
					//save TPAR object
					zalrotroTrnXBRL = zalrotroAPI.saveTPAR(gx);
					
					//now back to fx thread, display TPAR object
					Platform.runLater(() -> {
						try {
							displayZalrotroTrnXBRL();
							handleSuccess("Saved");
						} catch (Exception e2) {
							handleError(e2);
						}
					});
					
				} catch (Exception e1) {
					handleError(e1);
				}
		    }).start();
		   
		} catch (Exception e) {
			handleError(e);
		}
	}
	
	//this will get called in fx thread
	protected void saveTPARLodgeFilePart2() throws Exception {
		
		// file is declared outside the try so the catch can delete a partly written file.
		File file = null;
		
		try {
		
			ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
			
			// The TPAR is taken from zalrotroTrnXBRL as refreshed by the save, not from the form,
			// and is found by tparNumber.
			if (zalrotroTrnXBRL == null) {
				throw new Exception("No data");
			}
			
			Business b = zalrotroTrnXBRL.getBusiness();
			if (b == null) {
				throw new Exception("No data");
			}
			
			Transaction sct = b.getTPARTransaction(tparNumber);
			if (sct == null) {
				throw new Exception("No data");
			}
			
			TPAR tpar = sct.getTPAR();
			if (tpar == null) {
				throw new Exception("No data");
			}
			
			//create date time formatter
			DateTimeFormatter f = DateTimeFormatter.ofPattern("ddMMuuuu");
			
			//name of file
			String saveFileName = "TPAR.txt";
			
			//open the file to write the lodgement to
			file = sceneController.writeOpenOtherFile(saveFileName);
			
			//format the document
			Writer w = null;
			
			// Counts every record, the file-total record included; no line separators are written,
			// so records follow one another directly and each is exactly 996 characters.
			int recordcount = 0;
			
			try {
				// The inner finally closes the writer on success and on failure before the outer
				// catch tries to delete the file.
				w = new BufferedWriter(new FileWriter(file));
				
				//opening record
				w.write("996IDENTREGISTER1");
				// First record: 17-character tag, 11-digit ABN, one environment letter, 8-digit
				// end date as day, month, four-digit year, the 13-character format identifier and
				// 946 spaces: 17 + 11 + 1 + 8 + 13 + 946 = 996.
				++recordcount;
				
				//lodging agent ABN, or business ABN when there is no agent
				TPARIntermediary agent = tpar.getTPARIntermediary();
				// The intermediary counts as the lodging agent only when it has a non-empty ABN;
				// otherwise agent becomes null and every later agent-or-payer choice uses the
				// payer's details.
				if (agent != null) {
					String abn = agent.getIntermediaryAustralianBusinessNumber();
					if (abn == null || abn.isEmpty()) {
						agent = null;
					}
				}
				if (agent != null) {
					// ABNs are left-padded with zeros to 11 characters; a longer value makes
					// writePad throw with the field description in the message.
					writePad(w,11,true,'0',agent.getIntermediaryAustralianBusinessNumber(),"Agent ABN");
				} else {
					writePad(w,11,true,'0',tpar.getIdentifiersAustralianBusinessNumberIdentifier(),"Business ABN");
				}
				
				//EDI indicator P for production, T for test
				String env = "prod";
				if (env != null && env.equals("prod")) {
					w.write("P");
				} else {
					w.write("T");
				}
				
				//period
				writePad(w,8,true,'0',f.format(tpar.getTPAREndDateAsDate()),"End date");
				
				//TPAR file format identifier
				w.write("PCMFPAIVV02.0");
				
				//filler
				writePad(w,946,false,null,null,"Pad");
				
				//organisation
				w.write("996IDENTREGISTER2");
				// Second record: 17 + 200 name + 38 contact + 15 telephone + 15 facsimile + 16
				// reference + 695 spaces = 996. Here the electronic contact is required for agent
				// and payer alike.
				++recordcount;
				if (agent != null) {
					writePad(w,200,false,null,agent.getTPARIntermediaryOrganisationName(),"Agent organisation name");
					TPARElectronicContact ec = agent.getTPARElectronicContact();
					if (ec == null) {
						throw new Exception("Error, agent electronic contact details are required");
					}
					writePad(w,38,false,null,ec.getContactName(),"Agent contact name");
					writePad(w,15,false,null,ec.getFullTelephoneNumber(),"Agent telephone number");
					writePad(w,15,false,null,ec.getFullFacsimileNumber(),"Agent facsimile number");
				} else {
					writePad(w,200,false,null,tpar.getPayerLegalOrganisationNameT(),"Payer legal name");
					TPARElectronicContact ec = tpar.getPayerElectronicContact();
					if (ec == null) {
						throw new Exception("Error, business electronic contact details are required");
					}
					writePad(w,38,false,null,ec.getContactName(),"Payer contact name");
					writePad(w,15,false,null,ec.getFullTelephoneNumber(),"Payer telephone number");
					writePad(w,15,false,null,ec.getFullFacsimileNumber(),"Payer facsimile number");
				}
				writePad(w,16,false,null,tpar.getSenderFileReference(),"Sender file reference");
				//fill the rest of the record with spaces
				writePad(w,695,false,null,null,"Pad");
				
				
				//addresses
				w.write("996IDENTREGISTER3");
				// Third record: two 130-character address blocks (38 + 38 + 27 + 3 + 4 + 20), a
				// 76-character email and 643 spaces: 17 + 130 + 130 + 76 + 643 = 996.
				++recordcount;
				if (agent != null) {
					TFND0004AddressDetailsBusiness addr = agent.getTPARIntermediaryBUSAddressDetails();
					if (addr == null) {
						throw new Exception("Error, agent business address is required");
					}
					
					//business address
					writePad(w,38,false,null,addr.getLine1T(),"Agent business address line 1");
					writePad(w,38,false,null,addr.getLine2T(),"Agent business address line 2");
					writePad(w,27,false,null,addr.getLocalityNameT(),"Agent business address locality");
					writePad(w,3,false,null,addr.getStateOrTerritoryC(),"Agent business address state");
					String cc = addr.getCountryC();
					// A country code other than au writes postcode 9999 and the country name cut
					// to 20 characters; a null code is handled as Australia and uses the real
					// postcode, which must fit in 4 characters.
					if (cc != null && !cc.equals("au")) {
						writePad(w,4,true,'0',"9999","Agent business address postcode");
						String str = addr.getCountryName(addr.getCountryC());
						if (str != null && str.length() > 20) {
							str = str.substring(0, 20);
						}
						writePad(w,20,false,null,str,"Agent business address country");
					} else {
						writePad(w,4,true,'0',addr.getPostcodeT(),"Agent business address postcode");
						writePad(w,20,false,null,"Australia","Agent business address country");
					}
				
					//postal address
					addr = agent.getTPARIntermediaryPOSAddressDetails();
					if (addr == null) {
						throw new Exception("Error, agent postal address is required");
					}
					writePad(w,38,false,null,addr.getLine1T(),"Agent postal address line 1");
					writePad(w,38,false,null,addr.getLine2T(),"Agent postal address line 2");
					writePad(w,27,false,null,addr.getLocalityNameT(),"Agent postal address locality");
					writePad(w,3,false,null,addr.getStateOrTerritoryC(),"Agent postal address state");
					cc = addr.getCountryC();
					if (cc != null && !cc.equals("au")) {
						writePad(w,4,true,'0',"9999","Agent postal address postcode");
						String str = addr.getCountryName(addr.getCountryC());
						if (str != null && str.length() > 20) {
							str = str.substring(0, 20);
						}
						writePad(w,20,false,null,str,"Agent postal address country");
					} else {
						writePad(w,4,true,'0',addr.getPostcodeT(),"Agent postal address postcode");
						writePad(w,20,false,null,"Australia","Agent postal address country");
					}
					
					//electronic contact
					TPARElectronicContact ec = agent.getTPARElectronicContact();
					if (ec == null) {
						throw new Exception("Error, agent electronic contact details are required");
					}
					writePad(w,76,false,null,ec.getElectronicMailAddressT(),"Agent email address");
				} else {
					TFND0004AddressDetailsBusiness addr = tpar.getPayerBusinessAddressDetails();
					if (addr == null) {
						throw new Exception("Error, payer business address is required for self lodge");
					}
					
					//business address
					writePad(w,38,false,null,addr.getLine1T(),"Payer business address line 1");
					writePad(w,38,false,null,addr.getLine2T(),"Payer business address line 2");
					writePad(w,27,false,null,addr.getLocalityNameT(),"Payer business address locality");
					writePad(w,3,false,null,addr.getStateOrTerritoryC(),"Payer business address state");
					String cc = addr.getCountryC();
					if (cc != null && !cc.equals("au")) {
						writePad(w,4,true,'0',"9999","Payer business address postcode");
						String str = addr.getCountryName(addr.getCountryC());
						if (str != null && str.length() > 20) {
							str = str.substring(0, 20);
						}
						writePad(w,20,false,null,str,"Payer business address country");
					} else {
						writePad(w,4,true,'0',addr.getPostcodeT(),"Payer business address postcode");
						writePad(w,20,false,null,"Australia","Payer business address country");
					}
					
					//postal address
					writePad(w,38,false,null,null,"Payer postal address line 1");
					writePad(w,38,false,null,null,"Payer postal address line 2");
					writePad(w,27,false,null,null,"Payer postal address locality");
					writePad(w,3,false,null,null,"Payer postal address state");
					writePad(w,4,true,'0',"0000","Payer postal address postcode");
					writePad(w,20,false,null,null,"Payer postal address country");
				
					//electronic contact
					TPARElectronicContact ec = tpar.getPayerElectronicContact();
					if (ec == null) {
						writePad(w,76,false,null,null,"Payer email address");
					} else {
						writePad(w,76,false,null,ec.getElectronicMailAddressT(),"Payer email address");
					}
				}
				
				//fill the rest of the record with spaces
				writePad(w,643,false,null,null,"Pad");
				
				
				//identity
				w.write("996IDENTITY");
				// Identity record: 11-character tag, ABN 11, branch 3, year 4, two 200-character
				// names, a 130-character address block, 38 + 15 + 15 + 76 contact fields and 293
				// spaces: 11 + 11 + 3 + 4 + 400 + 130 + 144 + 293 = 996.
				++recordcount;
				writePad(w,11,true,'0',tpar.getIdentifiersAustralianBusinessNumberIdentifier(),"Payer ABN");
				// Branch code and year are zero-padded on the left, so a branch of "1" becomes
				// "001".
				writePad(w,3,true,'0',tpar.getOrganisationDetailsOrganisationBranchCode(),"Payer ABN branch code");
				writePad(w,4,true,'0',tpar.getReportTargetFinancialYear(),"Financial year");
				writePad(w,200,false,null,tpar.getPayerLegalOrganisationNameT(),"Payer legal name");
				writePad(w,200,false,null,tpar.getPayerTradingOrganisationNameT(),"Payer trading name");
				//payer address
				TFND0004AddressDetailsBusiness addr = tpar.getPayerAddressDetails();
				// The payer address is required here, while missing contact details below fall
				// back to blank fields.
				if (addr == null) {
					throw new Exception("Error, payer postal address is required");	
				}
				writePad(w,38,false,null,addr.getLine1T(),"Payer address line 1");
				writePad(w,38,false,null,addr.getLine2T(),"Payer address line 2");
				writePad(w,27,false,null,addr.getLocalityNameT(),"Payer address locality");
				writePad(w,3,false,null,addr.getStateOrTerritoryC(),"Payer address state");
				String cc = addr.getCountryC();
				if (cc != null && !cc.equals("au")) {
					writePad(w,4,true,'0',"9999","Payer address postcode");
					String str = addr.getCountryName(addr.getCountryC());
					if (str != null && str.length() > 20) {
						str = str.substring(0, 20);
					}
					writePad(w,20,false,null,str,"Payer address country");
				} else {
					writePad(w,4,true,'0',addr.getPostcodeT(),"Payer address postcode");
					writePad(w,20,false,null,"Australia","Payer address country");
				}
				//contact details
				TPARElectronicContact ec = tpar.getPayerElectronicContact();
				if (ec == null) {
					writePad(w,38,false,null,null,"Payer contact name");
					writePad(w,15,false,null,null,"Payer contact telephone number");
					writePad(w,15,false,null,null,"Payer contact facsimile name");
					writePad(w,76,false,null,null,"Payer email address");
				} else {
					writePad(w,38,false,null,ec.getContactName(),"Payer contact name");
					writePad(w,15,false,null,ec.getFullTelephoneNumber(),"Payer contact telephone number");
					writePad(w,15,false,null,ec.getFullFacsimileNumber(),"Payer contact facsimile name");
					writePad(w,76,false,null,ec.getElectronicMailAddressT(),"Payer email address");
				}
				
				//fill the rest of the record with spaces
				writePad(w,293,false,null,null,"Pad");
				
				//software
				w.write("996SOFTWARE");
				
				// Software record: 11-character tag, an 80-character product description and 905
				// spaces.
				++recordcount;
				
				//product type is made of type, company name, product name and version
				String coyname = "Sample Ledger Pty Ltd";
				String prodname = "www.ledger.example";
				String version = "3.0.39";
				String commercial = "COMMERCIAL";
				//+3 for separating spaces
				int prodlen = 80 - commercial.length() - coyname.length() - version.length() - 3;
				String prodtype = null;
				if (prodlen > 0) {
					if (prodlen > prodname.length()) {
						prodlen = prodname.length();
					}
					prodtype = commercial + " " + coyname + " " + prodname.substring(0, prodlen) + " " + version;
				} else {
					prodtype = commercial + " " + coyname + " " + version;
				}
				if (prodtype.length() > 80) {
					prodtype = prodtype.substring(0, 80);
				}
				
				writePad(w,80,false,null,prodtype,"Software product type");
				
				
				//fill the rest of the record with spaces
				writePad(w,905,false,null,null,"Pad");
				
				
				
				//counterparty
				ArrayList<Transaction> payeetrns = new ArrayList<Transaction>();
				//need all counterparty TPARs for this TPAR
				String tparNumber = tpar.getTPARNumber();
				// This local shadows the field and holds the number read from the TPAR itself; the
				// server list is filtered again so only transactions carrying exactly this number
				// become payee records, and those with a null number are skipped.
				ZalrotroTrnXBRL ctparsx = zalrotroAPI.getCounterpartyTPARTransactionList(tparNumber);
				for (Transaction t : ctparsx.getTransactionArrayList()) {
					if (t.getTPARNumber() != null &&
							t.getTPARNumber().equals(tparNumber)) {
						payeetrns.add(t); 
					}
				}
			
				// A payee that fails partway may leave a partial record in the writer, but the
				// first failure is rethrown after the loop and the outer catch then deletes the
				// file.
				Exception firste = null;
				CounterpartyTPAR firstErrorCT = null;
				
				for (Transaction pt : payeetrns) {
					CounterpartyTPAR ct = pt.getCounterpartyTPAR();
					
					//collect errors, the first one is reported at the end
					try {
					
						w.write("996DPAIVS");
						// Payee record: 9 + 11 + 30 + 15 + 15 + 200 + 200 + 130 address + 15 phone
						// + 6 BSB + 9 account + 33 for three amounts + 1 type + 8 date + 200
						// program + 76 email + 1 + 1 + 36 spaces = 996.
						++recordcount;
						
						writePad(w,11,true,'0',ct.getPayeeIdentifiersAustralianBusinessNumberIdentifier(),"Payee ABN");
						writePad(w,30,false,null,ct.getFamilyNameT(),"Payee family name");
						writePad(w,15,false,null,ct.getGivenNameT(),"Payee given name");
						writePad(w,15,false,null,ct.getOtherGivenNameT(),"Payee other given name");
						writePad(w,200,false,null,ct.getPayeeLegalOrganisationName(),"Payee organisation legal name");
						writePad(w,200,false,null,ct.getPayeeTradingOrganisationName(),"Payee organisation trading name");
				
						Address ctaddr = ct.getAddressDetails();
						if (ctaddr != null) {
							writePad(w,38,false,null,ctaddr.getAddressLine1(),"Payee address line 1");
							writePad(w,38,false,null,ctaddr.getAddressLine2(),"Payee address line 2");
							writePad(w,27,false,null,ctaddr.getAddressLocality(),"Payee suburb");
							writePad(w,3,false,null,ctaddr.getAddressState(),"Payee state");
							writePad(w,4,true,'0',ctaddr.getAddressPostcode(),"Payee postcode");
							writePad(w,20,false,null,ctaddr.getAddressCountry(),"Payee country");
						} else {
							writePad(w,38,false,null,null,"Payee address line 1");
							writePad(w,38,false,null,null,"Payee address line 2");
							writePad(w,27,false,null,null,"Payee suburb");
							writePad(w,3,false,null,null,"Payee state");
							// A missing address still writes a full 130-character blank block,
							// with the postcode zero-filled to 0000.
							writePad(w,4,true,'0',null,"Payee postcode");
							writePad(w,20,false,null,null,"Payee country");
						}
						
						TPARElectronicContact ctec = ct.getPayeeElectronicContact();
						if (ctec != null) {
							writePad(w,15,false,null,ctec.getFullTelephoneNumber(),"Payee telephone number");
						} else {
							writePad(w,15,false,null,null,"Payee telephone number");
						}
						
			
						writePad(w,6,true,'0',ct.getPayeeFinancialInstitutionAccountBankStateBranchNumber(),"Payee bank account BSB");	
						writePad(w,9,true,'0',ct.getPayeeFinancialInstitutionAccountNumber(),"Payee bank account number");		
						// Amounts go in exactly as the getters return them, zero-padded on the
						// left to 11 characters; writePad does no number formatting.
						writePad(w,11,true,'0',ct.getPayeeIncomeBusinessPaymentGrossAmount(),"Payee gross amount");
						writePad(w,11,true,'0',ct.getPayeeIncomeTaxPayAsYouGoWithholdingTaxWithheldAmount(),"Payee tax amount");
						writePad(w,11,true,'0',ct.getPayeeGoodsAndServicesTaxLiabilityAmount(),"Payee gst amount");
						
						//single character code
						writePad(w,1,false,null,ct.getPayeePaymentType(),"Payee payment type");
						
						LocalDate dop = ct.getPayeeDateOfGrantPaymentAsDate();
						if (dop == null) {
							// A missing grant date becomes eight zeros.
							writePad(w,8,true,'0',null,"Payee date of grant payment");
						} else {
							writePad(w,8,true,'0',f.format(dop),"Payee date of grant payment");
							
						}
						writePad(w,200,false,null,ct.getPayeeNameOfGrantProgram(),"Payee name of grant program");	
						
						if (ctec != null) {
							writePad(w,76,false,null,ctec.getElectronicMailAddressT(),"Payee email address");
						} else {
							writePad(w,76,false,null,null,"Payee email address");
						}
						
						//convert true/false to Y/N
						String stm = ct.getPayeeStatementByASupplier();
						// "true" maps to Y and "false" to N; null is written as a space, and any
						// other value passes through unchanged, so one longer than a single
						// character throws.
						if (stm != null && stm.equals("true")) {
							stm = "Y";
						} else if (stm != null && stm.equals("false")) {
							stm = "N";
						}
						// can be blank
						writePad(w,1,false,null,stm,"Payee statement by a supplier");
						
						//'A' Amendment or 'O' Original report
						String amend = ct.getPayeeReportAmendmentIndicator();
						// Same mapping with A for "true" and O for "false"; null is written as a
						// space.
						if (amend != null && amend.equals("true")) {
							amend = "A";
						} else if (amend != null && amend.equals("false")) {
							amend = "O";
						}
						writePad(w,1,false,null,amend,"Payee amendment indicator");
			
						//fill the rest of the record with spaces
						writePad(w,36,false,null,null,"Pad");
					
					} catch (Exception e) {
						e.printStackTrace();
						//mark the ct as having an error
						ct.setErrorMessage(e.getMessage());
						//throw the exception only at the end, so
						//that we can continue with the other records and
						//show the user which ones have an error
						if (firste == null) {
							firste = e;
							firstErrorCT = ct;
						}
					}
				}

				//now it is time to throw the first error that we found
				if (firste != null) {
					// The rethrown message names the first failing payee; every payee that failed
					// also carries its own error message, set in the catch above.
					if (firstErrorCT != null) {
						throw new Exception(
							"Formatting error on counterparty, " 
							+ firstErrorCT.getAnyPayeeName()
							+ " - " + firste.getMessage());
					} else {
						throw firste;
					}
				}
					
				//file total record
				w.write("996FILE-TOTAL");
				
				// The count includes this record: with two payees it is 3 register + 1 identity +
				// 1 software + 2 payee + 1 total = 8, written as 00000008. The record is then 13 +
				// 8 + 975 = 996.
				++recordcount;
				writePad(w,8,true,'0',recordcount+"",
						"Number of records");
				
				writePad(w,975,false,null,null,null);	
				
			} finally {
				if (w != null) {
					w.close();
				}
			}
		} catch (Exception e) {
			// On any failure the error is shown, the partly written file is deleted and the
			// exception is rethrown to the runLater block in saveTPARLodgeFile, which handles it
			// as well.
			handleError(e);
			
			//if we error then we will want to delete the file
			try {
				if (file != null) {
					Files.delete(file.toPath());
				}
			} catch (Exception ee) {
				handleError(ee);
			}
			
			throw e;
		}
	}

	@FXML
	protected void saveTPARLodgeFile() {
		try {
		
			ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
				
			// The status comes from the on-screen combo: anything but lodge_complete is first
			// saved as lodge_complete, while a TPAR that is already complete skips the save and
			// writes the file from the copy already loaded.
			String status = TPARStatus.getZalrotroElementValue();
			
			ZalrotroTrnXBRL gx = null;
			
			if (status == null || !status.equals("lodge_complete")) {
				gx = buildTPAR("lodge_complete");
			}
	
			//execute the save in a background thread, this can take a while
			ZalrotroTrnXBRL fgx = gx;
			new Thread(() -> {
				try {
					
					//if we need to set the status to
					//lodge complete, do so now
					if (status == null || !status.equals("lodge_complete")) {
						//save TPAR object
						zalrotroTrnXBRL = zalrotroAPI.saveTPAR(fgx);
					}
					
					//now back to fx thread, display TPAR object and write the file
					Platform.runLater(() -> {
						try {
							// Display comes first so the form shows the saved state, which is
							// read-only once lodge_complete. The file is then written from the
							// refreshed zalrotroTrnXBRL.
							displayZalrotroTrnXBRL();
							saveTPARLodgeFilePart2();
							handleSuccess("Saved");
						} catch (Exception e2) {
							handleError(e2);
						}
					});
					
				} catch (Exception e1) {
					handleError(e1);
				}
			}).start();
		   
		} catch (Exception e) {
			handleError(e);
		}
	}
	
	//pads left or right, also checks that data will fit into available space
	protected void writePad(Writer w, int length, boolean padleft, Character padchar, String value, String desc) throws Exception {
		
		// Makes value exactly length characters, with padding before it when padleft is true and
		// after it otherwise. For length 11, padleft, '0' and "12345" it writes "00000012345"; a
		// null value writes length pad characters; a value longer than length throws with desc in
		// the message.
		int vallen = 0;
		
		if (value != null) {
			
			vallen = value.length();
			//if the value passed in, will not fit into the length that we have for outputting to file
			//then we have to throw an exception and let them know
			if (vallen > length) {
				throw new Exception("Error, " + desc + " is too long, max length = " + length 
						+ ", value length = " + vallen);
			}
		}
		
		if (value == null) {
			value = "";
		}

		//if length remaining is > 0, then we have to append or prepend some
		//character depending on padleft
		if (vallen < length) {
			
			//note defaults to space char if not set
			if (padchar == null) {
				// A null padchar means spaces, which every text field here uses.
				padchar = ' ';
			}
			
			//make sure padding char is replaced by the correct pad character
			String append = CharBuffer.allocate(length-vallen).toString().replace('\0',padchar);
			
			if (padleft == true) {
				value = append + value;
			} else {
				value = value + append;
			}
		}
		
		//write padded value
		w.write(value);
	}

	@FXML
	protected void unlodge() {
		// Saving with status created makes displayZalrotroTrnXBRL treat the TPAR as editable
		// again, so save is re-enabled and unlodge disabled once the reply is shown.
		handleUpdate("Saving...");
		
		try {
			
			ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
			
			//build document
			ZalrotroTrnXBRL gx = buildTPAR("created");
			
			//execute the save in a background thread, this can take a while
		    new Thread(() -> {
				try {
					
					//save TPAR object
					zalrotroTrnXBRL = zalrotroAPI.saveTPAR(gx);
					
					//now back to fx thread, display TPAR object
					Platform.runLater(() -> {
						try {
							displayZalrotroTrnXBRL();
							handleSuccess("Saved");
						} catch (Exception e2) {
							handleError(e2);
						}
					});
					
				} catch (Exception e1) {
					handleError(e1);
				}
		    }).start();
		   
		} catch (Exception e) {
			handleError(e);
		}
	}
}
