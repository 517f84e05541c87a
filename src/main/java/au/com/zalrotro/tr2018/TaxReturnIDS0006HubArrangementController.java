/*
 * Gives the pane's injected delete button to the owning schedule, which attaches its removal
 * handler through addDeleteListener.
 */
package au.com.zalrotro.tr2018;

import au.com.zalrotro.widget.ZalrotroTitledPaneController;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;

/**
 * Controller of one hub arrangement pane: wires its delete button.
 */
public class TaxReturnIDS0006HubArrangementController extends ZalrotroTitledPaneController
{
	@FXML
	protected Button deleteButton;

	public void addDeleteListener(EventHandler<ActionEvent> deleteListener)
	{
		// addEventHandler adds rather than replaces, so each call registers one more handler.
		deleteButton.addEventHandler(ActionEvent.ACTION, deleteListener);
	}
}
