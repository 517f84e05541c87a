/*
 * Runs the payroll-details page of one existing counterparty. loadPage takes the identifier from
 * the parameters and fetches the counterparty through ZalrotroAPI. It keeps one reference as
 * navbarCounterparty for the name in the nav bar, and passes the same data to loadCounterparty,
 * which sets the counterparty whose details fill the form. saveCounterparty and
 * deleteCounterpartyPayrollDetails send the change through the API and write the shown nav-bar
 * name into the returned counterparty. They then reload and redraw, so the identifier and nav-bar
 * counterparty stay those set by loadPage. The navigation handlers pass the identifier on to the
 * related counterparty pages.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.Counterparty;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroPane;

import java.util.HashMap;
import java.util.Map;

import javafx.fxml.FXML;
import javafx.scene.control.Hyperlink;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CounterpartyPayrollDetailsController extends ZalrotroFormController {

    @FXML
    private Hyperlink usersName;

    @FXML
    private Hyperlink businessName;

    @FXML
    private Hyperlink navBarCounterpartyName;
    
    /**
     * Made namespace-aware before the builder is created because a DocumentBuilder keeps the
     * factory settings in force when it is made; the builder is shared by buildZalrotroXBRL and
     * displayPageE.
     */
    private DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
    private DocumentBuilder docBuilder;

    /**
     * Set only by loadPage from its parameters; unlike on the edit page, loading or saving never
     * replaces it, and a null or empty value blocks the related-page links.
     */
    protected String counterpartyIdentifier;

    /**
     * The counterparty whose data fills the form; it is replaced each time loadCounterparty runs,
     * including after a save or delete.
     */
    protected Counterparty counterparty;

    /**
     * Set only in loadPage when an identifier is given, and read by displayPageE for the nav-bar
     * name. Because saves and deletes do not replace it, the name shown stays the one loaded when
     * the page was opened.
     */
    protected Counterparty navbarCounterparty;

    protected ZalrotroTrnXBRL counterpartyXBRL;

    protected Business business;

    public CounterpartyPayrollDetailsController() throws Exception {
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
    public void gotoCounterpartyList() {
        try {
            sceneController.displayPage("CounterpartyList.fxml", null);
        } catch (Exception e) {
            handleError(e);
        }
    }
    
    /**
     * With no identifier this opens the edit page blank for a new counterparty; otherwise it
     * reopens this counterparty by identifier.
     */
    @FXML
    public void gotoCounterpartyEdit() {
        try {
            if (counterpartyIdentifier == null || counterpartyIdentifier.isEmpty()) {
                sceneController.displayPage("CounterpartyEdit.fxml", null);
            } else {
                Map<String, String> params = new HashMap<String, String>();
                params.put("counterpartyIdentifier", counterpartyIdentifier);
                sceneController.displayPage("CounterpartyEdit.fxml", params);
            }
        } catch (Exception e) {
            handleError(e);
        }
    }
    
    @FXML
    public void gotoCounterpartySuperDetails() {
        try {
            // This and the TFND, leave and super-details links all refuse to navigate without an
            // identifier, since each target page is opened only with counterpartyIdentifier as its
            // parameter.
            if (counterpartyIdentifier == null || counterpartyIdentifier.isEmpty()) {
                throw new Exception("Error, no counterparty selected");
            }
            Map<String, String> params = new HashMap<String, String>();
            params.put("counterpartyIdentifier", counterpartyIdentifier);
            sceneController.displayPage("CounterpartySuperDetails.fxml", params);
        } catch (Exception e) {
            handleError(e);
        }
    }
    
    @FXML
    public void gotoCounterpartyTFNDList() {
        try {
            if (counterpartyIdentifier == null || counterpartyIdentifier.isEmpty()) {
                throw new Exception("Error, no counterparty selected");
            }
            Map<String, String> params = new HashMap<String, String>();
            params.put("counterpartyIdentifier", counterpartyIdentifier);
            sceneController.displayPage("CounterpartyTFNDList.fxml", params);
        } catch (Exception e) {
            handleError(e);
        }
    }
    
    @FXML
    public void gotoCounterpartyLeaveList() {
        try {
            if (counterpartyIdentifier == null || counterpartyIdentifier.isEmpty()) {
                throw new Exception("Error, no counterparty selected");
            }
            Map<String, String> params = new HashMap<String, String>();
            params.put("counterpartyIdentifier", counterpartyIdentifier);
            sceneController.displayPage("CounterpartyLeaveList.fxml", params);
        } catch (Exception e) {
            handleError(e);
        }
    }
    
    @FXML
    public void gotoCounterpartyTFND() {
        try {
            if (counterpartyIdentifier == null || counterpartyIdentifier.isEmpty()) {
                throw new Exception("Error, no counterparty selected");
            }
            Map<String, String> params = new HashMap<String, String>();
            params.put("counterpartyIdentifier", counterpartyIdentifier);
            sceneController.displayPage("CounterpartyTFND.fxml", params);
        } catch (Exception e) {
            handleError(e);
        }
    }
    
    /**
     * Builds the same zalrotro > business > transaction skeleton that loadCounterparty reads back,
     * and has the form controller fill in the transaction element.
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
        Element xbrlEl = resultDoc.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
        resultDoc.appendChild(xbrlEl);
        Element businessEl = resultDoc.createElementNS("http://www.zalrotro.com.au/", "gx:business");
        xbrlEl.appendChild(businessEl);
        Element transactionEl = resultDoc.createElementNS("http://www.zalrotro.com.au/", "gx:transaction");
        businessEl.appendChild(transactionEl);
        
        // The form controller writes the payroll fields under the transaction element, giving the
        // same zalrotro > business > transaction shape that loadCounterparty unpacks.
        gc.buildZalrotroXBRL(resultDoc, transactionEl);

        return resultDoc;
    }

    /**
     * Redraws from the fields set by loadPage, loadCounterparty, saveCounterparty and
     * deleteCounterpartyPayrollDetails; it fetches nothing from the API.
     */
    @Override
    public void displayPageE() throws Exception {
        super.displayPageE();
        
        usersName.setText(sceneController.getFASIdentityFullName());

        if (business == null) {
            businessName.setText("Business master file info is missing");
        } else {
            businessName.setText(business.getBusinessPreferredName());
        }

        ZalrotroController gc = null;
        ZalrotroPane gp = getZalrotroPane();
        if (gp != null) {
            gc = gp.getZalrotroController();
        }
        if (gc != null) {
            // Cleared first so values from an earlier load do not remain; with no counterparty the
            // form stays empty and the nav bar reads "New counterparty".
            gc.clearZalrotroXBRL();
        }
        Document counterpartydoc = null;
        if (counterparty != null) {
            counterpartydoc = docBuilder.newDocument();
            counterparty.appendToElement(counterpartydoc);
        }
        if (counterpartydoc == null) {
            navBarCounterpartyName.setText("New counterparty");
        } else {
            try {
                if (gc != null) {
                    gc.loadZalrotroXBRL(counterpartydoc, counterpartydoc.getDocumentElement());
                }
                // The name comes from navbarCounterparty, not from counterparty, so it stays the
                // legal name loaded at page entry even after the form data is replaced.
                navBarCounterpartyName.setText(navbarCounterparty.getCounterpartyLegalName());
            } catch (Exception e) {
                // A failed load clears the partly filled form before the exception is passed on.
                if (gc != null) {
                    gc.clearZalrotroXBRL();
                }
                throw (e);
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
        
        // Reset before reading the parameters so an identifier from an earlier load cannot carry
        // over.
        counterpartyIdentifier = null;

        if (params != null) {
            counterpartyIdentifier = params.get("counterpartyIdentifier");
        }
        
        if (counterpartyIdentifier != null && !counterpartyIdentifier.isEmpty() ) {
            // The counterparty is fetched once, and the same result feeds both the nav-bar
            // reference here and the form data through loadCounterparty.
            ZalrotroTrnXBRL loadXBRL = zalrotroAPI.getCounterparty(counterpartyIdentifier);
            Business pbusiness = null;
            if (loadXBRL != null) {
                pbusiness = loadXBRL.getBusiness();
            }
            Transaction transaction = null;
            if (pbusiness != null) {
                transaction = pbusiness.getTransaction(0);
            }
            navbarCounterparty = null;
            if (transaction != null) {
                navbarCounterparty = transaction.getCounterparty();
            }
            loadCounterparty(loadXBRL);
        } else {
            loadCounterparty(null);
        }
    }
    
    /**
     * Each step is null-guarded, so missing business, transaction 0 or counterparty leaves
     * counterparty null. Unlike on the edit page, counterpartyIdentifier is left as loadPage set
     * it.
     */
    protected void loadCounterparty(ZalrotroTrnXBRL loadXBRL) throws Exception {
        counterpartyXBRL = loadXBRL;
        
        Business pbusiness = null;
        if (counterpartyXBRL != null) {
            pbusiness = counterpartyXBRL.getBusiness();
        }
        Transaction transaction = null;
        if (pbusiness != null) {
            transaction = pbusiness.getTransaction(0);
        }
        counterparty = null;
        if (transaction != null) {
            counterparty = transaction.getCounterparty();
        }
    }
    
    /**
     * No legal-name check is made here; the form is built, given this page's identifier, saved,
     * and the returned data is reloaded and redrawn, with failures sent to handleError.
     */
    @FXML
    public void saveCounterparty() {
        try {
            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
            if (zalrotroAPI == null) {
                throw new Exception("Error, file not opened");
            }

            // Build a document from the form values
            Document saveDoc = buildZalrotroXBRL();
            
            ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
            gx.loadDocumentElement(saveDoc, saveDoc.getDocumentElement());
            // The identifier is set on the built counterparty whatever its value, tying the saved
            // payroll details to the counterparty this page was opened for.
            Business b = gx.getBusiness();
            if (b != null) {
                Transaction t = b.getTransaction(0);
                if (t != null) {
                    Counterparty c = t.getCounterparty();
                    c.setCounterpartyIdentifier(counterpartyIdentifier);
                }
            }
            
            // Save the document
            ZalrotroTrnXBRL resultCounterpartyXBRL = zalrotroAPI.saveCounterparty(gx);
            // A null result counts as a failed save and goes to handleError before any field
            // changes.
            if (resultCounterpartyXBRL == null) {
                throw new Exception("Error");
            }
            
            // The returned counterparty gets the legal name shown in the nav bar before it is
            // reloaded; this changes only the local copy, after the save call has been made.
            b = resultCounterpartyXBRL.getBusiness();
            if (b != null) {
                Transaction t = b.getTransaction(0);
                if (t != null) {
                    Counterparty c = t.getCounterparty();
                    c.setCounterpartyLegalName(navBarCounterpartyName.getText());
                }
            }
            
            // Reloading before redrawing makes displayPageE show the data as the API returned it
            // rather than the values typed into the form.
            loadCounterparty(resultCounterpartyXBRL);

            displayPageE();
            handleSuccess("Saved");
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Asks the API to remove the payroll details of the counterparty named by
     * counterpartyIdentifier. Like saveCounterparty, it copies the nav-bar name into the returned
     * counterparty, reloads that data and redraws, so the form then shows what remains after the
     * delete.
     */
    @FXML
    private void deleteCounterpartyPayrollDetails() {
        try {
            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
            if (zalrotroAPI == null) {
                throw new Exception("Error, file not opened");
            }
            
            ZalrotroTrnXBRL resultCounterpartyXBRL = zalrotroAPI.deleteCounterpartyPayrollDetails(counterpartyIdentifier);
            // A null result is reported as a failure, and the page keeps its current data.
            if (resultCounterpartyXBRL == null) {
                throw new Exception("Error");
            }
            
            Business b = resultCounterpartyXBRL.getBusiness();
            if (b != null) {
                Transaction t = b.getTransaction(0);
                if (t != null) {
                    Counterparty c = t.getCounterparty();
                    c.setCounterpartyLegalName(navBarCounterpartyName.getText());
                }
            }
            
            loadCounterparty(resultCounterpartyXBRL);

            displayPageE();
            handleSuccess("Deleted");
        } catch (Exception e) {
            handleError(e);
        }
    }

}
