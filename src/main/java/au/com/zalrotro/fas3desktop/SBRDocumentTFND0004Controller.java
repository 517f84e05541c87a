/*
 * Backs a JavaFX form for a payee's tax file number declaration. It loads a document model into
 * the widgets, fills read-only business and agent panels from other models, and derives and locks
 * the category of tax scale and its option from the payee's answers. It also flags conflicting tax
 * treatment and checks required fields before lodgement. A model reaches the widgets through a
 * scratch DOM document and the inherited load. The doupdates flag mutes the change listeners
 * during a load, isDisabled remembers the lock on a lodged document, and the status label decides
 * whether business and agent details may be replaced; initialize must run first because it creates
 * the DOM builder.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.AgentDetails;
import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.EventItems;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.trn.ProfileElectronicContact;
import au.com.zalrotro.trn.SBRDocumentTFND0004;
import au.com.zalrotro.trn.TFND0004AddressDetailsBusiness;
import au.com.zalrotro.trn.TFND0004ElectronicContact;
import au.com.zalrotro.widget.ZalrotroBranchController;
import au.com.zalrotro.widget.ZalrotroLabelBlankYesNoCombo;
import au.com.zalrotro.widget.ZalrotroLabelCheckbox;
import au.com.zalrotro.widget.ZalrotroLabelCountryLabel;
import au.com.zalrotro.widget.ZalrotroLabelCountryCombo;
import au.com.zalrotro.widget.ZalrotroLabelDate;
import au.com.zalrotro.widget.ZalrotroLabelDateTimeLabel;
import au.com.zalrotro.widget.ZalrotroLabelLabel;
import au.com.zalrotro.widget.ZalrotroLabelResidencyTaxStatusCombo;
import au.com.zalrotro.widget.ZalrotroLabelSeniorsTaxOffsetTypeCombo;
import au.com.zalrotro.widget.ZalrotroLabelStateCombo;
import au.com.zalrotro.widget.ZalrotroLabelTFN;
import au.com.zalrotro.widget.ZalrotroLabelText;
import au.com.zalrotro.widget.ZalrotroLabelZeroDecimalPositiveNumber;
import au.com.zalrotro.widget.ZalrotroVBox;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.util.Pair;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Form-wide work goes through inherited operations that this controller calls on itself (clear,
 * load, build, enable, disable, getPane); the fields below are FXML-injected widgets plus a few
 * flags and lookup maps shared between the listeners and the loading methods.
 */
public class SBRDocumentTFND0004Controller extends ZalrotroBranchController {

	/**
	 * Namespace-aware builder made once in initialize and reused by every model load to create the
	 * scratch document the model writes itself into; it stays null if the factory throws.
	 */
	protected DocumentBuilder dBuilder;
    /**
     * Receives the message of any exception thrown while creating the DOM builder in initialize.
     */
    @FXML
    protected Label error_message;
    
    /**
     * Payee tax file number; while it is blank, guideTFNExemptionInput unlocks the exemption code
     * and autocompleteTaxScale may take its no-number route.
     */
    @FXML
    private ZalrotroLabelTFN TaxFileNumberId; 

    /**
     * Exemption code for a payee without a tax file number. guideTFNExemptionInput clears and
     * locks it whenever a number is entered, and validate accepts it in place of the number. The
     * tax scale logic treats a blank code and the code "0" alike as no number quoted.
     */
    @FXML
    private ZalrotroLabelTFNExemptionCodeCombo IdentificationExemptionDetailsTFNExemptionTypeC;

    @FXML
    private ZalrotroLabelText FamilyNameT;

    @FXML
    private ZalrotroLabelText GivenNameT;  

    @FXML
    private ZalrotroLabelText OtherGivenNameT;

    @FXML
    private ZalrotroLabelText PreviousPersonNameDetailsFamilyNameT;

    @FXML
    private ZalrotroLabelDate BirthDate;

    @FXML
    private ZalrotroLabelText Line1T;

    @FXML
    private ZalrotroLabelText Line2T;

    @FXML
    private ZalrotroLabelText LocalityNameT; // Suburb

    @FXML
    private ZalrotroLabelStateCombo StateOrTerritoryC;

    @FXML
    private ZalrotroLabelText PostcodeT;

    @FXML
    private ZalrotroLabelCountryCombo CountryC;

    @FXML
    private ZalrotroLabelTerminationCodeCombo TerminationC;

    @FXML
    private ZalrotroLabelResidencyTaxStatusCombo ResidencyTaxPurposesPersonStatusC;

    /**
     * Payment basis code; the values "V", "D" and "N" let validate pass with neither a tax file
     * number nor an exemption code, and most branches of autocompleteTaxScale key on it.
     */
    @FXML
    private ZalrotroLabelPaymentBasisCombo PaymentBasisC;

    /**
     * Claim-tax-free-threshold answer, compared with the strings "true" and "false". In the fixed
     * and pro-rata branches of autocompleteTaxScale a blank answer counts as No, while
     * updateCategoryOfTaxScaleOptions counts only null and "false" as No.
     */
    @FXML
    private ZalrotroLabelBlankYesNoCombo TaxOffsetClaimTaxFreeThresholdI;

    @FXML
    private ZalrotroLabelBlankYesNoCombo IncomeTaxPayAsYouGoWithholdingStudyAndTrainingLoanRepaymentI;

    @FXML
    private ZalrotroLabelBlankYesNoCombo  StudentLoanStudentFinancialSupplementSchemeI;

    /**
     * Payee's own declaration answer; validate requires it to be non-blank.
     */
    @FXML
    private ZalrotroLabelBlankYesNoCombo  StatementAcceptedI;

    @FXML
    private ZalrotroLabelDate SignatureD;

    /**
     * Timestamp label refreshed by setSBRDocumentDateTimeToNow.
     */
    @FXML
    private ZalrotroLabelDateTimeLabel sbrDocumentDateTime;

    /**
     * Status label read by setBusinessDetails and setProfileDetails: an exact "lodge_complete"
     * stops them replacing their panels. newCounterpartyTFND sets it to "created".
     */
    @FXML
    private ZalrotroLabelLabel sbrDocumentStatus;

    /**
     * Read-only business panel, written only by setBusinessDetails from the business master file;
     * every label is set to null when no file is given.
     */
    @FXML
    private ZalrotroLabelLabel businessAustralianBusinessNumberId;

    @FXML
    private ZalrotroLabelLabel businessWithholdingPayerNumberId;

    @FXML
    private ZalrotroLabelLabel businessOrganisationDetailsOrganisationBranchC;

    @FXML
    private ZalrotroLabelLabel businessOrganisationNameDetailsOrganisationalNameT;

    @FXML
    private ZalrotroLabelLabel businessLine1T;

    @FXML
    private ZalrotroLabelLabel businessLine2T;

    @FXML
    private ZalrotroLabelLabel businessLocalityNameT;

    @FXML
    private ZalrotroLabelLabel businessStateOrTerritoryC;

    @FXML
    private ZalrotroLabelLabel businessPostcodeT;

    @FXML
    private ZalrotroLabelCountryLabel businessCountryC;

    @FXML
    private ZalrotroLabelLabel businessPersonUnstructuredNameFullNameT;

    @FXML
    private ZalrotroLabelLabel businessTelephoneAreaC;

    @FXML
    private ZalrotroLabelLabel businessTelephoneMinimalN;

    @FXML
    private ZalrotroLabelLabel businessElectronicMailAddressT;

    /**
     * Business acceptance tick; any change while listeners are live stamps today's date into
     * businessSignatureD. setProfileDetails locks and clears it when an agent with an ABN lodges.
     */
    @FXML
    private ZalrotroLabelCheckbox businessStatementAcceptedI;

    /**
     * Filled with today's date by the business acceptance listener; locked and cleared by
     * setProfileDetails when an agent ABN is present.
     */
    @FXML
    private ZalrotroLabelDate businessSignatureD;

    @FXML
    private ZalrotroLabelText businessSignatoryIdentifierT;

    
    
    /**
     * Read-only agent panel, written only by setProfileDetails from the profile's agent details.
     */
    @FXML
    private ZalrotroLabelLabel agentAustralianBusinessNumberId;

    @FXML
    private ZalrotroLabelLabel agentTaxAgentNumberId;

    @FXML
    private ZalrotroLabelLabel agentOrganisationNameDetailsOrganisationalNameT;

    @FXML
    private ZalrotroLabelLabel agentLine1T;

    @FXML
    private ZalrotroLabelLabel agentLine2T;

    @FXML
    private ZalrotroLabelLabel agentLocalityNameT;

    @FXML
    private ZalrotroLabelLabel agentStateOrTerritoryC;

    @FXML
    private ZalrotroLabelLabel agentPostcodeT;

    @FXML
    private ZalrotroLabelCountryLabel agentCountryC;

    @FXML
    private ZalrotroLabelLabel agentPersonUnstructuredNameFullNameT;

    @FXML
    private ZalrotroLabelLabel agentTelephoneAreaC;

