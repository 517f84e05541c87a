/*
 * Adds 2023 interest income rows, capped at 20. addInterest creates a
 * TaxReturnINCDTLS0004InterestVBox, initializes its controller, appends the row to the interest
 * pane and raises count_Interest. Each row's delete listener removes the row and lowers the count,
 * so the cap follows the rows on screen.
 */
package au.com.zalrotro.tr2023;

import au.com.zalrotro.tr2020.TaxReturnINCDTLS0001InterestVBox;
import au.com.zalrotro.tr2022.TaxReturnINCDTLS0003Controller;
import au.com.zalrotro.widget.ErrorDisplay;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;

public class TaxReturnINCDTLS0004Controller extends TaxReturnINCDTLS0003Controller {
    public TaxReturnINCDTLS0004Controller(ErrorDisplay errorDisplay) {
        super(errorDisplay);
    }

    @FXML
    protected TaxReturnINCDTLS0001InterestVBox addInterest() {
        try {
            // Example: with 20 rows, count_Interest is 20, and 20 > 19 rejects a 21st. The message
            // goes to errorDisplay and null is returned.
            if (count_Interest > 19) throw new Exception("Error, max 20 interest incomes");
            TaxReturnINCDTLS0001InterestVBox sw = new TaxReturnINCDTLS0004InterestVBox(errorDisplay);
            sw.getZalrotroController().initialize();
            sw.addDeleteListener(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent actionEvent) {
                    interest.getChildren().remove(sw);
                    count_Interest--;
                }
            });
            // The count is raised only after construction and initialization succeed, so a failure
            // leaves it unchanged.
            interest.getChildren().add(sw);
            count_Interest++;
            return sw;
        } catch (Exception e) {
            errorDisplay.displayError(e.getMessage());
            return null;
        }
    }
}
