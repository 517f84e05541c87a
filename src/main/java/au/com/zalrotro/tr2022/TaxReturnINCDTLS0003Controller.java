/*
 * Adds interest-income rows to the interest container for the 2022 income details schedule,
 * reusing the rest of the 2021 controller. Each row is a TaxReturnINCDTLS0003InterestVBox, and
 * every add or delete keeps count_Interest in step with the container's children.
 */
package au.com.zalrotro.tr2022;

import au.com.zalrotro.tr2020.TaxReturnINCDTLS0001InterestVBox;
import au.com.zalrotro.tr2021.TaxReturnINCDTLS0002Controller;
import au.com.zalrotro.widget.ErrorDisplay;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;

public class TaxReturnINCDTLS0003Controller extends TaxReturnINCDTLS0002Controller {

    public TaxReturnINCDTLS0003Controller(ErrorDisplay errorDisplay) {
        super(errorDisplay);
    }

    @FXML
    @Override
    protected TaxReturnINCDTLS0001InterestVBox addInterest() {
        try {
            // count_Interest counts rows already shown, so 20 existing rows make this true and the
            // 21st add is refused; 0 to 19 existing rows are accepted.
            if (count_Interest > 19) {
                throw new Exception("Error, max 20 interest incomes");
            }
            // Building the row loads its FXML and can throw; the catch below then reports the
            // message and returns null instead of a row.
            TaxReturnINCDTLS0001InterestVBox sw = new TaxReturnINCDTLS0003InterestVBox(errorDisplay);
            sw.getZalrotroController().initialize();
            // The row removes itself and decrements the counter, which frees a slot for a later
            // add.
            sw.addDeleteListener(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent actionEvent) {
                    interest.getChildren().remove(sw);
                    count_Interest--;
                }
            });
            interest.getChildren().add(sw);
            // Incremented only after the add succeeds, so a failed construction never consumes a
            // slot.
            count_Interest++;
            return  sw;
        } catch (Exception e) {
            errorDisplay.displayError(e.getMessage());
            return null;
        }
    }

}