    @FXML
    private ZalrotroLabelLabel agentTelephoneMinimalN;

    @FXML
    private ZalrotroLabelLabel agentElectronicMailAddressT;

    /**
     * Agent acceptance tick; any change while listeners are live stamps today's date into
     * agentSignatureD.
     */
    @FXML
    private ZalrotroLabelCheckbox agentStatementAcceptedI;

    /**
     * Filled with today's date by the agent acceptance listener, and set to null by
     * setProfileDetails when there are no agent details.
     */
    @FXML
    private ZalrotroLabelDate agentSignatureD;

    @FXML
    private ZalrotroLabelText agentSignatoryIdentifierT;
    
    /**
     * Agent section; setProfileDetails hides it and also takes it out of the pane's children when
     * there is no agent ABN, and appends it back at the end of the children when there is one.
     */
    @FXML
    private ZalrotroVBox intermediarysection;

    /**
     * Lodgement message boxes; after a model load, the highest severity code in each decides the
     * summary text and whether details are shown.
     */
    @FXML
    private EventItemsVBox overalleventitemsvbox;

    @FXML
    private EventItemsVBox businesseventitemsvbox;

    /**
     * Paired links: show_detail and hide_detail keep exactly one of them visible and managed.
     */
    @FXML
    private Hyperlink show_detail;

    @FXML
    private Hyperlink hide_detail;

    /**
     * Summary text, set from the event severities on a model load, or to the new-form text by
     * newCounterpartyTFND.
     */
    @FXML
    private Label summary_message;

    /**
     * Declaration text, switched by setProfileDetails between the business wording and the wording
     * for lodging through an agent.
     */
    @FXML
    private Label payer_declaration;

    /**
     * True while the whole form is locked for a lodged document; setSBRDocumentTFND0004Model and
     * newCounterpartyTFND re-enable the form only when this flag shows it was locked.
     */
    private boolean isDisabled = false;
    
    /**
     * Manual category override; a non-blank value wins over every other rule in
     * autocompleteTaxScale and initialAutocompleteTaxScale.
     */
    @FXML
    protected ZalrotroLabelCategoryOfTaxScaleOverride categoryOfTaxScaleOverride;

    /**
     * Category of tax scale combo; updateCategoryOfTaxScale narrows its item list to the allowed
     * keys, and autocompleteTaxScale often forces and locks its value.
     */
    @FXML
    protected ZalrotroLabelCategoryOfTaxScale categoryOfTaxScale;

    /**
     * Category option combo; its items depend on the current category, and
     * updateCategoryOfTaxScaleOptions selects a lone non-blank choice by itself.
     */
    @FXML
    protected ZalrotroLabelCategoryOfTaxScaleOptions categoryOfTaxScaleOptions;
    
    /**
     * Holds at most one tax treatment conflict message at a time; validateTaxTreatmentConsistency
     * sets it to null when nothing conflicts.
     */
    @FXML
    protected Label tax_treatment_error_message;

    /**
     * These offset answers only rerun the consistency check through their listeners; no method in
     * this class reads their values.
     */
    @FXML
    protected ZalrotroLabelBlankYesNoCombo claimOrVaryTaxOffset;
    
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveNumber estimatedTotalTaxOffsetAmount;  

    /**
     * Seniors and pensioners offset answer and its type. When the answer is "true" and the type is
     * "single", "member-of-a-couple" or "illness-separated", the category is locked to "S" with
     * option "S", "M" or "I" respectively.
     */
    @FXML
    protected ZalrotroLabelBlankYesNoCombo seniorsAndPensionersTaxOffset;

    @FXML
    protected ZalrotroLabelSeniorsTaxOffsetTypeCombo seniorsAndPensionersTaxOffsetType;
    
    /**
     * Listener gate, false only inside setSBRDocumentTFND0004Model. Writing loaded values into the
     * widgets then triggers no tax scale derivation, no consistency message and no signature-date
     * stamping; the finally block there restores it.
     */
    private boolean doupdates = true;

    /**
     * Category key to description map, filled on each non-null model load; until then
     * getCatDescription returns the bare key.
     */
    protected Map<String,String> cats;
    /**
     * Option key to description map, filled alongside cats and read by getCatOptionDescription.
     */
    protected Map<String,String> catoptions;
    /**
     * Reset to null at the start of every setBusinessDetails call and refilled only when a master
     * file is given and the document is not lodged. autocompleteTaxScale reads an exact "true" as
     * registered and anything else as unregistered.
     */
    protected String workingHolidayMakerRegistration; // Cached Working Holiday Maker registration from the business master file (true, false)
    
    public SBRDocumentTFND0004Controller() {
    }

    /**
     * Creates the DOM builder, then attaches the change listeners, each of which runs only while
     * doupdates is true. Listeners on the payee's identity, residency, basis, threshold and
     * seniors answers run autocompleteTaxScale before validateTaxTreatmentConsistency, so the
     * conflict check sees the freshly derived category and option.
     */
    @Override
    public void initialize() {
        // A failure here is printed and shown in error_message, and the listeners below are still
        // attached.
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            dbFactory.setNamespaceAware(true);
            dBuilder = dbFactory.newDocumentBuilder();
        } catch (Exception e) {
            e.printStackTrace();
            error_message.setText(e.getMessage());
        }
        // guideTFNExemptionInput runs first because entering a number clears the exemption code,
        // which autocompleteTaxScale then reads.
        TaxFileNumberId.setSingleChangeListener((observable, oldValue, newValue) -> {
            if (doupdates) {
                guideTFNExemptionInput();
                autocompleteTaxScale(); // TFN changed
                validateTaxTreatmentConsistency();
            }
        });
        // The exemption combo gets two listeners, one on its value and one on its combo selection,
        // and both run the same three steps.
        IdentificationExemptionDetailsTFNExemptionTypeC.setSingleChangeListener((observable, oldValue, newValue) -> {
            if (doupdates) {
                guideTFNExemptionInput();
                autocompleteTaxScale(); // TFN exemption code changed
                validateTaxTreatmentConsistency();
            }
        });
        IdentificationExemptionDetailsTFNExemptionTypeC.setSingleComboChangeListener((observable, oldValue, newValue) -> {
            if (doupdates) {
                guideTFNExemptionInput();
                autocompleteTaxScale(); // TFN exemption code changed
                validateTaxTreatmentConsistency();
            }
        });
        // autocompleteTaxScale already forces the category to a non-blank override;
        // overrideCategoryOfTaxScale then repeats the narrowing and lock, and returns at once when
        // the override has been cleared.
        categoryOfTaxScaleOverride.setSingleComboChangeListener((observable, oldValue, newValue) -> {
            if (doupdates) {
                autocompleteTaxScale(); // Category of tax scale override changed
                overrideCategoryOfTaxScale();
                validateTaxTreatmentConsistency();
            }
        });

        // Changes to the derived combos only recheck consistency, so the values
        // autocompleteTaxScale writes into them do not start another derivation.
        categoryOfTaxScale.setSingleComboChangeListener((observable, oldValue, newValue) -> {
            if (doupdates) {
                validateTaxTreatmentConsistency();
            }
        });

