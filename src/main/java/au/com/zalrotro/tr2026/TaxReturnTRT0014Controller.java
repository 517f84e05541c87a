/*
 * Overrides how statement of distribution panels are added for the 2026 trust return, using the
 * TRT0014 panel. Adding checks a cap of 200, adds the panel, counts it and registers a delete
 * listener that undoes both steps. On failure the message is shown and null is returned.
 */
package au.com.zalrotro.tr2026;

import au.com.zalrotro.tr2024.TaxReturnTRT0012StatementOfDistributionVBox;
import au.com.zalrotro.tr2025.TaxReturnTRT0013Controller;
import au.com.zalrotro.widget.ErrorDisplay;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;

public class TaxReturnTRT0014Controller extends TaxReturnTRT0013Controller {

    public TaxReturnTRT0014Controller(ErrorDisplay errorDisplay) {
        super(errorDisplay);
    }

    @Override
    @FXML
    protected TaxReturnTRT0012StatementOfDistributionVBox addStatementOfDistribution() {
        try {
            // The check runs before the add, so counts 0 to 199 pass, giving at most 200 panels.
            if (distcount > 199) {
                throw new Exception("Error, maximum 200 statements of distribution");
            }
            // Declared as the TRT0012 type but built as the 2026 panel, so its layout and
            // controller are the TRT0014 ones.
            TaxReturnTRT0012StatementOfDistributionVBox sw = new TaxReturnTRT0014StatementOfDistributionVBox();
            sw.getZalrotroController().initialize();
            statementofdistributionvbox.getChildren().add(sw);
            distcount++;
            sw.addDeleteListener(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent actionEvent) {
                    // Removal and decrement stay paired, so distcount matches the panels shown and
                    // a freed slot can be reused.
                    statementofdistributionvbox.getChildren().remove(sw);
                    distcount--;
                }
            });
            return sw;
        } catch (Exception e) {
            e.printStackTrace();
            errorDisplay.displayError(e.getMessage());
            return null;
        }
    }

}
