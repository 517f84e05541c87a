/*
 * Loads taxReturnDIS0003Investor.fxml into this VBox as its root and binds a generic
 * ZalrotroBranchController, which is created once during construction.
 */
package au.com.zalrotro.tr2018;

import au.com.zalrotro.widget.ZalrotroBranchController;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCVBox;

import java.net.URL;

import javafx.fxml.FXMLLoader;

public class TaxReturnDIS0003Investor extends ZalrotroNCVBox {
	public TaxReturnDIS0003Investor() throws Exception {
		setFXMLLoader();
	}

	/**
	 * The controller is created on the first call and cached in the inherited field, so later
	 * calls return the same instance.
	 */
	public ZalrotroController getZalrotroController() {
		if (controller != null)
			return controller;

		return controller = new ZalrotroBranchController();
	}

	protected void setFXMLLoader() throws Exception {
		URL location = getClass().getResource("taxReturnDIS0003Investor.fxml");

		FXMLLoader fxmlLoader = new FXMLLoader(location);
		fxmlLoader.setRoot(this);
		fxmlLoader.setController(getZalrotroController());
		fxmlLoader.load();
	}
}
