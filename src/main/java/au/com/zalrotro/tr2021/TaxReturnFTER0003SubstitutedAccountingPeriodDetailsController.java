/*
 * Controller for one substituted accounting period block, holding the error display and a delete
 * button for the owning view to wire up.
 */
package au.com.zalrotro.tr2021;

import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroBranchController;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;

public class TaxReturnFTER0003SubstitutedAccountingPeriodDetailsController extends ZalrotroBranchController {
    private ErrorDisplay errorDisplay;

    @FXML
    private Button deleteButton;

    public TaxReturnFTER0003SubstitutedAccountingPeriodDetailsController(ErrorDisplay errorDisplay) {
        this.errorDisplay = errorDisplay;
    }

    /**
     * Adds a further action handler; deleteButton must have been injected by the FXML loader
     * before this is called.
     */
    public void addDeleteListener(EventHandler<ActionEvent> deleteListener){
        deleteButton.addEventHandler(ActionEvent.ACTION, deleteListener);
    }

}
