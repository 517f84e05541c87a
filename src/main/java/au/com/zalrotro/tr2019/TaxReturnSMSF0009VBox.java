/*
 * Builds the SMSF0009 schedule view: it loads the 2019 layout into this box and binds it to one
 * cached SMSF0009 controller.
 */
package au.com.zalrotro.tr2019;

import au.com.zalrotro.tr2018.TaxReturnSMSF0008VBox;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;

import javafx.fxml.FXMLLoader;

/**
 * Schedule view for SMSF0009. It swaps in the 2019 layout and controller while keeping the
 * SMSF0008 view behaviour.
 */
public class TaxReturnSMSF0009VBox extends TaxReturnSMSF0008VBox
{
	public TaxReturnSMSF0009VBox(ErrorDisplay errorDisplay) throws Exception
	{
		super(errorDisplay);
	}

	@Override
	public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay)
	{
		// The controller is created once; later calls return it and ignore their errorDisplay
		// argument.
		if (controller != null)
			return controller;
		return controller = new TaxReturnSMSF0009Controller(errorDisplay);
	}

	@Override
	protected void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception
	{
		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnSMSF0009.fxml"));
		fxmlLoader.setRoot(this);
		// The controller is set before load so that the layout's @FXML fields and handlers bind to
		// it.
		fxmlLoader.setController(getZalrotroController(errorDisplay));
		fxmlLoader.load();
	}
}
