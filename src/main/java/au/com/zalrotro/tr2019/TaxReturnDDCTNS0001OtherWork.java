/*
 * Loads the other work-related expenses FXML layout into this titled pane, with the pane as root
 * and a TaxReturnDDCTNS0001OtherWorkController as controller. The constructor performs the load,
 * and the listener methods forward to that controller.
 */
package au.com.zalrotro.tr2019;

import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroTitledPane;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;

public class TaxReturnDDCTNS0001OtherWork extends ZalrotroTitledPane {
	public TaxReturnDDCTNS0001OtherWork() throws Exception {
		super();
		setFXMLLoader();
	}
	
	@Override
	public ZalrotroController getZalrotroController() {
		if (controller != null) return controller;
		
		return controller = new TaxReturnDDCTNS0001OtherWorkController();
	}
	
	protected void setFXMLLoader() throws Exception {
		FXMLLoader fxmlLoader = 
				new FXMLLoader(getClass().getResource("taxReturnDDCTNS0001OtherWorkRelatedExpenses.fxml"));
		
		fxmlLoader.setRoot(this);
		// The controller is attached before load so that load can inject the FXML's fields and
		// handlers into it.
		fxmlLoader.setController(getZalrotroController());
		fxmlLoader.load();
	}
	
	public void setSingleChangeListener(ChangeListener<String> changeListener) {
		((TaxReturnDDCTNS0001OtherWorkController)controller).setSingleChangeListener(changeListener);
	}
	public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {
		((TaxReturnDDCTNS0001OtherWorkController)controller).addDeleteListener(deleteListener);
	}
}
