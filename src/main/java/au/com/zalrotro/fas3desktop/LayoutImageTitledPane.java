/*
 * Titled pane that loads its layout from fxml/LayoutImage.fxml, using itself as the root and a
 * LayoutImageController as the controller. It then forwards the listener and list setters to that
 * controller.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroTitledPane;

import javafx.beans.value.ChangeListener;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;

public class LayoutImageTitledPane extends ZalrotroTitledPane {

	public LayoutImageTitledPane() throws Exception {
		super();
		setFXMLLoader();
	}

	@Override
	public ZalrotroController getZalrotroController() {
		// The controller is created on first call and reused after that. The constructor's FXML
		// load calls this method, so the controller exists before any forwarding method runs.
		if (controller!=null) return controller;
		controller = new LayoutImageController();
		return controller;
	}

	protected void setFXMLLoader() throws Exception {
		// Resolved relative to this class's package. load injects the controller's @FXML fields,
		// so the forwarding setters work only after it completes.
		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("fxml/LayoutImage.fxml"));
		fxmlLoader.setRoot(this);
		fxmlLoader.setController(this.getZalrotroController());
		fxmlLoader.load();
	}

	public void setSingleChangeListener(ChangeListener<String> changeListener) {
		((LayoutImageController)controller).setSingleChangeListener(changeListener);
	}
	public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {
		((LayoutImageController)controller).addDeleteListener(deleteListener);		
	}
	public void setImageFiles(ObservableList<String> imagefileslist) {
		((LayoutImageController)controller).setImageFiles(imagefileslist);				
	}
}
