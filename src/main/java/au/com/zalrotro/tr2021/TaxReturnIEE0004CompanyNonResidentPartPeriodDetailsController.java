/*
 * Exposes an FXML-injected delete button so owning code can react when the user clicks it to
 * remove this company non-resident part period section.
 */
package au.com.zalrotro.tr2021;

import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroBranchController;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;

public class TaxReturnIEE0004CompanyNonResidentPartPeriodDetailsController extends ZalrotroBranchController {

	private ErrorDisplay errorDisplay;
	
	@FXML private Button deleteButton;
	
	public TaxReturnIEE0004CompanyNonResidentPartPeriodDetailsController(ErrorDisplay errorDisplay) {
		this.errorDisplay = errorDisplay;
	}
	
	public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {
		// The button is injected by FXMLLoader, so call this only after loading; each call
		// registers one more handler.
		deleteButton.addEventHandler(ActionEvent.ACTION, deleteListener);
	}
}
