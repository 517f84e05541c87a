/*
 * Runs the page where one tax return is edited, saved, deleted, pre-lodged and lodged; the return
 * can be any of many form types and years. loadPage resolves the business and the return through
 * loadTaxReturn. displayPageE renders the header and then calls displayTaxReturnE, which picks a
 * displayScheduleE overload from taxReturnType. Each overload records scheduleElement, rebuilds
 * the link bar with setUpLinks, swaps its form box into schedulePlaceholder and pushes the header
 * values through updateSchedule. Link handlers call parkSchedule before switching, so the visible
 * form's data is written back into its element before another form replaces it. Network checks run
 * on background threads and return to the JavaFX thread through Platform.runLater.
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
import au.com.zalrotro.trn.CTR0017;
import au.com.zalrotro.trn.DDCTNS0001;
import au.com.zalrotro.trn.DDCTNS0002;
import au.com.zalrotro.trn.IITR0005;
import au.com.zalrotro.trn.IITR0006;
import au.com.zalrotro.trn.IITR0007;
import au.com.zalrotro.trn.IITR0008;
import au.com.zalrotro.trn.IITR0009;
import au.com.zalrotro.trn.IITR0010;
import au.com.zalrotro.trn.IITR0011;
import au.com.zalrotro.trn.IITR0012;
import au.com.zalrotro.trn.IITR0013;
import au.com.zalrotro.trn.INCDTLS0001;
import au.com.zalrotro.trn.INCDTLS0002;
import au.com.zalrotro.trn.INCDTLS0003;
import au.com.zalrotro.trn.INCDTLS0004;
import au.com.zalrotro.trn.INCDTLS0005;
import au.com.zalrotro.trn.INCDTLS0006;
import au.com.zalrotro.trn.INCDTLS0007;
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
import au.com.zalrotro.trn.SMSF0015;
import au.com.zalrotro.trn.TRT0007;
import au.com.zalrotro.trn.TRT0008;
import au.com.zalrotro.trn.TRT0009;
import au.com.zalrotro.trn.TRT0010;
import au.com.zalrotro.trn.TRT0011;
import au.com.zalrotro.trn.TRT0012;
import au.com.zalrotro.trn.TRT0013;
import au.com.zalrotro.trn.TRT0014;
import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;
import java.util.ArrayList;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.Label;
import au.com.zalrotro.tr2018.TaxReturnCTR0009VBox;
import au.com.zalrotro.tr2019.TaxReturnCTR0010VBox;
import au.com.zalrotro.tr2020.TaxReturnCTR0011VBox;
import au.com.zalrotro.tr2021.TaxReturnCTR0012VBox;
import au.com.zalrotro.tr2022.TaxReturnCTR0013VBox;
import au.com.zalrotro.tr2023.TaxReturnCTR0014VBox;
import au.com.zalrotro.tr2024.TaxReturnCTR0015VBox;
import au.com.zalrotro.tr2025.TaxReturnCTR0016VBox;
import au.com.zalrotro.tr2026.TaxReturnCTR0017VBox;
import au.com.zalrotro.trn.EventItems;
import au.com.zalrotro.trn.IDS0008;
import au.com.zalrotro.trn.NRFI0002_2023;
import au.com.zalrotro.trn.RDTIS0005;
import au.com.zalrotro.tr2018.TaxReturnPTR0007VBox;
import au.com.zalrotro.tr2018.TaxReturnTRT0007VBox;
import au.com.zalrotro.tr2020.TaxReturnPTR0008VBox;
import au.com.zalrotro.tr2020.TaxReturnTRT0008VBox;
import au.com.zalrotro.tr2021.TaxReturnPTR0009VBox;
import au.com.zalrotro.tr2021.TaxReturnTRT0009VBox;
import au.com.zalrotro.tr2022.TaxReturnPTR0010VBox;
import au.com.zalrotro.tr2022.TaxReturnTRT0010VBox;
import au.com.zalrotro.tr2023.TaxReturnPTR0011VBox;
import au.com.zalrotro.tr2023.TaxReturnTRT0011VBox;
import au.com.zalrotro.tr2024.TaxReturnPTR0012VBox;
import au.com.zalrotro.tr2024.TaxReturnTRT0012VBox;
import au.com.zalrotro.tr2025.TaxReturnPTR0013VBox;
import au.com.zalrotro.tr2018.TaxReturnCGNFT0002VBox;
import au.com.zalrotro.tr2018.TaxReturnDIS0003VBox;
import au.com.zalrotro.tr2018.TaxReturnSMSF0008VBox;
import au.com.zalrotro.tr2019.TaxReturnSMSF0009VBox;
import au.com.zalrotro.tr2020.TaxReturnSMSF0010VBox;
import au.com.zalrotro.tr2021.TaxReturnSMSF0011VBox;
import au.com.zalrotro.tr2023.TaxReturnSMSF0012VBox;
import au.com.zalrotro.tr2024.TaxReturnSMSF0013VBox;
import au.com.zalrotro.tr2025.TaxReturnSMSF0014VBox;
import au.com.zalrotro.tr2025.TaxReturnTRT0013VBox;
import au.com.zalrotro.tr2026.TaxReturnSMSF0015VBox;
import au.com.zalrotro.tr2026.TaxReturnTRT0014VBox;
import au.com.zalrotro.trn.CGNFT0002;
import au.com.zalrotro.trn.DIS0003;
import au.com.zalrotro.tr2018.TaxReturnCGTS0006VBox;
import au.com.zalrotro.tr2018.TaxReturnDIDS0002VBox;
import au.com.zalrotro.tr2018.TaxReturnFTER0002VBox;
import au.com.zalrotro.tr2018.TaxReturnIDS0006VBox;
import au.com.zalrotro.tr2018.TaxReturnIEE0003VBox;
import au.com.zalrotro.tr2018.TaxReturnNRFI0002VBox;
import au.com.zalrotro.tr2018.TaxReturnPSS0002VBox;
import au.com.zalrotro.tr2018.TaxReturnRS0002VBox;
import au.com.zalrotro.tr2018.TaxReturnWRE0003VBox;
import au.com.zalrotro.tr2020.TaxReturnRNTLPRPTY0001VBox;
import au.com.zalrotro.tr2021.TaxReturnFTER0003VBox;
import au.com.zalrotro.tr2021.TaxReturnIEE0004VBox;
import au.com.zalrotro.tr2023.TaxReturnNRFI00022023VBox;
import au.com.zalrotro.tr2024.TaxReturnDISTBENTRT0001VBox;
import au.com.zalrotro.tr2024.TaxReturnNRFI0004VBox;
import au.com.zalrotro.trn.CGTS0006;
import au.com.zalrotro.trn.DIDS0002;
import au.com.zalrotro.trn.DISTBENTRT0001;
import au.com.zalrotro.trn.FTER0002;
import au.com.zalrotro.trn.FTER0003;
import au.com.zalrotro.trn.IDS0006;
import au.com.zalrotro.trn.IEE0003;
import au.com.zalrotro.trn.IEE0004;
import au.com.zalrotro.trn.NRFI0002;
import au.com.zalrotro.trn.NRFI0004;
import au.com.zalrotro.trn.PSS0002;
import au.com.zalrotro.trn.WRE0003;
import au.com.zalrotro.tr2018.TaxReturnCGLS0006VBox;
import au.com.zalrotro.tr2018.TaxReturnLS0006VBox;
import au.com.zalrotro.tr2018.TaxReturnRDTIS0003VBox;
import au.com.zalrotro.tr2019.TaxReturnDDCTNS0001VBox;
import au.com.zalrotro.tr2019.TaxReturnIDS0007VBox;
import au.com.zalrotro.tr2020.TaxReturnIDS0008VBox;
import au.com.zalrotro.tr2020.TaxReturnRDTIS0004VBox;
import au.com.zalrotro.tr2021.TaxReturnDDCTNS0001_2021VBox;
import au.com.zalrotro.tr2021.TaxReturnIDS0009VBox;
import au.com.zalrotro.tr2022.TaxReturnIDS0010VBox;
import au.com.zalrotro.tr2022.TaxReturnLSSC0002VBox;
import au.com.zalrotro.tr2022.TaxReturnRDTIS0005VBox;
import au.com.zalrotro.tr2023.TaxReturnDDCTNS0001_2023VBox;
import au.com.zalrotro.tr2023.TaxReturnLSSC0003VBox;
import au.com.zalrotro.tr2023.TaxReturnRDTIS0006VBox;
import au.com.zalrotro.tr2024.TaxReturnDDCTNS0001_2024VBox;
import au.com.zalrotro.tr2024.TaxReturnIDS0011VBox;
import au.com.zalrotro.tr2025.TaxReturnDDCTNS0001_2025VBox;
import au.com.zalrotro.tr2025.TaxReturnIDS0012VBox;
import au.com.zalrotro.tr2026.TaxReturnDDCTNS0002VBox;
import au.com.zalrotro.trn.CGLS0006;
import au.com.zalrotro.trn.IDS0007;
import au.com.zalrotro.trn.IDS0009;
import au.com.zalrotro.trn.IDS0010;
import au.com.zalrotro.trn.IDS0011;
import au.com.zalrotro.trn.IDS0012;
import au.com.zalrotro.trn.LS0006;
import au.com.zalrotro.trn.LSSC0002;
import au.com.zalrotro.trn.LSSC0003;
import au.com.zalrotro.trn.RDTIS0003;
import au.com.zalrotro.trn.RDTIS0004;
import au.com.zalrotro.trn.RDTIS0006;
import au.com.zalrotro.tr2019.TaxReturnRPTTAXPOS0001VBox;
import au.com.zalrotro.tr2020.TaxReturnINCDTLS0001VBox;
import au.com.zalrotro.tr2021.TaxReturnINCDTLS0002VBox;
import au.com.zalrotro.tr2022.TaxReturnINCDTLS0003VBox;
import au.com.zalrotro.tr2023.TaxReturnINCDTLS0004VBox;
import au.com.zalrotro.tr2024.TaxReturnINCDTLS0005VBox;
import au.com.zalrotro.tr2025.TaxReturnINCDTLS0006VBox;
import au.com.zalrotro.tr2026.TaxReturnINCDTLS0007VBox;
import au.com.zalrotro.trn.PTR0013RP;
import au.com.zalrotro.trn.RPTTAXPOS0001;
import au.com.zalrotro.widget.ZalrotroLabelABN;
import javafx.event.ActionEvent;
import au.com.zalrotro.tr2018.TaxReturnIITR0005VBox;
import au.com.zalrotro.tr2019.TaxReturnIITR0006VBox;
import au.com.zalrotro.tr2020.TaxReturnIITR0007VBox;
import au.com.zalrotro.tr2021.TaxReturnIITR0008VBox;
import au.com.zalrotro.tr2022.TaxReturnIITR0009VBox;
import au.com.zalrotro.tr2023.TaxReturnIITR0010VBox;
import au.com.zalrotro.tr2024.TaxReturnIITR0011VBox;
import au.com.zalrotro.tr2025.TaxReturnIITR0012VBox;
import au.com.zalrotro.tr2026.TaxReturnIITR0013VBox;

/**
 * Controller for the tax return page. It implements ErrorDisplay so displayError can route
 * messages to handleError, and SearchListener so both event item boxes send their searches to
 * doSearch. The state its methods share is taxReturnXBRL (the whole document), taxReturn (the
 * first return in it), scheduleElement (the model behind the visible form) and zalrotroSchedule
 * (the form that takes the header values). Most methods assume loadPage has already set business
 * and taxReturn.
 */
public class TaxReturnTaxReturnController extends ZalrotroFormController implements ErrorDisplay, SearchListener {

    /**
     * Filled in displayPageE with the signed-in user's full name, taken from the scene controller.
     */
    @FXML
    private Hyperlink usersName;

    /**
     * Filled in displayPageE with the business's preferred name, or with a fixed notice when no
     * business is loaded.
     */
    @FXML
    private Hyperlink businessName;

    /**
     * Made namespace aware in the constructor so that createElementNS and setAttributeNS keep the
     * gx prefix and namespace on the elements that buildZalrotroXBRL and parkSchedule create.
     */
    private DocumentBuilderFactory docFactory;
	/**
	 * Created once in the constructor and reused: buildZalrotroXBRL and parkSchedule each ask it
	 * for fresh empty Documents instead of building a new parser per call.
	 */
	private DocumentBuilder docBuilder;

	/**
	 * Taken from the API's current business in loadPage, which throws if it is null. The display
	 * overloads later read its master file without a null check whenever the return is not lodged.
	 */
	protected Business business;
    /**
     * Identity profile, set at the end of loadPage. While it is null, getBroadcastMessage does
     * nothing and payTaxLicenseFee stops with a "Not logged in" error. The display overloads pass
     * it to each form as profile details.
     */
    protected Profile profileXBRL;
	/**
	 * Type code that every dispatch in this class compares against, for example "iitr0013" or
	 * "ctr0017". It also takes four suffixed variants, "ptr0007_2019", "trt0007_2019",
	 * "smsf0011_2022" and "ptr0013_2026", which reuse another year's model class. loadTaxReturn
	 * sets it from the stored return when that has a type, and otherwise from the page parameter.
	 */
	protected String taxReturnType;
	/**
	 * Index from the page parameters, -1 when the parameter is missing or not a number. It is only
	 * handed back to loadTaxReturn on reloads.
	 */
	protected int index = -1;
    /**
     * The whole document that is saved, lodged and deleted against the API. Status checks
     * throughout read the first return of its business rather than the taxReturn field.
     */
    protected ZalrotroTrnXBRL taxReturnXBRL;
	/**
	 * First TaxReturn of the loaded business. Schedules are added to and deleted from it, and
	 * header edits are copied into it on save and lodge.
	 */
	protected TaxReturn taxReturn;
	
	/**
	 * The main form box that receives header values in updateSchedule and supplies the PDF title.
	 * The main-form overloads replace it. The schedule-only overloads leave it alone, so it can
	 * point at a form that is no longer on screen.
	 */
	protected ZalrotroSchedule zalrotroSchedule;
	/**
	 * Model element behind the visible form. setUpLinks compares against it by identity to show
	 * the current form as a plain label. parkSchedule overwrites it from the form, and
	 * deleteThisSchedule removes it from the return.
	 */
	protected ZalrotroElement scheduleElement;
	
	/**
	 * Holds one form box at a time. Each display overload clears it before adding, and
	 * parkSchedule asks it to build the XBRL that is written back into scheduleElement.
	 */
	@FXML
	protected ZalrotroVBox schedulePlaceholder;

    /**
     * Event items panel for the overall event items. The main-form overloads load it from the
     * schedule; the schedule-only overloads reset it to null.
     */
    @FXML
    protected EventItemsVBox overalleventitemsvbox;

    /**
     * Event items panel for the business event items. Every display overload resets it and then
     * loads the schedule's business event items when there are any.
     */
    @FXML
    protected EventItemsVBox businesseventitemsvbox;

    /**
     * Shows the tax return number. It is set from the return in displayTaxReturnHeader and, after
     * a save or schedule delete, from the number in the API result.
     */
    @FXML
    protected ZalrotroLabelLabel taxReturnNumberLabel;

	/**
	 * Type combo in the header. A change re-sends the header to the form, and getPdfHeading and
	 * getPdfFileName read its value to recognise the suffixed types.
	 */
	@FXML
	protected ZalrotroLabelDocumentTypeCombo taxReturnTypeLabel;

    /**
     * Status combo in the header. displayTaxReturnHeader fills it from the stored status, or
     * "created" when no return is loaded.
     */
    @FXML
    protected ZalrotroLabelDocumentStatusCombo taxReturnStatus;

    /**
     * Shows the date and time stored on the return; it is filled only in displayTaxReturnHeader.
     */
    @FXML
    protected ZalrotroLabelDateTimeLabel taxReturnDateTime;

    /**
     * Year text. Its value is copied into the return on save and lodge, and a change calls
     * updateSchedule.
     */
    @FXML
    protected ZalrotroLabelText year;

    /**
     * Start date of the period. The string value is stored on save, and updateSchedule passes the
     * LocalDate to the form.
     */
    @FXML
    protected ZalrotroLabelDate startDate;

    /**
     * End date of the period; it is handled the same way as startDate.
     */
    @FXML
    protected ZalrotroLabelDate endDate;

    /**
     * Credential chooser. displayTaxReturnE reloads its items on each display; the value is stored
     * as the cert alias and passed as the credential id on prelodge and lodge.
     */
    @FXML
    protected ZalrotroLabelAUSKeyCombo ausKeyCombo;

    /**
     * Password for the lodge call. prelodgeLodgeTaxReturn reads it once and then clears it.
     */
    @FXML
    protected ZalrotroLabelPassword password;

    /**
     * Prelodge button. prelodgeLodgeTaxReturn disables it while it runs and re-enables it in its
     * finally block.
     */
    @FXML
    protected Button prelodgeButton;

    /**
     * Lodge button. displayTaxReturnHeader disables it once the status is lodge_complete, and
     * prelodgeLodgeTaxReturn toggles it in the same way as the prelodge button.
     */
    @FXML
    protected Button lodgeButton;

    @FXML
    protected VBox auskeyvbox;
	
	/**
	 * Bar of schedule links and the add-schedule combo; setUpLinks rebuilds it on every display.
	 */
	@FXML
	protected FlowPane linksPlaceholder;

    /**
     * Save controls for the return's main form. Each display path shows either this box or
     * schedulesavevbox, never both.
     */
    @FXML
    protected VBox mainformsavevbox;

    /**
     * Save controls shown while a schedule form is displayed; they are hidden whenever a main form
     * is shown.
     */
    @FXML
    protected VBox schedulesavevbox;

    protected String abnInvalidCantLodgeMessage = null;

    /**
     * Static cache built on first use by getTypeToElement and shared by all instances.
     */
    protected static Map<String,String> typeToElement;

    /**
     * Payment link. Its text and visibility are set from background results in
     * getBroadcastMessage.
     */
    @FXML
    protected Hyperlink renewlink;

    /**
     * Link for re-checking payment. payTaxLicenseFee shows it after the payment page is opened or
     * its link is copied.
     */
    @FXML
    protected Hyperlink checkpayment;

    /**
     * Invoice download link. getBroadcastMessage shows it only when a business usage check comes
     * back "OK".
     */
    @FXML
    protected Hyperlink downloadinvoice;

    /**
     * Last broadcast text. A background thread in getBroadcastMessage writes it, and the runLater
     * lambda that shows it reads the field when it runs.
     */
    protected String message;

    /**
     * The builder is created once and reused for every document built by buildZalrotroXBRL. Parser
     * configuration failures escape the constructor.
     */
    public TaxReturnTaxReturnController() throws Exception {
    	// init our xbrl builder
        docFactory = DocumentBuilderFactory.newInstance();
        // Namespace awareness is needed here because the documents are built with createElementNS
        // under the gx prefix.
        docFactory.setNamespaceAware(true);
        // A parser configuration failure propagates out of the constructor, so the controller is
        // never created without a builder.
        docBuilder = docFactory.newDocumentBuilder();
    }

