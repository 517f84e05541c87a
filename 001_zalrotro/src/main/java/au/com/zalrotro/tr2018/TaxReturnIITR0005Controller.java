package au.com.zalrotro.tr2018;
import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.trn.IITR0005;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroBranchController;
import au.com.zalrotro.widget.ZalrotroFlowPane;
import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;
import au.com.zalrotro.widget.ZalrotroLabelCheckbox;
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

/**
 * Form controller for an IITR0005 return. It loads a model into the widgets and repeating
 * sections, and writes the widgets back into that model as XBRL.
 */
public class TaxReturnIITR0005Controller extends ZalrotroBranchController {

	// generic elements
	protected DocumentBuilder dBuilder;
	/**
	 * Stays null until setModel is called, so getModel returns null before then.
	 */
	private IITR0005 iitr0005;

	// core elements
	@FXML
	protected ZalrotroFlowPane othernonsup;
	@FXML
	protected ZalrotroFlowPane supnonbus;
	@FXML
	protected ZalrotroFlowPane supbusinc;
	
	// error display
	protected ErrorDisplay errorDisplay;
	
	// declaration elements
	@FXML
	protected ZalrotroLabelCheckbox Declaration_StatementAccepted_Indicator_INT;
	@FXML
	protected ZalrotroLabelDate Declaration_Signature_Date_INT;
	@FXML
	protected ZalrotroLabelLabel Report_TargetFinancial_Year;

	protected String type;
	protected String status;
	protected String year;
	
	protected LocalDate startDate;
	protected LocalDate endDate;

	// titled panes
	@FXML
	protected TitledPane farmtp;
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
	@FXML
	protected ZalrotroLabelZeroDecimalNumber CostOfSalesPP;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber Assets_OpeningStock_Amount_INSTANT_NPP;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber Expense_Purchases_AndOtherCosts_Amount_NPP;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber Assets_ClosingStock_Amount_INSTANT_NPP;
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
	@FXML
	protected ZalrotroLabelZeroDecimalNumber Expense_Operating_BusinessPrimaryProduction_Amount;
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
	@FXML
	protected ZalrotroLabelZeroDecimalNumber Expense_Operating_BusinessNonPrimaryProduction_Amount;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber Expense_CapitalExpenditureSpecifiedAllowableDeduction_Amount_PP;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber Expense_ProjectPoolAllowableDeduction_Amount_PP;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber Expense_LandcareOperationsAcceleratedDepreciation_Amount_PP;
	@FXML
	protected ZalrotroLabelZeroDecimalNumber Income_ReconciliationAdjustmentTotal_Amount_PP;
	@FXML
	protected ZalrotroLabelZeroDecimalNumber Expense_ReconciliationAdjustments_Amount_PP;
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
	@FXML
	protected ZalrotroLabelZeroDecimalNumber Income_BusinessNonPrimaryProductionNet_Amount;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber Tax_Losses_BusinessDeferredNonCommercialLossPriorYearPrimaryProduction_Amount;
	@FXML
	protected ZalrotroLabelZeroDecimalNumber Income_PrimaryProductionNet_Amount;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber Tax_Losses_BusinessDeferredNonCommercialLossPriorYearNonPrimaryProduction_Amount;
	@FXML
	protected ZalrotroLabelZeroDecimalNumber Income_NonPrimaryProductionNet_Amount;

	// repeating element containers
	@FXML
	protected ZalrotroFlowPane salaryorwagesflowpane;
	@FXML
	protected VBox addSalaryOrWagePosition;
	@FXML
	protected VBox etpvbox;
	@FXML
	protected VBox elsvbox;
	@FXML
	protected VBox slsvbox;
	@FXML
	protected VBox phivbox;
	@FXML
	protected VBox otherincomevbox;
	@FXML
	protected VBox cgtexemptionvbox;
	@FXML
	protected VBox pscvbox;
	@FXML
	protected VBox otherdeductionvbox;
	@FXML
	protected VBox lossactivityvbox;

	// income test elements
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber Income_FringeBenefitsReportable_Amount_ELIGIBLE;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber Income_FringeBenefitsReportable_Amount_INELIGIBLE;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber SuperannuationContribution_EmployerReportable_Amount;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber Pension_TaxFree_Amount;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber InternationalDealings_ForeignIncomeTarget_Amount;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber Tax_Losses_FinancialInvestmentNet_Amount;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber Tax_Losses_RentalPropertyNet_Amount;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber ChildSupport_Payment_Amount;
	@FXML
	protected ZalrotroLabelZeroDecimalNumber Income_TaxableAdjusted_Amount;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber Income_Estimated_Amount;
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber Income_LowIncomeSuperannuationContributionEligible_Amount;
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
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber Income_TaxableAdjusted_Amount_SPOUSE;
	

	/**
	 * The error display is used to report failures during initialize.
	 */
	public TaxReturnIITR0005Controller(ErrorDisplay errorDisplay) {
		this.errorDisplay = errorDisplay;
	}

