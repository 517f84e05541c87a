/*
 * Controls one control period entry in a branch form. It does nothing beyond wiring the parent's
 * delete handler to the entry's button.
 */
package au.com.zalrotro.tr2021;

import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroBranchController;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;

public class TaxReturnFTER0003ControlPeriodDetailsController extends ZalrotroBranchController {
    private ErrorDisplay errorDisplay;

    @FXML
    private Button deleteButton;

    public TaxReturnFTER0003ControlPeriodDetailsController(ErrorDisplay errorDisplay) {
        this.errorDisplay = errorDisplay;
    }

    public void addDeleteListener(EventHandler<ActionEvent> deleteListener){
        // The button is injected from FXML, so the layout must be loaded before this is called.
        // Repeated calls add extra handlers.
        deleteButton.addEventHandler(ActionEvent.ACTION, deleteListener);
    }

}
