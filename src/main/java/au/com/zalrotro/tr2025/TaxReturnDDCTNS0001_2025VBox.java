/*
 * 2025 deductions box whose getZalrotroController creates a TaxReturnDDCTNS0001_2025Controller,
 * which adds 2025 car entries, on first call and returns that same instance on later calls.
 */
package au.com.zalrotro.tr2025;

import au.com.zalrotro.tr2024.TaxReturnDDCTNS0001_2024VBox;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;

public class TaxReturnDDCTNS0001_2025VBox extends TaxReturnDDCTNS0001_2024VBox {

	public TaxReturnDDCTNS0001_2025VBox(ErrorDisplay errorDisplay) throws Exception {
		super(errorDisplay);
	}

	public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay) {
		if (controller != null) {
			return controller;
		}
		return controller = new TaxReturnDDCTNS0001_2025Controller(errorDisplay);
	}
}
