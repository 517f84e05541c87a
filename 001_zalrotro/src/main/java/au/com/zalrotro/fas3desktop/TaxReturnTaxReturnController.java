/*
 * Drives the JavaFX page that edits one tax return. loadPage fetches the business, then loads
 * either a saved return by number or a new blank document, and displayPageE shows the header
 * fields and, through displayTaxReturnE, the main form editor chosen by the taxReturnType key. The
 * shown schedule's model is kept in scheduleElement and its editor in schedulePlaceholder.
 * setUpLinks rebuilds a row with a label or hyperlink per schedule plus an add-schedule combo, and
 * each hyperlink first calls parkSchedule to write the current editor's XBRL back into its model
 * before another displayScheduleE overload replaces the editor. Header edits reach the editor held
 * in zalrotroSchedule through updateSchedule. Save, delete-schedule, prelodge and lodge park the
 * schedule, copy header values onto the first tax return and send the whole document to
 * ZalrotroAPI; a lodge_complete status blocks changes, and an in-progress status makes the page
 * poll every 20 seconds until it changes.
 */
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
import au.com.zalrotro.trn.CGLS0006;
import au.com.zalrotro.trn.CGNFT0002;
import au.com.zalrotro.trn.CGTS0006;
import au.com.zalrotro.trn.CTR0009;
import au.com.zalrotro.trn.CTR0010;
import au.com.zalrotro.trn.CTR0011;
import au.com.zalrotro.trn.CTR0012;
import au.com.zalrotro.trn.CTR0013;
import au.com.zalrotro.trn.DDCTNS0001;
import au.com.zalrotro.trn.DIDS0002;
import au.com.zalrotro.trn.DIS0003;
import au.com.zalrotro.trn.FTER0002;
import au.com.zalrotro.trn.FTER0003;
import au.com.zalrotro.trn.IDS0006;
import au.com.zalrotro.trn.IDS0007;
import au.com.zalrotro.trn.IDS0008;
import au.com.zalrotro.trn.IDS0009;
import au.com.zalrotro.trn.IDS0010;
import au.com.zalrotro.trn.IEE0003;
import au.com.zalrotro.trn.IEE0004;
import au.com.zalrotro.trn.IITR0005;
import au.com.zalrotro.trn.IITR0006;
import au.com.zalrotro.trn.IITR0007;
import au.com.zalrotro.trn.IITR0008;
import au.com.zalrotro.trn.IITR0009;
import au.com.zalrotro.trn.INCDTLS0001;
import au.com.zalrotro.trn.INCDTLS0002;
import au.com.zalrotro.trn.INCDTLS0003;
import au.com.zalrotro.trn.LS0006;
import au.com.zalrotro.trn.LSSC0002;
import au.com.zalrotro.trn.NRFI0002;
import au.com.zalrotro.trn.PSS0002;
import au.com.zalrotro.trn.PTR0007;
import au.com.zalrotro.trn.PTR0008;
import au.com.zalrotro.trn.PTR0009;
import au.com.zalrotro.trn.PTR0010;
import au.com.zalrotro.trn.RDTIS0003;
import au.com.zalrotro.trn.RDTIS0004;
import au.com.zalrotro.trn.RDTIS0005;
import au.com.zalrotro.trn.RNTLPRPTY0001;
import au.com.zalrotro.trn.RPTTAXPOS0001;
import au.com.zalrotro.trn.RS0002;
import au.com.zalrotro.trn.SMSF0008;
import au.com.zalrotro.trn.SMSF0009;
import au.com.zalrotro.trn.SMSF0010;
import au.com.zalrotro.trn.SMSF0011;
import au.com.zalrotro.trn.TRT0007;
import au.com.zalrotro.trn.TRT0008;
import au.com.zalrotro.trn.TRT0009;
import au.com.zalrotro.trn.TRT0010;
import au.com.zalrotro.trn.WRE0003;
import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import au.com.zalrotro.tr2018.TaxReturnCTR0009VBox;
import au.com.zalrotro.tr2018.TaxReturnIITR0005VBox;
import au.com.zalrotro.tr2019.TaxReturnCTR0010VBox;
import au.com.zalrotro.tr2019.TaxReturnIITR0006VBox;
import au.com.zalrotro.tr2020.TaxReturnCTR0011VBox;
import au.com.zalrotro.tr2020.TaxReturnIITR0007VBox;
import au.com.zalrotro.tr2021.TaxReturnCTR0012VBox;
import au.com.zalrotro.tr2022.TaxReturnCTR0013VBox;
import au.com.zalrotro.trn.EventItems;
import au.com.zalrotro.tr2018.TaxReturnPTR0007VBox;
import au.com.zalrotro.tr2018.TaxReturnSMSF0008VBox;
import au.com.zalrotro.tr2018.TaxReturnTRT0007VBox;
import au.com.zalrotro.tr2019.TaxReturnSMSF0009VBox;
import au.com.zalrotro.tr2020.TaxReturnPTR0008VBox;
import au.com.zalrotro.tr2020.TaxReturnTRT0008VBox;
import au.com.zalrotro.tr2021.TaxReturnIITR0008VBox;
import au.com.zalrotro.tr2021.TaxReturnPTR0009VBox;
import au.com.zalrotro.tr2021.TaxReturnTRT0009VBox;
import au.com.zalrotro.tr2022.TaxReturnIITR0009VBox;
import au.com.zalrotro.tr2022.TaxReturnPTR0010VBox;
import au.com.zalrotro.tr2022.TaxReturnTRT0010VBox;
import au.com.zalrotro.tr2018.TaxReturnCGNFT0002VBox;
import au.com.zalrotro.tr2018.TaxReturnCGTS0006VBox;
import au.com.zalrotro.tr2018.TaxReturnDIDS0002VBox;
import au.com.zalrotro.tr2018.TaxReturnDIS0003VBox;
import au.com.zalrotro.tr2018.TaxReturnFTER0002VBox;
import au.com.zalrotro.tr2018.TaxReturnIEE0003VBox;
import au.com.zalrotro.tr2018.TaxReturnNRFI0002VBox;
import au.com.zalrotro.tr2018.TaxReturnPSS0002VBox;
import au.com.zalrotro.tr2018.TaxReturnRS0002VBox;
import au.com.zalrotro.tr2020.TaxReturnRNTLPRPTY0001VBox;
import au.com.zalrotro.tr2020.TaxReturnSMSF0010VBox;
import au.com.zalrotro.tr2021.TaxReturnFTER0003VBox;
import au.com.zalrotro.tr2021.TaxReturnIEE0004VBox;
import au.com.zalrotro.tr2021.TaxReturnSMSF0011VBox;
import au.com.zalrotro.tr2018.TaxReturnCGLS0006VBox;
import au.com.zalrotro.tr2018.TaxReturnIDS0006VBox;
import au.com.zalrotro.tr2018.TaxReturnLS0006VBox;
import au.com.zalrotro.tr2018.TaxReturnRDTIS0003VBox;
import au.com.zalrotro.tr2018.TaxReturnWRE0003VBox;
import au.com.zalrotro.tr2019.TaxReturnDDCTNS0001VBox;
import au.com.zalrotro.tr2019.TaxReturnIDS0007VBox;
import au.com.zalrotro.tr2019.TaxReturnRPTTAXPOS0001VBox;
import au.com.zalrotro.tr2020.TaxReturnIDS0008VBox;
import au.com.zalrotro.tr2020.TaxReturnINCDTLS0001VBox;
import au.com.zalrotro.tr2020.TaxReturnRDTIS0004VBox;
import au.com.zalrotro.tr2021.TaxReturnDDCTNS0001_2021VBox;
import au.com.zalrotro.tr2021.TaxReturnIDS0009VBox;
import au.com.zalrotro.tr2021.TaxReturnINCDTLS0002VBox;
import au.com.zalrotro.tr2022.TaxReturnIDS0010VBox;
import au.com.zalrotro.tr2022.TaxReturnINCDTLS0003VBox;
import au.com.zalrotro.tr2022.TaxReturnLSSC0002VBox;
import au.com.zalrotro.tr2022.TaxReturnRDTIS0005VBox;
import javafx.application.Platform;

/**
 * Besides controlling the page, this class is passed as the constructor argument of every schedule
 * editor it builds, implements ErrorDisplay by forwarding to handleError, and is the
 * SearchListener that both event item panels report to.
 */
public class TaxReturnTaxReturnController extends ZalrotroFormController implements ErrorDisplay, SearchListener {
	/**
	 * Filled in displayPageE from the scene controller's identity full name; only its text is set
	 * in this class.
	 */
	@FXML
	private Hyperlink usersName;
	/**
	 * Shows the business preferred name, or a fixed notice when no business is held, set in
	 * displayPageE.
	 */
	@FXML
	private Hyperlink businessName;
	
	/**
	 * Namespace aware so that createElementNS and setAttributeNS keep the gx prefix and its
	 * namespace on the elements built in buildZalrotroXBRL and parkSchedule.
	 */
	private DocumentBuilderFactory docFactory;
	/**
	 * One builder, made in the constructor, produces every scratch Document this controller uses;
	 * newDocument is called afresh for each build, so no nodes carry over from one build to the
	 * next.
	 */
	private DocumentBuilder docBuilder;

    /**
     * Set in loadPage from the API, which throws when it is null. Every typed displayScheduleE
     * overload reads its master file without a null check, so those overloads rely on loadPage
     * having run first.
     */
    protected Business business;

    /**
     * Identity profile read in loadPage after the return has been loaded. It is passed to each
     * editor's setProfileDetails and is where getBroadcastMessage finds the agent details.
     */
    protected Profile profileXBRL;
	/**
	 * Key that chooses the main form editor in displayTaxReturnE and the entries setUpLinks
	 * builds, for example "ctr0013" or "ptr0007_2019". loadTaxReturn sets it from the stored
	 * return and falls back to the requested key when the stored one is empty.
	 */
	protected String taxReturnType;
    /**
     * Recorded by loadTaxReturn and handed back unchanged on the reload after a lodge and in
     * checkReload; -1 means no index was given. The timed reload passes 0 and deleteThisSchedule
     * passes -1 instead of this value.
     */
    protected int index=-1;
	/**
	 * The full document sent to saveTaxReturn and lodgeTaxReturn. The lodged checks in
	 * parkSchedule, saveTaxReturnE, deleteThisSchedule and the lodge path read the first tax
	 * return through this field rather than through taxReturn.
	 */
	protected ZalrotroTrnXBRL taxReturnXBRL;

    /**
     * First tax return of taxReturnXBRL's business, taken by loadTaxReturn. Header values are
     * written onto it before each save, schedule delete or lodge, and its schedule getters feed
     * setUpLinks and displayTaxReturnE.
     */
    protected TaxReturn taxReturn;
	/**
	 * Editor that updateSchedule pushes header values into and that names the PDF. Only the main
	 * form overloads and the DIS0003, CGNFT0002, IEE0003, IEE0004, FTER0002 and FTER0003 overloads
	 * assign it; the other overloads leave it on whichever editor was assigned before.
	 */
	protected ZalrotroSchedule zalrotroSchedule;
	
	/**
	 * Model of the schedule now on screen. setUpLinks compares against it by identity to render
	 * the current entry as a plain label, parkSchedule writes the editor's content into it, and
	 * deleteThisSchedule removes it from the return.
	 */
	protected ZalrotroElement scheduleElement;

    /**
     * Holds one editor at a time: every typed displayScheduleE overload clears it before adding
     * the new view, and parkSchedule asks it to build the XBRL of whatever it holds.
     */
    @FXML
    protected ZalrotroVBox schedulePlaceholder;
	/**
	 * Panel for the OverallEventItems of the shown schedule. Every overload empties it, but only
	 * the main form overloads and the six that act like them fill it again, so it stays empty for
	 * the other supporting schedules.
	 */
	@FXML
	protected EventItemsVBox overalleventitemsvbox;
	/**
	 * Panel for the BusinessEventItems. Every overload resets it to null and then fills it when
	 * the schedule has such items, so items of the previous schedule never stay visible.
	 */
	@FXML
	protected EventItemsVBox businesseventitemsvbox;

	/**
	 * Read-only display of the tax return number; saveTaxReturnE and deleteThisSchedule overwrite
	 * its text with the number the API returns.
	 */
	@FXML
	protected ZalrotroLabelLabel taxReturnNumberLabel; 
	/**
	 * A change here reaches the current editor at once through the listener set in initialize.
	 */
	@FXML
	protected ZalrotroLabelDocumentTypeCombo taxReturnTypeLabel; 
	/**
	 * The statuses compared in this class are created, prelodge_in_progress, prelodge_complete,
	 * lodge_in_progress and lodge_complete; this combo shows whatever displayTaxReturnHeader read
	 * from the return.
	 */
	@FXML
	protected ZalrotroLabelDocumentStatusCombo taxReturnStatus; 
	/**
	 * Shows the stored date-time of the return; setTaxReturnDateTime stamps a new one on each
	 * save, schedule delete or lodge attempt.
	 */
	@FXML
	protected ZalrotroLabelDateTimeLabel taxReturnDateTime;
	
	/**
	 * Year as text. An empty stored year is replaced by the return's default before display, and
	 * the field's value is copied back onto the return on every save, schedule delete and lodge.
	 */
	@FXML
	protected ZalrotroLabelText year;
	/**
	 * Start and end dates are shown from the return's strings and read back as strings with
	 * getZalrotroElementValue when saving, while updateSchedule passes them to the editor as
	 * LocalDate values from getLocalDate.
	 */
	@FXML
	protected ZalrotroLabelDate startDate; 
	@FXML
	protected ZalrotroLabelDate endDate; 
	/**
	 * Its value becomes the return's cert alias and the credential id sent to lodgeTaxReturn; its
	 * items are the scene controller's credential list, reloaded on every displayTaxReturnE.
	 */
	@FXML
	protected ZalrotroLabelAUSKeyCombo ausKeyCombo; 
	/**
	 * Read once per prelodge or lodge attempt and cleared straight after reading.
	 */
	@FXML
	protected ZalrotroLabelPassword password; 
	/**
	 * Both buttons are disabled while a prelodge or lodge call runs and re-enabled on each exit
	 * from that call.
	 */
	@FXML
	protected Button prelodgeButton;
	/**
	 * Also disabled by displayTaxReturnHeader when the status is lodge_complete.
	 */
	@FXML
	protected Button lodgeButton;

	@FXML
	protected VBox auskeyvbox;
	/**
	 * Emptied and refilled by each setUpLinks call.
	 */
	@FXML
	protected FlowPane linksPlaceholder;

    /**
     * One of the two save areas is shown at a time: main form overloads show this one, supporting
     * schedule overloads show schedulesavevbox. setManaged(false) takes the hidden one out of
     * layout so it leaves no gap.
     */
    @FXML
    protected VBox mainformsavevbox;
	
	@FXML
	protected VBox schedulesavevbox;

	/**
	 * Static, so it is built once by getTypeToElement and shared by every instance of this
	 * controller.
	 */
	protected static Map<String, String> typeToElement;

	/**
	 * Result of the last getBroadcastMessage call; null when there is no profile, no agent details
	 * or no API, or when the API returned none.
	 */
	protected String message;
	
