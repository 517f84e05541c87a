/*
 * Fills this vertical box from taxReturnIEE0003SpecifiedIndividual.fxml during construction.
 */
package au.com.zalrotro.tr2018;

import au.com.zalrotro.widget.ZalrotroNCVBox;

import javafx.fxml.FXMLLoader;

/**
 * Loaded from taxReturnIEE0003SpecifiedIndividual.fxml. The inherited getZalrotroController supplies
 * the controller.
 */
public class TaxReturnIEE0003SpecifiedIndividual extends ZalrotroNCVBox {

	public TaxReturnIEE0003SpecifiedIndividual() throws Exception {

		setFXMLLoader();
	}

	protected void setFXMLLoader() throws Exception {

		// A failure to find or parse the FXML surfaces from the constructor as an exception,
		// because setFXMLLoader declares throws Exception.
		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnIEE0003SpecifiedIndividual.fxml"));
		fxmlLoader.setRoot(this);
		fxmlLoader.setController(getZalrotroController());
		fxmlLoader.load();
	}
}
