/*
 * Extends the PTR0007 tax return controller so the form builds a PTR0008 model, adds PTR0008
 * distribution panels, and counts a depreciation and amortisation amount in both business expense
 * totals. Two init methods attach change listeners to the primary and non-primary expense fields.
 * After that, each edit reruns the matching update method. That method sums its column into a
 * total label, then passes every primary/non-primary pair to updatePTR0007FieldSum. Both update
 * methods make the same twelve pair calls, so an edit on either side refreshes every per-item
 * result. Failures are printed and shown through the inherited errorDisplay.
 */
package au.com.zalrotro.tr2020;

import au.com.zalrotro.tr2018.TaxReturnPTR0007Controller;
import au.com.zalrotro.tr2018.TaxReturnPTR0007Distribution;
import au.com.zalrotro.trn.PTR0007;
import au.com.zalrotro.trn.PTR0008;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroLabelZeroDecimalPositiveAmountTR;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;

/**
 * errorDisplay, distributionvbox and the other amount widgets come from the parent; the two
 * depreciation widgets are the only fields declared here.
 */
public class TaxReturnPTR0008Controller extends TaxReturnPTR0007Controller {

  /**
   * Primary-column depreciation and amortisation amount. FXMLLoader fills it from the element
   * whose fx:id matches this name when taxReturnPTR0008.fxml is loaded with this controller.
   */
  @FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR Expense_DepreciationAndAmortisation_Amount_JAUS_Prim;
  /**
   * Non-primary twin of the field above; it is summed into TotalBusinessExpenses_NonPrim and
   * paired with the primary field in updatePTR0007FieldSum.
   */
  @FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR Expense_DepreciationAndAmortisation_Amount_JAUS_NonPrim;

  /**
   * The error display goes to the parent, which exposes it as errorDisplay; every catch block in
   * this class reports through it.
   */
  public TaxReturnPTR0008Controller(ErrorDisplay errorDisplay) {
    super(errorDisplay);
  }

  @Override
  protected PTR0007 createModel() throws Exception {
    // Parent code that asks for a fresh model gets a PTR0008; the declared return type stays
    // PTR0007 so the override signature matches.
    return new PTR0008();
  }

  /**
   * Accepts the narrower PTR0008 type and hands it straight to the parent's setModel; nothing
   * PTR0008-specific is loaded here.
   */
  public void setModel(PTR0008 ptr0008) throws Exception {
    super.setModel(ptr0008);
  }

  @Override
  @FXML
  protected TaxReturnPTR0007Distribution addDistribution() {
    try {
      // The panel is the PTR0008 subclass, so its setFXMLLoader uses
      // taxReturnPTR0008Distribution.fxml; its controller is initialized before the panel is added
      // to the scene.
      final TaxReturnPTR0007Distribution sw = new TaxReturnPTR0008Distribution();
      sw.getZalrotroController().initialize();
      distributionvbox.getChildren().add(sw);

      // Add a remove button
      final Button b = new Button();
      b.setText("Delete statement of distribution");
      // The button is added right after its panel, so the two sit next to each other as separate
      // children of distributionvbox, not nested.
      distributionvbox.getChildren().add(b);

      // sw and b are final so the handler can capture them. Removal is by identity, so deleting
      // one statement leaves every other panel and button in place.
      b.addEventHandler(ActionEvent.ACTION, new EventHandler<ActionEvent>() {
        public void handle(ActionEvent actionEvent) {
          distributionvbox.getChildren().remove(sw);
          distributionvbox.getChildren().remove(b);
        }
      });

      return sw;
    } catch (Exception e) {
      // On any failure the stack trace is printed, the message is shown and null is returned; a
      // panel already added before the failure stays in distributionvbox.
      e.printStackTrace();
      errorDisplay.displayError(e.getMessage());
    }
    return null;
  }

