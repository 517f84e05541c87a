/*
 * Loads the gifts-or-donations FXML layout into this titled pane, with the pane as root and a
 * TaxReturnDDCTNS0001DonationController as controller. The constructor runs the load, and the load
 * gets its controller through getZalrotroController, so the controller exists before the listener
 * methods forward to it.
 */
package au.com.zalrotro.tr2019;

import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroTitledPane;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;

public class TaxReturnDDCTNS0001Donation extends ZalrotroTitledPane {
	public TaxReturnDDCTNS0001Donation() throws Exception {
		super();
		setFXMLLoader();
	}
	
	@Override
	public ZalrotroController getZalrotroController() {
		// Later calls return the cached controller, so FXML injection and listener registration
		// reach the same instance.
		if (controller != null) return controller;
		
		return controller = new TaxReturnDDCTNS0001DonationController();
	}
	
	protected void setFXMLLoader() throws Exception {
		FXMLLoader fxmlLoader = 
				new FXMLLoader(getClass().getResource("taxReturnDDCTNS0001GiftsOrDonations.fxml"));
		
		fxmlLoader.setRoot(this);
		fxmlLoader.setController(getZalrotroController());
		fxmlLoader.load();
	}
	
	public void setSingleChangeListener(ChangeListener<String> changeListener) {
		((TaxReturnDDCTNS0001DonationController)controller).setSingleChangeListener(changeListener);
	}
	public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {
		((TaxReturnDDCTNS0001DonationController)controller).addDeleteListener(deleteListener);
	}
}
