/*
 * Binds the INCDTLS0005 FXML layout to a TaxReturnINCDTLS0005Controller that is created on first
 * request and reused after that.
 */
package au.com.zalrotro.tr2024;

import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;

import javafx.fxml.FXMLLoader;

public class TaxReturnINCDTLS0005VBox extends au.com.zalrotro.tr2023.TaxReturnINCDTLS0004VBox
{
	public TaxReturnINCDTLS0005VBox(ErrorDisplay errorDisplay) throws Exception
	{
		super(errorDisplay);
	}

	public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay)
	{
		// The cached controller is returned, so errorDisplay is used only on the first call.
		if (controller != null)
			return controller;

		return controller = new TaxReturnINCDTLS0005Controller(errorDisplay);
	}

	protected void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception
	{
		// getResource looks the file up relative to this class's package, and setRoot makes this
		// VBox the root of the loaded layout.
		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnINCDTLS0005.fxml"));
		fxmlLoader.setRoot(this);
		fxmlLoader.setController(getZalrotroController(errorDisplay));
		fxmlLoader.load();
	}
}
