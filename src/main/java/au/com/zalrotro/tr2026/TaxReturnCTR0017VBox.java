/*
 * Swaps in the 2026 return form layout and its controller while reusing the parent form's
 * construction path. setFXMLLoader loads taxReturnCTR0017.fxml with this box as root and with the
 * controller from getZalrotroController. That method creates the controller once and caches it in
 * the inherited field, so the loader and setModel work on the same instance.
 */
package au.com.zalrotro.tr2026;

import au.com.zalrotro.tr2025.TaxReturnCTR0016VBox;
import au.com.zalrotro.trn.CTR0017;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;

import javafx.fxml.FXMLLoader;

public class TaxReturnCTR0017VBox extends TaxReturnCTR0016VBox {
    public TaxReturnCTR0017VBox(ErrorDisplay errorDisplay) throws Exception {
        super(errorDisplay);
    }

	@Override
    public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay) {
        if (controller != null) {
            return controller;
        }
        return controller = new TaxReturnCTR0017Controller(errorDisplay);
    }

    @Override
    protected void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource(
                "taxReturnCTR0017.fxml"));
        fxmlLoader.setRoot(this);
        // Going through getZalrotroController rather than building a new controller means the
        // loader's controller and the cached field are one object.
        fxmlLoader.setController(this.getZalrotroController(errorDisplay));
        fxmlLoader.load();
    }

	/**
	 * The cast needs the controller field to hold a TaxReturnCTR0017Controller. If it is still
	 * null, calling setModel on it throws a NullPointerException.
	 */
	public void setModel(CTR0017 ctr0017) throws Exception {
		((TaxReturnCTR0017Controller)controller)
		.setModel(ctr0017);
	}

}
