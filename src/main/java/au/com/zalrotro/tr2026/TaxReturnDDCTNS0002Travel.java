/*
 * Builds the travel section as a titled pane from FXML, with one controller created on first
 * request and reused. The layout is loaded in the constructor, after which listeners are handed to
 * that controller.
 */
package au.com.zalrotro.tr2026;

import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroTitledPane;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;

public class TaxReturnDDCTNS0002Travel extends ZalrotroTitledPane {

	public TaxReturnDDCTNS0002Travel() throws Exception {
		setFXMLLoader();
	}
	@Override
	public ZalrotroController getZalrotroController() {
		if(controller==null){
			controller = new  TaxReturnDDCTNS0002TravelController();
		}
		else{
			return controller;
		}
		return controller;
	}

	protected void setFXMLLoader() throws Exception {
		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnDDCTNS0002Travel.fxml"));
		// Root and controller are both set before load: the root so the FXML populates this pane,
		// and the controller so its bindings target the instance getZalrotroController keeps.
		fxmlLoader.setRoot(this);
		fxmlLoader.setController(getZalrotroController());
		fxmlLoader.load();

	}
	public void setSingleChangeListener(ChangeListener<String> changeListener) {
		((TaxReturnDDCTNS0002TravelController) controller).setSingleChangeListener(changeListener);
	}
	public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {
		((TaxReturnDDCTNS0002TravelController) controller).addDeleteListener(deleteListener);
	}

}
