/*
 * Drives a JavaFX form for a partnership tax return held in a PTR0013 model: it loads the model
 * into the injected controls and writes the edited values back as XML. initialize must run first,
 * because it creates the namespace-aware DocumentBuilder that setModel and buildZalrotroXBRL
 * depend on. It also registers the change listeners that recompute totals, so an edit cascades
 * from the business income and expense lines through net business income into total Australian
 * income, net Australian income and net income or loss. setModel clears the form, loads the
 * model's document, then rebuilds the repeatable rows for other Australian income, other
 * deductions and distribution statements, each parsed from its own fresh DOM document.
 * setBusinessDetails and setProfileDetails fill the identity, address and agent fields from
 * outside records and switch the declaration between taxpayer lodgement and intermediary
 * lodgement.
 */
package au.com.zalrotro.tr2025;

import au.com.zalrotro.tr2018.ZalrotroLabelMotorVehicleTypeOrClaimMethodCodeCombo;
import au.com.zalrotro.widget.ZalrotroLabelServiceLineCodeCombo;
import au.com.zalrotro.trn.AgentDetails;
import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.trn.PTR0013;
import au.com.zalrotro.trn.PTR0013Income;
import au.com.zalrotro.trn.PTR0013RP;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.trn.ProfileElectronicContact;
import au.com.zalrotro.trn.TFND0004AddressDetailsBusiness;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroBranchController;
import au.com.zalrotro.widget.ZalrotroFlowPane;
import au.com.zalrotro.widget.ZalrotroLabelCheckbox;
import au.com.zalrotro.widget.ZalrotroLabelCountryLabel;
import au.com.zalrotro.widget.ZalrotroLabelDate;
import au.com.zalrotro.widget.ZalrotroLabelDateTimeLabel;
import au.com.zalrotro.widget.ZalrotroLabelLabel;
import au.com.zalrotro.widget.ZalrotroLabelOnly;
import au.com.zalrotro.widget.ZalrotroLabelText;
import au.com.zalrotro.widget.ZalrotroLabelZeroDecimalAmountTR;
import au.com.zalrotro.widget.ZalrotroLabelZeroDecimalPositiveAmountTR;
import au.com.zalrotro.widget.ZalrotroVBox;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.VBox;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

// The main XBRL class for a partnership tax return
public class TaxReturnPTR0013Controller extends ZalrotroBranchController {
    /**
     * Created in initialize and null until then; it also stays null if the factory setup fails,
     * and every later newDocument call in setModel and buildZalrotroXBRL depends on it.
     */
    protected DocumentBuilder dBuilder;
    /**
     * The return being edited. setModel sets it (to a fresh createModel result when given null),
     * getModel returns it, and buildZalrotroXBRL overwrites its contents with the form's values.
     */
    protected PTR0013 ptr0013;

    /**
     * The pattern "#0.00" always gives exactly two decimals, at least one integer digit and no
     * grouping; for example 1234.5 formats as 1234.50 and 0.5 as 0.50, with the decimal separator
     * taken from the default locale.
     */
    protected NumberFormat format2dp = new DecimalFormat("#0.00");

    @FXML protected ZalrotroLabelDateTimeLabel SBRDocumentDateTime;

    @FXML protected ZalrotroVBox ptr0013VBox;


    /**
     * Filled with the agent number by setProfileDetails when the profile carries a non-empty agent
     * ABN, and set to null otherwise.
     */
    @FXML  protected ZalrotroLabelLabel TaxAgentNumberId;

    // ABN, ContactDetails, TaxFileNumber
    @FXML  protected ZalrotroLabelLabel INT_AustralianBusinessNumberId;

    /**
     * Written only by setBusinessDetails, from the master file's TFN.
     */
    @FXML  protected ZalrotroLabelLabel TaxFileNumberId;

    /**
     * Receives the message of every exception this controller catches. It is passed in through the
     * constructor, so it is already usable when initialize runs.
     */
    protected ErrorDisplay errorDisplay;

    /**
     * setModel collapses these five panes every time it runs, and then expandTitlePanes decides
     * which of them to reopen.
     */
    @FXML private TitledPane capall;
    @FXML private TitledPane capalltwo;
    @FXML private TitledPane nra;
    @FXML private TitledPane scheda;
    @FXML private TitledPane forestrytp;

    // Identity, BusinessAddress, PostalAddress
    @FXML  protected ZalrotroLabelLabel AustralianBusinessNumberId;

    /**
     * Set from the business legal name in setBusinessDetails.
     */
    @FXML  protected ZalrotroLabelLabel CurrentPartnershipNameOrganisationNameDetailsOrganisationalNameT;

    /**
     * Business address labels, filled from getBusinessBusinessAddress; all six are cleared
     * together when that address is absent.
     */
    @FXML  protected ZalrotroLabelLabel Bus_Line1T;
    @FXML  protected ZalrotroLabelLabel Bus_Line2T;
    @FXML  protected ZalrotroLabelLabel Bus_LocalityNameT;
    @FXML  protected ZalrotroLabelLabel Bus_StateOrTerritoryC;
    @FXML  protected ZalrotroLabelLabel Bus_PostcodeT;
    @FXML  protected ZalrotroLabelCountryLabel Bus_CountryC;

    /**
     * Postal address labels, filled from getBusinessPostalAddress with the same all-or-nothing
     * clearing as the business address.
     */
    @FXML  protected ZalrotroLabelLabel Line1T;
    @FXML  protected ZalrotroLabelLabel Line2T;
    @FXML  protected ZalrotroLabelLabel LocalityNameT;
    @FXML  protected ZalrotroLabelLabel StateOrTerritoryC;
    @FXML  protected ZalrotroLabelLabel PostcodeT;
    @FXML  protected ZalrotroLabelCountryLabel CountryC;


    /**
     * This label and INT_PersonUnstructuredNameFullNameT both receive the same name from the
     * agent's electronic contact.
     */
    @FXML  protected ZalrotroLabelLabel INT_Contact_PersonUnstructuredNameFullNameT;
    @FXML  protected ZalrotroLabelLabel INT_PersonUnstructuredNameFullNameT;
    @FXML  protected ZalrotroLabelServiceLineCodeCombo INT_ElectronicContactTelephoneServiceLineC;
    @FXML  protected ZalrotroLabelLabel INT_ElectronicContactTelephoneAreaC;
    @FXML  protected ZalrotroLabelLabel INT_ElectronicContactTelephoneMinimalN;

    /**
     * Shown only when an intermediary ABN is present. setModel and setProfileDetails always toggle
     * visible and managed together, so the hidden box also takes no layout space.
     */
    @FXML protected ZalrotroVBox intermediarysection;

    /**
     * A listener in initialize stamps INT_SignatureD with today's date whenever this control's
     * value becomes non-empty.
     */
    @FXML protected ZalrotroLabelCheckbox INT_StatementAcceptedI;
    @FXML protected ZalrotroLabelText INT_SignatoryIdentifierT;
    @FXML protected ZalrotroLabelDate INT_SignatureD;

    /**
     * setProfileDetails replaces this text with either the agent-lodged wording or the self-lodged
     * wording.
     */
    @FXML protected ZalrotroLabelOnly StatementT;
    @FXML protected ZalrotroLabelCheckbox StatementAcceptedI;
    @FXML protected ZalrotroLabelDate SignatureD;
    @FXML protected ZalrotroLabelText SignatoryIdentifierT;
    @FXML protected ZalrotroLabelLabel PersonUnstructuredNameFullNameT;

    // Host the controls.
    @FXML protected ZalrotroFlowPane mainsectionflowpane;

    // Hold the other australian income controls.
    @FXML private VBox otherautralianincomevbox;

    // Hold the other deduction controls.
    @FXML private VBox otherdeductionsvbox;

    // Hold the Statement of distribution controls.
    @FXML protected VBox distributionvbox;

    // Income, NotBreachOfConditions
    @FXML protected ZalrotroLabelZeroDecimalAmountTR IncomeNetA;
    /**
     * These two amounts, together with the two foreign amounts below and IncomeNetA, are the five
     * terms summed into NetIncomeOrLoss.
     */
    @FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR ListedCountryInternationalDealingsA;
    @FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR UnlistedCountryInternationalDealingsA;

    @FXML protected ZalrotroLabelZeroDecimalAmountTR OtherAssessableForeignSourceIncome_NetA;
    @FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR  IncomeTaxFrankingCreditsReceivedFromNewZealandCompaniesA;

    /**
     * Calculated by updateNetIncomeOrLoss and never typed into directly by this class.
     */
    @FXML protected ZalrotroLabelZeroDecimalAmountTR  NetIncomeOrLoss;

    // Income, others.
    @FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR ExpenseAustralianInvestmentAllowableDeductionA;// Australian investment income deductions

    @FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR ExpenseForestryManagedInvestmentSchemeDeductionA;

    /**
     * Calculated by updateOtherDeductions and clamped so it is never below 0.
     */
    @FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR TotalAustralianDeductions;

