/*
 * Holds a titled pane's delete button and one string change listener set by its owner, so owners
 * wire deletion through handlers on that button.
 */
package au.com.zalrotro.tr2026;

import au.com.zalrotro.widget.ZalrotroTitledPaneController;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;

public class TaxReturnDDCTNS0002InterestController extends ZalrotroTitledPaneController {

	@FXML
	private Button deleteButton;

	protected ChangeListener<String> changeListener = null;
	protected EventHandler<ActionEvent> deleteListener = null;

	@Override
	public void initialize() {
		super.initialize();
	}

	public void setSingleChangeListener(ChangeListener<String> changeListener) {
		this.changeListener = changeListener;
	}

	/**
	 * Call only after FXML injection, since deleteButton is null before it; each call adds another
	 * handler, and all of them run on every click.
	 */
	public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {
		deleteButton.addEventHandler(ActionEvent.ACTION, deleteListener);
	}
}
