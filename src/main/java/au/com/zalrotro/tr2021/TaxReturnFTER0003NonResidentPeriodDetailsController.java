/*
 * Controller for one non-resident period row; it holds only the error display and a delete button
 * whose click handlers the owner supplies.
 */
package au.com.zalrotro.tr2021;

import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroBranchController;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;

public class TaxReturnFTER0003NonResidentPeriodDetailsController extends ZalrotroBranchController {
    private ErrorDisplay errorDisplay;

    @FXML
    private Button deleteButton;

    public TaxReturnFTER0003NonResidentPeriodDetailsController(ErrorDisplay errorDisplay) {
        this.errorDisplay = errorDisplay;
    }

    /**
     * Handlers accumulate; the trustee controller uses this to remove the row from its box and
     * lower its row count.
     */
    public void addDeleteListener(EventHandler<ActionEvent> deleteListener){
        deleteButton.addEventHandler(ActionEvent.ACTION, deleteListener);
    }

}
