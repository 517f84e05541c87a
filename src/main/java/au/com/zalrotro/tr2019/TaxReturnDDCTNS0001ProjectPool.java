/*
 * Loads the project pool FXML layout into this titled pane, with the pane as root and a
 * TaxReturnDDCTNS0001ProjectPoolController as controller. The constructor performs the load, and
 * the listener methods forward to that controller.
 */
package au.com.zalrotro.tr2019;

import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroTitledPane;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;

public class TaxReturnDDCTNS0001ProjectPool extends ZalrotroTitledPane {
	public TaxReturnDDCTNS0001ProjectPool() throws Exception {
		super();
		setFXMLLoader();
	}
	
	@Override
	public ZalrotroController getZalrotroController() {
		if (controller != null) return controller;
		
		return controller = new TaxReturnDDCTNS0001ProjectPoolController();
	}
	
	protected void setFXMLLoader() throws Exception {
		// The resource is looked up beside this class; if it is absent, load fails and the
		// constructor throws.
		FXMLLoader fxmlLoader = 
				new FXMLLoader(getClass().getResource("taxReturnDDCTNS0001ProjectPool.fxml"));
		
		fxmlLoader.setRoot(this);
		fxmlLoader.setController(getZalrotroController());
		fxmlLoader.load();
	}
	
	public void setSingleChangeListener(ChangeListener<String> changeListener) {
		((TaxReturnDDCTNS0001ProjectPoolController)controller).setSingleChangeListener(changeListener);
	}
	public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {
		((TaxReturnDDCTNS0001ProjectPoolController)controller).addDeleteListener(deleteListener);
	}
}
