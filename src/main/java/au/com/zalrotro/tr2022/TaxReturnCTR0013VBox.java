package au.com.zalrotro.tr2022;

import au.com.zalrotro.tr2021.TaxReturnCTR0012VBox;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;

import javafx.fxml.FXMLLoader;

public class TaxReturnCTR0013VBox extends TaxReturnCTR0012VBox {
	
	// ===============================================================
	// constructors and initializers
	// ===============================================================
	
	public TaxReturnCTR0013VBox(ErrorDisplay errorDisplay) throws Exception {
		super(errorDisplay);
	}
	
	@Override
	public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay) {
		// The controller is created once and the same one is returned on later calls.
		if (controller != null) {
			return controller;
		}
		
		return (controller = new TaxReturnCTR0013Controller(errorDisplay));
	}
	
	@Override
	protected void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception {
		// The file is looked up next to this class, in the same package.
		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnCTR0013.fxml"));
		
		fxmlLoader.setRoot(this);
		// The controller is set before load so the FXML's fields and handlers bind to it.
		fxmlLoader.setController(getZalrotroController(errorDisplay));
		fxmlLoader.load();	
	}
}
