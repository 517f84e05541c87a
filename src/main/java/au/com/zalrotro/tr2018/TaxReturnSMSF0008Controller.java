/*
 * Drives a JavaFX form for a self-managed superannuation fund annual return. It loads a model's
 * XBRL document into the fields, fills business and agent details, and keeps derived amounts
 * current as inputs change. initialize attaches change listeners so that each edit recomputes one
 * subtotal, and the derived field's own listener then carries the change to the next total, down
 * through taxable income, tax, tax payable and the final amount due or refundable. Blank fields
 * count as absent through the null-aware addDouble and subtractDouble helpers. Members and capital
 * gains exemption codes live in two lists of widget and delete-button pairs, which setModel
 * rebuilds using the document builder that initialize creates.
 */
package au.com.zalrotro.tr2018;

import au.com.zalrotro.trn.AgentDetails;
import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.trn.ProfileElectronicContact;
import au.com.zalrotro.trn.SMSF0008;
import au.com.zalrotro.trn.TFND0004AddressDetailsBusiness;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroLabelCountryLabel;
import au.com.zalrotro.widget.ZalrotroLabelServiceLineCodeCombo;
import au.com.zalrotro.widget.ZalrotroBranchController;
import au.com.zalrotro.widget.ZalrotroFlowPane;
import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;
import au.com.zalrotro.widget.ZalrotroLabelCheckbox;
import au.com.zalrotro.widget.ZalrotroLabelDate;
import au.com.zalrotro.widget.ZalrotroLabelDateTimeLabel;
import au.com.zalrotro.widget.ZalrotroLabelLabel;
import au.com.zalrotro.widget.ZalrotroLabelOnly;
import au.com.zalrotro.widget.ZalrotroLabelSignatoryIdentifier;
import au.com.zalrotro.widget.ZalrotroLabelText;
import au.com.zalrotro.widget.ZalrotroLabelTwoDecimalAmountTR;
import au.com.zalrotro.widget.ZalrotroLabelTwoDecimalPositiveAmountTR;
import au.com.zalrotro.widget.ZalrotroLabelZeroDecimalAmountTR;
import au.com.zalrotro.widget.ZalrotroLabelZeroDecimalPositiveAmountTR;
import au.com.zalrotro.widget.ZalrotroVBox;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.time.LocalDate;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.layout.VBox;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Controller for the fund's annual return form. Input fields are wired by listeners into a chain
 * of derived totals: whole-dollar totals are truncated with intValue, and tax and offset totals
 * are formatted to two decimals. The form also switches between agent-lodged and self-lodged
 * declaration modes.
 */
public class TaxReturnSMSF0008Controller extends ZalrotroBranchController {

    /**
     * Set once in initialize and used by setModel to create a fresh Document for each member
     * element.
     */
    protected DocumentBuilder dBuilder;

    /**
     * The model last passed to setModel, which may be null when the form was cleared. Only
     * setModel writes it in this class.
     */
    protected SMSF0008 smsf0008;
    /**
     * The "#0.00" pattern always writes two decimals and at least one integer digit, so 0.5
     * becomes "0.50". The default rounding is half-even, so 0.125 becomes "0.12". The separators
     * come from the default locale.
     */
    protected NumberFormat format2dp = new DecimalFormat ("#0.00");

    @FXML
    protected ZalrotroLabelDateTimeLabel SBRDocumentDateTime;
    @FXML
    protected ZalrotroVBox smsf0008VBox;

    // Identifier fields.
    @FXML
    protected ZalrotroLabelLabel Identifiers_TaxAgentNumber_Identifier;
    /**
     * The agent ABN held here is what setModel checks to decide whether the intermediary section
     * is shown. setProfileDetails writes it in agent mode and clears it in self-lodged mode.
     */
    @FXML
    protected ZalrotroLabelLabel Identifiers_AustralianBusinessNumber_Identifier_INT;
    /**
     * Filled from the business master file in setBusinessDetails, not from the agent profile, even
     * though it sits with the agent identifiers.
     */
    @FXML
    protected ZalrotroLabelLabel Identifiers_TaxFileNumber_Identifier;
    /**
     * Set once by the constructor. initialize, addMemberInformation and
     * addZalrotroLabelCGTCodeCombo show the message of any exception they catch through it.
     */
    protected ErrorDisplay errorDisplay;

    // Business fields.
    @FXML
    protected ZalrotroLabelLabel Identifiers_AustralianBusinessNumber_Identifier;
    @FXML
    protected ZalrotroLabelLabel OrganisationNameDetails_OrganisationalName_Text;
    @FXML
    protected ZalrotroLabelLabel AddressDetails_Line1_Text;
    @FXML
    protected ZalrotroLabelLabel AddressDetails_Line2_Text;
    @FXML
    protected ZalrotroLabelLabel AddressDetails_LocalityName_Text;
    @FXML
    protected ZalrotroLabelLabel AddressDetails_StateOrTerritory_Code;
    @FXML
    protected ZalrotroLabelLabel AddressDetails_Postcode_Text;
    /**
     * Unlike the other address widgets, which take setText, this one is written and cleared
     * through setZalrotroElementValue in setBusinessDetails.
     */
    @FXML
    protected ZalrotroLabelCountryLabel AddressDetails_Country_Code;

    // Declaration intermediary fields.
    @FXML
    protected ZalrotroLabelServiceLineCodeCombo ElectronicContact_Telephone_ServiceLine_Code_INT;
    @FXML
    protected ZalrotroLabelLabel ElectronicContact_Telephone_Area_Code_INT;
    @FXML
    protected ZalrotroLabelLabel ElectronicContact_Telephone_Minimal_Number_INT;
    @FXML
    protected ZalrotroLabelLabel OrganisationNameDetails_OrganisationalName_Text_INT;
    /**
     * setModel and setProfileDetails always set visible and managed to the same value, so the
     * section is either shown and laid out or hidden and taking no space.
     */
    @FXML
    protected ZalrotroFlowPane intermediarysection;

    // Agent declaration.
    @FXML
    protected ZalrotroLabelCheckbox agentDeclaration_StatementAccepted_Indicator;
    /**
     * Cleared only in self-lodged mode. Switching into agent mode leaves any earlier agent
     * signatory text in place and resets just the acceptance tick.
     */
    @FXML
    protected ZalrotroLabelText agentDeclaration_SignatoryIdentifier_Text;
    /**
     * Stamped with today's date by the acceptance listener registered in initialize, and cleared
     * by setProfileDetails in self-lodged mode.
     */
    @FXML
    protected ZalrotroLabelDate agentDeclaration_Signature_Date;
    @FXML
    protected ZalrotroLabelOnly agentDeclaration_Statement_Text;

    // Declaration.
    @FXML
    protected ZalrotroLabelOnly Declaration_Statement_Text;
    /**
     * setProfileDetails disables this indicator's XBRL controller in agent mode and enables it in
     * self-lodged mode, and resets its value to null in both modes.
     */
    @FXML
    protected ZalrotroLabelCheckbox Declaration_StatementAccepted_Indicator;
    @FXML
    protected ZalrotroLabelDate Declaration_Signature_Date;
    /**
     * In self-lodged mode a listener copies this widget's text into
     * PersonUnstructuredName_FullName_Text after every change.
     */
    @FXML
    protected ZalrotroLabelSignatoryIdentifier Declaration_SignatoryIdentifier_Text;
    /**
     * Only written from code: copied from the signatory identifier in self-lodged mode and cleared
     * in agent mode.
     */
    @FXML
    protected ZalrotroLabelLabel PersonUnstructuredName_FullName_Text;


    public TaxReturnSMSF0008Controller(ErrorDisplay errorDisplay) {
        this.errorDisplay = errorDisplay;
    }

