package au.com.zalrotro.tr2018;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroBranchController;
import au.com.zalrotro.widget.ZalrotroLabelZeroDecimalNumber;
import au.com.zalrotro.widget.ZalrotroLabelZeroDecimalPositiveNumber;
import javafx.fxml.FXML;

/**
 * Controller for the business income and expense branch. Each column of _PP or _NPP amounts feeds
 * a column total. That total feeds a net figure, and each method also refreshes the combined PP
 * plus NPP sums for its items.
 */
public class TaxReturnIITR0005Controller extends ZalrotroBranchController {

    /**
     * This is not injected by FXML, so it must be assigned before any update runs, or the catch
     * blocks below would throw while reporting an error.
     */
    protected ErrorDisplay errorDisplay;


    @FXML
    protected ZalrotroLabelZeroDecimalNumber TotalBusinessIncomePP;
    @FXML
    protected ZalrotroLabelZeroDecimalNumber TotalBusinessIncomeNPP;

    // === BUSINESS PP EXPENSES
    @FXML
    protected ZalrotroLabelZeroDecimalNumber CostOfSalesPP;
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

    // === BUSINESS NPP EXPENSES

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

    // === DEPRECIATION

    @FXML
    protected ZalrotroLabelZeroDecimalPositiveNumber Expense_CapitalExpenditureSpecifiedAllowableDeduction_Amount_PP;
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveNumber Expense_ProjectPoolAllowableDeduction_Amount_PP;
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveNumber Expense_LandcareOperationsAcceleratedDepreciation_Amount_PP;

    // === NET INCOME PP TY

    @FXML
    protected ZalrotroLabelZeroDecimalNumber Income_ReconciliationAdjustmentTotal_Amount_PP;
    @FXML
    protected ZalrotroLabelZeroDecimalNumber Expense_ReconciliationAdjustments_Amount_PP;
    @FXML
    protected ZalrotroLabelZeroDecimalNumber Income_BusinessPrimaryProductionNet_Amount;

    // === DEPRECIATION

    @FXML
    protected ZalrotroLabelZeroDecimalPositiveNumber Expense_CapitalExpenditureSpecifiedAllowableDeduction_Amount_NPP;
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveNumber Expense_ProjectPoolAllowableDeduction_Amount_NPP;

