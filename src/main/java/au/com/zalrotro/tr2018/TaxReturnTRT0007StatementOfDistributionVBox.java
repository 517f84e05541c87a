package au.com.zalrotro.tr2018;

import au.com.zalrotro.widget.ZalrotroNCVBox;

import javafx.fxml.FXMLLoader;

public class TaxReturnTRT0007StatementOfDistributionVBox extends ZalrotroNCVBox {
	public TaxReturnTRT0007StatementOfDistributionVBox() throws Exception {
		super();
		setFXMLLoader();
	}

	/**
	 * No override of getZalrotroController here, so the inherited one supplies the controller that
	 * receives the injected fields.
	 */
	protected void setFXMLLoader() throws Exception {
		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnTRT0007StatementOfDistribution.fxml"));
		// Fix to setup the correct controller so we use this widgets controller
		fxmlLoader.setRoot(this);
		fxmlLoader.setController(getZalrotroController());
		fxmlLoader.load();
	}
}