    /**
     * Runs the inherited setup, creates the document builder, then registers the recalculation
     * listeners through the Init methods and finally the two date-stamping listeners. The Init
     * methods only attach listeners and compute nothing, so each total keeps its current value
     * until one of its inputs changes. calculateNoTFNContributions has no Init method of its own;
     * it is reached from the listeners on the no-TFN contributions field and on the fund-status
     * combo.
     */
    @Override
    public void initialize() {
        super.initialize();

        // The builder is created once here and reused by setModel for every member document. On
        // failure the error is shown and dBuilder stays null.
        try {
            DocumentBuilderFactory dbFactory =
                DocumentBuilderFactory.newInstance();
           // Namespace awareness must be set before newDocumentBuilder, because it only affects
           // builders created afterwards.
           dbFactory.setNamespaceAware(true);
           dBuilder = dbFactory.newDocumentBuilder();
        } catch (Exception e) {
            // The stack trace goes to standard error and the message to the user. initialize then
            // carries on and still registers every listener below.
            e.printStackTrace();
            errorDisplay.displayError(e.getMessage());
        }


        /*
            // Assets_LimitedRecourseBorrowing_Amount_JAUS
        */
        updateLimitedRecourseInit();
        /*
            // TotalAssets
        */
        updateTotalAssetsInit();
        /*
             // TotalBorrowings
         */
        updateTotalBorrowingsInit();
        /*
            // TotalLiabilities
        */
        updateTotalLiabilitiesInit();
        /*
            // AssessableContributions
        */
        updateAssessableContributionsInit();
        /*
            // NonArmsLengthNetAmount
        */
        updateNonArmsLengthIncomeInit();
        /*
            // GrossIncome
        */
        updateGrossIncomeInit();
        /*
             // TotalAssessableIncome
         */
        updateTotalAssessableIncomeInit();
        /*
             // TotalDeductibleExpenses
         */
        updateTotalDeductibleExpensesInit();
        /*
             // TotalNonDeductibleExpenses
         */
        updateTotalNonDeductibleExpensesInit();
        /*
             // Income_Taxable_Amount
         */
        updateTaxableIncomeInit();
        /*
            // Expense_Total_Amount
        */
        updateTotalExpensesInit();
        /*
             // IncomeTax_TaxOffsetNonRefundableNonCarryForward_Amount
         */
        updateNonRefundableNonCarryForwardInit();
        /*
             // IncomeTax_TaxOffsetNonRefundableCarryForward_Amount
         */
        updateNonRefundableCarryForwardInit();
        /*
             // IncomeTax_TotalRefundableTaxOffsets_Amount
         */
        updateRefundableInit();
        /*
            // IncomeTax_Deduction_CreditsEligibleTotal_Amount
        */
        updateCreditsEligibleTotalInit();
        /*
             // IncomeTax_TotalTaxOnTaxableIncome_Amount
         */
        calculateTaxOnTaxableIncomeInit();
        /*
             // IncomeTax_TaxableGross_Amount
         */
        updateGrossTaxInit();
        /*
             // IncomeTax_SubtotalTaxPayable_Amount
         */
        updateSubtotalTaxPayableInit();
        /*
             // IncomeTax_TaxOffsetCarriedForwardSubTotal_Amount
         */
        updateCarriedFwdSubtotalTaxPayableInit();
        /*
             // IncomeTax_Payable_Amount
         */
        updateTaxPayableInit();
        /*
             // IncomeTax_PayableOrRefundableTotal_Amount
         */
        updateDueOrRefundableInit();

        // Any non-null, non-empty new value stamps today's date, not only an accepted one.
        // Clearing to null or empty leaves the existing date.
        agentDeclaration_StatementAccepted_Indicator.setSingleChangeListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                if (newValue != null && !newValue.isEmpty())
                {
                    agentDeclaration_Signature_Date.setLocalDate (LocalDate.now());
                }
            }
        });


        // Same stamping rule for the taxpayer declaration date.
        Declaration_StatementAccepted_Indicator.setSingleChangeListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                if (newValue != null && !newValue.isEmpty())
                {
                    Declaration_Signature_Date.setLocalDate (LocalDate.now());
                }
            }
        });
    }

    /**
     * Rebuilds the whole form from the model. Passing null leaves every XBRL field cleared and
     * both dynamic lists empty.
     */
    public void setModel (SMSF0008 smsf0008) throws Exception {
        // The model is stored before anything else, even when null, so the field always reflects
        // the latest call.
        this.smsf0008 = smsf0008;
        // Clearing first stops values from a previously loaded model from surviving where the new
        // document has no matching element.
        clearZalrotroXBRL();
        if (smsf0008 != null)
        {
            // buildDocument turns the model into a DOM document. A null result is skipped, which
            // leaves every XBRL field as clearZalrotroXBRL left it.
            Document doc = smsf0008.buildDocument ();

            if (doc != null)
            {
                // Loading starts from the document's root element, so the whole return is offered
                // to the form's fields in one pass.
                loadZalrotroXBRL (doc, doc.getDocumentElement());
            }
        }

        // The counter is reset together with the list, so new members are numbered from 1 again.
        memberinformationcount = 0;
        memberinformationvbox.getChildren().clear ();

        // The exemption list is emptied the same way, before any codes from the new model are
        // added.
        cgtexemptionvbox.getChildren().clear ();

        if (smsf0008 != null)
        {
            // Each stored MemberInformation element becomes a new member VBox. Because
            // addMemberInformation numbers from the reset counter, the loaded members are numbered
            // 1, 2, 3 in stored order.
            List<ZalrotroElement> ges = smsf0008.getChildElementSet ("MemberInformation");

            for (ZalrotroElement ge : ges)
            {
                TaxReturnSMSF0008MemberInformationVBox sw = addMemberInformation ();
                // Each member gets its own Document holding only its element, so that member's
                // controller loads just that subtree.
                Document doc = dBuilder.newDocument();
                ge.appendToElement(doc);
                // The new document's root is the member element itself, so the member controller
                // sees only that member's values.
                sw.getZalrotroController().loadZalrotroXBRL(doc, doc.getDocumentElement());
            }

            // The same list variable is reused for the exemption codes once the members are done.
            ges = smsf0008.getChildElementSet ("CapitalGainsTax.ExemptionOrRolloverApplied.Code");

            for (ZalrotroElement ge : ges)
            {
                // Each stored exemption code gets its own combo and delete button, in stored
                // order.
                ZalrotroLabelCGTCodeSMSF0008Combo sw = addZalrotroLabelCGTCodeCombo();
                // Only the element's value is copied into the combo; unlike members, exemption
                // codes are not loaded through a document.
                sw.setZalrotroElementValue (ge.getZalrotroElementValue());
            }
        }

        // Intermediary visibility follows the agent ABN just loaded from the document.
        // setManaged(false) also removes the hidden section from layout, so it leaves no gap.
        String taabn = Identifiers_AustralianBusinessNumber_Identifier_INT.getZalrotroElementValue ();
        if (taabn != null && !taabn.isEmpty())
        {
            intermediarysection.setVisible(true);
            intermediarysection.setManaged(true);
        }
        else
        {
            intermediarysection.setVisible(false);
            intermediarysection.setManaged(false);
        }

        // Runs last, after both lists are rebuilt and the intermediary section is settled.
        expandTitlePanes();
    }

    /**
     * Unlike addDouble, this treats a blank field as 0.0, so it never returns null.
     */
    protected Double getDouble (ZalrotroLabelText glt)
    {
        Double result = glt.getDouble ();

        if (result == null)
        {
            return 0.0;
        }
        else
        {
            return result;
        }
    }

    /**
     * Null-aware sum. A blank field contributes nothing, and the running total stays null only
     * while every field seen so far is blank. This lets a form with no entries leave its totals
     * empty instead of showing 0.
     */
    protected Double addDouble (Double d, ZalrotroLabelText glt)
    {
        // Example: d = 100.0 with a blank field returns 100.0; d = null with 50.0 returns 50.0; d
        // = 100.0 with 50.0 returns 150.0. Each update method chains this call across its inputs,
        // starting from null.
        Double result = glt.getDouble ();

        if (result == null)
        {
            return d;
        }
        else
        {
            if (d == null)
            {
                return result;
            }
            else
            {
                return d + result;
            }
        }
    }

    /**
     * A blank subtrahend leaves d unchanged. A blank d with a value gives its negation, for
     * example (null, 300.0) gives -300.0.
     */
    protected Double subtractDouble (Double d, Double d2)
    {
        Double result = d2;

        if (result == null)
        {
            return d;
        }
        else
        {
            if (d == null)
            {
                // d2 is known to be non-null here because the null case returned above, so the
                // negation cannot unbox a null.
                return -d2;
            }
            else
            {
                return d - d2;
            }
        }
    }

    /**
     * Returns null only when both fields are blank; otherwise a blank side counts as absent, not
     * as zero.
     */
    protected Double addDouble (ZalrotroLabelText glt1, ZalrotroLabelText glt2)
    {
        // Example: blank and 40.0 gives 40.0; 10.0 and blank gives 10.0; 10.0 and 40.0 gives 50.0.
        // When the first field is blank the second field's value is returned as read, so two
        // blanks give null.
        Double glt1d = glt1.getDouble ();
        if (glt1d == null)
        {
            return glt2.getDouble ();
        }
        Double glt2d = glt2.getDouble ();
        if (glt2d == null)
        {
            return glt1d;
        }

        return glt1d + glt2d;
    }

    /**
     * Same rule as subtractDouble(Double, Double), but reads the subtrahend from a field.
     */
    protected Double subtractDouble (Double d, ZalrotroLabelText glt)
    {
        // Example: d = 1000.0 and the field 300 gives 700.0; d = null and 300 gives -300.0; a
        // blank field returns d unchanged, null included.
        Double result = glt.getDouble ();

        if (result == null)
        {
            return d;
        }
        else
        {
            if (d == null)
            {
                return -result;
            }
            else
            {
                return d - result;
            }
        }
    }

    /**
     * Null-aware sum of two values: null plus null stays null, and one null side returns the other
     * unchanged.
     */
    protected Double addDouble (Double d, Double dd)
    {
        // Example: (null, null) gives null, (null, 20.0) gives 20.0, (5.0, 20.0) gives 25.0.
        if (dd == null)
        {
            return d;
        }
        else
        {
            if (d == null)
            {
                return dd;
            }
            else
            {
                return d + dd;
            }
        }
    }

    /**
     * A null master file, or a master file without a postal address, clears the matching fields so
     * details from an earlier business do not remain.
     */
    public void setBusinessDetails (BusinessMasterFile businessMasterFile)
    {
        if (businessMasterFile == null)
        {
            Identifiers_AustralianBusinessNumber_Identifier.setText (null);
            Identifiers_TaxFileNumber_Identifier.setText (null);

            OrganisationNameDetails_OrganisationalName_Text.setText (null);

            AddressDetails_Line1_Text.setText (null);
            AddressDetails_Line2_Text.setText (null);
            AddressDetails_LocalityName_Text.setText (null);
            AddressDetails_StateOrTerritory_Code.setText (null);
            AddressDetails_Postcode_Text.setText (null);
            AddressDetails_Country_Code.setZalrotroElementValue (null);
        }
        else
        {
            // ABN, TFN and legal name are copied as the getters return them, null included, before
            // the address is considered.
            Identifiers_AustralianBusinessNumber_Identifier.setText (businessMasterFile.getBusinessABN());
            Identifiers_TaxFileNumber_Identifier.setText (businessMasterFile.getBusinessTFN());

            OrganisationNameDetails_OrganisationalName_Text.setText (businessMasterFile.getBusinessLegalName());

            // The address comes only from the postal address, and its six parts are copied one to
            // one into the six address widgets.
            TFND0004AddressDetailsBusiness addr = businessMasterFile.getBusinessPostalAddress();
            if (addr != null)
            {
                AddressDetails_Line1_Text.setText (addr.getLine1T());
                AddressDetails_Line2_Text.setText (addr.getLine2T());
                AddressDetails_LocalityName_Text.setText (addr.getLocalityNameT());
                AddressDetails_StateOrTerritory_Code.setText (addr.getStateOrTerritoryC());
                AddressDetails_Postcode_Text.setText (addr.getPostcodeT());
                AddressDetails_Country_Code.setZalrotroElementValue (addr.getCountryC());
            }
            else
            {
                AddressDetails_Line1_Text.setText (null);
                AddressDetails_Line2_Text.setText (null);
                AddressDetails_LocalityName_Text.setText (null);
                AddressDetails_StateOrTerritory_Code.setText (null);
                AddressDetails_Postcode_Text.setText (null);
                AddressDetails_Country_Code.setZalrotroElementValue (null);
            }
        }
    }

    /**
     * Switches the form between agent-lodged and self-lodged modes. Each branch resets the fields
     * the other branch fills.
     */
    public void setProfileDetails (Profile profileXBRL)
    {
        // The return is treated as agent-lodged only when the profile has agent details with an ABN filled in.
        AgentDetails agentDetails = null;

        // A null profile is handled like a profile without agent details, which leads to the
        // self-lodged branch.
        if (profileXBRL != null)
        {
            agentDetails = profileXBRL.getAgentDetails();
        }

        String agentABN = null;
        if (agentDetails != null)
        {
            agentABN = agentDetails.getAgentABN();
        }

        // agentDetails cannot be null inside this branch, because agentABN can only be non-empty
        // after being read from it.
        if (agentABN != null && !agentABN.isEmpty())
        {
            // Switching to agent mode clears any earlier agent acceptance, so it must be ticked
            // again for this profile.
            agentDeclaration_StatementAccepted_Indicator.setZalrotroElementValue (null);
            Identifiers_AustralianBusinessNumber_Identifier_INT.setText(agentABN);
            Identifiers_TaxAgentNumber_Identifier.setText (agentDetails.getAgentNumber ());
            OrganisationNameDetails_OrganisationalName_Text_INT.setText(agentDetails.getAgentLegalName());
            // Phone details come from the agent's electronic contact. Without one, the three phone
            // fields are cleared so numbers from an earlier agent are not left showing.
            ProfileElectronicContact ec = agentDetails.getAgentElectronicContact();
            if (ec != null)
            {
                ElectronicContact_Telephone_ServiceLine_Code_INT.setZalrotroElementValue (ec.getElectronicContactTelephoneServiceLineCode());
                ElectronicContact_Telephone_Area_Code_INT.setText (ec.getTelephoneAreaC());
                ElectronicContact_Telephone_Minimal_Number_INT.setText (ec.getTelephoneMinimalN());
            }
            else
            {
                ElectronicContact_Telephone_ServiceLine_Code_INT.setZalrotroElementValue (null);
                ElectronicContact_Telephone_Area_Code_INT.setText (null);
                ElectronicContact_Telephone_Minimal_Number_INT.setText (null);
            }

            // The section is shown here directly, since the agent ABN that setModel would check
            // has just been written.
            intermediarysection.setVisible(true);
            intermediarysection.setManaged(true);

            // Remove the declaration in the taxpayer's part of the return since we are being lodged by a tax agent.
            Declaration_StatementAccepted_Indicator.getZalrotroController().disableZalrotroXBRL ();
            Declaration_Signature_Date.getZalrotroController().disableZalrotroXBRL ();
            Declaration_SignatoryIdentifier_Text.getZalrotroController().disableZalrotroXBRL ();

            // Resetting the indicator to null does not stamp a date, because the listener from
            // initialize acts only on non-empty values.
            Declaration_StatementAccepted_Indicator.setZalrotroElementValue (null);
            Declaration_Signature_Date.setZalrotroElementValue (null);
            Declaration_SignatoryIdentifier_Text.setZalrotroElementValue (null);

            // The full name mirrors the taxpayer signatory, which was just cleared, so it is
            // cleared too.
            PersonUnstructuredName_FullName_Text.setText (null);

            // In agent mode the statement text is fixed here, overwriting any earlier text.
            String declarationText = "I declare that:\n" +
                    "* All of the information I have provided to the agent for the preparation of this Self-managed superannuation fund return and attached schedules is true and correct\n" +
                    "* I authorise the agent to give this document to the Commissioner of Taxation.";

            // Each call writes one of two fixed statements, so the text always matches the mode
            // chosen by the last call.
            Declaration_Statement_Text.setZalrotroElementValue (declarationText);

        }
        else
        {
            // Clearing every agent and intermediary field stops an earlier agent profile's values
            // from staying on screen once the profile has no agent ABN.
            Identifiers_AustralianBusinessNumber_Identifier_INT.setText (null);
            Identifiers_TaxAgentNumber_Identifier.setText (null);

            ElectronicContact_Telephone_ServiceLine_Code_INT.setZalrotroElementValue (null);
            ElectronicContact_Telephone_Area_Code_INT.setText (null);
            ElectronicContact_Telephone_Minimal_Number_INT.setText (null);

            // In self-lodged mode the agent signatory and date are cleared as well, unlike agent
            // mode, where only the tick is reset.
            agentDeclaration_SignatoryIdentifier_Text.setText (null);
            agentDeclaration_Signature_Date.setZalrotroElementValue (null);
            agentDeclaration_StatementAccepted_Indicator.setZalrotroElementValue (null);

            OrganisationNameDetails_OrganisationalName_Text_INT.setText (null);

            intermediarysection.setVisible(false);
            intermediarysection.setManaged(false);

            // The taxpayer acceptance is reset to null in both modes, so any profile change
            // requires a fresh tick.
            Declaration_StatementAccepted_Indicator.setZalrotroElementValue(null);

            // We are being lodged by the taxpayer so we need to put a declaration in the taxpayer's part of the return.
            Declaration_StatementAccepted_Indicator.getZalrotroController().enableZalrotroXBRL ();
            Declaration_Signature_Date.getZalrotroController().enableZalrotroXBRL ();
            Declaration_SignatoryIdentifier_Text.getZalrotroController().enableZalrotroXBRL ();

            // The full name is copied once now, and the listener keeps it in step with later edits
            // of the signatory identifier.
            PersonUnstructuredName_FullName_Text.setText (Declaration_SignatoryIdentifier_Text.getText());
            // The listener reads the widget's getText rather than newValue, so the label follows
            // whatever text the signatory widget currently displays.
            Declaration_SignatoryIdentifier_Text.setSingleChangeListener(
                (observable, oldValue, newValue) -> PersonUnstructuredName_FullName_Text.setText (Declaration_SignatoryIdentifier_Text.getText())
            );

            // The self-lodged statement is one paragraph, while the agent statement uses line
            // breaks and bullet marks.
            String declarationText = "I declare that current trustees and directors have authorised this annual return and it is documented as such in the SMSF's records. " +
                    "I have received the audit report and I am aware of any matters raised. " +
                    "I declare that the information on this annual return, including any attached schedules and additional documentation is true and correct. " +
                    "I also authorise the ATO to make any tax refunds to the nominated bank account (if applicable).";

            Declaration_Statement_Text.setZalrotroElementValue(declarationText);
        }
    }

    /**
     * A null amount passes through as null, so callers can clear a field with the same call.
     */
    protected String formatTwoDp (Double amount)
    {
        if (amount == null)
        {
            return null;
        }

        // Example: 1234.5 gives "1234.50", 1234.567 gives "1234.57" and -300.0 gives "-300.00".
        return format2dp.format(amount);
    }

    /**
     * Renumbers members 1..n in display order and skips the delete buttons between them. Removing
     * member 2 of 3 makes the old third member number 2.
     */
    public void setAllReportItemOrderNumbers()
    {
        // The count rises only for member VBoxes, so the delete buttons between them do not use up
        // numbers.
        int count = 1;
        for (Node n : memberinformationvbox.getChildren())
        {
            if (n instanceof TaxReturnSMSF0008MemberInformationVBox)
            {
                ((TaxReturnSMSF0008MemberInformationVBox) n).setReportItemOrderNumber("" + count);
                count++;
            }
        }
    }

    /**
     * Invariant: this equals the number of member VBoxes in memberinformationvbox.
     * addMemberInformation increments it, the delete handler decrements it, and setModel resets it
     * with the list.
     */
    protected int memberinformationcount = 0;
    // Member fields.
    @FXML
    protected VBox memberinformationvbox;

    /**
     * Written only by updateTotalMemberClosingBalances from the member list; its listener feeds
     * TotalLiabilities.
     */
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Equity_MemberAccountBalance_Amount_Closing;
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Assets_LimitedRecourseBorrowing_Amount_JAUS_AustResidentialRealProperty;
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Assets_LimitedRecourseBorrowing_Amount_JAUS_AustNonResidentialRealProperty;
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Assets_LimitedRecourseBorrowing_Amount_JAUS_OverseasRealProperty;
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Assets_LimitedRecourseBorrowing_Amount_JAUS_AustralianShares;
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Assets_LimitedRecourseBorrowing_Amount_JAUS_OtherShares;
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Assets_LimitedRecourseBorrowing_Amount_JAUS_Other;
    /**
     * Derived by updateLimitedRecourse from the six sub-category fields above, and itself one of
     * the inputs to TotalAssets.
     */
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Assets_LimitedRecourseBorrowing_Amount_JAUS;
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Assets_Investment_UnitTrustsListed_Amount_JAUS;
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Assets_Investment_UnitTrustsUnlisted_Amount_JAUS;
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Assets_Investment_SecuritiesAndOrInsurancePoliciesHeldInLifeCompanies_Amount_Closing_JAUS_Instant;
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Assets_ManagedInvestments_Amount_Closing_JAUS_Instant;
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Assets_CashAndLiquidAssets_Total_Amount_Closing_JAUS_Instant;
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Assets_DebtSecurities_Amount_JAUS;
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Assets_LoansAndReceivables_Held_Amount_Closing_JAUS_Instant;
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Assets_Investment_EquitySecuritiesListed_Amount_JAUS;
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Assets_Investment_EquitySecuritiesUnlisted_Amount_JAUS;
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Assets_Investment_PropertyNonResidential_Amount_JAUS;
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Assets_Investment_PropertyResidential_Amount_JAUS;
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Assets_Investment_Collectables_Amount_JAUS;
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Assets_Other_Amount_Closing_JAUS_Instant;
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Assets_Investment_EquitySecurities_Amount_Closing_JFOREIGN_Instant;
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Assets_Investment_PropertyNonResidential_Amount_JFOREIGN;
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Assets_Investment_PropertyResidential_Amount_JFOREIGN;
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Assets_ManagedInvestments_Amount_Closing_JFOREIGN_Instant;
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Assets_Other_Amount_Closing_JFOREIGN_Instant;
    /**
     * Written only by updateTotalAssets, and nothing in this class listens to it, so it ends its
     * chain.
     */
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR TotalAssets;
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Liabilities_BorrowingsLimited_Amount;
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Liabilities_BorrowingsTemporary_Amount;
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Liabilities_BorrowingsOther_Amount;
    /**
     * Derived by updateTotalBorrowings from the three borrowing fields above, and an input to
     * TotalLiabilities.
     */
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Liabilities_Borrowings_Amount;
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Equity_NetAssetsNotAllocatedToMembers_Amount_Closing_Instant;
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Liabilities_Other_Amount_RP_Instant;
    /**
     * Written only by updateTotalLiabilities from borrowings, member balances, unallocated net
     * assets and other liabilities.
     */
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR TotalLiabilities;
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR SuperannuationContribution_EmployerAssessable_Amount;
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR SuperannuationContribution_PersonalAssessable_Amount;
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR SuperannuationContribution_EmployerContributionsTaxFileNumberNotQuoted_Amount;
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR SuperannuationContribution_LiabilityTransferToLifeInsuranceCompanyOrPooledSuperannuationTrustAssessable_Amount;
    /**
     * Derived by updateAssessableContributions, and added into GrossIncome through its listener.
     */
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR AssessableContributions;
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Income_NonArmsLengthPrivateCompanyDividendsNet_Amount;
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Income_NonArmsLengthTrustDistributionsNet_Amount;
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Income_NonArmsLengthOtherNet_Amount;
    /**
     * Derived by updateNonArmsLengthIncome. It is added into GrossIncome and also read directly by
     * calculateTaxOnTaxableIncome for the extra charge.
     */
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR NonArmsLengthNetAmount;
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Income_CapitalGainsNet_Amount;
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Income_RentLeasingHiringGross_Amount;
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Income_Interest_Gross_Amount;
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Income_ForestryManagedInvestmentScheme_Amount;
    @FXML
    protected ZalrotroLabelZeroDecimalAmountTR Income_Net_Amount_JFOREIGN;
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR IncomeTax_FrankingCredits_ReceivedFromNewZealandCompanies_Amount;
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Equity_InternationalDealings_ForeignFundTransfers_Amount;
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Remuneration_ABNNotQuotedPaymentGross_Amount;
    @FXML
    protected ZalrotroLabelZeroDecimalAmountTR Income_PartnershipDistributionGross_Amount;
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Income_DividendsUnfranked_Amount;
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Income_DividendsFranked_Amount;
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR IncomeTax_FrankingCredits_Amount;
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Income_TrustDistributionGross_Amount;
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Income_Other_Amount;
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Income_AssessableIncomeDueToFundTaxStatusChange_Amount;
    /**
     * Derived by updateGrossIncome, and the starting value of updateTotalAssessableIncome.
     */
    @FXML
    protected ZalrotroLabelZeroDecimalAmountTR GrossIncome;
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR TaxConcession_PensionIncomeExemptDeduction_Amount;
    /**
     * Written only by the listener on the exempt pension deduction field, which copies that
     * field's raw text here.
     */
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR TaxConcession_PensionIncomeExemptDeduction_Amount_Restated;
    /**
     * Gross income less the exempt pension deduction. It can hold a negative value unless the
     * other-assessable indicator is "false".
     */
    @FXML
    protected ZalrotroLabelZeroDecimalAmountTR TotalAssessableIncome;
    /**
     * Only the exact value "false" clamps a negative TotalAssessableIncome to 0.
     */
    @FXML
    protected ZalrotroLabelBlankNoYesCombo Income_AssessableOther_Indicator;
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Expense_Interest_Amount_Deductible_JAUS;
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Expense_Interest_Amount_Deductible_JFOREIGN;
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Expense_CapitalWorks_Amount_Deductible;
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Expense_DepreciationandAmortisation_Amount_Deductible;
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Expense_PremiumsDeathOrDisability_Amount_Deductible;
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Expense_DeathBenefitLumpSumIncrease_Amount_Deductible;
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Expense_Operating_ApprovedAuditorFee_Amount_Deductible;
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Expense_Investment_Amount_Deductible;
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Expense_Operating_GeneralManagementAndAdministrationFees_Amount_Deductible;
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Expense_ForestryManagedInvestmentScheme_Amount_Deductible;
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Expense_Other_Amount_Deductible;
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR IncomeTax_Deduction_TaxLossesDeducted_Amount_Deductible;
    /**
     * Derived by updateTotalDeductibleExpenses. It is subtracted in updateTaxableIncome and added
     * in updateTotalExpenses.
     */
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR TotalDeductibleExpenses;
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Expense_Interest_Amount_NonDeductible_JAUS;
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Expense_Interest_Amount_NonDeductible_JFOREIGN;
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Expense_CapitalWorks_Amount_NonDeductible;
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Expense_DepreciationandAmortisation_Amount_NonDeductible;
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Expense_PremiumsDeathOrDisability_Amount_NonDeductible;
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Expense_Operating_ApprovedAuditorFee_Amount_NonDeductible;
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Expense_Investment_Amount_NonDeductible;
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Expense_Operating_GeneralManagementAndAdministrationFees_Amount_NonDeductible;
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Expense_ForestryManagedInvestmentScheme_Amount_NonDeductible;
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Expense_Other_Amount_NonDeductible;
    /**
     * Derived by updateTotalNonDeductibleExpenses and used only by updateTotalExpenses.
     */
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR TotalNonDeductibleExpenses;
    /**
     * Derived by updateTaxableIncome, which does not clamp, so a negative value can reach
     * calculateTaxOnTaxableIncome, where the tax is clamped instead.
     */
    @FXML
    protected ZalrotroLabelZeroDecimalAmountTR Income_Taxable_Amount;
    /**
     * Written only by updateTotalExpenses, and nothing in this class listens to it.
     */
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Expense_Total_Amount;
    @FXML
    protected ZalrotroLabelTwoDecimalPositiveAmountTR Income_InternationalDealings_TaxOffset_Amount;
    /**
     * An input despite its name: it is added to the international tax offset in
     * updateNonRefundableNonCarryForward.
     */
    @FXML
    protected ZalrotroLabelTwoDecimalPositiveAmountTR IncomeTax_TaxOffsetsAndRebatesTotal_Amount;
    /**
     * Derived by updateNonRefundableNonCarryForward, then subtracted from gross tax in
     * updateSubtotalTaxPayable.
     */
    @FXML
    protected ZalrotroLabelTwoDecimalPositiveAmountTR IncomeTax_TaxOffsetNonRefundableNonCarryForward_Amount;
    @FXML
    protected ZalrotroLabelTwoDecimalPositiveAmountTR TaxOffsetClaim_NonRefundableOther_Amount_LimitedPartners;
    @FXML
    protected ZalrotroLabelTwoDecimalPositiveAmountTR TaxOffsetClaim_NonRefundableOther_Amount_LimitedPartners_YPrevious;
    @FXML
    protected ZalrotroLabelTwoDecimalPositiveAmountTR TaxOffsetClaim_NonRefundableOther_Amount_Investor;
    @FXML
    protected ZalrotroLabelTwoDecimalPositiveAmountTR TaxOffsetClaim_NonRefundableOther_Amount_Investor_YPrevious;
    /**
     * Derived by updateNonRefundableCarryForward, then subtracted in
     * updateCarriedFwdSubtotalTaxPayable.
     */
    @FXML
    protected ZalrotroLabelTwoDecimalPositiveAmountTR IncomeTax_TaxOffsetNonRefundableCarryForward_Amount;
    @FXML
    protected ZalrotroLabelTwoDecimalPositiveAmountTR IncomeTax_FrankingCredits_Refundable_Amount;
    @FXML
    protected ZalrotroLabelTwoDecimalPositiveAmountTR IncomeTax_TaxOffsetTFNNotQuoted_Amount;
    @FXML
    protected ZalrotroLabelTwoDecimalPositiveAmountTR IncomeTax_TaxOffsetEntitlementForNationalRentalAffordabilityScheme_Amount;
    @FXML
    protected ZalrotroLabelTwoDecimalPositiveAmountTR IncomeTax_TaxOffsetExplorationCredits_Amount;
    /**
     * Derived by updateRefundable, then subtracted in updateTaxPayable.
     */
    @FXML
    protected ZalrotroLabelTwoDecimalPositiveAmountTR IncomeTax_TotalRefundableTaxOffsets_Amount;
    @FXML
    protected ZalrotroLabelTwoDecimalPositiveAmountTR Income_Interest_EarlyPaymentCredit_Amount;
    @FXML
    protected ZalrotroLabelTwoDecimalPositiveAmountTR IncomeTax_PayAsYouGoWithholding_CreditForAmountsWithheldFromForeignResidents_Amount;
    @FXML
    protected ZalrotroLabelTwoDecimalPositiveAmountTR IncomeTax_PayAsYouGoWithholding_CreditForAmountsWithheldTFNNotQuotedAndABNNotQuoted_Amount;
    @FXML
    protected ZalrotroLabelTwoDecimalPositiveAmountTR IncomeTax_PayAsYouGoWithholding_CreditForTaxWithheldFromCloselyHeldTrust_Amount;
    @FXML
    protected ZalrotroLabelTwoDecimalPositiveAmountTR IncomeTax_TaxOffsetCalculatedInterestTFNNotQuoted_Amount;
    @FXML
    protected ZalrotroLabelTwoDecimalPositiveAmountTR IncomeTax_PayAsYouGoWithholding_CreditForCapitalGainsWithheldFromForeignResidents_Amount;
    /**
     * Derived by updateCreditsEligibleTotal, then subtracted directly in updateDueOrRefundable.
     */
    @FXML
    protected ZalrotroLabelTwoDecimalPositiveAmountTR IncomeTax_Deduction_CreditsEligibleTotal_Amount;
    /**
     * Only the exact value "true" selects the 15 percent rate with the extra charge, and the 32
     * percent contributions rate; anything else selects 45 percent and 2 percent.
     */
    @FXML
    protected ZalrotroLabelBlankNoYesCombo SuperannuationFundDetails_AustralianSuperannuationFundStatus_Indicator;
    /**
     * Written only by calculateTaxOnTaxableIncome, and never below 0.00.
     */
    @FXML
    protected ZalrotroLabelTwoDecimalPositiveAmountTR IncomeTax_TotalTaxOnTaxableIncome_Amount;
    /**
     * Written only by calculateNoTFNContributions.
     */
    @FXML
    protected ZalrotroLabelTwoDecimalPositiveAmountTR IncomeTax_TFNNotQuotedContributionsTax_Amount;
    /**
     * Derived by updateGrossTax as tax on taxable income plus the no-TFN contributions tax.
     */
    @FXML
    protected ZalrotroLabelTwoDecimalPositiveAmountTR IncomeTax_TaxableGross_Amount;
    /**
     * Derived by updateSubtotalTaxPayable and never below 0.00.
     */
    @FXML
    protected ZalrotroLabelTwoDecimalPositiveAmountTR IncomeTax_SubtotalTaxPayable_Amount;
    /**
     * Derived by updateCarriedFwdSubtotalTaxPayable and never below 0.00.
     */
    @FXML
    protected ZalrotroLabelTwoDecimalPositiveAmountTR IncomeTax_TaxOffsetCarriedForwardSubTotal_Amount;
    /**
     * Written only by updateTaxPayable and always holds a non-negative amount, or "0.00".
     */
    @FXML
    protected ZalrotroLabelTwoDecimalPositiveAmountTR IncomeTax_TotalRemainderOfRefundableTaxOffsets_Amount;
    /**
     * Written only by updateTaxPayable; "0.00" whenever refundable offsets exceed the subtotal.
     */
    @FXML
    protected ZalrotroLabelTwoDecimalPositiveAmountTR IncomeTax_Payable_Amount;
    @FXML
    protected ZalrotroLabelTwoDecimalPositiveAmountTR InternationalDealings_AAMInterestSection102_Amount;
    @FXML
    protected ZalrotroLabelTwoDecimalPositiveAmountTR IncomeTax_LiabilityInstalmentsTotal_Amount;
    @FXML
    protected ZalrotroLabelTwoDecimalPositiveAmountTR IncomeTax_SupervisoryLevy_Amount;
    /**
     * Overwritten by updateDueOrRefundable from OrganisationDetails_OperationCease_Indicator, so a
     * value typed here is replaced on the next recalculation.
     */
    @FXML
    protected ZalrotroLabelTwoDecimalPositiveAmountTR IncomeTax_SupervisoryLevyWoundupAdjustment_Amount;
    /**
     * Overwritten by updateDueOrRefundable from Lodgment_FirstReturn_Indicator in the same way.
     */
    @FXML
    protected ZalrotroLabelTwoDecimalPositiveAmountTR IncomeTax_SupervisoryLevyNewlyRegisteredAdjustment_Amount;
    /**
     * The final amount, written only by updateDueOrRefundable. A negative value is kept.
     */
    @FXML
    protected ZalrotroLabelTwoDecimalAmountTR IncomeTax_PayableOrRefundableTotal_Amount;
    /**
     * Only "true" sets the wound-up levy adjustment, which updateDueOrRefundable then subtracts.
     */
    @FXML
    protected ZalrotroLabelBlankNoYesCombo OrganisationDetails_OperationCease_Indicator;
    /**
     * Only "true" sets the newly registered levy adjustment, which updateDueOrRefundable then
     * adds.
     */
    @FXML
    protected ZalrotroLabelBlankNoYesCombo Lodgment_FirstReturn_Indicator;

    // CGT exemption fields.
    @FXML
    protected VBox cgtexemptionvbox;

    // SBR fields.
    @FXML
    protected ZalrotroLabelLabel Report_TargetFinancial_Year;
    /**
     * These five fields are set together by setTaxReturnDetails.
     */
    protected String type;
    protected String status;
    protected String year;
    protected LocalDate startDate;
    protected LocalDate endDate;

    /**
     * Each member is added as a pair: its VBox followed by its own delete button. Totals and
     * numbering skip the buttons with instanceof checks. Returns null after showing the error if
     * construction fails.
     */
    @FXML
    protected TaxReturnSMSF0008MemberInformationVBox addMemberInformation ()
    {
        try {
            TaxReturnSMSF0008MemberInformationVBox sw = new TaxReturnSMSF0008MemberInformationVBox ();
            // The child's controller is initialised before the child is added or loaded, so its
            // own listeners exist when values arrive.
            sw.getZalrotroController().initialize();
            // The member goes in before its button, so the list alternates member, button.
            // Numbering and totals rely on instanceof checks rather than on positions.
            memberinformationvbox.getChildren().add(sw);

            Button b = new Button ();
            b.setText ("Delete member information");
            memberinformationvbox.getChildren().add(b);

            // The counter always equals the number of members, so the new member's order number is
            // its one-based position at the end.
            memberinformationcount++;
            sw.setReportItemOrderNumber("" + memberinformationcount);

            // The handler captures this call's sw and b, so each button removes exactly its own
            // pair, whatever numbers the members carry by then.
            b.addEventHandler(ActionEvent.ACTION, new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent actionEvent) {

                // Removes the pair, recomputes the closing-balance total without the member, then
                // renumbers the remaining members from 1.
                memberinformationvbox.getChildren().remove (sw);
                memberinformationvbox.getChildren().remove (b);
                updateTotalMemberClosingBalances();
                // The decrement keeps the counter equal to the members left, so the next added
                // member gets the next number at the end.
                memberinformationcount--;
                setAllReportItemOrderNumbers();
                }
            });

            // Any change inside the member refreshes the fund-level closing balance, which then
            // flows into TotalLiabilities.
            sw.setSingleChangeListener(new ChangeListener<String>() {
                @Override
                public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                    updateTotalMemberClosingBalances();
                }
            });

            // The VBox is returned so the caller can load values into it, as setModel does for
            // each stored member.
            return sw;
        } catch (Exception e) {
            e.printStackTrace();
            errorDisplay.displayError(e.getMessage());
            return null;
        }
    }

    /**
     * Sums member closing balances in display order. No members, or all members blank, clears the
     * total rather than writing 0.
     */
    public void updateTotalMemberClosingBalances ()
    {
        Double total = null;

        for (Node n : memberinformationvbox.getChildren ())
        {
            if (n instanceof TaxReturnSMSF0008MemberInformationVBox)
            {
                // Members are summed before truncation. For example, 1000.4 and 2000.9 give 3001.3
                // and then "3001", whereas truncating each first would give 3000.
                total = addDouble (total, ((TaxReturnSMSF0008MemberInformationVBox) n).getClosingBalance());
            }
        }

        if (total == null)
        {
            // With no members, or only blank ones, the field is cleared rather than set to 0, and
            // TotalLiabilities then treats it as absent.
            Equity_MemberAccountBalance_Amount_Closing.setZalrotroElementValue (null);
        }
        else
        {
            Equity_MemberAccountBalance_Amount_Closing.setZalrotroElementValue (""+total.intValue());
        }
    }

    /*
    Assets_LimitedRecourseBorrowing_Amount_JAUS
    */
    public void updateLimitedRecourseInit()
    {
        // Each of the six sub-category fields rebuilds the whole limited-recourse sum on any
        // change; the listener arguments are ignored.
        Assets_LimitedRecourseBorrowing_Amount_JAUS_AustResidentialRealProperty.setSingleChangeListener (
            (observable, oldValue, newValue) -> updateLimitedRecourse ()
        );
        Assets_LimitedRecourseBorrowing_Amount_JAUS_AustNonResidentialRealProperty.setSingleChangeListener (
            (observable, oldValue, newValue) -> updateLimitedRecourse ()
        );
        Assets_LimitedRecourseBorrowing_Amount_JAUS_OverseasRealProperty.setSingleChangeListener (
            (observable, oldValue, newValue) -> updateLimitedRecourse ()
        );
        Assets_LimitedRecourseBorrowing_Amount_JAUS_AustralianShares.setSingleChangeListener (
            (observable, oldValue, newValue) -> updateLimitedRecourse ()
        );
        Assets_LimitedRecourseBorrowing_Amount_JAUS_OtherShares.setSingleChangeListener (
            (observable, oldValue, newValue) -> updateLimitedRecourse ()
        );
        Assets_LimitedRecourseBorrowing_Amount_JAUS_Other.setSingleChangeListener (
            (observable, oldValue, newValue) -> updateLimitedRecourse ()
        );
    }

    /**
     * Example: residential property 200000, other shares 5000 and the rest blank give 205000. Its
     * result is picked up by the listener that updateTotalAssetsInit places on the derived field.
     */
    public void updateLimitedRecourse ()
    {
        Double total = null;

        total = addDouble (total, Assets_LimitedRecourseBorrowing_Amount_JAUS_AustResidentialRealProperty);
        total = addDouble (total, Assets_LimitedRecourseBorrowing_Amount_JAUS_AustNonResidentialRealProperty);
        total = addDouble (total, Assets_LimitedRecourseBorrowing_Amount_JAUS_OverseasRealProperty);
        total = addDouble (total, Assets_LimitedRecourseBorrowing_Amount_JAUS_AustralianShares);
        total = addDouble (total, Assets_LimitedRecourseBorrowing_Amount_JAUS_OtherShares);
        total = addDouble (total, Assets_LimitedRecourseBorrowing_Amount_JAUS_Other);

        if (total == null)
        {
            Assets_LimitedRecourseBorrowing_Amount_JAUS.setZalrotroElementValue (null);
        }
        else
        {
            // Whole-dollar totals use intValue, which truncates toward zero: 1234.99 becomes
            // "1234" and -5.7 becomes "-5". A null total clears the field rather than showing 0.
            Assets_LimitedRecourseBorrowing_Amount_JAUS.setZalrotroElementValue (""+total.intValue());
        }
    }

