/*
 * Builds a titled pane from taxReturnIDS0006TransferorTrustExemptionCode.fxml, backed by a
 * TaxReturnIDS0006TransferorTrustExemptionCodeController. Unlike its sibling panes it takes no
 * model, only a change listener and delete listeners.
 */
package au.com.zalrotro.tr2018;

import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroTitledPane;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;

public class TaxReturnIDS0006TransferorTrustExemptionCode extends ZalrotroTitledPane {

	public TaxReturnIDS0006TransferorTrustExemptionCode() throws Exception {

		setFXMLLoader();
	}

	@Override
	public ZalrotroController getZalrotroController() {

		if (controller != null)
			return controller;
		return (controller = new TaxReturnIDS0006TransferorTrustExemptionCodeController());
	}

	protected void setFXMLLoader() throws Exception {

		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnIDS0006TransferorTrustExemptionCode.fxml"));
		fxmlLoader.setRoot(this);
		fxmlLoader.setController(getZalrotroController());
		// Loading creates the FXML nodes, injects them into the controller and fills this pane, so
		// it must finish before any listener is forwarded.
		fxmlLoader.load();
	}

	public void setSingleChangeListener(ChangeListener<String> changeListener) {

		((TaxReturnIDS0006TransferorTrustExemptionCodeController) controller).setSingleChangeListener(changeListener);
	}

	public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {

		((TaxReturnIDS0006TransferorTrustExemptionCodeController) controller).addDeleteListener(deleteListener);
	}
}
