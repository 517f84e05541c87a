/*
 * Controller for one derivative transaction-type row. setModel puts the element's value into the
 * related-party transaction-type combo, and addDeleteListener lets outside code react to this
 * row's delete button.
 */
package au.com.zalrotro.tr2022;

import au.com.zalrotro.tr2018.ZalrotroLabelRelatedPartyTransactionTypeCombo;
import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.widget.ZalrotroBranchController;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;

public class TaxReturnIDS0010DerivativeTransactionTypeController extends ZalrotroBranchController {

	@FXML
	private Button deleteButton;
	protected ChangeListener<String> changeListener = null;
	@FXML
	protected ZalrotroLabelRelatedPartyTransactionTypeCombo InternationalDealingsRelatedPartyTransactionTypeC;

	public void setModel(ZalrotroElement fc) throws Exception {
		// fc must be non-null, since it is dereferenced directly.
		InternationalDealingsRelatedPartyTransactionTypeC.setZalrotroElementValue(fc.getZalrotroElementValue());
	}

	/**
	 * Each call registers one more handler; earlier handlers stay registered.
	 */
	public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {
		deleteButton.addEventHandler(ActionEvent.ACTION, deleteListener);
	}
}
