/*
 * Supplies the project pool section as a titled pane loaded from FXML and bound to a controller
 * that is created once and reused. The constructor performs the load, so the controller is ready
 * when change or delete listeners are passed through to it.
 */
package au.com.zalrotro.tr2026;

import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroTitledPane;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;

public class TaxReturnDDCTNS0002ProjectPool extends ZalrotroTitledPane {

	public TaxReturnDDCTNS0002ProjectPool() throws Exception {
		setFXMLLoader();
	}
	@Override
	public ZalrotroController getZalrotroController() {
		// The first call, made from setFXMLLoader, builds the controller, and every later call
		// returns that same object.
		if(controller==null){
			controller = new  TaxReturnDDCTNS0002ProjectPoolController();
		}
		else{
			return controller;
		}
		return controller;
	}

	protected void setFXMLLoader() throws Exception {
		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnDDCTNS0002ProjectPool.fxml"));
		fxmlLoader.setRoot(this);
		fxmlLoader.setController(getZalrotroController());
		fxmlLoader.load();

	}
	public void setSingleChangeListener(ChangeListener<String> changeListener) {
		((TaxReturnDDCTNS0002ProjectPoolController) controller).setSingleChangeListener(changeListener);
	}

	public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {
		((TaxReturnDDCTNS0002ProjectPoolController) controller).addDeleteListener(deleteListener);
	}

}
