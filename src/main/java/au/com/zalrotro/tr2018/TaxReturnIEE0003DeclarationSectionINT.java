/*
 * Loads taxReturnIEE0003DeclarationSectionINT.fxml into this vertical box with a
 * TaxReturnIEE0003DeclarationSectionINTController, and passes agent details to that controller on
 * request.
 */
package au.com.zalrotro.tr2018;

import au.com.zalrotro.trn.AgentDetails;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCVBox;

import javafx.fxml.FXMLLoader;

/**
 * Declaration section panel whose controller, unlike the ZalrotroBranchController sections, takes
 * agent details.
 */
public class TaxReturnIEE0003DeclarationSectionINT extends ZalrotroNCVBox {

	public TaxReturnIEE0003DeclarationSectionINT() throws Exception {

		setFXMLLoader();
	}

	@Override
	public ZalrotroController getZalrotroController() {

		if (controller != null)
			return controller;

		return (controller = new TaxReturnIEE0003DeclarationSectionINTController());
	}

	protected void setFXMLLoader() throws Exception {

		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnIEE0003DeclarationSectionINT.fxml"));
		fxmlLoader.setRoot(this);
		fxmlLoader.setController(getZalrotroController());
		fxmlLoader.load();
	}

	/**
	 * Casts the controller created during construction and forwards the agent details, so a call
	 * made any time after the constructor returns finds the controller set.
	 */
	public void setAgentDetails(AgentDetails agentDetails) {

		((TaxReturnIEE0003DeclarationSectionINTController) controller).setAgentDetails(agentDetails);
	}

}
