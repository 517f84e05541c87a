package au.com.zalrotro.tr2018;

import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroTitledPane;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;

/**
 * Titled pane for one hub arrangement of the international dealings schedule. A later year swaps
 * in its own layout and controller by overriding getZalrotroController and setFXMLLoader.
 */
public class TaxReturnIDS0006HubArrangement extends ZalrotroTitledPane {

	public TaxReturnIDS0006HubArrangement() throws Exception {
		setFXMLLoader();
	}

	@Override
	public ZalrotroController getZalrotroController() {
		if (controller != null)
			return controller;
		return (controller = new TaxReturnIDS0006HubArrangementController());
	}

	protected void setFXMLLoader() throws Exception {
		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnIDS0006HubArrangement.fxml"));
		fxmlLoader.setRoot(this);
		fxmlLoader.setController(getZalrotroController());
		fxmlLoader.load();
	}

	public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {
		((TaxReturnIDS0006HubArrangementController) controller).addDeleteListener(deleteListener);
	}
}
