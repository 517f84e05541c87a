/*
 * Drives the JavaFX screen for one tax return of the current business. It loads a stored return or
 * creates a blank one, shows a header of number, type, status, year and dates, and places exactly
 * one form view at a time in schedulePlaceholder. The open document and the element being edited
 * live in shared fields (taxReturnXBRL, taxReturn, scheduleElement, zalrotroSchedule), which the
 * display, save, delete and lodge paths read and replace. loadPage must run before displayPageE;
 * displayPageE shows the header and then calls a typed displayScheduleE overload, and each
 * overload rebuilds the link bar through setUpLinks before swapping in a new view. Before
 * switching forms, saving, deleting a schedule or lodging, parkSchedule writes the visible form
 * back into scheduleElement. Persistence goes through the ZalrotroAPI held by the scene
 * controller, and while a lodgement is in progress a background thread waits 20 seconds and hands
 * the re-check back to the FX thread.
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
import au.com.zalrotro.trn.CTR0014;
import au.com.zalrotro.trn.CTR0015;
import au.com.zalrotro.trn.DDCTNS0001;
import au.com.zalrotro.trn.DIDS0002;
import au.com.zalrotro.trn.DIS0003;
import au.com.zalrotro.trn.DISTBENTRT0001;
import au.com.zalrotro.trn.FTER0002;
import au.com.zalrotro.trn.FTER0003;
import au.com.zalrotro.trn.IDS0006;
import au.com.zalrotro.trn.IDS0007;
import au.com.zalrotro.trn.IDS0008;
import au.com.zalrotro.trn.IDS0009;
import au.com.zalrotro.trn.IDS0010;
import au.com.zalrotro.trn.IDS0011;
import au.com.zalrotro.trn.IEE0003;
import au.com.zalrotro.trn.IEE0004;
import au.com.zalrotro.trn.IITR0005;
import au.com.zalrotro.trn.IITR0006;
import au.com.zalrotro.trn.IITR0007;
import au.com.zalrotro.trn.IITR0008;
import au.com.zalrotro.trn.IITR0009;
import au.com.zalrotro.trn.IITR0010;
import au.com.zalrotro.trn.IITR0011;
import au.com.zalrotro.trn.INCDTLS0001;
import au.com.zalrotro.trn.INCDTLS0002;
import au.com.zalrotro.trn.INCDTLS0003;
import au.com.zalrotro.trn.INCDTLS0004;
import au.com.zalrotro.trn.INCDTLS0005;
import au.com.zalrotro.trn.LS0006;
import au.com.zalrotro.trn.LSSC0002;
import au.com.zalrotro.trn.LSSC0003;
import au.com.zalrotro.trn.NRFI0002;
import au.com.zalrotro.trn.NRFI0002_2023;
import au.com.zalrotro.trn.NRFI0004;
import au.com.zalrotro.trn.PSS0002;
import au.com.zalrotro.trn.PTR0007;
import au.com.zalrotro.trn.PTR0008;
import au.com.zalrotro.trn.PTR0009;
import au.com.zalrotro.trn.PTR0010;
import au.com.zalrotro.trn.PTR0011;
import au.com.zalrotro.trn.PTR0012;
import au.com.zalrotro.trn.RDTIS0003;
import au.com.zalrotro.trn.RDTIS0004;
import au.com.zalrotro.trn.RDTIS0005;
import au.com.zalrotro.trn.RDTIS0006;
import au.com.zalrotro.trn.RNTLPRPTY0001;
import au.com.zalrotro.trn.RPTTAXPOS0001;
import au.com.zalrotro.trn.RS0002;
import au.com.zalrotro.trn.SMSF0008;
import au.com.zalrotro.trn.SMSF0009;
import au.com.zalrotro.trn.SMSF0010;
import au.com.zalrotro.trn.SMSF0011;
import au.com.zalrotro.trn.SMSF0012;
import au.com.zalrotro.trn.SMSF0013;
import au.com.zalrotro.trn.TRT0007;
import au.com.zalrotro.trn.TRT0008;
import au.com.zalrotro.trn.TRT0009;
import au.com.zalrotro.trn.TRT0010;
import au.com.zalrotro.trn.TRT0011;
import au.com.zalrotro.trn.TRT0012;
import au.com.zalrotro.trn.WRE0003;
import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;
import java.util.ArrayList;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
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
import au.com.zalrotro.trn.EventItems;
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
import au.com.zalrotro.tr2024.TaxReturnIDS0011VBox;
import au.com.zalrotro.tr2024.TaxReturnNRFI0004VBox;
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
import javafx.application.Platform;
import au.com.zalrotro.widget.ZalrotroLabelABN;

/**
 * Type strings such as "ctr0015" or "ptr0007_2019" steer everything on this screen: which main
 * form opens, which links and add options appear, and which deductions view is built. The string
 * comes from the loaded return when it has one and from the page parameters otherwise. Supporting
 * a new type therefore touches displayTaxReturnE, setUpLinks and displayScheduleE(String), and
 * needs a typed overload that builds its view.
 */
public class TaxReturnTaxReturnController extends ZalrotroFormController implements ErrorDisplay, SearchListener {

    /**
     * Shows the signed-in identity's full name; displayPageE sets its text from the scene
     * controller on every display, not only on the first load.
     */
    @FXML
    private Hyperlink usersName;
    /**
     * Shows the business's preferred name, or a fixed warning text when loadPage found no
     * business. Because loadPage throws in that case, the warning text only shows if displayPageE
     * runs without a successful load.
     */
    @FXML
    private Hyperlink businessName;

    /**
     * Namespace-aware, so elements made with createElementNS keep both their gx prefix and the
     * namespace URI when parkSchedule copies them into schedule elements.
     */
    private DocumentBuilderFactory docFactory;
    /**
     * One builder, made in the constructor and reused for every document this controller creates:
     * the exported XBRL document and the two scratch documents in parkSchedule.
     */
    private DocumentBuilder docBuilder;

    /**
     * Business fetched from the API in loadPage, which throws when it is null. Every
     * displayScheduleE overload calls business.getBusinessMasterFile(), so none of them can run
     * before a successful loadPage.
     */
    protected Business business;
	/**
	 * Identity profile from the scene controller. It is passed to each view through
	 * setProfileDetails and supplies the agent ABN and number for the broadcast query; loadPage
	 * reads it after the return has been loaded.
	 */
	protected Profile profileXBRL;
    
    /**
     * Type string of the open return. loadTaxReturn prefers the type stored in the document and
     * uses the page parameter only when the stored one is blank. setUpLinks, displayTaxReturnE and
     * the deductions overload branch on this field, not on the header combo.
     */
    protected String taxReturnType;
    /**
     * Position from the page parameters, -1 when missing or not a number. It is stored and handed
     * back to loadTaxReturn on lodge and reload, yet every document access in this class reads tax
     * return 0.
     */
    protected int index = -1;
    /**
     * The whole document of the open return: a business element holding the tax return. It is what
     * the API saves and lodges, and what the lodged and in-progress checks inspect.
     */
    protected ZalrotroTrnXBRL taxReturnXBRL;
  /**
   * Tax return 0 of taxReturnXBRL, kept in its own field for direct use. loadTaxReturn always sets
   * both fields together, so they refer to the same return object.
   */
  protected TaxReturn taxReturn;

    /**
     * View that receives header values through updateSchedule and supplies the PDF heading. Only
     * the main-form overloads and the ones taking a mainform flag assign it, so while any other
     * schedule is shown it still points at the last view assigned.
     */
    protected ZalrotroSchedule zalrotroSchedule;
  /**
   * Model element behind the form currently in schedulePlaceholder. setUpLinks compares against it
   * by reference so the shown form appears as plain text, parkSchedule writes the form into it,
   * and deleteThisSchedule removes it from the return.
   */
  protected ZalrotroElement scheduleElement;
	
  /**
   * Holds one schedule view at a time. parkSchedule builds XBRL from whatever this container
   * holds, so it must contain the view of scheduleElement when parking runs.
   */
  @FXML protected ZalrotroVBox schedulePlaceholder;
    /**
     * Panel for the overall event items of the shown schedule. Only the main-form and
     * mainform-flag overloads give it a model; every other overload leaves it reset to null.
     */
    @FXML
    protected EventItemsVBox overalleventitemsvbox;
    /**
     * Panel for business event items. Every overload resets its model to null and then sets the
     * schedule's business event items when the schedule has any.
     */
    @FXML
    protected EventItemsVBox businesseventitemsvbox;
    /**
     * Read-only tax return number. After saveTaxReturnE or deleteThisSchedule it shows the number
     * returned by the API, which is how a first save makes the number visible.
     */
    @FXML
    protected ZalrotroLabelLabel taxReturnNumberLabel;
    /**
     * Type selector. A change calls updateSchedule; getPdfHeading and getPdfFileName read its
     * value, while the rest of the class uses the taxReturnType field.
     */
    @FXML
    protected ZalrotroLabelDocumentTypeCombo taxReturnTypeLabel;
    /**
     * Status selector. The status strings this class writes or tests are created,
     * prelodge_in_progress, prelodge_complete, lodge_in_progress and lodge_complete.
     */
    @FXML
    protected ZalrotroLabelDocumentStatusCombo taxReturnStatus;
    /**
     * Shows the stamp stored by setTaxReturnDateTime, which save, delete and lodge set before
     * calling the API.
     */
    @FXML
    protected ZalrotroLabelDateTimeLabel taxReturnDateTime;
    /**
     * Year as text. Save and lodge copy it into the return, and for ptr0007, trt0007 and smsf0011
     * the stored year decides which year label setUpLinks prints for the main form.
     */
    @FXML
    protected ZalrotroLabelText year;
    /**
     * Period start. Save and lodge copy its element value into the return; updateSchedule passes
     * it to the view as a LocalDate.
     */
    @FXML
    protected ZalrotroLabelDate startDate;
    /**
     * Period end, handled like startDate on save, lodge and updateSchedule.
     */
    @FXML
    protected ZalrotroLabelDate endDate;
    /**
     * Credential chooser. displayTaxReturnE reloads its items from the scene controller on each
     * redisplay; its value becomes the return's cert alias and the credential id passed to the
     * lodgement call.
     */
    @FXML
    protected ZalrotroLabelAUSKeyCombo ausKeyCombo;
    /**
     * Password for the chosen credential. prelodgeLodgeTaxReturn reads it and blanks the field
     * before any other step that can fail.
     */
    @FXML
    protected ZalrotroLabelPassword password;

    /**
     * Disabled together with lodgeButton for the whole of prelodgeLodgeTaxReturn.
     */
    @FXML
    protected Button prelodgeButton;
    /**
     * Also disabled by displayTaxReturnHeader whenever the shown status is lodge_complete.
     */
    @FXML
    protected Button lodgeButton;
    @FXML
    protected VBox auskeyvbox;
    /**
     * Link bar. setUpLinks clears and refills it on every schedule switch, so its contents always
     * match scheduleElement at the time of the last switch.
     */
    @FXML
    protected FlowPane linksPlaceholder;

  /**
   * Save controls for a main form. The display code always flips managed and visible together, so
   * the hidden box also gives up its layout space.
   */
  @FXML protected VBox mainformsavevbox;
    /**
     * Save controls for a secondary schedule. Every display path sets it to the opposite state of
     * mainformsavevbox, so exactly one of the two is shown.
     */
    @FXML
    protected VBox schedulesavevbox;

    protected String abnInvalidCantLodgeMessage = null;

    /**
     * Static and built on first use by getTypeToElement, so all instances of this controller share
     * one map.
     */
    protected static Map<String, String> typeToElement = null;

    /**
     * Broadcast text from getBroadcastMessage. It is set to null at the start of each fetch, so a
     * skipped or failed fetch leaves it null rather than keeping older text.
     */
    protected String message;

    /**
     * The builder is configured at construction; a parser configuration failure surfaces from
     * newDocumentBuilder as a checked exception, which is why the constructor declares throws
     * Exception.
     */
    public TaxReturnTaxReturnController() throws Exception {
        docFactory = DocumentBuilderFactory.newInstance();
        docFactory.setNamespaceAware(true);
        docBuilder = docFactory.newDocumentBuilder();
    }