  /**
   * Registers the same recompute callback on each of the twelve primary expense fields; the three
   * listener arguments are ignored because the update rereads every field.
   */
  public void updateBusinessExpensesPrimInit() {
    Remuneration_WagesAndSalaries_PaymentsContractorAndConsultant_Amount_JAUS_Prim.setSingleChangeListener((x, y, z) -> updateBusinessExpensesPrim());
    SuperannuationContribution_EmployerContributions_Amount_JAUS_Prim.setSingleChangeListener((x, y, z) -> updateBusinessExpensesPrim());
    Expense_Operating_CostOfSales_Amount_JAUS_Prim.setSingleChangeListener((x, y, z) -> updateBusinessExpensesPrim());
    Expense_Operating_BadDebts_Amount_JAUS_Prim.setSingleChangeListener((x, y, z) -> updateBusinessExpensesPrim());
    Expense_Operating_LeaseTotal_Amount_JAUS_Prim.setSingleChangeListener((x, y, z) -> updateBusinessExpensesPrim());
    Expense_Operating_Rent_Amount_JAUS_Prim.setSingleChangeListener((x, y, z) -> updateBusinessExpensesPrim());
    Expense_Operating_Interest_Amount_JAUS_Prim.setSingleChangeListener((x, y, z) -> updateBusinessExpensesPrim());
    Expense_Royalties_Amount_JAUS_Prim.setSingleChangeListener((x, y, z) -> updateBusinessExpensesPrim());
    // The depreciation field is the one declared in this class; this registration is what makes
    // edits to it refresh the primary total.
    Expense_DepreciationAndAmortisation_Amount_JAUS_Prim.setSingleChangeListener((x, y, z) -> updateBusinessExpensesPrim());
    Expense_Operating_MotorVehicle_Amount_JAUS_Prim.setSingleChangeListener((x, y, z) -> updateBusinessExpensesPrim());
    Expense_Operating_RepairsAndMaintenance_Amount_JAUS_Prim.setSingleChangeListener((x, y, z) -> updateBusinessExpensesPrim());
    Expense_DeductibleOtherTotal_Amount_JAUS_Prim.setSingleChangeListener((x, y, z) -> updateBusinessExpensesPrim());
  }

  @Override
  public void updateBusinessExpensesPrim() {
    // total starts null and stays null only if addDouble returns null for every field; that case
    // clears the label instead of writing a number.
    Double total = null;
    total = addDouble(total, Remuneration_WagesAndSalaries_PaymentsContractorAndConsultant_Amount_JAUS_Prim);
    total = addDouble(total, SuperannuationContribution_EmployerContributions_Amount_JAUS_Prim);
    total = addDouble(total, Expense_Operating_CostOfSales_Amount_JAUS_Prim);
    total = addDouble(total, Expense_Operating_BadDebts_Amount_JAUS_Prim);
    total = addDouble(total, Expense_Operating_LeaseTotal_Amount_JAUS_Prim);
    total = addDouble(total, Expense_Operating_Rent_Amount_JAUS_Prim);
    total = addDouble(total, Expense_Operating_Interest_Amount_JAUS_Prim);
    total = addDouble(total, Expense_Royalties_Amount_JAUS_Prim);
    total = addDouble(total, Expense_DepreciationAndAmortisation_Amount_JAUS_Prim);
    total = addDouble(total, Expense_Operating_MotorVehicle_Amount_JAUS_Prim);
    total = addDouble(total, Expense_Operating_RepairsAndMaintenance_Amount_JAUS_Prim);
    total = addDouble(total, Expense_DeductibleOtherTotal_Amount_JAUS_Prim);

    if (total == null) {
      TotalBusinessExpenses_Prim.setZalrotroElementValue(null);
    } else {
      // intValue truncates toward zero, so a total of 1234.9 is written as "1234" and -5.7 as
      // "-5"; the string concatenation makes it label text.
      TotalBusinessExpenses_Prim.setZalrotroElementValue("" + total.intValue());
    }

    // Each call passes a dotted element name plus the primary and non-primary widgets for that
    // item. An exception from any call skips the calls after it, then is printed and shown.
    try {
      updatePTR0007FieldSum("Remuneration.WagesAndSalaries.PaymentsContractorAndConsultant.Amount.JAUS", Remuneration_WagesAndSalaries_PaymentsContractorAndConsultant_Amount_JAUS_Prim, Remuneration_WagesAndSalaries_PaymentsContractorAndConsultant_Amount_JAUS_NonPrim);
      updatePTR0007FieldSum("SuperannuationContribution.EmployerContributions.Amount.JAUS", SuperannuationContribution_EmployerContributions_Amount_JAUS_Prim, SuperannuationContribution_EmployerContributions_Amount_JAUS_NonPrim);
      updatePTR0007FieldSum("Expense.Operating.CostOfSales.Amount.JAUS", Expense_Operating_CostOfSales_Amount_JAUS_Prim, Expense_Operating_CostOfSales_Amount_JAUS_NonPrim);
      updatePTR0007FieldSum("Expense.Operating.BadDebts.Amount.JAUS", Expense_Operating_BadDebts_Amount_JAUS_Prim, Expense_Operating_BadDebts_Amount_JAUS_NonPrim);
      updatePTR0007FieldSum("Expense.Operating.LeaseTotal.Amount.JAUS", Expense_Operating_LeaseTotal_Amount_JAUS_Prim, Expense_Operating_LeaseTotal_Amount_JAUS_NonPrim);
      updatePTR0007FieldSum("Expense.Operating.Rent.Amount.JAUS", Expense_Operating_Rent_Amount_JAUS_Prim, Expense_Operating_Rent_Amount_JAUS_NonPrim);
      updatePTR0007FieldSum("Expense.Operating.Interest.Amount.JAUS", Expense_Operating_Interest_Amount_JAUS_Prim, Expense_Operating_Interest_Amount_JAUS_NonPrim);
      updatePTR0007FieldSum("Expense.Royalties.Amount.JAUS", Expense_Royalties_Amount_JAUS_Prim, Expense_Royalties_Amount_JAUS_NonPrim);
      // Depreciation is paired here too, so its combined value updates along with the inherited
      // items.
      updatePTR0007FieldSum("Expense.DepreciationAndAmortisation.Amount.JAUS", Expense_DepreciationAndAmortisation_Amount_JAUS_Prim, Expense_DepreciationAndAmortisation_Amount_JAUS_NonPrim);
      updatePTR0007FieldSum("Expense.Operating.MotorVehicle.Amount.JAUS", Expense_Operating_MotorVehicle_Amount_JAUS_Prim, Expense_Operating_MotorVehicle_Amount_JAUS_NonPrim);
      updatePTR0007FieldSum("Expense.Operating.RepairsAndMaintenance.Amount.JAUS", Expense_Operating_RepairsAndMaintenance_Amount_JAUS_Prim, Expense_Operating_RepairsAndMaintenance_Amount_JAUS_NonPrim);
      updatePTR0007FieldSum("Expense.DeductibleOtherTotal.Amount.JAUS", Expense_DeductibleOtherTotal_Amount_JAUS_Prim, Expense_DeductibleOtherTotal_Amount_JAUS_NonPrim);
    } catch (Exception e) {
      e.printStackTrace();
      errorDisplay.displayError(e.getMessage());
    }
  }

