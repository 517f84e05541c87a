/*
 * Binds the CTR0016 form layout to a TaxReturnCTR0016Controller: setFXMLLoader loads
 * taxReturnCTR0016.fxml with this box as root and the lazily created controller, and setModel
 * forwards the model to that same controller.
 */
package au.com.zalrotro.tr2025;

import au.com.zalrotro.tr2024.TaxReturnCTR0015VBox;
import au.com.zalrotro.trn.CTR0016;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;

import javafx.fxml.FXMLLoader;

public class TaxReturnCTR0016VBox extends TaxReturnCTR0015VBox {

	public TaxReturnCTR0016VBox(ErrorDisplay errorDisplay) throws Exception {
		super(errorDisplay);
	}
	
	public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay) {
		// The cached controller is returned, so the FXML loader and setModel share one instance.
		if (controller != null) {
			return controller;
		}
		return controller = new TaxReturnCTR0016Controller(errorDisplay);
	}
	
    protected void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnCTR0016.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(getZalrotroController(errorDisplay));
        fxmlLoader.load();
    }
    
	public void setModel(CTR0016 model) throws Exception {
		((TaxReturnCTR0016Controller)controller).setModel(model);
	}
}
