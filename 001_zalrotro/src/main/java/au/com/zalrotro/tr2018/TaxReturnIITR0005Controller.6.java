package au.com.zalrotro.tr2018;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroBranchController;
import au.com.zalrotro.widget.ZalrotroFlowPane;
import au.com.zalrotro.widget.ZalrotroLabelDate;
import au.com.zalrotro.widget.ZalrotroLabelZeroDecimalNumber;
import au.com.zalrotro.widget.ZalrotroLabelZeroDecimalPositiveNumber;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.layout.VBox;

public class TaxReturnIITR0005Controller extends ZalrotroBranchController {

    @FXML protected ZalrotroFlowPane salaryorwagesflowpane;
    @FXML protected VBox addSalaryOrWagePosition;
    @FXML protected VBox etpvbox;
    @FXML protected VBox elsvbox;
    @FXML protected VBox slsvbox;
    @FXML protected VBox phivbox;
    @FXML protected VBox otherincomevbox;
    @FXML protected VBox cgtexemptionvbox;
    @FXML protected VBox pscvbox;
    @FXML protected VBox otherdeductionvbox;
    @FXML protected VBox lossactivityvbox;
    @FXML protected ZalrotroFlowPane othernonsup;
    @FXML protected ZalrotroFlowPane supnonbus;
    @FXML protected ZalrotroFlowPane supbusinc;
    protected ErrorDisplay errorDisplay;
    protected LocalDate startDate;
    protected LocalDate endDate;

    /**
     * Wires both inputs of the net non-primary-production calculation to recompute it on any edit.
     */
    public void updateBusinessNetNPPInit() {
        Income_BusinessNonPrimaryProductionNet_Amount.setSingleChangeListener((s, s1, s2) -> updateBusinessNetNPP());
        Tax_Losses_BusinessDeferredNonCommercialLossPriorYearNonPrimaryProduction_Amount.setSingleChangeListener((s, s1, s2) -> updateBusinessNetNPP());
    }

