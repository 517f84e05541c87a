/*
 * Wraps the TFND0004 SBR document form in a VBox that loads its own layout, so callers can place
 * it in a scene and drive the form through ordinary methods. The constructor builds the controller
 * and loads the fxml into this box. After that, each call goes straight to the controller and its
 * result comes back unchanged. All form state lives in the controller; this class adds none beyond
 * the inherited controller reference.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.trn.SBRDocumentTFND0004;
import au.com.zalrotro.widget.ZalrotroNCVBox;

import java.time.LocalDate;

import javafx.fxml.FXMLLoader;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * VBox laid out by SbrDocumentTFND0004.fxml. Every public method forwards to its
 * SBRDocumentTFND0004Controller, and each cast relies on the controller set in the constructor.
 */
public class SBRDocumentTFND0004VBox extends ZalrotroNCVBox {

    public SBRDocumentTFND0004VBox() throws Exception {
        super();

        // The controller must exist before load, because the loader injects the fxml fields into
        // it. setRoot makes this VBox the root, so the fxml must use fx:root.
        controller = new SBRDocumentTFND0004Controller();

        // The path is resolved relative to the FAS3Desktop class's package, so the fxml must sit
        // in an fxml folder beside it among the resources, or load fails.
        FXMLLoader fxmlLoader = new FXMLLoader(FAS3Desktop.class.getResource("fxml/SbrDocumentTFND0004.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(controller);
        // Any failure to load or inject propagates out of the constructor, so a caller never
        // receives a box without its fields.
        fxmlLoader.load();

    }

    public void setSBRDocumentTFND0004Model( SBRDocumentTFND0004 sbrDocumentTFND0004 ) throws Exception {
        ((SBRDocumentTFND0004Controller) controller).setSBRDocumentTFND0004Model( sbrDocumentTFND0004 );
    }

    /**
     * Both builders write into the DOM document and element the caller passes in; what goes in is
     * decided by the controller.
     */
    public void buildZalrotroXBRL(Document resultDoc, Element resultElement) throws Exception {
        ((SBRDocumentTFND0004Controller) controller).buildZalrotroXBRL(resultDoc, resultElement);
    }

    public void buildZalrotroXBRLSubPart(Document resultDoc, Element resultElement) throws Exception {
        ((SBRDocumentTFND0004Controller) controller).buildZalrotroXBRLSubPart(resultDoc, resultElement);
    }

    public void setSBRDocumentDateTimeToNow() {
        ((SBRDocumentTFND0004Controller) controller).setSBRDocumentDateTimeToNow();
    }


    public void setBusinessDetails(BusinessMasterFile businessMasterFile) {
        ((SBRDocumentTFND0004Controller)controller).setBusinessDetails(businessMasterFile);
    }

    public void setProfileDetails( Profile profileXBRL ) {
        ((SBRDocumentTFND0004Controller)controller).setProfileDetails( profileXBRL );
    }

    public void newCounterpartyTFND() throws Exception {
        ((SBRDocumentTFND0004Controller)controller).newCounterpartyTFND();
    }

    /**
     * The controller's result and any exception it throws reach the caller unchanged.
     */
    public boolean validate() throws Exception {
        return ((SBRDocumentTFND0004Controller)controller).validate();
    }

    /**
     * These getters read the controller's values at call time; nothing is cached in this box.
     */
    public String getBusinessStatementAcceptedI() {
        return ((SBRDocumentTFND0004Controller)controller).getBusinessStatementAcceptedI();
    }

    public String getAgentStatementAcceptedI() {
        return ((SBRDocumentTFND0004Controller)controller).getAgentStatementAcceptedI();
    }

    public LocalDate getBusinessSignatureDateI() {
        return ((SBRDocumentTFND0004Controller)controller).getBusinessSignatureDateI();
    }

    public LocalDate getAgentSignatureDateI() {
        return ((SBRDocumentTFND0004Controller)controller).getAgentSignatureDateI();
    }

    public String getBusinessAustralianBusinessNumberId() {
        return ((SBRDocumentTFND0004Controller)controller).getBusinessAustralianBusinessNumberId();
    }

    public String getAgentAustralianBusinessNumberId() {
        return ((SBRDocumentTFND0004Controller)controller).getAgentAustralianBusinessNumberId();
    }

}
