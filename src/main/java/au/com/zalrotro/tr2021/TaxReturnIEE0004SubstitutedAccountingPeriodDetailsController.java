/*
 * Controls one removable substituted accounting period panel; its only behaviour is letting the
 * owner listen for presses of its FXML delete button.
 */
package au.com.zalrotro.tr2021;

import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroBranchController;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;

public class TaxReturnIEE0004SubstitutedAccountingPeriodDetailsController extends ZalrotroBranchController {

	@FXML
	private Button deleteButton;

	private ErrorDisplay errorDisplay;
	

	/**
	 * @param errorDisplay
	 */
	public TaxReturnIEE0004SubstitutedAccountingPeriodDetailsController(ErrorDisplay errorDisplay) {
		this.errorDisplay = errorDisplay;
	}
	
	/**
	 * @param deleteListener
	 */
	public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {
		// Each call registers one more action handler on the injected button; registering the same
		// removal twice would run it twice.
		deleteButton.addEventHandler(ActionEvent.ACTION, deleteListener);
	}

}
