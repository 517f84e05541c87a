/*
 * Changes the salary-or-wages lump sum in arrears handler to create 2021 panes. The handler keeps
 * the inherited count_LumpSumArrears counter in step with the panes in the lumpSumArrears
 * container.
 */
package au.com.zalrotro.tr2021;

import au.com.zalrotro.tr2020.TaxReturnINCDTLS0001IncomeSalaryOrWagesController;
import au.com.zalrotro.tr2020.TaxReturnINCDTLS0001LumpSumArrearsTitledPane;
import au.com.zalrotro.widget.ErrorDisplay;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;

@SuppressWarnings("Duplicates")
public class TaxReturnINCDTLS0002IncomeSalaryOrWagesController extends TaxReturnINCDTLS0001IncomeSalaryOrWagesController {
    public TaxReturnINCDTLS0002IncomeSalaryOrWagesController(ErrorDisplay errorDisplay) {
        super(errorDisplay);
    }

    @FXML
    protected TaxReturnINCDTLS0001LumpSumArrearsTitledPane addLumpSumArrears() {
        final TaxReturnINCDTLS0001LumpSumArrearsTitledPane sw;
        // With five panes the count is 5, and 5 > 4 throws, so at most 5 panes exist. The message
        // is shown and null is returned.
        try { if (count_LumpSumArrears > 4) throw new Exception("Error, max 5 lump sum in arrears payments");
            sw = new TaxReturnINCDTLS0002LumpSumArrearsTitledPane(errorDisplay);
            sw.getZalrotroController().initialize();
            sw.addDeleteListener(new EventHandler<ActionEvent>() { public void handle(ActionEvent actionEvent) { lumpSumArrears.getChildren().remove(sw); count_LumpSumArrears--; }});
            lumpSumArrears.getChildren().add(sw);
            // The counter is raised only after a successful add, and the delete listener lowers it
            // again.
            count_LumpSumArrears++;
            return sw;
        }
        catch (Exception e) { errorDisplay.displayError(e.getMessage()); return null; }
    }
}
