package au.com.zalrotro.tr2018;

import au.com.zalrotro.trn.AgentDetails;
import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.trn.ProfileElectronicContact;
import au.com.zalrotro.trn.TFND0004AddressDetailsBusiness;
import au.com.zalrotro.widget.ZalrotroBranchController;
import au.com.zalrotro.widget.ZalrotroFlowPane;
import au.com.zalrotro.widget.ZalrotroLabelCheckbox;
import au.com.zalrotro.widget.ZalrotroLabelLabel;
import au.com.zalrotro.widget.ZalrotroLabelText;
import au.com.zalrotro.widget.ZalrotroLabelZeroDecimalPositiveNumber;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import javafx.fxml.FXML;
import javafx.scene.Node;

/**
 * Controller for the IITR0005 tax return screen. It fills identifier, address and agent labels
 * from master data and keeps the derived totals in step with their input fields through change
 * listeners. Totals are built with the null-tolerant helpers, so a total stays blank only when
 * every input is blank.
 */
public class TaxReturnIITR0005Controller extends ZalrotroBranchController {

	/**
	 * The pattern always gives two decimals and no grouping separator, e.g. 0.5 gives "0.50" and
	 * 1234.567 gives "1234.57".
	 */
	protected NumberFormat format2dp=new DecimalFormat("#0.00");
	
	// Identifiers
	
    @FXML protected ZalrotroLabelLabel Identifiers_TaxAgentNumber_Identifier;
    @FXML protected ZalrotroLabelLabel Identifiers_AustralianBusinessNumber_Identifier_INT;
    @FXML protected ZalrotroLabelLabel Identifiers_TaxFileNumber_Identifier;
    @FXML protected ZalrotroLabelCheckbox Declaration_StatementAccepted_Indicator_INT;
    @FXML protected ZalrotroLabelLabel Identifiers_AustralianBusinessNumber_Identifier;
    
    @FXML protected ZalrotroLabelLabel OrganisationNameDetails_OrganisationalName_Text;
    @FXML protected ZalrotroLabelLabel BUS_AddressDetails_Line1_Text;
    @FXML protected ZalrotroLabelLabel BUS_AddressDetails_Line2_Text;
    @FXML protected ZalrotroLabelLabel BUS_AddressDetails_LocalityName_Text;
    @FXML protected ZalrotroLabelLabel BUS_AddressDetails_StateOrTerritory_Code;
    @FXML protected ZalrotroLabelLabel BUS_AddressDetails_Postcode_Text;

    @FXML protected ZalrotroLabelLabel AddressDetails_Line1_Text;
    @FXML protected ZalrotroLabelLabel AddressDetails_Line2_Text;
    @FXML protected ZalrotroLabelLabel AddressDetails_LocalityName_Text;
    @FXML protected ZalrotroLabelLabel AddressDetails_StateOrTerritory_Code;
    @FXML protected ZalrotroLabelLabel AddressDetails_Postcode_Text;
    @FXML protected ZalrotroLabelCountryLabel AddressDetails_Country_Code;

    @FXML protected ZalrotroLabelLabel agentIntPersonUnstructuredName_FullName_Text;
    @FXML protected ZalrotroLabelLabel agentElectronicContact_Telephone_Area_Code;
    @FXML protected ZalrotroLabelLabel agentElectronicContact_Telephone_Minimal_Number;

    // Pay as you go tax withheld and matching income amounts
    
    @FXML protected ZalrotroLabelZeroDecimalPositiveNumber IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldAllowancesEarningsTipsDirectorsFees_Amount;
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
    
    @FXML protected ZalrotroLabelZeroDecimalPositiveNumber IncomeTax_PayAsYouGoWithholding_CreditTaxWithheld_Amount;
    
    @FXML protected ZalrotroLabelZeroDecimalPositiveNumber Income_Interest_Gross_Amount;
    
    /**
     * Holds the repeatable income entries. Only SalaryOrWages, EmployerLumpSum, ETP and
     * SuperLumpSum children feed the totals. Any other node type is skipped.
     */
    @FXML protected ZalrotroFlowPane salaryorwagesflowpane;
    
