/*
 * 2025 car entry whose getZalrotroController creates a TaxReturnDDCTNS0001_2025CarController on
 * first call and returns that same one afterwards.
 */
package au.com.zalrotro.tr2025;

import au.com.zalrotro.tr2024.TaxReturnDDCTNS0001_2024Car;
import au.com.zalrotro.widget.ZalrotroController;

public class TaxReturnDDCTNS0001_2025Car extends TaxReturnDDCTNS0001_2024Car {

	public TaxReturnDDCTNS0001_2025Car() throws Exception {
	}
	
	public ZalrotroController getZalrotroController() {
		if (controller != null) {
			return controller;
		}
		return controller = new TaxReturnDDCTNS0001_2025CarController();
	}
}
