package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.BusinessMessage;
import au.com.zalrotro.trn.ZalrotroCertificate;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroTitledPane;

import java.util.List;

import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.util.Pair;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

// Overview:
// 1. setFXMLLoader() performs the
//    initial setup of the various zalrotro components:
//    - it calls getZalrotroController() which returns
//      a controller instance. The controller's getter is called
//      as a way to keep GUI code that binds widgets to the GUI Events
//      that need to be executed out of the constructor.
//      setFXMLLoader() is called by the constructor.
//    - All FXML components or ZalrotroWidgets that are referenced in the
//      BusinessMessageEditTitledPane.fxml file need to have corresponding
//      fx:id's in the Controller class (BusinessMessageEditController)
//      - the field names must be identical.
public class BusinessMessageEditTitledPane extends ZalrotroTitledPane {

    /**
     * Loads the FXML during construction, so a missing or malformed fxml file makes the
     * constructor fail. The exception is rethrown unchanged.
     */
    public BusinessMessageEditTitledPane() throws Exception {
        super();
        try {
            setFXMLLoader();
            // NOTE: when loading is complete then the initialize() method of the
            // Controller is invoked
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public ZalrotroController getZalrotroController() {
        // The controller is created lazily and then reused, so the FXMLLoader and every delegate
        // method below work on the same instance.
        if (controller != null) {
            return controller;
        } else {
            return controller = new BusinessMessageEditController();
        }
    }

    protected void setFXMLLoader() throws Exception {
        // getResource resolves relative to this class's package, so the file must sit in fxml/
        // under au/com/zalrotro/fas3desktop. If it is missing, the location is null and load()
        // throws.
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("fxml/BusinessMessageEditTitledPane.fxml"));
        // With this pane set as root, the fxml file must start with fx:root of a matching type.
        fxmlLoader.setRoot(this);
        // Must come before load(). The loader injects the @FXML fields into this controller and
        // then calls its initialize().
        fxmlLoader.setController(getZalrotroController());
        fxmlLoader.load();
    }

    /**
     * Every delegate casts controller to BusinessMessageEditController. A subclass that returns
     * another controller type from getZalrotroController gets a ClassCastException on the first
     * delegate call, not at construction.
     */
    public void setBusinessMessageElement(BusinessMessage zalrotroBusinessMessage) {
        ((BusinessMessageEditController)controller).setBusinessMessageElement(zalrotroBusinessMessage);
    }

    public void clearBusinessMessage() {
        ((BusinessMessageEditController)controller).clearBusinessMessage();
    }

    public void buildZalrotroXBRL(Document xbrlInstance, Element resultElement) throws Exception {
        ((BusinessMessageEditController)controller).buildZalrotroXBRL(xbrlInstance, resultElement);
    }

    public void setSaveButtonListener(EventHandler saveButtonListener) {
        ((BusinessMessageEditController)controller).setSaveButtonListener(saveButtonListener);
    }

    public void setAddFileButtonListener(EventHandler addFileButtonListener) {
        ((BusinessMessageEditController)controller).setAddFileButtonListener(addFileButtonListener);
    }

    public void addFileSectionNode(Node businessMessageFileView) {
        ((BusinessMessageEditController)controller).addFileSectionNode(businessMessageFileView);
    }

    public void deleteFileSectionNode(Node businessMessageFileView) {
        ((BusinessMessageEditController)controller).deleteFileSectionNode(businessMessageFileView);
    }

    public void setFromName(String fromName) {
        ((BusinessMessageEditController)controller).setFromName(fromName);
    }

    public String getPassword() {
        return ((BusinessMessageEditController)controller).getPassword();
    }

    public void clearPassword() {
        ((BusinessMessageEditController)controller).clearPassword();
    }

    public String getAutosendValue() {
        return ((BusinessMessageEditController)controller).getAutosendValue();
    }

    public void setAutosendValue(String autosend) {
        ((BusinessMessageEditController)controller).setAutosendValue(autosend);
    }

    public String getAutoattachValue() {
        return ((BusinessMessageEditController)controller).getAutoattachValue();
    }

    public void setAutoattachValue(String autoattach) {
        ((BusinessMessageEditController)controller).setAutoattachValue(autoattach);
    }

    public void setEmailAddress(String emailAddress) {
        ((BusinessMessageEditController)controller).setEmailAddress(emailAddress);
    }

    public String getEmail() {
        return ((BusinessMessageEditController)controller).getEmail();
    }

    public String getEmailAlertText() {
        return ((BusinessMessageEditController)controller).getEmailAlertText();
    }

    public String getFromName() {
        return ((BusinessMessageEditController)controller).getFromName();
    }

    public String getMessageText() {
        return ((BusinessMessageEditController)controller).getMessageText();
    }

    public String getDeclarationText() {
        return ((BusinessMessageEditController)controller).getDeclarationText();
    }

    public String getMessageStatus() {
        return ((BusinessMessageEditController)controller).getMessageStatus();
    }

    // -----------------------------------------------------
    // Methods dealing with Certificates and signing messages

    public void setCertificateList(List<Pair<ZalrotroCertificate, String>> fasCLientId) {
        ((BusinessMessageEditController)controller).setCertificateList(fasCLientId);
    }

    public List<Pair<ZalrotroCertificate, String>> getSelectedCertificates() {
        return ((BusinessMessageEditController)controller).getSelectedCertificates();
    }


} // class