	/**
	 * Fills the map on the first call and returns the same instance after that. Each key is a
	 * year-suffixed type key and each value the element name that key uses.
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

	protected static String getElementName(String type) {
		Map<String, String> tte =  getTypeToElement();
		if(tte == null) {
			return type;
		}
		// Keys outside the four entries give null, not the input: "ptr0007_2019" gives "ptr0007",
		// while "ctr0013" gives null.
		return tte.get(type); 
	}
	
	/**
	 * FXML handlers catch every exception and pass it to handleError, so a failed navigation
	 * leaves the user on this page with a message.
	 */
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
		// Both the pane and its controller must exist; each missing one gives its own message
		// instead of a null pointer failure further down.
		ZalrotroPane gp = getZalrotroPane();
		if(gp == null) {
			throw new Exception("Error, unable to build xbrl document, pane not set");
		}
		ZalrotroController gc = gp.getZalrotroController();
		if(gc == null) { 
			throw new Exception("Error, unable to build xbrl document, controller not set");
		}
		// A fresh document per call, so two builds never share nodes.
		Document resultDoc = docBuilder.newDocument();
		Element xbrlEl = resultDoc.createElementNS("http://www.fasvendor.example/", "gx:zalrotro");
		resultDoc.appendChild(xbrlEl);
		// The document root is always gx:zalrotro with a single gx:business child, and everything
		// else comes from the pane's controller.
		Element businessEl = resultDoc.createElementNS("http://www.fasvendor.example/", "gx:business");
		xbrlEl.appendChild(businessEl);
		// The controller appends its content beneath businessEl, so the document returned is
		// complete once this call ends.
		gc.buildZalrotroXBRL(resultDoc, businessEl);
		return resultDoc;
	}	
	
	/**
	 * The builder is made once here rather than per call; newDocumentBuilder can throw a
	 * ParserConfigurationException, which is why the constructor declares Exception.
	 */
	public TaxReturnTaxReturnController() throws Exception{
		docFactory = DocumentBuilderFactory.newInstance();
		docFactory.setNamespaceAware(true);
		docBuilder = docFactory.newDocumentBuilder();
	}

	@Override
	public void initialize() {
		// The superclass setup runs first so anything it prepares exists before the listeners
		// below are attached.
		super.initialize();
		// All five header controls share one reaction: a change to type, status, year, start or
		// end date re-sends the full set of header values to the current editor through
		// updateSchedule, not just the value that changed.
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

		// Searches typed in either event item panel come back to doSearch on this controller.
		businesseventitemsvbox.setSearchListener(this);
		overalleventitemsvbox.setSearchListener(this);
	}
	
	/**
	 * Clears message first so a stale message never survives a skipped or failed lookup. The API
	 * is asked only when the profile has agent details; abn and wpn stay null when there is no
	 * business or no master file, and the tan comes from the agent details.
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
			// The service and action code are fixed for every request, and null and -1 are passed
			// for the last two arguments.
			String service = "http://sbr.gov.au/ato/iitr/2022";
			String actionCode = "Submit.009.00";
			ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
			if(zalrotroAPI != null) {
				// With no API available the call is skipped and message stays null.
				message = zalrotroAPI.getBroadcastMessage(tan, agentABN, abn, wpn, service, actionCode, null, -1);
			}
		}
		
	}

	@Override
	public void loadPage(FAS3Desktop.SceneController sc, Map<String, String> params) throws Exception {
		// The superclass call comes first; sceneController is only checked after it.
		super.loadPage(sc, params);
		if(sceneController == null) {
			throw new Exception("Scene controller is required");
		}
		ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
		// A missing business stops the page load with an exception, so the display code that
		// follows reads business without null checks.
		business = zalrotroAPI.getBusiness(); 
		if(business == null) {
			throw new Exception("Error, business is required");
		}

		// Only the type key is required; the return number and the index are optional.
		String taxReturnType = params.get("taxReturnType");
		if(taxReturnType == null || taxReturnType.isEmpty()) {
			throw new Exception("Error, tax return type is required");
		}
		
		// A missing or non-numeric index such as "abc" leaves -1, because the parse failure is
		// caught and ignored.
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
		// With a number the saved document is fetched and loaded; with none, loadTaxReturn builds
		// a blank document for the requested type.
		if(taxReturnNumber != null && !taxReturnNumber.isEmpty()) {
			ZalrotroTrnXBRL taxReturnXBRL = zalrotroAPI.getTaxReturn(taxReturnNumber);
			loadTaxReturn(taxReturnXBRL, taxReturnType, index);
		} else {
			loadTaxReturn(null, taxReturnType, index);
		}
		
		// The profile is read after the return is loaded, and a failure in getBroadcastMessage is
		// only printed, so it never stops the page from loading.
		profileXBRL = sceneController.getFASIdentityProfile();
		try {
			getBroadcastMessage();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Installs a document as the page's state. The requested type applies only to a new or untyped
	 * return; a stored return keeps its own type.
	 */
	protected void loadTaxReturn(ZalrotroTrnXBRL taxReturnXBRL, String scheduleType, int index) throws Exception {
		// With no document a new one with an initialised business is created, which leads into the
		// blank-return branch below.
		if(taxReturnXBRL == null) {
			taxReturnXBRL = new ZalrotroTrnXBRL();
			taxReturnXBRL.initBusiness();
		}
		
		Business b = taxReturnXBRL.getBusiness();
		if(b == null) {
			// This throw comes before any field is assigned, so a document without a business
			// leaves the previous state untouched.
			throw new Exception("Error, tax return data incorrect, no business element");
		}
		
		this.taxReturnType = scheduleType;
		// Only the first tax return of the business is ever used.
		taxReturn = b.getTaxReturn(0); 
		if(taxReturn == null) {
			// A new blank return gets the requested type and the return's own default year, start
			// date and end date; no number is set here.
			taxReturn = b.addBlankTaxReturn();
			taxReturn.setTaxReturnType(scheduleType);
			taxReturn.setYear(taxReturn.getDefaultYear());
			taxReturn.setStartDate(taxReturn.getDefaultStartDate());
			taxReturn.setEndDate(taxReturn.getDefaultEndDate());
		} else {
			// The stored type replaces the requested one: a stored "iitr0009" loaded with the
			// request "ctr0013" shows as iitr0009. Only a null or empty stored type takes the
			// requested key, which is then also written onto the return.
			taxReturnType = taxReturn.getTaxReturnType();
			if(taxReturnType == null || taxReturnType.isEmpty()) {
				taxReturnType = scheduleType;
				taxReturn.setTaxReturnType(scheduleType);
			}
		}

		// The document and index are recorded last.
		this.taxReturnXBRL = taxReturnXBRL;
		this.index = index;
	}
	
	/**
	 * Writes the return's header values into the controls. The literal defaults below only show
	 * when no return is loaded; with a return, just year, start and end fall back to the return's
	 * own defaults, while number, type, status, alias and date-time may show as null.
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
		
		// Only lodge_complete disables the lodge button; every other status, including null,
		// enables it.
		if(taxReturnStatusStr != null && taxReturnStatusStr.equals("lodge_complete")) {
			lodgeButton.disableProperty().set(true);
		} else {
			lodgeButton.disableProperty().set(false);
		}
	}

	@Override
	public void displayPageE() throws Exception {
		// As in loadPage, the superclass runs first and sceneController is checked after it.
		super.displayPageE();
		if(sceneController == null) {
			throw new Exception("Scene controller is required");
		}
		
		// Clears any XBRL held by the pane's controller before the return is shown; with no pane
		// or no controller this step is skipped.
		ZalrotroController gc = null;
		ZalrotroPane gp = getZalrotroPane();
		if(gp != null) {
			gc = gp.getZalrotroController();
		}
		if(gc != null) {
			gc.clearZalrotroXBRL();
		}
		
		usersName.setText(sceneController.getFASIdentityFullName());
		// A null business shows a fixed notice instead of a name.
		if(business == null) {
			businessName.setText("Business master file info is missing");
		} else {
			businessName.setText(business.getBusinessPreferredName());
		}
		
		// Shows the header and the main form for the current type, and starts polling when a
		// prelodge or lodge is in progress.
		displayTaxReturnE();
		
	    businesseventitemsvbox.show_detail_no_focus();
	}
    
	/**
	 * Parks with event items kept; the lodge path calls parkSchedule(false) instead.
	 */
	protected void parkSchedule() throws Exception {
		parkSchedule(true);
	}
    
	/**
	 * Writes the shown editor's content back into scheduleElement so that switching schedules or
	 * saving keeps the edits. scheduleElement must be set, since its element name is read when
	 * events are kept, and a lodged return is left as it is.
	 */
	protected void parkSchedule(boolean includeEvents) throws Exception {
		// Called with null before anything else, including the lodged check.
		handleSuccess(null);
		if(taxReturnXBRL != null) {
			Business b = taxReturnXBRL.getBusiness();
			if(b != null) {
				TaxReturn t = b.getTaxReturn(0);
				if(t != null) {
					String status = t.getTaxReturnStatus();
					// A lodged return is never rewritten from the form.
					if(status != null && status.equals("lodge_complete")) {
						return;				
					}						
				}
			}
		}
		
	    // Event items are copied into a separate document before the full overwrite below and
	    // applied again after it.
	    boolean hasevent = false;
		// Created even when includeEvents is false, in which case it stays empty and unused.
		Document eidoc = docBuilder.newDocument();
		if(includeEvents) {
		    // The root is named gx: followed by scheduleElement's element name, and the gx prefix
		    // is declared on it explicitly so the copied children resolve against that namespace.
		    Element schedEl = eidoc.createElementNS("http://www.fasvendor.example/", "gx:" + scheduleElement.getZalrotroElementName());
		    schedEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.fasvendor.example/");
		    eidoc.appendChild(schedEl);

		    // Every child found in either set marks hasevent; when both lists are null or empty
		    // nothing is re-applied later.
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
		
		Document saveDoc = docBuilder.newDocument();
		// The editor builds its XBRL into a fresh document with no parent element, so its output
		// is the document root read on the next line.
		schedulePlaceholder.buildZalrotroXBRL(saveDoc, null);
		
		// Replaces the schedule's content with the root the editor just built.
		scheduleElement.loadDocumentElementOverwriteFull(saveDoc, saveDoc.getDocumentElement());
		
		if(includeEvents) {
			if(hasevent) {
				// Re-applied with loadDocumentElement, which is a different call from the full
				// overwrite above, and only when at least one event item was copied.
				scheduleElement.loadDocumentElement(eidoc, eidoc.getDocumentElement());
			}
		}
	}
	
	/**
	 * Rebuilds the schedule navigation row from scratch. It adds one entry for the main form of
	 * the type, then entries for the supporting schedules allowed for that type, then an
	 * add-schedule combo. Each entry is a plain label for the shown schedule, or a hyperlink that
	 * parks the current schedule and then shows the target.
	 */
	protected void setUpLinks()
	{
        // Old entries are removed first, including the previous combo.
        this.linksPlaceholder.getChildren().clear();
        // With no return or no type the row stays empty, without even the combo.
        if (this.taxReturn == null)
        {
            return;
        }
        if (this.taxReturnType == null || this.taxReturnType.isEmpty())
        {
            return;
        }
        // Year stored on the return, not the header field; it decides between the year variants of
        // one key below.
        String yearStr = this.taxReturn.getYear();
        // Collects the combo's items while the row is built; an entry goes in only where a
        // schedule can be added.
        java.util.ArrayList<Pair<String,String>> pairs = new java.util.ArrayList<Pair<String,String>>();
        // First combo entry, with an empty key. Choosing it reaches displayScheduleE with an empty
        // name, which does nothing.
        pairs.add(new Pair<String,String>("", "Add schedule:"));
		// One branch of this chain matches and gives the main form entry. It is a plain label when
		// the main form is missing or already shown, and a hyperlink otherwise.
		if (this.taxReturnType.equals("ctr0009"))
		{
			CTR0009 ctr = this.taxReturn.getCTR0009();
			// Identity comparison, so the label marks the very object held in scheduleElement.
			if (ctr == null || ctr == this.scheduleElement)
			{
                this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("Company tax return 2018"));
			}
			else
			{
                // The handler reads the schedule from taxReturn again when clicked. Parking first
                // writes the current editor's content into its model before the view is replaced.
                Hyperlink tmp = new Hyperlink("Company tax return 2018");
                tmp.setOnAction(event -> {
                    try { this.parkSchedule(); this.displayScheduleE(this.taxReturn.getCTR0009()); } catch (Exception e) { this.handleError(e); }});
                this.linksPlaceholder.getChildren().add(tmp);
			}
        }
		else if (this.taxReturnType.equals("ctr0010"))
		{
			CTR0010 ctr = this.taxReturn.getCTR0010();
			if (ctr == null || ctr == this.scheduleElement)
			{
                this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("Company tax return 2019"));
			}
			else
			{
                Hyperlink tmp = new Hyperlink("Company tax return 2019");
                tmp.setOnAction(event -> {
                    try { this.parkSchedule(); this.displayScheduleE(this.taxReturn.getCTR0010()); } catch (Exception e) { this.handleError(e); }});
                this.linksPlaceholder.getChildren().add(tmp);
			}
        }
		else if (this.taxReturnType.equals("ctr0011"))
		{
			CTR0011 ctr = this.taxReturn.getCTR0011();
			if (ctr == null || ctr == this.scheduleElement)
			{
                this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("Company tax return 2020"));
			}
			else
			{
                Hyperlink tmp = new Hyperlink("Company tax return 2020");
                tmp.setOnAction(event -> {
                    try { this.parkSchedule(); this.displayScheduleE(this.taxReturn.getCTR0011()); } catch (Exception e) { this.handleError(e); }});
                this.linksPlaceholder.getChildren().add(tmp);
			}
        }
		else if (this.taxReturnType.equals("ctr0012"))
		{
			CTR0012 ctr = this.taxReturn.getCTR0012();
			if (ctr == null || ctr == this.scheduleElement)
			{
                this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("Company tax return 2021"));
			}
			else
			{
                Hyperlink tmp = new Hyperlink("Company tax return 2021");
                tmp.setOnAction(event -> {
                    try { this.parkSchedule(); this.displayScheduleE(this.taxReturn.getCTR0012()); } catch (Exception e) { this.handleError(e); }});
                this.linksPlaceholder.getChildren().add(tmp);
			}
        }
		else if (this.taxReturnType.equals("ctr0013"))
		{
			CTR0013 ctr = this.taxReturn.getCTR0013();
			if (ctr == null || ctr == this.scheduleElement)
			{
                this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("Company tax return 2022"));
			}
			else
			{
                Hyperlink tmp = new Hyperlink("Company tax return 2022");
                tmp.setOnAction(event -> {
                    try { this.parkSchedule(); this.displayScheduleE(this.taxReturn.getCTR0013()); } catch (Exception e) { this.handleError(e); }});
                this.linksPlaceholder.getChildren().add(tmp);
			}
        }
		else if (this.taxReturnType.equals("iitr0005"))
		{
			IITR0005 ctr = this.taxReturn.getIITR0005();
			if (ctr == null || ctr == this.scheduleElement)
			{
                this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("Individual tax return 2018"));
			}
			else
			{
                Hyperlink tmp = new Hyperlink("Individual tax return 2018");
                tmp.setOnAction(event -> {
                    try { this.parkSchedule(); this.displayScheduleE(this.taxReturn.getIITR0005()); } catch (Exception e) { this.handleError(e); }});
                this.linksPlaceholder.getChildren().add(tmp);
			}
        }
		else if (this.taxReturnType.equals("iitr0006"))
		{
			IITR0006 ctr = this.taxReturn.getIITR0006();
			if (ctr == null || ctr == this.scheduleElement)
			{
                this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("Individual tax return 2019"));
			}
			else
			{
                Hyperlink tmp = new Hyperlink("Individual tax return 2019");
                tmp.setOnAction(event -> {
                    try { this.parkSchedule(); this.displayScheduleE(this.taxReturn.getIITR0006()); } catch (Exception e) { this.handleError(e); }});
                this.linksPlaceholder.getChildren().add(tmp);
			}
        }
		else if (this.taxReturnType.equals("iitr0007"))
		{
			IITR0007 ctr = this.taxReturn.getIITR0007();
			if (ctr == null || ctr == this.scheduleElement)
			{
                this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("Individual tax return 2020"));
			}
			else
			{
                Hyperlink tmp = new Hyperlink("Individual tax return 2020");
                tmp.setOnAction(event -> {
                    try { this.parkSchedule(); this.displayScheduleE(this.taxReturn.getIITR0007()); } catch (Exception e) { this.handleError(e); }});
                this.linksPlaceholder.getChildren().add(tmp);
			}
        }
		else if (this.taxReturnType.equals("iitr0008"))
		{
			IITR0008 ctr = this.taxReturn.getIITR0008();
			if (ctr == null || ctr == this.scheduleElement)
			{
                this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("Individual tax return 2021"));
			}
			else
			{
                Hyperlink tmp = new Hyperlink("Individual tax return 2021");
                tmp.setOnAction(event -> {
                    try { this.parkSchedule(); this.displayScheduleE(this.taxReturn.getIITR0008()); } catch (Exception e) { this.handleError(e); }});
                this.linksPlaceholder.getChildren().add(tmp);
			}
        }
		else if (this.taxReturnType.equals("iitr0009"))
		{
			IITR0009 ctr = this.taxReturn.getIITR0009();
			if (ctr == null || ctr == this.scheduleElement)
			{
                this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("Individual tax return 2022"));
			}
			else
			{
                Hyperlink tmp = new Hyperlink("Individual tax return 2022");
                tmp.setOnAction(event -> {
                    try { this.parkSchedule(); this.displayScheduleE(this.taxReturn.getIITR0009()); } catch (Exception e) { this.handleError(e); }});
                this.linksPlaceholder.getChildren().add(tmp);
			}
        }
		else if (this.taxReturnType.equals("ptr0007_2019") || (this.taxReturnType.equals("ptr0007") && yearStr != null && yearStr.equals("2019")))
		{
			// This year-aware branch sits before the plain ptr0007 branch: type "ptr0007" with
			// stored year "2019" takes it and reads "Partnership tax return 2019", while year
			// "2018" or null falls through to the next branch and reads 2018. The key
			// "ptr0007_2019" always lands here.
			PTR0007 ctr = this.taxReturn.getPTR0007();
			if (ctr == null || ctr == this.scheduleElement)
			{
                this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("Partnership tax return 2019"));
			}
			else
			{
                Hyperlink tmp = new Hyperlink("Partnership tax return 2019");
                tmp.setOnAction(event -> {
                    try { this.parkSchedule(); this.displayScheduleE(this.taxReturn.getPTR0007()); } catch (Exception e) { this.handleError(e); }});
                this.linksPlaceholder.getChildren().add(tmp);
            }
        }
		else if (this.taxReturnType.equals("ptr0007"))
		{
			// Reached by plain ptr0007 with any year other than "2019"; both branches show the
			// same PTR0007 model.
			PTR0007 ctr = this.taxReturn.getPTR0007();
			if (ctr == null || ctr == this.scheduleElement)
			{
                this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("Partnership tax return 2018"));
			}
			else
			{
                Hyperlink tmp = new Hyperlink("Partnership tax return 2018");
                tmp.setOnAction(event -> {
                    try { this.parkSchedule(); this.displayScheduleE(this.taxReturn.getPTR0007()); } catch (Exception e) { this.handleError(e); }});
                this.linksPlaceholder.getChildren().add(tmp);
            }
        }
		else if (this.taxReturnType.equals("ptr0008"))
		{
			PTR0008 ctr = this.taxReturn.getPTR0008();
			if (ctr == null || ctr == this.scheduleElement)
			{
                this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("Partnership tax return 2020"));
			}
			else
			{
                Hyperlink tmp = new Hyperlink("Partnership tax return 2020");
                tmp.setOnAction(event -> {
                    try { this.parkSchedule(); this.displayScheduleE(this.taxReturn.getPTR0008()); } catch (Exception e) { this.handleError(e); }});
                this.linksPlaceholder.getChildren().add(tmp);
            }
        }
		else if (this.taxReturnType.equals("ptr0009"))
		{
			PTR0009 ctr = this.taxReturn.getPTR0009();
			if (ctr == null || ctr == this.scheduleElement)
			{
                this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("Partnership tax return 2021"));
			}
			else
			{
                Hyperlink tmp = new Hyperlink("Partnership tax return 2021");
                tmp.setOnAction(event -> {
                    try { this.parkSchedule(); this.displayScheduleE(this.taxReturn.getPTR0009()); } catch (Exception e) { this.handleError(e); }});
                this.linksPlaceholder.getChildren().add(tmp);
            }
        }
		else if (this.taxReturnType.equals("ptr0010"))
		{
			PTR0010 ctr = this.taxReturn.getPTR0010();
			if (ctr == null || ctr == this.scheduleElement)
			{
                this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("Partnership tax return 2022"));
			}
			else
			{
                Hyperlink tmp = new Hyperlink("Partnership tax return 2022");
                tmp.setOnAction(event -> {
                    try { this.parkSchedule(); this.displayScheduleE(this.taxReturn.getPTR0010()); } catch (Exception e) { this.handleError(e); }});
                this.linksPlaceholder.getChildren().add(tmp);
            }
        }
		else if (this.taxReturnType.equals("trt0007_2019") || (this.taxReturnType.equals("trt0007") && yearStr != null && yearStr.equals("2019")))
		{
			// Same rule as the partnership pair: trt0007 with year "2019", or the key
			// "trt0007_2019", reads 2019, and any other year falls through to the 2018 label.
			TRT0007 ctr = this.taxReturn.getTRT0007();
			if (ctr == null || ctr == this.scheduleElement)
			{
                this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("Trust tax return 2019"));
			}
			else
			{
                Hyperlink tmp = new Hyperlink("Trust tax return 2019");
                tmp.setOnAction(event -> {
                    try { this.parkSchedule(); this.displayScheduleE(this.taxReturn.getTRT0007()); } catch (Exception e) { this.handleError(e); }});
                this.linksPlaceholder.getChildren().add(tmp);
            }
        }
		else if (this.taxReturnType.equals("trt0007"))
		{
			// Both TRT0007 branches link to the same model; only the label text differs.
			TRT0007 ctr = this.taxReturn.getTRT0007();
			if (ctr == null || ctr == this.scheduleElement)
			{
                this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("Trust tax return 2018"));
			}
			else
			{
                Hyperlink tmp = new Hyperlink("Trust tax return 2018");
                tmp.setOnAction(event -> {
                    try { this.parkSchedule(); this.displayScheduleE(this.taxReturn.getTRT0007()); } catch (Exception e) { this.handleError(e); }});
                this.linksPlaceholder.getChildren().add(tmp);
            }
        }
		else if (this.taxReturnType.equals("trt0008"))
		{
			TRT0008 ctr = this.taxReturn.getTRT0008();
			if (ctr == null || ctr == this.scheduleElement)
			{
                this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("Trust tax return 2020"));
			}
			else
			{
                Hyperlink tmp = new Hyperlink("Trust tax return 2020");
                tmp.setOnAction(event -> {
                    try { this.parkSchedule(); this.displayScheduleE(this.taxReturn.getTRT0008()); } catch (Exception e) { this.handleError(e); }});
                this.linksPlaceholder.getChildren().add(tmp);
            }
        }
		else if (this.taxReturnType.equals("trt0009"))
		{
			TRT0009 ctr = this.taxReturn.getTRT0009();
			if (ctr == null || ctr == this.scheduleElement)
			{
                this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("Trust tax return 2021"));
			}
			else
			{
                Hyperlink tmp = new Hyperlink("Trust tax return 2021");
                tmp.setOnAction(event -> {
                    try { this.parkSchedule(); this.displayScheduleE(this.taxReturn.getTRT0009()); } catch (Exception e) { this.handleError(e); }});
                this.linksPlaceholder.getChildren().add(tmp);
            }
        }
		else if (this.taxReturnType.equals("trt0010"))
		{
			TRT0010 ctr = this.taxReturn.getTRT0010();
			if (ctr == null || ctr == this.scheduleElement)
			{
                this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("Trust tax return 2022"));
			}
			else
			{
                Hyperlink tmp = new Hyperlink("Trust tax return 2022");
                tmp.setOnAction(event -> {
                    try { this.parkSchedule(); this.displayScheduleE(this.taxReturn.getTRT0010()); } catch (Exception e) { this.handleError(e); }});
                this.linksPlaceholder.getChildren().add(tmp);
            }
        }
		else if (this.taxReturnType.equals("smsf0008"))
		{
			SMSF0008 ctr = this.taxReturn.getSMSF0008();
			if (ctr == null || ctr == this.scheduleElement)
			{
                this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("Self-managed superannuation fund annual return 2018"));
			}
			else
			{
                Hyperlink tmp = new Hyperlink("Self-managed superannuation fund annual return 2018");
                tmp.setOnAction(event -> {
                    try { this.parkSchedule(); this.displayScheduleE(this.taxReturn.getSMSF0008()); } catch (Exception e) { this.handleError(e); }});
                this.linksPlaceholder.getChildren().add(tmp);
            }
        }
		else if (this.taxReturnType.equals("smsf0009"))
		{
			SMSF0009 ctr = this.taxReturn.getSMSF0009();
			if (ctr == null || ctr == this.scheduleElement)
			{
                this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("Self-managed superannuation fund annual return 2019"));
			}
			else
			{
                Hyperlink tmp = new Hyperlink("Self-managed superannuation fund annual return 2019");
                tmp.setOnAction(event -> {
                    try { this.parkSchedule(); this.displayScheduleE(this.taxReturn.getSMSF0009()); } catch (Exception e) { this.handleError(e); }});
                this.linksPlaceholder.getChildren().add(tmp);
            }
        }
		else if (this.taxReturnType.equals("smsf0010"))
		{
			SMSF0010 ctr = this.taxReturn.getSMSF0010();
			if (ctr == null || ctr == this.scheduleElement)
			{
                this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("Self-managed superannuation fund annual return 2020"));
			}
			else
			{
                Hyperlink tmp = new Hyperlink("Self-managed superannuation fund annual return 2020");
                tmp.setOnAction(event -> {
                    try { this.parkSchedule(); this.displayScheduleE(this.taxReturn.getSMSF0010()); } catch (Exception e) { this.handleError(e); }});
                this.linksPlaceholder.getChildren().add(tmp);
            }
        }
		else if (this.taxReturnType.equals("smsf0011_2022") || (this.taxReturnType.equals("smsf0011") && yearStr != null && yearStr.equals("2022")))
		{
			// Here the year tested is "2022": smsf0011 with year "2022", or the key
			// "smsf0011_2022", reads 2022, and any other year falls through to the 2021 label
			// below.
			SMSF0011 ctr = this.taxReturn.getSMSF0011();
			if (ctr == null || ctr == this.scheduleElement)
			{
                this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("Self-managed superannuation fund annual return 2022"));
			}
			else
			{
                Hyperlink tmp = new Hyperlink("Self-managed superannuation fund annual return 2022");
                tmp.setOnAction(event -> {
                    try { this.parkSchedule(); this.displayScheduleE(this.taxReturn.getSMSF0011()); } catch (Exception e) { this.handleError(e); }});
                this.linksPlaceholder.getChildren().add(tmp);
            }
        }
		else if (this.taxReturnType.equals("smsf0011"))
		{
			// Both SMSF0011 branches show the same model.
			SMSF0011 ctr = this.taxReturn.getSMSF0011();
			if (ctr == null || ctr == this.scheduleElement)
			{
                this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("Self-managed superannuation fund annual return 2021"));
			}
			else
			{
                Hyperlink tmp = new Hyperlink("Self-managed superannuation fund annual return 2021");
                tmp.setOnAction(event -> {
                    try { this.parkSchedule(); this.displayScheduleE(this.taxReturn.getSMSF0011()); } catch (Exception e) { this.handleError(e); }});
                this.linksPlaceholder.getChildren().add(tmp);
            }
        }//if
		//INCDTLS0001
		if (taxReturnType.equals("iitr0007"))
		{
			// Schedules read through a single getter follow one pattern: when present they get a
			// label or hyperlink, and when absent they go into the combo instead, so the combo
			// never offers a second copy. This block applies to iitr0007 only.
			INCDTLS0001 ctr = this.taxReturn.getINCDTLS0001();
			if (ctr != null)
			{
				if (ctr == this.scheduleElement)
			    {
                    this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("Income schedule (2020 and prior)"));
                }
                else
                {
                    Hyperlink tmp = new Hyperlink("Income schedule (2020 and prior)");
                    tmp.setOnAction(event -> {
                        try { this.parkSchedule(); this.displayScheduleE(this.taxReturn.getINCDTLS0001()); } catch (Exception e) { this.handleError(e); }});
                    this.linksPlaceholder.getChildren().add(tmp);
                }
            }
			else
			{
			    pairs.add(new Pair<String,String>("incdtls0001", "Income schedule (2020 and prior)"));
			}
        }
		//INCDTLS0002
		if (taxReturnType.equals("iitr0008"))
		{
			// Same pattern for iitr0008. The label text matches the iitr0009 schedule's, so only
			// the type tells the two apart.
			INCDTLS0002 ctr = this.taxReturn.getINCDTLS0002();
			if (ctr != null)
			{
				if (ctr == this.scheduleElement)
			    {
                    this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("Income schedule"));
                }
                else
                {
                    Hyperlink tmp = new Hyperlink("Income schedule");
                    tmp.setOnAction(event -> {
                        try { this.parkSchedule(); this.displayScheduleE(this.taxReturn.getINCDTLS0002()); } catch (Exception e) { this.handleError(e); }});
                    this.linksPlaceholder.getChildren().add(tmp);
                }
            }
			else
			{
			    pairs.add(new Pair<String,String>("incdtls0002", "Income schedule"));
			}
        }
		//INCDTLS0003
		if (taxReturnType.equals("iitr0009"))
		{
			// For iitr0009 only, with its own model class but the same label as the block above.
			INCDTLS0003 ctr = this.taxReturn.getINCDTLS0003();
			if (ctr != null)
			{
				if (ctr == this.scheduleElement)
			    {
                    this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("Income schedule"));
                }
                else
                {
                    Hyperlink tmp = new Hyperlink("Income schedule");
                    tmp.setOnAction(event -> {
                        try { this.parkSchedule(); this.displayScheduleE(this.taxReturn.getINCDTLS0003()); } catch (Exception e) { this.handleError(e); }});
                    this.linksPlaceholder.getChildren().add(tmp);
                }
            }
			else
			{
			    pairs.add(new Pair<String,String>("incdtls0003", "Income schedule"));
			}
        }
		//DDCTNS0001
		if (taxReturnType.equals("iitr0006") || taxReturnType.equals("iitr0007"))
		{
			// Deductions use one model class and one combo key, "ddctns0001", for iitr0006 to
			// iitr0009. The two blocks differ only in the types they accept, and
			// displayScheduleE(DDCTNS0001) picks the view by type.
			DDCTNS0001 ctr = this.taxReturn.getDDCTNS0001();
			if (ctr != null)
			{
				if (ctr == this.scheduleElement)
			    {
                    this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("Deductions schedule"));
                }
                else
                {
                    Hyperlink tmp = new Hyperlink("Deductions schedule");
                    tmp.setOnAction(event -> {
                        try { this.parkSchedule(); this.displayScheduleE(this.taxReturn.getDDCTNS0001()); } catch (Exception e) { this.handleError(e); }});
                    this.linksPlaceholder.getChildren().add(tmp);
                }
            }
			else
			{
			    pairs.add(new Pair<String,String>("ddctns0001", "Deductions schedule"));
			}
        }//if
		if (taxReturnType.equals("iitr0008") || taxReturnType.equals("iitr0009"))
		{
			// The later types share the getter and key; the view they get differs only at display
			// time.
			DDCTNS0001 ctr = this.taxReturn.getDDCTNS0001();
			if (ctr != null)
			{
				if (ctr == this.scheduleElement)
			    {
                    this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("Deductions schedule"));
                }
                else
                {
                    Hyperlink tmp = new Hyperlink("Deductions schedule");
                    tmp.setOnAction(event -> {
                        try { this.parkSchedule(); this.displayScheduleE(this.taxReturn.getDDCTNS0001()); } catch (Exception e) { this.handleError(e); }});
                    this.linksPlaceholder.getChildren().add(tmp);
                }
            }
			else
			{
			    pairs.add(new Pair<String,String>("ddctns0001", "Deductions schedule"));
			}
        }//if
		//RS0002
		for (int ii = 0; ii < this.taxReturn.getRS0002Count(); ++ii)
		{
			// Schedules held as a counted list follow another pattern: every stored instance gets
			// its own entry, all with the same text, and each handler captures its own instance
			// directly. This loop runs for any return type that holds RS0002 entries.
			RS0002 ctr = this.taxReturn.getRS0002(ii);
			if (ctr != null)
			{
				if (ctr == this.scheduleElement)
			    {
                    this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("Rental property schedule"));
                }
                else
                {
                    Hyperlink tmp = new Hyperlink("Rental property schedule");
                    tmp.setOnAction(event -> {
                        try { this.parkSchedule(); this.displayScheduleE(ctr); } catch (Exception e) { this.handleError(e); }});
                    this.linksPlaceholder.getChildren().add(tmp);
                }
            }
        }//for
        // The RS0002 add entry is offered however many already exist, so each choice adds another.
        // Only iitr0005, iitr0006 and the trust and partnership keys get it.
        if (this.taxReturnType.equals("iitr0005") || taxReturnType.equals("iitr0006") || this.taxReturnType.equals("trt0007") || this.taxReturnType.equals("trt0007_2019") || this.taxReturnType.equals("trt0008") || this.taxReturnType.equals("trt0009") || this.taxReturnType.equals("trt0010") || this.taxReturnType.equals("ptr0007_2019") || this.taxReturnType.equals("ptr0007") || this.taxReturnType.equals("ptr0008") || this.taxReturnType.equals("ptr0009") || this.taxReturnType.equals("ptr0010"))
        {
            pairs.add(new Pair<String,String>("rs0002", "Rental property schedule"));
        }
        //RNTLPRPTY0001
		if (taxReturnType.equals("iitr0007") || taxReturnType.equals("iitr0008") || taxReturnType.equals("iitr0009"))
		{
			// The individual keys iitr0007 to iitr0009 use the multi-rental schedule, offered
			// once.
			RNTLPRPTY0001 ctr = this.taxReturn.getRNTLPRPTY0001();
			if (ctr != null)
			{
				if (ctr == this.scheduleElement)
			    {
                    this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("Multi-rental property schedule"));
                }
                else
                {
                    Hyperlink tmp = new Hyperlink("Multi-rental property schedule");
                    tmp.setOnAction(event -> {
                        try { this.parkSchedule(); this.displayScheduleE(this.taxReturn.getRNTLPRPTY0001()); } catch (Exception e) { this.handleError(e); }});
                    this.linksPlaceholder.getChildren().add(tmp);
                }
            }
			else
			{
			    pairs.add(new Pair<String,String>("rntlprpty0001", "Multi-rental property schedule"));
			}
        }//if
		//CGTS0006
        if (this.taxReturnType.equals("iitr0005") || this.taxReturnType.equals("iitr0006") || this.taxReturnType.equals("iitr0007") || this.taxReturnType.equals("iitr0008") || this.taxReturnType.equals("iitr0009") || this.taxReturnType.equals("trt0007") || this.taxReturnType.equals("trt0007_2019") || this.taxReturnType.equals("trt0008") || this.taxReturnType.equals("trt0009") || this.taxReturnType.equals("trt0010") || this.taxReturnType.equals("smsf0008") || this.taxReturnType.equals("smsf0009") || this.taxReturnType.equals("smsf0010") || this.taxReturnType.equals("smsf0011") || this.taxReturnType.equals("smsf0011_2022") || this.taxReturnType.equals("ctr0009") || this.taxReturnType.equals("ctr0010") || this.taxReturnType.equals("ctr0011") || this.taxReturnType.equals("ctr0012") || this.taxReturnType.equals("ctr0013"))
		{
			// Held as ZalrotroElement and cast only inside the handler. A failed cast would
			// therefore surface at click time, as a ClassCastException passed to handleError, not
			// while the row is built.
			ZalrotroElement ctr = this.taxReturn.getCGTS0006();
			// The type list above covers individual, trust, SMSF and company keys but no
			// partnership key, so partnership returns neither link to nor offer CGTS0006 here.
			if (ctr != null)
			{
				if (ctr == this.scheduleElement)
			    {
                    this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("Capital gains tax schedule"));
                }
                else
                {
                    Hyperlink tmp = new Hyperlink("Capital gains tax schedule");
                    tmp.setOnAction(event -> {
                        try { this.parkSchedule(); this.displayScheduleE((CGTS0006)ctr); } catch (Exception e) { this.handleError(e); }});
                    this.linksPlaceholder.getChildren().add(tmp);
                }
            }
			else
			{
			    pairs.add(new Pair<String,String>("cgts0006", "Capital gains tax schedule"));
			}
        }
		//DIDS0002
		for (int ii = 0; ii < this.taxReturn.getDIDS0002Count(); ++ii)
		{
			// Every stored DIDS0002 instance is linked whatever the type, but only iitr0005 offers
			// adding one.
			ZalrotroElement ctr = this.taxReturn.getDIDS0002(ii);
			if (ctr != null)
			{
				if (ctr == this.scheduleElement)
			    {
                    this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("Dividends and interest deductions schedule"));
                }
                else
                {
                    Hyperlink tmp = new Hyperlink("Dividends and interest deductions schedule");
                    tmp.setOnAction(event -> {
                        try { this.parkSchedule(); this.displayScheduleE((DIDS0002)ctr); } catch (Exception e) { this.handleError(e); }});
                    this.linksPlaceholder.getChildren().add(tmp);
                }
            }
        }//for
        if (this.taxReturnType.equals("iitr0005"))
        {
            pairs.add(new Pair<String,String>("dids0002", "Dividends and interest deductions schedule"));
        }
		//NRFI0002
		for (int ii = 0; ii < this.taxReturn.getNRFI0002Count(); ++ii)
		{
			// As with DIDS0002, stored instances are linked for any type; adding is offered to
			// each individual key below.
			ZalrotroElement ctr = this.taxReturn.getNRFI0002(ii);
			if (ctr != null)
			{
				if (ctr == this.scheduleElement)
			    {
                    this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("Non-resident foreign income schedule"));
                }
                else
                {
                    Hyperlink tmp = new Hyperlink("Non-resident foreign income schedule");
                    tmp.setOnAction(event -> {
                        try { this.parkSchedule(); this.displayScheduleE((NRFI0002)ctr); } catch (Exception e) { this.handleError(e); }});
                    this.linksPlaceholder.getChildren().add(tmp);
                }
            }
        }//for
        if (this.taxReturnType.equals("iitr0005") || this.taxReturnType.equals("iitr0006") || this.taxReturnType.equals("iitr0007") || this.taxReturnType.equals("iitr0008") || this.taxReturnType.equals("iitr0009"))
        {
            pairs.add(new Pair<String,String>("nrfi0002", "Non-resident foreign income schedule"));
        }
        //PSS0002
        if (this.taxReturnType.equals("iitr0005") || this.taxReturnType.equals("iitr0006") || this.taxReturnType.equals("trt0007_2019") || this.taxReturnType.equals("trt0007") || this.taxReturnType.equals("trt0008") || this.taxReturnType.equals("trt0009") || this.taxReturnType.equals("trt0010") || this.taxReturnType.equals("smsf0008") || this.taxReturnType.equals("smsf0009") || this.taxReturnType.equals("smsf0010") || this.taxReturnType.equals("smsf0011") || this.taxReturnType.equals("smsf0011_2022") || this.taxReturnType.equals("ctr0009") || this.taxReturnType.equals("ctr0010") || this.taxReturnType.equals("ctr0011") || this.taxReturnType.equals("ctr0012") || this.taxReturnType.equals("ctr0013") || this.taxReturnType.equals("ptr0007_2019") || this.taxReturnType.equals("ptr0007") || this.taxReturnType.equals("ptr0008") || this.taxReturnType.equals("ptr0009") || this.taxReturnType.equals("ptr0010"))
		{
			// Offered to every type except iitr0007, iitr0008 and iitr0009, which are missing from
			// the list above.
			ZalrotroElement ctr = this.taxReturn.getPSS0002();
			if (ctr != null)
			{
				if (ctr == this.scheduleElement)
			    {
                    this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("PAYG payment summary schedule"));
                }
                else
                {
                    Hyperlink tmp = new Hyperlink("PAYG payment summary schedule");
                    tmp.setOnAction(event -> {
                        try { this.parkSchedule(); this.displayScheduleE((PSS0002)ctr); } catch (Exception e) { this.handleError(e); }});
                    this.linksPlaceholder.getChildren().add(tmp);
                }
            }
			else
			{
			    pairs.add(new Pair<String,String>("pss0002", "PAYG payment summary schedule"));
			}
        }
        //WRE0003
		if (taxReturnType.equals("iitr0005") || taxReturnType.equals("iitr0006"))
		{
			// Only iitr0005 and iitr0006 have the work related expenses schedule.
			ZalrotroElement ctr = this.taxReturn.getWRE0003();
			if (ctr != null)
			{
				if (ctr == this.scheduleElement)
			    {
                    this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("Work related expenses schedule"));
                }
                else
                {
                    Hyperlink tmp = new Hyperlink("Work related expenses schedule");
                    tmp.setOnAction(event -> {
                        try { this.parkSchedule(); this.displayScheduleE((WRE0003)ctr); } catch (Exception e) { this.handleError(e); }});
                    this.linksPlaceholder.getChildren().add(tmp);
                }
            }
			else
			{
			    pairs.add(new Pair<String,String>("wre0003", "Work related expenses schedule"));
			}
        }
		//IDS0006
		if (taxReturnType.equals("ptr0007") || taxReturnType.equals("trt0007") || taxReturnType.equals("ctr0009"))
		{
			// Each international dealings version is tied to one set of keys, matched on the key
			// string alone: ids0006 goes with ptr0007, trt0007 and ctr0009.
			ZalrotroElement ctr = this.taxReturn.getIDS0006();
			if (ctr != null)
			{
				if (ctr == this.scheduleElement)
			    {
                    this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("International dealings schedule"));
                }
                else
                {
                    Hyperlink tmp = new Hyperlink("International dealings schedule");
                    tmp.setOnAction(event -> {
                        try { this.parkSchedule(); this.displayScheduleE((IDS0006)ctr); } catch (Exception e) { this.handleError(e); }});
                    this.linksPlaceholder.getChildren().add(tmp);
                }
            }
			else
			{
			    pairs.add(new Pair<String,String>("ids0006", "International dealings schedule"));
			}
        }//if
		//IDS0007
		if (taxReturnType.equals("ptr0007_2019") || taxReturnType.equals("trt0007_2019") || taxReturnType.equals("ctr0010"))
		{
			// ids0007 goes with the two _2019 keys and ctr0010.
			ZalrotroElement ctr = this.taxReturn.getIDS0007();
			if (ctr != null)
			{
				if (ctr == this.scheduleElement)
			    {
                    this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("International dealings schedule"));
                }
                else
                {
                    Hyperlink tmp = new Hyperlink("International dealings schedule");
                    tmp.setOnAction(event -> {
                        try { this.parkSchedule(); this.displayScheduleE((IDS0007)ctr); } catch (Exception e) { this.handleError(e); }});
                    this.linksPlaceholder.getChildren().add(tmp);
                }
            }
			else
			{
			    pairs.add(new Pair<String,String>("ids0007", "International dealings schedule"));
			}
        }//if
		//IDS0008
		if (taxReturnType.equals("ptr0008") || taxReturnType.equals("trt0008") || taxReturnType.equals("ctr0011"))
		{
			// ids0008 goes with ptr0008, trt0008 and ctr0011.
			ZalrotroElement ctr = this.taxReturn.getIDS0008();
			if (ctr != null)
			{
				if (ctr == this.scheduleElement)
			    {
                    this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("International dealings schedule"));
                }
                else
                {
                    Hyperlink tmp = new Hyperlink("International dealings schedule");
                    tmp.setOnAction(event -> {
                        try { this.parkSchedule(); this.displayScheduleE((IDS0008)ctr); } catch (Exception e) { this.handleError(e); }});
                    this.linksPlaceholder.getChildren().add(tmp);
                }
            }
			else
			{
			    pairs.add(new Pair<String,String>("ids0008", "International dealings schedule"));
			}
        }//if
		//IDS0009
		if (taxReturnType.equals("ptr0009") || taxReturnType.equals("trt0009") || taxReturnType.equals("ctr0012"))
		{
			// ids0009 goes with ptr0009, trt0009 and ctr0012.
			ZalrotroElement ctr = this.taxReturn.getIDS0009();
			if (ctr != null)
			{
				if (ctr == this.scheduleElement)
			    {
                    this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("International dealings schedule"));
                }
                else
                {
                    Hyperlink tmp = new Hyperlink("International dealings schedule");
                    tmp.setOnAction(event -> {
                        try { this.parkSchedule(); this.displayScheduleE((IDS0009)ctr); } catch (Exception e) { this.handleError(e); }});
                    this.linksPlaceholder.getChildren().add(tmp);
                }
            }
			else
			{
			    pairs.add(new Pair<String,String>("ids0009", "International dealings schedule"));
			}
        }//if
		//IDS0010
		if (taxReturnType.equals("ptr0010") || taxReturnType.equals("trt0010") || taxReturnType.equals("ctr0013"))
		{
			// ids0010 goes with ptr0010, trt0010 and ctr0013.
			ZalrotroElement ctr = this.taxReturn.getIDS0010();
			if (ctr != null)
			{
				if (ctr == this.scheduleElement)
			    {
                    this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("International dealings schedule"));
                }
                else
                {
                    Hyperlink tmp = new Hyperlink("International dealings schedule");
                    tmp.setOnAction(event -> {
                        try { this.parkSchedule(); this.displayScheduleE((IDS0010)ctr); } catch (Exception e) { this.handleError(e); }});
                    this.linksPlaceholder.getChildren().add(tmp);
                }
            }
			else
			{
			    pairs.add(new Pair<String,String>("ids0010", "International dealings schedule"));
			}
        }//if
		//LSSC0002
		if (taxReturnType.equals("ctr0013"))
		{
			// Only ctr0013 offers the loss carry back change in choice schedule.
			ZalrotroElement ctr = this.taxReturn.getLSSC0002();
			if (ctr != null)
			{
				if (ctr == this.scheduleElement)
			    {
                    this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("Loss carry back change in choice schedule"));
                }
                else
                {
                    Hyperlink tmp = new Hyperlink("Loss carry back change in choice schedule");
                    tmp.setOnAction(event -> {
                        try { this.parkSchedule(); this.displayScheduleE((LSSC0002)ctr); } catch (Exception e) { this.handleError(e); }});
                    this.linksPlaceholder.getChildren().add(tmp);
                }
            }
			else
			{
			    pairs.add(new Pair<String,String>("lssc0002", "Loss carry back change in choice schedule"));
			}
        }//if
		//CGLS0006
		if (taxReturnType.equals("ctr0009") || taxReturnType.equals("ctr0010") || taxReturnType.equals("ctr0011") || taxReturnType.equals("ctr0012") || taxReturnType.equals("ctr0013"))
		{
			// Every company key, ctr0009 to ctr0013.
			ZalrotroElement ctr = this.taxReturn.getCGLS0006();
			if (ctr != null)
			{
				if (ctr == this.scheduleElement)
			    {
                    this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("Consolidated groups losses schedule"));
                }
                else
                {
                    Hyperlink tmp = new Hyperlink("Consolidated groups losses schedule");
                    tmp.setOnAction(event -> {
                        try { this.parkSchedule(); this.displayScheduleE((CGLS0006)ctr); } catch (Exception e) { this.handleError(e); }});
                    this.linksPlaceholder.getChildren().add(tmp);
                }
            }
			else
			{
			    pairs.add(new Pair<String,String>("cgls0006", "Consolidated groups losses schedule"));
			}
        }//if
		//DIS0003
		if (taxReturnType.equals("ctr0009") || taxReturnType.equals("ctr0010") || taxReturnType.equals("ctr0011") || taxReturnType.equals("ctr0012") || taxReturnType.equals("ctr0013"))
		{
			// Also every company key; no other type gets the dividend and interest schedule here.
			ZalrotroElement ctr = this.taxReturn.getDIS0003();
			if (ctr != null)
			{
				if (ctr == this.scheduleElement)
			    {
                    this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("Dividend and interest schedule"));
                }
                else
                {
                    Hyperlink tmp = new Hyperlink("Dividend and interest schedule");
                    tmp.setOnAction(event -> {
                        try { this.parkSchedule(); this.displayScheduleE((DIS0003)ctr); } catch (Exception e) { this.handleError(e); }});
                    this.linksPlaceholder.getChildren().add(tmp);
                }
            }
			else
			{
			    pairs.add(new Pair<String,String>("dis0003", "Dividend and interest schedule"));
			}
        }//if
		//LS0006
		if (taxReturnType.equals("trt0007") || taxReturnType.equals("trt0007_2019") || taxReturnType.equals("trt0008") || taxReturnType.equals("trt0009") || taxReturnType.equals("trt0010") || taxReturnType.equals("smsf0008") || taxReturnType.equals("smsf0009") || taxReturnType.equals("smsf0010") || taxReturnType.equals("smsf0011") || taxReturnType.equals("smsf0011_2022") || taxReturnType.equals("ctr0009") || taxReturnType.equals("ctr0010") || taxReturnType.equals("ctr0011") || taxReturnType.equals("ctr0012") || taxReturnType.equals("ctr0013"))
		{
			// Trust, SMSF and company keys, but no individual or partnership key.
			ZalrotroElement ctr = this.taxReturn.getLS0006();
			if (ctr != null)
			{
				if (ctr == this.scheduleElement)
			    {
                    this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("Losses schedule"));
                }
                else
                {
                    Hyperlink tmp = new Hyperlink("Losses schedule");
                    tmp.setOnAction(event -> {
                        try { this.parkSchedule(); this.displayScheduleE((LS0006)ctr); } catch (Exception e) { this.handleError(e); }});
                    this.linksPlaceholder.getChildren().add(tmp);
                }
            }
			else
			{
			    pairs.add(new Pair<String,String>("ls0006", "Losses schedule"));
			}
        }//if
		//RDTIS0003
		if (taxReturnType.equals("ctr0009") || taxReturnType.equals("ctr0010"))
		{
			// Three research and development versions split the company keys: rdtis0003 for
			// ctr0009 and ctr0010, rdtis0004 for ctr0011 and ctr0012, rdtis0005 for ctr0013.
			ZalrotroElement ctr = this.taxReturn.getRDTIS0003();
			if (ctr != null)
			{
				if (ctr == this.scheduleElement)
			    {
                    this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("Research and development tax incentive schedule"));
                }
                else
                {
                    Hyperlink tmp = new Hyperlink("Research and development tax incentive schedule");
                    tmp.setOnAction(event -> {
                        try { this.parkSchedule(); this.displayScheduleE((RDTIS0003)ctr); } catch (Exception e) { this.handleError(e); }});
                    this.linksPlaceholder.getChildren().add(tmp);
                }
            }
			else
			{
			    pairs.add(new Pair<String,String>("rdtis0003", "Research and development tax incentive schedule"));
			}
        }//if
		//RDTIS0004
		if (taxReturnType.equals("ctr0011") || taxReturnType.equals("ctr0012"))
		{
			ZalrotroElement ctr = this.taxReturn.getRDTIS0004();
			if (ctr != null)
			{
				if (ctr == this.scheduleElement)
			    {
                    this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("Research and development tax incentive schedule"));
                }
                else
                {
                    Hyperlink tmp = new Hyperlink("Research and development tax incentive schedule");
                    tmp.setOnAction(event -> {
                        try { this.parkSchedule(); this.displayScheduleE((RDTIS0004)ctr); } catch (Exception e) { this.handleError(e); }});
                    this.linksPlaceholder.getChildren().add(tmp);
                }
            }
			else
			{
			    pairs.add(new Pair<String,String>("rdtis0004", "Research and development tax incentive schedule"));
			}
        }//if
		//RDTIS0005
		if (taxReturnType.equals("ctr0013"))
		{
			ZalrotroElement ctr = this.taxReturn.getRDTIS0005();
			if (ctr != null)
			{
				if (ctr == this.scheduleElement)
			    {
                    this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("Research and development tax incentive schedule"));
                }
                else
                {
                    Hyperlink tmp = new Hyperlink("Research and development tax incentive schedule");
                    tmp.setOnAction(event -> {
                        try { this.parkSchedule(); this.displayScheduleE((RDTIS0005)ctr); } catch (Exception e) { this.handleError(e); }});
                    this.linksPlaceholder.getChildren().add(tmp);
                }
            }
			else
			{
			    pairs.add(new Pair<String,String>("rdtis0005", "Research and development tax incentive schedule"));
			}
        }//if
		//CGNFT0002
		if (taxReturnType.equals("ctr0009") || taxReturnType.equals("ctr0010") || taxReturnType.equals("ctr0011") || taxReturnType.equals("ctr0012") || taxReturnType.equals("ctr0013"))
		{
			// Every company key, offered once.
			ZalrotroElement ctr = this.taxReturn.getCGNFT0002();
			if (ctr != null)
			{
				if (ctr == this.scheduleElement)
			    {
                    this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("Consolidated group notification"));
                }
                else
                {
                    Hyperlink tmp = new Hyperlink("Consolidated group notification");
                    tmp.setOnAction(event -> {
                        try { this.parkSchedule(); this.displayScheduleE((CGNFT0002)ctr); } catch (Exception e) { this.handleError(e); }});
                    this.linksPlaceholder.getChildren().add(tmp);
                }
            }
			else
			{
			    pairs.add(new Pair<String,String>("cgnft0002", "Consolidated group notification"));
			}
        }//if
		//IEE0003
		if (taxReturnType.equals("trt0007_2019") || taxReturnType.equals("trt0007") || taxReturnType.equals("trt0008") || taxReturnType.equals("smsf0008") || taxReturnType.equals("smsf0009") || taxReturnType.equals("smsf0010") || taxReturnType.equals("ctr0009") || taxReturnType.equals("ctr0010") || taxReturnType.equals("ctr0011") || taxReturnType.equals("ptr0007_2019") || taxReturnType.equals("ptr0007") || taxReturnType.equals("ptr0008"))
		{
            // Counted-list pattern again: each stored IEE0003 gets its own entry, and the add
            // entry after the loop is offered for these types every time.
            for (int ii = 0; ii < this.taxReturn.getIEE0003Count(); ii++)
            {
                ZalrotroElement ctr = this.taxReturn.getIEE0003(ii);
                if (ctr != null)
                {
                    if (ctr == this.scheduleElement)
                    {
                        this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("Interposed entity election or revocation (pre 2021)"));
                    }
                    else
                    {
                        Hyperlink tmp = new Hyperlink("Interposed entity election or revocation (pre 2021)");
                        tmp.setOnAction(event -> {
                            try { this.parkSchedule(); this.displayScheduleE((IEE0003)ctr); } catch (
                                Exception e)
                            {
                                this.handleError(e);
                            }
                        });
                        this.linksPlaceholder.getChildren().add(tmp);
                    }
                }
            }
            // Added after the loop whatever the count, so a further election can always be added.
            pairs.add(new Pair<String,String>("iee0003", "Interposed entity election or revocation (pre 2021)"));
        }
		//IEE0004
		if (taxReturnType.equals("trt0009") || taxReturnType.equals("trt0010") || taxReturnType.equals("smsf0011") || taxReturnType.equals("smsf0011_2022") || taxReturnType.equals("ctr0012") || taxReturnType.equals("ctr0013") || taxReturnType.equals("ptr0009") || taxReturnType.equals("ptr0010"))
		{
            // IEE0004 takes over from IEE0003 for trt0009, trt0010, smsf0011, smsf0011_2022,
            // ctr0012, ctr0013, ptr0009 and ptr0010; individual keys get neither version.
            for (int ii = 0; ii < this.taxReturn.getIEE0004Count(); ++ii)
            {
                ZalrotroElement ctr = this.taxReturn.getIEE0004(ii);
                if (ctr != null)
                {
                    if (ctr == this.scheduleElement)
                    {
                        this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("Interposed entity election or revocation"));
                    }
                    else
                    {
                        Hyperlink tmp = new Hyperlink("Interposed entity election or revocation");
                        tmp.setOnAction(event -> {
                            try { this.parkSchedule(); this.displayScheduleE((IEE0004)ctr); } catch (
                                Exception e)
                            {
                                this.handleError(e);
                            }
                        });
                        this.linksPlaceholder.getChildren().add(tmp);
                    }
                }
            }
            // As with IEE0003, always offered for these types.
            pairs.add(new Pair<String,String>("iee0004", "Interposed entity election or revocation"));
        }
        //FTER0002
        if (taxReturnType.equals("trt0007_2019") || taxReturnType.equals("trt0007") || taxReturnType.equals("trt0008") || taxReturnType.equals("smsf0008") || taxReturnType.equals("smsf0009") || taxReturnType.equals("smsf0010"))
		{
		    // FTER0002 serves the trust and SMSF keys up to trt0008 and smsf0010; FTER0003 below
		    // serves the later ones. Both are counted lists that always offer another.
		    for (int ii = 0; ii < this.taxReturn.getFTER0002Count(); ++ii)
		    {
                ZalrotroElement ctr = this.taxReturn.getFTER0002(ii);
                if (ctr != null)
                {
                    if (ctr == this.scheduleElement)
                    {
                        this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("Family trust election (pre 2021)"));
                    }
                    else
                    {
                        Hyperlink tmp = new Hyperlink("Family trust election (pre 2021)");
                        tmp.setOnAction(event -> {
                            try { this.parkSchedule(); this.displayScheduleE((FTER0002)ctr); } catch (
                                Exception e)
                            {
                                this.handleError(e);
                            }
                        });
                        this.linksPlaceholder.getChildren().add(tmp);
                    }
                }
            }
            pairs.add(new Pair<String,String>("fter0002", "Family trust election (pre 2021)"));
        }
		//FTER0003
		if (taxReturnType.equals("trt0009") || taxReturnType.equals("trt0010") || taxReturnType.equals("smsf0011") || taxReturnType.equals("smsf0011_2022"))
		{
		    // For trt0009, trt0010 and both smsf0011 keys.
		    for (int ii = 0; ii < this.taxReturn.getFTER0003Count(); ++ii)
		    {
                ZalrotroElement ctr = this.taxReturn.getFTER0003(ii);
                if (ctr != null)
                {
                    if (ctr == this.scheduleElement)
                    {
                        this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("Family trust election"));
                    }
                    else
                    {
                        Hyperlink tmp = new Hyperlink("Family trust election");
                        tmp.setOnAction(event -> {
                            try { this.parkSchedule(); this.displayScheduleE((FTER0003)ctr); } catch (
                                Exception e)
                            {
                                this.handleError(e);
                            }
                        });
                        this.linksPlaceholder.getChildren().add(tmp);
                    }
                }
            }
            pairs.add(new Pair<String,String>("fter0003", "Family trust election"));
        }
        //RPTTAXPOS0001
        if (taxReturnType.equals("ctr0010") || taxReturnType.equals("ctr0011") || taxReturnType.equals("ctr0012") || taxReturnType.equals("ctr0013"))
		{
			// Company keys from ctr0010 on, offered once.
			ZalrotroElement ctr = this.taxReturn.getRPTTAXPOS0001();
			if (ctr != null)
			{
				if (ctr == this.scheduleElement)
			    {
                    this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("Reportable tax position schedule"));
                }
                else
                {
                    Hyperlink tmp = new Hyperlink("Reportable tax position schedule");
                    tmp.setOnAction(event -> {
                        try { this.parkSchedule(); this.displayScheduleE((RPTTAXPOS0001)ctr); } catch (Exception e) { this.handleError(e); }});
                    this.linksPlaceholder.getChildren().add(tmp);
                }
            }
			else
			{
			    pairs.add(new Pair<String,String>("rpttaxpos0001", "Reportable tax position schedule"));
			}
        }
        // The combo lists the collected pairs with the empty entry first; choosing "rs0002", for
        // example, reaches displaySchedule, which calls addRS0002 and shows the result.
        ZalrotroLabelBlankNoYesCombo addScheduleButton = new ZalrotroLabelBlankNoYesCombo();
        ObservableList<Pair<String,String>> ol = FXCollections.observableArrayList(pairs);
        addScheduleButton.setItems(ol);
        addScheduleButton.setSingleComboChangeListener(
            (value, oldValue, newValue) -> 
            {
                // A cleared selection goes through displaySchedule with null, which only checks
                // that a return is loaded.
                if (newValue == null)
                {
                    this.displaySchedule(null);
                    return;
                }
                this.displaySchedule(newValue.getKey());
            }
        );
        // Starts on the empty value.
        addScheduleButton.setZalrotroElementValue("");
        addScheduleButton.setPrefWidth(200.0);
        addScheduleButton.setMinWidth(200.0);
        addScheduleButton.setTextWidth(100);
        // Added last, so the combo always ends the row.
        this.linksPlaceholder.getChildren().add(addScheduleButton);
	}

	/**
	 * Entry point for the combo: it needs a loaded return and reports every failure through
	 * handleError instead of throwing.
	 */
	protected void displaySchedule(String name) {
		try {
			// With no return loaded the message asks the user to save the main form first.
			if (taxReturn == null) throw new Exception("Error, tax return not set, save the main tax return form first");
			displayScheduleE(name);
		} catch (Exception e) {
			handleError(e);
		}
	}

	/**
	 * Which overload runs is fixed at compile time by the declared return type of each add method.
	 * A branch whose type has no dedicated overload below lands in the ZalrotroElement version and
	 * throws. A null, empty or unmatched name does nothing.
	 */
	protected void displayScheduleE(String name) throws Exception {
		// Each branch calls an add method on the return and shows what it returns.
		if ((name != null) && (!name.isEmpty())) {
			if (name.equals("cgts0006")) {
				displayScheduleE(taxReturn.addCGTS0006());
			} else if (name.equals("rs0002")) {
				displayScheduleE(taxReturn.addRS0002());
			} else if (name.equals("rntlprpty0001")) {
					displayScheduleE(taxReturn.addRNTLPRPTY0001());
			} else if (name.equals("cgts0006")) {
				displayScheduleE(taxReturn.addCGTS0006());
			} else if (name.equals("dids0002")) {
				displayScheduleE(taxReturn.addDIDS0002());
		} else if (name.equals("nrfi0002")) {
			displayScheduleE(taxReturn.addNRFI0002());
		} else if (name.equals("pss0002")) {
			displayScheduleE(taxReturn.addPSS0002());
		} else if (name.equals("wre0003")) {
			displayScheduleE(taxReturn.addWRE0003());
		} else if (name.equals("ids0006")) {
			displayScheduleE(taxReturn.addIDS0006());
		} else if (name.equals("ids0007")) {
			displayScheduleE(taxReturn.addIDS0007());
		} else if (name.equals("ids0008")) {
			displayScheduleE(taxReturn.addIDS0008());
		} else if (name.equals("ids0009")) {
			displayScheduleE(taxReturn.addIDS0009());
		} else if (name.equals("ids0010")) {
			displayScheduleE(taxReturn.addIDS0010());
		} else if (name.equals("lssc0002")) {
			displayScheduleE(taxReturn.addLSSC0002());
		} else if (name.equals("cgls0006")) {
			displayScheduleE(taxReturn.addCGLS0006());
		} else if (name.equals("dis0003")) {
			displayScheduleE(taxReturn.addDIS0003());
		} else if (name.equals("ls0006")) {
			displayScheduleE(taxReturn.addLS0006());
		} else if (name.equals("rdtis0003")) {
			displayScheduleE(taxReturn.addRDTIS0003());
		} else if (name.equals("rdtis0004")) {
			displayScheduleE(taxReturn.addRDTIS0004());
		} else if (name.equals("rdtis0005")) {
			displayScheduleE(taxReturn.addRDTIS0005());
		} else if (name.equals("cgnft0002")) {
			displayScheduleE(taxReturn.addCGNFT0002());
		} else if (name.equals("iee0003")) {
			displayScheduleE(taxReturn.addIEE0003());
		} else if (name.equals("iee0004")) {
			displayScheduleE(taxReturn.addIEE0004());
		} else if (name.equals("fter0002")) {
			displayScheduleE(taxReturn.addFTER0002());
		} else if (name.equals("fter0003")) {
			displayScheduleE(taxReturn.addFTER0003());
		} else if (name.equals("ddctns0001")) {
			// Both deductions keys call the same add method; which view is used is settled later
			// from taxReturnType.
			displayScheduleE(taxReturn.addDDCTNS0001());
		} else if (name.equals("ddctns0001_2021")) {
			displayScheduleE(taxReturn.addDDCTNS0001());
		} else if (name.equals("incdtls0001")) {
		  displayScheduleE(taxReturn.addINCDTLS0001());
		} else if (name.equals("incdtls0002")) {
		  displayScheduleE(taxReturn.addINCDTLS0002());
		} else if (name.equals("incdtls0003")) {
		  displayScheduleE(taxReturn.addINCDTLS0003());
		} else if (name.equals("rpttaxpos0001")) {
		  displayScheduleE(taxReturn.addRPTTAXPOS0001());
		}
	  }
	}

	/**
	 * Fallback for schedule types that have no dedicated overload.
	 */
	protected void displayScheduleE(ZalrotroElement schedule) throws Exception {
		// A null argument only lands here when its static type is ZalrotroElement; any other
		// argument is reported by its runtime class name.
		if (schedule == null)
			throw new Exception("Error, unknown schedule null");
		else
			throw new Exception("Error, unknown schedule type " + schedule.getClass().getName());
	}
	
	/**
	 * Sends the current header values to the editor in zalrotroSchedule, passing the dates as
	 * LocalDate. Does nothing while no editor has been assigned, for example before the first main
	 * form is shown.
	 */
	public void updateSchedule() {
		// The values are read from the controls at call time, so any pending edits in the header
		// are what the editor receives.
		if (zalrotroSchedule != null) {
				zalrotroSchedule.setTaxReturnDetails(taxReturnTypeLabel.getZalrotroElementValue(),taxReturnStatus.getZalrotroElementValue(),year.getZalrotroElementValue(),startDate.getLocalDate(),endDate.getLocalDate());
		}
	}

	/**
	 * scheduleElement is assigned before setUpLinks so the row renders this schedule as a label,
	 * and the view receives its model, master file and profile before it is added to the
	 * placeholder.
	 */
	protected void displayScheduleE(CTR0009 schedule) throws Exception {
		scheduleElement = schedule;
		setUpLinks();
		// Removing the old editor before adding the new one keeps exactly one editor in the
		// placeholder, which parkSchedule builds from.
		schedulePlaceholder.getChildren().clear();
		TaxReturnCTR0009VBox taxReturnCTR0009VBox = new TaxReturnCTR0009VBox(this);
		taxReturnCTR0009VBox.initialize();
		taxReturnCTR0009VBox.setModel(schedule);
		// Reads business without a null check, so loadPage must have found a business.
		taxReturnCTR0009VBox.setBusinessDetails(business.getBusinessMasterFile());
		taxReturnCTR0009VBox.setProfileDetails(profileXBRL);

		schedulePlaceholder.getChildren().add(taxReturnCTR0009VBox);
		// Must be assigned before updateSchedule, which does nothing while zalrotroSchedule is null.
		zalrotroSchedule = taxReturnCTR0009VBox;
		
		updateSchedule();

		// Both panels are emptied first so a schedule without event items never shows those of the
		// previous one.
		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);

		if (schedule != null) {
			EventItems eventItems = schedule.getBusinessEventItems();
			if (eventItems != null) {
				businesseventitemsvbox.setEventItemsModel(eventItems);
			}
			eventItems = schedule.getOverallEventItems();
			if (eventItems != null) {
				overalleventitemsvbox.setEventItemsModel(eventItems);
			}
		}
		// Main form overloads show the main save area and hide the schedule one.
		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);
		schedulesavevbox.setVisible(false);
	}

	/**
	 * Reached from displayTaxReturnE for the key ctr0010 and from its main form hyperlink; the
	 * links row for this key offers ids0007 and rdtis0003 among others.
	 */
	protected void displayScheduleE(CTR0010 schedule) throws Exception {
		scheduleElement = schedule;
		setUpLinks();
		schedulePlaceholder.getChildren().clear();
		TaxReturnCTR0010VBox taxReturnCTR0010VBox = new TaxReturnCTR0010VBox(this);
		taxReturnCTR0010VBox.initialize();
		taxReturnCTR0010VBox.setModel(schedule);
		taxReturnCTR0010VBox.setBusinessDetails(business.getBusinessMasterFile());
		taxReturnCTR0010VBox.setProfileDetails(profileXBRL);

		schedulePlaceholder.getChildren().add(taxReturnCTR0010VBox);
		zalrotroSchedule = taxReturnCTR0010VBox;
		
		updateSchedule();

		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);

		if (schedule != null) {
			EventItems eventItems = schedule.getBusinessEventItems();
			if (eventItems != null) {
				businesseventitemsvbox.setEventItemsModel(eventItems);
			}
			eventItems = schedule.getOverallEventItems();
			if (eventItems != null) {
				overalleventitemsvbox.setEventItemsModel(eventItems);
			}
		}
		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);
		schedulesavevbox.setVisible(false);

	}

	/**
	 * Reached for the key ctr0011; its links row offers ids0008 and rdtis0004.
	 */
	protected void displayScheduleE(CTR0011 schedule) throws Exception {
		scheduleElement = schedule;
		setUpLinks();
		schedulePlaceholder.getChildren().clear();
		TaxReturnCTR0011VBox taxReturnCTR0011VBox = new TaxReturnCTR0011VBox(this);
		taxReturnCTR0011VBox.initialize();
		taxReturnCTR0011VBox.setModel(schedule);
		taxReturnCTR0011VBox.setBusinessDetails(business.getBusinessMasterFile());
		taxReturnCTR0011VBox.setProfileDetails(profileXBRL);

		schedulePlaceholder.getChildren().add(taxReturnCTR0011VBox);
		zalrotroSchedule = taxReturnCTR0011VBox;
		
		updateSchedule();

		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);

		if (schedule != null) {
			EventItems eventItems = schedule.getBusinessEventItems();
			if (eventItems != null) {
				businesseventitemsvbox.setEventItemsModel(eventItems);
			}
			eventItems = schedule.getOverallEventItems();
			if (eventItems != null) {
				overalleventitemsvbox.setEventItemsModel(eventItems);
			}
		}
		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);
		schedulesavevbox.setVisible(false);
	}

	/**
	 * Reached for the key ctr0012; its links row offers ids0009, rdtis0004 and iee0004.
	 */
	protected void displayScheduleE(CTR0012 schedule) throws Exception {
		scheduleElement = schedule;
		setUpLinks();
		schedulePlaceholder.getChildren().clear();
		TaxReturnCTR0012VBox taxReturnCTR0012VBox = new TaxReturnCTR0012VBox(this);
		taxReturnCTR0012VBox.initialize();
		taxReturnCTR0012VBox.setModel(schedule);
		taxReturnCTR0012VBox.setBusinessDetails(business.getBusinessMasterFile());
		taxReturnCTR0012VBox.setProfileDetails(profileXBRL);

		schedulePlaceholder.getChildren().add(taxReturnCTR0012VBox);
		zalrotroSchedule = taxReturnCTR0012VBox;
		
		updateSchedule();

		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);

		if (schedule != null) {
			EventItems eventItems = schedule.getBusinessEventItems();
			if (eventItems != null) {
				businesseventitemsvbox.setEventItemsModel(eventItems);
			}
			eventItems = schedule.getOverallEventItems();
			if (eventItems != null) {
				overalleventitemsvbox.setEventItemsModel(eventItems);
			}
		}
		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);
		schedulesavevbox.setVisible(false);
	}

	/**
	 * Reached for the key ctr0013, the only key whose links row offers lssc0002 and rdtis0005.
	 */
	protected void displayScheduleE(CTR0013 schedule) throws Exception {
		scheduleElement = schedule;
		setUpLinks();
		schedulePlaceholder.getChildren().clear();
		TaxReturnCTR0013VBox taxReturnCTR0013VBox = new TaxReturnCTR0013VBox(this);
		taxReturnCTR0013VBox.initialize();
		taxReturnCTR0013VBox.setModel(schedule);
		taxReturnCTR0013VBox.setBusinessDetails(business.getBusinessMasterFile());
		taxReturnCTR0013VBox.setProfileDetails(profileXBRL);

		schedulePlaceholder.getChildren().add(taxReturnCTR0013VBox);
		zalrotroSchedule = taxReturnCTR0013VBox;
		
		updateSchedule();

		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);

		if (schedule != null) {
			EventItems eventItems = schedule.getBusinessEventItems();
			if (eventItems != null) {
				businesseventitemsvbox.setEventItemsModel(eventItems);
			}
			eventItems = schedule.getOverallEventItems();
			if (eventItems != null) {
				overalleventitemsvbox.setEventItemsModel(eventItems);
			}
		}
		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);
		schedulesavevbox.setVisible(false);
	}

	/**
	 * No supporting schedules are attached to this view; the links row offers them as separate
	 * schedules instead.
	 */
	protected void displayScheduleE(IITR0005 schedule) throws Exception {
		scheduleElement = schedule;
		setUpLinks();
		schedulePlaceholder.getChildren().clear();
		TaxReturnIITR0005VBox taxReturnIITR0005VBox = new TaxReturnIITR0005VBox(this);
		taxReturnIITR0005VBox.initialize();
		taxReturnIITR0005VBox.setModel(schedule);
		taxReturnIITR0005VBox.setBusinessDetails(business.getBusinessMasterFile());
		taxReturnIITR0005VBox.setProfileDetails(profileXBRL);

		schedulePlaceholder.getChildren().add(taxReturnIITR0005VBox);
		zalrotroSchedule = taxReturnIITR0005VBox;
		
		updateSchedule();

		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);

		if (schedule != null) {
			EventItems eventItems = schedule.getBusinessEventItems();
			if (eventItems != null) {
				businesseventitemsvbox.setEventItemsModel(eventItems);
			}
			eventItems = schedule.getOverallEventItems();
			if (eventItems != null) {
				overalleventitemsvbox.setEventItemsModel(eventItems);
			}
		}
		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);
		schedulesavevbox.setVisible(false);
	}

	/**
	 * Also hands the deductions schedule to the view before it is added.
	 */
	protected void displayScheduleE(IITR0006 schedule) throws Exception {
		scheduleElement = schedule;
		setUpLinks();
		schedulePlaceholder.getChildren().clear();
		TaxReturnIITR0006VBox taxReturnIITR0006VBox = new TaxReturnIITR0006VBox(this);
		taxReturnIITR0006VBox.initialize();
		taxReturnIITR0006VBox.setModel(schedule);
		taxReturnIITR0006VBox.setBusinessDetails(business.getBusinessMasterFile());
		taxReturnIITR0006VBox.setProfileDetails(profileXBRL);

		// Supporting schedules are attached only while the return is not lodged, and a null status
		// skips this too. The getter can return null when no deductions schedule exists, and that
		// null is passed on as it is.
		if ((taxReturn != null) && (taxReturn.getTaxReturnStatus() != null) && (!taxReturn.getTaxReturnStatus().equals("lodge_complete"))) {
		  DDCTNS0001 ddctns0001 = taxReturn.getDDCTNS0001();
		  taxReturnIITR0006VBox.setModelDDCTNS0001(ddctns0001);
		}

		schedulePlaceholder.getChildren().add(taxReturnIITR0006VBox);
		zalrotroSchedule = taxReturnIITR0006VBox;
		
		updateSchedule();

		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);

		if (schedule != null) {
			EventItems eventItems = schedule.getBusinessEventItems();
			if (eventItems != null) {
				businesseventitemsvbox.setEventItemsModel(eventItems);
			}
			eventItems = schedule.getOverallEventItems();
			if (eventItems != null) {
				overalleventitemsvbox.setEventItemsModel(eventItems);
			}
		}
		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);
		schedulesavevbox.setVisible(false);
	}

	/**
	 * Reached for the key iitr0007.
	 */
	protected void displayScheduleE(IITR0007 schedule) throws Exception {
		scheduleElement = schedule;
		setUpLinks();
		schedulePlaceholder.getChildren().clear();
		TaxReturnIITR0007VBox taxReturnIITR0007VBox = new TaxReturnIITR0007VBox(this);
		taxReturnIITR0007VBox.initialize();
		taxReturnIITR0007VBox.setModel(schedule);
		taxReturnIITR0007VBox.setBusinessDetails(business.getBusinessMasterFile());
		taxReturnIITR0007VBox.setProfileDetails(profileXBRL);

		// For iitr0007 three supporting schedules reach the view: deductions, the INCDTLS0001
		// income schedule and the multi-rental schedule, each possibly null.
		if ((taxReturn != null) && (taxReturn.getTaxReturnStatus() != null) && (!taxReturn.getTaxReturnStatus().equals("lodge_complete"))) {
	  	DDCTNS0001 ddctns0001 = taxReturn.getDDCTNS0001();
	  	taxReturnIITR0007VBox.setModelDDCTNS0001(ddctns0001);
		  INCDTLS0001 incdtlss0001 = taxReturn.getINCDTLS0001();
		  taxReturnIITR0007VBox.setModelINCDTLS0001(incdtlss0001);
		  RNTLPRPTY0001 rntlprptys0001 = taxReturn.getRNTLPRPTY0001();
		  taxReturnIITR0007VBox.setModelRNTLPRPTY0001(rntlprptys0001);
		}


		schedulePlaceholder.getChildren().add(taxReturnIITR0007VBox);
		zalrotroSchedule = taxReturnIITR0007VBox;
		
		updateSchedule();

		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);

		if (schedule != null) {
			EventItems eventItems = schedule.getBusinessEventItems();
			if (eventItems != null) {
				businesseventitemsvbox.setEventItemsModel(eventItems);
			}
			eventItems = schedule.getOverallEventItems();
			if (eventItems != null) {
				overalleventitemsvbox.setEventItemsModel(eventItems);
			}
		}
		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);
		schedulesavevbox.setVisible(false);
	}


    /**
     * The overload is picked by the static type of the argument, so a caller holding a plain
     * ZalrotroElement must cast first. Every overload runs the same sequence: record the schedule,
     * set up links, replace the view, set its model and details, refresh, fill the event item
     * panels, then show the main form save bar. The IITR overloads also attach supporting
     * schedules.
     */
    protected void displayScheduleE(IITR0008 schedule) throws Exception {

        scheduleElement = schedule;

        setUpLinks();

        schedulePlaceholder.getChildren().clear();

        TaxReturnIITR0008VBox taxReturnIITR0008VBox = new TaxReturnIITR0008VBox(this);
        taxReturnIITR0008VBox.initialize();

        taxReturnIITR0008VBox.setModel(schedule);

        // Set business master file details.
        taxReturnIITR0008VBox.setBusinessDetails(business.getBusinessMasterFile());
        taxReturnIITR0008VBox.setProfileDetails(profileXBRL);

        // Same lodged and null status condition as the earlier individual overloads.
        if (taxReturn != null && taxReturn.getTaxReturnStatus() != null && !taxReturn.getTaxReturnStatus().equals("lodge_complete")) {

            DDCTNS0001 ddctns0001 = taxReturn.getDDCTNS0001();

            taxReturnIITR0008VBox.setModelDDCTNS0001(ddctns0001);

            INCDTLS0002 incdtls0002 = taxReturn.getINCDTLS0002();
            // The INCDTLS0002 income schedule goes in through setModelINCDTLS0001.
            taxReturnIITR0008VBox.setModelINCDTLS0001(incdtls0002);

            RNTLPRPTY0001 rntlprptys0001 = taxReturn.getRNTLPRPTY0001();
            taxReturnIITR0008VBox.setModelRNTLPRPTY0001(rntlprptys0001);

        }

        schedulePlaceholder.getChildren().add(taxReturnIITR0008VBox);

        zalrotroSchedule = taxReturnIITR0008VBox;

        updateSchedule();

        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);

        if (schedule != null) {

            au.com.zalrotro.trn.EventItems eventItems;

            eventItems = schedule.getBusinessEventItems();

            if (eventItems != null) {

                businesseventitemsvbox.setEventItemsModel(eventItems);

            }

            eventItems = schedule.getOverallEventItems();

            if (eventItems != null) {

                overalleventitemsvbox.setEventItemsModel(eventItems);

            }

        }

        // Show the main form save bar and hide the schedule one.
        mainformsavevbox.setManaged(true);
        mainformsavevbox.setVisible(true);

        schedulesavevbox.setManaged(false);
        schedulesavevbox.setVisible(false);

    }

    /**
     * Reached for the key iitr0009; the view gets the same three kinds of supporting schedule as
     * iitr0007 and iitr0008.
     */
    protected void displayScheduleE(IITR0009 schedule) throws Exception {

        scheduleElement = schedule;

        setUpLinks();

        schedulePlaceholder.getChildren().clear();

        TaxReturnIITR0009VBox taxReturnIITR0009VBox = new TaxReturnIITR0009VBox(this);
        taxReturnIITR0009VBox.initialize();

        taxReturnIITR0009VBox.setModel(schedule);

        // Set business master file details.
        taxReturnIITR0009VBox.setBusinessDetails(business.getBusinessMasterFile());
        taxReturnIITR0009VBox.setProfileDetails(profileXBRL);

        if (taxReturn != null && taxReturn.getTaxReturnStatus() != null && !taxReturn.getTaxReturnStatus().equals("lodge_complete")) {

            DDCTNS0001 ddctns0001 = taxReturn.getDDCTNS0001();

            taxReturnIITR0009VBox.setModelDDCTNS0001(ddctns0001);

            INCDTLS0003 incdtls0003 = taxReturn.getINCDTLS0003();
            // For iitr0009 the INCDTLS0003 model goes in through the same setter.
            taxReturnIITR0009VBox.setModelINCDTLS0001(incdtls0003);

            RNTLPRPTY0001 rntlprptys0001 = taxReturn.getRNTLPRPTY0001();
            taxReturnIITR0009VBox.setModelRNTLPRPTY0001(rntlprptys0001);


        }

        schedulePlaceholder.getChildren().add(taxReturnIITR0009VBox);

        zalrotroSchedule = taxReturnIITR0009VBox;

        updateSchedule();

        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);

        if (schedule != null) {

            au.com.zalrotro.trn.EventItems eventItems;

            eventItems = schedule.getBusinessEventItems();

            if (eventItems != null) {

                businesseventitemsvbox.setEventItemsModel(eventItems);

            }

            eventItems = schedule.getOverallEventItems();

            if (eventItems != null) {

                overalleventitemsvbox.setEventItemsModel(eventItems);

            }

        }

        // Show the main form save bar and hide the schedule one.
        mainformsavevbox.setManaged(true);
        mainformsavevbox.setVisible(true);

        schedulesavevbox.setManaged(false);
        schedulesavevbox.setVisible(false);

    }


    /**
     * Shared by the ptr0007 and ptr0007_2019 keys; both open the same PTR0007 model, and only the
     * links row tells the years apart.
     */
    protected void displayScheduleE(PTR0007 schedule) throws Exception {

        scheduleElement = schedule;

        setUpLinks();

        // Remove everything in the schedule viewer.
        schedulePlaceholder.getChildren().clear();

        // Create a new view.
        TaxReturnPTR0007VBox taxReturnPTR0007VBox = new TaxReturnPTR0007VBox(this);
        taxReturnPTR0007VBox.initialize();

        taxReturnPTR0007VBox.setModel(schedule);

        // Set business master file details.
        taxReturnPTR0007VBox.setBusinessDetails(business.getBusinessMasterFile());
        taxReturnPTR0007VBox.setProfileDetails(profileXBRL);

        //Add the schedule.
        schedulePlaceholder.getChildren().add(taxReturnPTR0007VBox);

        zalrotroSchedule = taxReturnPTR0007VBox;

        updateSchedule();

        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);

        if (schedule != null) {

            au.com.zalrotro.trn.EventItems eventItems;

            eventItems = schedule.getBusinessEventItems();

            if (eventItems != null) {

                businesseventitemsvbox.setEventItemsModel(eventItems);

            }

            eventItems = schedule.getOverallEventItems();

            if (eventItems != null) {

                overalleventitemsvbox.setEventItemsModel(eventItems);

            }

        }

        // Show the main form save bar and hide the schedule one.
        mainformsavevbox.setManaged(true);
        mainformsavevbox.setVisible(true);

        schedulesavevbox.setManaged(false);
        schedulesavevbox.setVisible(false);


    }

    /**
     * Reached only for the key ptr0008.
     */
    protected void displayScheduleE(PTR0008 schedule) throws Exception {

        scheduleElement = schedule;

        setUpLinks();

        schedulePlaceholder.getChildren().clear();

        TaxReturnPTR0008VBox taxReturnPTR0008VBox = new TaxReturnPTR0008VBox(this);
        taxReturnPTR0008VBox.initialize();

        taxReturnPTR0008VBox.setModel(schedule);

        // Set business master file details.
        taxReturnPTR0008VBox.setBusinessDetails(business.getBusinessMasterFile());
        taxReturnPTR0008VBox.setProfileDetails(profileXBRL);

        //Add the schedule.
        schedulePlaceholder.getChildren().add(taxReturnPTR0008VBox);

        zalrotroSchedule = taxReturnPTR0008VBox;

        updateSchedule();

        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);

        if (schedule != null) {

            au.com.zalrotro.trn.EventItems eventItems;

            eventItems = schedule.getBusinessEventItems();

            if (eventItems != null) {

                businesseventitemsvbox.setEventItemsModel(eventItems);

            }

            eventItems = schedule.getOverallEventItems();

            if (eventItems != null) {

                overalleventitemsvbox.setEventItemsModel(eventItems);

            }

        }

        // Show the main form save bar and hide the schedule one.
        mainformsavevbox.setManaged(true);
        mainformsavevbox.setVisible(true);

        schedulesavevbox.setManaged(false);
        schedulesavevbox.setVisible(false);


    }

    /**
     * Reached only for the key ptr0009.
     */
    protected void displayScheduleE(PTR0009 schedule) throws Exception {

        scheduleElement = schedule;

        setUpLinks();

        schedulePlaceholder.getChildren().clear();

        TaxReturnPTR0009VBox taxReturnPTR0009VBox = new TaxReturnPTR0009VBox(this);
        taxReturnPTR0009VBox.initialize();

        taxReturnPTR0009VBox.setModel(schedule);

        // Set business master file details.
        taxReturnPTR0009VBox.setBusinessDetails(business.getBusinessMasterFile());
        taxReturnPTR0009VBox.setProfileDetails(profileXBRL);

        //Add the schedule.
        schedulePlaceholder.getChildren().add(taxReturnPTR0009VBox);

        zalrotroSchedule = taxReturnPTR0009VBox;

        updateSchedule();

        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);

        if (schedule != null) {

            au.com.zalrotro.trn.EventItems eventItems;

            eventItems = schedule.getBusinessEventItems();

            if (eventItems != null) {

                businesseventitemsvbox.setEventItemsModel(eventItems);

            }

            eventItems = schedule.getOverallEventItems();

            if (eventItems != null) {

                overalleventitemsvbox.setEventItemsModel(eventItems);

            }

        }

        // Show the main form save bar and hide the schedule one.
        mainformsavevbox.setManaged(true);
        mainformsavevbox.setVisible(true);

        schedulesavevbox.setManaged(false);
        schedulesavevbox.setVisible(false);


    }

    /**
     * Reached only for the key ptr0010.
     */
    protected void displayScheduleE(PTR0010 schedule) throws Exception {

        scheduleElement = schedule;

        setUpLinks();

        schedulePlaceholder.getChildren().clear();

        TaxReturnPTR0010VBox taxReturnPTR0010VBox = new TaxReturnPTR0010VBox(this);
        taxReturnPTR0010VBox.initialize();

        taxReturnPTR0010VBox.setModel(schedule);

        // Set business master file details.
        taxReturnPTR0010VBox.setBusinessDetails(business.getBusinessMasterFile());
        taxReturnPTR0010VBox.setProfileDetails(profileXBRL);

        //Add the schedule.
        schedulePlaceholder.getChildren().add(taxReturnPTR0010VBox);

        zalrotroSchedule = taxReturnPTR0010VBox;

        updateSchedule();

        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);

        if (schedule != null) {

            au.com.zalrotro.trn.EventItems eventItems;

            eventItems = schedule.getBusinessEventItems();

            if (eventItems != null) {

                businesseventitemsvbox.setEventItemsModel(eventItems);

            }

            eventItems = schedule.getOverallEventItems();

            if (eventItems != null) {

                overalleventitemsvbox.setEventItemsModel(eventItems);

            }

        }

        // Show the main form save bar and hide the schedule one.
        mainformsavevbox.setManaged(true);
        mainformsavevbox.setVisible(true);

        schedulesavevbox.setManaged(false);
        schedulesavevbox.setVisible(false);


    }


    /**
     * Shared by the trt0007 and trt0007_2019 keys, which open the same TRT0007 model.
     */
    protected void displayScheduleE(au.com.zalrotro.trn.TRT0007 schedule) throws Exception {

        scheduleElement = schedule;

        setUpLinks();

        schedulePlaceholder.getChildren().clear();

        TaxReturnTRT0007VBox taxReturnTRT0007VBox = new TaxReturnTRT0007VBox(this);
        taxReturnTRT0007VBox.initialize();

        taxReturnTRT0007VBox.setModel(schedule);

        // Set business master file details.
        taxReturnTRT0007VBox.setBusinessDetails(business.getBusinessMasterFile());

        taxReturnTRT0007VBox.setProfileDetails(profileXBRL);

        //Add the schedule.
        schedulePlaceholder.getChildren().add(taxReturnTRT0007VBox);

        zalrotroSchedule = taxReturnTRT0007VBox;

        updateSchedule();

        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);

        if (schedule != null) {

            au.com.zalrotro.trn.EventItems eventItems;

            eventItems = schedule.getBusinessEventItems();

            if (eventItems != null) {

                businesseventitemsvbox.setEventItemsModel(eventItems);

            }

            eventItems = schedule.getOverallEventItems();

            if (eventItems != null) {

                overalleventitemsvbox.setEventItemsModel(eventItems);

            }

        }

        // Show the main form save bar and hide the schedule one.
        mainformsavevbox.setManaged(true);
        mainformsavevbox.setVisible(true);

        schedulesavevbox.setManaged(false);
        schedulesavevbox.setVisible(false);


    }

    /**
     * Reached only for the key trt0008.
     */
    protected void displayScheduleE(TRT0008 schedule) throws Exception {

        scheduleElement = schedule;

        setUpLinks();

        schedulePlaceholder.getChildren().clear();

        TaxReturnTRT0008VBox taxReturnTRT0008VBox = new TaxReturnTRT0008VBox(this);
        taxReturnTRT0008VBox.initialize();

        taxReturnTRT0008VBox.setModel(schedule);

        // Set business master file details.
        taxReturnTRT0008VBox.setBusinessDetails(business.getBusinessMasterFile());

        taxReturnTRT0008VBox.setProfileDetails(profileXBRL);

        //Add the schedule.
        schedulePlaceholder.getChildren().add(taxReturnTRT0008VBox);

        zalrotroSchedule = taxReturnTRT0008VBox;

        updateSchedule();

        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);

        if (schedule != null) {

            au.com.zalrotro.trn.EventItems eventItems;

            eventItems = schedule.getBusinessEventItems();

            if (eventItems != null) {

                businesseventitemsvbox.setEventItemsModel(eventItems);

            }

            eventItems = schedule.getOverallEventItems();

            if (eventItems != null) {

                overalleventitemsvbox.setEventItemsModel(eventItems);

            }

        }

        // Show the main form save bar and hide the schedule one.
        mainformsavevbox.setManaged(true);
        mainformsavevbox.setVisible(true);

        schedulesavevbox.setManaged(false);
        schedulesavevbox.setVisible(false);


    }

    /**
     * Reached only for the key trt0009.
     */
    protected void displayScheduleE(TRT0009 schedule) throws Exception {

        scheduleElement = schedule;

        setUpLinks();

        schedulePlaceholder.getChildren().clear();

        TaxReturnTRT0009VBox taxReturnTRT0009VBox = new TaxReturnTRT0009VBox(this);
        taxReturnTRT0009VBox.initialize();

        taxReturnTRT0009VBox.setModel(schedule);

        // Set business master file details.
        taxReturnTRT0009VBox.setBusinessDetails(business.getBusinessMasterFile());

        taxReturnTRT0009VBox.setProfileDetails(profileXBRL);

        //Add the schedule.
        schedulePlaceholder.getChildren().add(taxReturnTRT0009VBox);

        zalrotroSchedule = taxReturnTRT0009VBox;

        updateSchedule();

        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);

        if (schedule != null) {

            au.com.zalrotro.trn.EventItems eventItems;

            eventItems = schedule.getBusinessEventItems();

            if (eventItems != null) {

                businesseventitemsvbox.setEventItemsModel(eventItems);

            }

            eventItems = schedule.getOverallEventItems();

            if (eventItems != null) {

                overalleventitemsvbox.setEventItemsModel(eventItems);

            }

        }

        // Show the main form save bar and hide the schedule one.
        mainformsavevbox.setManaged(true);
        mainformsavevbox.setVisible(true);

        schedulesavevbox.setManaged(false);
        schedulesavevbox.setVisible(false);


    }


    /**
     * Reached only for the key trt0010.
     */
    protected void displayScheduleE(TRT0010 schedule) throws Exception {

        scheduleElement = schedule;

        setUpLinks();

        schedulePlaceholder.getChildren().clear();

        TaxReturnTRT0010VBox taxReturnTRT0010VBox = new TaxReturnTRT0010VBox(this);
        taxReturnTRT0010VBox.initialize();

        taxReturnTRT0010VBox.setModel(schedule);

        // Set business master file details.
        taxReturnTRT0010VBox.setBusinessDetails(business.getBusinessMasterFile());

        taxReturnTRT0010VBox.setProfileDetails(profileXBRL);

        //Add the schedule.
        schedulePlaceholder.getChildren().add(taxReturnTRT0010VBox);

        zalrotroSchedule = taxReturnTRT0010VBox;

        updateSchedule();

        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);

        if (schedule != null) {

            au.com.zalrotro.trn.EventItems eventItems;

            eventItems = schedule.getBusinessEventItems();

            if (eventItems != null) {

                businesseventitemsvbox.setEventItemsModel(eventItems);

            }

            eventItems = schedule.getOverallEventItems();

            if (eventItems != null) {

                overalleventitemsvbox.setEventItemsModel(eventItems);

            }

        }

        // Show the main form save bar and hide the schedule one.
        mainformsavevbox.setManaged(true);
        mainformsavevbox.setVisible(true);

        schedulesavevbox.setManaged(false);
        schedulesavevbox.setVisible(false);



    }

    /**
     * Reached only for the key smsf0008.
     */
    protected void displayScheduleE(SMSF0008 schedule) throws Exception {

        scheduleElement = schedule;

        setUpLinks();

        schedulePlaceholder.getChildren().clear();

        TaxReturnSMSF0008VBox taxReturnSMSF0008VBox = new TaxReturnSMSF0008VBox(this);
        taxReturnSMSF0008VBox.initialize();

        taxReturnSMSF0008VBox.setModel(schedule);

        // Set business master file details.
        taxReturnSMSF0008VBox.setBusinessDetails(business.getBusinessMasterFile());

        taxReturnSMSF0008VBox.setProfileDetails(profileXBRL);

        //Add the schedule.
        schedulePlaceholder.getChildren().add(taxReturnSMSF0008VBox);

        zalrotroSchedule = taxReturnSMSF0008VBox;

        updateSchedule();

        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);

        if (schedule != null) {

            au.com.zalrotro.trn.EventItems eventItems;

            eventItems = schedule.getBusinessEventItems();

            if (eventItems != null) {

                businesseventitemsvbox.setEventItemsModel(eventItems);

            }

            eventItems = schedule.getOverallEventItems();

            if (eventItems != null) {

                overalleventitemsvbox.setEventItemsModel(eventItems);

            }

        }

        // Show the main form save bar and hide the schedule one.
        mainformsavevbox.setManaged(true);
        mainformsavevbox.setVisible(true);

        schedulesavevbox.setManaged(false);
        schedulesavevbox.setVisible(false);


    }

    /**
     * Reached only for the key smsf0009.
     */
    protected void displayScheduleE(SMSF0009 schedule) throws Exception {

        scheduleElement = schedule;

        setUpLinks();

        schedulePlaceholder.getChildren().clear();

        TaxReturnSMSF0009VBox taxReturnSMSF0009VBox = new TaxReturnSMSF0009VBox(this);
        taxReturnSMSF0009VBox.initialize();

        taxReturnSMSF0009VBox.setModel(schedule);

        // Set business master file details.
        taxReturnSMSF0009VBox.setBusinessDetails(business.getBusinessMasterFile());

        taxReturnSMSF0009VBox.setProfileDetails(profileXBRL);

        //Add the schedule.
        schedulePlaceholder.getChildren().add(taxReturnSMSF0009VBox);

        zalrotroSchedule = taxReturnSMSF0009VBox;

        updateSchedule();

        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);

        if (schedule != null) {

            au.com.zalrotro.trn.EventItems eventItems;

            eventItems = schedule.getBusinessEventItems();

            if (eventItems != null) {

                businesseventitemsvbox.setEventItemsModel(eventItems);

            }

            eventItems = schedule.getOverallEventItems();

            if (eventItems != null) {

                overalleventitemsvbox.setEventItemsModel(eventItems);

            }

        }

        // Show the main form save bar and hide the schedule one.
        mainformsavevbox.setManaged(true);
        mainformsavevbox.setVisible(true);

        schedulesavevbox.setManaged(false);
        schedulesavevbox.setVisible(false);


    }

    /**
     * Reached only for the key smsf0010.
     */
    protected void displayScheduleE(SMSF0010 schedule) throws Exception {
    	scheduleElement = schedule;

    	setUpLinks();

		schedulePlaceholder.getChildren().clear();
		TaxReturnSMSF0010VBox taxReturnSMSF0010VBox = new TaxReturnSMSF0010VBox(this);
    	taxReturnSMSF0010VBox.initialize();
		taxReturnSMSF0010VBox.setModel(schedule);
		taxReturnSMSF0010VBox.setBusinessDetails(business.getBusinessMasterFile());
		taxReturnSMSF0010VBox.setProfileDetails(profileXBRL);
		schedulePlaceholder.getChildren().add(taxReturnSMSF0010VBox);
		// Assigned before updateSchedule() so that anything there reading zalrotroSchedule gets this
		// editor and not the previous one.
		zalrotroSchedule = taxReturnSMSF0010VBox;
		updateSchedule();

    	businesseventitemsvbox.setEventItemsModel(null);
    	overalleventitemsvbox.setEventItemsModel(null);
    	if (schedule != null) {
	    	EventItems eventItems = schedule.getBusinessEventItems();
	    	if (eventItems != null)
	    		businesseventitemsvbox.setEventItemsModel(eventItems);
	    	eventItems = schedule.getOverallEventItems();
	    	if (eventItems != null)
	    		overalleventitemsvbox.setEventItemsModel(eventItems);
    	}
    	mainformsavevbox.setManaged(true);
    	mainformsavevbox.setVisible(true);
    	schedulesavevbox.setManaged(false);
    	schedulesavevbox.setVisible(false);
    }

    /**
     * Same steps as the SMSF0010 overload, for SMSF0011: zalrotroSchedule is set, both event lists
     * are filled and the main form save area is shown.
     */
    protected void displayScheduleE(SMSF0011 schedule) throws Exception {
     	// Opened for both smsf0011 and smsf0011_2022.
     	scheduleElement = schedule;

    	setUpLinks();

		schedulePlaceholder.getChildren().clear();
		TaxReturnSMSF0011VBox taxReturnSMSF0011VBox = new TaxReturnSMSF0011VBox(this);
    	taxReturnSMSF0011VBox.initialize();
		taxReturnSMSF0011VBox.setModel(schedule);
		taxReturnSMSF0011VBox.setBusinessDetails(business.getBusinessMasterFile());
		taxReturnSMSF0011VBox.setProfileDetails(profileXBRL);
		schedulePlaceholder.getChildren().add(taxReturnSMSF0011VBox);
		zalrotroSchedule = taxReturnSMSF0011VBox;
		updateSchedule();

		businesseventitemsvbox.setEventItemsModel(null);
    	overalleventitemsvbox.setEventItemsModel(null);
    	if (schedule != null) {
	    	EventItems eventItems = schedule.getBusinessEventItems();
	    	if (eventItems != null)
	    		businesseventitemsvbox.setEventItemsModel(eventItems);
	    	eventItems = schedule.getOverallEventItems();
	    	if (eventItems != null)
	    		overalleventitemsvbox.setEventItemsModel(eventItems);
    	}
    	mainformsavevbox.setManaged(true);
    	mainformsavevbox.setVisible(true);
    	schedulesavevbox.setManaged(false);
    	schedulesavevbox.setVisible(false);
    }

    /**
     * Though a supporting schedule, this overload acts like a main form one, and displayTaxReturnE
     * opens it as the main form when the return's key is "dis0003".
     */
    protected void displayScheduleE(DIS0003 schedule) throws Exception {
    	scheduleElement = schedule;

    	setUpLinks();

    	schedulePlaceholder.getChildren().clear();
		TaxReturnDIS0003VBox taxReturnDIS0003VBox = new TaxReturnDIS0003VBox(this);
    	taxReturnDIS0003VBox.initialize();
		taxReturnDIS0003VBox.setModel(schedule);
		taxReturnDIS0003VBox.setBusinessDetails(business.getBusinessMasterFile());
		taxReturnDIS0003VBox.setProfileDetails(profileXBRL);
		schedulePlaceholder.getChildren().add(taxReturnDIS0003VBox);
		zalrotroSchedule = taxReturnDIS0003VBox;
		updateSchedule();

    	businesseventitemsvbox.setEventItemsModel(null);
    	overalleventitemsvbox.setEventItemsModel(null);
    	if (schedule != null) {
	    	EventItems eventItems = schedule.getBusinessEventItems();
	    	if (eventItems != null)
	    		businesseventitemsvbox.setEventItemsModel(eventItems);
	    	eventItems = schedule.getOverallEventItems();
	    	if (eventItems != null)
	    		overalleventitemsvbox.setEventItemsModel(eventItems);
    	}
    	mainformsavevbox.setManaged(true);
    	mainformsavevbox.setVisible(true);
    	schedulesavevbox.setManaged(false);
    	schedulesavevbox.setVisible(false);
    }

    /**
     * Acts like a main form overload; displayTaxReturnE opens it directly for the key "cgnft0002".
     */
    protected void displayScheduleE(CGNFT0002 schedule) throws Exception {
    	scheduleElement = schedule;

    	setUpLinks();

    	schedulePlaceholder.getChildren().clear();
		TaxReturnCGNFT0002VBox taxReturnCGNFT0002VBox = new TaxReturnCGNFT0002VBox(this);
    	taxReturnCGNFT0002VBox.initialize();
		taxReturnCGNFT0002VBox.setModel(schedule);
		taxReturnCGNFT0002VBox.setBusinessDetails(business.getBusinessMasterFile());
		taxReturnCGNFT0002VBox.setProfileDetails(profileXBRL);
		schedulePlaceholder.getChildren().add(taxReturnCGNFT0002VBox);
		zalrotroSchedule = taxReturnCGNFT0002VBox;
		updateSchedule();

    	businesseventitemsvbox.setEventItemsModel(null);
    	overalleventitemsvbox.setEventItemsModel(null);
    	if (schedule != null) {
	    	EventItems eventItems = schedule.getBusinessEventItems();
	    	if (eventItems != null)
	    		businesseventitemsvbox.setEventItemsModel(eventItems);
	    	eventItems = schedule.getOverallEventItems();
	    	if (eventItems != null)
	    		overalleventitemsvbox.setEventItemsModel(eventItems);
    	}
    	mainformsavevbox.setManaged(true);
    	mainformsavevbox.setVisible(true);
    	schedulesavevbox.setManaged(false);
    	schedulesavevbox.setVisible(false);
    }

    /**
     * Acts like a main form overload; opened directly for the key "iee0003", otherwise through one
     * of the counted-list links.
     */
    protected void displayScheduleE(IEE0003 schedule) throws Exception {
    	scheduleElement = schedule;

    	setUpLinks();

    	schedulePlaceholder.getChildren().clear();
		TaxReturnIEE0003VBox taxReturnIEE0003VBox = new TaxReturnIEE0003VBox(this);
    	taxReturnIEE0003VBox.initialize();
		taxReturnIEE0003VBox.setModel(schedule);
		taxReturnIEE0003VBox.setBusinessDetails(business.getBusinessMasterFile());
		taxReturnIEE0003VBox.setProfileDetails(profileXBRL);
		schedulePlaceholder.getChildren().add(taxReturnIEE0003VBox);
		zalrotroSchedule = taxReturnIEE0003VBox;
		updateSchedule();

    	businesseventitemsvbox.setEventItemsModel(null);
    	overalleventitemsvbox.setEventItemsModel(null);
    	if (schedule != null) {
	    	EventItems eventItems = schedule.getBusinessEventItems();
	    	if (eventItems != null)
	    		businesseventitemsvbox.setEventItemsModel(eventItems);
	    	eventItems = schedule.getOverallEventItems();
	    	if (eventItems != null)
	    		overalleventitemsvbox.setEventItemsModel(eventItems);
    	}
    	mainformsavevbox.setManaged(true);
    	mainformsavevbox.setVisible(true);
    	schedulesavevbox.setManaged(false);
    	schedulesavevbox.setVisible(false);
    }

    /**
     * Acts like a main form overload; opened directly for the key "iee0004".
     */
    protected void displayScheduleE(IEE0004 schedule) throws Exception {
    	scheduleElement = schedule;

    	setUpLinks();

    	schedulePlaceholder.getChildren().clear();
		TaxReturnIEE0004VBox taxReturnIEE0004VBox = new TaxReturnIEE0004VBox(this);
    	taxReturnIEE0004VBox.initialize();
		taxReturnIEE0004VBox.setModel(schedule);
		taxReturnIEE0004VBox.setBusinessDetails(business.getBusinessMasterFile());
		taxReturnIEE0004VBox.setProfileDetails(profileXBRL);
		schedulePlaceholder.getChildren().add(taxReturnIEE0004VBox);
		zalrotroSchedule = taxReturnIEE0004VBox;
		updateSchedule();

    	businesseventitemsvbox.setEventItemsModel(null);
    	overalleventitemsvbox.setEventItemsModel(null);
    	if (schedule != null) {
	    	EventItems eventItems = schedule.getBusinessEventItems();
	    	if (eventItems != null)
	    		businesseventitemsvbox.setEventItemsModel(eventItems);
	    	eventItems = schedule.getOverallEventItems();
	    	if (eventItems != null)
	    		overalleventitemsvbox.setEventItemsModel(eventItems);
    	}
    	mainformsavevbox.setManaged(true);
    	mainformsavevbox.setVisible(true);
    	schedulesavevbox.setManaged(false);
    	schedulesavevbox.setVisible(false);
    }

    /**
     * Acts like a main form overload; opened directly for the key "fter0002".
     */
    protected void displayScheduleE(FTER0002 schedule) throws Exception {
    	scheduleElement = schedule;

    	setUpLinks();

    	schedulePlaceholder.getChildren().clear();
		TaxReturnFTER0002VBox taxReturnFTER0002VBox = new TaxReturnFTER0002VBox(this);
    	taxReturnFTER0002VBox.initialize();
		taxReturnFTER0002VBox.setModel(schedule);
		taxReturnFTER0002VBox.setBusinessDetails(business.getBusinessMasterFile());
		taxReturnFTER0002VBox.setProfileDetails(profileXBRL);
		schedulePlaceholder.getChildren().add(taxReturnFTER0002VBox);
		zalrotroSchedule = taxReturnFTER0002VBox;
		updateSchedule();

    	businesseventitemsvbox.setEventItemsModel(null);
    	overalleventitemsvbox.setEventItemsModel(null);
    	if (schedule != null) {
	    	EventItems eventItems = schedule.getBusinessEventItems();
	    	if (eventItems != null)
	    		businesseventitemsvbox.setEventItemsModel(eventItems);
	    	eventItems = schedule.getOverallEventItems();
	    	if (eventItems != null)
	    		overalleventitemsvbox.setEventItemsModel(eventItems);
    	}
    	mainformsavevbox.setManaged(true);
    	mainformsavevbox.setVisible(true);
    	schedulesavevbox.setManaged(false);
    	schedulesavevbox.setVisible(false);
    }

    /**
     * Acts like a main form overload; opened directly for the key "fter0003".
     */
    protected void displayScheduleE(FTER0003 schedule) throws Exception {
    	scheduleElement = schedule;

    	setUpLinks();

    	schedulePlaceholder.getChildren().clear();
		TaxReturnFTER0003VBox taxReturnFTER0003VBox = new TaxReturnFTER0003VBox(this);
    	taxReturnFTER0003VBox.initialize();
		taxReturnFTER0003VBox.setModel(schedule);
		taxReturnFTER0003VBox.setBusinessDetails(business.getBusinessMasterFile());
		taxReturnFTER0003VBox.setProfileDetails(profileXBRL);
		schedulePlaceholder.getChildren().add(taxReturnFTER0003VBox);
		zalrotroSchedule = taxReturnFTER0003VBox;
		updateSchedule();

    	businesseventitemsvbox.setEventItemsModel(null);
    	overalleventitemsvbox.setEventItemsModel(null);
    	if (schedule != null) {
	    	EventItems eventItems = schedule.getBusinessEventItems();
	    	if (eventItems != null)
	    		businesseventitemsvbox.setEventItemsModel(eventItems);
	    	eventItems = schedule.getOverallEventItems();
	    	if (eventItems != null)
	    		overalleventitemsvbox.setEventItemsModel(eventItems);
    	}
    	mainformsavevbox.setManaged(true);
    	mainformsavevbox.setVisible(true);
    	schedulesavevbox.setManaged(false);
    	schedulesavevbox.setVisible(false);
    }

    /**
     * Shows a CGTS0006 schedule. Unlike the overloads above, it does not assign zalrotroSchedule,
     * fills only the business event items and shows the schedule save area instead of the main
     * form one.
     */
    protected void displayScheduleE(CGTS0006 schedule) throws Exception {
    	// Because zalrotroSchedule is not replaced here, updateSchedule below still sends header
    	// values to the previous editor, which is no longer in the placeholder.
    	scheduleElement = schedule;

    	setUpLinks();

    	schedulePlaceholder.getChildren().clear();
		TaxReturnCGTS0006VBox taxReturnCGTS0006VBox = new TaxReturnCGTS0006VBox(this);
    	taxReturnCGTS0006VBox.initialize();
		taxReturnCGTS0006VBox.setModel(schedule);
		taxReturnCGTS0006VBox.setBusinessDetails(business.getBusinessMasterFile());
		taxReturnCGTS0006VBox.setProfileDetails(profileXBRL);
		schedulePlaceholder.getChildren().add(taxReturnCGTS0006VBox);
		updateSchedule();

    	businesseventitemsvbox.setEventItemsModel(null);
    	overalleventitemsvbox.setEventItemsModel(null);
    	if (schedule != null) {
	    	EventItems eventItems = schedule.getBusinessEventItems();
	    	if (eventItems != null)
	    		businesseventitemsvbox.setEventItemsModel(eventItems);
    	}
    	// Supporting schedules show the schedule save area instead of the main one.
    	mainformsavevbox.setManaged(false);
    	mainformsavevbox.setVisible(false);
    	schedulesavevbox.setManaged(true);
    	schedulesavevbox.setVisible(true);
    }

    /**
     * Like CGTS0006, it leaves zalrotroSchedule as it was, so PDF heading and file name still come
     * from the earlier editor.
     */
    protected void displayScheduleE(RNTLPRPTY0001 schedule) throws Exception {
    	scheduleElement = schedule;

    	setUpLinks();

    	schedulePlaceholder.getChildren().clear();
		TaxReturnRNTLPRPTY0001VBox vbox = new TaxReturnRNTLPRPTY0001VBox(this);
    	vbox.initialize();
		vbox.setModel(schedule);
		vbox.setBusinessDetails(business.getBusinessMasterFile());
		vbox.setProfileDetails(profileXBRL);
		schedulePlaceholder.getChildren().add(vbox);
		updateSchedule();

    	businesseventitemsvbox.setEventItemsModel(null);
    	overalleventitemsvbox.setEventItemsModel(null);
    	if (schedule != null) {
	    	EventItems eventItems = schedule.getBusinessEventItems();
	    	if (eventItems != null)
	    		businesseventitemsvbox.setEventItemsModel(eventItems);
    	}
    	mainformsavevbox.setManaged(false);
    	mainformsavevbox.setVisible(false);
    	schedulesavevbox.setManaged(true);
    	schedulesavevbox.setVisible(true);
    }

    /**
     * The hyperlinks in setUpLinks pass one of possibly several RS0002 instances here, and the
     * view edits that instance alone.
     */
    protected void displayScheduleE(RS0002 schedule) throws Exception {
    	scheduleElement = schedule;

    	setUpLinks();

    	schedulePlaceholder.getChildren().clear();
		TaxReturnRS0002VBox vbox = new TaxReturnRS0002VBox(this);
    	vbox.initialize();
		vbox.setModel(schedule);
		vbox.setBusinessDetails(business.getBusinessMasterFile());
		vbox.setProfileDetails(profileXBRL);
		schedulePlaceholder.getChildren().add(vbox);
		updateSchedule();

    	businesseventitemsvbox.setEventItemsModel(null);
    	overalleventitemsvbox.setEventItemsModel(null);
    	if (schedule != null) {
	    	EventItems eventItems = schedule.getBusinessEventItems();
	    	if (eventItems != null)
	    		businesseventitemsvbox.setEventItemsModel(eventItems);
    	}
    	mainformsavevbox.setManaged(false);
    	mainformsavevbox.setVisible(false);
    	schedulesavevbox.setManaged(true);
    	schedulesavevbox.setVisible(true);
    }

    /**
     * Any stored DIDS0002 instance can arrive here from its own hyperlink, whatever the return
     * type.
     */
    protected void displayScheduleE(DIDS0002 schedule) throws Exception {
    	scheduleElement = schedule;

    	setUpLinks();

    	schedulePlaceholder.getChildren().clear();
		TaxReturnDIDS0002VBox vbox = new TaxReturnDIDS0002VBox(this);
    	vbox.initialize();
		vbox.setModel(schedule);
		vbox.setBusinessDetails(business.getBusinessMasterFile());
		vbox.setProfileDetails(profileXBRL);
		schedulePlaceholder.getChildren().add(vbox);
		updateSchedule();

    	businesseventitemsvbox.setEventItemsModel(null);
    	overalleventitemsvbox.setEventItemsModel(null);
    	if (schedule != null) {
	    	EventItems eventItems = schedule.getBusinessEventItems();
	    	if (eventItems != null)
	    		businesseventitemsvbox.setEventItemsModel(eventItems);
    	}
    	mainformsavevbox.setManaged(false);
    	mainformsavevbox.setVisible(false);
    	schedulesavevbox.setManaged(true);
    	schedulesavevbox.setVisible(true);
    }

    /**
     * Any stored NRFI0002 instance can arrive here from its own hyperlink, whatever the return
     * type.
     */
    protected void displayScheduleE(NRFI0002 schedule) throws Exception {
    	scheduleElement = schedule;

    	setUpLinks();

    	schedulePlaceholder.getChildren().clear();
		TaxReturnNRFI0002VBox vbox = new TaxReturnNRFI0002VBox(this);
    	vbox.initialize();
		vbox.setModel(schedule);
		vbox.setBusinessDetails(business.getBusinessMasterFile());
		vbox.setProfileDetails(profileXBRL);
		schedulePlaceholder.getChildren().add(vbox);
		updateSchedule();

    	businesseventitemsvbox.setEventItemsModel(null);
    	overalleventitemsvbox.setEventItemsModel(null);
    	if (schedule != null) {
	    	EventItems eventItems = schedule.getBusinessEventItems();
	    	if (eventItems != null)
	    		businesseventitemsvbox.setEventItemsModel(eventItems);
    	}
    	mainformsavevbox.setManaged(false);
    	mainformsavevbox.setVisible(false);
    	schedulesavevbox.setManaged(true);
    	schedulesavevbox.setVisible(true);
    }

    /**
     * Single-getter schedule: reached from its hyperlink or from the "pss0002" combo key.
     */
    protected void displayScheduleE(PSS0002 schedule) throws Exception {
    	scheduleElement = schedule;

    	setUpLinks();

    	schedulePlaceholder.getChildren().clear();
		TaxReturnPSS0002VBox vbox = new TaxReturnPSS0002VBox(this);
    	vbox.initialize();
		vbox.setModel(schedule);
		vbox.setBusinessDetails(business.getBusinessMasterFile());
		vbox.setProfileDetails(profileXBRL);
		schedulePlaceholder.getChildren().add(vbox);
		updateSchedule();

    	businesseventitemsvbox.setEventItemsModel(null);
    	overalleventitemsvbox.setEventItemsModel(null);
    	if (schedule != null) {
	    	EventItems eventItems = schedule.getBusinessEventItems();
	    	if (eventItems != null)
	    		businesseventitemsvbox.setEventItemsModel(eventItems);
    	}
    	mainformsavevbox.setManaged(false);
    	mainformsavevbox.setVisible(false);
    	schedulesavevbox.setManaged(true);
    	schedulesavevbox.setVisible(true);
    }
    
    
    /**
     * Reached from its hyperlink or the "wre0003" combo key, which only iitr0005 and iitr0006
     * offer.
     */
    protected void displayScheduleE(WRE0003 schedule) throws Exception {
        scheduleElement = schedule;
        setUpLinks();
    	// Remove any existing schedule and display
    	schedulePlaceholder.getChildren().clear();
        TaxReturnWRE0003VBox vbox = new TaxReturnWRE0003VBox(this);
        // Initialize allows the new schedule to perform tasks after everything has been instantiated
    	vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(business.getBusinessMasterFile());
        vbox.setProfileDetails(profileXBRL);
        
        // Add the schedule to the placeholder
        schedulePlaceholder.getChildren().add(vbox);
        
        updateSchedule();

        // Also find out if this event had any eventItems, if it did then let the business event items area know
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule!=null) {
        	EventItems eventItems = schedule.getBusinessEventItems();
        	if (eventItems!=null) {
        		businesseventitemsvbox.setEventItemsModel(eventItems);
        	}
        }
        
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
        
    }

    /**
     * Reached from its hyperlink or the "ids0006" combo key.
     */
    protected void displayScheduleE(IDS0006 schedule) throws Exception {
        scheduleElement = schedule;
        setUpLinks();
    	// Remove any existing schedule and display
    	schedulePlaceholder.getChildren().clear();
        TaxReturnIDS0006VBox vbox = new TaxReturnIDS0006VBox(this);
        // Initialize allows the new schedule to perform tasks after everything has been instantiated
    	vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(business.getBusinessMasterFile());
        vbox.setProfileDetails(profileXBRL);
        
        // Add the schedule to the placeholder
        schedulePlaceholder.getChildren().add(vbox);
        
        updateSchedule();

        // Also find out if this event had any eventItems, if it did then let the business event items area know
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule!=null) {
        	EventItems eventItems = schedule.getBusinessEventItems();
        	if (eventItems!=null) {
        		businesseventitemsvbox.setEventItemsModel(eventItems);
        	}
        }
        
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
    }

    /**
     * Reached from its hyperlink or the "ids0007" combo key.
     */
    protected void displayScheduleE(IDS0007 schedule) throws Exception {
        scheduleElement = schedule;
        setUpLinks();
    	// Remove any existing schedule and display
    	schedulePlaceholder.getChildren().clear();
        TaxReturnIDS0007VBox vbox = new TaxReturnIDS0007VBox(this);
        // Initialize allows the new schedule to perform tasks after everything has been instantiated
    	vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(business.getBusinessMasterFile());
        vbox.setProfileDetails(profileXBRL);
        
        // Add the schedule to the placeholder
        schedulePlaceholder.getChildren().add(vbox);
        
        updateSchedule();

        // Also find out if this event had any eventItems, if it did then let the business event items area know
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule!=null) {
        	EventItems eventItems = schedule.getBusinessEventItems();
        	if (eventItems!=null) {
        		businesseventitemsvbox.setEventItemsModel(eventItems);
        	}
        }
        
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
    }

    /**
     * Reached from its hyperlink or the "ids0008" combo key.
     */
    protected void displayScheduleE(IDS0008 schedule) throws Exception {
        scheduleElement = schedule;
        setUpLinks();
    	// Remove any existing schedule and display
    	schedulePlaceholder.getChildren().clear();
        TaxReturnIDS0008VBox vbox = new TaxReturnIDS0008VBox(this);
        // Initialize allows the new schedule to perform tasks after everything has been instantiated
    	vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(business.getBusinessMasterFile());
        vbox.setProfileDetails(profileXBRL);
        
        // Add the schedule to the placeholder
        schedulePlaceholder.getChildren().add(vbox);
        
        updateSchedule();

        // Also find out if this event had any eventItems, if it did then let the business event items area know
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule!=null) {
        	EventItems eventItems = schedule.getBusinessEventItems();
        	if (eventItems!=null) {
        		businesseventitemsvbox.setEventItemsModel(eventItems);
        	}
        }
        
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
    }

    /**
     * Reached from its hyperlink or the "ids0009" combo key.
     */
    protected void displayScheduleE(IDS0009 schedule) throws Exception {
        scheduleElement = schedule;
        setUpLinks();
    	// Remove any existing schedule and display
    	schedulePlaceholder.getChildren().clear();
        TaxReturnIDS0009VBox vbox = new TaxReturnIDS0009VBox(this);
        // Initialize allows the new schedule to perform tasks after everything has been instantiated
    	vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(business.getBusinessMasterFile());
        vbox.setProfileDetails(profileXBRL);
        
        // Add the schedule to the placeholder
        schedulePlaceholder.getChildren().add(vbox);
        
        updateSchedule();

        // Also find out if this event had any eventItems, if it did then let the business event items area know
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule!=null) {
        	EventItems eventItems = schedule.getBusinessEventItems();
        	if (eventItems!=null) {
        		businesseventitemsvbox.setEventItemsModel(eventItems);
        	}
        }
        
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
    }

    /**
     * Reached from its hyperlink or the "ids0010" combo key.
     */
    protected void displayScheduleE(IDS0010 schedule) throws Exception {
        scheduleElement = schedule;
        setUpLinks();
    	// Remove any existing schedule and display
    	schedulePlaceholder.getChildren().clear();
        TaxReturnIDS0010VBox vbox = new TaxReturnIDS0010VBox(this);
        // Initialize allows the new schedule to perform tasks after everything has been instantiated
    	vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(business.getBusinessMasterFile());
        vbox.setProfileDetails(profileXBRL);
        
        // Add the schedule to the placeholder
        schedulePlaceholder.getChildren().add(vbox);
        
        updateSchedule();

        // Also find out if this event had any eventItems, if it did then let the business event items area know
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule!=null) {
        	EventItems eventItems = schedule.getBusinessEventItems();
        	if (eventItems!=null) {
        		businesseventitemsvbox.setEventItemsModel(eventItems);
        	}
        }
        
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
    }

    /**
     * Reached from its hyperlink or the "lssc0002" combo key, which only ctr0013 offers.
     */
    protected void displayScheduleE(LSSC0002 schedule) throws Exception {
        scheduleElement = schedule;
        setUpLinks();
    	// Remove any existing schedule and display
    	schedulePlaceholder.getChildren().clear();
        TaxReturnLSSC0002VBox vbox = new TaxReturnLSSC0002VBox(this);
        // Initialize allows the new schedule to perform tasks after everything has been instantiated
    	vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(business.getBusinessMasterFile());
        vbox.setProfileDetails(profileXBRL);
        
        // Add the schedule to the placeholder
        schedulePlaceholder.getChildren().add(vbox);
        
        updateSchedule();

        // Also find out if this event had any eventItems, if it did then let the business event items area know
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule!=null) {
        	EventItems eventItems = schedule.getBusinessEventItems();
        	if (eventItems!=null) {
        		businesseventitemsvbox.setEventItemsModel(eventItems);
        	}
        }
        
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
    }

    /**
     * Reached from its hyperlink or the "cgls0006" combo key.
     */
    protected void displayScheduleE(CGLS0006 schedule) throws Exception {
        scheduleElement = schedule;
        setUpLinks();
    	// Remove any existing schedule and display
    	schedulePlaceholder.getChildren().clear();
        TaxReturnCGLS0006VBox vbox = new TaxReturnCGLS0006VBox(this);
        // Initialize allows the new schedule to perform tasks after everything has been instantiated
    	vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(business.getBusinessMasterFile());
        vbox.setProfileDetails(profileXBRL);
        
        // Add the schedule to the placeholder
        schedulePlaceholder.getChildren().add(vbox);
        
        updateSchedule();

        // Also find out if this event had any eventItems, if it did then let the business event items area know
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule!=null) {
        	EventItems eventItems = schedule.getBusinessEventItems();
        	if (eventItems!=null) {
        		businesseventitemsvbox.setEventItemsModel(eventItems);
        	}
        }
        
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
    }

    /**
     * Reached from its hyperlink or the "ls0006" combo key.
     */
    protected void displayScheduleE(LS0006 schedule) throws Exception {
        scheduleElement = schedule;
        setUpLinks();
    	// Remove any existing schedule and display
    	schedulePlaceholder.getChildren().clear();
        TaxReturnLS0006VBox vbox = new TaxReturnLS0006VBox(this);
        // Initialize allows the new schedule to perform tasks after everything has been instantiated
    	vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(business.getBusinessMasterFile());
        vbox.setProfileDetails(profileXBRL);
        
        // Add the schedule to the placeholder
        schedulePlaceholder.getChildren().add(vbox);
        
        updateSchedule();

        // Also find out if this event had any eventItems, if it did then let the business event items area know
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule!=null) {
        	EventItems eventItems = schedule.getBusinessEventItems();
        	if (eventItems!=null) {
        		businesseventitemsvbox.setEventItemsModel(eventItems);
        	}
        }
        
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
    }

    /**
     * Reached from its hyperlink or the "rdtis0003" combo key.
     */
    protected void displayScheduleE(RDTIS0003 schedule) throws Exception {
        scheduleElement = schedule;
        setUpLinks();
    	// Remove any existing schedule and display
    	schedulePlaceholder.getChildren().clear();
        TaxReturnRDTIS0003VBox vbox = new TaxReturnRDTIS0003VBox(this);
        // Initialize allows the new schedule to perform tasks after everything has been instantiated
    	vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(business.getBusinessMasterFile());
        vbox.setProfileDetails(profileXBRL);
        
        // Add the schedule to the placeholder
        schedulePlaceholder.getChildren().add(vbox);
        
        updateSchedule();

        // Also find out if this event had any eventItems, if it did then let the business event items area know
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule!=null) {
        	EventItems eventItems = schedule.getBusinessEventItems();
        	if (eventItems!=null) {
        		businesseventitemsvbox.setEventItemsModel(eventItems);
        	}
        }
        
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
    }

    /**
     * Reached from its hyperlink or the "rdtis0004" combo key.
     */
    protected void displayScheduleE(RDTIS0004 schedule) throws Exception {
        scheduleElement = schedule;
        setUpLinks();
    	// Remove any existing schedule and display
    	schedulePlaceholder.getChildren().clear();
        TaxReturnRDTIS0004VBox vbox = new TaxReturnRDTIS0004VBox(this);
        // Initialize allows the new schedule to perform tasks after everything has been instantiated
    	vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(business.getBusinessMasterFile());
        vbox.setProfileDetails(profileXBRL);
        
        // Add the schedule to the placeholder
        schedulePlaceholder.getChildren().add(vbox);
        
        updateSchedule();

        // Also find out if this event had any eventItems, if it did then let the business event items area know
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule!=null) {
        	EventItems eventItems = schedule.getBusinessEventItems();
        	if (eventItems!=null) {
        		businesseventitemsvbox.setEventItemsModel(eventItems);
        	}
        }
        
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
    }

    /**
     * Reached from its hyperlink or the "rdtis0005" combo key.
     */
    protected void displayScheduleE(RDTIS0005 schedule) throws Exception {
        scheduleElement = schedule;
        setUpLinks();
    	// Remove any existing schedule and display
    	schedulePlaceholder.getChildren().clear();
        TaxReturnRDTIS0005VBox vbox = new TaxReturnRDTIS0005VBox(this);
        // Initialize allows the new schedule to perform tasks after everything has been instantiated
    	vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(business.getBusinessMasterFile());
        vbox.setProfileDetails(profileXBRL);
        
        // Add the schedule to the placeholder
        schedulePlaceholder.getChildren().add(vbox);
        
        updateSchedule();

        // Also find out if this event had any eventItems, if it did then let the business event items area know
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule!=null) {
        	EventItems eventItems = schedule.getBusinessEventItems();
        	if (eventItems!=null) {
        		businesseventitemsvbox.setEventItemsModel(eventItems);
        	}
        }
        
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
    }

    /**
     * One model class is shown by two views, so unlike the other overloads this one depends on
     * taxReturnType as well as on the argument.
     */
    protected void displayScheduleE(DDCTNS0001 schedule) throws Exception {
        scheduleElement = schedule;
        setUpLinks();
    	// Remove any existing schedule and display
    	schedulePlaceholder.getChildren().clear();

        // There are 2 different schedule views for deductions, chosen by the tax return type
        TaxReturnDDCTNS0001VBox vbox = null;
        // iitr0008 and iitr0009 get the 2021 view, iitr0006 and iitr0007 the earlier one. The
        // assignment compiles because the 2021 view is a TaxReturnDDCTNS0001VBox.
        if (taxReturnType!=null && (taxReturnType.equals("iitr0008") || taxReturnType.equals("iitr0009"))) {
            vbox = new TaxReturnDDCTNS0001_2021VBox(this);
        } else if (taxReturnType!=null && (taxReturnType.equals("iitr0006") || taxReturnType.equals("iitr0007"))) {
            vbox = new TaxReturnDDCTNS0001VBox(this);
        } else {
        	// By the time this throws, scheduleElement is set, the links row is rebuilt and the
        	// placeholder is empty.
        	throw new Exception("Unknown tax return type cannot add deductions schedule");
        }
        // Initialize allows the new schedule to perform tasks after everything has been instantiated
    	vbox.initialize();
        // From here on the steps are the same for both views.
        vbox.setModel(schedule);
        vbox.setBusinessDetails(business.getBusinessMasterFile());
        vbox.setProfileDetails(profileXBRL);
        
        // Add the schedule to the placeholder
        schedulePlaceholder.getChildren().add(vbox);
        
        updateSchedule();

        // Also find out if this event had any eventItems, if it did then let the business event items area know
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule!=null) {
        	EventItems eventItems = schedule.getBusinessEventItems();
        	if (eventItems!=null) {
        		businesseventitemsvbox.setEventItemsModel(eventItems);
        	}
        }
        
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
    }

    /**
     * Reached from its hyperlink or the "incdtls0001" combo key, which only iitr0007 offers.
     */
    protected void displayScheduleE(INCDTLS0001 schedule) throws Exception {
        scheduleElement = schedule;
        setUpLinks();
    	// Remove any existing schedule and display
    	schedulePlaceholder.getChildren().clear();
        TaxReturnINCDTLS0001VBox vbox = new TaxReturnINCDTLS0001VBox(this);
        // Initialize allows the new schedule to perform tasks after everything has been instantiated
    	vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(business.getBusinessMasterFile());
        vbox.setProfileDetails(profileXBRL);
        
        // Add the schedule to the placeholder
        schedulePlaceholder.getChildren().add(vbox);
        
        updateSchedule();

        // Also find out if this event had any eventItems, if it did then let the business event items area know
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule!=null) {
        	EventItems eventItems = schedule.getBusinessEventItems();
        	if (eventItems!=null) {
        		businesseventitemsvbox.setEventItemsModel(eventItems);
        	}
        }
        
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
    }

    /**
     * Reached from its hyperlink or the "incdtls0002" combo key, which only iitr0008 offers.
     */
    protected void displayScheduleE(INCDTLS0002 schedule) throws Exception {
        scheduleElement = schedule;
        setUpLinks();
    	// Remove any existing schedule and display
    	schedulePlaceholder.getChildren().clear();
        TaxReturnINCDTLS0002VBox vbox = new TaxReturnINCDTLS0002VBox(this);
        // Initialize allows the new schedule to perform tasks after everything has been instantiated
    	vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(business.getBusinessMasterFile());
        vbox.setProfileDetails(profileXBRL);
        
        // Add the schedule to the placeholder
        schedulePlaceholder.getChildren().add(vbox);
        
        updateSchedule();

        // Also find out if this event had any eventItems, if it did then let the business event items area know
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule!=null) {
        	EventItems eventItems = schedule.getBusinessEventItems();
        	if (eventItems!=null) {
        		businesseventitemsvbox.setEventItemsModel(eventItems);
        	}
        }
        
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
    }

    /**
     * Reached from its hyperlink or the "incdtls0003" combo key, which only iitr0009 offers.
     */
    protected void displayScheduleE(INCDTLS0003 schedule) throws Exception {
        scheduleElement = schedule;
        setUpLinks();
    	// Remove any existing schedule and display
    	schedulePlaceholder.getChildren().clear();
        TaxReturnINCDTLS0003VBox vbox = new TaxReturnINCDTLS0003VBox(this);
        // Initialize allows the new schedule to perform tasks after everything has been instantiated
    	vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(business.getBusinessMasterFile());
        vbox.setProfileDetails(profileXBRL);
        
        // Add the schedule to the placeholder
        schedulePlaceholder.getChildren().add(vbox);
        updateSchedule();

        // Also find out if this event had any eventItems, if it did then let the business event items area know
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule!=null) {
        	EventItems eventItems = schedule.getBusinessEventItems();
        	if (eventItems!=null) {
            	businesseventitemsvbox.setEventItemsModel(eventItems);
        	}
        }

        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
    }

    /**
     * Reached from its hyperlink or the "rpttaxpos0001" combo key.
     */
    protected void displayScheduleE(RPTTAXPOS0001 schedule) throws Exception {
        scheduleElement = schedule;
        setUpLinks();
    	// Remove any existing schedule and display
    	schedulePlaceholder.getChildren().clear();
        TaxReturnRPTTAXPOS0001VBox vbox = new TaxReturnRPTTAXPOS0001VBox(this);
        // Initialize allows the new schedule to perform tasks after everything has been instantiated
    	vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(business.getBusinessMasterFile());
        vbox.setProfileDetails(profileXBRL);
        
        // Add the schedule to the placeholder
        schedulePlaceholder.getChildren().add(vbox);
        
        updateSchedule();

        // Also find out if this event had any eventItems, if it did then let the business event items area know
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule!=null) {
        	EventItems eventItems = schedule.getBusinessEventItems();
        	if (eventItems!=null) {
        		businesseventitemsvbox.setEventItemsModel(eventItems);
        	}
        }
        
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
    }


    /**
     * Full redisplay after a load: header first, then the main form for the key, credential list,
     * polling when in progress, and the main save area.
     */
    protected void displayTaxReturnE() throws Exception {

        // Called with null before the header is written.
        handleUpdate((String) null);
        displayTaxReturnHeader();
        // Opens the main form for the key, creating it through getOrAdd when missing; year
        // variants share a model, so ptr0007_2019 opens PTR0007. A key matching no branch opens
        // nothing and leaves the placeholder as it was.
        if (taxReturnType.equals("ctr0009")) {
            displayScheduleE(taxReturn.getOrAddCTR0009());
        } else if (taxReturnType.equals("ctr0010")) {
            displayScheduleE(taxReturn.getOrAddCTR0010());
        } else if (taxReturnType.equals("ctr0011")) {
            displayScheduleE(taxReturn.getOrAddCTR0011());
        } else if (taxReturnType.equals("ctr0012")) {
            displayScheduleE(taxReturn.getOrAddCTR0012());
        } else if (taxReturnType.equals("ctr0013")) {
            displayScheduleE(taxReturn.getOrAddCTR0013());
        }  else if (taxReturnType.equals("iitr0005")) {
            displayScheduleE(taxReturn.getOrAddIITR0005());
        } else if (taxReturnType.equals("iitr0006")) {
            displayScheduleE(taxReturn.getOrAddIITR0006());
        } else if (taxReturnType.equals("iitr0007")) {
            displayScheduleE(taxReturn.getOrAddIITR0007());
        } else if (taxReturnType.equals("iitr0008")) {
            displayScheduleE(taxReturn.getOrAddIITR0008());
        } else if (taxReturnType.equals("iitr0009")) {
            displayScheduleE(taxReturn.getOrAddIITR0009());
        } else if (taxReturnType.equals("ptr0007")) {
                displayScheduleE(taxReturn.getOrAddPTR0007());
        } else if (taxReturnType.equals("ptr0007_2019")) {
            displayScheduleE(taxReturn.getOrAddPTR0007());
        } else if (taxReturnType.equals("ptr0008")) {
            displayScheduleE(taxReturn.getOrAddPTR0008());
        } else if (taxReturnType.equals("ptr0009")) {
            displayScheduleE(taxReturn.getOrAddPTR0009());
        } else if (taxReturnType.equals("ptr0010")) {
            displayScheduleE(taxReturn.getOrAddPTR0010());
        } else if (taxReturnType.equals("trt0007")) {
            displayScheduleE(taxReturn.getOrAddTRT0007());
        } else if (taxReturnType.equals("trt0007_2019")) {
            displayScheduleE(taxReturn.getOrAddTRT0007());
        } else if (taxReturnType.equals("trt0008")) {
            displayScheduleE(taxReturn.getOrAddTRT0008());
        } else if (taxReturnType.equals("trt0009")) {
            displayScheduleE(taxReturn.getOrAddTRT0009());
        } else if (taxReturnType.equals("trt0010")) {
            displayScheduleE(taxReturn.getOrAddTRT0010());
        } else if (taxReturnType.equals("smsf0008")) {
            displayScheduleE(taxReturn.getOrAddSMSF0008());
        } else if (taxReturnType.equals("smsf0009")) {
            displayScheduleE(taxReturn.getOrAddSMSF0009());
        } else if (taxReturnType.equals("smsf0010")) {
            displayScheduleE(taxReturn.getOrAddSMSF0010());
        } else if (taxReturnType.equals("smsf0011")) {
            displayScheduleE(taxReturn.getOrAddSMSF0011());
        } else if (taxReturnType.equals("smsf0011_2022")) {
            displayScheduleE(taxReturn.getOrAddSMSF0011());
        } else if (taxReturnType.equals("dis0003")) {
            // The last six keys name supporting schedules, the same six whose overloads set
            // zalrotroSchedule and show the main save area.
            displayScheduleE(taxReturn.getOrAddDIS0003());
        } else if (taxReturnType.equals("cgnft0002")) {
            displayScheduleE(taxReturn.getOrAddCGNFT0002());
        } else if (taxReturnType.equals("iee0003")) {
            displayScheduleE(taxReturn.getOrAddIEE0003());
        } else if (taxReturnType.equals("iee0004")) {
            displayScheduleE(taxReturn.getOrAddIEE0004());
        } else if (taxReturnType.equals("fter0002")) {
            displayScheduleE(taxReturn.getOrAddFTER0002());
        } else if (taxReturnType.equals("fter0003")) {
            displayScheduleE(taxReturn.getOrAddFTER0003());
        }
        // Credential items are reloaded on every display.
        List<ZalrotroElement> al = sceneController.getAUSKeyCredentialList();
        ObservableList ol = FXCollections.observableArrayList(al);
        this.ausKeyCombo.setItems(ol);

        // Status is read again through taxReturnXBRL, the document loadTaxReturn installed last.
        if (this.taxReturnXBRL != null) {
            Business b = this.taxReturnXBRL.getBusiness();
            if (b != null) {
                TaxReturn t = b.getTaxReturn(0);
                if (t != null) {
                    String status = t.getTaxReturnStatus();
                    // While a prelodge or lodge is in progress the page polls: a background thread
                    // waits 20 seconds and then the check runs on the JavaFX thread.
                    if (status != null && (status.equals("prelodge_in_progress")||
                        status.equals("lodge_in_progress"))) {

                        if (status.equals("prelodge_in_progress")) {
                            this.handleUpdate("Validation in progress this page will reload in 20 seconds");
                        } else {
                            this.handleUpdate("Lodge in progress this page will reload in 20 seconds");
                        }

                        new Thread(() -> {
                            try {
                                // Waits off the JavaFX thread so the page stays responsive; the UI
                                // work comes back through Platform.runLater.
                                Thread.sleep(20000);
                                Platform.runLater(() -> {
                                    try {
                                        // The state is read again when the timer fires, so the
                                        // check applies to whichever document is loaded at that
                                        // moment.
                                        if (this.taxReturnXBRL != null) {
                                            Business recheckb = this.taxReturnXBRL.getBusiness();
                                            if (recheckb != null) {
                                                TaxReturn recheckt = recheckb.getTaxReturn(0);
                                                if (recheckt != null) {
                                                    String recheckstatus = recheckt.getTaxReturnStatus();
                                                    if (recheckstatus != null && (recheckstatus.equals("prelodge_in_progress") ||
                                                        recheckstatus.equals("lodge_in_progress"))) {
                                                        // The number and type come from the stored return,
                                                        // and index 0 is passed on the reload.
                                                        String taxReturnNumber = recheckt.getTaxReturnNumber();
                                                        String taxReturnType = recheckt.getTaxReturnType();
                                                        if (taxReturnNumber != null && !taxReturnNumber.isEmpty() &&
                                                            taxReturnType != null && !taxReturnType.isEmpty()) {
                                                            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();;

                                                            this.loadTaxReturn(zalrotroAPI.getTaxReturn(taxReturnNumber), taxReturnType, 0);
                                                            // Redisplaying starts another 20 second timer when
                                                            // the status is still in progress, so polling
                                                            // repeats: for a return that stays lodge_in_progress
                                                            // the checks run at about 20, 40 and 60 seconds
                                                            // until the status changes.
                                                            displayTaxReturnE();
                                                            if (this.taxReturnXBRL != null) {
                                                                Business recheckb2 = this.taxReturnXBRL.getBusiness();
                                                                if (recheckb2 != null) {
                                                                    TaxReturn recheckt2 = recheckb2.getTaxReturn(0);
                                                                    if (recheckt2 != null) {
                                                                        String recheckstatus2 = recheckt2.getTaxReturnStatus();
                                                                        // Only a change to prelodge_complete or
                                                                        // lodge_complete gives a success message; any other
                                                                        // new status is just displayed.
                                                                        if (recheckstatus2 != null && recheckstatus2.equals("prelodge_complete")) {
                                                                            handleSuccess("Validation successful, review warning messages (if any)");
                                                                        } else if (recheckstatus2 != null && recheckstatus2.equals("lodge_complete")) {
                                                                            handleSuccess("Lodge successful, review warning messages (if any)");
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        handleError(e);
                                    }
                                });
                            } catch (Exception e) {
                                // An interrupted wait is reported on the JavaFX thread.
                                Platform.runLater(() -> handleError(e));
                            }
                        }).start();
                    }
                }
            }
        }

        // After every full display the main save area is shown, whatever the opened schedule's
        // overload set before.
        this.mainformsavevbox.setManaged(true);
        this.mainformsavevbox.setVisible(true);
        this.schedulesavevbox.setManaged(false);
        this.schedulesavevbox.setVisible(false);

        this.businesseventitemsvbox.show_detail_no_focus();
    }
    /**
     * Stores the form: refuses a lodged return, parks the shown schedule, copies the header values
     * onto the return and saves the whole document.
     */
    protected void saveTaxReturnE() throws Exception {
        ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();
        if (zalrotroAPI == null) {
            throw new Exception("Error, file not opened");
        }
        if (this.taxReturnXBRL != null) {
            Business b = this.taxReturnXBRL.getBusiness();
            if (b != null) {
                TaxReturn t = b.getTaxReturn(0);
                if (t != null) {
                    String status = t.getTaxReturnStatus();
                    if (status != null && status.equals("lodge_complete")) {
                        throw new Exception("Error, tax return is lodged you cannot modify it");
                    }
                }
            }
        }
        // Parking comes after the lodged check, so a lodged return is neither changed nor saved.
        parkSchedule();
        taxReturn.setTaxReturnCertAlias(this.ausKeyCombo.getZalrotroElementValue());
        // Saving always sets the status to "created", so a return at prelodge_complete goes back
        // to created.
        taxReturn.setTaxReturnStatus("created");
        taxReturn.setTaxReturnDateTime();
        taxReturn.setYear(this.year.getZalrotroElementValue());
        taxReturn.setStartDate(this.startDate.getZalrotroElementValue());
        taxReturn.setEndDate(this.endDate.getZalrotroElementValue());

        // A null result, a result with no business or a business with no return each give the same
        // error.
        ZalrotroTrnXBRL resultXBRL = zalrotroAPI.saveTaxReturn(this.taxReturnXBRL);
        if (resultXBRL == null) {
            throw new Exception("Error, saved but no result returned");
        }
        Business resB = resultXBRL.getBusiness();
        if (resB == null) {
            throw new Exception("Error, saved but no result returned");
        }

        TaxReturn resRet = resB.getTaxReturn(0);
        if (resRet == null) {
            throw new Exception("Error, saved but no result returned");
        }

        // Only the number is taken from the result and shown; taxReturnXBRL stays the document
        // that was sent.
        String taxReturnNumber = resRet.getTaxReturnNumber();
        taxReturnNumberLabel.setText(taxReturnNumber);
        handleSuccess("Saved");
    }

    @FXML public void saveTaxReturn() {
        try {
            saveTaxReturnE();
        } catch(Exception e) {
            handleError(e);
        }
    }

    /**
     * Removes the shown schedule: the same checks and header copy as a save, then deleteSchedule
     * before the document is sent.
     */
    @FXML public void deleteThisSchedule() {
        try {
            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
            if (zalrotroAPI == null) {
                throw new Exception("Error, file not opened");
            }
            if (this.taxReturn == null) {
                throw new Exception("Error, tax return not yet created, cannot delete");
            }
            if (this.scheduleElement == null) {
                throw new Exception("Error, schedule not yet created, cannot delete");
            }
            if (this.taxReturnXBRL != null) {
                Business b = this.taxReturnXBRL.getBusiness();
                if (b != null) {
                    TaxReturn t = b.getTaxReturn(0);
                    if (t != null) {
                        String status = t.getTaxReturnStatus();
                        if (status != null && status.equals("lodge_complete")) {
                            throw new Exception("Error, tax return is lodged you cannot delete it");
                        }
                    }
                }
            }

            // The schedule is parked before removal, so the model matches the editor when it is
            // deleted.
            parkSchedule();
            taxReturn.setTaxReturnCertAlias(this.ausKeyCombo.getZalrotroElementValue());
            taxReturn.setTaxReturnStatus("created");
            taxReturn.setTaxReturnDateTime();
            taxReturn.setYear(this.year.getZalrotroElementValue());
            taxReturn.setStartDate(this.startDate.getZalrotroElementValue());
            taxReturn.setEndDate(this.endDate.getZalrotroElementValue());
            // Removes scheduleElement, which the check above guarantees is set.
            taxReturn.deleteSchedule(this.scheduleElement);

            ZalrotroTrnXBRL resultXBRL = zalrotroAPI.saveTaxReturn(this.taxReturnXBRL);
            if (resultXBRL == null) {
                throw new Exception("Error, saved but no result returned");
            }
            Business resB = resultXBRL.getBusiness();
            if (resB == null) {
                throw new Exception("Error, saved but no result returned");
            }

            TaxReturn resRet = resB.getTaxReturn(0);
            if (resRet == null) {
                throw new Exception("Error, saved but no result returned");
            }

            String taxReturnNumber = resRet.getTaxReturnNumber();
            taxReturnNumberLabel.setText(taxReturnNumber);
            handleSuccess("Deleted");

            // Reloads from the saved result with index -1 and redisplays, so the main form for the
            // type takes the place of the deleted schedule.
            loadTaxReturn(resultXBRL, taxReturnType, -1);
            displayTaxReturnE();
        } catch(Exception e) {
            handleError(e);
        }
    }

    /**
     * Deletes the whole return through the API by number and then opens the list. An unsaved
     * return has no number and is refused, as is a lodged one; here the status is read from
     * taxReturn.
     */
    @FXML public void deleteTaxReturn() {
        try {
            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
            if (zalrotroAPI == null) {
                throw new Exception("Error, file not opened");
            }
            if (this.taxReturn == null) {
                throw new Exception("Error, tax return not yet created, cannot delete");
            }
            String status = taxReturn.getTaxReturnStatus();
            if (status != null && status.equals("lodge_complete")) {
                throw new Exception("Error, tax return is lodged you cannot delete it");
            }
            String taxReturnNumber = taxReturn.getTaxReturnNumber();
            if (taxReturnNumber == null || taxReturnNumber.isEmpty()) {
                throw new Exception("Error, tax return number not set, cannot delete");
            }
            zalrotroAPI.deleteTaxReturn(taxReturnNumber);

            // Navigation happens only after a successful delete; any failure keeps the page and
            // goes to handleError.
            gotoTaxReturnList();
        } catch(Exception e) {
            handleError(e);
        }
    }


    /**
     * ErrorDisplay callback that sends text messages through the page's own error handling.
     */
    @Override
    public void displayError(String error) {
        this.handleError(error);
    }


    /**
     * Runs prelodge or lodge for the action "prelodge" or "lodge", passing testOnly through to the
     * API. The buttons are disabled for the call and re-enabled on every exit, and the status
     * before the attempt is kept so it can be put back if the call fails.
     */
    public void prelodgeLodgeTaxReturn(String action, String initialMessage, boolean testOnly) {
        this.lodgeButton.disableProperty().set(true);
        this.prelodgeButton.disableProperty().set(true);
        String status = null;
        if (this.taxReturn != null) {
            status = this.taxReturn.getTaxReturnStatus();
        }
        // The early exits re-enable the buttons themselves because they return before the try
        // block and its finally.
        if (status != null && status.equals("lodge_complete")) {
            this.handleError("Error, the document has been lodged you cannot relodge it");
            this.lodgeButton.disableProperty().set(false);
            this.prelodgeButton.disableProperty().set(false);
            return;
        }
        // A second run is refused while one is in progress.
        if (status != null && (status.equals("prelodge_in_progress") ||
                status.equals("lodge_in_progress"))) {
            this.handleError("Error, lodge or prelodge is in progress please wait");
            this.lodgeButton.disableProperty().set(false);
            this.prelodgeButton.disableProperty().set(false);
            return;
        }

        // The starting message goes out through handleError as the page's message line.
        this.handleError(initialMessage);
        if (this.taxReturn != null) {
            // Earlier event messages on the return are removed before a new run.
            this.taxReturn.removeEventMessages();
        }
        try {
            String credentialId = this.ausKeyCombo.getZalrotroElementValue();
            // The password is read and cleared before anything can fail, so it never stays in the
            // field after an attempt.
            String password = this.password.getText();
            this.password.setText(null);
            Profile p = this.sceneController.getFASIdentityProfile();
            if (p == null) {
                throw new Exception("Error, cannot load profile");
            }
            AgentDetails ad = p.getAgentDetails();
            String agentLicenseFeeIdentifier = null;
            if (ad != null) {
                agentLicenseFeeIdentifier = ad.getAgentInvoiceReference();
            }
            // Logging is on only when the config value is exactly "true"; the default is "false".
            String log_sbr_lodgements = this.sceneController.getConfigValue("log_sbr_lodgements", "false");
            ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();
            ZalrotroElement ge = this.scheduleElement;

            // An unsaved return uses "new" in its log file names.
            String identifier = "new";
            if (this.taxReturn != null) {
                identifier = this.taxReturn.getTaxReturnNumber();
                if (identifier == null || identifier.isEmpty()) {
                    identifier = "new";
                }
            }

            // For the number TR1 and the action lodge the names are TaxReturn_TR1_sts.log and
            // TaxReturn_TR1_lodge.log; any other action gives TaxReturn_TR1_prelodge.log. Both
            // names become null when logging is off.
            String stslogFileName = "TaxReturn_"+identifier+"_sts.log";
            String logFileName = "TaxReturn_"+identifier+"_prelodge.log";
            if (action != null && action.equals("lodge")) {
                logFileName = "TaxReturn_"+identifier+"_lodge.log";
            }

            if (log_sbr_lodgements == null||!log_sbr_lodgements.equals("true")) {
                stslogFileName = null;
                logFileName = null;
            }
            // Parks without applying the event items again.
            parkSchedule(false);

            if (taxReturnXBRL != null) {
                Business b = taxReturnXBRL.getBusiness();
                if (b != null) {
                    TaxReturn t = b.getTaxReturn(0);
                    if (t != null) {
                        String checkStatusAgain = t.getTaxReturnStatus();
                        if (checkStatusAgain != null && checkStatusAgain.equals("lodge_complete")) {
                            throw new Exception("Error, tax return is lodged you cannot modify it");
                        }
                        // The in-progress status is set before the call so the document sent
                        // carries it; the earlier status is only put back on failure.
                        if (action != null && action.equals("lodge")) {
                            t.setTaxReturnStatus("lodge_in_progress");
                        } else {
                            t.setTaxReturnStatus("prelodge_in_progress");
                        }
                        // A new date-time and the header values go onto the return just as in a
                        // save.
                        t.setTaxReturnDateTime();
                        t.setTaxReturnCertAlias(this.ausKeyCombo.getZalrotroElementValue());
                        t.setYear(this.year.getZalrotroElementValue());
                        t.setStartDate(this.startDate.getZalrotroElementValue());
                        t.setEndDate(this.endDate.getZalrotroElementValue());
                    }
                }
            }

            ZalrotroTrnXBRL resultXBRL = zalrotroAPI.lodgeTaxReturn(this.taxReturnXBRL,
                    action, credentialId, password, agentLicenseFeeIdentifier, stslogFileName, logFileName, null, testOnly);

            // On success the returned document replaces the page state, and if it is still in
            // progress displayTaxReturnE starts polling.
            loadTaxReturn(resultXBRL, this.taxReturnType, this.index);

            displayTaxReturnE();

        } catch (Exception e) {
            // On failure the earlier status goes back onto the return, unless the return now reads
            // lodge_complete.
            this.handleError(e);
            try {
                if (taxReturnXBRL != null) {
                    Business b = taxReturnXBRL.getBusiness();
                    if (b != null) {
                        TaxReturn t = b.getTaxReturn(0);
                        if (t != null) {
                            String checkStatusAgain = t.getTaxReturnStatus();
                            // This throw only skips the restore; it is caught and printed just
                            // below.
                            if (checkStatusAgain != null && checkStatusAgain.equals("lodge_complete")) {
                                throw new Exception("Error, tax return is lodged you cannot modify it");
                            }
                            // The captured status may be null, in which case null is written back.
                            t.setTaxReturnStatus(status);
                        }
                    }
                }
            } catch (Exception ee) {
                ee.printStackTrace();
            }

        } finally {
            // Runs after success and failure alike.
            this.lodgeButton.disableProperty().set(false);
            this.prelodgeButton.disableProperty().set(false);
        }
    }


    /**
     * Reloads the return by number when a prelodge or lodge is in progress, keeping the current
     * type and index; otherwise does nothing. Failures go to handleError.
     */
    protected void checkReload() {
        try {
            if (this.taxReturn != null) {
                String status = this.taxReturn.getTaxReturnStatus();
                if (status != null &&
                        (status.equals("lodge_in_progress") ||
                                status.equals("prelodge_in_progress"))) {
                    String taxReturnNumber = taxReturn.getTaxReturnNumber();
                    if (taxReturnNumber != null && !taxReturnNumber.isEmpty()) {
                        ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();;
                        this.loadTaxReturn(zalrotroAPI.getTaxReturn(taxReturnNumber), this.taxReturnType, this.index);
                        displayTaxReturnE();
                    }
                }
            }
        } catch (Exception e) {
            this.handleError(e);
        }
    }
    @FXML public void prelodgeTaxReturn() {
        prelodgeLodgeTaxReturn("prelodge", "Begin prelodge validation...", false);
    }

    @FXML public void lodgeTaxReturn() {
        prelodgeLodgeTaxReturn("lodge", "Begin tax return lodge...", false);
    }
    /**
     * Uses the prelodge action with testOnly true; lodgeTaxReturn is the only handler that sends
     * the lodge action.
     */
    @FXML public void testTaxReturn() {
        prelodgeLodgeTaxReturn("prelodge", "Begin tax return test...", true);
    }

    @Override
    protected String getPdfHeading() {
        // After a supporting schedule that leaves zalrotroSchedule unchanged, the heading is still
        // the earlier editor's description.
        if (this.zalrotroSchedule != null) {
            return this.zalrotroSchedule.getZalrotroElementDescription();
        } else {
            return "Tax return";
        }
    }

    @Override
    protected String getPdfFileName() {
        if (this.zalrotroSchedule != null) {
            String result = this.zalrotroSchedule.getZalrotroElementDescription();
            if (result != null && !result.isEmpty()) {
                // Spaces become underscores, so "Company tax return" gives "Company_tax_return";
                // all other characters pass through unchanged.
                return result.replace(" ", "_");
            }
        }
        // A null or empty description, or no editor at all, gives the fixed name.
        return "Tax_return";
    }


    @Override
    public void doSearch(String searchText) {
        System.out.println("Doing search");
        // Search text from either event panel is placed in the navigation bar and the search is
        // run there.
        this.navbar.setSearchText(searchText);
        this.navbar.searchForText();
    }
}
