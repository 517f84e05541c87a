/*
 * Turns the personal super contributions FXML layout into a titled pane backed by a single
 * controller that is created on demand. Building the pane loads the layout at once, which creates
 * the controller, so listeners can be forwarded to it right after construction.
 */
package au.com.zalrotro.tr2026;

import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroTitledPane;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;

public class TaxReturnDDCTNS0002PersonalSuper extends ZalrotroTitledPane {

	public TaxReturnDDCTNS0002PersonalSuper() throws Exception {
		setFXMLLoader();
	}
	@Override
	public ZalrotroController getZalrotroController() {
		if(controller==null){
			controller = new  TaxReturnDDCTNS0002PersonalSuperController();
		}
		else{
			return controller;
		}
		return controller;
	}

	protected void setFXMLLoader() throws Exception {
		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnDDCTNS0002PersonalSuperContributions.fxml"));
		fxmlLoader.setRoot(this);
		fxmlLoader.setController(getZalrotroController());
		fxmlLoader.load();

	}
	/**
	 * The cast assumes the controller type built in getZalrotroController. A mismatch throws
	 * ClassCastException.
	 */
	public void setSingleChangeListener(ChangeListener<String> changeListener) {
		((TaxReturnDDCTNS0002PersonalSuperController) controller).setSingleChangeListener(changeListener);
	}

	/**
	 * The delete handler goes to the controller, not to this pane, so it relies on the controller
	 * created during the load.
	 */
	public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {
		((TaxReturnDDCTNS0002PersonalSuperController) controller).addDeleteListener(deleteListener);
	}

}
