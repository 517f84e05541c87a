/*
 * Shows one provision in an edit form, starting empty for a new one, and saves the form back
 * through the Zalrotro API. loadPage reads an optional "provisionIdentifier" parameter, fetches
 * that provision's XBRL and hands it to loadProvision, which keeps the provision from transaction
 * 0 of the business. displayPageE then clears the pane's controller, writes the provision into a
 * fresh DOM document and loads that document into the controller. saveProvision goes the other
 * way: it builds a document from the form, carries over the stored identifier, saves, reloads the
 * returned XBRL and redisplays. loadPage must run before displayPageE, because displayPageE relies
 * on the business and provision that loadPage sets.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.Provision;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroLabelText;
import au.com.zalrotro.widget.ZalrotroPane;

import java.util.Map;

import javafx.fxml.FXML;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Form page for one provision. The pane's own controller fills the form from, and reads it back
 * into, a Zalrotro XBRL document.
 */
public class ProvisionEditController extends ZalrotroFormController {

    @FXML
    private Hyperlink usersName;

    @FXML
    private Hyperlink businessName;

    @FXML
    private Label navBarProvisionName;

    /**
     * The constructor makes the factory namespace aware before creating docBuilder from it,
     * because a builder takes the factory's settings when it is created and later changes would
     * not reach it.
     */
    private DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
    private DocumentBuilder docBuilder;

    @FXML
    private ZalrotroLabelText provisionName;

    /**
     * Null or empty means a new provision. loadPage sets it from the page parameters, and
     * displayPageE overwrites it with the loaded provision's own identifier.
     */
    protected String provisionIdentifier;
    protected Provision provision;
    protected Business business;

    /**
     * The last XBRL passed to loadProvision, which is null when the page opened for a new
     * provision.
     */
    protected ZalrotroTrnXBRL provisionXBRL;