	/**
	 * Calculate Amount1 - Amount2 (allowing null as 0 but not returning null unless both null)
	 * 
	 * @param amount1 Amount 1
	 * @param amount2 Amount 2
	 * @return Difference
	 */
	protected Double subtractDouble(Double amount1, ZalrotroLabelText amount2) {
		
		// amount2 must be a non-null widget. Only its value may be blank, and a blank value leaves
		// amount1 unchanged. Examples: (null, 5) gives -5.0, and (10, 4) gives 6.0.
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
		
		// Null is treated as "nothing entered", not as zero, so the result is null only when both
		// inputs are null. Examples: (null, 3.0) gives 3.0, and (2.0, 3.0) gives 5.0.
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
		
		// Same null rules as addDouble, except a missing amount1 negates amount2. Example: (null,
		// 5.0) gives -5.0.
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
		// A null master file blanks every business identifier and both address groups, including
		// the postal country.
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
			Identifiers_AustralianBusinessNumber_Identifier.setText(businessMasterFile.getBusinessABN());
			Identifiers_TaxFileNumber_Identifier.setText(businessMasterFile.getBusinessTFN());
		    
		    OrganisationNameDetails_OrganisationalName_Text.setText(businessMasterFile.getBusinessTradingName());
		    
		    // The business and postal addresses are handled separately. A missing address clears
		    // only its own group of labels.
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
		    
		    addr=businessMasterFile.getBusinessPostalAddress();
		    
		    if (addr!=null) {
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
	}
	
	/**
	 * Set profile details
	 * 
	 * @param profileXBRL Profile holding the agent details
	 */

	public void setProfileDetails(Profile profileXBRL) {
		AgentDetails agentDetails=null;
		
		if (profileXBRL!=null)
			agentDetails=profileXBRL.getAgentDetails();
		
		// When there are no agent details, none of the agent labels or the declaration checkbox
		// are touched. They keep whatever they showed before.
		if (agentDetails!=null) {
			// The declaration checkbox is reset every time agent details are loaded, so the
			// acceptance has to be given again.
			Declaration_StatementAccepted_Indicator_INT.setZalrotroElementValue(null);
			Identifiers_AustralianBusinessNumber_Identifier_INT.setText(agentDetails.getAgentABN());
			Identifiers_TaxAgentNumber_Identifier.setText(agentDetails.getAgentNumber());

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
		// Null in gives null out, so a blank value stays blank instead of showing "0.00".
		if (val==null)
			return null;
		return format2dp.format(val);
	}
	
	/**
	 * Initialise total tax withheld listeners
	 */
	
	public void updateTotalTaxWithheldInit() {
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
		// Starting from null rather than 0 lets the total field be cleared when nothing at all has
		// been entered.
		Double total=null;
		
		total=addDouble(total, IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldAllowancesEarningsTipsDirectorsFees_Amount);
		total=addDouble(total, IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldAustralianGovernmentAllowancesAndPayments_Amount);
		total=addDouble(total, IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldAustralianGovernmentPensionsAndAllowances_Amount);
		total=addDouble(total, IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldAustralianAnnuitiesAndSuperannuationIncomeStream_Amount);
		total=addDouble(total, IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldPersonalServicesIncome_Amount);
		
		// Tax from each repeatable entry is included in full here, including employer lump sums.
		// The income total below treats employer lump sums differently.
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
		
		if (total==null) {
			IncomeTax_PayAsYouGoWithholding_CreditTaxWithheld_Amount.setZalrotroElementValue(null);
		} else {
			// intValue truncates toward zero, e.g. 1234.99 is shown as "1234" and -5.7 as "-5".
			IncomeTax_PayAsYouGoWithholding_CreditTaxWithheld_Amount.setZalrotroElementValue(""+total.intValue());
		}
		
	}
	
	/**
	 * Initialise for update of total income or loss
	 */
	
	public void updateTotalIncomeOrLossInit() {
		Income_AllowancesEarningsTipsDirectorsFees_Amount.setSingleChangeListener((observable, oldValue, newValue) -> {
			updateTotalIncomeOrLoss();
			// Only this income field also triggers the low income super eligibility check.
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
		
		Income_DividendsUnfranked_Amount.setSingleChangeListener((observable, oldValue, newValue) -> {
			updateTotalIncomeOrLoss();
			// Dividend and franking credit changes also feed the investment loss, so both updates
			// run.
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
		
		TotalSupplementIncomeOrLoss_Restated.setSingleChangeListener((observable, oldValue, newValue) -> {
			updateTotalIncomeOrLoss();
		});
	}
	
	/**
	 * Update total income or loss
	 */
	
	public void updateTotalIncomeOrLoss() {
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
		
		// ei_TotalIncome is taken before the flow pane loop and before the supplement is added.
		// From here on it tracks total separately.
		ei_TotalIncome=total;
		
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
			if (n instanceof TaxReturnIITR0005EmployerLumpSum) {
				// Only the five percent portion of an employer lump sum goes into the income
				// total, but the full gross goes into ei_TotalIncome. For a 10000 gross this adds
				// 500 to total and 10000 to ei_TotalIncome.
				total=addDouble(total, ((TaxReturnIITR0005EmployerLumpSum)n).getFivePercentGross());
				ei_TotalIncome=addDouble(ei_TotalIncome, ((TaxReturnIITR0005EmployerLumpSum)n).getGross());
			}
		}
		
		// Salary, ETP and super lump sum gross amounts are summed first and then added to both
		// totals. An empty pane adds nothing, because swfpTotal stays null.
		total=addDouble(total,swfpTotal);
		ei_TotalIncome=addDouble(ei_TotalIncome,swfpTotal);

		// This must run before the supplement is added below, so the estimated income works from
		// ei_TotalIncome, which never includes TotalSupplementIncomeOrLoss_Restated.
		calculateEstimatedIncome();
		
		// The supplement income or loss is added last and affects only the displayed net income.
		total=addDouble(total, TotalSupplementIncomeOrLoss_Restated);
		
		if (total==null) {
			Income_Net_Amount.setZalrotroElementValue(null);
		} else {
			// Truncated to whole dollars, as with the other totals.
			Income_Net_Amount.setZalrotroElementValue(""+total.intValue());
		}
	}
	
	/**
	 * Initialise low value pool listeners
	 */
	
	public void updateLowValuePoolInit() {
		IncomeTax_Deduction_LowValuePoolFinancialInvestments_Amount.setSingleChangeListener((observable, oldValue, newValue) -> {
			updateLowValuePool();
			// The financial investments pool also changes the investment loss, and the rental pool
			// changes the rental loss.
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
		Double total=null;
		
		total=addDouble(total, IncomeTax_Deduction_LowValuePoolFinancialInvestments_Amount);
		total=addDouble(total, IncomeTax_Deduction_LowValuePoolRentalProperties_Amount);
		total=addDouble(total, d8);
		
		// A blank result clears d9, which in turn drives the deductions total through d9's own
		// listener.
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
		// d9 is written by updateLowValuePool. This listener carries low value pool changes into
		// the deductions total.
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
		
		TotalSupplementDeductions_Restated.setSingleChangeListener((observable, oldValue, newValue) -> {
			updateDeductions();
		});

		// This seeds the deductions total with "0" when it is blank, so it shows a number before
		// any deduction is edited.
		String val=Expense_DeductionsTotal_Amount.getZalrotroElementValue();
		
		if (val==null || val.isEmpty()) {
			Expense_DeductionsTotal_Amount.setZalrotroElementValue("0");
		}
	}
	
	/**
	 * Update total deductions
	 */
	
	public void updateDeductions() {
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
		
		if (total==null) {
			// Unlike the other totals, the deductions total falls back to "0" rather than being
			// cleared. It is never left blank by this method.
			Expense_DeductionsTotal_Amount.setZalrotroElementValue("0");
		} else {
			Expense_DeductionsTotal_Amount.setZalrotroElementValue(""+total.intValue());
		}
	}

	/**
	 * Initialise listeners for income less deductions
	 */
	
	public void updateTotalIncomeLessDeductionsInit() {
		// Income_Net_Amount and Expense_DeductionsTotal_Amount are outputs of the methods above.
		// These listeners chain their changes into income less deductions.
		Income_Net_Amount.setSingleChangeListener((observable, oldValue, newValue) -> {
			updateTotalIncomeLessDeductions();
		});

		Expense_DeductionsTotal_Amount.setSingleChangeListener((observable, oldValue, newValue) -> {
			updateTotalIncomeLessDeductions();
		});
	
	}
	
}
