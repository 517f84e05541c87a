/*
 * Drives the JavaFX form on which a business prepares, checks, signs and submits a tax-service
 * request. displayPageE loads any saved request into the form pane through updateReportE, starts a
 * background fetch of the terms of engagement, and then runs doValidations. doValidations checks
 * identity, contact details, investments, ABN and entity type, turnover, TFN, business
 * description, payroll finalisation and activity statements for the chosen year, and records any
 * blocking failure in showStopper. save stores the form with status "created".
 * acceptDeclarationAndSubmit reruns the checks, stores the attached files, timestamps, digests and
 * signs the request, saves it as "open", sends the certificate document and opens the message
 * list.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.ASLStatement;
import au.com.zalrotro.trn.ActivityStatementList;
import au.com.zalrotro.trn.ActivityStatementListResponse;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.ZalrotroResult;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.SignedFile;
import au.com.zalrotro.trn.TFND0004ElectronicContact;
import au.com.zalrotro.trn.TaxService;
import au.com.zalrotro.trn.TaxSignedInfo;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;
import au.com.zalrotro.widget.ZalrotroLabelBlankYesNoCombo;
import au.com.zalrotro.widget.ZalrotroLabelOnly;
import au.com.zalrotro.widget.ZalrotroLabelTFN;
import au.com.zalrotro.widget.ZalrotroLabelTextAreaVertical;
import au.com.zalrotro.widget.ZalrotroPane;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.codec.binary.Base64;
import org.w3c.dom.Document;

/**
 * Extends ZalrotroFormController, from which it uses sceneController, params, getZalrotroPane and
 * the handleError, handleSuccess, handleUpdate and handleWarning reporters. Most methods report
 * failures through those reporters rather than throwing to the FXML caller.
 */
public class TaxationServicesController extends ZalrotroFormController {

    @FXML
    private Hyperlink usersName;
    @FXML
    private Hyperlink businessName;
    @FXML
    protected Hyperlink taxServiceMessageListLink;

    /**
     * The factory and builder are created once in the constructor and reused for every scratch DOM
     * in this class: loading a saved request, building the save document, filling attachment rows,
     * and signing or verifying.
     */
    private DocumentBuilderFactory docFactory;
    private DocumentBuilder docBuilder;

    /**
     * Set once in loadPage from the business file. When it is null, displayPageE shows a
     * placeholder name and doValidations stops at its first check.
     */
    protected Business business;

    @FXML
    protected Label signatureMessage;
    @FXML
    protected Label identityVerificationMessage;
    @FXML
    protected Label emailVerificationMessage;
    @FXML
    protected Label phoneVerificationMessage;
    @FXML
    protected Label abnValidMessage;
    @FXML
    protected Label entityTypeValidMessage;
    @FXML
    protected Label tfnValidMessage;
    @FXML
    protected Label businessDescriptionMessage;
    @FXML
    protected Label stpFinalisedMessage;
    @FXML
    protected Label basSubmittedMessage;
    @FXML
    protected Label transactionCountMessage;
    @FXML
    protected Label worksheetsCompleteMessage;
    @FXML
    protected ZalrotroLabelBlankNoYesCombo hasShares;
    @FXML
    protected ZalrotroLabelBlankNoYesCombo hasCrypto;
    @FXML
    protected ZalrotroLabelBlankNoYesCombo hasOtherInvestments;
    @FXML
    protected Label hasCryptoMessage;
    @FXML
    protected Label asicMessage;
    @FXML
    protected ZalrotroLabelTextAreaVertical signedMessageText;

    /**
     * Holds the third colon-separated field of the signed ABN string from the latest doValidations
     * run, or null if that run did not reach the ABN step. buildSaveZalrotroTrnXBRL copies it into
     * the saved tax service, so a save reflects whatever the last validation found.
     */
    protected String entityType;

    public TaxationServicesController() throws Exception {
        super();

        // Namespace awareness is set on the factory before the builder is made, because a builder
        // takes its settings from the factory when it is created. buildZalrotroXBRL later creates
        // prefixed elements in a namespace.
        docFactory = DocumentBuilderFactory.newInstance();
        docFactory.setNamespaceAware(true);
        docBuilder = docFactory.newDocumentBuilder();
    }

