/*
 * Loads taxReturnIEE0003PeriodDetailsTrusteePartner.fxml into this vertical box and exposes no
 * setters of its own.
 */
package au.com.zalrotro.tr2018;

import au.com.zalrotro.widget.ZalrotroNCVBox;

import javafx.fxml.FXMLLoader;

/**
 * Loaded from taxReturnIEE0003PeriodDetailsTrusteePartner.fxml. Without an override here, the
 * inherited getZalrotroController supplies the controller.
 */
public class TaxReturnIEE0003PeriodDetailsTrusteePartner extends ZalrotroNCVBox {

	public TaxReturnIEE0003PeriodDetailsTrusteePartner() throws Exception {

		setFXMLLoader();
	}

	protected void setFXMLLoader() throws Exception {

		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnIEE0003PeriodDetailsTrusteePartner.fxml"));
		fxmlLoader.setRoot(this);
		// Load runs inside the constructor, so the FXML nodes are in place as soon as the object
		// exists.
		fxmlLoader.setController(getZalrotroController());
		fxmlLoader.load();
	}
}
