/*
 * Runs the page for editing one tax return of the open business: it loads or creates the return,
 * shows its main form or one attached schedule at a time, and saves, deletes, prelodges or lodges
 * it through ZalrotroAPI. loadPage calls loadTaxReturn, and displayPageE then calls
 * displayTaxReturnE, which draws the header and the main form chosen by taxReturnType. Each typed
 * displayScheduleE overload sets scheduleElement, rebuilds the links row, swaps the view in
 * schedulePlaceholder and refills the event panels. Link handlers park the form on screen into its
 * element before switching. Licence checks, fee orders and the in-progress reload run on
 * background threads and post their UI work back with Platform.runLater.
 */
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
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;
import javafx.application.HostServices;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import au.com.zalrotro.trn.CTR0009;
import au.com.zalrotro.trn.CTR0010;
import au.com.zalrotro.trn.CTR0011;
import au.com.zalrotro.trn.CTR0012;
import au.com.zalrotro.trn.CTR0013;
import au.com.zalrotro.trn.CTR0014;
import au.com.zalrotro.trn.CTR0015;
import au.com.zalrotro.trn.CTR0016;
import au.com.zalrotro.trn.DDCTNS0001;
import au.com.zalrotro.trn.IITR0005;
import au.com.zalrotro.trn.IITR0006;
import au.com.zalrotro.trn.IITR0007;
import au.com.zalrotro.trn.IITR0008;
import au.com.zalrotro.trn.IITR0009;
import au.com.zalrotro.trn.IITR0010;
import au.com.zalrotro.trn.IITR0011;
import au.com.zalrotro.trn.IITR0012;
import au.com.zalrotro.trn.INCDTLS0001;
import au.com.zalrotro.trn.INCDTLS0002;
import au.com.zalrotro.trn.INCDTLS0003;
import au.com.zalrotro.trn.INCDTLS0004;
import au.com.zalrotro.trn.INCDTLS0005;
import au.com.zalrotro.trn.INCDTLS0006;
import au.com.zalrotro.trn.PTR0007;
import au.com.zalrotro.trn.PTR0008;
import au.com.zalrotro.trn.PTR0009;
import au.com.zalrotro.trn.PTR0010;
import au.com.zalrotro.trn.PTR0011;
import au.com.zalrotro.trn.PTR0012;
import au.com.zalrotro.trn.PTR0013;
import au.com.zalrotro.trn.RNTLPRPTY0001;
import au.com.zalrotro.trn.RS0002;
import au.com.zalrotro.trn.SMSF0008;
import au.com.zalrotro.trn.SMSF0009;
import au.com.zalrotro.trn.SMSF0010;
import au.com.zalrotro.trn.SMSF0011;
import au.com.zalrotro.trn.SMSF0012;
import au.com.zalrotro.trn.SMSF0013;
import au.com.zalrotro.trn.SMSF0014;
import au.com.zalrotro.trn.TRT0007;
import au.com.zalrotro.trn.TRT0008;
import au.com.zalrotro.trn.TRT0009;
import au.com.zalrotro.trn.TRT0010;
import au.com.zalrotro.trn.TRT0011;
import au.com.zalrotro.trn.TRT0012;
import au.com.zalrotro.trn.TRT0013;
import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;
import java.util.ArrayList;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.scene.control.Label;
import au.com.zalrotro.tr2018.TaxReturnCTR0009VBox;
import au.com.zalrotro.tr2018.TaxReturnIITR0005VBox;
import au.com.zalrotro.tr2019.TaxReturnCTR0010VBox;
import au.com.zalrotro.tr2019.TaxReturnIITR0006VBox;
import au.com.zalrotro.tr2020.TaxReturnCTR0011VBox;
import au.com.zalrotro.tr2021.TaxReturnCTR0012VBox;
import au.com.zalrotro.tr2022.TaxReturnCTR0013VBox;
import au.com.zalrotro.tr2023.TaxReturnCTR0014VBox;
import au.com.zalrotro.tr2024.TaxReturnCTR0015VBox;
import au.com.zalrotro.tr2025.TaxReturnCTR0016VBox;
import au.com.zalrotro.trn.EventItems;
import au.com.zalrotro.trn.IDS0008;
import au.com.zalrotro.trn.NRFI0002_2023;
import au.com.zalrotro.trn.RDTIS0005;
import au.com.zalrotro.tr2018.TaxReturnPTR0007VBox;
import au.com.zalrotro.tr2020.TaxReturnIITR0007VBox;
import au.com.zalrotro.tr2020.TaxReturnPTR0008VBox;
import au.com.zalrotro.tr2021.TaxReturnIITR0008VBox;
import au.com.zalrotro.tr2021.TaxReturnPTR0009VBox;
import au.com.zalrotro.tr2022.TaxReturnIITR0009VBox;
import au.com.zalrotro.tr2022.TaxReturnPTR0010VBox;
import au.com.zalrotro.tr2023.TaxReturnIITR0010VBox;
import au.com.zalrotro.tr2023.TaxReturnPTR0011VBox;
import au.com.zalrotro.tr2024.TaxReturnIITR0011VBox;
import au.com.zalrotro.tr2025.TaxReturnIITR0012VBox;
import au.com.zalrotro.tr2018.TaxReturnSMSF0008VBox;
import au.com.zalrotro.tr2018.TaxReturnTRT0007VBox;
import au.com.zalrotro.tr2019.TaxReturnSMSF0009VBox;
import au.com.zalrotro.tr2020.TaxReturnSMSF0010VBox;
import au.com.zalrotro.tr2020.TaxReturnTRT0008VBox;
import au.com.zalrotro.tr2021.TaxReturnSMSF0011VBox;
import au.com.zalrotro.tr2021.TaxReturnTRT0009VBox;
import au.com.zalrotro.tr2022.TaxReturnTRT0010VBox;
import au.com.zalrotro.tr2023.TaxReturnSMSF0012VBox;
import au.com.zalrotro.tr2023.TaxReturnTRT0011VBox;
import au.com.zalrotro.tr2024.TaxReturnPTR0012VBox;
import au.com.zalrotro.tr2024.TaxReturnTRT0012VBox;
import au.com.zalrotro.tr2025.TaxReturnPTR0013VBox;
import au.com.zalrotro.tr2025.TaxReturnTRT0013VBox;
import au.com.zalrotro.tr2018.TaxReturnCGNFT0002VBox;
import au.com.zalrotro.tr2018.TaxReturnCGTS0006VBox;
import au.com.zalrotro.tr2018.TaxReturnDIDS0002VBox;
import au.com.zalrotro.tr2018.TaxReturnDIS0003VBox;
import au.com.zalrotro.tr2018.TaxReturnFTER0002VBox;
import au.com.zalrotro.tr2018.TaxReturnIEE0003VBox;
import au.com.zalrotro.tr2018.TaxReturnNRFI0002VBox;
import au.com.zalrotro.tr2018.TaxReturnRS0002VBox;
import au.com.zalrotro.tr2020.TaxReturnRNTLPRPTY0001VBox;
import au.com.zalrotro.tr2021.TaxReturnFTER0003VBox;
import au.com.zalrotro.tr2021.TaxReturnIEE0004VBox;
import au.com.zalrotro.tr2024.TaxReturnDISTBENTRT0001VBox;
import au.com.zalrotro.tr2024.TaxReturnSMSF0013VBox;
import au.com.zalrotro.tr2025.TaxReturnSMSF0014VBox;
import au.com.zalrotro.trn.CGNFT0002;
import au.com.zalrotro.trn.CGTS0006;
import au.com.zalrotro.trn.DIDS0002;
import au.com.zalrotro.trn.DIS0003;
import au.com.zalrotro.trn.DISTBENTRT0001;
import au.com.zalrotro.trn.FTER0002;
import au.com.zalrotro.trn.FTER0003;
import au.com.zalrotro.trn.IEE0003;
import au.com.zalrotro.trn.IEE0004;
import au.com.zalrotro.trn.NRFI0002;
import au.com.zalrotro.tr2018.TaxReturnCGLS0006VBox;
import au.com.zalrotro.tr2018.TaxReturnIDS0006VBox;
import au.com.zalrotro.tr2018.TaxReturnLS0006VBox;
import au.com.zalrotro.tr2018.TaxReturnPSS0002VBox;
import au.com.zalrotro.tr2018.TaxReturnRDTIS0003VBox;
import au.com.zalrotro.tr2018.TaxReturnWRE0003VBox;
import au.com.zalrotro.tr2019.TaxReturnIDS0007VBox;
import au.com.zalrotro.tr2020.TaxReturnIDS0008VBox;
import au.com.zalrotro.tr2020.TaxReturnRDTIS0004VBox;
import au.com.zalrotro.tr2021.TaxReturnIDS0009VBox;
import au.com.zalrotro.tr2022.TaxReturnIDS0010VBox;
import au.com.zalrotro.tr2022.TaxReturnLSSC0002VBox;
import au.com.zalrotro.tr2022.TaxReturnRDTIS0005VBox;
import au.com.zalrotro.tr2023.TaxReturnLSSC0003VBox;
import au.com.zalrotro.tr2023.TaxReturnNRFI00022023VBox;
import au.com.zalrotro.tr2024.TaxReturnIDS0011VBox;
import au.com.zalrotro.tr2024.TaxReturnNRFI0004VBox;
import au.com.zalrotro.tr2025.TaxReturnIDS0012VBox;
import au.com.zalrotro.trn.CGLS0006;
import au.com.zalrotro.trn.IDS0006;
import au.com.zalrotro.trn.IDS0007;
import au.com.zalrotro.trn.IDS0009;
import au.com.zalrotro.trn.IDS0010;
import au.com.zalrotro.trn.IDS0011;
import au.com.zalrotro.trn.IDS0012;
import au.com.zalrotro.trn.LS0006;
import au.com.zalrotro.trn.LSSC0002;
import au.com.zalrotro.trn.LSSC0003;
import au.com.zalrotro.trn.NRFI0004;
import au.com.zalrotro.trn.PSS0002;
import au.com.zalrotro.trn.RDTIS0003;
import au.com.zalrotro.trn.RDTIS0004;
import au.com.zalrotro.trn.WRE0003;
import au.com.zalrotro.tr2019.TaxReturnDDCTNS0001VBox;
import au.com.zalrotro.tr2019.TaxReturnRPTTAXPOS0001VBox;
import au.com.zalrotro.tr2020.TaxReturnINCDTLS0001VBox;
import au.com.zalrotro.tr2021.TaxReturnDDCTNS0001_2021VBox;
import au.com.zalrotro.tr2021.TaxReturnINCDTLS0002VBox;
import au.com.zalrotro.tr2022.TaxReturnINCDTLS0003VBox;
import au.com.zalrotro.tr2023.TaxReturnDDCTNS0001_2023VBox;
import au.com.zalrotro.tr2023.TaxReturnINCDTLS0004VBox;
import au.com.zalrotro.tr2023.TaxReturnRDTIS0006VBox;
import au.com.zalrotro.tr2024.TaxReturnDDCTNS0001_2024VBox;
import au.com.zalrotro.tr2024.TaxReturnINCDTLS0005VBox;
import au.com.zalrotro.tr2025.TaxReturnDDCTNS0001_2025VBox;
import au.com.zalrotro.tr2025.TaxReturnINCDTLS0006VBox;
import au.com.zalrotro.trn.RDTIS0006;
import au.com.zalrotro.trn.RPTTAXPOS0001;
import au.com.zalrotro.widget.ZalrotroLabelABN;

/**
 * Controller class for the Javafx Form "TaxReturn TaxReturn"
 * 
 */
public class TaxReturnTaxReturnController extends ZalrotroFormController implements ErrorDisplay, SearchListener {
	/**
	 * Shows the signed-in user's full name, filled in displayPageE from the scene controller.
	 */
	@FXML
	private Hyperlink usersName;
	/**
	 * Shows the business preferred name, or a notice text when no business object is loaded.
	 */
	@FXML
	private Hyperlink businessName;
	/**
	 * Factory set up in the constructor with namespace awareness turned on; it is only used there
	 * to make docBuilder.
	 */
	private DocumentBuilderFactory docFactory;
	/**
	 * Shared builder for every new DOM document made here: the result of buildZalrotroXBRL, and
	 * the event-item and save documents made in parkSchedule.
	 */
	private DocumentBuilder docBuilder;

    /**
     * The open business, taken from ZalrotroAPI in loadPage, which throws when there is none.
     * Every display overload reads its master file for the view, so it must be set before any
     * schedule is shown.
     */
    protected Business business;
    /**
     * Identity profile, set near the end of loadPage. Until then it is null; getBroadcastMessage
     * returns at once and payTaxLicenseFee throws "Not logged in" while it is null.
     */
    protected Profile profileXBRL;
	/**
	 * Lower-case type code, such as ctr0016 or ptr0007_2019, that picks the main form
	 * displayTaxReturnE shows and the links and offers setUpLinks builds. loadTaxReturn prefers
	 * the type stored in the return over the page parameter.
	 */
	protected String taxReturnType;
	/**
	 * Index from the page parameters, kept so reloads after a lodge reuse it. It stays -1 when the
	 * parameter is absent or not a number.
	 */
	protected int index = -1;
	/**
	 * Whole document holding the business and its tax return. This object is what saveTaxReturnE
	 * and the lodge call send, and what parkSchedule checks for a lodged status.
	 */
	protected ZalrotroTrnXBRL taxReturnXBRL;
	/**
	 * First tax return of the loaded business. Schedules are added to it and read from it, and its
	 * header fields are written on save and lodge.
	 */
	protected TaxReturn taxReturn;
    /**
     * The view currently held in schedulePlaceholder, replaced by every displayScheduleE call. A
     * view for a new schedule type must be both a node the placeholder can hold and a
     * ZalrotroSchedule, or it cannot be stored here.
     */
    protected ZalrotroSchedule zalrotroSchedule; // The main object.

	/**
	 * Model element of the form now in the placeholder. setUpLinks compares each existing schedule
	 * to it by identity to show a plain label instead of a link, parkSchedule writes the form back
	 * into it, and deleteThisSchedule removes it.
	 */
	protected ZalrotroElement scheduleElement;

    /**
     * Holds one schedule view at a time: each display overload clears it before adding its new
     * view, and parkSchedule builds the XML from whatever it holds.
     */
    @FXML
    protected ZalrotroVBox schedulePlaceholder;
	/**
	 * Panel for the schedule's OverallEventItems. The main-return overloads and the DIS0003,
	 * CGNFT0002, IEE and FTER overloads fill it; most other overloads only clear it.
	 */
	@FXML
	protected EventItemsVBox overalleventitemsvbox;
	/**
	 * Panel for the schedule's BusinessEventItems, refilled by the display overloads when the
	 * schedule has them. Both panels send search requests back through doSearch.
	 */
	@FXML
	protected EventItemsVBox businesseventitemsvbox;
	/**
	 * Shows the return number; saveTaxReturnE and deleteThisSchedule set it from the number in the
	 * server's reply.
	 */
	@FXML
	protected ZalrotroLabelLabel taxReturnNumberLabel;
	/**
	 * Type combo. A change triggers updateSchedule, and getPdfHeading and getPdfFileName read it
	 * to name the three year-variant returns.
	 */
	@FXML
	protected ZalrotroLabelDocumentTypeCombo taxReturnTypeLabel;
	/**
	 * Status combo. A change pushes the header values into the shown view through updateSchedule.
	 */
	@FXML
	protected ZalrotroLabelDocumentStatusCombo taxReturnStatus;
	/**
	 * Shows the stored date-time of the return, filled by displayTaxReturnHeader.
	 */
	@FXML
	protected ZalrotroLabelDateTimeLabel taxReturnDateTime;
	/**
	 * Year text. Its value is written into the return on save, schedule delete and lodge, and any
	 * edit triggers updateSchedule.
	 */
	@FXML
	protected ZalrotroLabelText year;
	/**
	 * Period start. On save and lodge its value goes into the return; displayTaxReturnHeader falls
	 * back to the return's default start when the stored one is empty.
	 */
	@FXML
	protected ZalrotroLabelDate startDate;
	/**
	 * Period end, handled like startDate with the return's default end date as fallback.
	 */
	@FXML
	protected ZalrotroLabelDate endDate;
	/**
	 * Credential combo, refilled from the scene controller's credential list on each redraw. Its
	 * value is stored as the cert alias and used as the credential id for lodging.
	 */
	@FXML
	protected ZalrotroLabelAUSKeyCombo ausKeyCombo;
	/**
	 * Credential password, read once for each lodge attempt and emptied straight after reading.
	 */
	@FXML
	protected ZalrotroLabelPassword password;
	/**
	 * Disabled for the length of each prelodge or lodge call and enabled again on every exit path.
	 */
	@FXML
	protected Button prelodgeButton;
	/**
	 * Disabled during a prelodge or lodge call, and also by displayTaxReturnHeader whenever the
	 * status is lodge_complete.
	 */
	@FXML
	protected Button lodgeButton;
	@FXML
	protected VBox auskeyvbox;
	/**
	 * Row rebuilt by setUpLinks each time a schedule is shown: a label or link per existing form,
	 * then the Add schedule combo last.
	 */
	@FXML
	protected FlowPane linksPlaceholder;

  /**
   * Save controls for the main return. Main forms show them and hide schedulesavevbox; attached
   * schedules do the reverse, and setManaged changes with setVisible so the hidden box takes no
   * space.
   */
  @FXML

  protected VBox mainformsavevbox;
	/**
	 * Save controls for an attached schedule, shown whenever mainformsavevbox is hidden.
	 */
	@FXML
	protected VBox schedulesavevbox;

	protected String abnInvalidCantLodgeMessage = null;

	/**
	 * Lazily built map from year-variant type codes to the element name they share, for example
	 * ptr0007_2019 to ptr0007. Codes that are not listed have no entry.
	 */
	protected static Map<String, String> typeToElement;

	/**
	 * The builder is created once and reused for every buildZalrotroXBRL call. It is namespace aware
	 * so the prefixed element names keep their namespace.
	 */
	public TaxReturnTaxReturnController() throws Exception {
		super();
		docFactory = DocumentBuilderFactory.newInstance();
		docFactory.setNamespaceAware(true);
		// newDocumentBuilder can throw a ParserConfigurationException, which is why the
		// constructor declares throws Exception.
		docBuilder = docFactory.newDocumentBuilder();
	}

	@Override
	public void initialize() {
		// Base setup runs first; then each header control that describes the return gets a
		// listener that sends its new value to the shown view.
		super.initialize();
		// Type, status, year and both dates all call updateSchedule, so the view always sees the
		// header as edited, including before the first save.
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
		// Both event panels report search requests to this controller, which hands the text to the
		// navbar in doSearch.
		businesseventitemsvbox.setSearchListener(this);
		overalleventitemsvbox.setSearchListener(this);
	}

	/**
	 * Built on the first call and reused by every later call; the four entries are the
	 * year-variant codes handled elsewhere here.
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
	 * Returns the shared element name for a variant code, e.g. trt0007_2019 gives trt0007. A code
	 * with no entry, such as ctr0016, gives null, because the map is always built before the
	 * lookup.
	 */
	protected static String getElementName(String type) {
		Map<String, String> tte = getTypeToElement();
		if (tte == null) {
			return type;
		}
		return tte.get(type);
	}

	/**
	 * Navigation failures are shown through handleError instead of being thrown to the FX event
	 * handler.
	 */
	@FXML
	public void gotoBusinessMenu() {
		try {
			sceneController.displayPage("BusinessMenu.fxml", null);
		} catch (Exception e) {
			handleError(e);
		}
	}

