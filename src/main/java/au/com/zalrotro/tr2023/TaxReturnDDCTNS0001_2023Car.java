package au.com.zalrotro.tr2023;

import au.com.zalrotro.tr2019.TaxReturnDDCTNS0001Car;
import au.com.zalrotro.widget.ZalrotroController;

/**
 * Car expenses pane of the 2023 deductions schedule: the earlier pane with the 2023 car
 * controller and its cents per kilometre rate.
 */
public class TaxReturnDDCTNS0001_2023Car extends TaxReturnDDCTNS0001Car {

	public TaxReturnDDCTNS0001_2023Car() throws Exception {
	}

	@Override
	public ZalrotroController getZalrotroController() {
		if (controller != null) {
			return controller;
		}
		return controller = new TaxReturnDDCTNS0001_2023CarController();
	}
}
