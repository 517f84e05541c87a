/*
 * Provides the 2020 SMSF return box. It overrides the controller factory and the layout loader so
 * that the parent's constructor ends up with the taxReturnSMSF0010.fxml layout and a
 * TaxReturnSMSF0010Controller.
 */
package au.com.zalrotro.tr2020;

import au.com.zalrotro.tr2018.TaxReturnSMSF0008VBox;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;

import javafx.fxml.FXMLLoader;

public class TaxReturnSMSF0010VBox extends TaxReturnSMSF0008VBox
{
	public TaxReturnSMSF0010VBox(ErrorDisplay errorDisplay) throws Exception
	{
		super(errorDisplay);
	}

	/**
	 * This returns the cached controller when present. Otherwise it creates the 2020 controller,
	 * so only one controller exists per box.
	 */
	@Override
	public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay)
	{
		if (controller != null)
			return controller;
		return controller = new TaxReturnSMSF0010Controller(errorDisplay);
	}

	@Override
	protected void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception
	{
		// The resource is looked up beside this class, in the tr2020 package.
		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnSMSF0010.fxml"));
		fxmlLoader.setRoot(this);
		fxmlLoader.setController(getZalrotroController(errorDisplay));
		fxmlLoader.load();
	}
}
