/*
 * Shows and edits the master file of the business loaded from the open Zalrotro API file. loadPage
 * fetches that business and stores it through loadBusiness. displayPageE clears the form,
 * serialises the master file into a new DOM document and loads it into the pane's controller.
 * Saving validates the form, rebuilds a document from the fields, converts it to a ZalrotroTrnXBRL
 * and sends it to the API, then reloads and redisplays the returned result. Identifier
 * regeneration changes only form or in-memory values until the page is saved.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroLabelAbstractPane;
import au.com.zalrotro.widget.ZalrotroLabelDate;
import au.com.zalrotro.widget.ZalrotroLabelText;
import au.com.zalrotro.widget.ZalrotroPane;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Map;
import java.util.UUID;

import javafx.fxml.FXML;
import javafx.scene.control.Hyperlink;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Shows and edits the master file of the business whose file is currently open. Saving sends the
 * form back through the Zalrotro API.
 */
public class BusinessMasterFileController extends ZalrotroFormController {

    @FXML
    protected Hyperlink usersName;

    @FXML
    protected Hyperlink businessName;

    /**
     * Set only through loadBusiness; while it is null, displayPageE throws and savePdfInvoice
     * reports an error.
     */
    protected ZalrotroTrnXBRL businessXBRL;

    /**
     * Made namespace aware in the constructor because buildZalrotroXBRL creates its elements with
     * createElementNS.
     */
    protected DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
    protected DocumentBuilder docBuilder;

    @FXML
    protected ZalrotroLabelText SoftwareInformationBusinessManagementSystemId;

    @FXML
    protected ZalrotroLabelDate ledgerStartDate;

    @FXML
    protected ZalrotroLabelDate ledgerEndDate;

    @FXML
    private ZalrotroLabelAbstractPane businessIdentifier_label;

