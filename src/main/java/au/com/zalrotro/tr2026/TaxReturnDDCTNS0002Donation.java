/*
 * Builds a titled pane from an FXML layout, binds it to a single lazily created controller, and
 * passes change and delete listeners through to that controller. The constructor runs the load, so
 * the controller exists before either listener method can be called.
 */
package au.com.zalrotro.tr2026;

import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroTitledPane;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;

public class TaxReturnDDCTNS0002Donation extends ZalrotroTitledPane {

	public TaxReturnDDCTNS0002Donation() throws Exception {
		setFXMLLoader();
	}
	@Override
	public ZalrotroController getZalrotroController() {
		if(controller==null){
			controller = new  TaxReturnDDCTNS0002DonationController();
		}
		else{
			return controller;
		}
		return controller;
	}

	protected void setFXMLLoader() throws Exception {
		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnDDCTNS0002GiftsOrDonations.fxml"));
		// Setting this pane as root before load makes the FXML fill this object rather than build
		// a new one.
		fxmlLoader.setRoot(this);
		fxmlLoader.setController(getZalrotroController());
		fxmlLoader.load();

	}
	public void setSingleChangeListener(ChangeListener<String> changeListener) {
		((TaxReturnDDCTNS0002DonationController) controller).setSingleChangeListener(changeListener);
	}
	public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {
		((TaxReturnDDCTNS0002DonationController) controller).addDeleteListener(deleteListener);
	}

}
