/*
 * Extends the 2024 fund return controller for 2025. It overrides the fxml-callable method that
 * adds a CGT exemption or rollover entry, so new entries use the SMSF0014 combo while keeping the
 * inherited base type.
 */
package au.com.zalrotro.tr2025;

import au.com.zalrotro.tr2018.ZalrotroLabelCGTCodeSMSF0008Combo;
import au.com.zalrotro.tr2024.TaxReturnSMSF0013Controller;
import au.com.zalrotro.widget.ErrorDisplay;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;

public class TaxReturnSMSF0014Controller extends TaxReturnSMSF0013Controller {

    public TaxReturnSMSF0014Controller(ErrorDisplay errorDisplay) {
        super(errorDisplay);
    }
    @Override
    @FXML
    protected ZalrotroLabelCGTCodeSMSF0008Combo addZalrotroLabelCGTCodeCombo() {
        try {
            // The 2025 combo is declared as the SMSF0008 type to match the return type of the
            // overridden method.
            final ZalrotroLabelCGTCodeSMSF0008Combo sw = new ZalrotroLabelCGTCodeSMSF0014Combo();
            sw.getZalrotroController().initialize();
            cgtexemptionvbox.getChildren().add(sw);

            // Each entry gets its own button, placed right after it. The handler removes both by
            // reference, so deletion works wherever the pair sits in the box.
            final Button b = new Button();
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
        } catch (Exception e) {
            e.printStackTrace();
            errorDisplay.displayError(e.getMessage());
            // Any exception is printed and shown to the user, and callers get null instead of a
            // combo.
            return null;
        }
    }
}
