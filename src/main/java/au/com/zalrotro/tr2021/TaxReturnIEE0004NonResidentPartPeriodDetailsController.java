/*
 * Controls one removable non-resident part-period panel: it keeps the error display it was given
 * and lets the owning form attach handlers to the FXML delete button.
 */
package au.com.zalrotro.tr2021;

import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroBranchController;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;

public class TaxReturnIEE0004NonResidentPartPeriodDetailsController extends ZalrotroBranchController {
	
	@FXML
	private Button deleteButton;

	private ErrorDisplay errorDisplay;

	/**
	 * @param errorDisplay
	 */
	public TaxReturnIEE0004NonResidentPartPeriodDetailsController(ErrorDisplay errorDisplay) {
		this.errorDisplay = errorDisplay;
	}

	/**
	 * @param deleteListener
	 */
	public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {
		// The button is injected when the FXML loads, so call this afterwards; each call adds
		// another handler and does not replace earlier ones.
		deleteButton.addEventHandler(ActionEvent.ACTION, deleteListener);
	}

}
