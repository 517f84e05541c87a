/*
 * Loads, shows and saves one counterparty TPAR record in a JavaFX form. loadPage fetches the
 * business and calls loadZalrotroTrnXBRL, which reads the tparNumber and counterpartyTPARNumber
 * parameters and fetches the record from the API. displayPageE then turns that record into a DOM
 * document and hands it to the embedded pane controller. So loadPage must run before displayPageE,
 * because display needs the identifier and record that load sets. Saving reverses the path: the
 * form is written to an XBRL document, tagged with the loaded identifiers, checked against the
 * TPAR's lodgement status on a background thread, then saved and redisplayed on the FX thread.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.CounterpartyTPAR;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroPane;

import java.util.HashMap;
import java.util.Map;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Hyperlink;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
* CounterpartyTPAREditController
* Contacts the server
*/
public class CounterpartyTPAREditController extends ZalrotroFormController {
    @FXML protected Hyperlink usersName;
    @FXML protected Hyperlink businessName;
    private DocumentBuilder dBuilder;
    protected Business business;
    /**
     * Shared by every document this controller creates; the constructor turns on namespace
     * awareness before the builder is made.
     */
    protected DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
    protected DocumentBuilder docBuilder;
    /**
     * Set only by loadZalrotroTrnXBRL from the page parameters, then read by navigation, display
     * and save.
     */
    protected String counterpartyTPARNumber;
    protected String tparNumber;
    /**
     * The last record received from the server; replaced by loadZalrotroTrnXBRL and by the save
     * thread's result.
     */
    protected ZalrotroTrnXBRL zalrotroTrnXBRL;

    /**
     * Namespace awareness is set before newDocumentBuilder because a builder takes the factory's
     * settings when it is created; the gx:-prefixed elements built later depend on it.
     */
    public CounterpartyTPAREditController() throws Exception {
        docFactory.setNamespaceAware(true);
        docBuilder = docFactory.newDocumentBuilder();
    }
    
