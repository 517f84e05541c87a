package au.com.zalrotro.tr2018;

import au.com.zalrotro.widget.ZalrotroTitledPaneController;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;

/**
 * Controller of one transferor trust exemption code of the international dealings schedule:
 * wires the delete button.
 */
public class TaxReturnIDS0006TransferorTrustExemptionCodeController extends ZalrotroTitledPaneController
{
	@FXML
	protected Button deleteButton;

	protected ChangeListener<String> changeListener = null;

	/**
	 * Replaces any earlier listener; only one is held.
	 */
	public void setSingleChangeListener(ChangeListener<String> changeListener)
	{
		this.changeListener = changeListener;
	}

	public void addDeleteListener(EventHandler<ActionEvent> deleteListener)
	{
		deleteButton.addEventHandler(ActionEvent.ACTION, deleteListener);
	}
}
