/*
 * Builds a horizontal box from BusinessMessageFileEdit.fxml, with this box as the layout root and
 * a lazily created BusinessMessageFileEditController as its controller. The constructor runs the
 * load, which creates the controller, and the two setters then pass the file name and delete
 * handler on to it.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCHBox;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;

public class BusinessMessageFileEditHBox extends ZalrotroNCHBox {

	public BusinessMessageFileEditHBox() throws Exception {
		setFXMLLoader();
	}

	@Override
	public ZalrotroController getZalrotroController() {
		if (controller != null)
			return controller;
		// Created once and kept in the inherited controller field, so the loader and the later
		// setters share one instance.
		return controller = new BusinessMessageFileEditController();
	}

	protected void setFXMLLoader() throws Exception {
		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("fxml/BusinessMessageFileEdit.fxml"));
		fxmlLoader.setRoot(this);
		fxmlLoader.setController(getZalrotroController());
		fxmlLoader.load();
	}

	public void setMessageFileName(String messageFileName) {
		((BusinessMessageFileEditController) controller).setMessageFileName(messageFileName);
	}

	public void setDeleteListener(EventHandler<ActionEvent> deleteListener) {
		((BusinessMessageFileEditController) controller).setDeleteListener(deleteListener);
	}

}
