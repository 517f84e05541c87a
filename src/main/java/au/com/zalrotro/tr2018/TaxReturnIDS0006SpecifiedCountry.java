/*
 * Builds a titled pane from taxReturnIDS0006SpecifiedCountry.fxml and passes its model and event
 * listeners to a TaxReturnIDS0006SpecifiedCountryController. The constructor runs the FXML load,
 * and that load creates the controller, so setModel, setSingleChangeListener and addDeleteListener
 * can cast the inherited controller field and forward to it.
 */
package au.com.zalrotro.tr2018;

import au.com.zalrotro.trn.IDS0006SpecifiedCountries;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroTitledPane;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;

public class TaxReturnIDS0006SpecifiedCountry extends ZalrotroTitledPane {

	public TaxReturnIDS0006SpecifiedCountry() throws Exception {

		setFXMLLoader();
	}

	@Override
	public ZalrotroController getZalrotroController() {

		if (controller != null)
			return controller;
		return (controller = new TaxReturnIDS0006SpecifiedCountryController());
	}

	protected void setFXMLLoader() throws Exception {

		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnIDS0006SpecifiedCountry.fxml"));
		// The pane itself is the FXML root and the controller is supplied here, so the file must
		// use fx:root and must not name an fx:controller.
		fxmlLoader.setRoot(this);
		fxmlLoader.setController(getZalrotroController());
		fxmlLoader.load();
	}

	public void setModel(IDS0006SpecifiedCountries fc) throws Exception {

		((TaxReturnIDS0006SpecifiedCountryController) controller).setModel(fc);
	}

	public void setSingleChangeListener(ChangeListener<String> changeListener) {

		((TaxReturnIDS0006SpecifiedCountryController) controller).setSingleChangeListener(changeListener);
	}

	public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {

		((TaxReturnIDS0006SpecifiedCountryController) controller).addDeleteListener(deleteListener);
	}
}