    /**
     * This throws if the XML parser cannot supply a builder for the factory's settings.
     */
    public ProvisionEditController() throws Exception {

        docFactory.setNamespaceAware(true);
        // get an instance of builder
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
    public void gotoProvisionList() {
        try {
            sceneController.displayPage("ProvisionList.fxml", null);
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Reopens this page with no parameters, so it loads as a blank new provision.
     */
    @FXML
    public void gotoProvisionEdit() {
        try {

            sceneController.displayPage("ProvisionEdit.fxml", null);

        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Wraps the form content in gx:zalrotro, gx:business, gx:transaction and gx:transactionLine.
     * That is the shape loadProvision reads back as transaction 0 of the business. Throws if the
     * pane or its controller is not set.
     */
    public Document buildZalrotroXBRL() throws Exception {

        ZalrotroPane gp = getZalrotroPane();
        if( gp == null ) throw new Exception( "Error, unable to build xbrl document, pane not set" );

        ZalrotroController gc = gp.getZalrotroController();
        if( gc == null ) throw new Exception( "Error, unable to build xbrl document, controller not set" );

        Document resultDoc = docBuilder.newDocument();

        Element xbrlEl = resultDoc.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
        resultDoc.appendChild(xbrlEl);

        Element businessEl = resultDoc.createElementNS("http://www.zalrotro.com.au/", "gx:business");
        xbrlEl.appendChild(businessEl);

        Element transactionEl = resultDoc.createElementNS("http://www.zalrotro.com.au/", "gx:transaction");
        businessEl.appendChild(transactionEl);

        Element transactionLineEl = resultDoc.createElementNS("http://www.zalrotro.com.au/", "gx:transactionLine");
        transactionEl.appendChild(transactionLineEl);

        // The wrapper elements must already be in place, because the pane's controller adds the
        // form fields under the transactionLine element it is given.
        gc.buildZalrotroXBRL( resultDoc, transactionLineEl );

        return resultDoc;

    }


    @Override
    public void displayPageE() throws Exception {
        super.displayPageE();

        usersName.setText( sceneController.getFASIdentityFullName() );

        if (business == null) {
            businessName.setText("Business master file info is missing");
        } else {
            businessName.setText(business.getBusinessPreferredName());
        }

        ZalrotroController gc = null;
        ZalrotroPane gp = getZalrotroPane();
        if( gp != null ) gc = gp.getZalrotroController();

        // The form is cleared first so that a new provision does not show values left over from an
        // earlier display.
        if( gc != null ) gc.clearZalrotroXBRL();

        Document provisiondoc = null;
        if( provision != null ) {
            // The provision is written into a new document on every display, and the identifier is
            // refreshed from it, which matters after a save.
            provisiondoc = docBuilder.newDocument();
            provision.appendToElement( provisiondoc );
            provisionIdentifier = provision.getProvisionIdentifier();
        }

        if (provisiondoc == null) {

            navBarProvisionName.setText("New provision");

        } else {

            try {
                // If loading fails part way, the form is cleared so no half-filled provision stays
                // on screen, and the error is then passed on to the caller.
                if( gc != null ) gc.loadZalrotroXBRL( provisiondoc, provisiondoc.getDocumentElement() );

                navBarProvisionName.setText( provision.getProvisionName() );
            } catch( Exception e ) {
                if( gc != null ) gc.clearZalrotroXBRL();
                throw e;
            }

        }

    }

    @Override
    public void loadPage(FAS3Desktop.SceneController sceneController, Map<String, String> params) throws Exception {
        super.loadPage(sceneController, params);

        if (this.sceneController == null) throw new Exception("Scene controller is required");

        ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();

        business = zalrotroAPI.getBusiness();

        provisionIdentifier = null;
        if( params != null ) {
            provisionIdentifier = params.get( "provisionIdentifier" );
        }

        // An empty identifier is handled like a missing one and opens the page for a new
        // provision.
        if( provisionIdentifier == null || provisionIdentifier.isEmpty() ) {
            loadProvision( null );
        } else {
            loadProvision( zalrotroAPI.getProvision( provisionIdentifier ) );
        }

    }

    /**
     * Each level is null-checked, so provision ends up null if the XBRL, its business or
     * transaction 0 is missing; displayPageE then shows "New provision".
     */
    protected void loadProvision( ZalrotroTrnXBRL loadXBRL ) throws Exception {
        provisionXBRL = loadXBRL;

        Business pbusiness = null;
        if( provisionXBRL != null ) pbusiness = provisionXBRL.getBusiness();

        Transaction transaction = null;
        if( pbusiness != null ) transaction = pbusiness.getTransaction( 0 );

        provision = null;
        if ( transaction != null ) provision = transaction.getProvision();
    }

    @FXML
    public void saveProvision() {

        try {

            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
            if( zalrotroAPI == null ) throw new Exception( "Error, file not opened" );

            Document saveDoc = buildZalrotroXBRL();
            // The built document is parsed back into the typed model so that the provision's
            // identifier can be set through its objects.
            ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
            gx.loadDocumentElement( saveDoc, saveDoc.getDocumentElement() );

            // A new provision has no stored identifier and is saved as built. An existing one has
            // its identifier written into transaction 0's provision, so the save applies to that
            // provision.
            if( provisionIdentifier != null && ! provisionIdentifier.isEmpty() ) {
                // we keep the existing provision identifier
                Business b = gx.getBusiness();
                if( b != null ) {
                    Transaction t = b.getTransaction(0);
                    if( t != null ) {
                        Provision p = t.getProvision();
                        p.setProvisionIdentifier( provisionIdentifier );
                    }
                }
            }

            ZalrotroTrnXBRL resultXBRL = zalrotroAPI.saveProvision( gx );
            if( resultXBRL == null ) throw new Exception( "Error, saved but no result returned" );

            // The form reloads from what the API returned, not from what was sent, so displayPageE
            // picks up the identifier of the saved provision for the next save.
            loadProvision( resultXBRL );

            displayPageE();

            handleSuccess("Saved");

        } catch( Exception e ) {
            handleError( e );
        }

    }


}
