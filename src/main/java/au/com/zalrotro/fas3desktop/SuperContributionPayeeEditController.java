/*
 * Shows and edits one super contribution payee in a form pane. loadPage fetches the business and
 * the payee document, keyed by the superContributionPayeeIdentifier parameter. displayPageE then
 * fills the header links and renders the payee into the pane's form controller through a freshly
 * built DOM document. Saving turns the form back into a DOM tree, parses it into a
 * ZalrotroTrnXBRL, stamps the page's identifier on it, and sends it from a worker thread, then
 * redisplays on the JavaFX thread. Display and save depend on the identifier and document that
 * loadPage sets, and on the dBuilder that initialize creates.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.SuperContributionPayee;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroPane;

import java.util.Map;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SuperContributionPayeeEditController extends ZalrotroFormController {
    @FXML
    protected Hyperlink usersName;
    @FXML
    protected Hyperlink businessName;

    @FXML
    protected Button savebutton;

    /**
     * Created in initialize. If creation fails the error is reported and this stays null, so later
     * document building cannot proceed.
     */
    protected DocumentBuilder dBuilder;

    protected Business business;

    /**
     * Set by loadZalrotroTrnXBRL from the page parameters and read again by displayZalrotroTrnXBRL
     * and the save, so it must be loaded first.
     */
    protected String superContributionPayeeIdentifier;
    /**
     * Holds the fetched payee document. After a successful save it is replaced, from the worker
     * thread, with the document the API returns.
     */
    protected ZalrotroTrnXBRL zalrotroTrnXBRL;
    protected ZalrotroTrnXBRL zalrotroTrnXBRLPayee;

    public SuperContributionPayeeEditController() throws Exception {
    }

    @Override
    public void initialize() {
        super.initialize();

        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            dbFactory.setNamespaceAware(true);
            dBuilder = dbFactory.newDocumentBuilder();
        } catch (Exception e) {
            handleError(e);
        }
    }

    @FXML
    public void gotoBusinessMenu() {
        try {
            // Passes no parameters, so the menu opens without a selection, unlike the list links
            // below, which forward this page's parameters.
            sceneController.displayPage("BusinessMenu.fxml", null);
        } catch (Exception e) {
            handleError(e);
        }
    }

    @FXML
    public void gotoSuperContributionList() {
        try {
            // Forwards the current parameters unchanged so the list page receives the same keys
            // this page was opened with.
            sceneController.displayPage("SuperContributionList.fxml", params);
        } catch (Exception e) {
            handleError(e);
        }
    }

    @FXML
    private void gotoCounterpartySuperContributionList() {
        try {
            sceneController.displayPage("CounterpartySuperContributionList.fxml", params);
        } catch (Exception e) {
            handleError(e);
        }
    }

    @Override
    public void displayPageE() throws Exception {
        super.displayPageE();

        if (sceneController == null) {
            throw new Exception("Scene controller is required");
        }

        usersName.setText(sceneController.getFASIdentityFullName());

        // business is set by loadPage, so a null here means the API returned no business.
        if (business == null) {
            businessName.setText("Business master file info is missing");
        } else {
            businessName.setText(business.getBusinessPreferredName());
        }

        // Checked after the header is filled, so the user and business names still show when no
        // payee was chosen.
        if (params == null) {
            throw new Exception("Error, no counterparty super contribution selected");
        }
        // Uses the identifier and document already set by loadPage; display does no fetching of
        // its own.
        displayZalrotroTrnXBRL();
    }



    /**
     * Leaves zalrotroTrnXBRL null when there are no params or the identifier is null or empty. A
     * failed fetch is only printed, so zalrotroTrnXBRL keeps whatever it held before.
     */
    protected void loadZalrotroTrnXBRL() {
        if (params == null) {
            zalrotroTrnXBRL = null;
            return;
        }

        superContributionPayeeIdentifier = params.get("superContributionPayeeIdentifier");
        if (superContributionPayeeIdentifier == null || superContributionPayeeIdentifier.isEmpty()) {
            zalrotroTrnXBRL = null;
            return;
        }

        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
        try {
            this.zalrotroTrnXBRL = zalrotroAPI.getSuperContributionPayee(superContributionPayeeIdentifier);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void displayZalrotroTrnXBRL() throws Exception {

        ZalrotroController gc = null;
        ZalrotroPane gp = getZalrotroPane();
        if (gp != null) {
            gc = gp.getZalrotroController();
        }
        if (gc == null) {
            throw new Exception("No controller");
        }

        // The form is cleared before any check, so a failed lookup leaves an empty form rather
        // than the previous payee's values.
        gc.clearZalrotroXBRL();
        if (superContributionPayeeIdentifier == null || superContributionPayeeIdentifier.isEmpty()) {
            throw new Exception("No data, identifier not set");
        }

        if (zalrotroTrnXBRL == null) {
            throw new Exception("No data");
        }

        Business b = zalrotroTrnXBRL.getBusiness();
        if (b == null) {
            throw new Exception("No data");
        }

        // The transaction is found by the payee identifier, not by position, so the fetched
        // document may hold other transactions.
        Transaction scpt = b.getSuperContributionPayeeTransaction(superContributionPayeeIdentifier);
        if (scpt == null) {
            throw new Exception("No data");
        }

        SuperContributionPayee scp = scpt.getSuperContributionPayee();
        if (scp == null) {
            throw new Exception("No data");
        }

        // The payee is serialised into a new document, and the form is then loaded from the root
        // element that appendToElement created there.
        Document doc= dBuilder.newDocument();
        scp.appendToElement(doc);

        gc.loadZalrotroXBRL(doc, doc.getDocumentElement());
    }

    @Override
    public void loadPage(FAS3Desktop.SceneController sc, Map<String, String> params) throws Exception {
        super.loadPage(sc, params);

        if (this.sceneController == null) {
            throw new Exception("Scene controller is required");
        }

        ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();
        business = zalrotroAPI.getBusiness();

        // Runs after the scene-controller check because it calls getZalrotroAPI on it.
        loadZalrotroTrnXBRL();
    }

    /**
     * Wraps the form output in zalrotro, business, transaction and transactionLine elements. The
     * form writes its fields into the innermost element. saveSuperContributionPayee parses this tree back with ZalrotroTrnXBRL, so the nesting
     * must match what it reads.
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
        Document resultDoc = dBuilder.newDocument();

        Element xbrlEl = resultDoc.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
        resultDoc.appendChild(xbrlEl);

        Element businessEl = resultDoc.createElementNS("http://www.zalrotro.com.au/", "gx:business");
        xbrlEl.appendChild(businessEl);

        Element transactionEl = resultDoc.createElementNS("http://www.zalrotro.com.au/",
                "gx:transaction");
        businessEl.appendChild(transactionEl);

        Element transactionLineEl = resultDoc.createElementNS("http://www.zalrotro.com.au/", "gx:transactionLine");
        transactionEl.appendChild(transactionLineEl);

        gc.buildZalrotroXBRL(resultDoc, transactionLineEl);

        return resultDoc;
    }

    @FXML
    private void saveSuperContributionPayee() {
        handleUpdate("Saving...");
        try {
            ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();
            // Built on the calling thread, before the worker starts, because it reads the form's
            // current values.
            Document saveDoc = buildZalrotroXBRL();

            ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
            // Parsing the built tree gives the object model the form's values, which the
            // identifier is then written onto.
            gx.loadDocumentElement(saveDoc, saveDoc.getDocumentElement());

            // ---- set the payee identifier on the payee -----
            Business b = gx.getBusiness();
            // Writes the identifier from the page params onto the first transaction's payee, so
            // the save replaces that payee. With no identifier, the payee is saved without one
            // being set here.
            if (b != null) {
                // Only transaction 0 is examined; buildZalrotroXBRL creates exactly one
                // transaction element.
                Transaction t = b.getTransaction(0);
                if (t != null) {
                    SuperContributionPayee scp = t.getSuperContributionPayee();
                    if (scp != null) {
                        if (superContributionPayeeIdentifier != null && !superContributionPayeeIdentifier.isEmpty()) {
                            scp.setSuperContributionPayeeIdentifier(superContributionPayeeIdentifier);
                        }
                    }
                }
            }

            // ---- do the save
            Thread th = new Thread(() -> {
                try {
                    // The saved result replaces the loaded document, but the identifier is not
                    // re-read from it. If the identifier was empty, displayZalrotroTrnXBRL throws
                    // "No data, identifier not set" after a successful save, and that goes to
                    // handleError.
                    zalrotroTrnXBRL = zalrotroAPI.saveSuperContributionPayee(gx);
                    Platform.runLater(() -> {
                        // Display saved payee
                        try {
                            displayZalrotroTrnXBRL();
                            handleSuccess("Saved");
                        } catch (Exception e2) {
                            handleError(e2);
                        }
                    });
                } catch (Exception e1) {
                    // Catches failures from the save call itself, before anything is posted to the
                    // JavaFX thread.
                    handleError(e1);
                }
            });
            th.start();


        } catch (Exception e) {
            handleError(e);
        }
    }
}
