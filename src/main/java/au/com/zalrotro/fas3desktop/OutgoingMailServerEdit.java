/*
 * Edits the identity's outgoing mail server settings. loadPage takes the identity profile and the
 * stored outgoing-mail profile from the scene controller. displayPageE shows the owner's name,
 * clears the pane, loads the stored settings into it and puts the stored signature into its own
 * text area. saveProfile asks the pane controller for a fresh document, reads it into a new
 * Profile, copies the signature from the text area into it and saves it through the scene
 * controller. The other handlers move to related identity pages.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.OutgoingMailServer;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroLabelTextAreaVertical;
import au.com.zalrotro.widget.ZalrotroPane;

import java.util.Map;

import javafx.fxml.FXML;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * This is the controller for the GUI for editing outgoing email server
 * options
 * 
 *
 */
public class OutgoingMailServerEdit extends ZalrotroFormController {

    @FXML
    protected Hyperlink usersName;

    @FXML
    protected Label taxAgentOrderFormPrefix;
    
    @FXML
    protected Hyperlink taxAgentOrderFormLink;
    
    @FXML
    protected ZalrotroLabelTextAreaVertical outgoingMailSignature;


    
    
    /**
     * profile supplies the displayed name and must be non-null; omsProfile holds the stored mail
     * settings and may be null, in which case the form stays cleared.
     */
    protected Profile profile;
    protected Profile omsProfile;
    
    /**
     * Namespace-aware; here the builder only creates empty documents.
     */
    protected DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
    protected DocumentBuilder docBuilder;

    public OutgoingMailServerEdit() throws Exception {
	super();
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
	ZalrotroPane gp = getZalrotroPane();
	if (gp == null) throw new Exception("Error, unable to build xbrl document, pane not set");
	ZalrotroController gc = gp.getZalrotroController();
	if (gc == null) throw new Exception("Error, unable to build xbrl document, controller not set");

	Document resultDoc = docBuilder.newDocument();
	// Passes null as the parent, so the pane controller supplies the document's root, which
	// saveProfile then reads as a Profile.
	gc.buildZalrotroXBRL(resultDoc, null);
	return resultDoc;
    }

    @Override
    public void displayPageE() throws Exception {
	super.displayPageE();
	// Requires loadPage to have run, since profile is dereferenced directly.
	usersName.setText(profile.getFullName());

	// activate the zalrotro pane controller
	ZalrotroPane gp = getZalrotroPane();
	if (gp == null) throw new Exception("Error, cannot load page");
	ZalrotroController gc = gp.getZalrotroController();
	if (gc == null) throw new Exception("Error, cannot load page - controller");
	// Clearing first means a null omsProfile shows an empty form rather than values left from an
	// earlier display.
	gc.clearZalrotroXBRL();

	// load values into the zalrotro pane
	String sigHTML = null;
	if (omsProfile != null) {
	    Document doc = omsProfile.buildDocument();
	    gc.loadZalrotroXBRL(doc, doc.getDocumentElement());
	    OutgoingMailServer oms = omsProfile.getOutgoingMailServer();
	    if (oms != null) {
		sigHTML = oms.getOutgoingMailSignature();
	    }
	}
	// The signature is set apart from the XBRL load and only when non-empty, so an empty stored
	// signature leaves the cleared area blank.
	if (sigHTML != null && !sigHTML.isEmpty()) {
	    outgoingMailSignature.setZalrotroElementValue(sigHTML);
	}


    }
    
    @Override
    public void loadPage(FAS3Desktop.SceneController sceneController, 
	    Map<String, String> params)
    		throws Exception
    {
	super.loadPage(sceneController, params);
	if (this.sceneController == null) throw new Exception("Scene controller is required");
	loadProfile(this.sceneController.getFASIdentityProfile(), this.sceneController.getOutgoingMailServer());
    }
    
    @FXML
    public void loadProfile(Profile profile, Profile omsProfile) throws Exception {
	this.profile = profile;
	// profile is assigned before the null check and omsProfile after it, so a null profile throws
	// without replacing omsProfile.
	if (profile == null) throw new Exception("Error, profile not loaded");
	this.omsProfile = omsProfile;
    }

    @FXML
    public void saveProfile() {
	try {
	    Document saveDoc = buildZalrotroXBRL();
	    if (saveDoc == null) throw new Exception("Error, unable to generate profile.xml");
	    if (profile == null) throw new Exception("Error, profile not loaded");
	    Profile saveProfile = new Profile();
	    // A new Profile is filled instead of the loaded one, so only what the pane produced plus
	    // the signature is saved.
	    saveProfile.loadDocumentElement(saveDoc, saveDoc.getDocumentElement());
	    OutgoingMailServer oms = saveProfile.getOutgoingMailServer();
	    if (oms == null) throw new Exception("Error, unable to save outgoing mail server");
	    oms.setOutgoingMailSignature(outgoingMailSignature.getZalrotroElementValue());


	    sceneController.saveOutgoingMailServer(saveProfile);
	    // Shown only after saveOutgoingMailServer returns without throwing.
	    handleSuccess("Saved");
	} catch (Exception e) {
	    handleError(e);
	}
    }

    @FXML
    protected void gotoFASIdentityEdit() {
	try {
	    // Each navigation handler passes no parameters and shows any failure on the current page
	    // through handleError.
	    sceneController.displayPage("FasIdentityEdit.fxml", null);
	} catch (Exception e) {
	    handleError(e);
	}
    }

    @FXML
    protected void gotoViewPublicCertificate() {
	try {
	    sceneController.displayPage("ViewPublicCertificate.fxml", null);
	} catch (Exception e) {
	    handleError(e);
	}
    }

    @FXML
    protected void gotoVerifyFASIdentity() {
	try {
	    sceneController.displayPage("VerifyFasIdentity.fxml", null);
	} catch (Exception e) {
	    handleError(e);
	}
    }

    @FXML
    protected void gotoAgentOrderForm() {
	try {
	    sceneController.displayPage("AgentOrderForm.fxml", null);
	} catch (Exception e) {
	    handleError(e);
	}
    }

}
