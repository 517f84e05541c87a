package au.com.zalrotro.tr2018;

import au.com.zalrotro.widget.ZalrotroNCVBox;

import java.net.URL;

import javafx.fxml.FXMLLoader;

public class TaxReturnFTER0002DeclarationOfTrustee extends ZalrotroNCVBox {
	public TaxReturnFTER0002DeclarationOfTrustee() throws Exception {
		setFXMLLoader();
	}
	
	/**
	 * No controller factory is defined here, so the controller comes from the inherited
	 * getZalrotroController().
	 */
	protected void setFXMLLoader() throws Exception {
		URL location = getClass().getResource("taxReturnFTER0002DeclarationOfTrustee.fxml");

		FXMLLoader fxmlLoader = new FXMLLoader(location);
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(getZalrotroController());
        fxmlLoader.load();
	}
}
