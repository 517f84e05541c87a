/*
 * Wraps the FTER0002 interposed-entity form. Construction loads
 * taxReturnFTER0002InterposedEntity.fxml with this VBox as root and a
 * TaxReturnFTER0002InterposedEntityController bound, and setModel then hands an
 * FTER0002InterposedEntity to that controller.
 */
package au.com.zalrotro.tr2018;

import au.com.zalrotro.trn.FTER0002InterposedEntity;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCVBox;

import java.net.URL;

import javafx.fxml.FXMLLoader;

public class TaxReturnFTER0002InterposedEntityVBox extends ZalrotroNCVBox {
	public TaxReturnFTER0002InterposedEntityVBox() throws Exception {
		setFXMLLoader();
	}

	public ZalrotroController getZalrotroController() {
		if (controller != null)
			return controller;

		return controller = new TaxReturnFTER0002InterposedEntityController();
	}

	protected void setFXMLLoader() throws Exception {
		// getResource resolves the name relative to this class's package, so the FXML file must
		// sit beside the class. If the file is missing, location is null and load fails.
		URL location = getClass().getResource("taxReturnFTER0002InterposedEntity.fxml");

		FXMLLoader fxmlLoader = new FXMLLoader(location);
		fxmlLoader.setRoot(this);
		fxmlLoader.setController(getZalrotroController());
		fxmlLoader.load();
	}

	/**
	 * The cast depends on controller having been set by getZalrotroController during construction.
	 */
	public void setModel(FTER0002InterposedEntity fter0002InterposedEntity) throws Exception {
		((TaxReturnFTER0002InterposedEntityController) controller).setModel(fter0002InterposedEntity);
	}
}
