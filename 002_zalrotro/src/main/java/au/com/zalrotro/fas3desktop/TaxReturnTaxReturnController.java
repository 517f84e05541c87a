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

    protected String abnInvalidCantLodgeMessage = null;

    protected static Map<String, String> typeToElement = null;

    protected String message;

    /**
     * One builder is kept per controller and reused for every new document it creates.
     */
    public TaxReturnTaxReturnController() throws Exception {
        docFactory = DocumentBuilderFactory.newInstance();
        docFactory.setNamespaceAware(true);
        docBuilder = docFactory.newDocumentBuilder();
    }

    /**
     * Any change to the type, status, year or either date calls updateSchedule. Both event lists
     * report searches back to this controller.
     */
    @Override
    public void initialize() {
        super.initialize();
        taxReturnTypeLabel.setSingleComboChangeListener(new ChangeListener<Pair<String, String>>() {
            @Override
            public void changed(ObservableValue<? extends Pair<String, String>> observable, Pair<String, String> oldValue, Pair<String, String> newValue) {
                updateSchedule();
            }
        });
        taxReturnStatus.setSingleComboChangeListener(new ChangeListener<Pair<String, String>>() {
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
        businesseventitemsvbox.setSearchListener(this);
        overalleventitemsvbox.setSearchListener(this);
    }


    /**
     * Lazily builds the static map from a versioned type key to its element name.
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
     * Returns null for a type with no entry, for example "ptr0007_2019" gives "ptr0007" but
     * "ctr0009" gives null.
     */
    protected static String getElementName(String type) {
        Map<String,String> tte = getTypeToElement();
        if (tte == null) return type;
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
     * Builds a gx:zalrotro root wrapping one gx:business element, which the pane's controller then
     * fills. Throws when the pane or its controller is not set.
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
        // root elements
        Element xbrlEl =
            resultDoc.createElementNS("http://www.vendor.example/", "gx:zalrotro");
        resultDoc.appendChild(xbrlEl);
        Element businessEl =
            resultDoc.createElementNS("http://www.vendor.example/", "gx:business");
        xbrlEl.appendChild(businessEl);

        gc.buildZalrotroXBRL(resultDoc, businessEl);

        return resultDoc;
    }

    protected void getBroadcastMessage() throws Exception {
        // Reset first so that a message from an earlier page is not kept when the profile, agent
        // details or API are missing.
        message = null;
        if (profileXBRL != null) {
            AgentDetails agentDetails = profileXBRL.getAgentDetails();
            String agentABN = null;
            if (agentDetails != null) {
                agentABN = agentDetails.getAgentABN();
                String tan = agentDetails.getAgentNumber();
                String abn = null;
                String wpn = null;
                if (business != null) {
                    abn = business.getBusinessABN();
                    BusinessMasterFile bmf = business.getBusinessMasterFile();
                    if (bmf != null) {
                        wpn = bmf.getBusinessWPN();
                    } 
                }
                // Service and action code are fixed here. abn and wpn stay null when there is no
                // business or no master file.
                String service = "http://sbr.gov.au/ato/iitr/2024";
                String actionCode = "Submit.011.00";
                ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
                if (zalrotroAPI != null) {
                    message = zalrotroAPI.getBroadcastMessage(tan, agentABN, abn, wpn, service, actionCode, null, -1);
                }
            }
        }
    }

    @Override
    public void loadPage(FAS3Desktop.SceneController sceneController, Map<String, String> params) throws Exception {
        super.loadPage(sceneController, params);
        if (this.sceneController == null) {
            throw new Exception("Scene controller is required");
        }
        ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();

        business = zalrotroAPI.getBusiness();
        if (business == null) {
            throw new Exception("Error, business is required");
        }
        String taxReturnType = params.get("taxReturnType");
        if (taxReturnType == null || taxReturnType.isEmpty()) {
            throw new Exception("Error, tax return type is required");
        }
        int index = -1;
        String indexString = params.get("index");
        // index stays -1 when the parameter is absent or is not an integer, because the parse
        // error is swallowed.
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
        // A missing or empty taxReturnNumber opens a new blank return instead of fetching one.
        if (taxReturnNumber != null && !taxReturnNumber.isEmpty()) {
            ZalrotroTrnXBRL taxReturnXBRL = zalrotroAPI.getTaxReturn(taxReturnNumber);
            loadTaxReturn(taxReturnXBRL, taxReturnType, index);
        } else {
            loadTaxReturn(null, taxReturnType, index);
        }

        profileXBRL = this.sceneController.getFASIdentityProfile();

        // A failed broadcast lookup is only printed, so the page still loads.
        try {
            getBroadcastMessage();
        } catch (Exception e) {
            //not critical
            e.printStackTrace();
        }
    }

    /**
     * A null taxReturnXBRL starts a new return with a business element. Only the first tax return
     * of the business is used. A type stored on that return wins over scheduleType, which is used
     * only when the stored type is null or empty.
     */
    protected void loadTaxReturn(ZalrotroTrnXBRL taxReturnXBRL, String scheduleType, int index) throws Exception {
        if (taxReturnXBRL == null) {
            taxReturnXBRL = new ZalrotroTrnXBRL();
            taxReturnXBRL.initBusiness();
        }
        // This throw comes before any field is changed, so the previous taxReturnXBRL and index
        // are kept when it fires.
        Business b = taxReturnXBRL.getBusiness();
        if (b == null) {
            throw new Exception("Error, tax return data incorrect, no business element"); 
        }
        taxReturnType = scheduleType;
        taxReturn = b.getTaxReturn(0);
        if (taxReturn == null) {
            // A new blank return gets scheduleType and the default year and period, so the header
            // shows them instead of empty fields.
            taxReturn = b.addBlankTaxReturn();
            taxReturn.setTaxReturnType(scheduleType);
            taxReturn.setYear(taxReturn.getDefaultYear());
            taxReturn.setStartDate(taxReturn.getDefaultStartDate());
            taxReturn.setEndDate(taxReturn.getDefaultEndDate());
        } else {
            taxReturnType = taxReturn.getTaxReturnType();
            if (taxReturnType == null || taxReturnType.isEmpty()) {
                taxReturnType = scheduleType;
                taxReturn.setTaxReturnType(scheduleType);
            }
        }
        this.taxReturnXBRL = taxReturnXBRL;
        this.index = index;
    }

    /**
     * The literal fallbacks apply only when there is no tax return. With a return, an empty year,
     * start or end date falls back to the return's defaults, while number, status, alias and
     * date-time may stay null.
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
        if (taxReturn != null) {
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

        // Lodging is disabled only for status lodge_complete, so every other status, including
        // null, re-enables the button.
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
            throw new Exception("Scene controller is required");
        }
        ZalrotroController gc = null;
        ZalrotroPane gp = getZalrotroPane();
        if (gp != null) {
            gc = gp.getZalrotroController();
        }
        // Clears the pane controller's XBRL before the return is shown again.
        if (gc != null) {
            gc.clearZalrotroXBRL();
        }
        usersName.setText(sceneController.getFASIdentityFullName());
        // With no business the link shows a notice instead of a name.
        if (business == null) {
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
     * scheduleElement must be set before this runs, since both the event copy and the overwrite
     * use it without a null check.
     */
    protected void parkSchedule(boolean includeEvents) throws Exception {
        handleSuccess(null);
        if (taxReturnXBRL != null) {
            Business b = taxReturnXBRL.getBusiness();
            if (b != null) {
                TaxReturn t = b.getTaxReturn(0);
                if (t != null) {
                    String status = t.getTaxReturnStatus();
                    // A return already marked lodge_complete is left untouched, so parking never
                    // changes lodged data.
                    if (status != null && status.equals("lodge_complete")) {
                        // lodged already, don't park
                        return;
                    }
                }
            }
        }
        boolean hasevent = false;
        Document eidoc = docBuilder.newDocument();
        if (includeEvents) {
            // Event items are copied into a separate document before the full overwrite below and
            // merged back after it, so this copy must stay ahead of
            // loadDocumentElementOverwriteFull. The xmlns:gx declaration is set by hand so the
            // root carries its prefix binding.
            Element schedEl = eidoc.createElementNS("http://www.vendor.example/", "gx:" + scheduleElement.getZalrotroElementName());
            schedEl.setAttributeNS("http://www.w3.org/2000/xmlns/","xmlns:gx", "http://www.vendor.example/");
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
        // Reloads the saved events only when at least one OverallEventItems or BusinessEventItems
        // entry was copied, so a schedule without events gets the overwrite alone.
        if (includeEvents && hasevent) {
            scheduleElement.loadDocumentElement(eidoc, eidoc.getDocumentElement());
        }
    }

}