/*
TotalAssets
*/
    public void updateTotalAssetsInit() {
        // Nineteen fields feed TotalAssets and each gets a listener here. A field added to the sum
        // in updateTotalAssets also needs a listener here, or editing it will not refresh the
        // total.
        Assets_Investment_UnitTrustsListed_Amount_JAUS.setSingleChangeListener (
                (observable, oldValue, newValue) -> updateTotalAssets ()
        );
        Assets_Investment_UnitTrustsUnlisted_Amount_JAUS.setSingleChangeListener (
                (observable, oldValue, newValue) -> updateTotalAssets ()
        );
        Assets_Investment_SecuritiesAndOrInsurancePoliciesHeldInLifeCompanies_Amount_Closing_JAUS_Instant.setSingleChangeListener (
                (observable, oldValue, newValue) -> updateTotalAssets ()
        );
        Assets_ManagedInvestments_Amount_Closing_JAUS_Instant.setSingleChangeListener (
                (observable, oldValue, newValue) -> updateTotalAssets ()
        );
        Assets_CashAndLiquidAssets_Total_Amount_Closing_JAUS_Instant.setSingleChangeListener (
                (observable, oldValue, newValue) -> updateTotalAssets ()
        );
        Assets_DebtSecurities_Amount_JAUS.setSingleChangeListener (
                (observable, oldValue, newValue) -> updateTotalAssets ()
        );
        Assets_Investment_EquitySecuritiesListed_Amount_JAUS.setSingleChangeListener (
                (observable, oldValue, newValue) -> updateTotalAssets ()
        );
        Assets_LoansAndReceivables_Held_Amount_Closing_JAUS_Instant.setSingleChangeListener (
                (observable, oldValue, newValue) -> updateTotalAssets ()
        );
        Assets_Investment_EquitySecuritiesUnlisted_Amount_JAUS.setSingleChangeListener (
                (observable, oldValue, newValue) -> updateTotalAssets ()
        );
        // This field is itself a total maintained by updateLimitedRecourse. Listening to it makes
        // sub-category edits flow on into TotalAssets.
        Assets_LimitedRecourseBorrowing_Amount_JAUS.setSingleChangeListener (
                (observable, oldValue, newValue) -> updateTotalAssets ()
        );
        Assets_Investment_PropertyNonResidential_Amount_JAUS.setSingleChangeListener (
                (observable, oldValue, newValue) -> updateTotalAssets ()
        );
        Assets_Investment_PropertyResidential_Amount_JAUS.setSingleChangeListener (
                (observable, oldValue, newValue) -> updateTotalAssets ()
        );
        Assets_Investment_Collectables_Amount_JAUS.setSingleChangeListener (
                (observable, oldValue, newValue) -> updateTotalAssets ()
        );
        Assets_Other_Amount_Closing_JAUS_Instant.setSingleChangeListener (
                (observable, oldValue, newValue) -> updateTotalAssets ()
        );
        Assets_Investment_EquitySecurities_Amount_Closing_JFOREIGN_Instant.setSingleChangeListener (
                (observable, oldValue, newValue) -> updateTotalAssets ()
        );
        Assets_Investment_PropertyNonResidential_Amount_JFOREIGN.setSingleChangeListener (
                (observable, oldValue, newValue) -> updateTotalAssets ()
        );
        Assets_Investment_PropertyResidential_Amount_JFOREIGN.setSingleChangeListener (
                (observable, oldValue, newValue) -> updateTotalAssets ()
        );
        Assets_ManagedInvestments_Amount_Closing_JFOREIGN_Instant.setSingleChangeListener (
                (observable, oldValue, newValue) -> updateTotalAssets ()
        );
        Assets_Other_Amount_Closing_JFOREIGN_Instant.setSingleChangeListener (
                (observable, oldValue, newValue) -> updateTotalAssets ()
        );
    }

    /**
     * Example: cash 1000.5 and listed equities 2000 with everything else blank give 3000.5, which
     * is shown as "3000".
     */
    public void updateTotalAssets ()
    {
        Double total = null;

        total = addDouble (total,   Assets_Investment_UnitTrustsListed_Amount_JAUS );
        total = addDouble (total,   Assets_Investment_UnitTrustsUnlisted_Amount_JAUS );
        total = addDouble (total,   Assets_Investment_SecuritiesAndOrInsurancePoliciesHeldInLifeCompanies_Amount_Closing_JAUS_Instant );
        total = addDouble (total,   Assets_ManagedInvestments_Amount_Closing_JAUS_Instant );
        total = addDouble (total,   Assets_CashAndLiquidAssets_Total_Amount_Closing_JAUS_Instant );
        total = addDouble (total,   Assets_DebtSecurities_Amount_JAUS );
        total = addDouble (total,   Assets_Investment_EquitySecuritiesListed_Amount_JAUS );
        total = addDouble (total,   Assets_LoansAndReceivables_Held_Amount_Closing_JAUS_Instant );
        total = addDouble (total,   Assets_Investment_EquitySecuritiesUnlisted_Amount_JAUS );
        total = addDouble (total,   Assets_LimitedRecourseBorrowing_Amount_JAUS );
        total = addDouble (total,   Assets_Investment_PropertyNonResidential_Amount_JAUS );
        total = addDouble (total,   Assets_Investment_PropertyResidential_Amount_JAUS );
        total = addDouble (total,   Assets_Investment_Collectables_Amount_JAUS );
        total = addDouble (total,   Assets_Other_Amount_Closing_JAUS_Instant );
        total = addDouble (total,   Assets_Investment_EquitySecurities_Amount_Closing_JFOREIGN_Instant );
        total = addDouble (total,   Assets_Investment_PropertyNonResidential_Amount_JFOREIGN );
        total = addDouble (total,   Assets_Investment_PropertyResidential_Amount_JFOREIGN );
        total = addDouble (total,   Assets_ManagedInvestments_Amount_Closing_JFOREIGN_Instant );
        total = addDouble (total,   Assets_Other_Amount_Closing_JFOREIGN_Instant );

        if (total == null)
        {
            TotalAssets.setZalrotroElementValue (null);
        }
        else
        {
            // intValue saturates outside the int range, so a sum above 2147483647 is shown as
            // 2147483647.
            TotalAssets.setZalrotroElementValue (""+total.intValue());
        }
    }


    /*
    TotalBorrowings
    */
    public void updateTotalBorrowingsInit() {
        // Each of the three borrowing fields recomputes the borrowings total on any change.
        Liabilities_BorrowingsLimited_Amount.setSingleChangeListener (
                (observable, oldValue, newValue) -> updateTotalBorrowings ()
        );
        Liabilities_BorrowingsTemporary_Amount.setSingleChangeListener (
                (observable, oldValue, newValue) -> updateTotalBorrowings ()
        );
        Liabilities_BorrowingsOther_Amount.setSingleChangeListener (
                (observable, oldValue, newValue) -> updateTotalBorrowings ()
        );
    }

    /**
     * Example: temporary 500 with the other two blank gives 500; all three blank clears
     * Liabilities_Borrowings_Amount.
     */
    public void updateTotalBorrowings ()
    {
        Double total = null;

        total = addDouble (total,   Liabilities_BorrowingsLimited_Amount );
        total = addDouble (total,   Liabilities_BorrowingsTemporary_Amount );
        total = addDouble (total,   Liabilities_BorrowingsOther_Amount );

        if (total == null)
        {
            Liabilities_Borrowings_Amount.setZalrotroElementValue (null);
        }
        else
        {
            Liabilities_Borrowings_Amount.setZalrotroElementValue (""+total.intValue());
        }
    }

    /*
    TotalLiabilities
    */
    public void  updateTotalLiabilitiesInit() {
        // Four inputs feed TotalLiabilities, and each listener rebuilds the whole sum.
        Liabilities_Borrowings_Amount.setSingleChangeListener (
            (observable, oldValue, newValue) -> updateTotalLiabilities ()
        );
        // The member closing-balance total is maintained by updateTotalMemberClosingBalances. Any
        // member edit or deletion flows through this listener into TotalLiabilities.
        Equity_MemberAccountBalance_Amount_Closing.setSingleChangeListener (
            (observable, oldValue, newValue) -> updateTotalLiabilities ()
        );
        Equity_NetAssetsNotAllocatedToMembers_Amount_Closing_Instant.setSingleChangeListener (
            (observable, oldValue, newValue) -> updateTotalLiabilities ()
        );
        Liabilities_Other_Amount_RP_Instant.setSingleChangeListener (
            (observable, oldValue, newValue) -> updateTotalLiabilities ()
        );
    }

    /**
     * Example: borrowings 50000 and member balances 450000 with the other two blank give 500000.
     */
    public void updateTotalLiabilities ()
    {
        Double total = null;

        total       =   addDouble (total,   Liabilities_Borrowings_Amount);
        total       =   addDouble (total,   Equity_MemberAccountBalance_Amount_Closing );
        total       =   addDouble (total,   Equity_NetAssetsNotAllocatedToMembers_Amount_Closing_Instant );
        total       =   addDouble (total,   Liabilities_Other_Amount_RP_Instant );

        if (total == null)
        {
            TotalLiabilities.setZalrotroElementValue (null);
        }
        else
        {
            TotalLiabilities.setZalrotroElementValue (""+total.intValue());
        }
    }

    /*
    AssessableContributions
    */
    public void updateAssessableContributionsInit() {
        // Four contribution fields feed AssessableContributions; three are added and one is
        // subtracted.
        SuperannuationContribution_EmployerAssessable_Amount.setSingleChangeListener (
                (observable, oldValue, newValue) -> updateAssessableContributions ()
        );
        SuperannuationContribution_PersonalAssessable_Amount.setSingleChangeListener (
                (observable, oldValue, newValue) -> updateAssessableContributions ()
        );
        // This field feeds both the contributions total and the no-TFN tax, so its one listener
        // runs both updates.
        SuperannuationContribution_EmployerContributionsTaxFileNumberNotQuoted_Amount.setSingleChangeListener (
                (observable, oldValue, newValue) ->
                {
                    updateAssessableContributions();
                    calculateNoTFNContributions ();
                }
        );
        SuperannuationContribution_LiabilityTransferToLifeInsuranceCompanyOrPooledSuperannuationTrustAssessable_Amount.setSingleChangeListener (
                (observable, oldValue, newValue) -> updateAssessableContributions ()
        );
    }

    /**
     * Example: employer 20000, personal 5000, no-TFN 1000 and a blank transfer give 26000.
     */
    public void updateAssessableContributions ()
    {
        Double total = null;

        total = addDouble (total,   SuperannuationContribution_EmployerAssessable_Amount );
        total = addDouble (total,   SuperannuationContribution_PersonalAssessable_Amount );
        total = addDouble (total,   SuperannuationContribution_EmployerContributionsTaxFileNumberNotQuoted_Amount );
        // The transfer amount is subtracted, so the total can go negative. For example, 5000
        // assessable and 8000 transferred give -3000. With every field blank except the transfer,
        // subtractDouble yields the negated transfer.
        total = subtractDouble (total,   SuperannuationContribution_LiabilityTransferToLifeInsuranceCompanyOrPooledSuperannuationTrustAssessable_Amount );

        if (total == null)
        {
            AssessableContributions.setZalrotroElementValue (null);
        }
        else
        {
            AssessableContributions.setZalrotroElementValue (""+total.intValue());
        }
    }

    /*
    NonArmsLengthNetAmount
    */
    public void updateNonArmsLengthIncomeInit() {
        // Each of the three non-arm's-length fields recomputes their net total on any change.
        Income_NonArmsLengthPrivateCompanyDividendsNet_Amount.setSingleChangeListener (
            (observable, oldValue, newValue) -> updateNonArmsLengthIncome ()
        );
        Income_NonArmsLengthTrustDistributionsNet_Amount.setSingleChangeListener (
            (observable, oldValue, newValue) -> updateNonArmsLengthIncome ()
        );
        Income_NonArmsLengthOtherNet_Amount.setSingleChangeListener (
            (observable, oldValue, newValue) -> updateNonArmsLengthIncome ()
        );
    }

    /**
     * Example: private company dividends 4000 and other 1000 with trust distributions blank give
     * 5000.
     */
    public void updateNonArmsLengthIncome ()
    {
        Double total = null;

        total = addDouble (total,   Income_NonArmsLengthPrivateCompanyDividendsNet_Amount );
        total = addDouble (total,   Income_NonArmsLengthTrustDistributionsNet_Amount );
        total = addDouble (total,   Income_NonArmsLengthOtherNet_Amount );

        if (total == null)
        {
            NonArmsLengthNetAmount.setZalrotroElementValue (null);
        }
        else
        {
            NonArmsLengthNetAmount.setZalrotroElementValue (""+total.intValue());
        }
    }

    /*
    GrossIncome
    */
    public void updateGrossIncomeInit() {
        // Seventeen fields feed GrossIncome, two of them derived totals. A field added to
        // updateGrossIncome also needs a listener here.
        Income_CapitalGainsNet_Amount.setSingleChangeListener (
                (observable, oldValue, newValue) -> updateGrossIncome ()
        );
        Income_RentLeasingHiringGross_Amount.setSingleChangeListener (
                (observable, oldValue, newValue) -> updateGrossIncome ()
        );
        Income_Interest_Gross_Amount.setSingleChangeListener (
                (observable, oldValue, newValue) -> updateGrossIncome ()
        );
        Income_ForestryManagedInvestmentScheme_Amount.setSingleChangeListener (
                (observable, oldValue, newValue) -> updateGrossIncome ()
        );
        Income_Net_Amount_JFOREIGN.setSingleChangeListener (
                (observable, oldValue, newValue) -> updateGrossIncome ()
        );
        IncomeTax_FrankingCredits_ReceivedFromNewZealandCompanies_Amount.setSingleChangeListener (
                (observable, oldValue, newValue) -> updateGrossIncome ()
        );
        Equity_InternationalDealings_ForeignFundTransfers_Amount.setSingleChangeListener (
                (observable, oldValue, newValue) -> updateGrossIncome ()
        );
        Remuneration_ABNNotQuotedPaymentGross_Amount.setSingleChangeListener (
                (observable, oldValue, newValue) -> updateGrossIncome ()
        );
        Income_PartnershipDistributionGross_Amount.setSingleChangeListener (
                (observable, oldValue, newValue) -> updateGrossIncome ()
        );
        Income_DividendsUnfranked_Amount.setSingleChangeListener (
                (observable, oldValue, newValue) -> updateGrossIncome ()
        );
        Income_DividendsFranked_Amount.setSingleChangeListener (
                (observable, oldValue, newValue) -> updateGrossIncome ()
        );
        IncomeTax_FrankingCredits_Amount.setSingleChangeListener (
                (observable, oldValue, newValue) -> updateGrossIncome ()
        );
        Income_TrustDistributionGross_Amount.setSingleChangeListener (
                (observable, oldValue, newValue) -> updateGrossIncome ()
        );
        // AssessableContributions and NonArmsLengthNetAmount are derived totals. These listeners
        // chain their recalculation into GrossIncome.
        AssessableContributions.setSingleChangeListener (
                (observable, oldValue, newValue) -> updateGrossIncome ()
        );
        Income_Other_Amount.setSingleChangeListener (
                (observable, oldValue, newValue) -> updateGrossIncome ()
        );
        Income_AssessableIncomeDueToFundTaxStatusChange_Amount.setSingleChangeListener (
                (observable, oldValue, newValue) -> updateGrossIncome ()
        );
        NonArmsLengthNetAmount.setSingleChangeListener (
                (observable, oldValue, newValue) -> updateGrossIncome ()
        );
    }

    /**
     * Every term is added, so a negative AssessableContributions lowers the total. Example:
     * interest 3000, franked dividends 7000 and franking credits 3000 give 13000.
     */
    public void updateGrossIncome ()
    {
        Double total = null;

        total = addDouble (total, Income_CapitalGainsNet_Amount );
        total = addDouble (total, Income_RentLeasingHiringGross_Amount );
        total = addDouble (total, Income_Interest_Gross_Amount );
        total = addDouble (total, Income_ForestryManagedInvestmentScheme_Amount );
        total = addDouble (total, Income_Net_Amount_JFOREIGN );
        total = addDouble (total, IncomeTax_FrankingCredits_ReceivedFromNewZealandCompanies_Amount );
        total = addDouble (total, Equity_InternationalDealings_ForeignFundTransfers_Amount );
        total = addDouble (total, Remuneration_ABNNotQuotedPaymentGross_Amount );
        total = addDouble (total, Income_PartnershipDistributionGross_Amount );
        total = addDouble (total, Income_DividendsUnfranked_Amount );
        total = addDouble (total, Income_DividendsFranked_Amount );
        total = addDouble (total, IncomeTax_FrankingCredits_Amount );
        total = addDouble (total, Income_TrustDistributionGross_Amount );
        total = addDouble (total, AssessableContributions );
        total = addDouble (total, Income_Other_Amount );
        total = addDouble (total, Income_AssessableIncomeDueToFundTaxStatusChange_Amount );
        total = addDouble (total, NonArmsLengthNetAmount );

        if (total == null)
        {
            GrossIncome.setZalrotroElementValue (null);
        }
        else {
            GrossIncome.setZalrotroElementValue (""+total.intValue());
        }
    }

    /*
    TotalAssessableIncome
    */
    public void updateTotalAssessableIncomeInit() {
        TaxConcession_PensionIncomeExemptDeduction_Amount.setSingleChangeListener (
                (observable, oldValue, newValue) ->
                {
                    // The restated field is copied as raw text before recomputing, so it mirrors
                    // exactly what was typed, blank included.
                    TaxConcession_PensionIncomeExemptDeduction_Amount_Restated.setText (TaxConcession_PensionIncomeExemptDeduction_Amount.getText());
                    updateTotalAssessableIncome ();
                }
        );

        // Each GrossIncome change flows on into TotalAssessableIncome and then into taxable
        // income.
        GrossIncome.setSingleChangeListener (
                (observable, oldValue, newValue) -> updateTotalAssessableIncome ()
        );

        // The indicator is a combo and needs the combo listener variant, since it changes the
        // clamping rule in updateTotalAssessableIncome.
        Income_AssessableOther_Indicator.setSingleComboChangeListener (
            (observable, oldValue, newValue) -> updateTotalAssessableIncome ()
        );
    }

    /**
     * Total assessable income is gross income less the exempt pension income deduction. For
     * example, 10000 gross and 12000 exempt give -2000.
     */
    public void updateTotalAssessableIncome()
    {
        // The clamp applies only after the subtraction, so a gross of 10000 and exempt income of
        // 12000 give "0" or "-2000" depending on the indicator.
        Double total = null;

        total = addDouble (total, GrossIncome );
        total = subtractDouble (total, TaxConcession_PensionIncomeExemptDeduction_Amount );

        if (total == null)
        {
            TotalAssessableIncome.setZalrotroElementValue (null);
        }
        else {
            // A negative total is shown as 0 when the other-assessable indicator is "false".
            String otherIndicator = Income_AssessableOther_Indicator.getZalrotroElementValue();
            // Only the exact string "false" clamps to 0. A null, blank or "true" indicator lets
            // -2000 through as "-2000".
            if (otherIndicator != null && otherIndicator.equals("false") && total < 0.0)
            {
                TotalAssessableIncome.setZalrotroElementValue ("0");
            }
            else {
                TotalAssessableIncome.setZalrotroElementValue(""+total.intValue());
            }
        }
    }

    /*
    TotalDeductibleExpenses
    */
    public void updateTotalDeductibleExpensesInit() {
        // Each deductible field, including the optional one when present, recomputes the
        // deductible total on any change.
        Expense_Interest_Amount_Deductible_JAUS.setSingleChangeListener (
                (observable, oldValue, newValue) -> updateTotalDeductibleExpenses ()
        );
        Expense_Interest_Amount_Deductible_JFOREIGN.setSingleChangeListener (
                (observable, oldValue, newValue) -> updateTotalDeductibleExpenses ()
        );
        Expense_CapitalWorks_Amount_Deductible.setSingleChangeListener (
                (observable, oldValue, newValue) -> updateTotalDeductibleExpenses ()
        );
        Expense_DepreciationandAmortisation_Amount_Deductible.setSingleChangeListener (
                (observable, oldValue, newValue) -> updateTotalDeductibleExpenses ()
        );
        Expense_PremiumsDeathOrDisability_Amount_Deductible.setSingleChangeListener (
                (observable, oldValue, newValue) -> updateTotalDeductibleExpenses ()
        );
        // An @FXML field stays null when the loaded layout has no node with that id. This field is
        // optional, so it is checked here and again in updateTotalDeductibleExpenses.
        if (Expense_DeathBenefitLumpSumIncrease_Amount_Deductible != null) {
            Expense_DeathBenefitLumpSumIncrease_Amount_Deductible.setSingleChangeListener(
                    (observable, oldValue, newValue) -> updateTotalDeductibleExpenses()
            );
        }
        Expense_Operating_ApprovedAuditorFee_Amount_Deductible.setSingleChangeListener (
                (observable, oldValue, newValue) -> updateTotalDeductibleExpenses ()
        );
        Expense_Investment_Amount_Deductible.setSingleChangeListener (
                (observable, oldValue, newValue) -> updateTotalDeductibleExpenses ()
        );
        Expense_Operating_GeneralManagementAndAdministrationFees_Amount_Deductible.setSingleChangeListener (
                (observable, oldValue, newValue) -> updateTotalDeductibleExpenses ()
        );
        Expense_ForestryManagedInvestmentScheme_Amount_Deductible.setSingleChangeListener (
                (observable, oldValue, newValue) -> updateTotalDeductibleExpenses ()
        );
        Expense_Other_Amount_Deductible.setSingleChangeListener (
                (observable, oldValue, newValue) -> updateTotalDeductibleExpenses ()
        );
        IncomeTax_Deduction_TaxLossesDeducted_Amount_Deductible.setSingleChangeListener (
            (observable, oldValue, newValue) -> updateTotalDeductibleExpenses ()
        );
    }

    /**
     * Sums twelve fields, or eleven when the optional death-benefit field is absent. Example:
     * auditor fee 800 and investment 1200 with the rest blank give 2000.
     */
    public void updateTotalDeductibleExpenses() {
        Double total = null;

        total = addDouble (total, Expense_Interest_Amount_Deductible_JAUS );
        total = addDouble (total, Expense_Interest_Amount_Deductible_JFOREIGN );
        total = addDouble (total, Expense_CapitalWorks_Amount_Deductible );
        total = addDouble (total, Expense_DepreciationandAmortisation_Amount_Deductible );
        total = addDouble (total, Expense_PremiumsDeathOrDisability_Amount_Deductible );
        if (Expense_DeathBenefitLumpSumIncrease_Amount_Deductible != null)
        {
            total = addDouble (total, Expense_DeathBenefitLumpSumIncrease_Amount_Deductible );
        }
        total = addDouble (total, Expense_Operating_ApprovedAuditorFee_Amount_Deductible );
        total = addDouble (total, Expense_Investment_Amount_Deductible );
        total = addDouble (total, Expense_Operating_GeneralManagementAndAdministrationFees_Amount_Deductible );
        total = addDouble (total, Expense_ForestryManagedInvestmentScheme_Amount_Deductible );
        total = addDouble (total, Expense_Other_Amount_Deductible );
        total = addDouble (total, IncomeTax_Deduction_TaxLossesDeducted_Amount_Deductible );

        if (total == null)
        {
            TotalDeductibleExpenses.setZalrotroElementValue (null);
        }
        else {
            TotalDeductibleExpenses.setZalrotroElementValue(""+total.intValue());
        }
    }

