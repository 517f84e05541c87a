/*
 * Keeps the inherited NRFI00022023 behaviour and swaps in the NRFI0004 layout.
 */
package au.com.zalrotro.tr2024;

import au.com.zalrotro.widget.ErrorDisplay;

import javafx.fxml.FXMLLoader;

public class TaxReturnNRFI0004VBox extends au.com.zalrotro.tr2023.TaxReturnNRFI00022023VBox
{
	public TaxReturnNRFI0004VBox(ErrorDisplay errorDisplay) throws Exception
	{
		super(errorDisplay);
	}

	/**
	 * Only the layout changes; the controller comes from the inherited getZalrotroController.
	 */
	protected void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception
	{
		// The file is resolved next to this class, and the layout is bound to whatever controller
		// getZalrotroController returns.
		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnNRFI0004.fxml"));
		fxmlLoader.setRoot(this);
		fxmlLoader.setController(getZalrotroController(errorDisplay));
		fxmlLoader.load();
	}
}
