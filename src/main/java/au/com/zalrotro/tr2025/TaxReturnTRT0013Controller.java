/*
 * Extends the 2024 trust return controller for 2025. It overrides the fxml-callable method that
 * adds an exemption or rollover entry, so each new entry is the 2025 widget while callers still
 * see the 2024 base type.
 */
package au.com.zalrotro.tr2025;

import au.com.zalrotro.tr2024.ZalrotroLabelTaxExemptionOrRolloverAppliedC;
import au.com.zalrotro.tr2024.TaxReturnTRT0012Controller;
import au.com.zalrotro.widget.ErrorDisplay;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;

public class TaxReturnTRT0013Controller extends TaxReturnTRT0012Controller {

    public TaxReturnTRT0013Controller(ErrorDisplay errorDisplay) {
        super(errorDisplay);
    }

    @Override
    @FXML
    protected ZalrotroLabelTaxExemptionOrRolloverAppliedC addExemptionOrRollover() {
        try {
            final ZalrotroLabelTaxExemptionOrRolloverAppliedC sw = new ZalrotroLabelTaxExemptionOrRolloverAppliedC2025();
            // The entry's controller is initialized before the entry is placed in the box.
            sw.getZalrotroController().initialize();
            exemptionorrollovervbox.getChildren().add(sw);

            // The delete button goes directly after its entry, and its handler removes that pair
            // by reference, whatever their position.
            final Button b = new Button();
            b.setText("Delete exemption or rollover");
            exemptionorrollovervbox.getChildren().add(b);
            b.addEventHandler(ActionEvent.ACTION, new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent actionEvent) {
                    exemptionorrollovervbox.getChildren().remove(sw);
                    exemptionorrollovervbox.getChildren().remove(b);
                }
            });

            return sw;
        } catch (Exception e) {
            e.printStackTrace();
            errorDisplay.displayError(e.getMessage());
            // Any exception is printed and reported through errorDisplay, and the caller receives
            // null.
            return null;
        }
    }


}
