/*
 * Creates a new business file from the form and seeds it with starter data. buildZalrotroXBRL
 * wraps the pane controller's output in a namespaced gx:zalrotro/gx:business document.
 * saveNewBusiness reads that document back into a ZalrotroTrnXBRL, stamps its master file with a
 * random UUID and asks the scene controller to create the file. It then adds provision and account
 * templates, using the no-GST variants when the creategstcodes combo reads "false", and adds a
 * fixed PEM certificate. loadPage must run first, because it sets the scene controller;
 * displayPageE clears the form each time the page is shown.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroLabelYesNoCombo;
import au.com.zalrotro.widget.ZalrotroPane;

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
 * This is the controller for the GUI for creating a new business file
 * 
 *
 */
public class NewBusinessController extends ZalrotroFormController {

    @FXML
    private Hyperlink usersName;
    /**
     * Created once in the constructor and reused for the new document and for parsing both
     * templates; namespace awareness lets parsed template elements keep their namespace URIs.
     */
    private DocumentBuilderFactory docFactory;
    private DocumentBuilder docBuilder;
    
    // path where the file is stored
    private ZalrotroFile gf;

    // create new GSTCODES?
    @FXML
    protected ZalrotroLabelYesNoCombo creategstcodes;
    
    protected String message = null;
    
    /**
     * Throws if JAXP cannot supply a builder, so an instance never exists without one.
     */
    public NewBusinessController() throws Exception {
	super();
	docFactory = DocumentBuilderFactory.newInstance();
	docFactory.setNamespaceAware(true);
	docBuilder = docFactory.newDocumentBuilder();
    }

    /**
     * Build an xml document based on the data entered into the form
     * 
     * @return An org.w3c.dom.Document
     * @throws Exception
     *             if there was a serious problem with the xml document creation
     */
    public Document buildZalrotroXBRL() throws Exception {
	// The result is a gx:zalrotro root with one gx:business child, which the pane's controller fills
	// from the form. A missing pane or controller throws, so no partial document is returned.
	ZalrotroPane gp = getZalrotroPane();
	if (gp == null) throw new Exception("Error, unable to build xbrl document, pane not set");
	ZalrotroController gc = gp.getZalrotroController();
	if (gc == null) throw new Exception("Error, unable to build xbrl document, controller not set");
	Document resultDoc = docBuilder.newDocument();
	Element xbrlEl = resultDoc.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
	resultDoc.appendChild(xbrlEl);
	Element businessEl = resultDoc.createElementNS("http://www.zalrotro.com.au/", "gx:business");
	xbrlEl.appendChild(businessEl);
	// The pane controller fills businessEl in place; the document returned is the same one created
	// above.
	gc.buildZalrotroXBRL(resultDoc, businessEl);
	return resultDoc;
    }

    @Override
    public void displayPageE() throws Exception {
	super.displayPageE();
	// Depends on loadPage having set sceneController and on FXML having injected usersName;
	// without either this line throws NullPointerException.
	usersName.setText(sceneController.getFASIdentityFullName());
	// Unlike buildZalrotroXBRL, a missing pane or controller is not an error here; the form is
	// simply not cleared.
	ZalrotroController gc = null;
	ZalrotroPane gp = getZalrotroPane();
	if (gp != null) {
	    gc = gp.getZalrotroController();
	}
	if (gc != null) {
	    gc.clearZalrotroXBRL();
	}
    }

    @Override
    public void loadPage (FAS3Desktop.SceneController sceneController, Map<String, String> params) throws Exception {
	super.loadPage(sceneController, params);
	if (this.sceneController == null) throw new Exception("Scene controller is required");
	// Any file API already open is closed as soon as this page loads, before a new business file
	// is created.
	this.sceneController.closeZalrotroAPI();
    }

