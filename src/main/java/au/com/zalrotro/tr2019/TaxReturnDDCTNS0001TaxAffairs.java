/*
 * Loads the cost-of-managing-tax-affairs FXML layout into this titled pane, with the pane as root
 * and a TaxReturnDDCTNS0001TaxAffairsController as controller. The constructor performs the load,
 * and the listener methods forward to that controller.
 */
package au.com.zalrotro.tr2019;

import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroTitledPane;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;

public class TaxReturnDDCTNS0001TaxAffairs extends ZalrotroTitledPane {
	public TaxReturnDDCTNS0001TaxAffairs() throws Exception {
		super();
		setFXMLLoader();
	}
	
	@Override
	public ZalrotroController getZalrotroController() {
		if (controller != null) return controller;
		
		return controller = new TaxReturnDDCTNS0001TaxAffairsController();
	}
	
	protected void setFXMLLoader() throws Exception {
		FXMLLoader fxmlLoader = 
				new FXMLLoader(getClass().getResource("taxReturnDDCTNS0001CostOfManagingTaxAffairs.fxml"));
		
		fxmlLoader.setRoot(this);
		fxmlLoader.setController(getZalrotroController());
		fxmlLoader.load();
	}
	
	/**
	 * The cast matches the type getZalrotroController creates, and it works once the constructor
	 * has run.
	 */
	public void setSingleChangeListener(ChangeListener<String> changeListener) {
		((TaxReturnDDCTNS0001TaxAffairsController)controller).setSingleChangeListener(changeListener);
	}
	public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {
		((TaxReturnDDCTNS0001TaxAffairsController)controller).addDeleteListener(deleteListener);
	}
}