	@Override
	public void initialize() {
		super.initialize();

		// If the builder cannot be created, the error is shown and initialization continues with
		// dBuilder still null. buildZalrotroXBRL and setModel both rely on it.
		try {
			// create a doc builder factory and make it namespace aware
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			// Namespace awareness keeps element namespaces when documents are built and parsed for
			// the XBRL data.
			dbFactory.setNamespaceAware(true);

			// init the builder
			dBuilder = dbFactory.newDocumentBuilder();
		} catch (Exception e) {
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

		updateNetPrimaryProductionInit();
		updatePartNonPrimaryProductionInit();
		updateTrustNonPrimaryProductionInit();
		updateFrankedNonPrimaryProductionInit();
		updateNetNonPrimaryProductionAmountInit();
		updateInternationalNetInit();

		updateNetRentInit();
		updateTotalSupplementIncomeInit();
		updateSupplementDeductionsInit();
		updateSupplementOffsetsInit();
		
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
		
		calculateEstimatedIncomeInit();
		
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
				// Any non-empty value stamps today's date, and each later change stamps it again.
				// Clearing the indicator leaves the stored date as it is.
				if (newValue != null && !newValue.isEmpty()) {
					Declaration_Signature_Date_INT.setLocalDate(LocalDate.now());
				}
			}
		});
	}

	public void setTaxReturnDetails(String type, String status, String year, LocalDate startDate, LocalDate endDate) {
		this.type = type;
		this.status = status;
		this.year = year;
		
		this.startDate = startDate;
		this.endDate = endDate;
		
		// This runs after the dates and year are stored, so the recalculation uses the new
		// details.
		updateAdjustedTI();
		
		Report_TargetFinancial_Year.setZalrotroElementValue(year);
	}

	/*** ACCESSORS ***/
	
	protected ZalrotroElement getModel() {
		return iitr0005;
	}

	@Override
	public void buildZalrotroXBRL(Document resultDoc, Element resultElement) throws Exception {

		// The form is first written into a scratch document, which is then loaded into the model,
		// and only the model is appended to the caller's document.
		Document doc = dBuilder.newDocument();

		super.buildZalrotroXBRL(doc, null);
		
		// we need to load the ZalrotroXBRL data into the correct model
		ZalrotroElement model = getModel();
		
		// The model's content is fully overwritten from the form, so any value not present in the
		// widgets is not kept.
		model.loadDocumentElementOverwriteFull(doc, doc.getDocumentElement());
		
		// if we are at the top level then we want to add the model
		if (resultElement == null) {
			model.appendToElement(resultDoc);
		} else {
			model.appendToElement(resultDoc, resultElement);			
		}				
	}

	/**
	 * Replaces the model and rebuilds the form from it: plain fields, then repeating rows, then
	 * the title panes. After this call getModel() is never null.
	 */
	public void setModel(IITR0005 iitr0005) throws Exception {
		this.iitr0005 = iitr0005;

		if (iitr0005 == null) {
			this.iitr0005 = new IITR0005();
		}

		// Fields are cleared before loading, so values from a previous model do not survive where
		// the new document has no element for them.
		clearZalrotroXBRL();

		// This tests the argument, not the field, so a null argument leaves a fresh empty model in
		// place but skips loading its document and every repeating set below.
		if (iitr0005 != null) {
			Document doc = iitr0005.buildDocument();

			if (doc != null) {
				loadZalrotroXBRL(doc, doc.getDocumentElement());
			}
		}

		// Repeating sections from the previous model are removed before the new ones are added, so
		// calling setModel again never duplicates rows. Other children of these panes stay in
		// place.
		ArrayList<Node> remove;
		
		remove = new ArrayList<Node>();
		
		// Matches are collected first and removed afterwards, because removing from the live child
		// list while iterating it would disturb the iteration.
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

		salaryorwagesflowpane.getChildren().removeAll(remove);

		remove = new ArrayList<Node>();
		
		for (Node n : othernonsup.getChildren()) {	
			if (n instanceof TaxReturnIITR0005PrivateHealthInsurance) {
				remove.add(n);
			}			
		}
		
		othernonsup.getChildren().removeAll(remove);
		
		remove = new ArrayList<Node>();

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
		
		for (Node n : supbusinc.getChildren()) {
			if (n instanceof TaxReturnIITR0005NonCommercialLosses) {
				remove.add(n);
			}
		}
		
		supbusinc.getChildren().removeAll(remove);

		// pre-emptive clear in case we don't have an IITR0005 already
		cgtexemptionvbox.getChildren().clear();

		if (iitr0005 != null) {	
			List<ZalrotroElement> ges;
			
			ges = iitr0005.getChildElementSet("SalaryOrWages");
			for (ZalrotroElement ge : ges) {
				TaxReturnIITR0005SalaryOrWages sw = addSalaryOrWage();
				
				// Each repeated element is copied into its own document, so the row's controller
				// loads with that element as the document root rather than the whole return.
				Document doc = dBuilder.newDocument();
				ge.appendToElement(doc);
				sw.getZalrotroController().loadZalrotroXBRL(doc, doc.getDocumentElement());
			}
			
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

			// CGT exemption codes are single values rather than nested elements, so each one is
			// copied straight into a new combo.
			ges = iitr0005.getChildElementSet("CapitalGainsTax.ExemptionOrRolloverApplied.Code");
			for (ZalrotroElement ge : ges) {
				ZalrotroLabelCGTCodeComboAbstract sw = addZalrotroLabelCGTCodeCombo();
				
				sw.setZalrotroElementValue(ge.getZalrotroElementValue());
			}
		}
		
		// All panes are collapsed first, so expandTitlePanes starts from the same state for every
		// model loaded.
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
	 * Null means "no value yet". The result is null only when both inputs are null. For example,
	 * null plus a field holding 5 gives 5, and 3 plus a blank field gives 3.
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
	 * Blank fields are skipped rather than counted as zero, so the result is null only when both
	 * fields are blank. For example, 4 and blank gives 4, and 4 and 6 gives 10.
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

}
