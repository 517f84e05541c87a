/*
 * Builds a pane from taxReturnCTR0011.fxml, reusing TaxReturnCTR0010VBox but supplying a
 * TaxReturnCTR0011Controller. getZalrotroController creates that controller once and caches it in
 * the inherited field, and setFXMLLoader hands the same instance to the loader, with this pane as
 * root.
 */
package au.com.zalrotro.tr2020;

import au.com.zalrotro.tr2019.TaxReturnCTR0010VBox;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;

import javafx.fxml.FXMLLoader;

public class TaxReturnCTR0011VBox extends TaxReturnCTR0010VBox {

	public TaxReturnCTR0011VBox(ErrorDisplay errorDisplay) throws Exception {
		super(errorDisplay); }
	
	@Override
	public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay) {
		// Once a controller is cached, the errorDisplay passed to later calls is ignored.
		if (controller != null) 
			return controller;
		controller = new TaxReturnCTR0011Controller(errorDisplay);

		return controller; }

	@Override
	protected void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception {
		FXMLLoader fxmlLoader = new FXMLLoader(
				getClass().getResource(
						"taxReturnCTR0011.fxml"));
		fxmlLoader.setRoot(this);
		fxmlLoader.setController(getZalrotroController(errorDisplay));
		fxmlLoader.load();
	}

}
