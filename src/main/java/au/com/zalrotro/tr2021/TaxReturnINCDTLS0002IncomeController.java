/*
 * Makes one income statement's add handlers create the 2021 variants of the salary-or-wages,
 * foreign employment and attributed personal services panes. Salary or wages is limited through
 * the inherited count_sorw counter. The other two use their pane field both as the single allowed
 * instance and as the flag for it. Every delete listener removes its pane and restores the counter
 * or clears the field, so the section can be filled again. Failures are reported through
 * errorDisplay and give null.
 */
package au.com.zalrotro.tr2021;

import au.com.zalrotro.tr2020.TaxReturnINCDTLS0001IncomeAttributedPersonalServicesIncome;
import au.com.zalrotro.tr2020.TaxReturnINCDTLS0001IncomeController;
import au.com.zalrotro.tr2020.TaxReturnINCDTLS0001IncomeForeignEmployment;
import au.com.zalrotro.tr2020.TaxReturnINCDTLS0001IncomeSalaryOrWages;
import au.com.zalrotro.widget.ErrorDisplay;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;

@SuppressWarnings("Duplicates")
public class TaxReturnINCDTLS0002IncomeController extends TaxReturnINCDTLS0001IncomeController {
    public TaxReturnINCDTLS0002IncomeController(ErrorDisplay errorDisplay) {
        super(errorDisplay);
    }
    /**
     * At most one salary-or-wages pane exists per statement. The counter goes 0 to 1 on add and
     * back to 0 on delete.
     */
    protected TaxReturnINCDTLS0001IncomeSalaryOrWages addSalaryOrWages() {
        final TaxReturnINCDTLS0001IncomeSalaryOrWages sw;
        try {
            // The message suggests adding another income statement, because each statement
            // controller keeps its own counter.
            if (count_sorw > 0) throw new Exception("Only 1 salary or wages per income statement allowed. Perhaps add another income statement first.");
            sw = new TaxReturnINCDTLS0002IncomeSalaryOrWages(errorDisplay);
            sw.getZalrotroController().initialize();
            sw.addDeleteListener(new EventHandler<ActionEvent>() { public void handle(ActionEvent actionEvent) { salaryOrWages.getChildren().remove(sw); count_sorw--; } });
            salaryOrWages.getChildren().add(sw);
            count_sorw++;
            return sw;
        }
        catch (Exception e) { errorDisplay.displayError(e.getMessage()); e.printStackTrace(); return null; }
    }

    @FXML
    protected TaxReturnINCDTLS0001IncomeForeignEmployment addForeignEmployment() {
        try {
            // A non-null field means a pane is already shown. The user gets a message and the
            // method returns null without throwing.
            if (foreignEmploymentPane != null) { // only 1 allowed
                errorDisplay.displayError("Only 1 foreign employment allowed per income statement. You may want to add another income statement");
                return null;
            }
            foreignEmploymentPane = new TaxReturnINCDTLS0002IncomeForeignEmployment(errorDisplay);
            foreignEmploymentPane.getZalrotroController().initialize();
            // Setting the field back to null on delete is what allows a new foreign employment
            // pane to be added later.
            foreignEmploymentPane.addDeleteListener(new EventHandler<ActionEvent>() { public void handle(ActionEvent actionEvent) { foreignEmployment.getChildren().remove(foreignEmploymentPane); foreignEmploymentPane = null; }});
            foreignEmployment.getChildren().add(foreignEmploymentPane);
            return foreignEmploymentPane;
        }
        catch (Exception e) {
            errorDisplay.displayError(e.getMessage());
            e.printStackTrace();
            // If the constructor threw, the field is still null from the guard above. If
            // initialize or the add failed, the partly added pane is removed and the slot is
            // freed.
            if (foreignEmploymentPane != null) {
                foreignEmployment.getChildren().remove(foreignEmploymentPane);
                foreignEmploymentPane = null;
            }
            return null;
        }
    }

    @FXML
    protected TaxReturnINCDTLS0001IncomeAttributedPersonalServicesIncome addAttributedPersonalServicesIncome() {
        try {
            if (attributedPersonalServicesIncomePane != null) { // only 1 allowed
                errorDisplay.displayError("Only 1 attributed personal services payment allowed per income statement. You may want to add another income statement");
                return null;
            }

            // The field is assigned before initialize, so the catch block can undo a pane that was
            // built but failed later.
            attributedPersonalServicesIncomePane = new TaxReturnINCDTLS0002IncomeAttributedPersonalServicesIncome(errorDisplay);
            attributedPersonalServicesIncomePane.getZalrotroController().initialize();
            attributedPersonalServicesIncomePane.addDeleteListener(new EventHandler<ActionEvent>() { public void handle(ActionEvent actionEvent) { attributedPersonalServicesIncome.getChildren().remove(attributedPersonalServicesIncomePane); attributedPersonalServicesIncomePane = null; }});
            attributedPersonalServicesIncome.getChildren().add(attributedPersonalServicesIncomePane);
            return attributedPersonalServicesIncomePane;
        }
        catch (Exception e) { errorDisplay.displayError(e.getMessage());
            // Same rollback as for foreign employment, so a failed add does not leave the single
            // slot looking occupied.
            if (attributedPersonalServicesIncomePane != null) { attributedPersonalServicesIncome.getChildren().remove(attributedPersonalServicesIncomePane); attributedPersonalServicesIncomePane = null; }
            return null; }
    }
}
