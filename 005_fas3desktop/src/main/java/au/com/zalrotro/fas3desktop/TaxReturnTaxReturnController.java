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

    protected static Map<String,String> typeToElement;

    @FXML
    protected Hyperlink renewlink;

    @FXML
    protected Hyperlink checkpayment;

    @FXML
    protected Hyperlink downloadinvoice;

    protected String message;

    /**
     * The builder is created once and reused for every document built by buildZalrotroXBRL. Parser
     * configuration failures escape the constructor.
     */
    public TaxReturnTaxReturnController() throws Exception {
    	// init our xbrl builder
        docFactory = DocumentBuilderFactory.newInstance();
        docFactory.setNamespaceAware(true);
        docBuilder = docFactory.newDocumentBuilder();
    }

    @Override
    public void initialize() {
        super.initialize();
        // Editing the type, the status, the year or either date rebuilds the schedule through
        // updateSchedule.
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

        // Both event boxes report searches back to this controller as a SearchListener.
        businesseventitemsvbox.setSearchListener(this);
        
        overalleventitemsvbox.setSearchListener(this);
    }

    /**
     * Built lazily on first use and never cleared, so this method never returns null. The map has
     * no synchronisation. Keys are type codes with a year suffix and values are element names,
     * e.g. "smsf0011_2022" gives "smsf0011".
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

    protected static String getElementName(String type) {
        Map<String,String> tte = getTypeToElement();
        if (tte == null) {
            return type;
        }
        // A type missing from the map gives null here, not the type itself.
        return tte.get(type);
    }

    @FXML
    public void gotoBusinessMenu() {
        try {
            sceneController.displayPage("BusinessMenu.fxml",null);
        } catch (Exception e) {
            handleError(e);
        }
    }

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
        ZalrotroPane gp = getZalrotroPane();
        if (gp == null) {
            throw new Exception("Error, unable to build xbrl document, pane not set");
        }
        ZalrotroController gc = gp.getZalrotroController();
        if (gc == null) {
            throw new Exception("Error, unable to build xbrl document, controller not set");
        }
        Document resultDoc = docBuilder.newDocument();
        Element xbrlEl = resultDoc.createElementNS("http://www.zalrotro.com.au/","gx:zalrotro");
        resultDoc.appendChild(xbrlEl);
        Element businessEl = resultDoc.createElementNS("http://www.zalrotro.com.au/","gx:business");
        xbrlEl.appendChild(businessEl);
        gc.buildZalrotroXBRL(resultDoc,businessEl);
        return resultDoc;
    }

    /**
     * Maps the form held by taxReturn to its service namespace. The first non-null form in this
     * order wins, so the order must stay the same as in getAction. Returns null when no form is
     * set. taxReturn must not be null.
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
        // PTR0007 serves two years. Year "2019" maps to ptr/2019 and any other year maps to
        // ptr/2018. getYear must not return null here.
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
        // PTR0013 serves two years. Year "2025" maps to ptr/2025 and any other year maps to
        // ptr/2026.
        if (taxReturn.getPTR0013() != null) {
            String year = taxReturn.getYear();
            if (year.equals("2025")) {
                return "http://sbr.gov.au/ato/ptr/2025";
            } else {
                return "http://sbr.gov.au/ato/ptr/2026";
            }
        }
        // TRT0007 follows the PTR0007 rule: "2019" gives trt/2019 and any other year gives
        // trt/2018.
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
        // SMSF0011 serves two years. "2021" gives smsfar/2021 and any other year gives
        // smsfar/2022.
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
        // IEE and FTER are checked by count rather than null, so an empty list counts as absent.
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
     * Returns the action code for the same form that getService picks. The checks must follow the
     * same order so that service and action describe one form. The number is the form's own
     * number, e.g. CTR0017 gives Submit.017.00. Forms that serve two years, such as PTR0007, use
     * one action code for both years. Returns null when no form is set.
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

    protected void getBroadcastMessage() throws Exception {
        // The message is cleared first. If profileXBRL is null, nothing else runs: no thread
        // starts and the links stay unchanged.
        message = null;
        if (profileXBRL != null) {
            // The agent details are read here, on the calling thread, before the worker thread
            // starts. The worker only uses this local copy.
            AgentDetails agentDetails = profileXBRL.getAgentDetails();
            // Runs on a background thread so the broadcast and usage calls do not block the FX
            // thread. Every change to the links or the error display is posted through
            // Platform.runLater, because JavaFX nodes may only be touched on the FX thread.
            new Thread(() -> {
                try {
                    ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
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
                    // When an agent ABN is present, the agent path always uses the fixed IITR 2026
                    // service with Submit.013.00, whatever form this return holds. Both the
                    // broadcast and the usage check use that pair.
                    if (agentABN != null && !agentABN.isEmpty()) {
                        String service = "http://sbr.gov.au/ato/iitr/2026";
                        String actionCode = "Submit.013.00";
                        message = zalrotroAPI.getBroadcastMessage(tan,agentABN,abn,wpn,service,actionCode,null,-1);
                        if (message != null && !message.isEmpty()) {
                            // platform runlater
                            Platform.runLater(() ->
                                    handleError(message)
                            );
                        }
                        // check if license is valid - if not, show the payment link
                        //         "payable by tax agents"
                        ZalrotroResult zalrotroResult = sceneController.doUsageCheck(tan,agentABN,abn,null,service,actionCode,0,null,null);
                        String resultCode = null;
                        if (zalrotroResult != null) {
                            resultCode = zalrotroResult.getResultCode();
                        }
                        // Only a result code of exactly "OK" counts as licensed. A null result, a
                        // null code or any other code shows the agent fee link.
                        if (resultCode != null && resultCode.equals("OK")) {
                            Platform.runLater(() -> {
                                // Each link is also unmanaged when hidden, so it takes no layout
                                // space in its container.
                                renewlink.setManaged(false);
                                renewlink.setVisible(false);
                                downloadinvoice.setManaged(false);
                                downloadinvoice.setVisible(false);
                                checkpayment.setManaged(false);
                                checkpayment.setVisible(false);
                            });
                        } else {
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
                        // The business path fetches the broadcast with a fixed CTR 2026 service
                        // and Submit.017.00. The usage check below uses this return's own service
                        // and action instead.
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
                        // If no service or action can be derived from the return, the thread ends
                        // quietly and the three links stay as they were. The broadcast message
                        // above has still been shown.
                        if ((service == null || service.isEmpty())) {
                            return;
                        }
                        if ((action == null || action.isEmpty())) {
                            return;
                        }
                        ZalrotroResult zalrotroResult = sceneController.doUsageCheck(null,null,abn,null,service,action,0,null,null);
                        String resultCode = null;
                        if (zalrotroResult != null) {
                            resultCode = zalrotroResult.getResultCode();
                        }
                        // For a licensed business, only the invoice download link is shown. An
                        // unlicensed business gets the renew link with the business fee text
                        // instead.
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
                    // Any failure in the worker, including one from the usage check, is reported
                    // through handleError on the FX thread.
                    Platform.runLater(() ->
                            handleError(e)
                    );
                }
            }).start();
        }
    }

    @FXML
    protected void gotoAgentOrderForm() {
        try {
            sceneController.displayPage("AgentOrderForm.fxml",null);
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Re-runs the broadcast and licence check. A failure to restart the lock timeout is only
     * printed, so it does not hide the check's own error.
     */
    @FXML
    protected void checkTaxLicenseFee() {
        // check payment status from usage service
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
        // The flags (false,true) are the ones this invoice handler passes. The copy-URL handler
        // passes (true,false) and the plain pay handler passes (false,false).
        payTaxLicenseFee(false,true);
        try {
            sceneController.restartLockTimeout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @FXML
    protected void copyPayTaxLicenseFeeUrl() {
        payTaxLicenseFee(true,false);
        try {
            sceneController.restartLockTimeout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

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
     * Base name only; no extension is included here.
     */
    protected String getPdfInvoiceFileName() {
        return "fas_tax_license_fee_invoice";
    }
}
