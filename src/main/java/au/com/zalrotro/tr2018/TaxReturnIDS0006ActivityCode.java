/*
 * Loads taxReturnIDS0006ActivityCode.fxml into this VBox with a plain ZalrotroBranchController,
 * and exposes no model or data methods of its own.
 */
package au.com.zalrotro.tr2018;

import au.com.zalrotro.widget.ZalrotroBranchController;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCVBox;

import java.net.URL;

import javafx.fxml.FXMLLoader;

public class TaxReturnIDS0006ActivityCode extends ZalrotroNCVBox {
	public TaxReturnIDS0006ActivityCode() throws Exception {
		setFXMLLoader();
	}

	public ZalrotroController getZalrotroController() {
		if (controller != null)
			return controller;

		return controller = new ZalrotroBranchController();
	}

	/**
	 * Runs from the constructor, so the controller is created and bound before the view is used.
	 * Any load error propagates out of the constructor as an exception.
	 */
	protected void setFXMLLoader() throws Exception {
		URL location = getClass().getResource("taxReturnIDS0006ActivityCode.fxml");

		FXMLLoader fxmlLoader = new FXMLLoader(location);
		fxmlLoader.setRoot(this);
		fxmlLoader.setController(getZalrotroController());
		fxmlLoader.load();
	}
}