    // Update on number of (Non-primary Production) Schedule A's changes.
    @FXML protected ZalrotroLabelZeroDecimalAmountTR NPP_PartnershipDistributionLessForeignIncomeA;// Less foreign income
    @FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR NPP_TrustShareNetExcludeNetCapitalGainsAndForeignIncomeAndDistributionFrankedA;// Less net capital gain and foreign income and distribution - franked amount
    @FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR NPP_ExpenseDistributionDeductionsOtherA;// less total allowable deductions
    @FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR NPP_TrustDistributionFrankedA;// add distribution - franked amount
    @FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR NPP_TaxDeductionTrustDistributionFrankedA;//Less tax deduction for trust distributions - franked amount

    // Update on number of (primary Production) Schedule A's changes.
    @FXML protected ZalrotroLabelZeroDecimalAmountTR PP_PartnershipDistributionGrossA;
    @FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR PP_TrustShareNetA;
    @FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR PP_ExpenseDistributionDeductionsOtherA;

    // Update on link changes.
    @FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR OperatingIncomeGrossA;
    @FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR ExpenseInterestA;
    @FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR ExpenseCapitalWorksDeductionA;
    @FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR TaxDeductionIncomeDeductionsOtherThanInterestAndCapitalWorksA;

    // Update on net primary production changes
    @FXML protected ZalrotroLabelZeroDecimalAmountTR PPNetA;

    // Update on net non-primary production changes
    @FXML protected ZalrotroLabelZeroDecimalAmountTR NPPNetA;

    // Update on link (PP_NetA) changes which is the same as net primary production value.
    @FXML protected ZalrotroLabelZeroDecimalAmountTR PP_NetA;

    // Update on link (NPP_NetA) changes which is the same as net non primary production value.
    @FXML protected ZalrotroLabelZeroDecimalAmountTR NPP_NetA;

    // Total net primary production income or loss from the primary production distributions.
    @FXML protected ZalrotroLabelZeroDecimalAmountTR NetPrimaryProductionAmount;

    /**
     * Calculated by updateNetNonPrimaryProduction; a listener registered in updateOtherIncomeInit
     * carries its value into TotalAustralianIncome.
     */
    @FXML protected ZalrotroLabelZeroDecimalAmountTR  NetNonPrimaryProductionAmount;// Total net non-primary production income or loss

    /**
     * Calculated by updateNetRent as gross rent less the three rental deductions.
     */
    @FXML protected ZalrotroLabelZeroDecimalAmountTR  NetRent;// Rent total net income or loss


    // For Categories
    @FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR ForestryManagedInvestmentSchemeA;
    @FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR GrossInterest_A;
    @FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR UnfrankedA;

    @FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR FrankedA;
    @FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR TaxFrankingCreditsA;

    /**
     * Calculated by updateOtherIncome; the listener registered in updateNetAusIncomeInit turns it
     * into IncomeNetA.
     */
    @FXML protected ZalrotroLabelZeroDecimalAmountTR TotalAustralianIncome;

    // For reconciliation expenses
    @FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR ForeignResidentWithholdingA;

    // For reconciliation
    @FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR RemunerationWagesAndSalariesPaymentsContractorAndConsultantA;
    /**
     * updateBusinessExpensesTotal writes each of these combined labels as the sum of its PP_ and
     * NPP_ counterparts.
     */
    @FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR SuperannuationContributionEmployerContributionsA;
    @FXML protected ZalrotroLabelZeroDecimalAmountTR OperatingCostOfSalesA;
    @FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR OperatingBadDebtsA;
    @FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR OperatingLeaseTotalA;
    @FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR OperatingRentA;
    @FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR OperatingInterestA;
    @FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR RoyaltiesA;
    @FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR DepreciationAndAmortisationA;
    @FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR OperatingMotorVehicleA;
    @FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR OperatingRepairsAndMaintenanceA;
    @FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR DeductibleOtherTotalA;

    /**
     * The sum of PP_TotalBusinessExpenses and NPP_TotalBusinessExpenses, also written by
     * updateBusinessExpensesTotal.
     */
    @FXML protected ZalrotroLabelZeroDecimalAmountTR TotalBusinessExpenses;

    // Lumped reconciliations
    @FXML protected ZalrotroLabelZeroDecimalAmountTR Exp_ReconciliationAdjustmentTotalA;

    // Update on number of (primary Production) Schedule A's changes.
    @FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR PP_RemunerationWagesAndSalariesPaymentsContractorAndConsultantA;
    /**
     * Each PP_ expense label has a listener, registered in updateBusinessExpensesPrimInit, that
     * calls updateBusinessExpensesPrim.
     */
    @FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR PP_SuperannuationContributionEmployerContributionsA;
    @FXML protected ZalrotroLabelZeroDecimalAmountTR PP_OperatingCostOfSalesA;
    @FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR PP_OperatingBadDebtsA;
    @FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR PP_OperatingLeaseTotalA;
    @FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR PP_OperatingRentA;
    @FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR PP_OperatingInterestA;
    @FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR PP_RoyaltiesA;
    @FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR PP_DepreciationAndAmortisationA;
    @FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR PP_OperatingMotorVehicleA;
    @FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR PP_OperatingRepairsAndMaintenanceA;
    @FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR PP_DeductibleOtherTotalA;

    // Update on number of (Non-primary Production) Schedule A's changes.
    @FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR NPP_ForeignResidentWithholdingA;
    /**
     * Each NPP_ expense label has a listener, registered in updateBusinessExpensesNonPrimInit,
     * that calls updateBusinessExpensesNonPrim.
     */
    @FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR NPP_RemunerationWagesAndSalariesPaymentsContractorAndConsultantA;
    @FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR NPP_SuperannuationContributionEmployerContributionsA;
    @FXML protected ZalrotroLabelZeroDecimalAmountTR NPP_OperatingCostOfSalesA;
    @FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR NPP_OperatingBadDebtsA;
    @FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR NPP_OperatingLeaseTotalA;
    @FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR NPP_OperatingRentA;
    @FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR NPP_OperatingInterestA;
    @FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR NPP_RoyaltiesA;
    @FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR NPP_DepreciationAndAmortisationA;
    @FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR NPP_OperatingMotorVehicleA;
    @FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR NPP_OperatingRepairsAndMaintenanceA;
    @FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR NPP_DeductibleOtherTotalA;

    // A master to capture the selected motor vehicle type.
    @FXML protected ZalrotroLabelMotorVehicleTypeOrClaimMethodCodeCombo Add_OperatingMotorVehicleTypeOrClaimMethodC;

    // Create the link.
    // Holds the key of the type selected in Add_OperatingMotorVehicleTypeOrClaimMethodC.
    @FXML protected ZalrotroLabelMotorVehicleTypeOrClaimMethodCodeCombo OperatingMotorVehicleTypeOrClaimMethodC;

    // Primary production business income.
    @FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR PP_RemunerationABNNotQuotedPaymentGrossA;
    /**
     * The three primary production income labels are summed into PP_TotalBusinessIncome by
     * updateBusinessIncomePrim.
     */
    @FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR PP_GovernmentFundingGovernmentIndustryPaymentsAssessableA;
    @FXML protected ZalrotroLabelZeroDecimalAmountTR PP_OtherA;

    // Non-primary production business income.
    @FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR NPP_RemunerationABNNotQuotedPaymentGrossA;
    /**
     * Only the non-primary side has this foreign resident gross payment, so the NPP income total
     * has four terms against three on the PP side.
     */
    @FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR NPP_RemunerationPaymentToForeignResidentGrossA;
    @FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR NPP_GovernmentFundingGovernmentIndustryPaymentsAssessableA;
    @FXML protected ZalrotroLabelZeroDecimalAmountTR NPP_OtherA;

    /**
     * Calculated totals; their own listeners feed them into updateNetBusinessIncomePrim.
     */
    @FXML protected ZalrotroLabelZeroDecimalAmountTR PP_TotalBusinessIncome;
    @FXML protected ZalrotroLabelZeroDecimalAmountTR PP_TotalBusinessExpenses;

    /**
     * The sum of PPReconciliationAdjustmentTotalA and NPPReconciliationAdjustmentTotalA,
     * recalculated at the end of both net business income methods.
     */
    @FXML protected ZalrotroLabelZeroDecimalAmountTR ReconciliationAdjustmentTotalA;
    @FXML protected ZalrotroLabelZeroDecimalAmountTR PPReconciliationAdjustmentTotalA;
    /**
     * Receives a copy of each new PPExpReconciliationAdjustmentTotalA value from the listener in
     * updateNetBusinessIncomePrimInit.
     */
    @FXML protected ZalrotroLabelZeroDecimalAmountTR PPExp_ReconciliationAdjustmentTotalA;
    @FXML protected ZalrotroLabelZeroDecimalAmountTR PPExpReconciliationAdjustmentTotalA;
    /**
     * Calculated NPP totals; their listeners in updateNetBusinessIncomeNonPrimInit drive
     * updateNetBusinessIncomeNonPrim.
     */
    @FXML protected ZalrotroLabelZeroDecimalAmountTR NPP_TotalBusinessIncome;
    @FXML protected ZalrotroLabelZeroDecimalAmountTR NPP_TotalBusinessExpenses;
    @FXML protected ZalrotroLabelZeroDecimalAmountTR NPPReconciliationAdjustmentTotalA;
    /**
     * Receives a copy of each new NPPExpReconciliationAdjustmentTotalA value from the listener in
     * updateNetBusinessIncomeNonPrimInit.
     */
    @FXML protected ZalrotroLabelZeroDecimalAmountTR NPPExp_ReconciliationAdjustmentTotalA;

