package au.com.zalrotro.tr2024;

import au.com.zalrotro.widget.ZalrotroBranchController;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;

/**
 * Controller of one statement of distribution to a beneficiary. Later years override
 * updateAddressUsageCode to follow the beneficiary's entity type; this year's statement has no
 * such rule.
 */
public class TaxReturnTRT0012StatementOfDistributionController extends ZalrotroBranchController {

	@FXML private Button deleteButton;

	protected ChangeListener<String> changeListener = null;

	public void setSingleChangeListener(ChangeListener<String> changeListener) {
		this.changeListener = changeListener;
	}

	public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {
		deleteButton.addEventHandler(ActionEvent.ACTION, deleteListener);
	}

	protected void updateAddressUsageCode() {
	}
}
