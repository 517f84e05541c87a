/*
 * Replaces how member information panels are added for the 2026 fund return. Each member gets a
 * panel and a separate delete button, both added to memberinformationvbox, and the panel is given
 * an order number from the running count. Deleting removes both nodes, recomputes the member
 * closing balance total, lowers the count and renumbers the panels. Any field change in a member
 * panel also recomputes that total.
 */
package au.com.zalrotro.tr2026;

import au.com.zalrotro.tr2018.TaxReturnSMSF0008MemberInformationVBox;
import au.com.zalrotro.tr2025.TaxReturnSMSF0014Controller;
import au.com.zalrotro.widget.ErrorDisplay;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;

public class TaxReturnSMSF0015Controller extends TaxReturnSMSF0014Controller {

    public TaxReturnSMSF0015Controller(ErrorDisplay errorDisplay) {
        super(errorDisplay);
    }

    @Override
    @FXML
    protected TaxReturnSMSF0008MemberInformationVBox addMemberInformation() {
        try {
            // The check runs before the increment, so counts 0 to 11 pass and at most 12 members
            // exist.
            if (memberinformationcount >= 12) {
                throw new Exception("Error, maximum 12 members");
            }
            // The 0015 box takes no errorDisplay. Errors here are still reported through this
            // controller's errorDisplay in the catch.
            TaxReturnSMSF0008MemberInformationVBox sw = new TaxReturnSMSF0015MemberInformationVBox();
            sw.getZalrotroController().initialize();

            // Add the member information

            memberinformationvbox.getChildren().add(sw);

            // Add the delete button

            final Button b = new Button();
            b.setText("Delete member information");
            // The button is a sibling placed straight after its panel, not inside it, so the
            // delete handler must remove both nodes.
            memberinformationvbox.getChildren().add(b);

            // Count the member information entries

            memberinformationcount++;
            // Numbered after the increment, so the first member gets "1" and the third gets "3".
            sw.setReportItemOrderNumber("" + memberinformationcount);

            b.addEventHandler(ActionEvent.ACTION, new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent actionEvent) {
                    // delete the panel and the related button
                    memberinformationvbox.getChildren().remove(sw);
                    memberinformationvbox.getChildren().remove(b);
                    // The total is recomputed after the panel leaves the box, so the deleted
                    // member's balance drops out. Renumbering runs after the count is lowered.
                    updateTotalMemberClosingBalances();
                    memberinformationcount--;
                    setAllReportItemOrderNumbers();
                }
            });
            // add a listener to do sums
            sw.setSingleChangeListener(
                    new ChangeListener<String>() {
                        @Override
                        public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                            // Any change in this member's fields reruns the total, keeping it
                            // current without a separate recalculate step.
                            updateTotalMemberClosingBalances();
                        }
                    }
            );
            return sw;
        } catch (Exception e) {
            e.printStackTrace();
            errorDisplay.displayError(e.getMessage());
            return null;
        }
    }

}
