/*
 * Extends the previous year's SMSF controller for the 2020 return. It adds four fields injected
 * from FXML, a crypto-currency amount, a refund-preference combo and deductible and non-deductible
 * depreciation amounts. It overrides member-row creation to use the 2020 member box. It overrides
 * both expense totals and their listener wiring so the depreciation amounts count. Each Init
 * method must run before its total updates itself on edits, because it registers one listener per
 * field and each listener recomputes the whole total.
 */
package au.com.zalrotro.tr2020;

import au.com.zalrotro.tr2018.TaxReturnSMSF0008MemberInformationVBox;
import au.com.zalrotro.tr2019.TaxReturnSMSF0009Controller;
import au.com.zalrotro.trn.SMSF0010;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;
import au.com.zalrotro.widget.ZalrotroLabelZeroDecimalPositiveAmountTR;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;

public class TaxReturnSMSF0010Controller extends TaxReturnSMSF0009Controller
{
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveAmountTR Assets_Investment_CryptoCurrency_Amount;

	@FXML
	protected ZalrotroLabelBlankNoYesCombo FinancialInstitutionAccount_RefundPreference_Indicator;

	@FXML
	// Expenses - Amounts allocated to Income - Deductible amounts - Depreciation and amortisation
	protected ZalrotroLabelZeroDecimalPositiveAmountTR Expense_DepreciationAndAmortisation_Amount_Deductible;
	
	@FXML
	// Expenses - Amounts allocated to Income - Non-deductible amounts - Depreciation and amortisation
	protected ZalrotroLabelZeroDecimalPositiveAmountTR Expense_DepreciationAndAmortisation_Amount_NonDeductible;

	/**
	 * errorDisplay is passed up and is later used to report failures in addMemberInformation.
	 */
	public TaxReturnSMSF0010Controller(ErrorDisplay errorDisplay)
	{
		super(errorDisplay);
	}

	/**
	 * Accepts only an SMSF0010 model and passes all the work to the parent's setModel.
	 */
	public void setModel(SMSF0010 schedule) throws Exception
	{
		super.setModel(schedule);
	}

