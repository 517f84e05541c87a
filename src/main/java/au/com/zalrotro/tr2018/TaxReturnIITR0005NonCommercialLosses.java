/*
 * Builds a titled pane from taxReturnIITR0005NonCommercialLosses.fxml backed by a
 * TaxReturnIITR0005NonCommercialLossesController. Its only forwarding method registers delete
 * listeners, and it has no model setter or change listener.
 */
package au.com.zalrotro.tr2018;

import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroTitledPane;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;

public class TaxReturnIITR0005NonCommercialLosses extends ZalrotroTitledPane {

	public TaxReturnIITR0005NonCommercialLosses() throws Exception {

		setFXMLLoader();
	}

	@Override
	public ZalrotroController getZalrotroController() {

		if (controller != null)
			return controller;
		return (controller = new TaxReturnIITR0005NonCommercialLossesController());
	}

	protected void setFXMLLoader() throws Exception {

		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnIITR0005NonCommercialLosses.fxml"));
		fxmlLoader.setRoot(this);
		fxmlLoader.setController(getZalrotroController());
		fxmlLoader.load();
	}

	/**
	 * The cast holds because getZalrotroController, called during construction, stored a
	 * TaxReturnIITR0005NonCommercialLossesController in the field.
	 */
	public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {

		((TaxReturnIITR0005NonCommercialLossesController) controller).addDeleteListener(deleteListener);
	};

}
