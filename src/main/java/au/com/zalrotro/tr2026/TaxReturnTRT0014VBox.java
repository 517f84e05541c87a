/*
 * Builds a tax return form panel that keeps its parent's construction but loads its own FXML
 * layout into itself, wired to a lazily created controller.
 */
package au.com.zalrotro.tr2026;

import au.com.zalrotro.tr2025.TaxReturnTRT0013VBox;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;

import javafx.fxml.FXMLLoader;

public class TaxReturnTRT0014VBox extends TaxReturnTRT0013VBox {
	public TaxReturnTRT0014VBox(ErrorDisplay errorDisplay) throws Exception {
		super(errorDisplay);
	}

	@Override
	public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay) {
		if (controller != null)
			return controller;
		// Created once and cached, so every later call returns this same controller.
		controller = new TaxReturnTRT0014Controller(errorDisplay);
		return controller;
	}

	@Override
	protected void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception {
		FXMLLoader fxmlLoader = new FXMLLoader(this.getClass().getResource("taxReturnTRT0014.fxml"));
		fxmlLoader.setRoot(this);
		// Set before load so FXML event handlers bind to this controller.
		fxmlLoader.setController(getZalrotroController(errorDisplay));
		fxmlLoader.load();
	}
	
}
