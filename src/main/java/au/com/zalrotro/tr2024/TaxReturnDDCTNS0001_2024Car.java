package au.com.zalrotro.tr2024;

import au.com.zalrotro.tr2023.TaxReturnDDCTNS0001_2023Car;
import au.com.zalrotro.widget.ZalrotroController;

/**
 * Car expenses pane of the 2024 deductions schedule: the 2023 pane with the 2024 car
 * controller and its cents per kilometre rate.
 */
public class TaxReturnDDCTNS0001_2024Car extends TaxReturnDDCTNS0001_2023Car {

	public TaxReturnDDCTNS0001_2024Car() throws Exception {
	}

	@Override
	public ZalrotroController getZalrotroController() {
		if (controller != null) {
			return controller;
		}
		return controller = new TaxReturnDDCTNS0001_2024CarController();
	}
}
