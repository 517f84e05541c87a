package au.com.zalrotro.tr2018;

import au.com.zalrotro.widget.ZalrotroLabelCountryCombo;

import javafx.fxml.FXMLLoader;

public class ZalrotroLabelNRFI0002CountryCombo extends ZalrotroLabelCountryCombo {

	public ZalrotroLabelNRFI0002CountryCombo() throws Exception {
	// This runs after the ZalrotroLabelCountryCombo constructor. The name resolves against the
	// runtime class's package.
	FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnNRFI0002CountryCombo.fxml"));
    fxmlLoader.setRoot(this);
    fxmlLoader.load();
	}


}
