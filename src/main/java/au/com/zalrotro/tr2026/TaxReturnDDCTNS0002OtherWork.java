/*
 * Loads the other work-related expenses layout from FXML into this titled pane and attaches one
 * controller, created when first requested. Listener registration goes straight to that controller
 * through a cast, so it depends on the constructor's load having run.
 */
package au.com.zalrotro.tr2026;

import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroTitledPane;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;

public class TaxReturnDDCTNS0002OtherWork extends ZalrotroTitledPane {

	public TaxReturnDDCTNS0002OtherWork() throws Exception {
		setFXMLLoader();
	}
	@Override
	public ZalrotroController getZalrotroController() {
		if(controller==null){
			controller = new  TaxReturnDDCTNS0002OtherWorkController();
		}
		else{
			return controller;
		}
		return controller;
	}

	protected void setFXMLLoader() throws Exception {
		// getResource resolves the file name relative to this class's package. If the file is
		// absent it returns null, and the load then throws.
		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnDDCTNS0002OtherWorkRelatedExpenses.fxml"));
		fxmlLoader.setRoot(this);
		fxmlLoader.setController(getZalrotroController());
		fxmlLoader.load();

	}
	public void setSingleChangeListener(ChangeListener<String> changeListener) {
		((TaxReturnDDCTNS0002OtherWorkController) controller).setSingleChangeListener(changeListener);
	}

	public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {
		((TaxReturnDDCTNS0002OtherWorkController) controller).addDeleteListener(deleteListener);
	}

}
