package au.com.zalrotro.tr2018;

import au.com.zalrotro.widget.ZalrotroBranchController;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCVBox;

import javafx.fxml.FXMLLoader;

/**
 * Declaration panel for a trustee or partner. A generic ZalrotroBranchController drives it, so it
 * exposes no model setters.
 */
public class TaxReturnIEE0003DeclarationOfTrusteeOrPartner extends ZalrotroNCVBox {

	public TaxReturnIEE0003DeclarationOfTrusteeOrPartner() throws Exception {

		setFXMLLoader();
	}

	/**
	 * Created once, so the FXML and any callers share one controller.
	 */
	@Override
	public ZalrotroController getZalrotroController() {

		if (controller != null)
			return controller;
		return (controller = new ZalrotroBranchController());
	}

	protected void setFXMLLoader() throws Exception {

		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnIEE0003DeclarationOfTrusteeOrPartner.fxml"));
		fxmlLoader.setRoot(this);
		fxmlLoader.setController(getZalrotroController());
		fxmlLoader.load();
	}
}
