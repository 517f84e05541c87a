/*
 * JavaFX page controller for viewing, editing and lodging a single super contribution document.
 * loadPage runs first: it fetches the business and, using the "superContributionIdentifier" entry
 * of params, the document itself. displayPageE then renders that document into the embedded
 * Zalrotro form, locks or unlocks the form by status, and fills profile and business defaults.
 * Save, unlodge and lodge each rebuild a document from the form on the UI thread, send it to the
 * API on a background thread, and redisplay the result through Platform.runLater. Lodging also
 * writes a CSV file with one row per counterparty super contribution. The shared state is
 * dBuilder, superContributionIdentifier and zalrotroTrnXBRL, so initialize must have run before
 * any display or build.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.AgentDetails;
import au.com.zalrotro.trn.BankAccount;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.BusinessPaymentInstruction;
import au.com.zalrotro.trn.Counterparty;
import au.com.zalrotro.trn.CounterpartySuperContribution;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.PaymentInstruction;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.trn.ProfileElectronicContact;
import au.com.zalrotro.trn.SuperContribution;
import au.com.zalrotro.trn.SuperContributionEmployer;
import au.com.zalrotro.trn.SuperContributionMemberContribution;
import au.com.zalrotro.trn.SuperContributionMemberDetails;
import au.com.zalrotro.trn.SuperContributionPayee;
import au.com.zalrotro.trn.SuperContributionPayer;
import au.com.zalrotro.trn.SuperContributionSender;
import au.com.zalrotro.trn.TFND0004AddressDetailsBusiness;
import au.com.zalrotro.trn.TFND0004ElectronicContact;
import au.com.zalrotro.trn.TFND0004PersonNameDetailsCurrent;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroLabelDateLabel;
import au.com.zalrotro.widget.ZalrotroLabelDateTimeLabel;
import au.com.zalrotro.widget.ZalrotroLabelLabel;
import au.com.zalrotro.widget.ZalrotroPane;
import au.com.zalrotro.widget.ZalrotroVBox;

import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileWriter;
import java.math.RoundingMode;
import java.nio.file.Files;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.TitledPane;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Relies on params and sceneController from the base form controller: params supplies the
 * identifier, and sceneController supplies the API, navigation, the signed-in profile and the CSV
 * target file.
 */
public class SuperContributionEditController extends ZalrotroFormController {

    @FXML
    protected Hyperlink usersName;

    @FXML
    protected Hyperlink businessName;

    @FXML
    private TitledPane busaddrtp;

    /**
     * Namespace-aware builder created once in initialize, so the gx-prefixed elements built below
     * keep their namespace. Every display and build call uses it, which means it stays null if
     * initialize failed.
     */
    private DocumentBuilder dBuilder;

    @FXML
    private ZalrotroVBox intermediaryvbox;

    private boolean isagent = false;


    @FXML
    private ZalrotroLabelDocumentStatusCombo superContributionStatus;
    @FXML
    private ZalrotroLabelDateTimeLabel superContributionDateTime;
    @FXML
    private ZalrotroLabelDateLabel superContributionStartDate;
    @FXML
    private ZalrotroLabelDateLabel superContributionEndDate;
    @FXML
    private ZalrotroLabelLabel superContributionEmployerABN;
    @FXML
    private ZalrotroLabelLabel superContributionEmployerOrganisationName;
    @FXML
    private ZalrotroLabelLabel superContributionPayerABN;
    @FXML
    private ZalrotroLabelLabel superContributionPayerOrganisationName;
    @FXML
    private ZalrotroLabelLabel senderAustralianBusinessNumber;
    @FXML
    private ZalrotroLabelLabel superContributionSenderOrganisationName;
    @FXML
    private ZalrotroLabelLabel senderTelephoneNumber;
    @FXML
    private ZalrotroLabelLabel senderEmailAddress;
    @FXML
    private ZalrotroLabelLabel FamilyNameT;
    @FXML
    private ZalrotroLabelLabel GivenNameT;
    @FXML
    private ZalrotroLabelLabel OtherGivenNameT;
    @FXML
    private ZalrotroLabelLabel bsbNumber;
    @FXML
    private ZalrotroLabelLabel bankAccountNumber;
    @FXML
    private ZalrotroLabelLabel bankAccountName;


    @FXML
    private Button savebutton;
    @FXML
    private Button unlodgebutton;


    /**
     * Money format for the per-payee payment amount in the lodge file. It has two fixed decimals
     * and no grouping, so 1234.5 becomes "1234.50".
     */
    protected DecimalFormat amountFormat;

    public SuperContributionEditController() throws Exception {
        super();
        // HALF_UP rounds a value exactly halfway up, so 0.125 (exact in binary) formats as "0.13"
        // rather than the default half-even "0.12".
        amountFormat = new DecimalFormat("#0.00");
        amountFormat.setRoundingMode(RoundingMode.HALF_UP);
    }

    /**
     * Set only by loadZalrotroTrnXBRL from params. It selects the transaction to display, is
     * stamped into rebuilt documents, and keys the counterparty lookups in the lodge file.
     */
    protected String superContributionIdentifier;

    protected Business business;
    /**
     * The most recently loaded or saved super contribution document. Save, unlodge and lodge
     * replace it with what the API returns.
     */
    protected ZalrotroTrnXBRL zalrotroTrnXBRL;
    protected ZalrotroTrnXBRL zalrotroTrnXBRLPayee;

    /**
     * Creates the shared DOM builder after the base initialization. A failure is reported through
     * handleError rather than thrown, so later display calls would then fail on a null builder.
     */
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