	/**
	 * Adds one 2020 member box followed by its own delete button, numbers the box, and wires a
	 * listener that recomputes member closing balances. It returns null if anything throws, so
	 * callers must allow for a missing box.
	 */
	@Override
	@FXML
	protected TaxReturnSMSF0008MemberInformationVBox addMemberInformation()
	{
		try
		{
			TaxReturnSMSF0008MemberInformationVBox sw = new TaxReturnSMSF0010MemberInformationVBox();
			// The new box's controller is initialised before the box is shown.
			sw.getZalrotroController().initialize();
			memberinformationvbox.getChildren().add(sw);
			Button b = new Button();
			b.setText("Delete member information");
			memberinformationvbox.getChildren().add(b);
			// The box is numbered after the count goes up, so with 2 members the new box becomes
			// "3".
			memberinformationcount++;
			sw.setReportItemOrderNumber(""+memberinformationcount);
			
			b.addEventHandler(ActionEvent.ACTION, new EventHandler<ActionEvent>()
					{
						@Override
						public void handle(ActionEvent actionEvent)
						{
							// The box and its button are removed together so no orphan button is
							// left behind. Totals are recomputed after the removal so the deleted
							// member no longer counts. The count is decremented before
							// renumbering.
							memberinformationvbox.getChildren().remove(sw);
							memberinformationvbox.getChildren().remove(b);
							updateTotalMemberClosingBalances();
							memberinformationcount--;
							setAllReportItemOrderNumbers();
						}
					});
			// Any change in this member's box refreshes the total of member closing balances.
			sw.setSingleChangeListener(new ChangeListener<String>()
					{
						@Override
						public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue)
						{
							updateTotalMemberClosingBalances();
						}
					});

			return sw;
		}
		catch (Exception e)
		{
			// The failure is printed and shown to the user, then null is returned below.
			e.printStackTrace();
			errorDisplay.displayError(e.getMessage());
		}
		return null;
	}
	@Override
	public void updateTotalDeductibleExpensesInit()
	{
		// Each deductible field recomputes the full total on change. The same fields, in the same
		// guarded form, must appear in updateTotalDeductibleExpenses.
		Expense_Interest_Amount_Deductible_JAUS.setSingleChangeListener((observable, oldValue, newValue) -> updateTotalDeductibleExpenses());
		Expense_Interest_Amount_Deductible_JFOREIGN.setSingleChangeListener((observable, oldValue, newValue) -> updateTotalDeductibleExpenses());
		Expense_CapitalWorks_Amount_Deductible.setSingleChangeListener((observable, oldValue, newValue) -> updateTotalDeductibleExpenses());
		Expense_DepreciationAndAmortisation_Amount_Deductible.setSingleChangeListener((observable, oldValue, newValue) -> updateTotalDeductibleExpenses());
		Expense_PremiumsDeathOrDisability_Amount_Deductible.setSingleChangeListener((observable, oldValue, newValue) -> updateTotalDeductibleExpenses());
		// This field is null-checked because it may not be injected from the layout, both here and
		// in the sum.
		if (Expense_DeathBenefitLumpSumIncrease_Amount_Deductible != null)
			Expense_DeathBenefitLumpSumIncrease_Amount_Deductible.setSingleChangeListener((observable, oldValue, newValue) -> updateTotalDeductibleExpenses());
		Expense_Operating_ApprovedAuditorFee_Amount_Deductible.setSingleChangeListener((observable, oldValue, newValue) -> updateTotalDeductibleExpenses());
		Expense_Investment_Amount_Deductible.setSingleChangeListener((observable, oldValue, newValue) -> updateTotalDeductibleExpenses());
		Expense_Operating_GeneralManagementAndAdministrationFees_Amount_Deductible.setSingleChangeListener((observable, oldValue, newValue) -> updateTotalDeductibleExpenses());
		Expense_ForestryManagedInvestmentScheme_Amount_Deductible.setSingleChangeListener((observable, oldValue, newValue) -> updateTotalDeductibleExpenses());
		Expense_Other_Amount_Deductible.setSingleChangeListener((observable, oldValue, newValue) -> updateTotalDeductibleExpenses());
		IncomeTax_Deduction_TaxLossesDeducted_Amount_Deductible.setSingleChangeListener((observable, oldValue, newValue) -> updateTotalDeductibleExpenses());
	}
	@Override
	public void updateTotalDeductibleExpenses()
	{
		// The total starts as null, and the check below clears the total box if it is still null
		// after every field.
		Double total = null;
		total = addDouble(total, Expense_Interest_Amount_Deductible_JAUS);
		total = addDouble(total, Expense_Interest_Amount_Deductible_JFOREIGN);
		total = addDouble(total, Expense_CapitalWorks_Amount_Deductible);
		total = addDouble(total, Expense_DepreciationAndAmortisation_Amount_Deductible);
		total = addDouble(total, Expense_PremiumsDeathOrDisability_Amount_Deductible);
		if (Expense_DeathBenefitLumpSumIncrease_Amount_Deductible != null)
			total = addDouble(total, Expense_DeathBenefitLumpSumIncrease_Amount_Deductible);
		total = addDouble(total, Expense_Operating_ApprovedAuditorFee_Amount_Deductible);
		total = addDouble(total, Expense_Investment_Amount_Deductible);
		total = addDouble(total, Expense_Operating_GeneralManagementAndAdministrationFees_Amount_Deductible);
		total = addDouble(total, Expense_ForestryManagedInvestmentScheme_Amount_Deductible);
		total = addDouble(total, Expense_Other_Amount_Deductible);
		total = addDouble(total, IncomeTax_Deduction_TaxLossesDeducted_Amount_Deductible);
		// intValue truncates toward zero, so a sum of 1234.99 is shown as "1234".
		if (total == null)
			TotalDeductibleExpenses.setZalrotroElementValue(null);
		else
			TotalDeductibleExpenses.setZalrotroElementValue("" + total.intValue());
	}
	@Override
	public void updateTotalNonDeductibleExpensesInit()
	{
		// The non-deductible list has no death-benefit or tax-losses field, unlike the deductible
		// list.
		Expense_Interest_Amount_NonDeductible_JAUS.setSingleChangeListener((observable, oldValue, newValue) -> updateTotalNonDeductibleExpenses());
		Expense_Interest_Amount_NonDeductible_JFOREIGN.setSingleChangeListener((observable, oldValue, newValue) -> updateTotalNonDeductibleExpenses());
		Expense_CapitalWorks_Amount_NonDeductible.setSingleChangeListener((observable, oldValue, newValue) -> updateTotalNonDeductibleExpenses());
		Expense_DepreciationAndAmortisation_Amount_NonDeductible.setSingleChangeListener((observable, oldValue, newValue) -> updateTotalNonDeductibleExpenses());
		Expense_PremiumsDeathOrDisability_Amount_NonDeductible.setSingleChangeListener((observable, oldValue, newValue) -> updateTotalNonDeductibleExpenses());
		Expense_Operating_ApprovedAuditorFee_Amount_NonDeductible.setSingleChangeListener((observable, oldValue, newValue) -> updateTotalNonDeductibleExpenses());
		Expense_Investment_Amount_NonDeductible.setSingleChangeListener((observable, oldValue, newValue) -> updateTotalNonDeductibleExpenses());
		Expense_Operating_GeneralManagementAndAdministrationFees_Amount_NonDeductible.setSingleChangeListener((observable, oldValue, newValue) -> updateTotalNonDeductibleExpenses());
		Expense_ForestryManagedInvestmentScheme_Amount_NonDeductible.setSingleChangeListener((observable, oldValue, newValue) -> updateTotalNonDeductibleExpenses());
		Expense_Other_Amount_NonDeductible.setSingleChangeListener((observable, oldValue, newValue) -> updateTotalNonDeductibleExpenses());
	}
	@Override
	public void updateTotalNonDeductibleExpenses()
	{
		// This follows the same null-then-add pattern as the deductible total, over the ten
		// non-deductible fields.
		Double total = null;
		total = addDouble(total, Expense_Interest_Amount_NonDeductible_JAUS);
		total = addDouble(total, Expense_Interest_Amount_NonDeductible_JFOREIGN);
		total = addDouble(total, Expense_CapitalWorks_Amount_NonDeductible);
		total = addDouble(total, Expense_DepreciationAndAmortisation_Amount_NonDeductible);
		total = addDouble(total, Expense_PremiumsDeathOrDisability_Amount_NonDeductible);
		total = addDouble(total, Expense_Operating_ApprovedAuditorFee_Amount_NonDeductible);
		total = addDouble(total, Expense_Investment_Amount_NonDeductible);
		total = addDouble(total, Expense_Operating_GeneralManagementAndAdministrationFees_Amount_NonDeductible);
		total = addDouble(total, Expense_ForestryManagedInvestmentScheme_Amount_NonDeductible);
		total = addDouble(total, Expense_Other_Amount_NonDeductible);
		// A total that is still null clears the box. Otherwise the sum is truncated, so 500.6
		// becomes "500".
		if (total == null)
			TotalNonDeductibleExpenses.setZalrotroElementValue(null);
		else
			TotalNonDeductibleExpenses.setZalrotroElementValue("" + total.intValue());
	}
}