	/**
	 * Returns to the list of tax returns; errors from the page switch are reported, not thrown.
	 */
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
		// A new document each call, so two builds never share nodes.
		Document resultDoc = docBuilder.newDocument();
		// Root and business elements share the gx prefix and one namespace; createElementNS keeps
		// the prefix because the factory is namespace aware.
		Element xbrlEl = resultDoc.createElementNS("http://www.formsvendor.example/", "gx:zalrotro");
		resultDoc.appendChild(xbrlEl);
		Element businessEl = resultDoc.createElementNS("http://www.formsvendor.example/", "gx:business");
		xbrlEl.appendChild(businessEl);
		// The pane's controller writes its content under the business element of the new document.
		gc.buildZalrotroXBRL(resultDoc, businessEl);
		return resultDoc;
	}

	/**
	 * Latest broadcast message. The background thread in getBroadcastMessage writes it, and the
	 * lambda posted to the FX thread reads the field when it runs.
	 */
	protected String message;

	/**
	 * Maps the return's main form to the service namespace string used for usage checks and fee
	 * orders. The first form present in a fixed order wins: individual, company, partnership,
	 * trust, SMSF, then the standalone notification, schedule and elections. It returns null when
	 * none is present, and both callers then stop without any message.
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
			// PTR0007 serves two years: a stored year of 2019 gives the 2019 namespace, and every
			// other year the 2018 one. A null year throws here, and the callers' thread handlers
			// report it.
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
			// TRT0007 follows the same year rule as PTR0007.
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
			// SMSF0011 serves two years the other way round: only a stored year of 2021 gives the
			// 2021 namespace, and any other year gives 2022.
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

	/**
	 * Companion of getService with the same check order, giving the submit action code that goes
	 * with the form version. For example CTR0016 gives Submit.016.00 and IITR0012 gives
	 * Submit.012.00. No year is read here, so PTR0007 gives Submit.007.00 for both its years.
	 */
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
		// Cleared first, so a message from an earlier check is not kept once a new check starts.
		message = null;
		// With no profile there is no identity to check against, and no thread is started.
		if (profileXBRL == null) {
			return;
		}
		// Agent details are read on the calling thread and captured by the lambda; the business
		// fields are read inside the thread.
		AgentDetails agentDetails = profileXBRL.getAgentDetails();
		// Server calls run on a new thread so the FX thread is not blocked; every change to a link
		// goes back through Platform.runLater.
		new Thread(() -> {
			try {
				ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
				// A missing API object ends the thread quietly, with no message and no link
				// change.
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
				// A non-empty agent ABN selects the agent path, which checks usage against a fixed
				// individual service and action. Without one, the business path checks against
				// this return's own service and action.
				if (agentABN != null && !agentABN.isEmpty()) {
					String service = "http://sbr.gov.au/ato/iitr/2025";
					String actionCode = "Submit.012.00";
					message = zalrotroAPI.getBroadcastMessage(tan, agentABN, abn, wpn, service, actionCode, null, -1);
					if (message != null && !message.isEmpty()) {
						// The posted lambda reads the message field when it runs, not a copy taken
						// here.
						Platform.runLater(() -> handleError(message));
					}
					ZalrotroResult zalrotroResult = sceneController.doUsageCheck(tan, agentABN, abn, null, "http://sbr.gov.au/ato/iitr/2025", "Submit.012.00", 0, null, null);
					String resultCode = null;
					if (zalrotroResult != null) {
						resultCode = zalrotroResult.getResultCode();
					}
					// OK hides all three fee links for an agent, including the invoice link.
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
						// Any other outcome, a null result included, shows the renew link with the
						// agent fee text and hides the other two.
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
					// The broadcast lookup for a business uses a fixed company service and action,
					// separate from the usage check made below.
					message = zalrotroAPI.getBroadcastMessage(null, null, abn, wpn, "http://sbr.gov.au/ato/ctr/2025",
							"Submit.016.00", null, -1);
					if (message != null && !message.isEmpty()) {
						Platform.runLater(() -> handleError(message));
					}
					String service = getService();
					String action = getAction();
					// With no recognisable main form there is no usage check, and the links are
					// left as they were.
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
					// For a business an OK result hides the renew link but shows the invoice
					// download link.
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
						// Any other business result shows the renew link with the self-lodge fee
						// text.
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
				// Any failure in the thread is reported on the FX thread.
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

	/**
	 * Fee links are shown and hidden together with setManaged so a hidden link takes no layout
	 * space.
	 */
	@FXML
	protected Hyperlink renewlink;
	/**
	 * Shown after an accepted fee order; every getBroadcastMessage outcome hides it again.
	 */
	@FXML
	protected Hyperlink checkpayment;
	/**
	 * Shown only when a business's usage check returned OK.
	 */
	@FXML
	protected Hyperlink downloadinvoice;

	/**
	 * Reruns the licence check, then restarts the lock timeout. A timeout failure is only printed,
	 * so it never replaces the check's own message.
	 */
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

	/**
	 * Fetches the invoice PDF: copylink is false and downloadpdf is true.
	 */
	@FXML
	protected void downloadTaxLicenseFeeInvoice() {
		payTaxLicenseFee(false, true);
		try {
			sceneController.restartLockTimeout();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Places the fee order and copies the payment link instead of opening a browser.
	 */
	@FXML
	protected void copyPayTaxLicenseFeeUrl() {
		payTaxLicenseFee(true, false);
		try {
			sceneController.restartLockTimeout();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Places the fee order and opens the payment page in the default browser.
	 */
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
	 * Base name handed to writeOpenPdfFile for the downloaded invoice; subclasses can override it.
	 */
	protected String getPdfInvoiceFileName() {
		return "fas_tax_license_fee_invoice";
	}

	/**
	 * Checks the preconditions on the FX thread, then orders the self-lodge fee on a new thread.
	 * With copylink the payment link goes to the clipboard, with downloadpdf the invoice is saved
	 * and opened, and with both false the payment page opens in the browser. Precondition failures
	 * are shown at once through the outer catch.
	 */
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
			// An agent ABN or agent number opens the agent order form, but the method goes on, so
			// the business checks below still run after the page switch.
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
			// The ABN keys both the usage check and the order, so a business without one stops
			// here with an explanation.
			if(abn==null || abn.isEmpty()) {
				throw new Exception("Error, business ABN is not set. You need an ABN to self lodge tax returns");
			}
			// From here on the work calls the server, so it runs on a new thread; abn is
			// effectively final and captured.
			new Thread(() -> {
				try {
					String service=getService();
					String action=getAction();
					// Without a recognisable main form there is nothing to order, and the thread
					// ends silently.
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
					// An already paid fee ends here with a message, except when the invoice is
					// wanted, since the invoice path needs the order's reference read below.
					if(resultCode!=null && resultCode.equals("OK") && downloadpdf==false) {
						handleSuccess("Self lodge tax fee is already paid.");
						return;
					}

					boolean success=true;
					String selfTaxInvoiceReference=null;

					// The order carries the business document from the API and this return's
					// service. The response is parsed below and closed in the finally block
					// whatever happens.
					ZalrotroSBRResponse zalrotroSBRResponse=sceneController.sendSelfTaxOrderForm(zalrotroAPI.getZalrotroTrnXBRLBusiness(),service);

					zalrotroResult=null;
					try {
						zalrotroSBRResponse.parseResponse();
						zalrotroSBRResponse.resetPartIterator();
						// Only the first part that has an href is read as the result; later parts
						// are skipped.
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
						// No result part, or a result without a code, counts as a failed order.
						if(resultCode==null) {
							throw new Exception("Error, unable to place order");
						}
						// Warning codes show a message and let the flow continue to the echo read;
						// every other non-OK code throws, so the echo is never read.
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

						// From here success depends only on the echo document holding a business
						// master file with an invoice reference.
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
						// Closed whether parsing finished or threw.
						zalrotroSBRResponse.close();
					}

					// The invoice path needs the reference from the echo; without one it throws
					// with a hint that the fee must be paid first.
					if(downloadpdf) {
						if(selfTaxInvoiceReference==null || selfTaxInvoiceReference.isEmpty()) {
							throw new Exception("Error, unable to get invoice reference is the invoice paid yet? If not you must pay the license fee first.");
						}
						String threadInvoiceReference=selfTaxInvoiceReference;
						// Creating the file, streaming the invoice and opening it all run on the
						// FX thread, and errors there are reported in place.
						Platform.runLater( () -> {
							try {
								File file=sceneController.writeOpenPdfFile(getPdfInvoiceFileName());
								InputStream is=zalrotroAPI.getBusinessInvoice(threadInvoiceReference);
								FileOutputStream fos=new FileOutputStream(file);
								// Copies the stream in 1024-byte chunks until read returns 0 or
								// less, which ends the loop at end of stream.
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

					// The payment page address is a fixed base followed by the invoice reference
					// from the echo.
					if(success) {
						final String faspaymenturl="https://v3.ledgerapp.example/invoice_payment/"+selfTaxInvoiceReference;
						Platform.runLater( () -> {
							// Copy mode puts both plain text and an HTML anchor on the clipboard,
							// so a paste target can take either form.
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
								// Without host services the page cannot be opened, so the user is
								// asked to copy the link instead.
								if(hostServices==null) {
									handleError("Error, unable to open link. Right click the link and select Copy.");
								}
								else {
									hostServices.showDocument(faspaymenturl);
								}
							}
							// In both modes the payment check link appears once the order is
							// accepted.
							checkpayment.setManaged(true);
							checkpayment.setVisible(true);

						});
					}
					else {
						// Reached when the order was accepted but the echo held no invoice
						// reference.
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
			handleError(e);
		}
	}

	/**
	 * Reads the page parameters, loads or creates the return, then starts the licence check.
	 * taxReturnType is required, while index and taxReturnNumber are optional. A missing number
	 * starts a new blank return instead of fetching one from the API.
	 */
	@Override
	public void loadPage(FAS3Desktop.SceneController sc,Map<String,String> params) throws Exception {
		super.loadPage(sc,params);

		if(sceneController==null) {
			throw new Exception("Scene controller is required");
		}

		ZalrotroAPI zalrotroAPI=sceneController.getZalrotroAPI();
		// The API must already hold an open business; loading stops without one.
		business=zalrotroAPI.getBusiness();

		if(business==null) {
			throw new Exception("Error, business is required");
		}

		String taxReturnType=params.get("taxReturnType");
		if(taxReturnType==null || taxReturnType.isEmpty()) {
			throw new Exception("Error, tax return type is required");
		}

		// An index that is not a number is ignored and stays -1.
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

		// A missing or empty number passes null, so loadTaxReturn builds a fresh document.
		if(taxReturnNumber==null || taxReturnNumber.isEmpty()) {
			this.loadTaxReturn(null,taxReturnType,index);
		}
		else {
			ZalrotroTrnXBRL taxReturnXBRL=zalrotroAPI.getTaxReturn(taxReturnNumber);
			this.loadTaxReturn(taxReturnXBRL,taxReturnType,index);
		}

		// The profile is set after the return is loaded; getBroadcastMessage needs it. Errors from
		// the check are printed so they cannot fail the page load.
		this.profileXBRL=sceneController.getFASIdentityProfile();
		try {
			getBroadcastMessage();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
   }

	/**
	 * Points the controller at the given document, or at a new one with an empty business when
	 * null. Only the first return of the business is used; if there is none, a blank one is added
	 * with the requested type and its own default year and dates. The controller fields are set
	 * last, once every check has passed.
	 */
	protected void loadTaxReturn(ZalrotroTrnXBRL taxReturnXBRL,String scheduleType,int index) throws Exception {
		if(taxReturnXBRL==null) {
			taxReturnXBRL=new ZalrotroTrnXBRL();
			taxReturnXBRL.initBusiness();
		}

		Business b=taxReturnXBRL.getBusiness();
		// A document without a business element cannot hold a return, so loading stops before any
		// field changes.
		if(b==null) {
			throw new Exception("Error, tax return data incorrect, no business element");
		}

		this.taxReturnType=scheduleType;

		taxReturn=b.getTaxReturn(0);

		if(taxReturn==null) {
			taxReturn=b.addBlankTaxReturn();
			taxReturn.setTaxReturnType(scheduleType);
			taxReturn.setYear(taxReturn.getDefaultYear());
			taxReturn.setStartDate(taxReturn.getDefaultStartDate());
			taxReturn.setEndDate(taxReturn.getDefaultEndDate());
		}
		else {
			// A stored type wins over the parameter; for example opening a stored ptr0008 return
			// with scheduleType ctr0016 still shows ptr0008. Only an empty stored type is replaced
			// by scheduleType and saved into the return.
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
	 * Copies the return's header values into the header controls. With no return the fallbacks are
	 * ctr0009, created, year 2018 and the 2017-07-01 to 2018-06-30 period. With a return, empty
	 * year and dates fall back to its own defaults, while the other fields may stay null.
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

		// A lodge_complete status disables the lodge button; any other status, null included,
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

		// Checked after the base call and before any use below, so a missing scene controller
		// fails with a clear message.
		if(sceneController==null) {
			throw new Exception("Scene controller is required");
		}

		ZalrotroController gc=null;
		ZalrotroPane gp=getZalrotroPane();
		if(gp!=null) {
			gc=gp.getZalrotroController();
		}
		if(gc!=null) {
			// Drops any document the pane controller still holds from an earlier display.
			gc.clearZalrotroXBRL();
		}

		// Names are refreshed on every display, so a change of user or business shows on the next
		// visit.
		usersName.setText(sceneController.getFASIdentityFullName());

		if(business==null) {
			businessName.setText("Business master file info is missing");
		}
		else {
			businessName.setText(business.getBusinessPreferredName());
		}

		// Draws the header and main form; its exceptions propagate to the caller of displayPageE.
		this.displayTaxReturnE();

		// Opens the business event panel's detail without moving focus there.
		businesseventitemsvbox.show_detail_no_focus();
	}

	/**
	 * Parks the shown form together with its event items.
	 */
	protected void parkSchedule() throws Exception {
		this.parkSchedule(true);
	}

	/**
	 * Writes the form on screen back into scheduleElement, which must be set. The form's XML fully
	 * overwrites the element, and the form does not build event items, so they are first copied
	 * into a separate document and merged back after. Passing false skips that copy, as the lodge
	 * path does. A lodged return is never written.
	 */
	protected void parkSchedule(boolean includeEvents) throws Exception {
		// Clears any earlier success message.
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
		Document eidoc=docBuilder.newDocument();
		if(includeEvents) {
			// The holder element carries the schedule's own element name and declares the gx
			// prefix, so the copied items keep their namespace.
			Element schedEl=eidoc.createElementNS("http://www.zalrotro.com.au/","gx:"+scheduleElement.getZalrotroElementName());
			schedEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
			eidoc.appendChild(schedEl);

			List<ZalrotroElement> ges=this.scheduleElement.getChildElementSet("OverallEventItems");
			if(ges!=null) {
				for(ZalrotroElement ge:ges) {
					hasevent=true;
					// Each item is appended under the holder in its original order.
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
		// The placeholder's view writes its XML into a fresh document; the next line reads it back
		// through the document root.
		this.schedulePlaceholder.buildZalrotroXBRL(saveDoc,null);

		// The full overwrite replaces the element's content with exactly what the form built.
		scheduleElement.loadDocumentElementOverwriteFull(saveDoc,saveDoc.getDocumentElement());

		// Items are merged back only when some were copied, so an empty holder is never loaded.
		if(includeEvents && hasevent) {
			scheduleElement.loadDocumentElement(eidoc,eidoc.getDocumentElement());
		}
	}

	// Sets up the links between the tax return and its associated schedules & continuation sheets.
	protected void setUpLinks() {
		// Can't rebuild the hyperlinks, so clear them out and then rebuild them as needed.
		linksPlaceholder.getChildren().clear();

		// Return if there's no tax return object to work with.
		if(taxReturn == null) return;

		// Return if there is no link class name available.
		if(taxReturnType == null || taxReturnType.isEmpty()) return;

		// Get the year for when necessary.
		String yearStr = taxReturn.getYear();

		// This list holds pairs for a combo box... the left side is the class name, and the right side is the UI label.
		ArrayList<Pair<String,String>> pairs = new ArrayList<Pair<String,String>>();
		// The prompt entry has an empty key; displayScheduleE(String) returns at once for an empty
		// name, so choosing it adds nothing.
		Pair<String,String> pair = new Pair<String,String>("","Add schedule:");
		pairs.add(pair);

		// - - - - - - - -
		// Add tax returns.
		// - - - - - - - -

		// Add links to associated tax returns, or label if it is the current one.
		if(taxReturnType.equals("ctr0009")) {
			CTR0009 ctr = taxReturn.getCTR0009();
			// The current form, or one that does not exist yet, is shown as a plain label; any
			// other existing form becomes a link. Identity with scheduleElement decides which.
			if(ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Company tax return 2018"));
			} else {
				Hyperlink tmp = new Hyperlink("Company tax return 2018");
				// The link's action calls a separate handler method with the click event.
				tmp.setOnAction((event) -> _lambda$setUpLinks$16(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if(taxReturnType.equals("ctr0010")) {
			CTR0010 ctr = taxReturn.getCTR0010();
			if(ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Company tax return 2019"));
			} else {
				Hyperlink tmp = new Hyperlink("Company tax return 2019");
				tmp.setOnAction((event) -> _lambda$setUpLinks$17(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if(taxReturnType.equals("ctr0011")) {
			CTR0011 ctr = taxReturn.getCTR0011();
			if(ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Company tax return 2020"));
			} else {
				Hyperlink tmp = new Hyperlink("Company tax return 2020");
				tmp.setOnAction((event) -> _lambda$setUpLinks$18(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if(taxReturnType.equals("ctr0012")) {
			CTR0012 ctr = taxReturn.getCTR0012();
			if(ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Company tax return 2021"));
			} else {
				Hyperlink tmp = new Hyperlink("Company tax return 2021");
				tmp.setOnAction((event) -> _lambda$setUpLinks$19(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if(taxReturnType.equals("ctr0013")) {
			CTR0013 ctr = taxReturn.getCTR0013();
			if(ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Company tax return 2022"));
			} else {
				Hyperlink tmp = new Hyperlink("Company tax return 2022");
				tmp.setOnAction((event) -> _lambda$setUpLinks$20(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if(taxReturnType.equals("ctr0014")) {
			CTR0014 ctr = taxReturn.getCTR0014();
			if(ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Company tax return 2023"));
			} else {
				Hyperlink tmp = new Hyperlink("Company tax return 2023");
				tmp.setOnAction((event) -> _lambda$setUpLinks$21(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if(taxReturnType.equals("ctr0015")) {
			CTR0015 ctr = taxReturn.getCTR0015();
			if(ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Company tax return 2024"));
			} else {
				Hyperlink tmp = new Hyperlink("Company tax return 2024");
				tmp.setOnAction((event) -> _lambda$setUpLinks$22(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if(taxReturnType.equals("ctr0016")) {
			CTR0016 ctr = taxReturn.getCTR0016();
			if(ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Company tax return 2025"));
			} else {
				Hyperlink tmp = new Hyperlink("Company tax return 2025");
				tmp.setOnAction((event) -> _lambda$setUpLinks$23(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if(taxReturnType.equals("iitr0005")) {
			// Individual returns follow the same label-or-link rule for each year.
			IITR0005 ctr = taxReturn.getIITR0005();
			if(ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Individual tax return 2018"));
			} else {
				Hyperlink tmp = new Hyperlink("Individual tax return 2018");
				tmp.setOnAction((event) -> _lambda$setUpLinks$24(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if(taxReturnType.equals("iitr0006")) {
			IITR0006 ctr = taxReturn.getIITR0006();
			if(ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Individual tax return 2019"));
			} else {
				Hyperlink tmp = new Hyperlink("Individual tax return 2019");
				tmp.setOnAction((event) -> _lambda$setUpLinks$25(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if(taxReturnType.equals("iitr0007")) {
			IITR0007 ctr = taxReturn.getIITR0007();
			if(ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Individual tax return 2020"));
			} else {
				Hyperlink tmp = new Hyperlink("Individual tax return 2020");
				tmp.setOnAction((event) -> _lambda$setUpLinks$26(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if(taxReturnType.equals("iitr0008")) {
			IITR0008 ctr = taxReturn.getIITR0008();
			if(ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Individual tax return 2021"));
			} else {
				Hyperlink tmp = new Hyperlink("Individual tax return 2021");
				tmp.setOnAction((event) -> _lambda$setUpLinks$27(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if(taxReturnType.equals("iitr0009")) {
			IITR0009 ctr = taxReturn.getIITR0009();
			if(ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Individual tax return 2022"));
			} else {
				Hyperlink tmp = new Hyperlink("Individual tax return 2022");
				tmp.setOnAction((event) -> _lambda$setUpLinks$28(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if(taxReturnType.equals("iitr0010")) {
			IITR0010 ctr = taxReturn.getIITR0010();
			if(ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Individual tax return 2023"));
			} else {
				Hyperlink tmp = new Hyperlink("Individual tax return 2023");
				tmp.setOnAction((event) -> _lambda$setUpLinks$29(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if(taxReturnType.equals("iitr0011")) {
			IITR0011 ctr = taxReturn.getIITR0011();
			if(ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Individual tax return 2024"));
			} else {
				Hyperlink tmp = new Hyperlink("Individual tax return 2024");
				tmp.setOnAction((event) -> _lambda$setUpLinks$30(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if(taxReturnType.equals("iitr0012")) {
			IITR0012 ctr = taxReturn.getIITR0012();
			if(ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Individual tax return 2025"));
			} else {
				Hyperlink tmp = new Hyperlink("Individual tax return 2025");
				tmp.setOnAction((event) -> _lambda$setUpLinks$31(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if(taxReturnType.equals("ptr0007_2019") || (taxReturnType.equals("ptr0007") && yearStr != null && yearStr.equals("2019")) ) {
			PTR0007 ctr = taxReturn.getPTR0007();
			if(ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Partnership tax return 2019"));
			} else {
				Hyperlink tmp = new Hyperlink("Partnership tax return 2019");
				tmp.setOnAction((event) -> _lambda$setUpLinks$32(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if(taxReturnType.equals("ptr0007")) {
			PTR0007 ctr = taxReturn.getPTR0007();
			if(ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Partnership tax return 2018"));
			} else {
				Hyperlink tmp = new Hyperlink("Partnership tax return 2018");
				tmp.setOnAction((event) -> _lambda$setUpLinks$33(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if(taxReturnType.equals("ptr0008")) {
			PTR0008 ctr = taxReturn.getPTR0008();
			if(ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Partnership tax return 2020"));
			} else {
				Hyperlink tmp = new Hyperlink("Partnership tax return 2020");
				tmp.setOnAction((event) -> _lambda$setUpLinks$34(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if(taxReturnType.equals("ptr0009")) {
			PTR0009 ctr = taxReturn.getPTR0009();
			if(ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Partnership tax return 2021"));
			} else {
				Hyperlink tmp = new Hyperlink("Partnership tax return 2021");
				tmp.setOnAction((event) -> _lambda$setUpLinks$35(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if(taxReturnType.equals("ptr0010")) {
			PTR0010 ctr = taxReturn.getPTR0010();
			if(ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Partnership tax return 2022"));
			} else {
				Hyperlink tmp = new Hyperlink("Partnership tax return 2022");
				tmp.setOnAction((event) -> _lambda$setUpLinks$36(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if(taxReturnType.equals("ptr0011")) {
			PTR0011 ctr = taxReturn.getPTR0011();
			if(ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Partnership tax return 2023"));
			} else {
				Hyperlink tmp = new Hyperlink("Partnership tax return 2023");
				tmp.setOnAction((event) -> _lambda$setUpLinks$37(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if(taxReturnType.equals("ptr0012")) {
			PTR0012 ctr = taxReturn.getPTR0012();
			if(ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Partnership tax return 2024"));
			} else {
				Hyperlink tmp = new Hyperlink("Partnership tax return 2024");
				tmp.setOnAction((event) -> _lambda$setUpLinks$38(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if(taxReturnType.equals("ptr0013")) {
			PTR0013 ctr = taxReturn.getPTR0013();
			if(ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Partnership tax return 2025"));
			} else {
				Hyperlink tmp = new Hyperlink("Partnership tax return 2025");
				tmp.setOnAction((event) -> _lambda$setUpLinks$39(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if(taxReturnType.equals("trt0007_2019") || (taxReturnType.equals("trt0007") && yearStr != null && yearStr.equals("2019")) ) {
			TRT0007 ctr = taxReturn.getTRT0007();
			if(ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Trust tax return 2019"));
			} else {
				Hyperlink tmp = new Hyperlink("Trust tax return 2019");
				tmp.setOnAction((event) -> _lambda$setUpLinks$40(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if(taxReturnType.equals("trt0007")) {
			TRT0007 ctr = taxReturn.getTRT0007();
			if(ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Trust tax return 2018"));
			} else {
				Hyperlink tmp = new Hyperlink("Trust tax return 2018");
				tmp.setOnAction((event) -> _lambda$setUpLinks$41(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if(taxReturnType.equals("trt0008")) {
			TRT0008 ctr = taxReturn.getTRT0008();
			if(ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Trust tax return 2020"));
			} else {
				Hyperlink tmp = new Hyperlink("Trust tax return 2020");
				tmp.setOnAction((event) -> _lambda$setUpLinks$42(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if(taxReturnType.equals("trt0009")) {
			TRT0009 ctr = taxReturn.getTRT0009();
			if(ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Trust tax return 2021"));
			} else {
				Hyperlink tmp = new Hyperlink("Trust tax return 2021");
				tmp.setOnAction((event) -> _lambda$setUpLinks$43(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if(taxReturnType.equals("trt0010")) {
			TRT0010 ctr = taxReturn.getTRT0010();
			if(ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Trust tax return 2022"));
			} else {
				Hyperlink tmp = new Hyperlink("Trust tax return 2022");
				tmp.setOnAction((event) -> _lambda$setUpLinks$44(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if(taxReturnType.equals("trt0011")) {
			TRT0011 ctr = taxReturn.getTRT0011();
			if(ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Trust tax return 2023"));
			} else {
				Hyperlink tmp = new Hyperlink("Trust tax return 2023");
				tmp.setOnAction((event) -> _lambda$setUpLinks$45(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if(taxReturnType.equals("trt0012")) {
			TRT0012 ctr = taxReturn.getTRT0012();
			if(ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Trust tax return 2024"));
			} else {
				Hyperlink tmp = new Hyperlink("Trust tax return 2024");
				tmp.setOnAction((event) -> _lambda$setUpLinks$46(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if(taxReturnType.equals("trt0013")) {
			TRT0013 ctr = taxReturn.getTRT0013();
			if(ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Trust tax return 2025"));
			} else {
				Hyperlink tmp = new Hyperlink("Trust tax return 2025");
				tmp.setOnAction((event) -> _lambda$setUpLinks$47(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if(taxReturnType.equals("smsf0008")) {
			// SMSF returns from 2018 onward each map to one form version and year.
			SMSF0008 ctr = taxReturn.getSMSF0008();
			if(ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Self-managed superannuation fund annual return 2018"));
			} else {
				Hyperlink tmp = new Hyperlink("Self-managed superannuation fund annual return 2018");
				tmp.setOnAction((event) -> _lambda$setUpLinks$48(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if(taxReturnType.equals("smsf0009")) {
			SMSF0009 ctr = taxReturn.getSMSF0009();
			if(ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Self-managed superannuation fund annual return 2019"));
			} else {
				Hyperlink tmp = new Hyperlink("Self-managed superannuation fund annual return 2019");
				tmp.setOnAction((event) -> _lambda$setUpLinks$49(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if(taxReturnType.equals("smsf0010")) {
			SMSF0010 ctr = taxReturn.getSMSF0010();
			if(ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Self-managed superannuation fund annual return 2020"));
			} else {
				Hyperlink tmp = new Hyperlink("Self-managed superannuation fund annual return 2020");
				tmp.setOnAction((event) -> _lambda$setUpLinks$50(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if(taxReturnType.equals("smsf0011_2022") || (taxReturnType.equals("smsf0011") && yearStr != null && yearStr.equals("2022")) ) {
			SMSF0011 ctr = taxReturn.getSMSF0011();
			if(ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Self-managed superannuation fund annual return 2022"));
			} else {
				Hyperlink tmp = new Hyperlink("Self-managed superannuation fund annual return 2022");
				tmp.setOnAction((event) -> _lambda$setUpLinks$51(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if(taxReturnType.equals("smsf0011")) {
			SMSF0011 ctr = taxReturn.getSMSF0011();
			if(ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Self-managed superannuation fund annual return 2021"));
			} else {
				Hyperlink tmp = new Hyperlink("Self-managed superannuation fund annual return 2021");
				tmp.setOnAction((event) -> _lambda$setUpLinks$52(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if(taxReturnType.equals("smsf0012")) {
			SMSF0012 ctr = taxReturn.getSMSF0012();
			if(ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Self-managed superannuation fund annual return 2023"));
			} else {
				Hyperlink tmp = new Hyperlink("Self-managed superannuation fund annual return 2023");
				tmp.setOnAction((event) -> _lambda$setUpLinks$53(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if(taxReturnType.equals("smsf0013")) {
			SMSF0013 ctr = taxReturn.getSMSF0013();
			if(ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Self-managed superannuation fund annual return 2024"));
			} else {
				Hyperlink tmp = new Hyperlink("Self-managed superannuation fund annual return 2024");
				tmp.setOnAction((event) -> _lambda$setUpLinks$54(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if(taxReturnType.equals("smsf0014")) {
			SMSF0014 ctr = taxReturn.getSMSF0014();
			if(ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Self-managed superannuation fund annual return 2025"));
			} else {
				Hyperlink tmp = new Hyperlink("Self-managed superannuation fund annual return 2025");
				tmp.setOnAction((event) -> _lambda$setUpLinks$55(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if(taxReturnType.equals("cgnft0002")) {
			// Do nothing at this time.
		} else if(taxReturnType.equals("dis0003")) {
			// Do nothing at this time.
		} else if(taxReturnType.equals("iee0003")) {
			// Do nothing at this time.
		} else if(taxReturnType.equals("iee0004")) {
			// Do nothing at this time.
		} else if(taxReturnType.equals("fter0002")) {
			// Do nothing at this time.
		} else if(taxReturnType.equals("fter0003")) {
			// Do nothing at this time.
		}


		// - - - - - - - - - -
		// Add income schedules.
		// - - - - - - - - - -

		if(taxReturnType.equals("iitr0007")) {
			// Each income schedule version goes with one individual return version. When the
			// schedule exists it is linked, or labelled if shown; when missing it is offered in
			// the combo.
			INCDTLS0001 ctr = taxReturn.getINCDTLS0001();
			if(ctr != null) {
				if(ctr == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Income schedule (2020 and prior)"));
				} else {
					Hyperlink tmp = new Hyperlink("Income schedule (2020 and prior)");
					tmp.setOnAction((event) -> _lambda$setUpLinks$56(event));
					linksPlaceholder.getChildren().add(tmp);
				}
			} else {
				pair = new Pair<String,String>("incdtls0001","Income schedule (2020 and prior)");
				pairs.add(pair);
			}
		}
		if(taxReturnType.equals("iitr0008")) {
			// From 2021 the income schedule label no longer names a year range.
			INCDTLS0002 ctr = taxReturn.getINCDTLS0002();
			if(ctr != null) {
				if(ctr == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Income schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Income schedule");
					tmp.setOnAction((event) -> _lambda$setUpLinks$57(event));
					linksPlaceholder.getChildren().add(tmp);
				}
			} else {
				pair = new Pair<String,String>("incdtls0002","Income schedule");
				pairs.add(pair);
			}
		}
		if(taxReturnType.equals("iitr0009")) {
			INCDTLS0003 ctr = taxReturn.getINCDTLS0003();
			if(ctr != null) {
				if(ctr == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Income schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Income schedule");
					tmp.setOnAction((event) -> _lambda$setUpLinks$58(event));
					linksPlaceholder.getChildren().add(tmp);
				}
			} else {
				pair = new Pair<String,String>("incdtls0003","Income schedule");
				pairs.add(pair);
			}
		}
		if(taxReturnType.equals("iitr0010")) {
			INCDTLS0004 ctr = taxReturn.getINCDTLS0004();
			if(ctr != null) {
				if(ctr == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Income schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Income schedule");
					tmp.setOnAction((event) -> _lambda$setUpLinks$59(event));
					linksPlaceholder.getChildren().add(tmp);
				}
			} else {
				pair = new Pair<String,String>("incdtls0004","Income schedule");
				pairs.add(pair);
			}
		}
		if(taxReturnType.equals("iitr0011")) {
			INCDTLS0005 ctr = taxReturn.getINCDTLS0005();
			if(ctr != null) {
				if(ctr == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Income schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Income schedule");
					tmp.setOnAction((event) -> _lambda$setUpLinks$60(event));
					linksPlaceholder.getChildren().add(tmp);
				}
			} else {
				pair = new Pair<String,String>("incdtls0005","Income schedule");
				pairs.add(pair);
			}
		}
		if(taxReturnType.equals("iitr0012")) {
			INCDTLS0006 ctr = taxReturn.getINCDTLS0006();
			if(ctr != null) {
				if(ctr == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Income schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Income schedule");
					tmp.setOnAction((event) -> _lambda$setUpLinks$61(event));
					linksPlaceholder.getChildren().add(tmp);
				}
			} else {
				pair = new Pair<String,String>("incdtls0006","Income schedule");
				pairs.add(pair);
			}
		}

		// - - - - - - - - - -
		// Add deductions schedules.
		// - - - - - - - - - -

		if(taxReturnType.equals("iitr0006") || taxReturnType.equals("iitr0007")) {
			// Both deduction blocks use the same DDCTNS0001 element; they differ only in which
			// handler the link calls. The view version is chosen later from taxReturnType.
			DDCTNS0001 ctr = taxReturn.getDDCTNS0001();
			if(ctr != null) {
				if(ctr == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Deductions schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Deductions schedule");
					tmp.setOnAction((event) -> _lambda$setUpLinks$62(event));
					linksPlaceholder.getChildren().add(tmp);
				}
			} else {
				pair = new Pair<String,String>("ddctns0001","Deductions schedule");
				pairs.add(pair);
			}
		}
		if(taxReturnType.equals("iitr0008") || taxReturnType.equals("iitr0009") || taxReturnType.equals("iitr0010") || taxReturnType.equals("iitr0011") || taxReturnType.equals("iitr0012")) {
			DDCTNS0001 ctr = taxReturn.getDDCTNS0001();
			if(ctr != null) {
				if(ctr == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Deductions schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Deductions schedule");
					tmp.setOnAction((event) -> _lambda$setUpLinks$63(event));
					linksPlaceholder.getChildren().add(tmp);
				}
			} else {
				pair = new Pair<String,String>("ddctns0001","Deductions schedule");
				pairs.add(pair);
			}
		}

		// - - - - - - - - -
		// Add rental property schedule.
		// - - - - - - - - -

		for(int ii=0;ii<taxReturn.getRS0002Count();ii++) {
			// Rental schedules can repeat, so every instance gets its own link, and the handler
			// receives that exact instance.
			final RS0002 ctr = taxReturn.getRS0002(ii);
			if(ctr != null) {
				if (ctr == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Rental property schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Rental property schedule");
					tmp.setOnAction((event) -> _lambda$setUpLinks$64(ctr, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			}
		}
		// These types are always offered a new rental schedule, even when some exist, because
		// several are allowed.
		if(taxReturnType.equals("iitr0005") || taxReturnType.equals("iitr0006") || taxReturnType.equals("trt0007") || taxReturnType.equals("trt0007_2019") ||
				taxReturnType.equals("trt0008") ||taxReturnType.equals("trt0009") ||taxReturnType.equals("trt0010") ||taxReturnType.equals("trt0011") ||
				taxReturnType.equals("trt0012") ||taxReturnType.equals("trt0013") ||
				taxReturnType.equals("ptr0007_2019") ||taxReturnType.equals("ptr0007") ||taxReturnType.equals("ptr0008") ||taxReturnType.equals("ptr0009") ||
				taxReturnType.equals("ptr0010") ||taxReturnType.equals("ptr0011") ||taxReturnType.equals("ptr0012") ||taxReturnType.equals("ptr0013")) {
			pair = new Pair<String,String>("rs0002","Rental property schedule");
			pairs.add(pair);
		}

		// - - - - - - - - -
		// Add multi-rental property schedule.
		// - - - - - - - - -

		if(taxReturnType.equals("iitr0007") || taxReturnType.equals("iitr0008") || taxReturnType.equals("iitr0009") || taxReturnType.equals("iitr0010") ||
				taxReturnType.equals("iitr0011") || taxReturnType.equals("iitr0012")) {
			// The multi-rental schedule is single: offered only while it is missing, from the 2020
			// individual return onward.
			RNTLPRPTY0001 ctr = taxReturn.getRNTLPRPTY0001();
			if(ctr != null) {
				if(ctr == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Multi-rental property schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Multi-rental property schedule");
					tmp.setOnAction((event) -> _lambda$setUpLinks$65(event));
					linksPlaceholder.getChildren().add(tmp);
				}
			} else {
				pair = new Pair<String,String>("rntlprpty0001","Multi-rental property schedule");
				pairs.add(pair);
			}
		}

		// - - - - - - - - -
		// Add capital gains tax schedule.
		// - - - - - - - - -

		if(taxReturnType.equals("iitr0005") || taxReturnType.equals("iitr0006") || taxReturnType.equals("iitr0007") || taxReturnType.equals("iitr0008") ||
				taxReturnType.equals("iitr0009") || taxReturnType.equals("iitr0010") || taxReturnType.equals("iitr0011") || taxReturnType.equals("iitr0012") ||
				taxReturnType.equals("trt0007") || taxReturnType.equals("trt0007_2019") ||taxReturnType.equals("trt0008") || taxReturnType.equals("trt0009") ||taxReturnType.equals("trt0010") ||taxReturnType.equals("trt0011") ||
				taxReturnType.equals("trt0012") ||taxReturnType.equals("trt0013") ||
				taxReturnType.equals("smsf0008") || taxReturnType.equals("smsf0009") ||taxReturnType.equals("smsf0010") ||taxReturnType.equals("smsf0011") ||
				taxReturnType.equals("smsf0011_2022") || taxReturnType.equals("smsf0012") ||taxReturnType.equals("smsf0013") ||taxReturnType.equals("smsf0014") ||
				taxReturnType.equals("ctr0009") ||taxReturnType.equals("ctr0010") ||taxReturnType.equals("ctr0011") ||taxReturnType.equals("ctr0012") ||
				taxReturnType.equals("ctr0013") ||taxReturnType.equals("ctr0014") ||taxReturnType.equals("ctr0015") ||taxReturnType.equals("ctr0016")) {
			// The capital gains schedule is single: offered only while missing, for individual,
			// trust, SMSF and company returns.
			ZalrotroElement ge = taxReturn.getCGTS0006();
			if(ge != null) {
				if(ge == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Capital gains tax schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Capital gains tax schedule");
					tmp.setOnAction((event) -> _lambda$setUpLinks$66(ge, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			} else {
				pair = new Pair<String,String>("cgts0006","Capital gains tax schedule");
				pairs.add(pair);
			}
		}

		// - - - - - - - - -
		// Add trust income schedule.
		// - - - - - - - - -

		if(taxReturnType.equals("ctr0015") || taxReturnType.equals("ctr0016") || taxReturnType.equals("smsf0013") || taxReturnType.equals("smsf0014") ||
				taxReturnType.equals("trt0012") || taxReturnType.equals("trt0013") ||
				taxReturnType.equals("ptr0012") || taxReturnType.equals("ptr0013")) {
			// The trust income schedule applies only to the 2024 and 2025 company, SMSF, trust and
			// partnership returns.
			ZalrotroElement ge = taxReturn.getDISTBENTRT0001();
			if(ge != null) {
				if(ge == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Trust income schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Trust income schedule");
					tmp.setOnAction((event) -> _lambda$setUpLinks$67(ge, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			} else {
				pair = new Pair<String,String>("distbentrt0001","Trust income schedule");
				pairs.add(pair);
			}
		}

		// - - - - - - - - -
		// Add dividends and interest deductions schedule.
		// - - - - - - - - -

		for(int ii=0;ii<taxReturn.getDIDS0002Count();ii++) {
			// This loop runs for every return type, so an existing dividends and interest
			// deductions schedule is always linked; only iitr0005 offers a new one below.
			final ZalrotroElement ge = taxReturn.getDIDS0002(ii);
			if(ge != null) {
				if (ge == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Dividends and interest deductions schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Dividends and interest deductions schedule");
					tmp.setOnAction((event) -> _lambda$setUpLinks$68(ge, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			}
		}
		if(taxReturnType.equals("iitr0005")) {
			pair = new Pair<String,String>("dids0002","Dividends and interest deductions schedule");
			pairs.add(pair);
		}

		// - - - - - - - - -
		// Add non-resident foreign income schedule.
		// - - - - - - - - -

		for(int ii=0;ii<taxReturn.getNRFI0002Count();ii++) {
			// Existing NRFI0002 schedules are linked for any return type; the 2018 to 2022
			// individual returns offer another.
			final ZalrotroElement ge = taxReturn.getNRFI0002(ii);
			if(ge != null) {
				if (ge == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Non-resident foreign income schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Non-resident foreign income schedule");
					tmp.setOnAction((event) -> _lambda$setUpLinks$69(ge, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			}
		}
		if(taxReturnType.equals("iitr0005") || taxReturnType.equals("iitr0006") || taxReturnType.equals("iitr0007")
				 || taxReturnType.equals("iitr0008") || taxReturnType.equals("iitr0009")) {
			pair = new Pair<String,String>("nrfi0002","Non-resident foreign income schedule");
			pairs.add(pair);
		}

		// - - - - - - - - -
		// Add non-resident foreign income 2023 schedule.
		// - - - - - - - - -

		for(int ii=0;ii<taxReturn.getNRFI0002_2023Count();ii++) {
			// The 2023 non-resident schedule has its own element and loop; only iitr0010 offers
			// it.
			final ZalrotroElement ge = taxReturn.getNRFI0002_2023(ii);
			if(ge != null) {
				if (ge == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Non-resident foreign income schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Non-resident foreign income schedule");
					tmp.setOnAction((event) -> _lambda$setUpLinks$70(ge, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			}
		}
		if(taxReturnType.equals("iitr0010")) {
			pair = new Pair<String,String>("nrfi0002_2023","Non-resident foreign income schedule");
			pairs.add(pair);
		}

		// - - - - - - - - -
		// Add non-resident foreign income schedule (nrfi0004).
		// - - - - - - - - -

		for(int ii=0;ii<taxReturn.getNRFI0004Count();ii++) {
			// From 2024 the NRFI0004 version is used; iitr0011 and iitr0012 offer it.
			final ZalrotroElement ge = taxReturn.getNRFI0004(ii);
			if(ge != null) {
				if (ge == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Non-resident foreign income schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Non-resident foreign income schedule");
					tmp.setOnAction((event) -> _lambda$setUpLinks$71(ge, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			}
		}
		if(taxReturnType.equals("iitr0011") || taxReturnType.equals("iitr0012")) {
			pair = new Pair<String,String>("nrfi0004","Non-resident foreign income schedule");
			pairs.add(pair);
		}

		// - - - - - - - - -
		// Add PAYG payment summary schedule.
		// - - - - - - - - -

		if(taxReturnType.equals("iitr0005") || taxReturnType.equals("iitr0006") || taxReturnType.equals("trt0007") || taxReturnType.equals("trt0007_2019") ||
				taxReturnType.equals("trt0008") ||taxReturnType.equals("trt0009") ||taxReturnType.equals("trt0010") ||taxReturnType.equals("trt0011") ||
				taxReturnType.equals("trt0012") ||taxReturnType.equals("trt0013") ||
				taxReturnType.equals("smsf0008") || taxReturnType.equals("smsf0009") ||taxReturnType.equals("smsf0010") ||taxReturnType.equals("smsf0011") ||
				taxReturnType.equals("smsf0011_2022") || taxReturnType.equals("smsf0012") ||taxReturnType.equals("smsf0013") ||taxReturnType.equals("smsf0014") ||
				taxReturnType.equals("ctr0009") ||taxReturnType.equals("ctr0010") ||taxReturnType.equals("ctr0011") ||taxReturnType.equals("ctr0012") ||
				taxReturnType.equals("ctr0013") ||taxReturnType.equals("ctr0014") ||taxReturnType.equals("ctr0015") ||taxReturnType.equals("ctr0016") ||
				taxReturnType.equals("ptr0007_2019") ||taxReturnType.equals("ptr0007") ||taxReturnType.equals("ptr0008") ||taxReturnType.equals("ptr0009") ||
				taxReturnType.equals("ptr0010") ||taxReturnType.equals("ptr0011") ||taxReturnType.equals("ptr0012") ||taxReturnType.equals("ptr0013") ) {
			// The PAYG payment summary schedule is single and is offered to all non-standalone
			// types except individual returns after 2019.
			ZalrotroElement ge = taxReturn.getPSS0002();
			if(ge != null) {
				if(ge == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("PAYG payment summary schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("PAYG payment summary schedule");
					tmp.setOnAction((event) -> _lambda$setUpLinks$72(ge, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			} else {
				pair = new Pair<String,String>("pss0002","PAYG payment summary schedule");
				pairs.add(pair);
			}
		}

		// - - - - - - - - -
		// Add work related expenses schedule.
		// - - - - - - - - -

		if(taxReturnType.equals("iitr0005") || taxReturnType.equals("iitr0006")) {
			// The work related expenses schedule exists only for the 2018 and 2019 individual
			// returns.
			ZalrotroElement ge = taxReturn.getWRE0003();
			if(ge != null) {
				if(ge == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Work related expenses schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Work related expenses schedule");
					tmp.setOnAction((event) -> _lambda$setUpLinks$73(ge, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			} else {
				pair = new Pair<String,String>("wre0003","Work related expenses schedule");
				pairs.add(pair);
			}
		}

		// - - - - - - - - -
		// Add international dealings schedules.
		// - - - - - - - - -

		if(taxReturnType.equals("ptr0007") || taxReturnType.equals("trt0007") || taxReturnType.equals("ctr0009")) {
			// Each international dealings version pairs with specific return versions. Plain
			// ptr0007 and trt0007 use IDS0006 whatever the stored year, while the explicit _2019
			// codes use IDS0007.
			ZalrotroElement ge = taxReturn.getIDS0006();
			if(ge != null) {
				if(ge == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("International dealings schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("International dealings schedule");
					tmp.setOnAction((event) -> _lambda$setUpLinks$74(ge, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			} else {
				pair = new Pair<String,String>("ids0006","International dealings schedule");
				pairs.add(pair);
			}
		} if(taxReturnType.equals("ptr0007_2019") || taxReturnType.equals("trt0007_2019") || taxReturnType.equals("ctr0010")) {
			// IDS0007 goes with the explicit 2019 partnership and trust codes and the 2019 company
			// return.
			ZalrotroElement ge = taxReturn.getIDS0007();
			if(ge != null) {
				if(ge == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("International dealings schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("International dealings schedule");
					tmp.setOnAction((event) -> _lambda$setUpLinks$75(ge, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			} else {
				pair = new Pair<String,String>("ids0007","International dealings schedule");
				pairs.add(pair);
			}
		} if(taxReturnType.equals("ptr0008") || taxReturnType.equals("trt0008") || taxReturnType.equals("ctr0011")) {
			// IDS0008 goes with the 2020 partnership, trust and company returns.
			ZalrotroElement ge = taxReturn.getIDS0008();
			if(ge != null) {
				if(ge == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("International dealings schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("International dealings schedule");
					tmp.setOnAction((event) -> _lambda$setUpLinks$76(ge, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			} else {
				pair = new Pair<String,String>("ids0008","International dealings schedule");
				pairs.add(pair);
			}
		} if(taxReturnType.equals("ptr0009") || taxReturnType.equals("trt0009") || taxReturnType.equals("ctr0012")) {
			// IDS0009 goes with the 2021 returns.
			ZalrotroElement ge = taxReturn.getIDS0009();
			if(ge != null) {
				if(ge == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("International dealings schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("International dealings schedule");
					tmp.setOnAction((event) -> _lambda$setUpLinks$77(ge, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			} else {
				pair = new Pair<String,String>("ids0009","International dealings schedule");
				pairs.add(pair);
			}
		} if(taxReturnType.equals("ptr0010") || taxReturnType.equals("ptr0011") || taxReturnType.equals("trt0010") || taxReturnType.equals("trt0011") || taxReturnType.equals("ctr0013") || taxReturnType.equals("ctr0014")) {
			// IDS0010 covers two years, 2022 and 2023, for each of the three return kinds.
			ZalrotroElement ge = taxReturn.getIDS0010();
			if(ge != null) {
				if(ge == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("International dealings schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("International dealings schedule");
					tmp.setOnAction((event) -> _lambda$setUpLinks$78(ge, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			} else {
				pair = new Pair<String,String>("ids0010","International dealings schedule");
				pairs.add(pair);
			}
		} if(taxReturnType.equals("ptr0012") || taxReturnType.equals("trt0012") || taxReturnType.equals("ctr0015")) {
			// IDS0011 goes with the 2024 returns, and IDS0012 below with the 2025 returns.
			ZalrotroElement ge = taxReturn.getIDS0011();
			if(ge != null) {
				if(ge == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("International dealings schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("International dealings schedule");
					tmp.setOnAction((event) -> _lambda$setUpLinks$79(ge, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			} else {
				pair = new Pair<String,String>("ids0011","International dealings schedule");
				pairs.add(pair);
			}
		} if(taxReturnType.equals("ptr0013") || taxReturnType.equals("trt0013") || taxReturnType.equals("ctr0016")) {
			ZalrotroElement ge = taxReturn.getIDS0012();
			if(ge != null) {
				if(ge == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("International dealings schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("International dealings schedule");
					tmp.setOnAction((event) -> _lambda$setUpLinks$80(ge, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			} else {
				pair = new Pair<String,String>("ids0012","International dealings schedule");
				pairs.add(pair);
			}
		}

		// - - - - - - - - -
		// Add loss carry back change in choice schedules.
		// - - - - - - - - -

		if(taxReturnType.equals("ctr0013")) {
			// The loss carry back schedules apply only to the 2022 and 2023 company returns, one
			// version each.
			ZalrotroElement ge = taxReturn.getLSSC0002();
			if(ge != null) {
				if(ge == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Loss carry back change in choice schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Loss carry back change in choice schedule");
					tmp.setOnAction((event) -> _lambda$setUpLinks$81(ge, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			} else {
				pair = new Pair<String,String>("lssc0002","Loss carry back change in choice schedule");
				pairs.add(pair);
			}
		}
		if(taxReturnType.equals("ctr0014")) {
			ZalrotroElement ge = taxReturn.getLSSC0003();
			if(ge != null) {
				if(ge == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Loss carry back change in choice schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Loss carry back change in choice schedule");
					tmp.setOnAction((event) -> _lambda$setUpLinks$82(ge, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			} else {
				pair = new Pair<String,String>("lssc0003","Loss carry back change in choice schedule");
				pairs.add(pair);
			}
		}

		// - - - - - - - - -
		// Add consolidated groups losses schedules.
		// - - - - - - - - -

		if(taxReturnType.equals("ctr0009") || taxReturnType.equals("ctr0010") ||taxReturnType.equals("ctr0011") ||taxReturnType.equals("ctr0012") ||
				taxReturnType.equals("ctr0013") ||taxReturnType.equals("ctr0014") ||taxReturnType.equals("ctr0015") ||taxReturnType.equals("ctr0016")) {
			// The consolidated groups losses schedule is offered only to company returns.
			ZalrotroElement ge = taxReturn.getCGLS0006();
			if(ge != null) {
				if(ge == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Consolidated groups losses schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Consolidated groups losses schedule");
					tmp.setOnAction((event) -> _lambda$setUpLinks$83(ge, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			} else {
				pair = new Pair<String,String>("cgls0006","Consolidated groups losses schedule");
				pairs.add(pair);
			}
		}

		// - - - - - - - - -
		// Add dividend and interest schedules.
		// - - - - - - - - -

		if(taxReturnType.equals("ctr0009") || taxReturnType.equals("ctr0010") ||taxReturnType.equals("ctr0011") ||taxReturnType.equals("ctr0012") ||
				taxReturnType.equals("ctr0013") ||taxReturnType.equals("ctr0014") ||taxReturnType.equals("ctr0015") ||taxReturnType.equals("ctr0016")) {
			// The dividend and interest schedule can also be a standalone return; here it is
			// attached to a company return.
			ZalrotroElement ge = taxReturn.getDIS0003();
			if(ge != null) {
				if(ge == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Dividend and interest schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Dividend and interest schedule");
					tmp.setOnAction((event) -> _lambda$setUpLinks$84(ge, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			} else {
				pair = new Pair<String,String>("dis0003","Dividend and interest schedule");
				pairs.add(pair);
			}
		}

		// - - - - - - - - -
		// Add losses schedules.
		// - - - - - - - - -

		if(taxReturnType.equals("trt0007") || taxReturnType.equals("trt0007_2019") || taxReturnType.equals("trt0008") || taxReturnType.equals("trt0009") || taxReturnType.equals("trt0010") || taxReturnType.equals("trt0011") || taxReturnType.equals("trt0012") || taxReturnType.equals("trt0013") ||
				taxReturnType.equals("smsf0008") || taxReturnType.equals("smsf0009") ||taxReturnType.equals("smsf0010") || taxReturnType.equals("smsf0011") || taxReturnType.equals("smsf0011_2022") || taxReturnType.equals("smsf0012") || taxReturnType.equals("smsf0013") || taxReturnType.equals("smsf0014") ||
				taxReturnType.equals("ctr0009") || taxReturnType.equals("ctr0010") ||taxReturnType.equals("ctr0011") ||taxReturnType.equals("ctr0012") ||
				taxReturnType.equals("ctr0013") ||taxReturnType.equals("ctr0014") ||taxReturnType.equals("ctr0015") ||taxReturnType.equals("ctr0016")) {
			// The losses schedule is offered to trust, SMSF and company returns, but not to
			// partnership or individual returns.
			ZalrotroElement ge = taxReturn.getLS0006();
			if(ge != null) {
				if(ge == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Losses schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Losses schedule");
					tmp.setOnAction((event) -> _lambda$setUpLinks$85(ge, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			} else {
				pair = new Pair<String,String>("ls0006","Losses schedule");
				pairs.add(pair);
			}
		}

		// - - - - - - - - -
		// Add research and development tax incentive schedules.
		// - - - - - - - - -

		if(taxReturnType.equals("ctr0009") ||taxReturnType.equals("ctr0010")) {
			// Research and development schedules move through four versions across the company
			// years, and each company type maps to exactly one.
			ZalrotroElement ge = taxReturn.getRDTIS0003();
			if(ge != null) {
				if(ge == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Research and development tax incentive schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Research and development tax incentive schedule");
					tmp.setOnAction((event) -> _lambda$setUpLinks$86(ge, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			} else {
				pair = new Pair<String,String>("rdtis0003","Research and development tax incentive schedule");
				pairs.add(pair);
			}
		}
		if(taxReturnType.equals("ctr0011") ||taxReturnType.equals("ctr0012")) {
			ZalrotroElement ge = taxReturn.getRDTIS0004();
			if(ge != null) {
				if(ge == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Research and development tax incentive schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Research and development tax incentive schedule");
					tmp.setOnAction((event) -> _lambda$setUpLinks$87(ge, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			} else {
				pair = new Pair<String,String>("rdtis0004","Research and development tax incentive schedule");
				pairs.add(pair);
			}
		}
		if(taxReturnType.equals("ctr0013") ) {
			ZalrotroElement ge = taxReturn.getRDTIS0005();
			if(ge != null) {
				if(ge == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Research and development tax incentive schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Research and development tax incentive schedule");
					tmp.setOnAction((event) -> _lambda$setUpLinks$88(ge, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			} else {
				pair = new Pair<String,String>("rdtis0005","Research and development tax incentive schedule");
				pairs.add(pair);
			}
		}
		if(taxReturnType.equals("ctr0014") ||taxReturnType.equals("ctr0015") ||taxReturnType.equals("ctr0016")) {
			ZalrotroElement ge = taxReturn.getRDTIS0006();
			if(ge != null) {
				if(ge == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Research and development tax incentive schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Research and development tax incentive schedule");
					tmp.setOnAction((event) -> _lambda$setUpLinks$89(ge, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			} else {
				pair = new Pair<String,String>("rdtis0006","Research and development tax incentive schedule");
				pairs.add(pair);
			}
		}

		// - - - - - - - - -
		// Add consolidated group notifications.
		// - - - - - - - - -

		if(taxReturnType.equals("ctr0009") || taxReturnType.equals("ctr0010") ||taxReturnType.equals("ctr0011") ||taxReturnType.equals("ctr0012") ||
				taxReturnType.equals("ctr0013") ||taxReturnType.equals("ctr0014") ||taxReturnType.equals("ctr0015") ||taxReturnType.equals("ctr0016")) {
			// The consolidated group notification, attached here to a company return, can also be
			// opened as a standalone return.
			ZalrotroElement ge = taxReturn.getCGNFT0002();
			if(ge != null) {
				if (ge == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Consolidated group notification"));
				} else {
					Hyperlink tmp = new Hyperlink("Consolidated group notification");
					tmp.setOnAction((event) -> _lambda$setUpLinks$90(ge, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			} else {
				pair = new Pair<String,String>("cgnft0002","Consolidated group notification");
				pairs.add(pair);
			}
		}

		// - - - - - - - - -
		// Add interposed entity election or revocation.
		// - - - - - - - - -

		if(taxReturnType.equals("trt0007_2019") || taxReturnType.equals("trt0007") || taxReturnType.equals("trt0008") || taxReturnType.equals("smsf0008") ||
				taxReturnType.equals("smsf0009") ||taxReturnType.equals("smsf0010") ||
				taxReturnType.equals("ctr0009") || taxReturnType.equals("ctr0010") ||taxReturnType.equals("ctr0011") ||
				taxReturnType.equals("ptr0007_2019") || taxReturnType.equals("ptr0007") || taxReturnType.equals("ptr0008") ) {
			// Interposed entity elections can repeat: every existing one is linked, and the combo
			// always offers another for these pre-2021 types.
			for(int ii=0;ii<taxReturn.getIEE0003Count();ii++) {
				ZalrotroElement ge = taxReturn.getIEE0003(ii);
				if(ge != null) {
					if (ge == scheduleElement) {
						linksPlaceholder.getChildren().add(new Label("Interposed entity election or revocation (pre 2021)"));
					} else {
						Hyperlink tmp = new Hyperlink("Interposed entity election or revocation (pre 2021)");
						tmp.setOnAction((event) -> _lambda$setUpLinks$91(ge, event));
						linksPlaceholder.getChildren().add(tmp);
					}
				}
			}
			pair = new Pair<String,String>("iee0003","Interposed entity election or revocation (pre 2021)");
			pairs.add(pair);
		}
		if(taxReturnType.equals("trt0009") || taxReturnType.equals("trt0010") || taxReturnType.equals("trt0011") || taxReturnType.equals("trt0012") || taxReturnType.equals("trt0013") ||
				taxReturnType.equals("smsf0011") || taxReturnType.equals("smsf0011_2022") || taxReturnType.equals("smsf0012") ||taxReturnType.equals("smsf0013") ||taxReturnType.equals("smsf0014") ||
				taxReturnType.equals("ctr0012") ||taxReturnType.equals("ctr0013") ||taxReturnType.equals("ctr0014") ||taxReturnType.equals("ctr0015") ||taxReturnType.equals("ctr0016") ||
				taxReturnType.equals("ptr0009") ||taxReturnType.equals("ptr0010") ||taxReturnType.equals("ptr0011") ||taxReturnType.equals("ptr0012") ||taxReturnType.equals("ptr0013") ) {
			// From 2021 the IEE0004 version replaces IEE0003, with the same repeat rule.
			for(int ii=0;ii<taxReturn.getIEE0004Count();ii++) {
				ZalrotroElement ge = taxReturn.getIEE0004(ii);
				if(ge != null) {
					if (ge == scheduleElement) {
						linksPlaceholder.getChildren().add(new Label("Interposed entity election or revocation"));
					} else {
						Hyperlink tmp = new Hyperlink("Interposed entity election or revocation");
						tmp.setOnAction((event) -> _lambda$setUpLinks$92(ge, event));
						linksPlaceholder.getChildren().add(tmp);
					}
				}
			}
			pair = new Pair<String,String>("iee0004","Interposed entity election or revocation");
			pairs.add(pair);
		}

		// - - - - - - - - -
		// Add family trust election.
		// - - - - - - - - -

		if(taxReturnType.equals("trt0007_2019") || taxReturnType.equals("trt0007") || taxReturnType.equals("trt0008") || taxReturnType.equals("smsf0008") ||
				taxReturnType.equals("smsf0009") ||taxReturnType.equals("smsf0010") ) {
			// Family trust elections follow the same repeat rule, with FTER0002 before 2021.
			for(int ii=0;ii<taxReturn.getFTER0002Count();ii++) {
				ZalrotroElement ge = taxReturn.getFTER0002(ii);
				if(ge != null) {
					if (ge == scheduleElement) {
						linksPlaceholder.getChildren().add(new Label("Family trust election (pre 2021)"));
					} else {
						Hyperlink tmp = new Hyperlink("Family trust election (pre 2021)");
						tmp.setOnAction((event) -> _lambda$setUpLinks$93(ge, event));
						linksPlaceholder.getChildren().add(tmp);
					}
				}
			}
			pair = new Pair<String,String>("fter0002","Family trust election (pre 2021)");
			pairs.add(pair);
		}
		if(taxReturnType.equals("trt0009") || taxReturnType.equals("trt0010") || taxReturnType.equals("trt0011") || taxReturnType.equals("trt0012") || taxReturnType.equals("trt0013") ||
				taxReturnType.equals("smsf0011") || taxReturnType.equals("smsf0011_2022") || taxReturnType.equals("smsf0012") ||taxReturnType.equals("smsf0013") ||taxReturnType.equals("smsf0014") ) {
			// FTER0003 serves the trust and SMSF returns from 2021.
			for(int ii=0;ii<taxReturn.getFTER0003Count();ii++) {
				ZalrotroElement ge = taxReturn.getFTER0003(ii);
				if(ge != null) {
					if (ge == scheduleElement) {
						linksPlaceholder.getChildren().add(new Label("Family trust election"));
					} else {
						Hyperlink tmp = new Hyperlink("Family trust election");
						tmp.setOnAction((event) -> _lambda$setUpLinks$94(ge, event));
						linksPlaceholder.getChildren().add(tmp);
					}
				}
			}
			pair = new Pair<String,String>("fter0003","Family trust election");
			pairs.add(pair);
		}

		// - - - - - - - - -
		// Add reportable tax position schedule.
		// - - - - - - - - -

		if(taxReturnType.equals("ctr0010") ||taxReturnType.equals("ctr0011") ||taxReturnType.equals("ctr0012") ||
				taxReturnType.equals("ctr0013") ||taxReturnType.equals("ctr0014") ||taxReturnType.equals("ctr0015") ||taxReturnType.equals("ctr0016")) {
			// The reportable tax position schedule applies to company returns from 2019 onward.
			ZalrotroElement ge = taxReturn.getRPTTAXPOS0001();
			if(ge != null) {
				if(ge == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Reportable tax position schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Reportable tax position schedule");
					tmp.setOnAction((event) -> _lambda$setUpLinks$95(ge, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			} else {
				pair = new Pair<String,String>("rpttaxpos0001","Reportable tax position schedule");
				pairs.add(pair);
			}
		}

		// Now it's time to turn the pairs (link classes and labels) into a combo box.
		ZalrotroLabelBlankNoYesCombo cb = new ZalrotroLabelBlankNoYesCombo();
		// The combo lists the pairs in the order they were added above, prompt first.
		ObservableList<Pair<String,String>> ol = FXCollections.observableArrayList(pairs);
		cb.setItems(ol);
		// Selecting an entry adds the chosen schedule.
		cb.setSingleComboChangeListener((observable, oldValue, newValue) -> _lambda$setUpLinks$96(observable, (Pair) oldValue, (Pair) newValue));
		// Set to the empty key, which matches the prompt pair.
		cb.setZalrotroElementValue("");
		cb.setPrefWidth(200);
		cb.setMinWidth(200);
		cb.setTextWidth(100);
		// Added after all labels and links, so it always sits at the end of the row.
		linksPlaceholder.getChildren().add(cb);
	}

	//
	// display a named schedule
	//	
	protected void displaySchedule(String name){
		
		// Wraps displayScheduleE(String) and turns any exception into an on-screen error; a
		// missing return is reported before any schedule is touched.
		try{
			if(taxReturn == null){
				throw new Exception("Error, tax return not set, save the main tax return form first");			
			}
			
			displayScheduleE(name);	
			
		}catch(Exception e){
			handleError(e);
		}				
	}

	//
	// display a named schedule, throws exceptions to the caller
	//
	protected void displayScheduleE(String name) throws Exception{
	
		// Null or empty names, the prompt entry included, end here without restarting the lock
		// timeout.
		if(name == null || name.isEmpty() ){
			return;			
		}
					
		// Each known name calls the matching add method on the return and passes its result to the
		// typed overload, which makes that schedule the one on screen.
		if(name.equals("cgts0006")){
			displayScheduleE(taxReturn.addCGTS0006());	
		}else if(name.equals("distbentrt0001")){
			displayScheduleE(taxReturn.addDISTBENTRT0001());			
		
		}else if(name.equals("rs0002")){
			displayScheduleE(taxReturn.addRS0002());		

		}else if(name.equals("rntlprpty0001")){
			displayScheduleE(taxReturn.addRNTLPRPTY0001());								
			
		}else if(name.equals("dids0002")){
			displayScheduleE(taxReturn.addDIDS0002());							
			
		}else if(name.equals("nrfi0002")){
			displayScheduleE(taxReturn.addNRFI0002());								
			
		}else if(name.equals("nrfi0002_2023")){
			// The cast fixes which overload runs, since Java picks an overload from the declared
			// type of the argument.
			displayScheduleE((NRFI0002_2023) taxReturn.addNRFI0002_2023());	
			
		}else if(name.equals("nrfi0004")){
			displayScheduleE(taxReturn.addNRFI0004());								
		
		}else if(name.equals("pss0002")){
			displayScheduleE(taxReturn.addPSS0002());								
			
		}else if(name.equals("wre0003")){
			displayScheduleE(taxReturn.addWRE0003());								
			
		}else if(name.equals("ids0006")){
			displayScheduleE(taxReturn.addIDS0006());							

		}else if(name.equals("ids0007")){
			displayScheduleE(taxReturn.addIDS0007());							

		}else if(name.equals("ids0008")){
			// The cast selects the IDS0008 overload.
			displayScheduleE((IDS0008) taxReturn.addIDS0008());	

		}else if(name.equals("ids0009")){
			displayScheduleE(taxReturn.addIDS0009());								

		}else if(name.equals("ids0010")){
			displayScheduleE(taxReturn.addIDS0010());

		}else if(name.equals("ids0011")){
			displayScheduleE(taxReturn.addIDS0011());								

		}else if(name.equals("ids0012")){
			displayScheduleE(taxReturn.addIDS0012());

		}else if(name.equals("lssc0002")){
			displayScheduleE(taxReturn.addLSSC0002());								
			
		}else if(name.equals("lssc0003")){
			displayScheduleE(taxReturn.addLSSC0003());								
			
		}else if(name.equals("cgls0006")){
			displayScheduleE(taxReturn.addCGLS0006());								
			
		}else if(name.equals("dis0003")){
			// false shows the schedule save controls instead of the main-return ones, as with the
			// other elections and notifications here.
			displayScheduleE(taxReturn.addDIS0003(),false);								
						
		}else if(name.equals("ls0006")){
			displayScheduleE(taxReturn.addLS0006());								
		
		}else if(name.equals("rdtis0003")){
			displayScheduleE(taxReturn.addRDTIS0003());								
			
		}else if(name.equals("rdtis0004")){
			displayScheduleE(taxReturn.addRDTIS0004());								
			
		}else if(name.equals("rdtis0005")){
			// The cast selects the RDTIS0005 overload.
			displayScheduleE((RDTIS0005) taxReturn.addRDTIS0005());								
		
		}else if(name.equals("rdtis0006")){
			displayScheduleE(taxReturn.addRDTIS0006());	

		}else if(name.equals("cgnft0002")){
			displayScheduleE(taxReturn.addCGNFT0002(),false);	
			
		}else if(name.equals("iee0003")){
			displayScheduleE(taxReturn.addIEE0003(),false);									
			
		}else if(name.equals("iee0004")){
			displayScheduleE(taxReturn.addIEE0004(),false);									
			
		}else if(name.equals("fter0002")){
			displayScheduleE(taxReturn.addFTER0002(),false);									
			
		}else if(name.equals("fter0003")){
			displayScheduleE(taxReturn.addFTER0003(),false);									
			
		}else if(name.equals("ddctns0001")){
			displayScheduleE(taxReturn.addDDCTNS0001());					
			
		}else if(name.equals("ddctns0001_2021")){
			// ddctns0001_2021 adds the same element as ddctns0001; the deductions overload later
			// picks the view version from taxReturnType.
			displayScheduleE(taxReturn.addDDCTNS0001());					
			
		}else if(name.equals("incdtls0001")){
			// The casts select the INCDTLS0001 and INCDTLS0002 overloads.
			displayScheduleE((INCDTLS0001) taxReturn.addINCDTLS0001());	

		}else if(name.equals("incdtls0002")){
			displayScheduleE((INCDTLS0002) taxReturn.addINCDTLS0002());
			
		}else if(name.equals("incdtls0003")){
			displayScheduleE(taxReturn.addINCDTLS0003());					

		}else if(name.equals("incdtls0004")){
			displayScheduleE(taxReturn.addINCDTLS0004());	

		}else if(name.equals("incdtls0005")){
			displayScheduleE(taxReturn.addINCDTLS0005());					

		}else if(name.equals("incdtls0006")){
			displayScheduleE(taxReturn.addINCDTLS0006());								

		}else if(name.equals("rpttaxpos0001")){
			displayScheduleE(taxReturn.addRPTTAXPOS0001());								

		}
	
		// Reached for any non-empty name, known or not; errors restarting the timeout are ignored.
		if(sceneController != null){
			try{
				sceneController.restartLockTimeout();
			}catch(Exception e){
				// ignore errors restarting the lock timeout
			}					
		}	
		
	}
	
	//
	// update the schedule with the tax return form details
	//
	public void updateSchedule(){
		// Sends the header's type, status, year and dates to the shown view. A null
		// zalrotroSchedule is skipped, so header listeners can fire before any view exists.
		if(zalrotroSchedule != null){
			zalrotroSchedule.setTaxReturnDetails(taxReturnTypeLabel.getZalrotroElementValue(), taxReturnStatus.getZalrotroElementValue(), year.getZalrotroElementValue(), startDate.getLocalDate(), endDate.getLocalDate());	
		}
	}

	/**
	 * Shows the 2018 company return as the main form. scheduleElement is set before setUpLinks so
	 * the links row shows this form as a label. The new view is attached and made zalrotroSchedule
	 * before updateSchedule, so the header values reach it. Event panels are cleared and refilled,
	 * then the main save controls are shown. business must be set, as its master file is read.
	 */
	protected void displayScheduleE(CTR0009 schedule) throws Exception{
		
		TaxReturnCTR0009VBox taxReturnCTR0009VBox;
		scheduleElement = schedule;
		setUpLinks();
		
		// Clearing first keeps exactly one view in the placeholder.
		schedulePlaceholder.getChildren().clear();
		taxReturnCTR0009VBox = new TaxReturnCTR0009VBox(this);
		taxReturnCTR0009VBox.initialize();
		taxReturnCTR0009VBox.setModel(schedule);
		// Business master file and profile give the view the details it shows beside the return's
		// own data.
		taxReturnCTR0009VBox.setBusinessDetails(business.getBusinessMasterFile());
		taxReturnCTR0009VBox.setProfileDetails(profileXBRL);
		schedulePlaceholder.getChildren().add(taxReturnCTR0009VBox);					
		zalrotroSchedule = taxReturnCTR0009VBox;	
		updateSchedule();		
								
		// Both panels are cleared first, so a schedule without event items does not show the items
		// of the one before.
		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);

		if(schedule != null){
			EventItems eventItems = schedule.getBusinessEventItems();
			if(eventItems != null){
				businesseventitemsvbox.setEventItemsModel(eventItems);
			}	
			eventItems = schedule.getOverallEventItems();
			if(eventItems != null){
				overalleventitemsvbox.setEventItemsModel(eventItems);
			}	
		}
		
		// Main-return forms show the main save controls.
		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);	
		schedulesavevbox.setVisible(false);	
	}

	
	/**
	 * Same steps as the 2018 overload, using the 2019 company view.
	 */
	protected void displayScheduleE(CTR0010 schedule) throws Exception{
		
		TaxReturnCTR0010VBox taxReturnCTR0010VBox;
		// Set before setUpLinks, which compares every existing form against it.
		scheduleElement = schedule;
		setUpLinks();
		
		schedulePlaceholder.getChildren().clear();
		taxReturnCTR0010VBox = new TaxReturnCTR0010VBox(this);
		taxReturnCTR0010VBox.initialize();
		taxReturnCTR0010VBox.setModel(schedule);
		taxReturnCTR0010VBox.setBusinessDetails(business.getBusinessMasterFile());
		taxReturnCTR0010VBox.setProfileDetails(profileXBRL);
		schedulePlaceholder.getChildren().add(taxReturnCTR0010VBox);					
		zalrotroSchedule = taxReturnCTR0010VBox;	
		updateSchedule();		
		
		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);
		
		if(schedule != null){
			EventItems eventItems = schedule.getBusinessEventItems();
			if(eventItems != null){
				businesseventitemsvbox.setEventItemsModel(eventItems);
			}	
			eventItems = schedule.getOverallEventItems();
			if(eventItems != null){
				overalleventitemsvbox.setEventItemsModel(eventItems);
			}	
		}

		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);	
		schedulesavevbox.setVisible(false);	
	}	
	
	/**
	 * Same steps for the 2020 company return and its view.
	 */
	protected void displayScheduleE(CTR0011 schedule) throws Exception{
		
		TaxReturnCTR0011VBox taxReturnCTR0011VBox;
		scheduleElement = schedule;
		setUpLinks();
		
		schedulePlaceholder.getChildren().clear();
		taxReturnCTR0011VBox = new TaxReturnCTR0011VBox(this);
		taxReturnCTR0011VBox.initialize();
		taxReturnCTR0011VBox.setModel(schedule);
		taxReturnCTR0011VBox.setBusinessDetails(business.getBusinessMasterFile());
		taxReturnCTR0011VBox.setProfileDetails(profileXBRL);
		schedulePlaceholder.getChildren().add(taxReturnCTR0011VBox);					
		zalrotroSchedule = taxReturnCTR0011VBox;	
		updateSchedule();		

		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);
		
		if(schedule != null){
			EventItems eventItems = schedule.getBusinessEventItems();
			if(eventItems != null){
				businesseventitemsvbox.setEventItemsModel(eventItems);
			}	
			eventItems = schedule.getOverallEventItems();
			if(eventItems != null){
				overalleventitemsvbox.setEventItemsModel(eventItems);
			}	
		}
		
		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);	
		schedulesavevbox.setVisible(false);	
	}		


	/**
	 * Same steps for the 2021 company return.
	 */
	protected void displayScheduleE(CTR0012 schedule) throws Exception{
		
		TaxReturnCTR0012VBox taxReturnCTR0012VBox;
		scheduleElement = schedule;
		setUpLinks();
		
		schedulePlaceholder.getChildren().clear();
		taxReturnCTR0012VBox = new TaxReturnCTR0012VBox(this);
		taxReturnCTR0012VBox.initialize();
		taxReturnCTR0012VBox.setModel(schedule);
		taxReturnCTR0012VBox.setBusinessDetails(business.getBusinessMasterFile());
		taxReturnCTR0012VBox.setProfileDetails(profileXBRL);
		schedulePlaceholder.getChildren().add(taxReturnCTR0012VBox);					
		zalrotroSchedule = taxReturnCTR0012VBox;	
		updateSchedule();

		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);
		
		if(schedule != null){
			EventItems eventItems = schedule.getBusinessEventItems();
			if(eventItems != null){
				businesseventitemsvbox.setEventItemsModel(eventItems);
			}	
			eventItems = schedule.getOverallEventItems();
			if(eventItems != null){
				overalleventitemsvbox.setEventItemsModel(eventItems);
			}	
		}
		
		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);	
		schedulesavevbox.setVisible(false);	
	}	
	
	/**
	 * Same steps for the 2022 company return.
	 */
	protected void displayScheduleE(CTR0013 schedule) throws Exception{
		
		TaxReturnCTR0013VBox taxReturnCTR0013VBox;
		scheduleElement = schedule;
		setUpLinks();
		
		schedulePlaceholder.getChildren().clear();
		taxReturnCTR0013VBox = new TaxReturnCTR0013VBox(this);
		taxReturnCTR0013VBox.initialize();
		taxReturnCTR0013VBox.setModel(schedule);
		taxReturnCTR0013VBox.setBusinessDetails(business.getBusinessMasterFile());
		taxReturnCTR0013VBox.setProfileDetails(profileXBRL);
		schedulePlaceholder.getChildren().add(taxReturnCTR0013VBox);					
		zalrotroSchedule = taxReturnCTR0013VBox;	
		updateSchedule();

		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);
		
		if(schedule != null){
			EventItems eventItems = schedule.getBusinessEventItems();
			if(eventItems != null){
				businesseventitemsvbox.setEventItemsModel(eventItems);
			}	
			eventItems = schedule.getOverallEventItems();
			if(eventItems != null){
				overalleventitemsvbox.setEventItemsModel(eventItems);
			}	
		}

		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);	
		schedulesavevbox.setVisible(false);	
	}		
 

	/**
	 * Same steps for the 2023 company return.
	 */
	protected void displayScheduleE(CTR0014 schedule) throws Exception{
		
		TaxReturnCTR0014VBox taxReturnCTR0014VBox;
		scheduleElement = schedule;
		setUpLinks();
		
		schedulePlaceholder.getChildren().clear();
		taxReturnCTR0014VBox = new TaxReturnCTR0014VBox(this);
		taxReturnCTR0014VBox.initialize();
		taxReturnCTR0014VBox.setModel(schedule);
		taxReturnCTR0014VBox.setBusinessDetails(business.getBusinessMasterFile());
		taxReturnCTR0014VBox.setProfileDetails(profileXBRL);
		schedulePlaceholder.getChildren().add(taxReturnCTR0014VBox);					
		zalrotroSchedule = taxReturnCTR0014VBox;	
		updateSchedule();

		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);
		
		if(schedule != null){
			EventItems eventItems = schedule.getBusinessEventItems();
			if(eventItems != null){
				businesseventitemsvbox.setEventItemsModel(eventItems);
			}	
			eventItems = schedule.getOverallEventItems();
			if(eventItems != null){
				overalleventitemsvbox.setEventItemsModel(eventItems);
			}	
		}
		
		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);	
		schedulesavevbox.setVisible(false);	
	}	
	
	/**
	 * Same steps for the 2024 company return.
	 */
	protected void displayScheduleE(CTR0015 schedule) throws Exception{
		
		TaxReturnCTR0015VBox taxReturnCTR0015VBox;
		scheduleElement = schedule;
		setUpLinks();
		
		schedulePlaceholder.getChildren().clear();
		taxReturnCTR0015VBox = new TaxReturnCTR0015VBox(this);
		taxReturnCTR0015VBox.initialize();
		taxReturnCTR0015VBox.setModel(schedule);
		taxReturnCTR0015VBox.setBusinessDetails(business.getBusinessMasterFile());
		taxReturnCTR0015VBox.setProfileDetails(profileXBRL);
		schedulePlaceholder.getChildren().add(taxReturnCTR0015VBox);					
		zalrotroSchedule = taxReturnCTR0015VBox;	
		updateSchedule();
			
		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);
		
		if(schedule != null){
			EventItems eventItems = schedule.getBusinessEventItems();
			if(eventItems != null){
				businesseventitemsvbox.setEventItemsModel(eventItems);
			}	
			eventItems = schedule.getOverallEventItems();
			if(eventItems != null){
				overalleventitemsvbox.setEventItemsModel(eventItems);
			}	
		}
		
		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);	
		schedulesavevbox.setVisible(false);	
	}	
	
	/**
	 * Same steps for the 2025 company return, the last company version handled here.
	 */
	protected void displayScheduleE(CTR0016 schedule) throws Exception{
		
		TaxReturnCTR0016VBox taxReturnCTR0016VBox;
		scheduleElement = schedule;
		setUpLinks();
		
		schedulePlaceholder.getChildren().clear();
		taxReturnCTR0016VBox = new TaxReturnCTR0016VBox(this);
		taxReturnCTR0016VBox.initialize();
		taxReturnCTR0016VBox.setModel(schedule);
		taxReturnCTR0016VBox.setBusinessDetails(business.getBusinessMasterFile());
		taxReturnCTR0016VBox.setProfileDetails(profileXBRL);
		schedulePlaceholder.getChildren().add(taxReturnCTR0016VBox);					
		zalrotroSchedule = taxReturnCTR0016VBox;	
		updateSchedule();
		
		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);
		
		
		if(schedule != null){
			EventItems eventItems = schedule.getBusinessEventItems();
			if(eventItems != null){
				businesseventitemsvbox.setEventItemsModel(eventItems);
			}	
			eventItems = schedule.getOverallEventItems();
			if(eventItems != null){
				overalleventitemsvbox.setEventItemsModel(eventItems);
			}	
		}
		
		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);	
		schedulesavevbox.setVisible(false);	
	}		
	
	/**
	 * Same steps for the 2018 individual return; no attached schedules are handed to this view.
	 */
	protected void displayScheduleE(IITR0005 schedule) throws Exception{
		
		TaxReturnIITR0005VBox taxReturnIITR0005VBox;
		scheduleElement = schedule;
		setUpLinks();
		
		schedulePlaceholder.getChildren().clear();
		taxReturnIITR0005VBox = new TaxReturnIITR0005VBox(this);
		taxReturnIITR0005VBox.initialize();
		taxReturnIITR0005VBox.setModel(schedule);
		taxReturnIITR0005VBox.setBusinessDetails(business.getBusinessMasterFile());
		taxReturnIITR0005VBox.setProfileDetails(profileXBRL);
		schedulePlaceholder.getChildren().add(taxReturnIITR0005VBox);					
		zalrotroSchedule = taxReturnIITR0005VBox;	
		updateSchedule();

		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);
		
		if(schedule != null){
			EventItems eventItems = schedule.getBusinessEventItems();
			if(eventItems != null){
				businesseventitemsvbox.setEventItemsModel(eventItems);
			}	
			eventItems = schedule.getOverallEventItems();
			if(eventItems != null){
				overalleventitemsvbox.setEventItemsModel(eventItems);
			}	
		}
		
		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);	
		schedulesavevbox.setVisible(false);	
	}			
	
	/**
	 * Shows the 2019 individual return. Besides the usual steps it hands the view the return's
	 * deductions schedule while the return is not lodged.
	 */
	protected void displayScheduleE(IITR0006 schedule) throws Exception{
		
		TaxReturnIITR0006VBox taxReturnIITR0006VBox;
		scheduleElement = schedule;
		setUpLinks();
		
		schedulePlaceholder.getChildren().clear();
		taxReturnIITR0006VBox = new TaxReturnIITR0006VBox(this);
		taxReturnIITR0006VBox.initialize();
		taxReturnIITR0006VBox.setModel(schedule);
		taxReturnIITR0006VBox.setBusinessDetails(business.getBusinessMasterFile());
		taxReturnIITR0006VBox.setProfileDetails(profileXBRL);
		
		// The deductions model is set only when a status exists and is not lodge_complete, so a
		// new return with no status yet gets none. The value may itself be null when no deductions
		// schedule was added.
		if(taxReturn != null && taxReturn.getTaxReturnStatus()!= null && taxReturn.getTaxReturnStatus().equals("lodge_complete") == false){
			DDCTNS0001 ddctns0001 = taxReturn.getDDCTNS0001();
			taxReturnIITR0006VBox.setModelDDCTNS0001(ddctns0001);		
		}
		
		schedulePlaceholder.getChildren().add(taxReturnIITR0006VBox);					
		zalrotroSchedule = taxReturnIITR0006VBox;	
		updateSchedule();
		
		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);
		
		if(schedule != null){
			EventItems eventItems = schedule.getBusinessEventItems();
			if(eventItems != null){
				businesseventitemsvbox.setEventItemsModel(eventItems);
			}	
			eventItems = schedule.getOverallEventItems();
			if(eventItems != null){
				overalleventitemsvbox.setEventItemsModel(eventItems);
			}	
		}
		
		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);	
		schedulesavevbox.setVisible(false);	
	}

    /**
     * Shows the 2020 individual return and, while it is not lodged, hands the view the deductions,
     * income and multi-rental schedules, any of which may be null.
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
        if (taxReturn != null && taxReturn.getTaxReturnStatus() != null && !taxReturn.getTaxReturnStatus().equals("lodge_complete")) {
            // Attach child forms unless the return has already been lodged
            DDCTNS0001 ddctns0001 = taxReturn.getDDCTNS0001();
            taxReturnIITR0007VBox.setModelDDCTNS0001(ddctns0001);
            INCDTLS0001 incdtlss0001 = taxReturn.getINCDTLS0001();
            taxReturnIITR0007VBox.setModelINCDTLS0001(incdtlss0001);
            RNTLPRPTY0001 rntlprptys0001 = taxReturn.getRNTLPRPTY0001();
            taxReturnIITR0007VBox.setModelRNTLPRPTY0001(rntlprptys0001);
        }

        // The form is attached, and zalrotroSchedule is repointed to it, before updateSchedule runs.
        // updateSchedule therefore always works on the form now on screen.
        schedulePlaceholder.getChildren().add(taxReturnIITR0007VBox);
        zalrotroSchedule = taxReturnIITR0007VBox;
        updateSchedule();

        this.businesseventitemsvbox.setEventItemsModel(null);
        this.overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                this.businesseventitemsvbox.setEventItemsModel(eventItems);
            }
            eventItems = schedule.getOverallEventItems();
            if (eventItems != null) {
                this.overalleventitemsvbox.setEventItemsModel(eventItems);
            }
        }
        mainformsavevbox.setManaged(true);
        mainformsavevbox.setVisible(true);
        schedulesavevbox.setManaged(false);
        schedulesavevbox.setVisible(false);
    }

    /**
     * Same steps as the 2020 overload, for the 2021 individual return and its income schedule
     * version.
     */
    protected void displayScheduleE(IITR0008 schedule) throws Exception {
        scheduleElement = schedule;

        setUpLinks();

        schedulePlaceholder.getChildren().clear();
        TaxReturnIITR0008VBox taxReturnIITR0008VBox = new TaxReturnIITR0008VBox(this);
        taxReturnIITR0008VBox.initialize();
        taxReturnIITR0008VBox.setModel(schedule);
        taxReturnIITR0008VBox.setBusinessDetails(business.getBusinessMasterFile());
        taxReturnIITR0008VBox.setProfileDetails(profileXBRL);
        if (taxReturn != null && taxReturn.getTaxReturnStatus() != null && !taxReturn.getTaxReturnStatus().equals("lodge_complete")) {
            // Attach child forms unless the return has already been lodged
            DDCTNS0001 ddctns0001 = taxReturn.getDDCTNS0001();
            taxReturnIITR0008VBox.setModelDDCTNS0001(ddctns0001);
            INCDTLS0002 incdtls0002 = taxReturn.getINCDTLS0002();
            // The 2021 income schedule goes through the view's setter named for INCDTLS0001.
            taxReturnIITR0008VBox.setModelINCDTLS0001(incdtls0002);
            RNTLPRPTY0001 rntlprptys0001 = taxReturn.getRNTLPRPTY0001();
            taxReturnIITR0008VBox.setModelRNTLPRPTY0001(rntlprptys0001);
        }

        schedulePlaceholder.getChildren().add(taxReturnIITR0008VBox);
        zalrotroSchedule = taxReturnIITR0008VBox;
        updateSchedule();

        this.businesseventitemsvbox.setEventItemsModel(null);
        this.overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                this.businesseventitemsvbox.setEventItemsModel(eventItems);
            }
            eventItems = schedule.getOverallEventItems();
            if (eventItems != null) {
                this.overalleventitemsvbox.setEventItemsModel(eventItems);
            }
        }
        mainformsavevbox.setManaged(true);
        mainformsavevbox.setVisible(true);
        schedulesavevbox.setManaged(false);
        schedulesavevbox.setVisible(false);
    }

    /**
     * Same steps for the 2022 individual return.
     */
    protected void displayScheduleE(IITR0009 schedule) throws Exception {
        scheduleElement = schedule;

        setUpLinks();

        schedulePlaceholder.getChildren().clear();
        TaxReturnIITR0009VBox taxReturnIITR0009VBox = new TaxReturnIITR0009VBox(this);
        taxReturnIITR0009VBox.initialize();
        taxReturnIITR0009VBox.setModel(schedule);
        taxReturnIITR0009VBox.setBusinessDetails(business.getBusinessMasterFile());
        taxReturnIITR0009VBox.setProfileDetails(profileXBRL);
        if (taxReturn != null && taxReturn.getTaxReturnStatus() != null && !taxReturn.getTaxReturnStatus().equals("lodge_complete")) {
            // Attach child forms unless the return has already been lodged
            DDCTNS0001 ddctns0001 = taxReturn.getDDCTNS0001();
            taxReturnIITR0009VBox.setModelDDCTNS0001(ddctns0001);
            INCDTLS0003 incdtls0003 = taxReturn.getINCDTLS0003();
            // The 2022 income schedule also goes through the INCDTLS0001-named setter.
            taxReturnIITR0009VBox.setModelINCDTLS0001(incdtls0003);
            RNTLPRPTY0001 rntlprptys0001 = taxReturn.getRNTLPRPTY0001();
            taxReturnIITR0009VBox.setModelRNTLPRPTY0001(rntlprptys0001);
        }

        schedulePlaceholder.getChildren().add(taxReturnIITR0009VBox);
        zalrotroSchedule = taxReturnIITR0009VBox;
        updateSchedule();

        this.businesseventitemsvbox.setEventItemsModel(null);
        this.overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                this.businesseventitemsvbox.setEventItemsModel(eventItems);
            }
            eventItems = schedule.getOverallEventItems();
            if (eventItems != null) {
                this.overalleventitemsvbox.setEventItemsModel(eventItems);
            }
        }
        mainformsavevbox.setManaged(true);
        mainformsavevbox.setVisible(true);
        schedulesavevbox.setManaged(false);
        schedulesavevbox.setVisible(false);
    }

    /**
     * Same steps for the 2023 individual return.
     */
    protected void displayScheduleE(IITR0010 schedule) throws Exception {
        scheduleElement = schedule;

        setUpLinks();

        schedulePlaceholder.getChildren().clear();
        TaxReturnIITR0010VBox taxReturnIITR0010VBox = new TaxReturnIITR0010VBox(this);
        taxReturnIITR0010VBox.initialize();
        taxReturnIITR0010VBox.setModel(schedule);
        taxReturnIITR0010VBox.setBusinessDetails(business.getBusinessMasterFile());
        taxReturnIITR0010VBox.setProfileDetails(profileXBRL);
        if (taxReturn != null && taxReturn.getTaxReturnStatus() != null && !taxReturn.getTaxReturnStatus().equals("lodge_complete")) {
            // Attach child forms unless the return has already been lodged
            DDCTNS0001 ddctns0001 = taxReturn.getDDCTNS0001();
            taxReturnIITR0010VBox.setModelDDCTNS0001(ddctns0001);
            INCDTLS0004 incdtls0004 = taxReturn.getINCDTLS0004();
            // The 2023 income schedule likewise uses the INCDTLS0001-named setter.
            taxReturnIITR0010VBox.setModelINCDTLS0001(incdtls0004);
            RNTLPRPTY0001 rntlprptys0001 = taxReturn.getRNTLPRPTY0001();
            taxReturnIITR0010VBox.setModelRNTLPRPTY0001(rntlprptys0001);
        }

        schedulePlaceholder.getChildren().add(taxReturnIITR0010VBox);
        zalrotroSchedule = taxReturnIITR0010VBox;
        updateSchedule();

        this.businesseventitemsvbox.setEventItemsModel(null);
        this.overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                this.businesseventitemsvbox.setEventItemsModel(eventItems);
            }
            eventItems = schedule.getOverallEventItems();
            if (eventItems != null) {
                this.overalleventitemsvbox.setEventItemsModel(eventItems);
            }
        }
        mainformsavevbox.setManaged(true);
        mainformsavevbox.setVisible(true);
        schedulesavevbox.setManaged(false);
        schedulesavevbox.setVisible(false);
    }

    /**
     * Same steps for the 2024 individual return.
     */
    protected void displayScheduleE(IITR0011 schedule) throws Exception {
        scheduleElement = schedule;

        setUpLinks();

        schedulePlaceholder.getChildren().clear();
        TaxReturnIITR0011VBox taxReturnIITR0011VBox = new TaxReturnIITR0011VBox(this);
        taxReturnIITR0011VBox.initialize();
        taxReturnIITR0011VBox.setModel(schedule);
        taxReturnIITR0011VBox.setBusinessDetails(business.getBusinessMasterFile());
        taxReturnIITR0011VBox.setProfileDetails(profileXBRL);
        if (taxReturn != null && taxReturn.getTaxReturnStatus() != null && !taxReturn.getTaxReturnStatus().equals("lodge_complete")) {
            // Attach child forms unless the return has already been lodged
            DDCTNS0001 ddctns0001 = taxReturn.getDDCTNS0001();
            taxReturnIITR0011VBox.setModelDDCTNS0001(ddctns0001);
            INCDTLS0005 incdtls0005 = taxReturn.getINCDTLS0005();
            // From 2024 the view has a setter named for its own income schedule version.
            taxReturnIITR0011VBox.setModelINCDTLS0005(incdtls0005);
            RNTLPRPTY0001 rntlprptys0001 = taxReturn.getRNTLPRPTY0001();
            taxReturnIITR0011VBox.setModelRNTLPRPTY0001(rntlprptys0001);
        }

        schedulePlaceholder.getChildren().add(taxReturnIITR0011VBox);
        zalrotroSchedule = taxReturnIITR0011VBox;
        updateSchedule();

        this.businesseventitemsvbox.setEventItemsModel(null);
        this.overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                this.businesseventitemsvbox.setEventItemsModel(eventItems);
            }
            eventItems = schedule.getOverallEventItems();
            if (eventItems != null) {
                this.overalleventitemsvbox.setEventItemsModel(eventItems);
            }
        }
        mainformsavevbox.setManaged(true);
        mainformsavevbox.setVisible(true);
        schedulesavevbox.setManaged(false);
        schedulesavevbox.setVisible(false);
    }

    /**
     * Same steps for the 2025 individual return.
     */
    protected void displayScheduleE(IITR0012 schedule) throws Exception {
        scheduleElement = schedule;

        setUpLinks();

        schedulePlaceholder.getChildren().clear();
        TaxReturnIITR0012VBox taxReturnIITR0012VBox = new TaxReturnIITR0012VBox(this);
        taxReturnIITR0012VBox.initialize();
        taxReturnIITR0012VBox.setModel(schedule);
        taxReturnIITR0012VBox.setBusinessDetails(business.getBusinessMasterFile());
        taxReturnIITR0012VBox.setProfileDetails(profileXBRL);
        if (taxReturn != null && taxReturn.getTaxReturnStatus() != null && !taxReturn.getTaxReturnStatus().equals("lodge_complete")) {
            // Attach child forms unless the return has already been lodged
            DDCTNS0001 ddctns0001 = taxReturn.getDDCTNS0001();
            taxReturnIITR0012VBox.setModelDDCTNS0001(ddctns0001);
            INCDTLS0006 incdtls0006 = taxReturn.getINCDTLS0006();
            // The 2025 income schedule uses the INCDTLS0006 setter.
            taxReturnIITR0012VBox.setModelINCDTLS0006(incdtls0006);
            RNTLPRPTY0001 rntlprptys0001 = taxReturn.getRNTLPRPTY0001();
            taxReturnIITR0012VBox.setModelRNTLPRPTY0001(rntlprptys0001);
        }

        schedulePlaceholder.getChildren().add(taxReturnIITR0012VBox);
        zalrotroSchedule = taxReturnIITR0012VBox;
        updateSchedule();

        this.businesseventitemsvbox.setEventItemsModel(null);
        this.overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                this.businesseventitemsvbox.setEventItemsModel(eventItems);
            }
            eventItems = schedule.getOverallEventItems();
            if (eventItems != null) {
                this.overalleventitemsvbox.setEventItemsModel(eventItems);
            }
        }
        mainformsavevbox.setManaged(true);
        mainformsavevbox.setVisible(true);
        schedulesavevbox.setManaged(false);
        schedulesavevbox.setVisible(false);
    }

    /**
     * Shows a partnership return of either 2018 or 2019; both codes use this one view, and only
     * labels, headings and the service differ by year.
     */
    protected void displayScheduleE(PTR0007 schedule) throws Exception {
        scheduleElement = schedule;

        setUpLinks();

        schedulePlaceholder.getChildren().clear();
        TaxReturnPTR0007VBox taxReturnPTR0007VBox = new TaxReturnPTR0007VBox(this);
        taxReturnPTR0007VBox.initialize();
        taxReturnPTR0007VBox.setModel(schedule);
        taxReturnPTR0007VBox.setBusinessDetails(business.getBusinessMasterFile());
        taxReturnPTR0007VBox.setProfileDetails(profileXBRL);

        // As with the IITR forms, the form is attached and becomes zalrotroSchedule before
        // updateSchedule runs.
        schedulePlaceholder.getChildren().add(taxReturnPTR0007VBox);
        zalrotroSchedule = taxReturnPTR0007VBox;
        updateSchedule();

        this.businesseventitemsvbox.setEventItemsModel(null);
        this.overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                this.businesseventitemsvbox.setEventItemsModel(eventItems);
            }
            eventItems = schedule.getOverallEventItems();
            if (eventItems != null) {
                this.overalleventitemsvbox.setEventItemsModel(eventItems);
            }
        }
        mainformsavevbox.setManaged(true);
        mainformsavevbox.setVisible(true);
        schedulesavevbox.setManaged(false);
        schedulesavevbox.setVisible(false);
    }

    /**
     * Same steps for the 2020 partnership return; partnership views receive no attached schedules.
     */
    protected void displayScheduleE(PTR0008 schedule) throws Exception {
        scheduleElement = schedule;

        setUpLinks();

        schedulePlaceholder.getChildren().clear();
        TaxReturnPTR0008VBox taxReturnPTR0008VBox = new TaxReturnPTR0008VBox(this);
        taxReturnPTR0008VBox.initialize();
        taxReturnPTR0008VBox.setModel(schedule);
        taxReturnPTR0008VBox.setBusinessDetails(business.getBusinessMasterFile());
        taxReturnPTR0008VBox.setProfileDetails(profileXBRL);

        schedulePlaceholder.getChildren().add(taxReturnPTR0008VBox);
        zalrotroSchedule = taxReturnPTR0008VBox;
        updateSchedule();

        this.businesseventitemsvbox.setEventItemsModel(null);
        this.overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                this.businesseventitemsvbox.setEventItemsModel(eventItems);
            }
            eventItems = schedule.getOverallEventItems();
            if (eventItems != null) {
                this.overalleventitemsvbox.setEventItemsModel(eventItems);
            }
        }
        mainformsavevbox.setManaged(true);
        mainformsavevbox.setVisible(true);
        schedulesavevbox.setManaged(false);
        schedulesavevbox.setVisible(false);
    }

    /**
     * Same steps for the 2021 partnership return.
     */
    protected void displayScheduleE(PTR0009 schedule) throws Exception {
        scheduleElement = schedule;

        setUpLinks();

        schedulePlaceholder.getChildren().clear();
        TaxReturnPTR0009VBox taxReturnPTR0009VBox = new TaxReturnPTR0009VBox(this);
        taxReturnPTR0009VBox.initialize();
        taxReturnPTR0009VBox.setModel(schedule);
        taxReturnPTR0009VBox.setBusinessDetails(business.getBusinessMasterFile());
        taxReturnPTR0009VBox.setProfileDetails(profileXBRL);

        schedulePlaceholder.getChildren().add(taxReturnPTR0009VBox);
        zalrotroSchedule = taxReturnPTR0009VBox;
        updateSchedule();

        this.businesseventitemsvbox.setEventItemsModel(null);
        this.overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                this.businesseventitemsvbox.setEventItemsModel(eventItems);
            }
            eventItems = schedule.getOverallEventItems();
            if (eventItems != null) {
                this.overalleventitemsvbox.setEventItemsModel(eventItems);
            }
        }
        mainformsavevbox.setManaged(true);
        mainformsavevbox.setVisible(true);
        schedulesavevbox.setManaged(false);
        schedulesavevbox.setVisible(false);
    }

    /**
     * Same steps for the 2022 partnership return.
     */
    protected void displayScheduleE(PTR0010 schedule) throws Exception {
        scheduleElement = schedule;

        setUpLinks();

        schedulePlaceholder.getChildren().clear();
        TaxReturnPTR0010VBox taxReturnPTR0010VBox = new TaxReturnPTR0010VBox(this);
        taxReturnPTR0010VBox.initialize();
        taxReturnPTR0010VBox.setModel(schedule);
        taxReturnPTR0010VBox.setBusinessDetails(business.getBusinessMasterFile());
        taxReturnPTR0010VBox.setProfileDetails(profileXBRL);

        schedulePlaceholder.getChildren().add(taxReturnPTR0010VBox);
        zalrotroSchedule = taxReturnPTR0010VBox;
        updateSchedule();

        this.businesseventitemsvbox.setEventItemsModel(null);
        this.overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                this.businesseventitemsvbox.setEventItemsModel(eventItems);
            }
            eventItems = schedule.getOverallEventItems();
            if (eventItems != null) {
                this.overalleventitemsvbox.setEventItemsModel(eventItems);
            }
        }
        mainformsavevbox.setManaged(true);
        mainformsavevbox.setVisible(true);
        schedulesavevbox.setManaged(false);
        schedulesavevbox.setVisible(false);
    }

    /**
     * Same steps for the 2023 partnership return.
     */
    protected void displayScheduleE(PTR0011 schedule) throws Exception {
        scheduleElement = schedule;

        setUpLinks();

        schedulePlaceholder.getChildren().clear();
        TaxReturnPTR0011VBox taxReturnPTR0011VBox = new TaxReturnPTR0011VBox(this);
        taxReturnPTR0011VBox.initialize();
        taxReturnPTR0011VBox.setModel(schedule);
        taxReturnPTR0011VBox.setBusinessDetails(business.getBusinessMasterFile());
        taxReturnPTR0011VBox.setProfileDetails(profileXBRL);

        schedulePlaceholder.getChildren().add(taxReturnPTR0011VBox);
        zalrotroSchedule = taxReturnPTR0011VBox;
        updateSchedule();

        this.businesseventitemsvbox.setEventItemsModel(null);
        this.overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                this.businesseventitemsvbox.setEventItemsModel(eventItems);
            }
            eventItems = schedule.getOverallEventItems();
            if (eventItems != null) {
                this.overalleventitemsvbox.setEventItemsModel(eventItems);
            }
        }
        mainformsavevbox.setManaged(true);
        mainformsavevbox.setVisible(true);
        schedulesavevbox.setManaged(false);
        schedulesavevbox.setVisible(false);
    }

    /**
     * Builds and shows the editor for a PTR0012 schedule. Java picks the overload at compile time
     * from the argument's declared type. A caller holding only a ZalrotroElement cannot reach these
     * methods, and a bare null argument would be ambiguous among them. A null schedule is
     * accepted: the view is still built and given a null model, and only the event-item lookups
     * are skipped.
     */
    protected void displayScheduleE(PTR0012 schedule) throws Exception {
        scheduleElement = schedule;
        this.setUpLinks();

        // Cleared after setUpLinks, so the links row already reflects this schedule when the new
        // view goes in.
        schedulePlaceholder.getChildren().clear();

        TaxReturnPTR0012VBox taxReturnPTR0012VBox;
        taxReturnPTR0012VBox = new TaxReturnPTR0012VBox(this);
        taxReturnPTR0012VBox.initialize();
        taxReturnPTR0012VBox.setModel(schedule);
        taxReturnPTR0012VBox.setBusinessDetails(business.getBusinessMasterFile());
        taxReturnPTR0012VBox.setProfileDetails(profileXBRL);

        schedulePlaceholder.getChildren().add(taxReturnPTR0012VBox);
        zalrotroSchedule = taxReturnPTR0012VBox;
        updateSchedule();

        // Display corresponding details
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);

        if (schedule != null) {
            EventItems eventItems;

            eventItems = schedule.getBusinessEventItems();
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
     * Same steps for the 2025 partnership return.
     */
    protected void displayScheduleE(PTR0013 schedule) throws Exception {
        scheduleElement = schedule;
        this.setUpLinks();

        schedulePlaceholder.getChildren().clear();

        TaxReturnPTR0013VBox taxReturnPTR0013VBox;
        taxReturnPTR0013VBox = new TaxReturnPTR0013VBox(this);
        taxReturnPTR0013VBox.initialize();
        taxReturnPTR0013VBox.setModel(schedule);
        taxReturnPTR0013VBox.setBusinessDetails(business.getBusinessMasterFile());
        taxReturnPTR0013VBox.setProfileDetails(profileXBRL);

        schedulePlaceholder.getChildren().add(taxReturnPTR0013VBox);
        zalrotroSchedule = taxReturnPTR0013VBox;
        updateSchedule();

        // Display corresponding details
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);

        if (schedule != null) {
            EventItems eventItems;

            eventItems = schedule.getBusinessEventItems();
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
     * Same steps as the PTR0012 overload, for a TRT0007 schedule. Its view comes from the same
     * package as ZalrotroSchedule.
     */
    protected void displayScheduleE(TRT0007 schedule) throws Exception {
        // Set first so the links row labels this trust return instead of linking it.
        scheduleElement = schedule;
        this.setUpLinks();

        schedulePlaceholder.getChildren().clear();

        TaxReturnTRT0007VBox taxReturnTRT0007VBox;
        taxReturnTRT0007VBox = new TaxReturnTRT0007VBox(this);
        taxReturnTRT0007VBox.initialize();
        taxReturnTRT0007VBox.setModel(schedule);
        taxReturnTRT0007VBox.setBusinessDetails(business.getBusinessMasterFile());
        taxReturnTRT0007VBox.setProfileDetails(profileXBRL);

        schedulePlaceholder.getChildren().add(taxReturnTRT0007VBox);
        zalrotroSchedule = taxReturnTRT0007VBox;
        updateSchedule();

        // Display corresponding details
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);

        if (schedule != null) {
            EventItems eventItems;

            eventItems = schedule.getBusinessEventItems();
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
     * Same steps for the 2020 trust return.
     */
    protected void displayScheduleE(TRT0008 schedule) throws Exception {
        scheduleElement = schedule;
        this.setUpLinks();

        schedulePlaceholder.getChildren().clear();

        TaxReturnTRT0008VBox taxReturnTRT0008VBox;
        taxReturnTRT0008VBox = new TaxReturnTRT0008VBox(this);
        taxReturnTRT0008VBox.initialize();
        taxReturnTRT0008VBox.setModel(schedule);
        taxReturnTRT0008VBox.setBusinessDetails(business.getBusinessMasterFile());
        taxReturnTRT0008VBox.setProfileDetails(profileXBRL);

        schedulePlaceholder.getChildren().add(taxReturnTRT0008VBox);
        zalrotroSchedule = taxReturnTRT0008VBox;
        updateSchedule();

        // Display corresponding details
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);

        if (schedule != null) {
            EventItems eventItems;

            eventItems = schedule.getBusinessEventItems();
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
     * Same steps for the 2021 trust return.
     */
    protected void displayScheduleE(TRT0009 schedule) throws Exception {
        scheduleElement = schedule;
        this.setUpLinks();

        schedulePlaceholder.getChildren().clear();

        TaxReturnTRT0009VBox taxReturnTRT0009VBox;
        taxReturnTRT0009VBox = new TaxReturnTRT0009VBox(this);
        taxReturnTRT0009VBox.initialize();
        taxReturnTRT0009VBox.setModel(schedule);
        taxReturnTRT0009VBox.setBusinessDetails(business.getBusinessMasterFile());
        taxReturnTRT0009VBox.setProfileDetails(profileXBRL);

        schedulePlaceholder.getChildren().add(taxReturnTRT0009VBox);
        zalrotroSchedule = taxReturnTRT0009VBox;
        updateSchedule();

        // Display corresponding details
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);

        if (schedule != null) {
            EventItems eventItems;

            eventItems = schedule.getBusinessEventItems();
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
     * Same steps for the 2022 trust return.
     */
    protected void displayScheduleE(TRT0010 schedule) throws Exception {
        scheduleElement = schedule;
        this.setUpLinks();

        schedulePlaceholder.getChildren().clear();

        TaxReturnTRT0010VBox taxReturnTRT0010VBox;
        taxReturnTRT0010VBox = new TaxReturnTRT0010VBox(this);
        taxReturnTRT0010VBox.initialize();
        taxReturnTRT0010VBox.setModel(schedule);
        taxReturnTRT0010VBox.setBusinessDetails(business.getBusinessMasterFile());
        taxReturnTRT0010VBox.setProfileDetails(profileXBRL);

        schedulePlaceholder.getChildren().add(taxReturnTRT0010VBox);
        zalrotroSchedule = taxReturnTRT0010VBox;
        updateSchedule();

        // Display corresponding details
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);

        if (schedule != null) {
            EventItems eventItems;

            eventItems = schedule.getBusinessEventItems();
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
     * Same steps for the 2023 trust return.
     */
    protected void displayScheduleE(TRT0011 schedule) throws Exception {
        scheduleElement = schedule;
        this.setUpLinks();

        schedulePlaceholder.getChildren().clear();

        TaxReturnTRT0011VBox taxReturnTRT0011VBox;
        taxReturnTRT0011VBox = new TaxReturnTRT0011VBox(this);
        taxReturnTRT0011VBox.initialize();
        taxReturnTRT0011VBox.setModel(schedule);
        taxReturnTRT0011VBox.setBusinessDetails(business.getBusinessMasterFile());
        taxReturnTRT0011VBox.setProfileDetails(profileXBRL);

        schedulePlaceholder.getChildren().add(taxReturnTRT0011VBox);
        zalrotroSchedule = taxReturnTRT0011VBox;
        updateSchedule();

        // Display corresponding details
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);

        if (schedule != null) {
            EventItems eventItems;

            eventItems = schedule.getBusinessEventItems();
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
     * Same steps for the 2024 trust return.
     */
    protected void displayScheduleE(TRT0012 schedule) throws Exception {
        scheduleElement = schedule;
        this.setUpLinks();

        schedulePlaceholder.getChildren().clear();

        TaxReturnTRT0012VBox taxReturnTRT0012VBox;
        taxReturnTRT0012VBox = new TaxReturnTRT0012VBox(this);
        taxReturnTRT0012VBox.initialize();
        taxReturnTRT0012VBox.setModel(schedule);
        taxReturnTRT0012VBox.setBusinessDetails(business.getBusinessMasterFile());
        taxReturnTRT0012VBox.setProfileDetails(profileXBRL);

        schedulePlaceholder.getChildren().add(taxReturnTRT0012VBox);
        zalrotroSchedule = taxReturnTRT0012VBox;
        updateSchedule();

        // Display corresponding details
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);

        if (schedule != null) {
            EventItems eventItems;

            eventItems = schedule.getBusinessEventItems();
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
     * Same steps for the 2025 trust return.
     */
    protected void displayScheduleE(TRT0013 schedule) throws Exception {
        scheduleElement = schedule;
        this.setUpLinks();

        schedulePlaceholder.getChildren().clear();

        TaxReturnTRT0013VBox taxReturnTRT0013VBox;
        taxReturnTRT0013VBox = new TaxReturnTRT0013VBox(this);
        taxReturnTRT0013VBox.initialize();
        taxReturnTRT0013VBox.setModel(schedule);
        taxReturnTRT0013VBox.setBusinessDetails(business.getBusinessMasterFile());
        taxReturnTRT0013VBox.setProfileDetails(profileXBRL);

        schedulePlaceholder.getChildren().add(taxReturnTRT0013VBox);
        zalrotroSchedule = taxReturnTRT0013VBox;
        updateSchedule();

        // Display corresponding details
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);

        if (schedule != null) {
            EventItems eventItems;

            eventItems = schedule.getBusinessEventItems();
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
     * Same steps as the PTR0012 overload, for an SMSF0008 schedule. Its view comes from the same
     * package as ZalrotroSchedule.
     */
    protected void displayScheduleE(SMSF0008 schedule) throws Exception {
        // Set first so the links row labels this SMSF return as current.
        scheduleElement = schedule;
        this.setUpLinks();

        schedulePlaceholder.getChildren().clear();

        TaxReturnSMSF0008VBox taxReturnSMSF0008VBox;
        taxReturnSMSF0008VBox = new TaxReturnSMSF0008VBox(this);
        taxReturnSMSF0008VBox.initialize();
        taxReturnSMSF0008VBox.setModel(schedule);
        taxReturnSMSF0008VBox.setBusinessDetails(business.getBusinessMasterFile());
        taxReturnSMSF0008VBox.setProfileDetails(profileXBRL);

        schedulePlaceholder.getChildren().add(taxReturnSMSF0008VBox);
        zalrotroSchedule = taxReturnSMSF0008VBox;
        updateSchedule();

        // Display corresponding details
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);

        if (schedule != null) {
            EventItems eventItems;

            eventItems = schedule.getBusinessEventItems();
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
     * Same steps for the 2019 SMSF return.
     */
    protected void displayScheduleE(SMSF0009 schedule) throws Exception {
        scheduleElement = schedule;
        this.setUpLinks();

        schedulePlaceholder.getChildren().clear();

        TaxReturnSMSF0009VBox taxReturnSMSF0009VBox;
        taxReturnSMSF0009VBox = new TaxReturnSMSF0009VBox(this);
        taxReturnSMSF0009VBox.initialize();
        taxReturnSMSF0009VBox.setModel(schedule);
        taxReturnSMSF0009VBox.setBusinessDetails(business.getBusinessMasterFile());
        taxReturnSMSF0009VBox.setProfileDetails(profileXBRL);

        schedulePlaceholder.getChildren().add(taxReturnSMSF0009VBox);
        zalrotroSchedule = taxReturnSMSF0009VBox;
        updateSchedule();

        // Display corresponding details
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);

        if (schedule != null) {
            EventItems eventItems;

            eventItems = schedule.getBusinessEventItems();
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
     * Same steps for the 2020 SMSF return.
     */
    protected void displayScheduleE(SMSF0010 schedule) throws Exception {
        scheduleElement = schedule;
        this.setUpLinks();

        schedulePlaceholder.getChildren().clear();

        TaxReturnSMSF0010VBox taxReturnSMSF0010VBox;
        taxReturnSMSF0010VBox = new TaxReturnSMSF0010VBox(this);
        taxReturnSMSF0010VBox.initialize();
        taxReturnSMSF0010VBox.setModel(schedule);
        taxReturnSMSF0010VBox.setBusinessDetails(business.getBusinessMasterFile());
        taxReturnSMSF0010VBox.setProfileDetails(profileXBRL);

        schedulePlaceholder.getChildren().add(taxReturnSMSF0010VBox);
        zalrotroSchedule = taxReturnSMSF0010VBox;
        updateSchedule();

        // Display corresponding details
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);

        if (schedule != null) {
            EventItems eventItems;

            eventItems = schedule.getBusinessEventItems();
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
     * Same steps for the SMSF0011 form, which serves both the 2021 and 2022 codes.
     */
    protected void displayScheduleE(SMSF0011 schedule) throws Exception {
        scheduleElement = schedule;
        this.setUpLinks();

        schedulePlaceholder.getChildren().clear();

        TaxReturnSMSF0011VBox taxReturnSMSF0011VBox;
        taxReturnSMSF0011VBox = new TaxReturnSMSF0011VBox(this);
        taxReturnSMSF0011VBox.initialize();
        taxReturnSMSF0011VBox.setModel(schedule);
        taxReturnSMSF0011VBox.setBusinessDetails(business.getBusinessMasterFile());
        taxReturnSMSF0011VBox.setProfileDetails(profileXBRL);

        schedulePlaceholder.getChildren().add(taxReturnSMSF0011VBox);
        zalrotroSchedule = taxReturnSMSF0011VBox;
        updateSchedule();

        // Display corresponding details
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);

        if (schedule != null) {
            EventItems eventItems;

            eventItems = schedule.getBusinessEventItems();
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
     * Same steps for the 2023 SMSF return.
     */
    protected void displayScheduleE(SMSF0012 schedule) throws Exception {
        scheduleElement = schedule;
        this.setUpLinks();

        schedulePlaceholder.getChildren().clear();

        TaxReturnSMSF0012VBox taxReturnSMSF0012VBox;
        taxReturnSMSF0012VBox = new TaxReturnSMSF0012VBox(this);
        taxReturnSMSF0012VBox.initialize();
        taxReturnSMSF0012VBox.setModel(schedule);
        taxReturnSMSF0012VBox.setBusinessDetails(business.getBusinessMasterFile());
        taxReturnSMSF0012VBox.setProfileDetails(profileXBRL);

        schedulePlaceholder.getChildren().add(taxReturnSMSF0012VBox);
        zalrotroSchedule = taxReturnSMSF0012VBox;
        updateSchedule();

        // Display corresponding details
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);

        if (schedule != null) {
            EventItems eventItems;

            eventItems = schedule.getBusinessEventItems();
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
   * Same steps for the 2024 SMSF return.
   */
  protected void displayScheduleE(final SMSF0013 smsf0013) throws Exception {

    scheduleElement = smsf0013;

    setUpLinks();

    schedulePlaceholder.getChildren().clear();

    TaxReturnSMSF0013VBox taxReturnSMSF0013VBox = new TaxReturnSMSF0013VBox(this);

    taxReturnSMSF0013VBox.initialize();

    taxReturnSMSF0013VBox.setModel(smsf0013);

    taxReturnSMSF0013VBox.setBusinessDetails(business.getBusinessMasterFile());

    taxReturnSMSF0013VBox.setProfileDetails(profileXBRL);

    schedulePlaceholder.getChildren().add(taxReturnSMSF0013VBox);

    // zalrotroSchedule is assigned before updateSchedule runs, so that call sees this editor.
    zalrotroSchedule = taxReturnSMSF0013VBox;

    updateSchedule();

    // Set the business event items

    businesseventitemsvbox.setEventItemsModel(null);

    // Set the overall event items

    overalleventitemsvbox.setEventItemsModel(null);

    if (smsf0013 != null) {

      EventItems eventItems = smsf0013.getBusinessEventItems();

      if (eventItems != null)

        businesseventitemsvbox.setEventItemsModel(eventItems);

      eventItems = smsf0013.getOverallEventItems();

      if (eventItems != null)

        overalleventitemsvbox.setEventItemsModel(eventItems);

    }

    mainformsavevbox.setManaged(true);

    mainformsavevbox.setVisible(true);

    schedulesavevbox.setManaged(false);

    schedulesavevbox.setVisible(false);

  }  

  /**
   * Same steps for the 2025 SMSF return.
   */
  protected void displayScheduleE(final SMSF0014 smsf0014) throws Exception {

    scheduleElement = smsf0014;

    setUpLinks();

    schedulePlaceholder.getChildren().clear();

    TaxReturnSMSF0014VBox taxReturnSMSF0014VBox = new TaxReturnSMSF0014VBox(this);

    taxReturnSMSF0014VBox.initialize();

    taxReturnSMSF0014VBox.setModel(smsf0014);

    taxReturnSMSF0014VBox.setBusinessDetails(business.getBusinessMasterFile());

    taxReturnSMSF0014VBox.setProfileDetails(profileXBRL);

    schedulePlaceholder.getChildren().add(taxReturnSMSF0014VBox);

    zalrotroSchedule = taxReturnSMSF0014VBox;

    updateSchedule();

    // Set the business event items

    businesseventitemsvbox.setEventItemsModel(null);

    // Set the overall event items

    overalleventitemsvbox.setEventItemsModel(null);

    if (smsf0014 != null) {

      EventItems eventItems = smsf0014.getBusinessEventItems();

      if (eventItems != null)

        businesseventitemsvbox.setEventItemsModel(eventItems);

      eventItems = smsf0014.getOverallEventItems();

      if (eventItems != null)

        overalleventitemsvbox.setEventItemsModel(eventItems);

    }

    mainformsavevbox.setManaged(true);

    mainformsavevbox.setVisible(true);

    schedulesavevbox.setManaged(false);

    schedulesavevbox.setVisible(false);

  }  

  /**
   * Shows the dividend and interest schedule, as a standalone return or attached to a company
   * return. mainform true shows the main save controls, false the schedule ones. Both event panels
   * are filled when the schedule has items.
   */
  protected void displayScheduleE(final DIS0003 dis0003, boolean mainform) throws Exception {

    scheduleElement = dis0003;

    setUpLinks();

    schedulePlaceholder.getChildren().clear();

    TaxReturnDIS0003VBox taxReturnDIS0003VBox = new TaxReturnDIS0003VBox(this);

    taxReturnDIS0003VBox.initialize();

    taxReturnDIS0003VBox.setModel(dis0003);

    taxReturnDIS0003VBox.setBusinessDetails(business.getBusinessMasterFile());

    taxReturnDIS0003VBox.setProfileDetails(profileXBRL);

    schedulePlaceholder.getChildren().add(taxReturnDIS0003VBox);

    zalrotroSchedule = taxReturnDIS0003VBox;

    updateSchedule();

    // Set the business event items

    businesseventitemsvbox.setEventItemsModel(null);

    // Set the overall event items

    overalleventitemsvbox.setEventItemsModel(null);

    if (dis0003 != null) {

      EventItems eventItems = dis0003.getBusinessEventItems();

      if (eventItems != null)

        businesseventitemsvbox.setEventItemsModel(eventItems);

      eventItems = dis0003.getOverallEventItems();

      if (eventItems != null)

        overalleventitemsvbox.setEventItemsModel(eventItems);

    }

    // Example: displayTaxReturnE passes true for a dis0003 return, while adding it from the combo
    // or opening its link passes false.
    if (mainform) {

       mainformsavevbox.setManaged(true);

       mainformsavevbox.setVisible(true);

       schedulesavevbox.setManaged(false);

       schedulesavevbox.setVisible(false);

    } else {

      mainformsavevbox.setManaged(false);

      mainformsavevbox.setVisible(false);

      schedulesavevbox.setManaged(true);

      schedulesavevbox.setVisible(true);

    }

  }

  /**
   * Shows the consolidated group notification; mainform has the same meaning as in the DIS0003
   * overload.
   */
  protected void displayScheduleE(final CGNFT0002 cgnft0002, boolean mainform) throws Exception {

    scheduleElement = cgnft0002;

    setUpLinks();

    schedulePlaceholder.getChildren().clear();

    TaxReturnCGNFT0002VBox taxReturnCGNFT0002VBox = new TaxReturnCGNFT0002VBox(this);

    taxReturnCGNFT0002VBox.initialize();

    taxReturnCGNFT0002VBox.setModel(cgnft0002);

    taxReturnCGNFT0002VBox.setBusinessDetails(business.getBusinessMasterFile());

    taxReturnCGNFT0002VBox.setProfileDetails(profileXBRL);

    schedulePlaceholder.getChildren().add(taxReturnCGNFT0002VBox);

    zalrotroSchedule = taxReturnCGNFT0002VBox;

    updateSchedule();

    // Set the business event items

    businesseventitemsvbox.setEventItemsModel(null);

    // Set the overall event items

    overalleventitemsvbox.setEventItemsModel(null);

    if (cgnft0002 != null) {

      EventItems eventItems = cgnft0002.getBusinessEventItems();

      if (eventItems != null)

        businesseventitemsvbox.setEventItemsModel(eventItems);

      eventItems = cgnft0002.getOverallEventItems();

      if (eventItems != null)

        overalleventitemsvbox.setEventItemsModel(eventItems);

    }

    // true comes from displayTaxReturnE for a cgnft0002 return; the combo and the link pass false.
    if (mainform) {

       mainformsavevbox.setManaged(true);

       mainformsavevbox.setVisible(true);

       schedulesavevbox.setManaged(false);

       schedulesavevbox.setVisible(false);

    } else {

      mainformsavevbox.setManaged(false);

      mainformsavevbox.setVisible(false);

      schedulesavevbox.setManaged(true);

      schedulesavevbox.setVisible(true);

    }

  } 

  /**
   * Shows a pre-2021 interposed entity election. Several may exist, and the instance given is the
   * one shown and compared in the links row.
   */
  protected void displayScheduleE(final IEE0003 iee0003, boolean mainform) throws Exception {

    scheduleElement = iee0003;

    setUpLinks();

    schedulePlaceholder.getChildren().clear();

    TaxReturnIEE0003VBox taxReturnIEE0003VBox = new TaxReturnIEE0003VBox(this);

    taxReturnIEE0003VBox.initialize();

    taxReturnIEE0003VBox.setModel(iee0003);

    taxReturnIEE0003VBox.setBusinessDetails(business.getBusinessMasterFile());

    taxReturnIEE0003VBox.setProfileDetails(profileXBRL);

    schedulePlaceholder.getChildren().add(taxReturnIEE0003VBox);

    zalrotroSchedule = taxReturnIEE0003VBox;

    updateSchedule();

    // Set the business event items

    businesseventitemsvbox.setEventItemsModel(null);

    // Set the overall event items

    overalleventitemsvbox.setEventItemsModel(null);

    if (iee0003 != null) {

      EventItems eventItems = iee0003.getBusinessEventItems();

      if (eventItems != null)

        businesseventitemsvbox.setEventItemsModel(eventItems);

      eventItems = iee0003.getOverallEventItems();

      if (eventItems != null)

        overalleventitemsvbox.setEventItemsModel(eventItems);

    }

    // true only when the election is itself the return being edited.
    if (mainform) {

       mainformsavevbox.setManaged(true);

       mainformsavevbox.setVisible(true);

       schedulesavevbox.setManaged(false);

       schedulesavevbox.setVisible(false);

    } else {

      mainformsavevbox.setManaged(false);

      mainformsavevbox.setVisible(false);

      schedulesavevbox.setManaged(true);

      schedulesavevbox.setVisible(true);

    }

  }

  /**
   * Shows a 2021-onward interposed entity election, with the same mainform rule.
   */
  protected void displayScheduleE(final IEE0004 iee0004, boolean mainform) throws Exception {

    scheduleElement = iee0004;

    setUpLinks();

    schedulePlaceholder.getChildren().clear();

    TaxReturnIEE0004VBox taxReturnIEE0004VBox = new TaxReturnIEE0004VBox(this);

    taxReturnIEE0004VBox.initialize();

    taxReturnIEE0004VBox.setModel(iee0004);

    taxReturnIEE0004VBox.setBusinessDetails(business.getBusinessMasterFile());

    taxReturnIEE0004VBox.setProfileDetails(profileXBRL);

    schedulePlaceholder.getChildren().add(taxReturnIEE0004VBox);

    zalrotroSchedule = taxReturnIEE0004VBox;

    updateSchedule();

    // Set the business event items

    businesseventitemsvbox.setEventItemsModel(null);

    // Set the overall event items

    overalleventitemsvbox.setEventItemsModel(null);

    if (iee0004 != null) {

      EventItems eventItems = iee0004.getBusinessEventItems();

      if (eventItems != null)

        businesseventitemsvbox.setEventItemsModel(eventItems);

      eventItems = iee0004.getOverallEventItems();

      if (eventItems != null)

        overalleventitemsvbox.setEventItemsModel(eventItems);

    }

    if (mainform) {

       mainformsavevbox.setManaged(true);

       mainformsavevbox.setVisible(true);

       schedulesavevbox.setManaged(false);

       schedulesavevbox.setVisible(false);

    } else {

      mainformsavevbox.setManaged(false);

      mainformsavevbox.setVisible(false);

      schedulesavevbox.setManaged(true);

      schedulesavevbox.setVisible(true);

    }

  }

  /**
   * Shows a pre-2021 family trust election; a standalone fter0002 return passes true.
   */
  protected void displayScheduleE(final FTER0002 fter0002, boolean mainform) throws Exception {

    scheduleElement = fter0002;

    setUpLinks();

    schedulePlaceholder.getChildren().clear();

    TaxReturnFTER0002VBox taxReturnFTER0002VBox = new TaxReturnFTER0002VBox(this);

    taxReturnFTER0002VBox.initialize();

    taxReturnFTER0002VBox.setModel(fter0002);

    taxReturnFTER0002VBox.setBusinessDetails(business.getBusinessMasterFile());

    taxReturnFTER0002VBox.setProfileDetails(profileXBRL);

    schedulePlaceholder.getChildren().add(taxReturnFTER0002VBox);

    zalrotroSchedule = taxReturnFTER0002VBox;

    updateSchedule();

    // Set the business event items

    businesseventitemsvbox.setEventItemsModel(null);

    // Set the overall event items

    overalleventitemsvbox.setEventItemsModel(null);

    if (fter0002 != null) {

      EventItems eventItems = fter0002.getBusinessEventItems();

      if (eventItems != null)

        businesseventitemsvbox.setEventItemsModel(eventItems);

      eventItems = fter0002.getOverallEventItems();

      if (eventItems != null)

        overalleventitemsvbox.setEventItemsModel(eventItems);

    }

    if (mainform) {

       mainformsavevbox.setManaged(true);

       mainformsavevbox.setVisible(true);

       schedulesavevbox.setManaged(false);

       schedulesavevbox.setVisible(false);

    } else {

      mainformsavevbox.setManaged(false);

      mainformsavevbox.setVisible(false);

      schedulesavevbox.setManaged(true);

      schedulesavevbox.setVisible(true);

    }

  } 

  /**
   * Shows a 2021-onward family trust election with the same save-control rule.
   */
  protected void displayScheduleE(final FTER0003 fter0003, boolean mainform) throws Exception {

    scheduleElement = fter0003;

    setUpLinks();

    schedulePlaceholder.getChildren().clear();

    TaxReturnFTER0003VBox taxReturnFTER0003VBox = new TaxReturnFTER0003VBox(this);

    taxReturnFTER0003VBox.initialize();

    taxReturnFTER0003VBox.setModel(fter0003);

    taxReturnFTER0003VBox.setBusinessDetails(business.getBusinessMasterFile());

    taxReturnFTER0003VBox.setProfileDetails(profileXBRL);

    schedulePlaceholder.getChildren().add(taxReturnFTER0003VBox);

    zalrotroSchedule = taxReturnFTER0003VBox;

    updateSchedule();

    // Set the business event items

    businesseventitemsvbox.setEventItemsModel(null);

    // Set the overall event items

    overalleventitemsvbox.setEventItemsModel(null);

    if (fter0003 != null) {

      EventItems eventItems = fter0003.getBusinessEventItems();

      if (eventItems != null)

        businesseventitemsvbox.setEventItemsModel(eventItems);

      eventItems = fter0003.getOverallEventItems();

      if (eventItems != null)

        overalleventitemsvbox.setEventItemsModel(eventItems);

    }

    if (mainform) {

       mainformsavevbox.setManaged(true);

       mainformsavevbox.setVisible(true);

       schedulesavevbox.setManaged(false);

       schedulesavevbox.setVisible(false);

    } else {

      mainformsavevbox.setManaged(false);

      mainformsavevbox.setVisible(false);

      schedulesavevbox.setManaged(true);

      schedulesavevbox.setVisible(true);

    }

  } 


  /**
   * Shows the capital gains schedule with the schedule save controls. Only the business event
   * panel is refilled; the overall panel stays cleared.
   */
  protected void displayScheduleE(final CGTS0006 cgts0006) throws Exception {

    scheduleElement = cgts0006;

    setUpLinks();

    schedulePlaceholder.getChildren().clear();

    TaxReturnCGTS0006VBox taxReturnCGTS0006VBox = new TaxReturnCGTS0006VBox(this);

    taxReturnCGTS0006VBox.initialize();

    taxReturnCGTS0006VBox.setModel(cgts0006);

    taxReturnCGTS0006VBox.setBusinessDetails(business.getBusinessMasterFile());

    taxReturnCGTS0006VBox.setProfileDetails(profileXBRL);

    schedulePlaceholder.getChildren().add(taxReturnCGTS0006VBox);

    updateSchedule();

    // Set the business event items

    businesseventitemsvbox.setEventItemsModel(null);

    // Set the overall event items

    overalleventitemsvbox.setEventItemsModel(null);

    if (cgts0006 != null) {

      EventItems eventItems = cgts0006.getBusinessEventItems();

      if (eventItems != null)

        businesseventitemsvbox.setEventItemsModel(eventItems);

    }

    // Attached schedules always show the schedule save controls, with no mainform flag.
    mainformsavevbox.setManaged(false);

    mainformsavevbox.setVisible(false);

    schedulesavevbox.setManaged(true);

    schedulesavevbox.setVisible(true);

  }

  /**
   * Shows the trust income schedule, following the same steps as the capital gains overload.
   */
  protected void displayScheduleE(final DISTBENTRT0001 distbentrt0001) throws Exception {

    scheduleElement = distbentrt0001;

    setUpLinks();

    schedulePlaceholder.getChildren().clear();

    TaxReturnDISTBENTRT0001VBox taxReturnDISTBENTRT0001VBox = new TaxReturnDISTBENTRT0001VBox(this);

    taxReturnDISTBENTRT0001VBox.initialize();

    taxReturnDISTBENTRT0001VBox.setModel(distbentrt0001);

    taxReturnDISTBENTRT0001VBox.setBusinessDetails(business.getBusinessMasterFile());

    taxReturnDISTBENTRT0001VBox.setProfileDetails(profileXBRL);

    schedulePlaceholder.getChildren().add(taxReturnDISTBENTRT0001VBox);

    updateSchedule();

    // Set the business event items

    businesseventitemsvbox.setEventItemsModel(null);

    // Set the overall event items

    overalleventitemsvbox.setEventItemsModel(null);

    if (distbentrt0001 != null) {

      EventItems eventItems = distbentrt0001.getBusinessEventItems();

      if (eventItems != null)

        businesseventitemsvbox.setEventItemsModel(eventItems);

    }

    mainformsavevbox.setManaged(false);

    mainformsavevbox.setVisible(false);

    schedulesavevbox.setManaged(true);

    schedulesavevbox.setVisible(true);

  }

  /**
   * Shows the multi-rental schedule; only business event items are loaded.
   */
  protected void displayScheduleE(final RNTLPRPTY0001 rntlprpty0001) throws Exception {

    scheduleElement = rntlprpty0001;

    setUpLinks();

    schedulePlaceholder.getChildren().clear();

    TaxReturnRNTLPRPTY0001VBox taxReturnRNTLPRPTY0001VBox = new TaxReturnRNTLPRPTY0001VBox(this);

    taxReturnRNTLPRPTY0001VBox.initialize();

    taxReturnRNTLPRPTY0001VBox.setModel(rntlprpty0001);

    taxReturnRNTLPRPTY0001VBox.setBusinessDetails(business.getBusinessMasterFile());

    taxReturnRNTLPRPTY0001VBox.setProfileDetails(profileXBRL);

    schedulePlaceholder.getChildren().add(taxReturnRNTLPRPTY0001VBox);

    updateSchedule();

    // Set the business event items

    businesseventitemsvbox.setEventItemsModel(null);

    // Set the overall event items

    overalleventitemsvbox.setEventItemsModel(null);

    if (rntlprpty0001 != null) {

      EventItems eventItems = rntlprpty0001.getBusinessEventItems();

      if (eventItems != null)

        businesseventitemsvbox.setEventItemsModel(eventItems);

    }

    mainformsavevbox.setManaged(false);

    mainformsavevbox.setVisible(false);

    schedulesavevbox.setManaged(true);

    schedulesavevbox.setVisible(true);

  }

  /**
   * Shows one rental schedule; there may be several, and this instance is the one compared in the
   * links row.
   */
  protected void displayScheduleE(final RS0002 rs0002) throws Exception {

    scheduleElement = rs0002;

    setUpLinks();

    schedulePlaceholder.getChildren().clear();

    TaxReturnRS0002VBox taxReturnRS0002VBox = new TaxReturnRS0002VBox(this);

    taxReturnRS0002VBox.initialize();

    taxReturnRS0002VBox.setModel(rs0002);

    taxReturnRS0002VBox.setBusinessDetails(business.getBusinessMasterFile());

    taxReturnRS0002VBox.setProfileDetails(profileXBRL);

    schedulePlaceholder.getChildren().add(taxReturnRS0002VBox);

    updateSchedule();

    // Set the business event items

    businesseventitemsvbox.setEventItemsModel(null);

    // Set the overall event items

    overalleventitemsvbox.setEventItemsModel(null);

    if (rs0002 != null) {

      EventItems eventItems = rs0002.getBusinessEventItems();

      if (eventItems != null)

        businesseventitemsvbox.setEventItemsModel(eventItems);

    }

    mainformsavevbox.setManaged(false);

    mainformsavevbox.setVisible(false);

    schedulesavevbox.setManaged(true);

    schedulesavevbox.setVisible(true);

  }

  /**
   * Shows one dividends and interest deductions schedule, an instance from a repeatable list.
   */
  protected void displayScheduleE(final DIDS0002 dids0002) throws Exception {

    scheduleElement = dids0002;

    setUpLinks();

    schedulePlaceholder.getChildren().clear();

    TaxReturnDIDS0002VBox taxReturnDIDS0002VBox = new TaxReturnDIDS0002VBox(this);

    taxReturnDIDS0002VBox.initialize();

    taxReturnDIDS0002VBox.setModel(dids0002);

    taxReturnDIDS0002VBox.setBusinessDetails(business.getBusinessMasterFile());

    taxReturnDIDS0002VBox.setProfileDetails(profileXBRL);

    schedulePlaceholder.getChildren().add(taxReturnDIDS0002VBox);

    updateSchedule();

    // Set the business event items

    businesseventitemsvbox.setEventItemsModel(null);

    // Set the overall event items

    overalleventitemsvbox.setEventItemsModel(null);

    if (dids0002 != null) {

      EventItems eventItems = dids0002.getBusinessEventItems();

      if (eventItems != null)

        businesseventitemsvbox.setEventItemsModel(eventItems);

    }

    mainformsavevbox.setManaged(false);

    mainformsavevbox.setVisible(false);

    schedulesavevbox.setManaged(true);

    schedulesavevbox.setVisible(true);

  }

  /**
   * Shows one pre-2023 non-resident foreign income schedule.
   */
  protected void displayScheduleE(final NRFI0002 nrfi0002) throws Exception {

    scheduleElement = nrfi0002;

    setUpLinks();

    schedulePlaceholder.getChildren().clear();

    TaxReturnNRFI0002VBox taxReturnNRFI0002VBox = new TaxReturnNRFI0002VBox(this);

    taxReturnNRFI0002VBox.initialize();

    taxReturnNRFI0002VBox.setModel(nrfi0002);

    taxReturnNRFI0002VBox.setBusinessDetails(business.getBusinessMasterFile());

    taxReturnNRFI0002VBox.setProfileDetails(profileXBRL);

    schedulePlaceholder.getChildren().add(taxReturnNRFI0002VBox);

    updateSchedule();

    // Set the business event items

    businesseventitemsvbox.setEventItemsModel(null);

    // Set the overall event items

    overalleventitemsvbox.setEventItemsModel(null);

    if (nrfi0002 != null) {

      EventItems eventItems = nrfi0002.getBusinessEventItems();

      if (eventItems != null)

        businesseventitemsvbox.setEventItemsModel(eventItems);

    }

    mainformsavevbox.setManaged(false);

    mainformsavevbox.setVisible(false);

    schedulesavevbox.setManaged(true);

    schedulesavevbox.setVisible(true);

  }

    /**
     * Shows one 2023 non-resident foreign income schedule with the attached-schedule layout.
     */
    protected void displayScheduleE(NRFI0002_2023 schedule) throws Exception {
        this.scheduleElement = schedule;

        // Setup the schedule links
        setUpLinks();

        // Build the content
        this.schedulePlaceholder.getChildren().clear();
        TaxReturnNRFI00022023VBox vbox = new TaxReturnNRFI00022023VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(this.business.getBusinessMasterFile());
        vbox.setProfileDetails(this.profileXBRL);
        this.schedulePlaceholder.getChildren().add(vbox);

        updateSchedule();

        this.businesseventitemsvbox.setEventItemsModel(null);
        this.overalleventitemsvbox.setEventItemsModel(null);

        // Attach the business event items
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                this.businesseventitemsvbox.setEventItemsModel(eventItems);
            }
        }

        // Control the save buttons
        this.mainformsavevbox.setManaged(false);
        this.mainformsavevbox.setVisible(false);
        this.schedulesavevbox.setManaged(true);
        this.schedulesavevbox.setVisible(true);
    }

    /**
     * Shows one NRFI0004 schedule, the version used from 2024.
     */
    protected void displayScheduleE(NRFI0004 schedule) throws Exception {
        this.scheduleElement = schedule;

        // Setup the schedule links
        setUpLinks();

        // Build the content
        this.schedulePlaceholder.getChildren().clear();
        TaxReturnNRFI0004VBox vbox = new TaxReturnNRFI0004VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(this.business.getBusinessMasterFile());
        vbox.setProfileDetails(this.profileXBRL);
        this.schedulePlaceholder.getChildren().add(vbox);

        updateSchedule();

        this.businesseventitemsvbox.setEventItemsModel(null);
        this.overalleventitemsvbox.setEventItemsModel(null);

        // Attach the business event items
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                this.businesseventitemsvbox.setEventItemsModel(eventItems);
            }
        }

        // Control the save buttons
        this.mainformsavevbox.setManaged(false);
        this.mainformsavevbox.setVisible(false);
        this.schedulesavevbox.setManaged(true);
        this.schedulesavevbox.setVisible(true);
    }

    /**
     * Shows the PAYG payment summary schedule with the attached-schedule layout.
     */
    protected void displayScheduleE(PSS0002 schedule) throws Exception {
        this.scheduleElement = schedule;

        // Setup the schedule links
        setUpLinks();

        // Build the content
        this.schedulePlaceholder.getChildren().clear();
        TaxReturnPSS0002VBox vbox = new TaxReturnPSS0002VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(this.business.getBusinessMasterFile());
        vbox.setProfileDetails(this.profileXBRL);
        this.schedulePlaceholder.getChildren().add(vbox);

        updateSchedule();

        this.businesseventitemsvbox.setEventItemsModel(null);
        this.overalleventitemsvbox.setEventItemsModel(null);

        // Attach the business event items
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                this.businesseventitemsvbox.setEventItemsModel(eventItems);
            }
        }

        // Control the save buttons
        this.mainformsavevbox.setManaged(false);
        this.mainformsavevbox.setVisible(false);
        this.schedulesavevbox.setManaged(true);
        this.schedulesavevbox.setVisible(true);
    }

    /**
     * Shows the work related expenses schedule.
     */
    protected void displayScheduleE(WRE0003 schedule) throws Exception {
        this.scheduleElement = schedule;

        // Setup the schedule links
        setUpLinks();

        // Build the content
        this.schedulePlaceholder.getChildren().clear();
        TaxReturnWRE0003VBox vbox = new TaxReturnWRE0003VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(this.business.getBusinessMasterFile());
        vbox.setProfileDetails(this.profileXBRL);
        this.schedulePlaceholder.getChildren().add(vbox);

        updateSchedule();

        this.businesseventitemsvbox.setEventItemsModel(null);
        this.overalleventitemsvbox.setEventItemsModel(null);

        // Attach the business event items
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                this.businesseventitemsvbox.setEventItemsModel(eventItems);
            }
        }

        // Control the save buttons
        this.mainformsavevbox.setManaged(false);
        this.mainformsavevbox.setVisible(false);
        this.schedulesavevbox.setManaged(true);
        this.schedulesavevbox.setVisible(true);
    }

    /**
     * Shows the IDS0006 international dealings schedule.
     */
    protected void displayScheduleE(IDS0006 schedule) throws Exception {
        this.scheduleElement = schedule;

        // Setup the schedule links
        setUpLinks();

        // Build the content
        this.schedulePlaceholder.getChildren().clear();
        TaxReturnIDS0006VBox vbox = new TaxReturnIDS0006VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(this.business.getBusinessMasterFile());
        vbox.setProfileDetails(this.profileXBRL);
        this.schedulePlaceholder.getChildren().add(vbox);

        updateSchedule();

        this.businesseventitemsvbox.setEventItemsModel(null);
        this.overalleventitemsvbox.setEventItemsModel(null);

        // Attach the business event items
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                this.businesseventitemsvbox.setEventItemsModel(eventItems);
            }
        }

        // Control the save buttons
        this.mainformsavevbox.setManaged(false);
        this.mainformsavevbox.setVisible(false);
        this.schedulesavevbox.setManaged(true);
        this.schedulesavevbox.setVisible(true);
    }

    /**
     * Shows the IDS0007 international dealings schedule.
     */
    protected void displayScheduleE(IDS0007 schedule) throws Exception {
        this.scheduleElement = schedule;

        // Setup the schedule links
        setUpLinks();

        // Build the content
        this.schedulePlaceholder.getChildren().clear();
        TaxReturnIDS0007VBox vbox = new TaxReturnIDS0007VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(this.business.getBusinessMasterFile());
        vbox.setProfileDetails(this.profileXBRL);
        this.schedulePlaceholder.getChildren().add(vbox);

        updateSchedule();

        this.businesseventitemsvbox.setEventItemsModel(null);
        this.overalleventitemsvbox.setEventItemsModel(null);

        // Attach the business event items
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                this.businesseventitemsvbox.setEventItemsModel(eventItems);
            }
        }

        // Control the save buttons
        this.mainformsavevbox.setManaged(false);
        this.mainformsavevbox.setVisible(false);
        this.schedulesavevbox.setManaged(true);
        this.schedulesavevbox.setVisible(true);
    }

    /**
     * Shows the IDS0008 international dealings schedule.
     */
    protected void displayScheduleE(IDS0008 schedule) throws Exception {
        this.scheduleElement = schedule;

        // Setup the schedule links
        setUpLinks();

        // Build the content
        this.schedulePlaceholder.getChildren().clear();
        TaxReturnIDS0008VBox vbox = new TaxReturnIDS0008VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(this.business.getBusinessMasterFile());
        vbox.setProfileDetails(this.profileXBRL);
        this.schedulePlaceholder.getChildren().add(vbox);

        updateSchedule();

        this.businesseventitemsvbox.setEventItemsModel(null);
        this.overalleventitemsvbox.setEventItemsModel(null);

        // Attach the business event items
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                this.businesseventitemsvbox.setEventItemsModel(eventItems);
            }
        }

        // Control the save buttons
        this.mainformsavevbox.setManaged(false);
        this.mainformsavevbox.setVisible(false);
        this.schedulesavevbox.setManaged(true);
        this.schedulesavevbox.setVisible(true);
    }

    /**
     * Shows the IDS0009 international dealings schedule.
     */
    protected void displayScheduleE(IDS0009 schedule) throws Exception {
        this.scheduleElement = schedule;

        // Setup the schedule links
        setUpLinks();

        // Build the content
        this.schedulePlaceholder.getChildren().clear();
        TaxReturnIDS0009VBox vbox = new TaxReturnIDS0009VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(this.business.getBusinessMasterFile());
        vbox.setProfileDetails(this.profileXBRL);
        this.schedulePlaceholder.getChildren().add(vbox);

        updateSchedule();

        this.businesseventitemsvbox.setEventItemsModel(null);
        this.overalleventitemsvbox.setEventItemsModel(null);

        // Attach the business event items
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                this.businesseventitemsvbox.setEventItemsModel(eventItems);
            }
        }

        // Control the save buttons
        this.mainformsavevbox.setManaged(false);
        this.mainformsavevbox.setVisible(false);
        this.schedulesavevbox.setManaged(true);
        this.schedulesavevbox.setVisible(true);
    }

    /**
     * Shows the IDS0010 international dealings schedule, used for 2022 and 2023.
     */
    protected void displayScheduleE(IDS0010 schedule) throws Exception {
        this.scheduleElement = schedule;

        // Setup the schedule links
        setUpLinks();

        // Build the content
        this.schedulePlaceholder.getChildren().clear();
        TaxReturnIDS0010VBox vbox = new TaxReturnIDS0010VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(this.business.getBusinessMasterFile());
        vbox.setProfileDetails(this.profileXBRL);
        this.schedulePlaceholder.getChildren().add(vbox);

        updateSchedule();

        this.businesseventitemsvbox.setEventItemsModel(null);
        this.overalleventitemsvbox.setEventItemsModel(null);

        // Attach the business event items
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                this.businesseventitemsvbox.setEventItemsModel(eventItems);
            }
        }

        // Control the save buttons
        this.mainformsavevbox.setManaged(false);
        this.mainformsavevbox.setVisible(false);
        this.schedulesavevbox.setManaged(true);
        this.schedulesavevbox.setVisible(true);
    }

    /**
     * Shows the IDS0011 international dealings schedule.
     */
    protected void displayScheduleE(IDS0011 schedule) throws Exception {
        this.scheduleElement = schedule;

        // Setup the schedule links
        setUpLinks();

        // Build the content
        this.schedulePlaceholder.getChildren().clear();
        TaxReturnIDS0011VBox vbox = new TaxReturnIDS0011VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(this.business.getBusinessMasterFile());
        vbox.setProfileDetails(this.profileXBRL);
        this.schedulePlaceholder.getChildren().add(vbox);

        updateSchedule();

        this.businesseventitemsvbox.setEventItemsModel(null);
        this.overalleventitemsvbox.setEventItemsModel(null);

        // Attach the business event items
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                this.businesseventitemsvbox.setEventItemsModel(eventItems);
            }
        }

        // Control the save buttons
        this.mainformsavevbox.setManaged(false);
        this.mainformsavevbox.setVisible(false);
        this.schedulesavevbox.setManaged(true);
        this.schedulesavevbox.setVisible(true);
    }

    /**
     * Shows the IDS0012 international dealings schedule.
     */
    protected void displayScheduleE(IDS0012 schedule) throws Exception {
        this.scheduleElement = schedule;

        // Setup the schedule links
        setUpLinks();

        // Build the content
        this.schedulePlaceholder.getChildren().clear();
        TaxReturnIDS0012VBox vbox = new TaxReturnIDS0012VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(this.business.getBusinessMasterFile());
        vbox.setProfileDetails(this.profileXBRL);
        this.schedulePlaceholder.getChildren().add(vbox);

        updateSchedule();

        this.businesseventitemsvbox.setEventItemsModel(null);
        this.overalleventitemsvbox.setEventItemsModel(null);

        // Attach the business event items
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                this.businesseventitemsvbox.setEventItemsModel(eventItems);
            }
        }

        // Control the save buttons
        this.mainformsavevbox.setManaged(false);
        this.mainformsavevbox.setVisible(false);
        this.schedulesavevbox.setManaged(true);
        this.schedulesavevbox.setVisible(true);
    }

    /**
     * Shows the LSSC0002 loss carry back schedule.
     */
    protected void displayScheduleE(LSSC0002 schedule) throws Exception {
        this.scheduleElement = schedule;

        // Setup the schedule links
        setUpLinks();

        // Build the content
        this.schedulePlaceholder.getChildren().clear();
        TaxReturnLSSC0002VBox vbox = new TaxReturnLSSC0002VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(this.business.getBusinessMasterFile());
        vbox.setProfileDetails(this.profileXBRL);
        this.schedulePlaceholder.getChildren().add(vbox);

        updateSchedule();

        this.businesseventitemsvbox.setEventItemsModel(null);
        this.overalleventitemsvbox.setEventItemsModel(null);

        // Attach the business event items
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                this.businesseventitemsvbox.setEventItemsModel(eventItems);
            }
        }

        // Control the save buttons
        this.mainformsavevbox.setManaged(false);
        this.mainformsavevbox.setVisible(false);
        this.schedulesavevbox.setManaged(true);
        this.schedulesavevbox.setVisible(true);
    }

    /**
     * Shows the LSSC0003 loss carry back schedule.
     */
    protected void displayScheduleE(LSSC0003 schedule) throws Exception {
        this.scheduleElement = schedule;

        // Setup the schedule links
        setUpLinks();

        // Build the content
        this.schedulePlaceholder.getChildren().clear();
        TaxReturnLSSC0003VBox vbox = new TaxReturnLSSC0003VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(this.business.getBusinessMasterFile());
        vbox.setProfileDetails(this.profileXBRL);
        this.schedulePlaceholder.getChildren().add(vbox);

        updateSchedule();

        this.businesseventitemsvbox.setEventItemsModel(null);
        this.overalleventitemsvbox.setEventItemsModel(null);

        // Attach the business event items
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                this.businesseventitemsvbox.setEventItemsModel(eventItems);
            }
        }

        // Control the save buttons
        this.mainformsavevbox.setManaged(false);
        this.mainformsavevbox.setVisible(false);
        this.schedulesavevbox.setManaged(true);
        this.schedulesavevbox.setVisible(true);
    }

    /**
     * Shows the consolidated groups losses schedule.
     */
    protected void displayScheduleE(CGLS0006 schedule) throws Exception {
        this.scheduleElement = schedule;

        // Setup the schedule links
        setUpLinks();

        // Build the content
        this.schedulePlaceholder.getChildren().clear();
        TaxReturnCGLS0006VBox vbox = new TaxReturnCGLS0006VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(this.business.getBusinessMasterFile());
        vbox.setProfileDetails(this.profileXBRL);
        this.schedulePlaceholder.getChildren().add(vbox);

        updateSchedule();

        this.businesseventitemsvbox.setEventItemsModel(null);
        this.overalleventitemsvbox.setEventItemsModel(null);

        // Attach the business event items
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                this.businesseventitemsvbox.setEventItemsModel(eventItems);
            }
        }

        // Control the save buttons
        this.mainformsavevbox.setManaged(false);
        this.mainformsavevbox.setVisible(false);
        this.schedulesavevbox.setManaged(true);
        this.schedulesavevbox.setVisible(true);
    }

    /**
     * Shows the losses schedule.
     */
    protected void displayScheduleE(LS0006 schedule) throws Exception {
        this.scheduleElement = schedule;

        // Setup the schedule links
        setUpLinks();

        // Build the content
        this.schedulePlaceholder.getChildren().clear();
        TaxReturnLS0006VBox vbox = new TaxReturnLS0006VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(this.business.getBusinessMasterFile());
        vbox.setProfileDetails(this.profileXBRL);
        this.schedulePlaceholder.getChildren().add(vbox);

        updateSchedule();

        this.businesseventitemsvbox.setEventItemsModel(null);
        this.overalleventitemsvbox.setEventItemsModel(null);

        // Attach the business event items
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                this.businesseventitemsvbox.setEventItemsModel(eventItems);
            }
        }

        // Control the save buttons
        this.mainformsavevbox.setManaged(false);
        this.mainformsavevbox.setVisible(false);
        this.schedulesavevbox.setManaged(true);
        this.schedulesavevbox.setVisible(true);
    }

    /**
     * Shows the RDTIS0003 research and development schedule.
     */
    protected void displayScheduleE(RDTIS0003 schedule) throws Exception {
        this.scheduleElement = schedule;

        // Setup the schedule links
        setUpLinks();

        // Build the content
        this.schedulePlaceholder.getChildren().clear();
        TaxReturnRDTIS0003VBox vbox = new TaxReturnRDTIS0003VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(this.business.getBusinessMasterFile());
        vbox.setProfileDetails(this.profileXBRL);
        this.schedulePlaceholder.getChildren().add(vbox);

        updateSchedule();

        this.businesseventitemsvbox.setEventItemsModel(null);
        this.overalleventitemsvbox.setEventItemsModel(null);

        // Attach the business event items
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                this.businesseventitemsvbox.setEventItemsModel(eventItems);
            }
        }

        // Control the save buttons
        this.mainformsavevbox.setManaged(false);
        this.mainformsavevbox.setVisible(false);
        this.schedulesavevbox.setManaged(true);
        this.schedulesavevbox.setVisible(true);
    }

    /**
     * Shows the RDTIS0004 research and development schedule.
     */
    protected void displayScheduleE(RDTIS0004 schedule) throws Exception {
        this.scheduleElement = schedule;

        // Setup the schedule links
        setUpLinks();

        // Build the content
        this.schedulePlaceholder.getChildren().clear();
        TaxReturnRDTIS0004VBox vbox = new TaxReturnRDTIS0004VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(this.business.getBusinessMasterFile());
        vbox.setProfileDetails(this.profileXBRL);
        this.schedulePlaceholder.getChildren().add(vbox);

        updateSchedule();

        this.businesseventitemsvbox.setEventItemsModel(null);
        this.overalleventitemsvbox.setEventItemsModel(null);

        // Attach the business event items
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                this.businesseventitemsvbox.setEventItemsModel(eventItems);
            }
        }

        // Control the save buttons
        this.mainformsavevbox.setManaged(false);
        this.mainformsavevbox.setVisible(false);
        this.schedulesavevbox.setManaged(true);
        this.schedulesavevbox.setVisible(true);
    }

    /**
     * Shows the RDTIS0005 research and development schedule.
     */
    protected void displayScheduleE(RDTIS0005 schedule) throws Exception {
        this.scheduleElement = schedule;

        // Setup the schedule links
        setUpLinks();

        // Build the content
        this.schedulePlaceholder.getChildren().clear();
        TaxReturnRDTIS0005VBox vbox = new TaxReturnRDTIS0005VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(this.business.getBusinessMasterFile());
        vbox.setProfileDetails(this.profileXBRL);
        this.schedulePlaceholder.getChildren().add(vbox);

        updateSchedule();

        this.businesseventitemsvbox.setEventItemsModel(null);
        this.overalleventitemsvbox.setEventItemsModel(null);

        // Attach the business event items
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                this.businesseventitemsvbox.setEventItemsModel(eventItems);
            }
        }

        // Control the save buttons
        this.mainformsavevbox.setManaged(false);
        this.mainformsavevbox.setVisible(false);
        this.schedulesavevbox.setManaged(true);
        this.schedulesavevbox.setVisible(true);
    }
    
	

	/**
	 * Shows the RDTIS0006 research and development schedule, shared by three company years.
	 */
	protected void displayScheduleE(RDTIS0006 schedule) throws Exception
	{
		scheduleElement = schedule;
		setUpLinks();
		schedulePlaceholder.getChildren().clear();
		TaxReturnRDTIS0006VBox vbox = new TaxReturnRDTIS0006VBox(this);
		vbox.initialize();
		vbox.setModel(schedule);
		vbox.setBusinessDetails(business.getBusinessMasterFile());
		vbox.setProfileDetails(profileXBRL);
		schedulePlaceholder.getChildren().add(vbox);
		updateSchedule();
		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);
		if(schedule!=null)
		{
			EventItems eventItems = schedule.getBusinessEventItems();
			if(eventItems!=null)
			{
		    	businesseventitemsvbox.setEventItemsModel(eventItems);
			}
		
		  
		}
		mainformsavevbox.setManaged(false);
		mainformsavevbox.setVisible(false);
		schedulesavevbox.setManaged(true);
		schedulesavevbox.setVisible(true);
	}

	/**
	 * Shows the deductions schedule in the view version that matches the individual return's year.
	 */
	protected void displayScheduleE(DDCTNS0001 schedule) throws Exception
	{
		scheduleElement = schedule;
		setUpLinks();
		schedulePlaceholder.getChildren().clear();
		TaxReturnDDCTNS0001VBox vbox;
		// Mapping: iitr0012 uses the 2025 view, iitr0011 the 2024 view, iitr0010 the 2023 view,
		// iitr0008 and iitr0009 the 2021 view, and iitr0006 and iitr0007 the base view.
		if (taxReturnType!=null && taxReturnType.equals("iitr0012"))
		{
			vbox = new TaxReturnDDCTNS0001_2025VBox(this);
		}
		else if (taxReturnType!=null && taxReturnType.equals("iitr0011"))
		{
			vbox = new TaxReturnDDCTNS0001_2024VBox(this);
		}
		else if (taxReturnType!=null && taxReturnType.equals("iitr0010"))
		{
			vbox = new TaxReturnDDCTNS0001_2023VBox(this);
		}
		else if (taxReturnType!=null && (taxReturnType.equals("iitr0008") || (taxReturnType.equals("iitr0009"))))
		{
			vbox = new TaxReturnDDCTNS0001_2021VBox(this);
		}
		else if (taxReturnType != null && (taxReturnType.equals("iitr0006") || (taxReturnType.equals("iitr0007"))))
		{
			vbox = new TaxReturnDDCTNS0001VBox(this);
		}
		else
		{
			// Any other type throws after scheduleElement was set, the links rebuilt and the
			// placeholder cleared, so the page shows no form until another is displayed.
			throw new Exception("Unknown tax return type cannot add deductions schedule");
		}
		// The chosen version is used through the base view type for the common setup.
		vbox.initialize();
		vbox.setModel(schedule);
		vbox.setBusinessDetails(business.getBusinessMasterFile());
		vbox.setProfileDetails(profileXBRL);
		schedulePlaceholder.getChildren().add(vbox);
		updateSchedule();
		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);
		if(schedule!=null)
		{
			EventItems eventItems = schedule.getBusinessEventItems();
			if(eventItems!=null)
			{
		    	businesseventitemsvbox.setEventItemsModel(eventItems);
			}
		}
		mainformsavevbox.setManaged(false);
		mainformsavevbox.setVisible(false);
		schedulesavevbox.setManaged(true);
		schedulesavevbox.setVisible(true);
	}

	
	/**
	 * Shows the 2020 income schedule.
	 */
	protected void displayScheduleE(INCDTLS0001 schedule) throws Exception
	{
		scheduleElement = schedule;
		setUpLinks();
		schedulePlaceholder.getChildren().clear();
		TaxReturnINCDTLS0001VBox vbox = new TaxReturnINCDTLS0001VBox(this);
		vbox.initialize();
		vbox.setModel(schedule);
		vbox.setBusinessDetails(business.getBusinessMasterFile());
		vbox.setProfileDetails(profileXBRL);
		schedulePlaceholder.getChildren().add(vbox);
		updateSchedule();
		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);
		if(schedule!=null)
		{
			EventItems eventItems = schedule.getBusinessEventItems();
			if(eventItems!=null)
			{
		    	businesseventitemsvbox.setEventItemsModel(eventItems);
			}
		  
		}
		mainformsavevbox.setManaged(false);
		mainformsavevbox.setVisible(false);
		schedulesavevbox.setManaged(true);
		schedulesavevbox.setVisible(true);
	}
	
	/**
	 * Shows the 2021 income schedule.
	 */
	protected void displayScheduleE(INCDTLS0002 schedule) throws Exception
	{
		scheduleElement = schedule;
		setUpLinks();
		schedulePlaceholder.getChildren().clear();
		TaxReturnINCDTLS0002VBox vbox = new TaxReturnINCDTLS0002VBox(this);
		vbox.initialize();
		vbox.setModel(schedule);
		vbox.setBusinessDetails(business.getBusinessMasterFile());
		vbox.setProfileDetails(profileXBRL);
		schedulePlaceholder.getChildren().add(vbox);
		updateSchedule();
		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);
		if(schedule!=null)
		{
			EventItems eventItems = schedule.getBusinessEventItems();
			if(eventItems!=null)
			{
		    	businesseventitemsvbox.setEventItemsModel(eventItems);
			}
		  
		}
		mainformsavevbox.setManaged(false);
		mainformsavevbox.setVisible(false);
		schedulesavevbox.setManaged(true);
		schedulesavevbox.setVisible(true);
	}
	/**
	 * Shows the 2022 income schedule; the event panels are not cleared first here.
	 */
	protected void displayScheduleE(INCDTLS0003 schedule) throws Exception
	{
		scheduleElement = schedule;
		setUpLinks();
		schedulePlaceholder.getChildren().clear();
		TaxReturnINCDTLS0003VBox vbox = new TaxReturnINCDTLS0003VBox(this);
		vbox.initialize();
		vbox.setModel(schedule);
		vbox.setBusinessDetails(business.getBusinessMasterFile());
		vbox.setProfileDetails(profileXBRL);
		schedulePlaceholder.getChildren().add(vbox);
		updateSchedule();
		if(schedule!=null)
		{
			EventItems eventItems = schedule.getBusinessEventItems();
			if(eventItems!=null)
			{
		    	businesseventitemsvbox.setEventItemsModel(eventItems);
			}
		  
		}
		mainformsavevbox.setManaged(false);
		mainformsavevbox.setVisible(false);
		schedulesavevbox.setManaged(true);
		schedulesavevbox.setVisible(true);
	}
	
	/**
	 * Shows the 2023 income schedule, also without first clearing the event panels.
	 */
	protected void displayScheduleE(INCDTLS0004 schedule) throws Exception
	{
		scheduleElement = schedule;
		setUpLinks();
		schedulePlaceholder.getChildren().clear();
		TaxReturnINCDTLS0004VBox vbox = new TaxReturnINCDTLS0004VBox(this);
		vbox.initialize();
		vbox.setModel(schedule);
		vbox.setBusinessDetails(business.getBusinessMasterFile());
		vbox.setProfileDetails(profileXBRL);
		schedulePlaceholder.getChildren().add(vbox);
		updateSchedule();
		if(schedule!=null)
		{
			EventItems eventItems = schedule.getBusinessEventItems();
			if(eventItems!=null)
			{
		    	businesseventitemsvbox.setEventItemsModel(eventItems);
			}
		  
		}
		mainformsavevbox.setManaged(false);
		mainformsavevbox.setVisible(false);
		schedulesavevbox.setManaged(true);
		schedulesavevbox.setVisible(true);
	}
	
	/**
	 * Shows the 2024 income schedule.
	 */
	protected void displayScheduleE(INCDTLS0005 schedule) throws Exception
	{
		scheduleElement = schedule;
		setUpLinks();
		schedulePlaceholder.getChildren().clear();
		TaxReturnINCDTLS0005VBox vbox = new TaxReturnINCDTLS0005VBox(this);
		vbox.initialize();
		vbox.setModel(schedule);
		vbox.setBusinessDetails(business.getBusinessMasterFile());
		vbox.setProfileDetails(profileXBRL);
		schedulePlaceholder.getChildren().add(vbox);
		updateSchedule();
		if(schedule!=null)
		{
			EventItems eventItems = schedule.getBusinessEventItems();
			if(eventItems!=null)
			{
		    	businesseventitemsvbox.setEventItemsModel(eventItems);
			}
		  
		}
		mainformsavevbox.setManaged(false);
		mainformsavevbox.setVisible(false);
		schedulesavevbox.setManaged(true);
		schedulesavevbox.setVisible(true);
	}
	
	
	/**
	 * Shows the 2025 income schedule.
	 */
	protected void displayScheduleE(INCDTLS0006 schedule) throws Exception
	{
		scheduleElement = schedule;
		setUpLinks();
		schedulePlaceholder.getChildren().clear();
		TaxReturnINCDTLS0006VBox vbox = new TaxReturnINCDTLS0006VBox(this);
		vbox.initialize();
		vbox.setModel(schedule);
		vbox.setBusinessDetails(business.getBusinessMasterFile());
		vbox.setProfileDetails(profileXBRL);
		schedulePlaceholder.getChildren().add(vbox);
		updateSchedule();
		if(schedule!=null)
		{
			EventItems eventItems = schedule.getBusinessEventItems();
			if(eventItems!=null)
			{
		    	businesseventitemsvbox.setEventItemsModel(eventItems);
			}
		  
		}
		mainformsavevbox.setManaged(false);
		mainformsavevbox.setVisible(false);
		schedulesavevbox.setManaged(true);
		schedulesavevbox.setVisible(true);
	}
	/**
	 * Shows the reportable tax position schedule.
	 */
	protected void displayScheduleE(RPTTAXPOS0001 schedule) throws Exception
	{
		scheduleElement = schedule;
		setUpLinks();
		schedulePlaceholder.getChildren().clear();
		TaxReturnRPTTAXPOS0001VBox vbox = new TaxReturnRPTTAXPOS0001VBox(this);
		vbox.initialize();
		vbox.setModel(schedule);
		vbox.setBusinessDetails(business.getBusinessMasterFile());
		vbox.setProfileDetails(profileXBRL);
		schedulePlaceholder.getChildren().add(vbox);
		updateSchedule();
		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);
		if(schedule!=null)
		{
			EventItems eventItems = schedule.getBusinessEventItems();
			if(eventItems!=null)
			{
		    	businesseventitemsvbox.setEventItemsModel(eventItems);
			}
		  
		}
		mainformsavevbox.setManaged(false);
		mainformsavevbox.setVisible(false);
		schedulesavevbox.setManaged(true);
		schedulesavevbox.setVisible(true);
	}
		
	/**
	 * Redraws the page for the current return: header, the main form named by taxReturnType,
	 * credential list and save controls. getOrAdd creates the main form when missing, so a new
	 * return shows an empty one. An unknown type shows no form but still does the rest. A return
	 * mid prelodge or lodge is reloaded and redrawn after 20 seconds.
	 */
	protected void displayTaxReturnE() throws Exception
	{
		// Clears the update message line first.
		handleUpdate((String)null);
		
		// display the heading data
		displayTaxReturnHeader();

		
		// display the appropriate tax return data based on taxReturnType
		if(taxReturnType.equals("ctr0009"))
		{
			// Some calls cast the result so the intended typed overload runs.
			displayScheduleE((CTR0009)taxReturn.getOrAddCTR0009());
		}
		else if(taxReturnType.equals("ctr0010"))
		{
			displayScheduleE(taxReturn.getOrAddCTR0010());
		}
		else if(taxReturnType.equals("ctr0011"))
		{
			displayScheduleE(taxReturn.getOrAddCTR0011());
		}
		else if(taxReturnType.equals("ctr0012"))
		{
			displayScheduleE(taxReturn.getOrAddCTR0012());
		}
		else if(taxReturnType.equals("ctr0013"))
		{
			displayScheduleE(taxReturn.getOrAddCTR0013());
		}
		else if(taxReturnType.equals("ctr0014"))
		{
			displayScheduleE(taxReturn.getOrAddCTR0014());
		}
		else if(taxReturnType.equals("ctr0015"))
		{
			displayScheduleE(taxReturn.getOrAddCTR0015());
		}
		else if(taxReturnType.equals("ctr0016"))
		{
			displayScheduleE(taxReturn.getOrAddCTR0016());
		}
		else if(taxReturnType.equals("iitr0005"))
		{
				// Individual returns open through the IITR overloads, which also attach their
				// child schedules when the return is not lodged.
				displayScheduleE(taxReturn.getOrAddIITR0005());
		}
		else if(taxReturnType.equals("iitr0006"))
		{
				displayScheduleE(taxReturn.getOrAddIITR0006());
		}
		else if(taxReturnType.equals("iitr0007"))
		{
				displayScheduleE(taxReturn.getOrAddIITR0007());
		}
		else if(taxReturnType.equals("iitr0008"))
		{
				displayScheduleE(taxReturn.getOrAddIITR0008());
		}
		else if(taxReturnType.equals("iitr0009"))
		{
				displayScheduleE((IITR0009)taxReturn.getOrAddIITR0009());
		}
		else if(taxReturnType.equals("iitr0010"))
		{
				displayScheduleE(taxReturn.getOrAddIITR0010());
		}
		else if(taxReturnType.equals("iitr0011"))
		{
				displayScheduleE(taxReturn.getOrAddIITR0011());
		}
		else if(taxReturnType.equals("iitr0012"))
		{
			displayScheduleE(taxReturn.getOrAddIITR0012());
		}
		else if(taxReturnType.equals("ptr0007"))
		{
				// Both partnership codes open the same PTR0007 form; the year difference only
				// shows in labels, headings and the service.
				displayScheduleE((PTR0007)taxReturn.getOrAddPTR0007());
		}
		else if(taxReturnType.equals("ptr0007_2019"))
		{
				displayScheduleE((PTR0007)taxReturn.getOrAddPTR0007());
		}
		else if(taxReturnType.equals("ptr0008"))
		{
				displayScheduleE(taxReturn.getOrAddPTR0008());
		}
		else if(taxReturnType.equals("ptr0009"))
		{
				displayScheduleE(taxReturn.getOrAddPTR0009());
		}
		else if(taxReturnType.equals("ptr0010"))
		{
				displayScheduleE(taxReturn.getOrAddPTR0010());
		}
		else if(taxReturnType.equals("ptr0011"))
		{
				displayScheduleE(taxReturn.getOrAddPTR0011());
		}
		else if(taxReturnType.equals("ptr0012"))
		{
				displayScheduleE(taxReturn.getOrAddPTR0012());
		}
		else if(taxReturnType.equals("ptr0013"))
		{
				displayScheduleE(taxReturn.getOrAddPTR0013());
		}
		else if(taxReturnType.equals("trt0007"))
		{
				// Both trust codes open the same TRT0007 form.
				displayScheduleE(taxReturn.getOrAddTRT0007());
		}
		else if(taxReturnType.equals("trt0007_2019"))
		{
				displayScheduleE(taxReturn.getOrAddTRT0007());
		}
		else if(taxReturnType.equals("trt0008"))
		{
				displayScheduleE(taxReturn.getOrAddTRT0008());
		}
		else if(taxReturnType.equals("trt0009"))
		{
				displayScheduleE((TRT0009)taxReturn.getOrAddTRT0009());
		}
		else if(taxReturnType.equals("trt0010"))
		{
				displayScheduleE(taxReturn.getOrAddTRT0010());
		}
		else if(taxReturnType.equals("trt0011"))
		{
				displayScheduleE(taxReturn.getOrAddTRT0011());
		}
		else if(taxReturnType.equals("trt0012"))
		{
				displayScheduleE((TRT0012)taxReturn.getOrAddTRT0012());
		}
		else if(taxReturnType.equals("trt0013"))
		{
				displayScheduleE(taxReturn.getOrAddTRT0013());
		}
		else if(taxReturnType.equals("smsf0008"))
		{
				displayScheduleE((SMSF0008)taxReturn.getOrAddSMSF0008());
		}
		else if(taxReturnType.equals("smsf0009"))
		{
				displayScheduleE(taxReturn.getOrAddSMSF0009());
		}
		else if(taxReturnType.equals("smsf0010"))
		{
				displayScheduleE(taxReturn.getOrAddSMSF0010());
		}
		else if(taxReturnType.equals("smsf0011"))
		{
				// Both SMSF0011 codes open the same form.
				displayScheduleE(taxReturn.getOrAddSMSF0011());
		}
		else if(taxReturnType.equals("smsf0011_2022"))
		{
				displayScheduleE(taxReturn.getOrAddSMSF0011());
		}
		else if(taxReturnType.equals("smsf0012"))
		{
				displayScheduleE(taxReturn.getOrAddSMSF0012());
		}
		else if(taxReturnType.equals("smsf0013"))
		{
				displayScheduleE(taxReturn.getOrAddSMSF0013());
		}
		else if(taxReturnType.equals("smsf0014"))
		{
				displayScheduleE(taxReturn.getOrAddSMSF0014());
		}
		else if(taxReturnType.equals("dis0003"))
		{
				// Standalone returns pass true, so their main save controls show.
				displayScheduleE(taxReturn.getOrAddDIS0003(),true);
		}
		else if(taxReturnType.equals("cgnft0002"))
		{
				displayScheduleE(taxReturn.getOrAddCGNFT0002(),true);
		}
		else if(taxReturnType.equals("iee0003"))
		{
				displayScheduleE(taxReturn.getOrAddIEE0003(),true);
		}
		else if(taxReturnType.equals("iee0004"))
		{
			displayScheduleE(taxReturn.getOrAddIEE0004(),true);
		}
		else if(taxReturnType.equals("fter0002"))
		{
				displayScheduleE(taxReturn.getOrAddFTER0002(),true);
		}
		else if(taxReturnType.equals("fter0003"))
		{
				displayScheduleE(taxReturn.getOrAddFTER0003(),true);
		}
		

		// The credential list is reloaded on every redraw.
		List<ZalrotroElement> al = sceneController.getAUSKeyCredentialList();
		ObservableList ol = FXCollections.observableArrayList(al);
		ausKeyCombo.setItems(ol);

		// test for prelodge/lodge in progress - if so refresh after a short delay
		if(taxReturnXBRL!=null)
		{
			Business b = taxReturnXBRL.getBusiness();
			if(b!=null)
			{
				TaxReturn t = b.getTaxReturn(0);
				if(t!=null)
				{
					String status = t.getTaxReturnStatus();
					if(status != null && (status.equals("prelodge_in_progress") || status.equals("lodge_in_progress")))
					{
						
						if(status.equals("prelodge_in_progress"))
						{
							// The message names the in-progress step so the user knows a reload is
							// coming.
							handleUpdate("Validation in progress this page will reload in 20 seconds");
						}
						else
						{
							handleUpdate("Lodge in progress this page will reload in 20 seconds");
						}
						
						// wait 20 seconds off the FX thread, then reload on the FX thread
						new Thread(() ->
						{
							try
							{
							// Sleeps on the background thread, so the page stays usable during the
							// wait; the reload itself then runs on the FX thread.
							Thread.sleep(20000);
							Platform.runLater(() ->
							{
								try
								{
									// reload the tax return
									if(taxReturnXBRL!=null)
									{
										Business recheckb = taxReturnXBRL.getBusiness();
										if(recheckb!=null)
										{
											TaxReturn recheckt = recheckb.getTaxReturn(0);
											if(recheckt!=null)
											{
												String recheckstatus = recheckt.getTaxReturnStatus();
												// Checks the in-memory status again, so nothing is
												// fetched if it changed during the wait.
												if(recheckstatus != null && (recheckstatus.equals("prelodge_in_progress") || recheckstatus.equals("lodge_in_progress")))
												{
												
													String taxReturnNumber = recheckt.getTaxReturnNumber();
													String taxReturnType = recheckt.getTaxReturnType();
													if(taxReturnNumber != null && !taxReturnNumber.isEmpty() && taxReturnType != null && !taxReturnType.isEmpty())
													{
														ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
														// Refetches by number with index 0, then redraws. A
														// status still in progress starts another 20-second
														// wait inside that redraw, so polling repeats until
														// the status changes.
														loadTaxReturn(zalrotroAPI.getTaxReturn(taxReturnNumber),taxReturnType,0);
														// redisplay the tax return
														displayTaxReturnE();
														if(taxReturnXBRL!=null)
														{
															Business recheckb2 = taxReturnXBRL.getBusiness();
															if(recheckb2!=null)
															{
																TaxReturn recheckt2 = recheckb2.getTaxReturn(0);
																if(recheckt2!=null)
																{
																	String recheckstatus2 = recheckt2.getTaxReturnStatus();
																	// Final statuses give a success message; any other
																	// status stays silent.
																	if(recheckstatus2 != null && recheckstatus2.equals("prelodge_complete"))
																	{
																		handleSuccess("Validation successful, review warning messages (if any)");
																	}
																	else if(recheckstatus2 != null && recheckstatus2.equals("lodge_complete"))
																	{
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
								}
								catch(Exception e1)
								{
									handleError(e1);
								}
								
							});
							}
							catch(Exception e)
							{
							    // A failure of the waiting thread itself is reported on the FX
							    // thread.
							    Platform.runLater(() -> {
							       	handleError(e);
							  
							    }); // report the error on the FX thread
							}
							
						}).start();
					}
				}
			}
		}
		
		
		// The main save controls are forced visible last, whatever the overload above chose.
		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);
		schedulesavevbox.setVisible(false);
		businesseventitemsvbox.show_detail_no_focus();
	}


    /**
     * Park the current schedule and save the tax return, unless it is already lodged
     * @throws Exception
     */
    protected void saveTaxReturnE() throws Exception {
        // A missing API object means no file is open.
        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
        if (zalrotroAPI == null) {
            throw new Exception("Error, file not opened");
        }

        // check if lodged we cannot modify
        if (taxReturnXBRL != null) {
            Business b = taxReturnXBRL.getBusiness();
            if (b != null) {
                TaxReturn t = b.getTaxReturn(0);
                if (t != null) {
                    String status = t.getTaxReturnStatus();
                    // A lodged return is refused before anything is parked or changed.
                    if (status != null && status.equals("lodge_complete")) {
                        throw new Exception("Error, tax return is lodged you cannot modify it");
                    }
                }
            }
        }

        // park the current schedule
        parkSchedule();
        // save the tax return
        taxReturn.setTaxReturnCertAlias(ausKeyCombo.getZalrotroElementValue());
        // Saving always resets the status to created, so an earlier prelodge result no longer
        // stands.
        taxReturn.setTaxReturnStatus("created");
        taxReturn.setTaxReturnDateTime();
        taxReturn.setYear(year.getZalrotroElementValue());
        taxReturn.setStartDate(startDate.getZalrotroElementValue());
        taxReturn.setEndDate(endDate.getZalrotroElementValue());

        // The reply is checked and only its number is used; taxReturnXBRL stays the loaded
        // document rather than being replaced by the reply.
        ZalrotroTrnXBRL resultXBRL = zalrotroAPI.saveTaxReturn(taxReturnXBRL);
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
        // A new return gets its number here after its first save.
        taxReturnNumberLabel.setText(taxReturnNumber);

        handleSuccess("Saved");
    }

    /**
     * Save the tax return, reporting any error
     */
    @FXML
    public void saveTaxReturn() {
        try {
            saveTaxReturnE();
        } catch (Exception e) {
            handleError(e);
        }
    }  

    /**
     * Delete the current schedule from the tax return, save it and redisplay
     */
    @FXML
    public void deleteThisSchedule() {
        try {
            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
            if (zalrotroAPI == null) {
                throw new Exception("Error, file not opened");
            }
            if (taxReturn == null) {
                throw new Exception("Error, tax return not yet created, cannot delete");
            }
            // scheduleElement is what gets removed; when the main form is shown, that is the main
            // form.
            if (scheduleElement == null) {
                throw new Exception("Error, schedule not yet created, cannot delete");
            }

            // check if lodged we cannot modify
            if (taxReturnXBRL != null) {
                Business b = taxReturnXBRL.getBusiness();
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

            // park the current schedule
            parkSchedule();
            // save the tax return
            taxReturn.setTaxReturnCertAlias(ausKeyCombo.getZalrotroElementValue());
            // As with a save, the status returns to created before the delete is saved.
            taxReturn.setTaxReturnStatus("created");
            taxReturn.setTaxReturnDateTime();
            taxReturn.setYear(year.getZalrotroElementValue());
            taxReturn.setStartDate(startDate.getZalrotroElementValue());
            taxReturn.setEndDate(endDate.getZalrotroElementValue());

            // delete the schedule, then save the result, then reload to display
            taxReturn.deleteSchedule(scheduleElement);

            // Unlike saveTaxReturnE, the reply here becomes the loaded document below.
            ZalrotroTrnXBRL resultXBRL = zalrotroAPI.saveTaxReturn(taxReturnXBRL);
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

            // now reload the edit page to the first schedule
            this.loadTaxReturn(resultXBRL, this.taxReturnType, -1);
            // Reloading from the reply with index -1, then redrawing, brings the page back to the
            // main form.
            displayTaxReturnE();
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Deletes the whole return on the server by its number, then returns to the list. A return
     * never saved has no number and cannot be deleted, and a lodged one is refused. The lock
     * timeout restarts whatever the outcome.
     */
    @FXML
    public void deleteTaxReturn() {
        try {
            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
            if (zalrotroAPI == null) {
                throw new Exception("Error, file not opened");
            }
            if (taxReturn == null) {
                throw new Exception("Error, tax return not yet created, cannot delete");
            }
            String taxReturnNumber = taxReturn.getTaxReturnNumber();
            if (taxReturnNumber == null || taxReturnNumber.isEmpty()) {
                throw new Exception("Error, tax return number not set, cannot delete");
            }
            
            // check if lodged we cannot modify
            if (taxReturnXBRL != null) {
                Business b = taxReturnXBRL.getBusiness();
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

            zalrotroAPI.deleteTaxReturn(taxReturnNumber);
            // The page is left only after the server call returned without error.
            this.gotoTaxReturnList();
        } catch (Exception e) {
            handleError(e);
        }
        if (sceneController != null) {
            try {
                sceneController.restartLockTimeout();
            } catch (Exception e) {}
        }
    }  


    // ErrorDisplay
    @Override
    public void displayError(String error) {
        // Sends the interface's error callback to the page's error display.
        handleError(error);
    }  

    /**
     * Runs prelodge validation or lodgement for the action prelodge or lodge; testOnly goes to the
     * API. Both buttons are disabled for the run. lodge_complete and in-progress statuses are
     * refused up front. The form is parked without event items, the status set to in progress,
     * then local validation runs; a failure saves and redraws instead of lodging. After an
     * exception the earlier status is restored unless it became lodge_complete.
     */
    public void prelodgeLodgeTaxReturn(String action, String initialMessage, boolean testOnly) {
        lodgeButton.disableProperty().set(true);
        prelodgeButton.disableProperty().set(true);

        // Status before the attempt, used by the catch block to roll back.
        String status = null;
        if (taxReturn != null) {
            status = taxReturn.getTaxReturnStatus();
        }
        if (status != null && status.equals("lodge_complete")) {
            handleError("Error, the document has been lodged you cannot relodge it");
            lodgeButton.disableProperty().set(false);
            prelodgeButton.disableProperty().set(false);

            return;
        }
        if (status != null && (status.equals("prelodge_in_progress") || status.equals("lodge_in_progress"))) {
            handleError("Error, lodge or prelodge is in progress please wait");
            lodgeButton.disableProperty().set(false);
            prelodgeButton.disableProperty().set(false);

            return;
        }

        // Shows the starting message in the error area before the run begins.
        handleError(initialMessage);
        if (taxReturn != null) {
            // Old event messages are removed before this run adds its own.
            taxReturn.removeEventMessages();
        }

        try {
            String credentialId = ausKeyCombo.getZalrotroElementValue();

            // clear the password if set
            String password = this.password.getText();
            // The field is emptied right after reading, before any call that could fail, so the
            // password does not stay on screen.
            this.password.setText(null);

            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();

            Profile p = sceneController.getFASIdentityProfile();
            if (p == null) {
                throw new Exception("Error, cannot load profile");
            }
            AgentDetails ad = p.getAgentDetails();
            // Agents pay with their own invoice reference; a business uses the reference from its
            // master file.
            String licenseFeeIdentifier = null;
            if (ad != null) {
                licenseFeeIdentifier = ad.getAgentInvoiceReference();
            } else {
                // is business
                licenseFeeIdentifier = zalrotroAPI.getBusinessMasterFile().getBusinessInvoiceReference();
            }

            // Log file names become null unless log_sbr_lodgements is exactly true, which turns
            // the lodgement logs off.
            String log_sbr_lodgements = sceneController.getConfigValue("log_sbr_lodgements", "false");
            ZalrotroElement ge = scheduleElement;
            // use the tax return number in the log file names, or "new" if not yet numbered
            String identifier = "new";
            if (taxReturn != null) {
                identifier = taxReturn.getTaxReturnNumber();
                if (identifier == null || identifier.isEmpty()) {
                    identifier = "new";
                }
            }

            // Example: return 123 lodged with logging on gives TaxReturn_123_sts.log and
            // TaxReturn_123_lodge.log; a return without a number uses new in their place.
            String stslogFileName = "TaxReturn_"+identifier+"_sts.log";
            String logFileName = "TaxReturn_"+identifier+"_prelodge.log";

            if (action != null && action.equals("lodge")) {
                logFileName = "TaxReturn_"+identifier+"_lodge.log";
            }
            if (log_sbr_lodgements == null || !log_sbr_lodgements.equals("true")) {
                stslogFileName = null;
                logFileName = null;
            }

            // park the current schedule
            parkSchedule(false);
            // The checks below run only when the document has a business with a first return;
            // otherwise the lodge call still goes ahead.
            if (taxReturnXBRL != null) {
                Business b = taxReturnXBRL.getBusiness();
                if (b != null) {
                    TaxReturn t = b.getTaxReturn(0);
                    if (t != null) {

                        // The business ABN is checked only when no agent ABN is present, that is
                        // for self lodgement.
                        String agentABN = t.getAnyAgentIdentifiersAustralianBusinessNumberIdentifier();
                        if (agentABN == null || agentABN.isEmpty()) {
                            String abn = t.getAnyIdentifiersAustralianBusinessNumberIdentifier();
                            if (abn != null && !abn.isEmpty()) {
                                // ZalrotroLabelABN.checkABN must accept the number before the
                                // remote verification is tried.
                                if (!ZalrotroLabelABN.checkABN(abn)) {
                                    throw new Exception("Error, business ABN is invalid");
                                }
                                // try to verify the ABN
                                try {
                                    String signedABN = sceneController.getSignedVerifiedABNString(abn);
                                    if (signedABN == null || signedABN.isEmpty()) {
                                        throw new Exception("Error, business ABN is invalid");
                                    }

                                    // the second ':' separated field holds the ABN status
                                    String[] parts = signedABN.split(":");
                                    if (parts != null && parts.length > 1) {
                                        if (!parts[1].equals("Active")) {
                                            throw new Exception("Error, business ABN is not Active");
                                        }
                                    }
                                } catch (Exception e) {
                                    // Any failure in the checks or the verification is rethrown to
                                    // the outer handler, which reports it and restores the status.
                                    if ("prod".equals("prod")) {
                                        throw e;
                                    } else {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }

                        // check status again to be safe
                        String checkStatusAgain = t.getTaxReturnStatus();
                        if (checkStatusAgain != null && checkStatusAgain.equals("lodge_complete")) {
                            throw new Exception("Error, tax return is lodged you cannot modify it");
                        }

                        // The in-progress status goes on the local copy before validation, so it
                        // is part of what is sent.
                        if (action != null && action.equals("lodge")) {
                            t.setTaxReturnStatus("lodge_in_progress");
                        } else {
                            t.setTaxReturnStatus("prelodge_in_progress");
                        }
                        t.setTaxReturnDateTime();
                        t.setTaxReturnCertAlias(ausKeyCombo.getZalrotroElementValue());
                        t.setYear(year.getZalrotroElementValue());
                        t.setStartDate(startDate.getZalrotroElementValue());
                        t.setEndDate(endDate.getZalrotroElementValue());

                        // validate, if errors then save and redisplay, don't actually lodge
                        if (!t.validateForLodge(action)) {
                            // redisplay
                            saveTaxReturnE();
                            // On failed validation saveTaxReturnE resets the status to created and
                            // saves, and the redraw shows the result; the lodge call is never
                            // made.
                            displayTaxReturnE();
                            return;
                        }
                    }
                }
            }

            // Blocking call on the FX thread; it returns the document as the server holds it after
            // the attempt.
            ZalrotroTrnXBRL resultXBRL = zalrotroAPI.lodgeTaxReturn(taxReturnXBRL, action, credentialId, password, licenseFeeIdentifier, stslogFileName, logFileName, null, testOnly);

            // reload from the result as it may have changed
            loadTaxReturn(resultXBRL, this.taxReturnType, this.index);
            // A redraw with an in-progress status starts the 20-second reload in
            // displayTaxReturnE.
            displayTaxReturnE();

        } catch (Exception e) {
            handleError(e);

            // restore the status held before the attempt, unless it has since been lodged
            try {
                if (taxReturnXBRL != null) {
                    Business b = taxReturnXBRL.getBusiness();
                    if (b != null) {
                        TaxReturn t = b.getTaxReturn(0);
                        if (t != null) {
                            String checkStatusAgain = t.getTaxReturnStatus();
                            // A lodged return is left alone; the exception is caught just below
                            // and only printed.
                            if (checkStatusAgain != null && checkStatusAgain.equals("lodge_complete")) {
                                throw new Exception("Error, tax return is lodged you cannot modify it");
                            }

                            // Rolls back to the earlier status, which may be null for a return
                            // never saved.
                            t.setTaxReturnStatus(status);
                        }
                    }
                }
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        } finally {
            // Re-enables both buttons on every path through the try, the early validation return
            // included.
            lodgeButton.disableProperty().set(false);
            prelodgeButton.disableProperty().set(false);
        }
    }



    /**
     * Refetches and redraws the return when its status is in progress and it has a number; any
     * other state leaves the page as it is.
     */
    protected void checkReload() {
        try {
            if (taxReturn != null) {
                String status = taxReturn.getTaxReturnStatus();
                if (status != null && (status.equals("lodge_in_progress") || status.equals("prelodge_in_progress"))) {
                    String taxReturnNumber = taxReturn.getTaxReturnNumber();
                    if (taxReturnNumber != null && !taxReturnNumber.isEmpty()) {
                        // reload the current schedule
                        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
                        ZalrotroTrnXBRL taxReturnXBRL = zalrotroAPI.getTaxReturn(taxReturnNumber);
                        // The stored type and index are kept across the reload.
                        this.loadTaxReturn(taxReturnXBRL, this.taxReturnType, this.index);
                        this.displayTaxReturnE();
                    }
                }
            }
        } catch (Exception e) {
            handleError(e);
        }
        
    }

    /**
     * Prelodge with testOnly false, then restart the lock timeout.
     */
    @FXML
    public void prelodgeTaxReturn() {
        prelodgeLodgeTaxReturn("prelodge", "Begin prelodge validation...", false);
        if (sceneController != null) {
            try {
                sceneController.restartLockTimeout();
            } catch (Exception e) {}
        }
    }

    /**
     * Lodge with testOnly false; the lock timeout restarts afterwards even if the lodge failed.
     */
    @FXML
    public void lodgeTaxReturn() {
        prelodgeLodgeTaxReturn("lodge", "Begin tax return lodge...", false);
        if (sceneController != null) {
            try {
                sceneController.restartLockTimeout();
            } catch (Exception e) {}
        }
    }

    /**
     * A prelodge run with testOnly true, going through the same status changes and checks as a
     * real prelodge.
     */
    @FXML
    public void testTaxReturn() {
        prelodgeLodgeTaxReturn("prelodge", "Begin tax return test...", true);        
        if (sceneController != null) {
            try {
                sceneController.restartLockTimeout();
            } catch (Exception e) {}
        }
    }


    /**
     * We display tax return so let's name it
     */
    @Override
    protected String getPdfHeading() {
        String type = taxReturnTypeLabel.getZalrotroElementValue();
        // The three year-variant codes get fixed headings ahead of the view's own description.
        if (type != null && type.equals("ptr0007_2019")) {
            return "Partnership tax return 2019";
        } else if (type != null && type.equals("trt0007_2019")) {
            return "Trust tax return 2019";
        } else if (type != null && type.equals("smsf0011_2022")) {
            return "Self-managed superannuation fund annual return 2022";
        }

        // Otherwise the shown view's description names the PDF, with a generic heading as last
        // fallback.
        if (zalrotroSchedule != null) {
            return zalrotroSchedule.getZalrotroElementDescription();
        }

        return "Tax return";
    }

    /**
     * We display tax return so let's name it
     */
    @Override
    protected String getPdfFileName() {
        String type = taxReturnTypeLabel.getZalrotroElementValue();
        if (type != null && type.equals("ptr0007_2019")) {
            // Example: trt0007_2019 gives Trust_tax_return_2019.
            return "Partnership tax return 2019".replace(" ", "_");
        } else if (type != null && type.equals("trt0007_2019")) {
            return "Trust tax return 2019".replace(" ", "_");
        } else if (type != null && type.equals("smsf0011_2022")) {
            return "Self-managed superannuation fund annual return 2022".replace(" ", "_");
        }

        if (zalrotroSchedule != null) {
        	String result = zalrotroSchedule.getZalrotroElementDescription();
            // An empty or missing description falls through to Tax_return.
            if (result != null && !result.isEmpty()) {
                return result.replace(" ", "_");
            }
        }

        return "Tax_return";
    }


    //
    // SearchListener interface
    //
    @Override
    public void doSearch(String searchText) {
        // Search text from either event panel goes to the navbar, which then runs the search.
        navbar.setSearchText(searchText);
        navbar.searchForText();
    }  



     /**
     * call to handle selection of a new link in the link box
     */
    private void onScheduleLinkSelected(ObservableValue value, Pair oldValue, Pair newValue) {
        // A cleared selection passes null, which displayScheduleE ignores; otherwise the pair's
        // key names the schedule to add.
        if (newValue == null) {
            displaySchedule(null);
        } else {
            displaySchedule((String) (newValue).getKey());
        }
    }  

    private void openLinkRPTTAXPOS0001(ZalrotroElement ge, ActionEvent event) {
        // Parks the shown form first so its edits are kept; the cast selects the RPTTAXPOS0001
        // overload and throws ClassCastException for any other element type.
        try {
            parkSchedule();
            displayScheduleE((RPTTAXPOS0001) ge);
        } catch (Exception e) {
            handleError(e);
        }
    }

    private void openLinkFTER0003(ZalrotroElement ge, ActionEvent event) {
        // false keeps the schedule save controls, since the election is attached rather than being
        // the return.
        try {
            parkSchedule();
            displayScheduleE((FTER0003) ge, false);
        } catch (Exception e) {
            handleError(e);
        }
    }

    private void openLinkFTER0002(ZalrotroElement ge, ActionEvent event) {
        // Parks, then opens the given pre-2021 family trust election with the schedule save
        // controls.
        try {
            parkSchedule();
            displayScheduleE((FTER0002) ge, false);
        } catch (Exception e) {
            handleError(e);
        }
    }

    private void openLinkIEE0004(ZalrotroElement ge, ActionEvent event) {
        // Parks, then opens this instance of the interposed entity election; several may exist.
        try {
            parkSchedule();
            displayScheduleE((IEE0004) ge, false);
        } catch (Exception e) {
            handleError(e);
        }
    }

    private void openLinkIEE0003(ZalrotroElement ge, ActionEvent event) {
        // Same as the IEE0004 handler, for the pre-2021 election version.
        try {
            parkSchedule();
            displayScheduleE((IEE0003) ge, false);
        } catch (Exception e) {
            handleError(e);
        }
    }

    private void openLinkCGNFT0002(ZalrotroElement ge, ActionEvent event) {
        // false, because opened from a company return's link the notification is an attached
        // schedule.
        try {
            parkSchedule();
            displayScheduleE((CGNFT0002) ge, false);
        } catch (Exception e) {
            handleError(e);
        }
    }

    private void openLinkRDTIS0006(ZalrotroElement ge, ActionEvent event) {
        // Parks, then shows the given RDTIS0006 schedule; errors from either step are reported.
        try {
            parkSchedule();
            displayScheduleE((RDTIS0006) ge);
        } catch (Exception e) {
            handleError(e);
        }
    }

    private void openLinkRDTIS0005(ZalrotroElement ge, ActionEvent event) {
        // Parks, then shows the given RDTIS0005 schedule.
        try {
            parkSchedule();
            displayScheduleE((RDTIS0005) ge);
        } catch (Exception e) {
            handleError(e);
        }
    }

    private void openLinkRDTIS0004(ZalrotroElement ge, ActionEvent event) {
        // Parks, then shows the given RDTIS0004 schedule.
        try {
            parkSchedule();
            displayScheduleE((RDTIS0004) ge);
        } catch (Exception e) {
            handleError(e);
        }
    }

    private void openLinkRDTIS0003(ZalrotroElement ge, ActionEvent event) {
        // Parks, then shows the given RDTIS0003 schedule.
        try {
            parkSchedule();
            displayScheduleE((RDTIS0003) ge);
        } catch (Exception e) {
            handleError(e);
        }
    }

    private void openLinkLS0006(ZalrotroElement ge, ActionEvent event) {
        // Parks, then shows the given losses schedule.
        try {
            parkSchedule();
            displayScheduleE((LS0006) ge);
        } catch (Exception e) {
            handleError(e);
        }
    }

    private void openLinkDIS0003(ZalrotroElement ge, ActionEvent event) {
        // false shows the schedule save controls for the attached dividend and interest schedule.
        try {
            parkSchedule();
            displayScheduleE((DIS0003) ge, false);
        } catch (Exception e) {
            handleError(e);
        }
    }

    private void openLinkCGLS0006(ZalrotroElement ge, ActionEvent event) {
        // Parks, then shows the consolidated groups losses schedule.
        try {
            parkSchedule();
            displayScheduleE((CGLS0006) ge);
        } catch (Exception e) {
            handleError(e);
        }
    }

    private void openLinkLSSC0003(ZalrotroElement ge, ActionEvent event) {
        // Parks, then shows the LSSC0003 schedule.
        try {
            parkSchedule();
            displayScheduleE((LSSC0003) ge);
        } catch (Exception e) {
            handleError(e);
        }
    }

    private void openLinkLSSC0002(ZalrotroElement ge, ActionEvent event) {
        // Parks, then shows the LSSC0002 schedule.
        try {
            parkSchedule();
            displayScheduleE((LSSC0002) ge);
        } catch (Exception e) {
            handleError(e);
        }
    }

    private void openLinkIDS0012(ZalrotroElement ge, ActionEvent event) {
        // Parks, then shows the IDS0012 schedule.
        try {
            parkSchedule();
            displayScheduleE((IDS0012) ge);
        } catch (Exception e) {
            handleError(e);
        }
    }

    private void openLinkIDS0011(ZalrotroElement ge, ActionEvent event) {
        // Parks, then shows the IDS0011 schedule.
        try {
            parkSchedule();
            displayScheduleE((IDS0011) ge);
        } catch (Exception e) {
            handleError(e);
        }
    }

    private void openLinkIDS0010(ZalrotroElement ge, ActionEvent event) {
        // Parks, then shows the IDS0010 schedule.
        try {
            parkSchedule();
            displayScheduleE((IDS0010) ge);
        } catch (Exception e) {
            handleError(e);
        }
    }

    private void openLinkIDS0009(ZalrotroElement ge, ActionEvent event) {
        // Parks, then shows the IDS0009 schedule.
        try {
            parkSchedule();
            displayScheduleE((IDS0009) ge);
        } catch (Exception e) {
            handleError(e);
        }
    }

    private void openLinkIDS0008(ZalrotroElement ge, ActionEvent event) {
        // Parks, then shows the IDS0008 schedule.
        try {
            parkSchedule();
            displayScheduleE((IDS0008) ge);
        } catch (Exception e) {
            handleError(e);
        }
    }

    private void openLinkIDS0007(ZalrotroElement ge, ActionEvent event) {
        // Parks, then shows the IDS0007 schedule.
        try {
            parkSchedule();
            displayScheduleE((IDS0007) ge);
        } catch (Exception e) {
            handleError(e);
        }
    }

    private void openLinkIDS0006(ZalrotroElement ge, ActionEvent event) {
        // Parks, then shows the IDS0006 schedule.
        try {
            parkSchedule();
            displayScheduleE((IDS0006) ge);
        } catch (Exception e) {
            handleError(e);
        }
    }

    private void openLinkWRE0003(ZalrotroElement ge, ActionEvent event) {
        // Parks, then shows the work related expenses schedule.
        try {
            parkSchedule();
            displayScheduleE((WRE0003) ge);
        } catch (Exception e) {
            handleError(e);
        }
    }

    private void openLinkPSS0002(ZalrotroElement ge, ActionEvent event) {
        // Parks, then shows the PAYG payment summary schedule.
        try {
            parkSchedule();
            displayScheduleE((PSS0002) ge);
        } catch (Exception e) {
            handleError(e);
        }
    }

	/**
	 * Open the NRFI0004 schedule.
	 * If there are unparked edits they are parked prior to opening the schedule.
	 * @param ge the NRFI0004 to be opened
	 * @param event the ActionEvent
	 */
	private void openNRFI0004(ZalrotroElement ge, ActionEvent event) {
		try {
			// Parking comes before the switch, since the display call replaces the view and
			// scheduleElement.
			parkSchedule();
			displayScheduleE((NRFI0004)ge);
		}
		catch (Exception e) {
			handleError(e);
		}
	}

	/**
	 * Open the NRFI0002_2023 schedule.
	 * If there are unparked edits they are parked prior to opening the schedule.
	 * @param ge the NRFI0002_2023 to be opened
	 * @param event the ActionEvent
	 */
	private void openNRFI0002_2023(ZalrotroElement ge, ActionEvent event) {
		try {
			// The cast selects the 2023 overload; the element passed must be an NRFI0002_2023.
			parkSchedule();
			displayScheduleE((NRFI0002_2023)ge);
		}
		catch (Exception e) {
			handleError(e);
		}
	}

	/**
	 * Open the NRFI0002 schedule.
	 * If there are unparked edits they are parked prior to opening the schedule.
	 * @param ge the NRFI0002 to be opened
	 * @param event the ActionEvent
	 */
	private void openNRFI0002(ZalrotroElement ge, ActionEvent event) {
		try {
			// The exact instance is shown, as several of these schedules may exist.
			parkSchedule();
			displayScheduleE((NRFI0002)ge);
		}
		catch (Exception e) {
			handleError(e);
		}
	}


	/**
	 * Open the DIDS0002 schedule.
	 * If there are unparked edits they are parked prior to opening the schedule.
	 * @param ge the DIDS0002 Element
	 * @param event the ActionEvent
	 */
	private void openDIDS0002(ZalrotroElement ge, ActionEvent event) {
		try {
			// A parking failure stops the switch, and the error is reported instead.
			parkSchedule();
			displayScheduleE((DIDS0002) ge);
		}
		catch (Exception e) {
			handleError(e);
		}
	}

	private void openDISTBENTRT0001(ZalrotroElement ge, ActionEvent event) {
		// Parks, then shows the trust income schedule with the schedule save controls.
		try {
			parkSchedule();
			displayScheduleE((DISTBENTRT0001)ge);
		}
		catch (Exception e) {
			handleError(e);
		}
	}
    
    /**
     * Opens the CGTS0006 instance. If there are unparked edits they are parked when the schedule is opened.
     * @param ge the CGTS0006 element to be opened
     * @param event the ActionEvent
     */
    private void openCGTS0006(ZalrotroElement ge, ActionEvent event) {
        try {
			// A wrong element type fails at the cast and is reported like any other error.
			parkSchedule();
			displayScheduleE((CGTS0006) ge);
		} catch (Exception e) {
			handleError(e);
		}
    }
    
	/**
	 * Open the RNTLPRPTY0001 schedule. If there are unsaved edits they
	 * are parked prior to opening the next schedule.
	 *
	 * @param event the ActionEvent
	 */
	private void openRNTLPRPTY0001(ActionEvent event) {
		try {
			// The multi-rental schedule is read from the return at click time, not captured when
			// the link was made.
			parkSchedule();
			displayScheduleE(taxReturn.getRNTLPRPTY0001());
		}
		catch (Exception e) {
			handleError(e);
		}
	}

	/**
	 * Open the RS0002 schedule. If there are unsaved edits they
	 * are parked prior to opening the next schedule.
	 *
	 * @param ctr the RS0002 schedule to be opened
	 * @param event the ActionEvent
	 */
	private void openRS0002(RS0002 ctr, ActionEvent event) {
		try {
			// The handler receives the exact rental instance, as there may be several.
			parkSchedule();
			displayScheduleE(ctr);
		}
		catch (Exception e) {
			handleError(e);
		}
	}

	/**
	 * Handles the DDCTNS0001 buttonAction method. 
	 *
	 * @param event the ActionEvent
	 */
	private void openDDCTNS0001(ActionEvent event) {
		try {
			// The deductions schedule is read at click time; its view version comes from
			// taxReturnType.
			parkSchedule();
			displayScheduleE(taxReturn.getDDCTNS0001());
		}
		catch (Exception e) {
			handleError(e);
		}
	}

	/**
	 * Handles the DDCTNS0001 buttonAction method. 
	 *
	 * @param event the ActionEvent
	 */
	private void openDDCTNS0001Alt(ActionEvent event) {
		try {
			// Same body as openDDCTNS0001.
			parkSchedule();
			displayScheduleE(taxReturn.getDDCTNS0001());
		}
		catch (Exception e) {
			handleError(e);
		}
	}
	
	/**
	 * Handles the openINCDTLS0006 buttonAction method. 
	 *
	 * @param event the ActionEvent
	 */
	private void openINCDTLS0006(ActionEvent event) {
		try {
			// The income schedule is read at click time; a null result reaches the overload, which
			// then skips only its event lookup.
			parkSchedule();
			displayScheduleE(taxReturn.getINCDTLS0006());
		}
		catch (Exception e) {
			handleError(e);
		}
	}

	/**
	 * Handles the openINCDTLS0005 buttonAction method. 
	 *
	 * @param event the ActionEvent
	 */
	private void openINCDTLS0005(ActionEvent event) {
		try {
			// Parks, then shows the 2024 income schedule read from the return.
			parkSchedule();
			displayScheduleE(taxReturn.getINCDTLS0005());
		}
		catch (Exception e) {
			handleError(e);
		}
	}

	/**
	 * Handles the openINCDTLS0004 buttonAction method. 
	 *
	 * @param event the ActionEvent
	 */
	private void openINCDTLS0004(ActionEvent event) {
		try {
			// Parks, then shows the 2023 income schedule read from the return.
			parkSchedule();
			displayScheduleE(taxReturn.getINCDTLS0004());
		}
		catch (Exception e) {
			handleError(e);
		}
	}

	/**
	 * Handles the openINCDTLS0003 buttonAction method. 
	 *
	 * @param event the ActionEvent
	 */
	private void openINCDTLS0003(ActionEvent event) {
		try {
			// Parks, then shows the 2022 income schedule read from the return.
			parkSchedule();
			displayScheduleE(taxReturn.getINCDTLS0003());
		}
		catch (Exception e) {
			handleError(e);
		}
	}

	/**
	 * Handles the openINCDTLS0002 buttonAction method. 
	 *
	 * @param event the ActionEvent
	 */
	private void openINCDTLS0002(ActionEvent event) {
		try {
			// The cast selects the INCDTLS0002 overload.
			parkSchedule();
			displayScheduleE((INCDTLS0002) taxReturn.getINCDTLS0002());
		}
		catch (Exception e) {
			handleError(e);
		}
	}
	
	/**
	 * Handles the openINCDTLS0001 buttonAction method. 
	 *
	 * @param event the ActionEvent
	 */
	private void openINCDTLS0001(ActionEvent event) {
		try {
			// The cast selects the INCDTLS0001 overload.
			parkSchedule();
			displayScheduleE((INCDTLS0001) taxReturn.getINCDTLS0001());
		}
		catch (Exception e) {
			handleError(e);
		}
	}
  
	/**
	 * Handles the SMSF0014 buttonAction method. 
	 *
	 * @param event the ActionEvent
	 */
	private void openSMSF0014(ActionEvent event) {
		try {
			// Returns to the main SMSF form from its link; the form is read from the return at
			// click time.
			parkSchedule();
			displayScheduleE(taxReturn.getSMSF0014());
		}
		catch (Exception e) {
			handleError(e);
		}
	}

	/**
	 * Handles the SMSF0013 buttonAction method. 
	 *
	 * @param event the ActionEvent
	 */
	private void openSMSF0013(ActionEvent event) {
		try {
			// Parks the shown schedule, then returns to the 2024 SMSF form.
			parkSchedule();
			displayScheduleE(taxReturn.getSMSF0013());
		}
		catch (Exception e) {
			handleError(e);
		}
	}

	/**
	 * Handles the SMSF0012 buttonAction method. 
	 *
	 * @param event the ActionEvent
	 */
	private void openSMSF0012(ActionEvent event) {
		try {
			// Parks the shown schedule, then returns to the 2023 SMSF form.
			parkSchedule();
			displayScheduleE(taxReturn.getSMSF0012());
		}
		catch (Exception e) {
			handleError(e);
		}
	}

	/**
	 * Handles the SMSF0011 buttonAction method. 
	 *
	 * @param event the ActionEvent
	 */
	private void openSMSF0011(ActionEvent event) {
		try {
			// Returns to the SMSF0011 form, used for both 2021 and 2022.
			parkSchedule();
			displayScheduleE(taxReturn.getSMSF0011());
		}
		catch (Exception e) {
			handleError(e);
		}
	}

	/**
	 * Handles the SMSF0011 buttonAction method. 
	 *
	 * @param event the ActionEvent
	 */
	private void openSMSF0011Alt(ActionEvent event) {
		try {
			// Same body as openSMSF0011.
			parkSchedule();
			displayScheduleE(taxReturn.getSMSF0011());
		}
		catch (Exception e) {
			handleError(e);
		}
	}
	/**
	 * Handles the SMSF0010 buttonAction method. 
	 *
	 * @param event the ActionEvent
	 */
	private void openSMSF0010(ActionEvent event) {
		try {
			// Parks the shown schedule, then returns to the 2020 SMSF form.
			parkSchedule();
			displayScheduleE(taxReturn.getSMSF0010());
		}
		catch (Exception e) {
			handleError(e);
		}
	}

	/**
	 * Handles the SMSF0009 buttonAction method. 
	 *
	 * @param event the ActionEvent
	 */
	private void openSMSF0009(ActionEvent event) {
		try {
			// Parks the shown schedule, then returns to the 2019 SMSF form.
			parkSchedule();
			displayScheduleE(taxReturn.getSMSF0009());
		}
		catch (Exception e) {
			handleError(e);
		}
	}

	/**
	 * Handles the SMSF0008 buttonAction method. 
	 *
	 * @param event the ActionEvent
	 */
	private void openSMSF0008(ActionEvent event) {
		try {
			// The cast selects the SMSF0008 overload.
			parkSchedule();
			displayScheduleE((SMSF0008)taxReturn.getSMSF0008());
		}
		catch (Exception e) {
			handleError(e);
		}
	}

	/**
	 * Handles the TRT0013 buttonAction method. 
	 *
	 * @param event the ActionEvent
	 */
	private void openTRT0013(ActionEvent event) {
		try {
			// Parks the shown schedule, then returns to the 2025 trust form.
			parkSchedule();
			displayScheduleE(taxReturn.getTRT0013());
		}
		catch (Exception e) {
			handleError(e);
		}
	}

	/**
	 * Handles the TRT0012 buttonAction method. 
	 *
	 * @param event the ActionEvent
	 */
	private void openTRT0012(ActionEvent event) {
		try {
			// The cast selects the TRT0012 overload.
			parkSchedule();
			displayScheduleE((TRT0012) taxReturn.getTRT0012());
		}
		catch (Exception e) {
			handleError(e);
		}
	}

	/**
	 * Handles the TRT0011 buttonAction method. 
	 *
	 * @param event the ActionEvent
	 */
	private void openTRT0011(ActionEvent event) {
		try {
			// Parks the shown schedule, then returns to the 2023 trust form.
			parkSchedule();
			displayScheduleE(taxReturn.getTRT0011());
		}
		catch (Exception e) {
			handleError(e);
		}
	}

	/**
	 * Handles the TRT0010 buttonAction method. 
	 *
	 * @param event the ActionEvent
	 */
	private void openTRT0010(ActionEvent event) {
		try {
			// Parks the shown schedule, then returns to the 2022 trust form.
			parkSchedule();
			displayScheduleE(taxReturn.getTRT0010());
		}
		catch (Exception e) {
			handleError(e);
		}
	}

	/**
	 * Handles the TRT0009 buttonAction method. 
	 *
	 * @param event the ActionEvent
	 */
	private void openTRT0009(ActionEvent event) {
		try {
			// The cast selects the TRT0009 overload.
			parkSchedule();
			displayScheduleE((TRT0009) taxReturn.getTRT0009());
		}
		catch (Exception e) {
			handleError(e);
		}
	}
    
	/**
	 * Handles the TRT0008 buttonAction method. 
	 *
	 * @param event the ActionEvent
	 */
	private void openTRT0008(ActionEvent event) {
		try {
			// Parks the shown schedule, then returns to the 2020 trust form.
			parkSchedule();
			displayScheduleE(taxReturn.getTRT0008());
		}
		catch (Exception e) {
			handleError(e);
		}
	}

	/**
	 * Handles the TRT0007 part buttonAction method. 
	 *
	 * @param event the ActionEvent
	 */
	private void openTRT0007(ActionEvent event) {
		try {
			// Returns to the TRT0007 form, which serves both the 2018 and 2019 codes.
			parkSchedule();
			displayScheduleE(taxReturn.getTRT0007());
		}
		catch (Exception e) {
			handleError(e);
		}
	}

	/**
	 * Handles the TRT0007 part buttonAction method. 
	 *
	 * @param event the ActionEvent
	 */
	private void openTRT0007Alt(ActionEvent event) {
		try {
			// Same body as openTRT0007.
			parkSchedule();
			displayScheduleE(taxReturn.getTRT0007());
		}
		catch (Exception e) {
			handleError(e);
		}
	}
	
	/**
	 * Handles the PTR0013 buttonAction method. 
	 *
	 * @param event the ActionEvent
	 */
	private void openPTR0013(ActionEvent event) {
		try {
			// Parks the shown schedule, then returns to the 2025 partnership form.
			parkSchedule();
			displayScheduleE(taxReturn.getPTR0013());
		}
		catch (Exception e) {
			handleError(e);
		}
	}
	
	/**
	 * Handles the PTR0012 buttonAction method. 
	 *
	 * @param event the ActionEvent
	 */
	private void openPTR0012(ActionEvent event) {
		try {
			// Parks the shown schedule, then returns to the 2024 partnership form.
			parkSchedule();
			displayScheduleE(taxReturn.getPTR0012());
		}
		catch (Exception e) {
			handleError(e);
		}
	}
	
	/**
	 * Handles the PTR0011 buttonAction method. 
	 *
	 * @param event the ActionEvent
	 */
	private void openPTR0011(ActionEvent event) {
		try {
			// Parks the shown schedule, then returns to the 2023 partnership form.
			parkSchedule();
			displayScheduleE(taxReturn.getPTR0011());
		}
		catch (Exception e) {
			handleError(e);
		}
	}
	
	/**
	 * Handles the PTR0010 buttonAction method. 
	 *
	 * @param event the ActionEvent
	 */
	private void openPTR0010(ActionEvent event) {
		try {
			// Parks the shown schedule, then returns to the 2022 partnership form.
			parkSchedule();
			displayScheduleE(taxReturn.getPTR0010());
		}
		catch (Exception e) {
			handleError(e);
		}
	}
	
	/**
	 * Handles the PTR0009 buttonAction method. 
	 *
	 * @param event the ActionEvent
	 */
	private void openPTR0009(ActionEvent event) {
		try {
			// Parks the shown schedule, then returns to the 2021 partnership form.
			parkSchedule();
			displayScheduleE(taxReturn.getPTR0009());
		}
		catch (Exception e) {
			handleError(e);
		}
	}
	
	/**
	 * Handles the PTR0008 buttonAction method. 
	 *
	 * @param event the ActionEvent
	 */
	private void openPTR0008(ActionEvent event) {
		try {
			// Parks the shown schedule, then returns to the 2020 partnership form.
			parkSchedule();
			displayScheduleE(taxReturn.getPTR0008());
		}
		catch (Exception e) {
			handleError(e);
		}
	}

	/**
	 * Handles the PTR0007 buttonAction method.
	 *
	 * @param event the ActionEvent
	 */
	private void openPTR0007(ActionEvent event) {
		try {
			// The cast selects the PTR0007 overload, used for both partnership years.
			parkSchedule();
			displayScheduleE((PTR0007)taxReturn.getPTR0007());
		}
		catch (Exception e) {
			handleError(e);
		}
	}

	/**
	 * Handles the PTR0007 buttonAction method.
	 *
	 * @param event the ActionEvent
	 */
	private void openPTR0007Alt(ActionEvent event) {
		try {
			// Same body as openPTR0007.
			parkSchedule();
			displayScheduleE((PTR0007)taxReturn.getPTR0007());
		}
		catch (Exception e) {
			handleError(e);
		}
	}
	
	
	/**
	 * Handles the IITR0012 buttonAction method. 
	 *
	 * @param event the ActionEvent
	 */
	private void openIITR0012(ActionEvent event) {
		try {
			// Returning to the individual form redoes its child schedule handover when the return
			// is not lodged.
			parkSchedule();
			displayScheduleE(taxReturn.getIITR0012());
		}
		catch (Exception e) {
			handleError(e);
		}
	}
	
	/**
	 * Handles the IITR0011 buttonAction method. 
	 *
	 * @param event the ActionEvent
	 */
	private void openIITR0011(ActionEvent event) {
		try {
			// Parks the shown schedule, then returns to the 2024 individual form.
			parkSchedule();
			displayScheduleE(taxReturn.getIITR0011());
		}
		catch (Exception e) {
			handleError(e);
		}
	}
	
	/**
	 * Handles the IITR0010 buttonAction method. 
	 *
	 * @param event the ActionEvent
	 */
	private void openIITR0010(ActionEvent event) {
		try {
			// Parks the shown schedule, then returns to the 2023 individual form.
			parkSchedule();
			displayScheduleE(taxReturn.getIITR0010());
		}
		catch (Exception e) {
			handleError(e);
		}
	}
	
	/**
	 * Handles the IITR0009 buttonAction method. 
	 *
	 * @param event the ActionEvent
	 */
	private void openIITR0009(ActionEvent event) {
		try {
			// The cast selects the IITR0009 overload.
			parkSchedule();
			displayScheduleE((IITR0009)taxReturn.getIITR0009());
		}
		catch (Exception e) {
			handleError(e);
		}
	}
	
	/**
	 * Handles the IITR0008 buttonAction method. 
	 *
	 * @param event the ActionEvent
	 */
	private void openIITR0008(ActionEvent event) {
		try {
			// Parks the shown schedule, then returns to the 2021 individual form.
			parkSchedule();
			displayScheduleE(taxReturn.getIITR0008());
		}
		catch (Exception e) {
			handleError(e);
		}
	}
	
	/**
	 * Handles the IITR0007 buttonAction method. 
	 *
	 * @param event the ActionEvent
	 */
	private void openIITR0007(ActionEvent event) {
		try {
			// Parks the shown schedule, then returns to the 2020 individual form.
			parkSchedule();
			displayScheduleE(taxReturn.getIITR0007());
		}
		catch (Exception e) {
			handleError(e);
		}
	}
	
	/**
	 * Handles the IITR0006 buttonAction method. 
	 *
	 * @param event the ActionEvent
	 */
	private void openIITR0006(ActionEvent event) {
		try {
			// Parks the shown schedule, then returns to the 2019 individual form.
			parkSchedule();
			displayScheduleE(taxReturn.getIITR0006());
		}
		catch (Exception e) {
			handleError(e);
		}
	}
	
	/**
	 * Handles the IITR0005 buttonAction method. 
	 *
	 * @param event the ActionEvent
	 */
	private void openIITR0005(ActionEvent event) {
		try {
			// Parks the shown schedule, then returns to the 2018 individual form.
			parkSchedule();
			displayScheduleE(taxReturn.getIITR0005());
		}
		catch (Exception e) {
			handleError(e);
		}
	}
	
		/**
	 * Handles the CTR0016 buttonAction method. 
	 *
	 * @param event the ActionEvent
	 */
	private void openCTR0016(ActionEvent event) {
		try {
			// Parks the shown schedule, then returns to the 2025 company form.
			parkSchedule();
			displayScheduleE(taxReturn.getCTR0016());
		}
		catch (Exception e) {
			handleError(e);
		}
	}
	
	/**
	 * Handles the CTR0015 buttonAction method. 
	 *
	 * @param event the ActionEvent
	 */
	private void openCTR0015(ActionEvent event) {
		try {
			// Parks the shown schedule, then returns to the 2024 company form.
			parkSchedule();
			displayScheduleE(taxReturn.getCTR0015());
		}
		catch (Exception e) {
			handleError(e);
		}
	}
	
	/**
	 * Handles the CTR0014 buttonAction method. 
	 *
	 * @param event the ActionEvent
	 */
	private void openCTR0014(ActionEvent event) {
		try {
			// Parks the shown schedule, then returns to the 2023 company form.
			parkSchedule();
			displayScheduleE(taxReturn.getCTR0014());
		}
		catch (Exception e) {
			handleError(e);
		}
	}
	
	/**
	 * Handles the CTR0013 buttonAction method. 
	 *
	 * @param event the ActionEvent
	 */
	private void openCTR0013(ActionEvent event) {
		try {
			// Parks the shown schedule, then returns to the 2022 company form.
			parkSchedule();
			displayScheduleE(taxReturn.getCTR0013());
		}
		catch (Exception e) {
			handleError(e);
		}
	}

	/**
	 * Handles the CTR0012 buttonAction method. 
	 *
	 * @param event the ActionEvent
	 */
	private void openCTR0012(ActionEvent event) {
		try {
			// Parks the shown schedule, then returns to the 2021 company form.
			parkSchedule();
			displayScheduleE(taxReturn.getCTR0012());
		}
		catch (Exception e) {
			handleError(e);
		}
	}

	/**
	 * Handles the CTR0011 buttonAction method. 
	 *
	 * @param event the ActionEvent
	 */
	private void openCTR0011(ActionEvent event) {
		try {
			// Parks the shown schedule, then returns to the 2020 company form.
			parkSchedule();
			displayScheduleE(taxReturn.getCTR0011());
		}
		catch (Exception e) {
			handleError(e);
		}
	}

	/**
	 * Handles the CTR0010 buttonAction method. 
	 *
	 * @param event the ActionEvent
	 */
	private void openCTR0010(ActionEvent event) {
		try {
			// Parks the shown schedule, then returns to the 2019 company form.
			parkSchedule();
			displayScheduleE(taxReturn.getCTR0010());
		}
		catch (Exception e) {
			handleError(e);
		}
	}

	/**
	 * Handles the CTR0009 buttonAction method. 
	 *
	 * @param event the ActionEvent
	 */
	private void openCTR0009(ActionEvent event) {
		try {
			// The cast selects the CTR0009 overload for the 2018 company form.
			parkSchedule();
			displayScheduleE((CTR0009)taxReturn.getCTR0009());
		}
		catch (Exception e) {
			handleError(e);
		}
	}
}
