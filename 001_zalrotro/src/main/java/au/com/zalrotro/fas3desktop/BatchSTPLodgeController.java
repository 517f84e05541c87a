/*
 * Runs the JavaFX page that reviews one payroll-event batch and lodges it, updates it, marks it as
 * amended or retrieves replies for it. loadPage takes the batch identifier from the page
 * parameters and fetches the batch, business and profile. displayPageE then pushes the batch into
 * the embedded form controller, recalculates totals from posted payee transactions, fills business
 * and agent details, and enables or disables controls by batch status. Each action rebuilds a DOM
 * document from the form with buildZalrotroXBRL, reparses it into a ZalrotroTrnXBRL, adjusts batch
 * fields and saves or sends it through ZalrotroAPI. Network work runs on background threads and
 * comes back through Platform.runLater. A reload there is skipped when the page has since moved to
 * another batch or another render.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.AUSKeyCredential;
import au.com.zalrotro.trn.AgentDetails;
import au.com.zalrotro.trn.Batch;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.EventItems;
import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.PEE0003Payee;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.trn.ProfileElectronicContact;
import au.com.zalrotro.trn.Provision;
import au.com.zalrotro.trn.TFND0004AddressDetailsBusiness;
import au.com.zalrotro.trn.TFND0004ElectronicContact;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.trn.TransactionLine;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroLabelCheckbox;
import au.com.zalrotro.widget.ZalrotroLabelDate;
import au.com.zalrotro.widget.ZalrotroLabelDateLabel;
import au.com.zalrotro.widget.ZalrotroLabelLabel;
import au.com.zalrotro.widget.ZalrotroLabelLabelTwoDecimalDollarFormat;
import au.com.zalrotro.widget.ZalrotroLabelNoYesCombo;
import au.com.zalrotro.widget.ZalrotroLabelPassword;
import au.com.zalrotro.widget.ZalrotroLabelText;
import au.com.zalrotro.widget.ZalrotroPane;
import au.com.zalrotro.widget.ZalrotroVBox;

import java.security.InvalidKeyException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.TitledPane;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Controller for the batch lodge page; its page state lives in the fields below and is rewritten
 * whenever loadBatch or displayPageE runs.
 */
public class BatchSTPLodgeController extends ZalrotroFormController {

    @FXML
    protected Hyperlink usersName;
    @FXML
    protected Hyperlink businessName;
    @FXML
    protected Hyperlink navBarBatchName;
    @FXML
    protected Label batchTransactionsPrefix;
    @FXML
    protected Hyperlink batchTransactionsLink;

    /**
     * First transaction of the loaded batch XBRL, set by loadBatch; every status check on this
     * page (disableEnableForm, loadBusinessDetails, loadProfileDetails, sameBatch) reads the
     * status from here.
     */
    protected Transaction batchTransaction = null;

    /**
     * Batch model taken from batchTransaction; it is serialised into a fresh DOM document on each
     * display so the form controller can load it.
     */
    protected Batch batch;
    /**
     * Identifier from the page parameters; it is stamped onto every rebuilt batch before saving or
     * sending and compared against when timed refreshes fire.
     */
    protected String batchIdentifier;
    /**
     * Whole batch document as last returned by the API; the "sent" refresh path passes it to
     * secondsToNextRetrieve.
     */
    protected ZalrotroTrnXBRL batchXBRL;
    /**
     * Namespace-aware factory, so elements created with createElementNS keep their prefix and
     * namespace when documents are built and read.
     */
    protected DocumentBuilderFactory docFactory;
    protected DocumentBuilder docBuilder;
    @FXML
    protected Button lodgeBatchPEE0003Button;
    @FXML
    protected Button updateBatchPEE0003Button;
    @FXML
    protected Button pullMessagesButton;
    @FXML
    protected Button setAmendedPEE0003Button;
    @FXML
    protected Button unsetAmendedPEE0003Button;

    /**
     * Credentials loaded by loadProfileDetails; displayPageE scans them for soon-to-expire entries
     * when no other message is pending.
     */
    protected List<ZalrotroElement> ausKeyCredentialList;
    @FXML
    protected ZalrotroLabelAUSKeyCombo ausKeyCombo;
    @FXML
    protected ZalrotroLabelPassword password;
    @FXML
    protected ZalrotroLabelLabel agentAustralianBusinessNumberId;
    @FXML
    protected ZalrotroLabelText TaxAgentNumberId;
    @FXML
    protected ZalrotroLabelLabel SoftwareInformationBusinessManagementSystemId;
    @FXML
    protected ZalrotroLabelLabel AustralianBusinessNumberId;
    @FXML
    protected ZalrotroLabelLabel WithholdingPayerNumberId;
    @FXML
    protected ZalrotroLabelLabel OrganisationDetailsOrganisationBranchC;
    @FXML
    protected ZalrotroLabelLabel DetailsOrganisationalNameT;
    @FXML
    protected ZalrotroLabelLabel PersonUnstructuredNameFullNameT;
    @FXML
    protected ZalrotroLabelLabel ElectronicMailAddressT;
    @FXML
    protected ZalrotroLabelLabel TelephoneMinimalN;
    @FXML
    protected ZalrotroLabelLabel Line1T;
    @FXML
    protected ZalrotroLabelLabel Line2T;
    @FXML
    protected ZalrotroLabelLabel LocalityNameT;
    @FXML
    protected ZalrotroLabelLabel StateOrTerritoryC;
    @FXML
    protected ZalrotroLabelLabel PostcodeT;
    @FXML
    protected ZalrotroLabelCountryLabel CountryC;
    @FXML
    protected ZalrotroLabelDateLabel PaymentRecordTransactionD;
    @FXML
    protected ZalrotroLabelLabel InteractionRecordCt;
    @FXML
    protected ZalrotroLabelLabel MessageTimestampGenerationDt;
    @FXML
    protected ZalrotroLabelLabel InteractionTransactionId;
    @FXML
    protected ZalrotroLabelNoYesCombo AmendmentI;
    @FXML
    protected ZalrotroLabelLabelTwoDecimalDollarFormat PayAsYouGoWithholdingTaxWithheldA;
    @FXML
    protected ZalrotroLabelLabelTwoDecimalDollarFormat TotalGrossPaymentsWithholdingA;
    @FXML
    protected ZalrotroLabelLabel agentPersonUnstructuredNameFullNameT;
    @FXML
    protected ZalrotroLabelLabel agentElectronicMailAddressT;
    @FXML
    protected ZalrotroLabelLabel agentTelephoneMinimalN;
    @FXML
    protected ZalrotroLabelCheckbox agentStatementAcceptedI;
    @FXML
    protected ZalrotroVBox intermediarysection;
    @FXML
    protected ZalrotroLabelCheckbox StatementAcceptedI;
    @FXML
    protected ZalrotroLabelDate SignatureD;
    @FXML
    protected ZalrotroLabelText SignatoryIdentifierT;
    @FXML
    protected ZalrotroLabelDate agentSignatureD;
    @FXML
    protected ZalrotroLabelText agentSignatoryIdentifierT;
    @FXML
    protected Label rp_declaration_text;

    @FXML
    protected EventItemsVBox overalleventitemsvbox;
    @FXML
    protected EventItemsVBox businesseventitemsvbox;

    @FXML
    protected Hyperlink show_detail;
    @FXML
    protected Hyperlink hide_detail;

    @FXML
    protected ZalrotroLabelLabel batchStatus;
    @FXML
    protected ZalrotroLabelLabel batchMessageIdentifier;
    @FXML
    protected ZalrotroLabelLabel batchLodgeTimestamp;
    @FXML
    protected ZalrotroLabelLabel batchATOLodgeMessageIdentifier;
    @FXML
    protected ZalrotroLabelLabel batchATOLodgeTimestamp;
    @FXML
    protected ZalrotroLabelLabel batchPullMessageIdentifier;
    @FXML
    protected ZalrotroLabelLabel batchPullMessagesTimestamp;
    @FXML
    protected ZalrotroLabelLabel batchATOPullMessagesMessageIdentifier;
    @FXML
    protected ZalrotroLabelLabel batchATOPullMessagesTimestamp;

    /**
     * Totals from calculateTotals, null meaning no matching transaction lines were found;
     * disableEnableForm uses the difference between null and zero to decide which buttons are
     * enabled.
     */
    protected Double totalGross = null;
    protected Double totalTax = null;
    protected Double totalChildDeduction = null;
    protected Double totalChildGarnishee = null;

    @FXML
    protected TitledPane batchtp;
    @FXML
    protected TitledPane batchtpstatus;
    @FXML
    protected TitledPane batchtpevent;
    /**
     * Number of posted payee transactions counted by calculateTotals; passed to lodge as the
     * record count.
     */
    protected int recordCount = 0;

    /**
     * Millisecond UTC timestamp pattern with a literal Z; it is only correct because
     * setMessageTimestamp converts to UTC before formatting.
     */
    protected DateTimeFormatter utcDateTimeFormatter;

    /**
     * Creates the DOM tooling once per controller; newDocumentBuilder can throw, which is why the
     * constructor declares Exception.
     */
    public BatchSTPLodgeController() throws Exception {
        docFactory = DocumentBuilderFactory.newInstance();
        docFactory.setNamespaceAware(true);
        docBuilder = docFactory.newDocumentBuilder();
        utcDateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    }

    // override the initialize method to set up the pane
    @Override
    public void initialize() {
        // The parent initialisation runs first so inherited widgets exist before the panes below
        // are adjusted.
        super.initialize();

        // All three titled panes start collapsed; displayPageE later expands the events pane only
        // for serious event severities.
        batchtp.expandedProperty().setValue(false);
        batchtpstatus.expandedProperty().setValue(false);
        batchtpevent.expandedProperty().setValue(false);
        businesseventitemsvbox.show_detail();

    }

    /**
     * Navigates with null parameters because the business menu does not depend on a batch.
     */
    @FXML
    public void gotoBusinessMenu() {
        try {
            sceneController.displayPage("BusinessMenu.fxml", null);
        } catch (Exception e) {
            handleError(e);
        }
    }

    @FXML
    public void gotoBatchList() {
        try {
            // Passes the current params through, so the batch list page receives the same batch
            // context.
            sceneController.displayPage("BatchList.fxml", params);
        } catch (Exception e) {
            handleError(e);
        }
    }

