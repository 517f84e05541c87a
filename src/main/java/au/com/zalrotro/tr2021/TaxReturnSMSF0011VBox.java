/*
 * Loads taxReturnSMSF0011.fxml with a TaxReturnSMSF0011Controller and keeps all other behaviour
 * from TaxReturnSMSF0010VBox. Both methods are overrides, so any call to them on this object uses
 * this file and controller type, including a call made from the parent's code.
 */
package au.com.zalrotro.tr2021;

import au.com.zalrotro.tr2020.TaxReturnSMSF0010VBox;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;

import javafx.fxml.FXMLLoader;

public class TaxReturnSMSF0011VBox extends TaxReturnSMSF0010VBox
{
	public TaxReturnSMSF0011VBox(ErrorDisplay errDisp) throws Exception
	{
		super(errDisp);
	}


	@Override
	public ZalrotroController getZalrotroController(ErrorDisplay errDisp)
	{
		// A controller that is already set is returned unchanged, whatever its type.
		if (controller != null)
		{
			return controller;
		}
		return controller = new TaxReturnSMSF0011Controller(errDisp);
	}


	@Override
	protected void setFXMLLoader(ErrorDisplay errDisp) throws Exception
	{
		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnSMSF0011.fxml"));
		fxmlLoader.setRoot(this);
		fxmlLoader.setController(getZalrotroController(errDisp));
		fxmlLoader.load();
	}
}