    /**
     * A failure to create the document builder propagates, so the controller is not constructed.
     */
    public BusinessMasterFileController() throws Exception {
        super();
        docFactory.setNamespaceAware(true);
        docBuilder = docFactory.newDocumentBuilder();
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
    public void gotoBusinessMasterFile() {
        try {
            sceneController.displayPage("BusinessMasterFile.fxml", null);
        } catch (Exception e) {
            handleError(e);
        }
    }

    @FXML
    public void gotoBusinessMessageList() {
        try {
            sceneController.displayPage("BusinessMessageList.fxml", null);
        } catch (Exception e) {
            handleError(e);
        }
    }

    @FXML
    protected void gotoDocumentLayout() {
        try {
            sceneController.displayPage("DocumentLayout.fxml", null);
        } catch (Exception e) {
            handleError(e);
        }
    }

    @FXML
    private void gotoBusinessMasterFileRollover() {
        try {
            sceneController.displayPage("BusinessMasterFileRollover.fxml", null);
        } catch (Exception e) {
            handleError(e);
        }
    }

    @FXML
    public void gotoLicenseRenewal() {
        try {
            sceneController.displayPage("LicenseRenewal.fxml", null);
        } catch (Exception e) {
            handleError(e);
        }
    }

    @FXML
    public void gotoPrintInvoice() {
        try {
            sceneController.displayPage("PrintInvoice.fxml", null);
        } catch (Exception e) {
            handleError(e);
        }
    }

    protected String getPdfInvoiceFileName() {
        return "fas_license_fee_invoice";
    }

    /**
     * Fetches the invoice for the master file's invoice reference and copies it into the file that
     * writeOpenPdfFile creates, in 1 KB chunks. It then opens the file with the desktop. A missing
     * business, master file or API ends in handleError.
     */
    @FXML
    public void savePdfInvoice() {
        try {
            if (businessXBRL == null) throw new Exception("Business is required");
            BusinessMasterFile bmf = businessXBRL.getBusinessMasterFile();
            if (bmf == null) throw new Exception("Business master file is required");
            String invoiceReference = bmf.getBusinessInvoiceReference();
            File file = sceneController.writeOpenPdfFile(getPdfInvoiceFileName());
            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
            if (zalrotroAPI == null) throw new Exception("Error Zalrotro API is required");
            InputStream is = zalrotroAPI.getBusinessInvoice(invoiceReference);
            FileOutputStream fos = new FileOutputStream(file);
            int readlen;
            byte[] bytes = new byte[1024];
            // The loop stops once read returns -1 at the end of the stream, or if it returns 0.
            while ((readlen = is.read(bytes, 0, bytes.length)) > 0) {
                fos.write(bytes, 0, readlen);
            }
            fos.flush();
            fos.close();
            sceneController.desktopOpen(file);
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Builds a gx:zalrotro root holding a single gx:business element. The form controller fills that
     * business element from the current field values.
     */
    public Document buildZalrotroXBRL() throws Exception {
        final ZalrotroPane gp = this.getZalrotroPane();
        if (gp == null) throw new Exception("Error, unable to build xbrl document, pane not set");
        final ZalrotroController gc = gp.getZalrotroController();
        if (gc == null) throw new Exception("Error, unable to build xbrl document, controller not set");
        // Both elements use the same namespace URI with the gx prefix, and only the business
        // element is handed to the form controller for filling.
        Document resultDoc = docBuilder.newDocument();
        Element xbrlEl = resultDoc.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
        resultDoc.appendChild(xbrlEl);
        Element businessEl = resultDoc.createElementNS("http://www.zalrotro.com.au/", "gx:business");
        xbrlEl.appendChild(businessEl);
        gc.buildZalrotroXBRL(resultDoc, businessEl);
        return resultDoc;
    }

    /**
     * The form is cleared before any check, so an earlier business's values never remain on
     * screen. A missing businessXBRL sets the title and throws. A missing business or master file
     * returns, leaving the form blank. Nothing beyond the user name is shown when no pane is set.
     */
    @Override
    public void displayPageE() throws Exception {
        super.displayPageE();

        usersName.setText(sceneController.getFASIdentityFullName());

        ZalrotroController gc = null;
        final ZalrotroPane gp = this.getZalrotroPane();
        if (gp != null) {
            gc = gp.getZalrotroController();
            if (gc != null) gc.clearZalrotroXBRL();
            if (businessXBRL == null) {
                businessName.setText("Business master file info is missing");
                throw new Exception("Error, business master file info is missing");
            }
            Business business = businessXBRL.getBusiness();
            if (business == null) return;
            BusinessMasterFile bmf = business.getBusinessMasterFile();
            if (bmf == null) return;

            businessName.setText(bmf.getBusinessPreferredName());

            // A new document is built on each display; the master file writes itself into it, and
            // the form controller loads from that document's root element.
            Document doc = docBuilder.newDocument();
            bmf.appendToElement(doc);
            if (gc != null) gc.loadZalrotroXBRL(doc, doc.getDocumentElement());
        }
    }

    /**
     * The business comes from the scene controller's current API, and loadBusiness makes the page
     * load fail when no business is returned.
     */
    @Override
    public void loadPage(FAS3Desktop.SceneController sceneController, Map<String, String> params) throws Exception {
        super.loadPage(sceneController, params);

        if (this.sceneController == null) {
            throw new Exception("Scene controller is required");
        }

        ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();

        this.loadBusiness(zalrotroAPI.getZalrotroTrnXBRLBusiness());
    }

    /**
     * The value is stored before the null check, so a null result also clears any previously
     * loaded business.
     */
    protected void loadBusiness(ZalrotroTrnXBRL businessXBRL) throws Exception {
        this.businessXBRL = businessXBRL;
        if (businessXBRL == null) throw new Exception("Error, business master file info is missing");
    }

    // throws exception if empty
    protected void validate_required(ZalrotroLabelText labelText)  throws Exception {
        String value = labelText.getZalrotroElementValue();
        if ((value != null) && (!value.isEmpty())) {
            labelText.setErrorDisplay(null);
            return;
        }
        labelText.setErrorDisplay("error");
        throw new Exception("Error, '" + labelText.getZalrotroElementDescription() + "', is required.");   
    }

    /**
     * Currently only the business management system ID must be filled; a failure stops the save
     * before any document is built.
     */
    protected void validate()  throws Exception {
        // check for required fields completed

        validate_required(SoftwareInformationBusinessManagementSystemId);
    
    }

    /**
     * Validation runs first so an incomplete form never reaches the API. The saved form is then
     * read back into a ZalrotroTrnXBRL before it is sent.
     */
    @FXML
    protected void saveBusinessMasterFileE() throws Exception {
        // check all details completed and correct

        validate();
        
        // save details

        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
        if (zalrotroAPI == null) throw new Exception("Error, file not opened");

        Document saveDoc = buildZalrotroXBRL();
        ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
        gx.loadDocumentElement(saveDoc, saveDoc.getDocumentElement());

        // The business returned by the API, not the one sent, becomes the loaded business, so the
        // redisplay shows the stored values; the success message appears only if that redisplay
        // succeeds.
        ZalrotroTrnXBRL resultXBRL = zalrotroAPI.saveBusiness(gx);
        if (resultXBRL == null) throw new Exception("Error, saved but no result returned");

        loadBusiness(resultXBRL);
        displayPageE();

        handleSuccess("Saved");
    }

    /**
     * Routes any validation, build, API or redisplay failure in the save to handleError.
     */
    @FXML
    public void saveBusinessMasterFile() {
        try {
            saveBusinessMasterFileE();
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Assigns a new UUID identifier to the in-memory master file and shows it in the form; it
     * reaches the API only when the page is saved.
     */
    @FXML
    protected void regenerateBusinessIdentifier() {
        try {
            businessIdentifier_label.getZalrotroElementValue();
            BusinessMasterFile bmf = businessXBRL.getBusinessMasterFile();
            if (bmf == null) throw new Exception("Could not save no business masterfile loaded.");
            bmf.assignNewUUIDToBusinessIdentifier();
            String newID = bmf.getBusinessIdentifier();
            businessIdentifier_label.setZalrotroElementValue(newID);
            handleSuccess("New file identifier generated. You still need to save this page for it to take effect");
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Puts a random UUID string into the field only; it reaches the API only when the page is
     * saved, because saving rebuilds the document from field values.
     */
    @FXML
    protected void regenerateBMSIdentifier() {
        try {
            UUID uuid = UUID.randomUUID();
            String uuidString = uuid.toString();
            SoftwareInformationBusinessManagementSystemId.setZalrotroElementValue(uuidString);
            handleSuccess("New business management system ID generated. You still need to save this page for it to take effect");
        } catch (Exception e) {
            handleError(e);
        }
    }

}