    /**
     * Registers the widget listeners after the superclass setup. Each header listener re-sends all
     * five header values through updateSchedule, so the current view always receives a complete
     * set rather than only the field that changed.
     */
    @Override
    public void initialize() {
        super.initialize();
        // Type changes use a Pair listener because the combo's items are key and label pairs; only
        // the fact of the change matters here, not the old or new pair.
        taxReturnTypeLabel.setSingleComboChangeListener(new ChangeListener<Pair<String, String>>() {
            @Override
            public void changed(ObservableValue<? extends Pair<String, String>> observable, Pair<String, String> oldValue, Pair<String, String> newValue) {
                updateSchedule();
            }
        });
        // Status changes are forwarded the same way, so the view sees the status the user selects
        // before anything is saved.
        taxReturnStatus.setSingleComboChangeListener(new ChangeListener<Pair<String, String>>() {
            @Override
            public void changed(ObservableValue<? extends Pair<String, String>> observable, Pair<String, String> oldValue, Pair<String, String> newValue) {
                updateSchedule();
            }
        });
        // Year changes arrive as strings and are passed on unparsed.
        year.setSingleChangeListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                updateSchedule();
            }
        });
        // Both date pickers report LocalDate changes; updateSchedule re-reads the current values
        // from the widgets, so the arguments here are ignored.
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
        // Search text entered in either event items panel comes back through doSearch and is
        // handed to the navigation bar.
        businesseventitemsvbox.setSearchListener(this);
        overalleventitemsvbox.setSearchListener(this);
    }


    /**
     * Maps each type variant that shares its schedule element with another type onto that
     * element's base name, for example "smsf0011_2022" to "smsf0011" and "ddctns0001_2021" to
     * "ddctns0001". The map is created on the first call and returned as is afterwards.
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
     * Looks the type up in the variant map. Only the four variant types have entries; for any
     * other type, such as "ctr0015", HashMap.get returns null.
     */
    protected static String getElementName(String type) {
        Map<String,String> tte = getTypeToElement();
        if (tte == null) return type;
        return tte.get(type);
    }


    /**
     * Leaves for the business menu without parking or saving the visible form; a failure to
     * display the page is reported through handleError.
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
     * Leaves for the return list; deleteTaxReturn also ends here after a successful delete.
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
     * Builds a gx:zalrotro root wrapping one gx:business element, which the pane's controller then
     * fills. Throws when the pane or its controller is not set.
     */
    public Document buildZalrotroXBRL() throws Exception {
        // Both checks run before any document is created, so a missing pane or controller ends in
        // an exception and no partial document is returned.
        ZalrotroPane gp = getZalrotroPane();
        if (gp == null) {
            throw new Exception("Error, unable to build xbrl document, pane not set"); 
        }
        // The pane's controller is the object that actually writes the business content.
        ZalrotroController gc = gp.getZalrotroController();
        if (gc == null) {
            throw new Exception("Error, unable to build xbrl document, controller not set"); 
        }
        // A fresh document on each call, so repeated exports never share nodes.
        Document resultDoc = docBuilder.newDocument();
        // root elements
        Element xbrlEl =
            resultDoc.createElementNS("http://www.vendor.example/", "gx:zalrotro");
        // The root and business elements both use the gx prefix in the same namespace, so the
        // controller can append namespaced children under gx:business.
        resultDoc.appendChild(xbrlEl);
        Element businessEl =
            resultDoc.createElementNS("http://www.vendor.example/", "gx:business");
        xbrlEl.appendChild(businessEl);

        // The controller fills businessEl in place; the returned document is the one that now
        // contains its output.
        gc.buildZalrotroXBRL(resultDoc, businessEl);

        return resultDoc;
    }

    /**
     * Needs profileXBRL, which loadPage sets just before calling this. Without a profile or agent
     * details no call is made and message stays null.
     */
    protected void getBroadcastMessage() throws Exception {
        // Cleared first so that every return path below leaves either a fresh message or null.
        message = null;
        if (profileXBRL != null) {
            AgentDetails agentDetails = profileXBRL.getAgentDetails();
            String agentABN = null;
            // Agent ABN and agent number come from the profile; the business ABN and WPN are added
            // only when a business and its master file are present and otherwise go to the API as
            // null.
            if (agentDetails != null) {
                agentABN = agentDetails.getAgentABN();
                String tan = agentDetails.getAgentNumber();
                String abn = null;
                String wpn = null;
                // business is normally non-null here because loadPage throws earlier without one;
                // the check still protects direct calls.
                if (business != null) {
                    abn = business.getBusinessABN();
                    BusinessMasterFile bmf = business.getBusinessMasterFile();
                    if (bmf != null) {
                        wpn = bmf.getBusinessWPN();
                    } 
                }
                // Service and action code are fixed strings, so the same broadcast query is sent
                // whatever type of return is open.
                String service = "http://sbr.gov.au/ato/iitr/2024";
                String actionCode = "Submit.011.00";
                // A missing API leaves message null. The trailing null and -1 are passed
                // unchanged, and any exception from the call propagates to loadPage, which prints
                // it and carries on.
                ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
                if (zalrotroAPI != null) {
                    message = zalrotroAPI.getBroadcastMessage(tan, agentABN, abn, wpn, service, actionCode, null, -1);
                }
            }
        }
    }

    /**
     * Runs before displayPageE and fills the state it needs: the business, the loaded or new
     * return with its type and index, the profile and the broadcast message.
     */
    @Override
    public void loadPage(FAS3Desktop.SceneController sceneController, Map<String, String> params) throws Exception {
        // The superclass stores the scene controller; the check that follows turns a missing one
        // into an explicit error.
        super.loadPage(sceneController, params);
        if (this.sceneController == null) {
            throw new Exception("Scene controller is required");
        }
        // The business is fetched from the API on each page load, so a business change between
        // visits is picked up here.
        ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();

        // A null business stops the load; every later display path dereferences it.
        business = zalrotroAPI.getBusiness();
        if (business == null) {
            throw new Exception("Error, business is required");
        }
        // A missing or empty taxReturnType parameter stops the load before any return is read,
        // even when a taxReturnNumber is also given.
        String taxReturnType = params.get("taxReturnType");
        if (taxReturnType == null || taxReturnType.isEmpty()) {
            throw new Exception("Error, tax return type is required");
        }
        // Index parsing is lenient: a missing value or a non-number such as "x" leaves -1 without
        // an error.
        int index = -1;
        String indexString = params.get("index");
        if (indexString != null) {
            try {
                index = Integer.parseInt(indexString);
            } catch (Exception e) {
            }
        }
        // A null params map leaves the number null and selects the new-return path.
        String taxReturnNumber = null;
        if (params != null) {
            taxReturnNumber = params.get("taxReturnNumber");
        }
        // With a number the stored return is fetched, and its own type can override the parameter;
        // without one a blank return of the parameter type is built in memory and nothing reaches
        // the API until saveTaxReturnE.
        if (taxReturnNumber != null && !taxReturnNumber.isEmpty()) {
            ZalrotroTrnXBRL taxReturnXBRL = zalrotroAPI.getTaxReturn(taxReturnNumber);
            loadTaxReturn(taxReturnXBRL, taxReturnType, index);
        } else {
            // A new, unsaved return: loadTaxReturn receives null and creates the document itself.
            loadTaxReturn(null, taxReturnType, index);
        }

        // The profile is read after the return is in place; the views receive it later, when
        // displayPageE calls the display overloads.
        profileXBRL = this.sceneController.getFASIdentityProfile();

        // The broadcast message is optional, so its failure is printed and the page load still
        // succeeds.
        try {
            getBroadcastMessage();
        } catch (Exception e) {
            //not critical
            e.printStackTrace();
        }
    }

    /**
     * Points taxReturnXBRL and taxReturn at one return that carries a type. Example: called with
     * scheduleType "ctr0015" on a stored return typed "iitr0010", the field becomes "iitr0010"; on
     * a stored return with a blank type, "ctr0015" is written into the return.
     */
    protected void loadTaxReturn(ZalrotroTrnXBRL taxReturnXBRL, String scheduleType, int index) throws Exception {
        // No document given: an empty one is created with a business element, so the business
        // check below passes and a blank return is added to it.
        if (taxReturnXBRL == null) {
            taxReturnXBRL = new ZalrotroTrnXBRL();
            taxReturnXBRL.initBusiness();
        }
        // A fetched document without a business element is rejected before any field changes, so
        // the controller keeps the return it had.
        Business b = taxReturnXBRL.getBusiness();
        if (b == null) {
            throw new Exception("Error, tax return data incorrect, no business element"); 
        }
        // The parameter is the starting value; the stored type replaces it below when the return
        // already has one.
        taxReturnType = scheduleType;
        // Only the first tax return under the business is ever used.
        taxReturn = b.getTaxReturn(0);
        if (taxReturn == null) {
            // New return: year, start and end come from the return's own defaults, keyed to the
            // type set just before them.
            taxReturn = b.addBlankTaxReturn();
            taxReturn.setTaxReturnType(scheduleType);
            taxReturn.setYear(taxReturn.getDefaultYear());
            taxReturn.setStartDate(taxReturn.getDefaultStartDate());
            taxReturn.setEndDate(taxReturn.getDefaultEndDate());
        } else {
            // The stored type wins over the requested one; only a null or empty stored type is
            // replaced by scheduleType and written back into the return.
            taxReturnType = taxReturn.getTaxReturnType();
            if (taxReturnType == null || taxReturnType.isEmpty()) {
                taxReturnType = scheduleType;
                taxReturn.setTaxReturnType(scheduleType);
            }
        }
        // Fields are assigned only after all checks pass, so a failed load never leaves a
        // half-updated pair.
        this.taxReturnXBRL = taxReturnXBRL;
        this.index = index;
    }

    /**
     * Pushes the header values into the widgets. The hard-coded defaults apply only when no return
     * is loaded at all; with a return, type and status are shown as stored, and only year, start
     * and end fall back to the return's defaults when blank.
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
        // A loaded return replaces every default, including with null for number, cert alias,
        // status and time stamp.
        if (taxReturn != null) {
            taxReturnNumberStr = taxReturn.getTaxReturnNumber();
            taxReturnTypeStr = taxReturn.getTaxReturnType();
            taxReturnStatusStr = taxReturn.getTaxReturnStatus();
            ausKeyAlias = taxReturn.getTaxReturnCertAlias();
            taxReturnDateTimeStr = taxReturn.getTaxReturnDateTime();
            // Blank year falls back to the return's default year; the same rule follows for both
            // dates.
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
        // The widget values are set in a fixed order, ending with the dates.
        taxReturnNumberLabel.setZalrotroElementValue(taxReturnNumberStr);
        taxReturnTypeLabel.setZalrotroElementValue(taxReturnTypeStr);
        taxReturnStatus.setZalrotroElementValue(taxReturnStatusStr);
        ausKeyCombo.setZalrotroElementValue(ausKeyAlias);
        taxReturnDateTime.setZalrotroElementValue(taxReturnDateTimeStr);
        year.setZalrotroElementValue(yearStr);
        startDate.setZalrotroElementValue(startStr);
        endDate.setZalrotroElementValue(endStr);

        // Only a completed lodge disables the lodge button; every other status, including null and
        // the in-progress ones, leaves it enabled.
        if (taxReturnStatusStr != null && taxReturnStatusStr.equals("lodge_complete")) {
            lodgeButton.disableProperty().set(true);
        } else {
            lodgeButton.disableProperty().set(false);
        }

    }


    /**
     * Expects loadPage to have run. Clears the pane controller's XBRL, refreshes the names, then
     * shows the return through displayTaxReturnE.
     */
    @Override
    public void displayPageE() throws Exception {
        super.displayPageE();
        if (sceneController == null) {
            throw new Exception("Scene controller is required");
        }
        // Either the pane or its controller can be missing; in that case the clearing step is
        // skipped and display continues.
        ZalrotroController gc = null;
        ZalrotroPane gp = getZalrotroPane();
        if (gp != null) {
            gc = gp.getZalrotroController();
        }
        // Cleared before the return is shown, so the pane controller starts without content from
        // earlier use.
        if (gc != null) {
            gc.clearZalrotroXBRL();
        }
        // Names are refreshed from the scene controller on every display.
        usersName.setText(sceneController.getFASIdentityFullName());
        // A missing business shows the warning text instead of a name.
        if (business == null) {
            businessName.setText("Business master file info is missing");
        } else {
            businessName.setText(business.getBusinessPreferredName());
        }

        // Builds header, main form, links, credentials and, when a lodgement is in progress, the
        // delayed re-check.
        displayTaxReturnE();

        // The business events panel opens in detail view without taking focus from the form.
        businesseventitemsvbox.show_detail_no_focus();
    }

    /**
     * Parks with event items kept; form switches, save and schedule delete use this variant.
     */
    protected void parkSchedule() throws Exception {
        parkSchedule(true);
    }

    /**
     * Writes the visible form back into scheduleElement. scheduleElement must be set: it is
     * dereferenced on both paths, with and without events.
     */
    protected void parkSchedule(boolean includeEvents) throws Exception {
        // Resets the success message with null before any other step, including on the lodged
        // early return just below.
        handleSuccess(null);
        // Lodged check reads tax return 0 of the document, which is the same object as the
        // taxReturn field after loadTaxReturn.
        if (taxReturnXBRL != null) {
            Business b = taxReturnXBRL.getBusiness();
            if (b != null) {
                TaxReturn t = b.getTaxReturn(0);
                if (t != null) {
                    String status = t.getTaxReturnStatus();
                    // A lodged return is left untouched: the form is not written back, so edits
                    // made on screen after lodging never reach the model.
                    if (status != null && status.equals("lodge_complete")) {
                        // lodged already, don't park
                        return;
                    }
                }
            }
        }
        // Set once any event element of either kind is copied; it decides whether the snapshot is
        // merged back after the overwrite.
        boolean hasevent = false;
        // Scratch document for event items, filled before the overwrite below so the items can be
        // put back after it.
        Document eidoc = docBuilder.newDocument();
        // With includeEvents false nothing is copied and the snapshot document stays empty.
        if (includeEvents) {
            // The snapshot root takes the schedule element's own name under the gx prefix, so it
            // has the same shape as the element it is later merged into.
            Element schedEl = eidoc.createElementNS("http://www.vendor.example/", "gx:" + scheduleElement.getZalrotroElementName());
            // Declares the gx prefix as an attribute on the snapshot root, in the XMLNS namespace
            // that DOM requires for namespace declaration attributes.
            schedEl.setAttributeNS("http://www.w3.org/2000/xmlns/","xmlns:gx", "http://www.vendor.example/");
            eidoc.appendChild(schedEl);
            // Overall event items are copied first, then business event items, each in list order;
            // a null list copies nothing.
            List<ZalrotroElement> ges = scheduleElement.getChildElementSet("OverallEventItems");
            if (ges != null) {
                for (ZalrotroElement ge : ges) {
                    hasevent = true;
                    ge.appendToElement(eidoc, schedEl);
                }
            }
            // Business event items are appended to the same root, after the overall ones.
            List<ZalrotroElement> bges = scheduleElement.getChildElementSet("BusinessEventItems");
            if (bges != null) {
                for (ZalrotroElement ge : bges) {
                    hasevent = true;
                    ge.appendToElement(eidoc, schedEl);
                }
            }
        }

        // Second scratch document, which the view fills from the current form contents.
        Document saveDoc = docBuilder.newDocument();
        // Built with no parent element; the document element this produces is what replaces the
        // model's content.
        schedulePlaceholder.buildZalrotroXBRL(saveDoc, null); 
        // Full overwrite: the element's content is replaced by what the form produced, so anything
        // the form does not build is gone unless restored below.
        scheduleElement.loadDocumentElementOverwriteFull(saveDoc, saveDoc.getDocumentElement());
        // Event items are merged back only when asked for and when at least one existed; otherwise
        // the model holds just the form's output.
        if (includeEvents && hasevent) {
            scheduleElement.loadDocumentElement(eidoc, eidoc.getDocumentElement());
        }
    }

  // -------------------------------------------------------------------------
  // Set up links
  // -------------------------------------------------------------------------

  // Builds the links to the schedules of the open tax return and the
  // "add schedule" combo for the schedules that can still be added.
  protected void setUpLinks() {

    // Emptied first, so links and the add combo from the previous schedule never accumulate.
    linksPlaceholder.getChildren().clear();

    // Without a return or a type the bar stays empty, with no links and no add combo.
    if (taxReturn == null) {
      return;
    }

    // A null type is tested here before any equals call further down.
    if (taxReturnType == null || taxReturnType.isEmpty()) {
      return;
    }

    // The year only separates variants that share one element across two years: ptr0007 and
    // trt0007 on "2019", and smsf0011 on "2022".
    String yearStr = taxReturn.getYear();

    // Add options collected below; the order they are added is the order they appear in the combo.
    ArrayList<Pair<String, String>> pairs = new ArrayList<>();
    // First entry has an empty key; choosing it ends in displayScheduleE(String), which returns at
    // once for empty names.
    pairs.add(new Pair("", "Add schedule:"));

    // Main form entry: a hyperlink when the form exists and is not the one shown, a plain label
    // otherwise, so the shown form never links to itself and a missing form still gets its label.
    if (taxReturnType.equals("ctr0009")) {
      CTR0009 ctr = taxReturn.getCTR0009();
      // The comparison is by reference against scheduleElement, which the calling overload set
      // just before calling setUpLinks.
      if (ctr != null && ctr != scheduleElement) {
        Hyperlink tmp = new Hyperlink("Company tax return 2018");
        // The handler looks the form up again at click time rather than using ctr, then parks the
        // visible form before switching.
        tmp.setOnAction(event -> {
          try {
            // Parking writes the visible form into its model first; if it throws, the switch does
            // not happen and the error is shown.
            parkSchedule();
            displayScheduleE(taxReturn.getCTR0009());
          } catch (Exception e) {
            handleError(e);
          }
        });
        linksPlaceholder.getChildren().add(tmp);
      } else {
        // Shown as text when this form is the current one or does not exist.
        linksPlaceholder.getChildren().add(new Label("Company tax return 2018"));
      }
    } else if (taxReturnType.equals("ctr0010")) {
      // Same pattern for each company year; the label text is the only place that names the year.
      CTR0010 ctr = taxReturn.getCTR0010();
      if (ctr != null && ctr != scheduleElement) {
        Hyperlink tmp = new Hyperlink("Company tax return 2019");
        tmp.setOnAction(event -> {
          try {
            parkSchedule();
            displayScheduleE(taxReturn.getCTR0010());
          } catch (Exception e) {
            handleError(e);
          }
        });
        linksPlaceholder.getChildren().add(tmp);
      } else {
        linksPlaceholder.getChildren().add(new Label("Company tax return 2019"));
      }
    } else if (taxReturnType.equals("ctr0011")) {
      CTR0011 ctr = taxReturn.getCTR0011();
      if (ctr != null && ctr != scheduleElement) {
        Hyperlink tmp = new Hyperlink("Company tax return 2020");
        tmp.setOnAction(event -> {
          try {
            parkSchedule();
            displayScheduleE(taxReturn.getCTR0011());
          } catch (Exception e) {
            handleError(e);
          }
        });
        linksPlaceholder.getChildren().add(tmp);
      } else {
        linksPlaceholder.getChildren().add(new Label("Company tax return 2020"));
      }
    } else if (taxReturnType.equals("ctr0012")) {
      CTR0012 ctr = taxReturn.getCTR0012();
      if (ctr != null && ctr != scheduleElement) {
        Hyperlink tmp = new Hyperlink("Company tax return 2021");
        tmp.setOnAction(event -> {
          try {
            parkSchedule();
            displayScheduleE(taxReturn.getCTR0012());
          } catch (Exception e) {
            handleError(e);
          }
        });
        linksPlaceholder.getChildren().add(tmp);
      } else {
        linksPlaceholder.getChildren().add(new Label("Company tax return 2021"));
      }
    } else if (taxReturnType.equals("ctr0013")) {
      CTR0013 ctr = taxReturn.getCTR0013();
      if (ctr != null && ctr != scheduleElement) {
        Hyperlink tmp = new Hyperlink("Company tax return 2022");
        tmp.setOnAction(event -> {
          try {
            parkSchedule();
            displayScheduleE(taxReturn.getCTR0013());
          } catch (Exception e) {
            handleError(e);
          }
        });
        linksPlaceholder.getChildren().add(tmp);
      } else {
        linksPlaceholder.getChildren().add(new Label("Company tax return 2022"));
      }
    } else if (taxReturnType.equals("ctr0014")) {
      CTR0014 ctr = taxReturn.getCTR0014();
      if (ctr != null && ctr != scheduleElement) {
        Hyperlink tmp = new Hyperlink("Company tax return 2023");
        tmp.setOnAction(event -> {
          try {
            parkSchedule();
            displayScheduleE(taxReturn.getCTR0014());
          } catch (Exception e) {
            handleError(e);
          }
        });
        linksPlaceholder.getChildren().add(tmp);
      } else {
        linksPlaceholder.getChildren().add(new Label("Company tax return 2023"));
      }
    } else if (taxReturnType.equals("ctr0015")) {
      CTR0015 ctr = taxReturn.getCTR0015();
      if (ctr != null && ctr != scheduleElement) {
        Hyperlink tmp = new Hyperlink("Company tax return 2024");
        tmp.setOnAction(event -> {
          try {
            parkSchedule();
            displayScheduleE(taxReturn.getCTR0015());
          } catch (Exception e) {
            handleError(e);
          }
        });
        linksPlaceholder.getChildren().add(tmp);
      } else {
        linksPlaceholder.getChildren().add(new Label("Company tax return 2024"));
      }
    } else if (taxReturnType.equals("iitr0005")) {
      // Individual returns follow the same link rule as the company returns above.
      IITR0005 ctr = taxReturn.getIITR0005();
      if (ctr != null && ctr != scheduleElement) {
        Hyperlink tmp = new Hyperlink("Individual tax return 2018");
        tmp.setOnAction(event -> {
          try {
            parkSchedule();
            displayScheduleE(taxReturn.getIITR0005());
          } catch (Exception e) {
            handleError(e);
          }
        });
        linksPlaceholder.getChildren().add(tmp);
      } else {
        linksPlaceholder.getChildren().add(new Label("Individual tax return 2018"));
      }
    } else if (taxReturnType.equals("iitr0006")) {
      IITR0006 ctr = taxReturn.getIITR0006();
      if (ctr != null && ctr != scheduleElement) {
        Hyperlink tmp = new Hyperlink("Individual tax return 2019");
        tmp.setOnAction(event -> {
          try {
            parkSchedule();
            displayScheduleE(taxReturn.getIITR0006());
          } catch (Exception e) {
            handleError(e);
          }
        });
        linksPlaceholder.getChildren().add(tmp);
      } else {
        linksPlaceholder.getChildren().add(new Label("Individual tax return 2019"));
      }
    } else if (taxReturnType.equals("iitr0007")) {
      IITR0007 ctr = taxReturn.getIITR0007();
      if (ctr != null && ctr != scheduleElement) {
        Hyperlink tmp = new Hyperlink("Individual tax return 2020");
        tmp.setOnAction(event -> {
          try {
            parkSchedule();
            displayScheduleE(taxReturn.getIITR0007());
          } catch (Exception e) {
            handleError(e);
          }
        });
        linksPlaceholder.getChildren().add(tmp);
      } else {
        linksPlaceholder.getChildren().add(new Label("Individual tax return 2020"));
      }
    } else if (taxReturnType.equals("iitr0008")) {
      IITR0008 ctr = taxReturn.getIITR0008();
      if (ctr != null && ctr != scheduleElement) {
        Hyperlink tmp = new Hyperlink("Individual tax return 2021");
        tmp.setOnAction(event -> {
          try {
            parkSchedule();
            displayScheduleE(taxReturn.getIITR0008());
          } catch (Exception e) {
            handleError(e);
          }
        });
        linksPlaceholder.getChildren().add(tmp);
      } else {
        linksPlaceholder.getChildren().add(new Label("Individual tax return 2021"));
      }
    } else if (taxReturnType.equals("iitr0009")) {
      IITR0009 ctr = taxReturn.getIITR0009();
      if (ctr != null && ctr != scheduleElement) {
        Hyperlink tmp = new Hyperlink("Individual tax return 2022");
        tmp.setOnAction(event -> {
          try {
            parkSchedule();
            displayScheduleE(taxReturn.getIITR0009());
          } catch (Exception e) {
            handleError(e);
          }
        });
        linksPlaceholder.getChildren().add(tmp);
      } else {
        linksPlaceholder.getChildren().add(new Label("Individual tax return 2022"));
      }
    } else if (taxReturnType.equals("iitr0010")) {
      IITR0010 ctr = taxReturn.getIITR0010();
      if (ctr != null && ctr != scheduleElement) {
        Hyperlink tmp = new Hyperlink("Individual tax return 2023");
        tmp.setOnAction(event -> {
          try {
            parkSchedule();
            displayScheduleE(taxReturn.getIITR0010());
          } catch (Exception e) {
            handleError(e);
          }
        });
        linksPlaceholder.getChildren().add(tmp);
      } else {
        linksPlaceholder.getChildren().add(new Label("Individual tax return 2023"));
      }
    } else if (taxReturnType.equals("iitr0011")) {
      IITR0011 ctr = taxReturn.getIITR0011();
      if (ctr != null && ctr != scheduleElement) {
        Hyperlink tmp = new Hyperlink("Individual tax return 2024");
        tmp.setOnAction(event -> {
          try {
            parkSchedule();
            displayScheduleE(taxReturn.getIITR0011());
          } catch (Exception e) {
            handleError(e);
          }
        });
        linksPlaceholder.getChildren().add(tmp);
      } else {
        linksPlaceholder.getChildren().add(new Label("Individual tax return 2024"));
      }
    } else if (taxReturnType.equals("ptr0007_2019") ||
               (taxReturnType.equals("ptr0007") &&
                yearStr != null && yearStr.equals("2019"))) {
      // Reached for "ptr0007_2019", or for "ptr0007" with year "2019". This branch must stay above
      // the plain ptr0007 branch; in the other order year 2019 would get the 2018 label. Both
      // branches open the same PTR0007 element.
      PTR0007 ctr = taxReturn.getPTR0007();
      if (ctr != null && ctr != scheduleElement) {
        Hyperlink tmp = new Hyperlink("Partnership tax return 2019");
        tmp.setOnAction(event -> {
          try {
            parkSchedule();
            displayScheduleE(taxReturn.getPTR0007());
          } catch (Exception e) {
            handleError(e);
          }
        });
        linksPlaceholder.getChildren().add(tmp);
      } else {
        linksPlaceholder.getChildren().add(new Label("Partnership tax return 2019"));
      }
    } else if (taxReturnType.equals("ptr0007")) {
      // Plain ptr0007 with any year other than "2019", including a null or blank year, is labelled
      // 2018.
      PTR0007 ctr = taxReturn.getPTR0007();
      if (ctr != null && ctr != scheduleElement) {
        Hyperlink tmp = new Hyperlink("Partnership tax return 2018");
        tmp.setOnAction(event -> {
          try {
            parkSchedule();
            displayScheduleE(taxReturn.getPTR0007());
          } catch (Exception e) {
            handleError(e);
          }
        });
        linksPlaceholder.getChildren().add(tmp);
      } else {
        linksPlaceholder.getChildren().add(new Label("Partnership tax return 2018"));
      }
    } else if (taxReturnType.equals("ptr0008")) {
      PTR0008 ctr = taxReturn.getPTR0008();
      if (ctr != null && ctr != scheduleElement) {
        Hyperlink tmp = new Hyperlink("Partnership tax return 2020");
        tmp.setOnAction(event -> {
          try {
            parkSchedule();
            displayScheduleE(taxReturn.getPTR0008());
          } catch (Exception e) {
            handleError(e);
          }
        });
        linksPlaceholder.getChildren().add(tmp);
      } else {
        linksPlaceholder.getChildren().add(new Label("Partnership tax return 2020"));
      }
    } else if (taxReturnType.equals("ptr0009")) {
      PTR0009 ctr = taxReturn.getPTR0009();
      if (ctr != null && ctr != scheduleElement) {
        Hyperlink tmp = new Hyperlink("Partnership tax return 2021");
        tmp.setOnAction(event -> {
          try {
            parkSchedule();
            displayScheduleE(taxReturn.getPTR0009());
          } catch (Exception e) {
            handleError(e);
          }
        });
        linksPlaceholder.getChildren().add(tmp);
      } else {
        linksPlaceholder.getChildren().add(new Label("Partnership tax return 2021"));
      }
    } else if (taxReturnType.equals("ptr0010")) {
      PTR0010 ctr = taxReturn.getPTR0010();
      if (ctr != null && ctr != scheduleElement) {
        Hyperlink tmp = new Hyperlink("Partnership tax return 2022");
        tmp.setOnAction(event -> {
          try {
            parkSchedule();
            displayScheduleE(taxReturn.getPTR0010());
          } catch (Exception e) {
            handleError(e);
          }
        });
        linksPlaceholder.getChildren().add(tmp);
      } else {
        linksPlaceholder.getChildren().add(new Label("Partnership tax return 2022"));
      }
    } else if (taxReturnType.equals("ptr0011")) {
      PTR0011 ctr = taxReturn.getPTR0011();
      if (ctr != null && ctr != scheduleElement) {
        Hyperlink tmp = new Hyperlink("Partnership tax return 2023");
        tmp.setOnAction(event -> {
          try {
            parkSchedule();
            displayScheduleE(taxReturn.getPTR0011());
          } catch (Exception e) {
            handleError(e);
          }
        });
        linksPlaceholder.getChildren().add(tmp);
      } else {
        linksPlaceholder.getChildren().add(new Label("Partnership tax return 2023"));
      }
    } else if (taxReturnType.equals("ptr0012")) {
      PTR0012 ctr = taxReturn.getPTR0012();
      if (ctr != null && ctr != scheduleElement) {
        Hyperlink tmp = new Hyperlink("Partnership tax return 2024");
        tmp.setOnAction(event -> {
          try {
            parkSchedule();
            displayScheduleE(taxReturn.getPTR0012());
          } catch (Exception e) {
            handleError(e);
          }
        });
        linksPlaceholder.getChildren().add(tmp);
      } else {
        linksPlaceholder.getChildren().add(new Label("Partnership tax return 2024"));
      }
    } else if (taxReturnType.equals("trt0007_2019") ||
               (taxReturnType.equals("trt0007") &&
                yearStr != null && yearStr.equals("2019"))) {
      // Same year test as for partnerships: "trt0007" with year "2019" is handled exactly like
      // "trt0007_2019".
      TRT0007 ctr = taxReturn.getTRT0007();
      if (ctr != null && ctr != scheduleElement) {
        Hyperlink tmp = new Hyperlink("Trust tax return 2019");
        tmp.setOnAction(event -> {
          try {
            parkSchedule();
            displayScheduleE(taxReturn.getTRT0007());
          } catch (Exception e) {
            handleError(e);
          }
        });
        linksPlaceholder.getChildren().add(tmp);
      } else {
        linksPlaceholder.getChildren().add(new Label("Trust tax return 2019"));
      }
    } else if (taxReturnType.equals("trt0007")) {
      // trt0007 with any other year, null included, gets the 2018 label.
      TRT0007 ctr = taxReturn.getTRT0007();
      if (ctr != null && ctr != scheduleElement) {
        Hyperlink tmp = new Hyperlink("Trust tax return 2018");
        tmp.setOnAction(event -> {
          try {
            parkSchedule();
            displayScheduleE(taxReturn.getTRT0007());
          } catch (Exception e) {
            handleError(e);
          }
        });
        linksPlaceholder.getChildren().add(tmp);
      } else {
        linksPlaceholder.getChildren().add(new Label("Trust tax return 2018"));
      }
    } else if (taxReturnType.equals("trt0008")) {
      TRT0008 ctr = taxReturn.getTRT0008();
      if (ctr != null && ctr != scheduleElement) {
        Hyperlink tmp = new Hyperlink("Trust tax return 2020");
        tmp.setOnAction(event -> {
          try {
            parkSchedule();
            displayScheduleE(taxReturn.getTRT0008());
          } catch (Exception e) {
            handleError(e);
          }
        });
        linksPlaceholder.getChildren().add(tmp);
      } else {
        linksPlaceholder.getChildren().add(new Label("Trust tax return 2020"));
      }
    } else if (taxReturnType.equals("trt0009")) {
      TRT0009 ctr = taxReturn.getTRT0009();
      if (ctr != null && ctr != scheduleElement) {
        Hyperlink tmp = new Hyperlink("Trust tax return 2021");
        tmp.setOnAction(event -> {
          try {
            parkSchedule();
            displayScheduleE(taxReturn.getTRT0009());
          } catch (Exception e) {
            handleError(e);
          }
        });
        linksPlaceholder.getChildren().add(tmp);
      } else {
        linksPlaceholder.getChildren().add(new Label("Trust tax return 2021"));
      }
    } else if (taxReturnType.equals("trt0010")) {
      TRT0010 ctr = taxReturn.getTRT0010();
      if (ctr != null && ctr != scheduleElement) {
        Hyperlink tmp = new Hyperlink("Trust tax return 2022");
        tmp.setOnAction(event -> {
          try {
            parkSchedule();
            displayScheduleE(taxReturn.getTRT0010());
          } catch (Exception e) {
            handleError(e);
          }
        });
        linksPlaceholder.getChildren().add(tmp);
      } else {
        linksPlaceholder.getChildren().add(new Label("Trust tax return 2022"));
      }
    } else if (taxReturnType.equals("trt0011")) {
      TRT0011 ctr = taxReturn.getTRT0011();
      if (ctr != null && ctr != scheduleElement) {
        Hyperlink tmp = new Hyperlink("Trust tax return 2023");
        tmp.setOnAction(event -> {
          try {
            parkSchedule();
            displayScheduleE(taxReturn.getTRT0011());
          } catch (Exception e) {
            handleError(e);
          }
        });
        linksPlaceholder.getChildren().add(tmp);
      } else {
        linksPlaceholder.getChildren().add(new Label("Trust tax return 2023"));
      }
    } else if (taxReturnType.equals("trt0012")) {
      TRT0012 ctr = taxReturn.getTRT0012();
      if (ctr != null && ctr != scheduleElement) {
        Hyperlink tmp = new Hyperlink("Trust tax return 2024");
        tmp.setOnAction(event -> {
          try {
            parkSchedule();
            displayScheduleE(taxReturn.getTRT0012());
          } catch (Exception e) {
            handleError(e);
          }
        });
        linksPlaceholder.getChildren().add(tmp);
      } else {
        linksPlaceholder.getChildren().add(new Label("Trust tax return 2024"));
      }
    } else if (taxReturnType.equals("smsf0008")) {
      // Fund returns from smsf0008 to smsf0010 and from smsf0012 on have one element and one label
      // each.
      SMSF0008 ctr = taxReturn.getSMSF0008();
      if (ctr != null && ctr != scheduleElement) {
        Hyperlink tmp = new Hyperlink("Self-managed superannuation fund annual return 2018");
        tmp.setOnAction(event -> {
          try {
            parkSchedule();
            displayScheduleE(taxReturn.getSMSF0008());
          } catch (Exception e) {
            handleError(e);
          }
        });
        linksPlaceholder.getChildren().add(tmp);
      } else {
        linksPlaceholder.getChildren().add(new Label("Self-managed superannuation fund annual return 2018"));
      }
    } else if (taxReturnType.equals("smsf0009")) {
      SMSF0009 ctr = taxReturn.getSMSF0009();
      if (ctr != null && ctr != scheduleElement) {
        Hyperlink tmp = new Hyperlink("Self-managed superannuation fund annual return 2019");
        tmp.setOnAction(event -> {
          try {
            parkSchedule();
            displayScheduleE(taxReturn.getSMSF0009());
          } catch (Exception e) {
            handleError(e);
          }
        });
        linksPlaceholder.getChildren().add(tmp);
      } else {
        linksPlaceholder.getChildren().add(new Label("Self-managed superannuation fund annual return 2019"));
      }
    } else if (taxReturnType.equals("smsf0010")) {
      SMSF0010 ctr = taxReturn.getSMSF0010();
      if (ctr != null && ctr != scheduleElement) {
        Hyperlink tmp = new Hyperlink("Self-managed superannuation fund annual return 2020");
        tmp.setOnAction(event -> {
          try {
            parkSchedule();
            displayScheduleE(taxReturn.getSMSF0010());
          } catch (Exception e) {
            handleError(e);
          }
        });
        linksPlaceholder.getChildren().add(tmp);
      } else {
        linksPlaceholder.getChildren().add(new Label("Self-managed superannuation fund annual return 2020"));
      }
    } else if (taxReturnType.equals("smsf0011_2022") ||
               (taxReturnType.equals("smsf0011") &&
                yearStr != null && yearStr.equals("2022"))) {
      // smsf0011 splits on "2022": the variant type, or the base type with year "2022", gets the
      // 2022 label; this branch must stay above the plain smsf0011 branch.
      SMSF0011 ctr = taxReturn.getSMSF0011();
      if (ctr != null && ctr != scheduleElement) {
        Hyperlink tmp = new Hyperlink("Self-managed superannuation fund annual return 2022");
        tmp.setOnAction(event -> {
          try {
            parkSchedule();
            displayScheduleE(taxReturn.getSMSF0011());
          } catch (Exception e) {
            handleError(e);
          }
        });
        linksPlaceholder.getChildren().add(tmp);
      } else {
        linksPlaceholder.getChildren().add(new Label("Self-managed superannuation fund annual return 2022"));
      }
    } else if (taxReturnType.equals("smsf0011")) {
      // smsf0011 with any other year is labelled 2021.
      SMSF0011 ctr = taxReturn.getSMSF0011();
      if (ctr != null && ctr != scheduleElement) {
        Hyperlink tmp = new Hyperlink("Self-managed superannuation fund annual return 2021");
        tmp.setOnAction(event -> {
          try {
            parkSchedule();
            displayScheduleE(taxReturn.getSMSF0011());
          } catch (Exception e) {
            handleError(e);
          }
        });
        linksPlaceholder.getChildren().add(tmp);
      } else {
        linksPlaceholder.getChildren().add(new Label("Self-managed superannuation fund annual return 2021"));
      }
    } else if (taxReturnType.equals("smsf0012")) {
      SMSF0012 ctr = taxReturn.getSMSF0012();
      if (ctr != null && ctr != scheduleElement) {
        Hyperlink tmp = new Hyperlink("Self-managed superannuation fund annual return 2023");
        tmp.setOnAction(event -> {
          try {
            parkSchedule();
            displayScheduleE(taxReturn.getSMSF0012());
          } catch (Exception e) {
            handleError(e);
          }
        });
        linksPlaceholder.getChildren().add(tmp);
      } else {
        linksPlaceholder.getChildren().add(new Label("Self-managed superannuation fund annual return 2023"));
      }
    } else if (taxReturnType.equals("smsf0013")) {
      SMSF0013 ctr = taxReturn.getSMSF0013();
      if (ctr != null && ctr != scheduleElement) {
        Hyperlink tmp = new Hyperlink("Self-managed superannuation fund annual return 2024");
        tmp.setOnAction(event -> {
          try {
            parkSchedule();
            displayScheduleE(taxReturn.getSMSF0013());
          } catch (Exception e) {
            handleError(e);
          }
        });
        linksPlaceholder.getChildren().add(tmp);
      } else {
        linksPlaceholder.getChildren().add(new Label("Self-managed superannuation fund annual return 2024"));
      }
    }
    else if (taxReturnType.equals("cgnft0002") ||
             taxReturnType.equals("dis0003") ||
             taxReturnType.equals("iee0003") ||
             taxReturnType.equals("iee0004") ||
             taxReturnType.equals("fter0002") ||
             taxReturnType.equals("fter0003")) {
    }

    // -------------------------------------------------------------------------
    // Individual income schedule
    // -------------------------------------------------------------------------

    if (taxReturnType.equals("iitr0007")) {
      // Income schedule for iitr0007 only. An existing schedule yields a link or, when shown, a
      // label; a missing one becomes an add option instead, so each single-instance schedule can
      // be added only while it is absent.
      INCDTLS0001 ctr = taxReturn.getINCDTLS0001();
      if (ctr != null) {
        if (ctr != scheduleElement) {
          Hyperlink tmp = new Hyperlink("Income schedule (2020 and prior)");
          tmp.setOnAction(event -> {
            try {
              parkSchedule();
              displayScheduleE(taxReturn.getINCDTLS0001());
            } catch (Exception e) {
              handleError(e);
            }
          });
          linksPlaceholder.getChildren().add(tmp);
        } else {
          linksPlaceholder.getChildren().add(new Label("Income schedule (2020 and prior)"));
        }
      } else {
        // The key must match a name handled by displayScheduleE(String), which adds the schedule
        // when chosen.
        pairs.add(new Pair<String,String>("incdtls0001", "Income schedule (2020 and prior)"));
      }
    }

    if (taxReturnType.equals("iitr0008")) {
      // Each later individual year has its own income schedule class, all using the link text
      // "Income schedule".
      INCDTLS0002 ctr = taxReturn.getINCDTLS0002();
      if (ctr != null) {
        if (ctr != scheduleElement) {
          Hyperlink tmp = new Hyperlink("Income schedule");
          tmp.setOnAction(event -> {
            try {
              parkSchedule();
              displayScheduleE(taxReturn.getINCDTLS0002());
            } catch (Exception e) {
              handleError(e);
            }
          });
          linksPlaceholder.getChildren().add(tmp);
        } else {
          linksPlaceholder.getChildren().add(new Label("Income schedule"));
        }
      } else {
        pairs.add(new Pair<String,String>("incdtls0002", "Income schedule"));
      }
    }

    if (taxReturnType.equals("iitr0009")) {
      // iitr0009 uses INCDTLS0003; the lookup names the class, so a schedule of another year's
      // class would not be found here.
      INCDTLS0003 ctr = taxReturn.getINCDTLS0003();
      if (ctr != null) {
        if (ctr != scheduleElement) {
          Hyperlink tmp = new Hyperlink("Income schedule");
          tmp.setOnAction(event -> {
            try {
              parkSchedule();
              displayScheduleE(taxReturn.getINCDTLS0003());
            } catch (Exception e) {
              handleError(e);
            }
          });
          linksPlaceholder.getChildren().add(tmp);
        } else {
          linksPlaceholder.getChildren().add(new Label("Income schedule"));
        }
      } else {
        pairs.add(new Pair<String,String>("incdtls0003", "Income schedule"));
      }
    }

    if (taxReturnType.equals("iitr0010")) {
      // iitr0010 uses INCDTLS0004.
      INCDTLS0004 ctr = taxReturn.getINCDTLS0004();
      if (ctr != null) {
        if (ctr != scheduleElement) {
          Hyperlink tmp = new Hyperlink("Income schedule");
          tmp.setOnAction(event -> {
            try {
              parkSchedule();
              displayScheduleE(taxReturn.getINCDTLS0004());
            } catch (Exception e) {
              handleError(e);
            }
          });
          linksPlaceholder.getChildren().add(tmp);
        } else {
          linksPlaceholder.getChildren().add(new Label("Income schedule"));
        }
      } else {
        pairs.add(new Pair<String,String>("incdtls0004", "Income schedule"));
      }
    }

    if (taxReturnType.equals("iitr0011")) {
      // iitr0011 uses INCDTLS0005.
      INCDTLS0005 ctr = taxReturn.getINCDTLS0005();
      if (ctr != null) {
        if (ctr != scheduleElement) {
          Hyperlink tmp = new Hyperlink("Income schedule");
          tmp.setOnAction(event -> {
            try {
              parkSchedule();
              displayScheduleE(taxReturn.getINCDTLS0005());
            } catch (Exception e) {
              handleError(e);
            }
          });
          linksPlaceholder.getChildren().add(tmp);
        } else {
          linksPlaceholder.getChildren().add(new Label("Income schedule"));
        }
      } else {
        pairs.add(new Pair<String,String>("incdtls0005", "Income schedule"));
      }
    }

    if (taxReturnType.equals("iitr0006") ||
        taxReturnType.equals("iitr0007")) {
      // Deductions use one element class for every year. This block and the next differ only in
      // the types they cover, and no type is in both, so a return gets at most one deductions
      // entry.
      DDCTNS0001 ctr = taxReturn.getDDCTNS0001();
      if (ctr != null) {
        if (ctr != scheduleElement) {
          Hyperlink tmp = new Hyperlink("Deductions schedule");
          tmp.setOnAction(event -> {
            try {
              parkSchedule();
              displayScheduleE(taxReturn.getDDCTNS0001());
            } catch (Exception e) {
              handleError(e);
            }
          });
          linksPlaceholder.getChildren().add(tmp);
        } else {
          linksPlaceholder.getChildren().add(new Label("Deductions schedule"));
        }
      } else {
        pairs.add(new Pair<String,String>("ddctns0001", "Deductions schedule"));
      }
    }

    if (taxReturnType.equals("iitr0008") ||
        taxReturnType.equals("iitr0009") ||
        taxReturnType.equals("iitr0010") ||
        taxReturnType.equals("iitr0011")) {
      // The view built for this element depends on the type; displayScheduleE(DDCTNS0001) picks
      // it.
      DDCTNS0001 ctr = taxReturn.getDDCTNS0001();
      if (ctr != null) {
        if (ctr != scheduleElement) {
          Hyperlink tmp = new Hyperlink("Deductions schedule");
          tmp.setOnAction(event -> {
            try {
              parkSchedule();
              displayScheduleE(taxReturn.getDDCTNS0001());
            } catch (Exception e) {
              handleError(e);
            }
          });
          linksPlaceholder.getChildren().add(tmp);
        } else {
          linksPlaceholder.getChildren().add(new Label("Deductions schedule"));
        }
      } else {
        pairs.add(new Pair<String,String>("ddctns0001", "Deductions schedule"));
      }
    }

    // Rental schedules can repeat. Every instance gets its own link whatever the return type, and
    // each handler captures its own ctr, so a click opens that exact instance.
    for (int ii = 0; ii < taxReturn.getRS0002Count(); ii++) {
      RS0002 ctr = taxReturn.getRS0002(ii);
      if (ctr != null) {
        if (ctr != scheduleElement) {
          Hyperlink tmp = new Hyperlink("Rental property schedule");
          tmp.setOnAction(event -> {
            try {
              parkSchedule();
              // The captured instance is opened directly, without a fresh lookup.
              displayScheduleE(ctr);
            } catch (Exception e) {
              handleError(e);
            }
          });
          linksPlaceholder.getChildren().add(tmp);
        } else {
          linksPlaceholder.getChildren().add(new Label("Rental property schedule"));
        }
      }
    }

    // The add option for another rental schedule appears on every visit for these types, however
    // many already exist.
    if (taxReturnType.equals("iitr0005") ||
        taxReturnType.equals("iitr0006") ||
        taxReturnType.equals("trt0007") ||
        taxReturnType.equals("trt0007_2019") ||
        taxReturnType.equals("trt0008") ||
        taxReturnType.equals("trt0009") ||
        taxReturnType.equals("trt0010") ||
        taxReturnType.equals("trt0011") ||
        taxReturnType.equals("trt0012") ||
        taxReturnType.equals("ptr0007_2019") ||
        taxReturnType.equals("ptr0007") ||
        taxReturnType.equals("ptr0008") ||
        taxReturnType.equals("ptr0009") ||
        taxReturnType.equals("ptr0010") ||
        taxReturnType.equals("ptr0011")) {
      // Choosing it calls addRS0002, which adds one more instance.
      pairs.add(new Pair<String,String>("rs0002", "Rental property schedule"));
    }

    if (taxReturnType.equals("iitr0007") ||
        taxReturnType.equals("iitr0008") ||
        taxReturnType.equals("iitr0009") ||
        taxReturnType.equals("iitr0010") ||
        taxReturnType.equals("iitr0011")) {
      // The multi-rental schedule is single-instance and covers iitr0007 to iitr0011.
      RNTLPRPTY0001 ctr = taxReturn.getRNTLPRPTY0001();
      if (ctr != null) {
        if (ctr != scheduleElement) {
          Hyperlink tmp = new Hyperlink("Multi-rental property schedule");
          tmp.setOnAction(event -> {
            try {
              parkSchedule();
              displayScheduleE(taxReturn.getRNTLPRPTY0001());
            } catch (Exception e) {
              handleError(e);
            }
          });
          linksPlaceholder.getChildren().add(tmp);
        } else {
          linksPlaceholder.getChildren().add(new Label("Multi-rental property schedule"));
        }
      } else {
        pairs.add(new Pair<String,String>("rntlprpty0001", "Multi-rental property schedule"));
      }
    }

    // Capital gains covers individuals, trusts, funds and companies; partnership types are not in
    // the list.
    if (taxReturnType.equals("iitr0005") ||
        taxReturnType.equals("iitr0006") ||
        taxReturnType.equals("iitr0007") ||
        taxReturnType.equals("iitr0008") ||
        taxReturnType.equals("iitr0009") ||
        taxReturnType.equals("iitr0010") ||
        taxReturnType.equals("iitr0011") ||
        taxReturnType.equals("trt0007") ||
        taxReturnType.equals("trt0007_2019") ||
        taxReturnType.equals("trt0008") ||
        taxReturnType.equals("trt0009") ||
        taxReturnType.equals("trt0010") ||
        taxReturnType.equals("trt0011") ||
        taxReturnType.equals("trt0012") ||
        taxReturnType.equals("smsf0008") ||
        taxReturnType.equals("smsf0009") ||
        taxReturnType.equals("smsf0010") ||
        taxReturnType.equals("smsf0011") ||
        taxReturnType.equals("smsf0011_2022") ||
        taxReturnType.equals("smsf0012") ||
        taxReturnType.equals("smsf0013") ||
        taxReturnType.equals("ctr0009") ||
        taxReturnType.equals("ctr0010") ||
        taxReturnType.equals("ctr0011") ||
        taxReturnType.equals("ctr0012") ||
        taxReturnType.equals("ctr0013") ||
        taxReturnType.equals("ctr0014") ||
        taxReturnType.equals("ctr0015")) {
      // Held as ZalrotroElement and cast only inside the handler. If the element is not that class,
      // the cast fails at click time and the ClassCastException reaches handleError like any other
      // error.
      ZalrotroElement ge = taxReturn.getCGTS0006();
      // The handler opens the exact element captured here rather than looking it up again at click
      // time.
      if (ge != null) {
        if (ge != scheduleElement) {
          Hyperlink tmp = new Hyperlink("Capital gains tax schedule");
          tmp.setOnAction(event -> {
            try {
              parkSchedule();
              displayScheduleE((CGTS0006)ge);
            } catch (Exception e) {
              handleError(e);
            }
          });
          linksPlaceholder.getChildren().add(tmp);
        } else {
          linksPlaceholder.getChildren().add(new Label("Capital gains tax schedule"));
        }
      } else {
        pairs.add(new Pair<String,String>("cgts0006", "Capital gains tax schedule"));
      }
    }

    // The trust income schedule covers the newest listed year of each of the four entity types.
    if (taxReturnType.equals("ctr0015") ||
        taxReturnType.equals("smsf0013") ||
        taxReturnType.equals("trt0012") ||
        taxReturnType.equals("ptr0012")) {
      ZalrotroElement ge = taxReturn.getDISTBENTRT0001();
      if (ge != null) {
        if (ge != scheduleElement) {
          Hyperlink tmp = new Hyperlink("Trust income schedule");
          tmp.setOnAction(event -> {
            try {
              parkSchedule();
              displayScheduleE((DISTBENTRT0001)ge);
            } catch (Exception e) {
              handleError(e);
            }
          });
          linksPlaceholder.getChildren().add(tmp);
        } else {
          linksPlaceholder.getChildren().add(new Label("Trust income schedule"));
        }
      } else {
        pairs.add(new Pair<String,String>("distbentrt0001", "Trust income schedule"));
      }
    }

    // Existing dividend and interest deduction schedules are linked for any type that holds them;
    // adding one is offered only for iitr0005.
    for (int ii = 0; ii < taxReturn.getDIDS0002Count(); ii++) {
      ZalrotroElement ge = taxReturn.getDIDS0002(ii);
      if (ge != null) {
        if (ge != scheduleElement) {
          Hyperlink tmp = new Hyperlink("Dividends and interest deductions schedule");
          tmp.setOnAction(event -> {
            try {
              parkSchedule();
              displayScheduleE((DIDS0002)ge);
            } catch (Exception e) {
              handleError(e);
            }
          });
          linksPlaceholder.getChildren().add(tmp);
        } else {
          linksPlaceholder.getChildren().add(new Label("Dividends and interest deductions schedule"));
        }
      }
    }

    // One more instance can be added on each visit, since this is a repeatable schedule.
    if (taxReturnType.equals("iitr0005")) {
      pairs.add(new Pair<String,String>("dids0002", "Dividends and interest deductions schedule"));
    }

    // Each non-resident class has its own loop and add rule: NRFI0002 is added for iitr0005 to
    // iitr0009, NRFI0002_2023 for iitr0010 and NRFI0004 for iitr0011.
    for (int ii = 0; ii < taxReturn.getNRFI0002Count(); ii++) {
      ZalrotroElement ge = taxReturn.getNRFI0002(ii);
      if (ge != null) {
        if (ge != scheduleElement) {
          Hyperlink tmp = new Hyperlink("Non-resident foreign income schedule");
          tmp.setOnAction(event -> {
            try {
              parkSchedule();
              displayScheduleE((NRFI0002)ge);
            } catch (Exception e) {
              handleError(e);
            }
          });
          linksPlaceholder.getChildren().add(tmp);
        } else {
          linksPlaceholder.getChildren().add(new Label("Non-resident foreign income schedule"));
        }
      }
    }

    // Offered every time for these types, whatever the count.
    if (taxReturnType.equals("iitr0005") ||
        taxReturnType.equals("iitr0006") ||
        taxReturnType.equals("iitr0007") ||
        taxReturnType.equals("iitr0008") ||
        taxReturnType.equals("iitr0009")) {
      pairs.add(new Pair<String,String>("nrfi0002", "Non-resident foreign income schedule"));
    }

    // All three non-resident classes share the link text, so a return holding more than one class
    // shows identical labels.
    for (int ii = 0; ii < taxReturn.getNRFI0002_2023Count(); ii++) {
      ZalrotroElement ge = taxReturn.getNRFI0002_2023(ii);
      if (ge != null) {
        if (ge != scheduleElement) {
          Hyperlink tmp = new Hyperlink("Non-resident foreign income schedule");
          tmp.setOnAction(event -> {
            try {
              parkSchedule();
              displayScheduleE((NRFI0002_2023)ge);
            } catch (Exception e) {
              handleError(e);
            }
          });
          linksPlaceholder.getChildren().add(tmp);
        } else {
          linksPlaceholder.getChildren().add(new Label("Non-resident foreign income schedule"));
        }
      }
    }

    // Only iitr0010 offers this class.
    if (taxReturnType.equals("iitr0010")) {
      pairs.add(new Pair<String,String>("nrfi0002_2023", "Non-resident foreign income schedule"));
    }

    // Only iitr0011 offers this class, though existing instances are linked for any type.
    for (int ii = 0; ii < taxReturn.getNRFI0004Count(); ii++) {
      ZalrotroElement ge = taxReturn.getNRFI0004(ii);
      if (ge != null) {
        if (ge != scheduleElement) {
          Hyperlink tmp = new Hyperlink("Non-resident foreign income schedule");
          tmp.setOnAction(event -> {
            try {
              parkSchedule();
              displayScheduleE((NRFI0004)ge);
            } catch (Exception e) {
              handleError(e);
            }
          });
          linksPlaceholder.getChildren().add(tmp);
        } else {
          linksPlaceholder.getChildren().add(new Label("Non-resident foreign income schedule"));
        }
      }
    }

    if (taxReturnType.equals("iitr0011")) {
      pairs.add(new Pair<String,String>("nrfi0004", "Non-resident foreign income schedule"));
    }

    // The PAYG summary schedule covers trusts, funds, companies, partnerships and the two earliest
    // individual types; iitr0007 onward is not listed.
    if (taxReturnType.equals("iitr0005") ||
        taxReturnType.equals("iitr0006") ||
        taxReturnType.equals("trt0007_2019") ||
        taxReturnType.equals("trt0007") ||
        taxReturnType.equals("trt0008") ||
        taxReturnType.equals("trt0009") ||
        taxReturnType.equals("trt0010") ||
        taxReturnType.equals("trt0011") ||
        taxReturnType.equals("trt0012") ||
        taxReturnType.equals("smsf0008") ||
        taxReturnType.equals("smsf0009") ||
        taxReturnType.equals("smsf0010") ||
        taxReturnType.equals("smsf0011") ||
        taxReturnType.equals("smsf0011_2022") ||
        taxReturnType.equals("smsf0012") ||
        taxReturnType.equals("smsf0013") ||
        taxReturnType.equals("ctr0009") ||
        taxReturnType.equals("ctr0010") ||
        taxReturnType.equals("ctr0011") ||
        taxReturnType.equals("ctr0012") ||
        taxReturnType.equals("ctr0013") ||
        taxReturnType.equals("ctr0014") ||
        taxReturnType.equals("ctr0015") ||
        taxReturnType.equals("ptr0007_2019") ||
        taxReturnType.equals("ptr0007") ||
        taxReturnType.equals("ptr0008") ||
        taxReturnType.equals("ptr0009") ||
        taxReturnType.equals("ptr0010") ||
        taxReturnType.equals("ptr0011") ||
        taxReturnType.equals("ptr0012")) {
      ZalrotroElement ge = taxReturn.getPSS0002();
      if (ge != null) {
        if (ge != scheduleElement) {
          Hyperlink tmp = new Hyperlink("PAYG payment summary schedule");
          tmp.setOnAction(event -> {
            try {
              parkSchedule();
              displayScheduleE((PSS0002)ge);
            } catch (Exception e) {
              handleError(e);
            }
          });
          linksPlaceholder.getChildren().add(tmp);
        } else {
          linksPlaceholder.getChildren().add(new Label("PAYG payment summary schedule"));
        }
      } else {
        pairs.add(new Pair<String,String>("pss0002", "PAYG payment summary schedule"));
      }
    }

    // Work related expenses exist only for the two earliest individual types.
    if (taxReturnType.equals("iitr0005") ||
        taxReturnType.equals("iitr0006")) {
      ZalrotroElement ge = taxReturn.getWRE0003();
      if (ge != null) {
        if (ge != scheduleElement) {
          Hyperlink tmp = new Hyperlink("Work related expenses schedule");
          tmp.setOnAction(event -> {
            try {
              parkSchedule();
              displayScheduleE((WRE0003)ge);
            } catch (Exception e) {
              handleError(e);
            }
          });
          linksPlaceholder.getChildren().add(tmp);
        } else {
          linksPlaceholder.getChildren().add(new Label("Work related expenses schedule"));
        }
      } else {
        pairs.add(new Pair<String,String>("wre0003", "Work related expenses schedule"));
      }
    }

    // International dealings uses one class per year group. The test is on the type string only,
    // so "ptr0007" gets IDS0006 even when its year is 2019, while "ptr0007_2019" gets IDS0007.
    if (taxReturnType.equals("ptr0007") ||
        taxReturnType.equals("trt0007") ||
        taxReturnType.equals("ctr0009")) {
      ZalrotroElement ge = taxReturn.getIDS0006();
      if (ge != null) {
        if (ge != scheduleElement) {
          Hyperlink tmp = new Hyperlink("International dealings schedule");
          tmp.setOnAction(event -> {
            try {
              parkSchedule();
              displayScheduleE((IDS0006)ge);
            } catch (Exception e) {
              handleError(e);
            }
          });
          linksPlaceholder.getChildren().add(tmp);
        } else {
          linksPlaceholder.getChildren().add(new Label("International dealings schedule"));
        }
      } else {
        pairs.add(new Pair<String,String>("ids0006", "International dealings schedule"));
      }
    }

    // IDS0007 pairs with the two 2019 variant types and ctr0010.
    if (taxReturnType.equals("ptr0007_2019") ||
        taxReturnType.equals("trt0007_2019") ||
        taxReturnType.equals("ctr0010")) {
      ZalrotroElement ge = taxReturn.getIDS0007();
      if (ge != null) {
        if (ge != scheduleElement) {
          Hyperlink tmp = new Hyperlink("International dealings schedule");
          tmp.setOnAction(event -> {
            try {
              parkSchedule();
              displayScheduleE((IDS0007)ge);
            } catch (Exception e) {
              handleError(e);
            }
          });
          linksPlaceholder.getChildren().add(tmp);
        } else {
          linksPlaceholder.getChildren().add(new Label("International dealings schedule"));
        }
      } else {
        pairs.add(new Pair<String,String>("ids0007", "International dealings schedule"));
      }
    }

    // IDS0008 covers ptr0008, trt0008 and ctr0011.
    if (taxReturnType.equals("ptr0008") ||
        taxReturnType.equals("trt0008") ||
        taxReturnType.equals("ctr0011")) {
      ZalrotroElement ge = taxReturn.getIDS0008();
      if (ge != null) {
        if (ge != scheduleElement) {
          Hyperlink tmp = new Hyperlink("International dealings schedule");
          tmp.setOnAction(event -> {
            try {
              parkSchedule();
              displayScheduleE((IDS0008)ge);
            } catch (Exception e) {
              handleError(e);
            }
          });
          linksPlaceholder.getChildren().add(tmp);
        } else {
          linksPlaceholder.getChildren().add(new Label("International dealings schedule"));
        }
      } else {
        pairs.add(new Pair<String,String>("ids0008", "International dealings schedule"));
      }
    }

    // IDS0009 covers ptr0009, trt0009 and ctr0012.
    if (taxReturnType.equals("ptr0009") ||
        taxReturnType.equals("trt0009") ||
        taxReturnType.equals("ctr0012")) {
      ZalrotroElement ge = taxReturn.getIDS0009();
      if (ge != null) {
        if (ge != scheduleElement) {
          Hyperlink tmp = new Hyperlink("International dealings schedule");
          tmp.setOnAction(event -> {
            try {
              parkSchedule();
              displayScheduleE((IDS0009)ge);
            } catch (Exception e) {
              handleError(e);
            }
          });
          linksPlaceholder.getChildren().add(tmp);
        } else {
          linksPlaceholder.getChildren().add(new Label("International dealings schedule"));
        }
      } else {
        pairs.add(new Pair<String,String>("ids0009", "International dealings schedule"));
      }
    }

    // IDS0010 spans two consecutive types of each entity.
    if (taxReturnType.equals("ptr0010") ||
        taxReturnType.equals("ptr0011") ||
        taxReturnType.equals("trt0010") ||
        taxReturnType.equals("trt0011") ||
        taxReturnType.equals("ctr0013") ||
        taxReturnType.equals("ctr0014")) {
      ZalrotroElement ge = taxReturn.getIDS0010();
      if (ge != null) {
        if (ge != scheduleElement) {
          Hyperlink tmp = new Hyperlink("International dealings schedule");
          tmp.setOnAction(event -> {
            try {
              parkSchedule();
              displayScheduleE((IDS0010)ge);
            } catch (Exception e) {
              handleError(e);
            }
          });
          linksPlaceholder.getChildren().add(tmp);
        } else {
          linksPlaceholder.getChildren().add(new Label("International dealings schedule"));
        }
      } else {
        pairs.add(new Pair<String,String>("ids0010", "International dealings schedule"));
      }
    }

    // IDS0011 covers the newest partnership, trust and company types.
    if (taxReturnType.equals("ptr0012") ||
        taxReturnType.equals("trt0012") ||
        taxReturnType.equals("ctr0015")) {
      ZalrotroElement ge = taxReturn.getIDS0011();
      if (ge != null) {
        if (ge != scheduleElement) {
          Hyperlink tmp = new Hyperlink("International dealings schedule");
          tmp.setOnAction(event -> {
            try {
              parkSchedule();
              displayScheduleE((IDS0011)ge);
            } catch (Exception e) {
              handleError(e);
            }
          });
          linksPlaceholder.getChildren().add(tmp);
        } else {
          linksPlaceholder.getChildren().add(new Label("International dealings schedule"));
        }
      } else {
        pairs.add(new Pair<String,String>("ids0011", "International dealings schedule"));
      }
    }

    // Loss carry back choice is company-only: LSSC0002 for ctr0013 here, LSSC0003 for ctr0014
    // below.
    if (taxReturnType.equals("ctr0013")) {
      ZalrotroElement ge = taxReturn.getLSSC0002();
      if (ge != null) {
        if (ge != scheduleElement) {
          Hyperlink tmp = new Hyperlink("Loss carry back change in choice schedule");
          tmp.setOnAction(event -> {
            try {
              parkSchedule();
              displayScheduleE((LSSC0002)ge);
            } catch (Exception e) {
              handleError(e);
            }
          });
          linksPlaceholder.getChildren().add(tmp);
        } else {
          linksPlaceholder.getChildren().add(new Label("Loss carry back change in choice schedule"));
        }
      } else {
        pairs.add(new Pair<String,String>("lssc0002", "Loss carry back change in choice schedule"));
      }
    }

    // ctr0014 uses LSSC0003; no other type offers either class.
    if (taxReturnType.equals("ctr0014")) {
      ZalrotroElement ge = taxReturn.getLSSC0003();
      if (ge != null) {
        if (ge != scheduleElement) {
          Hyperlink tmp = new Hyperlink("Loss carry back change in choice schedule");
          tmp.setOnAction(event -> {
            try {
              parkSchedule();
              displayScheduleE((LSSC0003)ge);
            } catch (Exception e) {
              handleError(e);
            }
          });
          linksPlaceholder.getChildren().add(tmp);
        } else {
          linksPlaceholder.getChildren().add(new Label("Loss carry back change in choice schedule"));
        }
      } else {
        pairs.add(new Pair<String,String>("lssc0003", "Loss carry back change in choice schedule"));
      }
    }

    // Consolidated group losses are offered for every company year.
    if (taxReturnType.equals("ctr0009") ||
        taxReturnType.equals("ctr0010") ||
        taxReturnType.equals("ctr0011") ||
        taxReturnType.equals("ctr0012") ||
        taxReturnType.equals("ctr0013") ||
        taxReturnType.equals("ctr0014") ||
        taxReturnType.equals("ctr0015")) {
      ZalrotroElement ge = taxReturn.getCGLS0006();
      if (ge != null) {
        if (ge != scheduleElement) {
          Hyperlink tmp = new Hyperlink("Consolidated groups losses schedule");
          tmp.setOnAction(event -> {
            try {
              parkSchedule();
              displayScheduleE((CGLS0006)ge);
            } catch (Exception e) {
              handleError(e);
            }
          });
          linksPlaceholder.getChildren().add(tmp);
        } else {
          linksPlaceholder.getChildren().add(new Label("Consolidated groups losses schedule"));
        }
      } else {
        pairs.add(new Pair<String,String>("cgls0006", "Consolidated groups losses schedule"));
      }
    }

    // Dividend and interest schedule, offered for every company year.
    if (taxReturnType.equals("ctr0009") ||
        taxReturnType.equals("ctr0010") ||
        taxReturnType.equals("ctr0011") ||
        taxReturnType.equals("ctr0012") ||
        taxReturnType.equals("ctr0013") ||
        taxReturnType.equals("ctr0014") ||
        taxReturnType.equals("ctr0015")) {
      ZalrotroElement ge = taxReturn.getDIS0003();
      if (ge != null) {
        if (ge != scheduleElement) {
          Hyperlink tmp = new Hyperlink("Dividend and interest schedule");
          tmp.setOnAction(event -> {
            try {
              parkSchedule();
              // Opened with mainform false, so the schedule save box shows; with dis0003 as the
              // return type itself it opens with true.
              displayScheduleE((DIS0003)ge, false);
            } catch (Exception e) {
              handleError(e);
            }
          });
          linksPlaceholder.getChildren().add(tmp);
        } else {
          linksPlaceholder.getChildren().add(new Label("Dividend and interest schedule"));
        }
      } else {
        pairs.add(new Pair<String,String>("dis0003", "Dividend and interest schedule"));
      }
    }

    // The losses schedule covers trusts, funds and companies, but not partnerships or individuals.
    if (taxReturnType.equals("trt0007") ||
        taxReturnType.equals("trt0007_2019") ||
        taxReturnType.equals("trt0008") ||
        taxReturnType.equals("trt0009") ||
        taxReturnType.equals("trt0010") ||
        taxReturnType.equals("trt0011") ||
        taxReturnType.equals("trt0012") ||
        taxReturnType.equals("smsf0008") ||
        taxReturnType.equals("smsf0009") ||
        taxReturnType.equals("smsf0010") ||
        taxReturnType.equals("smsf0011") ||
        taxReturnType.equals("smsf0011_2022") ||
        taxReturnType.equals("smsf0012") ||
        taxReturnType.equals("smsf0013") ||
        taxReturnType.equals("ctr0009") ||
        taxReturnType.equals("ctr0010") ||
        taxReturnType.equals("ctr0011") ||
        taxReturnType.equals("ctr0012") ||
        taxReturnType.equals("ctr0013") ||
        taxReturnType.equals("ctr0014") ||
        taxReturnType.equals("ctr0015")) {
      ZalrotroElement ge = taxReturn.getLS0006();
      if (ge != null) {
        if (ge != scheduleElement) {
          Hyperlink tmp = new Hyperlink("Losses schedule");
          tmp.setOnAction(event -> {
            try {
              parkSchedule();
              displayScheduleE((LS0006)ge);
            } catch (Exception e) {
              handleError(e);
            }
          });
          linksPlaceholder.getChildren().add(tmp);
        } else {
          linksPlaceholder.getChildren().add(new Label("Losses schedule"));
        }
      } else {
        pairs.add(new Pair<String,String>("ls0006", "Losses schedule"));
      }
    }

    // Research and development schedules are split by company year: RDTIS0003 for ctr0009 and
    // ctr0010, RDTIS0004 for ctr0011 and ctr0012, RDTIS0005 for ctr0013, RDTIS0006 for ctr0014 and
    // ctr0015.
    if (taxReturnType.equals("ctr0009") ||
        taxReturnType.equals("ctr0010")) {
      ZalrotroElement ge = taxReturn.getRDTIS0003();
      if (ge != null) {
        if (ge != scheduleElement) {
          Hyperlink tmp = new Hyperlink("Research and development tax incentive schedule");
          tmp.setOnAction(event -> {
            try {
              parkSchedule();
              displayScheduleE((RDTIS0003)ge);
            } catch (Exception e) {
              handleError(e);
            }
          });
          linksPlaceholder.getChildren().add(tmp);
        } else {
          linksPlaceholder.getChildren().add(new Label("Research and development tax incentive schedule"));
        }
      } else {
        pairs.add(new Pair<String,String>("rdtis0003", "Research and development tax incentive schedule"));
      }
    }

    // RDTIS0004 for ctr0011 and ctr0012.
    if (taxReturnType.equals("ctr0011") ||
        taxReturnType.equals("ctr0012")) {
      ZalrotroElement ge = taxReturn.getRDTIS0004();
      if (ge != null) {
        if (ge != scheduleElement) {
          Hyperlink tmp = new Hyperlink("Research and development tax incentive schedule");
          tmp.setOnAction(event -> {
            try {
              parkSchedule();
              displayScheduleE((RDTIS0004)ge);
            } catch (Exception e) {
              handleError(e);
            }
          });
          linksPlaceholder.getChildren().add(tmp);
        } else {
          linksPlaceholder.getChildren().add(new Label("Research and development tax incentive schedule"));
        }
      } else {
        pairs.add(new Pair<String,String>("rdtis0004", "Research and development tax incentive schedule"));
      }
    }

    // RDTIS0005 for ctr0013 alone.
    if (taxReturnType.equals("ctr0013")) {
      ZalrotroElement ge = taxReturn.getRDTIS0005();
      if (ge != null) {
        if (ge != scheduleElement) {
          Hyperlink tmp = new Hyperlink("Research and development tax incentive schedule");
          tmp.setOnAction(event -> {
            try {
              parkSchedule();
              displayScheduleE((RDTIS0005)ge);
            } catch (Exception e) {
              handleError(e);
            }
          });
          linksPlaceholder.getChildren().add(tmp);
        } else {
          linksPlaceholder.getChildren().add(new Label("Research and development tax incentive schedule"));
        }
      } else {
        pairs.add(new Pair<String,String>("rdtis0005", "Research and development tax incentive schedule"));
      }
    }

    // RDTIS0006 for the two newest company years.
    if (taxReturnType.equals("ctr0014") ||
        taxReturnType.equals("ctr0015")) {
      ZalrotroElement ge = taxReturn.getRDTIS0006();
      if (ge != null) {
        if (ge != scheduleElement) {
          Hyperlink tmp = new Hyperlink("Research and development tax incentive schedule");
          tmp.setOnAction(event -> {
            try {
              parkSchedule();
              displayScheduleE((RDTIS0006)ge);
            } catch (Exception e) {
              handleError(e);
            }
          });
          linksPlaceholder.getChildren().add(tmp);
        } else {
          linksPlaceholder.getChildren().add(new Label("Research and development tax incentive schedule"));
        }
      } else {
        pairs.add(new Pair<String,String>("rdtis0006", "Research and development tax incentive schedule"));
      }
    }

    // Consolidated group notification, offered for every company year.
    if (taxReturnType.equals("ctr0009") ||
        taxReturnType.equals("ctr0010") ||
        taxReturnType.equals("ctr0011") ||
        taxReturnType.equals("ctr0012") ||
        taxReturnType.equals("ctr0013") ||
        taxReturnType.equals("ctr0014") ||
        taxReturnType.equals("ctr0015")) {
      ZalrotroElement ge = taxReturn.getCGNFT0002();
      if (ge != null) {
        if (ge != scheduleElement) {
          Hyperlink tmp = new Hyperlink("Consolidated group notification");
          tmp.setOnAction(event -> {
            try {
              parkSchedule();
              // mainform false: opened from a link, the notification uses the schedule save box.
              displayScheduleE((CGNFT0002)ge, false);
            } catch (Exception e) {
              handleError(e);
            }
          });
          linksPlaceholder.getChildren().add(tmp);
        } else {
          linksPlaceholder.getChildren().add(new Label("Consolidated group notification"));
        }
      } else {
        pairs.add(new Pair<String,String>("cgnft0002", "Consolidated group notification"));
      }
    }

    // Interposed entity elections can repeat. Every existing one is linked and, unlike
    // single-instance schedules, the add option is offered on every visit for these types.
    if (taxReturnType.equals("trt0007_2019") ||
        taxReturnType.equals("trt0007") ||
        taxReturnType.equals("trt0008") ||
        taxReturnType.equals("smsf0008") ||
        taxReturnType.equals("smsf0009") ||
        taxReturnType.equals("smsf0010") ||
        taxReturnType.equals("ctr0009") ||
        taxReturnType.equals("ctr0010") ||
        taxReturnType.equals("ctr0011") ||
        taxReturnType.equals("ptr0007_2019") ||
        taxReturnType.equals("ptr0007") ||
        taxReturnType.equals("ptr0008")) {
      // The loop runs only for the listed types, so IEE0003 instances on other types get no link.
      for (int ii = 0; ii < taxReturn.getIEE0003Count(); ii++) {
        ZalrotroElement ge = taxReturn.getIEE0003(ii);
        if (ge != null) {
          if (ge != scheduleElement) {
            Hyperlink tmp = new Hyperlink("Interposed entity election or revocation (pre 2021)");
            tmp.setOnAction(event -> {
              try {
                parkSchedule();
                displayScheduleE((IEE0003)ge, false);
              } catch (Exception e) {
                handleError(e);
              }
            });
            linksPlaceholder.getChildren().add(tmp);
          } else {
            linksPlaceholder.getChildren().add(new Label("Interposed entity election or revocation (pre 2021)"));
          }
        }
      }

      // Added after the loop, so the add option follows the existing instances' links in order of
      // processing.
      pairs.add(new Pair<String,String>("iee0003", "Interposed entity election or revocation (pre 2021)"));
    }

    // The type lists for IEE0003 and IEE0004 do not overlap, so a return shows one election family
    // only.
    if (taxReturnType.equals("trt0009") ||
        taxReturnType.equals("trt0010") ||
        taxReturnType.equals("trt0011") ||
        taxReturnType.equals("trt0012") ||
        taxReturnType.equals("smsf0011") ||
        taxReturnType.equals("smsf0011_2022") ||
        taxReturnType.equals("smsf0012") ||
        taxReturnType.equals("smsf0013") ||
        taxReturnType.equals("ctr0012") ||
        taxReturnType.equals("ctr0013") ||
        taxReturnType.equals("ctr0014") ||
        taxReturnType.equals("ctr0015") ||
        taxReturnType.equals("ptr0009") ||
        taxReturnType.equals("ptr0010") ||
        taxReturnType.equals("ptr0011") ||
        taxReturnType.equals("ptr0012")) {
      // Each instance link captures its own ge, so every repeat opens the instance it was built
      // for.
      for (int ii = 0; ii < taxReturn.getIEE0004Count(); ii++) {
        ZalrotroElement ge = taxReturn.getIEE0004(ii);
        if (ge != null) {
          if (ge != scheduleElement) {
            Hyperlink tmp = new Hyperlink("Interposed entity election or revocation");
            tmp.setOnAction(event -> {
              try {
                parkSchedule();
                displayScheduleE((IEE0004)ge, false);
              } catch (Exception e) {
                handleError(e);
              }
            });
            linksPlaceholder.getChildren().add(tmp);
          } else {
            linksPlaceholder.getChildren().add(new Label("Interposed entity election or revocation"));
          }
        }
      }

      pairs.add(new Pair<String,String>("iee0004", "Interposed entity election or revocation"));
    }

    // Family trust elections: FTER0002 for trusts up to trt0008 and funds up to smsf0010, FTER0003
    // for the later types; the two lists do not overlap.
    if (taxReturnType.equals("trt0007_2019") ||
        taxReturnType.equals("trt0007") ||
        taxReturnType.equals("trt0008") ||
        taxReturnType.equals("smsf0008") ||
        taxReturnType.equals("smsf0009") ||
        taxReturnType.equals("smsf0010")) {
      for (int ii = 0; ii < taxReturn.getFTER0002Count(); ii++) {
        ZalrotroElement ge = taxReturn.getFTER0002(ii);
        if (ge != null) {
          if (ge != scheduleElement) {
            Hyperlink tmp = new Hyperlink("Family trust election (pre 2021)");
            tmp.setOnAction(event -> {
              try {
                parkSchedule();
                displayScheduleE((FTER0002)ge, false);
              } catch (Exception e) {
                handleError(e);
              }
            });
            linksPlaceholder.getChildren().add(tmp);
          } else {
            linksPlaceholder.getChildren().add(new Label("Family trust election (pre 2021)"));
          }
        }
      }

      pairs.add(new Pair<String,String>("fter0002", "Family trust election (pre 2021)"));
    }

    // FTER0003 covers trt0009 onward and smsf0011 onward, both variant forms included.
    if (taxReturnType.equals("trt0009") ||
        taxReturnType.equals("trt0010") ||
        taxReturnType.equals("trt0011") ||
        taxReturnType.equals("trt0012") ||
        taxReturnType.equals("smsf0011") ||
        taxReturnType.equals("smsf0011_2022") ||
        taxReturnType.equals("smsf0012") ||
        taxReturnType.equals("smsf0013")) {
      for (int ii = 0; ii < taxReturn.getFTER0003Count(); ii++) {
        ZalrotroElement ge = taxReturn.getFTER0003(ii);
        if (ge != null) {
          if (ge != scheduleElement) {
            Hyperlink tmp = new Hyperlink("Family trust election");
            tmp.setOnAction(event -> {
              try {
                parkSchedule();
                displayScheduleE((FTER0003)ge, false);
              } catch (Exception e) {
                handleError(e);
              }
            });
            linksPlaceholder.getChildren().add(tmp);
          } else {
            linksPlaceholder.getChildren().add(new Label("Family trust election"));
          }
        }
      }

      pairs.add(new Pair<String,String>("fter0003", "Family trust election"));
    }

    // The reportable tax position schedule covers companies from ctr0010.
    if (taxReturnType.equals("ctr0010") ||
        taxReturnType.equals("ctr0011") ||
        taxReturnType.equals("ctr0012") ||
        taxReturnType.equals("ctr0013") ||
        taxReturnType.equals("ctr0014") ||
        taxReturnType.equals("ctr0015")) {
      ZalrotroElement ge = taxReturn.getRPTTAXPOS0001();
      if (ge != null) {
        if (ge != scheduleElement) {
          Hyperlink tmp = new Hyperlink("Reportable tax position schedule");
          tmp.setOnAction(event -> {
            try {
              parkSchedule();
              displayScheduleE((RPTTAXPOS0001)ge);
            } catch (Exception e) {
              handleError(e);
            }
          });
          linksPlaceholder.getChildren().add(tmp);
        } else {
          linksPlaceholder.getChildren().add(new Label("Reportable tax position schedule"));
        }
      } else {
        pairs.add(new Pair<String,String>("rpttaxpos0001", "Reportable tax position schedule"));
      }
    }

    // The add combo goes last in the bar; its items are the pairs collected above, starting with
    // the empty-key prompt.
    ZalrotroLabelBlankNoYesCombo addScheduleButton = new ZalrotroLabelBlankNoYesCombo();
    ObservableList<Pair<String,String>> ol =
            FXCollections.observableArrayList(pairs);
    addScheduleButton.setItems(ol);
    // A cleared selection arrives as null and is passed on as displaySchedule(null), which goes no
    // further than the return check; otherwise the pair key, e.g. "cgts0006", names the schedule
    // to add.
    addScheduleButton.setSingleComboChangeListener((ov, t, t1) -> {
              if (t1 == null) {
                displaySchedule(null);
              } else {
                displaySchedule(t1.getKey());
              }
            });
    // Preselects the empty-key prompt entry.
    addScheduleButton.setZalrotroElementValue("");
    addScheduleButton.setPrefWidth(200.0);
    addScheduleButton.setMinWidth(200.0);
    addScheduleButton.setTextWidth(100);
    linksPlaceholder.getChildren().add(addScheduleButton);
  }

    /**
     * UI-facing wrapper: it needs a loaded return and turns any failure into a handleError message
     * instead of throwing.
     */
    protected void displaySchedule(String name) {
        try {

            // Checked here because every add call in displayScheduleE(String) dereferences
            // taxReturn.
            if ( taxReturn == null ) {
                throw new Exception("Error, tax return not set, save the main tax return form first");
            }
            displayScheduleE(name);

        } catch (Exception e) {
            handleError(e);
        }
    }

    // Adds the schedule with the given name to the tax return and shows it
    protected void displayScheduleE(String name) throws Exception {

        // Null or empty names return here, before the lock timeout restart at the end.
        if ( name == null || name.isEmpty() ) {
            return;
        }

        // Each branch adds a new schedule through the return's add method and opens it through the
        // typed overload. Single-instance and repeatable schedules take the same path; setUpLinks
        // decides which names are ever offered.
        if (name.equals("cgts0006")) {

            displayScheduleE(taxReturn.addCGTS0006());

        } else if (name.equals("distbentrt0001")) {

            displayScheduleE(taxReturn.addDISTBENTRT0001());

        } else if (name.equals("rs0002")) {

            displayScheduleE(taxReturn.addRS0002());

        } else if (name.equals("rntlprpty0001")) {

            displayScheduleE(taxReturn.addRNTLPRPTY0001());

        } else if (name.equals("dids0002")) {

            displayScheduleE(taxReturn.addDIDS0002());

        } else if (name.equals("nrfi0002")) {

            displayScheduleE(taxReturn.addNRFI0002());

        } else if (name.equals("nrfi0002_2023")) {

            displayScheduleE(taxReturn.addNRFI0002_2023());

        } else if (name.equals("nrfi0004")) {

            displayScheduleE(taxReturn.addNRFI0004());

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

        } else if (name.equals("ids0011")) {

            displayScheduleE(taxReturn.addIDS0011());

        } else if (name.equals("lssc0002")) {

            displayScheduleE(taxReturn.addLSSC0002());

        } else if (name.equals("lssc0003")) {

            displayScheduleE(taxReturn.addLSSC0003());

        } else if (name.equals("cgls0006")) {

            displayScheduleE(taxReturn.addCGLS0006());

        } else if (name.equals("dis0003")) {

            // Flag false: the schedule save box shows. The same standalone types open with true
            // when they are the return type, in displayTaxReturnE.
            displayScheduleE(taxReturn.addDIS0003(), false);


        } else if (name.equals("ls0006")) {

            displayScheduleE(taxReturn.addLS0006());

        } else if (name.equals("rdtis0003")) {

            displayScheduleE(taxReturn.addRDTIS0003());

        } else if (name.equals("rdtis0004")) {

            displayScheduleE(taxReturn.addRDTIS0004());

        } else if (name.equals("rdtis0005")) {

            displayScheduleE(taxReturn.addRDTIS0005());

        } else if (name.equals("rdtis0006")) {

            displayScheduleE(taxReturn.addRDTIS0006());

        } else if (name.equals("cgnft0002")) {

            displayScheduleE(taxReturn.addCGNFT0002(), false);

        } else if (name.equals("iee0003")) {

            displayScheduleE(taxReturn.addIEE0003(), false);

        } else if (name.equals("iee0004")) {

            displayScheduleE(taxReturn.addIEE0004(), false);

        } else if (name.equals("fter0002")) {

            displayScheduleE(taxReturn.addFTER0002(), false);

        } else if (name.equals("fter0003")) {

            displayScheduleE(taxReturn.addFTER0003(), false);

        } else if (name.equals("ddctns0001")) {

            // Both deductions names add the same element class; the year-specific view is chosen
            // later from taxReturnType.
            displayScheduleE(taxReturn.addDDCTNS0001());

        } else if (name.equals("ddctns0001_2021")) {

            // The variant name reaches the same add call as the base name.
            displayScheduleE(taxReturn.addDDCTNS0001());

        } else if (name.equals("incdtls0001")) {

            displayScheduleE(taxReturn.addINCDTLS0001());

        } else if (name.equals("incdtls0002")) {

            displayScheduleE(taxReturn.addINCDTLS0002());

        } else if (name.equals("incdtls0003")) {

            displayScheduleE(taxReturn.addINCDTLS0003());

        } else if (name.equals("incdtls0004")) {

            displayScheduleE(taxReturn.addINCDTLS0004());

        } else if (name.equals("incdtls0005")) {

            displayScheduleE(taxReturn.addINCDTLS0005());

        } else if (name.equals("rpttaxpos0001")) {

            displayScheduleE(taxReturn.addRPTTAXPOS0001());

        }

        // Restarted only after the add and display succeeded; an exception skips it. An unknown
        // name adds nothing but still reaches this restart, whose own failure is ignored.
        if ( sceneController != null ) {
            try {
                sceneController.restartLockTimeout();
            } catch ( Exception e ) {
                // a failed timeout restart is ignored
            }
        }

    }

    /**
     * Sends all five header values, dates as LocalDate, to the view last assigned to
     * zalrotroSchedule; with none assigned it does nothing.
     */
    public void updateSchedule() {
        if ( zalrotroSchedule != null ) {
            zalrotroSchedule.setTaxReturnDetails(taxReturnTypeLabel.getZalrotroElementValue(), taxReturnStatus.getZalrotroElementValue(), year.getZalrotroElementValue(), startDate.getLocalDate(), endDate.getLocalDate());
        }
    }

    /**
     * Main-form overloads share one sequence: set scheduleElement, rebuild links against it, swap
     * in a new view, assign zalrotroSchedule, push header values, load both event panels, then
     * show the main save box.
     */
    protected void displayScheduleE(CTR0009 schedule) throws Exception {

        // Set before setUpLinks, so the new form is the one rendered as a plain label in the bar.
        scheduleElement = schedule;
        setUpLinks();

        // The old view is removed first so the placeholder only ever holds one schedule view. If a
        // later step throws, the placeholder stays empty and zalrotroSchedule still points to the
        // old view.
        schedulePlaceholder.getChildren().clear();

        // Each view is built with this controller and initialised before its model is set.
        TaxReturnCTR0009VBox taxReturnCTR0009VBox = new TaxReturnCTR0009VBox(this);
        taxReturnCTR0009VBox.initialize();

        // The model is the element the view edits; parkSchedule later reads the view back into the
        // same element.
        taxReturnCTR0009VBox.setModel(schedule);
        // Needs the business loaded by loadPage.
        taxReturnCTR0009VBox.setBusinessDetails(business.getBusinessMasterFile());
        // profileXBRL can be null when the scene controller supplied no profile; the view receives
        // whatever is stored.
        taxReturnCTR0009VBox.setProfileDetails(profileXBRL);

        schedulePlaceholder.getChildren().add(taxReturnCTR0009VBox);
        // This must be set before updateSchedule, which does nothing while zalrotroSchedule is null.
        // Otherwise the header values would go to the previously shown view.
        zalrotroSchedule = taxReturnCTR0009VBox;

        updateSchedule();

        // Both panels are reset first, so a schedule without event items does not keep showing the
        // previous schedule's items.
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        // A null model leaves both panels empty.
        if ( schedule != null )
        {
            EventItems eventItems = schedule.getBusinessEventItems();
            if ( eventItems != null ) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }

            eventItems = schedule.getOverallEventItems();
            if ( eventItems != null ) {
                overalleventitemsvbox.setEventItemsModel(eventItems);
            }
        }

        // Main form: the main save box is shown and the schedule box is hidden and removed from
        // layout.
        mainformsavevbox.setManaged(true);
        mainformsavevbox.setVisible(true);
        schedulesavevbox.setManaged(false);
        schedulesavevbox.setVisible(false);

    }

    /**
     * Company 2019 form. Its link bar offers IDS0007, RDTIS0003 and RPTTAXPOS0001 along with the
     * schedules common to all company years.
     */
    protected void displayScheduleE(CTR0010 schedule) throws Exception {

        scheduleElement = schedule;
        setUpLinks();

        schedulePlaceholder.getChildren().clear();

        // The view class from the tr2019 package matches this element class one to one.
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
        if ( schedule != null )
        {
            EventItems eventItems = schedule.getBusinessEventItems();
            if ( eventItems != null ) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }

            eventItems = schedule.getOverallEventItems();
            if ( eventItems != null ) {
                overalleventitemsvbox.setEventItemsModel(eventItems);
            }
        }

        mainformsavevbox.setManaged(true);
        mainformsavevbox.setVisible(true);
        schedulesavevbox.setManaged(false);
        schedulesavevbox.setVisible(false);

    }

    /**
     * Company 2020 form; its link bar pairs it with IDS0008, RDTIS0004 and IEE0003.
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
        if ( schedule != null )
        {
            EventItems eventItems = schedule.getBusinessEventItems();
            if ( eventItems != null ) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }

            eventItems = schedule.getOverallEventItems();
            if ( eventItems != null ) {
                overalleventitemsvbox.setEventItemsModel(eventItems);
            }
        }

        mainformsavevbox.setManaged(true);
        mainformsavevbox.setVisible(true);
        schedulesavevbox.setManaged(false);
        schedulesavevbox.setVisible(false);

    }

    /**
     * Company 2021 form; IDS0009, RDTIS0004 and IEE0004 appear in its link bar.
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
        if ( schedule != null )
        {
            EventItems eventItems = schedule.getBusinessEventItems();
            if ( eventItems != null ) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }

            eventItems = schedule.getOverallEventItems();
            if ( eventItems != null ) {
                overalleventitemsvbox.setEventItemsModel(eventItems);
            }
        }

        mainformsavevbox.setManaged(true);
        mainformsavevbox.setVisible(true);
        schedulesavevbox.setManaged(false);
        schedulesavevbox.setVisible(false);

    }

    /**
     * Company 2022 form; LSSC0002 and RDTIS0005 are offered only with this type.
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
        if ( schedule != null )
        {
            EventItems eventItems = schedule.getBusinessEventItems();
            if ( eventItems != null ) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }

            eventItems = schedule.getOverallEventItems();
            if ( eventItems != null ) {
                overalleventitemsvbox.setEventItemsModel(eventItems);
            }
        }

        mainformsavevbox.setManaged(true);
        mainformsavevbox.setVisible(true);
        schedulesavevbox.setManaged(false);
        schedulesavevbox.setVisible(false);

    }


    /**
     * Company 2023 form; it shares IDS0010 with ctr0013 and offers LSSC0003 only here.
     */
    protected void displayScheduleE(CTR0014 schedule) throws Exception {

        scheduleElement = schedule;
        setUpLinks();

        schedulePlaceholder.getChildren().clear();

        TaxReturnCTR0014VBox taxReturnCTR0014VBox = new TaxReturnCTR0014VBox(this);
        taxReturnCTR0014VBox.initialize();

        taxReturnCTR0014VBox.setModel(schedule);
        taxReturnCTR0014VBox.setBusinessDetails(business.getBusinessMasterFile());
        taxReturnCTR0014VBox.setProfileDetails(profileXBRL);

        schedulePlaceholder.getChildren().add(taxReturnCTR0014VBox);
        zalrotroSchedule = taxReturnCTR0014VBox;

        updateSchedule();

        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if ( schedule != null )
        {
            EventItems eventItems = schedule.getBusinessEventItems();
            if ( eventItems != null ) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }

            eventItems = schedule.getOverallEventItems();
            if ( eventItems != null ) {
                overalleventitemsvbox.setEventItemsModel(eventItems);
            }
        }

        mainformsavevbox.setManaged(true);
        mainformsavevbox.setVisible(true);
        schedulesavevbox.setManaged(false);
        schedulesavevbox.setVisible(false);

    }

    /**
     * Company 2024 form; the trust income schedule and IDS0011 appear in its bar along with the
     * common company schedules.
     */
    protected void displayScheduleE(CTR0015 schedule) throws Exception {

        scheduleElement = schedule;
        setUpLinks();

        schedulePlaceholder.getChildren().clear();

        TaxReturnCTR0015VBox taxReturnCTR0015VBox = new TaxReturnCTR0015VBox(this);
        taxReturnCTR0015VBox.initialize();

        taxReturnCTR0015VBox.setModel(schedule);
        taxReturnCTR0015VBox.setBusinessDetails(business.getBusinessMasterFile());
        taxReturnCTR0015VBox.setProfileDetails(profileXBRL);

        schedulePlaceholder.getChildren().add(taxReturnCTR0015VBox);
        zalrotroSchedule = taxReturnCTR0015VBox;

        updateSchedule();

        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if ( schedule != null )
        {
            EventItems eventItems = schedule.getBusinessEventItems();
            if ( eventItems != null ) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }

            eventItems = schedule.getOverallEventItems();
            if ( eventItems != null ) {
                overalleventitemsvbox.setEventItemsModel(eventItems);
            }
        }

        mainformsavevbox.setManaged(true);
        mainformsavevbox.setVisible(true);
        schedulesavevbox.setManaged(false);
        schedulesavevbox.setVisible(false);

    }

    /**
     * Individual 2018 form. Unlike the later individual forms it receives no sibling schedule
     * models; its link bar offers rental, capital gains, dividend deductions, non-resident, PAYG
     * summary and work expense schedules.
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
        if ( schedule != null )
        {
            EventItems eventItems = schedule.getBusinessEventItems();
            if ( eventItems != null ) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }

            eventItems = schedule.getOverallEventItems();
            if ( eventItems != null ) {
                overalleventitemsvbox.setEventItemsModel(eventItems);
            }
        }

        mainformsavevbox.setManaged(true);
        mainformsavevbox.setVisible(true);
        schedulesavevbox.setManaged(false);
        schedulesavevbox.setVisible(false);

    }

    /**
     * Individual 2019 form, which also takes the deductions model alongside its own.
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

        // The sibling deductions model is passed only when the status is set and is not
        // lodge_complete; a null status also skips it, leaving the view without that model.
        if ( taxReturn != null
                && taxReturn.getTaxReturnStatus() != null
                && ! taxReturn.getTaxReturnStatus().equals("lodge_complete") ) {
            DDCTNS0001 ddctns0001 = taxReturn.getDDCTNS0001();
            taxReturnIITR0006VBox.setModelDDCTNS0001(ddctns0001);
        }

        schedulePlaceholder.getChildren().add(taxReturnIITR0006VBox);
        zalrotroSchedule = taxReturnIITR0006VBox;

        updateSchedule();

        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if ( schedule != null )
        {
            EventItems eventItems = schedule.getBusinessEventItems();
            if ( eventItems != null ) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }

            eventItems = schedule.getOverallEventItems();
            if ( eventItems != null ) {
                overalleventitemsvbox.setEventItemsModel(eventItems);
            }
        }

        mainformsavevbox.setManaged(true);
        mainformsavevbox.setVisible(true);
        schedulesavevbox.setManaged(false);
        schedulesavevbox.setVisible(false);

    }
   
    /**
     * Individual 2020 form; it receives three sibling models under the same status rule.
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
        
          // Deductions, income and multi-rental models go to the view only for an unlodged return
          // with a status; absent schedules are passed as null.
          if ( taxReturn != null  && ( taxReturn.getTaxReturnStatus() != null && ! taxReturn.getTaxReturnStatus().equals("lodge_complete") )  )  {
         
            DDCTNS0001 ddctns0001 = taxReturn.getDDCTNS0001();
            taxReturnIITR0007VBox.setModelDDCTNS0001(ddctns0001);
                 
            // iitr0007 pairs with INCDTLS0001, the income schedule setUpLinks offers for this
            // type.
            INCDTLS0001 incdtlss0001 = taxReturn.getINCDTLS0001();
            taxReturnIITR0007VBox.setModelINCDTLS0001(incdtlss0001);
            
            // The multi-rental model is passed whether or not it exists; the view receives null
            // when it does not.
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
     * Individual 2021 form with the same three sibling models.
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
        
        if ( taxReturn != null  && ( taxReturn.getTaxReturnStatus() != null && ! taxReturn.getTaxReturnStatus().equals("lodge_complete") )  )  {
            
            DDCTNS0001 ddctns0001 = taxReturn.getDDCTNS0001();
            taxReturnIITR0008VBox.setModelDDCTNS0001(ddctns0001);
                 
            INCDTLS0002 incdtls0002 = taxReturn.getINCDTLS0002();
            // The INCDTLS0002 model is handed to the view through its setModelINCDTLS0001 setter.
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
     * Individual 2022 form; its income model is INCDTLS0003.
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
        
         if ( taxReturn != null  && ( taxReturn.getTaxReturnStatus() != null && ! taxReturn.getTaxReturnStatus().equals("lodge_complete") )  )  {
          
            DDCTNS0001 ddctns0001 = taxReturn.getDDCTNS0001();
            taxReturnIITR0009VBox.setModelDDCTNS0001(ddctns0001);
                 
            INCDTLS0003 incdtls0003 = taxReturn.getINCDTLS0003();
            // INCDTLS0003 also goes through setModelINCDTLS0001.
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
       * Individual 2023 form; its income model is INCDTLS0004 and its non-resident class is
       * NRFI0002_2023.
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
        
        if ( taxReturn != null  && ( taxReturn.getTaxReturnStatus() != null && ! taxReturn.getTaxReturnStatus().equals("lodge_complete") )  )  {
      
            DDCTNS0001 ddctns0001 = taxReturn.getDDCTNS0001();
            taxReturnIITR0010VBox.setModelDDCTNS0001(ddctns0001);
                 
            INCDTLS0004 incdtls0004 = taxReturn.getINCDTLS0004();
            // INCDTLS0004 also goes through setModelINCDTLS0001.
            taxReturnIITR0010VBox.setModelINCDTLS0001(incdtls0004);
            
            RNTLPRPTY0001 rntlprptys0001 = taxReturn.getRNTLPRPTY0001();
            taxReturnIITR0010VBox.setModelRNTLPRPTY0001(rntlprptys0001);
            
        }
        
        schedulePlaceholder.getChildren().add(taxReturnIITR0010VBox);

        zalrotroSchedule = taxReturnIITR0010VBox;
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
        * Individual 2024 form; its income model is INCDTLS0005 and its non-resident class
        * NRFI0004.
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
        
        if ( taxReturn != null  && ( taxReturn.getTaxReturnStatus() != null && ! taxReturn.getTaxReturnStatus().equals("lodge_complete") )  )  {
      
            DDCTNS0001 ddctns0001 = taxReturn.getDDCTNS0001();
            taxReturnIITR0011VBox.setModelDDCTNS0001(ddctns0001);
                 
            INCDTLS0005 incdtls0005 = taxReturn.getINCDTLS0005();
            // This view takes the income model through setModelINCDTLS0005.
            taxReturnIITR0011VBox.setModelINCDTLS0005(incdtls0005);
            
            RNTLPRPTY0001 rntlprptys0001 = taxReturn.getRNTLPRPTY0001();
            taxReturnIITR0011VBox.setModelRNTLPRPTY0001(rntlprptys0001);

        }
        
        schedulePlaceholder.getChildren().add(taxReturnIITR0011VBox);

        zalrotroSchedule = taxReturnIITR0011VBox;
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
           * Serves both ptr0007 and ptr0007_2019; one element class and one view cover both years,
           * and setUpLinks and the header year tell them apart.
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
        schedulePlaceholder.getChildren().add(taxReturnPTR0007VBox);
         
        zalrotroSchedule = taxReturnPTR0007VBox;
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
           * Partnership 2020 form; its link bar offers IDS0008, IEE0003 and the rental schedule.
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
            * Partnership 2021 form; IEE0004 replaces IEE0003 in its link bar.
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
              * Partnership 2022 form; it shares IDS0010 with ptr0011.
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
                * Partnership 2023 form, the last partnership type for which rental schedules can
                * be added.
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
	 * The overload is chosen from the static type of the argument, so a caller holding only a
	 * ZalrotroElement must cast to the concrete type first. All overloads run the same steps in the
	 * same order, so a change to one belongs in all of them.
	 */
	protected void displayScheduleE(PTR0012 model) throws Exception{
		// Set first, so setUpLinks shows this form as the current one.
		scheduleElement = model;

		setUpLinks();

		schedulePlaceholder.getChildren().clear();
		// The tr2024 view class for the newest partnership type.
		TaxReturnPTR0012VBox zalrotroVBox = new TaxReturnPTR0012VBox(this);
		zalrotroVBox.initialize();
		zalrotroVBox.setModel(model);
		zalrotroVBox.setBusinessDetails(business.getBusinessMasterFile());
		zalrotroVBox.setProfileDetails(profileXBRL);
		schedulePlaceholder.getChildren().add(zalrotroVBox);
		
		zalrotroSchedule = zalrotroVBox;
		updateSchedule();
		
		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);
		
		if (model != null) {
			EventItems businesseventitems = model.getBusinessEventItems();
			if (businesseventitems != null)
				businesseventitemsvbox.setEventItemsModel(businesseventitems);
			
			EventItems overalleventitems = model.getOverallEventItems();
			if (overalleventitems != null)
				overalleventitemsvbox.setEventItemsModel(overalleventitems);
		}
		
		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);
		schedulesavevbox.setVisible(false);
	}
  
	/**
	 * Serves both trt0007 and trt0007_2019; the year stored on the return decides only the link
	 * label and PDF heading.
	 */
	protected void displayScheduleE(TRT0007 model) throws Exception{
		scheduleElement = model;

		setUpLinks();

		schedulePlaceholder.getChildren().clear();
		
		TaxReturnTRT0007VBox taxReturnTRT0007VBox = new TaxReturnTRT0007VBox(this);
		taxReturnTRT0007VBox.initialize();
		taxReturnTRT0007VBox.setModel(model);
		taxReturnTRT0007VBox.setBusinessDetails(business.getBusinessMasterFile());
		taxReturnTRT0007VBox.setProfileDetails(profileXBRL);
		schedulePlaceholder.getChildren().add(taxReturnTRT0007VBox);

		zalrotroSchedule = taxReturnTRT0007VBox;
		updateSchedule();
		
		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);

		if (model != null) {
			EventItems businesseventitems = model.getBusinessEventItems();
			if (businesseventitems != null)
				businesseventitemsvbox.setEventItemsModel(businesseventitems);
			
			EventItems overalleventitems = model.getOverallEventItems();
			if (overalleventitems != null)
				overalleventitemsvbox.setEventItemsModel(overalleventitems);
		}
		
		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);
		schedulesavevbox.setVisible(false);
	}
	/**
	 * Trust 2020 form; FTER0002 and IEE0003 still apply to this type.
	 */
	protected void displayScheduleE(TRT0008 model) throws Exception{
		scheduleElement = model;

		setUpLinks();

		schedulePlaceholder.getChildren().clear();
		
		TaxReturnTRT0008VBox taxReturnTRT0008VBox = new TaxReturnTRT0008VBox(this);
		taxReturnTRT0008VBox.initialize();
		taxReturnTRT0008VBox.setModel(model);
		taxReturnTRT0008VBox.setBusinessDetails(business.getBusinessMasterFile());
		taxReturnTRT0008VBox.setProfileDetails(profileXBRL);
		schedulePlaceholder.getChildren().add(taxReturnTRT0008VBox);

		zalrotroSchedule = taxReturnTRT0008VBox;
		updateSchedule();
		
		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);

		if (model != null) {
			EventItems businesseventitems = model.getBusinessEventItems();
			if (businesseventitems != null)
				businesseventitemsvbox.setEventItemsModel(businesseventitems);
			
			EventItems overalleventitems = model.getOverallEventItems();
			if (overalleventitems != null)
				overalleventitemsvbox.setEventItemsModel(overalleventitems);
		}
		
		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);
		schedulesavevbox.setVisible(false);
	}
	/**
	 * Trust 2021 form; from here the trust link bar offers FTER0003 and IEE0004.
	 */
	protected void displayScheduleE(TRT0009 model) throws Exception{
		scheduleElement = model;

		setUpLinks();

		schedulePlaceholder.getChildren().clear();
		
		TaxReturnTRT0009VBox taxReturnTRT0009VBox = new TaxReturnTRT0009VBox(this);
		taxReturnTRT0009VBox.initialize();
		taxReturnTRT0009VBox.setModel(model);
		taxReturnTRT0009VBox.setBusinessDetails(business.getBusinessMasterFile());
		taxReturnTRT0009VBox.setProfileDetails(profileXBRL);
		schedulePlaceholder.getChildren().add(taxReturnTRT0009VBox);

		zalrotroSchedule = taxReturnTRT0009VBox;
		updateSchedule();
		
		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);

		if (model != null) {
			EventItems businesseventitems = model.getBusinessEventItems();
			if (businesseventitems != null)
				businesseventitemsvbox.setEventItemsModel(businesseventitems);
			
			EventItems overalleventitems = model.getOverallEventItems();
			if (overalleventitems != null)
				overalleventitemsvbox.setEventItemsModel(overalleventitems);
		}
		
		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);
		schedulesavevbox.setVisible(false);
	}
	/**
	 * Trust 2022 form; it shares IDS0010 with trt0011.
	 */
	protected void displayScheduleE(TRT0010 model) throws Exception{
		scheduleElement = model;

		setUpLinks();

		schedulePlaceholder.getChildren().clear();
		
		TaxReturnTRT0010VBox taxReturnTRT0010VBox = new TaxReturnTRT0010VBox(this);
		taxReturnTRT0010VBox.initialize();
		taxReturnTRT0010VBox.setModel(model);
		taxReturnTRT0010VBox.setBusinessDetails(business.getBusinessMasterFile());
		taxReturnTRT0010VBox.setProfileDetails(profileXBRL);
		schedulePlaceholder.getChildren().add(taxReturnTRT0010VBox);

		zalrotroSchedule = taxReturnTRT0010VBox;
		updateSchedule();
		
		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);

		if (model != null) {
			EventItems businesseventitems = model.getBusinessEventItems();
			if (businesseventitems != null)
				businesseventitemsvbox.setEventItemsModel(businesseventitems);
			
			EventItems overalleventitems = model.getOverallEventItems();
			if (overalleventitems != null)
				overalleventitemsvbox.setEventItemsModel(overalleventitems);
		}
		
		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);
		schedulesavevbox.setVisible(false);
	}
	/**
	 * Trust 2023 form.
	 */
	protected void displayScheduleE(TRT0011 model) throws Exception{
		scheduleElement = model;

		setUpLinks();

		schedulePlaceholder.getChildren().clear();
		
		TaxReturnTRT0011VBox taxReturnTRT0011VBox = new TaxReturnTRT0011VBox(this);
		taxReturnTRT0011VBox.initialize();
		taxReturnTRT0011VBox.setModel(model);
		taxReturnTRT0011VBox.setBusinessDetails(business.getBusinessMasterFile());
		taxReturnTRT0011VBox.setProfileDetails(profileXBRL);
		schedulePlaceholder.getChildren().add(taxReturnTRT0011VBox);

		zalrotroSchedule = taxReturnTRT0011VBox;
		updateSchedule();
		
		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);

		if (model != null) {
			EventItems businesseventitems = model.getBusinessEventItems();
			if (businesseventitems != null)
				businesseventitemsvbox.setEventItemsModel(businesseventitems);
			
			EventItems overalleventitems = model.getOverallEventItems();
			if (overalleventitems != null)
				overalleventitemsvbox.setEventItemsModel(overalleventitems);
		}
		
		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);
		schedulesavevbox.setVisible(false);
	}
	/**
	 * Trust 2024 form; the trust income schedule and IDS0011 appear in its bar.
	 */
	protected void displayScheduleE(TRT0012 model) throws Exception{
		scheduleElement = model;

		setUpLinks();

		schedulePlaceholder.getChildren().clear();
		
		TaxReturnTRT0012VBox taxReturnTRT0012VBox = new TaxReturnTRT0012VBox(this);
		taxReturnTRT0012VBox.initialize();
		taxReturnTRT0012VBox.setModel(model);
		taxReturnTRT0012VBox.setBusinessDetails(business.getBusinessMasterFile());
		taxReturnTRT0012VBox.setProfileDetails(profileXBRL);
		schedulePlaceholder.getChildren().add(taxReturnTRT0012VBox);

		zalrotroSchedule = taxReturnTRT0012VBox;
		updateSchedule();
		
		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);

		if (model != null) {
			EventItems businesseventitems = model.getBusinessEventItems();
			if (businesseventitems != null)
				businesseventitemsvbox.setEventItemsModel(businesseventitems);
			
			EventItems overalleventitems = model.getOverallEventItems();
			if (overalleventitems != null)
				overalleventitemsvbox.setEventItemsModel(overalleventitems);
		}
		
		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);
		schedulesavevbox.setVisible(false);
	}
	/**
	 * Fund 2018 form; its link bar includes capital gains, losses, PAYG summary, IEE0003 and
	 * FTER0002.
	 */
	protected void displayScheduleE(SMSF0008 model) throws Exception{
		scheduleElement = model;

		setUpLinks();

		schedulePlaceholder.getChildren().clear();
		TaxReturnSMSF0008VBox taxReturnSMSF0008VBox = new TaxReturnSMSF0008VBox(this);
		taxReturnSMSF0008VBox.initialize();
		taxReturnSMSF0008VBox.setModel(model);
		taxReturnSMSF0008VBox.setBusinessDetails(business.getBusinessMasterFile());
		taxReturnSMSF0008VBox.setProfileDetails(profileXBRL);
		schedulePlaceholder.getChildren().add(taxReturnSMSF0008VBox);
		
		zalrotroSchedule = taxReturnSMSF0008VBox;
		updateSchedule();
		
		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);
		
		if (model != null) {
			EventItems businesseventitems = model.getBusinessEventItems();
			if (businesseventitems != null)
				businesseventitemsvbox.setEventItemsModel(businesseventitems);
			
			EventItems overalleventitems = model.getOverallEventItems();
			if (overalleventitems != null)
				overalleventitemsvbox.setEventItemsModel(overalleventitems);
		}
		
		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);
		schedulesavevbox.setVisible(false);
	}
	/**
	 * Fund 2019 form.
	 */
	protected void displayScheduleE(SMSF0009 model) throws Exception{
		scheduleElement = model;

		setUpLinks();

		schedulePlaceholder.getChildren().clear();
		TaxReturnSMSF0009VBox taxReturnSMSF0009VBox = new TaxReturnSMSF0009VBox(this);
		taxReturnSMSF0009VBox.initialize();
		taxReturnSMSF0009VBox.setModel(model);
		taxReturnSMSF0009VBox.setBusinessDetails(business.getBusinessMasterFile());
		taxReturnSMSF0009VBox.setProfileDetails(profileXBRL);
		schedulePlaceholder.getChildren().add(taxReturnSMSF0009VBox);
		
		zalrotroSchedule = taxReturnSMSF0009VBox;
		updateSchedule();
		
		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);
		
		if (model != null) {
			EventItems businesseventitems = model.getBusinessEventItems();
			if (businesseventitems != null)
				businesseventitemsvbox.setEventItemsModel(businesseventitems);
			
			EventItems overalleventitems = model.getOverallEventItems();
			if (overalleventitems != null)
				overalleventitemsvbox.setEventItemsModel(overalleventitems);
		}
		
		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);
		schedulesavevbox.setVisible(false);
	}
	/**
	 * Fund 2020 form, the last fund type with the older election classes.
	 */
	protected void displayScheduleE(SMSF0010 model) throws Exception{
		scheduleElement = model;

		setUpLinks();

		schedulePlaceholder.getChildren().clear();
		TaxReturnSMSF0010VBox taxReturnSMSF0010VBox = new TaxReturnSMSF0010VBox(this);
		taxReturnSMSF0010VBox.initialize();
		taxReturnSMSF0010VBox.setModel(model);
		taxReturnSMSF0010VBox.setBusinessDetails(business.getBusinessMasterFile());
		taxReturnSMSF0010VBox.setProfileDetails(profileXBRL);
		schedulePlaceholder.getChildren().add(taxReturnSMSF0010VBox);
		
		zalrotroSchedule = taxReturnSMSF0010VBox;
		updateSchedule();
		
		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);
		
		if (model != null) {
			EventItems businesseventitems = model.getBusinessEventItems();
			if (businesseventitems != null)
				businesseventitemsvbox.setEventItemsModel(businesseventitems);
			
			EventItems overalleventitems = model.getOverallEventItems();
			if (overalleventitems != null)
				overalleventitemsvbox.setEventItemsModel(overalleventitems);
		}
		
		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);
		schedulesavevbox.setVisible(false);
	}
	/**
	 * Serves both smsf0011 and smsf0011_2022; the same element and view cover the 2021 and 2022
	 * labels.
	 */
	protected void displayScheduleE(SMSF0011 model) throws Exception{
		scheduleElement = model;

		setUpLinks();

		schedulePlaceholder.getChildren().clear();
		TaxReturnSMSF0011VBox taxReturnSMSF0011VBox = new TaxReturnSMSF0011VBox(this);
		taxReturnSMSF0011VBox.initialize();
		taxReturnSMSF0011VBox.setModel(model);
		taxReturnSMSF0011VBox.setBusinessDetails(business.getBusinessMasterFile());
		taxReturnSMSF0011VBox.setProfileDetails(profileXBRL);
		schedulePlaceholder.getChildren().add(taxReturnSMSF0011VBox);
		
		zalrotroSchedule = taxReturnSMSF0011VBox;
		updateSchedule();
		
		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);
		
		if (model != null) {
			EventItems businesseventitems = model.getBusinessEventItems();
			if (businesseventitems != null)
				businesseventitemsvbox.setEventItemsModel(businesseventitems);
			
			EventItems overalleventitems = model.getOverallEventItems();
			if (overalleventitems != null)
				overalleventitemsvbox.setEventItemsModel(overalleventitems);
		}
		
		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);
		schedulesavevbox.setVisible(false);
	}
	/**
	 * Fund 2023 form.
	 */
	protected void displayScheduleE(SMSF0012 model) throws Exception{
		scheduleElement = model;

		setUpLinks();

		schedulePlaceholder.getChildren().clear();
		TaxReturnSMSF0012VBox taxReturnSMSF0012VBox = new TaxReturnSMSF0012VBox(this);
		taxReturnSMSF0012VBox.initialize();
		taxReturnSMSF0012VBox.setModel(model);
		taxReturnSMSF0012VBox.setBusinessDetails(business.getBusinessMasterFile());
		taxReturnSMSF0012VBox.setProfileDetails(profileXBRL);
		schedulePlaceholder.getChildren().add(taxReturnSMSF0012VBox);
		
		zalrotroSchedule = taxReturnSMSF0012VBox;
		updateSchedule();
		
		businesseventitemsvbox.setEventItemsModel(null);
		overalleventitemsvbox.setEventItemsModel(null);
		
		if (model != null) {
			EventItems businesseventitems = model.getBusinessEventItems();
			if (businesseventitems != null)
				businesseventitemsvbox.setEventItemsModel(businesseventitems);
			
			EventItems overalleventitems = model.getOverallEventItems();
			if (overalleventitems != null)
				overalleventitemsvbox.setEventItemsModel(overalleventitems);
		}
		
		mainformsavevbox.setManaged(true);
		mainformsavevbox.setVisible(true);
		schedulesavevbox.setManaged(false);
		schedulesavevbox.setVisible(false);
	}

    /**
     * Fund 2024 form; the trust income schedule is offered alongside it.
     */
    protected void displayScheduleE(SMSF0013 schedule) throws Exception {
        scheduleElement = schedule;
        setUpLinks();      
        schedulePlaceholder.getChildren().clear();
        TaxReturnSMSF0013VBox taxReturnSMSF0013VBox = new TaxReturnSMSF0013VBox(this);
        taxReturnSMSF0013VBox.initialize();
        taxReturnSMSF0013VBox.setModel(schedule);
        taxReturnSMSF0013VBox.setBusinessDetails(business.getBusinessMasterFile());
        taxReturnSMSF0013VBox.setProfileDetails(profileXBRL);
        schedulePlaceholder.getChildren().add(taxReturnSMSF0013VBox);
        zalrotroSchedule = taxReturnSMSF0013VBox;
        updateSchedule();
        
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if(schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if(eventItems != null) businesseventitemsvbox.setEventItemsModel(eventItems);
            eventItems = schedule.getOverallEventItems();
            if(eventItems != null) overalleventitemsvbox.setEventItemsModel(eventItems);
        }
        mainformsavevbox.setManaged(true);
        mainformsavevbox.setVisible(true);
        schedulesavevbox.setManaged(false);
        schedulesavevbox.setVisible(false);
        
    }
    /**
     * Overloads with a mainform flag also assign zalrotroSchedule and load both event panels, as
     * the main forms do; the flag only picks the save box. true comes from displayTaxReturnE when
     * the schedule is the return type itself, false from links and the add combo.
     */
    protected void displayScheduleE(DIS0003 schedule, boolean mainform) throws Exception {
        scheduleElement = schedule;
        setUpLinks();      
        schedulePlaceholder.getChildren().clear();
        TaxReturnDIS0003VBox taxReturnDIS0003VBox = new TaxReturnDIS0003VBox(this);
        taxReturnDIS0003VBox.initialize();
        taxReturnDIS0003VBox.setModel(schedule);
        taxReturnDIS0003VBox.setBusinessDetails(business.getBusinessMasterFile());
        taxReturnDIS0003VBox.setProfileDetails(profileXBRL);
        schedulePlaceholder.getChildren().add(taxReturnDIS0003VBox);
        // Assigned like the main forms, so header changes keep reaching this view while it is
        // shown.
        zalrotroSchedule = taxReturnDIS0003VBox;
        updateSchedule();

        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if(schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if(eventItems != null) businesseventitemsvbox.setEventItemsModel(eventItems);
            eventItems = schedule.getOverallEventItems();
            if(eventItems != null) overalleventitemsvbox.setEventItemsModel(eventItems);
        }
        // true shows the main save controls, false the schedule save controls.
        if(mainform) {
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
     * Company-only notification; same flag rule as DIS0003.
     */
    protected void displayScheduleE(CGNFT0002 schedule, boolean mainform) throws Exception {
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
        if(schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if(eventItems != null) businesseventitemsvbox.setEventItemsModel(eventItems);
            eventItems = schedule.getOverallEventItems();
            if(eventItems != null) overalleventitemsvbox.setEventItemsModel(eventItems);
        }
        if(mainform) {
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
     * Repeatable election; scheduleElement holds the exact instance opened, so parking and
     * deleting act on that one.
     */
    protected void displayScheduleE(IEE0003 schedule, boolean mainform) throws Exception {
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
        if(schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if(eventItems != null) businesseventitemsvbox.setEventItemsModel(eventItems);
            eventItems = schedule.getOverallEventItems();
            if(eventItems != null) overalleventitemsvbox.setEventItemsModel(eventItems);
        }
        if(mainform) {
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
      * Later election class, with the same flag handling and instance rule as IEE0003.
      */
     protected void displayScheduleE(IEE0004 schedule, boolean mainform) throws Exception {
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
        if(schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if(eventItems != null) businesseventitemsvbox.setEventItemsModel(eventItems);
            eventItems = schedule.getOverallEventItems();
            if(eventItems != null) overalleventitemsvbox.setEventItemsModel(eventItems);
        }
        if(mainform) {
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
     * Repeatable family trust election for the earlier trust and fund types.
     */
    protected void displayScheduleE(FTER0002 schedule, boolean mainform) throws Exception {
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
        if(schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if(eventItems != null) businesseventitemsvbox.setEventItemsModel(eventItems);
            eventItems = schedule.getOverallEventItems();
            if(eventItems != null) overalleventitemsvbox.setEventItemsModel(eventItems);
        }
        if(mainform) {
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
     * Family trust election for the later trust and fund types.
     */
    protected void displayScheduleE(FTER0003 schedule, boolean mainform) throws Exception {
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
        if(schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if(eventItems != null) businesseventitemsvbox.setEventItemsModel(eventItems);
            eventItems = schedule.getOverallEventItems();
            if(eventItems != null) overalleventitemsvbox.setEventItemsModel(eventItems);
        }
        if(mainform) {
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
     * Displays a CGTS0006 schedule. There is no mainform flag: the schedule save box is always
     * shown. Only business event items are loaded, and zalrotroSchedule is not assigned here.
     */
    protected void displayScheduleE(CGTS0006 schedule) throws Exception {
        scheduleElement = schedule;
        setUpLinks();      
        schedulePlaceholder.getChildren().clear();
        TaxReturnCGTS0006VBox taxReturnCGTS0006VBox = new TaxReturnCGTS0006VBox(this);
        taxReturnCGTS0006VBox.initialize();
        taxReturnCGTS0006VBox.setModel(schedule);
        taxReturnCGTS0006VBox.setBusinessDetails(business.getBusinessMasterFile());
        taxReturnCGTS0006VBox.setProfileDetails(profileXBRL);
        schedulePlaceholder.getChildren().add(taxReturnCGTS0006VBox);
        // With zalrotroSchedule unchanged, header values go to the previously assigned view, not
        // to this schedule.
        updateSchedule();

        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        // Only business event items are loaded; the overall panel stays at the null it was just
        // reset to.
        if(schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if(eventItems != null) businesseventitemsvbox.setEventItemsModel(eventItems);
        }
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);      
    }    
    /**
     * Offered for ctr0015, smsf0013, trt0012 and ptr0012. Like CGTS0006 it keeps the previous
     * zalrotroSchedule and leaves the overall panel empty.
     */
    protected void displayScheduleE(DISTBENTRT0001 schedule) throws Exception {
        scheduleElement = schedule;
        setUpLinks();      
        schedulePlaceholder.getChildren().clear();
        TaxReturnDISTBENTRT0001VBox taxReturnDISTBENTRT0001VBox = new TaxReturnDISTBENTRT0001VBox(this);
        taxReturnDISTBENTRT0001VBox.initialize();
        taxReturnDISTBENTRT0001VBox.setModel(schedule);
        taxReturnDISTBENTRT0001VBox.setBusinessDetails(business.getBusinessMasterFile());
        taxReturnDISTBENTRT0001VBox.setProfileDetails(profileXBRL);
        schedulePlaceholder.getChildren().add(taxReturnDISTBENTRT0001VBox);
        updateSchedule();

        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if(schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if(eventItems != null) businesseventitemsvbox.setEventItemsModel(eventItems);
        }
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
    }     
    /**
     * The individual main forms also receive this model as a sibling; here it is edited on its
     * own, with the schedule save box.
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
        if(schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if(eventItems != null) businesseventitemsvbox.setEventItemsModel(eventItems);
        }
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
    }      
    /**
     * Opened for one specific rental instance; because scheduleElement holds its reference,
     * parking writes into exactly that instance.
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
        if(schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if(eventItems != null) businesseventitemsvbox.setEventItemsModel(eventItems);
        }
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
    }  
    /**
     * Repeatable dividend and interest deduction schedule; only iitr0005 can add new ones.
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
        if(schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if(eventItems != null) businesseventitemsvbox.setEventItemsModel(eventItems);
        }
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
    } 
    /**
     * Repeatable non-resident schedule, added for iitr0005 to iitr0009.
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
        if(schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if(eventItems != null) businesseventitemsvbox.setEventItemsModel(eventItems);
        }
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
    } // The schedule currently shown.

    // Each overload places the matching schedule view in the placeholder, loads its
    // details and event items, and switches to the schedule save buttons.
    protected void displayScheduleE(NRFI0002_2023 schedule) throws Exception{
        scheduleElement = schedule;
        setUpLinks();
        schedulePlaceholder.getChildren().clear();
        // Offered only for iitr0010; the view built around this model is TaxReturnNRFI0004VBox.
        TaxReturnNRFI0004VBox vbox = new TaxReturnNRFI0004VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(business.getBusinessMasterFile());
        vbox.setProfileDetails(profileXBRL);
        schedulePlaceholder.getChildren().add(vbox);
        updateSchedule();
        // And then the event items....
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems;
            if ((eventItems = schedule.getBusinessEventItems()) != null)
                businesseventitemsvbox.setEventItemsModel(eventItems);
        }
        // Finally turn off the main form and turn on detail form save buttons.
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
    }
    /**
     * Which overload runs depends on the static type of the argument. A caller holding only a
     * ZalrotroElement reference cannot reach these methods without a cast, and a bare null literal
     * does not compile because several overloads match.
     */
    protected void displayScheduleE(PSS0002 schedule) throws Exception{
        scheduleElement = schedule;
        setUpLinks();
        schedulePlaceholder.getChildren().clear();
        // Offered for companies, trusts, funds, partnerships and the two earliest individual
        // types.
        TaxReturnPSS0002VBox vbox = new TaxReturnPSS0002VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(business.getBusinessMasterFile());
        vbox.setProfileDetails(profileXBRL);
        schedulePlaceholder.getChildren().add(vbox);
        updateSchedule();
        // And then the event items....
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems;
            if ((eventItems = schedule.getBusinessEventItems()) != null)
                businesseventitemsvbox.setEventItemsModel(eventItems);
        }
        // Finally turn off the main form and turn on detail form save buttons.
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
    }
    /**
     * Offered only for iitr0005 and iitr0006.
     */
    protected void displayScheduleE(WRE0003 schedule) throws Exception{
        scheduleElement = schedule;
        setUpLinks();
        schedulePlaceholder.getChildren().clear();
        TaxReturnWRE0003VBox vbox = new TaxReturnWRE0003VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(business.getBusinessMasterFile());
        vbox.setProfileDetails(profileXBRL);
        schedulePlaceholder.getChildren().add(vbox);
        updateSchedule();        
        // And then the event items....
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems;
            if ((eventItems = schedule.getBusinessEventItems()) != null)
                businesseventitemsvbox.setEventItemsModel(eventItems);
        }
        // Finally turn off the main form and turn on detail form save buttons.
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
    }
    /**
     * International dealings for ptr0007, trt0007 and ctr0009 by type string alone.
     */
    protected void displayScheduleE(IDS0006 schedule) throws Exception{
        scheduleElement = schedule;
        setUpLinks();
        schedulePlaceholder.getChildren().clear();
        TaxReturnIDS0006VBox vbox = new TaxReturnIDS0006VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(business.getBusinessMasterFile());
        vbox.setProfileDetails(profileXBRL);
        schedulePlaceholder.getChildren().add(vbox);
        updateSchedule();
        // And then the event items....
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems;
            if ((eventItems = schedule.getBusinessEventItems()) != null)
                businesseventitemsvbox.setEventItemsModel(eventItems);
        }
        // Finally turn off the main form and turn on detail form save buttons.
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
    }
    /**
     * International dealings for the 2019 variant types and ctr0010.
     */
    protected void displayScheduleE(IDS0007 schedule) throws Exception{
        scheduleElement = schedule;
        setUpLinks();
        schedulePlaceholder.getChildren().clear();
        TaxReturnIDS0007VBox vbox = new TaxReturnIDS0007VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(business.getBusinessMasterFile());
        vbox.setProfileDetails(profileXBRL);
        schedulePlaceholder.getChildren().add(vbox);
        updateSchedule();
        // And then the event items....
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems;
            if ((eventItems = schedule.getBusinessEventItems()) != null)
                businesseventitemsvbox.setEventItemsModel(eventItems);
        }
        // Finally turn off the main form and turn on detail form save buttons.
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
    }
    /**
     * International dealings for ptr0008, trt0008 and ctr0011.
     */
    protected void displayScheduleE(IDS0008 schedule) throws Exception{
        scheduleElement = schedule;
        setUpLinks();
        schedulePlaceholder.getChildren().clear();
        TaxReturnIDS0008VBox vbox = new TaxReturnIDS0008VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(business.getBusinessMasterFile());
        vbox.setProfileDetails(profileXBRL);
        schedulePlaceholder.getChildren().add(vbox);
        updateSchedule();        
        // And then the event items....
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems;
            if ((eventItems = schedule.getBusinessEventItems()) != null)
                businesseventitemsvbox.setEventItemsModel(eventItems);
        }
        // Finally turn off the main form and turn on detail form save buttons.
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
    }
    /**
     * International dealings for ptr0009, trt0009 and ctr0012.
     */
    protected void displayScheduleE(IDS0009 schedule) throws Exception{
        scheduleElement = schedule;
        setUpLinks();
        schedulePlaceholder.getChildren().clear();
        TaxReturnIDS0009VBox vbox = new TaxReturnIDS0009VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(business.getBusinessMasterFile());
        vbox.setProfileDetails(profileXBRL);
        schedulePlaceholder.getChildren().add(vbox);
        updateSchedule();
        // And then the event items....
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems;
            if ((eventItems = schedule.getBusinessEventItems()) != null)
                businesseventitemsvbox.setEventItemsModel(eventItems);
        }
        // Finally turn off the main form and turn on detail form save buttons.
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
    }
    /**
     * International dealings for ptr0010, ptr0011, trt0010, trt0011, ctr0013 and ctr0014.
     */
    protected void displayScheduleE(IDS0010 schedule) throws Exception{
        scheduleElement = schedule;
        setUpLinks();
        schedulePlaceholder.getChildren().clear();
        TaxReturnIDS0010VBox vbox = new TaxReturnIDS0010VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(business.getBusinessMasterFile());
        vbox.setProfileDetails(profileXBRL);
        schedulePlaceholder.getChildren().add(vbox);
        updateSchedule();
        // And then the event items....
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems;
            if ((eventItems = schedule.getBusinessEventItems()) != null)
                businesseventitemsvbox.setEventItemsModel(eventItems);
        }
        // Finally turn off the main form and turn on detail form save buttons.
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
    }
    /**
     * International dealings for ptr0012, trt0012 and ctr0015.
     */
    protected void displayScheduleE(IDS0011 schedule) throws Exception{
        scheduleElement = schedule;
        setUpLinks();
        schedulePlaceholder.getChildren().clear();
        TaxReturnIDS0011VBox vbox = new TaxReturnIDS0011VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(business.getBusinessMasterFile());
        vbox.setProfileDetails(profileXBRL);
        schedulePlaceholder.getChildren().add(vbox);
        updateSchedule();
        // And then the event items....
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems;
            if ((eventItems = schedule.getBusinessEventItems()) != null)
                businesseventitemsvbox.setEventItemsModel(eventItems);
        }
        // Finally turn off the main form and turn on detail form save buttons.
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
    }
    /**
     * Loss carry back choice for ctr0013.
     */
    protected void displayScheduleE(LSSC0002 schedule) throws Exception{
        scheduleElement = schedule;
        setUpLinks();
        schedulePlaceholder.getChildren().clear();
        TaxReturnLSSC0002VBox vbox = new TaxReturnLSSC0002VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(business.getBusinessMasterFile());
        vbox.setProfileDetails(profileXBRL);
        schedulePlaceholder.getChildren().add(vbox);
        updateSchedule();
        // And then the event items....
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems;
            if ((eventItems = schedule.getBusinessEventItems()) != null)
                businesseventitemsvbox.setEventItemsModel(eventItems);
        }
        // Finally turn off the main form and turn on detail form save buttons.
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
    }
    /**
     * Loss carry back choice for ctr0014.
     */
    protected void displayScheduleE(LSSC0003 schedule) throws Exception{
        scheduleElement = schedule;
        setUpLinks();
        schedulePlaceholder.getChildren().clear();
        TaxReturnLSSC0003VBox vbox = new TaxReturnLSSC0003VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(business.getBusinessMasterFile());
        vbox.setProfileDetails(profileXBRL);
        schedulePlaceholder.getChildren().add(vbox);
        updateSchedule();
        // And then the event items....
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems;
            if ((eventItems = schedule.getBusinessEventItems()) != null)
                businesseventitemsvbox.setEventItemsModel(eventItems);
        }
        // Finally turn off the main form and turn on detail form save buttons.
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
    }
    /**
     * Consolidated group losses, company types only.
     */
    protected void displayScheduleE(CGLS0006 schedule) throws Exception{
        scheduleElement = schedule;
        setUpLinks();
        schedulePlaceholder.getChildren().clear();
        TaxReturnCGLS0006VBox vbox = new TaxReturnCGLS0006VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(business.getBusinessMasterFile());
        vbox.setProfileDetails(profileXBRL);
        schedulePlaceholder.getChildren().add(vbox);
        updateSchedule();
        // And then the event items....
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems;
            if ((eventItems = schedule.getBusinessEventItems()) != null)
                businesseventitemsvbox.setEventItemsModel(eventItems);
        }
        // Finally turn off the main form and turn on detail form save buttons.
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
    }
    /**
     * Losses schedule for trusts, funds and companies.
     */
    protected void displayScheduleE(LS0006 schedule) throws Exception{
        scheduleElement = schedule;
        setUpLinks();
        schedulePlaceholder.getChildren().clear();
        TaxReturnLS0006VBox vbox = new TaxReturnLS0006VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(business.getBusinessMasterFile());
        vbox.setProfileDetails(profileXBRL);
        schedulePlaceholder.getChildren().add(vbox);
        updateSchedule();
        // And then the event items....
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems;
            if ((eventItems = schedule.getBusinessEventItems()) != null)
                businesseventitemsvbox.setEventItemsModel(eventItems);
        }
        // Finally turn off the main form and turn on detail form save buttons.
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
    }
    /**
     * R and D schedule for ctr0009 and ctr0010.
     */
    protected void displayScheduleE(RDTIS0003 schedule) throws Exception{
        scheduleElement = schedule;
        setUpLinks();
        schedulePlaceholder.getChildren().clear();
        TaxReturnRDTIS0003VBox vbox = new TaxReturnRDTIS0003VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(business.getBusinessMasterFile());
        vbox.setProfileDetails(profileXBRL);
        schedulePlaceholder.getChildren().add(vbox);
        updateSchedule();
        // And then the event items....
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems;
            if ((eventItems = schedule.getBusinessEventItems()) != null)
                businesseventitemsvbox.setEventItemsModel(eventItems);
        }
        // Finally turn off the main form and turn on detail form save buttons.
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
    }
    /**
     * R and D schedule for ctr0011 and ctr0012.
     */
    protected void displayScheduleE(RDTIS0004 schedule) throws Exception{
        scheduleElement = schedule;
        setUpLinks();
        schedulePlaceholder.getChildren().clear();
        TaxReturnRDTIS0004VBox vbox = new TaxReturnRDTIS0004VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(business.getBusinessMasterFile());
        vbox.setProfileDetails(profileXBRL);
        schedulePlaceholder.getChildren().add(vbox);
        updateSchedule();
        // And then the event items....
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems;
            if ((eventItems = schedule.getBusinessEventItems()) != null)
                businesseventitemsvbox.setEventItemsModel(eventItems);
        }
        // Finally turn off the main form and turn on detail form save buttons.
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
    }
    /**
     * R and D schedule for ctr0013.
     */
    protected void displayScheduleE(RDTIS0005 schedule) throws Exception{
        scheduleElement = schedule;
        setUpLinks();
        schedulePlaceholder.getChildren().clear();
        TaxReturnRDTIS0005VBox vbox = new TaxReturnRDTIS0005VBox(this);
        vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(business.getBusinessMasterFile());
        vbox.setProfileDetails(profileXBRL);
        schedulePlaceholder.getChildren().add(vbox);
        updateSchedule();
        // And then the event items....
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule != null) {
            EventItems eventItems;
            if ((eventItems = schedule.getBusinessEventItems()) != null)
                businesseventitemsvbox.setEventItemsModel(eventItems);
        }
        // Finally turn off the main form and turn on detail form save buttons.
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
    }

    /**
     * R and D schedule for ctr0014 and ctr0015.
     */
    protected void displayScheduleE(RDTIS0006 schedule) throws Exception {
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
     * The only overload that picks its view at run time, from taxReturnType. Example: "iitr0009"
     * gives TaxReturnDDCTNS0001_2021VBox, "iitr0007" the base TaxReturnDDCTNS0001VBox.
     */
    protected void displayScheduleE(DDCTNS0001 schedule) throws Exception {
        scheduleElement = schedule;
        
        setUpLinks();
        
        schedulePlaceholder.getChildren().clear();
        
        TaxReturnDDCTNS0001VBox vbox;
        
        // The newest type is tested first; each branch builds a different subclass of the base
        // deductions view.
        if (taxReturnType != null && taxReturnType.equals("iitr0011")) {
            vbox = new TaxReturnDDCTNS0001_2024VBox(this);
        }
        else if (taxReturnType != null && taxReturnType.equals("iitr0010")) {
            vbox = new TaxReturnDDCTNS0001_2023VBox(this);
        }
        else if (taxReturnType != null && (taxReturnType.equals("iitr0008") || taxReturnType.equals("iitr0009"))) {
            vbox = new TaxReturnDDCTNS0001_2021VBox(this);
        } 
        else if (taxReturnType != null && (taxReturnType.equals("iitr0006") || taxReturnType.equals("iitr0007"))) {
            vbox = new TaxReturnDDCTNS0001VBox(this);
        }
        else {
            // Any other type throws after scheduleElement, the link bar and the cleared
            // placeholder were already updated, so no form is shown until another one is
            // displayed.
            throw new Exception("Unknown tax return type cannot add deductions schedule");
        }
        
        // From here on the steps match the other secondary schedules.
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
     * Income schedule for iitr0007; the main form also receives it as a sibling model.
     */
    protected void displayScheduleE(INCDTLS0001 schedule) throws Exception {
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
     * Income schedule for iitr0008.
     */
    protected void displayScheduleE(INCDTLS0002 schedule) throws Exception {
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
     * Income schedule for iitr0009.
     */
    protected void displayScheduleE(INCDTLS0003 schedule) throws Exception {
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
     * Income schedule for iitr0010.
     */
    protected void displayScheduleE(INCDTLS0004 schedule) throws Exception {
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
     * Income schedule for iitr0011.
     */
    protected void displayScheduleE(INCDTLS0005 schedule) throws Exception {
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
         * Reportable tax position schedule for ctr0010 to ctr0015.
         */
        protected void displayScheduleE(RPTTAXPOS0001 schedule) throws Exception {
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
     * Full redisplay of the return: header, main form, credentials and, when a lodgement is in
     * progress, the delayed re-check. displayPageE, deleteThisSchedule, prelodgeLodgeTaxReturn,
     * checkReload and the poll all end here.
     */
    protected void displayTaxReturnE() throws Exception{
        
        // The String cast fixes which handleUpdate signature receives the null that clears the
        // update message.
        handleUpdate((String)(null));
        
        // Header first, so updateSchedule in the overload below reads the freshly set widget
        // values.
        displayTaxReturnHeader();
        
        // getOrAdd creates the main form when it is missing, so a new return gets its form here.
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
        } else if (taxReturnType.equals("ctr0014")) {
            displayScheduleE(taxReturn.getOrAddCTR0014());
        } else if (taxReturnType.equals("ctr0015")) {
            displayScheduleE(taxReturn.getOrAddCTR0015());    
        }  else if (taxReturnType.equals("iitr0005")) {
            displayScheduleE(taxReturn.getOrAddIITR0005());   
        }  else if (taxReturnType.equals("iitr0006")) {
            displayScheduleE(taxReturn.getOrAddIITR0006());     
        }  else if (taxReturnType.equals("iitr0007")) {
            displayScheduleE(taxReturn.getOrAddIITR0007());     
        }  else if (taxReturnType.equals("iitr0008")) {
            displayScheduleE(taxReturn.getOrAddIITR0008());    
        }  else if (taxReturnType.equals("iitr0009")) {
            displayScheduleE(taxReturn.getOrAddIITR0009());    
        }  else if (taxReturnType.equals("iitr0010")) {
            displayScheduleE(taxReturn.getOrAddIITR0010());                
        }  else if (taxReturnType.equals("iitr0011")) {
            displayScheduleE(taxReturn.getOrAddIITR0011());                
        }  else if (taxReturnType.equals("ptr0007")) {
            // ptr0007 and ptr0007_2019 both open PTR0007; only the header year and setUpLinks tell
            // them apart.
            displayScheduleE(taxReturn.getOrAddPTR0007());    
        }  else if (taxReturnType.equals("ptr0007_2019")) {
            displayScheduleE(taxReturn.getOrAddPTR0007());    
        }  else if (taxReturnType.equals("ptr0008")) {
            displayScheduleE(taxReturn.getOrAddPTR0008());
        }  else if (taxReturnType.equals("ptr0009")) {
            displayScheduleE(taxReturn.getOrAddPTR0009());
        }  else if (taxReturnType.equals("ptr0010")) {
            displayScheduleE(taxReturn.getOrAddPTR0010());        
        }  else if (taxReturnType.equals("ptr0011")) {
            displayScheduleE(taxReturn.getOrAddPTR0011());  
        }  else if (taxReturnType.equals("ptr0012")) {
            displayScheduleE(taxReturn.getOrAddPTR0012());  
        }  else if (taxReturnType.equals("trt0007")) {
            // trt0007 and trt0007_2019 share TRT0007 in the same way.
            displayScheduleE(taxReturn.getOrAddTRT0007());    
        }  else if (taxReturnType.equals("trt0007_2019")) {
            displayScheduleE(taxReturn.getOrAddTRT0007());    
        }  else if (taxReturnType.equals("trt0008")) {
            displayScheduleE(taxReturn.getOrAddTRT0008());
        }  else if (taxReturnType.equals("trt0009")) {
            displayScheduleE(taxReturn.getOrAddTRT0009());
        }  else if (taxReturnType.equals("trt0010")) {
            displayScheduleE(taxReturn.getOrAddTRT0010());        
        }  else if (taxReturnType.equals("trt0011")) {
            displayScheduleE(taxReturn.getOrAddTRT0011());            
        }  else if (taxReturnType.equals("trt0012")) {
            displayScheduleE(taxReturn.getOrAddTRT0012());             
        }  else if (taxReturnType.equals("smsf0008")) {
            displayScheduleE(taxReturn.getOrAddSMSF0008());        
        }  else if (taxReturnType.equals("smsf0009")) {
            displayScheduleE(taxReturn.getOrAddSMSF0009());
        }  else if (taxReturnType.equals("smsf0010")) {
            displayScheduleE(taxReturn.getOrAddSMSF0010());
        }  else if (taxReturnType.equals("smsf0011")) {
            // smsf0011 and smsf0011_2022 share SMSF0011.
            displayScheduleE(taxReturn.getOrAddSMSF0011());
        }  else if (taxReturnType.equals("smsf0011_2022")) {
            displayScheduleE(taxReturn.getOrAddSMSF0011());            
        }  else if (taxReturnType.equals("smsf0012")) {
            displayScheduleE(taxReturn.getOrAddSMSF0012());     
        }  else if (taxReturnType.equals("smsf0013")) {
            displayScheduleE(taxReturn.getOrAddSMSF0013());   
        }  else if (taxReturnType.equals("dis0003")) {
            // Standalone types open with mainform true, so their own form keeps the main save box.
            displayScheduleE(taxReturn.getOrAddDIS0003(), true);
        }  else if (taxReturnType.equals("cgnft0002")) {
            displayScheduleE(taxReturn.getOrAddCGNFT0002(), true);
        }  else if (taxReturnType.equals("iee0003")) {
            displayScheduleE(taxReturn.getOrAddIEE0003(), true);
        }  else if (taxReturnType.equals("iee0004")) {
            displayScheduleE(taxReturn.getOrAddIEE0004(), true);
        }  else if (taxReturnType.equals("fter0002")) {
            displayScheduleE(taxReturn.getOrAddFTER0002(), true);
        }  else if (taxReturnType.equals("fter0003")) {
            displayScheduleE(taxReturn.getOrAddFTER0003(), true);
        }
        
        // Runs for every type, including one no branch matched; in that case no form or link bar
        // was rebuilt and the placeholder keeps its previous content.
        List<ZalrotroElement> credentials = sceneController.getAUSKeyCredentialList();
        ObservableList credentialItems = FXCollections.observableArrayList(credentials);
        ausKeyCombo.setItems(credentialItems);
        
        // The poll is keyed on tax return 0 of the document, not on the header widgets.
        if (taxReturnXBRL != null) {
            Business business = taxReturnXBRL.getBusiness();
            if (business != null) {
                TaxReturn currentTaxReturn = business.getTaxReturn(0);
                if (currentTaxReturn != null) {
                    String status = currentTaxReturn.getTaxReturnStatus();
                    // Only the two in-progress statuses start a poll; completed or created returns
                    // skip it.
                    if (status != null && (status.equals("prelodge_in_progress") || status.equals("lodge_in_progress"))) {
                        
                        // send message to the screen to warn that the tax return is in progress and will reload
                        if (status.equals("prelodge_in_progress")) {
                            handleUpdate("Validation in progress this page will reload in 20 seconds");
                        }
                        else {
                            handleUpdate("Lodge in progress this page will reload in 20 seconds");
                        }
                        
                        // start a new thread sleep for 20 seconds then on the main thread poll for a 
                        // tax return status
                        new Thread(() -> {
                            // The background thread only sleeps; every model and UI step runs on
                            // the FX thread through Platform.runLater.
                            try {
                                // Twenty seconds, matching the message shown just above.
                                Thread.sleep(20 * 1000);
                                Platform.runLater(() -> {
                                    try {
                                        // Reads taxReturnXBRL as it stands after the wait, which a
                                        // later load may have replaced; a return no longer in
                                        // progress ends the poll.
                                        if (taxReturnXBRL != null) {
                                            Business recheckb = taxReturnXBRL.getBusiness();
                                            if (recheckb != null) {
                                                TaxReturn recheckt = recheckb.getTaxReturn(0);
                                                if (recheckt != null) {
                                                    String recheckstatus = recheckt.getTaxReturnStatus();
                                                    if (recheckstatus != null && (recheckstatus.equals("prelodge_in_progress") || recheckstatus.equals("lodge_in_progress"))) {
                                                        String taxReturnNumber = recheckt.getTaxReturnNumber();
                                                        String recheckType = recheckt.getTaxReturnType();
                                                        // Number and type must both be present; otherwise
                                                        // the in-progress return is left as is and no
                                                        // further poll starts.
                                                        if (taxReturnNumber != null && !taxReturnNumber.isEmpty() && recheckType != null && !recheckType.isEmpty()) {
                                                            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
                                                            // Reloads with index 0 and redisplays. If the server
                                                            // still reports in progress, that redisplay starts
                                                            // another 20-second wait, so polling repeats until
                                                            // the status changes.
                                                            loadTaxReturn(zalrotroAPI.getTaxReturn(taxReturnNumber), recheckType, 0);

                                                            displayTaxReturnE();

                                                            // did it complete if so display notification
                                                            if (taxReturnXBRL != null) {
                                                                Business recheckb2 = taxReturnXBRL.getBusiness();
                                                                if (recheckb2 != null) {
                                                                    TaxReturn recheckt2 = recheckb2.getTaxReturn(0);
                                                                    if (recheckt2 != null) {
                                                                        String recheckstatus2 = recheckt2.getTaxReturnStatus();
                                                                        // Completion is announced only for prelodge_complete
                                                                        // or lodge_complete; any other status after reload
                                                                        // shows nothing extra.
                                                                        if (recheckstatus2 != null && recheckstatus2.equals("prelodge_complete")) {
                                                                            handleSuccess("Validation successful, review warning messages (if any)");
                                                                        }
                                                                        else if (recheckstatus2 != null && recheckstatus2.equals("lodge_complete")) {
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
                                    catch (Exception e1) {
                                        // Reload failures are shown on the FX thread and end this
                                        // poll.
                                        handleError(e1);
                                    }
                                });
                            }
                            catch (Exception e) {
                                // An interrupted sleep is also handed to the FX thread, since
                                // handleError updates the UI.
                                Platform.runLater(() -> {
                                    handleError(e);
                                });
                            }
                        }).start();                         
                        
                        
                    }
                }
            }
        }
        
        // Forces the main save controls after whichever overload ran.
        mainformsavevbox.setManaged(true);
        mainformsavevbox.setVisible(true);
        schedulesavevbox.setManaged(false);
        schedulesavevbox.setVisible(false);
        
        // The business events panel returns to detail view without taking focus.
        businesseventitemsvbox.show_detail_no_focus();
   }

    /**
     * Saves the whole document, not just the visible schedule. It refuses a lodged return, parks
     * the form, copies header values into the return, resets status to created and stamps the time
     * before calling the API.
     */
    protected void saveTaxReturnE() throws Exception {
        // The API is required; a null one means no file is open.
        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();

        if (zalrotroAPI == null) {
            throw new Exception("Error, file not opened");
        }

        // The lodged check runs before parking, so a lodged return is neither parked nor saved.
        if (taxReturnXBRL != null) {
            Business b = taxReturnXBRL.getBusiness();
            if (b != null) {
                TaxReturn t = b.getTaxReturn(0);
                if (t != null) {
                    String status = t.getTaxReturnStatus();
                    if ((status != null) && (status.equals("lodge_complete"))){
                        throw new Exception("Error, tax return is lodged you cannot modify it");
                    }
                }
            }
        }

        // Parked first, so the visible form's edits are in the document sent.
        parkSchedule();

        taxReturn.setTaxReturnCertAlias(ausKeyCombo.getZalrotroElementValue());
        // Any earlier status, such as prelodge_complete, becomes created on save.
        taxReturn.setTaxReturnStatus("created");
        // Stamps the save time on the return.
        taxReturn.setTaxReturnDateTime();
        taxReturn.setYear(year.getZalrotroElementValue());
        taxReturn.setStartDate(startDate.getZalrotroElementValue());
        taxReturn.setEndDate(endDate.getZalrotroElementValue());

        // The returned document is checked but not loaded; the controller keeps the document it
        // sent, and only the number label takes the saved number.
        ZalrotroTrnXBRL resultXBRL = zalrotroAPI.saveTaxReturn(taxReturnXBRL);

        // Each level of the result is checked, so an empty reply raises the same error message
        // whichever level is missing.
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

        // On a first save this is where the new number comes from.
        String taxReturnNumber = resRet.getTaxReturnNumber();

        taxReturnNumberLabel.setText(taxReturnNumber);

        handleSuccess("Saved");
    }

    /**
     * FXML entry point; any failure from the save is shown through handleError.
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
     * Parks and copies the header as a save does, removes the visible schedule from the return,
     * saves through the API, then loads the result with index -1 and redisplays the main form.
     */
    @FXML
    public void deleteThisSchedule() {
        try {
            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();

            if (zalrotroAPI == null) {
                throw new Exception("Error, file not opened");
            }

            // A return must exist; the element checks follow.
            if (taxReturn == null) {
                throw new Exception("Error, tax return not yet created, cannot delete");
            }

            // Every display overload sets scheduleElement, so this is null only if no form has
            // been shown yet.
            if (scheduleElement == null) {
                throw new Exception("Error, schedule not yet created, cannot delete");
            }

            // A lodged return cannot lose schedules.
            if (taxReturnXBRL != null) {
                Business b = taxReturnXBRL.getBusiness();
                if (b != null) {
                    TaxReturn t = b.getTaxReturn(0);
                    if (t != null) {
                        String status = t.getTaxReturnStatus();
                        if ((status != null) && (status.equals("lodge_complete"))){
                            throw new Exception("Error, tax return is lodged you cannot delete it");
                        }
                    }
                }
            }

            // The visible form is parked into scheduleElement first; that element is removed just
            // below.
            parkSchedule();

            taxReturn.setTaxReturnCertAlias(ausKeyCombo.getZalrotroElementValue());
            taxReturn.setTaxReturnStatus("created");
            taxReturn.setTaxReturnDateTime();
            taxReturn.setYear(year.getZalrotroElementValue());
            taxReturn.setStartDate(startDate.getZalrotroElementValue());
            taxReturn.setEndDate(endDate.getZalrotroElementValue());

            // Removal is by the element reference in scheduleElement, which for repeatable
            // schedules selects the exact instance shown.
            taxReturn.deleteSchedule(scheduleElement);

            // Saved right away, so a schedule delete is persisted at once.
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

            // The label shows the number returned by the API.
            taxReturnNumberLabel.setText(taxReturnNumber);

            handleSuccess("Deleted");

            // Here, unlike in saveTaxReturnE, the result document replaces the controller's
            // document before the redisplay.
            loadTaxReturn(resultXBRL, taxReturnType, -1);
            displayTaxReturnE();

        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Deletes the stored return through the API. It needs a number, so a return never saved cannot
     * be deleted, and a lodged return is refused.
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

            // The number identifies the stored return to delete.
            String taxReturnNumber = taxReturn.getTaxReturnNumber();

            if ((taxReturnNumber == null) || (taxReturnNumber.isEmpty())) {
                throw new Exception("Error, tax return number not set, cannot delete");
            }

            // Read from the taxReturn field rather than from the document.
            String status = taxReturn.getTaxReturnStatus();
            if ((status != null) && (status.equals("lodge_complete"))) {
                throw new Exception("Error, tax return is lodged you cannot delete it");
            }

            // Navigation to the list happens only after the API delete returns normally.
            zalrotroAPI.deleteTaxReturn(taxReturnNumber);

            gotoTaxReturnList();
        } catch (Exception e) {
            handleError(e);
        }
        // The lock timeout restart runs whether or not the delete succeeded; its own failure is
        // ignored.
        if (sceneController != null) {
            try {
                sceneController.restartLockTimeout();                
            } catch (Exception e) {
                
            }
        }
    }

    /**
     * ErrorDisplay callback, routed to the controller's handleError.
     */
    @Override
    public void displayError(String error) {
        handleError(error);
    }

    /**
     * Shared body of prelodge, lodge and test. action "lodge" selects the lodge status and log
     * name; any other value is handled as prelodge. testOnly goes to the API unchanged.
     */
    public void prelodgeLodgeTaxReturn(String action, String initialMessage, boolean testOnly) {
        // Both buttons stay disabled until the finally block, or the early returns below, enable
        // them again.
        lodgeButton.disableProperty().set(true);
        prelodgeButton.disableProperty().set(true);

        // Status captured here is the one restored if the lodgement fails.
        String status = null;

        if (taxReturn != null) {
            status = taxReturn.getTaxReturnStatus();
        }

        // Early returns happen before the try, so the finally block does not run and the buttons
        // are enabled by hand.
        if ((status != null) && (status.equals("lodge_complete"))) {
            handleError("Error, the document has been lodged you cannot relodge it");

            lodgeButton.disableProperty().set(false);
            prelodgeButton.disableProperty().set(false);
            return;
        }

        // A second attempt is refused while either in-progress status is stored.
        if ((status != null) && (status.equals("prelodge_in_progress") || status.equals("lodge_in_progress"))) {
            handleError("Error, lodge or prelodge is in progress please wait");

            lodgeButton.disableProperty().set(false);
            prelodgeButton.disableProperty().set(false);
            return;
        }

        // The starting message goes through handleError, so it appears where errors appear.
        handleError(initialMessage);

        if (taxReturn != null) {
            // Earlier event messages are removed before the new attempt.
            taxReturn.removeEventMessages();
        }

        try {
            // The chosen credential id is read before the password field is blanked.
            String credentialId = ausKeyCombo.getZalrotroElementValue();
            // The password is read and the field blanked before any check that can fail, so every
            // attempt needs the password typed again.
            String password = this.password.getText();
            this.password.setText(null);

            // A fresh profile is fetched for the call; without one the lodgement stops.
            Profile p = sceneController.getFASIdentityProfile();

            if (p == null) {
                throw new Exception("Error, cannot load profile");
            }

            AgentDetails ad = p.getAgentDetails();

            // Invoice reference from the agent details; null when the profile has no agent
            // details.
            String agentLicenseFeeIdentifier = null;

            if (ad != null) {
                agentLicenseFeeIdentifier = ad.getAgentInvoiceReference();
            }

            // Logging is on only for the exact value "true"; the default "false" or any other
            // value clears both log file names.
            String log_sbr_lodgements = sceneController.getConfigValue("log_sbr_lodgements", "false");

            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();

            ZalrotroElement ge = scheduleElement;

            // Returns without a number log under "new". Example with logging on and number N1:
            // lodge writes TaxReturn_N1_lodge.log and TaxReturn_N1_sts.log, prelodge writes
            // TaxReturn_N1_prelodge.log.
            String identifier = "new";

            if (taxReturn != null) {
                identifier = taxReturn.getTaxReturnNumber();
                if ((identifier == null) || (identifier.isEmpty())) {
                    identifier = "new";
                }
            }

            // The sts log name is the same for both actions; only the second name depends on the
            // action.
            String stslogFileName =  "TaxReturn_" + identifier + "_sts.log";
            String logFileName = "TaxReturn_" + identifier + "_prelodge.log";

            if ((action != null) && (action.equals("lodge"))) {
                logFileName = "TaxReturn_" + identifier + "_lodge.log";
            }

            // Both names become null together, so either both log files are requested or neither.
            if ((log_sbr_lodgements == null) || (!log_sbr_lodgements.equals("true"))) {
                stslogFileName = null;
                logFileName = null;
            }

            // Pass back the modified version to prelodge without the events
            parkSchedule(false);

            // All status changes below are made on tax return 0 of the document that is sent.
            if (taxReturnXBRL != null) {
                Business b = taxReturnXBRL.getBusiness();
                if (b != null) {
                    TaxReturn t = b.getTaxReturn(0);
                    if (t != null) {
                        // ABN checks run only when the return has no agent ABN.
                        String agentABN = t.getAnyAgentIdentifiersAustralianBusinessNumberIdentifier();
                        if ((agentABN == null) || (agentABN.isEmpty())) {
                            String abn = t.getAnyIdentifiersAustralianBusinessNumberIdentifier();
                            if ((abn != null) && (!abn.isEmpty())) {
                                // The checksum test comes first, so a malformed ABN fails without
                                // any lookup.
                                if (!ZalrotroLabelABN.checkABN(abn)) {
                                    throw new Exception("Error, business ABN is invalid");
                                }
                                String signedABN = null;
                                boolean lookupCompleted = false;
                                // A lookup that throws is printed and counted as not done, so the
                                // lodgement continues; only a completed lookup can reject the ABN.
                                try {
                                    signedABN = sceneController.getSignedVerifiedABNString(abn);
                                    lookupCompleted = true;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // A completed lookup with a null or empty result is treated as an
                                // invalid ABN.
                                if (lookupCompleted) {
                                    if ((signedABN == null) || (signedABN.isEmpty())) {
                                        throw new Exception("Error, business ABN is invalid");
                                    }
                                    // The second colon-separated field must be "Active". Example:
                                    // "A:Active" passes, "A:Cancelled" fails, and a result without
                                    // a colon skips the test.
                                    String[] parts = signedABN.split(":");
                                    if ((parts != null) && (parts.length > 1)) {
                                        if (!parts[1].equals("Active")) {
                                            throw new Exception("Error, business ABN is not Active");
                                        }
                                    }
                                }
                            }
                        }

                        // Re-read after parking and the lookup; a lodged return stops here.
                        String checkStatusAgain = t.getTaxReturnStatus();
                        if ((checkStatusAgain != null) && (checkStatusAgain.equals("lodge_complete"))){
                            throw new Exception("Error, tax return is lodged you cannot modify it");
                        }
                        // The in-progress status for the action is written before the document
                        // goes to the API.
                        if ((action != null) && (action.equals("lodge"))) {
                            t.setTaxReturnStatus("lodge_in_progress");
                        } else {
                            t.setTaxReturnStatus("prelodge_in_progress");                            
                        }
                        // Time, cert alias, year and dates are refreshed from the screen, as a
                        // save would do.
                        t.setTaxReturnDateTime();
                        t.setTaxReturnCertAlias(ausKeyCombo.getZalrotroElementValue());
                        t.setYear(year.getZalrotroElementValue());
                        t.setStartDate(startDate.getZalrotroElementValue());
                        t.setEndDate(endDate.getZalrotroElementValue());
                    }
                }
            }

            // The document, action, credential, password, invoice reference, log names and
            // testOnly all go in one call.
            ZalrotroTrnXBRL resultXBRL = zalrotroAPI.lodgeTaxReturn(taxReturnXBRL, action, credentialId, password, agentLicenseFeeIdentifier, stslogFileName, logFileName, null, testOnly);

            // The result replaces the controller's document with the stored index;
            // displayTaxReturnE then starts the poll if the status is still in progress.
            loadTaxReturn(resultXBRL, taxReturnType, index);
            displayTaxReturnE();
        } catch (Exception e) {
            // The error is shown before the status rollback is attempted.
            handleError(e);

            try {

                // Rollback puts the status captured at the start back on tax return 0, unless it
                // is already lodge_complete; that case throws and is only printed, leaving the
                // status unchanged.
                if (taxReturnXBRL != null) {
                    Business b = taxReturnXBRL.getBusiness();
                    if (b != null) {
                        TaxReturn t = b.getTaxReturn(0);
                        if (t != null) {
                            String checkStatusAgain = t.getTaxReturnStatus();
                            if ((checkStatusAgain != null) && (checkStatusAgain.equals("lodge_complete"))){
                                throw new Exception("Error, tax return is lodged you cannot modify it");
                            }

                            // status can be null here when the return had none at the start.
                            t.setTaxReturnStatus(status);
                        }
                    }
                }
            } catch (Exception ee) {
                ee.printStackTrace();
            }

        } finally {
            // Runs after success and failure alike.
            lodgeButton.disableProperty().set(false);
            prelodgeButton.disableProperty().set(false);
        }
    }

    /**
     * Reloads from the API only when the return is in progress and has a number; any other state
     * is left as it is.
     */
    protected void checkReload() {
        try {

            if (taxReturn != null) {
                String status = taxReturn.getTaxReturnStatus();
                if ((status != null) && (status.equals("lodge_in_progress") || status.equals("prelodge_in_progress"))) {
                    String taxReturnNumber = taxReturn.getTaxReturnNumber();
                    if ((taxReturnNumber != null) && (!taxReturnNumber.isEmpty())) {
                        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();

                        // Uses the stored index, then redisplays, which restarts the poll when
                        // still in progress.
                        loadTaxReturn(zalrotroAPI.getTaxReturn(taxReturnNumber), taxReturnType, index);
                        displayTaxReturnE();
                    }
                }
            }

        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Prelodge validation: prelodge status, prelodge log name, testOnly false.
     */
    @FXML
    public void prelodgeTaxReturn() {
        prelodgeLodgeTaxReturn("prelodge", "Begin prelodge validation...", false);
        if (sceneController != null) {
            try {
                sceneController.restartLockTimeout();                
            } catch (Exception e) {
                
            }
        }
    }

    /**
     * Real lodgement; "lodge" is the one action value that switches the status and log name.
     */
    @FXML
    public void lodgeTaxReturn() {
        prelodgeLodgeTaxReturn("lodge", "Begin tax return lodge...", false);
        if (sceneController != null) {
            try {
                sceneController.restartLockTimeout();                
            } catch (Exception e) {
                
            }
        }
    }

    /**
     * Runs the prelodge action with testOnly true, so its status and log name are those of
     * prelodge.
     */
    @FXML
    public void testTaxReturn() {
        prelodgeLodgeTaxReturn("prelodge", "Begin tax return test...", true);
        if (sceneController != null) {
            try {
                sceneController.restartLockTimeout();                
            } catch (Exception e) {
                
            }
        }
    }

    /**
     * Variant types get fixed headings; other types use the description of the view in
     * zalrotroSchedule, which while a secondary schedule is shown can still be the previously
     * assigned view. With no view the heading is "Tax return".
     */
    @Override
    protected String getPdfHeading() {
        String type = taxReturnTypeLabel.getZalrotroElementValue();

        if ((type != null) && (type.equals("ptr0007_2019"))) {
            return "Partnership tax return 2019";
        } else if ((type != null) && (type.equals("trt0007_2019"))){
            return "Trust tax return 2019";
        } else if ((type != null) && (type.equals("smsf0011_2022"))){
            return "Self-managed superannuation fund annual return 2022";
        } else if (zalrotroSchedule != null) {
            return zalrotroSchedule.getZalrotroElementDescription();
        }

        return "Tax return";
    }

    /**
     * Same choice as getPdfHeading with spaces turned into underscores, e.g. "Trust tax return
     * 2019" becomes "Trust_tax_return_2019".
     */
    @Override
    protected String getPdfFileName() {
        String type = taxReturnTypeLabel.getZalrotroElementValue();

        if ((type != null) && (type.equals("ptr0007_2019"))) {
            return "Partnership tax return 2019".replace(" ", "_");
        } else if ((type != null) && (type.equals("trt0007_2019"))){
            return "Trust tax return 2019".replace(" ", "_");
        } else if ((type != null) && (type.equals("smsf0011_2022"))){
            return "Self-managed superannuation fund annual return 2022".replace(" ", "_");
        } else if (zalrotroSchedule != null) {
            String result = zalrotroSchedule.getZalrotroElementDescription();
            // An empty or null description falls through to "Tax_return".
            if ((result != null) && (!result.isEmpty())) {
                return result.replace(" ", "_");
            }
        }

        return "Tax_return";
    }

    /**
     * Receives search text from the event items panels registered in initialize and runs it in the
     * navigation bar.
     */
    @Override
    public void doSearch(String searchText) {
        navbar.setSearchText(searchText);
        navbar.searchForText();
    }
}
