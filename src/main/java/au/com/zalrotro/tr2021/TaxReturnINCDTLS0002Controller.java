/*
 * Replaces the 2020 income-details add handlers so that each one creates the 2021 pane variant
 * instead. Each handler builds a pane, initializes its controller, registers a delete listener
 * that removes the pane from its container, and then appends the pane. The employee share scheme
 * and interest handlers also keep the inherited counters in step, raising them on add and lowering
 * them in the listener. Any exception, including a reached limit, is shown through errorDisplay
 * and the handler returns null.
 */
package au.com.zalrotro.tr2021;

import au.com.zalrotro.tr2020.TaxReturnINCDTLS0001Controller;
import au.com.zalrotro.tr2020.TaxReturnINCDTLS0001EmployeeShareSchemeTitledPane;
import au.com.zalrotro.tr2020.TaxReturnINCDTLS0001Income;
import au.com.zalrotro.tr2020.TaxReturnINCDTLS0001InterestVBox;
import au.com.zalrotro.widget.ErrorDisplay;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;

@SuppressWarnings("Duplicates")
public class TaxReturnINCDTLS0002Controller extends TaxReturnINCDTLS0001Controller {
    public TaxReturnINCDTLS0002Controller(ErrorDisplay errorDisplay) {
        super(errorDisplay);
    }

    /**
     * Income panes have no counter or limit. A failure here also prints a stack trace as well as
     * showing the message.
     */
    @FXML
    protected TaxReturnINCDTLS0001Income addIncome() {
        final TaxReturnINCDTLS0001Income sw;
        try { sw = new TaxReturnINCDTLS0002Income(errorDisplay);
            sw.getZalrotroController().initialize();
            // The listener captures the final sw, so a delete removes exactly this pane from
            // income.
            sw.addDeleteListener(new EventHandler<ActionEvent>() { public void handle(ActionEvent actionEvent) { income.getChildren().remove(sw); } });
            income.getChildren().add(sw);
            return sw;
        }
        catch (Exception e) {
            errorDisplay.displayError(e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    @FXML
    protected TaxReturnINCDTLS0001EmployeeShareSchemeTitledPane addEmployeeShareScheme() {
        final TaxReturnINCDTLS0001EmployeeShareSchemeTitledPane sw;
        try {
            if (count_EmployeeShareScheme > 49) throw new Exception("Error, max 30 employee share schemes");
            sw = new TaxReturnINCDTLS0002EmployeeShareSchemeTitledPane(errorDisplay);
            sw.getZalrotroController().initialize();
            sw.addDeleteListener(new EventHandler<ActionEvent>() { public void handle(ActionEvent actionEvent) { other.getChildren().remove(sw); count_EmployeeShareScheme--; } });
            other.getChildren().add(sw);
            // The counter is raised only after the pane is in the container, so a failed
            // construction or initialize leaves it unchanged.
            count_EmployeeShareScheme++;
            return sw;
        }
        catch (Exception e) { errorDisplay.displayError(e.getMessage()); return null; }
    }
    @FXML
    protected TaxReturnINCDTLS0001InterestVBox addInterest() {
        final TaxReturnINCDTLS0001InterestVBox sw;
        try {
            // With 20 interest panes, count_Interest is 20 and 20 > 19 throws, so the message is
            // shown instead of a 21st pane being added.
            if (count_Interest > 19) throw new Exception("Error, max 20 interest incomes");
            sw = new TaxReturnINCDTLS0002InterestVBox(errorDisplay);
            sw.getZalrotroController().initialize();
            // Lowering the counter when a pane is deleted frees a slot, so a new interest pane can
            // be added later.
            sw.addDeleteListener(new EventHandler<ActionEvent>() { public void handle(ActionEvent actionEvent) { interest.getChildren().remove(sw); count_Interest--; } });
            interest.getChildren().add(sw);
            count_Interest++;
            return sw;
        }
        catch (Exception e) { errorDisplay.displayError(e.getMessage()); return null; }
    }
}
