/*
 * Binds a PTR0007 model to a JavaFX partnership tax-return form and keeps the form's derived
 * totals current. setModel clears the screen, loads the model and rebuilds the repeating income,
 * deduction and distribution rows. buildZalrotroXBRL writes the screen back into the model and
 * appends the model to the output document. initialize must run first, because it creates the
 * shared DocumentBuilder and attaches the listeners that recompute totals, and some of those
 * listeners watch other computed boxes. Combined Prim plus NonPrim amounts go into a same-named
 * box when one exists, and otherwise into the model and directFieldSums. setBusinessDetails and
 * setProfileDetails fill the identity, agent and declaration fields.
 */
package au.com.zalrotro.tr2018;

import au.com.zalrotro.trn.AgentDetails;
import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.trn.PTR0007;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.trn.ProfileElectronicContact;
import au.com.zalrotro.trn.TFND0004AddressDetailsBusiness;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroLabelCountryLabel;
import au.com.zalrotro.widget.ZalrotroLabelServiceLineCodeCombo;
import au.com.zalrotro.widget.ZalrotroBranchController;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroFlowPane;
import au.com.zalrotro.widget.ZalrotroLabelCheckbox;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.VBox;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TaxReturnPTR0007Controller extends ZalrotroBranchController {

    /**
     * Created in initialize and shared by setModel, which makes one scratch document per repeated
     * row, and by buildZalrotroXBRL, which makes the document the superclass writes into. It stays
     * null when initialize fails to create it.
     */
    protected DocumentBuilder dBuilder;

    /**
     * The model currently bound to the screen. setModel replaces it, using createModel when given
     * null. buildZalrotroXBRL overwrites its contents from the screen, and setPTR0007FieldSum
     * writes combined totals into it when the form has no box of that name.
     */
    protected PTR0007 ptr0007;

    // Combined totals written straight into ptr0007 because the form has no box for them.
    private final Map<String, String> directFieldSums = new HashMap<>();
    /**
     * Formats with two fixed decimals and no grouping: 5 gives "5.00" and 1234.5 gives "1234.50".
     */
    protected NumberFormat format2dp = new DecimalFormat("#0.00");

    @FXML
    protected ZalrotroLabelDateTimeLabel SBRDocumentDateTime;

    @FXML
    protected ZalrotroVBox ptr0007VBox;

    /**
     * setProfileDetails fills this with the agent number when the profile carries a non-empty
     * agent ABN, and sets it to null in every other case.
     */
    @FXML
    protected ZalrotroLabelLabel Identifiers_TaxAgentNumber_Identifier;

    /**
     * Holds the agent ABN that setProfileDetails writes. setModel reads this label back after
     * loading, so its value at that moment decides whether the intermediary section is shown.
     */
    @FXML
    protected ZalrotroLabelLabel Identifiers_AustralianBusinessNumber_Identifier_INT;

    /**
     * setBusinessDetails sets this from the business master file's TFN, or to null when it is
     * given no file.
     */
    @FXML
    protected ZalrotroLabelLabel Identifiers_TaxFileNumber_Identifier;


    /**
     * Given once by the constructor. Every exception caught in this class is printed and its
     * message passed here, after which the method either carries on or returns null.
     */
    protected ErrorDisplay errorDisplay;

    @FXML
    private TitledPane capall;

    @FXML
    private TitledPane capalltwo;

    @FXML
    private TitledPane nra;

    @FXML
    private TitledPane scheda;



    /**
     * setBusinessDetails sets this from the business ABN. The agent's ABN is kept apart, in
     * Identifiers_AustralianBusinessNumber_Identifier_INT.
     */
    @FXML
    protected ZalrotroLabelLabel Identifiers_AustralianBusinessNumber_Identifier;

    /**
     * Shows the business legal name from the master file, or null when setBusinessDetails gets no
     * file.
     */
    @FXML
    protected ZalrotroLabelLabel OrganisationNameDetails_OrganisationalName_Text;

    @FXML
    protected ZalrotroLabelLabel AddressDetails_Line1_Text_BUS;

    @FXML
    protected ZalrotroLabelLabel AddressDetails_Line2_Text_BUS;

    @FXML
    protected ZalrotroLabelLabel AddressDetails_LocalityName_Text_BUS;

    @FXML
    protected ZalrotroLabelLabel AddressDetails_StateOrTerritory_Code_BUS;

    @FXML
    protected ZalrotroLabelLabel AddressDetails_Postcode_Text_BUS;

    /**
     * Both country fields take their value through setZalrotroElementValue, while the other
     * address labels are set with setText, so a change to the country type has to follow that
     * call.
     */
    @FXML
    protected ZalrotroLabelCountryLabel AddressDetails_Country_Code_BUS;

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

    @FXML
    protected ZalrotroLabelCountryLabel AddressDetails_Country_Code;



    /**
     * Set from the agent's electronic contact. It is cleared when the contact is missing or when
     * the profile has no agent ABN.
     */
    @FXML
    protected ZalrotroLabelLabel agentIntPersonUnstructuredName_FullName_Text;

    /**
     * Takes the telephone service line code from the agent's electronic contact through
     * setZalrotroElementValue. It is cleared in the same cases as the other agent contact fields.
     */
    @FXML
    protected ZalrotroLabelServiceLineCodeCombo agentElectronicContact_Telephone_ServiceLine_Code;

    @FXML
    protected ZalrotroLabelLabel agentElectronicContact_Telephone_Area_Code;

    @FXML
    protected ZalrotroLabelLabel agentElectronicContact_Telephone_Minimal_Number;


    @FXML
    protected ZalrotroFlowPane intermediarysection;


    /**
     * Its listener, added in initialize, stamps today's date into agentDeclaration_Signature_Date.
     * setProfileDetails clears it in both branches, so applying any profile removes an earlier
     * agent acceptance.
     */
    @FXML
    protected ZalrotroLabelCheckbox agentDeclaration_StatementAccepted_Indicator;

    @FXML
    protected ZalrotroLabelText agentDeclaration_SignatoryIdentifier_Text;

    @FXML
    protected ZalrotroLabelDate agentDeclaration_Signature_Date;



    /**
     * Holds the declaration wording chosen by setProfileDetails: a text naming the agent when an
     * agent ABN is present, and a shorter direct declaration otherwise.
     */
    @FXML
    protected ZalrotroLabelOnly Declaration_Statement_Text;

    /**
     * Disabled and emptied while an agent ABN is present, and enabled otherwise. When it holds a
     * non-empty value, its listener from initialize writes today's date into
     * Declaration_Signature_Date.
     */
    @FXML
    protected ZalrotroLabelCheckbox Declaration_StatementAccepted_Indicator;

    @FXML
    protected ZalrotroLabelDate Declaration_Signature_Date;

    @FXML
    protected ZalrotroLabelText Declaration_SignatoryIdentifier_Text;



    /**
     * Hosts the other-income and other-deduction rows as direct children, inserted just above
     * otherincomevbox and otherdeductionsvbox. The income and deduction totals find rows by
     * scanning these children by type, so a row counts only while it sits in this pane.
     */
    @FXML
    protected ZalrotroFlowPane mainsectionflowpane;

    /**
     * Within this class it serves only as a position marker: addOtherIncome inserts each new row
     * at its current index.
     */
    @FXML
    private VBox otherincomevbox;

    /**
     * Position marker for addOtherDeduction, which inserts each new deduction row at this box's
     * current index in mainsectionflowpane.
     */
    @FXML
    private VBox otherdeductionsvbox;

    /**
     * Holds each distribution row followed by its own delete button. setModel clears every child
     * before rebuilding, and none of these rows feeds a total.
     */
    @FXML
    protected VBox distributionvbox;




    /**
     * updateNetAusIncome writes this as TotalAustralianIncome less TotalAustralianDeductions.
     * NetIncomeOrLoss reads it as its first term, so this box links the Australian chain to the
     * final figure.
     */
    @FXML
    protected ZalrotroLabelZeroDecimalAmountTR Income_Net_Amount_JAUS;

    /**
     * This field and the next three are inputs to NetIncomeOrLoss only. Each is added as entered,
     * so a negative foreign net lowers the result.
     */
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Income_InternationalDealings_Attributed_Amount_JFOREIGN_CFCLC;

    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Income_InternationalDealings_Attributed_Amount_JFOREIGN_CFCUC;

    @FXML
    protected ZalrotroLabelZeroDecimalAmountTR Income_Net_Amount_JFOREIGN;

    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR IncomeTax_FrankingCredits_ReceivedFromNewZealandCompanies_Amount_JFOREIGN;

    /**
     * End of the chain. updateNetIncomeOrLoss writes it, and this class attaches no listener to
     * it, so setting it triggers no further recompute.
     */
    @FXML
    protected ZalrotroLabelZeroDecimalAmountTR NetIncomeOrLoss;




    /**
     * These two boxes, plus the gross of each attached other-deduction row, make up
     * TotalAustralianDeductions.
     */
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Expense_AustralianInvestmentAllowableDeduction_Amount_JAUS;

    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Expense_ForestryManagedInvestmentSchemeDeduction_Amount_JAUS;

    /**
     * Written only by updateOtherDeductions and floored at zero there. updateNetAusIncome listens
     * to it and subtracts it.
     */
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR TotalAustralianDeductions;




    /**
     * These five NonPrim distribution fields make up NetNonPrimaryProductionAmount. The
     * partnership, trust share and franked amounts are added, and the two deduction fields are
     * subtracted.
     */
    @FXML
    protected ZalrotroLabelZeroDecimalAmountTR Income_PartnershipDistributionLessForeignIncome_Amount_JAUS_NonPrim;

    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Income_TrustShareNetExcludeNetCapitalGainsAndForeignIncomeAndDistributionFranked_Amount_JAUS_NonPrim;

    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Expense_DistributionDeductionsOther_Amount_JAUS_NonPrim;

    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Income_TrustDistributionFranked_Amount_JAUS_NonPrim;

    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR IncomeTax_Deduction_TrustDistributionFranked_Amount_JAUS_NonPrim;




    /**
     * These three Prim distribution fields make up NetPrimaryProductionAmount, with the deduction
     * field subtracted from the two income amounts.
     */
    @FXML
    protected ZalrotroLabelZeroDecimalAmountTR Income_PartnershipDistributionGross_Amount_JAUS_Prim;

    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Income_TrustShareNet_Amount_JAUS_Prim;

    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Expense_DistributionDeductionsOther_Amount_JAUS_Prim;




    /**
     * Gross rent and three rental deductions. updateNetRent subtracts each deduction from the
     * gross, in any order of entry.
     */
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Income_Operating_RentalIncomeGross_Amount_JAUS;

    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Expense_Interest_Amount_JAUS;

    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Expense_CapitalWorksDeduction_Amount_JAUS;

    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR IncomeTax_Deduction_RentalIncomeDeductionsOtherThanInterestAndCapitalWorks_Amount_JAUS;




    /**
     * Written by updateNetBusinessIncomePrim and read by updateOtherIncome, so it carries the
     * primary production business net into TotalAustralianIncome.
     */
    @FXML
    protected ZalrotroLabelZeroDecimalAmountTR Income_Net_Amount_JAUS_Prim;

    /**
     * NonPrim counterpart, written by updateNetBusinessIncomeNonPrim and also summed into
     * TotalAustralianIncome.
     */
    @FXML
    protected ZalrotroLabelZeroDecimalAmountTR Income_Net_Amount_JAUS_NonPrim;

    /**
     * NetPrimaryProductionAmount, NetNonPrimaryProductionAmount and NetRent are each written by
     * their own update method and then added by updateOtherIncome, so a negative net lowers
     * TotalAustralianIncome.
     */
    @FXML
    protected ZalrotroLabelZeroDecimalAmountTR NetPrimaryProductionAmount;

    @FXML
    protected ZalrotroLabelZeroDecimalAmountTR NetNonPrimaryProductionAmount;

    @FXML
    protected ZalrotroLabelZeroDecimalAmountTR NetRent;

    /**
     * This amount and the next four entered amounts are added directly into TotalAustralianIncome,
     * each with its own listener in updateOtherIncomeInit.
     */
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Income_ForestryManagedInvestmentScheme_Amount_JAUS;

    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Income_Interest_Gross_Amount_JAUS;

    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Income_DividendsUnfranked_Amount_JAUS;

    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Income_DividendsFranked_Amount_JAUS;

    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR IncomeTax_FrankingCredits_Amount_JAUS;

    /**
     * Written by updateOtherIncome with no floor. updateNetAusIncome listens to it and uses it as
     * the starting value of the Australian net.
     */
    @FXML
    protected ZalrotroLabelZeroDecimalAmountTR TotalAustralianIncome;




    /**
     * Each of the twelve Prim expense fields is summed into TotalBusinessExpenses_Prim. Each is
     * also paired with its NonPrim counterpart into a combined field, named as the dotted form of
     * this name without the suffix.
     */
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Remuneration_WagesAndSalaries_PaymentsContractorAndConsultant_Amount_JAUS_Prim;

    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR SuperannuationContribution_EmployerContributions_Amount_JAUS_Prim;

    @FXML
    protected ZalrotroLabelZeroDecimalAmountTR Expense_Operating_CostOfSales_Amount_JAUS_Prim;

    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Expense_Operating_BadDebts_Amount_JAUS_Prim;

    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Expense_Operating_LeaseTotal_Amount_JAUS_Prim;

    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Expense_Operating_Rent_Amount_JAUS_Prim;

    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Expense_Operating_Interest_Amount_JAUS_Prim;

    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Expense_Royalties_Amount_JAUS_Prim;

    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Expense_DepreciationandAmortisation_Amount_JAUS_Prim;

    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Expense_Operating_MotorVehicle_Amount_JAUS_Prim;

    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Expense_Operating_RepairsAndMaintenance_Amount_JAUS_Prim;

    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Expense_DeductibleOtherTotal_Amount_JAUS_Prim;

    /**
     * Although it has no _NonPrim suffix, this field is listened to by
     * updateBusinessExpensesNonPrimInit and summed only on that side.
     */
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Expense_ForeignResidentWithholding_Amount_JAUS;



    /**
     * The twelve NonPrim expense fields mirror the Prim ones. Each counts toward
     * TotalBusinessExpenses_NonPrim and toward the same combined field as its Prim pair.
     */
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Remuneration_WagesAndSalaries_PaymentsContractorAndConsultant_Amount_JAUS_NonPrim;

    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR SuperannuationContribution_EmployerContributions_Amount_JAUS_NonPrim;

    @FXML
    protected ZalrotroLabelZeroDecimalAmountTR Expense_Operating_CostOfSales_Amount_JAUS_NonPrim;

    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Expense_Operating_BadDebts_Amount_JAUS_NonPrim;

    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Expense_Operating_LeaseTotal_Amount_JAUS_NonPrim;

    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Expense_Operating_Rent_Amount_JAUS_NonPrim;

    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Expense_Operating_Interest_Amount_JAUS_NonPrim;

    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Expense_Royalties_Amount_JAUS_NonPrim;

    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Expense_DepreciationandAmortisation_Amount_JAUS_NonPrim;

    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Expense_Operating_MotorVehicle_Amount_JAUS_NonPrim;

    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Expense_Operating_RepairsAndMaintenance_Amount_JAUS_NonPrim;

    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Expense_DeductibleOtherTotal_Amount_JAUS_NonPrim;



    /**
     * Prim business income fields. updateBusinessIncomePrim adds all three into
     * TotalBusinessIncome_Prim, and no combined field is written for income.
     */
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Remuneration_ABNNotQuotedPaymentGross_Amount_JAUS_Prim;

    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR GovernmentFunding_GovernmentIndustryPaymentsAssessable_Amount_JAUS_Prim;

    @FXML
    protected ZalrotroLabelZeroDecimalAmountTR Income_Other_Amount_JAUS_Prim;




    /**
     * NonPrim business income fields, all four added into TotalBusinessIncome_NonPrim.
     */
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Remuneration_ABNNotQuotedPaymentGross_Amount_JAUS_NonPrim;

    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Remuneration_PaymentToForeignResidentGross_Amount_JAUS_NonPrim;

    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR GovernmentFunding_GovernmentIndustryPaymentsAssessable_Amount_JAUS_NonPrim;

    @FXML
    protected ZalrotroLabelZeroDecimalAmountTR Income_Other_Amount_JAUS_NonPrim;




    /**
     * Written by updateBusinessIncomePrim. updateNetBusinessIncomePrim listens to it and adds it
     * as the starting value.
     */
    @FXML
    protected ZalrotroLabelZeroDecimalAmountTR TotalBusinessIncome_Prim;

    /**
     * Written by updateBusinessExpensesPrim, and subtracted by updateNetBusinessIncomePrim.
     */
    @FXML
    protected ZalrotroLabelZeroDecimalAmountTR TotalBusinessExpenses_Prim;

    /**
     * Both Prim reconciliation adjustments are entered by hand and added into the Prim business
     * net. Each is also paired with its NonPrim counterpart in a combined Income or Expense
     * ReconciliationAdjustmentTotal field.
     */
    @FXML
    protected ZalrotroLabelZeroDecimalAmountTR Income_ReconciliationAdjustmentTotal_Amount_JAUS_Prim;

    @FXML
    protected ZalrotroLabelZeroDecimalAmountTR Expense_ReconciliationAdjustmentTotal_Amount_JAUS_Prim;




    /**
     * TotalBusinessIncome_NonPrim and TotalBusinessExpenses_NonPrim are computed by the NonPrim
     * income and expense updates, and both feed updateNetBusinessIncomeNonPrim.
     */
    @FXML
    protected ZalrotroLabelZeroDecimalAmountTR TotalBusinessIncome_NonPrim;

    @FXML
    protected ZalrotroLabelZeroDecimalAmountTR TotalBusinessExpenses_NonPrim;

    /**
     * The NonPrim reconciliation adjustments are handled exactly like the Prim pair, including
     * adding the expense adjustment rather than subtracting it.
     */
    @FXML
    protected ZalrotroLabelZeroDecimalAmountTR Income_ReconciliationAdjustmentTotal_Amount_JAUS_NonPrim;

    @FXML
    protected ZalrotroLabelZeroDecimalAmountTR Expense_ReconciliationAdjustmentTotal_Amount_JAUS_NonPrim;




    @FXML
    protected ZalrotroLabelLabel Report_TargetFinancial_Year;

    private String type;
    private String status;
    private String year;
    private LocalDate startDate;
    private LocalDate endDate;


    /**
     * errorDisplay must not be null, because initialize and every handler report failures through
     * it.
     */
    public TaxReturnPTR0007Controller(ErrorDisplay errorDisplay) {
        this.errorDisplay = errorDisplay;
    }

    /**
     * Must run after FXML injection, because it dereferences the injected widgets to attach
     * listeners. A failure to create the DocumentBuilder is reported but does not stop the
     * listener setup that follows.
     */
    @Override
    public void initialize() {
        super.initialize();


        try {
            // Create a DocumentBuilder from the factory
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            // The factory default is not namespace-aware. XBRL element names are namespaced, so
            // without this setting they would be built and read without their namespaces.
            dbFactory.setNamespaceAware(true);

            // dBuilder is shared by buildZalrotroXBRL and setModel. If creating it fails here, the
            // error is only reported, and those methods then fail when called.
            dBuilder = dbFactory.newDocumentBuilder();
        } catch (Exception e) {
            e.printStackTrace();
            errorDisplay.displayError(e.getMessage());
        }


        // These calls only register listeners and compute nothing, so totals stay as loaded until
        // a field changes. Several computed fields are also sources: business totals feed
        // Income_Net_Amount_JAUS_Prim and _NonPrim, those feed TotalAustralianIncome, that feeds
        // Income_Net_Amount_JAUS, and that feeds NetIncomeOrLoss.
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
        updateNetNonPrimaryProductionInit();
        updateNetPrimaryProductionInit();
        updateNetRentInit();


        agentDeclaration_StatementAccepted_Indicator.setSingleChangeListener(
                new ChangeListener<String>() {
                    @Override
                    public void changed(ObservableValue<? extends String> observable, String oldValue,
                                        String newValue) {
                        // Any non-empty value stamps today's date into the agent signature date. A
                        // null or empty value leaves the date as it was.
                        if (newValue != null && newValue.isEmpty() == false) {
                            agentDeclaration_Signature_Date.setLocalDate(LocalDate.now());
                        }
                    }
                }
        );

        Declaration_StatementAccepted_Indicator.setSingleChangeListener(
                new ChangeListener<String>() {
                    @Override
                    public void changed(ObservableValue<? extends String> observable, String oldValue,
                                        String newValue) {
                        // Any non-empty value stamps today's date into the client signature date.
                        // A null or empty value leaves the date as it was.
                        if (newValue != null && newValue.isEmpty() == false) {
                            Declaration_Signature_Date.setLocalDate(LocalDate.now());
                        }
                    }
                }
        );


    }



    /**
     * Returns ptr0007, which stays null until setModel runs.
     */
    protected ZalrotroElement getModel() {
        return ptr0007;
    }


    /**
     * Precondition: initialize has created dBuilder and setModel has bound a model, since both the
     * reload and the sums loop write into that model.
     */
    @Override
    public void buildZalrotroXBRL(Document resultDoc, Element resultElement) throws Exception {
        // This requires dBuilder from initialize. The superclass writes the screen fields into a
        // standalone document with no parent element. The model is reloaded from that document
        // before it is appended to resultElement.
        Document doc = dBuilder.newDocument();
        super.buildZalrotroXBRL(doc, null);

        ZalrotroElement model = getModel();

        // After this reload the model holds what the screen produced. Combined totals that have no
        // box are therefore restored from directFieldSums before the model is appended.
        model.loadDocumentElementOverwriteFull(doc, doc.getDocumentElement());
        // A later setPTR0007FieldSum for the same name has already replaced the earlier entry, so
        // each name is written once with its latest value, null included.
        for (Map.Entry<String, String> e : directFieldSums.entrySet())
            ptr0007.setChildValue(e.getKey(), e.getValue());
        // Only at this point is the model, with its reloaded content and restored sums, attached
        // under resultElement in resultDoc.
        model.appendToElement(resultDoc, resultElement);
    }



    /**
     * Factory hook that setModel calls when it receives null. A subclass can override it to supply
     * a different starting model.
     */
    protected PTR0007 createModel() throws Exception {
        return new PTR0007();
    }

    /**
     * Requires initialize to have run, because it uses dBuilder and the row factories. It resets
     * all per-model state, namely the sums map, screen fields, dynamic rows, distribution rows and
     * pane expansion, so one controller can be handed model after model.
     */
    public void setModel(PTR0007 ptr0007) throws Exception {
        this.ptr0007 = ptr0007;
        // Sums recorded for the previous model must not be written into the new one by
        // buildZalrotroXBRL.
        directFieldSums.clear();

        // createModel supplies an empty PTR0007 when none is given; subclasses can override it.
        if ( ptr0007 == null )
            this.ptr0007 = createModel();

        // Screen fields are cleared before loading, so values from the previous model do not
        // remain where the new one has none.
        clearZalrotroXBRL();

        // ptr0007 here is the parameter, which shadows the field. When the argument is null, the
        // model from createModel is not loaded and the screen stays as cleared.
        if (ptr0007 != null) {
            Document doc = ptr0007.buildDocument();

            if (doc != null)
                loadZalrotroXBRL(doc, doc.getDocumentElement());
        }


        // Rows from the previous model are removed before rebuilding, which stops them
        // accumulating across repeated setModel calls. They are gathered into a separate list
        // first, because removing children while the loop walks them would break the iteration.
        ArrayList<Node> remove = new ArrayList<>();
        for ( Node n : mainsectionflowpane.getChildren() ) {
            if (n instanceof TaxReturnPTR0007OtherIncome) {
                remove.add(n);
            }

            if ( n instanceof TaxReturnPTR0007OtherDeductions) {
                remove.add(n);
            }
        }
        mainsectionflowpane.getChildren().removeAll(remove);
        // With every row detached, the two totals are recomputed from the loaded boxes alone,
        // which replaces totals that still counted the removed rows.
        updateOtherIncome();
        updateOtherDeductions();

        // Clearing the distribution box also removes each row's delete button.
        distributionvbox.getChildren().clear();

        // This is again the parameter, so a null argument rebuilds no rows. Rows are created in
        // the order getChildElementSet returns the elements.
        if ( ptr0007 != null ) {
            // Each repeated child element is copied into its own document and loaded into the
            // controller of a freshly added row.
            List<ZalrotroElement> ges = ptr0007.getChildElementSet("OtherAustralianIncome");

            for ( ZalrotroElement ge: ges ) {
                TaxReturnPTR0007OtherIncome sw = addOtherIncome();

                Document doc = dBuilder.newDocument();
                ge.appendToElement(doc);
                sw.getZalrotroController().loadZalrotroXBRL(doc, doc.getDocumentElement());
            }

            ges = ptr0007.getChildElementSet("OtherDeductions");

            for ( ZalrotroElement ge: ges ) {
               TaxReturnPTR0007OtherDeductions sw = addOtherDeduction();

                Document doc = dBuilder.newDocument();
                ge.appendToElement(doc);
                sw.getZalrotroController().loadZalrotroXBRL(doc, doc.getDocumentElement());
            }
            ges = ptr0007.getChildElementSet("StatementOfDistribution");

            for ( ZalrotroElement ge: ges ) {
                TaxReturnPTR0007Distribution sw = addDistribution();

                Document doc = dBuilder.newDocument();
                ge.appendToElement(doc);
                sw.getZalrotroController().loadZalrotroXBRL(doc, doc.getDocumentElement());
            }
        }

        // The intermediary section is shown only when the intermediary ABN is non-empty.
        // setManaged(false) also drops it from layout so it leaves no gap. setProfileDetails sets
        // the same visibility, so whichever method runs last decides.
        String taabn = Identifiers_AustralianBusinessNumber_Identifier_INT.getZalrotroElementValue();
        if (taabn != null && taabn.isEmpty() == false ) {
            intermediarysection.setVisible(true);
            intermediarysection.setManaged(true);
        } else {
            intermediarysection.setVisible(false);
            intermediarysection.setManaged(false);
        }



        // All four panes are reset to collapsed on every load, before expandTitlePanes runs.
        capall.expandedProperty().setValue(false);
        capalltwo.expandedProperty().setValue(false);
        nra.expandedProperty().setValue(false);
        scheda.expandedProperty().setValue(false);

        // expandTitlePanes runs after the blanket collapse, so any pane it opens stays open.
        expandTitlePanes();
    }



    /**
     * Here an empty field counts as 0.0, whereas the addDouble variants keep null so that an
     * all-empty sum stays empty.
     */
    protected Double getDouble(ZalrotroLabelText glt) {
        Double result = glt.getDouble();
        if (result == null )
            return 0.0;

        return result;
    }

    /**
     * A null field leaves d unchanged, a null d takes the field's value, and numbers are added
     * only when both are present.
     */
    protected Double addDouble(Double d, ZalrotroLabelText glt) {
        Double result = glt.getDouble();

        if (result == null)
            return d;

        if ( d == null )
            return result;

        return d + result;
    }

    /**
     * When glt1 is empty, glt2's value is returned as is, which may be null.
     */
    protected Double addDouble(ZalrotroLabelText glt1, ZalrotroLabelText glt2) {
        Double glt1d = glt1.getDouble();

        if ( glt1d == null )
            return glt2.getDouble();

        Double glt2d = glt2.getDouble();
        if ( glt2d == null )
            return glt1d;
        else
            return glt1d + glt2d;
    }

    /**
     * A null d with a field of 500 gives -500, so a deduction entered on its own shows as a
     * negative.
     */
    protected Double subtractDouble(Double d, ZalrotroLabelText glt) {
        Double result = glt.getDouble();

        if (result == null)
            return d;

        if ( d == null )
            return -result;

        return d - result;
    }

    /**
     * Used for the gross values of dynamic rows. A null on either side passes the other value
     * through unchanged.
     */
    protected Double addDouble(Double d, Double dd) {
        if ( dd == null )
            return d;

        if ( d == null )
            return dd;

        return d + dd;
    }




    /**
     * Writes only screen fields, never the model. Each getter's result is written as returned, so
     * a null value in the file clears its field.
     */
    public void setBusinessDetails(BusinessMasterFile businessMasterFile) {

        // A null business master file clears the identifiers and both address blocks, leaving no
        // values from a previously shown business.
        if ( businessMasterFile == null ) {
            Identifiers_AustralianBusinessNumber_Identifier.setText(null);
            Identifiers_TaxFileNumber_Identifier.setText(null);
            OrganisationNameDetails_OrganisationalName_Text.setText(null);

            AddressDetails_Line1_Text_BUS.setText(null);
            AddressDetails_Line2_Text_BUS.setText(null);
            AddressDetails_LocalityName_Text_BUS.setText(null);
            AddressDetails_StateOrTerritory_Code_BUS.setText(null);
            AddressDetails_Postcode_Text_BUS.setText(null);
            AddressDetails_Country_Code_BUS.setZalrotroElementValue(null);

            AddressDetails_Line1_Text.setText(null);
            AddressDetails_Line2_Text.setText(null);
            AddressDetails_LocalityName_Text.setText(null);
            AddressDetails_StateOrTerritory_Code.setText(null);
            AddressDetails_Postcode_Text.setText(null);
            AddressDetails_Country_Code.setZalrotroElementValue(null);
            return;
        }

        // The identity fields are set before either address is checked, so they are filled even
        // when both addresses are missing.
        Identifiers_AustralianBusinessNumber_Identifier.setText(businessMasterFile.getBusinessABN());
        Identifiers_TaxFileNumber_Identifier.setText(businessMasterFile.getBusinessTFN());
        OrganisationNameDetails_OrganisationalName_Text.setText(businessMasterFile.getBusinessLegalName());


        // The _BUS labels show the business address and the unsuffixed labels show the postal
        // address. A missing address clears only its own block.
        TFND0004AddressDetailsBusiness addr = businessMasterFile.getBusinessBusinessAddress();
        if ( addr != null ) {
            AddressDetails_Line1_Text_BUS.setText(addr.getLine1T());
            AddressDetails_Line2_Text_BUS.setText(addr.getLine2T());
            AddressDetails_LocalityName_Text_BUS.setText(addr.getLocalityNameT());
            AddressDetails_StateOrTerritory_Code_BUS.setText(addr.getStateOrTerritoryC());
            AddressDetails_Postcode_Text_BUS.setText(addr.getPostcodeT());
            AddressDetails_Country_Code_BUS.setZalrotroElementValue(addr.getCountryC());
        } else {
            AddressDetails_Line1_Text_BUS.setText(null);
            AddressDetails_Line2_Text_BUS.setText(null);
            AddressDetails_LocalityName_Text_BUS.setText(null);
            AddressDetails_StateOrTerritory_Code_BUS.setText(null);
            AddressDetails_Postcode_Text_BUS.setText(null);
            AddressDetails_Country_Code_BUS.setZalrotroElementValue(null);
        }


        addr = businessMasterFile.getBusinessPostalAddress();
        if ( addr != null ) {
            AddressDetails_Line1_Text.setText(addr.getLine1T());
            AddressDetails_Line2_Text.setText(addr.getLine2T());
            AddressDetails_LocalityName_Text.setText(addr.getLocalityNameT());
            AddressDetails_StateOrTerritory_Code.setText(addr.getStateOrTerritoryC());
            AddressDetails_Postcode_Text.setText(addr.getPostcodeT());
            AddressDetails_Country_Code.setZalrotroElementValue(addr.getCountryC());
        } else {
            AddressDetails_Line1_Text.setText(null);
            AddressDetails_Line2_Text.setText(null);
            AddressDetails_LocalityName_Text.setText(null);
            AddressDetails_StateOrTerritory_Code.setText(null);
            AddressDetails_Postcode_Text.setText(null);
            AddressDetails_Country_Code.setZalrotroElementValue(null);
        }
    }


    /**
     * A null profile, a profile without agent details, and an agent whose ABN is null or empty all
     * take the no-agent branch below.
     */
    public void setProfileDetails(Profile profileXBRL) {
        AgentDetails agentDetails = null;

        if (profileXBRL != null) {
            agentDetails = profileXBRL.getAgentDetails();
        }

        String agentABN = null;
        if ( agentDetails != null ) {
            agentABN = agentDetails.getAgentABN();
        }

        if ( agentABN != null && agentABN.isEmpty() == false ) {
            // The agent's acceptance is cleared whenever an agent profile is applied, so it has to
            // be ticked again.
            agentDeclaration_StatementAccepted_Indicator.setZalrotroElementValue(null);

            Identifiers_AustralianBusinessNumber_Identifier_INT.setText(agentABN);

            // agentDetails cannot be null here, because a non-empty agentABN can only have come
            // from it.
            Identifiers_TaxAgentNumber_Identifier.setText(agentDetails.getAgentNumber());
            ProfileElectronicContact ec = agentDetails.getAgentElectronicContact();
            // A missing electronic contact clears all four contact fields, so no earlier agent's
            // contact details are left showing.
            if ( ec != null ) {
                agentIntPersonUnstructuredName_FullName_Text.setText(ec.getPersonUnstructuredNameFullNameT());
                agentElectronicContact_Telephone_ServiceLine_Code.setZalrotroElementValue(ec.getElectronicContactTelephoneServiceLineCode());
                agentElectronicContact_Telephone_Area_Code.setText(ec.getTelephoneAreaC());
                agentElectronicContact_Telephone_Minimal_Number.setText(ec.getTelephoneMinimalN());
            } else {
                agentIntPersonUnstructuredName_FullName_Text.setText(null);
                agentElectronicContact_Telephone_ServiceLine_Code.setZalrotroElementValue(null);
                agentElectronicContact_Telephone_Area_Code.setText(null);
                agentElectronicContact_Telephone_Minimal_Number.setText(null);
            }

            intermediarysection.setVisible(true);
            intermediarysection.setManaged(true);

            // With an agent ABN present, the client declaration fields are disabled and emptied,
            // and the matching declaration text is shown.
            Declaration_StatementAccepted_Indicator.getZalrotroController().disableZalrotroXBRL();
            Declaration_Signature_Date.getZalrotroController().disableZalrotroXBRL();
            Declaration_SignatoryIdentifier_Text.getZalrotroController().disableZalrotroXBRL();

            Declaration_StatementAccepted_Indicator.setZalrotroElementValue(null);
            Declaration_Signature_Date.setZalrotroElementValue(null);
            Declaration_SignatoryIdentifier_Text.setZalrotroElementValue(null);

            String declarationText = "I declare that:\n" +
                    "* All of the information I have provided to the agent for the preparation of this Partnership tax return and attached schedules is true and correct\n" +
                    "* I authorise the agent to give this document to the Commissioner of Taxation.";

            Declaration_Statement_Text.setZalrotroElementValue(declarationText);
        } else {
            // Without an agent ABN, every agent field and the agent declaration are cleared, and
            // the client declaration is made editable.
            Identifiers_AustralianBusinessNumber_Identifier_INT.setText(null);
            Identifiers_TaxAgentNumber_Identifier.setText(null);
            agentIntPersonUnstructuredName_FullName_Text.setText(null);
            agentElectronicContact_Telephone_ServiceLine_Code.setZalrotroElementValue(null);
            agentElectronicContact_Telephone_Area_Code.setText(null);
            agentElectronicContact_Telephone_Minimal_Number.setText(null);

            // The agent signatory and signature date are cleared only on this branch. The agent
            // branch leaves them as they were, apart from the acceptance tick.
            agentDeclaration_SignatoryIdentifier_Text.setText(null);
            agentDeclaration_Signature_Date.setZalrotroElementValue(null);
            agentDeclaration_StatementAccepted_Indicator.setZalrotroElementValue(null);

            intermediarysection.setVisible(false);
            intermediarysection.setManaged(false);

            // The acceptance is cleared before the fields are re-enabled, so no tick from an
            // earlier profile carries over.
            Declaration_StatementAccepted_Indicator.setZalrotroElementValue(null);

            Declaration_StatementAccepted_Indicator.getZalrotroController().enableZalrotroXBRL();
            Declaration_Signature_Date.getZalrotroController().enableZalrotroXBRL();
            Declaration_SignatoryIdentifier_Text.getZalrotroController().enableZalrotroXBRL();

            String declarationText = "I declare that the information transmitted in this Partnership tax return is true and correct and that I am authorised to make this declaration.";

            Declaration_Statement_Text.setZalrotroElementValue(declarationText);
        }
    }

    /**
     * Null passes through as null, so an empty amount stays empty rather than becoming "0.00".
     */
    private String formatTwoDp( Double amount ) {
        if ( amount == null )
            return null;

        return format2dp.format(amount);
    }



    /**
     * Creates one other-income row, initialises its controller, places it in the pane and wires
     * both its delete button and its value changes to updateOtherIncome. setModel calls it once
     * per stored row.
     */
    @FXML
    private TaxReturnPTR0007OtherIncome addOtherIncome() {
        try {
            TaxReturnPTR0007OtherIncome sw = new TaxReturnPTR0007OtherIncome();
            sw.getZalrotroController().initialize();

            ObservableList<Node> children = mainsectionflowpane.getChildren();
            // indexOf gives -1 when otherincomevbox is not a child of the pane. The add then
            // throws IndexOutOfBoundsException, which the catch below reports before returning
            // null.
            int index = children.indexOf(otherincomevbox);

            // Inserting at the anchor's current index puts each new row directly above
            // otherincomevbox and after earlier rows, so rows keep the model's order.
            mainsectionflowpane.getChildren().add(index, sw);

            // The handler captures this row, so each delete button removes exactly its own row and
            // no other.
            sw.addDeleteListener(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent actionEvent) {
                    // The row is removed first and the total recomputed afterwards, because
                    // updateOtherIncome only counts rows still in the pane.
                    mainsectionflowpane.getChildren().remove(sw);

                    updateOtherIncome();
                }
            });

            sw.setSingleChangeListener(
                    new ChangeListener<String>() {
                        @Override
                        public void changed(ObservableValue<? extends String> observable, String oldValue,
                                            String newValue) {
                            // Any value change inside the row recomputes TotalAustralianIncome.
                            updateOtherIncome();
                        }
                    }
            );


            return sw;
        } catch ( Exception e ) {
            // On failure the error is shown and null is returned, so the caller gets no row.
            e.printStackTrace();
            errorDisplay.displayError(e.getMessage());

            return null;
        }
    }



    /**
     * Follows the same pattern as addOtherIncome, anchored at otherdeductionsvbox. Deleting a row
     * or changing its values recomputes TotalAustralianDeductions through updateOtherDeductions.
     */
    @FXML
    private TaxReturnPTR0007OtherDeductions addOtherDeduction() {
        try {
            TaxReturnPTR0007OtherDeductions sw = new TaxReturnPTR0007OtherDeductions();
            sw.getZalrotroController().initialize();

            ObservableList<Node> children = mainsectionflowpane.getChildren();
            // As with income rows, a missing anchor gives -1 and the insert fails into the catch
            // below. Otherwise each new row lands just above otherdeductionsvbox, after earlier
            // rows.
            int index = children.indexOf(otherdeductionsvbox);

            mainsectionflowpane.getChildren().add(index, sw);

            sw.addDeleteListener(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent actionEvent) {
                    mainsectionflowpane.getChildren().remove(sw);

                    updateOtherDeductions();
                }
            });

            sw.setSingleChangeListener(
                    new ChangeListener<String>() {
                        @Override
                        public void changed(ObservableValue<? extends String> observable, String oldValue,
                                            String newValue) {
                            // Any value change inside the row recomputes
                            // TotalAustralianDeductions.
                            updateOtherDeductions();
                        }
                    }
            );

            return sw;

        } catch ( Exception e ) {
            e.printStackTrace();
            errorDisplay.displayError(e.getMessage());

            return null;
        }
    }


 /**
  * Protected, unlike the other two row factories, so a subclass can call or override it. Rows are
  * appended at the end of distributionvbox rather than at an anchor.
  */
 @FXML
    protected TaxReturnPTR0007Distribution addDistribution() {
        try {
            TaxReturnPTR0007Distribution sw = new TaxReturnPTR0007Distribution();
            sw.getZalrotroController().initialize();

            // The row is added before its button, so the box alternates row, button, row, button.
            distributionvbox.getChildren().add(sw);

            // Each distribution is followed by its own delete button, and the handler removes the
            // pair together. Distributions feed no total, so nothing is recomputed.
            Button b = new Button();
            b.setText("Delete statement of distribution");
            distributionvbox.getChildren().add(b);
            b.addEventHandler(ActionEvent.ACTION, new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent actionEvent) {
                    // Both sw and b are captured, so each button removes exactly its own pair,
                    // whatever rows have been added or removed since.
                    distributionvbox.getChildren().remove(sw);
                    distributionvbox.getChildren().remove(b);
                }
            });

            return sw;
        } catch (Exception e) {
            e.printStackTrace();
            errorDisplay.displayError(e.getMessage());

            return null;
        }
    }



    /**
     * Each source field gets its listener in exactly one Init method.
     */
    public void updateNetIncomeOrLossInit() {
        // Income_Net_Amount_JAUS is a computed box, so a change that updateNetAusIncome makes to
        // its value reaches NetIncomeOrLoss through this listener.
        Income_Net_Amount_JAUS.setSingleChangeListener(
                (ChangeListener<String>) (s, s1, s2) -> updateNetIncomeOrLoss()
        );

        Income_InternationalDealings_Attributed_Amount_JFOREIGN_CFCLC.setSingleChangeListener(
                (ChangeListener<String>) (s, s1, s2) -> updateNetIncomeOrLoss()
        );

        Income_InternationalDealings_Attributed_Amount_JFOREIGN_CFCUC.setSingleChangeListener(
                (ChangeListener<String>) (s, s1, s2) -> updateNetIncomeOrLoss()
        );


        Income_Net_Amount_JFOREIGN.setSingleChangeListener(
                (ChangeListener<String>) (s, s1, s2) -> updateNetIncomeOrLoss()
        );

        IncomeTax_FrankingCredits_ReceivedFromNewZealandCompanies_Amount_JFOREIGN.setSingleChangeListener(
                (ChangeListener<String>) (s, s1, s2) -> updateNetIncomeOrLoss()
        );
    }

    /**
     * NetIncomeOrLoss adds Australian net income, both attributed amounts, foreign net income and
     * the New Zealand franking credits; nothing is subtracted.
     */
    public void updateNetIncomeOrLoss() {
        // Because the total starts from null, it stays null (and the field is cleared) only when
        // every source field is empty. A single entered 0 makes the total "0".
        Double total = null;

        // For example, Australian net 3800, attributed amounts 100 and 0, foreign net -500 and New
        // Zealand credits 50 give 3450.
        total = addDouble(total, Income_Net_Amount_JAUS);

        total = addDouble(total, Income_InternationalDealings_Attributed_Amount_JFOREIGN_CFCLC);
        total = addDouble(total, Income_InternationalDealings_Attributed_Amount_JFOREIGN_CFCUC);

        total = addDouble(total, Income_Net_Amount_JFOREIGN);

        total = addDouble(total, IncomeTax_FrankingCredits_ReceivedFromNewZealandCompanies_Amount_JFOREIGN);




        if (total == null ) {
            NetIncomeOrLoss.setZalrotroElementValue(null);
        } else {
            // intValue truncates toward zero, so 1234.99 shows as "1234" and -12.7 as "-12". A sum
            // beyond the int range saturates at 2147483647 or -2147483648.
            NetIncomeOrLoss.setZalrotroElementValue(""+ total.intValue() );
        }
    }






    public void updateOtherDeductionsInit() {
        // Only the two fixed boxes are listened to here. Each other-deduction row reaches
        // updateOtherDeductions through the listener that addOtherDeduction puts on it.
        Expense_AustralianInvestmentAllowableDeduction_Amount_JAUS.setSingleChangeListener(
                (ChangeListener<String>) (s, s1, s2) -> updateOtherDeductions()
        );

        Expense_ForestryManagedInvestmentSchemeDeduction_Amount_JAUS.setSingleChangeListener(
                (ChangeListener<String>) (s, s1, s2) -> updateOtherDeductions()
        );
    }

    /**
     * For example, fixed deductions 1000 and 200 plus rows grossing 300 and null give 1500,
     * because addDouble skips the null row.
     */
    public void updateOtherDeductions() {
        Double total = null;

        total = addDouble(total, Expense_AustralianInvestmentAllowableDeduction_Amount_JAUS);
        total = addDouble(total, Expense_ForestryManagedInvestmentSchemeDeduction_Amount_JAUS);

        // Other-deduction rows are found by scanning the flow pane, so a row counts only while it
        // is attached. For the same reason, the delete handler in addOtherDeduction removes the
        // row before it recomputes.
        for ( Node n : mainsectionflowpane.getChildren() ) {
            if ( n instanceof TaxReturnPTR0007OtherDeductions) {
                total = addDouble(total, ((TaxReturnPTR0007OtherDeductions) n).getGross());
            }
        }

        if (total == null ) {
            TotalAustralianDeductions.setZalrotroElementValue(null);
        } else {
            // Only this total is floored at zero. A summed -300 is shown as "0", while every other
            // total keeps its sign.
            if (total < 0.0 )
                total = 0.0;

            // As in the other totals, intValue truncates, so 1499.6 shows as 1499.
            TotalAustralianDeductions.setZalrotroElementValue(""+ total.intValue() );
        }
    }




    public void updateNetNonPrimaryProductionInit() {
        Income_PartnershipDistributionLessForeignIncome_Amount_JAUS_NonPrim.setSingleChangeListener(
                (ChangeListener<String>) (s, s1, s2) -> updateNetNonPrimaryProduction()
        );

        Income_TrustShareNetExcludeNetCapitalGainsAndForeignIncomeAndDistributionFranked_Amount_JAUS_NonPrim.setSingleChangeListener(
                (ChangeListener<String>) (s, s1, s2) -> updateNetNonPrimaryProduction()
        );

        Expense_DistributionDeductionsOther_Amount_JAUS_NonPrim.setSingleChangeListener(
                (ChangeListener<String>) (s, s1, s2) -> updateNetNonPrimaryProduction()
        );

        Income_TrustDistributionFranked_Amount_JAUS_NonPrim.setSingleChangeListener(
                (ChangeListener<String>) (s, s1, s2) -> updateNetNonPrimaryProduction()
        );

        IncomeTax_Deduction_TrustDistributionFranked_Amount_JAUS_NonPrim.setSingleChangeListener(
                (ChangeListener<String>) (s, s1, s2) -> updateNetNonPrimaryProduction()
        );
    }

    /**
     * For example, partnership 2000, trust share 1500, other deductions 300, franked 400 and
     * franked deductions 100 give 3500.
     */
    public void updateNetNonPrimaryProduction() {
        Double total = null;

        total = addDouble(total, Income_PartnershipDistributionLessForeignIncome_Amount_JAUS_NonPrim);

        total = addDouble(total, Income_TrustShareNetExcludeNetCapitalGainsAndForeignIncomeAndDistributionFranked_Amount_JAUS_NonPrim);
        // subtractDouble turns a null running total into a negative, so other deductions of 300
        // with no income entered show -300.
        total = subtractDouble(total, Expense_DistributionDeductionsOther_Amount_JAUS_NonPrim);

        total = addDouble(total, Income_TrustDistributionFranked_Amount_JAUS_NonPrim);
        total = subtractDouble(total, IncomeTax_Deduction_TrustDistributionFranked_Amount_JAUS_NonPrim);

        if (total == null ) {
            NetNonPrimaryProductionAmount.setZalrotroElementValue(null);
        } else {
            NetNonPrimaryProductionAmount.setZalrotroElementValue(""+ total.intValue() );
        }
    }



    public void updateNetPrimaryProductionInit() {
        Income_PartnershipDistributionGross_Amount_JAUS_Prim.setSingleChangeListener(
                (ChangeListener<String>) (s, s1, s2) -> updateNetPrimaryProduction()
        );

        Income_TrustShareNet_Amount_JAUS_Prim.setSingleChangeListener(
                (ChangeListener<String>) (s, s1, s2) -> updateNetPrimaryProduction()
        );

        Expense_DistributionDeductionsOther_Amount_JAUS_Prim.setSingleChangeListener(
                (ChangeListener<String>) (s, s1, s2) -> updateNetPrimaryProduction()
        );
    }

    /**
     * For example, partnership 2000 plus trust share 1500 less other deductions 300 gives 3200.
     */
    public void updateNetPrimaryProduction() {
        Double total = null;

        total = addDouble(total, Income_PartnershipDistributionGross_Amount_JAUS_Prim);

        total = addDouble(total, Income_TrustShareNet_Amount_JAUS_Prim);
        total = subtractDouble(total, Expense_DistributionDeductionsOther_Amount_JAUS_Prim);

        if (total == null ) {
            NetPrimaryProductionAmount.setZalrotroElementValue(null);
        } else {
            NetPrimaryProductionAmount.setZalrotroElementValue(""+ total.intValue() );
        }
    }



    public void updateNetRentInit() {
        Income_Operating_RentalIncomeGross_Amount_JAUS.setSingleChangeListener(
                (ChangeListener<String>) (s, s1, s2) -> updateNetRent()
        );

        Expense_Interest_Amount_JAUS.setSingleChangeListener(
                (ChangeListener<String>) (s, s1, s2) -> updateNetRent()
        );

        Expense_CapitalWorksDeduction_Amount_JAUS.setSingleChangeListener(
                (ChangeListener<String>) (s, s1, s2) -> updateNetRent()
        );

        IncomeTax_Deduction_RentalIncomeDeductionsOtherThanInterestAndCapitalWorks_Amount_JAUS.setSingleChangeListener(
                (ChangeListener<String>) (s, s1, s2) -> updateNetRent()
        );
    }

    /**
     * For example, gross rent 12000 less interest 5000, capital works 1000 and other deductions
     * 2500 gives 3500.
     */
    public void updateNetRent() {
        Double total = null;

        total = addDouble(total, Income_Operating_RentalIncomeGross_Amount_JAUS);

        // If gross rent is empty and interest is 500, subtractDouble turns null into -500. Net
        // rent then shows "-500" rather than staying empty.
        total = subtractDouble(total, Expense_Interest_Amount_JAUS);
        total = subtractDouble(total, Expense_CapitalWorksDeduction_Amount_JAUS);
        total = subtractDouble(total, IncomeTax_Deduction_RentalIncomeDeductionsOtherThanInterestAndCapitalWorks_Amount_JAUS);

        if (total == null ) {
            NetRent.setZalrotroElementValue(null);
        } else {
            NetRent.setZalrotroElementValue(""+ total.intValue() );
        }
    }






    /**
     * NetPrimaryProductionAmount, NetNonPrimaryProductionAmount, NetRent and both
     * Income_Net_Amount fields are computed elsewhere and also feed this total.
     */
    public void updateOtherIncomeInit() {
        // Row changes reach updateOtherIncome through the listener that addOtherIncome sets on
        // each row, not through these registrations.
        Income_Net_Amount_JAUS_Prim.setSingleChangeListener(
                (ChangeListener<String>) (s, s1, s2) -> updateOtherIncome()
        );

        Income_Net_Amount_JAUS_NonPrim.setSingleChangeListener(
                (ChangeListener<String>) (s, s1, s2) -> updateOtherIncome()
        );

        NetPrimaryProductionAmount.setSingleChangeListener(
                (ChangeListener<String>) (s, s1, s2) -> updateOtherIncome()
        );

        NetNonPrimaryProductionAmount.setSingleChangeListener(
                (ChangeListener<String>) (s, s1, s2) -> updateOtherIncome()
        );

        NetRent.setSingleChangeListener(
                (ChangeListener<String>) (s, s1, s2) -> updateOtherIncome()
        );


        Income_ForestryManagedInvestmentScheme_Amount_JAUS.setSingleChangeListener(
                (ChangeListener<String>) (s, s1, s2) -> updateOtherIncome()
        );

        Income_Interest_Gross_Amount_JAUS.setSingleChangeListener(
                (ChangeListener<String>) (s, s1, s2) -> updateOtherIncome()
        );

        Income_DividendsUnfranked_Amount_JAUS.setSingleChangeListener(
                (ChangeListener<String>) (s, s1, s2) -> updateOtherIncome()
        );

        Income_DividendsFranked_Amount_JAUS.setSingleChangeListener(
                (ChangeListener<String>) (s, s1, s2) -> updateOtherIncome()
        );

        IncomeTax_FrankingCredits_Amount_JAUS.setSingleChangeListener(
                (ChangeListener<String>) (s, s1, s2) -> updateOtherIncome()
        );
    }

    /**
     * Business net income, partnership and trust nets, net rent, interest, dividends and franking
     * credits are all added, along with the gross value of each attached other-income row.
     */
    public void updateOtherIncome() {
        // For example, Prim business net 6050, net rent -500, interest 200, franked dividends 700,
        // franking credits 300 and one row grossing 1000 give 7750.
        Double total = null;

        total = addDouble(total, Income_Net_Amount_JAUS_Prim);
        total = addDouble(total, Income_Net_Amount_JAUS_NonPrim);

        total = addDouble(total, NetPrimaryProductionAmount);
        total = addDouble(total, NetNonPrimaryProductionAmount);
        total = addDouble(total, NetRent);

        total = addDouble(total, Income_ForestryManagedInvestmentScheme_Amount_JAUS);

        total = addDouble(total, Income_Interest_Gross_Amount_JAUS);

        total = addDouble(total, Income_DividendsUnfranked_Amount_JAUS);
        total = addDouble(total, Income_DividendsFranked_Amount_JAUS);

        total = addDouble(total, IncomeTax_FrankingCredits_Amount_JAUS);

        // Other-income rows are found by scanning the flow pane, so only rows still attached are
        // counted.
        for ( Node n : mainsectionflowpane.getChildren() ) {
            if ( n instanceof TaxReturnPTR0007OtherIncome) {
                total = addDouble(total, ((TaxReturnPTR0007OtherIncome) n).getGross());
            }
        }

        if (total == null ) {
            TotalAustralianIncome.setZalrotroElementValue(null);
        } else {
            // Unlike TotalAustralianDeductions this total is not floored, so a net rent of -500 on
            // its own shows -500.
            TotalAustralianIncome.setZalrotroElementValue(""+ total.intValue() );
        }
    }



    /**
     * Both inputs here are computed totals, so this runs after updateOtherIncome or
     * updateOtherDeductions writes them.
     */
    public void updateNetAusIncomeInit() {
        TotalAustralianIncome.setSingleChangeListener(
                (ChangeListener<String>) (s, s1, s2) -> updateNetAusIncome()
        );

        TotalAustralianDeductions.setSingleChangeListener(
                (ChangeListener<String>) (s, s1, s2) -> updateNetAusIncome()
        );
    }

    public void updateNetAusIncome() {
        Double total = null;

        // For example, income 5000 and deductions 1200 give 3800, and deductions of 1200 alone
        // give -1200.
        total = addDouble(total, TotalAustralianIncome);
        total = subtractDouble(total, TotalAustralianDeductions);

        if (total == null ) {
            Income_Net_Amount_JAUS.setZalrotroElementValue(null);
        } else {
            Income_Net_Amount_JAUS.setZalrotroElementValue(""+ total.intValue() );
        }
    }





    /**
     * The total goes into the form's box named fieldname, which saving writes into the model (the
     * save rebuilds ptr0007 from the form's boxes alone); a form without that box gets it in
     * ptr0007, so setModel must have run first. An empty total clears it.
     */
    protected void updatePTR0007FieldSum(String fieldname, Double d, ZalrotroLabelText glt2) throws Exception {
        // d is added to glt2's value: d 100 with glt2 empty gives 100, and d null with glt2 250
        // gives 250.
        Double total = addDouble(d, glt2);

        if (total == null ) {
            setPTR0007FieldSum(fieldname, null);
        } else {
            setPTR0007FieldSum(fieldname, "" + total.intValue());
        }
    }

    private void setPTR0007FieldSum(String fieldname, String value) throws Exception {
        // The lookup uses this form's element namespace, so fieldname is the dotted local element
        // name, for example Expense.Operating.Rent.Amount.JAUS.
        ZalrotroController box = getZalrotroControllerByNameNS(getZalrotroElementNamespace(), fieldname);
        if (box != null)
            box.setZalrotroElementValue(value);
        else {
            ptr0007.setChildValue(fieldname, value);
            // A later sum for the same name replaces the earlier map entry. Without the map,
            // buildZalrotroXBRL's full reload would drop this value, and setModel clears it so one
            // model's sums never reach the next.
            directFieldSums.put(fieldname, value);
        }
    }


    /**
     * Prim 1000 with NonPrim empty stores "1000"; with both empty, null is stored.
     */
    protected void updatePTR0007FieldSum(String fieldname, ZalrotroLabelText glt1, ZalrotroLabelText glt2) throws Exception {
        Double total = addDouble(glt1, glt2);

        if (total == null ) {
            setPTR0007FieldSum(fieldname, null);
        } else {
            // For example, Prim 1000 and NonPrim 250.7 give 1250.7, which is stored as 1250.
            setPTR0007FieldSum(fieldname, "" + total.intValue());
        }
    }




    public void updateBusinessExpensesPrimInit() {
        Remuneration_WagesAndSalaries_PaymentsContractorAndConsultant_Amount_JAUS_Prim.setSingleChangeListener(
                (ChangeListener<String>) (s, s1, s2) -> updateBusinessExpensesPrim()
        );

        SuperannuationContribution_EmployerContributions_Amount_JAUS_Prim.setSingleChangeListener(
                (ChangeListener<String>) (s, s1, s2) -> updateBusinessExpensesPrim()
        );

        Expense_Operating_CostOfSales_Amount_JAUS_Prim.setSingleChangeListener(
                (ChangeListener<String>) (s, s1, s2) -> updateBusinessExpensesPrim()
        );

        Expense_Operating_BadDebts_Amount_JAUS_Prim.setSingleChangeListener(
                (ChangeListener<String>) (s, s1, s2) -> updateBusinessExpensesPrim()
        );

        Expense_Operating_LeaseTotal_Amount_JAUS_Prim.setSingleChangeListener(
                (ChangeListener<String>) (s, s1, s2) -> updateBusinessExpensesPrim()
        );

        Expense_Operating_Rent_Amount_JAUS_Prim.setSingleChangeListener(
                (ChangeListener<String>) (s, s1, s2) -> updateBusinessExpensesPrim()
        );

        Expense_Operating_Interest_Amount_JAUS_Prim.setSingleChangeListener(
                (ChangeListener<String>) (s, s1, s2) -> updateBusinessExpensesPrim()
        );

        Expense_Royalties_Amount_JAUS_Prim.setSingleChangeListener(
                (ChangeListener<String>) (s, s1, s2) -> updateBusinessExpensesPrim()
        );

        Expense_DepreciationandAmortisation_Amount_JAUS_Prim.setSingleChangeListener(
                (ChangeListener<String>) (s, s1, s2) -> updateBusinessExpensesPrim()
        );

        Expense_Operating_MotorVehicle_Amount_JAUS_Prim.setSingleChangeListener(
                (ChangeListener<String>) (s, s1, s2) -> updateBusinessExpensesPrim()
        );

        Expense_Operating_RepairsAndMaintenance_Amount_JAUS_Prim.setSingleChangeListener(
                (ChangeListener<String>) (s, s1, s2) -> updateBusinessExpensesPrim()
        );

        Expense_DeductibleOtherTotal_Amount_JAUS_Prim.setSingleChangeListener(
                (ChangeListener<String>) (s, s1, s2) -> updateBusinessExpensesPrim()
        );
    }

    /**
     * For example, wages 4000, superannuation 400 and rent 1200, with the rest empty, give 5600.
     */
    public void updateBusinessExpensesPrim() {
        Double total = null;

        total = addDouble(total, Remuneration_WagesAndSalaries_PaymentsContractorAndConsultant_Amount_JAUS_Prim);
        total = addDouble(total, SuperannuationContribution_EmployerContributions_Amount_JAUS_Prim);
        total = addDouble(total, Expense_Operating_CostOfSales_Amount_JAUS_Prim);
        total = addDouble(total, Expense_Operating_BadDebts_Amount_JAUS_Prim);
        total = addDouble(total, Expense_Operating_LeaseTotal_Amount_JAUS_Prim);
        total = addDouble(total, Expense_Operating_Rent_Amount_JAUS_Prim);
        total = addDouble(total, Expense_Operating_Interest_Amount_JAUS_Prim);
        total = addDouble(total, Expense_Royalties_Amount_JAUS_Prim);
        total = addDouble(total, Expense_DepreciationandAmortisation_Amount_JAUS_Prim);
        total = addDouble(total, Expense_Operating_MotorVehicle_Amount_JAUS_Prim);
        total = addDouble(total, Expense_Operating_RepairsAndMaintenance_Amount_JAUS_Prim);
        total = addDouble(total, Expense_DeductibleOtherTotal_Amount_JAUS_Prim);


        if (total == null ) {
            TotalBusinessExpenses_Prim.setZalrotroElementValue(null);
        } else {
            TotalBusinessExpenses_Prim.setZalrotroElementValue(""+ total.intValue() );
        }


        // These calls rewrite all twelve combined total boxes from both the Prim and
        // NonPrim columns, so a change on either side keeps each combined total current.
        // updateBusinessExpensesNonPrim repeats the same list for the same reason.
        try {
            updatePTR0007FieldSum("Remuneration.WagesAndSalaries.PaymentsContractorAndConsultant.Amount.JAUS", Remuneration_WagesAndSalaries_PaymentsContractorAndConsultant_Amount_JAUS_Prim, Remuneration_WagesAndSalaries_PaymentsContractorAndConsultant_Amount_JAUS_NonPrim);
            updatePTR0007FieldSum("SuperannuationContribution.EmployerContributions.Amount.JAUS", SuperannuationContribution_EmployerContributions_Amount_JAUS_Prim, SuperannuationContribution_EmployerContributions_Amount_JAUS_NonPrim);
            updatePTR0007FieldSum("Expense.Operating.CostOfSales.Amount.JAUS", Expense_Operating_CostOfSales_Amount_JAUS_Prim, Expense_Operating_CostOfSales_Amount_JAUS_NonPrim);
            updatePTR0007FieldSum("Expense.Operating.BadDebts.Amount.JAUS", Expense_Operating_BadDebts_Amount_JAUS_Prim, Expense_Operating_BadDebts_Amount_JAUS_NonPrim);
            updatePTR0007FieldSum("Expense.Operating.LeaseTotal.Amount.JAUS", Expense_Operating_LeaseTotal_Amount_JAUS_Prim, Expense_Operating_LeaseTotal_Amount_JAUS_NonPrim);
            updatePTR0007FieldSum("Expense.Operating.Rent.Amount.JAUS", Expense_Operating_Rent_Amount_JAUS_Prim, Expense_Operating_Rent_Amount_JAUS_NonPrim);
            updatePTR0007FieldSum("Expense.Operating.Interest.Amount.JAUS", Expense_Operating_Interest_Amount_JAUS_Prim, Expense_Operating_Interest_Amount_JAUS_NonPrim);
            updatePTR0007FieldSum("Expense.Royalties.Amount.JAUS", Expense_Royalties_Amount_JAUS_Prim, Expense_Royalties_Amount_JAUS_NonPrim);
            updatePTR0007FieldSum("Expense.DepreciationandAmortisation.Amount.JAUS", Expense_DepreciationandAmortisation_Amount_JAUS_Prim, Expense_DepreciationandAmortisation_Amount_JAUS_NonPrim);
            updatePTR0007FieldSum("Expense.Operating.MotorVehicle.Amount.JAUS", Expense_Operating_MotorVehicle_Amount_JAUS_Prim, Expense_Operating_MotorVehicle_Amount_JAUS_NonPrim);
            updatePTR0007FieldSum("Expense.Operating.RepairsAndMaintenance.Amount.JAUS", Expense_Operating_RepairsAndMaintenance_Amount_JAUS_Prim, Expense_Operating_RepairsAndMaintenance_Amount_JAUS_NonPrim);
            updatePTR0007FieldSum("Expense.DeductibleOtherTotal.Amount.JAUS", Expense_DeductibleOtherTotal_Amount_JAUS_Prim, Expense_DeductibleOtherTotal_Amount_JAUS_NonPrim);

        } catch ( Exception e ) {
            // An exception from any call skips the remaining combined fields for this update,
            // while TotalBusinessExpenses_Prim has already been written above.
            e.printStackTrace();
            errorDisplay.displayError(e.getMessage());
        }
    }

    public void updateBusinessExpensesNonPrimInit() {
        Expense_ForeignResidentWithholding_Amount_JAUS.setSingleChangeListener(
                (ChangeListener<String>) (s, s1, s2) -> updateBusinessExpensesNonPrim()
        );

        Remuneration_WagesAndSalaries_PaymentsContractorAndConsultant_Amount_JAUS_NonPrim.setSingleChangeListener(
                (ChangeListener<String>) (s, s1, s2) -> updateBusinessExpensesNonPrim()
        );

        SuperannuationContribution_EmployerContributions_Amount_JAUS_NonPrim.setSingleChangeListener(
                (ChangeListener<String>) (s, s1, s2) -> updateBusinessExpensesNonPrim()
        );

        Expense_Operating_CostOfSales_Amount_JAUS_NonPrim.setSingleChangeListener(
                (ChangeListener<String>) (s, s1, s2) -> updateBusinessExpensesNonPrim()
        );

        Expense_Operating_BadDebts_Amount_JAUS_NonPrim.setSingleChangeListener(
                (ChangeListener<String>) (s, s1, s2) -> updateBusinessExpensesNonPrim()
        );

        Expense_Operating_LeaseTotal_Amount_JAUS_NonPrim.setSingleChangeListener(
                (ChangeListener<String>) (s, s1, s2) -> updateBusinessExpensesNonPrim()
        );

        Expense_Operating_Rent_Amount_JAUS_NonPrim.setSingleChangeListener(
                (ChangeListener<String>) (s, s1, s2) -> updateBusinessExpensesNonPrim()
        );

        Expense_Operating_Interest_Amount_JAUS_NonPrim.setSingleChangeListener(
                (ChangeListener<String>) (s, s1, s2) -> updateBusinessExpensesNonPrim()
        );

        Expense_Royalties_Amount_JAUS_NonPrim.setSingleChangeListener(
                (ChangeListener<String>) (s, s1, s2) -> updateBusinessExpensesNonPrim()
        );

        Expense_DepreciationandAmortisation_Amount_JAUS_NonPrim.setSingleChangeListener(
                (ChangeListener<String>) (s, s1, s2) -> updateBusinessExpensesNonPrim()
        );

        Expense_Operating_MotorVehicle_Amount_JAUS_NonPrim.setSingleChangeListener(
                (ChangeListener<String>) (s, s1, s2) -> updateBusinessExpensesNonPrim()
        );

        Expense_Operating_RepairsAndMaintenance_Amount_JAUS_NonPrim.setSingleChangeListener(
                (ChangeListener<String>) (s, s1, s2) -> updateBusinessExpensesNonPrim()
        );

        Expense_DeductibleOtherTotal_Amount_JAUS_NonPrim.setSingleChangeListener(
                (ChangeListener<String>) (s, s1, s2) -> updateBusinessExpensesNonPrim()
        );
    }

    /**
     * ForeignResidentWithholding counts only towards the NonPrim expense total; it has no combined
     * model field below.
     */
    public void updateBusinessExpensesNonPrim() {
        // For example, foreign resident withholding 300 and wages 2000 give 2300. The withholding
        // has no Prim counterpart and no combined field.
        Double total = null;

        total = addDouble(total, Expense_ForeignResidentWithholding_Amount_JAUS);
        total = addDouble(total, Remuneration_WagesAndSalaries_PaymentsContractorAndConsultant_Amount_JAUS_NonPrim);
        total = addDouble(total, SuperannuationContribution_EmployerContributions_Amount_JAUS_NonPrim);
        total = addDouble(total, Expense_Operating_CostOfSales_Amount_JAUS_NonPrim);
        total = addDouble(total, Expense_Operating_BadDebts_Amount_JAUS_NonPrim);
        total = addDouble(total, Expense_Operating_LeaseTotal_Amount_JAUS_NonPrim);
        total = addDouble(total, Expense_Operating_Rent_Amount_JAUS_NonPrim);
        total = addDouble(total, Expense_Operating_Interest_Amount_JAUS_NonPrim);
        total = addDouble(total, Expense_Royalties_Amount_JAUS_NonPrim);
        total = addDouble(total, Expense_DepreciationandAmortisation_Amount_JAUS_NonPrim);
        total = addDouble(total, Expense_Operating_MotorVehicle_Amount_JAUS_NonPrim);
        total = addDouble(total, Expense_Operating_RepairsAndMaintenance_Amount_JAUS_NonPrim);
        total = addDouble(total, Expense_DeductibleOtherTotal_Amount_JAUS_NonPrim);


        if (total == null ) {
            TotalBusinessExpenses_NonPrim.setZalrotroElementValue(null);
        } else {
            TotalBusinessExpenses_NonPrim.setZalrotroElementValue(""+ total.intValue() );
        }


        // These calls rewrite the same twelve combined total boxes as updateBusinessExpensesPrim,
        // so a NonPrim change also refreshes the combined values.
        try {
            updatePTR0007FieldSum("Remuneration.WagesAndSalaries.PaymentsContractorAndConsultant.Amount.JAUS", Remuneration_WagesAndSalaries_PaymentsContractorAndConsultant_Amount_JAUS_Prim, Remuneration_WagesAndSalaries_PaymentsContractorAndConsultant_Amount_JAUS_NonPrim);
            updatePTR0007FieldSum("SuperannuationContribution.EmployerContributions.Amount.JAUS", SuperannuationContribution_EmployerContributions_Amount_JAUS_Prim, SuperannuationContribution_EmployerContributions_Amount_JAUS_NonPrim);
            updatePTR0007FieldSum("Expense.Operating.CostOfSales.Amount.JAUS", Expense_Operating_CostOfSales_Amount_JAUS_Prim, Expense_Operating_CostOfSales_Amount_JAUS_NonPrim);
            updatePTR0007FieldSum("Expense.Operating.BadDebts.Amount.JAUS", Expense_Operating_BadDebts_Amount_JAUS_Prim, Expense_Operating_BadDebts_Amount_JAUS_NonPrim);
            updatePTR0007FieldSum("Expense.Operating.LeaseTotal.Amount.JAUS", Expense_Operating_LeaseTotal_Amount_JAUS_Prim, Expense_Operating_LeaseTotal_Amount_JAUS_NonPrim);
            updatePTR0007FieldSum("Expense.Operating.Rent.Amount.JAUS", Expense_Operating_Rent_Amount_JAUS_Prim, Expense_Operating_Rent_Amount_JAUS_NonPrim);
            updatePTR0007FieldSum("Expense.Operating.Interest.Amount.JAUS", Expense_Operating_Interest_Amount_JAUS_Prim, Expense_Operating_Interest_Amount_JAUS_NonPrim);
            updatePTR0007FieldSum("Expense.Royalties.Amount.JAUS", Expense_Royalties_Amount_JAUS_Prim, Expense_Royalties_Amount_JAUS_NonPrim);
            updatePTR0007FieldSum("Expense.DepreciationandAmortisation.Amount.JAUS", Expense_DepreciationandAmortisation_Amount_JAUS_Prim, Expense_DepreciationandAmortisation_Amount_JAUS_NonPrim);
            updatePTR0007FieldSum("Expense.Operating.MotorVehicle.Amount.JAUS", Expense_Operating_MotorVehicle_Amount_JAUS_Prim, Expense_Operating_MotorVehicle_Amount_JAUS_NonPrim);
            updatePTR0007FieldSum("Expense.Operating.RepairsAndMaintenance.Amount.JAUS", Expense_Operating_RepairsAndMaintenance_Amount_JAUS_Prim, Expense_Operating_RepairsAndMaintenance_Amount_JAUS_NonPrim);
            updatePTR0007FieldSum("Expense.DeductibleOtherTotal.Amount.JAUS", Expense_DeductibleOtherTotal_Amount_JAUS_Prim, Expense_DeductibleOtherTotal_Amount_JAUS_NonPrim);

        } catch ( Exception e ) {
            // TotalBusinessExpenses_NonPrim is already set when a failure here stops the remaining
            // combined fields.
            e.printStackTrace();
            errorDisplay.displayError(e.getMessage());
        }
    }


    public void updateBusinessIncomePrimInit() {
        Remuneration_ABNNotQuotedPaymentGross_Amount_JAUS_Prim.setSingleChangeListener(
                (ChangeListener<String>) (s, s1, s2) -> updateBusinessIncomePrim()
        );

        GovernmentFunding_GovernmentIndustryPaymentsAssessable_Amount_JAUS_Prim.setSingleChangeListener(
                (ChangeListener<String>) (s, s1, s2) -> updateBusinessIncomePrim()
        );

        Income_Other_Amount_JAUS_Prim.setSingleChangeListener(
                (ChangeListener<String>) (s, s1, s2) -> updateBusinessIncomePrim()
        );
    }

    /**
     * For example, ABN-not-quoted payments 500, government payments 1000 and other income 8500
     * give 10000. Unlike the expense updates, no combined field is written here.
     */
    public void updateBusinessIncomePrim() {
        Double total = null;

        total = addDouble(total, Remuneration_ABNNotQuotedPaymentGross_Amount_JAUS_Prim);
        total = addDouble(total, GovernmentFunding_GovernmentIndustryPaymentsAssessable_Amount_JAUS_Prim);
        total = addDouble(total, Income_Other_Amount_JAUS_Prim);

        if (total == null ) {
            TotalBusinessIncome_Prim.setZalrotroElementValue(null);
        } else {
            TotalBusinessIncome_Prim.setZalrotroElementValue(""+ total.intValue() );
        }
    }





    public void updateBusinessIncomeNonPrimInit() {
        Remuneration_ABNNotQuotedPaymentGross_Amount_JAUS_NonPrim.setSingleChangeListener(
                (ChangeListener<String>) (s, s1, s2) -> updateBusinessIncomeNonPrim()
        );

        Remuneration_PaymentToForeignResidentGross_Amount_JAUS_NonPrim.setSingleChangeListener(
                (ChangeListener<String>) (s, s1, s2) -> updateBusinessIncomeNonPrim()
        );

        GovernmentFunding_GovernmentIndustryPaymentsAssessable_Amount_JAUS_NonPrim.setSingleChangeListener(
                (ChangeListener<String>) (s, s1, s2) -> updateBusinessIncomeNonPrim()
        );

        Income_Other_Amount_JAUS_NonPrim.setSingleChangeListener(
                (ChangeListener<String>) (s, s1, s2) -> updateBusinessIncomeNonPrim()
        );
    }

    /**
     * Payments to foreign residents appear only on the NonPrim side.
     */
    public void updateBusinessIncomeNonPrim() {
        // For example, ABN-not-quoted payments 1000, foreign resident payments 500, government
        // payments 0 and other income 3000 give 4500.
        Double total = null;

        total = addDouble(total, Remuneration_ABNNotQuotedPaymentGross_Amount_JAUS_NonPrim);
        total = addDouble(total, Remuneration_PaymentToForeignResidentGross_Amount_JAUS_NonPrim);
        total = addDouble(total, GovernmentFunding_GovernmentIndustryPaymentsAssessable_Amount_JAUS_NonPrim);
        total = addDouble(total, Income_Other_Amount_JAUS_NonPrim);

        if (total == null ) {
            TotalBusinessIncome_NonPrim.setZalrotroElementValue(null);
        } else {
            TotalBusinessIncome_NonPrim.setZalrotroElementValue(""+ total.intValue() );
        }
    }





    /**
     * TotalBusinessIncome_Prim and TotalBusinessExpenses_Prim are computed by their own update
     * methods and feed this net figure.
     */
    public void updateNetBusinessIncomePrimInit() {
        TotalBusinessIncome_Prim.setSingleChangeListener(
                (ChangeListener<String>) (s, s1, s2) -> updateNetBusinessIncomePrim()
        );

        TotalBusinessExpenses_Prim.setSingleChangeListener(
                (ChangeListener<String>) (s, s1, s2) -> updateNetBusinessIncomePrim()
        );

        Income_ReconciliationAdjustmentTotal_Amount_JAUS_Prim.setSingleChangeListener(
                (ChangeListener<String>) (s, s1, s2) -> updateNetBusinessIncomePrim()
        );

        Expense_ReconciliationAdjustmentTotal_Amount_JAUS_Prim.setSingleChangeListener(
                (ChangeListener<String>) (s, s1, s2) -> updateNetBusinessIncomePrim()
        );
    }

    public void updateNetBusinessIncomePrim() {
        Double total = null;

        total = addDouble(total, TotalBusinessIncome_Prim);

        // With income empty and expenses 4000, subtractDouble gives -4000, so the net shows a loss
        // even though no income was entered.
        total = subtractDouble(total, TotalBusinessExpenses_Prim);

        total = addDouble(total, Income_ReconciliationAdjustmentTotal_Amount_JAUS_Prim);

        // The expense adjustment is added, not subtracted, so its entered sign sets the direction.
        // For example, income 10000, expenses 4000, income adjustment 200 and expense adjustment
        // -150 give 6050.
        total = addDouble(total, Expense_ReconciliationAdjustmentTotal_Amount_JAUS_Prim);

        if (total == null ) {
            Income_Net_Amount_JAUS_Prim.setZalrotroElementValue(null);
        } else {
            Income_Net_Amount_JAUS_Prim.setZalrotroElementValue(""+ total.intValue() );
        }


        // Both combined reconciliation fields are rewritten here and in
        // updateNetBusinessIncomeNonPrim, so either side's change refreshes them.
        try {
            updatePTR0007FieldSum("Income.ReconciliationAdjustmentTotal.Amount.JAUS", Income_ReconciliationAdjustmentTotal_Amount_JAUS_Prim, Income_ReconciliationAdjustmentTotal_Amount_JAUS_NonPrim);
            updatePTR0007FieldSum("Expense.ReconciliationAdjustmentTotal.Amount.JAUS", Expense_ReconciliationAdjustmentTotal_Amount_JAUS_Prim, Expense_ReconciliationAdjustmentTotal_Amount_JAUS_NonPrim);

        } catch ( Exception e ) {
            // Income_Net_Amount_JAUS_Prim has already been written when a failure here skips the
            // combined adjustment sums.
            e.printStackTrace();
            errorDisplay.displayError(e.getMessage());
        }
    }




    public void updateNetBusinessIncomeNonPrimInit() {
        TotalBusinessIncome_NonPrim.setSingleChangeListener(
                (ChangeListener<String>) (s, s1, s2) -> updateNetBusinessIncomeNonPrim()
        );

        TotalBusinessExpenses_NonPrim.setSingleChangeListener(
                (ChangeListener<String>) (s, s1, s2) -> updateNetBusinessIncomeNonPrim()
        );

        Income_ReconciliationAdjustmentTotal_Amount_JAUS_NonPrim.setSingleChangeListener(
                (ChangeListener<String>) (s, s1, s2) -> updateNetBusinessIncomeNonPrim()
        );

        Expense_ReconciliationAdjustmentTotal_Amount_JAUS_NonPrim.setSingleChangeListener(
                (ChangeListener<String>) (s, s1, s2) -> updateNetBusinessIncomeNonPrim()
        );
    }

    /**
     * This has the same shape as updateNetBusinessIncomePrim, including adding the expense
     * adjustment, but uses the NonPrim fields.
     */
    public void updateNetBusinessIncomeNonPrim() {
        Double total = null;

        total = addDouble(total, TotalBusinessIncome_NonPrim);

        total = subtractDouble(total, TotalBusinessExpenses_NonPrim);

        total = addDouble(total, Income_ReconciliationAdjustmentTotal_Amount_JAUS_NonPrim);

        // As on the Prim side, the expense adjustment is added, so income 5000, expenses 2000 and
        // an expense adjustment of 300 give 3300.
        total = addDouble(total, Expense_ReconciliationAdjustmentTotal_Amount_JAUS_NonPrim);

        if (total == null ) {
            Income_Net_Amount_JAUS_NonPrim.setZalrotroElementValue(null);
        } else {
            Income_Net_Amount_JAUS_NonPrim.setZalrotroElementValue(""+ total.intValue() );
        }


        // Both combined reconciliation fields are rewritten here and in
        // updateNetBusinessIncomePrim, so either side's change refreshes them.
        try {
            updatePTR0007FieldSum("Income.ReconciliationAdjustmentTotal.Amount.JAUS", Income_ReconciliationAdjustmentTotal_Amount_JAUS_Prim, Income_ReconciliationAdjustmentTotal_Amount_JAUS_NonPrim);
            updatePTR0007FieldSum("Expense.ReconciliationAdjustmentTotal.Amount.JAUS", Expense_ReconciliationAdjustmentTotal_Amount_JAUS_Prim, Expense_ReconciliationAdjustmentTotal_Amount_JAUS_NonPrim);

        } catch ( Exception e ) {
            e.printStackTrace();
            errorDisplay.displayError(e.getMessage());
        }
    }




    /**
     * Only the year is shown, in Report_TargetFinancial_Year; the other values are stored on the
     * controller.
     */
    public void setTaxReturnDetails(String type, String status, String year, LocalDate startDate, LocalDate endDate) {
        // The five values are only stored here; nothing recomputes totals or touches the model.
        this.type = type;
        this.status = status;
        this.year = year;
        this.startDate = startDate;
        this.endDate = endDate;

        // year is passed through as given, so a null year clears the displayed value.
        Report_TargetFinancial_Year.setZalrotroElementValue(year);
    }
}
