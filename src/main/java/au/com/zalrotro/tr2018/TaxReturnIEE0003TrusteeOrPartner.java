/*
 * Loads taxReturnIEE0003TrusteeOrPartner.fxml into a vertical box driven by a
 * TaxReturnIEE0003TrusteeOrPartnerController, and forwards an IEE0003TrusteeOrPartner model to
 * that controller through setModel.
 */
package au.com.zalrotro.tr2018;

import au.com.zalrotro.trn.IEE0003TrusteeOrPartner;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCVBox;

import javafx.fxml.FXMLLoader;

public class TaxReturnIEE0003TrusteeOrPartner extends ZalrotroNCVBox {

	public TaxReturnIEE0003TrusteeOrPartner() throws Exception {

		setFXMLLoader();
	}

	@Override
	public ZalrotroController getZalrotroController() {

		// Keeps one controller per box: the FXML load creates it, and setModel later casts and
		// reuses the same instance.
		if (controller != null)
			return controller;
		return (controller = new TaxReturnIEE0003TrusteeOrPartnerController());
	}

	protected void setFXMLLoader() throws Exception {

		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnIEE0003TrusteeOrPartner.fxml"));
		fxmlLoader.setRoot(this);
		fxmlLoader.setController(getZalrotroController());
		fxmlLoader.load();
	}

	public void setModel(IEE0003TrusteeOrPartner iee0003TrusteeOrPartner) throws Exception {

		((TaxReturnIEE0003TrusteeOrPartnerController) controller).setModel(iee0003TrusteeOrPartner);
	}
}
