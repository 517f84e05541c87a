/*
 * Builds a titled pane for a clothing deduction from taxReturnDDCTNS0001Clothing.fxml. The
 * constructor loads the form, which creates the TaxReturnDDCTNS0001ClothingController. The change
 * and delete listener methods pass their handlers directly to that controller.
 */
package au.com.zalrotro.tr2019;

import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroTitledPane;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;

public class TaxReturnDDCTNS0001Clothing extends ZalrotroTitledPane {

	public TaxReturnDDCTNS0001Clothing() throws Exception {
		super();
		// Must run in the constructor so the controller exists before setSingleChangeListener or
		// addDeleteListener casts it.
		setFXMLLoader();
	}
	public ZalrotroController getZalrotroController() {
		if (controller != null) return controller;
		controller = new TaxReturnDDCTNS0001ClothingController();
		return controller;
	}
	protected void setFXMLLoader() throws Exception {
		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnDDCTNS0001Clothing.fxml"));
		fxmlLoader.setRoot(this);
		// The controller is set before load() so the FXML injects into this same cached
		// controller.
		fxmlLoader.setController(getZalrotroController());
		fxmlLoader.load();
	}
	public void setSingleChangeListener(ChangeListener<String> changeListener) {
		((TaxReturnDDCTNS0001ClothingController) controller).setSingleChangeListener(changeListener);
	}
	public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {
		((TaxReturnDDCTNS0001ClothingController) controller).addDeleteListener(deleteListener);
	}

}