    @FXML protected ZalrotroLabelZeroDecimalAmountTR NPPExpReconciliationAdjustmentTotalA;

    // Control that receives the agent selected financial year.
    @FXML protected ZalrotroLabelLabel TargetFinancialY;

    /**
     * Stored by setTaxReturnDetails along with the two dates; of these five fields, only year is
     * copied to a control.
     */
    private String type;
    private String status;
    private String year;
    private LocalDate startDate;
    private LocalDate endDate;

    public TaxReturnPTR0013Controller(ErrorDisplay errorDisplay) {
        this.errorDisplay = errorDisplay;
    }

    @Override
    public void initialize () {
        // The parent's setup runs before the XML builder and listeners are created here.
        super.initialize();
        try {
            // If this fails, dBuilder stays null and the error is only displayed. setModel and
            // buildZalrotroXBRL both call dBuilder.newDocument().
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            // Namespace awareness keeps element namespaces intact when XBRL fragments are copied
            // between documents in setModel and buildZalrotroXBRL.
            dbFactory.setNamespaceAware(true);
            dBuilder = dbFactory.newDocumentBuilder();
        }
        catch (Exception e) {
            e.printStackTrace();
            errorDisplay.displayError(e.getMessage());
        }

        // Wire up the listeners that keep the calculated totals up to date.
        updateBusinessExpensesNonPrimInit();
        updateBusinessExpensesPrimInit();
        updateBusinessIncomeNonPrimInit();
        updateBusinessIncomePrimInit();
        updateNetAusIncomeInit();
        updateNetBusinessIncomeNonPrimInit();
        updateNetBusinessIncomePrimInit();
        updateNetIncomeOrLossInit();
        updateOtherDeductionsInit();
        updateOtherIncomeInit();

        // These three listener groups produce the distribution and rent totals that
        // updateOtherIncome adds into TotalAustralianIncome.
        updateNetNonPrimaryProductionInit();
        updateNetPrimaryProductionInit();
        updateNetRentInit();

        // Links the motor vehicle combo to its hidden counterpart so that the selection's key is
        // what gets stored.
        operatingMotorVehicleTypeOrClaimMethodCInit();

        // Sets the intermediary signature date to today when the intermediary declaration is accepted.
        INT_StatementAcceptedI.setSingleChangeListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // Only a non-empty value counts as acceptance. Unticking to null or empty leaves
                // the date that was set earlier in place.
                if ((newValue != null) && (!newValue.isEmpty())) {
                    INT_SignatureD.setLocalDate(LocalDate.now());
                }
            }
        });

        // Sets the signature date to today when the declaration is accepted.
        StatementAcceptedI.setSingleChangeListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // setProfileDetails sets StatementAcceptedI to null in both branches, so those
                // resets never move SignatureD through this listener.
                if ((newValue != null) && (!newValue.isEmpty())) {
                    SignatureD.setLocalDate(LocalDate.now());
                }
            }
        });
    }

    /**
     * Returns the object setModel stored. buildZalrotroXBRL therefore writes into the model the
     * caller passed in, or into the fresh one from createModel.
     */
    protected ZalrotroElement getModel() {
        return ptr0013;
    }

    @Override
    public void buildZalrotroXBRL(Document resultDoc, Element resultElement) throws Exception {
        // Needs initialize to have created dBuilder and setModel to have set ptr0013; with either
        // one null this method stops with a NullPointerException.
        Document doc = dBuilder.newDocument();
        // The output goes into a scratch document rather than into resultDoc. The later call reads
        // doc.getDocumentElement(), so this parent call must leave a root element in the scratch
        // document when given a null parent element.
        super.buildZalrotroXBRL(doc, null);

        // Get a reference to the document that is inside the GElement model.
        ZalrotroElement model = getModel();
        // Populate the model's reference with the updated values reflected within super.buildZalrotroXBRL(doc, null).
        model.loadDocumentElementOverwriteFull(doc, doc.getDocumentElement());

        // Write the updated values of the return into resultDoc.
        model.appendToElement(resultDoc, resultElement);
    }

    /**
     * Gives setModel a new, empty PTR0013 to use when it is passed null.
     */
    protected PTR0013 createModel() throws Exception  {
        return new PTR0013();
    }
    /**
     * Replaces the model and rebuilds the whole form from it. The null checks below test the
     * parameter, which shadows the field. A null argument therefore gives a fresh model in the
     * field, but leaves the form cleared with no document loaded and no rows rebuilt.
     */
    public void setModel(PTR0013 ptr0013) throws Exception  {
        this.ptr0013 = ptr0013;
        if (ptr0013 == null) {
            // create a new
            this.ptr0013 = createModel();
        }

        // Clearing every bound control first stops values from a previous return surviving in
        // fields that the new document does not contain.
        clearZalrotroXBRL();

        if (ptr0013 != null) {
            // If buildDocument returns null, the form stays as cleared above.
            Document doc = ptr0013.buildDocument();
            if (doc != null) {
                loadZalrotroXBRL(doc, doc.getDocumentElement());
            }
        }

        // Add or modify the controls that are extenders.
        ArrayList<Node> remove = new ArrayList<Node>();

        // Remove all the other australian income and other deduction controls from the flowpane.
        for (Node n : mainsectionflowpane.getChildren()) {
            // The for-each only collects the nodes, and the removal happens afterwards. Removing
            // from getChildren() while iterating it would throw ConcurrentModificationException.
            if (n instanceof TaxReturnPTR0013OtherAustralianIncome) {
                remove.add(n);
            }
            if (n instanceof TaxReturnPTR0013OtherDeductions) {
                remove.add(n);
            }
        }

        // Now remove them.
        mainsectionflowpane.getChildren().removeAll(remove);

        // Remove the other australian income and other deduction controls from their boxes.
        otherautralianincomevbox.getChildren().removeIf(n -> n instanceof TaxReturnPTR0013OtherAustralianIncome);
        // removeIf is used here instead, which removes safely without a separate collection pass.
        otherdeductionsvbox.getChildren().removeIf(n -> n instanceof TaxReturnPTR0013OtherDeductions);
        // Recomputing now drops the removed rows' amounts from TotalAustralianIncome and
        // TotalAustralianDeductions before the rows are rebuilt below.
        updateOtherIncome();
        updateOtherDeductions();

        // Remove all the distribution controls.
        distributionvbox.getChildren().clear();

        // Add the other australian income controls based on the elements it helps to fill in.
        if (ptr0013 != null) {
            // Each missing level skips only its own rows. No Income element means no other-income
            // rows, but deductions and distributions still come from RP.
            PTR0013RP rp = ptr0013.getPTR0013RP();
            if (rp != null) {
                PTR0013Income inc = rp.getPTR0013Income();
                if (inc != null) {
                    // Other Australian income rows come from children of the Income element, while
                    // deductions and distributions come from children of RP itself.
                    List<ZalrotroElement> ges = inc.getChildElementSet("OtherAustralianIncome");
                    for (ZalrotroElement ge : ges) {
                        // If creating the row fails, addOtherAustralianIncome has already shown
                        // the error and returns null.
                        TaxReturnPTR0013OtherAustralianIncome sw = addOtherAustralianIncome();

                        // Each row gets its own fresh document holding only this element, so the
                        // row's controller loads from that element as the document root.
                        Document doc = dBuilder.newDocument();
                        ge.appendToElement(doc);
                        sw.getZalrotroController().loadZalrotroXBRL(doc, doc.getDocumentElement());
                    }
                }

                // Add the other deductions.
                List<ZalrotroElement> ges = rp.getChildElementSet("OtherDeductions");
                for (ZalrotroElement ge : ges) {
                    // Other deduction rows are loaded the same way; each one's gross amount is
                    // counted in TotalAustralianDeductions through updateOtherDeductions.
                    TaxReturnPTR0013OtherDeductions sw = addOtherDeduction();

                    Document doc = dBuilder.newDocument();
                    ge.appendToElement(doc);
                    sw.getZalrotroController().loadZalrotroXBRL(doc, doc.getDocumentElement());
                }

                // Add the Distribution statements.
                ges = rp.getChildElementSet("StatementOfDistribution");
                for (ZalrotroElement ge : ges) {
                    // Distribution rows are loaded the same way but feed none of the totals
                    // calculated in this class.
                    TaxReturnPTR0013StatementOfDistribution sw = addDistribution();

                    Document doc = dBuilder.newDocument();
                    ge.appendToElement(doc);
                    sw.getZalrotroController().loadZalrotroXBRL(doc, doc.getDocumentElement());
                }
            }
        }

        // Visibility follows the intermediary ABN just loaded from the document; a later
        // setProfileDetails call sets the visibility again from the profile.
        String taabn = INT_AustralianBusinessNumberId.getZalrotroElementValue();
        if ((taabn == null) || (taabn.isEmpty())) {
            intermediarysection.setVisible(false); intermediarysection.setManaged(false);
        }
        else {
            intermediarysection.setVisible(true); intermediarysection.setManaged(true);
        }

        // Collapse all other sections.
        capall.expandedProperty().setValue(Boolean.valueOf(false));
        capalltwo.expandedProperty().setValue(Boolean.valueOf(false));
        nra.expandedProperty().setValue(Boolean.valueOf(false));
        scheda.expandedProperty().setValue(Boolean.valueOf(false));
        forestrytp.expandedProperty().setValue(Boolean.valueOf(false));

        // With the addition of the otherincome and distribution statements above, only expand the titled panes that should be visible.
        expandTitlePanes();
    }

    /**
     * Treats a control with no number, where getDouble returns null, as 0. The addDouble and
     * subtractDouble helpers instead keep null.
     */
    protected Double getDouble(ZalrotroLabelText glt) {
        Double result = glt.getDouble();
        if (result == null) {
            return (double) 0;
        }

        return result;
    }

    // Add this value to the sum.
    protected Double addDouble(Double d, ZalrotroLabelText glt) {
        // Null means nothing entered yet. The running total stays null until some control has a
        // value, so a sum over all-empty controls is null and the total label is cleared rather
        // than set to 0. Examples: null plus an empty control gives null, null plus 5 gives 5, and
        // 3 plus 5 gives 8.
        Double result = glt.getDouble();
        if (result == null) {
            return d;
        }
        else if (d == null) {
            return result;
        }

        return d + result;
    }

    /**
     * Applies the same null rule to two controls: both empty gives null, and one empty gives the
     * other's value. For example, an empty control and 120 give 120, while 80 and 120 give 200.
     */
    protected Double addDouble(ZalrotroLabelText glt1, ZalrotroLabelText glt2) {
        Double glt1d = glt1.getDouble();
        if (glt1d == null) {
            return glt2.getDouble();
        }

        Double glt2d = glt2.getDouble();
        if (glt2d == null) {
            return glt1d;
        }
        else {
            return glt1d + glt2d;
        }
    }

    // Subtract this value from the sum.
    protected Double subtractDouble(Double d, ZalrotroLabelText glt) {
        // A missing running total counts as 0 only when there is something to subtract. For
        // example, null minus 200 gives -200, while null minus an empty control stays null.
        Double result = glt.getDouble();
        if (result == null) {
            return d;
        }
        else if (d == null) {
            return -result;
        }

        return d- result;
    }

    // Add this value to the sum.
    protected Double addDouble(Double d, Double dd) {
        // The same null rule for two plain values: null plus null stays null, and null plus 7
        // gives 7.
        if (dd == null) {
            return d;
        }
        else if (d == null) {
            return dd;
        }

        return d+ dd;
    }

    /**
     * Copies identity and both addresses from the master file into read-only labels. A null file,
     * or a missing address, clears the matching labels so that no value from a previously shown
     * business remains.
     */
    public void setBusinessDetails(BusinessMasterFile businessMasterFile) {
        if (businessMasterFile == null) {
            AustralianBusinessNumberId.setText(null);
            TaxFileNumberId.setText(null);
            CurrentPartnershipNameOrganisationNameDetailsOrganisationalNameT.setText(null);

            Bus_Line1T.setText(null);
            Bus_Line2T.setText(null);
            Bus_LocalityNameT.setText(null);
            Bus_StateOrTerritoryC.setText(null);
            Bus_PostcodeT.setText(null);
            Bus_CountryC.setZalrotroElementValue(null);

            Line1T.setText(null);
            Line2T.setText(null);
            LocalityNameT.setText(null);
            StateOrTerritoryC.setText(null);
            PostcodeT.setText(null);
            CountryC.setZalrotroElementValue(null);
        }
        else {
            AustralianBusinessNumberId.setText(businessMasterFile.getBusinessABN());
            TaxFileNumberId.setText(businessMasterFile.getBusinessTFN());
            CurrentPartnershipNameOrganisationNameDetailsOrganisationalNameT.setText(businessMasterFile.getBusinessLegalName());

            // The same variable is reused for the postal address below.
            TFND0004AddressDetailsBusiness addr = businessMasterFile.getBusinessBusinessAddress();
            if (addr != null) {
                Bus_Line1T.setText(addr.getLine1T());
                Bus_Line2T.setText(addr.getLine2T());
                Bus_LocalityNameT.setText(addr.getLocalityNameT());
                Bus_StateOrTerritoryC.setText(addr.getStateOrTerritoryC());
                Bus_PostcodeT.setText(addr.getPostcodeT());
                Bus_CountryC.setZalrotroElementValue(addr.getCountryC());
            }
            else {
                Bus_Line1T.setText(null);
                Bus_Line2T.setText(null);
                Bus_LocalityNameT.setText(null);
                Bus_StateOrTerritoryC.setText(null);
                Bus_PostcodeT.setText(null);
                Bus_CountryC.setZalrotroElementValue(null);
            }

            addr = businessMasterFile.getBusinessPostalAddress();
            if (addr != null) {
                Line1T.setText(addr.getLine1T());
                Line2T.setText(addr.getLine2T());
                LocalityNameT.setText(addr.getLocalityNameT());
                StateOrTerritoryC.setText(addr.getStateOrTerritoryC());
                PostcodeT.setText(addr.getPostcodeT());
                CountryC.setZalrotroElementValue(addr.getCountryC());
            }
            else {
                Line1T.setText(null);
                Line2T.setText(null);
                LocalityNameT.setText(null);
                StateOrTerritoryC.setText(null);
                PostcodeT.setText(null);
                CountryC.setZalrotroElementValue(null);
            }
        }
    }

    /**
     * A non-empty agent ABN switches the return to agent lodgement: intermediary fields are
     * filled, the taxpayer's own declaration controls are disabled and emptied, and the agent
     * wording is set. Otherwise every intermediary field is cleared and hidden, the taxpayer
     * declaration is re-enabled, and the self-lodgement wording is set.
     */
    public void setProfileDetails(Profile profileXBRL) {
        AgentDetails agentDetails = null;
        // A null profile, missing agent details and an empty agent ABN all fall through to the
        // self-lodgement branch.
        if (profileXBRL != null) agentDetails = profileXBRL.getAgentDetails();

        String agentABN = null;
        if (agentDetails != null) agentABN = agentDetails.getAgentABN();

        if ((agentABN != null) && (!agentABN.isEmpty())) {
            INT_StatementAcceptedI.setZalrotroElementValue(null);// The agent is not the signatory.  The entry fields has been taken out of lodgement, set it to null.

            INT_AustralianBusinessNumberId.setText(agentABN);
            TaxAgentNumberId.setText(agentDetails.getAgentNumber());

            // Without an electronic contact, the contact name and telephone fields are cleared,
            // but a signatory identifier already on the form is left alone.
            ProfileElectronicContact ec = agentDetails.getAgentElectronicContact();
            if (ec != null) {
                INT_Contact_PersonUnstructuredNameFullNameT.setText(ec.getPersonUnstructuredNameFullNameT());
                INT_PersonUnstructuredNameFullNameT.setText(ec.getPersonUnstructuredNameFullNameT());

                // Only set the text when the user has not already entered information.
                String si = INT_SignatoryIdentifierT.getZalrotroElementValue();
                // The signatory identifier is filled only when it is empty, so a name the user
                // typed survives repeated calls.
                if ((si == null) || (si.isEmpty())) {
                    INT_SignatoryIdentifierT.setText(ec.getPersonUnstructuredNameFullNameT());
                }

                INT_ElectronicContactTelephoneServiceLineC.setZalrotroElementValue(ec.getElectronicContactTelephoneServiceLineCode());
                INT_ElectronicContactTelephoneAreaC.setText(ec.getTelephoneAreaC());
                INT_ElectronicContactTelephoneMinimalN.setText(ec.getTelephoneMinimalN());
            }
            else {
                INT_Contact_PersonUnstructuredNameFullNameT.setText(null);
                INT_PersonUnstructuredNameFullNameT.setText(null);

                INT_ElectronicContactTelephoneServiceLineC.setZalrotroElementValue(null);
                INT_ElectronicContactTelephoneAreaC.setText(null);
                INT_ElectronicContactTelephoneMinimalN.setText(null);
            }

            // Shown here whatever setModel decided from the loaded ABN.
            intermediarysection.setVisible(true); intermediarysection.setManaged(true);

            // Disabled and then cleared, so the taxpayer's acceptance, date and signatory carry no
            // values while the agent lodges.
            StatementAcceptedI.getZalrotroController().disableZalrotroXBRL();
            SignatureD.getZalrotroController().disableZalrotroXBRL();
            SignatoryIdentifierT.getZalrotroController().disableZalrotroXBRL();

            StatementAcceptedI.setZalrotroElementValue(null);
            SignatureD.setZalrotroElementValue(null);
            SignatoryIdentifierT.setZalrotroElementValue(null);

            // Overwrites any wording StatementT received from the loaded document.
            String declarationText = "I declare that: * All of the information I have provided to the agent for the preparation of this Partnership tax return and attached schedules is true and correct, * I authorise the agent to give this document to the Commissioner of Taxation.";
            StatementT.setZalrotroElementValue(declarationText);
        }
        else {
            // Every intermediary field is cleared, including the intermediary's own acceptance and
            // date.
            INT_AustralianBusinessNumberId.setText(null);
            TaxAgentNumberId.setText(null);
            INT_Contact_PersonUnstructuredNameFullNameT.setText(null);
            INT_PersonUnstructuredNameFullNameT.setText(null);

            INT_ElectronicContactTelephoneServiceLineC.setZalrotroElementValue(null);
            INT_ElectronicContactTelephoneAreaC.setText(null);
            INT_ElectronicContactTelephoneMinimalN.setText(null);

            INT_SignatoryIdentifierT.setText(null);

            INT_SignatureD.setZalrotroElementValue(null);
            INT_StatementAcceptedI.setZalrotroElementValue(null);
            intermediarysection.setVisible(false); intermediarysection.setManaged(false);

            // The taxpayer's acceptance is cleared in both branches. Unlike the agent branch, this
            // branch keeps SignatureD and SignatoryIdentifierT.
            StatementAcceptedI.setZalrotroElementValue(null);
            StatementAcceptedI.getZalrotroController().enableZalrotroXBRL();
            SignatureD.getZalrotroController().enableZalrotroXBRL();
            SignatoryIdentifierT.getZalrotroController().enableZalrotroXBRL();

            String declarationText = "I declare that the information transmitted in this Partnership tax return is true and correct and that I am authorised to make this declaration.";
            StatementT.setZalrotroElementValue(declarationText);

            // Use the profile if you have it.
            if (profileXBRL != null) {
                // Only a non-null profile updates the printed name; with no profile, the name
                // already shown stays.
                PersonUnstructuredNameFullNameT.setText(profileXBRL.getFullName());

                // Only set the text when the user has not already entered information.
                String si = SignatoryIdentifierT.getZalrotroElementValue();
                // The same fill-only-if-empty rule as the intermediary signatory above.
                if ((si == null) || (si.isEmpty())) {
                    SignatoryIdentifierT.setText(profileXBRL.getFullName());
                }
            }
        }
    }

    /**
     * Null stays null so a caller can clear a label; otherwise the value goes through format2dp,
     * so 12.0 gives 12.00.
     */
    private String formatTwoDp(Double amount) {
        if (amount == null) {
            return null;
        }

        return format2dp.format(amount);
    }

    // Create a new other australian income control and add it to the box.
    @FXML
    private TaxReturnPTR0013OtherAustralianIncome addOtherAustralianIncome() {
        // The row's controller is initialized before the row is shown. Both listeners capture this
        // final row reference, so a delete removes exactly this row.
        try {
            // Add to the gui panel.
            final TaxReturnPTR0013OtherAustralianIncome sw = new TaxReturnPTR0013OtherAustralianIncome();
            sw.getZalrotroController().initialize();

            otherautralianincomevbox.getChildren().add(sw);

            sw.addDeleteListener(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent actionEvent) {
                    // The total is recomputed after removal so the deleted row's amount leaves
                    // TotalAustralianIncome.
                    otherautralianincomevbox.getChildren().remove(sw);

                    updateOtherIncome();
                }
            });

            sw.setSingleChangeListener(new ChangeListener<String>() {
                @Override
                public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                    // Any edit in the row triggers a full recompute over all rows rather than an
                    // incremental adjustment, so no running state needs keeping in step.
                    updateOtherIncome();
                }
            });

            return sw;
        }
        catch (Exception e) {
            e.printStackTrace();
            errorDisplay.displayError(e.getMessage());
            // Returns null after reporting the error.
            return null;
        }
    }


    // Create a new other deduction control and add it to the box.
    @FXML
    private TaxReturnPTR0013OtherDeductions addOtherDeduction() {
        try {
            // Add to the gui panel.
            final TaxReturnPTR0013OtherDeductions sw = new TaxReturnPTR0013OtherDeductions();
            // Built the same way as the other-income rows, but it feeds TotalAustralianDeductions.
            sw.getZalrotroController().initialize();

            otherdeductionsvbox.getChildren().add(sw);

            sw.addDeleteListener(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent actionEvent) {
                    otherdeductionsvbox.getChildren().remove(sw);
                    // Recomputing after removal drops the deleted row's amount from
                    // TotalAustralianDeductions.
                    updateOtherDeductions();
                }
            });

            sw.setSingleChangeListener(new ChangeListener<String>() {
                @Override
                public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                    updateOtherDeductions();
                }
            });
            return sw;
        }
        catch (Exception e) {
            e.printStackTrace();
            errorDisplay.displayError(e.getMessage());
            // Returns null after reporting the error.
            return null;
        }
    }

    // Add the distribution
    @FXML
    protected TaxReturnPTR0013StatementOfDistribution addDistribution() {
        // Unlike the other two row types, the delete listener is registered before the row is
        // added, and no total is recomputed on delete or edit.
        try {
            // Add to the gui panel.
            final TaxReturnPTR0013StatementOfDistribution sw = new TaxReturnPTR0013StatementOfDistribution();
            sw.getZalrotroController().initialize();

            sw.addDeleteListener(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent actionEvent) {
                    distributionvbox.getChildren().remove(sw);
                }
            });

            distributionvbox.getChildren().add(sw);

            return sw;
        }
        catch (Exception e) {
            e.printStackTrace();
            errorDisplay.displayError(e.getMessage());
            return null;
        }
    }

    // Recalculate NetIncomeOrLoss when any of its inputs change.
    public void updateNetIncomeOrLossInit() {
        // IncomeNetA is itself written by updateNetAusIncome, so changes to total income or
        // deductions also arrive here through this listener.
        IncomeNetA.setSingleChangeListener((observable, oldValue, newValue) -> {
            updateNetIncomeOrLoss();
        });

        ListedCountryInternationalDealingsA.setSingleChangeListener((observable, oldValue, newValue) -> {
            updateNetIncomeOrLoss();
        });

        UnlistedCountryInternationalDealingsA.setSingleChangeListener((observable, oldValue, newValue) -> {
            updateNetIncomeOrLoss();
        });

        OtherAssessableForeignSourceIncome_NetA.setSingleChangeListener((observable, oldValue, newValue) -> {
            updateNetIncomeOrLoss();
        });

        IncomeTaxFrankingCreditsReceivedFromNewZealandCompaniesA.setSingleChangeListener((observable, oldValue, newValue) -> {
            updateNetIncomeOrLoss();
        });
    }

    public void updateNetIncomeOrLoss(){
        // intValue truncates toward zero, so 1000.9 gives 1000 and -2.7 gives -2. When all five
        // inputs are empty, the label is cleared.
        Double total = null;
        total = addDouble(total, IncomeNetA);
        total = addDouble(total, ListedCountryInternationalDealingsA);
        total = addDouble(total, UnlistedCountryInternationalDealingsA);
        total = addDouble(total, OtherAssessableForeignSourceIncome_NetA);
        total = addDouble(total, IncomeTaxFrankingCreditsReceivedFromNewZealandCompaniesA);

        if (total == null) {
            NetIncomeOrLoss.setZalrotroElementValue(null);
        } else {
            NetIncomeOrLoss.setZalrotroElementValue("" + total.intValue());
        }
    }

    // For all the additional deductions.
    public void updateOtherDeductionsInit() {
        // Amounts in the rows are watched by the listeners added in addOtherDeduction, so only the
        // two fixed fields are registered here.
        ExpenseAustralianInvestmentAllowableDeductionA.setSingleChangeListener((observable, oldValue, newValue) -> {
            updateOtherDeductions();
        });

        ExpenseForestryManagedInvestmentSchemeDeductionA.setSingleChangeListener((observable, oldValue, newValue) -> {
            updateOtherDeductions();
        });
    }

    // Update the TotalAustralianDeductions label which has dynamic and static components.
    public void updateOtherDeductions() {
        // For example, 1200 plus 300 plus one row of 500 gives 2000. The rows are read at call
        // time, so deleted rows no longer count.
        Double total = null;
        total = addDouble(total, ExpenseAustralianInvestmentAllowableDeductionA);
        total = addDouble(total, ExpenseForestryManagedInvestmentSchemeDeductionA);

        for (Node n : otherdeductionsvbox.getChildren()) {
            if (n instanceof TaxReturnPTR0013OtherDeductions) {
                total = addDouble(total, ((TaxReturnPTR0013OtherDeductions) n).getGross());
            }
        }

        if (total == null) {
            TotalAustralianDeductions.setZalrotroElementValue(null);
        } else {
            // A negative sum such as -50 is shown as 0; an all-empty sum stays empty instead.
            if (total < 0.0) total = 0.0;
            TotalAustralianDeductions.setZalrotroElementValue("" + total.intValue());
        }
    }

    // Recalculate NetNonPrimaryProductionAmount when any of its inputs change.
    public void updateNetNonPrimaryProductionInit() {
        NPP_PartnershipDistributionLessForeignIncomeA.setSingleChangeListener((observable, oldValue, newValue) -> {
            updateNetNonPrimaryProduction();
        });

        NPP_TrustShareNetExcludeNetCapitalGainsAndForeignIncomeAndDistributionFrankedA.setSingleChangeListener((observable, oldValue, newValue) -> {
            updateNetNonPrimaryProduction();
        });

        NPP_ExpenseDistributionDeductionsOtherA.setSingleChangeListener((observable, oldValue, newValue) -> {
            updateNetNonPrimaryProduction();
        });

        NPP_TrustDistributionFrankedA.setSingleChangeListener((observable, oldValue, newValue) -> {
            updateNetNonPrimaryProduction();
        });

        NPP_TaxDeductionTrustDistributionFrankedA.setSingleChangeListener((observable, oldValue, newValue) -> {
            updateNetNonPrimaryProduction();
        });
    }

    // Update NetNonPrimaryProductionAmount
    public void updateNetNonPrimaryProduction() {
        // The sum is a + b - c + d - e. For example, 1000 + 200 - 150 + 300 - 50 gives 1300; with
        // only the deduction of 150 entered, the result is -150.
        Double total = null;
        total = addDouble(total, NPP_PartnershipDistributionLessForeignIncomeA);
        total = addDouble(total, NPP_TrustShareNetExcludeNetCapitalGainsAndForeignIncomeAndDistributionFrankedA);
        total = subtractDouble(total, NPP_ExpenseDistributionDeductionsOtherA);
        total = addDouble(total, NPP_TrustDistributionFrankedA);
        total = subtractDouble(total, NPP_TaxDeductionTrustDistributionFrankedA);

        if (total == null) {
            NetNonPrimaryProductionAmount.setZalrotroElementValue(null);
        } else {
            NetNonPrimaryProductionAmount.setZalrotroElementValue("" + total.intValue());
        }
    }

    // Recalculate NetPrimaryProductionAmount when any of its inputs change.
    public void updateNetPrimaryProductionInit() {
        PP_PartnershipDistributionGrossA.setSingleChangeListener((observable, oldValue, newValue) -> {
            updateNetPrimaryProduction();
        });

        PP_TrustShareNetA.setSingleChangeListener((observable, oldValue, newValue) -> {
            updateNetPrimaryProduction();
        });

        PP_ExpenseDistributionDeductionsOtherA.setSingleChangeListener((observable, oldValue, newValue) -> {
            updateNetPrimaryProduction();
        });
    }

    // Update NetPrimaryProductionAmount
    public void updateNetPrimaryProduction() {
        // For example, 5000 + 800 - 1200 gives 4600. An empty gross with a 1200 deduction gives
        // -1200.
        Double total = null;
        total = addDouble(total, PP_PartnershipDistributionGrossA);
        total = addDouble(total, PP_TrustShareNetA);
        total = subtractDouble(total, PP_ExpenseDistributionDeductionsOtherA);

        if (total == null) {
            NetPrimaryProductionAmount.setZalrotroElementValue(null);
        } else {
            NetPrimaryProductionAmount.setZalrotroElementValue("" + total.intValue());
        }
    }

    // Updates the NetRent
    public void updateNetRentInit() {
        OperatingIncomeGrossA.setSingleChangeListener((observable, oldValue, newValue) -> {
            updateNetRent();
        });

        ExpenseInterestA.setSingleChangeListener((observable, oldValue, newValue) -> {
            updateNetRent();
        });

        ExpenseCapitalWorksDeductionA.setSingleChangeListener((observable, oldValue, newValue) -> {
            updateNetRent();
        });

        TaxDeductionIncomeDeductionsOtherThanInterestAndCapitalWorksA.setSingleChangeListener((observable, oldValue, newValue) -> {
            updateNetRent();
        });
    }

    // Update NetRent
    public void updateNetRent() {
        // For example, 20000 - 5000 - 2000 - 3000 gives 10000. Interest alone entered as 5000
        // gives a net rent of -5000.
        Double total = null;
        total = addDouble(total, OperatingIncomeGrossA);
        total = subtractDouble(total, ExpenseInterestA);
        total = subtractDouble(total, ExpenseCapitalWorksDeductionA);
        total = subtractDouble(total, TaxDeductionIncomeDeductionsOtherThanInterestAndCapitalWorksA);

        if (total == null) {
            NetRent.setZalrotroElementValue(null);
        } else {
            NetRent.setZalrotroElementValue("" + total.intValue());
        }
    }

    // Update total income
    public void updateOtherIncomeInit() {
        // Rows of other Australian income get their own listeners in addOtherAustralianIncome, so
        // only the fixed sources are registered here.
        PPNetA.setSingleChangeListener((observable, oldValue, newValue) -> {
            updateOtherIncome();
        });

        NPPNetA.setSingleChangeListener((observable, oldValue, newValue) -> {
            updateOtherIncome();
        });

        // Values from the PP and NPP Add schedules.
        NetPrimaryProductionAmount.setSingleChangeListener((observable, oldValue, newValue) -> {
            updateOtherIncome();
        });

        NetNonPrimaryProductionAmount.setSingleChangeListener((observable, oldValue, newValue) -> {
            updateOtherIncome();
        });

        NetRent.setSingleChangeListener((observable, oldValue, newValue) -> {
            updateOtherIncome();
        });

        ForestryManagedInvestmentSchemeA.setSingleChangeListener((observable, oldValue, newValue) -> {
            updateOtherIncome();
        });

        GrossInterest_A.setSingleChangeListener((observable, oldValue, newValue) -> {
            updateOtherIncome();
        });

        UnfrankedA.setSingleChangeListener((observable, oldValue, newValue) -> {
            updateOtherIncome();
        });

        FrankedA.setSingleChangeListener((observable, oldValue, newValue) -> {
            updateOtherIncome();
        });

        TaxFrankingCreditsA.setSingleChangeListener((observable, oldValue, newValue) -> {
            updateOtherIncome();
        });


    }

    // Updates the TotalAustralianIncome
    public void updateOtherIncome(){
        // PPNetA and NPPNetA are written by the two net business income methods, which is how
        // edits to business lines reach TotalAustralianIncome.
        Double total = null;
        total = addDouble(total, PPNetA);
        total = addDouble(total, NPPNetA);

        // Values from the PP and NPP Add schedules.
        total = addDouble(total, NetPrimaryProductionAmount);
        total = addDouble(total, NetNonPrimaryProductionAmount);
        total = addDouble(total, NetRent);
        total = addDouble(total, ForestryManagedInvestmentSchemeA);
        total = addDouble(total, GrossInterest_A);
        total = addDouble(total, UnfrankedA);
        total = addDouble(total, FrankedA);
        total = addDouble(total, TaxFrankingCreditsA);

        // For example, fixed sources totalling 40000 plus two rows of 1500 and 500 give 42000.
        for (Node n : otherautralianincomevbox.getChildren()) {
            if (n instanceof TaxReturnPTR0013OtherAustralianIncome) {
                total = addDouble(total, ((TaxReturnPTR0013OtherAustralianIncome) n).getGross());
            }
        }

        if (total == null) {
            TotalAustralianIncome.setZalrotroElementValue(null);
        } else {
            // Values are truncated toward zero like every other calculated total here; an
            // all-empty sum clears the label.
            TotalAustralianIncome.setZalrotroElementValue("" + total.intValue());
        }
    }

    // Recalculate IncomeNetA when the total income or total deductions change.
    public void updateNetAusIncomeInit() {
        // This pair closes the chain from income and deductions to IncomeNetA, whose listener then
        // recalculates NetIncomeOrLoss.
        TotalAustralianIncome.setSingleChangeListener((observable, oldValue, newValue) -> {
            updateNetAusIncome();
        });

        TotalAustralianDeductions.setSingleChangeListener((observable, oldValue, newValue) -> {
            updateNetAusIncome();
        });
    }

    // Update IncomeNetA
    public void updateNetAusIncome(){
        // For example, 50000 - 4000 gives 46000. With only deductions of 4000 entered, the result
        // is -4000.
        Double total = null;
        total = addDouble(total, TotalAustralianIncome);
        total = subtractDouble(total, TotalAustralianDeductions);

        if (total == null) {
            IncomeNetA.setZalrotroElementValue(null);
        } else {
            IncomeNetA.setZalrotroElementValue("" + total.intValue());
        }
    }

    // Generate the sum of two values provided.
    protected void updatePTR0013LabelSumZeroDecimals(ZalrotroLabelText totallabel, ZalrotroLabelText glt1, ZalrotroLabelText glt2) throws Exception {
        // Both inputs empty clears totallabel; otherwise the truncated sum is written, so 100.6
        // and 200 give 300.
        Double total =  addDouble(glt1, glt2);
        if (total == null) {
            totallabel.setZalrotroElementValue(null);
        }
        else {
            totallabel.setZalrotroElementValue(""+total.intValue());
        }
    }

    public void updateBusinessExpensesTotal() {
        try {
            // Default to the foreign resident withholding in the non-primary.
            ForeignResidentWithholdingA.setZalrotroElementValue(NPP_ForeignResidentWithholdingA.getZalrotroElementValue());

            // Combine the primary and non-primary amounts.
            updatePTR0013LabelSumZeroDecimals(RemunerationWagesAndSalariesPaymentsContractorAndConsultantA, PP_RemunerationWagesAndSalariesPaymentsContractorAndConsultantA, NPP_RemunerationWagesAndSalariesPaymentsContractorAndConsultantA);
            updatePTR0013LabelSumZeroDecimals(SuperannuationContributionEmployerContributionsA, PP_SuperannuationContributionEmployerContributionsA, NPP_SuperannuationContributionEmployerContributionsA);
            updatePTR0013LabelSumZeroDecimals(OperatingBadDebtsA, PP_OperatingBadDebtsA, NPP_OperatingBadDebtsA);
            updatePTR0013LabelSumZeroDecimals(OperatingLeaseTotalA, PP_OperatingLeaseTotalA, NPP_OperatingLeaseTotalA);
            updatePTR0013LabelSumZeroDecimals(OperatingRentA, PP_OperatingRentA, NPP_OperatingRentA);
            updatePTR0013LabelSumZeroDecimals(OperatingInterestA, PP_OperatingInterestA, NPP_OperatingInterestA);
            updatePTR0013LabelSumZeroDecimals(RoyaltiesA, PP_RoyaltiesA, NPP_RoyaltiesA);
            updatePTR0013LabelSumZeroDecimals(DepreciationAndAmortisationA, PP_DepreciationAndAmortisationA, NPP_DepreciationAndAmortisationA);
            updatePTR0013LabelSumZeroDecimals(OperatingMotorVehicleA, PP_OperatingMotorVehicleA, NPP_OperatingMotorVehicleA);
            updatePTR0013LabelSumZeroDecimals(OperatingRepairsAndMaintenanceA, PP_OperatingRepairsAndMaintenanceA, NPP_OperatingRepairsAndMaintenanceA);
            updatePTR0013LabelSumZeroDecimals(DeductibleOtherTotalA, PP_DeductibleOtherTotalA, NPP_DeductibleOtherTotalA);

            updatePTR0013LabelSumZeroDecimals(OperatingCostOfSalesA, PP_OperatingCostOfSalesA, NPP_OperatingCostOfSalesA);
            // Reads PP_TotalBusinessExpenses and NPP_TotalBusinessExpenses, so it must run after
            // the calling method has written its own side's total.
            updatePTR0013LabelSumZeroDecimals(TotalBusinessExpenses, PP_TotalBusinessExpenses, NPP_TotalBusinessExpenses);
        }
        catch (Exception e) {
            e.printStackTrace();
            errorDisplay.displayError(e.getMessage());
        }
    }

    // For all the pp expense labels.
    public void updateBusinessExpensesPrimInit() {
        PP_RemunerationWagesAndSalariesPaymentsContractorAndConsultantA.setSingleChangeListener((observable, oldValue, newValue) -> {
            updateBusinessExpensesPrim();
        });

        PP_SuperannuationContributionEmployerContributionsA.setSingleChangeListener((observable, oldValue, newValue) -> {
            updateBusinessExpensesPrim();
        });

        PP_OperatingCostOfSalesA.setSingleChangeListener((observable, oldValue, newValue) -> {
            updateBusinessExpensesPrim();
        });

        PP_OperatingBadDebtsA.setSingleChangeListener((observable, oldValue, newValue) -> {
            updateBusinessExpensesPrim();
        });

        PP_OperatingLeaseTotalA.setSingleChangeListener((observable, oldValue, newValue) -> {
            updateBusinessExpensesPrim();
        });

        PP_OperatingRentA.setSingleChangeListener((observable, oldValue, newValue) -> {
            updateBusinessExpensesPrim();
        });

        PP_OperatingInterestA.setSingleChangeListener((observable, oldValue, newValue) -> {
            updateBusinessExpensesPrim();
        });

        PP_RoyaltiesA.setSingleChangeListener((observable, oldValue, newValue) -> {
            updateBusinessExpensesPrim();
        });

        PP_DepreciationAndAmortisationA.setSingleChangeListener((observable, oldValue, newValue) -> {
            updateBusinessExpensesPrim();
        });

        PP_OperatingMotorVehicleA.setSingleChangeListener((observable, oldValue, newValue) -> {
            updateBusinessExpensesPrim();
        });

        PP_OperatingRepairsAndMaintenanceA.setSingleChangeListener((observable, oldValue, newValue) -> {
            updateBusinessExpensesPrim();
        });

        PP_DeductibleOtherTotalA.setSingleChangeListener((observable, oldValue, newValue) -> {
            updateBusinessExpensesPrim();
        });
    }

    // Sum the primary production business expense labels.
    public void updateBusinessExpensesPrim() {// (PP_TotalBusinessExpenses)
        // For example, PP wages of 10000, rent of 2000 and other deductible expenses of 500 give
        // 12500; all twelve empty clears the total.
        Double total = null;
        total = addDouble(total, PP_RemunerationWagesAndSalariesPaymentsContractorAndConsultantA);
        total = addDouble(total, PP_SuperannuationContributionEmployerContributionsA);
        total = addDouble(total, PP_OperatingCostOfSalesA);
        total = addDouble(total, PP_OperatingBadDebtsA);
        total = addDouble(total, PP_OperatingLeaseTotalA);
        total = addDouble(total, PP_OperatingRentA);
        total = addDouble(total, PP_OperatingInterestA);
        total = addDouble(total, PP_RoyaltiesA);
        total = addDouble(total, PP_DepreciationAndAmortisationA);
        total = addDouble(total, PP_OperatingMotorVehicleA);
        total = addDouble(total, PP_OperatingRepairsAndMaintenanceA);
        total = addDouble(total, PP_DeductibleOtherTotalA);

        if (total == null) {
            PP_TotalBusinessExpenses.setZalrotroElementValue(null);
        } else {
            PP_TotalBusinessExpenses.setZalrotroElementValue("" + total.intValue());
        }

        // Called after PP_TotalBusinessExpenses is written, so the combined TotalBusinessExpenses
        // picks up the new value.
        updateBusinessExpensesTotal();
    }

    // For all the npp expense labels.
    public void updateBusinessExpensesNonPrimInit() {
        NPP_ForeignResidentWithholdingA.setSingleChangeListener((observable, oldValue, newValue) -> {
            updateBusinessExpensesNonPrim();
        });

        NPP_RemunerationWagesAndSalariesPaymentsContractorAndConsultantA.setSingleChangeListener((observable, oldValue, newValue) -> {
            updateBusinessExpensesNonPrim();
        });

        NPP_SuperannuationContributionEmployerContributionsA.setSingleChangeListener((observable, oldValue, newValue) -> {
            updateBusinessExpensesNonPrim();
        });

        NPP_OperatingCostOfSalesA.setSingleChangeListener((observable, oldValue, newValue) -> {
            updateBusinessExpensesNonPrim();
        });

        NPP_OperatingBadDebtsA.setSingleChangeListener((observable, oldValue, newValue) -> {
            updateBusinessExpensesNonPrim();
        });

        NPP_OperatingLeaseTotalA.setSingleChangeListener((observable, oldValue, newValue) -> {
            updateBusinessExpensesNonPrim();
        });

        NPP_OperatingRentA.setSingleChangeListener((observable, oldValue, newValue) -> {
            updateBusinessExpensesNonPrim();
        });

        NPP_OperatingInterestA.setSingleChangeListener((observable, oldValue, newValue) -> {
            updateBusinessExpensesNonPrim();
        });

        NPP_RoyaltiesA.setSingleChangeListener((observable, oldValue, newValue) -> {
            updateBusinessExpensesNonPrim();
        });

        NPP_DepreciationAndAmortisationA.setSingleChangeListener((observable, oldValue, newValue) -> {
            updateBusinessExpensesNonPrim();
        });

        NPP_OperatingMotorVehicleA.setSingleChangeListener((observable, oldValue, newValue) -> {
            updateBusinessExpensesNonPrim();
        });

        NPP_OperatingRepairsAndMaintenanceA.setSingleChangeListener((observable, oldValue, newValue) -> {
            updateBusinessExpensesNonPrim();
        });

        NPP_DeductibleOtherTotalA.setSingleChangeListener((observable, oldValue, newValue) -> {
            updateBusinessExpensesNonPrim();
        });
    }

    // Sum the non-primary production business expense labels.
    public void updateBusinessExpensesNonPrim() {// (NPP_TotalBusinessExpenses)
        // Includes NPP_ForeignResidentWithholdingA, which has no PP counterpart, so this sum has
        // 13 terms against 12 on the primary side.
        Double total = null;
        total = addDouble(total, NPP_ForeignResidentWithholdingA);
        total = addDouble(total, NPP_RemunerationWagesAndSalariesPaymentsContractorAndConsultantA);
        total = addDouble(total, NPP_SuperannuationContributionEmployerContributionsA);
        total = addDouble(total, NPP_OperatingCostOfSalesA);
        total = addDouble(total, NPP_OperatingBadDebtsA);
        total = addDouble(total, NPP_OperatingLeaseTotalA);
        total = addDouble(total, NPP_OperatingRentA);
        total = addDouble(total, NPP_OperatingInterestA);
        total = addDouble(total, NPP_RoyaltiesA);
        total = addDouble(total, NPP_DepreciationAndAmortisationA);
        total = addDouble(total, NPP_OperatingMotorVehicleA);
        total = addDouble(total, NPP_OperatingRepairsAndMaintenanceA);
        total = addDouble(total, NPP_DeductibleOtherTotalA);

        if (total == null) {
            NPP_TotalBusinessExpenses.setZalrotroElementValue(null);
        } else {
            NPP_TotalBusinessExpenses.setZalrotroElementValue("" + total.intValue());
        }

        // Runs after NPP_TotalBusinessExpenses is written, for the same ordering reason as in
        // updateBusinessExpensesPrim.
        updateBusinessExpensesTotal();
    }

    public void operatingMotorVehicleTypeOrClaimMethodCInit() {
        // Only the selected entry's key is copied, as the linked control's element value; clearing
        // the selection clears the linked value too.
        Add_OperatingMotorVehicleTypeOrClaimMethodC.setSingleComboChangeListener((observable, oldValue, newValue) -> {
            if (newValue == null) {
                OperatingMotorVehicleTypeOrClaimMethodC.setZalrotroElementValue(null);
            }
            else {
                OperatingMotorVehicleTypeOrClaimMethodC.setZalrotroElementValue(newValue.getKey());
            }
        });
    }

    // Recalculate PP_TotalBusinessIncome when any primary production income label changes.
    public void updateBusinessIncomePrimInit() {
        PP_RemunerationABNNotQuotedPaymentGrossA.setSingleChangeListener((observable, oldValue, newValue) -> {
            updateBusinessIncomePrim();
        });

        PP_GovernmentFundingGovernmentIndustryPaymentsAssessableA.setSingleChangeListener((observable, oldValue, newValue) -> {
            updateBusinessIncomePrim();
        });

        PP_OtherA.setSingleChangeListener((observable, oldValue, newValue) -> {
            updateBusinessIncomePrim();
        });
    }

    // Sum the primary production business income labels.
    public void updateBusinessIncomePrim() {// (PP_TotalBusinessIncome)
        // For example, 3000 + 1500 + 250 gives 4750.
        Double total = null;
        total = addDouble(total, PP_RemunerationABNNotQuotedPaymentGrossA);
        total = addDouble(total, PP_GovernmentFundingGovernmentIndustryPaymentsAssessableA);
        total = addDouble(total, PP_OtherA);

        if (total == null) {
            PP_TotalBusinessIncome.setZalrotroElementValue(null);
        } else {
            PP_TotalBusinessIncome.setZalrotroElementValue("" + total.intValue());
        }
    }

    // Recalculate NPP_TotalBusinessIncome when any non-primary production income label changes.
    public void updateBusinessIncomeNonPrimInit() {
        NPP_RemunerationABNNotQuotedPaymentGrossA.setSingleChangeListener((observable, oldValue, newValue) -> {
            updateBusinessIncomeNonPrim();
        });

        NPP_RemunerationPaymentToForeignResidentGrossA.setSingleChangeListener((observable, oldValue, newValue) -> {
            updateBusinessIncomeNonPrim();
        });

        NPP_GovernmentFundingGovernmentIndustryPaymentsAssessableA.setSingleChangeListener((observable, oldValue, newValue) -> {
            updateBusinessIncomeNonPrim();
        });

        NPP_OtherA.setSingleChangeListener((observable, oldValue, newValue) -> {
            updateBusinessIncomeNonPrim();
        });
    }

    // Sum the non-primary production business income labels.
    public void updateBusinessIncomeNonPrim() { // (NPP_TotalBusinessIncome)
        // For example, 2000 + 0 + 1000 + 400 gives 3400; all four empty clears the total.
        Double total = null;
        total = addDouble(total, NPP_RemunerationABNNotQuotedPaymentGrossA);
        total = addDouble(total, NPP_RemunerationPaymentToForeignResidentGrossA);
        total = addDouble(total, NPP_GovernmentFundingGovernmentIndustryPaymentsAssessableA);
        total = addDouble(total, NPP_OtherA);

        if (total == null) {
            NPP_TotalBusinessIncome.setZalrotroElementValue(null);
        } else {
            NPP_TotalBusinessIncome.setZalrotroElementValue("" + total.intValue());
        }
    }

    // Sets up the listeners for the primary net production.
    public void updateNetBusinessIncomePrimInit() {
        PP_TotalBusinessIncome.setSingleChangeListener((observable, oldValue, newValue) -> {
            updateNetBusinessIncomePrim();
        });

        PP_TotalBusinessExpenses.setSingleChangeListener((observable, oldValue, newValue) -> {
            updateNetBusinessIncomePrim();
        });

        PPReconciliationAdjustmentTotalA.setSingleChangeListener((observable, oldValue, newValue) -> {
            updateNetBusinessIncomePrim();
        });

        PPExpReconciliationAdjustmentTotalA.setSingleChangeListener((observable, oldValue, newValue) -> {
            // The mirror label is updated before the recalculation, so both expense reconciliation
            // labels hold the same string when PPNetA is written.
            PPExp_ReconciliationAdjustmentTotalA.setZalrotroElementValue(newValue);

            updateNetBusinessIncomePrim();
        });
    }

    // Generate (NetBusinessIncomeA) Take the difference between TotalBusinessIncomeA and TotalBusinessExpensesA
    public void updateNetBusinessIncomePrim() {
        // For example, income of 80000 less expenses of 30000, plus a reconciliation of 500 and an
        // expense reconciliation of -200, gives 50300.
        Double total = null;
        total = addDouble(total, PP_TotalBusinessIncome);
        total = subtractDouble(total, PP_TotalBusinessExpenses);

        // Note, PPExpReconciliationAdjustmentTotalA represents PPExp_ReconciliationAdjustmentTotalA.
        total = addDouble(total, PPReconciliationAdjustmentTotalA);
        // The expense reconciliation is added, not subtracted, so its sign comes from the entered
        // value.
        total = addDouble(total, PPExpReconciliationAdjustmentTotalA);

        if (total == null) {
            PPNetA.setZalrotroElementValue(null);
            PP_NetA.setZalrotroElementValue(null);
        } else {
            // Both labels always receive the identical value; a listener on PPNetA carries it into
            // TotalAustralianIncome.
            PPNetA.setZalrotroElementValue("" + total.intValue());
            PP_NetA.setZalrotroElementValue("" + total.intValue());
        }

        // Update ReconciliationAdjustmentTotalA and Exp_ReconciliationAdjustmentTotalA
        try {
            // The combined reconciliation totals are recomputed here and again in
            // updateNetBusinessIncomeNonPrim, so an edit on either side refreshes both sums.
            updatePTR0013LabelSumZeroDecimals(ReconciliationAdjustmentTotalA, PPReconciliationAdjustmentTotalA,  NPPReconciliationAdjustmentTotalA);
            updatePTR0013LabelSumZeroDecimals(Exp_ReconciliationAdjustmentTotalA, PPExpReconciliationAdjustmentTotalA,  NPPExpReconciliationAdjustmentTotalA);
        } catch (Exception e) {
            e.printStackTrace();
            errorDisplay.displayError(e.getMessage());
        }
    }

    // Sets up the listeners for the non-primary net production.
    public void updateNetBusinessIncomeNonPrimInit() {
        NPP_TotalBusinessIncome.setSingleChangeListener((observable, oldValue, newValue) -> {
            updateNetBusinessIncomeNonPrim();
        });

        NPP_TotalBusinessExpenses.setSingleChangeListener((observable, oldValue, newValue) -> {
            updateNetBusinessIncomeNonPrim();
        });

        NPPReconciliationAdjustmentTotalA.setSingleChangeListener((observable, oldValue, newValue) -> {
            updateNetBusinessIncomeNonPrim();
        });

        NPPExpReconciliationAdjustmentTotalA.setSingleChangeListener((observable, oldValue, newValue) -> {
            NPPExp_ReconciliationAdjustmentTotalA.setZalrotroElementValue(newValue);

            updateNetBusinessIncomeNonPrim();
        });
    }

    // Generate (NetBusinessIncomeA) Take the difference between TotalBusinessIncomeA and TotalBusinessExpensesA
    public void updateNetBusinessIncomeNonPrim() {
        // Mirrors updateNetBusinessIncomePrim for the non-primary side. For example, 60000 - 25000
        // + 0 + 300 gives 35300.
        Double total = null;
        total = addDouble(total, NPP_TotalBusinessIncome);
        total = subtractDouble(total, NPP_TotalBusinessExpenses);

        // Add the reconciliation adjustments.
        total = addDouble(total, NPPReconciliationAdjustmentTotalA);
        total = addDouble(total, NPPExpReconciliationAdjustmentTotalA);

        if (total == null) {
            NPPNetA.setZalrotroElementValue(null);
            NPP_NetA.setZalrotroElementValue(null);
        } else {
            // NPPNetA feeds TotalAustralianIncome through its listener, while NPP_NetA receives
            // the same value for display.
            NPPNetA.setZalrotroElementValue("" + total.intValue());
            NPP_NetA.setZalrotroElementValue("" + total.intValue());
        }

        // Update ReconciliationAdjustmentTotalA and Exp_ReconciliationAdjustmentTotalA
        try {
            // Repeats the combined reconciliation sums so that they stay current after a
            // non-primary edit.
            updatePTR0013LabelSumZeroDecimals(ReconciliationAdjustmentTotalA, PPReconciliationAdjustmentTotalA,  NPPReconciliationAdjustmentTotalA);
            updatePTR0013LabelSumZeroDecimals(Exp_ReconciliationAdjustmentTotalA, PPExpReconciliationAdjustmentTotalA,  NPPExpReconciliationAdjustmentTotalA);
        } catch (Exception e) {
            e.printStackTrace();
            errorDisplay.displayError(e.getMessage());
        }
    }

    // Save the return details and show the target financial year.
    public void setTaxReturnDetails(String type, String status, String year, LocalDate startDate, LocalDate endDate) {
        // All five values are kept in fields; only year is shown on screen.
        this.type = type;
        this.status = status;
        this.year = year;
        this.startDate = startDate;
        this.endDate = endDate;

        TargetFinancialY.setZalrotroElementValue(year);
    }


}
