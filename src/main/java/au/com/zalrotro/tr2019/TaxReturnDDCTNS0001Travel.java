/*
 * Loads the travel FXML layout into this titled pane, with the pane as root and a
 * TaxReturnDDCTNS0001TravelController as controller. The constructor performs the load, and the
 * change and delete listeners go straight to that controller.
 */
package au.com.zalrotro.tr2019;

import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroTitledPane;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;

public class TaxReturnDDCTNS0001Travel extends ZalrotroTitledPane {
	public TaxReturnDDCTNS0001Travel() throws Exception {
		super();
		setFXMLLoader();
	}
	
	@Override
	public ZalrotroController getZalrotroController() {
		if (controller != null) return controller;
		
		return controller = new TaxReturnDDCTNS0001TravelController();
	}
	
	protected void setFXMLLoader() throws Exception {
		FXMLLoader fxmlLoader = 
				new FXMLLoader(getClass().getResource("taxReturnDDCTNS0001Travel.fxml"));
		
		// Setting this pane as root puts the FXML content into the pane itself instead of into a
		// new node.
		fxmlLoader.setRoot(this);
		fxmlLoader.setController(getZalrotroController());
		fxmlLoader.load();
	}
	
	public void setSingleChangeListener(ChangeListener<String> changeListener) {
		((TaxReturnDDCTNS0001TravelController)controller).setSingleChangeListener(changeListener);
	}
	public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {
		((TaxReturnDDCTNS0001TravelController)controller).addDeleteListener(deleteListener);
	}
}