        categoryOfTaxScaleOptions.setSingleComboChangeListener((observable, oldValue, newValue) -> {
            if (doupdates) {
                validateTaxTreatmentConsistency();
            }
        });
        // The termination code and the loan and offset answers feed no derivation, only the
        // conflict check.
        TerminationC.setSingleComboChangeListener((observable, oldValue, newValue) -> {
            if (doupdates) {
                validateTaxTreatmentConsistency();
            }
        });
        ResidencyTaxPurposesPersonStatusC.setSingleComboChangeListener((observable, oldValue, newValue) -> {
            if (doupdates) {
                autocompleteTaxScale(); // Residency changed
                validateTaxTreatmentConsistency();
            }
        });
        PaymentBasisC.setSingleComboChangeListener((observable, oldValue, newValue) -> {
            if (doupdates) {
                autocompleteTaxScale(); // Payment basis changed
                validateTaxTreatmentConsistency();
            }
        });
        TaxOffsetClaimTaxFreeThresholdI.setSingleComboChangeListener((observable, oldValue, newValue) -> {
            if (doupdates) {
                autocompleteTaxScale(); // Claim TFS changed
                validateTaxTreatmentConsistency();
            }
        });
        IncomeTaxPayAsYouGoWithholdingStudyAndTrainingLoanRepaymentI.setSingleComboChangeListener((observable, oldValue, newValue) -> {
            if (doupdates)
                validateTaxTreatmentConsistency();
        });
        StudentLoanStudentFinancialSupplementSchemeI.setSingleComboChangeListener((observable, oldValue, newValue) -> {
            if (doupdates)
                validateTaxTreatmentConsistency();
        });
        claimOrVaryTaxOffset.setSingleComboChangeListener((observable, oldValue, newValue) -> {
            if (doupdates)
                validateTaxTreatmentConsistency();
        });
        estimatedTotalTaxOffsetAmount.setSingleChangeListener((observable, oldValue, newValue) -> {
            if (doupdates)
                validateTaxTreatmentConsistency();
        });
        seniorsAndPensionersTaxOffset.setSingleComboChangeListener((observable, oldValue, newValue) -> {
            if (doupdates) {
                autocompleteTaxScale(); // Seniors and pensioners offset changed
                validateTaxTreatmentConsistency();
            }
        });
        seniorsAndPensionersTaxOffsetType.setSingleComboChangeListener((observable, oldValue, newValue) -> {
            if (doupdates) {
                autocompleteTaxScale(); // Seniors and pensioners offset type
                validateTaxTreatmentConsistency();
            }
        });
        estimatedTotalTaxOffsetAmount.setSingleChangeListener((observable, oldValue, newValue) -> {
            if (doupdates)
                validateTaxTreatmentConsistency();;
        });
        // Any change of the tick, on or off, writes today's date. A value loaded from a model does
        // not, since doupdates is false during a load.
        businessStatementAcceptedI.setSingleChangeListener((observable, oldValue, newValue) -> {
            if (doupdates) {
                businessSignatureD.setLocalDate(LocalDate.now());
            }
        });
        agentStatementAcceptedI.setSingleChangeListener((observable, oldValue, newValue) -> {
            if (doupdates) {
                agentSignatureD.setLocalDate(LocalDate.now());
            }
        });
    }

    /**
     * Keeps the number and the exemption code from both holding values: a null or blank number
     * unlocks the code, and any other value clears and locks it.
     */
    protected void guideTFNExemptionInput() {
        String val = TaxFileNumberId.getZalrotroElementValue();
        if (val == null || val.isEmpty()) {
            IdentificationExemptionDetailsTFNExemptionTypeC.enableZalrotroXBRL();
        } else {
            IdentificationExemptionDetailsTFNExemptionTypeC.setZalrotroElementValue(null);
            IdentificationExemptionDetailsTFNExemptionTypeC.disableZalrotroXBRL();
        }
    }

    /**
     * Writes this form's values under resultElement in resultDoc using the inherited build, for
     * callers that assemble a larger document.
     */
    public void buildZalrotroXBRLSubPart(Document resultDoc, Element resultElement) throws Exception {
        super.buildZalrotroXBRL(resultDoc, resultElement);
    }

    /**
     * Shows a document model, or a blank editable form when the model is null. Listeners are muted
     * for the whole load and the category lists are reset to their full defaults. The model then
     * passes through a DOM document into the widgets, the lock follows the status, and the
     * lodgement messages set the summary. Finally the tax scale controls are only unlocked or
     * locked to match the loaded answers, not recomputed.
     */
    public void setSBRDocumentTFND0004Model(SBRDocumentTFND0004 sbrDocumentTFND0004) throws Exception {
        try {
            doupdates = false;
            clearZalrotroXBRL();
            // Both lists go back to every default item, so a loaded category or option is offered
            // even if an earlier derivation had narrowed the list.
            ObservableList<Pair<String,String>> validvals = FXCollections.observableArrayList();
            List<Pair<String,String>> allvals = ZalrotroLabelCategoryOfTaxScale.getDefaultItemsArrayListStatic();
            if (allvals != null)
                for (Pair<String,String> p : allvals)
                    validvals.add(p);
            categoryOfTaxScale.setItems(validvals);
            validvals = FXCollections.observableArrayList();
            allvals = ZalrotroLabelCategoryOfTaxScaleOptions.getDefaultItemsArrayListStatic();
            if (allvals != null)
                for (Pair<String,String> p : allvals)
                    validvals.add(p);
            categoryOfTaxScaleOptions.setItems(validvals);

            // Returning here still passes through finally, so doupdates is restored; cats and
            // catoptions keep whatever an earlier load gave them.
            if (sbrDocumentTFND0004 == null) {
                enableZalrotroXBRL();
                isDisabled = false;
                return;
            }
            // The model appends itself to an empty document, and the inherited load reads that
            // document's root element.
            Document tdoc = dBuilder.newDocument();

            sbrDocumentTFND0004.appendToElement(tdoc);
            loadZalrotroXBRL(tdoc, tdoc.getDocumentElement());
            String status = sbrDocumentTFND0004.getSBRDocumentStatus();
            // Lodged status is matched ignoring case here, while the other status checks in this
            // class use exact matches.
            if (status != null && status.equalsIgnoreCase("lodge_complete")) {
                disableZalrotroXBRL();
                isDisabled = true;
            } else {
                if (isDisabled) {
                    enableZalrotroXBRL();
                    isDisabled = false;
                }
            }
            // A missing or "created" status clears both acceptance ticks after the load.
            if (status == null || status.equals("created")) {
                agentStatementAcceptedI.setZalrotroElementValue(null);
                businessStatementAcceptedI.setZalrotroElementValue(null);
            }
            // Each box is replaced only when the model has items for it; otherwise
            // setEventItemsModel is not called for that box.
            EventItems eventItems = sbrDocumentTFND0004.getBusinessEventItems();
            if (eventItems != null) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }
            eventItems = sbrDocumentTFND0004.getOverallEventItems();
            if (eventItems != null) {
                overalleventitemsvbox.setEventItemsModel(eventItems);
            }
            // Example: both maxima null gives "No error (yet)". Business "Information" with
            // overall null gives "Success", or "Successfully lodged" when the status is exactly
            // "lodge_complete". Any other code in either box gives "Error" with the details shown.
            String maxBusSeverity = businesseventitemsvbox.getMaximumSeverityCode();
            String maxOverSeverity = overalleventitemsvbox.getMaximumSeverityCode();
            if (maxBusSeverity == null && maxOverSeverity == null) {
                summary_message.setText("No error (yet)");
                hide_detail();
            } else if ((maxBusSeverity != null && !maxBusSeverity.equals("Information")) || (maxOverSeverity != null && !maxOverSeverity.equals("Information"))) {
                summary_message.setText("Error");
                show_detail();
            } else {
                if (status != null && status.equals("lodge_complete")) {
                    summary_message.setText("Successfully lodged");
                    hide_detail();
                } else {
                    summary_message.setText("Success");
                    hide_detail();
                }
            }
            // Loaded on every non-null model, and used for the descriptions in the conflict
            // messages.
            cats = ZalrotroLabelCategoryOfTaxScale.getDefaultItemsMapSatic();
            catoptions = ZalrotroLabelCategoryOfTaxScaleOptions.getDefaultItemsMapSatic();
            // Unlike autocompleteTaxScale, this keeps the loaded category and option values and
            // only decides which tax scale controls are editable.
            initialAutocompleteTaxScale(); // Model changed
            // A lodged document keeps every field locked, including the tax scale fields.
            if (isDisabled) {
                // initialAutocompleteTaxScale can re-enable the tax scale combos, so the form-wide
                // lock is applied again after it.
                disableZalrotroXBRL();
            }
        } finally {
            doupdates = true;
        }
    }

    /**
     * Prepares the current form for a new lodgement. The status becomes "created", any lock is
     * lifted, and the message boxes and both acceptance ticks are cleared. The tax scale is then
     * derived again from the payee answers already entered. Field values other than the ticks are
     * left as they are, and the listeners stay live throughout.
     */
    public void newCounterpartyTFND() throws Exception {
        sbrDocumentStatus.setText("created");
        if (isDisabled) {
            enableZalrotroXBRL();
            isDisabled = false;
        }
        overalleventitemsvbox.setEventItemsModel(null);
        businesseventitemsvbox.setEventItemsModel(null);
        summary_message.setText("New form (no lodgement messages)");
        agentStatementAcceptedI.setZalrotroElementValue(null);
        businessStatementAcceptedI.setZalrotroElementValue(null);
        autocompleteTaxScale(); // New counterparty TFND
    }

    /**
     * These accessors return the widgets' current values for callers; the acceptance values come
     * back as the strings the widgets hold, and the signature dates as LocalDate.
     */
    public String getBusinessStatementAcceptedI() {
        return businessStatementAcceptedI.getZalrotroElementValue();
    }

    public String getAgentStatementAcceptedI() {
        return agentStatementAcceptedI.getZalrotroElementValue();
    }

    public String getAgentAustralianBusinessNumberId() {
        return agentAustralianBusinessNumberId.getZalrotroElementValue();
    }

    public String getBusinessAustralianBusinessNumberId() {
        return businessAustralianBusinessNumberId.getZalrotroElementValue();
    }

    public LocalDate getBusinessSignatureDateI() {
        return businessSignatureD.getLocalDate();
    }

    public LocalDate getAgentSignatureDateI() {
        return agentSignatureD.getLocalDate();
    }

    public void setSBRDocumentDateTimeToNow() {
        sbrDocumentDateTime.setDateTimeToNow();
    }

    /**
     * Copies the business master file into the read-only business panel unless the status is
     * exactly "lodge_complete"; in that case the panel keeps what the model loaded. The
     * holiday-maker cache is cleared first, so a lodged document or a null file leaves it null and
     * autocompleteTaxScale picks option "U". A null address or contact clears just that group of
     * labels.
     */
    public void setBusinessDetails(BusinessMasterFile businessMasterFile) {
        workingHolidayMakerRegistration = null;
        String status = sbrDocumentStatus.getText();
        if (status == null || !status.equals("lodge_complete")) {
            if (businessMasterFile == null) {
                businessAustralianBusinessNumberId.setText(null);
                businessWithholdingPayerNumberId.setText(null);
                businessOrganisationDetailsOrganisationBranchC.setText(null);
                businessOrganisationNameDetailsOrganisationalNameT.setText(null);
                businessLine1T.setText(null);
                businessLine2T.setText(null);
                businessLocalityNameT.setText(null);
                businessStateOrTerritoryC.setText(null);
                businessPostcodeT.setText(null);
                businessCountryC.setZalrotroElementValue(null);
                businessPersonUnstructuredNameFullNameT.setText(null);
                businessTelephoneAreaC.setText(null);
                businessTelephoneMinimalN.setText(null);
                businessElectronicMailAddressT.setText(null);
            } else {
                businessAustralianBusinessNumberId.setText(businessMasterFile.getBusinessABN());
                businessWithholdingPayerNumberId.setText(businessMasterFile.getBusinessWPN());
                businessOrganisationDetailsOrganisationBranchC.setText(businessMasterFile.getBusinessABNBranch());
                businessOrganisationNameDetailsOrganisationalNameT.setText(businessMasterFile.getBusinessLegalName());
                TFND0004AddressDetailsBusiness addr = businessMasterFile.getBusinessBusinessAddress();
                if (addr != null) {
                    businessLine1T.setText(addr.getLine1T());
                    businessLine2T.setText(addr.getLine2T());
                    businessLocalityNameT.setText(addr.getLocalityNameT());
                    businessStateOrTerritoryC.setText(addr.getStateOrTerritoryC());
                    businessPostcodeT.setText(addr.getPostcodeT());
                    businessCountryC.setZalrotroElementValue(addr.getCountryC());
                } else {
                    businessLine1T.setText(null);
                    businessLine2T.setText(null);
                    businessLocalityNameT.setText(null);
                    businessStateOrTerritoryC.setText(null);
                    businessPostcodeT.setText(null);
                    businessCountryC.setZalrotroElementValue(null);
                }
                TFND0004ElectronicContact ec = businessMasterFile.getBusinessElectronicContact();
                if (ec != null) {
                    businessPersonUnstructuredNameFullNameT.setText(ec.getPersonUnstructuredNameFullNameT());
                    businessTelephoneAreaC.setText(ec.getTelephoneAreaC());
                    businessTelephoneMinimalN.setText(ec.getTelephoneMinimalN());
                    businessElectronicMailAddressT.setText(ec.getElectronicMailAddressT());
                } else {
                    businessPersonUnstructuredNameFullNameT.setText(null);
                    businessTelephoneAreaC.setText(null);
                    businessTelephoneMinimalN.setText(null);
                    businessElectronicMailAddressT.setText(null);
                }
                workingHolidayMakerRegistration = businessMasterFile.getWorkingHolidayMakerRegistration();
            }
        }
    }

    /**
     * Fills the agent panel from the profile and switches the signing layout. With no profile or
     * no agent details, the agent fields and tick are cleared, the section is removed, business
     * signing is unlocked and the business declaration is shown. With agent details, the section
     * is shown and business signing locked and cleared only for a non-empty agent ABN. Otherwise
     * the section is removed and business signing unlocked, but the agent declaration text is
     * still used. Nothing changes on a lodged document.
     */
    public void setProfileDetails(Profile profileXBRL) {
        String status = sbrDocumentStatus.getText();
        if (status == null || !status.equals("lodge_complete")) {
            AgentDetails agentDetails = null;
            if (profileXBRL != null)
                agentDetails = profileXBRL.getAgentDetails();
            if (agentDetails == null) {
                agentAustralianBusinessNumberId.setText(null);
                agentTaxAgentNumberId.setText(null);
                agentOrganisationNameDetailsOrganisationalNameT.setText(null);
                agentLine1T.setText(null);
                agentLine2T.setText(null);
                agentLocalityNameT.setText(null);
                agentStateOrTerritoryC.setText(null);
                agentPostcodeT.setText(null);
                agentCountryC.setZalrotroElementValue(null);
                agentPersonUnstructuredNameFullNameT.setText(null);
                agentTelephoneAreaC.setText(null);
                agentTelephoneMinimalN.setText(null);
                agentElectronicMailAddressT.setText(null);
                agentSignatoryIdentifierT.setText(null);
                agentSignatureD.setZalrotroElementValue(null);
                agentStatementAcceptedI.setZalrotroElementValue(null);
                
                // Hidden and unmanaged so it takes no layout space, then removed from the pane's
                // children as well.
                intermediarysection.setVisible(false);
                intermediarysection.setManaged(false);
                if (getPane().getChildren().contains(intermediarysection))
                    getPane().getChildren().remove(intermediarysection);
                
                // The business signing fields are unlocked through each widget's own controller
                // rather than the widget itself.
                businessStatementAcceptedI.getZalrotroController().enableZalrotroXBRL();
                businessSignatureD.getZalrotroController().enableZalrotroXBRL();
                businessSignatoryIdentifierT.getZalrotroController().enableZalrotroXBRL();

                String declarationText = "I declare that the information transmitted in this Tax File Number Declaration is true and correct and that I am authorised to make this declaration.";
                payer_declaration.setText(declarationText);
            } else {
                agentAustralianBusinessNumberId.setText(agentDetails.getAgentABN());
                agentTaxAgentNumberId.setText(agentDetails.getAgentNumber());
                agentOrganisationNameDetailsOrganisationalNameT.setText(agentDetails.getAgentLegalName());
                TFND0004AddressDetailsBusiness addr = agentDetails.getAgentBusinessAddress();
                if (addr != null) {
                    agentLine1T.setText(addr.getLine1T());
                    agentLine2T.setText(addr.getLine2T());
                    agentLocalityNameT.setText(addr.getLocalityNameT());
                    agentStateOrTerritoryC.setText(addr.getStateOrTerritoryC());
                    agentPostcodeT.setText(addr.getPostcodeT());
                    agentCountryC.setZalrotroElementValue(addr.getCountryC());
                } else {
                    agentLine1T.setText(null);
                    agentLine2T.setText(null);
                    agentLocalityNameT.setText(null);
                    agentStateOrTerritoryC.setText(null);
                    agentPostcodeT.setText(null);
                    agentCountryC.setZalrotroElementValue(null);
                }

                ProfileElectronicContact ec = agentDetails.getAgentElectronicContact();
                if (ec != null) {
                    agentPersonUnstructuredNameFullNameT.setText(ec.getPersonUnstructuredNameFullNameT());
                    agentTelephoneAreaC.setText(ec.getTelephoneAreaC());
                    agentTelephoneMinimalN.setText(ec.getTelephoneMinimalN());
                    agentElectronicMailAddressT.setText(ec.getElectronicMailAddressT());
                } else {
                    agentPersonUnstructuredNameFullNameT.setText(null);
                    agentTelephoneAreaC.setText(null);
                    agentTelephoneMinimalN.setText(null);
                    agentElectronicMailAddressT.setText(null);
                }

                // Hide the entire intermediary section if agent ABN is blank
                String agentABN = agentDetails.getAgentABN();
                if (agentABN != null && !agentABN.isEmpty()) {
                    // Show the section when agent ABN exists
                    intermediarysection.setVisible(true);
                    intermediarysection.setManaged(true);

                    // The contains check matters: JavaFX rejects adding a node that is already
                    // among a parent's children.
                    if (!getPane().getChildren().contains(intermediarysection))
                        getPane().getChildren().add(intermediarysection);

                    // Disable related fields in the Business Sender Details section
                    businessStatementAcceptedI.getZalrotroController().disableZalrotroXBRL();
                    businessSignatureD.getZalrotroController().disableZalrotroXBRL();
                    businessSignatoryIdentifierT.getZalrotroController().disableZalrotroXBRL();

                    // Cleared so that no business acceptance, date or signatory is left next to
                    // the agent's lodgement.
                    businessStatementAcceptedI.setZalrotroElementValue(null);
                    businessSignatureD.setZalrotroElementValue(null);
                    businessSignatoryIdentifierT.setZalrotroElementValue(null);
                } else {
                    intermediarysection.setVisible(false);
                    intermediarysection.setManaged(false);
                            if (getPane().getChildren().contains(intermediarysection))
                        getPane().getChildren().remove(intermediarysection);
                    // Show the related fields if agent ABN is empty
                    businessStatementAcceptedI.getZalrotroController().enableZalrotroXBRL();
                    businessSignatureD.getZalrotroController().enableZalrotroXBRL();
                    businessSignatoryIdentifierT.getZalrotroController().enableZalrotroXBRL();
                }

                // Payer declaration for lodgement through an agent
                String declarationText = "I declare that:\n" +
                                        "* All of the information I have provided to the agent for the preparation of this document is true and correct,\n" +
                                        "* I authorise the agent to give this document to the Commissioner of Taxation.";
                payer_declaration.setText(declarationText);
            }
        }
    }

    /**
     * Shows both message boxes and swaps the links; focus moves to the link that stays visible
     * before the other link is made unmanaged.
     */
    @FXML
    public void show_detail() {
        overalleventitemsvbox.setVisible(true);
        businesseventitemsvbox.setVisible(true);
        show_detail.setVisible(false);
        hide_detail.setVisible(true);
        overalleventitemsvbox.setManaged(true);
        businesseventitemsvbox.setManaged(true);
        hide_detail.setManaged(true);
        hide_detail.requestFocus();
        show_detail.setManaged(false);
    }

    /**
     * Mirror of show_detail: hides and unmanages both boxes so they take no layout space, and
     * leaves only the show link visible and focused.
     */
    @FXML
    public void hide_detail() {
        overalleventitemsvbox.setVisible(false);
        businesseventitemsvbox.setVisible(false);
        show_detail.setVisible(true);
        hide_detail.setVisible(false);
        overalleventitemsvbox.setManaged(false);
        businesseventitemsvbox.setManaged(false);
        show_detail.setManaged(true);
        show_detail.requestFocus();
        hide_detail.setManaged(false);
    }

    /**
     * Returns true for a non-empty value and clears the field's error mark. Otherwise it marks the
     * field and throws with the field's description, so callers stop at the first missing field.
     */
    private boolean validate_required(ZalrotroLabelText labelText) throws Exception {
        String value = labelText.getZalrotroElementValue();
        if (value == null || value.isEmpty()) {
            labelText.setErrorDisplay("error");
            throw new Exception("Error, '" + labelText.getZalrotroElementDescription() + "', is required.");
        } else {
            labelText.setErrorDisplay(null);
            return true;
        }
    }

    /**
     * Checks the payee fields in a fixed order, marks the first field that fails and throws with a
     * message for the user. A field that passes has its mark cleared, while fields after the
     * failing one keep whatever mark they had. Returns true only when every check passes.
     */
    public boolean validate() throws Exception 
    {
        // A blank number is allowed without an exemption code when the basis is "V", "D" or "N".
        // Example: number blank, basis "C" and code blank marks both fields and throws, while
        // basis "D" passes this step.
        String val = TaxFileNumberId.getZalrotroElementValue();
        if (val == null || val.isEmpty()) {
            String basis = PaymentBasisC.getZalrotroElementValue();
            if (basis == null || (!basis.equals("V") && !basis.equals("D") && !basis.equals("N") )) {
                String ex = IdentificationExemptionDetailsTFNExemptionTypeC.getZalrotroElementValue();
                if (ex == null || ex.isEmpty()) {
                    TaxFileNumberId.setErrorDisplay("error");
                    IdentificationExemptionDetailsTFNExemptionTypeC.setErrorDisplay("error");
                    throw new Exception("Error, one of TFN or TFN exemption code must be completed.");
                }
            }
        }
        TaxFileNumberId.validateInput();
        TaxFileNumberId.setErrorDisplay(null);
        IdentificationExemptionDetailsTFNExemptionTypeC.setErrorDisplay(null);
        validate_required(Line1T);
        validate_required(LocalityNameT);
        

        validate_required(FamilyNameT);

        // Only the exact code "au" counts as Australian and needs a state and postcode; any other
        // code needs both blank. Example: "au" with a blank postcode throws, and a country other
        // than "au" with any state filled in throws.
        String countryCode = CountryC.getZalrotroElementValue();
        if (countryCode == null || countryCode.isEmpty()) {
            CountryC.setErrorDisplay("error");
            throw new Exception("Error, Payee country is required.");
        }
        CountryC.setErrorDisplay(null);

        val = StateOrTerritoryC.getZalrotroElementValue();
        if (countryCode.equals("au")) { // Australian address
            if (val == null || val.isEmpty()) {
                StateOrTerritoryC.setErrorDisplay("error");
                throw new Exception("Error, Payee state is required for Australian addresses.");
            }
        } else { // Overseas address
            if (val != null && !val.isEmpty()) {
                StateOrTerritoryC.setErrorDisplay("error");
                throw new Exception("Error, Payee state must be blank for overseas addresses.");
            }
        }
        StateOrTerritoryC.setErrorDisplay(null);

        val = PostcodeT.getZalrotroElementValue();
        if (countryCode.equals("au")) { // Australian address
            if (val == null || val.isEmpty()) {
                PostcodeT.setErrorDisplay("error");
                throw new Exception("Error, Payee postcode is required for Australian addresses.");
            }
        } else { // Overseas address
            if (val != null && !val.isEmpty()) {
                PostcodeT.setErrorDisplay("error");
                throw new Exception("Error, Payee postcode must be blank for overseas addresses.");
            }
        }
        PostcodeT.setErrorDisplay(null);

        val = ResidencyTaxPurposesPersonStatusC.getZalrotroElementValue();
        if (val == null || val.isEmpty()) {
            ResidencyTaxPurposesPersonStatusC.setErrorDisplay("error");
            throw new Exception("Error, Payee residency status is required.");
        } else {
            ResidencyTaxPurposesPersonStatusC.setErrorDisplay(null);
        }

        val = PaymentBasisC.getZalrotroElementValue();
        if (val == null || val.isEmpty()) {
            PaymentBasisC.setErrorDisplay("error");
            throw new Exception("Error, Payee payment basis is required.");
        } else {
            PaymentBasisC.setErrorDisplay(null);
        }

        val = TaxOffsetClaimTaxFreeThresholdI.getZalrotroElementValue();
        if (val == null || val.isEmpty()) {
            TaxOffsetClaimTaxFreeThresholdI.setErrorDisplay("error");
            throw new Exception("Error, Payee claim tax free threshold is required.");
        } else {
            TaxOffsetClaimTaxFreeThresholdI.setErrorDisplay(null);
        }

        // Only presence is checked here, not which answer was chosen.
        val = StatementAcceptedI.getZalrotroElementValue();
        if (val == null || val.isEmpty()) {
            StatementAcceptedI.setErrorDisplay("error");
            throw new Exception("Error, Payee declaration statement accepted indicator is required.");
        } else {
            StatementAcceptedI.setErrorDisplay(null);
        }       

        return true;
    } 

    /**
     * Applies a non-blank override by narrowing the category list to the one matching default
     * item, selecting the key and locking the combo. A blank override returns at once without
     * undoing an earlier narrowing. A key with no matching default item leaves an empty list but
     * is still written and locked. A null default list restores the combo's own defaults instead.
     */
    protected void overrideCategoryOfTaxScale() { // The category of tax scale override has changed.
        String key = categoryOfTaxScaleOverride.getZalrotroElementValue();
        if (key == null || key.isEmpty()) 
            return;
        ObservableList<Pair<String,String>> validvals = FXCollections.observableArrayList();
        List<Pair<String,String>> allvals = ZalrotroLabelCategoryOfTaxScale.getDefaultItemsArrayListStatic();
        if (allvals == null) {
            categoryOfTaxScale.setDefaultItems();
            return;
        }
        for (Pair<String,String> p : allvals) {
            if (key == null || key.isEmpty()) {
                break; // Not valid - no override
            } else if (p.getKey().equals(key)) {
                validvals.add(p);
                break;
            }
        }
        categoryOfTaxScale.setItems(validvals);
        if (key != null && !key.isEmpty()) {
            categoryOfTaxScale.setZalrotroElementValue(key);
            categoryOfTaxScale.disableZalrotroXBRL();
        }
    }

    /**
     * Narrows the category list to the default items whose keys appear in keys, in the default
     * list's order rather than the order of keys. Unmatched keys are dropped and the selected
     * value is not touched. Example: keys {"V"} leaves just the V item. A null array or a null
     * default list falls back to the combo's defaults.
     */
    protected void updateCategoryOfTaxScale(String[] keys) {
        if (keys != null && keys.length >= 0) {
            ObservableList<Pair<String,String>> validvals = FXCollections.observableArrayList();
            List<Pair<String,String>> allvals = ZalrotroLabelCategoryOfTaxScale.getDefaultItemsArrayListStatic();
            if (allvals == null) {
                categoryOfTaxScale.setDefaultItems();
                return;
            }
            for (Pair<String,String> p : allvals) {
                for (int i=0;i<keys.length;++i) {
                    if (p.getKey().equals(keys[i])) {
                        validvals.add(p);
                        break;
                    }
                }
            }
            categoryOfTaxScale.setItems(validvals);
        } else {
            categoryOfTaxScale.setDefaultItems();
        }
    }

    /**
     * Same filtering for the option combo, with one addition: if exactly one non-blank key
     * matched, that key is selected. Example: {"", "N"} gives the blank and N items and selects N,
     * while {"", "T", "D"} matches two non-blank keys and leaves the current value alone.
     */
    protected void updateCategoryOfTaxScaleOptions(String[] keys) {
        if (keys != null && keys.length >= 0) {
            ObservableList<Pair<String,String>> validvals = FXCollections.observableArrayList();
            List<Pair<String,String>> allvals = ZalrotroLabelCategoryOfTaxScaleOptions.getDefaultItemsArrayListStatic();
            if (allvals == null) {
                categoryOfTaxScaleOptions.setDefaultItems();
                return;
            }
            String last = null;
            int count = 0;
            for (Pair<String,String> p : allvals) {
                for (int i=0;i<keys.length;++i) {
                    String key = p.getKey();
                    if (key.equals(keys[i])) {
                        validvals.add(p);
                        if (!key.isEmpty()) {
                            last = key;
                            ++count;
                        }
                        break;
                    }
                }
            }
            categoryOfTaxScaleOptions.setItems(validvals);
            // A single non-blank option is selected automatically
            if (count == 1)
                categoryOfTaxScaleOptions.setZalrotroElementValue(last);
        } else {
            categoryOfTaxScaleOptions.setDefaultItems();
        }
    }

    /**
     * Rebuilds the option list for the current category. A blank category gives the default list,
     * "R" depends on the threshold answer and the basis, the other listed categories map to fixed
     * key sets, and an unknown one gives the defaults. Example: "R" with threshold "true" and
     * basis "P" gives {"", "T", "D"} with nothing auto-selected; threshold "false" or null gives
     * {"", "N"}, which selects N.
     */
    protected void updateCategoryOfTaxScaleOptions() { // Update based on current Category of Tax Scale value
        String val = categoryOfTaxScale.getZalrotroElementValue();
        if (val == null || val.isEmpty()) {
            categoryOfTaxScaleOptions.setDefaultItems();
            return;
        }
        String tft = TaxOffsetClaimTaxFreeThresholdI.getZalrotroElementValue();
        String basis = PaymentBasisC.getZalrotroElementValue();
        if (val != null && val.equals("R")) { // Resident
            if (tft != null && !tft.equals("false"))
                if (basis != null && (basis.equals("C") || basis.equals("P")))
                    updateCategoryOfTaxScaleOptions(new String[]{ "", "T", "D" }); // Tax free threshold, daily worker
                else
                    updateCategoryOfTaxScaleOptions(new String[]{ "", "T" }); // Tax free threshold
            else
                updateCategoryOfTaxScaleOptions(new String[]{ "", "N" }); // No tax free threshold
        } else {
            switch (val) {
            case "R": // Residents
                updateCategoryOfTaxScaleOptions(new String[]{ "", "N", "T", "D" }); // No TFT, Tax-free threshold, Daily worker
                break;
            case "A":
                updateCategoryOfTaxScaleOptions(new String[]{ "", "N", "T", "D", "P" });
                break;
            case "C":
                updateCategoryOfTaxScaleOptions(new String[]{ "", "N", "T", "F" });
                break;
            case "S": // Seniors and pensioners
                updateCategoryOfTaxScaleOptions(new String[]{ "", "S", "M", "I" }); // One, Member of a couple, Illness separated from spouse
                break;
            case "H": // Working holiday maker
                updateCategoryOfTaxScaleOptions(new String[]{ "", "R", "U", "F" }); // Registered, Unregistered, Other foreign
                break;
            case "W":
                updateCategoryOfTaxScaleOptions(new String[]{ "", "P" });
                break;
            case "F": // Non-resident
                updateCategoryOfTaxScaleOptions(new String[]{ "", "F" }); // Other foreign
                break;
            case "N":
                updateCategoryOfTaxScaleOptions(new String[]{ "", "F", "A" }); // Other foreign, Australian sourced income
                break;
            case "D": // Daily or casual
                updateCategoryOfTaxScaleOptions(new String[]{ "", "V", "B", "Z" });
                break;
            case "V": // Voluntary agreement
                updateCategoryOfTaxScaleOptions(new String[]{ "", "C", "O" });
                break;
            default:
                categoryOfTaxScaleOptions.setDefaultItems();
                break;
            }
        }
    }

    /**
     * Returns null for null, the key itself while the map has not been loaded, and otherwise the
     * map's entry, which is null for an unknown key.
     */
    protected String getCatDescription(String key) {
        if (key == null)
            return null;
        if (cats == null)
            return key;
        return cats.get(key);
    }

    /**
     * Same lookup against the option map.
     */
    protected String getCatOptionDescription(String key) {
        if (key == null)
            return null;
        if (catoptions == null)
            return key;
        return catoptions.get(key);
    }

    /**
     * Sets one conflict message or clears it. The first rule fires when the exemption code is "0"
     * and the category is "R", "A" or "C", and returns before the second rule is tried. The second
     * fires when the option is "N" and the threshold answer is exactly "true"; its longer wording
     * is used only for residency "Resident" with basis "C".
     */
    protected void validateTaxTreatmentConsistency() {
        // Show a message when the category of tax scale or its option conflicts with the payee details
        String catOfTaxScale = categoryOfTaxScale.getZalrotroElementValue();
        String taxScaleOptions = categoryOfTaxScaleOptions.getZalrotroElementValue();

        String exemptionTypeC = IdentificationExemptionDetailsTFNExemptionTypeC.getZalrotroElementValue();
        if (exemptionTypeC != null && !exemptionTypeC.isEmpty() && exemptionTypeC.equals("0") && catOfTaxScale != null) {
            if (catOfTaxScale.equals("R")) {
                tax_treatment_error_message.setText("No TFN quoted and category of tax scale is " + getCatDescription("R") + " but option is not " + getCatOptionDescription("N"));
                return;
            } else if (catOfTaxScale.equals("A")) {
                tax_treatment_error_message.setText("No TFN quoted and category of tax scale is " + getCatDescription("A") + " but option is not " + getCatOptionDescription("N"));
                return;
            } else if (catOfTaxScale.equals("C")) {
                tax_treatment_error_message.setText("No TFN quoted and category of tax scale is " + getCatDescription("C") + " but option is not " + getCatOptionDescription("N"));
                return;
            }
        }

        String tft = TaxOffsetClaimTaxFreeThresholdI.getZalrotroElementValue();
        String resident = ResidencyTaxPurposesPersonStatusC.getZalrotroElementValue();
        String basis = PaymentBasisC.getZalrotroElementValue();

        if (taxScaleOptions != null && taxScaleOptions.equals("N") && tft != null && tft.equals("true")) {
            if (resident != null && resident.equals("Resident") && basis != null && basis.equals("C"))
                tax_treatment_error_message.setText("Error, claim tax free threshold is Yes but catagory options is No tax free threshold. For a casual or daily worker claiming the tax free threshold it should be Tax free threshold or Daily.");
            else
                tax_treatment_error_message.setText("Error, claim tax free threshold is Yes but catagory options is No tax free threshold");
            return;
        }
        tax_treatment_error_message.setText(null);
    }

    /**
     * Derives the category and option from the payee's answers and decides which combos stay
     * editable; the first matching rule wins. The order is: override, basis "V", no number with
     * exemption blank or "0", residency blank, holiday maker or non-resident, basis blank, "L",
     * "D" or "N", the seniors offset, basis "S", then "F", "P" or "C" by threshold, then the full
     * list. The category value is set before updateCategoryOfTaxScaleOptions runs, because the
     * option list is built from it.
     */
    protected void autocompleteTaxScale() {
        // Does the category of tax scale override force a value?
        String key = categoryOfTaxScaleOverride.getZalrotroElementValue();
        if (key != null && !key.isEmpty()) {
            @SuppressWarnings("unchecked")
            ObservableList<Pair<String,String>> validvals = FXCollections.observableArrayList();
            List<Pair<String,String>> allvals = ZalrotroLabelCategoryOfTaxScale.getDefaultItemsArrayListStatic();
            if (allvals == null) {
                categoryOfTaxScale.setDefaultItems();
                return;
            }
            for (Pair<String,String> p : allvals) {
                if (key == null || key.isEmpty()) {
                    break; // Not valid - no override
                } else if (p.getKey().equals(key)) {
                    validvals.add(p);
                    break;
                }
            }
            categoryOfTaxScale.setItems(validvals);
            categoryOfTaxScale.setZalrotroElementValue(key);
            categoryOfTaxScale.disableZalrotroXBRL();
            updateCategoryOfTaxScaleOptions();
            categoryOfTaxScaleOptions.enableZalrotroXBRL();
            return;
        }

        // -- Special case Voluntary Agreement - payment basis needs setting
        String paymentBasis = PaymentBasisC.getZalrotroElementValue();
        // Basis "V" locks the category to "V" and leaves the option editable within that
        // category's list.
        if (paymentBasis != null && paymentBasis.equals("V")) {
            updateCategoryOfTaxScale(new String[]{"V"});
            categoryOfTaxScale.setZalrotroElementValue("V");
            categoryOfTaxScale.disableZalrotroXBRL();
            categoryOfTaxScaleOptions.enableZalrotroXBRL();
            updateCategoryOfTaxScaleOptions();
            return;
        }
        
        String tfn = TaxFileNumberId.getZalrotroElementValue();
        String residencyStatus = ResidencyTaxPurposesPersonStatusC.getZalrotroElementValue();
        
        // This no-number route applies when the number is blank and the exemption code is blank or
        // "0". Example: exemption "0" with residency "Resident" gives category "N", locked, with
        // option "A". Any residency other than holiday maker or "Resident" gives option "F".
        if ((tfn == null || tfn.isEmpty()) && (IdentificationExemptionDetailsTFNExemptionTypeC.getZalrotroElementValue() == null || IdentificationExemptionDetailsTFNExemptionTypeC.getZalrotroElementValue().isEmpty() || IdentificationExemptionDetailsTFNExemptionTypeC.getZalrotroElementValue().equals("0") )) {
            if (residencyStatus != null && residencyStatus.equals("Working Holiday Maker")) {
                updateCategoryOfTaxScale(new String[]{"H"});
                categoryOfTaxScale.setZalrotroElementValue("H");
                categoryOfTaxScale.disableZalrotroXBRL();
                updateCategoryOfTaxScaleOptions();
                categoryOfTaxScaleOptions.setZalrotroElementValue("F");
                categoryOfTaxScaleOptions.disableZalrotroXBRL();
                return;
            }
            updateCategoryOfTaxScale(new String[]{"N"});
            categoryOfTaxScale.setZalrotroElementValue("N");
            categoryOfTaxScale.disableZalrotroXBRL();
            updateCategoryOfTaxScaleOptions();
            if (residencyStatus != null && residencyStatus.equals("Resident"))
               categoryOfTaxScaleOptions.setZalrotroElementValue("A"); // Australian sourced income
            else
                categoryOfTaxScaleOptions.setZalrotroElementValue("F"); // Other foreign
            categoryOfTaxScaleOptions.disableZalrotroXBRL();
            return;
        }

        // TFN available, Residency status given
        if (residencyStatus == null || residencyStatus.isEmpty()) {
            // A blank residency restores the full category list and leaves both combos editable.
            updateCategoryOfTaxScale(new String[]{"R", "A", "C", "S", "H", "W", "F", "N", "D", "V"});
            categoryOfTaxScale.enableZalrotroXBRL();
            updateCategoryOfTaxScaleOptions();
            categoryOfTaxScaleOptions.enableZalrotroXBRL();
            return;
        } else if (residencyStatus != null && residencyStatus.equals("Working Holiday Maker")) {
            updateCategoryOfTaxScale(new String[]{"H"});
            categoryOfTaxScale.setZalrotroElementValue("H");
            categoryOfTaxScale.disableZalrotroXBRL();
            updateCategoryOfTaxScaleOptions();

            // Option "R" is chosen only when the cached registration is exactly "true"; a null
            // cache, as after a null master file, gives "U".
            if (workingHolidayMakerRegistration != null && workingHolidayMakerRegistration.equals("true"))
                categoryOfTaxScaleOptions.setZalrotroElementValue("R");
            else
                categoryOfTaxScaleOptions.setZalrotroElementValue("U");
            categoryOfTaxScaleOptions.disableZalrotroXBRL();
            return;
        } else if (residencyStatus != null && residencyStatus.equals("Non-Resident")) {
            // The list holds six categories, but the value is forced to "F" with option "F" and
            // both combos are locked.
            updateCategoryOfTaxScale(new String[]{"C", "H", "W", "F", "N", "D"});
            categoryOfTaxScale.setZalrotroElementValue("F");
            categoryOfTaxScale.disableZalrotroXBRL();
            updateCategoryOfTaxScaleOptions();
            categoryOfTaxScaleOptions.setZalrotroElementValue("F");
            categoryOfTaxScaleOptions.disableZalrotroXBRL();
            return;
        }
        
        String tft = TaxOffsetClaimTaxFreeThresholdI.getZalrotroElementValue();

        // With no basis yet, both combos are unlocked and the category list is not narrowed here.
        if (paymentBasis == null || paymentBasis.isEmpty()) {
            categoryOfTaxScale.enableZalrotroXBRL();
            updateCategoryOfTaxScaleOptions();
            categoryOfTaxScaleOptions.enableZalrotroXBRL();
            return;
        }
        
        if (paymentBasis.equals("L")) { // Combined or lump sum only
            updateCategoryOfTaxScale(new String[]{"R", "A", "C", "S", "H", "W", "F", "N", "D", "V"});
            categoryOfTaxScale.enableZalrotroXBRL();
            updateCategoryOfTaxScaleOptions();
            categoryOfTaxScaleOptions.enableZalrotroXBRL();
            return;
        } else if (paymentBasis.equals("D")) { // Daily basis only 
            // Bases "D" and "N" both lock category "D", with option "B" and "Z" respectively.
            updateCategoryOfTaxScale(new String[]{"D"});
            categoryOfTaxScale.setZalrotroElementValue("D");
            categoryOfTaxScale.disableZalrotroXBRL();
            updateCategoryOfTaxScaleOptions();
            categoryOfTaxScaleOptions.setZalrotroElementValue("B");
            categoryOfTaxScaleOptions.disableZalrotroXBRL();
            return;
        } else if (paymentBasis.equals("N")) { // No basis provided
            updateCategoryOfTaxScale(new String[]{"D"});
            categoryOfTaxScale.setZalrotroElementValue("D");
            categoryOfTaxScale.disableZalrotroXBRL();
            updateCategoryOfTaxScaleOptions();
            categoryOfTaxScaleOptions.setZalrotroElementValue("Z");
            categoryOfTaxScaleOptions.disableZalrotroXBRL();
            return;
        }

        String seniorsTaxOffset = seniorsAndPensionersTaxOffset.getZalrotroElementValue();
        // With the offset answer "true", a recognised offset type picks a locked "S" category; an
        // unrecognised or blank type unlocks both combos over the full list.
        if (seniorsTaxOffset != null && !seniorsTaxOffset.isEmpty() && seniorsTaxOffset.equals("true")) { // Is a seniors and pensioners tax offset
            String seniorsTaxOffsetType = seniorsAndPensionersTaxOffsetType.getZalrotroElementValue();
            if (seniorsTaxOffsetType != null && seniorsTaxOffsetType.equals("single")) {
                updateCategoryOfTaxScale(new String[]{"S"});
                categoryOfTaxScale.setZalrotroElementValue("S");
                categoryOfTaxScale.disableZalrotroXBRL();
                updateCategoryOfTaxScaleOptions();
                categoryOfTaxScaleOptions.setZalrotroElementValue("S");
                categoryOfTaxScaleOptions.disableZalrotroXBRL();
                return;
            } else if (seniorsTaxOffsetType != null && seniorsTaxOffsetType.equals("member-of-a-couple")) {
                updateCategoryOfTaxScale(new String[]{"S"});
                categoryOfTaxScale.setZalrotroElementValue("S");
                categoryOfTaxScale.disableZalrotroXBRL();
                updateCategoryOfTaxScaleOptions();
                categoryOfTaxScaleOptions.setZalrotroElementValue("M");
                categoryOfTaxScaleOptions.disableZalrotroXBRL();
                return;
            } else if (seniorsTaxOffsetType != null && seniorsTaxOffsetType.equals("illness-separated")) {
                updateCategoryOfTaxScale(new String[]{"S"});
                categoryOfTaxScale.setZalrotroElementValue("S");
                categoryOfTaxScale.disableZalrotroXBRL();
                updateCategoryOfTaxScaleOptions();
                categoryOfTaxScaleOptions.setZalrotroElementValue("I");
                categoryOfTaxScaleOptions.disableZalrotroXBRL();
                return;
            }
            updateCategoryOfTaxScale(new String[]{"R", "A", "C", "S", "H", "W", "F", "N", "D", "V"});
            categoryOfTaxScale.enableZalrotroXBRL();
            updateCategoryOfTaxScaleOptions();
            categoryOfTaxScaleOptions.enableZalrotroXBRL();
            return;
        } else { // not seniors and pensioners tax offset
            if (paymentBasis.equals("S")) {
                updateCategoryOfTaxScale(new String[]{"R", "A", "C", "S", "H", "W", "F", "N", "D", "V"});
                categoryOfTaxScale.enableZalrotroXBRL();
                updateCategoryOfTaxScaleOptions();
                categoryOfTaxScaleOptions.enableZalrotroXBRL();
                return;
            }
            else if (paymentBasis != null && (paymentBasis.equals("F") || paymentBasis.equals("P") || paymentBasis.equals("C"))) { // Fixed and pro-rata basis
                if (tft == null || tft.isEmpty() || tft.equals("false")) { // Only top rate tax (no tax free threshold)
                    updateCategoryOfTaxScale(new String[]{"R"});
                    categoryOfTaxScale.setZalrotroElementValue("R");
                    categoryOfTaxScale.disableZalrotroXBRL();
                    updateCategoryOfTaxScaleOptions();
                    categoryOfTaxScaleOptions.setZalrotroElementValue("N");
                    categoryOfTaxScaleOptions.disableZalrotroXBRL();
                    return;
                } else {
                    if (paymentBasis.equals("C") || paymentBasis.equals("P")) { // Full rates including tax free threshold, periodic, pro-rata and part
                        updateCategoryOfTaxScale(new String[]{"R"});
                        categoryOfTaxScale.setZalrotroElementValue("R");
                        categoryOfTaxScale.disableZalrotroXBRL();
                        updateCategoryOfTaxScaleOptions();
                        categoryOfTaxScaleOptions.enableZalrotroXBRL();
                        return;
                    }
                    updateCategoryOfTaxScale(new String[]{"R"});
                    categoryOfTaxScale.setZalrotroElementValue("R");
                    categoryOfTaxScale.disableZalrotroXBRL();
                    updateCategoryOfTaxScaleOptions();
                    categoryOfTaxScaleOptions.setZalrotroElementValue("T");
                    categoryOfTaxScaleOptions.disableZalrotroXBRL();
                    return;
                }
            }
            // Any other basis falls back to the full category list with both combos editable.
            updateCategoryOfTaxScale(new String[]{"R", "A", "C", "S", "H", "W", "F", "N", "D", "V"});
            categoryOfTaxScale.enableZalrotroXBRL();
            updateCategoryOfTaxScaleOptions();
            categoryOfTaxScaleOptions.enableZalrotroXBRL();
            return;
        }
    }

    /**
     * Runs after a model load with the same rule order as autocompleteTaxScale, but writes no
     * category or option value and narrows no category list except in the final fallback, so the
     * loaded answers survive. It sets which combos are editable and rebuilds the option list where
     * the option stays editable. Branches that lock the option leave it with the full default list
     * set during the load, and some branches change only the option combo's state.
     */
    protected void initialAutocompleteTaxScale() {
        // Does the category of tax scale override force a value?
        String key = categoryOfTaxScaleOverride.getZalrotroElementValue();
        if (key != null && !key.isEmpty()) {
            // Already set, just need to enable categoryOfTaxScaleOptions
            categoryOfTaxScale.disableZalrotroXBRL();
            updateCategoryOfTaxScaleOptions();
            categoryOfTaxScaleOptions.enableZalrotroXBRL();
            return;
        }

        // -- Special case Voluntary Agreement - payment basis needs setting
        String paymentBasis = PaymentBasisC.getZalrotroElementValue();
        // Basis "V" only unlocks and rebuilds the options; the category combo's state is not
        // changed here.
        if (paymentBasis != null && paymentBasis.equals("V")) {
            categoryOfTaxScaleOptions.enableZalrotroXBRL();
            updateCategoryOfTaxScaleOptions();
            return;
        }
        
        String tfn = TaxFileNumberId.getZalrotroElementValue();
        String residencyStatus = ResidencyTaxPurposesPersonStatusC.getZalrotroElementValue();
        
        // With no number quoted, only the option combo is locked, whatever the residency.
        if ((tfn == null || tfn.isEmpty()) && (IdentificationExemptionDetailsTFNExemptionTypeC.getZalrotroElementValue() == null || IdentificationExemptionDetailsTFNExemptionTypeC.getZalrotroElementValue().isEmpty() || IdentificationExemptionDetailsTFNExemptionTypeC.getZalrotroElementValue().equals("0") )) {
            if (residencyStatus != null && residencyStatus.equals("Working Holiday Maker")) {
                categoryOfTaxScaleOptions.disableZalrotroXBRL();
                return;
            }
            categoryOfTaxScaleOptions.disableZalrotroXBRL();
            return;
        }

        // TFN available, Residency status given
        if (residencyStatus == null || residencyStatus.isEmpty()) {
            // A blank residency rebuilds and unlocks the option list; holiday makers and
            // non-residents only lock the option.
            updateCategoryOfTaxScaleOptions();
            categoryOfTaxScaleOptions.enableZalrotroXBRL();
            return;
        } else if (residencyStatus != null && residencyStatus.equals("Working Holiday Maker")) {
            categoryOfTaxScaleOptions.disableZalrotroXBRL();
            return;
        } else if (residencyStatus != null && residencyStatus.equals("Non-Resident")) {
            categoryOfTaxScaleOptions.disableZalrotroXBRL();
            return;
        }
        
        String tft = TaxOffsetClaimTaxFreeThresholdI.getZalrotroElementValue();

        // Bases blank and "L" unlock both combos, while "D" and "N" lock both, matching the locked
        // values autocompleteTaxScale writes for those bases.
        if (paymentBasis == null || paymentBasis.isEmpty()) {
            categoryOfTaxScale.enableZalrotroXBRL();
            updateCategoryOfTaxScaleOptions();
            categoryOfTaxScaleOptions.enableZalrotroXBRL();
            return;
        }
        
        if (paymentBasis.equals("L")) { // Combined or lump sum only
            categoryOfTaxScale.enableZalrotroXBRL();
            updateCategoryOfTaxScaleOptions();
            categoryOfTaxScaleOptions.enableZalrotroXBRL();
            return;
        } else if (paymentBasis.equals("D")) { // Daily basis only 
            categoryOfTaxScale.disableZalrotroXBRL();
            categoryOfTaxScaleOptions.disableZalrotroXBRL();
            return;
        } else if (paymentBasis.equals("N")) { // No basis provided
            categoryOfTaxScale.disableZalrotroXBRL();
            categoryOfTaxScaleOptions.disableZalrotroXBRL();
            return;
        }

        // A recognised seniors offset type locks both combos; otherwise both are unlocked and the
        // option list is rebuilt.
        String seniorsTaxOffset = seniorsAndPensionersTaxOffset.getZalrotroElementValue();
        if (seniorsTaxOffset != null && !seniorsTaxOffset.isEmpty() && seniorsTaxOffset.equals("true")) { // Is a seniors and pensioners tax offset
            String seniorsTaxOffsetType = seniorsAndPensionersTaxOffsetType.getZalrotroElementValue();
            if (seniorsTaxOffsetType != null && seniorsTaxOffsetType.equals("single")) {
                categoryOfTaxScale.disableZalrotroXBRL();
                categoryOfTaxScaleOptions.disableZalrotroXBRL();
                return;
            } else if (seniorsTaxOffsetType != null && seniorsTaxOffsetType.equals("member-of-a-couple")) {
                categoryOfTaxScale.disableZalrotroXBRL();
                categoryOfTaxScaleOptions.disableZalrotroXBRL();
                return;
            } else if (seniorsTaxOffsetType != null && seniorsTaxOffsetType.equals("illness-separated")) {
                categoryOfTaxScale.disableZalrotroXBRL();
                categoryOfTaxScaleOptions.disableZalrotroXBRL();
                return;
            }
            categoryOfTaxScale.enableZalrotroXBRL();
            updateCategoryOfTaxScaleOptions();
            categoryOfTaxScaleOptions.enableZalrotroXBRL();
            return;
        } else { // not seniors and pensioners tax offset
            if (paymentBasis.equals("S")) {
                categoryOfTaxScale.enableZalrotroXBRL();
                updateCategoryOfTaxScaleOptions();
                categoryOfTaxScaleOptions.enableZalrotroXBRL();
                return;
            }
            else if (paymentBasis != null && (paymentBasis.equals("F") || paymentBasis.equals("P") || paymentBasis.equals("C"))) { // Fixed and pro-rata basis
                // As in autocompleteTaxScale, the option stays editable only for bases "C" and "P"
                // with the threshold claimed.
                if (tft == null || tft.isEmpty() || tft.equals("false")) { // Only top rate tax (no tax free threshold)
                    categoryOfTaxScale.disableZalrotroXBRL();
                    categoryOfTaxScaleOptions.disableZalrotroXBRL();
                    return;
                } else {
                    if (paymentBasis.equals("C") || paymentBasis.equals("P")) { // Full rates including tax free threshold, periodic, pro-rata and part
                        categoryOfTaxScale.disableZalrotroXBRL();
                        updateCategoryOfTaxScaleOptions();
                        categoryOfTaxScaleOptions.enableZalrotroXBRL();
                        return;
                    }
                    categoryOfTaxScale.disableZalrotroXBRL();
                    categoryOfTaxScaleOptions.disableZalrotroXBRL();
                    return;
                }
            }
            // The only branch here that narrows the category list, back to all ten keys.
            updateCategoryOfTaxScale(new String[]{"R", "A", "C", "S", "H", "W", "F", "N", "D", "V"});
            categoryOfTaxScale.enableZalrotroXBRL();
            updateCategoryOfTaxScaleOptions();
            categoryOfTaxScaleOptions.enableZalrotroXBRL();
            return;
        }
    }
}
