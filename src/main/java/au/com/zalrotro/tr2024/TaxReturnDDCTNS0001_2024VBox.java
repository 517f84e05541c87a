/*
 * Overrides only getZalrotroController, so this VBox's controller is a
 * TaxReturnDDCTNS0001_2024Controller, which adds 2024 car panels.
 */
package au.com.zalrotro.tr2024;

import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;

public class TaxReturnDDCTNS0001_2024VBox extends au.com.zalrotro.tr2023.TaxReturnDDCTNS0001_2023VBox
{
	public TaxReturnDDCTNS0001_2024VBox(ErrorDisplay errorDisplay) throws Exception
	{
		super(errorDisplay);
	}

	@Override
	public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay)
	{
		// After the first call the same controller is returned.
		if (controller != null)
			return controller;

		return controller = new TaxReturnDDCTNS0001_2024Controller(errorDisplay);
	}
}
