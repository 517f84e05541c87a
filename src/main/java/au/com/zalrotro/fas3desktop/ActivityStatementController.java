/*
 * Runs the page for one activity statement. loadPage reads the statement number from the page
 * parameters, fetches the business and the statement through the scene controller's API, and looks
 * up any broadcast message. displayPageE then shows the user and business names, warns about a
 * broadcast message or expiring credentials, and calls updateReport. updateReport redraws the
 * obligation boxes, totals, declarations and credentials, and polls every 10 seconds while a
 * prelodge or lodge is in progress. Prelodge and lodge write the form back into the held
 * statement, set a new status and send it, and the fields asNumber, zalrotroTrnXBRL and
 * updateCount hold the state these steps share.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.AUSKeyCredential;
import au.com.zalrotro.trn.ActivityStatement;
import au.com.zalrotro.trn.AgentDetails;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.FBTObligation;
import au.com.zalrotro.trn.GSTObligation;
import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.PAYGIObligation;
import au.com.zalrotro.trn.PAYGWObligation;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroFlowPane;
import au.com.zalrotro.widget.ZalrotroLabelCheckbox;
import au.com.zalrotro.widget.ZalrotroLabelDate;
import au.com.zalrotro.widget.ZalrotroLabelDateTimeLabel;
import au.com.zalrotro.widget.ZalrotroLabelLabel;
import au.com.zalrotro.widget.ZalrotroLabelPassword;
import au.com.zalrotro.widget.ZalrotroLabelText;
import au.com.zalrotro.widget.ZalrotroPane;
import au.com.zalrotro.widget.ZalrotroVBox;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
import javafx.scene.layout.VBox;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

// This controller is for 1 activity statement
// Btw. zalrotroTrnXBRL must be loaded as the pages loads.

public class ActivityStatementController extends ZalrotroFormController {

    @FXML
    protected Hyperlink usersName;

    @FXML
    protected Hyperlink businessName;

    @FXML
    protected Hyperlink navBarASName;

    /**
     * Created in initialize and used by buildActivityStatementDocument for each new document; if
     * initialize's factory call throws, it stays null.
     */
    protected DocumentBuilder dBuilder;
    /**
     * Statement on screen, set by loadPage and replaced by every displayActivityStatement call.
     * Prelodge, lodge and displayProfileDetails call getActivityStatement on it directly, so they
     * need a statement to have been loaded first.
     */
    protected ZalrotroTrnXBRL zalrotroTrnXBRL = null;
    /**
     * Number from the ActivityStatementNumber page parameter. Both updateReport overloads compare
     * their argument with it and drop any result for another number, so a late fetch for an
     * earlier statement cannot overwrite the page.
     */
    protected String asNumber = null;


    @FXML
    protected Button saveButton;

    @FXML
    protected Button prelodgeButton;

    @FXML
    protected Button lodgeButton;

    @FXML
    protected Hyperlink show_detail;

    @FXML
    protected Hyperlink hide_detail;

    /**
     * Detail area that show_detail and hide_detail toggle; initialize starts it collapsed.
     */
    @FXML
    protected ZalrotroFlowPane fp1;

    /**
     * Its value is the credential id sent with prelodge and lodge; displayProfileDetails refills
     * its items and preselects the alias stored on the statement.
     */
    @FXML
    protected ZalrotroLabelAUSKeyCombo ausKeyCombo;

    /**
     * Read by getVerifiedPassword and blanked straight after, before the form is saved and sent.
     */
    @FXML
    protected ZalrotroLabelPassword password;


    /**
     * Each space holds its obligation box only while the statement has that obligation.
     * displayActivityStatement removes or re-adds the box, so the box fields below stay set even
     * when their box is not on screen.
     */
    @FXML
    protected VBox gstspace;

    @FXML
    protected VBox fbtspace;

    @FXML
    protected VBox paygispace;

    @FXML
    protected VBox paygwspace;



    /**
     * Obligation editors: displayActivityStatement sets their document status and model, and
     * updateTotals reads their amounts.
     */
    @FXML
    protected GSTObligationVBox gstvbox;

    @FXML
    protected FBTObligationVBox fbtvbox;

    @FXML
    protected PAYGIObligationVBox paygivbox;

    @FXML
    protected PAYGWObligationVBox paygwvbox;



    /**
     * Both event item boxes get their models from the statement in displayActivityStatement.
     */
    @FXML
    protected EventItemsVBox overalleventitemsvbox;

    @FXML
    protected EventItemsVBox businesseventitemsvbox;



    /**
     * The three summary labels are computed by updateTotals while the statement is still editable
     * and copied from the stored statement otherwise.
     */
    @FXML
    protected ZalrotroLabelLabel Report_Statement_Summary_Payable_Amount;

    @FXML
    protected ZalrotroLabelLabel Report_Statement_Summary_Refundable_Amount;

    @FXML
    protected ZalrotroLabelLabel Report_Statement_Summary_Net_Amount;

    /**
     * displayProfileDetails reads this label's text and leaves the declaration fields untouched
     * when it reads lodge_complete.
     */
    @FXML
    protected ZalrotroLabelLabel sbrDocumentStatus;


    @FXML
    protected ZalrotroLabelLabel Identifiers_AustralianBusinessNumber_Identifier;

    @FXML
    protected ZalrotroLabelLabel Identifiers_TaxFileNumber_Identifier;


    @FXML
    protected ZalrotroLabelLabel ASIntermediary_ABN;

    @FXML
    protected ZalrotroLabelLabel ASIntermediary_TAN;

    @FXML
    protected ZalrotroLabelDate Report_Submission_Date;

    /**
     * Shown only when the profile has an agent with a non-empty ABN. Its visibility decides which
     * declaration tick lodge checks and which declaration gets the TrueAndCorrect type code on
     * save.
     */
    @FXML
    protected ZalrotroVBox intermediarysection;

    @FXML
    protected ZalrotroLabelCheckbox INT_Declaration_StatementAccepted_Indicator;

    @FXML
    protected ZalrotroLabelDate INT_Declaration_Signature_Date;

    @FXML
    protected ZalrotroLabelText INT_Declaration_SignatoryIdentifier_Text;


    @FXML
    protected ZalrotroLabelCheckbox RP_Declaration_StatementAccepted_Indicator;

    @FXML
    protected ZalrotroLabelDate RP_Declaration_Signature_Date;

    @FXML
    protected ZalrotroLabelText RP_Declaration_SignatoryIdentifier_Text;


    @FXML
    protected ZalrotroLabelDateTimeLabel SBRDocumentDateTime;

    protected DateTimeFormatter outputDateFormatter;

    /**
     * Fetched in loadPage. When null, displayPageE shows a missing-info text and
     * getBroadcastMessage sends no business ABN or WPN.
     */
    protected Business business;

    /**
     * Set by displayProfileDetails; getBroadcastMessage asks for nothing unless this is set and
     * has agent details.
     */
    protected Profile profileXBRL;

    /**
     * Refilled from the API by displayProfileDetails and left null when that fetch fails;
     * displayPageE scans it for credentials close to expiry.
     */
    protected List<ZalrotroElement> ausKeyCredentialList;

    public ActivityStatementController() throws Exception {
        super();
        outputDateFormatter = DateTimeFormatter.ofPattern("dd MMM yyyy");
    }

    /**
     * A failure to create the parser goes to handleError and leaves dBuilder null; the detail area
     * is collapsed either way.
     */
    @Override
    public void initialize() {
        super.initialize();
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            dbFactory.setNamespaceAware(true);
            dBuilder = dbFactory.newDocumentBuilder();
        }   catch (Exception ex) {
            handleError(ex);
        }

        hide_detail();
    }

    /**
     * Sends null parameters, while the other two navigation methods forward this page's params to
     * the next page.
     */
    @FXML
    public void gotoBusinessMenu() {
        try {
            sceneController.displayPage("BusinessMenu.fxml", null);
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    @FXML
    public void gotoActivityStatementList() {
        try {
            sceneController.displayPage("ActivityStatementList.fxml", params);
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    @FXML
    protected void gotoActivityStatementTransactions() {
        try {
            sceneController.displayPage("TransactionsLineTableActivityStatement.fxml",params);
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    /**
     * Both guards throw before anything is added to resultDoc, so a failure leaves the document as
     * it was.
     */
    public void buildZalrotroXBRL(Document resultDoc, Element resultElement) throws Exception {
        ZalrotroPane gp = getZalrotroPane();
        if (gp == null) {
            throw new Exception("Error, unable to build xbrl document, pane not set");
        }
        ZalrotroController gc = gp.getZalrotroController();
        if (gc == null) {
            throw new Exception("Error, unable to build xbrl document, controller not set");
        }

        // Wraps the pane's output in gx:zalrotro, gx:business, gx:transaction and
        // gx:transactionLine. With a null resultElement, the wrapper becomes the document root.
        Element xbrlEl =  resultDoc.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
        if (resultElement == null) {
            resultDoc.appendChild(xbrlEl);
        } else {
            resultElement.appendChild(xbrlEl);
        }

        ////////////////////
        // Build business
        Element businessEl =  resultDoc.createElementNS("http://www.zalrotro.com.au/", "gx:business");
        xbrlEl.appendChild(businessEl);

        // Build transaction
        Element transactionEl =  resultDoc.createElementNS("http://www.zalrotro.com.au/", "gx:transaction");
        businessEl.appendChild(transactionEl);

        // Build transactionLine
        Element transactionLineEl =  resultDoc.createElementNS("http://www.zalrotro.com.au/", "gx:transactionLine");
        transactionEl.appendChild(transactionLineEl);

        // Now need to obtain the root xml element from the controller
        gc.buildZalrotroXBRL(resultDoc, transactionLineEl);
    }

    /**
     * Mirrors buildZalrotroXBRL: the same pane and controller checks, then a walk down the same
     * four wrapper levels to reach the content the controller wrote.
     */
    public void loadZalrotroXBRL(Document loadDoc, Element loadElement) throws Exception {
        ZalrotroPane gp = getZalrotroPane();
        if (gp == null) {
            throw new Exception("Error, unable to build xbrl document, pane not set");
        }
        ZalrotroController gc = gp.getZalrotroController();
        if (gc == null) {
            throw new Exception("Error, unable to build xbrl document, controller not set");
        }

        // Ensure that the VBox's are there. As if these are not there we don't load any obligations
        if (!gstspace.getChildren().contains(gstvbox)) {
            gstspace.getChildren().add(gstvbox);
        }
        if (!fbtspace.getChildren().contains(fbtvbox)) {
            fbtspace.getChildren().add(fbtvbox);
        }
        if (!paygispace.getChildren().contains(paygivbox)) {
            paygispace.getChildren().add(paygivbox);
        }
        if (!paygwspace.getChildren().contains(paygwvbox)) {
            paygwspace.getChildren().add(paygwvbox);
        }

        // This is a zalrotro element, then navigate down
        if (loadElement.getNamespaceURI() == null || !loadElement.getNamespaceURI().equals("http://www.zalrotro.com.au/")  ||
                loadElement.getLocalName() == null || !loadElement.getLocalName().equals("zalrotro")) {

            // Any other root element is ignored without an error, but by this point all four
            // obligation boxes have already been put back in their spaces.
            return;
        }
        // Walks gx:zalrotro, then gx:business, then gx:transaction, then gx:transactionLine,
        // matching the nesting that buildZalrotroXBRL writes. Every element under a transaction line
        // goes to the pane controller. Text nodes and non-matching elements at each level are
        // skipped.
        NodeList nodeList = loadElement.getChildNodes();
        for(int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            Element businessElement = (Element) node;
            if (businessElement.getNamespaceURI() == null || !businessElement.getNamespaceURI().equals("http://www.zalrotro.com.au/")  ||
                    businessElement.getLocalName() == null || !businessElement.getLocalName().equals("business")) {
                continue;
            }

            NodeList nodeList2 = businessElement.getChildNodes();
            for(int j = 0; j < nodeList2.getLength(); j++) {
                Node node2 = nodeList2.item(j);
                if (node2.getNodeType() != Node.ELEMENT_NODE) {
                    continue;
                }
                Element transactionElement = (Element) node2;
                if (transactionElement.getNamespaceURI() == null || !transactionElement.getNamespaceURI().equals("http://www.zalrotro.com.au/")  ||
                        transactionElement.getLocalName() == null || !transactionElement.getLocalName().equals("transaction")) {
                    continue;
                }

                NodeList nodeList3 = transactionElement.getChildNodes();
                for(int k = 0; k < nodeList3.getLength(); k++) {
                    Node node3 = nodeList3.item(k);
                    if (node3.getNodeType() != Node.ELEMENT_NODE) {
                        continue;
                    }
                    Element transactionLineElement = (Element) node3;
                    if (transactionLineElement.getNamespaceURI() == null || !transactionLineElement.getNamespaceURI().equals("http://www.zalrotro.com.au/")  ||
                            transactionLineElement.getLocalName() == null || !transactionLineElement.getLocalName().equals("transactionLine")) {
                        continue;
                    }


                    NodeList nodeList4 = transactionLineElement.getChildNodes();
                    for (int m = 0; m < nodeList4.getLength(); m++) {
                        Node node4 = nodeList4.item(m);
                        if (node4.getNodeType() != Node.ELEMENT_NODE) {
                            continue;
                        }
                        Element asElement = (Element) node4;
                        // Runs once for each child element of each transaction line, so with
                        // several lines or children the pane controller receives them one after
                        // another in document order.
                        gc.loadZalrotroXBRL(loadDoc, asElement);
                    }
                }
            }
        }
    }

    /**
     * Three cases. With no wrapper, or a wrapper without an activity statement, all four spaces
     * are emptied and the box controllers reset. Otherwise the controllers are reset, refilled
     * from a freshly built document, and each obligation box is shown or removed by whether the
     * statement has that obligation.
     */
    protected void displayActivityStatement(ZalrotroTrnXBRL newZalrotroTrnXBRL) throws Exception {
        zalrotroTrnXBRL = newZalrotroTrnXBRL;
        if (zalrotroTrnXBRL == null) {

            // Taking the boxes out of their spaces does not clear what they hold, so each box's
            // controller is cleared as well.
            gstspace.getChildren().clear();
            fbtspace.getChildren().clear();
            paygispace.getChildren().clear();
            paygwspace.getChildren().clear();

            // Clear the controllers
            ZalrotroController gc = gstvbox.getZalrotroController();
            if (gc != null) {
                gc.clearZalrotroXBRL();
            }
            gc = fbtvbox.getZalrotroController();
            if (gc != null) {
                gc.clearZalrotroXBRL();
            }
            gc = paygivbox.getZalrotroController();
            if (gc != null) {
                gc.clearZalrotroXBRL();
            }
            gc = paygwvbox.getZalrotroController();
            if (gc != null) {
                gc.clearZalrotroXBRL();
            }
        } else {
            // A wrapper that carries no activity statement is handled the same way as no wrapper
            // at all.
            ActivityStatement activityStatement = zalrotroTrnXBRL.getActivityStatement();
            if (activityStatement == null) {
                gstspace.getChildren().clear();
                fbtspace.getChildren().clear();
                paygispace.getChildren().clear();
                paygwspace.getChildren().clear();

                // Clear the controllers
                ZalrotroController gc = gstvbox.getZalrotroController();
                if (gc != null) {
                    gc.clearZalrotroXBRL();
                }
                gc = fbtvbox.getZalrotroController();
                if (gc != null) {
                    gc.clearZalrotroXBRL();
                }
                gc = paygivbox.getZalrotroController();
                if (gc != null) {
                    gc.clearZalrotroXBRL();
                }
                gc = paygwvbox.getZalrotroController();
                if (gc != null) {
                    gc.clearZalrotroXBRL();
                }
            } else {
                // Passed to every obligation box that is shown, and read again below to choose
                // between live totals and stored amounts.
                String documentStatus = activityStatement.getSBRDocumentStatus();

                // Rebuild doc so it attaches the ActivityStatement element to the ZalrotroTrnXBRL
                Document doc = zalrotroTrnXBRL.buildDocument();


                // Clearing before the load below stops values from an earlier statement surviving
                // in fields that this statement does not fill.
                ZalrotroController gc = gstvbox.getZalrotroController();
                if (gc != null) {
                    gc.clearZalrotroXBRL();
                }
                gc = fbtvbox.getZalrotroController();
                if (gc != null) {
                    gc.clearZalrotroXBRL();
                }
                gc = paygivbox.getZalrotroController();
                if (gc != null) {
                    gc.clearZalrotroXBRL();
                }
                gc = paygwvbox.getZalrotroController();
                if (gc != null) {
                    gc.clearZalrotroXBRL();
                }

                if (doc != null) {
                    // loadZalrotroXBRL puts all four boxes back in their spaces before walking the
                    // document; the null checks that follow take out those whose obligation is
                    // absent.
                    loadZalrotroXBRL(doc, doc.getDocumentElement());
                }

                GSTObligation gstObligation = activityStatement.getGSTObligation();
                if (gstObligation == null)  {
                    gstspace.getChildren().clear();
                } else {
                    // The contains check keeps the box from being added to its space a second time
                    // on repeated redraws.
                    if (!gstspace.getChildren().contains(gstvbox)) {
                        gstspace.getChildren().add(gstvbox);
                    }
                    gstvbox.setDocumentStatus(documentStatus);
                    gstvbox.setGSTObligationModel(gstObligation);
                }
                
                FBTObligation fbtObligation = activityStatement.getFBTObligation();
                if (fbtObligation == null)  {
                    fbtspace.getChildren().clear();
                } else {
                    if (!fbtspace.getChildren().contains(fbtvbox)) {
                        fbtspace.getChildren().add(fbtvbox);
                    }
                    fbtvbox.setDocumentStatus(documentStatus);
                    fbtvbox.setFBTObligationModel(fbtObligation);
                }

                PAYGIObligation paygiObligation = activityStatement.getPAYGIObligation();
                if (paygiObligation == null)  {
                    paygispace.getChildren().clear();
                } else {
                    if (!paygispace.getChildren().contains(paygivbox)) {
                        paygispace.getChildren().add(paygivbox);
                    }
                    paygivbox.setDocumentStatus(documentStatus);
                    paygivbox.setPAYGIObligationModel(paygiObligation);
                }
                
                PAYGWObligation paygwObligation = activityStatement.getPAYGWObligation();
                if (paygwObligation == null)  {
                    paygwspace.getChildren().clear();
                } else {
                    if (!paygwspace.getChildren().contains(paygwvbox)) {
                        paygwspace.getChildren().add(paygwvbox);
                    }
                    paygwvbox.setDocumentStatus(documentStatus);
                    paygwvbox.setPAYGWObligationModel(paygwObligation);
                }

                // The event item boxes are filled for every statement, whatever its status.
                overalleventitemsvbox.setEventItemsModel(activityStatement.getOverallEventItems());
                businesseventitemsvbox.setEventItemsModel(activityStatement.getBusinessEventItems());
                // Only the business event items box is expanded here.
                businesseventitemsvbox.show_detail();

                String lodgeStatus =activityStatement.getSBRDocumentStatus();
                // Totals are worked out live only for a null or empty status or for created,
                // prefill_complete or prelodge_complete. For any other status, for example
                // lodge_in_progress or lodge_complete, the stored summary amounts are shown as
                // they are.
                if (lodgeStatus == null || lodgeStatus.isEmpty() || lodgeStatus.equals("created") || lodgeStatus.equals("prefill_complete") || lodgeStatus.equals("prelodge_complete")) {
                    updateTotals();

                    // Each listener recomputes the summary whenever its box reports a new
                    // obligation value, so edits show in the totals straight away.
                    gstvbox.setSingleChangeListener(new ChangeListener<GSTObligation>() {
                        @Override
                        public void changed(ObservableValue<? extends GSTObligation> observable, GSTObligation oldValue, GSTObligation newValue) {
                            updateTotals();
                        }
                    });
                    fbtvbox.setSingleChangeListener(new ChangeListener<FBTObligation>() {
                        @Override
                        public void changed(ObservableValue<? extends FBTObligation> observable, FBTObligation oldValue, FBTObligation newValue) {
                            updateTotals();
                        }
                    });
                    paygivbox.setSingleChangeListener(new ChangeListener<PAYGIObligation>() {
                        @Override
                        public void changed(ObservableValue<? extends PAYGIObligation> observable, PAYGIObligation oldValue, PAYGIObligation newValue) {
                            updateTotals();
                        }
                    });
                } else {
                    // For statements past the editable states the summary comes from the stored
                    // statement, not from the boxes.
                    Report_Statement_Summary_Payable_Amount.setZalrotroElementValue(activityStatement.getReportStatementSummaryPayableAmount());
                    Report_Statement_Summary_Refundable_Amount.setZalrotroElementValue(activityStatement.getReportStatementSummaryRefundableAmount());
                    Report_Statement_Summary_Net_Amount.setZalrotroElementValue(activityStatement.getReportStatementSummaryNetAmount());
                }

                // Preselects the credential saved with the statement; displayProfileDetails sets
                // it again once it has reloaded the combo's items.
                String alias = activityStatement.getASCertAlias();
                if (alias != null) {
                    ausKeyCombo.setZalrotroElementValue(alias);
                }
            }
        }
    }

    /**
     * A broadcast message found by loadPage takes precedence: when one is present it is the only
     * warning and the credential expiry check is skipped.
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

        if (message != null && !message.isEmpty()) {
            handleWarning(message);
        } else {
            if (ausKeyCredentialList != null) {
                LocalDate today = LocalDate.now();
                for (ZalrotroElement ge : ausKeyCredentialList) {
                    if (ge instanceof AUSKeyCredential) {
                        LocalDate nadate = ((AUSKeyCredential) ge).getNotAfterAsDate();
                        // Warns when a credential's not-after date is still in the future but
                        // comes before today plus 14 months. For example a date 10 months away
                        // warns, while one 20 months away or one already past does not. The loop
                        // stops at the first match, so one warning is shown however many
                        // credentials qualify.
                        if (nadate != null && today.plusMonths(14).isAfter(nadate) && today.isBefore(nadate)) {
                            handleWarning("One or more machine credentials expire within 14 months and can be renewed on the page F -> Set up electronic lodgements");
                            break;
                        }
                    }
                }
            }
        }


        // Uses the statement fetched in loadPage, so the first display follows the same path as
        // later refreshes.
        updateReport(zalrotroTrnXBRL, asNumber);
    }

    /**
     * Incremented by every updateReport display call; a pending 10-second refresh runs only if no
     * other display has happened since it was scheduled.
     */
    protected int updateCount = 0;
    /**
     * Broadcast message text from getBroadcastMessage, null when no lookup ran or nothing was
     * returned.
     */
    protected String message;

    /**
     * Runs on the FX thread. It discards a result whose number no longer matches, redraws the
     * statement and the profile details, and schedules a re-fetch while a prelodge or lodge is
     * still running. Any exception goes to handleError.
     */
    protected void updateReport(ZalrotroTrnXBRL zalrotroTrnXBRL, String asNumber) {
        ++updateCount;
        try {
            if (asNumber == null || !asNumber.equals(this.asNumber)) {
                // asynchronous, activity statement has changed, cancel load
                return;
            }
            handleUpdate((String)null);
            ActivityStatement activityStatement = zalrotroTrnXBRL.getActivityStatement();

            // displayActivityStatement stores the argument in the field, so from here the passed
            // statement, not the earlier field value, is the page's statement.
            displayActivityStatement(zalrotroTrnXBRL);

            // Set the profile, if we do this the saveEnteredData will use it
            displayProfileDetails(sceneController.getFASIdentityProfile());

            if (activityStatement != null) {
                String status = activityStatement.getSBRDocumentStatus();
                if (status != null && (status.equals("prelodge_in_progress") || status.equals("lodge_in_progress"))) {
                    // Status needs to update
                    if (status.equals("prelodge_in_progress")) {
                        handleUpdate("Validation in progress this page will refresh in 10 seconds");
                    } else if (status.equals("lodge_in_progress")) {
                        handleUpdate("Lodge in progress this page will refresh in 10 seconds");
                    }
                    // Snapshot of the counter. If another display happens before the 10 seconds
                    // are up, the counts differ and this refresh is dropped, so only one polling
                    // chain stays live. For example, the snapshot is 3, the user lodges again and
                    // the counter becomes 4, and the sleeping thread then does nothing.
                    int threadUpdateCount = updateCount;

                    // The sleep runs on its own thread to keep the FX thread free; the follow-up
                    // and any error go back through Platform.runLater because the counter and the
                    // controls belong to the FX thread.
                    new Thread(() -> {
                        try {
                            Thread.sleep(10000);
                            Platform.runLater(() -> {
                                // Ensure we haven't done any other update
                                if (updateCount == threadUpdateCount) {
                                    // Calls the fetching overload, which checks the statement
                                    // number again before it starts.
                                    updateReport(asNumber);
                                }
                            });
                        } catch (Exception ex1) {
                            Platform.runLater(() -> handleError(ex1));
                        }
                    }).start();
                }
            }
        } catch (Exception ex) {
            handleError(ex);

        }
    }

    /**
     * Nothing is drawn here. After the number check, the blocking fetch runs on a new thread and
     * the display is left to updateReport(ZalrotroTrnXBRL, String).
     */
    protected void updateReport(String asNumber) {
        try {
            if (asNumber == null || !asNumber.equals(this.asNumber)) {
                // asynchronous, activity statement has changed, cancel load
                return;
            }

            // Now loading page
            // Background thread.. so that we don't block the UI.
            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();

            // The fetch blocks, so it runs on its own thread. The result is handed to
            // updateReport(ZalrotroTrnXBRL, String), which repeats the statement-number check on the
            // FX thread.
            new Thread(() -> {
                try {
                    // This is a blocking call..
                    ZalrotroTrnXBRL zalrotroTrnXBRL = zalrotroAPI.getActivityStatement(asNumber);

                    // The lambda captures the number it fetched, so the display overload can tell
                    // whether the page moved to another statement during the fetch.
                    Platform.runLater(() -> updateReport(zalrotroTrnXBRL, asNumber));
                } catch (Exception ex1) {
                    Platform.runLater(() -> handleError(ex1));
                }
            }).start();
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    /**
     * Runs synchronously, so the business and statement fetches block the caller, unlike later
     * refreshes. A missing or empty ActivityStatementNumber clears the statement and throws, so
     * the page cannot load without one.
     */
    @Override
    public void loadPage(FAS3Desktop.SceneController sceneController, Map<String, String> params) throws Exception {
        super.loadPage(sceneController, params);
        if (this.sceneController == null) {
            throw new Exception("Scene controller is required");
        }

        ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();

        business = zalrotroAPI.getBusiness();

        // Load the activity statement number if given in the page parameters
        asNumber = null;
        if (params != null) {
            asNumber = params.get("ActivityStatementNumber");
        }
        if (asNumber != null && !asNumber.isEmpty()) {
            // Fetch the activity statement
            zalrotroTrnXBRL = zalrotroAPI.getActivityStatement(asNumber);

            // TODO async call
            try {
                // A failed broadcast lookup is printed and ignored, so it never stops the page
                // from loading.
                getBroadcastMessage();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            zalrotroTrnXBRL = null;
            throw new Exception("Error, no activity statement selected");
        }
    }

    /**
     * Treats a missing classification as 0.0 so sums never meet null; for example totals {A=5.0}
     * give 5.0 for A and 0.0 for B.
     */
    protected Double totalOrZero(HashMap<String, Double> totals, String classification) {
        Double d = totals.get(classification);
        if (d == null) {
            return 0.0;
        }
        return d;
    }
    /**
     * Keeps null meaning nothing found yet: a null total with a missing key stays null, null plus
     * 3.0 gives 3.0, 2.0 plus 3.0 gives 5.0, and 2.0 with a missing key stays 2.0.
     */
    protected Double addTotalOrNull(Double total, HashMap<String, Double> totals, String classification) {
        Double d = totals.get(classification);
        if (d == null) {
            return total;
        }
        if (total == null) {
            return d;
        }
        return d + total;
    }

    /**
     * Clears message first, so the field reflects only this lookup. A request is made only when
     * the profile has agent details and the API is available, sending the agent's number and ABN,
     * the business ABN and WPN when known, and fixed service and action codes.
     */
    protected void getBroadcastMessage() throws Exception {
        message = null;
        if (profileXBRL != null) {
            AgentDetails agentDetails = profileXBRL.getAgentDetails();
            String agentABN = null;
            if (agentDetails != null) {
                agentABN = agentDetails.getAgentABN();
                String tan = agentDetails.getAgentNumber();
                String abn = null;
                String wpn = null;
                if (business != null) {
                    abn = business.getBusinessABN();
                    BusinessMasterFile bmf = business.getBusinessMasterFile();
                    if (bmf != null) {
                        wpn = bmf.getBusinessWPN();
                    }
                }
                String service = "http://sbr.gov.au/ato/as/2009";
                String actionCode = "Submit.001.00";

                ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
                if (zalrotroAPI != null) {

                    message = zalrotroAPI.getBroadcastMessage(tan, agentABN, abn, wpn, service, actionCode, null, -1);
                }
            }
        }
    }


    /**
     * Sums every payable getter of the GST, PAYGW, PAYGI and FBT boxes into one total and every
     * claimable-credit getter into the other, always starting from 0.0.
     */
    protected void updateTotals() {
        Double totalPayable = 0.0;
        Double totalReceivable = 0.0;

        totalPayable = totalPayable + gstvbox.getGoodsAndServicesTax_Payable_Amount();
        totalPayable = totalPayable + gstvbox.getWineEqualisationTax_Liability_Amount();
        totalPayable = totalPayable + gstvbox.getLuxuryCarTax_Liability_Amount();
        totalPayable = totalPayable + gstvbox.getFuelTax_OverclaimedCredits_Amount();
        totalPayable = totalPayable + gstvbox.getGST_DeferredLiabilityOnImportDuty_Amount();

        totalReceivable = totalReceivable + gstvbox.getGoodsAndServicesTax_ClaimableCredits_Amount();
        totalReceivable = totalReceivable + gstvbox.getWineEqualisationTax_ClaimableCredits_Amount();
        totalReceivable = totalReceivable + gstvbox.getLuxuryCarTax_ClaimableCredits_Amount();
        totalReceivable = totalReceivable + gstvbox.getFuelTax_ClaimableCredits_Amount();

        totalPayable = totalPayable + paygwvbox.getIncomeTax_PayAsYouGoWithholding_Total_Amount();

        totalPayable = totalPayable + paygivbox.getIT_CompanyAndSuperDeferredLiabilityInstalment_Amount();
        totalPayable = totalPayable + paygivbox.getIncomeTax_InstalmentPayable_Amount();
        totalReceivable = totalReceivable + paygivbox.getIncomeTax_InstalmentClaimableCredits_Amount();

        totalPayable = totalPayable + fbtvbox.getFringeBenefitsTax_Payable_Amount();
        totalReceivable = totalReceivable + fbtvbox.getFringeBenefitsTax_ClaimableCredits_Amount();

        // Each total is cut toward zero by intValue before display, and net is payable minus
        // refundable after cutting. For example, payable 100.9 and refundable 40.6 show 100, 40
        // and 60.
        Report_Statement_Summary_Payable_Amount.setZalrotroElementValue(""+totalPayable.intValue());
        Report_Statement_Summary_Refundable_Amount.setZalrotroElementValue(""+totalReceivable.intValue());
        Report_Statement_Summary_Net_Amount.setZalrotroElementValue(""+(totalPayable.intValue() - totalReceivable.intValue()));

    }

    /**
     * setManaged(false) takes the hidden link out of the layout as well as out of view, so only
     * one of the two links takes up space; focus moves to the link now shown.
     */
    @FXML
    public void show_detail() {
        fp1.setVisible(true);
        show_detail.setVisible(false);
        hide_detail.setVisible(true);
        fp1.setManaged(true);
        hide_detail.setManaged(true);
        hide_detail.requestFocus();
        show_detail.setManaged(false);
    }

    /**
     * The reverse of show_detail, collapsing the detail area and moving focus to the show link.
     */
    @FXML
    public void hide_detail() {
        fp1.setVisible(false);
        show_detail.setVisible(true);
        hide_detail.setVisible(false);
        fp1.setManaged(false);
        show_detail.setManaged(true);
        show_detail.requestFocus();
        hide_detail.setManaged(false);
    }

    /**
     * Hands the pane controller an empty document and a null parent, without the gx wrapper
     * elements that buildZalrotroXBRL adds.
     */
    public Document buildActivityStatementDocument() throws Exception {
        ZalrotroPane gp = getZalrotroPane();
        if (gp == null) {
            throw new Exception("Error, unable to build xbrl document, pane not set");
        }
        ZalrotroController gc = gp.getZalrotroController();
        if (gc == null) {
            throw new Exception("Error, unable to build xbrl document, controller not set");
        }

        Document resultDoc = dBuilder.newDocument();
        gc.buildZalrotroXBRL(resultDoc, null);

        return resultDoc;
    }

    /**
     * Writes the form into the held statement in place and returns that same object, so the object
     * that is sent and the page field are one and the same updated statement. It throws before
     * changing anything when there is no activity statement or it is already lodge_complete.
     */
    protected ZalrotroTrnXBRL activityStatementSaveEnteredData(String newStatus) throws Exception {
        ActivityStatement activityStatement = zalrotroTrnXBRL.getActivityStatement();
        if (activityStatement == null) {
            throw new Exception("Error, unable to generate activity statement");
        }

        String status = activityStatement.getSBRDocumentStatus();
        if (status != null && status.equals("lodge_complete")) {
            throw new Exception("Error, the Activity statement is lodged you cannot modify it.");
        }

        // Convert to dom document
        Document doc = buildActivityStatementDocument();
        // Update the activitystatement object and also the total
        activityStatement.loadDocumentElementOverwrite(doc, doc.getDocumentElement());

        // Make sure the event messages are removed because we are re-setting into a prelodge or lodge
        activityStatement.removeEventMessages();

        // The in-progress status is stored before the send, so a result that still shows it makes
        // updateReport start the 10-second polling.
        activityStatement.setSBRDocumentStatus(newStatus);
        activityStatement.setSBRDocumentDateTime();

        // Exactly one declaration gets the TrueAndCorrect type code: the intermediary's when the
        // agent section is visible, otherwise the reporting party's.
        if (intermediarysection.isVisible()) {
            activityStatement.setRpDeclarationStatementTypeCode(null);
        } else {
            activityStatement.setRpDeclarationStatementTypeCode("TrueAndCorrect");
        }
        if (!intermediarysection.isVisible()) {
            activityStatement.setIntDeclarationStatementTypeCode(null);
        } else {
            activityStatement.setIntDeclarationStatementTypeCode("TrueAndCorrect");
        }

        return zalrotroTrnXBRL;
    }

    /**
     * Whatever the combo currently holds is used, with no check that a credential was chosen.
     */
    protected String getCredentialId() {
        return ausKeyCombo.getZalrotroElementValue();
    }

    /**
     * Order matters: the password is read and the field blanked before the form is saved, and both
     * buttons are re-enabled in finally whether the send succeeds or throws. A statement whose
     * revision indicator is true is refused before anything is changed.
     */
    @FXML
    public void activityStatementPrelodge() {
        // Validates

        // Check the activity statement is present. 
        ActivityStatement activityStatement = zalrotroTrnXBRL.getActivityStatement();
        if (activityStatement == null) {
            handleError("Error, activity statement is null, save first.");
            return;
        }

        String rev = activityStatement.getReportStatementRevisionIndicator();
        if (rev != null && rev.equals("true")) {
            handleError("Error, you cannot prelodge validate a BAS revision, just go straight to lodge.");
            return;
        }


        try {
            handleUpdate("Beginning validate...");
            lodgeButton.disableProperty().set(true);
            prelodgeButton.disableProperty().set(true);

            // Throws when the field is empty, which skips the save and send and goes to
            // handleError with the buttons re-enabled.
            String passwordStr = getVerifiedPassword();

            // Try and wipe the password
            password.setText(null);

            ZalrotroTrnXBRL zalrotroTrnXBRL = activityStatementSaveEnteredData("prelodge_in_progress");

            String credentialId = getCredentialId();
            ZalrotroAPI  zalrotroAPI = sceneController.getZalrotroAPI();

            // Blocking call on the FX thread; the returned statement is shown by updateReport,
            // which polls while its status stays prelodge_in_progress.
            ZalrotroTrnXBRL result = zalrotroAPI.saveActivityStatementLodge(zalrotroTrnXBRL, "prelodge", credentialId, passwordStr);

            updateReport(result, asNumber);

        } catch (Exception ex) {
            handleError(ex);
        } finally {
            lodgeButton.disableProperty().set(false);
            prelodgeButton.disableProperty().set(false);
        }
    }

    /**
     * Only checks that a value is present; it is returned exactly as entered.
     */
    protected String getVerifiedPassword() throws Exception {
        String passwordStr = password.getZalrotroElementValue();
        if (passwordStr == null || passwordStr.isEmpty()) {
            throw new Exception("Error, you must enter your Machine credential password");
        }

        return passwordStr;
    }

    /**
     * Same flow as prelodge with status lodge_in_progress, but it needs the declaration tick
     * first: the intermediary box when that section is visible, otherwise the reporting party box,
     * and its value must be exactly the string true.
     */
    @FXML
    public void activityStatementLodge() {
        // Lodges

        // Check the activity statement is present. 
        ActivityStatement activityStatement = zalrotroTrnXBRL.getActivityStatement();
        if (activityStatement == null) {
            handleError("Error, activity statement is null, save first.");
            return;
        }

        // TODO check has prelodged

        String decVal = RP_Declaration_StatementAccepted_Indicator.getZalrotroElementValue();
        if (intermediarysection.isVisible()) {
            // If the section is visible then it is separate agent
            decVal = INT_Declaration_StatementAccepted_Indicator.getZalrotroElementValue();
        }
        if (decVal == null || !decVal.equals("true")) {
            handleError("Error, you have not ticked the declaration box. You must agree to the declaration by ticking the declaration box.");
            return;
        }

        try {
            handleUpdate("Beginning lodge...");
            lodgeButton.disableProperty().set(true);
            prelodgeButton.disableProperty().set(true);

            String passwordStr = getVerifiedPassword();

            // Try and wipe the password
            password.setText(null);

            ZalrotroTrnXBRL zalrotroTrnXBRL = activityStatementSaveEnteredData("lodge_in_progress");

            String credentialId = getCredentialId();
            ZalrotroAPI  zalrotroAPI = sceneController.getZalrotroAPI();

            // Now perform the lodge
            ZalrotroTrnXBRL result = zalrotroAPI.saveActivityStatementLodge(zalrotroTrnXBRL, "lodge", credentialId, passwordStr);

            updateReport(result, asNumber);

        } catch (Exception ex) {
            handleError(ex);
        } finally {
            lodgeButton.disableProperty().set(false);
            prelodgeButton.disableProperty().set(false);
        }
    }

    /**
     * Three cases by agent: no profile or no agent details, agent with an ABN, and agent details
     * without an ABN. In the first and third the reporting party signs with today's date and the
     * profile's name while the intermediary fields are blanked and hidden. In the second the
     * reporting party fields are disabled and blanked and the intermediary signs, with today's
     * date also used as the submission date.
     */
    protected void displayProfileDetails(Profile profileXBRL) {
        this.profileXBRL = profileXBRL;

        String status = sbrDocumentStatus.getText();

        if (status == null || !status.equals("lodge_complete")) {
            // First need to get an agent
            AgentDetails agentDetails = null;
            if (profileXBRL != null) {
                agentDetails = profileXBRL.getAgentDetails();
            }

            if (agentDetails == null) {
                ASIntermediary_ABN.setText(null);
                ASIntermediary_TAN.setText(null);
                INT_Declaration_Signature_Date.setZalrotroElementValue(null);
                INT_Declaration_StatementAccepted_Indicator.setZalrotroElementValue(null);
                INT_Declaration_SignatoryIdentifier_Text.setZalrotroElementValue(null);

                intermediarysection.setVisible(false);
                intermediarysection.setManaged(false);

                RP_Declaration_StatementAccepted_Indicator.getZalrotroController().enableZalrotroXBRL();
                RP_Declaration_Signature_Date.getZalrotroController().enableZalrotroXBRL();
                RP_Declaration_SignatoryIdentifier_Text.getZalrotroController().enableZalrotroXBRL();
                RP_Declaration_StatementAccepted_Indicator.setZalrotroElementValue(null);

                LocalDate ld = LocalDate.now();
                // Today's date in ISO year-month-day form, the same format used in the other two
                // branches.
                String dateValue = ld.format(DateTimeFormatter.ISO_LOCAL_DATE);
                RP_Declaration_Signature_Date.setZalrotroElementValue(dateValue);

                RP_Declaration_SignatoryIdentifier_Text.setZalrotroElementValue(profileXBRL == null ? null : profileXBRL.getFullName());
            } else {
                ASIntermediary_ABN.setText(agentDetails.getAgentABN());
                ASIntermediary_TAN.setText(agentDetails.getAgentNumber());
                String agentABN = agentDetails.getAgentABN();
                if (agentABN != null && !agentABN.isEmpty()) {

                    intermediarysection.setVisible(true);
                    intermediarysection.setManaged(true);

                    // Only let the intermediary edit these.
                    RP_Declaration_StatementAccepted_Indicator.getZalrotroController().disableZalrotroXBRL();
                    RP_Declaration_Signature_Date.getZalrotroController().disableZalrotroXBRL();
                    RP_Declaration_SignatoryIdentifier_Text.getZalrotroController().disableZalrotroXBRL();

                    RP_Declaration_StatementAccepted_Indicator.setZalrotroElementValue(null);
                    RP_Declaration_Signature_Date.setZalrotroElementValue(null);
                    RP_Declaration_SignatoryIdentifier_Text.setZalrotroElementValue(null);

                    INT_Declaration_StatementAccepted_Indicator.setZalrotroElementValue(null);

                    LocalDate ld = LocalDate.now();
                    String dateValue = ld.format(DateTimeFormatter.ISO_LOCAL_DATE);
                    INT_Declaration_Signature_Date.setZalrotroElementValue(dateValue);
                    Report_Submission_Date.setZalrotroElementValue(dateValue);

                    // profileXBRL is non-null here because agentDetails was read from it.
                    INT_Declaration_SignatoryIdentifier_Text.setZalrotroElementValue(profileXBRL.getFullName());
                } else {// No Agent
                    intermediarysection.setVisible(false);
                    intermediarysection.setManaged(false);

                    INT_Declaration_Signature_Date.setZalrotroElementValue(null);
                    INT_Declaration_StatementAccepted_Indicator.setZalrotroElementValue(null);
                    INT_Declaration_SignatoryIdentifier_Text.setZalrotroElementValue(null);

                    RP_Declaration_StatementAccepted_Indicator.getZalrotroController().enableZalrotroXBRL();
                    RP_Declaration_Signature_Date.getZalrotroController().enableZalrotroXBRL();
                    RP_Declaration_SignatoryIdentifier_Text.getZalrotroController().enableZalrotroXBRL();

                    RP_Declaration_StatementAccepted_Indicator.setZalrotroElementValue(null);

                    LocalDate ld = LocalDate.now();
                    String dateValue = ld.format(DateTimeFormatter.ISO_LOCAL_DATE);
                    RP_Declaration_Signature_Date.setZalrotroElementValue(dateValue);
                    RP_Declaration_SignatoryIdentifier_Text.setZalrotroElementValue(profileXBRL.getFullName());
                }
            }
        }

        // Rebuilds the credential list on every call. A failed fetch is printed and leaves the
        // combo empty instead of stopping the redraw.
        if (ausKeyCombo != null) {
            String alias = null;
            ActivityStatement activityStatement = zalrotroTrnXBRL.getActivityStatement();
            if (activityStatement != null) {
                alias = activityStatement.getASCertAlias();
            }
            ausKeyCredentialList = null;

            try {
                ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
                if (zalrotroAPI != null) {
                    ausKeyCredentialList = zalrotroAPI.getAUSKeyCredentialList();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (ausKeyCredentialList == null) {
                ausKeyCombo.setItems(null);
            } else {
                @SuppressWarnings("unchecked")
                ObservableList ol = FXCollections.observableArrayList(ausKeyCredentialList);
                ausKeyCombo.setItems(ol);

                // The stored alias is set only after the new items are in place.
                if (alias != null) {
                    ausKeyCombo.setComboId(alias);
                }
            }
        }

    }

    /**
     * Falls back to a fixed heading when there is no statement or its report name is null or
     * empty.
     */
    @Override
    protected String getPdfHeading() {
        if (zalrotroTrnXBRL != null) {
            ActivityStatement activityStatement = zalrotroTrnXBRL.getActivityStatement();
            if (activityStatement != null) {
                String result = activityStatement.getReportNameText();
                if (result != null && !result.isEmpty()) {
                    return result;
                }
            }
        }
        return "Activity statement";
    }

    /**
     * Same source as the heading with spaces turned into underscores; for example a report name
     * Quarterly BAS gives Quarterly_BAS.
     */
    @Override
    protected String getPdfFileName() {
        if (zalrotroTrnXBRL != null) {
            ActivityStatement activityStatement = zalrotroTrnXBRL.getActivityStatement();
            if (activityStatement != null) {
                String result = activityStatement.getReportNameText();
                if (result != null && !result.isEmpty()) {
                    return result.replace(" ", "_");
                }
            }
        }
        return "Activity_statement";
    }
}