    @FXML
    protected void gotoBatchTransactions() {
        try {
            // Reuses the current params so the transactions page opens on the same
            // batchIdentifier.
            sceneController.displayPage("BatchTransactions.fxml", params);
        } catch (Exception e) {
            handleError(e);
        }
    }

    @FXML
    protected void gotoBatchEdit() {
        try {
            // The edit page receives the same params and therefore edits the batch shown here.
            sceneController.displayPage("BatchEdit.fxml", params);
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Builds the gx:zalrotro / gx:business / gx:transaction skeleton and has the form's controller
     * fill the transaction. This fails if the pane or its controller is not set.
     */
    public Document buildZalrotroXBRL() throws Exception {

        // this is the master method creating the zalrotro xBRL document
        ZalrotroPane gp = getZalrotroPane();
        // Without a pane there is no form to serialise, so the error is raised before any document
        // is created.
        if (gp == null) {
            throw new Exception("Error, unable to build xbrl document, pane not set");
        }
        ZalrotroController gc = gp.getZalrotroController();
        if (gc == null) {
            throw new Exception("Error, unable to build xbrl document, controller not set");
        }

        // create a document

        Document resultDoc = docBuilder.newDocument();
        // The root, business and transaction elements are all created in the same namespace; the
        // form controller writes its own content inside the transaction element.
        Element xbrlEl = resultDoc.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
        resultDoc.appendChild(xbrlEl);
        Element businessEl = resultDoc.createElementNS("http://www.zalrotro.com.au/", "gx:business");
        xbrlEl.appendChild(businessEl);
        // The transaction element is the insertion point handed to the controller, so the
        // resulting tree always has exactly one business and one transaction at its top.
        Element transactionEl = resultDoc.createElementNS("http://www.zalrotro.com.au/", "gx:transaction");
        businessEl.appendChild(transactionEl);

        // now build the document from the models, this recursively builds through the entire tree
        gc.buildZalrotroXBRL(resultDoc, transactionEl);

        // The caller reparses this document into a ZalrotroTrnXBRL and takes business transaction
        // 0 as the batch.
        return resultDoc;
    }

    /**
     * Render generation counter; each displayPageE increments it, and a delayed refresh only runs
     * if the counter still equals the value it captured, so a later render cancels older timers.
     */
    int updateCount = 0;

    /**
     * Business loaded in loadPage; it supplies the nav-bar name and the ABN and WPN used for the
     * broadcast lookup.
     */
    protected Business business;

    /**
     * Identity profile from the scene controller; agent details in it decide whether the
     * intermediary declaration is shown before lodgement.
     */
    protected Profile profileXBRL;

    /**
     * Pending warning text, shown by handleWarning at the end of displayPageE; getBroadcastMessage
     * resets it, and status branches overwrite it with refresh notices.
     */
    protected String message;

    @Override
    public void displayPageE() throws Exception {
        // Incremented before anything else, so any timer already waiting sees a different count
        // and drops its reload.
        updateCount++;
        super.displayPageE();

        // The header always shows the signed-in identity, even when no batch is loaded.
        usersName.setText(sceneController.getFASIdentityFullName());
        if (business == null) {
            businessName.setText("Business master file info is missing");
        } else {
            businessName.setText(business.getBusinessPreferredName());
        }

        // The form controller is cleared first so that values from a previously shown batch cannot
        // survive into this one.
        ZalrotroController gc = null;
        ZalrotroPane gp = getZalrotroPane();
        if (gp != null) {
            gc = gp.getZalrotroController();
            if (gc != null) {
                gc.clearZalrotroXBRL();
            }
        }

        Document doc = null;

        // The batch is written into a brand new document and then read back by the form
        // controller; this round trip is how model values reach the widgets.
        if (batch != null) {
            doc = docBuilder.newDocument();

            batch.appendToElement(doc);
        }

        // A null document means no batch was loaded, so the rest of the form setup is skipped.
        if (doc == null) {
            navBarBatchName.setText("New batch");
        } else {
            if (gc != null) {

                gc.loadZalrotroXBRL(doc, doc.getDocumentElement());
            }
            navBarBatchName.setText(batch.getBatchComment());

            // Any password typed earlier is wiped on every render, so each send needs the password
            // entered again.
            password.setText(null);

            String status = batch.getBatchStatus();

            // In lodged or in-flight statuses the displayed values come unchanged from the stored
            // batch, so no totals, timestamps or dates are recomputed.
            if ((status != null) && (status.equals("lodge_complete") || status.equals("authorised_retrieving") || status.equals("retrieving") || status.equals("sent") || status.equals("authorised_sent"))) {
                // do nothing here
            } else if (batchIdentifier != null) {

                // build totals
                calculateTotals();

                // set values that are fixed for sending
                InteractionTransactionId.setZalrotroElementValue(batchIdentifier);

                // A blank amendment indicator is normalised to "false"; setMessageTimestamp reads
                // this value next, so the order matters.
                String amendmentValue = AmendmentI.getZalrotroElementValue();
                if (amendmentValue == null || amendmentValue.isEmpty()) {
                    // need to set it to false
                    AmendmentI.setZalrotroElementValue("false");
                }

                // Must run after AmendmentI is settled, because the latest allowed time of day
                // depends on whether the batch is an amendment.
                setMessageTimestamp();

                // The payment date comes from the batch transaction; when it is null, whatever the
                // form loaded is kept.
                String dateStr = batchTransaction.getBatchPaymentDate();
                if (dateStr != null) {
                    PaymentRecordTransactionD.setZalrotroElementValue(dateStr);
                }

                // and for the function below need to set the declaration date to today

                LocalDate declDate = LocalDate.now();
                // ISO_DATE on a LocalDate gives year-month-day with no offset, the same form the
                // date widgets receive elsewhere.
                String declDateStr = declDate.format(DateTimeFormatter.ISO_DATE);
                if (declDateStr != null) {
                    // Visibility here still reflects the last call to loadProfileDetails, which
                    // runs later in this method, so the agent date follows the previous render's
                    // decision.
                    if (intermediarysection.isVisible()) {
                        agentSignatureD.setZalrotroElementValue(declDateStr);
                    } else {
                        agentSignatureD.setZalrotroElementValue(null);
                    }
                    SignatureD.setZalrotroElementValue(declDateStr);
                }
            }

            // The credential used last time is preselected from the batch's stored alias.
            if (ausKeyCombo != null) {
                String credid = batch.getCertAlias();
                ausKeyCombo.setZalrotroElementValue(credid);
            }

            // Business-level and overall event messages from previous sends are bound to their own
            // panels.
            EventItems busEventItems = batch.getBusinessEventItems();
            businesseventitemsvbox.setEventItemsModel(busEventItems);
            EventItems overallEventItems = batch.getOverallEventItems();
            overalleventitemsvbox.setEventItemsModel(overallEventItems);

            batchtp.expandedProperty().setValue(false);
            batchtpstatus.expandedProperty().setValue(false);
            businesseventitemsvbox.show_detail();

            // The overall events pane opens with details only when the maximum severity is
            // something other than Information or Partial. For example, Error expands it, while
            // Information or no events leave it collapsed.
            String overMaxCode = null;
            if (overallEventItems != null) {
                overMaxCode = overallEventItems.getMaximumSeverityCode();
            }

            if (overMaxCode != null && (!overMaxCode.equals("Information") && !overMaxCode.equals("Partial"))) {
                overalleventitemsvbox.show_detail();
                batchtpevent.expandedProperty().setValue(true);
            } else {
                batchtpevent.expandedProperty().setValue(false);
                overalleventitemsvbox.hide_detail();
            }

            //
            // Time to disable elements
            //
            disableEnableForm(false);

            //
            // Now set the refresh
            //
            if ((batchIdentifier != null) && (!batchIdentifier.isEmpty())
                    && (status != null) && (status.equals("authorised_retrieving") || status.equals("retrieving"))) {
                // Snapshot of the generation counter and batch id; the delayed job compares
                // against these so it does nothing if the user has moved on.
                final int threadUpdateCount = updateCount;
                final String threadBatchIdentifier = batchIdentifier;
                // The notice is stored in message and shown by handleWarning at the end of this
                // method.
                message = "Batch status is " + status + ". This page will refresh in 20 seconds.";
                // after a delay of 20 seconds we retrieve the batch and then refresh the page
                Thread t = new Thread(() -> {
                    try {
                        // Sleeping happens on the background thread so the UI stays responsive for
                        // the 20 seconds.
                        Thread.sleep(20000L);
                        Platform.runLater(() -> {
                            try {
                                // Both checks must pass: an unchanged render count and the same
                                // batch identifier. Only then is the batch refetched and the page
                                // rerendered, which starts a new timer if the status is still
                                // retrieving.
                                if (updateCount == threadUpdateCount) {  // incase we have loaded a new page
                                    if (threadBatchIdentifier.equals(batchIdentifier)) {
                                        try {
                                            // refresh the broadcast message
                                            getBroadcastMessage();
                                        } catch (Exception e1) {
                                            e1.printStackTrace();
                                        }
                                        ZalrotroAPI zalrotroAPI1 = sceneController.getZalrotroAPI();
                                        // Reload and redisplay happen on the FX thread inside
                                        // runLater, since they touch widgets.
                                        loadBatch(zalrotroAPI1.getBatch(threadBatchIdentifier));
                                        displayPageE();
                                    }
                                }
                            } catch (Exception e1) {
                                handleError(e1);
                            }

                        });
                    } catch (Exception e) {
                        // Errors from the sleeping thread are passed back to the FX thread before
                        // being shown.
                        Platform.runLater(() -> {
                            handleError(e);
                        });
                    }
                }
                );
                t.start();

            } else if ((batchIdentifier != null) && (!batchIdentifier.isEmpty())
                    && (status != null) && (status.equals("sent") || status.equals("authorised_sent"))) {
                // For sent batches the API reports how long until the next scheduled retrieve, and
                // the page waits for that.
                ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
                long secsToNextRetrieve = zalrotroAPI.secondsToNextRetrieve(batchXBRL);
                if (secsToNextRetrieve > 0) {
                    // Ten seconds of margin so the reload happens after the retrieve is due; for
                    // example 50 seconds to the next retrieve gives a reload in 60 seconds.
                    final long reloadIn = secsToNextRetrieve + 10;
                    final int threadUpdateCount = updateCount;
                    final String threadBatchIdentifier = batchIdentifier;
                    // The computed delay is echoed in the warning so the user knows when the page
                    // will change.
                    message = "Batch status is " + status + ". This page will refresh in " + reloadIn + " seconds. Note that the software automatically checks with the ATO at predefined intervals.";
                    // reload the batch a few seconds after the next retrieve is due
                    Thread t = new Thread(() -> {
                        try {
                            Thread.sleep(reloadIn * 1000L);
                            Platform.runLater(() -> {
                                try {
                                    if (updateCount == threadUpdateCount) {  // incase we have loaded a new page
                                        if (threadBatchIdentifier.equals(batchIdentifier)) {
                                            try {
                                                // refresh the broadcast message
                                                getBroadcastMessage();
                                            } catch (Exception e1) {
                                                e1.printStackTrace();
                                            }
                                            // Uses the zalrotroAPI captured before the delay
                                            // rather than fetching it again from the scene
                                            // controller.
                                            loadBatch(zalrotroAPI.getBatch(threadBatchIdentifier));
                                            displayPageE();
                                        }
                                    }
                                } catch (Exception e1) {
                                    handleError(e1);
                                }

                            });
                        } catch (Exception e) {
                            Platform.runLater(() -> {
                                handleError(e);
                            });
                        }
                    }
                    );
                    // A daemon thread does not keep the JVM running if the application exits
                    // during the wait.
                    t.setDaemon(true);
                    t.start();
                } else {
                    // A zero or negative wait means the retrieve is already due, so no timer is
                    // started and the user is told to retrieve manually.
                    message = "Batch status is " + status + ". You need to retrieve messages. If there are no results from the ATO after some time you might conclude the original send did not reach the ATO and reset the batch status.";
                }
            }

        }

        // Business and profile details load after the batch, because both read the status from
        // batchTransaction and may overwrite form values set above.
        loadBusinessDetails();
        loadProfileDetails();

        // The credential-expiry notice only fills an otherwise empty message slot and never
        // replaces a status or broadcast notice.
        if ((message == null || message.isEmpty()) && ausKeyCredentialList != null) {
            LocalDate today = LocalDate.now();
            for (ZalrotroElement ge : ausKeyCredentialList) {

                if (ge instanceof AUSKeyCredential) {

                    LocalDate nadate = ((AUSKeyCredential) ge).getNotAfterAsDate();
                    // Warns when the expiry lies after today but within 14 months. For example,
                    // expiry three months ahead: today plus 14 months is after it and today is
                    // before it, so it warns. An already-expired key fails the second test.
                    if (nadate != null && today.plusMonths(14).isAfter(nadate) && today.isBefore(nadate)) {
                        // so an expiry within 14 months of today but not already expired
                        message = "One or more machine credentials expire within 14 months and can be renewed on the page F -> Set up electronic lodgements";
                        // One warning covers all credentials, so the scan stops at the first
                        // match.
                        break;
                    }
                }
            }
        }
        // Called even when message is null; how null is rendered is up to handleWarning.
        handleWarning(message);
    }

    @Override
    public void loadPage(FAS3Desktop.SceneController sceneController, Map<String, String> params) throws Exception {

        // The parent stores sceneController and params; both are read straight after.
        super.loadPage(sceneController, params);

        if (this.sceneController == null) {
            throw new Exception("Scene controller is required");
        }

        ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();
        // The business is fetched before the batch so displayPageE can always show the business
        // name.
        business = zalrotroAPI.getBusiness();

        // Cleared first so a missing parameter cannot leave the previous page's identifier in
        // place.
        batchIdentifier = null;

        if (params != null) {
            batchIdentifier = params.get("batchIdentifier");
        }

        if (batchIdentifier == null || batchIdentifier.isEmpty()) {
            // State is cleared before throwing, so the page cannot render a stale batch under the
            // error.
            loadBatch(null);
            throw new Exception("Error, no batch specified");
        }

        // Fills batchXBRL, batchTransaction and batch; displayPageE relies on all three.
        loadBatch(zalrotroAPI.getBatch(batchIdentifier));

        // now the business is loaded it is time to load the profile
        profileXBRL = this.sceneController.getFASIdentityProfile();

        // A failed broadcast lookup is printed but does not stop the page from loading.
        try {
            // read the broadcast message
            getBroadcastMessage();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Map lookup with a zero default: an absent classification reads as 0.0 rather than null.
     */
    protected Double totalOrZero(HashMap<String, Double> totals, String classification) {
        Double d = totals.get(classification);
        if (d == null) {
            return 0d;
        }
        return d;
    }

    /**
     * Adds a map value to a running total while keeping null as "nothing found". For example, null
     * plus 5.0 gives 5.0, 10.0 plus a missing key stays 10.0, and null plus a missing key stays
     * null.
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

    protected void getBroadcastMessage() throws Exception {

        // Reset first so that an early return leaves no message from an earlier call.
        message = null;

        // Without a profile or its agent details no lookup is made, and message stays null.
        if (profileXBRL == null) {
            return;
        }

        AgentDetails agentDetails = profileXBRL.getAgentDetails();

        if (agentDetails == null) {
            return;
        }

        // Agent ABN and tax agent number come from the profile; the business ABN and WPN come from
        // the loaded business when they exist.
        String agentABN = agentDetails.getAgentABN();
        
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

        // Fixed service namespace and action code identify the payroll-event submit message that
        // the broadcast query is about.
        String service = "http://sbr.gov.au/ato/payevnt/2018";
        String actionCode = "Submit.003.00";
        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();

        if (zalrotroAPI != null) {
            // The last two arguments are passed as null and -1; the result replaces message
            // directly.
            this.message = zalrotroAPI.getBroadcastMessage(tan, agentABN, abn, wpn, service, actionCode, null, -1);
        }
    }

    /**
     * Sets enabled states from the batch status and the stored totals. forceDisable locks every
     * action and input regardless of status. Lodged and in-flight batches are read-only apart from
     * amendment and retrieval controls. Editable batches have their lodge and update buttons
     * narrowed by the totals.
     */
    protected void disableEnableForm(boolean forceDisable) {

        // Status is read from batchTransaction, so this must run after loadBatch; a null
        // transaction behaves like an unknown status.
        String status = null;
        if (batchTransaction != null) {
            status = batchTransaction.getBatchStatus();
        }

        //
        // Set up the amended processing.
        //
        if (forceDisable) {
            // Forcing disables both amendment buttons whatever the status.
            setAmendedPEE0003Button.disableProperty().set(true);
            unsetAmendedPEE0003Button.disableProperty().set(true);
        } else {
            // Only a completed lodgement can start an amendment, and only when its amendment
            // indicator is not already "true".
            if (status != null && status.equals("lodge_complete")) {
                // the batch can be set as amended.
                Batch batch = batchTransaction.getBatch();
                String amended = null;
                if (batch != null) {
                    amended = batch.getAmendmentI();
                }
                if (amended != null && amended.equals("true")) {
                    // it is already amended,  should not be possible but we do this just in case
                    setAmendedPEE0003Button.disableProperty().set(true);
                    unsetAmendedPEE0003Button.disableProperty().set(true);
                } else {
                    // it is not already amended
                    setAmendedPEE0003Button.disableProperty().set(false);
                    unsetAmendedPEE0003Button.disableProperty().set(true);
                }
            } else if (status != null && (status.equals("authorised_retrieving") || status.equals("retrieving") || status.equals("sent") || status.equals("authorised_sent"))) {
                setAmendedPEE0003Button.disableProperty().set(true);
                unsetAmendedPEE0003Button.disableProperty().set(true);
            } else if (status != null && status.equals("amended")) {
                // An amended batch can have its amendment cancelled only when the stored indicator
                // is "true".
                Batch batch = batchTransaction.getBatch();
                String amended = null;
                if (batch != null) {
                    amended = batch.getAmendmentI();
                }
                if (amended != null && amended.equals("true")) {
                    setAmendedPEE0003Button.disableProperty().set(true);
                    unsetAmendedPEE0003Button.disableProperty().set(false);
                } else {
                    setAmendedPEE0003Button.disableProperty().set(true);
                    unsetAmendedPEE0003Button.disableProperty().set(true);
                }
            } else {
                // Any other status, including created or null, offers neither amendment button.
                setAmendedPEE0003Button.disableProperty().set(true);
                unsetAmendedPEE0003Button.disableProperty().set(true);
            }
        }

        //
        // Other aspects of the form.
        //
        if (forceDisable || (status != null && (status.equals("lodge_complete") || status.equals("authorised_retrieving") || status.equals("retrieving") || status.equals("sent") || status.equals("authorised_sent")))) {
            // Locked branch: forced, lodged or in-flight, so lodging and updating are off and
            // declaration inputs are read-only.
            lodgeBatchPEE0003Button.disableProperty().set(true);
            updateBatchPEE0003Button.disableProperty().set(true);
            // Retrieval stays available only for sent statuses, where replies may still be
            // waiting.
            if (forceDisable) {
                pullMessagesButton.disableProperty().set(true);
            } else if (status.equals("sent") || status.equals("authorised_sent")) {
                pullMessagesButton.disableProperty().set(false);
            } else {
                pullMessagesButton.disableProperty().set(true);
            }
            AmendmentI.disableProperty().set(true);
            SignatureD.disableProperty().set(true);
            SignatoryIdentifierT.disableProperty().set(true);
            agentSignatureD.disableProperty().set(true);
            agentSignatoryIdentifierT.disableProperty().set(true);
            StatementAcceptedI.disableProperty().set(true);
            agentStatementAcceptedI.disableProperty().set(true);
            TaxAgentNumberId.disableProperty().set(true);
            // The password is cleared whenever the form is locked.
            password.setText(null);
            // Status is non-null here whenever forceDisable is false, because the enclosing
            // condition required one of the listed statuses.
            if (!forceDisable && (status.equals("sent") || status.equals("authorised_sent"))) {
                // credentials are still needed to retrieve messages
                if (ausKeyCombo != null) {
                    ausKeyCombo.setDisable(false);
                }
                password.setDisable(false);
            } else {
                if (ausKeyCombo != null) {
                    ausKeyCombo.setDisable(true);
                }
                password.setDisable(true);
            }
        } else {
            // Editable branch: everything starts enabled and the checks below switch off what the
            // totals do not allow.
            lodgeBatchPEE0003Button.disableProperty().set(false);
            updateBatchPEE0003Button.disableProperty().set(false);
            pullMessagesButton.disableProperty().set(true);  // not possible to pull as there is nothing to pull
            AmendmentI.disableProperty().set(false);
            SignatureD.disableProperty().set(false);
            SignatoryIdentifierT.disableProperty().set(false);
            agentSignatureD.disableProperty().set(false);
            agentSignatoryIdentifierT.disableProperty().set(false);
            StatementAcceptedI.disableProperty().set(false);
            agentStatementAcceptedI.disableProperty().set(false);
            TaxAgentNumberId.disableProperty().set(false);
            // clear the tick boxes
            StatementAcceptedI.setZalrotroElementValue(null);
            // Both declaration ticks are cleared on each editable render, so the user must tick
            // them again before every send.
            agentStatementAcceptedI.setZalrotroElementValue(null);
            if (ausKeyCombo != null) {
                ausKeyCombo.setDisable(false);
            }
            // Credentials stay usable, since a lodge from this state needs them.
            password.setDisable(false);

            //
            // a lot of intricacy for which buttons are enabled
            //
            if (status != null && status.equals("amended")) {
                // an amended once can't be updated
                updateBatchPEE0003Button.disableProperty().set(true);
                // no records cannot be lodged
                if ((totalTax == null || totalTax.equals(0d)) && totalGross == null) {
                    // With amended status, update is always off and lodge is off only when there
                    // is no tax and no gross. Otherwise, for example, gross 1500.0 with no tax
                    // disables update but keeps lodge, gross 0.0 with no tax keeps both, non-zero
                    // tax disables update, and null gross disables lodge and set-amended.
                    lodgeBatchPEE0003Button.disableProperty().set(true);
                }
            } else if ((totalTax != null) && (!totalTax.equals(0d))) {
                // a batch with tax withheld can't be updated
                updateBatchPEE0003Button.disableProperty().set(true);
            } else if (totalGross == null) {
                // no records cannot be lodged
                lodgeBatchPEE0003Button.disableProperty().set(true);
                // and of course you cannot amend a batch if you didn't post and lodge
                setAmendedPEE0003Button.disableProperty().set(true);
            } else if (!totalGross.equals(0d)) {
                // only a batch with zero totals can be updated
                updateBatchPEE0003Button.disableProperty().set(true);
            }

        }

    }

    /**
     * Gross payment classifications; a provision whose gross classification matches one of these
     * adds its line amount to totalGross.
     */
    protected String[] taxableClassifications = {
        "Gross",
        "Individual_Non_Business_Gross",
        "Individual_Non_Business_Employment_Allowances_Other_Taxable",
        "Labour_Hire_Arrangement_Payment_Gross",
        "Specified_By_Regulation_Payment_Gross",
        "Personal_Services_Income_Alienated_Attributed_Gross",
        "Voluntary_Agreement_Gross",
        "Individual_Non_Business_Employment_Allowances_Car",
        "Individual_Non_Business_Employment_Allowances_Car_Taxable",
        "Individual_Non_Business_Employment_Allowances_Transport",
        "Individual_Non_Business_Employment_Allowances_Laundry",
        "Individual_Non_Business_Employment_Allowances_Laundry_Taxable",
        "Individual_Non_Business_Employment_Allowances_Meals",
        "Individual_Non_Business_Employment_Allowances_Travel",
        "Individual_Non_Business_Employment_Allowances_Tools",
        "Individual_Non_Business_Employment_Allowances_Tasks",
        "Individual_Non_Business_Employment_Allowances_Qualifications",
        "Individual_Non_Business_Employment_Allowances_Other",
        "Individual_Non_Business_Employment_Allowances_Other_Taxable",
        "Individual_Non_Business_Employment_Allowances_Other_Taxable_G1",
        "Individual_Non_Business_Employment_Allowances_Other_Taxable_V1",
        "Individual_Non_Business_Employment_Allowances_Other_Taxable_ND",
        "Superannuation_Employment_Termination_Taxable_Component_B",
        "Superannuation_Employment_Termination_Taxable_Component_D",
        "Superannuation_Employment_Termination_Taxable_Component_N",
        "Superannuation_Employment_Termination_Taxable_Component_O",
        "Superannuation_Employment_Termination_Taxable_Component_P",
        "Superannuation_Employment_Termination_Taxable_Component_R",
        "Superannuation_Employment_Termination_Taxable_Component_S",
        "Superannuation_Employment_Termination_Taxable_Component_T",
        "Overtime",
        "Bonuses_and_Commissions",
        "Director_Fees",
        "Salary_Sacrifice_Superannuation",
        "Salary_Sacrifice_Other",
        "Paid_Leave_U",
        "Paid_Leave_P",
        "Paid_Leave_W",
        "Paid_Leave_A",
        "Paid_Leave_C",
        "Paid_Leave_O",
        "Lump_Sum_A",
        "Lump_Sum_AR",
        "Lump_Sum_AT",
        "Lump_Sum_B",
        "Lump_Sum_E",
        "Lump_Sum_W",
        "Community_Development_Employment_Project"
    };

    /**
     * Linear exact-match search; null, empty and "NA" are rejected before the loop, and matching
     * is case-sensitive.
     */
    protected boolean isTaxableClassification(String testClassification) {
        if (testClassification == null || testClassification.isEmpty() || testClassification.equals("NA")) {
            return false;
        }
        for (String classification : taxableClassifications) {
            if (classification.equals(testClassification)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tests the provision's gross classification, not its tax classification.
     */
    protected boolean isGross(Provision provision) {
        return isTaxableClassification(provision.getProvisionGrossPSClassification());
    }

    /**
     * Withholding classifications; a provision whose tax classification matches adds its provision
     * amount to totalTax.
     */
    protected String[] paygwClassifications = {
        "PAYGW",
        "PAYG_Individual_Non_Business",
        "PAYG_Voluntary_Agreement",
        "PAYG_Labour_Hire",
        "PAYG_Specified",
        "PAYG_JPDA",
        "PAYG_JPDA_Foreign_Withholding",
        "PAYG_Working_Holiday",
        "PAYG_Foreign_Resident",
        "PAYG_ETP_B",
        "PAYG_ETP_D",
        "PAYG_ETP_N",
        "PAYG_ETP_O",
        "PAYG_ETP_P",
        "PAYG_ETP_R",
        "PAYG_ETP_S",
        "PAYG_ETP_T"
    };

    /**
     * Same search shape as isTaxableClassification, run over the withholding list.
     */
    protected boolean isPaygwClassification(String testClassification) {
        if (testClassification == null || testClassification.isEmpty() || testClassification.equals("NA")) {
            return false;
        }
        for (String classification : paygwClassifications) {
            if (classification.equals(testClassification)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the tax classification, so one provision can count as both gross and withholding.
     */
    protected boolean isPaygw(Provision provision) {
        return isPaygwClassification(provision.getProvisionTaxPSClassification());
    }

    /**
     * Null-preserving sum: null plus null stays null, so a total that never saw a value differs
     * from one that summed to 0.0.
     */
    protected Double addDouble(Double d1, Double d2) {
        if (d2 == null) {
            return d1;
        }
        if (d1 == null) {
            return d2;
        }
        return d1 + d2;
    }

    /**
     * Exact match against one gross classification; null or empty is false.
     */
    protected boolean isChildDeduction(Provision provision) {
        String psClassification = provision.getProvisionGrossPSClassification();
        if (psClassification == null || psClassification.isEmpty()) {
            return false;
        }
        return psClassification.equals("Child_Support_Deduction");
    }

    /**
     * Same test as isChildDeduction for the garnishee classification.
     */
    protected boolean isChildGarnishee(Provision provision) {
        String psClassification = provision.getProvisionGrossPSClassification();
        if (psClassification == null || psClassification.isEmpty()) {
            return false;
        }
        return psClassification.equals("Child_Support_Garnishee");
    }

    /**
     * Set by calculateTotals when any posted payee transaction's date differs from the batch
     * payment date; validateBatchPEE0003 refuses to lodge while it is true.
     */
    protected boolean trndateerror = false;
    /**
     * Second message label, written only by handleWarningTwo.
     */
    @FXML
    private Label error_message_two;

    /**
     * Recomputes record count and totals from the stored transactions rather than the form. It
     * fetches the batch for its payment date and the batch's transactions. It then sums line
     * amounts by the classification of each line's provision and stores the results in the fields.
     * Finally it refreshes the total widgets.
     */
    protected void calculateTotals() throws Exception {
        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();

        // This local fetch shadows the batchXBRL field and is used here only to read the payment
        // date.
        ZalrotroTrnXBRL batchXBRL = zalrotroAPI.getBatch(batchIdentifier);
        LocalDate batchDate = null;
        if (batchXBRL != null) {
            Business b = batchXBRL.getBusiness();
            if (b != null) {
                // The batch's payment date lives on business transaction 0.
                Transaction t = b.getTransaction(0);
                if (t != null) {
                    batchDate = t.getBatchPaymentDateAsDate();
                }
            }
        }

        // A null result or empty list leaves every total null and recordCount zero.
        ZalrotroTrnXBRL bx = zalrotroAPI.getTransactionsByBatch(batchIdentifier);
        ArrayList<Transaction> batchTransactions = null;
        if (bx != null) {
            batchTransactions = bx.getTransactionArrayList();
        }

        Double totalGross = null;
        Double totalTax = null;
        Double totalChildDeduction = null;
        Double totalChildGarnishee = null;
        // The count is reset here while the totals are reset as locals; the fields are only
        // replaced at the end.
        recordCount = 0;

        if (batchTransactions != null) {
            // Provision transactions are looked up by identifier to classify each line.
            ZalrotroTrnXBRL provisionMaterfileTransactions = zalrotroAPI.getZalrotroTrnXBRLProvision();
            for (Transaction t : batchTransactions) {
                PEE0003Payee p = t.getTransactionPayEventEmp();
                String tStatus = t.getTransactionStatus();
                // Only transactions with a pay-event payee and status "posted" count; drafts and
                // other kinds are skipped.
                if (p != null && tStatus != null && tStatus.equals("posted")) {
                    // means this is a payee transaction and we include it
                    recordCount++;
                    for (int i = 0; i < t.getTransactionLineCount(); i++) {
                        TransactionLine tl = t.getTransactionLine(i);
                        String pi = tl.getProvisionIdentifier();
                        if (pi != null && !pi.isEmpty()) {
                            // Lines whose provision identifier is missing or cannot be resolved
                            // add nothing to any total.
                            Transaction tp = provisionMaterfileTransactions.getProvisionTransaction(pi);
                            if (tp != null) {
                                Provision prov = tp.getProvision();
                                // Tests are independent, so one line can feed several totals.
                                if (isGross(prov)) {
                                    totalGross = addDouble(totalGross, tl.getAmountAsDouble());
                                }
                                // Withholding sums the line's provision amount, while the other
                                // totals sum the line amount.
                                if (isPaygw(prov)) {
                                    totalTax = addDouble(totalTax, tl.getProvisionAmountAsDouble());
                                }
                                if (isChildDeduction(prov)) {
                                    totalChildDeduction = addDouble(totalChildDeduction, tl.getAmountAsDouble());
                                }
                                if (isChildGarnishee(prov)) {
                                    totalChildGarnishee = addDouble(totalChildGarnishee, tl.getAmountAsDouble());
                                }
                            }
                        }
                    }
                    // while we are at it check the pay event date is the same as the batch date
                    LocalDate trnDate = t.getTransactionDateAsDate();
                    // Any mismatch, including a null batch or transaction date, flags the batch;
                    // totals still finish so the page can display.
                    if (batchDate == null || trnDate == null || !batchDate.equals(trnDate)) { // don't stop processing we just flag it up
                        trndateerror = true;
                    }

                }
            }
        }

        // Signs are flipped for display. For example, withholding lines summing to -300.0 become
        // 300.0; a null total stays null.
        if (totalTax != null) {
            totalTax = -totalTax;
        }

        if (totalChildDeduction != null) {
            totalChildDeduction = -totalChildDeduction;
        }

        if (totalChildGarnishee != null) {
            totalChildGarnishee = -totalChildGarnishee;
        }

        // Fields are written only after every sum is complete, so disableEnableForm never sees a
        // half-built total.
        this.totalGross = totalGross;
        this.totalTax = totalTax;
        this.totalChildDeduction = totalChildDeduction;
        this.totalChildGarnishee = totalChildGarnishee;

        displayTotals(recordCount, totalGross, totalTax, totalChildDeduction, totalChildGarnishee);
    }

    /**
     * Writes the count and the two displayed totals; the child support totals are accepted as
     * parameters but not written to any widget here.
     */
    protected void displayTotals(int recordCount, Double totalGross, Double totalTax, Double totalChildDeduction, Double totalChildGarnishee) {

        // The count is sent as plain decimal text, for example 3 becomes "3".
        InteractionRecordCt.setZalrotroElementValue("" + recordCount);

        // When neither total was found both fields are blanked; if only one exists, the other is
        // shown as "0.00".
        if (totalGross == null && totalTax == null) {
            TotalGrossPaymentsWithholdingA.setZalrotroElementValue(null);
            PayAsYouGoWithholdingTaxWithheldA.setZalrotroElementValue(null);

        } else {
            if (totalGross == null) {
                TotalGrossPaymentsWithholdingA.setZalrotroElementValue("0.00");
            } else {
                // Rounds half up to cents through a long. For example, 1234.567 × 100 = 123456.7,
                // which rounds to 123457 and divides back to 1234.57. String concatenation then
                // gives the Double's own text, such as "1234.57" or "1234.5".
                totalGross = (double) Math.round(totalGross * 100) / 100;
                TotalGrossPaymentsWithholdingA.setZalrotroElementValue("" + totalGross);
            }

            if (totalTax == null) {
                PayAsYouGoWithholdingTaxWithheldA.setZalrotroElementValue("0.00");
            } else {
                totalTax = (double) Math.round(totalTax * 100) / 100;
                PayAsYouGoWithholdingTaxWithheldA.setZalrotroElementValue("" + totalTax);
            }
        }
    }

    /**
     * Replaces all three batch fields from a fetched document; a null document clears them so no
     * earlier batch remains.
     */
    protected void loadBatch(ZalrotroTrnXBRL loadXBRL) throws Exception {
        batchXBRL = loadXBRL;
        // The early return keeps batch and batchTransaction consistent with a null batchXBRL.
        if (batchXBRL == null) {
            batch = null;
            batchTransaction = null;
            batchXBRL = null;
            return;
        }

        Business abusiness = null;
        if (batchXBRL != null) {
            abusiness = batchXBRL.getBusiness();
        }
        batchTransaction = null;
        if (abusiness != null) {
            // Only transaction 0 is read; a batch document is expected to hold its batch on the
            // first transaction.
            batchTransaction = abusiness.getTransaction(0);
        }
        batch = null;
        if (batchTransaction != null) {
            // Batch stays null when the document has no business or no first transaction.
            batch = batchTransaction.getBatch();
        }

    }

    /**
     * Sets the generation timestamp to now in UTC, but never later than the end of the batch
     * payment day. An amendment may use 23:59:59 and any other batch 23:59:58. For a payment date
     * in the past, the stamp becomes that date at the cap time followed by ".000Z".
     */
    protected void setMessageTimestamp() {
        ZonedDateTime zdt = ZonedDateTime.now();

        // Converted to UTC before any comparison or formatting, because the formatter writes a
        // literal Z.
        zdt = zdt.withZoneSameInstant(ZoneId.of("UTC"));

        if (batch != null) {
            LocalDate paymentDate = batch.getBatchPaymentDateAsDate();
            if (paymentDate != null) {

                // the timestamp must not be later than the end of the payment date
                LocalDateTime ldt = paymentDate.atTime(23, 59, 59);

                // Reads the form value, which displayPageE has already defaulted to "false" when
                // it was blank.
                String amendment = AmendmentI.getZalrotroElementValue();
                if ((amendment == null) || (!amendment.equals("true"))) {
                    ldt = paymentDate.atTime(23, 59, 58);
                }

                ZonedDateTime payDateZdt = ldt.atZone(ZoneId.of("UTC"));
                // The cap applies only when now is later; a future payment date leaves the current
                // time in place.
                if (zdt.isAfter(payDateZdt)) {
                    zdt = payDateZdt;
                }
            }
        }

        String created_timestamp = utcDateTimeFormatter.format(zdt);
        MessageTimestampGenerationDt.setZalrotroElementValue(created_timestamp);
    }

    /**
     * Save button handler: rebuilds the batch from the form, keeps the current identifier so the
     * API updates instead of inserting, then reloads and redisplays the saved result.
     */
    @FXML
    public void saveBatch() {
        try {
            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
            if (zalrotroAPI == null) {
                throw new Exception("Error, file not opened");
            }

            // The form is the source of truth for saving; the stored batch is not reused.
            Document saveDoc = buildZalrotroXBRL();

            // The document is reparsed into the model so batch fields can be adjusted before
            // sending.
            ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
            gx.loadDocumentElement(saveDoc, saveDoc.getDocumentElement());

            // An empty identifier leaves the rebuilt batch as it is, so the API treats it as new.
            if (batchIdentifier == null || batchIdentifier.isEmpty()) {
                // so we are doing an insert
                // nothing to do extra

            } else {
                // so we are doing an update
                Business b = gx.getBusiness();
                if (b == null) {
                    throw new Exception("Error, no batch data to save");
                }
                Transaction t = b.getTransaction(0);
                if (t != null) {
                    Batch transactionBatch = t.getBatch();
                    // The identifier is reapplied because the rebuilt form data is not relied on
                    // to carry it.
                    transactionBatch.setBatchIdentifier(batchIdentifier);
                }
            }

            ZalrotroTrnXBRL resultXBRL = zalrotroAPI.saveBatch(gx);
            if (resultXBRL == null) {
                throw new Exception("Error, saved but no result returned");
            }

            // Reloading from the API result makes the page show exactly what was stored.
            loadBatch(resultXBRL);
            displayPageE();
            handleSuccess("Saved");
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Marks a lodged batch as amended, so it can be edited and sent again; the guard runs on the
     * stored batch before any rebuild.
     */
    @FXML
    protected void setAmendedPEE0003() {
        try {
            // Guards apply only when a batch is loaded; with none, the rebuilt form data is saved
            // anyway.
            if (batchTransaction != null) {
                Batch b = batchTransaction.getBatch();
                if (b != null) {
                    String status = b.getBatchStatus();
                    // Only "lodge_complete" may be amended; any other status, including null, is
                    // refused.
                    if (status == null || !status.equals("lodge_complete")) {
                        throw new Exception("Error, you cannot amend the batch as it is not lodged. Just fix the errors and try a lodge.");
                    }

                    String amended = b.getAmendmentI();
                    if (amended != null && amended.equals("true")) {
                        throw new Exception("Error, batch is already amended, cannot amend again");
                    }
                }
            }

            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
            if (zalrotroAPI == null) {
                throw new Exception("Error, file not opened");
            }

            // The amendment is saved from the current form contents, so edits not yet saved go in
            // with it.
            Document saveDoc = buildZalrotroXBRL();

            ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
            gx.loadDocumentElement(saveDoc, saveDoc.getDocumentElement());

            // so we are doing an update
            Business b = gx.getBusiness();
            if (b == null) {
                throw new Exception("Error, no batch data to amend");
            }
            Transaction t = b.getTransaction(0);
            if (t != null) {
                Batch transactionBatch = t.getBatch();
                // The identifier is set only when known, so the save updates the existing batch.
                if (batchIdentifier != null && !batchIdentifier.isEmpty()) {
                    transactionBatch.setBatchIdentifier(batchIdentifier);
                }
                // set the amendment flag
                transactionBatch.setAmendmentI("true");
                // reset the status to "amended"
                transactionBatch.setBatchStatus("amended");

            }

            // The changed indicator and status take effect only through this save; the page is
            // then reloaded from its result.
            ZalrotroTrnXBRL resultXBRL = zalrotroAPI.saveBatch(gx);
            if (resultXBRL == null) {
                throw new Exception("Error, saved but no result returned");
            }

            loadBatch(resultXBRL);
            displayPageE();
            handleSuccess("Batch amended, now fix pay slips or other data and then redo the lodge or update");

        } catch (Exception e) {
            handleError(e);
        }

    }

    /**
     * Reverses an amendment not yet lodged, saving the indicator back to "false" and the status to
     * "lodge_complete".
     */
    @FXML
    protected void unsetAmendedPEE0003() {
        try {
            if (batchTransaction != null) {
                Batch b = batchTransaction.getBatch();
                if (b != null) {
                    String status = b.getBatchStatus();
                    // A lodged amendment cannot be undone; the message points the user to a new
                    // update batch.
                    if (status != null && status.equals("lodge_complete")) {
                        throw new Exception("Error, you cannot cancel the amendment as the amendment is lodged. You may need to create a new batch and send an &quot;Update&quot; event to the ATO.");
                    }

                    String amended = b.getAmendmentI();
                    // Only an explicit "false" is refused; a null indicator passes the check.
                    if (amended != null && amended.equals("false")) {
                        throw new Exception("Error, batch is not amended, cannot cancel amendment");
                    }
                }
            }

            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
            if (zalrotroAPI == null) {
                throw new Exception("Error, file not opened");
            }

            // As with setAmendedPEE0003, the rest of the batch comes from the current form
            // contents.
            Document saveDoc = buildZalrotroXBRL();

            ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
            gx.loadDocumentElement(saveDoc, saveDoc.getDocumentElement());

            // so we are doing an update
            Business b = gx.getBusiness();
            if (b == null) {
                throw new Exception("Error, no batch data to amend");
            }
            Transaction t = b.getTransaction(0);
            if (t != null) {
                Batch transactionBatch = t.getBatch();
                if (batchIdentifier != null && !batchIdentifier.isEmpty()) {
                    transactionBatch.setBatchIdentifier(batchIdentifier);
                }
                // clear the amendment flag
                transactionBatch.setAmendmentI("false");
                // reset the status to "lodge_complete"
                transactionBatch.setBatchStatus("lodge_complete");

            }

            // The changed flag and status take effect only through this save.
            ZalrotroTrnXBRL resultXBRL = zalrotroAPI.saveBatch(gx);
            if (resultXBRL == null) {
                throw new Exception("Error, saved but no result returned");
            }

            loadBatch(resultXBRL);
            displayPageE();
            handleSuccess("Batch amendment cancelled. Status changed back to lodge complete.");

        } catch (Exception e) {
            handleError(e);
        }

    }

    /**
     * Pre-send checks in a fixed order: the business declaration, the agent declaration when an
     * agent ABN exists, transaction dates, branch, ABN or WPN, and software ID. The first failure
     * throws with a user-facing message, and nothing is sent.
     */
    protected void validateBatchPEE0003(Batch batch) throws Exception {
        String val;

        // An empty checkbox value counts as not ticked.
        if (StatementAcceptedI != null) {
            val = StatementAcceptedI.getZalrotroElementValue();
            if (val == null || val.isEmpty()) {
                // would lodge without a declaration if we didn't do this check
                throw new Exception("Error, you have not ticked the box to agree to the declaration for the business");
            }
        }

        // The agent tick is demanded only when the profile's agent details carry a non-empty agent
        // ABN.
        if (agentStatementAcceptedI != null && profileXBRL != null) {
            AgentDetails agentDetails = profileXBRL.getAgentDetails();
            if (agentDetails != null) {
                String agentABN = agentDetails.getAgentABN();
                if (agentABN != null && !agentABN.isEmpty()) {
                    // again would lodge without a declaration if we didn't do this check
                    val = agentStatementAcceptedI.getZalrotroElementValue();
                    if (val == null || val.isEmpty()) {
                        throw new Exception("Error, you have not ticked the box to agree to the declaration for the agent");
                    }
                }
            }
        }

        // Uses the flag from the last calculateTotals; displayPageE runs that for editable batches
        // before any lodge.
        if (trndateerror) {
            throw new Exception("Error, all transactions must have the same date as the batch payment date");
        }

        // Branch, ABN, WPN and software ID are read from the rebuilt batch, so they reflect what
        // the form holds now.
        String branch = batch.getOrganisationDetailsOrganisationBranchC();
        if (branch == null || branch.isEmpty()) {
            throw new Exception("Error, the branch number is required. Add the branch number on the Setup -> My business details page");
        }

        // Any leading zero is refused, so "01" fails while "1" passes.
        if (branch.startsWith("0")) {
            throw new Exception("Error, the branch number should not start with a zero. Fix this on the Setup -> My business details page");
        }

        String abn = batch.getAustralianBusinessNumberId();
        String wpn = batch.getWithholdingPayerNumberId();
        // At least one identifier is needed; either one alone is enough.
        if ((abn == null || abn.isEmpty()) && (wpn == null || wpn.isEmpty())) {
            throw new Exception("Error, either the ABN or WPN needs to be set up. Fix this on the Setup -> My business details page");
        }

        String si = batch.getSoftwareInformationBusinessManagementSystemId();
        if (si == null || si.isEmpty()) {
            throw new Exception("Error, the software system ID needs to be set up. Fix this on the Setup -> My business details page");
        }
    }

    /**
     * Shared preparation for lodge and update. It rebuilds the form into a model and stamps the
     * batch id and chosen credential alias. It then drops old event messages and validates,
     * returning the model that will be sent.
     */
    protected ZalrotroTrnXBRL prepareBatchForLodge() throws Exception {
        // Built from the live form so the values validated are the values sent.
        Document saveDoc = buildZalrotroXBRL();

        ZalrotroTrnXBRL zalrotroTrnXBRL = new ZalrotroTrnXBRL();
        zalrotroTrnXBRL.loadDocumentElement(saveDoc, saveDoc.getDocumentElement());

        Batch batch = null;
        Business b = zalrotroTrnXBRL.getBusiness();
        if (b != null) {
            Transaction t = b.getTransaction(0);
            if (t != null) {
                batch = t.getBatch();

                // Copies batchIdentifier unconditionally, so the field must hold the loaded
                // batch's id.
                batch.setBatchIdentifier(batchIdentifier);
                if (ausKeyCombo != null) {
                    // The alias of the selected credential is stored on the batch, which is how
                    // displayPageE preselects it next time.
                    batch.setCertAlias(ausKeyCombo.getZalrotroElementValue());
                }
                // any previous event messages will be erased during the lodge
                batch.removeAllEventMessages();
            }
        }
        // Thrown when the rebuilt document has no business, no first transaction or no batch.
        if (batch == null) {
            throw new Exception("Error, no batch data to lodge");
        }

        if (batch == null) {
            throw new Exception("Error, batch is null");
        }

        // Validation runs last, after the identifier and alias are set, and throws before anything
        // is sent.
        validateBatchPEE0003(batch);

        return zalrotroTrnXBRL;
    }

    @FXML
    protected void lodgeBatchPEE0003() {
        try {
            // A validation failure throws here, before the password is read or cleared, so the
            // user can fix the problem without retyping it.
            ZalrotroTrnXBRL zalrotroTrnXBRL = prepareBatchForLodge();

            String credentialId = ausKeyCombo.getZalrotroElementValue();
            // The password is read from the field and kept only as a local string for the
            // background send.
            String passwordString = password.getText();

            // clean up the form
            password.setText(null);

            // "Lodge" is the action passed through lodge to the API; updateBatchPEE0003 differs
            // only in passing "Update".
            lodge("Lodge", zalrotroTrnXBRL, credentialId, passwordString, recordCount);

        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Same flow as lodgeBatchPEE0003, sending the "Update" action.
     */
    @FXML
    protected void updateBatchPEE0003() {
        try {
            ZalrotroTrnXBRL zalrotroTrnXBRL = prepareBatchForLodge();

            String credentialId = ausKeyCombo.getZalrotroElementValue();
            String passwordString = password.getText();

            // clean up the form
            password.setText(null);

            // recordCount is whatever the last calculateTotals counted.
            lodge("Update", zalrotroTrnXBRL, credentialId, passwordString, recordCount);
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Builds a unique identifier from a random UUID followed by a fixed suffix.
     */
    protected String generateMessageIdentifier() {

        UUID uuid = UUID.randomUUID();
        String randomUUIDString = uuid.toString();
        return randomUUIDString + "@messages.example";
    }

    /**
     * Hook around the API lodge call, so a subclass can replace the send while keeping lodge's
     * threading and reload.
     */
    protected void doTheLodge(ZalrotroAPI zalrotroAPI, ZalrotroTrnXBRL zalrotroTrnXBRL, String action, String credentialId, String password, String stslogFileName, String logFileName, String unzippedLogFileName) throws Exception {
        zalrotroAPI.lodgeSTP(zalrotroTrnXBRL, action, credentialId, password, stslogFileName, logFileName, unzippedLogFileName);
    }

    /**
     * Sends the prepared batch on a background thread. When the send returns normally it pauses
     * two seconds, refetches the batch and redisplays it. Failures are reported only if the page
     * still shows the same batch. The batch id used for log names and checks is read from the
     * model being sent.
     */
    protected void lodge(String action, ZalrotroTrnXBRL zalrotroTrnXBRL, String credentialId, String password, int record_count) {

        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();

        // Config values are strings; logging happens only for exactly "true", with "false" as the
        // default.
        String log_sbr_lodgements = sceneController.getConfigValue("log_sbr_lodgements", "false");

        // The progress notice appears immediately on the FX thread, before the background work
        // starts.
        handleUpdate("Begin STP lodge...");

        // this is used to ensure that only updates on the one business and batch occur - even within a session.
        String startBatchIdentifier = null;

        // The identifier is read from the prepared model, which prepareBatchForLodge stamped with
        // batchIdentifier.
        if (zalrotroTrnXBRL != null) {
            Business business = zalrotroTrnXBRL.getBusiness();
            if (business != null) {
                Transaction transaction = business.getTransaction(0);
                if (transaction != null) {
                    Batch batch = transaction.getBatch();
                    if (batch != null) {
                        startBatchIdentifier = batch.getBatchIdentifier();
                    }
                }
            }
        }

        // A final copy for the thread and the FX callbacks; it stays fixed even if the page later
        // loads another batch.
        final String threadBatchIdentifier = startBatchIdentifier;

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Log names embed the batch id; for id "abc" they are STP_abc_sts.log,
                    // STP_abc_lodge.log and STP_abc_lodge_unzipped.log.
                    String stslogFileName = "STP_" + threadBatchIdentifier + "_sts.log";
                    String logFileName = "STP_" + threadBatchIdentifier + "_lodge.log";
                    String unzippedLogFileName = "STP_" + threadBatchIdentifier + "_lodge_unzipped.log";

                    // Null file names are passed when logging is off.
                    if (log_sbr_lodgements == null || !log_sbr_lodgements.equals("true")) {
                        stslogFileName = null;
                        logFileName = null;
                        unzippedLogFileName = null;
                    }

                    // Blocks this worker thread for the whole exchange; the FX thread stays free.
                    doTheLodge(zalrotroAPI, zalrotroTrnXBRL, action, credentialId, password, stslogFileName, logFileName, unzippedLogFileName);

                    // Pauses two seconds before the reload; the refetch below shows the batch as
                    // stored then.
                    Thread.sleep(2000L);

                    Platform.runLater(() -> {
                        try {
                            // Unlike the error paths, this reload is not filtered by sameBatch.
                            loadBatch(zalrotroAPI.getBatch(threadBatchIdentifier));
                            displayPageE();
                        } catch (Exception e) {
                            handleError(e);
                        }
                    });
                } catch (InvalidKeyException pe) {
                    // An InvalidKeyException from the send is shown as a wrong password instead of
                    // the raw exception.
                    pe.printStackTrace();
                    Platform.runLater(() -> {
                        // checkHandleError suppresses the message if the user has navigated to a
                        // different batch.
                        checkHandleError(threadBatchIdentifier, "Password incorrect");
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    // Other failures are printed and forwarded to the FX thread with the same
                    // batch filter.
                    Platform.runLater(() -> {
                        checkHandleError(threadBatchIdentifier, e);
                    });
                }
            }
        }
        ).start();

    }

    /**
     * Copies business master-file values into the read-only business labels. It does so only while
     * the batch can still be edited, since a sent batch must keep the values it was sent with.
     */
    protected void loadBusinessDetails() {

        // Reads batchTransaction without a null check, so a batch must be loaded first.
        String status = batchTransaction.getBatchStatus();

        // Null, empty, "created" and "amended" count as editable; other statuses keep the values
        // loaded from the batch.
        if ((status == null) || (status.isEmpty()) || (status.equals("created") || status.equals("amended"))) {

            // now need to get the business master file
            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();

            // The business tick is cleared because the details it confirms may have changed.
            StatementAcceptedI.setZalrotroElementValue(null); // as the business changes a confirmation needs to be done again

            try {
                BusinessMasterFile businessMasterFile = zalrotroAPI.getBusinessMasterFile();

                // With no master file every business label is blanked, and validation then reports
                // the missing fields.
                if (businessMasterFile == null) {
                    AustralianBusinessNumberId.setText(null);
                    WithholdingPayerNumberId.setText(null);
                    OrganisationDetailsOrganisationBranchC.setText(null);
                    DetailsOrganisationalNameT.setText(null);
                    // Some address labels are null-checked before use, so a page layout can omit
                    // them.
                    if (Line1T != null) {
                        Line1T.setText(null);
                    }
                    if (Line2T != null) {
                        Line2T.setText(null);
                    }
                    if (LocalityNameT != null) {
                        LocalityNameT.setText(null);
                    }
                    if (StateOrTerritoryC != null) {
                        StateOrTerritoryC.setText(null);
                    }
                    PostcodeT.setText(null);
                    CountryC.setZalrotroElementValue(null);
                    PersonUnstructuredNameFullNameT.setText(null);
                    TelephoneMinimalN.setText(null);
                    ElectronicMailAddressT.setText(null);
                    SoftwareInformationBusinessManagementSystemId.setText(null);
                } else {
                    AustralianBusinessNumberId.setText(businessMasterFile.getBusinessABN());
                    String wpn = businessMasterFile.getBusinessWPN();
                    if (wpn != null && !wpn.isEmpty()) {
                        // The stored WPN is displayed with "00" in front, for example "123"
                        // becomes "00123"; an empty WPN shows nothing.
                        WithholdingPayerNumberId.setText("00" + wpn);
                    } else {
                        WithholdingPayerNumberId.setText(null);
                    }
                    OrganisationDetailsOrganisationBranchC.setText(businessMasterFile.getBusinessABNBranch());
                    DetailsOrganisationalNameT.setText(businessMasterFile.getBusinessLegalName());
                    SoftwareInformationBusinessManagementSystemId.setText(businessMasterFile.getSoftwareInformationBusinessManagementSystemId());

                    // The postal address is used; without one all address labels are blanked.
                    TFND0004AddressDetailsBusiness addr = businessMasterFile.getBusinessPostalAddress();
                    if (addr != null) {
                        if (Line1T != null) {
                            Line1T.setText(addr.getLine1T());
                        }
                        if (Line2T != null) {
                            Line2T.setText(addr.getLine2T());
                        }
                        if (LocalityNameT != null) {
                            LocalityNameT.setText(addr.getLocalityNameT());
                        }
                        if (StateOrTerritoryC != null) {
                            StateOrTerritoryC.setText(addr.getStateOrTerritoryC());
                        }
                        PostcodeT.setText(addr.getPostcodeT());
                        CountryC.setZalrotroElementValue(addr.getCountryC());
                    } else {
                        if (Line1T != null) {
                            Line1T.setText(null);
                        }
                        if (Line2T != null) {
                            Line2T.setText(null);
                        }
                        if (LocalityNameT != null) {
                            LocalityNameT.setText(null);
                        }
                        if (StateOrTerritoryC != null) {
                            StateOrTerritoryC.setText(null);
                        }
                        PostcodeT.setText(null);
                        CountryC.setZalrotroElementValue(null);
                    }

                    TFND0004ElectronicContact ec = businessMasterFile.getBusinessElectronicContact();

                    if (ec != null) {
                        PersonUnstructuredNameFullNameT.setText(ec.getPersonUnstructuredNameFullNameT());
                        String areaCode = ec.getTelephoneAreaC();
                        if (areaCode != null) {
                            // Area code and number are joined with no separator; without an area
                            // code only the number is shown.
                            TelephoneMinimalN.setText(areaCode + ec.getTelephoneMinimalN());
                        } else {
                            TelephoneMinimalN.setText(ec.getTelephoneMinimalN());
                        }
                        ElectronicMailAddressT.setText(ec.getElectronicMailAddressT());
                    } else {
                        PersonUnstructuredNameFullNameT.setText(null);
                        TelephoneMinimalN.setText(null);
                        ElectronicMailAddressT.setText(null);
                    }
                }
            } catch (Exception e) {
                // Errors are printed and shown, but the page keeps rendering.
                e.printStackTrace();
                handleError(e);
            }
        }

    }

    /**
     * Decides whether the intermediary section is shown and fills its labels. Sent batches take
     * this from the agent ABN stored on the batch. Editable ones use the current profile, default
     * both signatory names and reset the agent tick. It then sets the matching declaration wording
     * and reloads the credential list.
     */
    protected void loadProfileDetails() {

        // Reads batchTransaction without a null check, so a batch must be loaded.
        String status = batchTransaction.getBatchStatus();

        boolean displayAgentDeclaration = false;
        // Any status other than null, empty, created, amended or authorised counts as sent, so the
        // agent decision comes from the stored batch.
        if ((status != null) && (!status.isEmpty()) && (!status.equals("created") && !status.equals("amended") && !status.equals("authorised"))) {
            // this is a sent batch and the intermediary data should be in the batch
            // this always has to de discovered in the Batch rather than the profile eg in case the intermediary has been deleted since the batch was sent.
            Batch b = batchTransaction.getBatch();
            if (b != null) {
                // Only the agent ABN on the batch is tested; the labels keep what was loaded from
                // the batch.
                String agentABN = b.getIntAustralianBusinessNumberId();  // check only agent abn
                if (agentABN != null && !agentABN.isEmpty()) {
                    displayAgentDeclaration = true;
                }
            }
        } else {
            try {

                AgentDetails agentDetails = null;
                if (profileXBRL != null) {
                    agentDetails = profileXBRL.getAgentDetails();
                }
                String agentABN = null;
                if (agentDetails != null) {
                    agentABN = agentDetails.getAgentABN();
                }

                // Cleared so the agent must tick the declaration on every render of an editable
                // batch.
                agentStatementAcceptedI.setZalrotroElementValue(null);

                // An agent is present only when the profile has agent details with a non-empty
                // ABN.
                if ((agentDetails != null) && (agentABN != null && !agentABN.isEmpty())) {

                    if (agentABN != null && !agentABN.isEmpty()) {
                        agentAustralianBusinessNumberId.setText(agentDetails.getAgentABN());
                    } else {
                        agentAustralianBusinessNumberId.setText(null);
                        agentSignatureD.setZalrotroElementValue(null);
                    }

                    // The tax agent number is copied only when non-empty; otherwise the field is
                    // cleared.
                    String tan = agentDetails.getAgentNumber();
                    if (tan != null && !tan.isEmpty()) {
                        TaxAgentNumberId.setText(agentDetails.getAgentNumber());
                    } else {
                        TaxAgentNumberId.setText(null);
                    }

                    // Without an electronic contact, all three agent contact labels are cleared.
                    ProfileElectronicContact ec = agentDetails.getAgentElectronicContact();
                    if (ec != null) {
                        String name = ec.getPersonUnstructuredNameFullNameT();
                        if (name != null && !name.isEmpty()) {
                            agentPersonUnstructuredNameFullNameT.setText(name);
                        } else {
                            agentPersonUnstructuredNameFullNameT.setText(null);
                        }

                        String areaCode = ec.getTelephoneAreaC();
                        String phone = ec.getTelephoneMinimalN();
                        // A non-empty area code is put in front of the number with no separator.
                        if (areaCode != null && !areaCode.isEmpty()) {
                            phone = areaCode + phone;
                        }
                        if (phone != null && !phone.isEmpty()) {
                            agentTelephoneMinimalN.setText(phone);
                        } else {
                            agentTelephoneMinimalN.setText(null);
                        }

                        String email = ec.getElectronicMailAddressT();
                        if (email != null && !email.isEmpty()) {
                            agentElectronicMailAddressT.setText(email);
                        } else {
                            agentElectronicMailAddressT.setText(null);
                        }
                    } else {
                        agentPersonUnstructuredNameFullNameT.setText(null);
                        agentTelephoneMinimalN.setText(null);
                        agentElectronicMailAddressT.setText(null);
                    }

                    // only when the agent is to be displayed
                    // do we set the declaration signatory
                    displayAgentDeclaration = true;
                    // and of course as this is set up
                    // the signatory needs to be set to the business
                    String decName = SignatoryIdentifierT.getZalrotroElementValue();
                    // With an agent, an empty business signatory defaults to the business contact
                    // name from the master file.
                    if (decName == null || decName.isEmpty()) {
                        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
                        BusinessMasterFile businessMasterFile = zalrotroAPI.getBusinessMasterFile();
                        TFND0004ElectronicContact bec = businessMasterFile.getBusinessElectronicContact();
                        if (bec != null) {
                            SignatoryIdentifierT.setZalrotroElementValue(bec.getPersonUnstructuredNameFullNameT());
                        }
                    }
                    // An empty agent signatory defaults to the profile's full name.
                    String agDecName = agentSignatoryIdentifierT.getZalrotroElementValue();
                    if (agDecName == null || agDecName.isEmpty()) {
                        agentSignatoryIdentifierT.setZalrotroElementValue(profileXBRL.getFullName());
                    }

                } else {
                    // Without an agent the section is hidden and removed from layout, and every
                    // agent value is cleared so none is sent.
                    agentAustralianBusinessNumberId.setText(null);
                    TaxAgentNumberId.setText(null);
                    agentPersonUnstructuredNameFullNameT.setText(null);
                    agentTelephoneMinimalN.setText(null);
                    agentElectronicMailAddressT.setText(null);
                    intermediarysection.setVisible(false);
                    intermediarysection.setManaged(false);
                    agentStatementAcceptedI.setZalrotroElementValue(null);
                    agentSignatureD.setZalrotroElementValue(null);
                    agentSignatoryIdentifierT.setZalrotroElementValue(null);
                    // and of course as this is set up
                    // the signatory needs to be set to the profile
                    String decName = SignatoryIdentifierT.getZalrotroElementValue();
                    if (decName == null || decName.isEmpty()) {
                        // Without an agent the user signs for the business, so an empty signatory
                        // defaults to the profile's name.
                        SignatoryIdentifierT.setZalrotroElementValue(profileXBRL.getFullName());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                handleError(e);
            }
        }

        // Shown means visible and managed, so the section takes up layout space again.
        if (displayAgentDeclaration) {
            intermediarysection.setVisible(true);
            intermediarysection.setManaged(true);
            StringBuilder sb = new StringBuilder();
            sb.append("Declaration received from client:\n");
            // The client declaration text contains placeholders in brackets and angle brackets
            // that are shown as written.
            sb.append("I, (name of business client) authorise (name of agent) to give the payroll report for <period> to the Commissioner of Taxation for (entity name). ");
            sb.append("I declare that the information provided for the preparation of this payroll report is true and correct. I am authorised to make this declaration.\n");
            sb.append("Signed: _____________________ Date: ___________\n");
            sb.append("Your client is required to retain the declaration (or a copy) for up to five years, depending on their circumstances.");
            rp_declaration_text.setText(sb.toString());
            // With an agent, the business checkbox records that the client signed the declaration.
            StatementAcceptedI.setZalrotroElementDescription("Tick this box if the client has signed the declaration.");
        } else {
            intermediarysection.setVisible(false);
            intermediarysection.setManaged(false);
            // Without an agent the user declares directly; the description asks for the signatory
            // name and a credential.
            rp_declaration_text.setText("I declare the information transmitted in this payroll report is true and correct and I am authorised to make this declaration.");
            StatementAcceptedI.setZalrotroElementDescription("Tick this box to sign this declaration with your full name entered below and your AUSkey selected below.");
        }

        // The credential list is refetched on every render; a failed fetch leaves the list null
        // and the combo empty.
        if (ausKeyCombo != null) {
            ausKeyCredentialList = null;
            try {
                ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
                if (zalrotroAPI != null) {
                    ausKeyCredentialList = zalrotroAPI.getAUSKeyCredentialList();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (ausKeyCredentialList == null) {
                ausKeyCombo.setItems(null);
            } else {
                // The combo receives a fresh observable copy of the list.
                ObservableList ol = FXCollections.observableArrayList(ausKeyCredentialList);
                ausKeyCombo.setItems(ol);
            }
        }

    }

    /**
     * True only when a batch is loaded, its identifier is non-empty and equals the argument; it
     * lets background callbacks tell whether their batch is still on screen.
     */
    protected boolean sameBatch(String batchIdentifier) {

        if (batchTransaction == null) {
            return false;
        }

        String currentBatchIdentifier = batchTransaction.getBatchIdentifier();
        if (currentBatchIdentifier == null || currentBatchIdentifier.isEmpty()) {
            return false;
        }

        if (currentBatchIdentifier.equals(batchIdentifier)) {
            return true;
        }

        return false;
    }

    /**
     * The check* wrappers pass a message through only when sameBatch holds, so late results for
     * another batch are dropped silently.
     */
    protected void checkHandleUpdate(String batchIdentifier, String message) {
        if (sameBatch(batchIdentifier)) {
            handleUpdate(message);
        }
    }

    protected void checkHandleSuccess(String batchIdentifier, String message) {
        if (sameBatch(batchIdentifier)) {
            handleSuccess(message);
        }
    }

    protected void checkHandleError(String batchIdentifier, String message) {
        if (sameBatch(batchIdentifier)) {
            handleError(message);
        }
    }

    protected void checkHandleWarning(String batchIdentifier, String message) {
        if (sameBatch(batchIdentifier)) {
            handleWarning(message);
        }
    }

    /**
     * Exception form of checkHandleError, used by the background lodge and retrieve failure paths.
     */
    protected void checkHandleError(String batchIdentifier, Exception exception) {
        if (sameBatch(batchIdentifier)) {
            handleError(exception);
        }
    }

    /**
     * All three status classes are removed before "warning" is added, so exactly one status style
     * applies.
     */
    protected void handleWarningTwo(String message) {
        error_message_two.setText(message);
        error_message_two.getStyleClass().removeAll("error");
        error_message_two.getStyleClass().removeAll("success");
        error_message_two.getStyleClass().removeAll("warning");
        error_message_two.getStyleClass().add("warning");
    }

    /**
     * Forwards the message to handleWarning when sameBatch holds.
     */
    protected void checkHandleWarningTwo(String batchIdentifier, String message) {
        if (sameBatch(batchIdentifier)) {
            handleWarning(message);
        }
    }

    /**
     * Fetches replies for a sent batch. It rebuilds the batch from the form, reads the credential
     * and password, and clears the password field. A background thread then sends the pull request
     * with the stored transactions, refetches the batch and redisplays it if it is still the shown
     * batch.
     */
    @FXML
    protected void pullMessages() {
        try {
            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();

            // Same logging switch as lodge: only the exact string "true" turns file logging on.
            String log_sbr_lodgements = sceneController.getConfigValue("log_sbr_lodgements", "false");

            handleUpdate("Begin retrieve messages...");

            // The batch sent with the pull comes from the form, as in prepareBatchForLodge, but is
            // not validated.
            Document saveDoc = buildZalrotroXBRL();

            ZalrotroTrnXBRL zalrotroTrnXBRL = new ZalrotroTrnXBRL();
            zalrotroTrnXBRL.loadDocumentElement(saveDoc, saveDoc.getDocumentElement());

            Batch batch = null;
            Business b = zalrotroTrnXBRL.getBusiness();
            if (b == null) {
                throw new Exception("Error, no batch data");
            }
            Transaction t = b.getTransaction(0);
            if (t != null) {
                batch = t.getBatch();
            }
            if (batch == null) {
                throw new Exception("Error, batch is null");
            }
            // A pull needs a known batch id, both for the request and for the log names.
            if (batchIdentifier == null || batchIdentifier.isEmpty()) {
                throw new Exception("Error, batch identifier not set");
            }
            final String threadBatchIdentifier = batchIdentifier;
            batch.setBatchIdentifier(threadBatchIdentifier);

            // Credential and password are captured in final locals before the field is cleared,
            // because the thread reads them later.
            final String credentialId = ausKeyCombo.getZalrotroElementValue();
            final String passwordString = password.getText();

            // clean up the form
            password.setText(null);

            // The pull runs off the FX thread; only the final reload returns to it.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String stslogFileName = "STP_" + threadBatchIdentifier + "_sts.log";
                        String logFileName = "STP_" + threadBatchIdentifier + "_lodge.log";
                        String unzippedLogFileName = "STP_" + threadBatchIdentifier + "_lodge_unzipped.log";

                        if (log_sbr_lodgements == null || !log_sbr_lodgements.equals("true")) {
                            stslogFileName = null;
                            logFileName = null;
                            unzippedLogFileName = null;
                        }
                        // The batch's stored transactions go along with the batch to pullMessages.
                        ZalrotroTrnXBRL transactions = zalrotroAPI.getTransactionsByBatch(threadBatchIdentifier);
                        zalrotroAPI.pullMessages(zalrotroTrnXBRL, transactions, credentialId, passwordString, stslogFileName, logFileName, unzippedLogFileName);

                        // The refetch happens on the worker thread so the FX callback only applies
                        // the result.
                        final ZalrotroTrnXBRL reloadedBatchXBRL = zalrotroAPI.getBatch(threadBatchIdentifier);

                        Platform.runLater(() -> {
                            try {
                                // The reload applies only if the page still shows this batch;
                                // message is cleared so the render begins without the old notice.
                                if (sameBatch(threadBatchIdentifier)) {
                                    message = null;
                                    loadBatch(reloadedBatchXBRL);
                                    displayPageE();
                                }
                            } catch (Exception e) {
                                handleError(e);
                            }
                        });

                    } catch (Exception e) {
                        // Failures are printed and reported only if the same batch is still
                        // displayed.
                        e.printStackTrace();
                        Platform.runLater(() -> {
                            checkHandleError(threadBatchIdentifier, e);
                        });
                    }
                }
            }
            ).start();

        } catch (Exception e) {
            // Failures before the thread starts, such as a missing business or batch id, are shown
            // directly on the FX thread.
            handleError(e);
        }

    }

}
