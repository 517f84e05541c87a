/*
 * Controller for a titled pane that holds a combo of image file names and a delete button. Callers
 * supply the list of names, one change listener for the selection, and handlers for delete clicks.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroLabelCombo;
import au.com.zalrotro.widget.ZalrotroTitledPaneController;

import javafx.beans.value.ChangeListener;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;

public class LayoutImageController extends ZalrotroTitledPaneController {

	@FXML private Button deleteButton;
	@FXML private ZalrotroLabelCombo imagefiles;
	/**
	 * Holds the most recent listener passed to setSingleChangeListener, alongside the one set on
	 * the combo.
	 */
	protected ChangeListener<String> changeListener = null;
	protected EventHandler<ActionEvent> deleteListener = null;
	
	/**
	 * Holds a single listener for the image file combo; each call replaces the previous one.
	 */
	public void setSingleChangeListener(ChangeListener<String> changeListener) {
		this.changeListener = changeListener;
		imagefiles.setSingleChangeListener(changeListener);
	}
	/**
	 * Handlers accumulate: each call adds one more, and every added handler runs on each delete
	 * click.
	 */
	public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {
		deleteButton.addEventHandler(ActionEvent.ACTION, deleteListener);
	}
	public void setImageFiles(ObservableList<String> imagefileslist) {
		imagefiles.setItems(imagefileslist);
	}
	
}