    /**
     * Returns to the business menu without passing params, so that page starts with no selection.
     */
    @FXML
    protected void gotoBusinessMenu() {
        try {
            sceneController.displayPage("BusinessMenu.fxml", null);
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Passes the current params on so the list keeps the same context.
     */
    @FXML
    protected void gotoSuperContributionList() {
        try {
            sceneController.displayPage("SuperContributionList.fxml", params);
        } catch (Exception e) {
            handleError(e);
        }
    }

    @FXML
    protected void gotoCounterpartySuperContributionList() {
        try {
            sceneController.displayPage("CounterpartySuperContributionList.fxml", params);
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Must follow loadPage, which fills business, params, superContributionIdentifier and
     * zalrotroTrnXBRL. The header links are set before the params check, so they show even when
     * the page then fails with no selection.
     */
    @Override
    public void displayPageE() throws Exception {
        super.displayPageE();

        if (sceneController == null) {
            throw new Exception("Scene controller is required");
        }

        // Fills the header link with the signed-in identity's full name.
        usersName.setText(this.sceneController.getFASIdentityFullName());

        if (business == null) {
            businessName.setText("Business master file info is missing");
        } else {
            businessName.setText(business.getBusinessPreferredName());
        }

        // A null params throws before anything is rendered. loadZalrotroTrnXBRL has already left
        // the document null in that case.
        if (params == null) {
            throw new Exception("Error, no counterparty super contribution selected");
        }

        // Throws if there is no document, so the profile defaults below are written only over a
        // successfully loaded form.
        displayZalrotroTrnXBRL();

        // Profile and business defaults are written into the form only after displayZalrotroTrnXBRL
        // has reloaded it. Done earlier, they would be wiped by the reload. A lodge_complete
        // document keeps the values it was lodged with.
        if (superContributionIdentifier != null && !superContributionIdentifier.isEmpty() && zalrotroTrnXBRL != null) {
            // The status is read from the first transaction, whereas displayZalrotroTrnXBRL
            // locates its transaction by identifier.
            Business b = zalrotroTrnXBRL.getBusiness();
            if (b != null) {
                Transaction t = b.getTransaction(0);
                if (t != null) {
                    SuperContribution sc = t.getSuperContribution();
                    String status = sc.getSuperContributionStatus();
                    if (status == null || !status.equals("lodge_complete")) {
                        setProfile(sceneController.getFASIdentityProfile());
                    }
                }
            }
        }

    }


    /**
     * Reads the identifier from params and fetches the document. Missing params or an empty
     * identifier leave zalrotroTrnXBRL null. An API failure is only printed and leaves the field as
     * it was. displayZalrotroTrnXBRL then reports "No data" for a null document.
     */
    protected void loadZalrotroTrnXBRL() {

        if (this.params == null) {
            zalrotroTrnXBRL = null;
            return;
        }

        superContributionIdentifier = params.get("superContributionIdentifier");

        if (superContributionIdentifier == null || superContributionIdentifier.isEmpty()) {
            zalrotroTrnXBRL = null;
            return;
        }
        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
        try {
            zalrotroTrnXBRL = zalrotroAPI.getSuperContribution(superContributionIdentifier);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Clears the form, then loads it from the transaction matching superContributionIdentifier.
     * Any missing link in the chain from document to business to transaction to super contribution
     * throws "No data", leaving the form empty.
     */
    protected void displayZalrotroTrnXBRL() throws Exception {
        ZalrotroController gc = null;
        ZalrotroPane gp = getZalrotroPane();
        if (gp != null) {
            gc = gp.getZalrotroController();
        }
        if (gc == null) {
            throw new Exception("No controller");
        }

        // Clearing first means a failed load never leaves the previous document's values visible.
        gc.clearZalrotroXBRL();

        if (superContributionIdentifier == null || superContributionIdentifier.isEmpty()) {
            throw new Exception("No data, identifier not set");
        } else if (zalrotroTrnXBRL == null) {
            throw new Exception("No data");
        }

        Business b = zalrotroTrnXBRL.getBusiness();
        if (b == null) {
            throw new Exception("No data");
        }

        // Looks up the transaction by identifier, not by position, so a document holding several
        // transactions still shows the selected one.
        Transaction sct = b.getSuperContributionTransaction(superContributionIdentifier);
        if (sct == null) {
            throw new Exception("No data");
        }

        SuperContribution sc = sct.getSuperContribution();

        if (sc == null) {
            throw new Exception("No data");
        }

        // A fresh DOM per display, so the form loads from a document containing nothing but this
        // super contribution.
        Document doc = dBuilder.newDocument();

        // Serializes the super contribution into the new document, and the form then loads from
        // that document's root element.
        sc.appendToElement(doc);

        gc.loadZalrotroXBRL(doc, doc.getDocumentElement());

        String status = sc.getSuperContributionStatus();

        // Only a null or "created" status is editable. Any other value, such as "lodge_complete",
        // makes the form read-only, disables save and enables unlodge.
        if (status != null && !status.equals("created")) {
            gc.disableZalrotroXBRL();
            savebutton.disableProperty().set(true);
            unlodgebutton.disableProperty().set(false);
        } else {
            gc.enableZalrotroXBRL();
            savebutton.disableProperty().set(false);
            unlodgebutton.disableProperty().set(true);
        }

    }

    /**
     * First step of the page lifecycle, ahead of displayPageE. It throws if the base class did not
     * keep a scene controller.
     */
    @Override
    public void loadPage(FAS3Desktop.SceneController sceneController, Map<String, String> params) throws Exception {

        super.loadPage(sceneController, params);

        if (this.sceneController == null) {
            throw new Exception("Scene controller is required");
        }

        ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();

        // The business is used only for the header name; a null result shows the "missing" text
        // instead of failing.
        business = zalrotroAPI.getBusiness();

        // Network fetch of the document. Its failures are printed rather than thrown, and they
        // surface later as "No data" in displayZalrotroTrnXBRL.
        loadZalrotroTrnXBRL();

    }

    /**
     * The form writes its fields into the innermost element of a fixed zalrotro, business,
     * transaction, transactionLine chain in the gx namespace.
     * buildSuperContribution reads that document back through the business and its first
     * transaction.
     */
    public Document buildZalrotroXBRL() throws Exception {
        // Both pane and controller are required, because the form's controller is what writes the
        // field values into the DOM.
        ZalrotroPane gp = getZalrotroPane();
        if (gp == null) {
            throw new Exception("Error, unable to build xbrl document, pane not set");
        }

        ZalrotroController gc = gp.getZalrotroController();

        if (gc == null) {
            throw new Exception("Error, unable to build xbrl document, controller not set");
        }

        // Uses the builder created in initialize, so this must not run before initialize.
        Document resultDoc = dBuilder.newDocument();

        Element xbrlEl = resultDoc.createElementNS("http://www.zalrotro.com.au/", "gx" + ":" + "zalrotro");
        resultDoc.appendChild(xbrlEl);
        Element businessEl = resultDoc.createElementNS("http://www.zalrotro.com.au/", "gx" + ":" + "business");
        xbrlEl.appendChild(businessEl);
        Element transactionEl = resultDoc.createElementNS("http://www.zalrotro.com.au/", "gx" + ":" + "transaction");
        businessEl.appendChild(transactionEl);
        Element transactionLineEl = resultDoc.createElementNS("http://www.zalrotro.com.au/", "gx" + ":" + "transactionLine");
        transactionEl.appendChild(transactionLineEl);

        // The form writes only inside transactionLine. The outer elements give ZalrotroTrnXBRL the
        // business and transaction structure it expects when reading the document back.
        gc.buildZalrotroXBRL(resultDoc, transactionLineEl);

        return resultDoc;
    }

    /**
     * Turns the current form into a ZalrotroTrnXBRL ready to save. It must run on the UI thread
     * because it reads the form. A null status keeps whatever status the form produced, while
     * "created" or "lodge_complete" override it.
     */
    protected ZalrotroTrnXBRL buildSuperContribution(String status) throws Exception {

        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();

        Document saveDoc = buildZalrotroXBRL();

        // Re-parses the DOM just built, so the saved object reflects exactly what the form
        // contains.
        ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
        gx.loadDocumentElement(saveDoc, saveDoc.getDocumentElement());

        // The identifier and status are stamped onto the first transaction only when a document
        // was loaded. Without an identifier the rebuilt object is returned exactly as the form
        // produced it.
        if (superContributionIdentifier != null && !superContributionIdentifier.isEmpty()) {

            Business b = gx.getBusiness();
            if (b != null) {
                Transaction t = b.getTransaction(0);
                if (t != null) {
                    SuperContribution sc = t.getSuperContribution();
                    if (sc != null) {
                        sc.setSuperContributionIdentifier(superContributionIdentifier);
                    }
                    // Lodge passes "lodge_complete" and unlodge passes "created", which is how
                    // they move the document between the read-only and editable states in
                    // displayZalrotroTrnXBRL.
                    if (status != null) {
                        sc.setSuperContributionStatus(status);
                    }
                }
            }
        }
        return gx;
    }

    @FXML
    protected void saveSuperContribution() {
        // Shows progress before the build, which happens synchronously on the UI thread.
        handleUpdate("Saving...");
        try {
            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();

            // Built before the thread starts because it reads UI controls. A null status keeps the
            // status shown in the form.
            ZalrotroTrnXBRL gx = buildSuperContribution(null);

            // The API call runs off the UI thread. The field is replaced with the saved document,
            // and only the redisplay is posted back to the UI thread through Platform.runLater.
            Thread t = new Thread(() -> {
                try {
                    this.zalrotroTrnXBRL = zalrotroAPI.saveSuperContribution(gx);
                    Platform.runLater(() -> {
                        try {
                            displayZalrotroTrnXBRL();
                            handleSuccess("Saved");
                        } catch (Exception e2) {
                            handleError(e2);
                        }
                    });
                } catch (Exception e1) {
                    handleError(e1);
                }

            });
            t.start();
        } catch (Exception e) {
            handleError(e);
        }

    }

    /**
     * Writes defaults into the form from the business master file and the given profile, and does
     * nothing when the profile is null. If the master file is null, only the three sender name
     * fields at the end are set.
     */
    public void setProfile(Profile profile) throws Exception {

        if (profile != null) {

            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
            BusinessMasterFile bmf = zalrotroAPI.getBusinessMasterFile();
            // Employer and payer get the same ABN and legal name, because both are taken from the
            // one business master file.
            if (bmf != null) {
                superContributionEmployerABN.setZalrotroElementValue(bmf.getBusinessABN());
                superContributionPayerABN.setZalrotroElementValue(bmf.getBusinessABN());
                superContributionEmployerOrganisationName.setZalrotroElementValue(bmf.getBusinessLegalName());
                superContributionPayerOrganisationName.setZalrotroElementValue(bmf.getBusinessLegalName());

                // With no payment instruction, the payer bank fields are set to null so that
                // earlier values are not kept.
                BusinessPaymentInstruction pi = bmf.getBusinessPaymentInstruction();
                if (pi == null) {
                    bsbNumber.setZalrotroElementValue(null);
                    bankAccountNumber.setZalrotroElementValue(null);
                    bankAccountName.setZalrotroElementValue(null);
                } else {
                    bsbNumber.setZalrotroElementValue(pi.getBSBNumber());
                    bankAccountNumber.setZalrotroElementValue(pi.getBankAccountNumber());
                    bankAccountName.setZalrotroElementValue(pi.getBankAccountName());
                }

                // An agent ABN that is non-empty makes the agent the sender. A null or empty agent
                // ABN makes the business itself the sender, using its own ABN, legal name and
                // contact details.
                String abn = profile.getAgentABN();
                if (abn != null && !abn.isEmpty()) {
                    senderAustralianBusinessNumber.setZalrotroElementValue(profile.getAgentABN());

                    AgentDetails ad = profile.getAgentDetails();
                    if (ad != null) {
                        superContributionSenderOrganisationName.setZalrotroElementValue(ad.getAgentLegalName());
                    }
                    ProfileElectronicContact ec = profile.getAgentElectronicContact();
                    if (ec != null) {
                        senderTelephoneNumber.setZalrotroElementValue(ec.getFullTelephoneNumber());
                        senderEmailAddress.setZalrotroElementValue(ec.getElectronicMailAddressT());
                    }
                } else {

                    // Non-agent case: the sender repeats the employer ABN and legal name set
                    // above.
                    senderAustralianBusinessNumber.setZalrotroElementValue(bmf.getBusinessABN());
                    superContributionSenderOrganisationName.setZalrotroElementValue(bmf.getBusinessLegalName());

                    TFND0004ElectronicContact ec = bmf.getBusinessElectronicContact();
                    if (ec != null) {
                        senderTelephoneNumber.setZalrotroElementValue(ec.getFullTelephoneNumber());
                        senderEmailAddress.setZalrotroElementValue(ec.getElectronicMailAddressT());
                    }
                }
            }

            // The sender person name always comes from the profile, whichever sender branch was
            // taken.
            FamilyNameT.setZalrotroElementValue(profile.getLastName());
            GivenNameT.setZalrotroElementValue(profile.getFirstName());
            OtherGivenNameT.setZalrotroElementValue(profile.getOtherGivenNames());
        }
    }

    /**
     * Writes the lodge CSV for the document in zalrotroTrnXBRL. Sender, employer and payer must
     * all be present, otherwise it throws before any file is created. Any failure after the file
     * is created deletes that file and rethrows, so a partial file is not left behind.
     */
    protected void saveSAFFFilePart2() throws Exception {
        CSVWriter w = null;
        File file = null;

        try {
            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();

            // All four checks share one message, so a missing document, business, transaction or
            // super contribution all read the same to the user.
            if (zalrotroTrnXBRL == null) {
                throw new Exception("Error, cannot save lodge file, super contribution is null");
            }

            Business bus = zalrotroTrnXBRL.getBusiness();
            if (bus == null) {
                throw new Exception("Error, cannot save lodge file, super contribution is null");
            }

            Transaction t = bus.getSuperContributionTransaction(superContributionIdentifier);
            if (t == null) {
                throw new Exception("Error, cannot save lodge file, super contribution is null");
            }

            SuperContribution sc = t.getSuperContribution();

            if (sc == null) {
                throw new Exception("Error, cannot save lodge file, super contribution is null");
            }

            SuperContributionSender scs = sc.getSuperContributionSender();

            if (scs == null) {
                throw new Exception("Error, cannot save lodge file, super contribution sender is null");
            }

            SuperContributionEmployer sce = sc.getSuperContributionEmployer();
            if (sce == null) {
                throw new Exception("Error, cannot save lodge file, super contribution employer is null");
            }

            SuperContributionPayer scp = sc.getSuperContributionPayer();
            if (scp == null) {
                throw new Exception("Error, cannot save lodge file, super contribution payer is null");
            }


            // Base name handed to the scene controller, which supplies the actual File to write.
            String  saveFileName = "SuperContribution";
            file = sceneController.writeOpenCsvFile(saveFileName);
            // FileWriter truncates any existing content of the file that is returned.
            FileWriter fileWriter = new FileWriter(file);
            w = new CSVWriter(fileWriter);

            // First line has six fields: version, negatives flag, and the sender's file reference
            // as the file ID.
            String[] nextLine = new String[6];
            nextLine[0] = "VERSION";
            nextLine[1] = "1.0";
            nextLine[2] = "NEGATIVES SUPPORTED";
            nextLine[3] = "false";
            nextLine[4] = "FILE ID";
            nextLine[5] = sc.getSenderFileReference();
            w.writeNext(nextLine);

            // Section banner row of 133 columns. Only the first column of each section is set: 0,
            // 1, 5, 12, 17, 29, 33, 57, 67, 83 and 99.
            nextLine = new String[133];
            nextLine[0] = "LINE ID";
            nextLine[1] = "HEADER";
            nextLine[5] = "SENDER";
            nextLine[12] = "PAYER";
            nextLine[17] = "PAYEE/RECEIVER";
            nextLine[29] = "EMPLOYER";
            nextLine[33] = "SUPER FUND MEMBER COMMON";
            nextLine[57] = "SUPER FUND MEMBER CONTRIBUTIONS";
            nextLine[67] = "SUPER FUND MEMBER REGISTRATION";
            nextLine[83] = "DEFINED BENEFITS CONTRIBUTIONS";
            nextLine[99] = "DEFINED BENEFITS REGISTRATION";
            w.writeNext(nextLine);
            // The same array is reused for the column-name row. All 133 entries are overwritten
            // here, so no banner text carries over.
            nextLine[0] = "ID";
            nextLine[1] = "SourceEntityID";
            nextLine[2] = "SourceEntityIDType";
            nextLine[3] = "SourceElectronicServiceAddress";
            nextLine[4] = "ElectronicErrorMessaging";
            nextLine[5] = "ABN";
            nextLine[6] = "Organisational Name Text";
            nextLine[7] = "Family Name";
            nextLine[8] = "Given Name";
            nextLine[9] = "Other Given Name";
            nextLine[10] = "E-mail Address Text";
            nextLine[11] = "Telephone Minimal Number";
            nextLine[12] = "ABN";
            nextLine[13] = "Organisational Name Text";
            nextLine[14] = "BSB Number";
            nextLine[15] = "Account Number";
            nextLine[16] = "Account Name Text";
            nextLine[17] = "ABN";
            nextLine[18] = "USI";
            nextLine[19] = "Organisational Name Text";
            nextLine[20] = "TargetElectronicServiceAddress";
            nextLine[21] = "Payment Method Code";
            nextLine[22] = "Transaction Date";
            nextLine[23] = "Payment/Customer Reference Number";
            nextLine[24] = "Bpay Biller Code";
            nextLine[25] = "Payment Amount";
            nextLine[26] = "BSB Number";
            nextLine[27] = "Account Number";
            nextLine[28] = "Account Name Text";
            nextLine[29] = "ABN";
            nextLine[30] = "Location ID";
            nextLine[31] = "Organisational Name Text";
            nextLine[32] = "Superannuation Fund Generated Employer Identifier";
            nextLine[33] = "TFN ";
            nextLine[34] = "Person Name Title Text";
            nextLine[35] = "Person Name Suffix text";
            nextLine[36] = "Family Name";
            nextLine[37] = "Given Name";
            nextLine[38] = "Other Given Name";
            nextLine[39] = "Sex Code";
            nextLine[40] = "Birth Date";
            nextLine[41] = "Address Usage Code";
            nextLine[42] = "Address Details Line 1 Text";
            nextLine[43] = "Address Details Line 2 Text";
            nextLine[44] = "Address Details Line 3 Text";
            nextLine[45] = "Address Details Line 4 Text";
            nextLine[46] = "Locality Name Text";
            nextLine[47] = "Postcode Text";
            nextLine[48] = "State or Territory Code";
            nextLine[49] = "Country Code";
            nextLine[50] = "E-mail Address Text";
            nextLine[51] = "Telephone Minimal Number Landline";
            nextLine[52] = "Telephone Minimal Number Mobile";
            nextLine[53] = "Member Client Identifier";
            nextLine[54] = "Payroll Number Identifier";
            nextLine[55] = "Employment End Date";
            nextLine[56] = "Employment End Reason Text";
            nextLine[57] = "Pay Period Start Date";
            nextLine[58] = "Pay Period End Date";
            nextLine[59] = "Superannuation Guarantee Amount";
            nextLine[60] = "Award or Productivity Amount";
            nextLine[61] = "Personal Contributions Amount";
            nextLine[62] = "Salary Sacrificed Amount";
            nextLine[63] = "Voluntary Amount";
            nextLine[64] = "Spouse Contributions Amount";
            nextLine[65] = "Child Contributions Amount";
            nextLine[66] = "Other Third Party Contributions Amount";
            nextLine[67] = "Employment Start Date";
            nextLine[68] = "At Work Indicator";
            nextLine[69] = "Annual Salary for Benefits Amount";
            nextLine[70] = "Annual Salary for Contributions Amount";
            nextLine[71] = "Annual Salary for Contributions Effective Start Date";
            nextLine[72] = "Annual Salary for Contributions Effective End Date";
            nextLine[73] = "Annual Salary for Insurance Amount";
            nextLine[74] = "Weekly Hours Worked Number";
            nextLine[75] = "Occupation Description";
            nextLine[76] = "Insurance Opt Out Indicator";
            nextLine[77] = "Fund Registration Date";
            nextLine[78] = "Benefit Category Text";
            nextLine[79] = "Employment Status Code";
            nextLine[80] = "Super Contribution Commence Date";
            nextLine[81] = "Super Contribution Cease Date";
            nextLine[82] = "Member Registration Amendment Reason Text";
            nextLine[83] = "Defined Benefit Member Pre Tax Contribution";
            nextLine[84] = "Defined Benefit Member Post Tax Contribution";
            nextLine[85] = "Defined Benefit Employer Contribution";
            nextLine[86] = "Defined Benefit Notional Member Pre Tax Contribution";
            nextLine[87] = "Defined Benefit Notional Member Post Tax Contribution";
            nextLine[88] = "Defined Benefit Notional Employer Contribution";
            nextLine[89] = "Ordinary Time Earnings";
            nextLine[90] = "Actual Periodic Salary or Wages Earned";
            nextLine[91] = "Superannuable Allowances Paid";
            nextLine[92] = "Notional Superannuable Allowances";
            nextLine[93] = "Service Fraction";
            nextLine[94] = "Service Fraction Effective Date";
            nextLine[95] = "Full Time Hours";
            nextLine[96] = "Contracted Hours";
            nextLine[97] = "Actual Hours Paid";
            nextLine[98] = "Employee Location Identifier";
            nextLine[99] = "Service Fraction";
            nextLine[100] = "Service Fraction Start Date";
            nextLine[101] = "Service Fraction End Date";
            nextLine[102] = "Defined Benefit Employer Rate";
            nextLine[103] = "Defined Benefit Employer Rate Start Date";
            nextLine[104] = "Defined Benefit Employer Rate End Date";
            nextLine[105] = "Defined Benefit Member Rate";
            nextLine[106] = "Defined Benefit Member Rate Start Date";
            nextLine[107] = "Defined Benefit Member Rate End Date";
            nextLine[108] = "Defined Benefit Annual Salary 1";
            nextLine[109] = "Defined Benefit Annual Salary 1 Start Date";
            nextLine[110] = "Defined Benefit Annual Salary 1 End Date";
            nextLine[111] = "Defined Benefit Annual Salary 2";
            nextLine[112] = "Defined Benefit Annual Salary 2 Start Date";
            nextLine[113] = "Defined Benefit Annual Salary 2 End Date";
            nextLine[114] = "Defined Benefit Annual Salary 3";
            nextLine[115] = "Defined Benefit Annual Salary 3 Start Date";
            nextLine[116] = "Defined Benefit Annual Salary 3 End Date";
            nextLine[117] = "Defined Benefit Annual Salary 4";
            nextLine[118] = "Defined Benefit Annual Salary 4 Start Date";
            nextLine[119] = "Defined Benefit Annual Salary 4 End Date";
            nextLine[120] = "Defined Benefit Annual Salary 5";
            nextLine[121] = "Defined Benefit Annual Salary 5 Start Date";
            nextLine[122] = "Defined Benefit Annual Salary 5 End Date";
            nextLine[123] = "Leave Without Pay Code";
            nextLine[124] = "Leave Without Pay Code Start Date";
            nextLine[125] = "Leave Without Pay Code End Date";
            nextLine[126] = "Annual Salary for Insurance Effective Date";
            nextLine[127] = "Annual Salary for Benefits Effective Date";
            nextLine[128] = "Employee Status Effective Date";
            nextLine[129] = "Employee Benefit Category Effective Date";
            nextLine[130] = "Employee Location Identifier";
            nextLine[131] = "Employee Location Identifier Start Date";
            nextLine[132] = "Employee Location Identifier End Date";
            w.writeNext(nextLine);

            // Columns 67 to 132 are registration and defined-benefit data that this file never
            // fills. They are cleared once here, and no data row writes them.
            for (int i = 67; i < 133; i++) {
                nextLine[i] = null;
            }

            // Sequential ID for column 0. It counts every non-null record, including ones that
            // fail, so a failure leaves a gap: with three records and a failing second one, rows 1
            // and 3 are written.
            int recordCount = 0;

            // The inner finally closes the writer before the outer catch deletes the file on
            // failure.
            try {
                Exception firste = null;

                // Per-payee sum of eight contribution amounts, computed in a full first pass so
                // every row for a payee can show the same total. A null payee identifier is a
                // valid HashMap key and gets its own total.
                HashMap<String, Double> payeeTotals = new HashMap<String, Double>();

                // All counterparty transactions for this super contribution come from one API
                // call. Both passes iterate the same list.
                ZalrotroTrnXBRL transactionsXBRL = zalrotroAPI.getCounterpartySuperContributionTransactionList(superContributionIdentifier);


                if (transactionsXBRL != null) {
                    ArrayList<Transaction> transactions = transactionsXBRL.getTransactionArrayList();
                    if (transactions != null && !transactions.isEmpty()) {

                        // First pass. addDouble ignores null amounts and the running total stays
                        // null until a non-null amount appears. Example: member rows of SG 100.00
                        // plus salary sacrifice 20.00, and SG 50.50, for one payee give 170.50.
                        for (Transaction sct : transactions) {
                            CounterpartySuperContribution csc = sct.getCounterpartySuperContribution();
                            if (csc == null) {
                                continue;
                            }
                            String scpeei = csc.getSuperContributionPayeeIdentifier();
                            Double total = payeeTotals.get(scpeei);
                            total = addDouble(total, csc.getSuperannuationGuaranteeAmountAsDouble());
                            total = addDouble(total, csc.getSalarySacrificedAmountAsDouble());
                            total = addDouble(total, csc.getAwardOrProductivityAmountAsDouble());
                            total = addDouble(total, csc.getEmployerVoluntaryAmountAsDouble());
                            total = addDouble(total, csc.getChildContributionsAmountAsDouble());
                            total = addDouble(total, csc.getOtherThirdPartyContributionsAmountAsDouble());
                            total = addDouble(total, csc.getPersonalContributionsAmountAsDouble());
                            total = addDouble(total, csc.getSpouseContributionsAmountAsDouble());
                            payeeTotals.put(scpeei, total);
                        }

                        // Second pass writes one row per record. Each row is in its own try, so a
                        // bad record is noted and the remaining records are still processed.
                        for (Transaction sct : transactions) {
                            CounterpartySuperContribution csc = sct.getCounterpartySuperContribution();

                            try {
                                if (csc == null) {
                                    continue;
                                }
                                recordCount++;
                                String scpeei = csc.getSuperContributionPayeeIdentifier();
                                SuperContributionPayee scpee = null;
                                if (scpeei != null && !scpeei.isEmpty()) {
                                    // The payee is fetched with one API call per row, even when
                                    // several rows share the same payee.
                                    Transaction pt = zalrotroAPI.getSuperContributionPayeeTransaction(scpeei);
                                    if (pt != null) {
                                        scpee = pt.getSuperContributionPayee();
                                    }
                                }

                                // Every column 0 to 66 is reassigned on each row, in both branches
                                // of each null check, because the array is shared. A column left
                                // unassigned would repeat the previous row's value.
                                nextLine[0] = "" + recordCount;
                                nextLine[1] = validate(scp.getSuperContributionPayerABN(), 11, "SourceEntityID");
                                // Constant type string for the source entity ID, which is the
                                // payer ABN from column 1.
                                nextLine[2] = "urn:oasis:tc:ebcore:partyid-type:ABN:0151";
                                nextLine[3] = null;
                                nextLine[4] = "false";
                                nextLine[5] = validate(scs.getSenderAustralianBusinessNumber(), 11, "ABN");
                                nextLine[6] = validate(scs.getSuperContributionSenderOrganisationName(), 200, "Organisational Name Text");
                                TFND0004PersonNameDetailsCurrent name = scs.getSenderPersonNameDetails();
                                // Limits passed to validate: a positive limit rejects longer
                                // values, and -1 skips the length check but still turns null into
                                // an empty string.
                                nextLine[7] = validate(name.getFamilyNameT(), 40, "Family Name");
                                nextLine[8] = validate(name.getGivenNameT(), 40, "Given Name");
                                nextLine[9] = validate(name.getOtherGivenNameT(), 40, "Other Given Name");
                                nextLine[10] = validate(scs.getSenderEmailAddress(), 250, "E-mail Address Text");
                                nextLine[11] = validate(scs.getSenderTelephoneNumber(), 16, "Telephone Minimal Number");
                                nextLine[12] = validate(scp.getSuperContributionPayerABN(), 11, "ABN");
                                nextLine[13] = validate(scp.getSuperContributionPayerOrganisationName(), -1, "Organisational Name Text");
                                BankAccount b = scp.getSuperContributionPayerBankAccount();
                                nextLine[14] = validate(b.getBSBNumber(), 6, "BSB Number");
                                nextLine[15] = validate(b.getBankAccountNumber(), 9, "Account Number");
                                nextLine[16] = validate(b.getBankAccountName(), -1, "Account Name Text");
                                nextLine[17] = validate(scpee.getSuperContributionPayeeABN(), 11, "ABN");
                                nextLine[18] = validate(scpee.getSuperContributionPayeeUSI(), -1, "USI");
                                nextLine[19] = validate(scpee.getSuperContributionPayeeOrganisationName(), 200, "Organisational Name Text");
                                nextLine[20] = validate(scpee.getSuperContributionPayeeESA(), -1, "TargetElectronicServiceAddress");
                                // With no payee payment instruction, the method, reference, biller
                                // and bank columns are blanked; the date and amount columns are
                                // set after either branch.
                                PaymentInstruction pi = scpee.getSuperContributionPayeePaymentInstruction();
                                if (pi == null) {
                                    nextLine[21] = null;
                                    nextLine[23] = null;
                                    nextLine[24] = null;
                                    nextLine[26] = null;
                                    nextLine[27] = null;
                                    nextLine[28] = null;
                                } else {

                                    nextLine[21] = validate(pi.getPaymentMethod(), -1, "Payment Method Code");
                                    nextLine[23] = validate(pi.getPaymentReferenceBPayCustomerReferenceNumber(), -1, "Payment/Customer Reference Number");
                                    nextLine[24] = validate(pi.getBPayBillerCode(), -1, "Bpay Biller Code");
                                    nextLine[26] = validate(pi.getBSBNumber(), -1, "BSB Number");
                                    nextLine[27] = validate(pi.getBankAccountNumber(), -1, "Account Number");
                                    nextLine[28] = validate(pi.getBankAccountName(), -1, "Account Name Text");

                                }

                                nextLine[22] = validate(scpee.getSuperContributionPaymentDate(), -1, "Transaction Date");
                                // The amount is the payee total from the first pass, not this
                                // member's own contribution, so every row for that payee carries
                                // the same figure, such as "170.50".
                                Double payeeTotal = payeeTotals.get(scpeei);
                                nextLine[25] = validate(payeeTotal == null ? null : amountFormat.format(payeeTotal), -1, "Payment Amount");  // not from String
                                nextLine[29] = validate(sce.getSuperContributionEmployerABN(), 11, "ABN");
                                // The payee employer identifier fills both the Location ID column
                                // and the fund-generated employer identifier column.
                                nextLine[30] = validate(scpee.getSuperContributionPayeeEmployerIdentifier(), 20, "Location ID");
                                nextLine[31] = validate(sce.getSuperContributionEmployerOrganisationName(), 200, "Organisational Name Text");
                                nextLine[32] = validate(scpee.getSuperContributionPayeeEmployerIdentifier(), 20, "Superannuation Fund Generated Employer Identifier");
                                SuperContributionMemberDetails md = csc.getSuperContributionMemberDetails();
                                nextLine[33] = validate(md.getSuperContributionMemberTFN(), 9, "TFN");
                                // Title and suffix are always left blank.
                                nextLine[34] = null;
                                nextLine[35] = null;
                                TFND0004PersonNameDetailsCurrent mn = md.getSuperContributionMemberNameDetails();
                                // A member with no name fails the row. When the counterparty can
                                // be found, its legal name is appended to the message so the user
                                // can find the employee.
                                if (mn == null) {
                                    nextLine[36] = null;
                                    nextLine[37] = null;
                                    nextLine[38] = null;
                                    Counterparty c = zalrotroAPI.getCounterpartyForCounterpartySuperContribution(sc.getSuperContributionIdentifier(), csc.getCounterpartySuperContributionIdentifier());
                                    if (c != null) {
                                        throw new Exception("Error, no employee name is set " + c.getCounterpartyLegalName());
                                    } else {
                                        throw new Exception("Error, no employee name is set");
                                    }
                                } else {
                                    nextLine[36] = validate(mn.getFamilyNameT(), 40, "Family Name");
                                    nextLine[37] = validate(mn.getGivenNameT(), 40, "Given Name");
                                    nextLine[38] = validate(mn.getOtherGivenNameT(), 40, "Other Given Name");
                                }
                                nextLine[39] = validate(md.getSuperContributionMemberSexCode(), 1, "Sex Code");
                                nextLine[40] = validate(md.getSuperContributionMemberDOB(), -1, "Birth Date");
                                // Address usage code is always "RES". It passes validate because
                                // it is exactly three characters.
                                nextLine[41] = validate("RES", 3, "Address Usage Code");
                                TFND0004AddressDetailsBusiness addr = md.getSuperContributionMemberAddress();
                                if (addr == null) {
                                    nextLine[42] = null;
                                    nextLine[43] = null;
                                    nextLine[44] = null;
                                    nextLine[45] = null;
                                    nextLine[46] = null;
                                    nextLine[47] = null;
                                    nextLine[48] = null;
                                    nextLine[49] = null;
                                    Counterparty c = zalrotroAPI.getCounterpartyForCounterpartySuperContribution(sc.getSuperContributionIdentifier(), csc.getCounterpartySuperContributionIdentifier());
                                    if (c != null) {
                                        throw new Exception("Error, no address specified for member. Enter a TFN declaration, delete this super contribution and then regenerate it. " + c.getCounterpartyLegalName());
                                    } else {
                                        throw new Exception("Error, no address specified for member. Enter a TFN declaration, delete this super contribution and then regenerate it. ");
                                    }
                                } else {
                                    nextLine[42] = validate(addr.getLine1T(), -1, "Address Details Line 1 Text");
                                    nextLine[43] = validate(addr.getLine2T(), -1, "Address Details Line 2 Text");
                                    nextLine[44] = null;
                                    nextLine[45] = null;
                                    nextLine[46] = validate(addr.getLocalityNameT(), -1, "Locality Name Text");
                                    nextLine[47] = validate(addr.getPostcodeT(), -1, "Postcode Text");
                                    nextLine[48] = validate(addr.getStateOrTerritoryC(), -1, "State or Territory Code");
                                    nextLine[49] = validate(addr.getCountryC(), -1, "Country Code");
                                }
                                nextLine[50] = validate(md.getSuperContributionMemberEmail(), -1, "E-mail Address Text");
                                nextLine[51] = validate(md.getSuperContributionMemberTelephoneLandline(), -1, "Telephone Minimal Number Landline");
                                nextLine[52] = validate(md.getSuperContributionMemberTelephoneMobile(), -1, "Telephone Miminal Number Mobile");
                                nextLine[53] = validate(md.getSuperContributionMemberIdentifier(), -1, "Member Client Identifier");
                                nextLine[54] = validate(md.getSuperContributionMemberPayrollNumber(), -1, "Payroll Number Identifier");
                                nextLine[55] = validate(md.getSuperContributionMemberEmploymentEndDate(), -1, "Employment End Date");
                                nextLine[56] = validate(md.getSuperContributionMemberEmploymentEndReason(), -1, "Employment End Reason Text");
                                SuperContributionMemberContribution mc = csc.getSuperContributionMemberContribution();

                                nextLine[57] = validate(mc.getPayPeriodStartDate(), -1, "Pay Period Start Date");
                                nextLine[58] = validate(mc.getPayPeriodEndDate(), -1, "Pay Period End Date");

                                // Member amounts are written as their stored strings, unlike
                                // column 25, which is formatted from a double.
                                nextLine[59] = validate(mc.getSuperannuationGuaranteeAmount(), -1, "Superannuation Guarantee Amount");
                                nextLine[60] = validate(mc.getAwardOrProductivityAmount(), -1, "Award or Productivity Amount");
                                nextLine[61] = validate(mc.getPersonalContributionsAmount(), -1, "Personal Contributions Amount");
                                nextLine[62] = validate(mc.getSalarySacrificedAmount(), -1, "Salary Sacrificed Amount");
                                nextLine[63] = validate(mc.getEmployerVoluntaryAmount(), -1, "Voluntary Amount");
                                nextLine[64] = validate(mc.getSpouseContributionsAmount(), -1, "Spouse Contributions Amount");
                                nextLine[65] = validate(mc.getChildContributionsAmount(), -1, "Child Contributions Amount");
                                nextLine[66] = validate(mc.getOtherThirdPartyContributionsAmount(), -1, "Other Third Party Contributions Amount");
                                // The error message is cleared only after the row is written, so a
                                // record that succeeds clears any message from an earlier run.
                                w.writeNext(nextLine);
                                csc.setErrorMessage(null);
                            } catch (Exception e) {
                                handleError(e);
                                csc.setErrorMessage(e.getMessage());
                                if (firste == null) {
                                    firste = e;
                                }
                            }
                        }


                    }
                }

                // After any row failed, the super contribution is saved back through the API and
                // the first failure is rethrown. That sends control to the outer catch, which
                // deletes the file.
                if (firste != null) {
                    zalrotroAPI.saveSuperContribution(zalrotroTrnXBRL);
                    throw firste;
                }
            } finally {
                // Flush and close happen whether or not the rows succeeded, so the file is closed
                // before any deletion.
                if (w != null) {
                    w.flush();
                    w.close();
                }
            }


        } catch (Exception e) {
            handleError(e);
            // Deletion runs only when the file was obtained. A failure to delete is reported
            // without hiding the original exception.
            try {
                if (file != null) {
                    Files.delete(file.toPath());
                }
            } catch (Exception ee) {
                handleError(e);
            }
            // Rethrown so the caller in saveSAFFFile reports the error and skips its "Saved"
            // message.
            throw e;

        }

    }

    /**
     * Lodge action. A document that is not yet "lodge_complete" is first rebuilt with that status
     * and saved. Then, on the UI thread, the form is redisplayed, which makes it read-only, and
     * the CSV is written. An already lodged document skips the save and only redisplays and writes
     * the file.
     */
    @FXML
    protected void saveSAFFFile() {
        try {
            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();

            // The status comes from the form's combo, not from zalrotroTrnXBRL, so a status
            // changed in the form but not yet saved decides whether a save happens.
            String status = superContributionStatus.getZalrotroElementValue();

            ZalrotroTrnXBRL gx = null;

            // The build happens here because it reads the form and must run on the UI thread. It
            // stays null when the document is already lodged.
            if (status == null || !status.equals("lodge_complete")) {
                gx = buildSuperContribution("lodge_complete");
            }

            // Copy into a variable that is never reassigned, because the lambda cannot capture gx,
            // which is assigned twice.
            ZalrotroTrnXBRL fgx = gx;

            Thread t =new Thread(() -> {
                try {
                    if (status == null || !status.equals("lodge_complete")) {
                        zalrotroTrnXBRL = zalrotroAPI.saveSuperContribution(fgx);
                    }
                    // The CSV step reads zalrotroTrnXBRL, which the background save has just
                    // replaced, so it runs after the save and after the redisplay.
                    Platform.runLater(() -> {
                        try {
                            displayZalrotroTrnXBRL();
                            // Runs on the UI thread, so the per-row API calls inside it also run
                            // on the UI thread.
                            saveSAFFFilePart2();
                            handleSuccess("Saved");
                        } catch (Exception e2) {
                            handleError(e2);
                        }
                    });
                } catch (Exception e1) {
                    handleError(e1);
                }

            });
            t.start();
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Checks length only when length is positive and the value is non-null, then maps null to "".
     * Example: a 12-character ABN with limit 11 throws "Error, ABN is too long, max length = 11,
     * value length = 12".
     */
    private String validate(String value, int length, String desc) throws Exception {
        int vallen = 0;
        if (length > 0 && value != null) {
            vallen = value.length();
            if (vallen > length) {
                throw new Exception("Error, " + desc + " is too long, max length = " + length + ", value length = " + vallen);
            }
        }
        // A missing value becomes an empty string, so a null never reaches the CSV row from here.
        if (value == null) {
            value = "";
        }
        return value;
    }

    /**
     * Null-tolerant addition: null plus x gives x, and null plus null stays null. That lets a
     * payee with no amounts keep a null total, which becomes an empty Payment Amount.
     */
    private Double addDouble(Double d1, Double d2) {
        if (d1 == null) {
            return d2;
        }
        if (d2 == null) {
            return d1;
        }
        return d1 + d2;
    }

    /**
     * Reverses a lodge by saving the form with status "created". The redisplay that follows makes
     * the form editable again and disables unlodge.
     */
    @FXML
    protected void unlodge() {
        handleUpdate("Saving...");
        try {
            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();

            // Rebuilt from the read-only form, so the saved document keeps the lodged values and
            // only its status changes.
            ZalrotroTrnXBRL gx = buildSuperContribution("created");

            Thread t = new Thread(() -> {
                try {
                    this.zalrotroTrnXBRL = zalrotroAPI.saveSuperContribution(gx);
                    // Redisplay runs after the field holds the saved document, so the button
                    // states follow the status the API returned.
                    Platform.runLater(() -> {
                        try {
                            displayZalrotroTrnXBRL();
                            handleSuccess("Saved");
                        } catch (Exception e2) {
                            handleError(e2);
                        }
                    });
                } catch (Exception e1) {
                    handleError(e1);
                }

            });
            t.start();
        } catch (Exception e) {
            handleError(e);
        }

    }


}
