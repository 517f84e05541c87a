/*
 * Runs the form for creating or editing one counterparty. loadPage reads the business and, when a
 * counterpartyIdentifier parameter is given, fetches that counterparty through ZalrotroAPI.
 * loadCounterparty then takes it from business > transaction 0 > counterparty. displayPageE fills
 * the header, loads the counterparty XML into the pane's ZalrotroController and decides which
 * payroll and super links to show. saveCounterparty turns the form back into the same XML shape,
 * saves it through the API, then runs loadCounterparty and displayPageE again on the result.
 * loadPage must therefore run before displayPageE, and the saved result replaces the fields that
 * loadPage set.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.Counterparty;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroLabelText;
import au.com.zalrotro.widget.ZalrotroPane;

import java.util.HashMap;
import java.util.Map;

import javafx.fxml.FXML;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Form controller for creating or editing one counterparty. The counterparty is read and saved
 * through the scene controller's ZalrotroAPI, and the pane's ZalrotroController holds the values shown
 * in the form.
 */
public class CounterpartyEditController extends ZalrotroFormController {

    @FXML
    private Hyperlink usersName;

    @FXML
    private Hyperlink businessName;

    @FXML
    private Label navBarCounterpartyName;
    
    /**
     * The factory is made namespace-aware before the builder is created, because a DocumentBuilder
     * takes the factory settings in force when it is made; the one builder then serves both
     * buildZalrotroXBRL and displayPageE.
     */
    private DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
    private DocumentBuilder docBuilder;

    @FXML
    private ZalrotroLabelText counterpartyLegalName;

    @FXML
    private Hyperlink payrollDetailsLink;

    @FXML
    private Label superFundSlash;

    @FXML
    private Hyperlink superFundLink;

    /**
     * A null or empty value means the counterparty has not been saved yet; it blocks the payroll
     * and super pages, and it stops saveCounterparty from stamping an identifier on the outgoing
     * data.
     */
    protected String counterpartyIdentifier;

    protected Business business;

    /**
     * Null for a new counterparty, or whenever the loaded data lacks a business, transaction 0 or
     * counterparty; displayPageE uses this null to show the "New counterparty" state.
     */
    protected Counterparty counterparty;

    protected ZalrotroTrnXBRL counterpartyXBRL;

