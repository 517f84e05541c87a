/*
 * Controls one removable specified-individual panel, holding the error display passed in and
 * exposing its FXML delete button to the containing form.
 */
package au.com.zalrotro.tr2021;

import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroBranchController;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;

public class TaxReturnIEE0004SpecifiedIndividualController  extends ZalrotroBranchController {

	@FXML
	private Button deleteButton;

	private ErrorDisplay errorDisplay;

	/**
	 * @param errorDisplay
	 */
	public TaxReturnIEE0004SpecifiedIndividualController(ErrorDisplay errorDisplay) {
		this.errorDisplay = errorDisplay;
	}
	
	/**
	 * @param deleteListener
	 */
	public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {
		// Handlers are added, not replaced, so the caller decides what deletion removes; the
		// button exists only after FXML injection.
		deleteButton.addEventHandler(ActionEvent.ACTION, deleteListener);
	}

}
