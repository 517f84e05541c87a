/*
 * Loads the cost of managing tax affairs layout from FXML into this titled pane and links it to a
 * controller made lazily. Change and delete listeners are forwarded by casting the shared
 * controller field to its concrete type.
 */
package au.com.zalrotro.tr2026;

import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroTitledPane;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;

public class TaxReturnDDCTNS0002TaxAffairs extends ZalrotroTitledPane {

	public TaxReturnDDCTNS0002TaxAffairs() throws Exception {
		setFXMLLoader();
	}
	@Override
	public ZalrotroController getZalrotroController() {
		if(controller==null){
			// Creation happens only when the field is null, so the instance passed to the FXML
			// loader during construction stays the one the casts below work on.
			controller = new  TaxReturnDDCTNS0002TaxAffairsController();
		}
		else{
			return controller;
		}
		return controller;
	}

	protected void setFXMLLoader() throws Exception {
		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnDDCTNS0002CostOfManagingTaxAffairs.fxml"));
		fxmlLoader.setRoot(this);
		fxmlLoader.setController(getZalrotroController());
		fxmlLoader.load();

	}
	public void setSingleChangeListener(ChangeListener<String> changeListener) {
		((TaxReturnDDCTNS0002TaxAffairsController) controller).setSingleChangeListener(changeListener);
	}

	public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {
		((TaxReturnDDCTNS0002TaxAffairsController) controller).addDeleteListener(deleteListener);
	}

}