    public CounterpartyEditController() throws Exception {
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
     * Passes no parameters, so the page opens as a blank form for a new counterparty rather than
     * reloading this one.
     */
    @FXML
    public void gotoCounterpartyEdit() {
        try {
            sceneController.displayPage("CounterpartyEdit.fxml", null);
        } catch (Exception e) {
            handleError(e);
        }
    }
    
    @FXML
    public void gotoPayrollDetailsEdit() {
        try {
            // The target page is opened with the identifier as its only parameter, so a
            // counterparty that has never been saved cannot be handed on.
            if (counterpartyIdentifier == null || counterpartyIdentifier.isEmpty()) {
                throw new Exception("Error, counterparty not saved cannot go to super fund edit page.");
            }

            Map<String, String> params = new HashMap<String, String>();
            params.put("counterpartyIdentifier", counterpartyIdentifier);
            sceneController.displayPage("CounterpartyPayrollDetails.fxml", params);
        } catch (Exception e) {
            handleError(e);
        }
    }
    
    @FXML
    public void gotoSuperProductDetailsEdit() {
        try {
            // Same guard as the payroll link: both detail pages are keyed by
            // counterpartyIdentifier.
            if (counterpartyIdentifier == null || counterpartyIdentifier.isEmpty()) {
                throw new Exception("Error, counterparty not saved cannot go to super fund edit page.");
            }

            Map<String, String> params = new HashMap<String, String>();
            params.put("counterpartyIdentifier", counterpartyIdentifier);
            sceneController.displayPage("SuperProductDetailsEdit.fxml", params);
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Wraps the form values in a zalrotro > business > transaction skeleton, the same shape that
     * loadCounterparty reads back through getBusiness().getTransaction(0). It throws when no pane
     * or form controller is attached, because there is then nothing to read the values from.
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
        
        // The pane's controller writes every form value as children of the transaction element, so
        // the caller gets a complete document ready for ZalrotroTrnXBRL.loadDocumentElement.
        gc.buildZalrotroXBRL(resultDoc, transactionEl);

        return resultDoc;
    }

    /**
     * Redraws the page from the fields set by loadPage or loadCounterparty; it reads no data from
     * the API itself.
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
            // The form is cleared first so that values from an earlier counterparty do not stay in
            // the fields; when counterparty is null the form is left empty for a new entry.
            gc.clearZalrotroXBRL();
        }
        Document counterpartydoc = null;
        if (counterparty != null) {
            // The counterparty is serialised into a fresh document whose root element is then
            // handed to the form controller to fill the fields.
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
                navBarCounterpartyName.setText(counterparty.getCounterpartyLegalName());
            } catch (Exception e) {
                // On a load failure the half-filled form is cleared again before the exception is
                // passed on, so no mix of old and new values is left on screen.
                if (gc != null) {
                    gc.clearZalrotroXBRL();
                }
                throw (e);
            }
        }

        boolean haspayroll = false;
        boolean hassuper = false;
        if (counterparty != null) {
            if (counterparty.getCounterpartyPayrollDetails() != null) {
                haspayroll = true;
            }
            if (counterparty.getSuperProductDetails() != null) {
                hassuper = true;
            }
        }
        // Worked cases: with neither set, all three controls show so the user can start either;
        // with payroll only, just the payroll link shows; with super only, the slash and the super
        // link show; with both, all three show.
        if (!haspayroll && !hassuper) {
            // Show both links while neither has been set up
            payrollDetailsLink.setManaged(true);
            payrollDetailsLink.setVisible(true);
            superFundSlash.setManaged(true);
            superFundSlash.setVisible(true);
            superFundLink.setManaged(true);
            superFundLink.setVisible(true);
        } else {
            payrollDetailsLink.setManaged(haspayroll);
            payrollDetailsLink.setVisible(haspayroll);
            superFundSlash.setManaged(hassuper);
            superFundSlash.setVisible(hassuper);
            superFundLink.setManaged(hassuper);
            superFundLink.setVisible(hassuper);
        }
        
    }

    /**
     * Throws when no scene controller is available, since the API that supplies both the business
     * and the counterparty is reached through it.
     */
    @Override
    public void loadPage(FAS3Desktop.SceneController sceneController, Map<String, String> params) throws Exception {
        super.loadPage(sceneController, params);
        
        if (this.sceneController == null) {
            throw new Exception("Scene controller is required");
        }
        
        ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();
        business = zalrotroAPI.getBusiness();
        
        // Reset before reading the parameters so that an identifier left over from an earlier page
        // load does not make a new-counterparty load fetch an old record.
        counterpartyIdentifier = null;

        if (params != null) {
            counterpartyIdentifier = params.get("counterpartyIdentifier");
        }
        
        if (counterpartyIdentifier != null && !counterpartyIdentifier.isEmpty() ) {
            ZalrotroTrnXBRL loadXBRL = zalrotroAPI.getCounterparty(counterpartyIdentifier);
            loadCounterparty(loadXBRL);
        } else {
            loadCounterparty(null);
        }
    }
    
    /**
     * Every step is null-guarded, so missing data at any level just leaves counterparty null.
     * counterpartyIdentifier is only overwritten when a counterparty is found; otherwise it keeps
     * its earlier value.
     */
    protected void loadCounterparty(ZalrotroTrnXBRL loadXBRL) throws Exception {
        counterpartyXBRL = loadXBRL;
        
        counterparty = null;
        Business pbusiness = null;
        if (counterpartyXBRL != null) {
            pbusiness = counterpartyXBRL.getBusiness();
        }
        Transaction transaction = null;
        if (pbusiness != null) {
            transaction = pbusiness.getTransaction(0);
        }
        if (transaction != null) {
            counterparty = transaction.getCounterparty();
        }
        if (counterparty != null) {
            // After the first save of a new counterparty, this takes the identifier from the
            // returned data, which turns on the detail links and makes later saves update that
            // record.
            counterpartyIdentifier = counterparty.getCounterpartyIdentifier();
        }
    }
    
    /**
     * Order: check the name, build the XML from the form, stamp the known identifier, save, reload
     * from the returned data, and redraw; any failure goes to handleError, so the page state
     * changes only after a successful save.
     */
    @FXML
    public void saveCounterparty() {
        try {
            // The check runs only when the legal-name control was injected from the FXML; without
            // it the save goes ahead unchecked.
            if (counterpartyLegalName != null) {
                // Check legal name requirements - if this control exists anyway
                String name = counterpartyLegalName.getZalrotroElementValue();
                if (name == null || name.isEmpty()) {
                   throw new Exception("Error, you need to enter a counterparty legal name");
                }
            }
            
            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
            if (zalrotroAPI == null) {
                throw new Exception("Error, file not opened");
            }

            // Build a document from the form values
            Document saveDoc = buildZalrotroXBRL();
            
            ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
            // The built document is parsed into the ZalrotroTrnXBRL model so the identifier can be
            // set on its counterparty and the API gets the type it takes.
            gx.loadDocumentElement(saveDoc, saveDoc.getDocumentElement());
            // The identifier is only stamped for a counterparty that was loaded or saved before;
            // for a new one the document goes out exactly as the form built it.
            if (counterpartyIdentifier != null && !counterpartyIdentifier.isEmpty()) {
                Business b = gx.getBusiness();
                if (b != null) {
                    Transaction t = b.getTransaction(0);
                    if (t != null) {
                        Counterparty c = t.getCounterparty();
                        c.setCounterpartyIdentifier(counterpartyIdentifier);
                    }
                }
            }
            
            // Save the document
            ZalrotroTrnXBRL resultCounterpartyXBRL = zalrotroAPI.saveCounterparty(gx);
            // A null result is treated as a failed save and goes to handleError, leaving the
            // fields unchanged.
            if (resultCounterpartyXBRL == null) {
                throw new Exception("Error");
            }
            
            loadCounterparty(resultCounterpartyXBRL);

            displayPageE();
            handleSuccess("Saved");
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Both PDF actions do nothing on this page.
     */
    @Override
    public void pdfCurrentPage() {
    }

    @Override
    public void pdfCurrentPageWithBlanks() {
    }

}
