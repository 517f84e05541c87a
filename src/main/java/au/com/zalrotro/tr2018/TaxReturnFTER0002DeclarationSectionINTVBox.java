/*
 * Loads taxReturnFTER0002DeclarationSectionINT.fxml into this VBox, driven by a
 * TaxReturnIEE0003DeclarationSectionINTController, and passes agent details through to that
 * controller.
 */
package au.com.zalrotro.tr2018;

import au.com.zalrotro.trn.AgentDetails;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCVBox;

import java.net.URL;

import javafx.fxml.FXMLLoader;

public class TaxReturnFTER0002DeclarationSectionINTVBox extends ZalrotroNCVBox {

	public TaxReturnFTER0002DeclarationSectionINTVBox() throws Exception {
		setFXMLLoader();
	}

	/**
	 * Returns the cached controller if one exists and otherwise creates it. This makes the
	 * instance bound during the FXML load the same one that later casts rely on.
	 */
	public ZalrotroController getZalrotroController() {
		if (controller != null)
			return controller;

		return controller = new TaxReturnIEE0003DeclarationSectionINTController();
	}

	protected void setFXMLLoader() throws Exception {
		URL location = getClass().getResource("taxReturnFTER0002DeclarationSectionINT.fxml");

		FXMLLoader fxmlLoader = new FXMLLoader(location);
		fxmlLoader.setRoot(this);
		fxmlLoader.setController(getZalrotroController());
		fxmlLoader.load();
	}

	/**
	 * Forwards to the controller, whose type is fixed by getZalrotroController.
	 */
	public void setAgentDetails(AgentDetails agentDetails) {
		((TaxReturnIEE0003DeclarationSectionINTController) controller).setAgentDetails(agentDetails);
	}
}
