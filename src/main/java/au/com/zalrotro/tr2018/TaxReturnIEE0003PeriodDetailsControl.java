package au.com.zalrotro.tr2018;

import au.com.zalrotro.widget.ZalrotroNCVBox;

import javafx.fxml.FXMLLoader;

/**
 * Loaded from taxReturnIEE0003PeriodDetailsControl.fxml. It does not override getZalrotroController,
 * so the inherited controller is bound.
 */
public class TaxReturnIEE0003PeriodDetailsControl extends ZalrotroNCVBox {

	public TaxReturnIEE0003PeriodDetailsControl() throws Exception {

		setFXMLLoader();
	}

	protected void setFXMLLoader() throws Exception {

		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnIEE0003PeriodDetailsControl.fxml"));
		fxmlLoader.setRoot(this);
		fxmlLoader.setController(getZalrotroController());
		fxmlLoader.load();
	}
}
