/*
 * Exposes the FXML-injected delete button of a branch row so callers can react when it is pressed.
 */
package au.com.zalrotro.tr2025;

import au.com.zalrotro.widget.ZalrotroBranchController;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;

public class TaxReturnPTR0013StatementOfDistributionController extends ZalrotroBranchController {

	@FXML private Button deleteButton;

	public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {
		// addEventHandler keeps earlier handlers, so every registered handler runs on each press.
		deleteButton.addEventHandler(ActionEvent.ACTION, deleteListener);
	}

}