    /**
     * Totals the PP expense column into Expense_Operating_BusinessPrimaryProduction_Amount. That
     * field's listener then recalculates the PP net, so this one write starts the rest of the
     * chain.
     */
    public void updateBusinessPPExpense() {

        Double total = null;

        // Cost of sales is a signed field, unlike the positive-only expense fields, so it can
        // lower the total.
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

        // An all-empty result clears the field rather than showing 0, so a blank column stays
        // blank downstream.
        if(total == null) {
            Expense_Operating_BusinessPrimaryProduction_Amount.setZalrotroElementValue(null);
        } else {
            // intValue truncates toward zero, so 1234.9 is written as 1234 and -5.7 as -5.
            Expense_Operating_BusinessPrimaryProduction_Amount.setZalrotroElementValue(""+total.intValue());
        }

        // These are the same sums as in updateBusinessNPPExpense, so editing either column
        // refreshes the combined totals. Cost of sales has no combined sum here.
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
            // The first sum that fails skips the ones after it. The column total written above is
            // kept.
            errorDisplay.displayError(e.getMessage());
        }

    }

    /**
     * Each NPP expense input, including foreign resident withholding, recalculates the NPP column
     * total on every change.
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
     * Totals the NPP expense column into Expense_Operating_BusinessNonPrimaryProduction_Amount,
     * whose listener recalculates the NPP net.
     */
    public void updateBusinessNPPExpense() {

        Double total = null;

        total = addDouble(total,CostOfSalesNPP);
        // Foreign resident withholding exists only on the NPP side, so the NPP total has one more
        // term than the PP total.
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
            // There is no PP field for this item, so the PP side is passed as an explicit null
            // Double.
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
     * Registers the inputs of the PP net, including the PP expense total written by
     * updateBusinessPPExpense.
     */
    public void updateBusinessNetPPTYInit() {

        TotalBusinessIncomePP.setSingleChangeListener((observableValue, s, t1) -> updateBusinessNetPPTY());
        Expense_Operating_BusinessPrimaryProduction_Amount.setSingleChangeListener((observableValue, s, t1) -> updateBusinessNetPPTY());
        Expense_CapitalExpenditureSpecifiedAllowableDeduction_Amount_PP.setSingleChangeListener((observableValue, s, t1) -> updateBusinessNetPPTY());
        Expense_ProjectPoolAllowableDeduction_Amount_PP.setSingleChangeListener((observableValue, s, t1) -> updateBusinessNetPPTY());
        Expense_LandcareOperationsAcceleratedDepreciation_Amount_PP.setSingleChangeListener((observableValue, s, t1) -> updateBusinessNetPPTY());
        // A change to the income reconciliation adjustment also refreshes the estimated income and
        // the low income super eligibility. This happens after the net is recalculated.
        Income_ReconciliationAdjustmentTotal_Amount_PP.setSingleChangeListener((observableValue, s, t1) -> {
            updateBusinessNetPPTY();
            calculateEstimatedIncome();
            calculateLowIncomeSuperEligible();
        });
        Expense_ReconciliationAdjustments_Amount_PP.setSingleChangeListener((observableValue, s, t1) -> updateBusinessNetPPTY());

    }

    /**
     * PP net = income - expense total - the three deductions + both reconciliation adjustments.
     * For example, 50000 - 20000 - 3000 - 1000 - 500 + 200 + (-700) = 25000.
     */
    public void updateBusinessNetPPTY() {

        Double total = null;

        total = addDouble(total,TotalBusinessIncomePP);
        // The expense total is the value last written by updateBusinessPPExpense, so that method
        // must run first for the net to be current.
        total = subtractDouble(total,Expense_Operating_BusinessPrimaryProduction_Amount);
        total = subtractDouble(total,Expense_CapitalExpenditureSpecifiedAllowableDeduction_Amount_PP);
        total = subtractDouble(total,Expense_ProjectPoolAllowableDeduction_Amount_PP);
        total = subtractDouble(total,Expense_LandcareOperationsAcceleratedDepreciation_Amount_PP);
        // Both reconciliation fields are signed widgets and are added as entered, so the direction
        // of each adjustment comes from its own sign.
        total = addDouble(total,Income_ReconciliationAdjustmentTotal_Amount_PP);
        total = addDouble(total,Expense_ReconciliationAdjustments_Amount_PP);

        // As with the column totals, a null result clears the net, and any other value is
        // truncated to a whole number.
        if(total == null) {
            Income_BusinessPrimaryProductionNet_Amount.setZalrotroElementValue(null);
        } else {
            Income_BusinessPrimaryProductionNet_Amount.setZalrotroElementValue(""+total.intValue());
        }

        // These are the same five sums as in updateBusinessNetNPPTY, so a change on either side
        // refreshes the combined deduction and reconciliation totals.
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
     * Mirrors updateBusinessNetPPTYInit for the NPP column, including the extra refreshes on the
     * income reconciliation adjustment.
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
     * NPP net, using the same formula as updateBusinessNetPPTY but with the NPP income, expense
     * total and deductions.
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
     * The PP net and the prior year deferred loss both drive the final PP net income.
     */
    public void updateBusinessNetPPInit() {

        Income_BusinessPrimaryProductionNet_Amount.setSingleChangeListener((observableValue, s, t1) -> updateBusinessNetPP());
        Tax_Losses_BusinessDeferredNonCommercialLossPriorYearPrimaryProduction_Amount.setSingleChangeListener((observableValue, s, t1) -> updateBusinessNetPP());

    }

    /**
     * Last step of the PP chain. It runs whenever updateBusinessNetPPTY writes
     * Income_BusinessPrimaryProductionNet_Amount.
     */
    public void updateBusinessNetPP() {

        Double total = null;

        total = addDouble(total,Income_BusinessPrimaryProductionNet_Amount);
        // Subtracts the prior year deferred non-commercial loss. For example, a net of 25000 with
        // a 4000 loss gives 21000.
        total = subtractDouble(total,Tax_Losses_BusinessDeferredNonCommercialLossPriorYearPrimaryProduction_Amount);

        // The amount and its restated copy always receive the same value, so they stay in step
        // whether cleared or set.
        if(total == null) {
            Income_PrimaryProductionNet_Amount.setZalrotroElementValue(null);
            Income_PrimaryProductionNet_Amount_Restated.setZalrotroElementValue(null);
        } else {
            Income_PrimaryProductionNet_Amount.setZalrotroElementValue(""+total.intValue());
            Income_PrimaryProductionNet_Amount_Restated.setZalrotroElementValue(""+total.intValue());
        }

    }

}
