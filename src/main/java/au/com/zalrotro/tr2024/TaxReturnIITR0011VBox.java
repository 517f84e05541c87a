/*
 * Moves the IITR0010 VBox on to IITR0011 by supplying a TaxReturnIITR0011Controller and the
 * IITR0011 layout. It also passes an INCDTLS0005 model on to that controller.
 */
package au.com.zalrotro.tr2024;

import au.com.zalrotro.trn.INCDTLS0005;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;

import javafx.fxml.FXMLLoader;

public class TaxReturnIITR0011VBox extends au.com.zalrotro.tr2023.TaxReturnIITR0010VBox
{
	public TaxReturnIITR0011VBox(ErrorDisplay errorDisplay) throws Exception
	{
		super(errorDisplay);
	}

	public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay)
	{
		// The controller is built once and then returned again, whatever argument is passed.
		if (controller != null)
			return controller;

		return controller = new TaxReturnIITR0011Controller(errorDisplay);
	}

	protected void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception
	{
		// The path is resolved relative to this class, and the cached controller becomes the
		// target for the layout's @FXML fields.
		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnIITR0011.fxml"));
		fxmlLoader.setRoot(this);
		fxmlLoader.setController(getZalrotroController(errorDisplay));
		fxmlLoader.load();
	}
	/**
	 * The cast holds since getZalrotroController builds a TaxReturnIITR0011Controller.
	 */
	public void setModelINCDTLS0005(INCDTLS0005 incdtls0005) throws Exception
	{
		((TaxReturnIITR0011Controller)controller).setModelINCDTLS0005(incdtls0005);
	}
}