/*
TotalNonDeductibleExpenses
*/
    public void updateTotalNonDeductibleExpensesInit() {
        // Each of the ten non-deductible fields recomputes their total on any change.
        Expense_Interest_Amount_NonDeductible_JAUS.setSingleChangeListener (
                (observable, oldValue, newValue) -> updateTotalNonDeductibleExpenses ()
        );
        Expense_Interest_Amount_NonDeductible_JFOREIGN.setSingleChangeListener (
                (observable, oldValue, newValue) -> updateTotalNonDeductibleExpenses ()
        );
        Expense_CapitalWorks_Amount_NonDeductible.setSingleChangeListener (
                (observable, oldValue, newValue) -> updateTotalNonDeductibleExpenses ()
        );
        Expense_DepreciationandAmortisation_Amount_NonDeductible.setSingleChangeListener (
                (observable, oldValue, newValue) -> updateTotalNonDeductibleExpenses ()
        );
        Expense_PremiumsDeathOrDisability_Amount_NonDeductible.setSingleChangeListener (
                (observable, oldValue, newValue) -> updateTotalNonDeductibleExpenses ()
        );
        Expense_Operating_ApprovedAuditorFee_Amount_NonDeductible.setSingleChangeListener (
                (observable, oldValue, newValue) -> updateTotalNonDeductibleExpenses ()
        );
        Expense_Investment_Amount_NonDeductible.setSingleChangeListener (
                (observable, oldValue, newValue) -> updateTotalNonDeductibleExpenses ()
        );
        Expense_Operating_GeneralManagementAndAdministrationFees_Amount_NonDeductible.setSingleChangeListener (
                (observable, oldValue, newValue) -> updateTotalNonDeductibleExpenses ()
        );
        Expense_ForestryManagedInvestmentScheme_Amount_NonDeductible.setSingleChangeListener (
                (observable, oldValue, newValue) -> updateTotalNonDeductibleExpenses ()
        );
        Expense_Other_Amount_NonDeductible.setSingleChangeListener (
                (observable, oldValue, newValue) -> updateTotalNonDeductibleExpenses ()
        );
    }

    /**
     * Example: non-deductible interest 300 and other 200 give 500; all blank clears the total.
     */
    public void updateTotalNonDeductibleExpenses()
    {
        Double total = null;

        total = addDouble (total, Expense_Interest_Amount_NonDeductible_JAUS );
        total = addDouble (total, Expense_Interest_Amount_NonDeductible_JFOREIGN );
        total = addDouble (total, Expense_CapitalWorks_Amount_NonDeductible );
        total = addDouble (total, Expense_DepreciationandAmortisation_Amount_NonDeductible );
        total = addDouble (total, Expense_PremiumsDeathOrDisability_Amount_NonDeductible );
        total = addDouble (total, Expense_Operating_ApprovedAuditorFee_Amount_NonDeductible );
        total = addDouble (total, Expense_Investment_Amount_NonDeductible );
        total = addDouble (total, Expense_Operating_GeneralManagementAndAdministrationFees_Amount_NonDeductible );
        total = addDouble (total, Expense_ForestryManagedInvestmentScheme_Amount_NonDeductible );
        total = addDouble (total, Expense_Other_Amount_NonDeductible );

        if (total == null)
        {
            TotalNonDeductibleExpenses.setZalrotroElementValue (null);
        }
        else {
            TotalNonDeductibleExpenses.setZalrotroElementValue(""+total.intValue());
        }
    }

    /*
    Income_Taxable_Amount
    */
    public void updateTaxableIncomeInit() {
        // TotalDeductibleExpenses feeds both taxable income and total expenses. Both are refreshed
        // from this listener; updateTotalExpensesInit registers only on
        // TotalNonDeductibleExpenses.
        TotalDeductibleExpenses.setSingleChangeListener (
                (observable, oldValue, newValue) ->
                {
                    updateTaxableIncome ();
                    updateTotalExpenses ();
                }
        );
        TotalAssessableIncome.setSingleChangeListener (
                (observable, oldValue, newValue) -> updateTaxableIncome ()
        );
    }

    /**
     * Example: assessable 50000 and deductible 12000 give 38000. With assessable blank and
     * deductible 12000 the result is -12000 through subtractDouble, and nothing here clamps it.
     */
    public void updateTaxableIncome()
    {
        Double total = null;

        total = addDouble (total, TotalAssessableIncome );
        total = subtractDouble (total, TotalDeductibleExpenses );

        if (total == null)
        {
            Income_Taxable_Amount.setZalrotroElementValue (null);
        }
        else {
            Income_Taxable_Amount.setZalrotroElementValue(""+total.intValue());
        }
    }

