/*
 * Loads the interest-deductions FXML layout into this titled pane, with the pane as root and a
 * TaxReturnDDCTNS0001InterestController as controller. The constructor performs the load, and the
 * change and delete listeners are handed straight to that controller.
 */
package au.com.zalrotro.tr2019;

import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroTitledPane;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;

public class TaxReturnDDCTNS0001Interest extends ZalrotroTitledPane {
	public TaxReturnDDCTNS0001Interest() throws Exception {
		super();
		setFXMLLoader();
	}
	
	@Override
	public ZalrotroController getZalrotroController() {
		if (controller != null) return controller;
		
		return controller = new TaxReturnDDCTNS0001InterestController();
	}
	
	protected void setFXMLLoader() throws Exception {
		FXMLLoader fxmlLoader = 
				new FXMLLoader(getClass().getResource("taxReturnDDCTNS0001InterestDeductions.fxml"));
		
		fxmlLoader.setRoot(this);
		fxmlLoader.setController(getZalrotroController());
		fxmlLoader.load();
	}
	
	/**
	 * Usable only after construction, because the controller field is filled while the constructor
	 * loads the FXML.
	 */
	public void setSingleChangeListener(ChangeListener<String> changeListener) {
		((TaxReturnDDCTNS0001InterestController)controller).setSingleChangeListener(changeListener);
	}
	public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {
		((TaxReturnDDCTNS0001InterestController)controller).addDeleteListener(deleteListener);
	}
}
