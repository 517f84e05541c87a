/*
 * Loads the other-deductions FXML layout into this titled pane, with the pane as root and a
 * TaxReturnDDCTNS0001OtherController as controller. The constructor performs the load, and the
 * listener methods forward to that controller.
 */
package au.com.zalrotro.tr2019;

import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroTitledPane;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;

public class TaxReturnDDCTNS0001Other extends ZalrotroTitledPane {
	public TaxReturnDDCTNS0001Other() throws Exception {
		super();
		setFXMLLoader();
	}
	
	@Override
	public ZalrotroController getZalrotroController() {
		if (controller != null) return controller;
		
		// The assignment inside the return both caches the new controller and returns it, so the
		// first call creates it and every later call reuses it.
		return controller = new TaxReturnDDCTNS0001OtherController();
	}
	
	protected void setFXMLLoader() throws Exception {
		FXMLLoader fxmlLoader = 
				new FXMLLoader(getClass().getResource("taxReturnDDCTNS0001OtherDeductions.fxml"));
		
		fxmlLoader.setRoot(this);
		fxmlLoader.setController(getZalrotroController());
		fxmlLoader.load();
	}
	
	public void setSingleChangeListener(ChangeListener<String> changeListener) {
		((TaxReturnDDCTNS0001OtherController)controller).setSingleChangeListener(changeListener);
	}
	public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {
		((TaxReturnDDCTNS0001OtherController)controller).addDeleteListener(deleteListener);
	}
}
