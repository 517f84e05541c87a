/*
 * Builds a titled pane from the project pool FXML layout with a project pool controller, the same
 * layout and controller type that TaxReturnDDCTNS0002ProjectPool uses. The controller is made on
 * the first call to getZalrotroController, during the constructor's load, and is reused after
 * that.
 */
package au.com.zalrotro.tr2026;

import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroTitledPane;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;

public class TaxReturnDDCTNS0002LowValuePool extends ZalrotroTitledPane {

	public TaxReturnDDCTNS0002LowValuePool() throws Exception {
		setFXMLLoader();
	}
	@Override
	public ZalrotroController getZalrotroController() {
		if(controller==null){
			// The type created here decides which cast the listener methods need, and both name
			// TaxReturnDDCTNS0002ProjectPoolController to match it.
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
	/**
	 * The cast must name the controller type created in getZalrotroController, or it throws
	 * ClassCastException.
	 */
	public void setSingleChangeListener(ChangeListener<String> changeListener) {
		((TaxReturnDDCTNS0002ProjectPoolController) controller).setSingleChangeListener(changeListener);
	}

	public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {
		((TaxReturnDDCTNS0002ProjectPoolController) controller).addDeleteListener(deleteListener);
	}

}
