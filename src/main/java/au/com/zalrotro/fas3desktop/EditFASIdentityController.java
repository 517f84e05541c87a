/*
 * Edits the user's profile. loadPage fetches the profile from the scene controller, and
 * loadProfile shows the user's name and loads the profile's document into the pane's controller.
 * saveProfile builds a document from that controller, saves it as profile.xml, and reloads the
 * stored profile so the page shows what was saved. The remaining handlers only switch pages.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroPane;

import java.util.Map;

import javafx.fxml.FXML;
import javafx.scene.control.Hyperlink;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class EditFASIdentityController extends ZalrotroFormController {

    @FXML private Hyperlink usersName;

    private DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
    private DocumentBuilder docBuilder;

    public EditFASIdentityController() throws Exception {

        // Parse XML
        docFactory.setNamespaceAware(true);
        docBuilder = docFactory.newDocumentBuilder();
    }

    /**
     * The controller gets null as its parent element and the document starts empty, so any root
     * element must come from the controller itself.
     */
    public Document buildZalrotroXBRL() throws Exception {

        ZalrotroPane gp = getZalrotroPane();
        if (gp == null) throw new Exception("Error, unable to build xbrl document, pane not set");

        ZalrotroController gc = gp.getZalrotroController();
        if (gc == null) throw new Exception("Error, unable to build xbrl document, controller not set");

        Document resultDoc = docBuilder.newDocument();

        gc.buildZalrotroXBRL(resultDoc, null);

        return resultDoc;
    }

    /**
     * Errors after the base load are reported through handleError rather than thrown to the
     * caller.
     */
    @Override
    public void loadPage(FAS3Desktop.SceneController sceneController, Map<String, String> params) throws Exception {

        super.loadPage(sceneController, params);
        try {
            if (this.sceneController == null) throw new Exception("Scene controller is required");

            handleSuccess(null);

            loadProfile(this.sceneController.getFASIdentityProfile());

        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Throws on a null profile or a missing pane or controller; the name label is set before the
     * pane checks, so it can change even when loading then fails.
     */
    @FXML public void loadProfile(Profile profile) throws Exception {
        if (profile == null) throw new Exception("Error, profile not loaded");

        usersName.setText(profile.getFullName());

        Document doc = profile.buildDocument();

        ZalrotroPane gp = getZalrotroPane();
        if (gp == null) throw new Exception("Error, cannot load page");

        ZalrotroController gc = gp.getZalrotroController();
        if (gc == null) throw new Exception("Error, cannot load page - controller");

        gc.loadZalrotroXBRL(doc, doc.getDocumentElement());

    }

    @FXML public void saveProfile() {

        try {

            Document saveDoc = buildZalrotroXBRL();
            if (saveDoc == null) throw new Exception("Error, unable to generate profile.xml");

            // The page is reloaded from the profile the scene controller returns after saving, not
            // from saveDoc.
            sceneController.saveFASIdentityDocument("profile.xml", saveDoc);

            // Reload page with new values
            loadProfile(sceneController.getFASIdentityProfile());

            // Show success to user
            handleSuccess("Saved");

        } catch (Exception e) {
            handleError(e);
        }
    }

    @FXML public void saveAndSendProfile() {

    }

    @FXML protected void gotoOutgoingMailServer() {
        try {
            sceneController.displayPage("OutgoingMailServerEdit.fxml", null);
        } catch (Exception e) {
            handleError(e);
        }
    }

    @FXML protected void viewPublicCertificate() {
        try {
            sceneController.displayPage("ViewPublicCertificate.fxml", null);
        } catch (Exception e) {
            handleError(e);
        }
    }

    @FXML protected void gotoVerifyIdentity() {
        try {
            sceneController.displayPage("VerifyFasIdentity.fxml", null);
        } catch (Exception e) {
            handleError(e);
        }
    }

}
