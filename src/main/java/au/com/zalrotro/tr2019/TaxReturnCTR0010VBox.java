/*
 * Swaps in taxReturnCTR0010.fxml and a TaxReturnCTR0010Controller in place of the 2018 box's form,
 * and keeps the rest of the inherited behaviour; the controller is built once and then reused.
 */
package au.com.zalrotro.tr2019;

import au.com.zalrotro.tr2018.TaxReturnCTR0009VBox;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;

import javafx.fxml.FXMLLoader;

public class TaxReturnCTR0010VBox extends TaxReturnCTR0009VBox {
	public TaxReturnCTR0010VBox(ErrorDisplay errorDisplay) throws Exception {
		super(errorDisplay);
	}
	
	public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay) {
		// Returns the cached controller, so the errorDisplay passed on any later call is ignored.
		if (controller != null) return controller;
		controller = new TaxReturnCTR0010Controller(errorDisplay);
		return controller;
	}
	
	protected void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception {
		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnCTR0010.fxml"));
		fxmlLoader.setRoot(this);
		fxmlLoader.setController(getZalrotroController(errorDisplay));
		fxmlLoader.load();
	}

}