/*
Expense_Total_Amount
*/
    public void updateTotalExpensesInit() {
        TotalNonDeductibleExpenses.setSingleChangeListener (
                (observable, oldValue, newValue) -> updateTotalExpenses ()
        );
    }

    /**
     * Example: deductible 2000 and non-deductible 500 give 2500. Both blank clears
     * Expense_Total_Amount.
     */
    public void updateTotalExpenses()
    {
        Double total = null;

        total = addDouble (total, TotalDeductibleExpenses );
        total = addDouble (total, TotalNonDeductibleExpenses );

        if (total == null)
        {
            Expense_Total_Amount.setZalrotroElementValue (null);
        }
        else {
            Expense_Total_Amount.setZalrotroElementValue(""+total.intValue());
        }
    }

/*
IncomeTax_TaxOffsetNonRefundableNonCarryForward_Amount
*/
    public void updateNonRefundableNonCarryForwardInit() {
        // Either of the two offset fields recomputes the non-refundable, non-carry-forward total.
        Income_InternationalDealings_TaxOffset_Amount.setSingleChangeListener (
                (observable, oldValue, newValue) -> updateNonRefundableNonCarryForward ()
        );
        IncomeTax_TaxOffsetsAndRebatesTotal_Amount.setSingleChangeListener (
                (observable, oldValue, newValue) -> updateNonRefundableNonCarryForward ()
        );
    }

    /**
     * Example: 120.5 and 30 give "150.50". This total is subtracted in updateSubtotalTaxPayable.
     */
    public void updateNonRefundableNonCarryForward()
    {
        Double total = null;

        total = addDouble (total, Income_InternationalDealings_TaxOffset_Amount );
        total = addDouble (total, IncomeTax_TaxOffsetsAndRebatesTotal_Amount );

        if (total == null)
        {
            IncomeTax_TaxOffsetNonRefundableNonCarryForward_Amount.setZalrotroElementValue (null);
        }
        else {
            // Offset and tax fields are two-decimal, so they go through formatTwoDp instead of
            // intValue truncation.
            IncomeTax_TaxOffsetNonRefundableNonCarryForward_Amount.setZalrotroElementValue(formatTwoDp(total));
        }
    }