    /**
     * Recomputes the net non-primary-production figure as the business net amount minus the
     * deferred prior-year non-commercial loss. Both output fields always receive the same value. A
     * result of 1500.8 is written as "1500", because intValue truncates toward zero, and -20.6
     * becomes "-20".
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

    @FXML protected ZalrotroLabelZeroDecimalNumber Income_Taxable_Amount;
    @FXML protected ZalrotroLabelZeroDecimalNumber Income_NonPrimaryProductionNet_Amount_Restated;
    @FXML protected ZalrotroLabelZeroDecimalNumber Income_BusinessNonPrimaryProductionNet_Amount;
    @FXML protected ZalrotroLabelZeroDecimalPositiveNumber Tax_Losses_BusinessDeferredNonCommercialLossPriorYearNonPrimaryProduction_Amount;
    @FXML protected ZalrotroLabelZeroDecimalNumber Income_NonPrimaryProductionNet_Amount;

    @FXML protected TaxReturnIITR0005SalaryOrWages addSalaryOrWage()
    {
        try {
            TaxReturnIITR0005SalaryOrWages sw = new TaxReturnIITR0005SalaryOrWages();
            // The entry's controller is initialised before the entry is placed in the pane or
            // given listeners.
            sw.getZalrotroController().initialize();
            ObservableList<Node> children = salaryorwagesflowpane.getChildren();
            // The new entry goes in just before the placeholder box, so entries appear in the
            // order they were added. If the placeholder is not a child of the pane, indexOf
            // returns -1 and add throws. The catch below then reports the error and returns null.
            int index = children.indexOf(addSalaryOrWagePosition);
            salaryorwagesflowpane.getChildren().add(index, sw);
            sw.addDeleteListener(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent actionEvent) {
                    // The entry is removed before the totals are recalculated, so any total built
                    // from the pane's children no longer counts it.
                    salaryorwagesflowpane.getChildren().remove(sw);
                    updateTotalTaxWithheld();
                    updateTotalIncomeOrLoss();
                    calculateLowIncomeSuperEligible();
                }
            });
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

    @FXML protected TaxReturnIITR0005ETP addETP()
    {
        try {
            TaxReturnIITR0005ETP sw = new TaxReturnIITR0005ETP();
            sw.getZalrotroController().initialize();
            ObservableList<Node> children = salaryorwagesflowpane.getChildren();
            // ETP, employer lump sum and super lump sum entries all share the salary pane, each
            // placed before its own placeholder box. They drive the same withheld and income
            // totals, but not the low-income super check.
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
     * Health insurance entries only add or remove themselves. No totals are recalculated when they
     * change.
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
                    // Other income affects the supplement income total and both loss calculations,
                    // so all three are rerun on delete and on change.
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
     * Each exemption or rollover combo is appended to the end of the box, followed by its own
     * delete button. The button removes both the combo and itself, so no orphaned button remains.
     */
    @FXML protected ZalrotroLabelCGTCodeComboAbstract addZalrotroLabelCGTCodeCombo()
    {
        try {
            ZalrotroLabelCGTCodeComboAbstract sw = new ZalrotroLabelCGTCodeCombo();
            sw.getZalrotroController().initialize();
            cgtexemptionvbox.getChildren().add(sw);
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
                    // A super contribution entry only triggers the supplement deductions
                    // recalculation when it is deleted or changed.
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
     * Loss activity entries, like health insurance entries, have no change listener and trigger no
     * recalculation.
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
    @FXML protected ZalrotroLabelZeroDecimalPositiveNumber Income_FringeBenefitsReportable_Amount_ELIGIBLE;
    @FXML protected ZalrotroLabelZeroDecimalPositiveNumber Income_FringeBenefitsReportable_Amount_INELIGIBLE;
    @FXML protected ZalrotroLabelZeroDecimalPositiveNumber SuperannuationContribution_EmployerReportable_Amount;
    @FXML protected ZalrotroLabelZeroDecimalPositiveNumber Pension_TaxFree_Amount;
    @FXML protected ZalrotroLabelZeroDecimalPositiveNumber InternationalDealings_ForeignIncomeTarget_Amount;
    @FXML protected ZalrotroLabelZeroDecimalPositiveNumber Tax_Losses_FinancialInvestmentNet_Amount;
    @FXML protected ZalrotroLabelZeroDecimalPositiveNumber Tax_Losses_RentalPropertyNet_Amount;
    @FXML protected ZalrotroLabelZeroDecimalPositiveNumber ChildSupport_Payment_Amount;
    @FXML protected ZalrotroLabelZeroDecimalNumber Income_TaxableAdjusted_Amount;
    @FXML protected ZalrotroLabelDate PersonDemographicDetails_Death_Date;

    /**
     * Wires every input of the adjusted taxable income calculation so that editing any of them
     * recomputes it.
     */
    public void updateAdjustedTIInit() {
        PersonDemographicDetails_Death_Date.setSingleDateChangeListener((s, s1, s2) -> updateAdjustedTI());
        Income_Taxable_Amount.setSingleChangeListener((s, s1, s2) -> updateAdjustedTI());
        // Fringe benefit amounts also feed the estimated income and the low-income super
        // eligibility check, so those are rerun too.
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
        // Reportable super also drives both loss calculations, which are rerun before the adjusted
        // figure.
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
     * Builds adjusted taxable income from taxable income, reportable fringe benefits, reportable
     * super, tax-free pension, target foreign income and net investment and rental losses, less
     * child support. total starts as null rather than 0, so the result can stay null, and the
     * check at the end then clears the field.
     */
    public void updateAdjustedTI() {
        Double total = null;
        Double ti = Income_Taxable_Amount.getDouble();
        // Only a positive taxable income is added, so a loss year contributes nothing here rather
        // than reducing the adjusted figure.
        if (ti != null && ti > 0)
            total = addDouble(total, ti);
        Double rfbte = Income_FringeBenefitsReportable_Amount_ELIGIBLE.getDouble();
        Double rfbti = Income_FringeBenefitsReportable_Amount_INELIGIBLE.getDouble();
        Double rfbt = addDouble(rfbte, rfbti);
        // Reportable fringe benefits count only above the threshold; eligible ones at a reduced rate
        if (rfbt != null && rfbt > 3772) {
            // Example: eligible 2000 plus ineligible 2000 is 4000, which is above the threshold,
            // so 1060 + 2000 = 3060 is added. A combined total of exactly 3772 adds nothing.
            if (rfbte != null)
                total = addDouble(total, (rfbte * 0.53));
            total = addDouble(total, rfbti);
        }
        total = addDouble(total, SuperannuationContribution_EmployerReportable_Amount);
        total = addDouble(total, Pension_TaxFree_Amount);
        total = addDouble(total, InternationalDealings_ForeignIncomeTarget_Amount);
        total = addDouble(total, Tax_Losses_FinancialInvestmentNet_Amount);
        total = addDouble(total, Tax_Losses_RentalPropertyNet_Amount);
        // Child support paid is the one item that lowers the adjusted taxable income.
        total = subtractDouble(total, ChildSupport_Payment_Amount);
        // Other income and other deduction entries share this pane. The instanceof test makes sure
        // only super contribution entries add their gross amount.
        for(Node n: supnonbus.getChildren())
            if (n instanceof TaxReturnIITR0005SuperContribution)
                total = addDouble(total, (((TaxReturnIITR0005SuperContribution)n).getGross()));

        // Annualise the total when the person died during the year
        LocalDate deathDate = PersonDemographicDetails_Death_Date.getLocalDate();
        // Scales the total up to a full year only when the death date falls inside the period. A
        // death on startDate counts and gives aliveDays = 1, so the division is never by zero. A
        // death on endDate or later, or before startDate, leaves the total unchanged. Example:
        // endDate 364 days after startDate gives yearDays 365, and a death 72 days in gives
        // aliveDays 73, so 10000 becomes 10000 * 365 / 73 = 50000.
        if (total != null && deathDate != null && startDate != null && endDate != null &&
                deathDate.isBefore(endDate) && !deathDate.isBefore(startDate)) {
            long yearDays = startDate.until(endDate, ChronoUnit.DAYS) + 1;
            long aliveDays = startDate.until(deathDate, ChronoUnit.DAYS) + 1;
            // Double times long is computed in double arithmetic, so the product cannot overflow
            // before the division. The fractional part is dropped only when the value is written
            // out below.
            total = total * yearDays / aliveDays;
        }

        if (total == null)
            Income_TaxableAdjusted_Amount.setZalrotroElementValue(null);
        else
            Income_TaxableAdjusted_Amount.setZalrotroElementValue("" + total.intValue());
    }
}