    @Override
    public void initialize() {
        super.initialize();

        // The year combo picks the date window for the payroll and activity-statement checks, so
        // any change to it reruns the full validation.
        taxServiceYear.setSingleComboChangeListener((observable, oldValue, newValue) -> doValidations());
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
    public void gotoTaxServiceList() {
        try {
            sceneController.displayPage("TaxationServicesList.fxml", null);
        } catch (Exception e) {
            handleError(e);
        }

    }

    /**
     * Fills in the header links, loads the saved request named by the page parameters, starts the
     * terms fetch and validates. The order matters: termsLoaded is reset before updateReportE,
     * which may set it back to true for a request already submitted, and loadTermsOfEngagement
     * then returns at once when it is true.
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

        // Clears the pane's form values only when a pane and its controller exist. updateReportE
        // clears again through clearZalrotroXBRL, which also empties the four attachment lists.
        ZalrotroController gc = null;
        ZalrotroPane gp = getZalrotroPane();
        if (gp != null) {
            gc = gp.getZalrotroController();
        }
        if (gc != null) {
            gc.clearZalrotroXBRL();
        }

        // A missing params map or a missing key leaves the identifier null, and updateReportE then
        // treats the page as a new, unsaved request.
        taxServiceIdentifier = null;
        if (params != null) {
            taxServiceIdentifier = params.get("taxServiceIdentifier");
        }

        termsLoaded = false;

        // Runs before the terms fetch and the validations, because it decides termsLoaded and
        // refills the ASIC list that the ASIC check counts.
        updateReportE();

        loadTermsOfEngagement();

        doValidations();
    }

    @FXML
    protected ZalrotroLabelBlankYesNoCombo agreeToElectronicSignatures;
    @FXML
    protected ZalrotroLabelBlankYesNoCombo declarationAllIncomeEntered;
    @FXML
    protected ZalrotroLabelBlankYesNoCombo declarationAllExpensesValid;
    @FXML
    protected ZalrotroLabelBlankYesNoCombo acceptTermsOfEngagement;
    @FXML
    protected ZalrotroLabelBlankYesNoCombo acceptTaxAgentAuthorisation;
    @FXML
    protected ZalrotroLabelTurnoverLevelCombo incomeExpenseLevel;
    @FXML
    protected Label incomeExpenseLevelMessage;
    @FXML
    protected Label declarationsMessage;
    @FXML
    protected Label termsMessage;

    /**
     * Rebuilds the form from the stored request. With no identifier it only clears the form and
     * marks the signature as not yet saved. With an identifier it loads the tax service into the
     * pane, refills the attachment rows, sets termsLoaded for submitted requests and checks the
     * stored signature. Each early failure first sets the signature label, so that label is not
     * left showing an earlier request's result.
     */
    protected void updateReportE() throws Exception {
        clearZalrotroXBRL();

        if (taxServiceIdentifier != null && !taxServiceIdentifier.isEmpty()) {

            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
            if (zalrotroAPI == null) {
                validateSignature(null);
                throw new Exception("Error, could not open business file");
            }
            // The API returns a container for the identifier, and the tax service with that same
            // identifier is then looked up inside it. A null result from that lookup ends the load
            // with an error.
            ZalrotroTrnXBRL zalrotroTrnXBRL = zalrotroAPI.getTaxService(taxServiceIdentifier);
            taxService = zalrotroTrnXBRL.getTaxService(taxServiceIdentifier);
            if (taxService == null) {
                validateSignature(null);
                throw new Exception("Error, unable to load tax service");
            }
            // The tax service is written into a new empty document and handed to the pane
            // controller, which fills the form widgets from that element tree.
            org.w3c.dom.Document doc = docBuilder.newDocument();
            taxService.appendToElement(doc);
            loadZalrotroXBRL(doc);

            // Each of the four loops below rebuilds one attachment list from the stored SignedFile
            // entries. The add methods skip null entries, entries with no original name, and names
            // already shown in that list.
            TaxSignedInfo tsi = taxService.getTaxSignedInfo();
            if (tsi != null) {
                for (int i = 0; i < tsi.getPriorTaxReturnFileCount(); i++) {
                    SignedFile sf = tsi.getPriorTaxReturnFile(i);
                    if (sf != null) {
                        addPriorTaxReturn(sf);
                    }
                }
            }
            tsi = taxService.getTaxSignedInfo();
            if (tsi != null) {
                for (int i = 0; i < tsi.getBankStatementFileCount(); i++) {
                    SignedFile sf = tsi.getBankStatementFile(i);
                    if (sf != null) {
                        addBankStatement(sf);
                    }
                }
            }
            tsi = taxService.getTaxSignedInfo();
            if (tsi != null) {
                for (int i = 0; i < tsi.getAsicFileCount(); i++) {
                    SignedFile sf = tsi.getAsicFile(i);
                    if (sf != null) {
                        addAsic(sf);
                    }
                }
            }
            tsi = taxService.getTaxSignedInfo();
            if (tsi != null) {
                for (int i = 0; i < tsi.getFoundingDocumentCount(); i++) {
                    SignedFile sf = tsi.getFoundingDocument(i);
                    if (sf != null) {
                        addFoundingDocument(sf);
                    }
                }
            }

            // Any status other than "created" means the request has already been submitted, so its
            // terms count as accepted and the background fetch is skipped. A null status leaves
            // termsLoaded false.
            String status = taxService.getTaxServiceStatus();
            if (status != null) {
                if (!status.equals("created")) {
                    termsLoaded = true;
                }
            }

            validateSignature(taxService);
        } else {
            validateSignature(null);
        }
    }

    /**
     * Set to true by any blocking check in doValidations and reset at the start of each run.
     * acceptDeclarationAndSubmit reads it right after calling doValidations to decide whether
     * submission may go ahead.
     */
    protected boolean showStopper = false;

    /**
     * Runs every check in turn, and each check sets its own label text and style class. A failing
     * check does not stop the later ones, so the user sees every problem at once; only a missing
     * business, master file or API throws and ends the run. Style classes are swapped with
     * removeAll before add, so a label moving from error to success does not keep the old class.
     */
    protected void doValidations() {
        handleUpdate("Validations are in progress. Please wait...");

        try {
            showStopper = false;

            if (business == null) {
                abnValidMessage.setText("Business is not loaded");
                throw new Exception("Error, unable to validate. Please complete the information on the My Business Details page and try again.");
            }

            BusinessMasterFile businessMasterFile = business.getBusinessMasterFile();
            if (businessMasterFile == null) {
                abnValidMessage.setText("Business is not loaded");
                throw new Exception("Error, unable to validate. Please complete the information on the My Business Details page and try again.");
            }

            boolean isSigned = false;
            // The refreshed certificate is preferred. If fetching it throws or returns null, the
            // saved certificate for the same public key is used instead.
            String pubcertstr = sceneController.getFASIdentityProfile().getPublicKey();
            X509Certificate x = null;
            try {
                x = sceneController.getUpdatedCertificate(pubcertstr);
            } catch (Exception e) {
                e.printStackTrace();
                // fall back to the saved certificate below
            }
            if (x == null) {
                x = sceneController.getSavedX509Certificate(pubcertstr);
            }

            // The signature check runs only when the certificate's common name is non-empty and
            // does not contain "verified" in any letter case. In every other case, and when the
            // check throws, isSigned stays false and the identity step blocks.
            String cn = sceneController.getX509CertificateCommonNameUnverified(x);
            if (cn != null && !cn.isEmpty() && !cn.toLowerCase().contains("verified")) {
                // verify
                try {
                    isSigned = sceneController.x509CertificateIsSignedBoolean(x);
                } catch (Exception e) {
                    isSigned = false;
                }
            }

            if (isSigned) {
                identityVerificationMessage.setText("Identity verified OK.");
                identityVerificationMessage.getStyleClass().removeAll("error");
                identityVerificationMessage.getStyleClass().add("success");
            } else {
                identityVerificationMessage.setText("ERROR, identity not verified. You must verify your identity to use our taxation services. Click on F -> MY FAS Identity -> Verify Identity");
                identityVerificationMessage.getStyleClass().removeAll("success");
                identityVerificationMessage.getStyleClass().add("error");
                showStopper = true;
            }

            TFND0004ElectronicContact ec = businessMasterFile.getBusinessElectronicContact();
            String email = null;
            if (ec != null) {
                email = ec.getElectronicMailAddressT();
            }
            if (email != null && !email.isEmpty()) {
                // A recorded email address only produces a warning asking the user to confirm it.
                // Only a missing address blocks.
                emailVerificationMessage.setText("Your business email address is " + email + ". Make sure this is correct.");
                emailVerificationMessage.getStyleClass().removeAll("error");
                emailVerificationMessage.getStyleClass().add("warning");
            } else {
                emailVerificationMessage.setText("ERROR, your email address is not recorded on the My Business Details page.");
                emailVerificationMessage.getStyleClass().removeAll("success");
                emailVerificationMessage.getStyleClass().add("error");
                showStopper = true;
            }

            String phone = null;
            if (ec != null) {
                phone = ec.getFullTelephoneNumber();
            }
            if (phone != null && !phone.isEmpty()) {
                phoneVerificationMessage.setText("Your business phone number is " + phone + ". Make sure this is correct.");
                phoneVerificationMessage.getStyleClass().removeAll("error");
                phoneVerificationMessage.getStyleClass().add("warning");
            } else {
                phoneVerificationMessage.setText("ERROR, your phone number is not recorded on the My Business Details page.");
                phoneVerificationMessage.getStyleClass().removeAll("success");
                phoneVerificationMessage.getStyleClass().add("error");
                showStopper = true;
            }

            // Each of the three investment answers can overwrite this message, so the label shows
            // the last failing question. For example, shares "false", crypto blank and other
            // "true" give the investments-agreement message, and showStopper is set. Any blank
            // answer or any "true" answer blocks.
            String investmentsMessage = null;

            String hasShares = this.hasShares.getZalrotroElementValue();
            if (hasShares != null && !hasShares.isEmpty()) {
                if (hasShares.equals("true")) {
                    investmentsMessage = "ERROR, since you've got crypto investments we are not going to do your tax under this agreement.";
                    showStopper = true;
                }
            } else {
                investmentsMessage = "ERROR, you need to answer all the questions about investments";
                showStopper = true;
            }

            String hasCrypto = this.hasCrypto.getZalrotroElementValue();
            if (hasCrypto != null && !hasCrypto.isEmpty()) {
                if (hasCrypto != null && hasCrypto.equals("true")) {
                    investmentsMessage = "ERROR, since you've got crypto investments we are not going to do your tax under this agreement.";
                    showStopper = true;
                }
            } else {
                investmentsMessage = "ERROR, you need to answer all the questions about investments";
                showStopper = true;
            }

            String hasOtherInvestments = this.hasOtherInvestments.getZalrotroElementValue();
            if (hasOtherInvestments != null && !hasOtherInvestments.isEmpty()) {
                if (hasOtherInvestments.equals("true")) {
                    investmentsMessage = "ERROR, since you've got investments we are not going to do your tax under this agreement.";
                    showStopper = true;
                }
            } else {
                investmentsMessage = "ERROR, you need to answer all the questions about investments";
                showStopper = true;
            }

            // Setting managed and visible to false together removes the label from layout, so it
            // takes no space when there is nothing to report.
            if (investmentsMessage == null) {
                hasCryptoMessage.setManaged(false);
                hasCryptoMessage.setVisible(false);
            } else {
                hasCryptoMessage.setText(investmentsMessage);
                hasCryptoMessage.setManaged(true);
                hasCryptoMessage.setVisible(true);
            }

            String abn = business.getBusinessABN();
            // A usable signed ABN string splits on ':' into exactly 13 fields. If the first string
            // splits into any other count it is requested once more. A null first result skips
            // that retry and falls to the "unable to validate" branch.
            String signedABNFull = sceneController.getSignedVerifiedABNString(abn);
            entityType = null;
            String[] parts = null;
            if (signedABNFull != null) {
                parts = signedABNFull.split(":");
            }
            if (parts != null && parts.length != 13) {
                signedABNFull = sceneController.getSignedVerifiedABNStringRerequest(abn);
                parts = signedABNFull.split(":");
            }
            // Field 0 must equal the ABN entered in the business record, and field 2 is the entity
            // type code, stored in entityType for the ASIC check and for saving.
            if (parts != null && parts.length == 13) {
                if (abn != null && !abn.isEmpty()) {
                    if (abn.equals(parts[0])) {
                        abnValidMessage.setText("ABN is valid. OK.");
                        abnValidMessage.getStyleClass().removeAll("error");
                        abnValidMessage.getStyleClass().add("success");
                    } else {
                        abnValidMessage.setText("ERROR, ABN is not valid.");
                        abnValidMessage.getStyleClass().removeAll("success");
                        abnValidMessage.getStyleClass().add("error");
                        showStopper = true;
                    }
                } else {
                    abnValidMessage.setText("ERROR, ABN is not entered.");
                    abnValidMessage.getStyleClass().removeAll("success");
                    abnValidMessage.getStyleClass().add("error");
                }

                entityType = parts[2];
                // Only the codes IND, PRV and PTR are accepted. Each trust code, SUP and any other
                // code sets an error and blocks, and an unknown code is repeated in the message.
                if (entityType.equals("IND")) {
                    entityTypeValidMessage.setText("Entity type: Individual/Sole trader. OK.");
                    entityTypeValidMessage.getStyleClass().removeAll("error");
                    entityTypeValidMessage.getStyleClass().add("success");
                } else if (entityType.equals("PRV")) {
                    entityTypeValidMessage.setText("Entity type: Private company. OK.");
                    entityTypeValidMessage.getStyleClass().removeAll("error");
                    entityTypeValidMessage.getStyleClass().add("success");
                } else if (entityType.equals("PTR")) {
                    entityTypeValidMessage.setText("Entity type: Partnership. OK.");
                    entityTypeValidMessage.getStyleClass().removeAll("error");
                    entityTypeValidMessage.getStyleClass().add("success");
                } else if (entityType.equals("TRT")) {
                    entityTypeValidMessage.setText("Entity type: Trust. ERROR, sorry we are not doing tax returns for trusts.");
                    entityTypeValidMessage.getStyleClass().removeAll("success");
                    entityTypeValidMessage.getStyleClass().add("error");
                    showStopper = true;
                } else if (entityType.equals("DTT")) {
                    entityTypeValidMessage.setText("Entity type: Discretionary trust. ERROR, sorry we are not doing tax returns for trusts.");
                    entityTypeValidMessage.getStyleClass().removeAll("success");
                    entityTypeValidMessage.getStyleClass().add("error");
                    showStopper = true;
                } else if (entityType.equals("DIT")) {
                    entityTypeValidMessage.setText("Entity type: Discretionary investment trust. ERROR, sorry we are not doing tax returns for trusts.");
                    entityTypeValidMessage.getStyleClass().removeAll("success");
                    entityTypeValidMessage.getStyleClass().add("error");
                    showStopper = true;
                } else if (entityType.equals("FUT")) {
                    entityTypeValidMessage.setText("Entity type: Fixed unit trust. ERROR, sorry we are not doing tax returns for trusts.");
                    entityTypeValidMessage.getStyleClass().removeAll("success");
                    entityTypeValidMessage.getStyleClass().add("error");
                    showStopper = true;
                } else if (entityType.equals("FXT")) {
                    entityTypeValidMessage.setText("Entity type: Fixed trust. ERROR, sorry we are not doing tax returns for trusts.");
                    entityTypeValidMessage.getStyleClass().removeAll("success");
                    entityTypeValidMessage.getStyleClass().add("error");
                    showStopper = true;
                } else if (entityType.equals("SUP")) {
                    entityTypeValidMessage.setText("Entity type: Super fund. ERROR, sorry we are not doing tax returns for super funds.");
                    entityTypeValidMessage.getStyleClass().removeAll("success");
                    entityTypeValidMessage.getStyleClass().add("error");
                    showStopper = true;
                } else {
                    entityTypeValidMessage.setText("Entity type: " + entityType + ". ERROR, sorry we are not doing tax returns for " + entityType + ".");
                    entityTypeValidMessage.getStyleClass().removeAll("success");
                    entityTypeValidMessage.getStyleClass().add("error");
                    showStopper = true;
                }
            } else {
                abnValidMessage.setText("ERROR, unable to validate ABN.");
                abnValidMessage.getStyleClass().removeAll("success");
                abnValidMessage.getStyleClass().add("error");
                showStopper = true;
            }

            // The "over200" turnover level only warns, because the request can still go through
            // for a quote. Any other selected level is OK, and a blank selection blocks.
            String turnoverlevel = this.incomeExpenseLevel.getZalrotroElementValue();
            if (turnoverlevel != null && !turnoverlevel.isEmpty()) {
                if (turnoverlevel.equals("over200")) {
                    incomeExpenseLevelMessage.setText("Your turnover is above what is covers by the terms of engagement. You can send it through anyway for a quote.");
                    incomeExpenseLevelMessage.getStyleClass().removeAll("success");
                    incomeExpenseLevelMessage.getStyleClass().removeAll("error");
                    incomeExpenseLevelMessage.getStyleClass().add("warning");
                } else {
                    incomeExpenseLevelMessage.setText("OK.");
                    incomeExpenseLevelMessage.getStyleClass().removeAll("warning");
                    incomeExpenseLevelMessage.getStyleClass().removeAll("error");
                    incomeExpenseLevelMessage.getStyleClass().add("success");
                }
            } else {
                incomeExpenseLevelMessage.setText("You need to select a turnover level");
                incomeExpenseLevelMessage.getStyleClass().removeAll("success");
                incomeExpenseLevelMessage.getStyleClass().removeAll("warning");
                incomeExpenseLevelMessage.getStyleClass().add("error");
                showStopper = true;
            }

            // A private company (entityType "PRV") needs at least one row in the ASIC list,
            // whether refilled by updateReportE or added by addAsic. Since entityType comes from
            // the ABN step, this check only applies when that step parsed a 13-field string.
            if (asicVBox.getChildren().isEmpty() && "PRV".equals(entityType)) {
                asicMessage.setText("The latest ASIC annual review document is required");
                asicMessage.setManaged(true);
                asicMessage.setVisible(true);
                showStopper = true;
            } else {
                asicMessage.setManaged(false);
                asicMessage.setVisible(false);
            }

            // A non-empty TFN must pass ZalrotroLabelTFN.checkTFN. An empty TFN blocks with a
            // pointer to the business details page.
            String tfn = businessMasterFile.getBusinessTFN();
            if (tfn != null && !tfn.isEmpty()) {
                if (ZalrotroLabelTFN.checkTFN(tfn)) {
                    tfnValidMessage.setText("TFN OK.");
                    tfnValidMessage.getStyleClass().removeAll("error");
                    tfnValidMessage.getStyleClass().add("success");
                } else {
                    tfnValidMessage.setText("ERROR, TFN invalid.");
                    tfnValidMessage.getStyleClass().removeAll("success");
                    tfnValidMessage.getStyleClass().add("error");
                    showStopper = true;
                }
            } else {
                tfnValidMessage.setText("ERROR, TFN not entered. Enter on the My Business Details page.");
                tfnValidMessage.getStyleClass().removeAll("success");
                tfnValidMessage.getStyleClass().add("error");
                showStopper = true;
            }

            String businessDescription = businessMasterFile.getBusinessDescription();
            String businessActivityDescription = businessMasterFile.getBusinessActivityDescription();
            String businessActivityCode = businessMasterFile.getBusinessActivityCode();

            // Either the business description or the activity description must be non-empty, and
            // the activity code is always required as well.
            if (((businessDescription != null && !businessDescription.isEmpty()) || (businessActivityDescription != null && !businessActivityDescription.isEmpty()))
                    && (businessActivityCode != null && !businessActivityCode.isEmpty())) {
                businessDescriptionMessage.setText("Business description OK.");
                businessDescriptionMessage.getStyleClass().removeAll("error");
                businessDescriptionMessage.getStyleClass().add("success");
            } else {
                businessDescriptionMessage.setText("ERROR, enter your business description activity and activity code on the My Business Details page.");
                businessDescriptionMessage.getStyleClass().removeAll("success");
                businessDescriptionMessage.getStyleClass().add("error");
                showStopper = true;
            }

            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
            if (zalrotroAPI == null) {
                throw new Exception("Error, unable to open business file");
            }
            // Computes the most recently completed financial year, ending 30 June. Run in March of
            // year Y, the end date 30 June Y is not yet passed, so it becomes 30 June Y−1 and the
            // start 1 July Y−2. Run in August of Y, the end stays 30 June Y and the start is 1
            // July Y−1.
            LocalDate now = LocalDate.now();
            LocalDate endOfYear = now.withMonth(6).withDayOfMonth(30);
            if (!now.isAfter(endOfYear)) {
                endOfYear = endOfYear.minusYears(1);
            }

            LocalDate startOfYear = endOfYear.minusYears(1).plusDays(1);

            // Each of the three year values in the combo replaces the window with its fixed
            // July-to-June range. A blank combo is filled in from the default end year only when
            // that year is one of the three listed; otherwise it stays blank and the default
            // window applies.
            String year = taxServiceYear.getZalrotroElementValue();
            if (year != null && year.equals("2022")) {
                startOfYear = LocalDate.parse("2021-07-01");
                endOfYear = LocalDate.parse("2022-06-30");
            } else if (year != null && year.equals("2023")) {
                startOfYear = LocalDate.parse("2022-07-01");
                endOfYear = LocalDate.parse("2023-06-30");
            } else if (year != null && year.equals("2024")) {
                startOfYear = LocalDate.parse("2023-07-01");
                endOfYear = LocalDate.parse("2024-06-30");
            } else if (year == null || year.isEmpty()) {
                if (endOfYear.getYear() == 2022) {
                    taxServiceYear.setZalrotroElementValue("2022");
                } else if (endOfYear.getYear() == 2023) {
                    taxServiceYear.setZalrotroElementValue("2023");
                } else if (endOfYear.getYear() == 2024) {
                    taxServiceYear.setZalrotroElementValue("2024");
                }
            }

            // Checks payroll finalisation for the window. For every batch with a payment date in
            // the window, all its transactions are loaded, and posted pay slips record each
            // counterparty's latest pay date and whether a slip on that date is flagged final.
            // Slips with no counterparty still set hasemp but are otherwise ignored.
            boolean stpfinal = false;
            boolean stpunfinalised = false;
            boolean hasemp = false;
            String unfinalisedMessage = "";
            String prefix = "";

            ZalrotroTrnXBRL batchXBRL = zalrotroAPI.getZalrotroTrnXBRLBatchConst();
            if (batchXBRL != null) {
                ArrayList<Transaction> bts = batchXBRL.getTransactionArrayList();
                if (bts != null) {

                    HashMap<String, LocalDate> emeeMaxPay = new HashMap<>();
                    HashMap<String, Boolean> emeeMaxIsFinal = new HashMap<>();

                    for (Transaction t : bts) {
                        LocalDate payDay = t.getBatchPaymentDateAsDate();
                        if (payDay == null || payDay.isBefore(startOfYear) || payDay.isAfter(endOfYear)) {
                            continue;
                        }
                        String bi = t.getBatchIdentifier();

                        List<Transaction> batchTransactions = zalrotroAPI.getTransactionsByBatchConst(bi);

                        if (batchTransactions != null) {
                            for (Transaction bt : batchTransactions) {
                                String tt = bt.getTransactionType();
                                String ts = bt.getTransactionStatus();
                                if (tt != null && tt.equals("pay_slip") && ts != null && ts.equals("posted")) {

                                    hasemp = true;
                                    String ci = bt.getCounterpartyIdentifier();
                                    if (ci == null) {
                                        continue;
                                    }
                                    LocalDate maxDate = emeeMaxPay.get(ci);
                                    // Only a strictly later stored date skips this slip. An equal
                                    // date falls through, so any final slip on a counterparty's
                                    // latest pay date marks it final.
                                    if (maxDate != null && maxDate.isAfter(payDay)) {
                                        continue;
                                    }
                                    maxDate = payDay;
                                    emeeMaxPay.put(ci, maxDate);
                                    String isFinal = bt.getPayrollEventFinalI();
                                    if (isFinal != null && isFinal.equals("true")) {
                                        // The key joins the counterparty and the date. An earlier
                                        // final slip therefore stays keyed to its own date and
                                        // does not count once a later pay date is recorded.
                                        emeeMaxIsFinal.put(ci + "-" + maxDate.toString(), true);
                                    }
                                }
                            }
                        }
                    }

                    // A counterparty is unfinalised when no final flag exists for its latest date.
                    // For example, slips on dates A (final) and later B (not final) leave B as the
                    // latest with no key, so it is reported. Names are joined with ", ", and a
                    // counterparty with no counterparty transaction is flagged but not named.
                    for (String ci : emeeMaxPay.keySet()) {
                        LocalDate max = emeeMaxPay.get(ci);
                        if (max == null) {
                            continue;
                        }
                        Boolean isFinal = emeeMaxIsFinal.get(ci + "-" + max.toString());
                        if (isFinal == null || !isFinal) {
                            stpunfinalised = true;
                            Transaction ct = zalrotroAPI.getCounterpartyTransaction(ci);
                            if (ct != null) {
                                String name = ct.getCounterpartyAnyNameOrId();
                                unfinalisedMessage = unfinalisedMessage + prefix + "unfinalised pay slip for " + name;
                                prefix = ", ";
                            }
                        }
                    }
                }
            }
            // Unfinalised slips block. Slips that are all finalised succeed, and no slips at all
            // only warns, since a business may have no employees.
            if (hasemp && stpunfinalised) {
                stpFinalisedMessage.setText("ERROR, STP not finalised, " + unfinalisedMessage + ".");
                stpFinalisedMessage.getStyleClass().removeAll("success");
                stpFinalisedMessage.getStyleClass().removeAll("warning");
                stpFinalisedMessage.getStyleClass().add("error");
                showStopper = true;
            } else if (hasemp) {
                stpFinalisedMessage.setText("STP finalised OK.");
                stpFinalisedMessage.getStyleClass().removeAll("error");
                stpFinalisedMessage.getStyleClass().removeAll("warning");
                stpFinalisedMessage.getStyleClass().add("success");
            } else {
                stpFinalisedMessage.setText("No pay slips found. If you had salaries or wages then these need to be entered and finalised. Otherwise OK");
                stpFinalisedMessage.getStyleClass().removeAll("success");
                stpFinalisedMessage.getStyleClass().removeAll("error");
                stpFinalisedMessage.getStyleClass().add("warning");
            }

            // Considers only activity statements whose end date falls inside the window. Any such
            // statement with status code "DSP" marks an unlodged statement and blocks; none in the
            // window only warns.
            boolean unlodgedBAS = false;
            boolean hasbas = false;
            ZalrotroTrnXBRL asXBRL = zalrotroAPI.getZalrotroTrnXBRLActivityStatementList();
            if (asXBRL != null) {
                ActivityStatementList activityStatementList = asXBRL.getActivityStatementList();
                if (activityStatementList != null) {
                    ActivityStatementListResponse activityStatementListResponse = activityStatementList.getActivityStatementListResponse();
                    if (activityStatementListResponse != null) {
                        ArrayList<ASLStatement> aslStatementArrayList = activityStatementListResponse.getASLStatementList();
                        if (activityStatementList != null) {
                            for (ASLStatement asls : aslStatementArrayList) {
                                LocalDate endDate = asls.getEndDateAsDate();
                                if (endDate == null || endDate.isBefore(startOfYear) || endDate.isAfter(endOfYear)) {
                                    continue;
                                }
                                hasbas = true;
                                String status = asls.getReport_ProcessStatus_Code();
                                if (status != null && status.equals("DSP")) {
                                    unlodgedBAS = true;
                                }
                            }
                        }
                    }
                }
            }
            if (unlodgedBAS) {
                basSubmittedMessage.setText("ERROR, unlodged Activity Statements detected. Please enter all transactions and lodge all BASs if they are lodged redo the AS list and download for the financial year.");
                basSubmittedMessage.getStyleClass().removeAll("success");
                basSubmittedMessage.getStyleClass().removeAll("warning");
                basSubmittedMessage.getStyleClass().add("error");
                showStopper = true;
            } else if (!hasbas) {
                basSubmittedMessage.setText("No Activity Statements found. This could be correct but make sure you have entered all transactions and lodged all your BASs");
                basSubmittedMessage.getStyleClass().removeAll("error");
                basSubmittedMessage.getStyleClass().removeAll("success");
                basSubmittedMessage.getStyleClass().add("warning");
            } else {
                basSubmittedMessage.setText("BASs lodged OK. Make sure you have entered all transactions and lodged all your BASs.");
                basSubmittedMessage.getStyleClass().removeAll("warning");
                basSubmittedMessage.getStyleClass().removeAll("error");
                basSubmittedMessage.getStyleClass().add("success");
            }

            // Terms count as loaded when the background fetch finished or the request was already
            // submitted. The fetch hides termsMessage when done but does not rerun validations, so
            // showStopper is only cleared on a later run.
            if (!termsLoaded) {
                showStopper = true;
                termsMessage.setText("Error, terms of engagement not loaded");
                termsMessage.setManaged(true);
                termsMessage.setVisible(true);
            } else {
                termsMessage.setManaged(false);
                termsMessage.setVisible(false);
            }

            String declarationMessage = null;

            // Each of the five declarations must be exactly "true". Blank or "false" blocks, and
            // every failure sets the same shared message, so one label covers all five.
            if (!"true".equals(agreeToElectronicSignatures.getZalrotroElementValue())) {
                declarationMessage = "Error, if you do not agree to all the declarations and terms we cannot do your tax.";
                showStopper = true;
            }

            if (!"true".equals(declarationAllIncomeEntered.getZalrotroElementValue())) {
                declarationMessage = "Error, if you do not agree to all the declarations and terms we cannot do your tax.";
                showStopper = true;
            }

            if (!"true".equals(declarationAllExpensesValid.getZalrotroElementValue())) {
                declarationMessage = "Error, if you do not agree to all the declarations and terms we cannot do your tax.";
                showStopper = true;
            }

            if (!"true".equals(acceptTermsOfEngagement.getZalrotroElementValue())) {
                declarationMessage = "Error, if you do not agree to all the declarations and terms we cannot do your tax.";
                showStopper = true;
            }

            if (!"true".equals(acceptTaxAgentAuthorisation.getZalrotroElementValue())) {
                declarationMessage = "Error, if you do not agree to all the declarations and terms we cannot do your tax.";
                showStopper = true;
            }

            if (declarationMessage == null) {
                declarationsMessage.setManaged(false);
                declarationsMessage.setVisible(false);
            } else {
                declarationsMessage.setText(declarationMessage);
                declarationsMessage.setManaged(true);
                declarationsMessage.setVisible(true);
            }

            // The summary is chosen only after all checks, so one failure anywhere gives the error
            // summary while the individual labels show which checks failed.
            if (showStopper) {
                handleError("Validation errors exist please review.");
            } else {
                handleSuccess("Validations complete OK");
            }
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * termsLoaded means the terms text is shown or was already accepted. loadingTerms guards
     * against starting a second fetch while one is running. Both are written from the fetch thread
     * as well as the FX thread.
     */
    protected boolean termsLoaded;
    protected boolean loadingTerms;
    @FXML
    protected ZalrotroLabelOnly termsOfEngagementLabel;

    /**
     * Returns at once if terms are loaded or loading, otherwise shows a loading text and fetches
     * the terms on a new thread. The thread reads a result document from the response, acts on its
     * code, then reads the "data.txt" part as the terms text. All widget updates from the thread
     * go through Platform.runLater, and errors are reported through handleError.
     */
    protected void loadTermsOfEngagement() {
        if (termsLoaded || loadingTerms) {
            return;
        }
        loadingTerms = true;
        termsLoaded = false;

        termsOfEngagementLabel.setZalrotroElementValue("Loading terms of engagement...");

        try {
            Thread thread = new Thread(() -> {
                try {
                    boolean success = false;
                    ZalrotroSBRResponse zalrotroSBRResponse = sceneController.requestTaxServiceTerms();
                    ZalrotroResult zalrotroResult = null;
                    try {
                        zalrotroSBRResponse.parseResponse();
                        zalrotroSBRResponse.resetPartIterator();
                        // Only the first part with a non-null href is read as the result document,
                        // and the loop breaks after it. With no such part the result stays null
                        // and the request fails.
                        while (zalrotroSBRResponse.hasNextPart()) {
                            String href = zalrotroSBRResponse.nextPartHref();
                            if (href == null) {
                                continue;
                            }
                            Document doc = zalrotroSBRResponse.getDocumentByHref(href);
                            zalrotroResult = new ZalrotroResult();
                            zalrotroResult.loadDocumentElement(doc, doc.getDocumentElement());
                            break;
                        }
                        String resultCode = null;
                        if (zalrotroResult != null) {
                            resultCode = zalrotroResult.getResultCode();
                        }

                        if (resultCode == null) {
                            throw new Exception("Error, unable to place order");
                        }
                        // "OK" goes on silently. The three warning codes queue a warning on the FX
                        // thread and still go on to read the terms. Both error codes and any
                        // unknown code throw, and the catch below reports it and clears
                        // loadingTerms.
                        if (!resultCode.equals("OK")) {
                            if (resultCode.equals("WARNVERSION")) {
                                Platform.runLater(() -> handleWarning("Warning: There is a new version of this software available please go to www.vendor-downloads.example to download the latest version."));
                            } else if (resultCode.equals("WARNLICENSE")) {
                                ZalrotroResult gr = zalrotroResult;
                                Platform.runLater(() -> handleWarning("Warning: " + gr.getResultDescription()));
                            } else if (resultCode.equals("WARNING")) {
                                ZalrotroResult gr = zalrotroResult;
                                Platform.runLater(() -> handleWarning("Warning: " + gr.getResultDescription()));
                            } else if (resultCode.equals("ERRORLICENSE")) {
                                throw new Exception("License error, " + zalrotroResult.getResultDescription());
                            } else if (resultCode.equals("ERRORVERSION")) {
                                throw new Exception("Error, the version of the software you are using is out of date. You need to upgrade first please go to www.vendor-downloads.example to download the latest version.");
                            } else if (resultCode.equals("ERROR")) {
                                throw new Exception("Error, error code " + resultCode + ", description " + zalrotroResult.getResultDescription());
                            } else {
                                throw new Exception("Error, error code " + resultCode + ", description " + zalrotroResult.getResultDescription());
                            }
                        }

                        // The part stream is closed with doClose in its own finally block, and the
                        // whole response is closed in the outer finally block, on both success and
                        // failure.
                        ZalrotroSBRResponse.NoCloseInputStream is = zalrotroSBRResponse.getInputStreamByHref("data.txt");
                        if (is != null) {
                            try {
                                ByteArrayOutputStream os = new ByteArrayOutputStream();
                                byte[] readbytes = new byte[1024];
                                int readlen = 0;
                                // Copies in 1024-byte chunks until read returns zero or end of
                                // stream. The bytes are then decoded with the platform's default
                                // charset.
                                while ((readlen = is.read(readbytes)) > 0) {
                                    os.write(readbytes, 0, readlen);
                                }
                                String termsString = new String(os.toByteArray());
                                success = true;
                                // Runs later on the FX thread, where the label and flags are set
                                // together. loadingTerms is cleared only on this success path or
                                // in the catch below.
                                Platform.runLater(() -> {
                                    termsLoaded = true;
                                    loadingTerms = false;
                                    termsOfEngagementLabel.setZalrotroElementValue(termsString);
                                    termsMessage.setManaged(false);
                                    termsMessage.setVisible(false);
                                });
                            } finally {
                                is.doClose();
                            }
                        }
                    } finally {
                        zalrotroSBRResponse.close();
                    }

                    // Reached with success false when the response has no "data.txt" part. The
                    // error is then reported without any exception.
                    if (!success) {
                        handleError("Error, unable to load terms of engagement");
                    }
                } catch (Exception e1) {
                    handleError(e1);
                    e1.printStackTrace();
                    loadingTerms = false;
                }
            });
            thread.start();
        } catch (Exception e) {
            handleError(e);
            e.printStackTrace();
            loadingTerms = false;
        }

    }

    /**
     * After the base class has stored the scene controller, it must be non-null, and the business
     * record is read once here for use by displayPageE and doValidations.
     */
    @Override
    public void loadPage(FAS3Desktop.SceneController sceneController, Map<String, String> params) throws Exception {
        super.loadPage(sceneController, params);
        if (this.sceneController == null) {
            throw new Exception("Scene controller is required");
        }
        ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();
        business = zalrotroAPI.getBusiness();
    }

    /**
     * Each of the four attachment lists holds SignedFileEditHBox rows. A row comes either from a
     * stored SignedFile or from a path chosen on disk, and duplicates are detected by original
     * name.
     */
    @FXML
    protected VBox priorTaxReturnVBox;

    @FXML
    protected VBox bankStatementVBox;

    @FXML
    protected VBox asicVBox;

    @FXML
    protected VBox foundingDocumentVBox;

    @FXML
    protected ZalrotroLabelTaxServiceYearCombo taxServiceYear;

    /**
     * Throws if the pane or its controller is missing; otherwise it clears the form values and all
     * four attachment lists, so rows from an earlier load or user edits do not carry into the next
     * load.
     */
    public void clearZalrotroXBRL() throws Exception {
        ZalrotroPane gp = getZalrotroPane();
        if (gp == null) {
            throw new Exception("Error, unable to clear xbrl document, pane not set");
        }
        ZalrotroController gc = gp.getZalrotroController();
        if (gc == null) {
            throw new Exception("Error, unable to clear xbrl document, controller not set");
        }
        gc.clearZalrotroXBRL();

        priorTaxReturnVBox.getChildren().clear();
        bankStatementVBox.getChildren().clear();
        asicVBox.getChildren().clear();
        foundingDocumentVBox.getChildren().clear();
    }

    /**
     * Hands the document's root element to the pane controller, which fills the form from it. It
     * throws if the pane or controller is missing.
     */
    public void loadZalrotroXBRL(org.w3c.dom.Document doc) throws Exception {
        ZalrotroPane gp = getZalrotroPane();
        if (gp == null) {
            throw new Exception("Error, unable to clear xbrl document, pane not set");
        }
        ZalrotroController gc = gp.getZalrotroController();
        if (gc == null) {
            throw new Exception("Error, unable to clear xbrl document, controller not set");
        }
        gc.loadZalrotroXBRL(doc, doc.getDocumentElement());
    }

    /**
     * Builds a new document whose root element holds a single business element, both in the same
     * namespace. The pane controller then writes the current form values under the business
     * element. The result is read back into objects by buildSaveZalrotroTrnXBRL.
     */
    public org.w3c.dom.Document buildZalrotroXBRL() throws Exception {

        ZalrotroPane gp = getZalrotroPane();
        if (gp == null) {
            throw new Exception("Error, unable to build xbrl document, pane not set");
        }
        ZalrotroController gc = gp.getZalrotroController();
        if (gc == null) {
            throw new Exception("Error, unable to build xbrl document, controller not set");
        }

        org.w3c.dom.Document resultDoc = docBuilder.newDocument();

        org.w3c.dom.Element xbrlEl = resultDoc.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
        resultDoc.appendChild(xbrlEl);

        org.w3c.dom.Element businessEl = resultDoc.createElementNS("http://www.zalrotro.com.au/", "gx:business");
        xbrlEl.appendChild(businessEl);

        gc.buildZalrotroXBRL(resultDoc, businessEl);

        return resultDoc;
    }

    /**
     * Turns the form into a ZalrotroTrnXBRL by parsing the built document. It makes sure the
     * business has a tax service at index 0, carries over the known identifier, calls
     * assignUUIDToTaxServiceIdentifier, and records the entity type from the last validation. With
     * no business element it returns the container unchanged.
     */
    protected ZalrotroTrnXBRL buildSaveZalrotroTrnXBRL() throws Exception {
        Document saveDoc = buildZalrotroXBRL();

        ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
        gx.loadDocumentElement(saveDoc, saveDoc.getDocumentElement());

        Business b = gx.getBusiness();
        if (b != null) {
            TaxService t = b.getTaxService(0);
            if (t == null) {
                t = b.addTaxService();
            }
            if (t != null) {
                if (taxServiceIdentifier != null && !taxServiceIdentifier.isEmpty()) {
                    t.setTaxServiceIdentifier(taxServiceIdentifier);
                }
                t.assignUUIDToTaxServiceIdentifier();
                t.setTaxServiceEntityType(entityType);
            }
        }
        return gx;
    }

    /**
     * Refuses to save once the stored status is anything other than "created"; a null status or a
     * request never loaded is allowed. The saved copy is always marked "created", and the
     * identifier returned by the API is kept so that later saves and navigation refer to the same
     * request.
     */
    protected void saveE() throws Exception {

        if (taxService != null) {
            String status = taxService.getTaxServiceStatus();
            if (status != null && !status.equals("created")) {
                throw new Exception("Error, you cannot modify the information once the request has been submitted");
            }
        }

        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
        if (zalrotroAPI == null) {
            throw new Exception("Error, file not opened");
        }

        ZalrotroTrnXBRL saveXBRL = buildSaveZalrotroTrnXBRL();
        Business b = saveXBRL.getBusiness();
        if (b != null) {
            TaxService t = b.getTaxService(0);
            if (t != null) {
                t.setTaxServiceStatus("created");
            }
        }

        // The request is kept under the identifier it was saved with, so a later save replaces it.
        ZalrotroTrnXBRL resultXBRL = zalrotroAPI.saveTaxService(saveXBRL);
        if (resultXBRL == null || resultXBRL.getBusiness() == null || resultXBRL.getBusiness().getTaxService(0) == null) {
            throw new Exception("Error when saving taxation service request. Go back to the menu and try again");
        }
        taxServiceIdentifier = resultXBRL.getBusiness().getTaxService(0).getTaxServiceIdentifier();
    }

    @FXML
    protected void save() {
        try {
            // Validations run after the save so the labels match the stored form. The "Saved"
            // message that follows replaces the validation summary in the status area.
            saveE();
            doValidations();
            handleSuccess("Saved");
        } catch (Exception e) {
            handleError(e);
        }
        // Restarts the lock timeout whether or not the save succeeded, and any failure there is
        // ignored.
        if (sceneController != null) {
            try {
                sceneController.restartLockTimeout();
            } catch (Exception e) {
            }
        }
    }

    // adds the tax agent's public certificate to the business file
    protected void addAccessForGlen() {
        // The PEM certificate text is passed to addPublicKeyPem with a null second argument. A
        // failure is only printed, so submission goes on without it.
        String agentPublicKey = "-----BEGIN CERTIFICATE-----\nMIICzzCCAbegAwIBAgIVAKfAm94O9avK3jbrekrACPP3mDJwMA0GCSqGSIb3DQEB\nCwUAMCExHzAdBgNVBAMMFkdsZW4gU3RlcGhlbiBIYXNzZWxtYW4wHhcNMTgwNzE3\nMDAwMDAwWhcNMjMwNzE3MDAwMDAwWjAhMR8wHQYDVQQDDBZHbGVuIFN0ZXBoZW4g\nSGFzc2VsbWFuMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAsW38ftSe\n/wY/3czkxdpj8P6QCrXtT4Iykwn6Cm7+oEKkcSBk8EtVWYcm/kS9lzhMK80cOLPs\nagDy99t//LmVGkfWzB4vktXEKzhSI8O23yZfihix2cABx+4g4jKcogXZ0nwFs+5y\nuOEiSJyji+1Uuq/cBK73Xk7A9H1iFeTrj6gFFFCvxAqwYza43Biu6l6RbsaKAgXE\nNMYTF+MLp9CU7hR+fqAelpXA48xf0hRV/8W0y56kfumjpIisA157XgrGmmI/wVf0\nbbneTfplFDJ+tf0hjlRHkVUSO7W3vHmBDqDQI/TtFXPVqeAXvIVmDfvA3YATma/L\nyWCkgKuAnYIJKwIDAQABMA0GCSqGSIb3DQEBCwUAA4IBAQCteKRHWo6Ev4XMBfyJ\nq7q1jiZNQqiazi/oi6ZsvcpdgMDP1Zr7YG4T3N71HNBjhzj9OVoN1Ne9Whgf6RNM\nBF8y13vNoI71dqo87GicR4qCE0ICzUKCl00RLR0KG/gO2aIeXYWQ6Ro1qmFVgCcc\ncYOCw1/ydlbpiHRIAD0+nKcXgsoGbbkMjZSS6IWahGSTsebkHfB46lirsH3znnu8\noY6yWwq3XtjbwmwYYBKVtPiCK3fV+5SoUTVFLWMt2VRwtywJ98sL2YFL6iX+CrMA\nMDxdcgNl4sUjv1PHGXKK9vj4/yRMClqDDb+YPVzq8e3u5lB6lyag26LFXB1B2Ati\n5Wm3\n-----END CERTIFICATE-----";
        try {
            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
            zalrotroAPI.addPublicKeyPem(agentPublicKey, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cleared at the start of sendFile and set only after the send returns without error.
     * acceptDeclarationAndSubmit checks it to stop before navigating when the send failed.
     */
    private boolean fileSent;

    /**
     * Sends the API's certificate document through the scene controller and reports the outcome.
     * Errors are reported and leave fileSent false. The lock timeout is restarted in either case.
     */
    public void sendFile() {
        fileSent = false;
        try {
            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();

            Document document = zalrotroAPI.getZalrotroTrnXBRLCertificateDocument();

            sceneController.sendFile(document);
            fileSent = true;

            handleSuccess("File sent");
        } catch (Exception e) {
            handleError(e);
        }
        if (sceneController != null) {
            try {
                sceneController.restartLockTimeout();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Commons Codec's no-argument Base64 encodes without line breaks. The same instance encodes
     * digests when signing and when verifying, so the stored and recomputed digest strings can be
     * compared as plain strings.
     */
    Base64 b64oneline = new Base64(); // no newlines

    /**
     * Computes the file's SHA-1 digest and copies the file into the business message store. It
     * records the stored name, the Base64 digest and a new UUID identifier. The original name
     * becomes f.getName(), only the last path element, which replaces the full path set when the
     * row was added. Errors are printed, which can leave the entry partly filled.
     */
    private void saveSignedFile(ZalrotroAPI zalrotroAPI, SignedFile sf, File f) {
        try {
            MessageDigest md = sceneController.calculateSHA1Digest(f);
            String filename = zalrotroAPI.saveBusinessMessageFile(f);
            sf.setSignedFileName(filename);
            sf.setSignedFileDigest(b64oneline.encodeAsString(md.digest()));
            sf.setSignedFileOriginalName(f.getName());
            sf.assignUUIDToSignedFileIdentifier();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reruns the checks and, when any check blocks, saves the draft so the answers are kept and
     * then refuses. Otherwise it adds the agent certificate, builds the save document and marks it
     * "open". It stores attachments not yet stored, stamps the signed time, and computes the
     * digests and signature. It then saves and sends, and opens the message list for the returned
     * identifier.
     */
    @FXML
    protected void acceptDeclarationAndSubmit() {
        try {
            doValidations();
            if (showStopper) {
                save();
                throw new Exception("Error, there are errors on the form or conditions that you do not comply with. If errors please correct.");
            }

            addAccessForGlen();

            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
            if (zalrotroAPI == null) {
                throw new Exception("Error, file not opened");
            }

            ZalrotroTrnXBRL saveXBRL = buildSaveZalrotroTrnXBRL();
            Business b = saveXBRL.getBusiness();
            if (b != null) {
                TaxService t = b.getTaxService(0);
                if (t != null) {
                    // Setting "open" marks the request as submitted. After this, saveE refuses
                    // edits, updateReportE treats the terms as accepted, and the message list
                    // becomes reachable.
                    t.setTaxServiceStatus("open");

                    TaxSignedInfo tsi = t.getTaxSignedInfo();
                    if (tsi != null) {
                        // In each of the four categories, entries with no stored name are copied
                        // into the message store through saveSignedFile, but only when the
                        // original path still exists on disk. Entries already stored, and files
                        // that have gone, are left as they are.
                        for (int i = 0; i < tsi.getPriorTaxReturnFileCount(); i++) {
                            SignedFile sf = tsi.getPriorTaxReturnFile(i);
                            String name = sf.getSignedFileName();
                            if (name == null || name.isEmpty()) {
                                String origname = sf.getSignedFileOriginalName();
                                File f = new File(origname);
                                if (f.exists()) {
                                    saveSignedFile(zalrotroAPI, sf, f);
                                }
                            }
                        }
                        for (int i = 0; i < tsi.getBankStatementFileCount(); i++) {
                            SignedFile sf = tsi.getBankStatementFile(i);
                            String name = sf.getSignedFileName();
                            if (name == null || name.isEmpty()) {
                                String origname = sf.getSignedFileOriginalName();
                                File f = new File(origname);
                                if (f.exists()) {
                                    saveSignedFile(zalrotroAPI, sf, f);
                                }
                            }
                        }
                        for (int i = 0; i < tsi.getAsicFileCount(); i++) {
                            SignedFile sf = tsi.getAsicFile(i);
                            String name = sf.getSignedFileName();
                            if (name == null || name.isEmpty()) {
                                String origname = sf.getSignedFileOriginalName();
                                File f = new File(origname);
                                if (f.exists()) {
                                    saveSignedFile(zalrotroAPI, sf, f);
                                }
                            }
                        }
                        for (int i = 0; i < tsi.getFoundingDocumentCount(); i++) {
                            SignedFile sf = tsi.getFoundingDocument(i);
                            String name = sf.getSignedFileName();
                            if (name == null || name.isEmpty()) {
                                String origname = sf.getSignedFileOriginalName();
                                File f = new File(origname);
                                if (f.exists()) {
                                    saveSignedFile(zalrotroAPI, sf, f);
                                }
                            }
                        }

                        Date date = new Date();
                        Calendar calendar = GregorianCalendar.getInstance();
                        calendar.setTime(date);
                        // The signed time is written in UTC as an ISO-8601 timestamp with
                        // milliseconds and a literal Z, in the form yyyy-MM-ddTHH:mm:ss.SSSZ.
                        SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                        isoFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

                        String created_timestamp = isoFormat.format(date);
                        tsi.setSignedTime(created_timestamp);
                    }

                    // The public key goes into the request before any hashing, so
                    // validateSignature can later check the signature with the certificate stored
                    // in the request itself.
                    t.setTaxServiceCertificate(sceneController.getBase64PublicKeyOneLine());

                    // Signing has two stages, in the same order validateSignature checks them.
                    // First a SHA-1 digest of the canonical signed-info document is stored. Then
                    // the SOAP SignedInfo is built, its SHA-256 DigestInfo is stored, and that
                    // DigestInfo is signed.
                    Document tsic14ndoc = t.buildTaxSignedInfoC14nDocument();
                    if (tsic14ndoc != null) {
                        java.security.MessageDigest md = sceneController.calculateSHA1Digest(tsic14ndoc.getDocumentElement());
                        if (md != null) {
                            t.setTaxSignedInfoDigest(b64oneline.encodeAsString(md.digest()));
                        }
                    }

                    org.w3c.dom.Document sidoc = docBuilder.newDocument();
                    t.appendSoapSignedInfo(sidoc, null);

                    org.bouncycastle.asn1.x509.DigestInfo di = sceneController.calcDigestSHA256(sidoc.getDocumentElement());
                    t.setTaxServiceSignatureDigest(b64oneline.encodeAsString(di.getEncoded()));

                    String sig = sceneController.calcBase64NodeSignatureValueSHA256(di);
                    t.setTaxServiceSignature(sig);
                }
            }

            // The request is saved before the send. If the send fails, the method returns here
            // with the request already stored as "open", and sendFile's error message is the only
            // report.
            ZalrotroTrnXBRL resultXBRL = zalrotroAPI.saveTaxService(saveXBRL);

            sendFile();
            if (!fileSent) {
                return;
            }

            if (resultXBRL == null) {
                throw new Exception("Error when saving taxation service request. Go back to the menu and try again");
            }

            Business resultB = resultXBRL.getBusiness();
            if (resultB == null) {
                throw new Exception("Error when saving taxation service request. Go back to the menu and try again");
            }

            TaxService resultTS = resultB.getTaxService(0);
            if (resultTS == null) {
                throw new Exception("Error when saving taxation service request. Go back to the menu and try again");
            }

            // This local variable hides the field of the same name. It carries the identifier
            // returned by the save to the message-list page.
            String taxServiceIdentifier = resultTS.getTaxServiceIdentifier();

            if (taxServiceIdentifier == null || taxServiceIdentifier.isEmpty()) {
                throw new Exception("Error when saving taxation service request. Go back to the menu and try again");
            }

            Map<String, String> params = new HashMap<>();
            params.put("taxServiceIdentifier", taxServiceIdentifier);

            sceneController.displayPage("TaxationServicesMessageList.fxml", params);
        } catch (Exception e) {
            handleError(e);
        }
    }

    @FXML
    public void gotoTaxServiceMessageList() {
        try {
            if (taxServiceIdentifier == null || taxServiceIdentifier.isEmpty()) {
                throw new Exception("Error, cannot go to Q and A stage until initial information submitted");
            }

            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
            if (zalrotroAPI == null) {
                throw new Exception("Error, file not opened");
            }

            ZalrotroTrnXBRL zalrotroTrnXBRL = zalrotroAPI.getTaxService(taxServiceIdentifier);

            if (zalrotroTrnXBRL == null) {
                throw new Exception("Error, cannot go to Q and A stage until initial information submitted");
            }

            Business b = zalrotroTrnXBRL.getBusiness();
            if (b == null) {
                throw new Exception("Error, cannot go to Q and A stage until initial information submitted");
            }

            TaxService t = b.getTaxService(0);

            if (t == null) {
                throw new Exception("Error, cannot go to Q and A stage until initial information submitted");
            }

            String status = t.getTaxServiceStatus();
            if (status == null || status.isEmpty() || status.equals("created")) {
                throw new Exception("Error, cannot go to Q and A stage until initial information submitted");
            }

            Map<String, String> params = new HashMap<>();
            params.put("taxServiceIdentifier", taxServiceIdentifier);

            sceneController.displayPage("TaxationServicesMessageList.fxml", params);
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Opens a stored attachment. The scene controller gets a file named after the original name,
     * then the stored name, original name and digest are passed on to open the stored copy into
     * that file.
     */
    protected void openBusinessFile(String filename, String businessFileName, String digest) {
        try {
            File f = sceneController.writeOpenOtherFile(businessFileName);
            sceneController.openBusinessMessageFile(filename, businessFileName, digest, f);
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Used by rows that have been added from disk but not yet stored, so the file is opened from
     * its original path.
     */
    protected void openFile(String filename) {
        try {
            sceneController.openNormalFile(filename);
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Adds a row for a stored prior-return entry unless a row with the same original name is
     * already there. The row is filled from a document built from the SignedFile and tagged with
     * the element name "priorTaxReturnFile". Delete removes the row from the list, and the action
     * opens the stored copy through openBusinessFile. Errors are only printed.
     */
    protected void addPriorTaxReturn(SignedFile signedFile) {
        if (signedFile == null) {
            return;
        }

        String filepath = signedFile.getSignedFileOriginalName();
        if (filepath == null || filepath.isEmpty()) {
            return;
        }

        // check if this filepath is already there
        for (Node node : priorTaxReturnVBox.getChildren()) {
            if (node instanceof SignedFileEditHBox) {
                SignedFileEditHBox fh = (SignedFileEditHBox) node;
                if (filepath.equals(fh.getSignedFileOriginalName())) {
                    return;
                }
            }
        }

        try {
            SignedFileEditHBox bf = new SignedFileEditHBox();
            Document doc = docBuilder.newDocument();
            signedFile.appendToElement(doc);
            bf.setZalrotroElementName("priorTaxReturnFile");
            bf.getZalrotroController().loadZalrotroXBRL(doc, doc.getDocumentElement());
            bf.setDeleteListener((actionEvent) -> {
                priorTaxReturnVBox.getChildren().remove(bf);
            });
            bf.setActionListener((actionEvent) -> {
                openBusinessFile(signedFile.getSignedFileName(), signedFile.getSignedFileOriginalName(), signedFile.getSignedFileDigest());
            });
            priorTaxReturnVBox.getChildren().add(bf);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a row that holds only the chosen path, with the same duplicate check by original name.
     * It has no stored name yet, which is what tells acceptDeclarationAndSubmit to copy the file
     * into the store when the request is submitted.
     */
    protected void addPriorTaxReturn(String filepath) {
        if (filepath == null || filepath.isEmpty()) {
            return;
        }

        // check if this filepath is already there
        for (Node node : priorTaxReturnVBox.getChildren()) {
            if (node instanceof SignedFileEditHBox) {
                SignedFileEditHBox fh = (SignedFileEditHBox) node;
                if (filepath.equals(fh.getSignedFileOriginalName())) {
                    return;
                }
            }
        }

        try {
            SignedFileEditHBox bf = new SignedFileEditHBox();
            bf.setSignedFileOriginalName(filepath);
            bf.setZalrotroElementName("priorTaxReturnFile");
            bf.setDeleteListener((actionEvent) -> {
                priorTaxReturnVBox.getChildren().remove(bf);
            });
            bf.setActionListener((actionEvent) -> {
                openFile(filepath);
            });
            priorTaxReturnVBox.getChildren().add(bf);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @FXML
    protected void addPriorTaxReturn() {
        try {
            File f = sceneController.readOpenOtherFile(null);
            if (f == null) {
                handleError("No file selected");
            } else {
                if (sceneController.isZalrotroAPIFile(f)) {
                    throw new Exception("Error, do not attach your MyBusiness.fas file, the whole file is sent with the message.");
                }

                addPriorTaxReturn(f.getAbsolutePath());
            }
        } catch (Exception e) {
            handleError(e);
        }
        if (sceneController != null) {
            try {
                sceneController.restartLockTimeout();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Works like the stored prior-return version, but for the bank-statement list and the element
     * name "bankStatementFile".
     */
    protected void addBankStatement(SignedFile signedFile) {
        if (signedFile == null) {
            return;
        }

        String filepath = signedFile.getSignedFileOriginalName();
        if (filepath == null || filepath.isEmpty()) {
            return;
        }

        // check if this filepath is already there
        for (Node node : bankStatementVBox.getChildren()) {
            if (node instanceof SignedFileEditHBox) {
                SignedFileEditHBox fh = (SignedFileEditHBox) node;
                if (filepath.equals(fh.getSignedFileOriginalName())) {
                    return;
                }
            }
        }

        try {
            SignedFileEditHBox bf = new SignedFileEditHBox();
            Document doc = docBuilder.newDocument();
            signedFile.appendToElement(doc);
            bf.setZalrotroElementName("bankStatementFile");
            bf.getZalrotroController().loadZalrotroXBRL(doc, doc.getDocumentElement());
            bf.setDeleteListener((actionEvent) -> {
                bankStatementVBox.getChildren().remove(bf);
            });
            bf.setActionListener((actionEvent) -> {
                openBusinessFile(signedFile.getSignedFileName(), signedFile.getSignedFileOriginalName(), signedFile.getSignedFileDigest());
            });
            bankStatementVBox.getChildren().add(bf);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a bank-statement row from a path on disk, skipping paths already listed. The row opens
     * the file from disk until it is stored.
     */
    protected void addBankStatement(String filepath) {
        if (filepath == null || filepath.isEmpty()) {
            return;
        }

        // check if this filepath is already there
        for (Node node : bankStatementVBox.getChildren()) {
            if (node instanceof SignedFileEditHBox) {
                SignedFileEditHBox fh = (SignedFileEditHBox) node;
                if (filepath.equals(fh.getSignedFileOriginalName())) {
                    return;
                }
            }
        }

        try {
            SignedFileEditHBox bf = new SignedFileEditHBox();
            bf.setSignedFileOriginalName(filepath);
            bf.setZalrotroElementName("bankStatementFile");
            bf.setDeleteListener((actionEvent) -> {
                bankStatementVBox.getChildren().remove(bf);
            });
            bf.setActionListener((actionEvent) -> {
                openFile(filepath);
            });
            bankStatementVBox.getChildren().add(bf);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @FXML
    protected void addBankStatement() {
        try {
            File f = sceneController.readOpenOtherFile(null);
            if (f == null) {
                handleError("No file selected");
            } else {
                if (sceneController.isZalrotroAPIFile(f)) {
                    throw new Exception("Error, do not attach your MyBusiness.fas file, the whole file is sent with the message.");
                }

                addBankStatement(f.getAbsolutePath());
            }
        } catch (Exception e) {
            handleError(e);
        }
        if (sceneController != null) {
            try {
                sceneController.restartLockTimeout();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Adds a stored ASIC entry under the element name "asicFile". The number of rows in this list
     * is what the private-company check in doValidations counts.
     */
    protected void addAsic(SignedFile signedFile) {
        if (signedFile == null) {
            return;
        }

        String filepath = signedFile.getSignedFileOriginalName();
        if (filepath == null || filepath.isEmpty()) {
            return;
        }

        // check if this filepath is already there
        for (Node node : asicVBox.getChildren()) {
            if (node instanceof SignedFileEditHBox) {
                SignedFileEditHBox fh = (SignedFileEditHBox) node;
                if (filepath.equals(fh.getSignedFileOriginalName())) {
                    return;
                }
            }
        }

        try {
            SignedFileEditHBox bf = new SignedFileEditHBox();
            Document doc = docBuilder.newDocument();
            signedFile.appendToElement(doc);
            bf.setZalrotroElementName("asicFile");
            bf.getZalrotroController().loadZalrotroXBRL(doc, doc.getDocumentElement());
            bf.setDeleteListener((actionEvent) -> {
                asicVBox.getChildren().remove(bf);
            });
            bf.setActionListener((actionEvent) -> {
                openBusinessFile(signedFile.getSignedFileName(), signedFile.getSignedFileOriginalName(), signedFile.getSignedFileDigest());
            });
            asicVBox.getChildren().add(bf);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds an ASIC row from a path on disk. Any row in this list satisfies the private-company
     * ASIC check, even before it is stored.
     */
    protected void addAsic(String filepath) {
        if (filepath == null || filepath.isEmpty()) {
            return;
        }

        // check if this filepath is already there
        for (Node node : asicVBox.getChildren()) {
            if (node instanceof SignedFileEditHBox) {
                SignedFileEditHBox fh = (SignedFileEditHBox) node;
                if (filepath.equals(fh.getSignedFileOriginalName())) {
                    return;
                }
            }
        }

        try {
            SignedFileEditHBox bf = new SignedFileEditHBox();
            bf.setSignedFileOriginalName(filepath);
            bf.setZalrotroElementName("asicFile");
            bf.setDeleteListener((actionEvent) -> {
                asicVBox.getChildren().remove(bf);
            });
            bf.setActionListener((actionEvent) -> {
                openFile(filepath);
            });
            asicVBox.getChildren().add(bf);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @FXML
    protected void addAsic() {
        try {
            File f = sceneController.readOpenOtherFile(null);
            if (f == null) {
                handleError("No file selected");
            } else {
                if (sceneController.isZalrotroAPIFile(f)) {
                    throw new Exception("Error, do not attach your MyBusiness.fas file, the whole file is sent with the message.");
                }

                addAsic(f.getAbsolutePath());
            }
        } catch (Exception e) {
            handleError(e);
        }
        if (sceneController != null) {
            try {
                sceneController.restartLockTimeout();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Adds a stored founding-document entry under the element name "foundingDocument", skipping
     * entries with no original name or one already listed.
     */
    protected void addFoundingDocument(SignedFile signedFile) {
        if (signedFile == null) {
            return;
        }

        String filepath = signedFile.getSignedFileOriginalName();
        if (filepath == null || filepath.isEmpty()) {
            return;
        }

        // check if this filepath is already there
        for (Node node : foundingDocumentVBox.getChildren()) {
            if (node instanceof SignedFileEditHBox) {
                SignedFileEditHBox fh = (SignedFileEditHBox) node;
                if (filepath.equals(fh.getSignedFileOriginalName())) {
                    return;
                }
            }
        }

        try {
            SignedFileEditHBox bf = new SignedFileEditHBox();
            Document doc = docBuilder.newDocument();
            signedFile.appendToElement(doc);
            bf.setZalrotroElementName("foundingDocument");
            bf.getZalrotroController().loadZalrotroXBRL(doc, doc.getDocumentElement());
            bf.setDeleteListener((actionEvent) -> {
                foundingDocumentVBox.getChildren().remove(bf);
            });
            bf.setActionListener((actionEvent) -> {
                openBusinessFile(signedFile.getSignedFileName(), signedFile.getSignedFileOriginalName(), signedFile.getSignedFileDigest());
            });
            foundingDocumentVBox.getChildren().add(bf);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a founding-document row from a path on disk, skipping paths already listed. The row
     * opens the file from its path until it is stored.
     */
    protected void addFoundingDocument(String filepath) {
        if (filepath == null || filepath.isEmpty()) {
            return;
        }

        // check if this filepath is already there
        for (Node node : foundingDocumentVBox.getChildren()) {
            if (node instanceof SignedFileEditHBox) {
                SignedFileEditHBox fh = (SignedFileEditHBox) node;
                if (filepath.equals(fh.getSignedFileOriginalName())) {
                    return;
                }
            }
        }

        try {
            SignedFileEditHBox bf = new SignedFileEditHBox();
            bf.setSignedFileOriginalName(filepath);
            bf.setZalrotroElementName("foundingDocument");
            bf.setDeleteListener((actionEvent) -> {
                foundingDocumentVBox.getChildren().remove(bf);
            });
            bf.setActionListener((actionEvent) -> {
                openFile(filepath);
            });
            foundingDocumentVBox.getChildren().add(bf);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @FXML
    protected void addFoundingDocument() {
        try {
            File f = sceneController.readOpenOtherFile(null);
            if (f == null) {
                handleError("No file selected");
            } else {
                if (sceneController.isZalrotroAPIFile(f)) {
                    throw new Exception("Error, do not attach your MyBusiness.fas file, the whole file is sent with the message.");
                }

                addFoundingDocument(f.getAbsolutePath());
            }
        } catch (Exception e) {
            handleError(e);
        }
        if (sceneController != null) {
            try {
                sceneController.restartLockTimeout();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Sets the signature label to one of five states: not saved (null request), not signed (empty
     * signature), valid, invalid, or an error including the exception text. The check recomputes
     * the SHA-1 digest of the canonical signed-info document and requires it to equal the stored
     * digest. It then rebuilds the SOAP SignedInfo, hashes it with SHA-256 and verifies the stored
     * signature against the stored certificate. Any failed step leaves valid false.
     */
    protected void validateSignature(TaxService taxService) {
        // validate signature
        if (taxService != null) {
            try {
                String savedsig = taxService.getTaxServiceSignature();
                if (savedsig != null && !savedsig.isEmpty()) {
                    boolean valid = false;

                    Document tsic14ndoc = taxService.buildTaxSignedInfoC14nDocument();
                    if (tsic14ndoc != null) {
                        java.security.MessageDigest md = sceneController.calculateSHA1Digest(tsic14ndoc.getDocumentElement());
                        if (md != null) {
                            String savedDigest = taxService.getTaxSignedInfoDigest();
                            String calcedDigest = b64oneline.encodeAsString(md.digest());
                            if (savedDigest != null && !savedDigest.isEmpty() && calcedDigest != null && savedDigest.equals(calcedDigest)) {

                                org.w3c.dom.Document sidoc = docBuilder.newDocument();
                                taxService.appendSoapSignedInfo(sidoc, null);

                                org.bouncycastle.asn1.x509.DigestInfo di = sceneController.calcDigestSHA256(sidoc.getDocumentElement());

                                String cert = taxService.getTaxServiceCertificate();

                                if (cert != null && !cert.isEmpty()) {
                                    valid = sceneController.verifySignature(di.getEncoded(), savedsig, cert);
                                }
                            }
                        }
                    }
                    if (valid) {
                        signatureMessage.setText("Signature valid. OK.");
                        signatureMessage.getStyleClass().removeAll("error");
                        signatureMessage.getStyleClass().removeAll("warning");
                        signatureMessage.getStyleClass().add("success");
                    } else {
                        signatureMessage.setText("The electronic signature on this information is invalid. The information and attached files should not be trusted.");
                        signatureMessage.getStyleClass().removeAll("success");
                        signatureMessage.getStyleClass().removeAll("warning");
                        signatureMessage.getStyleClass().add("error");
                    }
                } else {
                    signatureMessage.setText("This information has not yet been signed. It will be electronically signed when submitted to Example Tax Agent Co.");
                    signatureMessage.getStyleClass().removeAll("error");
                    signatureMessage.getStyleClass().removeAll("success");
                    signatureMessage.getStyleClass().add("warning");
                }
            } catch (Exception e) {
                handleError(e);
                signatureMessage.setText("An error has occurred in verifying the signature on this information. The information and all attached files should not be trusted. " + e.getMessage());
                signatureMessage.getStyleClass().removeAll("success");
                signatureMessage.getStyleClass().removeAll("warning");
                signatureMessage.getStyleClass().add("error");
            }
        } else {
            signatureMessage.setText("This information has not yet been saved. It will be electronically signed when submitted to Example Tax Agent Co.");
            signatureMessage.getStyleClass().removeAll("error");
            signatureMessage.getStyleClass().removeAll("success");
            signatureMessage.getStyleClass().add("warning");
        }
    }

    /**
     * The identifier comes from the page parameters and is replaced by the one returned after each
     * save. It is read by saves, by navigation to the message list, and by updateReportE.
     */
    protected String taxServiceIdentifier;
    /**
     * Loaded by updateReportE when an identifier is present. saveE reads its status to refuse
     * changes to a submitted request.
     */
    protected TaxService taxService;
}