/*
IncomeTax_TaxOffsetNonRefundableCarryForward_Amount
*/
    public void updateNonRefundableCarryForwardInit() {
        // Current and previous-year claims for both offset kinds each trigger a recompute of the
        // carry-forward total.
        TaxOffsetClaim_NonRefundableOther_Amount_LimitedPartners.setSingleChangeListener (
                (observable, oldValue, newValue) -> updateNonRefundableCarryForward ()
        );
        TaxOffsetClaim_NonRefundableOther_Amount_LimitedPartners_YPrevious.setSingleChangeListener (
                (observable, oldValue, newValue) -> updateNonRefundableCarryForward ()
        );
        TaxOffsetClaim_NonRefundableOther_Amount_Investor.setSingleChangeListener (
                (observable, oldValue, newValue) -> updateNonRefundableCarryForward ()
        );
        TaxOffsetClaim_NonRefundableOther_Amount_Investor_YPrevious.setSingleChangeListener (
                (observable, oldValue, newValue) -> updateNonRefundableCarryForward ()
        );
    }

    /**
     * Example: limited partners 100 and investor 50.25 with the previous-year fields blank give
     * "150.25".
     */
    public void updateNonRefundableCarryForward()
    {
        Double total = null;

        total = addDouble (total, TaxOffsetClaim_NonRefundableOther_Amount_LimitedPartners );
        total = addDouble (total, TaxOffsetClaim_NonRefundableOther_Amount_LimitedPartners_YPrevious );
        total = addDouble (total, TaxOffsetClaim_NonRefundableOther_Amount_Investor );
        total = addDouble (total, TaxOffsetClaim_NonRefundableOther_Amount_Investor_YPrevious );

        if (total == null)
        {
            IncomeTax_TaxOffsetNonRefundableCarryForward_Amount.setZalrotroElementValue (null);
        }
        else {
            IncomeTax_TaxOffsetNonRefundableCarryForward_Amount.setZalrotroElementValue(formatTwoDp(total));
        }
    }

