/*
 * Runs the JavaFX form for one individual tax return: it loads an IITR0005 model into the form's
 * boxes and repeating row panes, recomputes derived totals as inputs change, and writes the form
 * back into the model as an XBRL document. initialize creates the XML builder and attaches change
 * listeners to input boxes and to derived boxes, so a change flows down chains such as total
 * income, income less deductions, taxable income and adjusted taxable income. Every update or
 * calculate method sums boxes with null-tolerant helpers, truncates to a whole number and writes
 * one or more derived boxes. setModel needs dBuilder and the row panes from initialize,
 * buildZalrotroXBRL needs a model set first, and setTaxReturnDetails supplies the period dates
 * used when a death date falls inside the period.
 */
package au.com.zalrotro.tr2018;
import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.trn.IITR0005;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroBranchController;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroFlowPane;
import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;
import au.com.zalrotro.widget.ZalrotroLabelCheckbox;
import au.com.zalrotro.widget.ZalrotroLabelCountryLabel;
import au.com.zalrotro.widget.ZalrotroLabelDate;
import au.com.zalrotro.widget.ZalrotroLabelLabel;
import au.com.zalrotro.widget.ZalrotroLabelText;
import au.com.zalrotro.widget.ZalrotroLabelZeroDecimalNumber;
import au.com.zalrotro.widget.ZalrotroLabelZeroDecimalPositiveNumber;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.VBox;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import au.com.zalrotro.trn.AgentDetails;
import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.trn.ProfileElectronicContact;
import au.com.zalrotro.trn.TFND0004AddressDetailsBusiness;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.time.temporal.ChronoUnit;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;

/**
 * The load, save and clear of the form's own boxes come from ZalrotroBranchController
 * (loadZalrotroXBRL, buildZalrotroXBRL, clearZalrotroXBRL); this class adds the repeating rows,
 * the model copy and the calculations around them.
 */
public class TaxReturnIITR0005Controller extends ZalrotroBranchController {

	// generic elements
	protected DocumentBuilder dBuilder;
	/**
	 * Model the form is loaded from and saved into. setModel replaces it and never leaves it null,
	 * but it is null until setModel is first called, and getModel returns it as is.
	 */
	private IITR0005 iitr0005;

	// core elements
	@FXML
	protected ZalrotroFlowPane othernonsup;
	/**
	 * Holds the OtherIncome, SuperContribution and OtherDeduction rows;
	 * updateTotalSupplementIncome, updateSupplementDeductions, updateAdjustedTI,
	 * calculateEstimatedIncome and the two loss calculations read rows only from this pane, so a
	 * row of those kinds elsewhere would not count.
	 */
	@FXML
	protected ZalrotroFlowPane supnonbus;
	/**
	 * Holds the NonCommercialLosses rows added by addLossActivity; none of the totals in this
	 * class scan this pane.
	 */
	@FXML
	protected ZalrotroFlowPane supbusinc;
	
	// error display
	protected ErrorDisplay errorDisplay;
	
	// declaration elements
	@FXML
	protected ZalrotroLabelCheckbox Declaration_StatementAccepted_Indicator_INT;
	/**
	 * Written only by the listener set up in initialize, with today's date each time the
	 * acceptance indicator gets a non-empty value.
	 */
	@FXML
	protected ZalrotroLabelDate Declaration_Signature_Date_INT;
	/**
	 * Shows the year string passed to setTaxReturnDetails.
	 */
	@FXML
	protected ZalrotroLabelLabel Report_TargetFinancial_Year;

	/**
	 * type, status and year are set together by setTaxReturnDetails and stay null until it is
	 * called.
	 */
	protected String type;
	protected String status;
	protected String year;
	
	/**
	 * Bounds of the return period used by updateAdjustedTI to scale the total up when a death date
	 * falls inside them; while either is null no scaling happens.
	 */
	protected LocalDate startDate;
	protected LocalDate endDate;

	// titled panes
	@FXML
	protected TitledPane farmtp;
	/**
	 * These sections are all collapsed by setModel after a load, before expandTitlePanes runs.
	 */
	@FXML
	protected TitledPane bonusestp;
	@FXML
	protected TitledPane foresttp;
	@FXML
	protected TitledPane otherinctp;
	@FXML
	protected TitledPane otherdedtp;
	@FXML
	protected TitledPane taxofftp;
	@FXML
	protected TitledPane taxoffconttp;
	@FXML
	protected TitledPane adjtp;
	@FXML
	protected TitledPane addinftp;
	@FXML
	protected TitledPane famtp;

	// business elements
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber Assets_ClosingStock_Amount_INSTANT_PP;
	/**
	 * Derived cost of sales for primary production, written by updateBusinessPPCOGS as opening
	 * stock plus purchases minus closing stock; its listener feeds updateBusinessPPExpense, so a
	 * change in stock values reaches the expense total through it.
	 */
	@FXML
	protected ZalrotroLabelZeroDecimalNumber CostOfSalesPP;
	/**
	 * The NPP stock and purchase boxes mirror the PP ones: updateBusinessNPPCOGS sums them into
	 * CostOfSalesNPP, and both COGS methods add each PP and NPP pair into the combined boxes named
	 * after them.
	 */
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber Assets_OpeningStock_Amount_INSTANT_NPP;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber Expense_Purchases_AndOtherCosts_Amount_NPP;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber Assets_ClosingStock_Amount_INSTANT_NPP;
	/**
	 * Derived by updateBusinessNPPCOGS; its listener runs updateBusinessNPPExpense.
	 */
	@FXML
	protected ZalrotroLabelZeroDecimalNumber CostOfSalesNPP;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber Expense_Operating_EmploymentCostsTotal_Amount_PP;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber SuperannuationContribution_EmployerContributions_Amount_PP;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber Expense_Operating_BadDebts_Amount_PP;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber Expense_Operating_Lease_Amount_PP;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber Expense_Operating_Rent_Amount_PP;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber Expense_Operating_InterestAustralia_Amount_PP;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber Expense_Operating_InterestForeign_Amount_PP;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber Expense_DepreciationandAmortisation_Amount_PP;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber Expense_Operating_MotorVehicle_Amount_PP;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber Expense_Operating_RepairsAndMaintenance_Amount_PP;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber Expense_Operating_Other_Amount_PP;
	/**
	 * Derived total of the twelve PP expense inputs, written by updateBusinessPPExpense and
	 * subtracted in updateBusinessNetPPTY.
	 */
	@FXML
	protected ZalrotroLabelZeroDecimalNumber Expense_Operating_BusinessPrimaryProduction_Amount;
	/**
	 * Has no PP counterpart, so its combined box is written from this NPP value alone.
	 */
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber Expense_ForeignResidentWithholding_Amount_NPP;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber Expense_Operating_EmploymentCostsTotal_Amount_NPP;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber SuperannuationContribution_EmployerContributions_Amount_NPP;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber Expense_Operating_BadDebts_Amount_NPP;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber Expense_Operating_Lease_Amount_NPP;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber Expense_Operating_Rent_Amount_NPP;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber Expense_Operating_InterestAustralia_Amount_NPP;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber Expense_Operating_InterestForeign_Amount_NPP;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber Expense_DepreciationandAmortisation_Amount_NPP;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber Expense_Operating_MotorVehicle_Amount_NPP;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber Expense_Operating_RepairsAndMaintenance_Amount_NPP;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber Expense_Operating_Other_Amount_NPP;
	/**
	 * Derived total of the thirteen NPP expense inputs, written by updateBusinessNPPExpense and
	 * subtracted in updateBusinessNetNPPTY.
	 */
	@FXML
	protected ZalrotroLabelZeroDecimalNumber Expense_Operating_BusinessNonPrimaryProduction_Amount;
	/**
	 * Capital expenditure, project pool and landcare amounts are subtracted from business income
	 * in the net methods; each PP and NPP pair is also summed into a combined box.
	 */
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber Expense_CapitalExpenditureSpecifiedAllowableDeduction_Amount_PP;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber Expense_ProjectPoolAllowableDeduction_Amount_PP;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber Expense_LandcareOperationsAcceleratedDepreciation_Amount_PP;
	/**
	 * Signed reconciliation amount; besides being added in updateBusinessNetPPTY it is added
	 * directly in calculateEstimatedIncome and calculateLowIncomeSuperEligible, which is why its
	 * listener also runs those two.
	 */
	@FXML
	protected ZalrotroLabelZeroDecimalNumber Income_ReconciliationAdjustmentTotal_Amount_PP;
	@FXML
	protected ZalrotroLabelZeroDecimalNumber Expense_ReconciliationAdjustments_Amount_PP;
	/**
	 * Derived PP business net amount before prior-year losses; its listener runs
	 * updateBusinessNetPP.
	 */
	@FXML
	protected ZalrotroLabelZeroDecimalNumber Income_BusinessPrimaryProductionNet_Amount;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber Expense_CapitalExpenditureSpecifiedAllowableDeduction_Amount_NPP;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber Expense_ProjectPoolAllowableDeduction_Amount_NPP;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber Expense_LandcareOperationsAcceleratedDepreciation_Amount_NPP;
	@FXML
	protected ZalrotroLabelZeroDecimalNumber Income_ReconciliationAdjustmentTotal_Amount_NPP;
	@FXML
	protected ZalrotroLabelZeroDecimalNumber Expense_ReconciliationAdjustments_Amount_NPP;
	/**
	 * Derived NPP business net amount before prior-year losses; its listener runs
	 * updateBusinessNetNPP.
	 */
	@FXML
	protected ZalrotroLabelZeroDecimalNumber Income_BusinessNonPrimaryProductionNet_Amount;
	/**
	 * Prior-year deferred loss subtracted from the PP business net in updateBusinessNetPP.
	 */
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber Tax_Losses_BusinessDeferredNonCommercialLossPriorYearPrimaryProduction_Amount;
	/**
	 * Written by updateBusinessNetPP together with its _Restated copy; only the copy is watched by
	 * updateTotalSupplementIncome.
	 */
	@FXML
	protected ZalrotroLabelZeroDecimalNumber Income_PrimaryProductionNet_Amount;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber Tax_Losses_BusinessDeferredNonCommercialLossPriorYearNonPrimaryProduction_Amount;
	/**
	 * Written by updateBusinessNetNPP together with its _Restated copy, which feeds
	 * updateTotalSupplementIncome.
	 */
	@FXML
	protected ZalrotroLabelZeroDecimalNumber Income_NonPrimaryProductionNet_Amount;

	// fields the calculations read and write; their views name them by these ids
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber Expense_Purchases_AndOtherCosts_Amount_PP;
	/**
	 * Counts in two places: it is one of the deductions summed by updateDeductions and one of the
	 * amounts added in calculateInvestmentLoss.
	 */
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber IncomeTax_Deduction_Dividend_Amount;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber IncomeTax_Deduction_LowValuePoolFinancialInvestments_Amount;
	/**
	 * Together with the financial investments pool and d8 this is summed into d9; it is also added
	 * in calculateRentalLoss.
	 */
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber IncomeTax_Deduction_LowValuePoolRentalProperties_Amount;
	/**
	 * Subtracted from rent in updateNetRent.
	 */
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber IncomeTax_Deduction_RentalIncomeDeductionsOtherThanInterestAndCapitalWorks_Amount;
	/**
	 * Franking credits and both dividend boxes are added to total income and subtracted in
	 * calculateInvestmentLoss, so their listeners run both.
	 */
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber IncomeTax_FrankingCredits_Amount;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber Income_DividendsFranked_Amount;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber Income_DividendsUnfranked_Amount;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber Income_EmployeeShareScheme_DiscountAssessable_Amount;
	/**
	 * Written by updateNetPSI alongside its _Restated copy; the copy is what
	 * updateTotalSupplementIncome watches.
	 */
	@FXML
	protected ZalrotroLabelZeroDecimalNumber Income_PersonalServicesIncome_Net_Amount;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber Tax_Losses_DeferredNonCommercialPartnershipInvestmentShare_Amount;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber Tax_Losses_DeferredNonCommercialPartnershipOtherShare_Amount;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber Tax_Losses_DeferredNonCommercialPartnershipRentalShare_Amount;
	/**
	 * Derived by updateNonComShare from the investment, rental and other partnership shares above.
	 */
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber Tax_Losses_DeferredNonCommercialPartnershipShare_Amount;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber Tax_Losses_DeferredNonCommercialSoleTraderInvestment_Amount;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber Tax_Losses_DeferredNonCommercialSoleTraderOther_Amount;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber Tax_Losses_DeferredNonCommercialSoleTraderRental_Amount;
	/**
	 * Derived by updateNonComSole from the investment, rental and other sole trader amounts above.
	 */
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber Tax_Losses_DeferredNonCommercialSoleTrader_Amount;
	/**
	 * binpp1 to binpp5 are summed by updateBusinessNPPIncome into ei_NPPCalc before binpp6 is
	 * added.
	 */
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber binpp1;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber binpp2;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber binpp3;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber binpp4;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber binpp5;
	/**
	 * bipp1 to bipp4 are summed by updateBusinessPPIncome into ei_PPCalc before bipp5 is added.
	 */
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber bipp1;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber bipp2;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber bipp3;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber bipp4;
	/**
	 * The d boxes are deduction inputs summed by updateDeductions, except d8, which goes into d9
	 * through updateLowValuePool.
	 */
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber d1;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber d10;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber d12;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber d13;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber d14;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber d15;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber d2;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber d3;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber d4;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber d5;
	/**
	 * Third input of the low value pool sum written to d9.
	 */
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber d8;
	/**
	 * Derived by updateLowValuePool, and in turn one of the items summed by updateDeductions, so
	 * low value pool changes reach the deductions total through this box.
	 */
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber d9;
	/**
	 * psis1 and psis2 are subtracted from the psia amounts in updateNetPSI.
	 */
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber psis1;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber psis2;

	// repeating element containers
	@FXML
	protected ZalrotroFlowPane salaryorwagesflowpane;
	/**
	 * Placeholder node in salaryorwagesflowpane; addSalaryOrWage inserts each new row at this
	 * node's index, which places it just before the placeholder. It must be a child of that pane
	 * or the insert fails.
	 */
	@FXML
	protected VBox addSalaryOrWagePosition;
	/**
	 * etpvbox, elsvbox and slsvbox mark where addETP, addELS and addSLS insert their rows in
	 * salaryorwagesflowpane.
	 */
	@FXML
	protected VBox etpvbox;
	@FXML
	protected VBox elsvbox;
	@FXML
	protected VBox slsvbox;
	/**
	 * Insertion point for private health insurance rows in othernonsup.
	 */
	@FXML
	protected VBox phivbox;
	/**
	 * otherincomevbox, pscvbox and otherdeductionvbox are insertion points in supnonbus.
	 */
	@FXML
	protected VBox otherincomevbox;
	/**
	 * Holds CGT exemption combos and their delete buttons; setModel clears all its children.
	 */
	@FXML
	protected VBox cgtexemptionvbox;
	@FXML
	protected VBox pscvbox;
	@FXML
	protected VBox otherdeductionvbox;
	/**
	 * Insertion point for NonCommercialLosses rows in supbusinc.
	 */
	@FXML
	protected VBox lossactivityvbox;

	// income test elements
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber Income_FringeBenefitsReportable_Amount_ELIGIBLE;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber Income_FringeBenefitsReportable_Amount_INELIGIBLE;
	/**
	 * Feeds adjusted taxable income, estimated income, low income super eligibility and the two
	 * loss figures, so its listener runs all five.
	 */
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber SuperannuationContribution_EmployerReportable_Amount;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber Pension_TaxFree_Amount;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber InternationalDealings_ForeignIncomeTarget_Amount;
	/**
	 * Written by calculateInvestmentLoss and read by updateAdjustedTI, whose listener on this box
	 * picks up each new value.
	 */
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber Tax_Losses_FinancialInvestmentNet_Amount;
	/**
	 * Written by calculateRentalLoss and read by updateAdjustedTI.
	 */
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber Tax_Losses_RentalPropertyNet_Amount;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber ChildSupport_Payment_Amount;
	/**
	 * Written by updateAdjustedTI.
	 */
	@FXML
	protected ZalrotroLabelZeroDecimalNumber Income_TaxableAdjusted_Amount;
	/**
	 * Written by calculateEstimatedIncome, floored at zero.
	 */
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber Income_Estimated_Amount;
	/**
	 * Written by calculateLowIncomeSuperEligible, floored at zero.
	 */
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber Income_LowIncomeSuperannuationContributionEligible_Amount;
	/**
	 * When set and inside the return period, updateAdjustedTI scales its total up to a full
	 * period; its date listener recomputes on change.
	 */
	@FXML
	protected ZalrotroLabelDate PersonDemographicDetails_Death_Date;

	// spouse elements
	@FXML
	protected ZalrotroLabelBlankNoYesCombo PersonDemographicDetails_Deceased_Indicator_SPOUSE;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber Income_Taxable_Amount_SPOUSE;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber IncomeTax_TrustIncomeNotIncludedInTaxableIncome_Amount_SPOUSE;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber IncomeTax_FamilyTrustDistributionWhereTaxPaid_Amount_SPOUSE;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber Income_FringeBenefitsReportable_Amount_SPOUSEELIGIBLE;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber Income_FringeBenefitsReportable_Amount_SPOUSEINELIGIBLE;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber Pension_Total_Amount_SPOUSE;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber Pension_SpouseExempt_Amount_SPOUSE;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber SuperannuationContribution_EmployerReportable_Amount_SPOUSE;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber Pension_TaxFree_Amount_SPOUSE;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber InternationalDealings_ForeignIncomeTarget_Amount_SPOUSE;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber Tax_Losses_InvestmentNet_Amount_SPOUSE;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber ChildSupport_Payment_Amount_SPOUSE;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber SuperannuationPayment_BenefitLumpSumZeroTaxRate_Amount_SPOUSE;
	/**
	 * Enabled for manual entry when the spouse is marked deceased and disabled otherwise, with
	 * updateSpouseAdjustedTI filling it.
	 */
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber Income_TaxableAdjusted_Amount_SPOUSE;
	

	/**
	 * The error display is used by every method here that catches an exception, so it must not be
	 * null.
	 */
	public TaxReturnIITR0005Controller(ErrorDisplay errorDisplay) {
		this.errorDisplay = errorDisplay;
	}