  /**
   * Registers the non-primary recompute on thirteen fields: the twelve twins of the primary list
   * plus the foreign resident withholding amount, which has no primary twin.
   */
  public void updateBusinessExpensesNonPrimInit() {
    Expense_ForeignResidentWithholding_Amount_JAUS.setSingleChangeListener((x, y, z) -> updateBusinessExpensesNonPrim());
    Remuneration_WagesAndSalaries_PaymentsContractorAndConsultant_Amount_JAUS_NonPrim.setSingleChangeListener((x, y, z) -> updateBusinessExpensesNonPrim());
    SuperannuationContribution_EmployerContributions_Amount_JAUS_NonPrim.setSingleChangeListener((x, y, z) -> updateBusinessExpensesNonPrim());
    Expense_Operating_CostOfSales_Amount_JAUS_NonPrim.setSingleChangeListener((x, y, z) -> updateBusinessExpensesNonPrim());
    Expense_Operating_BadDebts_Amount_JAUS_NonPrim.setSingleChangeListener((x, y, z) -> updateBusinessExpensesNonPrim());
    Expense_Operating_LeaseTotal_Amount_JAUS_NonPrim.setSingleChangeListener((x, y, z) -> updateBusinessExpensesNonPrim());
    Expense_Operating_Rent_Amount_JAUS_NonPrim.setSingleChangeListener((x, y, z) -> updateBusinessExpensesNonPrim());
    Expense_Operating_Interest_Amount_JAUS_NonPrim.setSingleChangeListener((x, y, z) -> updateBusinessExpensesNonPrim());
    Expense_Royalties_Amount_JAUS_NonPrim.setSingleChangeListener((x, y, z) -> updateBusinessExpensesNonPrim());
    Expense_DepreciationAndAmortisation_Amount_JAUS_NonPrim.setSingleChangeListener((x, y, z) -> updateBusinessExpensesNonPrim());
    Expense_Operating_MotorVehicle_Amount_JAUS_NonPrim.setSingleChangeListener((x, y, z) -> updateBusinessExpensesNonPrim());
    Expense_Operating_RepairsAndMaintenance_Amount_JAUS_NonPrim.setSingleChangeListener((x, y, z) -> updateBusinessExpensesNonPrim());
    Expense_DeductibleOtherTotal_Amount_JAUS_NonPrim.setSingleChangeListener((x, y, z) -> updateBusinessExpensesNonPrim());
  }

