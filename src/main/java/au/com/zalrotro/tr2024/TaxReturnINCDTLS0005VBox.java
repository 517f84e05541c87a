/*
 * A VBox loads the income details layout and binds it to a TaxReturnINCDTLS0005Controller, which
 * is created on first request and reused afterwards.
 */
package au.com.zalrotro.tr2024;

import au.com.zalrotro.tr2023.TaxReturnINCDTLS0004VBox;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;

import javafx.fxml.FXMLLoader;

public class TaxReturnINCDTLS0005VBox extends TaxReturnINCDTLS0004VBox {

	public TaxReturnINCDTLS0005VBox(ErrorDisplay errorDisplay) throws Exception {
		super(errorDisplay);
	}
	
	@Override
	public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay) {
		// The controller is cached in the field, so repeated calls return the same instance.
		if (controller != null) return controller;
		return controller = new TaxReturnINCDTLS0005Controller(errorDisplay);
	}
	
	@Override
	protected void  setFXMLLoader (ErrorDisplay errorDisplay) throws Exception {
		FXMLLoader fxmlLoader = new FXMLLoader (TaxReturnINCDTLS0005VBox.class.getResource("taxReturnINCDTLS0005.fxml"));
		fxmlLoader.setRoot(this);
		// The controller is set before load() so that the loader injects the @FXML fields into
		// this controller instance.
		fxmlLoader.setController(getZalrotroController(errorDisplay));
		fxmlLoader.load();
	}
}
