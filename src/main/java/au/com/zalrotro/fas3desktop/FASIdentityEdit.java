/*
 * Edits the signed-in user's FAS identity profile through a form pane, saves it, and can also send
 * it to FAS on a background thread. loadPage takes the profile from the scene controller, and
 * displayPageE clears the form, loads the profile's document into it and shows the agent order
 * form link only for agents. Saving builds a new XBRL document from the form, loads it into the
 * profile and stores it through the scene controller. The send path saves first, then posts the
 * saved profile, interprets the result code and any echoed document, and reports back on the
 * JavaFX thread, with sendinprog allowing one send at a time.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.ZalrotroResult;
import au.com.zalrotro.trn.ZalrotroUserXBRL;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroPane;

import java.util.Map;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class FASIdentityEdit extends ZalrotroFormController {

    @FXML
    protected Hyperlink usersName;
    @FXML
    protected Label taxAgentOrderFormPrefix;
    @FXML
    protected Hyperlink taxAgentOrderFormLink;

    /**
     * Set by loadProfile and required by displayPageE and saveProfileE.
     */
    protected Profile profile;

    protected DocumentBuilderFactory docFactory;
    protected DocumentBuilder docBuilder;

    /**
     * The namespace-aware builder is created once and reused for every document that
     * buildZalrotroXBRL produces.
     */
    public FASIdentityEdit() throws Exception {
        docFactory = DocumentBuilderFactory.newInstance();
        docFactory.setNamespaceAware(true);
        docBuilder = docFactory.newDocumentBuilder();
    }

    /**
     * Asks the pane's controller to write the form's current values into a new empty document,
     * passing null as the second argument.
     */
    public Document buildZalrotroXBRL() throws Exception {
        ZalrotroPane gp = getZalrotroPane();
        if(gp == null) {
            throw new Exception("Error, unable to build xbrl document, pane not set");
        }
        ZalrotroController gc = gp.getZalrotroController();
        if(gc == null) {
            throw new Exception("Error, unable to build xbrl document, controller not set");
        }
        Document resultDoc = docBuilder.newDocument();
        gc.buildZalrotroXBRL(resultDoc, null);
        return resultDoc;
    }


    @Override
    public void loadPage(FAS3Desktop.SceneController sceneController, Map<String, String> params) throws Exception {
        super.loadPage(sceneController, params);
        if(this.sceneController == null) {
            throw new Exception("Scene controller is required");
        }
        loadProfile(this.sceneController.getFASIdentityProfile());
    }

    @Override
    public void displayPageE() throws Exception {
        ZalrotroPane gp = getZalrotroPane();
        if(gp == null) {
            throw new Exception("Error, cannot load page");
        }
        ZalrotroController gc = gp.getZalrotroController();
        if(gc == null) {
            throw new Exception("Error, cannot load page - controller");
        }
        gc.clearZalrotroXBRL();

        if(profile == null) {
            throw new Exception("FAS identity is required");
        }
        usersName.setText(profile.getFullName());

        String agentABN = profile.getAgentABN();
                String agentNumber = profile.getAgentNumber();
        if(
                (agentABN != null && !agentABN.isEmpty()) ||
                (agentNumber != null && !agentNumber.isEmpty())) {
            if(taxAgentOrderFormLink != null) {
                taxAgentOrderFormLink.setManaged(true);
                taxAgentOrderFormLink.setVisible(true);
            }
            if(taxAgentOrderFormPrefix != null) {
                taxAgentOrderFormPrefix.setManaged(true);
                taxAgentOrderFormPrefix.setVisible(true);
            }
        } else {
            if(taxAgentOrderFormLink != null) {
                taxAgentOrderFormLink.setManaged(false);
                taxAgentOrderFormLink.setVisible(false);
            }
            if(taxAgentOrderFormPrefix != null) {
                taxAgentOrderFormPrefix.setManaged(false);
                taxAgentOrderFormPrefix.setVisible(false);
            }
        }

        Document doc = profile.buildDocument();
        if(doc != null) {
            gc.loadZalrotroXBRL(doc, doc.getDocumentElement());
        }
    }

    @FXML
    public void loadProfile(Profile profile) throws Exception {
        this.profile = profile;
        if(profile == null) {
            throw new Exception("Error, profile not loaded");
        }
    }

    /**
     * Copies the form into the current profile object and returns whatever the scene controller's
     * save returns, which callers load in place of the current profile.
     */
    public Profile saveProfileE() throws Exception {
        Document saveDoc = buildZalrotroXBRL();
        if(saveDoc == null) {
            throw new Exception("Error, unable to generate profile.xml");
        }
        if(profile == null) {
            throw new Exception("Error, profile not loaded");
        }
        profile.loadDocumentElement(saveDoc, saveDoc.getDocumentElement());
        return sceneController.saveFASIdentityProfile(profile);
    }

    @FXML
    public void saveProfile() {
        try {
            Profile resultProfile = saveProfileE();
            loadProfile(resultProfile);
            displayPageE();
            handleSuccess("Saved");
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Switches to the named FXML page with no parameters; a failure is shown rather than thrown,
     * as in the other navigation handlers below.
     */
    @FXML
    protected void gotoOutgoingMailServer() {
        try {
            sceneController.displayPage("OutgoingMailServerEdit.fxml", null);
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

    /**
     * Runs on the JavaFX thread after a successful send to show the profile saved with the send
     * result.
     */
    protected void postSendAction(Profile resultProfile) {
        try {
            loadProfile(resultProfile);
            displayPageE();
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Guards against overlapping sends. It is set before the local save and cleared either when
     * that save throws or in the worker's finally block.
     */
    protected boolean sendinprog = false;

    /**
     * The save runs on the calling thread, and a failure there is rethrown with the flag cleared;
     * only the network exchange runs on the new thread. Each UI update is posted with
     * Platform.runLater, because JavaFX controls may only be changed on the application thread.
     */
    protected void saveAndSendProfileE(String action) throws Exception {
        if(sendinprog) return;
        sendinprog = true;
        Profile resultProfile;
        try {
            resultProfile = saveProfileE();
        } catch (Exception e) {
            sendinprog = false;
            throw e;
        }

        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Platform.runLater(() -> {
                        handleUpdate("Begin send profile...");
                    });

                    // Blocks this worker thread until the server replies.
                    ZalrotroSBRResponse zalrotroSBRResponse = sceneController.sendProfileToFAS(resultProfile, action);

                    Platform.runLater(() -> {
                        handleUpdate("Interpreting response from FAS...");
                    });
                    try {
                        // The response is closed in the finally block whether parsing succeeds or
                        // not.
                        zalrotroSBRResponse.parseResponse();

                        Document resdoc = zalrotroSBRResponse.getDocumentByHref("res.xml");
                        if(resdoc == null) {
                            throw new Exception("Error, unable to read response from server");
                        }
                        ZalrotroResult zalrotroResult = new ZalrotroResult();
                        zalrotroResult.loadDocumentElement(resdoc, resdoc.getDocumentElement());

                        String resultCode = null;
                        if(zalrotroResult != null) {
                            resultCode = zalrotroResult.getResultCode();
                        }
                        if(resultCode == null) {
                            throw new Exception("Error, unable to send profile");
                        }

                        // OK and the three WARN codes fall through to the echo handling, with any
                        // warning queued; every other code throws and ends in handleError with no
                        // success message. For example, WARNLICENSE shows the server's description
                        // and the send still completes.
                        if(!resultCode.equals("OK")) {
                            if(resultCode.equals("WARNVERSION")) {
                                Platform.runLater(() -> {
                                    handleWarning("Warning: There is a new version of this software available please go to www.accounting-app.example to download the latest version.");
                                });
                            } else if(resultCode.equals("WARNLICENSE")) {
                                ZalrotroResult gr = zalrotroResult;
                                Platform.runLater(() -> {
                                    handleWarning("Warning: " + gr.getResultDescription());
                                });
                            } else if(resultCode.equals("WARNING")) {
                                ZalrotroResult gr = zalrotroResult;
                                Platform.runLater(() -> {
                                    handleWarning("Warning: " + gr.getResultDescription());
                                });
                            } else if(resultCode.equals("ERRORLICENSE")) {
                                throw new Exception("License error, " + zalrotroResult.getResultDescription());
                            } else if(resultCode.equals("ERRORVERSION")) {
                                throw new Exception("Error, the version of the software you are using is out of date. You need to upgrade first please go to www.accounting-app.example to download the latest version.");
                            } else if(resultCode.equals("ERROR")) {
                                throw new Exception("Error, error code " + resultCode + ", description " + zalrotroResult.getResultDescription());
                            } else {
                                throw new Exception("Error, error code " + resultCode + ", description " + zalrotroResult.getResultDescription());
                            }
                        }

                        // When the server echoes a profile, only its identity-verification invoice
                        // reference is copied onto the saved profile, which is then stored again.
                        Document echo = zalrotroSBRResponse.getDocumentByFilename("echo.xml");
                        if (echo != null) {
                            ZalrotroUserXBRL g = new ZalrotroUserXBRL();
                            g.loadDocumentElement(echo, echo.getDocumentElement());
                            Profile ad = g.getProfile();
                            if (ad != null) {
                                String verifyIdentityInvoiceReferenceValue = ad.getVerifyIdentityInvoiceReference();
                                resultProfile.setVerifyIdentityInvoiceReference(verifyIdentityInvoiceReferenceValue);
                                sceneController.saveFASIdentityProfile(resultProfile);
                            }
                        }

                        Platform.runLater(() -> {
                            try {
                                handleSuccess("Profile sent to FAS.");
                                postSendAction(resultProfile);
                            } catch (Exception e) {
                                handleError(e);
                            }
                        });
                    } finally {
                        zalrotroSBRResponse.close();
                    }
                } catch (Exception e) {
                    Platform.runLater(() -> {
                        handleError(e);
                    });
                } finally {
                    // Cleared on every path once the worker is done, though UI updates it queued
                    // may still be pending.
                    sendinprog = false;
                }
            }
        });
        thread.start();

    }

    @FXML
    public void saveAndSendProfile() {
        if(sendinprog) {
            handleWarning("A send to FAS is still in progress, please wait for it to finish.");
            return;
        }
        try {
            saveAndSendProfileE("Submit");
            handleSuccess("Saved");
        } catch (Exception e) {
            handleError(e);
        }
    }

}