  /**
   * Same steps as updateBusinessExpensesPrim, but sums the non-primary column, including foreign
   * resident withholding, into TotalBusinessExpenses_NonPrim.
   */
  public void updateBusinessExpensesNonPrim() {
    Double total = null;
    // Withholding counts toward this total only; it is never passed to updatePTR0007FieldSum.
    total = addDouble(total, Expense_ForeignResidentWithholding_Amount_JAUS);
    total = addDouble(total, Remuneration_WagesAndSalaries_PaymentsContractorAndConsultant_Amount_JAUS_NonPrim);
    total = addDouble(total, SuperannuationContribution_EmployerContributions_Amount_JAUS_NonPrim);
    total = addDouble(total, Expense_Operating_CostOfSales_Amount_JAUS_NonPrim);
    total = addDouble(total, Expense_Operating_BadDebts_Amount_JAUS_NonPrim);
    total = addDouble(total, Expense_Operating_LeaseTotal_Amount_JAUS_NonPrim);
    total = addDouble(total, Expense_Operating_Rent_Amount_JAUS_NonPrim);
    total = addDouble(total, Expense_Operating_Interest_Amount_JAUS_NonPrim);
    total = addDouble(total, Expense_Royalties_Amount_JAUS_NonPrim);
    total = addDouble(total, Expense_DepreciationAndAmortisation_Amount_JAUS_NonPrim);
    total = addDouble(total, Expense_Operating_MotorVehicle_Amount_JAUS_NonPrim);
    total = addDouble(total, Expense_Operating_RepairsAndMaintenance_Amount_JAUS_NonPrim);
    total = addDouble(total, Expense_DeductibleOtherTotal_Amount_JAUS_NonPrim);

    if (total == null) {
      TotalBusinessExpenses_NonPrim.setZalrotroElementValue(null);
    } else {
      // Truncated as in the primary total: 980.6 becomes "980".
      TotalBusinessExpenses_NonPrim.setZalrotroElementValue("" + total.intValue());
    }

    // These pair calls repeat the primary method's list exactly, so both columns stay in step
    // whichever side was edited; add any new item to both lists.
    try {
      updatePTR0007FieldSum("Remuneration.WagesAndSalaries.PaymentsContractorAndConsultant.Amount.JAUS", Remuneration_WagesAndSalaries_PaymentsContractorAndConsultant_Amount_JAUS_Prim, Remuneration_WagesAndSalaries_PaymentsContractorAndConsultant_Amount_JAUS_NonPrim);
      updatePTR0007FieldSum("SuperannuationContribution.EmployerContributions.Amount.JAUS", SuperannuationContribution_EmployerContributions_Amount_JAUS_Prim, SuperannuationContribution_EmployerContributions_Amount_JAUS_NonPrim);
      updatePTR0007FieldSum("Expense.Operating.CostOfSales.Amount.JAUS", Expense_Operating_CostOfSales_Amount_JAUS_Prim, Expense_Operating_CostOfSales_Amount_JAUS_NonPrim);
      updatePTR0007FieldSum("Expense.Operating.BadDebts.Amount.JAUS", Expense_Operating_BadDebts_Amount_JAUS_Prim, Expense_Operating_BadDebts_Amount_JAUS_NonPrim);
      updatePTR0007FieldSum("Expense.Operating.LeaseTotal.Amount.JAUS", Expense_Operating_LeaseTotal_Amount_JAUS_Prim, Expense_Operating_LeaseTotal_Amount_JAUS_NonPrim);
      updatePTR0007FieldSum("Expense.Operating.Rent.Amount.JAUS", Expense_Operating_Rent_Amount_JAUS_Prim, Expense_Operating_Rent_Amount_JAUS_NonPrim);
      updatePTR0007FieldSum("Expense.Operating.Interest.Amount.JAUS", Expense_Operating_Interest_Amount_JAUS_Prim, Expense_Operating_Interest_Amount_JAUS_NonPrim);
      updatePTR0007FieldSum("Expense.Royalties.Amount.JAUS", Expense_Royalties_Amount_JAUS_Prim, Expense_Royalties_Amount_JAUS_NonPrim);
      updatePTR0007FieldSum("Expense.DepreciationAndAmortisation.Amount.JAUS", Expense_DepreciationAndAmortisation_Amount_JAUS_Prim, Expense_DepreciationAndAmortisation_Amount_JAUS_NonPrim);
      updatePTR0007FieldSum("Expense.Operating.MotorVehicle.Amount.JAUS", Expense_Operating_MotorVehicle_Amount_JAUS_Prim, Expense_Operating_MotorVehicle_Amount_JAUS_NonPrim);
      updatePTR0007FieldSum("Expense.Operating.RepairsAndMaintenance.Amount.JAUS", Expense_Operating_RepairsAndMaintenance_Amount_JAUS_Prim, Expense_Operating_RepairsAndMaintenance_Amount_JAUS_NonPrim);
      updatePTR0007FieldSum("Expense.DeductibleOtherTotal.Amount.JAUS", Expense_DeductibleOtherTotal_Amount_JAUS_Prim, Expense_DeductibleOtherTotal_Amount_JAUS_NonPrim);
    } catch (Exception e) {
      e.printStackTrace();
      errorDisplay.displayError(e.getMessage());
    }
  }

}
