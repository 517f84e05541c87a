/*
 * Builds the view for this return from taxReturnCTR0012.fxml, with itself as root and a single
 * lazily created TaxReturnCTR0012Controller as the FXML controller.
 */
package au.com.zalrotro.tr2021;

import au.com.zalrotro.tr2020.TaxReturnCTR0011VBox;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;

import javafx.fxml.FXMLLoader;

public class TaxReturnCTR0012VBox extends TaxReturnCTR0011VBox
{
	public TaxReturnCTR0012VBox(ErrorDisplay errorDisplay) throws Exception
	{
		super(errorDisplay);
	}

	@Override
	public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay)
	{
		// The controller is created once, and later calls return it and ignore the errorDisplay
		// passed in.
		if (controller != null)
		{
			return controller;
		}
		else
		{
			controller = new TaxReturnCTR0012Controller(errorDisplay);
			return controller;
		}
	}

	@Override
	protected void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception
	{
		// The file is resolved relative to this class's package.
		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnCTR0012.fxml"));
		fxmlLoader.setRoot(this);
		fxmlLoader.setController(getZalrotroController(errorDisplay));
		fxmlLoader.load();
	}
}