    @FXML
    public void saveNewBusiness() {
	try {
	    if (sceneController == null) throw new Exception("Error, scene controller is required");
	    
	    Document resultDoc = buildZalrotroXBRL();
	    ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
	    // Reads the form document back into the transaction model so the business and its master
	    // file can be handled as objects.
	    gx.loadDocumentElement(resultDoc, resultDoc.getDocumentElement());
	    Business b = gx.getBusiness();
	    if (b == null) {
		throw new Exception("Error, unable to create business");
	    }
	    BusinessMasterFile bmf = b.getBusinessMasterFile();
	    if (bmf == null) {
		throw new Exception("Error, unable to create business");
	    }
	    // Each created business gets a fresh random id in its master file before the file is
	    // created.
	    java.util.UUID uuid = UUID.randomUUID();
	    String uuidString = uuid.toString();
	    bmf.setSoftwareInformationBusinessManagementSystemId(uuidString);
	    // Returns the API used below to add templates and the certificate; if this throws, the
	    // outer catch reports it and nothing is seeded.
	    ZalrotroAPI zalrotroAPI = sceneController.createNewZalrotroFileAPI(true, gx);
	    
	    // Success is shown as soon as the file exists. The template steps below can still fail and
	    // report their own error through the inner catch, but the file stays created.
	    handleError("Success business file saved.");
	    try {
		String createGSTCodes = creategstcodes.getZalrotroElementValue();
		    
    		InputStream xmlis = null;
		// Only the exact string "false" selects the no-GST templates; null, "true" or anything
		// else uses the standard ones. For example, a combo with no value gives null and so
		// provision.xml.
		if (createGSTCodes != null && createGSTCodes.equals("false")) {
		    xmlis = FAS3Desktop.class.getResourceAsStream("templates/provision_nogst.xml");
		} else {
		    xmlis = FAS3Desktop.class.getResourceAsStream("templates/provision.xml");
		}
		// A resource that cannot be found gives null, and the step is skipped without any error.
		if (xmlis != null) {
		    Document provisionDocument = docBuilder.parse(xmlis);
		    ZalrotroTrnXBRL px = new ZalrotroTrnXBRL();
    		    px.loadDocumentElement(provisionDocument, provisionDocument.getDocumentElement());		    
		    zalrotroAPI.saveProvision(px);
		}
		    
		// The same choice is made again for the account template, whether or not the provision
		// template was found.
		xmlis = null;
		if (createGSTCodes != null && createGSTCodes.equals("false")) {
		    xmlis = FAS3Desktop.class.getResourceAsStream("templates/account_nogst.xml");
		} else {
		    xmlis = FAS3Desktop.class.getResourceAsStream("templates/account.xml");
		}
		if (xmlis != null) {
		    Document accountDocument = docBuilder.parse(xmlis);
		    ZalrotroTrnXBRL ax = new ZalrotroTrnXBRL();
    		    ax.loadDocumentElement(accountDocument, accountDocument.getDocumentElement());		    
		    zalrotroAPI.saveAccount(ax);
		}
		    
		String glenspublickey = "-----BEGIN CERTIFICATE-----\n"
			    + "MIICzzCCAbegAwIBAgIVAKfAm94O9avK3jbrekrACPP3mDJwMA0GCSqGSIb3DQEB\n"
			    + "CwUAMCExHzAdBgNVBAMMFkdsZW4gU3RlcGhlbiBIYXNzZWxtYW4wHhcNMTgwNzE3\n"
			    + "MDAwMDAwWhcNMjMwNzE3MDAwMDAwWjAhMR8wHQYDVQQDDBZHbGVuIFN0ZXBoZW4g\n"
			    + "SGFzc2VsbWFuMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAsW38ftSe\n"
			    + "/wY/3czkxdpj8P6QCrXtT4Iykwn6Cm7+oEKkcSBk8EtVWYcm/kS9lzhMK80cOLPs\n"
			    + "agDy99t//LmVGkfWzB4vktXEKzhSI8O23yZfihix2cABx+4g4jKcogXZ0nwFs+5y\n"
			    + "uOEiSJyji+1Uuq/cBK73Xk7A9H1iFeTrj6gFFFCvxAqwYza43Biu6l6RbsaKAgXE\n"
			    + "NMYTF+MLp9CU7hR+fqAelpXA48xf0hRV/8W0y56kfumjpIisA157XgrGmmI/wVf0\n"
			    + "bbneTfplFDJ+tf0hjlRHkVUSO7W3vHmBDqDQI/TtFXPVqeAXvIVmDfvA3YATma/L\n"
			    + "yWCkgKuAnYIJKwIDAQABMA0GCSqGSIb3DQEBCwUAA4IBAQCteKRHWo6Ev4XMBfyJ\n"
			    + "q7q1jiZNQqiazi/oi6ZsvcpdgMDP1Zr7YG4T3N71HNBjhzj9OVoN1Ne9Whgf6RNM\n"
			    + "BF8y13vNoI71dqo87GicR4qCE0ICzUKCl00RLR0KG/gO2aIeXYWQ6Ro1qmFVgCcc\n"
			    + "cYOCw1/ydlbpiHRIAD0+nKcXgsoGbbkMjZSS6IWahGSTsebkHfB46lirsH3znnu8\n"
			    + "oY6yWwq3XtjbwmwYYBKVtPiCK3fV+5SoUTVFLWMt2VRwtywJ98sL2YFL6iX+CrMA\n"
			    + "MDxdcgNl4sUjv1PHGXKK9vj4/yRMClqDDb+YPVzq8e3u5lB6lyag26LFXB1B2Ati\n"
			    + "5Wm3\n"
			    + "-----END CERTIFICATE-----";
		// A failure to add the certificate is only printed, so navigation to the business menu
		// still happens.
		try {
		    zalrotroAPI.addPublicKeyPem(glenspublickey, null);
		} catch (Exception eee) {
		    eee.printStackTrace();
		}
	    
        	// Reached only if both template steps succeeded; an exception there leaves the user on
        	// this page with the error shown.
        	sceneController.displayPage("BusinessMenu.fxml", null);
	    } catch (Exception ee) {
		ee.printStackTrace();
		handleError(ee); 
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	    handleError(e);
	}
    }

}
