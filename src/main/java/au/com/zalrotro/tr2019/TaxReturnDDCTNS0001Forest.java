/*
 * Loads the forestry managed investment FXML layout into this titled pane, with the pane as root
 * and a TaxReturnDDCTNS0001ForestController as controller. The constructor performs the load,
 * after which the listener methods forward to that controller.
 */
package au.com.zalrotro.tr2019;

import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroTitledPane;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;

public class TaxReturnDDCTNS0001Forest extends ZalrotroTitledPane {
	public TaxReturnDDCTNS0001Forest() throws Exception {
		super();
		setFXMLLoader();
	}
	
	@Override
	public ZalrotroController getZalrotroController() {
		if (controller != null) return controller;
		
		return controller = new TaxReturnDDCTNS0001ForestController();
	}
	
	protected void setFXMLLoader() throws Exception {
		FXMLLoader fxmlLoader = 
				new FXMLLoader(getClass().getResource("taxReturnDDCTNS0001ForestryManagedInvestment.fxml"));
		
		fxmlLoader.setRoot(this);
		fxmlLoader.setController(getZalrotroController());
		fxmlLoader.load();
	}
	
	public void setSingleChangeListener(ChangeListener<String> changeListener) {
		((TaxReturnDDCTNS0001ForestController)controller).setSingleChangeListener(changeListener);
	}
	public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {
		((TaxReturnDDCTNS0001ForestController)controller).addDeleteListener(deleteListener);
	}
}
