/*
 * Controller for one trustee declaration block; it keeps the error display and lets the owning
 * view attach handlers to the block's delete button.
 */
package au.com.zalrotro.tr2021;

import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroBranchController;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;

public class TaxReturnFTER0003DeclarationOfTrusteeController extends ZalrotroBranchController {
    private ErrorDisplay errorDisplay;

    @FXML
    private Button deleteButton;

    public TaxReturnFTER0003DeclarationOfTrusteeController(ErrorDisplay errorDisplay) {
        this.errorDisplay = errorDisplay;
    }

    /**
     * addEventHandler adds to any handlers already there instead of replacing them; deleteButton
     * must already be injected from FXML.
     */
    public void addDeleteListener(EventHandler<ActionEvent> deleteListener){
        deleteButton.addEventHandler(ActionEvent.ACTION, deleteListener);
    }

}
