/*
 * Edits one division of the business through a form whose ZalrotroController reads and writes
 * division XML. loadPage takes an optional divisionIdentifier parameter and fetches that division
 * through the API, and loadDivision pulls the division out of transaction 0 of its business.
 * displayPageE clears the form and loads the division into it, or leaves the form blank for a new
 * division. saveDivision builds a document from the form, saves it through the API and reloads the
 * returned result, while deleteDivision removes the division on a background thread. The division
 * and divisionIdentifier fields carry the state between these steps.
 */
package au.com.zalrotro.fas3desktop.hosted;

import au.com.zalrotro.fas3desktop.FAS3Desktop;
import au.com.zalrotro.fas3desktop.ZalrotroAPI;
import au.com.zalrotro.fas3desktop.ZalrotroFormController;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.Division;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroLabelText;
import au.com.zalrotro.widget.ZalrotroPane;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DivisionEditController extends ZalrotroFormController
{
    @FXML
    protected Hyperlink usersName;
    @FXML
    protected Hyperlink businessName;
    @FXML
    protected Label navBarDivisionName;

    private DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
    private DocumentBuilder docBuilder;

    @FXML
    private ZalrotroLabelText divisionName;

    protected Division division;
    protected String divisionIdentifier;
    protected ZalrotroTrnXBRL divisionXBRL;
    protected Business business;

    public DivisionEditController() throws Exception
    {
        super();
        // Set before the builder is created, because a DocumentBuilder takes its factory's
        // settings at the time it is made.
        this.docFactory.setNamespaceAware(true);
        this.docBuilder = this.docFactory.newDocumentBuilder();
    }

    @FXML
    public void gotoBusinessMenu()
    {
        try {
            sceneController.displayPage("BusinessMenu.fxml", null);
        } catch (Exception e) {
            handleError(e);
        }
    }

    @FXML
    public void gotoDivisionList()
    {
        try {
            sceneController.displayPage("DivisionList.fxml", null);
        } catch (Exception e) {
            handleError(e);
        }
    }

    @FXML
    public void gotoDivisionEdit()
    {
        try {
            // With no parameters the page reloads as a blank new division, since loadPage then
            // calls loadDivision with null.
            sceneController.displayPage("DivisionEdit.fxml", null);
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Wraps the form data as gx:zalrotro > gx:business > gx:transaction; saveDivision reads the
     * division back from transaction 0 of that business.
     */
    public Document buildZalrotroXBRL() throws Exception
    {
        // Both the pane and its controller must exist, because the controller writes the form
        // fields into the document.
        ZalrotroPane gp = getZalrotroPane();
        if (gp == null) {
            throw new Exception("Error, unable to build xbrl document, pane not set");
        }
        ZalrotroController gc = gp.getZalrotroController();
        if (gc == null) {
            throw new Exception("Error, unable to build xbrl document, controller not set");
        }

        Document resultDoc = docBuilder.newDocument();

        //root element
        Element xbrlEl = resultDoc.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
        resultDoc.appendChild(xbrlEl);

        //add business and transaction
        Element businessEl = resultDoc.createElementNS("http://www.zalrotro.com.au/", "gx:business");
        xbrlEl.appendChild(businessEl);
        Element transactionEl = resultDoc.createElementNS("http://www.zalrotro.com.au/", "gx:transaction");
        businessEl.appendChild(transactionEl);

        //get zalrotro controller to build the rest
        gc.buildZalrotroXBRL(resultDoc, transactionEl);
        return resultDoc;
    }

    @Override
    public void loadPage(FAS3Desktop.SceneController sceneController, Map<String, String> params) throws Exception
    {
        super.loadPage(sceneController, params);

        if (this.sceneController == null) {
            throw new Exception("Scene controller is required");
        }
        ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();
        this.business = zalrotroAPI.getBusiness();
        // Without a divisionIdentifier parameter the page is for a new division.
        this.divisionIdentifier = null;
        if (params != null) {
            this.divisionIdentifier = params.get("divisionIdentifier");
        }
        if (this.divisionIdentifier != null && (!this.divisionIdentifier.isEmpty())) {
            this.loadDivision(zalrotroAPI.getDivision(divisionIdentifier));
        } else {
            this.loadDivision(null);
        }
    }

    /**
     * Keeps the loaded XBRL and takes the division from transaction 0 of its business; division
     * stays null when that business or transaction is missing. A null argument also clears
     * divisionIdentifier; otherwise the identifier from the parameters stays until displayPageE
     * copies it from the division.
     */
    protected void loadDivision(ZalrotroTrnXBRL loadXBRL) throws Exception
    {
        this.divisionXBRL = loadXBRL;
        this.division = null;
        if (loadXBRL == null) {
            this.divisionIdentifier = null;
        } else {
            Business divisionBusiness = this.divisionXBRL.getBusiness();
            Transaction transaction = null;
            if (divisionBusiness != null) {
                transaction = divisionBusiness.getTransaction(0);
            }
            if (transaction != null) {
                division = transaction.getDivision();
            }
        }
    }

    @Override
    public void displayPageE() throws Exception
    {
        super.displayPageE();
        if (sceneController == null) {
            throw new Exception("Scene controller is required");
        }
        // The form is cleared before anything is loaded, so values from an earlier division or an
        // earlier save do not remain.
        ZalrotroController gc = null;
        ZalrotroPane gp = getZalrotroPane();
        if (gp != null) {
            gc = gp.getZalrotroController();
        }
        if (gc != null) {
            gc.clearZalrotroXBRL();
        }
        usersName.setText(sceneController.getFASIdentityFullName());

        if (this.business == null) {
            this.businessName.setText("Business master file info is missing");
        } else {
            this.businessName.setText(this.business.getBusinessPreferredName());
        }

        // For a new division the label says so; if a division was also loaded, its name replaces
        // this text further down.
        if (this.divisionIdentifier == null || this.divisionIdentifier.isEmpty()) {
            navBarDivisionName.setText("New division");
        }

        Document doc = null;
        if (this.division != null) {
            // The division is written into a fresh document whose root element is handed to the
            // form controller. divisionIdentifier is then taken from the division, so after a new
            // division is saved, later saves and deletes use the identifier the API returned.
            doc = docBuilder.newDocument();
            division.appendToElement(doc);
            this.divisionIdentifier = division.getDivisionIdentifier();
        }
        if (doc != null) {
            try {
                if (gc != null) {
                    gc.loadZalrotroXBRL(doc, doc.getDocumentElement());
                }
                navBarDivisionName.setText(this.division.getDivisionName());
            } catch (Exception e) {
                if (gc != null) {
                    gc.clearZalrotroXBRL();
                }
                throw e;
            }
        }
    }
    @FXML
    public void saveDivision()
    {
        try {
            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
            if (zalrotroAPI == null) {
                throw new Exception("Error, file not opened");
            }
            Document saveDoc = this.buildZalrotroXBRL();

            ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
            gx.loadDocumentElement(saveDoc, saveDoc.getDocumentElement());

            // When editing an existing division, its identifier is written onto the division in
            // transaction 0 of the built document; a new division is sent without an identifier
            // set here.
            if (divisionIdentifier != null && (!divisionIdentifier.isEmpty())) {
                Business xbrlBusiness = gx.getBusiness();
                if (xbrlBusiness != null) {
                    Transaction transaction = xbrlBusiness.getTransaction(0);
                    if (transaction != null) {
                        Division transactionDivision = transaction.getDivision();
                        transactionDivision.setDivisionIdentifier(divisionIdentifier);
                    }
                }
            }

            // The returned document is loaded and redisplayed, so the form, the label and
            // divisionIdentifier show what the API returned.
            ZalrotroTrnXBRL resultXBRL = zalrotroAPI.saveDivision(gx);

            if (resultXBRL == null) {
                throw new Exception("Error, saved but no result returned");
            }
            loadDivision(resultXBRL);
            displayPage();

            handleSuccess("Saved");
        } catch (Exception e) {
            handleError(e);
        }
    }
    @FXML
    public void deleteDivision()
    {
        // A new division has nothing to delete, so this stops with an error before any API call.
        handleUpdate("Deleting...");
        try {
            if (this.divisionIdentifier == null || this.divisionIdentifier.isEmpty()) {
                handleError("Error, there is no division to delete. This is a new division.");
                return;
            }
            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
            if (zalrotroAPI == null) {
                throw new Exception("Error, zalrotro api is null");
            }
            Set<String> identifiers = new HashSet<>();
            identifiers.add(this.divisionIdentifier);
            // The API call runs on a separate thread so the UI is not held while it runs. Its
            // outcome is passed back with Platform.runLater, because JavaFX controls may only be
            // changed on the application thread.
            new Thread(() -> {
                try {
                    zalrotroAPI.deleteSelectedDivisions(identifiers);
                    Platform.runLater(() -> handleSuccess("Deleted"));
                } catch (Exception e) {
                    Platform.runLater(() -> handleError(e));
                }
            }).start();
        } catch (Exception e) {
            handleError(e);
        }
    }
}
