/*
 * Controls the TRT0010 schedule by reusing the TRT0009 controller. createModel supplies a TRT0010
 * model. addExemptionOrRollover adds a 2021 CGT code combo to exemptionorrollovervbox, together
 * with a delete button. Each button removes only its own combo and itself.
 */
package au.com.zalrotro.tr2022;

import au.com.zalrotro.tr2018.ZalrotroLabelCGTCodeComboAbstract;
import au.com.zalrotro.tr2021.ZalrotroLabelCGTCodeCombo2021;
import au.com.zalrotro.tr2021.TaxReturnTRT0009Controller;
import au.com.zalrotro.trn.TRT0007;
import au.com.zalrotro.trn.TRT0010;
import au.com.zalrotro.widget.ErrorDisplay;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;

public class TaxReturnTRT0010Controller extends TaxReturnTRT0009Controller {

    public TaxReturnTRT0010Controller(ErrorDisplay errorDisplay) {
        super(errorDisplay);
    }

    /**
     * The inherited factory is typed TRT0007, so a TRT0010 is returned through that type.
     */
    @Override
    protected TRT0007 createModel() throws Exception  { return new TRT0010(); }

    /**
     * An overload that accepts only TRT0010 and hands it straight to the inherited setModel.
     */
    public void setModel(TRT0010 s) throws Exception {
        super.setModel(s);
    }

    @FXML
    @Override
    protected ZalrotroLabelCGTCodeComboAbstract addExemptionOrRollover() {
        try {
            final ZalrotroLabelCGTCodeComboAbstract sw = new ZalrotroLabelCGTCodeCombo2021();
            // The combo's own controller is initialized before the combo is placed in the VBox.
            sw.getZalrotroController().initialize();
            exemptionorrollovervbox.getChildren().add(sw);

            // The button is added right after its combo, so each pair stays together in the VBox.
            final Button b = new Button();
            b.setText("Delete exemption or rollover");
            exemptionorrollovervbox.getChildren().add(b);

            b.addEventHandler(ActionEvent.ACTION, new EventHandler<ActionEvent>() {

                @Override
                public void handle(ActionEvent actionEvent) {
                    // sw and b are captured final references, so pressing a button removes exactly
                    // the pair it was created with.
                    exemptionorrollovervbox.getChildren().remove(sw);
                    exemptionorrollovervbox.getChildren().remove(b);
                }
            });

            return sw;
        }
        catch (Exception e) {
            // On any failure the message is shown through errorDisplay and null is returned, so
            // callers must allow for a null combo.
            e.printStackTrace();
            errorDisplay.displayError(e.getMessage());
        }
        return null;
    }

}