	@Override
	public void initialize() {
		// The base class initialization runs before anything here touches the injected fields.
		super.initialize();

		// If the builder cannot be created, the error is shown and initialization continues with
		// dBuilder still null. buildZalrotroXBRL and setModel both rely on it.
		try {
			// create a doc builder factory and make it namespace aware
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			// A factory is not namespace aware by default, and the flag must be set before
			// newDocumentBuilder since a builder takes the factory settings at the time it is
			// made.
			dbFactory.setNamespaceAware(true);

			// init the builder
			dBuilder = dbFactory.newDocumentBuilder();
		} catch (Exception e) {
			// The stack trace goes to standard error and the message to the error display, then
			// initialization goes on.
			e.printStackTrace();
			errorDisplay.displayError(e.getMessage());
		}
		
		// calculate values on initialization
		updateTotalIncomeOrLossInit();
		updateTotalTaxWithheldInit();
		updateDeductionsInit();
		updateTotalIncomeLessDeductionsInit();
		updateTaxableIncomeInit();
		updateTaxOffsetsInit();

		// Partnership, trust, franked and international listeners; several of these boxes also
		// feed calculateEstimatedIncome or the loss calculations from the same lambda.
		updateNetPrimaryProductionInit();
		updatePartNonPrimaryProductionInit();
		updateTrustNonPrimaryProductionInit();
		updateFrankedNonPrimaryProductionInit();
		updateNetNonPrimaryProductionAmountInit();
		updateInternationalNetInit();

		// Supplement section listeners; their derived _Restated boxes are what the main-section
		// totals watch.
		updateNetRentInit();
		updateTotalSupplementIncomeInit();
		updateSupplementDeductionsInit();
		updateSupplementOffsetsInit();
		
		// Business section listeners, ordered from inputs to the net amounts, then adjusted
		// taxable income for the person and spouse.
		updateNetPSIInit();
		updateBusinessPPIncomeInit();
		updateBusinessNPPIncomeInit();
		updateBusinessPPCOGSInit();
		updateBusinessNPPCOGSInit();
		updateBusinessPPExpenseInit();
		updateBusinessNPPExpenseInit();
		updateBusinessNetPPTYInit();
		updateBusinessNetNPPTYInit();
		updateBusinessNetPPInit();
		updateBusinessNetNPPInit();
		updateAdjustedTIInit();
		updateSpouseAdjustedTIInit();
		
		// Attaches listeners only to the farm repayment and foreign income boxes; every other
		// input to the estimate calls calculateEstimatedIncome from its own listener.
		calculateEstimatedIncomeInit();
		
		// The non-commercial, low value pool and loss listeners come last;
		// calculateInvestmentLossInit also watches the return type combo, which changes how both
		// loss figures show an empty result.
		updateNonComShareInit();
		updateNonComSoleInit();
		updateLowValuePoolInit();
		calculateInvestmentLossInit();
		calculateRentalLossInit();
		updateOtherNonPrimaryProductionAmountInit();
		
		// set the declaration date only once the statement is accepted
		Declaration_StatementAccepted_Indicator_INT.setSingleChangeListener(new ChangeListener<String>() {

			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				// Any non-empty value, whatever it is, stamps today's date; null or empty leaves
				// the existing date untouched.
				if (newValue != null && !newValue.isEmpty()) {
					Declaration_Signature_Date_INT.setLocalDate(LocalDate.now());
				}
			}
		});
	}

	/**
	 * Stores the return's identity and period, then refreshes the values that depend on them.
	 */
	public void setTaxReturnDetails(String type, String status, String year, LocalDate startDate, LocalDate endDate) {
		this.type = type;
		this.status = status;
		this.year = year;
		
		this.startDate = startDate;
		this.endDate = endDate;
		
		// Adjusted taxable income is recomputed here because its death-date scaling reads
		// startDate and endDate, which were null or different before this call.
		updateAdjustedTI();
		
		Report_TargetFinancial_Year.setZalrotroElementValue(year);
	}

	/*** ACCESSORS ***/
	
	protected ZalrotroElement getModel() {
		// Returns null until setModel has been called.
		return iitr0005;
	}

	/**
	 * Saves the form into the model, then appends the model to resultDoc. setModel must have been
	 * called first, since the model is dereferenced.
	 */
	@Override
	public void buildZalrotroXBRL(Document resultDoc, Element resultElement) throws Exception {

		// A fresh document is built each time so the form's values are gathered without touching
		// resultDoc.
		Document doc = dBuilder.newDocument();

		// The null element tells the base class to build at the top level of the new document.
		super.buildZalrotroXBRL(doc, null);
		
		// we need to load the ZalrotroXBRL data into the correct model
		ZalrotroElement model = getModel();
		
		// The model is overwritten from the document just built, so what the form shows replaces
		// what the model held.
		model.loadDocumentElementOverwriteFull(doc, doc.getDocumentElement());
		
		// if we are at the top level then we want to add the model
		if (resultElement == null) {
			model.appendToElement(resultDoc);
		} else {
			model.appendToElement(resultDoc, resultElement);			
		}				
	}

	/**
	 * Replaces the model and rebuilds the whole form from it: clear the boxes, load the model's
	 * XBRL, remove old rows, add one row per repeated element and load each, then collapse the
	 * sections. Needs initialize to have run, since it uses dBuilder and the injected panes.
	 */
	public void setModel(IITR0005 iitr0005) throws Exception {
		this.iitr0005 = iitr0005;

		if (iitr0005 == null) {
			// A null argument still leaves a usable empty model for later saves.
			this.iitr0005 = new IITR0005();
		}

		// Clearing first means boxes absent from the new model do not keep values from the
		// previous one.
		clearZalrotroXBRL();

		// This tests the parameter, not the field, so for a null argument nothing is loaded and
		// the form stays cleared.
		if (iitr0005 != null) {
			Document doc = iitr0005.buildDocument();

			if (doc != null) {
				loadZalrotroXBRL(doc, doc.getDocumentElement());
			}
		}

		// Rows from the previous model are removed before new ones are added; otherwise they would
		// pile up and be counted twice in the totals that scan these panes.
		ArrayList<Node> remove;
		
		remove = new ArrayList<Node>();
		
		// Matching rows are gathered first and removed afterwards, because removing from a list
		// while a for-each loop walks it throws ConcurrentModificationException. Nodes of other
		// kinds, such as the placeholders, stay.
		for (Node n : salaryorwagesflowpane.getChildren()) {
			if (n instanceof TaxReturnIITR0005SalaryOrWages) {
				remove.add(n);
			}

			if (n instanceof TaxReturnIITR0005ETP) {
				remove.add(n);
			}

			if (n instanceof TaxReturnIITR0005SuperLumpSum) {
				remove.add(n);
			}

			if (n instanceof TaxReturnIITR0005EmployerLumpSum) {
				remove.add(n);
			}
		}

		// All four salary pane row kinds go in one removeAll.
		salaryorwagesflowpane.getChildren().removeAll(remove);

		remove = new ArrayList<Node>();
		
		// Only private health insurance rows are removed from this pane.
		for (Node n : othernonsup.getChildren()) {	
			if (n instanceof TaxReturnIITR0005PrivateHealthInsurance) {
				remove.add(n);
			}			
		}
		
		othernonsup.getChildren().removeAll(remove);
		
		remove = new ArrayList<Node>();

		// Other income, super contribution and other deduction rows share this pane and are
		// removed together.
		for (Node n : supnonbus.getChildren()) {
			if (n instanceof TaxReturnIITR0005OtherIncome) {
				remove.add(n);
			}

			if (n instanceof TaxReturnIITR0005SuperContribution) {
				remove.add(n);
			}

			if (n instanceof TaxReturnIITR0005OtherDeduction) {
				remove.add(n);
			}
		}

		supnonbus.getChildren().removeAll(remove);

		remove = new ArrayList<Node>();
		
		// Only non-commercial loss rows are removed here.
		for (Node n : supbusinc.getChildren()) {
			if (n instanceof TaxReturnIITR0005NonCommercialLosses) {
				remove.add(n);
			}
		}
		
		supbusinc.getChildren().removeAll(remove);

		// pre-emptive clear in case we don't have an IITR0005 already
		cgtexemptionvbox.getChildren().clear();

		// Again the parameter is tested, so with a null argument no rows are added.
		if (iitr0005 != null) {	
			List<ZalrotroElement> ges;
			
			// For each repeated element of a kind a new row is created, then loaded from a
			// document holding only that element. An empty set adds no rows.
			ges = iitr0005.getChildElementSet("SalaryOrWages");
			for (ZalrotroElement ge : ges) {
				TaxReturnIITR0005SalaryOrWages sw = addSalaryOrWage();
				
				// Each row gets a new document so the row's element becomes the document element
				// that loadZalrotroXBRL starts from; sharing one document would put several
				// elements at the root.
				Document doc = dBuilder.newDocument();
				ge.appendToElement(doc);
				sw.getZalrotroController().loadZalrotroXBRL(doc, doc.getDocumentElement());
			}
			
			// Employer lump sum rows are added before ETP rows, but both are inserted before their
			// own placeholders, so their places on screen do not depend on this order.
			ges = iitr0005.getChildElementSet("EmployerLumpSum");
			for (ZalrotroElement ge : ges) {
				TaxReturnIITR0005EmployerLumpSum sw = addELS();
				
				Document doc = dBuilder.newDocument();
				ge.appendToElement(doc);
				sw.getZalrotroController().loadZalrotroXBRL(doc, doc.getDocumentElement());
			}

			ges = iitr0005.getChildElementSet("ETP");
			for (ZalrotroElement ge : ges) {
				TaxReturnIITR0005ETP sw = addETP();
				
				Document doc = dBuilder.newDocument();
				ge.appendToElement(doc);
				sw.getZalrotroController().loadZalrotroXBRL(doc, doc.getDocumentElement());
			}
			
			ges = iitr0005.getChildElementSet("SuperLumpSum");
			for (ZalrotroElement ge : ges) {
				TaxReturnIITR0005SuperLumpSum sw = addSLS();
				
				Document doc = dBuilder.newDocument();
				ge.appendToElement(doc);
				sw.getZalrotroController().loadZalrotroXBRL(doc, doc.getDocumentElement());
			}
			
			ges = iitr0005.getChildElementSet("PrivateHealthInsurance");
			for (ZalrotroElement ge : ges) {
				TaxReturnIITR0005PrivateHealthInsurance sw = addPHI();
				
				Document doc = dBuilder.newDocument();
				ge.appendToElement(doc);
				sw.getZalrotroController().loadZalrotroXBRL(doc, doc.getDocumentElement());
			}

			ges = iitr0005.getChildElementSet("OtherIncome");
			for (ZalrotroElement ge : ges) {
				TaxReturnIITR0005OtherIncome sw = addOtherIncome();
				
				Document doc = dBuilder.newDocument();
				ge.appendToElement(doc);
				sw.getZalrotroController().loadZalrotroXBRL(doc, doc.getDocumentElement());
			}

			ges = iitr0005.getChildElementSet("SuperContribution");
			for (ZalrotroElement ge : ges) {
				TaxReturnIITR0005SuperContribution sw = addPSC();
				
				Document doc = dBuilder.newDocument();
				ge.appendToElement(doc);
				sw.getZalrotroController().loadZalrotroXBRL(doc, doc.getDocumentElement());
			}

			ges = iitr0005.getChildElementSet("OtherDeduction");
			for (ZalrotroElement ge : ges) {
				TaxReturnIITR0005OtherDeduction sw = addOtherDeduction();
				
				Document doc = dBuilder.newDocument();
				ge.appendToElement(doc);
				sw.getZalrotroController().loadZalrotroXBRL(doc, doc.getDocumentElement());
			}

			ges = iitr0005.getChildElementSet("NonCommercialLosses");
			for (ZalrotroElement ge : ges) {
				TaxReturnIITR0005NonCommercialLosses sw = addLossActivity();
				
				Document doc = dBuilder.newDocument();
				ge.appendToElement(doc);
				sw.getZalrotroController().loadZalrotroXBRL(doc, doc.getDocumentElement());
			}

			// CGT codes are single values, so each one only sets the value of a new combo rather
			// than loading a document.
			ges = iitr0005.getChildElementSet("CapitalGainsTax.ExemptionOrRolloverApplied.Code");
			for (ZalrotroElement ge : ges) {
				ZalrotroLabelCGTCodeComboAbstract sw = addZalrotroLabelCGTCodeCombo();
				
				sw.setZalrotroElementValue(ge.getZalrotroElementValue());
			}
		}
		
		// Collapsing every section first means none stays open from the previous model;
		// expandTitlePanes runs last so nothing here undoes what it does.
		farmtp.setExpanded(false);
		bonusestp.setExpanded(false);
		foresttp.setExpanded(false);
		otherinctp.setExpanded(false);
		otherdedtp.setExpanded(false);
		taxofftp.setExpanded(false);
		taxofftp.setExpanded(false);
		taxoffconttp.setExpanded(false);
		adjtp.setExpanded(false);
		addinftp.setExpanded(false);
		famtp.setExpanded(false);
		
		expandTitlePanes();
	}

	/*** UTILITIES ***/
	
	protected Double getDouble(ZalrotroLabelText glt) {
		Double result = glt.getDouble();
		if (result == null) {
			return 0.0d;
		}
		return result;
	}

	/**
	 * Adds a box to a running total, treating a null on either side as absent rather than zero, so
	 * the result is null only when both are null. For example null plus a box holding 250 gives
	 * 250, and 100 plus an empty box stays 100.
	 */
	protected Double addDouble(Double d, ZalrotroLabelText glt) {
		Double result = glt.getDouble();
		if (result == null) {
			return d;
		}
		
		if (d == null) {
			return result;
		}
		
		return d + result;
	}

	/**
	 * Sums two boxes with the same null rule: an empty first box returns the second box's value as
	 * is, which may itself be null.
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
		
		return glt1d + glt2d;
	}

	/**
	 * Pattern "#0.00" always gives at least one integer digit and exactly two decimals, so 5
	 * formats as "5.00" and 1234.5 as "1234.50". Used through formatTwoDp.
	 */
	protected NumberFormat format2dp=new DecimalFormat("#0.00");
	
	// Identifiers
	
    @FXML protected ZalrotroLabelLabel Identifiers_TaxAgentNumber_Identifier;
    /**
     * The identifier and address labels are display only and are filled by setBusinessDetails and
     * setProfileDetails.
     */
    @FXML protected ZalrotroLabelLabel Identifiers_AustralianBusinessNumber_Identifier_INT;
    @FXML protected ZalrotroLabelLabel Identifiers_TaxFileNumber_Identifier;
    @FXML protected ZalrotroLabelLabel Identifiers_AustralianBusinessNumber_Identifier;
    
    /**
     * Business name and business address, filled from the business master file.
     */
    @FXML protected ZalrotroLabelLabel OrganisationNameDetails_OrganisationalName_Text;
    @FXML protected ZalrotroLabelLabel BUS_AddressDetails_Line1_Text;
    @FXML protected ZalrotroLabelLabel BUS_AddressDetails_Line2_Text;
    @FXML protected ZalrotroLabelLabel BUS_AddressDetails_LocalityName_Text;
    @FXML protected ZalrotroLabelLabel BUS_AddressDetails_StateOrTerritory_Code;
    @FXML protected ZalrotroLabelLabel BUS_AddressDetails_Postcode_Text;

    /**
     * Postal address, including a country, filled from the business master file's postal address.
     */
    @FXML protected ZalrotroLabelLabel AddressDetails_Line1_Text;
    @FXML protected ZalrotroLabelLabel AddressDetails_Line2_Text;
    @FXML protected ZalrotroLabelLabel AddressDetails_LocalityName_Text;
    @FXML protected ZalrotroLabelLabel AddressDetails_StateOrTerritory_Code;
    @FXML protected ZalrotroLabelLabel AddressDetails_Postcode_Text;
    @FXML protected ZalrotroLabelCountryLabel AddressDetails_Country_Code;

    /**
     * Agent contact details, filled by setProfileDetails from the agent's electronic contact.
     */
    @FXML protected ZalrotroLabelLabel agentIntPersonUnstructuredName_FullName_Text;
    @FXML protected ZalrotroLabelLabel agentElectronicContact_Telephone_Area_Code;
    @FXML protected ZalrotroLabelLabel agentElectronicContact_Telephone_Minimal_Number;

    // Pay as you go tax withheld and matching income amounts
    
    @FXML protected ZalrotroLabelZeroDecimalPositiveNumber IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldAllowancesEarningsTipsDirectorsFees_Amount;
    /**
     * Each withholding box pairs with the income it was withheld from: the withholding boxes are
     * summed by updateTotalTaxWithheld and the income boxes by updateTotalIncomeOrLoss.
     */
    @FXML protected ZalrotroLabelZeroDecimalPositiveNumber Income_AllowancesEarningsTipsDirectorsFees_Amount;

    @FXML protected ZalrotroLabelZeroDecimalPositiveNumber IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldAustralianGovernmentAllowancesAndPayments_Amount;
    @FXML protected ZalrotroLabelZeroDecimalPositiveNumber Income_AustralianGovernmentAllowancesAndPayments_Amount;

    @FXML protected ZalrotroLabelZeroDecimalPositiveNumber IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldAustralianGovernmentPensionsAndAllowances_Amount;
    @FXML protected ZalrotroLabelZeroDecimalPositiveNumber Pension_Total_Amount;

    @FXML protected ZalrotroLabelZeroDecimalPositiveNumber IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldAustralianAnnuitiesAndSuperannuationIncomeStream_Amount;
    @FXML protected ZalrotroLabelZeroDecimalPositiveNumber Income_Superannuation_AnnuitiesAndSuperannuationTaxableComponentTaxedElement_Amount;
    @FXML protected ZalrotroLabelZeroDecimalPositiveNumber Income_Superannuation_AnnuitiesAndSuperannuationTaxableComponentUntaxedElement_Amount;
    @FXML protected ZalrotroLabelZeroDecimalPositiveNumber Income_Superannuation_AnnuitiesAndSuperannuationAssessableCappedBenefit_Amount;
    @FXML protected ZalrotroLabelZeroDecimalPositiveNumber Income_Superannuation_AnnuitiesAndSuperannuationLumpSumArrearsTaxableComponentTaxedElement_Amount;
    @FXML protected ZalrotroLabelZeroDecimalPositiveNumber Income_Superannuation_AnnuitiesAndSuperannuationLumpSumArrearsTaxableComponentUntaxedElement_Amount;
    
    @FXML protected ZalrotroLabelZeroDecimalPositiveNumber IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldPersonalServicesIncome_Amount;
    @FXML protected ZalrotroLabelZeroDecimalPositiveNumber Income_PersonalServicesIncome_Total_Amount;
    
    /**
     * Derived by updateTotalTaxWithheld.
     */
    @FXML protected ZalrotroLabelZeroDecimalPositiveNumber IncomeTax_PayAsYouGoWithholding_CreditTaxWithheld_Amount;
    
    @FXML protected ZalrotroLabelZeroDecimalPositiveNumber Income_Interest_Gross_Amount;
    
	/**
	 * Calculate Amount1 - Amount2 (allowing null as 0 but not returning null unless both null)
	 * 
	 * @param amount1 Amount 1
	 * @param amount2 Amount 2
	 * @return Difference
	 */
	protected Double subtractDouble(Double amount1, ZalrotroLabelText amount2) {
		
		// Example: with amount1 null and a box holding 300 the result is -300; with an empty box
		// amount1 is returned unchanged, even when it is null.
		Double val2=amount2.getDouble();
		
		if (val2==null)
			return amount1;
		
		if (amount1==null)
			return -val2;
		
		return amount1-val2;
	}
	
	/**
	 * Calculate Amount1 + Amount2 (allowing null as 0 but not returning null unless both null)
	 * 
	 * @param amount1 Amount 1
	 * @param amount2 Amount 2
	 * @return Sum
	 */
	
	protected Double addDouble(Double amount1, Double amount2) {
		
		// Example: null plus 40 gives 40, 15 plus 40 gives 55, and null plus null stays null.
		if (amount2==null)
			return amount1;
		
		if (amount1==null)
			return amount2;
		
		return amount1+amount2;
	}
	
	/**
	 * Calculate Amount1 - Amount2 (allowing null as 0 but not returning null unless both null)
	 * 
	 * @param amount1 Amount 1
	 * @param amount2 Amount 2
	 * @return Difference
	 */
	
	protected Double subtractDouble(Double amount1, Double amount2) {
		
		// Example: 100 minus null stays 100, and null minus 30 gives -30.
		if (amount2==null)
			return amount1;
		
		if (amount1==null)
			return -amount2;
		
		return amount1-amount2;
	}
	
	/**
	 * Set business details
	 * 
	 * @param businessMasterFile Business master file, or null to clear the fields
	 */
	
	public void setBusinessDetails(BusinessMasterFile businessMasterFile) {
		// A null file blanks every business and postal field, including the business identifiers.
		if (businessMasterFile==null) {
			Identifiers_AustralianBusinessNumber_Identifier.setText(null);
			Identifiers_TaxFileNumber_Identifier.setText(null);
		    
		    OrganisationNameDetails_OrganisationalName_Text.setText(null);
		    BUS_AddressDetails_Line1_Text.setText(null);
		    BUS_AddressDetails_Line2_Text.setText(null);
		    BUS_AddressDetails_LocalityName_Text.setText(null);
		    BUS_AddressDetails_StateOrTerritory_Code.setText(null);
		    BUS_AddressDetails_Postcode_Text.setText(null);
		    
		    AddressDetails_Line1_Text.setText(null);
			AddressDetails_Line2_Text.setText(null);
			AddressDetails_LocalityName_Text.setText(null);
			AddressDetails_StateOrTerritory_Code.setText(null);
			AddressDetails_Postcode_Text.setText(null);
			AddressDetails_Country_Code.setZalrotroElementValue(null);
			
		} else {
			// Identifiers and trading name are copied as given, including nulls.
			Identifiers_AustralianBusinessNumber_Identifier.setText(businessMasterFile.getBusinessABN());
			Identifiers_TaxFileNumber_Identifier.setText(businessMasterFile.getBusinessTFN());
		    
		    OrganisationNameDetails_OrganisationalName_Text.setText(businessMasterFile.getBusinessTradingName());
		    
		    // A missing business address blanks only the business address labels, leaving the rest
		    // as set above.
		    TFND0004AddressDetailsBusiness addr=businessMasterFile.getBusinessBusinessAddress();
		    
		    if (addr!=null) {
			    BUS_AddressDetails_Line1_Text.setText(addr.getLine1T());
			    BUS_AddressDetails_Line2_Text.setText(addr.getLine2T());
			    BUS_AddressDetails_LocalityName_Text.setText(addr.getLocalityNameT());
			    BUS_AddressDetails_StateOrTerritory_Code.setText(addr.getStateOrTerritoryC());
			    BUS_AddressDetails_Postcode_Text.setText(addr.getPostcodeT());
		    } else {
			    BUS_AddressDetails_Line1_Text.setText(null);
			    BUS_AddressDetails_Line2_Text.setText(null);
			    BUS_AddressDetails_LocalityName_Text.setText(null);
			    BUS_AddressDetails_StateOrTerritory_Code.setText(null);
			    BUS_AddressDetails_Postcode_Text.setText(null);
		    }
		    
		    // The same variable is reused for the postal address; a missing one blanks the postal
		    // labels and the country.
		    addr=businessMasterFile.getBusinessPostalAddress();
		    
		    if (addr!=null) {
			    AddressDetails_Line1_Text.setText(addr.getLine1T());
				AddressDetails_Line2_Text.setText(addr.getLine2T());
				AddressDetails_LocalityName_Text.setText(addr.getLocalityNameT());
				AddressDetails_StateOrTerritory_Code.setText(addr.getStateOrTerritoryC());
				AddressDetails_Postcode_Text.setText(addr.getPostcodeT());
				// The country label is filled through setZalrotroElementValue rather than setText.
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
	}
	
	/**
	 * Set profile details
	 * 
	 * @param profileXBRL Profile holding the agent details
	 */

	public void setProfileDetails(Profile profileXBRL) {
		// When the profile or its agent details are missing, nothing here changes and the agent
		// fields keep their earlier values.
		AgentDetails agentDetails=null;
		
		if (profileXBRL!=null)
			agentDetails=profileXBRL.getAgentDetails();
		
		if (agentDetails!=null) {
			// Clearing the acceptance indicator leaves the signature date alone, since the
			// listener set in initialize reacts only to non-empty values.
			Declaration_StatementAccepted_Indicator_INT.setZalrotroElementValue(null);
			Identifiers_AustralianBusinessNumber_Identifier_INT.setText(agentDetails.getAgentABN());
			Identifiers_TaxAgentNumber_Identifier.setText(agentDetails.getAgentNumber());

			// Without an electronic contact the three agent contact labels are blanked.
			ProfileElectronicContact ec=agentDetails.getAgentElectronicContact();
			
			if (ec!=null) {
				agentIntPersonUnstructuredName_FullName_Text.setText(ec.getPersonUnstructuredNameFullNameT());
			    agentElectronicContact_Telephone_Area_Code.setText(ec.getTelephoneAreaC());
			    agentElectronicContact_Telephone_Minimal_Number.setText(ec.getTelephoneMinimalN());
			} else {
				agentIntPersonUnstructuredName_FullName_Text.setText(null);
			    agentElectronicContact_Telephone_Area_Code.setText(null);
			    agentElectronicContact_Telephone_Minimal_Number.setText(null);
			}
		}
	}
	
	/**
	 * Format decimal to two decimal places
	 * 
	 * @param val Value to format
	 * @return Formatted value, or null if the value is null
	 */
	
	protected String formatTwoDp(Double val) {
		// Null passes through as null rather than being formatted as zero.
		if (val==null)
			return null;
		return format2dp.format(val);
	}
	
	/**
	 * Initialise total tax withheld listeners
	 */
	
	public void updateTotalTaxWithheldInit() {
		// Any of the five withholding boxes changing recomputes the withheld total; row changes
		// reach the same method through the listeners set up in the add methods.
		IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldAllowancesEarningsTipsDirectorsFees_Amount.setSingleChangeListener((observable, oldValue, newValue) -> {
			updateTotalTaxWithheld();
		});
		
		IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldAustralianGovernmentAllowancesAndPayments_Amount.setSingleChangeListener((observable, oldValue, newValue) -> {
			updateTotalTaxWithheld();
		});
		
		IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldAustralianGovernmentPensionsAndAllowances_Amount.setSingleChangeListener((observable, oldValue, newValue) -> {
			updateTotalTaxWithheld();
		});
		
		IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldAustralianAnnuitiesAndSuperannuationIncomeStream_Amount.setSingleChangeListener((observable, oldValue, newValue) -> {
			updateTotalTaxWithheld();
		});
		
		IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldPersonalServicesIncome_Amount.setSingleChangeListener((observable, oldValue, newValue) -> {
			updateTotalTaxWithheld();
		});
		
	}
	
	/**
	 * Update total tax withheld
	 */
	
	public void updateTotalTaxWithheld() {
		// Sums the five withholding boxes and the tax of every SalaryOrWages, EmployerLumpSum, ETP
		// and SuperLumpSum row in salaryorwagesflowpane. Empty boxes and rows with no tax are
		// skipped, so the total stays null only when nothing at all is entered.
		Double total=null;
		
		total=addDouble(total, IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldAllowancesEarningsTipsDirectorsFees_Amount);
		total=addDouble(total, IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldAustralianGovernmentAllowancesAndPayments_Amount);
		total=addDouble(total, IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldAustralianGovernmentPensionsAndAllowances_Amount);
		total=addDouble(total, IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldAustralianAnnuitiesAndSuperannuationIncomeStream_Amount);
		total=addDouble(total, IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldPersonalServicesIncome_Amount);
		
		// A node matches at most one of these kinds; placeholders match none and are skipped.
		for (Node n: salaryorwagesflowpane.getChildren()) {
			if (n instanceof TaxReturnIITR0005SalaryOrWages) {
				total=addDouble(total, ((TaxReturnIITR0005SalaryOrWages)n).getTax());
			}
			if (n instanceof TaxReturnIITR0005EmployerLumpSum) {
				total=addDouble(total, ((TaxReturnIITR0005EmployerLumpSum)n).getTax());
			}
			if (n instanceof TaxReturnIITR0005ETP) {
				total=addDouble(total, ((TaxReturnIITR0005ETP)n).getTax());
			}
			if (n instanceof TaxReturnIITR0005SuperLumpSum) {
				total=addDouble(total, ((TaxReturnIITR0005SuperLumpSum)n).getTax());
			}
		}
		
		// A null total clears the box. Otherwise intValue truncates toward zero, so 1234.9 is
		// written as "1234".
		if (total==null) {
			IncomeTax_PayAsYouGoWithholding_CreditTaxWithheld_Amount.setZalrotroElementValue(null);
		} else {
			IncomeTax_PayAsYouGoWithholding_CreditTaxWithheld_Amount.setZalrotroElementValue(""+total.intValue());
		}
		
	}
	
	/**
	 * Initialise for update of total income or loss
	 */
	
	public void updateTotalIncomeOrLossInit() {
		// The salary box also feeds calculateLowIncomeSuperEligible, so its listener runs both.
		Income_AllowancesEarningsTipsDirectorsFees_Amount.setSingleChangeListener((observable, oldValue, newValue) -> {
			updateTotalIncomeOrLoss();
			calculateLowIncomeSuperEligible();
		});
		
		Income_AustralianGovernmentAllowancesAndPayments_Amount.setSingleChangeListener((observable, oldValue, newValue) -> {
			updateTotalIncomeOrLoss();
		});
		
		Pension_Total_Amount.setSingleChangeListener((observable, oldValue, newValue) -> {
			updateTotalIncomeOrLoss();
		});
		
		Income_Superannuation_AnnuitiesAndSuperannuationTaxableComponentTaxedElement_Amount.setSingleChangeListener((observable, oldValue, newValue) -> {
			updateTotalIncomeOrLoss();
		});
		
		Income_Superannuation_AnnuitiesAndSuperannuationTaxableComponentUntaxedElement_Amount.setSingleChangeListener((observable, oldValue, newValue) -> {
			updateTotalIncomeOrLoss();
		});
		
		Income_Superannuation_AnnuitiesAndSuperannuationAssessableCappedBenefit_Amount.setSingleChangeListener((observable, oldValue, newValue) -> {
			updateTotalIncomeOrLoss();
		});
		
		Income_Superannuation_AnnuitiesAndSuperannuationLumpSumArrearsTaxableComponentTaxedElement_Amount.setSingleChangeListener((observable, oldValue, newValue) -> {
			updateTotalIncomeOrLoss();
		});
		
		Income_Superannuation_AnnuitiesAndSuperannuationLumpSumArrearsTaxableComponentUntaxedElement_Amount.setSingleChangeListener((observable, oldValue, newValue) -> {
			updateTotalIncomeOrLoss();
		});
		
		Income_PersonalServicesIncome_Total_Amount.setSingleChangeListener((observable, oldValue, newValue) -> {
			updateTotalIncomeOrLoss();
		});
		
		Income_Interest_Gross_Amount.setSingleChangeListener((observable, oldValue, newValue) -> {
			updateTotalIncomeOrLoss();
		});
		
		// Dividends and franking credits count as income here and are subtracted in
		// calculateInvestmentLoss, so their listeners run both.
		Income_DividendsUnfranked_Amount.setSingleChangeListener((observable, oldValue, newValue) -> {
			updateTotalIncomeOrLoss();
			calculateInvestmentLoss();
		});
		
		Income_DividendsFranked_Amount.setSingleChangeListener((observable, oldValue, newValue) -> {
			updateTotalIncomeOrLoss();
			calculateInvestmentLoss();
		});
		
		IncomeTax_FrankingCredits_Amount.setSingleChangeListener((observable, oldValue, newValue) -> {
			updateTotalIncomeOrLoss();
			calculateInvestmentLoss();
		});
		
		Income_EmployeeShareScheme_DiscountAssessable_Amount.setSingleChangeListener((observable, oldValue, newValue) -> {
			updateTotalIncomeOrLoss();
		});
		
		// Watching the restated supplement total makes supplement changes reach net income.
		TotalSupplementIncomeOrLoss_Restated.setSingleChangeListener((observable, oldValue, newValue) -> {
			updateTotalIncomeOrLoss();
		});
	}
	
	/**
	 * Update total income or loss
	 */
	
	public void updateTotalIncomeOrLoss() {
		// Builds net income from the fourteen income boxes, the salary pane rows and the
		// supplement total, and along the way sets ei_TotalIncome for calculateEstimatedIncome.
		Double total=null;
		
		total=addDouble(total, Income_AllowancesEarningsTipsDirectorsFees_Amount);
		total=addDouble(total, Income_AustralianGovernmentAllowancesAndPayments_Amount);
		total=addDouble(total, Pension_Total_Amount);
		total=addDouble(total, Income_Superannuation_AnnuitiesAndSuperannuationTaxableComponentTaxedElement_Amount);
		total=addDouble(total, Income_Superannuation_AnnuitiesAndSuperannuationTaxableComponentUntaxedElement_Amount);
		total=addDouble(total, Income_Superannuation_AnnuitiesAndSuperannuationAssessableCappedBenefit_Amount);
		total=addDouble(total, Income_Superannuation_AnnuitiesAndSuperannuationLumpSumArrearsTaxableComponentTaxedElement_Amount);
		total=addDouble(total, Income_Superannuation_AnnuitiesAndSuperannuationLumpSumArrearsTaxableComponentUntaxedElement_Amount);
		total=addDouble(total, Income_PersonalServicesIncome_Total_Amount);
		total=addDouble(total, Income_Interest_Gross_Amount);
		total=addDouble(total, Income_DividendsUnfranked_Amount);
		total=addDouble(total, Income_DividendsFranked_Amount);
		total=addDouble(total, IncomeTax_FrankingCredits_Amount);
		total=addDouble(total, Income_EmployeeShareScheme_DiscountAssessable_Amount);
		
		// ei_TotalIncome starts as the same fourteen-box sum, before any row is counted.
		ei_TotalIncome=total;
		
		// Gross amounts of SalaryOrWages, ETP and SuperLumpSum rows are gathered separately and
		// added to both totals once the loop ends.
		Double swfpTotal=null;
		
		for (Node n: salaryorwagesflowpane.getChildren()) {
			if (n instanceof TaxReturnIITR0005SalaryOrWages) {
				swfpTotal=addDouble(swfpTotal, ((TaxReturnIITR0005SalaryOrWages)n).getGross());
			}
			if (n instanceof TaxReturnIITR0005ETP) {
				swfpTotal=addDouble(swfpTotal, ((TaxReturnIITR0005ETP)n).getGross());
			}
			if (n instanceof TaxReturnIITR0005SuperLumpSum) {
				swfpTotal=addDouble(swfpTotal, ((TaxReturnIITR0005SuperLumpSum)n).getGross());
			}
			// An EmployerLumpSum row adds getFivePercentGross to the return total but its full
			// getGross to ei_TotalIncome, so the two totals can differ. Example: boxes summing to
			// 50000, one such row with gross 20000 and five-percent gross 1000 give 51000 and
			// 70000.
			if (n instanceof TaxReturnIITR0005EmployerLumpSum) {
				total=addDouble(total, ((TaxReturnIITR0005EmployerLumpSum)n).getFivePercentGross());
				ei_TotalIncome=addDouble(ei_TotalIncome, ((TaxReturnIITR0005EmployerLumpSum)n).getGross());
			}
		}
		
		total=addDouble(total,swfpTotal);
		ei_TotalIncome=addDouble(ei_TotalIncome,swfpTotal);

		// Runs after ei_TotalIncome is complete and before the supplement total is added, so the
		// estimate never includes the supplement restated amount through this path.
		calculateEstimatedIncome();
		
		// The supplement total is the last item, added only to net income.
		total=addDouble(total, TotalSupplementIncomeOrLoss_Restated);
		
		// Null when every input and row is empty; otherwise the truncated whole number.
		if (total==null) {
			Income_Net_Amount.setZalrotroElementValue(null);
		} else {
			Income_Net_Amount.setZalrotroElementValue(""+total.intValue());
		}
	}
	
	/**
	 * Initialise low value pool listeners
	 */
	
	public void updateLowValuePoolInit() {
		// The two named pool boxes also feed the investment and rental loss figures respectively,
		// while d8 feeds only the pool total.
		IncomeTax_Deduction_LowValuePoolFinancialInvestments_Amount.setSingleChangeListener((observable, oldValue, newValue) -> {
			updateLowValuePool();
			calculateInvestmentLoss();
		});
		
		IncomeTax_Deduction_LowValuePoolRentalProperties_Amount.setSingleChangeListener((observable, oldValue, newValue) -> {
			updateLowValuePool();
			calculateRentalLoss();
		});
		
		d8.setSingleChangeListener((observable, oldValue, newValue) -> {
			updateLowValuePool();
		});
	}
	
	/**
	 * Update low value pool
	 */
	
	public void updateLowValuePool() {
		// d9 receives the sum of the two pools and d8; for example 300, null and 200 give "500".
		Double total=null;
		
		total=addDouble(total, IncomeTax_Deduction_LowValuePoolFinancialInvestments_Amount);
		total=addDouble(total, IncomeTax_Deduction_LowValuePoolRentalProperties_Amount);
		total=addDouble(total, d8);
		
		if (total==null) {
			d9.setZalrotroElementValue(null);
		} else {
			d9.setZalrotroElementValue(""+total.intValue());
		}
	}
	
	/**
	 * Initialise deductions listeners
	 */
	
	public void updateDeductionsInit() {
		// Each listed box recomputes total deductions; d9 is the derived low value pool total, so
		// pool changes arrive through it.
		d1.setSingleChangeListener((observable, oldValue, newValue) -> {
			updateDeductions();
		});
		d2.setSingleChangeListener((observable, oldValue, newValue) -> {
			updateDeductions();
		});
		d3.setSingleChangeListener((observable, oldValue, newValue) -> {
			updateDeductions();
		});
		d4.setSingleChangeListener((observable, oldValue, newValue) -> {
			updateDeductions();
		});
		d5.setSingleChangeListener((observable, oldValue, newValue) -> {
			updateDeductions();
		});
		d9.setSingleChangeListener((observable, oldValue, newValue) -> {
			updateDeductions();
		});
		d10.setSingleChangeListener((observable, oldValue, newValue) -> {
			updateDeductions();
		});
		IncomeTax_Deduction_Dividend_Amount.setSingleChangeListener((observable, oldValue, newValue) -> {
			updateDeductions();
			calculateInvestmentLoss();
		});
		d12.setSingleChangeListener((observable, oldValue, newValue) -> {
			updateDeductions();
		});
		d13.setSingleChangeListener((observable, oldValue, newValue) -> {
			updateDeductions();
		});
		d14.setSingleChangeListener((observable, oldValue, newValue) -> {
			updateDeductions();
		});
		d15.setSingleChangeListener((observable, oldValue, newValue) -> {
			updateDeductions();
		});
		
		// Supplement deductions arrive through their restated copy.
		TotalSupplementDeductions_Restated.setSingleChangeListener((observable, oldValue, newValue) -> {
			updateDeductions();
		});

		// An empty deductions total is seeded with "0" at startup, the only value this
		// initialization writes.
		String val=Expense_DeductionsTotal_Amount.getZalrotroElementValue();
		
		if (val==null || val.isEmpty()) {
			Expense_DeductionsTotal_Amount.setZalrotroElementValue("0");
		}
	}
	
	/**
	 * Update total deductions
	 */
	
	public void updateDeductions() {
		// Sums the deduction boxes and the supplement deductions total.
		Double total=null;
		
		total=addDouble(total, d1);
		total=addDouble(total, d2);
		total=addDouble(total, d3);
		total=addDouble(total, d4);
		total=addDouble(total, d5);
		total=addDouble(total, d9);
		total=addDouble(total, d10);
		total=addDouble(total, IncomeTax_Deduction_Dividend_Amount);
		total=addDouble(total, d12);
		total=addDouble(total, d13);
		total=addDouble(total, d14);
		total=addDouble(total, d15);
		total=addDouble(total, TotalSupplementDeductions_Restated);
		
		// Unlike the other totals, an empty result is written as "0" rather than cleared, so the
		// deductions total is never left blank after a recompute.
		if (total==null) {
			Expense_DeductionsTotal_Amount.setZalrotroElementValue("0");
		} else {
			Expense_DeductionsTotal_Amount.setZalrotroElementValue(""+total.intValue());
		}
	}

	/**
	 * Initialise listeners for income less deductions
	 */
	
	public void updateTotalIncomeLessDeductionsInit() {
		// Watches both net income and total deductions, each written by its own update method.
		Income_Net_Amount.setSingleChangeListener((observable, oldValue, newValue) -> {
			updateTotalIncomeLessDeductions();
		});

		Expense_DeductionsTotal_Amount.setSingleChangeListener((observable, oldValue, newValue) -> {
			updateTotalIncomeLessDeductions();
		});
	
	}

    /**
     * Net income minus total deductions. Example: 60000 and 5000 give "55000"; with deductions
     * greater than income the result is negative.
     */
    public void updateTotalIncomeLessDeductions() {
        Double total = null;
        total = addDouble(total, Income_Net_Amount);
        // subtractDouble keeps a null running total from hiding the deductions, turning it into
        // their negative.
        total = subtractDouble(total, Expense_DeductionsTotal_Amount);
        if (total == null) {
            TotalIncomeLessTotalDeductions.setZalrotroElementValue(null);
        } else {
            TotalIncomeLessTotalDeductions.setZalrotroElementValue("" + total.intValue());
        }
    }

    /**
     * Income_Net_Amount and TotalIncomeLessTotalDeductions are signed boxes because both results
     * can go below zero.
     */
    @FXML
    protected ZalrotroLabelZeroDecimalNumber Income_Net_Amount;
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveNumber Expense_DeductionsTotal_Amount;
    @FXML
    protected ZalrotroLabelZeroDecimalNumber TotalIncomeLessTotalDeductions;

    /**
     * Taxable income follows income less deductions and the two loss boxes.
     */
    public void updateTaxableIncomeInit() {
        TotalIncomeLessTotalDeductions.setSingleChangeListener((observable, oldValue, newValue) -> updateTaxableIncome());
        lossespp.setSingleChangeListener((observable, oldValue, newValue) -> updateTaxableIncome());
        lossesnpp.setSingleChangeListener((observable, oldValue, newValue) -> updateTaxableIncome());
    }

    /**
     * Taxable income is income less deductions minus both loss amounts, for example 55000 minus
     * 3000 minus nothing gives "52000", and may be negative.
     */
    public void updateTaxableIncome() {
        Double total = null;
        total = addDouble(total, TotalIncomeLessTotalDeductions);
        total = subtractDouble(total, lossespp);
        total = subtractDouble(total, lossesnpp);
        if (total == null) {
            Income_Taxable_Amount.setZalrotroElementValue(null);
        } else {
            Income_Taxable_Amount.setZalrotroElementValue("" + total.intValue());
        }
    }

    /**
     * lossespp and lossesnpp are subtracted in updateTaxableIncome.
     */
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveNumber lossespp;
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveNumber lossesnpp;
    /**
     * Watched by updateAdjustedTIInit, where only a positive value counts.
     */
    @FXML
    protected ZalrotroLabelZeroDecimalNumber Income_Taxable_Amount;

    /**
     * Offsets follow the superannuation income stream offset and the supplement offsets total.
     */
    public void updateTaxOffsetsInit() {
        TaxOffsetClaim_SuperannuationIncomeStream_Amount.setSingleChangeListener((observable, oldValue, newValue) -> updateTaxOffsets());
        TotalSupplementTaxOffsets_Restated.setSingleChangeListener((observable, oldValue, newValue) -> updateTaxOffsets());
    }

    /**
     * Sum of the superannuation income stream offset and the restated supplement offsets, for
     * example 500 and 1200 give "1700".
     */
    public void updateTaxOffsets() {
        Double total = null;
        total = addDouble(total, TaxOffsetClaim_SuperannuationIncomeStream_Amount);
        total = addDouble(total, TotalSupplementTaxOffsets_Restated);
        if (total == null) {
            TaxOffsetClaim_Total_Amount.setZalrotroElementValue(null);
        } else {
            TaxOffsetClaim_Total_Amount.setZalrotroElementValue("" + total.intValue());
        }
    }

    /**
     * The restated supplement offsets box is written by updateSupplementOffsets.
     */
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveNumber TaxOffsetClaim_SuperannuationIncomeStream_Amount;
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveNumber TotalSupplementTaxOffsets_Restated;
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveNumber TaxOffsetClaim_Total_Amount;

    /**
     * The partnership PP share also enters calculateEstimatedIncome, so its listener runs both.
     */
    public void updateNetPrimaryProductionInit() {
        Income_PartnershipPrimaryProductionShare_Amount.setSingleChangeListener((observable, oldValue, newValue) -> {
            calculateEstimatedIncome();
            updateNetPrimaryProduction();
        });
        Income_TrustPrimaryProductionNetShare_Amount.setSingleChangeListener((observable, oldValue, newValue) -> updateNetPrimaryProduction());
        pps1.setSingleChangeListener((observable, oldValue, newValue) -> updateNetPrimaryProduction());
        pps2.setSingleChangeListener((observable, oldValue, newValue) -> updateNetPrimaryProduction());
    }

    /**
     * Partnership and trust PP shares minus pps1 and pps2. Example: 8000 plus 2000 minus 1500
     * gives "8500"; the result can be negative.
     */
    public void updateNetPrimaryProduction() {
        Double total = null;
        total = addDouble(total, Income_PartnershipPrimaryProductionShare_Amount);
        total = addDouble(total, Income_TrustPrimaryProductionNetShare_Amount);
        total = subtractDouble(total, pps1);
        total = subtractDouble(total, pps2);
        if (total == null) {
            NetPrimaryProductionAmount.setZalrotroElementValue(null);
        } else {
            NetPrimaryProductionAmount.setZalrotroElementValue("" + total.intValue());
        }
    }

    /**
     * Both share boxes are signed, which is why the estimate tests their combined sign before
     * adding them.
     */
    @FXML
    protected ZalrotroLabelZeroDecimalNumber Income_PartnershipPrimaryProductionShare_Amount;
    @FXML
    protected ZalrotroLabelZeroDecimalNumber Income_TrustPrimaryProductionNetShare_Amount;
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveNumber pps1;
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveNumber pps2;
    @FXML
    protected ZalrotroLabelZeroDecimalNumber NetPrimaryProductionAmount;

    /**
     * The investment share also feeds investment loss and the rental share rental loss, so each
     * listener runs the matching loss calculation.
     */
    public void updatePartNonPrimaryProductionInit() {
        Income_PartnershipInvestmentLessForeignIncomeNonPrimaryProductionShare_Amount.setSingleChangeListener((observable, oldValue, newValue) -> {
            updatePartNonPrimaryProduction();
            calculateInvestmentLoss();
        });
        Income_PartnershipRentalNonPrimaryProductionShare_Amount.setSingleChangeListener((observable, oldValue, newValue) -> {
            updatePartNonPrimaryProduction();
            calculateRentalLoss();
        });
        nppa3.setSingleChangeListener((observable, oldValue, newValue) -> updatePartNonPrimaryProduction());
    }

    /**
     * Sum of the partnership investment share, the rental share and nppa3 into the partnership NPP
     * share box.
     */
    public void updatePartNonPrimaryProduction() {
        Double total = null;
        total = addDouble(total, Income_PartnershipInvestmentLessForeignIncomeNonPrimaryProductionShare_Amount);
        total = addDouble(total, Income_PartnershipRentalNonPrimaryProductionShare_Amount);
        total = addDouble(total, nppa3);
        if (total == null) {
            Income_PartnershipLessForeignIncomeNonPrimaryProductionShare_Amount.setZalrotroElementValue(null);
        } else {
            Income_PartnershipLessForeignIncomeNonPrimaryProductionShare_Amount.setZalrotroElementValue("" + total.intValue());
        }
    }

    @FXML
    protected ZalrotroLabelZeroDecimalNumber Income_PartnershipInvestmentLessForeignIncomeNonPrimaryProductionShare_Amount;
    @FXML
    protected ZalrotroLabelZeroDecimalNumber Income_PartnershipRentalNonPrimaryProductionShare_Amount;
    @FXML
    protected ZalrotroLabelZeroDecimalNumber nppa3;
    /**
     * Derived partnership NPP share; watched by updateNetNonPrimaryProductionAmountInit and read
     * by calculateEstimatedIncome.
     */
    @FXML
    protected ZalrotroLabelZeroDecimalNumber Income_PartnershipLessForeignIncomeNonPrimaryProductionShare_Amount;

    /**
     * The managed investment share also feeds calculateInvestmentLoss.
     */
    public void updateTrustNonPrimaryProductionInit() {
        Income_TrustManagedInvestmentSchemeLessNetCapitalGainAndForeignIncomeNonPrimaryProductionShare_Amount.setSingleChangeListener((observable, oldValue, newValue) -> {
            updateTrustNonPrimaryProduction();
            calculateInvestmentLoss();
        });
        nppa5.setSingleChangeListener((observable, oldValue, newValue) -> updateTrustNonPrimaryProduction());
    }

    /**
     * Sum of the managed investment scheme share and nppa5 into the trust NPP share box.
     */
    public void updateTrustNonPrimaryProduction() {
        Double total = null;
        total = addDouble(total, Income_TrustManagedInvestmentSchemeLessNetCapitalGainAndForeignIncomeNonPrimaryProductionShare_Amount);
        total = addDouble(total, nppa5);
        if (total == null) {
            Income_TrustLessNetCapitalGainAndForeignIncomeNonPrimaryProductionShare_Amount.setZalrotroElementValue(null);
        } else {
            Income_TrustLessNetCapitalGainAndForeignIncomeNonPrimaryProductionShare_Amount.setZalrotroElementValue("" + total.intValue());
        }
    }

    @FXML
    protected ZalrotroLabelZeroDecimalNumber Income_TrustManagedInvestmentSchemeLessNetCapitalGainAndForeignIncomeNonPrimaryProductionShare_Amount;
    @FXML
    protected ZalrotroLabelZeroDecimalNumber nppa5;
    /**
     * Derived trust NPP share, added to both the net NPP amount and the estimate.
     */
    @FXML
    protected ZalrotroLabelZeroDecimalNumber Income_TrustLessNetCapitalGainAndForeignIncomeNonPrimaryProductionShare_Amount;

    /**
     * The franked investment share also feeds calculateInvestmentLoss.
     */
    public void updateFrankedNonPrimaryProductionInit() {
        Income_TrustFrankedInvestmentNonPrimaryProductionShare_Amount.setSingleChangeListener((observable, oldValue, newValue) -> {
            updateFrankedNonPrimaryProduction();
            calculateInvestmentLoss();
        });
        nppa7.setSingleChangeListener((observable, oldValue, newValue) -> updateFrankedNonPrimaryProduction());
    }

    /**
     * Sum of the trust franked investment share and nppa7.
     */
    public void updateFrankedNonPrimaryProduction() {
        Double total = null;
        total = addDouble(total, Income_TrustFrankedInvestmentNonPrimaryProductionShare_Amount);
        total = addDouble(total, nppa7);
        if (total == null) {
            Income_TrustFrankedNonPrimaryProductionShare_Amount.setZalrotroElementValue(null);
        } else {
            Income_TrustFrankedNonPrimaryProductionShare_Amount.setZalrotroElementValue("" + total.intValue());
        }
    }

    @FXML
    protected ZalrotroLabelZeroDecimalPositiveNumber Income_TrustFrankedInvestmentNonPrimaryProductionShare_Amount;
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveNumber nppa7;
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveNumber Income_TrustFrankedNonPrimaryProductionShare_Amount;

    /**
     * The trust and partnership investment deductions also feed investment loss, and the
     * partnership rental deduction feeds rental loss.
     */
    public void updateOtherNonPrimaryProductionAmountInit() {
        IncomeTax_Deduction_TrustExcludingCapitalGainsAndForeignIncomeNonPrimaryProduction_Amount.setSingleChangeListener((observable, oldValue, newValue) -> {
            updateOtherNonPrimaryProductionAmount();
            calculateInvestmentLoss();
        });
        IncomeTax_Deduction_PartnershipExcludingForeignIncomeNonPrimaryProduction_Amount.setSingleChangeListener((observable, oldValue, newValue) -> {
            updateOtherNonPrimaryProductionAmount();
            calculateInvestmentLoss();
        });
        IncomeTax_Deduction_PartnershipRentalNonPrimaryProduction_Amount.setSingleChangeListener((observable, oldValue, newValue) -> {
            updateOtherNonPrimaryProductionAmount();
            calculateRentalLoss();
        });
        IncomeTax_Deduction_TrustsPartnershipsOtherAllowableNonPrimaryProduction_Amount.setSingleChangeListener((observable, oldValue, newValue) -> updateOtherNonPrimaryProductionAmount());
    }

    /**
     * Sums the four trust and partnership NPP deduction boxes into one net deduction box, which
     * updateNetNonPrimaryProductionAmount subtracts.
     */
    public void updateOtherNonPrimaryProductionAmount() {
        Double total = null;
        total = addDouble(total, IncomeTax_Deduction_TrustExcludingCapitalGainsAndForeignIncomeNonPrimaryProduction_Amount);
        total = addDouble(total, IncomeTax_Deduction_PartnershipExcludingForeignIncomeNonPrimaryProduction_Amount);
        total = addDouble(total, IncomeTax_Deduction_PartnershipRentalNonPrimaryProduction_Amount);
        total = addDouble(total, IncomeTax_Deduction_TrustsPartnershipsOtherAllowableNonPrimaryProduction_Amount);
        if (total == null) {
            IncomeTax_Deduction_TrustPartnershipOtherNonPrimaryProductionNet_Amount.setZalrotroElementValue(null);
        } else {
            IncomeTax_Deduction_TrustPartnershipOtherNonPrimaryProductionNet_Amount.setZalrotroElementValue("" + total.intValue());
        }
    }

    @FXML
    protected ZalrotroLabelZeroDecimalPositiveNumber IncomeTax_Deduction_TrustExcludingCapitalGainsAndForeignIncomeNonPrimaryProduction_Amount;
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveNumber IncomeTax_Deduction_PartnershipExcludingForeignIncomeNonPrimaryProduction_Amount;
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveNumber IncomeTax_Deduction_PartnershipRentalNonPrimaryProduction_Amount;
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveNumber IncomeTax_Deduction_TrustsPartnershipsOtherAllowableNonPrimaryProduction_Amount;
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveNumber IncomeTax_Deduction_TrustPartnershipOtherNonPrimaryProductionNet_Amount;

    /**
     * The three derived share boxes also feed the estimate, so their listeners run
     * calculateEstimatedIncome too.
     */
    public void updateNetNonPrimaryProductionAmountInit() {
        npps1.setSingleChangeListener((observable, oldValue, newValue) -> updateNetNonPrimaryProductionAmount());
        IncomeTax_Deduction_TrustPartnershipOtherNonPrimaryProductionNet_Amount.setSingleChangeListener((observable, oldValue, newValue) -> updateNetNonPrimaryProductionAmount());
        Income_PartnershipLessForeignIncomeNonPrimaryProductionShare_Amount.setSingleChangeListener((observable, oldValue, newValue) -> {
            updateNetNonPrimaryProductionAmount();
            calculateEstimatedIncome();
        });
        Income_TrustLessNetCapitalGainAndForeignIncomeNonPrimaryProductionShare_Amount.setSingleChangeListener((observable, oldValue, newValue) -> {
            updateNetNonPrimaryProductionAmount();
            calculateEstimatedIncome();
        });
        Income_TrustFrankedNonPrimaryProductionShare_Amount.setSingleChangeListener((observable, oldValue, newValue) -> {
            updateNetNonPrimaryProductionAmount();
            calculateEstimatedIncome();
        });
    }

    /**
     * The three NPP share totals, minus npps1 and the combined NPP deductions. Example: 4000 plus
     * 1000 plus 600, minus 200 and 900, gives "4500".
     */
    public void updateNetNonPrimaryProductionAmount() {
        Double total = null;
        total = addDouble(total, Income_PartnershipLessForeignIncomeNonPrimaryProductionShare_Amount);
        total = addDouble(total, Income_TrustLessNetCapitalGainAndForeignIncomeNonPrimaryProductionShare_Amount);
        total = addDouble(total, Income_TrustFrankedNonPrimaryProductionShare_Amount);
        total = subtractDouble(total, npps1);
        total = subtractDouble(total, IncomeTax_Deduction_TrustPartnershipOtherNonPrimaryProductionNet_Amount);
        if (total == null) {
            NetNonPrimaryProductionAmount.setZalrotroElementValue(null);
        } else {
            NetNonPrimaryProductionAmount.setZalrotroElementValue("" + total.intValue());
        }
    }

    @FXML
    protected ZalrotroLabelZeroDecimalPositiveNumber npps1;
    @FXML
    protected ZalrotroLabelZeroDecimalNumber NetNonPrimaryProductionAmount;

    /**
     * The foreign company income box also feeds calculateInvestmentLoss.
     */
    public void updateInternationalNetInit() {
        InternationalDealings_ForeignSourceCompanyIncomeOther_Amount.setSingleChangeListener((observable, oldValue, newValue) -> {
            updateInternationalNet();
            calculateInvestmentLoss();
        });
        InternationalDealings_ForeignSourceIncomeOther_Amount.setSingleChangeListener((observable, oldValue, newValue) -> updateInternationalNet());
    }

    /**
     * Sum of the two foreign source boxes into the international net box, which feeds the
     * supplement income total.
     */
    public void updateInternationalNet() {
        Double total = null;
        total = addDouble(total, InternationalDealings_ForeignSourceCompanyIncomeOther_Amount);
        total = addDouble(total, InternationalDealings_ForeignSourceIncomeOther_Amount);
        if (total == null) {
            Income_InternationalDealings_Net_Amount.setZalrotroElementValue(null);
        } else {
            Income_InternationalDealings_Net_Amount.setZalrotroElementValue("" + total.intValue());
        }
    }

    @FXML
    protected ZalrotroLabelZeroDecimalNumber InternationalDealings_ForeignSourceCompanyIncomeOther_Amount;
    @FXML
    protected ZalrotroLabelZeroDecimalNumber InternationalDealings_ForeignSourceIncomeOther_Amount;
    @FXML
    protected ZalrotroLabelZeroDecimalNumber Income_InternationalDealings_Net_Amount;

    /**
     * Any of rent or its three deduction boxes recomputes net rent.
     */
    public void updateNetRentInit() {
        Income_RealEstateProperty_Rental_Amount.setSingleChangeListener((observable, oldValue, newValue) -> updateNetRent());
        IncomeTax_Deduction_RentalIncomeInterestDeductions_Amount.setSingleChangeListener((observable, oldValue, newValue) -> updateNetRent());
        IncomeTax_Deduction_CapitalWorksDeductions_Amount.setSingleChangeListener((observable, oldValue, newValue) -> updateNetRent());
        IncomeTax_Deduction_RentalIncomeDeductionsOtherThanInterestAndCapitalWorks_Amount.setSingleChangeListener((observable, oldValue, newValue) -> updateNetRent());
    }

    /**
     * Rent minus interest, capital works and other rental deductions. Example: 10000 minus 8000,
     * 4000 and 1000 gives "-3000".
     */
    public void updateNetRent() {
        Double total = null;
        total = addDouble(total, Income_RealEstateProperty_Rental_Amount);
        total = subtractDouble(total, IncomeTax_Deduction_RentalIncomeInterestDeductions_Amount);
        total = subtractDouble(total, IncomeTax_Deduction_CapitalWorksDeductions_Amount);
        total = subtractDouble(total, IncomeTax_Deduction_RentalIncomeDeductionsOtherThanInterestAndCapitalWorks_Amount);
        if (total == null) {
            NetRent.setZalrotroElementValue(null);
        } else {
            NetRent.setZalrotroElementValue("" + total.intValue());
        }
        // Rental loss is recomputed after NetRent is written because it reads NetRent; NetRent's
        // own listener also runs it.
        calculateRentalLoss();
    }

    @FXML
    protected ZalrotroLabelZeroDecimalPositiveNumber Income_RealEstateProperty_Rental_Amount;
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveNumber IncomeTax_Deduction_RentalIncomeInterestDeductions_Amount;
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveNumber IncomeTax_Deduction_CapitalWorksDeductions_Amount;
    @FXML
    protected ZalrotroLabelZeroDecimalNumber NetRent;

    /**
     * Investment and rental shares also drive their loss calculations; the other share feeds only
     * the total.
     */
    public void updateNonComShareInit() {
        Tax_Losses_DeferredNonCommercialPartnershipInvestmentShare_Amount.setSingleChangeListener((observable, oldValue, newValue) -> {
            updateNonComShare();
            calculateInvestmentLoss();
        });
        Tax_Losses_DeferredNonCommercialPartnershipRentalShare_Amount.setSingleChangeListener((observable, oldValue, newValue) -> {
            updateNonComShare();
            calculateRentalLoss();
        });
        Tax_Losses_DeferredNonCommercialPartnershipOtherShare_Amount.setSingleChangeListener((observable, oldValue, newValue) -> updateNonComShare());
    }

    /**
     * Sum of the three partnership deferred loss shares.
     */
    public void updateNonComShare() {
        Double total = null;
        total = addDouble(total, Tax_Losses_DeferredNonCommercialPartnershipInvestmentShare_Amount);
        total = addDouble(total, Tax_Losses_DeferredNonCommercialPartnershipRentalShare_Amount);
        total = addDouble(total, Tax_Losses_DeferredNonCommercialPartnershipOtherShare_Amount);
        if (total == null) {
            Tax_Losses_DeferredNonCommercialPartnershipShare_Amount.setZalrotroElementValue(null);
        } else {
            Tax_Losses_DeferredNonCommercialPartnershipShare_Amount.setZalrotroElementValue("" + total.intValue());
        }
    }

    /**
     * Same wiring as the partnership shares, for the sole trader amounts.
     */
    public void updateNonComSoleInit() {
        Tax_Losses_DeferredNonCommercialSoleTraderInvestment_Amount.setSingleChangeListener((observable, oldValue, newValue) -> {
            updateNonComSole();
            calculateInvestmentLoss();
        });
        Tax_Losses_DeferredNonCommercialSoleTraderRental_Amount.setSingleChangeListener((observable, oldValue, newValue) -> {
            updateNonComSole();
            calculateRentalLoss();
        });
        Tax_Losses_DeferredNonCommercialSoleTraderOther_Amount.setSingleChangeListener((observable, oldValue, newValue) -> updateNonComSole());
    }

    /**
     * Sum of the three sole trader deferred loss amounts.
     */
    public void updateNonComSole() {
        Double total = null;
        total = addDouble(total, Tax_Losses_DeferredNonCommercialSoleTraderInvestment_Amount);
        total = addDouble(total, Tax_Losses_DeferredNonCommercialSoleTraderRental_Amount);
        total = addDouble(total, Tax_Losses_DeferredNonCommercialSoleTraderOther_Amount);
        if (total == null) {
            Tax_Losses_DeferredNonCommercialSoleTrader_Amount.setZalrotroElementValue(null);
        } else {
            Tax_Losses_DeferredNonCommercialSoleTrader_Amount.setZalrotroElementValue("" + total.intValue());
        }
    }

    /**
     * Derived boxes from other sections (net PP, net NPP, PSI, business nets, international net,
     * net rent) are watched here, so changes further up reach the supplement total.
     */
    public void updateTotalSupplementIncomeInit() {
        NetPrimaryProductionAmount.setSingleChangeListener((observable, oldValue, newValue) -> updateTotalSupplementIncome());
        NetNonPrimaryProductionAmount.setSingleChangeListener((observable, oldValue, newValue) -> updateTotalSupplementIncome());
        Income_PersonalServicesIncome_Net_Amount_Restated.setSingleChangeListener((observable, oldValue, newValue) -> updateTotalSupplementIncome());
        Income_PrimaryProductionNet_Amount_Restated.setSingleChangeListener((observable, oldValue, newValue) -> updateTotalSupplementIncome());
        Income_NonPrimaryProductionNet_Amount_Restated.setSingleChangeListener((observable, oldValue, newValue) -> updateTotalSupplementIncome());
        Tax_Losses_DeferredNonCommercialPrimaryProduction_Amount.setSingleChangeListener((observable, oldValue, newValue) -> updateTotalSupplementIncome());
        Tax_Losses_DeferredNonCommercialNonPrimaryProduction_Amount.setSingleChangeListener((observable, oldValue, newValue) -> updateTotalSupplementIncome());
        Income_FarmManagementDepositsOrRepaymentsNet_Amount.setSingleChangeListener((observable, oldValue, newValue) -> updateTotalSupplementIncome());
        Capital_Gains_Net_Amount.setSingleChangeListener((observable, oldValue, newValue) -> updateTotalSupplementIncome());
        Income_ControlledForeignCompaniesAttributableIncome_Amount.setSingleChangeListener((observable, oldValue, newValue) -> updateTotalSupplementIncome());
        InternationalDealings_TransferorTrustAttributedForeignIncome_Amount.setSingleChangeListener((observable, oldValue, newValue) -> updateTotalSupplementIncome());
        InternationalDealings_ForeignEmploymentIncomeOther_Amount.setSingleChangeListener((observable, oldValue, newValue) -> updateTotalSupplementIncome());
        InternationalDealings_ForeignPensionOrAnnuityIncomeWithoutUndeductedPurchasePrice_Amount.setSingleChangeListener((observable, oldValue, newValue) -> updateTotalSupplementIncome());
        InternationalDealings_ForeignPensionOrAnnuityIncomeUndeductedPurchasePrice_Amount.setSingleChangeListener((observable, oldValue, newValue) -> updateTotalSupplementIncome());
        // Foreign rent, New Zealand franking credits, net rent and the forestry scheme income also
        // feed one of the loss calculations.
        InternationalDealings_ForeignRent_Amount.setSingleChangeListener((observable, oldValue, newValue) -> {
            updateTotalSupplementIncome();
            calculateRentalLoss();
        });
        Income_InternationalDealings_Net_Amount.setSingleChangeListener((observable, oldValue, newValue) -> updateTotalSupplementIncome());
        IncomeTax_FrankingCreditsNewZealand_Amount.setSingleChangeListener((observable, oldValue, newValue) -> {
            updateTotalSupplementIncome();
            calculateInvestmentLoss();
        });
        NetRent.setSingleChangeListener((observable, oldValue, newValue) -> {
            updateTotalSupplementIncome();
            calculateRentalLoss();
        });
        IncomeTax_LifeInsuranceCompaniesAndFriendlySocietiesBonuses_Amount.setSingleChangeListener((observable, oldValue, newValue) -> updateTotalSupplementIncome());
        Income_ForestryManagedInvestmentScheme_Amount.setSingleChangeListener((observable, oldValue, newValue) -> {
            updateTotalSupplementIncome();
            calculateInvestmentLoss();
        });
    }

	//----------------------------- Values used throughout multiple sections of the return ---------------------
	@FXML protected ZalrotroLabelZeroDecimalNumber TotalSupplementIncomeOrLoss_Restated;			//Income section
	/**
	 * Written by updateSupplementDeductions and read by updateDeductions, which watches it.
	 */
	@FXML protected ZalrotroLabelZeroDecimalPositiveNumber TotalSupplementDeductions_Restated;	//Tax Offsets section
	// end Values used throughout multiple sections of the return

	//----- Income Section ----------------------------------------------------------------------------------
	@FXML protected ZalrotroLabelZeroDecimalNumber TotalSupplementIncomeOrLoss;
	//Personal Services Income
	@FXML protected ZalrotroLabelZeroDecimalNumber Income_PersonalServicesIncome_Net_Amount_Restated;
	//Primary Production
	@FXML protected ZalrotroLabelZeroDecimalNumber Income_PrimaryProductionNet_Amount_Restated;
	/**
	 * Deferred non-commercial PP and NPP amounts are added, not subtracted, in
	 * updateTotalSupplementIncome.
	 */
	@FXML protected ZalrotroLabelZeroDecimalPositiveNumber Tax_Losses_DeferredNonCommercialPrimaryProduction_Amount;
	//Non Primary Production
	@FXML protected ZalrotroLabelZeroDecimalNumber Income_NonPrimaryProductionNet_Amount_Restated;
	@FXML protected ZalrotroLabelZeroDecimalPositiveNumber Tax_Losses_DeferredNonCommercialNonPrimaryProduction_Amount;

	//Farm Management Deposits
	@FXML protected ZalrotroLabelZeroDecimalNumber Income_FarmManagementDepositsOrRepaymentsNet_Amount;

	/**
	 * Capital gains count in both the supplement total and the estimate.
	 */
	@FXML protected ZalrotroLabelZeroDecimalPositiveNumber Capital_Gains_Net_Amount;

	//Controlled Foreign Companies
	@FXML protected ZalrotroLabelZeroDecimalPositiveNumber Income_ControlledForeignCompaniesAttributableIncome_Amount;

	/**
	 * Transferor trust income counts in both the supplement total and the estimate.
	 */
	@FXML protected ZalrotroLabelZeroDecimalPositiveNumber InternationalDealings_TransferorTrustAttributedForeignIncome_Amount;
	@FXML protected ZalrotroLabelZeroDecimalNumber InternationalDealings_ForeignEmploymentIncomeOther_Amount;
	@FXML protected ZalrotroLabelZeroDecimalNumber InternationalDealings_ForeignPensionOrAnnuityIncomeWithoutUndeductedPurchasePrice_Amount;
	@FXML protected ZalrotroLabelZeroDecimalNumber InternationalDealings_ForeignPensionOrAnnuityIncomeUndeductedPurchasePrice_Amount;
	@FXML protected ZalrotroLabelZeroDecimalNumber InternationalDealings_ForeignRent_Amount;

	/**
	 * New Zealand franking credits add to the supplement and the estimate and are subtracted in
	 * investment loss.
	 */
	@FXML protected ZalrotroLabelZeroDecimalPositiveNumber IncomeTax_FrankingCreditsNewZealand_Amount;

	@FXML protected ZalrotroLabelZeroDecimalPositiveNumber IncomeTax_LifeInsuranceCompaniesAndFriendlySocietiesBonuses_Amount;
	@FXML protected ZalrotroLabelZeroDecimalPositiveNumber Income_ForestryManagedInvestmentScheme_Amount;
	//Any other assessable income is in TaxReturnIITR0005OtherIncome
	// end of Income Section

	public void updateTotalSupplementIncome(){
		// Sums the twenty supplement income boxes, several of them derived elsewhere, plus the
		// gross of every OtherIncome row in supnonbus.
		Double total = null;
		total = addDouble(total,NetPrimaryProductionAmount);
		total = addDouble(total,NetNonPrimaryProductionAmount);
		total = addDouble(total,Income_PersonalServicesIncome_Net_Amount_Restated);
		total = addDouble(total,Income_PrimaryProductionNet_Amount_Restated);
		total = addDouble(total,Income_NonPrimaryProductionNet_Amount_Restated);
		total = addDouble(total,Tax_Losses_DeferredNonCommercialPrimaryProduction_Amount);
		total = addDouble(total,Tax_Losses_DeferredNonCommercialNonPrimaryProduction_Amount);
		total = addDouble(total,Income_FarmManagementDepositsOrRepaymentsNet_Amount);
		total = addDouble(total,Capital_Gains_Net_Amount);
		total = addDouble(total,Income_ControlledForeignCompaniesAttributableIncome_Amount);
		total = addDouble(total,InternationalDealings_TransferorTrustAttributedForeignIncome_Amount);
		total = addDouble(total,InternationalDealings_ForeignEmploymentIncomeOther_Amount);
		total = addDouble(total,InternationalDealings_ForeignPensionOrAnnuityIncomeWithoutUndeductedPurchasePrice_Amount);
		total = addDouble(total,InternationalDealings_ForeignPensionOrAnnuityIncomeUndeductedPurchasePrice_Amount);
		total = addDouble(total,InternationalDealings_ForeignRent_Amount);
		total = addDouble(total,Income_InternationalDealings_Net_Amount);
		total = addDouble(total,IncomeTax_FrankingCreditsNewZealand_Amount);
		total = addDouble(total,NetRent);
		total = addDouble(total,IncomeTax_LifeInsuranceCompaniesAndFriendlySocietiesBonuses_Amount);
		total = addDouble(total,Income_ForestryManagedInvestmentScheme_Amount);
		// Only OtherIncome rows count; other row kinds in the same pane are skipped.
		for (Node n : supnonbus.getChildren()){
			if (n instanceof TaxReturnIITR0005OtherIncome){
				total = addDouble(total,((TaxReturnIITR0005OtherIncome)n).getGross());
			}
		}
		// Both the displayed total and its restated copy get the same value;
		// updateTotalIncomeOrLoss watches the copy.
		if (total == null){
			TotalSupplementIncomeOrLoss.setZalrotroElementValue(null);
			TotalSupplementIncomeOrLoss_Restated.setZalrotroElementValue(null);
		} else {
			TotalSupplementIncomeOrLoss.setZalrotroElementValue(""+total.intValue());
			TotalSupplementIncomeOrLoss_Restated.setZalrotroElementValue(""+total.intValue());
		}
	}

	//--------------------------- Deductions Section ------------------------------------------------------------
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber IncomeTax_Deduction_ForeignPensionAnnuityIncomeUndeductedPurchasePrice_Amount;
	/**
	 * Project pool, forestry scheme deductions and election amounts add to the supplement
	 * deductions; the forestry amount also adds to investment loss.
	 */
	@FXML protected ZalrotroLabelZeroDecimalPositiveNumber IncomeTax_Deduction_ProjectPool_Amount;
	@FXML protected ZalrotroLabelZeroDecimalPositiveNumber Expense_ForestryManagedInvestmentSchemeDeduction_Amount;
	@FXML protected ZalrotroLabelZeroDecimalPositiveNumber IncomeTax_Deduction_Election_Amount;
	//Other deductions is in TaxReturnIITR0005OtherDeduction
	// end of Deductions Section
	@FXML protected ZalrotroLabelZeroDecimalPositiveNumber TotalSupplementDeductions;

	public void updateSupplementDeductionsInit(){
		// The foreign pension undeducted purchase price is also subtracted in the estimate, so
		// this listener runs calculateEstimatedIncome too.
		IncomeTax_Deduction_ForeignPensionAnnuityIncomeUndeductedPurchasePrice_Amount.setSingleChangeListener((s,o,n)->{updateSupplementDeductions();calculateEstimatedIncome();});
		IncomeTax_Deduction_ProjectPool_Amount.setSingleChangeListener((s,o,n)->updateSupplementDeductions());
		Expense_ForestryManagedInvestmentSchemeDeduction_Amount.setSingleChangeListener((s,o,n)->{updateSupplementDeductions();calculateInvestmentLoss();});
		IncomeTax_Deduction_Election_Amount.setSingleChangeListener((s,o,n)->updateSupplementDeductions());
	}

	/**
	 * Sums the four supplement deduction boxes plus the gross of every OtherDeduction and
	 * SuperContribution row in supnonbus.
	 */
	public void updateSupplementDeductions(){
		Double total = null;
		total = addDouble(total,IncomeTax_Deduction_ForeignPensionAnnuityIncomeUndeductedPurchasePrice_Amount);
		total = addDouble(total,IncomeTax_Deduction_ProjectPool_Amount);
		total = addDouble(total,Expense_ForestryManagedInvestmentSchemeDeduction_Amount);
		total = addDouble(total,IncomeTax_Deduction_Election_Amount);
		for (Node n : supnonbus.getChildren()){
			if (n instanceof TaxReturnIITR0005OtherDeduction){
				total = addDouble(total,((TaxReturnIITR0005OtherDeduction)n).getGross());
			}
			if (n instanceof TaxReturnIITR0005SuperContribution){
				total = addDouble(total,((TaxReturnIITR0005SuperContribution)n).getGross());
			}
		}
		// The restated copy carries the same value into updateDeductions.
		if (total == null){
			TotalSupplementDeductions.setZalrotroElementValue(null);
			TotalSupplementDeductions_Restated.setZalrotroElementValue(null);
		} else {
			TotalSupplementDeductions.setZalrotroElementValue(""+total.intValue());
			TotalSupplementDeductions_Restated.setZalrotroElementValue(""+total.intValue());
		}
	}

	// ----------------- Tax Offsets Section ---------------------------------------------------------------------

	@FXML protected ZalrotroLabelZeroDecimalPositiveNumber sto2;
	/**
	 * sto2 to sto12, without sto4, are the supplement offset inputs summed by
	 * updateSupplementOffsets.
	 */
	@FXML protected ZalrotroLabelZeroDecimalPositiveNumber sto3;
	@FXML protected ZalrotroLabelZeroDecimalPositiveNumber sto5;
	@FXML protected ZalrotroLabelZeroDecimalPositiveNumber sto6;
	@FXML protected ZalrotroLabelZeroDecimalPositiveNumber sto7;
	@FXML protected ZalrotroLabelZeroDecimalPositiveNumber sto8;
	@FXML protected ZalrotroLabelZeroDecimalPositiveNumber sto9;
	@FXML protected ZalrotroLabelZeroDecimalPositiveNumber sto10;
	@FXML protected ZalrotroLabelZeroDecimalPositiveNumber sto11;
	@FXML protected ZalrotroLabelZeroDecimalPositiveNumber sto12;
	// end of Tax Offsets Section
	@FXML protected ZalrotroLabelZeroDecimalPositiveNumber TotalSupplementTaxOffsets;

	/**
	 * Each offset box recomputes the supplement offsets total.
	 */
	public void updateSupplementOffsetsInit(){
		sto2.setSingleChangeListener((s,o,n)->{updateSupplementOffsets();});
		sto3.setSingleChangeListener((s,o,n)->{updateSupplementOffsets();});
		sto5.setSingleChangeListener((s,o,n)->{updateSupplementOffsets();});
		sto6.setSingleChangeListener((s,o,n)->{updateSupplementOffsets();});
		sto7.setSingleChangeListener((s,o,n)->{updateSupplementOffsets();});
		sto8.setSingleChangeListener((s,o,n)->{updateSupplementOffsets();});
		sto9.setSingleChangeListener((s,o,n)->{updateSupplementOffsets();});
		sto10.setSingleChangeListener((s,o,n)->{updateSupplementOffsets();});
		sto11.setSingleChangeListener((s,o,n)->{updateSupplementOffsets();});
		sto12.setSingleChangeListener((s,o,n)->{updateSupplementOffsets();});
	}

	/**
	 * Sums the ten offset boxes; the restated copy feeds updateTaxOffsets.
	 */
	public void updateSupplementOffsets(){
		Double total = null;
		total = addDouble(total,sto2);
		total = addDouble(total,sto3);
		total = addDouble(total,sto5);
		total = addDouble(total,sto6);
		total = addDouble(total,sto7);
		total = addDouble(total,sto8);
		total = addDouble(total,sto9);
		total = addDouble(total,sto10);
		total = addDouble(total,sto11);
		total = addDouble(total,sto12);
		if (total == null){
			TotalSupplementTaxOffsets.setZalrotroElementValue(null);
			TotalSupplementTaxOffsets_Restated.setZalrotroElementValue(null);
		} else {
			TotalSupplementTaxOffsets.setZalrotroElementValue(""+total.intValue());
			TotalSupplementTaxOffsets_Restated.setZalrotroElementValue(""+total.intValue());
		}
	}

	//---------- Personal Services income -----------------------------------------------------------------------------

	public void updateNetPSIInit(){
		// Any of the four PSI income boxes or two PSI deduction boxes recomputes net PSI.
		psia1.setSingleChangeListener((l,o,n)->updateNetPSI());
		psia2.setSingleChangeListener((l,o,n)->updateNetPSI());
		psia3.setSingleChangeListener((l,o,n)->updateNetPSI());
		psia4.setSingleChangeListener((l,o,n)->updateNetPSI());
		psis1.setSingleChangeListener((l,o,n)->updateNetPSI());
		psis2.setSingleChangeListener((l,o,n)->updateNetPSI());
	}

	/**
	 * psia1 to psia4 minus psis1 and psis2. Example: 30000 plus 5000 minus 2000 gives "33000".
	 */
	public void updateNetPSI(){
		Double total = null;
		total = addDouble(total,psia1);
		total = addDouble(total,psia2);
		total = addDouble(total,psia3);
		total = addDouble(total,psia4);
		total = subtractDouble(total,psis1);
		total = subtractDouble(total,psis2);
		// Both the net PSI box and its restated copy are written; updateTotalSupplementIncome
		// watches the copy.
		if (total == null){
			Income_PersonalServicesIncome_Net_Amount.setZalrotroElementValue(null);
			Income_PersonalServicesIncome_Net_Amount_Restated.setZalrotroElementValue(null);
		} else {
			Income_PersonalServicesIncome_Net_Amount.setZalrotroElementValue(""+total.intValue());
			Income_PersonalServicesIncome_Net_Amount_Restated.setZalrotroElementValue(""+total.intValue());
		}

	}

	//---------------- business income -----------------------------------------------------------------------------
	//-- Business income  Primary Production --------------------------------------------

	public void updateBusinessPPIncomeInit(){
		// bipp5 also reaches the estimate and low income super directly, since those add it only
		// when positive.
		bipp1.setSingleChangeListener((s,o,n)->updateBusinessPPIncome());
		bipp2.setSingleChangeListener((s,o,n)->updateBusinessPPIncome());
		bipp3.setSingleChangeListener((s,o,n)->updateBusinessPPIncome());
		bipp4.setSingleChangeListener((s,o,n)->updateBusinessPPIncome());
		bipp5.setSingleChangeListener((s,o,n)->{updateBusinessPPIncome();calculateEstimatedIncome();calculateLowIncomeSuperEligible();});
	}

	/**
	 * Sums bipp1 to bipp4, records that partial sum, then adds bipp5 for the displayed PP business
	 * income.
	 */
	public void updateBusinessPPIncome(){
		Double total = null;
		total = addDouble(total,bipp1);
		total = addDouble(total,bipp2);
		total = addDouble(total,bipp3);
		total = addDouble(total,bipp4);
		// ei_PPCalc must be set before the two calculations below run, because both read it.
		// Example: 1000, 2000, empty and 500 give 3500.
		ei_PPCalc = total;
		calculateEstimatedIncome();
		calculateLowIncomeSuperEligible();
		// bipp5 is added after the snapshot so the estimate can treat it separately; with 3500 and
		// bipp5 of -4000 the displayed total is "-500".
		total = addDouble(total,bipp5);
		if (total == null){
			TotalBusinessIncomePP.setZalrotroElementValue(null);
		} else {
			TotalBusinessIncomePP.setZalrotroElementValue(""+total.intValue());
		}
	}

	//-- Business income  Non Primary Production --------------------------------------------

	public void updateBusinessNPPIncomeInit(){
		// binpp6 plays the same role for NPP as bipp5 does for PP.
		binpp1.setSingleChangeListener((s,o,n)->updateBusinessNPPIncome());
		binpp2.setSingleChangeListener((s,o,n)->updateBusinessNPPIncome());
		binpp3.setSingleChangeListener((s,o,n)->updateBusinessNPPIncome());
		binpp4.setSingleChangeListener((s,o,n)->updateBusinessNPPIncome());
		binpp5.setSingleChangeListener((s,o,n)->updateBusinessNPPIncome());
		binpp6.setSingleChangeListener((s,o,n)->{updateBusinessNPPIncome();calculateEstimatedIncome();calculateLowIncomeSuperEligible();});
	}

	/**
	 * Sums binpp1 to binpp5, records that in ei_NPPCalc, then adds binpp6 for the displayed NPP
	 * business income.
	 */
	public void updateBusinessNPPIncome(){
		Double total = null;
		total = addDouble(total,binpp1);
		total = addDouble(total,binpp2);
		total = addDouble(total,binpp3);
		total = addDouble(total,binpp4);
		total = addDouble(total,binpp5);
		// Recorded before the calculations that read it, as in the PP version.
		ei_NPPCalc = total;
		calculateEstimatedIncome();
		calculateLowIncomeSuperEligible();
		total = addDouble(total,binpp6);
		if (total == null){
			TotalBusinessIncomeNPP.setZalrotroElementValue(null);
		} else {
			TotalBusinessIncomeNPP.setZalrotroElementValue(""+total.intValue());
		}
	}

	//---------------------Business expense section -------------------------------------------
	//-- Business expenses Primary Production--------------------------------------

	public void updateBusinessPPCOGSInit(){
		// Opening and closing stock also enter the inventory change in the estimate and low income
		// super, so their listeners run those calculations.
		Assets_OpeningStock_Amount_INSTANT_PP.setSingleChangeListener((s,o,n)->{updateBusinessPPCOGS();calculateEstimatedIncome();calculateLowIncomeSuperEligible();});
		Expense_Purchases_AndOtherCosts_Amount_PP.setSingleChangeListener((s,o,n)->updateBusinessPPCOGS());
		Assets_ClosingStock_Amount_INSTANT_PP.setSingleChangeListener((s,o,n)->{updateBusinessPPCOGS();calculateEstimatedIncome();calculateLowIncomeSuperEligible();});
	}

	/**
	 * Cost of sales is opening stock plus purchases minus closing stock, then the three combined
	 * PP plus NPP boxes are refreshed.
	 */
	public void updateBusinessPPCOGS(){
		Double total = null;
		total = addDouble(total,Assets_OpeningStock_Amount_INSTANT_PP);
		total = addDouble(total,Expense_Purchases_AndOtherCosts_Amount_PP);
		// Example: 5000 plus 12000 minus 4000 gives "13000"; with only closing stock 4000 entered
		// the result is "-4000".
		total = subtractDouble(total,Assets_ClosingStock_Amount_INSTANT_PP);
		if (total == null){
			CostOfSalesPP.setZalrotroElementValue(null);
		} else {
			CostOfSalesPP.setZalrotroElementValue(""+total.intValue());
		}
		//Update the combined total boxes
		try {
		// Each combined total box is the PP value plus the NPP value. Both COGS methods
		// rewrite all three boxes, so the sums are the same whichever side changed last.
		updateIITR0005FieldSum("Assets.OpeningStock.Amount.INSTANT",Assets_OpeningStock_Amount_INSTANT_PP,Assets_OpeningStock_Amount_INSTANT_NPP);
		updateIITR0005FieldSum("Expense.Purchases.AndOtherCosts.Amount",Expense_Purchases_AndOtherCosts_Amount_PP,Expense_Purchases_AndOtherCosts_Amount_NPP);
		updateIITR0005FieldSum("Assets.ClosingStock.Amount.INSTANT",Assets_ClosingStock_Amount_INSTANT_PP,Assets_ClosingStock_Amount_INSTANT_NPP);
		}catch (Exception e){
			e.printStackTrace();
			errorDisplay.displayError(e.getMessage());
		}
	}

	/**
	 * Overload for a first value that is already a Double. A null sum clears the total box
	 * rather than writing 0.
	 */
	protected void updateIITR0005FieldSum(String fieldname,Double d,ZalrotroLabelText glt2) throws Exception {
		// Used where a value has no PP box, by passing a Double as the first term.
		Double total = addDouble(d,glt2);
		if (total == null){
			setIITR0005FieldSum(fieldname,null);
		} else {
			setIITR0005FieldSum(fieldname,""+total.intValue());
		}
	}

	/**
	 * Overload summing two labels into one total box. The sum is truncated with intValue
	 * before it is written.
	 */
	protected void updateIITR0005FieldSum(String fieldname,ZalrotroLabelText glt1,ZalrotroLabelText glt2) throws Exception {
		Double total = addDouble(glt1,glt2);
		if (total == null){
			setIITR0005FieldSum(fieldname,null);
		} else {
			setIITR0005FieldSum(fieldname,""+total.intValue());
		}
	}

	/**
	 * The total goes into the form's box named fieldname, which saving writes into the model (the
	 * save rebuilds the model from the form's boxes alone); a form without that box gets it in
	 * the model.
	 */
	protected void setIITR0005FieldSum(String fieldname,String value) throws Exception {
		// Only a null lookup result sends the value to the model; a box that is found receives the
		// value even when it is null, which clears it.
		ZalrotroController box = getZalrotroControllerByNameNS(getZalrotroElementNamespace(),fieldname);
		if (box != null)
			box.setZalrotroElementValue(value);
		else
			getModel().setChildValue(fieldname,value);
	}
	//-- Business expenses Non Primary Production- ---------------------------------------

	public void updateBusinessNPPCOGSInit(){
		// Mirrors the PP stock listeners for the NPP boxes.
		Assets_OpeningStock_Amount_INSTANT_NPP.setSingleChangeListener((s,o,n)->{updateBusinessNPPCOGS();calculateEstimatedIncome();calculateLowIncomeSuperEligible();});
		Expense_Purchases_AndOtherCosts_Amount_NPP.setSingleChangeListener((s,o,n)->updateBusinessNPPCOGS());
		Assets_ClosingStock_Amount_INSTANT_NPP.setSingleChangeListener((s,o,n)->{updateBusinessNPPCOGS();calculateEstimatedIncome();calculateLowIncomeSuperEligible();});
	}

	/**
	 * Same calculation as updateBusinessPPCOGS for NPP, and it rewrites the same three combined
	 * boxes.
	 */
	public void updateBusinessNPPCOGS(){
		Double total = null;
		total = addDouble(total,Assets_OpeningStock_Amount_INSTANT_NPP);
		total = addDouble(total,Expense_Purchases_AndOtherCosts_Amount_NPP);
		total = subtractDouble(total,Assets_ClosingStock_Amount_INSTANT_NPP);
		if (total == null){
			CostOfSalesNPP.setZalrotroElementValue(null);
		} else {
			CostOfSalesNPP.setZalrotroElementValue(""+total.intValue());
		}
		//Update the combined total boxes
		try {
			updateIITR0005FieldSum("Assets.OpeningStock.Amount.INSTANT",Assets_OpeningStock_Amount_INSTANT_PP,Assets_OpeningStock_Amount_INSTANT_NPP);
			updateIITR0005FieldSum("Expense.Purchases.AndOtherCosts.Amount",Expense_Purchases_AndOtherCosts_Amount_PP,Expense_Purchases_AndOtherCosts_Amount_NPP);
			updateIITR0005FieldSum("Assets.ClosingStock.Amount.INSTANT",Assets_ClosingStock_Amount_INSTANT_PP,Assets_ClosingStock_Amount_INSTANT_NPP);
		}catch (Exception e){
			e.printStackTrace();
			errorDisplay.displayError(e.getMessage());
		}
	}
	//--- Expenses Section - Primary Production--------------------------

	public void updateBusinessPPExpenseInit(){
		// Cost of sales and each PP expense input recompute the PP expense total.
		CostOfSalesPP.setSingleChangeListener((s,o,n)->updateBusinessPPExpense());
		Expense_Operating_EmploymentCostsTotal_Amount_PP.setSingleChangeListener((s,o,n)-> updateBusinessPPExpense());
		SuperannuationContribution_EmployerContributions_Amount_PP.setSingleChangeListener((s,o,n)-> updateBusinessPPExpense());
		Expense_Operating_BadDebts_Amount_PP.setSingleChangeListener((s,o,n)-> updateBusinessPPExpense());
		Expense_Operating_Lease_Amount_PP.setSingleChangeListener((s,o,n)-> updateBusinessPPExpense());
		Expense_Operating_Rent_Amount_PP.setSingleChangeListener((s,o,n)-> updateBusinessPPExpense());
		Expense_Operating_InterestAustralia_Amount_PP.setSingleChangeListener((s,o,n)-> updateBusinessPPExpense());
		Expense_Operating_InterestForeign_Amount_PP.setSingleChangeListener((s,o,n)-> updateBusinessPPExpense());
		Expense_DepreciationandAmortisation_Amount_PP.setSingleChangeListener((s,o,n)-> updateBusinessPPExpense());
		Expense_Operating_MotorVehicle_Amount_PP.setSingleChangeListener((s,o,n)-> updateBusinessPPExpense());
		Expense_Operating_RepairsAndMaintenance_Amount_PP.setSingleChangeListener((s,o,n)-> updateBusinessPPExpense());
		Expense_Operating_Other_Amount_PP.setSingleChangeListener((s,o,n)-> updateBusinessPPExpense());
	}


    /**
     * TotalBusinessIncomePP and TotalBusinessIncomeNPP are written by the business income methods
     * and watched by the net methods.
     */
    @FXML
    protected ZalrotroLabelZeroDecimalNumber TotalBusinessIncomePP;
    @FXML
    protected ZalrotroLabelZeroDecimalNumber TotalBusinessIncomeNPP;

    /**
     * Sums cost of sales and eleven PP expense inputs, then refreshes the eleven combined PP plus
     * NPP expense boxes.
     */
    public void updateBusinessPPExpense() {

        Double total = null;

        total = addDouble(total,CostOfSalesPP);
        total = addDouble(total,Expense_Operating_EmploymentCostsTotal_Amount_PP);
        total = addDouble(total,SuperannuationContribution_EmployerContributions_Amount_PP);
        total = addDouble(total,Expense_Operating_BadDebts_Amount_PP);
        total = addDouble(total,Expense_Operating_Lease_Amount_PP);
        total = addDouble(total,Expense_Operating_Rent_Amount_PP);
        total = addDouble(total,Expense_Operating_InterestAustralia_Amount_PP);
        total = addDouble(total,Expense_Operating_InterestForeign_Amount_PP);
        total = addDouble(total,Expense_DepreciationandAmortisation_Amount_PP);
        total = addDouble(total,Expense_Operating_MotorVehicle_Amount_PP);
        total = addDouble(total,Expense_Operating_RepairsAndMaintenance_Amount_PP);
        total = addDouble(total,Expense_Operating_Other_Amount_PP);

        if(total == null) {
            Expense_Operating_BusinessPrimaryProduction_Amount.setZalrotroElementValue(null);
        } else {
            Expense_Operating_BusinessPrimaryProduction_Amount.setZalrotroElementValue(""+total.intValue());
        }

        // A failure in any combined box stops the remaining ones in this block and is shown in the
        // error display; the PP total above is already written.
        try {
            updateIITR0005FieldSum("Expense.Operating.EmploymentCostsTotal.Amount", Expense_Operating_EmploymentCostsTotal_Amount_PP, Expense_Operating_EmploymentCostsTotal_Amount_NPP);
            updateIITR0005FieldSum("SuperannuationContribution.EmployerContributions.Amount", SuperannuationContribution_EmployerContributions_Amount_PP, SuperannuationContribution_EmployerContributions_Amount_NPP);
            updateIITR0005FieldSum("Expense.Operating.BadDebts.Amount", Expense_Operating_BadDebts_Amount_PP, Expense_Operating_BadDebts_Amount_NPP);
            updateIITR0005FieldSum("Expense.Operating.Lease.Amount", Expense_Operating_Lease_Amount_PP, Expense_Operating_Lease_Amount_NPP);
            updateIITR0005FieldSum("Expense.Operating.Rent.Amount", Expense_Operating_Rent_Amount_PP, Expense_Operating_Rent_Amount_NPP);
            updateIITR0005FieldSum("Expense.Operating.InterestAustralia.Amount", Expense_Operating_InterestAustralia_Amount_PP, Expense_Operating_InterestAustralia_Amount_NPP);
            updateIITR0005FieldSum("Expense.Operating.InterestForeign.Amount", Expense_Operating_InterestForeign_Amount_PP, Expense_Operating_InterestForeign_Amount_NPP);
            updateIITR0005FieldSum("Expense.DepreciationandAmortisation.Amount", Expense_DepreciationandAmortisation_Amount_PP, Expense_DepreciationandAmortisation_Amount_NPP);
            updateIITR0005FieldSum("Expense.Operating.MotorVehicle.Amount", Expense_Operating_MotorVehicle_Amount_PP, Expense_Operating_MotorVehicle_Amount_NPP);
            updateIITR0005FieldSum("Expense.Operating.RepairsAndMaintenance.Amount", Expense_Operating_RepairsAndMaintenance_Amount_PP, Expense_Operating_RepairsAndMaintenance_Amount_NPP);
            updateIITR0005FieldSum("Expense.Operating.Other.Amount",Expense_Operating_Other_Amount_PP, Expense_Operating_Other_Amount_NPP);
        } catch (Exception e) {
            e.printStackTrace();
            errorDisplay.displayError(e.getMessage());
        }

    }

    /**
     * Cost of sales, foreign resident withholding and each NPP expense input recompute the NPP
     * expense total.
     */
    public void updateBusinessNPPExpenseInit() {

        CostOfSalesNPP.setSingleChangeListener((observableValue, s, t1) -> updateBusinessNPPExpense());
        Expense_ForeignResidentWithholding_Amount_NPP.setSingleChangeListener((observableValue, s, t1) -> updateBusinessNPPExpense());
        Expense_Operating_EmploymentCostsTotal_Amount_NPP.setSingleChangeListener((observableValue, s, t1) -> updateBusinessNPPExpense());
        SuperannuationContribution_EmployerContributions_Amount_NPP.setSingleChangeListener((observableValue, s, t1) -> updateBusinessNPPExpense());
        Expense_Operating_BadDebts_Amount_NPP.setSingleChangeListener((observableValue, s, t1) -> updateBusinessNPPExpense());
        Expense_Operating_Lease_Amount_NPP.setSingleChangeListener((observableValue, s, t1) -> updateBusinessNPPExpense());
        Expense_Operating_Rent_Amount_NPP.setSingleChangeListener((observableValue, s, t1) -> updateBusinessNPPExpense());
        Expense_Operating_InterestAustralia_Amount_NPP.setSingleChangeListener((observableValue, s, t1) -> updateBusinessNPPExpense());
        Expense_Operating_InterestForeign_Amount_NPP.setSingleChangeListener((observableValue, s, t1) -> updateBusinessNPPExpense());
        Expense_DepreciationandAmortisation_Amount_NPP.setSingleChangeListener((observableValue, s, t1) -> updateBusinessNPPExpense());
        Expense_Operating_MotorVehicle_Amount_NPP.setSingleChangeListener((observableValue, s, t1) -> updateBusinessNPPExpense());
        Expense_Operating_RepairsAndMaintenance_Amount_NPP.setSingleChangeListener((observableValue, s, t1) -> updateBusinessNPPExpense());
        Expense_Operating_Other_Amount_NPP.setSingleChangeListener((observableValue, s, t1) -> updateBusinessNPPExpense());

    }


    /**
     * Sums cost of sales, foreign resident withholding and eleven NPP expenses, then refreshes the
     * combined boxes, including the withholding one.
     */
    public void updateBusinessNPPExpense() {

        Double total = null;

        total = addDouble(total,CostOfSalesNPP);
        total = addDouble(total,Expense_ForeignResidentWithholding_Amount_NPP);
        total = addDouble(total,Expense_Operating_EmploymentCostsTotal_Amount_NPP);
        total = addDouble(total,SuperannuationContribution_EmployerContributions_Amount_NPP);
        total = addDouble(total,Expense_Operating_BadDebts_Amount_NPP);
        total = addDouble(total,Expense_Operating_Lease_Amount_NPP);
        total = addDouble(total,Expense_Operating_Rent_Amount_NPP);
        total = addDouble(total,Expense_Operating_InterestAustralia_Amount_NPP);
        total = addDouble(total,Expense_Operating_InterestForeign_Amount_NPP);
        total = addDouble(total,Expense_DepreciationandAmortisation_Amount_NPP);
        total = addDouble(total,Expense_Operating_MotorVehicle_Amount_NPP);
        total = addDouble(total,Expense_Operating_RepairsAndMaintenance_Amount_NPP);
        total = addDouble(total,Expense_Operating_Other_Amount_NPP);

        if(total == null) {
            Expense_Operating_BusinessNonPrimaryProduction_Amount.setZalrotroElementValue(null);
        } else {
            Expense_Operating_BusinessNonPrimaryProduction_Amount.setZalrotroElementValue(""+total.intValue());
        }

        try {
            // The cast picks the Double overload; a bare null would fit both two-argument
            // overloads and not compile. The combined box gets the NPP value alone.
            updateIITR0005FieldSum("Expense.ForeignResidentWithholding.Amount",(Double)null,Expense_ForeignResidentWithholding_Amount_NPP);
            updateIITR0005FieldSum("Expense.Operating.EmploymentCostsTotal.Amount", Expense_Operating_EmploymentCostsTotal_Amount_PP, Expense_Operating_EmploymentCostsTotal_Amount_NPP);
            updateIITR0005FieldSum("SuperannuationContribution.EmployerContributions.Amount", SuperannuationContribution_EmployerContributions_Amount_PP, SuperannuationContribution_EmployerContributions_Amount_NPP);
            updateIITR0005FieldSum("Expense.Operating.BadDebts.Amount", Expense_Operating_BadDebts_Amount_PP, Expense_Operating_BadDebts_Amount_NPP);
            updateIITR0005FieldSum("Expense.Operating.Lease.Amount", Expense_Operating_Lease_Amount_PP, Expense_Operating_Lease_Amount_NPP);
            updateIITR0005FieldSum("Expense.Operating.Rent.Amount", Expense_Operating_Rent_Amount_PP, Expense_Operating_Rent_Amount_NPP);
            updateIITR0005FieldSum("Expense.Operating.InterestAustralia.Amount", Expense_Operating_InterestAustralia_Amount_PP, Expense_Operating_InterestAustralia_Amount_NPP);
            updateIITR0005FieldSum("Expense.Operating.InterestForeign.Amount", Expense_Operating_InterestForeign_Amount_PP, Expense_Operating_InterestForeign_Amount_NPP);
            updateIITR0005FieldSum("Expense.DepreciationandAmortisation.Amount", Expense_DepreciationandAmortisation_Amount_PP, Expense_DepreciationandAmortisation_Amount_NPP);
            updateIITR0005FieldSum("Expense.Operating.MotorVehicle.Amount", Expense_Operating_MotorVehicle_Amount_PP, Expense_Operating_MotorVehicle_Amount_NPP);
            updateIITR0005FieldSum("Expense.Operating.RepairsAndMaintenance.Amount", Expense_Operating_RepairsAndMaintenance_Amount_PP, Expense_Operating_RepairsAndMaintenance_Amount_NPP);
            updateIITR0005FieldSum("Expense.Operating.Other.Amount",Expense_Operating_Other_Amount_PP, Expense_Operating_Other_Amount_NPP);
        } catch (Exception e) {
            e.printStackTrace();
            errorDisplay.displayError(e.getMessage());
        }

    }

    /**
     * Business income, expense total, the three allowance boxes and the two reconciliation boxes
     * recompute the PP net amount.
     */
    public void updateBusinessNetPPTYInit() {

        TotalBusinessIncomePP.setSingleChangeListener((observableValue, s, t1) -> updateBusinessNetPPTY());
        Expense_Operating_BusinessPrimaryProduction_Amount.setSingleChangeListener((observableValue, s, t1) -> updateBusinessNetPPTY());
        Expense_CapitalExpenditureSpecifiedAllowableDeduction_Amount_PP.setSingleChangeListener((observableValue, s, t1) -> updateBusinessNetPPTY());
        Expense_ProjectPoolAllowableDeduction_Amount_PP.setSingleChangeListener((observableValue, s, t1) -> updateBusinessNetPPTY());
        Expense_LandcareOperationsAcceleratedDepreciation_Amount_PP.setSingleChangeListener((observableValue, s, t1) -> updateBusinessNetPPTY());
        // The reconciliation income box also enters the estimate and low income super directly.
        Income_ReconciliationAdjustmentTotal_Amount_PP.setSingleChangeListener((observableValue, s, t1) -> {
            updateBusinessNetPPTY();
            calculateEstimatedIncome();
            calculateLowIncomeSuperEligible();
        });
        Expense_ReconciliationAdjustments_Amount_PP.setSingleChangeListener((observableValue, s, t1) -> updateBusinessNetPPTY());

    }

    /**
     * Income minus expenses and the three allowances, plus both reconciliation amounts. Example:
     * 50000 minus 30000, 2000 and 1000, plus 500 and -200, gives "17300".
     */
    public void updateBusinessNetPPTY() {

        Double total = null;

        total = addDouble(total,TotalBusinessIncomePP);
        total = subtractDouble(total,Expense_Operating_BusinessPrimaryProduction_Amount);
        total = subtractDouble(total,Expense_CapitalExpenditureSpecifiedAllowableDeduction_Amount_PP);
        total = subtractDouble(total,Expense_ProjectPoolAllowableDeduction_Amount_PP);
        total = subtractDouble(total,Expense_LandcareOperationsAcceleratedDepreciation_Amount_PP);
        total = addDouble(total,Income_ReconciliationAdjustmentTotal_Amount_PP);
        // The expense reconciliation is added rather than subtracted, so its sign decides the
        // direction.
        total = addDouble(total,Expense_ReconciliationAdjustments_Amount_PP);

        if(total == null) {
            Income_BusinessPrimaryProductionNet_Amount.setZalrotroElementValue(null);
        } else {
            Income_BusinessPrimaryProductionNet_Amount.setZalrotroElementValue(""+total.intValue());
        }

        // Refreshes the five combined allowance and reconciliation boxes from the PP and NPP
        // pairs.
        try {
            updateIITR0005FieldSum("Expense.CapitalExpenditureSpecifiedAllowableDeduction.Amount", Expense_CapitalExpenditureSpecifiedAllowableDeduction_Amount_PP, Expense_CapitalExpenditureSpecifiedAllowableDeduction_Amount_NPP);
            updateIITR0005FieldSum("Expense.ProjectPoolAllowableDeduction.Amount", Expense_ProjectPoolAllowableDeduction_Amount_PP, Expense_ProjectPoolAllowableDeduction_Amount_NPP);
            updateIITR0005FieldSum("Expense.LandcareOperationsAcceleratedDepreciation.Amount",Expense_LandcareOperationsAcceleratedDepreciation_Amount_PP, Expense_LandcareOperationsAcceleratedDepreciation_Amount_NPP);
            updateIITR0005FieldSum("Income.ReconciliationAdjustmentTotal.Amount",Income_ReconciliationAdjustmentTotal_Amount_PP, Income_ReconciliationAdjustmentTotal_Amount_NPP);
            updateIITR0005FieldSum("Expense.ReconciliationAdjustments.Amount",Expense_ReconciliationAdjustments_Amount_PP, Expense_ReconciliationAdjustments_Amount_NPP);
        } catch (Exception e) {
            e.printStackTrace();
            errorDisplay.displayError(e.getMessage());
        }

    }

    /**
     * Same wiring as the PP net amount, for the NPP boxes.
     */
    public void updateBusinessNetNPPTYInit() {

        TotalBusinessIncomeNPP.setSingleChangeListener((observableValue, s, t1) -> updateBusinessNetNPPTY());
        Expense_Operating_BusinessNonPrimaryProduction_Amount.setSingleChangeListener((observableValue, s, t1) -> updateBusinessNetNPPTY());
        Expense_CapitalExpenditureSpecifiedAllowableDeduction_Amount_NPP.setSingleChangeListener((observableValue, s, t1) -> updateBusinessNetNPPTY());
        Expense_ProjectPoolAllowableDeduction_Amount_NPP.setSingleChangeListener((observableValue, s, t1) -> updateBusinessNetNPPTY());
        Expense_LandcareOperationsAcceleratedDepreciation_Amount_NPP.setSingleChangeListener((observableValue, s, t1) -> updateBusinessNetNPPTY());
        Income_ReconciliationAdjustmentTotal_Amount_NPP.setSingleChangeListener((observableValue, s, t1) -> {
            updateBusinessNetNPPTY();
            calculateEstimatedIncome();
            calculateLowIncomeSuperEligible();
        });
        Expense_ReconciliationAdjustments_Amount_NPP.setSingleChangeListener((observableValue, s, t1) -> updateBusinessNetNPPTY());

    }

    /**
     * Same calculation as updateBusinessNetPPTY over the NPP boxes, refreshing the same five
     * combined boxes.
     */
    public void updateBusinessNetNPPTY() {

        Double total = null;

        total = addDouble(total,TotalBusinessIncomeNPP);
        total = subtractDouble(total,Expense_Operating_BusinessNonPrimaryProduction_Amount);
        total = subtractDouble(total,Expense_CapitalExpenditureSpecifiedAllowableDeduction_Amount_NPP);
        total = subtractDouble(total,Expense_ProjectPoolAllowableDeduction_Amount_NPP);
        total = subtractDouble(total,Expense_LandcareOperationsAcceleratedDepreciation_Amount_NPP);
        total = addDouble(total,Income_ReconciliationAdjustmentTotal_Amount_NPP);
        total = addDouble(total,Expense_ReconciliationAdjustments_Amount_NPP);

        if(total == null) {
            Income_BusinessNonPrimaryProductionNet_Amount.setZalrotroElementValue(null);
        } else {
            Income_BusinessNonPrimaryProductionNet_Amount.setZalrotroElementValue(""+total.intValue());
        }

        try {
            updateIITR0005FieldSum("Expense.CapitalExpenditureSpecifiedAllowableDeduction.Amount", Expense_CapitalExpenditureSpecifiedAllowableDeduction_Amount_PP, Expense_CapitalExpenditureSpecifiedAllowableDeduction_Amount_NPP);
            updateIITR0005FieldSum("Expense.ProjectPoolAllowableDeduction.Amount", Expense_ProjectPoolAllowableDeduction_Amount_PP, Expense_ProjectPoolAllowableDeduction_Amount_NPP);
            updateIITR0005FieldSum("Expense.LandcareOperationsAcceleratedDepreciation.Amount",Expense_LandcareOperationsAcceleratedDepreciation_Amount_PP, Expense_LandcareOperationsAcceleratedDepreciation_Amount_NPP);
            updateIITR0005FieldSum("Income.ReconciliationAdjustmentTotal.Amount",Income_ReconciliationAdjustmentTotal_Amount_PP, Income_ReconciliationAdjustmentTotal_Amount_NPP);
            updateIITR0005FieldSum("Expense.ReconciliationAdjustments.Amount",Expense_ReconciliationAdjustments_Amount_PP, Expense_ReconciliationAdjustments_Amount_NPP);
        } catch (Exception e) {
            e.printStackTrace();
            errorDisplay.displayError(e.getMessage());
        }

    }


    /**
     * The business net amount and the prior-year deferred loss recompute the PP net.
     */
    public void updateBusinessNetPPInit() {

        Income_BusinessPrimaryProductionNet_Amount.setSingleChangeListener((observableValue, s, t1) -> updateBusinessNetPP());
        Tax_Losses_BusinessDeferredNonCommercialLossPriorYearPrimaryProduction_Amount.setSingleChangeListener((observableValue, s, t1) -> updateBusinessNetPP());

    }

    /**
     * Business PP net minus prior-year deferred losses, for example 17300 minus 2300 gives
     * "15000", written to both the box and its restated copy.
     */
    public void updateBusinessNetPP() {

        Double total = null;

        total = addDouble(total,Income_BusinessPrimaryProductionNet_Amount);
        total = subtractDouble(total,Tax_Losses_BusinessDeferredNonCommercialLossPriorYearPrimaryProduction_Amount);

        if(total == null) {
            Income_PrimaryProductionNet_Amount.setZalrotroElementValue(null);
            Income_PrimaryProductionNet_Amount_Restated.setZalrotroElementValue(null);
        } else {
            Income_PrimaryProductionNet_Amount.setZalrotroElementValue(""+total.intValue());
            Income_PrimaryProductionNet_Amount_Restated.setZalrotroElementValue(""+total.intValue());
        }

    }

    /**
     * Same wiring as the PP version for NPP.
     */
    public void updateBusinessNetNPPInit() {
        Income_BusinessNonPrimaryProductionNet_Amount.setSingleChangeListener((s, s1, s2) -> updateBusinessNetNPP());
        Tax_Losses_BusinessDeferredNonCommercialLossPriorYearNonPrimaryProduction_Amount.setSingleChangeListener((s, s1, s2) -> updateBusinessNetNPP());
    }

    /**
     * Business NPP net minus prior-year deferred losses, written to the box and its restated copy.
     */
    public void updateBusinessNetNPP() {
        Double total = null;
        total = addDouble(total, Income_BusinessNonPrimaryProductionNet_Amount);
        total = subtractDouble(total, Tax_Losses_BusinessDeferredNonCommercialLossPriorYearNonPrimaryProduction_Amount);
        if (total == null) {
            Income_NonPrimaryProductionNet_Amount.setZalrotroElementValue(null);
            Income_NonPrimaryProductionNet_Amount_Restated.setZalrotroElementValue(null);
        }
        else
        {
            Income_NonPrimaryProductionNet_Amount.setZalrotroElementValue("" + total.intValue());
            Income_NonPrimaryProductionNet_Amount_Restated.setZalrotroElementValue("" + total.intValue());
        }
    }

    /**
     * Creates a salary or wages row, places it before its placeholder and wires it to the totals
     * that read it. On any failure the error is shown and null is returned.
     */
    @FXML protected TaxReturnIITR0005SalaryOrWages addSalaryOrWage()
    {
        try {
            TaxReturnIITR0005SalaryOrWages sw = new TaxReturnIITR0005SalaryOrWages();
            // The row's controller is initialized by hand before the row is placed; setModel loads
            // data into it only after this method returns.
            sw.getZalrotroController().initialize();
            ObservableList<Node> children = salaryorwagesflowpane.getChildren();
            // Inserting at the placeholder's index puts the new row just before the placeholder,
            // after rows added earlier.
            int index = children.indexOf(addSalaryOrWagePosition);
            salaryorwagesflowpane.getChildren().add(index, sw);
            // Deleting removes the row and then recomputes, so the totals that scan the pane no
            // longer see it.
            sw.addDeleteListener(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent actionEvent) {
                    salaryorwagesflowpane.getChildren().remove(sw);
                    updateTotalTaxWithheld();
                    updateTotalIncomeOrLoss();
                    calculateLowIncomeSuperEligible();
                }
            });
            // Salary or wages rows also feed calculateLowIncomeSuperEligible, which the other
            // three salary pane row kinds do not call.
            sw.setSingleChangeListener(new ChangeListener<String>() {
                @Override
                public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                    updateTotalTaxWithheld();
                    updateTotalIncomeOrLoss();
                    calculateLowIncomeSuperEligible();
                }
            });
            return sw;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            errorDisplay.displayError(e.getMessage());
            return null;
        }
    }

    /**
     * ETP rows feed total withheld and total income; the same pattern as addSalaryOrWage.
     */
    @FXML protected TaxReturnIITR0005ETP addETP()
    {
        try {
            TaxReturnIITR0005ETP sw = new TaxReturnIITR0005ETP();
            sw.getZalrotroController().initialize();
            ObservableList<Node> children = salaryorwagesflowpane.getChildren();
            int index = children.indexOf(etpvbox);
            salaryorwagesflowpane.getChildren().add(index, sw);
            sw.addDeleteListener(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent actionEvent) {
                    salaryorwagesflowpane.getChildren().remove(sw);
                    updateTotalTaxWithheld();
                    updateTotalIncomeOrLoss();
                }
            });
            sw.setSingleChangeListener(new ChangeListener<String>() {
                @Override
                public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                    updateTotalTaxWithheld();
                    updateTotalIncomeOrLoss();
                }
            });
            return sw;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            errorDisplay.displayError(e.getMessage());
            return null;
        }
    }

    /**
     * Employer lump sum rows feed total withheld and total income.
     */
    @FXML protected TaxReturnIITR0005EmployerLumpSum addELS()
    {
        try {
            TaxReturnIITR0005EmployerLumpSum sw = new TaxReturnIITR0005EmployerLumpSum();
            sw.getZalrotroController().initialize();
            ObservableList<Node> children = salaryorwagesflowpane.getChildren();
            int index = children.indexOf(elsvbox);
            salaryorwagesflowpane.getChildren().add(index, sw);
            sw.addDeleteListener(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent actionEvent) {
                    salaryorwagesflowpane.getChildren().remove(sw);
                    updateTotalTaxWithheld();
                    updateTotalIncomeOrLoss();
                }
            });
            sw.setSingleChangeListener(new ChangeListener<String>() {
                @Override
                public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                    updateTotalTaxWithheld();
                    updateTotalIncomeOrLoss();
                }
            });
            return sw;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            errorDisplay.displayError(e.getMessage());
            return null;
        }
    }

    /**
     * Super lump sum rows feed total withheld and total income.
     */
    @FXML protected TaxReturnIITR0005SuperLumpSum addSLS()
    {
        try {
            TaxReturnIITR0005SuperLumpSum sw = new TaxReturnIITR0005SuperLumpSum();
            sw.getZalrotroController().initialize();
            ObservableList<Node> children = salaryorwagesflowpane.getChildren();
            int index = children.indexOf(slsvbox);
            salaryorwagesflowpane.getChildren().add(index, sw);
            sw.addDeleteListener(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent actionEvent) {
                    salaryorwagesflowpane.getChildren().remove(sw);
                    updateTotalTaxWithheld();
                    updateTotalIncomeOrLoss();
                }
            });
            sw.setSingleChangeListener(new ChangeListener<String>() {
                @Override
                public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                    updateTotalTaxWithheld();
                    updateTotalIncomeOrLoss();
                }
            });
            return sw;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            errorDisplay.displayError(e.getMessage());
            return null;
        }
    }


    /**
     * Private health insurance rows are placed and deleted but feed no total in this class.
     */
    @FXML protected TaxReturnIITR0005PrivateHealthInsurance addPHI()
    {
        try {
            TaxReturnIITR0005PrivateHealthInsurance sw = new TaxReturnIITR0005PrivateHealthInsurance();
            sw.getZalrotroController().initialize();
            ObservableList<Node> children = othernonsup.getChildren();
            int index = children.indexOf(phivbox);
            othernonsup.getChildren().add(index, sw);
            sw.addDeleteListener(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent actionEvent) {
                    othernonsup.getChildren().remove(sw);
                }
            });
            return sw;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            errorDisplay.displayError(e.getMessage());
            return null;
        }
    }

    /**
     * Other income rows feed the supplement income total and both loss calculations.
     */
    @FXML protected TaxReturnIITR0005OtherIncome addOtherIncome()
    {
        try {
            TaxReturnIITR0005OtherIncome sw = new TaxReturnIITR0005OtherIncome();
            sw.getZalrotroController().initialize();
            ObservableList<Node> children = supnonbus.getChildren();
            int index = children.indexOf(otherincomevbox);
            supnonbus.getChildren().add(index, sw);
            sw.addDeleteListener(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent actionEvent) {
                    supnonbus.getChildren().remove(sw);
                    updateTotalSupplementIncome();
                    calculateInvestmentLoss();
                    calculateRentalLoss();
                }
            });
            sw.setSingleChangeListener(new ChangeListener<String>() {
                @Override
                public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                    updateTotalSupplementIncome();
                    calculateInvestmentLoss();
                    calculateRentalLoss();
                }
            });
            return sw;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            errorDisplay.displayError(e.getMessage());
            return null;
        }
    }

    /**
     * Each CGT code gets a combo and its own delete button, added to the end of cgtexemptionvbox
     * rather than before a placeholder; no total reads them.
     */
    @FXML protected ZalrotroLabelCGTCodeComboAbstract addZalrotroLabelCGTCodeCombo()
    {
        try {
            ZalrotroLabelCGTCodeComboAbstract sw = new ZalrotroLabelCGTCodeCombo();
            sw.getZalrotroController().initialize();
            cgtexemptionvbox.getChildren().add(sw);
            // The button is a separate child placed right after its combo, and its handler removes
            // exactly that pair.
            Button b = new Button();
            b.setText("Delete exemption or rollover");
            cgtexemptionvbox.getChildren().add(b);
            b.addEventHandler(ActionEvent.ACTION, new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent actionEvent) {
                    cgtexemptionvbox.getChildren().remove(sw);
                    cgtexemptionvbox.getChildren().remove(b);
                }
            });
            return sw;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            errorDisplay.displayError(e.getMessage());
            return null;
        }
    }

    /**
     * Super contribution rows feed the supplement deductions here; updateAdjustedTI also adds
     * their gross when it runs.
     */
    @FXML protected TaxReturnIITR0005SuperContribution addPSC()
    {
        try {
            TaxReturnIITR0005SuperContribution sw = new TaxReturnIITR0005SuperContribution();
            sw.getZalrotroController().initialize();
            ObservableList<Node> children = supnonbus.getChildren();
            int index = children.indexOf(pscvbox);
            supnonbus.getChildren().add(index, sw);
            sw.addDeleteListener(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent actionEvent) {
                    supnonbus.getChildren().remove(sw);
                    updateSupplementDeductions();
                }
            });
            sw.setSingleChangeListener(new ChangeListener<String>() {
                @Override
                public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                    updateSupplementDeductions();
                }
            });
            return sw;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            errorDisplay.displayError(e.getMessage());
            return null;
        }
    }

    /**
     * Other deduction rows feed the supplement deductions and both loss calculations.
     */
    @FXML protected TaxReturnIITR0005OtherDeduction addOtherDeduction()
    {
        try {
            TaxReturnIITR0005OtherDeduction sw = new TaxReturnIITR0005OtherDeduction();
            sw.getZalrotroController().initialize();
            ObservableList<Node> children = supnonbus.getChildren();
            int index = children.indexOf(otherdeductionvbox);
            supnonbus.getChildren().add(index, sw);
            sw.addDeleteListener(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent actionEvent) {
                    supnonbus.getChildren().remove(sw);
                    updateSupplementDeductions();
                    calculateInvestmentLoss();
                    calculateRentalLoss();
                }
            });
            sw.setSingleChangeListener(new ChangeListener<String>() {
                @Override
                public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                    updateSupplementDeductions();
                    calculateInvestmentLoss();
                    calculateRentalLoss();
                }
            });
            return sw;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            errorDisplay.displayError(e.getMessage());
            return null;
        }
    }

    /**
     * Non-commercial loss rows are placed and deleted but feed no total in this class.
     */
    @FXML protected TaxReturnIITR0005NonCommercialLosses addLossActivity()
    {
        try {
            TaxReturnIITR0005NonCommercialLosses sw = new TaxReturnIITR0005NonCommercialLosses();
            sw.getZalrotroController().initialize();
            ObservableList<Node> children = supbusinc.getChildren();
            int index = children.indexOf(lossactivityvbox);
            supbusinc.getChildren().add(index, sw);
            sw.addDeleteListener(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent actionEvent) {
                    supbusinc.getChildren().remove(sw);
                }
            });
            return sw;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            errorDisplay.displayError(e.getMessage());
            return null;
        }
    }

    /**
     * Taxable income, fringe benefits, reportable super, tax-free pension, foreign income, the two
     * loss figures, child support and the death date each recompute adjusted taxable income.
     */
    public void updateAdjustedTIInit() {
        PersonDemographicDetails_Death_Date.setSingleDateChangeListener((s, s1, s2) -> updateAdjustedTI());
        Income_Taxable_Amount.setSingleChangeListener((s, s1, s2) -> updateAdjustedTI());
        Income_FringeBenefitsReportable_Amount_ELIGIBLE.setSingleChangeListener((s, s1, s2) -> {
            updateAdjustedTI();
            calculateEstimatedIncome();
            calculateLowIncomeSuperEligible();
        });
        Income_FringeBenefitsReportable_Amount_INELIGIBLE.setSingleChangeListener((s, s1, s2) -> {
            updateAdjustedTI();
            calculateEstimatedIncome();
            calculateLowIncomeSuperEligible();
        });
        // Reportable super also enters both loss calculations, which run first so the loss boxes
        // hold fresh values.
        SuperannuationContribution_EmployerReportable_Amount.setSingleChangeListener((s, s1, s2) -> {
            calculateInvestmentLoss();
            calculateRentalLoss();
            updateAdjustedTI();
            calculateEstimatedIncome();
            calculateLowIncomeSuperEligible();
        });
        Pension_TaxFree_Amount.setSingleChangeListener((s, s1, s2) -> updateAdjustedTI());
        InternationalDealings_ForeignIncomeTarget_Amount.setSingleChangeListener((s, s1, s2) -> updateAdjustedTI());
        Tax_Losses_FinancialInvestmentNet_Amount.setSingleChangeListener((s, s1, s2) -> updateAdjustedTI());
        Tax_Losses_RentalPropertyNet_Amount.setSingleChangeListener((s, s1, s2) -> updateAdjustedTI());
        ChildSupport_Payment_Amount.setSingleChangeListener((s, s1, s2) -> updateAdjustedTI());
    }

    /**
     * Adds positive taxable income, fringe benefits over the threshold, reportable super, tax-free
     * pension, target foreign income, both loss figures and super contribution rows, subtracts
     * child support, then scales up for a death inside the period. Unlike the spouse figure it is
     * not floored at zero.
     */
    public void updateAdjustedTI() {
        Double total = null;
        // A negative or empty taxable income adds nothing.
        Double ti = Income_Taxable_Amount.getDouble();
        if (ti != null && ti > 0)
            total = addDouble(total, ti);
        Double rfbte = Income_FringeBenefitsReportable_Amount_ELIGIBLE.getDouble();
        Double rfbti = Income_FringeBenefitsReportable_Amount_INELIGIBLE.getDouble();
        // Both fringe benefit boxes are compared together; below or at 3772 neither counts.
        Double rfbt = addDouble(rfbte, rfbti);
        // Reportable fringe benefits count only above the threshold; eligible ones at a reduced rate
        if (rfbt != null && rfbt > 3772) {
            // Example: eligible 3000 and ineligible 1000 total 4000, so 3000 times 0.53 gives 1590
            // plus 1000, adding 2590. With 1800 and 1800, 3600 is not above 3772 and nothing is
            // added.
            if (rfbte != null)
                total = addDouble(total, (rfbte * 0.53));
            total = addDouble(total, rfbti);
        }
        total = addDouble(total, SuperannuationContribution_EmployerReportable_Amount);
        total = addDouble(total, Pension_TaxFree_Amount);
        total = addDouble(total, InternationalDealings_ForeignIncomeTarget_Amount);
        total = addDouble(total, Tax_Losses_FinancialInvestmentNet_Amount);
        total = addDouble(total, Tax_Losses_RentalPropertyNet_Amount);
        total = subtractDouble(total, ChildSupport_Payment_Amount);
        // Only SuperContribution rows in supnonbus count here; a change in these rows runs
        // updateSupplementDeductions, not this method.
        for(Node n: supnonbus.getChildren())
            if (n instanceof TaxReturnIITR0005SuperContribution)
                total = addDouble(total, (((TaxReturnIITR0005SuperContribution)n).getGross()));

        // Annualise the total when the person died during the year
        LocalDate deathDate = PersonDemographicDetails_Death_Date.getLocalDate();
        // A death on endDate or before startDate leaves the total unscaled, as does a null total
        // or either period bound missing.
        if (total != null && deathDate != null && startDate != null && endDate != null &&
                deathDate.isBefore(endDate) && !deathDate.isBefore(startDate)) {
            // Both counts include the first day. Example: a 365-day period with death on day 73
            // gives yearDays 365 and aliveDays 73.
            long yearDays = startDate.until(endDate, ChronoUnit.DAYS) + 1;
            long aliveDays = startDate.until(deathDate, ChronoUnit.DAYS) + 1;
            // Continuing the example, 10000 becomes 10000 times 365 divided by 73, which is 50000.
            // A death on startDate gives aliveDays 1, the largest scale.
            total = total * yearDays / aliveDays;
        }

        // The truncated whole number is written, or the box is cleared when nothing was entered.
        if (total == null)
            Income_TaxableAdjusted_Amount.setZalrotroElementValue(null);
        else
            Income_TaxableAdjusted_Amount.setZalrotroElementValue("" + total.intValue());
    }

	/**
	 * psia1 to psia4 are the PSI income inputs, summed by updateNetPSI and added to the estimate.
	 */
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber psia1;

	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber psia2;

	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber psia3;

	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber psia4;

	/**
	 * bipp5 and binpp6 are signed; the estimate and low income super add their sum only when it is
	 * positive.
	 */
	@FXML
	protected ZalrotroLabelZeroDecimalNumber bipp5;

	@FXML
	protected ZalrotroLabelZeroDecimalNumber binpp6;

	/**
	 * Subtracted from closing stock for the inventory change in the estimate and low income super.
	 */
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber Assets_OpeningStock_Amount_INSTANT_PP;

	/**
	 * The deceased combo and every spouse box recompute the spouse figure.
	 */
	public void updateSpouseAdjustedTIInit() {
		PersonDemographicDetails_Deceased_Indicator_SPOUSE.setSingleComboChangeListener((s, o, n) -> {
			updateSpouseAdjustedTI();
		});
		Income_Taxable_Amount_SPOUSE.setSingleChangeListener((s, o, n) -> {
			updateSpouseAdjustedTI();
		});
		IncomeTax_TrustIncomeNotIncludedInTaxableIncome_Amount_SPOUSE.setSingleChangeListener((s, o, n) -> {
			updateSpouseAdjustedTI();
		});
		IncomeTax_FamilyTrustDistributionWhereTaxPaid_Amount_SPOUSE.setSingleChangeListener((s, o, n) -> {
			updateSpouseAdjustedTI();
		});
		Income_FringeBenefitsReportable_Amount_SPOUSEELIGIBLE.setSingleChangeListener((s, o, n) -> {
			updateSpouseAdjustedTI();
		});
		Income_FringeBenefitsReportable_Amount_SPOUSEINELIGIBLE.setSingleChangeListener((s, o, n) -> {
			updateSpouseAdjustedTI();
		});
		Pension_Total_Amount_SPOUSE.setSingleChangeListener((s, o, n) -> {
			updateSpouseAdjustedTI();
		});
		Pension_SpouseExempt_Amount_SPOUSE.setSingleChangeListener((s, o, n) -> {
			updateSpouseAdjustedTI();
		});
		SuperannuationContribution_EmployerReportable_Amount_SPOUSE.setSingleChangeListener((s, o, n) -> {
			updateSpouseAdjustedTI();
		});
		Pension_TaxFree_Amount_SPOUSE.setSingleChangeListener((s, o, n) -> {
			updateSpouseAdjustedTI();
		});
		InternationalDealings_ForeignIncomeTarget_Amount_SPOUSE.setSingleChangeListener((s, o, n) -> {
			updateSpouseAdjustedTI();
		});
		Tax_Losses_InvestmentNet_Amount_SPOUSE.setSingleChangeListener((s, o, n) -> {
			updateSpouseAdjustedTI();
		});
		ChildSupport_Payment_Amount_SPOUSE.setSingleChangeListener((s, o, n) -> {
			updateSpouseAdjustedTI();
		});
		SuperannuationPayment_BenefitLumpSumZeroTaxRate_Amount_SPOUSE.setSingleChangeListener((s, o, n) -> {
			updateSpouseAdjustedTI();
		});
	}

	/**
	 * Adds positive taxable income, fringe benefits over the threshold, exempt spouse pension,
	 * reportable super, tax-free pension, target foreign income and net investment losses,
	 * subtracts child support, and floors the result at zero.
	 */
	public void updateSpouseAdjustedTI() {
		// if spouse is deceased then leave the field enabled for the user to type in a value
		String deceased = PersonDemographicDetails_Deceased_Indicator_SPOUSE.getZalrotroElementValue();
		// Only the exact string "true" counts as deceased; null or any other value computes the
		// figure.
		if (deceased != null && deceased.equals("true")) {
			Income_TaxableAdjusted_Amount_SPOUSE.disableProperty().set(false);
			return;
		}
		// Disabling the box keeps the user from overwriting the computed value.
		Income_TaxableAdjusted_Amount_SPOUSE.disableProperty().set(true);
		Double total = null;

		// +Income Taxable
		Double ti = Income_Taxable_Amount_SPOUSE.getDouble();
		// A negative or empty taxable income adds nothing.
		if (ti != null && ti > 0) {
			total = addDouble(total, ti);
		}

		// +rfbt
		Double rfbte = Income_FringeBenefitsReportable_Amount_SPOUSEELIGIBLE.getDouble();
		Double rfbti = Income_FringeBenefitsReportable_Amount_SPOUSEINELIGIBLE.getDouble();
		Double rfbt = addDouble(rfbte, rfbti);
		// Same rule as for the person: eligible 3000 and ineligible 1000 add 1590 plus 1000.
		if (rfbt != null && rfbt > 3772.00D) {
			if (rfbte != null) {
				total = addDouble(total, rfbte * 0.53D);
			}
			total = addDouble(total, rfbti);
		}

		// other positive
		total = addDouble(total, Pension_SpouseExempt_Amount_SPOUSE);
		// Spouse reportable super, tax-free pension and foreign income are added as entered.
		total = addDouble(total, SuperannuationContribution_EmployerReportable_Amount_SPOUSE);

		total = addDouble(total, Pension_TaxFree_Amount_SPOUSE);

		total = addDouble(total, InternationalDealings_ForeignIncomeTarget_Amount_SPOUSE);
		total = addDouble(total, Tax_Losses_InvestmentNet_Amount_SPOUSE);

		// Child support may push the total below zero, which the next step floors.
		total = subtractDouble(total, ChildSupport_Payment_Amount_SPOUSE);

		if (total == null) {
			Income_TaxableAdjusted_Amount_SPOUSE.setZalrotroElementValue(null);
		} else {
			// Example: 2000 of income and 5000 of child support give -3000, written as "0".
			if (total < 0) {
				total = 0D;
			}
			Income_TaxableAdjusted_Amount_SPOUSE.setZalrotroElementValue("" + total.intValue());
		}
	}

	/**
	 * Total income before supplement items, set by updateTotalIncomeOrLoss and read by
	 * calculateEstimatedIncome.
	 */
	protected Double ei_TotalIncome = null;

	/**
	 * PP business income without bipp5, set by updateBusinessPPIncome; it stays null until that
	 * method first runs.
	 */
	protected Double ei_PPCalc = null;

	/**
	 * NPP business income without binpp6, set by updateBusinessNPPIncome.
	 */
	protected Double ei_NPPCalc = null;

	/**
	 * The two farm repayment boxes and gross foreign income feed only the estimate.
	 */
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber Income_FarmManagementEarlyRepaymentsNaturalDisaster_Amount;

	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber Income_FarmManagementOtherRepayments_Amount;

	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber InternationalDealings_ForeignIncomeGross_Amount;

	@FXML
	protected ZalrotroLabelZeroDecimalNumber Income_InvestmentNonPrimaryProductionNet_Amount;

	/**
	 * A value of "Short" makes both loss figures clear rather than show "0" when empty.
	 */
	@FXML
	protected ZalrotroLabelReturnTypeCombo IncomeTax_ReturnType_Code;

	@FXML
	protected ZalrotroLabelZeroDecimalNumber Income_RentalPropertyNonPrimaryProductionNet_Amount;

	/**
	 * Attaches the estimate's listeners to the three boxes that feed nothing else.
	 */
	public void calculateEstimatedIncomeInit() {
		Income_FarmManagementEarlyRepaymentsNaturalDisaster_Amount.setSingleChangeListener((s, o, n) -> {
			calculateEstimatedIncome();
		});
		Income_FarmManagementOtherRepayments_Amount.setSingleChangeListener((s, o, n) -> {
			calculateEstimatedIncome();
		});
		InternationalDealings_ForeignIncomeGross_Amount.setSingleChangeListener((s, o, n) -> {
			calculateEstimatedIncome();
		});
	}

	/**
	 * Builds estimated income from the cached totals and many boxes, adding some groups only when
	 * positive, and floors the result at zero.
	 */
	protected void calculateEstimatedIncome() {
		Double total = null;

		// ei_TotalIncome is whatever updateTotalIncomeOrLoss last computed, so its changes arrive
		// through that method.
		total = addDouble(total, ei_TotalIncome);
		total = addDouble(total, SuperannuationContribution_EmployerReportable_Amount);

		Double part = null;
		// The two partnership shares count only when their sum is positive. Example: -2000 and
		// 1500 give -500, which adds nothing.
		part = addDouble(part, Income_PartnershipPrimaryProductionShare_Amount);
		part = addDouble(part, Income_PartnershipLessForeignIncomeNonPrimaryProductionShare_Amount);
		if (part != null && part > 0D) {
			total = addDouble(total, part);
		}

		// Trust shares are added at any sign, unlike partnership shares.
		total = addDouble(total, Income_TrustPrimaryProductionNetShare_Amount);
		total = addDouble(total, Income_TrustLessNetCapitalGainAndForeignIncomeNonPrimaryProductionShare_Amount);
		total = addDouble(total, Income_TrustFrankedNonPrimaryProductionShare_Amount);

		total = addDouble(total, Income_FarmManagementEarlyRepaymentsNaturalDisaster_Amount);
		total = addDouble(total, Income_FarmManagementOtherRepayments_Amount);
		total = addDouble(total, Capital_Gains_Net_Amount);

		total = addDouble(total, Income_ControlledForeignCompaniesAttributableIncome_Amount);
		total = addDouble(total, InternationalDealings_TransferorTrustAttributedForeignIncome_Amount);
		total = addDouble(total, InternationalDealings_ForeignIncomeGross_Amount);
		total = addDouble(total, IncomeTax_FrankingCreditsNewZealand_Amount);

		total = addDouble(total, Income_RealEstateProperty_Rental_Amount);

		total = addDouble(total, IncomeTax_LifeInsuranceCompaniesAndFriendlySocietiesBonuses_Amount);
		total = addDouble(total, Income_ForestryManagedInvestmentScheme_Amount);
		// Each OtherIncome row's gross is added.
		for (Node n : supnonbus.getChildren()) {
			if (n instanceof TaxReturnIITR0005OtherIncome) {
				total = addDouble(total, ((TaxReturnIITR0005OtherIncome) n).getGross());
			}
		}

		// The undeducted purchase price deduction is subtracted.
		total = subtractDouble(total, IncomeTax_Deduction_ForeignPensionAnnuityIncomeUndeductedPurchasePrice_Amount);

		total = addDouble(total, psia1);
		total = addDouble(total, psia2);
		total = addDouble(total, psia3);
		total = addDouble(total, psia4);

		// The cached business sums come from the last run of the business income methods.
		total = addDouble(total, ei_PPCalc);
		total = addDouble(total, ei_NPPCalc);

		Double other = null;
		// bipp5 and binpp6 add only when their sum is positive; -4000 and 1000 add nothing.
		other = addDouble(other, bipp5);
		other = addDouble(other, binpp6);
		if (other != null && other > 0D) {
			total = addDouble(total, other);
		}

		// Inventory change is closing minus opening stock for NPP and PP together. Example: PP
		// closing 8000 and opening 5000 with no NPP stock gives 3000, which is added; a negative
		// change adds nothing.
		Double inventory = null;
		inventory = addDouble(inventory, Assets_ClosingStock_Amount_INSTANT_NPP);
		inventory = subtractDouble(inventory, Assets_OpeningStock_Amount_INSTANT_NPP);
		inventory = addDouble(inventory, Assets_ClosingStock_Amount_INSTANT_PP);
		inventory = subtractDouble(inventory, Assets_OpeningStock_Amount_INSTANT_PP);
		if (inventory != null && inventory > 0D) {
			total = addDouble(total, inventory);
		}

		// Both reconciliation income amounts are added at any sign.
		total = addDouble(total, Income_ReconciliationAdjustmentTotal_Amount_PP);
		total = addDouble(total, Income_ReconciliationAdjustmentTotal_Amount_NPP);

		// rfbt
		Double rfbte = Income_FringeBenefitsReportable_Amount_ELIGIBLE.getDouble();
		Double rfbti = Income_FringeBenefitsReportable_Amount_INELIGIBLE.getDouble();
		Double rfbt = addDouble(rfbte, rfbti);
		// Here both fringe benefit amounts are added in full when their sum exceeds 3772, with no
		// 0.53 factor.
		if (rfbt != null && rfbt > 3772.00D) {
			total = addDouble(total, rfbte);
			total = addDouble(total, rfbti);
		}

		if (total == null) {
			Income_Estimated_Amount.setZalrotroElementValue(null);
		} else {
			// Example: a net loss of -1200 is written as "0".
			if (total < 0) {
				total = 0D;
			}
			Income_Estimated_Amount.setZalrotroElementValue("" + total.intValue());
		}
	}

	/**
	 * Sums salary box and SalaryOrWages row gross, reportable super, cached business sums, a
	 * positive inventory change, positive bipp5 plus binpp6, reconciliation income and fringe
	 * benefits over the threshold, floored at zero.
	 */
	protected void calculateLowIncomeSuperEligible() {
		Double total = null;

		total = addDouble(total, Income_AllowancesEarningsTipsDirectorsFees_Amount);

		// Only SalaryOrWages rows count; ETP and lump sum rows in the same pane are skipped.
		for (Node n : salaryorwagesflowpane.getChildren()) {
			if (n instanceof TaxReturnIITR0005SalaryOrWages) {
				total = addDouble(total, ((TaxReturnIITR0005SalaryOrWages) n).getGross());
			}
		}

		total = addDouble(total, SuperannuationContribution_EmployerReportable_Amount);
		total = addDouble(total, ei_PPCalc);
		total = addDouble(total, ei_NPPCalc);

		// Same inventory rule as the estimate.
		Double inventory = null;
		inventory = addDouble(inventory, Assets_ClosingStock_Amount_INSTANT_NPP);
		inventory = subtractDouble(inventory, Assets_OpeningStock_Amount_INSTANT_NPP);
		inventory = addDouble(inventory, Assets_ClosingStock_Amount_INSTANT_PP);
		inventory = subtractDouble(inventory, Assets_OpeningStock_Amount_INSTANT_PP);
		if (inventory != null && inventory > 0D) {
			total = addDouble(total, inventory);
		}

		Double other = null;
		other = addDouble(other, bipp5);
		other = addDouble(other, binpp6);
		if (other != null && other > 0D) {
			total = addDouble(total, other);
		}

		total = addDouble(total, Income_ReconciliationAdjustmentTotal_Amount_PP);
		total = addDouble(total, Income_ReconciliationAdjustmentTotal_Amount_NPP);

		// rfbt
		Double rfbte = Income_FringeBenefitsReportable_Amount_ELIGIBLE.getDouble();
		Double rfbti = Income_FringeBenefitsReportable_Amount_INELIGIBLE.getDouble();
		Double rfbt = addDouble(rfbte, rfbti);
		// Same full-value fringe benefit rule as the estimate.
		if (rfbt != null && rfbt > 3772.00D) {
			total = addDouble(total, rfbte);
			total = addDouble(total, rfbti);
		}

		if (total == null) {
			Income_LowIncomeSuperannuationContributionEligible_Amount.setZalrotroElementValue(null);
		} else {
			if (total < 0) {
				total = 0D;
			}
			Income_LowIncomeSuperannuationContributionEligible_Amount.setZalrotroElementValue("" + total.intValue());
		}
	}

	/**
	 * The return type combo also recomputes both loss figures, since it decides how an empty
	 * result is shown.
	 */
	protected void calculateInvestmentLossInit() {
		Income_InvestmentNonPrimaryProductionNet_Amount.setSingleChangeListener((s, o, n) -> {
			calculateInvestmentLoss();
		});
		IncomeTax_ReturnType_Code.setSingleComboChangeListener((s, o, n) -> {
			calculateInvestmentLoss();
			calculateRentalLoss();
		});
	}

	/**
	 * Adds investment deductions, then subtracts investment income; a positive remainder is the
	 * net investment loss.
	 */
	protected void calculateInvestmentLoss() {
		Double total = null;

		// Deductions counted: financial low value pool, dividend deduction, trust and partnership
		// NPP deductions, forestry deduction and each OtherDeduction row's investment amount.
		total = addDouble(total, IncomeTax_Deduction_LowValuePoolFinancialInvestments_Amount);
		total = addDouble(total, IncomeTax_Deduction_Dividend_Amount);
		total = addDouble(total,
				IncomeTax_Deduction_TrustExcludingCapitalGainsAndForeignIncomeNonPrimaryProduction_Amount);
		total = addDouble(total, IncomeTax_Deduction_PartnershipExcludingForeignIncomeNonPrimaryProduction_Amount);
		total = addDouble(total, Expense_ForestryManagedInvestmentSchemeDeduction_Amount);

		for (Node n : supnonbus.getChildren()) {
			if (n instanceof TaxReturnIITR0005OtherDeduction) {
				total = addDouble(total, ((TaxReturnIITR0005OtherDeduction) n).getInvestmentAmount());
			}
		}

		// Example: deductions 3000 and 2000 make 5000; franked dividends 1000 and franking credits
		// 400 leave 3600.
		total = subtractDouble(total, Income_DividendsUnfranked_Amount);
		total = subtractDouble(total, Income_DividendsFranked_Amount);
		total = subtractDouble(total, IncomeTax_FrankingCredits_Amount);

		total = subtractDouble(total, Income_PartnershipInvestmentLessForeignIncomeNonPrimaryProductionShare_Amount);
		if (Income_TrustManagedInvestmentSchemeLessNetCapitalGainAndForeignIncomeNonPrimaryProductionShare_Amount != null) {
		total = subtractDouble(total,
				Income_TrustManagedInvestmentSchemeLessNetCapitalGainAndForeignIncomeNonPrimaryProductionShare_Amount);
		}
		if (Income_TrustFrankedInvestmentNonPrimaryProductionShare_Amount != null) {
		total = subtractDouble(total,
				Income_TrustFrankedInvestmentNonPrimaryProductionShare_Amount);
		}

		// The investment NPP net is subtracted at any sign, so a negative value raises the loss.
		total = subtractDouble(total, Income_InvestmentNonPrimaryProductionNet_Amount);

		// Both deferred investment losses reduce the figure.
		total = subtractDouble(total, Tax_Losses_DeferredNonCommercialPartnershipInvestmentShare_Amount);
		total = subtractDouble(total, Tax_Losses_DeferredNonCommercialSoleTraderInvestment_Amount);

		total = subtractDouble(total, InternationalDealings_ForeignSourceCompanyIncomeOther_Amount);
		total = subtractDouble(total, IncomeTax_FrankingCreditsNewZealand_Amount);

		total = subtractDouble(total, Income_ForestryManagedInvestmentScheme_Amount);
		// Each OtherIncome row's investment amount is subtracted.
		for (Node n : supnonbus.getChildren()) {
			if (n instanceof TaxReturnIITR0005OtherIncome) {
				total = subtractDouble(total, ((TaxReturnIITR0005OtherIncome) n).getInvestmentAmount());
			}
		}

		if (total == null) {
			// With nothing entered, a "Short" return clears the box and any other return type
			// writes "0".
			if ("Short".equals(IncomeTax_ReturnType_Code.getZalrotroElementValue())) {
				Tax_Losses_FinancialInvestmentNet_Amount.setZalrotroElementValue(null);
			} else {
				Tax_Losses_FinancialInvestmentNet_Amount.setZalrotroElementValue("0");
			}
		} else {
			// Income above deductions gives 0; for example 5000 of deductions against 6000 of
			// income gives -1000, written as "0".
			if (total < 0) {
				total = 0D;
			}
			Tax_Losses_FinancialInvestmentNet_Amount.setZalrotroElementValue("" + total.intValue());
		}
	}

	/**
	 * The rental NPP net box feeds only the rental loss here.
	 */
	protected void calculateRentalLossInit() {
		Income_RentalPropertyNonPrimaryProductionNet_Amount.setSingleChangeListener((s, o, n) -> {
			calculateRentalLoss();
		});
	}

	/**
	 * Adds rental deductions and subtracts rental income; a positive remainder is the net rental
	 * loss, floored at zero.
	 */
	protected void calculateRentalLoss() {
		Double total = null;

		total = addDouble(total, IncomeTax_Deduction_LowValuePoolRentalProperties_Amount);
		total = addDouble(total, IncomeTax_Deduction_PartnershipRentalNonPrimaryProduction_Amount);
		for (Node n : supnonbus.getChildren()) {
			if (n instanceof TaxReturnIITR0005OtherDeduction) {
				total = addDouble(total, ((TaxReturnIITR0005OtherDeduction) n).getRentAmount());
			}
		}

		// NetRent is already rent less deductions, so subtracting a negative net rent raises the
		// loss. Example: NetRent -3000 with nothing else gives 3000.
		total = subtractDouble(total, NetRent);
		total = subtractDouble(total, Income_PartnershipRentalNonPrimaryProductionShare_Amount);
		total = subtractDouble(total, Income_RentalPropertyNonPrimaryProductionNet_Amount);
		total = subtractDouble(total, Tax_Losses_DeferredNonCommercialPartnershipRentalShare_Amount);
		total = subtractDouble(total, Tax_Losses_DeferredNonCommercialSoleTraderRental_Amount);

		// Foreign rent and each OtherIncome row's rental amount reduce the loss.
		total = subtractDouble(total, InternationalDealings_ForeignRent_Amount);
		for (Node n : supnonbus.getChildren()) {
			if (n instanceof TaxReturnIITR0005OtherIncome) {
				total = subtractDouble(total, ((TaxReturnIITR0005OtherIncome) n).getRentalAmount());
			}
		}

		// Same empty rule as the investment loss: "Short" clears, any other type writes "0".
		if (total == null) {
			if ("Short".equals(IncomeTax_ReturnType_Code.getZalrotroElementValue())) {
				Tax_Losses_RentalPropertyNet_Amount.setZalrotroElementValue(null);
			} else {
				Tax_Losses_RentalPropertyNet_Amount.setZalrotroElementValue("0");
			}
		} else {
			// Rental income above deductions gives 0.
			if (total < 0) {
				total = 0D;
			}
			Tax_Losses_RentalPropertyNet_Amount.setZalrotroElementValue("" + total.intValue());
		}
	}
}
