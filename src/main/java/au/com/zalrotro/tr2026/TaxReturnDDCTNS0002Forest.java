/*
 * Wraps the forestry managed investment FXML layout in a titled pane whose controller is made once
 * and then reused. The constructor loads the layout straight away, so the controller field is
 * filled before any listener is attached.
 */
package au.com.zalrotro.tr2026;

import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroTitledPane;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;

public class TaxReturnDDCTNS0002Forest extends ZalrotroTitledPane {

	public TaxReturnDDCTNS0002Forest() throws Exception {
		setFXMLLoader();
	}
	@Override
	public ZalrotroController getZalrotroController() {
		if(controller==null){
			controller = new  TaxReturnDDCTNS0002ForestController();
		}
		else{
			return controller;
		}
		return controller;
	}

	protected void setFXMLLoader() throws Exception {
		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnDDCTNS0002ForestryManagedInvestment.fxml"));
		fxmlLoader.setRoot(this);
		// The controller must be set before load so that the handlers and fields named in the FXML
		// bind to it. Calling getZalrotroController here is also what creates the controller.
		fxmlLoader.setController(getZalrotroController());
		fxmlLoader.load();

	}
	/**
	 * The cast relies on getZalrotroController having built this controller type. An override
	 * returning another type fails here.
	 */
	public void setSingleChangeListener(ChangeListener<String> changeListener) {
		((TaxReturnDDCTNS0002ForestController) controller).setSingleChangeListener(changeListener);
	}

	public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {
		((TaxReturnDDCTNS0002ForestController) controller).addDeleteListener(deleteListener);
	}

}
