/*
 * Provides the interest deductions section as a titled pane loaded from FXML, with a controller
 * built on first request and reused afterwards. Change and delete listeners are forwarded to that
 * controller, which the constructor has already created by loading the layout.
 */
package au.com.zalrotro.tr2026;

import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroTitledPane;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;

public class TaxReturnDDCTNS0002Interest extends ZalrotroTitledPane {

	public TaxReturnDDCTNS0002Interest() throws Exception {
		setFXMLLoader();
	}
	@Override
	public ZalrotroController getZalrotroController() {
		if(controller==null){
			controller = new  TaxReturnDDCTNS0002InterestController();
		}
		else{
			return controller;
		}
		return controller;
	}

	protected void setFXMLLoader() throws Exception {
		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnDDCTNS0002InterestDeductions.fxml"));
		fxmlLoader.setRoot(this);
		fxmlLoader.setController(getZalrotroController());
		fxmlLoader.load();

	}
	public void setSingleChangeListener(ChangeListener<String> changeListener) {
		((TaxReturnDDCTNS0002InterestController) controller).setSingleChangeListener(changeListener);
	}

	/**
	 * The cast holds as long as the controller came from getZalrotroController, which builds
	 * exactly this type.
	 */
	public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {
		((TaxReturnDDCTNS0002InterestController) controller).addDeleteListener(deleteListener);
	}

}