/*
IncomeTax_TotalRefundableTaxOffsets_Amount
*/
    public void updateRefundableInit() {
        // Each of the four refundable offset fields recomputes the refundable total on any change.
        IncomeTax_FrankingCredits_Refundable_Amount.setSingleChangeListener (
                (observable, oldValue, newValue) -> updateRefundable ()
        );
        IncomeTax_TaxOffsetTFNNotQuoted_Amount.setSingleChangeListener (
                (observable, oldValue, newValue) -> updateRefundable ()
        );
        IncomeTax_TaxOffsetEntitlementForNationalRentalAffordabilityScheme_Amount.setSingleChangeListener (
                (observable, oldValue, newValue) -> updateRefundable ()
        );
        IncomeTax_TaxOffsetExplorationCredits_Amount.setSingleChangeListener (
                (observable, oldValue, newValue) -> updateRefundable ()
        );
    }

    /**
     * Example: refundable franking credits 800 with the other three blank give "800.00", which
     * updateTaxPayable subtracts.
     */
    public void updateRefundable()
    {
        Double total = null;

        total = addDouble (total, IncomeTax_FrankingCredits_Refundable_Amount );
        total = addDouble (total, IncomeTax_TaxOffsetTFNNotQuoted_Amount );
        total = addDouble (total, IncomeTax_TaxOffsetEntitlementForNationalRentalAffordabilityScheme_Amount );
        total = addDouble (total, IncomeTax_TaxOffsetExplorationCredits_Amount );

        if (total == null)
        {
            IncomeTax_TotalRefundableTaxOffsets_Amount.setZalrotroElementValue (null);
        }
        else {
            IncomeTax_TotalRefundableTaxOffsets_Amount.setZalrotroElementValue(formatTwoDp(total));
        }
    }

    /*
    IncomeTax_Deduction_CreditsEligibleTotal_Amount
    */
    public void updateCreditsEligibleTotalInit() {
        // Each of the six credit fields recomputes the eligible credits total on any change.
        Income_Interest_EarlyPaymentCredit_Amount.setSingleChangeListener (
                (observable, oldValue, newValue) -> updateCreditsEligibleTotal ()
        );
        IncomeTax_PayAsYouGoWithholding_CreditForAmountsWithheldFromForeignResidents_Amount.setSingleChangeListener (
                (observable, oldValue, newValue) -> updateCreditsEligibleTotal ()
        );
        IncomeTax_PayAsYouGoWithholding_CreditForAmountsWithheldTFNNotQuotedAndABNNotQuoted_Amount.setSingleChangeListener (
                (observable, oldValue, newValue) -> updateCreditsEligibleTotal ()
        );
        IncomeTax_PayAsYouGoWithholding_CreditForTaxWithheldFromCloselyHeldTrust_Amount.setSingleChangeListener (
                (observable, oldValue, newValue) -> updateCreditsEligibleTotal ()
        );
        IncomeTax_TaxOffsetCalculatedInterestTFNNotQuoted_Amount.setSingleChangeListener (
                (observable, oldValue, newValue) -> updateCreditsEligibleTotal ()
        );
        IncomeTax_PayAsYouGoWithholding_CreditForCapitalGainsWithheldFromForeignResidents_Amount.setSingleChangeListener (
                (observable, oldValue, newValue) -> updateCreditsEligibleTotal ()
        );
    }

    /**
     * Example: early payment credit 10 and foreign-resident withholding 190 give "200.00", which
     * is subtracted in updateDueOrRefundable.
     */
    public void updateCreditsEligibleTotal()
    {
        Double total = null;

        total = addDouble (total, Income_Interest_EarlyPaymentCredit_Amount );
        total = addDouble (total, IncomeTax_PayAsYouGoWithholding_CreditForAmountsWithheldFromForeignResidents_Amount );
        total = addDouble (total, IncomeTax_PayAsYouGoWithholding_CreditForAmountsWithheldTFNNotQuotedAndABNNotQuoted_Amount );
        total = addDouble (total, IncomeTax_PayAsYouGoWithholding_CreditForTaxWithheldFromCloselyHeldTrust_Amount );
        total = addDouble (total, IncomeTax_TaxOffsetCalculatedInterestTFNNotQuoted_Amount );
        total = addDouble (total, IncomeTax_PayAsYouGoWithholding_CreditForCapitalGainsWithheldFromForeignResidents_Amount );

        if (total == null)
        {
            IncomeTax_Deduction_CreditsEligibleTotal_Amount.setZalrotroElementValue (null);
        }
        else {
            IncomeTax_Deduction_CreditsEligibleTotal_Amount.setZalrotroElementValue(formatTwoDp(total));
        }
    }

    /*
    IncomeTax_TotalTaxOnTaxableIncome_Amount
    */
    public void calculateTaxOnTaxableIncomeInit() {
        // This combo feeds two calculations, so both run from this single listener.
        SuperannuationFundDetails_AustralianSuperannuationFundStatus_Indicator.setSingleComboChangeListener (
                (observable, oldValue, newValue) ->
                {
                    calculateTaxOnTaxableIncome ();
                    calculateNoTFNContributions ();
                }
        );
        // Taxable income changes only recompute the tax here; the no-TFN contributions tax does
        // not depend on them.
        Income_Taxable_Amount.setSingleChangeListener (
            (observable, oldValue, newValue) -> calculateTaxOnTaxableIncome ()
        );
    }
    /**
     * Tax on taxable income depends on the fund-status combo. Only the exact value "true" takes
     * the first branch; null, blank or "false" use the flat rate in the else branch.
     */
    public void calculateTaxOnTaxableIncome()
    {
        Double total = null;
        total = addDouble (total, Income_Taxable_Amount);

        if (total == null)
        {
            IncomeTax_TotalTaxOnTaxableIncome_Amount.setZalrotroElementValue (null);
        }
        else {
            String val = SuperannuationFundDetails_AustralianSuperannuationFundStatus_Indicator.getZalrotroElementValue();

            if (val != null && val.equals("true"))
            {
                // Worked numbers: taxable 100000 and non-arm's-length 20000 give 15000 + 6000 =
                // 21000.00. The extra charge applies only when the non-arm's-length amount is
                // positive.
                total = total * 0.15;

                // NonArmsLengthNetAmount has no listener to this method. A change reaches here
                // through GrossIncome, TotalAssessableIncome and Income_Taxable_Amount.
                Double nal = NonArmsLengthNetAmount.getDouble();
                if (nal != null && nal > 0)
                {
                    total = total + nal * 0.30;
                }
            }
            else
            {
                // Example: taxable 10000 gives 4500.00 in this branch, and the non-arm's-length
                // amount is not read.
                total = total * 0.45;
            }

            // A negative taxable income gives negative tax (-5000 * 0.15 = -750), which is clamped
            // to 0.00.
            if (total < 0.0)
            {
                total = 0.0;
            }

            IncomeTax_TotalTaxOnTaxableIncome_Amount.setZalrotroElementValue(formatTwoDp(total));
        }
    }

    /*
    IncomeTax_TFNNotQuotedContributionsTax_Amount
    */
    public void calculateNoTFNContributions()
    {
        // Contributions tax is recomputed from the employer no-TFN contributions field and the
        // fund-status combo. 10000 gives 3200.00 when status is "true" and 200.00 otherwise. The
        // result is not clamped.
        Double total = null;
        total = addDouble (total, SuperannuationContribution_EmployerContributionsTaxFileNumberNotQuoted_Amount );

        if (total == null)
        {
            IncomeTax_TFNNotQuotedContributionsTax_Amount.setZalrotroElementValue (null);
        }
        else {
            String val = SuperannuationFundDetails_AustralianSuperannuationFundStatus_Indicator.getZalrotroElementValue ();

            if (val != null && val.equals("true")) {
                total = total * 0.32;
            } else {
                total = total * 0.02;
            }

            IncomeTax_TFNNotQuotedContributionsTax_Amount.setZalrotroElementValue (formatTwoDp(total));
        }
    }

    /*
    IncomeTax_TaxableGross_Amount
    */
    public void updateGrossTaxInit() {
        // Either tax component recomputes the gross tax on any change.
        IncomeTax_TotalTaxOnTaxableIncome_Amount.setSingleChangeListener (
                (observable, oldValue, newValue) -> updateGrossTax ()
        );
        IncomeTax_TFNNotQuotedContributionsTax_Amount.setSingleChangeListener (
                (observable, oldValue, newValue) -> updateGrossTax ()
        );
    }

    /**
     * Example: tax on taxable income 21000.00 and no-TFN contributions tax 3200.00 give
     * "24200.00".
     */
    public void updateGrossTax()
    {
        Double total = null;

        total = addDouble (total, IncomeTax_TotalTaxOnTaxableIncome_Amount );
        total = addDouble (total, IncomeTax_TFNNotQuotedContributionsTax_Amount );

        if (total == null)
        {
            IncomeTax_TaxableGross_Amount.setZalrotroElementValue (null);
        }
        else {
            IncomeTax_TaxableGross_Amount.setZalrotroElementValue(formatTwoDp(total));
        }
    }

    /*
    IncomeTax_SubtotalTaxPayable_Amount
    */
    public void updateSubtotalTaxPayableInit() {
        // Gross tax and the non-carry-forward offsets each recompute the subtotal.
        IncomeTax_TaxableGross_Amount.setSingleChangeListener (
                (observable, oldValue, newValue) -> updateSubtotalTaxPayable ()
        );
        IncomeTax_TaxOffsetNonRefundableNonCarryForward_Amount.setSingleChangeListener (
                (observable, oldValue, newValue) -> updateSubtotalTaxPayable ()
        );
    }

    /**
     * Example: gross 21000 and offsets 500 give "20500.00"; offsets of 25000 give -4000, which is
     * clamped to "0.00".
     */
    public void updateSubtotalTaxPayable()
    {
        Double total = null;

        total = addDouble (total, IncomeTax_TaxableGross_Amount );
        total = subtractDouble (total, IncomeTax_TaxOffsetNonRefundableNonCarryForward_Amount );

        if (total == null)
        {
            IncomeTax_SubtotalTaxPayable_Amount.setZalrotroElementValue (null);
        }
        else
        {
            if (total < 0.0)
            {
                total = 0.0;
            }

            IncomeTax_SubtotalTaxPayable_Amount.setZalrotroElementValue(formatTwoDp(total));
        }
    }

    /*
    IncomeTax_TaxOffsetCarriedForwardSubTotal_Amount
    */
    public void updateCarriedFwdSubtotalTaxPayableInit() {
        // The subtotal and the carry-forward offsets each recompute the carried-forward subtotal.
        IncomeTax_TaxOffsetNonRefundableCarryForward_Amount.setSingleChangeListener (
                (observable, oldValue, newValue) -> updateCarriedFwdSubtotalTaxPayable ()
        );
        IncomeTax_SubtotalTaxPayable_Amount.setSingleChangeListener (
                (observable, oldValue, newValue) -> updateCarriedFwdSubtotalTaxPayable ()
        );
    }

    /**
     * Example: subtotal 20500 and carry-forward offsets 150.25 give "20349.75"; larger offsets
     * clamp to "0.00".
     */
    public void updateCarriedFwdSubtotalTaxPayable()
    {
        Double total = null;

        total = addDouble (total, IncomeTax_SubtotalTaxPayable_Amount );
        total = subtractDouble (total, IncomeTax_TaxOffsetNonRefundableCarryForward_Amount );

        if (total == null)
        {
            IncomeTax_TaxOffsetCarriedForwardSubTotal_Amount.setZalrotroElementValue (null);
        }
        else
        {
            if (total < 0.0)
            {
                total = 0.0;
            }
            IncomeTax_TaxOffsetCarriedForwardSubTotal_Amount.setZalrotroElementValue(formatTwoDp(total));
        }
    }

    /*
    IncomeTax_Payable_Amount
    */
    public void updateTaxPayableInit() {
        // Refundable offsets and the carried-forward subtotal each recompute the payable split.
        IncomeTax_TotalRefundableTaxOffsets_Amount.setSingleChangeListener (
            (observable, oldValue, newValue) -> updateTaxPayable ()
        );
        IncomeTax_TaxOffsetCarriedForwardSubTotal_Amount.setSingleChangeListener (
            (observable, oldValue, newValue) -> updateTaxPayable ()
        );
    }

    /**
     * Splits the net of carried-forward subtotal minus refundable offsets across two fields so
     * that one holds the amount and the other "0.00". For example, subtotal 500 and refundable 800
     * give payable 0.00 and remainder 300.00.
     */
    public void updateTaxPayable()
    {
        // Example: subtotal 1000 and refundable 200 give payable 800.00 and remainder 0.00. Since
        // the subtotal is never negative, a negative total can only come from refundable offsets.
        Double total = null;

        total = addDouble (total, IncomeTax_TaxOffsetCarriedForwardSubTotal_Amount );
        total = subtractDouble (total, IncomeTax_TotalRefundableTaxOffsets_Amount );

        if (total == null)
        {
            IncomeTax_Payable_Amount.setZalrotroElementValue (null);
            // When both inputs are blank, payable is cleared but the remainder still shows "0.00",
            // so updateDueOrRefundable subtracts zero rather than skipping it.
            IncomeTax_TotalRemainderOfRefundableTaxOffsets_Amount.setZalrotroElementValue("0.00");
        }
        else if (total < 0.0) {
            // The remainder is stored positive (-total) because updateDueOrRefundable subtracts
            // it.
            IncomeTax_TotalRemainderOfRefundableTaxOffsets_Amount.setZalrotroElementValue(formatTwoDp(-total));
            IncomeTax_Payable_Amount.setZalrotroElementValue("0.00");
        }
        else {
            IncomeTax_Payable_Amount.setZalrotroElementValue(formatTwoDp(total));
            IncomeTax_TotalRemainderOfRefundableTaxOffsets_Amount.setZalrotroElementValue("0.00");
        }
    }

    /*
    IncomeTax_PayableOrRefundableTotal_Amount
    */
    public void updateDueOrRefundableInit() {
        // Ten triggers, two of them combos, recompute the final amount; the levy indicators go
        // through the combo listener variant.
        IncomeTax_Payable_Amount.setSingleChangeListener (
            (observable, oldValue, newValue) -> updateDueOrRefundable ()
        );
        IncomeTax_TotalRemainderOfRefundableTaxOffsets_Amount.setSingleChangeListener (
            (observable, oldValue, newValue) -> updateDueOrRefundable ()
        );

        IncomeTax_Deduction_CreditsEligibleTotal_Amount.setSingleChangeListener (
            (observable, oldValue, newValue) -> updateDueOrRefundable ()
        );
        InternationalDealings_AAMInterestSection102_Amount.setSingleChangeListener (
            (observable, oldValue, newValue) -> updateDueOrRefundable ()
        );
        IncomeTax_LiabilityInstalmentsTotal_Amount.setSingleChangeListener (
            (observable, oldValue, newValue) -> updateDueOrRefundable ()
        );
        IncomeTax_SupervisoryLevy_Amount.setSingleChangeListener (
            (observable, oldValue, newValue) -> updateDueOrRefundable ()
        );
        IncomeTax_SupervisoryLevyWoundupAdjustment_Amount.setSingleChangeListener (
            (observable, oldValue, newValue) -> updateDueOrRefundable ()
        );
        IncomeTax_SupervisoryLevyNewlyRegisteredAdjustment_Amount.setSingleChangeListener (
            (observable, oldValue, newValue) -> updateDueOrRefundable ()
        );
        OrganisationDetails_OperationCease_Indicator.setSingleComboChangeListener (
            (observable, oldValue, newValue) -> updateDueOrRefundable ()
        );
        Lodgment_FirstReturn_Indicator.setSingleComboChangeListener (
            (observable, oldValue, newValue) -> updateDueOrRefundable ()
        );
    }

    /**
     * Final amount due or refundable. It is recomputed when any payable, credit, instalment or
     * levy field changes, and when either levy indicator combo changes.
     */
    public void updateDueOrRefundable()
    {
        Double total = null;

        // The two levy adjustments are written before the total is summed, so the sum below reads
        // amounts that match the current indicators. Only "true" (Yes) sets the fixed amount; null,
        // the blank choice or "false" writes an empty value, which adds nothing.
        String val = Lodgment_FirstReturn_Indicator.getZalrotroElementValue ();
        // The literal is on the left, so a null indicator value compares as false instead of
        // throwing.
        if ("true".equals(val))
        {
            IncomeTax_SupervisoryLevyNewlyRegisteredAdjustment_Amount.setZalrotroElementValue("259.00");
        }
        else
        {
            IncomeTax_SupervisoryLevyNewlyRegisteredAdjustment_Amount.setZalrotroElementValue("");
        }

        val = OrganisationDetails_OperationCease_Indicator.getZalrotroElementValue ();
        if ("true".equals(val))
        {
            IncomeTax_SupervisoryLevyWoundupAdjustment_Amount.setZalrotroElementValue("259.00");
        }
        else
        {
            IncomeTax_SupervisoryLevyWoundupAdjustment_Amount.setZalrotroElementValue("");
        }


        // Sign convention: payable, interest, levy and newly-registered adjustment add; remaining
        // refundable offsets, eligible credits, instalments and the wound-up adjustment subtract.
        // For example, payable 1000, credits 200, instalments 300 and levy 259 give 759.00. A
        // negative result is kept, not clamped.
        total = addDouble (total, IncomeTax_Payable_Amount );
        total = addDouble (total, InternationalDealings_AAMInterestSection102_Amount );
        // Example: subtotal 500 and refundable 800 leave a remainder of 300.00, which is
        // subtracted here and gives -300.00 before credits and instalments.
        total = subtractDouble (total, IncomeTax_TotalRemainderOfRefundableTaxOffsets_Amount );
        total = subtractDouble (total, IncomeTax_Deduction_CreditsEligibleTotal_Amount );
        total = subtractDouble (total, IncomeTax_LiabilityInstalmentsTotal_Amount );
        total = addDouble (total, IncomeTax_SupervisoryLevy_Amount );
        total = subtractDouble (total, IncomeTax_SupervisoryLevyWoundupAdjustment_Amount );
        total = addDouble (total, IncomeTax_SupervisoryLevyNewlyRegisteredAdjustment_Amount );

        if (total == null)
        {
            IncomeTax_PayableOrRefundableTotal_Amount.setZalrotroElementValue (null);
        }
        else {
            // A negative total keeps its minus sign, for example "-300.00".
            IncomeTax_PayableOrRefundableTotal_Amount.setZalrotroElementValue(formatTwoDp(total));
        }
    }

    /**
     * Each exemption code is added as a combo plus its own delete button. Deleting removes only
     * that pair, and no totals depend on these combos.
     */
    @FXML
    protected ZalrotroLabelCGTCodeSMSF0008Combo addZalrotroLabelCGTCodeCombo ()
    {
        try {
            ZalrotroLabelCGTCodeSMSF0008Combo sw = new ZalrotroLabelCGTCodeSMSF0008Combo ();
            // The combo's controller is initialised before the combo is added, in the same order
            // as addMemberInformation.
            sw.getZalrotroController().initialize();
            cgtexemptionvbox.getChildren().add (sw);

            Button b = new Button ();
            b.setText ("Delete exemption or rollover");
            cgtexemptionvbox.getChildren().add(b);

            // The handler captures this call's combo and button, so only this pair is removed and
            // nothing is recounted.
            b.addEventHandler(ActionEvent.ACTION, new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent actionEvent) {
                cgtexemptionvbox.getChildren().remove (sw);
                cgtexemptionvbox.getChildren().remove (b);
                }
            });

            // The combo is returned so setModel can set its stored code.
            return sw;
        } catch (Exception e) {
            e.printStackTrace();
            errorDisplay.displayError(e.getMessage());
            return null;
        }
    }


    /**
     * Keeps the return's metadata on the controller; only the year is shown on the form.
     */
    public void setTaxReturnDetails (String type, String status, String year, LocalDate startDate, LocalDate endDate)
    {
        // The five values are kept as given, nulls included.
        this.type = type;
        this.status = status;
        this.year = year;
        this.startDate = startDate;
        this.endDate = endDate;

        Report_TargetFinancial_Year.setZalrotroElementValue (year);
    }
}