    @Override
    public void initialize() {
        // The superclass initialisation runs first; after it the injected fields below are used to
        // attach listeners.
        super.initialize();
        // Each of the five header controls calls updateSchedule on change, so the form on screen
        // sees edits to type, status, year and dates at once, before any save.
        taxReturnTypeLabel.setSingleComboChangeListener(new ChangeListener<Pair<String,String>>() {
            @Override
            public void changed(ObservableValue<? extends Pair<String, String>> observable, Pair<String, String> oldValue, Pair<String, String> newValue) {
                updateSchedule();
            }
        });
        taxReturnStatus.setSingleComboChangeListener(new ChangeListener<Pair<String,String>>() {
            @Override
            public void changed(ObservableValue<? extends Pair<String, String>> observable, Pair<String, String> oldValue, Pair<String, String> newValue) {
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
            public void changed(ObservableValue<? extends LocalDate> observable, LocalDate oldValue, LocalDate newValue) {
                updateSchedule();
            }
        });
        endDate.setSingleDateChangeListener(new ChangeListener<LocalDate>() {
            @Override
            public void changed(ObservableValue<? extends LocalDate> observable, LocalDate oldValue, LocalDate newValue) {
                updateSchedule();
            }
        });

        // Registers this controller with both event item boxes, so a search started from either
        // box arrives in doSearch.
        businesseventitemsvbox.setSearchListener(this);
        
        overalleventitemsvbox.setSearchListener(this);
    }

    /**
     * Builds the static map on first call and returns the same map afterwards. It maps suffixed
     * type codes to their element names, for example "ptr0007_2019" to "ptr0007". Only four codes
     * are listed; "ptr0013_2026" is not one of them.
     */
    protected static Map<String,String> getTypeToElement() {
        if (typeToElement == null) {
            typeToElement = new HashMap<String,String>();
            typeToElement.put("ptr0007_2019","ptr0007");
            typeToElement.put("trt0007_2019","trt0007");
            typeToElement.put("smsf0011_2022","smsf0011");
            typeToElement.put("ddctns0001_2021","ddctns0001");
        }
        return typeToElement;
    }

    /**
     * Looks the type up in the map. A type that is not listed gives null, not the type itself:
     * "trt0007_2019" gives "trt0007", while "iitr0013" gives null. The type is returned unchanged
     * only in the branch where the map is null.
     */
    protected static String getElementName(String type) {
        Map<String,String> tte = getTypeToElement();
        if (tte == null) {
            return type;
        }
        return tte.get(type);
    }

    /**
     * FXML navigation to the business menu; any failure is shown through handleError rather than
     * thrown to the FXML loader.
     */
    @FXML
    public void gotoBusinessMenu() {
        try {
            sceneController.displayPage("BusinessMenu.fxml",null);
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * FXML navigation to the tax return list, which deleteTaxReturn also uses after a successful
     * delete.
     */
    @FXML
    public void gotoTaxReturnList() {
        try {
            sceneController.displayPage("TaxReturnList.fxml",null);
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Each call builds a new document: a gx:zalrotro root with a single gx:business child in the
     * same namespace. The pane's controller fills in the business element. Throws if either the
     * pane or its controller is missing.
     */
    public Document buildZalrotroXBRL() throws Exception {
        // Checked first, so a page without a pane fails with a clear message before any document
        // is made.
        ZalrotroPane gp = getZalrotroPane();
        if (gp == null) {
            throw new Exception("Error, unable to build xbrl document, pane not set");
        }
        ZalrotroController gc = gp.getZalrotroController();
        if (gc == null) {
            throw new Exception("Error, unable to build xbrl document, controller not set");
        }
        // A new Document every call, so documents from earlier calls are never changed by later
        // ones.
        Document resultDoc = docBuilder.newDocument();
        // The root and the business element share one namespace URI and the gx prefix, the same
        // pair that parkSchedule uses for its temporary schedule root.
        Element xbrlEl = resultDoc.createElementNS("http://www.zalrotro.com.au/","gx:zalrotro");
        resultDoc.appendChild(xbrlEl);
        Element businessEl = resultDoc.createElementNS("http://www.zalrotro.com.au/","gx:business");
        xbrlEl.appendChild(businessEl);
        // The pane's controller writes the business content under businessEl; this method only
        // supplies the empty skeleton.
        gc.buildZalrotroXBRL(resultDoc,businessEl);
        return resultDoc;
    }

    /**
     * Returns the service URI for the first populated main form, checked in this order:
     * individual, company, partnership, trust, SMSF, then the single notifications and elections.
     * If a return holds more than one form, the first in this order wins. For example, a return
     * holding only TRT0012 gives the 2024 trust URI. It returns null when nothing matches, and
     * both network flows then stop early.
     */
    protected String getService() {
        if (taxReturn.getIITR0005() != null) {
            return "http://sbr.gov.au/ato/iitr/2018";
        }
        if (taxReturn.getIITR0006() != null) {
            return "http://sbr.gov.au/ato/iitr/2019";
        }
        if (taxReturn.getIITR0007() != null) {
            return "http://sbr.gov.au/ato/iitr/2020";
        }
        if (taxReturn.getIITR0008() != null) {
            return "http://sbr.gov.au/ato/iitr/2021";
        }
        if (taxReturn.getIITR0009() != null) {
            return "http://sbr.gov.au/ato/iitr/2022";
        }
        if (taxReturn.getIITR0010() != null) {
            return "http://sbr.gov.au/ato/iitr/2023";
        }
        if (taxReturn.getIITR0011() != null) {
            return "http://sbr.gov.au/ato/iitr/2024";
        }
        if (taxReturn.getIITR0012() != null) {
            return "http://sbr.gov.au/ato/iitr/2025";
        }
        if (taxReturn.getIITR0013() != null) {
            return "http://sbr.gov.au/ato/iitr/2026";
        }
        if (taxReturn.getCTR0009() != null) {
            return "http://sbr.gov.au/ato/ctr/2018";
        }
        if (taxReturn.getCTR0010() != null) {
            return "http://sbr.gov.au/ato/ctr/2019";
        }
        if (taxReturn.getCTR0011() != null) {
            return "http://sbr.gov.au/ato/ctr/2020";
        }
        if (taxReturn.getCTR0012() != null) {
            return "http://sbr.gov.au/ato/ctr/2021";
        }
        if (taxReturn.getCTR0013() != null) {
            return "http://sbr.gov.au/ato/ctr/2022";
        }
        if (taxReturn.getCTR0014() != null) {
            return "http://sbr.gov.au/ato/ctr/2023";
        }
        if (taxReturn.getCTR0015() != null) {
            return "http://sbr.gov.au/ato/ctr/2024";
        }
        if (taxReturn.getCTR0016() != null) {
            return "http://sbr.gov.au/ato/ctr/2025";
        }
        if (taxReturn.getCTR0017() != null) {
            return "http://sbr.gov.au/ato/ctr/2026";
        }
        // One model class, PTR0007, covers two years, so the return's year decides the URI: "2019"
        // gives the 2019 URI and any other value gives 2018.
        if (taxReturn.getPTR0007() != null) {
            String year = taxReturn.getYear();
            if (year.equals("2019")) {
                return "http://sbr.gov.au/ato/ptr/2019";
            } else {
                return "http://sbr.gov.au/ato/ptr/2018";
            }
        }
        if (taxReturn.getPTR0008() != null) {
            return "http://sbr.gov.au/ato/ptr/2020";
        }
        if (taxReturn.getPTR0009() != null) {
            return "http://sbr.gov.au/ato/ptr/2021";
        }
        if (taxReturn.getPTR0010() != null) {
            return "http://sbr.gov.au/ato/ptr/2022";
        }
        if (taxReturn.getPTR0011() != null) {
            return "http://sbr.gov.au/ato/ptr/2023";
        }
        if (taxReturn.getPTR0012() != null) {
            return "http://sbr.gov.au/ato/ptr/2024";
        }
        // PTR0013 also covers two years: year "2025" gives the 2025 URI and any other value gives
        // 2026, the year used by the ptr0013_2026 variant.
        if (taxReturn.getPTR0013() != null) {
            String year = taxReturn.getYear();
            if (year.equals("2025")) {
                return "http://sbr.gov.au/ato/ptr/2025";
            } else {
                return "http://sbr.gov.au/ato/ptr/2026";
            }
        }
        // TRT0007 follows the same split as PTR0007: year "2019" gives 2019, anything else gives
        // 2018.
        if (taxReturn.getTRT0007() != null) {
            String year = taxReturn.getYear();
            if (year.equals("2019")) {
                return "http://sbr.gov.au/ato/trt/2019";
            } else {
                return "http://sbr.gov.au/ato/trt/2018";
            }
        }
        if (taxReturn.getTRT0008() != null) {
            return "http://sbr.gov.au/ato/trt/2020";
        }
        if (taxReturn.getTRT0009() != null) {
            return "http://sbr.gov.au/ato/trt/2021";
        }
        if (taxReturn.getTRT0010() != null) {
            return "http://sbr.gov.au/ato/trt/2022";
        }
        if (taxReturn.getTRT0011() != null) {
            return "http://sbr.gov.au/ato/trt/2023";
        }
        if (taxReturn.getTRT0012() != null) {
            return "http://sbr.gov.au/ato/trt/2024";
        }
        if (taxReturn.getTRT0013() != null) {
            return "http://sbr.gov.au/ato/trt/2025";
        }
        if (taxReturn.getTRT0014() != null) {
            return "http://sbr.gov.au/ato/trt/2026";
        }
        if (taxReturn.getSMSF0008() != null) {
            return "http://sbr.gov.au/ato/smsfar/2018";
        }
        if (taxReturn.getSMSF0009() != null) {
            return "http://sbr.gov.au/ato/smsfar/2019";
        }
        if (taxReturn.getSMSF0010() != null) {
            return "http://sbr.gov.au/ato/smsfar/2020";
        }
        // SMSF0011 serves both 2021 and 2022: year "2021" gives 2021, anything else gives 2022,
        // matching the smsf0011_2022 variant.
        if (taxReturn.getSMSF0011() != null) {
            String year = taxReturn.getYear();
            if (year.equals("2021")) {
                return "http://sbr.gov.au/ato/smsfar/2021";
            } else {
                return "http://sbr.gov.au/ato/smsfar/2022";
            }
        }
        if (taxReturn.getSMSF0012() != null) {
            return "http://sbr.gov.au/ato/smsfar/2023";
        }
        if (taxReturn.getSMSF0013() != null) {
            return "http://sbr.gov.au/ato/smsfar/2024";
        }
        if (taxReturn.getSMSF0014() != null) {
            return "http://sbr.gov.au/ato/smsfar/2025";
        }
        if (taxReturn.getSMSF0015() != null) {
            return "http://sbr.gov.au/ato/smsfar/2026";
        }
        if (taxReturn.getCGNFT0002() != null) {
            return "http://sbr.gov.au/ato/cgnft/2018";
        }
        if (taxReturn.getDIS0003() != null) {
            return "http://sbr.gov.au/ato/dis/2018";
        }
        // The elections are held as lists, so the test is a count above zero rather than a null
        // check.
        if (taxReturn.getIEE0003Count() > 0) {
            return "http://sbr.gov.au/ato/iee/2018";
        }
        if (taxReturn.getIEE0004Count() > 0) {
            return "http://sbr.gov.au/ato/iee/2021";
        }
        if (taxReturn.getFTER0002Count() > 0) {
            return "http://sbr.gov.au/ato/fter/2018";
        }
        if (taxReturn.getFTER0003Count() > 0) {
            return "http://sbr.gov.au/ato/fter/2021";
        }
        return null;
    }

    /**
     * Returns the submit action code for the same form order as getService, and the two are always
     * used together in usage checks. The number follows the model's version, so CTR0017 gives
     * "Submit.017.00" and SMSF0008 gives "Submit.008.00". Returns null when no form matches. A new
     * form type needs a branch here and in getService.
     */
    protected String getAction() {
        if (taxReturn.getIITR0005() != null) {
            return "Submit.005.00";
        }
        if (taxReturn.getIITR0006() != null) {
            return "Submit.006.00";
        }
        if (taxReturn.getIITR0007() != null) {
            return "Submit.007.00";
        }
        if (taxReturn.getIITR0008() != null) {
            return "Submit.008.00";
        }
        if (taxReturn.getIITR0009() != null) {
            return "Submit.009.00";
        }
        if (taxReturn.getIITR0010() != null) {
            return "Submit.010.00";
        }
        if (taxReturn.getIITR0011() != null) {
            return "Submit.011.00";
        }
        if (taxReturn.getIITR0012() != null) {
            return "Submit.012.00";
        }
        if (taxReturn.getIITR0013() != null) {
            return "Submit.013.00";
        }
        if (taxReturn.getCTR0009() != null) {
            return "Submit.009.00";
        }
        if (taxReturn.getCTR0010() != null) {
            return "Submit.010.00";
        }
        if (taxReturn.getCTR0011() != null) {
            return "Submit.011.00";
        }
        if (taxReturn.getCTR0012() != null) {
            return "Submit.012.00";
        }
        if (taxReturn.getCTR0013() != null) {
            return "Submit.013.00";
        }
        if (taxReturn.getCTR0014() != null) {
            return "Submit.014.00";
        }
        if (taxReturn.getCTR0015() != null) {
            return "Submit.015.00";
        }
        if (taxReturn.getCTR0016() != null) {
            return "Submit.016.00";
        }
        if (taxReturn.getCTR0017() != null) {
            return "Submit.017.00";
        }
        // Unlike getService, PTR0007 has one action code for both of its years; only the service
        // URI depends on the year.
        if (taxReturn.getPTR0007() != null) {
            return "Submit.007.00";
        }
        if (taxReturn.getPTR0008() != null) {
            return "Submit.008.00";
        }
        if (taxReturn.getPTR0009() != null) {
            return "Submit.009.00";
        }
        if (taxReturn.getPTR0010() != null) {
            return "Submit.010.00";
        }
        if (taxReturn.getPTR0011() != null) {
            return "Submit.011.00";
        }
        if (taxReturn.getPTR0012() != null) {
            return "Submit.012.00";
        }
        // PTR0013 likewise returns "Submit.013.00" whether the return is for 2025 or 2026.
        if (taxReturn.getPTR0013() != null) {
            return "Submit.013.00";
        }
        if (taxReturn.getTRT0007() != null) {
            return "Submit.007.00";
        }
        if (taxReturn.getTRT0008() != null) {
            return "Submit.008.00";
        }
        if (taxReturn.getTRT0009() != null) {
            return "Submit.009.00";
        }
        if (taxReturn.getTRT0010() != null) {
            return "Submit.010.00";
        }
        if (taxReturn.getTRT0011() != null) {
            return "Submit.011.00";
        }
        if (taxReturn.getTRT0012() != null) {
            return "Submit.012.00";
        }
        if (taxReturn.getTRT0013() != null) {
            return "Submit.013.00";
        }
        if (taxReturn.getTRT0014() != null) {
            return "Submit.014.00";
        }
        if (taxReturn.getSMSF0008() != null) {
            return "Submit.008.00";
        }
        if (taxReturn.getSMSF0009() != null) {
            return "Submit.009.00";
        }
        if (taxReturn.getSMSF0010() != null) {
            return "Submit.010.00";
        }
        if (taxReturn.getSMSF0011() != null) {
            return "Submit.011.00";
        }
        if (taxReturn.getSMSF0012() != null) {
            return "Submit.012.00";
        }
        if (taxReturn.getSMSF0013() != null) {
            return "Submit.013.00";
        }
        if (taxReturn.getSMSF0014() != null) {
            return "Submit.014.00";
        }
        if (taxReturn.getSMSF0015() != null) {
            return "Submit.015.00";
        }
        if (taxReturn.getCGNFT0002() != null) {
            return "Submit.002.00";
        }
        if (taxReturn.getDIS0003() != null) {
            return "Submit.003.00";
        }
        if (taxReturn.getIEE0003Count() > 0) {
            return "Submit.003.00";
        }
        if (taxReturn.getIEE0004Count() > 0) {
            return "Submit.004.00";
        }
        if (taxReturn.getFTER0002Count() > 0) {
            return "Submit.002.00";
        }
        if (taxReturn.getFTER0003Count() > 0) {
            return "Submit.003.00";
        }
        return null;
    }

    /**
     * Refreshes the broadcast message and the payment links on a background thread. An agent
     * profile with a non-empty agent ABN checks usage as an agent with a fixed service and action.
     * Any other profile fetches the broadcast with a fixed company service, then checks usage for
     * the loaded return's own service and action. Every UI change goes back through
     * Platform.runLater. Nothing runs when profileXBRL is null.
     */
    protected void getBroadcastMessage() throws Exception {
        // Cleared on the calling thread before the request starts, so no earlier text is left in
        // the field while the new request runs.
        message = null;
        if (profileXBRL != null) {
            // Read on the calling thread and captured by the lambda, so the thread uses the agent
            // details as they were when the refresh started.
            AgentDetails agentDetails = profileXBRL.getAgentDetails();
            new Thread(() -> {
                try {
                    ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
                    // With no API available the thread ends quietly and the links keep their
                    // current state.
                    if (zalrotroAPI == null) {
                        return;
                    }
                    String abn = null;
                    String wpn = null;
                    // The ABN and the WPN stay null when no business or master file is loaded, and
                    // are sent as null.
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
                    // Only a non-empty agent ABN selects the agent path; an agent number without
                    // an ABN falls through to the business path.
                    if (agentABN != null && !agentABN.isEmpty()) {
                        // The agent path uses a fixed individual-return service and action,
                        // whatever form the loaded return holds.
                        String service = "http://sbr.gov.au/ato/iitr/2026";
                        String actionCode = "Submit.013.00";
                        message = zalrotroAPI.getBroadcastMessage(tan,agentABN,abn,wpn,service,actionCode,null,-1);
                        // The message is shown on the FX thread. The lambda reads the message
                        // field when it runs, not the value at this point.
                        if (message != null && !message.isEmpty()) {
                            // platform runlater
                            Platform.runLater(() ->
                                    handleError(message)
                            );
                        }
                        // check if license is valid - if not, show the payment link
                        //         "payable by tax agents"
                        ZalrotroResult zalrotroResult = sceneController.doUsageCheck(tan,agentABN,abn,null,service,actionCode,0,null,null);
                        // Only the exact code "OK" counts as licensed. A null result, or any other
                        // code, leads to the payment link being shown.
                        String resultCode = null;
                        if (zalrotroResult != null) {
                            resultCode = zalrotroResult.getResultCode();
                        }
                        if (resultCode != null && resultCode.equals("OK")) {
                            // Licensed agent: all three payment links are removed.
                            // setManaged(false) together with setVisible(false) also frees their
                            // layout space.
                            Platform.runLater(() -> {
                                renewlink.setManaged(false);
                                renewlink.setVisible(false);
                                downloadinvoice.setManaged(false);
                                downloadinvoice.setVisible(false);
                                checkpayment.setManaged(false);
                                checkpayment.setVisible(false);
                            });
                        } else {
                            // Not licensed: the payment link appears with the agent fee text, and
                            // the other two links stay hidden.
                            Platform.runLater(() -> {
                                renewlink.setText("A license fee of $480.00 is payable for tax agent usage, click here to make payment");
                                renewlink.setManaged(true);
                                renewlink.setVisible(true);
                                downloadinvoice.setManaged(false);
                                downloadinvoice.setVisible(false);
                                checkpayment.setManaged(false);
                                checkpayment.setVisible(false);
                            });
                        }
                    } else {
                        // The business path fetches the broadcast with a fixed company service and
                        // action, and without agent identifiers.
                        message = zalrotroAPI.getBroadcastMessage(null,null,abn,wpn,"http://sbr.gov.au/ato/ctr/2026","Submit.017.00",null,-1);
                        if (message != null && !message.isEmpty()) {
                            // platform runlater
                            Platform.runLater(() ->
                                    handleError(message)
                            );
                        }
                        // check if license is valid - if not, show the payment link
                        //         "payable by business"
                        String service = getService();
                        String action = getAction();
                        // With no service or action for the loaded return the thread ends before
                        // the usage check, and the links keep their earlier state.
                        if ((service == null || service.isEmpty())) {
                            return;
                        }
                        if ((action == null || action.isEmpty())) {
                            return;
                        }
                        // The business usage check is keyed on the business ABN and the loaded
                        // return's own service and action.
                        ZalrotroResult zalrotroResult = sceneController.doUsageCheck(null,null,abn,null,service,action,0,null,null);
                        String resultCode = null;
                        if (zalrotroResult != null) {
                            resultCode = zalrotroResult.getResultCode();
                        }
                        // Paid business: the invoice download link is shown and the payment and
                        // re-check links are hidden.
                        if (resultCode != null && resultCode.equals("OK")) {
                            Platform.runLater(() -> {
                                renewlink.setManaged(false);
                                renewlink.setVisible(false);
                                downloadinvoice.setManaged(true);
                                downloadinvoice.setVisible(true);
                                checkpayment.setManaged(false);
                                checkpayment.setVisible(false);
                            });
                        } else {
                            // Unpaid business: the payment link is shown with the business fee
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
                        }
                    }
                } catch (Exception e) {
                    // Any failure inside the thread, network or otherwise, is reported on the FX
                    // thread.
                    Platform.runLater(() ->
                            handleError(e)
                    );
                }
            }).start();
        }
    }

    /**
     * Opens the agent order form page. payTaxLicenseFee calls it for agents and then carries on
     * with the business checks.
     */
    @FXML
    protected void gotoAgentOrderForm() {
        try {
            sceneController.displayPage("AgentOrderForm.fxml",null);
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * FXML action that repeats the background refresh so the links reflect a payment made since
     * the page opened. A failure to restart the lock timeout is only printed.
     */
    @FXML
    protected void checkTaxLicenseFee() {
        // check payment status from usage service
        try {
            // The exception handling covers only starting the thread; failures inside the thread
            // are reported by getBroadcastMessage itself.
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
     * FXML action that downloads the invoice PDF (downloadpdf true), then restarts the lock
     * timeout.
     */
    @FXML
    protected void downloadTaxLicenseFeeInvoice() {
        payTaxLicenseFee(false,true);
        try {
            sceneController.restartLockTimeout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * FXML action that copies the payment link to the clipboard instead of opening the browser
     * (copylink true).
     */
    @FXML
    protected void copyPayTaxLicenseFeeUrl() {
        payTaxLicenseFee(true,false);
        try {
            sceneController.restartLockTimeout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * FXML action that places the order and opens the payment page in the browser (both flags
     * false).
     */
    @FXML
    protected void payTaxLicenseFee() {
        payTaxLicenseFee(false,false);
        try {
            sceneController.restartLockTimeout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Base file name given to writeOpenPdfFile for the downloaded invoice; subclasses can override
     * it.
     */
    protected String getPdfInvoiceFileName() {
        return "fas_tax_license_fee_invoice";
    }

	/**
	 * Runs checks on the calling thread, then places the self-lodge order on a background thread.
	 * copylink puts the payment address on the clipboard instead of opening it. downloadpdf
	 * fetches the invoice PDF instead of going to payment. If the usage check already answers "OK"
	 * and no PDF is wanted, it reports the fee as paid and stops. Otherwise the order reply
	 * supplies the invoice reference through its echo document.
	 */
	protected void payTaxLicenseFee(boolean copylink, boolean downloadpdf) {
		try {			
			ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
			// Checks that throw here reach the outer catch and are shown; no thread is started.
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
				// An agent with an ABN or an agent number is sent to the agent order form, but
				// execution continues. When the open business has an ABN, the business order flow
				// below also runs.
				if ((agentABN != null && !agentABN.isEmpty()) || (tan != null && !tan.isEmpty())) {
					gotoAgentOrderForm();
				}
			}
			
			if (business == null) {
				throw(new Exception("Error, no business file open"));
			}

			String abn = business.getBusinessABN();
			// Self-lodge ordering needs the business ABN, which is captured by the thread lambda
			// below.
			if (abn == null || abn.isEmpty()) {
				throw(new Exception("Error, business ABN is not set. You need an ABN to self lodge tax returns"));
			}
			
			// Network calls run off the FX thread, and their UI effects are sent back through
			// Platform.runLater.
			Thread thread = new Thread(() -> {
				try {
					String service = getService();
					String action = getAction();
					
					// No service or action means no form is loaded, so the thread returns without
					// a message.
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
					// The PDF path skips this early exit. The invoice reference comes only from
					// the order reply, so an order is placed even when the fee is paid. For
					// example, "OK" with downloadpdf false stops here; "OK" with downloadpdf true
					// carries on.
					if (resultCode != null && resultCode.equals("OK") && !downloadpdf) {
						//Already paid
						handleSuccess("Self lodge tax fee is already paid.");
						return;
					}
					
					//Place order
					boolean success = true;
					String selfTaxInvoiceReference = null;
					// Sends the order with the business XBRL held by the API and the return's
					// service URI. The response is closed in the finally block below.
					ZalrotroSBRResponse zalrotroSBRResponse = sceneController.sendSelfTaxOrderForm(zalrotroAPI.getZalrotroTrnXBRLBusiness(), service);
					zalrotroResult = null;
					try {
						// The response has to be parsed before its parts can be iterated or looked
						// up by name.
						zalrotroSBRResponse.parseResponse();
						
						//Reset the part iterator before reading the first part
						zalrotroSBRResponse.resetPartIterator();
						// The first part with a non-null href becomes the result, and the loop
						// stops there.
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
						// A missing result code is an error. "OK" passes silently. The three
						// warning codes show a warning and continue. Each error code, and any
						// unknown code, throws into the thread's catch, which shows it.
						if (resultCode == null) {
							throw(new Exception("Error, unable to place order"));
						} else if (!(resultCode.equals("OK"))) {
							if (resultCode.equals("WARNVERSION")) {
								Platform.runLater(() -> handleWarning("Warning: There is a new version of this software available please go to www.taxdesk.example to download the latest version."));
							} else if (resultCode.equals("WARNLICENSE")) {
								// Copied into a local because zalrotroResult is assigned more than
								// once and so cannot be captured by the lambda.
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
						// The flag is reset here and set again only when the echo carries a
						// business master file. It follows that element's presence, not whether an
						// invoice reference is filled in.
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
						// Closing in finally releases the response whether parsing succeeds or
						// throws.
						zalrotroSBRResponse.close();
					}
					
					// The PDF path ignores the success flag and needs only a non-empty invoice
					// reference; without one it throws the unpaid message.
					if (downloadpdf) {
						if (selfTaxInvoiceReference != null && !selfTaxInvoiceReference.isEmpty()) {
							// A final copy, so the runLater lambda can capture the reference.
							final String threadInvoiceReference = selfTaxInvoiceReference;
							//Download the invoice and open it
							Platform.runLater(() -> {
								try {
									// writeOpenPdfFile supplies the target file named from
									// getPdfInvoiceFileName, and desktopOpen shows it once
									// written.
									File file = sceneController.writeOpenPdfFile(getPdfInvoiceFileName());
									InputStream is = zalrotroAPI.getBusinessInvoice(threadInvoiceReference);
									int readlen;
									FileOutputStream fos = new FileOutputStream(file);
									byte[] bytes = new byte[1024];
									// Copies in 1024-byte chunks until read returns zero or -1.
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

							// The PDF path ends here, so the payment page code below does not run.
							return;
						} else {
							throw(new Exception("Error, unable to get invoice reference is the invoice paid yet? If not you must pay the license fee first."));
						}
					}
					
					if (success) {
						// The payment address is the fixed payment base followed by the invoice
						// reference.
						String faspaymenturl = "https://v3.taxdesk.example/invoice_payment/" + selfTaxInvoiceReference;
						
						Platform.runLater(() -> {
							// update UI here
							if (copylink) {
								handleSuccess("Link copied. Please paste into your web browser address bar and make payment and then you can access the additional features of FAS 3 Desktop.");
								final Clipboard clipboard = Clipboard.getSystemClipboard();
								final ClipboardContent content = new ClipboardContent();
								content.putString(faspaymenturl);
								content.putHtml("<a href=\"" + faspaymenturl + "\">" + faspaymenturl + "</a>");
								clipboard.setContent(content);
							} else {
								handleSuccess("Order accepted. Your web browser should open to the payments page. If not right click and select copy. Once payment is complete you can access the additional features of FAS 3 Desktop.");
								// Without HostServices the browser cannot be opened, and the user
								// is told to copy the link by hand.
								final HostServices hostServices = sceneController.getHostServices();
								if (hostServices == null) {
									handleError("Error, unable to open link. Right click the link and select Copy.");
								} else {
									hostServices.showDocument(faspaymenturl);
								}
							}
							// After either action the re-check link is shown so the user can
							// refresh the payment state once paid.
							checkpayment.setManaged(true);
							checkpayment.setVisible(true);
						});
					} else {
						// Reached when the echo had no business master file.
						Platform.runLater(() -> handleError("Something went wrong with placing order form. Please try again later or contact us by email, support@taxdesk.example"));
					}
				} catch(Exception e1) {
					Platform.runLater(() -> handleError(e1));
				}
			});
			thread.start();
		} catch (Exception e) {
			// Catches only the checks made before the thread starts.
			handleError(e);
		}
	}

	/**
	 * Page entry point. The superclass stores the scene controller first. Then the business is
	 * required, the return is loaded or created from the parameters, the profile is fetched, and
	 * the broadcast refresh is started. Rendering happens later in displayPageE.
	 */
	@Override
	public void loadPage(FAS3Desktop.SceneController sceneController, Map<String, String> params) throws Exception {
		super.loadPage(sceneController, params);
		
		// super.loadPage is expected to store the scene controller; if it did not, the page stops
		// here.
		if (this.sceneController == null) {
			throw(new Exception("Scene controller is required"));
		}

		ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();
		// The business comes from the API's current file, not from the page parameters.
		business = zalrotroAPI.getBusiness();

		if (business == null) {
			throw(new Exception("Error, business is required"));
		}
		
		String taxReturnType = params.get("taxReturnType");
		// A missing or empty taxReturnType parameter stops the load, because every dispatch
		// depends on a type.
		if (taxReturnType == null || taxReturnType.isEmpty()) {
			throw(new Exception("Error, tax return type is required"));
		}
		
		// A non-numeric index is ignored and leaves -1. For example, "3" gives 3 and "abc" gives
		// -1.
		int index = -1;
		String indexString = params.get("index");
		if (indexString != null) {
			try {
				index = Integer.parseInt(indexString);
			} catch (Exception e) {
			}
		}
		
		String taxReturnNumber = null;
		if (params != null) {
			taxReturnNumber = params.get("taxReturnNumber");
		}
		// With a return number the stored return is fetched and loaded; without one, loadTaxReturn
		// builds a new blank document.
		if (taxReturnNumber != null && !taxReturnNumber.isEmpty()) {
			ZalrotroTrnXBRL taxReturnXBRL = zalrotroAPI.getTaxReturn(taxReturnNumber);
			loadTaxReturn(taxReturnXBRL, taxReturnType, index);
		} else {
			loadTaxReturn(null, taxReturnType, index);
		}
		
		// Fetched after the return is loaded, and before getBroadcastMessage, which returns at
		// once while the profile is null.
		profileXBRL = this.sceneController.getFASIdentityProfile();

		try {
			// A failure to start the refresh is only printed, so the page still loads.
			getBroadcastMessage();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Makes the given document current; nothing on screen changes until displayTaxReturnE runs. A
	 * null document becomes a new one with a business element. Only the first return is used, and
	 * a blank one is added with default year and dates when none exists. A stored type wins over
	 * scheduleType, which only fills an empty stored type. For example, a parameter of "ctr0017"
	 * on a stored "iitr0013" return leaves taxReturnType as "iitr0013".
	 */
	protected void loadTaxReturn(ZalrotroTrnXBRL taxReturnXBRL, String scheduleType, int index) throws Exception {
		if (taxReturnXBRL == null) {
			taxReturnXBRL = new ZalrotroTrnXBRL();
			taxReturnXBRL.initBusiness();
		}
		
		Business b = taxReturnXBRL.getBusiness();
		// Thrown before any field is assigned, so a bad document leaves the previously loaded
		// return in place.
		if (b == null) {
			throw(new Exception("Error, tax return data incorrect, no business element"));
		}
		
		// Set to the parameter first and replaced below when the stored return has its own type.
		this.taxReturnType = scheduleType;
		// Always index 0; the index argument does not choose among returns.
		this.taxReturn = b.getTaxReturn(0);
		if (this.taxReturn == null) {
			this.taxReturn = b.addBlankTaxReturn();
			// The type is set on the new return before its default year and dates are read.
			this.taxReturn.setTaxReturnType(scheduleType);
			this.taxReturn.setYear(this.taxReturn.getDefaultYear());
			this.taxReturn.setStartDate(this.taxReturn.getDefaultStartDate());
			this.taxReturn.setEndDate(this.taxReturn.getDefaultEndDate());
		} else {
			this.taxReturnType = this.taxReturn.getTaxReturnType();
			// A stored return without a type takes the parameter and keeps it, so later saves
			// store that type.
			if (this.taxReturnType == null || this.taxReturnType.isEmpty()) {
				this.taxReturnType =  scheduleType;
				this.taxReturn.setTaxReturnType(this.taxReturnType);
			}
		}
		// The document and index are stored last, after the return has been resolved.
		this.taxReturnXBRL = taxReturnXBRL;
		this.index = index;
	}
	
	/**
	 * Copies the return's header into the header controls. The literal defaults, a 2018 company
	 * return with status "created", apply only when no return is loaded. A loaded return missing
	 * its year or dates falls back to that return's own defaults. The number, credential alias and
	 * date-time may stay null.
	 */
	protected void displayTaxReturnHeader() {
		String taxReturnNumberStr = null;
		String taxReturnTypeStr = "ctr0009"; //default when no tax return is loaded
		String taxReturnStatusStr = "created";
		String ausKeyAlias = null;
		String taxReturnDateTimeStr = null;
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
		
		// Only lodge_complete disables lodging here; the prelodge button is not changed, and every
		// other status re-enables lodge.
		if (taxReturnStatusStr != null && taxReturnStatusStr.equals("lodge_complete")) {
			lodgeButton.disableProperty().set(true);
		} else {
			lodgeButton.disableProperty().set(false);
		}
	}
	
	/**
	 * Renders the page after loadPage. It clears the XBRL held by the pane's controller, shows the
	 * user and business names, builds the return's form and links, and then shows the business
	 * event item detail without taking focus.
	 */
	@Override
	public void displayPageE() throws Exception {
		super.displayPageE();
		
		if (sceneController == null) {
			throw(new Exception("Scene controller is required"));
		}

		//Clear the XBRL held by the pane's controller
		ZalrotroController gc = null;
		// A missing pane or controller is skipped rather than treated as an error.
		ZalrotroPane gp = getZalrotroPane();
		if (gp != null) {
			gc = gp.getZalrotroController();
		}
		if (gc != null) {
			gc.clearZalrotroXBRL();
		}
		
		usersName.setText(sceneController.getFASIdentityFullName());
		// A null business only changes the label text. The display overloads called next still
		// read the business's master file unless the return is lodged.
		if (business == null) {
			businessName.setText("Business master file info is missing");
		} else {
			businessName.setText(business.getBusinessPreferredName());
		}
		
		// Builds the header, the main form, the links and any in-progress polling.
		displayTaxReturnE();

		businesseventitemsvbox.show_detail_no_focus();
	}
	
	/**
	 * Parks the visible form and keeps its event items; each link handler calls this before
	 * switching forms.
	 */
	protected void parkSchedule() throws Exception {
		parkSchedule(true);
	}
	
	/**
	 * Writes the visible form back into scheduleElement. The form's XBRL fully overwrites the
	 * element. When includeEvents is true, the element's existing OverallEventItems and
	 * BusinessEventItems children are first copied into a side document and loaded back
	 * afterwards. Lodging parks with false, so those event items are not restored into the
	 * element. Nothing happens for a lodged return. scheduleElement must not be null when
	 * includeEvents is true.
	 */
	protected void parkSchedule(boolean includeEvents) throws Exception {
		//Writes the schedule form data back into scheduleElement, keeping its event items when requested
		
		handleSuccess(null);
		
		//A lodged tax return is final, nothing is parked
		if (taxReturnXBRL != null) {
			// Reads the lodged status from the document's first return; the taxReturn field is not
			// consulted here.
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
		Document eidoc = docBuilder.newDocument();
		if (includeEvents) {
			// The side document's root takes the same gx-prefixed name as scheduleElement, so
			// loading it back later matches the element's own structure.
			Element schedEl = eidoc.createElementNS("http://www.zalrotro.com.au/", "gx:" + scheduleElement.getZalrotroElementName());
			// The gx prefix is declared on the root explicitly, so the copied children have a
			// declared prefix in this standalone document.
			schedEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
			eidoc.appendChild(schedEl);
			
			List<ZalrotroElement> ges = scheduleElement.getChildElementSet("OverallEventItems");
			if (ges != null) {
				for (ZalrotroElement ge : ges) {
					// Set only when at least one event item is copied; with none, the reload step
					// below is skipped.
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
		// The placeholder builds its XBRL into a new document with a null parent, so its output is
		// the document element read below.
		schedulePlaceholder.buildZalrotroXBRL(saveDoc, null);
		// The full overwrite replaces the element's content with the form's output, which is why
		// the event items were set aside first.
		scheduleElement.loadDocumentElementOverwriteFull(saveDoc, saveDoc.getDocumentElement());
		if (includeEvents && hasevent) {
			// Loads the saved event items back on top of the freshly overwritten element.
			scheduleElement.loadDocumentElement(eidoc, eidoc.getDocumentElement());
		}
	}

	/**
	 * Rebuilds the link bar for the current return. First comes the main form for taxReturnType,
	 * then every schedule type that type may hold. Existing schedules become links, or a plain
	 * label when one is on screen. Missing ones become entries in the add-schedule combo, which is
	 * appended last. Schedules that can repeat list every instance, and their combo entry is
	 * offered whatever the count.
	 */
	protected void setUpLinks() {
		// Cleared first, so repeated calls replace the bar rather than add to it.
		linksPlaceholder.getChildren().clear();

		if (taxReturn == null) {
			return;
		}

		// Without a type the bar stays empty, and not even the combo is added.
		if (taxReturnType == null || taxReturnType.isEmpty()) {
			return;
		}
		
		// The year matters only for the two-year types, to choose between their labels and
		// handlers below.
		String yearStr = taxReturn.getYear();

		ArrayList<Pair<String, String>> pairs = new ArrayList<Pair<String, String>>();
		// Heading entry, always first, so the combo has a non-schedule item to rest on. Its key is
		// the same value passed to setZalrotroElementValue at the end.
		pairs.add(new Pair("", "Add schedule:"));

		// Main form: plain label when it is missing or already shown, link otherwise. The test
		// uses reference equality, so only the exact element object on screen counts as shown.
		if (taxReturnType.equals("ctr0009")) {
			CTR0009 ctr = taxReturn.getCTR0009();
			if (ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Company tax return 2018"));
			} else {
				Hyperlink tmp = new Hyperlink("Company tax return 2018");
				// The handler parks the visible form before showing this one, so edits are kept
				// when switching.
				tmp.setOnAction(event -> openCtr0009Schedule(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if (taxReturnType.equals("ctr0010")) {
			CTR0010 ctr = taxReturn.getCTR0010();
			if (ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Company tax return 2019"));
			} else {
				Hyperlink tmp = new Hyperlink("Company tax return 2019");
				tmp.setOnAction(event -> openCtr0010Schedule(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if (taxReturnType.equals("ctr0011")) {
			CTR0011 ctr = taxReturn.getCTR0011();
			if (ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Company tax return 2020"));
			} else {
				Hyperlink tmp = new Hyperlink("Company tax return 2020");
				tmp.setOnAction(event -> openCtr0011Schedule(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if (taxReturnType.equals("ctr0012")) {
			CTR0012 ctr = taxReturn.getCTR0012();
			if (ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Company tax return 2021"));
			} else {
				Hyperlink tmp = new Hyperlink("Company tax return 2021");
				// From CTR0012 onwards the handlers call displayCTR00xx with the whole return, and
				// those methods fetch the element themselves.
				tmp.setOnAction(event -> openCtr0012(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if (taxReturnType.equals("ctr0013")) {
			CTR0013 ctr = taxReturn.getCTR0013();
			if (ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Company tax return 2022"));
			} else {
				Hyperlink tmp = new Hyperlink("Company tax return 2022");
				tmp.setOnAction(event -> openCtr0013(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if (taxReturnType.equals("ctr0014")) {
			CTR0014 ctr = taxReturn.getCTR0014();
			if (ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Company tax return 2023"));
			} else {
				Hyperlink tmp = new Hyperlink("Company tax return 2023");
				tmp.setOnAction(event -> openCtr0014(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if (taxReturnType.equals("ctr0015")) {
			CTR0015 ctr = taxReturn.getCTR0015();
			if (ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Company tax return 2024"));
			} else {
				Hyperlink tmp = new Hyperlink("Company tax return 2024");
				tmp.setOnAction(event -> openCtr0015(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if (taxReturnType.equals("ctr0016")) {
			CTR0016 ctr = taxReturn.getCTR0016();
			if (ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Company tax return 2025"));
			} else {
				Hyperlink tmp = new Hyperlink("Company tax return 2025");
				tmp.setOnAction(event -> openCtr0016(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if (taxReturnType.equals("ctr0017")) {
			CTR0017 ctr = taxReturn.getCTR0017();
			if (ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Company tax return 2026"));
			} else {
				Hyperlink tmp = new Hyperlink("Company tax return 2026");
				tmp.setOnAction(event -> openCtr0017(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if (taxReturnType.equals("iitr0005")) {
			// The individual returns follow the same pattern, one branch per year from 2018 to
			// 2026.
			IITR0005 ctr = taxReturn.getIITR0005();
			if (ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Individual tax return 2018"));
			} else {
				Hyperlink tmp = new Hyperlink("Individual tax return 2018");
				tmp.setOnAction(event -> openIitr0005Schedule(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if (taxReturnType.equals("iitr0006")) {
			IITR0006 ctr = taxReturn.getIITR0006();
			if (ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Individual tax return 2019"));
			} else {
				Hyperlink tmp = new Hyperlink("Individual tax return 2019");
				tmp.setOnAction(event -> openIitr0006Schedule(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if (taxReturnType.equals("iitr0007")) {
			IITR0007 ctr = taxReturn.getIITR0007();
			if (ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Individual tax return 2020"));
			} else {
				Hyperlink tmp = new Hyperlink("Individual tax return 2020");
				tmp.setOnAction(event -> openIitr0007Schedule(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if (taxReturnType.equals("iitr0008")) {
			IITR0008 ctr = taxReturn.getIITR0008();
			if (ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Individual tax return 2021"));
			} else {
				Hyperlink tmp = new Hyperlink("Individual tax return 2021");
				tmp.setOnAction(event -> openIitr0008Schedule(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if (taxReturnType.equals("iitr0009")) {
			IITR0009 ctr = taxReturn.getIITR0009();
			if (ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Individual tax return 2022"));
			} else {
				Hyperlink tmp = new Hyperlink("Individual tax return 2022");
				tmp.setOnAction(event -> openIitr0009Schedule(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if (taxReturnType.equals("iitr0010")) {
			IITR0010 ctr = taxReturn.getIITR0010();
			if (ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Individual tax return 2023"));
			} else {
				Hyperlink tmp = new Hyperlink("Individual tax return 2023");
				tmp.setOnAction(event -> openIitr0010Schedule(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if (taxReturnType.equals("iitr0011")) {
			IITR0011 ctr = taxReturn.getIITR0011();
			if (ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Individual tax return 2024"));
			} else {
				Hyperlink tmp = new Hyperlink("Individual tax return 2024");
				tmp.setOnAction(event -> openIitr0011Schedule(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if (taxReturnType.equals("iitr0012")) {
			IITR0012 ctr = taxReturn.getIITR0012();
			if (ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Individual tax return 2025"));
			} else {
				Hyperlink tmp = new Hyperlink("Individual tax return 2025");
				tmp.setOnAction(event -> openIitr0012Schedule(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if (taxReturnType.equals("iitr0013")) {
			IITR0013 ctr = taxReturn.getIITR0013();
			if (ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Individual tax return 2026"));
			} else {
				Hyperlink tmp = new Hyperlink("Individual tax return 2026");
				tmp.setOnAction(event -> openIitr0013Schedule(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if (taxReturnType.equals("ptr0007_2019") || (taxReturnType.equals("ptr0007")&&yearStr!=null&&yearStr.equals("2019"))) {
			PTR0007 ctr = taxReturn.getPTR0007();
			if (ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Partnership tax return 2019"));
			} else {
				Hyperlink tmp = new Hyperlink("Partnership tax return 2019");
				tmp.setOnAction(event -> openPtr0007ScheduleAlt(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if (taxReturnType.equals("ptr0007")) {
			PTR0007 ctr = taxReturn.getPTR0007();
			if (ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Partnership tax return 2018"));
			} else {
				Hyperlink tmp = new Hyperlink("Partnership tax return 2018");
				tmp.setOnAction(event -> openPtr0007Schedule(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if (taxReturnType.equals("ptr0008")) {
			PTR0008 ctr = taxReturn.getPTR0008();
			if (ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Partnership tax return 2020"));
			} else {
				Hyperlink tmp = new Hyperlink("Partnership tax return 2020");
				tmp.setOnAction(event -> openPtr0008Schedule(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if (taxReturnType.equals("ptr0009")) {
			PTR0009 ctr = taxReturn.getPTR0009();
			if (ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Partnership tax return 2021"));
			} else {
				Hyperlink tmp = new Hyperlink("Partnership tax return 2021");
				tmp.setOnAction(event -> openPtr0009Schedule(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if (taxReturnType.equals("ptr0010")) {
			PTR0010 ctr = taxReturn.getPTR0010();
			if (ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Partnership tax return 2022"));
			} else {
				Hyperlink tmp = new Hyperlink("Partnership tax return 2022");
				tmp.setOnAction(event -> openPtr0010Schedule(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if (taxReturnType.equals("ptr0011")) {
			PTR0011 ctr = taxReturn.getPTR0011();
			if (ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Partnership tax return 2023"));
			} else {
				Hyperlink tmp = new Hyperlink("Partnership tax return 2023");
				tmp.setOnAction(event -> openPtr0011Schedule(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if (taxReturnType.equals("ptr0012")) {
			PTR0012 ctr = taxReturn.getPTR0012();
			if (ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Partnership tax return 2024"));
			} else {
				Hyperlink tmp = new Hyperlink("Partnership tax return 2024");
				tmp.setOnAction(event -> openPtr0012Schedule(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if (taxReturnType.equals("ptr0013")) {
			PTR0013 ctr = taxReturn.getPTR0013();
			if (ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Partnership tax return 2025"));
			} else {
				Hyperlink tmp = new Hyperlink("Partnership tax return 2025");
				tmp.setOnAction(event -> openPtr0013ScheduleAlt(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if (taxReturnType.equals("ptr0013_2026")) {
			PTR0013 ctr = taxReturn.getPTR0013();
			if (ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Partnership tax return 2026"));
			} else {
				Hyperlink tmp = new Hyperlink("Partnership tax return 2026");
				tmp.setOnAction(event -> openPtr0013Schedule(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		
		} else if (taxReturnType.equals("trt0007_2019") || (taxReturnType.equals("trt0007")&&yearStr!=null&&yearStr.equals("2019"))) {
			TRT0007 ctr = taxReturn.getTRT0007();
			if (ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Trust tax return 2019"));
			} else {
				Hyperlink tmp = new Hyperlink("Trust tax return 2019");
				tmp.setOnAction(event -> openTrt0007ScheduleAlt(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if (taxReturnType.equals("trt0007")) {
			TRT0007 ctr = taxReturn.getTRT0007();
			if (ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Trust tax return 2018"));
			} else {
				Hyperlink tmp = new Hyperlink("Trust tax return 2018");
				tmp.setOnAction(event -> openTrt0007Schedule(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if (taxReturnType.equals("trt0008")) {
			TRT0008 ctr = taxReturn.getTRT0008();
			if (ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Trust tax return 2020"));
			} else {
				Hyperlink tmp = new Hyperlink("Trust tax return 2020");
				tmp.setOnAction(event -> openTrt0008Schedule(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if (taxReturnType.equals("trt0009")) {
			TRT0009 ctr = taxReturn.getTRT0009();
			if (ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Trust tax return 2021"));
			} else {
				Hyperlink tmp = new Hyperlink("Trust tax return 2021");
				tmp.setOnAction(event -> openTrt0009Schedule(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if (taxReturnType.equals("trt0010")) {
			TRT0010 ctr = taxReturn.getTRT0010();
			if (ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Trust tax return 2022"));
			} else {
				Hyperlink tmp = new Hyperlink("Trust tax return 2022");
				tmp.setOnAction(event -> openTrt0010Schedule(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if (taxReturnType.equals("trt0011")) {
			TRT0011 ctr = taxReturn.getTRT0011();
			if (ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Trust tax return 2023"));
			} else {
				Hyperlink tmp = new Hyperlink("Trust tax return 2023");
				tmp.setOnAction(event -> openTrt0011Schedule(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if (taxReturnType.equals("trt0012")) {
			TRT0012 ctr = taxReturn.getTRT0012();
			if (ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Trust tax return 2024"));
			} else {
				Hyperlink tmp = new Hyperlink("Trust tax return 2024");
				tmp.setOnAction(event -> openTrt0012Schedule(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if (taxReturnType.equals("trt0013")) {
			TRT0013 ctr = taxReturn.getTRT0013();
			if (ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Trust tax return 2025"));
			} else {
				Hyperlink tmp = new Hyperlink("Trust tax return 2025");
				tmp.setOnAction(event -> openTrt0013Schedule(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if (taxReturnType.equals("trt0014")) {
			TRT0014 ctr = taxReturn.getTRT0014();
			if (ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Trust tax return 2026"));
			} else {
				Hyperlink tmp = new Hyperlink("Trust tax return 2026");
				tmp.setOnAction(event -> openTrt0014Schedule(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if (taxReturnType.equals("smsf0008")) {
			SMSF0008 ctr = taxReturn.getSMSF0008();
			if (ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Self-managed superannuation fund annual return 2018"));
			} else {
				Hyperlink tmp = new Hyperlink("Self-managed superannuation fund annual return 2018");
				tmp.setOnAction(event -> openSmsf0008Schedule(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if (taxReturnType.equals("smsf0009")) {
			SMSF0009 ctr = taxReturn.getSMSF0009();
			if (ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Self-managed superannuation fund annual return 2019"));
			} else {
				Hyperlink tmp = new Hyperlink("Self-managed superannuation fund annual return 2019");
				tmp.setOnAction(event -> openSmsf0009Schedule(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if (taxReturnType.equals("smsf0010")) {
			SMSF0010 ctr = taxReturn.getSMSF0010();
			if (ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Self-managed superannuation fund annual return 2020"));
			} else {
				Hyperlink tmp = new Hyperlink("Self-managed superannuation fund annual return 2020");
				tmp.setOnAction(event -> openSmsf0010Schedule(event));
				linksPlaceholder.getChildren().add(tmp);
			}
			
		} else if (taxReturnType.equals("smsf0011_2022") || (taxReturnType.equals("smsf0011")&&yearStr!=null&&yearStr.equals("2022"))) {
			SMSF0011 ctr = taxReturn.getSMSF0011();
			if (ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Self-managed superannuation fund annual return 2022"));
			} else {
				Hyperlink tmp = new Hyperlink("Self-managed superannuation fund annual return 2022");
				tmp.setOnAction(event -> openSmsf0011ScheduleAlt(event));
				linksPlaceholder.getChildren().add(tmp);
			}
			
		} else if (taxReturnType.equals("smsf0011")) {
			SMSF0011 ctr = taxReturn.getSMSF0011();
			if (ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Self-managed superannuation fund annual return 2021"));
			} else {
				Hyperlink tmp = new Hyperlink("Self-managed superannuation fund annual return 2021");
				tmp.setOnAction(event -> openSmsf0011Schedule(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if (taxReturnType.equals("smsf0012")) {
			SMSF0012 ctr = taxReturn.getSMSF0012();
			if (ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Self-managed superannuation fund annual return 2023"));
			} else {
				Hyperlink tmp = new Hyperlink("Self-managed superannuation fund annual return 2023");
				tmp.setOnAction(event -> openSmsf0012Schedule(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if (taxReturnType.equals("smsf0013")) {
			SMSF0013 ctr = taxReturn.getSMSF0013();
			if (ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Self-managed superannuation fund annual return 2024"));
			} else {
				Hyperlink tmp = new Hyperlink("Self-managed superannuation fund annual return 2024");
				tmp.setOnAction(event -> openSmsf0013Schedule(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if (taxReturnType.equals("smsf0014")) {
			SMSF0014 ctr = taxReturn.getSMSF0014();
			if (ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Self-managed superannuation fund annual return 2025"));
			} else {
				Hyperlink tmp = new Hyperlink("Self-managed superannuation fund annual return 2025");
				tmp.setOnAction(event -> openSmsf0014Schedule(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if (taxReturnType.equals("smsf0015")) {
			SMSF0015 ctr = taxReturn.getSMSF0015();
			if (ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Self-managed superannuation fund annual return 2026"));
			} else {
				Hyperlink tmp = new Hyperlink("Self-managed superannuation fund annual return 2026");
				tmp.setOnAction(event -> openSmsf0015Schedule(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if (taxReturnType.equals("cgnft0002")) {
			
		} else if (taxReturnType.equals("dis0003")) {
			
		} else if (taxReturnType.equals("iee0003")) {
		
		} else if (taxReturnType.equals("iee0004")) {
		
		} else if (taxReturnType.equals("fter0002")) {
		
		} else if (taxReturnType.equals("fter0003")) {
		
		}

		// From here each block handles a schedule type. A missing schedule adds a combo entry
		// whose key displayScheduleE(String) maps to the matching add method; here "incdtls0001"
		// leads to addINCDTLS0001.
		if (taxReturnType.equals("iitr0007")) {
			INCDTLS0001 ctr = taxReturn.getINCDTLS0001();
			if (ctr == null) {
				pairs.add(new Pair("incdtls0001", "Income schedule (2020 and prior)"));
			} else {
				if (ctr == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Income schedule (2020 and prior)"));
				} else {
					Hyperlink tmp = new Hyperlink("Income schedule (2020 and prior)");
					tmp.setOnAction(event -> openIncdtls0001Schedule(event));
					linksPlaceholder.getChildren().add(tmp);
				}
			}
		}

		// Each individual return year from 2021 to 2026 has its own income schedule class, with
		// the same "Income schedule" label.
		if (taxReturnType.equals("iitr0008")) {
			INCDTLS0002 ctr = taxReturn.getINCDTLS0002();
			if (ctr == null) {
				pairs.add(new Pair("incdtls0002", "Income schedule"));
			} else {
				if (ctr == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Income schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Income schedule");
					tmp.setOnAction(event -> openIncdtls0002Schedule(event));
					linksPlaceholder.getChildren().add(tmp);
				}
			}
		}

		if (taxReturnType.equals("iitr0009")) {
			INCDTLS0003 ctr = taxReturn.getINCDTLS0003();
			if (ctr == null) {
				pairs.add(new Pair("incdtls0003", "Income schedule"));
			} else {
				if (ctr == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Income schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Income schedule");
					tmp.setOnAction(event -> openIncdtls0003Schedule(event));
					linksPlaceholder.getChildren().add(tmp);
				}
			}
		}

		if (taxReturnType.equals("iitr0010")) {
			INCDTLS0004 ctr = taxReturn.getINCDTLS0004();
			if (ctr == null) {
				pairs.add(new Pair("incdtls0004", "Income schedule"));
			} else {
				if (ctr == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Income schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Income schedule");
					tmp.setOnAction(event -> openIncdtls0004Schedule(event));
					linksPlaceholder.getChildren().add(tmp);
				}
			}
		}

		if (taxReturnType.equals("iitr0011")) {
			INCDTLS0005 ctr = taxReturn.getINCDTLS0005();
			if (ctr == null) {
				pairs.add(new Pair("incdtls0005", "Income schedule"));
			} else {
				if (ctr == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Income schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Income schedule");
					tmp.setOnAction(event -> openIncdtls0005Schedule(event));
					linksPlaceholder.getChildren().add(tmp);
				}
			}
		}

		if (taxReturnType.equals("iitr0012")) {
			INCDTLS0006 ctr = taxReturn.getINCDTLS0006();
			if (ctr == null) {
				pairs.add(new Pair("incdtls0006", "Income schedule"));
			} else {
				if (ctr == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Income schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Income schedule");
					tmp.setOnAction(event -> openIncdtls0006Schedule(event));
					linksPlaceholder.getChildren().add(tmp);
				}
			}
		}

		if (taxReturnType.equals("iitr0013")) {
			INCDTLS0007 ctr = taxReturn.getINCDTLS0007();
			if (ctr == null) {
				pairs.add(new Pair("incdtls0007", "Income schedule"));
			} else {
				if (ctr == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Income schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Income schedule");
					tmp.setOnAction(event -> openIncdtls0007Schedule(event));
					linksPlaceholder.getChildren().add(tmp);
				}
			}
		}
		

		// iitr0006 and iitr0007 use the Alt handler, and the iitr0008 to iitr0012 block below uses
		// the plain one. Both handlers reopen the return's DDCTNS0001.
		if (taxReturnType.equals("iitr0006") || taxReturnType.equals("iitr0007")) {
			DDCTNS0001 ctr = taxReturn.getDDCTNS0001();
			if (ctr == null) {
				pairs.add(new Pair("ddctns0001", "Deductions schedule"));
			} else {
				if (ctr == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Deductions schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Deductions schedule");
					tmp.setOnAction(event -> openDdctns0001ScheduleAlt(event));
					linksPlaceholder.getChildren().add(tmp);
				}
			}
		}

		if (taxReturnType.equals("iitr0008") || taxReturnType.equals("iitr0009") || taxReturnType.equals("iitr0010")
				|| taxReturnType.equals("iitr0011") || taxReturnType.equals("iitr0012")) {
			DDCTNS0001 ctr = taxReturn.getDDCTNS0001();
			if (ctr == null) {
				pairs.add(new Pair("ddctns0001", "Deductions schedule"));
			} else {
				if (ctr == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Deductions schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Deductions schedule");
					tmp.setOnAction(event -> openDdctns0001Schedule(event));
					linksPlaceholder.getChildren().add(tmp);
				}
			}
		}

		// iitr0013 uses DDCTNS0002 instead of DDCTNS0001.
		if (taxReturnType.equals("iitr0013")) {
			DDCTNS0002 ctr = taxReturn.getDDCTNS0002();
			if (ctr == null) {
				pairs.add(new Pair("ddctns0002", "Deductions schedule"));
			} else {
				if (ctr == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Deductions schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Deductions schedule");
					tmp.setOnAction(event -> openDdctns0002Schedule(event));
					linksPlaceholder.getChildren().add(tmp);
				}
			}
		}

		// Existing rental schedules are listed for any type, one link per instance. Null entries
		// in the list are skipped.
		for (int ii = 0; ii < taxReturn.getRS0002Count(); ++ii) {
			RS0002 ctr = taxReturn.getRS0002(ii);
			if (ctr == null) {
				continue;
			} else {
				if (ctr == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Rental property schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Rental property schedule");
					// The lambda captures this instance, so each link opens its own rental
					// schedule.
					tmp.setOnAction(event -> openRs0002Schedule(ctr, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			}
		}

		// The rental combo entry is offered for these types however many rental schedules already
		// exist. iitr0007 to iitr0013 are not in this list; they get the multi-rental schedule
		// below.
		if (taxReturnType.equals("iitr0005") || taxReturnType.equals("iitr0006") || taxReturnType.equals("trt0007")
				|| taxReturnType.equals("trt0007_2019") || taxReturnType.equals("trt0008") || taxReturnType.equals("trt0009")
				|| taxReturnType.equals("trt0010") || taxReturnType.equals("trt0011") || taxReturnType.equals("trt0012")
				|| taxReturnType.equals("trt0013") || taxReturnType.equals("trt0014") || taxReturnType.equals("ptr0007_2019")|| taxReturnType.equals("ptr0007")
				|| taxReturnType.equals("ptr0008") || taxReturnType.equals("ptr0009") || taxReturnType.equals("ptr0010")
				|| taxReturnType.equals("ptr0011") || taxReturnType.equals("ptr0012") || taxReturnType.equals("ptr0013")
				|| taxReturnType.equals("ptr0013_2026")) {
			pairs.add(new Pair("rs0002", "Rental property schedule"));
		}

		

		// Individual returns from iitr0007 onwards can hold a single multi-rental property
		// schedule.
		if (taxReturnType.equals("iitr0007") || taxReturnType.equals("iitr0008") || taxReturnType.equals("iitr0009")
				|| taxReturnType.equals("iitr0010") || taxReturnType.equals("iitr0011") || taxReturnType.equals("iitr0012")
				|| taxReturnType.equals("iitr0013")) {
			RNTLPRPTY0001 ctr = taxReturn.getRNTLPRPTY0001();
			if (ctr == null) {
				pairs.add(new Pair("rntlprpty0001", "Multi-rental property schedule"));
			} else {
				if (ctr == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Multi-rental property schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Multi-rental property schedule");
					tmp.setOnAction(event -> openRntlprpty0001Schedule(event));
					linksPlaceholder.getChildren().add(tmp);
				}
			}
		}

		

		// The capital gains schedule is single. All individual, trust, SMSF and company types
		// offer it; partnership types do not.
		if (taxReturnType.equals("iitr0005") || taxReturnType.equals("iitr0006") || taxReturnType.equals("iitr0007")
				|| taxReturnType.equals("iitr0008") || taxReturnType.equals("iitr0009") || taxReturnType.equals("iitr0010")
				|| taxReturnType.equals("iitr0011") || taxReturnType.equals("iitr0012") || taxReturnType.equals("iitr0013")
				|| taxReturnType.equals("trt0007")  || taxReturnType.equals("trt0007_2019") || taxReturnType.equals("trt0008")
				|| taxReturnType.equals("trt0009") || taxReturnType.equals("trt0010") || taxReturnType.equals("trt0011")
				|| taxReturnType.equals("trt0012") || taxReturnType.equals("trt0013") || taxReturnType.equals("trt0014")
				|| taxReturnType.equals("smsf0008") || taxReturnType.equals("smsf0009") || taxReturnType.equals("smsf0010")
				|| taxReturnType.equals("smsf0011") || taxReturnType.equals("smsf0011_2022") || taxReturnType.equals("smsf0012") || taxReturnType.equals("smsf0013")
				|| taxReturnType.equals("smsf0014") || taxReturnType.equals("smsf0015") || taxReturnType.equals("ctr0009")
				|| taxReturnType.equals("ctr0010") || taxReturnType.equals("ctr0011") || taxReturnType.equals("ctr0012")
				|| taxReturnType.equals("ctr0013") || taxReturnType.equals("ctr0014") || taxReturnType.equals("ctr0015")
				|| taxReturnType.equals("ctr0016") || taxReturnType.equals("ctr0017")) {
			ZalrotroElement ge = taxReturn.getCGTS0006();
			if (ge == null) {
				pairs.add(new Pair("cgts0006", "Capital gains tax schedule"));
			} else {
				if (ge == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Capital gains tax schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Capital gains tax schedule");
					tmp.setOnAction(event -> openCgts0006Schedule(ge, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			}
		}

		// The trust income schedule is offered only for the 2024 to 2026 company, SMSF, trust and
		// partnership types.
		if (taxReturnType.equals("ctr0015") || taxReturnType.equals("ctr0016") || taxReturnType.equals("ctr0017")
				|| taxReturnType.equals("smsf0013") || taxReturnType.equals("smsf0014") || taxReturnType.equals("smsf0015")
				|| taxReturnType.equals("trt0012") || taxReturnType.equals("trt0013") || taxReturnType.equals("trt0014")
				|| taxReturnType.equals("ptr0012") || taxReturnType.equals("ptr0013") || taxReturnType.equals("ptr0013_2026")) {
			ZalrotroElement ge = taxReturn.getDISTBENTRT0001();
			if (ge == null) {
				pairs.add(new Pair("distbentrt0001", "Trust income schedule"));
			} else {
				if (ge == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Trust income schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Trust income schedule");
					tmp.setOnAction(event -> openDistbentrt0001Schedule(ge, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			}
		}

		// Existing DIDS0002 schedules are listed for any type; adding one is offered only for
		// iitr0005, below.
		for (int ii = 0; ii < taxReturn.getDIDS0002Count(); ++ii) {
			ZalrotroElement ge = taxReturn.getDIDS0002(ii);
			if (ge == null) {
				continue;
			} else {
				if (ge == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Dividends and interest deductions schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Dividends and interest deductions schedule");
					tmp.setOnAction(event -> openDids0002Schedule(ge, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			}
		}

		if (taxReturnType.equals("iitr0005")) {
			pairs.add(new Pair("dids0002", "Dividends and interest deductions schedule"));
		}

		for (int ii = 0; ii < taxReturn.getNRFI0002Count(); ++ii) {
			ZalrotroElement ge = taxReturn.getNRFI0002(ii);
			if (ge == null) {
				continue;
			} else {
				if (ge == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Non-resident foreign income schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Non-resident foreign income schedule");
					tmp.setOnAction(event -> openNrfi0002Schedule(ge, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			}
		}

		// NRFI0002 can be added for the 2018 to 2022 individual returns; existing ones are listed
		// above for any type.
		if (taxReturnType.equals("iitr0005") || taxReturnType.equals("iitr0006") || taxReturnType.equals("iitr0007")
				|| taxReturnType.equals("iitr0008") || taxReturnType.equals("iitr0009")) {
			pairs.add(new Pair("nrfi0002", "Non-resident foreign income schedule"));
		}

		for (int ii = 0; ii < taxReturn.getNRFI0002_2023Count(); ++ii) {
			ZalrotroElement ge = taxReturn.getNRFI0002_2023(ii);
			if (ge == null) {
				continue;
			} else {
				if (ge == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Non-resident foreign income schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Non-resident foreign income schedule");
					tmp.setOnAction(event -> openNrfi00022023Schedule(ge, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			}
		}

		// The 2023 individual return adds the NRFI0002_2023 variant instead.
		if (taxReturnType.equals("iitr0010")) {
			pairs.add(new Pair("nrfi0002_2023", "Non-resident foreign income schedule"));
		}

		for (int ii = 0; ii < taxReturn.getNRFI0004Count(); ++ii) {
			ZalrotroElement ge = taxReturn.getNRFI0004(ii);
			if (ge == null) {
				continue;
			} else {
				if (ge == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Non-resident foreign income schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Non-resident foreign income schedule");
					tmp.setOnAction(event -> openNrfi0004Schedule(ge, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			}
		}

		// From the 2024 individual return onwards NRFI0004 is offered.
		if (taxReturnType.equals("iitr0011") || taxReturnType.equals("iitr0012") || taxReturnType.equals("iitr0013")) {
			pairs.add(new Pair("nrfi0004", "Non-resident foreign income schedule"));
		}

		// The PAYG payment summary schedule is single and offered for these types; iitr0007 to
		// iitr0013 are not listed.
		if (taxReturnType.equals("iitr0005") || taxReturnType.equals("iitr0006") || taxReturnType.equals("trt0007_2019")|| taxReturnType.equals("trt0007")
				|| taxReturnType.equals("trt0008") || taxReturnType.equals("trt0009") || taxReturnType.equals("trt0010")
				|| taxReturnType.equals("trt0011") || taxReturnType.equals("trt0012") || taxReturnType.equals("trt0013")
				|| taxReturnType.equals("trt0014") || taxReturnType.equals("smsf0008") || taxReturnType.equals("smsf0009")
				|| taxReturnType.equals("smsf0010") || taxReturnType.equals("smsf0011") || taxReturnType.equals("smsf0011_2022") || taxReturnType.equals("smsf0012")
				|| taxReturnType.equals("smsf0013") || taxReturnType.equals("smsf0014") || taxReturnType.equals("smsf0015")
				|| taxReturnType.equals("ctr0009") || taxReturnType.equals("ctr0010") || taxReturnType.equals("ctr0011")
				|| taxReturnType.equals("ctr0012") || taxReturnType.equals("ctr0013") || taxReturnType.equals("ctr0014")
				|| taxReturnType.equals("ctr0015") || taxReturnType.equals("ctr0016") || taxReturnType.equals("ctr0017")
				|| taxReturnType.equals("ptr0007_2019") || taxReturnType.equals("ptr0007") || taxReturnType.equals("ptr0008")
				|| taxReturnType.equals("ptr0009") || taxReturnType.equals("ptr0010") || taxReturnType.equals("ptr0011")
				|| taxReturnType.equals("ptr0012") || taxReturnType.equals("ptr0013") || taxReturnType.equals("ptr0013_2026")) {
			ZalrotroElement ge = taxReturn.getPSS0002();
			if (ge == null) {
				pairs.add(new Pair("pss0002", "PAYG payment summary schedule"));
			} else {
				if (ge == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("PAYG payment summary schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("PAYG payment summary schedule");
					tmp.setOnAction(event -> parkAndDisplayPSS0002(ge, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			}
		}

		// The work related expenses schedule exists only for the 2018 and 2019 individual returns.
		if (taxReturnType.equals("iitr0005") || taxReturnType.equals("iitr0006")) {
			ZalrotroElement ge = taxReturn.getWRE0003();
			if (ge == null) {
				pairs.add(new Pair("wre0003", "Work related expenses schedule"));
			} else {
				if (ge == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Work related expenses schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Work related expenses schedule");
					tmp.setOnAction(event -> parkAndDisplayWRE0003(ge, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			}
		}

		// The international dealings blocks choose their class from the type string alone; the
		// year is used only in the main-form branches above. Here the plain 2018-series ptr0007,
		// trt0007 and ctr0009 get IDS0006.
		if (taxReturnType.equals("ptr0007") || taxReturnType.equals("trt0007") || taxReturnType.equals("ctr0009")) {
			ZalrotroElement ge = taxReturn.getIDS0006();
			if (ge == null) {
				pairs.add(new Pair("ids0006", "International dealings schedule"));
			} else {
				if (ge == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("International dealings schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("International dealings schedule");
					tmp.setOnAction(event -> parkAndDisplayIDS0006(ge, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			}
		}

		// The suffixed 2019 partnership and trust types, and ctr0010, get IDS0007.
		if (taxReturnType.equals("ptr0007_2019") || taxReturnType.equals("trt0007_2019") || taxReturnType.equals("ctr0010")) {
			ZalrotroElement ge = taxReturn.getIDS0007();
			if (ge == null) {
				pairs.add(new Pair("ids0007", "International dealings schedule"));
			} else {
				if (ge == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("International dealings schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("International dealings schedule");
					tmp.setOnAction(event -> parkAndDisplayIDS0007(ge, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			}
		}

		if (taxReturnType.equals("ptr0008") || taxReturnType.equals("trt0008") || taxReturnType.equals("ctr0011")) {
			ZalrotroElement ge = taxReturn.getIDS0008();
			if (ge == null) {
				pairs.add(new Pair("ids0008", "International dealings schedule"));
			} else {
				if (ge == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("International dealings schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("International dealings schedule");
					tmp.setOnAction(event -> parkAndDisplayIDS0008(ge, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			}
		}

		if (taxReturnType.equals("ptr0009") || taxReturnType.equals("trt0009") || taxReturnType.equals("ctr0012")) {
			ZalrotroElement ge = taxReturn.getIDS0009();
			if (ge == null) {
				pairs.add(new Pair("ids0009", "International dealings schedule"));
			} else {
				if (ge == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("International dealings schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("International dealings schedule");
					tmp.setOnAction(event -> parkAndDisplayIDS0009(ge, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			}
		}

		// IDS0010 covers two years of partnership, trust and company types.
		if (taxReturnType.equals("ptr0010") || taxReturnType.equals("ptr0011") || taxReturnType.equals("trt0010")
				|| taxReturnType.equals("trt0011") || taxReturnType.equals("ctr0013") || taxReturnType.equals("ctr0014")) {
			ZalrotroElement ge = taxReturn.getIDS0010();
			if (ge == null) {
				pairs.add(new Pair("ids0010", "International dealings schedule"));
			} else {
				if (ge == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("International dealings schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("International dealings schedule");
					tmp.setOnAction(event -> parkAndDisplayIDS0010(ge, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			}
		}

		if (taxReturnType.equals("ptr0012") || taxReturnType.equals("trt0012") || taxReturnType.equals("ctr0015")) {
			ZalrotroElement ge = taxReturn.getIDS0011();
			if (ge == null) {
				pairs.add(new Pair("ids0011", "International dealings schedule"));
			} else {
				if (ge == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("International dealings schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("International dealings schedule");
					tmp.setOnAction(event -> parkAndDisplayIDS0011(ge, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			}
		}

		// IDS0012 covers the 2025 and 2026 types, including ptr0013_2026.
		if (taxReturnType.equals("ptr0013") || taxReturnType.equals("ptr0013_2026") || taxReturnType.equals("trt0013") || taxReturnType.equals("trt0014")
				|| taxReturnType.equals("ctr0016") || taxReturnType.equals("ctr0017")) {
			ZalrotroElement ge = taxReturn.getIDS0012();
			if (ge == null) {
				pairs.add(new Pair("ids0012", "International dealings schedule"));
			} else {
				if (ge == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("International dealings schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("International dealings schedule");
					tmp.setOnAction(event -> parkAndDisplayIDS0012(ge, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			}
		}

		

		// Loss carry back schedules exist only for ctr0013 (LSSC0002) and ctr0014 (LSSC0003).
		if (taxReturnType.equals("ctr0013")) {
			ZalrotroElement ge = taxReturn.getLSSC0002();
			if (ge == null) {
				pairs.add(new Pair("lssc0002", "Loss carry back change in choice schedule"));
			} else {
				if (ge == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Loss carry back change in choice schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Loss carry back change in choice schedule");
					tmp.setOnAction(event -> parkAndDisplayLSSC0002(ge, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			}
		}

		if (taxReturnType.equals("ctr0014")) {
			ZalrotroElement ge = taxReturn.getLSSC0003();
			if (ge == null) {
				pairs.add(new Pair("lssc0003", "Loss carry back change in choice schedule"));
			} else {
				if (ge == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Loss carry back change in choice schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Loss carry back change in choice schedule");
					tmp.setOnAction(event -> parkAndDisplayLSSC0003(ge, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			}
		}

		// Company types from ctr0009 to ctr0017 can hold one consolidated groups losses schedule.
		if (taxReturnType.equals("ctr0009") || taxReturnType.equals("ctr0010") || taxReturnType.equals("ctr0011")
				|| taxReturnType.equals("ctr0012") || taxReturnType.equals("ctr0013") || taxReturnType.equals("ctr0014")
				|| taxReturnType.equals("ctr0015") || taxReturnType.equals("ctr0016") || taxReturnType.equals("ctr0017")) {
			ZalrotroElement ge = taxReturn.getCGLS0006();
			if (ge == null) {
				pairs.add(new Pair("cgls0006", "Consolidated groups losses schedule"));
			} else {
				if (ge == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Consolidated groups losses schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Consolidated groups losses schedule");
					tmp.setOnAction(event -> parkAndDisplayCGLS0006(ge, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			}
		}

		// Company types can hold a dividend and interest schedule. displayScheduleE(String) opens
		// it with mainform false, so it shows the schedule save controls.
		if (taxReturnType.equals("ctr0009") || taxReturnType.equals("ctr0010") || taxReturnType.equals("ctr0011")
				|| taxReturnType.equals("ctr0012") || taxReturnType.equals("ctr0013") || taxReturnType.equals("ctr0014")
				|| taxReturnType.equals("ctr0015") || taxReturnType.equals("ctr0016") || taxReturnType.equals("ctr0017")) {
			ZalrotroElement ge = taxReturn.getDIS0003();
			if (ge == null) {
				pairs.add(new Pair("dis0003", "Dividend and interest schedule"));
			} else {
				if (ge == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Dividend and interest schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Dividend and interest schedule");
					tmp.setOnAction(event -> parkAndDisplayDIS0003(ge, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			}
		}

		// The losses schedule applies to trust, SMSF and company types, not to individual or
		// partnership returns.
		if (taxReturnType.equals("trt0007") || taxReturnType.equals("trt0007_2019") || taxReturnType.equals("trt0008")|| taxReturnType.equals("trt0009")
				|| taxReturnType.equals("trt0010") || taxReturnType.equals("trt0011") || taxReturnType.equals("trt0012")
				|| taxReturnType.equals("trt0013") || taxReturnType.equals("trt0014") || taxReturnType.equals("smsf0008")
				|| taxReturnType.equals("smsf0009") || taxReturnType.equals("smsf0010") || taxReturnType.equals("smsf0011")|| taxReturnType.equals("smsf0011_2022")
				|| taxReturnType.equals("smsf0012") || taxReturnType.equals("smsf0013") || taxReturnType.equals("smsf0014")
				|| taxReturnType.equals("smsf0015") || taxReturnType.equals("ctr0009") || taxReturnType.equals("ctr0010")
				|| taxReturnType.equals("ctr0011") || taxReturnType.equals("ctr0012") || taxReturnType.equals("ctr0013")
				|| taxReturnType.equals("ctr0014") || taxReturnType.equals("ctr0015") || taxReturnType.equals("ctr0016")
				|| taxReturnType.equals("ctr0017")) {
			ZalrotroElement ge = taxReturn.getLS0006();
			if (ge == null) {
				pairs.add(new Pair("ls0006", "Losses schedule"));
			} else {
				if (ge == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Losses schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Losses schedule");
					tmp.setOnAction(event -> parkAndDisplayLS0006(ge, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			}
		}

		// The research and development schedule class changes with the company year: RDTIS0003 for
		// ctr0009 and ctr0010, RDTIS0004 for ctr0011 and ctr0012, RDTIS0005 for ctr0013, RDTIS0006
		// from ctr0014.
		if (taxReturnType.equals("ctr0009") || taxReturnType.equals("ctr0010")) {
			ZalrotroElement ge = taxReturn.getRDTIS0003();
			if (ge == null) {
				pairs.add(new Pair("rdtis0003", "Research and development tax incentive schedule"));
			} else {
				if (ge == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Research and development tax incentive schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Research and development tax incentive schedule");
					tmp.setOnAction(event -> parkAndDisplayRDTIS0003(ge, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			}
		}

		if (taxReturnType.equals("ctr0011") || taxReturnType.equals("ctr0012")) {
			ZalrotroElement ge = taxReturn.getRDTIS0004();
			if (ge == null) {
				pairs.add(new Pair("rdtis0004", "Research and development tax incentive schedule"));
			} else {
				if (ge == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Research and development tax incentive schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Research and development tax incentive schedule");
					tmp.setOnAction(event -> parkAndDisplayRDTIS0004(ge, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			}
		}

		if (taxReturnType.equals("ctr0013")) {
			ZalrotroElement ge = taxReturn.getRDTIS0005();
			if (ge == null) {
				pairs.add(new Pair("rdtis0005", "Research and development tax incentive schedule"));
			} else {
				if (ge == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Research and development tax incentive schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Research and development tax incentive schedule");
					tmp.setOnAction(event -> parkAndDisplayRDTIS0005(ge, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			}
		}

		if (taxReturnType.equals("ctr0014") || taxReturnType.equals("ctr0015") || taxReturnType.equals("ctr0016")
				|| taxReturnType.equals("ctr0017")) {
			ZalrotroElement ge = taxReturn.getRDTIS0006();
			if (ge == null) {
				pairs.add(new Pair("rdtis0006", "Research and development tax incentive schedule"));
			} else {
				if (ge == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Research and development tax incentive schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Research and development tax incentive schedule");
					tmp.setOnAction(event -> parkAndDisplayRDTIS0006(ge, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			}
		}

		// Company types can hold one consolidated group notification, which opens as a schedule
		// with mainform false.
		if (taxReturnType.equals("ctr0009") || taxReturnType.equals("ctr0010") || taxReturnType.equals("ctr0011")
				|| taxReturnType.equals("ctr0012") || taxReturnType.equals("ctr0013") || taxReturnType.equals("ctr0014")
				|| taxReturnType.equals("ctr0015") || taxReturnType.equals("ctr0016") || taxReturnType.equals("ctr0017")) {
			ZalrotroElement ge = taxReturn.getCGNFT0002();
			if (ge == null) {
				pairs.add(new Pair("cgnft0002", "Consolidated group notification"));
			} else {
				if (ge == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Consolidated group notification"));
				} else {
					Hyperlink tmp = new Hyperlink("Consolidated group notification");
					tmp.setOnAction(event -> parkAndDisplayCGNFT0002(ge, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			}
		}

		// Interposed entity elections can repeat. Existing ones are listed only inside the types
		// that allow them, and the add entry is always offered for those types.
		if (taxReturnType.equals("trt0007_2019") || taxReturnType.equals("trt0007") || taxReturnType.equals("trt0008") || taxReturnType.equals("smsf0008")
				|| taxReturnType.equals("smsf0009") || taxReturnType.equals("smsf0010")|| taxReturnType.equals("ctr0009")
				|| taxReturnType.equals("ctr0010") || taxReturnType.equals("ctr0011") || taxReturnType.equals("ptr0007_2019")
				|| taxReturnType.equals("ptr0007") || taxReturnType.equals("ptr0008")) {
			for (int ii = 0; ii < taxReturn.getIEE0003Count(); ++ii) {
				ZalrotroElement ge = taxReturn.getIEE0003(ii);
				if (ge == null) {
					continue;
				} else {
					if (ge == scheduleElement) {
						linksPlaceholder.getChildren().add(new Label("Interposed entity election or revocation (pre 2021)"));
					} else {
						Hyperlink tmp = new Hyperlink("Interposed entity election or revocation (pre 2021)");
						tmp.setOnAction(event -> parkAndDisplayIEE0003(ge, event));
						linksPlaceholder.getChildren().add(tmp);
					}
				}
			}
			pairs.add(new Pair("iee0003", "Interposed entity election or revocation (pre 2021)"));
		}

		// From 2021 onwards IEE0004 replaces IEE0003 for trust, SMSF, company and partnership
		// types.
		if (taxReturnType.equals("trt0009") || taxReturnType.equals("trt0010") || taxReturnType.equals("trt0011")
				|| taxReturnType.equals("trt0012") || taxReturnType.equals("trt0013") || taxReturnType.equals("trt0014")
				|| taxReturnType.equals("smsf0011") || taxReturnType.equals("smsf0011_2022") || taxReturnType.equals("smsf0012") || taxReturnType.equals("smsf0013")
				|| taxReturnType.equals("smsf0014") || taxReturnType.equals("smsf0015") || taxReturnType.equals("ctr0012")
				|| taxReturnType.equals("ctr0013") || taxReturnType.equals("ctr0014") || taxReturnType.equals("ctr0015")
				|| taxReturnType.equals("ctr0016") || taxReturnType.equals("ctr0017") || taxReturnType.equals("ptr0009")
				|| taxReturnType.equals("ptr0010") || taxReturnType.equals("ptr0011") || taxReturnType.equals("ptr0012")
				|| taxReturnType.equals("ptr0013") || taxReturnType.equals("ptr0013_2026")) {
			for (int ii = 0; ii < taxReturn.getIEE0004Count(); ++ii) {
				ZalrotroElement ge = taxReturn.getIEE0004(ii);
				if (ge == null) {
					continue;
				} else {
					if (ge == scheduleElement) {
						linksPlaceholder.getChildren().add(new Label("Interposed entity election or revocation"));
					} else {
						Hyperlink tmp = new Hyperlink("Interposed entity election or revocation");
						tmp.setOnAction(event -> parkAndDisplayIEE0004(ge, event));
						linksPlaceholder.getChildren().add(tmp);
					}
				}
			}
			pairs.add(new Pair("iee0004", "Interposed entity election or revocation"));
		}

		// Family trust elections can repeat. FTER0002 is used before 2021 for trust and SMSF
		// types, and FTER0003 from 2021.
		if (taxReturnType.equals("trt0007_2019") || taxReturnType.equals("trt0007") || taxReturnType.equals("trt0008") || taxReturnType.equals("smsf0008")
				|| taxReturnType.equals("smsf0009") || taxReturnType.equals("smsf0010")) {
			for (int ii = 0; ii < taxReturn.getFTER0002Count(); ++ii) {
				ZalrotroElement ge = taxReturn.getFTER0002(ii);
				if (ge == null) {
					continue;
				} else {
					if (ge == scheduleElement) {
						linksPlaceholder.getChildren().add(new Label("Family trust election (pre 2021)"));
					} else {
						Hyperlink tmp = new Hyperlink("Family trust election (pre 2021)");
						tmp.setOnAction(event -> parkAndDisplayFTER0002(ge, event));
						linksPlaceholder.getChildren().add(tmp);
					}
				}
			}
			pairs.add(new Pair("fter0002", "Family trust election (pre 2021)"));
		}

		if (taxReturnType.equals("trt0009") || taxReturnType.equals("trt0010") || taxReturnType.equals("trt0011")
				|| taxReturnType.equals("trt0012") || taxReturnType.equals("trt0013") || taxReturnType.equals("trt0014")
				|| taxReturnType.equals("smsf0011")|| taxReturnType.equals("smsf0011_2022") || taxReturnType.equals("smsf0012") || taxReturnType.equals("smsf0013")
				|| taxReturnType.equals("smsf0014") || taxReturnType.equals("smsf0015")) {
			for (int ii = 0; ii < taxReturn.getFTER0003Count(); ++ii) {
				ZalrotroElement ge = taxReturn.getFTER0003(ii);
				if (ge == null) {
					continue;
				} else {
					if (ge == scheduleElement) {
						linksPlaceholder.getChildren().add(new Label("Family trust election"));
					} else {
						Hyperlink tmp = new Hyperlink("Family trust election");
						tmp.setOnAction(event -> parkAndDisplayFTER0003(ge, event));
						linksPlaceholder.getChildren().add(tmp);
					}
				}
			}
			pairs.add(new Pair("fter0003", "Family trust election"));
		}

		

		// The reportable tax position schedule applies to ctr0010 onwards.
		if (taxReturnType.equals("ctr0010") || taxReturnType.equals("ctr0011") || taxReturnType.equals("ctr0012")
				|| taxReturnType.equals("ctr0013") || taxReturnType.equals("ctr0014") || taxReturnType.equals("ctr0015")
				|| taxReturnType.equals("ctr0016") || taxReturnType.equals("ctr0017")) {
			ZalrotroElement ge = taxReturn.getRPTTAXPOS0001();
			if (ge == null) {
				pairs.add(new Pair("rpttaxpos0001", "Reportable tax position schedule"));
			} else {
				if (ge == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Reportable tax position schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Reportable tax position schedule");
					tmp.setOnAction(event -> parkAndDisplayRPTTAXPOS0001(ge, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			}
		}

		// The combo holds (key, label) pairs. Picking one calls onSchedulePairChanged, which
		// passes the key to displaySchedule.
		ZalrotroLabelBlankNoYesCombo addScheduleButton = new ZalrotroLabelBlankNoYesCombo();
		ObservableList<Pair<String, String>> ol = FXCollections.observableArrayList(pairs);
		addScheduleButton.setItems(ol);
		// Choosing the heading gives the key "", which displayScheduleE(String) ignores.
		addScheduleButton.setSingleComboChangeListener((source, oldValue, newValue) -> onSchedulePairChanged(source,
				(Pair) oldValue, (Pair) newValue));
		addScheduleButton.setZalrotroElementValue("");
		addScheduleButton.setPrefWidth(200);
		addScheduleButton.setMinWidth(200);
		addScheduleButton.setTextWidth(100);
		// Appended last, so the combo always sits after the schedule links.
		linksPlaceholder.getChildren().add(addScheduleButton);
	}


	/*
	 * A new schedule has been requested. A tax return must exist to contain the new schedule; if one is loaded, the schedule is added to it
	 * and displayed.
	 */
	protected void displaySchedule(String type) {

		// Adding goes straight to displayScheduleE; parkSchedule is not called on this path.
		try {
			if (taxReturn == null) {
				throw new Exception("Error, tax return not set, save the main tax return form first");
			}
			displayScheduleE(type);
		} catch (Exception ex) {
			handleError(ex);
		}
	}

	/**
	 * Maps a combo key to the matching add method on taxReturn and displays the element it
	 * returns. Five keys (dis0003, cgnft0002, iee0003, iee0004, fter0002 and fter0003, the
	 * elections counted separately) pass mainform false so the schedule save controls show. A
	 * null, empty or unknown key displays nothing, and only the lock timeout is restarted. For
	 * example, "cgts0006" calls addCGTS0006 and then the CGTS0006 overload.
	 */
	protected void displayScheduleE(String type) throws Exception {

		// A null or empty key returns before the lock timeout is restarted.
		if (type == null || type.isEmpty()) {
			return;
		}

		if (type.equals("cgts0006")) {
			displayScheduleE(taxReturn.addCGTS0006());
		} else if (type.equals("distbentrt0001")) {
			displayScheduleE(taxReturn.addDISTBENTRT0001());
		} else if (type.equals("rs0002")) {
			displayScheduleE(taxReturn.addRS0002());
		} else if (type.equals("rntlprpty0001")) {
			displayScheduleE(taxReturn.addRNTLPRPTY0001());
		} else if (type.equals("dids0002")) {
			displayScheduleE(taxReturn.addDIDS0002());
		} else if (type.equals("nrfi0002")) {
			displayScheduleE(taxReturn.addNRFI0002());
		} else if (type.equals("nrfi0002_2023")) {
			displayScheduleE(taxReturn.addNRFI0002_2023());
		} else if (type.equals("nrfi0004")) {
			displayScheduleE(taxReturn.addNRFI0004());
		} else if (type.equals("pss0002")) {
			displayScheduleE(taxReturn.addPSS0002());
		} else if (type.equals("wre0003")) {
			displayScheduleE(taxReturn.addWRE0003());
		} else if (type.equals("ids0006")) {
			displayScheduleE(taxReturn.addIDS0006());
		} else if (type.equals("ids0007")) {
			displayScheduleE(taxReturn.addIDS0007());
		} else if (type.equals("ids0008")) {
			displayScheduleE(taxReturn.addIDS0008());
		} else if (type.equals("ids0009")) {
			displayScheduleE(taxReturn.addIDS0009());
		} else if (type.equals("ids0010")) {
			displayScheduleE(taxReturn.addIDS0010());
		} else if (type.equals("ids0011")) {
			displayScheduleE(taxReturn.addIDS0011());
		} else if (type.equals("ids0012")) {
			displayScheduleE(taxReturn.addIDS0012());
		} else if (type.equals("lssc0002")) {
			displayScheduleE(taxReturn.addLSSC0002());
		} else if (type.equals("lssc0003")) {
			displayScheduleE(taxReturn.addLSSC0003());
		} else if (type.equals("cgls0006")) {
			displayScheduleE(taxReturn.addCGLS0006());
		} else if (type.equals("dis0003")) {
			// false makes the DIS0003 overload show the schedule save controls, since it is opened
			// here as a schedule and not as the return's own form.
			displayScheduleE(taxReturn.addDIS0003(), false);
		} else if (type.equals("ls0006")) {
			displayScheduleE(taxReturn.addLS0006());
		} else if (type.equals("rdtis0003")) {
			displayScheduleE(taxReturn.addRDTIS0003());
		} else if (type.equals("rdtis0004")) {
			displayScheduleE(taxReturn.addRDTIS0004());
		} else if (type.equals("rdtis0005")) {
			displayScheduleE(taxReturn.addRDTIS0005());
		} else if (type.equals("rdtis0006")) {
			displayScheduleE(taxReturn.addRDTIS0006());
		} else if (type.equals("cgnft0002")) {
			displayScheduleE(taxReturn.addCGNFT0002(), false);
		} else if (type.equals("iee0003")) {
			displayScheduleE(taxReturn.addIEE0003(), false);
		} else if (type.equals("iee0004")) {
			displayScheduleE(taxReturn.addIEE0004(), false);
		} else if (type.equals("fter0002")) {
			displayScheduleE(taxReturn.addFTER0002(), false);
		} else if (type.equals("fter0003")) {
			displayScheduleE(taxReturn.addFTER0003(), false);
		} else if (type.equals("ddctns0001")) {
			displayScheduleE(taxReturn.addDDCTNS0001());
		} else if (type.equals("ddctns0001_2021")) {
			// "ddctns0001_2021" adds the same DDCTNS0001 element. The DDCTNS0001 overload later
			// picks the form year from taxReturnType.
			displayScheduleE(taxReturn.addDDCTNS0001());
		} else if (type.equals("ddctns0002")) {
			displayScheduleE(taxReturn.addDDCTNS0002());
		} else if (type.equals("incdtls0001")) {
			displayScheduleE(taxReturn.addINCDTLS0001());
		} else if (type.equals("incdtls0002")) {
			displayScheduleE(taxReturn.addINCDTLS0002());
		} else if (type.equals("incdtls0003")) {
			displayScheduleE(taxReturn.addINCDTLS0003());
		} else if (type.equals("incdtls0004")) {
			displayScheduleE(taxReturn.addINCDTLS0004());
		} else if (type.equals("incdtls0005")) {
			displayScheduleE(taxReturn.addINCDTLS0005());
		} else if (type.equals("incdtls0006")) {
			displayScheduleE(taxReturn.addINCDTLS0006());
		} else if (type.equals("incdtls0007")) {
			displayScheduleE(taxReturn.addINCDTLS0007());
		} else if (type.equals("rpttaxpos0001")) {
			displayScheduleE(taxReturn.addRPTTAXPOS0001());
		}

		// A failure to restart the lock timeout is ignored, so it cannot hide a successful
		// display.
		if (sceneController != null) {
			try {
				sceneController.restartLockTimeout();
			} catch (Exception ex) {
			}
		}

	}

	/**
	 * Sends the header values to the current main form: type, status and year as strings, and the
	 * two dates as LocalDate. It does nothing while zalrotroSchedule is null. The header listeners
	 * and every display overload call it.
	 */
	public void updateSchedule() {
		if (zalrotroSchedule != null) {
			zalrotroSchedule.setTaxReturnDetails(taxReturnTypeLabel.getZalrotroElementValue(), taxReturnStatus.getZalrotroElementValue(),
					year.getZalrotroElementValue(), startDate.getLocalDate(), endDate.getLocalDate());
		}
	}

	/**
	 * Shows a CTR0009 company form. The order is: record the element, rebuild links, swap in the
	 * box, give it business and profile details unless lodged, make it zalrotroSchedule, push the
	 * header, attach event items, show the main save controls. The other main-form overloads
	 * follow this order.
	 */
	protected void displayScheduleE(CTR0009 schedule) throws Exception {
		// Recorded before setUpLinks, because setUpLinks compares each schedule with
		// scheduleElement to show the current one as a plain label.
		scheduleElement = schedule;

		setUpLinks();

		// Cleared so only the new box is in the placeholder; parkSchedule builds from whatever is
		// there.
		schedulePlaceholder.getChildren().clear();
		TaxReturnCTR0009VBox taxReturnCTR0009VBox = new TaxReturnCTR0009VBox(this);
		// initialize runs before setModel here and in every overload of this kind.
		taxReturnCTR0009VBox.initialize();
		taxReturnCTR0009VBox.setModel(schedule);
		String taxReturnStatus = taxReturn.getTaxReturnStatus();
		// A lodged return's form is not given the current business and profile details. A null
		// status counts as not lodged.
		if (taxReturnStatus == null || ((taxReturnStatus.equals("lodge_complete") == false))) {
			taxReturnCTR0009VBox.setBusinessDetails(business.getBusinessMasterFile());
			taxReturnCTR0009VBox.setProfileDetails(profileXBRL);
		}
		schedulePlaceholder.getChildren().add(taxReturnCTR0009VBox);
		// zalrotroSchedule must be set before updateSchedule, which does nothing while it is null.
		// In the other order the new box would never receive the header values.
		zalrotroSchedule = taxReturnCTR0009VBox;
		updateSchedule();

		// Both event boxes are reset first, so a schedule without event items does not keep the
		// previous schedule's items on screen.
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

		// A main form shows the main save controls and hides the schedule ones.
		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);
		schedulesavevbox.setVisible(false);

	}

	/**
	 * Same steps as the CTR0009 overload with the 2019 company form box; it is reached from the
	 * ctr0010 type.
	 */
	protected void displayScheduleE(CTR0010 schedule) throws Exception {
		scheduleElement = schedule;

		setUpLinks();

		schedulePlaceholder.getChildren().clear();
		TaxReturnCTR0010VBox taxReturnCTR0010VBox = new TaxReturnCTR0010VBox(this);
		taxReturnCTR0010VBox.initialize();
		taxReturnCTR0010VBox.setModel(schedule);
		String taxReturnStatus = taxReturn.getTaxReturnStatus();
		if (taxReturnStatus == null || ((taxReturnStatus.equals("lodge_complete") == false))) {
			taxReturnCTR0010VBox.setBusinessDetails(business.getBusinessMasterFile());
			taxReturnCTR0010VBox.setProfileDetails(profileXBRL);
		}
		schedulePlaceholder.getChildren().add(taxReturnCTR0010VBox);
		// Set before updateSchedule, so the header values reach this box and not the one just
		// removed.
		zalrotroSchedule = taxReturnCTR0010VBox;
		updateSchedule();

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
	 * Same steps as the CTR0009 overload with the 2020 company form box; it is reached from the
	 * ctr0011 type.
	 */
	protected void displayScheduleE(CTR0011 schedule) throws Exception {
		scheduleElement = schedule;

		setUpLinks();

		schedulePlaceholder.getChildren().clear();
		TaxReturnCTR0011VBox taxReturnCTR0011VBox = new TaxReturnCTR0011VBox(this);
		taxReturnCTR0011VBox.initialize();
		taxReturnCTR0011VBox.setModel(schedule);
		String taxReturnStatus = taxReturn.getTaxReturnStatus();
		if (taxReturnStatus == null || ((taxReturnStatus.equals("lodge_complete") == false))) {
			taxReturnCTR0011VBox.setBusinessDetails(business.getBusinessMasterFile());
			taxReturnCTR0011VBox.setProfileDetails(profileXBRL);
		}
		schedulePlaceholder.getChildren().add(taxReturnCTR0011VBox);
		zalrotroSchedule = taxReturnCTR0011VBox;
		updateSchedule();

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
	 * Takes the return rather than the element and fetches CTR0012 from it. The parameter hides
	 * the field of the same name, so the status test below uses the argument. Callers pass the
	 * field.
	 */
	protected void displayCTR0012(TaxReturn taxReturn) throws Exception {

		// May be null if the return has no CTR0012. displayTaxReturnE calls getOrAddCTR0012 first
		// so one exists.
		CTR0012 schedule = taxReturn.getCTR0012();
		scheduleElement = schedule;

		setUpLinks();

		schedulePlaceholder.getChildren().clear();
		TaxReturnCTR0012VBox taxReturnCTR0012VBox = new TaxReturnCTR0012VBox(this);
		taxReturnCTR0012VBox.initialize();
		taxReturnCTR0012VBox.setModel(schedule);
		String taxReturnStatus = taxReturn.getTaxReturnStatus();
		if (taxReturnStatus == null || ((taxReturnStatus.equals("lodge_complete") == false))) {
			taxReturnCTR0012VBox.setBusinessDetails(business.getBusinessMasterFile());
			taxReturnCTR0012VBox.setProfileDetails(profileXBRL);
		}
		schedulePlaceholder.getChildren().add(taxReturnCTR0012VBox);
		zalrotroSchedule = taxReturnCTR0012VBox;
		updateSchedule();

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
	 * Same shape as displayCTR0012 for the 2022 company form; it fetches CTR0013 from the given
	 * return.
	 */
	protected void displayCTR0013(TaxReturn taxReturn) throws Exception {

		CTR0013 schedule = taxReturn.getCTR0013();
		scheduleElement = schedule;

		setUpLinks();

		schedulePlaceholder.getChildren().clear();
		TaxReturnCTR0013VBox taxReturnCTR0013VBox = new TaxReturnCTR0013VBox(this);
		taxReturnCTR0013VBox.initialize();
		taxReturnCTR0013VBox.setModel(schedule);
		String taxReturnStatus = taxReturn.getTaxReturnStatus();
		if (taxReturnStatus == null || ((taxReturnStatus.equals("lodge_complete") == false))) {
			taxReturnCTR0013VBox.setBusinessDetails(business.getBusinessMasterFile());
			taxReturnCTR0013VBox.setProfileDetails(profileXBRL);
		}
		schedulePlaceholder.getChildren().add(taxReturnCTR0013VBox);
		zalrotroSchedule = taxReturnCTR0013VBox;
		updateSchedule();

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
	 * Same shape as displayCTR0012 for CTR0014; it is reached from the ctr0014 type and from the
	 * link bar's handler.
	 */
	protected void displayCTR0014(TaxReturn taxReturn) throws Exception {

		CTR0014 schedule = taxReturn.getCTR0014();
		scheduleElement = schedule;

		setUpLinks();

		schedulePlaceholder.getChildren().clear();
		TaxReturnCTR0014VBox taxReturnCTR0014VBox = new TaxReturnCTR0014VBox(this);
		taxReturnCTR0014VBox.initialize();
		taxReturnCTR0014VBox.setModel(schedule);
		String taxReturnStatus = taxReturn.getTaxReturnStatus();
		if (taxReturnStatus == null || ((taxReturnStatus.equals("lodge_complete") == false))) {
			taxReturnCTR0014VBox.setBusinessDetails(business.getBusinessMasterFile());
			taxReturnCTR0014VBox.setProfileDetails(profileXBRL);
		}
		schedulePlaceholder.getChildren().add(taxReturnCTR0014VBox);
		zalrotroSchedule = taxReturnCTR0014VBox;
		updateSchedule();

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
	 * Same shape as displayCTR0012 for CTR0015, the 2024 company form.
	 */
	protected void displayCTR0015(TaxReturn taxReturn) throws Exception {

		CTR0015 schedule = taxReturn.getCTR0015();
		scheduleElement = schedule;

		setUpLinks();

		schedulePlaceholder.getChildren().clear();
		TaxReturnCTR0015VBox taxReturnCTR0015VBox = new TaxReturnCTR0015VBox(this);
		taxReturnCTR0015VBox.initialize();
		taxReturnCTR0015VBox.setModel(schedule);
		String taxReturnStatus = taxReturn.getTaxReturnStatus();
		if (taxReturnStatus == null || ((taxReturnStatus.equals("lodge_complete") == false))) {
			taxReturnCTR0015VBox.setBusinessDetails(business.getBusinessMasterFile());
			taxReturnCTR0015VBox.setProfileDetails(profileXBRL);
		}
		schedulePlaceholder.getChildren().add(taxReturnCTR0015VBox);
		zalrotroSchedule = taxReturnCTR0015VBox;
		updateSchedule();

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
	 * Same shape as displayCTR0012 for CTR0016, the 2025 company form.
	 */
	protected void displayCTR0016(TaxReturn taxReturn) throws Exception {

		CTR0016 schedule = taxReturn.getCTR0016();
		scheduleElement = schedule;

		setUpLinks();

		schedulePlaceholder.getChildren().clear();
		TaxReturnCTR0016VBox taxReturnCTR0016VBox = new TaxReturnCTR0016VBox(this);
		taxReturnCTR0016VBox.initialize();
		taxReturnCTR0016VBox.setModel(schedule);
		String taxReturnStatus = taxReturn.getTaxReturnStatus();
		if (taxReturnStatus == null || ((taxReturnStatus.equals("lodge_complete") == false))) {
			taxReturnCTR0016VBox.setBusinessDetails(business.getBusinessMasterFile());
			taxReturnCTR0016VBox.setProfileDetails(profileXBRL);
		}
		schedulePlaceholder.getChildren().add(taxReturnCTR0016VBox);
		zalrotroSchedule = taxReturnCTR0016VBox;
		updateSchedule();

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
	 * Same shape as displayCTR0012 for CTR0017, the 2026 company form.
	 */
	protected void displayCTR0017(TaxReturn taxReturn) throws Exception {

		CTR0017 schedule = taxReturn.getCTR0017();
		scheduleElement = schedule;

		setUpLinks();

		schedulePlaceholder.getChildren().clear();
		TaxReturnCTR0017VBox taxReturnCTR0017VBox = new TaxReturnCTR0017VBox(this);
		taxReturnCTR0017VBox.initialize();
		taxReturnCTR0017VBox.setModel(schedule);
		String taxReturnStatus = taxReturn.getTaxReturnStatus();
		if (taxReturnStatus == null || ((taxReturnStatus.equals("lodge_complete") == false))) {
			taxReturnCTR0017VBox.setBusinessDetails(business.getBusinessMasterFile());
			taxReturnCTR0017VBox.setProfileDetails(profileXBRL);
		}
		schedulePlaceholder.getChildren().add(taxReturnCTR0017VBox);
		zalrotroSchedule = taxReturnCTR0017VBox;
		updateSchedule();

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
	 * Shows the 2018 individual return form. Unlike the company overloads, its status test also
	 * allows a null taxReturn.
	 */
	protected void displayScheduleE(IITR0005 schedule) throws Exception{
		
		TaxReturnIITR0005VBox taxReturnIITR0005VBox;
		scheduleElement = schedule;
		setUpLinks();
		
		schedulePlaceholder.getChildren().clear();
		taxReturnIITR0005VBox = new TaxReturnIITR0005VBox(this);
		taxReturnIITR0005VBox.initialize();
		taxReturnIITR0005VBox.setModel(schedule);
		if (taxReturn == null || taxReturn.getTaxReturnStatus() == null || !taxReturn.getTaxReturnStatus().equals("lodge_complete")) {
			taxReturnIITR0005VBox.setBusinessDetails(business.getBusinessMasterFile());
			taxReturnIITR0005VBox.setProfileDetails(profileXBRL);
		}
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
	 * Shows the 2019 individual return form and, when allowed, gives it the return's deductions
	 * schedule.
	 */
	protected void displayScheduleE(IITR0006 schedule) throws Exception{
		
		TaxReturnIITR0006VBox taxReturnIITR0006VBox;
		scheduleElement = schedule;
		setUpLinks();
		
		schedulePlaceholder.getChildren().clear();
		taxReturnIITR0006VBox = new TaxReturnIITR0006VBox(this);
		taxReturnIITR0006VBox.initialize();
		taxReturnIITR0006VBox.setModel(schedule);
		if (taxReturn == null || taxReturn.getTaxReturnStatus() == null || !taxReturn.getTaxReturnStatus().equals("lodge_complete")) {
			taxReturnIITR0006VBox.setBusinessDetails(business.getBusinessMasterFile());
			taxReturnIITR0006VBox.setProfileDetails(profileXBRL);
		}
		
		// This test needs a non-null status, while the one above accepts null. For example, a
		// return whose status is null gets business details but no deductions model.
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
     * Builds and shows the form for an IITR0007 schedule. business must be non-null unless the
     * return is lodge_complete. A null schedule still gets a form, with setModel given
     * null and both event item panes left empty. The other overloads follow the same steps in the
     * same order.
     */
    protected void displayScheduleE(IITR0007 schedule) throws Exception {
        scheduleElement = schedule;

        setUpLinks();

        schedulePlaceholder.getChildren().clear();
        TaxReturnIITR0007VBox taxReturnIITR0007VBox = new TaxReturnIITR0007VBox(this);
        taxReturnIITR0007VBox.initialize();
        taxReturnIITR0007VBox.setModel(schedule);
        if (taxReturn == null || taxReturn.getTaxReturnStatus() == null || !taxReturn.getTaxReturnStatus().equals("lodge_complete")) {
            taxReturnIITR0007VBox.setBusinessDetails(business.getBusinessMasterFile());
            taxReturnIITR0007VBox.setProfileDetails(profileXBRL);
        }
        // The child models are attached only when the status is set and is not lodge_complete, the
        // same rule as in the IITR0006 overload.
        if (taxReturn != null && taxReturn.getTaxReturnStatus() != null && !taxReturn.getTaxReturnStatus().equals("lodge_complete")) {
            // Attach child forms unless the return has already been lodged
            DDCTNS0001 ddctns0001 = taxReturn.getDDCTNS0001();
            taxReturnIITR0007VBox.setModelDDCTNS0001(ddctns0001);
            // The 2020 box takes INCDTLS0001 and the multi-rental schedule besides the deductions
            // schedule.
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
     * Shows the 2021 individual form. Its child models are the deductions schedule, INCDTLS0002
     * and the multi-rental schedule.
     */
    protected void displayScheduleE(IITR0008 schedule) throws Exception {
        scheduleElement = schedule;

        setUpLinks();

        schedulePlaceholder.getChildren().clear();
        TaxReturnIITR0008VBox taxReturnIITR0008VBox = new TaxReturnIITR0008VBox(this);
        taxReturnIITR0008VBox.initialize();
        taxReturnIITR0008VBox.setModel(schedule);
        if (taxReturn == null || taxReturn.getTaxReturnStatus() == null || !taxReturn.getTaxReturnStatus().equals("lodge_complete")) {
            taxReturnIITR0008VBox.setBusinessDetails(business.getBusinessMasterFile());
            taxReturnIITR0008VBox.setProfileDetails(profileXBRL);
        }
        if (taxReturn != null && taxReturn.getTaxReturnStatus() != null && !taxReturn.getTaxReturnStatus().equals("lodge_complete")) {
            // Attach child forms unless the return has already been lodged
            DDCTNS0001 ddctns0001 = taxReturn.getDDCTNS0001();
            taxReturnIITR0008VBox.setModelDDCTNS0001(ddctns0001);
            INCDTLS0002 incdtls0002 = taxReturn.getINCDTLS0002();
            // The 2021 box receives INCDTLS0002 through its setModelINCDTLS0001 method; the 2022
            // and 2023 boxes do the same with their own income schedules.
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
     * Shows the 2022 individual form, with INCDTLS0003 as its income schedule.
     */
    protected void displayScheduleE(IITR0009 schedule) throws Exception {
        scheduleElement = schedule;

        setUpLinks();

        schedulePlaceholder.getChildren().clear();
        TaxReturnIITR0009VBox taxReturnIITR0009VBox = new TaxReturnIITR0009VBox(this);
        taxReturnIITR0009VBox.initialize();
        taxReturnIITR0009VBox.setModel(schedule);
        if (taxReturn == null || taxReturn.getTaxReturnStatus() == null || !taxReturn.getTaxReturnStatus().equals("lodge_complete")) {
            taxReturnIITR0009VBox.setBusinessDetails(business.getBusinessMasterFile());
            taxReturnIITR0009VBox.setProfileDetails(profileXBRL);
        }
        if (taxReturn != null && taxReturn.getTaxReturnStatus() != null && !taxReturn.getTaxReturnStatus().equals("lodge_complete")) {
            // Attach child forms unless the return has already been lodged
            DDCTNS0001 ddctns0001 = taxReturn.getDDCTNS0001();
            taxReturnIITR0009VBox.setModelDDCTNS0001(ddctns0001);
            INCDTLS0003 incdtls0003 = taxReturn.getINCDTLS0003();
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
     * Shows the 2023 individual form, with INCDTLS0004 as its income schedule.
     */
    protected void displayScheduleE(IITR0010 schedule) throws Exception {
        scheduleElement = schedule;

        setUpLinks();

        schedulePlaceholder.getChildren().clear();
        TaxReturnIITR0010VBox taxReturnIITR0010VBox = new TaxReturnIITR0010VBox(this);
        taxReturnIITR0010VBox.initialize();
        taxReturnIITR0010VBox.setModel(schedule);
        if (taxReturn == null || taxReturn.getTaxReturnStatus() == null || !taxReturn.getTaxReturnStatus().equals("lodge_complete")) {
            taxReturnIITR0010VBox.setBusinessDetails(business.getBusinessMasterFile());
            taxReturnIITR0010VBox.setProfileDetails(profileXBRL);
        }
        if (taxReturn != null && taxReturn.getTaxReturnStatus() != null && !taxReturn.getTaxReturnStatus().equals("lodge_complete")) {
            // Attach child forms unless the return has already been lodged
            DDCTNS0001 ddctns0001 = taxReturn.getDDCTNS0001();
            taxReturnIITR0010VBox.setModelDDCTNS0001(ddctns0001);
            INCDTLS0004 incdtls0004 = taxReturn.getINCDTLS0004();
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
     * Shows the 2024 individual form. This box has its own setModelINCDTLS0005 setter for the
     * year's income schedule.
     */
    protected void displayScheduleE(IITR0011 schedule) throws Exception {
        scheduleElement = schedule;

        setUpLinks();

        schedulePlaceholder.getChildren().clear();
        TaxReturnIITR0011VBox taxReturnIITR0011VBox = new TaxReturnIITR0011VBox(this);
        taxReturnIITR0011VBox.initialize();
        taxReturnIITR0011VBox.setModel(schedule);
        if (taxReturn == null || taxReturn.getTaxReturnStatus() == null || !taxReturn.getTaxReturnStatus().equals("lodge_complete")) {
            taxReturnIITR0011VBox.setBusinessDetails(business.getBusinessMasterFile());
            taxReturnIITR0011VBox.setProfileDetails(profileXBRL);
        }
        if (taxReturn != null && taxReturn.getTaxReturnStatus() != null && !taxReturn.getTaxReturnStatus().equals("lodge_complete")) {
            // Attach child forms unless the return has already been lodged
            DDCTNS0001 ddctns0001 = taxReturn.getDDCTNS0001();
            taxReturnIITR0011VBox.setModelDDCTNS0001(ddctns0001);
            INCDTLS0005 incdtls0005 = taxReturn.getINCDTLS0005();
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
     * Shows the 2025 individual form, attaching INCDTLS0006 through setModelINCDTLS0006.
     */
    protected void displayScheduleE(IITR0012 schedule) throws Exception {
        scheduleElement = schedule;

        setUpLinks();

        schedulePlaceholder.getChildren().clear();
        TaxReturnIITR0012VBox taxReturnIITR0012VBox = new TaxReturnIITR0012VBox(this);
        taxReturnIITR0012VBox.initialize();
        taxReturnIITR0012VBox.setModel(schedule);
        if (taxReturn == null || taxReturn.getTaxReturnStatus() == null || !taxReturn.getTaxReturnStatus().equals("lodge_complete")) {
            taxReturnIITR0012VBox.setBusinessDetails(business.getBusinessMasterFile());
            taxReturnIITR0012VBox.setProfileDetails(profileXBRL);
        }
        if (taxReturn != null && taxReturn.getTaxReturnStatus() != null && !taxReturn.getTaxReturnStatus().equals("lodge_complete")) {
            // Attach child forms unless the return has already been lodged
            DDCTNS0001 ddctns0001 = taxReturn.getDDCTNS0001();
            taxReturnIITR0012VBox.setModelDDCTNS0001(ddctns0001);
            INCDTLS0006 incdtls0006 = taxReturn.getINCDTLS0006();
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
     * Same steps as the IITR0012 overload, using TaxReturnIITR0013VBox. The child forms come from
     * DDCTNS0002, INCDTLS0007 and RNTLPRPTY0001.
     */
    protected void displayScheduleE(IITR0013 schedule) throws Exception {
        scheduleElement = schedule;

        setUpLinks();

        schedulePlaceholder.getChildren().clear();
        TaxReturnIITR0013VBox taxReturnIITR0013VBox = new TaxReturnIITR0013VBox(this);
        taxReturnIITR0013VBox.initialize();
        taxReturnIITR0013VBox.setModel(schedule);
        if (taxReturn == null || taxReturn.getTaxReturnStatus() == null || !taxReturn.getTaxReturnStatus().equals("lodge_complete")) {
            taxReturnIITR0013VBox.setBusinessDetails(business.getBusinessMasterFile());
            taxReturnIITR0013VBox.setProfileDetails(profileXBRL);
        }
        if (taxReturn != null && taxReturn.getTaxReturnStatus() != null && !taxReturn.getTaxReturnStatus().equals("lodge_complete")) {
            // Attach child forms unless the return has already been lodged
            DDCTNS0002 ddctns0002 = taxReturn.getDDCTNS0002();
            taxReturnIITR0013VBox.setModelDDCTNS0002(ddctns0002);
            INCDTLS0007 incdtls0007 = taxReturn.getINCDTLS0007();
            taxReturnIITR0013VBox.setModelINCDTLS0007(incdtls0007);
            RNTLPRPTY0001 rntlprptys0001 = taxReturn.getRNTLPRPTY0001();
            taxReturnIITR0013VBox.setModelRNTLPRPTY0001(rntlprptys0001);
        }

        schedulePlaceholder.getChildren().add(taxReturnIITR0013VBox);
        zalrotroSchedule = taxReturnIITR0013VBox;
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
	 * Java picks the overload at compile time from the argument's declared type. A caller holding
	 * only a ZalrotroElement reference cannot reach these methods, and a bare null argument would be
	 * ambiguous. Requires taxReturn to be set. Also requires business to be set unless the status
	 * is "lodge_complete".
	 */
	protected void displayScheduleE(TRT0010 schedule) throws Exception {
		scheduleElement = schedule;
		setUpLinks();
		schedulePlaceholder.getChildren().clear();
		TaxReturnTRT0010VBox trt0010VBox = new TaxReturnTRT0010VBox(this);
		trt0010VBox.initialize();
		trt0010VBox.setModel(schedule);
		// Read from the taxReturn field, which must be set. Unlike the individual overloads, there
		// is no null check on taxReturn.
		String status = taxReturn.getTaxReturnStatus();
		if (status == null || !status.equals("lodge_complete"))
		{
			trt0010VBox.setBusinessDetails(business.getBusinessMasterFile());
	    	trt0010VBox.setProfileDetails(profileXBRL);
		}
		schedulePlaceholder.getChildren().add(trt0010VBox);
		zalrotroSchedule = trt0010VBox;
		updateSchedule();

		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);
		if (schedule != null) {
			EventItems businessEventItems = schedule.getBusinessEventItems();
			if (businessEventItems != null) {
				businesseventitemsvbox.setEventItemsModel(businessEventItems);
			}
			EventItems overallEventItems = schedule.getOverallEventItems();
			if (overallEventItems != null) {
				overalleventitemsvbox.setEventItemsModel(overallEventItems);
			}
		}
		
		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);
		schedulesavevbox.setVisible(false);
	}

	/**
	 * Same steps as the TRT0010 overload with the 2021 trust box.
	 */
	protected void displayScheduleE(TRT0009 schedule) throws Exception {
		scheduleElement = schedule;
		setUpLinks();
		schedulePlaceholder.getChildren().clear();
		TaxReturnTRT0009VBox trt0009VBox = new TaxReturnTRT0009VBox(this);
		trt0009VBox.initialize();
		trt0009VBox.setModel(schedule);
		String status = taxReturn.getTaxReturnStatus();
		if (status == null || !status.equals("lodge_complete"))
		{
			trt0009VBox.setBusinessDetails(business.getBusinessMasterFile());
	    	trt0009VBox.setProfileDetails(profileXBRL);
		}
		schedulePlaceholder.getChildren().add(trt0009VBox);
		zalrotroSchedule = trt0009VBox;
		updateSchedule();

		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);
		if (schedule != null) {
			EventItems businessEventItems = schedule.getBusinessEventItems();
			if (businessEventItems != null) {
				businesseventitemsvbox.setEventItemsModel(businessEventItems);
			}
			EventItems overallEventItems = schedule.getOverallEventItems();
			if (overallEventItems != null) {
				overalleventitemsvbox.setEventItemsModel(overallEventItems);
			}
		}
		
		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);
		schedulesavevbox.setVisible(false);
	}

	/**
	 * Same steps as the TRT0010 overload with the 2020 trust box.
	 */
	protected void displayScheduleE(TRT0008 schedule) throws Exception {
		scheduleElement = schedule;
		setUpLinks();
		schedulePlaceholder.getChildren().clear();
		TaxReturnTRT0008VBox trt0008VBox = new TaxReturnTRT0008VBox(this);
		trt0008VBox.initialize();
		trt0008VBox.setModel(schedule);
		String status = taxReturn.getTaxReturnStatus();
		if (status == null || !status.equals("lodge_complete"))
		{
			trt0008VBox.setBusinessDetails(business.getBusinessMasterFile());
	    	trt0008VBox.setProfileDetails(profileXBRL);
		}
		schedulePlaceholder.getChildren().add(trt0008VBox);
		zalrotroSchedule = trt0008VBox;
		updateSchedule();
		
		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);
		if (schedule != null) {
			EventItems businessEventItems = schedule.getBusinessEventItems();
			if (businessEventItems != null) {
				businesseventitemsvbox.setEventItemsModel(businessEventItems);
			}
			EventItems overallEventItems = schedule.getOverallEventItems();
			if (overallEventItems != null) {
				overalleventitemsvbox.setEventItemsModel(overallEventItems);
			}
		}
		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);
		schedulesavevbox.setVisible(false);
	}

	/**
	 * Serves both 2018 and 2019 trust returns: displayTaxReturnE sends "trt0007" and
	 * "trt0007_2019" here, and the box is the same for both.
	 */
	protected void displayScheduleE(TRT0007 schedule) throws Exception {
		scheduleElement = schedule;
		setUpLinks();
		schedulePlaceholder.getChildren().clear();
		TaxReturnTRT0007VBox trt0007VBox = new TaxReturnTRT0007VBox(this);
		trt0007VBox.initialize();
		trt0007VBox.setModel(schedule);
		String status = taxReturn.getTaxReturnStatus();
		if (status == null || !status.equals("lodge_complete"))
		{
			trt0007VBox.setBusinessDetails(business.getBusinessMasterFile());
	    	trt0007VBox.setProfileDetails(profileXBRL);
		}
		schedulePlaceholder.getChildren().add(trt0007VBox);
		zalrotroSchedule = trt0007VBox;
		updateSchedule();

		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);
		if (schedule != null) {
			EventItems businessEventItems = schedule.getBusinessEventItems();
			if (businessEventItems != null) {
				businesseventitemsvbox.setEventItemsModel(businessEventItems);
			}
			EventItems overallEventItems = schedule.getOverallEventItems();
			if (overallEventItems != null) {
				overalleventitemsvbox.setEventItemsModel(overallEventItems);
			}
		}

		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);
		schedulesavevbox.setVisible(false);
	}

	/**
	 * Serves both "ptr0007" and "ptr0007_2019"; only the header year and the service URI tell them
	 * apart.
	 */
	protected void displayScheduleE(PTR0007 schedule) throws Exception{
		scheduleElement = schedule;
		setUpLinks();
		schedulePlaceholder.getChildren().clear();
		TaxReturnPTR0007VBox ptr0007VBox = new TaxReturnPTR0007VBox(this);
		ptr0007VBox.initialize();
		ptr0007VBox.setModel(schedule);
		String status = taxReturn.getTaxReturnStatus();
		if (status == null || !status.equals("lodge_complete"))
		{
	    	ptr0007VBox.setBusinessDetails(business.getBusinessMasterFile());
	    	ptr0007VBox.setProfileDetails(profileXBRL);
		}
		schedulePlaceholder.getChildren().add(ptr0007VBox);
		zalrotroSchedule = ptr0007VBox;
		updateSchedule();
		
		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);
		if (schedule != null) {
			EventItems businessEventItems = schedule.getBusinessEventItems();
			if (businessEventItems != null) {
				businesseventitemsvbox.setEventItemsModel(businessEventItems);
			}
			EventItems overallEventItems = schedule.getOverallEventItems();
			if (overallEventItems != null) {
				overalleventitemsvbox.setEventItemsModel(overallEventItems);
			}
		}

		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);
		schedulesavevbox.setVisible(false);
	}

	/**
	 * Shows the 2020 partnership form with the same steps as the PTR0007 overload.
	 */
	protected void displayScheduleE(PTR0008 schedule) throws Exception {
		scheduleElement = schedule;
		setUpLinks();
		schedulePlaceholder.getChildren().clear();
		TaxReturnPTR0008VBox ptr0008VBox = new TaxReturnPTR0008VBox(this);
		ptr0008VBox.initialize();
		ptr0008VBox.setModel(schedule);
		String status = taxReturn.getTaxReturnStatus();
		if (status == null || !status.equals("lodge_complete"))
		{
	    	ptr0008VBox.setBusinessDetails(business.getBusinessMasterFile());
	    	ptr0008VBox.setProfileDetails(profileXBRL);
		}
		schedulePlaceholder.getChildren().add(ptr0008VBox);
		zalrotroSchedule = ptr0008VBox;
		updateSchedule();
		
		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);
		if (schedule != null) {
			EventItems businessEventItems = schedule.getBusinessEventItems();
			if (businessEventItems != null) {
				businesseventitemsvbox.setEventItemsModel(businessEventItems);
			}
			EventItems overallEventItems = schedule.getOverallEventItems();
			if (overallEventItems != null) {
				overalleventitemsvbox.setEventItemsModel(overallEventItems);
			}
		}

		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);
		schedulesavevbox.setVisible(false);
	}

	/**
	 * Shows the 2021 partnership form with the same steps as the PTR0007 overload.
	 */
	protected void displayScheduleE(PTR0009 schedule) throws Exception{
		scheduleElement = schedule;
		setUpLinks();
		schedulePlaceholder.getChildren().clear();
		TaxReturnPTR0009VBox ptr0009VBox = new TaxReturnPTR0009VBox(this);
		ptr0009VBox.initialize();
		ptr0009VBox.setModel(schedule);
		String status = taxReturn.getTaxReturnStatus();
		if (status == null || !status.equals("lodge_complete"))
		{
	    	ptr0009VBox.setBusinessDetails(business.getBusinessMasterFile());
	    	ptr0009VBox.setProfileDetails(profileXBRL);
		}
		schedulePlaceholder.getChildren().add(ptr0009VBox);
		zalrotroSchedule = ptr0009VBox;
		updateSchedule();
		
		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);
		if (schedule != null) {
			EventItems businessEventItems = schedule.getBusinessEventItems();
			if (businessEventItems != null) {
				businesseventitemsvbox.setEventItemsModel(businessEventItems);
			}
			EventItems overallEventItems = schedule.getOverallEventItems();
			if (overallEventItems != null) {
				overalleventitemsvbox.setEventItemsModel(overallEventItems);
			}
		}

		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);
		schedulesavevbox.setVisible(false);
	}

	/**
	 * Shows the 2022 partnership form with the same steps as the PTR0007 overload.
	 */
	protected void displayScheduleE(PTR0010 schedule) throws Exception {
		scheduleElement = schedule;
		setUpLinks();
		schedulePlaceholder.getChildren().clear();
		TaxReturnPTR0010VBox ptr0010VBox = new TaxReturnPTR0010VBox(this);
		ptr0010VBox.initialize();
		ptr0010VBox.setModel(schedule);
		String status = taxReturn.getTaxReturnStatus();
		if (status == null || !status.equals("lodge_complete"))
		{
	    	ptr0010VBox.setBusinessDetails(business.getBusinessMasterFile());
	    	ptr0010VBox.setProfileDetails(profileXBRL);
		}
		schedulePlaceholder.getChildren().add(ptr0010VBox);
		zalrotroSchedule = ptr0010VBox;
		updateSchedule();
		
		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);
		if (schedule != null) {
			EventItems businessEventItems = schedule.getBusinessEventItems();
			if (businessEventItems != null) {
				businesseventitemsvbox.setEventItemsModel(businessEventItems);
			}
			EventItems overallEventItems = schedule.getOverallEventItems();
			if (overallEventItems != null) {
				overalleventitemsvbox.setEventItemsModel(overallEventItems);
			}
		}

		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);
		schedulesavevbox.setVisible(false);
	}

	/**
	 * Shows the 2023 partnership form with the same steps as the PTR0007 overload.
	 */
	protected void displayScheduleE(PTR0011 schedule) throws Exception{
		scheduleElement = schedule;
		setUpLinks();
		schedulePlaceholder.getChildren().clear();
		TaxReturnPTR0011VBox ptr0011VBox = new TaxReturnPTR0011VBox(this);
		ptr0011VBox.initialize();
		ptr0011VBox.setModel(schedule);
		String status = taxReturn.getTaxReturnStatus();
		if (status == null || !status.equals("lodge_complete"))
		{
	    	ptr0011VBox.setBusinessDetails(business.getBusinessMasterFile());
	    	ptr0011VBox.setProfileDetails(profileXBRL);
		}
		schedulePlaceholder.getChildren().add(ptr0011VBox);
		zalrotroSchedule = ptr0011VBox;
		updateSchedule();
		
		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);
		if (schedule != null) {
			EventItems businessEventItems = schedule.getBusinessEventItems();
			if (businessEventItems != null) {
				businesseventitemsvbox.setEventItemsModel(businessEventItems);
			}
			EventItems overallEventItems = schedule.getOverallEventItems();
			if (overallEventItems != null) {
				overalleventitemsvbox.setEventItemsModel(overallEventItems);
			}
		}

		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);
		schedulesavevbox.setVisible(false);
	}

	/**
	 * Shows the 2024 partnership form with the same steps as the PTR0007 overload.
	 */
	protected void displayScheduleE(PTR0012 schedule) throws Exception{
		scheduleElement = schedule;
		setUpLinks();
		schedulePlaceholder.getChildren().clear();
		TaxReturnPTR0012VBox ptr0012VBox = new TaxReturnPTR0012VBox(this);
		ptr0012VBox.initialize();
		ptr0012VBox.setModel(schedule);
		String status = taxReturn.getTaxReturnStatus();
		if (status == null || !status.equals("lodge_complete"))
		{
	    	ptr0012VBox.setBusinessDetails(business.getBusinessMasterFile());
	    	ptr0012VBox.setProfileDetails(profileXBRL);
		}
		schedulePlaceholder.getChildren().add(ptr0012VBox);
		zalrotroSchedule = ptr0012VBox;
		updateSchedule();
		
		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);
		if (schedule != null) {
			EventItems businessEventItems = schedule.getBusinessEventItems();
			if (businessEventItems != null) {
				businesseventitemsvbox.setEventItemsModel(businessEventItems);
			}
			EventItems overallEventItems = schedule.getOverallEventItems();
			if (overallEventItems != null) {
				overalleventitemsvbox.setEventItemsModel(overallEventItems);
			}
		}

		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);
		schedulesavevbox.setVisible(false);
	}

	/**
	 * Serves both "ptr0013" and "ptr0013_2026". For the 2026 variant, displayTaxReturnE sets the
	 * period and target year on a newly created PTR0013 before calling this.
	 */
	protected void displayScheduleE(PTR0013 schedule) throws Exception{
		scheduleElement = schedule;
		setUpLinks();
		schedulePlaceholder.getChildren().clear();
		TaxReturnPTR0013VBox ptr0013VBox = new TaxReturnPTR0013VBox(this);
		ptr0013VBox.initialize();
		ptr0013VBox.setModel(schedule);
		String status = taxReturn.getTaxReturnStatus();
		if (status == null || !status.equals("lodge_complete"))
		{
	    	ptr0013VBox.setBusinessDetails(business.getBusinessMasterFile());
	    	ptr0013VBox.setProfileDetails(profileXBRL);
		}
		schedulePlaceholder.getChildren().add(ptr0013VBox);
		zalrotroSchedule = ptr0013VBox;
		updateSchedule();
		
		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);
		if (schedule != null) {
			EventItems businessEventItems = schedule.getBusinessEventItems();
			if (businessEventItems != null) {
				businesseventitemsvbox.setEventItemsModel(businessEventItems);
			}
			EventItems overallEventItems = schedule.getOverallEventItems();
			if (overallEventItems != null) {
				overalleventitemsvbox.setEventItemsModel(overallEventItems);
			}
		}

		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);
		schedulesavevbox.setVisible(false);
	}

	/**
	 * Shows the 2024 trust form with the same steps as the TRT0010 overload.
	 */
	protected void displayScheduleE(TRT0012 schedule) throws Exception {
		scheduleElement = schedule;
		setUpLinks();
		schedulePlaceholder.getChildren().clear();
		TaxReturnTRT0012VBox trt0012VBox = new TaxReturnTRT0012VBox(this);
		trt0012VBox.initialize();
		trt0012VBox.setModel(schedule);
		String status = taxReturn.getTaxReturnStatus();
		if (status == null || !status.equals("lodge_complete"))
		{
			trt0012VBox.setBusinessDetails(business.getBusinessMasterFile());
	    	trt0012VBox.setProfileDetails(profileXBRL);
		}
		schedulePlaceholder.getChildren().add(trt0012VBox);
		zalrotroSchedule = trt0012VBox;
		updateSchedule();
		
		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);
		if (schedule != null) {
			EventItems businessEventItems = schedule.getBusinessEventItems();
			if (businessEventItems != null) {
				businesseventitemsvbox.setEventItemsModel(businessEventItems);
			}
			EventItems overallEventItems = schedule.getOverallEventItems();
			if (overallEventItems != null) {
				overalleventitemsvbox.setEventItemsModel(overallEventItems);
			}
		}

		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);
		schedulesavevbox.setVisible(false);
	}

	/**
	 * Shows the 2023 trust form with the same steps as the TRT0010 overload.
	 */
	protected void displayScheduleE(TRT0011 schedule) throws Exception {
		scheduleElement = schedule;
		setUpLinks();
		schedulePlaceholder.getChildren().clear();
		TaxReturnTRT0011VBox trt0011VBox = new TaxReturnTRT0011VBox(this);
		trt0011VBox.initialize();
		trt0011VBox.setModel(schedule);
		String status = taxReturn.getTaxReturnStatus();
		if (status == null || !status.equals("lodge_complete"))
		{
			trt0011VBox.setBusinessDetails(business.getBusinessMasterFile());
	    	trt0011VBox.setProfileDetails(profileXBRL);
		}
		schedulePlaceholder.getChildren().add(trt0011VBox);
		zalrotroSchedule = trt0011VBox;
		updateSchedule();
		
		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);
		if (schedule != null) {
			EventItems businessEventItems = schedule.getBusinessEventItems();
			if (businessEventItems != null) {
				businesseventitemsvbox.setEventItemsModel(businessEventItems);
			}
			EventItems overallEventItems = schedule.getOverallEventItems();
			if (overallEventItems != null) {
				overalleventitemsvbox.setEventItemsModel(overallEventItems);
			}
		}

		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);
		schedulesavevbox.setVisible(false);
	} // Business Event item to display beside the schedule

	/**
	 * Shows the 2025 trust form; the steps and their order match the TRT0010 overload.
	 */
	protected void displayScheduleE(TRT0013 schedule) throws Exception
	{

		scheduleElement = schedule;
		setUpLinks();

		// Set up tax return schedule for display
		schedulePlaceholder.getChildren().clear();
		TaxReturnTRT0013VBox taxreturntrt0013vbox = new TaxReturnTRT0013VBox(this);
		taxreturntrt0013vbox.initialize();
		taxreturntrt0013vbox.setModel(schedule);
		// Business and agent details are only filled in while the return is not lodged
		String status = taxReturn.getTaxReturnStatus();
		if (status == null || !status.equals("lodge_complete"))
		{
			// Set business details on the schedule
			taxreturntrt0013vbox.setBusinessDetails(business.getBusinessMasterFile());

			// Set agent details on the schedule
			taxreturntrt0013vbox.setProfileDetails(profileXBRL);
		}
		schedulePlaceholder.getChildren().add(taxreturntrt0013vbox);
		// Assigned before updateSchedule() so any refresh that goes through zalrotroSchedule reaches
		// this VBox and not the one just removed.
		zalrotroSchedule = taxreturntrt0013vbox;

		// Refresh schedule values
		updateSchedule();

		// Remove any existing Event Items then add business and overall if they exist
		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);
		if (schedule != null)
		{
			EventItems businesseventitems = schedule.getBusinessEventItems();
			if (businesseventitems != null)
			{
				businesseventitemsvbox.setEventItemsModel(businesseventitems);
			}

			EventItems overalleventitems = schedule.getOverallEventItems();
			if (overalleventitems != null)
			{
				overalleventitemsvbox.setEventItemsModel(overalleventitems);
			}
		}

		// Set buttons on the page to allow saving of the Tax Return
		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);
		schedulesavevbox.setVisible(false);
	}

	/**
	 * Shows the 2026 trust form with the same steps and order as the TRT0013 overload.
	 */
	protected void displayScheduleE(TRT0014 schedule) throws Exception
	{

		scheduleElement = schedule;
		setUpLinks();

		// Set up tax return schedule for display
		schedulePlaceholder.getChildren().clear();
		TaxReturnTRT0014VBox taxreturntrt0014vbox = new TaxReturnTRT0014VBox(this);
		taxreturntrt0014vbox.initialize();
		taxreturntrt0014vbox.setModel(schedule);
		// Business and agent details are only filled in while the return is not lodged
		String status = taxReturn.getTaxReturnStatus();
		if (status == null || !status.equals("lodge_complete"))
		{
			// Set business details on the schedule
			taxreturntrt0014vbox.setBusinessDetails(business.getBusinessMasterFile());

			// Set agent details on the schedule
			taxreturntrt0014vbox.setProfileDetails(profileXBRL);
		}
		schedulePlaceholder.getChildren().add(taxreturntrt0014vbox);
		// Made current before updateSchedule, so the header reaches this box.
		zalrotroSchedule = taxreturntrt0014vbox;

		// Refresh schedule values
		updateSchedule();

		// Remove any existing Event Items then add business and overall if they exist
		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);
		if (schedule != null)
		{
			EventItems businesseventitems = schedule.getBusinessEventItems();
			if (businesseventitems != null)
			{
				businesseventitemsvbox.setEventItemsModel(businesseventitems);
			}

			EventItems overalleventitems = schedule.getOverallEventItems();
			if (overalleventitems != null)
			{
				overalleventitemsvbox.setEventItemsModel(overalleventitems);
			}
		}

		// Set buttons on the page to allow saving of the Tax Return
		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);
		schedulesavevbox.setVisible(false);
	}

	/**
	 * Shows the 2018 SMSF annual return form with the same steps and order as the trust overloads.
	 */
	protected void displayScheduleE(SMSF0008 schedule) throws Exception
	{

		scheduleElement = schedule;
		setUpLinks();

		// Set up tax return schedule for display
		schedulePlaceholder.getChildren().clear();
		TaxReturnSMSF0008VBox taxreturnsmsf0008vbox = new TaxReturnSMSF0008VBox(this);
		taxreturnsmsf0008vbox.initialize();
		taxreturnsmsf0008vbox.setModel(schedule);
		// Business and agent details are only filled in while the return is not lodged
		String status = taxReturn.getTaxReturnStatus();
		if (status == null || !status.equals("lodge_complete"))
		{
			// Set business details on the schedule
			taxreturnsmsf0008vbox.setBusinessDetails(business.getBusinessMasterFile());

			// Set agent details on the schedule
			taxreturnsmsf0008vbox.setProfileDetails(profileXBRL);
		}
		schedulePlaceholder.getChildren().add(taxreturnsmsf0008vbox);
		zalrotroSchedule = taxreturnsmsf0008vbox;

		// Refresh schedule values
		updateSchedule();

		// Remove any existing Event Items then add business and overall if they exist
		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);
		if (schedule != null)
		{
			EventItems businesseventitems = schedule.getBusinessEventItems();
			if (businesseventitems != null)
			{
				businesseventitemsvbox.setEventItemsModel(businesseventitems);
			}

			EventItems overalleventitems = schedule.getOverallEventItems();
			if (overalleventitems != null)
			{
				overalleventitemsvbox.setEventItemsModel(overalleventitems);
			}
		}

		// Set buttons on the page to allow saving of the Tax Return
		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);
		schedulesavevbox.setVisible(false);
	}

	/**
	 * Shows the 2019 SMSF form with the same steps as the SMSF0008 overload.
	 */
	protected void displayScheduleE(SMSF0009 schedule) throws Exception
	{

		scheduleElement = schedule;
		setUpLinks();

		// Set up tax return schedule for display
		schedulePlaceholder.getChildren().clear();
		TaxReturnSMSF0009VBox taxreturnsmsf0009vbox = new TaxReturnSMSF0009VBox(this);
		taxreturnsmsf0009vbox.initialize();
		taxreturnsmsf0009vbox.setModel(schedule);
		// Business and agent details are only filled in while the return is not lodged
		String status = taxReturn.getTaxReturnStatus();
		if (status == null || !status.equals("lodge_complete"))
		{
			// Set business details on the schedule
			taxreturnsmsf0009vbox.setBusinessDetails(business.getBusinessMasterFile());

			// Set agent details on the schedule
			taxreturnsmsf0009vbox.setProfileDetails(profileXBRL);
		}
		schedulePlaceholder.getChildren().add(taxreturnsmsf0009vbox);
		zalrotroSchedule = taxreturnsmsf0009vbox;

		// Refresh schedule values
		updateSchedule();

		// Remove any existing Event Items then add business and overall if they exist
		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);
		if (schedule != null)
		{
			EventItems businesseventitems = schedule.getBusinessEventItems();
			if (businesseventitems != null)
			{
				businesseventitemsvbox.setEventItemsModel(businesseventitems);
			}

			EventItems overalleventitems = schedule.getOverallEventItems();
			if (overalleventitems != null)
			{
				overalleventitemsvbox.setEventItemsModel(overalleventitems);
			}
		}

		// Set buttons on the page to allow saving of the Tax Return
		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);
		schedulesavevbox.setVisible(false);
	}

	/**
	 * Shows the 2020 SMSF form with the same steps as the SMSF0008 overload.
	 */
	protected void displayScheduleE(SMSF0010 schedule) throws Exception
	{

		scheduleElement = schedule;
		setUpLinks();

		// Set up tax return schedule for display
		schedulePlaceholder.getChildren().clear();
		TaxReturnSMSF0010VBox taxreturnsmsf0010vbox = new TaxReturnSMSF0010VBox(this);
		taxreturnsmsf0010vbox.initialize();
		taxreturnsmsf0010vbox.setModel(schedule);
		// Business and agent details are only filled in while the return is not lodged
		String status = taxReturn.getTaxReturnStatus();
		if (status == null || !status.equals("lodge_complete"))
		{
			// Set business details on the schedule
			taxreturnsmsf0010vbox.setBusinessDetails(business.getBusinessMasterFile());

			// Set agent details on the schedule
			taxreturnsmsf0010vbox.setProfileDetails(profileXBRL);
		}
		schedulePlaceholder.getChildren().add(taxreturnsmsf0010vbox);
		zalrotroSchedule = taxreturnsmsf0010vbox;

		// Refresh schedule values
		updateSchedule();

		// Remove any existing Event Items then add business and overall if they exist
		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);
		if (schedule != null)
		{
			EventItems businesseventitems = schedule.getBusinessEventItems();
			if (businesseventitems != null)
			{
				businesseventitemsvbox.setEventItemsModel(businesseventitems);
			}

			EventItems overalleventitems = schedule.getOverallEventItems();
			if (overalleventitems != null)
			{
				overalleventitemsvbox.setEventItemsModel(overalleventitems);
			}
		}

		// Set buttons on the page to allow saving of the Tax Return
		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);
		schedulesavevbox.setVisible(false);
	}

	/**
	 * Serves both "smsf0011" and "smsf0011_2022"; which year is meant comes from the header year
	 * and the suffixed type.
	 */
	protected void displayScheduleE(SMSF0011 schedule) throws Exception
	{

		scheduleElement = schedule;
		setUpLinks();

		// Set up tax return schedule for display
		schedulePlaceholder.getChildren().clear();
		TaxReturnSMSF0011VBox taxreturnsmsf0011vbox = new TaxReturnSMSF0011VBox(this);
		taxreturnsmsf0011vbox.initialize();
		taxreturnsmsf0011vbox.setModel(schedule);
		// Business and agent details are only filled in while the return is not lodged
		String status = taxReturn.getTaxReturnStatus();
		if (status == null || !status.equals("lodge_complete"))
		{
			// Set business details on the schedule
			taxreturnsmsf0011vbox.setBusinessDetails(business.getBusinessMasterFile());

			// Set agent details on the schedule
			taxreturnsmsf0011vbox.setProfileDetails(profileXBRL);
		}
		schedulePlaceholder.getChildren().add(taxreturnsmsf0011vbox);
		zalrotroSchedule = taxreturnsmsf0011vbox;

		// Refresh schedule values
		updateSchedule();

		// Remove any existing Event Items then add business and overall if they exist
		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);
		if (schedule != null)
		{
			EventItems businesseventitems = schedule.getBusinessEventItems();
			if (businesseventitems != null)
			{
				businesseventitemsvbox.setEventItemsModel(businesseventitems);
			}

			EventItems overalleventitems = schedule.getOverallEventItems();
			if (overalleventitems != null)
			{
				overalleventitemsvbox.setEventItemsModel(overalleventitems);
			}
		}

		// Set buttons on the page to allow saving of the Tax Return
		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);
		schedulesavevbox.setVisible(false);
	}

	/**
	 * Shows the 2023 SMSF form with the same steps as the SMSF0008 overload.
	 */
	protected void displayScheduleE(SMSF0012 schedule) throws Exception
	{

		scheduleElement = schedule;
		setUpLinks();

		// Set up tax return schedule for display
		schedulePlaceholder.getChildren().clear();
		TaxReturnSMSF0012VBox taxreturnsmsf0012vbox = new TaxReturnSMSF0012VBox(this);
		taxreturnsmsf0012vbox.initialize();
		taxreturnsmsf0012vbox.setModel(schedule);
		// Business and agent details are only filled in while the return is not lodged
		String status = taxReturn.getTaxReturnStatus();
		if (status == null || !status.equals("lodge_complete"))
		{
			// Set business details on the schedule
			taxreturnsmsf0012vbox.setBusinessDetails(business.getBusinessMasterFile());

			// Set agent details on the schedule
			taxreturnsmsf0012vbox.setProfileDetails(profileXBRL);
		}
		schedulePlaceholder.getChildren().add(taxreturnsmsf0012vbox);
		zalrotroSchedule = taxreturnsmsf0012vbox;

		// Refresh schedule values
		updateSchedule();

		// Remove any existing Event Items then add business and overall if they exist
		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);
		if (schedule != null)
		{
			EventItems businesseventitems = schedule.getBusinessEventItems();
			if (businesseventitems != null)
			{
				businesseventitemsvbox.setEventItemsModel(businesseventitems);
			}

			EventItems overalleventitems = schedule.getOverallEventItems();
			if (overalleventitems != null)
			{
				overalleventitemsvbox.setEventItemsModel(overalleventitems);
			}
		}

		// Set buttons on the page to allow saving of the Tax Return
		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);
		schedulesavevbox.setVisible(false);
	}

	/**
	 * Shows the 2024 SMSF form with the same steps as the SMSF0008 overload.
	 */
	protected void displayScheduleE(SMSF0013 schedule) throws Exception
	{

		scheduleElement = schedule;
		setUpLinks();

		// Set up tax return schedule for display
		schedulePlaceholder.getChildren().clear();
		TaxReturnSMSF0013VBox taxreturnsmsf0013vbox = new TaxReturnSMSF0013VBox(this);
		taxreturnsmsf0013vbox.initialize();
		taxreturnsmsf0013vbox.setModel(schedule);
		// Business and agent details are only filled in while the return is not lodged
		String status = taxReturn.getTaxReturnStatus();
		if (status == null || !status.equals("lodge_complete"))
		{
			// Set business details on the schedule
			taxreturnsmsf0013vbox.setBusinessDetails(business.getBusinessMasterFile());

			// Set agent details on the schedule
			taxreturnsmsf0013vbox.setProfileDetails(profileXBRL);
		}
		schedulePlaceholder.getChildren().add(taxreturnsmsf0013vbox);
		zalrotroSchedule = taxreturnsmsf0013vbox;

		// Refresh schedule values
		updateSchedule();

		// Remove any existing Event Items then add business and overall if they exist
		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);
		if (schedule != null)
		{
			EventItems businesseventitems = schedule.getBusinessEventItems();
			if (businesseventitems != null)
			{
				businesseventitemsvbox.setEventItemsModel(businesseventitems);
			}

			EventItems overalleventitems = schedule.getOverallEventItems();
			if (overalleventitems != null)
			{
				overalleventitemsvbox.setEventItemsModel(overalleventitems);
			}
		}

		// Set buttons on the page to allow saving of the Tax Return
		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);
		schedulesavevbox.setVisible(false);
	}

	/**
	 * Shows the 2025 SMSF form with the same steps as the SMSF0008 overload.
	 */
	protected void displayScheduleE(SMSF0014 schedule) throws Exception
	{

		scheduleElement = schedule;
		setUpLinks();

		// Set up tax return schedule for display
		schedulePlaceholder.getChildren().clear();
		TaxReturnSMSF0014VBox taxreturnsmsf0014vbox = new TaxReturnSMSF0014VBox(this);
		taxreturnsmsf0014vbox.initialize();
		taxreturnsmsf0014vbox.setModel(schedule);
		// Business and agent details are only filled in while the return is not lodged
		String status = taxReturn.getTaxReturnStatus();
		if (status == null || !status.equals("lodge_complete"))
		{
			// Set business details on the schedule
			taxreturnsmsf0014vbox.setBusinessDetails(business.getBusinessMasterFile());

			// Set agent details on the schedule
			taxreturnsmsf0014vbox.setProfileDetails(profileXBRL);
		}
		schedulePlaceholder.getChildren().add(taxreturnsmsf0014vbox);
		zalrotroSchedule = taxreturnsmsf0014vbox;

		// Refresh schedule values
		updateSchedule();

		// Remove any existing Event Items then add business and overall if they exist
		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);
		if (schedule != null)
		{
			EventItems businesseventitems = schedule.getBusinessEventItems();
			if (businesseventitems != null)
			{
				businesseventitemsvbox.setEventItemsModel(businesseventitems);
			}

			EventItems overalleventitems = schedule.getOverallEventItems();
			if (overalleventitems != null)
			{
				overalleventitemsvbox.setEventItemsModel(overalleventitems);
			}
		}

		// Set buttons on the page to allow saving of the Tax Return
		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);
		schedulesavevbox.setVisible(false);
	}

	/**
	 * Shows the 2026 SMSF form with the same steps as the SMSF0008 overload.
	 */
	protected void displayScheduleE(SMSF0015 schedule) throws Exception
	{

		scheduleElement = schedule;
		setUpLinks();

		// Set up tax return schedule for display
		schedulePlaceholder.getChildren().clear();
		TaxReturnSMSF0015VBox taxreturnsmsf0015vbox = new TaxReturnSMSF0015VBox(this);
		taxreturnsmsf0015vbox.initialize();
		taxreturnsmsf0015vbox.setModel(schedule);
		// Business and agent details are only filled in while the return is not lodged
		String status = taxReturn.getTaxReturnStatus();
		if (status == null || !status.equals("lodge_complete"))
		{
			// Set business details on the schedule
			taxreturnsmsf0015vbox.setBusinessDetails(business.getBusinessMasterFile());

			// Set agent details on the schedule
			taxreturnsmsf0015vbox.setProfileDetails(profileXBRL);
		}
		schedulePlaceholder.getChildren().add(taxreturnsmsf0015vbox);
		zalrotroSchedule = taxreturnsmsf0015vbox;

		// Refresh schedule values
		updateSchedule();

		// Remove any existing Event Items then add business and overall if they exist
		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);
		if (schedule != null)
		{
			EventItems businesseventitems = schedule.getBusinessEventItems();
			if (businesseventitems != null)
			{
				businesseventitemsvbox.setEventItemsModel(businesseventitems);
			}

			EventItems overalleventitems = schedule.getOverallEventItems();
			if (overalleventitems != null)
			{
				overalleventitemsvbox.setEventItemsModel(overalleventitems);
			}
		}

		// Set buttons on the page to allow saving of the Tax Return
		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);
		schedulesavevbox.setVisible(false);
	}

	/**
	 * The dividend and interest schedule can be a return's own form or a schedule of a company
	 * return. mainform true comes from displayTaxReturnE when the type is "dis0003" and shows the
	 * main save controls. false comes from the combo and the link handler and shows the schedule
	 * save controls. In both cases the form becomes zalrotroSchedule.
	 */
	protected void displayScheduleE(DIS0003 schedule, boolean mainform) throws Exception
	{

		scheduleElement = schedule;
		setUpLinks();

		// Set up tax return schedule for display
		schedulePlaceholder.getChildren().clear();
		TaxReturnDIS0003VBox taxreturndis0003vbox = new TaxReturnDIS0003VBox(this);
		taxreturndis0003vbox.initialize();
		taxreturndis0003vbox.setModel(schedule);
		// Business and agent details are only filled in while the return is not lodged
		String status = taxReturn.getTaxReturnStatus();
		if (status == null || !status.equals("lodge_complete"))
		{
			// Set business details on the schedule
			taxreturndis0003vbox.setBusinessDetails(business.getBusinessMasterFile());

			// Set agent details on the schedule
			taxreturndis0003vbox.setProfileDetails(profileXBRL);
		}
		schedulePlaceholder.getChildren().add(taxreturndis0003vbox);
		// Assigned in both modes, so the PDF title follows this schedule even when it is opened
		// from a company return.
		zalrotroSchedule = taxreturndis0003vbox;

		// Refresh schedule values
		updateSchedule();

		// Remove any existing Event Items then add business and overall if they exist
		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);
		if (schedule != null)
		{
			EventItems businesseventitems = schedule.getBusinessEventItems();
			if (businesseventitems != null)
			{
				businesseventitemsvbox.setEventItemsModel(businesseventitems);
			}

			EventItems overalleventitems = schedule.getOverallEventItems();
			if (overalleventitems != null)
			{
				overalleventitemsvbox.setEventItemsModel(overalleventitems);
			}
		}

		// Set default buttons on the page to allow saving of the Tax Return
		if (mainform)
		{
			mainformsavevbox.setManaged(true);
			mainformsavevbox.setVisible(true);
			schedulesavevbox.setManaged(false);
			schedulesavevbox.setVisible(false);
		}
		else
		{
			// Set schedule buttons on the page
			mainformsavevbox.setManaged(false);
			mainformsavevbox.setVisible(false);
			schedulesavevbox.setManaged(true);
			schedulesavevbox.setVisible(true);
		}
	}

	/**
	 * Same two modes as the DIS0003 overload for the consolidated group notification. It is true
	 * when the return type is "cgnft0002", and false when it is opened from a company return.
	 */
	protected void displayScheduleE(CGNFT0002 schedule, boolean mainform) throws Exception
	{

		scheduleElement = schedule;
		setUpLinks();

		// Set up tax return schedule for display
		schedulePlaceholder.getChildren().clear();
		TaxReturnCGNFT0002VBox taxreturncgnft0002vbox = new TaxReturnCGNFT0002VBox(this);
		taxreturncgnft0002vbox.initialize();
		taxreturncgnft0002vbox.setModel(schedule);
		// Business and agent details are only filled in while the return is not lodged
		String status = taxReturn.getTaxReturnStatus();
		if (status == null || !status.equals("lodge_complete"))
		{
			// Set business details on the schedule
			taxreturncgnft0002vbox.setBusinessDetails(business.getBusinessMasterFile());

			// Set agent details on the schedule
			taxreturncgnft0002vbox.setProfileDetails(profileXBRL);
		}
		schedulePlaceholder.getChildren().add(taxreturncgnft0002vbox);
		zalrotroSchedule = taxreturncgnft0002vbox;

		// Refresh schedule values
		updateSchedule();

		// Remove any existing Event Items then add business and overall if they exist
		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);
		if (schedule != null)
		{
			EventItems businesseventitems = schedule.getBusinessEventItems();
			if (businesseventitems != null)
			{
				businesseventitemsvbox.setEventItemsModel(businesseventitems);
			}

			EventItems overalleventitems = schedule.getOverallEventItems();
			if (overalleventitems != null)
			{
				overalleventitemsvbox.setEventItemsModel(overalleventitems);
			}
		}

		// Set default buttons on the page to allow saving of the Tax Return
		if (mainform)
		{
			mainformsavevbox.setManaged(true);
			mainformsavevbox.setVisible(true);
			schedulesavevbox.setManaged(false);
			schedulesavevbox.setVisible(false);
		}
		else
		{
			// Set schedule buttons on the page
			mainformsavevbox.setManaged(false);
			mainformsavevbox.setVisible(false);
			schedulesavevbox.setManaged(true);
			schedulesavevbox.setVisible(true);
		}
	}

    /**
     * Interposed entity election form, version 0003. mainform true when it is the return's own
     * type, "iee0003"; false when added or opened from a trust, SMSF, company or partnership
     * return.
     */
    protected void displayScheduleE(IEE0003 schedule, boolean mainform) throws Exception {
        scheduleElement = schedule;
        setUpLinks();
        schedulePlaceholder.getChildren().clear();
        TaxReturnIEE0003VBox taxReturnIEE0003VBox = new TaxReturnIEE0003VBox(this);
        taxReturnIEE0003VBox.initialize();
        taxReturnIEE0003VBox.setModel(schedule);
        String status = taxReturn.getTaxReturnStatus();
        if ((status == null) || !status.equals("lodge_complete")) {
            taxReturnIEE0003VBox.setBusinessDetails(business.getBusinessMasterFile());
            taxReturnIEE0003VBox.setProfileDetails(profileXBRL);
        }
        schedulePlaceholder.getChildren().add(taxReturnIEE0003VBox);
        // Assigned before updateSchedule() so that anything reading zalrotroSchedule during that
        // call finds this box rather than the one shown before.
        zalrotroSchedule = taxReturnIEE0003VBox;
        updateSchedule();
        // Update the event items links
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
        // Update the save links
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
     * Same steps and rules as the IEE0003 overload, using the IEE0004 box; also sets
     * zalrotroSchedule and both event-item boxes.
     */
    protected void displayScheduleE(IEE0004 schedule, boolean mainform) throws Exception {
        scheduleElement = schedule;
        setUpLinks();
        schedulePlaceholder.getChildren().clear();
        TaxReturnIEE0004VBox taxReturnIEE0004VBox = new TaxReturnIEE0004VBox(this);
        taxReturnIEE0004VBox.initialize();
        taxReturnIEE0004VBox.setModel(schedule);
        String status = taxReturn.getTaxReturnStatus();
        if ((status == null) || !status.equals("lodge_complete")) {
            taxReturnIEE0004VBox.setBusinessDetails(business.getBusinessMasterFile());
            taxReturnIEE0004VBox.setProfileDetails(profileXBRL);
        }
        schedulePlaceholder.getChildren().add(taxReturnIEE0004VBox);
        zalrotroSchedule = taxReturnIEE0004VBox;
        updateSchedule();
        // Update the event items links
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
        // Update the save links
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
     * Family trust election form, version 0002. It is the main form when the type is "fter0002";
     * otherwise it is a schedule of a pre-2021 trust or SMSF return.
     */
    protected void displayScheduleE(FTER0002 schedule, boolean mainform) throws Exception {
        scheduleElement = schedule;
        setUpLinks();
        schedulePlaceholder.getChildren().clear();
        TaxReturnFTER0002VBox taxReturnFTER0002VBox = new TaxReturnFTER0002VBox(this);
        taxReturnFTER0002VBox.initialize();
        taxReturnFTER0002VBox.setModel(schedule);
        String status = taxReturn.getTaxReturnStatus();
        if ((status == null) || !status.equals("lodge_complete")) {
            taxReturnFTER0002VBox.setBusinessDetails(business.getBusinessMasterFile());
            taxReturnFTER0002VBox.setProfileDetails(profileXBRL);
        }
        schedulePlaceholder.getChildren().add(taxReturnFTER0002VBox);
        // Set in both modes, like the other election overloads.
        zalrotroSchedule = taxReturnFTER0002VBox;
        updateSchedule();
        // Update the event items links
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
        // Update the save links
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
     * Family trust election form, version 0003, used from 2021. Same two modes as the FTER0002
     * overload.
     */
    protected void displayScheduleE(FTER0003 schedule, boolean mainform) throws Exception {
        scheduleElement = schedule;
        setUpLinks();
        schedulePlaceholder.getChildren().clear();
        TaxReturnFTER0003VBox taxReturnFTER0003VBox = new TaxReturnFTER0003VBox(this);
        taxReturnFTER0003VBox.initialize();
        taxReturnFTER0003VBox.setModel(schedule);
        String status = taxReturn.getTaxReturnStatus();
        if ((status == null) || !status.equals("lodge_complete")) {
            taxReturnFTER0003VBox.setBusinessDetails(business.getBusinessMasterFile());
            taxReturnFTER0003VBox.setProfileDetails(profileXBRL);
        }
        schedulePlaceholder.getChildren().add(taxReturnFTER0003VBox);
        zalrotroSchedule = taxReturnFTER0003VBox;
        updateSchedule();
        // Update the event items links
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
        // Update the save links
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
     * Schedule-only overload. It always shows the schedule save box, links only the business event
     * items and leaves the overall event-items box empty. It does not assign zalrotroSchedule, which
     * keeps the box from the previous display that set it.
     */
    protected void displayScheduleE(CGTS0006 schedule) throws Exception {
        // The element may be the one just created by addCGTS0006 or an existing one opened from
        // its link.
        scheduleElement = schedule;
        setUpLinks();
        schedulePlaceholder.getChildren().clear();
        TaxReturnCGTS0006VBox taxReturnCGTS0006VBox = new TaxReturnCGTS0006VBox(this);
        taxReturnCGTS0006VBox.initialize();
        taxReturnCGTS0006VBox.setModel(schedule);
        String status = taxReturn.getTaxReturnStatus();
        if ((status == null) || !status.equals("lodge_complete")) {
            taxReturnCGTS0006VBox.setBusinessDetails(business.getBusinessMasterFile());
            taxReturnCGTS0006VBox.setProfileDetails(profileXBRL);
        }
        schedulePlaceholder.getChildren().add(taxReturnCGTS0006VBox);
        // Pushes the header to zalrotroSchedule, the earlier main form, since this box is never
        // assigned there.
        updateSchedule();
        // Update the event items links
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }
        }
        // Update the save links
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
    }

    /**
     * Same steps and limits as the CGTS0006 overload, using the DISTBENTRT0001 box; zalrotroSchedule
     * is left unchanged.
     */
    protected void displayScheduleE(DISTBENTRT0001 schedule) throws Exception {
        // The trust income schedule reaches here from the combo key "distbentrt0001" or from its
        // link.
        scheduleElement = schedule;
        setUpLinks();
        schedulePlaceholder.getChildren().clear();
        TaxReturnDISTBENTRT0001VBox taxReturnDISTBENTRT0001VBox = new TaxReturnDISTBENTRT0001VBox(this);
        taxReturnDISTBENTRT0001VBox.initialize();
        taxReturnDISTBENTRT0001VBox.setModel(schedule);
        String status = taxReturn.getTaxReturnStatus();
        if ((status == null) || !status.equals("lodge_complete")) {
            taxReturnDISTBENTRT0001VBox.setBusinessDetails(business.getBusinessMasterFile());
            taxReturnDISTBENTRT0001VBox.setProfileDetails(profileXBRL);
        }
        schedulePlaceholder.getChildren().add(taxReturnDISTBENTRT0001VBox);
        updateSchedule();
        // Update the event items links
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }
        }
        // Update the save links
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
    }

    /**
     * Same steps and limits as the CGTS0006 overload, using the RNTLPRPTY0001 box; zalrotroSchedule
     * is left unchanged.
     */
    protected void displayScheduleE(RNTLPRPTY0001 schedule) throws Exception {
        // The multi-rental schedule is opened by its link handler straight from
        // taxReturn.getRNTLPRPTY0001(). When the return has none, that gives null, and setModel
        // receives null.
        scheduleElement = schedule;
        setUpLinks();
        schedulePlaceholder.getChildren().clear();
        TaxReturnRNTLPRPTY0001VBox vbox = new TaxReturnRNTLPRPTY0001VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        String status = taxReturn.getTaxReturnStatus();
        if ((status == null) || !status.equals("lodge_complete")) {
            vbox.setBusinessDetails(business.getBusinessMasterFile());
            vbox.setProfileDetails(profileXBRL);
        }
        schedulePlaceholder.getChildren().add(vbox);
        updateSchedule();
        // Update the event items links
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }
        }
        // Update the save links
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
    }

    /**
     * Same steps and limits as the CGTS0006 overload, using the RS0002 box; zalrotroSchedule is left
     * unchanged.
     */
    protected void displayScheduleE(RS0002 schedule) throws Exception {
        // The rental schedule can repeat. The caller passes the exact instance: a new one from
        // addRS0002, or the one captured by its link. That instance is the one edited and later
        // parked.
        scheduleElement = schedule;
        setUpLinks();
        schedulePlaceholder.getChildren().clear();
        TaxReturnRS0002VBox vbox = new TaxReturnRS0002VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        String status = taxReturn.getTaxReturnStatus();
        if ((status == null) || !status.equals("lodge_complete")) {
            vbox.setBusinessDetails(business.getBusinessMasterFile());
            vbox.setProfileDetails(profileXBRL);
        }
        schedulePlaceholder.getChildren().add(vbox);
        updateSchedule();
        // Update the event items links
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }
        }
        // Update the save links
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
    }

    /**
     * Same steps and limits as the CGTS0006 overload, using the DIDS0002 box; zalrotroSchedule is
     * left unchanged.
     */
    protected void displayScheduleE(DIDS0002 schedule) throws Exception {
        // The element is one of possibly several DIDS0002 instances, passed in by the link that
        // captured it or just added.
        scheduleElement = schedule;
        setUpLinks();
        schedulePlaceholder.getChildren().clear();
        TaxReturnDIDS0002VBox vbox = new TaxReturnDIDS0002VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        String status = taxReturn.getTaxReturnStatus();
        if ((status == null) || !status.equals("lodge_complete")) {
            vbox.setBusinessDetails(business.getBusinessMasterFile());
            vbox.setProfileDetails(profileXBRL);
        }
        schedulePlaceholder.getChildren().add(vbox);
        updateSchedule();
        // Update the event items links
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }
        }
        // Update the save links
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
    }

    /**
     * Same steps and limits as the CGTS0006 overload, using the NRFI0002 box; zalrotroSchedule is
     * left unchanged.
     */
    protected void displayScheduleE(NRFI0002 schedule) throws Exception {
        // NRFI0002 can repeat as well, so the instance passed in decides which schedule is edited.
        scheduleElement = schedule;
        setUpLinks();
        schedulePlaceholder.getChildren().clear();
        TaxReturnNRFI0002VBox vbox = new TaxReturnNRFI0002VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        String status = taxReturn.getTaxReturnStatus();
        if ((status == null) || !status.equals("lodge_complete")) {
            vbox.setBusinessDetails(business.getBusinessMasterFile());
            vbox.setProfileDetails(profileXBRL);
        }
        schedulePlaceholder.getChildren().add(vbox);
        updateSchedule();
        // Update the event items links
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }
        }
        // Update the save links
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
    }

    /**
     * Same steps and limits as the CGTS0006 overload, using the NRFI0002_2023 box; zalrotroSchedule
     * is left unchanged.
     */
    protected void displayScheduleE(NRFI0002_2023 schedule) throws Exception {
        // The 2023 individual return uses this NRFI0002_2023 variant; the element comes from the
        // combo or from its link.
        scheduleElement = schedule;
        setUpLinks();
        schedulePlaceholder.getChildren().clear();
        TaxReturnNRFI00022023VBox vbox = new TaxReturnNRFI00022023VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        String status = taxReturn.getTaxReturnStatus();
        if ((status == null) || !status.equals("lodge_complete")) {
            vbox.setBusinessDetails(business.getBusinessMasterFile());
            vbox.setProfileDetails(profileXBRL);
        }
        schedulePlaceholder.getChildren().add(vbox);
        updateSchedule();
        // Update the event items links
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }
        }
        // Update the save links
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
    }

    /**
     * Same steps and limits as the CGTS0006 overload, using the NRFI0004 box; zalrotroSchedule is
     * left unchanged.
     */
    protected void displayScheduleE(NRFI0004 schedule) throws Exception {
        // NRFI0004 is the non-resident schedule from 2024 onwards and repeats like the earlier
        // versions.
        scheduleElement = schedule;
        setUpLinks();
        schedulePlaceholder.getChildren().clear();
        TaxReturnNRFI0004VBox vbox = new TaxReturnNRFI0004VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        String status = taxReturn.getTaxReturnStatus();
        if ((status == null) || !status.equals("lodge_complete")) {
            vbox.setBusinessDetails(business.getBusinessMasterFile());
            vbox.setProfileDetails(profileXBRL);
        }
        schedulePlaceholder.getChildren().add(vbox);
        updateSchedule();
        // Update the event items links
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }
        }
        // Update the save links
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
    }

    /**
     * Same steps and limits as the CGTS0006 overload, using the PSS0002 box; zalrotroSchedule is
     * left unchanged.
     */
    protected void displayScheduleE(PSS0002 schedule) throws Exception {
        // The PAYG payment summary schedule, single per return; it is opened by
        // parkAndDisplayPSS0002 or added from the combo.
        scheduleElement = schedule;
        setUpLinks();
        schedulePlaceholder.getChildren().clear();
        TaxReturnPSS0002VBox vbox = new TaxReturnPSS0002VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        String status = taxReturn.getTaxReturnStatus();
        if ((status == null) || !status.equals("lodge_complete")) {
            vbox.setBusinessDetails(business.getBusinessMasterFile());
            vbox.setProfileDetails(profileXBRL);
        }
        schedulePlaceholder.getChildren().add(vbox);
        updateSchedule();
        // Update the event items links
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }
        }
        // Update the save links
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
    }

    /**
     * Same steps and limits as the CGTS0006 overload, using the WRE0003 box; zalrotroSchedule is
     * left unchanged.
     */
    protected void displayScheduleE(WRE0003 schedule) throws Exception {
        // The work related expenses schedule for the 2018 and 2019 individual returns.
        scheduleElement = schedule;
        setUpLinks();
        schedulePlaceholder.getChildren().clear();
        TaxReturnWRE0003VBox vbox = new TaxReturnWRE0003VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        String status = taxReturn.getTaxReturnStatus();
        if ((status == null) || !status.equals("lodge_complete")) {
            vbox.setBusinessDetails(business.getBusinessMasterFile());
            vbox.setProfileDetails(profileXBRL);
        }
        schedulePlaceholder.getChildren().add(vbox);
        updateSchedule();
        // Update the event items links
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }
        }
        // Update the save links
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
    }

    /**
     * Same steps and limits as the CGTS0006 overload, using the IDS0006 box; zalrotroSchedule is
     * left unchanged.
     */
    protected void displayScheduleE(IDS0006 schedule) throws Exception {
        // The international dealings schedule used with the plain 2018-series types.
        scheduleElement = schedule;
        setUpLinks();
        schedulePlaceholder.getChildren().clear();
        TaxReturnIDS0006VBox vbox = new TaxReturnIDS0006VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        String status = taxReturn.getTaxReturnStatus();
        if ((status == null) || !status.equals("lodge_complete")) {
            vbox.setBusinessDetails(business.getBusinessMasterFile());
            vbox.setProfileDetails(profileXBRL);
        }
        schedulePlaceholder.getChildren().add(vbox);
        updateSchedule();
        // Update the event items links
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }
        }
        // Update the save links
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
    }

    /**
     * International dealings schedule for the 2019 types. Like the CGTS0006 overload, it leaves
     * zalrotroSchedule unchanged and fills only the business event items.
     */
    protected void displayScheduleE(IDS0007 schedule) throws Exception {

        scheduleElement = schedule;
        setUpLinks();

        schedulePlaceholder.getChildren().clear();

        // Populate the scheduleVBox
        TaxReturnIDS0007VBox vbox = new TaxReturnIDS0007VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);

        // Unless the tax return has already been lodged, populate business and profile details
        String status = taxReturn.getTaxReturnStatus();
        if (status == null || !status.equals("lodge_complete")) {
            vbox.setBusinessDetails(business.getBusinessMasterFile());
            vbox.setProfileDetails(profileXBRL);
        }

        schedulePlaceholder.getChildren().add(vbox);

        // Goes to whatever main form zalrotroSchedule still points to; this box never receives the
        // header values.
        updateSchedule();

        // Populate the business and overall EventItems Vboxes
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }
        }

        // Manage the save versus save and return to main form buttons
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);

        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);

    }

    /**
     * International dealings schedule for ptr0008, trt0008 and ctr0011, with the same steps as the
     * IDS0007 overload.
     */
    protected void displayScheduleE(IDS0008 schedule) throws Exception {

        scheduleElement = schedule;
        setUpLinks();

        schedulePlaceholder.getChildren().clear();

        // Populate the scheduleVBox
        TaxReturnIDS0008VBox vbox = new TaxReturnIDS0008VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);

        // Unless the tax return has already been lodged, populate business and profile details
        String status = taxReturn.getTaxReturnStatus();
        if (status == null || !status.equals("lodge_complete")) {
            vbox.setBusinessDetails(business.getBusinessMasterFile());
            vbox.setProfileDetails(profileXBRL);
        }

        schedulePlaceholder.getChildren().add(vbox);

        updateSchedule();

        // Populate the business and overall EventItems Vboxes
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }
        }

        // Manage the save versus save and return to main form buttons
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);

        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);

    }

    /**
     * International dealings schedule for ptr0009, trt0009 and ctr0012, with the same steps as the
     * IDS0007 overload.
     */
    protected void displayScheduleE(IDS0009 schedule) throws Exception {

        scheduleElement = schedule;
        setUpLinks();

        schedulePlaceholder.getChildren().clear();

        // Populate the scheduleVBox
        TaxReturnIDS0009VBox vbox = new TaxReturnIDS0009VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);

        // Unless the tax return has already been lodged, populate business and profile details
        String status = taxReturn.getTaxReturnStatus();
        if (status == null || !status.equals("lodge_complete")) {
            vbox.setBusinessDetails(business.getBusinessMasterFile());
            vbox.setProfileDetails(profileXBRL);
        }

        schedulePlaceholder.getChildren().add(vbox);

        updateSchedule();

        // Populate the business and overall EventItems Vboxes
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }
        }

        // Manage the save versus save and return to main form buttons
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);

        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);

    }

    /**
     * International dealings schedule shared by the 2022 and 2023 partnership, trust and company
     * types.
     */
    protected void displayScheduleE(IDS0010 schedule) throws Exception {

        scheduleElement = schedule;
        setUpLinks();

        schedulePlaceholder.getChildren().clear();

        // Populate the scheduleVBox
        TaxReturnIDS0010VBox vbox = new TaxReturnIDS0010VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);

        // Unless the tax return has already been lodged, populate business and profile details
        String status = taxReturn.getTaxReturnStatus();
        if (status == null || !status.equals("lodge_complete")) {
            vbox.setBusinessDetails(business.getBusinessMasterFile());
            vbox.setProfileDetails(profileXBRL);
        }

        schedulePlaceholder.getChildren().add(vbox);

        updateSchedule();

        // Populate the business and overall EventItems Vboxes
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }
        }

        // Manage the save versus save and return to main form buttons
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);

        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);

    }

    /**
     * International dealings schedule for the 2024 types ptr0012, trt0012 and ctr0015.
     */
    protected void displayScheduleE(IDS0011 schedule) throws Exception {

        scheduleElement = schedule;
        setUpLinks();

        schedulePlaceholder.getChildren().clear();

        // Populate the scheduleVBox
        TaxReturnIDS0011VBox vbox = new TaxReturnIDS0011VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);

        // Unless the tax return has already been lodged, populate business and profile details
        String status = taxReturn.getTaxReturnStatus();
        if (status == null || !status.equals("lodge_complete")) {
            vbox.setBusinessDetails(business.getBusinessMasterFile());
            vbox.setProfileDetails(profileXBRL);
        }

        schedulePlaceholder.getChildren().add(vbox);

        updateSchedule();

        // Populate the business and overall EventItems Vboxes
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }
        }

        // Manage the save versus save and return to main form buttons
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);

        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);

    }

    /**
     * International dealings schedule for the 2025 and 2026 types, including ptr0013_2026.
     */
    protected void displayScheduleE(IDS0012 schedule) throws Exception {

        scheduleElement = schedule;
        setUpLinks();

        schedulePlaceholder.getChildren().clear();

        // Populate the scheduleVBox
        TaxReturnIDS0012VBox vbox = new TaxReturnIDS0012VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);

        // Unless the tax return has already been lodged, populate business and profile details
        String status = taxReturn.getTaxReturnStatus();
        if (status == null || !status.equals("lodge_complete")) {
            vbox.setBusinessDetails(business.getBusinessMasterFile());
            vbox.setProfileDetails(profileXBRL);
        }

        schedulePlaceholder.getChildren().add(vbox);

        updateSchedule();

        // Populate the business and overall EventItems Vboxes
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }
        }

        // Manage the save versus save and return to main form buttons
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);

        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);

    }

    /**
     * Loss carry back schedule for ctr0013. It shows the schedule save controls and leaves
     * zalrotroSchedule alone.
     */
    protected void displayScheduleE(LSSC0002 schedule) throws Exception {

        scheduleElement = schedule;
        setUpLinks();

        schedulePlaceholder.getChildren().clear();

        // Populate the scheduleVBox
        TaxReturnLSSC0002VBox vbox = new TaxReturnLSSC0002VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);

        // Unless the tax return has already been lodged, populate business and profile details
        String status = taxReturn.getTaxReturnStatus();
        if (status == null || !status.equals("lodge_complete")) {
            vbox.setBusinessDetails(business.getBusinessMasterFile());
            vbox.setProfileDetails(profileXBRL);
        }

        schedulePlaceholder.getChildren().add(vbox);

        updateSchedule();

        // Populate the business and overall EventItems Vboxes
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }
        }

        // Manage the save versus save and return to main form buttons
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);

        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);

    }

    /**
     * Loss carry back schedule for ctr0014, with the same steps as the LSSC0002 overload.
     */
    protected void displayScheduleE(LSSC0003 schedule) throws Exception {

        scheduleElement = schedule;
        setUpLinks();

        schedulePlaceholder.getChildren().clear();

        // Populate the scheduleVBox
        TaxReturnLSSC0003VBox vbox = new TaxReturnLSSC0003VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);

        // Unless the tax return has already been lodged, populate business and profile details
        String status = taxReturn.getTaxReturnStatus();
        if (status == null || !status.equals("lodge_complete")) {
            vbox.setBusinessDetails(business.getBusinessMasterFile());
            vbox.setProfileDetails(profileXBRL);
        }

        schedulePlaceholder.getChildren().add(vbox);

        updateSchedule();

        // Populate the business and overall EventItems Vboxes
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }
        }

        // Manage the save versus save and return to main form buttons
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);

        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);

    }

    /**
     * Consolidated groups losses schedule for company types; same schedule-only steps as the IDS
     * overloads.
     */
    protected void displayScheduleE(CGLS0006 schedule) throws Exception {

        scheduleElement = schedule;
        setUpLinks();

        schedulePlaceholder.getChildren().clear();

        // Populate the scheduleVBox
        TaxReturnCGLS0006VBox vbox = new TaxReturnCGLS0006VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);

        // Unless the tax return has already been lodged, populate business and profile details
        String status = taxReturn.getTaxReturnStatus();
        if (status == null || !status.equals("lodge_complete")) {
            vbox.setBusinessDetails(business.getBusinessMasterFile());
            vbox.setProfileDetails(profileXBRL);
        }

        schedulePlaceholder.getChildren().add(vbox);

        updateSchedule();

        // Populate the business and overall EventItems Vboxes
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }
        }

        // Manage the save versus save and return to main form buttons
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);

        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);

    }

    /**
     * Losses schedule for trust, SMSF and company types; same schedule-only steps.
     */
    protected void displayScheduleE(LS0006 schedule) throws Exception {

        scheduleElement = schedule;
        setUpLinks();

        schedulePlaceholder.getChildren().clear();

        // Populate the scheduleVBox
        TaxReturnLS0006VBox vbox = new TaxReturnLS0006VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);

        // Unless the tax return has already been lodged, populate business and profile details
        String status = taxReturn.getTaxReturnStatus();
        if (status == null || !status.equals("lodge_complete")) {
            vbox.setBusinessDetails(business.getBusinessMasterFile());
            vbox.setProfileDetails(profileXBRL);
        }

        schedulePlaceholder.getChildren().add(vbox);

        updateSchedule();

        // Populate the business and overall EventItems Vboxes
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }
        }

        // Manage the save versus save and return to main form buttons
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);

        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);

    }

    /**
     * Research and development schedule for ctr0009 and ctr0010; same schedule-only steps.
     */
    protected void displayScheduleE(RDTIS0003 schedule) throws Exception {

        scheduleElement = schedule;
        setUpLinks();

        schedulePlaceholder.getChildren().clear();

        // Populate the scheduleVBox
        TaxReturnRDTIS0003VBox vbox = new TaxReturnRDTIS0003VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);

        // Unless the tax return has already been lodged, populate business and profile details
        String status = taxReturn.getTaxReturnStatus();
        if (status == null || !status.equals("lodge_complete")) {
            vbox.setBusinessDetails(business.getBusinessMasterFile());
            vbox.setProfileDetails(profileXBRL);
        }

        schedulePlaceholder.getChildren().add(vbox);

        updateSchedule();

        // Populate the business and overall EventItems Vboxes
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }
        }

        // Manage the save versus save and return to main form buttons
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);

        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);

    }

    /**
     * Research and development schedule for ctr0011 and ctr0012.
     */
    protected void displayScheduleE(RDTIS0004 schedule) throws Exception {

        scheduleElement = schedule;
        setUpLinks();

        schedulePlaceholder.getChildren().clear();

        // Populate the scheduleVBox
        TaxReturnRDTIS0004VBox vbox = new TaxReturnRDTIS0004VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);

        // Unless the tax return has already been lodged, populate business and profile details
        String status = taxReturn.getTaxReturnStatus();
        if (status == null || !status.equals("lodge_complete")) {
            vbox.setBusinessDetails(business.getBusinessMasterFile());
            vbox.setProfileDetails(profileXBRL);
        }

        schedulePlaceholder.getChildren().add(vbox);

        updateSchedule();

        // Populate the business and overall EventItems Vboxes
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }
        }

        // Manage the save versus save and return to main form buttons
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);

        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);

    }

    /**
     * Research and development schedule for ctr0013.
     */
    protected void displayScheduleE(RDTIS0005 schedule) throws Exception {

        scheduleElement = schedule;
        setUpLinks();

        schedulePlaceholder.getChildren().clear();

        // Populate the scheduleVBox
        TaxReturnRDTIS0005VBox vbox = new TaxReturnRDTIS0005VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);

        // Unless the tax return has already been lodged, populate business and profile details
        String status = taxReturn.getTaxReturnStatus();
        if (status == null || !status.equals("lodge_complete")) {
            vbox.setBusinessDetails(business.getBusinessMasterFile());
            vbox.setProfileDetails(profileXBRL);
        }

        schedulePlaceholder.getChildren().add(vbox);

        updateSchedule();

        // Populate the business and overall EventItems Vboxes
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }
        }

        // Manage the save versus save and return to main form buttons
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);

        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);

    }

    /**
     * Research and development schedule for ctr0014 to ctr0017.
     */
    protected void displayScheduleE(RDTIS0006 schedule) throws Exception {

        scheduleElement = schedule;
        setUpLinks();

        schedulePlaceholder.getChildren().clear();

        // Populate the scheduleVBox
        TaxReturnRDTIS0006VBox vbox = new TaxReturnRDTIS0006VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);

        // Unless the tax return has already been lodged, populate business and profile details
        String status = taxReturn.getTaxReturnStatus();
        if (status == null || !status.equals("lodge_complete")) {
            vbox.setBusinessDetails(business.getBusinessMasterFile());
            vbox.setProfileDetails(profileXBRL);
        }

        schedulePlaceholder.getChildren().add(vbox);

        updateSchedule();

        // Populate the business and overall EventItems Vboxes
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }
        }

        // Manage the save versus save and return to main form buttons
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);

        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);

    }

    /**
     * Deductions schedule. The box class depends on taxReturnType, not on the element: iitr0012
     * gives the 2025 box, iitr0011 gives 2024, iitr0010 gives 2023, iitr0008 or iitr0009 gives
     * 2021, iitr0006 or iitr0007 gives the base box. Any other type throws. The throw happens
     * after scheduleElement, the links and the cleared placeholder have been updated, so the form
     * area stays empty.
     */
    protected void displayScheduleE(DDCTNS0001 schedule) throws Exception {

        scheduleElement = schedule;
        setUpLinks();

        schedulePlaceholder.getChildren().clear();

        // Populate the scheduleVBox, picking the deductions form for the tax return year
        TaxReturnDDCTNS0001VBox vbox;
        // The variable is declared as the base box type, so each year's box must be a subtype of
        // TaxReturnDDCTNS0001VBox.
        if (taxReturnType != null && taxReturnType.equals("iitr0012")) {
            vbox = new TaxReturnDDCTNS0001_2025VBox(this);
        } else if (taxReturnType != null && taxReturnType.equals("iitr0011")) {
            vbox = new TaxReturnDDCTNS0001_2024VBox(this);
        } else if (taxReturnType != null && taxReturnType.equals("iitr0010")) {
            vbox = new TaxReturnDDCTNS0001_2023VBox(this);
        } else if (taxReturnType != null && (taxReturnType.equals("iitr0008") || taxReturnType.equals("iitr0009"))) {
            vbox = new TaxReturnDDCTNS0001_2021VBox(this);
        } else if (taxReturnType != null && (taxReturnType.equals("iitr0006") || taxReturnType.equals("iitr0007"))) {
            vbox = new TaxReturnDDCTNS0001VBox(this);
        } else throw new Exception("Unknown tax return type cannot add deductions schedule");
        vbox.initialize();
        vbox.setModel(schedule);

        // Unless the tax return has already been lodged, populate business and profile details
        String status = taxReturn.getTaxReturnStatus();
        if (status == null || !status.equals("lodge_complete")) {
            vbox.setBusinessDetails(business.getBusinessMasterFile());
            vbox.setProfileDetails(profileXBRL);
        }

        schedulePlaceholder.getChildren().add(vbox);

        updateSchedule();

        // Populate the business and overall EventItems Vboxes
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }
        }

        // Manage the save versus save and return to main form buttons
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);

        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);

    }

    /**
     * Deductions schedule version 0002, accepted only when taxReturnType is "iitr0013"; other
     * types throw after the placeholder has been cleared.
     */
    protected void displayScheduleE(DDCTNS0002 schedule) throws Exception {

        scheduleElement = schedule;
        setUpLinks();

        schedulePlaceholder.getChildren().clear();

        // Populate the scheduleVBox
        TaxReturnDDCTNS0002VBox vbox;
        if (taxReturnType != null && taxReturnType.equals("iitr0013")) {
            vbox = new TaxReturnDDCTNS0002VBox(this);
        } else throw new Exception("Unknown tax return type cannot add deductions schedule");
        vbox.initialize();
        vbox.setModel(schedule);

        // Unless the tax return has already been lodged, populate business and profile details
        String status = taxReturn.getTaxReturnStatus();
        if (status == null || !status.equals("lodge_complete")) {
            vbox.setBusinessDetails(business.getBusinessMasterFile());
            vbox.setProfileDetails(profileXBRL);
        }

        schedulePlaceholder.getChildren().add(vbox);

        updateSchedule();

        // Populate the business and overall EventItems Vboxes
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }
        }

        // Manage the save versus save and return to main form buttons
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);

        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);

    }

    /**
     * Income schedule for the 2020 individual return; same schedule-only steps as the IDS
     * overloads.
     */
    protected void displayScheduleE(INCDTLS0001 schedule) throws Exception {
        scheduleElement = schedule;
        
        setUpLinks();

        schedulePlaceholder.getChildren().clear();
        TaxReturnINCDTLS0001VBox vbox = new TaxReturnINCDTLS0001VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        String status = taxReturn.getTaxReturnStatus();
        if (status == null ||
            !status.equals("lodge_complete")) {
            vbox.setBusinessDetails(business.getBusinessMasterFile());
            vbox.setProfileDetails(profileXBRL);
        }
        
         schedulePlaceholder.getChildren().add(vbox);
         
         updateSchedule();
         
         businesseventitemsvbox.setEventItemsModel(null);
         overalleventitemsvbox.setEventItemsModel(null);
         if (schedule != null) {
             EventItems eventItems = schedule.getBusinessEventItems();
             if (eventItems != null) {
                 businesseventitemsvbox.setEventItemsModel(eventItems);
             }
         }
         mainformsavevbox.setManaged(false);
         mainformsavevbox.setVisible(false);
         schedulesavevbox.setManaged(true);
         schedulesavevbox.setVisible(true);
    }
    
    /**
     * Income schedule for the 2021 individual return.
     */
    protected void displayScheduleE(INCDTLS0002 schedule) throws Exception {
        scheduleElement = schedule;
        
        setUpLinks();

        schedulePlaceholder.getChildren().clear();
        TaxReturnINCDTLS0002VBox vbox = new TaxReturnINCDTLS0002VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        String status = taxReturn.getTaxReturnStatus();
        if (status == null ||
            !status.equals("lodge_complete")) {
            vbox.setBusinessDetails(business.getBusinessMasterFile());
            vbox.setProfileDetails(profileXBRL);
        }
        
         schedulePlaceholder.getChildren().add(vbox);
         
         updateSchedule();
         
         businesseventitemsvbox.setEventItemsModel(null);
         overalleventitemsvbox.setEventItemsModel(null);
         if (schedule != null) {
             EventItems eventItems = schedule.getBusinessEventItems();
             if (eventItems != null) {
                 businesseventitemsvbox.setEventItemsModel(eventItems);
             }
         }
         mainformsavevbox.setManaged(false);
         mainformsavevbox.setVisible(false);
         schedulesavevbox.setManaged(true);
         schedulesavevbox.setVisible(true);
    }
    
    /**
     * Income schedule for the 2022 individual return.
     */
    protected void displayScheduleE(INCDTLS0003 schedule) throws Exception {
        scheduleElement = schedule;
        
        setUpLinks();

        schedulePlaceholder.getChildren().clear();
        TaxReturnINCDTLS0003VBox vbox = new TaxReturnINCDTLS0003VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        String status = taxReturn.getTaxReturnStatus();
        if (status == null ||
            !status.equals("lodge_complete")) {
            vbox.setBusinessDetails(business.getBusinessMasterFile());
            vbox.setProfileDetails(profileXBRL);
        }
        
         schedulePlaceholder.getChildren().add(vbox);
         
         updateSchedule();
         
         businesseventitemsvbox.setEventItemsModel(null);
         overalleventitemsvbox.setEventItemsModel(null);
         if (schedule != null) {
             EventItems eventItems = schedule.getBusinessEventItems();
             if (eventItems != null) {
                 businesseventitemsvbox.setEventItemsModel(eventItems);
             }
         }
         mainformsavevbox.setManaged(false);
         mainformsavevbox.setVisible(false);
         schedulesavevbox.setManaged(true);
         schedulesavevbox.setVisible(true);
    }
    
    /**
     * Income schedule for the 2023 individual return.
     */
    protected void displayScheduleE(INCDTLS0004 schedule) throws Exception {
        scheduleElement = schedule;
        
        setUpLinks();

        schedulePlaceholder.getChildren().clear();
        TaxReturnINCDTLS0004VBox vbox = new TaxReturnINCDTLS0004VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        String status = taxReturn.getTaxReturnStatus();
        if (status == null ||
            !status.equals("lodge_complete")) {
            vbox.setBusinessDetails(business.getBusinessMasterFile());
            vbox.setProfileDetails(profileXBRL);
        }
        
         schedulePlaceholder.getChildren().add(vbox);
         
         updateSchedule();
         
         businesseventitemsvbox.setEventItemsModel(null);
         overalleventitemsvbox.setEventItemsModel(null);
         if (schedule != null) {
             EventItems eventItems = schedule.getBusinessEventItems();
             if (eventItems != null) {
                 businesseventitemsvbox.setEventItemsModel(eventItems);
             }
         }
         mainformsavevbox.setManaged(false);
         mainformsavevbox.setVisible(false);
         schedulesavevbox.setManaged(true);
         schedulesavevbox.setVisible(true);
    }
    
    /**
     * Income schedule for the 2024 individual return.
     */
    protected void displayScheduleE(INCDTLS0005 schedule) throws Exception {
        scheduleElement = schedule;
        
        setUpLinks();

        schedulePlaceholder.getChildren().clear();
        TaxReturnINCDTLS0005VBox vbox = new TaxReturnINCDTLS0005VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        String status = taxReturn.getTaxReturnStatus();
        if (status == null ||
            !status.equals("lodge_complete")) {
            vbox.setBusinessDetails(business.getBusinessMasterFile());
            vbox.setProfileDetails(profileXBRL);
        }
        
         schedulePlaceholder.getChildren().add(vbox);
         
         updateSchedule();
         
         businesseventitemsvbox.setEventItemsModel(null);
         overalleventitemsvbox.setEventItemsModel(null);
         if (schedule != null) {
             EventItems eventItems = schedule.getBusinessEventItems();
             if (eventItems != null) {
                 businesseventitemsvbox.setEventItemsModel(eventItems);
             }
         }
         mainformsavevbox.setManaged(false);
         mainformsavevbox.setVisible(false);
         schedulesavevbox.setManaged(true);
         schedulesavevbox.setVisible(true);
    }
    
    /**
     * Income schedule for the 2025 individual return.
     */
    protected void displayScheduleE(INCDTLS0006 schedule) throws Exception {
        scheduleElement = schedule;
        
        setUpLinks();

        schedulePlaceholder.getChildren().clear();
        TaxReturnINCDTLS0006VBox vbox = new TaxReturnINCDTLS0006VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        String status = taxReturn.getTaxReturnStatus();
        if (status == null ||
            !status.equals("lodge_complete")) {
            vbox.setBusinessDetails(business.getBusinessMasterFile());
            vbox.setProfileDetails(profileXBRL);
        }
        
         schedulePlaceholder.getChildren().add(vbox);
         
         updateSchedule();
         
         businesseventitemsvbox.setEventItemsModel(null);
         overalleventitemsvbox.setEventItemsModel(null);
         if (schedule != null) {
             EventItems eventItems = schedule.getBusinessEventItems();
             if (eventItems != null) {
                 businesseventitemsvbox.setEventItemsModel(eventItems);
             }
         }
         mainformsavevbox.setManaged(false);
         mainformsavevbox.setVisible(false);
         schedulesavevbox.setManaged(true);
         schedulesavevbox.setVisible(true);
    }
    
    /**
     * Income schedule for the 2026 individual return.
     */
    protected void displayScheduleE(INCDTLS0007 schedule) throws Exception {
        scheduleElement = schedule;
        
        setUpLinks();

        schedulePlaceholder.getChildren().clear();
        TaxReturnINCDTLS0007VBox vbox = new TaxReturnINCDTLS0007VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        String status = taxReturn.getTaxReturnStatus();
        if (status == null ||
            !status.equals("lodge_complete")) {
            vbox.setBusinessDetails(business.getBusinessMasterFile());
            vbox.setProfileDetails(profileXBRL);
        }
        
         schedulePlaceholder.getChildren().add(vbox);
         
         updateSchedule();
         
         businesseventitemsvbox.setEventItemsModel(null);
         overalleventitemsvbox.setEventItemsModel(null);
         if (schedule != null) {
             EventItems eventItems = schedule.getBusinessEventItems();
             if (eventItems != null) {
                 businesseventitemsvbox.setEventItemsModel(eventItems);
             }
         }
         mainformsavevbox.setManaged(false);
         mainformsavevbox.setVisible(false);
         schedulesavevbox.setManaged(true);
         schedulesavevbox.setVisible(true);
    }
    
    // ================================================
    // Display methods for Tax Return
    // ================================================
    
    
    protected void displayScheduleE(RPTTAXPOS0001 schedule) throws Exception {
        // Reportable tax position schedule for company types from ctr0010; same schedule-only
        // steps.
        scheduleElement = schedule;
        
        setUpLinks();

        schedulePlaceholder.getChildren().clear();
        TaxReturnRPTTAXPOS0001VBox vbox = new TaxReturnRPTTAXPOS0001VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        String status = taxReturn.getTaxReturnStatus();
        if (status == null ||
            !status.equals("lodge_complete")) {
            vbox.setBusinessDetails(business.getBusinessMasterFile());
            vbox.setProfileDetails(profileXBRL);
        }
        
         schedulePlaceholder.getChildren().add(vbox);
         
         updateSchedule();
         
         businesseventitemsvbox.setEventItemsModel(null);
         overalleventitemsvbox.setEventItemsModel(null);
         if (schedule != null) {
             EventItems eventItems = schedule.getBusinessEventItems();
             if (eventItems != null) {
                 businesseventitemsvbox.setEventItemsModel(eventItems);
             }
         }
         mainformsavevbox.setManaged(false);
         mainformsavevbox.setVisible(false);
         schedulesavevbox.setManaged(true);
         schedulesavevbox.setVisible(true);
    }

    /**
     * Shows the return's main form for taxReturnType, creating it with getOrAdd when missing. It
     * then loads the credential list and, if a prelodge or lodge is in progress, starts a
     * 20-second reload poll. It finishes by showing the main save controls. An unknown type shows
     * no form but still runs the rest. taxReturnType must be non-null.
     */
    protected void displayTaxReturnE() throws Exception {
        // The cast picks the String overload of handleUpdate; null is passed before the header is
        // drawn.
        handleUpdate((String)null);
        
        // The header goes first, so the header controls hold the return's values when
        // updateSchedule reads them inside the overload.
        displayTaxReturnHeader();
        
        if (taxReturnType.equals("ctr0009")) {
            displayScheduleE(taxReturn.getOrAddCTR0009());
        } else if (taxReturnType.equals("ctr0010")) {
            displayScheduleE(taxReturn.getOrAddCTR0010());
        } else if (taxReturnType.equals("ctr0011")) {
            displayScheduleE(taxReturn.getOrAddCTR0011());
        } else if (taxReturnType.equals("ctr0012")) {
            // The return value is not used; the call only makes sure CTR0012 exists before
            // displayCTR0012 reads it from the return.
            taxReturn.getOrAddCTR0012();
            displayCTR0012(taxReturn);
        } else if (taxReturnType.equals("ctr0013")) {
            taxReturn.getOrAddCTR0013();
            displayCTR0013(taxReturn);
        } else if (taxReturnType.equals("ctr0014")) {
            taxReturn.getOrAddCTR0014();
            displayCTR0014(taxReturn);
        } else if (taxReturnType.equals("ctr0015")) {
            taxReturn.getOrAddCTR0015();
            displayCTR0015(taxReturn);
        } else if (taxReturnType.equals("ctr0016")) {
            taxReturn.getOrAddCTR0016();
            displayCTR0016(taxReturn);
        } else if (taxReturnType.equals("ctr0017")) {
            taxReturn.getOrAddCTR0017();
            displayCTR0017(taxReturn);
        } else if (taxReturnType.equals("iitr0005")) {
            displayScheduleE(taxReturn.getOrAddIITR0005());
        } else if (taxReturnType.equals("iitr0006")) {
            displayScheduleE(taxReturn.getOrAddIITR0006());
        } else if (taxReturnType.equals("iitr0007")) {
            displayScheduleE(taxReturn.getOrAddIITR0007());
        } else if (taxReturnType.equals("iitr0008")) {
            displayScheduleE(taxReturn.getOrAddIITR0008());
        } else if (taxReturnType.equals("iitr0009")) {
            displayScheduleE(taxReturn.getOrAddIITR0009());
        } else if (taxReturnType.equals("iitr0010")) {
            displayScheduleE(taxReturn.getOrAddIITR0010());
        } else if (taxReturnType.equals("iitr0011")) {
            displayScheduleE(taxReturn.getOrAddIITR0011());
        } else if (taxReturnType.equals("iitr0012")) {
            displayScheduleE(taxReturn.getOrAddIITR0012());
        } else if (taxReturnType.equals("iitr0013")) {
            displayScheduleE(taxReturn.getOrAddIITR0013());
        } else if (taxReturnType.equals("ptr0007")) {
            displayScheduleE(taxReturn.getOrAddPTR0007());
        } else if (taxReturnType.equals("ptr0007_2019")) {
            // Both PTR0007 types open the same element and box; the 2019 label comes from the
            // header year and type.
            displayScheduleE(taxReturn.getOrAddPTR0007());
        } else if (taxReturnType.equals("ptr0008")) {
            displayScheduleE(taxReturn.getOrAddPTR0008());
        } else if (taxReturnType.equals("ptr0009")) {
            displayScheduleE(taxReturn.getOrAddPTR0009());
        } else if (taxReturnType.equals("ptr0010")) {
            displayScheduleE(taxReturn.getOrAddPTR0010());
        } else if (taxReturnType.equals("ptr0011")) {
            displayScheduleE(taxReturn.getOrAddPTR0011());
        } else if (taxReturnType.equals("ptr0012")) {
            displayScheduleE(taxReturn.getOrAddPTR0012());
        } else if (taxReturnType.equals("ptr0013")) {
            displayScheduleE(taxReturn.getOrAddPTR0013());
        } else if (taxReturnType.equals("ptr0013_2026")) {
            // For the 2026 variant, only a newly created PTR0013 gets the 2026 period. An existing
            // one is shown as stored.
            PTR0013 ptr0013 = taxReturn.getPTR0013();
            if (ptr0013 == null) {
                ptr0013 = taxReturn.getOrAddPTR0013();
                if (ptr0013 != null) {
                    PTR0013RP rp = ptr0013.getPTR0013RP();
                    if (rp != null) {
                        // Sets the reporting period to the 2025-07-01 to 2026-06-30 financial year
                        // and the target year to "2026", overriding the values the new element was
                        // created with.
                        rp.setStartAndEndDate("2025-07-01", "2026-06-30");
                        rp.setChildValue("TargetFinancialY", "2026");
                    }
                }
            }
            displayScheduleE(ptr0013);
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
        } else if (taxReturnType.equals("trt0011")) {
            displayScheduleE(taxReturn.getOrAddTRT0011());
        } else if (taxReturnType.equals("trt0012")) {
            displayScheduleE(taxReturn.getOrAddTRT0012());
        } else if (taxReturnType.equals("trt0013")) {
            displayScheduleE(taxReturn.getOrAddTRT0013());
        } else if (taxReturnType.equals("trt0014")) {
            displayScheduleE(taxReturn.getOrAddTRT0014());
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
        } else if (taxReturnType.equals("smsf0012")) {
            displayScheduleE(taxReturn.getOrAddSMSF0012());
        } else if (taxReturnType.equals("smsf0013")) {
            displayScheduleE(taxReturn.getOrAddSMSF0013());
        } else if (taxReturnType.equals("smsf0014")) {
            displayScheduleE(taxReturn.getOrAddSMSF0014());
        } else if (taxReturnType.equals("smsf0015")) {
            displayScheduleE(taxReturn.getOrAddSMSF0015());
        } else if (taxReturnType.equals("dis0003")) {
            displayScheduleE(taxReturn.getOrAddDIS0003(),true);
        } else if (taxReturnType.equals("cgnft0002")) {
            displayScheduleE(taxReturn.getOrAddCGNFT0002(),true);
        } else if (taxReturnType.equals("iee0003")) {
            displayScheduleE(taxReturn.getOrAddIEE0003(),true);
        } else if (taxReturnType.equals("iee0004")) {
            displayScheduleE(taxReturn.getOrAddIEE0004(),true);
        } else if (taxReturnType.equals("fter0002")) {
            displayScheduleE(taxReturn.getOrAddFTER0002(),true);
        } else if (taxReturnType.equals("fter0003")) {
            displayScheduleE(taxReturn.getOrAddFTER0003(),true);
        }
        
        // The credential list is fetched again on every display, so new credentials appear after
        // any reload.
        List<ZalrotroElement> al = sceneController.getAUSKeyCredentialList();
        ObservableList ol = FXCollections.observableArrayList(al);
        ausKeyCombo.setItems(ol);
        
        // Polling runs only when the document's first return shows prelodge_in_progress or
        // lodge_in_progress. For example, lodge_in_progress shows the lodge message, waits 20
        // seconds, reloads and, if the reloaded status is lodge_complete, reports "Lodge
        // successful".
        if (taxReturnXBRL != null) {
            Business b = taxReturnXBRL.getBusiness();
            if (b != null) {
                TaxReturn t = b.getTaxReturn(0);
                if (t != null) {
                    String status = t.getTaxReturnStatus();
                    if (status != null &&
                        (status.equals("prelodge_in_progress") ||
                         status.equals("lodge_in_progress"))) {
                        if (status.equals("prelodge_in_progress")) {
                            handleUpdate("Validation in progress this page will reload in 20 seconds");
                        } else { // lodge_in_progress
                            handleUpdate("Lodge in progress this page will reload in 20 seconds");
                        }
                        // kick off a thread and sleep 20 seconds and reload page
                        new Thread (() -> {
                            try {
                                // 20000 ms. The sleep runs on the background thread so the UI
                                // stays responsive.
                                Thread.sleep(20000);
                                // The check runs on the FX thread against taxReturnXBRL as it is
                                // then, which may have been replaced since the wait began.
                                Platform.runLater(() -> { // this will run when we are back in the JavaFX Application Thread
                                    try {
                                        if (taxReturnXBRL != null) {
                                            Business recheckb = taxReturnXBRL.getBusiness();
                                            if (recheckb != null) {
                                                TaxReturn recheckt = recheckb.getTaxReturn(0);
                                                if (recheckt != null) {
                                                    String recheckstatus = recheckt.getTaxReturnStatus();
                                                    if (recheckstatus != null &&
                                                        (recheckstatus.equals("prelodge_in_progress") ||
                                                         recheckstatus.equals("lodge_in_progress"))) { // still in progress
                                                        // These locals hide the fields of the same names;
                                                        // the reload uses the number and type stored in the
                                                        // return.
                                                        String taxReturnNumber = recheckt.getTaxReturnNumber();
                                                        String taxReturnType = recheckt.getTaxReturnType();
                                                        if (taxReturnNumber != null && !taxReturnNumber.isEmpty() &&
                                                            taxReturnType != null && !taxReturnType.isEmpty()) {
                                                            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
                                                            // Reloads with index 0, not the index field.
                                                            loadTaxReturn(zalrotroAPI.getTaxReturn(taxReturnNumber), taxReturnType, 0);
                                                            // If the reloaded return is still in progress, this
                                                            // call starts another 20-second wait, so polling
                                                            // repeats until the status changes.
                                                            displayTaxReturnE();
                                                            if (taxReturnXBRL != null) {
                                                                Business recheckb2 = taxReturnXBRL.getBusiness();
                                                                if (recheckb2 != null) {
                                                                    TaxReturn recheckt2 = recheckb2.getTaxReturn(0);
                                                                    if (recheckt2 != null) {
                                                                        String recheckstatus2 = recheckt2.getTaxReturnStatus();
                                                                        if (recheckstatus2 != null &&
                                                                            recheckstatus2.equals("prelodge_complete")) {
                                                                            handleSuccess("Validation successful, review warning messages (if any)");
                                                                        } else if (recheckstatus2 != null &&
                                                                                   recheckstatus2.equals("lodge_complete")) {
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
                                    } catch (Exception e1) {
                                        handleError(e1);
                                    }
                                });
                            } catch (Exception e) {
                                Platform.runLater(() -> { // this will run when we are back in the JavaFX Application Thread
                                    handleError(e);
                                });
                            }
                        }).start();
                    }
                }
            }
        }
        // Whatever the overload set, the page always ends with the main save controls because this
        // method shows the return's own form.
        mainformsavevbox.setManaged(true);
        mainformsavevbox.setVisible(true);
        schedulesavevbox.setManaged(false);
        schedulesavevbox.setVisible(false);
        // Shows the business event item detail without moving focus, as displayPageE does.
        businesseventitemsvbox.show_detail_no_focus();
    }

  /**
   * Save tax return file 
   *
   */
  protected void saveTaxReturnE() throws Exception {
	// Save flow: refuse a lodged return, park the visible form with its event items, copy the
	// header into the return, reset its status to "created", stamp the time, save the whole
	// document, and show the number returned.
	ZalrotroAPI zalrotroAPI;
	zalrotroAPI = sceneController.getZalrotroAPI();
	if(zalrotroAPI == null){
        throw new Exception("Error, file not opened");		  
	}
	if(taxReturnXBRL != null){
		Business b = taxReturnXBRL.getBusiness();
		if(b != null){
		  // check schedule status
		  TaxReturn t = b.getTaxReturn(0);
		  if(t != null){
			String status = t.getTaxReturnStatus();   		
			// The lodged check reads the document's first return; a save never reaches the API for
			// a lodged return.
			if(status != null && status.equals("lodge_complete")){
				throw new Exception("Error, tax return is lodged you cannot modify it");
			}   	        	
		  }
		}
	}
    // Parking comes before the save, so edits in the visible form are in taxReturnXBRL when it is
    // sent.
    parkSchedule();
    taxReturn.setTaxReturnCertAlias(ausKeyCombo.getZalrotroElementValue());
    // Every save sets "created". For example, a return at prelodge_complete goes back to created
    // once saved, so it needs a new prelodge.
    taxReturn.setTaxReturnStatus("created");
    taxReturn.setTaxReturnDateTime();
    taxReturn.setYear(year.getZalrotroElementValue());
    taxReturn.setStartDate(startDate.getZalrotroElementValue());
    taxReturn.setEndDate(endDate.getZalrotroElementValue());
    // The whole document is sent, including every schedule held in the return.
    ZalrotroTrnXBRL resultXBRL = zalrotroAPI.saveTaxReturn(taxReturnXBRL);
    if(resultXBRL == null){
        throw new Exception("Error, saved but no result returned");
    }
    Business resB = resultXBRL.getBusiness();
    if(resB == null){
        throw new Exception("Error, saved but no result returned");
    }
    TaxReturn resRet = resB.getTaxReturn(0); // must be only one tax return
    if(resRet == null){
        throw new Exception("Error, saved but no result returned");
    }
    // Only the label is updated from the result; taxReturnXBRL and taxReturn keep the objects that
    // were sent.
    String taxReturnNumber = resRet.getTaxReturnNumber();
    taxReturnNumberLabel.setText(taxReturnNumber);
    handleSuccess("Saved");
  }  

  /**
   * save tax return
   */
  @FXML
  public void saveTaxReturn()
  {
	// FXML wrapper: failures during save are shown, not thrown.
	try {
	    saveTaxReturnE();
	} catch(Exception e) {
      // error
	  handleError(e);
    }
  }

  /**
   * Delete this schedule, saves the tax return, except delete ZalrotroElement
   * this will only work once we have loaded the schedule
   *  
   */
  @FXML
  public void deleteThisSchedule()
  {
	// Delete flow: check the API, the return and the schedule, refuse a lodged return, park, copy
	// the header, delete scheduleElement, save, then reload from the saved result and redisplay
	// the main form.
	try {
		ZalrotroAPI zalrotroAPI;
		zalrotroAPI = sceneController.getZalrotroAPI();
		if(zalrotroAPI == null){
	        throw new Exception("Error, file not opened");		  
		}
		if(taxReturn == null){
	        throw new Exception("Error, tax return not yet created, cannot delete");
		}
		// scheduleElement is whatever form is shown, which can be the main form as well as a
		// schedule.
		if(scheduleElement == null){
	        throw new Exception("Error, schedule not yet created, cannot delete");
		}
		if(taxReturnXBRL != null){
			Business b = taxReturnXBRL.getBusiness();
			if(b != null){
			  // check schedule status
			  TaxReturn t = b.getTaxReturn(0);
			  if(t != null){
				String status = t.getTaxReturnStatus();   		
				if(status != null && status.equals("lodge_complete")){
					throw new Exception("Error, tax return is lodged you cannot delete it");
				}   	        	
			  }
			}
		}
        // taxReturnXBRL must contain the tax return we are deleting
        parkSchedule();
        taxReturn.setTaxReturnCertAlias(ausKeyCombo.getZalrotroElementValue());
        taxReturn.setTaxReturnStatus("created");
        taxReturn.setTaxReturnDateTime();
        taxReturn.setYear(year.getZalrotroElementValue());
        taxReturn.setStartDate(startDate.getZalrotroElementValue());
        taxReturn.setEndDate(endDate.getZalrotroElementValue());
        // Removed from the return only after the header has been copied.
        taxReturn.deleteSchedule(scheduleElement);
	    ZalrotroTrnXBRL resultXBRL = zalrotroAPI.saveTaxReturn(taxReturnXBRL);
	    if(resultXBRL == null){
	        throw new Exception("Error, saved but no result returned");
	    }
	    Business resB = resultXBRL.getBusiness();
	    if(resB == null){
	        throw new Exception("Error, saved but no result returned");
	    }
	    TaxReturn resRet = resB.getTaxReturn(0); // must be only one tax return
	    if(resRet == null){
	        throw new Exception("Error, saved but no result returned");
	    }
	    String taxReturnNumber = resRet.getTaxReturnNumber();
        taxReturnNumberLabel.setText(taxReturnNumber);
	    handleSuccess("Deleted");
        // Unlike a plain save, the saved result becomes the current document, with index -1, and
        // the main form is shown again.
        loadTaxReturn(resultXBRL, taxReturnType, -1);
        displayTaxReturnE();
	  } catch(Exception e) {
	      // error
		handleError(e);
	  }
  }

  /**
   * delete tax return
   */
  @FXML
  public void deleteTaxReturn()
  {
	// Delete flow for the whole return: it needs the API, a loaded return with a number, and a
	// status other than lodge_complete. On success it goes back to the list page.
	try {
		ZalrotroAPI zalrotroAPI;
		zalrotroAPI = sceneController.getZalrotroAPI();
		if(zalrotroAPI == null){
	        throw new Exception("Error, file not opened");		  
		}
		if(taxReturn == null){
	        throw new Exception("Error, tax return not yet created, cannot delete");
		}
		// check there is a way of deleting this tax return e.g. the document has a number
		String taxReturnNumber = taxReturn.getTaxReturnNumber();
        // Deletion goes by number, so an unsaved return cannot be deleted.
        if(taxReturnNumber == null || taxReturnNumber.isEmpty()) {
            throw new Exception("Error, tax return number not set, cannot delete");	        	
        }
		if(taxReturnXBRL != null){
			Business b = taxReturnXBRL.getBusiness();
			if(b != null){
			  // check schedule status
			  TaxReturn t = b.getTaxReturn(0);
			  if(t != null){
				String status = t.getTaxReturnStatus();   		
				if(status != null && status.equals("lodge_complete")){
					throw new Exception("Error, tax return is lodged you cannot delete it");
				}   	        	
			  }
			}
		}
	    // The return is deleted on the API side before navigation, so a delete failure keeps the
	    // user on this page with the error shown.
	    zalrotroAPI.deleteTaxReturn(taxReturnNumber);
	    // go back to list
	    gotoTaxReturnList();
	} catch(Exception e) {
	      // error
		handleError(e);
	}
	// The lock timeout is restarted after a success or a failure; its own errors are ignored.
	if(sceneController != null){
      try{
        sceneController.restartLockTimeout();
      }catch(Exception e){
        // ignore
      }
    }
  }
  
  /**
   * Display error message, override
   * 
   * @param error
   *  text
   */
  @Override
  public void displayError(String error)
  {
	// Interface hook from ErrorDisplay; it shows the text through handleError.
	handleError(error);
  }

  // prelodge or lodge common code
  public void prelodgeLodgeTaxReturn(String action, String initialMessage, boolean testOnly)
  {
	  // disable lodge button
      lodgeButton.disableProperty().set(true);
      // Both buttons are disabled before any check, and every return path below re-enables them.
      // Flow: refuse a lodged or in-progress return, clear old event messages, read the
      // credentials and clear the password, choose the licence identifier and log files, park
      // without event items, check the business ABN, set the in-progress status, validate, call
      // the API, then load and show the result.
      prelodgeButton.disableProperty().set(true);
      // check tax return status, if lodged stop
      String status = null;
      // The starting status is kept so it can be put back if lodging fails.
      if(taxReturn != null){
        status = taxReturn.getTaxReturnStatus();
      }
	  if(status != null && status.equals("lodge_complete")){
		 // A lodged return is refused before anything is changed.
		 handleError("Error, the document has been lodged you cannot relodge it");
	     lodgeButton.disableProperty().set(false);
	     prelodgeButton.disableProperty().set(false);
	     return;  
	  }
	  if(status != null && (status.equals("prelodge_in_progress") || status.equals("lodge_in_progress"))){
 		  // A return already in progress is refused, so two calls cannot overlap.
 		  handleError("Error, lodge or prelodge is in progress please wait");
 	      lodgeButton.disableProperty().set(false);
 	      prelodgeButton.disableProperty().set(false);
 	      return;
 	  }
      // show the initial message
	  handleError(initialMessage);
      // remove any event messages from schedules
      if(taxReturn != null){
       // Event messages from an earlier run are removed before the new run starts.
       taxReturn.removeEventMessages();
      }
	  try {
	    // the AUS Key used for the lodge call
	    String credentialId = ausKeyCombo.getZalrotroElementValue();
		// Read once and cleared straight away, so the password does not stay in the field after
		// this call.
		String password = this.password.getText();
		// clear it quickly won't be used again
		this.password.setText(null);
		ZalrotroAPI zalrotroAPI;
		zalrotroAPI = sceneController.getZalrotroAPI();
	    Profile p = sceneController.getFASIdentityProfile();
	    if(p == null){
	       throw new Exception("Error, cannot load profile");
	    }
	    AgentDetails ad = p.getAgentDetails();
	    String licenseFeeIdentifier = null;
	    // With agent details the licence identifier is the agent's invoice reference; otherwise it
	    // comes from the business master file held by the API.
	    if(ad != null){
		  licenseFeeIdentifier = ad.getAgentInvoiceReference();	    	
	    }else{
		  licenseFeeIdentifier = zalrotroAPI.getBusinessMasterFile().getBusinessInvoiceReference();
	    }
	    // Logging is on only when the config value is exactly "true"; the default is "false".
	    String log_sbr_lodgements = sceneController.getConfigValue("log_sbr_lodgements", "false");
	    ZalrotroElement ge = scheduleElement;
	    // "new" is used when the return has no number. For example, number "123" with action
	    // "lodge" gives "TaxReturn_123_lodge.log" and "TaxReturn_123_sts.log".
	    String identifier = "new";
	    if(taxReturn != null){
	      identifier = taxReturn.getTaxReturnNumber();
	      if(identifier == null || identifier.isEmpty()){
	    	identifier = "new";  
	      }
	    }
	    String stslogFileName = "TaxReturn_" + identifier + "_sts.log";
	    String logFileName = "TaxReturn_" + identifier + "_prelodge.log";
	    if(action != null && action.equals("lodge")){
		    logFileName = "TaxReturn_" + identifier + "_lodge.log";	    	
	    }
	    // With logging off both file names are null, which is what the API receives.
	    if(log_sbr_lodgements == null || !log_sbr_lodgements.equals("true")){
	      // logging of lodgements is off unless configured
	      stslogFileName = null;
	      logFileName = null;
	    }
	    // Parks without restoring event items, so the element that is lodged carries only what the
	    // form built.
	    parkSchedule(false);// park the current schedule use this last updated schedule
	    if(taxReturnXBRL != null){
	      Business b = taxReturnXBRL.getBusiness();
		  if(b != null){
		    // check schedule status
		    TaxReturn t = b.getTaxReturn(0);
		    if(t != null){
		      // if no tax agent identifier has been set and the business abn is set
		      // validate the business abn
			  String agentABN = t.getAnyAgentIdentifiersAustralianBusinessNumberIdentifier();
			  // The business ABN is checked only when the return has no agent ABN. A business with
			  // no ABN in the return skips the check.
			  if(agentABN == null || agentABN.isEmpty()){
			    // find business abn
			    String abn = t.getAnyIdentifiersAustralianBusinessNumberIdentifier();
			    // leave blank it is optional if we don't find an abn in the xbrl's
				if(abn != null && !abn.isEmpty()){
					// Checked locally first, then against the signed verification string. When
					// that string has a second colon-separated part, the part must read "Active".
					if(!ZalrotroLabelABN.checkABN(abn)){
					   throw new Exception("Error, business ABN is invalid");
					}
					try{
					  String signedABN = sceneController.getSignedVerifiedABNString(abn);
					  if(signedABN == null || signedABN.isEmpty()){
						  throw new Exception("Error, business ABN is invalid");
					  }
					  String[] parts = signedABN.split(":");
					  if(parts != null){
						  // confirm active business
					     if(parts.length > 1 && !parts[1].equals("Active")){
					 	   throw new Exception("Error, business ABN is not Active");
					     }
					  }
					}catch(Exception e){
					  if("prod".equals("prod")){ // only prod the exception is enforced
					    throw e;
					  }
					  e.printStackTrace();
					}
				}
			  }
	          // check schedule status, needs to be checked again
		      String checkStatusAgain = t.getTaxReturnStatus();   		
			  // Checked again because the status may have changed since the first check at the
			  // top.
			  if(checkStatusAgain != null && checkStatusAgain.equals("lodge_complete")){
				 throw new Exception("Error, tax return is lodged you cannot modify it");
			  }
			  // The in-progress status chosen here is what the polling in displayTaxReturnE looks
			  // for after redisplay.
			  if(action != null && action.equals("lodge")){
			    t.setTaxReturnStatus("lodge_in_progress");				  
			  }else{
			    t.setTaxReturnStatus("prelodge_in_progress");				  
			  }
	          // everything must be saved for lodgment valid
              t.setTaxReturnDateTime();
              t.setTaxReturnCertAlias(ausKeyCombo.getZalrotroElementValue());
              t.setYear(year.getZalrotroElementValue());
              t.setStartDate(startDate.getZalrotroElementValue());
              t.setEndDate(endDate.getZalrotroElementValue());
              // and validate before proceeding to lodge
              if(!t.validateForLodge(action)){
            	// the tax return has been altered
            	saveTaxReturnE();  
            	// refresh
            	displayTaxReturnE();
            	return;
              }
		    }
		  }
	    }
	    // The whole document is sent, with the action, the credential, the password, the licence
	    // identifier, the log names and testOnly.
	    ZalrotroTrnXBRL resultXBRL = zalrotroAPI.lodgeTaxReturn(taxReturnXBRL,action,credentialId,password,licenseFeeIdentifier,stslogFileName,logFileName,null,testOnly);
		// load the tax return, make it the current tax return
		loadTaxReturn(resultXBRL,taxReturnType,index);
		// display
		displayTaxReturnE();
	  } catch(Exception e) {
	    handleError(e);
	    // check the tax return status again, unless lodged restore the original status
	    try{
	      // After a failure the starting status is put back in memory, so the return can be lodged
	      // again. For example, a failed lodge of a prelodge_complete return goes back to
	      // prelodge_complete. A lodged return is left alone, and that exception is only printed.
	      if(taxReturnXBRL != null){
		    Business b = taxReturnXBRL.getBusiness();
			if(b != null){
			  // check schedule status
			  TaxReturn t = b.getTaxReturn(0);
			  if(t != null){
				String checkStatusAgain = t.getTaxReturnStatus();   		
				if(checkStatusAgain != null && checkStatusAgain.equals("lodge_complete")){
				  throw new Exception("Error, tax return is lodged you cannot modify it");
				}
				// otherwise we will set the status back to the original state
				// so it can be re-lodged
				t.setTaxReturnStatus(status);
			  }
			}
	      }
		}catch(Exception ee){
		  ee.printStackTrace();
		}
	  }finally{
	    // Runs on every path, including the early return after validation.
	    lodgeButton.disableProperty().set(false);
	    prelodgeButton.disableProperty().set(false);
      }
  }
  
  /**
   * Reloads the return from the API when its status is prelodge_in_progress or lodge_in_progress
   * and it has a number. Errors are shown rather than thrown.
   */
  protected void checkReload(){
	   try{
		   if(taxReturn != null){
			 String status = taxReturn.getTaxReturnStatus();   		
			 // lodge_in_progress or prelodge_in_progress if lodging or pre-lodging
			 if(status != null && (status.equals("lodge_in_progress") || status.equals("prelodge_in_progress"))){
			  String taxReturnNumber = taxReturn.getTaxReturnNumber();  
			  if(taxReturnNumber != null && !taxReturnNumber.isEmpty()){ 
			    ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
			    loadTaxReturn(zalrotroAPI.getTaxReturn(taxReturnNumber),taxReturnType,index);  
			    displayTaxReturnE();
			  }
			 }
		   }
	   } catch(Exception e) {
		 handleError(e);
	   }
  }
  
  @FXML
  public void prelodgeTaxReturn()
  {
	// FXML prelodge: action "prelodge", real run. The lock timeout restart afterwards ignores
	// errors.
	prelodgeLodgeTaxReturn("prelodge","Begin prelodge validation...",false);
    if(sceneController != null){
      try{
        sceneController.restartLockTimeout();
      }catch(Exception e){
        // ignore
      }
    }
  }

  @FXML
  public void lodgeTaxReturn()
  {
	// FXML lodge: action "lodge"; the status becomes lodge_in_progress and the log file name uses
	// the lodge suffix.
	prelodgeLodgeTaxReturn("lodge","Begin tax return lodge...",false);
    if(sceneController != null){
      try{
        sceneController.restartLockTimeout();
      }catch(Exception e){
        // ignore
      }
    }
  }
  
  @FXML
  public void testTaxReturn()
  {
    // FXML test: it uses the prelodge action with testOnly true, which is passed on to the API
    // lodge call.
    prelodgeLodgeTaxReturn("prelodge","Begin tax return test...",true);
    if(sceneController != null){
      try{
        sceneController.restartLockTimeout();
      }catch(Exception e){
        // ignore
      }
    }
  }
  
  @Override
  protected String getPdfHeading()
  {
	// The type is read from the header combo, not the field. The four suffixed types have fixed
	// titles because their form is another year's. Anything else uses zalrotroSchedule's
	// description, or "Tax return" when no form is current. A schedule-only overload leaves
	// zalrotroSchedule as the earlier main form, so the title comes from that form.
	String type = taxReturnTypeLabel.getZalrotroElementValue();
	if(type != null && type.equals("ptr0007_2019")){
	  return "Partnership tax return 2019";	
	}
	if(type != null && type.equals("trt0007_2019")){
	  return "Trust tax return 2019";	
	}
	if(type != null && type.equals("smsf0011_2022")){
	  return "Self-managed superannuation fund annual return 2022";
	}
	if(type != null && type.equals("ptr0013_2026")){
	  return "Partnership tax return 2026";	
	}
	if(zalrotroSchedule != null){
      return zalrotroSchedule.getZalrotroElementDescription();
	}
	return "Tax return";
  }

  @Override
  protected String getPdfFileName()
  {
	// if zalrotroSchedule is set use it
	String type = taxReturnTypeLabel.getZalrotroElementValue();
	// Same choice as getPdfHeading with spaces turned into underscores. For example, "Trust tax
	// return 2019" becomes "Trust_tax_return_2019".
	if(type != null && type.equals("ptr0007_2019")){
	  return "Partnership tax return 2019".replace(" ", "_");	
	}
	if(type != null && type.equals("trt0007_2019")){
	  return "Trust tax return 2019".replace(" ", "_");	
	}
	if(type != null && type.equals("smsf0011_2022")){
	  return "Self-managed superannuation fund annual return 2022".replace(" ", "_");
	}
	if(type != null && type.equals("ptr0013_2026")){
	  return "Partnership tax return 2026".replace(" ", "_");	
	}
	if(zalrotroSchedule != null){
      String result = zalrotroSchedule.getZalrotroElementDescription();	
      // An empty or null description falls through to "Tax_return".
      if(result != null && !result.isEmpty()){
        return result.replace(" ", "_");
      }
	}
	return "Tax_return";
  }

  @Override
  public void doSearch(String searchText){
	// SearchListener hook. The text is passed to the inherited navbar, which runs the search.
	navbar.setSearchText(searchText);    
	navbar.searchForText(); 
  }

  private void onSchedulePairChanged(ObservableValue observable, Pair oldPair, Pair newPair)
  {
	// A cleared selection passes null. displaySchedule still first requires a loaded return, and
	// displayScheduleE then ignores the null key.
	if(newPair == null)
	{
	  displaySchedule(null);
	}else{
	  displaySchedule((String)newPair.getKey());
	}
  }
 
  // click RPTTAXPOS0001
  private void parkAndDisplayRPTTAXPOS0001(ZalrotroElement ge, ActionEvent event) {
	 // Link handler for the reportable tax position schedule: park the visible form, then show the
	 // captured element. The cast matches the getter setUpLinks used for this link.
	 try{
       parkSchedule();	 
	   displayScheduleE((RPTTAXPOS0001)ge);
	 }catch(Exception e){
	   handleError(e);
	 }
  }

  // click FTER0003
  private void parkAndDisplayFTER0003(ZalrotroElement ge, ActionEvent event) {
	 // Link handler for an FTER0003 election. false opens it as a schedule with the schedule save
	 // controls.
	 try{
       parkSchedule();	 
	   displayScheduleE((FTER0003)ge,false);
	 }catch(Exception e){
	   handleError(e);
	 }
  }

  // click FTER0002
  private void parkAndDisplayFTER0002(ZalrotroElement ge, ActionEvent event) {
	 // Link handler for an FTER0002 election, opened as a schedule (mainform false).
	 try{
       parkSchedule();	 
	   displayScheduleE((FTER0002)ge,false);
	 }catch(Exception e){
	   handleError(e);
	 }
  }

  // click IEE0004
  private void parkAndDisplayIEE0004(ZalrotroElement ge, ActionEvent event) {
	 // Link handler for an IEE0004 election, opened as a schedule.
	 try{
       parkSchedule();	 
	   displayScheduleE((IEE0004)ge,false);
	 }catch(Exception e){
	   handleError(e);
	 }
  }

  // click IEE0003
  private void parkAndDisplayIEE0003(ZalrotroElement ge, ActionEvent event) {
	 // Link handler for an IEE0003 election, opened as a schedule.
	 try{
       parkSchedule();	 
	   displayScheduleE((IEE0003)ge,false);
	 }catch(Exception e){
	   handleError(e);
	 }
  }

  // click CGNFT0002
  private void parkAndDisplayCGNFT0002(ZalrotroElement ge, ActionEvent event) {
	 // Link handler for the consolidated group notification, opened as a schedule of a company
	 // return.
	 try{
       parkSchedule();	 
	   displayScheduleE((CGNFT0002)ge,false);
	 }catch(Exception e){
	   handleError(e);
	 }
  }
  
  // click RDTIS0006
  private void parkAndDisplayRDTIS0006(ZalrotroElement ge, ActionEvent event) {
      // Link handler for RDTIS0006. Any failure, in parking or in display, is shown through
      // handleError.
      try{
        parkSchedule();   
        displayScheduleE((RDTIS0006)ge);
      }catch(Exception e){
        handleError(e);
      }
	  
  }

  // click RDTIS0005
  private void parkAndDisplayRDTIS0005(ZalrotroElement ge, ActionEvent event) {
      // Link handler for RDTIS0005: park, then show the captured element.
      try{
        parkSchedule();   
        displayScheduleE((RDTIS0005)ge);
      }catch(Exception e){
        handleError(e);
      }
	  
  }

  // click RDTIS0004
  private void parkAndDisplayRDTIS0004(ZalrotroElement ge, ActionEvent event) {
      // Link handler for RDTIS0004: park, then show the captured element.
      try{
        parkSchedule();   
        displayScheduleE((RDTIS0004)ge);
      }catch(Exception e){
        handleError(e);
      }
	  
  }

  // click RDTIS0003
  private void parkAndDisplayRDTIS0003(ZalrotroElement ge, ActionEvent event) {
      // Link handler for RDTIS0003: park, then show the captured element.
      try{
        parkSchedule();   
        displayScheduleE((RDTIS0003)ge);
      }catch(Exception e){
        handleError(e);
      }
	  
  }

  // click LS0006
  private void parkAndDisplayLS0006(ZalrotroElement ge, ActionEvent event) {
      // Link handler for the losses schedule: park, then show the captured element.
      try{
        parkSchedule();   
        displayScheduleE((LS0006)ge);
      }catch(Exception e){
        handleError(e);
      }
	  
  }

  // click DIS0003
  private void parkAndDisplayDIS0003(ZalrotroElement ge, ActionEvent event) {
      // Link handler for the dividend and interest schedule. false shows the schedule save
      // controls because it is opened from a company return.
      try{
        parkSchedule();   
        displayScheduleE((DIS0003)ge, false);
      }catch(Exception e){
        handleError(e);
      }
	  
  }

  // click CGLS0006
  private void parkAndDisplayCGLS0006(ZalrotroElement ge, ActionEvent event) {
      // Link handler for the consolidated groups losses schedule.
      try{
        parkSchedule();   
        displayScheduleE((CGLS0006)ge);
      }catch(Exception e){
        handleError(e);
      }
	  
  }

  // click LSSC0003
  private void parkAndDisplayLSSC0003(ZalrotroElement ge, ActionEvent event) {
      // Link handler for the LSSC0003 loss carry back schedule.
      try{
        parkSchedule();   
        displayScheduleE((LSSC0003)ge);
      }catch(Exception e){
        handleError(e);
      }
	  
  }

  // click LSSC0002
  private void parkAndDisplayLSSC0002(ZalrotroElement ge, ActionEvent event) {
      // Link handler for the LSSC0002 loss carry back schedule.
      try{
        parkSchedule();   
        displayScheduleE((LSSC0002)ge);
      }catch(Exception e){
        handleError(e);
      }
	  
  }

  // click IDS0012
  private void parkAndDisplayIDS0012(ZalrotroElement ge, ActionEvent event) {
      // Link handler for IDS0012. If parkSchedule throws, the display is skipped and the current
      // form stays.
      try{
        parkSchedule();   
        displayScheduleE((IDS0012)ge);
      }catch(Exception e){
        handleError(e);
      }
	  
  }

  // click IDS0011
  private void parkAndDisplayIDS0011(ZalrotroElement ge, ActionEvent event) {
      // Link handler for IDS0011: park, then show.
      try{
        parkSchedule();   
        displayScheduleE((IDS0011)ge);
      }catch(Exception e){
        handleError(e);
      }
	  
  }

  // click IDS0010
  private void parkAndDisplayIDS0010(ZalrotroElement ge, ActionEvent event) {
      // Link handler for IDS0010: park, then show.
      try{
        parkSchedule();   
        displayScheduleE((IDS0010)ge);
      }catch(Exception e){
        handleError(e);
      }
	  
  }

  // click IDS0009
  private void parkAndDisplayIDS0009(ZalrotroElement ge, ActionEvent event) {
      // Link handler for IDS0009: park, then show.
      try{
        parkSchedule();   
        displayScheduleE((IDS0009)ge);
      }catch(Exception e){
        handleError(e);
      }
	  
  }

  // click IDS0008
  private void parkAndDisplayIDS0008(ZalrotroElement ge, ActionEvent event) {
      // Link handler for IDS0008: park, then show.
      try{
        parkSchedule();   
        displayScheduleE((IDS0008)ge);
      }catch(Exception e){
        handleError(e);
      }
	  
  }

  // click IDS0007
  private void parkAndDisplayIDS0007(ZalrotroElement ge, ActionEvent event) {
      // Link handler for IDS0007: park, then show.
      try{
        parkSchedule();   
        displayScheduleE((IDS0007)ge);
      }catch(Exception e){
        handleError(e);
      }
	  
  }

  // click IDS0006
  private void parkAndDisplayIDS0006(ZalrotroElement ge, ActionEvent event) {
      // Link handler for IDS0006: park, then show.
      try{
        parkSchedule();   
        displayScheduleE((IDS0006)ge);
      }catch(Exception e){
        handleError(e);
      }
	  
  }

  // click WRE0003
  private void parkAndDisplayWRE0003(ZalrotroElement ge, ActionEvent event) {
      // Link handler for the work related expenses schedule.
      try{
        parkSchedule();   
        displayScheduleE((WRE0003)ge);
      }catch(Exception e){
        handleError(e);
      }
	  
  }

  // click PSS0002
  private void parkAndDisplayPSS0002(ZalrotroElement ge, ActionEvent event) {
      // Link handler for the PAYG payment summary schedule.
      try{
        parkSchedule();   
        displayScheduleE((PSS0002)ge);
      }catch(Exception e){
        handleError(e);
      }
	  
  }


    /**
     * Handlers that take a ZalrotroElement open the schedule that element is. Handlers that take
     * only the event fetch their target from taxReturn.
     */
    private void openNrfi0004Schedule(ZalrotroElement ge, ActionEvent e) {
        try {
            // Parking runs first, so a failure to write back the visible form stops the switch and
            // the error is shown.
            parkSchedule();
            displayScheduleE((NRFI0004) ge);
        } catch (Exception ex) {
            handleError(ex);
        }
    }
    

    /**
     * Opens the captured NRFI0002_2023 instance, so each of several links edits its own schedule.
     */
    private void openNrfi00022023Schedule(ZalrotroElement ge, ActionEvent e) {
        try {
            parkSchedule();
            displayScheduleE((NRFI0002_2023) ge);
        } catch (Exception ex) {
            handleError(ex);
        }
    }


    /**
     * Opens the captured NRFI0002 instance from its link.
     */
    private void openNrfi0002Schedule(ZalrotroElement ge, ActionEvent e) {
        try {
            parkSchedule();
            displayScheduleE((NRFI0002) ge);
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    /**
     * Opens the captured DIDS0002 instance from its link.
     */
    private void openDids0002Schedule(ZalrotroElement ge, ActionEvent e) {
        try {
            parkSchedule();
            displayScheduleE((DIDS0002) ge);
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    
    /**
     * Opens the trust income schedule captured by setUpLinks.
     */
    private void openDistbentrt0001Schedule(ZalrotroElement ge, ActionEvent e) {
        try {
            parkSchedule();
            displayScheduleE((DISTBENTRT0001)ge);
        } catch (Exception ex) {
            handleError(ex);
        }
    }
    /**
     * Opens the capital gains schedule captured by setUpLinks.
     */
    private void openCgts0006Schedule(ZalrotroElement ge, ActionEvent e) {
        try {
            parkSchedule();
            displayScheduleE((CGTS0006)ge);
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    /**
     * Fetches the multi-rental schedule from the return when clicked, not from a captured
     * reference.
     */
    private void openRntlprpty0001Schedule( ActionEvent e) {
        try {
            parkSchedule();
            displayScheduleE(taxReturn.getRNTLPRPTY0001());
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    /**
     * Takes the RS0002 instance captured in setUpLinks's loop, so each rental link opens its own
     * schedule.
     */
    private void openRs0002Schedule( RS0002 ctr, ActionEvent e) {
        try {
            parkSchedule();
            displayScheduleE(ctr);
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    /**
     * Fetches DDCTNS0002 when clicked; its overload accepts only an iitr0013 return.
     */
    private void openDdctns0002Schedule( ActionEvent e) {
        try {
            parkSchedule();
            displayScheduleE(taxReturn.getDDCTNS0002());
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    /**
     * Used by iitr0008 to iitr0012. The DDCTNS0001 overload picks that year's box from
     * taxReturnType.
     */
    private void openDdctns0001Schedule( ActionEvent e) {
        try {
            parkSchedule();
            displayScheduleE(taxReturn.getDDCTNS0001());
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    /**
     * Used by iitr0006 and iitr0007; the body is the same as openDdctns0001Schedule.
     */
    private void openDdctns0001ScheduleAlt( ActionEvent e) {
        try {
            parkSchedule();
            displayScheduleE(taxReturn.getDDCTNS0001());
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    /**
     * Opens the 2026 income schedule fetched from the return when clicked.
     */
    private void openIncdtls0007Schedule( ActionEvent e) {
        try {
            parkSchedule();
            displayScheduleE(taxReturn.getINCDTLS0007());
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    /**
     * Opens the 2025 income schedule.
     */
    private void openIncdtls0006Schedule( ActionEvent e) {
        try {
            parkSchedule();
            displayScheduleE(taxReturn.getINCDTLS0006());
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    /**
     * Opens the 2024 income schedule.
     */
    private void openIncdtls0005Schedule( ActionEvent e) {
        try {
            parkSchedule();
            displayScheduleE(taxReturn.getINCDTLS0005());
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    /**
     * Opens the 2023 income schedule.
     */
    private void openIncdtls0004Schedule( ActionEvent e) {
        try {
            parkSchedule();
            displayScheduleE(taxReturn.getINCDTLS0004());
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    /**
     * Opens the 2022 income schedule.
     */
    private void openIncdtls0003Schedule( ActionEvent e) {
        try {
            parkSchedule();
            displayScheduleE(taxReturn.getINCDTLS0003());
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    /**
     * Opens the 2021 income schedule.
     */
    private void openIncdtls0002Schedule( ActionEvent e) {
        try {
            parkSchedule();
            displayScheduleE(taxReturn.getINCDTLS0002());
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    /**
     * Opens the 2020 income schedule.
     */
    private void openIncdtls0001Schedule( ActionEvent e) {
        try {
            parkSchedule();
            displayScheduleE(taxReturn.getINCDTLS0001());
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    /**
     * Returns to the 2026 SMSF main form after parking the visible schedule.
     */
    private void openSmsf0015Schedule( ActionEvent e) {
        try {
            parkSchedule();
            displayScheduleE(taxReturn.getSMSF0015());
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    /**
     * Returns to the 2025 SMSF main form.
     */
    private void openSmsf0014Schedule( ActionEvent e) {
        try {
            parkSchedule();
            displayScheduleE(taxReturn.getSMSF0014());
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    /**
     * Returns to the 2024 SMSF main form.
     */
    private void openSmsf0013Schedule( ActionEvent e) {
        try {
            parkSchedule();
            displayScheduleE(taxReturn.getSMSF0013());
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    /**
     * Returns to the 2023 SMSF main form.
     */
    private void openSmsf0012Schedule( ActionEvent e) {
        try {
            parkSchedule();
            displayScheduleE(taxReturn.getSMSF0012());
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    /**
     * Used for "smsf0011", the 2021 label; the body is the same as the Alt handler below.
     */
    private void openSmsf0011Schedule( ActionEvent e) {
        try {
            parkSchedule();
            displayScheduleE(taxReturn.getSMSF0011());
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    /**
     * Used for "smsf0011_2022" and for "smsf0011" with year "2022"; it opens the same SMSF0011
     * element.
     */
    private void openSmsf0011ScheduleAlt( ActionEvent e) {
        try {
            parkSchedule();
            displayScheduleE(taxReturn.getSMSF0011());
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    /**
     * Returns to the 2020 SMSF main form.
     */
    private void openSmsf0010Schedule( ActionEvent e) {
        try {
            parkSchedule();
            displayScheduleE(taxReturn.getSMSF0010());
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    /**
     * Returns to the 2019 SMSF main form.
     */
    private void openSmsf0009Schedule( ActionEvent e) {
        try {
            parkSchedule();
            displayScheduleE(taxReturn.getSMSF0009());
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    /**
     * Returns to the 2018 SMSF main form.
     */
    private void openSmsf0008Schedule( ActionEvent e) {
        try {
            parkSchedule();
            displayScheduleE(taxReturn.getSMSF0008());
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    /**
     * Returns to the 2026 trust main form.
     */
    private void openTrt0014Schedule( ActionEvent e) {
        try {
            parkSchedule();
            displayScheduleE(taxReturn.getTRT0014());
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    /**
     * Returns to the 2025 trust main form.
     */
    private void openTrt0013Schedule( ActionEvent e) {
        try {
            parkSchedule();
            displayScheduleE(taxReturn.getTRT0013());
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    /**
     * Returns to the 2024 trust main form.
     */
    private void openTrt0012Schedule( ActionEvent e) {
        try {
            parkSchedule();
            displayScheduleE(taxReturn.getTRT0012());
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    /**
     * Returns to the 2023 trust main form.
     */
    private void openTrt0011Schedule( ActionEvent e) {
        try {
            parkSchedule();
            displayScheduleE(taxReturn.getTRT0011());
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    /**
     * Returns to the 2022 trust main form.
     */
    private void openTrt0010Schedule( ActionEvent e) {
        try {
            parkSchedule();
            displayScheduleE(taxReturn.getTRT0010());
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    /**
     * Returns to the 2021 trust main form.
     */
    private void openTrt0009Schedule( ActionEvent e) {
        try {
            parkSchedule();
            displayScheduleE(taxReturn.getTRT0009());
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    /**
     * Returns to the 2020 trust main form.
     */
    private void openTrt0008Schedule( ActionEvent e) {
        try {
            parkSchedule();
            displayScheduleE(taxReturn.getTRT0008());
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    /**
     * Used for the 2018 trust label; it opens the same TRT0007 element as the Alt handler.
     */
    private void openTrt0007Schedule( ActionEvent e) {
        try {
            parkSchedule();
            displayScheduleE(taxReturn.getTRT0007());
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    /**
     * Used for the 2019 trust label.
     */
    private void openTrt0007ScheduleAlt( ActionEvent e) {
        try {
            parkSchedule();
            displayScheduleE(taxReturn.getTRT0007());
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    /**
     * Used for "ptr0013_2026"; it opens the same PTR0013 element as the Alt handler.
     */
    private void openPtr0013Schedule( ActionEvent e) {
        try {
            parkSchedule();
            displayScheduleE(taxReturn.getPTR0013());
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    /**
     * Used for plain "ptr0013", the 2025 label.
     */
    private void openPtr0013ScheduleAlt( ActionEvent e) {
        try {
            parkSchedule();
            displayScheduleE(taxReturn.getPTR0013());
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    /**
     * Returns to the 2024 partnership main form.
     */
    private void openPtr0012Schedule( ActionEvent e) {
        try {
            parkSchedule();
            displayScheduleE(taxReturn.getPTR0012());
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    /**
     * Returns to the 2023 partnership main form.
     */
    private void openPtr0011Schedule( ActionEvent e) {
        try {
            parkSchedule();
            displayScheduleE(taxReturn.getPTR0011());
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    /**
     * Returns to the 2022 partnership main form.
     */
    private void openPtr0010Schedule( ActionEvent e) {
        try {
            parkSchedule();
            displayScheduleE(taxReturn.getPTR0010());
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    /**
     * Returns to the 2021 partnership main form.
     */
    private void openPtr0009Schedule( ActionEvent e) {
        try {
            parkSchedule();
            displayScheduleE(taxReturn.getPTR0009());
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    /**
     * Returns to the 2020 partnership main form.
     */
    private void openPtr0008Schedule( ActionEvent e) {
        try {
            parkSchedule();
            displayScheduleE(taxReturn.getPTR0008());
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    /**
     * Used for the 2018 partnership label.
     */
    private void openPtr0007Schedule( ActionEvent e) {
        try {
            parkSchedule();
            displayScheduleE(taxReturn.getPTR0007());
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    /**
     * Used for the 2019 partnership label; the body is the same as openPtr0007Schedule.
     */
    private void openPtr0007ScheduleAlt( ActionEvent e) {
        try {
            parkSchedule();
            displayScheduleE(taxReturn.getPTR0007());
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    /**
     * Returns to the 2026 individual main form, which reattaches its deductions, income and
     * multi-rental models unless the return is lodged.
     */
    private void openIitr0013Schedule( ActionEvent e) {
        try {
            parkSchedule();
            displayScheduleE(taxReturn.getIITR0013());
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    /**
     * Returns to the 2025 individual main form.
     */
    private void openIitr0012Schedule( ActionEvent e) {
        try {
            parkSchedule();
            displayScheduleE(taxReturn.getIITR0012());
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    /**
     * Returns to the 2024 individual main form.
     */
    private void openIitr0011Schedule( ActionEvent e) {
        try {
            parkSchedule();
            displayScheduleE(taxReturn.getIITR0011());
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    /**
     * Returns to the 2023 individual main form.
     */
    private void openIitr0010Schedule( ActionEvent e) {
        try {
            parkSchedule();
            displayScheduleE(taxReturn.getIITR0010());
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    /**
     * Returns to the 2022 individual main form.
     */
    private void openIitr0009Schedule( ActionEvent e) {
        try {
            parkSchedule();
            displayScheduleE(taxReturn.getIITR0009());
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    /**
     * Returns to the 2021 individual main form.
     */
    private void openIitr0008Schedule( ActionEvent e) {
        try {
            parkSchedule();
            displayScheduleE(taxReturn.getIITR0008());
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    /**
     * Returns to the 2020 individual main form.
     */
    private void openIitr0007Schedule( ActionEvent e) {
        try {
            parkSchedule();
            displayScheduleE(taxReturn.getIITR0007());
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    /**
     * Returns to the 2019 individual main form, which reattaches the deductions schedule when
     * allowed.
     */
    private void openIitr0006Schedule( ActionEvent e) {
        try {
            parkSchedule();
            displayScheduleE(taxReturn.getIITR0006());
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    /**
     * Returns to the 2018 individual main form.
     */
    private void openIitr0005Schedule( ActionEvent e) {
        try {
            parkSchedule();
            displayScheduleE(taxReturn.getIITR0005());
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    /**
     * Company forms from CTR0012 on are reopened through displayCTR0017-style methods that take
     * the whole return.
     */
    private void openCtr0017( ActionEvent e) {
        try {
            parkSchedule();
            displayCTR0017(taxReturn);
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    /**
     * Reopens the 2025 company form from the return.
     */
    private void openCtr0016( ActionEvent e) {
        try {
            parkSchedule();
            displayCTR0016(taxReturn);
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    /**
     * Reopens the 2024 company form from the return.
     */
    private void openCtr0015( ActionEvent e) {
        try {
            parkSchedule();
            displayCTR0015(taxReturn);
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    /**
     * Reopens the 2023 company form from the return.
     */
    private void openCtr0014( ActionEvent e) {
        try {
            parkSchedule();
            displayCTR0014(taxReturn);
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    /**
     * Reopens the 2022 company form from the return.
     */
    private void openCtr0013( ActionEvent e) {
        try {
            parkSchedule();
            displayCTR0013(taxReturn);
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    /**
     * Reopens the 2021 company form from the return.
     */
    private void openCtr0012( ActionEvent e) {
        try {
            parkSchedule();
            displayCTR0012(taxReturn);
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    /**
     * Reopens the 2020 company form through the element overload.
     */
    private void openCtr0011Schedule( ActionEvent e) {
        try {
            parkSchedule();
            displayScheduleE(taxReturn.getCTR0011());
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    /**
     * Reopens the 2019 company form through the element overload.
     */
    private void openCtr0010Schedule( ActionEvent e) {
        try {
            parkSchedule();
            displayScheduleE(taxReturn.getCTR0010());
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    /**
     * Reopens the 2018 company form through the element overload.
     */
    private void openCtr0009Schedule( ActionEvent e) {
        try {
            parkSchedule();
            displayScheduleE(taxReturn.getCTR0009());
        } catch (Exception ex) {
            handleError(ex);
        }
    }
}
