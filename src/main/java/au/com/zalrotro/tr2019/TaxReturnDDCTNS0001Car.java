/*
 * Builds a titled pane for a car deduction from taxReturnDDCTNS0001Car.fxml. The constructor loads
 * the form, which creates the TaxReturnDDCTNS0001CarController. The two listener methods then pass
 * their handlers straight to that controller.
 */
package au.com.zalrotro.tr2019;

import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroTitledPane;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;

public class TaxReturnDDCTNS0001Car extends ZalrotroTitledPane {

	public TaxReturnDDCTNS0001Car() throws Exception {
		super();
		// Runs inside the constructor so the controller exists before either listener method casts
		// it and uses it.
		setFXMLLoader();
	}
	public ZalrotroController getZalrotroController() {
		if (controller != null) return controller;
		controller = new TaxReturnDDCTNS0001CarController();
		return controller;
	}
	protected void setFXMLLoader() throws Exception {
		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnDDCTNS0001Car.fxml"));
		fxmlLoader.setRoot(this);
		// The controller is set before load() so the FXML binds its fields and handlers to this
		// cached instance.
		fxmlLoader.setController(getZalrotroController());
		fxmlLoader.load();
	}
	public void setSingleChangeListener(ChangeListener<String> changeListener) {
		((TaxReturnDDCTNS0001CarController) controller).setSingleChangeListener(changeListener);
	}
	public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {
		((TaxReturnDDCTNS0001CarController) controller).addDeleteListener(deleteListener);
	}

}
