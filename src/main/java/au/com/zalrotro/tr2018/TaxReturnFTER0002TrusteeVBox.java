/*
 * Wraps the FTER0002 trustee form. The constructor loads taxReturnFTER0002Trustee.fxml with a
 * TaxReturnFTER0002TrusteeController bound, and setModel forwards an FTER0002Trustee to it.
 */
package au.com.zalrotro.tr2018;

import au.com.zalrotro.trn.FTER0002Trustee;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCVBox;

import java.net.URL;

import javafx.fxml.FXMLLoader;

public class TaxReturnFTER0002TrusteeVBox extends ZalrotroNCVBox {
	public TaxReturnFTER0002TrusteeVBox() throws Exception {
		setFXMLLoader();
	}

	public ZalrotroController getZalrotroController() {
		if (controller != null)
			return controller;

		return controller = new TaxReturnFTER0002TrusteeController();
	}

	protected void setFXMLLoader() throws Exception {
		URL location = getClass().getResource("taxReturnFTER0002Trustee.fxml");

		FXMLLoader fxmlLoader = new FXMLLoader(location);
		fxmlLoader.setRoot(this);
		fxmlLoader.setController(getZalrotroController());
		fxmlLoader.load();
	}

	/**
	 * The cast holds because the constructor has already stored a
	 * TaxReturnFTER0002TrusteeController. A subclass that overrode getZalrotroController to return
	 * another type would make this cast fail.
	 */
	public void setModel(FTER0002Trustee fter0002Trustee) throws Exception {
		((TaxReturnFTER0002TrusteeController) controller).setModel(fter0002Trustee);
	}
}
