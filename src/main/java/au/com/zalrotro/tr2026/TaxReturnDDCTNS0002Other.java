/*
 * Presents the other deductions section as a titled pane whose layout comes from FXML and whose
 * controller is created lazily and then kept. The constructor's load both creates and binds that
 * controller, after which change and delete listeners are handed to it.
 */
package au.com.zalrotro.tr2026;

import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroTitledPane;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;

public class TaxReturnDDCTNS0002Other extends ZalrotroTitledPane {

	public TaxReturnDDCTNS0002Other() throws Exception {
		setFXMLLoader();
	}
	@Override
	public ZalrotroController getZalrotroController() {
		// The null check guards creation, so repeated calls never replace a controller the FXML
		// has already bound to.
		if(controller==null){
			controller = new  TaxReturnDDCTNS0002OtherController();
		}
		else{
			return controller;
		}
		return controller;
	}

	protected void setFXMLLoader() throws Exception {
		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnDDCTNS0002OtherDeductions.fxml"));
		fxmlLoader.setRoot(this);
		fxmlLoader.setController(getZalrotroController());
		fxmlLoader.load();

	}
	public void setSingleChangeListener(ChangeListener<String> changeListener) {
		((TaxReturnDDCTNS0002OtherController) controller).setSingleChangeListener(changeListener);
	}
	public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {
		((TaxReturnDDCTNS0002OtherController) controller).addDeleteListener(deleteListener);
	}

}