    /* event handlers */
    @FXML public void gotoBusinessMenu() {
        try {
            sceneController.displayPage("BusinessMenu.fxml", null);
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * The TPAR number sent on is read from the loaded record, not from the tparNumber parameter.
     * Any missing link throws, and so does a null zalrotroTrnXBRL at getBusiness; the catch shows
     * all of these through handleError.
     */
    @FXML public void gotoTPARList() {
        try {
            Business b = zalrotroTrnXBRL.getBusiness();
            if (b == null)
                throw new Exception("TPAR identifier not set");
            Transaction loadedCscTransaction = b.getCounterpartyTPARTransaction(counterpartyTPARNumber);
            if (loadedCscTransaction == null)
                throw new Exception("TPAR identifier not set");
            String sci = loadedCscTransaction.getTPARNumber();
            if (sci == null || sci.isEmpty())
                throw new Exception("TPAR identifier not set");
            Map<String, String> params = new HashMap<>();
            params.put("tparNumber", sci);
            params.put("counterpartyTPARNumber", this.counterpartyTPARNumber);
            sceneController.displayPage("TPARList.fxml", params);
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Same lookup chain and parameters as gotoTPARList, but it opens CounterpartyTPARList.fxml.
     */
    @FXML private void gotoCounterpartyTPARList() {
        try {
            Business b = zalrotroTrnXBRL.getBusiness();
            if (b == null)
                throw new Exception("TPAR identifier not set");
            Transaction loadedCscTransaction = b.getCounterpartyTPARTransaction(counterpartyTPARNumber);
            if (loadedCscTransaction == null)
                throw new Exception("TPAR identifier not set");
            String sci = loadedCscTransaction.getTPARNumber();
            if (sci == null || sci.isEmpty())
                throw new Exception("TPAR identifier not set");
            Map<String, String> params = new HashMap<>();
            params.put("tparNumber", sci);
            params.put("counterpartyTPARNumber", counterpartyTPARNumber);
            sceneController.displayPage("CounterpartyTPARList.fxml", params);
        } catch (Exception e) {
            handleError(e);
        }
    }    

    /**
     * After the scene controller has configured us
     */
    public void displayPageE() throws Exception {
        // The superclass step runs first; the checks below only cover what this page needs on top
        // of it.
        super.displayPageE();
        if (sceneController == null)
            throw new Exception("Scene controller is required");
        usersName.setText(sceneController.getFASIdentityFullName());
        // business comes from loadPage; a null value gives a warning heading instead of failing
        // the page.
        if (this.business == null)
            businessName.setText("Business master file info is missing");
        else
            businessName.setText(this.business.getBusinessPreferredName());   
        // The heading is filled before this check, so the user and business names still show when
        // no parameters were passed.
        if (params == null)
            throw new Exception("Error, no counterparty super contribution selected");
        displayZalrotroTrnXBRL();
    }
    
    /**
     * Load the counterparty TPAR finding using the data passed by controller.
     * This is called when each counterparty TPAR detail page is loaded.
     */
    protected void loadZalrotroTrnXBRL() {
        // Any missing parameter sets zalrotroTrnXBRL to null, so displayZalrotroTrnXBRL reports "No
        // data" instead of showing an earlier record.
        if (this.params == null) {
            zalrotroTrnXBRL = null;
            return;        
        }
        this.counterpartyTPARNumber = this.params.get("counterpartyTPARNumber");
        if (this.counterpartyTPARNumber == null || this.counterpartyTPARNumber.isEmpty()) {
            zalrotroTrnXBRL = null;
            return;
        }        
        this.tparNumber = this.params.get("tparNumber");
        if (this.tparNumber == null || this.tparNumber.isEmpty()) {
            zalrotroTrnXBRL = null;
            return;
        }
        // loadPage checks sceneController for null before calling this method.
        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
        try {
            zalrotroTrnXBRL = zalrotroAPI.getCounterpartyTPAR(this.tparNumber, this.counterpartyTPARNumber);
        } catch (Exception e) {
            // On failure the error is only printed and zalrotroTrnXBRL keeps whatever value it had
            // before.
            e.printStackTrace();
        }
    }
    
    /**
     * Read in and display the XBRL document parts
     * @throws java.lang.Exception
     */
    protected void displayZalrotroTrnXBRL() throws Exception {
        ZalrotroController gc = null;
        ZalrotroPane gp = getZalrotroPane();
        if (gp != null)
            gc = gp.getZalrotroController();
        if (gc == null)
            throw new Exception("No controller");            
        
        // The pane is cleared before any check, so a later "No data" error leaves an empty form
        // rather than an earlier record.
        gc.clearZalrotroXBRL();
        
        //check if there is a selected counterparty TPAR finding
        if (this.counterpartyTPARNumber == null || this.counterpartyTPARNumber.isEmpty())
            throw new Exception("No data, identifier not set");            
        
        if (zalrotroTrnXBRL == null) 
            throw new Exception("No data");
        Business b = zalrotroTrnXBRL.getBusiness();
        if (b == null) 
            throw new Exception("No data");
        // The counterparty transaction is found by counterpartyTPARNumber inside the returned
        // business; a record for another number gives "No data".
        Transaction csct = b.getCounterpartyTPARTransaction(this.counterpartyTPARNumber);
        if (csct == null)
            throw new Exception("No data");
        CounterpartyTPAR csc = csct.getCounterpartyTPAR();
        if (csc == null) 
            throw new Exception("No data");
        // A fresh document is built on each display; appendToElement writes the record into it,
        // and its document element becomes the root the pane controller reads.
        Document doc = docBuilder.newDocument();
        csc.appendToElement(doc);
        gc.loadZalrotroXBRL(doc, doc.getDocumentElement());
    }
    
    /**
     * Prepare and arrange data before controller is displayed
     * @param sceneController
     * @param params
     * @throws java.lang.Exception
     */
    public void loadPage(FAS3Desktop.SceneController sceneController, Map<String, String> params) throws Exception {
        // The null check reads the field after super.loadPage, so it covers whatever the
        // superclass stored.
        super.loadPage(sceneController, params);
        if (this.sceneController == null)
            throw new Exception("Scene controller is required");
        
        ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();
        // Fetched on every page load and used only for the heading in displayPageE.
        business = zalrotroAPI.getBusiness();
        loadZalrotroTrnXBRL();        
    }
        
    public Document buildZalrotroXBRL() throws Exception {
        //Get the form contents from the controller and convert them to XBRL
        ZalrotroPane gp = getZalrotroPane();
        if (gp == null)
            throw new Exception("Error, unable to build xbrl document, pane not set");
        ZalrotroController gc = gp.getZalrotroController();
        if (gc == null)
            throw new Exception("Error, unable to build xbrl document, controller not set");
        // Root elements
        Document resultDoc = docBuilder.newDocument();
        // Every element in the skeleton uses this namespace URI with the gx prefix, which the
        // namespace-aware builder keeps.
        Element xbrlEl = resultDoc.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
        resultDoc.appendChild(xbrlEl);
        //create the business element
        Element businessEl = resultDoc.createElementNS("http://www.zalrotro.com.au/", "gx:business");
        xbrlEl.appendChild(businessEl);
        Element transactionEl = resultDoc.createElementNS("http://www.zalrotro.com.au/", "gx:transaction");
        businessEl.appendChild(transactionEl);
        // The skeleton is zalrotro > business > transaction > transactionLine. The form controller
        // writes its fields under transactionLine.
        Element transactionLineEl = resultDoc.createElementNS("http://www.zalrotro.com.au/", "gx:transactionLine");
        transactionEl.appendChild(transactionLineEl);
        // The pane controller fills in the fields; this method only supplies the wrapping
        // elements.
        gc.buildZalrotroXBRL(resultDoc, transactionLineEl);
        return resultDoc;
    }   
    
    /**
    * Save the counterparty TPAR. The server calls run on a background thread,
    * then Platform.runLater passes the result back to the UI foreground thread.
    */
    @FXML private void saveCounterpartyTPAR() {
        // The status message is shown before any work, so a build error below replaces it through
        // handleError.
        handleUpdate("Saving...");
        final Document saveDoc;
        try {
            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
            saveDoc = buildZalrotroXBRL();
            // The built document is parsed back into the object model so the identifiers can be
            // set through CounterpartyTPAR rather than by editing DOM nodes.
            ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
            gx.loadDocumentElement(saveDoc, saveDoc.getDocumentElement());
            //add the counterparty TPAR number and the TPAR number to the data being passed to the server
            String tparNumber = null;
            if (this.counterpartyTPARNumber != null && !this.counterpartyTPARNumber.isEmpty()) {
                Business b = gx.getBusiness();
                if (b != null) {
                    // Index 0 is the only transaction, because buildZalrotroXBRL creates exactly one
                    // gx:transaction element.
                    Transaction t = b.getTransaction(0);
                    if (t != null) {
                        CounterpartyTPAR csc = t.getCounterpartyTPAR();
                        if (csc != null) {            
                            csc.setCounterpartyTPARNumber(counterpartyTPARNumber);
                            // The loaded record is read here on the UI thread, before the
                            // background thread can replace zalrotroTrnXBRL.
                            Business loadedB = zalrotroTrnXBRL.getBusiness();
                            if (loadedB != null) {
                                Transaction loadedCscTransaction = loadedB.getCounterpartyTPARTransaction(counterpartyTPARNumber);
                                if (loadedCscTransaction != null) {
                                    tparNumber = loadedCscTransaction.getTPARNumber();
                                    if (tparNumber != null && !tparNumber.isEmpty())
                                        csc.setTPARNumber(tparNumber);
                                }
                            }
                        }
                    }
                }
            }
            // The lambda needs an effectively final copy, because tparNumber may be reassigned
            // above.
            final String threadTPARNumber = tparNumber;
            // The two server calls run off the FX thread; only the runLater blocks touch the UI.
            new Thread(() -> {
                try {
                    //get the tpar
                    ZalrotroTrnXBRL tparXBRL = zalrotroAPI.getTPAR(threadTPARNumber);
                    if (tparXBRL == null)
                        throw new Exception("Error, TPAR no set");
                    Business tparB = tparXBRL.getBusiness();
                    if (tparB == null)
                        throw new Exception("Error, TPAR no set");
                    // The lookup uses the TPAR number taken from the loaded record; a null number
                    // leads to one of the "TPAR no set" errors.
                    Transaction tparT = tparB.getTPARTransaction(threadTPARNumber);
                    if (tparT == null)
                        throw new Exception("Error, TPAR no set");
                    String status = tparT.getTPARStatus();
                    // Only the exact status "lodge_complete" blocks the save; a null or any other
                    // status lets it continue.
                    if (status != null && status.equals("lodge_complete"))
                        throw new Exception("Error, TPAR is lodged, you cannot change it");
                    
                    // The field is assigned on the background thread, and the redisplay that reads
                    // it is queued afterwards with runLater.
                    zalrotroTrnXBRL = zalrotroAPI.saveCounterpartyTPAR(gx);
                    Platform.runLater(()-> {
                        try {
                            displayZalrotroTrnXBRL();
                            handleSuccess("Saved");
                        } catch (Exception e2) {
                            handleError(e2);
                        }
                    });
                } catch (Exception e1) {
                    // Background failures, including the lodged-status refusal, are moved back to
                    // the FX thread before handleError runs.
                    Platform.runLater(()-> {
                        handleError(e1);
                    });
                }
            }).start();          
        } catch (Exception e) {
            // Failures before the thread starts, such as a missing pane or a bad form document,
            // are reported right here on the UI thread.
            handleError(e);
        }
    }
}
